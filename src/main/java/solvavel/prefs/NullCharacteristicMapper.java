/*
 * Returns null for every key and value, so Map.replaceAll with it clears the values and keeps the
 * keys.
 */
package solvavel.prefs;

import java.util.function.BiFunction;

public final class NullCharacteristicMapper implements BiFunction {
    public NullCharacteristicMapper() {
    }

    @Override
    public final Object apply(Object uuid, Object characteristic) {
        return null;
    }
}
