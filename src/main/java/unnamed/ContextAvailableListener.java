package unnamed;

import android.content.Context;

/**
 * Runs as the activity is created: takes back the "androidx:appcompat" state that SavedStateProvider
 * saved. It holds nothing to apply, so taking it back is all there is to do.
 */
public final class ContextAvailableListener {

    public final BaseActivity activity;

    public ContextAvailableListener(BaseActivity activity) {
        this.activity = activity;
    }

    public final void onContextAvailable(Context context) {
        activity.savedStateController.registry.consumeRestoredStateForKey("androidx:appcompat");
    }
}
