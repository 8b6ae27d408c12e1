/*
 * Stand-in for the activity result (shrunk name b): b is the result code, c the data.
 */
package androidx.activity.result;

import android.content.Intent;

public class b {
    public final int b;
    public final Intent c;

    public b(int resultCode, Intent data) {
        this.b = resultCode;
        this.c = data;
    }
}
