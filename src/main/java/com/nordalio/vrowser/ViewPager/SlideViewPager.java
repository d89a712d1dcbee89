package com.nordalio.vrowser.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; while off it takes no touch, so the touches reach
 * the views around it.
 */
public class SlideViewPager extends ViewPager {

    /**
     * Swiping is on until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While off, the event goes unconsumed and passes back up to the parent views.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While off, the pager never takes a gesture from its children, so they still get their
        // touches.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
