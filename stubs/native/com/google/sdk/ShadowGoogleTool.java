// Stand-in for the native game library libMyGame, written for this project: a Robolectric shadow
// that records each purchase result that GoogleTool hands to the game.
package com.google.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(GoogleTool.class)
public class ShadowGoogleTool {
    /** Each call as {tradeNo, isSuccess, orderId, productId, transactionId}. */
    public static final List<String[]> payResults = new ArrayList<>();

    @Implementation
    protected static void nativegooglepayResult(String tradeNo, int isSuccess, String orderId, String productId, String transactionId) {
        payResults.add(new String[] {tradeNo, String.valueOf(isSuccess), orderId, productId, transactionId});
    }
}
