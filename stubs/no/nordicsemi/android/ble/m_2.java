/*
 * Stand-in for the BLE library's ConnectRequest (shrunk name m_2): connects the device, with s
 * retries t ms apart when an attempt fails, u telling Android to connect automatically when the
 * device comes in range (autoConnect). It finishes once the device is ready (services found and
 * initialised), or at once when it is connected already.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

public final class m_2 extends y_2 {
    final BluetoothDevice device;
    public int s;
    public int t;
    public boolean u;

    public m_2(BluetoothDevice device) {
        super(CONNECT);
        this.device = device;
    }
}
