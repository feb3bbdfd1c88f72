package unnamed;

import android.webkit.WebView;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * Back: a page named in backButtonConfig goes to its parent page; otherwise the WebView goes back;
 * with no history the app closes.
 */
public final class BackPressCallback {

    public final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        this.activity = activity;
    }

    public final void handleOnBackPressed() {
        WebView view = activity.webView;
        String url = view != null ? view.getUrl() : null;
        String page = url != null ? MainActivity.extractPageName(url) : "";
        if (activity.backButtonConfig != null && !page.isEmpty() && activity.backButtonConfig.has(page)) {
            view.loadUrl(activity.buildRedirectUrl(activity.backButtonConfig.optString(page)));
        } else if (view != null && view.canGoBack()) {
            view.goBack();
        } else {
            activity.finish();
        }
    }
}
