package at.gv.egovernment.moa.sig.tsl.database;

import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;

import java.io.File;

/**
 * Builds the database service.
 */
public class DatabaseServiceFactory {

	/**
	 * Builds the service on this SQLite file and creates the tables if missing.
	 */
	public static IDBService buildDatabaseService(File dbFile) throws TslDatabaseException {
		// The constructor creates the tables, so a database failure already shows up here.
		return new SQLiteDBService(dbFile);
	}

}
