package unnamed;

import android.webkit.WebView;

/** Reloads a WebView (handleBlankScreen on a login page). */
public final class ReloadTask implements Runnable {

    public final WebView view;

    public ReloadTask(WebView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.reload();
    }
}
