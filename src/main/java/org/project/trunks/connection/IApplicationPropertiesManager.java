/*
 * Declares a single lookup from a property key to its string value.
 */
package org.project.trunks.connection;

public interface IApplicationPropertiesManager
{
	public String getProperty(String key);
}
