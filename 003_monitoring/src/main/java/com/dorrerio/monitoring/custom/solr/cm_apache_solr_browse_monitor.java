/*
 * Polls a JSON endpoint at a fixed interval and pulls the totalNumRecs count out of its
 * searchResultInfo object. It writes that count as one line per sample to the monitor's output
 * stream. Options arrive as one command string, from the Server's parameters when inbound or the
 * MonitorExecutor's when outbound. parseOption turns them into the URL, interval, retry limit and
 * proxy settings kept on this instance and its GenericRestConfiguration. startMonitor and main
 * both call parseOption before runOnce, because the loop reads the url, interval and
 * maxRetryConnection that parsing sets.
 */
package com.dorrerio.monitoring.custom.solr;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;

import org.json.simple.JSONObject;

public class cm_apache_solr_browse_monitor extends cm_http_monitor_ex{

  /**
   * Endpoint polled on every sample, set only by the -U/--url option.
   */
  private String url;
  /**
   * Stays null under the no-argument constructor, which is why runOnce checks it before deciding
   * on SAMPLE_BEGIN/SAMPLE_END markers.
   */
  private MonParameters monParam = null;
  /**
   * Filled in by parseOption with proxy host, port, user, password and the encrypted-password
   * flag.
   */
  private GenericRestConfiguration genericRestConfig = null;

  /**
   * Inbound variant: keeping the Server makes startMonitor take the server branch, reading its
   * output stream and its command arguments.
   */
  public cm_apache_solr_browse_monitor(Server server) {
    className = "cm_apache_solr_browse_monitor";
    debugLogfileName = "cm_apache_solr_browse_monitor_debug";
    errorLogfileName = "cm_apache_solr_browse_monitor_error"; 

    this.server = server; 
    configureLogsAndParam(server.monParameters);
    monParam = server.monParameters;
    setLogger(cmonLog);
  }

  /**
   * Standalone variant used by main; with no parameters monParam stays null, so no sample markers
   * are written.
   */
  public cm_apache_solr_browse_monitor() {
    className = "cm_apache_solr_browse_monitor";
    debugLogfileName = "cm_apache_solr_browse_monitor_debug";
    errorLogfileName = "cm_apache_solr_browse_monitor_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  /**
   * Outbound variant: server stays null, so startMonitor reads the arguments from the executor's
   * parameters instead.
   */
  public cm_apache_solr_browse_monitor(MonitorExecutor executor) {
    
    className = "cm_apache_solr_browse_monitor";
    debugLogfileName = "cm_apache_solr_browse_monitor_debug";
    errorLogfileName = "cm_apache_solr_browse_monitor_error";

    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters()); 
    monParam =  executor.getMonParameters();
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor() {
   try { 
     cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
     // main sets this flag to true, so false marks a run started by the agent framework.
     isFromMain = false;

     String args = null;

     if (server != null)
     {
       cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread."); 
       outToClient = server.outTOClient;
       args = server.monParameters.cmdArgs;
     }
     else
     {
       cmonLog.debugLogAlways(className, "startMonitor","", "", "Outbound: Running as separate Thread.");
       args = executor.getMonParameters().cmdArgs;
     }

     // The command string is split into an argv-style array. parseOption gives false only when an
     // exception escaped it, and then the monitor is closed with status 0 instead of sampling.
     if(parseOption(cmonUtils.convertStringTOStringArray(args))) 
       runOnce();
     else
       closeMonitor((byte) 0);
   }
   catch(Exception e) {
     cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e); 
   }
  }

  @Override
  public boolean parseOption(String[] args) {
    // Fetched before the loop so the proxy options below can write straight into it.
    genericRestConfig = getGenericRestConfiguration();
    try {
      // Each flag records that its option was seen; it is handed to getAndCheckOptArg and reused
      // after the loop for the mandatory and proxy checks.
      boolean isURLset     = false;
      boolean isPUrlset    = false;
      boolean isPUserset   = false;
      boolean isPPwdset    = false;
      boolean isIntervalset = false;
      boolean isMaxRetryConnectionset = false;
     
      int option;

      LongOpt[] longopts = new LongOpt[8];

      // public LongOpt(String name, int has_arg, StringBuffer flag, int val)
      // NOTE: Only 'val' is character so it will be returned, But in switch case, value is used
      longopts[0] = new LongOpt("url",                     LongOpt.REQUIRED_ARGUMENT, null,  'U');
      longopts[1] = new LongOpt("proxyUser",               LongOpt.REQUIRED_ARGUMENT, null,  'u');
      longopts[2] = new LongOpt("proxyPwd",                LongOpt.REQUIRED_ARGUMENT, null,  'p');
      longopts[3] = new LongOpt("proxyUrl",                LongOpt.REQUIRED_ARGUMENT, null,  'P');
      longopts[4] = new LongOpt("interval",                LongOpt.REQUIRED_ARGUMENT, null,  'i');
      longopts[5] = new LongOpt("isDebug",                 LongOpt.NO_ARGUMENT,       null,  'D');
      longopts[6] = new LongOpt("isEncryptPwd",            LongOpt.NO_ARGUMENT,       null,  'e');
      longopts[7] = new LongOpt("maxRetryCount",           LongOpt.REQUIRED_ARGUMENT, null,  'r');

      // In the short option string a trailing colon marks an option that takes a value, so U, i,
      // u, p, P and r need one and D and e are bare flags, matching the long options above.
      Getopt g = new Getopt(className, args, "U:i:u:p:P:r:De", longopts);
      // With error printing off, an unknown option comes back as '?' and is only logged in the
      // switch below.
      g.setOpterr(false); // We'll do our own error handling

      while ((option = g.getopt()) != -1) 
      {
        switch (option) 
        {
          case 'i': //Interval
            String interval = getAndCheckOptArg(isIntervalset, option, g);
            this.interval = cmonUtils.ValidateInterval(interval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting intreval :" + this.interval);
            isIntervalset = true;
            break;
          case 'r': //Maxretry count
            String maxRetryCount = getAndCheckOptArg(isMaxRetryConnectionset, option, g);
            try {
              // A non-numeric value leaves maxRetryConnection unchanged; the failure is only
              // logged and the option still counts as given.
              maxRetryConnection = Integer.parseInt(maxRetryCount);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection : " + maxRetryConnection); 
            }catch (NumberFormatException nfe) {
              cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", nfe);
            }
            isMaxRetryConnectionset = true;
            break;
          case 'U': //URL
            //URL should have:
            //        http:// or https:// followed with IP address or HostName
            //        followed with: / followd with query_str
            url = getAndCheckOptArg(isURLset, option, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL :" + url);
            isURLset = true;
            break;
          case 'u': //proxy User name
            genericRestConfig.setProxyUser(getAndCheckOptArg(isPUserset, option, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting proxyUser :" + genericRestConfig.getProxyUser());
            isPUserset = true;
            break;
          case 'p': //proxy password
            genericRestConfig.setProxyPassword(getAndCheckOptArg(isPPwdset, option, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting proxy Password.");
            isPPwdset = true;
            break;
          case 'P': //proxy URL // 10.20.20.10:9090
            String pURL = getAndCheckOptArg(isPUrlset, option, g);
          	String[] pUrl = pURL.split(":");
            
            
          	//proxy ip address should be there
            //If proxy url is: 10.20.20.10:9090 then pUrl should have 2 elements else exit with error
          	if(pUrl.length < 2) 
          	{
              usage("Invalid Proxy URL: " + pURL + ". Proxy Url should contain Proxy IP and Port as = IP:Port");
          	}
          	//All fine so set the proxy host and port
          	genericRestConfig.setProxyHost(pUrl[0]);

            try {
              genericRestConfig.setProxyPort(Integer.parseInt(pUrl[1]));
            }catch (NumberFormatException nfe) {
              usage("Invalid Poxy Port: " + pUrl[1] + ". Port should be numeric and value should be less then 65535.");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxy url  =" + pURL);
            isPUrlset = true;
            break;
          case 'D': //isDebug
            // Debug is switched on through the shared configuration rather than a field on this
            // class.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug-ON");
            break;
          case 'e': //Isencrypted Flag, setencrypted is set to true
            genericRestConfig.setEncryptedPassword(true); 
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Enabled password encryption");
            break;
          case '?':
            // getOptopt holds the character Getopt did not recognise; this case then falls through
            // to default.
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());  
          default: break;
        }
      }//while loop ends
 
      //Check for mandatory parameters
      if(!isURLset) 
      {
        usage("Mandatory parameter [-U/--url <url>] is missing.");
      }
     
      //If proxy is set the we should have both user and password
      if(isPUrlset && (!isPUserset || !isPPwdset)) 
      {
        usage("Option -u/--proxyUser <proxyUserName> and -p/--proxyPwd <proxyPasssword> is required for proxy connection.");
      }
      // True is returned whenever no exception escaped, even after usage has reported an error,
      // since usage handles closing itself.
      return true;
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor arguments.", e);
      return false;
    }
  }

  @Override
  public void runOnce() {
    cmonLog.debugLog(className, "runOnce", "", "", "method called.");
    try {
      while(true) {
        //Check for test over or not
        if(isTestOver()) {
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor((byte) 0);
        }
        long startTime = System.currentTimeMillis(); 

        // A failed fetch or a response without searchResultInfo.totalNumRecs both give null here
        // and count as a failed attempt.
        String output = parseInfoAndgetResponse(getJSONObjectFromURL(url));

        //Send sample begin, so that data will be stored
        if(monParam != null && monParam.getNumSamples() > 1)   
          sendData("SAMPLE_BEGIN\n");

        //send Data
        if(output != null) { 
          //Reset Retr count
          currRetry = 0;
          sendData(output + "\n");
        } 
        else { 
          //Increas current try as connection fail
          currRetry++;
          cmonLog.errorLog(className, "runOnce", "", "", "Monitor is retrying to make connection to server with attempt " +currRetry);
        }

        //Send sample end, so that data will be stored
        if(monParam != null && monParam.getNumSamples() > 1)   
          sendData("SAMPLE_END\n");


        //If max Retry count reached then close monitor
        if(currRetry >= maxRetryConnection) {
          cmonLog.errorLog(className, "runOnce", "", "", "Method called for " +currRetry + 
              " time. Maximum limit '" +maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
          closeMonitor();
        }

        long endTime = System.currentTimeMillis(); 
        long time = endTime - startTime;
        // The time taken by this sample is subtracted to keep a steady rate. With interval 10000
        // ms and 1200 ms of work the thread sleeps 8800 ms, while 10500 ms of work gives -500 and
        // the next sample starts at once.
        long sleepTime = interval - time;
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + time + ", sleep interval = " +sleepTime);
        if(sleepTime<=0){
          //Processing took at least the whole interval, so go to the next sample without sleeping
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + time + " is more then or equal inteval, so monitor continue to next sample.");
          continue;
        }
        cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
        Thread.sleep(sleepTime);
      }
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      closeMonitor();
    }
  }

  /**
   * Method for parsing info and get KPI 
   * @param jsonObject
   * @return
   */
  private String parseInfoAndgetResponse(JSONObject jsonObject) {
    cmonLog.debugLog(className, "parseInfoAndgetResponse", "", "", "Method called.");
    String data=null;
    try {

      if(jsonObject == null)
        return null;

      //Response data contain once record so do not need to traverse JSONArray
      JSONObject searchResultInfo = (JSONObject)jsonObject.get("searchResultInfo");

      if(searchResultInfo==null)
      {
        cmonLog.errorLog(className, "parseInfoAndgetResponse", "", "", "Search Info object not found.");
        return data;
      } else { 
        cmonLog.debugLog(className, "parseInfoAndgetResponse", "", "", "Search Info Object ="+searchResultInfo);
      }

      Object totalNumRecs = searchResultInfo.get("totalNumRecs");
      // The count is sent as text whatever its JSON type; for example
      // {"searchResultInfo":{"totalNumRecs":42}} yields "42".
      data = (totalNumRecs == null) ? null : String.valueOf(totalNumRecs);

      if(data==null) {
        cmonLog.errorLog(className, "parseInfoAndgetResponse", "", "", "responseData not found." + data);
        return data;
      } else {  
        cmonLog.debugLog(className, "parseInfoAndgetResponse", "", "",  "Search Info response total Number Response ="+data );
      }
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "parseInfoAndgetResponse", "", "", "Exception in parsing json response :- ",e);
    }
    return data;
  }

  @Override
  public void usage(String error) {
    // Two Critical events are raised, the specific error and then the full option summary, before
    // the monitor is closed with status 0.
    logEvent("Critical", "Error: "+ error); 
    logEvent("Critical", "Error: Usage - " + className + " -U/--url <url>, -u/--proxyUser <proxyUserName>,  -p/--proxyPwd <proxyPassword>, -P/--proxyUrl <ProxyUrl>, -i/--interval <Interval in milli-seconds>, -D/--isDebug <To enable debug log>, -e/--isEncryptPwd <Password encryption>, -r/--maxRetryCount <Maximum retry count>");
    closeMonitor((byte) 0);
  }

  public static void main(String[] args) {

    cm_apache_solr_browse_monitor cmon = new cm_apache_solr_browse_monitor();
    cmon.isFromMain = true;
    // Standalone runs write samples to standard output instead of an agent connection.
    cmon.outToClient = new DataOutputStream(System.out);

    if(cmon.parseOption(args))
      cmon.runOnce();
  }
}
