/*
 * Ends the first-time setup flow with a single done button, handled by NavigationClickListener
 * with code 4.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.NavigationClickListener;

public class FteEndFragment extends BaseFragment {

    @Override
    public final int layoutResId() {
        return R.layout.fragment_fte_end;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindClickListener(view, R.id.done_button, new NavigationClickListener(4, this));
    }
}
