/*
 * Used by TabletGattManager's constructor through the service map's forEach. The service UUID key
 * is ignored, and each UUID in the value list goes to an ActionConsumer of kind 0, which puts it
 * into the manager's characteristics map with a null value.
 */
package tablet.device;

import java.util.List;
import java.util.function.BiConsumer;

// Registers every characteristic UUID of a service with an empty entry
public final class CharacteristicMapper implements BiConsumer {
    public final TabletGattManager manager;

    @Override
    public final void accept(Object obj, Object obj2) {
        ((List) obj2).forEach(new ActionConsumer(0, this.manager));
    }

    public CharacteristicMapper(TabletGattManager tabletGattManager) {
        this.manager = tabletGattManager;
    }
}
