package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Providers registered under a key; saving the activity's state puts each provider's Bundle under
 * its key, and after a recreation that Bundle can be taken back once.
 */
public final class SavedStateRegistry {

    public final LinkedHashMap<String, SavedStateProvider> providers = new LinkedHashMap<>();
    /** The state the activity was recreated with, or null. */
    public Bundle restoredState;

    public final void registerSavedStateProvider(String key, SavedStateProvider provider) {
        providers.put(key, provider);
    }

    public final void performSave(Bundle outState) {
        for (Map.Entry<String, SavedStateProvider> entry : providers.entrySet()) {
            outState.putBundle(entry.getKey(), entry.getValue().saveState());
        }
    }

    public final Bundle consumeRestoredStateForKey(String key) {
        if (restoredState == null) {
            return null;
        }
        Bundle state = restoredState.getBundle(key);
        restoredState.remove(key);
        return state;
    }
}
