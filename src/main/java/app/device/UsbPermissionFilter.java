/*
 * Stream predicate over USB devices. With checkPermission false it keeps every device; otherwise
 * it keeps only those the UsbManager reports the app may access.
 */
package app.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.function.Predicate;

public final class UsbPermissionFilter implements Predicate {

  public final boolean checkPermission;
  public final UsbManager usbManager;

  public UsbPermissionFilter(boolean checkPermission, UsbManager usbManager) {
    this.checkPermission = checkPermission;
    this.usbManager = usbManager;
  }

  @Override
  public boolean test(Object t) {
    UsbDevice device = (UsbDevice)t;
    return !checkPermission || usbManager.hasPermission(device);
  }
}
