/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView: the published class needs androidx.core's
 * resources, and those name an API-31 attribute (android:lStar) that Debian's aapt (API-29
 * framework) cannot link. This one holds a layout manager and the decorations added to it, tells
 * the layout manager its size when laid out, and draws the decorations over itself when it draws.
 * It shows no items.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public final List<ItemDecoration> decorations = new ArrayList<>();
    public LayoutManager layoutManager;

    public RecyclerView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager != null) {
            layoutManager.width = r - l;
            layoutManager.height = b - t;
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(c, this);
        }
    }

    /** Draws over a RecyclerView; the RecyclerView calls onDrawOver after it has drawn itself. */
    public abstract static class ItemDecoration {
        public void onDrawOver(Canvas c, RecyclerView parent) {
        }
    }

    /** Places a RecyclerView's items; it knows the list's size and reads its padding. */
    public abstract static class LayoutManager {
        public RecyclerView recyclerView;
        public int width;
        public int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getPaddingTop() {
            return recyclerView == null ? 0 : recyclerView.getPaddingTop();
        }

        public int getPaddingBottom() {
            return recyclerView == null ? 0 : recyclerView.getPaddingBottom();
        }

        public int getPaddingLeft() {
            return recyclerView == null ? 0 : recyclerView.getPaddingLeft();
        }

        public int getPaddingRight() {
            return recyclerView == null ? 0 : recyclerView.getPaddingRight();
        }
    }
}
