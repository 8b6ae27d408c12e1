/*
 * Called with each service UUID and its list of characteristic UUIDs. It looks the service up on
 * the connected BluetoothGatt and, when the service exists, hands every characteristic UUID to a
 * CharacteristicCollector that fills the manager's cache. A missing service is only logged as a
 * warning. In that case its characteristic entries keep their current values, which are null after
 * construction, so later reads or writes find null in the map.
 */
package tablet.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

public final class ServiceDiscoveryConsumer implements BiConsumer {
    public final BluetoothGatt gatt;
    public final TabletBleManager bleManager;

    @Override
    public final void accept(Object obj, Object obj2) {
        UUID uuid = (UUID) obj;
        Iterable<UUID> characteristicUuids = (List) obj2;
        BluetoothGattService service = this.gatt.getService(uuid);
        if (service == null) {
            Log.w("TabletGattManager", this.gatt.getDevice().getName() + "  does not support required service " + uuid);
            return;
        }
        characteristicUuids.forEach(new CharacteristicCollector(this.bleManager, service));
    }

    public ServiceDiscoveryConsumer(TabletBleManager tabletBleManager, BluetoothGatt bluetoothGatt) {
        this.bleManager = tabletBleManager;
        this.gatt = bluetoothGatt;
    }
}
