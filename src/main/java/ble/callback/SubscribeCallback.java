/*
 * Callback reporting that subscribing on a Bluetooth device failed, along with the failure status
 * code.
 */
package ble.callback;

import android.bluetooth.BluetoothDevice;

public interface SubscribeCallback {
    void onSubscribeFailed(BluetoothDevice device, int status);
}
