/*
 * A started service that calls PushManager.subscribe once for each start command and stops itself
 * for that start id. START_NOT_STICKY keeps the system from restarting it if killed, and binding
 * returns null.
 */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Subscribes this install to the push service's messages, then stops.
 */
public final class NotificationSubscriptionService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, NotificationSubscriptionService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.subscribe();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
