/*
 * Abstract ConstraintLayout base that inflates its own layout, paints a white background shape and
 * reads a radius from styled attributes. Each child added or removed re-posts a single
 * RadialLayoutTask on the view's handler, and subclasses set up their views in initViews after
 * inflation.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pandaludo.com.R;

public abstract class RadialViewGroup extends ConstraintLayout {

  public final RoundedShapeDrawable backgroundShape;
  public final RadialLayoutTask layoutRunnable;
  public int radius;

  public RadialViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs, R.attr.materialClockStyle);
    LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);

    backgroundShape = new RoundedShapeDrawable();
    // Corner size is set to a proportion of 0.5, applied to the shape's current model.
    ProportionalCornerSize cornerTreatment = new ProportionalCornerSize(0.5f);
    backgroundShape.setShapeAppearanceModel(
        backgroundShape.drawableState.shapeModel.withCornerSize(cornerTreatment));
    backgroundShape.setFillColor(ColorStateList.valueOf(Color.WHITE));
    setBackground(backgroundShape);

    TypedArray a =
        context.obtainStyledAttributes(
            attrs, Styleable.RADIAL_VIEW_GROUP, R.attr.materialClockStyle, 0);
    // The first styleable index is the radius in pixels, defaulting to 0.
    radius = a.getDimensionPixelSize(0, 0);
    layoutRunnable = new RadialLayoutTask(this);
    a.recycle();
  }

  @Override
  public final void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);

    // Children get generated ids because ConstraintLayout constraints refer to views by id.
    if (child.getId() == View.NO_ID) {
      child.setId(generateViewId());
    }

    Handler handler = getHandler();
    if (handler != null) {
      // Removing before posting collapses several adds into one pending run. While detached (no
      // handler) nothing is scheduled.
      handler.removeCallbacks(layoutRunnable);
      handler.post(layoutRunnable);
    }
  }

  @Override
  public final void onFinishInflate() {
    super.onFinishInflate();
    initViews();
  }

  @Override
  public final void onViewRemoved(View view) {
    super.onViewRemoved(view);

    Handler handler = getHandler();
    if (handler != null) {
      handler.removeCallbacks(layoutRunnable);
      handler.post(layoutRunnable);
    }
  }

  public abstract void initViews();

  @Override
  public final void setBackgroundColor(int color) {
    backgroundShape.setFillColor(ColorStateList.valueOf(color));
  }
}
