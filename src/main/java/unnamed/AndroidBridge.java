package unnamed;

import android.webkit.JavascriptInterface;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * The page's "Android" object: each method runs one MainActionRunnable action on the UI thread.
 */
public final class AndroidBridge {

    public final MainActivity activity;

    public AndroidBridge(MainActivity activity) {
        this.activity = activity;
    }

    private void post(int actionId) {
        activity.runOnUiThread(new MainActionRunnable(this, actionId));
    }

    /** Clears cache and cookies and reloads the site. */
    @JavascriptInterface
    public void forceRefresh() { post(0); }

    @JavascriptInterface
    public void openWebsite() { post(1); }

    /** Shows an already known newer version, else checks for one. */
    @JavascriptInterface
    public void showUpdate() { post(2); }

    @JavascriptInterface
    public void clearSession() { post(3); }

    @JavascriptInterface
    public void checkForUpdate() { post(4); }

    @JavascriptInterface
    public void saveLoginSession() { post(5); }

    @JavascriptInterface
    public void refreshSession() { post(6); }

    /** Asks for the notification permission and subscribes to push messages. */
    @JavascriptInterface
    public void enableNotifications() { post(7); }
}
