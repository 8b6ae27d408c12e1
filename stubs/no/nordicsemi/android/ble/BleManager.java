/*
 * Stand-in for the BLE library's BleManager: it keeps the Context, the request handler that owns
 * the GATT link (always the app's one handler, TabletBleManager, which the constructor creates) and
 * a receiver that follows the bond state of the handler's device.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import tablet.device.TabletBleManager;
import tablet.device.TabletGattManager;

public abstract class BleManager {
    public final Context context;
    public final TabletBleManager requestHandler;
    public final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.equals(((BleManagerHandler) requestHandler).device)) {
                Log.i("BleManager", "Bond state of " + device.getAddress() + " is now "
                        + intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR));
            }
        }
    };

    public BleManager(Context context) {
        this.context = context;
        this.requestHandler = new TabletBleManager((TabletGattManager) this);
        ((BleManagerHandler) this.requestHandler).context = context;
        context.registerReceiver(this.bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }
}
