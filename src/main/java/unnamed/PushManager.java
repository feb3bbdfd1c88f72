package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pushservice.PushServiceClient;

/**
 * Keeps this install's push token and passes the push service's tokens and messages on to the
 * listeners (the activity's AppStateListener).
 */
public final class PushManager {

    /** What the listeners are told. */
    public interface Listener {
        void onToken(String token);

        void onMessage(String title, String body);
    }

    private static final String PREFS     = "push";
    private static final String KEY_TOKEN = "token";

    public static final List<Listener> listeners = new ArrayList<>();

    /** The token this install holds, or null before the push service issued one. */
    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }

    /** Asks the push service for a token; keeps it and tells the listeners when it arrives. */
    public static void register(Context context) {
        final Context app = context.getApplicationContext();
        PushServiceClient.requestToken(token -> {
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onToken(token);
            }
        });
    }

    /** Subscribes this install to the push service's messages, which then reach the listeners. */
    public static void subscribe() {
        PushServiceClient.subscribe((title, body) -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onMessage(title, body);
            }
        });
    }
}
