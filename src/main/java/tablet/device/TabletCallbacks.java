/*
 * Forwards subscription and target events for a TabletBleManager to that manager's
 * TabletGattManager. Initialization is logged at info priority. A failed subscription is logged at
 * error priority with its status; then a disconnect request is queued on the manager's request
 * handler and runs in the background.
 */
package tablet.device;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import ble.callback.SubscribeCallback;
import callback.TargetCallback;

import no.nordicsemi.android.ble.SimpleRequest;

public final class TabletCallbacks implements SubscribeCallback, TargetCallback {
    public final TabletBleManager owner;

    public TabletCallbacks(TabletBleManager tabletBleManager) {
        this.owner = tabletBleManager;
    }

    @Override
    public void onTargetInitialized() {
        this.owner.manager.log("Target initialized", Log.INFO);
    }

    @Override
    public void onSubscribeFailed(BluetoothDevice bluetoothDevice, int status) {
        TabletGattManager tabletGattManager = this.owner.manager;
        tabletGattManager.log("Could not subscribe " + status, Log.ERROR);
        SimpleRequest request = new SimpleRequest(SimpleRequest.DISCONNECT);
        request.setRequestHandler(tabletGattManager.requestHandler);
        request.enqueue();
    }
}
