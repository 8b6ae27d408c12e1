/*
 * Run by ServiceDiscoveryConsumer for each characteristic UUID of a service that was found.
 * getCharacteristic returns null when the service lacks that UUID, and that null is stored too,
 * overwriting the placeholder entry. Only characteristics that support notifications
 * (PROPERTY_NOTIFY) are appended to notifiableUuids; a null characteristic is never added.
 */
package tablet.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;
import java.util.function.Consumer;

// Caches the characteristic and remembers it when it supports notifications
public final class CharacteristicCollector implements Consumer {
    public final TabletBleManager bleManager;
    public final BluetoothGattService service;

    @Override
    public final void accept(Object obj) {
        UUID uuid = (UUID) obj;
        BluetoothGattCharacteristic characteristic = this.service.getCharacteristic(uuid);
        TabletGattManager tabletGattManager = this.bleManager.manager;
        tabletGattManager.characteristics.put(uuid, characteristic);
        if (characteristic != null && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            tabletGattManager.notifiableUuids.add(uuid);
        }
    }

    public CharacteristicCollector(TabletBleManager tabletBleManager, BluetoothGattService bluetoothGattService) {
        this.bleManager = tabletBleManager;
        this.service = bluetoothGattService;
    }
}
