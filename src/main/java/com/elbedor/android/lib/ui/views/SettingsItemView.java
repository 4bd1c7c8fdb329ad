/*
 * A horizontal settings row at least 56 dp high that inflates its title and check box from a
 * layout. bind fills them from a string resource, a value and a change listener, and a tap
 * anywhere on the row toggles the box. A static helper builds the support e-mail intent.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbedor.android.lib.R;

/**
 * A row of the settings screen: a title and a check box; a tap anywhere on the row toggles it.
 */
public class SettingsItemView extends LinearLayout {

    private final TextView tvTitle;
    private final CheckBox cbValue;

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 56 dp is converted to pixels with the display density, then truncated.
        setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));
        inflate(context, R.layout.view_settings_item, this);
        tvTitle = (TextView) findViewById(R.id.settings_tv_title);
        cbValue = (CheckBox) findViewById(R.id.settings_cb_value);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the box's current change listener, so a row tap reports a change
                // the same way a tap on the box does.
                cbValue.toggle();
            }
        });
    }

    /** Shows the title and the current value; the listener hears each change. */
    public void bind(int titleId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        tvTitle.setText(titleId);
        // The listener is cleared before setChecked, so applying the bound value, for example when
        // a row is bound again, does not report a change the user never made.
        cbValue.setOnCheckedChangeListener(null);
        cbValue.setChecked(checked);
        cbValue.setOnCheckedChangeListener(listener);
    }

    /** An e-mail to support that carries the message. */
    public static Intent getSupportIntent(Context context, String message) {
        // The mailto URI names no recipient; the subject is the app name and the body is the
        // message.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }
}
