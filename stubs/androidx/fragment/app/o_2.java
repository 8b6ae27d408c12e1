/*
 * Stand-in for the support library's fragment result launcher (shrunk name o_2). a(input) sends
 * the request through the fragment's activity (e.h_2), which hands the answer to the callback.
 */
package androidx.fragment.app;

import android.content.Intent;
import android.content.IntentSender;

import androidx.activity.result.c_2;
import androidx.activity.result.d_2;

import e.h_2;

public class o_2 extends d_2 {
    public final v_2 fragment;
    public final h0_2 contract;
    public final c_2 callback;

    public o_2(v_2 fragment, h0_2 contract, c_2 callback) {
        this.fragment = fragment;
        this.contract = contract;
        this.callback = callback;
    }

    @Override
    public void a(Object input) {
        h_2 activity = (h_2) fragment.J();
        int requestCode = activity.register(this);
        switch (contract.kind) {
            case 2:
                String[] permissions = input instanceof String[] ? (String[]) input : new String[]{(String) input};
                activity.requestPermissions(permissions, requestCode);
                break;
            case 3:
                activity.startActivityForResult((Intent) input, requestCode);
                break;
            default:
                try {
                    activity.startIntentSenderForResult((IntentSender) input, requestCode, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    activity.unregister(requestCode);
                    callback.b(new androidx.activity.result.b(android.app.Activity.RESULT_CANCELED, null));
                }
                break;
        }
    }
}
