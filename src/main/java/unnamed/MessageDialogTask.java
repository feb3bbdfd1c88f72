/*
 * Builds and shows an AlertDialog on the activity with the push message's title and text and one
 * OK button, whose null listener only dismisses it.
 */
package unnamed;

import android.app.AlertDialog;

import com.pelmezo.uddoktaludo.MainActivity;

/**
 * A push message shown in a dialog: its title and text.
 */
public final class MessageDialogTask implements Runnable {

    public final MainActivity activity;
    public final String title;
    public final String message;

    public MessageDialogTask(MainActivity activity, String title, String message) {
        this.activity = activity;
        this.title    = title;
        this.message  = message;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
