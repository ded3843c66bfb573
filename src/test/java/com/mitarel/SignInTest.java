package com.mitarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.installations.FirebaseInstallations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** Checks a trySocialLogReg call and gives back its decoded query. */
    private static String socialQuery(String call, boolean register) throws Exception {
        String prefix = "javascript:trySocialLogReg(" + register + ", 'https://android.gameserver.example/users/"
                + (register ? "socialregister/" : "sociallogin/");
        assertTrue(call, call.startsWith(prefix) && call.endsWith("');"));
        return URLDecoder.decode(call.substring(prefix.length(), call.length() - 3), "utf-8");
    }

    private static String deviceQuery(MainActivity activity) {
        return "?lang=" + Locale.getDefault() + "&deviceid=" + FirebaseInstallations.getInstance().getId().getResult()
                + "&osversion=" + Build.VERSION.RELEASE + "&devicename=" + activity.getDeviceName();
    }

    @Test
    public void facebookLoginAndRegisterSendTheUserToThePageAndCancelSendsNothing() throws Exception {
        MainActivity activity = RecordingWebView.launch();
        Intent facebookUser = new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "1001").putExtra("email", "ann@example.com");
        String expected = deviceQuery(activity) + "&social=FB&stok=fb-token&se=ann@example.com&sid=1001";

        RecordingWebView.bridge(activity).facebookLogin();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, facebookUser);
        assertEquals(expected, socialQuery(RecordingWebView.lastPageCall(activity), false));

        RecordingWebView.bridge(activity).facebookRegister();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, facebookUser);
        assertEquals(expected, socialQuery(RecordingWebView.lastPageCall(activity), true));

        int calls = RecordingWebView.page(activity).size();
        RecordingWebView.bridge(activity).facebookLogin();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(calls, RecordingWebView.page(activity).size());
    }

    @Test
    public void googleSignInScreenThenKeptAccount() throws Exception {
        MainActivity activity = RecordingWebView.launch();
        RecordingWebView.bridge(activity).googleLogin();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:hideLoaderLight();", RecordingWebView.lastPageCall(activity));

        RecordingWebView.bridge(activity).googleRegister();
        screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g-77").putExtra("email", "bo@example.com"));
        String expected = deviceQuery(activity) + "&social=GOOGLE&se=bo@example.com&sid=g-77";
        assertEquals(expected, socialQuery(RecordingWebView.lastPageCall(activity), true));

        RecordingWebView.bridge(activity).googleLogin();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(expected, socialQuery(RecordingWebView.lastPageCall(activity), false));
    }

    @Test
    public void playGamesWithAnAccountUnlocksSubmitsAndShowsBoards() {
        MainActivity activity = RecordingWebView.launch();
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("email", "cy@example.com"));
        SharedPreferences games = activity.getSharedPreferences("games", 0);
        assertEquals(0x31, games.getInt("popupGravity", 0));
        WebAppBridge bridge = RecordingWebView.bridge(activity);

        bridge.unlockAchievement("achievement_first_win");
        bridge.syncAchievements(new String[]{"achievement_hattrick", "achievement_country_team"});
        for (int id : new int[]{R.string.achievement_first_win, R.string.achievement_hattrick, R.string.achievement_country_team}) {
            assertTrue(games.getBoolean("achievement/" + activity.getString(id), false));
        }
        bridge.submitLeaderboards(1234, 5);
        assertEquals(1234, games.getLong("leaderboard/" + activity.getString(R.string.leaderboard_totalpoints), 0));
        assertEquals(5, games.getLong("leaderboard/" + activity.getString(R.string.leaderboard_wonleagues), 0));
        bridge.showLeaderboard(1);
        RecordingWebView.idle(0);
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9004, board.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_wonleagues), board.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void playGamesWithoutAnAccountTellsThePageOnlyOnSubmit() {
        MainActivity activity = RecordingWebView.launch();
        WebAppBridge bridge = RecordingWebView.bridge(activity);
        bridge.unlockAchievement("achievement_first_win");
        bridge.showLeaderboard(0);
        RecordingWebView.idle(0);
        assertTrue(activity.getSharedPreferences("games", 0).getAll().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        bridge.submitLeaderboards(10, 1);
        assertEquals("javascript:noGoogleGames();", RecordingWebView.lastPageCall(activity));
    }

    @Test
    public void failedGamesSignInShowsTheErrorAndCancelIsRemembered() {
        MainActivity activity = RecordingWebView.launch();
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_FIRST_USER, new Intent().putExtra("statusMessage", "Games are down"));
        assertEquals("Games are down", messageOf((AlertDialog) ShadowDialog.getLatestDialog()));

        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_FIRST_USER, null);
        assertEquals("An error occurred during Play Games Sign-in.", messageOf((AlertDialog) ShadowDialog.getLatestDialog()));

        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("0", activity.prefs.getString("googlegames", null));
        assertNull(activity.googleAccount);
        assertFalse(activity.googleGamesEnabled);
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
