/*
 * Shared groundwork for a generic REST monitor. The JSON monitor configuration is checked against
 * a schema that is loaded once and shared, parsed with Gson into a configuration object and its
 * global settings, and checked so that graph ids run from 1 to the highest index with no gaps. On
 * each poll, fetchToken obtains a token by one of four modes, and checkReqURLAndReplace and
 * checkAndUpdateURL fill placeholders and replace parameters into request URLs and bodies.
 * executeServiceAndGetData then runs the services on a bounded pool, and createDataMap groups
 * their graphs by vector name. getJsonConfigObject must run before setTotalGraphCount, which reads
 * the object it builds.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.google.gson.Gson;
import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.everit.json.schema.Schema;
import org.everit.json.schema.ValidationException;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Abstract base holding per-monitor state: configuration text, parsed objects, graph count, token
 * file timestamp, last fetched data and the vector-grouped result. It relies on inherited logging
 * and token helpers such as cmonLog, getToken, setToken, setTokenToDTO, getTokenDTOObj and
 * sendRequestToServer.
 */
public abstract class GenericRestUtility extends GraphConversionUtility {
    /**
     * Connection settings for this instance; fetchToken and checkReqURLAndReplace work on the
     * configuration passed to them rather than on this field.
     */
    protected GenericRestConfiguration configuration;
    /**
     * Defaults to "ms"; in this class it is only returned by getURLTimeUnit.
     */
    protected String URLTimeUnit = "ms";
    /**
     * Raw monitor JSON that getJsonConfigObject deserializes, so it must be assigned before that
     * call.
     */
    protected String monitorConfigRequest;
    
    private String className = "GenericRestUtility";
    
    /**
     * Built lazily on the first mode-4 token fetch and then reused, so the API type read on that
     * first call stays in effect for this object.
     */
    protected GenericTokenGenerator genericRestTokenGenerator = null;
    /**
     * Null until getJsonConfigObject succeeds; setTotalGraphCount walks its vectors.
     */
    public ConfigurationJson jsonConfigObj;
    private GlobalSettings globalSettingsObj;
    /**
     * Services whose results executeServiceAndGetData can collect when this list is passed to it.
     */
    public ArrayList<GenericRestService> genericRestServiceList = new ArrayList<GenericRestService>();
    protected HashMap<Integer, List<GenericRestModel>> dataMap = new HashMap<Integer, List<GenericRestModel>>(); // Data fetched from server in last iteration
    
    /**
     * Insertion-ordered, so vector names keep the order in which createDataMap first meets them;
     * that method only adds entries and appends graphs, and nothing in this class clears it.
     */
    protected LinkedHashMap<String, List<Graph>> vecDataMap = new LinkedHashMap<String, List<Graph>>();

    /**
     * Highest graph index found by setTotalGraphCount, which has also checked that every id from 1
     * up to it is present.
     */
    private int graphCount = 0;
    
    /** The over all vec name. */
    private String overAllVecName;
    
    protected boolean isOverallEnable = false;
    
    /** The controller path. */
    protected String controllerPath;
    
    /** The controller name. */
    protected String controllerName;
    
    /**
     * -1 means the token file has never been read; otherwise holds the file's last-modified time
     * from the last successful read, so an unchanged file is not read again.
     */
    protected long lastModifiedTime = -1;
    
    /**
     * Static, so every instance shares one compiled schema, loaded on the first
     * validateConfiguration call.
     */
    private static Schema schemaObj = null;
    
    /**
     * One shared Gson instance used by getJsonConfigObject to deserialize the configuration.
     */
    private static Gson gson = new Gson();
    
    /**
     * Returns the field itself, so callers read and change the same map this object holds.
     */
    public HashMap<Integer, List<GenericRestModel>> getDataMap() {
        return dataMap;
    }

    public GlobalSettings getGlobalSettingsObj() {
        return globalSettingsObj;
    }
    
    public boolean getIsOverallEnable()
    {
      return isOverallEnable;  
    }
    
    public void setGraphCount(int graphCount) {
        this.graphCount = graphCount;
    }

    
    public GenericRestConfiguration getConfiguration() {
        return configuration;
    }
    
    public String getURLTimeUnit() {
        return URLTimeUnit;
    }

    public int getGraphCount() {
        return graphCount;
    }
    
    /**
     * Parses the given JSON text and validates it against the shared schema, loading the schema
     * file on first use. Every failure is logged and rethrown unchanged, so a caller sees the
     * original ValidationException, JSONException or I/O error. Note that it validates its
     * parameter, not the monitorConfigRequest field that getJsonConfigObject parses.
     */
    public void validateConfiguration(String monitorConfig) throws IOException, Exception {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "validateConfiguration", "", "", "method called. Going validate monitor configuration");

        JSONObject jsonObjectToValidate_1 = null;

        try {
            // Parsing comes first, so malformed configuration text fails with a JSONException
            // before the schema file is touched.
            jsonObjectToValidate_1 = new JSONObject(monitorConfig);

            // The schema is read from bin/GenericRestConfigurationSchema.json under the configured
            // work path only while no schema is cached; later calls reuse it.
            if (schemaObj == null) {
                File schemaFile = new File(CmonConfig.getCmonWorkPath() + "/bin/GenericRestConfigurationSchema.json");
                // The reader is closed in the finally block even when tokenizing or loading the
                // schema throws.
                FileReader fileReader = new FileReader(schemaFile);
                try {
                    JSONTokener jsonTokenerObj = new JSONTokener(fileReader);
                    JSONObject jsonSchemaObj_1 = new JSONObject(jsonTokenerObj);
                    schemaObj = SchemaLoader.load(jsonSchemaObj_1);
                } finally {
                    fileReader.close();
                }
            }

            // Code for Schema Validations
            schemaObj.validate(jsonObjectToValidate_1);

            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "validateConfiguration", "", "", "Monitor configuration JSON validated successfully");
        } catch (ValidationException e) {
            cmonLog.stackTraceLog(className, "validateConfiguration", "", "", "Either monitor json configuration or JSON schema is not in valid JSON format. Exception = ", e);
            throw e;
        } catch (JSONException e) {
            cmonLog.stackTraceLog(className, "validateConfiguration", "", "", "Either monitor json configuration or JSON schema is not in valid JSON format. Exception = ", e);
            throw e;
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "validateConfiguration", "", "", "Exception occur in validation of configurationJSON with schema. Exception = ", e);
            throw e;
        }
    }
    
    /**
     * Deserializes monitorConfigRequest into jsonConfigObj and caches its global settings. If the
     * field holds null, Gson yields null and reading the global settings throws; the exception is
     * logged and rethrown.
     */
    public void getJsonConfigObject() throws Exception {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getJsonConfigObject", "", "", "method called. Going to get configuration object.");

        try {
            jsonConfigObj = gson.fromJson(monitorConfigRequest, ConfigurationJson.class);

            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "getJsonConfigObject", "", "", "Configuration object = " + jsonConfigObj);
            
          globalSettingsObj = jsonConfigObj.getGlobalSettings();
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getJsonConfigObject", "", "", "Exception occur in Json Config . Exception = ", e);
            throw e;
        }
    }
    
    /**
     * Computes the total graph count as the highest index seen on metrics that have an output path
     * and on every attribute. It then requires each id from 1 to that total to occur at least
     * once. Example: metric indexes 1 and 3 plus attribute index 2 give a total of 3 with no gaps,
     * so graphCount becomes 3. With only 1 and 3 it throws "Missing graph id = 2". It returns true
     * or throws; it never returns false.
     */
    public boolean setTotalGraphCount() throws Exception {
        try {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "setTotalGraphCount", "", "", "Method Called.");

            // Records which ids occur; duplicate indexes simply map to true again and raise no
            // error.
            HashMap<Integer, Boolean> graphIdMap = new HashMap<Integer, Boolean>();
            int totalGraphCount = 0;
            for (Vector vectorObj : jsonConfigObj.getVectors()) {
                // Vectors without metrics add no graph ids.
                if (vectorObj.getMetrics() == null)
                    continue;
                for (Metric metricObj : vectorObj.getMetrics()) {
                    // A metric counts as a graph itself only when it has an output path, but its
                    // attributes are still scanned below either way.
                    if (metricObj.getjOutputPath() != null) {
                        graphIdMap.put(metricObj.getIndex(), true);
                        if (totalGraphCount < metricObj.getIndex())
                            totalGraphCount = metricObj.getIndex();
                    }

                    if (metricObj.getAttribute() == null)
                        continue;

                    for (Attribute attributeObj : metricObj.getAttribute()) {
                        // Checking for null before putting gives the same result as putting true
                        // every time.
                        if (graphIdMap.get(attributeObj.getIndex()) == null)
                            graphIdMap.put(attributeObj.getIndex(), true);
                        if (totalGraphCount < attributeObj.getIndex())
                            totalGraphCount = attributeObj.getIndex();
                    }
                }
            }

            // Ids of zero or below are recorded but never raise the total, and this loop only
            // checks 1 to the total, so they pass unnoticed.
            for (int i = 1; i <= totalGraphCount; i++) {
                if (graphIdMap.get(i) == null) {
                    cmonLog.errorLog(className, "", "", "", "Invalid configuration. Missing graph id = " + i);
                    throw new Exception("Invalid configuration. Missing graph id = " + i);
                }
            }
            
            // A configuration with no positive graph index ends here, because the gap loop above
            // does not run when the total is 0.
            if(totalGraphCount == 0)
            {
                cmonLog.errorLog(className, "setTotalGraphCount", "", "", "Total graph count is 0. So please configure graph first.");
                throw new Exception("Total graph count is 0. So please configure graph first.");
            }

            setGraphCount(totalGraphCount);
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "setTotalGraphCount", "", "", "Total graph count = " + getGraphCount());

            return true;
        } catch (Exception e) {
            cmonLog.errorLog(className, "setTotalGraphCount", "", "", "Exception occur in Set Total GraphCount. Exception =" + e);
            throw e;
        }
    }
    
    /**
     * Makes sure a usable token is held before a request, according to the configured token mode.
     * Mode 1 takes the token from the configuration, mode 2 reads it from a file, mode 3 calls a
     * token URL, and mode 4 uses an API-specific generator. Failures append text to errorMsg and
     * return false. Any other mode, or modes 1 to 3 with no token argument, falls through to true
     * without touching the token.
     */
    public boolean fetchToken(GenericRestConfiguration configuration, cm_generic_rest_monitor_extended monitor, StringBuilder errorMsg) 
    {
        try 
        {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");

            // The token is set only when none is held yet, so a token already stored is kept even
            // if the configured argument changes.
            if(configuration.getTokenMode() == 1 && configuration.getTokenArgument() != null) {
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");

                // Because of short-circuit evaluation, setTokenToDTO runs only when the current
                // token is null or empty.
                if((getToken() == null || getToken().equals("")) && (!setTokenToDTO(configuration.getTokenArgument()))){
                    errorMsg.append("Error occured while Setting token.");
                    return false;
                }    
                return true;
            } else if(configuration.getTokenMode() == 2 && configuration.getTokenArgument() != null){
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");

                // File-based tokens are re-read only when the file's modification time moves
                // forward; see setTokenUsingFilePath.
                if(!setTokenUsingFilePath(configuration)){
                    cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
                    errorMsg.append("Error occured file fetching token from file.");
                    return false;
                }
                return true;
            } else if(configuration.getTokenMode() == 3 && configuration.getTokenArgument() != null){
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from TokenURL.");

                // The token is kept while now is below buffer period plus expiration time. With
                // the buffer option on, the code below stores the fetch time as expiration and the
                // converted expiry value as buffer period. A token fetched at 1,000,000 with a
                // converted value of 3,600,000 is therefore reused until 4,600,000. With the
                // option off, buffer is 0 and the converted value itself is the cutoff.
                if ((getToken() != null) && (System.currentTimeMillis() < getTokenDTOObj().getBufferPeriod() + getTokenDTOObj().getExpiration_Time())) 
                {                    
                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                        cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
                    return true;
                } 
                else
                {
                    if (getToken() == null) {
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
                    } else {
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Going to generate token again.");
                    }

                    try 
                    {
                        // Fills parameters, time window and other placeholders into the
                        // configuration's request URL and body before the token call; the
                        // configuration object is changed in place.
                        if(!checkReqURLAndReplace(configuration, monitor, cmonLog)) 
                        {
                            cmonLog.errorLog(className, "fetchToken", "", "", "Exception occured in replacing parameter to URL.");
                            errorMsg.append("Exception occured in replacing parameter to URL");
                            return false;
                        }
                        
                        String output = sendRequestToServer(configuration, configuration.getRequestUrl(), null);
                        // Both a null response and an event already recorded on the monitor abort
                        // with a Critical event and false; in this case nothing is appended to
                        // errorMsg.
                        if(output == null || monitor.isEventPresent()) {
                            monitor.logEvent("Critical", monitor.getEventRespMsg("Response is either null or blank. "));
                            cmonLog.errorLog(className, "call", "", "", "Response: " + output);
                            return false;
                        }
                        // Taken after the response arrives, so the duration logged at the end
                        // covers only the token and expiry extraction below.
                        long responseTime = System.currentTimeMillis();

                        if ((configuration.getTokenURLJsonPath() != null) && (!configuration.getTokenURLJsonPath().equalsIgnoreCase(""))) {
                            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                cmonLog.debugLog(className, "fetchToken", "", "", "Getting token using token path. Token path = "+configuration.getTokenURLJsonPath());

                            // Expiration is first set to the fetch time. If no expiry path is
                            // configured, it stays there and the next validity check depends only
                            // on the buffer period the DTO already holds.
                            getTokenDTOObj().setExpiration_Time(System.currentTimeMillis());

                            // JsonPath returns the value for a definite path. Otherwise the result
                            // is treated as a list, as JsonPath returns for indefinite paths, and
                            // only its first element is used.
                            Object value = JsonPath.read(output, configuration.getTokenURLJsonPath());
                            if (value instanceof String) {
                                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                    cmonLog.debugLog(className, "fetchToken", "", "", "Token is instanceOf string type.");
                                
                                String tokenFromResponse = value.toString();
                                if (tokenFromResponse == null || tokenFromResponse.equalsIgnoreCase("")) {
                                    cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token from tokenURL = " + configuration.getTokenArgument());
                                    errorMsg.append("Error in getting Token from tokenURL");
                                    return false;
                                }
                                // The token is stored both through setToken and in the DTO, and a
                                // DTO failure aborts with false.
                                setToken(tokenFromResponse);

                                if (!setTokenToDTO(tokenFromResponse)) {
                                    errorMsg.append("Error occured while Setting token..");
                                    return false;
                                }
                            } else {
                                ArrayList<String> tokenFromResponse = (ArrayList<String>) value;
                                if (tokenFromResponse == null || tokenFromResponse.get(0) == null || tokenFromResponse.get(0).toString().equalsIgnoreCase("")) {
                                    cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token from tokenURL = " + configuration.getTokenArgument());
                                    errorMsg.append("Error in getting Token from tokenURL");
                                    return false;
                                }
                                setToken(tokenFromResponse.get(0).toString());

                                if (!setTokenToDTO(tokenFromResponse.get(0).toString())) {
                                    errorMsg.append("Error occured while Setting token...");
                                    return false;
                                }
                            }

                            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                cmonLog.debugLog(className, "fetchToken", "", "", "Token set successfully. Updated token expiration time = " + getTokenDTOObj().getExpiration_Time() + ", Buffer Period time = "+ getTokenDTOObj().getBufferPeriod()+"ms.");
                        }

                        // Expiry handling runs only when an expiry path is configured. The same
                        // conversion is applied whether the value is a number, a string or the
                        // first element of a list.
                        if ((configuration.getTokenExpireJsonPath() != null) && (!configuration.getTokenExpireJsonPath().equalsIgnoreCase(""))) {

                            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token expiration time from path = " + configuration.getTokenExpireJsonPath());

                            Object expTimeFromResponse = JsonPath.read(output, configuration.getTokenExpireJsonPath());
                            
                            //************************ Calculating Token Expiration Time ***********************

                            if (expTimeFromResponse instanceof Integer || expTimeFromResponse instanceof Long || expTimeFromResponse instanceof String) {
                                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                    cmonLog.debugLog(className, "fetchToken", "", "", "Token is instanceOf integer type.");

                                String expTimeStr = expTimeFromResponse.toString();
                                if (expTimeStr == null || expTimeStr.equalsIgnoreCase("")) {
                                    cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token Expire Time from Token JSON Path = " + configuration.getTokenExpireJsonPath());
                                    errorMsg.append("Error in getting Token Expire Time from Token JSON Path =" + configuration.getTokenExpireJsonPath());
                                    return false;
                                }

                                // With the buffer option on, the converted value becomes the
                                // buffer period and the expiration is the current time, so their
                                // sum is the cutoff the mode-3 check compares against.
                                if(configuration.isEnableBufferPeriod()) {
                                    getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(expTimeStr, configuration.getTokenTimeFormat()));
                                    getTokenDTOObj().setExpiration_Time(System.currentTimeMillis());

                                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                        cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period when buffer is enabled = "+ getTokenDTOObj().getBufferPeriod()+"ms.  Expiration time = " + getTokenDTOObj().getExpiration_Time());
                                } else {
                                    // With the buffer option off, the converted value is used
                                    // directly as the cutoff and the buffer period is zeroed.
                                    getTokenDTOObj().setBufferPeriod(0);
                                    getTokenDTOObj().setExpiration_Time(GenericRestTimeConversion.getTimeInMilliSecond(expTimeStr, configuration.getTokenTimeFormat()));

                                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                        cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period when buffer is not enabled = "+ getTokenDTOObj().getBufferPeriod()+"ms. Expiration time = " + getTokenDTOObj().getExpiration_Time());
                                }
                            } else {
                                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                    cmonLog.debugLog(className, "fetchToken", "", "", "Token is instanceOf Object type.");

                                // Non-scalar results are cast to a list and only the first element
                                // is read, which mirrors the token extraction above.
                                ArrayList<String> expTimeStr = (ArrayList<String>) expTimeFromResponse;
                                if (expTimeStr == null || expTimeStr.get(0) == null || expTimeStr.get(0).toString().equalsIgnoreCase("")) {
                                    cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token Expire Time = " + configuration.getTokenExpireJsonPath());
                                    errorMsg.append("Error in getting Token Expire Time = " + configuration.getTokenExpireJsonPath());
                                    return false;
                                }

                                if(configuration.isEnableBufferPeriod()) {
                                    getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(expTimeStr.get(0).toString(), configuration.getTokenTimeFormat()));
                                    getTokenDTOObj().setExpiration_Time(System.currentTimeMillis());

                                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                        cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period when buffer is enabled = "+getTokenDTOObj().getBufferPeriod()+"ms.  Expiration time = "+getTokenDTOObj().getExpiration_Time());
                                } else {
                                    getTokenDTOObj().setBufferPeriod(0);
                                    getTokenDTOObj().setExpiration_Time(GenericRestTimeConversion.getTimeInMilliSecond(expTimeStr.get(0).toString(), configuration.getTokenTimeFormat()));

                                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                        cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period when buffer is not enabled= "+getTokenDTOObj().getBufferPeriod()+"ms. Expiration time = "+getTokenDTOObj().getExpiration_Time());
                                }
                            }
                            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                cmonLog.debugLog(className, "fetchToken", "", "", "Expiration time set successfully."+getTokenDTOObj().getExpiration_Time());
                        }
                        // Logged at debug level without the debugLevel guard used elsewhere.
                        cmonLog.debug(className, "fetchToken", "Time taken in getting response from token url = "+(System.currentTimeMillis() - responseTime)+" millisecond");
                    } 
                    catch (Exception e) 
                    {
                        // Any failure while building the URL, calling the server or parsing the
                        // response is appended to errorMsg and returns false.
                        errorMsg.append(e);
                        cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL. Exception = ", e);
                        return false;
                    } 
                    return true;
                }
            } else if(configuration.getTokenMode() == 4) {
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for api = " + configuration.getTokenMode());
                // for token generation using API

                if ((getToken() != null) && (System.currentTimeMillis() < (getTokenDTOObj().getExpiration_Time() - getTokenDTOObj().getBufferPeriod()))) {

                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                        cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
                    return true;
                } else {
                    if (getToken() == null) {
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
                    } else if (getToken() != null){
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
                    }
                    
                    // The generator type comes from the token API setting, compared
                    // case-insensitively with "gcp" or "cf". If that setting is null,
                    // equalsIgnoreCase throws, and the outer catch turns that into false.
                    if (genericRestTokenGenerator == null) {
                        // Generating token first time. Set type of API
                        if (configuration.getTokenAPI().equalsIgnoreCase("gcp")) {
                            genericRestTokenGenerator = new GenericRestGCPTokenGenerator();
                        } else if (configuration.getTokenAPI().equalsIgnoreCase("cf")) {
                            // Code for Cloud foundary.
                            genericRestTokenGenerator = new CloudFoundryTokenGenerator(this);
                        } else {
                            cmonLog.errorLog(className, "fetchToken", "", "", "Provided api type = " + configuration.getTokenMode() + " is not implemented yet.");
                            errorMsg.append("Provided api type = " + configuration.getTokenMode() + " is not implemented yet.");
                            return false;
                        }
                    }
                    
                    // Generate token
                    if (genericRestTokenGenerator.setAccessToken(configuration, getTokenDTOObj(), cmonLog)) {
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully.");
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "fetchToken", "", "", "Expire time = " + getTokenDTOObj().getExpiration_Time());
                        return true;
                    } else {
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
                        errorMsg.append("Token returned is either null or blank");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = ", e);
            errorMsg.append(e);
            return false;
        }
        // Reached for unknown token modes and for modes 1 to 3 whose token argument is null.
        return true;
    }
    
    /**
     * Method used to generate token from token file.
     * @param configuration
     * @return boolean
     */
    private boolean setTokenUsingFilePath(GenericRestConfiguration configuration) {
        try {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");
            // The token argument is used as a file path in this mode.
            File cavSaToken = new File(configuration.getTokenArgument());

            // A missing file is a failure, and fetchToken reports it as an error reading the token
            // from file.
            if (!cavSaToken.exists()) return false;

            // Example: if the last read stored 5000 and the file still reports 5000, the cached
            // token is kept; if the file is rewritten and reports 6000, it is read again.
            if(lastModifiedTime != -1 && lastModifiedTime >= cavSaToken.lastModified()) return true;
            
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "File lasModifiedTime is " + lastModifiedTime + ", file modified time is " + cavSaToken.lastModified() + ". Going to get/update token.");

            // read kube token from file
            StringBuffer strBuffToken = new StringBuffer();
            InputStream is = new FileInputStream(cavSaToken);

            try {
                // Reads byte by byte while bytes are available, turning each byte into one char
                // and dropping every line feed. A carriage return is kept.
                while (is.available() > 0) {
                    char c = (char) is.read();
                    if (c == '\n') {
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");

                        continue;
                    }
                    strBuffToken.append(c);
                }
            } catch (Exception e) {
                cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", e);
                return false;
            } finally {
                // The stream is closed here even when reading fails.
                is.close();
            }

            if (!setTokenToDTO(strBuffToken.toString())) {
                return false;
            }

            // The timestamp is stored only after the DTO accepts the token, so a failed attempt is
            // retried on the next call.
            lastModifiedTime = cavSaToken.lastModified();
            return true;
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", e);
            return false;
        }
    }
    
    /**
     * Runs every service as a task on a pool of at most 10 threads and merges each task's map into
     * one result. An empty list asks for a pool of size 0, which Executors rejects; that is caught
     * and the method returns null. Tasks that fail are logged and skipped.
     */
    public HashMap<Integer, List<GenericRestModel>> executeServiceAndGetData(ArrayList<GenericRestService> genericRestServiceList) {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Method called.");
        ExecutorService executor = null;
        List<? extends Future<?>> futureList;

        try {
            HashMap result = new HashMap<Integer, List<GenericRestModel>>();
            // Pool size is the smaller of 10 and the number of services, so a list of 3 uses 3
            // threads and a list of 25 uses 10.
            executor = Executors.newFixedThreadPool(Math.min(10, genericRestServiceList.size()), new NamedThreadFactory(className));

            // invokeAll blocks until every task has finished or failed, so every returned future
            // is already done.
            futureList = executor.invokeAll(genericRestServiceList);
            
            Future<?> task = null;

            //wait for all the output from service.
            for (int i = 0; i < futureList.size(); i++) {
                try {
                    task = futureList.get(i);
                    if (task.isDone() && task.get() != null) {
                        // Results are merged in list order, so when two services return the same
                        // key, the one later in the list wins.
                        result.putAll((Map) task.get());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured while returning result = ", e);
                    // Cancelling a future that has already completed has no effect.
                    task.cancel(false);
                }
            }
            return result;
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured = ", e);
            return null;
        } finally {
            // shut down the executor service before leaving the method.
            if (executor != null) {
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Going to close executor service.");

                // Shutdown runs on every path, including the early null return, so pool threads
                // are released.
                executor.shutdown();
            }
        }
    }
    
    /**
     * Groups the graphs of every model in dataMap under the model's vector name in vecDataMap.
     * Graphs are appended when the name already has a list. Otherwise the model's own graph list
     * is stored as it is, so later appends for that name go into that same list. Failures append
     * the exception text to the buffer and return false.
     */
    public boolean createDataMap(StringBuilder errorMesageBff) {
        try {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "createDataMap", "", "", "Method called.");
            
            long startTime = System.currentTimeMillis();

            // Create vector data map from current list
            for (int key : dataMap.keySet()) {
                for (GenericRestModel genericRestModelObj : dataMap.get(key)) {
                    if (vecDataMap.get(genericRestModelObj.getVectorName()) != null) {
                        List<Graph> graphList = vecDataMap.get(genericRestModelObj.getVectorName());

                        for (Graph graphObj : genericRestModelObj.getGraphList()) {
                            for (Graph graph : graphList) {
                                if (graphObj.getGraphId() == graph.getGraphId()) {
                                }
                            }
                            
                            // Every graph of the model is appended, whatever its id.
                            graphList.add(graphObj);
                        }
                        vecDataMap.put(genericRestModelObj.getVectorName(), graphList);
                    }  else {
                        vecDataMap.put(genericRestModelObj.getVectorName(), genericRestModelObj.getGraphList());
                    }
                }
            }

            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "createDataMap", "", "", "Vector data map created successfully. Vector data map = " + vecDataMap);
            
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "createDataMap", "", "", "Time taken in createDataMap = " + (System.currentTimeMillis()-startTime));
            
            return true;
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "createDataMap", "", "", "Exception while creating vec data map. Exception = ", e);
            errorMesageBff.append(e.toString());
            return false;
        }
    }
    
    /**
     * Method used to check request URL for time and set updated name to URL. (Start time and end time)
     * Also check in request body of user provide it there.
     * @param configuration
     * @return boolean
     */
    public boolean checkReqURLAndReplace(GenericRestConfiguration configuration, cm_generic_rest_monitor_extended monitor, CmonLog cmonLog) {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "method called");
        
        // The API name is read from the monitor's own configuration, which may differ from the
        // configuration argument.
        String tokenAPI = monitor.getConfiguration().getTokenAPI();
        
        try {
            Set<String> keySet = monitor.getOtherParamMap().keySet();
            // Each key of the monitor's extra parameters is replaced literally wherever it appears
            // in the URL. Keys are applied in set iteration order, so overlapping key texts depend
            // on that order.
            for(String paramName:keySet){
                String requestUrl = configuration.getRequestUrl();
                
                if(requestUrl.indexOf(paramName) != -1) {
                    // The value is cast to CharSequence; a value of another type throws, and the
                    // method then returns false.
                    configuration.setRequestUrl(requestUrl.replace(paramName, (CharSequence) monitor.getOtherParamMap().get(paramName)));
                }
            }
            
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "Updated URL = " + configuration.getRequestUrl());

            String URLRequestBody = null;
            
            // A token request body takes priority over the normal URL body, and the result is
            // written back to whichever field supplied it.
            if(configuration.getTokenRequestBody() != null)
                URLRequestBody = configuration.getTokenRequestBody();
            else
                URLRequestBody = configuration.getURLRequestBody();
            
            if(URLRequestBody != null)
              URLRequestBody = java.net.URLDecoder.decode(URLRequestBody); 
            
            // Checked once without the lock and again inside it, so concurrent callers advance the
            // window only once. The flag is set even when no time placeholder exists, and later
            // calls then reuse the stored window.
            if(!monitor.isTimeUpdated()) {
              synchronized(monitor) {
                  if (!monitor.isTimeUpdated()) {
                      if (configuration.getRequestUrl().indexOf("{$start_time}") != -1 || configuration.getRequestUrl().indexOf("{$end_time}") != -1
                              || ((URLRequestBody != null && (URLRequestBody.indexOf("{$start_time}") != -1 || URLRequestBody.indexOf("{$end_time}") != -1)))) {
                          long currenttime = System.currentTimeMillis();
                          // For the "zullu" unit, the ISO-style UTC pattern is chosen: without
                          // milliseconds for the azure API and with milliseconds otherwise.
                          if(monitor.getURLTimeUnit().equalsIgnoreCase("zullu")){
                            if(tokenAPI != null && tokenAPI.equalsIgnoreCase("azure")) {  
                              monitor.URLTimeUnit="yyyy-MM-dd'T'HH:mm:ss'Z'";
                            } else {
                              monitor.URLTimeUnit="yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                            }
                              
                              // Formatter instances are shared per pattern through the static map,
                              // and the one attached to this monitor is set to UTC.
                              if (monitor.getSimpleDateFormatObj() == null) 
                              {
                                  if ((SimpleDateFormat) cm_generic_rest_monitor_extended.dateFormatMap.get(monitor.URLTimeUnit) == null) 
                                  {
                                      SimpleDateFormat dateFormatObj = new SimpleDateFormat(monitor.URLTimeUnit);
                                      cm_generic_rest_monitor_extended.dateFormatMap.put(monitor.URLTimeUnit, dateFormatObj);
                                  }
                                  monitor.setSimpleDateFormatObj(cm_generic_rest_monitor_extended.dateFormatMap.get(monitor.URLTimeUnit));
                                  monitor.getSimpleDateFormatObj().setTimeZone(TimeZone.getTimeZone("UTC"));
                              }
                              
                              if (monitor.getGregorianCalObj() == null) {
                                monitor.setGregorianCalObj(cm_generic_rest_monitor_extended.utc_GC);
                              }
                              
                              // In zullu mode the current time comes from the shared UTC calendar
                              // object rather than the system clock.
                              currenttime = monitor.getGregorianCalObj().getTimeInMillis();    
                          }

                          // A start time of -1 marks the first iteration. With interval 60000 and
                          // current time 1,000,000, the window becomes 940,000 to 1,000,000. Later
                          // iterations start at the previous end, so windows follow each other
                          // without gaps or overlap.
                          if (monitor.getStartTime() == -1) // for the first iteration
                          {
                              monitor.setEndTime(currenttime);
                              monitor.setStartTime(monitor.getEndTime() - monitor.interval);
                          } else {
                              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                  cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "Inside Else Block of Update time");

                              monitor.setStartTime(monitor.getEndTime());
                              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                  cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "Inside Else Block of Update time, start time = " + monitor.getStartTime() + ", for URL = "
                                          + monitor.getConfiguration().getRequestUrl());
                              monitor.setEndTime(currenttime);

                              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                                  cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "Inside Else Block of Update time, end time = " + monitor.getEndTime() + ", for URL = "
                                          + monitor.getConfiguration().getRequestUrl());
                          }
                      }
                      monitor.setTimeUpdated(true);
                  }
              }
            }
            
            // Converts the delay setting from seconds to milliseconds, so 5 becomes 5000; the
            // 1000L operand makes the product a long.
            long intrvlInMilsec = monitor.getConfiguration().getDelayInterval() * 1000L;
            if (configuration.getRequestUrl().indexOf("{$start_time}") != -1) {
                String URLTimeUnit = monitor.getURLTimeUnit();
                String startTime = GenericRestTimeConversion.getCurrTime(monitor,monitor.getStartTime(), URLTimeUnit, intrvlInMilsec, tokenAPI, cmonLog);
                
              // For the azure API, the formatted times are URL-encoded before going into the URL;
              // the body below gets them unencoded.
              if(tokenAPI != null && tokenAPI.equalsIgnoreCase("azure")) {    
                startTime = java.net.URLEncoder.encode(startTime, "UTF-8");
              }
              configuration.setRequestUrl(configuration.getRequestUrl().replace("{$start_time}", startTime));
            }

            if (configuration.getRequestUrl().indexOf("{$end_time}") != -1) {
                String URLTimeUnit = monitor.getURLTimeUnit();

                String endTime = "";
                endTime = GenericRestTimeConversion.getCurrTime(monitor,monitor.getEndTime(), URLTimeUnit, intrvlInMilsec, tokenAPI, cmonLog);

                String url = configuration.getRequestUrl();
                
              if(tokenAPI != null && tokenAPI.equalsIgnoreCase("azure")) {    
                endTime = java.net.URLEncoder.encode(endTime, "UTF-8");
              }
                
                configuration.setRequestUrl(url.replace("{$end_time}", endTime));
                
            }

            if (configuration.getRequestUrl().indexOf("{$ZONE}") != -1) {
                String timeZone = GenericRestTimeConversion.getTimeZone();

                configuration.setRequestUrl(configuration.getRequestUrl().replace("{$ZONE}", timeZone));
            }

            if (configuration.getRequestUrl().indexOf("{$INTERVAL}") != -1) {
                configuration.setRequestUrl(configuration.getRequestUrl().replace("{$INTERVAL}", String.valueOf(monitor.interval)));
            }
            
            // The token placeholder is filled only in the URL, never in the body.
            if (configuration.getRequestUrl().indexOf("{$TOKEN}") != -1) {
                configuration.setRequestUrl(configuration.getRequestUrl().replace("{$TOKEN}", getTokenFromDTO()));
            }

            // The body gets start time, end time, zone and interval placeholders.
            if (URLRequestBody != null) {
                if (URLRequestBody.indexOf("{$start_time}") != -1) {
                    String URLTimeUnit = monitor.getURLTimeUnit();
                    final String startTime = GenericRestTimeConversion.getCurrTime(monitor,monitor.getStartTime(), URLTimeUnit, intrvlInMilsec, tokenAPI, cmonLog);
                  URLRequestBody = URLRequestBody.replace("{$start_time}", startTime);
                }

                if (URLRequestBody.indexOf("{$end_time}") != -1) {
                    String URLTimeUnit = monitor.getURLTimeUnit();
                  URLRequestBody = URLRequestBody.replace("{$end_time}", GenericRestTimeConversion.getCurrTime(monitor,monitor.getEndTime(), URLTimeUnit, intrvlInMilsec, tokenAPI, cmonLog));
                }

                if (URLRequestBody.indexOf("{$ZONE}") != -1) {
                  URLRequestBody = URLRequestBody.replace("{$ZONE}", GenericRestTimeConversion.getTimeZone());
                }

                if (URLRequestBody.indexOf("{$INTERVAL}") != -1) {
                  URLRequestBody = URLRequestBody.replace("{$INTERVAL}", String.valueOf(monitor.interval));
                }
                
                // Re-encoded with the platform default charset so the stored body stays in encoded
                // form, matching the decode at the start of the next call.
                URLRequestBody = java.net.URLEncoder.encode(URLRequestBody);
                
                if(configuration.getTokenRequestBody() != null)
                  configuration.setTokenRequestBody(URLRequestBody);
                else
                  configuration.setURLRequestBody(URLRequestBody);
            }

            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "Configuration after replacing strat time, end time, zone and interval = " + configuration);

            return true;
        } catch (Exception e) {
           cmonLog.stackTraceLog(className, "checkReqURLAndReplace", "", "", "Exception = ", e);
           return false;
        }
    }
    
    /**
     * Expands one configuration into one or more request configurations appended to the given
     * list. It substitutes each replace-parameter value from the monitor's map into the URL, one
     * parameter at a time, for this vector's project. Each expanded URL keeps a map from parameter
     * name to its pair of URL position and value position. Returns false if decoding or expansion
     * throws.
     */
    public boolean checkAndUpdateURL(ArrayList<GenericRestConfiguration> genericRestConfigList, GenericRestConfiguration configuration, cm_generic_rest_monitor_extended monitor,
            Vector vectorFromJsonObj) {
        try {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "checkAndUpdateURL", "", "", "Method called.");
            Map<String, Map<String, int[]>> urlIndexesMap = new HashMap<String, Map<String, int[]>>();// key = url for service, value = map with the replaced parameter name as key and the from/to index of the replaced value as value.

            List<String> urlLst = new ArrayList<String>();
            // This code for handling case where multiple url or param is passed in csv file and mapping with url.
            try {
                // A URL flagged as decoded is used as is. Otherwise any plus sign in the stored
                // URL is rewritten to %20, and only the decoded form goes into the working list.
                if (configuration.isDecodedURL()) {
                    urlLst.add(configuration.getRequestUrl());
                } else {
                    if (configuration.getRequestUrl().indexOf("+") != -1) // replace blank char to %20
                        configuration.setRequestUrl(configuration.getRequestUrl().replaceAll("\\+", "%20"));

                    //Decode the URL
                    urlLst.add(URLDecoder.decode(configuration.getRequestUrl(),"UTF-8"));
                }
                
            } catch (Exception e) {
                cmonLog.stackTraceLog(className, "checkAndUpdateURL", "", "", "Exception occured while decoding URL. Exceptio = ", e);
                return false;
            }
            
            List<String> urlLstModified = new ArrayList<String>();
            int keyIndex = -1;
            String combinedKey = null;
            // Iteration holds the map's lock, so other code that locks the same map cannot change
            // it during expansion.
            synchronized (monitor.replaceParamValuesMap) {
                  
                for (String rParamNameVectorId : monitor.replaceParamValuesMap.keySet()) {
                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                        cmonLog.debugLog(className, "checkAndUpdateURL", "", "", "Going to check for replaceKeyword = " + rParamNameVectorId + " in request URL.");

                    // Keys must have at least three parts, for example "host#2#p1" gives name
                    // "host", id "2" and project "p1". A key with fewer parts throws and the
                    // method returns false.
                    String rParamAndVectorId[] = rParamNameVectorId.split("#"); // 0 for rParamName, 1 for url id and 2 for project id
                    String rParamName = rParamAndVectorId[0];
                    String vectorId = rParamAndVectorId[1];
                    String projectId = rParamAndVectorId[2];
                    
                    // replace param name suffixed with the url id
                    String rParamPrefix = rParamName + "#";
                    String rParamKey = rParamPrefix + vectorId;
                    
                    // combinedKey is set only when the one-to-one map has an entry for this name;
                    // otherwise it keeps the value from an earlier key.
                    if(!monitor.getOneToOneMappingMap().isEmpty())
                    {
                         if(monitor.getOneToOneMappingMap().get(rParamAndVectorId[0]) != null)
                             combinedKey = monitor.getOneToOneMappingMap().get(rParamAndVectorId[0])+"#"+vectorId;
                             
                    }

                    // Skipped: keys whose name#id equals the one-to-one mapped key, and keys
                    // belonging to another project than this vector's.
                    if (rParamKey.equals(combinedKey) || !projectId.equals(vectorFromJsonObj.getProjectId())) {
                        continue;
                    }
                    
                    // Getting copy of url list
                    List<String> urlLstCopy = new ArrayList<String>(urlLst);

                    // Each URL produced so far is expanded. The suffixed form name#id is
                    // preferred. The plain name is used only if no suffixed form is present and
                    // the id equals this vector's URL id; otherwise the loop stops for this key.
                    for (int i = 0; i < urlLstCopy.size(); i++) {//for matching the vecId with url
                        String matchedParamName = rParamName;
                        if (urlLstCopy.get(i).indexOf(rParamKey) == -1) {
                            // A plain replace param name is used only for the url of this vector, otherwise stop as replace param names are in sequence
                            if (urlLstCopy.get(i).indexOf(rParamPrefix) != -1 || urlLstCopy.get(i).indexOf(rParamName) == -1
                                    || !vectorId.equals(String.valueOf(vectorFromJsonObj.getUrlId())))
                                break;
                        } else {
                            matchedParamName = rParamKey;
                        }

                        if (monitor.replaceParamValuesMap.get(rParamNameVectorId).get(i) == null) // Should not happen as it should either have no replace vector or it should have for all urls then Map will have some value for current rParamNameVectorId for all urls
                            continue;

                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLog(className, "checkAndUpdateURL", "", "", "ReplaceKeyword = " + matchedParamName + " is found in url = " + urlLstCopy.get(i));
                        
                        // Values are grouped by vector index, and every value in every group
                        // yields one new URL.
                        for (int vectorIndex : monitor.replaceParamValuesMap.get(rParamNameVectorId).get(i).keySet()) {
                            
                            Map<String, int[]> keyAndValueIndexsMap = null;
                            int replaceValueIndex = -1;

                            for (String replaceVsrName : monitor.replaceParamValuesMap.get(rParamNameVectorId).get(i).get(vectorIndex)) {
                                keyAndValueIndexsMap = new HashMap<String, int[]>(); // This is not right place to create map. Need to rethink here
                                // Example: URL "/api?h=host#2" with matched name "host#2" and
                                // values a and b gives "/api?h=a" and "/api?h=b", with index pairs
                                // {0,0} and {0,1}.
                                String updatedUrl = urlLstCopy.get(i).replace(matchedParamName, replaceVsrName); // Here replacing the rParam by rVal
                               
                                //for replacing the other param map in the url so here we get the new key according to 
                                if(monitor.getOneToOneMappingMap()!= null && monitor.getOneToOneMappingMap().get(replaceVsrName)!=null)
                                  updatedUrl=updatedUrl.replace(combinedKey, (CharSequence) monitor.getOneToOneMappingMap().get(replaceVsrName));

                                
                                // The counter is declared inside the vector-index loop, so value
                                // positions restart at 0 for each group.
                                replaceValueIndex++;// 0 initially
                                
                                // Here key = rPramName and value = index
                                int fromToIndex[] = new int[]{i, replaceValueIndex};
                                keyAndValueIndexsMap.put(matchedParamName, fromToIndex);//for putting replace parma with there fromtoindex         
                                // combinedKey may be null here; HashMap accepts a null key.
                                keyAndValueIndexsMap.put(combinedKey, fromToIndex);//for putting other parama and there fromtoindex

                                // Positions recorded for the source URL in earlier passes are
                                // merged in, so a URL expanded by several parameters carries all
                                // their positions. Existing entries overwrite same-named ones just
                                // added.
                                Map<String, int[]> existingIndexMap = urlIndexesMap.get(urlLstCopy.get(i));
                                if (existingIndexMap != null)//keep the all the index on which url param is replace and give it to parent or servicce
                                    keyAndValueIndexsMap.putAll(existingIndexMap);// Adding index of other replace param if replace param has same replace name and same length of value in replace name

                                urlIndexesMap.put(updatedUrl, keyAndValueIndexsMap);

                                // Adding updated url here. It will eventually, effect i key in urlListCopy
                                urlLstModified.add(updatedUrl);
                            }
                        }
                    }

                    // The working list is replaced only when this key produced URLs; otherwise the
                    // next key works on the unchanged list.
                    if (urlLstModified.size() > 0) {
                        urlLst.clear();
                        urlLst.addAll(urlLstModified);
                        urlLstModified.clear();
                    }
                }// for complete vectorMap entry
            }// end of synchronized block
            
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLog(className, "checkAndUpdateURL", "", "", "After replacing replace parameters in URL, url list = " + urlLst);
            
            for (int i = 0; i < urlLst.size(); i++) {
                String url = urlLst.get(i);

                // URLs that had no substitutions have no entry and are passed on with a null
                // parameter map.
                Map<String, int[]> paramValueAndValuePosMap_temp = urlIndexesMap.get(url);// Getting map where key = replace key and value is from and to index of replace value

                // checking if any replace params are available
                Map<Integer, Map<String, int[]>> urlParamMap = null;
                if (paramValueAndValuePosMap_temp != null) {
                    urlParamMap = new HashMap<Integer, Map<String, int[]>>();
                    // The parameter map is keyed by the URL's position in the final list.
                    urlParamMap.put(i, paramValueAndValuePosMap_temp);
                }
                
                genericRestConfigList.add(new GenericRestConfiguration(configuration, url, urlParamMap));// Get the index with the target url and generic rest configuration object.

            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "checkAndUpdateURL", "", "", "Exception occur while splitting URL. Exception = ", e);
            return false;
        }
        return true;
    }
    
    /**
     * Cuts the name at its last "_Dup", so "cpu_Dup2" becomes "cpu"; a name without it is returned
     * unchanged. A null name throws inside the try, is logged, and null is returned.
     */
    private String getRemoveDupVal(String overallName) {
      try {
            int index = overallName.lastIndexOf("_Dup");
            if(index > -1)
                overallName = overallName.substring(0, index);
        } catch (Exception e) {
           cmonLog.stackTraceLog(className, "getRemoveDupVal", "", "", "Exception occur while removing Dup. "+overallName+", Exception = ", e);
        }
        return overallName;
    }
}
