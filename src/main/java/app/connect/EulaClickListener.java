/*
 * Handles the two EULA screen buttons. Action 0 saves Boolean.TRUE under flag 2 through PrefHelper
 * in the fragment's preferences and moves on to the privacy policy screen. Any other action code
 * closes the host activity.
 */
package app.connect;

import android.view.View;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.EulaFragment;

import util.PrefHelper;

public final class EulaClickListener implements View.OnClickListener {
    private final int action;
    private final EulaFragment fragment;

    public EulaClickListener(EulaFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                PrefHelper.putFlag(2, fragment.preferences.prefs, Boolean.TRUE);
                fragment.navController.navigate(R.id.action_eulaFragment_to_privacyPolicyFragment, null);
                return;
            default:
                fragment.requireActivity().finish();
        }
    }
}
