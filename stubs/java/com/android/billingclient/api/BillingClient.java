// Stand-in for the Play Billing library, written for this project.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static int nextFlow = BillingResponseCode.USER_CANCELED;
    private static int orders;
    private static final Set<String> owned = new HashSet<String>();
    private static final Set<String> consumed = new HashSet<String>();

    private PurchasesUpdatedListener listener;
    private boolean ready;

    // Test hook: response code of the next billing flow only.
    public static void setNextFlowResponse(int responseCode) {
        nextFlow = responseCode;
    }

    // Test hook: true once the purchase token has been consumed.
    public static boolean isConsumed(String purchaseToken) {
        return consumed.contains(purchaseToken);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Here setup finishes at once and always reports OK, while the real library connects
     * asynchronously and can report failure.
     */
    public void startConnection(BillingClientStateListener l) {
        ready = true;
        l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    /**
     * Unlike the real client, which shows the purchase screen and tells the listener the outcome
     * later, this calls the listener before returning. It returns the purchase outcome itself,
     * taken once from setNextFlowResponse and otherwise USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = nextFlow;
        nextFlow = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (code == BillingResponseCode.OK) {
            String token = UUID.randomUUID().toString();
            owned.add(token);
            purchases = new ArrayList<Purchase>();
            purchases.add(new Purchase("GPA." + (++orders), params.skuDetails.getSku(), token));
        }
        BillingResult result = new BillingResult(code);
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean ok = owned.remove(params.token);
        if (ok) {
            consumed.add(params.token);
        }
        l.onConsumeResponse(new BillingResult(ok ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED), params.token);
    }

    public static final class Builder {
        private final BillingClient c = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            c.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return c;
        }
    }
}
