/*
 * Checks a remote manifest for a newer build, downloads the APK into an app-private updates folder
 * and hands it to the system package installer, driving a custom dialog through UpdateState
 * values. checkForUpdate enqueues a manifest request answered by UpdateCheckCallback, and
 * startDownload enqueues FileDownloadCallback, which receives both a .part file and the final
 * target. Every state change made through setState re-renders the dialog via refreshDialogViews,
 * whose views are bound only in showDialog, so rendering does nothing until a dialog exists.
 * OkHttp callbacks arrive off the main thread, and postToUiThread routes work through the
 * activity's runOnUiThread.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.pandaludo.com.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class AppUpdater {

    private static final String UPDATE_MANIFEST_URL   = "https://game-site.example/app-update.json";
    private static final String FALLBACK_DOWNLOAD_URL = "https://game-site.example/";
    /**
     * Preference keys written by snooze; both hold longs, the snoozed versionCode and the
     * wall-clock time the snooze ends.
     */
    private static final String KEY_SNOOZED_VERSION   = "snoozed_version";
    private static final String KEY_SNOOZED_UNTIL     = "snoozed_until";
    // One day in milliseconds
    private static final long   SNOOZE_MS             = 86400000L;

    public final Activity   activity;
    public final SharedPreferences prefs;
    /**
     * Shared by the manifest check and the APK download: 15 s to connect, 60 s between reads.
     */
    public final OkHttpClient client;

    /**
     * Volatile, and methods copy it into a local before null-checking it, so a replacement from
     * another thread cannot change the value between the check and its use.
     */
    public volatile UpdateInfo         info;
    /**
     * Set by showDialog when a valid cached APK already exists; install only proceeds while it is
     * non-null and still exists on disk.
     */
    public          File               downloadedFile;
    public          Dialog             dialog;
    public          UpdateState        state = UpdateState.AVAILABLE;
    /**
     * Only the download call is stored here (the manifest check is not), so snooze and
     * cleanupDownloadState can cancel only a running download.
     */
    public          Call               pendingCall;
    /**
     * While true, further checkForUpdate calls return without sending another request.
     */
    public          boolean            checking;
    /**
     * Set to the check time in checkForUpdate and reset to 0 by cleanupDownloadState.
     */
    public          long               downloadStartTime;
    /**
     * Text shown in the FAILED state; set by showErrorAndState.
     */
    public          String             errorMessage;

    /**
     * Dialog views bound in showDialog; they stay null until the first dialog is built.
     */
    public View        progressContainer;
    public ProgressBar progressBar;
    public TextView    statusText;
    public Button      primaryButton;
    public Button      secondaryButton;

    public AppUpdater(Activity activity) {
        this.activity = activity;
        // Private preferences file "app_updater" holds the snooze keys and the optional
        // "manifest_url" override.
        this.prefs    = activity.getSharedPreferences("app_updater", Context.MODE_PRIVATE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        this.client = builder.build();
    }

    public static void postToUiThread(AppUpdater updater, Runnable runnable) {
        updater.activity.runOnUiThread(runnable);
    }

    /**
     * Uses the app's external files directory, or the cache directory when shared storage is
     * unavailable. For example, versionCode 42 gives updates/update-42.apk.
     */
    public final File apkFile(long versionCode) {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) dir = activity.getCacheDir();
        File folder = new File(dir, "updates");
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        return new File(folder, "update-" + versionCode + ".apk");
    }

    /**
     * userInitiated is passed to the callback and is not used here.
     */
    public final void checkForUpdate(boolean userInitiated) {
        if (checking) return;
        checking          = true;
        // This timestamp doubles as the cache-busting value, e.g. the manifest URL followed by
        // "?t=" and the current milliseconds.
        downloadStartTime = System.currentTimeMillis();

        // Cache-busting query string to avoid stale responses. The "manifest_url" setting (a run or
        // test pointing at another server) replaces the default address.
        String url = prefs.getString("manifest_url", UPDATE_MANIFEST_URL) + "?t=" + downloadStartTime;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Cache-Control", "no-cache");
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new UpdateCheckCallback(this, userInitiated));
    }

    /**
     * Deletes every file in the updates folder except update-<keep>.apk. With keep 42,
     * update-41.apk and update-42.apk.part are removed and update-42.apk stays. A negative
     * keepVersionCode deletes everything.
     */
    public final void deleteOldApks(long keepVersionCode) {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) dir = activity.getCacheDir();
        File folder = new File(dir, "updates");
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        File[] old  = folder.listFiles();
        if (old == null) return;
        File keep   = keepVersionCode >= 0 ? apkFile(keepVersionCode) : null;
        for (File f : old) {
            // Compared by name only, since every file listed comes from the same folder apkFile
            // uses.
            if (keep != null && f.getName().equals(keep.getName())) continue;
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
    }

    /**
     * Clears pendingCall and stores the message. With a dialog open it shows FAILED inside the
     * dialog; without one it falls back to a toast.
     */
    public final void showErrorAndState(int msg) {
        pendingCall = null;
        errorMessage = activity.getString(msg);
        if (dialog != null) {
            setState(UpdateState.FAILED);
            return;
        }
        showToast(msg);
    }

    /**
     * Returns 0 if the app's own package cannot be found, so any positive remote versionCode then
     * counts as newer.
     */
    public final long getInstalledVersionCode() {
        try {
            PackageInfo pkg = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            return PackageInfoCompat.getLongVersionCode(pkg);
        } catch (PackageManager.NameNotFoundException ex) {
            return 0;
        }
    }

    /**
     * A missing file sends the dialog back to AVAILABLE so the user can download again.
     */
    public final void install() {
        if (downloadedFile == null || !downloadedFile.exists()) {
            setState(UpdateState.AVAILABLE);
            return;
        }

        // From Android 8.0 each app needs the user's per-app permission to install packages, so
        // the dialog switches to a state whose button opens settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            setState(UpdateState.NEEDS_INSTALL_PERMISSION);
            return;
        }

        // The authority must match a FileProvider declared in the manifest with this
        // package-name-based authority, or getUriForFile throws.
        String  authority = activity.getPackageName() + ".fileprovider";
        Uri     uri       = FileProvider.getUriForFile(activity, authority, downloadedFile);
        Intent  intent    = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            // READY is set after the installer launches, so returning without installing leaves an
            // Install button in place.
            setState(UpdateState.READY);
        } catch (ActivityNotFoundException ex) {
            Log.e(AppUpdater.class.getSimpleName(), "No package installer found", ex);
            // With no installer available, the user is sent to the download page instead.
            openDownloadPage();
        }
    }

    /**
     * Accepts the file only if it parses as an APK, has this app's package name and has a
     * versionCode above the installed one. With installed 41, an APK with code 41 is rejected and
     * one with 42 passes.
     */
    public final boolean isValidApk(File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
        if (info == null) {
            Log.w(AppUpdater.class.getSimpleName(), "Downloaded file is not an APK");
            return false;
        }
        if (!activity.getPackageName().equals(info.packageName)) {
            Log.w(AppUpdater.class.getSimpleName(),
                    "APK package " + info.packageName + " does not match "
                            + activity.getPackageName());
            return false;
        }
        long apkVersionCode = PackageInfoCompat.getLongVersionCode(info);
        if (apkVersionCode <= getInstalledVersionCode()) {
            Log.w(AppUpdater.class.getSimpleName(),
                    "APK versionCode " + apkVersionCode
                            + " is not newer than the installed app");
            return false;
        }
        return true;
    }

    /**
     * Cancels any download and records a one-day snooze for optional updates; mandatory updates
     * are never snoozed.
     */
    public final void snooze() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        // Assigned directly rather than through setState, so the dialog views are not re-rendered.
        state = UpdateState.AVAILABLE;
        UpdateInfo info = this.info;
        if (info != null && !info.mandatory) {
            prefs.edit()
                    .putLong(KEY_SNOOZED_VERSION, info.versionCode)
                    .putLong(KEY_SNOOZED_UNTIL,
                            System.currentTimeMillis() + SNOOZE_MS)
                    .apply();
        }
    }

    /**
     * Resets a download that never finished: cancels the call, removes the partial file and goes
     * back to AVAILABLE. notify also tells the user with a toast. Other states are left alone.
     */
    public final void cleanupDownloadState(boolean notify) {
        // Cleared so a later download is not taken for the stuck one.
        downloadStartTime = 0L;
        // Captured before the state check; the versionCode is needed below to keep the finished
        // APK name.
        UpdateInfo info = this.info;
        if (state != UpdateState.DOWNLOADING) return;
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        // Keeps only the final APK name, so the .part file goes.
        deleteOldApks(info.versionCode);
        setState(UpdateState.AVAILABLE);
        if (notify) showToast(R.string.update_download_failed);
    }

    /**
     * Uses the manifest's apkUrl when it is non-empty, otherwise the site's home page, and opens
     * it in whatever app handles VIEW intents.
     */
    public final void openDownloadPage() {
        UpdateInfo info = this.info;
        String     url  = info != null && !info.apkUrl.isEmpty()
                ? info.apkUrl : FALLBACK_DOWNLOAD_URL;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
            showToast(R.string.update_failed);
        }
    }

    /**
     * Progress is visible and the primary button disabled only while DOWNLOADING. For mandatory
     * updates the secondary button is hidden (id 0) in every state except FAILED.
     */
    public final void refreshDialogViews() {
        if (dialog == null) return;
        UpdateInfo info = this.info;
        boolean mandatory = info != null && info.mandatory;
        progressContainer.setVisibility(state == UpdateState.DOWNLOADING ? View.VISIBLE : View.GONE);
        primaryButton.setEnabled(state != UpdateState.DOWNLOADING);
        statusText.setVisibility(View.VISIBLE);
        switch (state) {
            case AVAILABLE:
                // An optional update in AVAILABLE shows no status text at all.
                if (mandatory) {
                    statusText.setText(R.string.update_required_message);
                } else {
                    statusText.setVisibility(View.GONE);
                }
                primaryButton.setText(R.string.update_now);
                updateSecondaryButton(mandatory ? 0 : R.string.update_later);
                break;
            case DOWNLOADING:
                statusText.setVisibility(View.GONE);
                primaryButton.setText(R.string.downloading_update);
                updateSecondaryButton(mandatory ? 0 : R.string.update_cancel);
                break;
            case READY:
                statusText.setText(R.string.update_ready);
                primaryButton.setText(R.string.update_install);
                updateSecondaryButton(mandatory ? 0 : R.string.update_later);
                break;
            case NEEDS_INSTALL_PERMISSION:
                statusText.setText(R.string.update_allow_install_message);
                primaryButton.setText(R.string.update_open_settings);
                updateSecondaryButton(mandatory ? 0 : R.string.update_later);
                break;
            case FAILED:
                statusText.setText(errorMessage);
                primaryButton.setText(R.string.retry);
                // Shown even for mandatory updates, so a failed download always offers the website
                // as a way out.
                updateSecondaryButton(R.string.download_from_website);
                break;
            default:
                break;
        }
    }

    public final void setState(UpdateState state) {
        this.state = state;
        refreshDialogViews();
    }

    /**
     * Does nothing if the activity is closing or no manifest info exists. A dialog that is already
     * showing is only re-rendered, not rebuilt.
     */
    public final void showDialog() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (info == null) return;

        Dialog current = this.dialog;
        if (current != null && current.isShowing()) {
            refreshDialogViews();
            return;
        }

        File file = apkFile(info.versionCode);
        // exists() is checked first so a missing file skips parsing. A valid cached APK for this
        // version starts the dialog in READY.
        if (file.exists() && isValidApk(file)) {
            downloadedFile = file;
            state = UpdateState.READY;
        } else {
            state = UpdateState.AVAILABLE;
        }

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_update);
        // Back can dismiss only optional updates, and touches outside never do.
        dialog.setCancelable(!info.mandatory);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new UpdateDialogCancelListener(this));
        dialog.setOnDismissListener(new UpdateDialogDismissListener(this));

        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent window so the layout draws its own background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Padding is in raw pixels, not dp, so the side margin differs between screen
            // densities.
            window.getDecorView().setPadding(48, 0, 48, 0);
        }

        TextView titleView     = dialog.findViewById(R.id.update_title);
        TextView versionView   = dialog.findViewById(R.id.update_version);
        TextView changelogView = dialog.findViewById(R.id.update_changelog);
        statusText        = dialog.findViewById(R.id.update_status);
        progressContainer = dialog.findViewById(R.id.update_progress_container);
        progressBar       = dialog.findViewById(R.id.update_progress);
        primaryButton     = dialog.findViewById(R.id.update_primary);
        secondaryButton   = dialog.findViewById(R.id.update_secondary);

        titleView.setText(info.mandatory
                ? R.string.update_required_title : R.string.update_available_title);
        versionView.setText(activity.getString(R.string.update_version_label, info.versionName));
        changelogView.setText(info.changelog.isEmpty()
                ? activity.getString(R.string.update_default_changelog) : info.changelog);
        changelogView.setMovementMethod(new ScrollingMovementMethod());

        // Index 0 marks the primary button and 1 the secondary; the listener acts on that index.
        primaryButton.setOnClickListener(new UpdateButtonClickListener(this, 0));
        secondaryButton.setOnClickListener(new UpdateButtonClickListener(this, 1));

        // Renders the current state into the freshly bound views before the dialog appears.
        refreshDialogViews();
        dialog.show();
    }

    // A zero resource id hides the secondary button
    public final void updateSecondaryButton(int textRes) {
        secondaryButton.setVisibility(textRes == 0 ? View.GONE : View.VISIBLE);
        if (textRes != 0) {
            secondaryButton.setText(textRes);
        }
    }

    /**
     * Needs an open dialog because the download state is shown only there. An empty apkUrl fails
     * straight to FAILED without a request.
     */
    public final void startDownload() {
        if (dialog == null) return;

        UpdateInfo   info = this.info;
        if (info == null || info.apkUrl.isEmpty()) {
            showErrorAndState(R.string.update_download_failed);
            return;
        }

        // Clean old APKs first
        deleteOldApks(info.versionCode);

        // Target file
        File target = apkFile(info.versionCode);
        // For version 42 the download is written to update-42.apk.part; the callback gets both
        // paths.
        File tmp    = new File(target.getPath() + ".part");

        setState(UpdateState.DOWNLOADING);
        // The bar starts indeterminate.
        progressBar.setIndeterminate(true);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(info.apkUrl);
        Request request = requestBuilder.build();

        // Stored so snooze and cleanupDownloadState can cancel it.
        pendingCall = client.newCall(request);
        pendingCall.enqueue(new FileDownloadCallback(this, tmp, target));
    }

    public final void showToast(int msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
