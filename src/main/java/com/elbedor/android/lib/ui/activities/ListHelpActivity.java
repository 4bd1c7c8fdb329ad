package com.elbedor.android.lib.ui.activities;

import android.os.Bundle;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

/**
 * The list of help pages.
 */
public class ListHelpActivity extends ElbedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_help);
    }
}
