package org.project.trunks.utilities;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;

/**
 * Provides acces to .properties files.
 *
 */
public class Properties
{
	/**
	 * Loaded configurations, by file name.
	 */
	static final HashMap<String, Configuration> hmConfig = new HashMap<String, Configuration>();
	/**
	 * @param htProperties Hashtable used as a cache of the properties already read
	 * @param nameFile rule, trace ...
	 * @param key (keys field or /others).field.length ...
	 * @return String associate to the key
	 */
    protected static String getProperty(Hashtable<String, String> htProperties, String nameFile, String key)
    {   	        
    	try
    	{
	    	if (htProperties == null) 
	    		htProperties = new Hashtable<String, String>();
	    	
	     	// Only non-null values are cached, so a missing key is looked up again on every call.
	     	// A null table gives a fresh one, so nothing is kept between calls.
	     	String prop = htProperties.get(key);
	    	if (prop == null)
	    	{
	    		prop = getProperty(nameFile, key);
	    		if (prop != null)
	    		{
	    			htProperties.put(key, prop);
	    		}
	    	}
	    	return prop;
    	}
    	catch (MissingResourceException mre)
    	{
    		return null;
    	}
    }
    
	/**
	 * @param fileName rule, trace ...
	 * @param key field.length ...
	 * @return String associate to the key
	 */
    public static String getProperty(String fileName, String key)
    {
    	try 
    	{
    		// Use the external configuration location for "application" if it is set
    		Configurations configs = new Configurations();
    		// The external location is read again on every call and is not cached. A key it lacks
    		// falls through to the local file.
    		if (fileName.equals("application") 
        		&& !StringUtilities.getNString(System.getProperty("spring.config.location")).equals("")){
    				Configuration config = null;
    				try
    				{
    					config = configs.properties(System.getProperty("spring.config.location"));
    				}
    				catch (Exception eExt)
    				{
    					// not loadable as a properties file, the local file is used
    				}
    				if (config != null)
    					{
						String configValue = config.getString(key);
						if (configValue != null)
							{
							return configValue;
							}
					}
    		}
    		
			// Each file is loaded once and kept in hmConfig, so later edits to the file are not
			// seen. The path is relative to the working directory.
			Configuration config;
			synchronized (hmConfig)
			{
			config = hmConfig.get(fileName);
	        if (config == null)
	        {
	        	config = configs.properties(new File(fileName + ".properties"));
	            if (config == null) return null;
	            hmConfig.put(fileName, config);
	        }
			}
	        return config.getString(key);
    	}
    	catch (Throwable e1)
    	{
    		// in case of an error, fall back on the resource bundle
    		try
    		{
    			// Only a thrown error reaches the bundle. A key that is simply absent from a
    			// loaded file returns null without trying the bundle.
    			ResourceBundle rb = ResourceBundle.getBundle(fileName);  // exception is "java.util.MissingResourceException: Can't find bundle for base name ..."
    			String x=rb.getString(key);
    			return x;
    		}
    		catch (Throwable e2)
    		{
    			// ignored, null is returned
    		}

    		return null;
    	}
    }

}
