/*
 * Runs a polling monitor that reads app statistics from a Cloud Foundry API and writes them as
 * numbered vector lines to the monitor's output stream. The main method, startMonitor and each
 * constructor set up logging and the parameter source, then parseOption fills the connection
 * settings, stats type, interval and vector prefix. runOnce repeats a cycle until the test is over
 * or printing fails: get a token if none is held, list apps, read space and organization tags,
 * fetch per-app process or task stats when the chosen reader needs them, print, then sleep.
 * appModelMap carries each cycle's data from runOnce through getAndSetTags to printData, while
 * indexResultMap keeps vector indices across cycles.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CFTokenGenerator;

import org.json.simple.JSONObject;

/**
 * Cloud Foundary monitor.
 */
public class cm_cloud_foundary_monitor extends cm_http_monitor_ex 
{
  /**
   * Client id sent to CFTokenGenerator; "cf" is used unless -c/--clientId replaces it.
   */
  private String clientId = "cf";
  /**
   * Client secret for token generation; it stays empty unless -S/--clientSecret is given.
   */
  private String clientSecret = "";
  /**
   * Bearer token for every API request; it stays null until -T supplies one or runOnce generates
   * one, and once set it is reused on every later cycle.
   */
  private String accessToken = null;
  /**
   * Stats kind from -s/--statsName; it picks the data reader, and the value "apps" makes printData
   * use app names as vector names.
   */
  private String statsType = null;
  /**
   * Vector name to index assigned on first sight; it outlives cycles, so a vector keeps the same
   * index in every sample and feeds the delete-vector check.
   */
  private HashMap<String, Long> indexResultMap = new HashMap<String, Long>();
  /**
   * Current cycle's models keyed by app GUID (or by the reader's own keys after per-app parsing);
   * runOnce clears and refills it each cycle.
   */
  Map<String, GenericFoundaryModel> appModelMap = new ConcurrentHashMap<String, GenericFoundaryModel>();
  /**
   * Next free vector index; it starts at 0 and only grows, so indices are never reused even after
   * a vector is deleted.
   */
  private long vectorSeqCount; 
  /**
   * Request kinds for getRequestURL: process stats per app, the app list, and tasks per app.
   */
  private final byte PROCESS_MODE = 2;
  private final byte APP_PROCESS_MODE = 3;
  private final byte TASK_MODE = 4;
  /**
   * True until printData has counted the metrics of the first model it prints.
   */
  boolean isFirst = true;
  /**
   * Number of space-separated values in one vector's data, taken once from the first printed model
   * and passed to the delete-vector check.
   */
  int metricCount = 0;
  /**
   * Parameters of the hosting server or executor; null when started from main, which turns off the
   * SAMPLE_BEGIN/SAMPLE_END markers.
   */
  private MonParameters monParam = null;
  /**
   * Base URL, user name, password and encryption flag; parseOption fetches it and fills it from
   * the options.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Inbound setup: keeps the server so startMonitor can write to its client stream, and reads its
   * parameters for logging.
   */
  public cm_cloud_foundary_monitor(Server  server)
  {
    className = "cm_cloud_foundary_monitor";
    debugLogfileName = "cm_cloud_foundary_monitor_debug";
    errorLogfileName = "cm_cloud_foundary_monitor_error";
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }  

  /**
   * Outbound setup: keeps the executor, whose parameters provide the command arguments in
   * startMonitor.
   */
  public cm_cloud_foundary_monitor(MonitorExecutor executor) 
  {
    className = "cm_cloud_foundary_monitor";
    debugLogfileName = "cm_cloud_foundary_monitor_debug";
    errorLogfileName = "cm_cloud_foundary_monitor_error";
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Terminal setup used by main; with no parameter source, logging is configured from null.
   */
  public cm_cloud_foundary_monitor() 
  {
    className = "cm_cloud_foundary_monitor";
    debugLogfileName = "cm_cloud_foundary_monitor_debug";
    errorLogfileName = "cm_cloud_foundary_monitor_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * This method is used to start Cloud Foundary monitor when run as Separate thread. 
   */
  @Override
  public void startMonitor() 
  {
    try 
    {
      cmonLog.debugLogAlways(className, "startMonitor", "", "","Method called."); 
      
      // Marks a threaded run so the base class can tell it apart from a terminal run.
      isFromMain  = false;
      String monitorArgs = null;
      
      
      //inbound: write to the server's client stream
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "","Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);       
        
        // Inbound output goes to the server's client stream; on the executor path no stream is set
        // here.
        outToClient = server.outTOClient;
        monitorArgs = server.monParameters.cmdArgs;
      }
      else//executor != null
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "","Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
        monitorArgs = executor.getMonParameters().cmdArgs;
      }
      
      //Parsing parameters and checking if passed parameters are right or wrong
      if (parseOption(cmonUtils.convertStringTOStringArray(monitorArgs)))
      {
      //starting Monitor from runonce
        runOnce();
      }
      else // In case of passed parameters are passed wrongly
      {
        // Bad arguments end the monitor before any polling starts.
        closeMonitor((byte) 0);
      }
    }
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "","Caught exception in start monitor",ex);
    }
  }
  
   /**
   * This is the entry point of the monitor when running from Terminal
   * @param args
   */
  public static void main(String[] args) 
  {
     // Runs in the terminal: parses the arguments and, if parsing succeeds, blocks in runOnce's
     // polling loop.
     cm_cloud_foundary_monitor obj = new cm_cloud_foundary_monitor();
   
    //Reading parameters and checking if passed parameters are right or wrong
    obj.isFromMain = true;
 
    // Wraps standard output so output goes to the console.
    obj.outToClient = new DataOutputStream(System.out);//send this to stdout
 
    if(obj.parseOption(args))
       obj.runOnce();
  }
  
   /**
   * This method is used to  generate request URL on the basis of monitor parameter data type
   * @param appGuid
   * @param requestType
   * @return requestURL
   */
  private String getRequestURL(String appGuid,byte requestType) 
  {
    // Three separate checks pick the path; a mode matching none leaves the URL null. For example,
    // base B and GUID g in PROCESS_MODE give B + "/v3/processes/g/stats".
    String requestURL = null;
    
    if (requestType == APP_PROCESS_MODE) 
    {
      requestURL = genericRestConfig.getBaseURL() + "/v2/apps";
    }
    if (requestType == PROCESS_MODE) 
    {
      requestURL = genericRestConfig.getBaseURL() + "/v3/processes/" + appGuid + "/stats";
    }    
    if (requestType == TASK_MODE)
    {
      requestURL = genericRestConfig.getBaseURL() + "/v3/apps/" + appGuid + "/tasks";
    }
    cmonLog.debugLog(className, "getRequestURL", "", "","URL = " + requestURL + " for state type =" + statsType + ", AppGUID = " + appGuid + ", mode = " + requestType);
    
    return requestURL;
  }
  
  /**
   * This method is used to parse the monitor or test configuration parameters.
   * @param args
   * @return 
   */
  @Override
  public boolean parseOption(String[] args) 
  {
    // Fetched before parsing so the -u, -U, -P and -e cases can store into it.
    genericRestConfig = getGenericRestConfiguration();
    cmonLog.debugLogAlways(className, "parseOption", "", "","method called.");
    
    try
    {
      /* These variables are declared only to check if the parameter is given or not 
       * This checks if the parameter is given multiple times then it should be and 
       * error condition. In some cases cases default is applied.
      */
      boolean isClientId       = false;
      // Each flag records that its option was seen; it is passed to getAndCheckOptArg with the
      // option and later drives the mandatory-parameter checks.
      boolean isClientSecret   = false;
      boolean isTokenUser      = false;
      boolean isTokenPwd       = false;
      boolean isURL            = false;
      boolean isInterval       = false;
      boolean isVecPrefix      = false;
      boolean isStateType      = false;
      boolean isAccessToken = false;


      /***********   Parse Options  ****************/

      LongOpt[] longopts = new LongOpt[11];
      // Long names match the short letters in the options string below; D and e take no argument,
      // and every other option needs one.
      longopts[0] = new LongOpt("clientId", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[1] = new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[2] = new LongOpt("tokenUser" , LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[4] = new LongOpt("url" , LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[6] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[8] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[10] = new LongOpt("accessToken", LongOpt.REQUIRED_ARGUMENT, null, 'T');

      //c Client Id, S Client Secret, U User Name, P password, u Base Url, i Interval, X Vector Prefix, s State Type, T Access Token

      String options = "c:S:U:P:u:i:X:s:T:De";
      Getopt getOpt = new Getopt(className, args, options, longopts);
      // With error printing off, unknown options come back as '?' and are only logged.
      getOpt.setOpterr(false); //Stop error msg to user
      int ch = -1;
     
      while ((ch = getOpt.getopt()) != -1) 
      {
        switch (ch) 
        {
          // An unknown option is skipped, not fatal, so parsing goes on with the rest.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
          break;
          case 'c':
            clientId = getAndCheckOptArg(isClientId, ch, getOpt);
            cmonLog.debugLogAlways(className,"parseOption", "", "","Setting MonParameter Client Id = " + clientId); 
            isClientId = true;
          break;
          case 'S':
            clientSecret = getAndCheckOptArg(isClientSecret, ch, getOpt);
            cmonLog.debugLogAlways(className,"parseOption", "", "","Setting MonParameter Client secret"); 
            isClientSecret = true;
          break;
          case 'u':
            genericRestConfig.setBaseURL(getAndCheckOptArg(isURL, ch, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting MonParameter Base Url = " + genericRestConfig.getBaseURL()); 
            isURL = true;
          break;
          case 'D':
            //enable the debugger, if debugger flag is on (-D)
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className,"parseOption","","", "setting debug on");
          break; 
          case 'X':
            vectorPrefix = getAndCheckOptArg(isVecPrefix, ch, getOpt);
            cmonLog.debugLogAlways(className,"parseOption", "", "","Setting MonParameter Vector Prefix = " + vectorPrefix);
            
            // The literal NOPREFIX, in any case, becomes an empty prefix, which printData treats
            // as no prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            
            isVecPrefix = true;
          break;
          case 'i':
            String strInterval = getAndCheckOptArg(isInterval, ch, getOpt);
            // The validated interval is later passed straight to Thread.sleep, so it is in
            // milliseconds.
            interval = cmonUtils.ValidateInterval(strInterval);
            isInterval = true;
            cmonLog.debugLogAlways(className,"parseOption", "", "","Setting the interval = " + interval); 
          break;    
          case 's':
            statsType = getAndCheckOptArg(isStateType, ch, getOpt);
            cmonLog.debugLogAlways(className,"parseOption", "", "","Setting the statsType = " + statsType);
            isStateType = true;
          break;
          case 'U':
            genericRestConfig.setUserName(getAndCheckOptArg(isTokenUser, ch, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting MonParameter User Name = " + genericRestConfig.getUserName());
            isTokenUser = true;
          break;
          case 'P':
            genericRestConfig.setPassword(getAndCheckOptArg(isTokenPwd, ch, getOpt));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting MonParameter Password");
            isTokenPwd = true;
          break;
          case 'e':
            // Marks the password as encrypted; runOnce then decrypts it with cmonUtils.decryptText
            // before asking for a token.
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "setting encrypted pwd "); 
          break;  
          case 'T':
            // A supplied token makes the user name and password optional and skips token
            // generation in runOnce.
            accessToken = getAndCheckOptArg(isAccessToken, ch,getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "","Setting MonParameter accessToken");
            isAccessToken = true;
          break;
        }//end of switch
      }//end of while
      
     
      /***** Check for mandatory parameters *****/
      if (!isURL)
      {
        // Each missing mandatory value goes to usage, which logs a critical event and calls
        // closeMonitor.
        usage("Base url is mandatory monitor parameter.. <-u/--url>");
      }
      // URL and stats type are always required; user and password are required only when no access
      // token was given.
      if(!isAccessToken){
        if (!isTokenUser) 
        {
          usage("User name is mandatory monitor parameter.. <-U/--user>");
        }
        if (!isTokenPwd) 
        {
          usage("Password is mandatory monitor parameter.. <-P/--pwd>");
        }
      }
      if(!isStateType)
      {
        usage("stats type is mandatory monitor parameter <-s/--statsName>");
      }
      // An exception anywhere in parsing is logged, closes the monitor and returns false, which
      // stops startMonitor and main from calling runOnce.
      return true;
    }//end of try block
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "","Exception in parsing monitor paramters =", ex);
      closeMonitor();
      return false;
    }
  }
  
  /**
   * This method is used to run Cloud Foundary monitor.(Data fetching and Data Printing)
   */
  @Override
  public void runOnce() 
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "","method called.");
 
    try 
    {
      // Each cycle ends in a sleep of interval ms; the loop ends only through closeMonitor, a
      // failed printData or an exception.
      while(true)//infinite loop 
      {
         // Check if test is over or not
        if (isTestOver())
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "","Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor((byte) 0);//close the monitor forcefully          
        }
        
        cmonLog.debugLog(className, "runOnce", "", "","userName = " + genericRestConfig.getUserName() + ", clientId = " + clientId + ", Base url = " + genericRestConfig.getBaseURL());
       
        // A token is requested only while none is held, so a null result is retried on the next
        // cycle.
        if (accessToken == null)
        {
          if (genericRestConfig.isEncryptedPassword())//check for encrypted pwd
          {
             accessToken = CFTokenGenerator.getToken(genericRestConfig.getUserName(), cmonUtils.decryptText(genericRestConfig.getPassword()), clientId, clientSecret, genericRestConfig.getBaseURL());
          }
          else
          {
            accessToken = CFTokenGenerator.getToken(genericRestConfig.getUserName(), genericRestConfig.getPassword(), clientId, clientSecret, genericRestConfig.getBaseURL());
          }
        }
        
        // Drops the previous cycle's models before this cycle fills the map again.
        appModelMap.clear();

        // With no usable token (null or empty), waits one interval and restarts the cycle, with no
        // API calls.
        if (accessToken == null || accessToken.equals("")) 
        {
          cmonLog.debugLogAlways(className, "run", "", "", "Token is not generated, hence thread  will request for token  after (" + interval + ") msecs  interval");
          Thread.sleep(interval);
          continue;
        }
       
        //Get json object in mode of Apps from Cloud foundary

        String requestURL = getRequestURL("Not Required",APP_PROCESS_MODE);
        // The app list is fetched the same way for every stats type; the GUID argument is ignored
        // in APP_PROCESS_MODE.
        JSONObject jsonObject = getJSONObject(sendRequestToServer(requestURL, accessToken));
       
        if (jsonObject == null)        
        {
          cmonLog.errorLog(className, "runOnce", "", "","No response found from App URL = " + requestURL);
          closeMonitor();
        }

        //getting the object of data reader by passing statsType
        AbstarctDataReader dataReader = (AbstarctDataReader) CloudFoundaryFactory.getDataReader(statsType, cmonLog);
       //parsing json response and get the map object of apps fetched from cloud foundary
        appModelMap = dataReader.parseAppData(jsonObject);
                      
        // The factory's reader for statsType turns the app list into models keyed by app GUID; no
        // apps means sleep and retry without printing.
        if (appModelMap == null || appModelMap.isEmpty())
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "","Currently no apps available(for URL = " + requestURL + "), monitor wil againg check in next interval =  " + interval + " ms.");
          //wait for the next interval before checking again
          Thread.sleep(interval);
          continue;
        }
      
        // Tags are fetched before per-app stats so they are on the app models that the process and
        // task parsers receive.
        getAndSetTags();
        cmonLog.debugLog(className, "runOnce", "", "","Available App are = " + appModelMap.keySet());
        
        Iterator i = appModelMap.entrySet().iterator();
        // Collects the per-process or per-task models from every app in this cycle; an app whose
        // request returns nothing adds none.
        Map<String, GenericFoundaryModel> actualModelMap = new HashMap<String, GenericFoundaryModel>();

        //getting app mode object and sending request to parse process or task url object
        while (i.hasNext()) 
        {
          Map.Entry appInfo = (Map.Entry) i.next();
          String appGuid = (String) appInfo.getKey();
          GenericFoundaryModel representModel = (GenericFoundaryModel) appInfo.getValue();
          String appName = representModel.getAppName();
          
          // The reader's concrete type decides the second request: process stats or tasks for each
          // app. Any other reader makes no extra request and keeps the app-level models.
          if(dataReader instanceof CloudFoundaryProcessDataReader)
          {
            cmonLog.debugLog(className, "runOnce", "", "","Sending request to capture process stats for app = " + appName);
            CloudFoundaryProcessDataReader processDataReader = (CloudFoundaryProcessDataReader) dataReader;
            requestURL = getRequestURL(appGuid,PROCESS_MODE);
            jsonObject = getJSONObject(sendRequestToServer(requestURL, accessToken));
      
            // A null or empty reply skips only this app; the other apps are still processed.
            if(jsonObject == null || jsonObject.isEmpty())
            {
              cmonLog.errorLog(className, "runOnce", "", "","Getting json response null from procss URL ");
              continue;
            }
          
            //parsing App process Json object 
            boolean status = processDataReader.parseProcessJson(jsonObject, appName, actualModelMap,">",representModel);
            cmonLog.debugLog(className, "runOnce", "", "","Process Model object list = " + actualModelMap + " for App = " + appName + ", Status = " + status);
          }
          else if(dataReader instanceof CloudFoundaryTaskDataReader)
          {
            cmonLog.debugLog(className, "runOnce", "", "","Sending request to capture tasks stats for app = " + appName);
            CloudFoundaryTaskDataReader taskDataReader = (CloudFoundaryTaskDataReader) dataReader;
            requestURL = getRequestURL(appGuid,TASK_MODE);
            jsonObject = getJSONObject(sendRequestToServer(requestURL, accessToken));
            if(jsonObject == null || jsonObject.isEmpty())
            {
              cmonLog.errorLog(className, "runOnce", "", "","Getting json response null from task URL ");
              continue;
            }
          
            // The reader adds task models to actualModelMap, with ">" as the separator argument
            // and the app model passed in for its shared fields.
            boolean status = taskDataReader.parseTaskJson(jsonObject,appName,actualModelMap,">",representModel);
            cmonLog.debugLog(className, "runOnce", "", "","Task Model object list = " + actualModelMap + " for App = " + appName + ", Status = " + status);
          }
          
        }//end of while
          
        //assign actualModelMap to appModelMap for further processing
        if(!statsType.equals("apps"))
          appModelMap = actualModelMap;
        
        // For any stats type but "apps", the per-app results have replaced the app list here, so
        // an empty result means nothing is printed.
        if(appModelMap.size() > 0)
        {
          // A failed print closes the monitor and leaves the loop; an empty cycle only logs an
          // error and sleeps.
          if (!printData())
          {
            closeMonitor((byte) 0);
            break;
          }
        }
        else
        {
          cmonLog.errorLog(className, "runOnce", "", "","No data found for sample for app URL or app Process URL");
        }
        cmonLog.debugLog(className, "runOnce", "", "","Thread sleeping for = " + interval);
        Thread.sleep(interval); 
      }
    }
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "runOnce", "", "","Exception in runOnce",ex);
      closeMonitor();
    }
  }

  /**
   * This method is used to print Cloud Foundary Data
   */
  private boolean printData() 
  {
    cmonLog.debugLog(className,"printData","", "","Method Called.");
     
    try 
    {
       // Sample markers bracket the output only when more than one sample is configured.
       if(monParam != null && monParam.getNumSamples() > 1)
         sendData("SAMPLE_BEGIN" + "\n");
      
      
      if(appModelMap.size() > 0)
      {
        // sampleMap holds the names of this sample's vectors, which the delete check compares with
        // indexResultMap; msgList gathers every line so they are sent together.
        HashMap<String, String> sampleMap = new HashMap<String, String>();
        ArrayList<String> msgList = new ArrayList<String>();
        
        for (Map.Entry twoTierEntry : appModelMap.entrySet()) 
        {
          String actualStateName = (String) twoTierEntry.getKey();
          GenericFoundaryModel model = (GenericFoundaryModel) twoTierEntry.getValue();
          String stateName = actualStateName;
          
          // For "apps", the map key is an app GUID, so the readable app name is used as the vector
          // name.
          if(statsType.equals("apps"))
            stateName = model.getAppName();

          // With prefix P and separator S, the vector name becomes P + S + name; a null or empty
          // prefix leaves the name unchanged.
          if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")) 
            stateName = vectorPrefix + strVectorSeparator + stateName;

          if (sampleMap.get(stateName) == null)
          {
            sampleMap.put(stateName, "");
          }
          
          // A new vector gets the next index and a full line "index:name|tags|data" (tags left out
          // when empty); a known vector sends only "index|data". For example, if A and B got 0 and
          // 1 earlier and only B is present now, B sends "1|" plus its data.
          if (indexResultMap.get(stateName) == null) 
          {
            indexResultMap.put(stateName, vectorSeqCount++);
            
            if(model.getTags().length() > 0)
              msgList.add(indexResultMap.get(stateName) + ":" + stateName + "|" + model.getTags() + "|" + model.getData());
            else
              msgList.add(indexResultMap.get(stateName) + ":" + stateName + "|" + model.getData());
          } 
          else 
          {
            msgList.add(indexResultMap.get(stateName) + "|" + model.getData());
          }
          // Counts values once, from the first model ever printed; data "10 20 30" gives 3. Later
          // models are taken to carry the same count.
          if (isFirst)
          {
            metricCount = model.getData().split(" ").length;
            isFirst = false;
          }
        }

        sendData(msgList);
        
        //Below method is provided to send delete vector messages.
        //indexResultMap holds the previously sent vectors, sampleMap is collection of <vectorNames, status> of Currently available vector,
        //metricCount is number of values sent in each vector
        ArrayList<String> deletedVectorList = getDeleteVectorsFromSample(indexResultMap, sampleMap.keySet(), metricCount);
        
        // A null result means there are no vectors to delete.
        if (deletedVectorList != null)
        {
          //If deletedVectorList is not null then send vector delete message.
          cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + deletedVectorList);
          sendData(deletedVectorList);
        }
      }
      else
      {
        // Logs a critical event when there is no data to print.
        logEvent("Critical", "Metrics are not found related to monitor with CF [ userName = " + genericRestConfig.getUserName() + ", clientId = " + clientId + ", Base url = " + genericRestConfig.getBaseURL() + "]");
      }
       // Closes the sample opened by SAMPLE_BEGIN under the same condition.
       if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END" + "\n");
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "printData", "", "","Exception in printing data = ", ex);
      return false;
    }
    return true;
  }
  
  
  /**
   * This method is usaed to print usage of monitor and exit
   * if monitor parameter is wrong
   */
  @Override
  public void usage(String msg)
  {
    //Log msg as critical event and then forcefully close 
    logEvent("Critical", "Error:" + msg);
    // Logs the message first, then calls closeMonitor.
    closeMonitor((byte) 0);
  }
  
  /**
   * This method is used to fetch tags like organization, space under foundary
   */
  public void getAndSetTags()
  {
    // For each app in appModelMap, fetches its space, then that space's organization, and lets
    // CloudFoundaryTags parse each reply into the app's model. A failed space or organization
    // request skips that app's later steps only. Any exception is logged and not rethrown, so
    // runOnce goes on without tags.
    String methodName = "getAndSetTags";
    cmonLog.debugLog(className, methodName, "", "", "Method Called.");
    
    try
    {
      String space_guid;
      String organizationID;
      // Keys are the app GUIDs from the app list, since this runs before the map is replaced by
      // per-process or per-task models.
      Set appGuids = appModelMap.keySet();
      CloudFoundaryTags cloudFoundaryTags = new CloudFoundaryTags(cmonLog);
      
      for (String appGuid:(Set<String>)appGuids) 
      {
        GenericFoundaryModel genericFoundaryModel = appModelMap.get(appGuid);
        space_guid = genericFoundaryModel.getSpace_guid();
        cmonLog.debugLog(className, methodName, "", "", "Sending request to capture tags using space_guid = " + space_guid);
        JSONObject jsonObject = getJSONObject(sendRequestToServer(genericRestConfig.getBaseURL() + "/v2/spaces/" + space_guid, accessToken));
      
        if (jsonObject == null || jsonObject.isEmpty()) 
        {
          cmonLog.errorLog(className, methodName, "", "", "Getting json response null from space URL ");
          continue;
        }

        //parsing json response of space
        cloudFoundaryTags.parseTagJson(jsonObject, appGuid, genericFoundaryModel, "space");

        // Read only after the space reply has been parsed into the model, so the space step has to
        // come first.
        organizationID = genericFoundaryModel.getOrganizationID();
        cmonLog.debugLog(className, methodName, "", "","Sending request to capture tags using org_guid = " + organizationID);

        jsonObject = getJSONObject(sendRequestToServer(genericRestConfig.getBaseURL() + "/v2/organizations/" + organizationID, accessToken));

        // An empty organization reply leaves this app with only its space tags.
        if (jsonObject == null || jsonObject.isEmpty())
        {
          cmonLog.errorLog(className, methodName, "", "","Getting json response null from procss URL ");
          continue;
        }

        //parsing Json response of organizations
        cloudFoundaryTags.parseTagJson(jsonObject, appGuid, genericFoundaryModel, "organization");
      }//end of for
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in gettting tags = ", ex);
    }
  }  
}
