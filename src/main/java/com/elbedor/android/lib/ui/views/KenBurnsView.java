/*
 * An ImageView that crops to fill and, on each new bitmap, resets its scale and animates a 20%
 * zoom over ten seconds.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that slowly zooms in once its bitmap is set.
 */
public class KenBurnsView extends ImageView {

    private static final long DURATION_MS = 10000;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Resetting to 1 restarts the zoom from full size for every new bitmap instead of
        // continuing from the scale the last animation reached.
        setScaleX(1f);
        setScaleY(1f);
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(DURATION_MS).start();
    }
}
