/*
 * Signals failed checks on a TSL's signature and signer. Each failure is classified by a Type
 * constant, whose getMesssage supplies the detail message. Constructors that take a Type store it
 * for getType. Constructors built only from a message or a cause leave the type null. Locator
 * arguments are accepted but not kept. The severity-based constructors all end in the (Throwable,
 * Severity) form, which reuses the cause's message.
 */
package at.gv.egovernment.moa.sig.tsl.exception;

import javax.print.attribute.standard.Severity;

import org.xml.sax.Locator;

public class TSLSecurityException extends TslVerificationException {


	private static final long serialVersionUID = -405588013316657051L;

	/**
	 * Every constant overrides the abstract getMesssage, so the compiler forces any new constant
	 * to supply its own text. Some constants return identical text; for example AMBIGUOUS_KEY_INFO
	 * and UNTRUSTED_TSL_SIGNER both give "TSL signer is not trusted.". Code that must tell such
	 * cases apart should compare getType, not getMessage.
	 */
	public enum Type {
		IS_TSL_ROOT {
			@Override
			public String getMesssage() {
				return "TSL MUST be the document element.";	
			}
		},
		NO_TSL_SIGNATURE {
			@Override
			public String getMesssage() {
				return "No Signature Found, B.6 1)  It MUST be an enveloped signature."
					+ "http://www.etsi.org/deliver/etsi_ts/102200_102299/102231/03.01.02_60/ts_102231v030102p.pdf\n"
					+ "2a. Member States shall sign electronically the machine processable form of their trusted list and they shall, as a minimum, "
					+ "publish the human readable form of the trusted list through a secure channel in order to ensure its authenticity and integrity.;"
					+ "http://eur-lex.europa.eu/LexUriServ/LexUriServ.do?uri=OJ:L:2010:199:0030:0035:EN:PDF#page=2\n";	
			}
		},
		MISSING_INFO_ON_TSL_SIGNER {
			@Override
			public String getMesssage() {
				return "TSL signer can not be trusted, due to missing information.";
			}
		},
		UNTRUSTED_TSL_SIGNER {
			@Override
			public String getMesssage() {
				return "TSL signer is not trusted.";
			}
		},
		TSL_SIGNER_NOT_ON_EU_TSL {
			@Override
			public String getMesssage() {
				return "TSL signer is not on EU TSL, hence trust could not be established via the EU-TSL.";
			}
		},
		AMBIGUOUS_KEY_INFO {
			@Override
			public String getMesssage() {
				return "TSL signer is not trusted.";
			}
		},
		NO_TSL_SIGNER {
			@Override
			public String getMesssage() {
				return "TSL is not singed.";
			}
		},
		NON_CONFORMANT_C14N_IN_TSL_SIGNATURE {
			@Override
			public String getMesssage() {
				return "B.6 2 b) (second transform) The second one will be one whose Algorithm attribute instructs to perform the exclusive"
					+ " canonicalization \"http://www.w3.org/2001/10/xml-exc-c14n#\".";
			}
		},
		NON_CONFORMANT_REFERENCE_IN_TSL_SIGNATURE {
			@Override
			public String getMesssage() {
				return "B.6 2) Its ds:SignedInfo element MUST contain a ds:Reference element with the"
					+ "URI attribute set to a value referencing the TrustServiceStatusList"
					+ "element enveloping the signature itself.";
			}
		},
		NON_CONFORMANT_TRANSFORM_IN_TSL_SIGNATURE {
			@Override
			public String getMesssage() {
				return "B.6 2 b) (first transform) The first one will be one whose Algorithm attribute indicates the enveloped transformation with the" + 
					" value: \"http://www.w3.org/2000/09/xmldsig#enveloped-signature\".";
			}
		},
		NON_CONFORMANT_TRANSFORMS_IN_TSL_SIGNATURE {
			@Override
			public String getMesssage() {
				return "B.6 3) ds:CanonicalizationMethod MUST be \"http://www.w3.org/2001/10/xml-exc-c14n#\"";
			}
		},
		NON_CONFORMANT_C14N_IN_CANONICALIZATION_METHOD {
			@Override
			public String getMesssage() {
				return "B.6 2 b) (second transform) The second one will be one whose Algorithm attribute instructs to perform the exclusive"
					+ " canonicalization \"http://www.w3.org/2001/10/xml-exc-c14n#\".";
			}
		},
		ERRORS_IN_TSL_SIGNATURE {
			@Override
			public String getMesssage() {
				return "IssuerSerial in XMLDSig Signature doesn't match certificate.";
			}
		};
		
		public abstract String getMesssage();
	}
	
	/**
	 * Set only by the constructors that take a Type, so getType returns null for exceptions built
	 * from a message or a cause alone.
	 */
	private Type t_;
	
	/**
	 * Passes only the message and cause up; the locator is dropped, and t_ stays null.
	 */
	protected TSLSecurityException(String message, Throwable cause, Locator locator) {
		super(message, cause);
	}
	
	/**
	 * Constructs a new {@link TSLSecurityException} with the specified detail
	 * message. The severity level is ignored.
	 * 
	 * @param message
	 *            The detail message.
	 * @param severity
	 *            The severity level (not used).
	 */
	protected TSLSecurityException(String message, Severity severity) {
		super(message);
	}

	/**
	 * Constructs a new {@link TSLSecurityException} with the specified cause,
	 * using the cause's detail message as this exception's detail message.
	 * The severity level is ignored.
	 * 
	 * @param cause
	 *            The cause (which is saved for later retrieval by the
	 *            {@link #getCause()} method).
	 * @param severity
	 *            The severity level (not used).
	 */
	protected TSLSecurityException(Throwable cause, Severity severity) {
		// The cause's message is read before super runs, so a null cause throws
		// NullPointerException here.
		super(cause.getMessage(), cause);
	}

	
	/**
	 * The detail message comes from the constant, so a null type throws NullPointerException
	 * before t_ is assigned.
	 */
	public  TSLSecurityException(Type type, Locator locator) {
		super(type.getMesssage());
		t_ = type;
	}
	
	public Type getType(){
		return t_;
	}
	
	public TSLSecurityException(Type type, Throwable cause) {
		super(type.getMesssage(), cause);
		t_ = type;
	}
	
	public TSLSecurityException(Type type) {
		// The cast is needed because a bare null would match both (Type, Locator) and (Type,
		// Throwable), and the call would not compile.
		this(type, (Locator)null);
		t_ = type;
	}

	protected TSLSecurityException(RuntimeException cause, Severity severity) {
		// Casting to Throwable routes the call to the (Throwable, Severity) constructor, which
		// copies the cause's message. Without the cast this constructor would select itself, and
		// Java rejects a recursive constructor call.
		this((Throwable) cause, severity);
	}

	public TSLSecurityException(ClassCastException cause, Severity severity) {
		// Widening to RuntimeException reaches the constructor above rather than this one. That
		// one then forwards to the Throwable form, so the detail message becomes the
		// ClassCastException's message.
		this((RuntimeException) cause, severity);
	}

	public TSLSecurityException(NullPointerException cause, Severity severity) {
		this((RuntimeException) cause, severity);
	}
	
	public void getMethod(Object thrower) {
		StackTraceElement[] trace = this.getStackTrace();
		// trace[0] is the frame where this exception's stack trace was filled in. An empty trace
		// would make this index throw ArrayIndexOutOfBoundsException.
		StackTraceElement stack = trace[0];
		String func = stack.getMethodName();

	}
}
