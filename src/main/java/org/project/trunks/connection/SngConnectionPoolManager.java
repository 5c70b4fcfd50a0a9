/*
 * Holds one shared, untyped table of registered connection pools behind a lazily created
 * singleton. Callers add and read entries directly on the returned Hashtable, since no other
 * accessors exist.
 */
package org.project.trunks.connection;

import java.util.Hashtable;

// registered connection pool
public class SngConnectionPoolManager
{
    protected static SngConnectionPoolManager _sngConnectionPoolManager;
    
    private final Hashtable hsRegisteredConnectionPool = new Hashtable();

    public static synchronized SngConnectionPoolManager getInstance()
    {
            if (_sngConnectionPoolManager == null)
            {
                    _sngConnectionPoolManager = new SngConnectionPoolManager();
            }
            return _sngConnectionPoolManager;
    }

    public Hashtable getHsRegisteredConnectionPool()
    {
            return hsRegisteredConnectionPool;
    }
    
}
