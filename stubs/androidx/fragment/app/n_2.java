/*
 * Stand-in for the support library's DialogFragment (shrunk name n_2): the fragment's view is
 * shown in a Dialog themed by Q(); P(a, b) dismisses it and takes it off the navigator's stack.
 */
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

import navhost.NavigatorLookup;
import navigation.Navigator;

public class n_2 extends v_2 {
    public Dialog dialog;

    public int Q() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = new Dialog(getActivity(), Q());
        if (G != null) {
            dialog.setContentView(G);
        }
        dialog.setOnCancelListener(d -> P(false, false));
        dialog.show();
    }

    public void P(boolean allowStateLoss, boolean fromOnDismiss) {
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.dismiss();
            dialog = null;
        }
        Navigator navigator = w == null ? null : NavigatorLookup.find(w.G);
        if (navigator != null) {
            navigator.dismissed(this);
        } else if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

}
