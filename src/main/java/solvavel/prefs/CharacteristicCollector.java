/*
 * For each characteristic UUID it is given, looks the UUID up in the stored GATT service and
 * records the result in the handler's manager. UUIDs whose characteristic supports notifications
 * are also added to the manager's notifiable list. ServiceLookup creates one collector per found
 * service.
 */
package solvavel.prefs;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;
import java.util.function.Consumer;

public final class CharacteristicCollector implements Consumer {
    public final BleRequestHandler handler;
    public final BluetoothGattService service;

    public CharacteristicCollector(BleRequestHandler handler, BluetoothGattService service) {
        this.handler = handler;
        this.service = service;
    }

    @Override
    public final void accept(Object value) {
        BleRequestHandler bleRequestHandler = this.handler;
        BluetoothGattService bluetoothGattService = this.service;
        UUID uuid = (UUID) value;
        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(uuid);
        // A UUID the service lacks is still stored, mapped to null.
        bleRequestHandler.manager.characteristics.put(uuid, characteristic);
        // Remember characteristics that support notifications
        if (characteristic != null && (characteristic.getProperties() & 16) != 0) {
            bleRequestHandler.manager.notifiable.add(uuid);
        }
    }
}
