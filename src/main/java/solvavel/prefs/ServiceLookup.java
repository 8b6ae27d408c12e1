/*
 * Resolves one service UUID and its list of characteristic UUIDs against a BluetoothGatt. For a
 * found service, each characteristic is collected into the handler's manager; a missing service is
 * logged and skipped. The signature fits Map.forEach over a service-to-characteristics map.
 */
package solvavel.prefs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

public final class ServiceLookup implements BiConsumer {
    public final BleRequestHandler handler;
    public final BluetoothGatt gatt;

    public ServiceLookup(BleRequestHandler handler, BluetoothGatt gatt) {
        this.handler = handler;
        this.gatt = gatt;
    }

    @Override
    public final void accept(Object serviceUuid, Object characteristicUuids) {
        BleRequestHandler bleRequestHandler = this.handler;
        BluetoothGatt bluetoothGatt = this.gatt;
        UUID uuid = (UUID) serviceUuid;
        List list = (List) characteristicUuids;
        BluetoothGattService service = bluetoothGatt.getService(uuid);
        // Returning here leaves the entries for this service's characteristics as they already
        // were in the manager's map.
        if (service == null) {
            Log.w("m", bluetoothGatt.getDevice().getName() + "  does not support required service " + uuid);
            return;
        }
        list.forEach(new CharacteristicCollector(bleRequestHandler, service));
    }
}
