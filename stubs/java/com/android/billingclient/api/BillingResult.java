// Stand-in for the Play Billing library, written for this project.
package com.android.billingclient.api;

public final class BillingResult {
    private final int code;

    BillingResult(int code) {
        this.code = code;
    }

    public int getResponseCode() {
        return code;
    }

    public String getDebugMessage() {
        return "stand-in store, code " + code;
    }
}
