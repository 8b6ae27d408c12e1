/*
 * Robolectric shadow of UsbDeviceConnection that hands the control transfers for an attached
 * UsbTabletStandIn to it; other connections keep the framework shadow's behaviour.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbTabletConnection extends ShadowUsbDeviceConnection {

    private static final HashMap<String, UsbTabletStandIn> tablets = new HashMap<>();

    /** Every connection the app has closed, in order. */
    public static final List<UsbDeviceConnection> closed = new ArrayList<>();

    @RealObject
    private UsbDeviceConnection realConnection;

    /** Plugs the tablet into the UsbManager, with or without the app's permission. */
    public static void attach(Context context, UsbTabletStandIn tablet, boolean permission) {
        tablets.put(tablet.device.getDeviceName(), tablet);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(tablet.device, permission);
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        UsbTabletStandIn tablet = tablets.get(device.getDeviceName());
        return tablet == null
                ? super.controlTransfer(requestType, request, value, index, buffer, length, timeout)
                : tablet.controlTransfer(requestType, request, value, index, buffer, length);
    }

    @Implementation
    protected void close() {
        closed.add(realConnection);
    }
}
