/*
 * Holds filter values parsed from a line and tests a node array against them position by position.
 * addVectorList must fill elementList before doFilter can exclude anything. doFilter returns true
 * to keep a vector and false to drop it. An unknown filter type or an exception keeps it.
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

  /**
   * A positive filter keeps the vector only if each non-null entry that is not "ALL" equals the
   * node at the same index, ignoring case. Example: filter [ALL, web] with node [x, web] gives
   * true.
   */
  public boolean doFilter(byte filterType, String[] nodeArray) {
    try {
      if(filterType == PrometheusConfiguration.POSITIVE_FILTER){
        boolean matched = true;
        for (int i = 0; i < elementList.size(); i++){
          if(elementList.get(i) != null && !(elementList.get(i).equalsIgnoreCase("ALL")) && !(elementList.get(i).equalsIgnoreCase(nodeArray[i]))){
            matched = false;
            break;
          }
        }
        if(matched)
           cmonLog.debugLog(className, "doFilter", "", "", "Positive Filters: vector "+Arrays.asList(nodeArray)+" matched with user given filter = "+elementList);
        return matched;
      }
      else if(filterType == PrometheusConfiguration.NEGATIVE_FILTER){
        // A negative filter keeps the vector once any non-null entry that is not "ALL" differs
        // from its node. Filter [ALL, web] with node [x, web] gives false, and the vector is
        // logged as ignored. An all-"ALL" list also gives false.
        boolean matched = false;
        for (int i = 0; i < elementList.size(); i++){
          if(elementList.get(i) != null && !(elementList.get(i).equalsIgnoreCase("ALL"))){
            if(!(elementList.get(i).equalsIgnoreCase(nodeArray[i]))){
              matched = true;
              break;
            }
            matched = false;
          }
        } 
        if(!matched)
            cmonLog.debugLog(className, "doFilter", "", "", "Negative Filters: vector "+Arrays.asList(nodeArray)+" matched with user given filter = "+elementList+", So ignore this vector."); 
        return matched;
      }
      else
        return true;    
    }
    catch(Exception e){
      cmonLog.stackTraceLog(className, "doFilter", "", "", "Exception occurs: ",e);
      return true;
    }

  }

  /**
   * Each "|"-separated filter contributes the part after its first ":" and before any second one,
   * so "a:x|b:y" adds x and y. A filter without ":" returns false, and values added before it stay
   * in the list.
   */
  public boolean addVectorList(String filtersLine) {
    try {
      String[] token = filtersLine.split("\\|");
      String[] token1;
      for(String filter: token){
        token1 = filter.split(":");
        if(token1.length > 1)
          elementList.add(token1[1]);
        else {
          cmonLog.errorLog(className, "addVectorList", "", "", "Filter value is not provided by user. FilterLine = "+filtersLine);
          return false;
        }
      }
      return true; 
    }
    catch(Exception e){
      cmonLog.stackTraceLog(className, "addVectorList", "", "", "Exception occurs: ",e);
      return false;
    }
  }
}
