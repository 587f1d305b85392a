// Stand-in for the iaik library's CertStoreParameters, written for this project.
package iaik.pki.store.certstore;

public interface CertStoreParameters {

	String getId();
}
