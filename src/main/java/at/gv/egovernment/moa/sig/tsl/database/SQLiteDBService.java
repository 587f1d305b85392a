/*
 * Stores in an SQLite file what the TSL update imports: one download row for each verified TSL and
 * certificate rows for each trust-service period. Most methods open, use and close their own
 * connection through execute, so one call never sees another call's uncommitted work. Only
 * writeTslCertificateInformation runs on a connection that the caller opened and must close.
 * Certificate rows are tied to download rows by URL, and cleanUPCertificatesWhichNotOnTSLAnyMore
 * relies on that link.
 */
package at.gv.egovernment.moa.sig.tsl.database;

import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.database.dao.DigitalIdContext;
import at.gv.egovernment.moa.sig.tsl.engine.data.DownloadDigestVerify;
import at.gv.egovernment.moa.sig.tsl.engine.data.TspProcessingContainter;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;

import java.io.File;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * SQLite implementation of the TSL database: a table of TSL downloads and a table of imported
 * certificates (see {@link DigitalIdContext}).
 */
public class SQLiteDBService extends AbstractDBService {

	private static Logger log = Logger.getLogger(SQLiteDBService.class);

	private static final String CREATE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS tslDownload (url TEXT NOT NULL, "
			+ "countryCode TEXT, mimeType TEXT, rawHash BLOB, dlTime INTEGER)";
	private static final String INSERT_DOWNLOAD = "INSERT INTO tslDownload (url, countryCode, mimeType, rawHash, dlTime) VALUES (?, ?, ?, ?, ?)";
	private static final String SELECT_DOWNLOAD = "SELECT 1 FROM tslDownload WHERE url = ?";
	private static final String DELETE_DOWNLOAD = "DELETE FROM tslDownload";

	/**
	 * Switches the file to WAL journal mode, so readers and writers do not block each other, and
	 * creates the tables.
	 */
	public SQLiteDBService(File dbFile) throws TslDatabaseException {
		super(dbFile);
		for (String sql : new String[] { "PRAGMA journal_mode=WAL", CREATE_DOWNLOAD, DigitalIdContext.CREATE_TABLE,
				DigitalIdContext.CREATE_INDEX })
			execute(sql);
	}

	@Override
	public boolean isTslAlreadyProcessed(URL tslUrl) {
		try {
			// Errors are not passed on: a failed connect, query or close is logged and reported as
			// false, so the TSL counts as not yet processed.
			SqlConnectionWrapper con = connectToDatabase(MODE.READ_ONLY);
			try (PreparedStatement prep = con.prepareStatement(SELECT_DOWNLOAD)) {
				prep.setString(1, tslUrl.toString());
				// True as soon as one row with this exact URL string exists; duplicate rows for
				// the same URL make no difference.
				return prep.executeQuery().next();
			} finally {
				con.closeConnection();
			}
		} catch (TslDatabaseException | SQLException e) {
			log.warn("Can not read download information of TSL " + tslUrl, e);
			return false;
		}
	}

	@Override
	public void writeTslDownloadInformation(DownloadDigestVerify verifiedTsl, String mimeType, String countryCode) throws TslDatabaseException {
		// The download time is the current time, stored as milliseconds by bind.
		execute(INSERT_DOWNLOAD, verifiedTsl.getDldLoc().toString(), countryCode, mimeType, verifiedTsl.getRawHash_(), new Date());
	}

	@Override
	public void cleanUpDownloadInformation() throws TslDatabaseException {
		execute(DELETE_DOWNLOAD);
	}

	@Override
	public void cleanUpCertificateInformation(String tslUrl) throws TslDatabaseException {
		execute(DigitalIdContext.DELETE_BY_TSL, tslUrl);
	}

	@Override
	public void writeTslCertificateInformation(SqlConnectionWrapper connection, TspProcessingContainter e,
			String countryCode, String tslUrl, String tspName) throws TslDatabaseException {
		// The statement is closed here but the connection stays open and belongs to the caller.
		// The argument order must match DigitalIdContext.COLS, from hash to sExt, or values land
		// in the wrong columns.
		try (PreparedStatement prep = connection.prepareStatement(DigitalIdContext.INSERT)) {
			bind(prep, e.getCertHash(), e.getCertificate().getNotBefore(), e.getCertificate().getNotAfter(),
					e.getCertSKI(), e.getCertSubDN(), e.getCertSubDNHash(), countryCode, tslUrl, tspName,
					e.getServiceName(), e.getStartDate(), e.getEndDate(), e.getStatus(), e.getServiceType(), e.getExtensions());
			prep.executeUpdate();
		} catch (SQLException ex) {
			log.error("Can not write certificate " + e.getCertHash() + " of TSL " + tslUrl, ex);
			throw new TslDatabaseException("Can not write certificate " + e.getCertHash() + " of TSL " + tslUrl, ex);
		}
	}

	@Override
	public void cleanUPCertificatesWhichNotOnTSLAnyMore() throws TslDatabaseException {
		// Certificate rows survive only while a download row carries their tslURL. Running this
		// after cleanUpDownloadInformation and before new download rows are written would
		// therefore delete every certificate row.
		execute(DigitalIdContext.DELETE_NOT_DOWNLOADED);
	}

	/**
	 * Runs one statement on its own auto-commit connection.
	 */
	private void execute(String sql, Object... params) throws TslDatabaseException {
		SqlConnectionWrapper con = connectToDatabase(MODE.AUTO_COMMIT_ON);
		try (PreparedStatement prep = con.prepareStatement(sql)) {
			bind(prep, params);
			prep.execute();
		} catch (SQLException e) {
			log.error("SQL statement FAILED: " + sql, e);
			throw new TslDatabaseException("SQL statement FAILED: " + sql, e);
		} finally {
			// The connection is closed even when the statement failed; a failing close throws from
			// finally and replaces any earlier exception.
			con.closeConnection();
		}
	}

	/**
	 * Binds the parameters in order; dates as milliseconds, null as SQL NULL.
	 */
	private static void bind(PreparedStatement prep, Object... params) throws SQLException {
		// JDBC parameters count from 1. For example, the download insert binds url at 1 and a Date
		// of 1000 ms at 5, where it is bound as the Long 1000.
		for (int i = 0; i < params.length; i++)
			prep.setObject(i + 1, params[i] instanceof Date ? ((Date) params[i]).getTime() : params[i]);
	}

}
