/*
 * Explains area mapping during setup; its single next button goes to NavigationClickListener with
 * code 7.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;

import app.connect.BaseFragment;
import app.connect.NavigationClickListener;

public class MappingHelpFragment extends BaseFragment {

    @Override
    public final int layoutResId() {
        return R.layout.fragment_mapping_help;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindClickListener(view, R.id.next_button, new NavigationClickListener(7, this));
    }
}
