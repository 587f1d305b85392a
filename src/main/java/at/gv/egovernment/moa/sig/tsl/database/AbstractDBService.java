package at.gv.egovernment.moa.sig.tsl.database;

import at.gv.egovernment.moa.sig.tsl.database.connection.SqlConnectionWrapper;
import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;

import java.io.File;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.sqlite.SQLiteConfig;

/**
 * Opens connections to the SQLite database file.
 */
public abstract class AbstractDBService implements IDBService {

	private static Logger log = Logger.getLogger(AbstractDBService.class);

	/**
	 * READ_ONLY opens the file read-only. AUTO_COMMIT_ON keeps the JDBC default, so each statement
	 * is committed on its own.
	 */
	public enum MODE { READ_ONLY, AUTO_COMMIT_ON }

	/**
	 * Milliseconds a statement waits for a lock held by another connection before it fails, so
	 * that concurrent import threads queue up instead of failing.
	 */
	private static final int BUSY_TIMEOUT = 60000;

	protected final File dbFile;

	protected AbstractDBService(File dbFile) {
		this.dbFile = dbFile;
	}

	@Override
	public SqlConnectionWrapper connectToDatabase(MODE mode) throws TslDatabaseException {
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(mode == MODE.READ_ONLY);
		config.setBusyTimeout(BUSY_TIMEOUT);
		try {
			return new SqlConnectionWrapper(config.createConnection("jdbc:sqlite:" + dbFile.getAbsolutePath()));
		} catch (SQLException e) {
			log.error("Can not connect to database " + dbFile, e);
			throw new TslDatabaseException("Can not connect to database " + dbFile, e);
		}
	}

}
