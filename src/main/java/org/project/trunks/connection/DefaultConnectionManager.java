/*
 * Resolves connection settings for an id and opens a JDBC connection, or looks up the database
 * user name. Keys are the id followed by a dot, or bare when the id is empty. When DRIVER_CLASS is
 * configured, the driver is loaded and DriverManager connects with the configured string, user and
 * password. Otherwise a manager registered in SngConnectionManager is tried first, and then the
 * id's resource bundle must enable dbcp so that DBCPConnectionManager supplies the connection.
 */
package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;

public class DefaultConnectionManager
	implements IConnectionManager
{
	private static final Log log = LogFactory.getLog(DefaultConnectionManager.class);

	public static String getUserDB(String connect_id)
		throws Exception
	{
		String cpp = "";
		try
		{
			log.debug("DefaultConnectionManager.getUserDB()");
			
			// Example: id sales reads sales.USER and falls back to the bundle for
			// connections/sales. An empty id reads USER and falls back to the bundle for
			// connections/db.
			if (! StringUtilities.getNString(connect_id).equals(""))
			{
				cpp = connect_id + ".";
			}
			else
			{
				connect_id = "db";
			}
			String checkUser = DBProperties.getProperty(cpp + "USER");

			if (checkUser == null)
			{
				String ressourceFile = "projects/defaultProject/connections/" + connect_id;
				try
				{
					return ResourceBundle.getBundle(ressourceFile).getString("user");
				}
				catch (Throwable t)
				{
					throw new Exception("Cannot open " + ressourceFile);
				}
			}
			return checkUser;
		}
		catch (Exception t)
		{
			// Both catches rewrap the failure with its message only, so an inner Cannot open
			// message appears nested inside the outer one.
			throw new Exception("DefaultConnectionManager.getUserDB() - Exception : '" + t.getMessage() + "'");
		}
		catch (Error t)
		{
			throw new Exception("DefaultConnectionManager.getUserDB() - Error : '" + t.getMessage() + "'");
		}
	}
	
	
	@Override
	public Connection getConnection(String connect_id)
		throws Exception
	{
		Connection checkConnection = null;
		try
		{
			String cpp = "";
			
			if (! StringUtilities.getNString(connect_id).equals(""))
			{
				cpp = connect_id + ".";
			}
			else
			{
				connect_id = "db";
			}

			String checkConnectString = DBProperties.getProperty(cpp + "CONNECT_STRING");
			
			String checkUser = DBProperties.getProperty(cpp + "USER");
			String checkPd = DBProperties.getProperty(cpp + "PASSWORD"); // password
			String checkDriverClass = DBProperties.getProperty(cpp + "DRIVER_CLASS");
			if (checkDriverClass == null)
			{
				// A registered manager takes precedence over the bundle, and its connection is
				// returned without the auto-commit set-up below.
				Connection cnx = SngConnectionManager.getInstance().getConnection(connect_id);
				if (cnx != null)
				{
					return cnx;
				}
				String ressourceFile = "projects/defaultProject/connections/" + connect_id;
				ResourceBundle rsc = ResourceBundle.getBundle(ressourceFile);
				if (rsc == null)
				{
					throw new Exception("Unable to create properties file " + ressourceFile);
				}
				// A false dbcp flag fails the call, and so does a missing dbcp key, because
				// ResourceBundle.getString throws for it.
				boolean dbcp = StringUtilities.stringToBoolean(rsc.getString("dbcp"));
				if (dbcp)
				{
					checkConnection = new DBCPConnectionManager().getConnection(connect_id);
				}
				else
				{
					throw new Exception("Not implemented - use DBCP");
				}
			}
			else
			{
				// An empty driver class skips explicit loading and leaves DriverManager to find a
				// driver for the URL.
				if (! checkDriverClass.equals(""))
				{
					Class.forName(checkDriverClass);
				}
				else
				{
					log.debug("<<<<<<<<<< DefaultConnectionManager.getConnection(" + connect_id + ") - no driver class");
				}
				checkConnection = DriverManager.getConnection(checkConnectString, checkUser, checkPd);
			}
		}
		catch (Throwable t)
		{
			// Every failure, including driver lookup and missing bundles, is logged with its stack
			// trace and rethrown as a plain Exception that carries only the message.
			String err = "DefaultConnectionManager.getConnection() - Error : '" + t.getMessage() + "'";
			log.error(err, t);
			throw new Exception(err);
		}
		if (checkConnection != null)
		{
			try
			{
				// A connection built here starts with auto-commit off and a rollback that clears
				// pending work. If that set-up fails, the connection is closed and the set-up
				// error is rethrown.
				checkConnection.setAutoCommit(false);
				checkConnection.rollback();
			}
			catch (Exception e)
			{
				try
				{
					checkConnection.close();
				}
				catch (Exception ce)
				{
					log.error("DefaultConnectionManager.getConnection() - close failed", ce);
				}
				throw e;
			}
		}
		return checkConnection;
	}
}
