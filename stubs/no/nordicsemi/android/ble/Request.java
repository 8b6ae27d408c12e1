/*
 * Stand-in for the BLE library's Request: one operation for a request handler (BleManagerHandler),
 * with its result status. setRequestHandler attaches it to a handler, addToQueue puts it at the end
 * of the handler's queue, await runs the queue until this request has finished and throws if it
 * failed, and enqueue queues it and runs it in the background without waiting (during
 * initialisation it joins the initialisation requests).
 */
package no.nordicsemi.android.ble;

import ble.callback.SubscribeCallback;

import request.RequestException;
import request.RequestFailedException;

public abstract class Request {
    // Request types
    static final int CONNECT = 0;
    public static final int DISCONNECT = 3;
    static final int WRITE = 9;
    public static final int READ = 10;
    public static final int ENABLE_NOTIFICATIONS = 12;

    // Failure reasons besides the GATT status codes
    static final int DEVICE_DISCONNECTED = -1;
    static final int NOT_SUPPORTED = -2;
    static final int TIMEOUT = -5;
    static final int CANCELLED = -7;
    static final int INVALID = -1000000;

    final int type;
    BleManagerHandler handler;
    /** Told the device and the status when this request fails. */
    public SubscribeCallback fail;
    volatile boolean finished;
    volatile int status;

    Request(int type) {
        this.type = type;
    }

    public final void setRequestHandler(BleManagerHandler handler) {
        this.handler = handler;
    }

    public final void addToQueue() {
        this.handler.enqueue(this, false);
    }

    public final void enqueue() {
        if (!this.handler.enqueue(this, true)) {
            new Thread(() -> {
                try {
                    this.handler.runUntil(this);
                } catch (InterruptedException ignored) {
                }
            }).start();
        }
    }

    public final void await() throws RequestFailedException, RequestException, InterruptedException {
        this.handler.runUntil(this);
        if (this.status == INVALID) {
            throw new RequestException();
        }
        if (this.status != 0) {
            throw new RequestFailedException(this.status);
        }
    }

    final void finish(int status) {
        this.status = status;
        this.finished = true;
    }
}
