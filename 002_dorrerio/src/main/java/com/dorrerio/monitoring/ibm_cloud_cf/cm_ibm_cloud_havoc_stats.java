/*
 * Runs a polling monitor that repeatedly executes a configured shell command, parses the output
 * into per-vector metric models and writes lines of samples to an output stream. parseOption fills
 * an IBMCloudConfiguration from getopt-style arguments, and runOnce must run after it, because it
 * builds the environment and parser from that configuration. Each loop pass fills vectorDataMap
 * through IBMGenericContainerParser, and createAndSendData turns it into id-tagged lines, with
 * metadata on a vector's first appearance. delVectorFromSample then sends NaN lines for vanished
 * vectors and DELETE_VECTOR lines once they are dropped. The maps carry state between samples:
 * previous models for deltas, vector ids and miss counts.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import monitor.common.CmonLog;

public class cm_ibm_cloud_havoc_stats extends cm_generic_monitor implements Monitor
{
  private String className = "cm_ibm_cloud_havoc_stats";

  private OutputStream os = null;
  private IBMCloudConfiguration configuration = null;
  /**
   * Models parsed in the current sample, keyed by vector name; it is cleared at the end of every
   * loop pass, so absence here means the vector was not seen this sample.
   */
  private HashMap<String, IBMCloudModel> vectorDataMap = new HashMap<>();
  /**
   * Model from the previous sample for each key; it is passed to printResult so values can be
   * derived against the last sample, and it supplies the carried-over CPU core count.
   */
  private HashMap<String, IBMCloudModel> preVectorDataMap = new HashMap<>();
  /**
   * Assigns each vector name a numeric id used as the line prefix; a key's presence here means its
   * metadata was already sent, and removing it means a later reappearance gets a fresh id and new
   * metadata.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<>();
  /**
   * Counts consecutive samples in which a tracked vector was missing; reset by removing the entry
   * as soon as the vector shows up again.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<>();
  /**
   * Next id to hand out; it only grows, so ids are not reused even after vectors are deleted.
   */
  private int vecSeqID = 0;
  private boolean isFirstSample = true;
  /**
   * Joins the vector prefix and vector name in metadata lines, for example prefix "P" and key
   * "a>b" become ">P>a>b".
   */
  private String strVectorSeparator = ">";
  private IBMGenericContainerParser genericContainerParser;
  /**
   * Static, so setting it through one instance (the -m option) switches every instance to canned
   * output instead of running the command.
   */
  public static boolean dummyData = false;
  public static int ibmCloudusrId = 1;
  /**
   * Process environment snapshot; it is copied into an array with one extra slot for IBMCLOUD_HOME
   * before commands are run.
   */
  private Map<String, String> env = null;
  private String envPath = null;
  /**
   * Stays null when built with the no-argument constructor, which is why the main loop also checks
   * isFromMain.
   */
  private MonParameters monParam = null;
  
  
  /**
   * Used by main for standalone runs; no server or executor is set, so logs and parameters are
   * configured with null parameters.
   */
  public cm_ibm_cloud_havoc_stats() 
  {
    className = "cm_ibm_cloud_havoc_stats";
    debugLogfileName = "cm_ibm_cloud_havoc_stats_debug";
    errorLogfileName = "cm_ibm_cloud_havoc_stats_error";

    configureLogsAndParam(null);
  }
  
  /**
   * Server-hosted mode: keeps the server so startMonitor can write samples to its client socket.
   */
  public cm_ibm_cloud_havoc_stats(Server server) 
  {
    className = "cm_ibm_cloud_havoc_stats";
    debugLogfileName = "cm_ibm_cloud_havoc_stats_debug";
    errorLogfileName = "cm_ibm_cloud_havoc_stats_error";
    
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Executor-hosted mode: only parameters come from the executor; outToClient is not set up in
   * startMonitor on this path.
   */
  public cm_ibm_cloud_havoc_stats(MonitorExecutor executor) 
  {
    className = "cm_ibm_cloud_havoc_stats";
    debugLogfileName = "cm_ibm_cloud_havoc_stats_debug";
    errorLogfileName = "cm_ibm_cloud_havoc_stats_error";

    this.executor = executor;
    this.monParam = executor.getMonParameters();
    
    
    configureLogsAndParam(executor.getMonParameters());
    
  }
  
  /**
   * Entry point for hosted runs: picks the output and argument source by mode, parses the
   * arguments and then blocks in runOnce's loop; any exception is logged, reported as a Critical
   * event and closes the monitor.
   */
  @Override
  public void startMonitor()
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

    try
    {
      String cmdArgs = null;
      if (server != null) //In case of cmon.
      {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "",
              "Creating OutputStream Object and having clientSocket Output stream");
        }
        // Samples are written to the connected client's socket, wrapped in a DataOutputStream that
        // sendData presumably writes to.
        os = server.clientSocket.getOutputStream();
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        }
        outToClient = new DataOutputStream(os);

        cmdArgs = server.monParameters.cmdArgs;
      } 
      else //Case for MonitorExecutor
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        cmdArgs = executor.getMonParameters().cmdArgs;
      }
        
      // A false return from parseOption means an exception while parsing; the monitor returns
      // without closing here.
      if(!parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {
        cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument .");
        return;
      }
      // Does not return until the loop ends or an exception escapes it.
      runOnce();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - " , e);
      logEvent("Critical", "Exception to start the monitor: " + e.getMessage());
      closeMonitor();
    }
  }

  @Override
  public void usage(String message)
  {
    // Reports the given problem and the full option list as Critical events, then closes the
    // monitor.
    logEvent("Critical", message);
    logEvent("Critical", "Usage - java " + className +
        " -c/--cmd <appListCmd>, -s/--cpuUsageCmd <cpuUsageCmd>, -X/--vecPrefix <vectorHierarchyPrefix> -d/--vecPersistCount <deleteVectorcount>, -l/--debugLevel <debugLevel>, -i/--interval <interval>, -r/--maxRetryCount <retryCount>, -k/--statsType <statsType>,");
    closeMonitor();
  }

  /**
   * Despite its name, this is the long-running sampling loop: each pass runs the command, parses,
   * sends data, and sleeps for the remainder of the interval.
   */
  @Override
  public void runOnce() 
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "method called.");
      
      long sampleStartTime = System.currentTimeMillis();
      String respFromContainer = null;
      
      //Created this object here, because one time configurations are already set in configuration.
      genericContainerParser = new IBMGenericContainerParser(cmonLog, cmonUtils, configuration, this);
      
      // Add all system environment to new environment
      env = System.getenv();
      // One extra slot is reserved so IBMCLOUD_HOME can be appended after all inherited variables;
      // with 30 inherited entries the array has 31 and the last holds IBMCLOUD_HOME.
      String[] envArr = new String[env.size() + 1];
      int i = 0;
      for (Map.Entry<String, String> e : env.entrySet()) 
      {
        envArr[i++] = e.getKey() + "=" + e.getValue();
      }
      // Add IBMCLOUD_HOME to the environment
      envArr[i++] = "IBMCLOUD_HOME=" + envPath;
      
      //Set both target and envArr in configuration class
      configuration.setEnvArr(envArr);

      // The parser receives the same environment array stored in the configuration, so its own
      // commands see the same IBMCLOUD_HOME.
      genericContainerParser.setCFTarget(envArr);
      
      // && binds tighter than ||, so this reads as (monParam present and not interrupted) or
      // started from main; a standalone run has no monParam and loops on isFromMain alone.
      while (monParam != null && !monParam.isInterrupted() || isFromMain)
      {
        long startTimeMillis = System.currentTimeMillis();
        
        //close monitor if test is over
        if (this.isTestOver())
        {
          String msg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over. Going to close monitor.");
          this.closeMonitor();
        }

        // Read again on every pass instead of once, so the value in the configuration at that
        // moment is what runs.
        String ContainerCmd = configuration.getAppListCmd(); //get container command
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to run container command = " + ContainerCmd);

        //In case of Blank and NULL container CMD,
        if(ContainerCmd == null || ContainerCmd.equals(""))
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Container command is blank or null, so closing monitor");
          // A blank command is treated as fatal rather than as a retryable failure.
          closeMonitor();
        }
        else
        {
          String response = null;
          if(dummyData)
          {
            // Canned two-row table returned under -m so parsing and sending can be exercised
            // without running the command.
            response  =  "name       requested state   instances   memory   disk   urls\n" +
                         "demo-app   started           1/2         256M     2G     demo-app.example\n" +
                         "demo-app   started           2/2         256M     2G     demo-app.example";
          }
          else
          {
            //Run the command and get response for every runOnce
            response = cmonUtils.getRunCommandOutput(ContainerCmd, null, configuration.getEnvArr());
          }

          //if null response is received
          if(response == null || response.equals("") || response.startsWith("\"message\":\"page not found\""))
          {
            // Null, empty, or a page-not-found message all count as a failed sample and go through
            // the retry bookkeeping.
            cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or no container is running.");
            // The check runs on the count before it is incremented, so with a maximum of 3 the
            // fourth consecutive failure is the one that sees currRetry equal to 3.
            currRetry = getAndCheckRetry();
            currRetry++;
          }
          else //if response get successfully.
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Response got successfully for the command = " + ContainerCmd);
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Response = " + response);
          
            // now response received successfully, parse the response.
            List containerMap = genericContainerParser.parseContainerResponse(response);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "containerMap = " + containerMap);
          
            //if not container running
            if(containerMap.isEmpty() || containerMap == null)
            {
              // The message is chosen from whether the list is empty.
              if(containerMap.isEmpty())
                cmonLog.errorLog(className, "runOnce", "", "", "No container is running.");
              else
                cmonLog.errorLog(className, "runOnce", "", "", "Error is parsing container response.");
              
              currRetry = getAndCheckRetry();
              currRetry++;
            } // end

            else // now container is running and parsed successfully
            {
              boolean result = false;
              // Fills vectorDataMap in place from the parsed list; false means the map could not
              // be filled and this pass counts as a failure.
              result = genericContainerParser.parseAndSetData(containerMap, vectorDataMap);
          
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "vectorMap = " + vectorDataMap);
          
              //Now vectorMap is parsed successfully
              if(result  == true)
              {
                // A send failure closes the monitor instead of retrying, unlike the parse failures
                // above.
                result = createAndSendData(); //send data to client.

                if(!result)
                {
                  cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
                  closeMonitor();
                }
                else // data sent successfully
                {
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");
                
                  // Any fully successful sample clears the consecutive failure count, so only
                  // back-to-back failures reach the limit.
                  currRetry = 0; //set retry to 0
                }
              }
              else//In case of some error, mapParsing not write successfully.
              {
                cmonLog.errorLog(className, "runOnce", "", "", "VectorMap not filled successfully. Hence retrying.");
                currRetry = getAndCheckRetry();
                currRetry++;
              }
            } //end
          } //end
        }

        // Measured from the start of this pass, so the command, parsing and sending all shorten
        // the following sleep.
        long timeTakenToProcessData = System.currentTimeMillis() - startTimeMillis;

        // Default when the measured time is zero: sleep the whole interval.
        long sleepTime = this.interval;
        if(timeTakenToProcessData > 0)
        {
          // For example an interval of 10000 ms and 2500 ms of work gives a 7500 ms sleep; 12000
          // ms of work gives -2000, handled below.
          sleepTime = this.interval - timeTakenToProcessData;
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenToProcessData + ", sleep interval = " + sleepTime);

          // When the work took at least the interval, the loop continues at once, after clearing
          // vectorDataMap as below.
          if(sleepTime < 1)//Sample processing time is greater then configured interval
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTakenToProcessData + " is more then or equal inteval, so monitor continue to next sample.");
            
            // The map must be cleared on this path too, since continue skips the clear below and
            // stale vectors would otherwise look present next sample.
            vectorDataMap.clear(); //Make map blank when going to next sample
            continue;
          }
        }

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");
        
        // Clearing here is what lets delVectorFromSample treat a missing key as a vanished vector
        // in the next sample.
        vectorDataMap.clear(); //Make map blank when going to next sample
        
        Thread.sleep(sleepTime);
      } // end while
    } // end try
    catch (Exception e)
    {
      // Any exception ends the loop for good: it is reported as a Critical event and the monitor
      // closes.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given command.");
      closeMonitor();
    }
  }

  /**
   * Writes one sample: optional SAMPLE_BEGIN, one line per vector in vectorDataMap, NaN and delete
   * lines from delVectorFromSample, then optional SAMPLE_END. Returns false if deletion handling
   * fails or anything throws, which runOnce treats as fatal.
   */
  public boolean createAndSendData()
  {
    try
    {   
      if(monParam != null)
      {
        // The begin and end markers frame the sample only when more than one sample is configured.
        if(monParam.getNumSamples() > 1) //Multiple samples
          sendData("SAMPLE_BEGIN\n");
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "createAndSendData", "", "", "Method called.");
      
      Iterator it = vectorDataMap.keySet().iterator();
      
      while(it.hasNext())
      {
        String key = (String)it.next(); 
        // Keys are expected to look like "leaf>id"; for "web>3" the leaf part is "web" and the id
        // part is "3", which are passed on for CPU core lookup.
        String containerleafSeperator = key.split(">")[0];
        String containerId = key.split(">")[1];
        
        // Null means the key was not in the previous sample, either because it is new or because
        // it was absent last time.
        IBMCloudModel prevModel = preVectorDataMap.get((String)key); //Get model from previous map
      
        //Get Target if not present in preVectorData.
        if(prevModel == null && configuration.getStatsType().equalsIgnoreCase("CPU"))
        {
          // For CPU stats the core count is fetched only when there is no previous model; later
          // samples reuse it below instead of querying again.
          genericContainerParser.setCPUCores(containerleafSeperator, containerId, (IBMCloudCPUModel)vectorDataMap.get((String)key));
        }
      
        // Reset per key; it becomes true below only when the key gets a new id, which decides
        // whether metadata is sent.
        isFirstSample = false;
        StringBuffer vecBuffer = new StringBuffer();

        Integer vecSeqId = vecSeqIdMap.get((String)key);
      
        //if entry is not present in vecSeqId map
        if(vecSeqId == null)
        {
          // Post-increment: the first new key gets 0, the next 1, and so on.
          vecSeqIdMap.put((String)key, vecSeqID++);
          isFirstSample = true;
        }

        //If entry is present in delete vector count map, then remove the entry from the map.
        if(delVectorMap.get((String)key)!= null)
        {
          // Seeing the vector again cancels any pending miss count, so deletion needs consecutive
          // absences.
          delVectorMap.remove((String)key);
        }

        IBMCloudModel currModel = vectorDataMap.get((String)key);

        // Carry the cpuCore value over from the previous sample.
        if(prevModel != null && configuration.getStatsType().equalsIgnoreCase("CPU"))
        {
          // The cast assumes CPU stats always produce IBMCloudCPUModel instances in both maps.
          double cpuCore = ((IBMCloudCPUModel)prevModel).getCpuCore(); //get previous sample CPU core

          ((IBMCloudCPUModel)currModel).setCpuCore(cpuCore);  //set cpu core in current model

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "createAndSendData", "", "", "Setting cpuLimit, memoryLimit and cpuCore in currModel from prevModel. , cpuCore ="+cpuCore);
        }

        // Normal vectors carry the key in the metadata line; the "fixed" key is handled separately
        // below.
        if(!key.equals("fixed"))
        {
          if(isFirstSample) // Send Meta Data with Data
          {
            //Append vector hierarchy prefix if it is present.
            if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
            {
              // Metadata line: id, colon, separator, prefix, separator, key, then data; id 3,
              // prefix "P" and key "web>0" give "3:>P>web>0|" followed by the data.
              vecBuffer.append(vecSeqIdMap.get(key) + ":" + strVectorSeparator + vectorPrefix + strVectorSeparator + key + "|" + vectorDataMap.get((String)key).printResult(prevModel, interval) + "\n");
            }
            else
            {
              // Without a prefix the metadata line is just "id:key|data".
              vecBuffer.append(vecSeqIdMap.get(key) + ":" + key + "|" + vectorDataMap.get((String)key).printResult(prevModel, interval) + "\n");
            }
          }
          else
          {
            // Once metadata was sent, later lines identify the vector by its numeric id only.
            vecBuffer.append(vecSeqIdMap.get(key) + "|" + vectorDataMap.get((String)key).printResult(prevModel, interval) + "\n");
          }
        }
        else // For fixed data, send data with vector prefix.
        {
          if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
          {
            if(isFirstSample) // Send Meta Data with Data
            {
              // For "fixed" the prefix is not preceded by the separator, e.g. "5:P>fixed|" and the
              // data.
              vecBuffer.append(vecSeqIdMap.get(key) + ":" + vectorPrefix + strVectorSeparator + key + "|" + vectorDataMap.get((String)key).printResult(prevModel, interval) + "\n");
            }
            else
            {
              vecBuffer.append(vecSeqIdMap.get(key) + "|" + vectorDataMap.get((String)key).printResult(prevModel, interval) + "\n");
            }
          }
          else
          {
            // With no prefix, "fixed" data is sent bare, with neither id nor metadata.
            vecBuffer.append(vectorDataMap.get((String)key).printResult(prevModel, interval) + "\n");
          }
        }

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "createAndSendData", "", "", "currModel = " + currModel);
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "createAndSendData", "", "", "prevModel = " + prevModel);
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "createAndSendData", "", "", "Sending Data = " +  vecBuffer.toString());
        
        if(vecBuffer!=null || vecBuffer.toString()!="")
          sendData(vecBuffer.toString());

        // Stored after sending so the next sample's printResult compares against this one.
        preVectorDataMap.put((String)key, currModel); // store previous value in preVectorMap from vectorMap. Because value will overwrite in every sample.
      }
      
      //clean old entry and map
      boolean result = delVectorFromSample();
      // Deletion handling runs only after every present vector was sent, so NaN lines come after
      // the real data and before SAMPLE_END.
      if(!result)
      {
        cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
        return false;
      }
      
      if(monParam != null)
      {
        if(monParam.getNumSamples() > 1) //Multiple samples
          sendData("SAMPLE_END\n");
      }
      
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", e);
      return false;
    }
  }
  
  /**
   * Maps a stats type to its model's NaN line, case-insensitively; a type outside CPU, IO, DISK
   * and MEMORY gives null.
   */
  private String getNanResult(String vectorName)
  {
    if(vectorName.equalsIgnoreCase("CPU"))
      return  IBMCloudCPUModel.printNaNResult();
    
    else if(vectorName.equalsIgnoreCase("IO"))
      return IBMCloudIOModel.printNaNResult();
    
    else if(vectorName.equalsIgnoreCase("DISK"))
      return IBMCloudDiskModel.printNaNResult();
    
    //Memory
    else if(vectorName.equalsIgnoreCase("MEMORY"))
      return IBMCloudMemoryModel.printNaNResult();
    
    else
      return null;
  }
  
  /**
   * Walks every vector that has an id and, for those absent from the current vectorDataMap, sends
   * a NaN line and either counts the miss or drops the vector. Dropped vectors are collected into
   * one DELETE_VECTOR line sent at the end. Also called from getAndCheckRetry on failed samples,
   * where most or all tracked vectors are absent.
   */
  public boolean delVectorFromSample()
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");

      StringBuffer delVectBuffer = new StringBuffer();

      // Iterating vecSeqIdMap rather than vectorDataMap is what finds vectors that vanished.
      Iterator it = vecSeqIdMap.keySet().iterator();

      while(it.hasNext())
      {
        String keyVal = (String)it.next();

        //If vecSeqIdMap, containing entry which is not present in vectorMap i.e. delete vector happen.
        if(vectorDataMap.get(keyVal) == null)
        {
          //Vector is deleted, send NaN value for it
          String nanLine = vecSeqIdMap.get(keyVal) + "|" + getNanResult(configuration.getStatsType()) + "\n";

          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "delVectorFromSample", "", "", "Sending NaN data for deleted vector = " + nanLine);

          // A NaN line is sent on every missed sample, including the one on which the vector is
          // finally deleted.
          sendData(nanLine);

          //Case of Delete count;
          if(configuration.getDelVectorOccurenceCount() > 0)
          {
            //increment the delete vector count if already exist
            //if vector is not exist, then add the vector count with 1
            if(delVectorMap.get(keyVal) == null)
            {
              // First miss starts the count at 1.
              delVectorMap.put(keyVal, 1);
            }
            else
            {
              delVectorMap.put(keyVal, ( delVectorMap.get(keyVal).intValue() + 1) );
            }

            //if interruption count for vector is more then and which is configured
            if(delVectorMap.get(keyVal).intValue() >= configuration.getDelVectorOccurenceCount())
            {
              // With a threshold of 3, a vector missing in three consecutive samples reaches 3
              // here and is deleted on the third; entries are written as "id:key" followed by the
              // inherited separator.
              delVectBuffer.append(vecSeqIdMap.get(keyVal)).append(":").append(keyVal).append(separator);

              // Removing through the iterator is required while walking the map's keys; calling
              // remove on the map here would break the iteration.
              it.remove();
              delVectorMap.remove(keyVal);
            }
          }
          else //in this case we are deleting vector from first delete occurance without wait of any count.
          {
            // With no threshold the vector is dropped on its first miss; entries are
            // space-separated.
            String vecName = vecSeqIdMap.get(keyVal) + ":" + keyVal;
            delVectBuffer.append(vecName + " ");
            it.remove();
          }
        }
        else //in case if vector exist, instead of wait till pr-fixed interruption count then delete.
        {
          // The vector is present, so any pending miss count is discarded.
          if(delVectorMap.get(keyVal) != null)
            delVectorMap.remove(keyVal);
        }
      }//end while

      if (delVectBuffer.length() > 0) //we have deleted vector to send
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "delVectorFromSample", "", "", "DELETE_VECTOR = " + delVectBuffer);
        
        // trim drops the trailing space left by the no-threshold branch.
        String delVec = delVectBuffer.toString().trim();
        
        if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
        {
          // With prefix "P" and one deleted entry "2:web>0", this sends "DELETE_VECTOR|>P>..." is
          // not produced; it sends "DELETE_VECTOR|P>2:web>0".
          String deleted = "DELETE_VECTOR" + "|" + vectorPrefix + strVectorSeparator + delVec + "\n";
          sendData(deleted);
        }
        else
        {
          String deleted = "DELETE_VECTOR" + "|" + delVec + "\n";
          sendData(deleted);
        }
      }

      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception = ", e);
      return false;
    }
  }
  /**
   * Decides what a failed sample means from the current count: at the limit it closes the monitor,
   * and past the limit, or under an executor, it only logs. Below the limit it logs and, after the
   * first failure, sends NaN and delete lines. The caller increments the returned value.
   */
  private int getAndCheckRetry() 
  {
    if(currRetry >= maxRetryConnection)
    {
      // Closing happens only when the count equals the limit exactly and no executor is set;
      // executor-hosted monitors keep retrying indefinitely.
      if(currRetry == maxRetryConnection && executor == null)
      {
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
        String msg = "Metric is not captured in maximum retry(" + currRetry +") count. Hence monitor is gettig closed";
        closeMonitor(); //close monitor once
      }
      else
      {
        logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");
      }
    } 
    else 
    {
      //In case of either partial response, null response is coming OR container is not running
      //then also delete the all vector from for sending NaN value till retry exist.
      logEvent("Critical", "Either Response is Null/Partial or no container is running. so monitor will retry. Current retry count = " + currRetry);
      
      // The very first failure (count 0) sends no NaN lines; from the second consecutive failure
      // on, vanished vectors are reported and counted toward deletion.
      if (currRetry > 0)
      {
        if(!delVectorFromSample())
          cmonLog.errorLog(className, "getAndCheckRetry", "", "", "Error occur in delete vector.");
      }
    }
    return currRetry;
  }

  /**
   * Parses the option array into a new configuration and monitor fields; returns false only if an
   * exception escapes, so missing or bad options are reported through usage instead.
   */
  @Override
  public boolean parseOption(String[] argsArray)
  {
    // A fresh configuration is built on every call, discarding any earlier settings.
    configuration = new IBMCloudConfiguration();

    try
    {
      boolean appListCmdSet = false;
      boolean cpuUsageCmdSet = false;
      boolean vecPrefixSet = false;
      boolean intervalSet = false;
      boolean maxRetryConnSet = false;
      boolean vecPersistCountSet = false;
      boolean statsTypeSet = false;
      boolean IbmCloudApiEndPointSet = false;
      boolean IbmCloudCFApiSet = false;
      boolean IbmClouduserSet = false;
      boolean IbmCloudPwdSet = false;
      boolean IbmCloudRegionSet = false;
      boolean IbmCloudOrgSet = false;
      boolean IbmCloudSpaceSet = false;
      boolean envSet = false;

      
      // Long names map to the same characters as the short options, so both forms reach the same
      // case below.
      LongOpt[] longopts = new LongOpt[18];

      longopts[0] = new LongOpt("appListCmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[1] = new LongOpt("cpuUsageCmd", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[4] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[5] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[7] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[8] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[9] = new LongOpt("isDummyData", LongOpt.NO_ARGUMENT, null, 'm');
      longopts[10] = new LongOpt("apiEndPoint", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[11] = new LongOpt("cfapi", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[12] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[13] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[14] = new LongOpt("region", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[15] = new LongOpt("org", LongOpt.REQUIRED_ARGUMENT, null, 'O');
      longopts[16] = new LongOpt("space", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[17] = new LongOpt("env", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      
      // In the option string a letter followed by ':' takes a value; D and m are plain flags.
      Getopt gopt = new Getopt(className, argsArray, "c:s:X:i:r:d:l:k:A:a:U:P:R:O:S:K:Dm", longopts);
      // Suppresses getopt's own error printing; unknown options come back as '?' and are only
      // logged.
      gopt.setOpterr(false);

      int opt;
      while ((opt = gopt.getopt()) != -1)
      {
        switch (opt)
        {
          case 'm':
            // Assigns the static field, which affects all instances.
            this.dummyData = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting dummy data true");
            break;
          case 'c':
            // The command is URL-decoded, so it can be passed encoded; "%20" and "+" both decode
            // to a space.
            configuration.setAppListCmd(URLDecoder.decode(getAndCheckOptArg(appListCmdSet, (char)opt, gopt), "UTF-8"));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting ContainerCmd = " + configuration.getAppListCmd());
            appListCmdSet = true;
            break;

          case 's':
            // Decoded the same way as the app list command.
            configuration.setCpuUsageCmd(URLDecoder.decode(getAndCheckOptArg(cpuUsageCmdSet, (char)opt, gopt), "UTF-8"));
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting ContainersStatsCmd = " + configuration.getCpuUsageCmd());
            cpuUsageCmdSet = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, (char) opt, gopt);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // NOPREFIX (any case) is turned into an empty prefix, which every output path treats
            // as no prefix.
            if (vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
              vectorPrefix = "";
            }
            break;
          case 'i':
            try {
              // On an invalid value the exception is caught and the interval keeps its earlier
              // value.
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, (char) opt, gopt));
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
              intervalSet = true;
            } catch (Exception ex) {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
            }
            break;
          case 'r':
            try {
              // A non-numeric value leaves maxRetryConnection unchanged.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryConnSet, (char) opt, gopt));
              maxRetryConnSet = true;
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
            } catch (Exception ex) {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
            }
            break;
          case 'd':
            // Unlike -i and -r, a non-numeric value here throws out of the loop, making
            // parseOption return false.
            configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, (char) opt, gopt)));
            vecPersistCountSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting delete vector count = " + configuration.getDelVectorOccurenceCount());
            break;

          case 'D':
            // Turns debugging on through the shared config rather than a local field.
            cmonConfig.addConfigParam("debugFlag", "on");
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
            break;

          case 'k':
            configuration.setStatsType(getAndCheckOptArg(statsTypeSet, (char) opt, gopt));
            statsTypeSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting statsType = " + configuration.getStatsType());
            break;
          case 'A':
            configuration.setIbmCloudApiEndPoint(getAndCheckOptArg(IbmCloudApiEndPointSet, (char) opt, gopt));
            IbmCloudApiEndPointSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting IbmCloudApiEndPoint = " + configuration.getIbmCloudApiEndPoint());
            break;
          case 'a':
            configuration.setIbmCloudCFApi(getAndCheckOptArg(IbmCloudCFApiSet, (char) opt, gopt));
            IbmCloudCFApiSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting IbmCloudCFApi = " + configuration.getIbmCloudCFApi());
            break;
          case 'U':
            configuration.setIbmCloudUser(getAndCheckOptArg(IbmClouduserSet, (char) opt, gopt));
            IbmClouduserSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting IbmCloudUser = " + configuration.getIbmCloudUser());
            break;
          case 'P':
            // Only asterisks are logged for this value.
            configuration.setIbmCloudpwd(getAndCheckOptArg(IbmCloudPwdSet, (char) opt, gopt));
            IbmCloudPwdSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting IbmCloudpwd = ******");
            break;
          case 'R':
            configuration.setIbmCloudRegion(getAndCheckOptArg(IbmCloudRegionSet, (char) opt, gopt));
            IbmCloudRegionSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting IbmCloudRegion = " + configuration.getIbmCloudRegion());
            break;
          case 'O':
            configuration.setIbmCloudOrg(getAndCheckOptArg(IbmCloudOrgSet, (char) opt, gopt));
            IbmCloudOrgSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting IbmCloudOrg = " + configuration.getIbmCloudOrg());
            break;
          case 'S':
            configuration.setIbmCloudSpace(getAndCheckOptArg(IbmCloudSpaceSet, (char) opt, gopt));
            IbmCloudSpaceSet = true;
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting IbmCloudSpace = " + configuration.getIbmCloudSpace());
            break;
          case 'K':
            // Becomes the IBMCLOUD_HOME entry appended to the environment in runOnce.
            envPath = getAndCheckOptArg(envSet, (char) opt, gopt);
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting IbmCloudHome = " + envPath);
            break;
          // Unknown options are skipped, so parsing continues with the next argument.
          case '?':
           if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)gopt.getOptopt());
            break;
          default:
            break;
        }
      }

      // -k is required and must name CPU, DISK, IO or Memory, compared case-insensitively; these
      // are the types getNanResult and the CPU branches expect.
      if(!statsTypeSet){
        usage("Mandatory option [-k <statsType>] is missing");
      } else if(!configuration.getStatsType().equalsIgnoreCase("CPU") &&
                !configuration.getStatsType().equalsIgnoreCase("DISK") &&
                !configuration.getStatsType().equalsIgnoreCase("IO") &&
                !configuration.getStatsType().equalsIgnoreCase("Memory")){
        usage("Supported statsTypes <CPU, IO, DISK, MEMORY> is missing");
      }
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;
    }
  }
  
  /**
   * Standalone run: writes samples to standard output and loops until the process ends, since
   * isFromMain keeps the loop condition true.
   */
  public static void main(String args[])
  {
    cm_ibm_cloud_havoc_stats monitor = new cm_ibm_cloud_havoc_stats();
    // Needed because monParam is null here, so the loop would otherwise not run at all.
    monitor.isFromMain = true;
    monitor.os = System.out;
    monitor.outToClient = new DataOutputStream(monitor.os);
    
    if(!monitor.parseOption(args))
      return;
    
    monitor.runOnce();
  }

}
