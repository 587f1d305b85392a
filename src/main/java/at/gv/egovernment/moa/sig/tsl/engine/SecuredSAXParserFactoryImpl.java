/*
 * Wraps the JDK's built-in SAXParserFactory. Each time a parser is built, it copies this factory's
 * namespace and validation settings onto the delegate and forces the entity features.
 */
package at.gv.egovernment.moa.sig.tsl.engine;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * SAX parser factory that hands on to the JDK's built-in factory with DOCTYPE declarations and
 * external entities refused.
 */
public class SecuredSAXParserFactoryImpl extends SAXParserFactory {

	/**
	 * newDefaultInstance skips the factory lookup, so it returns the built-in factory rather than
	 * a new instance of this class, even when this class is the configured one.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// The inherited setters store these flags on this object, not on the delegate, so they are
		// copied over here.
		factory.setNamespaceAware(isNamespaceAware());
		factory.setValidating(isValidating());
		// These are set again on every call, so an earlier setFeature that changed them is
		// overridden.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException {
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException {
		return factory.getFeature(name);
	}

	@Override
	public void setSchema(Schema schema) {
		factory.setSchema(schema);
	}

	@Override
	public Schema getSchema() {
		return factory.getSchema();
	}

}
