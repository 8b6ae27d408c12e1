/*
 * Listener pair for a request on the handler's manager. On success it logs that the target is
 * initialized. On failure it logs the status, then builds a z_2 request bound to the manager's b
 * and calls b on it.
 */
package solvavel.prefs;

import android.bluetooth.BluetoothDevice;

import app.callback.FailListener;
import app.callback.SuccessListener;

import no.nordicsemi.android.ble.j0_2;
import no.nordicsemi.android.ble.z_2;

public final class TargetCallbacks implements FailListener, SuccessListener {
    public final BleRequestHandler handler;

    public TargetCallbacks(BleRequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onFailed(BluetoothDevice bluetoothDevice, int status) {
        String message = "Could not subscribe " + status;
        BleDeviceManager manager = this.handler.manager;
        // a passes the level to Log.println, where 6 is ERROR and 4 is INFO.
        manager.a(message, 6);
        j0_2 request = new z_2();
        request.k(manager.b);
        request.b();
    }

    @Override
    public final void onSuccess() {
        this.handler.manager.a("Target initialized", 4);
    }
}
