package at.gv.egovernment.moa.sig.tsl.exception;

/**
 * Compliant to VerificationErrors in TSLs 
 */
public class TslVerificationException extends TslProcessingException {

	/**
	 * Because this extends TslProcessingException, TSLSecurityException failures can be wrapped by
	 * TSLTransactionFailedRuntimeException's constructors.
	 */
	private static final long serialVersionUID = 6833125689199244989L;

	/**
	 * Constructs a new  {@link TslVerificationException} with the specified detail
	 * message.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public TslVerificationException(String message) {
		super(message);
	}

	/**
	 * Constructs a new  {@link TslVerificationException} with the specified detail
	 * message and cause.
	 * 
	 * @param message
	 *            The detail message.
	 * @param cause
	 *            The cause.
	 */
	public TslVerificationException(String message, Throwable cause) {
		super(message, cause);
	}

}
