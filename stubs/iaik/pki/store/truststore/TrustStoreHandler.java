// Stand-in for the iaik library's TrustStoreHandler, written for this project.
package iaik.pki.store.truststore;

import iaik.logging.TransactionId;

public interface TrustStoreHandler {

	/** Returns null when this handler does not serve that kind of profile. */
	TrustStore getTrustStore(TrustStoreProfile profile, TransactionId tid) throws TrustStoreException;
}
