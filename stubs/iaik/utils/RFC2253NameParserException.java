// Stand-in for the iaik library's RFC2253NameParserException, written for this project.
package iaik.utils;

public class RFC2253NameParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public RFC2253NameParserException(String message) {
		super(message);
	}
}
