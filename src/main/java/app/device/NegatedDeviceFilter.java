/*
 * Keeps the devices that TabletUtils does not reject. Kinds 0 and 1 treat the object as a
 * BluetoothDevice and any other kind as a UsbDevice, and test returns the opposite of that check.
 */
package app.device;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import tablet.device.TabletUtils;

import java.util.function.Predicate;

@SuppressWarnings("unused")
public final class NegatedDeviceFilter implements Predicate<Object> {

    public final int kind;

    public NegatedDeviceFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        boolean test;

        // An object of the other type raises ClassCastException rather than being filtered out.
        switch (this.kind) {
            case 0:
                test = TabletUtils.shouldIgnoreDevice((BluetoothDevice) o);
                break;
            case 1:
                test = TabletUtils.shouldIgnoreDevice((BluetoothDevice) o);
                break;
            default:
                test = TabletUtils.isUnsupportedUsb((UsbDevice) o);
        }

        return !test;
    }
}
