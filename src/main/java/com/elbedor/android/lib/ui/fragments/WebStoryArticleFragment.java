/*
 * Shows one web page, given as a URL in the arguments, in a WebView created in code. newInstance
 * puts the URL in the arguments so it survives recreation. A plain WebViewClient keeps link clicks
 * inside this WebView instead of handing them to another app.
 */
package com.elbedor.android.lib.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbedor.android.lib.ui.fragments.supertypes.ElbedorFragment;

/**
 * The story's article page: its web page in a WebView.
 */
public class WebStoryArticleFragment extends ElbedorFragment {

    private static final String ARG_URL = "url";

    public static WebStoryArticleFragment newInstance(String url) {
        WebStoryArticleFragment fragment = new WebStoryArticleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments().getString(ARG_URL);
        // Without a URL the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
