package unnamed;

import android.app.AlertDialog;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * UI work of the activity; taskId picks which body runs.
 */
public final class UiTask implements Runnable {

    public final MainActivity activity;
    public final String first;
    public final String second;
    public final int taskId;

    public UiTask(MainActivity activity, String first, String second, int taskId) {
        this.activity = activity;
        this.first    = first;
        this.second   = second;
        this.taskId   = taskId;
    }

    @Override
    public void run() {
        switch (taskId) {
            case 3:
                // A push message: title and text
                new AlertDialog.Builder(activity).setTitle(first).setMessage(second)
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
        }
    }
}
