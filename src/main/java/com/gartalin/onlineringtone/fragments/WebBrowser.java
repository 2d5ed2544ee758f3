/*
 * Shows a web page as the fragment's only view, loading the URL from the arguments as soon as the
 * view is made.
 */
package com.gartalin.onlineringtone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of its "url" argument inside the app.
 */
public class WebBrowser extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // With a WebViewClient set, links followed in the page load in this view rather than being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
