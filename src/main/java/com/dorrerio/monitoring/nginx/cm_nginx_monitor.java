/*
 * Polls an nginx status page (plain-text stub status) or an nginx Plus JSON API at a fixed
 * interval, converts each response into per-vector metric models and writes them as indexed text
 * lines to the output stream. A constructor sets up logging and the base input model. startMonitor
 * or main then calls parseOption, which fills baseModelImpObj and genericRestConfig from
 * command-line flags. After that the code either sends a one-time vector list through printVector,
 * when printLevel is "header", or enters the runOnce loop: fetch, parse into vectorModelMap,
 * printData, heartbeat check, reset, sleep. vectorModelMap holds the current sample, vecSeqIDMap
 * keeps vector ids across samples, and previousNginxServerModel holds the last plain-nginx sample
 * for delta calculations; parseOption must run first because every later step reads the URL, type
 * and stats type it stores.
 */
package com.dorrerio.monitoring.nginx;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Monitor for nginx and nginx Plus that inherits its HTTP fetching, output stream, interval,
 * logging and close handling from cm_http_monitor_ex. It keeps per-sample and cross-sample state
 * in the fields below, so one instance serves one monitored endpoint for its whole life.
 */
public class cm_nginx_monitor extends cm_http_monitor_ex implements Monitor
{

  /**
   * Vector name to metric model for the sample being built. runOnce clears it after each sleep, so
   * a parser's containsKey lookup only finds an entry when the same name repeats within one
   * response. Plain nginx and serverplus store a single entry under the key custom_monitor.
   */
  private HashMap<String, NginxModel> vectorModelMap = new HashMap<String, NginxModel>();
  /**
   * Vector name to numeric id. This class never clears it, so a vector keeps its id across
   * samples. printData also passes it to getDeleteVectorsFromSample so that vectors missing from
   * the current sample can be reported.
   */
  private HashMap<String, Integer> vecSeqIDMap = new HashMap<String, Integer>();

  /**
   * Next id to hand out; it starts at 0 and is post-incremented, so the first new vector gets 0,
   * the next 1, and so on.
   */
  private  int vecSeqIDs; // variable used for assiging sequence id of vector
  /**
   * Stays null when built through the no-argument constructor used by main, which is why runOnce
   * also checks isFromMain to keep looping.
   */
  private MonParameters monParam = null;
  /**
   * Holds the parsed options (URLs, type, stats type, prefix, proxy details) and the current
   * vector name, which printData and printVector set before building names through NginixAdapter.
   */
  private NginxBaseInputModelImpl baseModelImpObj = null;
  /**
   * Last plain-nginx sample. The accepted and handled counters of the next sample are subtracted
   * from it to get dropped connections per second; the first sample only fills this field and is
   * not printed.
   */
  private NginxServerModel previousNginxServerModel = null;
  /**
   * Obtained at the start of parseOption; proxy user, password, host, port and host header are
   * written into it there.
   */
  private GenericRestConfiguration genericRestConfig = null;
  
  /**
   * Set by -V/--isVersion. It is passed to the server model constructors, and printData adds
   * percentage stats for plain nginx only when it is true.
   */
  public boolean version=false;

  /**
   * Server-mode constructor; startMonitor later takes the arguments and the output stream from
   * this server object.
   */
  public cm_nginx_monitor(Server server)
  {
    this.server = server;
    className = "cm_nginx_monitor";
    debugLogfileName = "cm_nginx_monitor_debug";
    errorLogfileName = "cm_nginx_monitor_error";
    monParam = server.monParameters;
    // Configuration runs before the base model is created, and the inherited vector separator is
    // copied into the model afterwards; parseUpstreamResponse reads it back to join upstream and
    // peer names.
    this.configureLogsAndParam(server.monParameters);
    baseModelImpObj = new NginxBaseInputModelImpl();
    printLevel = "data";
    baseModelImpObj.setVectorSeparator(strVectorSeparator);
    setLogger(cmonLog);
  }

  /**
   * Constructor used by main. Passing null parameters leaves monParam and server null, so output
   * and looping depend on main setting outToClient and isFromMain.
   */
  public cm_nginx_monitor()
  {
    className = "cm_nginx_monitor";
    debugLogfileName = "cm_nginx_monitor_debug";
    errorLogfileName = "cm_nginx_monitor_error";
    baseModelImpObj = new NginxBaseInputModelImpl();
    this.configureLogsAndParam(null);
    printLevel = "data";
    baseModelImpObj.setVectorSeparator(strVectorSeparator);
    setLogger(cmonLog);
  }

  /**
   * Executor-mode constructor. server stays null, so startMonitor and runOnce take the executor
   * branches, including the isMonitorOver check in place of the heartbeat.
   */
  public cm_nginx_monitor(MonitorExecutor executor)
  {
    this.executor = executor;
    className = "cm_nginx_monitor";
    debugLogfileName = "cm_nginx_monitor_debug";
    errorLogfileName = "cm_nginx_monitor_error";
    monParam = executor.getMonParameters();
    this.configureLogsAndParam(executor.getMonParameters());
    baseModelImpObj = new NginxBaseInputModelImpl();
    printLevel = "data";
    baseModelImpObj.setVectorSeparator(strVectorSeparator);
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor()
  {
    try
    {
      // Clearing isFromMain makes runOnce's loop depend on monParam alone, stopping once monParam
      // reports an interrupt.
      isFromMain = false;
      String args = null;
      cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
      // Only the server branch assigns outToClient here; in executor mode the stream comes from
      // elsewhere in the inherited code.
      if(server != null) // if running as separate Server
      {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called." + "Running on a separate Thread args = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        args = server.monParameters.cmdArgs;
      }
      else // if running as Executor
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        args = executor.getMonParameters().cmdArgs;
      }

      // The whole argument string is split into an argv-style array so the Getopt parsing below
      // works the same way as when main passes real command-line arguments.
      this.parseOption(cmonUtils.convertStringTOStringArray(args));
      
      // Header mode fetches once, sends the vector list and closes; any other print level enters
      // the continuous loop.
      if(printLevel.equalsIgnoreCase("header"))
      {
        this.printVector();
        this.closeMonitor();
      }
      else
      {
        this.runOnce();
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }
  
  @Override
  public boolean parseOption(String argv[])
  {
    genericRestConfig = getGenericRestConfiguration();
    
    cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
    try
    {
      boolean hasUrl      = false;
      boolean hasInterval = false;
      boolean hasStatsName= false;
      boolean hasVecPrefix= false;
      boolean hasProxyUrl = false;
      boolean hasProxyPwd = false;
      boolean hasUserOpt  = false;
      boolean hasNginxType= false;
      boolean hasHostHeader = false;

      // Each long option maps to the same character as its short form, so --url and -U reach the
      // same case below.
      LongOpt[] longOptions = new LongOpt[11];

      longOptions[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOptions[1] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longOptions[2] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOptions[3] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longOptions[4] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longOptions[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOptions[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOptions[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOptions[8] = new LongOpt("type", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOptions[9] = new LongOpt("hostHeader", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longOptions[10] = new LongOpt("isVersion", LongOpt.NO_ARGUMENT, null, 'V');

      // In the short-option string a letter followed by a colon takes an argument; D and V are
      // plain flags.
      Getopt g = new Getopt(className, argv, "U:i:S:X:T:P:K:t:H:DV", longOptions);
      g.setOpterr(false); // We'll do our own error handling
      int retVal;
      String optArg;
      // getopt returns -1 once all options are consumed; options that are not recognised arrive as
      // '?'.
      while ((retVal = g.getopt()) != -1)
      {
        switch (retVal)
        {
          case 'U':
            // getAndCheckOptArg is given whether this option was already seen and returns the
            // argument text to use.
            optArg = getAndCheckOptArg(hasUrl, (char) retVal, g);
            String arrUrl[] = optArg.split(",");
            baseModelImpObj.setURLPath(arrUrl);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the baseURLPath = " + arrUrl.length);       
            hasUrl = true;
            break;

          case 'i':
            optArg = getAndCheckOptArg(hasInterval, (char) retVal, g);
            // The validated value is used as milliseconds: runOnce sleeps for it, and the rate
            // calculations divide by it and multiply by 1000.
            interval = cmonUtils.ValidateInterval(optArg);
            baseModelImpObj.setInterval(interval);
            hasInterval = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
            break;
            
          case 'S':
            optArg = getAndCheckOptArg(hasStatsName, (char) retVal, g);
            baseModelImpObj.setStatsType( (String) optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the stats type = " + optArg);
            hasStatsName = true;
            break;
            
          case 'X':
            optArg = getAndCheckOptArg(hasVecPrefix, (char) retVal, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + optArg);
            // The literal NOPREFIX, in any case, becomes an empty prefix.
            if(optArg.equalsIgnoreCase("NOPREFIX")) 
              optArg="";
            baseModelImpObj.setVectorPrefix( (String) optArg);          
            hasVecPrefix = true;
            break;
            
          case 'T':
            optArg = getAndCheckOptArg(hasProxyUrl, (char) retVal, g);
            baseModelImpObj.setProxyURL( (String) optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxy url  = " + optArg);
            hasProxyUrl = true;
            break;
            
          case 'P':
            optArg = getAndCheckOptArg(hasProxyPwd, (char) retVal, g);
            // The password passes through genericRestConfig and the base model receives whatever
            // its getter returns, so both hold the same value.
            genericRestConfig.setProxyPassword((String)optArg);
            baseModelImpObj.setProxyPassword(genericRestConfig.getProxyPassword());
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the prxy password  = " + genericRestConfig.getProxyPassword());
            hasProxyPwd = true;
            break;
            
          case 'K':
            optArg = getAndCheckOptArg(hasUserOpt, (char) retVal, g);
            genericRestConfig.setProxyUser((String)optArg);
            baseModelImpObj.setProxyUserName(genericRestConfig.getProxyUser());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the prxy user name = " + genericRestConfig.getProxyUser());
            hasUserOpt = true;
            break;
            
          case 't':
            optArg = getAndCheckOptArg(hasNginxType, (char) retVal, g);
            baseModelImpObj.setNginxType( (String) optArg);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the nginx type  = " + optArg);           
            hasNginxType = true;
          
            break;
            
          case 'H':
            optArg = getAndCheckOptArg(hasHostHeader, (char) retVal, g);
            // The host header list is replaced with a single entry holding this argument.
            ArrayList<String> header = new ArrayList<>();
            header.add((String)optArg);
            genericRestConfig.setURLHeadersList(header);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host header = " + genericRestConfig.getURLHeadersList());
            hasHostHeader = true;
            break;
            
          case 'D':
            // Switches on debug logging through the shared configuration rather than a field of
            // this class.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'V':
            version = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the version flag  = " + version);
            break;

          // Because opterr is off, an unknown option only produces a debug log line and parsing
          // continues with the next option.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;

          default:
            break;
        }
      }
      String msg = null;
      // The checks after the loop run in a fixed order: URL, type, type value, stats type presence
      // and value for nginxPlus, the type and stats combination, URL count, then proxy format.
      if(!hasUrl)
      {
        msg = "Mandatory option [-U/--url <url>] is missing";
        Utils.logErrorMsg(className, outToClient, "ERR_E203", msg, executor, cmonLog);
        usage("Mandatory option [-U/--url <url>] is missing.");
      }
      if (!hasNginxType)
      {
        usage("Mandatory option [-t/--type <nginxType>] is missing.");
      }
      // The type is compared case-insensitively, so "NGINXPLUS" is accepted; anything other than
      // nginx or nginxPlus is rejected.
      if (!baseModelImpObj.getNginxType().equalsIgnoreCase("nginx") && !baseModelImpObj.getNginxType().equalsIgnoreCase("nginxPlus"))
      {       
        usage("Mandatory option [-t/--type <nginxType>] should be nginx or nginxPlus.");
      }
      if (baseModelImpObj.getNginxType().equalsIgnoreCase("nginxPlus") && !hasStatsName)
      {       
        usage("Mandatory option [-S/--statsName <statsType>] is missing.");
      }

      // nginxPlus needs one of four stats types, matched case-insensitively; each selects a parser
      // in parseResponseJsonAndSetData.
      if (baseModelImpObj.getNginxType().equalsIgnoreCase("nginxPlus") && !(baseModelImpObj.getStatsType().equalsIgnoreCase("serverzone") || baseModelImpObj.getStatsType().equalsIgnoreCase("upstream") || baseModelImpObj.getStatsType().equalsIgnoreCase("cache") || baseModelImpObj.getStatsType().equalsIgnoreCase("serverPlus")))
      {       
        usage("Mandatory option [-S/--statsName <statsType>] should be one of them <serverPlus, serverzone, upstream, cache>.");
      }
      
      // stats type serverplus is not a valid combination with type nginx
      if (baseModelImpObj.getNginxType().equalsIgnoreCase("nginx") && baseModelImpObj.getStatsType().equalsIgnoreCase("serverplus"))
      {       
        usage("'serverplus' can not be configure with 'nginx' type.");
      }
      
      // serverplus merges one JSON document per URL, for example a connections endpoint and a
      // requests endpoint, so fewer than two URLs is rejected.
      if (baseModelImpObj.getNginxType().equalsIgnoreCase("nginxPlus") && baseModelImpObj.getStatsType().equalsIgnoreCase("serverplus") && baseModelImpObj.getURLPath().length < 2) 
      {
        usage("For NginxPlus and statstype serverplus, mandatory 2 URL's are requiered for fetching data.");
      }
      
      if (hasProxyUrl)
      {
        // The proxy must be "host:port". For example "proxyhost:3128" splits into "proxyhost" and
        // "3128"; text without a colon yields one element and is rejected.
        String proxyDetails[] = baseModelImpObj.getProxyURL().split(":");
        if(proxyDetails.length < 2)
        { 
          msg = "Proxy Url should contain Proxy IP and Port as = IP:Port";
          Utils.logErrorMsg(className, outToClient, "ERR_E362", msg, executor, cmonLog);
          usage(msg); 
        }
        
        genericRestConfig.setProxyHost(proxyDetails[0]);
        try {
          // Only text that is not a number is caught here; any value Integer.parseInt accepts is
          // passed on as the port.
          genericRestConfig.setProxyPort(Integer.parseInt(proxyDetails[1]));
        }catch(NumberFormatException ex) {
          msg = "Proxy Port should be numeric and value should be less then 65535.";
          Utils.logErrorMsg(className, outToClient, "ERR_E363", msg, executor, cmonLog);
          usage("proxy Port "+proxyDetails[1]+" should be numeric and value should be less then 65535.");
        }
      }

    }
    catch (Exception e)
    {
      // Any exception thrown during parsing or validation is logged with code ERR_E270 and the
      // monitor is closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "", "", "", "Exception in parsing arguments", e);
      this.closeMonitor();
    }
    return true;
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLog(className, "runOnce", "", "", "method called.");

    String response = null;
    try
    {
      // Get response from URL, Tokenize it and create a vectorModelMap which will be uded by VectorModel for printing result
      while ((monParam != null && !monParam.isInterrupted() || isFromMain))
      {
        // isTestOver returning 1 means the run has finished. closeMonitor is called, but the rest
        // of this pass still follows in the code below.
        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " +  strTestRun);
          this.closeMonitor();
        }

        // Only the first URL is requested here; serverplus fetches the remaining URLs inside its
        // own parser.
        response = this.sendRequestToServer(baseModelImpObj.getURLPath()[0]);
        if (response == null || response.equals(""))
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E125", "Response not found from url", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "Response not found from url = " + baseModelImpObj.getURLPath() + " hence going to close monitor.");
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Response not found from url = " + baseModelImpObj.getURLPath() + " hence going to close monitor.");
          this.closeMonitor();
        }
        
        
        boolean isDataParsed = false;
        // Anything other than plain nginx (that is, nginxPlus) is expected to return JSON and is
        // dispatched by stats type; plain nginx is parsed as stub-status text.
        if (!baseModelImpObj.getNginxType().equalsIgnoreCase("nginx"))
        {
          JSONObject jsonResponseObj = getJSONObject(response);
          // A response that getJSONObject cannot turn into an object returns from runOnce
          // directly, ending polling without the closeMonitor call used by the other failure
          // paths.
          if(jsonResponseObj == null)
          {
            cmonLog.errorLog(className, "printVector", "", "", "Response is not in JSON format, found from url = " + baseModelImpObj.getURLPath());
            return ;
          }
          isDataParsed = parseResponseJsonAndSetData(jsonResponseObj);
        }
        else
        {
          isDataParsed = parseResponseStrAndSetData(response);
        }
        
        // Data is sent only after a successful parse; a parse failure logs ERR_E318 and closes the
        // monitor.
        if (isDataParsed)
          printData();
        else
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E318", "error in parsing response", executor, cmonLog);
          cmonLog.errorLog(className, "runOnce", "", "", "error in parsing response = " + response);
          this.closeMonitor();
        }
        
        // The liveness check comes after printing, so the sample just built is sent before a
        // closed connection or a finished executor stops the loop.
        if(server != null) // if running as Server
        {
          if (this.server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            this.closeMonitor();
            return;
          }
        }
        else // if running as Executor
        {
          if(executor != null && executor.isMonitorOver())
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E294", "Unable to read heartbeat from ns", executor, cmonLog);
            cmonLog.debugLog(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
            this.closeMonitor();
            return;
          }
        }
        
        // here reset values in model i.e. initModel function to reset previous value, here previous means checked value
        if (!baseModelImpObj.getNginxType().equalsIgnoreCase("nginx"))
        {
          initModel();
        }
    
        cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
        // interval is in milliseconds; an interrupt during the sleep ends up in the catch below,
        // which closes the monitor.
        Thread.sleep(interval);
        
        // Clearing after the sleep means the next pass starts from an empty map, so a vector
        // absent from the next response is missing from printData's vectorMap and is reported as
        // deleted.
        vectorModelMap.clear();
      }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      this.closeMonitor();
    }
  }
  

  
  /**
   * Builds one NginxServerZoneModel per key under server_zones, with the zone name as the vector
   * name. Counters are passed to the setters as read, while sent and received bytes are converted
   * through getKBPSValueFromBytes. A missing server_zones object or a value that is not numeric
   * throws, and the method then returns false.
   */
  private boolean parseServerZoneResponse(org.json.simple.JSONObject response) {
    cmonLog.debugLog(className, "parseServerZoneResponse", "", "", "method called.");
    try 
    {
      JSONObject jsonRes = null;
      JSONObject zones = (JSONObject) response.get("server_zones");
      Set<String> zoneNames = zones.keySet();
      
      for (String key : zoneNames)
      {
        jsonRes           = (JSONObject)zones.get(key);
        NginxServerZoneModel model;
        
        if(vectorModelMap.containsKey(key))
        {
          model = (NginxServerZoneModel) (vectorModelMap.get(key));
        }
        else
        {
          model = new NginxServerZoneModel();
        }
          
        
        Set<String> keysSet = jsonRes.keySet();
        for (String _key : keysSet)
        {
          if (_key.equals("responses"))
          {
            JSONObject responses = (JSONObject)jsonRes.get("responses");
            Set<String> responseCodes = responses.keySet();
            for (String responseCode : responseCodes)
            {
              // The response code buckets are matched exactly; any other key inside responses is
              // ignored.
              if (responseCode.equals("1xx"))
              {
                model.setResponse1XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
              }else if (responseCode.equals("2xx"))
              {
                model.setResponse2XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
              }else if (responseCode.equals("3xx"))
              {
                model.setResponse3XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
              }else if (responseCode.equals("4xx"))
              {
                model.setResponse4XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
              }else if (responseCode.equals("5xx"))
              {
                model.setResponse5XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
              }else if (responseCode.equals("total"))
              {
                model.setResponsePerSec( Double.parseDouble(responses.get(responseCode).toString()));
              }
            }
          }else if (_key.equals("received"))
          {
            // Received bytes become kilobytes per second over the configured interval.
            model.setRecievedThroughput(getKBPSValueFromBytes(jsonRes.get(_key).toString()));
          }else if (_key.equals("requests"))
          {
            model.setRequestPerSec( Double.parseDouble(jsonRes.get(_key).toString()));
          }else if (_key.equals("sent"))
          {
            model.setTransmittedThroughput(getKBPSValueFromBytes(jsonRes.get(_key).toString()));
          }else if (_key.equals("discarded"))
          {
            model.setDiscardedRequestPerSec( Double.parseDouble(jsonRes.get(_key).toString()));
          }else if (_key.equals("processing"))
          {
            // Parsed with Long.parseLong, so a fractional value here throws and fails the whole
            // zone parse.
            model.setCurrentRequest( Long.parseLong(jsonRes.get(_key).toString()));
          }
        }
        cmonLog.debugLog(className, "parseServerZoneResponse", "", "", "server zone model object = " + model.toString());
        vectorModelMap.put(key, model);
      }
      return true;
    } catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseServerZoneResponse", "", "", "Exception in parsing server zone response = ", e);
      return false;
    }
  }
  
  /**
   * Converts a byte count to kilobytes per second over the interval. For example 2048000 bytes
   * with a 10000 ms interval gives 2048000/1024 = 2000 KB, then 2000/10000*1000 = 200. Text that
   * is not numeric returns 0.0; because the arithmetic is in double, a zero interval produces
   * Infinity or NaN instead of an exception.
   */
  private double getKBPSValueFromBytes(String bytesString)
  {
    try
    {
      double bytes = Double.parseDouble(bytesString);
      double kbytes = bytes / 1024;
      double kbps = kbytes / interval * 1000;      
      return kbps;
    }catch(Exception ex)
    {
      return 0.0;
    }
  }
  
  /**
   * Picks the parser by stats type, case-insensitively. A stats type that matches none of the four
   * returns false, which runOnce treats as a parse error.
   */
  private boolean parseResponseJsonAndSetData(org.json.simple.JSONObject response)
  {
    cmonLog.debugLog(className, "parseResponseJsonAndSetData", "", "", "method called.");
    try 
    {
      if (baseModelImpObj.getStatsType().equalsIgnoreCase("serverzone"))
        return parseServerZoneResponse(response);
      else if (baseModelImpObj.getStatsType().equalsIgnoreCase("upstream"))
        return parseUpstreamResponse(response);
      else if (baseModelImpObj.getStatsType().equalsIgnoreCase("cache"))
        return parseCacheResponse(response);
      else if (baseModelImpObj.getStatsType().equalsIgnoreCase("serverplus"))
        return parseAndSetServerPlusResponse(response);
      
      return false;
    } 
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseResponseJsonAndSetData", "", "", "Exception in parsing response = ", e);
      return false;
    }
  }
  
  /**
   * Merges top-level fields from the responses of every configured URL into one
   * NginxPlusServerModel stored under custom_monitor. The caller's response covers the first URL,
   * and each later URL is fetched at the end of a loop pass. A field that appears in more than one
   * response takes the value from the later one.
   */
  private boolean parseAndSetServerPlusResponse(JSONObject response)
  {
    cmonLog.debugLog(className, "parseAndSetServerPlusResponse", "", "", "method called.");
    try 
    {
      // The loop index starts at 1 because the response for URL index 0 is already in hand; index
      // i is the next URL to fetch.
      NginxPlusServerModel model = new NginxPlusServerModel(version);
      /* 
       *  'accepted': 1, 'dropped': 0, 'active': 1, 'idle': 0 
       *  "requests":{"total":292627,"current":3}}
      */
      for(int i = 1; i <= baseModelImpObj.getURLPath().length ; i++)
      {
        // A response that was not JSON is null here; that pass sets nothing and the loop moves on
        // to the next URL.
        if(response != null)
        {
          if(response.get("accepted") != null)
            model.setAcceptedConnPerSec(Double.parseDouble(response.get("accepted").toString()));
          
          if(response.get("dropped") != null)
            model.setDroppedConnPerSec(Double.parseDouble(response.get("dropped").toString()));
          
          if(response.get("active") != null)
            model.setActiveConnection(Long.parseLong(response.get("active").toString()));
          if(response.get("idle") != null)
            model.setIdleConnection(Long.parseLong(response.get("idle").toString()));
          if(response.get("total") != null)
            model.setRequestPerSec(Double.parseDouble(response.get("total").toString()));
          // "current" is only used together with "total": a missing "total" throws outside the
          // inner try, and the method then returns false.
          if(response.get("current") != null)
          {
            // Both values are long, so the division truncates before the result is stored as a
            // double. For example total 292627 and current 3 gives 97542. A current of 0 throws
            // ArithmeticException, which is swallowed, so the value stays 0.
            long totalRequests=Long.parseLong(response.get("total").toString());
            long activeConn=Long.parseLong(response.get("current").toString());
            double reqPerConn=0;
            try { reqPerConn = totalRequests / activeConn; }catch(Exception ex) {}
            model.setReqPerConn(reqPerConn);
          }
          
        }
        
        // Leaving the loop on the last index stops it from indexing past the end of the URL array.
        if(i == baseModelImpObj.getURLPath().length)
          break;
        String resonseStr = this.sendRequestToServer(baseModelImpObj.getURLPath()[i]);
        response = getJSONObject(resonseStr);
        if(response == null)
          cmonLog.errorLog(className, "parseAndSetServerPlusResponse", "", "", "Response is not in JSON format, found from url = " + baseModelImpObj.getURLPath());
      }
      
      // Idle percentage is idle/(active+idle)*100. For example active 1 and idle 3 gives 25.0; the
      // check on active avoids this step when no active connections were reported.
      if(model.getActiveConnection() != 0 )
      {
        long activeConn=model.getActiveConnection();
        long idleConn=model.getIdleConnection();
        model.setWaitingIdleConnPct((idleConn/(double)(activeConn+idleConn))*100);
      }
      
      cmonLog.debugLog(className, "parseAndSetServerPlusResponse", "", "", "ServerPlus Data - "+model.toString());
      
      // Stored under the fixed key custom_monitor, which printData prints without an id or prefix.
      vectorModelMap.put("custom_monitor", (NginxModel) model);
      return true;
    } catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAndSetServerPlusResponse", "", "", "Exception in parsing response = ", e);
    }
    
    return false;
  }
  

  /**
   * Builds one NginxCacheModel per key under caches. size and max_size are converted from bytes to
   * megabytes by dividing by 1048576, so 5242880 becomes 5.0. Each nested bucket (hit, stale,
   * updating, revalidated, miss, expired, bypass) passes response counts through as read and
   * divides byte counts by 1024.
   */
  private boolean parseCacheResponse(org.json.simple.JSONObject response)
  {
    cmonLog.debugLog(className, "parseCacheResponse", "", "", "method called.");
    try 
    {
      JSONObject jsonRes = null;
      JSONObject caches = (JSONObject) response.get("caches");
      Set<String> cacheNames = caches.keySet();
      
      for (String key : cacheNames)
      {
        NginxCacheModel model;
        if(vectorModelMap.containsKey(key))
          model = (NginxCacheModel) (vectorModelMap.get(key));
        else
          model = new NginxCacheModel();
        
        jsonRes = (JSONObject) caches.get(key);
        Set<String> dataKey = jsonRes.keySet();
        
        for (String actualData : dataKey)
        {
          if (actualData.equals("size"))
          {
            model.setCacheSize(Double.parseDouble(jsonRes.get(actualData).toString())/(double)(1024 * 1024));
          } else if (actualData.equals("max_size"))
          {
            model.setMaxCacheSize(Double.parseDouble(jsonRes.get(actualData).toString())/(double)(1024 * 1024));
          } else if (actualData.equals("hit"))
          {
             JSONObject hitStats = (JSONObject) jsonRes.get("hit");
             Set<String> hitStatsKeys = hitStats.keySet();
             for (String _key : hitStatsKeys)
             {
               // Only responses and bytes are read for hit, stale, updating and revalidated; miss,
               // expired and bypass also read the two written fields.
               if (_key.equals("responses"))
               {
                 model.setHitsPerSec(Double.parseDouble(hitStats.get(_key).toString()));
               } else if (_key.equals("bytes"))
               {
                 model.setAvgHitResponse(Double.parseDouble(hitStats.get(_key).toString())/1024 );
               } 
             }
          } else if (actualData.equals("stale"))
          {
            JSONObject hitStats = (JSONObject) jsonRes.get("stale");
            Set<String> hitStatsKeys = hitStats.keySet();
            for (String _key : hitStatsKeys)
            {
              if (_key.equals("responses"))
              {
                model.setStaleResponsesPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes"))
              {
                model.setAvgStaleResponse(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }
            }
          } else if (actualData.equals("updating"))
          {
            JSONObject hitStats = (JSONObject) jsonRes.get("updating");
            Set<String> hitStatsKeys = hitStats.keySet();
            for (String _key : hitStatsKeys)
            {
              if (_key.equals("responses"))
              {
                model.setUpdatingResponsesPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes"))
              {
                model.setAvgUpdatingResponsesPerSec(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }
            }
          }else if (actualData.equals("revalidated"))
          {
            JSONObject hitStats = (JSONObject) jsonRes.get("revalidated");
            Set<String> hitStatsKeys = hitStats.keySet();
            for (String _key : hitStatsKeys)
            {
              if (_key.equals("responses"))
              {
                model.setRevalidatedResponsesPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes"))
              {
                model.setAvgRevalidatedDataRead(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }
            }
          }else if (actualData.equals("miss"))
          {
            JSONObject hitStats = (JSONObject) jsonRes.get("miss");
            Set<String> hitStatsKeys = hitStats.keySet();
            for (String _key : hitStatsKeys)
            {
              if (_key.equals("responses"))
              {
                model.setMissesPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes"))
              {
                model.setAvgMissResponse(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }else if (_key.equals("responses_written"))
              {
                model.setMissResponsesWrittenPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes_written"))
              {
                model.setAvgMissResponseWrite(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }
            }
          }else if (actualData.equals("expired"))
          {
            JSONObject hitStats = (JSONObject) jsonRes.get("expired");
            Set<String> hitStatsKeys = hitStats.keySet();
            for (String _key : hitStatsKeys)
            {
              if (_key.equals("responses"))
              {
                model.setExpiredResponsesPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes"))
              {
                model.setAvgExpiredResponse(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }else if (_key.equals("responses_written"))
              {
                model.setExpiredResponsesWrittenPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes_written"))
              {
                model.setAvgExpiredResponseWrite(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }
            }
          }else if (actualData.equals("bypass"))
          {
            JSONObject hitStats = (JSONObject) jsonRes.get("bypass");
            Set<String> hitStatsKeys = hitStats.keySet();
            for (String _key : hitStatsKeys)
            {
              if (_key.equals("responses"))
              {
                model.setBypassResponsesPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes"))
              {
                model.setAvgBypassResponse(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }else if (_key.equals("responses_written"))
              {
                model.setBypassResponsesWrittenPerSec(Double.parseDouble(hitStats.get(_key).toString()));
              }else if (_key.equals("bytes_written"))
              {
                model.setAvgBypassResponseWrite(Double.parseDouble(hitStats.get(_key).toString())/1024 );
              }
            }
          }
        } // end of for
        cmonLog.debugLog(className, "parseServerZoneResponse", "", "", "cache model object = " + model.toString());
        // The cache name becomes the vector name, so a cache that disappears from a later response
        // is reported through the delete-vector path in printData.
        vectorModelMap.put(key, model);
      } 
      return true;
    } catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseCacheResponse", "", "", "Exception in parsing cache response = ", e);
      return false;
    }
  }

  /**
   * Walks upstreams and then each upstream's peers array. Every peer becomes one
   * NginxUpstreamModel named upstream + separator + peer server, so "backend" with peer
   * "app1:8011" becomes one vector per peer. A missing upstreams, peers or server field throws,
   * and the method then returns false.
   */
  private boolean parseUpstreamResponse(org.json.simple.JSONObject response)
  {
    cmonLog.debugLog(className, "parseUpstreamResponse", "", "", "method called response OBJ = . " + response);
    try
    {
      JSONObject jsonOBJ = null;
     /* 
      {"upstreams":{"uname1":{"peers":[{"id":0,"server":"127.0.0.1:8011","responses":{"1xx":0,"2xx":0,"3xx":0,"4xx":1,"5xx":0,"total":1},"health_checks":{"checks":0,"fails":0,"unhealthy":0,"last_passed":true}}] }}}*/
      JSONObject responseArray=(JSONObject) response.get("upstreams");
      Iterator iUPNameList=responseArray.keySet().iterator();
      JSONArray peers=null;
      NginxUpstreamModel model=null;
      String upstreamName=null;
      String vectorName=null;
      while(iUPNameList.hasNext())
      {
        upstreamName=(String) iUPNameList.next();
        jsonOBJ=(JSONObject) responseArray.get(upstreamName);
        peers=(JSONArray) jsonOBJ.get("peers");
        Iterator iPeers=peers.iterator();
                
        while(iPeers.hasNext())
        {
          jsonOBJ=(JSONObject) iPeers.next();
          Set<String> keysSet = jsonOBJ.keySet();
          // The peer's server value is part of the vector name, so two peers with the same server
          // in one upstream share one model and the later one's fields overwrite.
          String server=jsonOBJ.get("server").toString();
          vectorName=upstreamName+baseModelImpObj.getVectorSeparator()+server;
          if(vectorModelMap.containsKey(vectorName))
            model = (NginxUpstreamModel) (vectorModelMap.get(vectorName));
          else  
            model = new NginxUpstreamModel();
                  
          for (String _key : keysSet)
          {
            if (_key.equals("active"))
            {
              model.setActiveConn(Long.parseLong(jsonOBJ.get("active").toString()));
            }
            else if (_key.equals("requests"))
            {
              model.setRequestsPerSec(Double.parseDouble(jsonOBJ.get("requests").toString()));
            }
            else if (_key.equals("sent"))
            {
              model.setTransmittedThroughput(getKBPSValueFromBytes(jsonOBJ.get("sent").toString()));
            }
            else if (_key.equals("received"))
            {
              model.setReceivedThroughput(getKBPSValueFromBytes(jsonOBJ.get("received").toString()));
            }
            else if (_key.equals("fails"))
            {
              model.setFailedReqPerSec(Double.parseDouble(jsonOBJ.get("fails").toString()));
            }
            else if (_key.equals("unavail"))
            {              
              model.setServerUnavailPerSec(Double.parseDouble(jsonOBJ.get("unavail").toString()));
            }
            else if (_key.equals("backup"))
            {
              // backup is encoded as a byte: the text "false" gives 2, anything else gives 1.
              String isBackup = jsonOBJ.get("backup").toString();
              if (isBackup.equals("false"))
                model.setBackUpStatus((byte) 2);
              else
                model.setBackUpStatus((byte) 1);
            }
            else if (_key.equals("state"))  //Dont know the proper type of this field
            {
              // Known states map to 1 (up) through 5 (unhealthy); any other state leaves the
              // model's status as it was.
              String state = jsonOBJ.get("state").toString();
              if (state.equals("up"))
                model.setServerStatus((byte) 1);
              else if (state.equals("draining"))
                model.setServerStatus((byte) 2);
              else if (state.equals("down"))
                model.setServerStatus((byte) 3);
              else if (state.equals("unavail"))
                model.setServerStatus((byte) 4);
              else if (state.equals("unhealthy"))
                model.setServerStatus((byte) 5);
            }else if (_key.equals("responses"))
            {
              JSONObject responses = (JSONObject)jsonOBJ.get("responses");
              Set<String> responseCodes = responses.keySet();
              for (String responseCode : responseCodes)
              {
                if (responseCode.equals("1xx"))
                {
                  model.setResponse1XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
                }else if (responseCode.equals("2xx"))
                {
                  model.setResponse2XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
                }else if (responseCode.equals("3xx"))
                {
                  model.setResponse3XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
                }else if (responseCode.equals("4xx"))
                {
                  model.setResponse4XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
                }else if (responseCode.equals("5xx"))
                {
                  model.setResponse5XXPerSec( Double.parseDouble(responses.get(responseCode).toString()));
                }else if (responseCode.equals("total"))
                {
                  model.setResponsePerSec( Double.parseDouble(responses.get(responseCode).toString()));
                }
              }
            }else if (_key.equals("health_checks"))
            {
              JSONObject healthChecks = (JSONObject)jsonOBJ.get("health_checks");
              Set<String> healthChecksKeys = healthChecks.keySet();
              for (String healthCheckName : healthChecksKeys)
              {
                if (healthCheckName.equals("checks"))
                {
                  model.setHealthCheckReqPerSec( Double.parseDouble(healthChecks.get(healthCheckName).toString()));
                }else if (healthCheckName.equals("fails"))
                {
                  model.setFailedHealthCheckReqPerSec( Double.parseDouble(healthChecks.get(healthCheckName).toString()));
                }else if (healthCheckName.equals("unhealthy"))
                {
                  model.setUnhealhtyServerOccurancePerSec( Double.parseDouble(healthChecks.get(healthCheckName).toString()));
                }else if (healthCheckName.equals("last_passed"))
                {
                  // last_passed true gives 1, anything else gives 2.
                  if (healthChecks.get(healthCheckName).toString().equals("true"))
                    model.setLastCheckServerStatus((byte) 1);
                  else
                    model.setLastCheckServerStatus((byte) 2);
                }
              }
            }
          }
          // put data in model map
          vectorModelMap.put(vectorName, model);          
        }
      }
      return true;
    } catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseUpstreamResponse", "", "", "Exception in parsing upstream response = ", e);
      return false;
    }
  }
  
  
  /**
   * Calls clear on every model in the map; runOnce calls it only for nginxPlus, before the sleep,
   * and the map itself is emptied after the sleep.
   */
  private void initModel()
  {
    // call model's function to set all output metric as zero
    NginxModel model = null;
    for (Map.Entry entry : vectorModelMap.entrySet())
    {
      model = (NginxModel) entry.getValue();
      model.clear();
    }
  }

  private void printData()
  {
    cmonLog.debugLog(className, "printData", "", "", "method called.");
    boolean newVectorDueToNACheck = false;
    String result;
    ArrayList<String> arrAllVectorList = new ArrayList<String>();
    int vecId;
    try
    {
      // SAMPLE_BEGIN and SAMPLE_END frame the sample only when more than one sample is configured
      // and monParam exists, which excludes runs started from main.
      if(monParam != null && monParam.getNumSamples() > 1)
        this.sendData("SAMPLE_BEGIN" + "\n");
      
      if(vectorModelMap.size() > 0)
      {
        
        HashMap<String, String> vectorMap = new HashMap<String, String>();
        Set<Map.Entry<String, NginxModel>> vectorMapSet = vectorModelMap.entrySet();
        for (Map.Entry<String, NginxModel> entry : vectorMapSet)
        {
          newVectorDueToNACheck = false;
          NginxModel modelObj = entry.getValue();  
          String vectorName = entry.getKey();
          baseModelImpObj.setVectorName(vectorName);
          if(vectorName.equals("custom_monitor"))
          {
            if(!baseModelImpObj.getStatsType().equalsIgnoreCase("serverplus"))
            {
              // The first plain-nginx sample has no earlier counters to subtract, so it is only
              // remembered; with no other vector the list stays empty and "Sample is not captured"
              // is logged.
              if(previousNginxServerModel == null)
              {
                previousNginxServerModel = (NginxServerModel) modelObj;
                continue;
              }
              else
              {
                NginxServerModel currentNginxServerModel = (NginxServerModel) modelObj;
                double currentRecievedAcceptConnection = currentNginxServerModel.getAcceptedConnection();
                double currentHandledConnection = currentNginxServerModel.getHandledConnection();
              
                double prevRecievedAcceptConnection = previousNginxServerModel.getAcceptedConnection();
                double prevHandledConnection = previousNginxServerModel.getHandledConnection();

                // (currentRecievedAcceptConnection-prevRecievedAcceptConnection)-(currentHandledConnection-prevHandledConnection)    /    (interval/1000))
                
                double droppedConnection = (currentRecievedAcceptConnection - prevRecievedAcceptConnection) - (currentHandledConnection - prevHandledConnection);
                currentNginxServerModel.setDroppedConnections(droppedConnection / (interval/1000.0));
              
                
                // if version is provided from advanced option then calculate percentage value of these stats
                if(version  && currentNginxServerModel.getActiveConnections()>0)
                {
                  // For example idle 2 and active 8 gives 25.0 waiting percent. The dropped
                  // percentage uses the raw dropped delta against active connections, so a delta
                  // of 2 gives 25.0 as well.
                  currentNginxServerModel.setWaitingIdleConnPct((double) currentNginxServerModel.getIdleConnection()/currentNginxServerModel.getActiveConnections()*100);
                  currentNginxServerModel.setDroppedConnPct( (droppedConnection/currentNginxServerModel.getActiveConnections())*100);
                }
                
                
                // The current sample becomes the base for the next delta.
                previousNginxServerModel = currentNginxServerModel;
                result = currentNginxServerModel.printResult();
              }
            }
            else
            {
              NginxPlusServerModel serverPlusModel = (NginxPlusServerModel) modelObj;
              result = serverPlusModel.printResult();
            }
            
            // custom_monitor is added without an id, skips prefixing and id assignment, and is not
            // added to vectorMap.
            arrAllVectorList.add(result);
            continue;
          }
          
          //We use prefix only in case of non "custom_monitor" (other than serverPlus) 
          if (vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
          {
            vectorName = new NginixAdapter(baseModelImpObj).getVectorNameWithPrefix();
            baseModelImpObj.setVectorName(vectorName);
          }

          // Ids are keyed by the name after prefixing; the flag marks that this line must carry
          // the name so the receiver can link the id to it.
          if (!vecSeqIDMap.containsKey(vectorName))
          {
            newVectorDueToNACheck = true;
            vecId = vecSeqIDs++;
            vecSeqIDMap.put(baseModelImpObj.getVectorName(), vecId);
          }
          cmonLog.debugLog(className, "printData", "", "", "result, Index = " + vecSeqIDMap.get(vectorName) + " ,vector Name = " + vectorName + " ,data = " + modelObj);

              // vectorMap collects every name sent in this sample; getDeleteVectorsFromSample
              // compares it with vecSeqIDMap to find names that vanished.
              if (!vectorMap.containsKey(vectorName))
                vectorMap.put(baseModelImpObj.getVectorName(), "");

              // If new vector is added send index and vector name along with data
              if(newVectorDueToNACheck)
                arrAllVectorList.add(vecSeqIDMap.get(baseModelImpObj.getVectorName()) +":"+ baseModelImpObj.getVectorName() + "|" + modelObj.printResult());
              else
                arrAllVectorList.add(vecSeqIDMap.get(baseModelImpObj.getVectorName()) +"|"+ modelObj.printResult());
            } // End Of for()
        // Each line is sent separately, in the map's iteration order.
        if (arrAllVectorList.size() > 0)// Send result
        {
          cmonLog.debugLog(className, "printData", "", "", "Result = " + arrAllVectorList.toString());
          
          for(String vectorStr : arrAllVectorList)
          {
           
            sendData(vectorStr);
          }
         
        }
        else
        {
          cmonLog.debugLog(className, "printData", "", "", "Sample is not captured");
        }
        
        //handle deleted vector
        String resultString = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, vectorMap);
        cmonLog.debugLog(className, "printData", "", "", "Delete vector message created = " + resultString);
        // An empty string means no vector disappeared, so no delete message is sent.
        if (!resultString.equals(""))
        {
          cmonLog.debugLogAlways(className, "printData", "", "", "Sending delete vector messsage for " +  resultString);
          sendData(resultString);
        }
       
      }
      
      if(monParam != null && monParam.getNumSamples() > 1)
        this.sendData("SAMPLE_END" + "\n");
      
    } 
    catch (Exception e)
    {
      // Any failure while building or sending, such as a write to a closed stream, is logged as a
      // closed connection, raised as a Critical event, and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", e);
      this.logEvent("Critical", "Connection closed by netstorm");
      this.closeMonitor();
    }
  }

  // This function is used to parse response string in case of non-plus
  private boolean parseResponseStrAndSetData(String response)
  {
    cmonLog.debugLog(className, "parseResponseStrAndSetData", "", "", "method called.");
    // Active connections: 1 
    // server accepts handled requests
    // 15 15 11
    // Reading: 0 Writing: 1 Waiting: 0
    try 
    {
      // The three markers are only a cheap shape check; text missing any of them is reported as an
      // invalid response.
      if (response.indexOf("Active connections:") > -1 && response.indexOf("server") > -1 && response.indexOf("Reading") > -1)
      {
        String arrData[] = response.split(" ");
      
        // A new model is built each time, so previousNginxServerModel keeps the old object
        // unchanged for the delta in printData.
        NginxServerModel model = new NginxServerModel(version);
        
        model.setActiveConnections(Long.parseLong(arrData[2]));
        model.setAcceptedConnection(Double.parseDouble(arrData[7]));
        model.setHandledConnection(Double.parseDouble(arrData[8]));
        // The cumulative requests counter is stored through the per-second setter as it is; no
        // division by the interval is applied here.
        model.setRequestPerSec(Double.parseDouble(arrData[9]));
        model.setRequestReading(Long.parseLong(arrData[11]));
        model.setRequestWritting(Long.parseLong(arrData[13]));
        model.setRequestWaiting(Long.parseLong(arrData[15]));
        
        // Requests per connection is requests/accepted, so 11 and 15 give about 0.733. An accepted
        // count of 0 gives Infinity or NaN, since both values are double.
        model.setRequestPerConnection(model.getRequestPerSec()/model.getAcceptedConnection());
        // With active 1, reading 0 and writing 1 this gives 0 idle connections.
        model.setIdleConnection(model.getActiveConnections()-(model.getRequestReading()+model.getRequestWritting()));
        // idle connection = active connection - (reading+writing) 
        cmonLog.debugLog(className, "parseResponseStrAndSetData", "", "", "model data = " + model.toString());
        vectorModelMap.put("custom_monitor", (NginxModel) model);
      } else
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E125", "Response not found from url", executor, cmonLog);
        cmonLog.errorLog(className, "parseResponseStrAndSetData", "", "", "Response = " + response + " from url =" + baseModelImpObj.getURLPath() + " is not a valid response.");
        return false;
      }
      
    } catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E125", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseResponseStrAndSetData", "", "", "Exeption in parsing response for url = " + baseModelImpObj.getURLPath(), e);
      return false;
    }    
    return true;
  }
  
  @Override
  public void usage(String errMsg)
  {
    logEvent("Critical", "Error:" + errMsg);
    closeMonitor();
  }

  private void printVector()
  {
    cmonLog.debugLog(className, "printVector", "", "", "method called.");
    String resultVectors = "";
    try 
    {
      // Print the vector list
      String response = this.sendRequestToServer(baseModelImpObj.getURLPath()[0]);
      // A null response throws here, and the catch below logs it and raises a Critical event.
      if(response.equals(""))
      {
        cmonLog.errorLog(className, "printVector", "", "", "Response not found from url = " + baseModelImpObj.getURLPath());
        return ;
      }
      
      JSONObject jsonResponseObj = getJSONObject(response);
      if(jsonResponseObj == null)
      {
        cmonLog.errorLog(className, "printVector", "", "", "Response is not in JSON format, found from url = " + baseModelImpObj.getURLPath()[0]);
        return ;
      }
      
      // Now get vector list from response
      boolean isParsedSuccess = parseResponseJsonAndSetData(jsonResponseObj);
      if (isParsedSuccess)
      {
        if (vectorModelMap.size() > 0)
        {
          Set<String> vecList = vectorModelMap.keySet();
          StringBuffer result = new StringBuffer();
          String arrtib;
          for (String strvec : vecList)
          {
            baseModelImpObj.setVectorName(strvec);
            // Ids are assigned here by the unprefixed map key, using the same counter as
            // printData.
            if (vecSeqIDMap.get(strvec) == null)
              vecSeqIDMap.put(strvec, vecSeqIDs++);//assing new VecID
            
            // The base model decides whether the listed name carries the prefix; the id stays
            // keyed by the unprefixed name.
            if(baseModelImpObj.isPrefixRequired())
              arrtib = ((Integer)vecSeqIDMap.get(strvec)).intValue() + ":" + new NginixAdapter(baseModelImpObj).getVectorNameWithPrefix();
            else
              arrtib = ((Integer)vecSeqIDMap.get(strvec)).intValue() + ":" + baseModelImpObj.getVectorName();

            result.append(arrtib).append(" ");
          }
          result.append('\n');
          resultVectors = result.toString();
          
          cmonLog.debugLog(className, "printVector", "", "", "result vectors" + resultVectors);
          
          if (!resultVectors.equals(""))
          {
            sendData(resultVectors);
          } else
          {
            // When parsing succeeds but finds no vectors, a warning line is still sent so the
            // receiver gets a reply.
            sendData("Warning: No vectors.\n");
            logEvent("Critical", "No vector found, sending no vector list to Netstorm for " + baseModelImpObj.getURLPath());
            cmonLog.debugLogAlways(className, "printVector", "", "", "No vector found for url = " + baseModelImpObj.getURLPath());
          }
        } 
        else
        {
          sendData("Warning: No vectors.\n");
          logEvent("Critical", "No vector found, sending no vector list to Netstorm for " + baseModelImpObj.getURLPath());
          cmonLog.debugLogAlways(className, "printVector", "", "", "No vector found for url = " + baseModelImpObj.getURLPath());
        }
      } 
      else
      {
        // A parse failure sends nothing on the output stream; it is only logged and raised as a
        // Critical event.
        cmonLog.errorLog(className, "printVector", "", "", "Unable to parse response hence no vector found.");
        logEvent("Critical", "Unable to parse response hence no vector found for URL = " + baseModelImpObj.getURLPath());
      }
    } 
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in printing vector", e);
      logEvent("Critical", "Caught Exception in generating vector list for URL = " + baseModelImpObj.getURLPath());
    }
  }

  public static void main(String[] args)
  {
    cm_nginx_monitor nginxMon = new cm_nginx_monitor();

    nginxMon.isFromMain = true;
    nginxMon.outToClient = new DataOutputStream(System.out);
    // The return value is always true, so main does not check it; a validation failure shows up
    // only through closeMonitor.
    nginxMon.parseOption(args);
    if (nginxMon.printLevel.equalsIgnoreCase("header"))
    {
      nginxMon.printVector();
      nginxMon.closeMonitor();
    } 
    else
    {
      nginxMon.runOnce();
    }
  }
}
