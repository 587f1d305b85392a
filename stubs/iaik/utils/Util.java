// Stand-in for the iaik library's Util, written for this project (hex output and chain ordering only).
package iaik.utils;

import java.util.ArrayList;
import java.util.List;

import iaik.x509.X509Certificate;

public class Util {

	/** Lowercase two-digit hex of each byte, joined by the separator. */
	public static String toString(byte[] b, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(i > 0 ? separator : "").append(String.format("%02x", b[i]));
		return sb.toString();
	}

	/**
	 * Orders a chain by issuer and subject. The end entity is the certificate that issued none of
	 * the others; from there issuers are followed upwards. Certificates not reached are left out.
	 * With rootFirst=false the end entity comes first.
	 */
	public static X509Certificate[] arrangeCertificateChain(X509Certificate[] certs, boolean rootFirst) {
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		X509Certificate cur = null;
		for (int i = 0; i < certs.length && cur == null; i++) {
			cur = certs[i];
			for (X509Certificate o : certs)
				if (o != certs[i] && o.getIssuerX500Principal().equals(certs[i].getSubjectX500Principal()))
					cur = null;
		}
		while (cur != null) {
			chain.add(rootFirst ? 0 : chain.size(), cur);
			X509Certificate next = null;
			for (X509Certificate o : certs)
				if (!chain.contains(o) && o.getSubjectX500Principal().equals(cur.getIssuerX500Principal()))
					next = o;
			cur = next;
		}
		return chain.toArray(new X509Certificate[chain.size()]);
	}
}
