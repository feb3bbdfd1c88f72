package unnamed;

import android.util.Log;

import com.pandaludo.com.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads the update manifest into updater.info and offers a newer version in the dialog. An
 * automatic check skips a snoozed version until its snooze ends; a failed check is only shown to
 * the user who asked for it. checking is cleared whatever the outcome.
 */
public final class UpdateCheckCallback implements Callback {

    public final AppUpdater updater;
    public final boolean    userInitiated;

    public UpdateCheckCallback(AppUpdater updater, boolean userInitiated) {
        this.updater       = updater;
        this.userInitiated = userInitiated;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        fail(e);
        updater.checking = false;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try (Response r = response) {
            if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
            UpdateInfo info = new UpdateInfo(new JSONObject(r.body().string()));
            updater.info = info;
            if (info.versionCode <= updater.getInstalledVersionCode()) return;
            // The keys AppUpdater.snooze() writes
            if (!userInitiated
                    && updater.prefs.getLong("snoozed_version", -1L) == info.versionCode
                    && System.currentTimeMillis() < updater.prefs.getLong("snoozed_until", 0L)) {
                return;
            }
            AppUpdater.postToUiThread(updater, updater::showDialog);
        } catch (IOException | JSONException e) {
            fail(e);
        } finally {
            updater.checking = false;
        }
    }

    private void fail(Exception e) {
        Log.w(AppUpdater.class.getSimpleName(), "Update check failed", e);
        if (userInitiated) {
            AppUpdater.postToUiThread(updater, () -> updater.showErrorAndState(R.string.update_failed));
        }
    }
}
