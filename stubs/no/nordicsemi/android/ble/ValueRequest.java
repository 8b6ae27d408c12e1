/*
 * Stand-in for the BLE library's value request: READ reads a characteristic and hands the value to
 * callback; ENABLE_NOTIFICATIONS turns its notifications on (CCCD write). With forwardNotifications
 * set, callback also receives every later notification of the characteristic.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import tablet.device.CallbackTask;

public final class ValueRequest extends Request {
    final BluetoothGattCharacteristic characteristic;
    public CallbackTask callback;
    public boolean forwardNotifications;
    byte[] value;

    public ValueRequest(int type, BluetoothGattCharacteristic characteristic) {
        super(type);
        this.characteristic = characteristic;
    }
}
