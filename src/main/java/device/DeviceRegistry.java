/*
 * Process-wide lists of known Bluetooth and USB devices. Adds skip a device that DeviceMatcher
 * already finds in the list, and each list is guarded by locking on the list itself.
 */
package device;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import java.util.LinkedList;

public abstract class DeviceRegistry {

    public static final LinkedList<BluetoothDevice> bluetoothDevices = new LinkedList<>();
    public static final LinkedList<UsbDevice> usbDevices = new LinkedList<>();

    public static void addBluetoothDevice(final BluetoothDevice device) {
        synchronized (bluetoothDevices) {
            // noneMatch scans the whole list, so an add costs O(n). A second object with the same
            // address is dropped.
            if (bluetoothDevices.stream().noneMatch(new DeviceMatcher(device, 0)))
                bluetoothDevices.add(device);
        }
    }

    public static void addUsbDevice(final UsbDevice device) {
        synchronized (usbDevices) {
            if (usbDevices.stream().noneMatch(new DeviceMatcher(device, 1)))
                usbDevices.add(device);
        }
    }

    public static void removeUsbDevice(final UsbDevice device) {
        synchronized (usbDevices) {
            // Unlike the adds, removal uses LinkedList.remove, which matches by equals rather than
            // by device id.
            usbDevices.remove(device);
        }
    }
}
