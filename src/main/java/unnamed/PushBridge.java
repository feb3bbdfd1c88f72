package unnamed;

import android.webkit.JavascriptInterface;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * The page's "PushInterface"/"OneSignalInterface" object: hands the page the push token and the
 * device id.
 */
public final class PushBridge {

    public final MainActivity activity;

    public PushBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getPushToken() {
        return PushManager.getToken(activity);
    }

    @JavascriptInterface
    public String getDeviceId() {
        return activity.deviceId;
    }
}
