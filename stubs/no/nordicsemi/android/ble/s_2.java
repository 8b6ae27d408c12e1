/*
 * Stand-in for the BLE library's value request (shrunk name s_2): type 10 reads a characteristic
 * and hands the value to n; type 12 turns its notifications on (CCCD write). With o set, n also
 * receives every later notification of the characteristic.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import tablet.device.CallbackTask;

public final class s_2 extends y_2 {
    final BluetoothGattCharacteristic characteristic;
    public CallbackTask n;
    public boolean o;
    byte[] value;

    public s_2(int type, BluetoothGattCharacteristic characteristic) {
        super(type);
        this.characteristic = characteristic;
    }

    public final void j(l_2 handler) {
        k(handler);
    }
}
