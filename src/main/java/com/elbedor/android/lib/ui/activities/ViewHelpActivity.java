package com.elbedor.android.lib.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

public class ViewHelpActivity extends ElbedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewhelp);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is enabled on the toolbar set just above, so it can lead back from this
        // page.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("helpfile")) {
                String helpfile = getIntent().getExtras().getString("helpfile");
                if (helpfile.equals("copyright.html")) {
                    setTitle(R.string.copyright);
                } else if (helpfile.equals("terms_conditions.html")) {
                    setTitle(R.string.terms_and_conditions);
                } else if (helpfile.equals("privacy_statements.html")) {
                    setTitle(R.string.privacy_statements);
                } else {
                    setTitle(R.string.help);
                }
            } else {
                setTitle(R.string.help);
            }
        } else {
            setTitle(R.string.help);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no option items.
        return true;
    }

}
