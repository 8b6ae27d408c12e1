/*
 * Stand-in for the activity-result callback: onActivityResult(result) takes the answer.
 */
package androidx.activity.result;

public interface ActivityResultCallback {
    void onActivityResult(Object result);
}
