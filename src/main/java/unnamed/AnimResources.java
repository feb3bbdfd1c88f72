package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/** Looks up animation resources. */
public final class AnimResources {

    /**
     * The animation resource that attr (e.g. android.R.attr.activityOpenEnterAnimation) names in the
     * theme's window animation style, or 0 when it names none.
     */
    public static int resolveTransitAttr(Context context, int attr) {
        TypedValue style = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, style, true);
        TypedArray a = context.obtainStyledAttributes(style.resourceId, new int[] {attr});
        int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }
}
