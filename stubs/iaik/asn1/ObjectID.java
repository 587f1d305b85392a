// Stand-in for the iaik library's ObjectID, written for this project: holds a dotted OID string.
package iaik.asn1;

public class ObjectID {

	public static final ObjectID surName = new ObjectID("2.5.4.4");

	private final String id;

	public ObjectID(String oid) {
		id = oid;
	}

	public String getID() {
		return id;
	}

	public String toString() {
		return id;
	}
}
