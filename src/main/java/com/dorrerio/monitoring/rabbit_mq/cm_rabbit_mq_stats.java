/*
 * Polls a RabbitMQ management HTTP API and streams per-node, per-queue or cluster-wide statistics
 * to the client output as numbered vector records. parseOption reads the stats type, host, port
 * and credentials and builds rabbitBaseURL. startMonitor or main then either sends the vector
 * header once through printVector or loops in runOnce. Each loop pass clears vectorModelMap,
 * fetches the JSON endpoints the stats type needs, turns them into models keyed by vector name,
 * and printData writes them out. seqnVectorMap lasts across passes, so a vector keeps the id it
 * first received. parseOption has to run first because it sets statsType and rabbitBaseURL, which
 * every fetch reads.
 */
package com.dorrerio.monitoring.rabbit_mq;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_rabbit_mq_stats extends cm_http_monitor_ex implements Monitor 
{
  /**
   * The three values accepted by -t/--statsName, compared case-insensitively; each one decides
   * which endpoints are fetched and which model class fills vectorModelMap.
   */
  public static String NODE_STATS = "node";
  public static String QUEUE_STATS = "queue";
  public static String SERVER_CLUSER = "cluster";
  
  /**
   * Status codes from getAndSetData and printData: EXIT makes runOnce call closeMonitor, FALSE
   * means this pass produced no usable sample, and TRUE means the models are ready to print.
   */
  static final byte EXIT  = 0;
  static final byte FALSE = 1;
  static final byte TRUE  = 2;   

  private String nodeURL    = "/api/nodes/";
  private String queueURL   = "/api/queues/"; 
  private String channelURL = "/api/channels";
  private String overviewURL = "/api/overview/"; 
  public String rabbitBaseURL;
  
  /**
   * Holds the raw -t argument in its original case, so every comparison against the constants uses
   * equalsIgnoreCase.
   */
  String statsType; //store statType to fetch stats
  /**
   * Maps each vector name to the numeric id it was first given; ids come from vecSequenceId in
   * first-seen order and are reused on later samples.
   */
  private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
  /**
   * Models for the current sample, keyed by vector name (prefixed when -X is set); initializeModel
   * clears it at the start of each runOnce pass.
   */
  private HashMap<String, Model>   vectorModelMap = new HashMap<String, Model>();
  /**
   * Next id to assign; it is only ever incremented, so ids are unique within one monitor instance.
   */
  private int vecSequenceId = 0;
  /**
   * Stays null with the no-argument constructor, which is why runOnce and printData check it
   * before use.
   */
  private MonParameters monParam = null;
  /**
   * Filled by parseOption from the command-line options; its host and port form rabbitBaseURL.
   */
  private GenericRestConfiguration genericRestConfig = null;
  // Constructors
  public cm_rabbit_mq_stats(Server server) {

    debugLogfileName = "cm_rabbit_mq_stats_debug";
    errorLogfileName = "cm_rabbit_mq_stats_error";
    className = "cm_rabbit_mq_stats";
    this.server = server;
    // An empty prefix means vector names go out unprefixed unless -X supplies one.
    vectorPrefix = "";
    // Keeping the parameters lets runOnce stop once they report an interrupt.
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog );
  }

  /**
   * Used when a MonitorExecutor launches the monitor; server stays unset, so startMonitor reads
   * its arguments from the executor instead.
   */
  public cm_rabbit_mq_stats(MonitorExecutor executor) {

    debugLogfileName = "cm_rabbit_mq_stats_debug";
    errorLogfileName = "cm_rabbit_mq_stats_error";
    className = "cm_rabbit_mq_stats";
    this.executor = executor;
    vectorPrefix = "";
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }
  
  /**
   * Used by main for standalone runs; no server or executor is set and monParam stays null, so
   * runOnce keeps looping only because of isFromMain.
   */
  public cm_rabbit_mq_stats() {

    debugLogfileName = "cm_rabbit_mq_stats_debug";
    errorLogfileName = "cm_rabbit_mq_stats_error";
    className = "cm_rabbit_mq_stats";
    vectorPrefix = "";
  
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  /**
   * Takes the argument string from the server when one is set and from the executor otherwise. It
   * then runs either the one-shot header pass or the sampling loop, depending on printLevel.
   */
  public void startMonitor()
  {
    try {
        String cmdArgs = null;
        // Marks an embedded run, so runOnce depends on monParam's interrupt flag to stop.
        isFromMain = false;
 
        if(server != null)
        {
            cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
            // Output goes to the server's client stream; in the executor branch outToClient is
            // left as it was.
            outToClient = server.outTOClient;
            cmdArgs = server.monParameters.cmdArgs;
        }
        else
        {
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  ="+executor.getMonParameters().cmdArgs);
          cmdArgs = executor.getMonParameters().cmdArgs;
        } 
  
        // Parsing parameters passed by user   
        if (!parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
          return;
 
        // printLevel is not assigned in this class; header mode sends the vector list once instead
        // of sampling.
        if (printLevel.equals("header"))
        {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Monitor started for vector.");
          printVector(); 
        }
        else
        {
          cmonLog.debugLogAlways(className, "startMonitor", "", "", "Monitor started for data.");
          runOnce();
        }
    }
    catch(Exception e)
    {
        // Failures are reported to the client under ERR_E309 before the stack trace is logged.
        Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog); 
        cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  // this method is used to parse options came from server
  public boolean parseOption(String args[]) 
  {
    // Returns true only when host, port, a valid stats type, user and password were all given; a
    // missing or invalid mandatory option is reported, passed to usage (which closes the monitor)
    // and yields false. The shared REST configuration is fetched first so that every option below
    // writes into that one object.
    genericRestConfig = getGenericRestConfiguration();
    try {      
      // These flags record which options were seen; they are passed to getAndCheckOptArg, and h,
      // p, t, u and w drive the mandatory-option checks after the loop.
      boolean h = false; boolean p = false; 
      boolean i = false; boolean t = false; boolean r = false;
      boolean u = false; boolean w = false;
      boolean k =false; boolean j = false; boolean l = false;
      boolean o = false; boolean e = false;

      int         c;
      String      arg;

      int longindex = 0;
      Getopt getopt=null;
      // The array length must match the number of long options filled in below, which is fourteen.
      LongOpt[] longopts = new LongOpt[14];

      longopts[0] = new LongOpt("host"    , LongOpt.REQUIRED_ARGUMENT, null,   'h');
      longopts[1] = new LongOpt("port"    , LongOpt.REQUIRED_ARGUMENT, null,   'p'); //p for port
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null,   'i');
      longopts[3] = new LongOpt("statsName" , LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[4] = new LongOpt("isDebug"  , LongOpt.NO_ARGUMENT,       null, 'D');
      longopts[5] = new LongOpt("vecPrefix" , LongOpt.REQUIRED_ARGUMENT,  null, 'X');
      longopts[6] = new LongOpt("maxRetryCount" , LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[7] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[8] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[9] = new LongOpt("isEncryptPwd",LongOpt.NO_ARGUMENT, null, 'E');
      longopts[10] = new LongOpt("proxyHost" , LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[11] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[12] = new LongOpt("proxyPwd" , LongOpt.REQUIRED_ARGUMENT, null, 'e');
      longopts[13] = new LongOpt("proxyUser" , LongOpt.REQUIRED_ARGUMENT, null, 'x');
  
      // In the short option string, a letter followed by a colon takes an argument, so D and E are
      // the only flags without one; these letters must agree with the LongOpt entries.
      getopt = new Getopt(className, args, "h:p:t:i:X:r:U:P:s:o:e:x:DE", longopts);
      // Turns off getopt's own messages; unknown options still come back as '?' and are logged and
      // skipped.
      getopt.setOpterr(false);
      
      while ((c = getopt.getopt()) != -1)
      {
        switch(c)
        {
          case 'h':
          {
            genericRestConfig.setHost(getAndCheckOptArg(h, c, getopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Host/IP for RabbitMQ Server = " + genericRestConfig.getHost());
            h = true;
            break;
          }
          case 's':
          {
            genericRestConfig.setProxyHost(getAndCheckOptArg(o, c, getopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy Host/IP for RabbitMQ Server = " + genericRestConfig.getProxyHost());
            o = true;
            break;
          }
          case 'D':
          {
              cmonConfig.addConfigParam("debugFlag", "on");
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
              break;
          }
          case 'p':
          {
            // Integer.parseInt throws on a non-numeric port; the outer catch handles that, so the
            // method returns false with ERR_E270.
            genericRestConfig.setPort(Integer.parseInt(getAndCheckOptArg(p, c, getopt)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Port for RabbitMQ Server = " + genericRestConfig.getPort());
            p = true;
            break;
          }
          case 'o':
          {
            // Unlike the main port, a bad proxy port is handled here and reported through usage,
            // which closes the monitor.
            String proxyPort = getAndCheckOptArg(e, c, getopt);
            try {
              genericRestConfig.setProxyPort(Integer.parseInt(proxyPort));
            } catch (Exception ex) {
              usage("Invalid proxy port = " + proxyPort + ". Porxy Port should be between 0 to 65535.");
              return false;
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy Port for RabbitMQ Server = " + genericRestConfig.getProxyPort());
            e = true;
            break;
          }
          case 'e':
          {
            genericRestConfig.setProxyPassword(getAndCheckOptArg(l, c, getopt));
            // The password value is masked in the log, so only the fact that it was set is
            // recorded.
            cmonLog.debugLog(className, "parseOption", "", "", "Proxy password for RabbitMQ Server = ******");
            l = true;
            break;
          }
          case 'x':
          {
            genericRestConfig.setProxyUser(getAndCheckOptArg(k, c, getopt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy User name for RabbitMQ Server = " + genericRestConfig.getProxyUser());
            k = true;
            break;
          }
          case 't':
          {
            statsType = getAndCheckOptArg(t, c, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Stats Type = " + statsType);
            t = true;
            break;
          }
          case 'U':
          {
              genericRestConfig.setUserName(getAndCheckOptArg(u,c,getopt));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "User Name for RabbitMQ Server = " + genericRestConfig.getUserName());
              u = true;
              break;
          }
          case 'P':
          {
              genericRestConfig.setPassword(getAndCheckOptArg(w,c,getopt));
              cmonLog.debugLog(className, "parseOption", "", "", "Password for RabbitMQ Server = ******");
              w = true;
              break;
          }
          case 'i':
          {
            arg = getAndCheckOptArg(i, c, getopt);
            i = true;
            // The raw value passes through ValidateInterval, and the result is what runOnce hands
            // to Thread.sleep, so it is in milliseconds.
            interval = cmonUtils.ValidateInterval(arg);  // validating interval
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + arg + ", After validation Interval = "+ interval);
            break;
          }
          case 'X':
          {
            vectorPrefix = getAndCheckOptArg(j, c, getopt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Vector Prefix = " + vectorPrefix);
            // The literal NOPREFIX in any case turns prefixing off, so -X noprefix gives bare
            // vector names; any other value is joined to each vector name with strVectorSeparator.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            j = true;
            break;
          }
          // With opterr off, a missing-argument return is ignored without any message.
          case ':':
            break;

          case 'r':
          {
            String retry  = getAndCheckOptArg(r, c, getopt);
            r = true;
            try
            {
              // On a non-numeric value, maxRetryConnection keeps whatever value it already had,
              // because the catch only logs.
              maxRetryConnection = Integer.parseInt(retry);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + retry);
            }
            catch(Exception ex)
            {
               cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + retry + ", Setting default value 60.");
            }
            break;
          }
          case 'E':
          {
            // Only sets a flag on the configuration; the password itself is stored exactly as -P
            // gave it.
            genericRestConfig.setEncryptedPassword(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Password is encrypted for Rabbit MQ Server");
            break;
          }
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)getopt.getOptopt());
          break;
        }
      }

      //Check for Mandatory parameters
      if (!h || !p)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E181", "Mandatory option [--host] or [--port] is required.", executor, cmonLog); 
        usage("Mandatory option [-h/--host] or [-p/--port] is required.");  
        return false;
      }

      // Reached only when host and port were both given; each later check likewise stops at the
      // first failure, in the order stats type, its validity, then credentials.
      if (!t)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E310", "Mandatory option [--statsName <node|queue|server>] is required", executor, cmonLog); 
        usage("Mandatory option [-t/--statsName <node|queue|server>] is required.");
        return false;
      }
      
      //Check validity of statType
      if(!statsType.equalsIgnoreCase(NODE_STATS) && !statsType.equalsIgnoreCase(QUEUE_STATS) && !statsType.equalsIgnoreCase(SERVER_CLUSER) )
      {
        // Accepted values are node, queue and cluster in any case, so -t Queue passes and -t
        // channel fails here.
        Utils.logErrorMsg(className, outToClient, "ERR_E307", "Supported statsTypes are [node , queue and cluster]", executor, cmonLog);
        usage("--statsName/-t should of anyone form node/queue/cluster instead of \"" + statsType + "\"");
        return false;
      }

      // User name and password are both required, and neither has a default.
      if(!u || !w) {
          Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either [--user or --pwd] is missing", executor, cmonLog);
          usage("User name/Password is required.");
          return false;
      } 
       //constructing baseURL for rabbit MQ
       rabbitBaseURL = "http://" + genericRestConfig.getHost() + ":" + genericRestConfig.getPort();
       cmonLog.debugLogAlways(className, "parseOption", "", "", "RabbitMQ Base URL = " + rabbitBaseURL);
      return true;
    }
    catch (Exception ex)
    {
      // Covers parse errors such as a non-numeric --port.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "caught exception in parsing arguments", ex); 
      return false;
    }
  }

  /**
   * Sending API request to rabbitMQ server to fetch RabbitMQ stats for defined url
   * @return
   */
  public byte getAndSetData()
  {
    // Returns TRUE when models were built, FALSE when this pass produced none but retries remain,
    // and EXIT when retries are used up or an exception escapes.
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
    try
    {
      JSONArray nodesArr = null;
      JSONArray channelsArr = null;
      JSONArray queuesArr = null;
      JSONObject  overview = null;
      
      // Endpoints are fetched as needed: node reads nodes, channels and queues; queue reads queues
      // only; cluster reads nodes and the overview object.
      if(statsType.equalsIgnoreCase(NODE_STATS) || statsType.equalsIgnoreCase(SERVER_CLUSER)) { // node and cluster both have node details
        nodesArr = getJSONArray(sendRequestToServer(rabbitBaseURL + nodeURL));
      }
      if(statsType.equalsIgnoreCase(NODE_STATS)) {
        channelsArr = getJSONArray(sendRequestToServer(rabbitBaseURL + channelURL));
      }  
      if(statsType.equalsIgnoreCase(NODE_STATS) || statsType.equalsIgnoreCase(QUEUE_STATS)) { //node and queue both have queue data
        queuesArr = getJSONArray(sendRequestToServer(rabbitBaseURL + queueURL));
      }
       if(statsType.equalsIgnoreCase(SERVER_CLUSER)) {
        overview = getJSONObject(sendRequestToServer(rabbitBaseURL + overviewURL));
      }
       // Only the primary source for each type triggers a retry: nodes for node, queues for queue,
       // overview for cluster. A null channels or queues array in node mode is tolerated and just
       // yields zero totals.
       if((statsType.equalsIgnoreCase(NODE_STATS) && nodesArr == null) || (statsType.equalsIgnoreCase(QUEUE_STATS) && queuesArr == null )
          || ((statsType.equalsIgnoreCase(SERVER_CLUSER) && overview == null))) {
        cmonLog.errorLog(className, "getAndSetData", "", "", "JSON Response is not found for stat = " + statsType + ", url = " + rabbitBaseURL + " Retry Count = " + currRetry);
        // currRetry counts consecutive empty passes. With maxRetryConnection 3 and currRetry at 0,
        // three empty passes return FALSE and raise it to 3, and the fourth returns EXIT.
        if(maxRetryConnection == currRetry) {
           cmonLog.errorLog(className, "getAndSetData", "", "", "Retry(" + currRetry + ") Count Lime is exceeded. So marking as Exit." + statsType + ", url = " + rabbitBaseURL);
          return EXIT;
        }  
       currRetry++;
       return FALSE;
      }       
      // A good response resets the count, so only consecutive failures lead to EXIT.
      currRetry=0;
      if(fetchAndUpdateModel(nodesArr, channelsArr,queuesArr, overview)) //returns true if sample conversion is successfull
      { 
        return TRUE;
      }
      return FALSE;
    }
    catch(Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in  getting sample stats", e);
    }
    // Reached only from the catch block, so an exception ends the monitor rather than being
    // retried.
    return EXIT;
  }

  /**
   * Converting json response to Models.
   * @param nodes json array of registered node list
   * @param queues json array of registered queue list
   * @return
   */
  private boolean fetchAndUpdateModel(JSONArray nodes, JSONArray channels,JSONArray queues, JSONObject overview)
  {
    // Hands the arrays to exactly one parser chosen by stats type; if statsType matches none,
    // result stays true and no models are added.
    cmonLog.debugLog(className, "fetchAndUpdateModel", "", "", "method called. Stats Type = " + statsType);
    try
    {
        boolean result = true;
        if (statsType.equalsIgnoreCase(NODE_STATS)) {
          result = parseNodeData(nodes,channels,queues);
        }
        if (statsType.equalsIgnoreCase(QUEUE_STATS)) {
          result = parseQueueData(queues);
        }
        if (statsType.equalsIgnoreCase(SERVER_CLUSER)) {
          result = parseOverviewData(nodes, queues, channels,overview);
        }
        return result;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "fetchAndUpdateModel", "", "", "Caught exception in fetching stats from RabbitMQ Server", e);
    }
    return false;
  }

  /**
   * Fetching and filtering channel of a given node
   * @param channels list of all channels
   * @param nodeName node against which channels have to filter
   * @return
   */
  private List<JSONObject> getChannels(JSONArray channels, String nodeName)
  {
    // Returns the channels whose node field equals nodeName, ignoring case. Channels without a
    // node field are skipped, and a null array or name gives an empty list rather than null, so
    // callers can call size() directly.
    cmonLog.debugLog(className, "getChannels", "", "", "Channels = " + channels + ", Node Name = " + nodeName);
    List<JSONObject> nodeChannels = new ArrayList<JSONObject>();
    if(channels != null && nodeName != null)
    {
      for(Iterator iterator = channels.iterator(); iterator.hasNext();)
      {
          JSONObject channel = (JSONObject)iterator.next();
          if(nodeName.equalsIgnoreCase((String)channel.get("node")))
            nodeChannels.add(channel);
      }
    }
    cmonLog.debugLog(className, "getChannels", "", "","Available Channels are node(" + nodeName + ") for " + nodeChannels);
    return nodeChannels;
  }

  /***
   * Fetching and filtering queues of a given node
   * @param queues list of all queues
   * @param nodeName node against which queues have to filter
   * @return
   */
  private List<JSONObject> getQueues(JSONArray queues, String nodeName)
  {
    // Applies the same filter as getChannels to queues: a case-insensitive match on the node
    // field, with an empty list for null input.
    cmonLog.debugLog(className, "getQueues", "", "", "Queues = " + queues + ", Node = " + nodeName);
    List<JSONObject> nodeQueue = new ArrayList<JSONObject>();
    if(queues != null && nodeName != null)
    {
        for(Iterator iterator = queues.iterator(); iterator.hasNext();)
        {
            JSONObject queue = (JSONObject)iterator.next();
            if(nodeName.equalsIgnoreCase((String)queue.get("node")))
              nodeQueue.add(queue);
        }
    }
    cmonLog.debugLog(className, "getQueues", "", "", "Available Queues are node(" + nodeName + ") for " + nodeQueue);
    return nodeQueue;
  }

  /**
   * Fetch Boolean value for key from json object.
   * @param key key for which value is required from json object
   * @param jobj json object on which key will be applied
   * @return
   */
  private Boolean getBooleanValue(String key, JSONObject jobj)
  { 
    // Returns null for a missing key so callers can tell an absent value from false; a non-Boolean
    // value throws ClassCastException.
    Object val = jobj.get(key);
    if(val != null)
      return ((Boolean)val);
   return null;
  }

  private int getBlockedChannelCount(List<JSONObject> channelsDataList)
  {
    // Counts channels whose client_flow_blocked is true; missing or false values are not counted,
    // so flags true, false and absent give 1.
    int blockedChannels = 0;
    for(JSONObject jobj : channelsDataList)
    {
       Boolean channelFlowBlock = (Boolean)getBooleanValue("client_flow_blocked",jobj);
       if(channelFlowBlock != null && channelFlowBlock)  
         ++blockedChannels;
    }
    return blockedChannels;
  }

  /**
   * Return json value for key 
   * @param key
   * @param jobj
   * @return
   */
  private String getStringValue(String key, JSONObject jobj)
  {
   // Converts any non-null value with toString, so numbers come back as their decimal text.
   Object val = jobj.get(key);
   if(val != null)
    return (val.toString());
   return null;
  }

  /**
   * get json value for key, if null then default value provide
   * @param key
   * @param jobj
   * @param defaultVal
   * @return
   */
  private String getStringValue(String key, JSONObject jobj, String defaultVal)
  {
    // Falls back to the default only when the key is absent or holds JSON null.
    String val = getStringValue(key, jobj);
    return (val != null) ? val  : defaultVal;
  }

  /**
   * Changed string into lower case for provided string
   * @param val
   * @return
   */
  private String lower(String val)
  {
    // Null passes through unchanged, so callers need no null check.
    if(val != null)
      return val.toLowerCase();
    else return val;
  }

  /**
   * Returns the long value for key, or 0 if it is missing or not a Long.
   * @param key for which value is required
   * @param jobj json object on which key will be applied
   * @return
   */
  private long getLongValue(String key, JSONObject jobj)
  {
    // Returns 0 for a null object, a missing key or a value that is not a Long. json-simple parses
    // whole numbers as Long, while a fractional value arrives as a Double and ends up in the
    // catch. A null jobj is how an absent message_stats section yields zeros.
    long longValue = 0;
    if(jobj != null)
    {
      Object val = jobj.get(key);
      if(val != null)
      {
        try
        {
          longValue = (Long)val;
        }
        catch(Exception e)
        {
          cmonLog.errorLog(className, "getBigIntegerValue", "", "", "Cannot get the int value of the property "  + key + " value is " +  val);
        }
      } 
    }
    return longValue;
  }

  /**
   * This method is used to parse overview stats node and fill object entity.
   * @param overview - json object containing overview stats node
   * @return 
   */
  private boolean parseOverviewData(JSONArray nodes, JSONArray queue,JSONArray channel,JSONObject overview)
  {
    // Builds one RabbitMQClusterModel from the overview object and stores it under cluster_name,
    // or under node if cluster_name is absent. With neither name nothing is stored, yet the method
    // still returns true.
    cmonLog.debugLog(className, "parseOverviewData", "", "", "method called. Overview = " + overview);
    try
    {
      if(overview != null)
      {
        String nodeName = (String) overview.get("cluster_name");
        if(nodeName == null)
           nodeName = (String) overview.get("node");
        if(nodeName != null)
        {
          RabbitMQClusterModel rmq = new RabbitMQClusterModel();
          // Each section may be missing, and the helpers then fill in zeros.
          parseClusterMessageData(rmq, (JSONObject) overview.get("message_stats"));
          parseClusterQueueData(rmq, (JSONObject) overview.get("queue_totals"));
          parseClusterObjectData(rmq, (JSONObject) overview.get("object_totals"));
          // Node totals are set only when the nodes array arrived; otherwise those fields keep the
          // model's defaults.
          if(nodes != null)
          {
            rmq.setNodes(nodes.size());
            // A node counts as running only when its running field is Boolean true, so three nodes
            // with true, false and absent give nodes 3 and running 1.
            int run = 0; Boolean r;
            for(Iterator iterator = nodes.iterator(); iterator.hasNext();) {
              JSONObject node = (JSONObject) iterator.next();
              r = (Boolean)getBooleanValue("running",node);
              if(r != null && r){
                run++;
              }
            }
            rmq.setRunningNodes(run);
          }             

          cmonLog.debugLog(className, "parseOverviewData", "", "", "Overvoew model stats of rabbitMQ is = " + rmq);
          // A blank or whitespace-only prefix leaves the name unchanged; otherwise prefix P and
          // cluster c1 become P, the separator, then c1.
          if(!vectorPrefix.trim().equals(""))
          {
            nodeName = vectorPrefix + strVectorSeparator + nodeName;  
          }
          // A later put with the same name replaces the earlier model.
          vectorModelMap.put(nodeName, rmq);
        }
      }
      return true;
    }
   catch(Exception e)
   {
     cmonLog.stackTraceLog(className, "parseOverviewData", "", "", "caught exception in parsing overview stats", e);   
   }
   return false;   
  }
  /**
   * This method is used to parse object node for queue object totals stats
   * @param rmq - model object
   * @param queueStats - json object containing queue object totals stats
   */
  private void parseClusterObjectData(RabbitMQClusterModel rmq, JSONObject queueStats)
  {
    // Copies five counts from object_totals into the model, using 0 for each one when the section
    // or key is missing.
    cmonLog.debugLog(className, "parseClusterObjectData", "", "", "method called. Cluster Model = " + rmq + ", Object Node = " + queueStats);
    HashMap<String, Long> totRate = new HashMap<String, Long>(5);
    totRate.put("consumers", 0l);
    totRate.put("queues", 0l);
    totRate.put("exchanges", 0l);
    totRate.put("connections", 0l);
    totRate.put("channels", 0l);
    
    if(queueStats != null)
    {
      // Changing the values of existing keys while iterating is not a structural change to a
      // HashMap, so the loop keeps its five entries intact.
      for(Map.Entry<String,Long> entry : totRate.entrySet())
      {
        Object val = queueStats.get(entry.getKey());
        // A non-Long value throws ClassCastException, which reaches parseOverviewData's catch and
        // makes it return false.
        if(val != null)
          totRate.put(entry.getKey(), (Long)val);
      }
    }  
      
    rmq.setConsumers(totRate.get("consumers")); 
    rmq.setQueues(totRate.get("queues"));
    rmq.setExchanges(totRate.get("exchanges")); 
    rmq.setConnections(totRate.get("connections")); 
    rmq.setChannels(totRate.get("channels")); 
    cmonLog.debugLog(className, "parseClusterObjectData", "", "", "After updating object, cluster model = " + rmq);
  }
  
  /**
   * This method is used to parse detailed queue stats to get queue total rates
   * @param rmq - model object
   * @param queueStats - json object containing queue totals stats
   */
  private void parseClusterQueueData(RabbitMQClusterModel rmq, JSONObject queueStats)
  {
    // Copies the messages, messages_ready and messages_unacknowledged totals from queue_totals
    // into the model's message, available and pending-acknowledgment fields, with 0 when missing.
    cmonLog.debugLog(className, "parseClusterQueueData", "", "", "method called. Cluster Model = " + rmq + ", Queue Stats = " + queueStats);
    HashMap<String, Long> totRate = new HashMap<String, Long>(3);
    totRate.put("messages", 0l);
    totRate.put("messages_ready", 0l);
    totRate.put("messages_unacknowledged", 0l);
     
    if(queueStats != null)
    {
      for(Map.Entry<String,Long> entry : totRate.entrySet())
      {
        Object val = queueStats.get(entry.getKey());
        if(val != null)
          totRate.put(entry.getKey(), (Long)val);
      }
    }  
      
    rmq.setMessages(totRate.get("messages")); 
    rmq.setMessagesAvialable(totRate.get("messages_ready")); 
    rmq.setPendingAcknowledgments(totRate.get("messages_unacknowledged")); 
     
    cmonLog.debugLog(className, "parseClusterQueueData", "", "", "After updating queue stats, cluster model = " + rmq);
  }
  
  /**
   * This method is used to parse detailed stats for messages to get total message rates
   * @param rmq - model object
   * @param msg - json object containing messages detailed stats
   */
  private void parseClusterMessageData(RabbitMQClusterModel rmq, JSONObject msg)
  {
    // Reads six counters from message_stats (publish, ack, deliver_get, deliver_no_ack, deliver
    // and redeliver), using 0 for each absent key or for a missing section.
    cmonLog.debugLog(className, "parseClusterMessageData", "", "", "method called. Cluster Model = " + rmq + ", Message Stats = " + msg);
    HashMap<String, Long> totRate = new HashMap<String, Long>(5);
    totRate.put("publish", 0l);
    totRate.put("ack", 0l);
    totRate.put("deliver_get", 0l);
    totRate.put("deliver_no_ack", 0l);
    totRate.put("deliver", 0l);
    totRate.put("redeliver", 0l);
    
    if(msg != null)
    {
      for(Map.Entry<String,Long> entry : totRate.entrySet())
      {
        Object val = msg.get(entry.getKey());
        if(val != null)
          totRate.put(entry.getKey(), (Long)val);
      }
    }  
      
    rmq.setMessagesPublished(totRate.get("publish")); 
    rmq.setMessagesAcknowledged(totRate.get("ack")); 
    rmq.setMessageTotalDelivered(totRate.get("deliver_get")); 
    rmq.setMessagesDeliveredNoAck(totRate.get("deliver_no_ack")); 
    rmq.setMessagesDelivered(totRate.get("deliver")); 
    rmq.setMessagesRedelivered(totRate.get("redeliver")); 
   
    cmonLog.debugLog(className, "parseClusterMessageData", "", "", "After updating message stats, cluster model = " + rmq);
  }

  /**
   * This method is used to parse queue json node and fill object entity.
   * @param queues json node containing queue
   */
  private boolean parseQueueData(JSONArray queues)
  {
    // Creates one RabbitMQQueueModel per queue entry, keyed by vhost, separator and lower-cased
    // queue name.
    cmonLog.debugLog(className, "parseQueueData", "", "", "method called. Queues = " + queues);
    try
    {
      if(queues != null)
      {
        for(Object q : queues)
        {
            RabbitMQQueueModel rmq = new RabbitMQQueueModel();
            JSONObject queue = (JSONObject)q;
            // Only the queue name is lower-cased; the vhost keeps its case, and a missing name or
            // vhost becomes Default.
            String qname = lower(getStringValue("name",queue,"Default"));
            String vName = getStringValue("vhost",queue,"Default");
          
            // The root vhost / is shown as Default, so queue Orders on vhost / becomes Default,
            // the separator, then orders.
            if(vName.equals("/")) vName = "Default";
            String hostQueueName = vName + strVectorSeparator + qname;
            
            // Queue-level counts come straight from the queue object; the message counters below
            // come from its message_stats section.
            rmq.setConsumers(getLongValue("consumers",queue));
            rmq.setMessagesAvailable(getLongValue("messages_ready", queue));
            rmq.setPendingAcknowledgments(getLongValue("messages_unacknowledged",queue));
            
            // If message_stats is absent, msgStatNode is null and getLongValue returns 0 for every
            // counter.
            JSONObject msgStatNode = (JSONObject)queue.get("message_stats"); 
            rmq.setMessagesAcknowledged(getLongValue("ack",msgStatNode));
            rmq.setMessagesTotalDelivered(getLongValue("deliver_get",msgStatNode)); 
            rmq.setMessagesDelivered(getLongValue("deliver",msgStatNode));
         
            rmq.setMessagesDeliveredNoAck(getLongValue("deliver_no_ack",msgStatNode));
            rmq.setMessagesGot(getLongValue("get",msgStatNode));
            rmq.setMessagesGotNoAck(getLongValue("get_no_ack",msgStatNode));
            rmq.setMessagesPublished(getLongValue("publish",msgStatNode));
            rmq.setRedelivered(getLongValue("redeliver",msgStatNode));
            
            cmonLog.debugLog(className, "parseQueueData", "", "", "For Host Queue(" + hostQueueName + ") stats model is = " + rmq.toString());
            if(!vectorPrefix.trim().equals(""))
            {
              hostQueueName = vectorPrefix + strVectorSeparator + hostQueueName;  
            }
            // Queues on the same vhost whose names differ only in case collapse onto one key, and
            // the later one wins.
            vectorModelMap.put(hostQueueName, rmq);
        }
      }
    }
    catch(Exception e)
    {
      // One bad entry aborts the rest of the array; models already put stay in vectorModelMap.
      cmonLog.stackTraceLog(className, "parseQueueData", "", "", "caught exception in parsing rabbitmq queue stats", e);
      return false;  
    }
    return true;
  } 
  /**
   * This method is used to parse node json node and fill object entity.
   * @param nodes - json node containing nodes detailed stats
   */
  private boolean parseNodeData(JSONArray nodes,JSONArray channelsArr, JSONArray queuesArr)
  {
    // Builds one RabbitMQNodeModel per named node, combining the node's own resource counters with
    // totals over the channels and queues reported for that node.
    cmonLog.debugLog(className, "parseNodeData", "", "", "method called. Nodes = " + nodes);
    cmonLog.debugLog(className, "parseNodeData", "", "", "method called. Channels = " + channelsArr);
    cmonLog.debugLog(className, "parseNodeData", "", "", "method called. Queues = " + queuesArr);
    try
    {
      if(nodes != null)
      {
        for(Object n : nodes)
        {
            RabbitMQNodeModel rmq = new RabbitMQNodeModel();
            JSONObject nodeStat = (JSONObject) n;
            String nodeName = (String) nodeStat.get("name");
            cmonLog.debugLog(className, "parseNodeData", "", "", "fetching stats for node(" + nodeName + ") ...");
            if(nodeName != null)
            {
              rmq.setErlangProccess(getLongValue("proc_used", nodeStat));
              rmq.setFileDiscriptors(getLongValue("fd_used", nodeStat));
              // mem_used is divided by 1024*1024 before Utils.fmtDouble formats it, so 52428800
              // gives 50.0.
              rmq.setUsedMemory(Utils.fmtDouble(getLongValue("mem_used", nodeStat) / (1024.0 * 1024.0))); // conversion to mb
              rmq.setSockects(getLongValue("sockets_used", nodeStat));
              
              // Channels and queues are matched by node name, so each node only sums its own
              // entries.
              List<JSONObject> channelByNodeName = getChannels(channelsArr, nodeName);
              List<JSONObject> queueByNodeName = getQueues(queuesArr, nodeName);
              
              rmq.setChannels(channelByNodeName.size());
              // The blocked count comes from the same filtered list, so it can never exceed the
              // channel count.
              rmq.setBlockedChannels(getBlockedChannelCount(channelByNodeName));
              addChannelMessageProps(rmq, channelByNodeName, nodeName); //appending message specific stats
              addQueueMessageProps(rmq, queueByNodeName, nodeName);
              cmonLog.debugLog(className, "parseNodeData", "", "", "Node(" + nodeName +")stats model = " + rmq.toString());
              
              if(!vectorPrefix.trim().equals(""))
              {
                nodeName = vectorPrefix + strVectorSeparator + nodeName;  
              }
              // Nodes without a name are skipped and produce no vector.
              vectorModelMap.put(nodeName,rmq);
            }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseNodeData", "", "", "Caught exception in parsing node stats", e);
      return false;
    }
    return true;
  }

  /**
   * Adding queue message specific property (messages_ready, messages_unacknowledged,consumers) for all queues of a give node.
   * @param rnode
   * @param queueList
   * @param nodeName
   */
  private void addQueueMessageProps(RabbitMQNodeModel rnode, List<JSONObject> queueList, String nodeName)
  {
    // Sums messages_ready, messages_unacknowledged and consumers over the node's queues; missing
    // or non-Long values add 0, so ready counts 5 and 7 give 12.
    cmonLog.debugLog(className, "addQueueMessageProps", "", "", "method called. Node Name = " + nodeName + ", channels = " + queueList);
    
    HashMap<String, Long> totRate = new HashMap<String, Long>();
    totRate.put("messages_ready", 0l); //message is ready to get delivered to consumer
    totRate.put("messages_unacknowledged", 0l); //messages not yet confirmed
    totRate.put("consumers",0l); //consumers attached

    for(JSONObject queue : queueList)
    {
      for(Map.Entry<String,Long> entry : totRate.entrySet())
      {
        if(queue != null)
        {
          String key = entry.getKey();
          long val = getLongValue(key, queue);
          // Negative values are skipped so they cannot lower the total.
          if(val < 0)
            continue;
          totRate.put(key, totRate.get(key) + val);
        }
      }
    }
    rnode.setMessageAvialable(totRate.get("messages_ready"));
    rnode.setMessagePending(totRate.get("messages_unacknowledged"));
    rnode.setConsumers(totRate.get("consumers"));

    cmonLog.debugLog(className,"addQueueMessageProps","","","After updating channel stats node model for node(" + nodeName + ") is = " + rnode.toString());
    
  }  
  /**
   * Adding channel stats for all channels of a give node.
   * @param rnode
   * @param channelList
   * @param nodeName
   */
  private void addChannelMessageProps(RabbitMQNodeModel rnode, List<JSONObject> channelList, String nodeName)
  {
    // Sums six message_stats counters over the node's channels; a channel without message_stats
    // adds nothing.
    cmonLog.debugLog(className, "addChannelMessageProps", "", "", "method called. Node Name = " + nodeName + ", Channel = " + channelList);
    
    HashMap<String, Long> totRate = new HashMap<String, Long>();
    totRate.put("ack", 0l);
    totRate.put("deliver", 0l);
    totRate.put("deliver_no_ack", 0l);
    totRate.put("get_no_ack", 0l);
    totRate.put("publish", 0l);
    totRate.put("redeliver", 0l);
    
    for(JSONObject channel : channelList)
    {
      JSONObject msgStats = (JSONObject)channel.get("message_stats"); 
      for(Map.Entry<String,Long> entry : totRate.entrySet())
      {
        if(msgStats != null)
        {
          String key = entry.getKey();
          long val = 0;
          Object obj = msgStats.get(entry.getKey());
          // Unlike getLongValue, a non-Long value here throws ClassCastException, which ends
          // parseNodeData with false.
          if(obj!=null) val = (Long)obj;
          // Negative counters are skipped, so publish values 10, -1 and 4 sum to 14.
          if(val < 0)
            continue;
          totRate.put(key, totRate.get(key) + val);
        }
      }
    }
    rnode.setMessageAcknowledged(totRate.get("ack"));
    rnode.setMessageDelivered(totRate.get("deliver"));
    rnode.setMessageDeliveredNoAck(totRate.get("deliver_no_ack"));
    rnode.setMessageGotNoAck(totRate.get("get_no_ack"));
    rnode.setMessagePublished(totRate.get("publish"));
    rnode.setMessageReDelivered(totRate.get("redeliver"));
    cmonLog.debugLog(className,"addChannelMessageProps","","","After updating channel stats node model for node(" + nodeName + ") is = " + rnode.toString());
  }

  /**
   * This method is used to create vector for registered rabbit mq stats. 
   * @return
   */
  private ArrayList<String> generateVector()
  {
    // Fetches endpoints much as getAndSetData does and builds models once. It then lists each
    // model key as id:name, giving unseen names new ids from vecSequenceId in the map's iteration
    // order.
    cmonLog.debugLogAlways(className, "generateVector", "", "", "method called");
    ArrayList<String> vecList = new ArrayList<String>();
    try
    {
      JSONArray nodesArr = null;
      JSONArray channelsArr = null;
      JSONArray queuesArr = null;
      JSONObject  overview = null;
      
      if(statsType.equalsIgnoreCase(NODE_STATS) || statsType.equalsIgnoreCase(SERVER_CLUSER)) { 
        nodesArr = getJSONArray(sendRequestToServer(rabbitBaseURL + nodeURL));
      }
      if(statsType.equalsIgnoreCase(NODE_STATS)) {
        channelsArr = getJSONArray(sendRequestToServer(rabbitBaseURL + channelURL));
      }  
      // Queues are fetched here only for queue stats, so in node mode the models get zero queue
      // totals; vector names depend only on node names, though.
      if(statsType.equalsIgnoreCase(QUEUE_STATS)) {
        queuesArr = getJSONArray(sendRequestToServer(rabbitBaseURL + queueURL));
      } 
      if(statsType.equalsIgnoreCase(SERVER_CLUSER)) {
        overview = getJSONObject(sendRequestToServer(rabbitBaseURL + overviewURL));
      }
      
      // The parse result is ignored: any models that were stored still become vectors, and no
      // retry counting happens here.
      fetchAndUpdateModel(nodesArr, channelsArr, queuesArr, overview);
      if(vectorModelMap == null || vectorModelMap.size() < 1)
      {
        cmonLog.errorLog(className, "generateVector", "", "", "Vector are not found for stats = " + statsType + ", RabbitMQ Server = " + rabbitBaseURL);
        return vecList;
      }
      // HashMap key order is unspecified, so ids follow it; keys a and b may come out as 0:b and
      // 1:a.
      for(String vector : vectorModelMap.keySet())
      {
        if(!seqnVectorMap.containsKey(vector))
        {
          // Ids assigned here stay in seqnVectorMap, so printData later sends the short id|data
          // form for these names.
          seqnVectorMap.put(vector, vecSequenceId++);  
        }
        vecList.add(seqnVectorMap.get(vector) + ":" + vector);
      }
      cmonLog.debugLogAlways(className, "generateVector", "", "", "Vector are = " + vecList);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"generateVector","","","caught exception in fetching vector list",e);  
    }
    return vecList;
  }
  /**
   * It generates vector for given stats type and send to netstorm 
   * @return
   */
  public boolean printVector()
  {
    // Sends all vectors on one line, separated by single spaces and ending in a newline (for
    // example 0:n1 1:n2), or a warning line when there are none. It closes the monitor in every
    // case.
    cmonLog.debugLogAlways(className, "printVector", "", "", "method called");
    boolean result = false;
    try
    {
      ArrayList<String> vecList = generateVector();        
      if (vecList.size() > 0)
      {
        StringBuffer vectors = new StringBuffer();

        for (String vector : vecList){
          vectors.append(vector + " ");
        }
        // Drops the trailing space left by the loop; this works only because this branch has at
        // least one entry.
        vectors.setLength(vectors.length() - 1);
        vectors.append("\n");

        sendData(vectors.toString());
        cmonLog.debugLogAlways(className, "printVector", "", "", "All vector [ " + vectors + " ] send to Netstorm.");
      }
      else
      {
        sendData("Warning: No vectors.\n");
        cmonLog.errorLog(className, "printVector", "", "", "Vectors are not available on rabbitMQ = " + rabbitBaseURL);
      }
      // Header mode is one-shot, so the monitor closes after sending.
      closeMonitor();
      result = true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "printVector","", "", "caught exception in generate vector", ex);
      closeMonitor();
    }
    return result;
    }

  /**
   * Clears the previous sample's models while seqnVectorMap keeps its ids, so a vector missing
   * from the new sample is absent from printData's inactiveMap.
   */
  public void initializeModel(){
    vectorModelMap.clear();
  }

  /**
   * Fetch Overall stats and sent to Netstorm with given interval
   */
  public void runOnce()
  {
    // Loops until monParam reports an interrupt, or indefinitely when started from main. Each pass
    // checks the test state, fetches, prints and sleeps for one interval.
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called"); 
    try
    { 
      while((monParam != null && !monParam.isInterrupted()) || isFromMain) 
      {
        //Checking whether test is running or not
         if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
          {
           String msg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID +". Hence closing monitor.";
           Utils.logErrorMsg(className,outToClient,"ERR_E296",msg, executor, cmonLog); 
           cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
           closeMonitor();
           return;
          }
       // The last pass's models are cleared first, so printData only sends what this pass fetched.
       initializeModel();
       byte status = getAndSetData();
       if(status == EXIT)
       {
         // currRetry equals maxRetryConnection here when the retry limit caused EXIT.
         String msg = "Metric is not captured in maximum retry("+ currRetry   +") count. Hence monitor is gettig closed";
         Utils.logErrorMsg(className,outToClient,"ERR_E308",msg, executor, cmonLog);
         cmonLog.debugLogAlways(className, "runOnce", "", "", "Got Exit call from capturing call, so closing monitor for url = " + rabbitBaseURL);
         closeMonitor();
       }
       if(status == TRUE)
       {
         // printData returns EXIT only when an exception occurred while building or sending the
         // sample.
         if(printData() == EXIT) //exit returns from inside printData that sending of one or more sample stat to netstorm is failed 
         {
           Utils.logErrorMsg(className, outToClient, "ERR_E278", "Caught error in sending stats to NS/NDE, so monitor is closing", executor, cmonLog);
           cmonLog.errorLog(className,"runOnce","","","Caught error in sending stats to NS/NDE, so monitor is closing.");   
           closeMonitor();
         }
       } 
       else 
       {
         // This is the else of the TRUE check, so both FALSE and EXIT statuses reach this log
         // line.
         cmonLog.debugLogAlways(className, "runOnce", "", "", "Sample is not available for stats(" + statsType + ") from " + rabbitBaseURL);  
       }
       cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
       // The sleep follows every pass, including failed ones, so retries are spaced by the same
       // interval.
       Thread.sleep(interval);
      }
    }
    catch(Exception e)
    {
      // An interrupt during the sleep arrives here as InterruptedException and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog); 
      cmonLog.stackTraceLog(className,"runOnce","","","Caught exception in running monitor", e);
      closeMonitor();
    }
  }

  /**
   * Prints the overall result to netstorm
   * @return
   */
  public byte printData()
  {
    // Writes one record per model: id:name|data the first time a name is seen and id|data after
    // that. It then sends any delete-vector message for names not present in this sample.
    cmonLog.debugLog(className, "printData", "", "", "method called.");
    try
    {
      // Collects the names present in this sample; getDeleteVectorsFromSample compares it with
      // seqnVectorMap.
      HashMap<String, Object> inactiveMap = new HashMap<String, Object>(); //sending empty string for delta vector

      // SAMPLE_BEGIN and SAMPLE_END bracket the records only when more than one sample is
      // configured; with a null monParam neither is sent.
      if(monParam != null && monParam.getNumSamples()>1) sendData("SAMPLE_BEGIN\n");

      if(vectorModelMap.size()>0)
      {
        for (Map.Entry<String, Model> entry : vectorModelMap.entrySet()) {
          String vector = entry.getKey();
          if (!inactiveMap.containsKey(vector)) {
            inactiveMap.put(vector, "");
          }
          if(!seqnVectorMap.containsKey(vector))
          {
            // A name first seen here, and not in a header pass, gets the next id and is announced
            // with its name, so id 4 for q1 sends 4:q1 followed by its data.
            seqnVectorMap.put(vector, vecSequenceId++);  
              
            cmonLog.debugLog(className, "printData", "", "", "Sending data to NS: "+seqnVectorMap.get(vector)+":"+vector+"|"+((Model) entry.getValue()).printResult());
            sendData(seqnVectorMap.get(vector)+":"+vector+"|"+((Model) entry.getValue()).printResult());
          }
          else
          {
            
              cmonLog.debugLog(className, "printData", "", "", "Sending data to NS: "+seqnVectorMap.get(vector)+"|"+((Model) entry.getValue()).printResult());
            // Known names send only the id, as in 4| followed by the data.
            sendData(seqnVectorMap.get(vector)+"|"+((Model) entry.getValue()).printResult());
          }  
        }
        String delVectors = cmonUtils.getDeleteVectorsFromSample(seqnVectorMap, inactiveMap);
        // An empty string means no vector needs deleting, so nothing extra is sent.
        if (!delVectors.equals(""))
        {
          cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " + delVectors);
          sendData(delVectors);
        }
      }
      else
      {
        // An empty map also skips the delete check, so no vector is reported deleted in a pass
        // that stored nothing.
        cmonLog.debugLogAlways(className, "printData", "", "", "Stats for " + statsType + " is not available on Rabbit MQ = " + rabbitBaseURL);       
      }
      if(monParam != null && monParam.getNumSamples()>1) sendData("SAMPLE_END\n");
      // TRUE is returned even when no records were written.
      return TRUE;
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog); 
      cmonLog.stackTraceLog(className, "printData", "", "", "Caught exception in sending sample stats", e);
    }
    return EXIT;
  }
  
 // Print usage of this Class
  public void usage(String str)
  {
    // Logs the message as a Critical event and then closes the monitor, so callers return false
    // right afterwards.
    logEvent("Critical", str);
    closeMonitor();
  }
  
  /**
   * Standalone entry point that writes to standard output; because isFromMain stays true, runOnce
   * keeps looping until the process is stopped.
   */
  public static void main(String args[])
  {
    cm_rabbit_mq_stats rabbitmq = new cm_rabbit_mq_stats();
    rabbitmq.isFromMain = true;
    // Wrapping System.out gives outToClient a target when no server is present.
    rabbitmq.outToClient = new DataOutputStream(System.out); 
    rabbitmq.parseOption(args);

    if (rabbitmq.printLevel.equals("header"))
      rabbitmq.printVector(); 
    else 
      rabbitmq.runOnce();
  }
}
