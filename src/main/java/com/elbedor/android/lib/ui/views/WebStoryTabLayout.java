/*
 * A TabLayout with a flag that, when cleared, intercepts and consumes every touch so the tabs
 * cannot be tapped; while the flag is set, touches behave normally.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The story's tab strip; with paging disabled, tab taps are swallowed and the page stays.
 */
public class WebStoryTabLayout extends TabLayout {

    private boolean pagingEnabled = true;

    public WebStoryTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while paging is disabled takes the event from the tab views, and
        // onTouchEvent then reports it handled without passing it to TabLayout.
        return !pagingEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !pagingEnabled || super.onTouchEvent(ev);
    }
}
