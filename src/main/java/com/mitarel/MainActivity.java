/*
 * Hosts a full-screen landscape web game in a WebView and links it to billing, ads, Facebook and
 * Google sign-in, Play Games leaderboards, in-app review, sharing and image picking. onCreate
 * reads preferences, registers ad and login callbacks and schedules setupWebView one second later.
 * setupWebView installs the JavaScript bridge, serves static resources locally and loads the
 * device page. Native results return to the page as JavaScript calls made through loadUrl from
 * Runnables posted to the main looper, and the shared rewardInProgress flag keeps web timers
 * running while an ad is on screen.
 */
package com.mitarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.ironsource.mediationsdk.IronSource;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.ironsource.mediationsdk.model.Placement;

import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

public class MainActivity extends FragmentActivity {

    /**
     * Assigned from the layout in setupWebView and again on every onResume; all JavaScript calls
     * to the page go through this view.
     */
    WebView webView = null;

    Boolean pageLoaded = false;
    /**
     * True while an ad is showing, so onPause leaves web timers running. It is cleared by every ad
     * outcome callback, by onResume, and when focus returns with the web view shown.
     */
    Boolean rewardInProgress = false;
    /**
     * Three states: null means no Facebook login is pending and the login callback returns early,
     * true sends a register URL, false sends a login URL. It is reset to null after the page is
     * told.
     */
    Boolean facebookRegister = null;
    /**
     * Chooses register (true) or login (false) when a Google account is sent to the page; reset to
     * null afterwards.
     */
    Boolean googleRegister = null;
    /**
     * When true, the next result with googleSignInRequestCode is read as an account sign-in for
     * the web login; otherwise it is read as a Play Games sign-in.
     */
    Boolean awaitingGoogleSignIn = false;

    /**
     * Set false on every onCreate and after a failed Play Games sign-in.
     */
    Boolean googleGamesEnabled = true;
    Boolean leaderboardsFlag = false;
    Boolean achievementsFlag = false;

    String installationId = null;
    /**
     * Built in setupWebView for the device page URL. The Facebook login path overwrites it with
     * its own login parameters.
     */
    String queryParams = "";
    String installReferrer = null;
    public String locale = "";

    public GoogleSignInAccount googleAccount = null;
    /**
     * A value above 1900 makes shouldInterceptRequest look first in a files-directory subfolder
     * named by this number before it falls back to packaged assets.
     */
    public int staticResVersion = 1900;
    private static int googleSignInRequestCode = 100;
    private int retryCount = 3;

    ReviewManager reviewManager = null;

    private MainActivity activityContext;
    MainActivity selfRef;
    SharedPreferences prefs;
    GoogleSignInClient googleSignInClient;
    CallbackManager facebookCallbacks;
    private FirebaseAnalytics analytics;
    RewardedVideoListener rewardedListener;

    public String adPlacement = "";

    Activity hostActivity;

    static final String logTag = "MainActivity";

    /**
     * Empty until the first product-details result arrives. When the billing client is already
     * ready, fillInAppPurchases resends this cached JSON.
     */
    public String inAppPurchasesJson = "";

    private Uri photoUri = null;
    /**
     * Pending file chooser callback. It must get exactly one value, so an earlier one is answered
     * with null before it is replaced, and the field is cleared once a result is delivered.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * A file: URI of the photo the camera intent writes; it is returned when the chooser result
     * carries no data.
     */
    private String cameraImagePath;

    /**
     * Loading overlay, hidden 300 ms after a page finishes loading or the activity resumes.
     */
    FrameLayout loaderFrame;
    WebView pageWebView;

    /**
     * Helper function: upper-cases the first letter of each whitespace-separated word,
     * leaving all other characters unchanged.
     *
     * @param input The string to convert.
     * @return The converted string.
     */
    private static String toTitleCase(String input) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // The flag marks the start of a word. Whitespace sets it and the first letter clears it,
        // so digits before a letter don't use it up: "galaxy 5g" becomes "Galaxy 5G", and "sm-g"
        // stays "Sm-g".
        boolean titleCase = true;
        StringBuilder titleCaseBuilder = new StringBuilder();
        for (char c : input.toCharArray()) {
            if (titleCase && Character.isLetter(c)) {
                titleCaseBuilder.append(Character.toUpperCase(c));
                titleCase = false;
            } else {
                if (Character.isWhitespace(c)) {
                    titleCase = true;
                }
                titleCaseBuilder.append(c);
            }
        }
        return titleCaseBuilder.toString();
    }


    /**
     * Handles the page's file input with a chooser that offers a gallery picker and, when
     * possible, the camera. The choice comes back through onActivityResult with request code 1.
     */
    public class ImageChooserChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(
                WebView view, ValueCallback<Uri[]> filePath,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (filePathCallback != null) {
                // Answers any earlier request with null so the web view isn't left waiting when
                // the new callback replaces it.
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = filePath;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is offered only when some activity handles the capture intent and the
            // output file could be created; otherwise only the gallery picker remains.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraImagePath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(logTag, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored with a file: prefix so onActivityResult can parse it straight into a
                    // Uri.
                    cameraImagePath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Returning true tells the web view that the app will deliver the result through
            // filePathCallback.
            startActivityForResult(chooserIntent, 1);
            return true;
        }

    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix check. The added
     * separator stops a sibling such as base2 from matching base, and a path equal to base itself
     * returns false.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * Creates an empty JPEG in the public Pictures directory. createTempFile adds random
     * characters after the timestamp prefix, so two calls in the same second still get different
     * files, and it throws IOException if the file can't be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Builds a view intent for this package's store page. The flags keep the store out of the back
     * stack and open it as a separate document task.
     */
    private Intent buildMarketIntent(String action) {
        final String marketUri = String.format("%s?id=%s", action, "com.mitarel");
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return storeIntent;
    }

    /**
     * Falls back to openStoreWeb when no app handles the market scheme.
     */
    public void openStore(){
        try {
            startActivity(this.buildMarketIntent("market://details"));
        } catch (ActivityNotFoundException e) {
            openStoreWeb();
        }
    }

    public void openStoreWeb() {
        try {
            // Retries the market URI without flags, then falls back to the store web page. If that
            // also has no handler, the exception reaches the caller.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mitarel")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.mitarel")));
        }
    }


    /**
     * Asks for review info and launches the review flow over hostActivity only if that request
     * succeeds. A failed request and the end of the flow are both ignored.
     */
    public void requestReview(){
        try {
            final ReviewManager manager = ReviewManagerFactory.create(getApplicationContext());
            manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(hostActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> flowTask) {

                            }
                        });
                    }
                }
            });
        } catch (ActivityNotFoundException anfe) {
        }

    }

    /**
     * Rebuilds SkuDetails from a product-details JSON string and launches the purchase flow over
     * hostActivity. The outcome arrives later in onPurchasesUpdated; the immediate response code
     * is only logged, and malformed JSON is printed and otherwise ignored.
     */
    public void buyProduct(String jsonOffer){
        try{
            SkuDetails skuDetails = new SkuDetails(jsonOffer);
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            int responseCode = billingClient.launchBillingFlow(hostActivity, purchaseParams).getResponseCode();
            Log.d(logTag, "buyProduct() returned: "+responseCode);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void purchaseProduct(String jsonOffer) {
        // A purchase request is dropped without telling the page when the client doesn't exist yet
        // or isn't connected.
        if(billingClient != null && billingClient.isReady()){
            buyProduct(jsonOffer);
        }
    }

    /**
     * Kept as a field so every client that fillInAppPurchases builds gets the same listener.
     */
    private final PurchasesUpdatedListener purchasesListener =
            (billingResult, purchases) -> {
                onPurchasesUpdated(billingResult, purchases);
            };
    BillingClient billingClient = null;

    /**
     * With no connected client, it builds one and connects. BillingConnectionListener then queries
     * products and purchases and posts the results. With a connected client, it only resends the
     * cached product JSON, and only when a cache exists and the web view is shown.
     */
    public void fillInAppPurchases(){
        if (billingClient == null || !billingClient.isReady()) {
            billingClient = BillingClient.newBuilder(this).setListener(purchasesListener).enablePendingPurchases().build();
            billingClient.startConnection(new BillingConnectionListener(this));
        } else {
            if(!inAppPurchasesJson.equals("") && webView.isShown()){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:fillInAppPurchases('"+inAppPurchasesJson.replace("'", "\\'")+"');");
                    }
                });
            }
        }
    }

    /**
     * OK purchases are each acknowledged, and the page hears about them through
     * checkInAppPurchase. A user cancel ends the flow with status 1, and any other code ends it
     * with status 2 and that code. An OK result with a null list falls to the last branch and
     * reports code 0.
     */
    private void onPurchasesUpdated(BillingResult billingResult,
                                    List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            new Handler(Looper.getMainLooper()).post(new EndBuyFlowSuccessRunnable(this));
        } else {
            final String errorCode = String.valueOf(billingResult.getResponseCode());
            new Handler(Looper.getMainLooper()).post(new EndBuyFlowErrorRunnable(this, errorCode));
        }
        Log.d(logTag, "purchaseupdated() returned: ");
    }

    /**
     * Sends a push token to the server by loading the registration URL in a separate WebView that
     * isn't added to the layout and that answers HTTP auth with the credentials from string
     * resources. Then it passes any stored install referrer to the page's setReferrer.
     */
    public void registerPush(final String id, String tok) {
        final String url = "https://" + getString(R.string.app_host) + "/users/registerpush?token=".concat(tok).concat("&id=").concat(id);
        final WebView pushWebView = new WebView(this);
        // Uses the same user agent string as the main web view set up in setupWebView.
        pushWebView.getSettings().setUserAgentString("catenaccioapp_".concat(Integer.toString(1900)));
        pushWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest (final WebView view, final HttpAuthHandler handler, final String host, final String realm){
                handler.proceed(getString(R.string.app_user), getString(R.string.app_pass));
            }
        });
        // The load is posted to the main looper because a WebView must be driven from the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                pushWebView.loadUrl(url);
            }
        });
        if(this.installReferrer != null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:setReferrer('"+installReferrer+"');");
                }
            });
        }
    }

    /**
     * Acknowledges a purchase by its token. On success, it tells the page the first product id of
     * the purchase and the result message, with single quotes escaped; a non-OK acknowledgement is
     * dropped without telling the page. It is called for new purchases and for existing ones found
     * by PurchaseQueryListener, and it needs billingClient to be set.
     */
    void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener(){

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult, String message) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            webView.loadUrl("javascript:checkInAppPurchase('"+purchase.getProducts().get(0)+"', '"+message.replace("'", "\\'")+"');");
                        }
                    });
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Shares one plain-text message made of the header, a newline, then title and url with nothing
     * between them. startActivity throws ActivityNotFoundException if no app accepts ACTION_SEND.
     */
    public void shareText(String title, String url, String header){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, header + "\n" + title + url);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Configures the main web view and installs a client that serves static resources locally and
     * shows a bundled error page when a load fails. Then it loads the device page. onCreate runs
     * it one second after launch on the main thread, and the first load waits for an installation
     * id when none is stored.
     */
    public void setupWebView(){

        List<String> safeBrowsingDomains = Arrays.asList(
                "gameserver.example",
                "ads.gameserver.example",
                "devads.gameserver.example",
                "auth.gameserver.example",
                "devauth.gameserver.example",
                "android.gameserver.example",
                "m.gameserver.example",
                "dev.gameserver.example",
                "devlocks.gameserver.example",
                "locks.gameserver.example",
                "experimental.gameserver.example",
                "res.cloudinary.com",
                "cloudflare.com",
                "cloudinary.com"
        );

        webView = findViewById(R.id.webView);
        webView.buildLayer();
        // Page scripts reach native methods under the name AndroidApp. The bridge receives both
        // the application context and this activity.
        webView.addJavascriptInterface(new WebAppBridge(getApplicationContext(), this), "AndroidApp");
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        getApplicationContext().getFilesDir().getPath();
        // LOAD_NO_CACHE sends every remote request to the network; static resources avoid it
        // because shouldInterceptRequest answers them locally.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //Enable file access from within the web view
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setUserAgentString("catenaccioapp_".concat(Integer.toString(1900)));

        int currentapiVersion = Build.VERSION.SDK_INT;
        webSettings.setOffscreenPreRaster(true);

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        //Enable hardware acceleration
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //Disable remote debugging for production
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebChromeClient(new ImageChooserChromeClient());
        // Read again here so the lang parameter reflects the locale at setup time.
        this.locale = Locale.getDefault().toString();
        webView.clearHistory();
        webView.clearFormData();

        // Raise the renderer priority and keep the page out of autofill
        if (currentapiVersion >= Build.VERSION_CODES.O) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
            webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        // exempt these domains from Safe Browsing checks
        if (currentapiVersion >= Build.VERSION_CODES.O_MR1) {
            WebView.setSafeBrowsingWhitelist(safeBrowsingDomains, null);
        }

        String myVersion = Build.VERSION.RELEASE;
        String deviceName = this.getDeviceName();
        // Reset first so that, if encoding throws, the device page loads with an empty parameter
        // list.
        this.queryParams = "";

        try{
            // Each value is URL-encoded separately, so a device name such as "A | B | C" is sent
            // as A+%7C+B+%7C+C.
            this.queryParams = "lang=".concat(URLEncoder.encode(locale, "utf-8"))
                    .concat("&osversion=").concat(URLEncoder.encode(myVersion, "utf-8"))
                    .concat("&devicename=").concat(URLEncoder.encode(deviceName, "utf-8"));
        }catch(Exception e){}

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Height over width in pixels, sent as the screenratio header with the device page request
        // only. For a display 1080 high and 2400 wide, it is 0.45.
        float ratio = (float)metrics.heightPixels/metrics.widthPixels;

        final Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("screenratio", String.valueOf(ratio));

        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest (final WebView view, final HttpAuthHandler handler, final String host, final String realm){
                // Every HTTP auth challenge is answered with the username and password from string
                // resources.
                handler.proceed(getString(R.string.app_user), getString(R.string.app_pass));
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Records the finished view, hides the loader 300 ms later, and marks the page
                // loaded. The Handler binds to the UI thread, where WebViewClient page callbacks
                // run.
                pageWebView = view;
                super.onPageFinished(view, url);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loaderFrame.animate().alpha(0.0f);
                        loaderFrame.setVisibility(View.GONE);
                    }
                }, 300);
                pageLoaded = true;
            }

            // Serves static resources from the downloaded bundle or from the packaged assets
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try{
                    String webapp = request.getUrl().toString();

                    if(!webapp.contains("catenaccioapp/staticres/")){
                        return super.shouldInterceptRequest(view, request);
                    }else{

                        int question = webapp.indexOf("?");

                        // Example: .../staticres/app.js?v=3 becomes .../staticres/app.js, so the
                        // file lookup and MIME checks ignore the query.
                        if(question > 0){
                            webapp = webapp.substring(0, question);
                        }

                        boolean asset = false;

                        try {

                            // A staticres URL on any other host keeps its full https form here.
                            // Opening it as an asset then fails, and the request falls back to the
                            // network.
                            String assetfile = webapp.replace("https://m.gameserver.example/catenaccioapp/staticres", "webstatic");

                            assetfile = assetfile.replace("https://android.gameserver.example/catenaccioapp/staticres", "webstatic");

                            assetfile = assetfile.replace("https://dev.gameserver.example/catenaccioapp/staticres", "webstatic");

                            assetfile = assetfile.replace("https://experimental.gameserver.example/catenaccioapp/staticres", "webstatic");

                            // Example: with staticResVersion 1950, .../staticres/css/app.css maps
                            // to <files dir>/1950/css/app.css.
                            if(staticResVersion > 1900){
                                String mInternalPath = getFilesDir().getAbsolutePath()
                                        + File.separator
                                        + staticResVersion;

                                String internalFile = webapp.replace("https://m.gameserver.example/catenaccioapp/staticres", mInternalPath);

                                internalFile = internalFile.replace("https://android.gameserver.example/catenaccioapp/staticres", mInternalPath);

                                internalFile = internalFile.replace("https://dev.gameserver.example/catenaccioapp/staticres", mInternalPath);

                                internalFile = internalFile.replace("https://experimental.gameserver.example/catenaccioapp/staticres", mInternalPath);

                                File assetFile = new File(internalFile);

                                // A downloaded file is used only if its canonical path lies inside
                                // the version folder and it exists; otherwise the packaged asset
                                // is read.
                                if(isInsideDirectory(new File(mInternalPath), assetFile) && assetFile.exists()){
                                    assetfile = internalFile;
                                }else{
                                    asset = true;
                                }

                            }else{
                                asset = true;
                            }

                            // The type comes from the first extension string found anywhere in the
                            // URL, in the order below, and defaults to text/plain. Order matters:
                            // a .json URL contains .js and gets text/javascript.
                            String mime = "text/plain";

                            if(webapp.contains(".css")){
                                mime = "text/css";
                            }else if(webapp.contains(".js")){
                                mime = "text/javascript";
                            }else if(webapp.contains(".webp")){
                                mime = "image/webp";
                            }else if(webapp.contains(".png")){
                                mime = "image/png";
                            }else if(webapp.contains(".svg")){
                                mime = "image/svg+xml";
                            }else if(webapp.contains(".jpeg")){
                                mime = "image/jpeg";
                            }else if(webapp.contains(".jpg")){
                                mime = "image/jpg";
                            }else if(webapp.contains(".manifest")){
                                mime = "text/cache-manifest manifest";
                            }else if(webapp.contains(".woff2")){
                                mime = "font/woff2";
                            }else if(webapp.contains(".ttf")){
                                mime = "font/ttf";
                            }else if(webapp.contains(".ogg")){
                                mime = "audio/ogg";
                            }else if(webapp.contains(".mp3")){
                                mime = "audio/mpeg";
                            }else if(webapp.contains(".wav")){
                                mime = "audio/wav";
                            }else if(webapp.contains(".xml")){
                                mime = "text/xml";
                            }else if(webapp.contains(".ico")){
                                mime = "image/x-icon";
                            }

                            InputStream localCopy;

                            if(asset)
                                localCopy = getAssets().open(assetfile);
                            else{
                                File targetFile = new File(assetfile);
                                localCopy = new FileInputStream(targetFile);
                            }

                            // The open stream is handed to the web view, which reads the response
                            // body from it.
                            return new WebResourceResponse(mime,
                                    "UTF-8",
                                    localCopy);
                        } catch (IOException e) {
                            return super.shouldInterceptRequest(view, request);
                        }
                    }
                }catch(Exception e){
                    // Any other exception is logged, and the request then goes to the network.
                    Log.d("ShouldIntercept", e.getMessage());
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                // Reloads the locale so the bundled error page opens in the current language.
                locale = Locale.getDefault().toString();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        webView.loadUrl("file:///android_asset/error/error.html?lang=" + locale);
                    }
                });
            }
        });

        // With a stored installation id, the page loads at once. Otherwise the id is fetched from
        // Firebase and saved under installationid, so later launches skip the fetch, and then the
        // page loads. If the fetch fails, this method loads nothing.
        if(installationId == null){
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        installationId = task.getResult();
                        prefs.edit().putString("installationid", installationId).apply();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                webView.loadUrl("https://"+getString(R.string.app_host)+ "/device"
                                        + "/" + installationId
                                        + "?" + queryParams, extraHeaders);
                            }
                        });
                    }
                }
            });
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    webView.loadUrl("https://"+getString(R.string.app_host)+ "/device"
                            + "/" + installationId
                            + "?" + queryParams, extraHeaders);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back only steps through web history. Without history, the press is consumed and the
        // activity stays open, because super is not called.
        if(webView.canGoBack()) {
            webView.goBack();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Disable remote debugging for production
        WebView.setWebContentsDebuggingEnabled(false);

        setContentView(R.layout.activity_main);

        loaderFrame = findViewById(R.id.loaderFrame);

        // Set before setupWebView runs so early users of locale have a value.
        this.locale = Locale.getDefault().toString();

        analytics = FirebaseAnalytics.getInstance(this);

        prefs = getSharedPreferences("catenaccio_settings", MODE_PRIVATE);

        // Play Games features start disabled on every launch, whatever is stored in preferences.
        googleGamesEnabled = false;
        leaderboardsFlag = false;
        achievementsFlag = false;

        // Restored here so setupWebView can skip the Firebase fetch and registerPush can pass on
        // the referrer.
        this.installationId = prefs.getString("installationid", null);
        this.installReferrer = prefs.getString("installationreferrer", null);

        // Every ad outcome clears rewardInProgress and calls the page on the main looper. A reward
        // or a click grants the reward with addRewardedPilaf, closing calls skipRewardedPilaf, and
        // a failed show reports no ad with emptyRewardedPilaf.
        rewardedListener =
                new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement rewardItem) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:addRewardedPilaf();");
                    }
                });
            }

            @Override
            public void onRewardedVideoAdClicked(Placement rewardItem) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:addRewardedPilaf();");
                    }
                });
            }

            @Override
            public void onRewardedVideoAdClosed() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:skipRewardedPilaf();");
                    }
                });
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError adError) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:emptyRewardedPilaf();");
                    }
                });
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }
        };

        // Load and show failures and successful shows all let the page continue with
        // skipRewardedPilaf. Only closing also logs the placement that showAd stored in
        // adPlacement.
        InterstitialListener adListener = new InterstitialListener(){
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError adError) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:skipRewardedPilaf();");
                    }
                });
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError adError) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:skipRewardedPilaf();");
                    }
                });
            }

            @Override
            public void onInterstitialAdClosed() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:skipRewardedPilaf();");
                        webView.loadUrl("javascript:logAds('"+adPlacement+"');");
                    }
                });
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:skipRewardedPilaf();");
                    }
                });
            }

            @Override
            public void onInterstitialAdReady() {
                //Do nothing
            }

            @Override
            public void onInterstitialAdOpened() {
                //Do nothing
            }

            @Override
            public void onInterstitialAdClicked() {
                //Do nothing
            }
        };

        // Registered once per onCreate; showAd depends on these callbacks to clear
        // rewardInProgress after an ad is shown.
        IronSource.setRewardedVideoListener(rewardedListener);
        IronSource.setInterstitialListener(adListener);

        setTheme(R.style.AppTheme);

        // Full screen with the screen kept on. The visibility listener reapplies hideSystemUi 3 s
        // after any change, and a 5 s timer applies it once more after launch.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        hideSystemUi();
                    }
                }, 3000);
            }
        });
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hideSystemUi();
            }
        }, 5000);
        // Landscape is locked in code, so the display metrics read in setupWebView are normally
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        hostActivity = this;
        activityContext = this;
        selfRef = this;

        // Configuration and the first page load begin one second after onCreate; until then the
        // web view has no bridge, settings or client.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setupWebView();
            }
        }, 1000);

        facebookCallbacks = CallbackManager.Factory.create();
        // Does nothing unless facebookRegister is set. Otherwise it fetches the account email with
        // a Graph me request and gives the page a social register or login URL. Errors and
        // cancellation are ignored and leave facebookRegister as it was.
        LoginManager.getInstance().registerCallback(facebookCallbacks, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if(facebookRegister == null){
                    return;
                }
                final String tok = loginResult.getAccessToken().getToken();
                final String uid = loginResult.getAccessToken().getUserId();
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                try {
                                    String se = object.getString("email");
                                    locale = Locale.getDefault().toString();
                                    String deviceName = getDeviceName();
                                    String myVersion = Build.VERSION.RELEASE;
                                    // Stored in the shared queryParams field, replacing the device
                                    // page parameters from setupWebView. The values are joined as
                                    // they are, and the whole string, including the leading ?, is
                                    // then encoded once, so ?lang=en_US&deviceid=... becomes
                                    // %3Flang%3Den_US%26deviceid%3D....
                                    queryParams = "?lang=".concat(locale)
                                            .concat("&deviceid=").concat(installationId)
                                            .concat("&osversion=").concat(myVersion)
                                            .concat("&devicename=").concat(deviceName)
                                            .concat("&social=").concat("FB")
                                            .concat("&stok=").concat(tok)
                                            .concat("&se=").concat(se)
                                            .concat("&sid=").concat(uid);
                                    final String purl = URLEncoder.encode(queryParams, "utf-8");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            if(facebookRegister){
                                                webView.loadUrl("javascript:trySocialLogReg(true, 'https://"+ getString(R.string.app_host)+ "/users/socialregister/"+purl+"');");
                                            }else{
                                                webView.loadUrl("javascript:trySocialLogReg(false, 'https://"+ getString(R.string.app_host)+ "/users/sociallogin/"+purl+"');");
                                            }
                                            facebookRegister = null;
                                        }
                                    });
                                }
                                catch (Exception e){
                                    // A missing email makes getString throw JSONException. It is
                                    // only logged here, so the page receives no login call.
                                    Log.v("LoginActivity", e.toString());
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onError(FacebookException error) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try{
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if(webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }catch(Exception e){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. With non-sticky
     * immersive mode, the bars stay visible after a swipe until these flags are set again, which
     * the delayed calls elsewhere do.
     */
    private void hideSystemUi() {

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webView != null){
            if(!this.rewardInProgress){
                webView.pauseTimers();
            }
        }
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            webView = findViewById(R.id.webView);
        }catch(Exception e) {

        }
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideSystemUi();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideSystemUi();
                }
            }, 3000);
            if(webView != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:appRestored();");
                    }
                });
                // Clearing the flag here means an ad still open at resume no longer stops the next
                // onPause from pausing timers.
                this.rewardInProgress = false;
                webView.resumeTimers();
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loaderFrame.animate().alpha(0.0f);
                    loaderFrame.setVisibility(View.GONE);
                    if (webView != null) {
                        if (webView.isShown() == false) {
                            webView.setVisibility(View.VISIBLE);
                            webView.onResume();
                        }
                    }
                }
            }, 300);
            IronSource.onResume(this);
        } catch (Exception e) {
            if(webView != null) {
                this.rewardInProgress = false;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:appRestored();");
                }
            });
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hideSystemUi();
            }
        }, 3000);
        if(hasFocus){
            hideSystemUi();
            if(webView != null){
                if(webView.isShown()){
                    this.rewardInProgress = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            webView.loadUrl("javascript:appRestored();");
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passes through Facebook's callback manager first, so its login result
        // reaches the callback registered in onCreate.
        facebookCallbacks.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared even when the request code doesn't match, so the first result of any
        // kind uses it up.
        if (this.awaitingGoogleSignIn) {
            awaitingGoogleSignIn = false;
            if (requestCode == googleSignInRequestCode) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult(ApiException.class) rethrows a sign-in failure as ApiException.
                    // Both failure paths only hide the page's light loader.
                    sendGoogleLogin(task.getResult(ApiException.class));
                } catch (ApiException apiException) {
                    Log.e(logTag, "ApiException", apiException);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            rewardInProgress = false;
                            webView.loadUrl("javascript:hideLoaderLight();");
                        }
                    });
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            rewardInProgress = false;
                            webView.loadUrl("javascript:hideLoaderLight();");
                        }
                    });
                }
            }
        } else {
            if (requestCode == googleSignInRequestCode) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // On success, the account is kept for leaderboards and Play Games popups appear at
                // the top centre. A user cancel stores googlegames as 0; any other failure shows a
                // dialog with the status message or a fallback text.
                if (result.isSuccess()) {
                    googleAccount = result.getSignInAccount();
                    Games.getGamesClient(hostActivity, googleAccount).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                } else {
                    googleGamesEnabled = false;
                    if (resultCode == Activity.RESULT_CANCELED) {
                        prefs.edit().putString("googlegames", "0").apply();
                    } else {
                        locale = Locale.getDefault().toString();
                        String message = result.getStatus().getStatusMessage();
                        if (message == null || message.isEmpty()) {
                            // The fallback language comes from the first two characters of the
                            // default locale: it gives Italian text and every other language gets
                            // English.
                            if(locale.substring(0, 2).toLowerCase().equals("it")){
                                message = "Si è verificato un errore durante l'accesso a Play Giochi.";
                            }else{
                                message = "An error occurred during Play Games Sign-in.";
                            }
                        }
                        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                    }
                }
            }
        }
        // Request code 1 matches the chooser started by ImageChooserChromeClient. Without a
        // pending callback there is no one to answer, so the method returns.
        if (requestCode == 1) {
            if (filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK with no data is read as a camera capture written to cameraImagePath,
                // and a picked file arrives as the intent's data URI. A cancel or empty result
                // delivers null, which the web view treats as no file chosen.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraImagePath != null) {
                        results = new Uri[]{Uri.parse(cameraImagePath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the same encoded social query as the Facebook path, with social=GOOGLE and no token.
     * It posts a trySocialLogReg call that chooses register or login from googleRegister and then
     * resets it to null, and a missing email or id becomes an empty string.
     */
    private void sendGoogleLogin(GoogleSignInAccount account) {
        String email;
        String userId;
        try {
            String accountEmail = account.getEmail();
            String accountId = account.getId();
            email = accountEmail != null ? accountEmail : "";
            userId = accountId != null ? accountId : "";
            locale = Locale.getDefault().toString();
            String deviceName = getDeviceName();
            String myVersion = Build.VERSION.RELEASE;
            final String purl = URLEncoder.encode("?lang=".concat(locale)
                    .concat("&deviceid=").concat(installationId)
                    .concat("&osversion=").concat(myVersion)
                    .concat("&devicename=").concat(deviceName)
                    .concat("&social=").concat("GOOGLE")
                    .concat("&se=").concat(email)
                    .concat("&sid=").concat(userId), "utf-8");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if(googleRegister){
                        webView.loadUrl("javascript:trySocialLogReg(true, 'https://"+ getString(R.string.app_host)+ "/users/socialregister/"+purl+"');");
                    }else{
                        webView.loadUrl("javascript:trySocialLogReg(false, 'https://"+ getString(R.string.app_host)+ "/users/sociallogin/"+purl+"');");
                    }
                    googleRegister = null;
                }
            });
        }catch(UnsupportedEncodingException e){
            // UTF-8 is a charset every Java runtime must support, so encoding does not fail with
            // UnsupportedEncodingException.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    rewardInProgress = false;
                    webView.loadUrl("javascript:errorGoogleLogReg();");
                }
            });
        }
    }

    /**
     * 0 opens the total-points leaderboard and 1 the won-leagues one; any other value does
     * nothing. The intent opens only when the task succeeds, with request code 9004, using
     * googleAccount from the Play Games sign-in result.
     */
    public void showLeaderboard(int which) {
        Task<Intent> leaderboardTask;
        if (which == 0) {
            leaderboardTask = Games.getLeaderboardsClient(this, googleAccount)
                    .getLeaderboardIntent(getString(R.string.leaderboard_totalpoints));
        } else if (which == 1) {
            leaderboardTask = Games.getLeaderboardsClient(this, googleAccount)
                    .getLeaderboardIntent(getString(R.string.leaderboard_wonleagues));
        } else {
            return;
        }
        leaderboardTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, 9004);
            }
        });
    }

    // Schedules a relaunch of the app and terminates the current process
    public void restartApp(Context context) {
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch with request
                        // code 223344. Android requires the mutability flag on PendingIntents for
                        // recent target versions.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 223344, launchIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires 100 ms from now, after System.exit has ended this
                        // process, so the app relaunches in a new process.
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                        System.exit(0);
                    } else {
                        Log.e(logTag, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e(logTag, "Was not able to restart application, PM null");
                }
            } else {
                Log.e(logTag, "Was not able to restart application, Context null");
            }
        } catch (Exception e) {
            // Any failure is only logged, and the app keeps running.
            Log.e(logTag, "Was not able to restart application");
        }
    }

    // Get the device name
    public String getDeviceName() {
        String deviceName = "Unknown", model, product, manufacturer;
        try {
            model = Build.MODEL;
            product = Build.PRODUCT;
            manufacturer = Build.MANUFACTURER;
            if (model.startsWith(manufacturer)) {
                return MainActivity.toTitleCase(model);
            } else {
                deviceName = MainActivity.toTitleCase(manufacturer) + " | " + MainActivity.toTitleCase(product) + " | " + model;
            }
        } catch (Exception e) {
            deviceName = "Unknown";
        }
        return deviceName;
    }

    /**
     * A cached signed-in account is sent to the page right away. Otherwise the sign-in screen
     * opens and asks for email, and its result reaches onActivityResult under
     * googleSignInRequestCode, where awaitingGoogleSignIn decides how it is read.
     */
    public void startGoogleSignIn(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activityContext);
        if (account != null) {
            sendGoogleLogin(account);
        } else {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(this, gso);
            startActivityForResult(googleSignInClient.getSignInIntent(), googleSignInRequestCode);
        }
    }

    /**
     * adType 1 or less shows a rewarded video: 0 uses Earn_Pilaf and any other value, negatives
     * included, uses Earn_Money. 2 and above shows an interstitial: 3 uses Training, 4 uses Medic
     * and others DefaultInterstitial. When no ad is ready or the placement is capped, the page is
     * answered at once; otherwise the listeners from onCreate answer when the ad ends.
     */
    public void showAd(final String userId, int adType) {
        // Read once for both branches but used only by the rewarded one.
        boolean adReady = IronSource.isRewardedVideoAvailable();
        if (adType <= 1) {
            if (adReady) {
                IronSource.setDynamicUserId(userId);
                IronSource.setUserId(userId);
                // Set before the cap check, so the capped path posts a Runnable that clears it
                // again.
                rewardInProgress = true;
                String placementName = "";
                if (adType == 0){
                    placementName = "Earn_Pilaf";
                }
                else{
                    placementName = "Earn_Money";
                }

                if(IronSource.isRewardedVideoPlacementCapped(placementName)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            rewardInProgress = false;
                            webView.loadUrl("javascript:emptyRewardedPilaf();");
                        }
                    });
                }else{
                    IronSource.showRewardedVideo(placementName);
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:emptyRewardedPilaf();");
                    }
                });
            }
        }
        if (adType >= 2){
            if (IronSource.isInterstitialReady()) {
                String placementName = "DefaultInterstitial";
                if(adType == 3)
                    placementName = "Training";
                else if (adType == 4)
                    placementName = "Medic";
                // Stored so onInterstitialAdClosed can report this placement through logAds.
                adPlacement = placementName;
                rewardInProgress = true;
                if(IronSource.isInterstitialPlacementCapped(placementName)){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            rewardInProgress = false;
                            webView.loadUrl("javascript:skipRewardedPilaf();");
                        }
                    });
                }else{
                    IronSource.showInterstitial(placementName);
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        rewardInProgress = false;
                        webView.loadUrl("javascript:skipRewardedPilaf();");
                    }
                });
            }
        }
    }

    public void initAds(String adsKey){
        // The key from the page becomes the ad user id before the SDK is initialized for both ad
        // units. The first interstitial is requested here, and preloadAds requests later ones.
        IronSource.setUserId(adsKey);
        IronSource.init(this, "IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();
    }

    public void preloadAds(){
        IronSource.loadInterstitial();
    }
}
