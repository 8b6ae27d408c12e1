/*
 * Predicate that tests whether a device is the same one as a stored reference. Kind 0 compares
 * Bluetooth devices by address string, and any other kind compares USB devices by integer device
 * id.
 */
package device;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Parcelable;

import java.util.function.Predicate;

public final class DeviceMatcher implements Predicate {

    public final int kind;

    public final Parcelable reference;

    public DeviceMatcher(Parcelable reference, int kind) {
        this.kind = kind;
        this.reference = reference;
    }

    @Override public boolean test(Object obj) {
        return switch (kind) {
            // Compares with String.equals, so two different BluetoothDevice objects with the same
            // address count as a match.
            case 0 -> ((BluetoothDevice) obj).getAddress().equals(((BluetoothDevice) reference).getAddress());
            default -> ((UsbDevice) obj).getDeviceId() == ((UsbDevice) reference).getDeviceId();
        };
    }
}
