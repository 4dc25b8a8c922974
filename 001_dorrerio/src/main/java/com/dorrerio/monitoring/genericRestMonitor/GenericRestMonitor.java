/*
 * Turns a JSON response into rows of numeric metric values, one row per vector, using the
 * GenericRestModel held in monitorObj. getAndSetData drives each run. createVectors builds the
 * vector names from the configured JSON paths. dataSetter and getAttributeValue then run each
 * metric path's queries and store one Double per attribute index under those names.
 * createVectorToDataMap turns each row into a space-separated string in the caller's map. A
 * "fixed" monitor puts every value in a single row keyed "fixed", while a "dynamic" monitor keeps
 * one row per generated vector and can hand the rows to the subclass filter. Raw text goes through
 * unit stripping, regex extraction, aggregation and byte-unit conversion. Values that still don't
 * parse fall back to the attribute default or NaN. setMonitorObj must be called before
 * getAndSetData, and vecKeyList carries vector names from getAndSetData into dataSetter.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import com.dorrerio.monitoring.genericRestMonitor.GenericRestModel.Vectors.Metrics.MetricPath;
import com.dorrerio.monitoring.genericRestMonitor.GenericRestModel.Vectors.Metrics.MetricPath.Attribute;
import com.dorrerio.monitoring.genericRestMonitor.GenericRestModel.Vectors.Path;
import com.jayway.jsonpath.JsonPath;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

import org.json.JSONException;
import org.json.XML;

/**
 * Base for REST monitors: subclasses supply isDataFromPattern for attributes flagged
 * dataFromPattern, and setFilterData for dynamic monitors with a negative filter; the vector
 * building, JSON querying and value conversion are all implemented here.
 */
public abstract class GenericRestMonitor implements GenericRESTConstant
{
  /**
   * Class label passed as the first argument of every log call in this class.
   */
  private String className = "GenericRestMonitor";
  /**
   * Monitor configuration that every method here reads; it is null until setMonitorObj is called,
   * and getAndSetData dereferences it at once, so it must be set first.
   */
  private GenericRestModel monitorObj = null;
  /**
   * Vector names used to resolve $keyParam in metric paths: getAndSetData fills it for fixed
   * monitors, dataSetter refills it for dynamic monitors whose metric operation is regex, and
   * dataSetter empties it when it finishes.
   */
  private ArrayList<String> vecKeyList = null;
  private CmonLog cmonLog = null;
  /**
   * Read only by the KBPS conversion, where it is integer-divided by 1000 to give the divisor.
   */
  private long interval = 0; 
  
  /**
   * Returns the value of attribute attrIndex taken from the raw text graphData; a null return
   * makes getAttributeValue log an error and fail.
   */
  public abstract Double isDataFromPattern(ArrayList<Attribute> attributeList, int attrIndex, String graphData);
  /**
   * Applies the filter list and negative filter to the dynamic vector rows; a false return makes
   * getAndSetData fail.
   */
  public abstract boolean setFilterData(LinkedHashMap<String, HashMap<Integer, Double>> vectorList, ArrayList<String> filterList, String negativeFilter, String vecPrefix);
  
  public GenericRestModel getMonitorObj()
  {
    return monitorObj;
  }

  public void setMonitorObj(GenericRestModel monitorObj)
  {
    this.monitorObj = monitorObj;
  }

  public GenericRestMonitor(CmonLog cmonLog, long interval)
  {
    this.cmonLog = cmonLog;
    this.interval = interval;
  }
  
  /**
   * Runs one full collection over a response: builds vectors, fills their values, filters them for
   * dynamic monitors, and writes the result into vectorToData. Returns false on any logged failure
   * or caught exception, in which case vectorToData may hold only part of the data.
   */
  public boolean getAndSetData(String response, Map<String, String> vectorToData)
  {
    // Debug messages are built only when debugLevel is at least INFO; the same guard is used
    // throughout this class.
    if(cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");
    }
    
    try
    {
      String type = "";
      LinkedHashMap<String, HashMap<Integer, Double>> vectorList = new LinkedHashMap<String, HashMap<Integer, Double>>();
 
      // The vector type decides the whole flow, so a monitor without it is rejected before any
      // parsing.
      if (monitorObj.getVectors().getType() != null)
      {
        type = monitorObj.getVectors().getType();
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetData", "", "", "monitor type : " + type);
        }
      }
      else
      {
        cmonLog.errorLog(className, "getAndSetData", "", "", "Monitor type must be configured.");
        return false;
      }
      
      // For a fixed monitor the generated names are needed only to match $keyParam, so they are
      // copied to vecKeyList and the map is cleared; the values later go into the single "fixed"
      // row.
      if(type.equalsIgnoreCase("fixed") && monitorObj.getVectors().getPath() != null)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Creating map for replacing the element.");
        }
        
        vecKeyList = new ArrayList<String>();
        if(!createVectors(response, vectorList))
        {
          return false;
        }
        for(String vecKey : vectorList.keySet())
        {
          vecKeyList.add(vecKey);
        }
        
        vectorList.clear();
      }
      
      // For a dynamic monitor the generated names stay as the keys of vectorList, with null values
      // until dataSetter fills them.
      if(type.equalsIgnoreCase("dynamic"))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Going to create vectos for dynamic monitor.");
        }
        
        if(!createVectors(response, vectorList))
        {
          return false;
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Vectors created successfully. Vectors = " + vectorList);
        }
      }
      
      // A copy of the configured metric paths; a null list from the configuration makes the
      // constructor throw, which the catch below turns into false.
      ArrayList<MetricPath> metricPathList = new ArrayList<MetricPath>(monitorObj.getVectors().getMetrics().getMetricPath());
      if (metricPathList != null)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "getAndSetData", "", "", "Going to get graph data.");
        }
        
        if (!dataSetter(response, vectorList, metricPathList, type))
        {
          return false;
        }
      }

      // Filtering happens after dataSetter, so setFilterData sees rows that already hold their
      // values.
      if(type.equalsIgnoreCase("dynamic"))
      {
        Object obj = null;
        ArrayList<String> filterList = null;
        if (monitorObj.getVectors().getFilter() != null)
        {
          // Unchecked cast: the configured filter values are assumed to come back as an ArrayList
          // of strings.
          filterList = (ArrayList<String>) monitorObj.getVectors().getFilter().getValued();
          if (filterList != null)
          {
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
                cmonLog.debugLog(className, "getAndSetData", "", "", "filter list = [ " + filterList + " ]");
              }
          
          String negativeFilter = null;
          // setFilterData runs only when a non-empty negative filter is configured; a filter list
          // without one is logged and otherwise ignored.
          if (monitorObj.getVectors().getFilter().getNegativeFilter() != null && !(monitorObj.getVectors().getFilter().getNegativeFilter().equals("")))
          {
            negativeFilter = monitorObj.getVectors().getFilter().getNegativeFilter();
            String prefix = monitorObj.getVectors().getPrefix();
            if(cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "getAndSetData", "", "", "NegativeFilter = " + negativeFilter + ", Vector prefix = "+ prefix);
            }
            
            if(!setFilterData(vectorList, filterList, negativeFilter, prefix))
            {
              cmonLog.errorLog(className, "getAndSetData", "", "", "Filter list not set successfully.");
              return false;
            }
          }
            else
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "getAndSetData", "", "", "No NegativeFilter attribute is configured in Filter tag. So, no Filter is applied.");
            }
          }
            
        }
          else
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "getAndSetData", "", "", "Filter tag is configured but no filter value is configured.");
            }
          }
      }
        else
      {
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAndSetData", "", "", "Filter tag is not configured.");
          }
        }
      }
      
      // Rows still holding a null value map (vectors that received no data) are skipped while
      // flattening.
      if (!createVectorToDataMap(vectorList, vectorToData))
      {
        return false;
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getAndSetData", "", "", "Vector list = [ " + vectorList + " ]");
      }
  
      return true;
    } 
    catch (Exception e)
    {
      // Any runtime failure, such as a missing configuration node or a bad cast, ends the run here
      // with false.
      cmonLog.errorLog(className, "getAndSetData", "", "", "Exception occur in getAndSet data Menthod. Exception = " + e);
      
      return false;
    }
  }
  
  /**
   * Fills vectorList with the vector names built from each configured path in order, each path's
   * results extending the names from the one before it. Example with separator "_", no prefix and
   * relation not 1: path one yields ["h1","h2"] giving "h1_","h2_"; the last path yields
   * ["d1","d2"] giving "h1_d1","h1_d2","h2_d1","h2_d2". With vectorRelation 1 the last step pairs
   * by position instead, giving "h1_d1","h2_d2". Returns false on an empty path result or any
   * exception.
   */
  public boolean createVectors(String response, LinkedHashMap<String, HashMap<Integer, Double>> vectorList)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "createVectors", "", "", "Method called.");
    }
       
    try
    {
      Object obj = null;
      String vectorPrefix = null;
      // Used when no separator is configured; vectors marked as part of a hierarchy use ">" in its
      // place.
      String vectorSeparator = "_";
      
      if(monitorObj.getVectors().getPath() != null)
      {
        ArrayList<Path> vectorPathList = new ArrayList<Path>(monitorObj.getVectors().getPath());
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "createVectors", "", "", "Vector Path List = " + vectorPathList);
        }
        
        if(monitorObj.getVectors().getPrefix() != null)
        {
          vectorPrefix = monitorObj.getVectors().getPrefix();
        }
        
        if(monitorObj.getVectors().getSeparator() != null)
        {
           vectorSeparator = monitorObj.getVectors().getSeparator();
        }
        if(cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "createVectors", "", "", "Vector Prefix = "+ vectorPrefix +", Vector Separator = "+ vectorSeparator);
        }
        
        // Holds the de-duplicated raw results of the previous path, in order; a later path
        // containing $replaceString substitutes each of these values into its JSON path.
        Set<Object> resultSet = new LinkedHashSet<Object>();
        
        for (int i = 0; i < vectorPathList.size(); i++)
        {
          ArrayList<Object> resultList = new ArrayList<Object>();
          ArrayList<Object> keySetList = new ArrayList<Object>();        

          // The last path gets no trailing separator, so generateVectorFromPatternStr is told
          // whether this is the final path.
          if(vectorPathList.get(i).getjPathValue().contains("$replaceString"))
          {
            if(i == vectorPathList.size()-1)
            {
              generateVectorFromPatternStr(vectorPathList.get(i).getjPathValue(), vectorList, response, resultList, resultSet ,vectorSeparator, vectorPathList.get(i).getIsPartOfHierarchy(), true);
            }
            else
            {
              generateVectorFromPatternStr(vectorPathList.get(i).getjPathValue(), vectorList, response, resultList, resultSet ,vectorSeparator, vectorPathList.get(i).getIsPartOfHierarchy(), false);
            }
          }
          else
          {
            try
            {
              // A null path is logged and skipped, leaving vectorList as it was.
              if (vectorPathList.get(i).getjPathValue() == null)
              {
                cmonLog.errorLog(className, "createVectors", "", "", "No vector path configured for vectorPathList index = " + i + ", So continue to next path.");
                continue;
              }
              else
              {
                // Indefinite JSON paths return a list; a path that returns a map instead fails
                // this cast and is handled in the catch below.
                resultList = (ArrayList<Object>) JsonPath.read(response, vectorPathList.get(i).getjPathValue());
                
                // An empty result for a vector path fails the whole run, because no vector names
                // could be produced from it.
                if (resultList.size() == 0)
                {
                  cmonLog.errorLog(className, "createVectors", "", "", "Returned empty list for the configured vector path. Path = " + vectorPathList.get(i).getjPathValue());
                  return false;
                }
                else
                {
                  // With useAs "key", each result is taken to be a map, and its keys become the
                  // names; for example [{"a":1,"b":2}] gives ["a","b"].
                  if (vectorPathList.get(i).getUseAs() != null && vectorPathList.get(i).getUseAs().equals("key"))
                  {
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                    {
                      cmonLog.debugLog(className, "createVectors", "", "", "vector is created using key for path = " + vectorPathList.get(i).getjPathValue());
                    }
                    
                    Map<Object, Object> linkedHashMap = new LinkedHashMap<Object, Object>();
                    
                    for (int j = 0; j < resultList.size(); j++)
                    {
                      linkedHashMap = (Map<Object, Object>) resultList.get(j);
                      for(Object key : linkedHashMap.keySet())
                      {
                        keySetList.add(key);
                      }
                    }

                    resultList.clear();
                    resultList.addAll(keySetList);
                  }
                }

              }
            } 
            catch (Exception e)
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
              {
                cmonLog.debugLog(className, "createVectors", "", "", "Json Path returning Data in Map for json Path = "+ vectorPathList.get(i).getjPathValue());
              }
              
              Map<Object, Object> linkedHashMap = (LinkedHashMap<Object, Object>) JsonPath.read(response, vectorPathList.get(i).getjPathValue());
              
              for (Object key : linkedHashMap.keySet())
              {
                keySetList.add(key);
              }

              resultList.clear();
              resultList.addAll(keySetList);
            }
            
            // This path's raw results become the substitution values for a following
            // $replaceString path.
            resultSet.clear();
            resultSet.addAll(resultList);
          }
          
          if(cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "createVectors", "", "", "Vector path = " + vectorPathList.get(i).getjPathValue() + ", ResultList = " + resultList);
          }

          // Collects the extended names, which replace vectorList only after every existing name
          // has been processed.
          LinkedHashMap<String, HashMap<Integer, Double>> tempmap = new LinkedHashMap<String, HashMap<Integer, Double>>();
          
          if (vectorList.size() > 0)
          {
            // Counts existing vectors so that, with vectorRelation 1, the j-th vector is paired
            // with the j-th result.
            int j = 0;
                         
            for(String vecKey : vectorList.keySet())
            {              
              // One-to-one mapping: fewer results than existing vectors makes getFinalVector fail
              // on the index and return null, which fails the run.
              if(monitorObj.getVectors().getPath().get(i).getVectorRelation() == 1)
              {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                {
                  cmonLog.debugLog(className, "createVectors", "", "", "vectorRelation is 1. so, vector mapping is one-to-one mapping.");
                }
                
                String vkey = vecKey;
                String vector;
                if(vectorPathList.get(i).getIsPartOfHierarchy())
                {
                  vector = getFinalVector(vectorPathList.size(), i, resultList, vectorPrefix, j, vkey, ">");
                }
                else
                {
                  vector = getFinalVector(vectorPathList.size(), i, resultList, vectorPrefix, j, vkey, vectorSeparator);
                }
                
                if(vector == null)
                {
                  cmonLog.errorLog(className, "createVectors", "", "", "vector is received either null or empty. vector = [ "+ vector +" ]");
                  return false;
                }
                tempmap.put(vector, null);
                j++;
                continue;
              }

              // Otherwise each existing vector is combined with every result, so the count
              // multiplies, e.g. 2 vectors by 3 results gives 6.
              for (int k = 0; k < resultList.size(); k++)
              {              
                String vkey = vecKey;
                String vector;
                if(vectorPathList.get(i).getIsPartOfHierarchy())
                {
                  vector = getFinalVector(vectorPathList.size(), i, resultList, vectorPrefix, k, vkey, ">");
                }
                else
                {
                  vector = getFinalVector(vectorPathList.size(), i, resultList, vectorPrefix, k, vkey, vectorSeparator);
                }
                
                if(vector == null)
                {
                  cmonLog.errorLog(className, "createVectors", "", "", "vector is received either null or empty. vector = [ "+ vector +" ]");
                  return false;
                }
                tempmap.put(vector, null);
              }

            }
            vectorList.clear();
            vectorList.putAll(tempmap);

          } 
          else
          {
            // First path (or vectorList cleared by generateVectorFromPatternStr): results seed the
            // names directly, with a trailing separator unless this is the last path.
            for (int j = 0; j < resultList.size(); j++)
            {
              String vector = "";

              // When this is the last path, the prefix is placed in front, e.g. prefix "p" and
              // result "h1" give "p_h1" with the default separator.
              if (i == vectorPathList.size() - 1)
              {
                if (vectorPrefix != null && !vectorPrefix.equals(""))
                {
                  vector = vectorPrefix + vectorSeparator + resultList.get(j);
                } 
                else
                {
                  vector = resultList.get(j) + "";
                }
                vectorList.put(vector, null);
              } 
              else
              {
                if(vectorPathList.get(i).getIsPartOfHierarchy())
                {
                  vectorList.put(resultList.get(j).toString()+">", null);
                }
                else
                {
                  vectorList.put(resultList.get(j).toString()+vectorSeparator, null);
                }
              }
            }
          }
        }
        if(cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "createVectors", "", "", "vector map = "+ vectorList.keySet());
        }

        return true;
      }
      else
      {
        cmonLog.errorLog(className, "createVectors", "", "", "No vector path is configured in the configuration XML.");
        return false;
      }
    } 
    catch (Exception e)
    {
      cmonLog.errorLog(className, "createVectors", "", "", "Exception occur in creating vector. Exception = "  + e);
      
      return false;
    }
 
    
    
  } 
  
  /**
   * Handles a path containing $replaceString: for each raw value from the previous path it runs
   * the path with that value substituted. Each returned value is appended to every existing vector
   * name that contains the substituted value, and the combined names go into resultList. Example:
   * previous value "h1", vector "h1_", query returns ["d1"], last path: resultList gets "h1_d1".
   */
  private void generateVectorFromPatternStr(String jPath, LinkedHashMap<String, HashMap<Integer, Double>> vectorList, String response, ArrayList<Object> resultList, Set<Object> resultSet, String vectorSeparator, boolean isPartOfHierarchy, boolean isLast)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "generateVectorFromPatternStr", "", "", "Method called");
    }
    
    ArrayList<Object> tempArrayList = null;
    Set<Object> newResultSet = new LinkedHashSet<Object>();
    
    // The last path takes no trailing separator, and this check comes second, so it wins over the
    // hierarchy marker ">".
    if (isPartOfHierarchy)
      vectorSeparator = ">";
    if(isLast)
      vectorSeparator = "";
    
    for (Object res : resultSet)
    {
      String key = res.toString();
      tempArrayList = (ArrayList<Object>) JsonPath.read(response, jPath.replace("$replaceString", key));
      
      newResultSet.addAll(tempArrayList);
      
      for(String vkey : vectorList.keySet())
      {
        // Plain substring test, so a value "h1" also matches a vector named "h10_".
        if(vkey.indexOf(key)!= -1)
        {
          for(Object tempStr : tempArrayList)
          {
            resultList.add(vkey+tempStr+vectorSeparator);
          }
        }
      }
    }
    // The values just returned replace the substitution set, so a further $replaceString path
    // builds on them.
    resultSet.clear();
    resultSet.addAll(newResultSet);
    
    // Cleared so createVectors treats resultList as a fresh set of names, taking its branch for an
    // empty vectorList.
    vectorList.clear();
  }

  /**
   * Runs every configured metric path against the response and stores the values through
   * getAttributeValue. Paths with $keyParam are resolved once per matching vector name. Returns
   * false when a path is unconfigured, when getAttributeValue fails, or on any exception.
   */
  public boolean dataSetter(String response, LinkedHashMap<String, HashMap<Integer, Double>> vectorList, ArrayList<MetricPath> attributeDataList, String type)
  {
    cmonLog.logAlways(className, "dataSetter", "Method called.");
    
    try
    {
      // One map is shared by all metric paths, so a fixed monitor's "fixed" row collects every
      // attribute index from every path.
      HashMap<Integer, Double> fixDataMap = new HashMap<Integer, Double>();
        
      for(int i=0; i<attributeDataList.size(); i++)
      {
        String path = "";
        String key = null;
        
        // A metric path without its JSON path fails the run at once, before any value is stored
        // for it.
        if (attributeDataList.get(i).getmPath() == null)
        {
          cmonLog.errorLog(className, "dataSetter", "", "", "Metric path is not configured.");
          return false;
        }
  
        String metricPath = attributeDataList.get(i).getmPath();
        if (cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "dataSetter", "", "", "metricPath = " + metricPath);
        }
        
        //If operation is regex
        if (attributeDataList.get(i).operation != null && attributeDataList.get(i).operation.equalsIgnoreCase("regex"))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "dataSetter", "", "", "Metric Path contins regex, hence going to match the pattern.");
          }
          String regexPattern = monitorObj.getVectors().getMetrics().getMetricPath().get(i).getRegexPattern();
          
          // For a dynamic monitor with a regex operation, vecKeyList is rebuilt from the current
          // vector names so $keyParam can be matched against them.
          if(monitorObj.getVectors().getType().equalsIgnoreCase("dynamic"))
          {
            vecKeyList = new ArrayList<String>();
            for (String vkey : vectorList.keySet())
            {
              vecKeyList.add(vkey);
            }
          }
        }
        
        //If jPath contains $keyParam then this method will called.
        if(vecKeyList != null && metricPath.indexOf("$keyParam") != -1)
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "dataSetter", "", "", "Metric path contains $keyParam, so replacing path.");
          }
          
          // Filled with the names in vecKeyList that this metric path's regex pattern finds; a
          // null or invalid pattern is logged and leaves it empty.
          ArrayList<String> matchedKey = new ArrayList<String>();
          String regexPattern = monitorObj.getVectors().getMetrics().getMetricPath().get(i).getRegexPattern();
          getGraphValue(vecKeyList, regexPattern, matchedKey);

          // Each matching vector gets its own pass, with its name substituted for $keyParam; with
          // no match the path is run once with key null and $keyParam left as it is.
          if(matchedKey.size()>0)
          {
            for(int k=0; k<matchedKey.size(); k++)
            {
              if(!getAttributeValue(response, vectorList, attributeDataList, type, fixDataMap, i, metricPath, matchedKey.get(k)))
              {
                return false;
              }
            } 
          }
          else
          {
            if(!getAttributeValue(response, vectorList, attributeDataList, type, fixDataMap, i, metricPath, key))
            {
              return false;
            }
          }
        }
        else 
        {
          if(!getAttributeValue(response, vectorList, attributeDataList, type, fixDataMap, i, metricPath, key))
          {
            return false;
          }
        }
       
        // Putting the same shared map again on each pass keeps the "fixed" row pointing at the
        // accumulated values.
        if(type.equalsIgnoreCase("fixed"))
        {
          vectorList.put("fixed", fixDataMap);
        }
      }
      // Emptied at the end so names from this run are not matched again; a later dynamic run
      // without a regex operation then finds no $keyParam match.
      if(vecKeyList != null)
        vecKeyList.clear();
      
      return true;
    } 
    catch (Exception e)
    {
      cmonLog.errorLog(className, "dataSetter", "", "", "Exception occur in setting graph data. Exception = "  + e);
      
      return false;
    }
    
  }
  
  /**
   * Runs the queries for every attribute of metric path indexValue and stores one value per
   * attribute index: in fixDataMap for fixed monitors, or in the matching vector rows of
   * vectorList for dynamic ones. Raw results are turned into strings by getGraphValue or
   * getSingleValue, and then into Doubles with fallbacks. Returns false when an attribute has no
   * name, when no attributes exist, or when isDataFromPattern returns null.
   */
  public boolean getAttributeValue(String response, LinkedHashMap<String, HashMap<Integer, Double>> vectorList, ArrayList<MetricPath> attributeDataList, String type, HashMap<Integer, Double> fixDataMap, int indexValue, String metricPath, String key)
  {
    Object obj = null;
    
    if(attributeDataList.get(indexValue).getAttribute() != null)
    {  
      ArrayList<Attribute> attributeList = new ArrayList<Attribute>(attributeDataList.get(indexValue).getAttribute());
      
      for(int j=0; j<attributeList.size(); j++)
      {
        if(attributeList.get(j).getName() == null)
        {
          cmonLog.errorLog(className, "getAttributeValue", "", "", "Attribute name must be configured.");
          return false;        
        }
        
        // The attribute name is appended to the metric path, e.g. "$.stats." plus "cpu" gives
        // "$.stats.cpu".
        String path = metricPath + attributeList.get(j).getName();
        // Reassigning metricPath keeps the substitution for the following attributes; e.g.
        // "$.hosts.$keyParam." with key "h1" becomes "$.hosts.h1.".
        if(key != null && metricPath.indexOf("$keyParam") != -1)
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAttributeValue", "", "", "Metric Path includes $keyParam, hence it will be replaced.");
          }
          
          metricPath = metricPath.replace("$keyParam", key);
          path = metricPath + attributeList.get(j).getName();
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAttributeValue", "", "", "Updated metricPath = " + path);
          }
        }

        // Type 2 is logged as DERIVED: no query is run, and NaN placeholders are stored in its
        // place.
        int graphType = attributeList.get(j).getType();
        ArrayList<String> graphValue = new ArrayList<String>();
        String graphData = "0";
        Double value = Double.NaN;

        if (graphType != 2)
        {
          try
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "getAttributeValue", "", "", "Going to execute json query = " + path);
            }

            ArrayList<Object> resultSet = null;
            try
            {
              // A definite path returns a single scalar or map instead of a list; that cast
              // failure is handled by wrapping the single value in a list. A path that cannot be
              // read at all throws again and ends up in the outer catch as "NaN".
              resultSet = ((ArrayList<Object>) JsonPath.read(response, path));
            }
            catch(Exception e)
            {
              if(resultSet == null)
              {
                resultSet = new ArrayList<Object>();
                resultSet.add(JsonPath.read(response, path));
              }
            }

            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "getAttributeValue", "", "", "Resultset of query = " + resultSet);
            }

            // A fixed monitor reduces each query to a single value.
            if (type.equalsIgnoreCase("fixed"))
            {
              if (resultSet.size() == 0)
              {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                {
                  cmonLog.debugLog(className, "getAttributeValue", "", "", "Result list is empty. so setting graphValue as NaN.");
                }

                graphValue.add(Double.toString(Double.NaN));
              }
              else
              {
                String operation = attributeDataList.get(indexValue).getOperation();

                if (operation != null)
                {
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                  {
                    cmonLog.debugLog(className, "getAttributeValue", "", "", "Operation = " + operation + "Result list size = " + resultSet.size());
                  }
                  
                  // A regex operation with exactly one result extracts a number from its text; any
                  // other operation, or several results, is aggregated by getSingleValue, e.g.
                  // "sum" over [2,3] gives "5.0".
                  if (operation.equalsIgnoreCase("regex") && resultSet.size() == 1)
                  {
                    graphValue.add(getGraphValue(resultSet.get(0).toString(), indexValue, j, attributeList));
                  }
                  else
                  {
                    graphValue.add(getSingleValue(resultSet, indexValue));
                  }
                }
                else
                {
                  // Without an operation only the first result is used: text starting with "-"
                  // becomes "0", a map is reduced over its values with the default max, and
                  // anything else goes through getGraphValue.
                  Object obj1 = resultSet.get(0);
                  if(resultSet.get(0).toString().startsWith("-")){
                    graphValue.add("0");
                  }
                  else if (obj1 instanceof LinkedHashMap)
                  {
                    graphValue.add(getSingleValue(obj1, indexValue));
                  }
                  else
                  {
                    graphValue.add(getGraphValue(obj1.toString(), indexValue, j, attributeList));
                  }

                }
              }
            }
            else
            {
              // A dynamic monitor keeps one value per result, later paired by position with the
              // vector names.
              if (resultSet.size() > 0)
              {
                for (int i = 0; i < resultSet.size(); i++)
                {
                  Object obj1 = resultSet.get(i);
                  if (obj1 instanceof LinkedHashMap)
                  {
                    graphValue.add(getSingleValue(obj1, indexValue));
                  }
                  else
                  {
                    graphValue.add(getGraphValue(obj1.toString(), indexValue, j, attributeList));
                  }
                }
              }
              else
              {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                {
                  cmonLog.debugLog(className, "getAttributeValue", "", "", "Result list is empty. So setting graphValue as NaN.");
                }

                // With no results, NaN placeholders keep the positions: one for a resolved key,
                // else one per vector.
                if(key != null)
                {
                  graphValue.add(value+"");
                }
                else
                {
                  for(int i=0; i<vectorList.size(); i++)
                  {
                    graphValue.add(value+"");
                  }
                }

              }
            }
          }
              catch (Exception e)
              {
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "getAttributeValue", "", "", "Exception occur in getting graph data from jsonPath Query. Exception = " + e);
            }

            // Any query failure stores a single "NaN", which becomes NaN below.
            graphValue.add("NaN");
          }
        }
        else
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getAttributeValue", "", "", "graphType is set 2(DERIVED) so set the graphData value as NaN.");
          }
          if (type.equalsIgnoreCase("dynamic"))
          {
            for (int i = 0; i < vectorList.keySet().size(); i++)
            {
              graphValue.add(Double.toString(Double.NaN));
            }
          }
          else if (type.equalsIgnoreCase("fixed"))
          {
            graphValue.add(Double.toString(Double.NaN));
          }
        }

        // When dataFromPattern is set, the subclass parses the raw text instead of
        // Double.parseDouble.
        boolean isPattern = false;
        if (attributeList.get(j).getDataFromPattern() != null)
        {
          isPattern = attributeList.get(j).getDataFromPattern().getValue();
        }

        // Vector names in row order; the i-th value below goes to the i-th name here.
        ArrayList<String> keySetList = new ArrayList<String>();
             
        if(type.equalsIgnoreCase("dynamic"))
        {
          if(key != null)
          {           
            keySetList.add(key);
          }
          else
          {
            for (String vectorkey : vectorList.keySet())
            {
              keySetList.add(vectorkey);
            }
          }   
        }
        
        for (int i = 0; i < graphValue.size(); i++)
        {
          // Double.toString(Double.NaN) is "NaN", so the placeholders added above are caught by
          // this test.
          if (graphValue.get(i).equals("NaN"))
            value = Double.NaN;
          else if (isPattern)
          {
            value = isDataFromPattern(attributeList, j, graphValue.get(i));
            if (value == null)
            {
              cmonLog.errorLog(className, "getAttributeValue", "", "", "Error while getting graph data from pattern.");
              return false;
            }
          }
          else
          {
            // Text that does not parse falls back to the attribute's default value, and a default
            // that does not parse either gives NaN.
            try
            {            
              String.format("%.3f", Double.parseDouble(graphValue.get(i)));
              value = Double.parseDouble(graphValue.get(i));
            }
            catch (Exception e)
            {
              cmonLog.errorLog(className, "getAttributeValue", "", "", "EXception occur while parse graph value. so moving towards default value. Exception = " + e);
              try
              {      
                String.format("%.3f", Double.parseDouble(attributeList.get(j).getDefValue()));
                value = Double.parseDouble(attributeList.get(j).getDefValue());
              }
              catch (Exception e1)
              {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                {
                  cmonLog.debugLog(className, "getAttributeValue", "", "", "Exception occur while parse default graph value. Setting default graph value as NaN.");
                }
                String.format("%.3f", Double.NaN);
                value = Double.NaN;
              }
            }
          }

          //Store the graphData into Vecor and Attribute Value.
          if(type.equalsIgnoreCase("fixed"))
          {
            // The attribute index is the column; if a fixed query produced several values, each
            // overwrites the last under the same index.
            fixDataMap.put(Integer.parseInt(attributeList.get(j).getIndex()), value);
          }
          else
          {
            // Values past the last vector name raise an index error here; they are logged as a bad
            // vector relation and dropped.
            String ky = "";
            boolean flag = true;
            try
            {
              ky = (String) keySetList.get(i);
            }
            catch(Exception e)
            {
              cmonLog.errorLog(className, "getAttributeValue", "", "", "Exception occur due to bad vector relation. please check vector relation. Exception = "+e);
              flag = false;
            }
            
            if(flag)
            {
              // Merges into the vector's existing row so values from earlier attributes and metric
              // paths are kept.
              HashMap<Integer,Double> attrValHashMap = new HashMap<Integer,Double>();                        
              if (vectorList.get(ky) != null)
                attrValHashMap = vectorList.get((String)keySetList.get(i));
              attrValHashMap.put(Integer.parseInt(attributeList.get(j).getIndex()), value); 
              vectorList.put((String)keySetList.get(i),attrValHashMap);    
            }
          }
        }
      }
    }
    else
    {
      // A metric path with no attributes fails the whole run.
      cmonLog.errorLog(className, "getAttributeValue", "", "", "No attribute is configured.");
      return false;
    }
    
   return true; 
  }

  /**
   * Adds the vector keys matching the regex pattern to matchedKey.
   */
  private void getGraphValue(ArrayList<String> vectorKeyList, String regexPattern, ArrayList<String> matchedKey)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "getGraphValue", "", "", "Method called.");
    }
    
    try
    {
      Pattern pattern = Pattern.compile(regexPattern.toString());
      
      for(int j=0; j< vectorKeyList.size(); j++)
      {
        if(pattern.matcher(vectorKeyList.get(j)).find())
        {
          matchedKey.add(vectorKeyList.get(j));
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "getGraphValue", "", "", "Exception occur while getting vectorKey" + e);
      cmonLog.stackTraceLog(className, "getGraphValue", "", "", "Exception = ", e);
    }
  }

  /**
   * Turns one raw result into numeric text. Numbers are returned as they are, negative ones become
   * "0", and with convertTo set the number is converted from bytes. Non-numeric text is returned
   * as is for dataFromPattern attributes; otherwise it is split with the metric's regex, or
   * stripped to its first run of digits.
   */
  private String getGraphValue(String graphValue, int IndexValue, int attribIndexValue, ArrayList<Attribute> attributeList)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "getGraphValue", "", "", "Method called.");
    }
    
    double gVal  = Double.NaN;
    String gVal1 = "0";
      
    String operation = monitorObj.getVectors().getMetrics().getMetricPath().get(IndexValue).getOperation();
    String regexPattern = monitorObj.getVectors().getMetrics().getMetricPath().get(IndexValue).getRegexPattern();
    String convertTo = attributeList.get(attribIndexValue).getConvertTo();
  
      try
      {
        // Numeric input, e.g. "2048" with convertTo "KB", gives "2.0".
        gVal = Double.parseDouble(graphValue.toString());
        gVal1 = graphValue;
        if(gVal < 0)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
          {
            cmonLog.debugLog(className, "getGraphValue", "", "", "graphData is negative value. So setting graphData as 0.");
          }
          gVal1= "0";
        }
        else
        {
          if(convertTo != null)
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "getGraphValue", "", "", "conevrtTo = "+ convertTo +" configured by user so going to convert value from bytes to "+ convertTo);
            }
            
            gVal1 = getAndSetConvertGraphValue(gVal, "BYTES", convertTo);
          }
        }
      }
        catch(Exception e)
        {
          // Non-numeric text lands here; attributes parsed by the subclass get the raw text
          // untouched.
          if(attributeList.get(attribIndexValue).getDataFromPattern() != null && attributeList.get(attribIndexValue).dataFromPattern.getValue())
          {
            gVal1 = graphValue;
          }
          // use regex Method
          else if(operation != null && operation.equalsIgnoreCase("regex"))
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
            {
              cmonLog.debugLog(className, "getGraphValue", "", "", "Matching regex for special case(like - 23 MB, 20%, 0 bytes..etc) occur in resultSet of query ");
            }
            
            Pattern pat = Pattern.compile(regexPattern);
            Matcher matcher = pat.matcher(graphValue);
            
            ArrayList<String> regexMatchedList = new ArrayList<String>();

            String temp = graphValue;
            if (temp.startsWith("-"))
            {
              gVal1 = "0";
            }
            else
            {
              // find() is called once per capturing group in the pattern, so a pattern like
              // "([0-9.]+)|([A-Za-z%]+)" with two groups collects "23" and "MB" from "23 MB"; a
              // pattern without groups collects nothing.
              for (int i = 0; i < matcher.groupCount(); i++)
              {
                if (matcher.find())
                {
                  regexMatchedList.add(matcher.group());
                }
              }
              try
              {
                if (!regexMatchedList.equals(null))
                {
                  if (regexMatchedList.size() == 1)
                  {
                    // A single match is taken as the value with no unit.
                    gVal1 = regexMatchedList.get(0).toString();
                  }
                  else
                  {
                    // A second token holding "%" or starting with "(" is treated as a label, not a
                    // unit, so "20" is kept from "20 %".
                    if (regexMatchedList.get(1).indexOf("%") != -1 || regexMatchedList.get(1).startsWith("("))
                    {
                      gVal1 = regexMatchedList.get(0).toString();
                    }
                    else
                    {
                      if (convertTo != null)
                      {
                        // The second token names the source unit, e.g. "23","MB" with convertTo
                        // "KB" gives 23 * 1024 = "23552.0".
                        gVal1 = getAndSetConvertGraphValue(Double.parseDouble(regexMatchedList.get(0).toString()), regexMatchedList.get(1).toString(), convertTo);
                      }
                      else
                      {
                        gVal1 = regexMatchedList.get(0).toString();
                      }
                    }
                  }
                }
              } 
              catch (Exception exc)
              {
                // With no matches the lookup of the second token throws here, and the result stays
                // "0".
                cmonLog.stackTraceLog(className, "getGraphValue", "", "", "Exception occur  while getting value from matching regex. Exception = ", exc);
              }
            }
          
          }
          // convert value from alpha to numeric.
          else
          {
            // Without a regex the first run of digits and dots is taken, e.g. "20%" gives "20".
            Pattern pattern = Pattern.compile("[0-9.]+");
            Matcher matcher = pattern.matcher(graphValue.toString());
            if(matcher.find())
            {
              if(convertTo == null)
              {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                {
                  cmonLog.debugLog(className, "getGraphValue", "", "", "Setting Numeric value as we find data with unit in case of no convertTo configure.");
                }
  
                gVal1 = matcher.group();
              }
              else
              {
                if (cmonLog.debugLevel >= CmonLog.INFO)
                {
                  cmonLog.debugLog(className, "getGraphValue", "", "", "Find AlphaNumeric value because regex is not configure.");
                }
                // With convertTo set, the unit of the text cannot be identified without a regex,
                // so the value becomes NaN.
                gVal1 = Double.NaN+"";
              } 
            }
            else
            {
              // Text with no digits is passed back unchanged; parsing it later fails, so the
              // attribute default is used.
              gVal1 = graphValue;
            }
          }
        }
    return gVal1+"";
  }
  
  /**
   * Converts between BYTES, KB, MB and GB in powers of 1024, plus the BYTES-to-ms and
   * BYTES-to-KBPS cases; unit names match case-insensitively. Any unrecognised pair returns the
   * value unchanged, formatted as a double string.
   */
  private String getAndSetConvertGraphValue(double graphValue, String valFrom, String valTo)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "getAndSetConvertGraphValue", "", "", "method called.");
    }

    double result = graphValue;
    if (valTo.equals(null))
    {
      ; // Do Nothing
    }
    else if (valFrom.equalsIgnoreCase("BYTES"))
    {
      if (valTo.equalsIgnoreCase("KB"))
      {
        result = result / 1024;
      }
      else if (valTo.equalsIgnoreCase("MB"))
      {
        result = result / (1024 * 1024);
      }
      else if (valTo.equalsIgnoreCase("GB"))
      {
        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the product does not
        // overflow.
        result = result / (1024 * 1024 * 1024);
      }
      else if (valTo.equalsIgnoreCase("ms"))
      {
        // Divides by 1,000,000 despite the BYTES source, e.g. 5000000 gives 5.0.
        result = result / 1000000;
      }
      else if (valTo.equalsIgnoreCase("KBPS"))
      {
        // interval / 1000 is integer division: with interval 60000, 614400 bytes gives 600 / 60 =
        // 10.0; an interval of 1500 gives a divisor of 1.
        result = (result / 1024)/(interval/1000);
      }
    }
    else if (valFrom.equalsIgnoreCase("GB"))
    {
      if (valTo.equalsIgnoreCase("MB"))
      {
        result = result * 1024;
      }
      else if (valTo.equalsIgnoreCase("KB"))
      {
        result = result * (1024 * 1024);
      }
      else if (valTo.equalsIgnoreCase("BYTES"))
      {
        result = result * (1024 * 1024 * 1024);
      }
    }
    else if (valFrom.equalsIgnoreCase("MB"))
    {
      if (valTo.equalsIgnoreCase("GB"))
      {
        result = result / 1024;
      }
      else if (valTo.equalsIgnoreCase("KB"))
      {
        result = result * 1024;
      }
      else if (valTo.equalsIgnoreCase("BYTES"))
      {
        result = result * (1024 * 1024);
      }
    }
    else if (valFrom.equalsIgnoreCase("KB"))
    {
      if (valTo.equalsIgnoreCase("GB"))
      {
        result = result / (1024 * 1024);
      }
      else if (valTo.equalsIgnoreCase("MB"))
      {
        result = result / 1024;
      }
      else if (valTo.equalsIgnoreCase("BYTES"))
      {
        result = result * 1024;
      }
    }

    return result + "";
  }

  //Method to get value by performing operation on multiple value returned by jsonPath query .....like MAX, MIN, SUM, AVG, FIRST, LAST.
  private String getSingleValue(Object resultSet, int indexValue)
  {
    double gData = 0.0;

    try 
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getSingleValue", "", "", "Method called.");
      }
      
      String operation = monitorObj.getVectors().getMetrics().getMetricPath().get(indexValue).getOperation();
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getSingleValue", "", "", "operation = " + operation);
      }
      
      // No operation, or an unknown one below, means max.
      if(operation == null)
      {
        operation = "max";
      }
  
      final ArrayList<Double> arrList = new ArrayList<Double>();
      if (resultSet instanceof LinkedHashMap)
      {
        LinkedHashMap<Object, Object> keySet = (LinkedHashMap<Object, Object>) resultSet;
        
        for(Object obj : keySet.keySet())
        {
          arrList.add(Double.parseDouble(keySet.get(obj).toString()));
        }
      } 
      else
      {
        ArrayList<Object> keySet = (ArrayList<Object>) resultSet;
        
        for (Object obj : keySet)
        {
          arrList.add(Double.parseDouble(obj.toString()));
        }
      }
    
      if (operation.equalsIgnoreCase("sum"))
      {
        for (Double value : arrList)
        {
          gData += value;
        }
      }
      else if (operation.equalsIgnoreCase("avg"))
      {
        for (Double value : arrList)
        {
          gData += value;
        }
  
        // An empty list gives 0.0 / 0, which is NaN.
        gData = gData / arrList.size();
      }
      else if (operation.equalsIgnoreCase("max"))
      {
        gData = Collections.max(arrList);
      }
      else if (operation.equalsIgnoreCase("min"))
      {
        gData = Collections.min(arrList);
      }
      else if (operation.equalsIgnoreCase("first"))
      {
        gData = arrList.get(0);
      }
      else if (operation.equalsIgnoreCase("last"))
      {
        gData = arrList.get(arrList.size()-1);
      }
      else
      {
        gData = Collections.max(arrList);
      }
    } 
    catch (Exception e)
    {
      // A non-numeric element, or an empty list for max, min, first or last, lands here as "NaN".
      cmonLog.stackTraceLog(className, "getSingleValue", "", "", "Exception Occured. Exception = ", e);
      return "NaN";
    }
    
    return gData+"";
  }

  /**
   * Writes one entry per vector row into vectorToData: the values are ordered by attribute index
   * and joined with spaces. Example: row "h1_d1" with {1:5.0, 2:0.25} gives "h1_d1" -> "5 0.25".
   * Returns false if any row fails.
   */
  public boolean createVectorToDataMap(LinkedHashMap<String, HashMap<Integer, Double>> vectorList, Map<String, String> vectorToData)
  {
    try
    {
      for (String vector : vectorList.keySet())
      {
        HashMap<Integer, Double> attrValuMap = new HashMap<Integer, Double>();
        attrValuMap = vectorList.get(vector);
        // Vectors that never received data keep a null row and are left out of the output.
        if (attrValuMap == null)
          continue;
        StringBuilder tdrData = new StringBuilder();

        // Reads indices 1 through the map size, so the indices must run from 1 without gaps; a
        // missing index yields null, the unboxing throws, and the method returns false.
        for (int i = 0; i < attrValuMap.size(); i++)
        {
          double val = (Double) attrValuMap.get(i + 1);
          tdrData.append(fmtDouble(val)).append(" ");
        }

        // Slashes are removed and inner spaces become "_", e.g. "/var log " becomes "var_log".
        String vect = vector.replace("/", "").trim();
        vectorToData.put((vect.replaceAll(" ", "_")), tdrData.toString().trim());

        if(cmonLog.debugLevel >= CmonLog.INFO)
        {
          cmonLog.debugLog(className, "createVectorToDataMap", "", "", "vectorMap = " + vectorToData);
        }
      }
      return true;
    } 
    catch (Exception e)
    {
      cmonLog.errorLog(className, "createVectorToDataMap", "", "", "Exception occur in create vectorToData Map. Exception = " + e);
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Extends the existing name vkey with the j-th result. On the last path the prefix goes before
   * the result, using the configured separator or "_": vkey "h1_", prefix "p", result "d1" give
   * "h1_p_d1", or "h1_d1" without a prefix. Earlier paths append the given separator instead, e.g.
   * "h1_d1_". Returns null if j is out of range.
   */
  public String getFinalVector(int vectorPathSize, int index, ArrayList<Object> resultList,  String vectorPrefix, int j, String vkey, String vectorSeparator)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "getFinalVectors", "", "", "Method called.");
    }
    
    try
    {
      String vector;
      if (index == vectorPathSize - 1)
      {
        if (vectorPrefix != null && !vectorPrefix.equals(""))
        {
          vector = vkey + vectorPrefix + (monitorObj.getVectors().getSeparator() != null ? monitorObj.getVectors().getSeparator() : "_") + resultList.get(j);
        }
        else
        {
          vector = vkey + resultList.get(j);
        }
      }
      else
      {
        vector = vkey + resultList.get(j) + vectorSeparator;
      }
      if(cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "getFinalVectors", "", "", "vector Returned = "+ vector);
      }
      
      return vector;
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "getFinalVectors", "", "", "Exception occured while creating final vector. Exception = "+ e);
      return null;
    }
    
  }
  
  /**
   * Keeps up to three decimals with no grouping: 2.34567 gives "2.346", 5.0 gives "5", 1234.5
   * gives "1234.5"; NaN is passed through as "NaN".
   */
  public String fmtDouble(double val)
  {
    DecimalFormat df = new DecimalFormat("###.###");
    if(Double.isNaN(val))
      return val+"";
    return df.format(val);
  }

  /**
   * Converts an XML response into JSON text, indented 4 spaces by org.json, so the JsonPath
   * queries in this class can read it; a conversion error is logged and null returned.
   */
  public String parseXmlToJson(String response)
  {
    String json = null;
    if (cmonLog.debugLevel >= CmonLog.INFO)
    {
      cmonLog.debugLog(className, "parseXmlToJson", "", "", "parseXmlToJson method called.");
    }
    
    try 
    {     
      json = XML.toJSONObject(response).toString(4);
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
      {
        cmonLog.debugLog(className, "parseXmlToJson", "", "", "Response converted successfully from xml to json. Response = " + json);
      }
    }
    catch (JSONException e)
    {
      cmonLog.stackTraceLog(className, "parseXmlToJson", "", "", "Exception occur while converting response from xml to json.", e);
      return null;
    }
    
    return json;
  }
}
