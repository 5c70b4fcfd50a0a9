/*
 * Map facade over one Hashtable per thread. The single shared instance holds no entries itself;
 * each call works on the Hashtable that a static ThreadLocal keeps for the calling thread.
 * getInstance installs that table, so it must run on a thread before that thread's first map call,
 * or the delegating methods dereference null.
 */
package org.project.trunks.filter;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ThreadLocalHashtable implements Map
{
	private static final ThreadLocal initHolder = new ThreadLocal();
	
	private static ThreadLocalHashtable instance = null;

	
	/**
	 * Synchronized so that concurrent first calls create only one instance. A thread seen for the
	 * first time gets an empty table, and later calls on that thread keep its existing one.
	 */
	public static synchronized ThreadLocalHashtable getInstance() 
	{
		if(instance == null)
			instance = new ThreadLocalHashtable();
		if (initHolder.get() == null)
			initHolder.set(new Hashtable());
		return instance;
	}
	
	// ---------------------------------------------  PUBLIC METHODS ---------------------------------------------	
	
	public Object put(String key, Object value)
	{
		// The cast selects the Map overload below instead of calling this method again.
		return put((Object)key, value);
	}
	
	// ---------------------------------------------  IMPLEMENT METHODS HashTable ---------------------------------------------

	@SuppressWarnings("unchecked")
	public Object put(Object key, Object value)
	{
		// Hashtable rejects null keys and values, so putting either throws NullPointerException.
		return ((Hashtable)initHolder.get()).put(key, value);
	}
	
	public Object get(String key)
	{
		return ((Hashtable)initHolder.get()).get(key);
	}
	

	// -------------------------------------- IMPLEMENT METHODS MAP ----------------------------------------

	
	public void clear() 
	{
		((Hashtable)initHolder.get()).clear();
	}

	public boolean containsKey(Object key)
	{
		return ((Hashtable)initHolder.get()).containsKey(key);
	}

	public boolean containsValue(Object value)
	{
		return ((Hashtable)initHolder.get()).containsValue(value);
	}

	/**
	 * The returned view, like those from keySet and values, belongs to the calling thread's table
	 * and reflects its later changes.
	 */
	public Set entrySet()
	{
		return ((Hashtable)initHolder.get()).entrySet();
	}

	public Object get(Object key)
	{
		return ((Hashtable)initHolder.get()).get(key);
	}

	public boolean isEmpty()
	{
		return ((Hashtable)initHolder.get()).isEmpty();
	}

	public Set keySet()
	{
		return ((Hashtable)initHolder.get()).keySet();
	}

	@SuppressWarnings("unchecked")
	public void putAll(Map map)
	{
		((Hashtable)initHolder.get()).putAll(map);

	}

	public Object remove(Object key)
	{
		return ((Hashtable)initHolder.get()).remove(key);
	}

	public int size()
	{
		return ((Hashtable)initHolder.get()).size();
	}

	public Collection values()
	{
		return ((Hashtable)initHolder.get()).values();
	}
	
	// ---------------------------------------------  EXCEPTION METHODS Object ---------------------------------------------
	
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
}
