/*
 * Exercises MainActivity's push handling and JavaScript bridges under Robolectric, with a local
 * MockWebServer as the updater's manifest host. launch points the updater's stored manifest_url at
 * that server, fixes ANDROID_ID, builds the activity and fetches the bridge registered as
 * "Android". tearDown clears the static PushManager listeners so registrations from one test do
 * not carry into the next. Tests idle the main looper after bridge and push calls before asserting
 * on their effects.
 */
package com.pelmezo.uddoktaludo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pushservice.PushServiceClient;
import unnamed.AndroidBridge;
import unnamed.AppUpdater;
import unnamed.NotificationSubscriptionService;
import unnamed.PushBridge;
import unnamed.PushManager;

/** Push token, push messages and the page's bridges, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AndroidBridge bridge;

    @Before
    public void launch() throws Exception {
        // Every request gets 404, so update checks reach the server but find no manifest; tests
        // count requests rather than reading replies.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 binds a free loopback port, so the manifest URL is only known after start.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The updater's manifest comes from the local server, not the network
        RuntimeEnvironment.getApplication().getSharedPreferences("app_updater", 0).edit()
                .putString("manifest_url", server.url("/update.json").toString()).commit();
        // Fixed device id, read back through PushInterface at the end of bridgeActionsDoTheirJobs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        bridge = (AndroidBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    @After
    public void tearDown() throws Exception {
        // listeners is static, so without clearing, earlier tests' activities would stay in it.
        PushManager.listeners.clear();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls checking from the test thread for up to five seconds; it returns quietly on timeout,
     * leaving the next request wait to fail instead.
     */
    private static void awaitCheckDone(AppUpdater updater) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000L; updater.checking && System.currentTimeMillis() < end; ) {
            Thread.sleep(10L);
        }
    }

    @Test
    public void startRegistersForPushAndAsksForNotifications() {
        // By the end of launch the token is known, given to the activity, added URI-encoded to the
        // page URL as fcm_token, and the push channel exists.
        String token = PushManager.getToken(activity);
        assertNotNull(token);
        assertEquals(token, activity.fcmToken);
        assertTrue(activity.buildLoadUrl(activity.baseUrl + "/index.php").contains("fcm_token=" + Uri.encode(token)));
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("push"));

        // Moving the clock two seconds forward lets the notification permission request happen,
        // with request code 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // Allowing it registers: the token reaches the activity again
        activity.fcmToken = null;
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{0});
        idle();
        assertEquals(token, activity.fcmToken);
    }

    @Test
    public void messageShowsInFrontAndNotificationTapOpensPage() {
        // Runs the service the bridge started, from that same intent, so it is live before
        // messages are delivered.
        bridge.enableNotifications();
        idle();
        Robolectric.buildService(NotificationSubscriptionService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        // Without window focus the app is not in front
        PushServiceClient.deliver("Hidden", "not in front");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once the window has focus, a delivered message appears as an alert dialog with its title
        // and body.
        controller.windowFocusChanged(true);
        PushServiceClient.deliver("Bonus", "You won 50");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bonus", shadowOf(dialog).getTitle().toString());
        assertEquals("You won 50", shadowOf(dialog).getMessage().toString());

        // An intent carrying google.message_id acts as a notification tap: path "profile.php" and
        // launch_url "/win.php" both become baseUrl + "/..." with one slash.
        controller.newIntent(new Intent().putExtra("google.message_id", "1").putExtra("path", "profile.php"));
        idle();
        assertEquals(activity.baseUrl + "/profile.php", shadowOf(activity.webView).getLastLoadedUrl());
        controller.newIntent(new Intent().putExtra("google.message_id", "2").putExtra("launch_url", "/win.php"));
        idle();
        assertEquals(activity.baseUrl + "/win.php", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeActionsDoTheirJobs() throws Exception {
        SharedPreferences prefs = activity.sessionPrefs;
        // Seeds a login and a cookie so clearSession has something to remove.
        prefs.edit().putString("user_session", "active").putLong("login_timestamp", 1L).commit();
        CookieManager.getInstance().setCookie(activity.baseUrl, "sid=1");
        bridge.clearSession();
        idle();
        assertTrue(prefs.getAll().isEmpty());
        assertNull(CookieManager.getInstance().getCookie(activity.baseUrl));
        assertEquals("Session cleared successfully", ShadowToast.getTextOfLatestToast());

        // With nothing stored, refreshSession only reports that no session exists.
        bridge.refreshSession();
        idle();
        assertEquals("No active session found", ShadowToast.getTextOfLatestToast());
        // A login a minute old gets its login_timestamp moved forward past that value.
        long before = System.currentTimeMillis() - 60000L;
        prefs.edit().putString("user_session", "active").putLong("login_timestamp", before).commit();
        bridge.refreshSession();
        idle();
        assertTrue(prefs.getLong("login_timestamp", 0L) > before);

        bridge.openWebsite();
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game-site.example/", browser.getDataString());

        // Both update actions reach the updater (after its start-up check)
        AppUpdater updater = activity.appUpdater;
        // The start-up check makes the first request; each bridge action runs only after the
        // previous check finished and must produce one more request.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        awaitCheckDone(updater);
        bridge.showUpdate();
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        awaitCheckDone(updater);
        bridge.checkForUpdate();
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));

        // enableNotifications asks for the permission with code 100 and starts the subscription
        // service.
        bridge.enableNotifications();
        idle();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(NotificationSubscriptionService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // PushInterface reports the token PushManager holds and the ANDROID_ID set in launch.
        PushBridge push = (PushBridge) shadowOf(activity.webView).getJavascriptInterface("PushInterface");
        assertEquals(PushManager.getToken(activity), push.getPushToken());
        assertNotNull(push.getPushToken());
        assertEquals("device-1", push.getDeviceId());
    }
}
