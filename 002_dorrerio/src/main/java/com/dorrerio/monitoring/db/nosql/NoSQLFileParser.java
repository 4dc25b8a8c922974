/*
 * Reads the monitor's JSON configuration file, found at monitorObj.configFilePath, and copies its
 * values into monitorObj.configuration. That configuration object is created by
 * NoSQLMonitorArgumentsParser.parseCmdArguments, which also sets the path, so that method must run
 * before parseFileParams. parseFileParams checks the file, parses it with json-simple, and then
 * reads top-level keys in a fixed order. It reads the connection keys first, then monitor-type,
 * then the vector array (dynamic type only), and last the metric-mapping array, which becomes
 * QueryModel objects. Setters are called as each key is read, so a false return can leave the
 * configuration partly filled.
 */
package com.dorrerio.monitoring.db.nosql;

import java.io.File;
import java.io.FileReader;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds no state of its own beyond the shared monitor object and logger passed in by the caller.
 */
public class NoSQLFileParser {
  
  /**
   * Tag passed as the first argument of every log call made by this class.
   */
  private final static String className = "NoSQLFileParser";
  /**
   * Shared with the caller: supplies configFilePath and receives every parsed value through its
   * configuration field.
   */
  cm_generic_nosql_db_monitor monitorObj;
  CmonLog cmonLog;

  public NoSQLFileParser(cm_generic_nosql_db_monitor monitorObj, CmonLog cmonLog) {
    super();
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
  }

  /**
   * This function will load all parameters from configuration file
   */
  protected boolean parseFileParams() {
    // Name passed to every log call so messages can be traced to this method.
    String methodName = "parseFileParams";
    JSONObject jsonData;
    JSONParser parser;
    JSONArray dataArray = null;
       
    // Logging is guarded by debugLevel, so the message string is only built when the level is INFO
    // or higher.
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, methodName, "", "", "method called. Going to parse file on path =" + monitorObj.configFilePath);
    }

    try {
      // check configuration file exist or not
      File file = new File(monitorObj.configFilePath);
      // A missing file stops parsing before any reader is opened, and nothing in the configuration
      // is changed.
      if(!file.exists()) {
          cmonLog.errorLog(className, methodName, "", "", "Configuration file(" + monitorObj.configFilePath + ") does not exist."
                  + "Hence closing the monitor.");        
          return false;        
      }
      
      // check configuration file is a directory or not
      if(file.isDirectory()) {
        cmonLog.errorLog(className, methodName, "", "", "Configuration file(" + monitorObj.configFilePath + ") is a directory. It should be a file. Hence closing the monitor.");
        return false;        
      } 	

      parser = new JSONParser();
      // Try-with-resources closes the reader on every path. Any of these exceptions returns false:
      // a read error, malformed JSON, or a top-level value that is not a JSON object (a
      // ClassCastException on the cast).
      try (FileReader reader = new FileReader(file)) {
        jsonData = (JSONObject) parser.parse(reader);
        if(cmonLog.debugLevel >= CmonLog.INFO) { 
          cmonLog.debugLog(className, methodName, "", "", "Monitor Configuration Details : " + jsonData);
        }
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in parsing configuration file:  " + monitorObj.configFilePath, e);
        return false;
      }		
      
      if(cmonLog.debugLevel >= CmonLog.INFO) { 
        cmonLog.debugLog(className, methodName, "", "", "Json Data = " + jsonData);
      }	
      
      //load datastore-provider details. It is mandatory
      String datastoreProvider = (String) jsonData.get("datastore-provider");
      // The String cast throws ClassCastException for a non-string value, such as a number; the
      // outer catch turns that into false. A JSON null gives null, so it is treated as missing.
      if(datastoreProvider == null) {
        cmonLog.errorLog(className, methodName, "", "", "Datastore-Provider(Mandatory) property is not defined in configuration file( " + monitorObj.configFilePath + "). Hence closing the monitor.");
        return false;	
      } else {
        monitorObj.configuration.setDatastoreProvider(datastoreProvider);
      }
      
      //load database name. It is mandatory
      String database = (String) jsonData.get("database");		
      if(database == null) {
        cmonLog.errorLog(className, methodName, "", "", "Database(Mandatory) property is not defined in configuration file( " + monitorObj.configFilePath + "). Hence closing the monitor.");
        return false;
      } else {
        monitorObj.configuration.setDatabase(database);
      }
      
      //load database url. It is mandatory
      String url = (String) jsonData.get("url");		
      if(url == null) {
        cmonLog.errorLog(className, methodName, "", "", "url(Mandatory) is not defined in configuration file( " + monitorObj.configFilePath + "). Hence closing the monitor.");
        return false;
      } else {
        monitorObj.configuration.setUrl(url);
      }
           
      //load username. not mandatory
      String user = (String) jsonData.get("username");
      // Optional keys are only set when present, so an absent key leaves whatever value the
      // configuration already holds.
      if(user != null) {
        monitorObj.configuration.setUserName(user);
      } else {
         if(cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, methodName, "", "", "username(Not Mandatory) property is not defined in configuration file( " + monitorObj.configFilePath + ").");
          }
      }
      
      //load password. not mandatory
      String password = (String) jsonData.get("password");
      if(password != null) {
        monitorObj.configuration.setPassword(password);
      } else {
        if(cmonLog.debugLevel >= CmonLog.INFO){
          cmonLog.debugLog(className, methodName, "", "", "password(Not Mandatory) property is not defined in configuration file( " + monitorObj.configFilePath + ").");
        }
      }
      
      //load authenticationDatabaseName
      String authDatabaseName = (String) jsonData.get("authenticationDatabase");
      // When absent, nothing is set here, so the authentication database stays at the
      // configuration's own default.
      if(authDatabaseName != null) {
        monitorObj.configuration.setAuthenticationDatabase(authDatabaseName);
      } else {
        if(cmonLog.debugLevel >= CmonLog.INFO){
          cmonLog.debugLog(className, methodName, "", "", "authenticationDatabase property is not configured in configuration file. Hence asiging admin as authenticationDatabase.");
        }
      }
      
      //load monitor type
      String monitorType = (String) jsonData.get("monitor-type");	
      //monitor type should be not case sensitive
      if(monitorType != null){ //if defined
        // The comparison ignores case, but the value is stored as written; "DYNAMIC" and "dynamic"
        // are both accepted. An invalid or missing value sets nothing, so the type already held by
        // the configuration stays in force.
        if(monitorType.equalsIgnoreCase(NoSQLDBConfiguration.CUSTOM_MONITOR)
          || monitorType.equalsIgnoreCase(NoSQLDBConfiguration.DYNAMIC_MONITOR)){//if valid
          monitorObj.configuration.setMonitorType(monitorType);
        } else {                                        
          if(cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, methodName, "", "", "monitor-type(Not mandatory) is defined other than custom/dynamic.setting the value to custom");
          }
        }
      } else {
        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, methodName, "", "", "monitor-type(Not mandatory) is not defined in configuration file( " + monitorObj.configFilePath + ").setting the value to custom.");
        }
      }						    
      
      //if dynamic monitor type then load vector name
      if(monitorObj.configuration.getMonitorType().equalsIgnoreCase(NoSQLDBConfiguration.DYNAMIC_MONITOR)) {    
        // This block runs only when the stored monitor type equals DYNAMIC_MONITOR, ignoring case;
        // the vector array is then required.
        JSONObject dataObject;
      
        // load vector array. it is mandatory
        dataArray = (JSONArray) jsonData.get("vector");
        if(dataArray == null) {
          cmonLog.errorLog(className, methodName, "", "", "vector(mandatory) is not defined in configuration file( " + monitorObj.configFilePath + ").Hence closing the monitor.");
          return false;
        } else { 
          // One VectorName is created per array element, at the same index; an empty array gives a
          // zero-length array.
          VectorName[] objArray = new VectorName[dataArray.size()]; 
          for (int i = 0; i < dataArray.size(); i++) { 
            objArray[i] = new VectorName();
            // An element that is not a JSON object throws ClassCastException here, which the outer
            // catch turns into false.
            dataObject = (JSONObject) dataArray.get(i); 			
            //store isHierarchyPart value. not mandatory. set default value false              
            if(dataObject.get("isHierarchyPart") != null && dataObject.get("isHierarchyPart") instanceof Boolean) {
              boolean isHierarchyPart = Boolean.parseBoolean(dataObject.get("isHierarchyPart").toString());                
              objArray[i].setHierarchyPart(isHierarchyPart);                 
            } else {                                              
              if(cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, methodName, "", "", "isHierarchyPart property should be true/false(boolean). setting the value false");
              }
            }              
            //store vector path. not mandatory              
            if(dataObject.get("path") != null) {
              // The path is converted with toString, so a non-string value is still stored; a
              // number 5 becomes "5".
              String path = (String) dataObject.get("path").toString();
              objArray[i].setPath(path);
            } else {
              if(cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, methodName, "", "", "path property is not defined. Hence setting path to empty.");
              }
            }              
            //store vector query. It is mandatory property
            if(dataObject.get("query") != null) {
              String query = (String) dataObject.get("query").toString();
              objArray[i].setQuery(query);
            } else {
              cmonLog.errorLog(className, methodName, "", "", "Query(mandatory) property is not defined.Hence closing the monitor.");
              // A missing vector query does not return false; it calls closeMonitor and the loop
              // carries on with the remaining fields and elements.
              monitorObj.closeMonitor();
            }
            // store replace string. Not mandatory property
            if(dataObject.get("replace") != null) {
              String replace = (String) dataObject.get("replace").toString();
              // setReplace appends to the VectorName's current replace value, which starts as ">";
              // so "replace":"_" leaves ">_".
              objArray[i].setReplace(replace);
            } else {
              if(cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, methodName, "", "", "replace property is not defined.");
              }
            }
          }
          // The array is stored only after every element has been processed.
          monitorObj.configuration.setVectorNameArray(objArray);
        }	
      }
      
      //load query model. It is mandatory
      JSONObject data;
      // dataArray is reused for the required metric-mapping array, which is read whatever the
      // monitor type.
      dataArray = (JSONArray) jsonData.get("metric-mapping");
      if(dataArray == null) {
        cmonLog.errorLog(className, methodName, "", "", "metric-mapping(mandatory) is not defined in configuration file( " + monitorObj.configFilePath + "). hence closing the monitor.");
        return false;
      } else {
        QueryModel[] models = new QueryModel[dataArray.size()];
        for (int i = 0; i < dataArray.size(); i++) {
          data = (JSONObject) dataArray.get(i);
          models[i] = new QueryModel();            
          //load operation. It is not mandatory property. set default value to find
          if(data.get("operation") != null) {
            models[i].setOperation(data.get("operation").toString());
          } else {
            // A missing operation gets "find"; any present value is kept as its text, without
            // checking it.
            models[i].setOperation("find");
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "operation(not mandatory) is not defined in configuration file( " + monitorObj.configFilePath + "). setting its default value to find.");
            }
          }                
          //load dataIndex. It is not mandatory property.set default value 0
          if(data.get("dataIndex") != null) {              
            // The value goes through its text, so 3 gives 3; a value such as 1.5 or "x" throws
            // NumberFormatException and the outer catch returns false.
            models[i].setDataIndex(Integer.parseInt(data.get("dataIndex").toString()));
          } else {
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "dataIndex(not mandatory) is not defined in configuration file( " + monitorObj.configFilePath + "). setting its value to 0.");
            }
          }                
          //load path. not Mandatory property.set default value blank
          if(data.get("path") != null) {
            // Unlike the vector path, this cast needs a JSON string; a number here throws
            // ClassCastException and leads to false.
            models[i].setPath((String) data.get("path"));
          } else {
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "path(not mandatory) is not defined in configuration file( " + monitorObj.configFilePath + "). setting its value to empty.");
            }
          }                
          //load query. It is mondatory property.
          if(data.get("query") != null) {
            // A missing query returns false at once, so no models are stored, even for the entries
            // before it.
            models[i].setQuery((String) data.get("query"));
          } else {
            cmonLog.errorLog(className, methodName, "", "", "query(mandatory) is not defined in configuration file( " + monitorObj.configFilePath + "). it is mandatory property. Hence going to close the monitor.");               
            return false;
          }
          //load mapping. not mandatory property.
          if(data.get("mapping") != null) {
            // mapping must be a JSON object; it is stored as that object, not as text.
            JSONObject obj = (JSONObject) data.get("mapping");
            models[i].setMapping(obj);                
          } else {
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, methodName, "", "", "mapping(not mandatory) is not defined in configuration file( " + monitorObj.configFilePath + "). ");
            }
          }
        }               
        // Models are stored only after all entries have passed; their order matches the
        // metric-mapping array.
        monitorObj.configuration.setQueryModels(models);
      }
      
    } catch (Exception e) {
      // Catches any runtime error from the casts and parsing above, logs its stack trace and
      // reports failure.
      cmonLog.stackTraceLog(className, methodName, "", "", " Exception in parsing and loading configuration file =", e);
      return false;
    }
    
    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, methodName, "", "", "Successfully parsed config file. configuration object =" + monitorObj.configuration.toString());
    }
    // True means the mandatory keys were found and all values were stored.
    return true;
  }
}
