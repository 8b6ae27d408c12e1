/*
 * Stand-in for the activity-result launcher: launch(input) starts the request.
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher {
    public abstract void launch(Object input);
}
