/*
 * Drives back presses on a real MainActivity whose shadow WebView is fed URLs directly. The first
 * presses follow the parent-page map. Once the shadow reports history, a press calls goBack. With
 * no history left, a press through the dispatcher finishes the activity.
 */
package com.pelmezo.uddoktaludo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Back goes to the page's parent page, else back in history, else the app closes. */
@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {

    @Test
    public void backFollowsParentPagesThenHistoryThenCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.webView;
        ShadowWebView shadow = shadowOf(web);
        String site = "https://user.game-portal.example/";

        // The query and fragment do not stop deposit.php from mapping to mywallet.php.
        web.loadUrl(site + "deposit.php?amount=5#top");
        activity.onBackPressed();
        assertEquals(site + "mywallet.php", shadow.getLastLoadedUrl());
        activity.onBackPressed();
        String index = shadow.getLastLoadedUrl();
        assertTrue(index, index.startsWith(site + "index.php?"));
        // The index page is not a bare URL; it carries the app's session and version parameters.
        assertTrue(index, index.contains("app_session=1") && index.contains("app_version=1.0"));

        web.loadUrl(site + "game.php");
        // The shadow only reports history once this flag is set; goBack is then counted rather
        // than performed.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadow.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
