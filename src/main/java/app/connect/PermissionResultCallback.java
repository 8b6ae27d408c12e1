/*
 * Activity-result callback for PermissionFragment. Both kinds refresh the fragment's switches and
 * ignore the result value.
 */
package app.connect;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.renreria.momijiprefs.ui.PermissionFragment;

public final class PermissionResultCallback implements ActivityResultCallback {

    public final PermissionFragment fragment;

    public final int kind;

    public PermissionResultCallback(PermissionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override public void onActivityResult(Object result_) {
        switch (kind) {
            case 0: {
                // The cast still runs, so a result that is not a Boolean throws ClassCastException
                // before the refresh.
                Boolean result = (Boolean) result_;
                fragment.updateSwitches();
                break;
            }
            default: {
                // The default kind expects an ActivityResult result; only the cast depends on it.
                ActivityResult result = (ActivityResult) result_;
                fragment.updateSwitches();
                break;
            }
        }
    }
}
