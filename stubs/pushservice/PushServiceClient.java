/*
 * Stand-in for a push service's client library. The push service (a server that gives each install
 * a token and sends messages to devices) cannot run here, so this client issues one random,
 * UUID-based token per process and hands a message to the app when a run or test calls
 * deliver(title, body), if the app has subscribed. Like a client library's callbacks, the token
 * and messages arrive later, on the main thread.
 */
package pushservice;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PushServiceClient {

    public interface TokenCallback {
        void onToken(String token);
    }

    public interface Receiver {
        void onMessage(String title, String body);
    }

    private static String token;
    private static Receiver receiver;

    /** Issues this install's token to the callback. */
    public static void requestToken(final TokenCallback callback) {
        if (token == null) {
            token = "push-" + UUID.randomUUID();
        }
        final String issued = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onToken(issued));
    }

    /** Makes this install receive messages through the receiver. */
    public static void subscribe(Receiver messageReceiver) {
        receiver = messageReceiver;
    }

    /** Simulates the service sending this install a message; dropped when nobody subscribed. */
    public static void deliver(final String title, final String body) {
        final Receiver target = receiver;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onMessage(title, body));
        }
    }
}
