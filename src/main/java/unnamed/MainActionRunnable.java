/*
 * Performs one action on the host's MainActivity chosen by actionId: force a WebView refresh, open
 * the site, show or fetch an update, clear the session, check for updates, save the login session
 * or refresh its timestamp. Any other id requests notification permission where needed and starts
 * the subscription service.
 */
package unnamed;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelmezo.uddoktaludo.MainActivity;

public final class MainActionRunnable implements Runnable {

    public final int actionId;
    public final AndroidBridge host;

    public MainActionRunnable(AndroidBridge host, int actionId) {
        this.actionId = actionId;
        this.host = host;
    }

    @Override
    public final void run() {
        switch(actionId) {
            case 0: {
                host.activity.forceRefreshWebView();
                break;
            }
            case 1: {
                host.activity.openInBrowser("https://game-site.example/");
                break;
            }
            // With manifest info already newer than the installed build, shows the dialog and
            // starts a download only from AVAILABLE or FAILED. Because showDialog moves to READY
            // when a valid cached APK exists, that case skips the download.
            case 2: {
                AppUpdater updater = host.activity.appUpdater;
                if (updater != null) {
                    UpdateInfo info = updater.info;
                    if (info != null && info.versionCode > updater.getInstalledVersionCode()) {
                        updater.showDialog();
                        if (updater.state == UpdateState.AVAILABLE
                                || updater.state == UpdateState.FAILED) {
                            updater.startDownload();
                        }
                    } else {
                        // Without known newer info, a new check is sent, marked as user-initiated.
                        updater.checkForUpdate(true);
                    }
                }
                break;
            }
            case 3: {
                MainActivity activity = host.activity;
                activity.clearLoginCache();
                // Clear session cookies
                CookieManager cookieManager = CookieManager.getInstance();
                // Passing null means no callback is run when the removal completes.
                cookieManager.removeAllCookies(null);
                cookieManager.flush();

                Toast.makeText(activity, "Session cleared successfully", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4: {
                AppUpdater updater = host.activity.appUpdater;
                if (updater != null) updater.checkForUpdate(true);
                break;
            }
            case 5: {
                host.activity.saveLoginSession();
                break;
            }
            case 6: {
                MainActivity activity = host.activity;
                if (activity.isLoggedIn()) {
                    // Refresh session
                    SharedPreferences.Editor editor = activity.sessionPrefs.edit();
                    editor.putLong("login_timestamp", System.currentTimeMillis());
                    editor.apply();
                    Toast.makeText(activity, "Session refreshed", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "No active session found", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                final MainActivity activity = host.activity;
                // Request POST_NOTIFICATIONS permission on Android 13+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 100 identifies this request in the activity's
                        // permission-result callback.
                        ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.POST_NOTIFICATIONS
                        }, 100);
                    }
                }
                // Start the notification subscription service
                NotificationSubscriptionService.start(activity);
            }
        }
    }
}
