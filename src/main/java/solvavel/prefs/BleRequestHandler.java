/*
 * Holds a BleDeviceManager. When y2 runs, it sets every value in that manager's characteristic map
 * to null and keeps all the keys.
 */
package solvavel.prefs;

import no.nordicsemi.android.ble.w_2;

public final class BleRequestHandler extends w_2 {
  public final BleDeviceManager manager;

  public BleRequestHandler(BleDeviceManager manager) {
    super();
    this.manager = manager;
  }

  @Override public final void y2() {
    manager.characteristics.replaceAll(new NullCharacteristicMapper());
  }
}
