/*
 * Routes the activity's lifecycle to small helpers. onCreate hands the saved bundle to the
 * saved-state registry before it calls each context-available listener. onSaveInstanceState lets
 * the registry add its state after the platform's own. Results and back presses go first to the
 * registry and the dispatcher. Only what they do not claim falls through to the platform's default
 * handling.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity base MainActivity builds on: a saved-state registry, context-available listeners,
 * activity results handed to registered callbacks, and back presses handed to a dispatcher.
 */
public class BaseActivity extends Activity {

    public final SavedStateController savedStateController = new SavedStateController();
    public final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry(this);
    /** Numbers the keys that launchers are registered under. */
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public final ArrayList<ContextAvailableListener> contextAvailableListeners = new ArrayList<>();
    public final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();

    public final void addOnContextAvailableListener(ContextAvailableListener listener) {
        contextAvailableListeners.add(listener);
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before the listeners run, because ContextAvailableListener consumes a key
        // from this bundle; it is null on a first start.
        savedStateController.registry.restoredState = savedInstanceState;
        for (ContextAvailableListener listener : contextAvailableListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so the registry's entries are added to a bundle the platform has
        // already filled.
        savedStateController.registry.performSave(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // dispatchResult returns false for a request code outside the launcher list, e.g. one no
        // launcher was registered under, so the platform handles it.
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // The dispatcher returns false when nothing handled the press, and only then does the
        // default back behaviour run.
        if (!onBackPressedDispatcher.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
