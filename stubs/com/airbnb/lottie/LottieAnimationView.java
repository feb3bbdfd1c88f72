/*
 * Stand-in for com.airbnb.lottie.LottieAnimationView: the real view is an animation renderer, and
 * the app calls a member, c(), that the published library does not have. This one inflates from a
 * layout like an ImageView and can stop its (view) animation; it renders no Lottie file.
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
    public void c() {
        clearAnimation();
    }
}
