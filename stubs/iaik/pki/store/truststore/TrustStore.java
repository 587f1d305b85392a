// Stand-in for the iaik library's TrustStore, written for this project.
package iaik.pki.store.truststore;

import java.security.cert.X509Certificate;

import iaik.logging.TransactionId;

public interface TrustStore {

	boolean isTrusted(X509Certificate cert, TransactionId tid) throws TrustStoreException;
}
