/*
 * Maps every schema import the schema factory meets to a file of the same name under xsd/ on the
 * classpath, and hands it back as an LSInput.
 */
package at.gv.egovernment.moa.sig.tsl.engine;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves the import locations of the TSL schemas to the schema copies on the classpath (folder
 * xsd/), so that no schema is fetched from outside.
 */
public class MyLSResourceResolver implements LSResourceResolver {

	private static Logger log = Logger.getLogger(MyLSResourceResolver.class);

	@Override
	public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
		// Returning null, here or below, leaves resolution of that import to the parser itself.
		if (systemId == null)
			return null;

		// Only the part after the last '/' is kept: a/b/c.xsd becomes xsd/c.xsd, and an id with no
		// '/' is used whole.
		URL schema = MyLSResourceResolver.class.getClassLoader().getResource(
				"xsd/" + systemId.substring(systemId.lastIndexOf('/') + 1));
		if (schema == null) {
			log.warn("No local copy of schema:" + systemId);
			return null;
		}
		try {
			LSInput input = ((DOMImplementationLS) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.getDOMImplementation()).createLSInput();
			input.setByteStream(schema.openStream());
			// The classpath URL becomes the base for imports inside this schema.
			input.setSystemId(schema.toString());
			input.setPublicId(publicId);
			return input;
		} catch (IOException | ParserConfigurationException e) {
			log.error("Can not load schema:" + schema, e);
			return null;
		}
	}

}
