package com.elbedor.android.lib.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.ViewHelpFragment;

/**
 * The list of help pages; a tap opens the page in ViewHelpActivity.
 */
public class ListHelpActivity extends ElbedorActivity {

    private static final String[] HELP_FILES = {"copyright.html", "terms_conditions.html", "privacy_statements.html"};
    private static final int[] HELP_TITLES = {R.string.copyright, R.string.terms_and_conditions, R.string.privacy_statements};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_help);

        final String[] titles = new String[HELP_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(HELP_TITLES[i]);
        }
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), ViewHelpActivity.class);
                i.putExtra(ViewHelpFragment.EXTRA_HELPFILE, HELP_FILES[position]);
                startActivity(i);
            }
        });
        setContentView(list);
    }
}
