/*
 * Static helpers that fit the tablet's active area to the display's aspect ratio, classify screen
 * rotation, match tablets by USB ids or Bluetooth name, and format bytes as hex.
 * computeDisplayRect relies on getScreenOrientation, and isUnsupportedUsb relies on
 * findTabletSpec, which scans TabletModel.
 */
package solvavel.prefs;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.fragment.app.k1_2;

import java.util.UUID;
import java.util.regex.Pattern;

/** Utility methods for this application. */
public abstract class TabletUtils {

  // HID over GATT service UUID
  static {
    UUID.fromString("00001812-0000-1000-8000-00805F9B34FB");
  }

  /**
   * Returns the rectangle which the tablet's active area should be set to, based on the current
   * screen orientation and user preferences.
   */
  public static Rect computeDisplayRect(Context context, Point resolution, int position) {
    // The reference orientation is fixed to NATURAL, so the swap below happens exactly when the
    // device is rotated.
    ScreenOrientation orientation = ScreenOrientation.NATURAL;
    WindowManager windowManager =
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    Display defaultDisplay = windowManager.getDefaultDisplay();
    Point displayRes = new Point();
    defaultDisplay.getSize(displayRes);

    // Invert screen resolution if and only if screen orientation and preference orientation differ
    if(orientation != getScreenOrientation(context)) {
      // Example: a 1080x1920 display read while rotated becomes 1920x1080.
      displayRes.set(displayRes.y, displayRes.x);
    }

    float tabletAspectRatio = (float) resolution.x / resolution.y;
    float displayAspectRatio = (float) displayRes.x / displayRes.y;

    // Above 1 means the tablet is wider than the display, so its width is trimmed; below 1 trims
    // its height. Example: tablet 21600x13500 (1.6) on 1920x1080 (about 1.778) gives 0.9, so the
    // height becomes 12150.
    float resScale = tabletAspectRatio / displayAspectRatio;
    Point resolutionCopy = new Point(resolution);
    if(resScale < 1) {
      int scale = Math.round(resolutionCopy.y * resScale);
      resolutionCopy.y = scale;
    } else {
      // Example: tablet 2000x1000 (2.0) on 1600x1000 (1.6) gives 1.25, so the width becomes 1600.
      // A ratio of exactly 1 leaves the width unchanged.
      resolutionCopy.x = Math.round(resolutionCopy.x / resScale);
    }

    // The area starts at the origin; only a horizontal shift follows.
    Rect activeArea = new Rect(0, 0, resolutionCopy.x, resolutionCopy.y);

    // Position 0 is rejected before any offset is computed.
    if(position == 0) {
      throw new NullPointerException();
    }

    // Shift rectangle horizontally according to the preferred position
    int dcrement = 0;
    // Offsets use the untrimmed width: 1 keeps the area left, 2 centres it, 3 right-aligns it.
    // With 1600 of 2000, position 2 shifts by 200 and position 3 by 400. When the height was
    // trimmed, the width is untouched, so every offset is 0.
    switch (position) {
      case 1:
        break;
      case 2:
        dcrement = (resolution.x - activeArea.width()) / 2;
        break;
      case 3:
        dcrement = resolution.x - activeArea.width();
        break;
      default:
        // Any other nonzero position is logged and the area keeps offset 0.
        Log.wtf("q", "Unknown position ".concat(k1_2.z(position)));
    }
    activeArea.offset(dcrement, 0);
    return activeArea;
  }

  /**
   * Returns {@link ScreenOrientation#NATURAL} if the current display rotation is
   * {@link Surface#ROTATION_0} or {@link Surface#ROTATION_180}, and
   * {@link ScreenOrientation#ROTATED} if it is {@link Surface#ROTATION_90} or
   * {@link Surface#ROTATION_270}.
   */
  public static ScreenOrientation getScreenOrientation(Context context) {
    Display defaultDisplay =
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    switch(defaultDisplay.getRotation()) {
      case Surface.ROTATION_0:
      case Surface.ROTATION_180:
        return ScreenOrientation.NATURAL;
      case Surface.ROTATION_90:
      case Surface.ROTATION_270:
        return ScreenOrientation.ROTATED;
      default:
        // Any rotation other than the four Surface constants throws here.
        throw new IllegalArgumentException("Impossible screen rotation value");
    }
  }

  /**
   * Returns the spec of the first model, in declaration order, whose productId equals pid, or null
   * if no model matches.
   */
  public static TabletSpec findTabletSpec(int pid) {
    Log.i("q",
        String.format("Finding tablet data for %04x:%04x", pid >> 16, pid & 0xFFFF));
    TabletModel[] values = TabletModel.values();
    int length = values.length;
    int i = 0;
    TabletModel valueOf = null;
    while(true) {
      if(i >= length) {
        break;
      }
      TabletModel model = values[i];
      if(model.spec.productId == pid) {
        valueOf = model;
        break;
      }
      i++;
    }
    if(valueOf == null) {
      return null;
    }
    return valueOf.spec;
  }

  /**
   * Anchored and case-sensitive, so the whole device name must match exactly.
   */
  public static final Pattern tabletNamePattern =
      Pattern.compile("^Tablix One pen tablet (small|medium)$");

  public static boolean ignoreDevice2(BluetoothDevice device) {
    // Only Bluetooth LE devices can pass.
    boolean valid = device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
    int classNumber = -1;
    BluetoothClass deviceClass = device.getBluetoothClass();
    if(deviceClass != null) {
      classNumber = deviceClass.getDeviceClass();
    }
    // Class of device 0x0514: peripheral, digitizer tablet
    boolean classTypeAppropriate = classNumber == 1300;
    String name = device.getName();
    Log.i("q", String.format("ignoreDevice(BluetoothDevice): %s, %s (%08x), %s, %s",
        valid, classTypeAppropriate, classNumber, name, name == null ? "(NA)" : tabletNamePattern.matcher(name).matches()));
    // The device is kept only if it is LE and its name fully matches the pattern; a null name
    // means it is ignored. The method returns true to ignore.
    valid = valid &&
        ((name != null) && tabletNamePattern.matcher(name).matches());
    return !valid;
  }

  public static boolean isUnsupportedUsb(UsbDevice usbDevice) {
    // Example: vendor 0x0531 with product 0x0100 gives 0x05310100, the same layout as the
    // TabletModel ids.
    int productId = (usbDevice.getVendorId() << 16) | usbDevice.getProductId();
    return findTabletSpec(productId) == null;
  }

  /**
   * Writes two lowercase hex digits per byte with no separators; an empty array gives an empty
   * string.
   */
  public static String toHex(byte[] data) {
    StringBuilder sb = new StringBuilder(data.length * 2);
    for(byte value : data) {
      // Byte.toUnsignedInt makes -128 print as "80" instead of a sign-extended int.
      String hexString = Integer.toHexString(Byte.toUnsignedInt(value));
      // Pads single digits, so 0x0a becomes "0a".
      if(2 > hexString.length()) {
        sb.append("0");
      }
      sb.append(hexString);
    }
    return sb.toString();
  }
}
