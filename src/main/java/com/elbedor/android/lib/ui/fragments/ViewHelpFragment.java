/*
 * Shows a help page from the app's assets in a WebView. onCreateView only finds the WebView, and
 * onActivityCreated loads the file named in the host intent from the folder for the current UI
 * language.
 */
package com.elbedor.android.lib.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;

public class ViewHelpFragment extends UlmFragment {

    public static final String EXTRA_HELPFILE = "helpfile";

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, so the container supplies layout params while
        // the fragment manager adds the view itself.
        View root = inflater.inflate(R.layout.viewhelp_fragment, container, false);

        this.webView = (WebView)root.findViewById(R.id.help);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read in onActivityCreated, when the host activity and its intent are available.
        String helpFile = this.getActivity().getIntent().getStringExtra(EXTRA_HELPFILE);

        String language = DeviceHelper.getCurrentDiscoverSupportedLanguageConstant().getUiLang();

        // The path is lib/help/<language>/<helpfile> under the asset root; for example, a helpfile
        // of a.html with language x loads lib/help/x/a.html.
        webView.loadUrl("file:///android_asset/lib/help/" + language + "/" + helpFile);
    }

}
