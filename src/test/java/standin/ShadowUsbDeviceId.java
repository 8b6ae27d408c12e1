/*
 * Robolectric shadow of UsbDevice's native id lookup: a device named /dev/bus/usb/BBB/DDD gets the
 * id Android gives it, bus number × 1000 + device address, instead of 0 for every device.
 */
package standin;

import android.hardware.usb.UsbDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDevice.class)
public class ShadowUsbDeviceId {

    @Implementation
    protected static int native_get_device_id(String name) {
        String[] parts = name.split("/");
        return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
    }
}
