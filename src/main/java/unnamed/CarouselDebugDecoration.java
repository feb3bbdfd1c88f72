/*
 * Debug overlay that draws one line across the RecyclerView at each keyline's loc. For a
 * horizontal carousel the lines are vertical, otherwise horizontal. The span runs across the
 * layout manager's size and is trimmed by padding on one side, depending on the orientation
 * helper's orientation.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.pandaludo.com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarouselDebugDecoration extends RecyclerView.ItemDecoration {
  /**
   * The initial 5-pixel width and magenta are overwritten on each draw.
   */
  public final Paint paint = new Paint();
  public final List<Keyline> keylines = Collections.unmodifiableList(new ArrayList<>());

  public CarouselDebugDecoration() {
    paint.setStrokeWidth(5.0f);
    paint.setColor(Color.MAGENTA);
  }

  @Override
  public final void onDrawOver(Canvas c, RecyclerView parent) {
    // Stroke width comes from a dimension resource and is re-read on every draw.
    float keylineWidth =
        parent
            .getResources()
            .getDimension(R.dimen.m3_carousel_debug_keyline_width);
    paint.setStrokeWidth(keylineWidth);

    for (Keyline keyline : keylines) {
      // A blend ratio of 0 returns the first colour unchanged, so every line is magenta.
      paint.setColor(ColorUtils.blendARGB(Color.MAGENTA, Color.BLUE, 0f));

      // When isHorizontal() is true, the line is vertical at x = the keyline's offset; otherwise it is horizontal at that y.
      if (((CarouselLayoutManager) parent.getLayoutManager()).isHorizontal()) {
        CarouselOrientation startHelper =
            ((CarouselLayoutManager) parent.getLayoutManager()).orientationHelper;
        // Orientation 0 gives top 0 and full height; otherwise top and bottom padding are
        // excluded.
        float top =
            startHelper.orientation == 0 ? 0 : startHelper.layoutManager.getPaddingTop();
        CarouselOrientation endHelper =
            ((CarouselLayoutManager) parent.getLayoutManager()).orientationHelper;
        int bottom =
            endHelper.orientation == 0
                ? endHelper.layoutManager.getHeight()
                : endHelper.layoutManager.getHeight() - endHelper.layoutManager.getPaddingBottom();
        c.drawLine(keyline.loc, top, keyline.loc, bottom, paint);
      } else {
        CarouselOrientation startHelper =
            ((CarouselLayoutManager) parent.getLayoutManager()).orientationHelper;
        // Orientation 0 excludes left and right padding; otherwise the line spans the full width.
        float left =
            startHelper.orientation == 0 ? startHelper.layoutManager.getPaddingLeft() : 0;
        CarouselOrientation endHelper =
            ((CarouselLayoutManager) parent.getLayoutManager()).orientationHelper;
        int right =
            endHelper.orientation == 0
                ? endHelper.layoutManager.getWidth() - endHelper.layoutManager.getPaddingRight()
                : endHelper.layoutManager.getWidth();
        c.drawLine(left, keyline.loc, right, keyline.loc, paint);
      }
    }
  }
}
