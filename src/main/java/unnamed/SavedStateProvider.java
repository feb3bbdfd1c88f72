package unnamed;

import android.os.Bundle;

/**
 * The state kept under "androidx:appcompat". The activity has no compat delegate whose state
 * would go there, so it saves an empty Bundle.
 */
public final class SavedStateProvider {

    public final BaseActivity activity;

    public SavedStateProvider(BaseActivity activity) {
        this.activity = activity;
    }

    public final Bundle saveState() {
        return new Bundle();
    }
}
