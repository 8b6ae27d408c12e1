/*
 * Result callback that ignores the delivered result and tells the PermissionFragment to refresh
 * its state. Both kind values behave the same.
 */
package app.setup;

import androidx.activity.result.c_2;

import com.renreria.momijiprefs.ui.PermissionFragment;

public final class PermissionResultCallback implements c_2 {
    private final int kind;
    private final PermissionFragment fragment;

    public PermissionResultCallback(PermissionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void a(Object object) {
        // The result object is never read; only the refresh matters.
        switch (kind) {
            case 0:
                fragment.refreshState();
                return;
            default:
                fragment.refreshState();
        }
    }
}
