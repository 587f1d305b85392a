package at.gv.egovernment.moa.sig.tsl.api;

import java.net.URL;

/**
 * Configuration of a TSL service, implemented by the caller of the library.
 */
public interface ITslConfiguration {

	/**
	 * @return the ID of this TSL service instance
	 */
	public String getServiceID();

	/**
	 * @return the URL of the EU TSL
	 */
	public URL getEuTslUrl();

	/**
	 * @return the directory of the certificates that may sign the EU TSL
	 */
	public String getPathToTrustAnchorEU();

	/**
	 * @return the directory, ending with a separator, whose sub-directories (lower-case country
	 * codes) hold the certificates that may sign the national TSLs
	 */
	public String getPathToTrustAnchorMS();

	/**
	 * @return the directory of the certificate hash cache
	 */
	public String getPathToTslHashCacheDirectory();

	/**
	 * @return the SQLite database file, recreated at initialization
	 */
	public String getPathToSQLiteDatabaseFile();

	/**
	 * @return the connect timeout of a TSL download in milliseconds
	 */
	public int getNetworkConnectionTimeout();

	/**
	 * @return the read timeout of a TSL download in milliseconds
	 */
	public int getNetworkReadTimeout();

	/**
	 * @return true if the trust-service providers of a national TSL are imported in parallel
	 */
	public boolean isMultiThreadedImportEnabled();

}
