/*
 * Holds HTTP monitoring settings: proxy user, password and address, a thread pool size, connection
 * and response timeouts, and a table of which HTTP status codes count as success. Callers mark
 * codes with fillStatusCodeArray or setIndexedStatusCode and later query them through
 * isStatusCodeSuccess. No code is marked until one of those is called.
 */
package com.dorrerio.monitoring.server_health;

import java.util.Arrays;

public class HTTPConfiguration implements IConfiguration
{
	private String proxyUserName;
	private String proxyPwd;
	private String proxyURL;
	/**
	 * Defaults kept until the matching setters replace them.
	 */
	private int httpThreadPoolCount = 64;
	private int httpConnectionTimeOUT = 10;
	private int httpRespTimeOUT = 30;
	
	/**
	 * Indexed directly by status code. Its 601 entries let codes 0 through 600 be marked.
	 */
	private boolean[] statusCodeArr;

	public HTTPConfiguration()
	{
		statusCodeArr = new boolean[601];
		for (int i = 0; i <= 600 ; i++)
			statusCodeArr[i] = false;
	}

	/**
	 * Marks the half-open range start to end minus one, so fillStatusCodeArray(200, 300) marks 200
	 * through 299. An index outside 0..600 throws ArrayIndexOutOfBoundsException, and the entries
	 * marked before it stay marked.
	 */
	public void fillStatusCodeArray(int start, int end)
	{
		for(int i=start;i<end;i++)
			statusCodeArr[i] = true;
	}

	/**
	 * Marks a single code such as 304, under the same 0..600 bounds as fillStatusCodeArray.
	 */
	public void setIndexedStatusCode(int index)
	{
		this.statusCodeArr[index] = true;
	}
	
	public String getProxyUserName()
	{
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName)
	{
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPwd()
	{
		return proxyPwd;
	}

	public void setProxyPwd(String proxyPwd)
	{
		this.proxyPwd = proxyPwd;
	}

	public String getProxyURL()
	{
		return proxyURL;
	}

	public void setProxyURL(String proxyURL)
	{
		this.proxyURL = proxyURL;
	}

	public int getHttpThreadPoolCount()
	{
		return httpThreadPoolCount;
	}

	public void setHttpThreadPoolCount(int httpThreadPoolCount)
	{
		this.httpThreadPoolCount = httpThreadPoolCount;
	}
	
	
	public boolean isStatusCodeSuccess(int statusCode)
	{
		try
		{
			// A code outside 0..600 makes this access throw, and the catch turns that into false,
			// so 999 or -1 reports failure instead of raising an exception.
			return this.statusCodeArr[statusCode];
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		return "HTTPConfiguration [proxyUserName=" + proxyUserName + ", proxyPwd=" + proxyPwd + ", proxyURL=" + proxyURL + ", httpThreadPoolCount=" + httpThreadPoolCount + ", httpConnectionTimeOUT=" + httpConnectionTimeOUT + ", httpRespTimeOUT=" + httpRespTimeOUT + ", statusCodeArr=" + Arrays.toString(statusCodeArr) + "]";
	}


	public int getHttpConnectionTimeOUT()
	{
		return httpConnectionTimeOUT;
	}


	public void setHttpConnectionTimeOUT(int httpConnectionTimeOUT)
	{
		this.httpConnectionTimeOUT = httpConnectionTimeOUT;
	}


	public int getHttpRespTimeOUT()
	{
		return httpRespTimeOUT;
	}


	public void setHttpRespTimeOUT(int httpRespTimeOUT)
	{
		this.httpRespTimeOUT = httpRespTimeOUT;
	}


	
}
