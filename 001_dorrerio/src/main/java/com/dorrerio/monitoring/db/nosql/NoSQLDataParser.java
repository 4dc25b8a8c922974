/*
 * Runs the configured native queries through the monitor's entity manager and turns each result
 * into numeric strings or vector names for a monitor. setHierarchyLevelKey splits each query's
 * path into a key and a depth, held in shared fields. parsingDbData then uses them to walk BSON
 * Documents, arrays and lists and pull out a value, and getValidParsedData normalises that value
 * to a number, a mapped symbol or NaN. getCustomMonitorData joins one value per query into a
 * single line, getVectorMonitorData builds one value line per result row, and getVectors merges
 * the name lists from getVectorNameList into one composite name per vector. Because the key and
 * depth are shared fields, setHierarchyLevelKey must run before each batch of parsingDbData calls.
 */
package com.dorrerio.monitoring.db.nosql;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import monitor.common.CmonLog;

import org.bson.Document;

public class NoSQLDataParser {
  private static final String className = "NoSQLDataParser";
  private cm_generic_nosql_db_monitor monitorObj;
  private CmonLog cmonLog;
  /**
   * Holds this value only until the constructor replaces it with the monitor class's separator;
   * every value getValidParsedData returns ends with it.
   */
  private String separator = " ";
  /**
   * Joins name parts when a vector-name entry is marked as part of the hierarchy; other entries
   * are joined with an underscore.
   */
  private String strVectorSeparator = "_";
  /**
   * Key and depth are written by setHierarchyLevelKey and read by each following parsingDbData
   * call.
   */
  private String key;
  private int hierarchyLevel;
  private String[] pathArr = null;
  /**
   * Read from the configuration once at construction and walked in order by both data methods.
   */
  private QueryModel[] queryModels = null;
	

  public NoSQLDataParser(cm_generic_nosql_db_monitor monitorObj, CmonLog cmonLog, String strVectorSeparator) {
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
    this.separator = cm_generic_nosql_db_monitor.separator;
    this.strVectorSeparator = strVectorSeparator;
    this.queryModels = monitorObj.configuration.getQueryModels();
  }

  /**
   * This method iterates on all the queries and parses the data of each one.
   *
   * @param resultList map that receives the custom monitor data
   * @return TRUE on success, FALSE otherwise
   */
  byte getCustomMonitorData(HashMap<String, String> resultList) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getCustomMonitorData", "", "", "Method Called.");
    }

    String parsedData = "";
    List<?> list = null;
    StringBuilder customData = new StringBuilder();

    try {
      // Each query adds exactly one value, so positions in the output line match query order even
      // when a query yields NaN.
      for (int i = 0; i < queryModels.length; i++) {
        list = getDataListFromServer(queryModels[i]);

        // dataIndex picks one row of the result; a null result or an index outside 0..size-1
        // yields NaN, e.g. index 2 on a two-row result.
        if (list == null || queryModels[i].getDataIndex() >= list.size() || queryModels[i].getDataIndex() < 0) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getCustomMonitorData", "", "", " Invalid Query or Invalid Index for the query = " + queryModels[i].getQuery() + ". Sending NaN.");
          }
          customData.append("NaN").append(separator);
          continue;
        }

        Object resultSet = (Object) list.get(queryModels[i].getDataIndex());
        // Must run before parsingDbData, which reads the key and depth this stores.
        setHierarchyLevelKey(queryModels[i].getPath());

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getCustomMonitorData", "", "", "Parsing the vector data with key = " + key + " |hieararchyLevel = " + hierarchyLevel);
        }

        parsedData = parsingDbData(resultSet, key, hierarchyLevel);

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getCustomMonitorData", "", "", "parsed data = " + parsedData);
        }

        parsedData = getValidParsedData(parsedData, queryModels[i]);

        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getCustomMonitorData", "", "", "valid parsed data = " + parsedData);
        }
        customData.append(parsedData);
      }

      if (customData.length() == 0 || customData == null) {
        cmonLog.errorLog(className, "getCustomMonitorData", "", "", "customData is empty.");
        return FALSE;
      }

      // Trimming removes the separator left after the last value, e.g. "5 NaN 12 " becomes "5 NaN
      // 12" when the separator is a space.
      resultList.put(NoSQLDBConfiguration.CUSTOM_MONITOR, customData.toString().trim());
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getCustomMonitorData", "", "", "Exception occured. ", e);
      return FALSE;
    }

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getCustomMonitorData", "", "", "Data sucessfully fetched. result = " + customData);
    }

    return TRUE;
  }

  /**
   * Keeps the last dotted segment as the key and the number of dots as the depth, e.g.
   * "stats.db.count" gives key "count" and depth 2, and "count" gives key "count" and depth 0;
   * earlier segment names are not stored, only their count.
   */
  private void setHierarchyLevelKey(String path) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "setHierarchyLevelKey", "", "", " Method Called.");
    }
   
    //no path: no key and hierarchy level 0
    if (path == null || path.equals("")) {
      hierarchyLevel = 0;
      this.key = null;
    } else {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "setHierarchyLevelKey", "", "", "path is not empty. path = " + path);
      }

      pathArr = path.split("\\.");

      hierarchyLevel = pathArr.length - 1;

      this.key = pathArr[hierarchyLevel];
    }

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "setHierarchyLevelKey", "", "", "set hierarchyLevel = " + hierarchyLevel + " key=" + key);
    }
  }

  /**
   * Splits the trimmed name on every character of replaceStr and joins the pieces with
   * underscores, e.g. "a-b.c" with "-." gives "a_b_c"; StringTokenizer drops empty tokens, so
   * "a--b" gives "a_b". A null argument returns the name unchanged, and a name made only of
   * delimiter characters comes back trimmed but otherwise as is.
   */
  protected String replaceSymbols(String protoVectorName, String replaceStr) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "replaceSymbols", "", "", "Method called.");
    }

    if (replaceStr == null) {
      return protoVectorName;
    }

    if (protoVectorName == null) {
      return protoVectorName;
    }

    String proto = protoVectorName.trim();
    StringTokenizer st = new StringTokenizer(proto, replaceStr);

    int tokens = st.countTokens();

    if (tokens < 1) {
      return proto;
    }

    StringBuilder rc = new StringBuilder();

    // The inner loop consumes every counted token, so the outer loop body runs once.
    while (st.hasMoreElements()) {
      for (int i = 0; i < tokens; i++) {
        if (i == 0) {
          rc.append(st.nextToken());
        } else {
          rc.append("_").append(st.nextToken());
        }
      }
    }

    return rc.toString();

  }


  /**
   * Turns one raw value into a normalised number, a mapped symbol or NaN, always followed by the
   * separator so callers can concatenate results directly.
   */
  private String getValidParsedData(String parsedData, QueryModel queryModel) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getValidParsedData", "", "", " Method Called.");
    }

    boolean isNaN = false;
    if (parsedData == null || parsedData.equals("")) {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getValidParsedData", "", "", "parsedData is null or empty. Hence sending NaN");
      }
      parsedData = "NaN";
      isNaN = true;
    } else {
      //checking numerical validation
      try {
        // toPlainString drops exponent form, e.g. "1E+3" becomes "1000"; text that is not a number
        // stays unchanged here but is marked NaN.
        parsedData = new BigDecimal(parsedData).toPlainString();
      } catch (NumberFormatException exception) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getValidParsedData", "", "", "parsed data is not in big decimal format. parsedData = " + parsedData);
        }
        isNaN = true;
      }

      //checking symbols mapping
      if (queryModel.getMapping() != null) {
        if (queryModel.getMapping().get(parsedData) != null) {
          parsedData = queryModel.getMapping().get(parsedData).toString();
          isNaN = false;
        }
      }

      if (isNaN) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getValidParsedData", "", "", "data = [ " + parsedData + " ] is not numerical and not mapped properly. Hence Sending NaN. ");
        }
        parsedData = "NaN";
      }
    }

    return parsedData + separator;
  }
  /**
   * Status codes; getCustomMonitorData returns TRUE or FALSE.
   */
  public static byte EXIT = -1;
  
  public static byte FALSE = 0;
  public static byte TRUE  = 1;

  /**
   * This method get the vector based monitor data.
   */
  ArrayList<StringBuilder> getVectorMonitorData() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getVectorMonitorData", "", "", "Method Called.");
    }

    List<?> dataList = null;
    Object object = null;
    ArrayList<StringBuilder> queryResultList = null;
    try {
      queryResultList = new ArrayList<StringBuilder>();
      // Row k of every query is appended to the k-th builder, so each builder holds one vector's
      // values in query order, e.g. two queries with rows (1,2) and (7,8) give "1 7 " and "2 8 "
      // with a space separator.
      for (int i = 0; i < queryModels.length; i++) {
        dataList = getDataListFromServer(queryModels[i]);

        // A query without rows adds no value to any builder.
        if (dataList == null || dataList.size() == 0) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getVectorMonitorData", "", "", "vector data is not found on server. Hence continue to next vectorData");
          }
          continue;
        }

        // Counts only the rows actually used, so skipped empty arrays leave no gaps in builder
        // positions.
        int index = 0;
        setHierarchyLevelKey(queryModels[i].getPath());

        for (int k = 0; k < dataList.size(); k++) {
          object = dataList.get(k);

          if (object instanceof Object[] && ((Object[]) object).length == 0) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "getVectorMonitorData", "", "", "object is empty.");
            }
            continue;
          }
          String parsedData = parsingDbData(object, key, hierarchyLevel);


          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getVectorMonitorData", "", "", "parsed data = " + parsedData);
          }

          parsedData = getValidParsedData(parsedData, queryModels[i]);

          // The first query, or any query with more rows than any before it, opens new builders.
          if (queryResultList.isEmpty() || index >= queryResultList.size()) {
           queryResultList.add(new StringBuilder().append(parsedData));
          } else {
            queryResultList.get(index).append(parsedData);
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getVectorMonitorData", "", "", "data is added in the list. dataList = " + queryResultList);
          }

          index += 1;
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getVectorMonitorData", "", "", "Exception occured. ", e);
      // Any failure discards all rows and returns null rather than partial data.
      return null;
    }

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getVectorMonitorData", "", "", "vector data sucessfully fetched . returning dataList = " + queryResultList);
    }

    return queryResultList;
  }

  /**
   * This method execute the query on DB server and return the result data in a list.
   *
   * @param queryModel
   */
  private List<?> getDataListFromServer(QueryModel queryModel) {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getDataListFromServer", "", "", "Method Called.");
      }

      List result = null;

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getDataListFromServer", "", "", " operation = " + queryModel.getOperation());
      }

      // Write operations run through executeUpdate inside a transaction and return a one-element
      // list holding the affected count, so dataIndex 0 reads it; a negative count becomes the
      // string "NaN" instead.
      if (queryModel.getOperation().equalsIgnoreCase("remove") || queryModel.getOperation().equalsIgnoreCase("update") || queryModel.getOperation().equalsIgnoreCase("insert")) {
        monitorObj.entityManager.getTransaction().begin();
        monitorObj.entityManager.joinTransaction();

        int r = monitorObj.entityManager.createNativeQuery(queryModel.getQuery()).executeUpdate();

        if (r >= 0) {
          result = new ArrayList<Object>();
          result.add(r);
        } else {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getDataListFromServer", "", "", "Executed result for " + queryModel.getOperation() + " is -1. Hence sending NaN");
          }
          result = new ArrayList<Object>();
          result.add("NaN");
        }

        monitorObj.entityManager.getTransaction().commit();

      } else if (queryModel.getOperation().equalsIgnoreCase("find") || queryModel.getOperation().equalsIgnoreCase("count") || queryModel.getOperation().equalsIgnoreCase("findOne") || queryModel.getOperation().equalsIgnoreCase("findAndModify")) {
        result = monitorObj.entityManager.createNativeQuery(queryModel.getQuery()).getResultList();
      }

      return result;
    } catch (Exception e) {
      cmonLog.debugLogStackTrace(className, "getDataListFromServer", "", "", "Exception occurred for the query = " + queryModel.getQuery() + " \n . returning null", e);
      // Rolls back a transaction begun for a write that failed before commit, so the entity
      // manager is not left with an open transaction; the null return makes callers treat the
      // query as failed.
      if (monitorObj.entityManager != null && monitorObj.entityManager.getTransaction().isActive()) {
        monitorObj.entityManager.getTransaction().rollback();
      }
      return null;
    }
  }

  /**
   * This method parsing the DB data(DBObject or DBObject array) and returns the vector or parsedData from query result.
   *
   * @param object
   * @param key
   * @param hierarchyLevel
   */
  private String parsingDbData(Object object, String key, int hierarchyLevel) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "parsingDbData", "", "", "Method Called. for object = " + object);
    }
    try{ 
      // Entering a Document uses up one level of depth. At depth zero the key is read from it;
      // otherwise every field value is searched depth-first and the first non-null match wins.
      // E.g. with depth 2 and key "count", {a:{count:5}} yields "5": the outer Document leaves
      // depth 1 and the inner one depth 0.
      if (object instanceof Document) {
        hierarchyLevel -= 1;
        Document result = (Document) object;

        if (hierarchyLevel == 0) {
          String vector = null;
          if(result.get(key) != null){
            vector = result.get(key).toString();
          }
          return vector;
        } else {

          for (String k : result.keySet()) {
            String data = parsingDbData(result.get(k), key, hierarchyLevel);
            if (data != null) {
              return data;
            }
          }
        }

      } else if (object instanceof Object[]) {
        // Arrays do not consume depth; each element is tried in order and the first non-null
        // result is returned.
        Object result[] = (Object[]) object;
       

        for (int i = 0; i < result.length; i++) {
        
          String data = parsingDbData(result[i], key, hierarchyLevel);
          if (data != null) {
            return data;
          }
        }
      } else if (object instanceof ArrayList) {
         // Lists collect every element's match, trimmed and joined by single spaces, e.g. rows
         // giving 3 and 4 yield "3 4"; with no matches the result is null so callers can skip the
         // value.
         ArrayList arrList = (ArrayList) object;
         StringBuilder data = new StringBuilder();
         for(Object obj : arrList){
            String str = parsingDbData(obj, key, hierarchyLevel);
            if(str != null){
              data.append(str.trim() + " ");
            }          
         }
         String joined = data.toString().trim();
         return joined.length() == 0 ? null : joined;
      } else if (hierarchyLevel == 0) {
        return object.toString();
      }
    } catch(Exception e){
      cmonLog.debugLogStackTrace(className, "parsingDbData", "", "", "Exception occurred when parsing the object. \n . returning null", e);
      return null;
    }

    return null;
  }

  /**
   * Builds one composite name per result row by appending each vector-name query's k-th name to
   * the k-th builder. Names are joined by strVectorSeparator for hierarchy entries and by an
   * underscore otherwise.
   */
  private ArrayList<StringBuilder> getVectorNameList3() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getVectorNameList", "", "", "Method called.");
    }

    ArrayList<StringBuilder> vectorNameList = null;

    try {
      VectorName[] vectorNameArray = monitorObj.configuration.getVectorNameArray();
      vectorNameList = new ArrayList<StringBuilder>();
      List<?> list = null;
      int index = 0;

      for (int i = 0; i < vectorNameArray.length; i++) {
        String vectorName = "";
        list = null;

        try {
          list = monitorObj.entityManager.createNativeQuery(vectorNameArray[i].getQuery()).getResultList();
        } catch (Exception e) {
          cmonLog.debugLogStackTrace(className, "getVectorNameList", "", "", "Exception occured for query = " + vectorNameArray[i].getQuery() + "\n", e);
        }

        if (list == null || list.size() == 0) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getVectorNameList", "", "", "vector name is not found on server. Hence continue to next vectorName");
          }
          continue;
        }

        index = 0;
        setHierarchyLevelKey(vectorNameArray[i].getPath());

        for (int k = 0; k < list.size(); k++) {
          vectorName = parsingDbData(list.get(k), key, hierarchyLevel);

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getVectorNameList", "", "", "vectorName = " + vectorName + " after parsingDBData()");
          }

          // A null row is skipped without advancing index, so the next row fills that position.
          if (vectorName == null) {
            continue;
          }

          // Appending ">" makes that character a delimiter as well, so it is turned into an
          // underscore along with the configured symbols.
          vectorName = replaceSymbols(vectorName, vectorNameArray[i].getReplace() + ">");

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getVectorNameList", "", "", "vectorName = " + vectorName + " after replacing the symbols.");
          }

          if (vectorNameList.size() == 0 || index >= vectorNameList.size()) {
            vectorNameList.add(new StringBuilder().append(vectorName));
          } else if(vectorNameArray[i].isHierarchyPart()) {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "getVectorNameList", "", "", "vector name is a part of hierarchy.");
              }
            vectorNameList.get(index).append(strVectorSeparator + vectorName);
          } else {
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "getVectorNameList", "", "", "vector name is not a part of hierarchy.");
            }
            vectorNameList.get(index).append("_" + vectorName);
          }

          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getVectorNameList", "", "", "vectorName = " + vectorName + " is added in the vectorNameList. vectorNameList = " + vectorNameList);
          }

          index += 1;
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getVectorNameList", "", "", "vector names is successfully fetched. vectorNameList = " + vectorNameList);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getVectorNameList", "", "", "Exception occured." , e);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getVectorNameList", "", "", "Exception occured in fetching vector Names.see error logs for more information.");
      }
    }

    // If an exception interrupts the loop, the names built so far are returned.
    return vectorNameList;
  }
 /**
   * This to get vector name on servers.
   */
  ArrayList[] getVectorNameList() {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "getVectorNameList", "", "", "Method called.");
    }

    ArrayList[] vectorNameList = null;

    try {
      VectorName[] vectorNameArray = monitorObj.configuration.getVectorNameArray();
      // Slot i holds the names from the i-th vector-name query; it stays null when that query
      // fails or returns no rows, which getVectors treats as a failure.
      vectorNameList = new ArrayList[vectorNameArray.length];
      List<?> list = null;

      for (int i = 0; i < vectorNameArray.length; i++) {
        String vectorName = "";
        list = null;

        try {
          list = monitorObj.entityManager.createNativeQuery(vectorNameArray[i].getQuery()).getResultList();
        } catch (Exception e) {
          cmonLog.debugLogStackTrace(className, "getVectorNameList", "", "", "Exception occured for query = " + vectorNameArray[i].getQuery() + "\n", e);
        }

        if (list == null || list.size() == 0) {
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getVectorNameList", "", "", "vector name is not found on server. Hence continue to next vectorName");
          }
          continue;
        }

        // Sets the key and depth for this query before its rows are parsed.
        setHierarchyLevelKey(vectorNameArray[i].getPath());
        vectorNameList[i] = new ArrayList<String>();
          
          for (int k = 0; k < list.size(); k++) {
            vectorName = parsingDbData(list.get(k), key, hierarchyLevel);

            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "getVectorNameList", "", "", "vectorName = " + vectorName + " after parsingDBData()");
            }

            if (vectorName == null) {
              continue;
            }
          // a parsed value may hold several space-separated names
          for (String name : vectorName.split(" ")) {
            // Each character of the replace string becomes an underscore, e.g. a replace string
            // "." turns "db.users" into "db_users"; a null replace string keeps the name.
            vectorNameList[i].add(replaceSymbols(name, vectorNameArray[i].getReplace()));
          }
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getVectorNameList", "", "", "vector names is successfully fetched. vectorNameList = " + vectorNameList);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getVectorNameList", "", "", "Exception occured." , e);
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getVectorNameList", "", "", "Exception occured in fetching vector Names.see error logs for more information.");
      }
    }

    return vectorNameList;
  }
  
  /**
   * Merges the name lists into one name per position i. It starts with the first list's i-th name,
   * then appends each later list's i-th name with strVectorSeparator when that later entry is a
   * hierarchy part, else with an underscore. E.g. lists [db1, db2] and [users, orders], with the
   * second marked hierarchy and separator "/", give "db1/users" and "db2/orders".
   */
  protected StringBuilder[] getVectors() {
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getVectors", "", "", "Method called.");
      }

      ArrayList[] vectorName = getVectorNameList();
      if (vectorName == null) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "getVectors", "", "", "vectorNameList is null. Hence returning null.");
        }
        return null;
      }


      int length = 0;

      // A null slot means some vector-name query produced nothing, so no complete names can be
      // built and null is returned.
      for (int i = 0; i < vectorName.length; i++) {
        if (vectorName[i] == null) {
          cmonLog.errorLog(className, "getVectors", "", "", "vectorNameList[" + i + "] is null.");
          return null;
        } else {
          // length is narrowed to smaller list sizes, so extra names in longer lists are dropped,
          // e.g. sizes 3 and 2 give two vectors.
          if (length == 0) {
            length = vectorName[i].size();
          } else {
            if ( vectorName[i].size() < length) {
              length =  vectorName[i].size();
            }
          }
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getVectors", "", "", "vectorSize = " + length);
      }
      
      StringBuilder vectors[] = new StringBuilder[length] ;
       
          
      for (int i = 0; i < length; i++) {
        for (int j = 0; j < vectorName.length; j++) {

          if (vectorName[j] == null) {
            return null;
          } else {
            if(vectors[i] == null){
              vectors[i] = new StringBuilder();
              if(vectorName[j].get(i)!=null)
              vectors[i].append((String)vectorName[j].get(i));
            } else {
              // The flag is read from configuration entry j, the same entry list j was built from.
              if (monitorObj.configuration.getVectorNameArray()[j].isHierarchyPart()) {
                vectors[i].append(strVectorSeparator +(String)vectorName[j].get(i));
              } else {
                vectors[i].append("_"+(String)vectorName[j].get(i));
              }
            }
          }
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getVectors", "", "", "Sending VectorNames : " + vectors);
      }
      return vectors;
    } catch (Exception e) {
      // Any exception yields null, as do the null checks above, so callers get no vectors rather
      // than partial ones.
      cmonLog.stackTraceLog(className, "getVectors", "", "", "Exception occured while getting the vector name" , e);
    }
     return null;
  }
}
