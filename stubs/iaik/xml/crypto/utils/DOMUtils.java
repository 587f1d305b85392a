// Stand-in for the iaik library's DOMUtils, written for this project: a namespace-aware,
// schema-validating DOM parse on the JDK's JAXP.
package iaik.xml.crypto.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMUtils {

	/** Error handler that turns errors and fatal errors into exceptions and ignores warnings. */
	private static final ErrorHandler THROWING = new ErrorHandler() {
		public void warning(SAXParseException e) {
		}

		public void error(SAXParseException e) throws SAXException {
			throw e;
		}

		public void fatalError(SAXParseException e) throws SAXException {
			throw e;
		}
	};

	/**
	 * Parses namespace aware, refuses DOCTYPE declarations and, when schemaLocations is given,
	 * validates against the schemas it names. schemaLocations is a whitespace-separated list of
	 * "namespace location" pairs; each location is loaded through the resolver. Null parameters
	 * take the defaults (errorHandler: errors throw SAXException); this stand-in does not use the
	 * features and attributes maps.
	 */
	public static Document parse(InputStream in, String systemId, String encoding, EntityResolver entityResolver,
			ErrorHandler errorHandler, Map<String, Boolean> features, Map<String, Object> attributes,
			String schemaLanguage, String schemaLocations, LSResourceResolver resolver, ErrorHandler schemaErrorHandler)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		if (schemaLocations != null && !schemaLocations.trim().isEmpty()) {
			SchemaFactory sf = SchemaFactory.newInstance(schemaLanguage);
			sf.setErrorHandler(schemaErrorHandler);
			sf.setResourceResolver(resolver);
			String[] pairs = schemaLocations.trim().split("\\s+");
			List<Source> sources = new ArrayList<Source>();
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				LSInput input = resolver == null ? null : resolver.resolveResource(schemaLanguage, pairs[i], null, pairs[i + 1], null);
				sources.add(input == null ? new StreamSource(pairs[i + 1]) : new StreamSource(input.getByteStream(), input.getSystemId()));
			}
			dbf.setSchema(sf.newSchema(sources.toArray(new Source[sources.size()])));
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setEntityResolver(entityResolver);
		db.setErrorHandler(errorHandler != null ? errorHandler : THROWING);
		InputSource is = new InputSource(in);
		is.setSystemId(systemId);
		is.setEncoding(encoding);
		return db.parse(is);
	}
}
