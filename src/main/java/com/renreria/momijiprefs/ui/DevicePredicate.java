/*
 * Picks the tablet the main screen shows. Kind 2 keeps the tablets whose last read gave usable
 * data, kind 3 (any other kind) those still to be read; MainFragment tries 2 first, so a tablet
 * already shown is kept, and between them every tablet is matched.
 */
package com.renreria.momijiprefs.ui;

import java.util.function.Predicate;

public final class DevicePredicate implements Predicate {

    public final int kind;

    public DevicePredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        DeviceUiData device = (DeviceUiData) o;
        switch (kind) {
            case 2:
                return device.valid;
            default:
                return !device.valid;
        }
    }
}
