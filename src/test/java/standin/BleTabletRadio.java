/*
 * Brings a BleTabletStandIn within reach of Robolectric's Bluetooth: the remote device gets the
 * tablet's name and LE type and is bonded through the adapter, and each GATT connection the app
 * opens to it reaches the tablet, or fails with status 133 (as Android reports a device out of
 * reach) while the tablet is off.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashSet;
import java.util.Set;

public final class BleTabletRadio {
    private BleTabletRadio() {
    }

    public static BluetoothDevice bond(BleTabletStandIn tablet) {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(tablet.address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(tablet.name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setGattConnectionInterceptor(gatt -> connect(tablet, gatt));
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    private static void connect(BleTabletStandIn tablet, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattCallback link = tablet.link(app);
        if (link == null) {
            app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        shadow.addDiscoverableService(tablet.featureService);
        shadow.addDiscoverableService(tablet.batteryService);
        shadow.allowCharacteristicNotification(tablet.feature);
        shadow.setGattCallback(link);
        gatt.connect();
    }
}
