/*
 * Contract for a reader that fills a result map from MBeans and is handed the previous sample's
 * map.
 */
package com.dorrerio.monitoring.apache_solr.mbean;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

public interface ApacheSolrMbeanDataReader {
  
  public void getAndSetModelData() throws Exception;
  
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap);
}
