/*
 * Stand-in for the BLE library's SimpleRequest (shrunk name o_2): a request that needs nothing but
 * its type; type 3 disconnects the device.
 */
package no.nordicsemi.android.ble;

public final class o_2 extends y_2 {
    public o_2(int type) {
        super(type);
    }
}
