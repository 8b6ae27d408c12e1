/*
 * Stream filter over UsbDevice objects. With requirePermission set it keeps only the devices the
 * UsbManager has granted access to; otherwise it keeps every device without consulting the
 * manager.
 */
package app.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.function.Predicate;

@SuppressWarnings("unused")
public final class PermittedUsbDeviceFilter implements Predicate<Object> {

    public final boolean requirePermission;
    public final UsbManager usbManager;

    public PermittedUsbDeviceFilter(boolean requirePermission, UsbManager usbManager) {
        this.requirePermission = requirePermission;
        this.usbManager = usbManager;
    }

    @Override
    public boolean test(Object o) {
        UsbDevice device = (UsbDevice) o;
        return requirePermission ? usbManager.hasPermission(device) : true;
    }
}
