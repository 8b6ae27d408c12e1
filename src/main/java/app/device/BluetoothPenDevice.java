/*
 * Drives a pen device over Bluetooth Low Energy through one BleDeviceManager per device address.
 * Instances with the same address share that manager through the static CONNECTIONS map.
 * CONNECTION_COUNTS tracks how many instances are open, so close() tears the link down only when
 * the last one closes. Feature get and set requests write to the feature characteristic and wait
 * for a reply with a matching header, all while holding the CONNECTIONS lock. The static helpers
 * list bonded devices and probe each one by briefly opening an instance.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.nordicsemi.android.ble.a_2;
import no.nordicsemi.android.ble.f0_2;
import no.nordicsemi.android.ble.j0_2;
import no.nordicsemi.android.ble.w_2;
import no.nordicsemi.android.ble.x_2;
import no.nordicsemi.android.ble.z_2;

import solvavel.prefs.BleDeviceManager;

public final class BluetoothPenDevice implements PenDevice {

  public static final UUID SERVICE_UUID = UUID.fromString("8c8780ad-4348-406e-849f-4005459b900e");
  public static final UUID FEATURE_UUID = UUID.fromString("59fe192d-ef97-439d-9856-c6137db22ac1");
  public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
  public static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
  /**
   * Maps an address to the number of open instances for it. It is also the lock that the
   * constructor, close() and isConnectable hold while they touch either map.
   */
  public static final HashMap CONNECTION_COUNTS = new HashMap();
  /**
   * Maps an address to the BleDeviceManager shared by all instances for that address. The
   * constructor adds entries, and they are removed only when the open count drops to zero.
   */
  public static final HashMap CONNECTIONS = new HashMap();
  public final String address;

  public BluetoothPenDevice(Context context, BluetoothDevice bluetoothDevice) {
    // Each service UUID maps to its characteristic UUIDs: the vendor service to its feature
    // characteristic, and the standard battery service to its level characteristic.
    HashMap btServices = new HashMap();
    LinkedList serviceFeatures = new LinkedList();
    serviceFeatures.add(FEATURE_UUID);
    btServices.put(SERVICE_UUID, serviceFeatures);

    LinkedList batteryFeatures = new LinkedList();
    batteryFeatures.add(BluetoothPenDevice.BATTERY_LEVEL_UUID);
    btServices.put(BluetoothPenDevice.BATTERY_SERVICE_UUID, batteryFeatures);
    address = bluetoothDevice.getAddress();

    HashMap connectionCounts = BluetoothPenDevice.CONNECTION_COUNTS;
    synchronized (connectionCounts) {
      HashMap connections = BluetoothPenDevice.CONNECTIONS;
      // Only the first instance for an address creates the manager. Later instances reuse it, and
      // the services map built above goes unused for them.
      if (!connections.containsKey(this.address)) {
        connections.put(this.address, new BleDeviceManager(context, bluetoothDevice, btServices));
      }

      // Example: with two instances already open, this reads 2 and stores 3.
      int connCount = (Integer) connectionCounts.getOrDefault(address, 0);
      Log.d("f", "Opening connection to " + this.address + " with " + connCount + " other users");
      connectionCounts.put(address, connCount+1);
    }
  }

  @Override
  public void close() {
    try {
      synchronized (CONNECTION_COUNTS) {
        // Example: with a count of 1 this gives 0, so the code below removes both entries and
        // shuts the link.
        int remainingUsers = (Integer)CONNECTION_COUNTS.getOrDefault(address, 0) - 1;
        Log.d("f", "Closing connection to " + this.address + " with " + remainingUsers + " remaining users");
        // A close with no matching open would make the count negative. It is clamped to zero, and
        // teardown goes ahead.
        if (remainingUsers < 0) {
          Log.w("f", "Bad accounting of tracked devices while removing " + this.address);
          remainingUsers = 0;
        }

        CONNECTION_COUNTS.put(address, remainingUsers);
        // Other instances still use the shared manager, so the link stays open.
        if (remainingUsers > 0) {
            return;
        }

        BleDeviceManager bleDeviceManager =
                (BleDeviceManager) CONNECTIONS.get(address);
        // Both entries are removed before shutdown, so a later constructor builds a fresh manager
        // instead of reusing this one.
        CONNECTION_COUNTS.remove(address);
        CONNECTIONS.remove(address);

        // close the connection
        a_2 manager = bleDeviceManager;
        // A failure to unregister the receiver is ignored, so the connection is still shut down
        // below.
        try {
          Context bleContext = manager.a;
          BroadcastReceiver receiver =
                  manager.c;
          bleContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        w_2 conn = manager.b;
        conn.i2();
        if (conn.Q) {
          int i = f0_2.n;
          j0_2 request = new z_2();
          request.k(conn);
          request.l();
          request.j();
        }
      }
    } catch (Exception e) {
      // Teardown failures are logged, not thrown, so close() does not propagate exceptions.
      Log.w("f", "Unable to close connection", e);
    }
  }

  @Override
  public Point getResolution() throws IOException {
    // GET FEATURE request: command byte 196 (0xC4, which is -60 as a signed byte, the value
    // getFeatureReport checks), then the report id.
    ByteBuffer req = ByteBuffer.allocate(2);
    req.order(ByteOrder.LITTLE_ENDIAN);
    req.put((byte)196);
    req.put((byte)129);
    ByteBuffer resp = this.getFeatureReport(req);
    // Width and height are read as little-endian signed shorts at offsets 4 and 6 of the reply, so
    // values above 32767 come out negative.
    short width = resp.getShort(4);
    short height = resp.getShort(6);
    return new Point(width, height);
  }

  @Override
  public void setActiveArea(Rect rect) throws IOException {
    // Above API 33 the call only logs a warning, and the caller gets no error.
    if(Build.VERSION.SDK_INT > 33) {
      Log.w("f", "Ignoring request to set active area on Android >= 14");
    } else {
      short x = (short)rect.left;
      short y = (short)rect.top;
      short width = (short)rect.width();
      short height = (short)rect.height();
      // The third byte is 0 on API 33 and -128 (0x80) on earlier versions.
      byte coordsReporting = Build.VERSION.SDK_INT > 32 ? (byte)0 : (byte)-128;
      // The payload is command, report id, flag byte, then x, y, width and height as little-endian
      // shorts. That is 11 bytes, and the rest of the 20-byte buffer stays zero.
      ByteBuffer req = ByteBuffer.allocate(20);
      req.order(ByteOrder.LITTLE_ENDIAN);
      req.put((byte)-61);
      req.put((byte)-128);
      req.put(coordsReporting);
      req.putShort(x);
      req.putShort(y);
      req.putShort(width);
      req.putShort(height);

      // Same shape check as getFeatureReport, here for command -61 (0xC3) and a 20-byte buffer.
      // Both hold for the buffer built above.
      byte commandId = req.get(0);
      byte reponseId = req.get(1);

      if(commandId != -61 || req.limit() != 20) {
        throw new IllegalArgumentException("Invalid SET FEATURE request");
      }

      // Holding the lock keeps another request from writing between this write and the matching
      // read.
      synchronized (CONNECTIONS) {
        try {
          BleDeviceManager manager = (BleDeviceManager) CONNECTIONS.get(address);
          manager.writeWithRetry(FEATURE_UUID, req.array(), 3);
        } catch (Exception e) {
          throw new IOException("Unable to send SET FEATURE request", e);
        }

        // With sentRequest true, readResponse only waits. The type-1 matcher accepts exactly 3
        // bytes starting with 82, then the report id.
        byte[] respBytes = this.readResponse(FEATURE_UUID, new ReportHeaderMatcher(reponseId, 1), "Unable to read SET FEATURE response", true);
        ByteBuffer resp = ByteBuffer.wrap(respBytes).order(ByteOrder.LITTLE_ENDIAN);
        // The third reply byte is the status, and any value other than 0 is treated as failure.
        if(resp.get(2) != 0) {
          throw new IOException("SET FEATURE response " + resp.get(2) + " indicates failure");
        }
      }
    }
  }

  @Override
  public String getFirmwareVersion() throws IOException {
    ByteBuffer req = ByteBuffer.allocate(2);
    req.order(ByteOrder.LITTLE_ENDIAN);
    req.put((byte)196);
    req.put((byte)-128);
    ByteBuffer resp = this.getFeatureReport(req);
    // The byte at 12 is printed before the byte at 11, and 14 before 13. Example: bytes 11 to 14
    // of 0x02, 0x01, 0x05, 0x03 give "1.02 / 3.05".
    byte firmMajor = resp.get(11);
    byte firmMinor = resp.get(12);
    byte mcuMajor = resp.get(13);
    byte mcuMinor = resp.get(14);
    return String.format("%x.%02x / %x.%02x", new Object[]{firmMinor, firmMajor, mcuMinor, mcuMajor});
  }

  @Override
  public int getProtocolVersion() throws IOException {
    ByteBuffer req = ByteBuffer.allocate(2);
    req.order(ByteOrder.LITTLE_ENDIAN);
    req.put((byte)196);
    req.put((byte)-127);
    ByteBuffer resp = this.getFeatureReport(req);
    // The signed short at offset 2 is ORed into 0x5310000, so 0x0102 gives 0x5310102. A short of
    // 0x8000 or more is sign-extended and sets the high 16 bits as well.
    int protocolInt = resp.getShort(2);
    return 0x5310000 | protocolInt;
  }

  @Override
  public int getBatteryLevel() throws IOException {
    // No write precedes this read. With sentRequest false, readResponse issues a read first, and
    // the null matcher is passed through to waitForData.
    byte[] respBytes = readResponse(BluetoothPenDevice.BATTERY_LEVEL_UUID, (ReportHeaderMatcher)null, "Unable to retrieve battery status", false);
    ByteBuffer resp = ByteBuffer.wrap(respBytes).order(ByteOrder.LITTLE_ENDIAN);

    // The battery level is the first byte of the response
    return resp.get(0);
  }

  /**
   * Waits on the shared manager for data from the given characteristic, first requesting a read
   * when sentRequest is false. Every exception, and a null result, becomes an IOException carrying
   * errorMessage.
   */
  public byte[] readResponse(UUID featureId, ReportHeaderMatcher headerMatcher, String errorMessage, boolean sentRequest) throws IOException {
    byte[] respBytes;
    try {
      if (!sentRequest) {
        ((BleDeviceManager)CONNECTIONS.get(address)).readWithRetry(featureId, 3);
      }

      respBytes = ((BleDeviceManager)CONNECTIONS.get(address)).waitForData(featureId, headerMatcher);
    } catch (Exception e) {
      throw new IOException(errorMessage, e);
    }

    if(respBytes == null) {
      throw new IOException(errorMessage);
    } else {
      return respBytes;
    }
  }

  public boolean isConnectable() {
    try {
      // Read under the lock that the constructor and close() hold while they change the map.
      BleDeviceManager manager;
      synchronized (CONNECTION_COUNTS) {
        manager = (BleDeviceManager)CONNECTIONS.get(address);
      }
      w_2 connection = manager.b;
      // If R is already set on the connection, the method returns true without a request.
      // Otherwise it builds and runs an x_2 request for the device, then reports R.
      if (connection.R) {
        return true;
      } else {
        try {
          BluetoothDevice device = manager.device;
          if(device == null) {
            throw new NullPointerException("Bluetooth device not specified");
          }

          int i = f0_2.n;
          x_2 request = new x_2(device);
          request.v = false;
          request.k(manager.b);
          request.t = 3;
          request.u = 1400;
          request.l();
          request.v = false;
          request.j();
        } catch (Exception e) {
        }

        // Exceptions from the attempt above are swallowed, so the result is whatever R holds
        // afterwards.
        return connection.R;
      }
    } catch (Exception e) {
      // Any failure, including a missing manager for the address, gives false.
      Log.w("f", "Failed to check if connection was possible", new Throwable());
      return false;
    }
  }

  /**
   * Accepts only a two-byte request starting with -60 (0xC4) and writes it to the feature
   * characteristic. It then waits for a reply starting with 81 whose second byte equals the
   * request's second byte, and returns that reply as a little-endian buffer.
   */
  public ByteBuffer getFeatureReport(ByteBuffer req) throws IOException {
    byte commandId = req.get(0);
    byte reponseId = req.get(1);

    if(commandId != -60 || req.limit() != 2) {
      throw new IllegalArgumentException("Invalid GET FEATURE request");
    }

    synchronized (CONNECTIONS) {
      try {
        BleDeviceManager manager = (BleDeviceManager) CONNECTIONS.get(address);
        manager.writeWithRetry(FEATURE_UUID, req.array(), 3);
      } catch (Exception e) {
        throw new IOException("Unable to send GET FEATURE request", e);
      }

      byte[] respBytes = this.readResponse(FEATURE_UUID, new ReportHeaderMatcher(reponseId, 0), "Unable to read GET FEATURE response", true);
      return ByteBuffer.wrap(respBytes).order(ByteOrder.LITTLE_ENDIAN);
    }
  }

  /**
   * Try-with-resources opens a temporary instance, which raises the shared count, and closes it
   * afterwards. The manager is therefore dropped unless another instance still holds it.
   */
  public static boolean canConnect(Context context, BluetoothDevice device) {
    Log.i("f", "Checking if we can connect to " + device.getAddress());
    try (BluetoothPenDevice penDevice = new BluetoothPenDevice(context, device)) {
      return penDevice.isConnectable();
    }
  }

  /**
   * Lists bonded devices, drops those that DeviceListFilter type 0 rejects, and keeps those that
   * pass a connection probe. Because the stream is parallel, probes for different devices may run
   * on several threads at once.
   */
  public static List findConnectableDevices(Context context) {
    BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = bluetoothManager.getAdapter();
    Set bondedDevices = adapter.getBondedDevices();
    Stream stream = bondedDevices.parallelStream()
            .filter(new DeviceListFilter(0))
            .filter(new BluetoothConnectableFilter(context, 0));
    Collector collector = Collectors.toList();
    Object collect = stream.collect(collector);
    return (List)collect;
  }
}
