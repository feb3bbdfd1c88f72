package unnamed;

import android.Manifest;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.pelmezo.uddoktaludo.MainActivity;

import java.util.ArrayList;

/**
 * The WebView's chrome client: page progress, file inputs, and the page's camera/microphone
 * requests (answered in MainActivity.onRequestPermissionsResult, request code 100).
 */
public final class AppChromeClient extends WebChromeClient {

    public final MainActivity activity;
    /** Both the first-load WebView and the one after setupWebView get this client. */
    public AppChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        activity.updateProgress(newProgress);
        // A finished load fades the bar out; updateProgress brings it back for the next page
        ProgressBar bar = activity.progressBar;
        if (newProgress >= 100 && bar != null) {
            bar.animate().alpha(0f).setDuration(300).withEndAction(() -> bar.setVisibility(View.GONE)).start();
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        return MainActivity.onShowFileChooser(activity, filePathCallback, fileChooserParams);
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        activity.permissionRequest = request;
        ArrayList<String> permissions = new ArrayList<>();
        for (String resource : request.getResources()) {
            if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        if (permissions.isEmpty()) {
            // Nothing to ask the user (e.g. protected media only): answer at once
            activity.onRequestPermissionsResult(100, new String[0], new int[0]);
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 100);
    }
}
