/*
 * Stand-in for a pen tablet on USB: a HID device (vendor 0x0531) whose feature reports answer the
 * firmware descriptor (0xCB), digitizer size (0x38) and set-area (0x37) requests from its own
 * state. Control transfers reach it through a UsbDeviceConnection shadow in the tests.
 */
package standin;

import android.graphics.Rect;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class UsbTabletStandIn {

    public static final int VENDOR_ID = 0x0531;

    // Component ids in the firmware descriptor: the main controller and the Bluetooth chip.
    private static final int COMPONENT_MAIN = 0x3f;
    private static final int COMPONENT_BLUETOOTH = 0x09;

    public final UsbDevice device;
    public final int width;
    public final int height;
    public final int[] mainVersion;
    public final int[] bluetoothVersion;
    /** The area the last set-area request gave, or null before any. */
    public Rect activeArea;

    /**
     * @param mainVersion major and minor of the main firmware
     * @param bluetoothVersion major and minor of the Bluetooth firmware
     */
    public UsbTabletStandIn(String name, int productId, int width, int height,
                            int[] mainVersion, int[] bluetoothVersion) {
        this.width = width;
        this.height = height;
        this.mainVersion = mainVersion;
        this.bluetoothVersion = bluetoothVersion;

        // One configuration holding one plain HID interface (subclass 0, protocol 0).
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 250);
        configuration.setInterfaces(new Parcelable[] {hid});
        this.device = new UsbDevice.Builder(name, VENDOR_ID, productId, 0, 0, 0, "Acme", "Pen tablet",
                "1.00", new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    /**
     * Answers one control transfer as UsbDeviceConnection.controlTransfer would: the number of
     * bytes moved, or -1 when the device stalls the request.
     */
    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                               int length) {
        // Only class requests to interface 0 for feature reports (type 3) are understood.
        if ((requestType & UsbConstants.USB_TYPE_MASK) != UsbConstants.USB_TYPE_CLASS
                || index != 0 || (value >> 8) != 3) {
            return -1;
        }
        int reportId = value & 0xff;
        ByteBuffer report = ByteBuffer.wrap(buffer, 0, length).order(ByteOrder.LITTLE_ENDIAN);

        if ((requestType & UsbConstants.USB_ENDPOINT_DIR_MASK) == UsbConstants.USB_DIR_OUT) {
            // SET_REPORT: only set-area changes state; the two queries carry no data.
            if (request != 0x09) {
                return -1;
            }
            if (reportId == 0x37) {
                int left = report.getShort(2);
                int top = report.getShort(4);
                activeArea = new Rect(left, top, left + report.getShort(6), top + report.getShort(8));
            }
            return length;
        }

        // GET_REPORT: the reply starts with the report id and fills at most length bytes.
        if (request != 0x01) {
            return -1;
        }
        byte[] reply;
        switch (reportId) {
            case 0xCB:
                // Message type 1, then the entry count at byte 3 and four-byte entries from byte 4:
                // component id, major, minor, reserved.
                reply = new byte[] {(byte) 0xCB, 1, 0, 2,
                        COMPONENT_MAIN, (byte) mainVersion[0], (byte) mainVersion[1], 0,
                        COMPONENT_BLUETOOTH, (byte) bluetoothVersion[0], (byte) bluetoothVersion[1], 0};
                break;
            case 0x38:
                // Width and height as little-endian shorts at bytes 3 and 5.
                reply = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN)
                        .put(0, (byte) 0x38).putShort(3, (short) width).putShort(5, (short) height).array();
                break;
            case 0x37:
                // Status 0 (done), then the area now in force.
                Rect area = activeArea == null ? new Rect(0, 0, width, height) : activeArea;
                reply = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN)
                        .put(0, (byte) 0x37).putShort(2, (short) area.left).putShort(4, (short) area.top)
                        .putShort(6, (short) area.width()).putShort(8, (short) area.height()).array();
                break;
            default:
                return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, 0, n);
        // Bytes past the reply read as zero, as in a fixed-size report.
        for (int i = n; i < length; i++) {
            buffer[i] = 0;
        }
        return length;
    }
}
