/*
 * Stand-in for the activity-result callback (shrunk name c_2): b(result) takes the answer.
 */
package androidx.activity.result;

public interface c_2 {
    void b(Object result);
}
