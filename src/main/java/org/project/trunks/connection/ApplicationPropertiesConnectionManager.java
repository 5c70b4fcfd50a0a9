package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;

/**
 * Connection settings are read from the application properties trunks.connection.[name.]key, for
 * example trunks.connection.x.user.
 */
public class ApplicationPropertiesConnectionManager
	implements IConnectionManager
{


// Logger instantiation

	private static final Log log = LogFactory.getLog( ApplicationPropertiesConnectionManager.class );


    /**
     * Give user data base name for given connection data base
     *
     * @param connectionName (String) connection name
     * @return DB user name
     * @throws Exception 
     */ 
	public static String getUserDB( String connectionName )
		throws Exception
	{

// Déclaration des variables locales

		String userDB = "";


		try
		{
			log.debug("ApplicationPropertiesConnectionManager.getUserDB()");
	
			// For name "x" the key is trunks.connection.x.user; a null or empty name gives
			// trunks.connection.user.
			final String preference = StringUtilities.getNString( connectionName ).equals( "" ) ? "" : ( connectionName + "." );
			userDB = ApplicationProperties.getProperty( "trunks.connection." + preference + "user" );
			// The fallback applies only to null, and an empty value is returned as is.
			if( userDB == null )
			{
				userDB = ApplicationProperties.getProperty( "trunks.connection.user" );
			}
		}
		catch( final Throwable e )
		{
			// Only the cause's message is kept; its stack trace is lost.
			throw new Exception( "ApplicationPropertiesConnectionManager.getUserDB() - ERROR : '" + e.getMessage() + "'" );
		}

		return userDB;
	}


	/**
	 * Get initialized Connection from the given URL.
	 *
	 * @param sConnect (String) Extension of trunks.connection properties for Connection informations
	 * @return initialized Connection
	 * @throws Exception when Connection error
	 */
	@Override
	public Connection getConnection( String sConnect )
		throws Exception
	{

// Déclaration des variables locales

		Connection conn = null;


		try
		{

// Get parameters

			String sPrefixConnect = "";

			if( !StringUtilities.getNString( sConnect ).equals( "" ) )
			{
				sPrefixConnect = sConnect + ".";
			}
			else
			{
				// An empty name reads unprefixed keys but registers the pool under "db", the same
				// key DBCPConnectionManager uses by default, so both share that pool.
				sConnect = "db";
			}

			final boolean base_usedbcp = StringUtilities.stringToBoolean( ApplicationProperties.getProperty( "trunks.connection." + sPrefixConnect + "dbcp" ) );
			final String base_driver = ApplicationProperties.getProperty( "trunks.connection." + sPrefixConnect + "driver_class" );
			final String base_url = ApplicationProperties.getProperty( "trunks.connection." + sPrefixConnect + "connect_string" );
			final String base_user = ApplicationProperties.getProperty( "trunks.connection." + sPrefixConnect + "user" );
			final String base_password = ApplicationProperties.getProperty( "trunks.connection." + sPrefixConnect + "password" );


// Get a connection from the DBCP data source if base_usedbcp is set to true

			if( base_usedbcp ) 
			{
				// An existing pool is reused, so driver, URL and credentials are read again but
				// only matter when the pool is first created.
				BasicDataSource ds;
				synchronized( SngConnectionPoolManager.getInstance().getHsRegisteredConnectionPool() ) {
					ds = (BasicDataSource)SngConnectionPoolManager.getInstance().getHsRegisteredConnectionPool().get( sConnect );
					if(ds == null) {
						ds = DBCPConnectionManager.initDataSource( sConnect, base_driver, base_url, base_user, base_password);
					}
				}
				conn = ds.getConnection();
				// More than 10 active connections only triggers a warning in the log; the
				// connection is still returned.
				if (ds.getNumActive() > 10) {
					log.warn( "<<<< ******* ------------------------------------------------------------------------------------");
					log.warn( "<<<< ******* ApplicationPropertiesConnectionManager.getConnection *** NumActive : " + ds.getNumActive());
					log.warn( "<<<< ******* ApplicationPropertiesConnectionManager.getConnection *** NumIdle : " + ds.getNumIdle());
					log.warn( "<<<< ******* ------------------------------------------------------------------------------------");
				}
			}

// If base_usedbcp is set to false

			else 
			{

// load driver class if given

				if( !StringUtilities.getNString( base_driver ).equals( "" ) )
				{
					// Loading the class lets an older driver register itself with DriverManager.
					Class.forName( base_driver );
				}
				else
				{
					log.debug( "<<<<<<<<<< DefaultConnectionManager.getConnection(" + sConnect + ") - no driver class" );
				}
	
				conn = DriverManager.getConnection( base_url, base_user, base_password );
			}
		}
		catch( final Throwable e )
		{
			final String message = "DefaultConnectionManager.getConnection() - Error : '" + e.getMessage() + "'";
			log.error( message, e );
			// The original exception is logged with its stack trace; callers receive only its
			// message.
			throw new Exception( message );
		}
		//set auto commit as false by default
		if (conn != null) {
			// Every connection is handed out with autocommit off. The rollback discards any
			// pending work left on a reused pooled connection.
			try {
				conn.setAutoCommit(false);
				conn.rollback();
			} catch( final Exception e ) {
				try {
					conn.close();
				} catch( final Exception closeError ) {
					e.addSuppressed( closeError );
				}
				throw e;
			}
		} 

		return conn;
	}


}
