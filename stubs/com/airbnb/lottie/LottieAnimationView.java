/*
 * Stand-in for com.airbnb.lottie.LottieAnimationView: the real view is an animation renderer built
 * on androidx.appcompat. This one inflates from a layout like an ImageView and can stop its (view)
 * animation; it renders no Lottie file.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops the animation. */
    public void cancelAnimation() {
        clearAnimation();
    }
}
