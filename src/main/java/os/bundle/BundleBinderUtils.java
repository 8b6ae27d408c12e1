/*
 * Static helper that stores an IBinder in a Bundle under the given key.
 */
package os.bundle;

import android.os.Bundle;
import android.os.IBinder;

public abstract class BundleBinderUtils {
    public static final void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }
}
