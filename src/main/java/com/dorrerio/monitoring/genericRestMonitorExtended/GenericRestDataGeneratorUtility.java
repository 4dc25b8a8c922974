package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import monitor.common.CmonLog;

/**
 * Turns a REST response into replace-param values, vector names and graph data by running JSONPath
 * queries in parallel, one task per expanded query.
 */
public class GenericRestDataGeneratorUtility {
  /**
   * Shared by all instances. ALWAYS_RETURN_LIST wraps every result in a list, SUPPRESS_EXCEPTIONS
   * makes unmatched paths yield a result instead of throwing, and DEFAULT_PATH_LEAF_TO_NULL turns
   * a missing leaf into null. The Jackson provider makes reads return JsonNode, which executeQuery
   * relies on.
   */
  static Configuration conf = Configuration.builder()
                              .jsonProvider(new JacksonJsonNodeJsonProvider())
                              .options(Option.ALWAYS_RETURN_LIST, Option.SUPPRESS_EXCEPTIONS,Option.DEFAULT_PATH_LEAF_TO_NULL)
                              .build();
  
  /**
   * Parameters of the same name shadow this field in two methods. replaceSpecialCharcter reads the
   * field, so it must be set before vector names are built from a query.
   */
  protected  cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj;
  protected CmonLog cmonLog;
  protected static File metricUnitConfigFile = null;
  protected static long lastModifiedTime = -1;
  protected static HashMap<String, HashMap<String, Double>> unitConfigMap = new HashMap<> ();
  private String className = GenericRestDataGeneratorUtility.class.getSimpleName(); 
  /**
   * A fresh pool is created for each batch of queries. The finally blocks shut down the pool held
   * at that moment and clear the field.
   */
  protected  ExecutorService executorService;
  
  //this object will have all information of vector object of which we are creating replace param map
  protected Vector vectorURLObj;

  /**
   * This method will create query for getting query list and will call QueryEvaluatorService to get response list for each query.
   * 
   * formats:
   *  1. Configuration(replace param) object of UrlObj
   *  2. Json response from which we need to extract response for replace param
   *  3. List of keyword and corresponding values
   *  4. it will give us url id for which we are generating for replace param
   *  5. GenericRestConfiguration 
   * @return true on success, false if an exception occurred
   */
 
  public boolean getReplaceParamValues(List<ReplaceParam> replaceParamObjList, String responseStr, Map<String, Map<Integer,Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap,int urlId, GenericRestConfiguration grc, cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj){
    
    cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Method called.");
    
    try{
      
      //Iterate over each replaced param object and parse the query for each replace param 
      cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Iterating over each replace param keyword and updating replaceParamValuesMap.");
      for(ReplaceParam replaceParam : replaceParamObjList) {
        
        cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Replace param keyword = "+replaceParam.getParam());
        
        List<String> queryList = new ArrayList<> ();
        String query = replaceParam.getPath();
        cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Replace param query = "+query);
        queryList.add(query);
        
        cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Going to check if replace param query contains some replace keyword.");
        queryList = getSplittedQueryList(replaceParamValuesMap, urlId, queryList);  
        cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Replace param query list after replacing replace keyword = "+queryList);
        
        //created resultMap for saving response list for all the replace param query
        ConcurrentHashMap<Integer, LinkedHashSet<String>> resultMap = new ConcurrentHashMap ();
        
        //create countdown latch for all parallel threads
        cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Going to create countdown latch of size = "+queryList.size());
        // queryList holds at least one query here, so the pool has 1 to 10 threads; an empty list
        // would make newFixedThreadPool throw.
        if (executorService != null) {
          executorService.shutdown();
        }
        executorService = Executors.newFixedThreadPool(Math.min(10, queryList.size()));
        // The await below returns only once the latch has been counted down once per submitted
        // query.
        CountDownLatch latch = new CountDownLatch(queryList.size());
                     
        QueryEvaluatorService QueryEvaluatorServiceObj = null;
       
          //for each path configured create service to execute query 
          for(int i=0; i<queryList.size(); i++) {
            QueryEvaluatorServiceObj = new QueryEvaluatorService(i,resultMap,responseStr, queryList.get(i), latch, cmonLog,grc);
            executorService.submit(QueryEvaluatorServiceObj);
          } 
          
          //wait for latch to be zero
          latch.await();
         
          //remove parsed json entry for input url
          cm_generic_rest_monitor_extended_obj.getUrlVsParsedResponseMapping().remove(grc.getRequestUrl());
          
          // Result keys are query positions 0 to n-1, matching the index each evaluator was given.
          // Iterating by size relies on every position being present.
          for(int j=0; j<resultMap.size(); j++) {
            
             ArrayList<String> temp = new ArrayList<String> (resultMap.get(j));
             if(replaceParam.getSplitChar() != null && replaceParam.getPickIndex() != null) {
              cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Going to fill getReplaceParamValuesMap using split char.");
              temp = getVectorNameListBySplitting( temp, replaceParam.getSplitChar(), replaceParam.getPickIndex());
              
              resultMap.put(j, new LinkedHashSet<String>(temp));
            }
          }
          
          //put query and response map into urlId vs (key,value) map
          ConcurrentHashMap<Integer, Map<Integer, LinkedHashSet<String>>> valuesMap = new ConcurrentHashMap<>();
          // Layout is key -> urlId -> query position -> values.
          valuesMap.put(urlId, resultMap);
          
          // The same lock guards every read and write of this map in this class.
          synchronized(replaceParamValuesMap) {
            //add query response list to replaceParamValuesMap key is replacekeword
            String key = (replaceParam.getParam() + vectorURLObj.getSuffix());
            
            if(replaceParamValuesMap.get(key)==null)
              replaceParamValuesMap.put(key, valuesMap);
            else {
              // Entries already stored under this key are copied over the new map. Other urlIds
              // are kept, and for a urlId already present the earlier result wins over the one
              // just computed.
              valuesMap.putAll(replaceParamValuesMap.get(key));
              replaceParamValuesMap.put(key, valuesMap);
            }
          }
      }
      
    
      //get one to one mapping map
      for(ReplaceParam replaceParam : replaceParamObjList ) {
        
        // Pairs the peer's values with this param's values by position. Pairs go into the
        // one-to-one map only when both sets have equal size. For peer {a,b} and param {x,y}, this
        // gives a->x and b->y.
        if(replaceParam.getMappedPeer() != null) {
          
          String mappedPeer = replaceParam.getMappedPeer() + vectorURLObj.getSuffix();
          String replaceParamKey = replaceParam.getParam() + vectorURLObj.getSuffix();
        
          if(replaceParamValuesMap != null) {
            // Both the peer and this param must already have values. The first loop fills every
            // param in the list before this pass runs.
            if(!replaceParamValuesMap.get(mappedPeer).isEmpty() && !replaceParamValuesMap.get(replaceParamKey).isEmpty()) {
              
              Map queryMapSrc = replaceParamValuesMap.get(mappedPeer);
              Map queryMapDst = replaceParamValuesMap.get(replaceParamKey);
              
              // The outer keys are urlIds, taken from the peer's map.
              for(Object urlKey : queryMapSrc.keySet()) {
                Map responseList = (Map)queryMapSrc.get(urlKey);
                Map dstResponseList = (Map)queryMapDst.get(urlKey);
                if(dstResponseList == null)
                  continue;
                
                for(int j = 0; j < responseList.size(); j++) {
                  
                  LinkedHashSet src = (LinkedHashSet) responseList.get(j);
                  LinkedHashSet dst = (LinkedHashSet) dstResponseList.get(j);
                  
                  if(src.size() == dst.size()) {
                    Iterator<String> srcItr = src.iterator();
                    Iterator<String> dstItr = dst.iterator();
                    
                    while(srcItr.hasNext()) {
                      String source = srcItr.next();
                      String destination = dstItr.next();

                      cm_generic_rest_monitor_extended_obj.getOneToOneMappingMap().put(source, destination);
                    }
                  }else {
                    cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Vector list is not equal to both Mapped Peer columns, Hence one-to-one mapping not possible.");
                  }
                }
              }
              
              // Also records the peer name against the param name.
              cm_generic_rest_monitor_extended_obj.getOneToOneMappingMap().put(replaceParam.getMappedPeer(), replaceParam.getParam());
            }
          }
        }
      }
      
      cmonLog.debugLog(className, "getReplaceParamValues", "", "", "Replace param values map after evaluating all configured replace param = "+replaceParamValuesMap);
      
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getReplaceParamValues", "", "", "Exception occured while getting replace param values. Exception = ", e);
      return false;
    } finally {
      if (executorService != null) {
        executorService.shutdown();
        executorService = null;
      }
    }
  }
      
  /***
   * This method will create vector names for path object of vector.
   * Vector key and value lists are updated in place.
   * @return true on success, false if an exception occurred
   */
 
  public boolean getVectorNameListForPath(Map<String, Map<Integer,Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap,
      ArrayList<String> vectorKeyList, Path path, ArrayList<String> vectorValueList, String splitVectorChar,
      String responseStr, int urlId, GenericRestConfiguration grc, cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj){
    
    try{
      cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Method called.");
      
      //create queryList from query and check if any replace param keyword exist in query string 
      List<String> queryList = new ArrayList<> ();
      String query = path.getQuery();
      
      cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Vector main query = "+query);
      // This overwrites defName on the path object itself, so later calls with the same path see
      // the server name, not $SERVER. "Unknown" is used when no server name is set.
      if(path.getDefName() != null && path.getDefName().startsWith("$SERVER")){
	
	String nsServerName = null;
	String serverName = cm_generic_rest_monitor_extended_obj.monParam.getCavMonServerName();
	
	if(serverName == null) {
	  serverName = "Unknown";
	}
	path.setDefName(serverName);
      }
      
      if(query == null) {
        //path is not given in vectorPath
        //there might be possibility that map having complete data then in that case extract from map
        
        String defName = path.getDefName();
        
        if(defName != null) {
         
          //list to save vector name
          ArrayList<String> queryResponseVectorList = new ArrayList();
        
          int localUrlIdex = urlId;
          
          //Get the index of urlId when comparing with configured url index by default it will be same as process urlId
          //and we need to check at which index of configured urls the particular keyword will fall for getting replaceValueMap
          Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes = grc.getUrlIndexVsKeywordVsSplitIndexes();
          Map<String, int[]> splitIndexMap = null;
          
          if(urlIndexVsKeywordVsSplitIndexes != null && urlIndexVsKeywordVsSplitIndexes.size() != 0 ) {
            splitIndexMap = urlIndexVsKeywordVsSplitIndexes.get(urlId);
            if(splitIndexMap != null && splitIndexMap.size() != 0) {
              int splitArr[] = splitIndexMap.get(defName);
              if(splitArr != null) {
                // The split index pair is [url index, position]. The first element picks whose
                // values are read; the second, used below, picks which value among them.
                localUrlIdex = splitArr[0];
              }
            }
          }
          
          //server name is not added here
          if (vectorKeyList.size() == 0){
            //manipulate default name or concatentate with server name and save into queryResponseVectorList
            if(defName.equalsIgnoreCase("OverAll") || defName.equalsIgnoreCase("Default")) {
              queryResponseVectorList.add(defName);
            }else {
              
              String replaceParamKey = defName + vectorURLObj.getSuffix();
              // A defName that already carries an index only gets '#' and the project id appended,
              // so "host#2" is looked up as host#2 plus the project id.
              if(defName.contains("#")) {
                replaceParamKey = defName + "#" + vectorURLObj.getProjectId();
              }
              if(replaceParamValuesMap.get(replaceParamKey) == null || replaceParamValuesMap.get(replaceParamKey).get(localUrlIdex) == null) {
                queryResponseVectorList.add(defName);
              }else {
                if(splitIndexMap != null && splitIndexMap.size() != 0) {
                  if(splitIndexMap.get(defName) != null) {
                    int keywordSequenceVectorSplitIndex = splitIndexMap.get(defName)[1];
                    // Only the first result set (position 0) of the chosen url is consulted.
                    LinkedHashSet templist = replaceParamValuesMap.get(replaceParamKey).get(localUrlIdex).get(0);
                    Iterator itr = templist.iterator();
                    // Walks to the position given by the split index. If the set is shorter, the
                    // last element is kept; an empty set leaves null, so defName is used. For
                    // {a,b,c}, index 1 gives b and index 7 gives c.
                    int loopIndex = 0;
                    String elementAtRequiredIndex = null;
                    
                    while(itr.hasNext()) {
                       elementAtRequiredIndex = (String)itr.next();
                       
                       if(keywordSequenceVectorSplitIndex == loopIndex) {
                         break;
                       }
                       loopIndex++;
                    }
                    
                    if(elementAtRequiredIndex != null && !elementAtRequiredIndex.equals("null")) {
                      // A value is used only if it appears in the request URL or is a target of
                      // the one-to-one mapping; otherwise nothing is added for it.
                      if(grc.getRequestUrl().contains(elementAtRequiredIndex) || cm_generic_rest_monitor_extended_obj.getOneToOneMappingMap().containsValue(elementAtRequiredIndex)){
                      //generate vector list. Add condition: RequesiUrl should contain this replace keyword value or it should be oneToOneMapped peer 
                        queryResponseVectorList.add(elementAtRequiredIndex);
                      }
                    }else {
                      queryResponseVectorList.add(defName);
                    }
                  }
                }else {
                  for(String value: replaceParamValuesMap.get(replaceParamKey).get(localUrlIdex).get(0)) {
                    if(value != null && !value.equals("null")) {
                      if(grc.getRequestUrl().contains(value) || cm_generic_rest_monitor_extended_obj.getOneToOneMappingMap().containsValue(value)){
                        //generate vector list. Add condition: RequesiUrl should contain this replace keyword value or it should be oneToOneMapped peer 
                          queryResponseVectorList.add(value);
                        } 
                    }else {
                      queryResponseVectorList.add(defName);
                    }
                  } 
                }
              }
            }
          }else {
            //concatence with vectorkeyList 
            for(int i=0; i<vectorKeyList.size(); i++) {
              
              if(defName.equalsIgnoreCase("OverAll") || defName.equalsIgnoreCase("Default")) {
                queryResponseVectorList.add(defName);
              }else {
                String replaceParamKey = defName + vectorURLObj.getSuffix();
                if(defName.contains("#")) {
                  replaceParamKey = defName + "#" + vectorURLObj.getProjectId();
                }
                // Unlike the empty-key branch, values here are kept only when the request URL
                // contains them; the one-to-one mapping is not consulted.
                if(replaceParamValuesMap.get(replaceParamKey) == null || replaceParamValuesMap.get(replaceParamKey).get(localUrlIdex) == null)
                  queryResponseVectorList.add(vectorKeyList.get(i) + splitVectorChar + defName);
                else {
                  for(String value : replaceParamValuesMap.get(replaceParamKey).get(localUrlIdex).get(0)) {
                    if(value != null && !value.equals("null")) {
                      if(grc.getRequestUrl().contains(value))
                        queryResponseVectorList.add(vectorKeyList.get(i) + splitVectorChar + value);
                    }else {
                      queryResponseVectorList.add(vectorKeyList.get(i) + splitVectorChar + defName);
                    }
                  } 
                }
              }
            }
          }
          
          // Without a query, the key list and value list end up identical.
          vectorValueList.clear();
          vectorValueList.addAll(queryResponseVectorList);
          vectorKeyList.clear();
          vectorKeyList.addAll(queryResponseVectorList);
        }
      }else {
        
        queryList.add(query);
      
          cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going check if vector main query contains any replace parameter.");
         
          queryList = getSplittedQueryList(replaceParamValuesMap, urlId, queryList);
          
          //created resultMap for saving response list for all the replace param query
          ConcurrentHashMap<Integer, LinkedHashSet<String>> resultMap = new ConcurrentHashMap ();
          
          //create countdown latch for all parallel threads
          executorService = Executors.newFixedThreadPool(Math.min(10, queryList.size()));
          CountDownLatch latch = new CountDownLatch(queryList.size());
          
          QueryEvaluatorService QuerEvaluatorService = null;
          
          //for each path configured create service to execute query 
          for(int i=0; i<queryList.size(); i++) {
            QuerEvaluatorService = new QueryEvaluatorService(i,resultMap,responseStr, queryList.get(i), latch, cmonLog,grc);
            executorService.submit(QuerEvaluatorService);
          } 
          
          //wait for latch to be zero
          latch.await();
          
        //remove parsed json entry for input url
          cm_generic_rest_monitor_extended_obj.getUrlVsParsedResponseMapping().remove(grc.getRequestUrl());
          
           //list to save vector name
          ArrayList<String> queryResponseSet = new ArrayList();
          ArrayList<String> localVectorKeyList = new ArrayList<>();
          
          // Result keys are query positions 0 to n-1, matching the index each evaluator was given.
          for(int j=0; j<resultMap.size(); j++) {
            
            ArrayList<String> temp = new ArrayList<String> (resultMap.get(j));
            
            //check split char is not null 
            if(path.getSplitChar() != null && path.getPickIndex() != null) {
              cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going to create vector name list using split char.");
              temp = getVectorNameListBySplitting( temp, path.getSplitChar(), path.getPickIndex());
            }
  
            //adding prefix and sufix
            cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going to update query response set with prefix and suffix.");
            temp = createVectorNameWithSuffixPrefix(temp, path);
            
            cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going to update query response set by replacing special characters configured.");
           
            //Modify vector name replace special chars or allow chars
            temp = replaceSpecialCharcter(temp, path.getAllowChar());
          
            //apply filter on the name  
            ArrayList<String> querySetAfterFilter = new ArrayList<>();
            
            if(path.getFilter() != null) {
            
              cmonLog.debugLog(className, "getVectorNameListForPath", "", "", "Going to get Filter list.");
              querySetAfterFilter = getFilteredVectorList(path.getFilter().getNegativeFilter(),path.getFilter().getValue(), temp);
              
            }else {
              querySetAfterFilter.addAll(temp);
            }
            
            // An empty result set still yields one CAV_VECTOR placeholder in both lists.
            if(temp.size() == 0) {
              queryResponseSet.add(cm_generic_rest_monitor_extended.CAV_VECTOR);
              localVectorKeyList.add(cm_generic_rest_monitor_extended.CAV_VECTOR);
            }
              
               for(String tempResponse : temp) {   //tempResponse = inner or outer(this comes by parsing vector response)
                 
                 String defVectorName = tempResponse;
                
                 if(tempResponse == null || tempResponse.equals("null"))
                 defVectorName = path.getDefName();
                 
                 //fall back to Default when no name is available
                 if(defVectorName == null || defVectorName.equals("")) {
                     defVectorName = "Default";
                 }
                
                // Only names that survive the filter reach the key list, while the value list
                // below gets every name, so the two lists can differ in length.
                for(String responseAfterFilter : querySetAfterFilter) {
                  //check tempResponse is availables in responseAfterFilter
                  if(tempResponse.equals(responseAfterFilter)){ 
                    
                    //if vectorValueList is blank no need to append vector name
                    if(vectorValueList.size() == 0) {
                      localVectorKeyList.add(defVectorName);
                      break;
                    }
                
                    for(String vectorSuffix : vectorKeyList){
                      String vectorKeyVectorValueMap = null;
                      try {
                      // The j-th result set pairs with the j-th parent value. When there are fewer
                      // parent values, the lookup throws, is logged, and the name gets no key.
                      vectorKeyVectorValueMap = vectorValueList.get(j);
                     if(vectorSuffix.equals(vectorKeyVectorValueMap)) {
                     
                    if(vectorKeyVectorValueMap.equals(cm_generic_rest_monitor_extended.CAV_VECTOR)) {
                      localVectorKeyList.add(cm_generic_rest_monitor_extended.CAV_VECTOR);
                       break;
                    }else {
                      localVectorKeyList.add(vectorValueList.get(j) + splitVectorChar + defVectorName);
                      break;
                    }
                   }
                      }catch(Exception e) {
                        cmonLog.stackTraceLog(className, "getVectorNameListForPath", "", "", "Exception", e);
                      }
                    }
                  }
                }
                
                //if vectorValueList has no entries, use the vector name alone
                if(vectorValueList.size()==0) {   
                  queryResponseSet.add(defVectorName);
                }else {
                  try {
                    if(vectorValueList.get(j).equals(cm_generic_rest_monitor_extended.CAV_VECTOR)) {
                        queryResponseSet.add(cm_generic_rest_monitor_extended.CAV_VECTOR);
                    }else {
                        queryResponseSet.add(vectorValueList.get(j) + splitVectorChar + defVectorName);
                    }
                  }catch(Exception e){
                    cmonLog.stackTraceLog(className, "getVectorNameListForPath","" , "" ,"Exception" ,e);
                  }
                }
              }
          }
          
          // Both lists are replaced in place, so callers see the new names through the same list
          // objects.
          vectorValueList.clear();
          vectorValueList.addAll(queryResponseSet);
          vectorKeyList.clear();
          vectorKeyList.addAll(localVectorKeyList);
          
          // What is stored here is the raw query output, before splitting, prefix and suffix,
          // character replacement and filtering, so later substitutions use the unmodified values.
          synchronized(replaceParamValuesMap) {
          //add query response list to replaceParamValuesMap
          String key = path.getReplaceVectorKey();
          
          if(key != null) {
            String replaceParamKey = key + vectorURLObj.getSuffix();
            
            //put query and response map into urlId vs (key,value) map
            ConcurrentHashMap<Integer, Map<Integer, LinkedHashSet<String>>> valuesMap = new ConcurrentHashMap<>();
            valuesMap.put(urlId, resultMap);
            
            if(replaceParamValuesMap.get(replaceParamKey)==null)
              replaceParamValuesMap.put(replaceParamKey, valuesMap);
            else {
                valuesMap.putAll(replaceParamValuesMap.get(replaceParamKey));
                replaceParamValuesMap.put(replaceParamKey, valuesMap);
            }
          }
        }
      }
      
      return true;
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "getVectorNameListForPath", "", "", "Exception occured while creating vector names. Exception = ", e);
      return false;
    } finally {
      if (executorService != null) {
        executorService.shutdown();
        executorService = null;
      }
    }
  }
  
  
  /***
   * This query will check if any replace keyword exist in query and hit query and split the query accordingly
   * @param replaceParamValuesMap
   * @param urlId
   * @param queryList
   * @return
   */

  public List<String> getSplittedQueryList(Map<String, Map<Integer,Map<Integer,LinkedHashSet<String>>>> replaceParamValuesMap, int urlId, List<String> queryList) {
    
    try {
      cmonLog.debugLog(className, "getSplittedQueryList", "", "", "Method called.");
      
      synchronized (replaceParamValuesMap) {
      
        for (String key : replaceParamValuesMap.keySet()) {
        
          //key format is keyword#index#projectId
          String keywordArr[] = key.split("#");
          
          String keyword = keywordArr[0];
          String replaceKeyIndex = keywordArr[1];
          String replaceKeyProjectId = keywordArr[2];
        
          String replaceParamURLId = keyword + "#";
          String replaceKeyword = replaceParamURLId + replaceKeyIndex;
  
          //check if key contain same project id else bypass
          if(!replaceKeyProjectId.equals(vectorURLObj.getProjectId())) {
            continue;
          } 
        
          List<String> splittedQueryList = new ArrayList();
        
          cmonLog.debugLog(className, "getSplittedQueryList", "", "", "Going to check and replace keyword = "+key);
        
          for(int i=0; i<queryList.size(); i++) {
          
          String query = queryList.get(i);
          
          //use keyword#index if present, else the bare keyword when index matches current url
          String replaceKey = keyword;
          
          // The indexed form keyword#index is preferred. The bare keyword is used only when the
          // query has no "keyword#" at all, does contain the keyword, and the key's index equals
          // the current vector's urlId. Any other case stops the scan of the remaining queries for
          // this key. For key host#1#P1 and urlId 1, "..host#1.." and "..host.." are both
          // replaced, but "..host#2.." is not.
          if(query.indexOf(replaceKeyword) != -1) {
            replaceKey = replaceKeyword;
          }else if(query.indexOf(replaceParamURLId) != -1 || query.indexOf(keyword) == -1 || !replaceKeyIndex.equals(String.valueOf(vectorURLObj.getUrlId()))) {
            break;
          }
          
            
          // The i-th query takes its values from the i-th result set stored for this key and
          // urlId. A position with no set produces no query.
          if(replaceParamValuesMap.get(key).get(urlId).get(i) ==  null)
            continue;
            // Each value yields its own copy of the query, so one query with values {a,b} becomes
            // two queries.
            for(String value: replaceParamValuesMap.get(key).get(urlId).get(i)) {
              if(value != null && !value.equals("null")) {
            	  splittedQueryList.add(queryList.get(i).replace(replaceKey, value));
              }else {
                // A null value also removes the quotes around the keyword, so a condition such as
                // =='host' becomes ==null and matches missing values rather than the text "null".
                // A query without the quoted form is added unchanged.
                splittedQueryList.add(queryList.get(i).replace("\'"+replaceKey+"\'", String.valueOf(value)));
              }
            }
          }
          
          // When nothing was produced, the previous list is kept, so a non-empty input list never
          // comes back empty.
          if(!splittedQueryList.isEmpty()) {
            queryList.clear();
            queryList.addAll(splittedQueryList);
            cmonLog.debugLog(className, "getSplittedQueryList", "", "", "Vector query list after replacing replace keyword "+key+" = "+queryList);
          }
        }
      }
      
      return queryList;
    }catch(Exception e) {
      cmonLog.debugLog(className, "getSplittedQueryList", "", "", "Exception occured while checking and splitting vector query. Exception = "+e.getMessage());
      return queryList;
    }
  }
  
  
  /***
   * This method will be called to get query response list
   * @param splitChar
   * @param pickIndex
   * @param queryResponseSet
   * @return
   */
  
  public ArrayList<String> getVectorNameListBySplitting(ArrayList<String> queryResponseSet,String splitChar ,String pickIndex){
    
    cmonLog.debugLog(className, "getVectorNameListBySplitting", "", "", "Method called.");
    
    try {
      
      ArrayList<String> temp =  new ArrayList<> ();
      StringBuffer vectorName = null;
      
      //creation of vector name list using split char
      for (String name : queryResponseSet) {
        
        // Null and "null" entries stay as null, so positions match the input.
        if(name == null || name.equals("null")) {
          temp.add(null);
          continue;
        }
        vectorName =  new StringBuffer();
     
        String pickInd[] = pickIndex.split(",");
        
        // splitChar is a regex, and the picked segments are joined with no separator: "a-b-c"
        // split on "-" with pick "0,2" gives "ac". Any bad index makes the whole original list
        // come back.
        String segments[] = name.split(splitChar);
        
        for(String i : pickInd)
        {
          vectorName.append(segments[Integer.parseInt(i)]);
        }
        temp.add(vectorName.toString());
  
      }
      
      // This list is empty only when the input was empty.
      if(temp.size() == 0) {
        cmonLog.debugLog(className, "getVectorNameListBySplitting", "", "", "vector name list after applying split char is 0, so returning same vector set as it is.");
        return queryResponseSet;
      }
      cmonLog.debugLog(className, "getVectorNameListBySplitting", "", "", "Vector list after applying split char = "+temp);
      return temp;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "getVectorNameListBySplitting", "", "", "Exception occured while getting vector name using split char. Exception = ", e);
      cmonLog.debugLog(className, "getVectorNameListBySplitting", "", "", "Returning same vector set.");
      return queryResponseSet;
    }
  }
  
  /**
   * This method will create query for getting query list and will call GraphQueryEvaluatorService to get response list for each query.
   * Results are added to graphData.
   * @return true on success, false if an exception occurred
   */
  
 protected boolean generateGraphData(String responseStr, String query, String vectorName, Object metric,Map<String, Map<Integer,Map<Integer,LinkedHashSet<String>>>> replaceParamValuesMap, Map<String, Graph> graphData,int urlId,GenericRestConfiguration grc) {
   
  try {
		
		cmonLog.debugLog(className, "generateGraphData", "", "", "Method called.");

		List<String> queryList = new ArrayList<> ();
		
		queryList.add(query);
	
		cmonLog.debugLog(className, "generateGraphData", "", "", "Query List before splitting query = "+queryList);
		
  	synchronized (replaceParamValuesMap) {
  	  for (String key : replaceParamValuesMap.keySet()) {
  	    
  	    //key format is keyword#index#projectId
  	    String keywordArr[] = key.split("#");
  	    
        String keyword = keywordArr[0];
        String replaceKeyIndex = keywordArr[1];
        String replaceKeyProjectId = keywordArr[2];
      
        String replaceParamURLId = keyword + "#";
        String replaceKeyword = replaceParamURLId + replaceKeyIndex;
        
  	    //check if key contain same project id else bypass
        if(!replaceKeyProjectId.equals(vectorURLObj.getProjectId())) {
          continue;
        } 
  	    
  	    List<String> splittedQueryList = new ArrayList();
	
				for(int i=0; i<queryList.size(); i++) {
          String query1 = queryList.get(i);
          //use keyword#index if present, else the bare keyword when index matches current url
          String replaceKey = keyword;
					if(query1.indexOf(replaceKeyword) != -1) {
            replaceKey = replaceKeyword;
          }else if(query1.indexOf(replaceParamURLId) != -1 || query1.indexOf(keyword) == -1 || !replaceKeyIndex.equals(String.valueOf(vectorURLObj.getUrlId()))) {
            break;
          }
	        // With useSingleInQuery set, the values go into the query as comma-separated lists of
	        // at most 1000 instead of one query per value; 2500 values yield 3 queries. Null
	        // values get no special handling on this path.
	        if(metric instanceof Attribute && ((Attribute) metric).getUseSingleInQuery()>0) {
		      			for(String value:createSplittedList(replaceParamValuesMap.get(key).get(urlId).get(i), 1000)) {
			      				splittedQueryList.add(queryList.get(i).replace(replaceKey, value));
			      		}
	        }else {
                for(String value: replaceParamValuesMap.get(key).get(urlId).get(i)) {
                  if(value != null && !value.equals("null")) {
                    splittedQueryList.add(queryList.get(i).replace(replaceKey, value));
                  }else {
                    splittedQueryList.add(queryList.get(i).replace("\'"+replaceKey+"\'", String.valueOf(value)));
                  }
                }
	        }
        }
        
        if(splittedQueryList.size() > 0) {
          queryList.clear();
          queryList.addAll(splittedQueryList);
        }
  	  }
  	}
  	
		cmonLog.debugLog(className, "generateGraphData", "", "", "Query List after splitting query = "+queryList);

		//create map to save query list and their results
		Map<Integer, Map<String,Graph>> resultMap = new ConcurrentHashMap ();
		
		//create countdown latch for all parallel threads
		executorService = Executors.newFixedThreadPool(Math.min(10, queryList.size()));
    CountDownLatch latch = new CountDownLatch(queryList.size());
		
    GraphQueryEvaluatorService queryEvaluatorServiceObj  = null;
    
		//for each path configured create service to execute query using graphqueryevaluationservice
		for(int i =0 ; i < queryList.size(); i++) {
			// Any metric that is not an Attribute must be an OverallMetricAttribute; any other
			// type throws and the method returns false.
			if(metric instanceof Attribute) {
				queryEvaluatorServiceObj = new GraphQueryEvaluatorService(vectorName,(Attribute) metric, i, resultMap, responseStr, queryList.get(i),latch, cmonLog,grc);
			}else {
				queryEvaluatorServiceObj = new GraphQueryEvaluatorService(vectorName,(OverallMetricAttribute) metric, i, resultMap, responseStr, queryList.get(i),latch, cmonLog,grc);
			}
			executorService.submit(queryEvaluatorServiceObj);
		}
		
		//wait for latch to be zero
		latch.await();
		
	  //remove parsed json entry for input url
    cm_generic_rest_monitor_extended.getUrlVsParsedResponseMapping().remove(grc.getRequestUrl());
	
		//once all response is come populate graph map
		for(int i=0;i<resultMap.size();i++) {
		  
	    // Position results are merged into graphData in order, so a later position overwrites an
	    // earlier one with the same key. Positions with no result are skipped.
	    Map<String,Graph> map = resultMap.get(i);
	    
	    if(map != null) {
	      for(String key : map.keySet()) {
	        graphData.put(key, map.get(key));
	      }
	    }
		}
		
		return true;
		
	} catch (Exception e) {
		cmonLog.stackTraceLog(className, "generateGraphData", "", "", "Exception occured in generating graph data. Exception = ", e);
		return false;
	}finally {
    if (executorService != null) {
      executorService.shutdown();
      executorService = null;
    }
	}
  
  }
 
 
	/*
	 * This method joins the values into comma separated chunks of at most splitSize elements.
	 * @input values
	 * @input SplittedSize
	 * @return splitted list
	 * */

 private List<String> createSplittedList(Set<String> values,int splitSize){
	 
	 StringBuilder singleQueryVector = new StringBuilder();
	 List<String> splittedQueries = new ArrayList<String>();
 
	 int index =0;
	 String delimiter = ", ";
	
	 // index counts from 1. Layer 1 opens a chunk and layer 0 closes it after the splitSize-th
	 // value. With splitSize 3 and values a to e, the result is "a, b, c" and "d, e". An empty set
	 // gives an empty list.
	 int layer = -1;
	 for(String value:values) {
		 index++;
		 layer = index %splitSize;
		 if(layer == 0) {
			 	singleQueryVector.append(delimiter);
			 	singleQueryVector.append(value);
			 	splittedQueries.add(singleQueryVector.toString());
			 	singleQueryVector = new StringBuilder();
		 }else if (layer == 1) {
			 singleQueryVector.append(value);
		 }else {
			 singleQueryVector.append(delimiter);
			 singleQueryVector.append(value);
		 }
	 }
	 if(singleQueryVector.length()>0)
		splittedQueries.add(singleQueryVector.toString());
	 
	 return splittedQueries;
 }
			
  /***
   * This method will execute query and return a list of vector name
   * @param dataJson
   * @param query
   * @return LinkedHashSet of vectors
   */
  
  public LinkedHashSet<String> executeQuery(String dataJson, String query){
    
    // Returns null, not an empty set, when parsing or reading fails.
    try {
      
      cmonLog.debugLog(className, "executeQuery", "", "", "method called.");
      
      //execute jason path query
      JsonNode response = JsonPath.using(conf).parse(dataJson).read(query);
      
      LinkedHashSet<String> queryResponseSet = new LinkedHashSet<>();
      
      // With ALWAYS_RETURN_LIST the result normally comes back as an array. Object elements add
      // their field names and anything else adds its text. A leaf left missing under
      // DEFAULT_PATH_LEAF_TO_NULL reads as the text "null", which is why callers test for "null".
      // For [{"a":1,"b":2},"x"] the set is {a, b, x}; duplicates collapse and first-seen order is
      // kept.
      if(response.isArray()){
        cmonLog.debugLog(className, "executeQuery", "", "", "query response is in array format.");
        for(Iterator<JsonNode> nodeItr=response.iterator();nodeItr.hasNext(); ){
          JsonNode node = nodeItr.next();
          if(node.isObject()){
          	 Iterator<String> fieldItr = node.fieldNames();
          	 while(fieldItr.hasNext()){
          		 queryResponseSet.add(fieldItr.next());
          	 }
          	
          }else{
        	  queryResponseSet.add(node.asText());
          }
        }
      }else {
        cmonLog.debugLog(className, "executeQuery", "", "", "query response is in object format.");
        queryResponseSet.add(response.asText());
      }
      
      cmonLog.debugLog(className, "executeQuery", "", "", "Query response set = "+ queryResponseSet);
      return queryResponseSet;
    }catch(Exception e) {
     cmonLog.stackTraceLog(className, "executeQuery", "", "", "Exception in generating query response list for qury. Exception = ", e);
     return null;
    }
    
  }


  
  /**
   * filter true drops the listed names, and false keeps only the listed names. Input order and
   * duplicates are preserved. Returns null on failure.
   */
  public ArrayList<String> getFilteredVectorList(boolean filter, List<String> vectors, ArrayList<String> replacedVectorValueList) {
    try {
      
      cmonLog.debugLog(className, "getFilteredVectorList", "", "", "Method called.");
      boolean value = false;
      ArrayList<String> tempfiterList = new ArrayList<String>();
      
      //if negative filter then remove values from list
      if(filter) {
        cmonLog.debugLog(className, "getFilteredVectorList", "", "", "Negative filter is configured.");
        for(String vector: replacedVectorValueList) {
          value = false;
          for(String filterValue : vectors) {
            if(vector.equals(filterValue)) {
              value = true;
                break;
            }
          }
          if(value != true)
            tempfiterList.add(vector);
        }
      }else {
        cmonLog.debugLog(className, "getFilteredVectorList", "", "", "Positive filter is configured.");
        for(String vector: replacedVectorValueList) {
          for(String filterValue : vectors) {
            if(vector.equals(filterValue)) {
              tempfiterList.add(vector);
              break;
            }
          }
        }
      }
      cmonLog.debugLog(className, "getFilteredVectorList", "", "", "Temp filter vector list = "+tempfiterList);
      return tempfiterList;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getFilteredVectorList", "", "", "Exception occured in generating filter vector list. exception = ", e);
      return null;
    }
  
  }

  public ArrayList<String> replaceSpecialCharcter(ArrayList<String>  vectorValueList, String allowChars) {
    try {
      cmonLog.debugLog(className, "replaceSpecialCharcter", "", "", "method called.");
      
      cmonLog.debugLog(className, "replaceSpecialCharcter", "", "", "Default replace characters = >");
      
      LinkedHashSet chars = new LinkedHashSet();
      //add default chars and configured chars
      Set<String> specialCharSet = new HashSet<String>();
      if(cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj().getCommonReplaceChars() != null) {
        cmonLog.debugLog(className, "replaceSpecialCharcter", "", "", "Configured replace characters = "+cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj().getCommonReplaceChars());
          specialCharSet.addAll(Arrays.asList(cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj().getCommonReplaceChars().split(",")));
      }
      // ">" is always replaced, in addition to the configured characters.
      specialCharSet.addAll(Arrays.asList(">".split(",")));
      
      //for each search character replace each value of group
      for(String scArr : specialCharSet) {
        chars.clear();
       // Matching and replacement both treat the character literally.
       for(String temp: vectorValueList) {
        
         //if it is allowed char then do not replace
         if(allowChars != null) {
           // An allowed character skips the whole pass. The set stays empty, so the list is left
           // unchanged. allowChars is compared as one whole string, not per character.
           if(scArr.equals(allowChars))
             break;
         }
         
        //replace the matched character with the separator
        if(temp.indexOf(scArr) != -1)
          temp = temp.replace(scArr, cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj().getSeparator());
        
        //add temp to set
         chars.add(temp);
       }
       
       //if group size is greater than zero only clear and replace with new list
       if(chars.size() > 0) {
         // Rebuilding from a LinkedHashSet drops names that became equal after replacement: "a>b"
         // and "a_b" with separator "_" merge into one.
         vectorValueList.clear();
         vectorValueList.addAll(chars);
       }
      }
      
      cmonLog.debugLog(className, "replaceSpecialCharcter", "", "", "queryResponseSet after replacing special characters = "+vectorValueList);
      return vectorValueList;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "replaceSpecialCharcter", "", "", "Exception occur while replacing special characters. Exception = ", e);
      return null;
    }
    
  }
  
  public ArrayList<String>  createVectorNameWithSuffixPrefix(ArrayList<String> tempVectorList, Path newVectorPath) {
    
    cmonLog.debugLog(className, "createVectorNameWithSuffixPrefix", "", "", "Method called.");
    
    try {
      // A missing prefix or suffix counts as empty, and a null name becomes the text "null"
      // between them.
      String suffix = "";
      String prefix = "";
      ArrayList<String> modifiedList = new ArrayList();
      
      if(newVectorPath.getPrefix() != null) {
        prefix = newVectorPath.getPrefix();
      }
      
      if(newVectorPath.getSuffix() != null) {
        suffix = newVectorPath.getSuffix();
      }
      
      cmonLog.debugLog(className, "createVectorNameWithSuffixPrefix", "", "", "Suffix = [" + suffix + "], and prefix =[" + prefix + "]");
      
        for(String response : tempVectorList) {
          modifiedList.add(prefix + response + suffix);
        }
      
        cmonLog.debugLog(className, "createVectorNameWithSuffixPrefix", "", "", "Vector set with prefix and suffix = " + modifiedList);
        
        return modifiedList;
        
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createVectorNameWithSuffixPrefix", "", "", "Exception occured while applying suffix and prefix to  vector name list. Hence returning vector name list value as it is.", e);
      return tempVectorList;
    }
  }
 
}
