package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

/** Looks up animation resources. */
public final class AnimResources {

    /**
     * The animation resource that attr (e.g. android.R.attr.activityOpenEnterAnimation) names in the
     * activity animation style, or 0 when it names none.
     */
    public static int resolveTransitAttr(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(
                android.R.style.Animation_Activity, new int[] {attr});
        int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }
}
