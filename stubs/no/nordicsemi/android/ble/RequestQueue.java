/*
 * Stand-in for the BLE library's RequestQueue: requests added with add run on the handler given
 * with setRequestHandler, in order, when await is called; the first failure is thrown and the
 * requests after it are not run.
 */
package no.nordicsemi.android.ble;

import java.util.LinkedList;

import request.RequestException;
import request.RequestFailedException;

public final class RequestQueue {
    private final LinkedList<Request> requests = new LinkedList<>();
    private BleManagerHandler handler;

    public final void setRequestHandler(BleManagerHandler handler) {
        this.handler = handler;
    }

    public final void add(Request request) {
        this.requests.add(request);
    }

    public final void await() throws RequestFailedException, RequestException, InterruptedException {
        for (Request request : this.requests) {
            request.setRequestHandler(this.handler);
            request.addToQueue();
            request.await();
        }
    }
}
