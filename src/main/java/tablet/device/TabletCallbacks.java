/*
 * Forwards subscription and target events for a TabletBleManager to that manager's
 * TabletGattManager. Initialization is logged at info priority. A failed subscription is logged at
 * error priority with its status; then an o_2 is built with 3, given the manager's b field through
 * k, and has b called on it.
 */
package tablet.device;

import android.bluetooth.BluetoothDevice;

import ble.callback.SubscribeCallback;
import callback.TargetCallback;

import no.nordicsemi.android.ble.o_2;

public final class TabletCallbacks implements SubscribeCallback, TargetCallback {
    public final TabletBleManager owner;

    public TabletCallbacks(TabletBleManager tabletBleManager) {
        this.owner = tabletBleManager;
    }

    @Override
    public void onTargetInitialized() {
        this.owner.manager.log("Target initialized", 4);
    }

    @Override
    public void onSubscribeFailed(BluetoothDevice bluetoothDevice, int status) {
        TabletGattManager tabletGattManager = this.owner.manager;
        tabletGattManager.log("Could not subscribe " + status, 6);
        o_2 request = new o_2(3);
        request.k(tabletGattManager.b);
        request.b();
    }
}
