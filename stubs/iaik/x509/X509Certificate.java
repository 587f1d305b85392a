// Stand-in for the iaik library's X509Certificate, written for this project:
// wraps a certificate parsed by the JDK's CertificateFactory.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.*;
import java.util.Date;
import java.util.Set;
import javax.security.auth.x500.X500Principal;

/**
 * Wraps a certificate parsed by the JDK's X.509 CertificateFactory and passes every accessor,
 * verify call and getEncoded straight to it, so decoding, signature checks and extension values
 * come from the JDK provider rather than from iaik's own decoder, as they do in the library's
 * class.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

	private static final long serialVersionUID = 1L;
	private final java.security.cert.X509Certificate c;

	/** Parses a DER or PEM encoded certificate. */
	public X509Certificate(InputStream in) throws IOException, CertificateException {
		c = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	public X509Certificate(byte[] der) throws CertificateException {
		c = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** Digest of the DER encoding with the given algorithm. */
	public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException {
		try {
			return MessageDigest.getInstance(algorithm).digest(c.getEncoded());
		} catch (CertificateEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getEncoded() throws CertificateEncodingException { return c.getEncoded(); }
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException { c.verify(key); }
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException { c.verify(key, sigProvider); }
	public String toString() { return c.toString(); }
	public PublicKey getPublicKey() { return c.getPublicKey(); }
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException { c.checkValidity(); }
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException { c.checkValidity(date); }
	public int getVersion() { return c.getVersion(); }
	public BigInteger getSerialNumber() { return c.getSerialNumber(); }
	@SuppressWarnings("deprecation")
	public Principal getIssuerDN() { return c.getIssuerDN(); }
	@SuppressWarnings("deprecation")
	public Principal getSubjectDN() { return c.getSubjectDN(); }
	public X500Principal getIssuerX500Principal() { return c.getIssuerX500Principal(); }
	public X500Principal getSubjectX500Principal() { return c.getSubjectX500Principal(); }
	public Date getNotBefore() { return c.getNotBefore(); }
	public Date getNotAfter() { return c.getNotAfter(); }
	public byte[] getTBSCertificate() throws CertificateEncodingException { return c.getTBSCertificate(); }
	public byte[] getSignature() { return c.getSignature(); }
	public String getSigAlgName() { return c.getSigAlgName(); }
	public String getSigAlgOID() { return c.getSigAlgOID(); }
	public byte[] getSigAlgParams() { return c.getSigAlgParams(); }
	public boolean[] getIssuerUniqueID() { return c.getIssuerUniqueID(); }
	public boolean[] getSubjectUniqueID() { return c.getSubjectUniqueID(); }
	public boolean[] getKeyUsage() { return c.getKeyUsage(); }
	public int getBasicConstraints() { return c.getBasicConstraints(); }
	public boolean hasUnsupportedCriticalExtension() { return c.hasUnsupportedCriticalExtension(); }
	public Set<String> getCriticalExtensionOIDs() { return c.getCriticalExtensionOIDs(); }
	public Set<String> getNonCriticalExtensionOIDs() { return c.getNonCriticalExtensionOIDs(); }
	public byte[] getExtensionValue(String oid) { return c.getExtensionValue(oid); }
}
