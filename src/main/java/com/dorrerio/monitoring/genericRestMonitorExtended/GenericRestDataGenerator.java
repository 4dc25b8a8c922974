/*
 * Turns one configured REST URL and its response into per-vector metric models for the extended
 * generic REST monitor. getURLConfiguration builds the request settings, and getAndSetData reads
 * the response field to build the models. getAndSetData first expands replace parameters, then
 * derives vector names for dynamic monitors or a single "fixed" vector, then evaluates each
 * metric's JsonPath expressions and merges the resulting graph columns into the models through
 * prepareModelList. Overall vectors and their graphs come from generateOverAllVector and
 * generateOverAllData and are appended after the per-vector models. Replace-parameter values are
 * shared across all steps through the monitor object's replaceParamValuesMap, indexed by the count
 * argument.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.JsonPath;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class GenericRestDataGenerator extends GenericRestDataGeneratorUtility {
  
  /**
   * Response body text that every JsonPath read and query evaluator in this class parses;
   * getAndSetData and both overall methods read it from here rather than taking it as an argument.
   */
  protected String response;
  /**
   * Class tag passed to every log call.
   */
  private String className = GenericRestDataGenerator.class.getSimpleName();
 
  /**
   * Builds request settings for the current URL. "$BaseURL" is checked before "$Command", and URLs
   * with neither are used verbatim. Returns null when a required base URL or command is missing or
   * when any exception occurs, so callers must check for null.
   */
  public GenericRestConfiguration getURLConfiguration(GlobalSettings globalSettings, String endPoint) {
    
    try {
      cmonLog.debugLog(className, "getURLConfiguration", "", "", "method called");
      GenericRestConfiguration urlConfig = new GenericRestConfiguration();
      String url = vectorURLObj.getURL();
      // Example: URL "$BaseURL/api/stats" with endPoint "node1" becomes "node1/api/stats";
      // String.replace substitutes every occurrence of the placeholder.
      if (url.indexOf("$BaseURL") != -1) {
        String baseURL = null;
        
        // A non-null endPoint overrides the configured base URL, so the same URL template can be
        // resolved against each endpoint.
        if (endPoint != null) { 
          baseURL = endPoint;
        } else {
          baseURL = cm_generic_rest_monitor_extended_obj.getConfiguration().getBaseURL();
        }
        // An empty or absent base URL would leave the placeholder unresolved, so the method
        // returns null instead.
        if (baseURL == null || baseURL.equals("")) {
          cmonLog.errorLog(className, "getURLConfiguration", "", "", "Base URL is not configured but required in configuration.");
          return null;
        }
        url = url.replace("$BaseURL", baseURL);
        urlConfig.setRequestUrl(url);
      } else if (url.indexOf("$Command") != -1) {
        String command = cm_generic_rest_monitor_extended_obj.getConfiguration().getCommand();
        if (command == null || command.equals("")) {
          cmonLog.errorLog(className, "getURLConfiguration", "", "", "Command is not configured but required in configuration.");
          return null;
        }
        url = url.replace("$Command", command);
        // A non-empty argument is appended after a single space: URL "$Command", command "df" and
        // argument "-h" give "df -h".
        if(cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument() != null && !cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument().equals("")) {
          url = url + " " + cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument();
        }
        urlConfig.setRequestUrl(url);
        // Command requests return here, so they never receive a request type, headers, body or
        // credentials.
        return urlConfig;
      } else {
        urlConfig.setRequestUrl(vectorURLObj.getURL());
      }
      URLSetting urlSetting = vectorURLObj.getURLSetting();

      // Without a URL setting, only the request URL is filled in.
      if (urlSetting == null) 
        return urlConfig;
      
      urlConfig.setUrlRequestType(urlSetting.getRequestType());
      // Header precedence: a header list on the monitor configuration replaces everything.
      // Otherwise the common headers are used, with per-URL headers added when present, or the
      // per-URL headers alone.
      if (cm_generic_rest_monitor_extended_obj.getConfiguration().getURLHeadersList() != null) {
        urlConfig.setURLHeadersList(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLHeadersList());
      } else {
        if (urlSetting.getUseCommonHeaders()) { // this field have the flag for common url headers
          List<String> commonHeaders = globalSettings.getCommonURLHeaders();

          if (urlSetting.getRequestHeaders() != null) {
            // Copying before addAll keeps the global common list unchanged: common [A] and per-URL
            // [B] give this request [A, B], while the global settings still hold [A].
            commonHeaders = new ArrayList<String>(commonHeaders);
            commonHeaders.addAll(urlSetting.getRequestHeaders());
          }
          urlConfig.setURLHeadersList(commonHeaders);
        } else {
          if (urlSetting.getRequestHeaders() != null) {
            urlConfig.setURLHeadersList(urlSetting.getRequestHeaders());
          } 
        }
      }
      // Body precedence mirrors the headers: the configuration body comes first, then the common
      // body when the URL asks for it, and otherwise the per-URL body if one is set.
      if (cm_generic_rest_monitor_extended_obj.getConfiguration().getURLRequestBody() != null) {
        urlConfig.setURLRequestBody(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLRequestBody());
      } else {
        if (urlSetting.getUsecommonReqstBody()) { 
          urlConfig.setURLRequestBody(globalSettings.getCommonRequestBody());
        } else {
          if (urlSetting.getRequestBody() != null) {
            urlConfig.setURLRequestBody(urlSetting.getRequestBody());
          }
        }
      }
      
      //when user name and password is there on controller
      if(cm_generic_rest_monitor_extended_obj.getConfiguration().getUserName() != null) {
        // Credentials are copied only when a user name is configured; the password is copied along
        // with it even if it is null.
        urlConfig.setUserName(cm_generic_rest_monitor_extended_obj.getConfiguration().getUserName());
        urlConfig.setPassword(cm_generic_rest_monitor_extended_obj.getConfiguration().getPassword());
      }
      
      cmonLog.debugLog(className, "getURLConfiguration", "", "", "URL configuration object created = " + urlConfig);
      return urlConfig;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getURLConfiguration", "", "", "Exception = ", e);
      return null;
    }
  }
  
  /**
   * Produces the models for the current URL as a map with a single entry. Order matters: replace
   * parameters are resolved first, because vector paths, overall queries and metric paths all read
   * replaceParamValuesMap at index count. Vector names are built next, and graphs are then
   * attached column by column. Any failing step or exception returns null.
   */
  public HashMap<Integer, List<GenericRestModel>> getAndSetData(cm_generic_rest_monitor_extended genericRestMonitorObj, String endPoint, int count, GenericRestConfiguration urlConfig) {
    cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");
    long startTime = System.currentTimeMillis();
    try {
      String type = genericRestMonitorObj.getGlobalSettingsObj().getType();
      // This separator joins endPoint to each vector name; CSV-based monitors use a comma instead
      // of '>'.
      String vectorSeparator = ">";
      if (genericRestMonitorObj.isCSVBased()) {
        vectorSeparator = ","; 
      }
      
      cmonLog.debugLog(className, "getAndSetData", "", "", "Monitor type = " + type);
      List<ReplaceParam> replaceParam = null;
      if (vectorURLObj.getReplaceParams() != null) {
        replaceParam = vectorURLObj.getReplaceParams();
        cmonLog.debugLog(className, "getAndSetData", "", "", "Replace parameters configured = " + replaceParam);
      }
      if (replaceParam != null) {
        cmonLog.debugLog(className, "getAndSetData", "", "", "Going to get replace parameter values.");
        // Fills genericRestMonitorObj.replaceParamValuesMap for this count; a false result aborts
        // the whole run with null.
        if (!getReplaceParamValues(replaceParam, response, genericRestMonitorObj.replaceParamValuesMap, count, urlConfig, genericRestMonitorObj))
          return null;
      }

      // vectorNameList receives the generated vector names, and splitVectorNameList receives the
      // names later used to filter models; both are filled by getVectorNameListForPath.
      ArrayList<String> vectorNameList = new ArrayList<String>();
      ArrayList<String> splitVectorNameList = new ArrayList<String>();
      HashMap<Integer, List<GenericRestModel>> modelListMap = new HashMap<Integer, List<GenericRestModel>>();
      List<GenericRestModel> modelList = new ArrayList<GenericRestModel>();
      List<GenericRestModel> overAllModelList = new ArrayList<GenericRestModel>();
      int startIndex = 0;
      // Set when any attribute uses the mapped-path query. In that case the final name filter is
      // skipped, because prepareModelList itself adds models for names found in the response.
      boolean isGraphAvailable = false;
      if (type.equalsIgnoreCase("dynamic")) {
        cmonLog.debugLog(className, "getAndSetData", "", "", "Going to create vector List.");
        List<Path> vectorList = null;
        if (vectorURLObj.getPath() != null) {
          vectorList = vectorURLObj.getPath();
          cmonLog.debugLog(className, "getAndSetData", "", "", "Vector Path list = " + vectorList);
          if (vectorList != null) {
            cmonLog.debugLog(className, "getAndSetData", "", "", "Going to iterate over each vector path configured to generate vector names.");
            for (Path vectorPath : vectorList) {
              // Separator per path: '>' when the path is part of the hierarchy, otherwise the
              // global separator, or '_' when none is set. CSV-based monitors force ',' in every
              // case.
              String pathSeparator = "_";
              if (vectorPath.getIsPartOfHierarchy()) {
                pathSeparator = ">";
              } else {
                if(genericRestMonitorObj.getGlobalSettingsObj().getSeparator() != null) {
                  pathSeparator = genericRestMonitorObj.getGlobalSettingsObj().getSeparator();
                }
              }
              if (genericRestMonitorObj.isCSVBased()) {
                pathSeparator = ","; 
              }
              
              cmonLog.debugLog(className, "getAndSetData", "", "", "Vector Separator = " + pathSeparator);
              cmonLog.debugLog(className, "getAndSetData", "", "", "Going to generate vector names for vector path = " + vectorPath);
              // Called once per configured path with the same lists each time; a false result
              // aborts with null.
              if (!getVectorNameListForPath(genericRestMonitorObj.replaceParamValuesMap, splitVectorNameList, vectorPath, vectorNameList, pathSeparator,
                  response, count, urlConfig, genericRestMonitorObj)) {
                return null;
              }
            }
          }
        }

        if (vectorNameList.size() > 0) {
          for (String vectorName : vectorNameList) {
            cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Going to check vector Names = " + vectorName);
            GenericRestModel modelObj = new GenericRestModel();
            // With endPoint "node1", separator '>' and name "disk0", the model is named
            // "node1>disk0".
            if (endPoint != null) {
              modelObj.setVectorName(endPoint + vectorSeparator + vectorName);
            } else {
              modelObj.setVectorName(vectorName);
            }
            modelList.add(modelObj);
          }
        }
        // Overall vectors are built per OverAllSetting: names first, then each metric's graphs on
        // those models. Only then are the models moved to overAllModelList, so the next setting
        // starts with an empty local list.
        if (genericRestMonitorObj.isOverallEnable) {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Going to check and create overall vectors.");
          List<OverAllSetting> overAllVectorList = vectorURLObj.getOverAllSetting();
          if (overAllVectorList != null) {
            LinkedHashSet<String> overAllVectorPathList;
            List<GenericRestModel> localOverAllModelList = new ArrayList<GenericRestModel>();
            for (OverAllSetting overAllMetrics : overAllVectorList) {
              // A fresh ordered set for each setting; each overall path in turn extends the names
              // in it, so duplicates collapse while order is kept.
              overAllVectorPathList = new LinkedHashSet<String>();
              List<OverallVectorPath> overAllVectorPath = overAllMetrics.getOverAllVector().getOverallVectorPath();
              for (OverallVectorPath overAllVectorPathObj : overAllVectorPath) {
                cmonLog.debugLog(className, "getAndSetData", "", "", "Going to generate overall vector list.");
                if (!generateOverAllVector(genericRestMonitorObj, overAllVectorPathList, overAllVectorPathObj, count, genericRestMonitorObj.replaceParamValuesMap,
                    urlConfig)) {
                  cmonLog.errorLog(className, "getAndSetData", "", "", "Error occured in creating overall vector name list.");
                  return null;
                }
              }
              for(String vectorName : overAllVectorPathList) {
                GenericRestModel overAllModelObj = new GenericRestModel();
                overAllModelObj.setVectorName(vectorName);
                localOverAllModelList.add(overAllModelObj);
              }
              cmonLog.debugLog(className, "getAndSetData", "", "", "Going to generate overall graph list.");
              List<OverAllMetric> overAllMetricsList = overAllMetrics.getOverAllVector().getOverAllMetric();
              for (OverAllMetric overAllMetric : overAllMetricsList) {             
                if (!generateOverAllData(type, vectorNameList, modelList, localOverAllModelList, overAllMetric, count, genericRestMonitorObj.replaceParamValuesMap, urlConfig)) {
                  cmonLog.errorLog(className, "getAndSetData", "", "", "Error occured in creating overall graph data list.");
                  return null;
                }
              }
              // Clearing after addAll makes the next setting start empty; the models themselves
              // remain in overAllModelList.
              overAllModelList.addAll(localOverAllModelList);
              localOverAllModelList.clear();
            }
          }
        }
      } else {
        cmonLog.debugLog(className, "getAndSetData", "", "", "Creating rest model with vectorname as fixed in case of fixed monitor.");
        GenericRestModel modelObj = new GenericRestModel();
        // Fixed monitors have a single model named "fixed" that receives every graph.
        modelObj.setVectorName("fixed");
        modelList.add(modelObj);
      }
      List<Metric> graphList = vectorURLObj.getMetrics();
      if (graphList != null) {
        String operation;
        Map<String, Graph> graphStatObj;
        for (Metric graphObj : graphList) {
          operation = graphObj.getOperation();
          // A jOutputPath stores the raw JSON found at a path instead of a number; replace
          // parameters can expand one path into several, one per model.
          if (graphObj.getjOutputPath() != null) {
            List<String> newJMappedPathList = new ArrayList<String>();
            newJMappedPathList.add(graphObj.getjOutputPath());
            for (String replaceParamKey : genericRestMonitorObj.replaceParamValuesMap.keySet()) {
              // Keys have the form name#id#projectId; a key with fewer than three parts throws
              // here, and the method returns null. Example: "region#4#P1" gives name "region", id
              // "4" and project "P1".
              String replaceParamKeyword[] = replaceParamKey.split("#");
              String replaceNameKeyword = replaceParamKeyword[0];
              String replaceParamId = replaceParamKeyword[1];
              String projectId = replaceParamKeyword[2];
              String replaceParamIdWithDelim = replaceNameKeyword + "#";
              String replaceParamIdWithDelimAndId = replaceParamIdWithDelim + replaceParamId;
              
              // Keys that belong to other projects are ignored for this URL.
              if(!projectId.equals(vectorURLObj.getProjectId())) {
                continue;
              }
              
              List<String> newList = new ArrayList<String>();
              for (int j = 0; j < newJMappedPathList.size(); j++) {
                String jOutputPath = newJMappedPathList.get(j);
                String oldKeyword = replaceNameKeyword;
                // Matching rules per path: "name#id" is replaced as a whole; "name#" with a
                // different id stops the scan; a bare name is replaced only when the key's id
                // equals this URL's id; a path without the keyword stops the scan.
                if (jOutputPath.indexOf(replaceParamIdWithDelimAndId) != -1) {
                  oldKeyword = replaceParamIdWithDelimAndId;
                } else if (jOutputPath.indexOf(replaceParamIdWithDelim) != -1) {
                  break;
                } else if (jOutputPath.indexOf(replaceNameKeyword) != -1) {
                  if(!replaceParamId.equals(String.valueOf(vectorURLObj.getUrlId())))
                    break;
                } else {
                  // In case of keyword in path is not to replaced
                  break;
                }
                //Iterating one by one value of list of this keyword
                for (String newWord : genericRestMonitorObj.replaceParamValuesMap.get(replaceParamKey).get(count).get(j)) {
                  // Values come from replaceParamValuesMap at [key][count][j], so the j-th current
                  // path uses the j-th value set. Example: path "$.r['region#4']" with values
                  // {"eu","us"} yields "$.r['eu']" and "$.r['us']".
                  if(newWord != null && !newWord.equals("null")) {
                    newList.add(newJMappedPathList.get(j).replace(oldKeyword, newWord));
                  } else {
                    // A null value, or the text "null", replaces the quoted keyword, quotes
                    // included, with the bare word null.
                    newList.add(newJMappedPathList.get(j).replace("'"+oldKeyword+"'", String.valueOf(newWord)));
                  }
                }
              }
              // An empty result keeps the previous paths, so a key that matched nothing leaves the
              // list unchanged.
              if(newList.size() > 0) {
                newJMappedPathList.clear();
                newJMappedPathList.addAll(newList);
              }
            }
            // The i-th path is paired with the i-th model, so there must be no more expanded paths
            // than models. The JsonPath result is cast to JsonNode, turned to text and
            // URL-encoded, while the graph's numeric value stays NaN.
            for (int i = 0; i < newJMappedPathList.size(); i++) {
              Graph mappedPathStat = new Graph(graphObj.getIndex(), Double.NaN);
              mappedPathStat.setData(URLEncoder.encode(((JsonNode) JsonPath.using(GenericRestDataGeneratorUtility.conf).parse(response).read(newJMappedPathList.get(i))).toString()));
              modelList.get(i).addGraph(mappedPathStat);
            }
          }
          if (graphObj.getAttribute() != null) {
            for (Attribute graphStat : graphObj.getAttribute()) {
              graphStatObj = new LinkedHashMap<String, Graph>();
              // Type 2 is treated as derived: nothing is read from the response, and each model
              // gets a graph holding the default value, or NaN when the default is -1.
              if (graphStat.getType() != null && graphStat.getType() == 2) {
                cmonLog.debugLog(className, "getAndSetData", "", "", "Graph is of type derived. So setting NaN value for this graph.");
                for (int i = 0; i < modelList.size(); i++) {
                  Graph graphStatsObj;
                  if(graphStat.getDefValue() != -1) {
                    graphStatsObj = new Graph(graphStat.getIndex(), graphStat.getDefValue());
                  } else {
                    graphStatsObj = new Graph(graphStat.getIndex(), Double.NaN);
                  }
                  graphStatObj.put(modelList.get(i).getVectorName(), graphStatsObj);
                }
              } else {
                String expressionPath = null;
                // The mapped-path query is used as is; otherwise the attribute name is appended to
                // the metric path, so "$.stats." and "cpu" give "$.stats.cpu".
                if (graphStat.isUseMappedPathQuery()) {
                  expressionPath = graphObj.getmMappedPath();
                  isGraphAvailable = true;
                } else {
                  expressionPath = graphObj.getMPath() + graphStat.getName();
                }
                // Fills graphStatObj with this attribute's graphs, keyed by vector name.
                generateGraphData(response, expressionPath, operation, graphStat, genericRestMonitorObj.replaceParamValuesMap, graphStatObj, count, urlConfig);
              }
              // Merges this attribute's column into the models. The returned start index counts
              // the columns added so far and is used to pad models created later.
              startIndex = prepareModelList(modelList, startIndex, graphObj.getmMappedPath(), graphStat.getIndex(), graphStatObj);
            }
          }
        }
      }
      
      //Removing not matched vector from model list
      if(type.equalsIgnoreCase("dynamic") && !isGraphAvailable){
        // Runs only for dynamic monitors without mapped-path graphs. A model survives only when
        // its name equals some entry of splitVectorNameList, prefixed with endPoint and the
        // separator when endPoint is set.
        cmonLog.debugLog(className, "getAndSetData", "", "", "Going to remove model from model list based on filter name list.");
        cmonLog.debugLog(className, "getAndSetData", "", "", "Model list before applying filter = " + modelList);
        for (Iterator<GenericRestModel> iter = modelList.iterator(); iter.hasNext();) {
          GenericRestModel element = iter.next();
          boolean isAvailable = false;
          for(String filter: splitVectorNameList) {
            String tempVectorName = null;
            if(endPoint != null) {
              tempVectorName = endPoint + vectorSeparator + filter;
            }else {
              tempVectorName = filter;
            }
            if(element.getVectorName().equals(tempVectorName)){
              isAvailable = true;
              break;
            }
          }
          if(!isAvailable) {
            iter.remove();
          }
        }
        cmonLog.debugLog(className, "getAndSetData", "", "", "Model list after applying filter = " + modelList);
      }
      
      // Overall models are appended after filtering, so the name filter never removes them.
      if (overAllModelList.size() > 0) {
        modelList.addAll(overAllModelList);
      }
      // The returned map always has a single entry, keyed by this URL's id.
      modelListMap.put(vectorURLObj.getUrlId(), modelList);
      cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Time taken in getAndSetData = " + (System.currentTimeMillis() - startTime));
      return modelListMap;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception = ", e);
      return null;
    }
  }
  
  /**
   * Adds one graph column to the models. Without a mapped-path query, the map is matched to models
   * by position. With one, it is matched by vector name: unmatched models get NaN, and map keys
   * with no model become new models. Returns startIndex plus one when the column was added, and
   * unchanged when the sizes differed.
   */
  private int prepareModelList (List<GenericRestModel> modelList, int startIndex, String mappedPathQuery, int graphIndex, Map<String, Graph> graphDataMap) {
    //Preparing model list depending on above graphs
    if (mappedPathQuery == null) {
      if (graphDataMap != null || graphDataMap.size() > 0) {
        // Positional matching needs equal sizes and relies on the map's iteration order matching
        // the model order, as with a LinkedHashMap filled in model order. On a size mismatch
        // nothing is attached, and only the sizes and contents are logged.
        if (graphDataMap.size() == modelList.size()) {
          Set<String> graphDataKey = graphDataMap.keySet();
          Iterator<String> itr = graphDataKey.iterator();
          for (int i = 0; i < modelList.size(); i++)
          {
            String key = itr.next();
            Graph graphStatsObjvalue = graphDataMap.get(key);
            modelList.get(i).addGraph(graphStatsObjvalue);
          }
          startIndex++;
        } else {
          cmonLog.debugLogAlways(className, "getAndSetData", "", "", "modelList size = " + modelList.size() + " , graphDataMap size = " + graphDataMap.size());
          cmonLog.debugLogAlways(className, "getAndSetData", "", "", "modelList = " + modelList);
          cmonLog.debugLogAlways(className, "getAndSetData", "", "", "graphDataMap = " + graphDataMap);
        }
      }
    } else {
      if (graphDataMap != null || graphDataMap.size() > 0) {
        Set<String> graphDataKey = graphDataMap.keySet();
        Iterator<String> itr = graphDataKey.iterator();
        Graph graphStatsObjvalue;
        for (int i = 0; i < modelList.size(); i++)
        {
          // Models named "Default" are dropped, and i is stepped back so the element that shifts
          // into slot i is not skipped.
          if(modelList.get(i).getVectorName().equals("Default")) {
            modelList.remove(i);
            i--;
          } else {
            graphStatsObjvalue = graphDataMap.get(modelList.get(i).getVectorName());
            if (graphStatsObjvalue != null) {
              modelList.get(i).addGraph(graphStatsObjvalue);
              // Marked processed so the loop below does not create a second model for this key.
              graphStatsObjvalue.setProcessed(true);
            } else {
              graphStatsObjvalue = new Graph(graphIndex, Double.NaN);
              modelList.get(i).addGraph(graphStatsObjvalue);
              graphStatsObjvalue.setProcessed(true);
            }
          }
        }
        String key;
        while (itr.hasNext()) {
          key = itr.next();
          graphStatsObjvalue = graphDataMap.get(key);
          // A key with no model becomes a new model padded with startIndex NaN graphs, so its
          // value sits at the same position as in models that already hold the earlier columns.
          // Example: startIndex 2 gives NaN, NaN, then the value.
          if(!graphStatsObjvalue.isProcessed()) {
            GenericRestModel modelObj = new GenericRestModel();
            modelObj.setVectorName(key);
            modelList.add(modelObj);
            GenericRestModel model = modelObj;
            Graph statsObj = null;
            for (int j = 0; j < startIndex; j++) {
              statsObj = new Graph(graphIndex, Double.NaN);
              model.addGraph(statsObj);
            }
            model.addGraph(graphStatsObjvalue);
          }
        }
        startIndex++;
      } else {
        cmonLog.errorLog(className, "getAndSetData", "", "", "graphDataMap is null or empty.");
      }
    }
    return startIndex;
  }
  
  /**
   * This method is used to generate overall vector list based on configuration provided at controller.
   */
  public boolean generateOverAllVector(cm_generic_rest_monitor_extended genericRestMonitorObj, LinkedHashSet<String> vectorList, 
      OverallVectorPath overallVectorPath, int count, Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValues, 
      GenericRestConfiguration genericRestConfiguration) {
    // Extends vectorList in place with one more level of overall names and returns false on any
    // exception. A fixed default name is appended to every name. Otherwise the overall query is
    // expanded with replace parameters, each variant is evaluated in parallel against response,
    // and the i-th result set is joined to the i-th name present before the call.
    try {
      cmonLog.debugLog(className, "generateOverAllVector", "", "", "Method called.");
      String separator = genericRestMonitorObj.getGlobalSettingsObj().getSeparator();
      // Snapshot of the names before this call; the query branch indexes it by query number after
      // vectorList has been rebuilt.
      ArrayList<String> listOfOldVector = new ArrayList<String>(vectorList);
      if (overallVectorPath.getIsPartOfHierarchy()) {
        separator = ">";
      }
      cmonLog.debugLog(className, "generateOverAllVector", "", "", "OverAll vector separator = " + separator);
      // Example: names {"A","B"}, separator "_" and default "Total" give {"A_Total","B_Total"};
      // with no names, the set becomes {"Total"}.
      if (overallVectorPath.getDefName() != null) {
        if (vectorList.size() == 0) {
          vectorList.add(overallVectorPath.getDefName());
        } else {
          LinkedHashSet<String> listOfNewVector = new LinkedHashSet<String>();
          for (String vector: vectorList) {
            listOfNewVector.add(vector + separator + overallVectorPath.getDefName());
          }
          vectorList.clear();
          vectorList.addAll(listOfNewVector);
        }
      } else {
        cmonLog.debugLog(className, "generateOverAllVector", "", "", "Going to execute query to generate overall vector name. Query = " + overallVectorPath.getOverallQuery());
        List<String> queryList = new ArrayList<String>();
        String vectorMainQuery = overallVectorPath.getOverallQuery();
        cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Vector main query = " + vectorMainQuery);
        queryList.add(vectorMainQuery);
        cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going check if vector main query contains any replace parameter.");
        queryList = getSplittedQueryList(replaceParamValues, count, queryList);
        cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Replace param query list after replacing replace keyword = " + queryList);
       
        HashMap<Integer, LinkedHashSet<String>> responseMap = new HashMap<Integer, LinkedHashSet<String>>();
        cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Going to create countdown latch of size = " + queryList.size());
        // At most 10 threads. An empty query list gives a pool size of 0, which
        // Executors.newFixedThreadPool rejects with an exception, so the method returns false.
        executorService = Executors.newFixedThreadPool(Math.min(10, queryList.size()));
        CountDownLatch latch = new CountDownLatch(queryList.size());
        
        QueryEvaluatorService queryParser = null;
        for (int i = 0; i < queryList.size(); i++) {
          // Each evaluator gets its query index, the shared responseMap and the latch, and writes
          // its result set into the map.
          queryParser = new QueryEvaluatorService(i, responseMap, response, queryList.get(i), latch, cmonLog, genericRestConfiguration);
          executorService.submit(queryParser);
        }
        // Blocks until the latch reaches zero. After that, the entry for this request URL is
        // removed from the static URL-to-parsed-response mapping.
        latch.await();
        
        //Removing the url vs parsed response from the map
        cm_generic_rest_monitor_extended.getUrlVsParsedResponseMapping().remove(genericRestConfiguration.getRequestUrl());
        
        ArrayList<String> listOfNewVector = new ArrayList<String>();
        ArrayList<String> splitVectorNameList = new ArrayList<String>();
        LinkedHashSet<String> vectorNameList;
        // Results are read by index 0 to size-1, so responseMap needs consecutive integer keys in
        // query order. Optional splitting by splitChar and pickIndex reshapes each result set
        // first.
        for (int i = 0; i < responseMap.size(); i++) {
          vectorNameList = responseMap.get(i);
          splitVectorNameList = new ArrayList<String>(vectorNameList);
          if (overallVectorPath.getSplitChar() != null && overallVectorPath.getPickIndex() != null) {
            cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going to create vector name list using split char.");
            splitVectorNameList = getVectorNameListBySplitting(splitVectorNameList, overallVectorPath.getSplitChar(), overallVectorPath.getPickIndex());
          }
          for (String element : splitVectorNameList) {
          //get last vector name which is generated while creating normal vector
            //then append with each vector name
            if (vectorList.size() == 0) {
              listOfNewVector.add(element); 
            } else {
              // The i-th query's names are joined to the i-th earlier name. Earlier names [A, B]
              // with results [[x], [y, z]] and separator "_" give {A_x, B_y, B_z}.
              listOfNewVector.add(listOfOldVector.get(i) + separator + element);
            }
          }
        }
        vectorList.clear();
        vectorList.addAll(listOfNewVector);
      }
      cmonLog.debugLog(className, "", "", "", "OverAll vector name list created = " + vectorList);
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "generateOverAllVector", "", "", "Exception occured in generating overall vector name. Exception = ", e);
      return false;
    } finally {
      // The pool lives in the executorService field, so finally shuts it down and clears the field
      // after both success and failure.
      if (executorService != null) {
        executorService.shutdown();
        executorService = null;
      }
    }
  }
  
  /**
   * This method is used to generate overall graph list based on configuration provided in controller through overall metric.
   */
  public boolean generateOverAllData(String type, ArrayList<String> vectorNameList, List<GenericRestModel> modelList, List<GenericRestModel> overAllModelList, OverAllMetric overAllMetric, int count, Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValues, GenericRestConfiguration genericRestConfiguration) {
    // Adds each overall metric attribute as a graph column on overAllModelList and returns false
    // on any exception. Type 2 attributes get NaN for every model; others are looked up with the
    // metric path plus the attribute name.
    try {
      cmonLog.debugLog(className, "generateOverAllData", "", "", "Method called.");
      String overAllMetricPath = overAllMetric.getOverallMetricPath();
      Map<String, Graph> graphStatObj;
      for (OverallMetricAttribute overAllGraph : overAllMetric.getOverallMetricAttribute()) {
        graphStatObj = new LinkedHashMap<String, Graph>();
        if (overAllGraph.getType() != null && overAllGraph.getType() == 2) {
          cmonLog.debugLog(className, "generateOverAllData", "", "", "Graph is of type derived. So setting NaN value for this graph.");
          for (int i = 0; i < overAllModelList.size(); i++) {
            Graph graphStatsObj = new Graph(overAllGraph.getIndex(), Double.NaN);
            graphStatObj.put(overAllModelList.get(i).getVectorName(), graphStatsObj);
          }
          // Both branches merge through the positional branch of prepareModelList, so the graph
          // map must hold one entry per overall model, or the column is skipped.
          prepareModelList(overAllModelList, -100, null, overAllGraph.getIndex(), graphStatObj);
        } else {
          String expressionPath = overAllMetricPath + overAllGraph.getName();
          generateGraphData(response, expressionPath, null, overAllGraph, replaceParamValues, graphStatObj, count, genericRestConfiguration);
          cmonLog.debugLog(className, "generateOverAllData", "", "", "Graph json path = " + expressionPath);
          prepareModelList(overAllModelList, -100, null, overAllGraph.getIndex(), graphStatObj);
        }
      }
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "generateOverAllData", "", "", "Exception occured while generating overall graph data. Exception = ", e);
      return false;
    }
  }
  
  /**
   * Timing harness for the name-matched branch of prepareModelList: 500 rounds, each adding one
   * column of 500 graphs.
   */
  public static void main(String[] args) {
    
    GenericRestDataGenerator grdg = new GenericRestDataGenerator();
    
    long start = System.nanoTime();
    
    int count = 500;
    int index = 0;
    String modelName = "Tier";
    List<GenericRestModel> modelList = null;
    modelList = new ArrayList<GenericRestModel>();
    for(int i=0; i< count; i++) {
      // Round i covers keys Tier(250i) through Tier(250i+499); for example, round 1 covers Tier250
      // to Tier749. Each round after the first therefore matches 250 existing models and appends
      // 250 new ones, padded with index NaN graphs.
      Map<String, Graph> grpahStatObj = grdg.createDummyGraphDataMap(modelName, i*count/2, count, i+1);
      // The returned index feeds the next round, so it grows by one per round.
      index = grdg.prepareModelList(modelList, index, "mMappedPath", i, grpahStatObj);
    }
    
    long stop = System.nanoTime();
  }
  
  /**
   * Builds count graphs keyed by modelName plus a number: start 250, count 500 and value 2 give
   * Tier250 to Tier749, with graph index 2 and values 252 to 751. Because a HashMap is used, new
   * models are appended in its iteration order, not in numeric order.
   */
  private Map<String, Graph> createDummyGraphDataMap (String modelName, int start, int count, int value) {
    Graph graphStatsObjvalue;
    Map<String, Graph> newGraphStatObj = new HashMap<String, Graph>();
    for (int j = start; j < start + count; j++) {
      graphStatsObjvalue = new Graph(value, value + j);
      newGraphStatObj.put(modelName + j, graphStatsObjvalue);
    }
    return newGraphStatObj;
  }

}
