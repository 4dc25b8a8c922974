/*
 * Provides the shared base for a generic REST monitor. It checks the raw JSON configuration
 * against a schema file, parses it into jsonConfigObj and derives the graph count. It obtains an
 * access token by one of four token modes, fills time and parameter placeholders in request URLs
 * and bodies, and expands one URL into many. Finally it runs the collection services concurrently
 * and groups their graphs by vector name. getJsonConfigObject must run before setTotalGraphCount,
 * and createDataMap works on whatever dataMap already holds. Token state is held through inherited
 * token helpers and is shared by fetchToken and checkReqURLAndReplace.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.google.gson.Gson;
import com.dorrerio.commons.http.GenericRestConfiguration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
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
 * Holds per-monitor state for the methods below, including token-file tracking, the lazily created
 * token generator and the data maps.
 */
public abstract class GenericRestUtility extends GraphConversionUtility {
  
  protected GenericRestConfiguration configuration;
  /**
   * checkReqURLAndReplace may overwrite a monitor's value with a UTC date pattern when the unit is
   * "zullu".
   */
  protected String URLTimeUnit = "ms";   // time unit which is sent in request url. Default is "ms"
  /**
   * Raw JSON text that getJsonConfigObject parses, so it must be set before that call.
   */
  protected String monitorConfigRequest; 
  private String className = "GenericRestUtility";
  /**
   * Created on the first token mode 4 fetch and then reused, so the token API choice is fixed
   * after the first successful creation.
   */
  protected GenericTokenGenerator genericRestTokenGenerator = null;
  /**
   * Modification time of the token file at the last successful read; -1 means it has never been
   * read, so the first call always reads it.
   */
  protected long lastModifiedTime = -1;

  /**
   * Set by getJsonConfigObject; setTotalGraphCount dereferences it and fails through its catch if
   * it is still null.
   */
  public ConfigurationJson jsonConfigObj;

  /**
   * Taken from jsonConfigObj while getJsonConfigObject runs.
   */
  private GlobalSettings globalSettingsObj;
  public ArrayList<GenericRestService> genericRestServiceList = new ArrayList<>();
  
  //maping of data 
  protected HashMap<Integer, List<GenericRestModel>> dataMap = new HashMap<Integer, List<GenericRestModel>>();

  /**
   * Maps a vector name to its merged graph list, filled by createDataMap; iteration follows the
   * order in which vector names were first added.
   */
  protected LinkedHashMap<String, List<Graph>> vecDataMap = new LinkedHashMap<String, List<Graph>>();
  
  /**
   * Highest graph index found by setTotalGraphCount; stays 0 until that method succeeds.
   */
  private int graphCount = 0;
  
   private String overAllVecName;
   protected boolean isOverallEnable = false;
   protected String controllerPath;
   protected String controllerName;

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
   * This method is used to validate json configuration with schema.
   * @param configurationData
   * @return
   * @throws IOException
   */
  public boolean validateConfiguration(String configurationData) throws IOException {
    // Returns true only when the configuration text parses as JSON and satisfies the schema read
    // from the bin folder under the cmon work path. Every failure, including a missing schema
    // file, is caught and logged, so the declared IOException never escapes.
    cmonLog.debugLogAlways(className, "validateConfiguration", "", "", "method called. Going validate monitor configuration");
    try {
      // Parse the monitor configuration JSON
      JSONObject rawSchema = new JSONObject(configurationData);

      // Load the schema file from the cmon work path
      File schemaname = new File(CmonConfig.getCmonWorkPath() + "/bin/" + "GenericRestConfigurationSchema.json");
      JSONObject jsonSchema;
      // try-with-resources closes the reader even when the schema text fails to parse.
      try (FileReader schemaReader = new FileReader(schemaname)) {
        JSONTokener tokener = new JSONTokener(schemaReader);
        jsonSchema = new JSONObject(tokener);
      }
      Schema schema = SchemaLoader.load(jsonSchema);
      schema.validate(rawSchema); // throws a ValidationException if this object is invalid
      cmonLog.debugLogAlways(className, "validateConfiguration", "", "", "Monitor configuration JSON validated successfully");
      return true;
    }  
    catch (ValidationException ex) {
      cmonLog.stackTraceLog(className, "validateConfiguration", "", "", "Monitor configuration json is not created using a valid JSON schema. Exception = ", ex);
      return false;
    } 
    catch (JSONException ex) {
      cmonLog.stackTraceLog(className, "validateConfiguration", "", "", "Either monitor json configuration or JSON schema is not in valid JSON format. Exception = ",ex);
      return false;
    } 
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "validateConfiguration", "", "", "Exception occur in validation of configurationJSON with schema. Exception = ", ex);
      return false;
    }
  } 

  /**
   * Parses monitorConfigRequest with Gson and caches its global settings. If parsing yields null,
   * the getGlobalSettings call throws; that and any parse error are caught and reported as false.
   */
  public boolean getJsonConfigObject() {
    cmonLog.debugLogAlways(className, "getJsonConfigObject", "", "", "method called. Going to get configuration object.");
    try 
    {
      Gson gson = new Gson();
      
      jsonConfigObj = gson.fromJson(monitorConfigRequest, ConfigurationJson.class);
      cmonLog.debugLogAlways(className, "getJsonConfigObject", "", "", "Configuration object = " + jsonConfigObj);
      
      globalSettingsObj = jsonConfigObj.getGlobalSettings();
      return true;
    } catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "getJsonConfigObject", "", "", "Exception occured while creating monitor configuration object. Exception = ", ex);
      return false;
    }
  }
  
  /**
   * set total graph count
   * @return 
   */
  public boolean setTotalGraphCount()
  {
    // Graph indices must form the gapless range 1..max across metrics that have an output path and
    // across all attributes; on success the max becomes graphCount. Example: indices 1, 2 and 4
    // give max 4, index 3 is missing, so the method logs it and returns false without changing
    // graphCount.
    try
    {
      int totalCountGraph = 0;
    
      cmonLog.debugLogAlways(className, "setTotalGraphCount", "", "", "Method Called.");
      // Only key presence matters; every stored value is true.
      HashMap<Integer, Boolean> indexMap = new HashMap<Integer, Boolean>();
      
      List<Vector> vecotrList = jsonConfigObj.getVectors();

      for(Vector vector : vecotrList)
      {
        // A vector without metrics adds no indices.
        if(vector.getMetrics() == null)
          continue;
        
        for(Metric metric : vector.getMetrics())
        {
          // A metric's own index counts only when it has an output path, while its attributes are
          // counted either way.
          if(metric.getjOutputPath() != null)
          {
            indexMap.put(metric.getIndex(), true);
            if(totalCountGraph < metric.getIndex())
            {
              totalCountGraph = metric.getIndex();
            }
          }
          if(metric.getAttribute() == null )
            continue;
          
          for(Attribute attribute : metric.getAttribute())
          {
            if(indexMap.get(attribute.getIndex()) == null)
              indexMap.put(attribute.getIndex(), true);
            if(totalCountGraph < attribute.getIndex())
            {
              totalCountGraph = attribute.getIndex();
            }
          }
        }
      }
      // With max 0 this loop does not run and the zero check below rejects the configuration.
      // Indices below 1 never raise the max and are never checked.
      for(int i = 1; i <= totalCountGraph ; i++)
      {
        if(indexMap.get(i) == null)
        {
          cmonLog.errorLog(className, "", "", "", "Invalid configuration. Missing graph id = " + i);
          return false;
        }
      }
      
      if(totalCountGraph == 0 )
      {
        cmonLog.errorLog(className, "setTotalGraphCount", "", "", "Total graph count is 0. So please configure graph first.");
        return false;
      }
      
      setGraphCount(totalCountGraph);
      
      cmonLog.debugLogAlways(className, "setTotalGraphCount", "", "", "Total graph count = " + getGraphCount());
      
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "setTotalGraphCount", "", "", "Exception occured while getting total graph count. Exception = ", ex);
      return false;
    }
  }
  
  /**
   * This method is used to fetch token, either set from UI using token mode 1   or special token params for 3rd party API.
   * @param configuration
   * @return
   */
  public boolean fetchToken(GenericRestConfiguration configuration, cm_generic_rest_monitor_extended monitor) {
    // Picks the token source by token mode: 1 uses the token argument itself, 2 reads it from a
    // file, 3 calls a token URL and reads token and expiry by JSON path, and 4 delegates to a
    // generator chosen by token API name. Any other mode, or modes 1 to 3 with a null token
    // argument, does nothing and returns true.
    try {
      cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");
      if ((configuration.getTokenMode() == 1) && (configuration.getTokenArgument() != null)) {
        /*If Token got from UI*/
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");
        // A non-empty token already held is kept, and setTokenToDTO runs only when there is none,
        // so later calls keep the first token.
        if((getToken() != null && !getToken().equals("")) || setTokenToDTO( configuration.getTokenArgument() ))
          return true;
        else
          return false;
      }
      /* Check for kubernetes*/
      else if ((configuration.getTokenMode() == 2) && (configuration.getTokenArgument() != null)) 
      {
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");
        // Fails when the file is missing or unreadable. An unchanged file keeps the previous token
        // and still succeeds.
        if (setTokenUsingFilePath(configuration)) 
        {
          return true;
        }
        cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
        return false;
      }
       // Check for token through tokenURL
      else if((configuration.getTokenMode() == 3) && (configuration.getTokenArgument() != null)) 
      {
        /* If current system time is still less than token expiration time then continue with the same token. */
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from TokenURL.");
        // Absolute expiry is expiration time plus buffer period. With buffering on, expiration
        // holds the fetch time and the buffer holds the lifetime; with it off, the buffer is 0 and
        // expiration holds the converted value. Example: a token fetched at 1000 with lifetime
        // 3600000 is reused while now is below 3601000.
        if((getToken() != null) && (System.currentTimeMillis() < getTokenDTOObj().getBufferPeriod() + getTokenDTOObj().getExpiration_Time()))
        {
          cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
          return true;
        } else if(getToken() == null){
          cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
        } else {
          cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Going to generate token again.");
        }
          
        try {
                
          // Fills the time window and other placeholders in the token request URL and body before
          // the call. This can also advance the monitor's time window if it has not been updated
          // yet.
          boolean status = checkReqURLAndReplace(configuration, monitor, cmonLog);   /*Replacing time and other parameters in the URL */
          if(!status) {
            cmonLog.errorLog(className, "fetchToken", "", "", "Exception occured in replacing parameter to URL.");
            return false;
          }
          // Both the token and the expiry are read from this one response text by JSON path.
          String response = sendRequestToServer(configuration, configuration.getRequestUrl(), null);
          long timeTaken = System.currentTimeMillis();
          
          if(configuration.getTokenURLJsonPath() != null && !configuration.getTokenURLJsonPath().equalsIgnoreCase("")) 
          {
            cmonLog.debugLog(className, "fetchToken", "", "", "Getting token using token path. Token path = " + configuration.getTokenURLJsonPath());
            // Set before the expiry path is read. If no expiry path is configured, this fetch time
            // remains the expiration together with whatever buffer period was already stored.
            getTokenDTOObj().setExpiration_Time(System.currentTimeMillis());      //need to set system.currentTimeMillis() for buffer time.
            // JsonPath gives a String for a single string match and a list for an indefinite path.
            // Any other type fails the ArrayList cast below and is caught, making the fetch return
            // false.
            Object valueObject = JsonPath.read(response, configuration.getTokenURLJsonPath(), new Predicate[0]);
            
            //in 3 cases: if valueObject is of type string, ArrayList or null
            if(valueObject instanceof String) // if instance of string, that means token is in string form and it is successfully fetched from response.
            {
              cmonLog.debugLog(className, "fetchToken", "", "", "Token is instanceOf string type.");
              String tokenInfo = valueObject.toString();
              if (tokenInfo == null || tokenInfo.equalsIgnoreCase("")) 
              {
                cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token from tokenURL = " + configuration.getTokenArgument());
                return false; 
              } else 
              {
                setToken(tokenInfo);
                boolean status1 = setTokenToDTO(tokenInfo);
                if(!status1)
                {
                  return false;
                }
              }
            }
            else     //if instance is of type arrayList
            {
              ArrayList<?> newTokenPathStr = (ArrayList<?>) valueObject;
              // An empty list makes get(0) throw; the inner handler catches it and returns false.
              if (newTokenPathStr == null || newTokenPathStr.get(0) == null || newTokenPathStr.get(0).toString().equalsIgnoreCase("")) 
              {
                cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token from tokenURL = " + configuration.getTokenArgument());
                return false;
              } 
              else 
              {
                setToken(newTokenPathStr.get(0).toString());
                boolean status1 = setTokenToDTO(newTokenPathStr.get(0).toString());
                if(!status1)
                {
                  return false;
                }
              }
            }
            cmonLog.debugLog(className, "fetchToken", "", "", "Token set successfully. Updated token expiration time = " + getTokenDTOObj().getExpiration_Time() + ", Buffer Period time = " + getTokenDTOObj().getBufferPeriod() + "ms.");
          }
          
          // The token and expiry paths are handled independently, and with only an expiry path the
          // stored token is left as it was.
          if(configuration.getTokenExpireJsonPath() != null && !configuration.getTokenExpireJsonPath().equalsIgnoreCase("")) 
          {
            cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token expiration time from path = " + configuration.getTokenExpireJsonPath());
            Object valueObject = JsonPath.read(response, configuration.getTokenExpireJsonPath(), new Predicate[0]);
            // The expiry value is taken as an Integer, Long or String, or as a list whose first
            // element is used. It is converted to milliseconds using the configured token time format.
            if(valueObject instanceof Integer || valueObject instanceof Long || valueObject instanceof String)
            {
              cmonLog.debugLog(className, "fetchToken", "", "", "Token is instanceOf integer type.");
              String tokenExpValue = valueObject.toString();
              if (tokenExpValue == null || tokenExpValue.equalsIgnoreCase("")) 
              {
                cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token Expire Time from Token JSON Path = " + configuration.getTokenExpireJsonPath());
                return false;
              } 
              else 
              {
                // With buffering on, the converted value becomes the lifetime and expiration
                // becomes the fetch time. With it off, the converted value is used directly as the
                // expiration and the buffer is zeroed, which matches the reuse check above.
                if(configuration.isEnableBufferPeriod())
                {
                  getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(tokenExpValue, configuration.getTokenTimeFormat()));
                  //because expiration token is coming as sec (enableBufferPeriod)
                  getTokenDTOObj().setExpiration_Time(System.currentTimeMillis());                  
                  cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period when buffer is enabled = " + getTokenDTOObj().getBufferPeriod()+"ms. "  + " Expiration time = " + getTokenDTOObj().getExpiration_Time());
                }
                else
                { 
                  getTokenDTOObj().setBufferPeriod(0);     //always set bufferperiod to 0 in case of not enable
                  getTokenDTOObj().setExpiration_Time(GenericRestTimeConversion.getTimeInMilliSecond(tokenExpValue, configuration.getTokenTimeFormat()));
                  cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period when buffer is not enabled = " + getTokenDTOObj().getBufferPeriod()+"ms."  + " Expiration time = " + getTokenDTOObj().getExpiration_Time());
                }
              }
            }
            else
            {
              cmonLog.debugLog(className, "fetchToken", "", "", "Token is instanceOf Object type.");
              // Applies the same rules as the scalar branch to the first list element; a value
              // that is neither scalar nor list fails this cast and returns false.
              ArrayList<?> newExpTokenPathStr = (ArrayList<?>) valueObject;
              if (newExpTokenPathStr == null || newExpTokenPathStr.get(0) == null || newExpTokenPathStr.get(0).toString().equalsIgnoreCase("")) 
              {
                cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token Expire Time = " + configuration.getTokenExpireJsonPath());
                return false;
              } 
              else 
              {
                if(configuration.isEnableBufferPeriod())
                {
                  getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(newExpTokenPathStr.get(0).toString(), configuration.getTokenTimeFormat()));
                  //because expiration token is coming as sec (enableBufferPeriod)
                  getTokenDTOObj().setExpiration_Time(System.currentTimeMillis());                  
                  cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period when buffer is enabled = " + getTokenDTOObj().getBufferPeriod()+"ms. "  + " Expiration time = " + getTokenDTOObj().getExpiration_Time());
                }
                else
                { 
                  getTokenDTOObj().setBufferPeriod(0);     //always set bufferperiod to 0 in case of not enable
                  getTokenDTOObj().setExpiration_Time(GenericRestTimeConversion.getTimeInMilliSecond(newExpTokenPathStr.get(0).toString(), configuration.getTokenTimeFormat()));
                  cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period when buffer is not enabled= " + getTokenDTOObj().getBufferPeriod()+"ms."  + " Expiration time = " + getTokenDTOObj().getExpiration_Time());
                }
              }
            }
            cmonLog.debugLog(className, "fetchToken", "", "", "Expiration time set successfully." + getTokenDTOObj().getExpiration_Time());
          }
           
          cmonLog.debug(className, "fetchToken", "Time taken in getting response from token url = " + (System.currentTimeMillis() - timeTaken) + " millisecond");
        } catch (Exception ex) {
          cmonLog.errorLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL using jsonPath");
          cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL. Exception = ", ex);
          return false;
        }
        // Reached only when the request and every configured path read succeed.
        return true;
      }
      else if(configuration.getTokenMode() == 4)
      {
        /* If current system time is still less than token expiration time then continue with the same token. */
        cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for api = " + configuration.getTokenMode());
        // Here the buffer is subtracted, so the token is refreshed buffer-period milliseconds
        // before its expiration time. Example: expiration 10000 and buffer 2000 stop reuse at
        // 8000.
        if((getToken() != null) && (System.currentTimeMillis() < getTokenDTOObj().getExpiration_Time() - getTokenDTOObj().getBufferPeriod()))
        {
          cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
          return true;
        } else if(getToken() == null){
          cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
        } else if(getToken() != null){
          cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
        }
        
        // The API name is matched case-insensitively against three known values. An unknown name
        // returns false and leaves the generator null, so the next call tries again; a null name
        // throws and the outer catch returns false.
        if(genericRestTokenGenerator == null)
        {
          if(configuration.getTokenAPI().equalsIgnoreCase("gcp")) 
          {
            genericRestTokenGenerator = new GenericRestGCPTokenGenerator();
          }
          else if(configuration.getTokenAPI().equalsIgnoreCase("cf"))
          {
            // Only this generator receives a reference to this object.
            genericRestTokenGenerator = new CloudFoundryTokenGenerator(this);
          }
          else if(configuration.getTokenAPI().equalsIgnoreCase("microsoft365"))
          {
            genericRestTokenGenerator = new MicrosoftOffice365TokenGenerator();
          }
          else //default error message
          {
            cmonLog.errorLog(className, "fetchToken", "", "", "Provided api type = "+ configuration.getTokenMode() + " is not implemented yet.");
            return false;
          }
        }                
         // The generator writes the token and its timing into the shared token DTO that the reuse
         // check above reads.
         boolean status = genericRestTokenGenerator.setAccessToken(configuration, getTokenDTOObj(), cmonLog);
         if (status)
         {
           cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully.");
           cmonLog.debugLog(className, "fetchToken", "", "", "Expire time = " + getTokenDTOObj().getExpiration_Time());
           return true;
         }
         else
         {
           cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
         }
         return false;
      }
      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = ", ex);
      return false;
    }
  }

  /**
   * set the kubernetes token from file to DTO.
   * @param configuration
   * @return 
   */
  private boolean setTokenUsingFilePath(GenericRestConfiguration configuration) {
      // Reads the file named by the token argument only when it has never been read or has been
      // modified since the last successful read. Returns false when the file does not exist or
      // reading fails.
      try {
        cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");
        String kubeTokenFilePath = configuration.getTokenArgument();
        File kubeTokenPath = new File(kubeTokenFilePath);
        if (kubeTokenPath.exists()) 
        {
          // Comparing modification times avoids re-reading an unchanged file on every poll.
          if (lastModifiedTime == -1 || lastModifiedTime < kubeTokenPath.lastModified()) 
          {
            cmonLog.debugLogAlways(className, "setTokenUsingFilePath", "", "", "File lasModifiedTime is " + lastModifiedTime + ", file modified time is " + kubeTokenPath.lastModified() + ". Going to get/update token.");
            StringBuffer kubeTokenBuffer = new StringBuffer();
            // The finally block closes the stream, including when reading fails.
            InputStream in = new FileInputStream(kubeTokenPath);

            try {
              char c;
              // Reads byte by byte and casts each byte to a char. Newline characters are dropped
              // wherever they occur, not only at the end, so a token split over lines is joined.
              while (in.available() > 0) 
              {
                c = (char) in.read();
                if(c == '\n')
                {
                  cmonLog.debugLogAlways(className, "setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");
                  continue;
                }
                kubeTokenBuffer.append(c);
              }
            } catch (Exception ex) {
              cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", ex);
              return false;
            } finally {
              in.close();
            }
            boolean status = setTokenToDTO(kubeTokenBuffer.toString());
            if(!status)
              return false;
            // Updated only after the token is stored, so a failed store is retried on the next
            // call.
            lastModifiedTime = kubeTokenPath.lastModified();
          }
          return true;
        }
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", ex);
        return false;
      }
    // Reached when the token file does not exist.
    return false;
  }
  
  /**
   * This method is used to create thread of all task and run them through executor service and return result to dataMap after getting it from result set
   * @param serviceList -- services to execute, each returning a map of graph data
   */
  public HashMap<Integer, List<GenericRestModel>> executeServiceAndGetData(List<? extends Callable<HashMap<Integer, List<GenericRestModel>>>> serviceList) {
    // Runs every service on a pool of at most 10 threads, waits for all of them, and merges their
    // maps into one. On a duplicate key, a later service's entry replaces an earlier one. Returns
    // null if the pool cannot be built or invokeAll fails; an empty list, for example, gives a
    // pool size of 0, which newFixedThreadPool rejects.
    cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Method called.");
    ExecutorService exService = null;
    try {
      /*Being used for getting return value from GenericRest service*/
      HashMap<Integer, List<GenericRestModel>> tempGraphMap = new HashMap<Integer, List<GenericRestModel>>();  //temp graph list
      // Example: 25 services share 10 threads, while 3 services get 3.
      int threadCount = Math.min(10, serviceList.size());
      exService = Executors.newFixedThreadPool(threadCount);

      // invokeAll blocks until every task has finished or failed, so isDone below is true for each
      // future.
      List<Future<HashMap<Integer, List<GenericRestModel>>>> list = exService.invokeAll(serviceList);
      for (int index = 0; index < list.size(); index++) {
        Future<HashMap<Integer, List<GenericRestModel>>> future = null;
        try {
          future = list.get(index);
          // A null result is skipped. A task that threw makes get throw, which is logged without
          // stopping the merge of the remaining results.
          if (future.isDone() && future.get() != null) {
            /*Getting result in form of Hashmap from each thread*/
            HashMap<Integer, List<GenericRestModel>> temp = future.get();
            tempGraphMap.putAll(temp);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured while returning result = ", ex);
          future.cancel(false);       //cancel future without interrupting
        }
      }
      return tempGraphMap;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "executeServiceAndGetData", "", "", "Exception occured = ", ex);
    } finally {
      if (exService != null) {
        cmonLog.debugLog(className, "executeServiceAndGetData", "", "", "Going to close executor service.");
        // shutdown runs on both the success and failure paths, after every task has already
        // completed.
        exService.shutdown();
      }
    }
    return null;
  }

  
  /**
   * This method is used for combining graphs of dataMap per vector and adding them in vecDataMap
   */
  public boolean createDataMap() {
    // Groups every model's graph list under its vector name in vecDataMap. A graph is added to an
    // existing list only when no graph with the same id is already there, so the first graph seen
    // for an id wins. dataMap is a HashMap, so the order in which models arrive is not fixed.
    // Entries already in vecDataMap are kept and extended across calls.
    try{
    cmonLog.debugLog(className, "createDataMap", "", "", "Method called.");
    long preTime = System.currentTimeMillis();  //test time
    for (int id : dataMap.keySet()) {
      List<GenericRestModel> modelList = dataMap.get(id);
      for (GenericRestModel model : modelList) {
        if (vecDataMap.get(model.getVectorName()) != null) {
          List<Graph> tempGraphList = vecDataMap.get(model.getVectorName());

          List<Graph> graphZList = model.getGraphList();
          // The labeled continue moves to the next incoming graph as soon as a matching id is
          // found.
          graphLoop:
          for (Graph graph : graphZList) {
            for (Graph tempGraph : tempGraphList) {
              if (graph.getGraphId() == tempGraph.getGraphId())
              {
                continue graphLoop;
              }
            }
            tempGraphList.add(graph);
          }
          // The list was changed in place, so this put keeps the same mapping.
          vecDataMap.put(model.getVectorName(), tempGraphList);
        } else {
          // The model's own list is stored for a new vector name, so later merges add to that same
          // list.
          vecDataMap.put(model.getVectorName(), model.getGraphList());
        }
      }
    }
    cmonLog.debugLog(className, "createDataMap", "", "", "Vector data map created successfully. Vector data map = " + vecDataMap);
    cmonLog.debugLogAlways(className, "createDataMap", "", "", "Time taken in createDataMap = " + (System.currentTimeMillis() - preTime));
    return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "createDataMap", "", "", "Exception while creating vec data map. Exception = ", e);
      return false;
    }
  }

 /**
  * this method is used to check if request URL has parameter which is needs to be replaced and replace it
  */
 public boolean checkReqURLAndReplace(GenericRestConfiguration configuration, cm_generic_rest_monitor_extended monitor, CmonLog cmonLog)
 {
   // Rewrites the configuration in place. It fills other parameters, advances the monitor's time
   // window once per update cycle, then replaces time, zone, interval and token placeholders in
   // the request URL and time, zone and interval placeholders in the request body. Because results
   // are written back, a second call on the same configuration finds no placeholders left. Returns
   // false on any exception.
   cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "method called");

   String tokenAPI = monitor.getConfiguration().getTokenAPI();
   try
   {
     /*set actual url which has param to be replaced. As in case of OperationId , graph so it may be changes */
     for (String keyword : monitor.getOtherParamMap().keySet())
     {
       String url = configuration.getRequestUrl();

       if(url.indexOf(keyword) != -1)
         configuration.setRequestUrl(url.replace(keyword, (CharSequence) monitor.getOtherParamMap().get(keyword)));
     }

         cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "Updated URL = " + configuration.getRequestUrl());
         String tokenURL = null;

         // The token request body takes precedence, and the URL request body is used only when it
         // is null. The chosen body is decoded here and encoded again at the end.
         if(configuration.getTokenRequestBody() != null)
           tokenURL = configuration.getTokenRequestBody();
         else
           tokenURL = configuration.getURLRequestBody();
         
         if(tokenURL != null)
           tokenURL = URLDecoder.decode(tokenURL);

          // Checked both outside and inside the lock on the monitor so that only one thread moves
          // the window. The flag is set even when no time placeholder exists.
          if(monitor.isTimeUpdated() == false)
          {
            synchronized(monitor)
            {
              
             if(monitor.isTimeUpdated() == false)
             {
               /* method calling only when conatain atleast one of Time */
               if((configuration.getRequestUrl().indexOf("{$start_time}") != -1) 
                       || (configuration.getRequestUrl().indexOf("{$end_time}") != -1) 
                       || (tokenURL != null && ((tokenURL.indexOf("{$start_time}") != -1) 
                           || (tokenURL.indexOf("{$end_time}") != -1))))
               {
                  // The window moves only when the URL or body contains a start or end time
                  // placeholder.
                  long updatedTime = System.currentTimeMillis();
                  // For the zullu unit, the URL time unit becomes a UTC pattern, without
                  // milliseconds for one special token API name and with them otherwise. The base
                  // time then comes from the shared calendar instead of the system clock.
                  if(monitor.getURLTimeUnit().equalsIgnoreCase("zullu"))
                  {
                    if(tokenAPI != null && tokenAPI.equalsIgnoreCase("azure"))
                    {
                      monitor.URLTimeUnit = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                    }
                    else
                    {
                      monitor.URLTimeUnit = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                    }

                    // Formatters are shared through a static map keyed by pattern and set to UTC,
                    // so each pattern's formatter is created once.
                    if (monitor.getSimpleDateFormatObj() == null) {
                      if (cm_generic_rest_monitor_extended.dateFormatMap.get(monitor.URLTimeUnit) == null) {
                        SimpleDateFormat sdff = new SimpleDateFormat(monitor.URLTimeUnit);
                        cm_generic_rest_monitor_extended.dateFormatMap.put(monitor.URLTimeUnit, sdff);
                      }
                      monitor.setSimpleDateFormatObj(cm_generic_rest_monitor_extended.dateFormatMap.get(monitor.URLTimeUnit));
                      monitor.getSimpleDateFormatObj().setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    if (monitor.getGregorianCalObj() == null) 
                    {
                      monitor.setGregorianCalObj(cm_generic_rest_monitor_extended.utc_GC); //utc_GC
                    }

                    updatedTime = monitor.getGregorianCalObj().getTimeInMillis();
                  }

                  if(monitor.getStartTime() == -1)  /*Only on the first run. Afterwards the window moves on from the last end time.*/
                  {
                    // Example: a first call with end 100000 and interval 60000 gives start 40000.
                    // The next call at 160000 gives start 100000 and end 160000, so successive
                    // windows neither overlap nor leave gaps.
                    monitor.setEndTime(updatedTime);
                    monitor.setStartTime(monitor.getEndTime() - monitor.interval);
                  }
                  else
                  {
                     cmonLog.debugLogAlways(className, "checkReqURLAndReplace", "", "", "Inside Else Block of Update time");
                     monitor.setStartTime(monitor.getEndTime());
                     cmonLog.debugLogAlways(className, "checkReqURLAndReplace", "", "", "Inside Else Block of Update time, start time = " + monitor.getStartTime() + ", for URL = " + monitor.getConfiguration().getRequestUrl());
                     monitor.setEndTime(updatedTime);
                     cmonLog.debugLogAlways(className, "checkReqURLAndReplace", "", "", "Inside Else Block of Update time, end time = " + monitor.getEndTime() + ", for URL = " + monitor.getConfiguration().getRequestUrl());
                  }
               }
               monitor.setTimeUpdated(true);
             }
           }
          }
          // The delay interval is multiplied by 1000 and passed to the time formatter with each
          // timestamp.
          long mInterval = (monitor.getConfiguration().getDelayInterval() * 1000L);
          if (configuration.getRequestUrl().indexOf("{$start_time}") != -1)
          {
            String sendTimeFormat = monitor.getURLTimeUnit(); /*URL time format*/
            String strtTimeStr = GenericRestTimeConversion.getCurrTime(monitor, monitor.getStartTime(), sendTimeFormat, mInterval, tokenAPI, cmonLog);
            // For the special token API name, the formatted start time is percent-encoded so that
            // its characters stay valid inside the URL.
            if(tokenAPI != null && tokenAPI.equalsIgnoreCase("azure"))
            {
              strtTimeStr = URLEncoder.encode(strtTimeStr, "UTF-8");
            }


            configuration.setRequestUrl(configuration.getRequestUrl().replace("{$start_time}", strtTimeStr));
          }

          if (configuration.getRequestUrl().indexOf("{$end_time}") != -1) 
          {
            String sendTimeFormat = monitor.getURLTimeUnit();
            String endTimeFormat = "";
            String endTimeStr = null;
             
            endTimeStr = GenericRestTimeConversion.getCurrTime(monitor, monitor.getEndTime(), sendTimeFormat, mInterval, tokenAPI, cmonLog);
            
            String url = configuration.getRequestUrl();

            /*handle end time same as start time for azure, if sending as it is @,+,/ will not be allowed in url */
            if(tokenAPI != null && tokenAPI.equalsIgnoreCase("azure"))
            {
              endTimeStr = URLEncoder.encode(endTimeStr, "UTF-8");
            }

 
            configuration.setRequestUrl(url.replace("{$end_time}", endTimeStr));
          }

          if (configuration.getRequestUrl().indexOf("{$ZONE}") != -1) 
          {
            String timeZone = GenericRestTimeConversion.getTimeZone();
            configuration.setRequestUrl(configuration.getRequestUrl().replace("{$ZONE}", timeZone));
          }
          
          if (configuration.getRequestUrl().indexOf("{$INTERVAL}") != -1) 
          {
            configuration.setRequestUrl(configuration.getRequestUrl().replace("{$INTERVAL}", String.valueOf(monitor.interval)));
          }
          
          // The token placeholder takes the value held in the token DTO at this moment, so the
          // token has to be fetched before this call.
          if(configuration.getRequestUrl().indexOf("{$TOKEN}") != -1)
          {
            configuration.setRequestUrl(configuration.getRequestUrl().replace("{$TOKEN}",getTokenFromDTO()));
          }

          // The body receives the same time, zone and interval replacements without per-value
          // encoding. The whole body is then encoded once and stored back in the field it was read
          // from.
          if (tokenURL != null) {

            if (tokenURL.indexOf("{$start_time}") != -1) 
            {
              String sendTimeFormat = monitor.getURLTimeUnit();
              String strtTimeStr = GenericRestTimeConversion.getCurrTime(monitor, monitor.getStartTime(), sendTimeFormat, mInterval, tokenAPI, cmonLog);
              tokenURL = tokenURL.replace("{$start_time}", strtTimeStr);

            }
            if (tokenURL.indexOf("{$end_time}") != -1) 
            {
              String sendTimeFormat = monitor.getURLTimeUnit();
              String endTimeStr = GenericRestTimeConversion.getCurrTime(monitor, monitor.getEndTime(), sendTimeFormat, mInterval, tokenAPI, cmonLog);

              tokenURL = tokenURL.replace("{$end_time}", endTimeStr);
            }
            if (tokenURL.indexOf("{$ZONE}") != -1) 
            {
              String timeZone = GenericRestTimeConversion.getTimeZone();
              tokenURL = tokenURL.replace("{$ZONE}", timeZone);
            }

            if (tokenURL.indexOf("{$INTERVAL}") != -1) {
              tokenURL = tokenURL.replace("{$INTERVAL}", String.valueOf(monitor.interval));
            }
            
            String encode = URLEncoder.encode(tokenURL);
            if(configuration.getTokenRequestBody() != null)
              configuration.setTokenRequestBody(encode);
            else
              configuration.setURLRequestBody(encode);
          }
      cmonLog.debugLog(className, "checkReqURLAndReplace", "", "", "Configuration after replacing strat time, end time, zone and interval = " + configuration);
     }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "checkReqURLAndReplace", "", "", "Exception = ", e);
      return false;
    }

    return true;
 }
 
   /**
   * This method is used to decode the request URL, replace the replace parameters in it
   * and add a configuration for every resulting URL.
   * @param updatedUrlList --> list to which the updated configurations are added
   * @return false if the URL could not be decoded or processed
   */
  
   public boolean checkAndUpdateURL(ArrayList<GenericRestConfiguration> updatedUrlList, GenericRestConfiguration configuration, cm_generic_rest_monitor_extended monitor, Vector vector) 
   {
     // Expands the request URL into one configuration per combination of replace-parameter values
     // and appends them to updatedUrlList. The URL is decoded first unless it is marked as
     // decoded, with each plus sign rewritten as %20, which decodes to a space.
     try {
       cmonLog.debugLog(className, "checkAndUpdateURL", "", "", "Method called.");
       String keyword = null;

       Map<String, Map<String, int[]>> urlParamMap = new HashMap<String, Map<String, int[]>>();
       List<String> replaceParamUrlList = new ArrayList<String>();

       try {
         if (configuration.isDecodedURL()) {
           replaceParamUrlList.add(configuration.getRequestUrl());
         } else {
           if (configuration.getRequestUrl().indexOf("+") != -1) {
             configuration.setRequestUrl(configuration.getRequestUrl().replaceAll("\\+", "%20"));
           }
           replaceParamUrlList.add(URLDecoder.decode(configuration.getRequestUrl(), "UTF-8"));
         }
       } catch (Exception ex) {
         cmonLog.stackTraceLog(className, "checkAndUpdateURL", "", "", "Exception occured while decoding URL. Exceptio = ", ex);
         return false;
       }
       /* Need to check which or how many Keywords are there in url */
       List<String> dummyReplaceParamUrlList = new ArrayList<String>();
       int itrCount = -1; /*this variable can't be assign as replaceParamUrlList.size() bec of list updation*/
       String multimappingkey = null;
       // Locks the shared value map while it is read.
       synchronized (monitor.replaceParamValuesMap) {
         for (String key : monitor.replaceParamValuesMap.keySet()) {
           cmonLog.debugLog(className, "checkAndUpdateURL", "", "", "Going to check for replaceKeyword = " + key + " in request URL.");
           /* Getting index based on projectId and urlId */
           String[] replaceKey = key.split("#");
           // Keys have the form keyword#urlId#projectId. A key with fewer than three parts makes
           // the indexing throw and the method return false.
           String replaceKeyword = replaceKey[0];
           String keyUrlIDFrmKey = replaceKey[1];
           String keyProjFrmKey = replaceKey[2];
           String keywordPrefix = replaceKeyword + "#";
           String urlKeyword = keywordPrefix + keyUrlIDFrmKey;
           // When the keyword has a one-to-one partner, multimappingkey becomes partner#urlId. The
           // partner's own key is skipped below because its placeholder is filled together with
           // this keyword's values.
           if ((!monitor.getOneToOneMappingMap().isEmpty()) && (monitor.getOneToOneMappingMap().get(replaceKeyword) != null)) {
             multimappingkey = (String) monitor.getOneToOneMappingMap().get(replaceKeyword) + "#" + keyUrlIDFrmKey;
           }

           if (urlKeyword.equals(multimappingkey)) {
             continue;
           }
           // Keys that belong to another project are skipped.
           if (!keyProjFrmKey.equals(vector.getProjectId())) {
             continue;
           }
           /* Need to replace Keyword in URLs*/
           List<String> tempLi = new ArrayList<String>(replaceParamUrlList);

           // Iterates over a snapshot of the URLs built so far while new URLs go to
           // dummyReplaceParamUrlList, so each key multiplies the list. Example: placeholders A
           // with 2 values and B with 3 values turn one URL into 6.
           for (int itr = 0;itr < tempLi.size(); itr++) 
           {
             String url = tempLi.get(itr);
             keyword = replaceKeyword;
             /* keyword with url id is used when present, otherwise plain keyword only for the matching url id */
             if (url.indexOf(urlKeyword) == -1) {
               // The plain keyword is used only when the URL has no keyword# form at all, contains
               // the keyword, and the vector's url id matches. Otherwise break abandons this key
               // for every remaining URL, not just this one.
               if (url.indexOf(keywordPrefix) != -1 || url.indexOf(replaceKeyword) == -1 || !keyUrlIDFrmKey.equals(String.valueOf(vector.getUrlId())))
                 break;
             } else 
               keyword = urlKeyword;

             /* Fetching all values of single replaceParam*/
             if ((monitor.replaceParamValuesMap.get(key)).get(itr) != null) 
             {
               // Values are looked up by the URL's position itr, so a key's value list is indexed
               // in step with the current URL list.
               cmonLog.debugLog(className, "checkAndUpdateURL", "", "", "ReplaceKeyword = " + keyword + " is found in url = " + tempLi.get(itr));
               for (int paramId : (monitor.replaceParamValuesMap.get(key)).get(itr).keySet()) 
               {
                 int loopCounter = -1; /*Counter Index of values*/
                 for (String replaceKeyValue : (monitor.replaceParamValuesMap.get(key)).get(itr).get(paramId)) 
                 {
                   Map<String, int[]> tmpMap = new HashMap<String, int[]>();
                   // replace fills every occurrence of the keyword in the URL.
                   String updatedUrlPath = tempLi.get(itr).replace(keyword, replaceKeyValue);
                   
                   if(monitor.getOneToOneMappingMap() != null)
                   {
                     if(monitor.getOneToOneMappingMap().get(replaceKeyValue) != null)
                     {
                       // When the value has its own one-to-one mapping, the partner placeholder in
                       // the same URL is filled with the mapped value.
                       updatedUrlPath = updatedUrlPath.replace(multimappingkey, (String)monitor.getOneToOneMappingMap().get(replaceKeyValue));
                     }
                   }
                   
                   // Counts values within one paramId and restarts at 0 for each paramId.
                   loopCounter = loopCounter + 1;
                   /* first parameter is url index and second value is index of replace param value*/
                   int arr[] = new int[]
                   {
                     itr, loopCounter
                   };
                   // Each new URL records, per keyword, the source URL index and the value index.
                   // multimappingkey may be null, which HashMap accepts as a key.
                   tmpMap.put(keyword, arr);
                   tmpMap.put(multimappingkey, arr);
                   /*need to put both keywords multimapping and onetoone*/
                   Map<String, int[]> tempMap2 = urlParamMap.get(tempLi.get(itr));
                   if (tempMap2 != null) {
                     // Indices recorded for earlier keywords on the source URL are carried over,
                     // and putAll lets those entries replace same-key entries just added.
                     tmpMap.putAll(tempMap2);

                   }
                   urlParamMap.put(updatedUrlPath, tmpMap);

                   dummyReplaceParamUrlList.add(updatedUrlPath);
                 }
               }
             }
           }
           /* Need to assign dummyReplaceParamUrlList to replaceParamUrlList*/
           if (dummyReplaceParamUrlList.size() > 0) {
             // Only a key that produced URLs replaces the list; a key with no values leaves it
             // unchanged.
             replaceParamUrlList.clear();

             replaceParamUrlList.addAll(dummyReplaceParamUrlList);
             dummyReplaceParamUrlList.clear();
           }
         }
       }

       cmonLog.debugLog(className, "checkAndUpdateURL", "", "", "After replacing replace parameters in URL, url list = " + replaceParamUrlList);
       
       // Each final URL becomes a new configuration built from the template. Its recorded
       // parameter indices are stored under its position in the final list, or null when no
       // replacement applied.
       for (int itr = 0;itr < replaceParamUrlList.size();itr++) 
       {
         String updatedUrl = replaceParamUrlList.get(itr);
         Map<String, int[]> staticMap = urlParamMap.get(updatedUrl);
         Map<Integer, Map<String, int[]>> staticParam = null;
         
         if (staticMap != null)
         {
           staticParam = new HashMap<Integer, Map<String, int[]>>();
           staticParam.put(itr, staticMap);
         }
         
         updatedUrlList.add(new GenericRestConfiguration(configuration, updatedUrl, staticParam));        
       }
       return true;
     } 
   catch (Exception e) 
   {
     cmonLog.stackTraceLog(className, "checkAndUpdateURL", "", "", "Exception occur while splitting URL. Exception = ", e);
     return false;
   }
  }
    
    /**
     * Cuts the keyword at its last _Dup, so cpu_Dup2 becomes cpu. A keyword without _Dup comes
     * back unchanged, and a null keyword is logged and returned as null.
     */
    private String getRemoveDupVal(String replaceKeyword) 
    {
      try 
      {
        int position = replaceKeyword.lastIndexOf("_Dup");
        if (position > -1)
        {
          replaceKeyword = replaceKeyword.substring(0, position);
        }
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "getRemoveDupVal", "", "", "Exception occur while removing Dup. " + replaceKeyword +", Exception = ", ex);
      }
        return replaceKeyword;      
    }
}
