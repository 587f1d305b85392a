package at.gv.egovernment.moa.sig.tsl.exception;

/**
 * Only a message constructor exists; a cause has to be attached with initCause.
 */
public class TslUpdateException extends TslException {


	private static final long serialVersionUID = 6031037627205567373L;
	/**
	 * Constructs a new  {@link TslUpdateException} with the specified detail
	 * message.
	 * 
	 * @param message
	 *            The detail message.
	 */
	public TslUpdateException(String message) {
		super(message);
	}
}
