/*
 * Device kinds, each paired with an integer code. Codes 0 to 9 run in declaration order, MAIN is
 * 63 and UNKNOWN is -1.
 */
package app.device;

public enum DeviceType {
    TOUCH(0),
    BLUETOOTH(1),
    OBSOLETED(2),
    EMR_TSBU(3),
    SCALER(4),
    EXTERNAL_FLASH(5),
    BLUETOOTH_AB1555(6),
    TOUCH_GRANDE(7),
    SCALER_MISC(8),
    BLUETOOTH_DA14531(9),
    MAIN(63),
    UNKNOWN(-1);

    public final int code;

    DeviceType(int code) {
        this.code = code;
    }
}
