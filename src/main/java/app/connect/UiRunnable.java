package app.connect;

import androidx.fragment.app.Fragment;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.BluetoothConnectFragment;
import com.renreria.momijiprefs.ui.MainFragment;

/**
 * mode selects the cast, so a fragment of the wrong type throws ClassCastException. arg gates
 * navigation in mode 0 and dismissAllowingStateLoss() in mode 1, and is passed through otherwise.
 */
public record UiRunnable(Fragment fragment, boolean arg, int mode) implements Runnable {

  @Override
  public void run() {
    switch (mode) {
      case 0 -> {
        var f = (BluetoothConnectFragment) fragment;
        f.setConnecting(false);
        if (arg) {
          f.navController.navigate(R.id.action_bluetoothConnectFragment_to_bluetoothSuccessFragment, null);
        }
      }
      case 1 -> {
        var f = (ConnectionDialogFragment) fragment;
        f.setConnecting(false);
        if (arg) {
          f.dismissAllowingStateLoss();
        }
      }
      default -> {
        var f = (MainFragment) fragment;
        f.updateKnownDevices(arg);
      }
    }
  }
}
