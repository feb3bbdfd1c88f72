package unnamed;

import android.content.Intent;

/** Start an activity for its result: the Intent goes out as it is, the result comes back as code and data. */
public final class ResultContract {

    public final Intent createIntent(Intent input) {
        return input;
    }

    public final ActivityResult parseResult(int resultCode, Intent data) {
        return new ActivityResult(resultCode, data);
    }
}
