/*
 * Accepts a TSL document only if its root is a TrustServiceStatusList that carries exactly one
 * signature as a direct child. That signature must also use the required reference, transforms and
 * canonicalization. The signer certificate is taken from the KeyInfo, supplies the validation key
 * through the key selector, and is finally compared with the expected signers.
 */
package at.gv.egovernment.moa.sig.tsl.engine.verify;

import at.gv.egovernment.moa.sig.tsl.exception.TSLSecurityException;
import at.gv.egovernment.moa.sig.tsl.exception.TSLSecurityException.Type;
import at.gv.egovernment.moa.sig.tsl.exception.TslProcessingException;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.ListIterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks the enveloped XMLDSig signature of a TSL against the profile of TS 119 612 (B.6 of
 * TS 102 231) and against a set of expected signer certificates.
 */
public class TSLVerifier {

	private static Logger log = Logger.getLogger(TSLVerifier.class);

	private static final String TSL_NS = "http://uri.etsi.org/02231/v2#";

	/**
	 * Profile violations throw a TSLSecurityException with the matching Type. Returns true only
	 * when the signature is cryptographically valid with the key of the KeyInfo certificate and
	 * that certificate is one of the expected signers.
	 */
	public static boolean verifyTSL(Document tsl, ListIterator<X509Certificate> expectedSigners) throws TslProcessingException {
		Element root = tsl.getDocumentElement();
		if (root == null || !TSL_NS.equals(root.getNamespaceURI()) || !"TrustServiceStatusList".equals(root.getLocalName()))
			throw new TSLSecurityException(Type.IS_TSL_ROOT);

		NodeList sigs = tsl.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		// getElementsByTagNameNS searches the whole document, so a second signature anywhere, even
		// nested, fails this check.
		if (sigs.getLength() != 1 || sigs.item(0).getParentNode() != root)
			throw new TSLSecurityException(Type.NO_TSL_SIGNATURE);

		// A one-element array lets the anonymous key selector read a signer that is only found
		// after unmarshalling. The selector is first called by validate, and by then the signer is
		// set.
		final X509Certificate[] signer = new X509Certificate[1];
		DOMValidateContext ctx = new DOMValidateContext(new KeySelector() {
			@Override
			public KeySelectorResult select(KeyInfo ki, Purpose p, AlgorithmMethod m, XMLCryptoContext c) {
				return () -> signer[0].getPublicKey();
			}
		}, sigs.item(0));
		String id = root.getAttribute("Id");
		// Registers Id as an ID attribute so that a reference of '#' plus the Id resolves to the
		// root. With no Id, only the empty reference is allowed.
		if (!id.isEmpty())
			ctx.setIdAttributeNS(root, null, "Id");

		try {
			XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);

			List<Reference> refs = sig.getSignedInfo().getReferences();
			String uri = refs.size() == 1 ? refs.get(0).getURI() : null;
			// Passes only for exactly one reference whose URI is empty or '#' plus a non-empty
			// root Id. With zero or several references uri is null and this throws, so refs.get(0)
			// below is reached only with one reference.
			if (!"".equals(uri) && (id.isEmpty() || !("#" + id).equals(uri)))
				throw new TSLSecurityException(Type.NON_CONFORMANT_REFERENCE_IN_TSL_SIGNATURE);

			List<Transform> transforms = refs.get(0).getTransforms();
			if (transforms.size() != 2)
				throw new TSLSecurityException(Type.NON_CONFORMANT_TRANSFORMS_IN_TSL_SIGNATURE);
			if (!Transform.ENVELOPED.equals(transforms.get(0).getAlgorithm()))
				throw new TSLSecurityException(Type.NON_CONFORMANT_TRANSFORM_IN_TSL_SIGNATURE);
			String c14n = transforms.get(1).getAlgorithm();
			// The second transform may be exclusive canonicalization with or without comments,
			// while the SignedInfo below must use it without comments.
			if (!CanonicalizationMethod.EXCLUSIVE.equals(c14n) && !CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS.equals(c14n))
				throw new TSLSecurityException(Type.NON_CONFORMANT_C14N_IN_TSL_SIGNATURE);
			if (!CanonicalizationMethod.EXCLUSIVE.equals(sig.getSignedInfo().getCanonicalizationMethod().getAlgorithm()))
				throw new TSLSecurityException(Type.NON_CONFORMANT_C14N_IN_CANONICALIZATION_METHOD);

			//the first certificate of the KeyInfo's X509Data is taken as signer certificate
			KeyInfo ki = sig.getKeyInfo();
			if (ki != null)
				for (Object o : ki.getContent())
					if (o instanceof X509Data)
						for (Object d : ((X509Data) o).getContent())
							if (signer[0] == null && d instanceof X509Certificate)
								signer[0] = (X509Certificate) d;
			if (signer[0] == null)
				throw new TSLSecurityException(Type.NO_TSL_SIGNER);

			if (!sig.validate(ctx)) {
				// Checking the signature value alone tells a wrong signature value apart from a
				// reference whose digest does not match.
				log.warn("TSL signature is not valid (signature value valid: " + sig.getSignatureValue().validate(ctx) + ")");
				return false;
			}
			// Matching uses Certificate.equals, which compares encoded forms. The loop consumes
			// the caller's iterator, leaving it at the match or at its end.
			while (expectedSigners.hasNext())
				if (signer[0].equals(expectedSigners.next())) {
					log.debug("TSL signature is valid, signer: " + signer[0].getSubjectX500Principal());
					return true;
				}
			log.warn("TSL signer " + signer[0].getSubjectX500Principal() + " is not an expected TSL signer.");
			return false;

		} catch (MarshalException | XMLSignatureException e) {
			// Unmarshalling and validation errors become ERRORS_IN_TSL_SIGNATURE; a false return
			// instead means the signature was processed but is not valid or not from an expected
			// signer.
			log.warn("TSL signature can not be processed.", e);
			throw new TSLSecurityException(Type.ERRORS_IN_TSL_SIGNATURE, e);
		}
	}
}
