/*
 * Opens a link that belongs to another app. When appSettings turns ask_before_external_app off,
 * openExternalApp runs at once; otherwise a dialog names the app and opens it only on Open.
 */
package unnamed;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.pelmezo.uddoktaludo.MainActivity;

/** Opens a link in its app, first asking the user when appSettings says so. */
public final class ExternalAppTask implements Runnable {

    public final MainActivity activity;
    public final String appName;
    public final String url;
    public final WebView view;

    public ExternalAppTask(MainActivity activity, String appName, String url, WebView view) {
        this.activity = activity;
        this.appName = appName;
        this.url = url;
        this.view = view;
    }

    @Override
    public final void run() {
        // A missing key counts as true, so the prompt is shown unless the setting is explicitly
        // false.
        if (!activity.appSettings.optBoolean("ask_before_external_app", true)) {
            activity.openExternalApp(url);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Open " + appName + "?")
                .setMessage("This link leaves the app and opens in " + appName + ".")
                .setPositiveButton("Open", (dialog, which) -> activity.openExternalApp(url))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
