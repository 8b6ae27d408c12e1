/*
 * Forwards a launcher result to the fragment's connect as one boolean. Mode 0 takes a Boolean
 * result directly, and any other mode passes true only when the result's a field equals RESULT_OK.
 */
package app.setup;

import android.app.Activity;

import androidx.activity.result.b_2;
import androidx.activity.result.c_2;

import com.renreria.momijiprefs.ui.BluetoothConnectFragment;

public final class BluetoothConnectResultCallback implements c_2 {

  public final BluetoothConnectFragment fragment;
  public final int mode;

  public BluetoothConnectResultCallback(BluetoothConnectFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void a(Object v) {
    switch (mode) {
      case 0 -> {
        boolean ok = (Boolean) v;
        fragment.connect(ok);
      }
      default -> {
        var result = (b_2) v;
        fragment.connect(result.a == Activity.RESULT_OK);
      }
    }
  }
}
