package app.setup;

import android.app.Activity;
import android.bluetooth.le.ScanResult;
import android.companion.CompanionDeviceManager;
import android.content.Context;

import androidx.activity.result.b_2;
import androidx.activity.result.c_2;

/**
 * Serves the three BluetoothBondManager launchers: mode 0 handles the enable-Bluetooth result, 1
 * the permission grant, and 2 the device chooser result.
 */
public final class BondResultCallback implements c_2 {
  public final Context context;
  public final BluetoothBondManager manager;
  public final int mode;

  public BondResultCallback(BluetoothBondManager manager, Context context, int mode) {
    this.mode = mode;
    this.manager = manager;
    this.context = context;
  }

  @Override
  public void a(Object v) {
    switch (mode) {
      case 0 -> {
        var result = (b_2) v;
        // On success the prerequisite checks run again from the beginning.
        if (result.a == Activity.RESULT_OK) {
          manager.checkPrerequisites(context);
        } else {
          manager.finish("onRequestEnableResult not ok", false);
        }
      }
      case 1 -> {
        var hasPermission = (Boolean) v;
        if (hasPermission) {
          manager.checkPrerequisites(context);
        } else {
          manager.finish("onRequestPermissionResult not ok", false);
        }
      }
      default -> {
        var result = (b_2) v;
        // Needs both RESULT_OK and a data intent. Otherwise the attempt ends as failed.
        if (result.a == Activity.RESULT_OK && result.b != null) {
          var scanResult =
              (ScanResult) result.b.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
          try {
            var device = scanResult.getDevice();
            manager.deviceAddress = device.getAddress();
            // A false return ends the attempt. On true, the outcome arrives later through the
            // bond-state receiver.
            var result2 = device.createBond();
            if (!result2) {
              manager.finish("Unable to create bond with " + manager.deviceAddress, false);
            }
          } catch (SecurityException ex) {
            manager.permissionLauncher.a(BluetoothBondManager.bluetoothPermission());
          }
        } else {
          manager.finish(
              "Unexpected onDeviceFound results: " + result.a + ", " + (result.b != null), false);
        }
      }
    }
  }
}
