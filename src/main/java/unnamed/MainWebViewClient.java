/*
 * Keeps the minimal client's loading-state hooks through super and adds link routing, blank-page
 * detection, session saving and error handling. Links go through four checks in order: app or
 * messenger links get the prompt, and base-domain links stay in the WebView, rewritten when
 * buildLoadUrl adds parameters. Other links allowed in the app load normally, and the rest open in
 * the browser. Only main-frame errors change the screen.
 */
package unnamed;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * The client after setupWebView: routes links with MainActivity's rules, drives the loading state
 * and turns main-frame errors into the offline page or the error interface.
 */
public final class MainWebViewClient extends MinimalWebViewClient {

    public MainWebViewClient(MainActivity activity) {
        super(activity);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (MainActivity.isExternalAppUrl(activity, url) || MainActivity.isMessengerLink(activity, url)) {
            MainActivity.showExternalAppPrompt(view, activity, url);
            return true;
        }
        if (activity.isBaseDomainUrl(url)) {
            // The site's own page, with the app's parameters where it takes them
            String loadUrl = activity.buildLoadUrl(url);
            // When buildLoadUrl adds nothing, the WebView loads the link itself; otherwise the
            // rewritten address is loaded and returning true drops the original navigation.
            if (loadUrl.equals(url)) {
                return false;
            }
            view.loadUrl(loadUrl);
            return true;
        }
        if (MainActivity.shouldLoadInApp(activity, url)) {
            return false;
        }
        activity.openInBrowser(url);
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A page with an empty body is blank; about:blank is forceRefreshWebView's own step
        if (url != null && !url.equals("about:blank")) {
            // The script returns the trimmed body length as a string, so "0" means a missing body
            // or one that is only whitespace.
            view.evaluateJavascript("(function(){return document.body ? document.body.innerHTML.trim().length : 0;})()",
                    value -> {
                        if ("0".equals(value)) {
                            activity.handleBlankScreen(view, url);
                        }
                    });
        }
        // Runs on every finished page, about:blank included.
        activity.saveLoginSession();
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) {
            return;
        }
        // With no network the failure shows the offline page; with a network it is treated as a
        // site error.
        if (!activity.isNetworkAvailable()) {
            activity.showOfflinePage();
        } else {
            activity.showErrorInterface();
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (!request.isForMainFrame()) {
            return;
        }
        activity.showErrorInterface();
        // Replaces the error title with the message for this status code once showErrorInterface
        // has shown the interface.
        activity.errorTitle.setText(MainActivity.getHttpErrorMessage(response.getStatusCode()));
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        MainActivity.handleSslError(activity, view, handler, error, error.getUrl());
    }
}
