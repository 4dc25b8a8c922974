/*
 * Samples how far a Kafka topic's end has moved past the offsets stored in ZooKeeper, and reports
 * both totals and the lag as a line of text per sample. The monitor is started either by
 * startMonitor (socket server or executor) or by main. Both paths parse options, fill the consumer
 * properties and then enter the runOnce loop. Each loop pass creates a consumer, sums partition
 * positions, sums the ZooKeeper offsets, subtracts them, and writes the result through sendData.
 * The shared kafkaLagModel carries values between these steps, and the retry counter is shared by
 * both reads.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import monitor.common.CmonLog;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

public class cm_kafka_lag_monitor extends cm_generic_monitor implements Monitor {

  /**
   * Holds the latest Kafka total, ZooKeeper total and lag; the two set*Offset methods write it,
   * calculationKafkaZkLag reads and updates it, and printData reads it.
   */
  kafkaLagModel kafkaLagModel = new kafkaLagModel();

  /**
   * Filled once by setKafkaConsumerProperties and reused for every consumer that runOnce creates.
   */
  private Properties properties = new Properties();

  private String kafkaUrl;
  private String zookeeperUrl;
  /**
   * Full ZooKeeper node path read by setZoookeeperTopicOffset; topicName is its last path segment.
   */
  private String topicPath;
  private String topicName;
  /**
   * Stays null under the no-argument constructor, so the runOnce loop then relies on isFromMain to
   * keep running.
   */
  private MonParameters monParam = null;

  /**
   * Replaced on every loop pass and closed in setKafkaTopicOffset's finally block.
   */
  private KafkaConsumer<String, String> kafkaConsumer;


  /**
   * Used by main: no executor or server is set, so configureLogsAndParam gets null parameters.
   */
  public cm_kafka_lag_monitor() {
    className = "cm_kafka_lag_monitor";
    debugLogfileName = "cm_kafka_lag_monitor_debug";
    errorLogfileName = "cm_kafka_lag_monitor_error";
    configureLogsAndParam(null);
  }

  /**
   * Takes its parameters from the executor; startMonitor later reads cmdArgs from the same
   * executor.
   */
  public cm_kafka_lag_monitor(MonitorExecutor executor) {
    className = "cm_kafka_lag_monitor";
    debugLogfileName = "cm_kafka_lag_monitor_debug";
    errorLogfileName = "cm_kafka_lag_monitor_error";

    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Takes its parameters from the server; startMonitor uses the server's client socket as the
   * output stream.
   */
  public cm_kafka_lag_monitor(Server server) {
    className = "cm_kafka_lag_monitor";
    debugLogfileName = "cm_kafka_lag_monitor_debug";
    errorLogfileName = "cm_kafka_lag_monitor_error";

    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  @Override
  public void usage(String errMsg) {
    // Logs the message as a Critical event and closes the monitor; parseOption calls it when a
    // mandatory option is absent.
    logEvent("Critical", errMsg);
    closeMonitor();
  }

  @Override
  public void runOnce() {
    if (cmonLog.debugLevel>= CmonLog.INFO) 
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");

    long now = 0;

    // load one data and store
    try {

      // && binds tighter than ||, so the loop runs while parameters exist and are not interrupted,
      // or whenever the monitor was started from main.
      while (monParam != null && !monParam.isInterrupted() || isFromMain) {
        // Assign in while loop bcz kafkaConsumer.close() after every sample 
        now = System.currentTimeMillis();
        // A fresh consumer is needed each pass because setKafkaTopicOffset closes it in its
        // finally block, even when the read fails.
        kafkaConsumer = new KafkaConsumer<String, String>(properties);

        // check test staus
        if (cmonUtils.isTestOver(strTestRun, partitionID)==1) {
          String msg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", msg, executor, cmonLog);

          if (cmonLog.debugLevel>= CmonLog.INFO) 
            cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence closing the monitor.");

          closeMonitor();
        }

        // calculate kafka topic offset
        if(!setKafkaTopicOffset(topicName)) {
          // retry again and again 
          currRetry = currRetry + 1;
          // The check is for equality, so with a limit of 3 the third consecutive failed read
          // closes the monitor. Failures from the Kafka read and the ZooKeeper read add to the
          // same counter.
          if (currRetry == maxRetryConnection) {
            String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);

            if (cmonLog.debugLevel>= CmonLog.INFO) 
              cmonLog.debugLog(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");

            closeMonitor();
            return;
          } else {
            if (cmonLog.debugLevel>= CmonLog.INFO) 
              cmonLog.debugLog(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);

            // Waits as long as the failed attempt took, measured from the start of this pass,
            // before retrying; a 40 ms attempt leads to a 40 ms pause.
            long now1 =  System.currentTimeMillis();
            long diff = (now1 - now);
            if (diff > 0) {
              Thread.sleep(diff);
            }

            // Skips the ZooKeeper read and the output for this pass, so no sample is sent for a
            // failed read.
            continue;
          }

        }
        // The shared retry counter is reset only after both reads succeed.

        // calculate zookeeper topic offset
        if(!setZoookeeperTopicOffset()) {
          // Logged unconditionally, unlike most messages here, which depend on the debug level.
          cmonLog.errorLog(className, "runOnce", "", "", " Unable to fetch offset from path "+ topicPath);

          // retry again and again 
          currRetry = currRetry + 1;
          if (currRetry == maxRetryConnection) {
            String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);

            if (cmonLog.debugLevel>= CmonLog.INFO) 
              cmonLog.debugLog(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");

            closeMonitor();
            return;
          } else {
            if (cmonLog.debugLevel>= CmonLog.INFO) 
              cmonLog.debugLog(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
            long now1 =  System.currentTimeMillis();
            long diff = (now1 - now);
            if (diff > 0) {
              Thread.sleep(diff);
            }

            continue;
          }

        } else {
          // Reached only when both reads in this pass succeeded, because either failure continues
          // or returns before this point.
          currRetry = 0; // Initialise value to zero
        }

        if (cmonLog.debugLevel>= CmonLog.INFO) 
          cmonLog.debugLog(className, "runOnce", "", "", "Going to calculate lag between kafka topic offset and zookeeper topic offset");

        // Must run after both set*Offset calls, since it reads the two totals they store in the
        // model.
        calculationKafkaZkLag();


        if (cmonLog.debugLevel>= CmonLog.INFO) 
          cmonLog.debugLog(className, "runOnce", "", "", "going to send data");       

        // Samples are framed with begin and end markers only when more than one sample is
        // requested per interval.
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_BEGIN\n");  
        }

        sendData(printData());

        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }

        if (cmonLog.debugLevel>= CmonLog.INFO)
        cmonLog.debugLog(className, "runOnce", "", "", "Thread is going to sleep for " + interval);
        // interval comes from the -i option through ValidateInterval, or from the inherited
        // default when -i is absent.
        Thread.sleep(interval);

      }
    } catch (Exception e) {
      // Any exception in the loop, including an interrupted sleep, ends the monitor after an error
      // message and a Critical event.
      Utils.logErrorMsg(className, outToClient, "ERR_E277", "Not able to get data, please check the given url.", executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

  /**
   * Produces one line such as "350 300 50": Kafka total, ZooKeeper total and lag, each formatted
   * by fmtDouble, separated by spaces and ending in a newline.
   */
  public String printData() 
  {
    StringBuilder strBuff = new StringBuilder();

    // data format of Kafka_Topic_Offset Zookeeper_Topic_Offset Kafka_Zookeeper_Offset_lag
    strBuff.append(cmonUtils.fmtDouble(kafkaLagModel.getKafkaOffset()) + " ");
    strBuff.append(cmonUtils.fmtDouble(kafkaLagModel.getZookeeperOffset()) + " ");
    strBuff.append(cmonUtils.fmtDouble(kafkaLagModel.getLag()) + "\n");

    return strBuff.toString();
  }

  @Override
  public boolean parseOption(String [] args) {
    if (cmonLog.debugLevel>= CmonLog.INFO) 
      cmonLog.debugLog(className, "parseOption", "", "", "Method Called."); 
    try {
      boolean brokerUrlGiven = false;
      boolean zookeeperUrlGiven = false;
      boolean maxRetryCountGiven = false;
      boolean intervalGiven = false;
      boolean topicPathGiven = false;

      // Short options are b, z, p, r and i, each taking an argument, plus D with no argument.
      commandOptionsAsString = "b:z:p:r:i:D";
      LongOpt[] longopts = new LongOpt[6];
      

      // The numeric codes are the character codes of the short letters (98 'b', 122 'z', 114 'r',
      // 105 'i', 112 'p', 68 'D'), so a long option and its short letter reach the same case.
      longopts[0] =  new LongOpt("brokerUrl", LongOpt.REQUIRED_ARGUMENT, null, 98);
      longopts[1] =  new LongOpt("zookeeperUrl", LongOpt.REQUIRED_ARGUMENT, null, 122);
      longopts[2] =  new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 114);
      longopts[3] =  new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 105);
      longopts[4] = new LongOpt("topic", LongOpt.REQUIRED_ARGUMENT, null, 112);
      longopts[5] =  new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 68);

      // With setOpterr(false), Getopt prints nothing itself and returns '?' (63) for an unknown
      // option; the 63 case below logs that option and skips it.
      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      int opt;
      g.setOpterr(false); // We'll do our own error handling
      String optArg;
      while ((opt = g.getopt()) != -1) {
        switch (opt) {
        case 98:
          // check broker argument
          kafkaUrl = getAndCheckOptArg(brokerUrlGiven, opt, g);
          if (cmonLog.debugLevel>= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the broker url = " + kafkaUrl);  
          }
          brokerUrlGiven = true;
          break;

        case 122:
          // check zookeeper argument
          zookeeperUrl = getAndCheckOptArg(zookeeperUrlGiven, opt, g);
          if (cmonLog.debugLevel>= CmonLog.INFO) { 
            cmonLog.debugLog(className, "parseOption", "", "", "Setting the zookeeper url = " + zookeeperUrl);  
          }
          zookeeperUrlGiven = true;
          break;

        case 112:
          // check topic path  argument
          topicPath = getAndCheckOptArg(topicPathGiven, opt, g);
          // Keeps everything after the last slash, so "/consumers/grp/offsets/orders" gives the
          // topic "orders". A path with no slash is used whole.
          topicName = topicPath.substring(topicPath.lastIndexOf('/')+1,topicPath.length());
          if (cmonLog.debugLevel>= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Setting topic name = " + topicName);
            cmonLog.debugLog(className, "parseOption", "", "", "Setting topic path of zookeeper " + topicPath);
          }
          topicPathGiven = true;
          break;

        case 114:
          // check maxRetryCount argument
          optArg = getAndCheckOptArg(maxRetryCountGiven, opt, g);
          maxRetryCountGiven = true;
          try {
            // Values that do not parse fall back to 60, and so do negative values; zero is
            // accepted as given.
            maxRetryConnection = Integer.parseInt(optArg);
            if (cmonLog.debugLevel>= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Retry Count = " + optArg);
            }
          } catch (Exception ex) {
            maxRetryConnection = 60;
            if (cmonLog.debugLevel>= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Incorrect Retry = " + optArg + ", Setting default value 60");
            }
          }

          // set default value on negative

          if (maxRetryConnection < 0) {
            maxRetryConnection = 60;

            if (cmonLog.debugLevel>= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Argument Retry is less than zero = " + optArg + ", Setting default value 60");
            }
          }
          if (cmonLog.debugLevel>= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
          }
          break;

        case 105:
          // check interval argument
          optArg = getAndCheckOptArg(intervalGiven, opt, g);
          intervalGiven = true;
          // ValidateInterval converts the raw text into the sleep time used by runOnce.
          interval = cmonUtils.ValidateInterval(optArg);
          if (cmonLog.debugLevel>= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Sample Interval = " + interval);
          }
          break;

        // The debug flag is only recorded in the configuration here; logging in this method still
        // depends on the existing cmonLog level.
        case 68: // debug = ON
          cmonConfig.addConfigParam("debugFlag", "on");
          if (cmonLog.debugLevel>= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Debug Level = on");
          }
          break;

        case 63:
          if (cmonLog.debugLevel>= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          }
          break;
        }
      }

      // Checks for mandatory Options
      if (!brokerUrlGiven || !zookeeperUrlGiven)  // Minimum requirement of arguments is not met.
      {
        String errMsg = "Both kafka broker url and zookeper url are Mandatory.";
          
        Utils.logErrorMsg(className, outToClient, "ERR_E108", errMsg, executor, cmonLog);

        usage(errMsg);

      }

      if (!topicPathGiven)  // Minimum requirement of arguments is not met.
      {
        String errMsg = "Topic path is mandatory option.";
        Utils.logErrorMsg(className, outToClient, "ERR_E239", "Topic path is missing.", executor, cmonLog);
        usage(errMsg);

      }
      
      // Only an exception thrown during parsing makes this method return false.
      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
      return false;
    }
  }

  @Override
  public void startMonitor() { 

    if (cmonLog.debugLevel>= CmonLog.INFO) 
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

    try {

      String cmdArgs = null;

      // A server-started monitor writes its output to the client socket; an executor-started
      // monitor takes its arguments from the executor instead.
      if (server != null) 
      {
        if (cmonLog.debugLevel>= CmonLog.INFO)
		cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and having clientSocket Output stream");
		    
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());

        if (cmonLog.debugLevel>= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");

        cmdArgs = server.monParameters.cmdArgs;
      }
      else // if monitor is called by MonitorExecutor
      {
        if (cmonLog.debugLevel>= CmonLog.INFO)
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs); 

        cmdArgs = executor.getMonParameters().cmdArgs;
      }

      // The order matters: options must be parsed before properties are set, because the bootstrap
      // servers come from kafkaUrl.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))
      {
        if (cmonLog.debugLevel>= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Parsing of argument done successfully.");

        // runOnce blocks here for the life of the monitor, so startMonitor returns only once the
        // loop ends or the monitor is closed.
        if (setKafkaConsumerProperties()) {
          if (cmonLog.debugLevel>= CmonLog.INFO)
            cmonLog.debugLog(className, "startMonitor", "", "", "Consumer properties set successfully.");
          runOnce();
        } else {
          if (cmonLog.debugLevel>= CmonLog.INFO)
            cmonLog.debugLog(className, "startMonitor", "", "", "Error occured while setting consumer properties.");

          closeMonitor();
        }
      }
      else 
      {
        if (cmonLog.debugLevel>= CmonLog.INFO)
          cmonLog.debugLog(className, "startMonitor", "", "", "Error occured while argument parsing.");

        closeMonitor();
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the monitor");
      closeMonitor();
    }
  }

  public boolean setKafkaConsumerProperties() {
    try {
      if (cmonLog.debugLevel>= CmonLog.INFO)
      cmonLog.debugLog(className, "setKafkaConsumerProperties", "", "", "Setting properties for kafka Consumer.");
      
      // kafkaUrl is the -b value and is used as the consumer's broker list. Keys and values are
      // read as strings, offsets are committed automatically, and a partition without a committed
      // position starts at its latest offset.
      properties.put("bootstrap.servers", kafkaUrl);
      properties.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
      properties.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
      properties.put("enable.auto.commit", "true");
      properties.put("auto.offset.reset", "latest");
      
    } catch (Exception e) {
      cmonLog.errorLog(className, "setKafkaConsumerProperties", "", "", "Exception occured while setting Kafka consumer properties. Exception = " + e);
      return false;
    }
    return true;
  }

  public boolean setKafkaTopicOffset(String topicName) { 
    if (cmonLog.debugLevel>= CmonLog.INFO)
      cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Method Called."); 
    
    long kafkaOffset = 0;
    List<PartitionInfo> topicPartitionInfoListList = null;

    try{ 
      // Asks the broker for metadata on every topic and picks out this topic's partition list. A
      // missing topic yields false, which counts as a retry in runOnce.
      Map<String,List<PartitionInfo>> topicPartitionInfoList = kafkaConsumer.listTopics();
      final List<TopicPartition> topicPartition = new ArrayList<>();
      if (topicPartitionInfoList.get(topicName) != null) {
        topicPartitionInfoListList = topicPartitionInfoList.get(topicName);
      }

      if (topicPartitionInfoListList == null) {
        if (cmonLog.debugLevel>= CmonLog.INFO)
        cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "The given topic = " + topicName + ", is not found in kafka topic list hence returing false");
        
        return false;
      } else {
        // Partition numbers 0 to size-1 are built from the partition count alone, not taken from
        // the PartitionInfo entries themselves.
        for(int partition=0; partition<topicPartitionInfoListList.size(); partition++) {
          topicPartition.add(new TopicPartition(topicName, partition)); 
        }
        kafkaConsumer.assign(topicPartition);
        // Sums the consumer position of each assigned partition; positions 10, 20 and 5 on three
        // partitions give a topic offset of 35.
        for (TopicPartition topicPart : topicPartition){
          kafkaOffset = kafkaOffset+kafkaConsumer.position(topicPart);
        }
        if (cmonLog.debugLevel>= CmonLog.INFO)
          cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Setting overall kafka topic offset in model. Over all kafka topic offset = "+ kafkaOffset);
        
        kafkaLagModel.setKafkaOffset(kafkaOffset);
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "setKafkaTopicOffset", "", "", "Exception occured = ", e);
      cmonLog.errorLog(className, "setKafkaTopicOffset", "", "",  "Exception occured = " + e);
      return false;
    } finally {
    	if (cmonLog.debugLevel>= CmonLog.INFO)
    	  cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Going to close Consumer");
      // Runs on every outcome, including an early return, which is why runOnce builds a new
      // consumer each pass.
      kafkaConsumer.close();
    }
    return true;   
  }

  /**
   * Opens a ZooKeeper session, reads the node at topicPath, stores the summed offsets in the
   * model, and closes the session on every path out. InterruptedException is declared, but the
   * catch for Exception below also covers it.
   */
  public boolean setZoookeeperTopicOffset() throws InterruptedException {
    ZooKeeper zk = null;

    try{ 

      if (zookeeperUrl == null || zookeeperUrl.equals("")) {
        if (cmonLog.debugLevel>= CmonLog.INFO)
        cmonLog.debugLog(className, "setZoookeeperTopicOffset", "", "", "zookeeper url is null or empty hence returning false");
        
        return false;
      }

      // 10000 is the session timeout in milliseconds. Each call opens and closes its own session.
      zk = new ZooKeeper(zookeeperUrl,10000, new Watcher() {
        // Monitor does not need to act on watcher events
        public void process(WatchedEvent event) {}
      });

      double totalOffsetZookeeper = 0;
      Stat stat = null;
      // Reads the node without setting a watch; stat is null, so no node metadata is returned.
      byte[] b = zk.getData(topicPath,null,stat);
      String data = new String(b);
      // offsets are the odd entries of the comma/colon separated data
      String[] dataSplit = data.split(",|:");
      if(dataSplit.length != 0) {
        for (int i = 0; i < dataSplit.length; i++) {
          if(i%2 != 0){
            totalOffsetZookeeper = totalOffsetZookeeper + Double.parseDouble(dataSplit[i].toString());
          }
        }
        if (cmonLog.debugLevel>= CmonLog.INFO)
        cmonLog.debugLog(className, "setZoookeeperTopicOffset", "", "", "Overall zookeeper topic offset = "+ totalOffsetZookeeper);
        

        kafkaLagModel.setZookeeperOffset(totalOffsetZookeeper);
      } else {
        if (cmonLog.debugLevel>= CmonLog.INFO)
        cmonLog.debugLog(className, "setZoookeeperTopicOffset", "", "", "Unable to fetch data from given zookeeper Storage path");
        
        return false;
      }
    } catch(KeeperException ke){
      cmonLog.stackTraceLog(className, "setZoookeeperTopicOffset", "", "", "Exception occured in zookeeper. Exception ", ke);
      return false;
    } catch(IOException io){
      cmonLog.stackTraceLog(className, "setZoookeeperTopicOffset", "", "", "Exception occured in fetching zookeeper offset. Exception ", io);
      return false;
    } catch(Exception exp){
      cmonLog.stackTraceLog(className, "setZoookeeperTopicOffset", "", "", "Exception Occured  ", exp);
      return false;
    } finally {
      if (zk != null) {
        zk.close();
      }
    }
    return true;
  }

  /**
   * Stores the Kafka total minus the ZooKeeper total as the lag. A difference below zero is stored
   * as 0, so 35 − 40 stores 0 while 350 − 300 stores 50.
   */
  public void calculationKafkaZkLag() { 
    if (cmonLog.debugLevel>= CmonLog.INFO)
    cmonLog.debugLog(className, "calculationKafkaZkLag", "", "", "method called");
     
    double lag = kafkaLagModel.getKafkaOffset() - kafkaLagModel.getZookeeperOffset();
    if (lag < 0){
    	if (cmonLog.debugLevel>= CmonLog.INFO)
    	cmonLog.debugLog(className, "calculationKafkaZkLag", "", "", "Lag value is negative so setting default lag value 0");
         
        kafkaLagModel.setLag(0);
      } else {
        kafkaLagModel.setLag(lag);
      }
  }

  /**
   * Runs the monitor outside the agent: it writes samples to standard output and sets isFromMain
   * so that the runOnce loop keeps going without monitor parameters.
   */
  public static void main(String[] args) {
    cm_kafka_lag_monitor mon = new cm_kafka_lag_monitor();
    mon.outToClient = new DataOutputStream(System.out);
    mon.isFromMain = true;

    // Follows the same parse, properties and runOnce order as startMonitor, but takes its
    // arguments straight from the command line.
    if (!mon.parseOption(args)) // parsing arguments
    {
      mon.closeMonitor();
    }
    else // arguments parsed successfully
    {
      if(mon.setKafkaConsumerProperties()) {

        mon.runOnce();
      } else {
        mon.closeMonitor();
      }
    }
  }
}
