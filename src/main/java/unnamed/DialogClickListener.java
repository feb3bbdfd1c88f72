/*
 * One listener class serves both ban dialog buttons; the id fixed at construction, not the button
 * index, picks the action.
 */
package unnamed;

import android.content.DialogInterface;

import com.pelmezo.uddoktaludo.MainActivity;

/** The ban dialog's buttons: 1 Get Help (the support link), 2 Exit App. */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int id;

    public DialogClickListener(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (id == 1) {
            activity.openInBrowser(activity.telegramUrl);
        } else {
            activity.finish();
        }
    }
}
