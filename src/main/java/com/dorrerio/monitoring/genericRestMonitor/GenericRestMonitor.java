/*
 * Turns a JSON response into per-vector metric values keyed by attribute index, then flattens them
 * into a map from vector name to a space-separated string of numbers. getAndSetData drives each
 * run: createVectors builds vector names from the configured vector paths, dataSetter and
 * getAttributeValue evaluate every metric path and attribute into numbers, a subclass filters
 * dynamic vectors, and createVectorToDataMap writes the output map. A fixed monitor stores all its
 * values under the single key "fixed", while a dynamic monitor keys them by the built vector
 * names. The configuration model must be set before getAndSetData, and vecKeyList carries vector
 * keys from getAndSetData into dataSetter within one run. XML responses can be turned into JSON
 * first with parseXmlToJson.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import com.dorrerio.monitoring.genericRestMonitor.GenericRestModel.Vectors.Path;
import com.dorrerio.monitoring.genericRestMonitor.GenericRestModel.Vectors.Metrics.MetricPath;
import com.dorrerio.monitoring.genericRestMonitor.GenericRestModel.Vectors.Metrics.MetricPath.Attribute;
import com.jayway.jsonpath.JsonPath;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

import org.json.JSONException;
import org.json.XML;

/**
 * Base class for generic REST monitors that builds vectors and graph data from JSON responses.
 */
public abstract class GenericRestMonitor implements GenericRESTConstant {

  /**
   * Passed as the class tag to every log call.
   */
  private String className = "GenericRestMonitor";
  /**
   * Configuration read by nearly every method here (type, vector paths, prefix, separator, metric
   * paths, filter). It is null until setMonitorObj is called, and getAndSetData then fails through
   * its catch and returns false.
   */
  private GenericRestModel monitorObj; 
  /**
   * Vector keys matched against $keyParam patterns in dataSetter. getAndSetData fills it for a
   * fixed monitor that has vector paths, dataSetter rebuilds it for dynamic regex metrics, and
   * dataSetter clears it at the end of each call.
   */
  private ArrayList<String> vecKeyList = null;
  private CmonLog cmonLog; 
  /**
   * Only the KBPS conversion reads this. There it is converted to seconds, so 2500 becomes 2.5.
   */
  private long interval;
  

  public GenericRestMonitor(CmonLog cmonLog, long interval) {
	this.cmonLog = cmonLog;
	this.interval = interval;
  } 
  
  public GenericRestModel getMonitorObj() {
	  return monitorObj;
  }
  
  /**
   * Must be called before getAndSetData or any other method that reads the model.
   */
  public void setMonitorObj( GenericRestModel monitorObj) {
	  this.monitorObj = monitorObj;
  }
  
  /**
   * Runs one full collection for a response and fills dataMap. It returns false on any
   * configuration or parsing failure, and dataMap may then already hold some entries from
   * createVectorToDataMap.
   */
  public boolean getAndSetData(String resultStr, Map<String, String> dataMap) {
		
	cmonLog.debugLogAlways(className, "getAndSetData", "", "", "Method called.");
		
	try {
	  LinkedHashMap<String, HashMap<Integer, Double>> vectors = new LinkedHashMap<String, HashMap<Integer, Double>>();
	  String key = "";
	  String monitorType = null;
			
	  // Any monitor type other than fixed or dynamic skips vector creation and filtering below,
	  // but it still reaches dataSetter.
	  if(monitorObj.getVectors().getType() == null) {
		cmonLog.errorLog(className, "getAndSetData", "", "", "Monitor type must be configured.");
		return false;
	  }
			
	  monitorType = monitorObj.getVectors().getType();
	  cmonLog.debugLog(className, "getAndSetData", "", "", "monitor type : " + monitorType);
			
	  //In the case of fixed, vector is always fixed. Used to replace the vector path
	  if(monitorType.equalsIgnoreCase("fixed") && monitorObj.getVectors().getPath() != null) {
				
		cmonLog.debugLog(className, "getAndSetData", "", "", "Creating map for replacing the element.");
				
		// For a fixed monitor the built vector names are only kept as keys for $keyParam
		// substitution. The data itself still goes under the single "fixed" entry.
		vecKeyList = new ArrayList<String>();
		if(createVectors(resultStr, vectors)) {
		  for(String s : vectors.keySet())
			vecKeyList.add(s); 
		} else
		  return false;
				
		// Clearing is required so the fixed run ends with only the "fixed" key that dataSetter
		// adds. Otherwise each vector name would stay with a null point and be skipped in the
		// output.
		vectors.clear();
	  }
			
	  // A dynamic monitor keeps the built names as the keys of vectors. dataSetter then fills one
	  // index-to-value map per name.
	  if(monitorType.equalsIgnoreCase("dynamic")) {
		cmonLog.debugLog(className, "getAndSetData", "", "", "Going to create vectos for dynamic monitor.");
		if(!createVectors(resultStr, vectors)) 
		  return false;
				
		cmonLog.debugLog(className, "getAndSetData", "", "", "Vectors created successfully. Vectors = " + vectors);
	  }
			
	  ArrayList<MetricPath> metricPathList = new ArrayList<MetricPath>(monitorObj.getVectors().getMetrics().getMetricPath());
			
	  if(metricPathList != null) {
		cmonLog.debugLog(className, "getAndSetData", "", "", "Going to get graph data.");
		// Metric values are read only after vectors exist, because dynamic attributes are paired
		// with vector keys by position.
		if(!dataSetter(resultStr, vectors, metricPathList, monitorType))
		  return false;
	  }
			
	  // Filtering applies only to dynamic monitors, and only when the filter list is present and
	  // NegativeFilter is non-empty. The subclass's setFilterData decides what is removed from
	  // vectors.
	  if(monitorType.equalsIgnoreCase("dynamic")) {
	    ArrayList<String> filterList = null;
				
		if(monitorObj.getVectors().getFilter() != null) {
		  filterList = (ArrayList<String>) monitorObj.getVectors().getFilter().getValued();
						
		  if(filterList != null) {
			cmonLog.debugLog(className, "getAndSetData", "", "", "filter list = [ " + filterList + " ]");
					
			String negativeFilter = monitorObj.getVectors().getFilter().getNegativeFilter();
						
			if(negativeFilter != null && !negativeFilter.equals("")) { 
			  String vectorPrefix = monitorObj.getVectors().getPrefix();
							
			  cmonLog.debugLog(className, "getAndSetData", "", "", "NegativeFilter = " + negativeFilter + ", Vector prefix = " + vectorPrefix);
							
			   //Set filter list
			  boolean isSet = setFilterData(vectors, filterList, negativeFilter, vectorPrefix);
				if(!isSet) {
				  cmonLog.errorLog(className, "getAndSetData", "", "", "Filter list not set successfully.");					
				  return false;
				} 
			} else {
				cmonLog.debugLog(className, "getAndSetData", "", "", "No NegativeFilter attribute is configured in Filter tag. So, no Filter is applied.");
			}
		  } else 
			  cmonLog.debugLog(className, "getAndSetData", "", "", "Filter tag is configured but no filter value is configured.");
		} else
		  cmonLog.debugLog(className, "getAndSetData", "", "", "Filter tag is not configured.");
	  }
			
	  // Converts the collected points into the caller's name-to-values map. Vectors whose point is
	  // still null are left out there.
	  if(!createVectorToDataMap(vectors, dataMap))
		  return false;
			
	  cmonLog.debugLog(className, "getAndSetData", "", "", "Vector list = [ " + vectors + " ]");	
	} catch (Exception e) {
	  // Any runtime failure, such as a missing model section or a bad cast, ends the run as false
	  // instead of propagating.
	  cmonLog.errorLog(className, "getAndSetData", "", "", "Exception occur in getAndSet data Menthod. Exception = " + e);
	  return false;
	} 
		
	return true;
  }
	
  /**
   * Builds vector names level by level, one level per configured path, extending the names already
   * in value at each level. The path at index 0 creates the first level with a trailing separator,
   * and the last path adds the final segment and the prefix. It returns false when a path yields
   * nothing or a name cannot be built.
   */
  public boolean createVectors( String resultStr, LinkedHashMap<String, HashMap<Integer, Double>> value) {		
	cmonLog.debugLogAlways(className, "createVectors", "", "","Method called.");
		
	try {
			
	  String jsonPathQuery = null;	  
			
	  if(monitorObj.getVectors().getPath() != null) { 
		//Create a list of <path>
		ArrayList<Path> vectorPathList = new ArrayList<Path>(monitorObj.getVectors().getPath());
			
		cmonLog.debugLog(className, "createVectors", "", "", "Vector Path List = " + vectorPathList);
			
		// With no prefix configured, no prefix segment is added. The separator defaults to an
		// underscore.
		String VECTOR_PREFIX = null;  
		String VECTOR_SEPARATOR = "_";
			
		//Check whether prefix and separator is configured or not  
		if(monitorObj.getVectors().getPrefix() != null) 
		  VECTOR_PREFIX = monitorObj.getVectors().getPrefix();
					
		if(monitorObj.getVectors().getSeparator() != null) 
		  VECTOR_SEPARATOR = monitorObj.getVectors().getSeparator();
					
		cmonLog.debugLog(className, "createVectors", "", "", "Vector Prefix = " + VECTOR_PREFIX + ", Vector Separator = " + VECTOR_SEPARATOR);
			
		// Holds the raw values found by the previous path. A following $replaceString path
		// substitutes each of them into its JSON path.
		Set<Object> tempData = new LinkedHashSet<Object>();
					
		for(int i = 0; i < vectorPathList.size(); i++) {
		  ArrayList<Object> resultList = new ArrayList<Object>();
		  ArrayList<Object> finalResultList = new ArrayList<Object>();
						
		  // Paths with $replaceString are expanded per previous value, not read once.
		  // generateVectorFromPatternStr puts complete names into resultList and empties value, so
		  // the names are re-added by the else branch below.
		  if(vectorPathList.get(i).getjPathValue().contains("$replaceString")) { 
			if(i == (vectorPathList.size()-1)){
			  generateVectorFromPatternStr(vectorPathList.get(i).getjPathValue(), value, resultStr, resultList, tempData, VECTOR_SEPARATOR, vectorPathList.get(i).getIsPartOfHierarchy(), true );
			}else {
			  generateVectorFromPatternStr(vectorPathList.get(i).getjPathValue(), value, resultStr, resultList, tempData, VECTOR_SEPARATOR, vectorPathList.get(i).getIsPartOfHierarchy(), false );
			}
		  }else {
		    try {
			  //check whether JsonPath is null or not
			  if(vectorPathList.get(i).getjPathValue() == null) {
			    cmonLog.errorLog(className, "createVectors", "", "", "No vector path configured for vectorPathList index = " +i+ ", So continue to next path.");
			    continue;
			  }
				
			  //Evaluate the configured json path on the response.
			  jsonPathQuery = vectorPathList.get(i).getjPathValue();
			  // When the path selects a JSON object rather than an array, the cast to a list
			  // fails. The catch below then reads the object again and uses its keys as the
			  // values.
			  resultList = JsonPath.read(resultStr, jsonPathQuery);
						
			  // One empty vector path aborts the whole vector build, so no vectors are reported
			  // for this response.
			  if(resultList.size() == 0) {
			    cmonLog.errorLog(className, "createVectors", "", "", "Returned empty list for the configured vector path. Path = " + vectorPathList.get(i).getjPathValue());
			      return false;
			  }
				
			  //use as key configured inside vectors file
			  if(vectorPathList.get(i).getUseAs() != null && vectorPathList.get(i).getUseAs().equals("key")) {
			    // With useAs "key", each selected element must be a JSON object, and its member
			    // names become the values. For example, [{"cpu":1,"mem":2}] gives ["cpu","mem"].
			    cmonLog.debugLog(className, "createVectors", "", "", "vector is created using key for path = " +vectorPathList.get(i).getjPathValue());
				for(int li = 0; li < resultList.size(); li++) {
				  LinkedHashMap<String, String> hmap = ((LinkedHashMap<String, String>)resultList.get(li));
				  for(String k : hmap.keySet()) 
				    finalResultList.add(k);
				}
			    resultList.clear();
			    resultList.addAll(finalResultList);
			  }
			} catch (Exception e) {				
			  // Reached when the path returns a map, for example $.servers giving
			  // {"web":{...},"db":{...}}, which yields ["web","db"].
			  cmonLog.debugLog(className, "createVectors", "", "", "Json Path returning Data in Map for json Path = " +vectorPathList.get(i).getjPathValue());
			      LinkedHashMap<String, LinkedHashMap<String, String>> dataMap = (LinkedHashMap<String, LinkedHashMap<String, String>>) JsonPath.read(resultStr, vectorPathList.get(i).getjPathValue());
			      for(String k : dataMap.keySet()) 
				      finalResultList.add(k);
			      resultList.clear();
			      resultList.addAll(finalResultList);			  
		    }
			  
		    // Only paths read directly refresh tempData here. A $replaceString path refreshes it
		    // inside generateVectorFromPatternStr.
		    tempData.clear();	
		    tempData.addAll(resultList);
		  }
		  cmonLog.debugLog(className, "createVectors", "", "", "Vector path = " +vectorPathList.get(i).getjPathValue()+", ResultList = " + resultList);
		  String finalStr = null;
		  //create the vector with vector Relation
		  LinkedHashMap<String, HashMap<Integer, Double>> tempValue =  new LinkedHashMap<String, HashMap<Integer, Double>>(); 
		  // Names from earlier levels exist, so each one is extended with this level's values and
		  // the result replaces value.
		  if(value.size() > 0) { 
		    int index = 0;
		    String vectorKey = "";
			for(Object o : value.keySet()) {
			  vectorKey =  (String) o;
			  // With vectorRelation 1, the n-th existing name is paired with the n-th value. If
			  // there are more names than values, getFinalVector fails and returns null, and the
			  // build fails.
			  if(monitorObj.getVectors().getPath().get(i).getVectorRelation() == 1){ 
				cmonLog.debugLog(className, "createVectors", "", "", "vectorRelation is 1. so, vector mapping is one-to-one mapping.");
				//initially vector is not be null so, it must be added with first vector value with the separator
				//In this way Create vector with prefix, separator and vector relation.
				String k = vectorKey;
				// A path marked as part of the hierarchy joins levels with ">" instead of the
				// configured separator.
				if(monitorObj.getVectors().getPath().get(i).getIsPartOfHierarchy())
				  finalStr = getFinalVector(vectorPathList.size(), i, resultList, VECTOR_PREFIX, index, k, ">"); 
				else
				  finalStr = getFinalVector(vectorPathList.size(), i, resultList, VECTOR_PREFIX, index, k, VECTOR_SEPARATOR);
				index++;
				if(finalStr != null) {
				  tempValue.put(finalStr, null);
				} else {
				  cmonLog.errorLog(className, "createVectors", "", "", "vector is received either null or empty. vector = [ " + finalStr + " ]");
				  return false;
				}
			  } else {
				// Any other relation forms every combination. For example, names {"a_","b_"} and
				// values [x,y] on the last path with no prefix give a_x, a_y, b_x and b_y.
				for(int j = 0; j < resultList.size(); j++) {
					String k = vectorKey;
					if(monitorObj.getVectors().getPath().get(i).getIsPartOfHierarchy())
					  finalStr = getFinalVector(vectorPathList.size(), i, resultList, VECTOR_PREFIX, j, k, ">");  
					else
					  finalStr = getFinalVector(vectorPathList.size(), i, resultList, VECTOR_PREFIX, j, k, VECTOR_SEPARATOR);
					if(finalStr != null) {
					  tempValue.put(finalStr, null);
					} else {
					  cmonLog.errorLog(className, "createVectors", "", "", "vector is received either null or empty. vector = [ " + finalStr + " ]");
					  return false;
					}
				}
			  }		  
			}
			// The old level's names are dropped, so value holds only names of the deepest level
			// built so far.
			value.clear();
			value.putAll(tempValue);
		  } else {
			// Reached on the first path, and after a $replaceString path has emptied value.
			for(int k = 0; k < resultList.size(); k++) {
			String k1 = "";
			// On the last path a non-empty prefix goes in front. For example, prefix "app" with
			// separator "_" and value "web" gives "app_web".
			if(i == (vectorPathList.size()-1)) {
			  if(VECTOR_PREFIX != null && !VECTOR_PREFIX.equals("")) 
				k1 = VECTOR_PREFIX + VECTOR_SEPARATOR + resultList.get(k);
			  else
			    k1 = k1 + resultList.get(k);
						
			  value.put(k1,null);
			} else {
			    // Names from a $replaceString path already carry their trailing separator, so they
			    // are stored unchanged.
			    if(vectorPathList.get(i).getjPathValue().contains("$replaceString"))
			       value.put(resultList.get(k).toString(), null);
			    else if(vectorPathList.get(i).getIsPartOfHierarchy()) 
			       value.put(resultList.get(k).toString()+">", null);
			    else
			       value.put(resultList.get(k).toString()+ VECTOR_SEPARATOR, null);
			  }
			} 
		  }
	   }
			
	   cmonLog.debugLog(className, "createVectors", "", "", "vector map = " + value.keySet());
			
	   } else {
	     cmonLog.errorLog(className, "createVectors", "", "", "No vector path is configured in the configuration XML.");
	     return false;
	   }		
	} catch (Exception e) {
		cmonLog.errorLog(className, "createVectors", "", "", "Exception occur in creating vector. Exception = " + e);
		return false;
	}
	
	return true;  
  }
  
  // Generates vectors by replacing $replaceString in the path with each previously found element
  private void generateVectorFromPatternStr(String path, LinkedHashMap<String, HashMap<Integer, Double>> value, String resultStr, 
	ArrayList<Object> resultList, Set<Object> tempData, String separator,boolean isPartOfHierarchy, boolean hasLast) {
    // For each previous raw value, the path is read with that value in place of $replaceString.
    // Every existing name whose last segment is exactly that value is extended by each result. The
    // extended names go into resultList, and value is emptied for the caller to refill.
    cmonLog.debugLog(className, "generateVectorFromPatternStr", "", "", "Method called");
    Set<Object> tempSet = new LinkedHashSet<Object>();
	    
	ArrayList<Object> contextPath = null;
	    
	// The configured separator is kept for segment matching even when the appended separator
	// becomes ">" or empty.
	String vecSeparator = separator;
	if(isPartOfHierarchy) {
	  separator = ">";
	}
		
	// On the last path nothing is appended after the new segment, so the name ends with the value
	// itself.
	if(hasLast) {
	  separator = "";
	}
	
	for(Object element : tempData) {
		String elementString = element.toString();
		// The substituted path must select an array, because its result is cast to a list.
		contextPath = JsonPath.read(resultStr, path.replace("$replaceString", elementString));
		tempSet.addAll(contextPath);
	    for(String vecString:value.keySet()) {
		  // Only vectors whose last element is exactly this element are extended.
		  if(endsWithElement(vecString, elementString, vecSeparator)){
			// For example, with name "db_" and results [t1,t2] on a non-last, non-hierarchy path
			// with separator "_", the new names are db_t1_ and db_t2_.
			for(Object contextElement : contextPath) {
			  resultList.add(vecString + contextElement + separator);
			}
		  } 
		} 
	}
		
	// The raw results become the values substituted by the next $replaceString path.
	tempData.clear();
	tempData.addAll(tempSet);
	value.clear();
  }
  
  // True when the last element of vecString, followed by its trailing separator, equals elementString
  private boolean endsWithElement(String vecString, String elementString, String separator) {
	// The element must be a whole segment. With separator "_", "db_main_" ends with element "main"
	// because head "db_" ends with "_", but element "ain" fails because head "db_m" does not.
	for(String s : new String[] {separator, ">"}) {
	  if(vecString.endsWith(elementString + s)) {
		String head = vecString.substring(0, vecString.length() - elementString.length() - s.length());
		if(head.isEmpty() || head.endsWith(separator) || head.endsWith(">"))
		  return true;
	  }
	}
	return false;
  }
  
  /**
   * @param resultStr json response
   * @param value vector map to fill
   * @param measurementPathList configured metric paths
   * @param type monitor type
   * @return true: If data set successfully else return false
   */
  public boolean dataSetter(String resultStr, LinkedHashMap<String, HashMap<Integer, Double>> value, ArrayList<MetricPath> measurementPathList, String type) {
	// Evaluates each configured metric path in order and fills value through getAttributeValue. A
	// metric path without mPath fails the whole call.
	cmonLog.logAlways(className, "dataSetter", "Method called.");
	
	try {
	  String graphValue = "";
	  // One map is shared by all metric paths. In a fixed monitor, attributes from different
	  // metric paths therefore land in the same point, and equal indices overwrite one another.
	  HashMap<Integer, Double> point = new HashMap<Integer, Double> ();
	  String keyParam = null;
		
	  for(int i = 0; i < measurementPathList.size(); i++) { 
			
	    if(measurementPathList.get(i).getmPath() != null) {
		  graphValue = measurementPathList.get(i).getmPath();
		  cmonLog.debugLog(className, "dataSetter", "", "", "metricPath = " + graphValue);
				
		  if(measurementPathList.get(i).operation != null && measurementPathList.get(i).operation.equalsIgnoreCase("regex")) {
			cmonLog.debugLogAlways(className, "dataSetter", "", "", "Metric Path contins regex, hence going to match the pattern.");
			String pattern = monitorObj.getVectors().getMetrics().getMetricPath().get(i).getRegexPattern();
			
			// For dynamic regex metrics, the current vector names become the candidates that the
			// metric's regex pattern selects from.
			if(monitorObj.getVectors().getType().equalsIgnoreCase("dynamic")) {
			  // passing whole vectorList to getGraphValue method so that getGraphValue method determine how many times value is need to set
			  vecKeyList = new ArrayList<String>();
			  for(String k: value.keySet()) 
				vecKeyList.add(k);
			}
		  }
						
		  // Each vector key matched by the regex gets its own evaluation, with $keyParam replaced
		  // by that key. When no key matches, the path is evaluated once with a null key, so
		  // $keyParam stays in the path.
		  if((vecKeyList != null) && graphValue.indexOf("$keyParam") != -1) {
			cmonLog.debugLog(className, "dataSetter", "", "", "Metric path contains $keyParam, so replacing path."); 
						
			ArrayList<String> keyList = new ArrayList<String>();				
						
			String pattern = monitorObj.getVectors().getMetrics().getMetricPath().get(i).getRegexPattern();
			//for getting vectors list from the map 
			getGraphValue(vecKeyList, pattern, keyList);
						
			if(keyList.size() > 0) {	
			  for (int di = 0; di < keyList.size(); di++) {
				String key = (String) keyList.get(di);
			    if(!getAttributeValue(resultStr, value, measurementPathList, type, point, i, graphValue, key))
			      return false;
			  }
			} else {
				   if(!getAttributeValue(resultStr, value, measurementPathList, type, point, i, graphValue,keyParam))
                    return false;		  
            }
						
		  } else {
                   if(!getAttributeValue(resultStr, value, measurementPathList, type, point, i, graphValue, keyParam))
                     return false;
		      }
	    } else {
		    cmonLog.errorLog(className, "dataSetter", "", "", "Metric path is not configured.");
		    return false;
		  }
		
		  // Re-putting the same point object after each metric path keeps the "fixed" entry
		  // current.
		  if(type.equalsIgnoreCase("fixed"))
		    value.put("fixed", point);
		}
	      // Cleared and not nulled, so in later calls the $keyParam branch still runs on an empty
	      // list until the list is refilled.
	      if(vecKeyList != null)
	          vecKeyList.clear();
	} catch (Exception e) {
	cmonLog.errorLog(className, "dataSetter", "", "", "Exception occur in setting graph data. Exception = " + e);
	return false;
	}
	
	return true;
  }
  
  /**
   * Reads every attribute of metric path i and stores one number per vector, or one per attribute
   * for a fixed monitor, at the attribute's index. The JSON path queried is the metric path
   * followed directly by the attribute name, for example "$.stats." + "cpu".
   */
  public boolean getAttributeValue(String resultStr, LinkedHashMap<String, HashMap<Integer, Double>> value, 
		   ArrayList<MetricPath> measurementPathList, String type, HashMap<Integer, Double> point, int i, String graphValue, String key) {
	
	ArrayList<Object> resultList = null;
		
	if(measurementPathList.get(i).getAttribute() != null) {
	  ArrayList<Attribute> attributeList = new ArrayList<Attribute>(measurementPathList.get(i).getAttribute());
			
	  for(int j = 0; j < attributeList.size(); j++) {	
				
       if(attributeList.get(j).getName() == null) {
		cmonLog.errorLog(className, "getAttributeValue", "", "", "Attribute name must be configured.");
		return false;
	   }
	   // Attributes are appended with no separator, so the configured metric path must end with
	   // one, such as a dot.
	   String metricPath = graphValue + attributeList.get(j).getName();
					
	   int graphType = attributeList.get(j).getType();
	   ArrayList<String> finalGraphValue = new ArrayList<String>();
	   String defValue = "0";
	   String graphData = "Nan";
					 	
	   // graphValue itself is rewritten, so after the first attribute the path no longer contains
	   // $keyParam and later attributes reuse the replaced path.
	   if(key != null && graphValue.indexOf("$keyParam") != -1) {
	     cmonLog.debugLogAlways(className, "getAttributeValue", "", "", "Metric Path includes $keyParam, hence it will be replaced.");
	     graphValue = graphValue.replace("$keyParam", key);
	     metricPath = graphValue + attributeList.get(j).getName();
		 cmonLog.debugLog(className, "getAttributeValue", "", "", "Updated metricPath = " + metricPath);
	   }
					
		// graph type 2 is DERIVED
		if(graphType != 2) {
		  try {
		   cmonLog.debugLog(className, "getAttributeValue", "", "", "Going to execute json query = " + metricPath);	
		   //execute json path query getting result
		   resultList = null;
		   try {
			 // A path that selects a single value fails the list cast, and the value is then read
			 // again and wrapped in a one-element list.
			 resultList = JsonPath.read(resultStr, metricPath); 
		   } catch(Exception e) {
			 if(resultList == null) {
			   resultList = new ArrayList<Object>();
			   resultList.add(JsonPath.read(resultStr, metricPath));
							
			 }
		   }
		   cmonLog.debugLog(className, "getAttributeValue", "", "", "Resultset of query = " + resultList);
							
		   // A fixed monitor needs one number per attribute, so several results are reduced to
		   // one, and an empty result gives NaN.
		   if(type.equalsIgnoreCase("fixed")) {			
								
			 if(resultList.size() == 0) {
			   cmonLog.debugLog(className, "getAttributeValue", "", "", "Result list is empty. so setting graphValue as NaN.");
			   finalGraphValue.add(Double.toString(Double.NaN));
			 } else {
			   String operationName = measurementPathList.get(i).getOperation();
			   if(operationName != null) {
				 cmonLog.debugLog(className, "getAttributeValue", "", "", "Operation = "+operationName +"Result list size = " +resultList.size());
				 // A single regex result is parsed by pattern. With several results,
				 // getSingleValue falls back to max, because "regex" is not one of its operations.
				 if(operationName.equalsIgnoreCase("regex") && resultList.size() == 1) {
					graphData = getGraphValue(resultList.get(0).toString(), i, j, attributeList);
					finalGraphValue.add(graphData);
				 } else {
				   graphData = getSingleValue(resultList, i);
				   finalGraphValue.add(graphData);
				 }
			   } else {
				 // Without an operation only the first result is used. A leading "-" gives 0, and
				 // a JSON object is reduced to the max of its values.
				 Object xpathResult = resultList.get(0);
				 if(resultList.get(0).toString().startsWith("-"))
				   finalGraphValue.add("0");
				 else if(xpathResult instanceof LinkedHashMap) {
				   graphData = getSingleValue(xpathResult, i);
				   finalGraphValue.add(graphData);
				 } else {
				   graphData = getGraphValue(xpathResult.toString(),i,j,attributeList);
				   finalGraphValue.add(graphData);
				 }
			   }
						
		     }
                 } else {			
							
		           // A dynamic monitor yields one value per result, in JSON order. Below, the r-th
		           // value is paired with the r-th vector key, so results must come in the same
		           // order as the vectors were built.
		           if(resultList.size() > 0) {
			         for(int r = 0; r < resultList.size() ; r++) {
				       Object obj = resultList.get(r);
				       if(obj instanceof LinkedHashMap) {
				         graphData = getSingleValue(obj, i);
				         finalGraphValue.add(graphData);
			           } else {
				             graphData = getGraphValue(obj.toString(), i, j, attributeList);
				             finalGraphValue.add(graphData);
			               }
			         }
		          } else {
			          cmonLog.debugLog(className, "getAttributeValue", "", "", "Result list is empty. So setting graphValue as NaN.");
			          // An empty result still gives one NaN per expected vector, so every vector
			          // gets this attribute's index.
			          if(key != null) {
			            finalGraphValue.add(Double.toString(Double.NaN));
					  } else {
				        for(int m = 0 ; m < value.size(); m++) {
							finalGraphValue.add(Double.toString(Double.NaN));
						}
		             }
		          }
		     }
                } catch (Exception e) {
				 cmonLog.debugLog(className, "getAttributeValue", "", "", "Exception occur in getting graph data from jsonPath Query. Exception = " + e);
						 
				 // A query or conversion error gives a single NaN, so only the first key receives
				 // it.
				 finalGraphValue.add("NaN");
				}
			} else {
					cmonLog.debugLog(className, "getAttributeValue", "", "", "graphType is set 2(DERIVED) so set the graphData value as NaN.");
						  			
					// Type 2 marks a derived attribute: its value is not read from the response
					// and is stored as NaN for every vector.
					if(type.equalsIgnoreCase("dynamic")) {
						for(int d = 0; d < value.keySet().size(); d++) {
							finalGraphValue.add(Double.toString(Double.NaN));
						}
					} else {
					 if(type.equalsIgnoreCase("fixed")) {
					   finalGraphValue.add(Double.toString(Double.NaN));
					 }
				  }
			    }
		  
				// With DataFromPattern set, the subclass's isDataFromPattern turns the string into
				// a number, and a null result fails the whole call.
				boolean isParsedRequired = false;
				if(attributeList.get(j).getDataFromPattern() != null) {
                  isParsedRequired = attributeList.get(j).getDataFromPattern().getValue();
                }
				
				//now get the index from each attributes and put it in the hashmap according to index
				ArrayList<String> keyList = new ArrayList<String>();
				
				// Keys paired with values: the single $keyParam key when there is one, otherwise
				// every vector name in insertion order.
				if(type.equalsIgnoreCase("dynamic")) {
				  if(key != null) {
				    keyList.add(key);
				  } else {
					for(String vKey: value.keySet()) {
					  keyList.add(vKey);
					}
				   } 
				}
				
				for(int r = 0; r < finalGraphValue.size(); r++) {
				   Double gValue = Double.NaN;		   
				  			  
				   // NaN strings skip parsing and are stored as NaN.
				   if(!(finalGraphValue.get(r).equals("NaN"))) {
				      if(isParsedRequired) {
				        gValue = isDataFromPattern(attributeList, j, finalGraphValue.get(r));
				        if(gValue == null) {
					      cmonLog.errorLog(className, "getAttributeValue", "", "", "Error while getting graph data from pattern.");
					      return false;
			           }
			         } else {
				         try {
					       // A value that is not numeric, such as "12 ms", falls back to the
					       // attribute's default value, and to NaN if that does not parse either.
					       String.format("%.3f",Double.parseDouble(finalGraphValue.get(r)));
					       gValue = Double.parseDouble(finalGraphValue.get(r));
				         } catch(Exception e) {
						   cmonLog.errorLog(className, "getAttributeValue", "", "", "EXception occur while parse graph value. so moving towards default value. Exception = " + e);
				           try {
				   	         String.format("%.3f",Double.parseDouble(attributeList.get(j).getDefValue()));
						     gValue = Double.parseDouble(attributeList.get(j).getDefValue());
				           } catch (Exception e1) {
					         cmonLog.debugLog(className, "getAttributeValue", "", "", "Exception occur while parse default graph value. Setting default graph value as NaN.");
					         gValue = Double.NaN;
					         String.format("%.3f",gValue);
				            }
				         }
				   }
				   }
				
		     	   // The attribute's index string must parse as an int. If it does not, the
		     	   // exception ends the whole dataSetter call as false.
		     	   if(type.equalsIgnoreCase("fixed")) {	 
				     point.put(Integer.parseInt(attributeList.get(j).getIndex()), gValue);
				   } else{
				       String vKey = "";
					   boolean error = true;
				       // Values beyond the number of keys are logged and dropped. A vector
				       // relation that yields more results than vectors loses only the extra
				       // values.
				       try{
						 vKey = keyList.get(r);
				       } catch(Exception e) { 
					     cmonLog.errorLog(className, "getAttributeValue", "", "", "Exception occur due to bad vector relation. please check vector relation. Exception = " + e);
						 error = false;
					   }
					 
					   if(error) {
					     HashMap<Integer, Double> hmap = new HashMap<Integer, Double>();
					     // Existing points are reused, so the indices of several attributes
					     // accumulate in one map per vector.
					     if(value.get(vKey) != null)
					       hmap = value.get(keyList.get(r));
					     hmap.put(Integer.parseInt(attributeList.get(j).getIndex()), gValue);
				         //Set hashmap for each key in the map which contains index and graphValue pair.  
					     value.put(keyList.get(r),hmap);
					   } 
				   }
			    }
		 }
	} else {
	    cmonLog.errorLog(className, "getAttributeValue", "", "", "No attribute is configured.");
	    return false;
	   }
	return true;
  }

  /**
   * Collects the vector keys matching the given pattern, so that the caller knows for how many vectors points must be set.
   * @param vectorKeyList vector keys to match
   * @param patternStr regex pattern
   * @param keyList receives the matching vector keys
   */
  private void getGraphValue(ArrayList<String> vectorKeyList,String patternStr, ArrayList<String> keyList) {
	cmonLog.debugLog(className, "getGraphValue", "", "", "Method called.");
	try {
		// Compile regular expression		
		Pattern pattern = Pattern.compile(patternStr.toString());
 
		for(int k = 0; k < vectorKeyList.size(); k++) {
		  Matcher matcher = pattern.matcher(vectorKeyList.get(k));
		  // find matches anywhere in the key. For example, pattern "web" selects both "app_web1"
		  // and "web_db".
		  if(matcher.find()) {
				keyList.add(vectorKeyList.get(k));
		  }
		}
	} catch (Exception e) {
		// A bad or null pattern is only logged, and keyList keeps whatever was matched before the
		// failure.
		cmonLog.errorLog(className, "getGraphValue", "", "", "Exception occur while getting vectorKey" + e);
		cmonLog.stackTraceLog(className, "getGraphValue", "", "", "Exception = ", e);
    }
  }
  
  /**
   * Turns one raw result string into a numeric string, or into a string left for later parsing.
   * Numbers pass through (converted from bytes when ConvertTo is set) and negative numbers become
   * "0". Text with units goes through the metric's regex or a digit scan.
   */
  private String getGraphValue(String xpathValue, int i, int j, ArrayList<Attribute> attributeList) {
	cmonLog.debugLog(className, "getGraphValue", "", "", "Method called.");
	String finalValue = "0";
	double value = Double.NaN; 
	String operationName = monitorObj.getVectors().getMetrics().getMetricPath().get(i).getOperation();
	String regex = monitorObj.getVectors().getMetrics().getMetricPath().get(i).getRegexPattern();
	String convertTo = attributeList.get(j).getConvertTo();
			
	try {
	  value = Double.parseDouble(xpathValue.toString());
	  // Negative readings are clamped to "0". For example, "-5" gives "0" and "2048" with
	  // ConvertTo KB gives "2.0".
	  if(value< 0) {
		cmonLog.debugLog(className, "getGraphValue", "", "", "graphData is negative value. So setting graphData as 0.");
		finalValue = "0";
	  } else {
			finalValue = xpathValue;
			if(convertTo != null) {
			  cmonLog.debugLog(className, "getGraphValue", "", "", "conevrtTo = "+convertTo+" configured by user so going to convert value from bytes to "+convertTo);
			  finalValue = getAndSetConvertGraphValue(value, "BYTES", convertTo);
			}
   	     }
	} catch (Exception e) {
		// With DataFromPattern set, the raw text is kept for isDataFromPattern to parse.
		if(attributeList.get(j).getDataFromPattern() != null && attributeList.get(j).dataFromPattern.getValue()) {
		  finalValue = xpathValue;	
		} else if(operationName != null && operationName.equalsIgnoreCase("regex")) {
			cmonLog.debugLog(className, "getGraphValue", "", "", "Matching regex for special case(like - 23 MB, 20%, 0 bytes..etc) occur in resultSet of query ");
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(xpathValue);
			ArrayList<Object> matchValue = new ArrayList<Object>();
			
			// Otherwise the regex is applied with find, once per capturing group, and each whole
			// match is collected. With "([0-9.]+)|([A-Za-z]+)" (2 groups), "23 MB" gives
			// ["23","MB"].
			if(xpathValue.startsWith("-")) {
			  finalValue = "0";	
			} else {
			   for(int m = 0; m < matcher.groupCount(); m++) {
			      boolean find = matcher.find();
 			      if(find)
			       matchValue.add(matcher.group());
			   }
			   try {
			     if(!matchValue.equals(null)) {		   
				    if(matchValue.size() == 1) {
				      finalValue = matchValue.get(0).toString();
			        } else if(((String)matchValue.get(1)).indexOf("%") == -1 && !((String)matchValue.get(1)).startsWith("(")) {
				      if(convertTo != null) {
				        finalValue = getAndSetConvertGraphValue(Double.parseDouble(matchValue.get(0).toString()), matchValue.get(1).toString(), convertTo);
			            } else
			              finalValue = matchValue.get(0).toString();
			          } else
			              finalValue = matchValue.get(0).toString();
                  }
                 } catch (Exception e1) {
		           cmonLog.stackTraceLog(className, "getGraphValue", "", "", "Exception occur  while getting value from matching regex. Exception = ", e1);
	       	      }
			  }
		   } else {
		       // Without regex, the first run of digits and dots is taken: "20%" gives "20". If
		       // ConvertTo is set the unit is unknown, so NaN is returned, and text with no digits
		       // is passed on unchanged.
		       Pattern pattern = Pattern.compile("[0-9.]+");
		       Matcher matcher = pattern.matcher(xpathValue.toString());
		       if(matcher.find()) {
			     if(convertTo == null) {	
			       cmonLog.debugLog(className, "getGraphValue", "", "", "Setting Numeric value as we find data with unit in case of no convertTo configure.");
			       finalValue = matcher.group();
			     } else {
			       cmonLog.debugLog(className, "getGraphValue", "", "", "Find AlphaNumeric value because regex is not configure.");
                   finalValue = "NaN";
			     }
			    }
			  else 
				finalValue = xpathValue;
	       }
	  }
	return finalValue+"";		
  }
  
  /**
   * Converts between BYTES, KB, MB and GB with powers of 1024. BYTES to "ms" divides by 1,000,000,
   * and BYTES to KBPS gives KB per interval second, for example 5120 bytes with interval 2500
   * giving 5/2.5 = "2.0". An unknown pair returns the value unchanged.
   */
  private String getAndSetConvertGraphValue(double value, String oldUnit, String convertTo) {   
	cmonLog.debugLog(className, "getAndSetConvertGraphValue", "", "", "method called.");
	
	if(!convertTo.equals(null)) {
	  if(oldUnit.equalsIgnoreCase("BYTES")) {
	    if(convertTo.equalsIgnoreCase("KB"))
		  value = value / 1024; 
	    else if(convertTo.equalsIgnoreCase("MB"))
		  value = value / (1024 *1024);    
	    else if(convertTo.equalsIgnoreCase("GB"))
		  value = value / (1024 *1024*1024); 
	    else if(convertTo.equalsIgnoreCase("ms"))
		  value = value / (1000 *1000); 
	    else if(convertTo.equalsIgnoreCase("KBPS")) 
		  value = (value / 1024)/(interval/1000.0);  
	   } else if(oldUnit.equalsIgnoreCase("GB")) {
		         if(convertTo.equalsIgnoreCase("MB"))
			       value = value * 1024;   
		         else if(convertTo.equalsIgnoreCase("KB"))
			       value = value * (1024*1024);      
		         else if(convertTo.equalsIgnoreCase("BYTES"))
			       value = value * (1024*1024*1024);	
	        } else if(oldUnit.equalsIgnoreCase("MB")) {
		          if(convertTo.equalsIgnoreCase("GB"))
			        value = value / 1024;   
		          else if(convertTo.equalsIgnoreCase("KB"))
			       value = value * 1024;      
		         else if(convertTo.equalsIgnoreCase("BYTES"))
			       value = value * (1024*1024);	
	           }else if(oldUnit.equalsIgnoreCase("KB")) {
	                     if(convertTo.equalsIgnoreCase("GB"))
			                value = value / (1024*1024);   
		                  else if(convertTo.equalsIgnoreCase("MB"))
			                value = value / 1024;      
		                 else if(convertTo.equalsIgnoreCase("BYTES"))
			               value = value * 1024;	
	                    }
	 }
		
	return value + "";
  }
  
  /**
   * Method is used to get single value from group of value from graph list.
   * @param xPathResult map or list of values
   * @param i index of the metric path
   * @return String
   */
  private String getSingleValue(Object xPathResult, int i) {	  	
	// Reduces a list or a JSON object's values to one number with the metric's operation: sum,
	// avg, max, min, first or last. A missing or unknown operation means max.
	double singleValue = 0;
		
	try {
	cmonLog.debugLog(className, "getSingleValue", "", "", "Method called.");
			
	String operationName = monitorObj.getVectors().getMetrics().getMetricPath().get(i).getOperation();
	cmonLog.debugLog(className, "getSingleValue", "", "", "operation = " + operationName);
			
	if(operationName == null) 
	  operationName = "max";
			
	ArrayList<Double> graphDataList = new ArrayList<Double>();
	// For a JSON object only the member values are used, so {"a":3,"b":7} with max gives "7.0".
	if(xPathResult instanceof LinkedHashMap) {
	  LinkedHashMap<String, Object> result = (LinkedHashMap<String, Object>) xPathResult;
	  Iterator<String> keyMap = result.keySet().iterator(); 
				
	  while(keyMap.hasNext()) {
	    String key = keyMap.next();
	    graphDataList.add(Double.parseDouble(result.get(key).toString()));
	  }
	} else {
      for(Object o: (ArrayList<Object>) xPathResult) {
	    graphDataList.add(Double.parseDouble(o.toString()));
	  }
	}
			
	if(operationName.equalsIgnoreCase("sum")) {
	  for(Double l : graphDataList)
	    singleValue += l;
	} else if(operationName.equalsIgnoreCase("avg")) {
		for(Double l : graphDataList)
		  singleValue += l;
		// An empty list gives 0/0 = NaN for avg and 0 for sum. max, min, first and last throw, and
		// the catch returns "NaN".
		singleValue /= graphDataList.size();
	  } else if(operationName.equalsIgnoreCase("max")) {
		  singleValue = Collections.max(graphDataList);
		} else if(operationName.equalsIgnoreCase("min")) {
			singleValue = Collections.min(graphDataList);
		} else if(operationName.equalsIgnoreCase("first")) {
			singleValue = graphDataList.get(0);
		} else if(operationName.equalsIgnoreCase("last")) {
			singleValue = graphDataList.get(graphDataList.size() - 1 );
		} else {
			singleValue = Collections.max(graphDataList);
		}		
	} catch (Exception e) {
		cmonLog.stackTraceLog(className, "getSingleValue", "", "", "Exception Occured. Exception = ", e);
		// Any non-numeric element makes the whole reduction "NaN".
		return "NaN";
	}
	
	return singleValue+"";
 }
  
 
  public boolean createVectorToDataMap(LinkedHashMap<String, HashMap<Integer, Double>> vectors, Map<String,String> vectorMap) {
	try {
	 for(String vector : vectors.keySet()) {
	  HashMap<String, String> hash = new HashMap<String, String>();
	  HashMap<Integer, Double> point = vectors.get(vector);
	  if(point == null)
	    continue;
	  // A vector with no data is left out. Reads indices 1 to point.size() in order, so the indices
	  // must run without gaps from 1. A gap throws and fails the call. For example, {1=12.5, 2=NaN}
	  // gives "12.5 NaN".
	  StringBuilder value = new StringBuilder();
				
	  for(int i = 0; i < point.size(); i++) 
	    value.append(fmtDouble(point.get(i+1)) + " ");				
				
      // Vector names lose every "/", are trimmed and have spaces turned into "_". For example, "
      // web /api x" becomes "web api x" and then "web_api_x". Names that clean up to the same
      // string overwrite each other.
      String vectorCheck = vector.replace("/", "").trim(); 
				
	  vectorMap.put(vectorCheck.replaceAll(" ", "_"), value.toString().trim());
	  cmonLog.debugLog(className, "createVectorToDataMap", "", "", "vectorMap = " + vectorMap);
	 }
	}catch (Exception e) {
		cmonLog.errorLog(className, "createVectorToDataMap", "", "", "Exception occur in create vectorToData Map. Exception = " + e);
		e.printStackTrace();
		return false;
	    }
	return true;
  }
    
  /**
   * Method is used to return final vector using configured prefix and separator.	
   * @param vectorPathListSize number of configured vector paths
   * @param i index of the current vector path
   * @param resultList values found for the current vector path
   * @param VECTOR_PREFIX configured vector prefix
   * @param tempSize index into resultList
   * @param vectorKey vector built so far
   * @param VECTOR_SEPARATOR separator to append
   * @return String
   */
  public String getFinalVector(int vectorPathListSize, int i, ArrayList<Object> resultList, String VECTOR_PREFIX, int tempSize, 
		                        String vectorKey, String VECTOR_SEPARATOR) {
	// Joins one more segment onto vectorKey: every path but the last also gets the given separator
	// after the segment. A tempSize past the end of resultList is caught and gives null.
	cmonLog.debugLog(className, "getFinalVectors", "", "", "Method called.");
	String str = null;
	
	try {
	      //add prefix with vector relation and separator
	      if(i == (vectorPathListSize - 1)) { 
				// With a prefix, the prefix comes between the built key and the last value. They
				// are joined with the separator read from the model ("_" if none), not with
				// VECTOR_SEPARATOR.
				if(VECTOR_PREFIX != null && !VECTOR_PREFIX.equals(""))
					str = vectorKey + VECTOR_PREFIX + (monitorObj.getVectors().getSeparator() != null ? monitorObj.getVectors().getSeparator() : "_") + resultList.get(tempSize);
				else 
					str = vectorKey + resultList.get(tempSize);
			 } else {
				// For example, "db_" + "main" + "_" gives "db_main_".
				str = vectorKey + resultList.get(tempSize) + VECTOR_SEPARATOR;
			 } 
			 cmonLog.debugLog(className, "getFinalVectors", "", "", "vector Returned = "+str);
			} catch (Exception e) {
				cmonLog.errorLog(className, "getFinalVectors", "", "", "Exception occured while creating final vector. Exception = " + e);
				return null; 
			}
	return str;
  }
  
  /**
   * Subclasses turn a raw string into a number by the attribute's pattern, returning null to fail
   * the collection.
   */
  public abstract Double isDataFromPattern(ArrayList<Attribute> attributeList, int j, String dataFromURL);
  /**
   * Subclasses remove or keep dynamic vectors in place by the filter list, returning false to fail
   * the collection.
   */
  public abstract boolean setFilterData(LinkedHashMap<String,HashMap<Integer,Double>> vectors, ArrayList<String> filterList, String negativeFilter, String vectorPrefix);
  
  /**
   * Formats with at most three decimals, a "." point and no grouping. For example, 12.34567 gives
   * "12.346", 2.0 gives "2" and NaN gives "NaN".
   */
  public String fmtDouble(double val) {
	DecimalFormat df = new DecimalFormat("###.###", DecimalFormatSymbols.getInstance(Locale.US));
		
	if(Double.isNaN(val)) return (val+"");
		
	return df.format(val);
  }
  
  /**
   * Converts an XML response with org.json so the JSON path queries can run on it. It returns the
   * JSON indented by four spaces, or null when the XML cannot be parsed.
   */
  public String parseXmlToJson(String strXml) {
	cmonLog.debugLog(className, "parseXmlToJson", "", "", "parseXmlToJson method called.");
		
	try {
	  String json = XML.toJSONObject(strXml).toString(4);
	  cmonLog.debugLog(className, "parseXmlToJson", "", "", "Response converted successfully from xml to json. Response = " + json);
	  return json;
	}catch(JSONException je) {
	  cmonLog.stackTraceLog(className, "parseXmlToJson", "", "", "Exception occur while converting response from xml to json.", je);
	  return null;
	}
  }
}
