/*
 * Samples Kafka consumer groups on a fixed interval and streams per-vector replication data to a
 * client as indexed text lines. startMonitor (or main) parses getopt-style arguments into a fresh
 * KafkaProperties and then enters runOnce, which loops until an exception escapes. Each pass does
 * the following in order: it prunes SSL config files of finished tests, writes this instance's SSL
 * config file when SSL is on, lists groups through Kafka's ConsumerGroupCommand via a broker or
 * ZooKeeper, runs one KafkaService task per group on a thread pool, merges the results into
 * dataMap and sends them. indexResultMap survives between passes so a vector keeps its index until
 * it disappears. Consecutive failures count toward maxRetryConnection, and closeMonitor removes
 * the SSL file and ends the thread or the process.
 */
package com.dorrerio.monitoring.kafka.kafka_v2;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;
import com.dorrerio.monitoring.kafka.KafkaProperties;
import com.dorrerio.monitoring.kafka.ReplicationModel;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kafka.admin.ConsumerGroupCommand;

import scala.collection.JavaConverters;
import scala.collection.immutable.List;

public class cm_kafka_replication_v2 extends cm_generic_monitor implements Monitor {
  /**
   * Next index given to a vector key not seen before. It starts at 0 and only grows, so an index
   * freed when a vector is deleted is never handed out again.
   */
  private int vecSeqID;
  /**
   * Maps each vector key to the index already announced for it. Whether a key is present here
   * decides whether sendKafkaData sends the long "index:name|data" form or the short "index|data"
   * form. Keys with no data in the current sample are removed here and announced in a
   * DELETE_VECTOR message.
   */
  private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>();
  /**
   * Replaced with a new object on every parseOption call. Its discovered group list is kept
   * between passes until runOnce clears it.
   */
  private KafkaProperties kafka_properties;
  /**
   * Vector key to model for the current sample only. createAndSetData fills it after invokeAll
   * returns, sendKafkaData reads it, and it is cleared both at the start of collection and after
   * each pass, all on the monitor thread.
   */
  private HashMap<String, ReplicationModel> dataMap = new HashMap<String, ReplicationModel>();
  /**
   * Starts at 0. If the file already exists on the first check, its modification time is later
   * than 0, so it is overwritten once with values from the arguments.
   */
  private long lastModifiedTime = 0; //Last modified time of the ssl config file written by this monitor.
  private File sslConfigFile = null; //SSL Configuration File will be present in sys directory of work path.
  /**
   * createAndSetData switches this to "--bootstrap-server" in broker mode. Otherwise the value
   * stays "--zookeeper" and is passed as the first ConsumerGroupCommand argument.
   */
  private String kafka_type = "--zookeeper"; //type that kafka is on zookeeper or broker.
  private String requestURL = ""; //It will contains Broker URL or Zookeeper URL, based on Broker Metric is enabled or not for fetching metric from broker or zookeeper respectively.
  /**
   * Starts from the inherited separator. The no-argument constructor replaces it with ">".
   */
  private String vectorSeparator = strVectorSeparator;
  /**
   * Stays null for the no-argument constructor used by main, so no SAMPLE_BEGIN/SAMPLE_END markers
   * are sent in that mode.
   */
  private MonParameters monParam = null;

  
  public KafkaProperties getKafka_properties() {
    return kafka_properties;
  }

  public void setKafka_properties(KafkaProperties kafka_properties) {
    this.kafka_properties = kafka_properties;
  }

  public File getSslConfigFile() {
    return sslConfigFile;
  }

  public void setSslConfigFile(File sslConfigFile) {
    this.sslConfigFile = sslConfigFile;
  }

  public String getKafka_type() {
    return kafka_type;
  }

  public void setKafka_type(String kafka_type) {
    this.kafka_type = kafka_type;
  }

  public String getRequestURL() {
    return requestURL;
  }

  public void setRequestURL(String requestURL) {
    this.requestURL = requestURL;
  }

  public String getVectorSeparator() {
    return vectorSeparator;
  }

  public void setVectorSeparator(String vectorSeparator) {
    this.vectorSeparator = vectorSeparator;
  }
 
  /**
   * Used by main: passes null parameters to configureLogsAndParam, leaves server and executor
   * null, and forces ">" as the vector separator.
   */
  public cm_kafka_replication_v2() {
    className = "cm_kafka_replication_v2";
    debugLogfileName="cm_kafka_replication_v2_debug";
    errorLogfileName="cm_kafka_replication_v2_error";  
    configureLogsAndParam(null);
    this.vectorSeparator=">";
  }
  
  /**
   * For a monitor served over a socket. The kept server supplies the client socket stream in
   * startMonitor and is asked to end the thread in closeMonitor.
   */
  public cm_kafka_replication_v2(Server server) {
    className = "cm_kafka_replication_v2";
    debugLogfileName="cm_kafka_replication_v2_debug";
    errorLogfileName="cm_kafka_replication_v2_error";  
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }
  
  /**
   * For a monitor run by a standalone executor. Arguments are read from the executor, and
   * closeMonitor calls executor.endMonitorThread because server stays null.
   */
  public cm_kafka_replication_v2(MonitorExecutor executor) {
    className = "cm_kafka_replication_v2";
    debugLogfileName="cm_kafka_replication_v2_debug";
    errorLogfileName="cm_kafka_replication_v2_error";  
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Entry point when not run from main. It picks the argument string from the server or the
   * executor. Only the server path opens outToClient on the client socket here. If parsing
   * succeeds it hands control to runOnce.
   */
  @Override
  public void startMonitor() {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    String cmdLineArg = null;
    try {
      if (server != null) {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        cmdLineArg = server.monParameters.cmdArgs;
      } else //called from standAlong Executor
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
        cmdLineArg = executor.getMonParameters().cmdArgs;
      }
      // Splits the single argument string into tokens so Getopt can parse them as a command line.
      String arg[] = cmonUtils.convertStringTOStringArray(cmdLineArg); //convert string to string array(Before Parsing)

      // Only an argument set that passes every cross-option check in parseOption reaches the
      // sampling loop.
      if (parseOption(arg)) { //Parse arguments
        cmonLog.debugLog(className, "startMonitor", "", "", "Parsing of argument done successfully.");
        runOnce();
      }
      else {
        cmonLog.debugLog(className, "startMonitor", "", "", "Error occured while argument parsing.");
        closeMonitor();
      }
    } catch (Exception e) {
      // Any exception from opening the stream or from the loop is reported as ERR_E309 with a
      // Critical event before closing.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }

  /**
   * Used to print the message for invalid option.
   * @param msg , Error Message that need to send to user.
   */
   @Override
  public void usage(String msg) {
    // Every validation failure in parseOption comes through here, so a bad argument raises a
    // Critical event and closes the monitor at once. From main, closing ends the process.
    logEvent("Critical", msg);
    closeMonitor();
  }
  
  
  /*
   * Sends one line per vector: "index:vector|data" when the vector is new, "index|data" otherwise,
   * followed by a DELETE_VECTOR message for vectors that are no longer present.
   */
  public boolean sendKafkaData() {
    cmonLog.debugLog(className, "sendKafkaData", "", "", "Method called.");
    try {
      // Set to 1 only when the key got a fresh index in this pass, which selects the long line
      // form carrying the vector name.
      int isVecAlloc = 0; 
      StringBuffer sb;
      // With more than one sample configured, the data lines are wrapped in SAMPLE_BEGIN and
      // SAMPLE_END. The END marker is sent from finally, so it goes out even after a failed send.
      if (monParam != null && monParam.getNumSamples()> 1){
        sendData("SAMPLE_BEGIN\n");
      }
      for (String key:dataMap.keySet()) {        //Iterate the keyset for dataMap and build the send data format.
        isVecAlloc = 0;
        sb = new StringBuffer();
        // Worked example: on the first pass keys g1 and g2 get indexes 0 and 1 in iteration order
        // and go out as "0:g1|..." and "1:g2|...". On later passes they go out as "0|..." and
        // "1|...". With vectorPrefix "P", the first line becomes "0:P_g1|...".
        if (indexResultMap.get(key) == null) // Check if key comes first time 
        {
          //set vector index in map
          indexResultMap.put(key, vecSeqID++);
          isVecAlloc = 1;
        }
        
        if (isVecAlloc == 1) {
          if((vectorPrefix != null) && !"".equals(vectorPrefix))
           sb.append(indexResultMap.get(key)).append(":").append(vectorPrefix).append("_").append(key).append("|").append(dataMap.get(key).printData()).append("\n");
          else
           sb.append(indexResultMap.get(key)).append(":").append(key).append("|").append(dataMap.get(key).printData()).append("\n");
        } else {
          // An already known key reuses its stored index, and the name is not repeated.
          sb.append(indexResultMap.get(key)).append("|").append(dataMap.get(key).printData()).append("\n");
        }
        cmonLog.debugLogAlways(className, "sendKafkaData", "", "", "Going to sendData. Data = " + sb.toString());
        // Each vector is sent with its own sendData call. An exception on any of them skips the
        // remaining vectors and the delete step, and the method returns false.
        sendData(sb.toString());
      }
      //for cleanup code
      //will used to send delete vector message to netstorm
      StringBuffer deleteSB = new StringBuffer();
      //Now delete entry from index result map
      for (String ip : Utils.getKeySet(indexResultMap)) {
        if (dataMap.get(ip) == null) {
          deleteSB.append(indexResultMap.get(ip)).append(":").append(((vectorPrefix != null) && !"".equals(vectorPrefix)) ? vectorPrefix + "_" + ip : ip).append(" ");
          indexResultMap.remove(ip);
        }
      }
    
      //If delete message is not null then send to client 
      if (deleteSB != null && !deleteSB.toString().equals("")) {
        cmonLog.debugLogAlways(className, "sendKafkaData", "", "", "Sending delete vector messsage for " + deleteSB);
        sendData("DELETE_VECTOR|" + deleteSB.toString() + "\n");
      }
    } catch (Exception e) {
      // Returning false makes runOnce count a retry and, when no group id was given, drop the
      // cached group list.
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception Occur in generating data. Exception = " + e);
      return false;
    } finally {
      try { 
        if (monParam != null && monParam.getNumSamples() > 1) 
           sendData("SAMPLE_END\n");
      } catch (Exception e) {
        cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception in SAMPLE_END. Exception = " + e);
      }      
    }
    return true;
  }
  
  /**
   *  Used to check the partition index directory's if that's not running then delete it from sys directory also.
   * @return true if the check completed or there was nothing to check, false if an exception occurred.
   */
  public boolean checkAndDeleteConfigFile() {
    try {
      //If monitor is running from main method then no need for checking
      if (isFromMain)
        return true;
    
      cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Method Called.");
    
      // SSL config files live under <work path>/sys, and active tests appear as entries under
      // <work path>/logs/running_tests.
      File sysDirectory = new File(cmonConfig.getCmonWorkPath() + "/sys/"); //get Cav_Monitor work directory. 
   
      // if sys directory not found then return to caller.
      if (!sysDirectory.exists())
        return true;
    
      //else get the list of filenames present is sys directory.
      File sysFileList[] = sysDirectory.listFiles();
    
      //Going to check running Tests directory
      File runninTestDir = new File(cmonConfig.getCmonWorkPath() + "/logs/running_tests/");
    
      File runningTestFileList[] = null;
    
      //If running_test directory not found then simply returned                          
      if (!runninTestDir.exists())
        return true;
    
      runningTestFileList = runninTestDir.listFiles(); //get running tests directory list of file name.
    
      String dirName;
    
      //Iterate SysFileList
      for (int i = 0; i < sysFileList.length; i++) {
        // Entries that are not plain files keep dirName "NA" and are matched against running tests
        // using that prefix.
        dirName = "NA";
        if (sysFileList[i].isFile()) {
          // Names without '_' are skipped. For "1234_99kafka_ssl_config.properties", dirName
          // becomes "1234", the test run part written by createSSLConfigFile.
          if (sysFileList[i].getName().indexOf('_') == -1)
            continue;
          else 
            dirName = sysFileList[i].getName().substring(0, sysFileList[i].getName().indexOf('_'));   //Get the directory name before _.
        }
        
        int j = 0;
        //Iterate running test directory if any test is running then its directory is starting with dirName that is testRun
        for (j = 0; j < runningTestFileList.length; j++) {          
          cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Iteraring running_tests Directory. Iteration count = " + j);          
          if (runningTestFileList[j].getName().startsWith(dirName))
            break;
        }
        
        //Here if j = runningTestFileList.length, means no running test matches this file's test run.
        if ((j == runningTestFileList.length) && sysFileList[i].getName().contains("kafka_ssl_config")) { //If not exist then delete it
          cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Deleting File = " + sysFileList[i]);
          sysFileList[i].delete();  
        }      
      }
         
      //Now define Iteration is completed.
      cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Iteraration complete.");
      return true;
    }catch (Exception ex) {
      // Any exception makes this return false, which runOnce counts toward the retry limit.
      Utils.logErrorMsg(className, outToClient, "ERR_E293", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "checkAndDeleteConfigFile", "", "", "", ex);
      return false;
    }
  }
  
  /**
   * Sampling loop without an exit condition. Each failing step increments currRetry and sleeps a
   * full interval before the next pass. Reaching maxRetryConnection reports ERR_E308 and calls
   * closeMonitor. currRetry is reset only after a successful send, so the limit counts consecutive
   * failed passes.
   */
  @Override
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");
    
    long sampleStartTime;
    long sampleCaptureDur = 0;
    
    try {
      do {
        // Taken before any work so that pruning, SSL writing, collection and sending all count
        // against the interval.
        sampleStartTime = System.currentTimeMillis();
      
        //Check and delete entry in sys dir if test is already over.
        if (!checkAndDeleteConfigFile()) {
          cmonLog.errorLog(className, "runOnce", "", "", "Exception occured while deleting config file.");
          // All failure branches in this loop share the inherited currRetry. With
          // maxRetryConnection 3, the first two failing passes raise it to 1 and 2 and sleep; the
          // third reaches 3 and closes the monitor.
          currRetry++;
          if (currRetry < maxRetryConnection) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
            Thread.sleep(interval);
            continue;
          }
        
          else {
            String errorMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errorMsg, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
          }
        }
      
        // A result of 1 from isTestOver means the test run and partition have ended, so the
        // monitor closes.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
          String errorMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", errorMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence closing the monitor.");
          closeMonitor();
        }
    
        /************** Get Data **************/
      
        //If ssl is enabled then create or update ssl config file.
        if (kafka_properties.isSslEnabled()) {
          if (!createSSLConfigFile()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Not able to create or write in ssl config file. Going to close monitor.");
            currRetry++;
            if (currRetry < maxRetryConnection) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
              Thread.sleep(interval);
              continue;
            }
          
            else {
              String errorMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", errorMsg, executor, cmonLog);
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
              closeMonitor();
            }
          }
        }
      
        // createAndSetData returns false when group listing finds nothing or an exception escapes
        // collection.
        if (!createAndSetData()) {
          currRetry++;
          if (currRetry < maxRetryConnection) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
            Thread.sleep(interval);
            continue;
          }
        
          else {
            String errorMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", errorMsg, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
          }
        }

        //After getting data send to netstorm.
        else {
          if (!sendKafkaData()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Exception occured while sending data.");
            // When no group id was given, the discovered group list is dropped so the next pass
            // lists the groups again.
            if (kafka_properties.getGroup_id() == null)
              kafka_properties.setGroup_list(null); 
            currRetry++;
            if (currRetry < maxRetryConnection) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
              Thread.sleep(interval);
              continue;
            }
  
            else {
              String errorMsg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", errorMsg, executor, cmonLog);
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
              closeMonitor();
            }
          }
          // Reached only after a successful send.
          currRetry = 0; //Re-set retry to 0 as Data captured successfully.
        }
      
        sampleCaptureDur = System.currentTimeMillis() - sampleStartTime;
        long sleepInterval = interval; //Default Interval
      
        // Clearing here keeps a later pass from resending an old sample.
        dataMap.clear();//clear map
      
        // The sleep is shortened by the time spent on the pass. An interval of 10000 ms with 2500
        // ms of work sleeps 7500 ms. With 10000 ms or more of work, sleepInterval drops below 1
        // and the next sample starts at once. A 0 ms duration keeps the full interval.
        if (sampleCaptureDur > 0) {
          sleepInterval = interval - sampleCaptureDur;
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleCaptureDur + ", sleep interval = " + sleepInterval);
          if (sleepInterval < 1) {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sampleCaptureDur + " is more then or equal inteval, so monitor continue to next sample.");
            // The group list is also cleared on this skip-sleep path, so a pass that overran still
            // re-lists groups next time when no group id was given.
            if (kafka_properties.getGroup_id() == null)
              kafka_properties.setGroup_list(null);
            continue;
          }
        }
      
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepInterval + " millisecond.");
        
        // Clearing before every sleep means groups added to or removed from the cluster show up
        // within one interval when -g is absent.
        if (kafka_properties.getGroup_id() == null)
          kafka_properties.setGroup_list(null); 
        
        Thread.sleep(sleepInterval);
      } while (true);
    } catch (Exception e) {
      // Any exception escaping the loop, including an interrupted sleep, is reported as ERR_E277
      // and closes the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }
  
  /**
   * This method is responsible for creating or updating ssl config files.
   * If Config file is not created then we create first time.
   * If config file is modified then we override ssl configuration in file.
   * @return it return true if config file is created or updated successfully otherwise false.
   */
  private boolean createSSLConfigFile() {
    try {
      cmonLog.debugLogAlways(className, "createSSLConfigFile", "", "", "Method called.");
      
      // File name is prefixed with test run and hash code, except when running from main without a test run.
      if (!isFromMain) {  
        // Example: run "1234" with a hashCode() of 99 gives
        // <work>/sys/1234_99kafka_ssl_config.properties. The text before '_' is what
        // checkAndDeleteConfigFile matches against running tests.
        sslConfigFile = new File(cmonConfig.getCmonWorkPath() + "/sys/" +  strTestRun + "_" +  hashCode() + "kafka_ssl_config.properties");
      } else {
        // From main with run "NA", one fixed name without a run prefix is used.
        if (strTestRun.equalsIgnoreCase("NA")) { 
          sslConfigFile = new File(cmonConfig.getCmonWorkPath() + "/sys/kafka_ssl_config.properties");
        } else {
          sslConfigFile = new File(cmonConfig.getCmonWorkPath() + "/sys/" +  strTestRun + "_" +  hashCode() + "kafka_ssl_config.properties");
        }  
      }
      
      // The path is rebuilt every pass. Content is written only when the file is missing or its
      // modification time is later than the one recorded after the last write here.
      if (!sslConfigFile.exists()) {
        cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Creating ssl config file.");
        sslConfigFile.createNewFile(); //creating new file.
        // The file is written in Kafka client properties format and handed to ConsumerGroupCommand
        // through --command-config. One-way SSL writes four lines; two-way SSL adds three keystore
        // lines, the last without a trailing newline.
        FileWriter writeSSLConfig = new FileWriter(sslConfigFile);
        writeSSLConfig.write("security.protocol=SSL\n");
        writeSSLConfig.write("ssl.truststore.location="+kafka_properties.getTruststore_path()+"\n");
        writeSSLConfig.write("ssl.truststore.password="+kafka_properties.getTruststore_password()+"\n");
        //Adding ssl protocol.
        writeSSLConfig.write("ssl.protocol="+kafka_properties.getProtocol_version()+"\n");
        
        if (kafka_properties.isTwoWaySSLEnabled()) { //If Two way ssl is needed then add ssl.keystore configuration
          writeSSLConfig.write("ssl.keystore.location="+kafka_properties.getKeystore_path()+"\n");
          writeSSLConfig.write("ssl.keystore.password="+kafka_properties.getKeystore_password()+"\n");
          writeSSLConfig.write("ssl.key.password="+kafka_properties.getKey_password());
        }      
        writeSSLConfig.flush();
        writeSSLConfig.close();
        // The time is recorded after close, so this monitor's own write does not trigger a rewrite
        // on the next pass.
        lastModifiedTime = sslConfigFile.lastModified();
      }
    
      else if ((sslConfigFile.lastModified() - lastModifiedTime) > 0) { //to check last modified time of file
        cmonLog.debugLog(className, "createSSLConfigFile", "", "", "SSL config file has been modified.");
        cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Going to override SSL configuration in config file.");
        FileWriter writeSSLConfig = new FileWriter(sslConfigFile);
        writeSSLConfig.write("security.protocol=SSL\n");
        writeSSLConfig.write("ssl.truststore.location="+kafka_properties.getTruststore_path()+"\n");
        writeSSLConfig.write("ssl.truststore.password="+kafka_properties.getTruststore_password()+"\n");
        writeSSLConfig.write("ssl.protocol="+kafka_properties.getProtocol_version()+"\n");
    
        if (kafka_properties.isTwoWaySSLEnabled()) {
          writeSSLConfig.write("ssl.keystore.location="+kafka_properties.getKeystore_path()+"\n");
          writeSSLConfig.write("ssl.keystore.password="+kafka_properties.getKeystore_password()+"\n");
          writeSSLConfig.write("ssl.key.password="+kafka_properties.getKey_password());
        }
        writeSSLConfig.flush();
        writeSSLConfig.close();
        lastModifiedTime = sslConfigFile.lastModified();
      }
    
      return true;
    }catch(Exception ex) {
      cmonLog.stackTraceLog(className, "createSSLConfigFile","", "","Exception = ",ex);
      return false;
    }
  }
  
  
 
  //Method for parsing the arguments
  @Override
  public boolean parseOption(String args[]) {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");
    
    // A fresh object keeps flags such as -B, -l or -w from a previous parse from carrying over.
    // Inherited fields such as interval, maxRetryConnection and vectorPrefix are not reset here.
    kafka_properties = new KafkaProperties(); //reset kafka_properties object on every parse.
    try {
      // These flags go to getAndCheckOptArg and drive the cross-option checks after the loop.
      boolean isBrokerGiven = false;
      boolean isGroupIdGiven = false;
      boolean isTrustStorePathGiven = false;
      boolean isTrustStorePasswordGiven = false;
      boolean isPrivateKeyPathGiven = false;
      boolean isPrivateKeyPasswordGiven = false;
      boolean isKeyPasswordGiven = false; 
      boolean isZookeeperURLGiven = false;
      boolean isTwoWayTls = false;
      boolean isRetryGiven = false;
      boolean isIntervalGiven = false;
      boolean isVectorPrefix = false;
      boolean isProtocolVersionGiven = false;
      boolean isPasswordEncrypted = false;
      boolean isGroupLimitGiven = false;
    
      int c;   
      
      // Letters followed by ':' take a value. 'L' takes a value but has no case below, so it is
      // consumed and ignored.
      commandOptionsAsString = "b:g:a:m:c:d:j:z:X:i:r:L:v:T:lBwDOe";
      
      // Each long name maps to a short letter, so "--interval 10" is handled exactly like "-i 10".
      LongOpt[] longopts = new LongOpt[19];
      longopts[0] = new LongOpt("brokerUrl", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[1] = new LongOpt("consGroup", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[2] = new LongOpt("isTwoWaySSL", LongOpt.NO_ARGUMENT, null, 'w');
      longopts[3] = new LongOpt("isBroker", LongOpt.NO_ARGUMENT, null, 'B');
      longopts[4] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'v');
      longopts[5] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[6] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[9] = new LongOpt("vecPrefix",LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[10] = new LongOpt("maxRetryCount",LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[11] = new LongOpt("keystoreFile",LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[12] = new LongOpt("keystorePwd",LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[13] = new LongOpt("keyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'j');
      longopts[14] = new LongOpt("zookeeperUrl", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longopts[15] = new LongOpt("isOverall", LongOpt.NO_ARGUMENT, null, 'O');
      longopts[16] = new LongOpt("nThreads", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[17] = new LongOpt("isSSL", LongOpt.NO_ARGUMENT, null, 'l');
      longopts[18] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      
      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      // With error printing off, an unknown option comes back as '?' and is only logged, so
      // parsing continues.
      g.setOpterr(false);
      
      String optValue;
      
      while ((c = g.getopt()) != -1) {
        switch (c) {
        case 'b'://broker url   
          optValue = getAndCheckOptArg(isBrokerGiven, c, g);
          kafka_properties.setBroker_url(optValue);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the broker url = " + kafka_properties.getBroker_url());
          isBrokerGiven = true;
          break;

        case 'g'://consumer group list
          optValue = getAndCheckOptArg(isGroupIdGiven, c, g);
          kafka_properties.setGroup_id(optValue);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the group id = " + kafka_properties.getGroup_id());
          isGroupIdGiven = true;
          break;  
          
        case 'a'://trustore store file path
          optValue = getAndCheckOptArg(isTrustStorePathGiven, c, g);
          kafka_properties.setTruststore_path(optValue);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Trust store path = " + kafka_properties.getTruststore_path());
          isTrustStorePathGiven = true;
          break;
          
        case 'm'://trustore store password
          optValue = getAndCheckOptArg(isTrustStorePasswordGiven, c, g);
          kafka_properties.setTruststore_password(optValue);
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the Trust store password.");
          isTrustStorePasswordGiven = true;
          break;
          
        case 'c'://keyStore store file path
          optValue = getAndCheckOptArg(isPrivateKeyPathGiven, c, g);
          kafka_properties.setKeystore_path(optValue);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Key store path = " + kafka_properties.getKeystore_path());
          isPrivateKeyPathGiven = true;
          break;
          
        case 'd': //keystore store password
          optValue = getAndCheckOptArg(isPrivateKeyPasswordGiven, c, g);
          kafka_properties.setKeystore_password(optValue);
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the key store Password.");
          isPrivateKeyPasswordGiven = true;
          break;
          
        case 'j': //keystore key password key
          optValue = getAndCheckOptArg(isKeyPasswordGiven, c, g);
          kafka_properties.setKey_password(optValue);
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the key password.");
          isKeyPasswordGiven = true;
          break;  
          
        case 'i':  // interval
          optValue = getAndCheckOptArg(isIntervalGiven, c, g);
          isIntervalGiven = true;
          // ValidateInterval turns the text into interval, which runOnce passes to Thread.sleep as
          // milliseconds.
          interval = cmonUtils.ValidateInterval(optValue);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + interval);
          break;
        
        case 'r':// retry
          // -r Retry
          optValue = getAndCheckOptArg(isRetryGiven, c, g); //for c and optValue
            
          try{
            // "-r 5" gives 5. "-r x" and "-r -2" both fall back to 60. "-r 0" is kept, so the
            // first failed pass already reaches the limit.
            maxRetryConnection = Integer.parseInt(optValue);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + optValue);
          } catch (Exception e) {
            maxRetryConnection = 60;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + optValue + ", Setting default value 60");
          }
            
          if (maxRetryConnection < 0) {
            maxRetryConnection = 60;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry is less than zero = " + optValue + ", Setting default value 60");
          }
            
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
          break;
          
        case 'B': //If broker is passed then monitor will fetch data from broker else it will fetch data from zookeeper. 
          kafka_properties.setBrokerenabled(true);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting broker as priority to fetch metric from broker.");
          break;
        
        case 'w': //for two way ssl
          isTwoWayTls = true;
          kafka_properties.setTwoWaySSLEnabled(isTwoWayTls);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Two way SSL enabled.");
          break;
          
        case 'z': //zookeeper url
          optValue = getAndCheckOptArg(isZookeeperURLGiven, c, g);
          kafka_properties.setZookeeper_url(optValue);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the zookeeper url = " + kafka_properties.getZookeeper_url());
          isZookeeperURLGiven = true;
          break;    
          
        case 'v': //Protocol version
          optValue = getAndCheckOptArg(isProtocolVersionGiven, c, g);
          kafka_properties.setProtocol_version(optValue);
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the protocol version = " + kafka_properties.getProtocol_version());
          isProtocolVersionGiven = true;
          break;
          
        case 'X'://vectorPrefix
          // -X vector Prefix of vector, instance or node 
          vectorPrefix = getAndCheckOptArg(isVectorPrefix, c, g); //Read optional arguments 
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
          
          // "NOPREFIX" in any letter case gives an empty prefix, which sendKafkaData treats the
          // same as no prefix.
          if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            vectorPrefix = "";
          break;     
          
       case 'D': // Debug Level
          // Debug is switched on through cmonConfig rather than a field of this monitor.
          cmonConfig.addConfigParam("debugFlag", "on");//Set the flag of debug value or debug level
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level = on");
          break;
       
       case 'e': //If password is encrypted then decrypt
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Password encryption is enabled.");
          isPasswordEncrypted = true;
          // Only the flag is set here. Decryption runs after the loop, so -e may appear before or
          // after the password options.
          kafka_properties.setPasswordEncrypted(isPasswordEncrypted);
          break;
          
       case 'O': //If only overall metric is needed.
          cmonLog.debugLogAlways(className, "parseOption", "", "", "OverAll flag is enabled.");
          kafka_properties.setOverAllFlag(true);
          break;
          
       case 'T':
           // The option value is fetched twice, once for the log and once for parsing. A
           // non-numeric value throws NumberFormatException, which the outer catch turns into a
           // false return without calling usage.
           cmonLog.debugLogAlways(className, "parseOption", "", "", "Per thread group Count = " + getAndCheckOptArg(isGroupLimitGiven, c, g));
           kafka_properties.setGroupProcessingByOneThreadCount(Integer.parseInt(getAndCheckOptArg(isGroupLimitGiven, c, g)));
           isGroupLimitGiven = true; 
           break;
           
       case 'l': //If admin server is secured.
         kafka_properties.setSslEnabled(true);
         cmonLog.debugLogAlways(className, "parseOption", "", "", "SSL is enabled.");
         break;
          
        case '?': //ignore invalid option
          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          break;
        }
      }
      
      // Passwords are decrypted only when both -e and -l are given. The keystore and key passwords
      // are decrypted only when -w is also set.
      if (kafka_properties.isPasswordEncrypted() && kafka_properties.isSslEnabled()) {
        kafka_properties.setTruststore_password(cmonUtils.decryptText(kafka_properties.getTruststore_password()));
        if (kafka_properties.isTwoWaySSLEnabled()) {
          kafka_properties.setKeystore_password(cmonUtils.decryptText(kafka_properties.getKeystore_password()));
          kafka_properties.setKey_password(cmonUtils.decryptText(kafka_properties.getKey_password()));
        }
      }
     
      //If monitor is mandatory to connect via broker then -b argument is necessary 
      if (kafka_properties.isBrokerenabled()) { 
        // Mode rules: -B requires -b and rejects -z; without -B, -b is rejected and -z is
        // required. For example, "-b host:9092" alone fails with ERR_E107.
        if (!isBrokerGiven) { 
          Utils.logErrorMsg(className, outToClient, "ERR_E106", "Bootstrap server is Mandatory when -B option is passed.", executor, cmonLog);
          usage("Bootstrap server is Mandatory when -B option is passed.");
          return false;
        }

        if (isZookeeperURLGiven) {
          Utils.logErrorMsg(className, outToClient, "ERR_E268", "Zookeeper URL should not be passed when -B option is used.", executor, cmonLog);
          usage("Zookeeper URL should not be passed when -B option is used.");
          return false;
        }
      }
      
      //We will check broker url only when broker flag is not passed.
      else {
        //If broker url is passed without option B then error message is thrown.
        if (isBrokerGiven) { 
          Utils.logErrorMsg(className, outToClient, "ERR_E107", "Bootstrap server is should not be passed when -B option is disabled.", executor, cmonLog);
          usage("Bootstrap server is should not be passed when -B option is disabled.");
          return false;
        }
        
        if (!isZookeeperURLGiven) { 
          Utils.logErrorMsg(className, outToClient, "ERR_E267", "Zookeeper URL is Mandatory when -B option is not passed.", executor, cmonLog);
          usage("Zookeeper URL is Mandatory when -B option is not passed.");
          return false;
        }
      }
      
      //If ssl is passed then check that truststore file and password is mentioned or not.
      if (kafka_properties.isSslEnabled()) {
        // One-way SSL needs both -a and -m, and any keystore options are ignored with a log line.
        // Two-way SSL needs all five of -a, -m, -c, -d and -j.
        if (!isTwoWayTls) {
          if (isKeyPasswordGiven || isPrivateKeyPathGiven || isPrivateKeyPasswordGiven)
            cmonLog.debugLog(className, "parseOption", "", "", "Ony Truststore is required for one way SSL. So ignoring keystore value.");
          
          if ((!isTrustStorePathGiven) || (!isTrustStorePasswordGiven)) {
            Utils.logErrorMsg(className, outToClient, "ERR_E314", "Either trust store file or truststore password is missing. Both are required.", executor, cmonLog);
            usage("Either trust store file or truststore password is missing. Both are required.");
            return false;
          }
        }
        
        else { 
          if ((!isKeyPasswordGiven) || (!isPrivateKeyPathGiven) || (!isPrivateKeyPasswordGiven) || (!isTrustStorePathGiven) || (!isTrustStorePasswordGiven)) {
            Utils.logErrorMsg(className, outToClient, "ERR_E315", "Missing either truststore configuration or keystore configuration. Both are required for two-way ssl.", executor, cmonLog);
            usage("Missing either truststore configuration or keystore configuration. Both are required for two-way ssl.");
            return false;
          }
        }
      }
      return true;
    }
    catch (Exception ex) {
      // Exceptions during parsing, such as a non-numeric -T, return false without an error event
      // from usage.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", ex);
      return false;
    }
  }

   // Function to create and processed data Map.
   private boolean  createAndSetData() {
     cmonLog.debugLogAlways(className, "createAndSetData", "", "", "Method called.");
  
     // At most one of these is created, and only when the group list has to be discovered. finally
     // closes whichever exists.
     ConsumerGroupCommand.KafkaConsumerGroupService kService = null;
     ConsumerGroupCommand.ZkConsumerGroupService zService = null;
     ExecutorService exec = null;
    	
     try {
        //Clear Map.
        dataMap.clear();
        
        ConsumerGroupCommand.ConsumerGroupCommandOptions kafkaOptions = null;
        
        //Based on broker flag we will decide request url
        if (kafka_properties.isBrokerenabled()) {
          // In broker mode, "--bootstrap-server <broker url>" is passed. Otherwise kafka_type
          // keeps its current value and the ZooKeeper URL is used.
          kafka_type = "--bootstrap-server";
          requestURL = kafka_properties.getBroker_url();
        }
        
        //In case broker is disabled. 
        else {
          requestURL = kafka_properties.getZookeeper_url();
        }
        cmonLog.debugLog(className, "createAndSetData", "", "", "Kafka type = " + kafka_type); 
      
      
        //If no group list is set then fetch the list of all groups.
        if (kafka_properties.getGroup_list() == null) {
          if (kafka_properties.isSslEnabled()) {  //if ssl is enabled then add ssl configuration file in arguments.
            // Points the command at the SSL properties file that runOnce wrote earlier in the same
            // pass.
            kafkaOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String [] {kafka_type, requestURL, "--list", "--command-config", sslConfigFile.getAbsolutePath()});
          }
          else {
            kafkaOptions = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String [] {kafka_type, requestURL, "--list"}); 
          }  
          
          if (kafka_properties.isBrokerenabled()) {
            kService = new ConsumerGroupCommand.KafkaConsumerGroupService(kafkaOptions);
          }
          else { //case zookeepr
            zService = new ConsumerGroupCommand.ZkConsumerGroupService(kafkaOptions);
          }
          
          List<String> groupL = null;
          
          // instanceof is false for null, so only the branch for the service actually created
          // runs.
          if (kService instanceof ConsumerGroupCommand.KafkaConsumerGroupService) {//case call for broker
            groupL = kService.listGroups();//get list of group name in broker case
            cmonLog.debugLog(className, "createAndSetData", "", "", "KafkaConsumerGroupService closed after getting group list.");
            kService.close();
          } 
          else if (zService instanceof ConsumerGroupCommand.ZkConsumerGroupService) { //case call of zookeepr
            groupL = zService.listGroups();//get list of group name in zookeeper case
            cmonLog.debugLog(className, "createAndSetData", "", "", "ZkConsumerGroupService closed after getting group list.");
            zService.close(); 
          }
      
          // An empty group list returns false, which runOnce counts as a retry.
          if (groupL.size() == 0 || groupL == null) {
            cmonLog.debugLog(className, "createAndSetData", "", "", "GroupList is either empty or null.");
            return false;
          }
          
          cmonLog.debugLog(className, "createAndSetData", "", "", "Group List = "+ groupL);
          
          //set group list in kafka properties
          kafka_properties.setGroup_list(JavaConverters.seqAsJavaListConverter(groupL).asJava().toArray(new String[0]));
        }
      
        //Now parse group list 
        KafkaService kafkaService = null;
    	
        long startTime = System.currentTimeMillis();
        
        java.util.List<Callable<Map<String,ReplicationModel>>> taskSet = new ArrayList<Callable<Map<String,ReplicationModel>>>();
        
        // One task per group name. Every task shares this monitor and the log, and each returns a
        // map of vector key to ReplicationModel.
        for (String groupName:kafka_properties.getGroup_list()) {
          kafkaService = new KafkaService(groupName, this, cmonLog);
          taskSet.add(kafkaService);
        }
        
        if (taskSet.size() == 0) {
          cmonLog.debugLogAlways(className, "createAndSetData", "", "", "No group is found.");
          return false;
        }
        
        // Restarted so the logged time covers only the parallel collection.
        startTime = System.currentTimeMillis();
          
        //Creating anexecutor  
        exec = Executors.newFixedThreadPool((taskSet.size() / kafka_properties.getGroupProcessingByOneThreadCount()) + 1);
    
        //taking multiple thread on basis of group count.
        java.util.List<Future<Map<String,ReplicationModel>>> futureList = (java.util.List<Future<Map<String,ReplicationModel>>>)exec.invokeAll(taskSet);
        
        for (int retCount = 0; retCount < futureList.size(); retCount++) {
          Future<Map<String,ReplicationModel>> f = null;
          
          try {
            f = futureList.get(retCount);
            // After invokeAll every future reports done, so each result is read in task order.
            // When two groups yield the same key, the later task's model replaces the earlier one
            // in dataMap.
            if (f.isDone()) {
              // A task's exception surfaces here as an ExecutionException. It is logged and
              // skipped, so the other groups' data is still kept. A null map adds nothing.
              Map<String,ReplicationModel> retMap = f.get();
              if (retMap != null)//get data from future object.
                   dataMap.putAll(retMap); //process data and create it.  
            }
          }catch(Exception ex) {
            cmonLog.stackTraceLog(className, "createAndSetData", "", "",  "Exception = ", ex);
            f.cancel(false);
          }
        }
        
        cmonLog.debugLogAlways(className, "createAndSetData", "", "", "Time taken in creating data = " + (System.currentTimeMillis() - startTime) + "ms.");
      }catch(Exception ex) {
        cmonLog.stackTraceLog(className, "createAndSetData", "", "", "Exception = ", ex);
        return false;
      }finally {
         // Closes the listing service when an exception occurred before it was closed inside the
         // try.
         if (kService != null) {
           cmonLog.debugLog(className, "createAndSetData", "", "", "KafkaConsumerGroupService closed after getting group list.");
           kService.close();
         }
         else if (zService != null) {
           cmonLog.debugLog(className, "createAndSetData", "", "", "ZkConsumerGroupService closed after getting group list.");
           zService.close();
         }
         
         if (exec != null) {
           cmonLog.debugLog(className, "createAndSetData", "", "", "Going to close executor service.");
           // All tasks have finished by now, so shutdown lets the pool's threads end.
           exec.shutdown();
         }
      }
      
      // Returns true even if every task failed and dataMap is empty. In that case sendKafkaData
      // sends no data lines and announces deletion of every known vector.
      return true; //to show data creation completed
   }

   /**
    * Deletes this monitor's SSL file if one was set, and logs an error line whenever there is
    * none, including when SSL was never used. From main it exits the JVM with status 0. Otherwise
    * it asks the server, or failing that the executor, to end the monitor thread.
    */
   @Override
   protected void closeMonitor() {
     cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");
     
     if (sslConfigFile != null && sslConfigFile.delete()) {
       cmonLog.debugLog(className, "closeMonitor", "", "", "SSL config file deleted successfully.");
     } else {
       cmonLog.errorLog(className, "closeMonitor", "", "", "SSL config file not deleted.");
     }  
     
     if (!isFromMain) {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");

        if(server != null) {
          cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
          server.endMonitorThread(strTestRun);
        }
        else if(executor != null) {
          cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
          executor.endMonitorThread();
        }
      } 
      else {
        cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
        System.exit(0);
      }
    }  

  public static void main(String[] args) {
    cm_kafka_replication_v2 obj = new cm_kafka_replication_v2();
    // Standalone run: output goes to stdout, and isFromMain changes SSL file naming, skips
    // sys-directory pruning and makes closeMonitor exit the process.
    obj.outToClient = new DataOutputStream(System.out);
    obj.isFromMain = true;
    if (obj.parseOption(args))
      obj.runOnce();
    else 
      obj.closeMonitor();
  }
}
