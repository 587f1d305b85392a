/*
 * Provides two certificate checks used elsewhere in the TSL code. getFingerPrint gives the SHA-1
 * hash of the DER encoding as the database key. matchCriteriaList checks a certificate against a
 * criteria list. It collects one boolean per KeyUsage element, per PolicySet and per nested
 * CriteriaList, the last by recursion on the same entry. It then folds them by the list's assert
 * value. Any assert other than "atLeastOne" or "none", including null, is treated as "all".
 */
package at.gv.egovernment.moa.sig.tsl.utils;

import at.gv.egovernment.moa.sig.tsl.engine.data.ITslEvaluationResult;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;
import at.gv.egovernment.moa.sig.tsl.sie.gen.CriteriaListType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.KeyUsageBitType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.KeyUsageType;
import at.gv.egovernment.moa.sig.tsl.sie.gen.PoliciesListType;

import iaik.utils.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.etsi.uri._01903.v1_3.ObjectIdentifierType;

/**
 * Certificate helpers: the fingerprint used as database key and the match of a certificate
 * against the criteria list of a 'Qualifications' extension.
 */
public class TslCertificateUtils {

	private static Logger log = Logger.getLogger(TslCertificateUtils.class);

	/**
	 * KeyUsageBit names in the bit order of the KeyUsage extension.
	 */
	private static final List<String> KEY_USAGE_BITS = Arrays.asList("digitalSignature", "nonRepudiation",
			"keyEncipherment", "dataEncipherment", "keyAgreement", "keyCertSign", "crlSign", "encipherOnly",
			"decipherOnly");

	/**
	 * @return the SHA-1 fingerprint of the certificate as hex string without separator
	 */
	public static String getFingerPrint(X509Certificate cert) throws TslProcessingException {
		try {
			return Util.toString(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()), "");
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			throw new TslProcessingException("Can not build certificate fingerprint", e);
		}
	}

	/**
	 * Checks the end-entity certificate of the entry against the criteria list: its 'assert' (all,
	 * atLeastOne, none) over the KeyUsage, PolicySet and nested CriteriaList elements.
	 */
	public static boolean matchCriteriaList(Map.Entry<? extends X509Certificate, ITslEvaluationResult> entry,
			CriteriaListType criteriaList) {
		X509Certificate cert = entry.getKey();
		List<Boolean> results = new ArrayList<Boolean>();

		// Null when the certificate has no KeyUsage extension; every bit then counts as unset, so
		// a bit required to be false still matches.
		boolean[] keyUsage = cert.getKeyUsage();
		for (KeyUsageType el : criteriaList.getKeyUsage()) {
			boolean match = true;
			for (KeyUsageBitType bit : el.getKeyUsageBit()) {
				// Maps the bit name to its array index, for example "nonRepudiation" to 1; an
				// unknown name gives -1 and counts as unset.
				int i = KEY_USAGE_BITS.indexOf(bit.getName());
				boolean isSet = keyUsage != null && i >= 0 && i < keyUsage.length && keyUsage[i];
				// An element is true only if every listed bit equals its required value; an
				// element with no bits stays true.
				match &= isSet == bit.isValue();
			}
			results.add(match);
		}

		// Read once, then shared by all PolicySet elements.
		List<String> policies = getPolicyOids(cert);
		for (PoliciesListType el : criteriaList.getPolicySet()) {
			boolean match = true;
			for (ObjectIdentifierType oid : el.getPolicyIdentifier())
				match &= policies.contains(oid.getIdentifier().getValue().replace("urn:oid:", ""));
			results.add(match);
		}

		for (CriteriaListType el : criteriaList.getCriteriaList())
			results.add(matchCriteriaList(entry, el));

		log.trace("CriteriaList with assert:" + criteriaList.getAssert() + " has results:" + results);
		// With no elements at all, "all" and "none" give true and "atLeastOne" gives false. For
		// results [true, false], "all" gives false, "atLeastOne" true and "none" false.
		if ("atLeastOne".equals(criteriaList.getAssert()))
			return results.contains(true);
		else if ("none".equals(criteriaList.getAssert()))
			return !results.contains(true);
		else
			return !results.contains(false);
	}

	private static List<String> getPolicyOids(X509Certificate cert) {
		List<String> oids = new ArrayList<String>();
		// getExtensionValue returns the DER value wrapped in an OCTET STRING, so it is unwrapped
		// before parsing. Without the extension the list is empty, and any PolicySet that names an
		// identifier fails.
		byte[] ext = cert.getExtensionValue(Extension.certificatePolicies.getId());
		if (ext != null)
			for (PolicyInformation el : CertificatePolicies.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getPolicyInformation())
				oids.add(el.getPolicyIdentifier().getId());
		return oids;
	}

}
