package at.gv.egovernment.moa.sig.tsl.database.dao;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * SQL of the certificate table: one row per certificate and service status period. Dates are
 * INTEGER milliseconds, as sqlite-jdbc binds and reads java.sql.Date by default.
 */
public class DigitalIdContext {

	/**
	 * Columns of the certificate table, in insert order.
	 */
	public enum COLS { hash, notBefore, notAfter, ski, subDN, subDNnormHash, territory, tslURL, tspName,
		/**
		 * The order must match the 15 placeholders of INSERT and the bind order in
		 * SQLiteDBService.writeTslCertificateInformation. Renaming a constant renames the column
		 * in all SQL built from COLUMNS.
		 */
		serviceName, startDate, endDate, status, sType, sExt }

	/**
	 * Consider one certificate in one service with rows starting at 100 (endDate NULL) and at 200.
	 * EVALUATE_CERT returns the 200 row at checkAt 250 and the 100 row at checkAt 150. tspName and
	 * serviceName are compared with IS, so NULLs match each other.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS tslCertificates (hash TEXT NOT NULL, "
			+ "notBefore INTEGER, notAfter INTEGER, ski TEXT, subDN TEXT, subDNnormHash TEXT, territory TEXT, "
			+ "tslURL TEXT NOT NULL, tspName TEXT, serviceName TEXT, startDate INTEGER, endDate INTEGER, "
			+ "status TEXT, sType TEXT, sExt BLOB)";

	/**
	 * Lookups go by hash, as in EVALUATE_CERT.
	 */
	public static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS tslCertificatesHash ON tslCertificates (hash)";

	/**
	 * This gives "hash, notBefore, ..., sExt" in declaration order.
	 */
	private static final String COLUMNS = Arrays.stream(COLS.values()).map(Enum::name).collect(Collectors.joining(", "));

	public static final String INSERT = "INSERT INTO tslCertificates (" + COLUMNS
			+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Rows of one certificate whose status period holds checkAt. Parameters: 1 = certificate hash,
	 * 2 = checkAt, 3 = now. A period starts at startDate and ends at endDate or, for history rows,
	 * at the start of the next newer period of the same certificate in the same service. Statuses
	 * starting after now are left out.
	 */
	public static final String EVALUATE_CERT = "SELECT " + COLUMNS + " FROM tslCertificates c "
			+ "WHERE c.hash = ?1 AND c.startDate <= ?2 AND (c.endDate IS NULL OR ?2 < c.endDate) AND c.startDate <= ?3 "
			+ "AND NOT EXISTS (SELECT 1 FROM tslCertificates n WHERE n.hash = c.hash AND n.tslURL = c.tslURL "
			+ "AND n.tspName IS c.tspName AND n.serviceName IS c.serviceName "
			+ "AND n.startDate > c.startDate AND n.startDate <= ?2)";

	/**
	 * The URL must be the exact string used when the rows were inserted.
	 */
	public static final String DELETE_BY_TSL = "DELETE FROM tslCertificates WHERE tslURL = ?";

	/**
	 * Deletes the rows of TSLs without a row in the download table (see SQLiteDBService).
	 */
	public static final String DELETE_NOT_DOWNLOADED = "DELETE FROM tslCertificates WHERE NOT EXISTS "
			+ "(SELECT 1 FROM tslDownload d WHERE d.url = tslCertificates.tslURL)";

}
