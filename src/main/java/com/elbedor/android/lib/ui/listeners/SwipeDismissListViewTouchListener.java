/*
 * Follows one touch gesture at a time through onTouch. ACTION_DOWN finds the dismissable row under
 * the finger. ACTION_MOVE turns the gesture into a swipe once it passes the touch slop, then drags
 * the row. ACTION_UP or ACTION_CANCEL animates the row out or back. The pause works only when the
 * listener from makeScrollListener is set on the same list. Events are consumed only while
 * swiping, so taps and vertical scrolls still reach the list.
 */
package com.elbedor.android.lib.ui.listeners;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for ListView rows: a row dragged sideways past half its width slides out and is
 * reported to the callbacks; a shorter drag slides it back. Paused while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /**
         * Asked at touch-down; false makes that row unswipable for the gesture.
         */
        boolean canDismiss(int position);

        /**
         * Called once the slide-out animation ends, with the row's translation already reset to 0,
         * and here always with a single position; the callee must remove the item, or the row
         * shows again.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * Distance in pixels a finger must move sideways before the gesture counts as a swipe.
     */
    private final int slop;
    /**
     * Duration in milliseconds of the slide-out and slide-back animations.
     */
    private final long animationTime;
    private boolean paused;
    private float downX;
    private boolean swiping;
    private View downView;
    /**
     * Position of the row under the finger, valid only while downView is set.
     */
    private int downPosition = ListView.INVALID_POSITION;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        this.animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only finger-driven scrolling pauses swipes; a fling or an idle list allows them
                // again.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press during a touch scroll starts no swipe.
                if (paused) return false;
                downView = null;
                swiping = false;
                final Rect rect = new Rect();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    final View child = listView.getChildAt(i);
                    // Hit rects are in list coordinates, the same space as getX and getY for a
                    // listener set on the list.
                    child.getHitRect(rect);
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        final int position = listView.getPositionForView(child);
                        if (callbacks.canDismiss(position)) {
                            downView = child;
                            downPosition = position;
                            downX = event.getRawX();
                        }
                        // The loop stops at the first row hit, even when that row can't be
                        // dismissed.
                        break;
                    }
                }
                // ACTION_DOWN is never consumed, so the list still gets it for taps and scrolling.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null || paused) return false;
                final float deltaX = event.getRawX() - downX;
                // Only sideways movement is checked; for example, with a slop of 16 px, a 20 px
                // sideways drag starts the swipe.
                if (!swiping && Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Parents stop intercepting, and a synthetic ACTION_CANCEL makes the list drop
                    // its own press and scroll handling for this gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    final MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The row follows the finger from where it went down.
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) return false;
                final View view = downView;
                final int position = downPosition;
                final boolean wasSwiping = swiping;
                final float dx = event.getRawX() - downX;
                // State is cleared before the animation, so a new gesture can start while this row
                // animates.
                downView = null;
                swiping = false;
                if (!wasSwiping) return false;
                // Only an ACTION_UP past half the row width dismisses; for example, a 1080 px row
                // needs more than 540 px. ACTION_CANCEL always slides the row back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > view.getWidth() / 2f) {
                    view.animate().translationX(Math.signum(dx) * view.getWidth()).setDuration(animationTime)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The translation is reset before the callback because the row
                                    // view can be reused for another item.
                                    view.setTranslationX(0);
                                    callbacks.onDismiss(listView, new int[]{position});
                                }
                            });
                } else {
                    view.animate().translationX(0).setDuration(animationTime);
                }
                // A finished swipe consumes the event, so the list never treats it as a click.
                return true;
            default:
                return false;
        }
    }
}
