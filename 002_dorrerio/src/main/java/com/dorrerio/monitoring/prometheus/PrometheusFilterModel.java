/*
 * Holds an ordered list of expected values, one per position in a vector name, and tests vector
 * parts against it. `addVectorList` fills the list from "index:value" pairs joined by "|". The
 * index text is not used; only the order counts. `doFilter` compares element i with
 * `vectorPartArray[i]`, ignoring case, and treats null or "ALL" as a wildcard. For a positive
 * filter it returns true when all non-wildcard positions match. For a negative filter it returns
 * false when all match, and with only wildcards it also returns false. Any other filter type, or
 * any exception, yields true.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;
import java.util.Arrays;

import monitor.common.CmonLog;

public class PrometheusFilterModel {
	private String className = "PrometheusFilterModel";

	ArrayList<String> elementList = new ArrayList<String>();
	CmonLog cmonLog;
	public PrometheusFilterModel(CmonLog cmonLog){
			this.cmonLog = cmonLog;
	}
	public boolean doFilter(byte filterType, String[] vectorPartArray){
		try{
			if(filterType == PrometheusConfiguration.POSITIVE_FILTER){
				boolean applyFilter = true;
				for(int order=0; order < elementList.size(); order++){
					if (elementList.get(order) != null && !elementList.get(order).equalsIgnoreCase("ALL")) {
						// A `vectorPartArray` shorter than `elementList` throws here, and the
						// catch then lets the vector pass.
						if (!elementList.get(order).equalsIgnoreCase(vectorPartArray[order])) {
							applyFilter = false;
							break;
						}
					}
				}

				if(applyFilter){
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
			  			cmonLog.debugLog(className, "doFilter", "", "", "Positive Filters: vector "+Arrays.asList(vectorPartArray)+" matched with user given filter = "+elementList);
				}
				return applyFilter;
		  }else if(filterType == PrometheusConfiguration.NEGATIVE_FILTER){
				boolean applyFilter = false;
				for(int order=0; order < elementList.size(); order++){
					if (elementList.get(order) != null && !elementList.get(order).equalsIgnoreCase("ALL")) {
						// The loop stops at the first differing position, so one mismatch is
						// enough to keep the vector.
						if (!elementList.get(order).equalsIgnoreCase(vectorPartArray[order])) {
							applyFilter = true;
							break;
						} else applyFilter = false;
					}
				}
			
				if(!applyFilter){
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
					  cmonLog.debugLog(className, "doFilter", "", "", "Negative Filters: vector "+Arrays.asList(vectorPartArray)+" matched with user given filter = "+elementList+", So ignore this vector.");
				}
				return applyFilter;
		  }
			return true;
		}catch(Exception ex){
			cmonLog.stackTraceLog(className,"doFilter", "", "","Exception occurs: ", ex);
			return true;
		}
	}
	public boolean addVectorList(String vecFilters){
		try{
      String[] vecList = vecFilters.split("\\|");
		  String[] vecIndexValue;
		  for(String str: vecList){
		    // For example, "0:prod" adds "prod", and "a:b:c" adds only "b". An entry with no ":"
		    // makes the method return false. Values already added from earlier entries stay in the
		    // list.
		    vecIndexValue = str.split(":");
		    if(vecIndexValue.length > 1) {
		      elementList.add(vecIndexValue[1]);
		    }else {
		      cmonLog.errorLog(className, "addVectorList", "", "", "Filter value is not provided by user. FilterLine = "+vecFilters);
		      return false;
		    }
		  }
			return true;
		}catch(Exception ex){
			cmonLog.stackTraceLog(className, "addVectorList", "", "", "Exception occurs: ", ex);
		  return false;
		}
	}
	
}
