/*
 * Runs a configured listing command over and over, each time with the process environment plus an
 * optional home path, and turns its output into one data line per vector on the client stream.
 * startMonitor, or main, calls parseOption first, because parseOption builds the configuration
 * that runOnce needs. Then runOnce loops: it runs the command, has IBMGenericContainerParser fill
 * vectorDataMap, and calls createAndSendData, which writes a line for each vector.
 * delVectorFromSample then sends NaN lines for vectors that were not seen and, past a threshold,
 * deletes them. Four maps live across samples: the previous model, the sequence id and the
 * consecutive-miss count for each vector, plus the current sample, which is cleared every loop.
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

/**
 * Keeps per-vector state across samples, so one instance should drive one monitor loop; dummyData
 * is static and is shared by all instances.
 */
public class cm_ibm_cloud_havoc_stats extends cm_generic_monitor implements Monitor        // implements Monitor Interface
{
  private String className;    
  /**
   * The stream that outToClient wraps: the server's client socket in startMonitor, or System.out
   * when started from main.
   */
  private OutputStream os = null;
  /**
   * Replaced by every call to parseOption; runOnce, createAndSendData and delVectorFromSample
   * dereference it, so they must run after parseOption.
   */
  private IBMCloudConfiguration configuration = null; //Costomer Configuration Object
  /**
   * Models of the current sample, keyed by vector name; parseAndSetData fills it and runOnce
   * clears it before each next sample.
   */
  private HashMap<String, IBMCloudModel> vectorDataMap = new HashMap<String, IBMCloudModel>();
  /**
   * Last sent model per vector; it is passed to printResult and supplies cpuCore for CPU stats,
   * and it is removed when the vector is deleted.
   */
  private HashMap<String, IBMCloudModel> preVectorDataMap = new HashMap<String, IBMCloudModel>();
  /**
   * Sequence id per vector, taken from vecSeqID the first time the vector is sent; the counter
   * only grows, so a vector deleted and seen again gets a new id.
   */
  private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
  /**
   * Number of consecutive samples a vector has been missing; the entry is removed as soon as the
   * vector shows up again.
   */
  private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
  
  private int vecSeqID = 0;
  /**
   * Recomputed for each vector in createAndSendData; true only when the vector has just received
   * its id, which selects the longer line that carries its name.
   */
  private boolean isFirstSample = true;
  /**
   * Splits a vector key into container id and name, and joins the prefix to the vector in output
   * lines.
   */
  private String strVectorSeparator = ">";
  private IBMGenericContainerParser genericContainerParser ;
  
  /**
   * Set by -m; runOnce then uses a fixed two-row table in place of command output.
   */
  public static boolean dummyData = false;
  public static int ibmCloudusrId = 1;
  private Map<String,String> env=null;
  /**
   * Home path from -K; when set, runOnce appends it as IBMCLOUD_HOME to the command environment.
   */
  private String envPath=null;
  
  /**
   * Stays null with the no-argument constructor; the sample loop then keeps running only because
   * isFromMain is set, and SAMPLE_BEGIN/END are never sent.
   */
  private MonParameters monParam = null;
  
  // Initialize log file names
  public cm_ibm_cloud_havoc_stats() 
  {
    // Used by main; configureLogsAndParam gets null because there is no server or executor.
    className        = "cm_ibm_cloud_havoc_stats"; 
    debugLogfileName = "cm_ibm_cloud_havoc_stats_debug";
    errorLogfileName = "cm_ibm_cloud_havoc_stats_error";
    configureLogsAndParam(null);    
  }
  
  public cm_ibm_cloud_havoc_stats(Server server) 
  {
    className        = "cm_ibm_cloud_havoc_stats";
    debugLogfileName = "cm_ibm_cloud_havoc_stats_debug";
    errorLogfileName = "cm_ibm_cloud_havoc_stats_error";
    this.server = server;
    // Keeping the server's parameters lets runOnce stop once they report interruption.
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  } 
  
  public cm_ibm_cloud_havoc_stats(MonitorExecutor executor) 
  {
    className        = "cm_ibm_cloud_havoc_stats";
    debugLogfileName = "cm_ibm_cloud_havoc_stats_debug";
    errorLogfileName = "cm_ibm_cloud_havoc_stats_error";
    this.executor = executor;
    // Same as the server form, but the parameters come from the executor and server is not set
    // here.
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }  

  /**
   * Takes the argument string from the server or the executor, parses it, and then blocks in
   * runOnce until the loop ends; any exception logs a Critical event and closes the monitor.
   */
  public void startMonitor() 
  {
    cmonLog.debugLog(className, "startMonitor","","", "Method called.");
    
    try 
    {
      String cmd = null;
      
      // Only the server path builds outToClient here; when server is null the executor branch
      // reads its arguments and leaves outToClient as it is.
      if(server != null)
      {
        cmonLog.debugLog(className, "startMonitor","","", "Creating OutputStream Object and having clientSocket Output stream");
         
        os = server.clientSocket.getOutputStream();
        
        cmonLog.debugLog(className, "startMonitor","","", "DataOutputStream Object outToclient.");
        
        outToClient = new DataOutputStream(os);

        cmd = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor","","", "Method called from MonitorExecutor  ="+ executor.getMonParameters().cmdArgs);
        
        cmd = executor.getMonParameters().cmdArgs;
      }

      // On a missing or unsupported -k, usage has already logged and closed the monitor, so this
      // only returns.
      if(!parseOption(cmonUtils.convertStringTOStringArray(cmd)))
      {
        cmonLog.errorLog(className, "startMonitor","","", "Exception in parsing monitor argument .");
        return;
      } 
      
      runOnce();
    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "startMonitor","","","Exception in starting monitor - ", e);
      logEvent("Critical","Exception to start the monitor: " + e.getMessage());
      closeMonitor();
    }
  }
  
  /**
   * Logs the message and the option summary as Critical events, then closes the monitor;
   * parseOption still returns false after this.
   */
  public void usage(String msg)
  {
    logEvent("Critical", msg);
    logEvent("Critical", "Usage - java " + className
        + " -c/--cmd <appListCmd>, -s/--cpuUsageCmd <cpuUsageCmd>, -X/--vecPrefix <vectorHierarchyPrefix> -d/--vecPersistCount <deleteVectorcount>, -l/--debugLevel <debugLevel>, -i/--interval <interval>, -r/--maxRetryCount <retryCount>, -k/--statsType <statsType>,");
    
    closeMonitor(); //after logging the error closing client and monitor thread
  }

  /**
   * Runs the sampling loop; each pass sends one sample or counts one retry, then sleeps for
   * whatever is left of the interval.
   */
  public void runOnce() 
  {
    long startTime;
    try
    { 
      cmonLog.debugLogAlways(className, "runOnce","","", "method called.");

      // This first value is overwritten at the top of every pass, so it times nothing.
      startTime = System.currentTimeMillis();
      genericContainerParser=new IBMGenericContainerParser(cmonLog, cmonUtils, configuration, this);
      // The environment is copied into KEY=VALUE strings because the command is run with this
      // array as its environment.
      env=System.getenv(); //Get java system environment variable from this machine
     
      // When an env home is given, the array gets one slot beyond the environment's size so
      // IBMCLOUD_HOME can be appended after every inherited KEY=VALUE entry.
      String[] envArr=new String[env.size()+(envPath != null ? 1 : 0)];
          
      int i=0;
      for (Map.Entry<String, String> entry : env.entrySet())
      {
        // For example, with 30 inherited variables and -K given, this loop fills slots 0 to 29 and
        // slot 30 receives the home entry.
        envArr[i++]=entry.getKey()+"="+entry.getValue();
      }
      
      if(envPath != null)
        envArr[i++]="IBMCLOUD_HOME="+envPath;
      
      configuration.setEnvArr(envArr);
      // The parser gets the same array before the first sample.
      genericContainerParser.setCFTarget(envArr); 
     
      // Runs until the parameters report interruption, or with no end when started from main.
      while((monParam != null && !monParam.isInterrupted()) || isFromMain)  // run until interrupted
      {
        startTime = System.currentTimeMillis();

        if(isTestOver())
        {  
          String closeMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          cmonLog.debugLogAlways(className, "runOnce","","","Test is over. Going to close monitor."); 

          closeMonitor();
        }

        // The command is read again on every pass.
        String cmd = configuration.getAppListCmd();
        
        cmonLog.debugLog(className, "runOnce","","","Going to run container command = " + cmd); // ContainerCmd

        // A blank command closes the monitor and does not count a retry.
        if(cmd == null || cmd.equals("")) // ContainerCmd is mandatory parameter
        {
          cmonLog.errorLog(className, "runOnce","","", "Container command is blank or null, so closing monitor");

          closeMonitor(); //after logging the error closing client and monitor thread
        }
        else
        {
        String response = null;
        
        if(dummyData)
          response  = "name       requested state   instances   memory   disk   urls\n"+
        "cmon-app   started           1/2         256M     2G     demo-app.example\n"+
          "cmon-app   started           2/2         256M     2G     demo-app.example";
        else
          response  =  cmonUtils.getRunCommandOutput(cmd, null,configuration.getEnvArr());
        
        // A response counts only if it is non-empty and does not start with a page-not-found
        // message; anything else counts a retry.
        if (response != null && !response.equals("") && !response.startsWith("\"message\":\"page not found\""))
        {
          cmonLog.debugLogAlways(className, "runOnce","","", "Response got successfully for the command = " + cmd);
          cmonLog.debugLogAlways(className, "runOnce","","", "Response = " + response);

            // Parsing Container Response and store in object
            List list = genericContainerParser.parseContainerResponse(response);
            
            cmonLog.debugLog(className, "runOnce","","","containerMap = " + list);
            
            // A non-empty parse result is turned into models in vectorDataMap; if parseAndSetData
            // reports false, nothing is sent and a retry is counted.
            if(!list.isEmpty() && list != null){
               boolean retVal=genericContainerParser.parseAndSetData(list,vectorDataMap);
               cmonLog.debugLog(className, "runOnce","","","vectorMap = " + vectorDataMap);
             
               if(retVal)
               {

                  retVal=createAndSendData();
      
                  if(!retVal)
                  {
                     cmonLog.errorLog(className, "runOnce","","", "Error in sending data. so closing monitor.");
                     closeMonitor();
                  }
                  else
                  {
                    cmonLog.debugLog(className, "runOnce","","","Monitor Data set successfully.");
                    // A good sample resets the counter, so only consecutive failures count toward
                    // maxRetryConnection.
                    currRetry = 0;
                    
                  }
               }   
               else
               {
                 cmonLog.errorLog(className, "runOnce","","", "VectorMap not filled successfully. Hence retrying.");
                 // getAndCheckRetry checks the count before this increment. With
                 // maxRetryConnection 3, failures one to three log and move the count to 1, 2 and
                 // 3. The fourth failure, with the count at 3, closes the monitor unless it runs
                 // under an executor.
                 currRetry = getAndCheckRetry() + 1;
               }
            }
            else
            {
              //log error for no container running
              if(list.isEmpty())
                cmonLog.errorLog(className, "runOnce","","", "No container is running.");
              else
                cmonLog.errorLog(className, "runOnce","","", "Error is parsing container response."); //parse error
              
                currRetry = getAndCheckRetry() + 1;
              
            } 
        }
        else
        {
          cmonLog.errorLog(className, "runOnce","","", "Response received is either null/blank or no container is running.");
          currRetry = getAndCheckRetry() + 1;
        }
        }
        
        // For example, an interval of 10000 ms and 2500 ms of processing gives a sleep of 7500 ms.
        // Processing of 10000 ms or more gives less than 1 and starts the next sample at once.
        long diffTime = System.currentTimeMillis() - startTime;
        long sleepInterval = interval;
        
         if(diffTime > 0)
         {
           sleepInterval = interval - diffTime;
           
           cmonLog.debugLogAlways(className, "runOnce","","","Time Taken in processing sample = " + diffTime + ", sleep interval = " + sleepInterval);
            
           if(sleepInterval < 1)  //if last api srepsonse taken morethen interval then continue monitor without sleep
           {
             cmonLog.debugLogAlways(className, "runOnce","","","Time Taken in processing sample = " + diffTime + " is more then or equal inteval, so monitor continue to next sample.");
             // This is cleared here too because continue skips the clear below; without it,
             // vectors from this sample would be sent again next pass and would never get NaN
             // lines.
             vectorDataMap.clear();
             continue;
           }
         }
        
         cmonLog.debugLogAlways(className, "runOnce","","","Monitor is going to sleep for interval = " + sleepInterval + " millisecond.");
         vectorDataMap.clear();
         
         // An interrupt during the sleep lands in the catch below, which closes the monitor.
         Thread.sleep(sleepInterval); //sleep for given interval 
      }
    } catch (Exception e)
    { 
      cmonLog.stackTraceLog(className, "runOnce","","", "Exception - ", e);
     
      logEvent("Critical", "Not able to get data, please check the given command.");

      closeMonitor(); //after logging the error closing client and monitor thread  
    }
  }
  
  /**
   * Writes one line for each vector of the current sample, then the NaN and delete lines for
   * absent vectors. The whole set is wrapped in SAMPLE_BEGIN and SAMPLE_END when more than one
   * sample is configured. Returns false on any exception, and runOnce then closes the monitor.
   */
  public boolean createAndSendData()
  {
    try
    {
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
      cmonLog.debugLogAlways(className, "createAndSendData","","", "Method called.");
      
      Iterator itr = vectorDataMap.keySet().iterator();
      
      while(itr.hasNext())
      {
        String vector = (String)itr.next();
     
        // Keys are expected as id>name, for example a1>web, which gives id a1 and name web; a key
        // without the separator throws here, and the method returns false.
        String containerId = vector.split(strVectorSeparator)[0]; //needed for setting cpuCore of the current model
        String containerName = vector.split(strVectorSeparator)[1];
        
        IBMCloudModel preModel = preVectorDataMap.get(vector);
                
        // CPU cores are set through the parser only the first time a vector is seen; later samples
        // copy cpuCore from the previous model below.
        if(preModel == null && configuration.getStatsType().equalsIgnoreCase("CPU"))
        {
          genericContainerParser.setCPUCores(containerId, containerName ,(IBMCloudCPUModel)vectorDataMap.get(vector));
        }
        
        // Reset for each vector; it becomes true only if the vector gets its id in the next step.
        isFirstSample = false;
     
        StringBuffer buffer = new StringBuffer();
        
        if(vecSeqIdMap.get(vector) == null)  //add vector and seq id
        {
          vecSeqIdMap.put(vector, vecSeqID++);
          isFirstSample = true; 
        }
        
        //removing vector from delVector HashMap if exist
        if(delVectorMap.get(vector) != null)
          delVectorMap.remove(vector);
        
          IBMCloudModel currModel = vectorDataMap.get(vector);
          
          // Carries cpuCore forward, so the cores are looked up once per vector rather than on
          // every sample.
          if(preModel != null && configuration.getStatsType().equalsIgnoreCase("CPU"))
          {
            //set cpuCore in currModel from preModel
            double cpuCore = ((IBMCloudCPUModel) preModel).getCpuCore();

            ((IBMCloudCPUModel) currModel).setCpuCore(cpuCore);
            
            cmonLog.debugLog(className, "createAndSendData","","","Setting cpuLimit, memoryLimit and cpuCore in currModel from prevModel. " 
              + ", cpuCore =" + cpuCore);
          }
          

          // With id 0 for a1>web, the first line is 0:>P>a1>web|data with prefix P, or
          // 0:a1>web|data with no prefix; later lines are 0|data.
          if(!vector.equals("fixed"))
          {
            if(isFirstSample)
            {
              if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
                buffer.append(vecSeqIdMap.get(vector)+":"+strVectorSeparator+vectorPrefix+strVectorSeparator+vector+"|"+vectorDataMap.get(vector).printResult(preModel, interval)+"\n");
              else
                buffer.append(vecSeqIdMap.get(vector)+":"+vector+"|"+vectorDataMap.get(vector).printResult(preModel, interval)+"\n");
            }
            else
            {
              buffer.append(vecSeqIdMap.get(vector)+"|"+vectorDataMap.get(vector).printResult(preModel, interval)+"\n");
            }
          }
          else
          {
            // A vector named fixed gets id:prefix>fixed on its first line with a prefix, id|data
            // after that, and bare data with no id when there is no prefix.
            if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
            {
              if(isFirstSample)
                buffer.append(vecSeqIdMap.get(vector) +":"+vectorPrefix+strVectorSeparator+vector+"|"+
                              vectorDataMap.get(vector).printResult(preModel, interval)+"\n");

              else
                buffer.append(vecSeqIdMap.get(vector) + "|"+ vectorDataMap.get(vector).printResult(preModel, interval)+"\n");
            }
            else
              buffer.append(vectorDataMap.get(vector).printResult(preModel, interval)+"\n");
          }
          
          cmonLog.debugLog(className, "createAndSendData","","","currModel = " + currModel);
          cmonLog.debugLog(className, "createAndSendData","","","prevModel = " + preModel);
          cmonLog.debugLog(className, "createAndSendData","","","Sending Data = " + buffer.toString());

        if(buffer == null && buffer.toString() == "")
         continue;
        
        // The current model becomes the previous one, so the next sample passes it to printResult
        // and copies its cpuCore.
        sendData(buffer.toString()); 
        // Updating value of vectorDataMap to previousVectorDataMap
        preVectorDataMap.put(vector, currModel);
      }
        
      //send deleted vector data and remove those vector from vecSeqIdMap and send immediatly
      if(!delVectorFromSample())
      {
        // delVectorFromSample returns false only on an exception; the whole sample is then
        // reported as failed.
        cmonLog.errorLog(className, "createAndSendData","","","Error occur in delete vector.");
        return false;
      }

      // This runs after the NaN and delete lines, so those fall inside the same sample block.
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
      
      return true;
    } catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "createAndSendData","","","Exception = ", e);
        return false;
      }
  }
  
  /**
   * Picks the NaN line for the stats type; parseOption accepts only these four types in any case,
   * so after a good parse the null branch is not reached.
   */
  private String getNanResult(String statsType)
  {
    if(statsType.equalsIgnoreCase("CPU"))
      return IBMCloudCPUModel.printNaNResult();
    else if(statsType.equalsIgnoreCase("IO"))
      return IBMCloudIOModel.printNaNResult();
    else if(statsType.equalsIgnoreCase("DISK"))
      return IBMCloudDiskModel.printNaNResult();
    else if(statsType.equalsIgnoreCase("MEMORY"))
      return IBMCloudMemoryModel.printNaNResult();
    else
      return null;
  }
  
  /**
   * Goes through every vector that has an id; vectors absent from vectorDataMap get a NaN line.
   * This is also called from getAndCheckRetry after a failed sample, where any vector not in
   * vectorDataMap counts as missing.
   */
  public boolean delVectorFromSample() //sends NaN for vectors missing in this sample and deletes them
  {
    try
    {
      cmonLog.debugLog(className, "delVectorFromSample","","","Method called.");
    
      StringBuffer delVector = new StringBuffer();
    
      Iterator itr = vecSeqIdMap.keySet().iterator();
    
      while(itr.hasNext())
      {
        String vector = (String)itr.next();
      
        if(vectorDataMap.get(vector) == null) //vector missing in this sample
        {
          String seqID = vecSeqIdMap.get(vector)+ "|"+ getNanResult(configuration.getStatsType()) + "\n";
        
          //send NaN data for the missing vector
          cmonLog.debugLog(className, "delVectorFromSample","","","Sending NaN data for deleted vector = " + seqID);
          sendData(seqID);
        
          // With a threshold of 3, a vector missing for two samples only gets NaN lines; on the
          // third it also goes into DELETE_VECTOR. A threshold of 0 or less deletes it on its
          // first miss.
          if(configuration.getDelVectorOccurenceCount() > 0){
            //add vector in hashing
            if(delVectorMap.get(vector) == null)
              delVectorMap.put(vector, 1);
            else
            {
              delVectorMap.put(vector, delVectorMap.get(vector) + 1);
            }
          
            //add vector only which has deleteVectorCount more than mentioned
            if(delVectorMap.get(vector) >= configuration.getDelVectorOccurenceCount())
            {
              delVector.append(vecSeqIdMap.get(vector)).append(":").append(vector).append(separator);

              // The iterator's remove drops the id while the loop is still walking vecSeqIdMap,
              // which plain Map.remove would not allow; if the vector is seen again it starts over
              // with a new id and a first-sample line.
              itr.remove();
              delVectorMap.remove(vector);
              preVectorDataMap.remove(vector);
            }
            
          }else
          {
            delVector.append(vecSeqIdMap.get(vector) + ":" + vector+ " ");
            itr.remove();
            preVectorDataMap.remove(vector);
          }
        }
        else if(delVectorMap.get(vector) != null){ //remove from delete vector hashmap
          delVectorMap.remove(vector);
        }
      }
    
      if(delVector.length() > 0)
      {
        cmonLog.debugLog(className, "delVectorFromSample","","","DELETE_VECTOR = " + delVector);
      
        // trim drops the trailing space that the threshold-0 branch leaves after its last entry;
        // for example, ids 4 and 7 with no prefix give DELETE_VECTOR|4:a1>web 7:b2>db.
        String delVectorStr = delVector.toString().trim();
      
        if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
          sendData("DELETE_VECTOR|"+vectorPrefix+strVectorSeparator+delVectorStr + "\n");
        else
          sendData("DELETE_VECTOR|" + delVectorStr + "\n");
      }
      
      return true;
    } catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "delVectorFromSample","","","Exception = ", e);
        return false;
      }
  }
  
  /**
   * Logs, acts on the retry count and returns it unchanged; callers add one.
   */
  private int getAndCheckRetry(){
    
    if(currRetry >= maxRetryConnection) 
    {
      // Closing happens only when the count equals the limit and no executor is set; past the
      // limit, or under an executor, each failure only logs.
      if (currRetry == maxRetryConnection && executor == null)
      {
        logEvent("Critical","Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
        String errMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
        closeMonitor();  //Don't close in case of executor
      }
      else
      {//past the limit keep retrying
        logEvent("Critical","Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");    
      }
    }
    else 
    {
      logEvent("Critical","Either Response is Null/Partial or no container is running. so monitor will retry. Current retry count = " + currRetry); 
      // From the second consecutive failure on, absent vectors get NaN lines and move toward
      // deletion even though no sample was sent.
      if(currRetry > 0)
        {
          if(!delVectorFromSample())
            cmonLog.errorLog(className, "getAndCheckRetry", "","", "Error occur in delete vector.");
        }
    }

    return currRetry;
  }


  /**
   * Reads the option array into a new configuration and monitor fields, then requires -k with one
   * of CPU, IO, DISK or MEMORY, in any case. Returns false after usage, or on an exception from
   * any option that is parsed outside its own try.
   */
  public boolean parseOption(String[] args) 
  {
    int option;

    configuration = new IBMCloudConfiguration();

    try
    {
      boolean cmdSet = false;
      boolean vecPrefixSet = false;
      boolean intervalSet = false;
      boolean maxRetrySet = false;
      boolean cpuUsageCmdSet = false;
      boolean vecPersistSet = false;
      boolean statsTypeSet = false;
      boolean apiEndPointSet = false;
      boolean cfapiSet=false;
      boolean userSet=false;
      boolean pwdSet=false;
      boolean regionSet=false;
      boolean orgSet=false;
      boolean spaceSet=false;
      boolean envSet=false;

      // Making different options as follows and setting variables as required 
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

      // -D and -m take no argument.
      Getopt getOpt = new Getopt(className, args, "c:s:X:i:r:d:l:k:A:a:U:P:R:O:S:K:Dm", longopts);
      // Getopt prints nothing, and an unknown option comes back as '?', which is ignored below.
      getOpt.setOpterr(false);  // We'll do our own error handling

      while ((option = getOpt.getopt()) != -1) // Processing with switch for different options
      {
        switch (option) 
        {
          case 'c':
            // The value is URL-decoded as UTF-8, so cf%20apps or cf+apps becomes cf apps.
            configuration.setAppListCmd(URLDecoder.decode(getAndCheckOptArg(cmdSet, option, getOpt), "UTF-8"));
  
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting ContainerCmd = " + configuration.getAppListCmd());

            cmdSet=true;
            break;
            
          case 's':
            configuration.setCpuUsageCmd(URLDecoder.decode(getAndCheckOptArg(cpuUsageCmdSet, option, getOpt), "UTF-8"));  

            cmonLog.debugLogAlways(className, "parseOption","","", "Setting ContainersStatsCmd = " + configuration.getCpuUsageCmd());

            cpuUsageCmdSet=true;
            break;
            
          case 'D':                                      
            cmonConfig.addConfigParam("debugFlag", "on"); 

            cmonLog.debugLogAlways(className, "parseOption","","", "Setting the debug on");
            break;
		  
          case 'X':                                        
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, option, getOpt);

            cmonLog.debugLogAlways(className, "parseOption","","", "Argument Vector Prefix = " + vectorPrefix);

            // NOPREFIX, in any case, becomes the empty prefix, which the output code treats as no
            // prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            break;
  
          case 'i':  
            try
            {
              interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, option, getOpt));  //if invalid interval provided we set default interval

              cmonLog.debugLogAlways(className, "parseOption","","","Setting interval = " + interval);
              
              intervalSet=true;
            } catch (Exception e)
            {
              // When parsing fails, interval keeps its earlier value.
              cmonLog.debugLogAlways(className, "parseOption","","","Invalid interval passed so setting default interval = "+ interval);
            }
            break;
  
          case 'r':                                        
            try
            {
              maxRetryConnection= Integer.parseInt(getAndCheckOptArg(maxRetrySet, option, getOpt));
              
              maxRetrySet=true;
              
              cmonLog.debugLogAlways(className, "parseOption","","","Setting Maximum Retry Count = " + maxRetryConnection);
            }catch(Exception e)
            {
              cmonLog.debugLogAlways(className, "parseOption","","","Invalid maxRetryConnection passed so setting default maxRetryConnection = "+ maxRetryConnection);
            }
            break;

         
          case 'd':                                        
            // There is no local try here, so a non-numeric -d reaches the outer catch and
            // parseOption returns false without a usage message.
            configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(vecPersistSet, option, getOpt)));

            cmonLog.debugLogAlways(className, "parseOption","","","Setting delete vector count = " + configuration.getDelVectorOccurenceCount());
            
            vecPersistSet = true;
            break;
            
          case 'k'://This is mandatory parameter
            configuration.setStatsType(getAndCheckOptArg(statsTypeSet, option, getOpt));
            cmonLog.debugLogAlways(className, "parseOption","","","Setting statsType = " + configuration.getStatsType());
            
            statsTypeSet = true;
            break;
          case 'm':
            dummyData=true;
            cmonLog.debugLogAlways(className, "parseOption","","","Setting dummy data true");
            break;
            
          case 'A':
            configuration.setIbmCloudApiEndPoint(getAndCheckOptArg(apiEndPointSet,option,getOpt));
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting IbmCloudApiEndPoint = " + configuration.getIbmCloudApiEndPoint());
            apiEndPointSet=true;
            break;
            
          case 'a':
            configuration.setIbmCloudCFApi(getAndCheckOptArg(cfapiSet,option,getOpt));
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting IbmCloudCFApi = " + configuration.getIbmCloudCFApi());
            cfapiSet=true;
            break;
        
          case 'U':
            configuration.setIbmCloudUser(getAndCheckOptArg(userSet,option,getOpt));
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting IbmCloudUser = " + configuration.getIbmCloudUser());
            userSet=true;
            break;
            
          case 'P':
            configuration.setIbmCloudpwd(getAndCheckOptArg(pwdSet,option,getOpt));
            // The password itself is never logged.
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting IbmCloudpwd = ****");
            pwdSet=true;
            break;
            
          case 'R':
            configuration.setIbmCloudRegion(getAndCheckOptArg(regionSet,option,getOpt));
                    cmonLog.debugLogAlways(className, "parseOption","","", "Setting IbmCloudRegion = " + configuration.getIbmCloudRegion());
                    regionSet=true;
                    break;
          case 'O':
            configuration.setIbmCloudOrg(getAndCheckOptArg(orgSet,option,getOpt));
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting IbmCloudOrg = " + configuration.getIbmCloudOrg());
            orgSet=true;
            break;
          case 'S':
            configuration.setIbmCloudSpace(getAndCheckOptArg(spaceSet,option,getOpt));
            cmonLog.debugLogAlways(className, "parseOption","","", "Setting IbmCloudSpace = " + configuration.getIbmCloudSpace());
            spaceSet=true;
            break;
          case 'K':
            envPath=getAndCheckOptArg(envSet,option,getOpt);
                    cmonLog.debugLogAlways(className, "parseOption","","", "Setting IbmCloudHome = " + envPath);
            break;
            
          case '?': //getopt() returns '?' if an option is not in the valid optstring   
            cmonLog.debugLog(className, "parseOption","","", "Ignoring invalid option = " + (char)getOpt.getOptopt());
            break;   
            
        }
      }
      
      // -k is the only mandatory option, and it is checked only after every option has been read.
      if(!statsTypeSet)
      {
        usage("Mandatory option [-k <statsType>] is missing");
        return false;
      }
      else if(!configuration.getStatsType().equalsIgnoreCase("CPU") && !configuration.getStatsType().equalsIgnoreCase("DISK")
              && !configuration.getStatsType().equalsIgnoreCase("IO") && !configuration.getStatsType().equalsIgnoreCase("Memory"))
      {
        usage("Supported statsTypes <CPU, IO, DISK, MEMORY> is missing"); 
        return false;
      }

      return true;
    } catch (Exception e)  
    {
        cmonLog.stackTraceLog(className, "parseOption", "","", "Exception = ", e);
        return false;
    }
  }

 // test code
  public static void main(String[] args) 
  {
    // Runs the monitor with no server or executor: output goes to standard output, and isFromMain
    // keeps the loop running, since monParam is null.
    cm_ibm_cloud_havoc_stats obj = new cm_ibm_cloud_havoc_stats();

    obj.isFromMain = true;
    obj.os = System.out;
    obj.outToClient = new DataOutputStream(obj.os);

    if(!obj.parseOption(args))
      return;
    obj.runOnce();
  }
}
