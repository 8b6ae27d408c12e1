/*
 * Screen shown when the app is not needed. It offers continue and close buttons, and on API 33 and
 * below it first navigates on to the permission screen.
 */
package com.renreria.momijiprefs.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;

import app.connect.AppNotNeededClickListener;
import app.connect.BaseFragment;

public class AppNotNeededFragment extends BaseFragment {

    @Override
    public int layoutResId() {
        return R.layout.fragment_app_not_needed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // TIRAMISU is API 33, so the navigation runs on 33 and below. On 34 and above the fragment
        // stays put with its two buttons.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            // The permission fragment is shown on devices < API 34 only
            navController.navigate(
                    R.id.action_appNotNeededFragment_to_permissionFragment, null);
        }
        // Both buttons share AppNotNeededClickListener, told apart by the 0 and 1 argument.
        bindClickListener(view, R.id.continue_button, new AppNotNeededClickListener(this, 0));
        bindClickListener(view, R.id.close_button, new AppNotNeededClickListener(this, 1));
    }
}
