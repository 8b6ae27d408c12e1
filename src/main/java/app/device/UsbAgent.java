/*
 * Talks to a USB tablet over its HID interface. The constructor opens the device, counts it in
 * openCounts and claims interface 0 only if it is plain HID. The query and setting methods send a
 * command byte through ControlTransfer.exchange and read the reply from the same buffer. close
 * releases the interface and connection and lowers the count, and every change to openCounts
 * happens under its own lock.
 */
package app.device;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import tablet.device.TabletUtils;
import usb.ControlTransfer;

/**
 * Instances share one count per device in openCounts. Each instance opens its own connection and
 * releases it when it closes.
 */
public final class UsbAgent implements TabletConnection {
  /**
   * Open-instance count per device, touched only while holding its own lock; an entry is removed
   * when its count falls to zero.
   */
  public static final HashMap<UsbDevice, Integer> openCounts = new HashMap<>();

  public final UsbDevice device;
  public final UsbInterface usbInterface;
  public final UsbDeviceConnection connection;

  public UsbAgent(final Context context, final UsbDevice device) throws IOException {
    final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    this.device = device;
    // Track open devices within this class directly, globally.
    synchronized (openCounts) {
      // Opening inside the lock keeps the open and the count update together for concurrent
      // constructors.
      this.connection = usbManager.openDevice(device);
      if (this.connection == null) {
        throw new IOException("Cannot open connection to requested device");
      }

      // Track device open count in the global map. Counted as soon as the connection is open, so
      // the close() of a failed check below lowers exactly this instance's count.
      final int usageCount = 1 + openCounts.getOrDefault(device, 0);
      openCounts.put(device, usageCount);

      // Only a plain HID interface is accepted.
      final UsbInterface usbInterface;
      if (TabletUtils.isUnsupportedUsb(device)) {
        usbInterface = null;
      } else {
        final UsbInterface maybeInterface = device.getInterface(0);
        usbInterface =
            ((maybeInterface.getInterfaceClass() != UsbConstants.USB_CLASS_HID)
                    || (maybeInterface.getInterfaceSubclass() != 0)
                    || (maybeInterface.getInterfaceProtocol() != 0))
                ? null
                : maybeInterface;
      }
      if (usbInterface == null) {
        close();
        throw new IOException("Cannot find interface for requested device");
      }
      this.usbInterface = usbInterface;

      // force = true detaches any kernel driver bound to the interface before claiming it.
      if (!this.connection.claimInterface(this.usbInterface, true)) {
        close();
        throw new IOException("Cannot claim interface for requested device");
      }
    }
  }

  public static List<UsbDevice> getUsbDevices(
      final Context context, final boolean requestAccess) {
    final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    // Returns a new list of the attached devices that pass both filters; requestAccess is handed
    // to PermittedUsbDeviceFilter.
    return usbManager.getDeviceList().values().stream()
        .filter(new NegatedDeviceFilter(2))
        .filter(new PermittedUsbDeviceFilter(requestAccess, usbManager))
        .collect(Collectors.toList());
  }

  @Override
  public String getFirmwareVersion() throws IOException {
    final var request = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
    request.rewind();
    request.put((byte) 0xCB); // command code
    // array() returns the buffer's backing array, so the reply exchange writes into it is read
    // back through request's little-endian view.
    final byte[] response = request.array();
    ControlTransfer.exchange(connection, usbInterface, 1, response);

    // Byte 1 of the reply must be 1; any other message type is rejected after the raw bytes are
    // logged.
    final int messageType = ((int) request.get(1)) & 0xff;

    final HashMap<TabletModel, String> versions = new HashMap<>();

    Log.i("UsbAgent", "Firmware descriptor: " + TabletUtils.toHex(request.array()));

    if (messageType != 1) throw new IOException("Read incompatible firmware version descriptor");

    final byte nVersions = request.get(3);

    for (int i = 0; i < nVersions; ++i) {
      // Entries start at byte 4 and take 4 bytes each, of which 3 are read: entry 0 at bytes 4 to
      // 6, entry 1 at 8 to 10.
      final int offset = 3 + 1 + (i * 4);

      final var deviceId = request.get(offset + 0);
      final var majorVersion = request.get(offset + 1);
      final var minorVersion = request.get(offset + 2);

      // The low 6 bits pick the model by productCode; no match gives UNKNOWN.
      final TabletModel deviceType =
          Arrays.stream(TabletModel.values())
              .filter(dt -> (((int) deviceId & 0x3f) & 0xff) == dt.productCode)
              .findFirst()
              .orElse(TabletModel.UNKNOWN);

      // Entries with the top bit set are skipped, so only current versions are kept; a later
      // current entry for the same model replaces an earlier one.
      final var isCurrentVersion = ((int) deviceId & 0x80) == 0;

      // Major in hex, minor as two hex digits: major 1 and minor 5 give 1.05.
      final var versionText = String.format("%x.%02x", majorVersion, minorVersion);

      if (isCurrentVersion) {
        versions.put(deviceType, versionText);
      }
    }

    // Reports main and Bluetooth firmware, with ? for a model not listed, for example 1.05 / ?.
    return String.format(
        "%s / %s",
        versions.getOrDefault(TabletModel.MAIN, "?"),
        versions.getOrDefault(TabletModel.BLUETOOTH_DA14531, "?"));
  }

  @Override
  public int getProtocolVersion() {
    // Vendor id fills the high 16 bits and product id the low 16: vendor 0x1234 and product 0x0001
    // give 0x12340001.
    return (device.getVendorId() << 16) | device.getProductId();
  }

  @Override
  public int getBatteryLevel() {
    // Battery level is unsupported for tablets connected via USB
    return -1;
  }

  @Override
  public void close() {
    synchronized (openCounts) {
      // This instance's own connection is released whatever the count. The interface is not yet
      // set when closing from a failed constructor.
      if (usbInterface != null) {
        connection.releaseInterface(usbInterface);
      }
      connection.close();
      // Count 2 drops to 1 and the device stays counted; count 1 drops to 0 and the entry is
      // removed; a missing entry gives -1, is logged and clamped to 0.
      final int newUsageCount = -1 + openCounts.getOrDefault(device, 0);
      final int usageCount;
      if (newUsageCount < 0) {
        Log.w(
            "UsbAgent",
            "Bad accounting of tracked devices while removing device " + device.getDeviceId());
        usageCount = 0;
      } else {
        usageCount = newUsageCount;
      }
      openCounts.put(device, usageCount);
      // The device stays counted while other instances still use it.
      if (usageCount > 0) {
        Log.d(
            "UsbAgent",
            "Leaving device "
                + device.getDeviceId()
                + " counted while "
                + usageCount
                + " users remain");
        return;
      }
      openCounts.remove(device);
    }
  }

  @Override
  public Point getDigitizerSize() throws IOException {
    final var request = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
    request.rewind();
    request.put((byte) 0x38); // command code
    final byte[] response = request.array();
    ControlTransfer.exchange(connection, usbInterface, 1, response);

    // Reply bytes 3 to 4 hold the width and 5 to 6 the height, little-endian.
    final short width = request.getShort(3);
    final short height = request.getShort(5);

    Log.d("UsbAgent", "Tablet size is " + width + ", " + height);

    return new Point(width, height);
  }

  @Override
  public void setActiveArea(final Rect activeArea) throws IOException {
    // Above TIRAMISU, that is on Android 14 or later, the area is not sent.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
      Log.w("UsbAgent", "Ignoring request to set active area on Android >= 14");
      return;
    }

    final short offsetX = (short) activeArea.left;
    final short offsetY = (short) activeArea.top;
    final short activeWidth = (short) activeArea.width();
    final short activeHeight = (short) activeArea.height();

    final var request = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
    request.rewind();

    request.put((byte) 0x37); // command code
    // Layout: byte 0 the command, byte 1 zero, then left, top, width and height as little-endian
    // shorts at bytes 2, 4, 6 and 8, filling all 10 bytes.
    request.put((byte) 0);
    request.putShort(offsetX);
    request.putShort(offsetY);
    request.putShort(activeWidth);
    request.putShort(activeHeight);

    final byte[] response = request.array();
    ControlTransfer.exchange(connection, usbInterface, 4, response);

    // The log shows the buffer after exchange, so it holds what the tablet wrote back.
    Log.d("UsbAgent", "After setting area, tablet returned " + TabletUtils.toHex(request.array()));
  }
}
