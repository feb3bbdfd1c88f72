package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * The file chooser's result for the page: the picked files (several through ClipData, one as data)
 * or the camera photo when its file was written; a cancelled chooser answers null.
 */
public final class ResultCallback {

    public final MainActivity activity;

    public ResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    public final void onActivityResult(ActivityResult result) {
        Uri[] uris = null;
        Intent data = result.data;
        if (result.resultCode == Activity.RESULT_OK) {
            ClipData clip = data != null ? data.getClipData() : null;
            if (clip != null) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                uris = new Uri[]{data.getData()};
            } else if (activity.cameraFile != null && activity.cameraFile.length() > 0L) {
                uris = new Uri[]{activity.cameraUri};
            }
        }
        activity.finishFileChooser(uris);
    }
}
