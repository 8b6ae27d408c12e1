/*
 * Activity-result callback for PermissionFragment. Both kinds refresh the fragment's switches and
 * ignore the result value.
 */
package app.connect;

import com.renreria.momijiprefs.ui.PermissionFragment;

public final class PermissionResultCallback implements androidx.activity.result.c_2 {

    public final PermissionFragment fragment;

    public final int kind;

    public PermissionResultCallback(PermissionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override public void b(Object result_) {
        switch (kind) {
            case 0: {
                // The cast still runs, so a result that is not a Boolean throws ClassCastException
                // before the refresh.
                Boolean result = (Boolean) result_;
                fragment.updateSwitches();
                break;
            }
            default: {
                // The default kind expects an androidx.activity.result.b result; only the cast
                // depends on it.
                androidx.activity.result.b result = (androidx.activity.result.b) result_;
                fragment.updateSwitches();
                break;
            }
        }
    }
}
