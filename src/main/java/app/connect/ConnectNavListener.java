/*
 * Click listener for the connect screen's buttons, navigating through the fragment's navController
 * by mode: 0 to mapping help, 1 to Bluetooth connect, and 2 or any other value to USB connect.
 */
package app.connect;

import android.view.View;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.ConnectFragment;

public final class ConnectNavListener implements View.OnClickListener {

  public final ConnectFragment fragment;
  public final int mode;

  public ConnectNavListener(ConnectFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    switch (mode) {
      case 0 -> fragment.navController.navigate(R.id.action_connectFragment_to_mappingHelpFragment, null);
      case 1 -> fragment.navController.navigate(R.id.action_connectFragment_to_bluetoothConnectFragment, null);
      default -> fragment.navController.navigate(R.id.action_connectFragment_to_usbConnectFragment, null);
    }
  }
}
