/*
 * Drives the JavaScript bridge's ad and review calls on a launched activity and checks, through
 * RecordingWebView, exactly which javascript: URLs each call loads into the page. Ad calls are
 * checked before and after initIronSource and preloadIronSource, so the order of steps in the
 * first test matters: each expectation depends on the bridge state that the earlier lines left
 * behind.
 */
package com.mitarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndReviewTest {
    @Test
    public void adsTellThePageHowTheyEndedBeforeAndAfterInit() {
        MainActivity activity = RecordingWebView.launch();
        WebAppBridge bridge = RecordingWebView.bridge(activity);
        List<String> skip = List.of("javascript:skipRewardedPilaf();");
        // Before initIronSource, the "shop" call with 0 answers with emptyRewardedPilaf, while
        // with 2 it answers with skipRewardedPilaf alone.
        assertEquals(List.of("javascript:emptyRewardedPilaf();"), RecordingWebView.pageCallsDuring(activity, () -> bridge.getRewardedVideoIronSource("shop", 0)));
        assertEquals(skip, RecordingWebView.pageCallsDuring(activity, () -> bridge.getRewardedVideoIronSource("shop", 2)));

        bridge.initIronSource("player-9");
        List<String> rewarded = List.of("javascript:addRewardedPilaf();", "javascript:skipRewardedPilaf();");
        // Once initialised, "shop" with 0 or 1 loads addRewardedPilaf and then skipRewardedPilaf,
        // in that order.
        assertEquals(rewarded, RecordingWebView.pageCallsDuring(activity, () -> bridge.getRewardedVideoIronSource("shop", 0)));
        assertEquals(rewarded, RecordingWebView.pageCallsDuring(activity, () -> bridge.getRewardedVideoIronSource("shop", 1)));

        // For "match", 2 adds a logAds('DefaultInterstitial') call and 3 adds none until
        // preloadIronSource runs; after that, 3 logs 'Training', and after a second preload, 4
        // logs 'Medic'.
        assertEquals(List.of("javascript:skipRewardedPilaf();", "javascript:logAds('DefaultInterstitial');"),
                RecordingWebView.pageCallsDuring(activity, () -> bridge.getRewardedVideoIronSource("match", 2)));
        assertEquals(skip, RecordingWebView.pageCallsDuring(activity, () -> bridge.getRewardedVideoIronSource("match", 3)));
        bridge.preloadIronSource();
        assertEquals(List.of("javascript:skipRewardedPilaf();", "javascript:logAds('Training');"),
                RecordingWebView.pageCallsDuring(activity, () -> bridge.getRewardedVideoIronSource("match", 3)));
        bridge.preloadIronSource();
        assertEquals(List.of("javascript:skipRewardedPilaf();", "javascript:logAds('Medic');"),
                RecordingWebView.pageCallsDuring(activity, () -> bridge.getRewardedVideoIronSource("match", 4)));

        // The AdMob init and rewarded calls load nothing into the page.
        assertEquals(List.of(), RecordingWebView.pageCallsDuring(activity, () -> {
            bridge.initAdMob("key");
            bridge.getRewardedVideoAdMob("shop", 0);
        }));
    }

    @Test
    public void openReviewStartsTheStoresReviewScreen() {
        MainActivity activity = RecordingWebView.launch();
        RecordingWebView.bridge(activity).openReview();
        // Drains the main looper so that work the bridge posted has run before the started
        // activity is read.
        RecordingWebView.idle(0);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.mitarel&showAllReviews=true"), review.getData());
    }
}
