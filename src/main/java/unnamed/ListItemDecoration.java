package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/** Draws over a RecyclerView; the RecyclerView calls drawOver after it has drawn itself. */
public abstract class ListItemDecoration {

    public abstract void drawOver(Canvas c, RecyclerView parent);
}
