// Stand-in for the iaik library's Name, written for this project: an X500Principal that knows
// the keywords registered with iaik.utils.RFC2253NameParser.
package iaik.asn1.structures;

import javax.security.auth.x500.X500Principal;

import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

public class Name {

	private final X500Principal principal;

	public Name(String rfc2253Name) throws RFC2253NameParserException {
		try {
			principal = new X500Principal(rfc2253Name, RFC2253NameParser.KEYWORD_TO_OID);
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new RFC2253NameParserException("Invalid name '" + rfc2253Name + "': " + e.getMessage());
		}
	}

	/** RFC 2253 form, using the registered keywords. */
	public String getRFC2253String() {
		return principal.getName(X500Principal.RFC2253, RFC2253NameParser.OID_TO_KEYWORD);
	}
}
