package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/** Hands a back press to the callback added last. */
public final class OnBackPressedDispatcher {

    public final ArrayList<BackPressCallback> callbacks = new ArrayList<>();

    /** owner is the activity the callback lives with. */
    public final void addCallback(Activity owner, BackPressCallback callback) {
        callbacks.add(callback);
    }

    /** False when no callback took the press (the activity then handles it itself). */
    public final boolean onBackPressed() {
        if (callbacks.isEmpty()) {
            return false;
        }
        callbacks.get(callbacks.size() - 1).handleOnBackPressed();
        return true;
    }
}
