package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.pandaludo.com.R;

/** Small jobs that views post to their handler; the id picks which one runs. */
public final class ViewTask implements Runnable {

    public final Object target;
    public final int id;

    public ViewTask(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 16: {
                // RadialViewGroup's layout pass: every child but the centre view goes round a circle
                // of radius cornerSize about that centre, at even angles starting at the top.
                RadialViewGroup group = (RadialViewGroup) target;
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
                                child.getId(), R.id.circle_center, group.cornerSize, angle);
                        angle += 360f / count;
                    }
                }
                constraints.applyTo(group);
                break;
            }
        }
    }
}
