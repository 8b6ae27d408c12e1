/*
 * Stand-in for the support library's activity base (shrunk name e.h_2). It routes permission and
 * activity results to the fragment launchers that asked for them, and lets the navigation host
 * take the back press first.
 */
package e;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.fragment.app.o_2;

import navigation.Navigator;

public class h_2 extends Activity {
    private final SparseArray<o_2> pending = new SparseArray<>();
    private int nextRequestCode = 1;
    /** The navigation host's navigator, set when the host starts. */
    public Navigator navigator;

    public int register(o_2 launcher) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, launcher);
        return requestCode;
    }

    public void unregister(int requestCode) {
        pending.remove(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        o_2 launcher = pending.get(requestCode);
        if (launcher == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        launcher.callback.b(granted);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        o_2 launcher = pending.get(requestCode);
        if (launcher == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        pending.remove(requestCode);
        launcher.callback.b(new androidx.activity.result.b(resultCode, data));
    }

    @Override
    public void onBackPressed() {
        if (navigator != null && navigator.popBackStack()) {
            return;
        }
        super.onBackPressed();
    }
}
