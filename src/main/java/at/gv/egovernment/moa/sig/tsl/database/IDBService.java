package at.gv.egovernment.moa.sig.tsl.database;

import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.engine.data.DownloadDigestVerify;
import at.gv.egovernment.moa.sig.tsl.engine.data.TspProcessingContainter;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;

import java.net.URL;

/**
 * Access to the TSL database: download information of the processed TSLs and the imported
 * certificates with their trust services.
 */
public interface IDBService {

	/**
	 * @return true if the TSL from this URL was already downloaded and imported since the last
	 * clean-up of the download information
	 */
	public boolean isTslAlreadyProcessed(URL tslUrl);

	/**
	 * Writes the download information (URL, digest, mime type, country) of a verified TSL.
	 */
	public void writeTslDownloadInformation(DownloadDigestVerify verifiedTsl, String mimeType, String countryCode) throws TslDatabaseException;

	/**
	 * Deletes the download information of all TSLs.
	 */
	public void cleanUpDownloadInformation() throws TslDatabaseException;

	/**
	 * Deletes the certificate and service information imported from this TSL.
	 */
	public void cleanUpCertificateInformation(String tslUrl) throws TslDatabaseException;

	/**
	 * Writes one certificate with one service period of a trust service.
	 */
	public void writeTslCertificateInformation(SqlConnectionWrapper connection, TspProcessingContainter tspEntry, 
			String countryCode, String tslUrl, String tspName) throws TslDatabaseException;

	/**
	 * Deletes the certificate and service information of TSLs without download information, that
	 * is, TSLs the last update no longer reached.
	 */
	public void cleanUPCertificatesWhichNotOnTSLAnyMore() throws TslDatabaseException;

	/**
	 * Opens a new connection to the database in the given mode.
	 */
	public SqlConnectionWrapper connectToDatabase(AbstractDBService.MODE mode) throws TslDatabaseException;

}
