package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * The first load's client: only the loading state; setupWebView replaces it with MainWebViewClient,
 * which adds the rest.
 */
public class MinimalWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public MinimalWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showLoadingState();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.hideLoadingOverlay();
    }
}
