/*
 * Click handler for the about dialog's buttons. Mode 0 navigates from the dialog's view to the
 * open-source screen with readonly set to true, then calls P(false, false) on the fragment; any
 * other mode makes only that P call.
 */
package app.setup;

import android.os.Bundle;
import android.view.View;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.AboutDialogFragment;

import navsupport.NavigationLookup;

public final class AboutDialogClickListener implements View.OnClickListener {
  public final AboutDialogFragment fragment;
  public final int mode;

  public AboutDialogClickListener(AboutDialogFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    switch (mode) {
      case 0 -> {
        var navController = NavigationLookup.fromView(fragment.w.G);
        var params = new Bundle();
        params.putBoolean("readonly", true);
        navController.navigate(R.id.action_aboutDialogFragment_to_opensourceFragment, params);
        fragment.P(false, false);
      }
      default -> fragment.P(false, false);
    }
  }
}
