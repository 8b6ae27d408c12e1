/*
 * Stand-in for the support library's DialogFragment: the fragment's view is shown in a Dialog
 * themed by getTheme(); dismiss() closes it and takes it off the navigator's stack.
 */
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

import navhost.NavigatorLookup;
import navigation.Navigator;

public class DialogFragment extends Fragment {
    public Dialog dialog;

    public int getTheme() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = new Dialog(getActivity(), getTheme());
        if (getView() != null) {
            dialog.setContentView(getView());
        }
        dialog.setOnCancelListener(d -> dismiss());
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.dismiss();
            dialog = null;
        }
        android.app.Fragment parent = getParentFragment();
        Navigator navigator = parent == null ? null : NavigatorLookup.find(parent.getView());
        if (navigator != null) {
            navigator.dismissed(this);
        } else if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** The stand-in commits the removal allowing state loss either way. */
    public void dismissAllowingStateLoss() {
        dismiss();
    }
}
