/*
 * Shows the end-user licence page in a WebView, with accept and decline buttons wired to
 * EulaClickListener using codes 0 and 1. In read-only mode the buttons and the agreement notice
 * are hidden, so the page only displays the text. Otherwise a stored EULA_ACCEPTED flag sends the
 * flow straight on to the privacy policy screen.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.EulaClickListener;

public class EulaFragment extends BaseFragment {
    @Override
    public final int layoutResId() {
        return R.layout.fragment_eula;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The arguments must be non-null before the readonly flag is read; when they are null, an
        // empty Bundle is set, and a missing key then yields false.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        boolean readOnly = getArguments().getBoolean("readonly", false);

        WebView webView = (WebView) view.findViewById(R.id.pageHtml);

        String url = requireContext().getString(R.string.eula_html_path);
        loadWebPage(webView, url);

        // Listeners are attached even in read-only mode; the buttons are hidden below instead of
        // left unwired.
        bindClickListener(view, R.id.acceptButton, new EulaClickListener(this, 0));
        bindClickListener(view, R.id.declineButton, new EulaClickListener(this, 1));

        if (readOnly) {
            view.findViewById(R.id.acceptButton).setVisibility(View.GONE);
            view.findViewById(R.id.declineButton).setVisibility(View.GONE);
            view.findViewById(R.id.agreeNotice).setVisibility(View.GONE);
        } else {
            boolean accepted = this.preferences.prefs.getBoolean("EULA_ACCEPTED", false);
            if (accepted) {
                // Navigation happens after the listeners are attached, so a user who already
                // accepted passes through this screen without being asked again.
                this.navController.navigate(R.id.action_eulaFragment_to_privacyPolicyFragment, null);
            }
        }
    }
}
