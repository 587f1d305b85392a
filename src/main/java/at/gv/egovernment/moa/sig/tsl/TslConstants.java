package at.gv.egovernment.moa.sig.tsl;

import at.gv.egovernment.moa.sig.tsl.engine.MyLSResourceResolver;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/**
 * Constants of the TSL service: the JAXB context and schema of the TSL, the certificate-chain
 * models and the known service status URIs.
 */
public class TslConstants {

	/**
	 * Validation models for a certificate chain. Under the chain model each issuer is checked at the
	 * notBefore date of the certificate below it; under the shell model every certificate is checked
	 * at the given time.
	 */
	public enum X509Model {
		/**
		 * CHAIN_MODEL checks each issuer at the notBefore date of the certificate it issued;
		 * SHELL_MODEL checks every certificate at the same time.
		 */
		CHAIN_MODEL, SHELL_MODEL
	}

	/**
	 * These aliases let callers write TslConstants.CHAIN_MODEL without going through the enum.
	 */
	public static final X509Model CHAIN_MODEL = X509Model.CHAIN_MODEL;
	public static final X509Model SHELL_MODEL = X509Model.SHELL_MODEL;

	/**
	 * Types of 'DigitalId' elements that are imported.
	 */
	public enum SERVICEDIGITALIDTYPES {
		X509Certificate
	}

	/**
	 * "namespace location" pairs of the TSL and SIE schemas, resolved on the classpath by
	 * {@link MyLSResourceResolver}.
	 */
	public static final String[] schemaSysId = {
			"http://uri.etsi.org/02231/v2# xsd/ts_119612v020101_xsd.xsd",
			"http://uri.etsi.org/TrstSvc/SvcInfoExt/eSigDir-1999-93-EC-TrustedList/# xsd/ts_119612v020101_sie_xsd.xsd" };

	/**
	 * JAXB context of the TSL, its SIE extension and the additional elements.
	 */
	public static final JAXBContext JAXBCONTEXT;

	/**
	 * The TSL and SIE schemas with their imports.
	 */
	public static final Schema schema;

	/**
	 * ETSI TS 119 612 service status URIs (v1 and v2) to their short names.
	 */
	public static final Map<URI, String> SERVICE_STATUS_URI_TO_SHORT;

	static {
		// Keys are the full status URIs and values are their last path segment. For example,
		// ".../Svcstatus/granted" maps to "granted".
		Map<URI, String> status = new HashMap<URI, String>();
		for (String el : new String[] { "granted", "withdrawn", "recognisedatnationallevel", "deprecatedatnationallevel",
				"setbynationallaw", "deprecatedbynationallaw", "undersupervision", "supervisionincessation",
				"supervisionceased", "supervisionrevoked", "accredited", "accreditationceased", "accreditationrevoked" }) {
			status.put(URI.create("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/" + el), el);
		}
		SERVICE_STATUS_URI_TO_SHORT = Collections.unmodifiableMap(status);

		// Any failure below becomes an ExceptionInInitializerError, and the class cannot be used
		// after that.
		try {
			JAXBCONTEXT = JAXBContext.newInstance(at.gv.egovernment.moa.sig.tsl.gen.ObjectFactory.class,
					at.gv.egovernment.moa.sig.tsl.sie.gen.ObjectFactory.class,
					at.gv.egovernment.moa.sig.tsl.jaxb.ObjectFactory.class);

			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			schemaFactory.setResourceResolver(new MyLSResourceResolver());
			Source[] sources = new Source[schemaSysId.length];
			for (int i = 0; i < schemaSysId.length; i++) {
				// Each entry must be "namespace location" with one space between them. A location
				// missing from the classpath makes getResource return null, which fails class
				// initialization.
				String location = schemaSysId[i].split(" ")[1];
				sources[i] = new StreamSource(TslConstants.class.getClassLoader().getResource(location).toString());
			}
			// All schemas are compiled into one Schema, so that references between the TSL and SIE
			// schemas resolve.
			schema = schemaFactory.newSchema(sources);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

}
