/*
 * Handles the privacy policy screen's buttons. Mode 0 calls k1_2.e(6, ..., true) on the fragment's
 * preferences and then navigates to the app-not-needed screen; any other mode calls finish on what
 * the fragment's J() returns.
 */
package app.setup;

import android.view.View;

import androidx.fragment.app.k1_2;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.PrivacyPolicyFragment;

public final class PrivacyPolicyClickListener implements View.OnClickListener {

  public final PrivacyPolicyFragment fragment;
  public final int mode;

  public PrivacyPolicyClickListener(PrivacyPolicyFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    switch (mode) {
      case 0 -> {
        k1_2.e(6, fragment.settings.prefs, true);
        fragment.navController.navigate(R.id.action_privacyPolicyFragment_to_appNotNeededFragment, null);
      }
      default -> fragment.J().finish();
    }
  }
}
