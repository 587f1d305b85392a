/*
 * Turns a TSL trust service's certificates into TspProcessingContainter entries. There are two
 * overloads: one for the service's current status, with no end date, and one for a history
 * instance, ending at the date the caller gives. Both go through addEntry, which fills the
 * certificate data, status, dates and the encoded extensions. addEntry adds the entry as its last
 * step, so a failure logs a warning and leaves the list unchanged. encodeServiceExtentsions and
 * decodeServiceExtentsions are a round trip through the shared JAXB context, and both pass null
 * through.
 */
package at.gv.egovernment.moa.sig.tsl.utils;

import at.gv.egovernment.moa.sig.tsl.TslConstants;
import at.gv.egovernment.moa.sig.tsl.engine.data.TspProcessingContainter;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;
import at.gv.egovernment.moa.sig.tsl.gen.ExtensionsListType;
import at.gv.egovernment.moa.sig.tsl.gen.InternationalNamesType;
import at.gv.egovernment.moa.sig.tsl.gen.MultiLangNormStringType;
import at.gv.egovernment.moa.sig.tsl.gen.ServiceHistoryInstanceType;
import at.gv.egovernment.moa.sig.tsl.gen.TSPServiceInformationType;
import at.gv.egovernment.moa.sig.tsl.jaxb.ObjectFactory;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

/**
 * Parses the trust services of a TSL into {@link TspProcessingContainter} entries and encodes
 * their 'ServiceInformationExtensions' for the database.
 */
public class TspServiceParserUtils {

	private static Logger log = Logger.getLogger(TspServiceParserUtils.class);

	/**
	 * @return the English name of the trust service, else its first name, else null
	 */
	public static String getTrustServiceName(TSPServiceInformationType serviceInfo, String countryCode, String tspName) {
		InternationalNamesType names = serviceInfo.getServiceName();
		// A null name list and an empty one are treated alike: logged, and no name is returned.
		if (names == null || names.getName().isEmpty()) {
			log.info("TrustService from Country:" + countryCode + " TrustServiceProvider:" + tspName + " has no ServiceName");
			return null;
		}
		for (MultiLangNormStringType el : names.getName()) {
			// The language comparison ignores case. For names [de "X", en "Y"] the result is "Y";
			// for [de "X", fr "Z"] it is "X".
			if ("en".equalsIgnoreCase(el.getLang()))
				return el.getValue();
		}
		return names.getName().get(0).getValue();
	}

	/**
	 * Adds the certificate of a current trust service with its current status.
	 */
	public static void processTSPX509CertificateEntry(List<TspProcessingContainter> result, byte[] encodedCert,
			TSPServiceInformationType serviceInfo, String countryCode, String tspName, String tsName) {
		try {
			// The current status gets a null end date. An encoding that is not a valid certificate
			// is logged, and nothing is added.
			addEntry(result, new X509Certificate(encodedCert), serviceInfo.getServiceTypeIdentifier(),
					serviceInfo.getServiceStatus(), serviceInfo.getStatusStartingTime(), null,
					serviceInfo.getServiceInformationExtensions(), tsName);
		} catch (CertificateException e) {
			log.warn("NOT valid X509Certificate in TrustService:" + tsName + " Country:" + countryCode
					+ " TrustServiceProvider:" + tspName, e);
		}
	}

	/**
	 * Adds the certificate of a trust service for the status of a history instance, which ends at
	 * the given date where the newer status starts.
	 */
	public static void processTSPX509CertificateEntry(List<TspProcessingContainter> result, X509Certificate cert,
			ServiceHistoryInstanceType history, Date endDate, String countryCode, String tspName, String tsName) {
		// The caller supplies an already parsed certificate and the end date, which is the start
		// of the next newer status.
		addEntry(result, cert, history.getServiceTypeIdentifier(), history.getServiceStatus(),
				history.getStatusStartingTime(), endDate, history.getServiceInformationExtensions(), tsName);
	}

	/**
	 * @return the extensions that {@link #encodeServiceExtentsions(ExtensionsListType)} encoded, or
	 * null for null
	 */
	public static ExtensionsListType decodeServiceExtentsions(byte[] encoded) throws TslProcessingException {
		if (encoded == null)
			return null;
		try {
			// Unmarshalling by declared type reads the ServiceInformationExtensions element that
			// encodeServiceExtentsions writes.
			JAXBElement<ExtensionsListType> ext = TslConstants.JAXBCONTEXT.createUnmarshaller().unmarshal(
					new StreamSource(new ByteArrayInputStream(encoded)), ExtensionsListType.class);
			return ext.getValue();
		} catch (JAXBException e) {
			throw new TslProcessingException("Can not decode Trust-Service extensions", e);
		}
	}

	/**
	 * @return the extensions as 'ServiceInformationExtensions' element, or null for null
	 */
	public static byte[] encodeServiceExtentsions(ExtensionsListType extensions) throws TslProcessingException {
		if (extensions == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Wrapping in the factory element gives marshal the root element name needed for the
			// bytes to decode again.
			TslConstants.JAXBCONTEXT.createMarshaller().marshal(new ObjectFactory().createServiceInformationExtensions(extensions), out);
			return out.toByteArray();
		} catch (JAXBException e) {
			throw new TslProcessingException("Can not encode Trust-Service extensions", e);
		}
	}

	private static void addEntry(List<TspProcessingContainter> result, X509Certificate cert, String serviceType,
			String status, XMLGregorianCalendar startDate, Date endDate, ExtensionsListType extensions, String tsName) {
		try {
			TspProcessingContainter entry = new TspProcessingContainter();
			entry.setCertificate(cert);
			entry.setCertHash(TslCertificateUtils.getFingerPrint(cert));
			// The extension value is an OCTET STRING wrapping the identifier structure; without
			// the extension no SKI is set.
			byte[] ski = cert.getExtensionValue(Extension.subjectKeyIdentifier.getId());
			if (ski != null)
				entry.setCertSKI(Util.toString(SubjectKeyIdentifier.getInstance(
						ASN1OctetString.getInstance(ski).getOctets()).getKeyIdentifier(), ""));
			// The JDK's RFC 2253 form is re-parsed by iaik Name to normalize it. If parsing fails,
			// the JDK string is kept.
			String subjectName = cert.getSubjectX500Principal().getName(X500Principal.RFC2253);
			try {
				subjectName = new Name(subjectName).getRFC2253String();
			} catch (RFC2253NameParserException e) {
				log.warn("Can not normalize SubjectName:" + subjectName);
			}
			entry.setCertSubDN(subjectName);
			// Hashes the UTF-8 bytes of the final subject string, so names that normalize alike
			// get the same hex hash.
			entry.setCertSubDNHash(Util.toString(MessageDigest.getInstance("SHA-1").digest(
					subjectName.getBytes(StandardCharsets.UTF_8)), ""));
			entry.setServiceName(tsName);
			entry.setServiceType(serviceType);
			entry.setStatus(status);
			// Converts the status starting time from XML calendar to Date.
			entry.setStartDate(startDate.toGregorianCalendar().getTime());
			entry.setEndDate(endDate);
			entry.setExtensions(encodeServiceExtentsions(extensions));
			// Adding last means a failed fingerprint, hash or extension encoding never leaves a
			// partial entry in the list.
			result.add(entry);
		} catch (TslProcessingException | NoSuchAlgorithmException e) {
			log.warn("Can not process X509Certificate of TrustService:" + tsName, e);
		}
	}

}
