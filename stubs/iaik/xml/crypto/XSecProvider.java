// Stand-in for the iaik library's XSecProvider, written for this project.
package iaik.xml.crypto;

/**
 * Unlike iaik's class, this stub never registers a provider and ignores addFirst.
 */
public class XSecProvider {

	/** Does nothing: the JDK's XML-signature provider (XMLDSig) is built in and always registered. */
	public static void addAsProvider(boolean addFirst) {
	}
}
