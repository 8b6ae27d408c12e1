/*
 * Result callback for MainFragment's permission request (kind 1): once the permission is granted
 * the tablets are found and read again, since Bluetooth tablets can only be listed with it.
 */
package app.connect;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import com.renreria.momijiprefs.ui.MainFragment;

public final class BluetoothEventHandler implements ActivityResultCallback {

    public final int kind;

    public final MainFragment fragment;

    public BluetoothEventHandler(final int kind, final MainFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override public void onActivityResult(Object result) {
        // A non-Boolean result throws ClassCastException.
        boolean granted = (Boolean) result;
        Log.i("MainFragment", "Bluetooth permission granted: " + granted);
        if (granted) {
            fragment.executor.execute(new ExecuteTask(fragment, 8));
        }
    }
}
