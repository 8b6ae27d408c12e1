/*
 * Stand-in for the BLE library's WriteRequest (shrunk name b0_2): writes the first length bytes of
 * data to a characteristic with write type o (v is the default type, acknowledged writes).
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

public final class b0_2 extends y_2 {
    public static final int v = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
    final BluetoothGattCharacteristic characteristic;
    final byte[] data;
    public int o = v;

    public b0_2(BluetoothGattCharacteristic characteristic, byte[] data, int length) {
        super(WRITE);
        this.characteristic = characteristic;
        this.data = Arrays.copyOf(data, length);
    }

    public final void l(l_2 handler) {
        k(handler);
    }
}
