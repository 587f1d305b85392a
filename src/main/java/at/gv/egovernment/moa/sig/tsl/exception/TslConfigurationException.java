package at.gv.egovernment.moa.sig.tsl.exception;

/**
 * Exception compliant to an invalid TSL configuration.
 * 
 */
public class TslConfigurationException extends TslException {

	/**
	 * Serialized instances deserialize only while this value stays unchanged.
	 */
	private static final long serialVersionUID = -3982780556245954682L;

	/**
	 * Constructs a new {@link TslConfigurationException} with the specified detail
	 * message.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public TslConfigurationException(String message) {
		super(message);
	}

	/**
	 * Constructs a new {@link TslConfigurationException} with the specified detail
	 * message and cause.
	 * 
	 * <p>
	 * <b>Note:</b> The detail message associated with <code>cause</code> is not
	 * automatically incorporated into this exception's detail message.
	 * 
	 * @param message
	 *            The detail message.
	 * @param cause
	 *            The cause (which is saved for later retrieval by the
	 *            {@link #getCause()} method).
	 * 
	 */
	public TslConfigurationException(String message, Throwable cause) {
		// cause may be null, in which case getCause returns null.
		super(message, cause);
	}
}
