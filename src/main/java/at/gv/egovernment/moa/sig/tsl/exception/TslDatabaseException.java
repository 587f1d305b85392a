package at.gv.egovernment.moa.sig.tsl.exception;

public class TslDatabaseException extends TslException {

	/**
	 * Serialized instances deserialize only while this value stays unchanged.
	 */
	private static final long serialVersionUID = -6426553564330000726L;

	/**
	 * Constructs a new {@link TslDatabaseException} with the specified detail
	 * message.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public TslDatabaseException(String message) {
		super(message);
	}

	/**
	 * Constructs a new {@link TslDatabaseException} with the specified detail
	 * message and cause.
	 * 
	 * @param message
	 *            The detail message.
	 * @param cause
	 *            The cause.
	 */
	public TslDatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
	/**
	 * Constructs a new {@link TslDatabaseException} with the specified cause,
	 * using the cause's detail message as this exception's detail message.
	 * 
	 * @param cause
	 *            The cause.
	 */
	public TslDatabaseException(Throwable cause) {
		// cause must not be null: its message is read here, so a null cause throws
		// NullPointerException.
		super(cause.getMessage(), cause);
	}

}
