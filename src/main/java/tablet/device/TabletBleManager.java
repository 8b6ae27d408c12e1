/*
 * Subclass of l_2 tied to one TabletGattManager. Service discovery fills the manager's
 * characteristics, initialisation subscribes to the notifiable ones (replies arrive as
 * notifications) and TabletCallbacks reports failure and readiness. Its w override nulls every
 * cached characteristic in that manager while keeping the UUID keys.
 */
package tablet.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

import no.nordicsemi.android.ble.l_2;
import no.nordicsemi.android.ble.s_2;

public final class TabletBleManager extends l_2 {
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
            s_2 subscribe = new s_2(s_2.ENABLE_NOTIFICATIONS, (BluetoothGattCharacteristic) this.manager.characteristics.get(uuid));
            subscribe.j(this);
            subscribe.o = true;
            subscribe.n = new CallbackTask(this, (UUID) uuid, 1);
            subscribe.fail = callbacks;
            subscribe.b();
        }
        this.ready = callbacks;
    }

    @Override
    public final void w() {
        this.manager.characteristics.replaceAll(new ClearCharacteristicFunction());
    }
}
