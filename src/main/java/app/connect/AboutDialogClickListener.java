/*
 * Click handler for an about dialog. For kind 0 it looks up a Navigator from
 * fragment.getParentFragment().getView() and navigates to the open-source screen with the
 * "readonly" argument set to true, then calls dismiss() on the fragment. Any other kind only calls
 * dismiss().
 */
package app.connect;

import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.AboutDialogFragment;

import navhost.NavigatorLookup;
import navigation.Navigator;

public final class AboutDialogClickListener implements View.OnClickListener {

    /**
     * 0 = open the open source screen and dismiss, otherwise only dismiss.
     */
    public final int kind;

    public final AboutDialogFragment fragment;

    public AboutDialogClickListener(final AboutDialogFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        switch (kind) {
            case 0:
                Navigator navController = NavigatorLookup.find(fragment.getParentFragment().getView());
                Bundle args = new Bundle();
                args.putBoolean("readonly", true);
                navController.navigate(R.id.action_aboutDialogFragment_to_opensourceFragment, args);
                // dismiss is called after navigate, so the navigation is issued first.
                fragment.dismiss();
                break;
            default:
                fragment.dismiss();
                break;
        }
    }
}
