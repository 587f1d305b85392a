/*
 * A checked TslException subtype that carries a detail message and an optional cause, both handed
 * unchanged to the superclass.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

public class TslEvaluationException extends TslException {

	private static final long serialVersionUID = -1938751630866292370L;

	public TslEvaluationException(String message) {
		super(message);
	}
	
	public TslEvaluationException(String message, Throwable cause) {
		super(message, cause);
	}
}
