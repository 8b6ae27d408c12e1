/*
 * The request handler (a BleManagerHandler) of one TabletGattManager. Service discovery fills the
 * manager's characteristics, initialisation subscribes to the notifiable ones (replies arrive as
 * notifications) and TabletCallbacks reports failure and readiness. Its onServicesInvalidated
 * override nulls every cached characteristic in that manager while keeping the UUID keys.
 */
package tablet.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

import no.nordicsemi.android.ble.BleManagerHandler;
import no.nordicsemi.android.ble.ValueRequest;

public final class TabletBleManager extends BleManagerHandler {
    public final TabletGattManager manager;

    public TabletBleManager(TabletGattManager tabletGattManager) {
        this.manager = tabletGattManager;
    }

    @Override
    protected final boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        this.manager.serviceMap.forEach(new ServiceDiscoveryConsumer(this, gatt));
        return true;
    }

    @Override
    protected final void initialize() {
        TabletCallbacks callbacks = new TabletCallbacks(this);
        for (Object uuid : this.manager.notifiableUuids) {
            ValueRequest subscribe = new ValueRequest(ValueRequest.ENABLE_NOTIFICATIONS, (BluetoothGattCharacteristic) this.manager.characteristics.get(uuid));
            subscribe.setRequestHandler(this);
            subscribe.forwardNotifications = true;
            subscribe.callback = new CallbackTask(this, (UUID) uuid, 1);
            subscribe.fail = callbacks;
            subscribe.enqueue();
        }
        this.readyCallback = callbacks;
    }

    @Override
    public final void onServicesInvalidated() {
        this.manager.characteristics.replaceAll(new ClearCharacteristicFunction());
    }
}
