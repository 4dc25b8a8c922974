/*
 * Reads the monitor's JSON configuration file at monitorObj.configFilePath and copies its settings
 * into monitorObj.configuration, returning false when the file is missing, is a directory, cannot
 * be parsed or lacks a mandatory setting. parseFileParams checks the path, parses the whole file
 * with json-simple and logs it with the password masked. It then reads the top-level keys, the
 * vector entries (only for the dynamic monitor type) and the metric-mapping array into VectorName
 * and QueryModel arrays. It needs monitorObj.configFilePath and monitorObj.configuration to be set
 * first, which the argument parser does. Optional keys that are absent leave whatever value the
 * configuration or model already holds.
 */
package com.dorrerio.monitoring.db.nosql;

import java.io.File;
import java.io.FileReader;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * class responsible for parsing all parameter from config file
 */
public class NoSQLFileParser {

    /**
     * Used as the class tag in every log call of this parser.
     */
    private static final String className = "NoSQLFileParser";
    cm_generic_nosql_db_monitor monitorObj;
    CmonLog cmonLog;

    public NoSQLFileParser(cm_generic_nosql_db_monitor monitorObj, CmonLog cmonLog) {
        this.monitorObj = monitorObj;
        this.cmonLog = cmonLog;
    }

    /**
     * Returns true only when every mandatory key was found. Any exception, including a
     * ClassCastException when a key holds a different JSON type than the cast expects, reaches the
     * outer catch and becomes false, so callers learn of failure only through the return value.
     */
    protected boolean parseFileParams() {
        String methodName = "parseFileParams";
        cmonLog.debugLogAlways(className, methodName, "", "", "method called. Going to parse file on path ="
                + monitorObj.configFilePath);
        JSONParser parser;
        JSONObject obj;
        File configFileObj = null;
        int vectorCount;

        /* check file exists or not, if exists then it is directory or file */
        try {
            configFileObj = new File(monitorObj.configFilePath);
            // Existence is checked before isDirectory so a missing path and a directory path each
            // get their own log message.
            if (!configFileObj.exists()) {
                cmonLog.errorLog(className, methodName, "", "", "Configuration file("
                        + monitorObj.configFilePath + ") does not exist."
                        + "Hence closing the monitor.");
                return false;
            } else {
                if (configFileObj.isDirectory()) {
                    cmonLog.errorLog(className, methodName, "", "", "Configuration file("
                            + monitorObj.configFilePath + ") is a directory. "
                            + "It should be a file. Hence closing the monitor.");
                    return false;
                }
            }

            parser = new JSONParser();
            try (FileReader reader = new FileReader(configFileObj)) {
                // A file whose root is a JSON array rather than an object fails this cast, and the
                // handler below returns false.
                obj = (JSONObject) parser.parse(reader);
                // Only the masked copy is logged; obj itself keeps the real password so
                // setPassword below still gets it.
                cmonLog.debugLogAlways(className, methodName, "", "", "Monitor Configuration Details : "+maskPassword(obj));

            } catch (Exception e) {
                cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in parsing configuration file:  "
                        + monitorObj.configFilePath, e);
                return false;
            }
            cmonLog.debugLogAlways(className, methodName, "", "", "Json Data = " + maskPassword(obj));

            //Database-provider Parsing
            String datastoreProvider = (String) obj.get("datastore-provider");
            // datastore-provider, database and url are mandatory, and parsing stops at the first
            // one missing, leaving the later ones unread.
            if (datastoreProvider != null) {
                monitorObj.configuration.setDatastoreProvider(datastoreProvider);
            } else {
                cmonLog.errorLog(className, methodName, "", "", "Datastore-Provider(Mandatory) property is not defined in "
                        + "configuration file(" + " " + monitorObj.configFilePath + "). Hence closing the monitor.");
                return false;
            }

            //database parsing
            String database = (String) obj.get("database");
            if (database != null) {
                monitorObj.configuration.setDatabase(database);
            } else {
                cmonLog.errorLog(className, methodName, "", "", "Database(Mandatory) property is not defined in configuration file("
                        + " " + monitorObj.configFilePath + "). Hence closing the monitor.");
                return false;
            }

            //URL Parsing
            String url = (String) obj.get("url");
            if (url != null) {
                monitorObj.configuration.setUrl(url);
            } else {
                cmonLog.errorLog(className, methodName, "", "", "url(Mandatory) is not "
                        + "defined in configuration file(" + " " + monitorObj.configFilePath + ")." + " Hence closing the monitor.");
                return false;
            }

            //username parsing
            String userName = (String) obj.get("username");
            if (userName != null) {
                monitorObj.configuration.setUserName(userName);
            } else {
                cmonLog.debugLog(className, methodName, "", "", "username(Not Mandatory) property is not defined "
                        + "in " + "configuration file(" + " " + monitorObj.configFilePath + ").");
            }

            //password parsing
            String password = (String) obj.get("password");
            if (password != null) {
                monitorObj.configuration.setPassword(password);
            } else {
                cmonLog.debugLog(className, methodName, "", "", "password(Not Mandatory) property is not defined in "
                        + "configuration file(" + " " + monitorObj.configFilePath + ").");
            }
            
            //adminDatabase Parsing(admin by default)
            String authenticationDatabase = (String) obj.get("authenticationDatabase");
            // When absent nothing is set here, so the value comes from whatever
            // NoSQLDBConfiguration already holds.
            if (authenticationDatabase != null) {
                monitorObj.configuration.setAuthenticationDatabase(authenticationDatabase);
            } else {
                cmonLog.debugLog(className, methodName, "", "", "authenticationDatabase property is not configured in "
                        + "configuration file. Hence asiging admin as authenticationDatabase.");
            }

            //monitor-type parsing
            String monitorType = (String) obj.get("monitor-type");
            // The match ignores case, so "Dynamic" is accepted and stored as written. Any other
            // value is dropped, keeping the configuration's existing monitor type, which the
            // vector check below then reads.
            if (monitorType != null) {
                if (monitorType.equalsIgnoreCase(NoSQLDBConfiguration.CUSTOM_MONITOR)
                        || monitorType.equalsIgnoreCase(NoSQLDBConfiguration.DYNAMIC_MONITOR)) {
                    monitorObj.configuration.setMonitorType(monitorType);
                } else {
                    cmonLog.debugLog(className, methodName, "", "", "monitor-type(Not mandatory) is defined other than"
                            + " custom/dynamic.setting the value to custom");
                }
            } else {
                //set default as a custom montor
                cmonLog.debugLog(className, methodName, "", "", "monitor-type(Not mandatory) is not defined in "
                        + "configuration file(" + " " + monitorObj.configFilePath + ").setting the value to custom.");
            }

            //vector parsing
            if (monitorObj.configuration.getMonitorType().equalsIgnoreCase(NoSQLDBConfiguration.DYNAMIC_MONITOR)) {
                //parsing array of vector
                JSONArray vectorArray = (JSONArray) obj.get("vector");

                // The vector array is required only for the dynamic monitor type; for any other
                // type the key is never read.
                if (vectorArray != null) {
                    vectorCount = vectorArray.size();
                    // One VectorName per JSON entry, each created at the start of its loop pass so
                    // no slot stays null.
                    VectorName vectorNameArray[] = new VectorName[vectorCount];

                    //Iterating array of vector.
                    for (int j = 0; j < vectorCount; j++) {
                        vectorNameArray[j] = new VectorName();

                        //single vector object
                        JSONObject vectorObj = (JSONObject) vectorArray.get(j);

                        //hierarchial parsing
                        Object hierarchial = vectorObj.get("isHierarchyPart");
                        // Only a real JSON boolean is accepted: "isHierarchyPart": "true" (a
                        // string) fails the instanceof test and leaves the VectorName value
                        // unchanged.
                        if ((hierarchial) != null && hierarchial instanceof Boolean) {
                            vectorNameArray[j].setHierarchyPart(Boolean.parseBoolean(hierarchial.toString()));
                        } else {
                            cmonLog.debugLog(className, methodName, "", "", "isHierarchyPart property should be true/false(boolean). "
                                    + "setting the value false");
                        }

                        //Path Parsing
                        Object path = null;
                        path = vectorObj.get("path");
                        if (path != null) {
                            // toString lets a non-string path through, so a numeric path 5 is
                            // stored as "5".
                            vectorNameArray[j].setPath(path.toString());
                        } else {
                            cmonLog.debugLog(className, methodName, "", "", "path property is not defined. Hence setting path to empty.");
                        }

                        //query parsing
                        Object query = vectorObj.get("query");
                        if (query != null) {
                            vectorNameArray[j].setQuery(query.toString());
                        } else {
                            cmonLog.errorLog(className, methodName, "", "", "Query(mandatory) property is not defined."
                                    + "Hence closing the monitor.");
                            monitorObj.closeMonitor();
                        }

                        Object replace = vectorObj.get("replace");
                        if (replace != null) {
                            vectorNameArray[j].setReplace(replace.toString());
                        } else {
                            cmonLog.debugLog(className, methodName, "", "", "replace property is not defined.");
                        }
                    }
                    // The array is stored only after every entry has been built.
                    monitorObj.configuration.setVectorNameArray(vectorNameArray);
                } else {
                    cmonLog.errorLog(className, methodName, "", "", "vector(mandatory) is not defined in " + "configuration file(" + " "
                            + monitorObj.configFilePath + ").Hence closing the monitor.");
                    return false;
                }
            }
            //metric-mapping parsing.
            JSONArray mapArray = (JSONArray) obj.get("metric-mapping");

            if (mapArray != null) {
                // One QueryModel per mapping entry, created at the start of each loop pass.
                QueryModel queryModelArr[] = new QueryModel[mapArray.size()];
                //traversing metric-mapping array
                for (int i = 0; i < mapArray.size(); i++) {

                    JSONObject eachObj = (JSONObject) mapArray.get(i);
                    queryModelArr[i] = new QueryModel();

                    //operation parsing
                    Object operation = eachObj.get("operation");
                    if (operation != null) {
                        queryModelArr[i].setOperation(operation.toString());
                    } else {
                        // Unlike the other optional fields, operation gets its default here
                        // explicitly rather than from QueryModel.
                        queryModelArr[i].setOperation("find");
                        cmonLog.debugLog(className, methodName, "", "", "operation(not mandatory) is not "
                                + "defined in configuration file(" + " " + monitorObj.configFilePath + "). "
                                + "setting its default value to find.");
                    }

                    //dataIndex parsing
                    Object dataIndex = eachObj.get("dataIndex");
                    if (dataIndex != null) {
                        // json-simple reads whole numbers as Long, so 2 becomes "2" and then 2; a
                        // value of 2.5 becomes "2.5", parseInt throws, and the outer catch returns
                        // false.
                        queryModelArr[i].setDataIndex(Integer.parseInt((dataIndex.toString())));
                    } else {
                        cmonLog.debugLog(className, methodName, "", "", "dataIndex(not mandatory) is not defined in "
                                + "configuration file(" + " " + monitorObj.configFilePath + "). setting its value to 0.");
                    }

                    //path Parsing
                    String path = (String) eachObj.get("path");
                    // Here path is cast to String, so a numeric path throws ClassCastException and
                    // fails the whole parse, unlike the vector path above.
                    if (path != null) {
                        queryModelArr[i].setPath(path);
                    } else {
                        cmonLog.debugLog(className, methodName, "", "", "path(not mandatory) is not "
                                + "defined in configuration file(" + " " + monitorObj.configFilePath + ")."
                                + " setting its value to empty.");
                    }

                    //query parsing
                    String query = (String) eachObj.get("query");
                    if (query != null) {
                        queryModelArr[i].setQuery(query);
                    } else {
                        cmonLog.errorLog(className, methodName, "", "", "query(mandatory) is not defined in configuration "
                                + "file( " + monitorObj.configFilePath + "). it is mandatory property. Hence going to close the monitor.");
                        // Returning here stores none of the metric mappings, since setQueryModels
                        // runs only after the loop.
                        return false;
                    }

                    //mapping parsing as individual json object.
                    JSONObject obj2 = (JSONObject) eachObj.get("mapping");
                    if (obj2 != null) {
                        // The nested JSON object is kept as a map for later use rather than
                        // converted field by field.
                        queryModelArr[i].setMapping(obj2);
                    } else {
                        cmonLog.debugLog(className, methodName, "", "", "mapping(not mandatory) is not defined in configuration file(" + " " + monitorObj.configFilePath + "). ");
                    }
                }
                // Stored only once every mapping entry has passed its checks.
                monitorObj.configuration.setQueryModels(queryModelArr);
            } else {
                cmonLog.errorLog(className, methodName, "", "", "metric-mapping(mandatory) is not defined in configuration "
                        + "file( " + monitorObj.configFilePath + "). hence closing the monitor.");
                // metric-mapping is required whatever the monitor type.
                return false;
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, methodName, "", "", " Exception in parsing and loading configuration file =", e);
            return false;
        }
        cmonLog.debugLog(className, methodName, "", "", "Successfully parsed config file. configuration object ="
                + monitorObj.configuration.toString());
        return true;
    }

    /** A copy of the configuration for the log, its password shown as "****". */
    private static JSONObject maskPassword(JSONObject config) {
        // The copy gets its own top-level map, so replacing the password does not change the
        // object the caller still reads. replace acts only when the key exists, so a config
        // without a password gains no "password" entry.
        JSONObject copy = new JSONObject(config);
        copy.replace("password", "****");
        return copy;
    }
}
