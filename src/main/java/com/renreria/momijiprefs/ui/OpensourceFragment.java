/*
 * Shows the open-source notices page in a WebView, with an OK button handled by
 * NavigationClickListener with code 8.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.NavigationClickListener;

public class OpensourceFragment extends BaseFragment {

    @Override
    public final int layoutResId() {
        return R.layout.fragment_opensource;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be non-null before this screen goes on; when they are null, an empty
        // Bundle is set.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }

        WebView webView = view.findViewById(R.id.pageHtml);

        String url = requireContext().getString(R.string.opensource_html_path);
        loadWebPage(webView, url);

        bindClickListener(view, R.id.okButton, new NavigationClickListener(8, this));
    }
}
