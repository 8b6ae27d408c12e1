package solvavel.prefs;

import java.util.List;
import java.util.function.BiConsumer;

/** Registers each characteristic of a service with an empty entry in the manager's map. */
public final class CharacteristicRegistrar implements BiConsumer {
    public final BleDeviceManager manager;

    public CharacteristicRegistrar(BleDeviceManager manager) {
        this.manager = manager;
    }

    /**
     * Puts every required characteristic UUID into the map with a null value. The service UUID is
     * not used.
     */
    @Override
    public final void accept(Object serviceUuid, Object characteristicUuids) {
        ((List) characteristicUuids).forEach(new CallbackDispatcher(0, manager));
    }
}
