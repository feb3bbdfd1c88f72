package unnamed;

import com.pandaludo.com.R;

/**
 * Attribute arrays for obtainStyledAttributes. Each is sorted by id, as that call requires, so
 * framework attributes come before the app's own.
 */
public final class Styleable {

    /**
     * Text appearance attributes. Index 2 is the framework line height and index 4 the app's; the
     * others are text appearance attributes that keep those indices in id order.
     */
    public static final int[] MATERIAL_TEXT_APPEARANCE = {
        android.R.attr.textSize,
        android.R.attr.textStyle,
        android.R.attr.lineHeight,
        android.R.attr.textFontWeight,
        R.attr.lineHeight
    };

    /** RadialViewGroup: index 0 is the radius its children are laid round. */
    public static final int[] RADIAL_VIEW_GROUP = {R.attr.materialCircleRadius};
}
