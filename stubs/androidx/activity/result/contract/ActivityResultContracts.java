/*
 * Stand-in for the standard activity-result contracts: a permission request (answered with a
 * Boolean), and an activity or an IntentSender started for a result (answered with an
 * ActivityResult).
 */
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    public static final class RequestPermission extends ActivityResultContract {
        @Override
        public void launch(Activity activity, Object input, int requestCode) {
            activity.requestPermissions(new String[]{(String) input}, requestCode);
        }
    }

    public static final class StartActivityForResult extends ActivityResultContract {
        @Override
        public void launch(Activity activity, Object input, int requestCode) {
            activity.startActivityForResult((Intent) input, requestCode);
        }
    }

    public static final class StartIntentSenderForResult extends ActivityResultContract {
        @Override
        public void launch(Activity activity, Object input, int requestCode) throws IntentSender.SendIntentException {
            activity.startIntentSenderForResult((IntentSender) input, requestCode, null, 0, 0, 0);
        }
    }
}
