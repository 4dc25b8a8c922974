/*
 * Builds Prometheus query URLs from the metric configurations. It makes one combined "standard"
 * range query that matches every standard metric by a `__name__` regex, plus a map of separate
 * custom URLs. `loadMetricURL` walks `metricConfigList` and skips disabled entries and entries
 * with no URL. It sends custom entries to `customURLMap` and joins standard names with "|". It
 * then appends positive and negative label matchers through `getVectorWiseURL`, closes the
 * selector and adds the range window. The getters return the results of the last `loadMetricURL`
 * call, so they yield null until it has run. `getCustomURLMap` also stays null when no custom
 * metric exists.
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
  
  public PrometheusExtendedURLGenerator(PrometheusConfiguration proConfiguration, ArrayList<PrometheusMetricConfiguration> metricConfigList,  ArrayList<PrometheusVectorProp> proVectorPropList, CmonLog cmonLog) {
    this.proConfiguration = proConfiguration;
    this.cmonLog = cmonLog;
    this.metricConfigList = metricConfigList;
    this.proVectorPropList = proVectorPropList;
  }
	
	@Override
	public boolean loadMetricURL(){
		try{
	    StringBuilder metricURL = new StringBuilder();
	    // The selector opens with a regex on the metric name, so the standard metrics are
	    // OR-joined inside one quoted pattern, e.g. {__name__=~"m1|m2"}.
	    metricURL.append(proConfiguration.getBaseRequestURL()).append(proConfiguration.getMiddleURL()).append("{__name__=~\"");
	    
      for(PrometheusMetricConfiguration metConfig :  metricConfigList){
        if (metConfig.getMetricMode().equalsIgnoreCase("disable")) {
          cmonLog.errorLog(className, "loadMetricURL", "", "", "Metric = "+ metConfig.getMetricURL()+" is in Disable mode.");
          continue;
        }
        
        if(metConfig.getMetricURL().equals("NA") || metConfig.getMetricURL().equals("")){
          cmonLog.errorLog(className, "loadMetricURL", "", "", "Metric URL is not defined for Graph = "+ metConfig.getMetricConfigJSON());
          continue;
        }
        
        if(metConfig.getUrlType().equalsIgnoreCase("custom")) {
          if (customURLMap == null) customURLMap = new HashMap<String, String>();
          // The interval is in milliseconds and is turned into whole seconds, e.g. 60000 gives
          // "60s" in place of "$(INTERVAL)". A custom URL gets no label filters or range window
          // added here.
          String customURL = proConfiguration.getBaseRequestURL() + proConfiguration.getMiddleURL() + metConfig.getMetricURL().replace("$(INTERVAL)", proConfiguration.getInterval()/1000+"s");
          // The key is the raw configured metric URL, so two custom entries with the same text
          // keep only the later one.
          customURLMap.put(metConfig.getMetricURL(), customURL);
        } else {// standard URL
          metricURL.append(metConfig.getMetricURL()).append("|");
        }
      }
      
      // Replace the trailing separator with the closing quote, or just close the quote if no standard metric was added
      if (metricURL.charAt(metricURL.length()-1) == '|')
        metricURL.replace(metricURL.length()-1,metricURL.length(),"\"");
      else
        metricURL.append("\"");
      
      //Apply positive and negative filters in URL
      if(proConfiguration.getPositiveFilterList() != null){
			    // Both filter calls append to the same builder, so the positive matchers always
			    // come before the negative ones.
			    metricURL=getVectorWiseURL(metricURL,proConfiguration.getPositiveFilterList(),PrometheusConfiguration.POSITIVE_FILTER);
			}
			if(proConfiguration.getNegativeFilterList() != null){
				  metricURL=getVectorWiseURL(metricURL,proConfiguration.getNegativeFilterList(),PrometheusConfiguration.NEGATIVE_FILTER);
			}
			// `getVectorWiseURL` returns null when it hits an exception. In that case
			// `standardMetricURL` keeps its previous value and the method reports failure.
			if(metricURL==null){			    
			    return false;
			}
	    metricURL.append("}");

			// Integer division truncates the window, e.g. an interval of 1500 ms gives "[1s]" and
			// 30000 gives "[30s]".
			metricURL.append("["+(proConfiguration.getInterval()/1000)+"s]");

			standardMetricURL = metricURL.toString();
	    return true;
		}catch(Exception ex){
			cmonLog.stackTraceLog(className, "loadMetricURL", "", "", "Exception occured at making URL", ex);
			return false;
		}
	}

  
	/**
	 * Appends one label matcher per filter entry of the form "key=v1,v2". The commas in the value
	 * become regex alternation and "*" becomes ".*". For example, positive "pod=web*,api" appends
	 * ,pod=~"web.*|api", and the negative form uses !~. An entry without "=" throws on index 1, so
	 * the method returns null. The builder passed in is changed in place and returned.
	 */
	private StringBuilder getVectorWiseURL(StringBuilder metricURL, ArrayList<String> filterList, byte filterType){
	  try{
      String vectorKey; 

	    if(cmonLog.debugLevel >= CmonLog.DEBUG)
		    cmonLog.debugLog(className, "getVectorWiseURL", "", "", "Filter List "+filterList);
		  
		  for(String vecStr:filterList){
		    // The leading comma separates this matcher from the `__name__` matcher or the previous
		    // label matcher.
		    metricURL.append(",");
			  vectorKey= vecStr.split("=")[0];
			  metricURL.append(vectorKey);
			
				if(filterType ==  PrometheusConfiguration.POSITIVE_FILTER){
					metricURL.append("=~\"");
			    	if(cmonLog.debugLevel >= CmonLog.DEBUG)
			    				cmonLog.debugLog(className, "getVectorWiseURL", "", "", "Applied Positive filter for vectorKey = "+vectorKey);
				}else { //negative filter
					metricURL.append("!~\"");
			    	if(cmonLog.debugLevel >= CmonLog.DEBUG)
			    			    cmonLog.debugLog(className, "getVectorWiseURL", "", "", "Applied Negative filter for vectorKey = "+vectorKey);
				}
				
			  metricURL.append(vecStr.split("=")[1].replace(",", "|").replace("*", ".*")).append("\"");	
			}
			return metricURL;
	 }catch(Exception ex){
			this.cmonLog.stackTraceLog(className, "getVectorWiseURL", "", "", "Exception", ex);
		return null;
	}
}
	
  public HashMap<String, String> getCustomURLMap(){
    return this.customURLMap;
  }
  
  public String getStandardMetricURL(){
    return this.standardMetricURL;
  }
}
