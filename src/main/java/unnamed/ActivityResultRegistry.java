package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/** Launchers by request code: a launcher's request code is its place in the list. */
public final class ActivityResultRegistry {

    public final Activity activity;
    public final ArrayList<ActivityResultLauncher> launchers = new ArrayList<>();

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    /** The key names the registration; owner is the activity the launcher lives with. */
    public final ActivityResultLauncher register(String key, Activity owner, ResultContract contract,
            ResultCallback callback) {
        ActivityResultLauncher launcher = new ActivityResultLauncher(activity, launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    /** Hands a result to the callback registered under requestCode; false if none is. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        if (requestCode < 0 || requestCode >= launchers.size()) {
            return false;
        }
        ActivityResultLauncher launcher = launchers.get(requestCode);
        launcher.callback.onActivityResult(launcher.contract.parseResult(resultCode, data));
        return true;
    }
}
