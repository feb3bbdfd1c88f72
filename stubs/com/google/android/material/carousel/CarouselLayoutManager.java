/*
 * Stand-in for com.google.android.material.carousel.CarouselLayoutManager: CarouselDebugDecoration
 * reads its orientation helper, which the published class keeps to itself. This one only knows its
 * orientation (horizontal until set otherwise, as the published one starts); it places no items.
 */
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.CarouselOrientation;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    /** The orientation helper. */
    public CarouselOrientation orientationHelper = new CarouselOrientation(0, this);

    /** 0 lays the items out horizontally, 1 vertically. */
    public void setOrientation(int orientation) {
        orientationHelper = new CarouselOrientation(orientation, this);
    }

    /** Whether the items are laid out horizontally. */
    public boolean isHorizontal() {
        return orientationHelper.orientation == 0;
    }
}
