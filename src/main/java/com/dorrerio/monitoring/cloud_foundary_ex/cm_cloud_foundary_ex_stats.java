/*
 * Runs a container-stats monitor that repeatedly executes a configured container command, turns
 * its output into per-vector metric models, and writes one sample of text lines to the client
 * stream each interval. parseOption must run first, since it creates the configuration that the
 * rest of the code reads. runOnce works out the tier and server names, then loops until the test
 * is over: it clears vectorMap, gets the command output (or a built-in response), and has
 * CFGenericContainerParser fill vectorMap. It then calls createAndSendData, which writes metric
 * lines and calls delVectorFromSample to send NaN lines and delete lines for vectors that have
 * gone. The maps preVectorMap, vecSeqIdMap, delVectorMap and handleVsAppName keep state from one
 * sample to the next.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import com.google.gson.Gson;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import monitor.common.CmonLog;

public class cm_cloud_foundary_ex_stats extends cm_http_monitor_ex implements Monitor
{
  /**
   * Tag passed to every log call; each constructor assigns the same value again.
   */
  private String className = "cm_cloud_foundary_ex_stats";
  
  /**
   * Only main sets this, to System.out, and wraps it as the client output stream.
   */
  private OutputStream os = null;
  /**
   * Null until parseOption creates it, so runOnce and the send methods depend on parseOption
   * having run.
   */
  private CloudFoundaryConfiguration configuration = null;
  /**
   * Cleared at the start of every loop pass and refilled by the parser, so a vector missing from
   * this map was absent from the current sample. The first '>'-separated part of a key is the
   * container handle, and the key "fixed" marks the fixed-vector line.
   */
  private HashMap<String, CFModel> vectorMap = new HashMap<String, CFModel>();        //vector map containing vector name as key and its metrics as value
  /**
   * Model last sent for each vector. printResult receives it as the previous sample, and it is the
   * source for carrying CPU and memory limits forward.
   */
  private HashMap<String, CFModel> preVectorMap = new HashMap<String, CFModel>();    // previous vector map
  private StringBuffer fixedDelVecStr = new StringBuffer();
  /**
   * A vector name that has an entry here has already been sent with its full name. Later lines use
   * only the id. The entry is removed once the vector is deleted, so a vector that comes back gets
   * a new id.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();      // vector name to seq id mapping
  /**
   * Number of consecutive samples in which a vector with an id was absent. It is reset to 0 when a
   * delete line is queued, and it is removed when the vector shows up again.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();  // vector to delete vector count mapping
  /**
   * Filled by the parser and read again when delete names are built, because by then the vector is
   * no longer in vectorMap.
   */
  private HashMap<String, String> handleVsAppName = new HashMap<String, String>();      //<Handle, appName>
  /**
   * Only serialised to JSON on a vector's first line, and only when enableTags is true.
   */
  private Map<String, TreeMap<String, String>> handleVsTagsMap = new HashMap<String, TreeMap<String, String>>();  //stores tags
  /**
   * Counter for new ids. It only goes up, starting at 0, so an id is never handed out twice while
   * the monitor runs.
   */
  private int vecSeqID = 0; //Vector sequence ID
  /**
   * Reset for each vector in createAndSendData and true only when that vector has just been given
   * an id.
   */
  private boolean isFirstSample = true; //for each vector, it will be true for first time
  private String tierName;     // contains tier name for fixed vector
  private String serverName;   // contains server name for fixed vector
  private String monVectorName; // vector name of the monitor, parts separated by '>'
  private String strVectorSeparator = ">";
  private CFGenericContainerParser genericContainerParser;
  /**
   * When true, runOnce uses a built-in response string instead of running the container command.
   */
  public static boolean dummyData = false;
  public static boolean enableTags = false;
  
  // Used when run standalone from main
  public cm_cloud_foundary_ex_stats() 
  {
    className = "cm_cloud_foundary_ex_stats";
    debugLogfileName = "cm_cloud_foundary_ex_stats_debug";
    errorLogfileName = "cm_cloud_foundary_ex_stats_error";
    // There is no server or executor in standalone mode, so null parameters are passed.
    // monVectorName stays null, which makes runOnce fall back to the tier "DefaultTier".
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }

  //Constructor used in inbound mode
  public cm_cloud_foundary_ex_stats(Server server) 
  {
    className = "cm_cloud_foundary_ex_stats";
    debugLogfileName = "cm_cloud_foundary_ex_stats_debug";
    errorLogfileName = "cm_cloud_foundary_ex_stats_error";
    
    // Inbound mode: the server supplies both the monitor parameters and the stream that samples
    // are written to.
    this.server = server;
    configureLogsAndParam(server.monParameters);
    
    this.outToClient = server.outTOClient;
    this.monVectorName = server.monParameters.getVectorName();
    this.newMonParam = server.monParameters ;
    
    setLogger(cmonLog);
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = "+ newMonParam.cmdArgs);   
  }
  
  //Constructor used in outbound mode
  public cm_cloud_foundary_ex_stats(MonitorExecutor executor) 
  {
    className = "cm_cloud_foundary_ex_stats";
    debugLogfileName = "cm_cloud_foundary_ex_stats_debug";
    errorLogfileName = "cm_cloud_foundary_ex_stats_error";
    
    // Outbound mode: parameters come from the executor. outToClient is not set here, and errors
    // are reported through the executor.
    this.executor = executor;
    configureLogsAndParam(executor.getMonParameters());
    
    this.monVectorName = executor.getMonParameters().getVectorName();
    this.newMonParam = executor.getMonParameters();
    
    setLogger(cmonLog);
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = "+ newMonParam.cmdArgs);

  }

  /**
   * Splits the stored command-line string into an argument array. The collection loop starts only
   * if parsing succeeds, and any exception is logged here rather than thrown to the caller.
   */
  @Override
  public void startMonitor() 
  {
    try
    {
      if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
      {
        runOnce();
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);
    }
  }

  /**
   * Reports the message as a parse error and closes the monitor with status 0. Validation failures
   * in parseOption and runOnce end up here.
   */
  @Override
  public void usage(String msg) 
  {
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", msg, executor, cmonLog); 
    closeMonitor((byte) 0);
  }

  /**
   * Main collection loop. Each pass takes its start time, fetches and parses one sample, sends it,
   * and then sleeps for the rest of the interval. Any exception that escapes ends the monitor with
   * status 1.
   */
  @Override
  public void runOnce() 
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "method called.");
      
      // A new parser is built on every call. It gets the configuration and this monitor, so
      // parseOption has to have filled the configuration before this point.
      genericContainerParser = new CFGenericContainerParser(cmonLog, cmonUtils, configuration, this);
      //Tier name is the first part of the vector name
      if (monVectorName == null || monVectorName.equalsIgnoreCase(""))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Tier name is null or blank so setting default tier name = DefaultTier");
        tierName = "DefaultTier";
      }
      else
        tierName = monVectorName.split(">")[0];
     
      if(configuration.getClustername() != null)
        tierName = configuration.getClustername();
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Tier name = "+ tierName);
      
      // Server name is chosen in order: this environment variable, then the second '>' part of the
      // vector name (for example "S1" from "T1>S1"), then the local host name.
      serverName = System.getenv("CAV_HOST_NAME");

      // fall back to the second part of the vector name
      if ((serverName == null || serverName.equalsIgnoreCase("")) && (monVectorName != null && monVectorName.split(">").length > 1))
        serverName = monVectorName.split(">")[1];
      
      if (serverName == null || serverName.equalsIgnoreCase(""))
      {
        serverName = cmonUtils.getHostName("HOST");
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Environment name is null or blank so setting server host name ("+ serverName +") as server name.");
      }
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Server name = "+ serverName);
      
      while(!isTestOver())
      {
        long loopStartTime = System.currentTimeMillis();
       
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to run container command = "+ configuration.getContainerCmd());
        
        // Clearing the map before parsing means vectors that have gone are simply absent, which is
        // how delVectorFromSample detects them.
        vectorMap.clear();    //clear vector map
        
        if (configuration.getContainerCmd() == null || configuration.getContainerCmd().equals(""))
        { 
          cmonLog.errorLog(className, "runOnce", "", "", "Container command is blank or null, so closing monitor");
          // usage closes the monitor. The loop condition is then expected to end the loop.
          usage("Container command is blank or null, so closing monitor");
        }
        else
        {
          String containerResponse = null;
          
          // The canned response is in the same form the parser expects from the real command, so
          // the rest of the loop runs unchanged.
          if(dummyData)
            containerResponse = "{\"Handles\":[\"15fa3033-bcc2-400b-6b54-b7ac\",\"16e54b1e-1a20-4600-73af-9fb7\",\"3f69c647-b345-414a-6c51-fcbe\",\"53b1b55b-26d2-4cf5-7be2-25d2\",\"576bf559-40cb-42d2-6a42-8663\",\"5836f7c2-11ff-4236-420f-0643\",\"718c5e39-2eaf-461f-7bcc-b834\",\"751eb41a-9394-4593-49d6-dd4c\",\"8af5476d-64ab-47ea-45de-cb0b\",\"9501a5e3-8752-4fba-5949-8dfd\",\"9de4a5f4-1f58-4429-5e01-2824\",\"a459f156-a644-4056-6d3c-12de\",\"ae7ddca7-85ba-4dde-59b4-2db2\",\"c2335aad-9caf-4084-6258-0429\",\"d819d1ad-da5d-4d90-6f84-4d68\",\"e1dbd1b7-460d-4e74-598e-0a00\",\"eb93f643-c09d-410b-5acf-4c84\"]}";
          else
            containerResponse = cmonUtils.getRunCommandOutput(configuration.getContainerCmd(), null);
          
          
          // A null or empty response, or one that starts with the page-not-found message, is
          // treated as a failed sample and counted as a retry instead of being parsed.
          if (containerResponse == null || containerResponse.equals("") || containerResponse.startsWith("\"message\":\"page not found\""))
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or no container is running.");
            logEvent("Warning", getEventRespMsg("Response received is either null/blank or no container is running. Command : "+ configuration.getContainerCmd()));
            
            checkAndUpdateRetryCount("Response received is either null/blank or no container is running.", 
                (byte) 1, loopStartTime, interval);
          }
          else
          {
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Response got successfully for the command = "+ configuration.getContainerCmd());
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Response = "+ containerResponse);
            
            HashMap containerMap = genericContainerParser.parseContainerResponse(containerResponse);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "containerMap = "+ containerMap);

            // An empty parse result also counts as a retry. No lines are sent for this sample.
            if(containerMap.isEmpty() || containerMap == null)
            {
              checkAndUpdateRetryCount("Either No container is running OR getting error in parsing container response.", 
                  (byte) 1, loopStartTime, interval);
            }
            else
            {
              // Returns false when the models could not be filled, which again leads to a retry
              // rather than a partial send.
              boolean isVectMap = genericContainerParser.parseAndSetData(containerMap, vectorMap);
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "vectorMap = "+ vectorMap);
              
              if(!isVectMap)
              {
                checkAndUpdateRetryCount("VectorMap not filled successfully. Hence retrying.", 
                    (byte) 1, loopStartTime, interval);
              }
              else
              {  
                // A send failure closes the monitor. A successful send resets currRetry to 0, so
                // only consecutive failures add up toward the retry limit.
                if(!createAndSendData())
                {
                  cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
                  closeMonitor((byte) 1);
                }
                else 
                {
                  if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
                  currRetry = 0;
                }
              }
            }
          }
        }
        
        // Passing the loop start time lets the sleep use the time left in the interval, so parsing
        // and sending time is part of each interval.
        sleepForInterval(loopStartTime, interval);
      }
    }
    catch(Exception e)
    {
      // Any unexpected error reports ERR_E277, raises a Critical event and closes the monitor with
      // status 1.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", getEventRespMsg("Not able to get data, please check the given command."));
      closeMonitor((byte) 1);
    }
  }
  
  
 
  /**
   * Writes one line for each vector in vectorMap, then calls delVectorFromSample for vectors that
   * have gone. A vector on its first line gets "id:name|tags|metrics"; later lines are
   * "id|metrics". It returns false on any exception or on a failed delete step, and runOnce then
   * closes the monitor.
   */
  public boolean createAndSendData()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "createAndSendData", "", "", "Method called.");
      
     // Begin and end markers are written only when more than one sample is configured. The finally
     // block writes the end marker even after an exception.
     if(newMonParam !=null && newMonParam.getNumSamples() > 1)
      sendData("SAMPLE_BEGIN\n");
    
      String handle;
      CFModel prevModel;
      String appName;
      String tagsStr;
      CFModel model;
      StringBuffer statStr = null;
      
      for(String vecSpec : vectorMap.keySet())
      {
        statStr = new StringBuffer();
        // The handle is the first '>' part of the key. For example, the key "h1>x" gives the
        // handle "h1".
        handle = vecSpec.split(">")[0];
        prevModel = preVectorMap.get(vecSpec);
        
        // The first time a vector is seen with the type ALL, the parser sets its limits and cores.
        // On later samples they are copied from the previous model instead.
        if (prevModel ==  null && configuration.getStatsType().equalsIgnoreCase("ALL"))
          genericContainerParser.setLimitsAndCores(handle, (CFMetricModel)vectorMap.get(vecSpec));
              
        // update guid to appname map
        appName = genericContainerParser.updateAndGetAppNameMap(handle, handleVsAppName, serverName, handleVsTagsMap);
       
        // A vector with no app name is skipped completely. It gets no id, no line and no
        // preVectorMap entry, so it is tried again in the next sample.
        if(appName == null)
        {
          logEvent("Info", getEventRespMsg("Getting app-name null. Hence setting default app name as [default]."));
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "checkAndUpdateAppMap", "", "", "Getting app-name null. Hence setting default app name as [default].");
          continue;
        }
        
        isFirstSample = false;
        // A new vector takes the current counter value and then the counter goes up. For example,
        // the first two new vectors get ids 0 and 1.
        if(vecSeqIdMap.get(vecSpec) == null)
        {
          vecSeqIdMap.put(vecSpec, vecSeqID++);      
          isFirstSample = true;
        }
        
        // The vector is present again, so its absence count is dropped and any countdown toward
        // deletion starts over.
        if(delVectorMap.get(vecSpec) != null)         
          delVectorMap.remove(vecSpec);  
        
        //get current model object
        model = vectorMap.get(vecSpec);
        
        // Copies the limits found on the first sample into the new model. The limits are looked up
        // only once per vector.
        if(prevModel != null && configuration.getStatsType().equalsIgnoreCase("ALL"))
        {
          double cpuLimit = ((CFMetricModel)prevModel).getLimitCpu();
          double memoryLimit = ((CFMetricModel)prevModel).getLimitMemory();
          double cpuCore = ((CFMetricModel)prevModel).getCpuCore();
          
          ((CFMetricModel)model).setLimitCpu(cpuLimit);
          ((CFMetricModel)model).setLimitMemory(memoryLimit);
          ((CFMetricModel)model).setCpuCore(cpuCore);
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "createAndSendData", "", "", "Setting cpuLimit, memoryLimit and cpuCore in currModel from prevModel. cpuLimit= " + cpuLimit+ ", memoryLimit="+ memoryLimit + ", cpuCore ="+ cpuCore);
        }
        
        tagsStr = "";
        // Tags are written as JSON followed by '|', but only on a first line, since later lines
        // use the id-only form.
        if(handleVsTagsMap.get(handle) != null && enableTags)
        {
          Gson gson = new Gson();
          tagsStr = gson.toJson(handleVsTagsMap.get(handle))+"|";
        }
        
        if(!vecSpec.equals("fixed"))
        {
          if(isFirstSample)
          {
            if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase(""))
            {

              // Example: id 3, app "shop", key "h1>x" and no prefix give "3:shop>h1>x|" followed
              // by the metrics. With the prefix "P", the name becomes "P>shop>h1>x".
              statStr.append(vecSeqIdMap.get(vecSpec) +":"+ appName + strVectorSeparator + vecSpec +"|"+ tagsStr + vectorMap.get(vecSpec).printResult(prevModel, interval) +"\n");
            }
            else
            {
              statStr.append(vecSeqIdMap.get(vecSpec) +":"+ vectorPrefix + strVectorSeparator + appName + strVectorSeparator + vecSpec +"|"+ tagsStr + vectorMap.get(vecSpec).printResult(prevModel, interval) +"\n");
             
            }
          }
          else
          {
            statStr.append(vecSeqIdMap.get(vecSpec) + "|"+ vectorMap.get(vecSpec).printResult(prevModel, interval) +"\n");
           
          }
        }
        else //creating fixed vector data
        {
          // For the fixed vector, a prefix gives the name tier>server>prefix on the first line.
          // With no prefix, the line holds only the metrics, without an id.
          if (vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
          {
            if(isFirstSample)
            {
              statStr.append(vecSeqIdMap.get(vecSpec) +":"+ tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix +"|"+ tagsStr + vectorMap.get(vecSpec).printResult(prevModel, interval) +"\n");
            }
            else 
            {
              statStr.append(vecSeqIdMap.get(vecSpec) + "|"+ vectorMap.get(vecSpec).printResult(prevModel, interval) +"\n");
             
            }
          }
          else
          {
            statStr.append(vectorMap.get(vecSpec).printResult(prevModel, interval) +"\n"); 
          }
        }
        
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "createAndSendData", "", "", "Sending Data = "+ statStr.toString());
       
        // After a line is sent, the current model is kept as the previous model for the next
        // sample's printResult and for copying limits.
        if(statStr != null && statStr.toString() != "")
        {
          // send sample data
          sendData(statStr.toString());

          // store curr model as prev map
          preVectorMap.put(vecSpec, model);
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "createAndSendData", "", "", "prev Model = "+ prevModel);
        }
      }
      
      // Runs after every present vector has been written, so NaN and delete lines belong to the
      // same sample before its end marker.
      if(!delVectorFromSample())
      {
       logEvent("Critical", getEventRespMsg("Error occur in delete vector."));
       cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
       return false;
      }     
    }
   catch (Exception e) 
   {
     cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", e);
     logEvent("Critical", getEventRespMsg("Error in sending data. so closing monitor."+ e.toString()));
     return false;
   }
    finally
    {
      // Failures while writing the end marker are only logged, so they do not change the return
      // value.
      try
      {
          if(newMonParam != null  && newMonParam.getNumSamples() > 1)
            sendData("SAMPLE_END\n");
      }
      catch(Exception e)
      {
         cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e);
      }
    }
    return true;
  }
  /**
   * Picks the NaN line of the model class for the given stats type. Types other than ALL, IO and
   * DISK give null.
   */
  private String getNanResult(String statsType)
  {
    if(statsType.equalsIgnoreCase("ALL"))
      return CFMetricModel.printNaNResult();
    if(statsType.equalsIgnoreCase("IO"))
      return CloudFoundryIOModel.printNaNResult();
    if(statsType.equalsIgnoreCase("DISK"))
      return CLoudFoundryDIskModel.printNaNResult();
    else
      return null;
      
  }
  
  /**
   * Goes through every vector that has an id. For each absent one it sends "id|" plus the NaN line
   * and updates its absence count. Names that are due for deletion are collected into one
   * space-separated DELETE_VECTOR line, and the ids and app names of those vectors are then
   * forgotten. It returns false only on an exception.
   */
  public boolean delVectorFromSample()
  {
    try
    {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");
      
      StringBuffer delVector = new StringBuffer();
      
      StringBuffer statStr = null;

      for(String vecSpec : vecSeqIdMap.keySet())
      {
        statStr = new StringBuffer();
        
        // Reaching the fixed vector returns true at once, so no further NaN lines and no delete
        // line are sent in this call.
        if(vecSpec.equalsIgnoreCase("fixed"))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");
          return true;
        }
        
        if(vectorMap.get(vecSpec) == null) // this vector structure is not available in current sample
        {
          statStr.append(vecSeqIdMap.get(vecSpec) +"|"+ getNanResult(configuration.getStatsType()) +"\n");
        }
        
        if(statStr != null && !statStr.toString().equals(""))
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "delVectorFromSample", "", "", "Sending NaN data for deleted vector = "+ statStr.toString());
          sendData(statStr.toString());
        }
    
        // Example with the count 3: a vector's first two absent samples raise its count to 1 and
        // 2, and only NaN lines are sent. On the third, the count equals 3, so its name is queued
        // for deletion and the count goes back to 0.
        if(configuration.getDelVectorOccurenceCount() > 0)
        {
          if(vectorMap.get(vecSpec) == null)
          {
            if(delVectorMap.get(vecSpec) == null) // this vector structure is not available in current sample
            {
              delVectorMap.put(vecSpec, 1);
            }
            else
              delVectorMap.put(vecSpec, delVectorMap.get(vecSpec) + 1);
          } 
           
          if(delVectorMap.get(vecSpec) != null && (delVectorMap.get(vecSpec) == configuration.getDelVectorOccurenceCount())) // then send
          {
            if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase(""))
            {
              // The delete name is rebuilt from tier, server, an optional prefix, the app name
              // found through the handle, and the key. For example, "5:T1>S1>shop>h1>x".
              delVector.append(vecSeqIdMap.get(vecSpec) +":"+ tierName + strVectorSeparator + serverName + strVectorSeparator + handleVsAppName.get(vecSpec.split(">")[0]) + strVectorSeparator + vecSpec +" ");
            }
            else
            {
              delVector.append(vecSeqIdMap.get(vecSpec) +":"+ tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + strVectorSeparator + handleVsAppName.get(vecSpec.split(">")[0]) + strVectorSeparator + vecSpec +" ");
            }
            delVectorMap.put(vecSpec, 0);
          } 
        }
        else
        {
          // With a count of zero or less, a vector is queued for deletion on its first absent
          // sample.
          if(vectorMap.get(vecSpec) == null) // this vector structure is not available in current sample
          {
            if (vectorPrefix == null || vectorPrefix.equalsIgnoreCase(""))
            {
              delVector.append(vecSeqIdMap.get(vecSpec) +":"+ tierName + strVectorSeparator + serverName + strVectorSeparator + handleVsAppName.get(vecSpec.split(">")[0]) + strVectorSeparator + vecSpec +" ");
            }
            else
            {
              delVector.append(vecSeqIdMap.get(vecSpec) +":"+ tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + strVectorSeparator + handleVsAppName.get(vecSpec.split(">")[0]) + strVectorSeparator + vecSpec +" ");
            }
            delVectorMap.put(vecSpec, 0);
          } 
        }
      }
      
      //sending the collected delete vectors
      String delVec = delVector.toString().trim();
      // trim removes the trailing space left by the last name, so an empty result means nothing is
      // due.
      if((delVec) != null && !delVec.equals(""))
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = "+ delVec);
        sendData("DELETE_VECTOR|" + delVec +"\n");
       
        //Clearing old vector data 
        for(String vecSpec : delVectorMap.keySet())
        {
          if(vecSeqIdMap.get(vecSpec) != null && delVectorMap.get(vecSpec).intValue() == 0)
          {
            vecSeqIdMap.remove(vecSpec);
            handleVsAppName.remove(vecSpec.split(">")[0]);
          }
        }
      } 
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception occured. Exception =", e);
      return false;
    }
  }
  
  /**
   * Once currRetry reaches maxRetryConnection and there is no executor, the monitor is closed.
   * With an executor, or beyond the limit, it only logs a Critical event and keeps going. Below
   * the limit, every retry after the first also sends NaN and delete lines. The retry count is
   * returned unchanged.
   */
  private int getAndCheckRetry() 
  {
    if (currRetry >= maxRetryConnection) 
    {
      if (currRetry == maxRetryConnection && executor == null)
      {
        logEvent("Critical", "Current retry ("+ currRetry +") exceed maximum retry limit = "+ maxRetryConnection +". So closing monitor.");
        String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
        Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);
        closeMonitor();
      } 
      else 
      {
        logEvent("Critical", "Current retry ("+ currRetry +") exceed maximum retry limit = "+ maxRetryConnection +". So continuously retry until Either test over OR response will not get successfully.");
      }
    } 
    else 
    {
      logEvent("Critical", "Either Response is Null/Partial or no container is running. so monitor will retry. Current retry count = "+ currRetry);
      if (currRetry > 0) // send NaN values on every retry after the first
      {
        if(!delVectorFromSample())
        {
          cmonLog.errorLog(className, "getAndCheckRetry", "", "", "Error occur in delete vector.");
        }
      }
    }
    return currRetry;
  }
  
  @Override
  public boolean parseOption(String[] args)
  {
    // A new configuration is made on every call, so values from an earlier parse are not kept.
    configuration = new CloudFoundaryConfiguration();
    
    try
    {
      // Equal to the number of long options filled in below.
      int maxCount = 19;
      boolean containerCmdSet = false;
      boolean containersStatsCmdSet = false;
      boolean diskCmdSet = false;
      boolean ioCmdSet = false;
      boolean appNameApiSet = false;
      boolean tokenUrlSet = false;
      boolean clientIdSet = false;
      boolean clientSecretSet = false;
      boolean tokenUsrSet = false;
      boolean tokenPwdSet = false;
      boolean vecPrefixSet = false;
      boolean intervalSet = false;
      boolean maxRetrySet = false;
      boolean debugOrDelCountSet = false;
      boolean debugLevelSet = false;
      int i = 0;
      boolean clusterSet = false;
      boolean statsTypeSet = false;
      
      LongOpt[] longOptions = new LongOpt[maxCount];
      
      longOptions[i++] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longOptions[i++] = new LongOpt("containerCmd", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longOptions[i++] = new LongOpt("ioCmd", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longOptions[i++] = new LongOpt("conDiskCmd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longOptions[i++] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longOptions[i++] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longOptions[i++] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longOptions[i++] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longOptions[i++] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longOptions[i++] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longOptions[i++] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longOptions[i++] = new LongOpt("clientId", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longOptions[i++] = new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longOptions[i++] = new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longOptions[i++] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longOptions[i++] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longOptions[i++] = new LongOpt("tokenUrl", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longOptions[i++] = new LongOpt("cluster", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longOptions[i++] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      
      //Note that -l and -d have separate duplicate-option flags
      Getopt getopt = new Getopt(className, args, "c:s:I:p:X:y:i:r:d:l:C:S:U:P:a:t:z:k:D", longOptions);
      getopt.setOpterr(false);
      int val = 0;
      
      while((val = getopt.getopt()) != -1)
      {
        switch(val)
        {
          case 'c':
            // The flag tells the helper whether this option was already seen; the flag is set only
            // after the value has been stored.
            configuration.setContainerCmd(getAndCheckOptArg(containerCmdSet, val, getopt));
            containerCmdSet = true;
            break;
            
          case 's': 
            // This argument is URL-decoded as UTF-8. For example, "a%20b" becomes "a b".
            configuration.setContainersStatsCmd(URLDecoder.decode(getAndCheckOptArg(containersStatsCmdSet, val, getopt), "UTF-8"));
            containersStatsCmdSet = true;
            break;
            
          case 'I':
            configuration.setIoCmd(getAndCheckOptArg(ioCmdSet, val, getopt));
            ioCmdSet = true;
            break;  
            
          case 'p':
            configuration.setDiskCmd(getAndCheckOptArg(diskCmdSet, val, getopt));
            diskCmdSet = true;
            break;
            
          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, val, getopt);
            // "NOPREFIX" in any case means no prefix, so names in createAndSendData and
            // delVectorFromSample take their no-prefix form.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            break;
            
          case 'i':
            interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, val, getopt));
            intervalSet = true;
            break;
            
          case 'r':
            maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetrySet, val, getopt));  
            maxRetrySet = true;
            break;
            
          case 'l':
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugLevelSet, val, getopt)));
            debugLevelSet = true;
            break;
             
          case 'd':
            configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(debugOrDelCountSet, val, getopt)));
            debugOrDelCountSet = true;
            break;
          
          case 'a':
            configuration.setAppNameAPI(getAndCheckOptArg(appNameApiSet, val, getopt));
            appNameApiSet = true;
            break;
            
          case 't':
            configuration.setTokenURL(getAndCheckOptArg(tokenUrlSet, val, getopt));
            tokenUrlSet = true;
            break;
          
          case 'C':
            configuration.setClientId(getAndCheckOptArg(clientIdSet, val, getopt));
            clientIdSet = true;
            break;
            
          case 'S':
            configuration.setClientSecret(getAndCheckOptArg(clientSecretSet, val, getopt));
            clientSecretSet = true;
            break;
          
         case 'z':
           configuration.setClustername(getAndCheckOptArg(clusterSet, val, getopt));
           clusterSet = true;
            break;
          
          case 'U':
            configuration.setTokenUsr(getAndCheckOptArg(tokenUsrSet, val, getopt));
            tokenUsrSet = true;
            break;
           
          case 'P':
            // The password argument is decrypted before it is stored.
            configuration.setTokenPwd(cmonUtils.decryptText(getAndCheckOptArg(tokenPwdSet, val, getopt)));
            tokenPwdSet = true;
            break;
          
          case 'k':
            configuration.setStatsType(getAndCheckOptArg(statsTypeSet, val, getopt));
            statsTypeSet = true;
            break;
            
          default:
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "+ (char) getopt.getOptopt());
            break;
         }
      }
      
      //**** Validating and showing error if any argument is missing ****// 

      if(!statsTypeSet)
        usage("Mandatory option [-k <statsType>] is missing");
      else
      {
        if(!(configuration.getStatsType().equalsIgnoreCase("ALL") 
            || configuration.getStatsType().equalsIgnoreCase("IO")
            ||  configuration.getStatsType().equalsIgnoreCase("DISK")))
          usage("Supported statsTypes are <ALL, IO, DISK> is missing");
      }
      
      // True when any two of -s, -I and -p are given, so at most one of them may be used.
      if((containersStatsCmdSet && ioCmdSet) || (containersStatsCmdSet && diskCmdSet) || (ioCmdSet && diskCmdSet))
        usage("Only one of the commands <ioCmd, diskCmd or memoryCmd> supported at a time.");
     
      // When only one of the app-name API and the token URL is given, it is used for both.
      if(configuration.getAppNameAPI() != null)
      {
        if(configuration.getTokenURL() == null)
          configuration.setTokenURL(configuration.getAppNameAPI());
      }
      else if(configuration.getTokenURL() != null && configuration.getAppNameAPI() == null)
        configuration.setAppNameAPI(configuration.getTokenURL());
      
      // Adds the app lookup path when "$guid" is missing, with exactly one slash. For example,
      // "base" and "base/" both become "base/v3/apps/$guid".
      if(!configuration.getAppNameAPI().contains("$guid"))
      {
        if(configuration.getAppNameAPI().endsWith("/"))
          configuration.setAppNameAPI(configuration.getAppNameAPI() + "v3/apps/$guid");
        else
          configuration.setAppNameAPI(configuration.getAppNameAPI() + "/v3/apps/$guid");
      }
      
      // The client secret and token password are shown as **** in this log line, not as their
      // values.
      if(cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: Vector Prefix = "+ vectorPrefix + ", Setting interval = " + interval + ", Maximum Retry Count = "+ maxRetryConnection + ", ContainerCmd = "+ configuration.getContainerCmd() 
        + ", ContainersStatsCmd = "+ configuration.getContainersStatsCmd() + ", " +" \tioCmd = "+ configuration.getNetworkIdCmd() 
        + ", diskCmd = "+ configuration.getNetworkIdCmd() + ", AppNameAPI = "+ configuration.getAppNameAPI() + ", TokenURL = "+ configuration.getTokenURL() 
        + ", ClientId = "+ configuration.getClientId() + ", ClientSecret = "+ (configuration.getClientSecret() != null ? "****" : null) + ", ClusterName = "+ configuration.getClustername() 
        + ", Request URL token username = "+ configuration.getTokenUsr() +", Request URL token pwd = "+ (configuration.getTokenPwd() != null ? "****" : null) + ", StatsType = "+ configuration.getStatsType()
        + ", Delete vector count = "+configuration.getDelVectorOccurenceCount()
        +", Debug Level = "+ cmonLog.debugLevel);
      
      return true;
    }
      catch (Exception e)
      {
        // Errors such as a non-numeric -r or -d value end up here: usage is reported and false is
        // returned, so the loop never starts.
        usage("Exception in parsing monitor argument = " + e.getMessage());
        cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
        return false;
      }
  }
  
  /**
   * Standalone entry point that writes samples to standard output. It returns without collecting
   * anything if the arguments fail to parse.
   */
  public static void main(String[] args)
  {
    cm_cloud_foundary_ex_stats obj = new cm_cloud_foundary_ex_stats();
    obj.isFromMain = true;
    obj.os = System.out;
    obj.outToClient = new DataOutputStream(obj.os);
    
    if (!obj.parseOption(args)) 
      return;

    obj.runOnce();
  }
}
