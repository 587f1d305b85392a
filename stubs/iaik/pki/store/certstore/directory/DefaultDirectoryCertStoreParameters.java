// Stand-in for the iaik library's DefaultDirectoryCertStoreParameters, written for this project.
package iaik.pki.store.certstore.directory;

import iaik.pki.store.certstore.CertStoreParameters;

public class DefaultDirectoryCertStoreParameters implements CertStoreParameters {

	private final String id;
	private final String rootDirectory;
	private final boolean createNew;
	private final boolean readOnly;

	public DefaultDirectoryCertStoreParameters(String id, String rootDirectory, boolean createNew, boolean readOnly) {
		this.id = id;
		this.rootDirectory = rootDirectory;
		this.createNew = createNew;
		this.readOnly = readOnly;
	}

	public String getId() {
		return id;
	}

	public String getRootDirectory() {
		return rootDirectory;
	}
}
