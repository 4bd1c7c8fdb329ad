/*
 * Builds one information row in code: a one-dp grey divider with id view_line, then a padded
 * horizontal row whose first text view takes the spare width. The second text view is attached
 * only for types B and C. The caller fills the row through the setData method that matches its
 * type. Rows created with a phone, website, Facebook or Twitter mode become clickable, and a tap
 * turns the first text into a dial or view intent.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;

/**
 * One row of the place information: a divider (view_line), then one value (A), two values (B) or
 * a label and a value (C). Phone rows dial, web rows open the page.
 */
public class PoiInformationView extends LinearLayout implements View.OnClickListener {

    public enum ViewType { VIEW_TYPE_A, VIEW_TYPE_B, VIEW_TYPE_C }

    public enum Mode { ADDRESS, BOOKING_PRICE, BOOKING_STARS, PRICE_AND_WIFI, PHONE, WEBSITE, FACEBOOK, TWITTER }

    private final Mode mode;
    private final TextView tvFirst;
    private final TextView tvSecond;

    public PoiInformationView(Context ctx, ViewType type) {
        this(ctx, type, null);
    }

    public PoiInformationView(Context ctx, ViewType type, Mode mode) {
        super(ctx);
        this.mode = mode;
        setOrientation(VERTICAL);
        View line = new View(ctx);
        line.setId(R.id.view_line);
        line.setBackgroundColor(0xFFDDDDDD);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, DeviceHelper.dpToPx(1)));
        LinearLayout row = new LinearLayout(ctx);
        int pad = DeviceHelper.dpToPx(12);
        row.setPadding(pad, pad, pad, pad);
        tvFirst = new TextView(ctx);
        tvSecond = new TextView(ctx);
        row.addView(tvFirst, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Type A rows never attach tvSecond, so text set on it there is not shown.
        if (type != ViewType.VIEW_TYPE_A) row.addView(tvSecond);
        addView(row);
        // Other modes, including the null mode from the two-argument constructor, leave the row
        // without a click listener.
        if (mode == Mode.PHONE || mode == Mode.WEBSITE || mode == Mode.FACEBOOK || mode == Mode.TWITTER) setOnClickListener(this);
    }

    public void setDataA(String text) {
        tvFirst.setText(text);
    }

    public void setDataB(String priceHtml, String wifiLabel, boolean html) {
        tvFirst.setText(html ? Html.fromHtml(priceHtml) : priceHtml);
        tvSecond.setText(wifiLabel);
    }

    public void setDataC(String label, String value) {
        tvFirst.setText(label);
        tvSecond.setText(value);
    }

    @Override
    public void onClick(View v) {
        // The intent target is always read from the first text view, whatever the row type.
        String value = tvFirst.getText().toString();
        Uri uri;
        if (mode == Mode.PHONE) {
            uri = Uri.parse("tel:" + value);
        } else if (value.startsWith("http")) {
            uri = Uri.parse(value);
        } else {
            uri = Uri.parse((mode == Mode.FACEBOOK ? "https://www.facebook.com/" : mode == Mode.TWITTER ? "https://twitter.com/" : "http://") + value);
        }
        // ACTION_DIAL only opens the dialer with the number filled in; every other mode uses
        // ACTION_VIEW.
        DeviceHelper.startImplicitIntent(getContext(), new Intent(mode == Mode.PHONE ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, uri));
    }
}
