/*
 * Stand-in for the BLE library's BleManager (shrunk name a_2): a is the Context, b the request
 * handler that owns the GATT link (the shrinker put the app's one handler, TabletBleManager, in
 * place of the factory method), c a receiver that follows the bond state of the handler's device.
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

public abstract class a_2 {
    public final Context a;
    public final TabletBleManager b;
    public final BroadcastReceiver c = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.equals(((l_2) b).device)) {
                Log.i("BleManager", "Bond state of " + device.getAddress() + " is now "
                        + intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR));
            }
        }
    };

    public a_2(Context context) {
        this.a = context;
        this.b = new TabletBleManager((TabletGattManager) this);
        ((l_2) this.b).context = context;
        context.registerReceiver(this.c, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }
}
