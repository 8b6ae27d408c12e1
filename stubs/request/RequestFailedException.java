/*
 * Stand-in for the BLE library's RequestFailedException: a request reached the device (or tried
 * to) and ended with a failure status, a GATT status or one of the layer's negative reasons.
 */
package request;

public final class RequestFailedException extends Exception {
    public final int status;

    public RequestFailedException(int status) {
        super("Request failed with status " + status);
        this.status = status;
    }
}
