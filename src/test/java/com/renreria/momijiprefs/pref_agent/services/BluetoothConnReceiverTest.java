/*
 * Bluetooth connect and disconnect (job 18): BluetoothConnReceiver gets the broadcasts as Android
 * delivers them, with the stand-in BLE tablet bonded, and answers with refresh broadcasts.
 */
package com.renreria.momijiprefs.pref_agent.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.device.BluetoothTabletConnection;
import app.device.PreferenceApplier;

import broadcast.LocalBroadcaster;

import device.DeviceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BleTabletRadio;
import standin.BleTabletStandIn;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every TRIGGER_DEVICE_REFRESH intent in arrival order; assertRefresh reads it by index.
     */
    private final List<Intent> refreshes = new ArrayList<>();
    private BleTabletStandIn tablet;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        // The registry is static, so entries left by earlier tests are cleared first.
        DeviceRegistry.bluetoothDevices.clear();
        LocalBroadcaster.getInstance(app).register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("com.renreria.momijiprefs.action.TRIGGER_DEVICE_REFRESH"));
        tablet = new BleTabletStandIn("00:11:22:33:55:01", "Acme One pen tablet small",
                new int[] {0x0105, 0x0230}, 0x0101, 15200, 9500, 80);
        device = BleTabletRadio.bond(tablet);
        // Granted by default; the last test denies it to check that the receiver then does
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    private void accept() {
        // commit writes both flags before returning, so the receiver already sees them when the
        // next broadcast arrives.
        new PreferenceApplier(app).prefs.edit().putBoolean("EULA_ACCEPTED", true)
                .putBoolean("PRIVACY_POLICY_ACCEPTED", true).commit();
    }

    private void send(String action, BluetoothDevice d) throws Exception {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        // Delivers the broadcast to BluetoothConnReceiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The DeviceTask runs on the receiver's executor; wait until it is done
        BluetoothConnReceiver.executor.submit(() -> { }).get();
        // A second idle runs anything the task posted back to the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRefresh(int index, boolean connect) {
        Intent refresh = refreshes.get(index);
        // The default is the opposite of connect, so a missing extra fails instead of passing by
        // chance.
        assertEquals(connect, refresh.getBooleanExtra("com.renreria.momijiprefs.action.DEVICE_CONNECT", !connect));
        // The refresh carries the tablet itself under the Bluetooth device extra.
        assertEquals(device, refresh.getParcelableExtra("com.renreria.momijiprefs.action.DEVICE_BLUETOOTH"));
    }

    @Test
    public void connectRegistersAndConfiguresTheTabletThenDisconnectsAndAdapterOffAreBroadcast() throws Exception {
        accept();
        send(BluetoothDevice.ACTION_ACL_CONNECTED, device);
        assertEquals(List.of(device), DeviceRegistry.bluetoothDevices);
        assertRefresh(0, true);
        // DeviceTask 0 asked the tablet for its size (the set is skipped on SDK 35) and let go
        assertArrayEquals(new byte[] {(byte) 0xC4, (byte) 0x81}, tablet.feature.getValue());
        // The configuring connection was closed: the tablet is disconnected and no shared entry
        // remains.
        assertFalse(tablet.connected);
        assertTrue(BluetoothTabletConnection.connections.isEmpty());

        // Disconnect removes the tablet from the registry and sends a refresh with connect false.
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, device);
        assertTrue(DeviceRegistry.bluetoothDevices.isEmpty());
        assertRefresh(1, false);

        // Registered again so the adapter-off broadcast has an entry to clear.
        DeviceRegistry.addBluetoothDevice(device);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Only the main looper is idled here and the asserts already hold, so the adapter-off case
        // completes on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceRegistry.bluetoothDevices.isEmpty());
        // Adapter off added exactly one refresh to the two earlier ones.
        assertEquals(3, refreshes.size());
        assertRefresh(2, false);
    }

    @Test
    public void otherDevicesAreIgnored() throws Exception {
        accept();
        // Bonded like a tablet but named Headphones; neither connect nor disconnect may register
        // it or send a refresh.
        BluetoothDevice headphones = BleTabletRadio.bond(new BleTabletStandIn("00:11:22:33:55:02",
                "Headphones", new int[] {1, 1}, 1, 100, 100, 50));
        send(BluetoothDevice.ACTION_ACL_CONNECTED, headphones);
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, headphones);
        assertTrue(DeviceRegistry.bluetoothDevices.isEmpty());
        assertTrue(refreshes.isEmpty());
    }

    @Test
    public void nothingHappensWithoutPermissionOrBeforeAcceptance() throws Exception {
        // Sent before acceptance, with permission granted.
        send(BluetoothDevice.ACTION_ACL_CONNECTED, device);
        accept();
        // Accepted now, but the permission is taken away before the second connect.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        send(BluetoothDevice.ACTION_ACL_CONNECTED, device);
        assertTrue(DeviceRegistry.bluetoothDevices.isEmpty());
        assertTrue(refreshes.isEmpty());
        // The tablet's feature characteristic was never written, so neither broadcast reached the
        // tablet.
        assertNull(tablet.feature.getValue());
    }
}
