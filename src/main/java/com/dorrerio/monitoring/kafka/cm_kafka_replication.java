/*
 * Polls the consumer groups of a Kafka cluster on a fixed interval and streams their replication
 * data as numbered vector lines to a client stream. parseOption turns the command line into a
 * KafkaProperties object, then runOnce loops: remove stale SSL files, stop if the test is over,
 * write the SSL client properties file, gather data, send it, and sleep out the rest of the
 * interval. createAndSetData lists the groups through ZooKeeper or a broker AdminClient and runs
 * one KafkaService task per group on a thread pool, merging the results into dataMap.
 * sendKafkaData turns dataMap into output lines, using indexResultMap to give each vector a stable
 * ID and to report vectors that vanished. The shared retry counter and the cached group list carry
 * state from one pass to the next, and closeMonitor ends the thread or, under main, the JVM.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kafka.admin.AdminClient;
import kafka.admin.ConsumerGroupCommand;
import kafka.coordinator.GroupOverview;
import kafka.utils.ZkUtils;

import monitor.common.CmonConfig;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.ZkConnection;

import scala.Tuple2;
import scala.collection.Iterator;
import scala.collection.Map;
import scala.collection.immutable.List;

/**
 * 
 * @purpose This is a common monitor for Kafka-Replication
 *
 */
public class cm_kafka_replication extends cm_generic_monitor implements Monitor
{
  /**
   * Next vector ID to hand out; it starts at 0 and only grows, so a key that is deleted and later
   * reappears gets a new ID rather than its old one.
   */
  private int vecSeqID;
  /**
   * Vector key to assigned ID. An entry is added the first time sendKafkaData sees the key and
   * removed in the first pass where that key has no data in dataMap.
   */
  private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>();

  /**
   * Replaced by a new object on every parseOption call; runOnce and createAndSetData dereference
   * it, so parseOption must succeed before the loop starts.
   */
  private KafkaProperties kafka_properties;
  /**
   * Results of the current sample keyed by vector name. createAndSetData clears and fills it,
   * sendKafkaData reads it, and runOnce clears it again after each pass.
   */
  private HashMap<String, ReplicationModel> dataMap = new HashMap<String, ReplicationModel>();
  /**
   * Modification time of the SSL file as last written by this monitor; 0 until the first write.
   * createSSLConfigFile rewrites the file whenever the time on disk is newer than this.
   */
  private long lastModifiedTime = 0;
  /**
   * Null until createSSLConfigFile runs. Its absolute path is passed as --command-config when SSL
   * is on, and closeMonitor deletes it.
   */
  private File sslConfigFile = null; 
  /**
   * Connection flag given to ConsumerGroupCommand options. createAndSetData switches it to
   * --bootstrap-server in broker mode and never switches it back.
   */
  private String kafka_type = "--zookeeper";
  /**
   * Broker URL or ZooKeeper URL, chosen again at the start of every createAndSetData pass.
   */
  private String requestURL = "";
  /**
   * Starts from the inherited strVectorSeparator. The no-argument constructor replaces it with
   * ">", while the server and executor constructors keep the inherited value.
   */
  private String vectorSeparator = strVectorSeparator;
  /**
   * Parameters of the hosting server or executor; null when the object comes from the no-argument
   * constructor, in which case runOnce loops on isFromMain alone and no sample markers are sent.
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
  
  /**
   * createAndSetData sets this to --bootstrap-server whenever broker mode is on, so a value set
   * here for a broker-mode run is overwritten on the next pass.
   */
  public void setKafka_type(String kafka_type) {
    this.kafka_type = kafka_type;
  }
  
  public String getRequestURL() {
    return requestURL;
  }
  
  /**
   * Overwritten at the start of every createAndSetData pass with the broker or ZooKeeper URL, so
   * an outside value lasts only until then.
   */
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
   * Class constructor. Set default log file names and assign Logs class object
   */
  public cm_kafka_replication()
  {
    // Used by main. Parameters are configured with null, so monParam stays null and the loop in
    // runOnce is driven only by isFromMain.
    className = "cm_kafka_replication";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    configureLogsAndParam(null);
    // Only this constructor changes the separator; the other two keep the inherited one.
    vectorSeparator = ">";
  }

  /**
   * Class constructor. Sets the log file names and configures logs and parameters from the server
   * 
   * @param server
   *          is the reference of Server class created when we have to start a monitor
   */
  public cm_kafka_replication(Server server)
  {
    className = "cm_kafka_replication";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    // Kept so that startMonitor can write to this server's client socket and closeMonitor can end
    // the monitor thread through it.
    this.server = server;
    // Set before configureLogsAndParam so runOnce can later poll isInterrupted and sendKafkaData
    // can read the sample count.
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Class constructor. Sets the log file names and configures logs and parameters from the executor
   * 
   * @param executor
   *          is the reference of Executor class created when we have start a monitor from executor
   */
  public cm_kafka_replication(MonitorExecutor executor)
  {
    className = "cm_kafka_replication";
    debugLogfileName = className + "_debug";
    errorLogfileName = className + "_error";
    // closeMonitor ends the thread through this executor when no server is set, and error messages
    // are reported through it.
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }


  /**
   * This method starts the kafka Monitor. It does the following : 1. Connect to server to get the output stream
   * 2. Read command line arguments passed to run the monitor 3. The passed arguments are parsed. If all the arguments
   * are parsed properly then the monitor runs, else closeMonitor is called which handles the clean up work
   */
  @Override
  public void startMonitor()
  {
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    // connect to the server
    try
    {
      String config;
      // Server mode writes samples to the client socket opened here. In executor mode no stream is
      // opened in this method and the command line comes from the executor's parameters.
      if (server != null)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        config = server.monParameters.cmdArgs;
      }
      else
      {
        // Agent mode
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  = "+ executor.getMonParameters().cmdArgs);
        config = executor.getMonParameters().cmdArgs;
      }

      // Splits the single command string into an argv-style array for Getopt in parseOption.
      String[] args = cmonUtils.convertStringTOStringArray(config);

      // parse the arguments if all the required arguments are available by calling parse() method
      if (parseOption(args))
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Parsing of argument done successfully.");
        // Blocks in the polling loop until the test ends, the monitor is interrupted or retries
        // run out.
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
      // Any failure while starting, such as a socket error, is reported as ERR_E309 before the
      // monitor is closed.
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);

      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }

  @Override
  public void usage(String errStr)
  { 
    // parseOption calls this before returning false. Under main, closeMonitor exits the JVM, so
    // that return is never reached.
    logEvent("Critical", errStr); 

    closeMonitor();
  }

  /**
   * Writes one line per dataMap entry and then a delete message for vectors that vanished,
   * returning false on any exception. Say the first pass has keys g1 and g2 and they get IDs 0 and
   * 1: it sends "0:g1|<data>" and "1:g2|<data>". If the next pass has only g1, it sends
   * "0|<data>", followed by "DELETE_VECTOR|1:g2 ".
   */
  public boolean sendKafkaData()
  {
    cmonLog.debugLog(className, "sendKafkaData", "", "", "Method called.");
    StringBuffer deletedVectors;
    try {

      // Marking the start of a sample when more than one sample is configured
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      // setting data in format
      // vecSeqID:group_name_topic_msg-lag|data
      for(String key : dataMap.keySet())
      {
        boolean isNew = false;

        // to keep the format
        StringBuffer sb = new StringBuffer();

        // On the first sighting the key gets the current counter value, which is then incremented;
        // a key already in the map keeps its ID.
        if(indexResultMap.get(key) == null)
        {
          indexResultMap.put(key, vecSeqID++);
          isNew = true;
        }

        if(isNew)
        {
          // The vector name, with the prefix when one is set, appears only on the line that
          // introduces the vector. Later lines carry just the ID.
          if(vectorPrefix != null && !("".equals(vectorPrefix))){

            sb.append(indexResultMap.get(key)).append(":")
            .append(vectorPrefix).append("_").append(key).append("|").append(dataMap.get(key).printData()).append("\n");

          }
          else {
            sb.append(indexResultMap.get(key)).append(":")
            .append(key).append("|").append(dataMap.get(key).printData()).append("\n");
          }
        }
        else
        {
          // Known vector: ID and data only, as the receiver already has its name.
          sb.append(indexResultMap.get(key))
          .append("|").append(dataMap.get(key).printData()).append("\n");
        }
        cmonLog.debugLogAlways(className, "sendKafkaData", "", "", "Going to sendData. Data = " + sb.toString());


        // Send data to netsteaming
        sendData(sb.toString());	  
      }

      // check if any vector has been removed then sending it to netstorm
      deletedVectors = new StringBuffer();
      // Any key that got an ID earlier but has no data in this pass is listed for deletion and
      // dropped from the index map.
      for(String key : Utils.getKeySet(indexResultMap))
      {
        if(dataMap.get(key) == null)
        {
          deletedVectors.append(indexResultMap.get(key)).append(":")
          .append(key).append(" ");
          indexResultMap.remove(key);
        }
      }
      // The message is sent only when at least one vector was removed. Entries are separated by
      // spaces, for example "DELETE_VECTOR|1:g2 3:g4 ".
      if(deletedVectors != null && !deletedVectors.toString().equals("")){
        cmonLog.debugLogAlways(className, "sendKafkaData", "", "", "Sending delete vector messsage for " + deletedVectors);
        sendData("DELETE_VECTOR|" + deletedVectors.toString() + "\n");
      }
    } catch (Exception e) {
      // A failure here makes runOnce count a retry; IDs already assigned in this pass stay in
      // indexResultMap.
      cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception Occur in generating data. Exception = " + e);
      return false;
    } finally {
      try {
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n");
      } catch (Exception e) {
        cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception in sending data. Exception = " + e);
      }
    }
    return true;
  }


  /**
   * This function is explicitly used for the deletion of configuration file on the basis that the test instance is not running in netstorm anymore.
   * It check if the string testrun and partion id corresponds to any running test instance then do nothing otherwise delete all the configuration file which correponds to that particular test instance
   * 
   * */
  public boolean checkAndDeleteConfigFile()
  {
    try
    {
      // Under main no files are removed and the check always succeeds.
      if(isFromMain)
        return true;
      
      cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Method Called.");

      File bufferFile = null;

      int flag;
      String delString;

      // creating the netstorm running test instance directory
      File file = new File(CmonConfig.getCmonWorkPath() + "/sys/");
      File[] files = null;
      // A missing sys directory means there is nothing to clean, so the method reports success.
      if(file.exists())
        files = file.listFiles();
      else
        return true;

      File file1 = new File(CmonConfig.getCmonWorkPath() + "/logs/running_tests/");
      File[] files1;
      // Without a running_tests directory liveness cannot be checked, so nothing is deleted and
      // the method reports success.
      if(file1.exists())
        files1 = file1.listFiles();
      else
        return true;

      // iterating all config file against running test instance
      for(int i = 0; i < files.length; i++)
      {
        // The test-run prefix is the part of the file name before the first underscore; for a file
        // made by createSSLConfigFile as "1234_<hash>kafka_ssl_config.properties" it is "1234".
        // Directories keep "NA".
        delString = "NA";
        if(files[i].isFile())
        {
          // Files with no underscore carry no test-run prefix and are skipped.
          if(files[i].getName().indexOf('_') == -1)
            continue;
          delString = files[i].getName().substring(0, files[i].getName().indexOf('_'));
        }

        flag = 0;
        for(int j = 0; j < files1.length; j++)
        {
          cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Iteraring running_tests Directory. Iteration count = " + j);

          // The file counts as belonging to a live test when any running_tests entry name starts
          // with its prefix.
          if(files1[j].getName().startsWith(delString))
          {
            flag = 1;
            break;
          }
        }

        // no running test instance corresponds to this file
        if(flag == 0)
        {
          // deleting ssl file(kafka_ssl_config) corresponding to that particular test instance
          if(files[i].getName().contains("kafka_ssl_config"))
          {
            bufferFile = files[i];
            cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Deleting File = " + bufferFile);
            bufferFile.delete();
          }
        }
      }
      
      cmonLog.debugLog(className, "checkAndDeleteConfigFile", "", "", "Iteraration complete.");    
    }
    catch(Exception e)
    {
      // Any exception is reported as ERR_E293 and returns false, which runOnce counts as a failed
      // pass.
      Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "checkAndDeleteConfigFile", "", "", "", e);
      return false;
    }
    return true;
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");
    long sleepTime;
    long loopTime;
    try
    {
      // runs until interrupted, or forever when called through main
      while (monParam != null && !monParam.isInterrupted() || isFromMain)
      {
        loopTime = System.currentTimeMillis();

        // Stale SSL files of finished tests are removed at the start of each pass, before the
        // test-over check.
        if(!checkAndDeleteConfigFile())
        {
          cmonLog.errorLog(className, "runOnce", "", "", "Exception occured while deleting config file.");
          // One counter is shared by every failure kind and reset only after a successful send.
          // With maxRetryConnection 3, the first and second failures sleep one interval and retry.
          // On the third failure currRetry is 3, which is not below 3, so the monitor is closed.
          currRetry++;
          // The monitor is closed once the count reaches maxRetryConnection.
          if(currRetry < maxRetryConnection)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
            // A failed pass waits one interval before the next retry.
            Thread.sleep(interval);
            continue;
          }
          else
          {
            String strErr = "Metric is not captured in maximum retry("+ currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", strErr, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            // After this call execution moves on to the next step of the pass; under main
            // closeMonitor has already exited the JVM.
            closeMonitor();
          }

        }

        // A return value of 1 means this test run and partition are over; the monitor closes and
        // the loop ends.
        if (cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          String strErr = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", strErr, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence closing the monitor.");
          closeMonitor();
          break;
        }

        // The SSL file is checked on every pass so that a copy changed or recreated on disk is
        // rewritten before createAndSetData passes its path to Kafka.
        if(kafka_properties.isSslEnabled()) {

          if(!createSSLConfigFile()) {
            cmonLog.errorLog(className, "runOnce", "", "", "Not able to create or write in ssl config file. Going to close monitor.");
            currRetry++;
            if(currRetry < maxRetryConnection) {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
              Thread.sleep(interval);
              continue;
            }
            else  {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
              closeMonitor();
            }
          }

        }


        // Fills dataMap; a failure counts a retry in the same way as the other steps.
        if(!createAndSetData())
        {
          currRetry++;
          if(currRetry < maxRetryConnection)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
            Thread.sleep(interval);
            continue;
          }
          else
          {
            String strErr = "Metric is not captured in maximum retry("+ currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", strErr, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
            closeMonitor();
          }
        }
        else
        {
          //check if any exception generate in sending data or not
          if(!sendKafkaData())
          {
            cmonLog.errorLog(className, "runOnce", "", "", "Exception occured while sending data.");
            // When no group id was passed, the cached group list is dropped so the next
            // createAndSetData lists the groups again.
            if(kafka_properties.getGroup_id() == null)
              kafka_properties.setGroup_list(null);
            currRetry++;
            if(currRetry < maxRetryConnection)
            {
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = "+ currRetry);
              Thread.sleep(interval);
              continue;
            }
            else
            {
              String strErr = "Metric is not captured in maximum retry("+ currRetry + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", strErr, executor, cmonLog);
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
              closeMonitor();
            }
          }
          // Reached only after both gathering and sending succeed, so the retry budget counts
          // consecutive failed passes.
          currRetry = 0;
        }


        // Elapsed milliseconds of this pass, used to keep a fixed sampling period. With an
        // interval of 10000 and a pass of 2500, the monitor sleeps 7500. With a pass of 12000 the
        // sleep would be negative, so the next pass starts at once. A pass of 0 ms sleeps the full
        // interval.
        loopTime = System.currentTimeMillis() - loopTime;
        sleepTime = interval;
        // clear dataMap hashmap
        dataMap.clear();

        if(loopTime > 0)
        {
          sleepTime = interval - (loopTime);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + loopTime + ", sleep interval = " + sleepTime);

          if(sleepTime < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + loopTime + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }


        cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");
        // Without a fixed group id, groups are rediscovered on every sample. The continue above
        // skips this step, so an overrunning pass keeps its group list for the next one.
        if(kafka_properties.getGroup_id() == null)
          kafka_properties.setGroup_list(null);
        Thread.sleep(sleepTime);

      }
    }
    catch (Exception exp)
    {
      // Any uncaught exception, including an interrupted sleep, is reported as ERR_E277 and closes
      // the monitor.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", exp.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", exp);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  /**
   * Writes the Kafka client SSL properties read by ConsumerGroupCommand and AdminClient; false on
   * any I/O error.
   */
  private boolean createSSLConfigFile()
  {
    try 
    {
      cmonLog.debugLogAlways(className, "createSSLConfigFile", "", "", "Method called.");
      //Create ssl config for kafka connection

      if(!isFromMain)
      {
        // The file name begins with the test run followed by an underscore, which is the prefix
        // checkAndDeleteConfigFile uses to match it to a running test. The hash code keeps two
        // monitor instances of the same run apart.
        sslConfigFile = new File(CmonConfig.getCmonWorkPath() + "/sys/" + strTestRun +"_"+ this.hashCode()+ "kafka_ssl_config.properties");
      }
      else
      {
        if(strTestRun.equalsIgnoreCase("NA"))
        {
          // Under main with no test run a fixed name is used, so every such process shares one
          // file.
          sslConfigFile = new File(CmonConfig.getCmonWorkPath()+"/sys/kafka_ssl_config.properties");
        }
        else
        {
          sslConfigFile = new File(CmonConfig.getCmonWorkPath() + "/sys/" + strTestRun + "_" + this.hashCode() +"kafka_ssl_config.properties");
        }
      }

      // The file is written once on creation. After that it is rewritten from kafka_properties
      // only when its modification time on disk is newer than the one recorded at the last write.
      if(!sslConfigFile.exists()) 
      {
        cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Creating ssl config file.");
        //Create sslConfigFile and write data into it
        sslConfigFile.createNewFile();
        FileWriter fw = new FileWriter(sslConfigFile);
        fw.write("security.protocol=SSL\n");
        fw.write("ssl.truststore.location="+ kafka_properties.getTruststore_path()+"\n");
        fw.write("ssl.truststore.password="+ kafka_properties.getTruststore_password()+"\n");
        fw.write("ssl.protocol="+ kafka_properties.getProtocol_version()+"\n");

        // Keystore entries are written only for two-way SSL; one-way needs only the truststore.
        if(kafka_properties.isTwoWaySSLEnabled())
        {
          fw.write("ssl.keystore.location="+ kafka_properties.getKeystore_path()+"\n");
          fw.write("ssl.keystore.password="+ kafka_properties.getKeystore_password()+"\n");
          fw.write("ssl.key.password="+ kafka_properties.getKey_password()+"\n");
        }

        fw.flush();
        fw.close();
        // Records the stamp after writing so that the next pass does not treat this monitor's own
        // write as an outside change.
        lastModifiedTime = sslConfigFile.lastModified();
      }
      else  {
        if(sslConfigFile.lastModified() - lastModifiedTime > 0)  {
          cmonLog.debugLog(className, "createSSLConfigFile", "", "", "SSL config file has been modified.");
          //if file modified then update sslConfigFile ie. overwrite all 
          cmonLog.debugLog(className, "createSSLConfigFile", "", "", "Going to override SSL configuration in config file.");
          FileWriter fw = new FileWriter(sslConfigFile);
          fw.write("security.protocol=SSL\n");
          fw.write("ssl.truststore.location="+ kafka_properties.getTruststore_path()+"\n");
          fw.write("ssl.truststore.password="+ kafka_properties.getTruststore_password()+"\n");
          fw.write("ssl.protocol="+ kafka_properties.getProtocol_version()+"\n");
          if(kafka_properties.isTwoWaySSLEnabled())
          {
            fw.write("ssl.keystore.location="+ kafka_properties.getKeystore_path()+"\n");
            fw.write("ssl.keystore.password="+ kafka_properties.getKeystore_password()+"\n");
            fw.write("ssl.key.password="+ kafka_properties.getKey_password());
          }
          fw.flush();
          fw.close();
          lastModifiedTime = sslConfigFile.lastModified(); 
        }
      }

      return true;
    }
    catch(Exception exp)  {
      cmonLog.stackTraceLog(className, "createSSLConfigFile", "", "", "Exception = ", exp);
      // The caller treats false as a failed pass and counts a retry.
      return false;
    }
  }

  /**
   * This function parses the command line arguments using gnu.getopt.Getopt class and parse all arguments to check
   * whether a required parameter exists for each parameter passed or not. If no then call usage mehtod
   * 
   * @param args
   *          String class type array for command line arguments
   */
  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");

    //  Variable to check all required parameters parse or not
    boolean brokerUrlSet = false;
    boolean groupIdSet = false;
    boolean truststorePathSet = false;
    boolean truststorePwdSet = false;
    boolean keystorePathSet = false;
    boolean keystorePwdSet = false;
    boolean keyPwdSet = false;
    boolean protocolSet = false;
    boolean zookeeperUrlSet = false;
    boolean twoWaySslSet = false;
    boolean maxRetrySet = false;
    boolean intervalSet = false;
    boolean vecPrefixSet = false; 
    boolean sslEnabled = false;

    // Initializing kafka_properties object
    kafka_properties = new KafkaProperties();

    String tempStr;
    try
    {
      // Letters followed by a colon take a value; l, B, w, D, O and e are bare flags. The long
      // options below map onto the same letters.
      commandOptionsAsString = "b:g:a:m:c:d:j:z:X:i:r:v:T:lBwDOe";

      LongOpt[] longopts = new LongOpt[19];
      longopts[0] = new LongOpt("brokerUrl",      LongOpt.REQUIRED_ARGUMENT, null,       'b');
      longopts[1] = new LongOpt("consGroup",    LongOpt.REQUIRED_ARGUMENT, null,       'g');
      longopts[2] = new LongOpt("isTwoWaySSL",     LongOpt.NO_ARGUMENT,       null,       'w');
      longopts[3] = new LongOpt("isBroker",     LongOpt.NO_ARGUMENT,       null,       'B');
      longopts[4] = new LongOpt("protocol",     LongOpt.REQUIRED_ARGUMENT, null,       'v');
      longopts[5] = new LongOpt("truststoreFile",   LongOpt.REQUIRED_ARGUMENT, null,       'a');
      longopts[6] = new LongOpt("truststorePwd",    LongOpt.REQUIRED_ARGUMENT, null,       'm');
      longopts[7] = new LongOpt("interval",          LongOpt.REQUIRED_ARGUMENT, null,       'i');
      longopts[8] = new LongOpt("isDebug",          LongOpt.NO_ARGUMENT,       null,       'D');
      longopts[9] = new LongOpt("vecPrefix",        LongOpt.REQUIRED_ARGUMENT, null,        'X');
      longopts[10] = new LongOpt("maxRetryCount",  LongOpt.REQUIRED_ARGUMENT, null,         'r');
      longopts[11] = new LongOpt("keystoreFile",    LongOpt.REQUIRED_ARGUMENT, null,       'c');
      longopts[12] = new LongOpt("keystorePwd",    LongOpt.REQUIRED_ARGUMENT, null,       'd');
      longopts[13] = new LongOpt("keyPwd",         LongOpt.REQUIRED_ARGUMENT, null,       'j');
      longopts[14] = new LongOpt("zookeeperUrl",   LongOpt.REQUIRED_ARGUMENT, null,       'z');
      longopts[15] = new LongOpt("isOverall",      LongOpt.NO_ARGUMENT      , null,       'O');
      longopts[16] = new LongOpt("nThreads",       LongOpt.REQUIRED_ARGUMENT, null,       'T');
      longopts[17] = new LongOpt("isSSL",       LongOpt.NO_ARGUMENT, null,       'l');
      longopts[18] = new LongOpt("isEncryptPwd",   LongOpt.NO_ARGUMENT , null,       'e');

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      // With error printing off, an unknown option comes back as '?' and is handled in the switch.
      g.setOpterr(false); // We'll do our own error handling

      // Loop through all the arguments and check for the required parameters
      int opt = 0;
      while ((opt = g.getopt()) != -1)
      {
        switch (opt)
        {
          case 'b':
            // Each value goes through getAndCheckOptArg together with its set flag, and the flag
            // is raised afterwards for the mode and SSL checks below.
            tempStr = getAndCheckOptArg(brokerUrlSet, opt, g);
            kafka_properties.setBroker_url(tempStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the broker url = " + kafka_properties.getBroker_url());
            brokerUrlSet = true;
            break;

          case 'g':
            tempStr = getAndCheckOptArg(groupIdSet, opt, g);
            kafka_properties.setGroup_id(tempStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the group id = " + kafka_properties.getGroup_id());
            groupIdSet = true;
            break;

          case 'a':
            tempStr = getAndCheckOptArg(truststorePathSet, opt, g);
            kafka_properties.setTruststore_path(tempStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Trust store path = " + kafka_properties.getTruststore_path());
            truststorePathSet = true;
            break;


          case 'm':
            tempStr = getAndCheckOptArg(truststorePwdSet, opt, g);
            kafka_properties.setTruststore_password(tempStr);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the Trust store password.");
            truststorePwdSet = true;
            break;

          case 'c':
            tempStr = getAndCheckOptArg(keystorePathSet, opt, g);
            kafka_properties.setKeystore_path(tempStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Key store path = " + kafka_properties.getKeystore_path());
            keystorePathSet = true;
            break;

          case 'd':
            tempStr = getAndCheckOptArg(keystorePwdSet, opt, g);
            kafka_properties.setKeystore_password(tempStr);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the key store Password.");
            keystorePwdSet = true;
            break;

          case 'j':
            tempStr = getAndCheckOptArg(keyPwdSet, opt, g);
            kafka_properties.setKey_password(tempStr);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the key password.");
            keyPwdSet = true;
            break;

          case 'v':
            tempStr = getAndCheckOptArg(protocolSet, opt, g);
            kafka_properties.setProtocol_version(tempStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the protocol version = " + kafka_properties.getProtocol_version());
            protocolSet = true;
            break;

          case 'z':
            tempStr = getAndCheckOptArg(zookeeperUrlSet, opt, g);
            kafka_properties.setZookeeper_url(tempStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the zookeeper url = " + kafka_properties.getZookeeper_url());
            zookeeperUrlSet = true;
            break;
          case 'w':
            twoWaySslSet = true;
            kafka_properties.setTwoWaySSLEnabled(twoWaySslSet);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Two way SSL enabled.");
            break;

          case 'r':
            tempStr = getAndCheckOptArg(maxRetrySet, opt, g);
            try
            {
              // A value that is not a number, or is negative, falls back to 60. "-r abc" and "-r
              // -5" both give 60, while "-r 0" is kept and makes runOnce close on the first
              // failure, since 1 < 0 is false.
              maxRetryConnection = Integer.parseInt(tempStr);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry = " + tempStr);
            }
            catch(Exception e)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Argument Retry = " + tempStr + ", Setting default value 60");
            }
            // If Argument value is less than 0
            if (maxRetryConnection < 0)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry is less than zero = " + tempStr + ", Setting default value 60");
            }            
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefixSet, opt, g);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
            // NOPREFIX in any case gives an empty prefix, so sendKafkaData writes bare keys.
            if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
              vectorPrefix = "";
            break;

          case 'i':
            tempStr = getAndCheckOptArg(intervalSet, opt, g);
            intervalSet = true;
            interval = cmonUtils.ValidateInterval(tempStr);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Interval = " + interval);
            break;


          case 'B':
            kafka_properties.setBrokerenabled(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting broker as priority to fetch metric from broker.");
            break;

          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level = on");
            break;

          case 'O':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "OverAll flag is enabled.");
            kafka_properties.setOverAllFlag(true);
            break;
            
          case 'T':
            // A value that is not a number makes Integer.parseInt throw; the outer catch then
            // makes parseOption return false. The value is the number of groups one pool thread
            // handles.
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Per thread group Count = " + getAndCheckOptArg(groupIdSet, opt, g));
            kafka_properties.setGroupProcessingByOneThreadCount(Integer.parseInt(getAndCheckOptArg(groupIdSet, opt, g)));        
            break;
          case 'l':
            kafka_properties.setSslEnabled(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "SSL is enabled.");
            sslEnabled = true;
            break;
            
          case 'e':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Password encryption is enabled.");
            kafka_properties.setPasswordEncrypted(true);
            break;

          // Unknown options are logged and skipped, and parsing continues with the next argument.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            break;
        }
      }
      
      // Broker mode (-B) needs -b and rejects -z; without -B, -z is needed and -b is rejected.
      // Each violation is reported, then usage closes the monitor.
      if(kafka_properties.isBrokerenabled())
      {
        if(!brokerUrlSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E106", "Bootstrap server is Mandatory when -B option is passed.", executor, cmonLog);
          usage("Bootstrap server is Mandatory when -B option is passed.");
          return false;
        }
        if(zookeeperUrlSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E268", "Zookeeper URL should not be passed when -B option is used.", executor, cmonLog);
          usage("Zookeeper URL should not be passed when -B option is used.");
          return false;
        }
      }
      else
      {
        if(brokerUrlSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E107", "Bootstrap server is should not be passed when -B option is disabled.", executor, cmonLog);
          usage("Bootstrap server is should not be passed when -B option is disabled.");
          return false;
        }
        if(!zookeeperUrlSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E267", "Zookeeper URL is Mandatory when -B option is not passed.", executor, cmonLog);
          usage("Zookeeper URL is Mandatory when -B option is not passed.");
          return false;
        }
      }
      
      // Without -l the SSL options are not checked. One-way SSL needs both truststore values;
      // two-way (-w) needs those plus the keystore path, keystore password and key password.
      if(sslEnabled)
      {
        if(!twoWaySslSet)
        {
          if(keyPwdSet || keystorePathSet || keystorePwdSet)
            cmonLog.debugLog(className, "parseOption", "", "", "Ony Truststore is required for one way SSL. So ignoring keystore value.");
          
          if(!truststorePathSet || !truststorePwdSet)
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E314", "Either trust store file or truststore password is missing. Both are required.", executor, cmonLog);
            usage("Either trust store file or truststore password is missing. Both are required.");
            return false;
          }
        }
        else
        {
          if(!(keyPwdSet && keystorePathSet && keystorePwdSet && truststorePathSet && truststorePwdSet))
          {
            Utils.logErrorMsg(className, outToClient, "ERR_E315", "Missing either truststore configuration or keystore configuration. Both are required for two-way ssl.", executor, cmonLog);
            usage("Missing either truststore configuration or keystore configuration. Both are required for two-way ssl.");
            return false;
          }
        }
      }
      

      // check if passed argument are encrypted 
      if(kafka_properties.isPasswordEncrypted())
      {
        // Decryption runs only after validation and replaces each set password in place with its
        // plain text.
        if(kafka_properties.getTruststore_password() != null)
          kafka_properties.setTruststore_password(cmonUtils.decryptText(kafka_properties.getTruststore_password()));
        
        if(kafka_properties.getKeystore_password() != null)
          kafka_properties.setKeystore_password(cmonUtils.decryptText(kafka_properties.getKeystore_password()));
        
        if(kafka_properties.getKey_password() != null)
          kafka_properties.setKey_password(cmonUtils.decryptText(kafka_properties.getKey_password()));
      }

      return true;
    }
    catch (Exception e)
    {
      // Exceptions end parsing with false without calling usage; the caller decides whether to
      // close.
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
      return false;
    }
  }

  /**
   * This method gets data of all groups or topic or messages or lag on the basis of flag and store it in a map
   * 
   * @return true if stores all required data, false otherwise
   */
  private boolean createAndSetData()
  {

    cmonLog.debugLogAlways(className, "createAndSetData", "", "", "Method called.");

    // get data according to the group and it's cluster

    Object consumerService = null;
    ExecutorService executorService = null;
    ZkConnection zkConnection = null;
    ZkClient zkClient = null;
    AdminClient adminClient = null;

    try 
    {
      // clear map
      dataMap.clear();

      // Broker mode switches to the bootstrap-server flag and URL; otherwise the ZooKeeper URL is
      // used with the default --zookeeper flag.
      if(kafka_properties.isBrokerenabled())	{
        kafka_type = "--bootstrap-server";
        requestURL  = kafka_properties.getBroker_url();
      }
      else  {
        requestURL = kafka_properties.getZookeeper_url();
      }
      
      cmonLog.debugLog(className, "createAndSetData", "", "", "Kafka type = "+ kafka_type);

      // Groups are listed only when no list is cached; runOnce clears the cache between samples
      // unless a group id was passed.
      if(kafka_properties.getGroup_list() == null)
      {
        ConsumerGroupCommand.ConsumerGroupCommandOptions opts;
        
        
        // The arguments mirror the consumer-groups command line; --new-consumer goes only with
        // broker mode and --command-config adds the SSL file path. The parsed options are used
        // only to read back the connection values.
        if(kafka_properties.isSslEnabled()) {
          if(kafka_properties.isBrokerenabled())
            opts = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{kafka_type, requestURL, "--list", "--new-consumer", "--command-config", sslConfigFile.getAbsolutePath()});    
          else {
            opts = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{kafka_type, requestURL, "--list", "--command-config", sslConfigFile.getAbsolutePath()});
          }
        }
        else  {
          
         
          if(kafka_properties.isBrokerenabled()) {
            opts = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{kafka_type, requestURL, "--list", "--new-consumer"});
          }
          else {
            opts = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[]{kafka_type, requestURL, "--list"});
          }
          
        }
        
        java.util.List<String> groups = new ArrayList<String>(); 
        
        // ZooKeeper mode reads the consumer group names registered in ZooKeeper over a connection
        // with a 3000 ms session timeout.
        if(kafka_type.equals("--zookeeper")) 
        {
          // List of consumer groups
          zkConnection = new ZkConnection((String) opts.options().valueOf(opts.zkConnectOpt()), 3000);
          zkClient = new ZkClient(zkConnection);
          Iterator<String> it = new ZkUtils(zkClient, zkConnection, false).getConsumerGroups().iterator();
          while(it.hasNext())
            groups.add(it.next());
        }
        else {
          
          // Broker mode starts from the SSL properties file when one was given, adds
          // bootstrap.servers and asks an AdminClient for the groups.
          Properties props = new Properties();       
          if (opts.options().has(opts.commandConfigOpt()))
            props = org.apache.kafka.common.utils.Utils.loadProps((String) opts.options().valueOf(opts.commandConfigOpt()));

          props.put("bootstrap.servers", (String)opts.options().valueOf(opts.bootstrapServerOpt()));
          adminClient = AdminClient.create(props);
          // each entry maps a broker node to the groups it coordinates
          Iterator<?> mapIt = ((Map<?, ?>) adminClient.listAllConsumerGroups()).iterator();
          while(mapIt.hasNext())  {
            // Each entry pairs a broker with a list of GroupOverview objects; their group ids are
            // added to one flat list.
            Iterator<?> groupIt = ((List<?>) ((Tuple2<?, ?>) mapIt.next())._2()).iterator();
            while(groupIt.hasNext())
              groups.add(((GroupOverview) groupIt.next()).groupId());
          }
          
          // An empty broker listing fails the pass. The ZooKeeper branch has no such check and
          // relies on the empty-task check further down.
          if(groups.size() == 0 || groups == null) {
            cmonLog.debugLog(className, "createAndSetData", "", "", "GroupList is either empty or null."); 
            return false;
          }
          else
            cmonLog.debugLog(className, "createAndSetData", "", "", "Group List = " + groups);
        }

        // The list is cached as an array in kafka_properties, so later passes reuse it until
        // runOnce clears it.
        String[] gList = new String[groups.size()];
        for(int i = 0; i < groups.size(); i++)
          gList[i] = groups.get(i);

        kafka_properties.setGroup_list(gList);
      }


      Future<java.util.HashMap<String, ReplicationModel>> data;
      java.util.Map<String, ReplicationModel> map;
      java.util.List<KafkaService> callableList = new ArrayList<KafkaService>();
      

      // One task for each group in group_list
      for(String group : kafka_properties.getGroup_list())
        callableList.add(new KafkaService(group, this,cmonLog));

      // Without groups there is nothing to sample. The cache is cleared when no group id was
      // passed, so the next pass lists the groups again.
      if(callableList.size() == 0)
      {
        cmonLog.debugLogAlways(className, "createAndSetData", "", "", "No group is found.");
        if(kafka_properties.getGroup_id() == null)
          kafka_properties.setGroup_list(null);
        return false;
      }

      // The pool gets groups / perThreadCount + 1 threads in integer division; 25 groups at 10 per
      // thread give 25/10+1 = 3 threads. A per-thread count of 0 throws ArithmeticException, which
      // the outer catch turns into a failed pass.
      long start_time = System.currentTimeMillis();

      // pool size depends on the number of groups processed by one thread
      executorService = Executors.newFixedThreadPool(callableList.size()/kafka_properties.getGroupProcessingByOneThreadCount()+1);
      // invokeAll blocks until every group task has finished or failed, so all results are final
      // when they are merged below.
      java.util.List<Future<java.util.HashMap<String, ReplicationModel>>> response = executorService.invokeAll(callableList);

      for(int i=0; i<response.size(); i++)
      {
        map = null;
        data = null;
        try {
          data = response.get(i);
          // Null results are skipped. Because putAll is used, a key returned by two groups keeps
          // the value of the later one in list order.
          if(data.isDone() && data.get() != null)
          {
            map = data.get();
            dataMap.putAll(map);
          }
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "createAndSetData", "", "", "Exception = ", e);
          // A failed group is logged and left out of this sample while the other groups are still
          // merged. The task is already complete, so cancel has no effect on it.
          data.cancel(false);
        }
      }
      cmonLog.debugLogAlways(className, "createAndSetData", "", "", "Time taken in creating data = " + (System.currentTimeMillis() - start_time)+"ms.");


    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "createAndSetData", "", "", "Exception = ", e);
      return false;
    } finally {
      if(consumerService != null)	{
        if(consumerService instanceof ConsumerGroupCommand.KafkaConsumerGroupService)  {
          cmonLog.debugLog(className, "createAndSetData", "", "", "KafkaConsumerGroupService closed after getting group list.");
          ((ConsumerGroupCommand.KafkaConsumerGroupService)consumerService).close();
        }
        else if(consumerService instanceof ConsumerGroupCommand.ZkConsumerGroupService)  {
          cmonLog.debugLog(className, "createAndSetData", "", "", "ZkConsumerGroupService closed after getting group list.");
          ((ConsumerGroupCommand.ZkConsumerGroupService)consumerService).close();
        }
      }

      // The pool, ZooKeeper client, connection and AdminClient are created again on every pass, so
      // all of them are released here.
      if(executorService != null) {
        cmonLog.debugLog(className, "createAndSetData", "", "", "Going to close executor service.");
        executorService.shutdown();
      }

      if(zkClient != null)  {
        zkClient.close();
      }

      if(zkConnection != null)  {
        try	{
          zkConnection.close();
        } catch(InterruptedException e)  {
          cmonLog.errorLog(className, "createAndSetData", "", "", "Exception in closing zkConnection.");
          // A return inside finally replaces the method's result, so an interrupted close turns
          // even a successful pass into false.
          return false;
        }
      }

      if(adminClient != null) {
        adminClient.close();
      }
    }         
    return true;
  }


  /**
   * This method close the kafka Monitor after the normal or abnormal termination of the Monitor
   */
  @Override
  protected void closeMonitor()
  {
    // writing close monitor message on debug log
    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called");

    // Deleting the ssl config file
    if(!(sslConfigFile != null && sslConfigFile.delete())) {
      // Also logged when SSL was never enabled, because sslConfigFile is then still null.
      cmonLog.errorLog(className, "closeMonitor", "", "", "SSL config file not deleted.");
    }
    else  {
      cmonLog.debugLog(className, "closeMonitor", "", "", "SSL config file deleted successfully.");
    }
    
    // Under a server or executor only the monitor thread is ended; under main the JVM exits with
    // status 0.
    if(!isFromMain)
    {
      cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
      if (server != null)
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

  /**
   * The Main method of the class creates an object of cm_kafka_replication class. Sets the output stream with
   * System.out and passes the array of command line arguments to parseOption method. If all the required arguments
   * are available then it calls runOnce method else closes the Monitor
   * 
   * @param args
   *          String array of the command line argument passed to the running Monitor
   */
  public static void main(String args[])
  {
    // Runs standalone: samples go to standard output, monParam stays null and isFromMain keeps the
    // loop going and skips stale-file cleanup until closeMonitor exits.
    cm_kafka_replication TD = new cm_kafka_replication();
    TD.outToClient = new DataOutputStream(System.out);
    TD.isFromMain = true;
    if (TD.parseOption(args))
      TD.runOnce();
    else
      TD.closeMonitor();

  }

}
