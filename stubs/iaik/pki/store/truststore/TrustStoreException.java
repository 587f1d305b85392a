// Stand-in for the iaik library's TrustStoreException, written for this project.
package iaik.pki.store.truststore;

public class TrustStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public TrustStoreException(String message) {
		super(message);
	}

	public TrustStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
