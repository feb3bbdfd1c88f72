package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pandaludo.com.R;

/** An extension of {@link CompatTextView} that supports line height attributes. */
public final class LineHeightTextView extends CompatTextView {

  public LineHeightTextView(
      Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The line height from the appearance is applied only when the theme flag resolves true; it
   * defaults to true. Index 2 is tried before index 4.
   */
  @Override
  public final void setTextAppearance(Context context, int resId) {
    super.setTextAppearance(context, resId);
    if (ThemeAttributes.resolveBoolean(
        context.getTheme(), R.attr.textAppearanceLineHeightEnabled, true)) {
      TypedArray ta = context.getTheme().obtainStyledAttributes(resId, Styleable.MATERIAL_TEXT_APPEARANCE);
      int lineHeightDimen =
          resolveDimensionPixelSize(getContext(), ta, 2, 4);
      ta.recycle();

      // A negative value means neither index gave a dimension, so the current line height stays.
      if (lineHeightDimen >= 0) {
        setLineHeight(lineHeightDimen);
      }
    }
  }

  /* Resolves a dimension pixel size from TypedArray indices, prioritizing the first valid one. */
  public static int resolveDimensionPixelSize(
      Context context, TypedArray ta, int... indices) {
    // Default to -1 if a valid dimension pixel size value cannot be found
    int dimen = -1;
    // Stops at the first index that yields a non-negative size. With no indices, or none
    // resolving, it returns -1.
    for (int i = 0; i < indices.length && dimen < 0; i++) {
      int index = indices[i];

      // Check if this value is set to a textAppearance attribute. If it is, resolve it from the
      // referenced textAppearance. Otherwise, get it's dimension pixel size directly.
      TypedValue value = new TypedValue();
      // TYPE_ATTRIBUTE marks a theme attribute reference, so it must be resolved against the
      // current theme.
      if (ta.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
        TypedArray referencedTa =
            context
                .getTheme()
                .obtainStyledAttributes(new int[] {value.data});

        // Add the default since this will be retrieving from the dynamically referenced text
        // appearance.
        dimen = referencedTa.getDimensionPixelSize(0, -1);
        referencedTa.recycle();
      } else {
        // The value may still be set to a dimension directly. Add default since dimension may not
        // exist.
        dimen = ta.getDimensionPixelSize(index, -1);
      }
    }

    return dimen;
  }
}
