// Stand-in for the iaik library's TrustStoreFactory, written for this project.
package iaik.pki.store.truststore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import iaik.logging.TransactionId;

public class TrustStoreFactory {

	private static final List<TrustStoreHandler> handlers = new CopyOnWriteArrayList<TrustStoreHandler>();

	/** Asks the registered handlers in order and returns the first store built. */
	public static TrustStore getInstance(TrustStoreProfile profile, TransactionId tid) throws TrustStoreException {
		for (TrustStoreHandler h : handlers) {
			TrustStore ts = h.getTrustStore(profile, tid);
			if (ts != null)
				return ts;
		}
		throw new TrustStoreException("No handler builds a TrustStore for profile " + (profile == null ? null : profile.getId()));
	}

	public static void addTrustStoreHandler(TrustStoreHandler handler) {
		handlers.add(handler);
	}
}
