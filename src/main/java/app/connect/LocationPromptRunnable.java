/*
 * Runnable with two jobs chosen by mode. Mode 0 shows a dialog asking for location, where Go opens
 * location settings and Cancel dismisses; any other mode ends the connector's flow as failed.
 */
package app.connect;

import android.app.AlertDialog;
import android.content.Context;

import com.renreria.momijiprefs.R;

public final class LocationPromptRunnable implements Runnable {
  public final Context context;
  public final BluetoothConnector manager;
  public final int mode;

  public LocationPromptRunnable(BluetoothConnector manager, Context context, int mode) {
    this.mode = mode;
    this.manager = manager;
    this.context = context;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0 -> {
        var builder = new AlertDialog.Builder(context);
        builder
            .setTitle(R.string.location_required_dialog_heading)
            .setMessage(R.string.location_required_dialog_blurb)
            .setPositiveButton(R.string.button_go, new DialogClickListener(this, 1))
            .setNegativeButton(R.string.button_cancel, new DialogClickListener(this, 0))
            .show();
      }
      // Runs as the timeout task and reports false, treating the search as having found no device.
      default -> manager.finish("Internal timeout fired. Assuming no device was found", false);
    }
  }
}
