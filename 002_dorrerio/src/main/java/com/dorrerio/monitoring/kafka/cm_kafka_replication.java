/*
 * Polls Kafka consumer groups on a fixed interval and streams per-group replication data to the
 * monitoring agent as indexed vectors. parseOption turns the command line into a KafkaProperties
 * object, and runOnce then loops through cleanup, an optional SSL client config file, data
 * collection and sending. Collection discovers consumer groups through ZooKeeper or a bootstrap
 * broker, runs one KafkaService per group on a thread pool and merges their maps into dataMap.
 * sendKafkaData turns dataMap into output lines, using indexResultMap to keep each group's index
 * stable across samples. dataMap is cleared around each cycle, while indexResultMap, vecSeqID and
 * the retry counter persist across cycles.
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
import monitor.common.CmonLog;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.ZkConnection;

import scala.Tuple2;
import scala.collection.Iterator;
import scala.collection.immutable.List;

/**
 * Runs from main, a Server connection or a MonitorExecutor, and one instance keeps its index and
 * retry state for the whole run. KafkaService instances receive this object, and the public
 * accessors expose its connection type, URL and SSL file.
 */
public class cm_kafka_replication extends cm_generic_monitor implements Monitor
{
  /**
   * Next index to hand out to a newly seen vector. It only ever increases, so an index freed by a
   * deleted vector is never reused.
   */
  private int vecSeqID;
  /**
   * Maps each vector key to the index it was announced with. An entry stays until a sample arrives
   * without that key.
   */
  private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>();
  /**
   * Replaced with a fresh object on every parseOption call, so it holds only the options from the
   * latest parse.
   */
  private KafkaProperties kafka_properties;
  /**
   * Merged result of all KafkaService maps for the current sample. It is cleared before each
   * collection and again after each send.
   */
  private HashMap<String, ReplicationModel> dataMap = new HashMap<String, ReplicationModel>();
  /**
   * Modification time of the SSL config file as this monitor last wrote it. It starts at 0, so an
   * existing file is rewritten on the first check.
   */
  private long lastModifiedTime = 0L;
  /**
   * Path is chosen by createSSLConfigFile. It is passed to the consumer group command options and
   * to AdminClient as the command config.
   */
  private File sslConfigFile = null;
  /**
   * Flag passed to ConsumerGroupCommandOptions. createAndSetData switches it to the bootstrap form
   * for broker mode and never switches it back.
   */
  private String kafka_type = "--zookeeper";
  /**
   * ZooKeeper or broker address, set on every createAndSetData call to match kafka_type.
   */
  private String requestURL = "";
  private String vectorSeparator = strVectorSeparator;
  /**
   * Stays null for the no-argument constructor, so the numSamples checks and the runOnce loop
   * condition then rely on isFromMain.
   */
  private MonParameters monParam = null;

  public KafkaProperties getKafka_properties() {
    return this.kafka_properties;
  }

  public void setKafka_properties(KafkaProperties kafka_properties) {
    this.kafka_properties = kafka_properties;
  }

  public File getSslConfigFile() {
    return this.sslConfigFile;
  }

  public void setSslConfigFile(File sslConfigFile) {
    this.sslConfigFile = sslConfigFile;
  }

  public String getKafka_type() {
    return this.kafka_type;
  }

  public void setKafka_type(String kafka_type) {
    this.kafka_type = kafka_type;
  }

  public String getRequestURL() {
    return this.requestURL;
  }

  public void setRequestURL(String requestURL) {
    this.requestURL = requestURL;
  }

  public String getVectorSeparator() {
    return this.vectorSeparator;
  }

  public void setVectorSeparator(String vectorSeparator) {
    this.vectorSeparator = vectorSeparator;
  }

  /**
   * Used by main. There is no Server or executor, so output must be given through outToClient and
   * isFromMain must be set before runOnce.
   */
  public cm_kafka_replication()
  {
    this.className = "cm_kafka_replication";
    this.debugLogfileName = "cm_kafka_replication_debug";
    this.errorLogfileName = "cm_kafka_replication_error";
    configureLogsAndParam(null);
    this.vectorSeparator = ">";
  }

  /**
   * Server path. The output stream to the client socket is opened later in startMonitor, not here.
   */
  public cm_kafka_replication(Server server)
  {
    this.className = "cm_kafka_replication";
    this.debugLogfileName = "cm_kafka_replication_debug";
    this.errorLogfileName = "cm_kafka_replication_error";
    this.server = server;
    this.monParam = server.monParameters;

    configureLogsAndParam(server.monParameters);
  }

  /**
   * Executor path. outToClient stays unset here, and error reporting is given the executor
   * instead.
   */
  public cm_kafka_replication(MonitorExecutor executor)
  {
    this.className = "cm_kafka_replication";
    this.debugLogfileName = "cm_kafka_replication_debug";
    this.errorLogfileName = "cm_kafka_replication_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();

    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Reads the argument string from the Server when one exists, otherwise from the executor, so at
   * least one of them must be non-null. A failed parse or any exception closes the monitor, and a
   * good parse blocks in runOnce until its loop ends.
   */
  @Override
  public void startMonitor()
  {
    String methodName = "startMonitor";
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, methodName, "", "", "Method called.");
    }
    try
    {
      String cmdArgs = null;
      if (this.server != null) {
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
        }

        this.outToClient = new DataOutputStream(this.server.clientSocket.getOutputStream());
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "DataOutputStream Object outToclient.");
        }
        cmdArgs = this.server.monParameters.cmdArgs;
      } else {
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "Method called from MonitorExecutor  = " + this.executor.getMonParameters().cmdArgs);
        }
        cmdArgs = this.executor.getMonParameters().cmdArgs;
      }
      // The whole argument string is split into an array and parsed. Only a true result starts the
      // polling loop.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "Parsing of argument done successfully.");
        }
        runOnce();
      } else {
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "Error occured while argument parsing.");
        }
        closeMonitor();
      }
    } catch (Exception e) {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E309", e.getMessage(), this.executor, this.cmonLog);
      this.cmonLog.stackTraceLog(this.className, methodName, "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }

  /**
   * Logs the message as a critical event and closes the monitor. parseOption calls this on bad
   * arguments and then usually returns false.
   */
  @Override
  public void usage(String err)
  {
    logEvent("Critical", err);
    closeMonitor();
  }

  /**
   * Sends one sample, one line per dataMap key. The first time a key is seen it gets the next
   * index and its name, as "index:name|data", or "index:prefix_name|data" when a prefix is set.
   * After that only "index|data" is sent. For example, with prefix "kafka" and vecSeqID 0, key
   * "groupA" goes out as "0:kafka_groupA|..." and later samples send "0|...". Returns false only
   * when building or sending a line throws.
   */
  public boolean sendKafkaData()
  {
    String methodName = "sendKafkaData";
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, methodName, "", "", "Method called.");
    }
    try {
      // Markers wrap the lines only when more than one sample is configured. The matching end
      // marker is in the finally block, so it is sent even after an exception.
      if ((this.monParam != null) && (this.monParam.getNumSamples() > 1))
      {
        sendData("SAMPLE_BEGIN\n");
      }

      for (String key : this.dataMap.keySet()) {
        boolean isNewVector = false;
        StringBuffer data = new StringBuffer();
        // An unknown key takes vecSeqID and the counter then moves on, so indices follow the order
        // keys are first met in the HashMap.
        if (this.indexResultMap.get(key) == null) {
          this.indexResultMap.put(key, Integer.valueOf(this.vecSeqID++));
          isNewVector = true;
        }

        // A new vector is announced with its name; known vectors are sent by index only
        if (isNewVector) {
          // NOPREFIX is turned into an empty prefix by parseOption, so that option and a missing
          // prefix both take the bare-name form.
          if ((this.vectorPrefix == null) || ("".equals(this.vectorPrefix)))
            data.append(this.indexResultMap.get(key)).append(":").append(key).append("|").append(((ReplicationModel)this.dataMap.get(key)).printData()).append("\n");
          else
            data.append(this.indexResultMap.get(key)).append(":").append(this.vectorPrefix).append("_").append(key).append("|").append(((ReplicationModel)this.dataMap.get(key)).printData()).append("\n");
        }
        else {
          // Known vectors omit the name. The receiver must already have the index mapping from the
          // line that first announced it.
          data.append(this.indexResultMap.get(key)).append("|").append(((ReplicationModel)this.dataMap.get(key)).printData()).append("\n");
        }

        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "Going to sendData. Data = " + data.toString());
        }
        sendData(data.toString());
      }

      // Vectors that no longer have data are reported for deletion
      StringBuffer deleteVector = new StringBuffer();
      // Each removed entry becomes "index:key " on one space-separated line with no trailing
      // newline. The key is written without the vector prefix.
      for (String key : Utils.getKeySet(this.indexResultMap)) {
        if (this.dataMap.get(key) == null) {
          deleteVector.append(this.indexResultMap.get(key)).append(":").append(key).append(" ");
          this.indexResultMap.remove(key);
        }
      }
      // Sent only when at least one vector disappeared, so the common case adds no extra message.
      if ((deleteVector != null) && (!deleteVector.toString().equals(""))) {
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "Sending delete vector messsage for " + deleteVector);
        }
        sendData(deleteVector.toString());
      }

    }
    catch (Exception e)
    {
      this.cmonLog.errorLog(this.className, methodName, "", "", "Exception Occur in generating data. Exception = " + e);
      boolean flag1 = false;
      return flag1;
    }
    finally {
      // Runs on both the normal and the exception path. A failure here is only logged and does not
      // change the return value.
      try {
        if ((this.monParam != null) && (this.monParam.getNumSamples() > 1))
        {
          sendData("SAMPLE_END\n");
        }
      } catch (Exception e) {
        this.cmonLog.errorLog(this.className, methodName, "", "", "Exception in sending data. Exception = " + e);
      }
    }
    return true;
  }

  /**
   * Removes kafka SSL config files in the work sys directory that belong to test runs which no
   * longer have an entry under logs/running_tests. Returns true when it finishes or when either
   * directory is absent. Returns false only on an exception, which runOnce counts as a retry.
   */
  public boolean checkAndDeleteConfigFile()
  {
    String methodName = "checkAndDeleteConfigFile";
    try {
      // A standalone run skips the cleanup entirely, so SSL files it writes are never removed by
      // this method.
      if (this.isFromMain) {
        return true;
      }
      if (this.cmonLog.debugLevel >= CmonLog.INFO) {
        this.cmonLog.debugLog(this.className, "checkAndDeleteConfigFile", "", "", "Method Called.");
      }
      // Both paths are built from the configured work path. A missing directory means there is
      // nothing to match, so the method reports success.
      File sysDir = new File(CmonConfig.getCmonWorkPath() + "/sys/");
      File[] sysDirFileName = (File[])null;
      if (sysDir.exists())
        sysDirFileName = sysDir.listFiles();
      else {
        return true;
      }

      File runningTestDir = new File(CmonConfig.getCmonWorkPath() + "/logs/running_tests/");
      File[] runningTestFileName = (File[])null;
      if (runningTestDir.exists())
        runningTestFileName = runningTestDir.listFiles();
      else {
        return true;
      }
      // Delete SSL config files whose test run is no longer running
      for (int index = 0; index < sysDirFileName.length; index++) {
        // Directories keep "NA" as their test run. Only names containing "kafka_ssl_config" are
        // ever deleted, though.
        String testRun = "NA";
        if (sysDirFileName[index].isFile()) {
          // Files without an underscore are skipped. Otherwise the text before the first
          // underscore is the test run, so "1234_99kafka_ssl_config.properties" gives "1234".
          if (sysDirFileName[index].getName().indexOf('_') == -1)
            continue;
          testRun = sysDirFileName[index].getName().substring(0, sysDirFileName[index].getName().indexOf('_'));
        }
        // Matching is by prefix. Any running_tests entry whose name starts with the test run keeps
        // the file, and the loop index ends equal to the array length only when none matched.
        int testRunIndex = 0;
        for (; testRunIndex < runningTestFileName.length; testRunIndex++) {
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, "checkAndDeleteConfigFile", "", "", "Iteraring running_tests Directory. Iteration count = " + testRunIndex);
          }
          if (runningTestFileName[testRunIndex].getName().startsWith(testRun)) {
            break;
          }
        }
        // Both conditions must hold: no running entry matched, and the name marks it as a kafka
        // SSL config file.
        if ((testRunIndex == runningTestFileName.length) && 
          (sysDirFileName[index].getName().contains("kafka_ssl_config"))) {
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, "checkAndDeleteConfigFile", "", "", "Deleting File = " + sysDirFileName[index]);
          }
          sysDirFileName[index].delete();
        }
      }
      if (this.cmonLog.debugLevel >= CmonLog.INFO) {
        this.cmonLog.debugLog(this.className, "checkAndDeleteConfigFile", "", "", "Iteraration complete.");
      }
      return true;
    } catch (Exception ex) {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E293", ex.getMessage(), this.executor, this.cmonLog);
      this.cmonLog.stackTraceLog(this.className, methodName, "", "", "", ex);
    }return false;
  }

  /**
   * Main polling loop. Each pass runs cleanup, the test-over check, SSL file upkeep, collection
   * and sending, then sleeps for what is left of the interval. Failed steps share one counter,
   * currRetry, which is compared for equality with maxRetryConnection and reset to 0 only after a
   * successful send. Any exception that escapes a pass logs a critical event and closes the
   * monitor.
   */
  @Override
  public void runOnce()
  {
    String methodName = "runOnce";
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, methodName, "", "", "Method Called.");
    }
    try {
      // Runs while an attached parameter object has not been interrupted, or without end when
      // started from main.
      while (((this.monParam != null) && (!this.monParam.isInterrupted())) || 
        (this.isFromMain))
      {
        long startTime = System.currentTimeMillis();
        // A cleanup failure counts against the same retry budget as collection failures and
        // retries at once, without sleeping.
        if (!checkAndDeleteConfigFile()) {
          this.cmonLog.errorLog(this.className, methodName, "", "", "Exception occured while deleting config file.");
          this.currRetry += 1;
          if (this.currRetry == this.maxRetryConnection) {
            String errorMsg = "Metric is not captured in maximum retry(" + this.currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(this.className, this.outToClient, "ERR_E308", errorMsg, this.executor, this.cmonLog);
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Current retry (" + this.currRetry + ") exceed maximum retry limit " + this.maxRetryConnection + ". So closing monitor.");
            }
            closeMonitor();
          } else {
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Monitor Retry Count = " + this.currRetry);
            }
            continue;
          }
        }

        // isTestOver returning 1 means the test run for this partition has ended, so the monitor
        // is closed.
        if (this.cmonUtils.isTestOver(this.strTestRun, this.partitionID) == 1) {
          String errorMsg = "Test is over = " + this.strTestRun + ", Partiton Id = " + this.partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(this.className, this.outToClient, "ERR_E296", errorMsg, this.executor, this.cmonLog);
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Test is over = " + this.strTestRun + ", hence closing the monitor.");
          }
          closeMonitor();
        }

        // The SSL client file is only needed when SSL is enabled, and it must exist before
        // createAndSetData passes its path to the Kafka tools.
        if ((this.kafka_properties.isSslEnabled()) && 
          (!createSSLConfigFile())) {
          this.cmonLog.errorLog(this.className, methodName, "", "", "Not able to create or write in ssl config file. Going to close monitor.");
          this.currRetry += 1;
          if (this.currRetry == this.maxRetryConnection) {
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Current retry (" + this.currRetry + ") exceed maximum retry limit " + this.maxRetryConnection + ". So closing monitor.");
            }
            closeMonitor();
          } else {
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Monitor Retry Count = " + this.currRetry);
            }
            continue;
          }
        }

        // On a collection failure the pass sleeps a full interval before retrying, unlike the SSL
        // and cleanup failures, which retry at once.
        if (!createAndSetData()) {
          this.currRetry += 1;
          if (this.currRetry == this.maxRetryConnection) {
            String errorMsg = "Metric is not captured in maximum retry(" + this.currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(this.className, this.outToClient, "ERR_E308", errorMsg, this.executor, this.cmonLog);
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Current retry (" + this.currRetry + ") exceed maximum retry limit " + this.maxRetryConnection + ". So closing monitor.");
            }
            closeMonitor();
          } else {
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Monitor Retry Count = " + this.currRetry);
            }
            Thread.sleep(this.interval);
            continue;
          }

        }
        else {
          // Data was collected but could not be sent. This still counts as a failed attempt.
          if (!sendKafkaData())
          {
            this.cmonLog.errorLog(this.className, methodName, "", "", "Exception occured while sending data.");

            // With no consumer group given on the command line, the cached group list is dropped
            // so the next pass discovers groups again.
            if (this.kafka_properties.getGroup_id() == null) {
              this.kafka_properties.setGroup_list(null);
            }
            this.currRetry += 1;
            if (this.currRetry == this.maxRetryConnection) {
              String errorMsg = "Metric is not captured in maximum retry(" + this.currRetry + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(this.className, this.outToClient, "ERR_E308", errorMsg, this.executor, this.cmonLog);
              if (this.cmonLog.debugLevel >= CmonLog.INFO) {
                this.cmonLog.debugLog(this.className, methodName, "", "", "Current retry (" + this.currRetry + ") exceed maximum retry limit " + this.maxRetryConnection + ". So closing monitor.");
              }
              closeMonitor();
            } else {
              if (this.cmonLog.debugLevel >= CmonLog.INFO) {
                this.cmonLog.debugLog(this.className, methodName, "", "", "Monitor Retry Count = " + this.currRetry);
              }
              continue;
            }
          }
          // Only a fully successful collect and send resets the shared retry counter.
          this.currRetry = 0;
        }

        // Sleep is shortened by the time the pass took. With a 60000 ms interval and 1500 ms of
        // work, the loop sleeps 58500 ms.
        long timeTakenInGeneratingData = System.currentTimeMillis() - startTime;
        long sleepInterval = this.interval;
        this.dataMap.clear();
        // A pass that took 0 ms keeps the full interval.
        if (timeTakenInGeneratingData > 0L) {
          sleepInterval = this.interval - timeTakenInGeneratingData;
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Time Taken in processing sample = " + timeTakenInGeneratingData + ", sleep interval = " + sleepInterval);
          }
          // When work took the whole interval or longer, the next pass starts at once. This
          // continue also skips the group list reset below, so the cached list carries over.
          if (sleepInterval < 1L) {
            if (this.cmonLog.debugLevel >= CmonLog.INFO)
              this.cmonLog.debugLog(this.className, methodName, "", "", "Time Taken in processing sample = " + timeTakenInGeneratingData + " is more then or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }

        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "Monitor is going to sleep for interval = " + sleepInterval + " millisecond.");
        }

        // Clearing the list before sleeping makes createAndSetData fetch consumer groups fresh
        // each cycle unless a group id was given.
        if (this.kafka_properties.getGroup_id() == null) {
          this.kafka_properties.setGroup_list(null);
        }
        Thread.sleep(sleepInterval);
      }
    }
    catch (Exception ex) {
      Utils.logErrorMsg(this.className, this.outToClient, "ERR_E277", ex.getMessage(), this.executor, this.cmonLog);
      this.cmonLog.stackTraceLog(this.className, methodName, "", "", "Exception - ", ex);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  /**
   * Writes the SSL client properties file that the Kafka tools read as --command-config. The
   * truststore settings are always written and the keystore settings only for two-way SSL. The
   * file is written when it is missing, or rewritten when its modification time is later than
   * lastModifiedTime. Returns false on any I/O exception, which runOnce counts as a retry.
   */
  private boolean createSSLConfigFile() {
    String methodName = "createSSLConfigFile";
    try {
      if (this.cmonLog.debugLevel >= CmonLog.INFO) {
        this.cmonLog.debugLog(this.className, "createSSLConfigFile", "", "", "Method called.");
      }
      // Under an agent, and for a named test run from main, the file name carries the test run and
      // this object's hashCode, so monitors of one run get separate files. Cleanup later keys on
      // the text before the first underscore.
      if (!this.isFromMain) {
        this.sslConfigFile = new File(CmonConfig.getCmonWorkPath() + "/sys/" + this.strTestRun + "_" + hashCode() + "kafka_ssl_config.properties");
      }
      else if (this.strTestRun.equalsIgnoreCase("NA"))
        this.sslConfigFile = new File(CmonConfig.getCmonWorkPath() + "/sys/kafka_ssl_config.properties");
      else {
        this.sslConfigFile = new File(CmonConfig.getCmonWorkPath() + "/sys/" + this.strTestRun + "_" + hashCode() + "kafka_ssl_config.properties");
      }

      // createNewFile makes an empty file, and the writer then fills it. Saving the resulting
      // mtime keeps the next call from rewriting the file.
      if (!this.sslConfigFile.exists()) {
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, "createSSLConfigFile", "", "", "Creating ssl config file.");
        }
        this.sslConfigFile.createNewFile();
        FileWriter fileWriter = new FileWriter(this.sslConfigFile);
        fileWriter.write("security.protocol=SSL\n");
        fileWriter.write("ssl.truststore.location=" + this.kafka_properties.getTruststore_path() + "\n");
        fileWriter.write("ssl.truststore.password=" + this.kafka_properties.getTruststore_password() + "\n");
        fileWriter.write("ssl.protocol=" + this.kafka_properties.getProtocol_version() + "\n");
        if (this.kafka_properties.isTwoWaySSLEnabled()) {
          fileWriter.write("ssl.keystore.location=" + this.kafka_properties.getKeystore_path() + "\n");
          fileWriter.write("ssl.keystore.password=" + this.kafka_properties.getKeystore_password() + "\n");
          fileWriter.write("ssl.key.password=" + this.kafka_properties.getKey_password() + "\n");
        }
        fileWriter.flush();
        fileWriter.close();
        this.lastModifiedTime = this.sslConfigFile.lastModified();
      }
      else if (this.sslConfigFile.lastModified() - this.lastModifiedTime > 0L) {
        // File was changed externally since last write, so rewrite it
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, "createSSLConfigFile", "", "", "SSL config file has been modified.");
        }
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, "createSSLConfigFile", "", "", "Going to override SSL configuration in config file.");
        }
        // Rewrites the same properties from the current KafkaProperties, replacing any external
        // edits, and records the new mtime.
        FileWriter fileWriter = new FileWriter(this.sslConfigFile);
        fileWriter.write("security.protocol=SSL\n");
        fileWriter.write("ssl.truststore.location=" + this.kafka_properties.getTruststore_path() + "\n");
        fileWriter.write("ssl.truststore.password=" + this.kafka_properties.getTruststore_password() + "\n");
        fileWriter.write("ssl.protocol=" + this.kafka_properties.getProtocol_version() + "\n");
        if (this.kafka_properties.isTwoWaySSLEnabled()) {
          fileWriter.write("ssl.keystore.location=" + this.kafka_properties.getKeystore_path() + "\n");
          fileWriter.write("ssl.keystore.password=" + this.kafka_properties.getKeystore_password() + "\n");
          fileWriter.write("ssl.key.password=" + this.kafka_properties.getKey_password());
        }
        fileWriter.flush();
        fileWriter.close();
        this.lastModifiedTime = this.sslConfigFile.lastModified();
      }
    } catch (Exception ex) {
      this.cmonLog.stackTraceLog(this.className, "createSSLConfigFile", "", "", "Exception = ", ex);
      boolean bool = false;
      return bool;
    }
    return true;
  }

  /**
   * Parses the arguments into a new KafkaProperties, checks that the options fit together and,
   * with -e, decrypts the given passwords. Returns false on a missing mandatory option, on
   * incomplete SSL settings or on any exception. A few conflicts only call usage and still let
   * parsing continue to true.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    String methodName = "parseOption";
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, methodName, "", "", "Method Called.");
    }

    // A fresh properties object per parse means options left out now do not inherit values from an
    // earlier parse.
    this.kafka_properties = new KafkaProperties();

    int ch = -1;
    boolean broker_urlArgset = false;
    boolean group_idArgset = false;
    boolean truststore_pathArgset = false;
    boolean truststore_passwordArgset = false;
    boolean keystore_pathArgset = false;
    boolean keystore_passwordArgset = false;
    boolean key_passwordArgset = false;
    boolean zookeeperArg = false;
    boolean is2SSL = false;
    boolean maxRetryCount = false;
    boolean intervalArgset = false;
    boolean vectorPrefixArgset = false;
    boolean protocolVersionArgset = false;
    boolean isSSLEnabled = false;

    try {
      // A letter followed by a colon takes an argument. The trailing letters l, B, w, D, O and e
      // are plain flags.
      this.commandOptionsAsString = "b:g:a:m:c:d:j:z:X:i:r:v:T:lBwDOe";
      // Each long option maps to its short letter by character code, for example 98 is 'b' for
      // brokerUrl and 122 is 'z' for zookeeperUrl. A second field of 1 requires an argument and 0
      // takes none.
      LongOpt[] longOptionsArray = { new LongOpt("brokerUrl", 1, null, 98), new LongOpt("consGroup", 1, null, 103), new LongOpt("isTwoWaySSL", 0, null, 119), new LongOpt("isBroker", 0, null, 66), new LongOpt("protocol", 1, null, 118), new LongOpt("truststoreFile", 1, null, 97), new LongOpt("truststorePwd", 1, null, 109), new LongOpt("interval", 1, null, 105), new LongOpt("isDebug", 0, null, 68), new LongOpt("vecPrefix", 1, null, 88), new LongOpt("maxRetryCount", 1, null, 114), new LongOpt("keystoreFile", 1, null, 99), new LongOpt("keystorePwd", 1, null, 100), new LongOpt("keyPwd", 1, null, 106), new LongOpt("zookeeperUrl", 1, null, 122), new LongOpt("isOverall", 0, null, 79), new LongOpt("nThreads", 1, null, 84), new LongOpt("isSSL", 0, null, 108), new LongOpt("isEncryptPwd", 0, null, 101) };

      Getopt g = new Getopt(this.className, args, this.commandOptionsAsString, longOptionsArray);
      // Getopt's own error printing is turned off. Unknown options then come back as '?', which
      // the code 63 case logs and ignores.
      g.setOpterr(false);
      while ((ch = g.getopt()) != -1) {
        switch (ch) {
        case 98:
          this.kafka_properties.setBroker_url(getAndCheckOptArg(broker_urlArgset, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the broker url = " + this.kafka_properties.getBroker_url());
          }
          broker_urlArgset = true;
          break;
        case 103:
          this.kafka_properties.setGroup_id(getAndCheckOptArg(group_idArgset, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the group id = " + this.kafka_properties.getGroup_id());
          }
          group_idArgset = true;
          break;
        case 97:
          this.kafka_properties.setTruststore_path(getAndCheckOptArg(truststore_pathArgset, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the Trust store path = " + this.kafka_properties.getTruststore_path());
          }
          truststore_pathArgset = true;
          break;
        case 109:
          this.kafka_properties.setTruststore_password(getAndCheckOptArg(truststore_passwordArgset, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the Trust store password.");
          }
          truststore_passwordArgset = true;
          break;
        case 119:
          // Assigns the local flag and stores it in one step. The local copy feeds the SSL
          // validation after the loop.
          this.kafka_properties.setTwoWaySSLEnabled(is2SSL = true);
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Two way SSL enabled.");
          }
          break;
        case 99:
          this.kafka_properties.setKeystore_path(getAndCheckOptArg(keystore_pathArgset, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the Key store path = " + this.kafka_properties.getKeystore_path());
          }
          keystore_pathArgset = true;
          break;
        case 100:
          this.kafka_properties.setKeystore_password(getAndCheckOptArg(keystore_passwordArgset, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the key store Password.");
          }
          keystore_passwordArgset = true;
          break;
        case 118:
          this.kafka_properties.setProtocol_version(getAndCheckOptArg(protocolVersionArgset, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the protocol version = " + this.kafka_properties.getProtocol_version());
          }
          protocolVersionArgset = true;
          break;
        case 106:
          this.kafka_properties.setKey_password(getAndCheckOptArg(key_passwordArgset, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the key password.");
          }
          key_passwordArgset = true;
          break;
        case 105:
          // The interval text goes through ValidateInterval, and the result is the millisecond
          // value runOnce sleeps on.
          String arg = getAndCheckOptArg(intervalArgset, ch, g);
          intervalArgset = true;
          this.interval = this.cmonUtils.ValidateInterval(arg);
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Argument Interval = " + this.interval);
          }
          break;
        case 88:
          this.vectorPrefix = getAndCheckOptArg(vectorPrefixArgset, ch, g);
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Argument Vector Prefix = " + this.vectorPrefix);
          }
          // NOPREFIX, in any letter case, turns into an empty prefix, so vector names are sent
          // without a prefix.
          if (this.vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            this.vectorPrefix = "";
          break;
        case 108:
          this.kafka_properties.setSslEnabled(isSSLEnabled = true);
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "SSL is enabled.");
          }
          break;
        case 122:
          this.kafka_properties.setZookeeper_url(getAndCheckOptArg(zookeeperArg, ch, g));
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting the zookeeper url = " + this.kafka_properties.getZookeeper_url());
          }
          zookeeperArg = true;
          break;
        case 66:
          this.kafka_properties.setBrokerenabled(true);
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Setting broker as priority to fetch metric from broker.");
          }
          break;
        case 114:
          // Text that is not a number, and any negative value, falls back to 60 retries. Zero is
          // kept as given.
          String maxRetryArg = getAndCheckOptArg(maxRetryCount, ch, g);
          try {
            this.maxRetryConnection = Integer.parseInt(maxRetryArg);
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Argument Retry = " + maxRetryArg);
            }
          } catch (Exception e) {
            this.maxRetryConnection = 60;
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Incorrect Argument Retry = " + maxRetryArg + ", Setting default value 60");
            }
          }
          if (this.maxRetryConnection < 0) {
            this.maxRetryConnection = 60;
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "Argument Retry is less than zero = " + maxRetryArg + ", Setting default value 60");
            }
          }

          if (this.cmonLog.debugLevel < CmonLog.INFO) break;
          this.cmonLog.debugLog(this.className, methodName, "", "", "Monitor Maximum Retry Count = " + this.maxRetryConnection); break;
        case 68:
          // -D switches debug output on through the shared config rather than through a field of
          // this class.
          this.cmonConfig.addConfigParam("debugFlag", "on");
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Debug Level = on");
          }
          break;
        case 79:
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "OverAll flag is enabled.");
          }
          this.kafka_properties.setOverAllFlag(true);
          break;
        case 84:
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Per thread group Count = " + getAndCheckOptArg(group_idArgset, ch, g));
          }
          // Sets how many groups one pool thread should cover. createAndSetData divides the group
          // count by it, so it must be non-zero.
          this.kafka_properties.setGroupProcessingByOneThreadCount(Integer.parseInt(getAndCheckOptArg(group_idArgset, ch, g)));
          break;
        case 101:
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Password encryption is enabled.");
          }
          this.kafka_properties.setPasswordEncrypted(true);
          break;
        // Getopt returns '?' (63) for options not in the option string. They are skipped so the
        // other options still apply.
        case 63:
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Ignoring invalid option = " + (char)g.getOptopt());
          }
          break;
        }

      }

      // Broker mode (-B) needs a bootstrap URL and rejects a ZooKeeper URL. Without -B, a
      // ZooKeeper URL is required and a broker URL is rejected. Only the missing-URL cases return
      // false.
      if (this.kafka_properties.isBrokerenabled()) {
        if (!broker_urlArgset) {
          Utils.logErrorMsg(this.className, this.outToClient, "ERR_E106", "Bootstrap server is Mandatory when -B option is passed.", this.executor, this.cmonLog);
          usage("Bootstrap server is Mandatory when -B option is passed.");
          return false;
        }
        if (zookeeperArg) {
          Utils.logErrorMsg(this.className, this.outToClient, "ERR_E268", "Zookeeper URL should not be passed when -B option is used.", this.executor, this.cmonLog);
          usage("Zookeeper URL should not be passed when -B option is used.");
        }
      }
      else {
        if (broker_urlArgset) {
          Utils.logErrorMsg(this.className, this.outToClient, "ERR_E107", "Bootstrap server is should not be passed when -B option is disabled.", this.executor, this.cmonLog);
          usage("Bootstrap server is should not be passed when -B option is disabled.");
        }
        if (!zookeeperArg) {
          Utils.logErrorMsg(this.className, this.outToClient, "ERR_E267", "Zookeeper URL is Mandatory when -B option is not passed.", this.executor, this.cmonLog);
          usage("Zookeeper URL is Mandatory when -B option is not passed.");
          return false;
        }
      }

      // One-way SSL needs the truststore file and password, and any keystore values are ignored.
      // Two-way SSL also needs the keystore file, the keystore password and the key password.
      if (isSSLEnabled) {
        if (!is2SSL) {
          if (((key_passwordArgset) || (keystore_pathArgset) || (keystore_passwordArgset)) && 
            (this.cmonLog.debugLevel >= CmonLog.INFO)) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Ony Truststore is required for one way SSL. So ignoring keystore value.");
          }
          if ((!truststore_pathArgset) || (!truststore_passwordArgset)) {
            Utils.logErrorMsg(this.className, this.outToClient, "ERR_E314", "Either trust store file or truststore password is missing. Both are required.", this.executor, this.cmonLog);
            usage("Either trust store file or truststore password is missing. Both are required.");
            return false;
          }
        } else if ((!key_passwordArgset) || (!keystore_pathArgset) || (!keystore_passwordArgset) || (!truststore_pathArgset) || (!truststore_passwordArgset)) {
          Utils.logErrorMsg(this.className, this.outToClient, "ERR_E315", "Missing either truststore configuration or keystore configuration. Both are required for two-way ssl.", this.executor, this.cmonLog);
          usage("Missing either truststore configuration or keystore configuration. Both are required for two-way ssl.");
          return false;
        }
      }

      // Decryption runs after validation and only on values that were given. The plain results are
      // what createSSLConfigFile writes out.
      if (this.kafka_properties.isPasswordEncrypted()) {
        if (this.kafka_properties.getTruststore_password() != null) {
          this.kafka_properties.setTruststore_password(this.cmonUtils.decryptText(this.kafka_properties.getTruststore_password()));
        }
        if (this.kafka_properties.getKeystore_password() != null) {
          this.kafka_properties.setKeystore_password(this.cmonUtils.decryptText(this.kafka_properties.getKeystore_password()));
        }
        if (this.kafka_properties.getKey_password() != null)
          this.kafka_properties.setKey_password(this.cmonUtils.decryptText(this.kafka_properties.getKey_password()));
      }
    }
    catch (Exception e) {
      this.cmonLog.stackTraceLog(this.className, methodName, "", "", "Exception in parsing monitor argument = ", e);
      return false;
    }
    return true;
  }

  /**
   * Fills dataMap for one sample. When no group list is cached, it first discovers consumer
   * groups, over ZooKeeper or through an AdminClient against the bootstrap servers, and caches
   * them. It then runs one KafkaService per group on a fixed pool and merges each finished
   * non-null result map. Returns false when discovery finds no groups or an exception escapes, and
   * the finally block closes the pool and any ZooKeeper or admin client opened here.
   */
  private boolean createAndSetData()
  {
    String methodName = "createAndSetData";
    if (this.cmonLog.debugLevel >= CmonLog.INFO) {
      this.cmonLog.debugLog(this.className, methodName, "", "", "Method called.");
    }
    Object obj = null;
    ExecutorService executor = null;
    ZkConnection zkConnection = null;
    ZkClient zkClient = null;
    AdminClient adminClient = null;
    try {
      // Cleared first, so a failed pass leaves no half-filled data from an earlier cycle.
      this.dataMap.clear();
      ConsumerGroupCommand.ConsumerGroupCommandOptions opts = null;
      // The URL and connection type follow the -B choice on every call, and KafkaService instances
      // can read them through this monitor.
      if (this.kafka_properties.isBrokerenabled()) {
        this.kafka_type = "--bootstrap-server";
        this.requestURL = this.kafka_properties.getBroker_url();
      } else {
        this.requestURL = this.kafka_properties.getZookeeper_url();
      }
      if (this.cmonLog.debugLevel >= CmonLog.INFO) {
        this.cmonLog.debugLog(this.className, methodName, "", "", "Kafka type = " + this.kafka_type);
      }
      // Consumer group list is fetched only when not already known
      if (this.kafka_properties.getGroup_list() == null) {
        // The tool options are built only so that the ZooKeeper address, bootstrap servers and
        // command-config path can be read back from the parsed options. Broker mode adds
        // --new-consumer, and SSL adds the config file path.
        if (this.kafka_properties.isSslEnabled()) {
          if (this.kafka_properties.isBrokerenabled()) {
            opts = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[] { this.kafka_type, this.requestURL, "--list", "--new-consumer", "--command-config", this.sslConfigFile.getAbsolutePath() });
          }
          else
          {
            opts = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[] { this.kafka_type, this.requestURL, "--list", "--command-config", this.sslConfigFile.getAbsolutePath() });
          }

        }
        else if (this.kafka_properties.isBrokerenabled()) {
          opts = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[] { this.kafka_type, this.requestURL, "--list", "--new-consumer" });
        }
        else
        {
          opts = new ConsumerGroupCommand.ConsumerGroupCommandOptions(new String[] { this.kafka_type, this.requestURL, "--list" });
        }

        ArrayList list = new ArrayList();
        // kafka_type decides the discovery path, and it stays "--zookeeper" unless broker mode
        // switched it.
        if (this.kafka_type.equals("--zookeeper")) {
          // The ZooKeeper connection uses a 3000 ms session timeout, and the group names come
          // straight from ZkUtils.
          zkConnection = new ZkConnection((String)opts.options().valueOf(opts.zkConnectOpt()), 3000);
          zkClient = new ZkClient(zkConnection);
          ZkUtils zkUtils = new ZkUtils(zkClient, zkConnection, false);
          Iterator it = zkUtils.getConsumerGroups().iterator();
          while (it.hasNext()) {
            list.add((String)it.next());
          }

        }
        else
        {
          // The SSL properties from the command-config file, when given, are loaded first and
          // bootstrap.servers is then added, so the admin client connects with the same security
          // settings.
          Properties params = new Properties();
          if (opts.options().has(opts.commandConfigOpt())) {
            params = org.apache.kafka.common.utils.Utils.loadProps((String)opts.options().valueOf(opts.commandConfigOpt()));
          }
          params.put("bootstrap.servers", opts.options().valueOf(opts.bootstrapServerOpt()));
          adminClient = AdminClient.create(params);
          Iterator it = adminClient.listAllConsumerGroups().iterator();
          while (it.hasNext()) {
            // listAllConsumerGroups gives pairs whose second element is a list of GroupOverview.
            // Each group id across all pairs is added.
            Iterator it2 = ((List)((Tuple2)it.next())._2).iterator();
            while (it2.hasNext()) {
              GroupOverview go = (GroupOverview)it2.next();
              list.add(go.groupId());
            }
          }
          // In broker mode an empty result ends the pass as a failure. In ZooKeeper mode an empty
          // list reaches the callable check below and fails there.
          if ((list.size() == 0) || (list == null)) {
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
              this.cmonLog.debugLog(this.className, methodName, "", "", "GroupList is either empty or null.");
            }
            return false;
          }
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "Group List = " + list);
          }
        }
        String[] group_list = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
          group_list[i] = ((String)list.get(i));
        }
        this.kafka_properties.setGroup_list(group_list);
      }

      // One callable per cached group. Each gets this monitor for shared settings and the common
      // log.
      ArrayList callableList = new ArrayList();

      for (String groupId : this.kafka_properties.getGroup_list()) {
        callableList.add(new KafkaService(groupId, this, this.cmonLog));
      }
      if (callableList.size() == 0) {
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "No group is found.");
        }
        return false;
      }
      long startTime = System.currentTimeMillis();
      // One thread per full batch of groups plus one. With 25 groups and 10 groups per thread, 25
      // / 10 + 1 gives 3 threads.
      executor = Executors.newFixedThreadPool(callableList.size() / this.kafka_properties.getGroupProcessingByOneThreadCount() + 1);
      // invokeAll blocks until every callable has finished or failed, so the loop below only reads
      // completed futures.
      java.util.List futures = executor.invokeAll(callableList);
      for (int i = 0; i < futures.size(); i++) {
        Future future = null;
        try {
          future = (Future)futures.get(i);
          // Maps are merged in future order, and a key repeated by a later group replaces the
          // earlier value. A group whose task threw is logged and skipped, so the other groups
          // still report.
          if ((future.isDone()) && (future.get() != null))
            this.dataMap.putAll((java.util.Map)future.get());
        }
        catch (Exception e) {
          this.cmonLog.stackTraceLog(this.className, methodName, "", "", "Exception = ", e);
          future.cancel(false);
        }
      }
      if (this.cmonLog.debugLevel >= CmonLog.INFO)
        this.cmonLog.debugLog(this.className, methodName, "", "", "Time taken in creating data = " + (System.currentTimeMillis() - startTime) + "ms.");
    }
    catch (Exception e) {
      this.cmonLog.stackTraceLog(this.className, methodName, "", "", "Exception = ", e);
      return false;
    } finally {
      if (obj != null) {
        if ((obj instanceof ConsumerGroupCommand.KafkaConsumerGroupService)) {
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "KafkaConsumerGroupService closed after getting group list.");
          }
          ((ConsumerGroupCommand.KafkaConsumerGroupService)obj).close();
        }
        else if ((obj instanceof ConsumerGroupCommand.ZkConsumerGroupService)) {
          if (this.cmonLog.debugLevel >= CmonLog.INFO) {
            this.cmonLog.debugLog(this.className, methodName, "", "", "ZkConsumerGroupService closed after getting group list.");
          }
          ((ConsumerGroupCommand.ZkConsumerGroupService)obj).close();
        }
      }
      // shutdown lets the pool's threads end. All tasks have already finished because invokeAll
      // waited for them.
      if (executor != null) {
        if (this.cmonLog.debugLevel >= CmonLog.INFO) {
          this.cmonLog.debugLog(this.className, methodName, "", "", "Going to close executor service.");
        }
        executor.shutdown();
      }

      // The ZooKeeper client is closed before its connection. Both are null in broker mode, and
      // then nothing is closed.
      if (zkClient != null) {
        zkClient.close();
      }
      // An interrupt while closing the connection makes the method return false, even after a
      // successful collection.
      if (zkConnection != null) {
        try {
          zkConnection.close();
        } catch (InterruptedException e) {
          this.cmonLog.errorLog(this.className, methodName, "", "", "Exception in closing zkConnection.");
          return false;
        }
      }
      // Only created in broker mode, on a pass that had to discover groups.
      if (adminClient != null) {
        adminClient.close();
      }
    }
    return true;
  }

  /**
   * Standalone entry point. It parses the given arguments and, on success, polls until the process
   * ends or an exception closes the monitor.
   */
  public static void main(String[] args)
  {
    cm_kafka_replication demo = new cm_kafka_replication();
    // Standard output takes the place of the agent socket, so vector lines are printed.
    demo.outToClient = new DataOutputStream(System.out);
    // This flag keeps runOnce looping without a parameter object and turns off cleanup of SSL
    // config files.
    demo.isFromMain = true;
    boolean ok = demo.parseOption(args);
    if (ok) {
      demo.runOnce();
    } else {
      demo.closeMonitor();
    }
  }
}
