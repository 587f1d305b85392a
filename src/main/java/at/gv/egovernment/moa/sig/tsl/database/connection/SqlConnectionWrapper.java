/*
 * Hands out prepared statements on one JDBC connection and closes it, turning a close failure into
 * a logged TslDatabaseException.
 */
package at.gv.egovernment.moa.sig.tsl.database.connection;

import at.gv.egovernment.moa.sig.tsl.exception.TslDatabaseException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Wraps one JDBC connection to the TSL database.
 */
public class SqlConnectionWrapper {

	private static Logger log = Logger.getLogger(SqlConnectionWrapper.class);

	private final Connection connection;

	public SqlConnectionWrapper(Connection connection) {
		this.connection = connection;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// Statements belong to this connection; closing it through closeConnection also releases
		// any statement the caller left open.
		return connection.prepareStatement(sql);
	}

	/**
	 * Closes the connection together with its open statements.
	 */
	public void closeConnection() throws TslDatabaseException {
		try {
			// After this the wrapper cannot be reused, since the wrapped connection is final and
			// is never reopened.
			connection.close();
		} catch (SQLException e) {
			log.error("Can not close database connection.", e);
			throw new TslDatabaseException("Can not close database connection.", e);
		}
	}

}
