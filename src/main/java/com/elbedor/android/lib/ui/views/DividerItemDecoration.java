/*
 * Draws a thin divider under each visible RecyclerView row and reserves room for it.
 * getItemOffsets adds top space above each row and bottom space plus one pixel below it, and
 * onDraw paints a one-pixel line inside that reserved strip.
 */
package com.elbedor.android.lib.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1 px line under each row, inset by left and right; top and bottom are space around the rows.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int left, top, right, bottom;
    private final Paint paint = new Paint();

    public DividerItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        paint.setColor(0x1F000000);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The extra pixel below bottom gives the line its own space, so it never overlaps the next
        // row.
        outRect.set(0, top, 0, bottom + 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Example: with bottom = 8 and a child ending at 100, the line fills y 108 to 109, the
            // last pixel of the 9-pixel gap reserved below that child.
            int y = parent.getChildAt(i).getBottom() + bottom;
            c.drawRect(parent.getPaddingLeft() + left, y, parent.getWidth() - parent.getPaddingRight() - right, y + 1, paint);
        }
    }
}
