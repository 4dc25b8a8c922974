/*
 * Turns one REST response into monitoring models, one list per configured URL. getURLConfiguration
 * resolves the request target by substituting $BaseURL or $Command and then layers headers, body
 * and credentials, with monitor-level settings taking precedence over per-URL settings.
 * getAndSetData first fills the monitor's replace-parameter map, then derives vector names from
 * configured paths (or a single "fixed" vector). It evaluates each metric's JSON paths against the
 * stored response into Graph objects, attaches them to models through prepareModelList, and can
 * append overall vectors built by generateOverAllVector and generateOverAllData. The steps share
 * the inherited vectorURLObj, the response field, the executorService field and the monitor
 * object's replaceParamValuesMap.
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import monitor.common.CmonLog;

/**
 * All work reads the inherited vectorURLObj, so it must point at the URL being processed before
 * either public method is called. Output-path reads also use the inherited JsonPath configuration
 * conf.
 */
public class GenericRestDataGenerator extends GenericRestDataGeneratorUtility {

  /**
   * Raw response body for the current URL. JsonPath parses it for output paths, and it is passed
   * to the replace-parameter, vector-name, query and graph helpers.
   */
  protected  String response;
  /**
   * Tag passed as the first argument of every log call made here.
   */
  private String className = "GenericRestDataGenerator";

  public GenericRestDataGenerator() {
  }

  ///-----BELOW FUNCTION Read the URL specific Data including 'Request URL, Request Body, Headers, Type' 
  public GenericRestConfiguration getURLConfiguration(GlobalSettings globalSetting, String URLReplaceParam) {
    // Every failure path returns null, whether a missing base URL, a missing command or any
    // exception, so callers must treat null as "no configuration".
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getURLConfiguration", "", "", "method called");
      }
      GenericRestConfiguration urlObjConfiguration = new GenericRestConfiguration();
      // The raw URL may hold exactly one kind of placeholder handled below; $BaseURL is checked
      // first, so a URL containing both is treated as a base-URL one.
      String requestURL = vectorURLObj.getURL();

      if(requestURL.indexOf("$BaseURL")!= -1)
      {
        //If BaseUrl is overridden
        String baseURL;
        // A non-null replacement argument overrides the monitor's configured base URL. For
        // example, with URL "$BaseURL/health" and base "srv", the result is "srv/health".
        if(URLReplaceParam != null)
          baseURL = URLReplaceParam;
        else 
          baseURL = cm_generic_rest_monitor_extended_obj.getConfiguration().getBaseURL();


        // An empty base URL counts as unconfigured, so the placeholder is never replaced with an
        // empty string.
        if(baseURL != null && !baseURL.equals(""))
          requestURL = requestURL.replace("$BaseURL", baseURL);
        else
        {
          cmonLog.errorLog(className, "getURLConfiguration", "", "", "Base URL is not configured but required in configuration.");
          return null;
        }
        urlObjConfiguration.setRequestUrl(requestURL);
      }else if(requestURL.indexOf("$Command") != -1) 
      {
        // The command branch returns early, so a command request carries only the URL and none of
        // the headers, body or credentials set further down. For example, URL "$Command", command
        // "df" and argument "-h" give "df -h".
        String command = cm_generic_rest_monitor_extended_obj.getConfiguration().getCommand();
        if(command != null && !command.equals(""))  //if command is configured
        {
          requestURL = requestURL.replace("$Command", command);
          if(cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument() != null && 
             !cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument().equals("")) //Added space bcoz if we have command argument
              requestURL = requestURL + " " + cm_generic_rest_monitor_extended_obj.getConfiguration().getCommandArgument();
          
          urlObjConfiguration.setRequestUrl(requestURL);
          return urlObjConfiguration;
        }
        else
        {
          cmonLog.errorLog(className, "getURLConfiguration", "", "", "Command is not configured but required in configuration.");
          return null;
        }
      }else {
        // Without a placeholder the URL is used unchanged.
        urlObjConfiguration.setRequestUrl(vectorURLObj.getURL()); 
      }
      URLSetting urlSetting = vectorURLObj.getURLSetting();

      // Without per-URL settings the result holds only the request URL.
      if (urlSetting == null) {
        return urlObjConfiguration;
      }

      urlObjConfiguration.setUrlRequestType(urlSetting.getRequestType());
//Adding Common Headers to Headerslist.then Specific Headers for individual URL
      if(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLHeadersList() != null){
        // A monitor-level header list replaces the URL's headers entirely; common and per-URL
        // headers are only consulted when it is null.
        urlObjConfiguration.setURLHeadersList(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLHeadersList());
      }
      else {
        // When common headers are enabled, the per-URL headers are appended after the common ones,
        // so both are sent in that order.
        if(urlSetting.getUseCommonHeaders()){
          List<NameValue> requestHeadersList = globalSetting.getCommonURLHeaders();
          if(urlSetting.getRequestHeaders() != null) //If some Headers are configured then add with common headers
            requestHeadersList.addAll(urlSetting.getRequestHeaders());
          urlObjConfiguration.setURLHeadersList(requestHeadersList);
        }
        else if(urlSetting.getRequestHeaders() != null)
          urlObjConfiguration.setURLHeadersList(urlSetting.getRequestHeaders());
      }

//Setting common Request Body / Specific Request Body as per configuration
      if(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLRequestBody() != null){
        // Body precedence is monitor-level body, then the common body if the URL opts in, then the
        // URL's own body. If none applies, no body is set.
        urlObjConfiguration.setURLRequestBody(cm_generic_rest_monitor_extended_obj.getConfiguration().getURLRequestBody());
      }
      else{
        if(urlSetting.getUsecommonReqstBody())
          urlObjConfiguration.setURLRequestBody(globalSetting.getCommonRequestBody());
        else if(urlSetting.getRequestBody() != null )
          urlObjConfiguration.setURLRequestBody(urlSetting.getRequestBody());
      }
//User Name And Password for Authentication
      if(cm_generic_rest_monitor_extended_obj.getConfiguration().getUserName() != null){
        // The password is copied only when a user name is configured; a password alone is ignored.
        urlObjConfiguration.setUserName(cm_generic_rest_monitor_extended_obj.getConfiguration().getUserName());
        urlObjConfiguration.setPassword(cm_generic_rest_monitor_extended_obj.getConfiguration().getPassword());
      }
      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "getURLConfiguration", "", "", "URL configuration object created = " + urlObjConfiguration);
      }

      return urlObjConfiguration;
    } catch (Exception e) {
      // Stack trace is logged and null returned, matching the other failure paths.
      cmonLog.stackTraceLog(className, "getURLConfiguration", "", "", "Exception = ", e);
      return null;
    }
  }

  /**
   * Returns a map with a single entry: the current URL id mapped to its model list, with overall
   * models at the end. Any step reporting false, or any exception, makes the whole call return
   * null, so a partial list is never handed back.
   */
  public HashMap<Integer, List<GenericRestModel>> getAndSetData(cm_generic_rest_monitor_extended cm_generic_rest_monitor_object, String monitorName, int interval, GenericRestConfiguration urlConfigurationObj) {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");
    
    long startTime = System.currentTimeMillis();
    try 
    {
      // Any type other than "dynamic", ignoring case, takes the fixed-monitor path with one model.
      String monitorType = cm_generic_rest_monitor_object.getGlobalSettingsObj().getType();  //to check if dynamic monitor is configured or not
      String defaultSeparator = ">";
      // Hierarchy levels are joined with ">" unless the monitor is CSV based, where "," is used.
      if(cm_generic_rest_monitor_object.isCSVBased()){
        defaultSeparator = ",";
      }
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getAndSetData", "", "", "Monitor type = " + monitorType);
      
      List<ReplaceParam> replaceParamList = null;
      
      if(vectorURLObj.getReplaceParams() != null)
      {
        replaceParamList = vectorURLObj.getReplaceParams();

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Replace parameters configured = " + replaceParamList);
      }
      List<Path> vectorPathList ;
      
      if(replaceParamList != null){
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Going to get replace parameter values.");
        
        // Replace values must be resolved before vector naming and metric paths, because both read
        // replaceParamValuesMap for this interval.
        if(!getReplaceParamValues(replaceParamList, response, cm_generic_rest_monitor_object.replaceParamValuesMap, interval, urlConfigurationObj, cm_generic_rest_monitor_object)){
          return null;
        }
      }

      ArrayList<String> tmpVectorNameList = new ArrayList<String>();
      ArrayList<String> tmpfilterableVectorlist = new ArrayList<String>();
      HashMap <Integer, List<GenericRestModel>> modelList = new HashMap<Integer, List<GenericRestModel>>();
      List<GenericRestModel> tmpModelList = new ArrayList<GenericRestModel>();
      List<GenericRestModel> overAllModelList = new ArrayList<GenericRestModel>();
      int index = 0;
      boolean isMappingPathBased = false;
      if(monitorType.equalsIgnoreCase("dynamic")){    //if modell is dynamic
        
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Going to create vector List.");
            
        if(vectorURLObj.getPath()!= null) {
          vectorPathList = vectorURLObj.getPath();

          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetData", "", "", "Vector Path list = " + vectorPathList);

          if(vectorPathList != null)
          {
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getAndSetData", "", "", "Going to iterate over each vector path configured to generate vector names.");
            
            for(Path oPath : vectorPathList)
            {
              // Separator precedence per path: the hierarchy separator if the path is part of the
              // hierarchy, otherwise the global separator if set, otherwise "_"; a CSV monitor
              // forces "," regardless.
              String vectorSeparator = "_";
              
              if(oPath.getIsPartOfHierarchy())
                vectorSeparator = defaultSeparator;
              else if(cm_generic_rest_monitor_object.getGlobalSettingsObj().getSeparator() != null)
                vectorSeparator = cm_generic_rest_monitor_object.getGlobalSettingsObj().getSeparator();
              
              if(cm_generic_rest_monitor_object.isCSVBased())
                vectorSeparator =  ",";
              
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getAndSetData", "", "", "Vector Separator = " +vectorSeparator );
              
              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getAndSetData", "", "", "Going to generate vector names for vector path = " + oPath);
            
              // Appends to both the vector name list and the filterable list; the latter decides
              // later which models survive filtering.
              if(!getVectorNameListForPath( cm_generic_rest_monitor_object.replaceParamValuesMap, tmpfilterableVectorlist, oPath, tmpVectorNameList, vectorSeparator, response, interval, urlConfigurationObj, cm_generic_rest_monitor_object))
                return null;

            }
          }
        }

        if(tmpVectorNameList.size() > 0) {

          for(String vectorName : tmpVectorNameList){
            
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getAndSetData", "", "", "Going to check vector Names = " + vectorName);
            
            GenericRestModel oModellObj = new GenericRestModel();
            
            if(monitorName != null)
            {
              // For example, monitor name "Tier", separator ">" and vector "A" give the model name
              // "Tier>A". The filter step rebuilds names the same way, so both must use the same
              // prefix.
              oModellObj.setVectorName(monitorName + defaultSeparator + vectorName);
            }else {
              oModellObj.setVectorName(vectorName);
            }

            tmpModelList.add(oModellObj);
          }
        }
        //Overall Check

        if(cm_generic_rest_monitor_object.isOverallEnable){
          
          // Overall vectors are built separately and added only after filtering, so the filter
          // never removes them.
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetData", "", "", "Going to check and create overall vectors.");
          
          if(vectorURLObj.getOverAllSetting() != null){
            List<GenericRestModel> modelDataList = new ArrayList<GenericRestModel>();
            for(OverAllSetting overAllSetting : vectorURLObj.getOverAllSetting()){
              // Insertion-ordered set: duplicate overall names collapse, and each setting starts
              // from an empty name set.
              LinkedHashSet<String> overAllVectorNameList = new LinkedHashSet<String>();

              // Each path refines the name set in place, so the order of paths defines the order
              // of hierarchy levels.
              for(OverallVectorPath overAllPath : overAllSetting.getOverAllVector().getOverallVectorPath() ){

                if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "getAndSetData", "", "", "Going to generate overall vector list.");
                
                if(!generateOverAllVector(cm_generic_rest_monitor_object, overAllVectorNameList, overAllPath, interval, cm_generic_rest_monitor_object.replaceParamValuesMap, urlConfigurationObj))
                {
                  cmonLog.errorLog(className, "getAndSetData", "", "", "Error occured in creating overall vector name list.");
                  return null;
                }
              }

              // One model per overall vector name, in set order; generateOverAllData pairs graphs
              // with these models by position.
              for(String overAllvector :overAllVectorNameList){
                GenericRestModel oModellObj = new GenericRestModel();
                oModellObj.setVectorName(overAllvector);
                modelDataList.add(oModellObj);
              } 

              if(cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getAndSetData", "", "", "Going to generate overall graph list.");
              
              for(OverAllMetric overAllMetric : overAllSetting.getOverAllVector().getOverAllMetric())
              {
                if(!generateOverAllData(monitorType, tmpVectorNameList, tmpModelList, modelDataList, overAllMetric, interval, cm_generic_rest_monitor_object.replaceParamValuesMap, urlConfigurationObj)){
                  cmonLog.errorLog(className, "getAndSetData", "", "", "Error occured in creating overall graph data list.");
                  return null;
                }
              }
              // The references are copied before clearing, so the next setting can reuse the list
              // without touching collected models.
              overAllModelList.addAll(modelDataList);
              modelDataList.clear();
            }

          } 
        }
      }else{
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Creating rest model with vectorname as fixed in case of fixed monitor.");
        // A fixed monitor always has exactly one model, named "fixed", which every metric graph
        // attaches to.
        GenericRestModel oModellObj = new GenericRestModel();
        oModellObj.setVectorName("fixed") ;
        tmpModelList.add(oModellObj);
      }

      if(vectorURLObj.getMetrics() != null) {
        for(Metric metrics : vectorURLObj.getMetrics()){

          String type = metrics.getOperation();

          // Output paths are text values rather than numeric graphs. Replace parameters are
          // substituted into the path first, and each substituted value produces its own path.
          if(metrics.getjOutputPath() != null){  //Generating Values for Output Path
            List<String> jOuputPathList = new ArrayList<String>();
            jOuputPathList.add(metrics.getjOutputPath());
            for(String replacekey : cm_generic_rest_monitor_object.replaceParamValuesMap.keySet()){

              // Keys have the form param#urlId#projectId; a key with fewer than three parts
              // throws, and the outer catch turns that into a null result.
              String[] value = replacekey.split("#");
              String replaceParam = value[0];
              String replacekeyUrlId = value[1];
              String projectId = value[2];
              String tmpReplaceKey = replaceParam + "#";
              String completeKey = tmpReplaceKey + replacekeyUrlId;

              // Replace values from other projects never apply to this URL.
              if(!projectId.equals(vectorURLObj.getProjectId()))
                continue;

              List<String> replacedJPath = new ArrayList<String>();
              for(int k=0; k<jOuputPathList.size();k++){
                String replaceStr = "";
                String jpath = jOuputPathList.get(k);

                // A full "param#urlId" token is replaced as is. A token naming the param with a
                // different URL id stops substitution for this key. A bare param is only replaced
                // when the key belongs to this URL.
                if(jpath.indexOf(completeKey) != -1)
                  replaceStr = completeKey;
                else if(jpath.indexOf(tmpReplaceKey) != -1)
                  break;
                else if(jpath.indexOf(replaceParam) != -1 && replacekeyUrlId.equals(String.valueOf(vectorURLObj.getUrlId()))){
                  replaceStr = replaceParam;
                }else {
                  break;
                }

                // Values are looked up by key, then interval, then the position k of the path
                // being expanded.
                LinkedHashSet<String> replacedValues = cm_generic_rest_monitor_object.replaceParamValuesMap.get(replacekey).get(interval).get(k);

                for(String val : replacedValues){
                  // For a null or "null" value the placeholder is replaced together with its
                  // surrounding single quotes, so the path compares against an unquoted value.
                  if(val != null && !val.equals("null"))
                    replacedJPath.add(jOuputPathList.get(k).replace(replaceStr, val));
                  else 
                    replacedJPath.add(jOuputPathList.get(k).replace("'"+replaceStr+"'", val));
                }
              }

              // The expanded list replaces the current one only when something was substituted.
              // For example, one path with values {a, b} becomes two paths for the next key.
              if(replacedJPath.size() > 0){
                jOuputPathList.clear();
                jOuputPathList.addAll(replacedJPath);
              }
            }

            // Path k feeds model k, so the expanded paths must line up with tmpModelList in count
            // and order; an extra path has no model and throws.
            for(int k= 0; k<jOuputPathList.size();k++){
              // Numeric value stays NaN; the URL-encoded JSON text read from the path is carried
              // as the graph's data.
              Graph graphObj = new Graph(metrics.getIndex() , Double.NaN);
              String outPathData = null;

              //URL-encode the value read from the output path
              String value2Encode = ((JsonNode) JsonPath.using(conf).parse(response).read(jOuputPathList.get(k))).toString();
              String encode = URLEncoder.encode(value2Encode);
              outPathData = encode;
              graphObj.setData(outPathData) ;
              tmpModelList.get(k).addGraph(graphObj);
            }
          }
         
          if(metrics.getAttribute() != null)
          {
            for(Attribute attrib : metrics.getAttribute()){
              Map<String, Graph> graphDataMap = new LinkedHashMap<String, Graph>();
              // Derived graphs (type 2) get a NaN placeholder for every current model, keyed by
              // vector name, so the graph positions stay aligned.
              if(attrib.getType() != null && attrib.getType() == 2){
                
                if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "getAndSetData", "", "", "Graph is of type derived. So setting NaN value for this graph.");
                
                for(int i = 0; i< tmpModelList.size(); i++){
                  Graph graph = new Graph(attrib.getIndex() , Double.NaN);
                  graphDataMap.put(tmpModelList.get(i).getVectorName(), graph );
                }
              }else{
                
                String jsonPath = null;

                // Mapped-path attributes switch the later name filter off, because
                // prepareModelList then creates models from the map keys itself.
                if(attrib.isUseMappedPathQuery()){
                  jsonPath = metrics.getmMappedPath();
                  isMappingPathBased = true;
                } else{
                  // For example, metric path "$.stats." with attribute "cpu" gives "$.stats.cpu".
                  jsonPath = metrics.getMPath() + attrib.getName();
                }

                // Fills graphDataMap with one graph per vector; its keys and order decide how
                // prepareModelList attaches the graphs.
                generateGraphData(response, jsonPath, type, attrib, cm_generic_rest_monitor_object.replaceParamValuesMap, graphDataMap, interval, urlConfigurationObj);
              }
              // The returned index counts attributes attached so far. Mapped mode uses it to pad
              // newly found vectors with NaN graphs.
              index = prepareModelList(tmpModelList, index, metrics.getmMappedPath(), attrib.getIndex(), graphDataMap);
            }
          }
        }
      }
        
      // The filter runs only for dynamic monitors without mapped paths; a fixed monitor's single
      // model is never filtered.
      if(monitorType.equalsIgnoreCase("dynamic") && !isMappingPathBased) {
        
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Going to remove model from model list based on filter name list.");
        
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Model list before applying filter = " + tmpModelList);
        Iterator<GenericRestModel> iterator = tmpModelList.iterator();

        while (iterator.hasNext()) {
          GenericRestModel modelObj = iterator.next();
          // A model is kept only if its name equals the monitor-prefixed form of some filter
          // entry, so an empty filter list removes every dynamic model.
          boolean toRemove = true;

          for(String filter : tmpfilterableVectorlist){

            String matchingVectorName = null;
            if (monitorName != null){
              matchingVectorName = monitorName + defaultSeparator + filter;
            } else 
              matchingVectorName = filter;

            if (modelObj.getVectorName().equals(matchingVectorName)) {
              toRemove = false;
              break;
            }
          }

          if (toRemove)
            iterator.remove();  
        }

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getAndSetData", "", "", "Model list after applying filter = " + tmpModelList);
      }
      
      // Overall models go after the filtered ones, so their graphs do not shift the positions of
      // the regular models.
      if(overAllModelList.size() > 0){
        tmpModelList.addAll(overAllModelList);
      }
      
      // Exactly one entry per call, keyed by this URL's id.
      modelList.put(vectorURLObj.getUrlId(), tmpModelList);
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getAndSetData", "", "", "Time taken in getAndSetData = " + (System.currentTimeMillis() - startTime));
      
      return modelList;
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception = ", e);
    }

    // Reached only after an exception, since every normal path returns inside the try.
    return null;
  }
  
  /**
   * Two modes. Without a mapping path, graphs are paired with models by position, and only when
   * both sizes match. With a mapping path, graphs are paired by vector name, models named
   * "Default" are dropped, and map keys with no model become new models. Returns index plus one
   * when graphs were attached, otherwise index unchanged.
   */
  private int prepareModelList(List<GenericRestModel> tmpModelList, int index,String mappingPath, int atrribgraphId, Map<String, Graph> graphDataMap) {
    // Models with this exact name are removed in mapped mode instead of receiving a graph.
    String mapPathMatchingVectorName = "Default";
    if (mappingPath == null) {
      if (graphDataMap != null || graphDataMap.size() > 0) {
        // A size mismatch attaches nothing and leaves index unchanged, so every model's graph
        // count stays equal.
        if (graphDataMap.size() == tmpModelList.size()) {
          Iterator<String> itr = graphDataMap.keySet().iterator();
          for (int j = 0; j < tmpModelList.size(); j++) {
            // Pairing relies on the map's iteration order; with the insertion-ordered maps built
            // above, the j-th graph inserted goes to model j.
            tmpModelList.get(j).addGraph(graphDataMap.get(itr.next()));
          }
          index++;
        } else {
          // Raised as a Critical event as well as logged at debug level.
          cm_generic_rest_monitor_extended_obj.logEvent("Critical", "ModelList size and GraphDataMap size are not same.");
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetData", "", "", "modelList size = " + tmpModelList.size() + " , graphDataMap size = " + graphDataMap.size());
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetData", "", "", "modelList = " + tmpModelList);
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getAndSetData", "", "", "graphDataMap = " + graphDataMap);
        }
      }
    } 
    else {
            
            if (graphDataMap == null && graphDataMap.size() <= 0) {
              cmonLog.errorLog(className, "getAndSetData", "", "", "graphDataMap is null or empty.");
            } else {
                Iterator<String> itr = graphDataMap.keySet().iterator();
                for (int j = 0; j < tmpModelList.size(); j++) {
                  if(tmpModelList.get(j).getVectorName().equals(mapPathMatchingVectorName)){
                	 // Decrementing j after removal makes the loop revisit the element that
                	 // shifted into this slot.
                	 tmpModelList.remove(j--);
                  }else {
                	Graph tmpGraphObj = (Graph) graphDataMap.get(tmpModelList.get(j).getVectorName());
                  if (tmpGraphObj != null) {
                    tmpModelList.get(j).addGraph((Graph) graphDataMap.get(tmpModelList.get(j).getVectorName()));
                    // Marks the graph as used so the leftover scan below does not create a second
                    // model for it.
                    tmpGraphObj.setProcessed(true);
                   } else {
                    // A vector absent from this attribute's map still gets a NaN graph, keeping
                    // every model's graph list the same length.
                    Graph graph = new Graph(atrribgraphId, Double.NaN);
                    tmpModelList.get(j).addGraph(graph);
                    graph.setProcessed(true);
                   }
                  }
                }
                // Any graph not yet used belongs to a vector with no model, so a model is created
                // for it.
                while (itr.hasNext()) {
                  String status = itr.next();
                  Graph tmpGraphObj = (Graph) graphDataMap.get(status);
                   if (!tmpGraphObj.isProcessed()){
                     GenericRestModel oModelObj = new GenericRestModel();
                     oModelObj.setVectorName(status);
                     tmpModelList.add(oModelObj);
                     Graph graph = null;
                     // The new model gets index NaN graphs first, one per earlier attribute. For
                     // example, at index 2 a new key "X" gets two NaN graphs followed by its real
                     // graph.
                     for (int i = 0; i < index; i++) {
                       graph = new Graph(atrribgraphId, Double.NaN);
                       oModelObj.addGraph(graph);
                      }
                       oModelObj.addGraph(tmpGraphObj);
                  }
                }
              // Counts this attribute in mapped mode, even when no new model was created.
              index++;
            }
        }
        return index;
  }

  /**
   * Extends the overall names in place by one hierarchy level. A defined name is either the first
   * level or is appended to every current name. Otherwise the level's query is run, and result k
   * is joined to the k-th current name. Returns false on any exception.
   */
  public boolean generateOverAllVector(cm_generic_rest_monitor_extended cm_generic_rest_monitor_object, LinkedHashSet<String> overAllVectorNameList, OverallVectorPath overAllPath, int interval, Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap, GenericRestConfiguration urlConfigurationObj){

    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "generateOverAllVector", "", "" , "Method called.");
      
      // The global separator is used unless this level is part of the hierarchy, which forces ">".
      String separator = cm_generic_rest_monitor_object.getGlobalSettingsObj().getSeparator();
      // Snapshot of the current names taken before the set is overwritten; query result k is
      // paired with element k of this list.
      ArrayList<String> UniqueList = new ArrayList<String>(overAllVectorNameList);

      if(overAllPath.getIsPartOfHierarchy())
        separator = ">";

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "generateOverAllVector", "", "" , "OverAll vector separator = " + separator);
      
      if(overAllPath.getDefName() != null)
      {
        if(overAllVectorNameList.size() == 0)
          overAllVectorNameList.add(overAllPath.getDefName());
        else  
          //ASSUMPTION : define name will always be at child level only. Parent name is assumed to be added.
        {
          LinkedHashSet<String> tmpOverAllVectorNameList = new LinkedHashSet<String>();
          for(String parentVector : overAllVectorNameList) {
            // For example, parents {"A", "B"}, separator "_" and name "Total" give {"A_Total",
            // "B_Total"}.
            tmpOverAllVectorNameList.add(parentVector + separator + overAllPath.getDefName());
          }
          overAllVectorNameList.clear();
          overAllVectorNameList.addAll(tmpOverAllVectorNameList);
        } 
      }else {
        
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "generateOverAllVector", "", "" , "Going to execute query to generate overall vector name. Query = " + overAllPath.getOverallQuery());
        
        List<String> queryList = new ArrayList<String>();
        String query = overAllPath.getOverallQuery();

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Vector main query = " + query);

        queryList.add(query);

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going check if vector main query contains any replace parameter.");

        // The returned list, with replace parameters applied, sets how many queries run below.
        List<String> replaceParamQueryList = getSplittedQueryList(replaceParamValuesMap, interval, queryList);

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Replace param query list after replacing replace keyword = " + replaceParamQueryList);

        HashMap<Integer, LinkedHashSet<String>> queryResponse = new HashMap<Integer, LinkedHashSet<String>>();

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Going to create countdown latch of size = " + replaceParamQueryList.size());

        // At most ten threads. An empty query list gives a pool size of zero, which the executor
        // rejects; the catch then returns false.
        executorService = Executors.newFixedThreadPool( Math.min(10, replaceParamQueryList.size()));

        // The await below returns only once the latch reaches zero, which needs one count-down per
        // submitted evaluator.
        CountDownLatch latch = new CountDownLatch(replaceParamQueryList.size());
        
        for (int i = 0; i < replaceParamQueryList.size(); i++) {
          // Each evaluator gets its index i and the shared queryResponse map, which the loop below
          // reads by index from 0 upward.
          QueryEvaluatorService queryEvalutorObj = new QueryEvaluatorService(i, queryResponse, response, replaceParamQueryList.get(i), latch, cmonLog, urlConfigurationObj);
          executorService.submit(queryEvalutorObj);
        }
        latch.await();

        // Drops this request URL's entry from the monitor's shared URL-to-parsed-response mapping
        // once all queries are done.
        cm_generic_rest_monitor_extended.getUrlVsParsedResponseMapping().remove(urlConfigurationObj.getRequestUrl());
        
        ArrayList<String> vectorNameList = new ArrayList<String>();

        List<LinkedHashSet<String>> tmpVectorList = new ArrayList<LinkedHashSet<String>>();
        // Reads results in query order so that result k lines up with parent k in the snapshot.
        for(int k=0; k< queryResponse.size(); k++){
          ArrayList<String> valueFetched = new ArrayList<String>(queryResponse.get(k));
          if(overAllPath.getSplitChar() != null && overAllPath.getPickIndex() != null){
            
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going to create vector name list using split char.");
            
            // Applies the split character and pick index to each value fetched from the response
            // before it becomes a name.
            valueFetched = getVectorNameListBySplitting(valueFetched, overAllPath.getSplitChar(), overAllPath.getPickIndex());
          }
          for(String fetchedValue : valueFetched){
             if(overAllVectorNameList.size() == 0)
              vectorNameList.add(fetchedValue);
            else {
              // For example, parents ["A", "B"], separator ">" and results ["x"] for k=0 and ["y",
              // "z"] for k=1 give "A>x", "B>y" and "B>z".
              vectorNameList.add(UniqueList.get(k) + separator + fetchedValue);
            }
          }
        }  
        // The set's contents are replaced rather than the set itself, so the caller's reference
        // sees the new level.
        overAllVectorNameList.clear();
        overAllVectorNameList.addAll(vectorNameList);
      }
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "", "", "" , "OverAll vector name list created = " + overAllVectorNameList);
      return true;
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, "generateOverAllVector", "", "", "Exception occured in generating overall vector name. Exception = ", ex);
      return false;
    }finally{
      // Runs on success and failure alike; the pool is shut down and the shared field cleared, so
      // each call creates its own pool.
      if(executorService != null){
        executorService.shutdown();
        executorService = null;
      }
    }
  }

  /**
   * For each attribute it builds a graph map from the overall metric path and attaches it to the
   * overall models by position. A mismatch between the graph count and the overall model count
   * raises a Critical event and leaves those models unchanged. Returns false on any exception.
   */
  public boolean generateOverAllData(String monitorType, ArrayList<String> tmpVectorNameList,List<GenericRestModel> tmpModelList , List<GenericRestModel> modelDataList, OverAllMetric overAllmetric, int interval, Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap, GenericRestConfiguration urlConfigurationObj) {

    try {
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "generateOverAllData", "", "" , "Method called.");
      
      String overAllMetricPath = overAllmetric.getOverallMetricPath();
      
      for(OverallMetricAttribute overAllAttrib : overAllmetric.getOverallMetricAttribute() ){
        Map<String, Graph> graphDataMap = new LinkedHashMap<String, Graph>();
        
        if(overAllAttrib.getType() != null && overAllAttrib.getType() == 2) {
          
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "generateOverAllData", "", "" , "Graph is of type derived. So setting NaN value for this graph.");
          
          for(int i = 0; i< tmpModelList.size(); i++){
            Graph graph = new Graph(overAllAttrib.getIndex() , Double.NaN);
            graphDataMap.put(tmpModelList.get(i).getVectorName(), graph );
        }
        }else{
          // Same concatenation as regular metrics: the overall metric path followed by the
          // attribute name.
          String jsonPath=  overAllMetricPath + overAllAttrib.getName();
          generateGraphData(response, jsonPath, null, overAllAttrib, replaceParamValuesMap, graphDataMap, interval, urlConfigurationObj);
          
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "generateOverAllData", "", "" , "Graph json path = " + jsonPath);
          // Passing no mapping path selects positional pairing, which does not use the index
          // argument; the returned index is not kept.
          prepareModelList(modelDataList, -100,null ,overAllAttrib.getIndex(), graphDataMap);
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "generateOverAllData", "", "" , "Exception occured while generating overall graph data. Exception = ", e);
      return false;
    }
    return true;
  }

  /**
   * Exercises mapped-mode prepareModelList with synthetic graph maps and measures elapsed time
   * with nanoTime.
   */
  public static void main(String[] args) {
	    GenericRestDataGenerator dataGen = new GenericRestDataGenerator();
	    long startTS = System.nanoTime();

	    int  recordsThreshhold = 500;
	    String monitorName = "Tier";

	    List<GenericRestModel> modelDataList = new ArrayList<GenericRestModel>();

	    int graphId = 0;

	    for(int i = 0; i<recordsThreshhold; i++){
	    	// Offsets step by 250 while each map holds 500 keys, so each map shares half its keys
	    	// with the previous one and adds 250 new vectors.
	    	Map<String, Graph> graphDataMap = dataGen.createDummyGraphDataMap(monitorName, (int)(i*recordsThreshhold/2), recordsThreshhold, i+1);
	      // The returned index is fed back in, so each new vector is padded with one NaN graph per
	      // earlier iteration.
	      graphId = dataGen.prepareModelList(modelDataList, graphId, "mMappedPath",i,graphDataMap);
	    }

	    long endTS = System.nanoTime();
	  }

	  /**
	   * Builds graphCount entries keyed by the given name followed by a number. Each graph has the
	   * given id and a value equal to that id plus the number. For example, "Tier", offset 250 and
	   * count 500 give keys Tier250 to Tier749.
	   */
	  private Map<String, Graph> createDummyGraphDataMap(String suffex, int offSet, int graphCount, int graphId){
	    // Unordered map, so in mapped mode new vectors are added in hash order rather than numeric
	    // order.
	    Map<String, Graph> graphDataMap = new HashMap<String, Graph>();
	 	
	    for(int i = offSet; i < (offSet+graphCount); i++){
	      graphDataMap.put(suffex + i, new Graph(graphId,graphId+i));
	    }
	    return graphDataMap;
	  }
 
}
