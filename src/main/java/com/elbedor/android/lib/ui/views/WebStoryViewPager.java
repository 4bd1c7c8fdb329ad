/*
 * A ViewPager whose swiping can be switched off: with the flag cleared it neither intercepts nor
 * handles touches.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The story's pager; with paging disabled, it cannot be swiped.
 */
public class WebStoryViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public WebStoryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False here leaves the touch with the child page, and false from onTouchEvent makes the
        // pager ignore drags; page changes made through code are not affected.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
