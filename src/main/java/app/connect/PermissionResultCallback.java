/*
 * Activity-result callback for PermissionFragment. Both kinds refresh the fragment's switches and
 * ignore the result value.
 */
package app.connect;

import androidx.activity.result.ActivityResultCallback;

import com.renreria.momijiprefs.ui.PermissionFragment;

public final class PermissionResultCallback implements ActivityResultCallback {

    public final PermissionFragment fragment;

    public final int kind;

    public PermissionResultCallback(PermissionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override public void onActivityResult(Object result) {
        switch (kind) {
            case 0: {
                fragment.updateSwitches();
                break;
            }
            default: {
                fragment.updateSwitches();
                break;
            }
        }
    }
}
