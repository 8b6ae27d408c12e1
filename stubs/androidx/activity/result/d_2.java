/*
 * Stand-in for the activity-result launcher (shrunk name d_2): a(input) starts the request.
 */
package androidx.activity.result;

public abstract class d_2 {
    public abstract void a(Object input);
}
