package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

/** Reads values that a theme's attributes hold. */
public final class ThemeAttributes {

    /** The boolean the theme sets for attr, or defaultValue when the theme sets no boolean there. */
    public static boolean resolveBoolean(Resources.Theme theme, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (theme.resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
