/*
 * Reads the ban check's answer on OkHttp's callback thread and moves every follow-up to the UI
 * thread. A banned answer sets the activity's banned flag and shows the dialog; a failed call, an
 * unreadable answer or a not-banned answer all continue the start with startAfterInit.
 */
package unnamed;

import android.util.Log;

import com.pelmezo.uddoktaludo.MainActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The ban check's answer, {"banned": true, "message": "..."}: a ban shows the ban dialog; any other
 * answer, or none, lets the start go on.
 */
public final class BanCheckCallback implements Callback {

    public final MainActivity activity;

    public BanCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("MainActivity", "Ban check failed: " + e.getMessage());
        activity.runOnUiThread(activity::startAfterInit);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The try-with-resources closes the response on every path, including the early return
        // after a ban.
        try (Response r = response) {
            JSONObject json = new JSONObject(r.body().string());
            if (json.optBoolean("banned", false)) {
                String message = json.optString("message", "Your account has been suspended.");
                activity.banned = true;
                activity.runOnUiThread(() -> activity.showBanDialog(message));
                return;
            }
        } catch (Exception e) {
            Log.w("MainActivity", "Unreadable ban check answer", e);
        }
        // Reached both after a not-banned answer and after a parse error, so a broken answer never
        // stops the start.
        activity.runOnUiThread(activity::startAfterInit);
    }
}
