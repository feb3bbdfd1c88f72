package unnamed;

import android.webkit.WebView;

/** Reloads a WebView (handleBlankScreen on a login page). */
public final class ReloadTask implements Runnable {

    public final WebView view;

    /** Only 12 is passed; it selects nothing. */
    public ReloadTask(WebView view, int unused) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.reload();
    }
}
