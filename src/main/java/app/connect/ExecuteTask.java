/*
 * Work that MainFragment hands to its executor when it resumes (kind 8, the only kind the app
 * uses): finds the tablets reachable over USB and Bluetooth with a TabletDeviceManager, adds each
 * to knownDevices, closes the manager's connections and updates the shown tablet.
 */
package app.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.renreria.momijiprefs.ui.DeviceUiData;
import com.renreria.momijiprefs.ui.MainFragment;

import app.device.TabletDeviceManager;

public final class ExecuteTask implements Runnable {

    public final MainFragment fragment;

    public final int kind;

    public ExecuteTask(MainFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        Context ctx = fragment.i();
        // The fragment may have left its activity before the executor got here.
        if (ctx == null) {
            return;
        }
        try (TabletDeviceManager manager = new TabletDeviceManager(ctx)) {
            synchronized (fragment.knownDevices) {
                for (UsbDevice usbDevice : manager.usbTablets.keySet()) {
                    fragment.knownDevices.add(new DeviceUiData(usbDevice));
                }
                for (BluetoothDevice bluetoothDevice : manager.bluetoothTablets.keySet()) {
                    fragment.knownDevices.add(new DeviceUiData(bluetoothDevice));
                }
            }
        }
        fragment.updateKnownDevices(false);
    }
}
