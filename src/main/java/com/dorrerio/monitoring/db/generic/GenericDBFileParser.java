/*
 * Reads a generic database monitor's JSON configuration, either from text passed in or from the
 * file path held by the GenricDBConfiguration, checks the required keys and copies each value into
 * that configuration object. Checks run in a fixed order and the first failure returns false, with
 * a message appended to the caller's StringBuffer. Only an exception reaching the outer catch also
 * reports the error through Utils.logErrorMsg under ERR_E142. split is the helper that turns
 * comma-separated index lists into trimmed tokens.
 */
package com.dorrerio.monitoring.db.generic;

import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GenericDBFileParser {

	private static final String className = "GenericDBFileParser";
	
	/**
	 * StringTokenizer drops empty tokens, so the array is sized exactly by countTokens. For
	 * example " 1, 2 ,,3" gives ["1","2","3"].
	 */
	public static String[] split(String url, String delimeter) {

		StringTokenizer tokenizer = new StringTokenizer(url, delimeter);
		int count = tokenizer.countTokens();

		int j = 0;
		String[] tokens = new String[count];
		while (tokenizer.hasMoreTokens()) {
			tokens[j++] = tokenizer.nextToken().trim();
		}
		return tokens;
	}
	
	/* Parses the JSON configuration (the given text, or else the configuration file) and sets the config object.
	 * Error details are appended to the given buffer.
	 * */
	public static boolean parseAndLoadMonitorConfigFile(CmonLog cmonLog,GenricDBConfiguration genricDBConf, StringBuffer xmlparsedetail, cm_generic_db_monitor monitor, String jsonData,CmonUtils cmonUtils, MonitorExecutor executor, DataOutputStream outToClient) {
		cmonLog.debugLogAlways(className,"parseAndLoadMonitorConfigFile", "","", "Method called.");
		try {
			
			File yamlFile = null;
			// check json data exist or not if not then read the file.
			if ((jsonData == null) || jsonData.equals(""))			
			{
			  yamlFile = new File(genricDBConf.getConfigFilePath());

        // if not exist then return false
        if (!yamlFile.exists()) {
          cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Configuration file(" + genricDBConf.getConfigFilePath() + ") does not exist.");
          xmlparsedetail.append("Configuration file(" + genricDBConf.getConfigFilePath() + ") does not exist.");
          return false;
        }
        if (yamlFile.isDirectory()) {
          cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Configuration file(" + genricDBConf.getConfigFilePath() + ") is a directory.");
          xmlparsedetail.append("Configuration file(" + genricDBConf.getConfigFilePath() + ") is a directory.");
          return false;
        }
			}

			JSONObject jsonObject = null;
			// copy of the configuration with the password masked, used only for logging
			JSONObject loggableJson = null;
			JSONParser parse = new JSONParser();
			try {
			  if ((jsonData != null) && (!jsonData.equals("")))
				jsonObject = (JSONObject) parse.parse(jsonData);
			  else
			  {
			    FileReader reader = new FileReader(yamlFile);
			    try {
			      jsonObject = (JSONObject) parse.parse(reader);
			    } finally {
			      reader.close();
			    }
			  }
			  
			  // When there is no password the original object is logged as is. Otherwise a shallow
			  // copy gets the masked value, so the real password stays in jsonObject for
			  // setPassword below.
			  loggableJson = jsonObject;
			  if (jsonObject != null && jsonObject.get("password") != null) {
			    loggableJson = new JSONObject(jsonObject);
			    loggableJson.put("password", "****");
			  }
			  cmonLog.debugLogAlways(className, "parseAndLoadMonitorConfigFile", "", "", "Monitor Configuration Details : " + loggableJson);
			}catch(Exception e) {
				// Malformed JSON, or a root that is not an object and so fails the cast, both end
				// up here and fail the load.
				cmonLog.stackTraceLog(className, "parseAndLoadMonitorConfigFile", "","", "Caught exception in parsing configuration ", e);
				xmlparsedetail.append("Configuration is not in proper JSON format.");
				return false;
			}
			cmonLog.debugLogAlways(className,"parseAndLoadMonitorConfigFile", "","", "Json Data = " + loggableJson);
			
			if (jsonObject.get("driver-class") == null)
			{
				cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Driver-Class property is not defined in configuration.");
				xmlparsedetail.append("Driver-Class property is not defined in configuration.");
				return false;
			}
			genricDBConf.setDriverClassName((String) jsonObject.get("driver-class"));

			if (jsonObject.get("url") == null)
			{
				cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Database url property is not defined in configuration.");
				xmlparsedetail.append("'url' property is not defined in configuration file.");
				return false;
			}

			// The same url value is also kept as the old URL.
			genricDBConf.setDatabaseURL((String) jsonObject.get("url"));
                        genricDBConf.setOldURL((String) jsonObject.get("url"));	       
 			if (genricDBConf.getDatabaseURL().equals(""))
			{
				cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Database url property should not be empty in configuration.");
				xmlparsedetail.append("'url' property should not be empty in configuration.");
				return false;
			}
			// username and password are optional, but a key that is present must not hold an empty
			// string.
			if (jsonObject.get("username") != null)
			{
				genricDBConf.setUserName((String) jsonObject.get("username"));
				if (genricDBConf.getUserName().equals("")) 
				{
					cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Database username should not be empty in configuration.");
					xmlparsedetail.append("Database username should not be empty in configuration.");
					return false;
				}
			}

			if (jsonObject.get("password") != null)
			{
				genricDBConf.setPassword((String) jsonObject.get("password"));
				if (genricDBConf.getPassword().equals("")) 
				{
					cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Database password should not be empty in configuration.");
					xmlparsedetail.append("Database password should not be empty in configuration.");
					return false;
				}
			}

			// After the two optional blocks a user name without a password, or a password without
			// a user name, fails the load.
			if ((genricDBConf.getUserName() != null) && (genricDBConf.getPassword() == null)) 
			{
				cmonLog.errorLog(className, "parseAndLoadMonitorConfigFile", "", "","database-password is must while database user name is defined in configuration.");
				xmlparsedetail.append("database-password is must while database user name is defined in configuration.");
				return false;
			}
			else if ((genricDBConf.getUserName() == null) && (genricDBConf.getPassword() != null)) 
			{
				cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "database-username is must while database password is defined in configuration.");
				xmlparsedetail.append("database-username is must while database password is defined in configuration.");
				return false;
			}

			if (jsonObject.get("query") == null)
			{
				cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Database query is not defined in configuration.");
				xmlparsedetail.append("Database query is not defined in configuration.");
				return false;
			}
			genricDBConf.setQuery((String) jsonObject.get("query"));
			if (genricDBConf.getQuery().equals(""))
			{
				cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "","", "Database query should not be empty in configuration.");
				xmlparsedetail.append("Database query should not be empty in configuration.");
				return false;
			}
            
			if (jsonObject.get("monitor-type") != null)
			{
				 genricDBConf.setMonitorType((String) jsonObject.get("monitor-type"));
			} 	
			if (jsonObject.get("vector-column-index") != null) {
				// The value must be a JSON string; "2,5" becomes [2, 5] and "3" becomes [3]. A
				// non-numeric entry throws NumberFormatException, which reaches the outer catch.
				String indexs = (String) jsonObject.get("vector-column-index");
				ArrayList<Integer> indexList = new ArrayList<Integer>();
				if (indexs.indexOf(",") > -1) {
					String[] vector_col_index = split(indexs, ",");
					for (int i = 0; i < vector_col_index.length; i++) {
						indexList.add(Integer.parseInt(vector_col_index[i]));
					}
				} else {
					indexList.add(Integer.parseInt((String) jsonObject.get("vector-column-index")));
				}
				cmonLog.debugLogAlways(className, "parseAndLoadMonitorConfigFile", "", "", "Vector Indexs = " + indexList);
				genricDBConf.setVectorIndexList(indexList);
			}
			
			if (jsonObject.get("cav-epoch-diff") != null) {
			  try {
			    // Unlike most keys, an unparsable value here does not fail the load and falls back
			    // to 0.
			    long cavEpocDiff = Long.parseLong((String) jsonObject.get("cav-epoch-diff"));
			    genricDBConf.setCavEpocDiff(cavEpocDiff);
			  } catch (Exception e) {
			    cmonLog.stackTraceLog(className, "parseAndLoadMonitorConfigFile", "","", "Exception in parsing cav-epoch-diff timestamp so setting default value 0", e);
			    genricDBConf.setCavEpocDiff(0L);
			  }
			}
			
			if (jsonObject.get("disableDeleteVector") != null) {
        // String.valueOf accepts both a JSON boolean true and the string "true", in any letter
        // case.
        String disableDeletevector = String.valueOf(jsonObject.get("disableDeleteVector"));
        
        cmonLog.debugLog(className, "parseAndLoadMonitorConfigFile", "", "", "Disable delete vector = " + disableDeletevector );
        if (disableDeletevector.equalsIgnoreCase("true")){
          cmonLog.debugLog(className, "parseAndLoadMonitorConfigFile", "", "", "Given disable delete vector true");
          genricDBConf.setDisableDeleteVector(true);
        }
			}
			
			if (jsonObject.get("test-run") != null) {
				try {
					genricDBConf.setTestRunParamValue(Integer.parseInt((String) jsonObject.get("test-run")));
				} catch (Exception e) {
					cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile", "", "", "Exception in parsing test-run-number so setting default test run number. Error = "+ e.getMessage());
					// When the test-run value cannot be parsed, the monitor's own test run is used
					// instead. "NA" means a standalone run and gives 0; any other value is parsed
					// as the number.
					if (monitor.strTestRun.equalsIgnoreCase("NA")){
						cmonLog.debugLog(className, "parseAndLoadMonitorConfigFile", "", "", "Monitor is running stand alone so setting test run number is 0");
						genricDBConf.setTestRunParamValue(0);	
					}else{
						cmonLog.debugLog(className, "parseAndLoadMonitorConfigFile", "", "", "Monitor is running through test so setting  default test run number is = " + monitor.strTestRun);
						genricDBConf.setTestRunParamValue(Integer.parseInt(monitor.strTestRun));
					}
				}
			}
			if (jsonObject.get("default-value") != null) {
				String vector_value = String.valueOf(jsonObject.get("default-value"));
				cmonLog.debugLog(className,"parseAndLoadMonitorConfigFile", "", "","vector name default value =" + vector_value);
				genricDBConf.setDefaultValue(vector_value);
			}
			if (jsonObject.get("metric-mapping") != null) {
				ArrayList<MappedProperty> propertyList = new ArrayList<MappedProperty>();
				JSONArray metricmappingArray = (JSONArray) jsonObject.get("metric-mapping");
				cmonLog.debugLog(className,"parseAndLoadMonitorConfigFile", "", "","metric mapping json array=" + metricmappingArray);
				Iterator i = metricmappingArray.iterator();

				while (i.hasNext()) {
					// Each array element must be a JSON object, and numeric fields must be JSON
					// strings such as "2"; a cast or parse failure aborts the whole load with the
					// exception message.
					JSONObject mappingObj = (JSONObject) i.next();
					MappedProperty propertyOBJect = new MappedProperty();
					try {
						
						if (mappingObj.get("column-index") != null) {
							propertyOBJect.setColumnIndex(Integer.parseInt((String)mappingObj.get("column-index")));
						}
						if (mappingObj.get("graph-index") != null){
							propertyOBJect.setGraphIndex(Integer.parseInt((String)mappingObj.get("graph-index")));
						}
						if (mappingObj.get("formula") != null){
							JSONObject forMxlObj = (JSONObject) mappingObj.get("formula");
							// When a formula gives both multiplyby and divideby, only multiplyby
							// is kept, so the map always holds a single entry.
							if (forMxlObj.get("multiplyby") != null){
								HashMap<String,Double> formullaMap = new HashMap<String, Double>();
								formullaMap.put("multiplyby", Double.parseDouble((String)forMxlObj.get("multiplyby")));
								propertyOBJect.setFourmullaMap(formullaMap);
							}
							else if (forMxlObj.get("divideby") != null){
								HashMap<String,Double> formullaMap = new HashMap<String, Double>();
								formullaMap.put("divideby", Double.parseDouble((String)forMxlObj.get("divideby")));
								propertyOBJect.setFourmullaMap(formullaMap);
							}					
						}
						if (mappingObj.get("mapping") != null) {
							propertyOBJect.setMappingObj((JSONObject) mappingObj.get("mapping"));
						}
					} catch (Exception e) {
						cmonLog.stackTraceLog(className, "parseAndLoadMonitorConfigFile", "","", "Exception in parsing monitor mapping = ", e);
						xmlparsedetail.append("Exception in parsing monitor mapping = " + e.getMessage());
						return false;
					}
					
					cmonLog.debugLog(className,"parseAndLoadMonitorConfigFile","", "", "adding metric list mapping propertyOBJect=" + propertyOBJect.toString());
					propertyList.add(propertyOBJect);
				}

				if (propertyList.size() > 0) {
					// Sorting uses MappedProperty's own ordering, and then only the first element
					// is checked: its graph index must be 1. An empty mapping array leaves the
					// metric mapping list unset.
					Collections.sort(propertyList);
					if (propertyList.get(0).getGraphIndex() != 1) {
						cmonLog.errorLog(className,"parseAndLoadMonitorConfigFile","","", "Mapping poperty list must have graph indexes in order starts like (1,2,3...n) ");
						xmlparsedetail.append("Mapping poperty list must have graph indexes in order starts like (1,2,3...n) ");
						return false;
					}
					genricDBConf.setMetricMappingList(propertyList);
				}
			}
			if (jsonObject.get("isPasswordEncrypted") != null) {
				 String isEncrypted = String.valueOf(jsonObject.get("isPasswordEncrypted"));
	                         // As with disableDeleteVector, a boolean true or the string "true" in
	                         // any case switches encryption on.
	                         if (isEncrypted.equalsIgnoreCase("true")){
                                   cmonLog.debugLog(className, "parseAndLoadMonitorConfigFile", "", "", "Given Password is encrypted");
	                           genricDBConf.setEncryptedPassWord(true);
	                         }
			}
		}catch (Exception e) {
			cmonLog.stackTraceLog(className,"parseAndLoadMonitorConfigFile", "", "", " Exception in parsing and loading configuration file =", e);
			xmlparsedetail.append("Exception in parsing and loading configuration file(" + genricDBConf.getConfigFilePath() + "). Message:  " + e.getMessage());
			// Only unexpected exceptions are sent to the client as ERR_E142; the earlier
			// validation failures just return false with their message in the buffer.
			Utils.logErrorMsg(className, outToClient, "ERR_E142",	xmlparsedetail.toString(), executor,cmonLog);
			return false;
		}
		cmonLog.debugLog(className, "parseAndLoadMonitorConfigFile", "", "","After parsing config file configuration object ="+ genricDBConf.toString());
		return true;
	}	
}
