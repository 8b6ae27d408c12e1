/*
 * Gathers the pen devices available at creation, first from the cached USB and Bluetooth devices,
 * then from a fresh scan that replaces each cache. USB devices get a UsbTabletDriver and Bluetooth
 * devices a BluetoothPenDevice, keyed by the platform device object, so a device found in both the
 * cache and the scan is opened once. A device whose driver fails to open is removed from the
 * cache. Closing the registry closes each driver it opened.
 */
package app.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import app.cache.DeviceCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class DeviceRegistry implements AutoCloseable {

    public final static int ZERO_COUNT = 0;
    /**
     * Keyed by UsbDevice, with the opened UsbTabletDriver as the value.
     */
    public final HashMap usbDevices;
    /**
     * Keyed by BluetoothDevice, with the opened BluetoothPenDevice as the value.
     */
    public final HashMap bluetoothDevices;

    public DeviceRegistry(Context context) {
        usbDevices = new HashMap();
        bluetoothDevices = new HashMap();

        // This count guard, like the ones below and in the add methods, passes as long as fewer
        // than Integer.MAX_VALUE devices are held.
        if (getDeviceCount() < Integer.MAX_VALUE) {
            LinkedList usbDeviceCache = DeviceCache.usbDevices;
            List usbDeviceList;
            // The cache is copied under its lock, so the loop works on a snapshot while
            // addUsbDevice removes failed entries from the cache itself.
            synchronized (usbDeviceCache) {
                usbDeviceList = new LinkedList<>(usbDeviceCache);
            }

            for (UsbDevice usbDevice : (List<UsbDevice>) usbDeviceList) {
                this.addUsbDevice(context, usbDevice);
            }
        }
        if (getDeviceCount() < Integer.MAX_VALUE) {
            LinkedList bluetoothDeviceList = DeviceCache.bluetoothDevices;
            List bluetoothCopy;
            synchronized (bluetoothDeviceList) {
                bluetoothCopy = new LinkedList<>(bluetoothDeviceList);
            }
            Iterator iter = bluetoothCopy.iterator();

            while (iter.hasNext()) {
                BluetoothDevice device = (BluetoothDevice) iter.next();
                addBluetoothDevice(context, device);
            }
        }
        if (getDeviceCount() < Integer.MAX_VALUE) {
            List usbDevicesAccessible = UsbTabletDriver.findAccessibleDevices(context, true);
            // The cache is cleared and refilled from this scan, so devices no longer found drop
            // out of it. Drivers already opened from the cache stay, and the containsKey check
            // stops a second driver for the same device.
            synchronized (DeviceCache.usbDevices) {
                DeviceCache.usbDevices.clear();
            }

            for (Object element : usbDevicesAccessible) {
                UsbDevice usbDevice = (UsbDevice) element;
                DeviceCache.cacheUsbDevice(usbDevice);
                this.addUsbDevice(context, usbDevice);
            }
        }

        if (getDeviceCount() < Integer.MAX_VALUE) {
            // Each bonded device gets a connection probe here, and the cache is replaced only
            // after all probes finish.
            List<BluetoothDevice> connectableDevices = BluetoothPenDevice.findConnectableDevices(context);
            synchronized (DeviceCache.bluetoothDevices) {
                DeviceCache.bluetoothDevices.clear();
            }

            Iterator iter = connectableDevices.iterator();

            while (iter.hasNext()) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) iter.next();
                DeviceCache.cacheBluetoothDevice(bluetoothDevice);
                this.addBluetoothDevice(context, bluetoothDevice);
            }
        }
    }

    public void addBluetoothDevice(Context context, BluetoothDevice device) {
        try {
            // 2147483647 is Integer.MAX_VALUE.
            if (getDeviceCount() < 2147483647 && !this.bluetoothDevices.containsKey(device)) {
                bluetoothDevices.put(device, new BluetoothPenDevice(context, device));
            }
        } catch (RuntimeException e) {
            Log.w("b", "Failed to add the requested Bluetooth device. Removing from cache.", e);
            LinkedList<BluetoothDevice> bluetoothDeviceList = DeviceCache.bluetoothDevices;
            synchronized (bluetoothDeviceList) {
                bluetoothDeviceList.remove(device);
            }
        }
    }

    public void addUsbDevice(Context context, UsbDevice device) {
        try {
            if (getDeviceCount() < Integer.MAX_VALUE && !this.usbDevices.containsKey(device)) {
                this.usbDevices.put(device, new UsbTabletDriver(context, device));
            }
        } catch (RuntimeException | IOException e) {
            Log.w("b", "Failed to add the requested USB device. Removing from cache.", e);
            LinkedList<UsbDevice> usbDeviceList = DeviceCache.usbDevices;
            synchronized (usbDeviceList) {
                usbDeviceList.remove(device);
            }
        }
    }

    /**
     * Total of both maps, for example 2 USB plus 1 Bluetooth gives 3. Both branches give the same
     * sum.
     */
    public int getDeviceCount() {
        int usbCount = usbDevices.size();
        if (usbCount > 0) {
            return bluetoothDevices.size() + usbCount;
        } else {
            return bluetoothDevices.size();
        }
    }

    @Override
    public void close() {
        try {
            // USB drivers are closed first, then Bluetooth. If one close throws, the loop stops,
            // and that exception propagates while the remaining drivers stay open.
            List<PenDevice> closableDevices = new LinkedList<>();
            closableDevices.addAll(usbDevices.values());
            closableDevices.addAll(bluetoothDevices.values());

            Iterator iter = closableDevices.iterator();

            while (iter.hasNext()) {
                PenDevice penDevice = (PenDevice) iter.next();
                penDevice.close();
            }
        } catch (Exception e) {
            // sneakyThrow always throws, rethrowing the original exception unchanged, so its
            // return value is never used.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception from close() without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
