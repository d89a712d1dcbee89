/*
 * Extends the Material AppBarLayout behavior so that a fling, a non-touch nested scroll, is halted
 * once the app bar reaches either end of its range. Both nested-scroll callbacks first let the
 * base behavior move the bar and then check the resulting offset.
 */
package com.nordalio.vrowser.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Uses the distance the scroll could not consume, the part left over after the bar and the
        // scrolling view have taken theirs.
        stopNestedScrollIfNeeded(dyUnconsumed, abl, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    /**
     * An offset of 0 means fully expanded and -getTotalScrollRange() means fully collapsed; for
     * example, with a range of 200, an offset of -200 and dy 30 stops the fling, since the bar can
     * move no further that way. Touch drags pass through unchanged.
     */
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout abl, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) { // fling type
            int currentOffset = getTopAndBottomOffset();
            if (dy < 0 && currentOffset == 0) { // dragging upscroll && top of child
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH); // stop scrolling
            }
            if (dy > 0 && currentOffset == -abl.getTotalScrollRange()) { // dragging downscroll && bottom of child
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH); // stop scrolling
            }
        }
    }
}
