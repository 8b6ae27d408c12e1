/*
 * Activity-result callback for BluetoothConnectFragment. Kind 0 takes a permission result as a
 * Boolean and passes it to connect. Any other kind passes connect true only when the result code
 * equals Activity.RESULT_OK.
 */
package app.connect;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.renreria.momijiprefs.ui.BluetoothConnectFragment;

public final class BluetoothPermissionCallback implements ActivityResultCallback {

    public final int kind;

    public final BluetoothConnectFragment fragment;

    public BluetoothPermissionCallback(final BluetoothConnectFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override public void onActivityResult(Object result_) {
        switch (kind) {
            case 0: {
                // Unboxes the result. A non-Boolean result throws ClassCastException.
                boolean granted = (Boolean) result_;
                fragment.connect(granted);
                break;
            }

            default: {
                ActivityResult result = (ActivityResult) result_;
                // Any result code other than RESULT_OK, including a cancel, calls connect(false).
                fragment.connect(result.getResultCode() == Activity.RESULT_OK);
                break;
            }
        }
    }
}
