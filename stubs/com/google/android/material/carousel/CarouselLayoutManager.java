/*
 * Stand-in for com.google.android.material.carousel.CarouselLayoutManager: CarouselDebugDecoration
 * reads B0() and q, members the published class does not have. This one only knows its orientation
 * (horizontal until set otherwise, as the published one starts); it places no items.
 */
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.CarouselOrientation;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    /** The orientation helper. */
    public CarouselOrientation q = new CarouselOrientation(0, this);

    /** 0 lays the items out horizontally, 1 vertically. */
    public void setOrientation(int orientation) {
        q = new CarouselOrientation(orientation, this);
    }

    /** Whether the items are laid out horizontally. */
    public boolean B0() {
        return q.orientation == 0;
    }
}
