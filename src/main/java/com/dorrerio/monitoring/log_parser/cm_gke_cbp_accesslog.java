/*
 * Follows a growing log file, pairs request lines with later response lines by request id, and
 * sends per-interval response counts and response times as named vectors to the client stream.
 * parseOption fills the shared configuration and file fields. runOnce then loops: getAndSetData
 * reads new lines from the saved offset and routes them to parseRequestLogLine or
 * parseResponseLogLine, which fill requestMap. Once an interval has passed, setDataIntoModel folds
 * the responses into vecDataMap, printData sends them and clear resets the sample. Requests
 * outlive a sample until they pass the idle time, so a response can match a request logged in an
 * earlier interval.
 */
package com.dorrerio.monitoring.log_parser;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_log_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps parsed requests and per-vector totals between samples; in the code shown every map is read
 * and written only along the runOnce call path.
 */
public class cm_gke_cbp_accesslog extends cm_log_monitor
{
  /**
   * Filled by parseOption and read by both line parsers and by the aggregation methods, so options
   * must be parsed before any line is read.
   */
  private GKE_CBP_AccesslogConfigProp configProperty = null; // model class used to set the configuration properties

  /**
   * Next sequence number to hand out; printData post-increments it each time a vector name is seen
   * for the first time, so the first vector gets 0, the next 1, and so on.
   */
  private long vecSeqIDs;
  /**
   * An entry is added or refreshed for each request line and dropped by clear only once it is
   * older than the idle time, so responses in later samples can still match it.
   */
  private Map<String, GKE_CBP_RequestModel> requestMap = new HashMap<String, GKE_CBP_RequestModel>(); // key: id /value: request model class
  /**
   * Keys are vector names without the prefix; once assigned, an id stays fixed, so later samples
   * send only the id.
   */
  private Map<String, Long> vecSeqIDMap = new HashMap<String, Long>();// key: vector name / value: sequence ID
  /**
   * Keys are never removed; clear only resets each model, so every vector seen once keeps being
   * sent in every later sample.
   */
  private Map<String, GKE_CBP_Accesslog_Model> vecDataMap = new HashMap<String, GKE_CBP_Accesslog_Model>();  //key: vector name/ value: Data Model class

  /**
   * Used when the agent server runs the monitor: takes parameters and the client output stream
   * from the server before startMonitor is called.
   */
  public cm_gke_cbp_accesslog(Server server)
  {
    debugLogfileName = "cm_gke_cbp_accesslog_debug";
    errorLogfileName = "cm_gke_cbp_accesslog_error";
    className = "cm_gke_cbp_accesslog";
    configProperty = new GKE_CBP_AccesslogConfigProp();
    setConfigComparator();
    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient = server.outTOClient;
  }

  /**
   * Used by main, which calls parseOption and runOnce directly, so no monitor parameters are read
   * here and newMonParam is not assigned by this constructor.
   */
  public cm_gke_cbp_accesslog()
  {
    debugLogfileName = "cm_gke_cbp_accesslog_debug";
    errorLogfileName = "cm_gke_cbp_accesslog_error";
    className = "cm_gke_cbp_accesslog";
    configProperty = new GKE_CBP_AccesslogConfigProp();
    setConfigComparator();
     
    configureLogsAndParam(null);
  }
  
  /**
   * Used when an executor runs the monitor; parameters come from the executor, while the output
   * stream is not set in this constructor.
   */
  public cm_gke_cbp_accesslog(MonitorExecutor executor)
  {
    debugLogfileName = "cm_gke_cbp_accesslog_debug";
    errorLogfileName = "cm_gke_cbp_accesslog_error";
    className = "cm_gke_cbp_accesslog";
    configProperty = new GKE_CBP_AccesslogConfigProp();
    setConfigComparator();
     
    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }
   
  /**
   * Entry point for server and executor runs: converts the stored command string to an argument
   * array, parses it, then blocks in runOnce until the test ends.
   */
  @Override
  public void startMonitor()
  {
    if(cmonLog.debugLevel > cmonLog.TRACE)
      cmonLog.debugLog(className, "startMonitor", "", "", "Method Called.");

    try 
    {
      // A failed parse has already reported the error and closed the monitor through usage, so
      // returning is enough.
      if(!parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))//passed array of string.
        return;

      runOnce();
    } 
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in startMonitor. ", e);        
    }
  }

  /*
  Usage: cm_gke_cbp_accesslog -f <Path of access log file> -r <request line identifier> -R <response line identifier> -X <Vector Prefix> 
            -m <request identifier> -M <response identifier> -i <interval> -o <max request idle time> -t <log file rollover interval> -D <debug level> -v -V <version identifier>
    -f<Absolute path of access log file>
    -r<Request_Line_Identifier>
    -R<Response_Line_Identifier>
    -X<Vector Prefix>
    -m<Request_Identifier>
    -M<Respons_Identifier>
    -v<isWithVersion>
    -V< Response_Channel_Identifier>
    Mandatory Parameters: -f, -X
   */
  @Override
  public boolean parseOption(String[] args)
  {
    if(cmonLog.debugLevel > cmonLog.TRACE)
      cmonLog.debugLog(className, "parseOption", "", "", "Method Called.");
    
    // Reads each option once through getopt, checks the mandatory ones and splits the log path
    // into directory and name; any failure goes through usage, which closes the monitor, and
    // returns false.
    try 
    {    
      int c;

      // Each flag is passed to getAndCheckOptArg and then set, so that helper can see whether an
      // option appears twice; fileGiven and vecPrefixGiven also drive the mandatory checks below.
      boolean fileGiven = false, reqLineIDGiven = false, respLineIDGiven = false, reqIDGiven = false, respIDGiven = false, vecPrefixGiven = false; 
      boolean intervalGiven = false, reqRemovalGiven = false, fileRollOverGiven = false, versionIDGiven = false;
      
      // Set to 1 only by -v; used below to require a version identifier.
      int versionOption = 0;
      
      boolean debugGiven = false;

      // Long names map onto the same characters as the short option string, so the switch handles
      // both forms alike.
      LongOpt[] longopts = new LongOpt[12];
      longopts[0] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
      longopts[1] = new LongOpt("reqLineId", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[2] = new LongOpt("respLineId", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[3] = new LongOpt("reqId", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[4] = new LongOpt("respId", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      longopts[5] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[8] = new LongOpt("maxReqIdleTime", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[9] = new LongOpt("logFileRolloverInt", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[10] = new LongOpt("isVersion", LongOpt.NO_ARGUMENT, null, 'v');
      longopts[11] = new LongOpt("versionId", LongOpt.REQUIRED_ARGUMENT, null, 'V');

      Getopt g = new Getopt(className, args, "f:r:R:X:m:M:i:o:t:V:D:v", longopts); //':' means it has argument
      g.setOpterr(false); // We'll do our own error handling

      while ((c=g.getopt()) != -1)
        switch(c)
        {
          /* Common Parameters */
          case 'D':  // Set debug Level
            // Byte.parseByte throws on a non-number or a value past 127; the catch at the end
            // turns that into a usage error.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugGiven, c, g)));
            debugGiven = true;
            break;

          case 'f':  //Absolute Path of Access Log File
            fileNameWithPath = getAndCheckOptArg(fileGiven, c, g);
            fileGiven = true;
            break;

          case 'r': //Identifier of the request line
            configProperty.setReqIdentifier(getAndCheckOptArg(reqLineIDGiven, c, g));
            reqLineIDGiven = true;
            break;
            
          case 'R': //Identifier of the response line
            configProperty.setRespIdentifier(getAndCheckOptArg(respLineIDGiven, c, g));
            respLineIDGiven = true;
            break;

          case 'm': //Key of the request id in the request line
            configProperty.setReqIDIdentifier(getAndCheckOptArg(reqIDGiven, c, g));
            reqIDGiven = true;
             break;  

          case 'M': //Key of the request id in the response line
            configProperty.setRespIDIdentifier(getAndCheckOptArg(respIDGiven, c, g));
            respIDGiven = true;
            break;
            
          case 'i':
            // The stored interval is used as milliseconds by runOnce, getAndSetData and the rate
            // calculation.
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalGiven, c, g));
            intervalGiven = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefixGiven, c, g);
            // NOPREFIX in any letter case turns into an empty prefix, and printData then sends
            // bare vector names.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            vecPrefixGiven = true;
            break;

          case 'o':
            // Given in seconds and stored in milliseconds: -o 300 gives 300000, the age at which
            // clear drops a request.
            configProperty.setReqRemovalTime(Long.parseLong(getAndCheckOptArg(reqRemovalGiven, c, g)) * 1000);
            reqRemovalGiven = true;
            break;

          case 't':
            // Also seconds to milliseconds: -t 30 gives 30000; runOnce later caps it at the
            // interval.
            fileRollOverTime = Long.parseLong(getAndCheckOptArg(fileRollOverGiven, c, g)) * 1000;
            fileRollOverGiven = true;
            break;
        
          case 'v':
            // Takes no argument and has no duplicate check, so giving -v twice is harmless.
            configProperty.setVersionEnable(true);
            versionOption = 1;
            break;
            
          case 'V':
            configProperty.setVersionIdentifier(getAndCheckOptArg(versionIDGiven, c, g));
            versionIDGiven = true;
            break;
            
          // Unknown options are logged at trace level and skipped rather than failing the parse.
          default:
            if(cmonLog.debugLevel >= cmonLog.TRACE)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
        }

      if(cmonLog.debugLevel >= cmonLog.TRACE)
        cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = " + cmonLog.debugLevel + ", File Name With Path = " + fileNameWithPath + ", Request Line Identifier = " + configProperty.getReqIdentifier() + ", Response Line Identifier = " + configProperty.getRespIdentifier() + ", Request identifier id = " + configProperty.getReqIDIdentifier() + ", Response identifier = " + configProperty.getRespIDIdentifier() + ", Vector Prefix = " + vectorPrefix + ", Interval = " + interval + ", Max Request Idle Time = " + configProperty.getReqRemovalTime() + ", File Roll Over Time = " + fileRollOverTime + ", Version Enable = " + configProperty.getVersionEnable() + ", Version identifier = " + configProperty.getVersionIdentifier());
     
      // -f and -X are the only options whose absence stops the monitor; other options keep the
      // values they already had.
      if(!fileGiven)
      {
        usage("Mandatory Option [ -f/--logFile <Log file Path> ] is missing.");
        return false;
      }

      if(!vecPrefixGiven)
      {
        usage("Mandatory Option [ -X/--vecPrefix <Instance] is missing.");
        return false;
      }
      
      // With -v every line must carry a channel field, which is found by this identifier, so an
      // empty one is rejected.
      if(versionOption != 0 && configProperty.getVersionIdentifier().equals(""))
      {
        usage("Version Identidier cannot be empty or blank if -v/--isVersion is set true.");
        return false;
      }    
      
      if(fileGiven) //File name given, extract the file name and path
      {
        // With a separator, "/logs/access.log" gives filePath "/logs" and fileName "access.log";
        // without one, neither field is changed here.
        int sepIndex = fileNameWithPath.lastIndexOf(File.separator);
        if(sepIndex != -1)
        {
          fileName =  fileNameWithPath.substring(sepIndex + 1, fileNameWithPath.length());
          filePath = fileNameWithPath.substring(0, sepIndex);
          if(cmonLog.debugLevel >= cmonLog.TRACE)
            cmonLog.debugLog(className, "parseOption", "", "", "Given directory = " + filePath + ", and file Name = " + fileName);
        }
      }
       
      if(cmonLog.debugLevel >= cmonLog.TRACE)
        cmonLog.debugLog(className, "parseOption", "", "", "Configuration data to run the monitor = " + configProperty.toString());
    
      return true;
    }
    catch(Exception ex)
    {
      // Covers errors such as a NumberFormatException from "-o abc"; the message reaches the
      // client through usage, which also closes the monitor.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", ex);
      usage("Exception in parsing monitor paramters = " + ex.toString());
      return false;
    }
  }
  
   /**
   * Reports the given parse error to the client and closes the monitor.
   */
  @Override
  public void usage(String message)
  { 
    // Sends the message to the client stream or executor as an ERR_PARSE error before closing.
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", "Error = " + message, executor, cmonLog);
    closeMonitor((byte) 0);
  }

  /**
   * Blocks until isTestOver: it waits for the file to open, then collects samples, and after a
   * rollover it goes back to wait for the file again.
   */
  @Override
  public void runOnce()
  {
    if(cmonLog.debugLevel >= cmonLog.TRACE)
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");
    
    try
    {
      long loopStartTime;  

      int option;
      
      checkFilePath = new File(filePath);
      
      // A rollover check may not come later than one interval: -t 120 (120000) with -i 60000 is
      // cut to 60000.
      if(fileRollOverTime > interval)
        fileRollOverTime = interval;

      if(cmonLog.debugLevel >= cmonLog.TRACE)
        cmonLog.debugLog(className, "runOnce", "", "", "File rollover time = " + fileRollOverTime);

      while(!isTestOver()) // To handle the monitor exit on test stopping
      {
        // Retries every interval until firstTimeReadFile reports TRUE; EXIT ends the monitor, and
        // isFirstTime counts failed attempts and is reset to 0 on success.
        while(!isTestOver())
        {
          option = firstTimeReadFile(checkFilePath);
          
          if(option == EXIT)
            return;

          if(option == TRUE)
          {
            isFirstTime  = 0;
            break;
          }
          else
          {
            isFirstTime++;
            Thread.sleep(interval);
          }
        }

        // Marks the start of the current sample; getAndSetData compares against it to know when
        // the interval is over.
        loopStartTime = System.currentTimeMillis();
        while (!isTestOver())
        {
          // Once the rollover time has passed since the sample started, each pass until the next
          // print checks for rollover.
          if((System.currentTimeMillis() - loopStartTime) >= fileRollOverTime)//time for file rollover
          {
            // Lines read since the last check show the file is still being written, so the check
            // is skipped once and the flag is cleared for the next pass.
            if(!isFileUpdate) //If file is already updated, no need to go for file roll over
            {
               option = checkFileRollover(checkFilePath);
              if(option == TRUE) //File rolled over, go back and open it again
                break;
              if(option == EXIT) // if monitor has exited
                return;         
            }
            else
              isFileUpdate = false;
          }

          // Short-circuit order matters: the model is built only after getAndSetData reports the
          // interval is over, and data is printed and cleared only when both steps succeed.
          if(getAndSetData(loopStartTime) == TRUE && setDataIntoModel()) 
          {
            printData(); 
            clear();
            loopStartTime = System.currentTimeMillis();
          }
        }
        // Reached after a rollover break; pauses before going back to the open loop for the new
        // file.
        Thread.sleep(TIME_TO_SLEEP);
      }
    }
    catch(Exception ex)
    {
      // Any uncaught error, including an interrupted sleep, ends the monitor with closeMonitor(1).
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", ex);
      closeMonitor((byte)1);
    }
  }
  
  /**
   * Ends a sample: resets every vector model, empties each request's response list and drops
   * requests past the idle time.
   */
  private void clear()
  {
    Iterator<String> iterator;
    GKE_CBP_RequestModel req;

    if(cmonLog.debugLevel >= cmonLog.TRACE)
      cmonLog.debugLog(className, "clear", "", "", "Method Called, Reinitializing the model data.");
    
    //Clearing all data
    for(String key : vecDataMap.keySet())
      vecDataMap.get(key).clear();
    
    // One clock reading for the whole pass, so every request is judged against the same time.
    long currTime = System.currentTimeMillis();
    
    iterator = requestMap.keySet().iterator();
    for(;iterator.hasNext();)
    {
      req = requestMap.get(iterator.next());
      
      if(req.getRespList() != null)
        req.getRespList().clear(); 
      
      // With -o 300, a request last seen at time T is removed at the first clear at or after T +
      // 300000 ms.
      if((currTime - req.getReqArrivalTime()) >= configProperty.getReqRemovalTime())
      {
        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "clear", "", "", "Removing Request Id from map = " + req.getReqID());
        // Removing through the iterator avoids the ConcurrentModificationException a direct map
        // remove would throw while looping over the key set.
        iterator.remove();
      }
    }      
  }

  /**
   * Sends one line per vector in vecDataMap; errors on a single vector are logged and the loop
   * goes on to the rest.
   */
  private void printData()
  {
    if(cmonLog.debugLevel >= cmonLog.TRACE)
      cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    
    String vecName;
    
    try
    {
      // Sample markers are sent only when parameters exist and more than one sample is set, so the
      // standalone run from main sends none.
      if(newMonParam != null && newMonParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      for(String vecKey: vecDataMap.keySet())
      {
        GKE_CBP_Accesslog_Model vecData = vecDataMap.get(vecKey);

        vecName = vecKey;
        // The prefix applies only to the sent name; vecSeqIDMap stays keyed by the bare vector
        // key.
        if(vectorPrefix != null && !vectorPrefix.equals(""))
          vecName = vectorPrefix + strVectorSeparator + vecName;

        try {
          // A first sighting sends "id:name|data" so the receiver learns the name; later samples
          // send "id|data".
          if(vecSeqIDMap.get(vecKey) == null)
          {
            vecSeqIDMap.put(vecKey, vecSeqIDs++);
            if(cmonLog.debugLevel >= cmonLog.TRACE)
              cmonLog.debugLog(className, "printData", "", "", "Data sending to netstorm = " + vecSeqIDMap.get(vecKey) + ":" + vecName + "|" + vecData.printResult().toString());
              sendData(vecSeqIDMap.get(vecKey) + ":"  + vecName + "|" + vecData.printResult().toString());
          }
          else
          {
            if(cmonLog.debugLevel >= cmonLog.TRACE)
              cmonLog.debugLog(className, "printData", "", "", "Data sending to netstorm = " + vecSeqIDMap.get(vecKey) + "|" + vecData.printResult().toString());
              sendData(vecSeqIDMap.get(vecKey) + "|" + vecData.printResult().toString());
          }
        }catch(Exception ex) 
        {
          cmonLog.errorLog(className, "printData", "", "", "Error in getting data from Map. " + ex.toString());
        }
      }
    } 
    catch(Exception ex)
    {
      cmonLog.errorLog(className, "printData", "", "", "Caught error in sending data - " + ex.toString());
    }
    finally 
    {
      // In the finally block, SAMPLE_END still goes out after an error mid-loop, matching the
      // SAMPLE_BEGIN sent above.
      try {
        if(newMonParam != null && newMonParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }catch(Exception ex)
        {
          cmonLog.errorLog(className, "printData", "", "", "Error in getting data from Map. " + ex.toString());
        }
     }
   }

  /**
   * Folds every stored response into per-index vectors in vecDataMap, then adds overall vectors;
   * returns false only if an exception occurs.
   */
  private boolean setDataIntoModel()
  {
    if(cmonLog.debugLevel >= cmonLog.TRACE)
      cmonLog.debugLog(className, "setDataIntoModel", "", "", "Method Called. Going to set data in model.");
    
    String key = null;
    
    try
    {
      for(String reqKey: requestMap.keySet())
      {
        GKE_CBP_RequestModel reqData = requestMap.get(reqKey);
        
        List<GKE_CBP_ResponseModel> respList = reqData.getRespList();
        
        if(respList != null)
        {
          if(respList.size() > 0)
          {
            if(cmonLog.debugLevel >= cmonLog.TRACE)
              cmonLog.debugLog(className, "setDataIntoModel", "", "", "Total number of responses received = " + respList.size());

            for(GKE_CBP_ResponseModel data: respList)
            {
              // With version enabled, responses are split by channel as well as index, e.g.
              // channel web and index 2 give web + separator + "CBP_Response_2".
              if(configProperty.isVersionEnable()) 
                key = data.getRespChannel() + strVectorSeparator + "CBP_Response_" +data.getRespIndex();
              else
                key = "CBP_Response_" +data.getRespIndex();

              GKE_CBP_Accesslog_Model accessModel = null;

              // A missing key gets a new model; otherwise the existing one accumulates, so
              // responses from several requests add up.
              if(vecDataMap.get(key) == null)
                accessModel = new GKE_CBP_Accesslog_Model(interval);
              else
                accessModel = vecDataMap.get(key);

              accessModel.setTotalResponses(accessModel.getTotalResponses() + 1);
              // Each stored response timestamp already holds the gap to its request, so this sums
              // response times, not raw timestamps.
              accessModel.setResponseTime(accessModel.getResponseTime() + data.getRespTimestamp());

              if(cmonLog.debugLevel >= cmonLog.TRACE)
                cmonLog.debugLog(className, "setDataIntoModel", "", "", "Vector = " + key + " Data = " + accessModel.toString());

              vecDataMap.put(key, accessModel);
            }
          }
          else
          {
            if(cmonLog.debugLevel >= cmonLog.TRACE)
              cmonLog.debugLog(className, "setDataIntoModel", "", "", "No responses fetched for request id = " + reqKey + " in current sample.");
          }
        }
      }

      // The overall form follows the vector keys: one total per channel with version enabled, one
      // global total without.
      if(configProperty.isVersionEnable())
        return calculateChannelOverAll();
      else
        return calculateOverAll();
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "setDataIntoModel", "", "", "Exception in Setting data into model =", ex);
      return false;
    }
  }
  
  /**
   * Adds the counts and response times of every vector into "CBP_OverAll"; unlike
   * calculateChannelOverAll, it sets no average or rate here.
   */
  private boolean calculateOverAll()
  {
    if(cmonLog.debugLevel >= cmonLog.TRACE)
      cmonLog.debugLog(className, "calculateOverAll", "", "", "Method Called.");
    
    try
    {
      GKE_CBP_Accesslog_Model overAllModel = new GKE_CBP_Accesslog_Model(interval);

      for(String vecKey: vecDataMap.keySet())
      {
        GKE_CBP_Accesslog_Model vecData = vecDataMap.get(vecKey);

        overAllModel.setTotalResponses(overAllModel.getTotalResponses() + vecData.getTotalResponses());
        
        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "calculateOverAll", "", "", "Response time " + vecData.getResponseTime());
        
        overAllModel.setResponseTime(overAllModel.getResponseTime() + vecData.getResponseTime());
            
        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "calculateOverAll", "", "", "Vector = " + vecKey + " Data = " + vecData.toString());

      }
      // With no vectors yet, no overall vector is added, so nothing is sent for it.
      if(vecDataMap.size() != 0)
      {
        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "calculateOverAll", "", "", "Data for vector: CBP Overall = " + overAllModel.toString());

        vecDataMap.put("CBP_OverAll", overAllModel);
      }
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "calculateOverAll", "", "", "Exception in Setting data into model for OverAll =", ex);
      return false;
    }
  }
      
  /**
   * Builds one "<channel><separator>CBP_OverAll" total per channel, then sets the average response
   * and responses per second on every vector that has responses.
   */
  private boolean calculateChannelOverAll()
  {
    if(cmonLog.debugLevel >= cmonLog.TRACE)
      cmonLog.debugLog(className, "calculateChannelOverAll", "", "", "Method Called.");
    
    try
    {
      String versionOverAllName = null;
      
      Map<String, GKE_CBP_Accesslog_Model> overAllMap = new HashMap<String, GKE_CBP_Accesslog_Model>();

      for(String vecKey: vecDataMap.keySet())
      {
        GKE_CBP_Accesslog_Model vecData = vecDataMap.get(vecKey);
        
        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "calculateChannelOverAll", "", "", "Vector = " + vecKey + " , Model = " + vecData.toString());
        //Calculating version wise/instance wise overall
        String[] vecArray = vecKey.split(strVectorSeparator);
        GKE_CBP_Accesslog_Model versionAllModel = null;

        // String.split treats strVectorSeparator as a regular expression; element 0 is the channel
        // part of keys built in setDataIntoModel.
        versionOverAllName = vecArray[0] + strVectorSeparator + "CBP_OverAll";

        if(overAllMap.get(versionOverAllName) == null)
        {
          versionAllModel = new GKE_CBP_Accesslog_Model(interval);
        }
        else
        {
          versionAllModel = overAllMap.get(versionOverAllName);
        }

        versionAllModel.setTotalResponses(versionAllModel.getTotalResponses() + vecData.getTotalResponses());

        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "calculateChannelOverAll", "", "", "Response time " + vecData.getResponseTime());

        versionAllModel.setResponseTime(versionAllModel.getResponseTime() + vecData.getResponseTime());

        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "calculateChannelOverAll", "", "", "Vector = " + versionOverAllName + " Data = " + vecData.toString());

        overAllMap.put(versionOverAllName, versionAllModel);

      }
     
      // Totals are merged before the averaging loop, so the channel totals get averages and rates
      // too.
      vecDataMap.putAll(overAllMap);
      
      for(String vecKey: vecDataMap.keySet())
      {
        GKE_CBP_Accesslog_Model vecData = vecDataMap.get(vecKey);

        // The zero check avoids dividing by zero; 30 responses summing 4500 over an interval of
        // 60000 ms give an average of 150 and 30 * 1000 / 60000 = 0.5 responses per second.
        if(vecData.getTotalResponses() != 0) //calculating average response time and Responses per second
        {
          vecData.setAverageResponse((vecData.getResponseTime() * 1.0) / vecData.getTotalResponses());
          vecData.setResponsePerSec((vecData.getTotalResponses() * 1000.0) / interval);
        }
        if(vecDataMap.size() == 0) 
          continue;

        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "calculateChannelOverAll", "", "", "Data for vector: " + vecKey + " [ " + vecData.toString() + " ]");

          vecDataMap.put(vecKey, vecData);
      }
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "calculateChannelOverAll", "", "", "Exception in Setting data into model for version wise OverAll = ", ex);
      return false;
    }
  }

  /**
  This method read the log file and fetch the request and response lines.
  It will fetch the request and response counter and after matching it with other will calculate response time and add it
  to the model
  */
  private int getAndSetData(long localLoopStartTime)
  {
    try
    {
      try
      {
        // An empty file yields FALSE at once, so no sample is closed until lines appear.
        if(rafLogFile.length() == 0)
        {
          return FALSE;
        }
      }
      catch(Exception ex)
      {
        // A failure to read the size is only logged; reading still goes on from the saved offset.
        cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Caught exception in getting file size from  log file = " + lastFile.getAbsolutePath(), ex); 
      }

      // Reading resumes from the position after the last line handled, so each line is parsed
      // once.
      rafLogFile.seek(offSet);

      String line = "";        // has got one line from logfile
      int reqLineIndex, respLineIndex;

      while ((line = rafLogFile.readLine()) != null)
      {
        // Tells runOnce that the file grew, letting it skip the next rollover check.
        isFileUpdate = true;
        // The offset moves forward after every line, so breaking at the interval loses no lines;
        // the rest are read on the next call.
        offSet = rafLogFile.getFilePointer(); // updating offset
        lastModificationDate = lastFile.lastModified();

        line = line.trim();//Removing all the leading and trailing spaces
        if((line.length() == 0) || line.equals(""))
          continue;
          
        // The request identifier is tested first, so a line holding both identifiers is parsed as
        // a request.
        reqLineIndex = line.indexOf(configProperty.getReqIdentifier()); //Finding the request line
        respLineIndex = line.indexOf(configProperty.getRespIdentifier()); //Finding the response line            
 
        if(reqLineIndex > -1) //Request Line
          parseRequestLogLine(line);
        else if(respLineIndex > -1) //response line
          parseResponseLogLine(line);
        else
        {
          if(reqLineIndex < 0 && respLineIndex < 0)
            if(cmonLog.debugLevel >= cmonLog.TRACE)
              cmonLog.debugLog(className, "getAndSetData", "", "", "Log Line fetched is neither request nor response line - " + line); 
       }

       // Stops reading once the interval has elapsed, even if more lines wait, so samples close on
       // time.
       if((System.currentTimeMillis() - localLoopStartTime) >= interval)
        break; 
      } 

      // TRUE means the sample interval is over, whether or not any line was read.
      if((System.currentTimeMillis() - localLoopStartTime) >= interval)
        return TRUE;
      else
        return FALSE;
    }
    catch (Exception ex)
    {
      cmonLog.errorLog(className, "getAndSetData", "", "", "Error in reading the Log File. " + ex.toString());
    }
    return FALSE;
  }  

  /**
   * Pulls the id, timestamp, index and optionally the channel from a response line, and adds a
   * response to the matching request's list.
   */
  private void parseResponseLogLine(String line)
  {    
    if(cmonLog.debugLevel >= cmonLog.TRACE)
      cmonLog.debugLog(className, "parseResponseLogLine", "", "", "Method Called. Response Line = " + line);

    try
    {
      String reqID = null;
      long respTime = 0;
      String respIndex = null;
      String[] logLineArray;
      int i;
      GKE_CBP_RequestModel req = null;
      ArrayList<GKE_CBP_ResponseModel> respList = null;
      GKE_CBP_ResponseModel resp = null;
      String respChannel = null;
      int count;

      i = 0;
      // Only text before the first '}' is used, so fields after a closing brace are ignored.
      while((i<line.length()) && (line.charAt(i)!='}'))
        i++;

      line = line.substring(0,i);
      if(cmonLog.debugLevel >= cmonLog.TRACE)
        cmonLog.debugLog(className, "", "", "", "Reponse Line used to fetch data -  " + line);
      
      logLineArray = line.split(","); 

      for(i = 0; i < logLineArray.length; i++)
      {
        // The id starts three characters after the identifier: for the field "rid":"abc" with
        // identifier rid, it begins at a, and any trailing quote stays in the id.
        count = logLineArray[i].indexOf(configProperty.getRespIDIdentifier());  //response id
        if(count > -1)
        {
          reqID = logLineArray[i].substring(count + configProperty.getRespIDIdentifier().length() + 3, logLineArray[i].length());
        }
        else
        {
          //timestamp
          if(logLineArray[i].indexOf("timestamp") > 0)
            respTime = Long.parseLong(logLineArray[i].substring(logLineArray[i].indexOf(":")+1));
          else
          {
            //responseIndex
            if(logLineArray[i].indexOf("responseIndex") > 0)
              respIndex = logLineArray[i].substring(logLineArray[i].indexOf(":") + 1, logLineArray[i].length());
          }
        }

        // Checked for every field, separately from the if chain above; the value starts three
        // characters after the first colon, and escaped quotes are removed.
        if(configProperty.getVersionEnable())
        {
          //responseChannel
          if(logLineArray[i].indexOf(configProperty.getVersionIdentifier()) > -1)
            respChannel = logLineArray[i].trim().substring(logLineArray[i].trim().indexOf(":")+3).replace("\\\"","");
        }  
      }

      if(configProperty.getVersionEnable())
      {
        // Without a positive timestamp, an id and an index the line is dropped; with version
        // enabled the channel is required as well.
        if(reqID == null || respTime <= 0 || respIndex == null || respChannel == null) //cfg is with version
        {
          cmonLog.errorLog(className, "parseResponseLogLine", "", "", "Unable to fetch either of the values, response id = " + reqID + " response index = " + respIndex + " response timestamp = " + respTime + " response channel name - " + respChannel + " from log line = " + line);
          return;
        }
      }
      else
      {
        if(reqID == null || respTime <= 0 || respIndex == null) //cfg is without version
        {
          cmonLog.errorLog(className, "parseResponseLogLine", "", "", "Unable to fetch either of the values, response id = " + reqID + " response index = " + respIndex + " response timestamp = " + respTime);
          return;
        }
      }

      // A response whose request was never seen, or was already dropped by clear, is ignored.
      req = requestMap.get(reqID);

      if(req == null)
      {
        if(cmonLog.debugLevel >= cmonLog.TRACE)
          cmonLog.debugLog(className, "parseResponseLogLine", "", "", "Request Id does not exist in request mapping table for Response id ["+reqID+"], ignoring response");
        return;
      }
      else
        respList = req.getRespList();
      // The list is made on the first response for a request; one request can collect several
      // responses, one per index.
      if(respList == null)
      {
        respList = new ArrayList<GKE_CBP_ResponseModel>();
        req.setRespList(respList);
      }

      resp = new GKE_CBP_ResponseModel();
 
      resp.setRespId(reqID);
      resp.setRespIndex(respIndex);
      // Response time is the difference of the two log timestamps: a request at 5000 and a
      // response at 5240 give 240, in whatever unit the log uses.
      resp.setRespTimestamp(respTime - req.getReqTimestamp());
      if(configProperty.getVersionEnable())
        resp.setRespChannel(respChannel);

      respList.add(resp);
        
      if(cmonLog.debugLevel >= cmonLog.TRACE)
        cmonLog.debugLog(className, "parseResponseLogFile", "", "", "For request id - " + reqID + " Response Data = " + respList.toString());

    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseResponseLogFile", "", "", "Caught Exception in parsing and setting data. Response Log Line = " + line, ex);
    }
  }
  
  /**
   * Pulls the id, timestamp and optionally the channel from a request line and stores or refreshes
   * the request in requestMap.
   */
  private void parseRequestLogLine(String line)
  {
    if(cmonLog.debugLevel >= cmonLog.TRACE)
      cmonLog.debugLog(className, "parseRequestLogLine", "", "", "Method Called. Request Line = " + line);

    try 
    {
      String[] logLineArray = line.split(","); //Getting array after splitting this string with , 

      GKE_CBP_RequestModel req = null;
      int j;
      String reqID = null;
      String reqChannel = null;
      long timeStamp = 0;

      for(j = 0; j < logLineArray.length; j++) 
      {
        // Uses > 0 rather than > -1, so the identifier must not be the first character of the
        // field; the value starts three characters after it.
        if(logLineArray[j].indexOf(configProperty.getReqIDIdentifier()) > 0)
          reqID = logLineArray[j].substring( (logLineArray[j].indexOf(configProperty.getReqIDIdentifier())) + configProperty.getReqIDIdentifier().length() + 3 , logLineArray[j].length());
        else
        {
          if(logLineArray[j].indexOf("timestamp") > 0)
            timeStamp = Long.parseLong(logLineArray[j].substring(logLineArray[j].indexOf(":")+1));
        }  
        if(configProperty.getVersionEnable())
        {
          if(logLineArray[j].indexOf(configProperty.getVersionIdentifier()) > 0)
            reqChannel = logLineArray[j].trim().substring( (logLineArray[j].trim().indexOf(":")) + 3).replace("\\\"","");
        }
      }

      // A line is rejected only for a missing id or a non-positive timestamp; a missing channel
      // alone does not reject it, it only picks which message is logged.
      if(reqID == null || timeStamp <= 0)
      {
        if(configProperty.getVersionEnable() && reqChannel == null)
        {
          cmonLog.errorLog(className, "parseRequestLogLine", "", "", "Request Line - " + line + " Unable to fetch either of the values. Request id - " + reqID + " Request timestamp - " + timeStamp + " Request Channel - " + reqChannel);
          return;
        }
        else
        {
          cmonLog.errorLog(className, "parseRequestLogLine", "", "", "Request Line - " + line + " Unable to fetch either of the values. Request id - " + reqID + " Request timestamp - " + timeStamp);
          return;
        }
      }

      // A repeated id reuses the existing model, so its timestamp and arrival time are refreshed
      // while its collected responses stay.
      if(requestMap.get(reqID) != null) //Request Id already present in map.
        req = requestMap.get(reqID);
      else
        req = new GKE_CBP_RequestModel();

      req.setReqID(reqID);
      req.setReqTimestamp(timeStamp);
      // Wall-clock arrival time, not the log timestamp, decides removal in clear.
      req.setReqArrivalTime(System.currentTimeMillis());
      if(configProperty.isVersionEnable())
        req.setReqChannel(reqChannel);
      requestMap.put(reqID, req); //request id and model. 

      if(cmonLog.debugLevel >= cmonLog.TRACE)
        cmonLog.debugLog(className, "parseRequestLogFile", "", "", "Adding request id to map = " + reqID + " Data = " + req.toString());

    } 
    catch(Exception ex)
    { 
      cmonLog.errorLog(className, "parseRequestLogFile", "", "", "Caught Exception in parsing and setting data. " + ex.toString());
    } 
  }  

  /* Runs the monitor standalone, writing its output to stdout */
  public static void main(String[] args)
  {
    // Builds the monitor with the no-argument constructor, so parameters come only from args.
    cm_gke_cbp_accesslog obj = new cm_gke_cbp_accesslog();
    obj.isFromMain = true;
    // Output goes to standard output instead of a client socket.
    obj.outToClient = new DataOutputStream(System.out); 
    
    if(obj.parseOption(args))
      obj.runOnce();
  }
}
