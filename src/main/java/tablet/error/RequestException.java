/*
 * Checked exception whose message reports either an invalid request or a failed status code.
 */
package tablet.error;

public final class RequestException extends Exception {
  public RequestException() {
    super("Invalid request");
  }

  public RequestException(final int resultCode) {
    super("Request failed with status " + resultCode);
  }
}
