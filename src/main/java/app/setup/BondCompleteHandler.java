package app.setup;

import android.content.Context;
import android.util.Log;

import java.util.function.Consumer;

import broadcast.LocalBroadcasts;
import solvavel.prefs.CallbackDispatcher;

public final class BondCompleteHandler implements Consumer<Boolean> {

  public final Consumer<Boolean> callback;
  public final Context context;
  public final BluetoothBondManager manager;

  public BondCompleteHandler(
      BluetoothBondManager manager, Context context, CallbackDispatcher callbackDispatcher) {
    this.manager = manager;
    this.context = context;
    this.callback = callbackDispatcher;
  }

  /**
   * Clears onComplete first so that a new beginBonding can start. It then unregisters both
   * receivers that beginBonding registered, and only then reports status.
   */
  @Override
  public void accept(Boolean status) {
    Log.i(
        "m",
        "Calling onComplete with status " + String.valueOf(status) + " and context = " + context);
    manager.onComplete = null;
    context.unregisterReceiver(manager.bondReceiver);
    var lbm = LocalBroadcasts.getInstance(context);
    lbm.unregister(manager.refreshReceiver);
    callback.accept(status);
  }
}
