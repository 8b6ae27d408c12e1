/*
 * Handles the location dialog's buttons: mode 0 only dismisses the dialog, and any other mode
 * opens the system location settings screen from the owning prompt's context.
 */
package app.connect;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final LocationPromptRunnable prompt;
  public final int mode;

  public DialogClickListener(LocationPromptRunnable prompt, int mode) {
    this.mode = mode;
    this.prompt = prompt;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (mode) {
      case 0 -> dialog.dismiss();
      default -> {
        var intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        prompt.context.startActivity(intent);
      }
    }
  }
}
