/*
 * Keeps the Bluetooth devices that BluetoothTabletConnection.canConnect accepts. Both branches
 * make the same call, so kind does not change the result.
 */
package app.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.function.Predicate;

public final class ConnectableDeviceFilter implements Predicate<Object> {

    public final Context context;
    public final int kind;

    public ConnectableDeviceFilter(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public boolean test(Object o) {
        boolean test;

        switch (this.kind) {
            case 0:
                // Each test adds and releases a counted connection for the device and may attempt
                // a connect when none is open yet.
                test = BluetoothTabletConnection.canConnect(this.context, (BluetoothDevice) o);
                break;
            default:
                test = BluetoothTabletConnection.canConnect(this.context, (BluetoothDevice) o);
        }

        return test;
    }
}
