package at.gv.egovernment.moa.sig.tsl.jaxb;

import at.gv.egovernment.moa.sig.tsl.gen.ExtensionsListType;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the at.gv.egovernment.moa.sig.tsl.gen package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * This is the namespace of the TSL v2 schema. The QName must match the element declaration
	 * below.
	 */
	public final static QName _ServiceInformationExtension_QNAME = new QName("http://uri.etsi.org/02231/v2#",
			"ServiceInformationExtensions");

	public final static QName _MimeType_QNAME = new QName("http://uri.etsi.org/02231/v2/additionaltypes#", "MimeType");

	/**
	 * This registers the ServiceInformationExtensions element so that JAXB maps it to
	 * ExtensionsListType. The null scope makes it a global element.
	 */
	@XmlElementDecl(namespace = "http://uri.etsi.org/02231/v2#", name = "ServiceInformationExtensions")
	public JAXBElement<ExtensionsListType> createServiceInformationExtensions(ExtensionsListType value) {
		return new JAXBElement<ExtensionsListType>(_ServiceInformationExtension_QNAME, ExtensionsListType.class, null,
				value);
	}

	/**
	 * Registers the MimeType element of the TSL additional types, used in the additional
	 * information of a pointer to another TSL.
	 */
	@XmlElementDecl(namespace = "http://uri.etsi.org/02231/v2/additionaltypes#", name = "MimeType")
	public JAXBElement<String> createMimeType(String value) {
		return new JAXBElement<String>(_MimeType_QNAME, String.class, null, value);
	}

}
