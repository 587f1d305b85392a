/*
 * An unchecked wrapper that carries a TslProcessingException, a SAXParseException or a
 * RuntimeException through code that cannot declare checked exceptions. It also implements the SAX
 * Locator, delegating each position getter to an optional stored locator. When that locator is
 * absent, the getters fall back to -1 or null.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/***
 * Wrapper class to throw an Exception at runtime instead of checked at 
 * compiletime.
 * 
 *
 */
public class TSLTransactionFailedRuntimeException extends RuntimeException implements Locator {

	private static final long serialVersionUID = 5866479100611453573L;
	
	/**
	 * Assigned only through the (String, TslProcessingException, Locator) chain; the
	 * SAXParseException and (String, RuntimeException) constructors leave it null.
	 */
	private Locator sourceLocation_;

	public TSLTransactionFailedRuntimeException(String message, TslProcessingException cause, Locator locator) {
		super(message, cause);
		sourceLocation_ = locator;
	}

	public TSLTransactionFailedRuntimeException(String message, TslProcessingException cause) {
		this(message, cause, null);
	}

	public TSLTransactionFailedRuntimeException(TslProcessingException cause) {
		// The message is passed explicitly as null, so getMessage returns null rather than the
		// cause's text.
		this(null, cause, null);
	}

	public TSLTransactionFailedRuntimeException(TslProcessingException cause, Locator locator) {
		this(null, cause, locator);
	}

	public TSLTransactionFailedRuntimeException(String message) {
		this(message, null, null);
	}
	
	public TSLTransactionFailedRuntimeException(SAXParseException cause) {
		super(cause.getMessage(), cause);
	}

	public TSLTransactionFailedRuntimeException(String message, RuntimeException cause) {
		super(message, cause);
	}

	@Override
	public int getColumnNumber() {
		// -1 is the Locator convention for an unknown position; it is returned whenever no locator
		// was supplied.
		return sourceLocation_ == null ? -1 : sourceLocation_.getColumnNumber();
	}

	@Override
	public int getLineNumber() {
		return sourceLocation_ == null ? -1 : sourceLocation_.getLineNumber();
	}

	@Override
	public String getPublicId() {
		return sourceLocation_ == null ? null : sourceLocation_.getPublicId();
	}

	@Override
	public String getSystemId() {
		return sourceLocation_ == null ? null : sourceLocation_.getSystemId();
	}
	
	
}
