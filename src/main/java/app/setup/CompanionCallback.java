package app.setup;

import android.companion.CompanionDeviceManager;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import androidx.activity.result.k_2;

public final class CompanionCallback extends CompanionDeviceManager.Callback {

  public final BluetoothBondManager manager;
  public final Handler handler;
  public final LocationPromptRunnable timeout;

  public CompanionCallback(
      BluetoothBondManager manager, Handler handler, LocationPromptRunnable timeout) {
    super();
    this.manager = manager;
    this.handler = handler;
    this.timeout = timeout;
  }

  /**
   * Cancels the 25-second timeout before launching the chooser, so the timeout cannot end an
   * attempt that has found a device.
   */
  @Override
  public void onDeviceFound(IntentSender chooserLauncher) {
    Log.i("m", "Found a device!");
    handler.removeCallbacks(timeout);
    try {
      manager.scanLauncher.a(new k_2(chooserLauncher, null, 0, 0));
    } catch (IllegalStateException ex) {
      manager.finish("Device found but we can't respond to it.", false);
    }
  }

  @Override
  public void onFailure(CharSequence error) {
    handler.removeCallbacks(timeout);
    manager.finish("No matching device found", false);
  }
}
