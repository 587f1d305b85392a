package at.gv.egovernment.moa.sig.tsl.exception;

/**
 * General TSL Exception. Compliant to errors during handling TSLs.
 * 
 */
public class TslProcessingException extends TslException {

	/**
	 * Parent of TslVerificationException, and the only cause type that
	 * TSLTransactionFailedRuntimeException accepts in its locator-aware constructors.
	 */
	private static final long serialVersionUID = -2709673689307649194L;

	/**
	 * Constructs a new {@link TslProcessingException} with the specified detail
	 * message.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public TslProcessingException(String message) {
		super(message);
	}

	/**
	 * Constructs a new {@link TslProcessingException} with the specified detail
	 * message and cause.
	 * 
	 * @param message
	 *            The detail message.
	 * @param cause
	 *            The cause.
	 */
	public TslProcessingException(String message, Throwable cause) {
		super(message, cause);
	}

}
