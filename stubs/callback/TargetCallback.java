/*
 * Stand-in for the BLE library's readiness callback: told once the connected device has been
 * initialised and is ready for requests.
 */
package callback;

public interface TargetCallback {
    void onTargetInitialized();
}
