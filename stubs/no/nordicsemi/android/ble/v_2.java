/*
 * Stand-in for the BLE library's RequestQueue (shrunk name v_2): requests added with j run on the
 * handler given with l, in order, when k is called; the first failure is thrown and the requests
 * after it are not run.
 */
package no.nordicsemi.android.ble;

import java.util.LinkedList;

import request.RequestException;
import request.RequestFailedException;

public final class v_2 {
    private final LinkedList<y_2> requests = new LinkedList<>();
    private l_2 handler;

    public final void l(l_2 handler) {
        this.handler = handler;
    }

    public final void j(y_2 request) {
        this.requests.add(request);
    }

    public final void k() throws RequestFailedException, RequestException, InterruptedException {
        for (y_2 request : this.requests) {
            request.k(this.handler);
            request.l();
            request.j();
        }
    }
}
