package org.project.trunks.connection;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;

/**
 * Application settings come from a configured manager when one loads, otherwise from the
 * "application" resource through the inherited lookup.
 */
public class ApplicationProperties 
	extends Properties
{


// Logger instantiation

	private static final Log log = LogFactory.getLog( ApplicationProperties.class );

	/**
	 * A Hashtable is used so that concurrent lookups share one synchronized map.
	 */
	private static final Hashtable<String, String> propertyCache = new Hashtable<String, String>();

	private static IApplicationPropertiesManager applicationPropertiesManagerImpl = null;


    /**
     * Static block to load manager if set (initialize manager if exists)
     */ 
	static 
	{
		// The manager class is named by APPLICATION_PROPERTIES_MANAGER in managerFactory and needs
		// a public no-argument constructor.
		final String managerClass = Properties.getProperty( "managerFactory", "APPLICATION_PROPERTIES_MANAGER" );
		if( !StringUtilities.getNString( managerClass ).equals( "" ) )
		{
			try
			{
				final Object[] param = new Object[0];
				final Class[] cls = new Class[0];
				applicationPropertiesManagerImpl = ( IApplicationPropertiesManager )( Class.forName( managerClass ).getConstructor( cls ).newInstance( param ) );
			}
			catch( Throwable e )
			{
				log.error( "ApplicationProperties static block - init error", e );
				// A load failure is only logged, and class initialization still succeeds with the
				// file-based lookup.
				applicationPropertiesManagerImpl = null;
			}		
		}
	}


    /**
     * Return a property from a given parameter name.
     * <p>
     * If manager is set, call the manager to get the value,
     * otherwise get values from resource file.
     * <p>
     *
     * @param parameterName (String) Parameter name
     * @return parameter value (String)
     */ 
	public static String getProperty( final String parameterName )
	{
		// The source is chosen once at class load and never changes afterwards.
		return applicationPropertiesManagerImpl == null ? getProperty( propertyCache, "application", parameterName ) : applicationPropertiesManagerImpl.getProperty( parameterName );
	}

}
