/*
 * Relays network changes from ConnectivityManager's callback thread. A new network is handed to
 * MainActivity.onNetworkRestored on the UI thread, and a lost one only clears networkAvailable.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import com.pelmezo.uddoktaludo.MainActivity;

/** Tells MainActivity when the network comes and goes. */
public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

    public final MainActivity activity;

    public ConnectivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        activity.runOnUiThread(() -> MainActivity.onNetworkRestored(activity));
    }

    @Override
    public final void onLost(Network network) {
        // Written straight from the callback thread, without posting to the UI thread.
        activity.networkAvailable = false;
    }
}
