/*
 * Lets the user pick the active tablet area during setup, with an ActiveAreaSelector built on the
 * image, label and confirm button. The callback DeferredStep(5, this) and the false flag
 * set it apart from the main screen's selector, which has neither a button nor a callback. No
 * field holds the selector.
 */
package com.renreria.momijiprefs.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.momijiprefs.R;

import app.connect.ActiveAreaSelector;
import app.connect.BaseFragment;
import app.connect.DeferredStep;

public class MappingSelectFragment extends BaseFragment {

    @Override
    public final int layoutResId() {
        return R.layout.fragment_mapping_select;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView solvavel = view.findViewById(R.id.solvavel_image);
        TextView solvavelTextView = view.findViewById(R.id.selectedLocation);
        Button confirmButton = view.findViewById(R.id.confirm_button);

        new ActiveAreaSelector(
                requireContext(),
                solvavel,
                solvavelTextView,
                confirmButton,
                new DeferredStep(5, this),
                this.executor,
                false
        );
    }
}
