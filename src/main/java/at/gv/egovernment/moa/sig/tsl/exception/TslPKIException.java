package at.gv.egovernment.moa.sig.tsl.exception;

/**
 * There is no cause-taking constructor; a cause can only be attached with initCause.
 */
public class TslPKIException extends TslException {

	private static final long serialVersionUID = 5277218852609124952L;


	/**
	 * Constructs a new {@link TslPKIException} with the specified detail
	 * message.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public TslPKIException(String message) {
		super(message);
	} 
}
