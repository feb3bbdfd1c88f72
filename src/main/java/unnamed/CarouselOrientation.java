package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** A carousel's orientation (0 horizontal, 1 vertical) and the layout manager it measures. */
public final class CarouselOrientation {

    public final int orientation;
    public final RecyclerView.LayoutManager layoutManager;

    public CarouselOrientation(int orientation, RecyclerView.LayoutManager layoutManager) {
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }
}
