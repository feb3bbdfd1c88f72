/*
 * Pairs one registration's activity, request code, contract and callback; launch builds the intent
 * through the contract and starts it under that request code.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/** Starts an activity for a result under its own request code. */
public final class ActivityResultLauncher {

    public final Activity activity;
    public final int requestCode;
    public final ResultContract contract;
    public final ResultCallback callback;

    public ActivityResultLauncher(Activity activity, int requestCode, ResultContract contract,
            ResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    public final void launch(Intent input) {
        // The request code is how ActivityResultRegistry.dispatchResult later finds this
        // launcher's contract and callback.
        activity.startActivityForResult(contract.createIntent(input), requestCode);
    }
}
