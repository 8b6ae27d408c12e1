/*
 * Passed to replaceAll in TabletBleManager.onServicesInvalidated. replaceAll keeps every key, so
 * the UUID set registered at construction survives while every value becomes null.
 */
package tablet.device;

import java.util.function.BiFunction;

// Replaces every cached characteristic with null
public final class ClearCharacteristicFunction implements BiFunction {
    @Override
    public final Object apply(Object obj, Object obj2) {
        return null;
    }
}
