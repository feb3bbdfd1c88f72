package unnamed;

import android.content.DialogInterface;

/** Back on the (non-mandatory, so cancelable) update dialog snoozes the offered version. */
public final class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {

    public final AppUpdater updater;

    public UpdateDialogCancelListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        updater.snooze();
    }
}
