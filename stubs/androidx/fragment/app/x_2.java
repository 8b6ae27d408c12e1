/*
 * Stand-in for the support library's fragment host (shrunk name x_2): l is the activity.
 */
package androidx.fragment.app;

import android.app.Activity;

public class x_2 {
    public final Activity l;

    public x_2(Activity activity) {
        this.l = activity;
    }
}
