/*
 * Stand-in for the BLE library's ConnectRequest: connects the device, with up to retries further
 * attempts delay ms apart when an attempt fails, autoConnect telling Android to connect
 * automatically when the device comes in range. It finishes once the device is ready (services
 * found and initialised), or at once when it is connected already.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

public final class ConnectRequest extends Request {
    final BluetoothDevice device;
    public int retries;
    public int delay;
    public boolean autoConnect;

    public ConnectRequest(BluetoothDevice device) {
        super(CONNECT);
        this.device = device;
    }
}
