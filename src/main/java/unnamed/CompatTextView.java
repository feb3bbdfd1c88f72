package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The TextView the app's text views build on. */
public class CompatTextView extends TextView {

    public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
