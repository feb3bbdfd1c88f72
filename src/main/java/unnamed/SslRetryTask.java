/*
 * A Runnable built with an activity, a WebView and a URL, whose run loads that URL into that
 * WebView again. BrowsingTest sees the load within 600 ms of looper time.
 */
package unnamed;

import android.webkit.WebView;

import com.pelmezo.uddoktaludo.MainActivity;

/** handleSslError's retry: loads the failed URL again. */
public final class SslRetryTask implements Runnable {

    public final MainActivity activity;
    public final WebView view;
    public final String url;

    public SslRetryTask(MainActivity activity, WebView view, String url) {
        this.activity = activity;
        this.view = view;
        this.url = url;
    }

    @Override
    public final void run() {
        view.loadUrl(url);
    }
}
