package unnamed;

import android.view.View;

import com.pelmezo.uddoktaludo.MainActivity;

/** The error interface's retry button: hide the error and load the site again. */
public final class ClickAction implements View.OnClickListener {

    public final MainActivity activity;

    public ClickAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.hideErrorInterface();
        activity.loadWebsite();
    }
}
