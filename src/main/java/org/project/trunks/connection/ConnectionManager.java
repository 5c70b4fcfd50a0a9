package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.DriverManager;

import org.project.trunks.utilities.StringUtilities;

/**
 * Settings are read from DBProperties under uppercase keys with an optional "name." prefix, for
 * example x.CONNECT_STRING.
 */
public class ConnectionManager
	implements IConnectionManager
{


	/**
	 * Get initialized Connection from the given URL.
	 *
	 * @param sConnect (String) Extension of data base properties for Connection informations
	 * @return initialized Connection
	 * @throws Exception when Connection error
	 */
	@Override
	public Connection getConnection( String sConnect )
		throws Exception
	{

// Déclaration des variables locales

		String sPrefixConnect = "";


// Get parameters

		if( !StringUtilities.getNString( sConnect ).equals( "" ) )
		{
			sPrefixConnect = sConnect + ".";
		}
		final String base_url = DBProperties.getProperty( sPrefixConnect + "CONNECT_STRING" );
		final String base_user = DBProperties.getProperty( sPrefixConnect + "USER" );
		final String base_password = DBProperties.getProperty( sPrefixConnect + "PASSWORD" );
		final String baseClass = DBProperties.getProperty( sPrefixConnect + "DRIVER_CLASS" );


// load connection

		final String driverClass = baseClass == null ? DBProperties.getProperty( "DRIVER_CLASS" ) : baseClass;
		// Only the driver falls back to the unprefixed DRIVER_CLASS when the prefixed key is null;
		// URL, user and password never fall back.
		Class.forName( driverClass );
		final Connection conn = DriverManager.getConnection( base_url, base_user, base_password );
		//set auto commit as false by default
		if (conn != null) {
			// Autocommit is turned off here, but unlike the pooled managers no rollback follows.
			try {
				conn.setAutoCommit(false);
			} catch (Exception e) {
				conn.close();
				throw e;
			}
		}

		return conn;
	}


}
