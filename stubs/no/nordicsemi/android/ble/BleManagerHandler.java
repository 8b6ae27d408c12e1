/*
 * Stand-in for the BLE library's request handler and GATT callback, BleManagerHandler. It holds
 * the BluetoothGatt of one device and runs queued requests one at a time, in order, on the thread
 * that waits for them; each GATT operation waits for its callback. Connecting retries failed
 * attempts, finds the services (the subclass checks them), runs the subclass's initialisation
 * requests and then marks the device ready. Notified values go to the CallbackTask subscribed to
 * the characteristic; a lost link clears the connected and ready flags and the subclass's cache
 * (onServicesInvalidated).
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;
import java.util.function.Predicate;

import app.hex.ByteArrayParcelable;
import callback.TargetCallback;
import tablet.device.CallbackTask;

public abstract class BleManagerHandler extends BluetoothGattCallback {
    // Client Characteristic Configuration descriptor, written to turn notifications on
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final long CONNECT_TIMEOUT = 10000;
    /**
     * Each GATT operation below fails with TIMEOUT after this many milliseconds, while in the
     * library a request waits with no time limit unless its timeout is set.
     */
    static final long OPERATION_TIMEOUT = 5000;
    private static final int PENDING = Integer.MIN_VALUE;

    public volatile boolean connected;
    public volatile boolean ready;
    /** Told when initialisation has finished and the device is ready. */
    public TargetCallback readyCallback;
    Context context;
    volatile BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private final Object runner = new Object();
    private final LinkedList<Request> queue = new LinkedList<>();
    private LinkedList<Request> initQueue;
    // The request whose GATT callback is awaited, and the link state a connection attempt awaits
    private Request current;
    private int linkStatus;
    private final HashMap<BluetoothGattCharacteristic, CallbackTask> subscriptions = new HashMap<>();

    // Looks up the services the device must have; false drops the device
    protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

    // Queues the initialisation requests (with enqueue) once the services are known
    protected abstract void initialize();

    // The services are gone (the link is lost)
    public abstract void onServicesInvalidated();

    /** Cancels every request still waiting in the queue. */
    public final void cancelQueue() {
        LinkedList<Request> cancelled;
        synchronized (this) {
            cancelled = new LinkedList<>(this.queue);
            this.queue.clear();
        }
        for (Request request : cancelled) {
            request.finish(Request.CANCELLED);
        }
    }

    // Returns true when the request joined the initialisation, which the connecting thread runs
    final synchronized boolean enqueue(Request request, boolean duringInit) {
        boolean init = duringInit && this.initQueue != null;
        (init ? this.initQueue : this.queue).add(request);
        return init;
    }

    final void runUntil(Request request) throws InterruptedException {
        synchronized (this.runner) {
            while (!request.finished) {
                Request next;
                synchronized (this) {
                    next = this.queue.poll();
                }
                if (next == null) {
                    // Never queued
                    request.finish(Request.INVALID);
                    break;
                }
                execute(next);
            }
        }
    }

    private void execute(Request request) throws InterruptedException {
        int status = perform(request);
        request.finish(status);
        if (status != 0) {
            Log.w("BleManager", "Request " + request.type + " failed with status " + status);
            if (request.fail != null) {
                request.fail.onSubscribeFailed(this.device, status);
            }
        }
    }

    private int perform(Request request) throws InterruptedException {
        switch (request.type) {
            case Request.CONNECT:
                return connect((ConnectRequest) request);
            case Request.DISCONNECT:
                return disconnect();
            case Request.WRITE:
                WriteRequest write = (WriteRequest) request;
                BluetoothGattCharacteristic written = write.characteristic;
                if (written == null) {
                    return Request.INVALID;
                }
                // The characteristic's properties are not checked before this write; the library
                // fails a write to a characteristic that has neither write property, without
                // sending it.
                return operate(request, gatt -> {
                    written.setWriteType(write.writeType);
                    written.setValue(write.data);
                    return gatt.writeCharacteristic(written);
                });
            default:
                return valueRequest((ValueRequest) request);
        }
    }

    private int valueRequest(ValueRequest request) throws InterruptedException {
        BluetoothGattCharacteristic characteristic = request.characteristic;
        if (characteristic == null) {
            return Request.INVALID;
        }
        int status;
        if (request.type == Request.READ) {
            // Nor is a read checked against PROPERTY_READ here; the library refuses such a read,
            // while this stub sends it to the device.
            status = operate(request, gatt -> gatt.readCharacteristic(characteristic));
        } else {
            // The library takes this descriptor only from a characteristic that has the notify
            // property; here any characteristic that carries the descriptor is accepted.
            BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
            if (cccd == null) {
                return Request.INVALID;
            }
            status = operate(request, gatt -> {
                if (!gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(cccd);
            });
        }
        if (status == 0 && request.callback != null) {
            if (request.forwardNotifications) {
                synchronized (this) {
                    this.subscriptions.put(characteristic, request.callback);
                }
            }
            if (request.type == Request.READ) {
                request.callback.deliver(new ByteArrayParcelable(request.value));
            }
        }
        return status;
    }

    // Starts one GATT operation and waits for its callback, whose status is the result
    private int operate(Request request, Predicate<BluetoothGatt> operation) throws InterruptedException {
        BluetoothGatt gatt = this.gatt;
        if (gatt == null || !this.connected) {
            return Request.DEVICE_DISCONNECTED;
        }
        synchronized (this) {
            this.current = request;
        }
        if (!operation.test(gatt)) {
            synchronized (this) {
                this.current = null;
            }
            return BluetoothGatt.GATT_FAILURE;
        }
        synchronized (this) {
            long deadline = System.currentTimeMillis() + OPERATION_TIMEOUT;
            long left;
            while (this.current == request && this.connected && (left = deadline - System.currentTimeMillis()) > 0) {
                wait(left);
            }
            if (this.current != request) {
                return request.status;
            }
            this.current = null;
            return this.connected ? Request.TIMEOUT : Request.DEVICE_DISCONNECTED;
        }
    }

    private int connect(ConnectRequest request) throws InterruptedException {
        if (this.connected) {
            return 0;
        }
        this.device = request.device;
        int status = Request.TIMEOUT;
        for (int attempt = 0; attempt <= request.retries && !this.connected; attempt++) {
            if (attempt > 0) {
                Thread.sleep(request.delay);
            }
            synchronized (this) {
                this.linkStatus = PENDING;
            }
            BluetoothGatt attemptGatt = request.device.connectGatt(this.context, request.autoConnect, this, BluetoothDevice.TRANSPORT_LE);
            synchronized (this) {
                long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT;
                long left;
                while (this.linkStatus == PENDING && (left = deadline - System.currentTimeMillis()) > 0) {
                    wait(left);
                }
                status = this.linkStatus == PENDING ? Request.TIMEOUT : this.linkStatus;
            }
            if (!this.connected && attemptGatt != null) {
                attemptGatt.close();
            }
        }
        if (!this.connected) {
            return status;
        }
        status = operate(request, BluetoothGatt::discoverServices);
        if (status != 0 || !isRequiredServiceSupported(this.gatt)) {
            disconnect();
            return status != 0 ? status : Request.NOT_SUPPORTED;
        }
        synchronized (this) {
            this.initQueue = new LinkedList<>();
        }
        initialize();
        while (true) {
            Request next;
            synchronized (this) {
                next = this.initQueue.poll();
                if (next == null) {
                    this.initQueue = null;
                    break;
                }
            }
            execute(next);
        }
        if (!this.connected) {
            return Request.DEVICE_DISCONNECTED;
        }
        this.ready = true;
        if (this.readyCallback != null) {
            this.readyCallback.onTargetInitialized();
        }
        return 0;
    }

    private int disconnect() throws InterruptedException {
        BluetoothGatt gatt = this.gatt;
        if (gatt == null || !this.connected) {
            return 0;
        }
        gatt.disconnect();
        synchronized (this) {
            long deadline = System.currentTimeMillis() + OPERATION_TIMEOUT;
            long left;
            while (this.connected && (left = deadline - System.currentTimeMillis()) > 0) {
                wait(left);
            }
        }
        if (this.connected) {
            // The device never confirmed: drop the link here
            onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        }
        return 0;
    }

    // Finishes the awaited GATT operation
    private synchronized void answered(int status, byte[] value) {
        if (this.current != null) {
            this.current.status = status;
            if (this.current instanceof ValueRequest) {
                ((ValueRequest) this.current).value = value;
            }
            this.current = null;
            notifyAll();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        boolean lost;
        synchronized (this) {
            lost = this.connected && newState != BluetoothProfile.STATE_CONNECTED;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                this.gatt = gatt;
                this.connected = true;
                this.linkStatus = 0;
            } else {
                this.connected = false;
                this.ready = false;
                this.linkStatus = status != 0 ? status : Request.DEVICE_DISCONNECTED;
                this.subscriptions.clear();
                if (this.gatt == gatt) {
                    this.gatt = null;
                }
                gatt.close();
            }
            notifyAll();
        }
        Log.i("BleManager", "Connection state of " + gatt.getDevice().getAddress() + ": " + newState + " (status " + status + ")");
        if (lost) {
            onServicesInvalidated();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        answered(status, null);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        answered(status, value);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        answered(status, null);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        answered(status, null);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        CallbackTask task;
        synchronized (this) {
            task = this.subscriptions.get(characteristic);
        }
        if (task != null) {
            task.deliver(new ByteArrayParcelable(value));
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }
}
