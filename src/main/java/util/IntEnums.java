/*
 * Enum helpers for the active area numbers (1 LEFT, 2 CENTER, 3 RIGHT).
 */
package util;

public final class IntEnums {
    private IntEnums() {
    }

    /** The ordinal of an active area: 1..3 give 0..2, anything else -1. */
    public static int ordinal(int area) {
        return area >= 1 && area <= 3 ? area - 1 : -1;
    }
}
