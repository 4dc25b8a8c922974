package com.dorrerio.monitoring.db.nosql;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import monitor.common.CmonLog;

import org.bson.Document;

/**
 * Runs the configured queries through the monitor's entity manager, walks each result by its
 * configured path, and formats the values as separator-terminated fields or per-vector rows.
 */
public class NoSQLDataParser {
  
  
  private static final String className = "NoSQLDataParser";
  
  private cm_generic_nosql_db_monitor monitorObj;
  private CmonLog cmonLog;
  private String separator = " ";
  private String strVectorSeparator = "_";
  private String key;
  private int hierarchyLevel;
  private String[] pathArr = null;
  
  
  /**
   * Status codes returned by the monitor-data methods.
   */
  public static byte EXIT = -1;
  public static byte FALSE = 0;
  public static byte TRUE = 1;
  
  private QueryModel[] queryModels = null;
  
  public NoSQLDataParser(cm_generic_nosql_db_monitor monitorObj, CmonLog cmonLog, String strVectorSeparator) {
    
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
    // The shared separator from cm_generic_nosql_db_monitor replaces the field default.
    this.separator = cm_generic_nosql_db_monitor.separator;
    this.strVectorSeparator = strVectorSeparator;
    // Query models are read once, so configuration changes made after construction are not seen.
    this.queryModels = monitorObj.configuration.getQueryModels();
  }
  
  byte getCustomMonitorData(HashMap<String, String> customMonitorData) {
    final String methodName = "getCustomMonitorData";

    cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");
       
    List dataList;
    String data = "";
    
    StringBuilder customData = new StringBuilder();
    
    try {
      
      /**
       * Iterate through all the queryModels from confriguration and get the data from server using operations and 
       * queries. Parse the data from which we want to monitor.
       */
      for (int i = 0; i < queryModels.length; i++) {
        
        dataList = getDataListFromServer(queryModels[i]);
        
        // A missing result or an out-of-range dataIndex still emits NaN, so each query keeps its
        // position in the output.
        if (dataList != null && (queryModels[i].getDataIndex() < dataList.size()) && (queryModels[i].getDataIndex() >= 0)) {
          Object dataObject = (Object) dataList.get(queryModels[i].getDataIndex());
          setHierarchyLevelKey(queryModels[i].getPath());
         
          cmonLog.debugLog(className, methodName, "", "", "Parsing the vector data with key = " + key + " |hieararchyLevel = " + hierarchyLevel);
          data = parsingDbData(dataObject, key, hierarchyLevel);
          cmonLog.debugLog(className, methodName, "", "", "parsed data = " + data);
          
          /**
           * It will check the data is valid or not after parsing the data and append the separator.
           */
          data = getValidParsedData(data, queryModels[i]);
          cmonLog.debugLog(className, methodName, "", "", "valid parsed data = " + data);
        } else {
          cmonLog.debugLog(className, methodName, "", "", " Invalid Query or Invalid Index for the query = " + queryModels[i].getQuery() + ". Sending NaN.");
          //Sending separator at the end beacuse it is used in get validParsedData funtion. It is not required here. 
          data = "NaN" + separator;
        }
        
        customData.append(data);
      }
      
      // Each query appends at least "NaN", so this only triggers when there are no query models.
      if(customData.length() == 0 || customData == null) {
        cmonLog.errorLog(className, methodName, "", "", "customData is empty.");
        return FALSE;
      }
      
      // The trim removes the separator after the last value.
      customMonitorData.put(NoSQLDBConfiguration.CUSTOM_MONITOR, customData.toString().trim());

    }catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured. ", e);
      return FALSE;
    }
    
    cmonLog.debugLogAlways(className, methodName, "", "", "Data sucessfully fetched. result = " + customData);
    return TRUE; 
   }
  
  /**
   * It is used to parse the path to get the hierarchyLevel for parsing the object.
   * 
   * @param path : path of the data which we want to monitor
   */
  private void setHierarchyLevelKey(String path) {
    final String methodName = "setHierarchyLevelKey";
    
    cmonLog.debugLog(className, methodName, "", "", " Method Called.");
    
    if(path != null && !path.equals("")) {
      cmonLog.debugLog(className, methodName, "", "", "path is not empty. path = " + path);
      // A path "a.b.c" gives hierarchyLevel 2 and key "c". These fields are shared state, so each
      // call must run just before the parsingDbData call for the same path.
      pathArr = path.split("\\.");
      hierarchyLevel = pathArr.length - 1;
      key = pathArr[hierarchyLevel];
    }else {
      //sets the hierarchyLevel as 0 if path is empty.
      hierarchyLevel = 0;
      key = null;
    }
    cmonLog.debugLog(className, methodName, "", "", "set hierarchyLevel = " + hierarchyLevel + " key=" + key);
  }
  
  /**
   * after parsing data we check is data is valid or not. 
   * 1. check if data is empty
   * 2. if data is in big decimal format then send it.
   * 3. check data is mapped with given map or not.
   * 4. if above checks get true then send data otherwise send NaN
   * 
   * @param data
   * @param queryModel
   * @return the valid data or NaN, followed by the separator
   */
  private String getValidParsedData(String data, QueryModel queryModel){
    final String methodName = "getValidParsedData";
    
    cmonLog.debugLog(className, methodName, "", "", " Method Called.");
    
    boolean flagInvalidData = false;
    
    if(data != null && !data.equals("")) {
      try {
        
        //checking data is in big decimak format otherwise it will be getting NumberFormaException
        BigDecimal n = new BigDecimal(data);
        data = n.toPlainString();
      } catch (NumberFormatException e) {
        cmonLog.debugLog(className, methodName, "", "", "parsed data is not in big decimal format. parsedData = " + data);
        flagInvalidData = true;
      }
      
      // look up the data in the mapping. a mapped value is always treated as valid.
      if((queryModel.getMapping() != null) && (queryModel.getMapping().get(data) != null)){
        
        data = queryModel.getMapping().get(data).toString();
         
        flagInvalidData = false;
      }
      if(flagInvalidData) {
        cmonLog.debugLog(className, methodName, "", "", "data = [ "+ data +" ] is not numerical and not mapped properly. Hence Sending NaN. ");
        data = "NaN";
      }
    } else {
      cmonLog.debugLog(className, methodName, "", "", "parsedData is null or empty. Hence sending NaN");
      data = "NaN";
    }
    
    // Every value ends with the separator, including NaN. Callers concatenate values directly and
    // trim the final one.
    data = data + separator;
    
    return data;
  }
  
  
  /**
   * This method is used to fetch the data from the server and to get the data from the object.
   * 
   * -> Iterate on queryModels and get the objects from the server.
   * -> parsing the object using key(last word of path), hierarchyLevel(length of path array).
   * @return list of data per vector, or null on exception
   */
  
  ArrayList<StringBuilder> getVectorMonitorData() {
    
    final String methodName = "getVectorMonitorData";
    
    cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");
    
    List dataList = null;
    String data;
    ArrayList<StringBuilder> dataArrayList;
    
    try {
      
      dataArrayList = new ArrayList<StringBuilder>();
      
      for (int i = 0; i < queryModels.length; i++) {
        
        dataList = getDataListFromServer(queryModels[i]);
        
        // A query with no result appends nothing, unlike getCustomMonitorData, which sends NaN to
        // keep the position.
        if(dataList == null || dataList.size() == 0) {
          cmonLog.debugLog(className, methodName, "", "", "vector data is not found on server. Hence continue to next vectorData");
          continue;
        }
        
        int index = 0;
        
        setHierarchyLevelKey(queryModels[i].getPath());
        
        for (int j = 0; j < dataList.size(); j++) {

          Object obj = (Object) dataList.get(j);
          if(obj instanceof Object[]){
            Object[] arr = (Object[])obj;
            // Empty array rows are skipped without advancing index, so the next row takes this
            // position.
            if(arr.length == 0) {
              cmonLog.debugLog(className,methodName,"","","object is empty.");
              continue;
            }
          }
          data = parsingDbData(obj, key, hierarchyLevel);

          cmonLog.debugLog(className, methodName, "", "", "parsed data = " + data);
          
          data = getValidParsedData(data, queryModels[i]);
          // Row j of every query is appended to builder j. If query 1 returns 3 rows and query 2
          // returns 2, builders 0 and 1 hold two values and builder 2 holds one.
          if(dataArrayList.isEmpty() || (index >= dataArrayList.size())) {
            dataArrayList.add(new StringBuilder().append(data));
          }else {
            dataArrayList.get(index).append(data);
          }
          index++;
          cmonLog.debugLog(className, methodName, "", "","data is added in the list. dataList = " + dataArrayList);
          
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured. ", e);
      return null;
    }
    
    cmonLog.debugLogAlways(className, methodName, "", "", "vector data sucessfully fetched . returning dataList = " + dataArrayList);
    return dataArrayList;
  }
  
  /**
   * This method is used for fetching list of data or data from the mongoDB server based on query.
   * Find, FindOne, Count, FindAndModify will fetch data. and Insert, Update, Remove updates the data and returns no. of updated data.
   * 
   * @return result list, or null if the operation is unknown or an exception occurs
   */
  private List getDataListFromServer(QueryModel queryModel){
    
    final String methodName = "getDataListFromServer";
    
    try {
      cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");
      
      List dataList = null;
      
      cmonLog.debugLog(className, methodName, "", "", " operation = " + queryModel.getOperation());
      
      // Operation names match case-insensitively. Any name outside these two groups leaves
      // dataList null, which callers treat as no data.
      if (queryModel.getOperation().equalsIgnoreCase("remove") || queryModel.getOperation().equalsIgnoreCase("update")
              || queryModel.getOperation().equalsIgnoreCase("insert")) {

        monitorObj.entityManager.getTransaction().begin();

        monitorObj.entityManager.joinTransaction();
        // The affected-row count becomes a one-element list, so write operations are read with
        // dataIndex 0 and an empty path.
        int val = monitorObj.entityManager.createNativeQuery(queryModel.getQuery()).executeUpdate();

        if (val >= 0) {
          dataList = new ArrayList<>();
          dataList.add(val);
        } else {
          cmonLog.debugLog(className, methodName, "", "", "Executed result for " + queryModel.getOperation() + " is -1. Hence sending NaN");
          dataList = new ArrayList<>();
          // The string "NaN" fails the BigDecimal check later and becomes NaN unless the mapping
          // defines it.
          dataList.add("NaN");
        }
        
        monitorObj.entityManager.getTransaction().commit();

      } else if (queryModel.getOperation().equalsIgnoreCase("find")
              || queryModel.getOperation().equalsIgnoreCase("count")
              || queryModel.getOperation().equalsIgnoreCase("findOne")
              || queryModel.getOperation().equalsIgnoreCase("findAndModify")) {

        dataList = monitorObj.entityManager.createNativeQuery(queryModel.getQuery()).getResultList();
      }
      return dataList;
      
    } catch (Exception e) {
      // Any failure, including a null operation, returns null, so one bad query does not stop the
      // others.
      cmonLog.debugLogStackTrace(className, methodName, "", "", "Exception occurred for the query = " + queryModel.getQuery() + " \n . returning null", e);
      if (monitorObj.entityManager != null && monitorObj.entityManager.getTransaction().isActive())
        monitorObj.entityManager.getTransaction().rollback();
      return null;
    }
  }
  
  /**
   * Recursively walks the object down to the given hierarchy level and returns the value stored under key.
   * Lists are joined with spaces.
   * 
   * @param obj object returned by the server
   * @return parsed value, or null if not found
   */
  private String parsingDbData(Object obj, String key, int hierarchyLevel){
    
    final String methodName = "parsingDbData";
    cmonLog.debugLog(className, methodName, "", "", "Method Called. for object = " + obj);
    
    try {
      
      if (obj instanceof Document) {
        // A Document uses up one level before its key is read, so only the last path segment is
        // ever matched; earlier segments only set the depth. With path "x.y" (level 1), the top
        // Document drops to 0 and returns its value under "y".
        hierarchyLevel--;
        Document doc = (Document) obj;
        if (hierarchyLevel == 0) {
          if(doc.get(key) != null) {
            return doc.get(key).toString();
          }else {
            return null;
          }
        } else {
          
          // Below the target depth, every child value is searched in key order and the first
          // non-null result wins, whatever the child's field name.
          String retData;
          Set<String> keys = doc.keySet();
          Iterator itr = keys.iterator();
          while (itr.hasNext()) {
            
            String tkey = (String)itr.next();
            
            Object docObj = doc.get(tkey);
                 
            retData  = parsingDbData(docObj, key, hierarchyLevel);
            
            if(retData != null)
              return retData;
             
          }
          return null;
        }

      } else if (obj instanceof Object[]) {

        Object[] objArr = (Object[]) obj;
        for (int i = 0; i < objArr.length; i++) {
          String retData = parsingDbData(objArr[i], key, hierarchyLevel);
          if(retData != null)
            return retData;
        }
      }else if(obj instanceof ArrayList) {
        // Only ArrayList results are joined, with single spaces; getVectorNameList splits them
        // again on spaces. A list with no value gives null, so the search goes on.
        ArrayList list = (ArrayList)obj;
        StringBuilder listOfData = new StringBuilder(); 
         
        for (Object object2 : list) {
          String retData = parsingDbData(object2, key, hierarchyLevel);
          if(retData != null)
            listOfData.append(retData.trim()+" ");
        }
        return listOfData.length() == 0 ? null : listOfData.toString().trim();
      }else {
        // Scalars are returned only at level 0. A Document entered at level 0 drops to -1, never
        // reaches 0, and yields null.
        if(hierarchyLevel == 0) {
        return obj.toString();
        }else {
          return null;
        }
      }
     
    } catch (Exception e) {
      // Any failure while walking the object, such as a null value reached at level 0, yields
      // null.
      cmonLog.debugLogStackTrace(className, methodName, "", "", "Exception occurred when parsing the object. \n . returning null", e);
    }
    return null;
  }
  
  private ArrayList<StringBuilder> getVectorNameList3(){
    
    final String methodName = "getVectorNameList";
    
    cmonLog.debugLogAlways(className, methodName, "", "", "Method called.");
    
    ArrayList<StringBuilder> vectorNameList = null;
    
    try {
      VectorName[] vectorNameArray = monitorObj.configuration.getVectorNameArray();
      
      vectorNameList = new ArrayList<StringBuilder>();
      
      for (int i = 0; i < vectorNameArray.length; i++) {
        
        List vector = null;
        
        try {
          vector = monitorObj.entityManager.createNativeQuery(vectorNameArray[i].getQuery()).getResultList();
        } catch (Exception e) {
          cmonLog.debugLogStackTrace(className, methodName, "", "", "Exception occured for query = " + vectorNameArray[i].getQuery() + "\n", e);
        }
        
        if(vector == null || vector.size() == 0) {
          cmonLog.debugLog(className, methodName, "", "", "vector name is not found on server. Hence continue to next vectorName");
          continue;
          
        }
        
        int iter = 0;
        String vectorName = "";
        
        setHierarchyLevelKey(vectorNameArray[i].getPath());
      
        for (int j = 0; j < vector.size(); j++) {
          
          vectorName = parsingDbData(vector.get(j), key, hierarchyLevel);
          
          cmonLog.debugLog(className, methodName, "", "", "vectorName = " + vectorName + " after parsingDBData()");

          if(vectorName != null) {
            
            // ">" is always added to the delimiter set here, so it is replaced even when no
            // symbols are configured.
            vectorName = replaceSymbols(vectorName, vectorNameArray[i].getReplace()+">");
            cmonLog.debugLog(className, methodName, "", "", "vectorName = " + vectorName + " after replacing the symbols.");
            
            // Names of later VectorName entries are merged position-wise into the builders created
            // by the first entry that returned values.
            if (vectorNameList.size() != 0 && (iter < vectorNameList.size())) {
              
              if(vectorNameArray[i].isHierarchyPart()){
                cmonLog.debugLog(className, methodName, "", "", "vector name is a part of hierarchy.");
                vectorNameList.get(iter).append(strVectorSeparator+vectorName);
              } else{
                cmonLog.debugLog(className, methodName, "", "", "vector name is not a part of hierarchy.");
                vectorNameList.get(iter).append("_"+vectorName);
              } 
              
               
            } else {
              vectorNameList.add(new StringBuilder().append(vectorName));
            }
            iter++;
           
            cmonLog.debugLog(className, methodName, "", "", "vectorName = " + vectorName + " is added in the vectorNameList. vectorNameList = " + vectorNameList);
            
          }

        }
      }
      
      cmonLog.debugLog(className,methodName,"","","vector names is successfully fetched. vectorNameList = "+vectorNameList);

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured.", e);
      cmonLog.debugLogAlways(className, methodName, "", "", "Exception occured in fetching vector Names.see error logs for more information.");
    }
    
    return vectorNameList;
  }
  
  ArrayList[] getVectorNameList(){
    
    final String methodName = "getVectorNameList";
    
    cmonLog.debugLogAlways(className, methodName, "", "", "Method called.");
    
    ArrayList[] vectorNameList = null;
    
    try {
      VectorName[] vectorNameArray = monitorObj.configuration.getVectorNameArray();
      
      // Slot i belongs to VectorName i. It stays null when that query fails or returns nothing,
      // which makes getVectors return null.
      vectorNameList = new ArrayList[vectorNameArray.length];
      
      for (int i = 0; i < vectorNameArray.length; i++) {
        
        List vector = null;
        
        try {
          vector = monitorObj.entityManager.createNativeQuery(vectorNameArray[i].getQuery()).getResultList();
        } catch (Exception e) {
          cmonLog.debugLogStackTrace(className, methodName, "", "", "Exception occured for query = " + vectorNameArray[i].getQuery() + "\n", e);
        }
        
        if(vector == null || vector.size() == 0) {
          cmonLog.debugLog(className, methodName, "", "", "vector name is not found on server. Hence continue to next vectorName");
          continue;
          
        }
        
        String vectorName = "";
        
        setHierarchyLevelKey(vectorNameArray[i].getPath());
      
        vectorNameList[i] = new ArrayList();
        
        for (int j = 0; j < vector.size(); j++) {
          
          vectorName = parsingDbData(vector.get(j), key, hierarchyLevel);
          cmonLog.debugLog(className, methodName, "", "", "vectorName = " + vectorName + " after parsingDBData()");
          
          if(vectorName != null) {
            // Joined list values are split back into separate names before the symbols are
            // replaced.
            String[] vectorNameArr = vectorName.split(" ");
            for (String str : vectorNameArr) {
              vectorName = replaceSymbols(str, vectorNameArray[i].getReplace());
              vectorNameList[i].add(vectorName);
            }
          }
        }
      }
      
      cmonLog.debugLog(className,methodName,"","","vector names is successfully fetched. vectorNameList = "+vectorNameList);

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured.", e);
      cmonLog.debugLogAlways(className, methodName, "", "", "Exception occured in fetching vector Names.see error logs for more information.");
    }
    
    return vectorNameList;
  }
  
  protected StringBuilder[] getVectors() {
    
    final String methodName = "getVectors";
    
    StringBuilder[] vectorName;
    ArrayList[] vectorNameList;
    
    int vectorSize = 0;
    
    try {

      cmonLog.debugLogAlways(className, methodName, "", "", "Method called.");
      
      vectorNameList = getVectorNameList();

      /**
       * If vector Name list is null then return null.
       */
      if (vectorNameList == null) {
        cmonLog.debugLog(className, methodName, "", "", "vectorNameList is null. Hence returning null.");
        return null;
      }

      /**
       * if any vector name list is null then return null, otherwise find the smallest list size.
       */
      for (int i = 0; i < vectorNameList.length; i++) {

        if (vectorNameList[i] == null) {
          cmonLog.errorLog(className, methodName, "", "", "vectorNameList[" + i + "] is null.");
          return null;
        }

        // The smallest list size is kept, and names past it are dropped. A size of 0 counts as not
        // yet set.
        if (vectorSize == 0) {
          vectorSize = vectorNameList[i].size();
        } else if (vectorNameList[i].size() < vectorSize) {
          vectorSize = vectorNameList[i].size();
        }
      }
      
      cmonLog.debugLog(className, methodName, "", "", "vectorSize = "+vectorSize);
      
      /**
       * Create vectorName stringBuilder array of vector size
       */
      vectorName = new StringBuilder[vectorSize];
      
      /**
       * iterate vectorName stringbuilder , for each vector name we are appending its corresponding hierarchy or name.
       */
      for (int i = 0; i < vectorSize; i++) {
        
        for (int j = 0; j < vectorNameList.length; j++) {
          
          if (vectorNameList[j] == null) {
            return null;
          }
          
          // The first list's value starts each name without a separator. With lists ["a","b","c"]
          // and ["x","y"], the result is "a" + sep + "x" and "b" + sep + "y", where sep is
          // strVectorSeparator for hierarchy parts and "_" otherwise.
          if (vectorName[i] == null) {
            vectorName[i] = new StringBuilder();
            if (vectorNameList[j].get(i) != null)
              vectorName[i].append((String) vectorNameList[j].get(i));
          }else {
            if(monitorObj.configuration.getVectorNameArray()[j].isHierarchyPart()){
              vectorName[i].append(strVectorSeparator+(String) vectorNameList[j].get(i));
            }else {
              vectorName[i].append("_"+(String) vectorNameList[j].get(i));
            }
          }
        }
      }

      cmonLog.debugLog(className, methodName, "", "", "Sending VectorNames : " + vectorName);

      return vectorName;

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception occured while getting the vector name", e);
    }
    return null;
  }
  
  protected String replaceSymbols(String vectorName, String replaceSymbols) {
    
    final String methodName = "replaceSymbols";
    
    cmonLog.debugLog(className, methodName, "", "", "Method called.");
    
    // A null symbol set returns the name untrimmed. Otherwise the name is trimmed before
    // splitting.
    if(replaceSymbols == null)
      return vectorName;
    
    if(vectorName == null)
      return vectorName;
    else
      vectorName = vectorName.trim();
    
    /**
     * get string tokenizer that contains separators as tokens
     */
    StringTokenizer st = new StringTokenizer(vectorName, replaceSymbols);
    
    int tokencount = st.countTokens();
    
    /**
     * join the tokens with "_" in place of the replaced symbols
     */
    if(tokencount >= 1){
      StringBuilder replaced = new StringBuilder();
      while (st.hasMoreElements()) {
                
        int i = 0;
        // The inner loop consumes every token, so the outer loop body runs once.
        while(i < tokencount){
          if(i == 0){
            replaced.append(st.nextToken());
          }else{
            replaced.append("_").append(st.nextToken());
          }
          
          i++;
        }
      }
      
      vectorName = replaced.toString();
    }
    
    return vectorName;
  }
}
