// Stand-in for the Play Billing library, written for this project.
package com.android.billingclient.api;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String orderId;
    private final String sku;
    private final String token;

    Purchase(String orderId, String sku, String token) {
        this.orderId = orderId;
        this.sku = sku;
        this.token = token;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return token;
    }

    /**
     * Always PURCHASED in this stub; Play Billing can report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Always false here.
     */
    public boolean isAcknowledged() {
        return false;
    }
}
