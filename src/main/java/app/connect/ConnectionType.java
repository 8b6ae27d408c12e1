/*
 * Lists three connection kinds: none, USB and Bluetooth, in that order.
 */
package app.connect;

public enum ConnectionType {
    NONE,

    USB,

    BLUETOOTH
}
