/*
 * Tablet component kinds, each paired with a productCode. UNKNOWN carries -1, which lies outside
 * the codes of all the others.
 */
package app.device;

public enum TabletModel {

    TOUCH(0x00),
    BLUETOOTH(0x01),
    OBSOLETED(0x02),
    EMR_TSBU(0x03),
    SCALER(0x04),
    EXTERNAL_FLASH(0x05),
    BLUETOOTH_AB1555(0x06),
    TOUCH_GRANDE(0x07),
    SCALER_MISC(0x08),
    BLUETOOTH_DA14531(0x09),
    MAIN(0x3f),
    UNKNOWN(-1);

    public final int productCode;

    TabletModel(final int productCode) {
        this.productCode = productCode;
    }

}
