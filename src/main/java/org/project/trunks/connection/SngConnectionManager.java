/*
 * Registry mapping connection ids to the IConnectionManager that serves them; putConnectionManager
 * registers one and getConnection delegates to it. A null result means no manager is registered
 * for the id, which DefaultConnectionManager takes as the cue to read the id's resource bundle.
 */
package org.project.trunks.connection;

import java.sql.Connection;
import java.util.Hashtable;

import org.project.trunks.utilities.StringUtilities;

// Registered connection manager (for properties connections)
public class SngConnectionManager
{
    // Singleton
    protected static SngConnectionManager _sngConnectionManager;
    public static SngConnectionManager getInstance()
    {
    	if (_sngConnectionManager == null)
        {
    		_sngConnectionManager = new SngConnectionManager();
        }
    	return _sngConnectionManager;
    }	

    private final Hashtable<String,IConnectionManager> hsConnectionManager = new Hashtable<String,IConnectionManager>();
    
	public Connection getConnection(String connect_id)
		throws Exception
	{
		// The id is normalised before lookup, so registrations must use the same form.
		connect_id = StringUtilities.getNString(connect_id);

		IConnectionManager cm = hsConnectionManager.get(connect_id);
		if (cm != null)
		{
			return cm.getConnection(connect_id);
		}
		return null;
	}
	public void putConnectionManager(String connect_id, IConnectionManager cm)
	{
		hsConnectionManager.put(connect_id, cm);
	}
}
