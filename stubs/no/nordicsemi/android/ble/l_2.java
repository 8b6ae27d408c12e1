/*
 * Stand-in for the BLE library's request handler and GATT callback (shrunk name l_2). It holds
 * the BluetoothGatt of one device and runs queued requests one at a time, in order, on the thread
 * that waits for them; each GATT operation waits for its callback. Connecting retries failed
 * attempts, finds the services (the subclass checks them), runs the subclass's initialisation
 * requests and then marks the device ready. n_3 is the connected flag, m the ready flag; notified
 * values go to the CallbackTask subscribed to the characteristic; a lost link clears both flags
 * and the subclass's cache (w).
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

public abstract class l_2 extends BluetoothGattCallback {
    // Client Characteristic Configuration descriptor, written to turn notifications on
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final long CONNECT_TIMEOUT = 10000;
    static final long OPERATION_TIMEOUT = 5000;
    private static final int PENDING = Integer.MIN_VALUE;

    public volatile boolean n_3;
    public volatile boolean m;
    /** Told when initialisation has finished and the device is ready. */
    public TargetCallback ready;
    Context context;
    volatile BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private final Object runner = new Object();
    private final LinkedList<y_2> queue = new LinkedList<>();
    private LinkedList<y_2> initQueue;
    // The request whose GATT callback is awaited, and the link state a connection attempt awaits
    private y_2 current;
    private int linkStatus;
    private final HashMap<BluetoothGattCharacteristic, CallbackTask> subscriptions = new HashMap<>();

    // Looks up the services the device must have; false drops the device
    protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

    // Queues the initialisation requests (with b) once the services are known
    protected abstract void initialize();

    // The services are gone (the link is lost)
    public abstract void w();

    /** Cancels every request still waiting in the queue. */
    public final void c() {
        LinkedList<y_2> cancelled;
        synchronized (this) {
            cancelled = new LinkedList<>(this.queue);
            this.queue.clear();
        }
        for (y_2 request : cancelled) {
            request.finish(y_2.CANCELLED);
        }
    }

    // Returns true when the request joined the initialisation, which the connecting thread runs
    final synchronized boolean enqueue(y_2 request, boolean duringInit) {
        boolean init = duringInit && this.initQueue != null;
        (init ? this.initQueue : this.queue).add(request);
        return init;
    }

    final void runUntil(y_2 request) throws InterruptedException {
        synchronized (this.runner) {
            while (!request.finished) {
                y_2 next;
                synchronized (this) {
                    next = this.queue.poll();
                }
                if (next == null) {
                    // Never queued
                    request.finish(y_2.INVALID);
                    break;
                }
                execute(next);
            }
        }
    }

    private void execute(y_2 request) throws InterruptedException {
        int status = perform(request);
        request.finish(status);
        if (status != 0) {
            Log.w("BleManager", "Request " + request.type + " failed with status " + status);
            if (request.fail != null) {
                request.fail.onSubscribeFailed(this.device, status);
            }
        }
    }

    private int perform(y_2 request) throws InterruptedException {
        switch (request.type) {
            case y_2.CONNECT:
                return connect((m_2) request);
            case y_2.DISCONNECT:
                return disconnect();
            case y_2.WRITE:
                b0_2 write = (b0_2) request;
                BluetoothGattCharacteristic written = write.characteristic;
                if (written == null) {
                    return y_2.INVALID;
                }
                return operate(request, gatt -> {
                    written.setWriteType(write.o);
                    written.setValue(write.data);
                    return gatt.writeCharacteristic(written);
                });
            default:
                return valueRequest((s_2) request);
        }
    }

    private int valueRequest(s_2 request) throws InterruptedException {
        BluetoothGattCharacteristic characteristic = request.characteristic;
        if (characteristic == null) {
            return y_2.INVALID;
        }
        int status;
        if (request.type == y_2.READ) {
            status = operate(request, gatt -> gatt.readCharacteristic(characteristic));
        } else {
            BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
            if (cccd == null) {
                return y_2.INVALID;
            }
            status = operate(request, gatt -> {
                if (!gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(cccd);
            });
        }
        if (status == 0 && request.n != null) {
            if (request.o) {
                synchronized (this) {
                    this.subscriptions.put(characteristic, request.n);
                }
            }
            if (request.type == y_2.READ) {
                request.n.deliver(new ByteArrayParcelable(request.value));
            }
        }
        return status;
    }

    // Starts one GATT operation and waits for its callback, whose status is the result
    private int operate(y_2 request, Predicate<BluetoothGatt> operation) throws InterruptedException {
        BluetoothGatt connected = this.gatt;
        if (connected == null || !this.n_3) {
            return y_2.DEVICE_DISCONNECTED;
        }
        synchronized (this) {
            this.current = request;
        }
        if (!operation.test(connected)) {
            synchronized (this) {
                this.current = null;
            }
            return BluetoothGatt.GATT_FAILURE;
        }
        synchronized (this) {
            long deadline = System.currentTimeMillis() + OPERATION_TIMEOUT;
            long left;
            while (this.current == request && this.n_3 && (left = deadline - System.currentTimeMillis()) > 0) {
                wait(left);
            }
            if (this.current != request) {
                return request.status;
            }
            this.current = null;
            return this.n_3 ? y_2.TIMEOUT : y_2.DEVICE_DISCONNECTED;
        }
    }

    private int connect(m_2 request) throws InterruptedException {
        if (this.n_3) {
            return 0;
        }
        this.device = request.device;
        int status = y_2.TIMEOUT;
        for (int attempt = 0; attempt <= request.s && !this.n_3; attempt++) {
            if (attempt > 0) {
                Thread.sleep(request.t);
            }
            synchronized (this) {
                this.linkStatus = PENDING;
            }
            BluetoothGatt attemptGatt = request.device.connectGatt(this.context, request.u, this, BluetoothDevice.TRANSPORT_LE);
            synchronized (this) {
                long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT;
                long left;
                while (this.linkStatus == PENDING && (left = deadline - System.currentTimeMillis()) > 0) {
                    wait(left);
                }
                status = this.linkStatus == PENDING ? y_2.TIMEOUT : this.linkStatus;
            }
            if (!this.n_3 && attemptGatt != null) {
                attemptGatt.close();
            }
        }
        if (!this.n_3) {
            return status;
        }
        status = operate(request, BluetoothGatt::discoverServices);
        if (status != 0 || !isRequiredServiceSupported(this.gatt)) {
            disconnect();
            return status != 0 ? status : y_2.NOT_SUPPORTED;
        }
        synchronized (this) {
            this.initQueue = new LinkedList<>();
        }
        initialize();
        while (true) {
            y_2 next;
            synchronized (this) {
                next = this.initQueue.poll();
                if (next == null) {
                    this.initQueue = null;
                    break;
                }
            }
            execute(next);
        }
        if (!this.n_3) {
            return y_2.DEVICE_DISCONNECTED;
        }
        this.m = true;
        if (this.ready != null) {
            this.ready.onTargetInitialized();
        }
        return 0;
    }

    private int disconnect() throws InterruptedException {
        BluetoothGatt connected = this.gatt;
        if (connected == null || !this.n_3) {
            return 0;
        }
        connected.disconnect();
        synchronized (this) {
            long deadline = System.currentTimeMillis() + OPERATION_TIMEOUT;
            long left;
            while (this.n_3 && (left = deadline - System.currentTimeMillis()) > 0) {
                wait(left);
            }
        }
        if (this.n_3) {
            // The device never confirmed: drop the link here
            onConnectionStateChange(connected, 0, BluetoothProfile.STATE_DISCONNECTED);
        }
        return 0;
    }

    // Finishes the awaited GATT operation
    private synchronized void answered(int status, byte[] value) {
        if (this.current != null) {
            this.current.status = status;
            if (this.current instanceof s_2) {
                ((s_2) this.current).value = value;
            }
            this.current = null;
            notifyAll();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        boolean lost;
        synchronized (this) {
            lost = this.n_3 && newState != BluetoothProfile.STATE_CONNECTED;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                this.gatt = gatt;
                this.n_3 = true;
                this.linkStatus = 0;
            } else {
                this.n_3 = false;
                this.m = false;
                this.linkStatus = status != 0 ? status : y_2.DEVICE_DISCONNECTED;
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
            w();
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
