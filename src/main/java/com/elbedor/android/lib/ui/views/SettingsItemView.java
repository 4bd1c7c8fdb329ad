package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elbedor.android.lib.R;

/**
 * A row of the settings screen.
 */
public class SettingsItemView extends LinearLayout {

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An e-mail to support that carries the message. */
    public static Intent getSupportIntent(Context context, String message) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }
}
