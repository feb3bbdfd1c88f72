package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.pandaludo.com.R;

/**
 * RadialViewGroup's layout pass, posted to its handler: every child but the centre view goes round
 * a circle of the group's radius about that centre, at even angles starting at the top.
 */
public final class RadialLayoutTask implements Runnable {

    public final RadialViewGroup group;

    public RadialLayoutTask(RadialViewGroup group) {
        this.group = group;
    }

    @Override
    public void run() {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() != R.id.circle_center) {
                count++;
            }
        }
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(group);
        float angle = 0f;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() != R.id.circle_center) {
                constraints.constrainCircle(
                        child.getId(), R.id.circle_center, group.radius, angle);
                angle += 360f / count;
            }
        }
        constraints.applyTo(group);
    }
}
