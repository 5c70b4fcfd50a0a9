package org.project.trunks.connection;

import java.sql.Connection;
import java.util.ResourceBundle;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;

/**
 * Connections come from DBCP pools registered by name in SngConnectionPoolManager and created on
 * first use.
 */
public class DBCPConnectionManager 
	implements IConnectionManager
{


// Logger instantiation

	private static final Log log = LogFactory.getLog( DBCPConnectionManager.class );
	
	
    /**
     * Create a DBCP data source from the connection resource bundle and register it in the pool manager
     *
     * @param connectionName (String) Extension of data base properties for Connection informations
     * @return DBCP Basic Data Source
     */ 
	public static BasicDataSource initDataSource( final String connectionName ) 
	{
		// The settings come from the bundle projects/defaultProject/connections/[name]. A missing
		// bundle or key throws MissingResourceException.
		final ResourceBundle messages = ResourceBundle.getBundle( "projects/defaultProject/connections/" + connectionName );
		final String sUrl = messages.getString( "connect_string" );
		return initDataSource( connectionName, messages.getString( "driver_class" ), sUrl, messages.getString( "user" ), messages.getString( "password" ) );
	}
	
    /**
     * Create a DBCP data source and register it in the pool manager
     *
     * @param connectionName (String) Extension of data base properties for Connection informations
     * @param origDriver (String) JDBC driver class name
     * @param origUrl (String) JDBC connection URL
     * @param user (String) data base user
     * @param password (String) data base password
     * @return DBCP Basic Data Source
     */ 
	public static BasicDataSource initDataSource( final String connectionName, final String origDriver, final String origUrl, final String user, final String password ) 
	{
		String driver = origDriver;
		String url = origUrl;

		// A new data source is built on every call, and registering it replaces whatever was
		// registered under the same name.
		BasicDataSource ds = new BasicDataSource();

		ds.setDriverClassName(driver);
		ds.setUrl(url);
		ds.setUsername(user);
		ds.setPassword(password);
		
		// At most 400 connections are open at once. A caller waits up to 60 s for one before
		// getConnection fails.
		ds.setMaxTotal(400);
		// The evictor runs every 30 s and closes connections idle for 10 s or more, so an idle
		// connection lives roughly 10 to 40 s.
		ds.setMinEvictableIdleTimeMillis(10000L); // force close idle connection
		ds.setSoftMinEvictableIdleTimeMillis(30000L);
		ds.setTimeBetweenEvictionRunsMillis(30000L);
		ds.setMaxWaitMillis(60000L);
		// Connections returned beyond 100 idle are closed instead of kept.
		ds.setMaxIdle(100);
		
		// These values are logged before any connection is opened, so the active and idle counts
		// are 0.
		log.debug("<<<< ******* DBCPConnectionManager.initDataSource - [0]NumActive : " + ds.getNumActive());
		log.debug("<<<< ******* DBCPConnectionManager.initDataSource - [0]NumIdle   : " + ds.getNumIdle());
		log.debug("<<<< ******* DBCPConnectionManager.initDataSource - [0]getMaxTotal   : " + ds.getMaxTotal());
		log.debug("<<<< ******* DBCPConnectionManager.initDataSource - [0]getMinIdle   : " + ds.getMinIdle());
		log.debug("<<<< ******* DBCPConnectionManager.initDataSource - [0]getMaxIdle   : " + ds.getMaxIdle());
		log.debug("<<<< ******* DBCPConnectionManager.initDataSource - [0]getMaxOpenPreparedStatements  : " + ds.getMaxOpenPreparedStatements());
		log.debug("<<<< ******* DBCPConnectionManager.initDataSource - [0]getMinEvictableIdleTimeMillis : " + ds.getMinEvictableIdleTimeMillis());
		log.debug("<<<< ******* DBCPConnectionManager.initDataSource - [0]getMaxWait   : " + ds.getMaxWaitMillis());

		SngConnectionPoolManager.getInstance().getHsRegisteredConnectionPool().put( connectionName, ds);

		return ds;
	}

	/**
	 * Get initialized Connection from the registered DBCP data source.
	 * <p>If no data source is registered for the connection name, it is created from the connection resource bundle.
	 *
	 * @param connectionName Extension of data base properties for Connection informations
	 * @return initialized Connection
	 * @throws Exception when Connection error
	 */
	@Override
	public Connection getConnection( final String connectionName )
		throws Exception
	{

// get BasicDataSource from connectionName

		final String sPrefixConnect = StringUtilities.getEString(connectionName, "db");

		// A missing name uses the pool key "db".
		BasicDataSource ds;
		synchronized ( SngConnectionPoolManager.getInstance().getHsRegisteredConnectionPool() ) {
			ds = (BasicDataSource)SngConnectionPoolManager.getInstance().getHsRegisteredConnectionPool().get( sPrefixConnect );
			if(ds == null) {
				ds = initDataSource( sPrefixConnect );
			}
		}
		Connection conn = ds.getConnection();
		//set auto commit as false by default
		if (conn != null) {
			try {
				conn.setAutoCommit(false);
				// The rollback discards any pending work left on the reused pooled connection before
				// the caller sees it.
				conn.rollback();
			} catch (Exception e) {
				try {
					conn.close();
				} catch (Exception ce) {
					e.addSuppressed(ce);
				}
				throw e;
			}
		} 
		
		// More than 10 active connections is only logged as a warning.
		if (ds.getNumActive() > 10) {
			log.warn( "<<<< ******* ------------------------------------------------------------------------------------" );
			log.warn( "<<<< ******* DBCPConnectionManager.getConnection *** NumActive : " + ds.getNumActive() );
			log.warn( "<<<< ******* DBCPConnectionManager.getConnection *** NumIdle : " + ds.getNumIdle() );
			log.warn( "<<<< ******* ------------------------------------------------------------------------------------" );
		}

		return conn;
	}


}
