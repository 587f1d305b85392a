package at.gv.egovernment.moa.sig.tsl.exception;

/**
 * General TSL Exception.
 */
public class TslException extends Exception {

	/**
	 * Root of the checked Tsl exception hierarchy in this package. Catching it covers the
	 * configuration, database, evaluation, initialization, PKI, processing, update and
	 * verification exceptions.
	 */
	private static final long serialVersionUID = 2708450591949362396L;

	/**
	 * Constructs a new {@link TslException} with the specified detail message.
	 * 
	 * @param message
	 *            The detail message which is saved for later retrieval by the
	 *            {@link #getMessage()} method.
	 */
	public TslException(String message) {
		super(message);
	}

	/**
	 * Constructs a new {@link TslException} with the specified detail message and
	 * cause.
	 * 
	 * <p>
	 * <b>Note:</b> The detail message associated with <code>cause</code> is <i>not</i> automatically incorporated into this exception's
	 * detail message.
	 * </p>
	 * 
	 * @param message
	 *            The detail message which is saved for later retrieval by the
	 *            {@link #getMessage()} method.
	 * @param cause
	 *            Cause of the exception (A {@code null} value is permitted,
	 *            and indicates that the cause is nonexistent or unknown.)
	 */
	public TslException(String message, Throwable cause) {
		super(message, cause);
	}
}
