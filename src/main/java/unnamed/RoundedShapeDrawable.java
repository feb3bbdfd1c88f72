/*
 * Draws a rounded rectangle over the whole bounds. The shape model's proportional corner size
 * gives the radius, the fill colour list gives the colour for the current drawable state, and the
 * drawable's own alpha scales that colour's alpha. Each setter replaces a value in the shared
 * State and invalidates, so the next draw picks it up.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A drawable that fills its bounds with a rounded shape in one (state dependent) colour. */
public final class RoundedShapeDrawable extends Drawable {

    public final State drawableState = new State();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    /**
     * Drawable alpha from 0 to 255, kept apart from the paint so that it scales the fill colour's
     * own alpha rather than replacing it.
     */
    public int alpha = 255;

    public void setShapeAppearanceModel(ShapeModel shapeModel) {
        drawableState.shapeModel = shapeModel;
        invalidateSelf();
    }

    public void setFillColor(ColorStateList fillColor) {
        drawableState.fillColor = fillColor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until setFillColor has given a colour list.
        if (drawableState.fillColor == null) {
            return;
        }
        rect.set(getBounds());
        ProportionalCornerSize cornerSize = drawableState.shapeModel.cornerSize;
        // For 100 by 40 bounds and a fraction of 0.5, the radius is 20, so the short ends become
        // half circles.
        float radius = cornerSize == null ? 0f : cornerSize.getCornerSize(rect);
        // A state that the list has no entry for falls back to the list's default colour.
        int color = drawableState.fillColor.getColorForState(
                getState(), drawableState.fillColor.getDefaultColor());
        paint.setColor(color);
        // Integer scaling: a colour alpha of 128 with setAlpha(128) gives 128 * 128 / 255 = 64.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** What the drawable draws: its shape and its fill colour (none until set). */
    public static final class State {
        /**
         * Starts with a null corner size, so corners stay square until a model with a size is set.
         */
        public ShapeModel shapeModel = new ShapeModel(null);
        public ColorStateList fillColor;
    }

    /** A rounded shape; without a corner size its corners are square. */
    public static final class ShapeModel {
        public final ProportionalCornerSize cornerSize;

        public ShapeModel(ProportionalCornerSize cornerSize) {
            this.cornerSize = cornerSize;
        }

        /** The same shape with the given corner size. */
        public ShapeModel withCornerSize(ProportionalCornerSize cornerSize) {
            return new ShapeModel(cornerSize);
        }
    }
}
