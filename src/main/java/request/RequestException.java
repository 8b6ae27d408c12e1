/*
 * Checked exception whose message is either a fixed invalid-request text or includes the failing
 * status code.
 */
package request;

public final class RequestException extends Exception {

	public RequestException() {
		super("Invalid request");
	}

	public RequestException(int status) {
		super("Request failed with status " + status);
	}
}
