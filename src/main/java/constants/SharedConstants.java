/*
 * Builds two static constants once, at class load: a zero-length Element array and a Marker made
 * from 0 and "NULL".
 */
package constants;

import symbols.Marker;

import elements.Element;

public abstract class SharedConstants {
    public static final Element[] EMPTY_ARRAY;
    public static final Marker NULL_VALUE;

    static {
        // A zero-length array has no slots to change, so all callers can share this one instance.
        EMPTY_ARRAY = new Element[0];
        Marker value = new Marker(0, "NULL");
        NULL_VALUE = value;
    }
}
