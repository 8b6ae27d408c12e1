package solvavel.prefs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import app.device.ReportHeaderMatcher;
import app.util.ByteArrayParcel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import no.nordicsemi.android.ble.d0_2;
import no.nordicsemi.android.ble.g0_2;
import no.nordicsemi.android.ble.l0_2;
import no.nordicsemi.android.ble.x_2;

import tablet.error.ConnectionException;
import tablet.error.RequestException;

/**
 * Holds one device's characteristics and buffers the data received from each characteristic UUID
 * until waitForData takes it.
 */
public final class BleDeviceManager extends no.nordicsemi.android.ble.a_2 {
  public final BluetoothDevice device;

  /**
   * Maps each service UUID to the characteristic UUIDs that service must provide.
   */
  public final Map<UUID, List<UUID>> serviceCharacteristics;
  public final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
  /**
   * Per-UUID FIFO lists. onDataReceived appends and waitForData removes, both while holding this
   * object's monitor.
   */
  public final ConcurrentHashMap<UUID, List<byte[]>> pendingData = new ConcurrentHashMap<>();
  public final LinkedList<UUID> notifiable = new LinkedList<>();

  public BleDeviceManager(Context context, BluetoothDevice device, HashMap<UUID, List<UUID>> serviceCharacteristics) {
    super(context);
    this.device = device;
    this.serviceCharacteristics = serviceCharacteristics;

    // Registers every required characteristic key with a null value before any lookup fills it in.
    serviceCharacteristics.forEach(new CharacteristicRegistrar(this));
  }

  /**
   * paramInt is an android.util.Log priority, for example 4 for INFO and 6 for ERROR.
   */
  @Override public final void a(String paramString, int paramInt) {
    Log.println(paramInt, "m", paramString);
  }

  // Read from the requested characteristic
  public final void readCharacteristic(UUID uuid) throws InterruptedException, ConnectionException, RequestException {
    a("Reading from characteristic " + uuid, 4);

    // Get the GATT characteristic from the characteristic map
    BluetoothGattCharacteristic characteristic = characteristics.get(uuid);

    // Build and run the request
    g0_2 req = new g0_2();
    req.l(b);
    d0_2 read = new d0_2(characteristic);
    read.j(b);
    // The read result reaches onDataReceived through this callback, so callers fetch it with
    // waitForData, not from this method.
    read.o = new NotificationCallback(this, uuid, 0);
    req.j(read);
    req.k();
  }

  public final void writeCharacteristic(UUID uuid, byte[] data) throws InterruptedException, ConnectionException, RequestException {
    // data must be non-null, because its length and hex form are logged before the write.
    a("Writing " + data.length + " bytes to " + uuid + ": " + TabletUtils.toHex(data), 4);
    BluetoothGattCharacteristic characteristic = characteristics.get(uuid);

    g0_2 req = new g0_2();
    req.l(b);
    l0_2 write = new l0_2(characteristic, data, data.length);
    write.l(b);
    write.p = l0_2.w;
    req.j(write);
    req.k();
  }

  /**
   * Synchronized because notifyAll() requires the monitor that waitForData waits on.
   */
  public final synchronized void onDataReceived(UUID uuid, ByteArrayParcel responseData) {
    byte[] result = responseData.value;
    if(result == null) {
      throw new IllegalStateException("Received non-null data with null value");
    }
    a("Received " + (responseData.value != null ? responseData.value.length : 0) + " bytes from " + uuid
        + ": " + TabletUtils.toHex(result), 4);
    // A UUID's list is created on the first packet received for it.
    if(!pendingData.containsKey(uuid)) {
      pendingData.put(uuid, new LinkedList<>());
    }
    pendingData.get(uuid).add(result);
    // Wakes every thread blocked in waitForData, since each waits for its own UUID and matcher.
    notifyAll();
  }

  /**
   * Blocks up to 5000 ms for the oldest buffered packet of this UUID that the matcher accepts, and
   * removes it. Packets that don't match stay buffered. Returns a copy, or null on timeout.
   */
  public final synchronized byte[] waitForData(UUID uuid, ReportHeaderMatcher headerMatcher) throws InterruptedException {
    // The deadline is fixed once, so wakeups for other UUIDs or non-matching packets do not extend
    // the total wait past 5 s.
    long deadline = System.currentTimeMillis() + 5000;
    while(true) {
      byte[] result = null;

      // Find a packet that matches the header
      List<byte[]> list = pendingData.getOrDefault(uuid, null);
      if(list != null && !list.isEmpty()) {
        // A null matcher accepts the first buffered packet.
        Function<byte[], Boolean> matcher = headerMatcher == null ? new AlwaysTrueFilter() : headerMatcher;
        Optional<byte[]> first = list.stream().filter(matcher::apply).findFirst();
        if(first.isPresent()) {
          byte[] frame = first.get();
          // Arrays compare by identity, so only this exact packet is removed, even if an equal one
          // is also buffered.
          list.remove(frame);
          result = frame;
        }
      }

      // Wait for new packets from the target until the deadline passes
      if(result == null) {
        long remaining = deadline - System.currentTimeMillis();
        // This check matters because wait(0) would block with no timeout. When no time remains,
        // the loop falls through and returns null.
        if(remaining > 0) {
          wait(remaining);
          continue;
        }
      }

      // Return the first packet that matches the header; return null on time out
      return result != null ? result.clone() : null;
    }
  }

  /**
   * Connects, then writes. On any other exception than an interruption it sleeps 1400 ms and
   * recurses, so retries = 2 gives up to 3 attempts; once retries reaches 0, the last exception is
   * rethrown.
   */
  public final void writeWithRetry(UUID uuid, byte[] data, int retries) throws InterruptedException, ConnectionException, RequestException {
    try {
      // A missing device throws inside the try, so it is retried like any other failure before
      // reaching the caller.
      if (device == null) {
        throw new NullPointerException("Bluetooth device not specified");
      }

      // Build connection request
      x_2 connectRequest = new x_2(device);
      connectRequest.v = false;
      connectRequest.k(this.b);
      connectRequest.t = 3;
      connectRequest.u = 1400;
      connectRequest.l();

      connectRequest.v = true;
      connectRequest.j();
      writeCharacteristic(uuid, data);
    } catch(Exception exc) {
      // An interrupted caller is not retried: the interruption goes straight back up.
      if(retries <= 0 || exc instanceof InterruptedException) {
        throw exc;
      } else {
        Thread.sleep(1400);
      }
      writeWithRetry(uuid, data, retries - 1);
    }
  }

  /**
   * Same connect-and-retry scheme as writeWithRetry. The read data must then be collected with
   * waitForData.
   */
  public final void readWithRetry(UUID uuid, int retries) throws InterruptedException, ConnectionException, RequestException {
    try {
      if (device == null) {
        throw new NullPointerException("Bluetooth device not specified");
      }

      // Build connection request
      x_2 connectRequest = new x_2(device);
      connectRequest.v = false;
      connectRequest.k(this.b);
      connectRequest.t = 3;
      connectRequest.u = 1400;
      connectRequest.l();

      connectRequest.v = true;
      connectRequest.j();
      readCharacteristic(uuid);
    } catch(Exception exc) {
      // An interrupted caller is not retried: the interruption goes straight back up.
      if(retries <= 0 || exc instanceof InterruptedException) {
        throw exc;
      } else {
        Thread.sleep(1400);
      }
      readWithRetry(uuid, retries - 1);
    }
  }
}
