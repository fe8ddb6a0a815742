/*
 * Wraps the Google Play Billing client as one shared object that buys one in-app product at a time
 * and reports each outcome to TRGame.instance.getPayResult. getInstance must run first to capture
 * the Activity, and initBilling then builds the client and connects. checkBillingList stores the
 * requested product id in a static field and passes a query to executeServiceRequest, which runs
 * it at once or reconnects first. The billing library calls onPurchasesUpdated, which reports each
 * purchase to the game and hands it to handlePurchase for consumption. All state is static, so
 * every caller shares one client, one connection flag and one pending product id.
 */
package com.sydevex.trgame;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the purchase listener in initBilling, so every purchase result for the shared
 * client arrives at onPurchasesUpdated of this one instance.
 */
public class BillingTools implements PurchasesUpdatedListener {
    private static BillingTools instance;
    // google 支付服务
    private static BillingClient mBillingClient;
    /**
     * Set true only after a setup callback reports OK and cleared on disconnect;
     * executeServiceRequest reads it to choose between running a request now and reconnecting
     * first.
     */
    private static boolean mIsServiceConnected;

    /**
     * Captured by the first getInstance call only; it is used both to build the client and to
     * launch the purchase screen.
     */
    private static Activity mainActivity;

    private final static String BASE64_PUBLIC_KEY ="YOUR_BASE64_PUBLIC_KEY";
    /**
     * Holds the id from the most recent checkBillingList call; the query Runnable reads this field
     * when it runs, not when it is created, so a second call made while a first request waits for
     * reconnection changes the id that request will query.
     */
    private static String setPayID;
    private static String setPayPrice;

    private  BillingTools(){
        // Both fields start empty, so neither is null before the first checkBillingList call.
        setPayID = "";
        setPayPrice = "";
    }

    /**
     * Only the first call creates the instance and stores its Activity; later calls return that
     * instance and ignore their argument. For example, getInstance(a) followed by getInstance(b)
     * still launches flows on a.
     */
    public static BillingTools getInstance(Activity activity) {
        if(instance==null){
            instance = new BillingTools();
            mainActivity = activity;
        }
        return instance;
    }
    public void initBilling() {
        // mBillingClient stays null until this runs, so initBilling must come before
        // checkBillingList. This object is the listener, so purchase results come back to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mainActivity).setListener(this).enablePendingPurchases().build();
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK leaves the flag false, so the next request goes through
                // startServiceConnection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("googleSDK", "onBillingSetupFinished");
                    mIsServiceConnected = true;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e("googleSDK", "onBillingServiceDisconnected");
                mIsServiceConnected = false;
                // Reconnects with this same listener, so every loss of the connection triggers
                // another attempt.
                mBillingClient.startConnection(this);
            }
        };
        mBillingClient.startConnection(billingClientStateListener);
    }

    /**
     * Starts a purchase for one in-app product id. The id is stored first, and the query then runs
     * either immediately or after a successful reconnect.
     */
    public static void checkBillingList(String payID,String payPrice){
        setPayID = payID;
        setPayPrice = payPrice;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<> ();
                skuList.add(setPayID);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The list holds a single id, queried as INAPP, so only one-time products are
                // looked up here.
                params.setSkusList(skuList).setType( BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(
                                    BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                                // Code 0 is BillingResponseCode.OK. Each returned detail launches
                                // a purchase screen, so one requested id gives at most one flow;
                                // an empty list launches nothing and reports nothing to the game.
                                if (billingResult.getResponseCode() == 0 && skuDetailsList!=null) {
                                    Log.e("googleSDK billingin","size:"+skuDetailsList.size());
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .build();
                                        mBillingClient.launchBillingFlow(mainActivity, flowParams);
                                    }
                                }else{
                                    Log.e("googleSDK billing fail",billingResult.getDebugMessage());
                                }
                            }
                        });
                }
            });
    }

    /**
     * Consumes a purchased, unacknowledged item by its token so the same one-time product can be
     * bought again; purchases in any other state are not consumed here.
     */
    private void handlePurchase(Purchase purchase){
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams =ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        billingResult.getResponseCode();
                    }
                });
            }
        } else {
            purchase.getPurchaseState();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Maps the result onto getPayResult in three ways. On OK, each purchase is reported with
        // its order id, product id, true and token before being consumed. On cancel, the call gets
        // empty strings and false. Any other code passes false with the code in the last argument;
        // for example, code 3 gives "code3".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.e("googleSDK","BillingResponseCode.OK");
            for (Purchase purchase : purchases) {
                Log.e("googleSDK","getOrderId:"+purchase.getOrderId());
                TRGame.instance.getPayResult(purchase.getOrderId(),purchase.getSku(), true,purchase.getPurchaseToken());
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.e("googleSDK","BillingResponseCode.USER_CANCELED");
            TRGame.instance.getPayResult("","",false,"");
        } else {
            Log.e("googleSDK","BillingResponseCode.fail");
            Log.e("billing fail", "getResponseCode: "+billingResult.getResponseCode());
            String failCode = "code"+billingResult.getResponseCode();
            TRGame.instance.getPayResult("","",false,failCode);
        }
    }

    public void destroy() {
        Log.d("billing", "Destroying the mBillingClient.");
        // The connection is ended and the reference dropped only while the client reports ready;
        // otherwise the client is left as it is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Used only by executeServiceRequest. It opens a new connection and runs the request after an
     * OK setup; after a failed setup the request is dropped, and a disconnect here only clears the
     * flag.
     */
    private static void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
            @Override public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private static void executeServiceRequest(Runnable runnable) {
        // When connected, the request runs on the calling thread; otherwise it runs later from the
        // setup callback.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, reconnect and run the request once connected.
            startServiceConnection(runnable);
        }
    }
}
