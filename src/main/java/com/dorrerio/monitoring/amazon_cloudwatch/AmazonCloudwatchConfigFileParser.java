/*
 * Loads AWS account settings from a JSON array file and the metric metadata (dimensions, metrics,
 * tags) for one namespace from a JSON object. Parsed accounts are cached per config-file path in a
 * static map shared by every parser instance, and the file is re-read only when its modification
 * time is newer than the cached one. Each instance then copies the shared list into its own list
 * when its local timestamp lags, reporting MODIFIED, NOT_MODIFIED or NOT_EXIST.
 * configureMetricsMetaData fills the dimension, metric and tag maps that the getters return, so it
 * must run before they are read.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AmazonCloudwatchConfigFileParser implements  AmazonCloudwatchConstants {
  
  private String className = "AmazonCloudwatchConfigFileParser";
  private CmonLog cmonLog;
  private AmazonCloudwatchConfiguration config;
  private CmonUtils cmonUtils;
  /**
   * Stays null unless the namespace section has a dimensions array.
   */
  private Map<String, String> dimensionsMap = null;
  private Map<String, String> tagsMap = null;
  /**
   * Keyed by metric name, so a later entry with the same name replaces the earlier one; the map is
   * never cleared between calls.
   */
  private Map<String, AmazonCloudwatchMetricsDTO> metricConfigMap = new HashMap<String, AmazonCloudwatchMetricsDTO>();
  /*Create account info only once per config file*/
  private static Map<String, AccountFileUpdateDto> controllerAccountConfigMap = new HashMap<String, AccountFileUpdateDto>();
  /**
   * Per-instance copy of the shared account list, refreshed only when the shared timestamp moves
   * ahead of the local one.
   */
  private List<AmazonAccountConfig> accountConfigList = new ArrayList<AmazonAccountConfig>();
  private long localLastModifiedTimeOfConfigFile = 0;

  public AmazonCloudwatchConfigFileParser(CmonLog cmonLog, AmazonCloudwatchConfiguration config, CmonUtils cmonUtils) {
    this.cmonLog = cmonLog;
    this.config = config;
    this.cmonUtils = cmonUtils;
    // The lock ensures that parsers built concurrently for the same file share one cache entry
    // instead of each putting its own.
    synchronized (controllerAccountConfigMap) {
      if(controllerAccountConfigMap.get(config.getConfigFile()) == null)
        controllerAccountConfigMap.put(config.getConfigFile(), new AccountFileUpdateDto());
    }
    
    if (cmonLog.debugLevel  >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "controllerAccountConfigMap = " + controllerAccountConfigMap);
  }

  public AmazonCloudwatchConfiguration getAmazonCloudwatchConfiguration() {
    return config;
  }

  public List<AmazonAccountConfig> getAccountConfigList() {
    return accountConfigList;
  }

  /**
   * Returns NOT_EXIST when the file is absent, unreadable, empty or throws while parsing,
   * otherwise MODIFIED the first time this instance sees a newer load and NOT_MODIFIED after that.
   */
  public byte parseAccountConfiguration() {

    try {
      File file = null;
      JSONArray jsonArray = null;
      JSONParser parser = null;
      Object obj = null;
      
      file = new File(config.getConfigFile());
 
      if(!file.exists()){
        cmonLog.errorLog(className, "parseAccountConfiguration", "", "", "Amazon cloudwatch config file (" + config.getConfigFile() +") is not present.");
        return NOT_EXIST;
      }
      
      AccountFileUpdateDto accountFileUpdateDto;
      synchronized (controllerAccountConfigMap) {
        accountFileUpdateDto = controllerAccountConfigMap.get(config.getConfigFile());
      }
      
      // The unlocked check skips locking when nothing changed, and the check is repeated under the
      // lock because another parser for the same file may have reloaded it in between.
      if(file.lastModified() > accountFileUpdateDto.lastModifiedTimeOfConfigFile) {//config is reloaded only when the file changed since the last load
        synchronized (controllerAccountConfigMap) {
          if(file.lastModified() > accountFileUpdateDto.lastModifiedTimeOfConfigFile)  { 
            if (cmonLog.debugLevel  >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseAccountConfiguration", "", "", "Updating Account Configuration from file = " + config.getConfigFile());
            
            // The shared list is emptied before parsing; on a parse error or an empty array the
            // timestamp is not advanced, so the next call parses the file again.
            accountFileUpdateDto.globalAccountConfigList.clear();
            parser = new JSONParser();
            try (FileReader reader = new FileReader(file)) {
              jsonArray = (JSONArray) parser.parse(reader);
            } catch (Exception e) {
              cmonLog.stackTraceLog(className, "parseAccountConfiguration", "", "", "Caught exception in parsing account config file(" + config.getConfigFile() + ")", e);
              return NOT_EXIST;
            }
            
            if(jsonArray.size() == 0){
              cmonLog.errorLog(className, "parseAccountConfiguration", "", "", "Configured amazon account is 0.");
              return NOT_EXIST;
            }
            
            Iterator<JSONObject> iterator = jsonArray.iterator();

            while (iterator.hasNext()) {
              JSONObject isObject = iterator.next();
              // An entry missing any of the three mandatory keys is logged and skipped while the
              // remaining entries are still loaded.
              if ((isObject.get(ACCOUNT_NAME) == null) || (isObject.get(ACCESS_KEY_ID) == null) || (isObject.get(SECRET_ACCESS_KEY) == null)) {
                cmonLog.errorLog(className, "parseAccountConfiguration", "", "", "Mandatory information is missing from Json = " + isObject);
                continue;
              }

              AmazonAccountConfig amazonAccountConfig = new AmazonAccountConfig();
              String accountname = (String) isObject.get(ACCOUNT_NAME);
              if (isObject.get(EXCLUDE_NAMESPACE) != null) {
                List<String> excludeNamespaces = new ArrayList<String>();
                JSONArray arrayOfExcludeNamespace = (JSONArray) isObject.get(EXCLUDE_NAMESPACE);
                for (int i = 0; i < arrayOfExcludeNamespace.size(); i++) {
                  excludeNamespaces.add((String) arrayOfExcludeNamespace.get(i));
                }
                amazonAccountConfig.setExcludeNamespaceList(excludeNamespaces);
              }

              amazonAccountConfig.setAccountName(accountname);
              amazonAccountConfig.setAccessKeyID((String) isObject.get(ACCESS_KEY_ID));
              String skey = isObject.get(SECRET_ACCESS_KEY).toString();
              // The stored secret is the result of cmonUtils.decryptText applied to the configured
              // text.
              skey = cmonUtils.decryptText(skey);
              amazonAccountConfig.setSecretAccessKey(skey);
              // The proxy key only enables the block; host, port, user and password are read from
              // the account object itself. A non-numeric port throws NumberFormatException, caught
              // below as NOT_EXIST.
              if (isObject.get(PROXY) != null) {
                if (isObject.get(PROXY_HOST) != null)
                  amazonAccountConfig.setProxyhost((String) isObject.get(PROXY_HOST));
                if (isObject.get(PROXY_PORT) != null)
                  amazonAccountConfig.setProxyPort(Integer.parseInt((String) isObject.get(PROXY_PORT)));
                if (isObject.get(PROXY_USER) != null)
                  amazonAccountConfig.setProxyUserName((String) isObject.get(PROXY_USER));
                if (isObject.get(PROXY_PASSWORD) != null)
                  amazonAccountConfig.setProxyPassword((String) isObject.get(PROXY_PASSWORD));
              }

              List<String> regionList = new ArrayList<String>();
              if (isObject.get(REGION) != null) {
                JSONArray jsonArrayForRegion = (JSONArray) isObject.get(REGION);
                for (int i = 0; i < jsonArrayForRegion.size(); i++) {
                  regionList.add((String) jsonArrayForRegion.get(i));
                }
              } else {
                /*no region configured, so use all known regions*/
                regionList.addAll(AmazonCloudwatchDataReader.regionEndpointMap.keySet());
              }
              amazonAccountConfig.setRegionList(regionList);
              accountFileUpdateDto.globalAccountConfigList.add(amazonAccountConfig);
            }
            // The timestamp is set only after every entry is processed, marking the load complete
            // for other parsers.
            accountFileUpdateDto.lastModifiedTimeOfConfigFile = file.lastModified(); 
          }
        }
      }
        
      synchronized (controllerAccountConfigMap) {
        // Example: shared time 1000 and local 0 copies the list and returns MODIFIED; the next
        // call, with local 1000, returns NOT_MODIFIED.
        if(localLastModifiedTimeOfConfigFile < accountFileUpdateDto.lastModifiedTimeOfConfigFile) {
          localLastModifiedTimeOfConfigFile = accountFileUpdateDto.lastModifiedTimeOfConfigFile;
          accountConfigList.clear();
          accountConfigList.addAll(accountFileUpdateDto.globalAccountConfigList);
          if(cmonLog.debugLevel > 0) cmonLog.debugLog(className, "parseAccountConfiguration", "", "", "Account file modified = " + config.getConfigFile());  
          return MODIFIED;
        }else
          return NOT_MODIFIED;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseAccountConfiguration", "", "", "Caught Exception at parsing Account Configuration file = " + config.getConfigFile(), ex);
      return NOT_EXIST;
    }
   
  }

  /**
   * Returns true only when the namespace section, the dimensions, the metrics and the tags all
   * parse without an exception.
   */
  public boolean configureMetricsMetaData() {
    try {
      JSONParser parser = new JSONParser();
      Object obj = null;
      JSONObject jsonObject = null;
      // Inline JSON in monConfig takes precedence; the awsConfig file path is used only when
      // monConfig is null.
      if(config.getMonConfig() == null)
      {
        /*Create metric config file path*/
        String metricConfigFilePath = config.getAwsConfig();
   
        if (cmonLog.debugLevel  >= CmonLog.INFO)  
          cmonLog.debugLog(className, "configureMetricsMetaData", "", "", "AWS Metric Configuration is loading from file = " + metricConfigFilePath);
      
        /*External metric config file*/
        File file = new File(metricConfigFilePath);
  
        if (!file.exists()) {
          cmonLog.errorLog(className, "configureMetricsMetaData", "", "", "AWS Metric Config file (" + metricConfigFilePath + ") is not present.");
          return false;
        }
        try (FileReader reader = new FileReader(file)) {
          jsonObject = (JSONObject) parser.parse(reader);
        }
      }
      else
      {
        /*Metric configuration given directly as JSON text*/
        jsonObject = (JSONObject) parser.parse(config.getMonConfig());
      }  
      if (cmonLog.debugLevel  >= CmonLog.INFO) 
        cmonLog.debugLog(className, "configureMetricsMetaData", "", "", "AWS Metric Configuration = " + jsonObject);

      // A namespace with no section yields null here, which fails inside the dimensions block and
      // returns false.
      JSONObject specificJsonObject = (JSONObject) jsonObject.get(config.getAwsNamespace());
    
      try {
        if (specificJsonObject.get(DIMENSIONS) != null) {
          JSONArray jsonArrayOfDimension = (JSONArray) specificJsonObject.get(DIMENSIONS);
          dimensionsMap = new LinkedHashMap<String, String>();
          Iterator<JSONObject> metricJsonObjectIterator = jsonArrayOfDimension.iterator();
          while (metricJsonObjectIterator.hasNext()) {
            JSONObject singleDimensionJsonObject = metricJsonObjectIterator.next();
            String dimensionKey = (String) singleDimensionJsonObject.get(DIMENSION_KEY);
            // Without a default_value the value becomes "default_" plus the key, for example
            // "default_InstanceId" for key InstanceId.
            String dimensionValue = "default_" + dimensionKey;
            if (singleDimensionJsonObject.get(DIMENSION_DEFAULT_VALUE) != null)
              dimensionValue = (String) singleDimensionJsonObject.get(DIMENSION_DEFAULT_VALUE);

            dimensionsMap.put(dimensionKey, dimensionValue);
          }
          if (cmonLog.debugLevel  >= CmonLog.INFO) 
            cmonLog.debugLog(className, "configureMetricsMetaData", "", "", "Dimension Map = " + dimensionsMap);
        }
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "configureMetricsMetaData", "", "", "Error to get Dimensions meta data.", ex);
        return false;
      }

      try {
        // The metrics array is required: if it is absent the iterator call throws and the method
        // returns false.
        JSONArray jsonArrayOfMetrics = (JSONArray) specificJsonObject.get(METRICS);
        Iterator<JSONObject> jsonObjectRIterator = jsonArrayOfMetrics.iterator();
        while (jsonObjectRIterator.hasNext()) {
          JSONObject singleMetricJsonObject = jsonObjectRIterator.next();

          AmazonCloudwatchMetricsDTO metricsDTO = new AmazonCloudwatchMetricsDTO();
          // The id is parsed from its string form, so both a JSON number and a numeric string are
          // accepted.
          metricsDTO.setGraphID(Integer.parseInt(singleMetricJsonObject.get(GRAPH_ID).toString()));
          metricsDTO.setMetricName((String) singleMetricJsonObject.get(METRIC_NAME));
          if (singleMetricJsonObject.get(GRAPH_NAME) != null) {
            metricsDTO.setGraphName((String) singleMetricJsonObject.get(GRAPH_NAME));
          } else {
            metricsDTO.setGraphName((String) singleMetricJsonObject.get(METRIC_NAME));
          }
          if (singleMetricJsonObject.get(MULTIPLY_BY) != null) {
            metricsDTO.setMultiplyBy(Integer.parseInt(singleMetricJsonObject.get(MULTIPLY_BY).toString()));
          }
          if (singleMetricJsonObject.get(DIVIDE_BY) != null) {
            metricsDTO.setDivideBy(Integer.parseInt(singleMetricJsonObject.get(DIVIDE_BY).toString()));
          }
          if (singleMetricJsonObject.get(STATISTICS_TYPE) != null) {
            metricsDTO.setStatisticType((String) singleMetricJsonObject.get(STATISTICS_TYPE));
          }
          // Only metric_mode equal to Disable, ignoring case, turns the metric off; any other
          // value keeps the DTO's own default.
          if ((singleMetricJsonObject.get(METRIC_MODE) != null) && (singleMetricJsonObject.get(METRIC_MODE).toString().equalsIgnoreCase(DISABLE))) {
            metricsDTO.setMetricMode(false);
          }
          metricConfigMap.put(metricsDTO.getMetricName(), metricsDTO);
        }

      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "configureMetricsMetaData", "", "", "Unable to get Metrics meta data.", ex);
        return false;
      }

      try {
        if (specificJsonObject.get(TAGS) != null) {
          JSONArray jsonArrayOfTags = (JSONArray) specificJsonObject.get(TAGS);
          // Tags follow the same key and default_value rules as dimensions.
          tagsMap = new LinkedHashMap<String, String>();
          Iterator<JSONObject> tagJsonObjectIterator = jsonArrayOfTags.iterator();
          while (tagJsonObjectIterator.hasNext()) {
            JSONObject singleTagJsonObject = tagJsonObjectIterator.next();
            String tagKey = (String) singleTagJsonObject.get(TAG_KEY);
            String tagValue = "default_" + tagKey;
            if (singleTagJsonObject.get(TAG_DEFAULT_VALUE) != null)
              tagValue = (String) singleTagJsonObject.get(TAG_DEFAULT_VALUE);

            tagsMap.put(tagKey, tagValue);
          }
          if (cmonLog.debugLevel  >= CmonLog.INFO) 
            cmonLog.debugLog(className, "configureMetricsMetaData", "", "", "Tag Map = " + tagsMap);
        }
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "configureMetricsMetaData", "", "", "Error to get Tags meta data.", ex);
        return false;
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "configureMetricsMetaData", "", "", "Caught Exception at parsing Metric Configuration.", ex);
      return false;
    }
   
    return true;
  }

  /**
   * Returns null when no dimensions were configured or configureMetricsMetaData has not run.
   */
  public Map<String, String> getDimensionsMap() {
    return dimensionsMap;
  }

  /**
   * Returns null when no tags were configured or configureMetricsMetaData has not run.
   */
  public Map<String, String> getTagsMap() {
    return tagsMap;
  }

  public Map<String, AmazonCloudwatchMetricsDTO> getMetricConfigMap() {
    return metricConfigMap;
  }

}
