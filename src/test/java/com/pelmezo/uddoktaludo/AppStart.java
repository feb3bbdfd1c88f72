/*
 * Marks the network as online, so the start does not go to the offline page. It then launches
 * MainActivity and advances the paused main looper by five seconds of virtual time. Finally it
 * prints the WebView's last loaded URL, the visibility of the overlay, progress bar and error
 * views, the text of the newest dialog if it is still showing, and the newest toast. Everything it
 * prints comes from Robolectric shadows, not from a rendered page.
 */
package com.pelmezo.uddoktaludo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start with Robolectric as its host: `mvn -B test -Dtest=AppStart`. Launches MainActivity
 * from the launcher intent, lets the posted start-up tasks run and prints what the screen holds.
 * Not a test: it asserts nothing and is left out of the default run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The active network gets the internet capability. Without it, the app treats the device
        // as offline, as BrowsingTest's offline test shows.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);

        // An explicit launcher intent, so the activity starts as it would from the home screen,
        // under the package name com.pandaludo.com.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pandaludo.com", MainActivity.class.getName());
        // setup() moves the activity through create, start and resume before it is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs every task posted on the main looper that falls due within five seconds, including
        // delayed start-up work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        System.out.println("== App start (Robolectric host; the WebView shows no page content)");
        System.out.println("Loaded URL:      " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Loading overlay: " + shown(activity.loadingOverlay));
        System.out.println("Progress bar:    " + shown(activity.progressBar)
                + " at " + activity.progressBar.getProgress() + "%");
        System.out.println("Error view:      " + shown(activity.errorContainer));
        // The latest dialog may already be dismissed, so only one that is still showing gets
        // described.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog:          " + (dialog != null && dialog.isShowing() ? describe(dialog) : "none"));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        System.out.println("Toast:           " + (toast != null ? toast : "none"));
    }

    /**
     * Both INVISIBLE and GONE count as hidden here.
     */
    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }

    private static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString().trim();
    }

    /**
     * A depth-first walk that appends each shown, non-empty TextView's text (button labels
     * included) followed by " | ". For example, a title "Update" and a button "Later" give "Update
     * | Later | ", which the trim in describe turns into "Update | Later |".
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
