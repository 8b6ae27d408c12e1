/*
 * Builds the set of tablet connections once per instance. The constructor first re-adds devices
 * remembered in DeviceRegistry. It then enumerates USB devices and bonded Bluetooth tablets
 * afresh, resets the registry to that list and adds each device. Both add methods skip devices
 * already held and drop a device from the registry cache when its connection cannot be made.
 * Connections are keyed by device object, so one device yields at most one connection per manager,
 * and close() closes them all.
 */
package app.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import device.DeviceRegistry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages physical tablet device references and access to their connections.
 */
@SuppressWarnings("unused")
public final class TabletDeviceManager implements AutoCloseable {

    /** Do a bulk lookup of all possible devices */
    public TabletDeviceManager(final Context appContext) {
        // Include any previously-requested devices
        if (getTabletCount() < Integer.MAX_VALUE) {
            // addUsbTablet may remove entries from this same list on failure, so the loop runs
            // over a copy taken under the list's lock.
            LinkedList cachedUsbDevices = DeviceRegistry.usbDevices;
            List usbDevices;
            synchronized (cachedUsbDevices) {
                usbDevices = new LinkedList<>(cachedUsbDevices);
            }
            for (final UsbDevice usbDevice : (List<UsbDevice>) usbDevices) {
                addUsbTablet(appContext, usbDevice);
            }
        }
        if (getTabletCount() < Integer.MAX_VALUE) {
            LinkedList cachedBluetoothDevices = DeviceRegistry.bluetoothDevices;
            List bluetoothDevices;
            synchronized (cachedBluetoothDevices) {
                bluetoothDevices = new LinkedList<>(cachedBluetoothDevices);
            }
            for (final BluetoothDevice bluetoothDevice : (List<BluetoothDevice>) bluetoothDevices) {
                addBluetoothTablet(appContext, bluetoothDevice);
            }
        }

        // Enumerate anything new
        if (getTabletCount() < Integer.MAX_VALUE) {
            // The fresh scan replaces the cache: the registry is cleared and refilled with only
            // the devices found now. Connections already made from stale cache entries stay in
            // usbTablets.
            List usbDevices = UsbAgent.getUsbDevices(appContext, true);
            synchronized (DeviceRegistry.usbDevices) {
                DeviceRegistry.usbDevices.clear();
            }
            for (final UsbDevice usbDevice : (List<UsbDevice>) usbDevices) {
                DeviceRegistry.addUsbDevice(usbDevice);
                addUsbTablet(appContext, usbDevice);
            }
        }
        if (getTabletCount() < Integer.MAX_VALUE) {
            List<BluetoothDevice> bluetoothDevices = BluetoothTabletConnection.getBondedTablets(appContext);
            synchronized (DeviceRegistry.bluetoothDevices) {
                DeviceRegistry.bluetoothDevices.clear();
            }
            for (final BluetoothDevice bluetoothDevice : bluetoothDevices) {
                DeviceRegistry.addBluetoothDevice(bluetoothDevice);
                addBluetoothTablet(appContext, bluetoothDevice);
            }
        }
    }

    public final void addUsbTablet(final Context appContext, final UsbDevice usbDevice) {
        try {
            // containsKey makes repeated adds of one device no-ops; the count check only refuses
            // once Integer.MAX_VALUE tablets are held.
            if (getTabletCount() < Integer.MAX_VALUE && !usbTablets.containsKey(usbDevice)) {
                usbTablets.put(usbDevice, new UsbAgent(appContext, usbDevice));
            }
        } catch (RuntimeException | IOException e) {
            // A RuntimeException or IOException from UsbAgent leaves usbTablets unchanged. It also
            // drops the device from the cache, so a later manager no longer re-adds it from there.
            Log.w("TabletDeviceManager", "Failed to add the requested USB device. Removing from cache.", e);
            DeviceRegistry.removeUsbDevice(usbDevice);
        }
    }

    public final void addBluetoothTablet(final Context appContext, final BluetoothDevice bluetoothDevice) {
        try {
            if (getTabletCount() < Integer.MAX_VALUE && !bluetoothTablets.containsKey(bluetoothDevice)) {
                bluetoothTablets.put(bluetoothDevice, new BluetoothTabletConnection(appContext, bluetoothDevice));
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught here, and the device is removed from the cached list
            // directly under that list's lock.
            Log.w("TabletDeviceManager", "Failed to add the requested Bluetooth device. Removing from cache.", e);
            LinkedList cachedBluetoothDevices = DeviceRegistry.bluetoothDevices;
            synchronized (cachedBluetoothDevices) {
                cachedBluetoothDevices.remove(bluetoothDevice);
            }
        }
    }

    /**
     * Plain HashMaps keyed by device object; getTabletCount sums their sizes.
     */
    public final HashMap<UsbDevice, UsbAgent> usbTablets = new HashMap<>();
    public final HashMap<BluetoothDevice, BluetoothTabletConnection> bluetoothTablets = new HashMap<>();

    public final int getTabletCount() {
        return usbTablets.size() + bluetoothTablets.size();
    }

    @Override
    public final void close() {
        try {
            // Connections are gathered into one list and closed in turn. The first close() that
            // throws ends the loop, so later connections stay open, and its exception is rethrown
            // unchanged.
            LinkedList tablets = new LinkedList<>();
            tablets.addAll(usbTablets.values());
            tablets.addAll(bluetoothTablets.values());
            Iterator iterator = tablets.iterator();
            while (iterator.hasNext()) {
                ((TabletConnection) iterator.next()).close();
            }
        } catch (Throwable e) {
            // sneakyThrow always throws, so this throw only satisfies the compiler's flow check.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions from close() without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable, checked or not, leaves unchanged.
        throw (T) thrown;
    }

    public static final int DEFAULT_FLAGS = 0;
}
