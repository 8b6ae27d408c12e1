/*
 * Holds one tablet's GATT state and performs reads and writes of characteristics by UUID. The
 * constructor creates a null entry in characteristics for every UUID in the service map; discovery
 * later stores the real characteristics, and TabletBleManager.onServicesInvalidated nulls them
 * again. Reads attach a CallbackTask that feeds received bytes into enqueueResponse, which appends
 * them to a per-UUID list and calls notify. awaitResponse is synchronized on the same instance; it
 * waits on that monitor and takes the first value its filter accepts. The retry methods issue a
 * connect request before each read or write and retry after 1400 ms pauses.
 */
package tablet.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import app.hex.ByteArrayParcelable;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ConnectRequest;
import no.nordicsemi.android.ble.RequestQueue;
import no.nordicsemi.android.ble.ValueRequest;
import no.nordicsemi.android.ble.WriteRequest;

import request.RequestException;
import request.RequestFailedException;

public final class TabletGattManager extends BleManager {
    /**
     * Keys are characteristic UUIDs. A value is null until discovery stores the characteristic,
     * and becomes null again after TabletBleManager.onServicesInvalidated clears the cache.
     */
    public final HashMap characteristics = new HashMap();
    /**
     * Maps each UUID to a LinkedList of received byte arrays in arrival order. Values are appended
     * in enqueueResponse and removed in awaitResponse, both while holding this object's monitor.
     */
    public final ConcurrentHashMap pendingResponses = new ConcurrentHashMap();
    public final LinkedList notifiableUuids = new LinkedList();
    public final BluetoothDevice device;
    public final HashMap serviceMap;

    public TabletGattManager(Context context, BluetoothDevice bluetoothDevice, HashMap hashMap) {
        super(context);
        this.device = bluetoothDevice;
        this.serviceMap = hashMap;
        // serviceMap values must be Lists of characteristic UUIDs, because CharacteristicMapper
        // casts each value to List.
        hashMap.forEach(new CharacteristicMapper(this));
    }

    // Stores a received value and wakes up threads waiting for responses
    public final synchronized void enqueueResponse(UUID uuid, ByteArrayParcelable data) {
        byte[] value = data.bytes;
        if (value != null) {
            log("Received " + value.length + " bytes from " + uuid + ": " + TabletUtils.toHex(value), Log.INFO);
            if (!this.pendingResponses.containsKey(uuid)) {
                this.pendingResponses.put(uuid, new LinkedList());
            }
            ((List) this.pendingResponses.get(uuid)).add(value);
            // Wakes every thread waiting in awaitResponse, since each waits for its own UUID and
            // filter. Calling notifyAll is legal here only because this synchronized method holds
            // the monitor.
            notifyAll();
        } else {
            throw new IllegalStateException("Received non-null data with null value");
        }
    }

    public final void log(String msg, int priority) {
        // priority is an android.util.Log level: INFO for traffic and ERROR for failures.
        Log.println(priority, "TabletGattManager", msg);
    }

    public final void readCharacteristic(UUID uuid) throws RequestFailedException, RequestException, InterruptedException {
        log("Reading from characteristic " + uuid, Log.INFO);
        // The value is null when the UUID has no discovered characteristic.
        BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) this.characteristics.get(uuid);
        RequestQueue queue = new RequestQueue();
        queue.setRequestHandler(requestHandler);
        ValueRequest readRequest = new ValueRequest(ValueRequest.READ, bluetoothGattCharacteristic);
        readRequest.forwardNotifications = false;
        readRequest.setRequestHandler(requestHandler);
        // The read value reaches enqueueResponse through this task rather than being returned, so
        // callers collect it afterwards with awaitResponse.
        readRequest.callback = new CallbackTask(this, uuid, 0);
        queue.add(readRequest);
        queue.await();
    }

    // Connects to the device and reads, retrying after a pause on failure
    public final void readWithRetry(UUID uuid, int retryCount) throws RequestFailedException, RequestException, InterruptedException {
        try {
            BluetoothDevice bluetoothDevice = this.device;
            if (bluetoothDevice != null) {
                ConnectRequest connectRequest = new ConnectRequest(bluetoothDevice);
                connectRequest.autoConnect = false;
                connectRequest.setRequestHandler(requestHandler);
                // 1400 here equals the millisecond pause used between retries below.
                connectRequest.retries = 3;
                connectRequest.delay = 1400;
                connectRequest.addToQueue();
                connectRequest.autoConnect = true;
                connectRequest.await();
                readCharacteristic(uuid);
                return;
            }
            // This throw happens inside the try, so a missing device is caught and retried like
            // any other failure until retryCount runs out.
            throw new NullPointerException("Bluetooth device not specified");
        } catch (Exception e) {
            // retryCount counts extra attempts, and each attempt reconnects first. Example:
            // retryCount 2 allows up to three tries separated by two 1400 ms sleeps, and the last
            // failure is rethrown unchanged. An interruption is rethrown at once.
            if (retryCount > 0 && !(e instanceof InterruptedException)) {
                Thread.sleep(1400L);
                // Each retry is a recursive call whose own catch handles its failure, so the
                // exception that finally escapes is the one from the deepest attempt.
                readWithRetry(uuid, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    // Connects to the device and writes, retrying after a pause on failure
    public final void writeWithRetry(UUID uuid, byte[] data, int retryCount) throws RequestFailedException, RequestException, InterruptedException {
        try {
            BluetoothDevice bluetoothDevice = this.device;
            if (bluetoothDevice != null) {
                ConnectRequest connectRequest = new ConnectRequest(bluetoothDevice);
                connectRequest.autoConnect = false;
                connectRequest.setRequestHandler(requestHandler);
                connectRequest.retries = 3;
                connectRequest.delay = 1400;
                connectRequest.addToQueue();
                connectRequest.autoConnect = true;
                connectRequest.await();
                writeCharacteristic(uuid, data);
                return;
            }
            throw new NullPointerException("Bluetooth device not specified");
        } catch (Exception e) {
            // Same retry scheme as readWithRetry: one connect-then-write attempt per level, with
            // 1400 ms between attempts.
            if (retryCount > 0 && !(e instanceof InterruptedException)) {
                Thread.sleep(1400L);
                writeWithRetry(uuid, data, retryCount - 1);
            } else {
                throw e;
            }
        }
    }

    public final void writeCharacteristic(UUID uuid, byte[] data) throws RequestFailedException, RequestException, InterruptedException {
        // data must be non-null, because its length is read for this log line before anything else
        // happens.
        log("Writing " + data.length + " bytes to " + uuid + ": " + TabletUtils.toHex(data), Log.INFO);
        BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) this.characteristics.get(uuid);
        RequestQueue queue = new RequestQueue();
        queue.setRequestHandler(requestHandler);
        WriteRequest writeRequest = new WriteRequest(bluetoothGattCharacteristic, data, data.length);
        writeRequest.setRequestHandler(requestHandler);
        writeRequest.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        queue.add(writeRequest);
        queue.await();
    }

    // Waits up to five seconds for a received value accepted by the filter and removes it from the queue
    public final synchronized byte[] awaitResponse(UUID uuid, Function function) throws InterruptedException {
        List queued;
        byte[] found;
        // The deadline is fixed once at entry, so spurious wakeups or values the filter rejects
        // never extend the total 5000 ms wait.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            queued = (List) this.pendingResponses.getOrDefault(uuid, null);
            // A missing or empty queue counts as nothing found, and the loop goes on to wait.
            if (queued == null || queued.isEmpty()) {
                found = null;
            } else {
                if (function == null) {
                    function = new ByteArrayPredicate();
                }
                Iterator it = queued.iterator();
                found = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    byte[] candidate = (byte[]) it.next();
                    // The filter must return a Boolean. Values it rejects stay queued for later
                    // calls.
                    if (!(Boolean) function.apply(candidate)) {
                        candidate = null;
                    }
                    if (candidate != null) {
                        found = candidate;
                        break;
                    }
                }
                if (found != null) {
                    // List.remove uses equals, which for arrays is identity, so only this exact
                    // array is removed even if an equal copy is also queued.
                    queued.remove(found);
                }
            }
            if (found != null) {
                break;
            }
            long remaining = deadline - System.currentTimeMillis();
            // This check is required because wait(0) would wait with no timeout at all.
            if (remaining <= 0) {
                break;
            }
            // wait releases the monitor so enqueueResponse can add data, and the queue is
            // rescanned after each wakeup. Example: called at t=0 with an empty queue, a value
            // arriving at t=1200 is taken if the filter accepts it; otherwise the wait resumes
            // with about 3800 ms left.
            wait(remaining);
        }
        if (found != null) {
            // A copy is returned, not the array enqueueResponse stored from data.bytes. On timeout
            // the result is null.
            found = found.clone();
        }
        return found;
    }
}
