/*
 * Stand-in for the support library's Fragment, on the platform android.app.Fragment, which runs
 * its life cycle. It adds requireContext, requireActivity and registerForActivityResult, whose
 * launchers send their requests through the host activity (AppCompatActivity).
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

public class Fragment extends android.app.Fragment {

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Activity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    /** Registers a result launcher; the request goes out when its launch(input) is called. */
    public final ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback) {
        return new ActivityResultLauncher() {
            @Override
            public void launch(Object input) {
                AppCompatActivity activity = (AppCompatActivity) requireActivity();
                int requestCode = activity.register(callback);
                try {
                    contract.launch(activity, input, requestCode);
                } catch (IntentSender.SendIntentException e) {
                    activity.unregister(requestCode);
                    callback.onActivityResult(new ActivityResult(Activity.RESULT_CANCELED, null));
                }
            }
        };
    }
}
