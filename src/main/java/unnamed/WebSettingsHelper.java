package unnamed;

import android.webkit.WebSettings;

/** setupWebView's settings that exist from API 26 on. */
public final class WebSettingsHelper {

    public static void apply(WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }
}
