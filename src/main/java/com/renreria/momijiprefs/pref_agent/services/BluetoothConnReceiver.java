/*
 * Reacts to Bluetooth link and adapter broadcasts, but only once both accepted flags are true in
 * the SharedPreferences taken from PreferenceApplier's prefs. A new connection is checked for
 * permission and the ignore filter, recorded in DeviceRegistry, and passed to requestUiRefresh. A
 * disconnection goes through handleDisconnect. When the adapter turns off, every registered device
 * is treated as disconnected. Refreshes go out as local TRIGGER_DEVICE_REFRESH broadcasts, and
 * connections also queue a DeviceTask on the shared single-thread executor.
 */
package com.renreria.momijiprefs.pref_agent.services;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.device.PreferenceApplier;
import tablet.device.TabletUtils;

import device.DeviceRegistry;
import device.DeviceTask;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import broadcast.LocalBroadcaster;

import compat.PermissionCompat;

/**
 * IntentReceiver, handles intents on the state of BT.
 */
public class BluetoothConnReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothConnReceiver";
    /**
     * Static and single-threaded, so DeviceTasks from every receiver call run one at a time, in
     * the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceApplier ps = new PreferenceApplier(context);
        SharedPreferences prefs = ps.prefs;
        // Both flags default to false, so every intent is dropped until both have been stored as
        // true.
        if (!(prefs.getBoolean("EULA_ACCEPTED", false)
                && prefs.getBoolean("PRIVACY_POLICY_ACCEPTED", false))) {
            Log.w(TAG, "Rejecting intent since EULA or privacy policy not accepted");
            return;
        }

        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.d(TAG, "Handling BT device connection: " + device.getAddress());
            // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S). On older versions
            // the check is skipped entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    PermissionCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                            != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "Cannot connect to Bluetooth device: no permission");
                return;
            }

            // Skip devices that should be ignored
            if (TabletUtils.shouldIgnoreDevice(device)) {
                return;
            }

            // The device is recorded in the registry before the refresh is requested, and the
            // refresh uses the application context rather than the receiver's context.
            DeviceRegistry.addBluetoothDevice(device);
            requestUiRefresh(device, context.getApplicationContext(), true);

        } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            handleDisconnect(device, context, false);

        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            boolean btOff = state == BluetoothAdapter.STATE_OFF;
            // Both TURNING_OFF and OFF trigger the sweep, so it can run twice during one shutdown.
            // The second run normally finds the registry already cleared and copies an empty list.
            boolean aboutToTurnOff = state == BluetoothAdapter.STATE_TURNING_OFF;

            if (btOff || aboutToTurnOff) {
                Log.i(TAG, "Bluetooth is turned off: treating all remaining devices as disconnected");
                List<BluetoothDevice> btDevices;
                // Copy the list first, so its devices can still be processed after it is cleared
                synchronized (DeviceRegistry.bluetoothDevices) {
                    btDevices = new LinkedList<>(DeviceRegistry.bluetoothDevices);
                }
                DeviceRegistry.bluetoothDevices.clear();

                for (BluetoothDevice device : btDevices) {
                    // Passing true makes handleDisconnect skip the ignore filter, so every copied
                    // device gets a disconnect refresh.
                    handleDisconnect(device, context, true);
                }
            }

        } else {
            Log.w(TAG, "Unhandled intent: " + intent.getAction());
        }
    }

    /**
     * Checks permission on API 31 and later, applies the ignore filter unless btOff is set,
     * removes the device under the registry lock, and requests a refresh with connect=false.
     */
    public static void handleDisconnect(BluetoothDevice device, Context context, boolean btOff) {
        Log.d(TAG, "Handling BT device disconnection: " + device.getAddress());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                PermissionCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "Cannot connect to Bluetooth device: no permission");
            return;
        }

        // When Bluetooth is turned off, every device is handled, ignored ones included
        if (!btOff && TabletUtils.shouldIgnoreDevice(device)) return;

        synchronized (DeviceRegistry.bluetoothDevices) {
            // Removing a device that is not registered changes nothing, but the refresh broadcast
            // below is still sent.
            DeviceRegistry.bluetoothDevices.remove(device);
        }
        requestUiRefresh(device, context.getApplicationContext(), false);
    }

    /**
     * Only a connection queues a DeviceTask (with 0 as its third argument). Both cases send one
     * local broadcast carrying the connect flag and the BluetoothDevice as extras.
     */
    public static void requestUiRefresh(BluetoothDevice device, Context context,
                                        boolean connect) {
        Log.d(TAG, "Requesting UI refresh for " + device.getAddress() +
                " (" + (connect ? "connected" : "disconnected") + ")");

        if (connect) executor.execute(new DeviceTask(context, device, 0));
        LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(context);

        Intent refreshIntent = new Intent("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH");
        refreshIntent.putExtra("com.renreria.momijiprefs.action.DEVICE_CONNECT", connect);
        refreshIntent.putExtra("com.renreria.momijiprefs.action.DEVICE_BLUETOOTH", device);

        localBroadcaster.sendBroadcast(refreshIntent);
    }
}
