package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channel setup and notification data helpers.
 */
public final class NotificationUtils {

    /** Creates the app's notification channel (Android 8+). */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("push", "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** The first value that is not null, or null. */
    public static String firstNonNull(String... values) {
        for (String value : values) {
            if (value != null) return value;
        }
        return null;
    }
}
