package app.connect;

import android.content.Context;
import android.util.Log;

import java.util.function.Consumer;

import broadcast.LocalBroadcaster;
import tablet.device.ActionConsumer;

public final class BondCompleteHandler implements Consumer<Boolean> {

  public final Consumer<Boolean> callback;
  public final Context context;
  public final BluetoothConnector manager;

  public BondCompleteHandler(
      BluetoothConnector manager, Context context, ActionConsumer callbackDispatcher) {
    this.manager = manager;
    this.context = context;
    this.callback = callbackDispatcher;
  }

  /**
   * Clears onComplete first so that a new startBonding can start. It then unregisters both
   * receivers that startBonding registered, and only then reports status.
   */
  @Override
  public void accept(Boolean status) {
    Log.i(
        "BluetoothConnector",
        "Calling onComplete with status " + String.valueOf(status) + " and context = " + context);
    manager.onComplete = null;
    context.unregisterReceiver(manager.bondReceiver);
    var lbm = LocalBroadcaster.getInstance(context);
    lbm.unregister(manager.refreshReceiver);
    callback.accept(status);
  }
}
