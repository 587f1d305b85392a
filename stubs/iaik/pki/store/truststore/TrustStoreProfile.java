// Stand-in for the iaik library's TrustStoreProfile, written for this project.
package iaik.pki.store.truststore;

public interface TrustStoreProfile {

	String getId();
}
