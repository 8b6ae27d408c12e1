/*
 * Static helpers for tablet support: hex formatting of bytes for logs, fitting the screen's aspect
 * ratio into a tablet area, reading display orientation, looking up known tablets by product id,
 * and filtering Bluetooth and USB devices. computeTabletRect relies on getOrientation to decide
 * which screen dimension counts as width. isUnsupportedUsb relies on findTabletByProductId and the
 * TabletModel table.
 */
package tablet.device;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import util.IntEnums;
import util.PrefHelper;

import java.util.regex.Pattern;

public abstract class TabletUtils {
    public static final Pattern DEVICE_NAME_PATTERN = Pattern.compile("^Acme One pen tablet (small|medium)$");

    /**
     * Produces two lowercase hex digits per byte with no separators. For example, {0x0A, 0xFF}
     * gives "0aff", where the "0" pads values below 16. An empty array gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            String hexString = Integer.toHexString(Byte.toUnsignedInt(value));
            if (hexString.length() < 2) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    // Fits the screen aspect ratio into the tablet area and places it at the given position
    public static Rect computeTabletRect(Context context, Point tabletSize, int position) {
        boolean shrinkHeight = true;
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        defaultDisplay.getSize(screenSize);
        // getOrientation returns landscape for 90 and 270 degree rotations, and then x and y are
        // swapped so width and height refer to the unrotated display.
        if (Configuration.ORIENTATION_PORTRAIT != getOrientation(context)) {
            screenSize.set(screenSize.y, screenSize.x);
        }
        float screenWidth = screenSize.x;
        float screenHeight = screenSize.y;
        // ratio is the tablet's aspect divided by the screen's. Example: a 2000x1000 tablet on a
        // 1000x1000 screen gives 2.0, so width becomes round(2000/2.0)=1000 and height stays 1000.
        // A 1000x1000 tablet on a 2000x1000 screen gives 0.5, so height becomes 500 and width
        // stays 1000.
        float ratio = ((float) tabletSize.x / tabletSize.y) / (screenWidth / screenHeight);
        Point areaSize = new Point(tabletSize);
        if (ratio < 1.0f) {
            areaSize.y = Math.round(areaSize.y * ratio);
        } else {
            shrinkHeight = false;
        }
        if (!shrinkHeight) {
            areaSize.x = Math.round(areaSize.x / ratio);
        }
        Rect rect = new Rect(0, 0, areaSize.x, areaSize.y);
        // A resolved 0 keeps the area at x=0, 1 centers it, and 2 aligns it to the right edge; any
        // other value is logged and gets offset 0. Example: a 2000-wide tablet with a 1000-wide
        // area gives offsets 0, 500 and 1000.
        int resolve = IntEnums.ordinal(position);
        int offset = 0;
        if (resolve != 0) {
            if (resolve == 1) {
                offset = (tabletSize.x - areaSize.x) / 2;
            } else if (resolve != 2) {
                Log.wtf("TabletUtils", "Unknown position ".concat(PrefHelper.areaName(position)));
            } else {
                offset = tabletSize.x - areaSize.x;
            }
        }
        // Only a horizontal shift is applied; the area's top always stays at 0.
        rect.offset(offset, 0);
        return rect;
    }

    /**
     * Maps Display rotation 0 and 180 degrees to ORIENTATION_PORTRAIT, and 90 and 270 degrees to
     * ORIENTATION_LANDSCAPE. Any other rotation value throws IllegalArgumentException.
     */
    public static int getOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation != Surface.ROTATION_0) {
            if (rotation != Surface.ROTATION_90) {
                if (rotation != Surface.ROTATION_180) {
                    if (rotation == Surface.ROTATION_270) {
                        return Configuration.ORIENTATION_LANDSCAPE;
                    }
                    throw new IllegalArgumentException("Impossible screen rotation value");
                }
                return Configuration.ORIENTATION_PORTRAIT;
            }
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    public static TabletInfo findTabletByProductId(int productId) {
        // The log splits the id into its high and low 16 bits as two four-digit hex numbers, which
        // is the same packing isUnsupportedUsb builds.
        Log.i("TabletUtils", String.format("Finding tablet data for %04x:%04x", Integer.valueOf(productId >> 16), Integer.valueOf(productId & 65535)));
        TabletModel tabletModel = null;
        // Linear search in enum order; the first entry with an equal product id wins, and null
        // means no entry matched.
        for (TabletModel candidate : TabletModel.values()) {
            if (candidate.info.productId == productId) {
                tabletModel = candidate;
                break;
            }
        }
        if (tabletModel != null) {
            return tabletModel.info;
        }
        return null;
    }

    // True unless the device is a Bluetooth LE device whose name matches a supported tablet
    public static boolean shouldIgnoreDevice(BluetoothDevice device) {
        Object nameMatches;
        Integer deviceClassValue;
        // Dual-mode devices report a different type and are therefore ignored.
        Boolean isLowEnergy = device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
        Boolean isPeripheral = false;
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        if (bluetoothClass == null) {
            deviceClassValue = -1;
        } else {
            int deviceClass = bluetoothClass.getDeviceClass();
            // isPeripheral and deviceClassValue only feed the log line and never change the
            // result.
            if (deviceClass == 1300) {
                isPeripheral = Boolean.TRUE;
            }
            deviceClassValue = deviceClass;
        }
        String name = device.getName();
        Pattern pattern = DEVICE_NAME_PATTERN;
        Object[] args = new Object[5];
        args[0] = isLowEnergy;
        args[1] = isPeripheral;
        args[2] = deviceClassValue;
        args[3] = name;
        // A null name is logged as "(NA)" and always leads to the device being ignored.
        if (name == null) {
            nameMatches = "(NA)";
        } else {
            nameMatches = Boolean.valueOf(pattern.matcher(name).matches());
        }
        args[4] = nameMatches;
        Log.i("TabletUtils", String.format("ignoreDevice(BluetoothDevice): %s, %s (%08x), %s, %s", args));
        // The result is false, meaning keep the device, only for an LE device whose whole name
        // matches DEVICE_NAME_PATTERN. Because matches() is used rather than find(), any extra
        // text before or after the expected name makes the device ignored.
        return !isLowEnergy || name == null || !pattern.matcher(name).matches();
    }

    public static boolean isUnsupportedUsb(UsbDevice device) {
        // The vendor id goes in the high 16 bits and the product id in the low 16 bits. The device
        // counts as unsupported when no TabletModel has that combined id.
        return findTabletByProductId((device.getVendorId() << 16) | device.getProductId()) == null;
    }
}
