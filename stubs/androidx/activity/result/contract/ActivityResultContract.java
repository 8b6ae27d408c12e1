/*
 * Stand-in for the activity-result contract: launch starts its kind of request from the activity,
 * whose answer comes back under the request code.
 */
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.IntentSender;

public abstract class ActivityResultContract {
    public abstract void launch(Activity activity, Object input, int requestCode) throws IntentSender.SendIntentException;
}
