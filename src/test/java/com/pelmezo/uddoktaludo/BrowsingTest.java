/*
 * Robolectric tests that start MainActivity with a fixed device id and a faked network state. They
 * call the WebView clients' callbacks directly, then read the shadow WebView's last loaded URL,
 * the started activities, the dialogs and the saved preferences. Main looper time is advanced only
 * through idle, so delayed tasks run when a test allows. The ban check test reaches a local
 * MockWebServer through the URL stored in app_config.
 */
package com.pelmezo.uddoktaludo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import unnamed.MainWebViewClient;
import unnamed.PushManager;

/**
 * Loading, link routing, page errors, the offline page, deep links and notification taps, the login
 * session and the ban check, through MainActivity as it starts and as the WebView drives its clients.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    static final String SITE = "https://user.game-portal.example";
    final Application app = RuntimeEnvironment.getApplication();
    final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    @Before
    public void setUp() {
        // A fixed ANDROID_ID, so the device_id=dev42 checks in URLs and ban requests can match.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        network(true);
    }

    void network(boolean online) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Capabilities without the internet flag make the active network read as offline.
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static void idle(long ms) {
        // Advances virtual time on the main looper, running every task due by then. idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MainActivity launch(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets the work posted during setup run before the test looks at the activity.
        idle(0);
        return a;
    }

    static ShadowWebView web(MainActivity a) {
        return shadowOf(a.webView);
    }

    static WebViewClient client(MainActivity a) {
        return web(a).getWebViewClient();
    }

    static String started(MainActivity a) {
        // Each call takes the next started activity off Robolectric's queue, so two calls in a row
        // see two different starts.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    static WebResourceRequest req(String url) {
        // A main-frame GET request with a user gesture and no headers, enough for
        // shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void launchShowsOverlayAndProgressUntilPageFinished() {
        MainActivity a = launch(null);
        assertEquals(SITE + "/main.php", web(a).getLastLoadedUrl());
        assertTrue(client(a) instanceof MainWebViewClient);
        // Lets start-up's delayed tasks finish first, so they cannot change the overlay after the
        // page callbacks below.
        idle(1000);
        client(a).onPageStarted(a.webView, SITE + "/main.php", null);
        assertEquals(View.VISIBLE, a.loadingOverlay.getVisibility());
        web(a).getWebChromeClient().onProgressChanged(a.webView, 60);
        assertEquals(60, a.progressBar.getProgress());
        web(a).getWebChromeClient().onProgressChanged(a.webView, 100);
        client(a).onPageFinished(a.webView, SITE + "/main.php");
        // Hiding happens on the looper after onPageFinished, so the views are only GONE after this
        // idle.
        idle(1000);
        assertEquals(View.GONE, a.loadingOverlay.getVisibility());
        assertEquals(View.GONE, a.progressBar.getVisibility());
        // A new load's progress brings the bar back fully opaque, even though it was faded out
        // before.
        web(a).getWebChromeClient().onProgressChanged(a.webView, 25);
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        assertEquals(1f, a.progressBar.getAlpha(), 0f);
    }

    @Test
    public void linksStayInAppOrAskBeforeLeaving() {
        MainActivity a = launch(null);
        WebViewClient c = client(a);
        // index.php is taken over and loaded again with the app parameters added; fcm_token is
        // added only when a push token is stored.
        assertTrue(c.shouldOverrideUrlLoading(a.webView, req(SITE + "/index.php")));
        String url = web(a).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SITE + "/index.php?") && url.contains("app_session=1")
                && url.contains("app_version=1.0") && url.contains("device_id=dev42"));
        assertEquals(PushManager.getToken(a) != null, url.contains("fcm_token="));
        // Other pages of the site load normally in the WebView.
        assertFalse(c.shouldOverrideUrlLoading(a.webView, req(SITE + "/profile.php")));

        String wa = "https://wa.me/8801000";
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.whatsapp";
        ri.activityInfo.name = "Main";
        // Registers an app that can open the wa.me link, so the app asks before leaving instead of
        // staying in the WebView.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(wa)), ri);
        assertTrue(c.shouldOverrideUrlLoading(a.webView, req(wa)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open WhatsApp?", shadowOf(d).getTitle().toString());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(wa, started(a));

        // While openAllUrlsInApp is true, a foreign host stays in the WebView; once it is false,
        // the same link goes to an outside app.
        assertFalse(c.shouldOverrideUrlLoading(a.webView, req("https://other.example/x")));
        a.openAllUrlsInApp = false;
        assertTrue(c.shouldOverrideUrlLoading(a.webView, req("https://other.example/x")));
        assertEquals("https://other.example/x", started(a));
    }

    @Test
    public void httpErrorRetriesAndSslErrorGivesUpAfterFive() {
        MainActivity a = launch(null);
        WebViewClient c = client(a);
        a.webView.loadUrl(SITE + "/win.php");
        c.onReceivedHttpError(a.webView, req(SITE + "/win.php"),
                new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, a.errorContainer.getVisibility());
        assertEquals("Not Found", a.errorTitle.getText().toString());
        a.retryButton.performClick();
        assertEquals(View.GONE, a.errorContainer.getVisibility());
        // Retry goes to main.php, not back to the page that failed.
        assertEquals(SITE + "/main.php", web(a).getLastLoadedUrl());

        String url = SITE + "/deposit.php";
        SslError err = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), url);
        // A bare handler subclass; the test only needs an object to pass.
        SslErrorHandler h = new SslErrorHandler() { };
        for (int i = 0; i < 5; i++) {
            // Loading about:blank first proves each later SSL retry is a fresh load of the failed
            // URL. The retry count carries over between errors: five retries succeed, and the
            // sixth error shows a local error page through loadDataWithBaseURL.
            a.webView.loadUrl("about:blank");
            c.onReceivedSslError(a.webView, h, err);
            idle(600);
            assertEquals(url, web(a).getLastLoadedUrl());
        }
        assertNull(web(a).getLastLoadDataWithBaseURL());
        c.onReceivedSslError(a.webView, h, err);
        assertTrue(web(a).getLastLoadDataWithBaseURL().data.contains("Secure Connection Failed"));
    }

    @Test
    public void offlinePageThenReloadWhenNetworkReturns() {
        network(false);
        MainActivity a = launch(null);
        idle(1000);
        assertEquals("file:///android_asset/offline.html", web(a).getLastLoadedUrl());
        network(true);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            // Fires every network callback the activity registered, as the system would when a
            // network comes back.
            cb.onAvailable(cm.getActiveNetwork());
        }
        idle(1000);
        assertEquals(SITE + "/main.php", web(a).getLastLoadedUrl());
    }

    static String tap(ActivityController<MainActivity> c, Intent intent) {
        // Delivers the intent to the running activity as a new intent rather than a fresh launch.
        c.newIntent(intent);
        idle(0);
        return web(c.get()).getLastLoadedUrl();
    }

    @Test
    public void deepLinksAndNotificationTapsOpenTheirPage() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("notification_page", "chat.php")).setup();
        idle(0);
        assertEquals(SITE + "/chat.php", web(c.get()).getLastLoadedUrl());
        assertEquals(SITE + "/profile.php", tap(c, new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/profile.php"))));
        assertEquals(SITE + "/deposit.php?x=1", tap(c, new Intent(Intent.ACTION_VIEW, Uri.parse("gp://deposit.php?x=1"))));
        assertEquals(SITE + "/win.php", tap(c, new Intent().putExtra("notification_url", "/win.php")));
        assertEquals(SITE + "/mywallet.php", tap(c, new Intent().putExtra("fcm_page", "mywallet.php")));
        assertEquals(SITE + "/withdraw.php", tap(c, new Intent().putExtra("fcm_url", SITE + "/withdraw.php")));
        // A notification URL on another host is opened outside and leaves the WebView on its page.
        tap(c, new Intent().putExtra("notification_url", "https://news.example/a"));
        assertEquals("https://news.example/a", started(c.get()));
        String foreign = "https://news.example/b?ref=paytm.com";
        // paytm.com appears only in the query, yet the URL still goes outside and the WebView
        // stays on withdraw.php.
        assertEquals(SITE + "/withdraw.php", tap(c, new Intent().putExtra("notification_url", foreign)));
        assertEquals(foreign, started(c.get()));
    }

    @Test
    public void loginSessionIsSavedRestoredAndExpires() {
        MainActivity a = launch(null);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(SITE, "session_id=abc");
        client(a).onPageFinished(a.webView, SITE + "/main.php");
        // The JavaScript result arrives JSON-encoded as a string literal; it is stored decoded as
        // {"id":7}.
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"id\\\":7}\"");
        SharedPreferences s = app.getSharedPreferences("login_session", 0);
        assertEquals("{\"id\":7}", s.getString("user_data", null));
        assertTrue(s.getString("user_cookies", "").contains("session_id=abc"));
        assertTrue(s.getLong("login_timestamp", 0) > 0);

        cookies.removeAllCookies(null);
        launch(null);
        // A fresh launch puts the saved cookies back after they were cleared.
        assertTrue(cookies.getCookie(SITE).contains("session_id=abc"));

        cookies.removeAllCookies(null);
        // The L suffix keeps 31 * 86,400,000 = 2,678,400,000 ms in long range, since it would
        // overflow an int. A session that old is dropped: its cookies are not restored and
        // user_cookies is removed.
        s.edit().putLong("login_timestamp", System.currentTimeMillis() - 31L * 86400000L).commit();
        launch(null);
        assertNull(cookies.getCookie(SITE));
        assertFalse(s.contains("user_cookies"));
    }

    @Test
    public void banCheckShowsSuspensionOrLetsTheStartGoOn() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two queued answers, one per launch: the first bans with a message, the second allows the
        // start.
        server.enqueue(new MockResponse().setBody("{\"banned\":true,\"message\":\"Fraud\"}"));
        server.enqueue(new MockResponse().setBody("{\"banned\":false}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app.getSharedPreferences("app_config", 0).edit()
                .putString("ban_check_url", server.url("/ban").toString()).commit();
        MainActivity a = launch(null);
        // takeRequest waits up to ten seconds for the check, whose query carries the device id.
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().contains("device_id=dev42"));
        // The response arrives on a background thread, so this polls for up to 250 * 20 ms = 5 s
        // of real time, idling the looper each time so the posted dialog can appear.
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account Suspended", shadowOf(d).getTitle().toString());
        assertEquals("Fraud", shadowOf(d).getMessage().toString());
        a.webView.loadUrl("about:blank");
        // While banned, loadWebsite leaves the WebView where it was.
        a.loadWebsite();
        assertEquals("about:blank", web(a).getLastLoadedUrl());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(a.telegramUrl, started(a));
        a.showBanDialog("x");
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());

        MainActivity b = launch(null);
        server.takeRequest(10, TimeUnit.SECONDS);
        // Gives the second, unbanned response real time to arrive before its posted work is run.
        Thread.sleep(300);
        idle(0);
        assertFalse(b.banned);
        assertEquals(SITE + "/main.php", web(b).getLastLoadedUrl());
        server.shutdown();
    }
}
