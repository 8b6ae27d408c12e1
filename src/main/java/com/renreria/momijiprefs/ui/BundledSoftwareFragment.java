/*
 * Bundled-software screen with skip and register buttons. When FTE_COMPLETED is already true, it
 * calls PrefHelper.putFlag and navigates straight to the FTE end screen.
 */
package com.renreria.momijiprefs.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.SoftwareClickListener;
import util.PrefHelper;

public class BundledSoftwareFragment extends BaseFragment {
    @Override
    public int layoutResId() {
        return R.layout.fragment_bundled_software;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListener(view, R.id.skip_button, new SoftwareClickListener(this, 0));
        bindClickListener(view, R.id.register_button, new SoftwareClickListener(this, 1));

        SharedPreferences prefs = preferences.prefs;
        // The flag defaults to false, so the screen stays and shows its buttons until
        // FTE_COMPLETED has been stored as true.
        if (prefs.getBoolean("FTE_COMPLETED", false)) {
            // FTE was completed before: move straight on to the FTE end screen
            PrefHelper.putFlag(3, preferences.prefs, true);
            // This navigation runs after the buttons are bound, so the screen is left as soon as
            // its view is set up.
            navController.navigate(R.id.action_bundledSoftwareFragment_to_fteEndFragment, null);
        }
    }
}
