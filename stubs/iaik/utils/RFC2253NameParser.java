// Stand-in for the iaik library's RFC2253NameParser, written for this project:
// keeps the extra attribute keywords that iaik.asn1.structures.Name uses.
package iaik.utils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import iaik.asn1.ObjectID;

public class RFC2253NameParser {

	/** Registered keyword -> dotted OID. */
	public static final Map<String, String> KEYWORD_TO_OID = new ConcurrentHashMap<String, String>();
	/** Registered dotted OID -> keyword. */
	public static final Map<String, String> OID_TO_KEYWORD = new ConcurrentHashMap<String, String>();

	public static void register(String keyword, ObjectID oid) {
		keyword = keyword.toUpperCase(Locale.ROOT);
		KEYWORD_TO_OID.put(keyword, oid.getID());
		OID_TO_KEYWORD.put(oid.getID(), keyword);
	}
}
