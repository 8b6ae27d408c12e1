/*
 * Stand-in for the activity-result contracts (shrunk name h0_2): kind 2 requests a permission
 * (result Boolean), 3 starts an activity for a result and 4 an IntentSender for a result (result
 * androidx.activity.result.b).
 */
package androidx.fragment.app;

public class h0_2 {
    public final int kind;

    public h0_2(int kind) {
        this.kind = kind;
    }
}
