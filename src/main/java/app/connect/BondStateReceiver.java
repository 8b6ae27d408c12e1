/*
 * Bond-state receiver that BluetoothConnector registers for ACTION_BOND_STATE_CHANGED while an
 * attempt runs. Only the device the connector is bonding (deviceAddress) counts: BOND_BONDED ends
 * the attempt as a success, BOND_NONE as a failure, and BOND_BONDING waits.
 */
package app.connect;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BondStateReceiver extends BroadcastReceiver {

    public final BluetoothConnector connector;

    public BondStateReceiver(BluetoothConnector connector) {
        this.connector = connector;
    }

    @Override public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null || !device.getAddress().equals(connector.deviceAddress)) {
            return;
        }
        switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)) {
            case BluetoothDevice.BOND_BONDED:
                connector.finish("Bonded with " + connector.deviceAddress, true);
                break;
            case BluetoothDevice.BOND_NONE:
                connector.finish("Bonding failed with " + connector.deviceAddress, false);
                break;
            default:
                break;
        }
    }
}
