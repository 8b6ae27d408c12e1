/*
 * Stand-in for the BLE library's SimpleRequest: a request that needs nothing but its type;
 * DISCONNECT disconnects the device.
 */
package no.nordicsemi.android.ble;

public final class SimpleRequest extends Request {
    public SimpleRequest(int type) {
        super(type);
    }
}
