/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView: CarouselDebugDecoration reads members the
 * published classes do not have (the layout manager's width and height fields, its paddingTop()...
 * methods, and a decoration's drawOver(Canvas, RecyclerView)). This one holds a layout manager and
 * the decorations added to it, tells the layout manager its size when laid out, and draws the
 * decorations over itself when it draws. It shows no items.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.ListItemDecoration;

public class RecyclerView extends ViewGroup {

    public final List<ListItemDecoration> decorations = new ArrayList<>();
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

    public void addItemDecoration(ListItemDecoration decoration) {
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
        for (ListItemDecoration decoration : decorations) {
            decoration.drawOver(c, this);
        }
    }

    /** Places a RecyclerView's items; it knows the list's size and reads its padding. */
    public abstract static class LayoutManager {
        public RecyclerView recyclerView;
        public int width;
        public int height;

        public int paddingTop() {
            return recyclerView == null ? 0 : recyclerView.getPaddingTop();
        }

        public int paddingBottom() {
            return recyclerView == null ? 0 : recyclerView.getPaddingBottom();
        }

        public int paddingLeft() {
            return recyclerView == null ? 0 : recyclerView.getPaddingLeft();
        }

        public int paddingRight() {
            return recyclerView == null ? 0 : recyclerView.getPaddingRight();
        }
    }
}
