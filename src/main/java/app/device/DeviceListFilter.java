/*
 * A single predicate class whose type value selects the check. Types 0 and 1 keep Bluetooth
 * devices that TabletUtils.ignoreDevice2 does not reject, and type 2 keeps USB devices not flagged
 * as unsupported. Types 3, 4 and 5 test UI device entries with MainFragment's isAvailable,
 * isInvalid and isUsable, and any other value uses isValid. An element of the wrong class for the
 * type makes the cast throw ClassCastException.
 */
package app.device;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import com.renreria.momijiprefs.ui.DeviceUiData;
import com.renreria.momijiprefs.ui.MainFragment;

import java.util.HashMap;
import java.util.function.Predicate;

import solvavel.prefs.TabletUtils;

public final class DeviceListFilter implements Predicate {

  public final int type;

  public DeviceListFilter(int type) {
    this.type = type;
  }

  @Override
  public boolean test(Object t) {
    switch(type) {
      case 0:
        return !TabletUtils.ignoreDevice2((BluetoothDevice)t);
      case 1:
        return !TabletUtils.ignoreDevice2((BluetoothDevice)t);
      case 2:
        UsbDevice usbDevice = (UsbDevice)t;
        HashMap openCounts = UsbTabletDriver.openCounts;
        return !TabletUtils.isUnsupportedUsb(usbDevice);
      case 3:
        DeviceUiData available = (DeviceUiData)t;
        return MainFragment.isAvailable(available);
      case 4:
        DeviceUiData invalid = (DeviceUiData)t;
        return MainFragment.isInvalid(invalid);
      case 5:
        DeviceUiData usable = (DeviceUiData)t;
        return MainFragment.isUsable(usable);
      default:
        DeviceUiData valid = (DeviceUiData)t;
        return MainFragment.isValid(valid);
    }
  }
}
