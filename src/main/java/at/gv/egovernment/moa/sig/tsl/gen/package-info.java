/**
 * Binds this package's JAXB classes to one namespace, with qualified elements.
 */
@XmlSchema(namespace = "http://uri.etsi.org/02231/v2#", elementFormDefault = XmlNsForm.QUALIFIED)
package at.gv.egovernment.moa.sig.tsl.gen;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
