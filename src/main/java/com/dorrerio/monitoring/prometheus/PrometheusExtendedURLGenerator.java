/*
 * Builds Prometheus query URLs from the metric configurations. It produces one combined standard
 * URL that regex-matches every enabled standard metric name on __name__. That URL is narrowed by
 * positive and negative label filters and given a range of the interval in seconds. Each
 * custom-type metric gets its own URL, stored in a map keyed by its configured URL. loadMetricURL
 * must run before either getter returns anything, and it reports failure as false.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

public class PrometheusExtendedURLGenerator implements PrometheusURLGenerator, PrometheusConstants {

	private String className = "PrometheusExtendedURLGenerator";
	
	PrometheusConfiguration proConfiguration = null;
	ArrayList<PrometheusMetricConfiguration> metricConfigList = null;
	ArrayList<PrometheusVectorProp> proVectorPropList = null;
	CmonLog cmonLog = null;
	private HashMap<String, String> customURLMap = null;
	private String standardMetricURL;
	
	
	public PrometheusExtendedURLGenerator(PrometheusConfiguration proConfiguration, ArrayList<PrometheusMetricConfiguration> metricConfigList, ArrayList<PrometheusVectorProp> proVectorPropList, CmonLog cmonLog) {
		this.proConfiguration = proConfiguration;
		this.cmonLog = cmonLog;
		this.metricConfigList = metricConfigList;
		this.proVectorPropList = proVectorPropList;
	}

	
	@Override
	public boolean loadMetricURL() 
	{
	  try 
	  {
	    StringBuilder stringBuilder = new StringBuilder();
	    stringBuilder.append(proConfiguration.getBaseRequestURL()).append(proConfiguration.getMiddleURL());
    	// The standard URL takes the form base + middle + {__name__=~"m1|m2",label=~"v"}[Ns].
    	// Example: metrics a and b with an interval of 60000 ms give {__name__=~"a|b"}[60s].
    	stringBuilder.append("{__name__=~\"");
    	for( Object object : metricConfigList ) 
    	{
    	  PrometheusMetricConfiguration metricConfig = (PrometheusMetricConfiguration) object;
    	  // Disabled metrics, and metrics whose URL is "NA" or empty, are skipped with an error
    	  // log.
    	  if(metricConfig.getMetricMode().equalsIgnoreCase("disable"))
    	  {
    		  cmonLog.errorLog(className, "loadMetricURL", "", "", "Metric = " + metricConfig.getMetricURL() + " is in Disable mode.");
    		  continue;
    	  }

      	if(metricConfig.getMetricURL().equals("NA") || metricConfig.getMetricURL().equals("") ) {
      	  cmonLog.errorLog(className, "loadMetricURL", "", "", "Metric URL is not defined for Graph = " + metricConfig.getMetricConfigJSON());
          continue;
        }

  			// In a custom URL, $(INTERVAL) is replaced by the interval in seconds. The map is
  			// created only when needed, so getCustomURLMap returns null when there are no custom
  			// metrics. A repeated metric URL overwrites the earlier entry.
  			if(metricConfig.getUrlType().equalsIgnoreCase("custom"))
  			{
  			  if(customURLMap == null)
  			  	customURLMap = new HashMap<String, String>();

  			  String customURL = proConfiguration.getBaseRequestURL() + proConfiguration.getMiddleURL();
  			  customURL += metricConfig.getMetricURL().replace("$(INTERVAL)", (proConfiguration.getInterval()/1000) + "s");
  			  
  			  customURLMap.put(metricConfig.getMetricURL(), customURL);
  			  continue;
  			}

        stringBuilder.append(metricConfig.getMetricURL()).append("|");
    	}
    	// Without a trailing "|" no standard metric is enabled, so there is no standard URL.
    	if(stringBuilder.charAt(stringBuilder.length() - 1) != '|')
    	{
    	  standardMetricURL = null;
    	  return true;
    	}
    	// The trailing "|" is swapped for the closing quote of the name regex.
    	stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(),"\"");
    	if(proConfiguration.getPositiveFilterList() != null){
    		stringBuilder =  getVectorWiseURL(stringBuilder, proConfiguration.getPositiveFilterList(), PrometheusConfiguration.POSITIVE_FILTER);
    	}
    	if( proConfiguration.getNegativeFilterList() != null){
    		stringBuilder =  getVectorWiseURL(stringBuilder, proConfiguration.getNegativeFilterList(), PrometheusConfiguration.NEGATIVE_FILTER);
    	}
      // When getVectorWiseURL fails it returns null, and any later call on a null builder also
      // returns null. Either way the failure ends here as false.
      if(stringBuilder == null)
        return false;

    	stringBuilder.append("}");
      // Milliseconds are converted to seconds with integer division. Example: 90000 gives "[90s]",
      // and 1500 gives "[1s]".
      String strTemp = "[" + (proConfiguration.getInterval()/1000) + "s]";
      stringBuilder.append(strTemp);
      standardMetricURL = stringBuilder.toString();
      return true;
	  } 
	  catch(Exception e) 
	  { 
    	cmonLog.stackTraceLog(className, "loadMetricURL", "", "", "Exception occured at making URL", e); 
    	return false;
		} 
  }

	/**
	 * Each filter element has the form label=values. It is appended as ,label=~"..." for positive
	 * filters or ,label!~"..." for negative ones. Commas become regex alternation and * becomes
	 * .*, so "app=web,api*" turns into ,app=~"web|api.*". Text after a second "=" is dropped. An
	 * element without "=" throws, which yields null.
	 */
	private StringBuilder  getVectorWiseURL(StringBuilder stringBuilder, ArrayList<String> lblList, byte filterType){
		try{
			cmonLog.debugLogAlways(className, "getVectorWiseURL", "", "", "Filter List "+lblList);
			for(String element : lblList) {
				stringBuilder.append(",");
				String vectorKey = element.split("=")[0];
				stringBuilder.append(vectorKey);
				
				if(filterType == PrometheusConfiguration.POSITIVE_FILTER)
				{	
					stringBuilder.append("=~\"");
					cmonLog.debugLogAlways(className, "getVectorWiseURL", "", "", "Applied Positive filter for vectorKey = "+vectorKey);
				}	
				else
				{	
					stringBuilder.append("!~\"");
					cmonLog.debugLogAlways(className, "getVectorWiseURL", "", "", "Applied Negative filter for vectorKey = "+vectorKey);
				}	
					
				stringBuilder.append(element.split("=")[1].replace(",", "|").replace("*", ".*"));
				stringBuilder.append("\"");
			}
			
			return stringBuilder;
		}catch(Exception ex){
			cmonLog.stackTraceLog(className, "getVectorWiseURL", "", "", "Exception", ex);
			return null;
		}
	}

	public HashMap<String, String> getCustomURLMap() {
		return customURLMap;
	}

	/**
	 * @return the standardMetricURL
	 */
	public String getStandardMetricURL() {
		return standardMetricURL;
	}

		
}
