/*
 * Accepts every value: apply casts its argument to a byte array, then returns true whatever the
 * contents are.
 */
package solvavel.prefs;

import java.util.function.Function;

public final class AlwaysTrueFilter implements Function {
    public AlwaysTrueFilter() {
    }

    @Override
    public final Object apply(Object value) {
        byte[] data = (byte[]) value;
        return Boolean.TRUE;
    }
}
