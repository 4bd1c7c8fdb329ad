/*
 * A ViewPager that intercepts touches only while exactly one pointer is down, so multi-finger
 * gestures stay with the page's image.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager of zoomable images: a gesture the pager cannot follow (several pointers while a page
 * zooms) is left to the page.
 */
public class TouchImageViewPager extends ViewPager {

    public TouchImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // If the pager's own interception throws IllegalArgumentException, the event counts as
            // not intercepted and stays with the page instead of propagating.
            return ev.getPointerCount() == 1 && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
