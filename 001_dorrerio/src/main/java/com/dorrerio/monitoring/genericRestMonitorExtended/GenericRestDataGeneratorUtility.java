/*
 * Turns a REST response held as JSON text into vector names, keyword value sets and graph data by
 * running JsonPath queries. Query templates may name keywords whose values were stored in a shared
 * map keyed keyword#urlIndex#projectId, which holds url index, then query index, then a value set;
 * each template is expanded by substituting those stored values. Expanded queries run on a pool of
 * at most 10 threads, a CountDownLatch waits for them all, and results arrive in a
 * ConcurrentHashMap keyed by query index. The pool sits in the executorService field and is shut
 * down in finally blocks, so an instance should run one such method at a time.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

public class GenericRestDataGeneratorUtility {

  /**
   * Shared by every instance. ALWAYS_RETURN_LIST makes read return an array node even for a single
   * match, SUPPRESS_EXCEPTIONS lets a path that cannot be evaluated give an empty result instead
   * of throwing, and DEFAULT_PATH_LEAF_TO_NULL yields null for a missing leaf, which executeQuery
   * turns into the text null.
   */
  static Configuration conf =
      Configuration.builder().jsonProvider(new JacksonJsonNodeJsonProvider())
          .options(Option.ALWAYS_RETURN_LIST, Option.SUPPRESS_EXCEPTIONS, Option.DEFAULT_PATH_LEAF_TO_NULL).build();

  /**
   * Only replaceSpecialCharcter reads this field; the other methods that need the monitor object
   * take a parameter of the same name that hides it.
   */
  protected cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj;
  /**
   * All methods except createSplittedList log through this and read its debugLevel first, so it
   * has to be assigned before any of them is called.
   */
  protected CmonLog cmonLog;

  static protected File metricUnitConfigFile = null;
  static protected long lastModifiedTime = -1;
  static protected HashMap<String, HashMap<String,Double>> unitConfigMap = new HashMap<String, HashMap<String, Double>>();

  /**
   * Used as the class tag in each log line and passed to NamedThreadFactory for the worker pools.
   */
  private String className = "GenericRestDataGeneratorUtility";
  /**
   * Created anew by each of the three query-running methods and set back to null after shutdown; a
   * second call on the same instance while one is running would replace it, and the first call's
   * finally block would then shut down the other call's pool.
   */
  protected ExecutorService executorService;
  /**
   * Supplies the key suffix, project id and url id that tie stored keyword values to a URL and a
   * project.
   */
  protected Vector vectorURLObj;
  /**
   * Assigns nothing, so cmonLog, vectorURLObj and the monitor object field are null after
   * construction.
   */
  public GenericRestDataGeneratorUtility(){

  }

  /**
   * This method is used to get values of replaceParam keyword given in config file.
   * @param allReplaceParam
   * @param responseData
   * @param replaceParamValuesMap
   * @param urlIndex
   * @return true on success, false on failure
   */
  public boolean getReplaceParamValues(List<ReplaceParam> allReplaceParam, String responseData, Map<String,
      Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap, int urlIndex, GenericRestConfiguration vector,
                                       cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj) {
    // Returns true only when every ReplaceParam was evaluated without an exception; on failure the
    // error is logged and replaceParamValuesMap keeps the entries added before it.
    String methodName = "getReplaceParamValues";
    
    if(cmonLog.debugLevel >= cmonLog.DEBUG) {
      cmonLog.debugLog(className,  methodName, "", "",  "Method called.");
    }
    
    try {
      if(cmonLog.debugLevel >=cmonLog.DEBUG){
        cmonLog.debugLog(className, methodName, "", "", "Iterating over each replace param keyword and updating replaceParamValuesMap.");
      }
      //---------ADDING REPLACE PARAMETER VALUES IN REPLACE PARAM MAP------------------
      for (ReplaceParam replaceParam : allReplaceParam) {
        if(cmonLog.debugLevel >=cmonLog.DEBUG){
          cmonLog.debugLog(className, methodName, "", "", "Replace param keyword = " + replaceParam.getParam());
        }
        
        // Each param starts from its single path; keyword expansion below may turn it into many
        // queries.
        List<String> queryList = new ArrayList<>();
        String query = replaceParam.getPath();
        
        if(cmonLog.debugLevel >=cmonLog.DEBUG){
          cmonLog.debugLog(className, methodName, "", "", "Replace param query = " + query);
        }
        queryList.add(query);

        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  methodName, "", "", "Going to check if replace param query contains some replace keyword.");
        }
        // Values stored by params earlier in this same loop are already in the map, so a param can
        // use a keyword defined above it in allReplaceParam. Example: if key app#2#P1 holds {x,
        // y}, P1 is the current project and the path is $.apps.app#2.id, the list becomes
        // [$.apps.x.id, $.apps.y.id].
        queryList = getSplittedQueryList(replaceParamValuesMap, urlIndex, queryList);
        
        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  methodName, "", "", "Replace param query list after replacing replace keyword = " + queryList);
        }

        // Keyed by position in queryList so results stay in query order whatever order the workers
        // finish in; several workers write into it at once.
        Map<Integer, Collection<String>> queryResponseMap = new ConcurrentHashMap<Integer, Collection<String>>();

        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  methodName, "", "", "Going to create countdown latch of size = " + queryList.size());
        }
        // queryList always holds at least one query here, so the pool gets between 1 and 10
        // threads; further queries wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(Math.min(10, queryList.size()), new NamedThreadFactory(className));
        // The latch is handed to each worker; await below returns only after it has been counted
        // down once per query.
        CountDownLatch latch = new CountDownLatch(queryList.size());
        for (int i = 0; i < queryList.size(); i++) {
          QueryEvaluatorService queryEvaluatorService = new QueryEvaluatorService(i, queryResponseMap, responseData, queryList.get(i), latch, cmonLog, vector);
          executorService.submit(queryEvaluatorService);
        }
        // Waiting before shutdown and before reading queryResponseMap keeps results from being
        // read while workers are still writing them.
        latch.await();
        executorService.shutdown();
        // Nulling the field keeps the finally block from shutting the pool down a second time.
        executorService = null;
        // Removed only after the latch opens, so no worker of this batch is still running when
        // this URL's entry leaves the monitor's mapping.
        cm_generic_rest_monitor_extended_obj.getUrlVsParsedResponseMapping().remove(vector.getRequestUrl());

        // Assumes result keys run 0..size-1. With split settings, each collection is split and
        // stored again as a LinkedHashSet, which drops duplicates: values [host-1-a, host-1-b]
        // with split char - and pick 0,1 both become host1, leaving {host1}.
        for (int queryResponseIndex = 0; queryResponseIndex < queryResponseMap.size(); queryResponseIndex++) {
          ArrayList<String> vectorNameList = new ArrayList<String>((Collection) queryResponseMap.get(queryResponseIndex));
          if (replaceParam.getSplitChar() != null && replaceParam.getPickIndex() != null) {
            if(cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className,  methodName, "", "", "Going to fill getReplaceParamValuesMap using split char.");
            }
            vectorNameList = getVectorNameListBySplitting(vectorNameList, replaceParam.getSplitChar(), replaceParam.getPickIndex());
            queryResponseMap.put(queryResponseIndex, new LinkedHashSet<String>(vectorNameList));
          }
        }
        // Wraps this URL's results as urlIndex, then query index, then values, the shape every
        // reader of the shared map expects.
        Map tempValue = new ConcurrentHashMap();
        tempValue.put(urlIndex, queryResponseMap);
        // Written under the map's own lock, as getSplittedQueryList and generateGraphData read it.
        // getSplittedQueryList parses these keys as keyword#urlIndex#projectId, so the suffix has
        // to supply the #urlIndex#projectId part.
        synchronized (replaceParamValuesMap) {
          String mapKey = replaceParam.getParam() + vectorURLObj.getSuffix();
          if (replaceParamValuesMap.get(mapKey) == null) {
            replaceParamValuesMap.put(mapKey, tempValue);
          } else {
            // putAll runs after the new entry was added, so an entry already stored for the same
            // urlIndex replaces the one just computed, while entries for other url indexes are
            // carried over.
            tempValue.putAll(replaceParamValuesMap.get(mapKey));
            replaceParamValuesMap.put(mapKey, tempValue);
          }
        }
      }


      //after getting all keywords, perform one-to-one mapping for mapped peers
      for (ReplaceParam replaceParam : allReplaceParam) {

        // Runs only after the first loop, so the values of this param and of its peer are both
        // stored whatever their order in allReplaceParam.
        if (replaceParam.getMappedPeer() != null) {
          String mappedPeerMapKey = replaceParam.getMappedPeer() + vectorURLObj.getSuffix();
          String currentParamMapKey = replaceParam.getParam() + vectorURLObj.getSuffix();

          if(replaceParamValuesMap != null
              && !replaceParamValuesMap.get(mappedPeerMapKey).isEmpty()
              && !replaceParamValuesMap.get(currentParamMapKey).isEmpty()){

            // Walks url indexes and then query indexes from 0, pairing values by insertion order.
            // Example: peer set {id1, id2} and param set {nameA, nameB} store id1 -> nameA and id2
            // -> nameB; sets of different sizes are skipped with only a debug log.
            Map<Integer, Map<Integer, LinkedHashSet<String>>> firstMap = replaceParamValuesMap.get(mappedPeerMapKey);
            Map<Integer, Map<Integer, LinkedHashSet<String>>> secondMap = replaceParamValuesMap.get(currentParamMapKey);
            LinkedHashSet firstSet = null;
            LinkedHashSet secondSet = null;
           
            //iterating over url indexes
            for (int i = 0;  i < firstMap.size(); i++) {
              Map<Integer, LinkedHashSet<String>> firstmap = firstMap.get(i);
              Map<Integer, LinkedHashSet<String>> secondmap = secondMap.get(i);
              //iterating on two set's size
              for (int index2 = 0; index2 < firstmap.size(); index2++) {
                firstSet = (LinkedHashSet) firstmap.get(index2);
                secondSet = (LinkedHashSet) secondmap.get(index2);

                if (firstSet.size() == secondSet.size()) {

                  Iterator firstSetIterator = firstSet.iterator();
                  Iterator secondSetIterator = secondSet.iterator();

                  while (firstSetIterator.hasNext()) {
                    String valueKey = (String) firstSetIterator.next();
                    String valueValue = (String) secondSetIterator.next();
                    //mapped peer and current param value and value peer mapping
                    cm_generic_rest_monitor_extended_obj.getOneToOneMappingMap().put(valueKey, valueValue);
                  }
                } else {
                  if(cmonLog.debugLevel >= cmonLog.DEBUG) {
                    cmonLog.debugLog(className, methodName, "", "", "Vector list is not equal to both Mapped Peer columns, Hence one-to-one mapping not possible.");
                  }
                }
              }
            }
            
            //mapped peer with its parameter
            cm_generic_rest_monitor_extended_obj.getOneToOneMappingMap().put(replaceParam.getMappedPeer(), replaceParam.getParam());

          }
        }

      }

      if(cmonLog.debugLevel >=cmonLog.DEBUG){
        cmonLog.debugLog(className, methodName, "", "", "Replace param values map after evaluating all configured replace param = " + replaceParamValuesMap);
      }

      return true;
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured while getting replace param values. Exception = ", e);
      return false;
    }finally{
      // Reached with a live pool only when an exception skipped the shutdown above; the normal
      // path has already nulled the field.
      if(executorService != null){
        executorService.shutdown();
        executorService = null;
      }
    }
  }


  /**
   * This method is used to create vector name list by executing query.
   * @param testRunValuesMap
   * @param vectorNameList
   * @param path
   * @param queryResponseSet
   * @param delim
   * @param responseData
   * @return true on success, false on failure
   */
  public boolean getVectorNameListForPath(Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> testRunValuesMap, ArrayList<String> vectorNameList,
                                          Path path, ArrayList<String> queryResponseSet, String delim, String responseData, int index, GenericRestConfiguration vector,
                                          cm_generic_rest_monitor_extended cm_generic_rest_monitor_extended_obj) {
    // Builds one level of a vector name: vectorNameList and queryResponseSet bring in the names of
    // the previous level and are cleared and refilled with this level's names. Without a query the
    // names come from defName; with a query each result is appended to the parent names with
    // delim. Returns false after logging any exception.
    String methodName = "getVectorNameListForPath";
    try{
      if(cmonLog.debugLevel >=cmonLog.DEBUG){
        cmonLog.debugLog(className, methodName, "", "", "Method called.");
      }

      List<String> queryList = new ArrayList<String>();
      String query = path.getQuery();

      if(cmonLog.debugLevel >=cmonLog.DEBUG){
        cmonLog.debugLog(className, methodName, "", "", "Vector main query = " + query);
      }


      // setDefName changes the Path itself, so later calls on the same Path see the resolved
      // server name instead of the $SERVER marker.
      if (path.getDefName() != null && (path.getDefName().startsWith("$SERVER"))) {
        String serverName = null;
        serverName = cm_generic_rest_monitor_extended_obj.newMonParam.getCavMonServerName();
        if (serverName == null)
          serverName = "Unknown";
        path.setDefName(serverName);
     }
      
      if (query == null) {
        String defName = path.getDefName();
        if (defName != null) {
          ArrayList<String> tempVectorName = new ArrayList<String>();
          // urlIndex defaults to this call's index. A split entry for defName redirects it: with
          // splitIndexes {2, 1}, values are read from url index 2 and only the value at position 1
          // is used further down.
          Map<Integer, Map<String, int[]>> urlIndexVsKeywordVsSplitIndexes = vector.getUrlIndexVsKeywordVsSplitIndexes();
          int urlIndex = index;
          Map<String, int[]> keywordVsSplitIndexes = null;

          if(urlIndexVsKeywordVsSplitIndexes != null && urlIndexVsKeywordVsSplitIndexes.size() != 0){
            keywordVsSplitIndexes = urlIndexVsKeywordVsSplitIndexes.get(index);

            if(keywordVsSplitIndexes != null && keywordVsSplitIndexes.size() != 0){

              int[] splitIndexes = keywordVsSplitIndexes.get(defName);
              if(splitIndexes != null){
                urlIndex = splitIndexes[0];
              }
            }
          }

          if (vectorNameList.size() == 0) {
            // OverAll and Default, in any letter case, are taken literally and never looked up.
            if(defName.equalsIgnoreCase("OverAll") || defName.equalsIgnoreCase("Default")) {
              tempVectorName.add(defName);
            
            } else {
              
              
              // A defName that already contains # gets only # and the project id appended, so
              // host#3 becomes host#3# followed by the project id.
              String mapKey =  defName + vectorURLObj.getSuffix();
              if(defName.contains("#"))
                mapKey = defName + "#" + vectorURLObj.getProjectId();
              
              // When no values are stored for this key and url index, defName itself becomes the
              // single name.
              if(testRunValuesMap.get(mapKey) != null && testRunValuesMap.get(mapKey).get(urlIndex) != null) {           
                Iterator response = null;
                if(keywordVsSplitIndexes == null || keywordVsSplitIndexes.size() == 0) {
                  // Only the values of query index 0 are read.
                  response=testRunValuesMap.get(mapKey).get(urlIndex).get(0).iterator();
                  while (response.hasNext()) {;
                    String responseString = (String) response.next();
                    //for one to one mapping url
                    if (responseString != null && !responseString.equals("null")) {

                      if(vector.getRequestUrl().contains(responseString) || cm_generic_rest_monitor_extended_obj.getOneToOneMappingMap().containsValue(responseString)){
                        tempVectorName.add(responseString);
                      }
                    } else {
                      tempVectorName.add(defName);
                    }
                  }
                }

                else{
                  // If the split map has entries but none for defName, nothing is added and both
                  // name lists end up empty.
                  if(keywordVsSplitIndexes.get(defName) != null  ){
                    Iterator<String> responseIterator = null;
                    responseIterator = testRunValuesMap.get(mapKey).get(urlIndex).get(0).iterator();

                    String responseString = null;
                    int stringCounter = 0;
                    // Advances to position splitIndexCounter. With values {a, b, c} and counter 1
                    // the walk stops on b; with counter 5 it runs out and keeps the last value, c.
                    int splitIndexCounter = keywordVsSplitIndexes.get(defName)[1];
                    while (responseIterator.hasNext()) {
                      responseString = (String) responseIterator.next();
                      if(splitIndexCounter == stringCounter)
                        break;
                      else
                        stringCounter++;
                    }

                    // The chosen value passes the same URL and mapping check as above, with
                    // defName used for a null value.
                    if (responseString != null && !responseString.equals("null")) {

                      if (vector.getRequestUrl().contains(responseString)
                          || cm_generic_rest_monitor_extended_obj.getOneToOneMappingMap().containsValue(responseString)) {
                        tempVectorName.add(responseString);
                      }
                    } else {
                      tempVectorName.add(defName);
                    }
                  }
                }

              }else{
                tempVectorName.add(defName);
              }
            }

          
          } else {
            // Later levels combine every parent name with every stored value, e.g. parent hostA,
            // delim / and value cpu give hostA/cpu. Unlike the first level, only the request URL
            // check applies and the position from a split entry is not used.
            for (int i = 0; i < vectorNameList.size(); i++) {

              if(defName.equalsIgnoreCase("OverAll") || defName.equalsIgnoreCase("Default")) {
                tempVectorName.add(defName);
              
              } else {
                
                
                String mapKey =  defName + vectorURLObj.getSuffix();
                if(defName.contains("#"))
                  mapKey = defName + "#" + vectorURLObj.getProjectId();
                
                if(testRunValuesMap.get(mapKey) != null && testRunValuesMap.get(mapKey).get(urlIndex) != null) {
                  
                  Iterator response=testRunValuesMap.get(mapKey).get(urlIndex).get(0).iterator();
                  while (response.hasNext()) {
                    String responseString = (String) response.next();
                    //for one to one mapping url
                    if (responseString != null && !responseString.equals("null")) {

                      if(vector.getRequestUrl().contains(responseString)){
                        tempVectorName.add(vectorNameList.get(i) + delim + responseString);
                      }
                    } else {
                      tempVectorName.add(vectorNameList.get(i) + delim + defName);
                    }

                  }

                }else{
                  tempVectorName.add(vectorNameList.get(i) + delim + defName);
                }
              }
            }
          }
          // Both output lists receive the same names in this branch.
          vectorNameList.clear();
          vectorNameList.addAll(tempVectorName);
          queryResponseSet.clear();
          queryResponseSet.addAll(tempVectorName);
        }
      } else {
        // The query is expanded with stored keyword values at this call's url index before it
        // runs.
        queryList.add(query);

        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  methodName, "", "", "Going check if vector main query contains any replace parameter.");
        }

        queryList = getSplittedQueryList(testRunValuesMap, index, queryList);

        Map<Integer, Collection<String>> queryResponseMap = new ConcurrentHashMap<Integer, Collection<String>>();
        // Same parallel run as in getReplaceParamValues; here the pool is shut down only by the
        // finally block.
        executorService = Executors.newFixedThreadPool(Math.min(10, queryList.size()), new NamedThreadFactory(className));
        CountDownLatch latch = new CountDownLatch(queryList.size());
        for (int i = 0; i < queryList.size(); i++) {
          QueryEvaluatorService queryEvaluatorService = new QueryEvaluatorService(i, queryResponseMap, responseData, queryList.get(i), latch, cmonLog, vector);
          executorService.submit(queryEvaluatorService);
        }
        latch.await();
        cm_generic_rest_monitor_extended_obj.getUrlVsParsedResponseMapping().remove(vector.getRequestUrl());

       // queryResponseSetList becomes the new vectorNameList and holds only names that passed the
       // filter; vectorNameTemp becomes the new queryResponseSet and holds a name for every
       // result, filtered or not.
       ArrayList queryResponseSetList = new ArrayList();
        ArrayList<String> vectorNameTemp = new ArrayList<String>();
        // Result index i is paired with parent name i of queryResponseSet, so parents and expanded
        // queries line up by position.
        for (int queryResponseIndex = 0; queryResponseIndex < queryResponseMap.size(); queryResponseIndex++) {

          ArrayList<String> queryResponse = new ArrayList<String>((Collection) queryResponseMap.get(queryResponseIndex));

          // Names are transformed in this order: split, prefix and suffix, special-character
          // replacement; the filter below compares against the transformed names.
          if (path.getSplitChar() != null && path.getPickIndex() != null) {
            if(cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className,  methodName, "", "", "Going to create vector name list using split char.");
            }
            queryResponse = getVectorNameListBySplitting(queryResponse, path.getSplitChar(), path.getPickIndex());
          }


          if(cmonLog.debugLevel >=cmonLog.DEBUG){
            cmonLog.debugLog(className, methodName, "", "", "Going to update query response set with prefix and suffix.");
          }
          queryResponse = createVectorNameWithSuffixPrefix(queryResponse, path);

          if(cmonLog.debugLevel >=cmonLog.DEBUG){
            cmonLog.debugLog(className, methodName, "", "", "Going to update query response set by replacing special characters configured.");
          }
          queryResponse = replaceSpecialCharcter(queryResponse, path.getAllowChar());


          /*Filter list*/
          ArrayList<String> tempVectorName = new ArrayList<String>();
          if (path.getFilter() != null) {

            if(cmonLog.debugLevel >=cmonLog.DEBUG){
              cmonLog.debugLog(className, methodName, "", "", "Going to get Filter list.");
            }

            // A negative filter keeps the names not in the value list; a positive one keeps only
            // listed names.
            tempVectorName = getFilteredVectorList(path.getFilter().getNegativeFilter(), path.getFilter().getValue(),  queryResponse);
          } else {
            tempVectorName.addAll(queryResponse);
          }      

          // An empty result still yields one entry, the CAV_VECTOR placeholder, in both lists so
          // this position is not lost.
          if(queryResponse.size() == 0) {
            vectorNameTemp.add(cm_generic_rest_monitor_extended_obj.CAV_VECTOR);
            queryResponseSetList.add(cm_generic_rest_monitor_extended_obj.CAV_VECTOR);
          }

          /*Merge vector name list with main vector*/
          for (String vectName1:queryResponse) {
            String vectNameTemp = vectName1;
            // A null or text null result becomes defName, and an empty or null defName becomes
            // Default; the filter match below still uses the raw value.
            if (vectName1 == null|| vectName1.equals("null")) {
              vectNameTemp = path.getDefName();
            }
            if(vectNameTemp == null || vectNameTemp.equals("")){
              vectNameTemp = "Default";
            }
            for (String vectorNameFilter:tempVectorName) {
              if(vectName1.equals(vectorNameFilter)){

                // With no parent names the value stands alone; break keeps a name listed twice in
                // the filtered list from being added twice in this branch.
                if (queryResponseSet.size() == 0)
                {
                  queryResponseSetList.add(vectNameTemp);
                  break;
                }
                else {
                  // The parent at this position is extended only when it also appears in
                  // vectorNameList, the filtered names of the previous level; a CAV_VECTOR parent
                  // stays CAV_VECTOR. An exception, such as fewer parents than results, is logged
                  // and the scan goes on.
                  for (String obj:vectorNameList){
                    String vecNameTempValue = null;
                    try{
                      vecNameTempValue = queryResponseSet.get(queryResponseIndex);
                      if(obj.equals(vecNameTempValue))
                      {
                        if(vecNameTempValue.equals(cm_generic_rest_monitor_extended_obj.CAV_VECTOR)){
                          queryResponseSetList.add(cm_generic_rest_monitor_extended_obj.CAV_VECTOR);
                          break;
                        }
                        queryResponseSetList.add(queryResponseSet.get(queryResponseIndex) + delim + vectNameTemp);
                        break;
                      }
                    }catch (Exception e) {
                      cmonLog.stackTraceLog(className, methodName, "", "", "Exception", e);
                    }

                  }
                }
              }
            }
            // The unfiltered list gets an entry for every result, so parents dropped by an earlier
            // filter still carry on here.
            if (queryResponseSet.size() == 0) {
              vectorNameTemp.add(vectNameTemp);
            } else {
              try{
                if(queryResponseSet.get(queryResponseIndex).equals(cm_generic_rest_monitor_extended_obj.CAV_VECTOR)) {
                  vectorNameTemp.add(cm_generic_rest_monitor_extended_obj.CAV_VECTOR);
                }
                else{
                  vectorNameTemp.add(queryResponseSet.get(queryResponseIndex) + delim + vectNameTemp);
                }
              }catch (Exception e) {
                cmonLog.stackTraceLog(className, methodName, "", "", "Exception", e);
              }
            }
          }
        }	
        vectorNameList.clear();
        vectorNameList.addAll(queryResponseSetList);
        queryResponseSet.clear();
        queryResponseSet.addAll(vectorNameTemp);

        // With a replaceVectorKey, this level's raw query results, taken before split, prefix,
        // suffix and filter, are stored as keyword values at this url index for later queries; an
        // entry already stored for the same index wins, as in getReplaceParamValues.
        synchronized (testRunValuesMap) {
          String replaceVectorKey = path.getReplaceVectorKey();

          if (replaceVectorKey != null) {
            String mapKey = replaceVectorKey + vectorURLObj.getSuffix();
            Map tempValue = new ConcurrentHashMap();
            tempValue.put(index, queryResponseMap);
            if (testRunValuesMap.get(mapKey) == null) {
              testRunValuesMap.put(mapKey, tempValue);
            } else {
              tempValue.putAll(testRunValuesMap.get(mapKey));
              testRunValuesMap.put(mapKey, tempValue);
            }
          }
        }
      }
      return true;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured while creating vector names. Exception = ", e);
      return false;
    }finally{
      if(executorService != null){
        executorService.shutdown();
        executorService = null;
      }
    }
  }

  /**
   * Applies each stored keyword of the current project in turn to every query in the list, and
   * returns the same list object, replaced in place when any expansion happened. On an exception,
   * such as a key with fewer than three #-separated parts, the list is returned as it stands and
   * the error is logged only at debug level.
   */
  public List<String> getSplittedQueryList(Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> testRunValuesMap, int index, List<String> queryList) {
    try{
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  "getSplittedQueryList", "", "", "Method called.");
      }
      synchronized (testRunValuesMap) {

        for (String objectKey: testRunValuesMap.keySet()) {

          // key format: keyword#urlIndex#projectId
          String[] splitObject = objectKey.split("#");
          String objectkey = splitObject[0];
          String keyUrlIndex = splitObject[1];
          String keyProjIndex =  splitObject[2]; 
          String oldKeyObj = splitObject[0] + "#";
          String newKeyObject = oldKeyObj + splitObject[1];

          // Keys of other projects are skipped.
          if(!keyProjIndex.equals(vectorURLObj.getProjectId()))
            continue;

          ArrayList<String> tempQueryList = new ArrayList<String>();
          if(cmonLog.debugLevel >= cmonLog.DEBUG) {
            cmonLog.debugLog(className,  "getSplittedQueryList", "", "", "Going to check and replace keyword = " + objectKey);
          }

          for (int i = 0; i < queryList.size(); i++) {

            String keyObjName = objectkey;
            // A query containing keyword#urlIndex has that token replaced. Otherwise only the bare
            // keyword is replaced, and only when the query holds no keyword# token and the key's
            // url index equals the current url id; when this fails the scan of this key stops.
            // Example: key app#2#P1 with url id 2 turns $.apps.app.id into one query per value,
            // with url id 3 into none.
            if (queryList.get(i).indexOf(newKeyObject) == -1) {
              //a bare keyword is replaced only for the current url, otherwise stop
              if (queryList.get(i).indexOf(oldKeyObj) != -1 || queryList.get(i).indexOf(objectkey) == -1
                  || !keyUrlIndex.equals(String.valueOf(vectorURLObj.getUrlId()))) {
                break;
              }
            } else {
              keyObjName = newKeyObject;

            }

            // Query i takes its values from value set i at this call's index, and String.replace
            // substitutes every occurrence of the token.
            if (testRunValuesMap.get(objectKey).get(index).get(i) != null) {
              Iterator it = testRunValuesMap.get(objectKey).get(index).get(i).iterator();
              while (it.hasNext()) {
                String temp = (String) it.next();
                tempQueryList.add(queryList.get(i).replace(keyObjName, temp));
              }
            }
          }
          // The list is swapped only when something was produced, so a keyword with no usable
          // values leaves the queries unchanged.
          if (tempQueryList.isEmpty() == false) {
            queryList.clear();
            queryList.addAll(tempQueryList);
            if(cmonLog.debugLevel >= cmonLog.DEBUG) {
              cmonLog.debugLog(className,  "getSplittedQueryList", "", "", "Vector query list after replacing replace keyword " + objectKey + " = " + queryList);
            }
          }
        }
      }
      return queryList;
    }catch(Exception e) {
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  "getSplittedQueryList", "", "", "Exception occured while checking and splitting vector query. Exception = "+e.getMessage());
      }

      return queryList;
    }
  }

  /**
   * This method is used to get filtered vector list from given negativeFiler and list of filter values
   * @param filter, true if filter is negative
   * @param valueList, filtered values list
   * @param queryResponseList, query response list
   * @return, filtered vector name list.
   */
  public ArrayList<String> getFilteredVectorList(boolean filter, List<String> valueList, ArrayList<String> queryResponseList) {
    // Compares whole names with equals, case sensitive, and keeps duplicates from
    // queryResponseList. Example: names [a, b, c] with values [b] give [a, c] when negative and
    // [b] when positive. Returns null if an exception occurs, such as a null value list.
    String methodName = "getFilteredVectorList";

    try{
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Method called.");
      }

      ArrayList<String> tempVectorName = new ArrayList<String>();
      boolean filterNotFound = true;

      if(filter) {
        
        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  methodName, "", "", "Negative filter is configured.");
        }

        for (String bulidStr: queryResponseList) {
          // filterNotFound is reset for each name and set to true when the name matches a filter
          // value; only names left false are kept.
          filterNotFound=false;
          for (String filtername:valueList) {
            if(bulidStr.equals(filtername) ) {
              filterNotFound = true;
              break;
            }
          }
          if(filterNotFound == false)  
            tempVectorName.add(bulidStr);
        }
      } else {

        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  methodName, "", "", "Positive filter is configured.");
        }

        for (String bulidStr: queryResponseList) {
          for (String filtername:valueList) {
            if(bulidStr.equals(filtername)) {
              tempVectorName.add(bulidStr);
              break;
            }
          }
        }
      }
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Temp filter vector list = "+ tempVectorName);
      }

      return tempVectorName;
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured in generating filter vector list. exception = ", e);
      return null;
    }
  }
  
  /**
   * This method is used to replace special characters.
   * @param queryResponseSet
   * @param allCharValue character that is left as it is
   * @return updated query response set, null on failure
   */
  public ArrayList<String> replaceSpecialCharcter(ArrayList<String> queryResponseSet, String allCharValue) {
    // Reads the global replace characters and separator through the field
    // cm_generic_rest_monitor_extended_obj, not a parameter.
    String methodName = "replaceSpecialCharcter";
    try {

      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "method called.");
      }

      // Holds the comma-separated global replace characters plus the default >, without
      // duplicates.
      Set<String> allCharSet = new HashSet<String>();

      LinkedHashSet<String> temp = new LinkedHashSet<String>();

      //here we are adding global and default values.
      String defaultSpecialChar = ">";
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Default replace characters = "+ defaultSpecialChar);
      }

      if(cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj().getCommonReplaceChars() != null){
        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  methodName, "", "", "Configured replace characters = "+ cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj().getCommonReplaceChars());
        }
        allCharSet.addAll(Arrays.asList(cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj().getCommonReplaceChars().split(",")));
      }


      allCharSet.addAll(Arrays.asList(defaultSpecialChar.split(",")));

      // Each replace character is applied to the whole list in turn. Results pass through a
      // LinkedHashSet, so names that become equal merge: with separator _, a>b and a_b both end as
      // a_b and one entry remains. replaceAll takes the character as a regular expression and the
      // separator as a replacement string, so entries such as . or | match as patterns.
      for (String replaceChar: allCharSet) {
        temp.clear();
        for (String vecData: queryResponseSet) {
          //the allowed character is not replaced
          if(allCharValue!=null){
            // When this replace character equals allCharValue the inner loop stops at once, temp
            // stays empty and the list keeps that character; allCharValue has to match one whole
            // entry to count.
            if(replaceChar.equals(allCharValue)){	
              break;
            } 
          } 
          
            if(vecData.indexOf(replaceChar) != -1){
              vecData = vecData.replaceAll(replaceChar, cm_generic_rest_monitor_extended_obj.getGlobalSettingsObj().getSeparator());
            }
            temp.add(vecData);
        }
        // An empty temp, from an allowed character or an empty list, leaves the list as it was.
        if (temp.size() > 0) {
          queryResponseSet.clear();
          queryResponseSet.addAll(temp);
        }
      }
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "queryResponseSet after replacing special characters = "+queryResponseSet);
      }
      return queryResponseSet;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occur while replacing special characters. Exception = ", e);
      return null;
    }
  }


  /**
   * This method is used to create vector name using suffix-prefix value
   * @param queryResponseSet
   * @param path
   * @return vector names with prefix and suffix
   */
  public ArrayList<String> createVectorNameWithSuffixPrefix(ArrayList<String> queryResponseSet, Path path) {
    // Returns a new list, e.g. prefix p_ and suffix _s turn cpu into p_cpu_s; a missing prefix or
    // suffix adds nothing, and a null name becomes the text null between them. On an exception the
    // given list is returned unchanged.
    String methodName = "createVectorNameWithSuffixPrefix";
    
    if(cmonLog.debugLevel >= cmonLog.DEBUG) {
      cmonLog.debugLog(className,  methodName, "", "", "Method called.");
    }
   
    try {
      String suffixValue = "";
      String prefixValue = "";
      ArrayList<String> temp = new ArrayList<String>();

      if (path.getPrefix() != null) {
        prefixValue = path.getPrefix();
      }
      if (path.getSuffix() != null) {
        suffixValue = path.getSuffix();
      }
      
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Suffix = ["+suffixValue+"], and prefix =["+prefixValue+"]");
      }

      for (String bulidStr: queryResponseSet) {
        bulidStr = prefixValue + bulidStr + suffixValue;
        temp.add(bulidStr);
      }

      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Vector set with prefix and suffix = "+ temp);
      }

      return temp;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured while applying suffix and prefix to  vector name list. Hence returning vector name list value as it is.",  e);
      return queryResponseSet;
    }
  }

  /**
   * This method is used to create a new vector name list by splitting given vector name list.
   * @param vectorNameList
   * @param splitChar
   * @param pickIndex
   * @return split vector name list, or the given list if splitting fails
   */
  public ArrayList<String> getVectorNameListBySplitting(ArrayList<String> vectorNameList, String splitChar, String pickIndex) {
    // Splits each name with splitChar, read as a regular expression by String.split, and joins the
    // picked parts without a separator: host-1-a with - and 0,1 gives host1. Null or text null
    // names stay null. An empty input, a pick index past the end or a non-numeric pick index such
    // as " 1" makes the given list come back unchanged.
    String methodName = "getVectorNameListBySplitting";
    if(cmonLog.debugLevel >= cmonLog.DEBUG) {
      cmonLog.debugLog(className,  methodName, "", "", "Method called.");
    }
    try {
      ArrayList<String> temp = new ArrayList<String>();
      for (String bulidStr: vectorNameList) {
        if (bulidStr != null && !bulidStr.equals("null")) {
          StringBuffer buffer = new StringBuffer();
          String[] index = pickIndex.split(",");
          String[] value = bulidStr.split(splitChar);
          for (String indexValue : index) {
         
            buffer.append(value[Integer.parseInt(indexValue)]); 
          }
          temp.add(buffer.toString());
        } else {
          temp.add(null);
        }
      }
      
      if(temp.size() == 0){
        if (cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  methodName, "", "", "vector name list after applying split char is 0, so returning same vector set as it is.");
        }
        return vectorNameList;
      }
            
      if (cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Vector list after applying split char = " +temp);
      }
      
      return temp;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured while getting vector name using split char. Exception = ", e);
      if (cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Returning same vector set.");
      }
      return vectorNameList;
    }
  }


  /**
   * This method is used to generate graph data values.
   * @param responseData
   * @param queryMainDef
   * @param objectKey
   * @param query
   * @param testRunValuesMap
   * @param graphList
   * @param index
   * @param vector
   */
  protected boolean generateGraphData(String responseData, String queryMainDef, String objectKey, Object query, Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> testRunValuesMap, Map<String, Graph> graphList, int index, GenericRestConfiguration vector) {
    // Expands queryMainDef with stored keyword values using the same matching as
    // getSplittedQueryList, runs every expanded query in parallel, and merges the graphs each
    // worker produced into graphList by graph name, a later query index replacing an earlier graph
    // of the same name. Returns false after logging any exception.
    String methodName = "generateGraphData";
    try {
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Method called.");
      }

      List<String> queryList = new ArrayList<String>();
      queryList.add(queryMainDef);
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Query List before splitting query = "+ queryList);
      }

      synchronized (testRunValuesMap) {

        for (String objectKeyValue: testRunValuesMap.keySet()) {
		
          // key format: keyword#urlIndex#projectId
          String[] splitObject = objectKeyValue.split("#");
          String objectkey = splitObject[0];
          String keyUrlIndex = splitObject[1];
          String keyProjIndex =  splitObject[2]; 
          String oldKeyObj = splitObject[0] + "#";
          String newKeyObject = oldKeyObj + splitObject[1];

          if(!keyProjIndex.equals(vectorURLObj.getProjectId()))
            continue;

          ArrayList<String> tempQueryList = new ArrayList<String>();
          
          for (int i = 0; i < queryList.size(); i++) {
            
            String keyObjName = objectkey;	
            if( queryList.get(i).indexOf(newKeyObject) == -1){
              //a bare keyword is replaced only for the current url, otherwise stop
              if (queryList.get(i).indexOf(oldKeyObj) != -1 || queryList.get(i).indexOf(objectkey) == -1
                  || !keyUrlIndex.equals(String.valueOf(vectorURLObj.getUrlId()))) {
                break;
              }
            }else{
              keyObjName = newKeyObject;

            }

            // For an Attribute with useSingleInQuery above zero, all values of set i go into the
            // query at once, joined with commas in chunks of up to 1000, so 2500 values yield 3
            // queries instead of 2500.
            if (query instanceof Attribute && ((Attribute) query).getUseSingleInQuery() > 0) {
              //values are joined into comma separated chunks of 1000
              List<String> splittedList = createSplittedList(testRunValuesMap.get(objectKeyValue).get(index).get(i), 1000);
              for (String temp : splittedList) {
                tempQueryList.add(queryList.get(i).replace(keyObjName, temp));
              }
            } else {
              Iterator it = testRunValuesMap.get(objectKeyValue).get(index).get(i).iterator();
              while (it.hasNext()) {
                String temp = (String) it.next();
                // A null or text null value replaces the quoted token, quotes included, with bare
                // null, so 'host' becomes null; when the token is not quoted the query keeps it
                // unchanged.
                if(temp == null || temp.equals("null")){
                  tempQueryList.add(queryList.get(i).replace("'" + keyObjName + "'", "null"));
                }else{
                  tempQueryList.add(queryList.get(i).replace(keyObjName, temp));
                }

              }
            }
          }
          if (tempQueryList.size() > 0) {
            queryList.clear();
            queryList.addAll(tempQueryList);
          }
        }
      }
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  methodName, "", "", "Query List after splitting query = "+ queryList);
      }

      Map<Integer, Map<String, Graph>> queryResponseSetList = new ConcurrentHashMap<Integer, Map<String, Graph>>();
      executorService = Executors.newFixedThreadPool(Math.min(10, queryList.size()), new NamedThreadFactory(className));
      CountDownLatch latch = new CountDownLatch(queryList.size());
      for (int i = 0; i < queryList.size(); i++) {

        GraphQueryEvaluatorService queryEvaluatorService = null;
        // Any query that is not an Attribute is cast to OverallMetricAttribute.
        if (query instanceof Attribute) {
          queryEvaluatorService = new GraphQueryEvaluatorService(objectKey, (Attribute) query, i, queryResponseSetList, responseData, queryList.get(i), latch, cmonLog, vector);
        } else {
          queryEvaluatorService = new GraphQueryEvaluatorService(objectKey, (OverallMetricAttribute) query, i, queryResponseSetList, responseData, queryList.get(i), latch, cmonLog, vector);
        }
        executorService.submit(queryEvaluatorService);
      }
      latch.await();
      
      // Called on the class rather than an instance, after all workers are done.
      cm_generic_rest_monitor_extended.getUrlVsParsedResponseMapping().remove(vector.getRequestUrl());
      
      // Null results are skipped.
      for (int i = 0; i < queryResponseSetList.size(); i++) {
        Map<String, Graph> temp = queryResponseSetList.get(i);
        if(temp != null){
          for (String graphName: temp.keySet()) {         
            graphList.put(graphName, temp.get(graphName));
          }
        }
        
      }
      return true;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured in generating graph data. Exception = ", e);
      return false;
    }finally{
      if(executorService != null){
        executorService.shutdown();
        executorService = null;
      }
    }
  }

  /**
   * Joins values with ", " into strings of at most splitLimit values. Example with splitLimit 3
   * and a, b, c, d: when i reaches 3 the string a, b, c is flushed, then d is flushed after the
   * loop, giving two strings. An empty set gives an empty list.
   */
  private List<String> createSplittedList(Set<String> queryResponseSet, int splitLimit) {
    StringBuilder builder = new StringBuilder();
    List<String> values = new ArrayList<String>();
    int i = 0;
    Iterator it = queryResponseSet.iterator();
    int splitLimit1 = -1;

    while (it.hasNext()) {
      i++;
      String temp = (String) it.next();
      int remain = i % splitLimit;
      if (0 == remain) {
        builder.append(", ");
        builder.append(temp);
        values.add(builder.toString());
        builder = new StringBuilder();
      } else {
        if (1 != remain) {
          builder.append(", ");
        }
        builder.append(temp);
      }
    }

    if (builder.length() > 0) {
      values.add(builder.toString());
    }

    return values;
  } 

  /**
   * Returns the distinct results in order. Object elements contribute their field names, not their
   * values, and other elements their text, so [{"a":1,"b":2},"x"] gives {a, b, x}; a JSON null
   * becomes the text null that other methods here test for. Returns null on a parse or read error.
   */
  public LinkedHashSet<String> executeQuery(String text, String query) {
    try {
      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  "executeQuery", "", "", "method called.");
      }
      JsonNode jsonNode = JsonPath.using(conf).parse(text).read(query);
      LinkedHashSet<String> resultValues = new LinkedHashSet<>();

      // With ALWAYS_RETURN_LIST set in conf the result is normally an array; the else branch
      // covers a single node.
      if (jsonNode.isArray()) {
        
        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  "executeQuery", "", "", "query response is in array format.");
        }
        
        Iterator<JsonNode> itr = jsonNode.iterator();
        while (itr.hasNext()) {
          JsonNode node = itr.next();
          if (node.isObject()) {
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
              resultValues.add(fieldNames.next());
            }

          } else {
            resultValues.add(node.asText());
          }
        }
        
      } else {
        if(cmonLog.debugLevel >= cmonLog.DEBUG) {
          cmonLog.debugLog(className,  "executeQuery", "", "", "query response is in object format.");
        }
        resultValues.add(jsonNode.asText());
      }

      if(cmonLog.debugLevel >= cmonLog.DEBUG) {
        cmonLog.debugLog(className,  "executeQuery", "", "", "Query response set = "+ resultValues); 
      }
      return resultValues;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "executeQuery", "", "", "Exception in generating query response list for qury. Exception = ", e);
      return null;
    }
  }
}
