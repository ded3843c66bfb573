/*
 * Checks the billing bridge against the page. initBilling hands the page a product list,
 * buyProduct ends its flow with endBuyFlow or reports a purchase with checkInAppPurchase, and
 * owned purchases reach the page of a later activity. Billing state carries over between calls
 * within a test, so buyProduct before the first initBilling behaves differently from after it.
 */
package com.mitarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PRODUCT_5 = "{\"productId\":\"5\",\"type\":\"inapp\"}";

    /**
     * Asserts that the call reports product 5 and returns the token quoted as its second argument;
     * the 3 trimmed characters are the closing "');".
     */
    private static String purchasedToken(String call) {
        assertTrue(call, call.matches("javascript:checkInAppPurchase\\('5', '[^']+'\\);"));
        return call.substring("javascript:checkInAppPurchase('5', '".length(), call.length() - 3);
    }

    @Test
    public void initBillingHandsTheProductsToThePageAndLaterTheKeptList() throws Exception {
        MainActivity activity = RecordingWebView.launch();
        WebAppBridge bridge = RecordingWebView.bridge(activity);
        List<String> calls = RecordingWebView.pageCallsDuring(activity, bridge::initBilling);
        assertEquals(1, calls.size());
        String call = calls.get(0);
        assertTrue(call.startsWith("javascript:fillInAppPurchases('") && call.endsWith("');"));
        // The argument is a JSON array of strings, each holding one product's details with its
        // quotes escaped, so they are unescaped before parsing.
        JSONArray products = new JSONArray(call.substring("javascript:fillInAppPurchases('".length(), call.length() - 3));
        assertEquals(13, products.length());
        for (int i = 0; i < 13; i++) {
            JSONObject details = new JSONObject(products.getString(i).replace("\\\"", "\""));
            // The 13 products come in order with ids "2" to "14".
            assertEquals(String.valueOf(i + 2), details.getString("productId"));
        }
        // A second initBilling repeats the identical call from the list the activity kept.
        assertEquals(calls, RecordingWebView.pageCallsDuring(activity, bridge::initBilling));
    }

    @Test
    public void aProductQueryThatFailsSendsNothingAndIsAskedAgainLater() {
        MainActivity activity = RecordingWebView.launch();
        // The activity's client is replaced by a new one that this test never connects.
        activity.billingClient = BillingClient.newBuilder(activity).build();
        assertEquals(List.of(), RecordingWebView.pageCallsDuring(activity,
                () -> BillingClient.newBuilder(activity).build().startConnection(new BillingConnectionListener(activity))));
        assertEquals(1, RecordingWebView.pageCallsDuring(activity, RecordingWebView.bridge(activity)::initBilling).size());
    }

    @Test
    public void buyingEndsAsTheStoreAnswersAndOwnedPurchasesAreReportedOnInit() {
        MainActivity activity = RecordingWebView.launch();
        WebAppBridge bridge = RecordingWebView.bridge(activity);
        // Before initBilling, buying sends nothing to the page.
        assertEquals(List.of(), RecordingWebView.pageCallsDuring(activity, () -> bridge.buyProduct(PRODUCT_5)));
        RecordingWebView.pageCallsDuring(activity, bridge::initBilling);

        assertEquals(List.of("javascript:endBuyFlow(1, null);"), RecordingWebView.pageCallsDuring(activity, () -> bridge.buyProduct(PRODUCT_5)));
        // A product string that is not valid JSON sends nothing either.
        assertEquals(List.of(), RecordingWebView.pageCallsDuring(activity, () -> bridge.buyProduct("{productId:")));
        // The response set for the next flow comes back as the second argument of endBuyFlow.
        BillingClient.setNextFlowResponse(6);
        assertEquals(List.of("javascript:endBuyFlow(2, 6);"), RecordingWebView.pageCallsDuring(activity, () -> bridge.buyProduct(PRODUCT_5)));

        BillingClient.setNextFlowResponse(0);
        List<String> paid = RecordingWebView.pageCallsDuring(activity, () -> bridge.buyProduct(PRODUCT_5));
        assertEquals(1, paid.size());
        String token = purchasedToken(paid.get(0));

        // A new activity's initBilling ends with the owned purchase, carrying the same token as
        // the purchase above.
        MainActivity nextStart = RecordingWebView.launch();
        List<String> owned = RecordingWebView.pageCallsDuring(nextStart, RecordingWebView.bridge(nextStart)::initBilling);
        assertEquals(token, purchasedToken(owned.get(owned.size() - 1)));
    }
}
