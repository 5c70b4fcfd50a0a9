/*
 * Keeps one Oracle pooled data source in a static field and hands out connections from it.
 * getInstance is synchronized, so the instance and the data source are configured once, on the
 * first call. A configuration SQLException is only logged, and the instance is still returned.
 */
package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDBCPoolConnection
{
	private static JDBCPoolConnection instance = null;
	private static final Log log = LogFactory.getLog(JDBCPoolConnection.class);

    static OracleConnectionPoolDataSource ocpds_mo_owner = null;

	public static synchronized JDBCPoolConnection getInstance()
	{
		// singleton
		if (instance == null)
		{
			instance = new JDBCPoolConnection();
			try
			{
				ocpds_mo_owner = new OracleConnectionPoolDataSource();
				ocpds_mo_owner.setURL("jdbc:oracle:thin:@db.example:1521:ORCL");
				ocpds_mo_owner.setUser("APP_USER");
				ocpds_mo_owner.setPassword("<password>");
			}
			catch (SQLException se)
			{
				log.error("[JDBCPoolConnection] Could not initialize Oracle driver or connection", se);
			}
		}

		return instance;
	}

	private JDBCPoolConnection()
	{
	}
	public OracleConnectionPoolDataSource getOcpds_mo_owner()
	{
		return ocpds_mo_owner;
	}
	public Connection getConnection()
		throws SQLException
	{
		Connection connection = getOcpds_mo_owner().getConnection();
		try
		{
			connection.setAutoCommit(false);
			// Each connection starts with auto-commit off and pending work rolled back. If that
			// fails, the connection is closed before the error is rethrown.
			connection.rollback();
		}
		catch (SQLException e)
		{
			connection.close();
			throw e;
		}
		return connection;
	}
}
