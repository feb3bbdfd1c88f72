package unnamed;

import android.graphics.RectF;

/** A corner size that is a fraction of the shape's shorter side, so 0.5 makes a circle. */
public final class ProportionalCornerSize {

    public final float fraction;

    public ProportionalCornerSize(float fraction) {
        this.fraction = fraction;
    }

    public float getCornerSize(RectF bounds) {
        return fraction * Math.min(bounds.width(), bounds.height());
    }
}
