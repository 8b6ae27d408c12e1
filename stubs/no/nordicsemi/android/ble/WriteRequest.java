/*
 * Stand-in for the BLE library's WriteRequest: writes the first length bytes of data to a
 * characteristic with writeType (by default WRITE_TYPE_DEFAULT, acknowledged writes).
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public final class WriteRequest extends Request {
    final BluetoothGattCharacteristic characteristic;
    final byte[] data;
    public int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

    public WriteRequest(BluetoothGattCharacteristic characteristic, byte[] data, int length) {
        super(WRITE);
        this.characteristic = characteristic;
        this.data = Arrays.copyOf(data, length);
    }
}
