/*
 * Stand-in for the support library's activity base. It routes permission and activity results to
 * the fragment launchers that asked for them, and lets the navigation host take the back press
 * first.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import navigation.Navigator;

public class AppCompatActivity extends Activity {
    private final SparseArray<ActivityResultCallback> pending = new SparseArray<>();
    private int nextRequestCode = 1;
    /** The navigation host's navigator, set when the host starts. */
    public Navigator navigator;

    public int register(ActivityResultCallback callback) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        return requestCode;
    }

    public void unregister(int requestCode) {
        pending.remove(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityResultCallback callback = pending.get(requestCode);
        if (callback == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onActivityResult(granted);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback = pending.get(requestCode);
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        pending.remove(requestCode);
        callback.onActivityResult(new ActivityResult(resultCode, data));
    }

    @Override
    public void onBackPressed() {
        // The navigator field exists only in this stub, which offers the back press to it before
        // finishing; the real AppCompatActivity has no such field and routes back through its
        // OnBackPressedDispatcher.
        if (navigator != null && navigator.popBackStack()) {
            return;
        }
        super.onBackPressed();
    }
}
