/*
 * Drives MainActivity's WebChromeClient under Robolectric the way a web page would. Each test
 * opens a file input or a media request, reads what the activity started through its shadow,
 * replies with a result, and checks what reached the page. launch builds and idles a fresh
 * activity before each test and keeps its chrome client. answers collects every Uri array passed
 * to page, so tests index it in the order the callbacks fired. answerPermissions and pick consume
 * the next started activity for result, so each must follow the call that queued that request.
 */
package com.pelmezo.uddoktaludo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** File inputs through the chooser (and camera), and the page's camera/microphone requests. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    MainActivity activity;
    ShadowActivity shadow;
    WebChromeClient chrome;
    /**
     * Every value handed back to a page callback, in order; a null entry means the input was
     * answered with nothing.
     */
    final ArrayList<Uri[]> answers = new ArrayList<>();
    /**
     * Shared callback that records into answers, so tests can count calls as well as check values.
     */
    final ValueCallback<Uri[]> page = answers::add;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted start-up work so the WebView and its chrome client are in place before the
        // shadows read them.
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(activity);
        chrome = shadowOf(activity.webView).getWebChromeClient();
    }

    /**
     * Minimal chooser parameters with one accept type and a mode; createIntent returns null, so
     * any chooser the tests see is one the activity built.
     */
    static WebChromeClient.FileChooserParams input(String accept, int mode) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** Answers the app's pending permission request the way the system does; returns its request code. */
    int answerPermissions(String granted, int... results) {
        // Grants ahead of the reply so the app's own permission checks agree with the results;
        // null leaves everything ungranted.
        if (granted != null) {
            shadowOf(activity.getApplication()).grantPermissions(granted);
        }
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        // Mimics the system permission screen: the requested names come back unchanged, with
        // results in the same order, where 0 is granted and -1 denied.
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(names, ask.intent.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return ask.requestCode;
    }

    /** Opens an image input and answers the chooser it starts. */
    Uri[] pick(int mode, int resultCode, Intent data) {
        // The input must be accepted, and the chooser's first initial intent must be a camera
        // capture writing to cameraUri through the app's file provider.
        assertTrue(chrome.onShowFileChooser(activity.webView, page, input("image/*", mode)));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(activity.cameraUri, camera.getParcelableExtra("output"));
        assertEquals("com.pandaludo.com.fileprovider", activity.cameraUri.getAuthority());
        // before marks where this answer lands, so exactly one new entry proves the callback fired
        // once.
        int before = answers.size();
        shadow.receiveResult(chooser, resultCode, data);
        assertEquals(before + 1, answers.size());
        return answers.get(before);
    }

    @Test
    public void imageInputAsksForCameraThenPicksFilesOrPhoto() throws Exception {
        // Registers an app for IMAGE_CAPTURE, so the package manager can resolve a camera for the
        // image input.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), cameraApp);

        // The first image input asks only for CAMERA, with request code 101, before any chooser
        // starts.
        assertTrue(chrome.onShowFileChooser(activity.webView, page, input("image/*", 0)));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(101, answerPermissions(Manifest.permission.CAMERA, 0));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // The camera file exists before the choice; choosing a gallery item instead deletes it.
        File unused = activity.cameraFile;
        assertTrue(unused.exists());
        Uri one = Uri.parse("content://media/external/images/1");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[]{one}, answers.get(0));
        assertFalse(unused.exists());

        // With MODE_OPEN_MULTIPLE, two ClipData items come back as both URIs in order; a cancelled
        // chooser answers null.
        Uri two = Uri.parse("content://media/external/images/2");
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        Intent multi = new Intent();
        multi.setClipData(clip);
        assertArrayEquals(new Uri[]{one, two}, pick(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
                Activity.RESULT_OK, multi));
        assertNull(pick(0, Activity.RESULT_CANCELED, null));

        // A photo written into the camera file comes back as that file's URI
        assertTrue(chrome.onShowFileChooser(activity.webView, page, input("image/*", 0)));
        // CAMERA was granted earlier, so the chooser starts at once with no permission request.
        Intent photoChooser = shadow.getNextStartedActivityForResult().intent;
        Uri photo = activity.cameraUri;
        try (FileOutputStream out = new FileOutputStream(activity.cameraFile)) {
            out.write(1);
        }
        // A null result while the camera file has content is read as a photo; index 3 follows the
        // gallery, multiple and cancelled answers.
        shadow.receiveResult(photoChooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(3));
    }

    @Test
    public void uploadOffRefusesAndSecondChooserAnswersFirstWithNull() throws Exception {
        // A separate callback recording into the same list, so a second input must first answer it
        // with null.
        ValueCallback<Uri[]> first = answers::add;
        assertTrue(chrome.onShowFileChooser(activity.webView, first, input("application/pdf", 0)));
        assertTrue(chrome.onShowFileChooser(activity.webView, page, input("application/pdf", 0)));
        // Only that null exists; page is still pending.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // With the enable_file_upload setting false, the chrome client declines the input by
        // returning false.
        activity.appSettings.put("enable_file_upload", false);
        assertFalse(chrome.onShowFileChooser(activity.webView, page, input("application/pdf", 0)));
    }

    @Test
    public void pageMediaRequestGetsWhatTheUserAllowed() {
        ArrayList<String> outcome = new ArrayList<>();
        String[] media = {PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        // grant records the granted resources as text and deny records "denied", so outcome shows
        // each answer in order.
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://user.game-portal.example"); }
            public String[] getResources() { return media; }
            public void grant(String[] resources) { outcome.add(Arrays.toString(resources)); }
            public void deny() { outcome.add("denied"); }
        };
        chrome.onPermissionRequest(request);
        // Audio and video map to RECORD_AUDIO and CAMERA in that order.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadow.getLastRequestedPermission().requestedPermissions);
        // Both denied, with request code 100, leads to deny.
        assertEquals(100, answerPermissions(null, -1, -1));

        chrome.onPermissionRequest(request);
        // Only RECORD_AUDIO granted: the page receives just the audio resource, and the pending
        // request is cleared.
        answerPermissions(Manifest.permission.RECORD_AUDIO, 0, -1);
        assertEquals(Arrays.asList("denied", Arrays.toString(new String[]{media[0]})), outcome);
        assertNull(activity.permissionRequest);
    }
}
