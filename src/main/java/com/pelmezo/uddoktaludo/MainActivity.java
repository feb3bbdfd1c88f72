/*
 * Hosts the app's WebView and decides how navigations, file inputs, permission prompts and
 * notification launches reach it. onCreate sets local defaults, loads the main page with a minimal
 * WebView setup and defers the rest. setupHardcodedConfig and setupWebView then apply the fuller
 * configuration and call loadWebsite, which builds the start URL through buildLoadUrl or
 * buildRedirectUrl so that index.php requests carry push-token, device-id and version parameters.
 * handleIntent either loads a page at once or parks deep-link and notification extras on the
 * activity intent, where loadWebsite later reads and removes them. The public fields are state
 * shared with the helper classes and static methods: SSL retry counters, the pending file-chooser
 * callback and camera file, and the configLoaded and webViewSetupDone flags that gate the setup
 * order.
 */
package com.pelmezo.uddoktaludo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.splashscreen.SplashScreen;

import com.airbnb.lottie.LottieAnimationView;
import com.pandaludo.com.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResultLauncher;
import unnamed.ActivityTask;
import unnamed.AndroidBridge;
import unnamed.AppChromeClient;
import unnamed.AppStateListener;
import unnamed.AppUpdater;
import unnamed.BackPressCallback;
import unnamed.BanCheckCallback;
import unnamed.BaseActivity;
import unnamed.ClickAction;
import unnamed.ConnectivityCallback;
import unnamed.ContextAvailableListener;
import unnamed.DialogClickListener;
import unnamed.ExternalAppTask;
import unnamed.HeadCheckCallback;
import unnamed.MainWebViewClient;
import unnamed.MessageDialogTask;
import unnamed.MinimalWebViewClient;
import unnamed.NotificationUtils;
import unnamed.PushBridge;
import unnamed.PushManager;
import unnamed.ReloadTask;
import unnamed.RequestInterceptor;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.SavedStateProvider;
import unnamed.SplashCondition;
import unnamed.SslRetryTask;
import unnamed.UpdateState;
import unnamed.UrlRules;
import unnamed.UserDataCallback;
import unnamed.WebSettingsHelper;

/**
 * MainActivity - Holds the WebView and (re)configures the page.
 */
public class MainActivity extends BaseActivity {

    /**
     * Passed as the flags argument of getPackageInfo, so only the basic package fields are filled;
     * getAppVersion and wasRecentlyInstalledOrUpdated need nothing more than versionName and the
     * install and update times.
     */
    public static final int NO_FLAGS = 0;

    /**
     * onResume reads this updater's state and downloadStartTime; onDestroy cancels its
     * pendingCall, dismisses its dialog and drops the reference.
     */
    public AppUpdater appUpdater;

    // Stored configuration and session management
    public SharedPreferences configPrefs;
    /**
     * Holds login_timestamp, user_session and user_cookies. isLoggedIn, setupWebView and onResume
     * read or refresh these keys, and clearLoginCache empties the whole file. configPrefs holds
     * the cached config JSON under config_data plus ban_check_url.
     */
    public SharedPreferences sessionPrefs;

    // Views
    public WebView webView;

    // Splash/loading overlay
    public View loadingOverlay;
    /**
     * Spinner inside the overlay. showOverlay keeps it invisible for 600 ms and then fades it in;
     * fadeOutOverlay cancels that animation before fading the overlay.
     */
    public View loadingSpinner;
    /**
     * Per-page progress bar driven by updateProgress, which within one load only ever moves it
     * forward.
     */
    public ProgressBar progressBar;

    // Error interface
    public View errorContainer;
    /**
     * Parts of the error screen. showErrorInterface makes them visible while keeping the Lottie
     * animation hidden; hideErrorInterface hides the container and restores the default title.
     */
    public View errorIconContainer;
    public LottieAnimationView errorAnimation;
    public TextView errorTitle;
    public TextView errorMessage;
    /**
     * onCreate gives it a ClickAction listener when the layout contains it.
     */
    public Button retryButton;

    // File upload / camera permission flow
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Registered in onCreate with ResultCallback as its receiver; openFileChooser launches either
     * the chooser or the camera intent through it.
     */
    public ActivityResultLauncher fileChooserLauncher;
    /**
     * Kept so the chooser can be reopened with the same accept types once the camera permission
     * answer (request code 101) arrives.
     */
    public WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * createCameraIntent sets cameraUri and cameraFile together; finishFileChooser deletes the
     * file if it is still empty and clears both.
     */
    public Uri cameraUri;
    public File cameraFile;

    // Unique device identifier (Android ID)
    public String deviceId;

    // The FCM token (see PushManager)
    public String fcmToken;

    /**
     * Added to PushManager.listeners once in initOnce and removed again in onDestroy, so the
     * static listener list stops referring to this activity.
     */
    public AppStateListener appStateListener;

    /**
     * Held while the system permission dialog is open; onRequestPermissionsResult answers and
     * clears it only for request code 100.
     */
    public PermissionRequest permissionRequest;

    // Network
    public ConnectivityManager connectivityManager;
    /**
     * Registered in setupNetworkMonitoring; onDestroy unregisters it only when both this field and
     * connectivityManager are set.
     */
    public ConnectivityCallback networkCallback;

    // Configuration
    public String baseUrl;
    /**
     * telegramUrl is set by onCreate and setupHardcodedConfig. banCheckUrl comes from configPrefs
     * and stays empty unless ban_check_url was stored, and empty means no ban request is built.
     */
    public String telegramUrl;
    public String banCheckUrl;
    /**
     * Query fragment that buildLoadUrl appends once, on the first navigation to the base page;
     * while it is empty nothing is added and firstNavigation stays true.
     */
    public String firstNavigationParams;
    /**
     * Maps a page file name to its parent page, e.g. deposit.php to mywallet.php and mywallet.php
     * to index.php, so following the chain always ends at index.php.
     */
    public JSONObject backButtonConfig;
    /**
     * Substrings that keep a URL inside the app in shouldLoadInApp, where they are matched
     * case-sensitively against the whole URL. isFallbackDomain also treats them as own hosts,
     * comparing them in lowercase against the host only.
     */
    public ArrayList<String> internalDomains;
    /**
     * Substrings that make isExternalAppUrl hand a URL to another app; both sides are lowercased
     * before the contains test.
     */
    public ArrayList<String> externalDomains;
    /**
     * Feature switches read with optBoolean and a default of true, so a missing key enables camera
     * and upload.
     */
    public JSONObject appSettings;

    /**
     * Set by fadeOutOverlay as soon as it is called, even when the overlay is already hidden and
     * no fade runs.
     */
    public boolean overlayDismissed = false;
    /**
     * Guard that lets initOnce run its body only once per activity instance.
     */
    public boolean initialized = false;
    public boolean permissionPending = false;
    /**
     * Assumed online until setupNetworkMonitoring checks. onNetworkRestored reacts only when this
     * is false, i.e. on an offline-to-online transition.
     */
    public boolean networkAvailable = true;
    /**
     * Set when offline.html is loaded, so repeated offline signals do not reload it;
     * onNetworkRestored clears it and schedules a reload.
     */
    public boolean offlineShown = false;

    // Behavior derived from config
    public boolean openAllUrlsInApp = true;
    /**
     * Last answer of shouldLoadInApp when no other rule matched; true keeps URLs from unknown
     * hosts in the WebView.
     */
    public boolean showLoadingIndicator = true;

    /**
     * Gate checked by loadWebsite, setupWebView, isAppReady and the onResume recovery; onCreate
     * sets it to true straight away, and setupHardcodedConfig sets it as well.
     */
    public boolean configLoaded = false;

    // Ban state
    public boolean banned = false;

    /**
     * Set at the end of setupWebView; startAfterInit skips setup once it is true.
     * setupHardcodedConfig calls setupWebView without looking at it.
     */
    public boolean webViewSetupDone = false;
    /**
     * Cleared by buildLoadUrl only after the first-navigation parameters were actually added.
     */
    public boolean firstNavigation = true;
    /**
     * Reset to 0 by each loadWebsite call.
     */
    public int loadRetryCount = 0;

    /** Used to add Handler-based timeouts to retry paths. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // SSL retry tracking
    public int sslRetryCount = 0;
    /**
     * Together these identify a burst of SSL errors: a different URL, or more than 30 s since the
     * previous error, restarts the count in handleSslError.
     */
    public String lastSslUrl = null;
    public long lastSslTime = 0L;

    public MainActivity() {
        // Registered in the constructor so the saved-state provider and the context-available
        // listener are in place before onCreate restores state and before the context becomes
        // available.
        savedStateController.registry.registerSavedStateProvider("androidx:appcompat",
                new SavedStateProvider(this));
        addOnContextAvailableListener(new ContextAvailableListener(this));
    }

    /**
     * Maps common HTTP status codes to reason phrases; any other code falls to the default, so 418
     * yields "Error 418".
     */
    public static String getHttpErrorMessage(int code) {
        switch (code) {
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 408:
                return "Request Timeout";
            case 429:
                return "Too Many Requests";
            case 500:
                return "Internal Server Error";
            case 502:
                return "Bad Gateway";
            case 503:
                return "Service Unavailable";
            case 504:
                return "Gateway Timeout";
            default:
                return "Error " + code;
        }
    }

    /**
     * Heuristic check whether a cookie string carries login/session data.
     */
    public static boolean looksLikeAuthCookie(String cookies) {
        // An empty string never counts. Names are matched case-insensitively anywhere in the
        // string, and any string longer than 100 characters counts whatever it contains. Example:
        // "theme=dark; lang=en" returns false, "AuthId=7" returns true.
        if (!cookies.isEmpty()) {
            String lower = cookies.toLowerCase();
            if (lower.contains("session") || lower.contains("auth") || lower.contains("login")
                    || lower.contains("token") || lower.contains("user") || lower.contains("remember")
                    || lower.contains("logged") || cookies.length() > 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the MIME types accepted by a file input, resolving ".ext" entries.
     */
    public static String[] getAcceptedMimeTypes(WebChromeClient.FileChooserParams params) {
        // Each accept entry may itself be comma separated. For accept {"image/png, .PDF"} the
        // parts become image/png and .pdf, and the extension is mapped to application/pdf, giving
        // [image/png, application/pdf]. Extensions MimeTypeMap does not know become null and are
        // dropped, as are entries without a slash, and duplicates are kept once.
        ArrayList<String> list = new ArrayList<>();
        String[] acceptTypes = params != null ? params.getAcceptTypes() : null;
        if (acceptTypes != null) {
            for (String acceptType : acceptTypes) {
                if (acceptType == null) {
                    continue;
                }
                for (String part : acceptType.split(",")) {
                    String type = part.trim().toLowerCase(Locale.ROOT);
                    if (type.startsWith(".")) {
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1));
                    }
                    if (type != null && type.contains("/") && !list.contains(type)) {
                        list.add(type);
                    }
                }
            }
        }
        if (list.isEmpty()) {
            list.add("image/*");
        }
        return list.toArray(new String[0]);
    }

    /**
     * Check whether a URL points to a messenger (WhatsApp/Telegram) or support link.
     */
    public static boolean isMessengerLink(MainActivity activity, String url) {
        // Null or empty is never a messenger link. The rules below are applied in order to the
        // lowercased URL, and the first match returns true.
        if (url == null || url.isEmpty()) {
            return false;
        }
        String lower = url.toLowerCase();
        // Any URL with /external/ in it counts, whatever its host.
        if (lower.contains("/external/")) {
            return true;
        }
        String baseUrl = activity.baseUrl;
        if (baseUrl != null) {
            // The scheme is stripped from the base URL and a trailing slash dropped, and the rest
            // is used in a plain substring test. The URL must contain that base text and also one
            // of the path markers that follow to count.
            String baseHost = baseUrl.toLowerCase().replace("https://", "").replace("http://", "");
            if (lower.contains(baseHost.endsWith("/") ? baseHost.substring(0, baseHost.length() - 1) : baseHost)
                    && (lower.contains("/whatsapp") || lower.contains("/wa") || lower.contains("/telegram")
                    || lower.contains("/developer"))) {
                return true;
            }
        }
        // Otherwise only the fixed messenger schemes and hosts listed here count.
        return lower.startsWith("tg:") || lower.startsWith("https://t.me/") || lower.startsWith("http://t.me/")
                || lower.startsWith("https://telegram.me/") || lower.startsWith("http://telegram.me/")
                || lower.contains("telegram.org") || lower.startsWith("whatsapp:")
                || lower.startsWith("https://wa.me/") || lower.startsWith("http://wa.me/")
                || lower.startsWith("https://api.whatsapp.com/") || lower.startsWith("http://api.whatsapp.com/")
                || lower.contains("whatsapp.com");
    }

    /**
     * Cancels the SSL error and retries the load a few times before showing an error page.
     */
    public static void handleSslError(MainActivity activity, WebView view, SslErrorHandler handler, SslError error,
            String url) {
        // Worked trace: the first error on URL X resets the count to 0, sets it to 1 and schedules
        // a retry. Errors on X within 30 s raise it to 2, 3, 4 and 5. The sixth finds 5, which is
        // not below 5, and shows the error page. A pause over 30 s or a different URL starts again
        // at 0.
        boolean sameUrl = url != null && url.equals(activity.lastSslUrl);
        long sinceLastError = System.currentTimeMillis() - activity.lastSslTime;
        if (!sameUrl || sinceLastError > 30000L) {
            activity.sslRetryCount = 0;
        }
        int retries = activity.sslRetryCount;
        if (retries < 5) {
            activity.sslRetryCount = retries + 1;
            activity.lastSslUrl = url;
            activity.lastSslTime = System.currentTimeMillis();
            // Cancelling makes WebView abort this load rather than continue past the certificate
            // error. The retry goes through mainHandler, so the removeCallbacksAndMessages call in
            // loadWebsite drops a retry that is still pending.
            handler.cancel();
            activity.showLoadingState();
            activity.mainHandler.postDelayed(new SslRetryTask(activity, view, url), 500L);
            return;
        }
        Log.w("MainActivity", "\u274c SSL Error - Max retries reached. Showing error page.");
        handler.cancel();
        // The counters are reset, so pressing Try Again starts a fresh burst with five more
        // automatic retries.
        activity.sslRetryCount = 0;
        activity.lastSslUrl = null;
        activity.hideLoadingOverlay();
        // Escape the URL for the inline script of the retry button
        String safeUrl = String.valueOf(url).replace("\\", "\\\\").replace("\"", "\\x22").replace("'", "\\x27")
                .replace("<", "\\x3c").replace(">", "\\x3e").replace("&", "\\x26");
        // Backslashes are escaped first so the backslashes added for quotes, angle brackets and
        // ampersands are not doubled; a'b becomes a\x27b. The result sits in a double-quoted
        // script string inside a single-quoted onclick attribute. The failing URL is passed as the
        // history URL, so it stays as the entry for this page.
        view.loadDataWithBaseURL(null,
                "<!DOCTYPE html><html><head>    <meta charset='UTF-8'>    <meta name='viewport' content='width=device-width, initial-scale=1.0'>    <title>Connection Error</title>    <style>        * { margin: 0; padding: 0; box-sizing: border-box; }        body { font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif; background: linear-gradient(135deg, #ff6b6b 0%, #ee5a6f 100%); color: white; display: flex; align-items: center; justify-content: center; min-height: 100vh; padding: 20px; }        .error-container { text-align: center; max-width: 500px; }        .error-icon { font-size: 80px; margin-bottom: 20px; }        h1 { font-size: 24px; margin-bottom: 15px; font-weight: 600; }        p { font-size: 14px; line-height: 1.6; opacity: 0.9; margin-bottom: 10px; }        .retry-btn { background: white; color: #ee5a6f; border: none; padding: 15px 40px; font-size: 16px; font-weight: 600; border-radius: 30px; cursor: pointer; margin-top: 20px; }        .retry-btn:active { transform: scale(0.95); }    </style></head><body>    <div class='error-container'>        <div class='error-icon'>\ud83d\udd12</div>        <h1>Secure Connection Failed</h1>        <p>We tried connecting multiple times but couldn't establish a secure connection.</p>        <p>Please check your internet connection and try again.</p>        <button class='retry-btn' onclick='window.location.href=\""
                        + safeUrl + "\";'>Try Again</button>    </div></body></html>",
                "text/html", "UTF-8", url);
    }

    /**
     * Entry point for file inputs; asks for camera permission first when needed.
     */
    public static boolean onShowFileChooser(MainActivity activity, ValueCallback<Uri[]> callback,
            WebChromeClient.FileChooserParams params) {
        // enable_file_upload set to false disables uploads; returning false tells WebView the app
        // did not take the callback.
        JSONObject settings = activity.appSettings;
        if (settings != null && !settings.optBoolean("enable_file_upload", true)) {
            return false;
        }
        // Only one chooser can be pending. An earlier callback is answered with null so its page
        // input is released before the new one takes its place.
        ValueCallback<Uri[]> previousCallback = activity.filePathCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        activity.filePathCallback = callback;
        activity.fileChooserParams = params;
        // When a camera is wanted but not yet allowed, the chooser waits for the permission
        // answer, and request code 101 makes onRequestPermissionsResult reopen it with the stored
        // params. Returning true on either path obliges the activity to answer filePathCallback
        // later, which finishFileChooser does.
        if (activity.shouldOfferCamera(params) && !activity.hasCameraPermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 101);
            return true;
        }
        activity.openFileChooser(params);
        return true;
    }

    /**
     * Called when network is restored after being offline
     */
    public static void onNetworkRestored(MainActivity activity) {
        // Acts only on an offline-to-online transition; repeated callbacks while already online
        // change nothing.
        if (!activity.networkAvailable) {
            activity.networkAvailable = true;

            // Only when the offline page is showing is a follow-up task scheduled one second
            // later. offlineShown is cleared first so showOfflinePage can run again on the next
            // loss.
            if (activity.offlineShown && activity.webView != null) {
                activity.offlineShown = false;
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityTask(activity, 16), 1000L);
            }
        }
    }

    /**
     * Check whether the WebView is alive, configured and the window is focused.
     */
    public static boolean isAppReady(MainActivity activity) {
        // Any exception in these checks is logged and reported as not ready.
        try {
            WebView view = activity.webView;
            if (view == null) {
                return false;
            }
            try {
                // getSettings serves as a liveness probe; if it throws, the WebView counts as
                // unusable.
                view.getSettings();
            } catch (Exception e) {
                return false;
            }
            // Without a loaded config, a base_url cached in config_data is enough to pass this
            // step.
            if (!activity.configLoaded && activity.getCachedBaseUrl() == null) {
                return false;
            }
            // Even with a live WebView and a config, only a focused window counts as ready.
            return activity.hasWindowFocus();
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking app state", e);
            return false;
        }
    }

    /**
     * Check whether a URL should be loaded inside the WebView.
     */
    public static boolean shouldLoadInApp(MainActivity activity, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        String lower = url.toLowerCase();
        // Pseudo-URLs and bundled assets such as offline.html always stay in the WebView;
        // "javascript:" is matched anywhere in the URL, the others only as a prefix.
        if (lower.contains("javascript:") || lower.startsWith("data:") || lower.startsWith("blob:")
                || lower.startsWith("file:///android_asset/")) {
            return true;
        }
        String baseUrl = activity.baseUrl;
        // Base-domain URLs stay in the app; this step needs a non-empty baseUrl, so the fallback
        // detection inside isBaseDomainUrl is not reached from here.
        if (baseUrl != null && !baseUrl.isEmpty() && activity.isBaseDomainUrl(url)) {
            return true;
        }
        ArrayList<String> domains = activity.internalDomains;
        if (domains != null && !domains.isEmpty()) {
            for (String domain : domains) {
                // The match is a case-sensitive contains on the raw URL, so a listed host found in
                // the path or query also counts.
                if (url.contains(domain)) {
                    return true;
                }
            }
        }
        // The defaults set openAllUrlsInApp to true, so with them this method returns true for any
        // non-empty URL.
        return activity.openAllUrlsInApp;
    }

    /**
     * Check whether a URL has to be opened by an external app.
     */
    public static boolean isExternalAppUrl(MainActivity activity, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        String lower = url.toLowerCase();
        // Schemes that only another app can handle; they are checked before the domain list.
        if (lower.startsWith("intent:") || lower.startsWith("whatsapp:") || lower.startsWith("tg:")
                || lower.startsWith("tel:") || lower.startsWith("mailto:") || lower.startsWith("sms:")) {
            return true;
        }
        ArrayList<String> domains = activity.externalDomains;
        if (domains != null && !domains.isEmpty()) {
            for (String domain : domains) {
                // Both sides are lowercased, and a listed domain found anywhere in the URL counts.
                if (lower.contains(domain.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines the target app's display name and prompts before leaving the app.
     */
    public static void showExternalAppPrompt(WebView view, MainActivity activity, String url) {
        // The branches run top to bottom and the first substring hit decides the label, so order
        // matters. The tel:, mailto: and sms: prefix tests come last, so such a URL whose text
        // matches an earlier host test takes that earlier label.
        String appName = "External App";
        if (url != null) {
            String lower = url.toLowerCase();
            if (lower.contains("whatsapp") || lower.contains("wa.me")) {
                appName = "WhatsApp";
            } else if (lower.contains("telegram") || lower.contains("t.me")) {
                appName = "Telegram";
            } else if (lower.contains("youtube") || lower.contains("youtu.be")) {
                appName = "YouTube";
            } else if (lower.contains("facebook") || lower.contains("fb.com")) {
                appName = "Facebook";
            } else if (lower.contains("instagram")) {
                appName = "Instagram";
            } else if (lower.contains("twitter") || lower.contains("x.com")) {
                appName = "Twitter/X";
            } else if (lower.contains("play.google.com")) {
                appName = "Play Store";
            } else if (lower.startsWith("tel:")) {
                appName = "Phone";
            } else if (lower.startsWith("mailto:")) {
                appName = "Email";
            } else if (lower.startsWith("sms:")) {
                appName = "Messages";
            }
        }
        // Posting through runOnUiThread lets callers on any thread use this; the task receives the
        // label, the URL and the view.
        activity.runOnUiThread(new ExternalAppTask(activity, appName, url, view));
    }

    /**
     * Client used for the ban check: 10 s connect, 15 s read and write, redirects followed
     * including between http and https, and each request passed through RequestInterceptor. Every
     * call builds a new client.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.addInterceptor(new RequestInterceptor());
        return builder.build();
    }

    /**
     * Extracts the page file name (e.g. "index.php") from a URL.
     */
    public static String extractPageName(String url) {
        // Worked trace for a full URL ending in /a/b/deposit.php?x=1#top: the fragment is cut, the
        // text after "://" is taken, everything up to its first slash is dropped, the last segment
        // "deposit.php?x=1" is kept and the query is removed, giving deposit.php.
        try {
            if (url.isEmpty()) {
                return "";
            }
            if (url.contains("#")) {
                url = url.substring(0, url.indexOf("#"));
            }
            String page;
            if (url.contains("://")) {
                String[] parts = url.split("://", 2);
                if (parts.length <= 1) {
                    return "";
                }
                String rest = parts[1];
                int slash = rest.indexOf('/');
                if (slash == -1) {
                    // A URL with only a host, no path, stands for the site root and is reported as
                    // index.php.
                    return "index.php";
                }
                page = rest.substring(slash + 1);
            } else if (url.startsWith("/")) {
                // A relative path such as /wallet.php loses its leading slash; text without scheme
                // or slash is taken as it is.
                page = url.substring(1);
            } else {
                page = url;
            }
            if (page.contains("/")) {
                page = page.substring(page.lastIndexOf("/") + 1);
            }
            if (page.contains("?")) {
                page = page.substring(0, page.indexOf("?"));
            }
            if (!page.isEmpty()) {
                return page;
            }
            // An empty page, e.g. from a URL ending in a slash, is also reported as index.php.
            return "index.php";
        } catch (Exception e) {
            // Any exception during parsing is logged and yields an empty name.
            Log.e("MainActivity", "Error extracting page from URL: ".concat(url), e);
            return "";
        }
    }

    /**
     * Delivers the chosen files to the page and resets the chooser state.
     */
    public final void finishFileChooser(Uri[] results) {
        // The callback is answered at most once and then cleared; null results tell the page input
        // that nothing was chosen.
        ValueCallback<Uri[]> callback = filePathCallback;
        if (callback != null) {
            callback.onReceiveValue(results);
            filePathCallback = null;
        }
        fileChooserParams = null;
        // Remove an unused camera file
        if (cameraFile != null && cameraFile.length() == 0L) {
            cameraFile.delete();
        }
        cameraFile = null;
        cameraUri = null;
    }

    /**
     * Force refresh WebView with complete reset
     */
    public final void forceRefreshWebView() {
        try {
            // Clears the disk cache, history and form data, then every cookie in CookieManager,
            // which ends the web session. Saved cookies in sessionPrefs are left as they are. The
            // page is then replaced by about:blank, and the follow-up task runs 500 ms later on
            // the main looper.
            if (webView != null) {
                // Clear all cache and history
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();

                // Clear cookies
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookies(null);
                cookieManager.flush();

                // Clear saved config if recently installed/updated
                if (wasRecentlyInstalledOrUpdated()) {
                    // Within 24 hours of an install or update, the cached config keys are dropped
                    // as well.
                    try {
                        if (configPrefs != null) {
                            configPrefs.edit().remove("config_data").remove("app_version")
                                    .remove("config_timestamp").remove("config_failure_timestamp").apply();
                        }
                    } catch (Exception e) {
                        Log.e("MainActivity", "Error clearing config cache", e);
                    }
                }

                // Clear the page first
                webView.loadUrl("about:blank");

                // Small delay then reload
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityTask(this, 0), 500L);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error force refreshing WebView", e);
        }
    }

    public final String getAppVersion() {
        try {
            // versionName becomes the app_version parameter; if the package cannot be found, "1.0"
            // is used.
            return getPackageManager().getPackageInfo(getPackageName(), NO_FLAGS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    /**
     * Reads the base URL from the stored config, if any.
     */
    public final String getCachedBaseUrl() {
        // Returns null when the prefs are missing, config_data is absent, base_url is absent or
        // the JSON does not parse, because that exception is swallowed.
        try {
            if (configPrefs == null) {
                return null;
            }
            String configData = configPrefs.getString("config_data", null);
            if (configData != null) {
                return new JSONObject(configData).optString("base_url", null);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Login pages get a plain reload through ReloadTask after one second, which keeps their
     * cookies. All other URLs, index.php included, go through forceRefreshWebView, which clears
     * cache and cookies.
     */
    public final void handleBlankScreen(WebView view, String url) {
        try {
            Log.w("MainActivity", "\ud83d\udd27 Handling blank screen for URL: " + url);
            if (url != null && url.toLowerCase().contains("login")) {
                new Handler(Looper.getMainLooper()).postDelayed(new ReloadTask(view), 1000L);
                return;
            }
            if (url != null && url.toLowerCase().contains("index.php")) {
                forceRefreshWebView();
                return;
            }
            forceRefreshWebView();
        } catch (Exception e) {
            Log.e("MainActivity", "Error handling blank screen", e);
        }
    }

    /**
     * Handle Intent
     */
    public final void handleIntent(Intent intent) {
        if (intent == null)
            return;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = null;
                try {
                    value = extras.get(key);
                    if (value instanceof String) {
                        value = extras.getString(key);
                    } else if (value instanceof Bundle) {
                        value = extras.getBundle(key);
                    } else if (value instanceof Boolean) {
                        value = extras.getBoolean(key);
                    } else if (value instanceof Integer) {
                        value = extras.getInt(key);
                    } else if (value instanceof Long) {
                        value = extras.getLong(key);
                    }
                } catch (Exception e) {
                    Log.w("MainActivity", "Error getting value for key: " + key, e);
                }
            }
        }

        // Handle deep links (android.intent.action.VIEW)
        String action = intent.getAction();
        Uri data = intent.getData();

        // VIEW intents with data are deep links, handled in one of three ways: load at once,
        // convert a custom scheme to a site page, or park the path for loadWebsite.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String scheme = data.getScheme();

            // An http(s) link on the base domain is loaded immediately, with the buildLoadUrl
            // parameters added when it is the base page or index.php.
            if (("http".equals(scheme) || "https".equals(scheme)) && webView != null
                    && isBaseDomainUrl(data.toString())) {
                // Our domain - load directly in WebView with token
                String urlWithToken = buildLoadUrl(data.toString());
                webView.loadUrl(urlWithToken);
            } else {
                String path = data.getPath();
                String query = data.getQuery();
                boolean loaded = false;

                // Try to convert custom schemes to a page of the site
                if (webView != null && baseUrl != null && !"http".equals(scheme) && !"https".equals(scheme)) {
                    // Custom-scheme trace: for a link whose path is /deposit.php and whose query
                    // is a=1, leading slashes are stripped and the query re-attached, giving
                    // deposit.php?a=1 for buildRedirectUrl. With an empty or single-slash path,
                    // the host part of the URI is used as the page name instead.
                    String pagePath = (path != null && path.length() > 1) ? path : data.getHost();
                    if (pagePath != null && !pagePath.isEmpty()) {
                        pagePath = pagePath.replaceFirst("^/+", "");
                        pagePath += (query != null) ? "?" + query : "";
                        String httpUrl = buildRedirectUrl(pagePath);
                        webView.loadUrl(httpUrl);
                        loaded = true;
                    }
                }
                // Anything not loaded, e.g. an http link to another host or a call before the
                // WebView exists, keeps only its path and query on the activity intent;
                // loadWebsite later builds the URL from them and removes both extras.
                if (!loaded && path != null) {
                    // Store for later when WebView is ready
                    getIntent().putExtra("deep_link_path", path);
                    if (query != null) {
                        getIntent().putExtra("deep_link_query", query);
                    }
                }
            }
        }

        // Handle FCM notification clicks (both background and foreground)
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            String fcmUrl = intent.getStringExtra("fcm_url");
            String fcmPage = intent.getStringExtra("fcm_page");

            // When only the push message's own keys arrived, marked by google.message_id, url,
            // link and launch_url are tried for the URL and page and path for the page, in that
            // order.
            if (fcmUrl == null && fcmPage == null && intent.hasExtra("google.message_id")) {
                fcmUrl = NotificationUtils.firstNonNull(intent.getStringExtra("url"), intent.getStringExtra("link"),
                        intent.getStringExtra("launch_url"));
                fcmPage = NotificationUtils.firstNonNull(intent.getStringExtra("page"), intent.getStringExtra("path"));
            }

            // Copied under notification_url and notification_page, which the block below or
            // loadWebsite consumes and removes.
            if (fcmUrl != null) {
                intent.putExtra("notification_url", fcmUrl);
            }
            if (fcmPage != null) {
                intent.putExtra("notification_page", fcmPage);
            }
            // Always remove FCM extras to prevent reprocessing on rotation/recreate
            intent.removeExtra("fcm_url");
            intent.removeExtra("fcm_page");
            intent.removeExtra("google.message_id");
        }
        // Requires both webView and baseUrl; otherwise the notification extras wait on the intent
        // for loadWebsite. A URL takes precedence over a page when both are present.
        if (webView != null && baseUrl != null) {
            String notificationUrl = intent.getStringExtra("notification_url");
            if (notificationUrl != null && !notificationUrl.isEmpty()) {
                try {
                    // Handle relative URLs
                    String fullUrl = notificationUrl;
                    // Relative trace: a base ending in a slash loses its trailing slashes, so a
                    // base of host/ and /promo.php give host/promo.php instead of host//promo.php.
                    if (notificationUrl.startsWith("/") && baseUrl != null) {
                        String baseUrlClean = baseUrl.replaceFirst("/+$", "");
                        fullUrl = baseUrlClean + notificationUrl;
                    }

                    // Check if it's our domain or external URL
                    if (webView != null && baseUrl != null && isBaseDomainUrl(fullUrl)) {
                        // Our domain - load directly in WebView with token
                        String urlWithToken = buildLoadUrl(fullUrl);
                        webView.loadUrl(urlWithToken);
                    } else {
                        // External domain - open in external app/browser
                        if (webView != null && baseUrl != null) {
                            // URLs outside the base domain leave the app through ACTION_VIEW.
                            openInBrowser(fullUrl);
                        }
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "Error handling notification launch URL", e);
                }
                // Clear the intent extra to prevent reuse
                intent.removeExtra("notification_url");
            } else {
                // A page name goes through handleNotificationAction as an open_page action, which
                // resolves it with buildRedirectUrl.
                String notificationPage = intent.getStringExtra("notification_page");
                if (notificationPage != null && !notificationPage.isEmpty()) {
                    try {
                        // Create JSON data and use existing handleNotificationAction
                        JSONObject actionData = new JSONObject();
                        actionData.put("action", "open_page");
                        actionData.put("page", notificationPage);
                        handleNotificationAction(actionData);
                    } catch (JSONException e) {
                        Log.e("MainActivity", "Error loading notification page", e);
                    }
                    // Clear the intent extra to prevent reuse
                    intent.removeExtra("notification_page");
                }
            }
        }
    }

    /**
     * Only the open_page action with a non-empty page does anything. Leading slashes are stripped,
     * so /deposit.php becomes buildRedirectUrl("deposit.php"), and nothing is loaded while webView
     * is null.
     */
    public final void handleNotificationAction(JSONObject data) {
        try {
            String action = data.optString("action", "");
            String page = data.optString("page", "");
            if ("open_page".equals(action) && !page.isEmpty()) {
                String pageUrl = buildRedirectUrl(page.replaceFirst("^/+", ""));
                if (webView != null) {
                    webView.loadUrl(pageUrl);
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error handling notification click", e);
        }
    }

    /**
     * Used to decide whether the camera joins the file chooser and whether WebView video capture
     * can be granted.
     */
    public final boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Used when answering WebView requests for audio capture.
     */
    public final boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hide error interface and reset its title and animation
     */
    public final void hideErrorInterface() {
        // The title is reset to connection_error_title so a title set for another error does not
        // carry over to the next display.
        try {
            if (errorContainer != null) {
                errorContainer.setVisibility(View.GONE);
                if (errorTitle != null) {
                    errorTitle.setText(R.string.connection_error_title);
                }
                if (errorAnimation != null) {
                    errorAnimation.cancelAnimation();
                    errorAnimation.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error hiding error interface", e);
        }
    }

    public final void hideLoadingOverlay() {
        // Posts task 4 to the UI thread, so this can be called from any thread.
        runOnUiThread(new ActivityTask(this, 4));
    }

    public final void fadeOutOverlay() {
        // The overlay fades over 300 ms, and task 3 runs when the fade ends. An overlay that is
        // missing or not visible only gets the flag set.
        overlayDismissed = true;
        if (loadingOverlay == null || loadingOverlay.getVisibility() != View.VISIBLE) return;
        if (loadingSpinner != null) loadingSpinner.animate().cancel();
        loadingOverlay.animate().alpha(0f).setStartDelay(0).setDuration(300)
                .withEndAction(new ActivityTask(this, 3)).start();
    }

    /**
     * Worked trace: installed two hours ago gives true; installed ten days ago and updated three
     * hours ago gives true. A fresh install has equal install and update times, which is why the
     * update test also needs lastUpdateTime strictly greater.
     */
    public final boolean wasRecentlyInstalledOrUpdated() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), NO_FLAGS);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            long now = System.currentTimeMillis();

            // Consider "recently" as the last 24 hours
            long recentThreshold = 24 * 60 * 60 * 1000; // 24 hours

            boolean recentlyInstalled = (now - firstInstallTime) < recentThreshold;
            boolean recentlyUpdated = (now - lastUpdateTime) < recentThreshold &&
                    lastUpdateTime > firstInstallTime;

            if (recentlyInstalled || recentlyUpdated) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking app update status", e);
            return false;
        }
    }

    /**
     * Check whether a URL belongs to the configured base domain.
     */
    public final boolean isBaseDomainUrl(String url) {
        // A null URL is never on the base domain; without a baseUrl the decision goes to
        // isFallbackDomain.
        if (url == null) {
            return false;
        }
        if (baseUrl == null) {
            Log.w("MainActivity", "\u26a0\ufe0f isBaseDomainUrl: baseUrl is null - using fallback domain detection");
            return isFallbackDomain(url);
        }
        try {
            String host = Uri.parse(url).getHost();
            String baseHost = Uri.parse(baseUrl).getHost();
            // A URL or base without a host, e.g. about:blank, is never a base-domain URL.
            if (host == null || baseHost == null) {
                return false;
            }
            // Host trace with base host a.com: a.com matches exactly, pay.a.com matches as a
            // subdomain, and with base host pay.a.com the host a.com matches the other way round.
            // A host such as b.com reaches the prefix test below.
            if (host.equals(baseHost)) {
                return true;
            }
            // Subdomains of each other
            if (host.endsWith(".".concat(baseHost)) || baseHost.endsWith(".".concat(host))) {
                return true;
            }
            // Same host apart from a leading "www."
            if (baseHost.contains(".") && host.contains(".")
                    && baseHost.substring(baseHost.lastIndexOf(".")).equals(host.substring(host.lastIndexOf(".")))
                    && baseHost.replaceAll("^www\\.", "").equals(host.replaceAll("^www\\.", ""))) {
                return true;
            }
            // Last resort is a prefix test. indexOf("/", 8) finds the first slash after scheme and
            // host, so a base of host/app/index.php yields the prefix up to host/, and a base
            // without a path gets a slash appended.
            return url.startsWith(baseUrl.indexOf("/", 8) < 0 ? baseUrl + "/" : baseUrl.substring(0, baseUrl.indexOf("/", 8) + 1));
        } catch (Exception e) {
            // If parsing threw, the same prefix test is tried; if that throws too,
            // isFallbackDomain decides.
            Log.e("MainActivity", "Error checking base domain for URL: ".concat(url), e);
            try {
                return url.startsWith(baseUrl.indexOf("/", 8) < 0 ? baseUrl + "/" : baseUrl.substring(0, baseUrl.indexOf("/", 8) + 1));
            } catch (Exception e2) {
                Log.e("MainActivity", "Error in fallback domain check", e2);
                return isFallbackDomain(url);
            }
        }
    }

    /**
     * Check whether the camera should be offered for a file input.
     */
    public final boolean shouldOfferCamera(WebChromeClient.FileChooserParams params) {
        if (appSettings == null || appSettings.optBoolean("enable_camera", true)) {
            for (String type : getAcceptedMimeTypes(params)) {
                if (type.startsWith("image/") || type.equals("*/*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Domain detection used when no base URL is set.
     */
    public final boolean isFallbackDomain(String url) {
        String cachedBaseUrl;
        try {
            // The host is lowercased, and a missing host becomes "", which equals no listed
            // domain.
            String lower = Uri.parse(url).getHost();
            lower = lower == null ? "" : lower.toLowerCase();
            if (internalDomains != null && !internalDomains.isEmpty()) {
                for (String domain : internalDomains) {
                    String own = domain.toLowerCase();
                    // A listed domain matches exactly or as a parent domain: with paytm.com
                    // listed, m.paytm.com counts.
                    if (lower.equals(own) || lower.endsWith(".".concat(own))) {
                        return true;
                    }
                }
            }
            cachedBaseUrl = getCachedBaseUrl();
        } catch (Exception e) {
            Log.e("MainActivity", "Error in fallback domain detection", e);
            return false;
        }
        // Then only exact host equality with the cached config's base_url counts; subdomains of it
        // are not accepted here.
        if (cachedBaseUrl != null) {
            try {
                String cachedHost = Uri.parse(cachedBaseUrl).getHost();
                String host = Uri.parse(url).getHost();
                if (cachedHost != null && host != null && host.equals(cachedHost)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Check if network is available
     */
    public final boolean isNetworkAvailable() {
        // Without a ConnectivityManager the answer is false. Otherwise the active network must
        // report the INTERNET capability; validation is not checked.
        if (connectivityManager == null)
            return false;

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * A session counts as logged in for 30 days after the last login timestamp.
     */
    public final boolean isLoggedIn() {
        try {
            if (sessionPrefs == null) {
                return false;
            }
            // Both keys are required: a positive timestamp and user_session equal to "active".
            // 2592000000 ms is 30 × 86,400,000, i.e. 30 days. onResume moves the timestamp
            // forward, so the window slides with use.
            long loginTimestamp = sessionPrefs.getLong("login_timestamp", 0L);
            String session = sessionPrefs.getString("user_session", "");
            if (loginTimestamp > 0L && "active".equals(session)) {
                return System.currentTimeMillis() - loginTimestamp < 2592000000L;
            }
            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "Error checking login status", e);
            return false;
        }
    }

    /**
     * Opens the system file chooser, optionally with a camera option.
     */
    public final void openFileChooser(WebChromeClient.FileChooserParams params) {
        try {
            String[] mimeTypes = getAcceptedMimeTypes(params);
            boolean allowMultiple = params != null
                    && params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
            if (mimeTypes.length == 1) {
                contentIntent.setType(mimeTypes[0]);
            } else {
                contentIntent.setType("*/*");
                contentIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            // The camera is included only when it is offered and already granted, and
            // createCameraIntent may still return null.
            Intent cameraIntent = shouldOfferCamera(params) && hasCameraPermission() ? createCameraIntent() : null;
            Intent launchIntent = cameraIntent;
            // Without direct capture, show a chooser with the camera as an extra option
            if (cameraIntent == null || params == null || !params.isCaptureEnabled()) {
                // The camera is launched directly only when a camera intent exists and the page
                // input asked for capture; otherwise a chooser is shown, with the camera added as
                // an extra option when available.
                boolean onlyImages = true;
                for (String type : mimeTypes) {
                    onlyImages &= type.startsWith("image/");
                }
                // The title is "Select Image" only when every type starts with image/.
                Intent chooser = Intent.createChooser(contentIntent, onlyImages ? "Select Image" : "Select File");
                if (cameraIntent != null) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
                }
                launchIntent = chooser;
            }
            fileChooserLauncher.launch(launchIntent);
        } catch (Exception e) {
            Log.e("MainActivity", "Error creating file chooser", e);
            // On any failure the page callback is answered with null, so the input is released.
            finishFileChooser(null);
        }
    }

    public final void showOfflinePage() {
        // Runs only once per offline period because offlineShown guards it. The overlay is hidden
        // and the bundled offline.html is loaded.
        if (webView != null && !offlineShown) {
            offlineShown = true;
            hideLoadingOverlay();
            Toast.makeText(this, "No internet connection - Loading offline game", Toast.LENGTH_LONG).show();
            webView.loadUrl("file:///android_asset/offline.html");
        }
    }

    /**
     * Load fallback configuration when no server URL is available
     */
    public final void loadConfigOrFallback() {
        // Both paths run setupHardcodedConfig, so an exception in the first attempt leads to
        // exactly one more.
        try {
            showLoadingState();
            setupHardcodedConfig();
        } catch (Exception e) {
            Log.e("MainActivity", "Error loading config", e);
            setupHardcodedConfig();
        }
    }

    /**
     * Load website
     */
    public final void loadWebsite() {
        try {
            // Every pending post on mainHandler is dropped, including queued SSL retries, so none
            // of them can replace the load started here.
            loadRetryCount = 0;
            mainHandler.removeCallbacksAndMessages(null);

            // Gates run in this order: config loaded, WebView usable, base URL present, not
            // banned. Each failure returns without loading.
            if (!configLoaded) {
                Log.w("MainActivity", "Cannot load website - config not loaded yet");
                showLoadingState();
                loadConfigOrFallback();
                return;
            }

            if (!ensureWebView()) {
                Log.e("MainActivity", "\u274c CRITICAL: WebView validation failed - cannot load website");
                showErrorInterface();
                return;
            }

            // Validate baseUrl is available - CRITICAL for app functionality!
            if (baseUrl == null || baseUrl.isEmpty()) {
                Log.e("MainActivity", "\u274c CRITICAL: Cannot load website - no base URL in config!");
                Log.e("MainActivity", "Config loaded: " + configLoaded + ", Base URL: " + baseUrl);
                hideLoadingOverlay();
                showErrorInterface();
                Toast.makeText(this, "App configuration missing base URL. Please contact support.",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // A banned device gets no page; the overlay is hidden and the ban UI is left to
            // showBanDialog.
            if (banned) {
                Log.w("MainActivity", "Device is banned, blocking access to website");
                hideLoadingOverlay();
                return;
            }

            // Build main page URL
            String mainPageUrl = baseUrl.endsWith("/") ? baseUrl.concat("main.php") : baseUrl.concat("/main.php");
            // Handle notification page (from FCM notification)
            Intent intent = getIntent();

            // A notification page replaces main.php through buildRedirectUrl, and the extra is
            // removed so a later call does not reuse it.
            boolean hasNotificationPage = intent != null && intent.hasExtra("notification_page");
            if (hasNotificationPage) {
                String notificationPage = intent.getStringExtra("notification_page");
                // Replace the page of the base URL with the notification page
                mainPageUrl = buildRedirectUrl(notificationPage.replaceFirst("^/+", ""));
                // Clear the intent to avoid reusing it
                intent.removeExtra("notification_page");
            }

            // Handle deep link from external sources
            boolean hasDeepLink = intent != null && intent.hasExtra("deep_link_path");
            if (hasDeepLink) {
                String deepLinkPath = intent.getStringExtra("deep_link_path");
                String deepLinkQuery = intent.getStringExtra("deep_link_query");

                // Build URL with deep link path
                String basePath = baseUrl.replace("index.php", "").replaceFirst("/+$", "");
                String deepLinkUrl = basePath + "/" + deepLinkPath.replaceFirst("^/+", "");

                // Add query parameters if present
                mainPageUrl = deepLinkQuery != null ? deepLinkUrl + "?" + deepLinkQuery : deepLinkUrl;

                // Clear the intent extras to avoid reusing them
                intent.removeExtra("deep_link_path");
                intent.removeExtra("deep_link_query");
            }

            // Build URL with token
            String urlWithToken = buildLoadUrl(mainPageUrl);
            // The loading state is shown, history cleared, and only the in-memory cache dropped
            // (clearCache(false) keeps disk files) before the load.
            if (webView != null) {
                showLoadingState();
                webView.clearHistory();
                webView.clearCache(false);
                webView.loadUrl(urlWithToken);
                return;
            }
            Log.e("MainActivity", "WebView is null - cannot load website!");
            showErrorInterface();
        } catch (Exception e) {
            Log.e("MainActivity", "Error loading website", e);
            hideLoadingOverlay();
            showErrorInterface();
        }
    }

    /**
     * Opens the URL with ACTION_VIEW in a new task. It returns false, with a toast, when no
     * activity resolves or startActivity throws.
     */
    public final boolean openExternalApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
            Log.w("MainActivity", "\u26a0\ufe0f No app available for URL, trying browser: " + url);
            Toast.makeText(this, "No app available to open this link", Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            Log.e("MainActivity", "\u274c Error opening external app for URL: " + url, e);
            Toast.makeText(this, "Could not open link", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Unlike openExternalApp, this does not check for a handler first; any failure is caught and
     * shown as a toast.
     */
    public final void openInBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("MainActivity", "\u274c Error opening in system browser: " + url, e);
            Toast.makeText(this, "Could not open browser", Toast.LENGTH_SHORT).show();
        }
    }

    public final void startAfterInit() {
        // initOnce is idempotent; setup runs only while webViewSetupDone is still false.
        initOnce();
        if (!webViewSetupDone) {
            setupWebView();
        }
    }

    public final void refreshFcmToken() {
        String token = PushManager.getToken(this);
        // A null or empty token from PushManager leaves the previous fcmToken in place.
        if (token == null || token.isEmpty()) return;

        if (fcmToken == null || !fcmToken.equals(token)) {
            fcmToken = token;
        }
    }

    /**
     * Restores saved session cookies for the current page and the base URL.
     */
    public final void restoreCookies(String savedCookies) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // The page URL may still be null before the first load; the cookies are then set only
            // for the base URL.
            String currentUrl = webView.getUrl();
            String cookieBaseUrl = "";
            try {
                String configuredBaseUrl;
                // The cookie target is base_url from appSettings when present, else baseUrl. The
                // built-in appSettings have no base_url key, so baseUrl is used with them.
                if (appSettings != null && !(configuredBaseUrl = appSettings.optString("base_url", "")).isEmpty()) {
                    cookieBaseUrl = configuredBaseUrl;
                } else if (baseUrl != null && !baseUrl.isEmpty()) {
                    cookieBaseUrl = baseUrl;
                } else {
                    Log.e("MainActivity", "\u274c No base URL available - config not loaded!");
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Error getting base URL", e);
            }
            if (!savedCookies.isEmpty()) {
                // Split on ";": "a=1; b=2" sets a=1 and b=2 for the page URL and again for the
                // base URL, unless the two URLs are equal. flush then writes the cookies to
                // storage.
                for (String cookie : savedCookies.split(";")) {
                    String trimmed = cookie.trim();
                    if (trimmed.isEmpty()) {
                        continue;
                    }
                    if (currentUrl != null) {
                        cookieManager.setCookie(currentUrl, trimmed);
                    }
                    if (cookieBaseUrl != null && !cookieBaseUrl.equals(currentUrl)) {
                        cookieManager.setCookie(cookieBaseUrl, trimmed);
                    }
                }
                cookieManager.flush();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error restoring cookies from cache", e);
        }
    }

    /**
     * Save login session and stored user data.
     */
    public final void saveLoginSession() {
        try {
            // Nothing is saved without the session prefs, without a page URL, or without cookies
            // for that URL.
            if (sessionPrefs == null)
                return;

            // Save cookies (contains session info)
            CookieManager cookieManager = CookieManager.getInstance();
            String currentUrl = webView.getUrl();

            if (currentUrl != null) {
                String cookies = cookieManager.getCookie(currentUrl);

                if (cookies != null && !cookies.isEmpty()) {
                    // Cookies that do not look like a login, per looksLikeAuthCookie, leave the
                    // stored session unchanged.
                    if (!looksLikeAuthCookie(cookies)) {
                        return;
                    }
                    // These values are not applied here; the editor is passed to UserDataCallback
                    // together with the script result.
                    SharedPreferences.Editor editor = sessionPrefs.edit();
                    editor.putString("user_cookies", cookies);
                    editor.putLong("login_timestamp", System.currentTimeMillis());
                    editor.putString("user_session", "active");

                    // Save localStorage data via JavaScript
                    String jsSaveStorage = "(function() {" +
                            "   try {" +
                            "     var userData = localStorage.getItem('user_data') || localStorage.getItem('userData') || '';" +
                            "     return userData;" +
                            "   } catch(e) { return ''; }" +
                            " })()";

                    // The script returns user_data or userData from localStorage, or '' when both
                    // are missing or storage throws. evaluateJavascript delivers that value
                    // JSON-encoded.
                    webView.evaluateJavascript(jsSaveStorage, new UserDataCallback(editor));
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error saving login session", e);
        }
    }

    public final void dispatchUiMessage(String title, String message) {
        // MessageDialogTask is posted to the UI thread, so callers on any thread can show a
        // message.
        runOnUiThread(new MessageDialogTask(this, title, message));
    }

    /** One-time push and notification setup. */
    public final void initOnce() {
        // The flag is set before any work, so even a failure later in this body prevents a second
        // run.
        if (initialized) return;
        initialized = true;

        NotificationUtils.init(this);
        refreshFcmToken();
        // The listener is created and added only once, so PushManager never holds two listeners
        // for this activity.
        if (appStateListener == null) {
            appStateListener = new AppStateListener(this);
            PushManager.listeners.add(appStateListener);
        }
        PushManager.register(this);

        // On API 33 and above without POST_NOTIFICATIONS, task 5 is scheduled after 1.5 s and the
        // second register call is skipped. With the permission, register runs a second time; below
        // API 33 it runs once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityTask(this, 5), 1500L);
                return;
            }
            PushManager.register(this);
        }
    }

    /**
     * Any exception here, including one from reading configPrefs, sends control into the catch
     * block below, which still marks the config loaded.
     */
    public final void setupHardcodedConfig() {
        try {
            baseUrl = "https://user.game-portal.example";
            telegramUrl = "https://user.game-portal.example/telegram.php";
            banCheckUrl = configPrefs.getString("ban_check_url", "");
            firstNavigationParams = "";
            // Push setup runs before the rest of the configuration is built.
            initOnce();

            // Hardcoded back button configuration
            backButtonConfig = new JSONObject();
            try {
                // Page-to-parent pairs; withdraw.php leads to mywallet.php, which leads to
                // index.php.
                backButtonConfig.put("mywallet.php", "index.php");
                backButtonConfig.put("profile.php", "index.php");
                backButtonConfig.put("ludomatch.php", "index.php");
                backButtonConfig.put("ludomatch2.php", "index.php");
                backButtonConfig.put("chat.php", "index.php");
                backButtonConfig.put("mywallet2.php", "profile.php");
                backButtonConfig.put("win.php", "index.php");
                backButtonConfig.put("win2.php", "index.php");
                backButtonConfig.put("deposit.php", "mywallet.php");
                backButtonConfig.put("withdraw.php", "mywallet.php");
                backButtonConfig.put("transaction.php", "mywallet.php");
            } catch (JSONException e) {
                Log.e("MainActivity", "Error setting back button config", e);
            }

            // Hardcoded in-app domains (payment providers)
            internalDomains = new ArrayList<>();
            // The first entry comes from UrlRules.IN_APP_HOSTS; the rest are literal substrings
            // matched as shouldLoadInApp and isFallbackDomain describe.
            internalDomains.add(UrlRules.IN_APP_HOSTS[0]);
            internalDomains.add("payment.gateway.com");
            internalDomains.add("secure.paypal.com");
            internalDomains.add("checkout.stripe.com");
            internalDomains.add("razorpay.com");
            internalDomains.add("paytm.com");
            internalDomains.add("upi://");
            internalDomains.add("phonepe");
            internalDomains.add("gpay");

            // Hardcoded external link domains
            externalDomains = new ArrayList<>();
            // Exactly four entries are copied from UrlRules.EXTERNAL_HOSTS; a shorter array throws
            // and ends up in the catch block.
            for (int i = 0; i < 4; i++) {
                externalDomains.add(UrlRules.EXTERNAL_HOSTS[i]);
            }
            externalDomains.add("youtube.com");
            externalDomains.add("youtu.be");
            externalDomains.add("facebook.com");
            externalDomains.add("fb.com");
            externalDomains.add("instagram.com");
            externalDomains.add("twitter.com");
            externalDomains.add("x.com");
            externalDomains.add("play.google.com");

            // Hardcoded app settings
            openAllUrlsInApp = true;
            showLoadingIndicator = true;

            // These settings replace the smaller set from onCreate; both features stay enabled and
            // cache_config_minutes is 30.
            appSettings = new JSONObject();
            try {
                appSettings.put("enable_camera", true);
                appSettings.put("enable_file_upload", true);
                appSettings.put("show_loading_indicator", true);
                appSettings.put("show_splash", false);
                appSettings.put("cache_config_minutes", 30);
                appSettings.put("open_all_urls_in_app", true);
                appSettings.put("ask_before_external_app", true);
            } catch (JSONException e) {
                Log.e("MainActivity", "Error setting app settings", e);
            }

            // Mark config as loaded
            configLoaded = true;
            // The overlay is hidden and then the loading state shown; both are posted to the UI
            // thread and run in that order.
            hideLoadingOverlay();
            showLoadingState();
            // setupWebView ends by calling loadWebsite, so the page load starts here; task 12 then
            // runs on a new background thread.
            setupWebView();

            new Thread(new ActivityTask(this, 12)).start();

        } catch (Exception e) {
            // Failure path: the config is forced to loaded. A ban check is enqueued when both a
            // ban URL and a device ID exist, with the reply handled by BanCheckCallback; otherwise
            // startAfterInit continues at once.
            Log.e("MainActivity", "Error in setupHardcodedConfig", e);
            // Continue with defaults even if there's an error
            configLoaded = true;
            hideLoadingOverlay();

            // Do a basic ban check before continuing
            if (banCheckUrl != null && !banCheckUrl.isEmpty()) {
                if (deviceId != null && !deviceId.isEmpty()) {
                    try {
                        // Separator trace: a ban URL already containing ?x=1 gets &device_id=...,
                        // one without a query gets ?device_id=....
                        String banUrl = banCheckUrl + (banCheckUrl.contains("?") ? "&" : "?")
                                + "device_id=" + deviceId;

                        OkHttpClient httpClient = createHttpClient();
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(banUrl);
                        Request request = requestBuilder.build();
                        httpClient.newCall(request).enqueue(new BanCheckCallback(this));
                    } catch (Exception ex) {
                        Log.e("MainActivity", "Error setting up ban check request", ex);
                        startAfterInit();
                    }
                } else {
                    Log.w("MainActivity", "Device ID not available, skipping ban check");
                    startAfterInit();
                }
            } else {
                startAfterInit();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void setupMinimalWebView() {
        // Used by onCreate for the first load: default cache mode, cookies on and both script
        // bridges in place. setupWebView later replaces the settings and both clients.
        try {
            WebSettings settings = webView.getSettings();

            // Essential settings only
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setLoadsImagesAutomatically(true);

            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);

            // Simple hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Set user agent
            settings.setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE
                    + "; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36 GamePortalApp/12.0");

            // Accept cookies
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are accepted for this WebView too.
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            // Add JavaScript interfaces
            webView.addJavascriptInterface(new AndroidBridge(this), "Android");
            // One PushBridge instance is exposed under two script names, so pages can call either
            // name.
            PushBridge pushBridge = new PushBridge(this);
            webView.addJavascriptInterface(pushBridge, "PushInterface");
            webView.addJavascriptInterface(pushBridge, "OneSignalInterface");

            webView.setBackgroundColor(Color.WHITE);

            // Set minimal WebViewClient for loading only
            webView.setWebViewClient(new MinimalWebViewClient(this));
            // MinimalWebViewClient handles page events until setupWebView installs
            // MainWebViewClient.
            webView.setWebChromeClient(new AppChromeClient(this));

        } catch (Exception e) {
            Log.e("MainActivity", "Error setting up minimal WebView", e);
        }
    }

    public final void setupNetworkMonitoring() {
        // The callback is registered for networks with INTERNET, and the current state is read
        // right after. When offline, task 6 runs one second later.
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityCallback(this);
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        networkAvailable = isNetworkAvailable();
        if (!networkAvailable) {
            new Handler(Looper.getMainLooper()).postDelayed(new ActivityTask(this, 6), 1000L);
        }
    }

    @SuppressWarnings("deprecation")
    public final void setupWebView() {
        // Both preconditions return without setting webViewSetupDone, so a later startAfterInit
        // can run the setup again.
        if (!ensureWebView()) {
            Log.e("MainActivity", "Cannot setup WebView - validation failed");
            return;
        }

        if (!configLoaded) {
            Log.w("MainActivity", "Cannot setup WebView - config not loaded yet, will retry once config is ready");
            return;
        }

        // LOAD_CACHE_ELSE_NETWORK serves cached entries even when expired and fetches from the
        // network only on a cache miss.
        WebSettings settings = webView.getSettings();

        // Cache settings
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Enable hardware acceleration for smoother scrolling
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // WebSettingsHelper is applied only on API 26 and above.
            WebSettingsHelper.apply(settings);
        }

        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // Disable form data saving
        settings.setSaveFormData(false);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        // Media may autoplay without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setGeolocationEnabled(true);

        settings.setSupportMultipleWindows(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setTextZoom(100);

        // Disable plugins
        settings.setPluginState(WebSettings.PluginState.OFF);

        settings.setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE
                + "; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36 GamePortalApp/12.0");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Remote debugging of page content is switched off on API 28 and above.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        try {
            if (sessionPrefs != null) {
                // Same 30-day window as isLoggedIn (30 × 86,400,000 ms), but without the
                // user_session check. An expired timestamp wipes the whole session file through
                // clearLoginCache.
                long loginTimestamp = sessionPrefs.getLong("login_timestamp", 0);
                long thirtyDays = 30L * 24 * 60 * 60 * 1000;
                long deviceTime = System.currentTimeMillis();

                // Restore session cookies if session is still valid
                if (loginTimestamp > 0 && (deviceTime - loginTimestamp) < thirtyDays) {
                    String savedCookies = sessionPrefs.getString("user_cookies", "");
                    if (!savedCookies.isEmpty()) {
                        // Restore session cookies
                        restoreCookies(savedCookies);
                    }
                } else if (loginTimestamp > 0) {
                    // Session expired, clear saved data
                    clearLoginCache();
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error restoring login session", e);
        }

        try {
            // The host lookup runs as task 8 on a background thread when a base URL exists; task 9
            // runs one second later in both cases.
            boolean baseUrlAvailable = baseUrl != null && !baseUrl.isEmpty();
            if (baseUrlAvailable) {
                // Resolve the host in the background
                new Thread(new ActivityTask(this, 8)).start();
            } else {
                Log.w("MainActivity", "Cannot preload DNS - no base URL available");
            }
            new Handler(Looper.getMainLooper()).postDelayed(new ActivityTask(this, 9), 1000L);
        } catch (Exception e) {
            Log.e("MainActivity", "Error in preload initialization (not critical)", e);
        }

        // The full clients replace the minimal ones installed in onCreate.
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new AppChromeClient(this));

        // Add JavaScript interfaces
        PushBridge pushBridge = new PushBridge(this);
        webView.addJavascriptInterface(pushBridge, "PushInterface");
        webView.addJavascriptInterface(pushBridge, "OneSignalInterface");
        webView.addJavascriptInterface(new AndroidBridge(this), "Android");

        // Set before loadWebsite, so a re-entry through startAfterInit does not run the setup
        // again.
        webViewSetupDone = true;

        loadWebsite();
    }

    /**
     * The dialog can only be closed through its buttons: it ignores the back key and outside taps.
     * The buttons hand codes 1 and 2 to DialogClickListener.
     */
    public final void showBanDialog(String message) {
        hideLoadingOverlay();
        hideErrorInterface();
        Dialog dialog = new AlertDialog.Builder(this).setTitle("Account Suspended").setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Get Help", new DialogClickListener(this, 1))
                .setNegativeButton("Exit App", new DialogClickListener(this, 2))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Log.w("MainActivity", "Ban dialog displayed, blocking access to index page");
    }

    /**
     * Show error interface with retry button
     */
    public final void showErrorInterface() {
        // The overlay is hidden first so the error screen is not covered; the animation stays
        // hidden while the static icon, texts and retry button are shown.
        try {
            hideLoadingOverlay();

            if (errorContainer != null) {
                errorContainer.setVisibility(View.VISIBLE);
                if (errorIconContainer != null) {
                    errorIconContainer.setVisibility(View.VISIBLE);
                }
                if (errorAnimation != null) {
                    errorAnimation.cancelAnimation();
                    errorAnimation.setVisibility(View.GONE);
                }
                if (errorTitle != null) {
                    errorTitle.setVisibility(View.VISIBLE);
                }
                if (errorMessage != null) {
                    errorMessage.setVisibility(View.VISIBLE);
                }
                if (retryButton != null) {
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error showing error interface", e);
        }
    }

    /**
     * Show loading indicator
     */
    public final void showLoadingState() {
        // Task 21 is posted to the UI thread, so this can be called from any thread.
        runOnUiThread(new ActivityTask(this, 21));
    }

    /** Drive a deterministic progress value, never letting it move backwards. */
    public final void updateProgress(int value) {
        // Progress trace: a hidden bar or one at 100 restarts at 0 and is made visible. A value of
        // 5 is raised to 10, and from 40 a value of 30 changes nothing, since progress only moves
        // forward.
        if (progressBar == null) return;

        if (progressBar.getVisibility() != View.VISIBLE
                || progressBar.getProgress() >= 100) {
            progressBar.animate().cancel(); progressBar.setAlpha(1f); progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        int clamped = Math.max(value, 10);
        if (clamped > progressBar.getProgress()) progressBar.setProgress(clamped, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the SplashScreen API requires;
        // SplashCondition decides how long it stays.
        SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(new SplashCondition());
        super.onCreate(savedInstanceState);
        // Both prefs files are opened before anything reads them, including helpers started later
        // in this method.
        configPrefs = getSharedPreferences("app_config", MODE_PRIVATE);
        sessionPrefs = getSharedPreferences("login_session", MODE_PRIVATE);

        try {
            ResultContract contract = new ResultContract();
            ResultCallback resultCallback = new ResultCallback(this);
            // Registers the chooser launcher under a generated unique key, as
            // registerForActivityResult does internally; registration has to happen before the
            // activity starts.
            fileChooserLauncher = activityResultRegistry.register(
                    "activity_rq#" + nextLocalRequestCode.getAndIncrement(), this, contract, resultCallback);
            setContentView(R.layout.activity_main);

            webView = findViewById(R.id.webview);
            loadingOverlay = findViewById(R.id.loading_overlay);
            loadingSpinner = findViewById(R.id.loading_spinner);
            progressBar = findViewById(R.id.page_progress);

            // Initialize error interface views
            errorContainer = findViewById(R.id.error_container);
            errorIconContainer = findViewById(R.id.error_icon_container);
            errorAnimation = findViewById(R.id.error_loading_animation);
            errorTitle = findViewById(R.id.error_title);
            errorMessage = findViewById(R.id.error_message);
            retryButton = findViewById(R.id.retry_button);
            if (retryButton != null) {
                retryButton.setOnClickListener(new ClickAction(this));
            }

            // Without the WebView the activity cannot work, so it finishes.
            if (webView == null) {
                Log.e("MainActivity", "Critical error: WebView not found");
                Toast.makeText(this, "App initialization failed", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Local defaults drive the first load
            baseUrl = "https://user.game-portal.example";
            telegramUrl = "https://user.game-portal.example/telegram.php";
            openAllUrlsInApp = true;
            showLoadingIndicator = true;
            // Local defaults mark the config as loaded at once, so the loadWebsite and
            // setupWebView gates pass without a server config.
            configLoaded = true;

            // Only the camera and upload switches are set here; other keys fall back to optBoolean
            // defaults until setupHardcodedConfig replaces this object.
            appSettings = new JSONObject();
            try {
                appSettings.put("enable_camera", true);
                appSettings.put("enable_file_upload", true);
            } catch (JSONException e) {
                Log.e("MainActivity", "Error creating app settings", e);
            }

            backButtonConfig = new JSONObject();
            try {
                backButtonConfig.put("mywallet.php", "index.php");
                backButtonConfig.put("profile.php", "index.php");
                backButtonConfig.put("ludomatch.php", "index.php");
            } catch (JSONException e) {
                Log.e("MainActivity", "Error creating back button config", e);
            }

            internalDomains = new ArrayList<>();
            internalDomains.add(UrlRules.IN_APP_HOSTS[0]);

            externalDomains = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                externalDomains.add(UrlRules.EXTERNAL_HOSTS[i]);
            }

            // The back callback is bound to this activity's lifecycle and removed with it.
            getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));

            // The minimal setup comes before the first load so scripts, storage and the bridges
            // are ready for it.
            setupMinimalWebView();

            // ANDROID_ID becomes the device_id parameter on index.php URLs and in the ban check.
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            showLoadingState();
            // The first load goes straight to main.php without the buildLoadUrl parameters.
            webView.loadUrl("https://user.game-portal.example/main.php");

            // Task 17 is posted, so it runs after onCreate returns.
            new Handler(Looper.getMainLooper()).post(new ActivityTask(this, 17));

            // Only on a fresh start; after a recreation the intent was already handled, and its
            // consumed extras were removed.
            if (savedInstanceState == null) {
                // After the deferred start, whose first load would replace the intent's page
                new Handler(Looper.getMainLooper()).post(() -> handleIntent(getIntent()));
            }

        } catch (Exception e) {
            Log.e("MainActivity", "Critical error in MainActivity onCreate", e);
            Toast.makeText(this, "App initialization failed", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView is cleared, paused, emptied of child views and destroyed; any exception is
        // logged and teardown goes on.
        if (webView != null) {
            try {
                // Clear WebView cache and history to free memory
                webView.clearHistory();
                webView.clearCache(true);
                webView.onPause();
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                Log.e("MainActivity", "Error cleaning up WebView", e);
            }
        }
        // The static listener list lets go of this activity.
        if (appStateListener != null) {
            PushManager.listeners.remove(appStateListener);
            appStateListener = null;
        }
        super.onDestroy();

        // Save login session
        if (isLoggedIn()) {
            // Stores the session again when it is still within its 30-day window.
            saveLoginSession();
        }

        // Cancel the updater's request and close its dialog
        if (appUpdater != null) {
            // The updater's pending request is cancelled and its dialog dismissed before the
            // reference is dropped.
            Call call = appUpdater.pendingCall;
            if (call != null) {
                call.cancel();
            }
            Dialog dialog = appUpdater.dialog;
            if (dialog != null) {
                dialog.dismiss();
                appUpdater.dialog = null;
            }
            appUpdater = null;
        }
        // Clean up network callback
        if (networkCallback != null && connectivityManager != null) {
            try {
                // Unregistering is wrapped so an error here does not break the rest of onDestroy.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Log.e("MainActivity", "Error unregistering network callback", e);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, e.g. in loadWebsite, see the new extras.
        super.onNewIntent(intent);

        // Update our activity's intent
        setIntent(intent);

        // Handle the new intent
        handleIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Pause WebView with exception handling
        if (webView != null) {
            try {
                webView.onPause();
            } catch (Exception e) {
                Log.e("MainActivity", "Error pausing WebView", e);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Camera answer for the chooser: it is reopened whether or not access was granted, and
        // openFileChooser adds the camera only if hasCameraPermission is now true. Without a
        // pending callback nothing happens.
        if (requestCode == 101) {
            // Camera permission for the file chooser
            if (filePathCallback != null) {
                // Retry opening file chooser with new permissions
                openFileChooser(fileChooserParams);
                return;
            }
        } else if (requestCode == 100) {
            // Code 100 covers both the notification permission and WebView capture requests.
            boolean notificationsGranted = false;
            for (int i = 0; i < permissions.length; i++) {
                boolean permGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                String permission = permissions[i];

                if (permGranted && permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                    notificationsGranted = true;
                }
            }

            // Register with push if notification permission granted
            if (notificationsGranted) {
                // Push registration follows a notification grant, and task 18 runs two seconds
                // later.
                PushManager.register(this);
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityTask(this, 18), 2000L);
            }

            // Handle WebView permission request
            if (permissionRequest != null) {
                String[] requestedResources = permissionRequest.getResources();
                ArrayList<String> grantedResources = new ArrayList<>();

                // Check each requested resource
                for (String resource : requestedResources) {
                    // Each requested resource is granted only if the matching Android permission
                    // is held.
                    if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE) && hasAudioPermission()) {
                        grantedResources.add(resource);
                    } else if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE) && hasCameraPermission()) {
                        grantedResources.add(resource);
                    } else if (resource.equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                        grantedResources.add(resource); // Always grant protected media
                    }
                }

                if (!grantedResources.isEmpty()) {
                    // Grant the resources the app has permission for
                    permissionRequest.grant(grantedResources.toArray(new String[0]));
                } else {
                    // When nothing can be granted, the page request is denied.
                    permissionRequest.deny();
                    Log.w("MainActivity", "\u274c No WebView permissions could be granted");
                }

                // Cleared so the same request is not answered twice.
                permissionRequest = null;
            }
        }
    }

    @Override
    public final void onRestart() { super.onRestart(); }

    @Override
    public final void onResume() {
        super.onResume();

        // Resume WebView with exception handling
        if (webView != null) {
            try {
                // Resumes the WebView paused in onPause; errors are only logged.
                webView.onResume();
            } catch (Exception e) {
                Log.e("MainActivity", "Error resuming WebView", e);
            }
        }

        // Keep status bar and navigation bar visible
        ensureStatusBarVisible();

        // Re-register for push if no token is available yet
        if (initialized && PushManager.getToken(this) == null) {
            // Registration is retried on each resume after init for as long as no token exists.
            PushManager.register(this);
        }

        if (appUpdater != null) {
            // A pending install resumes once installs from this app are allowed, which is always
            // the case below API 26. Otherwise a download running longer than 21,600,000 ms (6 ×
            // 3600 × 1000, six hours) is cleaned up.
            if (appUpdater.state == UpdateState.NEEDS_INSTALL_PERMISSION
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || appUpdater.activity.getPackageManager().canRequestPackageInstalls())) {
                appUpdater.install();
            } else if (appUpdater.downloadStartTime > 0L
                    && System.currentTimeMillis() - appUpdater.downloadStartTime > 21600000L) {
                // Download stuck for more than 6 hours
                appUpdater.cleanupDownloadState(false);
            }
        }

        // Refresh login session
        if (isLoggedIn()) {
            // Moving the timestamp forward keeps an active user inside the 30-day window.
            SharedPreferences.Editor editor = sessionPrefs.edit();
            editor.putLong("login_timestamp", System.currentTimeMillis());
            editor.apply();
        }

        // Recovery: If WebView is blank (about:blank) but config is loaded, force reload
        if (configLoaded && webView != null) {
            // A null URL matches both recovery checks, so task 19 runs after one second and task
            // 20 after two.
            String currentUrl = webView.getUrl();
            if (currentUrl == null || currentUrl.equals("about:blank") || currentUrl.isEmpty()) {
                Log.w("MainActivity", "\ud83d\udd27 Recovery: WebView shows blank screen - force refreshing");
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityTask(this, 19), 1000L);
            }
        }

        // Recovery: If config loaded but WebView never loaded, force setup
        if (configLoaded && webView != null && webView.getUrl() == null) {
            Log.w("MainActivity",
                    "\ud83d\udd27 Recovery: WebView not loaded but config is ready - forcing WebView setup");
            new Handler(Looper.getMainLooper()).postDelayed(new ActivityTask(this, 20), 2000L);
        }
    }

    public final void showOverlay() {
        // Does nothing when the overlay is missing or already shown. Otherwise it cancels a
        // running fade and shows the overlay at full opacity, with the spinner fading in over 300
        // ms after a 600 ms delay.
        if (loadingOverlay == null || loadingOverlay.getVisibility() == View.VISIBLE) return;
        loadingOverlay.animate().cancel();
        loadingOverlay.setAlpha(1f);
        loadingOverlay.setVisibility(View.VISIBLE);
        if (loadingSpinner != null) {
            loadingSpinner.setAlpha(0f);
            loadingSpinner.animate().alpha(1f).setStartDelay(600).setDuration(300).start();
        }
    }

    public final boolean ensureWebView() {
        try {
            // A null field is looked up again from the layout before giving up.
            if (webView == null) {
                Log.e("MainActivity", "WebView is null - attempting to reinitialize");
                // Try to get reference again
                webView = findViewById(R.id.webview);
                if (webView == null) {
                    Log.e("MainActivity", "Failed to reinitialize WebView - view not found");
                    return false;
                }
                webView.setBackgroundColor(Color.parseColor("#1a1a1a"));
            }

            // Ensure the WebView is still properly initialized
            try {
                // getSettings serves as a liveness probe; if it throws, the view is replaced.
                webView.getSettings(); // Test if WebView is still alive
            } catch (Exception e) {
                Log.w("MainActivity", "WebView is in destroyed state - recreating");
                // Recreate WebView if it's in destroyed state
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                // The new WebView keeps the webview id and is inserted at index 0 with
                // match-parent size, so it sits beneath the overlay and the error views. It gets
                // no settings or clients here.
                webView = new WebView(this);
                webView.setId(R.id.webview);
                webView.setBackgroundColor(Color.parseColor("#1a1a1a"));

                RelativeLayout mainLayout = findViewById(R.id.main_layout);
                if (mainLayout == null) {
                    Log.e("MainActivity", "Main layout not found - cannot recreate WebView");
                    return false;
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mainLayout.addView(webView, 0, params);
            }

            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Error validating/fixing WebView", e);
            return false;
        }
    }

    public final String appendFcmToken(String url) {
        // Token trace: with token T, p.php?a=1 becomes p.php?a=1&fcm_token=T (URL-encoded) and
        // p.php becomes p.php?fcm_token=T. A missing token, or a URL that already has fcm_token=,
        // comes back unchanged.
        if (fcmToken == null || fcmToken.isEmpty())
            return url;
        if (url.contains("fcm_token=")) // don't double-append
            return url;
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "fcm_token=" + Uri.encode(fcmToken);
    }

    public final void warmUpConnection() {
        try {
            // Separate short-lived client with 5 s timeouts and no interceptor. A HEAD request to
            // the base URL opens the connection early, and its reply goes to HeadCheckCallback.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5L, TimeUnit.SECONDS);
            builder.readTimeout(5L, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);
            builder.followRedirects(true);
            OkHttpClient httpClient = builder.build();

            if (baseUrl != null) {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(baseUrl);
                requestBuilder.head();
                requestBuilder.header("User-Agent",
                        "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
                Request request = requestBuilder.build();

                httpClient.newCall(request).enqueue(new HeadCheckCallback());
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Connection warmup error: " + e.getMessage());
        }
    }

    /**
     * Adds navigation metadata (token, device id, session) to URLs of the app.
     */
    public final String buildLoadUrl(String url) {
        if (url == null)
            return url;

        ArrayList<String> params = new ArrayList<>();

        // A URL counts as the base page when it equals baseUrl or starts with baseUrl minus its
        // query, which with the built-in base covers every path on that host.
        boolean isOnBasePage = url.equals(baseUrl) ||
                (baseUrl != null && url.startsWith(baseUrl.split("\\?")[0]));
        boolean isIndexPage = url.contains("index.php");

        // Extra parameters are added once, on the first navigation to the base page
        if (isOnBasePage && firstNavigation) {
            // The first-navigation parameters are added once; firstNavigation is cleared only when
            // they were non-empty.
            if (firstNavigationParams != null && !firstNavigationParams.isEmpty()) {
                params.add(firstNavigationParams);
                firstNavigation = false;
            }
        }

        // index.php gets the push token, read fresh first, and the device ID. Other pages off the
        // base get no parameters at all, and base pages that are not index.php get only the
        // first-navigation parameters.
        if (isIndexPage) {
            refreshFcmToken();
            boolean hasFcmToken = fcmToken != null && !fcmToken.isEmpty();
            if (hasFcmToken) {
                params.add("fcm_token=" + Uri.encode(fcmToken));
            } else {
                Log.w("MainActivity", "\u2717 FCM token is not available yet for index.php");
            }

            if (deviceId != null && !deviceId.isEmpty()) {
                params.add("device_id=" + deviceId);
            }
        } else if (!isOnBasePage) {
            // No parameters for pages outside the app
            return url;
        }

        if (isIndexPage) {
            // Worked trace for index.php with token T, device D and version 1.2:
            // ?fcm_token=T&device_id=D&app_session=1&app_version=1.2 is appended, or the same
            // after & when the URL already has a query.
            params.add("app_session=1");
            params.add("app_version=" + getAppVersion());
        }

        // Add all parameters to URL
        if (!params.isEmpty()) {
            String separator = url.contains("?") ? "&" : "?";
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = params.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                if (iterator.hasNext()) {
                    sb.append("&");
                }
            }
            return url + separator + sb.toString();
        }

        return url;
    }

    /**
     * Adds runtime metadata to index.php URLs used for back navigation.
     */
    public final String appendBackRedirectParams(String url) {
        // Only URLs containing index.php are changed; others come back as they are.
        if (url == null) {
            return url;
        }

        ArrayList<String> params = new ArrayList<>();

        // Check if user is on index.php page (or going to it)
        boolean isOnIndexPage = url.contains("index.php");

        if (!isOnIndexPage) {
            return url;
        }

        refreshFcmToken();
        boolean hasFcmToken = fcmToken != null && !fcmToken.isEmpty();
        if (hasFcmToken) {
            params.add("fcm_token=" + Uri.encode(fcmToken));
        } else {
            Log.w("MainActivity", "\u2717 FCM token is not available for back button redirect");
        }

        if (deviceId != null && !deviceId.isEmpty()) {
            params.add("device_id=" + deviceId);
        }

        // app_session and app_version are always added, so the list is never empty past this
        // point.
        params.add("app_session=1");
        params.add("app_version=" + getAppVersion());

        // Add all parameters to URL
        if (!params.isEmpty()) {
            String separator = url.contains("?") ? "&" : "?";
            StringBuilder sb = new StringBuilder();
            Iterator<String> iterator = params.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                if (iterator.hasNext()) {
                    sb.append("&");
                }
            }
            url = url + separator + sb.toString();
        }

        return url;
    }

    /**
     * Build redirect URL by replacing last page in baseUrl while preserving
     * its query string
     */
    public final String buildRedirectUrl(String pageName) {
        // Without a base URL the page name is returned as it is.
        try {
            if (baseUrl == null || baseUrl.isEmpty()) {
                return pageName;
            }

            String redirectUrl;
            // Check if baseUrl has query parameters
            if (baseUrl.contains("?")) {
                // Split baseUrl into path and query
                String basePart = baseUrl.substring(0, baseUrl.indexOf("?"));
                // Query trace: a base of host/d/index.php?r=1 with page wallet.php gives
                // host/d/wallet.php?r=1. With a path that does not end in index.php, everything
                // after the last slash is replaced.
                String queryPart = baseUrl.substring(baseUrl.indexOf("?"));

                // Remove last page from path (e.g., index.php → page)
                if (basePart.endsWith("index.php")) {
                    basePart = basePart.replace("index.php", pageName);
                } else {
                    // If no index.php, find last / and replace after it
                    int lastSlash = basePart.lastIndexOf("/");
                    basePart = basePart.substring(0, lastSlash + 1) + pageName;
                }

                redirectUrl = basePart + queryPart;
            } else {
                // No query parameters, simple replacement
                if (baseUrl.endsWith("index.php")) {
                    // Without a query, index.php is replaced by the page; otherwise the page is
                    // appended after one slash, so the built-in base gives host/wallet.php.
                    redirectUrl = baseUrl.replace("index.php", pageName);
                } else {
                    // Append the page to the base URL
                    String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
                    redirectUrl = base + pageName;
                }
            }

            // Add FCM token and session metadata (for index.php)
            redirectUrl = appendBackRedirectParams(redirectUrl);

            return redirectUrl;
        } catch (Exception e) {
            Log.e("MainActivity", "Error building redirect URL for: " + pageName, e);
            // On any exception the plain baseUrl is returned.
            return baseUrl; // fallback to original baseUrl
        }
    }

    /**
     * Clears the whole login_session file: timestamp, session flag, cookies and any stored user
     * data.
     */
    public final void clearLoginCache() {
        try {
            if (sessionPrefs == null) {
                return;
            }
            SharedPreferences.Editor editor = sessionPrefs.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            Log.e("MainActivity", "Error clearing login cache", e);
        }
    }

    /**
     * Creates a camera intent that writes into a temporary cache file.
     */
    public final Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a camera app no intent is returned, and the chooser goes on without the camera
        // option.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return null;
        }
        File file;
        try {
            // The file name carries a yyyyMMdd_HHmmss time stamp. It is created in the external
            // cache or, when that is unavailable, in the internal cache.
            String prefix = "CAMERA_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date())
                    + "_";
            File externalCacheDir = getExternalCacheDir();
            file = File.createTempFile(prefix, ".jpg", externalCacheDir == null ? getCacheDir() : externalCacheDir);
        } catch (IOException e) {
            Log.e("MainActivity", "Error creating image file", e);
            file = null;
        }
        if (file == null) {
            Log.w("MainActivity", "Failed to create temporary file for camera photo");
            return null;
        }
        cameraFile = file;
        // The provider authority is the package name plus ".fileprovider" and must match the
        // FileProvider declared for this package.
        cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The ClipData together with the grant flags gives the camera app read and write access to
        // the content URI behind EXTRA_OUTPUT.
        intent.setClipData(ClipData.newRawUri("", cameraUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Ensure status bar is always visible
     */
    public final void ensureStatusBarVisible() {
        try {
            // Make sure status bar is transparent and visible
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // A transparent status bar with the layout-stable and fullscreen flags lets content
            // extend under the status bar without hiding it.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Always show status bar (never hide in fullscreen)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above both the status and navigation bars are explicitly shown
                // again.
                android.view.WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    controller.show(android.view.WindowInsets.Type.statusBars());
                    controller.show(android.view.WindowInsets.Type.navigationBars());
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error ensuring status bar visibility", e);
        }
    }
}
