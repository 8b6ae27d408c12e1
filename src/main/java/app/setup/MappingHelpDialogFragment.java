/*
 * Builds the dialog from fragment_mapping_help_dialog using the BaseDialog theme style. Its F
 * override finds ok_button in the view it is given and attaches a dismiss handler to that button.
 */
package app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.q_2;

import com.renreria.momijiprefs.R;

/**
 * Dialog that shows the mapping help; the OK button closes it.
 */
public class MappingHelpDialogFragment extends q_2 {

    @Override
    public final int Q() {
        return R.style.Theme_SolvavelPrefs_BaseDialog;
    }
    @Override
    public final void u(Bundle savedInstanceState) {
        super.u(savedInstanceState);
    }

    @Override
    public final View v(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Passing false leaves the inflated view unattached. viewGroup only supplies its layout
        // parameters, and the view is returned for the caller to place.
        return layoutInflater.inflate(R.layout.fragment_mapping_help_dialog, viewGroup, false);
    }

    @Override
    public final void F(View view) {
        final var okButton = (Button) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(v -> {
            this.dismiss();});
    }
}
