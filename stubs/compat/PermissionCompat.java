/*
 * Stand-in for the support library's permission check (ContextCompat.checkSelfPermission): the
 * grant state of a permission for this app, PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package compat;

import android.content.Context;

public final class PermissionCompat {
    private PermissionCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
