/*
 * Tests MainActivity's AppUpdater end to end against a MockWebServer that serves queued responses
 * in order: manifest bodies, APK bytes or errors. Each test queues a manifest, then calls launch
 * to store the manifest URL and start the activity. It waits for background work by polling
 * updater fields while idling the main looper, and drives the dialog through click, close and
 * text. Every check or download must have its response enqueued beforehand, in the order the
 * requests will be made.
 */
package com.pelmezo.uddoktaludo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.pandaludo.com.R;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUpdater;
import unnamed.UpdateState;

/** MainActivity's updater against a local manifest and APK server. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    private final MockWebServer server = new MockWebServer();
    private String manifestUrl, apkUrl;
    private ActivityController<MainActivity> controller;
    private AppUpdater updater;

    @Before
    public void setUp() throws Exception {
        // Loopback on a free port; both URLs are built from that port so the manifest can point at
        // the APK.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        manifestUrl = "http://127.0.0.1:" + server.getPort() + "/update.json";
        apkUrl = "http://127.0.0.1:" + server.getPort() + "/app.apk";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void automaticCheckOffersNewerVersionsAndLaterSnoozesForAutomaticChecksOnly() throws Exception {
        // Version code 2 counts as newer here, while code 1 later does not.
        manifest(2, false, "");
        launch();
        // The automatic check at launch shows the dialog; an empty changelog falls back to the
        // default text.
        waitFor(() -> updater.dialog != null);
        assertEquals("Update available", text(R.id.update_title));
        assertEquals("Version 1.2", text(R.id.update_version));
        assertEquals(str(R.string.update_default_changelog), text(R.id.update_changelog));
        // Later snoozes automatic checks.
        click(R.id.update_secondary); // Later
        assertNull(updater.dialog);

        // During the snooze an automatic check shows nothing, while a user check ignores it; each
        // check consumes one queued manifest, hence two.
        manifest(2, false, "Faster");
        check(false);
        assertNull("snoozed", updater.dialog);
        manifest(2, false, "Faster");
        check(true);
        assertEquals("Faster", text(R.id.update_changelog));
        close();
        // A snoozed_until of 1 lies in the past, so the next automatic check shows the dialog
        // again.
        updater.prefs.edit().putLong("snoozed_until", 1L).commit(); // the snooze has ended
        manifest(2, false, "");
        check(false);
        assertTrue(updater.dialog.isShowing());
        close();

        manifest(1, false, "");
        check(false);
        assertNull("not newer", updater.dialog);
        // A mandatory manifest gives the required title and message, a dialog that cannot be
        // cancelled, and no secondary button.
        manifest(3, true, "");
        check(false);
        assertEquals("Update required", text(R.id.update_title));
        assertEquals(str(R.string.update_required_message), text(R.id.update_status));
        assertFalse(shadowOf(updater.dialog).isCancelable());
        assertEquals(View.GONE, updater.secondaryButton.getVisibility());
    }

    @Test
    public void downloadShowsProgressCanBeCancelledAndKeepsOnlyAValidApk() throws Exception {
        manifest(2, false, "");
        launch();
        waitFor(() -> updater.dialog != null);
        // A slow body: the bar turns determinate once the length is known; Cancel stops quietly.
        server.enqueue(new MockResponse().setBody(apk("com.pandaludo.com", 2))
                .throttleBody(64, 500, TimeUnit.MILLISECONDS));
        // Update now shows progress at once; 64 bytes per 500 ms keeps the download running long
        // enough to see the bar turn determinate and to cancel it.
        click(R.id.update_primary); // Update now
        assertEquals(View.VISIBLE, updater.progressContainer.getVisibility());
        waitFor(() -> !updater.progressBar.isIndeterminate());
        click(R.id.update_secondary); // Cancel
        // Lets the cancelled download settle: state returns to AVAILABLE and no .part file is left
        // beside apkFile(2).
        Thread.sleep(300);
        idle();
        assertEquals(UpdateState.AVAILABLE, updater.state);
        assertFalse(new File(updater.apkFile(2) + ".part").exists());
        // An unthrottled retry finishes as READY, stores the file at apkFile(2), and relabels the
        // primary button Install.
        server.enqueue(new MockResponse().setBody(apk("com.pandaludo.com", 2)));
        click(R.id.update_primary);
        waitFor(() -> updater.state == UpdateState.READY);
        assertEquals(updater.apkFile(2), updater.downloadedFile);
        assertEquals(str(R.string.update_install), text(R.id.update_primary));
        click(R.id.update_secondary); // Later

        // Another package fails; Retry (here an HTTP error) fails again; the website stays open.
        manifest(3, false, "");
        // A user check, since the Later click above snoozed automatic checks.
        check(true);
        // An APK for another package ends FAILED and leaves no file for version 3.
        server.enqueue(new MockResponse().setBody(apk("com.other.app", 3)));
        click(R.id.update_primary);
        waitFor(() -> updater.state == UpdateState.FAILED);
        assertEquals(str(R.string.update_download_failed), text(R.id.update_status));
        assertFalse(updater.apkFile(3).exists());
        // Retry against a 404 makes exactly one more request and stays FAILED; pendingCall clears
        // once it ends.
        server.enqueue(new MockResponse().setResponseCode(404));
        int requests = server.getRequestCount();
        click(R.id.update_primary); // Retry
        waitFor(() -> updater.pendingCall == null);
        assertEquals(requests + 1, server.getRequestCount());
        assertEquals(UpdateState.FAILED, updater.state);
        // The website option opens the APK URL itself.
        click(R.id.update_secondary); // Download from website
        assertEquals(apkUrl, lastStarted().getDataString());
    }

    @Test
    public void installWaitsForThePermissionAndStartsTheInstallerOnResume() throws Exception {
        manifest(2, false, "");
        launch();
        waitFor(() -> updater.dialog != null);
        server.enqueue(new MockResponse().setBody(apk("com.pandaludo.com", 2)));
        click(R.id.update_primary);
        waitFor(() -> updater.state == UpdateState.READY);
        // With installs disallowed, Install shows the allow message and the primary button opens
        // this package's unknown-sources settings.
        shadowOf(controller.get().getPackageManager()).setCanRequestPackageInstalls(false);
        click(R.id.update_primary); // Install
        assertEquals(str(R.string.update_allow_install_message), text(R.id.update_status));
        click(R.id.update_primary); // Open settings
        Intent settings = lastStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.pandaludo.com", settings.getDataString());

        // After allowing and a pause/resume, the installer starts for the APK as a content URI
        // from the file provider, and state stays READY.
        shadowOf(controller.get().getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        Intent install = lastStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.pandaludo.com.fileprovider", install.getData().getAuthority());
        assertEquals(UpdateState.READY, updater.state);
    }

    @Test
    public void unreachableManifestFailsOnlyForTheUser() throws Exception {
        // With the server down the start-up check fails; an automatic failure shows no toast,
        // while a user check shows update_failed and no dialog.
        server.shutdown();
        launch();
        waitFor(() -> !updater.checking);
        idle();
        assertFalse(ShadowToast.showedToast(str(R.string.update_failed)));
        check(true); // also shows that the failed check cleared checking
        assertTrue(ShadowToast.showedToast(str(R.string.update_failed)));
        assertNull(updater.dialog);
    }

    /** Points the updater at the local server, launches the app and runs the deferred start. */
    private void launch() {
        // Stored before the activity is built, so the updater reads the local URL from the start.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_updater", 0).edit()
                .putString("manifest_url", manifestUrl).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        updater = controller.get().appUpdater;
    }

    private void manifest(int code, boolean mandatory, String changelog) {
        // versionName is "1." plus the code, so code 2 shows "Version 1.2"; changelog goes in
        // unescaped, so it must not contain quotes.
        server.enqueue(new MockResponse().setBody("{\"versionCode\":" + code + ",\"versionName\":\"1." + code
                + "\",\"apkUrl\":\"" + apkUrl + "\",\"changelog\":\"" + changelog + "\",\"mandatory\":" + mandatory + "}"));
    }

    private void check(boolean userInitiated) throws Exception {
        updater.checkForUpdate(userInitiated);
        // Waits for the background check to end, then idles so dialog changes posted to the main
        // thread appear.
        waitFor(() -> !updater.checking);
        idle();
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // Polls every 10 ms for up to 20 seconds, idling each round so main-thread callbacks from
        // background work can run; the assert fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        // Idles after the click so any dialog updates it posts have run before the test reads the
        // views.
        updater.dialog.findViewById(id).performClick();
        idle();
    }

    private void close() {
        updater.dialog.dismiss();
        idle();
    }

    private String text(int id) {
        return ((TextView) updater.dialog.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private Intent lastStarted() {
        Intent last = null;
        // Drains the started-activity queue and returns the newest intent, or null if none was
        // started.
        for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /** A tiny APK built with aapt: just a manifest with this package and versionCode. */
    private static Buffer apk(String pkg, int versionCode) throws Exception {
        // Builds a one-file manifest in a fresh temp directory so each call packages only its own
        // package and versionCode.
        File dir = Files.createTempDirectory("apk").toFile();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"" + versionCode + "\"/>");
        File out = new File(dir, "out.apk");
        // Needs aapt on the PATH and framework resources at this fixed path; a non-zero exit fails
        // the test.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return new Buffer().write(Files.readAllBytes(out.toPath()));
    }
}
