/*
 * Looks up database settings through the inherited Properties.getProperty, passing it the shared
 * hs table and the name db.
 */
package org.project.trunks.connection;

import java.util.Hashtable;

import org.project.trunks.utilities.Properties;

public class DBProperties
	extends Properties
{
	private final static Hashtable<String, String> hs = new Hashtable<String, String>();

	public static String getProperty(String key)
	{
		return getProperty(hs, "db", key);
	}

}
