package org.project.trunks.connection;

import java.sql.Connection;

/**
 * Opens a JDBC connection for a connect_id; chosen through the managerFactory key
 * CONNECTION_MANAGER (DBManager) or registered in SngConnectionManager.
 */
public interface IConnectionManager
{
	/**
	 * @param connect_id prefix of the connection settings ("" or null for the default ones)
	 * @return an open connection
	 * @throws Exception when the connection cannot be opened
	 */
	Connection getConnection(String connect_id)
		throws Exception;
}
