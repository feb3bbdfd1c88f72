/*
 * Receives the update download on OkHttp's thread, streams the body into the temp file, renames it
 * to the target, then checks it with isValidApk. Every UI change goes through
 * AppUpdater.postToUiThread. A failure at any step deletes the temp file and reports
 * update_download_failed unless the call was cancelled; success stores the file as downloadedFile
 * and sets READY.
 */
package unnamed;

import android.util.Log;

import com.pandaludo.com.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Streams the APK into tmp (the ".part" file) with the dialog's progress bar, then moves it to
 * target. Only a file isValidApk accepts is kept (READY); anything else ends FAILED with
 * update_download_failed. A cancelled call stays quiet.
 */
public final class FileDownloadCallback implements Callback {

    public final AppUpdater updater;
    public final File       tmp;
    public final File       target;

    public FileDownloadCallback(AppUpdater updater, File tmp, File target) {
        this.updater = updater;
        this.tmp     = tmp;
        this.target  = target;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        fail(call, e);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try (Response r = response) {
            // A non-2xx status becomes an IOException, so it takes the same failure path as a
            // network error.
            if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
            ResponseBody body  = r.body();
            long         total = body.contentLength();
            // contentLength is -1 when the length is unknown; the bar then stays indeterminate.
            if (total > 0) {
                AppUpdater.postToUiThread(updater, () -> updater.progressBar.setIndeterminate(false));
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf  = new byte[8192];
                long   done = 0;
                int    last = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // An integer share of the bytes so far, e.g. 4,096 of 8,192 gives 50. With an
                    // unknown length it stays -1, never above last, so nothing is posted.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    // Posting only when the percent rises keeps it to at most 101 UI updates, one
                    // per value from 0 to 100.
                    if (percent > last) {
                        last = percent;
                        AppUpdater.postToUiThread(updater, () -> updater.progressBar.setProgress(percent));
                    }
                }
            }
            if (!tmp.renameTo(target)) throw new IOException("Cannot move " + tmp + " to " + target);
        } catch (IOException e) {
            fail(call, e);
            return;
        }
        // Validation runs off the UI thread, and an invalid file is deleted before the outcome is
        // posted.
        boolean valid = updater.isValidApk(target);
        if (!valid) target.delete();
        AppUpdater.postToUiThread(updater, () -> {
            // A cancel that lands before this post runs suppresses both the error and READY.
            if (call.isCanceled()) return;
            if (!valid) {
                updater.showErrorAndState(R.string.update_download_failed);
                return;
            }
            updater.downloadedFile = target;
            updater.setState(UpdateState.READY);
        });
    }

    private void fail(Call call, IOException e) {
        tmp.delete();
        if (call.isCanceled()) return;
        Log.w(AppUpdater.class.getSimpleName(), "APK download failed", e);
        AppUpdater.postToUiThread(updater, () -> updater.showErrorAndState(R.string.update_download_failed));
    }
}
