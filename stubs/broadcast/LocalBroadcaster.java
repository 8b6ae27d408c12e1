/*
 * Stand-in for the support library's local broadcast manager: receivers registered here get the
 * intents sent here, inside this process only. As with the library, delivery is posted to the main
 * looper, so receivers run on the UI thread whatever thread sends.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcaster {

    private static LocalBroadcaster instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    private LocalBroadcaster(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * One manager per application.
     */
    public static synchronized LocalBroadcaster getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcaster(appContext);
        }
        return instance;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.computeIfAbsent(receiver, r -> new ArrayList<>()).add(filter);
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Each receiver with a matching filter gets the intent once, unless it is unregistered before
     * the main looper gets to it.
     */
    public synchronized void sendBroadcast(Intent intent) {
        for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
            for (IntentFilter filter : entry.getValue()) {
                if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcaster") >= 0) {
                    BroadcastReceiver receiver = entry.getKey();
                    mainHandler.post(() -> deliver(receiver, intent));
                    break;
                }
            }
        }
    }

    private void deliver(BroadcastReceiver receiver, Intent intent) {
        synchronized (this) {
            if (!receivers.containsKey(receiver)) {
                return;
            }
        }
        receiver.onReceive(appContext, new Intent(intent));
    }
}
