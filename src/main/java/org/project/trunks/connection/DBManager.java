/*
 * Obtains JDBC connections for a connection id and supplies SQL fragments that differ between
 * database products. tryGetConnection builds the manager class named by the managerFactory
 * property of the CONNECTION_MANAGER set, or uses ConnectionManager when none is set, and retries
 * failed attempts after a pause. getConnectionType reads the product from a live connection's URL,
 * opening and closing one when none is passed, while getSqlConnectionType reads it from
 * configuration without connecting. getStringSeparator, getSqlDateFormat and concat all rely on
 * getConnectionType, so each of their calls opens a connection of its own.
 */
package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;

public class DBManager
{
	public static final String SQLITE = "SQLITE";
	public static final String ORACLE = "ORACLE";
	public static final String ACCESS = "ACCESS";
	public static final String MSSQL = "MSSQL";
	public static final String MYSQL = "MYSQL";
	public static final String UNKNOWN = "UNKNOWN";
	
	private static final Log log = LogFactory.getLog(DBManager.class);
	
	/**
	 * Shared by every instance. encodeValue and decodeValue delegate to it, and
	 * setDbValueConverter replaces it for all instances at once.
	 */
	private static DBValueConverter dbValueConverter = new DBValueConverter();
	
	protected String code_lang;
	protected String connect_id;
	protected String id_webForm;
	
	/**
	 * Highest attempt number that is still retried. With 3, attempts 1 to 4 are made before giving
	 * up, and only the no-argument constructor changes it.
	 */
	int nbMaxTry = 3;

	public DBManager()
	{
		try
		{
			// Any failure here is swallowed and keeps the default of 3, including a missing or
			// non-numeric value.
			nbMaxTry = Integer.parseInt(ApplicationProperties.getProperty("GET_CONNECTION.NB_MAX_TRY"));
		}
		catch (Throwable t) 
		{
		}
	}
	public DBManager(String connect_id)
	{
		// This constructor does not read GET_CONNECTION.NB_MAX_TRY, so nbMaxTry stays at 3.
		this.connect_id = connect_id;
	}
	@Override
	public void finalize() throws Throwable
	{
		connect_id = null;
		code_lang = null;
		id_webForm = null;
		super.finalize();
	}
	public String encodeValue(String venc)
	{
		return dbValueConverter.encode(venc);
	}
	public String decodeValue(String vdec)
	{
		return dbValueConverter.decode(vdec);
	}
	public Connection getConnection()
		throws Exception
	{
		return getConnection(connect_id);
	}
	public Connection getConnection(String connect_id)
		throws Exception
	{
		// Attempts are counted from 1.
		return tryGetConnection(connect_id, 1);
	}
	public Connection tryGetConnection(String connect_id, int nbTry)
		throws Exception
	{
		try
		{
			String checkInitManager 
			= Properties.getProperty("managerFactory", "CONNECTION_MANAGER");
			
			// With no factory configured, the built-in ConnectionManager handles the id.
			if (StringUtilities.getNString(checkInitManager).equals(""))
			{
				return new ConnectionManager().getConnection(connect_id);
			}
			
			// get connectionManager
			Object oArgs[] = {};
			Class cArgs[] = {};
			
			// The named class needs a public no-argument constructor and must implement
			// IConnectionManager. A missing class or a failed cast lands in the generic catch
			// below.
			IConnectionManager cm 
			= (IConnectionManager)Class.forName(checkInitManager).getConstructor(cArgs).newInstance(oArgs);
			
			return cm.getConnection(connect_id);
		}
		catch (SQLException sqle)
		{
			log.error("<< DBManager.getConnection - SQLException :" + sqle.getMessage());
			String checkException 
			= StringUtilities.getNString(sqle.getMessage()).toLowerCase();
			// The last clause accepts any non-empty message, so every SQLException whose message
			// normalises to non-empty text is retried. Only one with an empty message reaches the
			// throw below.
			if (checkException.startsWith("ORA-17410".toLowerCase())
				|| checkException.contains("il n'y a plus de donn\u00e9es \u00e0 lire dans le socket")
				|| checkException.contains("no more data to read from socket")
				|| checkException.contains("connection reset")
				|| checkException.contains("socket read timed out")
				|| !checkException.equals("")
			)
			{
				// Example with nbMaxTry 3: attempts 1, 2 and 3 each sleep and retry, and a failure
				// on attempt 4 throws.
				if (nbTry > nbMaxTry)
				{
					throw new Exception("DBManager - getConnection() - SQLException : " + sqle.getMessage());
				}
				log.error("<< DBManager.getConnection -> try again... try : " + nbTry);
				try
				{
					// Waits three seconds before each retry, so the default setting can add nine
					// seconds before the final failure.
					Thread.sleep(3000);
				}
				catch (InterruptedException ie)
				{
					// Restores the interrupt flag so callers can still see the interruption.
					Thread.currentThread().interrupt();
					throw new Exception("DBManager - getConnection() - SQLException : " + sqle.getMessage());
				}
				// Failures from the recursive call are already plain Exceptions and pass out of
				// this catch unchanged, because the sibling catch below does not catch them.
				return tryGetConnection(connect_id, nbTry + 1);
			}
			throw new Exception("DBManager - getConnection() - SQLException : " + sqle.getMessage());
		}
		catch (Exception e)
		{
			// Only the message is kept, and the original exception is not attached as the cause.
			throw new Exception("DBManager - getConnection() - Exception : " + e.getMessage());
		}
	}
	public void closeConnection(Connection conn)
		throws Exception
	{
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
				throw new Exception("DBManager.closeConnection : " + e.getMessage());
			}
		}
	}
	public void closeQueryObjects(ResultSet rs, Statement st)
		throws Exception
	{
		// Both objects are closed even if the first close fails. The result set failure is thrown,
		// with any statement failure added to it as suppressed.
		Exception te = null;
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
				te = e;
				log.error("DBManager.closeQueryObjects (rs) : '" + e.getMessage() + "'");
			}
		}
		if (st != null)
		{
			try
			{
				st.close();
			}
			catch (Exception e)
			{
				log.error("DBManager.closeQueryObjects (statement) : '" + e.getMessage() + "'");
				if (te != null)
				{
					te.addSuppressed(e);
				}
				else
				{
					te = e;
				}
			}
		}
		if (te != null)
		{
			throw te;
		}
	}
	public void commit(Connection conn)
		throws Exception
	{
		if (conn != null)
		{
			try
			{
				conn.commit();
			}
			catch (Exception e)
			{
				throw new Exception("DBManager.commit - Exception : '" + e.getMessage() + "'");
			}
		}
	}
	public void rollback(Connection conn)
		throws Exception
	{
		// The cast selects the Throwable overload with nothing to attach to, so a rollback failure
		// is thrown.
		rollback(conn, (Exception)null);
	}
	public void rollback(Connection conn, Throwable te)
		throws Exception
	{
		if (conn != null)
		{
			try
			{
				conn.rollback();
			}
			catch (Exception e)
			{
				// When an earlier exception is given, the rollback failure is attached to it and
				// swallowed, and the caller rethrows the original.
				if (te == null)
				{
					throw e;
				}
				te.addSuppressed(e);
			}
		}
	}
	public String getConnectionType()
	{
		return getConnectionType(null);
	}
	public String getConnectionType(Connection cnx)
	{
		String checkSQLConnectionType = UNKNOWN;
		boolean closeCnx = false;
		try
		{
			// Without a connection, one is opened from connect_id and closed again before
			// returning.
			if (cnx == null)
			{
				cnx = getConnection();
				closeCnx = true;
			}
			if (cnx == null)
			{
				return UNKNOWN;
			}
			String url = cnx.getMetaData().getURL();
			url = StringUtilities.getNString(url).toLowerCase();
			// The first matching substring wins, so any URL containing mysql is MYSQL. For
			// example, jdbc:oracle:thin:@host gives ORACLE, and an unmatched URL stays UNKNOWN.
			if (url.contains("mysql"))
			{
				checkSQLConnectionType = MYSQL;
			}
			else
			if (url.contains("jdbc:sqlserver:"))
			{
				checkSQLConnectionType = MSSQL;
			}
			else
			if (url.contains("Microsoft Access Driver".toLowerCase()))
			{
				checkSQLConnectionType = ACCESS;
			}
			else
			if (url.contains("jdbc:sqlite:"))
			{
				checkSQLConnectionType = SQLITE;
			}
			else
			if (url.contains("jdbc:oracle:"))
			{
				checkSQLConnectionType = ORACLE;
			}
		}
		catch (Throwable t)
		{
			// Any failure, including one from getConnection, yields UNKNOWN.
			try
			{
				log.error("*** DBManager.getConnectionType - ERROR - " + t.getMessage());
			}
			finally
			{
				// only close a connection opened here
				if (closeCnx && cnx != null)
				{
					try
					{
						cnx.close();
					}
					catch (Throwable dummy)
					{
					}
				}
			}
			return UNKNOWN;		
		}
		if (closeCnx && cnx != null)
		{
			try
			{
				cnx.close();
			}
			catch (Throwable dummy)
			{
			}
		}
		return checkSQLConnectionType;		
	}
	public String getSqlConnectionType()
	{
		String checkSQLConnectionType = UNKNOWN;
		String cppE = StringUtilities.getEString(connect_id, "");
		// With connect_id sales, the keys become sales.CONNECT_STRING and sales.DRIVER_CLASS. An
		// empty id uses the bare keys.
		String cpp = ((!cppE.equals("")) ? cppE + "." : "");
		
		String checkConnectString = DBProperties.getProperty(cpp + "CONNECT_STRING");
		String checkDriverClass = DBProperties.getProperty(cpp + "DRIVER_CLASS");
		// Without a DRIVER_CLASS property, the settings come from a resource bundle named after
		// the id, or after db when the id is empty.
		if (checkDriverClass == null)
		{
			String cFile = "projects/defaultProject/connections/" + StringUtilities.getEString(connect_id, "db");
			ResourceBundle rsb = null;
			try
			{
				rsb = ResourceBundle.getBundle(cFile);
			}
			catch (Throwable t)
			{
				log.error("Cannot open "+cFile + " - " + t.getMessage());
				rsb = null;
			}
			if (rsb != null)
			{
				try
				{
					// Three key spellings are tried in turn: drivers, driver_class, then
					// DRIVER_CLASS. The last form reads no connect string, so checkConnectString
					// keeps the property value.
					checkDriverClass = rsb.getString("drivers");
					checkConnectString = rsb.getString("connect_string");
				}
				catch (Throwable t)
				{
					try
					{
						checkDriverClass = rsb.getString("driver_class");
						checkConnectString = rsb.getString("connect_string");
					}
					catch (Throwable t2)
					{
						try
						{
							checkDriverClass = rsb.getString("DRIVER_CLASS");
						}
						catch (Throwable t3)
						{
							log.error("No driver class in " + cFile + " - " + t3.getMessage());
							// A bundle with none of the three driver keys ends the lookup as
							// UNKNOWN.
							return UNKNOWN;
						}
					}
				}
			}
		}

		checkDriverClass = StringUtilities.getNString(checkDriverClass).toLowerCase();
		checkConnectString = StringUtilities.getNString(checkConnectString).toLowerCase();
		
		// Only MySQL is also detected from the driver class. The other products need their JDBC
		// prefix in the connect string.
		if (checkDriverClass.contains("mysql") || checkConnectString.contains("mysql"))
		{
			checkSQLConnectionType = MYSQL;
		}
		else
		if (checkConnectString.contains("Microsoft Access Driver".toLowerCase()))
		{
			checkSQLConnectionType = ACCESS;
		}
		else
		if (checkConnectString.contains("jdbc:sqlite:"))
		{
			checkSQLConnectionType = SQLITE;
		}
		else
		if (checkConnectString.contains("jdbc:oracle:"))
		{
			checkSQLConnectionType = ORACLE;
		}
		else
		if (checkConnectString.contains("jdbc:sqlserver:"))
		{
			checkSQLConnectionType = MSSQL;
		}
		else
		if (checkDriverClass.equals(""))
		{
			checkSQLConnectionType = ORACLE;
		}
				
		return checkSQLConnectionType;
	}	
	public String getStringSeparator()
	{
		{
			// Each getConnectionType call opens its own connection, so reaching the MSSQL check
			// opens two.
			if (getConnectionType().equals(ACCESS))
			{
				return "&";
			}
			if (getConnectionType().equals(MSSQL))
			{
				return "+";
			}
			// concatenation operator for Oracle and for MySQL...
			return "||";
		}
	}
	public String getSqlDateFormat()
	{
		// MSSQL gets dd/MM/yyyy and MySQL and SQLite get percent codes. Every other type, UNKNOWN
		// included, gets dd/mm/yyyy.
		String dbType = getConnectionType();
		switch(dbType)
		{
		 case MSSQL:
			 return "dd/MM/yyyy";
		 case MYSQL:
		 case SQLITE:
			 return "%d/%m/%Y";
		}
		return "dd/mm/yyyy";
	}
	/**
	 * Arguments are SQL expressions inserted verbatim. Example {a, b}: MySQL gives concat(a, b),
	 * Access gives a & b, MSSQL gives a + b, and others give a || b. An empty array gives concat()
	 * on MySQL and an empty string elsewhere.
	 */
	public String concat(String[] args)
	{
		StringBuilder sb = new StringBuilder();
		String sep = "";
		String finalString = "";
		if (getConnectionType().equals(MYSQL))
		{
			sb = new StringBuilder("concat(");
			sep = ", ";
			finalString = ")";
		}
		else
		{
			sep = " " + getStringSeparator() + " ";
		}
		for (int i=0;i<args.length;i++)
		{
			if (i>0)
			{
				sb.append(sep);
			}
			sb.append(args[i]);
		}
		sb.append(finalString);
		return sb.toString();
	}
	public String getCode_lang() {
		return code_lang;
	}
	public void setCode_lang(String code_lang) {
		this.code_lang = code_lang;
	}
	public String getId_webForm() {
		return id_webForm;
	}
	public void setId_webForm(String id_webForm) {
		this.id_webForm = id_webForm;
	}
	public static DBValueConverter getDbValueConverter() {
		return dbValueConverter;
	}
	public static void setDbValueConverter(DBValueConverter dbValueConverter) {
		DBManager.dbValueConverter = dbValueConverter;
	}
}
