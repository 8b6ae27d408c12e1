/*
 * Stand-in for the shrunk local broadcast manager (u0.b): a(context) gets it, b registers a
 * receiver and d unregisters it. The work is done by broadcast.LocalBroadcaster, the same manager
 * under its other name.
 */
package u0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import broadcast.LocalBroadcaster;

public final class b {

    private final LocalBroadcaster manager;

    private b(LocalBroadcaster manager) {
        this.manager = manager;
    }

    public static b a(Context context) {
        return new b(LocalBroadcaster.getInstance(context));
    }

    public void b(BroadcastReceiver receiver, IntentFilter filter) {
        manager.register(receiver, filter);
    }

    public void d(BroadcastReceiver receiver) {
        manager.unregister(receiver);
    }
}
