package app.setup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.k1_2;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.BundledSoftwareFragment;

public final class BundledSoftwareClickListener implements View.OnClickListener {

  public final BundledSoftwareFragment fragment;
  public final int mode;

  public BundledSoftwareClickListener(BundledSoftwareFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Both modes write the same flag and go to the end screen. The default mode first passes a
    // VIEW intent for the registration URL to O().
    switch (mode) {
      case 0 -> {
        k1_2.e(3, fragment.settings.prefs, true);
        fragment.navController.navigate(R.id.action_bundledSoftwareFragment_to_fteEndFragment, null);
      }
      default -> {
        final var intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.m(R.string.bundled_software_registration_url)));
        fragment.O(intent);
        k1_2.e(3, fragment.settings.prefs, true);
        fragment.navController.navigate(R.id.action_bundledSoftwareFragment_to_fteEndFragment, null);
      }
    }
  }
}
