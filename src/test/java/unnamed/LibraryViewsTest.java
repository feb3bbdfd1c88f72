/*
 * Robolectric tests drive four of the app's view helpers inside one activity that is set up once
 * per test instance. The tests check line-height theming, radial child placement, fragment
 * animation choice and caching, and carousel debug drawing. Each test builds its objects directly,
 * sets package-visible fields by hand, and then reads those fields or measured positions back. The
 * helper methods each build a component in one known state, so every assertion covers a single
 * case.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.OperationState.REMOVED;
import static unnamed.OperationState.VISIBLE;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.pandaludo.com.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** LineHeightTextView: the appearance's line height applies unless the theme flag is off or it has none. */
    @Test
    public void lineHeightFollowsThemeFlag() {
        // 24dp turned into pixels and rounded, so at a density of 2 the expected line height is
        // 48.
        int px = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        Context on = new ContextThemeWrapper(activity, R.style.ThemeOverlay_LineHeight_On);
        Context off = new ContextThemeWrapper(activity, R.style.ThemeOverlay_LineHeight_Off);
        // Index 1 is the LineHeightTextView's height; with no overlay or with the flag on, it
        // takes the appearance's 24dp.
        assertEquals(px, lineHeights(activity, R.style.TextAppearance_LineHeight)[1]);
        assertEquals(px, lineHeights(on, R.style.TextAppearance_LineHeight)[1]);
        int[] flagOff = lineHeights(off, R.style.TextAppearance_LineHeight);
        int[] noHeight = lineHeights(activity, android.R.style.TextAppearance_Small);
        // With the flag off, the custom view must ignore the appearance's height and match a plain
        // TextView.
        assertNotEquals(px, flagOff[1]);
        assertEquals(flagOff[0], flagOff[1]);
        // An appearance without a line height leaves both views at the same default.
        assertEquals(noHeight[0], noHeight[1]);
    }

    /** Line heights of a TextView and a LineHeightTextView given the same appearance. */
    private static int[] lineHeights(Context context, int appearance) {
        // Both views get the same context and appearance, so any difference in line height comes
        // from LineHeightTextView alone.
        TextView plain = new TextView(context);
        plain.setTextAppearance(context, appearance);
        LineHeightTextView view = new LineHeightTextView(context, null, 0);
        view.setTextAppearance(context, appearance);
        return new int[] {plain.getLineHeight(), view.getLineHeight()};
    }

    /** RadialViewGroup: round white background, initViews after inflation, child ids, children round the circle. */
    @Test
    public void radialViewGroupLaysChildrenRoundCircle() {
        // A one-element array lets the anonymous subclass count calls, because a local int cannot
        // be changed from inside it.
        int[] inits = {0};
        RadialViewGroup dial = new RadialViewGroup(activity, null) {
            @Override
            public void initViews() {
                inits[0]++;
            }
        };
        dial.onFinishInflate(); // as LayoutInflater does once a layout's children are added
        assertEquals(1, inits[0]);
        assertSame(dial.backgroundShape, dial.getBackground());
        assertEquals(Color.WHITE, dial.backgroundShape.drawableState.fillColor.getDefaultColor());
        RectF box = new RectF(0, 0, 100, 100); // half the side: a circle
        // A corner size of 50 on a 100-wide box means the corners are fully rounded.
        assertEquals(50f, dial.backgroundShape.drawableState.shapeModel.cornerSize.getCornerSize(box), 0f);

        activity.setContentView(dial);
        // The radius is set after inflation and before children are added, so it applies when the
        // children are placed.
        dial.radius = 100;
        View[] children = new View[3];
        for (int i = 0; i < 3; i++) {
            dial.addView(children[i] = new View(activity));
            assertNotEquals(View.NO_ID, children[i].getId());
        }
        // Lets queued main-thread work, such as layout, run before any positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View center = dial.findViewById(R.id.circle_center);
        for (int i = 0; i < 3; i++) {
            View c = children[i];
            // Three children are spaced 360/3 degrees apart, giving 0, 120 and 240.
            assertEquals(120f * i, ((ConstraintLayout.LayoutParams) c.getLayoutParams()).circleAngle, 0.01f);
            // Compares the midpoints of the child and the centre view, since halving the sum of
            // the edges gives the midpoint; with a child at 200..220 and the centre at 195..205,
            // dx = (420 - 400) / 2 = 10.
            double dx = (c.getLeft() + c.getRight() - center.getLeft() - center.getRight()) / 2.0;
            double dy = (c.getTop() + c.getBottom() - center.getTop() - center.getBottom()) / 2.0;
            assertEquals(100, Math.hypot(dx, dy), 1);
        }
    }

    /** FragmentAnimationLoader: explicit ids, else the transit, pick it; anim vs animator; result cached. */
    @Test
    public void fragmentAnimationLoaderPicksAndCaches() {
        int[] ids = {R.animator.fragment_open_enter, R.animator.fragment_open_exit,
            R.animator.fragment_close_enter, R.animator.fragment_close_exit};
        for (int i = 0; i < 4; i++) { // enter, exit, popEnter, popExit; the transit is unused
            assertAnimator(ids[i], loader(ids, 4099, i % 2 == 0 ? VISIBLE : REMOVED, i > 1));
        }
        // With no explicit ids, the transit decides: 4097 with VISIBLE gives the open-enter
        // animator.
        assertAnimator(R.animator.fragment_open_enter, loader(null, 4097, VISIBLE, false));
        assertAnimator(R.animator.fragment_close_exit, loader(null, 8194, REMOVED, false));
        assertAnimator(R.animator.fragment_fade_enter, loader(null, 4099, VISIBLE, false));
        // A popped REMOVED fragment with transit 4099 still gets the fade exit animator.
        assertAnimator(R.animator.fragment_fade_exit, loader(null, 4099, REMOVED, true));

        // Only the enter id is set; fade_in is a view animation, so the holder should carry an
        // Animation and no Animator.
        FragmentAnimationLoader anim = loader(new int[] {android.R.anim.fade_in, 0, 0, 0}, 0, VISIBLE, false);
        AnimHolder first = anim.loadAnimation(activity);
        assertTrue(first.animation instanceof AlphaAnimation);
        assertNull(first.animator);
        // A second load must return the cached holder itself, not a new one.
        assertSame(first, anim.loadAnimation(activity));
    }

    private static FragmentAnimationLoader loader(int[] ids, int transit, OperationState state, boolean pop) {
        BaseFragment fragment = new BaseFragment();
        fragment.animationInfo = new FragmentAnimInfo();
        fragment.animationInfo.transition = transit;
        if (ids != null) {
            fragment.setAnimations(ids[0], ids[1], ids[2], ids[3]);
        }
        FragmentAnimationLoader loader =
            new FragmentAnimationLoader(new FragmentOperation(fragment, state), null);
        // isPop is set after construction, so it is in place before any load.
        loader.isPop = pop;
        return loader;
    }

    private void assertAnimator(int expected, FragmentAnimationLoader loader) {
        AnimHolder loaded = loader.loadAnimation(activity);
        assertNull(loaded.animation);
        // Animators have no value equality, so both are reduced to a description of their values
        // and compared as strings.
        assertEquals(describe(AnimatorInflater.loadAnimator(activity, expected)), describe(loaded.animator));
    }

    private static String describe(Animator a) {
        // A ValueAnimator adds its value holders, an AnimatorSet adds its children depth-first,
        // and any other animator adds nothing.
        String s = a instanceof ValueAnimator ? Arrays.toString(((ValueAnimator) a).getValues()) : "";
        for (Animator child : a instanceof AnimatorSet ? ((AnimatorSet) a).getChildAnimations() : List.<Animator>of()) {
            s += describe(child);
        }
        return s;
    }

    /** CarouselDebugDecoration: stroke from the dimension, one line per keyline (none yet), both orientations. */
    @Test
    public void carouselDebugDecorationDrawsOverList() {
        RecyclerView list = new RecyclerView(activity);
        CarouselLayoutManager manager = new CarouselLayoutManager();
        list.setLayoutManager(manager);
        CarouselDebugDecoration decoration = new CarouselDebugDecoration();
        list.addItemDecoration(decoration);
        // A layout pass gives the layout manager a size of 1080 by 800 before anything is drawn.
        list.layout(0, 0, 1080, 800);
        int[] lines = {0};
        // A small bitmap-backed canvas that only counts drawLine calls, so the test can see how
        // many keyline lines are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines[0]++;
            }
        };
        float width = activity.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);
        // 0 is horizontal and 1 is vertical, so both branches of the decoration get drawn.
        for (int orientation = 0; orientation < 2; orientation++) {
            manager.setOrientation(orientation);
            list.draw(canvas);
            assertEquals(width, decoration.paint.getStrokeWidth(), 0f);
        }
        // The line count is summed over both draws, so an empty keyline list means no line was
        // drawn in either orientation.
        assertEquals(decoration.keylines.size(), lines[0]);
    }
}
