/*
 * Click handler for the app-not-needed screen. Kind 0 navigates to the permission screen with no
 * arguments. Any other kind finishes the fragment's activity.
 */
package app.connect;

import android.view.View;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.AppNotNeededFragment;

public final class AppNotNeededClickListener implements View.OnClickListener {

    /**
     * 0 = go to the permission screen, otherwise finish the activity.
     */
    public final int kind;

    public final AppNotNeededFragment fragment;

    public AppNotNeededClickListener(final AppNotNeededFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override public void onClick(final View v) {
        switch (kind) {
            case 0:
                fragment.navController.navigate(R.id.action_appNotNeededFragment_to_permissionFragment, null);
                break;
            default:
                fragment.getActivity().finish();
                break;
        }
    }
}
