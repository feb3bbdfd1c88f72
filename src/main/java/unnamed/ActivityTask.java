package unnamed;

import android.Manifest;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.pelmezo.uddoktaludo.MainActivity;

import java.net.InetAddress;

import okhttp3.Request;

/**
 * One small piece of MainActivity's work, posted or run later; id picks which.
 */
public final class ActivityTask implements Runnable {

    public final MainActivity activity;
    public final int id;

    public ActivityTask(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0:
                // Reload after forceRefreshWebView's blank page
                activity.loadWebsite();
                break;
            case 3: {
                // End of the overlay fade
                View overlay = activity.loadingOverlay;
                overlay.setVisibility(View.GONE);
                overlay.setAlpha(1f);
                break;
            }
            case 4:
                activity.fadeOutOverlay();
                break;
            case 5:
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                break;
            case 6:
                // Still offline a moment after start
                if (!activity.networkAvailable) {
                    activity.showOfflinePage();
                }
                break;
            case 8:
                // Resolve the site's host ahead of the first request
                try {
                    InetAddress.getByName(Uri.parse(activity.baseUrl).getHost());
                } catch (Exception e) {
                    Log.w("MainActivity", "DNS preload failed: " + e.getMessage());
                }
                break;
            case 9:
                activity.warmUpConnection();
                break;
            case 12:
                checkBan();
                break;
            case 16:
                // Network back after the offline page
                activity.loadWebsite();
                break;
            case 17:
                // Deferred start
                activity.setupNetworkMonitoring();
                activity.loadConfigOrFallback();
                activity.appUpdater = new AppUpdater(activity);
                activity.appUpdater.checkForUpdate(false);
                break;
            case 18:
                activity.refreshFcmToken();
                break;
            case 19: {
                // Still blank a second after onResume; forceRefreshWebView also wipes cookies, so check again
                WebView view = activity.webView;
                String url = view.getUrl();
                if (url == null || url.isEmpty() || url.equals("about:blank")) {
                    activity.handleBlankScreen(view, url);
                }
                break;
            }
            case 20:
                // Still never loaded
                if (activity.webView.getUrl() == null) {
                    activity.setupWebView();
                }
                break;
            case 21:
                if (activity.showLoadingIndicator) {
                    activity.showOverlay();
                }
                break;
        }
    }

    /**
     * The ban check of the normal start, as setupHardcodedConfig's error path does it; runs on a
     * background thread, so the start goes on on the UI thread.
     */
    private void checkBan() {
        String banCheckUrl = activity.banCheckUrl;
        if (banCheckUrl == null || banCheckUrl.isEmpty()) {
            return;
        }
        String deviceId = activity.deviceId;
        if (deviceId == null || deviceId.isEmpty()) {
            Log.w("MainActivity", "Device ID not available, skipping ban check");
            activity.runOnUiThread(activity::startAfterInit);
            return;
        }
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(banCheckUrl + (banCheckUrl.contains("?") ? "&" : "?") + "device_id=" + deviceId);
            MainActivity.createHttpClient().newCall(requestBuilder.build())
                    .enqueue(new BanCheckCallback(activity));
        } catch (Exception e) {
            Log.e("MainActivity", "Error setting up ban check request", e);
            activity.runOnUiThread(activity::startAfterInit);
        }
    }
}
