/*
 * Subclass of l_2 tied to one TabletGattManager. Its w override nulls every cached characteristic
 * in that manager while keeping the UUID keys.
 */
package tablet.device;

import no.nordicsemi.android.ble.l_2;

public final class TabletBleManager extends l_2 {
    public final TabletGattManager manager;

    public TabletBleManager(TabletGattManager tabletGattManager) {
        this.manager = tabletGattManager;
    }

    @Override
    public final void w() {
        this.manager.characteristics.replaceAll(new ClearCharacteristicFunction());
    }
}
