package unnamed;

import android.content.DialogInterface;

/** The update dialog is gone, so the updater forgets it. */
public final class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {

    public final AppUpdater updater;

    public UpdateDialogDismissListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        updater.dialog = null;
    }
}
