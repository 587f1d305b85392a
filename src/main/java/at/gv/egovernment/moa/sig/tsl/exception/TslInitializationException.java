package at.gv.egovernment.moa.sig.tsl.exception;

/***
 * Exception signalling a failed TSL initialization.
 * 
 */
public class TslInitializationException extends TslException {

	/**
	 * Serialized instances deserialize only while this value stays unchanged.
	 */
	private static final long serialVersionUID = 4855014434415020132L;

	/**
	 * Constructs a new {@link TslInitializationException} with the specified detail
	 * message.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public TslInitializationException(String message) {
		super(message);
	}

	/**
	 * Constructs a new {@link TslInitializationException} with the specified detail
	 * message and cause.
	 * 
	 * @param message
	 *            The detail message.
	 * @param cause
	 *            The cause.
	 */
	public TslInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * Constructs a new {@link TslInitializationException} with the specified cause,
	 * using the cause's detail message as this exception's detail message.
	 * 
	 * @param cause
	 *            The cause.
	 */
	public TslInitializationException(Throwable cause) {
		// cause must not be null: its message is read here, so a null cause throws
		// NullPointerException.
		super(cause.getMessage(), cause);
	}
}
