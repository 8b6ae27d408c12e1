/*
 * Turns companion-device association outcomes into steps of a BluetoothConnector attempt: a found
 * device has its chooser launched through the connector's scanLauncher, and a failure ends the
 * attempt. Both paths first cancel the pending timeout on the shared handler.
 */
package app.connect;

import android.companion.CompanionDeviceManager;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

public final class CompanionCallback extends CompanionDeviceManager.Callback {

  public final BluetoothConnector manager;
  public final Handler handler;
  public final LocationPromptRunnable timeout;

  public CompanionCallback(
      BluetoothConnector manager, Handler handler, LocationPromptRunnable timeout) {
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
    Log.i("BluetoothConnector", "Found a device!");
    handler.removeCallbacks(timeout);
    try {
      manager.scanLauncher.launch(chooserLauncher);
    } catch (IllegalStateException ex) {
      // The attempt is ended here because the timeout was already removed above and cannot end it
      // later.
      manager.finish("Device found but we can't respond to it.", false);
    }
  }

  @Override
  public void onFailure(CharSequence error) {
    // Removing the timeout first keeps it from calling finish a second time for this same attempt.
    handler.removeCallbacks(timeout);
    manager.finish("No matching device found", false);
  }
}
