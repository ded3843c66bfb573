/*
 * Exposes native features to the game page in the WebView. Each @JavascriptInterface method is
 * callable from JavaScript and forwards to MainActivity, Play Games, Facebook login, Firebase
 * messaging or the asset tasks. Bridge calls arrive on a WebView background thread, so work that
 * touches the WebView is posted to it, and results return to the page by loading javascript: URLs.
 * The methods share state kept on the activity: googleAccount, the sign-in and Facebook flags,
 * staticResVersion and prefs.
 */
package com.mitarel;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class WebAppBridge {
	Context context;
	MainActivity activity;

	/**
	 * Instantiate the interface and set the context
	 */
	WebAppBridge(Context c, MainActivity a) {
		context = c;
		activity = a;
	}


	/**
	 * Posted to the WebView because bridge methods run off the UI thread. Clears the cache and
	 * shows the bundled error page with the default locale, e.g. lang=en_US.
	 */
	@JavascriptInterface
	public void appError() {
		activity.webView.post(new Runnable() {
			@Override
			public void run() {
				String lang = Locale.getDefault().toString();
				activity.webView.clearCache(true);
				activity.webView.loadUrl("file:///android_asset/error/error.html?lang=" + lang);
			}
		});
	}

	/**
	 * Current app needs upgrade
	 */
	@JavascriptInterface
	public void appUpgrade() {
		// Same flow as appError, but with the bundled upgrade page.
		activity.webView.post(new Runnable() {
			@Override
			public void run() {
				String lang = Locale.getDefault().toString();
				activity.webView.clearCache(true);
				activity.webView.loadUrl("file:///android_asset/upgrade/upgrade.html?lang=" + lang);
			}
		});
	}

	/**
	 * Restart the application
	 */
	@JavascriptInterface
	public void webViewError() {
		activity.restartApp(activity.getApplicationContext());
	}

	/**
	 * Restart the application
	 */
	@JavascriptInterface
	public void restartApp() {
		activity.restartApp(activity.getApplicationContext());
	}

	/**
	 * Share text through external apps
	 *
	 * @param subject Share subject
	 * @param message Share message
	 * @param title   Share title
	 */
	@JavascriptInterface
	public void inviteFriend(String subject, String message, String title) {
		activity.shareText(subject, message, title);
	}

	/**
	 * Open the Play Store to the app page
	 */
	@JavascriptInterface
	public void openPlayStore() {
		activity.openStore();
	}

	/**
	 * @return The operating system version code
	 */
	@JavascriptInterface
	public String getOsVersion() {
		// Returns the user-visible release string such as "13", not the numeric API level.
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return Current user locale
	 */
	@JavascriptInterface
	public String getLang() {
		return activity.locale;
	}

	/**
	 * @return Current user device id
	 */
	@JavascriptInterface
	public String getDeviceId() {
		return activity.installationId;
	}

	/**
	 * @return Current user device name
	 */
	@JavascriptInterface
	public String getDeviceName() {
		return activity.getDeviceName();
	}

	/**
	 * Open the Play Store to rate the app
	 */
	@JavascriptInterface
	public void rateApp() {
		openPlayStore();
	}

	/**
	 * Google Play Games - Unlock archievement
	 */
	@JavascriptInterface
	public void unlockAchievement(String achievement) {
		// Does nothing when no Google account is signed in, and keys outside the switch are
		// ignored. Each key maps to the string resource of the same name, which holds the Play
		// Games achievement id.
		if (activity.googleAccount == null) return;

		switch (achievement) {
			case "achievement_first_match":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_first_match));
				break;
			case "achievement_first_win":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_first_win));
				break;
			case "achievement_first_league_win":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_first_league_win));
				break;
			case "achievement_social":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_social));
				break;
			case "achievement_hattrick":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_hattrick));
				break;
			case "achievement_5_wins_in_a_row":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_5_wins_in_a_row));
				break;
			case "achievement_clean_sheet":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_clean_sheet));
				break;
			case "achievement_perfect_season":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_perfect_season));
				break;
			case "achievement_i_am_a_manager":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_i_am_a_manager));
				break;
			case "achievement_comeback":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_comeback));
				break;
			case "achievement_multi_ethnic":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_multi_ethnic));
				break;
			case "achievement_the_killer":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_the_killer));
				break;
			case "achievement_bald_team":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_bald_team));
				break;
			case "achievement_mistery_achievement":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_mistery_achievement));
				break;
			case "achievement_goal_feast":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_goal_feast));
				break;
			case "achievement_country_team":
				Games.getAchievementsClient(activity, activity.googleAccount).unlock(context.getResources().getString(R.string.achievement_country_team));
				break;
		}
	}

	/**
	 * Google Play Games - Mass achievement unlock
	 *
	 * @param achievements Array of achievement keys
	 */
	@JavascriptInterface
	public void syncAchievements(String achievements[]) {
		// Each key goes through unlockAchievement, so the signed-in check runs per item and
		// unknown keys are skipped.
		for (String achievement : achievements) {
			unlockAchievement(achievement);
		}
	}

	/**
	 * Google Play Games - Signing in
	 */
	@JavascriptInterface
	public void googleLogin() {
		// Both flags are set before startGoogleSignIn runs. googleRegister below differs only in
		// setting googleRegister to true.
		activity.googleRegister = false;
		activity.awaitingGoogleSignIn = true;
		activity.startGoogleSignIn();
	}

	/**
	 * Google Play Games - Sync scores to all scoreboards
	 *
	 * @param sumPoints   Total points
	 * @param wonLeagues Leagues won
	 */
	@JavascriptInterface
	public void submitLeaderboards(int sumPoints, int wonLeagues) {
		// Without a signed-in account the page is told through noGoogleGames() and nothing is
		// submitted. Otherwise both scores go to their leaderboards by resource id.
		if (activity.googleAccount == null) {
			activity.webView.post(new Runnable() {
				@Override
				public void run() {
					activity.webView.loadUrl("javascript:noGoogleGames();");
				}
			});
			return;
		}

		Games.getLeaderboardsClient(activity, activity.googleAccount).submitScore(context.getResources().getString(R.string.leaderboard_totalpoints), sumPoints);
		Games.getLeaderboardsClient(activity, activity.googleAccount).submitScore(context.getResources().getString(R.string.leaderboard_wonleagues), wonLeagues);
	}

	/**
	 * Google Play Games - Showing Leaderboard
	 *
	 * @param board Type of leaderboard
	 */
	@JavascriptInterface
	public void showLeaderboard(int board) {
		// Unlike submitLeaderboards, this does nothing at all without an account.
		if (activity.googleAccount == null) return;
		activity.showLeaderboard(board);
	}

	/**
	 * Facebook registration
	 */
	@JavascriptInterface
	public void facebookRegister() {
		// facebookRegister and facebookLogin start the same email-permission login and differ only
		// in the flag left on the activity.
		activity.facebookRegister = true;
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		loginManager.logInWithReadPermissions(activity, Arrays.asList("email"));
	}

	/**
	 * Facebook login
	 */
	@JavascriptInterface
	public void facebookLogin() {
		activity.facebookRegister = false;
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		loginManager.logInWithReadPermissions(activity, Arrays.asList("email"));
	}

	/**
	 * Google Play Games - Google registration
	 */
	@JavascriptInterface
	public void googleRegister() {
		activity.awaitingGoogleSignIn = activity.googleRegister = true;
		activity.startGoogleSignIn();
	}

	/**
	 * Push notifications - Token
	 */
	@JavascriptInterface
	public void getPushToken(final String id) {
		// The token arrives asynchronously. On failure nothing is reported back; on success the id
		// passed in from the page is handed to registerPush along with the token.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();
						activity.registerPush(id, token);
					}
				});
	}

	/**
	 * Google in app billing - Init
	 */
	@JavascriptInterface
	public void initBilling() {
		activity.fillInAppPurchases();
	}

	/**
	 * Google in app billing - Buy product
	 *
	 * @param productId Product ID
	 */
	@JavascriptInterface
	public void buyProduct(String productId) {
		activity.purchaseProduct(productId);
	}

	/**
	 * Ads - Prepair
	 *
	 * @param key Google Admob key
	 */
	@JavascriptInterface
	public void initAdMob(String key) {
		// No-op on this platform
	}

	/**
	 * Ads - Prepair
	 *
	 * @param key Ironsource key
	 */
	@JavascriptInterface
	public void initIronSource(String key) {
		activity.initAds(key);
	}

	/**
	 * Ads - Show
	 *
	 * @param placement Ad placement
	 * @param param     Additional parameter
	 */
	@JavascriptInterface
	public void getRewardedVideoAdMob(String placement, int param) {
		// No-op on this platform
	}

	/**
	 * Ads - Show
	 *
	 * @param placement Ad placement
	 * @param param     Additional parameter
	 */
	@JavascriptInterface
	public void getRewardedVideoIronSource(String placement, int param) {
		activity.showAd(placement, param);
	}

	/**
	 * Ads - IronSource preload
	 */
	@JavascriptInterface
	public void preloadIronSource() {
		activity.preloadAds();
	}

	/**
	 * Google Play In App Review
	 */
	@JavascriptInterface
	public void openReview() {
		activity.requestReview();
	}

	/**
	 * Cancel all push notifications
	 */
	@JavascriptInterface
	public void clearNotifications() {
		// Cancels every notification this app has posted, including the one PushNotifications
		// shows.
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}

	/**
	 * Download assets
	 */
	@JavascriptInterface
	public void downloadAssets() {
		// The manifest URL comes from the stored preference, with a built-in default as fallback.
		// The fetch and the downloads it starts run in the background and report progress to the
		// page.
		new FetchManifestTask(context, activity).execute(activity.prefs.getString("assetsmanifesturl", "https://devupdates.game.example/createversion.php?v=1900"));
	}

	/**
	 * @param version assets version
	 */
	@JavascriptInterface
	public void checkAssetsVersion(final int version) {
		// Only a higher version is accepted, and staticResVersion is raised even when that
		// version's folder already exists. Example: with staticResVersion 3, version 5 and no
		// <filesDir>/5 folder, the assets upgrade page loads with v=5; a second call with 5 does
		// nothing because 5 < 5 fails.
		if (activity.staticResVersion < version) {
			activity.staticResVersion = version;
			String fileDirectory = context.getFilesDir().getAbsolutePath() + File.separator + version;
			File file = new File(fileDirectory);
			if (!file.exists()) {
				activity.webView.post(new Runnable() {
					@Override
					public void run() {
						String lang = Locale.getDefault().toString();
						activity.webView.clearCache(true);
						activity.webView.loadUrl("file:///android_asset/assetsupgrade/upgrade.html?lang=" + lang + "&v=" + version);
					}
				});
			}
		}
	}

	/**
	 * Clear WebView cache
	 */
	@JavascriptInterface
	public void clearCache() {
		activity.webView.post(new Runnable() {
			@Override
			public void run() {
				activity.webView.clearCache(true);
			}
		});
	}

	/**
	 * Clear Installation refferer
	 */
	@JavascriptInterface
	public void referrerSet() {
		// Putting null removes the stored referrer, and the in-memory copy on the activity is
		// cleared too.
		activity.prefs.edit().putString("installationreferrer", null).apply();
		activity.installReferrer = null;
	}

	/**
	 * Store that a video ad has been started
	 *
	 * @param type Ad type: 1 - Colony Ads, 2 - Standard Ads
	 */
	@JavascriptInterface
	public void setAdStarted(int type) {
		// Type 1 sets mustseevideoadcolony and type 2 sets mustseevideoad; any other value stores
		// nothing.
		switch (type) {
			case 1:
				activity.prefs.edit().putString("mustseevideoadcolony", "1").apply();
				break;
			case 2:
				activity.prefs.edit().putString("mustseevideoad", "1").apply();
				break;
		}
	}
}
