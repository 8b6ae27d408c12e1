/*
 * Opens the first-time setup flow with a start button, handled by NavigationClickListener with
 * code 5. When FTE_COMPLETED is already stored, it moves straight on to the main screen.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.NavigationClickListener;

public class FteStartFragment extends BaseFragment {

    @Override
    public final int layoutResId() {
        return R.layout.fragment_fte_start;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindClickListener(view, R.id.start_button, new NavigationClickListener(5, this));

        // The flag defaults to false, so on a fresh install the start screen stays visible.
        if (this.preferences.prefs.getBoolean("FTE_COMPLETED", false)) {
            this.navController.navigate(R.id.action_fteStartFragment_to_mainFragment, null);
        }
    }
}
