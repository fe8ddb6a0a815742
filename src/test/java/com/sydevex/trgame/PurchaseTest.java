/*
 * Starts Google Play purchases through GoogleTool against the test BillingClient, then checks the
 * five-field result delivered to the game and the AppsFlyer events that were logged.
 */
package com.sydevex.trgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.sdk.GoogleTool;
import com.google.sdk.ShadowGoogleTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final List<Map<String, Object>> events = AppsFlyerLib.getInstance().events;

    private static String[] payAndWait(String tradeNo) {
        GoogleTool.startGooglepay("game1", tradeNo, "Gems", "gem_100", "0.99");
        // The result arrives exactly 3000 ms after the start: nothing after 2999 ms, and one
        // result after the next millisecond.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(ShadowGoogleTool.payResults.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, ShadowGoogleTool.payResults.size());
        return ShadowGoogleTool.payResults.remove(0);
    }

    @Test
    public void paidPurchaseReachesGameAndIsConsumed() {
        Games.start(null);
        BillingClient.setNextFlowResponse(BillingClient.BillingResponseCode.OK);
        String[] result = payAndWait("T1");
        // Fields 0, 1 and 3 are the trade number, the paid flag and the sku; field 2 must be
        // non-empty, and field 4 is the purchase token, which must already be consumed.
        assertEquals(Arrays.asList("T1", "1", "gem_100"), Arrays.asList(result[0], result[1], result[3]));
        assertTrue(result[2].length() > 0);
        assertTrue(BillingClient.isConsumed(result[4]));

        // A success logs a content view first, then a purchase with the same content type and id.
        assertEquals(2, events.size());
        Map<String, Object> view = events.get(0);
        Map<String, Object> purchase = events.get(1);
        assertEquals("af_content_view", view.get("eventName"));
        assertEquals("0.99", view.get("af_price"));
        assertEquals("af_purchase", purchase.get("eventName"));
        assertEquals("0.99", purchase.get("af_revenue"));
        assertEquals("USD", purchase.get("af_currency"));
        assertEquals("Gems", purchase.get("af_content_type"));
        assertEquals("gem_100", purchase.get("af_content_id"));
        assertEquals(view.get("af_content_type"), purchase.get("af_content_type"));
        assertEquals(view.get("af_content_id"), purchase.get("af_content_id"));
    }

    @Test
    public void unpaidAndFailedPurchasesReportZero() {
        Games.start(null);
        // With no response set, the flow is cancelled and the result reports 0 with empty fields.
        assertEquals(Arrays.asList("T2", "0", "", "", ""), Arrays.asList(payAndWait("T2")));
        BillingClient.setNextFlowResponse(6);
        // Response code 6 shows up as code6 in the last field, again with paid flag 0.
        assertEquals(Arrays.asList("T3", "0", "", "", "code6"), Arrays.asList(payAndWait("T3")));
        // Failed purchases log only content views and never a purchase event.
        for (Map<String, Object> event : events) {
            assertEquals("af_content_view", event.get("eventName"));
        }
    }
}
