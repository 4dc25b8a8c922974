/*
 * Turns a map of service names to status codes, where 0 means success, into printed text. For the
 * metric type services it prints the counts of successes and failures; otherwise it prints a
 * single 1 or 0 for whether every service succeeded.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

public class KubernetesNameSpaceServiceModel implements Model
{
	/**
	 * Keys are service names, so each name counts once; a null value throws when unboxed for the
	 * comparison with 0.
	 */
	HashMap<String, Integer> serviceNameMap = new HashMap<String, Integer>();
	String separator=" ";
	String metricType;
	
	public KubernetesNameSpaceServiceModel(String metricType)
	{
		this.metricType = metricType;
	}

	@Override
	public String printResult()
	{
		if (metricType.equalsIgnoreCase("services"))
		{
			long failCount=0, successCount=0;
			for(String key:serviceNameMap.keySet())
			{
				if(serviceNameMap.get(key) == 0) // for success count
				{
					successCount++;
				}
				else
				{
					failCount++;
				}
			}
			// For example a:0, b:2, c:0 prints 2 1.
			return String.valueOf(successCount)+separator+String.valueOf(failCount);
		}
		else
		{
			// Any failing entry makes the result 0, whatever the iteration order. An empty map
			// prints 0.
			boolean value=false;
			for(String key:serviceNameMap.keySet())
			{
				if(serviceNameMap.get(key) == 0) // for success count
				{
					value=true;
				}
				else
				{
					value=false;
					break;
				}
			}

			return String.valueOf(value?1:0);
		}
	}
}
