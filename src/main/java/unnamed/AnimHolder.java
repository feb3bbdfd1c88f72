package unnamed;

import android.animation.Animator;
import android.view.animation.Animation;

/** A loaded fragment animation: either a view Animation or an Animator, the other is null. */
public final class AnimHolder {

    public final Animation animation;
    public final Animator animator;

    public AnimHolder(Animation animation) {
        this.animation = animation;
        this.animator = null;
    }

    public AnimHolder(Animator animator) {
        this.animation = null;
        this.animator = animator;
    }
}
