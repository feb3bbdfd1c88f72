package unnamed;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * Brings push events to the activity: a new token becomes its fcmToken, and a message shows
 * while the app is in front.
 */
public final class AppStateListener implements PushManager.Listener {

    public final MainActivity activity;

    public AppStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToken(String token) {
        activity.fcmToken = token;
    }

    @Override
    public void onMessage(String title, String body) {
        if (MainActivity.isAppReady(activity)) {
            activity.dispatchUiMessage(title, body);
        }
    }
}
