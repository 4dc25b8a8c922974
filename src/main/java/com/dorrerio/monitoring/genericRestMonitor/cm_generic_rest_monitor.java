/*
 * Polls one HTTP endpoint, or runs one shell command, every interval and turns each JSON or XML
 * reply into metric lines that are written to the monitor's output stream. parseOption fills a
 * GenericRestConfiguration and the inherited connection fields from getopt-style arguments.
 * runOnce then parses the monitor request with GenericRestParser, expands the vector prefix and
 * loops: fetchToken refreshes any auth token, sendRequestToServer or the command supplies the
 * reply, the parser's executor fills vectorMap, and createAndSendData with delVectorFromSample
 * write the lines. Vector ids and missing-sample counts carry over between iterations, while
 * vectorMap is cleared after every sample. main is the command-line entry point and startMonitor
 * is the agent entry point.
 */
package com.dorrerio.monitoring.genericRestMonitor;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.iharder.Base64;

//java com/dorrerio/monitoring/genericRestMonitor/cm_generic_rest_monitor
public class cm_generic_rest_monitor extends cm_http_monitor implements Monitor 
{
  
  /**
   * Used as the source tag in every log call and in the usage text; each constructor assigns the
   * same value again.
   */
  private String className = "cm_generic_rest_monitor";
  
  /**
   * Created only in parseOption and null until then, so runOnce, fetchToken and both
   * sendRequestToServer overloads must run after a successful parseOption.
   */
  private GenericRestConfiguration configuration; // Store the configuration
  
  /**
   * Vector name mapped to its space-separated values for the current sample. getAndSetData fills
   * it, and runOnce clears it at the end of every iteration, so a vector missing from a reply is
   * also missing from this map. The key "fixed" marks a monitor that is not dynamic.
   */
  private HashMap<String, String> vectorMap = new HashMap<String, String>(); 
  
  /**
   * Vector name mapped to the numeric id it was first given. This map outlives single samples so
   * later lines can carry only the id. An entry is removed only after a DELETE_VECTOR line names
   * that vector.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
  
  /**
   * Counts, for each known vector, the samples in which it was absent. A value of 0 means a
   * DELETE_VECTOR has just been sent for it. createAndSendData removes the entry as soon as the
   * vector shows up again.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
 
  /**
   * Built anew each time a token-mode 4 token has to be regenerated; it stays null until then.
   */
  private GenericTokenGenerator genericRestGcpTokenGenerator = null;
  
  /**
   * Raw monitor request text handed to GenericRestParser. The agent constructors take it from the
   * monitor parameters, and the -y option can replace it.
   */
  private String monitorRequest = "";
  /**
   * Next id to hand out. Ids start at 0, only go up and are never reused, even after a vector is
   * deleted.
   */
  private int vecSeqID = 0;

  /**
   * Recomputed for each key inside createAndSendData. It becomes true only when the key receives a
   * new id, which selects the longer "id:name|values" line format.
   */
  boolean isFirstSample = true;
  /**
   * Set up from the first key of the first sample only. If that key's value is "10 20 30",
   * graphCount becomes 3 and fixedDelVecStr becomes "NaN NaN NaN ". That string is then sent as
   * the values of every vector that later goes missing, so all vectors are assumed to carry the
   * same number of values.
   */
  int graphCount = 0;
  boolean checkGraphCount = true;
  StringBuffer fixedDelVecStr = new StringBuffer();
  
  /**
   * Holds the current token, its expiration time and a buffer period in milliseconds.
   * setTokenToDTO, getToken and getTokenFromDTO work on it, and parseOption can preset the buffer
   * period from -B.
   */
  private TokenDto TokenDTOj = new TokenDto();
  
  /**
   * Set only by the Server and MonitorExecutor constructors and null when run from main, so the
   * SAMPLE_BEGIN/SAMPLE_END markers are never written in command-line mode.
   */
  private MonParameters monParam = null;
  
  /**
   * Used by main. Log names are assigned before configureLogsAndParam, and no monitor parameters
   * exist, so monitorRequest stays empty unless -y sets it.
   */
  public cm_generic_rest_monitor()
  {
    className = "cm_generic_rest_monitor";
    debugLogfileName = "cm_generic_rest_monitor_debug";
    errorLogfileName = "cm_generic_rest_monitor_error";
    configureLogsAndParam(null);
  }

  /**
   * Agent constructor for the Server path. The monitor parameters supply both monParam and the
   * monitor request text, and startMonitor later takes the output stream from the same server.
   */
  public cm_generic_rest_monitor (Server objserver)
  {
    className = "cm_generic_rest_monitor";
    debugLogfileName = "cm_generic_rest_monitor_debug";
    errorLogfileName = "cm_generic_rest_monitor_error";
    
    server = objserver;
    monParam = server.monParameters;
    
    configureLogsAndParam(server.monParameters);

    monitorRequest = server.monParameters.getMonParameters();
  }
  
  
  //If called from Monager
  public cm_generic_rest_monitor (MonitorExecutor objexecutor)
  {
    // Agent constructor for the MonitorExecutor path. server stays null here, which is how
    // startMonitor and getAndCheckRetry tell this path apart from the Server and command-line
    // paths.
    className = "cm_generic_rest_monitor";
    debugLogfileName = "cm_generic_rest_monitor_debug";
    errorLogfileName = "cm_generic_rest_monitor_error";
    
    executor = objexecutor;
    monParam = executor.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());

    monitorRequest = executor.getMonParameters().getMonParameters();
  }
  
  /**
   * Writes the caller's message and then the full option list as Critical events before calling
   * closeMonitor. parseOption and startMonitor call it on bad or missing arguments.
   */
  @Override
  public void usage(String msg)
  {
    logEvent("Critical", msg);
    logEvent("Critical","Usage - java " + className + " -r/--<url>, -f/--<reqType>, -g/--<reqBody>, -h/--<urlHeader>, -U/--<user>, -S/--<pwd>, -W/--<proxyUrl>,  -u/--<proxyUser>, -s/--<proxyPwd>, "
            + "-o/--<readTimeout>, -K/--<tokenMode>, -I/--<tokenType>, -A/--<tokenSource>, -t/--<tokenUrlHeader>, -T/--<tokenJsonTag>, -p/--<tokenExpJsonTag>, "
            + "-b/--<isTokenBuffer>, -B/--<tokenBufferTime>, -M/--<tokenTimeFormat>, -d/--<delayTime>, -c/--<vecPersistCount>, -X/--<vecPrefix>, -y/--<monConfig>, -i/--<interval>, -R/--<maxRetryCount>, -e/--<isEncryptPwd>, -D/--<isDebug>, -C/--<cmd>, -a/--<tokenReqBody>, -q/--<tokenReqType>");
    closeMonitor();
  }

  /**
   * Runs the whole monitor. It parses the monitor request once, resolves the vector prefix, and
   * then loops once per interval. Each pass gets a token, fetches a reply, converts it into
   * vectorMap and sends it. Retries are counted in the inherited currRetry. The catch around the
   * whole method turns any exception into a Critical event and a closeMonitor call.
   */
  public void runOnce()
  {
  try
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called."); 
    // Makes the XML-or-JSON decision on the first usable reply only. Later replies reuse the type
    // stored in the configuration.
    int isFirst =1;
    long currTime = System.currentTimeMillis();
    // The parser receives the interval; its executor is reused on every pass for XML conversion
    // and for filling vectorMap.
    GenericRestParser parseGenMonitor = new GenericRestParser(monitorRequest, cmonLog, interval);
    /* 
      1- Parse the Message. for example - CHeck metaData
                                2- Change Vector
    */
    cmonLog.debugLog(className, "runOnce", "", "","Going to parse Monitor Request.");
    // A null status, or the exact text "Incomplete configuration found" (case ignored), means the
    // request could not be used and the monitor is closed.
    String statusMsg = parseGenMonitor.parseStartMonitorMsg();
    cmonLog.debugLog(className, "runOnce", "", "","Time taken in parsing  monitor request message = "+(System.currentTimeMillis() - currTime)+" millisecond");

    //statusMsg return null or incomplete that means configuration are invalid or not provided in a right manner
    if(statusMsg == null || statusMsg.equalsIgnoreCase("Incomplete configuration found"))
    {
      cmonLog.errorLog(className, "runOnce", "", "", "Get Invalid request from NS/NDE. ParseMonitorReqMsg = "+statusMsg);
      cmonLog.debugLog(className, "runOnce", "", "", "Getting invalid XML configuration. So please provide correct xml. Going to close monitor.");
      closeMonitor();
    }
    
    cmonLog.debugLog(className, "runOnce", "", "", "Monitor Request parsed successfully. Going to set Data.");
   
    //If user passes tier then we will send it in vector prefix and tier name can be set to check tier name from parser
    if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("") )
    {
      //Means tier name is passed
      //vector name in standlaone monitor will be in format : tier>server or tier>server>vector. For this case prefix value will be tierName>%server%
      if(vectorPrefix.contains("%tier%"))
      {
        // Replaces %tier% with the first ">"-separated part of the vector name; for example
        // "T1>srv1>vec" gives "T1". A missing or blank vector name gives "DefaultTier".
        String tierName = null;
        String vectorName = null;
          
        if (server != null)
          vectorName =  server.monParameters.getVectorName();
        else if (executor != null)
          vectorName =  executor.getMonParameters().getVectorName();
        
          
        if(vectorName != null && !vectorName.equalsIgnoreCase(""))
        {
          String[] tmpVector = vectorName.split(">");
          tierName = tmpVector[0];
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Setting tier name = "+tierName);
        }
        else
        {
          cmonLog.debugLog(className, "runOnce", "", "", "Tier name is null or blank so setting default tier name = DefaultTier");
          tierName = "DefaultTier";
        }

        vectorPrefix = vectorPrefix.replace("%tier%", tierName);
      }
      
      //If we have to send server name
      if(vectorPrefix.contains("%server%"))
      {
        // The CAV_HOST_NAME environment variable wins. When it is unset or blank, the host name
        // from cmonUtils replaces %server% instead.
        String serverName = System.getenv("CAV_HOST_NAME");
        if(serverName == null || serverName.equalsIgnoreCase(""))
        {
          serverName = cmonUtils.getHostName("HOST");
          cmonLog.debugLog(className, "runOnce", "", "", "Environment name is null or blank so setting server host name ("+serverName+") as server name.");
        }
        
        cmonLog.debugLog(className, "runOnce", "", "", "Server name = "+serverName);
        vectorPrefix = vectorPrefix.replace("%server%", serverName);
      }
    }
      
    // Captured once before the loop. The "gcp" branch overwrites the configured URL each pass, so
    // the placeholders have to be re-expanded from this untouched copy every time.
    String baseRequestUrl = configuration.getRequestUrl();
    //Run only While test is On
    while (true)
    {
      /* 2 Get the URL, based on the API selected and add the custom header if any
       *        Input: BaseURL
       *                Check Token API
       *                Add custom Header
       *        Return: Final URL
       */
      long cTime = System.currentTimeMillis();
      // Each pass starts by checking isTestOver and calling closeMonitor once the test has ended.
      if(isTestOver()) 
      {
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
        closeMonitor();
      }
      
      
      //generate Token before sending the request if Token URL is provided
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Going to get token if configured.");
      // A token failure skips the request for this pass. currRetry rises by one per failure, and
      // closeMonitor is called once it has reached maxRetryConnection; with a limit of 5, the
      // sixth consecutive failure closes.
      if(!fetchToken())
      {
        cmonLog.errorLog(className, "runOnce", "", "", "Error in getting token.");
  
        if (currRetry >= maxRetryConnection) //Current Retry should be equals to max. If max is 5 then at 5th time connection will not be establish
        {
          closeMonitor();
        }
        currRetry++;

      }
      else //token generated successfully
      {
        //set the current time and interval in request URL if send request in GCP Token
        if (configuration.getTokenMode() != null && configuration.getTokenMode().equals("4") && configuration.getTokenAPI().equalsIgnoreCase("gcp"))
        {
          String currentTime = GenericRestTimeConversion.getCurrTimeInZuluForm(configuration.getDelayInterval(), cmonLog);
          if(currentTime == null || currentTime.equals(""))
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Error while getting zullu time.");
            closeMonitor();
          }
          String updatedRequestURL = baseRequestUrl.replace("($currTimeZuluFmt)", currentTime);
          updatedRequestURL = updatedRequestURL.replace("($intervalInSec)", String.valueOf(interval/1000));
          configuration.setRequestUrl(updatedRequestURL);
        }

        cmonLog.debugLogAlways(className, "runOnce", "", "","Going to send request to server and get response.");
        String jsonResponseFrmServ = null;
        // A configured -C command takes priority over the URL, and its output is treated exactly
        // like an HTTP reply.
        if(configuration.getCommand() != null)
        {
          jsonResponseFrmServ = cmonUtils.getRunCommandOutput(configuration.getCommand(), null);
          cmonLog.debugLog(className, "runOnce", "", "", "Response received after running cmd = "+configuration.getCommand()+", Response = "+jsonResponseFrmServ);
        }
        else
          jsonResponseFrmServ = sendRequestToServer(configuration.getRequestUrl(), cTime);
        
        // Empty output, output starting with "ERROR:" and the not-found text all count as a failed
        // fetch. The error returns of sendRequestToServer are empty strings, so they land here
        // too.
        if (jsonResponseFrmServ == null || jsonResponseFrmServ.equals("")||jsonResponseFrmServ.startsWith("ERROR:") || jsonResponseFrmServ.startsWith("message\":\"page not found")) 
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or server is down.");
          // getAndCheckRetry may send NaN and delete lines or close the monitor. The caller does
          // the increment, so the count shown there is the count before this failure.
          currRetry = getAndCheckRetry();
          currRetry++;
        } 
        else //Connection Established successfully, so generate data
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "","Response got successfully for the requestURL = "+configuration.getRequestUrl());
          if(isFirst != 0)
          {
            //On first response decide whether the response is XML or JSON
            if(jsonResponseFrmServ.charAt(0) == GenericRESTConstant.Xml) //if response is Xml
             {
                 configuration.setResponseType(1);//Xml
             }         
             isFirst = 0;           
          }
          //else it remains JSON so no need to do anything

          if(configuration.getResponseType() == 1)//if response is Xml
          {
             // XML replies are turned into JSON so that getAndSetData only ever receives JSON.
             jsonResponseFrmServ = parseGenMonitor.getGenericRestMonitorExecutor().parseXmlToJson(jsonResponseFrmServ);    //converting XML to JSON
          }
          
          
          // Fills vectorMap from the reply. A false return is handled like a failed fetch and goes
          // through the retry path.
          if(!parseGenMonitor.getGenericRestMonitorExecutor().getAndSetData( jsonResponseFrmServ,vectorMap))
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Monitor Data not set successfully.");
            currRetry = getAndCheckRetry();
            currRetry++;
          }
          else if(!createAndSendData())    // Send Data only when data receive successfully
          {
            //If data not genrated then not retry
            cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
            closeMonitor();
          }  
          else 
          {
            cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
            // A full successful pass resets the retry count, so only consecutive failures count
            // toward the limit.
            currRetry = 0;
          }
        }
      }
      
      //Same retry will happen in two conditions 1. If Error occur in getting response from server or 2. getAndSetData will return false 
      cmonLog.debugLogAlways(className, "runOnce", "", "", "Current Retry Count = "+currRetry+", Thread sleeping for = "+interval);

      // The sleep time is reduced by the time this pass took. With a 60000 ms interval, a 1500 ms
      // pass sleeps 58500 ms, while a 61000 ms pass gives -1000 and the next sample starts at
      // once.
      long eTime = System.currentTimeMillis() - cTime;
      long sleepInterval = interval;
      
      if (eTime > 0)
      {
        sleepInterval = interval - eTime;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = "+eTime+", sleep interval = "+sleepInterval);
        if (sleepInterval < 1)  // If time taken is more than the interval, then
        {                       // go for next sample without sleeping
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = "+eTime+" is more then or equal inteval, so monitor continue to next sample.");
          // Cleared on this path as well, or vectors from this sample would be treated as present
          // in the next one.
          vectorMap.clear();  // clear vector map for next interval
          continue;
        }
      }

      cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = "+sleepInterval+" millisecond.");
      // Clearing here is what lets delVectorFromSample see vectors that the next reply no longer
      // contains.
      vectorMap.clear();  // clear vector map for next interval
      Thread.sleep(sleepInterval);         
    }
  }
  catch(Exception e)
  {
    cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
    logEvent ("Critical", "Not able to get data, please check the given url.");
    closeMonitor();
  }
  }
  
  /**
   * Returns currRetry unchanged; runOnce does the increment afterwards. Below the limit it logs an
   * event, and from the second failure on it calls delVectorFromSample. With maxRetryConnection 3,
   * a count of 0 only logs and counts 1 and 2 send NaN and delete lines. At 3, the Server or
   * command-line path closes, while the executor path keeps retrying.
   */
  private int getAndCheckRetry()
  {
    if (currRetry >= maxRetryConnection)
    {
      // closeMonitor is called only when the count equals the limit exactly and no executor
      // exists. Larger counts, or any count on the executor path, only log and keep retrying.
      if(currRetry == maxRetryConnection && executor == null) //That means retry exceed and server or say Monitor has been started from command line
      {
        logEvent("Critical", "Current retry ("+currRetry +") exceed maximum retry limit = "+maxRetryConnection+". So closing monitor.");
        closeMonitor();
      }
      else
      {
        logEvent("Critical", "Current retry ("+currRetry +") exceed maximum retry limit = "+maxRetryConnection+". So continuously retry until Either test over OR response will not get successfully.");
      }
    }
    else
    { //retry limit not reached yet
      logEvent("Critical", "Either Response is Null/Partial or Server is down. URL = "+configuration.getRequestUrl()+". so monitor will retry.");
      // Skipped on the first failure. When vectorMap has no entry for a known vector, the call
      // sends NaN values for it and may send a DELETE_VECTOR line.
      if (currRetry > 0 && !delVectorFromSample()) //just delete vector once and not send more than one time
        cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
    }
    
    return currRetry;
  }

  /**
   * Writes one line per vector in vectorMap and then lets delVectorFromSample handle vectors that
   * were not in the reply. For a dynamic key "cpu" with values "10 20" and new id 0, the line is
   * "0:cpu|10 20" without a prefix, or the id followed by the prefix, strVectorSeparator and the
   * name with a prefix. Later samples send only "0|10 20". Any exception, or a false result from
   * delVectorFromSample, returns false.
   */
  private boolean createAndSendData() 
  {
    /*
     * 3.1 Create Buffer/Sample String
     *  3.1.2 GroupData
     *  3.1.3 ConvertGroupDataToString: Also handle global aggregation with NS
     * 
     * 3.2 Send Data
     *  3.2.1 Flush String Buffer
     */
    try 
    {
      cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Method called.");

      //If number of sample in monParam is more than 1 then send the SAMPLE_BEGIN and SAMPLE_END
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");          
      
      
      // Iteration follows HashMap order, so the order of vector lines within a sample is not
      // fixed.
      for (String key : vectorMap.keySet()) 
      {
        // Reset for every key; only a key that receives a new id below is treated as first seen.
        isFirstSample = false; 
        StringBuffer buff = new StringBuffer();
        
        // Runs only once for the monitor's lifetime, using whichever key comes first in the first
        // sample.
        if(checkGraphCount) {
        	graphCount = ((vectorMap.get(key).toString()).split(" ")).length;
        	for(int j=0;j<graphCount;j++) {
        		fixedDelVecStr.append("NaN").append(" ");
        	}
        	checkGraphCount = false;
        }
        	  
        
        
        // A new vector takes the next id, and isFirstSample makes its line carry the name with the
        // id.
        if( vecSeqIdMap.get(key) == null)
        {          
          vecSeqIdMap.put(key, vecSeqID++);
          isFirstSample = true;
        }
        
        // A vector that came back stops counting toward deletion.
        if(delVectorMap.get(key) != null)
        {
          delVectorMap.remove(key);
        }        
        
        if (!key.equals("fixed"))     // Monitor is dynamic
        {
          //TODO: Need to check for fixed graph dynamic graph
          if (isFirstSample)
          {
            if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
            {
              buff.append(vecSeqIdMap.get(key) +":" + vectorPrefix + strVectorSeparator + key + "|" + vectorMap.get(key)+ "\n");

            }
            else
            {
              buff.append(vecSeqIdMap.get(key) +":" + key + "|" + vectorMap.get(key)+ "\n");
            }
          }
          else   //not frist sample
            buff.append(vecSeqIdMap.get(key) +"|" + vectorMap.get(key)+ "\n");
        }
        else  //fixed monitor
        {
          
          // A fixed monitor with a prefix sends "id:prefix|values" the first time and "id|values"
          // afterwards; without a prefix only the raw values are sent.
          if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
          {
            if (isFirstSample)
            {
              buff.append(vecSeqIdMap.get(key) +":" + vectorPrefix+"|"+vectorMap.get(key)+ "\n");
            }
            else
              buff.append(vecSeqIdMap.get(key) +"|" + vectorMap.get(key)+ "\n");
            
          }
          else
          {
            buff.append(vectorMap.get(key)+ "\n");//Need to check for fixed graph delete
          }
        }
        
        cmonLog.debugLog(className, "createAndSendData", "", "", "Sending Data = "+buff.toString());
        // The line is sent in every case, including for keys whose line is empty.
        if (buff != null || buff.toString() != "") 
        {
          sendData(buff.toString());
        } 
      }
      
      //handle vectors that have been deleted
      if(!delVectorFromSample())
      {
        cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
        return false;
      }
      
      if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      
      
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", e);
      cmonLog.errorLog(className, "createAndSendData", "", "", "Exception occur = "+e);
      return false;
    }
    
    return true;
  }
  
  /**
   * Checks every vector that has an id against vectorMap. Each absent vector gets an "id|NaN ..."
   * line, using fixedDelVecStr with its trailing space trimmed. The method then decides whether
   * the vector is deleted: once per missing sample when -c is 0, or after -c consecutive misses
   * otherwise. Deleted vectors are sent in one DELETE_VECTOR line and lose their ids. It returns
   * false only on an exception.
   */
  public boolean delVectorFromSample()
  {
    try
    {
      cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");
      
      StringBuffer delVecBuff = new StringBuffer();
      
      for (String key : vecSeqIdMap.keySet()) 
      {
        StringBuffer buff = new StringBuffer();
        
        // On reaching the "fixed" key it returns at once, so fixed monitors never get deletions.
        // Keys that come before it in map order may already have been handled.
        if(key.equalsIgnoreCase("fixed"))
        {
          cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");
          return true;
        }
        
        
        // Only absent vectors get a NaN line; for present vectors buff stays empty and the send
        // below is skipped.
        if(vectorMap.get(key) == null)
          buff.append(vecSeqIdMap.get(key) +"|" + fixedDelVecStr.toString().trim() + "\n");
          
        
        if(buff.toString() != null && !buff.toString().equals(""))
        {
          cmonLog.debugLog(className, "createAndSendData", "", "", "Sending NaN data for deleted vector = "+buff.toString());
          sendData(buff.toString());
        }
        // With -c 3, a vector missing for three samples counts 1, 2, 3 and is listed for deletion
        // on the third. Its count is then set to 0 so that the removal loop below drops its id.
        if(configuration.getDelVectorOccurenceCount() > 0)//For multiple vector occurence count
        {
          if(vectorMap.get(key)  == null)
          {
            if(delVectorMap.get(key) == null)
              delVectorMap.put(key, 1);
            else
              delVectorMap.put(key, delVectorMap.get(key)+1);
              
          }
          
          if(delVectorMap.get(key)  != null && delVectorMap.get(key) == configuration.getDelVectorOccurenceCount())
          {
            delVecBuff.append(vecSeqIdMap.get(key)+":"+key+" ");
            delVectorMap.put(key, 0);
          }
        }
        else
        {
          // Without a persist count, a vector is deleted on the first sample in which it is
          // absent.
          if(vectorMap.get(key)  == null)
          {
            delVecBuff.append(vecSeqIdMap.get(key)+":"+key+" ");
            delVectorMap.put(key, 0);
          }
        }
        
      }
      
      // Every entry has the form "id:name ", so the list looks like "0:cpu 2:disk". When set, the
      // prefix and separator appear once at the front of the whole list, not before each entry.
      String deleteVector = delVecBuff.toString().trim();
      if(!deleteVector.equals(""))
      {
      
        cmonLog.debugLog(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = "+deleteVector);
        if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
        {
          sendData("DELETE_VECTOR|"+vectorPrefix + strVectorSeparator + deleteVector+"\n");
        }
        else
        {
          sendData("DELETE_VECTOR|"+deleteVector+"\n");
        }
        
        // Removing the id means a vector that returns later gets a fresh id and a full name line.
        // Its delVectorMap entry stays at 0 until that happens.
        for (String key : delVectorMap.keySet()) 
        {
          if(vecSeqIdMap.get(key) != null && delVectorMap.get(key) == 0)
            vecSeqIdMap.remove(key);
        }
        
      }
      
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception = ", e);
      cmonLog.errorLog(className, "delVectorFromSampl", "", "", "Exception occur = "+e);
      return false;
    }
    
    return true;
  }
  
    
  
  /**
   * Makes sure TokenDTOj holds a usable token for the next data request, according to the -K mode.
   * Mode "1" takes the -A value as the token, "2" reads it from the file named by -A, "3" fetches
   * it from the URL in -A, and "4" generates it for the API in -I. With no mode set, or a mode
   * whose -A is missing, nothing happens and it returns true. Any exception returns false.
   */
  public boolean fetchToken()    
  {
    try
    {
      cmonLog.debugLog(className, "fetchToken", "", "", "Method Called.");
                                        
      if(configuration.getTokenMode() != null)
      {
        if(configuration.getTokenMode().equalsIgnoreCase("1") && configuration.getTokenArgument() != null)
        {
          cmonLog.debugLog(className, "fetchToken", "", "", "Going to set token.");
          if(!setTokenToDTO(configuration.getTokenArgument()))
            return false;
        }
        else if(configuration.getTokenMode().equalsIgnoreCase("2") && configuration.getTokenArgument() != null)
        {
          cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from file.");
          if(!setTokenUsingFilePath())
          {
            cmonLog.errorLog(className, "fetchToken", "", "", "Error occured file fetching token from file.");
            return false;
          }
        }
        else if(configuration.getTokenMode().equalsIgnoreCase("3") && configuration.getTokenArgument() != null)
        {
          cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token from TokenURL.");
          // The token URL is called on every pass before the expiry check, through the
          // two-argument overload, with the -a value as the request body.
          String jsonMsg = sendRequestToServer(configuration.getTokenArgument(), configuration.getApiToken());  
          long cTime = System.currentTimeMillis(); //get the current time 
          
          // Mode 3 treats the token as valid while now is before expiration plus buffer period. In
          // buffer mode the expiration is the fetch time and the buffer is the token's lifetime,
          // so a token fetched at T with a 300000 ms buffer is reused until T+300000. In expire
          // mode the buffer is 0 and the expiration is an absolute time taken from the reply.
          if(getToken() != null && System.currentTimeMillis() < (TokenDTOj.getBufferPeriod() + TokenDTOj.getExpiration_Time()))
          {
            cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
          }
          else //token expired
          {
            if(getToken() == null)
              cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
            if(getToken() != null && getToken() != "")
              cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Going to generate token again.");
            try
            {
              if(configuration.getTokenURLJsonPath() != null && !configuration.getTokenURLJsonPath().equalsIgnoreCase(""))  //if paths are provided and then only will read
              {
                cmonLog.debugLog(className, "fetchToken", "", "", "Getting token using token path. Token path = "+configuration.getTokenURLJsonPath());
                // Stamped with the fetch time before the token is read. When no -p path is given,
                // this stamp plus the buffer that parseOption preset from -B decides when the next
                // fetch happens.
                TokenDTOj.setExpiration_Time(System.currentTimeMillis());

                // JsonPath.read can return a single value or a list, so toList turns both into a
                // list and only the first element is used as the token.
                ArrayList accessTokenList = toList(JsonPath.read(jsonMsg, configuration.getTokenURLJsonPath(), new Predicate[0]));
                if(accessTokenList == null || accessTokenList.get(0) == null || accessTokenList.get(0).toString().equalsIgnoreCase(""))
                {
                  cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token from tokenURL = "+configuration.getTokenArgument());
                  return false;
                }
                
                if(!setTokenToDTO(accessTokenList.get(0).toString()))
                  return false;
                cmonLog.debugLog(className, "fetchToken", "", "", "Token set successfully. Updated token expiration time = "+TokenDTOj.getExpiration_Time()+", Buffer Period time = "+TokenDTOj.getBufferPeriod()+"ms.");
              }
              
              if(configuration.getTokenExpireJsonPath() != null && !configuration.getTokenExpireJsonPath().equalsIgnoreCase(""))
              {
                cmonLog.debugLog(className, "fetchToken", "", "", "Going to get token expiration time from path = "+configuration.getTokenExpireJsonPath());
                ArrayList expirationTimeList = toList(JsonPath.read(jsonMsg, configuration.getTokenExpireJsonPath(), new Predicate[0]));
                if(expirationTimeList == null || expirationTimeList.get(0) == null || expirationTimeList.get(0).toString().equalsIgnoreCase(""))
                {
                  cmonLog.errorLog(className, "fetchToken", "", "", "Error in getting Token Expire Time = "+configuration.getTokenExpireJsonPath());
                  return false;
                }
                
                // With -b, the value found at -p is a lifetime converted to milliseconds with the
                // -M format. Without it, the value is an absolute expiration time in the same
                // format.
                if(configuration.isEnableBufferPeriod())
                {
                  cmonLog.debugLog(className, "fetchToken", "", "", "Provided time is buffer time.");
                  TokenDTOj.setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(expirationTimeList.get(0).toString(), configuration.getTimeFormat()));
                  TokenDTOj.setExpiration_Time(System.currentTimeMillis());
                  cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period = "+TokenDTOj.getBufferPeriod()+"ms."+"  Expiration time = "+TokenDTOj.getExpiration_Time());
                }
                else
                {
                  cmonLog.debugLog(className, "fetchToken", "", "", "Provided time is expire time.");
                  TokenDTOj.setBufferPeriod(0);
                  TokenDTOj.setExpiration_Time(GenericRestTimeConversion.getTimeInMilliSecond(expirationTimeList.get(0).toString(), configuration.getTimeFormat()));
                  cmonLog.debugLog(className, "fetchToken", "", "", "Buffer period = "+TokenDTOj.getBufferPeriod()+"ms."+" Expiration time = "+TokenDTOj.getExpiration_Time());
                }
  
                cmonLog.debugLog(className, "fetchToken", "", "", "Expiration time set successfully.");
              }
              cmonLog.debug(className, "fetchToken", "Time taken in getting response from token url = "+(System.currentTimeMillis() - cTime)+" millisecond");
            }
            catch (Exception e)
            {
              cmonLog.errorLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL using jsonPath");
              cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception in generating Token from tokenJSONURL. Exception = ", e);
              return false;
            }
          }
        }
        else if(configuration.getTokenMode().equalsIgnoreCase("4") && configuration.getTokenArgument() != null)
        {
          cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for api = "+configuration.getTokenMode());
          //check if we have token for gcp or other 
          if(configuration.getTokenAPI().equalsIgnoreCase("gcp"))
          {
            // Mode 4 uses the opposite sign from mode 3: the token is renewed once now reaches
            // expiration minus the buffer period, so it is replaced before it actually expires.
            if(getToken() != null && System.currentTimeMillis() < (TokenDTOj.getExpiration_Time() - TokenDTOj.getBufferPeriod()))
            {
              cmonLog.debugLog(className, "fetchToken", "", "", "Token not expired yet, so continuing with the same token.");
            }
            else
            {
              if(getToken() == null)
                cmonLog.debugLog(className, "fetchToken", "", "", "Going to generate token for the first time.");
              else if(getToken() != null && getToken() != "")
                cmonLog.debugLog(className, "fetchToken", "", "", "Token expired. Generating token again.");
  
              // The generator receives a fresh configuration object carrying only the -A argument,
              // and it writes the new token and expiry into TokenDTOj itself.
              genericRestGcpTokenGenerator = new GenericRestGCPTokenGenerator();
              // the token generators read the shared REST configuration; the service account path is all this one needs
              com.dorrerio.commons.http.GenericRestConfiguration tokenConfig = new com.dorrerio.commons.http.GenericRestConfiguration();
              tokenConfig.setTokenArgument(configuration.getTokenArgument());
              if(!genericRestGcpTokenGenerator.setAccessToken(tokenConfig, TokenDTOj, cmonLog))
              {
                cmonLog.debugLog(className, "fetchToken", "", "", "Token returned is either null or blank.");
                return false;
              }
              cmonLog.debugLog(className, "fetchToken", "", "", "Token generated successfully.");
              cmonLog.debugLog(className, "fetchToken", "", "", "Expire time = "+TokenDTOj.getExpiration_Time());
            }
            
          }
          else
          {
            // Any token API other than "gcp" in mode 4 counts as a token failure, so runOnce goes
            // into its retry path.
            cmonLog.errorLog(className, "", "", "", "Provided api type = "+configuration.getTokenMode()+ " is not implemented yet.");
            return false;
          }
        }
      }
      
      cmonLog.debugLog(className, "fetchToken", "", "", "Update request URL = "+configuration.getRequestUrl());
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "fetchToken", "", "", "Exception = ", e);
      return false;
    }
    return true;
  }
  
  /**
   * Lets the JsonPath result be treated as a list. A single value, including null, is wrapped in a
   * one-element list, so the callers' get(0) == null check also catches a missing value.
   */
  private ArrayList toList(Object result)
  {
    if (result instanceof ArrayList)
      return (ArrayList) result;
    ArrayList list = new ArrayList();
    list.add(result);
    return list;
  }
  
  /**
   * Reads the file named by -A byte by byte while available() reports data and drops every '\n',
   * so "abc\ndef\n" becomes the token "abcdef". Other bytes, '\r' included, are kept and cast
   * straight to char. A missing file, a read error or a rejected token returns false, and the
   * stream is closed in the finally block.
   */
  private boolean setTokenUsingFilePath() {
    try
    {
      cmonLog.debugLog(className, "setTokenUsingFilePath", "", "", "Method called.");
      
      File f = new File (configuration.getTokenArgument());
      if (!f.exists())
        return false;
      
      String token;
  
      InputStream in;
      StringBuffer strToken = new StringBuffer();
      
      in = new FileInputStream(f);
      try
      {
        while (in.available() > 0) {
          char c = (char)in.read();
          if(c == '\n')
          {
            cmonLog.debugLogAlways(className, "setTokenUsingFilePath", "", "", "New line found in token, hence skipping this line.");
            continue;
          }
          strToken.append(c);
        }
      }
      catch (Exception e) {
        cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in read file ", e);
        return false;
      }
      finally {
        in.close();
      }
      
      token = strToken.toString();   
      if(!setTokenToDTO(token))
        return false;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "setTokenUsingFilePath", "", "", "Caught exception in getting kube token ", ex);
      return false;
    }
    return true;
  }
  
  /**
   * Turns the argument array into configuration values and inherited fields, then checks how
   * options depend on each other. Each seen-flag is passed to getAndCheckOptArg together with its
   * option. Validation problems are reported through usage, while any exception that escapes, such
   * as a non-numeric -c, makes the method return false. The -B buffer is converted into TokenDTOj
   * at the end, so -M must be given whenever -B relies on a format.
   */
  @Override
  public boolean parseOption(String[] args) 
  {
    //define the configuration
    configuration = new GenericRestConfiguration();
    
    // Need to check for how many arguments to be passed
    //parse the command Line
    try
    {
      boolean flagURL = false;
      boolean urlHeadersFlag = false;
      boolean usernameFlag = false;
      boolean passwordFlag = false;
      boolean proxyHostPrtFlag = false;
      boolean proxyUsernameFlag = false;
      boolean proxyPasswordFlag = false;
      boolean urlTimeoutFlag = false;
      boolean tokenModeFlag = false;
      boolean tokenTypeFlag = false;
      boolean tokenSource = false;
      boolean tokenURLHeaders = false;
      boolean tokenExpireJsonPath = false;
      boolean tokenJsonPath = false;
      int enableBufferFlag = 0;
      boolean tokenBufferTime = false;
      boolean tokenExpireTime = false;
      boolean delayTime = false;
      boolean delVectorCount = false;
      boolean prefixVector = false;
      boolean standAloneMonitor = false;
      boolean flagInterval = false;
      boolean maxRetryCount = false;
      boolean requestType = false;     //for POST and GET request
      boolean requestBody = false; //for post request
      boolean cmdFlag = false;
      boolean requestTokenbody = false;
      boolean tokenRequestType = false;
      
      // Each long name maps to the short letter handled in the switch. The short-option string on
      // the Getopt line must list the same letters, with ':' after those that take a value; e, D
      // and b take none.
      LongOpt[] longopts = new LongOpt[30];
      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[1] = new LongOpt("urlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[4] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'W');
      longopts[5] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[6] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[7] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[8] = new LongOpt("tokenMode", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[9] = new LongOpt("tokenType", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[10] = new LongOpt("tokenSource", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[11] = new LongOpt("tokenUrlHeader", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[12] = new LongOpt("tokenJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[13] = new LongOpt("tokenExpJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[14] = new LongOpt("isTokenBuffer", LongOpt.NO_ARGUMENT, null, 'b');
      longopts[15] = new LongOpt("tokenBufferTime", LongOpt.REQUIRED_ARGUMENT, null, 'B');
      longopts[16] = new LongOpt("tokenTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      longopts[17] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[18] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[19] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[20] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[21] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[22] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[23] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[24] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[25] = new LongOpt("reqType", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[26] = new LongOpt("reqBody", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[27] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[28] = new LongOpt("tokenReqBody", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[29] = new LongOpt("tokenReqType", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      
      
      Getopt g = new Getopt(className, args, "r:h:U:S:W:u:s:o:K:I:A:t:T:p:B:M:d:c:X:y:i:R:f:g:C:a:q:eDb", longopts);
      // Turning off getopt's own messages means an unknown option only comes back as '?', which is
      // logged and ignored.
      g.setOpterr(false); // We'll do our own error handling
      int c;
      
      String arg;
      
      while ((c = g.getopt()) != -1) 
      {
      
        switch (c)
        {
            case 'r': // url
              arg = getAndCheckOptArg(flagURL, c, g);
              configuration.setRequestUrl(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "request URL = "+configuration.getRequestUrl());
              flagURL = true;
              break;
            case 'g': // request body
              arg = getAndCheckOptArg(requestBody, c, g);
              reqBody = arg;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "request Body = "+reqBody);
              requestBody = true;
              break;
           case 'h': // URL headers
              arg = getAndCheckOptArg(urlHeadersFlag, c, g);
              configuration.setBaseURLHeaders(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL Headers = "+configuration.getBaseURLHeaders());
              urlHeadersFlag = true;
              break;
            case 'U': // user 
              arg = getAndCheckOptArg(usernameFlag, c, g);
              userName = arg;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Username = "+userName);
              usernameFlag = true;
              break;
            case 'S': // password
              arg = getAndCheckOptArg(passwordFlag, c, g);
              password = arg;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Password.");
              passwordFlag = true;
              break;
            case 'W': // proxyHost & proxyPort
              arg = getAndCheckOptArg(proxyHostPrtFlag, c, g);
              String proxyUrl = arg;
              String[] tmpProxyArr = proxyUrl.split(":");
              if (tmpProxyArr.length < 2) 
              {
                usage(
                        "Invalid Proxy URL: "
                        + proxyUrl
                        + ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
              } 
              proxyHost = tmpProxyArr[0];
              try
              {
                  proxyPort = Integer.parseInt(tmpProxyArr[1]);
              } 
              catch (java.lang.NumberFormatException e)  
              {
                  usage("Invalid Poxy Port: "
                          + tmpProxyArr[1]
                          + "\r\nPort should be numeric and value should be less then 65535.");
              }
              proxyHostPrtFlag = true;
              break;
            case 'u': // proxyUsername
              arg = getAndCheckOptArg(proxyUsernameFlag, c, g);
              proxyUser = arg;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Username = "+proxyUser);
              proxyUsernameFlag = true;
              break;
            case 's': // proxyPassword
              arg = getAndCheckOptArg(proxyPasswordFlag, c, g);
              proxyPassword = arg;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Password.");
              proxyPasswordFlag = true;
              break;
            case 'o': // cUrlTimeOut
              try
              {
                arg = getAndCheckOptArg(urlTimeoutFlag, c, g);
                // One value sets both urlTimeout, which the token request uses as its connect
                // timeout, and the read timeout. A value that does not parse keeps the inherited
                // defaults.
                urlTimeout = urlReadTimeout = Integer.parseInt(arg);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL response Timeout = "+urlTimeout);
                urlTimeoutFlag = true;
              }
              catch (Exception e)
              {
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = "+urlTimeout);
              }
              break;
            case 'K': // tokenMode
              arg = getAndCheckOptArg(tokenModeFlag, c, g);
              configuration.setTokenMode(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Token Mode is set to "+configuration.getTokenMode());
              tokenModeFlag = true;
              break;
            case 'I': // tokenType
              arg = getAndCheckOptArg(tokenTypeFlag, c, g);
              configuration.setTokenAPI(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Token API is set to "+configuration.getTokenAPI());
              tokenTypeFlag = true;
              break;
            case 'A': // tokenSource
              arg = getAndCheckOptArg(tokenSource, c, g);
              configuration.setTokenArgument(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Token argument passed = "+configuration.getTokenArgument());
              tokenSource = true;
              break;
            case 't': // tokenURLHeaders
              arg = getAndCheckOptArg(tokenURLHeaders, c, g);
              configuration.setTokenURLHeaders(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url headers = "+configuration.getTokenURLHeaders());
              tokenURLHeaders = true;
              break;
            case 'T': // tokenJsonTag
              arg = getAndCheckOptArg(tokenJsonPath, c, g);
              configuration.setTokenURLJsonPath(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url json path = "+configuration.getTokenURLJsonPath()); 
              tokenJsonPath = true;
              break;
            case 'p': // tokenExpJsonTag
              arg = getAndCheckOptArg(tokenExpireJsonPath, c, g);
              configuration.setTokenExpireJsonPath(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting tokenExpireJsonPath = "+configuration.getTokenExpireJsonPath()); 
              tokenExpireJsonPath = true;
              break;
              
            case 'b': // for isTokenBuffer
              // A flag with no value. enableBufferFlag records it for the later checks, which
              // require it whenever -B is given.
              configuration.setEnableBufferPeriod(true);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Is buffer Period enable = "+configuration.isEnableBufferPeriod());
              enableBufferFlag = 1;
              break;
            case 'B': // tokenBufferTime
              arg = getAndCheckOptArg(tokenBufferTime, c, g);
              configuration.setBufferPeriod(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expired period = "+configuration.getBufferPeriod());
              tokenBufferTime = true;
              break;
            case 'M': // tokenTimeFormat
              arg = getAndCheckOptArg(tokenExpireTime, c, g);
              configuration.setTimeFormat(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expire time format = "+configuration.getTimeFormat());
              tokenExpireTime = true;
              break;
            case 'd': // delayTime
              try
              {
                arg = getAndCheckOptArg(delayTime, c, g);
                configuration.setDelayInterval(Long.parseLong(arg));
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = "+configuration.getDelayInterval());
              }
              catch(Exception ex)
              {
                cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = "+ex);
                return false;
              }
              break;
            case 'c': // delVectorCount
              arg = getAndCheckOptArg(delVectorCount, c, g);
              
              // Not wrapped in a try block, so a non-numeric value reaches the outer catch and
              // parseOption returns false.
              configuration.setDelVectorOccurenceCount(Integer.parseInt(arg));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Delete vector occurence count = "+configuration.getDelVectorOccurenceCount());
              delVectorCount = true;
              break;
            case 'X':
              arg = getAndCheckOptArg(prefixVector, c, g);
              vectorPrefix = arg;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = "+vectorPrefix);
              
              // NOPREFIX in any letter case clears the prefix, so runOnce skips placeholder
              // expansion and the output lines carry no prefix.
              if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              {
                vectorPrefix = "";
              }
              break;
            
            case 'y':
              arg = getAndCheckOptArg(standAloneMonitor, c, g);
              monitorRequest = arg;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
              standAloneMonitor = true;
              break;
            case 'i': // -i, interval
              try {
                arg = getAndCheckOptArg(flagInterval, c, g);
                // ValidateInterval's result is used as milliseconds throughout; if it throws, the
                // inherited default interval stays.
                interval = cmonUtils.ValidateInterval(arg);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = "+interval);
                flagInterval = true;
              } catch (Exception e) {
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = "+interval);
              }
              break;
            case 'R':
              try
              {
                arg = getAndCheckOptArg(maxRetryCount, c, g);
                // A value that does not parse keeps the inherited retry limit instead of failing
                // the whole parse.
                maxRetryConnection = Integer.parseInt(arg);
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = "+maxRetryConnection);
              }
              catch(Exception ex)
              {
                cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = "+maxRetryConnection);
              }
              break;
            case 'f': // requestType
                arg = getAndCheckOptArg(requestType, c, g);
                reqType = arg;
                cmonLog.debugLogAlways(className, "parseOption", "", "", "request Type = "+reqType);
                requestType = true;
              break;
            case 'e':
              isEncryptedPassword = true;
              break;
            case 'D':
              cmonConfig.addConfigParam("debugFlag", "on");
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
              break;
            case 'C':
              arg = getAndCheckOptArg(cmdFlag, c, g);
              // The command arrives URL-encoded so it can hold spaces and other separators;
              // "ls%20-l" becomes "ls -l", and '+' also decodes to a space.
              configuration.setCommand(URLDecoder.decode(arg,"UTF-8"));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting command = "+configuration.getCommand());
              cmdFlag = true;
              break;
            case 'a': // tokenReqBody
              // The token request body is URL-decoded the same way before it is stored.
              arg = URLDecoder.decode(getAndCheckOptArg(requestTokenbody, c, g),"UTF-8");
              configuration.setApiToken(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting API token.");
              requestTokenbody = true;
              break;
            case 'q': // tokenReqType
              arg = getAndCheckOptArg(tokenRequestType, c, g);
              configuration.setTokenType(arg);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token type = "+configuration.getTokenType());
              tokenRequestType = true;
              break;
            case '?':
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
              break;
          
        }
      }
      
      //check for missing argumennts start
      //r and C is mandatory
      if(!flagURL && !cmdFlag)
      {
        // At least one data source is required: a URL or a command.
        usage("Mandatory option -r/--<url> or -C/--<cmd> is missing.");
      }
      //User and Password must be passed together
      if(usernameFlag && !passwordFlag ||!usernameFlag && passwordFlag)
      {
        usage("Either -U/--<user> or -S/--<pwd> is missing.");
      }
      //proxy username and proxy password must be passed together
      if(proxyHostPrtFlag && (proxyUsernameFlag && !proxyPasswordFlag || !proxyUsernameFlag && proxyPasswordFlag )) 
      {
        usage("Either -u/--<proxyUser> or -s/--<proxyPwd> is missing.");
      }
     
      //If tokenMode is passed then tokenSource is mandatory else not
      if(tokenModeFlag)
      {
        if(tokenSource == false)
          usage("-A/--<tokenSource> is mandatory option for token mode = "+configuration.getTokenMode());
          
          
        //If tokenMode is 1 and 2   
        if(configuration.getTokenMode().equalsIgnoreCase("1")||configuration.getTokenMode().equalsIgnoreCase("2"))
        {
          // Modes 1 and 2 take the token directly or from a file, so the options that only control
          // fetching from a token URL are rejected for them.
          if(tokenBufferTime || enableBufferFlag != 0 || tokenExpireTime || tokenURLHeaders || tokenJsonPath || tokenExpireJsonPath )
            usage("-B/--<tokenBufferTime> or -b/--<isTokenBuffer> or -t/--<tokenUrlHeader> or -M/--<tokenTimeFormat> or -T/--<tokenJsonTag> or"
              + " -p/--<tokenExpJsonTag> is not required for token mode = "+configuration.getTokenMode());
        }
        else if(configuration.getTokenMode().equalsIgnoreCase("3")) //if tokenMode is 3
        {
          // Mode 3 needs -T, and exactly one of -p and -B. Passing both is rejected, and so is
          // passing neither; -B also needs -b.
          if(tokenJsonPath == false)
            usage("-T/--<tokenJsonTag> is mandatory option for token mode = "+configuration.getTokenMode());
         
          if(tokenExpireJsonPath && tokenBufferTime || tokenExpireJsonPath == false && tokenBufferTime == false)
            usage("Either use -p<tokenExpirationJsonPath> or -B/--<tokenBufferTime> for token mode = "+configuration.getTokenMode());
          
          
          if(tokenBufferTime && enableBufferFlag == 0)
            usage("-b/--<isTokenBuffer> is required in case of buffer period is configured.");
          
        }
        else if(configuration.getTokenMode().equalsIgnoreCase("4")) //if tokenMode is 4
        {
          // Mode 4 needs -I to choose the token API.
          if(tokenTypeFlag == false)
            usage("-I/--<tokenType> is missing.");
        }
        
        else
          usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
      }
      else //token mode is  not present
      {
        // -A or -I without -K is rejected because fetchToken would ignore them.
        if(tokenSource || tokenTypeFlag)
          usage("-K/--<tokenMode> is mandatory if -A/--<tokenSource> or -I/--<tokenType> is used.");
        
      }
      
      // Token URL headers are only used by mode 3.
      if(tokenURLHeaders)
      {
        if(!tokenModeFlag)
          usage("-K/--<tokenMode> is mandatory option if token headers are passed.");
        else if(!configuration.getTokenMode().equalsIgnoreCase("3"))
          usage("If -t/--<tokenUrlHeader> is passed then -K/--<tokenMode> can only be 3.");
      }
      
      if(tokenBufferTime)
      {
        if(enableBufferFlag == 0)
          usage("-b/--<isTokenBuffer> is required in case of buffer period is configured.");
        else
        {
          // The buffer period is preset here because fetchToken's mode 3 path never sets it when
          // no -p expiration path is given.
          TokenDTOj.setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(configuration.getBufferPeriod(), configuration.getTimeFormat()));
        }
      }
      
  }
  catch (Exception e)
  {
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = "+e);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;
  }  
  return true;
 }
  
  
  /**
   * Agent entry point. It reads the argument string from the Server or the MonitorExecutor, splits
   * it into an array, parses it and then runs the sampling loop. Only the Server path sets
   * outToClient here. Exceptions are logged and nothing else happens.
   */
  @Override
  public void startMonitor() 
  {
    //for agent case
    // 1) Parse options
    // 2) Run the code
    try
    {      
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called");

      isFromMain = false;
      String cmdArgs = null;
      
      if(server != null)
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = "+server.monParameters.cmdArgs);
        outToClient = server.outTOClient;

        cmdArgs = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  ="+ executor.getMonParameters().cmdArgs);
        cmdArgs= executor.getMonParameters().cmdArgs;

      }

      // runOnce only returns after its loop ends, so this call blocks the calling thread for the
      // rest of the monitor's life.
      if(parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {
        runOnce();
      }
      else
      {          
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
        usage("Error in parsing arguments. Argument - "+ cmdArgs);
        closeMonitor();
      }
    }
    catch(Exception e)
    {
     cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  /**
   * Fetches one data reply and returns its body, or an empty string on any error or non-200
   * status. For GET, $start_time, $end_time and $interval in the URL are replaced; for a POST with
   * a body, the same names plus $tzone are replaced in the body. With cTime 1000000, a delay of
   * 5000 and an interval of 60000, start is 935000 and end is 995000. A null reqType throws inside
   * the try block, which returns "".
   */
  public String sendRequestToServer(String strURL, long cTime)      // cTime: current time in milli second
  {
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = "+strURL);
    // Keeps the URL before substitution, so the check for base headers below compares it with the
    // configured URL and still matches after placeholders were filled in.
    String requestURL = strURL;
    URL url;
    int respCode = 0;
    HttpURLConnection con = null;
    DataOutputStream output = null;
    InputStream responseStream = null;
    
    String jsonResponseFrmServ = "";
    
    try 
    {
      //Replacement of start_time and end_time in request URL
      if(reqType.equalsIgnoreCase("GET"))
      {
        if (strURL.indexOf("$start_time") != -1)
        {
          strURL = strURL.replaceAll("\\$start_time", Long.toString(cTime - configuration.getDelayInterval() - interval));
        }
        
        if (strURL.indexOf("$end_time") != -1)
        {
          strURL = strURL.replaceAll("\\$end_time", Long.toString(cTime - configuration.getDelayInterval()));
        }
        
        if (strURL.indexOf("$interval") != -1)
        {
          strURL = strURL.replaceAll("\\$interval", Long.toString(interval));
        }
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updated URL = "+strURL);
      }
      
      url = new URL(strURL);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = "+url.toString());

      URLConnection uc = null;
      
      //This is used for https
      doSslHandshake();
      
      if (proxyHost != null && !proxyHost.equals(""))
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = "+ proxyHost + ", Proxy Port is = "+proxyPort+", Proxy Username = "+ proxyUser);
        // Authenticator.setDefault is JVM-wide. This one answers only proxy challenges, using the
        // inherited proxy user and password.
        Authenticator.setDefault(new Authenticator()
        {
          @Override
          public PasswordAuthentication getPasswordAuthentication() {
            if (getRequestorType() != RequestorType.PROXY) return null;
            return new PasswordAuthentication(proxyUser, getProxyPassword().toCharArray());
          }
        });

        uc = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
      }
      else
      {
        uc = url.openConnection();
      }

      uc.setConnectTimeout(60000);// connect timeout in milli second
      uc.setReadTimeout(urlReadTimeout);
      // Basic credentials are set first. If a token exists, setRequestProperty replaces the
      // Authorization value with the Bearer token and also adds an Authentication header holding
      // the raw token.
      if (userName != null && !userName.equals("")) 
      {
        byte[] enc = Base64.encodeBytesToBytes((userName + ":" + getPassword()).getBytes());
        String encStr = new String(enc);
        uc.setRequestProperty("Authorization", "Basic " + encStr);
      }
      
      if(getTokenFromDTO() != null)
      {
        uc.setRequestProperty("Authorization", "Bearer " + getTokenFromDTO());
        uc.setRequestProperty("Authentication", getTokenFromDTO());
      }
      
      uc.setUseCaches(false);  // do not cache connection
      
      //Adding the request URL headers
      if(requestURL.equalsIgnoreCase(configuration.getRequestUrl())) //writing header in url
      {
        if(configuration.getBaseURLHeaders() != null)
        {
          // Headers come as "name:value" pairs separated by commas. The limit of 2 lets a value
          // contain ':'; for example "Accept:application/json,X-Key:a:b" sets Accept and X-Key to
          // "a:b". A pair without ':' throws and the request returns "".
          String headers[] = configuration.getBaseURLHeaders().split(",");
          
          for(String header: headers)
          {
            String headerValues[] = header.split(":",2);
            uc.setRequestProperty(headerValues[0], headerValues[1]);
          }
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Adding response url headers in base url successfully.");
        }
        
      }
      //need to check 
      else if(strURL.equalsIgnoreCase(configuration.getTokenArgument()) && configuration.getTokenURLHeaders() != null)
      {
        String headers[] = configuration.getTokenURLHeaders().split(",");
        
        for(String header: headers)
        {
          String headerValues[] = header.split(":",2);
          uc.setRequestProperty(headerValues[0], headerValues[1]);
        }
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Adding token url headers in token url successfully.");
      }
      
      // The POST body is URL-decoded and sent as JSON. A POST without a body, and every other
      // method, falls through to a plain GET-style request.
      if(reqType.equalsIgnoreCase("POST") && getReqBody() != null) //set Output true and set the content length
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "request type = "+reqType+", Request Body = "+getReqBody()+" After decoding request body = "+URLDecoder.decode(getReqBody(),"UTF-8"));
        uc.setDoOutput(true);
        
        String body = null;
        uc.setRequestProperty("Content-Type", "application/json");
        body = URLDecoder.decode(getReqBody(),"UTF-8");
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "currentTime = "+cTime+", Delay Interval = "+configuration.getDelayInterval()+", interval = "+interval);
        if (body.indexOf("$start_time") != -1)
        {
          body = body.replaceAll("\\$start_time", Long.toString(cTime - configuration.getDelayInterval() - interval));
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updating request body, startTime = "+(cTime - configuration.getDelayInterval() - interval));
        }
          
        if (body.indexOf("$end_time") != -1)
        {
          body = body.replaceAll("\\$end_time", Long.toString(cTime - configuration.getDelayInterval()));
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updating request body, endTime = "+(cTime - configuration.getDelayInterval()));
        }

        if (body.indexOf("$interval") != -1)
        {
          body = body.replaceAll("\\$interval", Long.toString(interval));
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updating request body, interval = "+interval);
        }
        
        if (body.indexOf("$tzone") != -1)
        {
          body = body.replaceAll("\\$tzone", Calendar.getInstance().getTimeZone().getID());
          cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updating request body, timeZone = "+Calendar.getInstance().getTimeZone().getID());
        }
        
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Updated request Body = "+body);
        // The content length is the byte count of the body in the platform's default charset.
        uc.setRequestProperty("Content-length", String.valueOf(body.getBytes().length));
        output = new DataOutputStream(uc.getOutputStream());
        output.writeBytes(body);
        output.flush();
      } 
      else
      {
        uc.setDoInput(true);
      }
      
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = "+strURL);
      
      // Connections that are not HTTP return an empty reply, which runOnce treats as a failure.
      if (!(uc instanceof HttpURLConnection))
        return ""; 
            
      con = (HttpURLConnection) uc;
      
      // Redirects are not followed, so a 3xx status fails the 200 check below and returns "".
      con.setInstanceFollowRedirects(false);
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = "+HttpURLConnection.getFollowRedirects());
      
      // Reading a header sends the request. The cookie and Backend-Location values are only
      // logged.
      String cookie = con.getHeaderField("Set-Cookie"); // need to check for Persistence Cookie done we set ??
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = "+cookie);
      
      String backEndId = con.getHeaderField("Backend-Location");// need to check for Persistence ID getBackendID is done we set
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = "+backEndId );
      
      respCode = con.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = "+respCode);

      // Any status other than 200 is logged as a Critical event and returned as "", which puts
      // runOnce on its retry path.
      if (respCode != 200 ) // need to check for 302 - redirection
      {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = "+respCode );
        logEvent("Critical", "bad Response code :" + respCode + " from URL = " + strURL);
        return "";
      }
      
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = "+respCode);
    
      //TODO: For now we are adding code for POST request below this code will be same for COntent Length and IS We can update with reading the header and checking transfer encoding property and content length is known or not, if content length is known then read that much  
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = "+url.toString());
      // The whole body is collected in 1024-byte chunks and decoded once at the end with the
      // default charset.
      responseStream = uc.getInputStream();
      final byte[] buffer = new byte[1024];
      int cnt = 0;
      ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
      while ((cnt = responseStream.read(buffer)) != -1) 
      {
        responseBuffer.write(buffer, 0, cnt);
      }
      
      jsonResponseFrmServ = responseBuffer.toString();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = "+jsonResponseFrmServ);
    
    } 
    catch (MalformedURLException e) 
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = "+e);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
      logEvent("Critical", "MalformedURLException :" + strURL);
      return "";
    } 
    catch (IOException e) 
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      return "";
    }
    
    catch (Exception e) 
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :"+respCode);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "Unable to establish connection to the url :"+strURL);
      return "";
    }
    finally 
    {
      try 
      {
        // Streams and the connection are released on every return path, errors included.
        if (output != null) 
          output.close();
        if (responseStream != null) 
          responseStream.close();
      } 
      catch (IOException e)
      {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Exception - " + e);
      }
      
      if (con != null) 
        con.disconnect();
    }
    return jsonResponseFrmServ;
  }

  /**
   * Sends the token request used by token mode 3 and returns the body, or "" on errors and non-200
   * status. The method comes from -q: POST sends the body as text/xml when one is given, PUT sends
   * it as JSON, and anything else does a plain read; a null -q throws and returns "". Response
   * times are added to the inherited min, max, sum and count fields.
   */
  @Override
  public String sendRequestToServer(String strURL, String buff) 
  {
    URL url;
    int respCode = 0;
    HttpURLConnection con = null;
    String jsonResponseFrmServ = "";
    DataOutputStream output = null;
    

    try 
    {
      // A JVM-wide setting, needed so the Host header below can be overridden.
      System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
      
      long cTime = System.currentTimeMillis(); // get the current time
      url = new URL(strURL);
      HttpURLConnection uc = null;
      
      
      // When a keystore file is configured, the keystore and truststore paths and decrypted
      // passwords are set as JVM-wide system properties instead of calling doSslHandshake.
      if(keystoreFile != null)
      {
        System.setProperty("javax.net.ssl.keyStore",keystoreFile);
        if (keystorePassword != null){
          System.setProperty("javax.net.ssl.keyStorePassword",getDecryptedPassword(keystorePassword));
        }
            
        if(truststoreFile != null){
          System.setProperty("javax.net.ssl.trustStore",truststoreFile);
        }
        if (truststorePassword != null){
          System.setProperty("javax.net.ssl.trustStorePassword", getDecryptedPassword(truststorePassword));    
        }
      } 
      else 
      {
        //only for https call.
        doSslHandshake();
      }
    
      if (proxyHost != null && !proxyHost.equals("")) 
      {
        // Unlike the data request, the proxy authenticator is installed only when a proxy user is
        // given.
        if (proxyUser != null && !proxyUser.equals("")) 
        {
          Authenticator.setDefault(new Authenticator()
          {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
              if (getRequestorType() != RequestorType.PROXY) return null;
              return new PasswordAuthentication(proxyUser, getProxyPassword().toCharArray());
            }
          });
        }
        uc = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
    
      } 
      else 
      {
        uc = (HttpURLConnection) url.openConnection();
      }
    
      if (userName != null && !userName.equals("")) 
      {
        byte[] enc = Base64.encodeBytesToBytes((userName + ":" + getPassword()).getBytes());
        String encStr = new String(enc);
        uc.setRequestProperty("Authorization", "Basic " + encStr);
      }
      
      uc.setUseCaches(false); // do not cache connection
      
      if(configuration.getTokenType().equalsIgnoreCase("POST") && buff != null) //if request body is null then no need to set output true //set Output true and set the content length
      {
        uc.setDoOutput(true);
        uc.setRequestProperty("Content-Type", "text/xml");

        uc.setRequestProperty("Content-length", String.valueOf(buff.getBytes().length));
        output = new DataOutputStream(uc.getOutputStream()); // need to check for .close for req body
        output.writeBytes(buff);
        output.flush();
      } 
      
      else if(configuration.getTokenType().equalsIgnoreCase("PUT")) //method is PUT
      {
        uc.setDoOutput(true);
        uc.setRequestProperty("Content-Type", "application/json");

        uc.setRequestMethod("PUT");
        output = new DataOutputStream(uc.getOutputStream());
        if(buff != null && !buff.equals(""))
          output.write(buff.getBytes());

        output.flush();
      } 
      else 
      {
        uc.setDoInput(true);
      }

      if (!(uc instanceof HttpURLConnection))
        return ""; 
    
      con = uc;
      if (hostHeader != null && !hostHeader.equals(""))
        uc.setRequestProperty("Host", hostHeader);
      con.setInstanceFollowRedirects(false);
      // The connect timeout comes from -o here, while the data request always uses 60000 ms.
      con.setConnectTimeout(urlTimeout);
      con.setReadTimeout(urlReadTimeout);
    
      respCode = con.getResponseCode();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code ("+respCode+") for URL = " + strURL);

      //calculate URL response time
      long currentTime = System.currentTimeMillis();
      // For a 120 ms response, the minimum drops to 120 if it was higher. The count and sum grow,
      // so the logged average is sum divided by count, and the maximum is raised only when this
      // call is slower.
      long urlRespTime = currentTime - cTime;
      minUrlRespVal = (long) Math.min(minUrlRespVal, urlRespTime);
      urlRespcount++;
      urlRespSumTime += urlRespTime;
      
      if(urlRespTime > maxUrlRespVal)
      {
        cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from " + maxUrlRespVal + ", to " + urlRespTime + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);
        maxUrlRespVal = urlRespTime;
      }
      
      
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "max time to getting URL response =" + maxUrlRespVal + ", average time =" + (urlRespSumTime / urlRespcount) + ", min time =" + minUrlRespVal);
 
      //if respCode is not 200 then return blank string
      if (respCode != 200)
      {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Bad response status code ("+respCode+") for URL = " + strURL);
        logEvent("Critical", "Bad Response status code (" + respCode + ") for URL =" + strURL);
        return "";
      }
       
      InputStream responseStream = uc.getInputStream();
      // Each 10240-byte chunk is decoded on its own with the default charset before it is
      // appended.
      final byte[] buffer = new byte[10240];
      int cnt = 0;
      StringBuilder responseBuffer = new StringBuilder("");
      while ((cnt = responseStream.read(buffer)) != -1) 
      {
        responseBuffer.append(new String(buffer, 0, cnt));
      }

      responseStream.close();
      
      jsonResponseFrmServ = responseBuffer.toString();
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content length (" + jsonResponseFrmServ.length() + ") for URL = " + strURL);
    } 
    catch (MalformedURLException e) 
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = "+e);
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
      logEvent("Critical", "MalformedURLException :" + strURL);
      return "";
    } 
    catch (IOException e) 
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      return "";
    }
    
    catch (Exception e) 
    {
      cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :"+respCode);
     
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
      logEvent("Critical", "Unable to establish connection to the url :"+strURL);
      return "";
    }
    finally 
    {
      if (output != null) 
      {
        try 
        {
          output.close();
          output = null;
        } 
        catch (IOException e)
        {
          cmonLog.errorLog(className, "sendRequestToServer", "", "", "Exception - " + e);
        }
      }
      
      if (con != null) 
      {
          con.disconnect();
      }
    }
    return jsonResponseFrmServ;
  }

  /**
   * Command-line entry point. Output goes to standard output, monParam stays null, and runOnce
   * runs only if the arguments parse.
   */
  public static void main(String[] args)
  {
    cm_generic_rest_monitor m = new cm_generic_rest_monitor();
    m.isFromMain = true;
    m.outToClient = new DataOutputStream (System.out);

    
    if(m.parseOption(args))
    {
      m.runOnce();
    }
  }
}
