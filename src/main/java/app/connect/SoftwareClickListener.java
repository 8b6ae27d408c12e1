package app.connect;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.BundledSoftwareFragment;

import util.PrefHelper;

public final class SoftwareClickListener implements View.OnClickListener {

  public final BundledSoftwareFragment fragment;
  public final int mode;

  public SoftwareClickListener(BundledSoftwareFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Both modes write the same flag and go to the end screen. The default mode first passes a
    // VIEW intent for the registration URL to startActivity.
    switch (mode) {
      case 0 -> {
        PrefHelper.putFlag(3, fragment.preferences.prefs, true);
        fragment.navController.navigate(R.id.action_bundledSoftwareFragment_to_fteEndFragment, null);
      }
      default -> {
        final var intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.bundled_software_registration_url)));
        fragment.startActivity(intent);
        PrefHelper.putFlag(3, fragment.preferences.prefs, true);
        fragment.navController.navigate(R.id.action_bundledSoftwareFragment_to_fteEndFragment, null);
      }
    }
  }
}
