/*
 * Shows the privacy policy in a WebView, with accept and decline buttons wired to
 * PrivacyPolicyClickListener using codes 0 and 1. Read-only mode hides both buttons and the
 * agreement notice. Otherwise a stored PRIVACY_POLICY_ACCEPTED flag moves straight on to the next
 * onboarding screen.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.PrivacyPolicyClickListener;

public class PrivacyPolicyFragment extends BaseFragment {
    @Override
    public final int layoutResId() {
        return R.layout.fragment_privacy_policy;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be non-null before readonly is read; when they are null, an empty
        // Bundle is set, and a missing key gives false.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        boolean readOnly = getArguments().getBoolean("readonly", false);

        WebView webView = view.findViewById(R.id.pageHtml);

        String url = requireContext().getString(R.string.privacy_policy_html_path);
        loadWebPage(webView, url);

        bindClickListener(view, R.id.acceptButton, new PrivacyPolicyClickListener(this, 0));
        bindClickListener(view, R.id.declineButton, new PrivacyPolicyClickListener(this, 1));

        if (readOnly) {
            view.findViewById(R.id.acceptButton).setVisibility(View.GONE);
            view.findViewById(R.id.declineButton).setVisibility(View.GONE);
            view.findViewById(R.id.agreeNotice).setVisibility(View.GONE);
        } else {
            // Checked only outside read-only mode, so opening the page to read it again never
            // triggers the skip navigation.
            boolean accepted = this.preferences.prefs.getBoolean("PRIVACY_POLICY_ACCEPTED", false);
            if (accepted) {
                this.navController.navigate(R.id.action_privacyPolicyFragment_to_appNotNeededFragment, null);
            }
        }
    }
}
