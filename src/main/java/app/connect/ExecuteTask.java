/*
 * Work that MainFragment hands to its executor when it resumes (kind 8, the only kind the app
 * uses): finds the tablets reachable over USB and Bluetooth with a TabletDeviceManager, makes them
 * the knownDevices, closes the manager's connections and updates the shown tablet. Without the
 * Bluetooth permission, which listing bonded tablets needs, it asks for it instead; once granted,
 * BluetoothEventHandler runs this again.
 */
package app.connect;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.renreria.momijiprefs.ui.DeviceUiData;
import com.renreria.momijiprefs.ui.MainFragment;

import app.device.TabletDeviceManager;

import java.util.HashSet;

public final class ExecuteTask implements Runnable {

    public final MainFragment fragment;

    public final int kind;

    public ExecuteTask(MainFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        Context ctx = fragment.getContext();
        // The fragment may have left its activity before the executor got here.
        if (ctx == null) {
            return;
        }
        if (!BluetoothConnector.hasBluetoothPermission(ctx)) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() ->
                        fragment.requestLauncher.launch(BluetoothConnector.getBluetoothPermission()));
            }
            return;
        }
        HashSet<DeviceUiData> found = new HashSet<>();
        try (TabletDeviceManager manager = new TabletDeviceManager(ctx)) {
            for (UsbDevice usbDevice : manager.usbTablets.keySet()) {
                found.add(new DeviceUiData(usbDevice));
            }
            for (BluetoothDevice bluetoothDevice : manager.bluetoothTablets.keySet()) {
                found.add(new DeviceUiData(bluetoothDevice));
            }
        }
        // Tablets no longer found are dropped; those still found keep the data already read.
        synchronized (fragment.knownDevices) {
            fragment.knownDevices.retainAll(found);
            fragment.knownDevices.addAll(found);
        }
        fragment.updateKnownDevices(false);
    }
}
