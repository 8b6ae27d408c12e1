/*
 * Click handler for the privacy policy screen. Kind 0 calls PrefHelper.putFlag with 6 and TRUE on
 * the fragment's preferences, then navigates to the app-not-needed screen. Any other kind calls
 * finish() on the result of the fragment's requireActivity().
 */
package app.connect;

import android.view.View;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.PrivacyPolicyFragment;

import util.PrefHelper;

/**
 * Click listener for the privacy policy screen.
 */
public final class PrivacyPolicyClickListener implements View.OnClickListener {

    public final int kind;

    public final PrivacyPolicyFragment fragment;

    /**
     * @param fragment the target fragment
     * @param kind 0 = accept and go on, otherwise finish the activity
     */
    public PrivacyPolicyClickListener(final PrivacyPolicyFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        switch (kind) {
            case 0:
                // Called before navigate, so the preferences are written before the screen
                // changes.
                PrefHelper.putFlag(6, fragment.preferences.prefs, Boolean.TRUE);
                fragment.navController.navigate(R.id.action_privacyPolicyFragment_to_appNotNeededFragment, null);
                break;
            default:
                fragment.requireActivity().finish();
                break;
        }
    }
}
