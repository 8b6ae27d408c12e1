/*
 * HID feature-report exchange with a USB tablet over the default control pipe. The buffer starts
 * with the report id; it is sent with SET_REPORT and the tablet's reply to that report is read back
 * with GET_REPORT into the same buffer, so the caller reads the reply from the array it sent.
 */
package usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public final class ControlTransfer {

    private static final int HID_GET_REPORT = 0x01;
    private static final int HID_SET_REPORT = 0x09;
    private static final int HID_REPORT_TYPE_FEATURE = 3;

    private ControlTransfer() {
    }

    /**
     * @param timeoutSeconds time allowed for each of the two transfers, in seconds
     * @param buffer the feature report, report id first; overwritten by the reply
     * @throws IOException if either transfer fails
     */
    public static void exchange(UsbDeviceConnection connection, UsbInterface usbInterface,
                                int timeoutSeconds, byte[] buffer) throws IOException {
        // wValue carries the report type in the high byte and the report id in the low byte; wIndex
        // is the HID interface.
        int value = (HID_REPORT_TYPE_FEATURE << 8) | (buffer[0] & 0xff);
        int index = usbInterface.getId();
        int timeout = timeoutSeconds * 1000;

        int sent = connection.controlTransfer(
                UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_CLASS | 0x01,
                HID_SET_REPORT, value, index, buffer, buffer.length, timeout);
        if (sent < 0) {
            throw new IOException("SET_REPORT failed for report " + (buffer[0] & 0xff));
        }

        int received = connection.controlTransfer(
                UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_CLASS | 0x01,
                HID_GET_REPORT, value, index, buffer, buffer.length, timeout);
        if (received < 0) {
            throw new IOException("GET_REPORT failed for report " + (buffer[0] & 0xff));
        }
    }
}
