/*
 * Dialog fragment whose onCreateView, getTheme and onViewCreated overrides inflate the mapping-help
 * layout, choose the base dialog theme, and wire the OK button.
 */
package app.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.renreria.momijiprefs.R;

/**
 * Dialog with mapping help; its OK button dismisses it.
 */
public class MappingHelpDialogFragment extends DialogFragment {

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Passes false for attachToRoot, so the inflated view is returned without being added to
        // the container.
        return inflater.inflate(R.layout.fragment_mapping_help_dialog, group, false);
    }

    @Override public final int getTheme() { return R.style.Theme_SolvavelPrefs_BaseDialog; }

    @Override public final void onViewCreated(View v, Bundle savedInstanceState) {
        Button button = v.findViewById(R.id.ok_button);
        // Kind 6 of NavigationClickListener calls dismiss() on this fragment.
        button.setOnClickListener(new NavigationClickListener(6, this));
    }
}
