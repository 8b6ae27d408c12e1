/*
 * Turns activity results back into BluetoothConnector steps. A success calls connect or starts
 * bonding, and any refusal ends the flow through finish with false. The mode fixed at construction
 * decides how the untyped result is cast, so a callback built with the wrong mode for its launcher
 * fails with a ClassCastException.
 */
package app.connect;

import android.app.Activity;
import android.bluetooth.le.ScanResult;
import android.companion.CompanionDeviceManager;
import android.content.Context;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Serves the three BluetoothConnector launchers: mode 0 handles the enable-Bluetooth result, 1
 * the permission grant, and 2 the device chooser result.
 */
public final class BondResultCallback implements ActivityResultCallback {
  public final Context context;
  public final BluetoothConnector manager;
  public final int mode;

  public BondResultCallback(BluetoothConnector manager, Context context, int mode) {
    this.mode = mode;
    this.manager = manager;
    this.context = context;
  }

  @Override
  public void onActivityResult(Object v) {
    switch (mode) {
      case 0 -> {
        var result = (ActivityResult) v;
        if (result.getResultCode() == Activity.RESULT_OK) {
          manager.connect(context);
        } else {
          manager.finish("onRequestEnableResult not ok", false);
        }
      }
      case 1 -> {
        var hasPermission = (Boolean) v;
        if (hasPermission) {
          manager.connect(context);
        } else {
          manager.finish("onRequestPermissionResult not ok", false);
        }
      }
      // Any mode other than 0 or 1 lands here. The chosen device's address is stored on the
      // manager before createBond. A false return ends the flow with that address in the message,
      // and a true return calls nothing further here.
      default -> {
        var result = (ActivityResult) v;
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
          var scanResult =
              (ScanResult) result.getData().getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
          try {
            var device = scanResult.getDevice();
            manager.deviceAddress = device.getAddress();
            var result2 = device.createBond();
            if (!result2) {
              manager.finish("Unable to create bond with " + manager.deviceAddress, false);
            }
          } catch (SecurityException ex) {
            manager.permissionLauncher.launch(BluetoothConnector.getBluetoothPermission());
          }
        } else {
          manager.finish(
              "Unexpected onDeviceFound results: " + result.getResultCode() + ", " + (result.getData() != null), false);
        }
      }
    }
  }
}
