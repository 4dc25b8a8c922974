package com.dorrerio.monitoring.db.mssql;

import java.util.HashMap;

/**
 * This class hold query related properties
 */
public class MSSQLVersionInfo
{
	private String className = "MSSQLVersionInfo";
	
	/**
	 * Both bounds start as the text "default", not null.
	 */
	private String minVersion = "default";
	private String maxVersion = "default";
	/**
	 * Package-private, unlike the other fields, so code in this package can set it without
	 * setQuery.
	 */
	String query = null;
	private HashMap<String, String> subQueries = new HashMap<String, String>();
	/*
	 * Maintain whether the query is to be executed only once
	 */
	private boolean executeOnce = false;
	
	
	/**
	 * set min DB Version
	 */
	public void setMinVersion(String minVersion)
	{
		this.minVersion = minVersion;
	}
	
	/**
	 * get min DB version
	 */
	public String getMinVersion()
	{
		return minVersion;
	}
	
	/**
	 * set max DB Version
	 */
	public void setMaxVersion(String maxVersion)
	{
		this.maxVersion = maxVersion;
	}

	/**
	 * get max DB Version
	 */
	public String getMaxVersion()
	{
		return maxVersion;
	}
	
	/**
	 * set a sub query for the given key
	 */
	public void setSubQueries(String key, String value)
	{
		// A later put with the same key replaces the earlier sub query.
		this.subQueries.put(key, value);
	}
	
	/**
	 * get the sub query for the given key
	 */
	public String getSubQueries(String key)
	{
		// Returns null for a key that was never set.
		return this.subQueries.get(key);
	}
	
	/**
	 * set new Query  
	 */
	public void setQuery(String query)
	{
		this.query = query;
	}
	
	/**
	 * get query which should be executed.  
	 */
	public String getQuery()
	{
		return this.query;
	}
	
	/**
	 * set whether query is to be executed once only.  
	 */
	public void setExecuteOnce(boolean executeOnce)
	{
		this.executeOnce = executeOnce;
	}

	/**
	 * get whether query is to be executed once only.  
	 */
	public boolean getExecuteOnce()
	{
		return this.executeOnce;
	}
	@Override
	public String toString() 
	{
        // Prints only the number of sub queries, not the queries themselves.
        return className+" : [query = " + this.query + ", minVersion = " + minVersion + ", maxVersion = " + maxVersion + ", "
               + "subQueries Count = " + subQueries.size()
               + " ,executeOnce =  " + executeOnce
               + " ]";
	}
}
