package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * The update dialog's buttons: id 0 is the primary, id 1 the secondary one. Each acts as
 * refreshDialogViews labels it in the current state.
 */
public final class UpdateButtonClickListener implements View.OnClickListener {

    public final AppUpdater updater;
    public final int        id;

    public UpdateButtonClickListener(AppUpdater updater, int id) {
        this.updater = updater;
        this.id      = id;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0:
                onPrimary();
                break;
            case 1:
                onSecondary();
                break;
            default:
                break;
        }
    }

    // Update now / Retry download, Install installs, Open settings asks for the install permission.
    private void onPrimary() {
        switch (updater.state) {
            case AVAILABLE:
            case FAILED:
                updater.startDownload();
                break;
            case READY:
                updater.install();
                break;
            case NEEDS_INSTALL_PERMISSION:
                // Only reached from API 26, where this settings page exists; onResume installs.
                updater.activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + updater.activity.getPackageName())));
                break;
            default:
                break;
        }
    }

    // Cancel stops the download, the failed state offers the website, otherwise Later snoozes.
    private void onSecondary() {
        switch (updater.state) {
            case DOWNLOADING:
                updater.cleanupDownloadState(false);
                break;
            case FAILED:
                updater.openDownloadPage();
                break;
            default:
                updater.snooze();
                if (updater.dialog != null) updater.dialog.dismiss();
                break;
        }
    }
}
