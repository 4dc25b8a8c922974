package com.dorrerio.monitoring.yarn;

import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Base for readers that turn a JSON response into a map of values. Subclasses supply the parsing
 * for one root key.
 */
public abstract class AbstarctDataReader 
{
  protected CmonLog cmonLog = null;
  protected String className  = "AbstarctDataReader";
  
  /**
   * This method parsed data from response json with the help of given name
   * @param jsondata - json string
   * @param mainKey - to access json root node
   * @param map - hash map in which data will be put
   * @throws Exception 
   */
  public abstract void parseResponseJson(String jsondata, String mainKey, Map<String, Object> map) throws Exception;
  
  /**
   * This method get all the data recursively from json data and convert into a hash map
   * @param info - json data 
   * @param listKey - key whose Json Object holds the child nodes
   * @param nodeKey - key inside the listKey object which holds the child nodes in Json Array form
   * @param resultKey - key whose value names the node
   * @param resultValue - name built so far, parent and child names are joined with "_"
   * @param results - Hash map in which the leaf nodes will be placed by their name
   */
  public void checkAndGetLeafNode(JSONObject info, String listKey, String nodeKey, String resultKey , StringBuilder resultValue, Map<String, JSONObject> results)
  {
    // The name key must be present on every node, or this throws a NullPointerException. It
    // appends to the caller's builder in place.
    resultValue.append(info.get(resultKey).toString());
    
    // A node without a child list is a leaf. It is stored under its full joined name, and a
    // repeated name replaces the earlier entry.
    if(listKey != null && info.get(listKey) != null)
    {
      JSONObject result = (JSONObject) info.get(listKey);
      JSONArray array = null;
      
      // A child list with no child array gives neither recursion nor a leaf, so that node is left
      // out of the results.
      if(result.get(nodeKey) != null)
      {
        array = (JSONArray) result.get(nodeKey);
        
        for(int k = 0; k < array.size(); k++)
        {
          // Each child gets its own builder so sibling names don't run together. For example,
          // "root" with children "a" and "b" gives "root_a" and "root_b", not "root_a_b".
          StringBuilder newresultValue = new StringBuilder();
          newresultValue.append(resultValue.toString() + "_");
          checkAndGetLeafNode((JSONObject) array.get(k), listKey, nodeKey, resultKey, newresultValue, results);
        }
      }
    }
    else
    {
      results.put(resultValue.toString(), info);
    }
  }
}
