/*
 * Polls Kafka consumer groups through Kafka's ConsumerGroupCommand service on a fixed interval and
 * reports, for each group, every partition's committed offset, log-end offset and lag as indexed
 * vector lines on the client stream. It can also report per-topic and per-group totals.
 * startMonitor (or main in standalone mode) parses the arguments into a KafkaProperties with
 * parseOption, then runOnce loops: it removes stale SSL config files, checks whether the test is
 * over, writes the SSL config file, fills dataMap through createAndSetData, and emits it with
 * sendKafkaData. It then clears dataMap and sleeps for whatever is left of the interval. dataMap
 * holds only the current sample, while indexResultMap keeps a stable number for each vector across
 * samples. Failing steps share one currRetry counter that is checked against maxRetryConnection,
 * and closeMonitor deletes the SSL file and either ends the monitor thread or exits the JVM.
 */
package com.dorrerio.monitoring.kafka.kafka_v3;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.dorrerio.monitoring.kafka.KafkaProperties;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Set;

import kafka.admin.ConsumerGroupCommand;

import monitor.common.CmonConfig;

import scala.collection.Iterator;
import scala.collection.Seq;
import scala.collection.immutable.List;

public class cm_kafka_replication_v3 extends cm_generic_monitor implements Monitor
{
  /**
   * Next index to hand out; sendKafkaData increments it each time a key is seen for the first time
   * and nothing resets it, so indices stay unique for this instance's lifetime.
   */
  private int vecSeqID;
  /**
   * Maps each vector key to its index and, unlike dataMap, is kept across samples; it is passed
   * together with dataMap to getDeleteVectorsFromSample.
   */
  private HashMap<String,Integer> indexResultMap = new HashMap<String,Integer>();
  /**
   * Built anew by every parseOption call; holds broker, group, SSL settings, flags and the cached
   * group list that runOnce may drop after each pass.
   */
  private KafkaProperties kafka_properties;
  /**
   * Current sample only: key is group name, strVectorSeparator and vector name; value is "offset
   * logEndOffset lag" separated by spaces. runOnce clears it after every pass.
   */
  private HashMap<String,String> dataMap = new HashMap<String,String>();
  /**
   * Modification time recorded right after createSSLConfigFile last wrote the file; a later
   * timestamp on disk triggers a rewrite.
   */
  private long lastModifiedTime = 0;
  /**
   * Set by createSSLConfigFile and passed as --command-config to the Kafka service; stays null
   * when SSL is off, which closeMonitor checks before deleting.
   */
  private File sslConfigFile = null;
  /**
   * Stays null with the no-argument constructor used by main, so sendKafkaData adds the sample
   * markers only when running under a server or executor.
   */
  private MonParameters monParam = null;
  
  //Constructor
  public cm_kafka_replication_v3() 
  {
    className = "cm_kafka_replication_v3";
    debugLogfileName = "cm_kafka_replication_v3_debug";
    errorLogfileName = "cm_kafka_replication_v3_error";
    configureLogsAndParam(null);
    // Only this constructor sets the separator; the other two keep the value inherited from the
    // superclass.
    strVectorSeparator = ">";
   
  }
  
  public cm_kafka_replication_v3(Server server)
  {
    className = "cm_kafka_replication_v3";
    debugLogfileName = "cm_kafka_replication_v3_debug";
    errorLogfileName = "cm_kafka_replication_v3_error";
    this.server = server;
    // Kept so sendKafkaData can read the configured number of samples.
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }
  
  public cm_kafka_replication_v3(MonitorExecutor executor)
  {
    className = "cm_kafka_replication_v3";
    debugLogfileName = "cm_kafka_replication_v3_debug";
    errorLogfileName = "cm_kafka_replication_v3_error";
    this.executor = executor;
    // Same purpose as in the server constructor: sendKafkaData reads the sample count from it.
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Start the monitor after its arguments are parsed
   */
  @Override
  public void startMonitor()
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try
    {
      // Local variable that shadows the field; it holds the raw argument string, not the parameter
      // object.
      String monParam = null;
       
      if(server != null)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        // In server mode the output goes to the client socket; in executor mode outToClient is
        // left as it is.
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        monParam = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
        monParam = executor.getMonParameters().cmdArgs;
      }
 
      // runOnce does not return normally; it keeps sampling until an exception or closeMonitor
      // stops it.
      if(parseOption(cmonUtils.convertStringTOStringArray(monParam)))
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Parsing of argument done successfully."); 
        runOnce();
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Error occured while argument parsing.");
        closeMonitor();
      }  
    } 
    catch (Exception e)
    {
      // Reached mainly when opening the socket stream or converting the argument string fails,
      // because parseOption and runOnce catch their own exceptions.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }
  
  /**
   * Usage and HelpMessage
   */
  @Override
  public void usage(String error)
  {
    // Records the error as a Critical event and shuts the monitor down; parseOption still returns
    // false to its caller after this.
    logEvent("Critical", error);
    closeMonitor();
  }
  
  /**
   * This is the function that generates and sends the data
   */
  public boolean sendKafkaData()
  {
    String vectorData;
    
    //Logging
    cmonLog.debugLog(className, "generateData", "", "", "Method called.");
    
    try
    {
      // SAMPLE_BEGIN and SAMPLE_END bracket the sample only when more than one sample is
      // configured; the finally block sends the end marker even when an exception stopped the
      // loop.
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");
      
      // HashMap iteration order is unspecified, so a sample's lines come out in no fixed order;
      // the index, not the position, identifies each vector.
      Set<String> keySet = dataMap.keySet();
      
      for(String key : keySet)
      {
        boolean addIndexFlag = false;
        StringBuffer vectorIndexData = new StringBuffer();
        
        // A key's first sighting gets the next vecSeqID and a full name line; later samples send
        // only index and values. With separator ">", key "g1>t_0" becomes "0:g1>t_0|5.0 7.0 2.0",
        // then "0|6.0 7.0 1.0" in the next sample.
        if(indexResultMap.get(key) == null)
        {
          indexResultMap.put(key, vecSeqID++);
          addIndexFlag = true;
        }
        // Group name is the part before the first separator and the vector name the part after it,
        // matching how createAndSetData builds the keys.
        String[] keyValue = key.split(strVectorSeparator);
        String groupName = keyValue[0];
        String vectorName = keyValue[1];
        
        if(addIndexFlag)
        {
          // The prefix appears only in the name line; with prefix "P" the line is "0:g1>P_t_0|…".
          // An empty prefix, including NOPREFIX mapped to "" in parseOption, leaves the name
          // unchanged.
          if(vectorPrefix != null && !"".equals(vectorPrefix))
            vectorIndexData.append(indexResultMap.get(key) + ":" + groupName + strVectorSeparator + vectorPrefix +"_" + vectorName + "|" + dataMap.get(key) + "\n");
          else
            vectorIndexData.append(indexResultMap.get(key) + ":" + groupName + strVectorSeparator + vectorName + "|" + dataMap.get(key) + "\n");
        }
        else
        {
          // Known vectors are sent as index|values only, so the prefix does not affect this text.
          if(vectorPrefix != null && !"".equals(vectorPrefix))
            vectorIndexData.append(indexResultMap.get(key) + "|" + dataMap.get(key) + "\n");
          else
            vectorIndexData.append(indexResultMap.get(key) + "|" + dataMap.get(key) + "\n");
        }
        
        cmonLog.debugLog(className, "generateData", "", "", "Going to sendData. Data = " + vectorIndexData.toString());
        sendData(vectorIndexData.toString());
      }
      
      // Built from both maps after all data lines are sent; a null or empty result means no delete
      // message is sent.
      vectorData = cmonUtils.getDeleteVectorsFromSample(indexResultMap, dataMap);
        
      if(vectorData != null && !vectorData.equals(""))
      {
        cmonLog.debugLogAlways(className, "generateData", "", "", "Sending delete vector messsage for " + vectorData);
        sendData(vectorData);
      } 
     
    }
    catch (Exception e)
    {
      // Returning false lets runOnce count a retry and clear dataMap and, without -g, the cached
      // group list.
      cmonLog.errorLog(className, "generateData", "", "", "Exception Occur in generating data. Exception = " + e);
      return false;
    }
    finally
    {
      try
      {
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      }
      catch (Exception e)
      {
        cmonLog.stackTraceLog(className, "generateData", "", "", "Exception Occur in SAMPLE_END .Exception - ", e);
      }
    }
    
    return true;
  }
  
  /**
   * Deletes kafka_ssl_config files in the work sys directory when no entry in logs/running_tests
   * starts with the text before the file name's first underscore. For example,
   * "T1_55kafka_ssl_config.properties" is kept while a running-test entry starts with "T1" (also
   * "T10…"), and deleted otherwise. Standalone mode and a missing directory both return true.
   */
  public boolean checkAndDeleteConfigFile()
  {
    try
    {
      if(isFromMain)
        return true;
      
      cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Method Called.");
      File sysDirectory = new File(CmonConfig.getCmonWorkPath() + "/sys/");
      File[] listOfFilesSys = null;
      if(sysDirectory.exists())
        listOfFilesSys = sysDirectory.listFiles();
      else
        return true;
    
      File runningTestDirectory = new File(CmonConfig.getCmonWorkPath() + "/logs/running_tests/");
      File[] listOfTest = null;
      if(runningTestDirectory.exists())
        listOfTest = runningTestDirectory.listFiles();
      else
        return true;
      for(int i = 0; i < listOfFilesSys.length; i++)
      {
        String runningTestName = "NA";
        // Entries that are not files keep the prefix "NA"; only names containing kafka_ssl_config
        // can be deleted either way.
        if(listOfFilesSys[i].isFile()) 
        {
          if(listOfFilesSys[i].getName().indexOf('_') == -1)
            continue;
          runningTestName = listOfFilesSys[i].getName().substring(0, listOfFilesSys[i].getName().indexOf('_'));
        }
      
        int k;
        for(k = 0; k < listOfTest.length; k++)
        {
          cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Iteraring running_tests Directory. Iteration count = " + k);
          if(listOfTest[k].getName().startsWith(runningTestName))
            break;
        }
      
        // k equals the array length only when the inner loop never broke, meaning no running test
        // name starts with the prefix.
        if(k == listOfTest.length)
        {
          if(listOfFilesSys[i].getName().contains("kafka_ssl_config"))
          {
            cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Deleting File = " + listOfFilesSys[i]);
            listOfFilesSys[i].delete();
          }
        }
      }
      cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Iteraration complete.");
      return true;
    }
    catch (Exception e)
    {
      // Returning false makes runOnce count it as a failed pass.
      Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "checkAndDeleteConfigFile", "", "", "", e);
      return false;
    }
  }
  
  /**
   * Runs the sampling loop until the monitor is closed
   */
  @Override
  public void runOnce()
  {
    // Sleep length for the current pass, recomputed each time from the elapsed processing time.
    long intervalTime = 0;
    
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");
    try 
    {
      // No condition ends this loop; it stops through an exception caught below or through
      // closeMonitor, which calls System.exit in standalone mode.
      while(true)
      {
        long startTime = System.currentTimeMillis();
        
        // Every failing step shares currRetry, and continue restarts the pass at once without
        // sleeping. With maxRetryConnection 3 and a counter starting at 0, the first two failures
        // retry immediately and the third closes the monitor.
        if(!checkAndDeleteConfigFile())
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Exception occured while deleting config file.");
          currRetry++;
          if(currRetry < maxRetryConnection)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
            continue;
          }
          String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
          Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" +  currRetry + ") exceed maximum retry limit "+  maxRetryConnection + ". So closing monitor.");
          closeMonitor();
        }
        
        // The helper reports the end of the test run by returning 1.
        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          String msg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", msg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence closing the monitor.");
          closeMonitor();
        }
        
        // The file must exist before createAndSetData runs, because its path is passed as
        // --command-config when SSL is on.
        if(kafka_properties.isSslEnabled())
        {
          boolean isCreated = createSSLConfigFile();
          
          if(!isCreated)
          {
          cmonLog.errorLog(className, "runOnce", "", "", "Not able to create or write in ssl config file. Going to close monitor.");
          currRetry++;
            if(currRetry < maxRetryConnection)
            {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
              continue;
            }
          String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
          Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" +  currRetry + ") exceed maximum retry limit "+  maxRetryConnection + ". So closing monitor.");
          closeMonitor();
          }
        }
      
        // createAndSetData fails on an empty group list, on a failed per-topic total, or on any
        // exception while reading offsets.
        if(!createAndSetData())
        {
          currRetry++;
          if(currRetry < maxRetryConnection)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
            continue;
          }
          String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
          Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" +  currRetry + ") exceed maximum retry limit "+  maxRetryConnection + ". So closing monitor.");
          closeMonitor();
        }
        else
        {
          if(!sendKafkaData())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Exception occured while sending data.");
            currRetry++;
            // Dropping the sample and, without -g, the cached group list makes the retry start
            // from a fresh group listing.
            dataMap.clear();
            if(kafka_properties.getGroup_id() == null) //if group id not specified.
              kafka_properties.setGroup_list(null);
            if(currRetry < maxRetryConnection)
            {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
              continue;
            }
            String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" +  currRetry + ") exceed maximum retry limit "+  maxRetryConnection + ". So closing monitor.");
            closeMonitor();
          }
          // Resets the shared counter after the send step, so only failures without a completed
          // send in between add up towards maxRetryConnection.
          currRetry = 0;
        }
        
        // dataMap is cleared after sending, so the next sample, an overrunning one too, starts empty
        // and vectors that are not seen again become candidates for deletion.
        dataMap.clear();
        // Without -g the group list is dropped after every pass, so createAndSetData lists groups
        // from the broker again and picks up added or removed groups; with -g the cached list
        // stays.
        if(kafka_properties.getGroup_id() == null) //if group id not specified.
          kafka_properties.setGroup_list(null);
        long endTime;
        endTime = System.currentTimeMillis();
        // Sleep is the interval minus processing time: with interval 10000 ms and a pass of 2500
        // ms it sleeps 7500 ms; a pass of 10000 ms or more gives a value below 1 and starts the
        // next pass at once.
        intervalTime = interval;
        if((endTime - startTime) > 0 )
        {
          intervalTime = interval - (endTime - startTime);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + (endTime - startTime) + ", sleep interval = " + intervalTime);
          if(intervalTime < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + (endTime - startTime) + " is more then or equal inteval, so monitor continue to next sample." );
            continue;
          }
        }
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + intervalTime + " millisecond.");
        Thread.sleep(intervalTime);
      } 
    }
    catch (Exception e)
    {
      // Any exception escaping a pass, including an interrupted sleep, ends the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  /**
   * Writes the Kafka client SSL properties used as --command-config. The name includes the test
   * run and this instance's hash code, so monitors in the same run use separate files; standalone
   * with test run "NA" uses a fixed name. The file is written when missing and rewritten only when
   * its timestamp is newer than the recorded one.
   */
  private boolean createSSLConfigFile()
  {
    try
    {
      cmonLog.debugLogAlways(className, "createSSLConfigFile", "", "", "Method called.");
      
      if(!isFromMain)
        this.sslConfigFile = new File(CmonConfig.getCmonWorkPath() + "/sys/" + strTestRun + "_" + this.hashCode() + "kafka_ssl_config.properties");
      else
      {
        if(strTestRun.equalsIgnoreCase("NA"))
          this.sslConfigFile = new File(CmonConfig.getCmonWorkPath() + "/sys/" + "kafka_ssl_config.properties");
        else
          this.sslConfigFile = new File(CmonConfig.getCmonWorkPath() + "/sys/" + strTestRun + "_" + this.hashCode() + "kafka_ssl_config.properties");
      }
      
      // A new file gets the protocol, truststore and ssl.protocol lines, plus keystore and key
      // lines only for two-way SSL.
      if(!sslConfigFile.exists())
      {
        cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Creating ssl config file.");
        
        sslConfigFile.createNewFile();
        
        FileWriter fileWriter = new FileWriter(sslConfigFile);
        
        fileWriter.write("security.protocol=SSL\n");
        fileWriter.write("ssl.truststore.location=" + kafka_properties.getTruststore_path() + "\n");
        fileWriter.write("ssl.truststore.password=" + kafka_properties.getTruststore_password() + "\n");
        fileWriter.write("ssl.protocol=" + kafka_properties.getProtocol_version() + "\n");
        if(kafka_properties.isTwoWaySSLEnabled())
        {
          fileWriter.write("ssl.keystore.location=" + kafka_properties.getKeystore_path() + "\n");
          fileWriter.write("ssl.keystore.password=" + kafka_properties.getKeystore_password() + "\n");
          // The key password is the last line, so it is written without a trailing newline.
          fileWriter.write("ssl.key.password=" + kafka_properties.getKey_password());
        }
        fileWriter.flush();
        fileWriter.close();
        
        // Recording the time after closing lets the branch below detect any later change to the
        // file on disk.
        lastModifiedTime = sslConfigFile.lastModified();
      }
      else
      {
        // A file touched after the last write is overwritten with the values from
        // kafka_properties.
        if((sslConfigFile.lastModified() - lastModifiedTime) > 0)
        {
          cmonLog.debugLog(className, "createSSLConfigFile", "", "", "SSL config file has been modified.");
          cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Going to override SSL configuration in config file.");
          
          FileWriter fileWriter = new FileWriter(sslConfigFile);
         
          fileWriter.write("security.protocol=SSL\n");
          fileWriter.write("ssl.truststore.location=" + kafka_properties.getTruststore_path() + "\n");
          fileWriter.write("ssl.truststore.password=" + kafka_properties.getTruststore_password() + "\n");
          if(kafka_properties.isTwoWaySSLEnabled())
          {
            fileWriter.write("ssl.keystore.location=" + kafka_properties.getKeystore_path() + "\n");
            fileWriter.write("ssl.keystore.password=" + kafka_properties.getKeystore_password() + "\n");
            fileWriter.write("ssl.key.password=" + kafka_properties.getKey_password());
          }
          fileWriter.flush();
          fileWriter.close();
          
          lastModifiedTime = sslConfigFile.lastModified();
        }
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "createSSLConfigFile", "", "", "Exception = ", e); 
      // Returning false makes runOnce count a retry and, once the limit is reached, close the
      // monitor.
      return false;
    }
    return true;
  }

  /**
   * Function to parse argument
   */
  @Override
  public boolean parseOption(String[] args)
  {
    // Each flag records that its option was seen; the flags decide the mandatory-option checks
    // below and are passed to getAndCheckOptArg.
    LongOpt[] longopts;
    boolean brokerSet = false;
    boolean groupSet = false;
    boolean truststorePath = false;
    boolean truststorePassword = false;
    boolean keyStorePath = false;
    boolean keyStorePassword = false;
    boolean keyPassword = false;
    boolean twoWaySSLEnabled = false;
    boolean maxRetrySet = false;
    boolean intervalSet = false;
    boolean vecPrefixSet = false;
    boolean protocolSet = false;
    int arg;
    
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");
    // A fresh object per call, so parsing again discards all earlier settings.
    kafka_properties = new KafkaProperties();
    
    try
    {
      /*
        b = broker_url
        g = group name
        a = trust store path
        m = truststore password
        c = keystore path
        d = keystore password
        j = key password
      */
      commandOptionsAsString = "b:g:a:m:c:d:j:X:i:r:v:lwDOe"; 
      
      // A colon after a letter means the option takes an argument; l, w, D, O and e are plain
      // flags. Each long option maps to the same letter, so both forms reach the same case.
      longopts = new LongOpt[16];
      longopts[0] = new LongOpt("brokerUrl", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[1] = new LongOpt("consGroup", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[2] = new LongOpt("isTwoWaySSL", LongOpt.NO_ARGUMENT, null, 'w');
      longopts[3] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[4] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[5] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[6] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[7] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[8] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[9] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[10] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[11] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[12] = new LongOpt("keyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longopts[13] = new LongOpt("isOverall", LongOpt.NO_ARGUMENT, null, 'O');
      longopts[14] = new LongOpt("isSSL", LongOpt.NO_ARGUMENT, null, 'l');
      longopts[15] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
     
      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      // With Getopt's own messages off, an unknown option comes back as '?' and is only logged and
      // skipped.
      g.setOpterr(false); // We'll do our own error handling
      while ((arg = g.getopt()) != -1) 
      {
        switch (arg) 
        {
          case 'b':
            kafka_properties.setBroker_url(getAndCheckOptArg(brokerSet, arg, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the broker url = " + kafka_properties.getBroker_url());
            brokerSet = true;
            break;
            
          case 'g':
            kafka_properties.setGroup_id(getAndCheckOptArg(groupSet, arg, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the group id = " + kafka_properties.getGroup_id());
            groupSet = true;
            break;
            
          case 'a':
            kafka_properties.setTruststore_path(getAndCheckOptArg(truststorePath, arg, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Trust store path = " + kafka_properties.getTruststore_path());
            truststorePath = true;
            break;
               
          case 'm':
            kafka_properties.setTruststore_password(getAndCheckOptArg(truststorePassword, arg, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Trust store password.");
            truststorePassword = true;
            break;
            
          case 'c':
            kafka_properties.setKeystore_path(getAndCheckOptArg(keyStorePath, arg, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Key store path = " + kafka_properties.getKeystore_path());
            keyStorePath = true;
            break;
            
          case 'j':
            kafka_properties.setKey_password(getAndCheckOptArg(keyPassword, arg, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the key password.");
            keyPassword = true;
            break;
            
          case 'd':
            kafka_properties.setKeystore_password(getAndCheckOptArg(keyStorePassword, arg, g));
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the key store Password.");
            keyStorePassword = true;
            break;
     
          case 'l':
            kafka_properties.setSslEnabled(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "SSL is enabled.");
            break;
            
          case 'w':
            twoWaySSLEnabled = true;
            kafka_properties.setTwoWaySSLEnabled(twoWaySSLEnabled);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Two way SSL enabled.");
            break;
            
          case 'r':
            String strVal = getAndCheckOptArg(maxRetrySet, arg, g);
            try
            {
              // A non-numeric or negative value falls back to 60: "-r abc" and "-r -5" give 60.
              // "-r 0" is kept, so the first failure already reaches the limit and closes the
              // monitor.
              maxRetryConnection = Integer.parseInt(strVal);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + strVal);
            } 
            catch (Exception e)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + strVal + ", Setting default value 60");
            }
            if(maxRetryConnection < 0)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry is less than zero = "+ strVal + ", Setting default value 60");
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor Maximum Retry Count = "+ maxRetryConnection);
            break;
          
          case 'i':
            String intervalVal = getAndCheckOptArg(intervalSet, arg, g);
            intervalSet = true;
            interval = cmonUtils.ValidateInterval(intervalVal);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + interval);
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, arg, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // NOPREFIX in any case means no prefix; sendKafkaData treats the empty string like no
            // prefix.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            break; 
               
          case 'D':
            // Turns debug logging on through the shared configuration.
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level = on");
            break; 
            
          case 'O':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "OverAll flag is enabled.");
            kafka_properties.setOverAllFlag(true);
            break;
               
          case 'e':
            kafka_properties.setPasswordEncrypted(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Password encryption is enabled.");
            break;
            
          case 'v':
            kafka_properties.setProtocol_version(getAndCheckOptArg(protocolSet, arg, g));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the protocol version = " + kafka_properties.getProtocol_version());
            protocolSet = true;
            break;
            
          case '?':
           cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "+(char) g.getOptopt());
           break;
        }
      }

      // The broker URL is the only option required in every mode.
      if (brokerSet == false)
      {
        Utils.logErrorMsg(className, outToClient, "ERR_E163", "Mandatory option -b<brokerURL> is missing.", executor, cmonLog);
        usage("Mandatory option -b is missing.");
        return false;
      }
     
      // Passwords are decrypted only when both -e and -l are given; with -e but no SSL they stay
      // as given and are not used.
      if(kafka_properties.isPasswordEncrypted() && kafka_properties.isSslEnabled())
      {
        kafka_properties.setTruststore_password(cmonUtils.decryptText(kafka_properties.getTruststore_password())); 
        
        if(kafka_properties.isTwoWaySSLEnabled())
        {
          kafka_properties.setKeystore_password(cmonUtils.decryptText(kafka_properties.getKeystore_password()));
          kafka_properties.setKey_password(cmonUtils.decryptText(kafka_properties.getKey_password()));
        }
      }
      
      // Without SSL no store options are checked, and a -w without -l has no effect.
      if(!kafka_properties.isSslEnabled())
      {
        return true;
      }
      else if(twoWaySSLEnabled)
      {  
        // Two-way SSL requires all five values: truststore path and password, keystore path and
        // password, and key password.
        if(!keyPassword || !keyStorePath || !keyStorePassword || !truststorePath || !truststorePassword)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E315", "Missing either truststore configuration or keystore configuration. Both are required for two-way ssl." , executor, cmonLog);
          usage("Missing either truststore configuration or keystore configuration. Both are required for two-way ssl.");
          return false;
        }
      }
      else
      {
        // One-way SSL only logs any keystore values given; it does not reject them.
        if(keyPassword || keyStorePath || keyStorePassword)
        {
          cmonLog.debugLog(className, "parseOption", "", "", "Ony Truststore is required for one way SSL. So ignoring keystore value.");
        }
         
        if(!truststorePath || !truststorePassword)
        {
          Utils.logErrorMsg(className, outToClient, "ERR_E314", "Either trust store file or truststore password is missing. Both are required.", executor, cmonLog);
          usage("Either trust store file or truststore password is missing. Both are required.");
          return false;
        }
      }
      
      return true;
    }
    catch (Exception e)
    {
      // Returning false makes the caller close the monitor.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e); 
      return false;
    }
  }
  
  /**
   * Fills dataMap for one sample: for each group it describes the partitions and stores "offset
   * logEndOffset lag" per partition. With -O it also stores per-topic totals through
   * createAndSetOverallData and one total per group.
   */
  private boolean createAndSetData()
  {
    cmonLog.debugLogAlways(className, "createAndSetData", "", "", "Method called.");
   
    String[] groupNames = null;
    ConsumerGroupCommand.ConsumerGroupCommandOptions consumerGroupService;
    ConsumerGroupCommand.ConsumerGroupService service = null;
       
    Double totalValueOffset;
    Double totalValueLogEndOffset;
    Double totalValuelag;
    
    try 
    {
      Double offset;
      Double logEndOffset;
      Double lag;
      totalValueOffset = 0.0;
      totalValueLogEndOffset = 0.0;
      totalValuelag = 0.0;
  
      // The broker is asked for groups only when no list is cached.
      if(kafka_properties.getGroup_list() == null)
      {
        if(kafka_properties.isSslEnabled())
          consumerGroupService = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{"--bootstrap-server", kafka_properties.getBroker_url(), "--list", "--command-config", sslConfigFile.getAbsolutePath()});
        else
          consumerGroupService = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{"--bootstrap-server", kafka_properties.getBroker_url(), "--list"});
    
        // The listing uses its own service, which is closed right after the list is read.
        service = new ConsumerGroupCommand.KafkaConsumerGroupService(consumerGroupService);
    
        List<String> groupList = service.listGroups();
        
        service.close();
        
        // An empty group list is treated as a failed sample, so runOnce counts a retry.
        if(groupList.size() == 0 || groupList == null)
        {
          cmonLog.debugLog(className, "createAndSetData", "", "", "GroupList is either empty or null.");
          return false;
        }
        cmonLog.debugLog(className, "createAndSetData", "", "", "Group List = " + groupList);
        
        // The Scala list is joined with commas and split back into an array; groups a and b give
        // "a,b" and then ["a","b"].
        Iterator<String> groupListItr = groupList.iterator();
        StringBuffer groupNameList = new StringBuffer();
          
        groupNameList.append(groupListItr.next());
        while(groupListItr.hasNext())
          groupNameList.append(",").append(groupListItr.next());
                 
        cmonLog.debugLog(className, "createAndSetData", "", "", "Kafka group list = " + groupNameList.toString());
        groupNames = groupNameList.toString().split(",");
      
        kafka_properties.setGroup_list(groupNames);
      }
      
      for(int i=0; i < kafka_properties.getGroup_list().length; i++)
      {
        // Totals restart for every group, so each group's overAll line covers only its own
        // partitions.
        totalValueOffset = 0.0;
        totalValueLogEndOffset = 0.0;
        totalValuelag = 0.0;
        
        if(kafka_properties.isSslEnabled())
          consumerGroupService = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{"--bootstrap-server", kafka_properties.getBroker_url(), "--describe", "--group", kafka_properties.getGroup_list()[i], "--command-config", sslConfigFile.getAbsolutePath()});
        else
          consumerGroupService = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{"--bootstrap-server", kafka_properties.getBroker_url(), "--describe", "--group", kafka_properties.getGroup_list()[i]});
    
        service = new ConsumerGroupCommand.KafkaConsumerGroupService(consumerGroupService);
        
        Iterator<ConsumerGroupCommand.PartitionAssignmentState> itr = null;
        
        Seq<ConsumerGroupCommand.PartitionAssignmentState> offsetData = null;
        
        // The second element of describeGroup's result is a Scala Option; get on an empty Option
        // throws, so a group without partition data is skipped. The finally block closes the
        // service in both cases and clears the reference so the outer finally does not close it
        // again.
        try
        {
          offsetData = service.describeGroup()._2().get();
          
        }
        catch(Exception e)
        {
          cmonLog.debugLogAlways(className, "createAndSetData", "", "", "Group = " + kafka_properties.getGroup_list()[i] +", does not contain any topic so continuing to next group.");
          continue;
        }
        finally
        {
          cmonLog.debugLog(className, "createAndSetData", "", "", "Going to close consumer group service.");
          service.close();
          service = null;
        }
        
        itr = offsetData.toList().iterator();
        
        ConsumerGroupCommand.PartitionAssignmentState temp = null;
        
        while(itr.hasNext())
        {
          temp = itr.next();
          
          offset = 0.0;
          logEndOffset = 0.0;
          lag = 0.0;
          
          // Each field is parsed on its own; a missing value becomes NaN, so a partition with no
          // committed offset still yields a line such as "NaN 120.0 NaN".
          try 
          {
            offset = Double.parseDouble(temp.offset().get().toString());
          } 
          catch (Exception e) 
          {
            offset = Double.NaN;
          }
          
          try 
          {
            logEndOffset = Double.parseDouble(temp.logEndOffset().get().toString());
          } 
          catch (Exception e) 
          {
            logEndOffset = Double.NaN;
          }
          
          try 
          {
            lag = Double.parseDouble(temp.lag().get().toString());
          } 
          catch (Exception e) 
          {
            lag = Double.NaN;
          }
          
          // Key is group, separator, topic, "_" and partition: group g1, topic orders and
          // partition 3 give "g1>orders_3" with value "100.0 120.0 20.0".
          dataMap.put(kafka_properties.getGroup_list()[i] +  strVectorSeparator + temp.topic().get() + "_" + temp.partition().get() , offset + " " + logEndOffset + " " + lag);
          
          // NaN values are left out of the group totals, so the totals sum only known numbers.
          if(kafka_properties.getOverAllFlag())
          {
            if(!offset.isNaN())
              totalValueOffset += offset;
            if(!logEndOffset.isNaN())
              totalValueLogEndOffset += logEndOffset;
            if(!lag.isNaN())
              totalValuelag += lag;
            
            // A failed per-topic update aborts the whole sample with false.
            if(!createAndSetOverallData(kafka_properties.getGroup_list()[i], offset, logEndOffset, lag, temp))
            {
              cmonLog.debugLog(className, "createAndSetData", "", "", "Not able to fetch overAll data for topic.");
              return false;
            }
            else
              cmonLog.debugLog(className, "createAndSetData", "", "", "OverAll topic wise data fetched successfully.");  
          }    
        }
        
        if(kafka_properties.getOverAllFlag())
        {
          cmonLog.debugLog(className, "createAndSetData", "", "", "Setting Overall Data for group = " + kafka_properties.getGroup_list()[i]);
          // With partitions (100, 120, 20) and (NaN, 50, NaN) the group line is "100.0 170.0
          // 20.0".
          dataMap.put(kafka_properties.getGroup_list()[i] +  strVectorSeparator + "overAll", totalValueOffset + " " + totalValueLogEndOffset + " " + totalValuelag);
        }
        
      }
    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "createAndSetData", "", "", "Exception = " , e);
      return false;
    }
    finally 
    {
      // Closes any service still referenced, as when an exception left one open.
      cmonLog.debugLog(className, "createAndSetData", "", "", "Going to close consumer group service.");
      if(service != null)
        service.close();
    }
    return true;
  }
   
  /**
   * Keeps a running per-topic total for one group under the key "overAll_" plus topic. The first
   * partition stores its values with NaN replaced by 0. Later partitions are added to the stored
   * numbers, but when either side is NaN the stored number is kept. For example, stored "100.0
   * 120.0 20.0" plus (NaN, 50, NaN) gives "100.0 170.0 20.0".
   */
  private boolean createAndSetOverallData(String group, Double offsetOld, Double logEndOffsetOld, Double lagOld, ConsumerGroupCommand.PartitionAssignmentState oldTemp)
  {
    cmonLog.debugLog(className, "createAndSetOverallData", "", "", "Going to create overAll data for topic = " + oldTemp.topic().get());
    
    Double oldOffset;
    Double oldlogEndOffset;
    Double oldlag;
    Double offset;
    Double logEndOffset;
    Double lag;
    String[] newValue;
    
    try
    {
      if(dataMap.get(group +  strVectorSeparator + "overAll_" + oldTemp.topic().get()) != null)
      {
        //topic present in DataMap
        newValue = dataMap.get(group +  strVectorSeparator + "overAll_" + oldTemp.topic().get()).split(" ");
        // Defaults that the parses below overwrite, or replace with NaN when a stored field cannot
        // be read.
        oldOffset = 0.0;
        oldlogEndOffset = 0.0;
        oldlag = 0.0;

        offset = 0.0;
        logEndOffset = 0.0;
        lag = 0.0;

        try 
        {
          oldOffset = Double.parseDouble(newValue[0]);
        }
        catch (Exception e)
        {
          oldOffset = Double.NaN;
        }

        try 
        {
          oldlogEndOffset = Double.parseDouble(newValue[1]);
        } 
        catch (Exception e) 
        {
          oldlogEndOffset = Double.NaN;

        }

        try 
        {
          oldlag = Double.parseDouble(newValue[2]);
        } 
        catch (Exception e) 
        {
          oldlag = Double.NaN;
        }

        // A NaN on either side keeps the stored value, so one unknown partition value does not
        // turn the whole topic total into NaN.
        if(offsetOld.isNaN() || oldOffset.isNaN())
          offset = oldOffset;
        else
          offset = offsetOld + oldOffset;

        if(logEndOffsetOld.isNaN() || oldlogEndOffset.isNaN())
          logEndOffset = oldlogEndOffset;
        else
          logEndOffset = logEndOffsetOld + oldlogEndOffset;

        if(lagOld.isNaN() || oldlag.isNaN())
          lag = oldlag;
        else
          lag = lagOld + oldlag;

        dataMap.put(group +  strVectorSeparator + "overAll_" + oldTemp.topic().get(), offset + " " + logEndOffset + " " +lag);
      }
      else
      {
        // Unknown values start the total at 0 so later partitions can add to it.
        if(offsetOld.isNaN())
          offsetOld = 0.0;
        if(logEndOffsetOld.isNaN())
          logEndOffsetOld = 0.0;
        if(lagOld.isNaN())
          lagOld = 0.0;

        //topic not present in map
        dataMap.put(group +  strVectorSeparator + "overAll_" + oldTemp.topic().get(), offsetOld + " " + logEndOffsetOld + " " +lagOld);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "createAndSetOverallData", "", "", "Exception = ", e);
      return false;
    }
    return true;
   
  }

  /**
   * Deletes the SSL config file, then ends the monitor thread through the server or executor that
   * started it, or ends the whole JVM in standalone mode.
   */
  @Override
  protected void closeMonitor()
  {
    //deleting config file
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");
    // A null file, as when SSL is off, or a failed delete is logged as an error.
    if(sslConfigFile != null && sslConfigFile.delete())
      cmonLog.debugLog(className, "closeMonitor", "", "", "SSL config file deleted successfully.");
    else
      cmonLog.errorLog(className, "closeMonitor", "", "", "SSL config file not deleted.");
    
    // Only standalone mode ends the JVM; thread mode hands shutdown to the server or executor that
    // started the monitor.
    if(isFromMain == false)
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      if(server != null) //indicates that it is running as seperate thread
      {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        server.endMonitorThread(strTestRun);
      }
      else if(executor != null)
      {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
        executor.endMonitorThread();
      }
    }
    else
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
      System.exit(0);
    }
  }
  
  /*
   *
   * This main function runs the monitor in standalone mode
   */
  
  public static void main(String[] args)
  {
    // Standalone mode writes to System.out; isFromMain skips the stale-file cleanup, selects the
    // SSL file name and makes closeMonitor call System.exit.
    cm_kafka_replication_v3 monitor = new cm_kafka_replication_v3();
    monitor.outToClient = new DataOutputStream(System.out);
    monitor.isFromMain = true;
      
    if(monitor.parseOption(args)) 
    {
      monitor.runOnce();
    }
    else
    {
      monitor.closeMonitor();
    }
  }
}
