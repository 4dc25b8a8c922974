/*
 * Periodically collects per-topic message figures from a Kafka broker and writes them as numbered
 * vector lines to an output stream. startMonitor (or main) gets an argument string and passes it
 * to parseOption, which sets the broker, topics, interval, retry limit and vector prefix, then
 * calls runOnce. Each pass of runOnce does three things in order: createAndSetProperties resolves
 * the topic list through a short-lived consumer, setKafkaTopicOffset runs one
 * KafkaTopicMessageCountService per topic in a thread pool to fill dataMap, and sendKafkaData
 * writes the results. indexResultMap and vecSeqID persist across passes so each topic keeps its
 * index; topicList and dataMap are rebuilt every pass, and currRetry counts consecutive failed
 * passes.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.kafka.clients.consumer.KafkaConsumer;

public class cm_kafka_topic_msg_count_monitor extends cm_generic_monitor implements Monitor
{

  private Properties properties = new Properties();
  /**
   * Next index handed to a topic seen for the first time; it only ever increases, so a topic that
   * is deleted and later reappears gets a fresh index rather than its old one.
   */
  private int vecSeqID;
  private KafkaConsumer<String, String> kafkaConsumer;
  /**
   * Results of the current pass, keyed by the topic name that each model reports; cleared at the
   * start of setKafkaTopicOffset.
   */
  private HashMap<String, KafkaTopicMessageModel> dataMap = new HashMap<String, KafkaTopicMessageModel>();
  /**
   * Topic to vector index for every topic already announced to the output; an entry is removed
   * only when a DELETE_VECTOR line is emitted for it.
   */
  private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>();

  private String brokerURL;  // -b
  private String topics = null;    // -t
  private KafkaProperties kafka_properties;
  private Properties kafkaProperties = new Properties();
  /**
   * Topics to measure in the current pass; runOnce clears it at the end of every iteration, so it
   * is resolved from the broker again on each sample.
   */
  private Set<String> topicList = new HashSet<String>();
  /**
   * Divisor used to size the thread pool in setKafkaTopicOffset; parseOption replaces zero or
   * negative values with 5.
   */
  private int noOfTopicPerThread = 5;
  /**
   * Stays null when built by the no-argument constructor, in which case only isFromMain keeps the
   * sampling loop running.
   */
  private MonParameters monParam = null;

  /**
   * Takes its parameters from the server, and startMonitor later binds the output to that server's
   * client socket.
   */
  public cm_kafka_topic_msg_count_monitor(Server server)
  {
    className = "cm_kafka_topic_msg_count_monitor";
    debugLogfileName = "cm_kafka_topic_msg_count_monitor_debug";
    errorLogfileName = "cm_kafka_topic_msg_count_monitor_error";
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
  }

  /**
   * Takes parameters from the executor; no socket stream is opened for this path in startMonitor.
   */
  public cm_kafka_topic_msg_count_monitor(MonitorExecutor executor)
  {
    className = "cm_kafka_topic_msg_count_monitor";
    debugLogfileName = "cm_kafka_topic_msg_count_monitor_debug";
    errorLogfileName = "cm_kafka_topic_msg_count_monitor_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }

  /**
   * Used by main, which supplies its own output stream and sets isFromMain before running.
   */
  public cm_kafka_topic_msg_count_monitor()
  {
    className = "cm_kafka_topic_msg_count_monitor";
    debugLogfileName = "cm_kafka_topic_msg_count_monitor_debug";
    errorLogfileName = "cm_kafka_topic_msg_count_monitor_error";
    configureLogsAndParam(null);
  }

  @Override
  public void startMonitor()
  {
    String argString = null;
    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    try
    {
      // The server path takes precedence; otherwise the executor is dereferenced, so one of the
      // two constructors taking a source must have been used.
      if(server != null)
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream" );
        outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
        cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
        argString = server.monParameters.cmdArgs;
      }
      else
      {
        cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
        argString = executor.getMonParameters().cmdArgs;
      }
      
      // runOnce blocks in its sampling loop until the test ends, retries run out, the parameters
      // are interrupted or an exception occurs.
      if(parseOption(cmonUtils.convertStringTOStringArray(argString)))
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
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the mOnitor");
      closeMonitor();
    }
  }

  @Override
  public void usage(String errorMsg)
  {
    StringBuilder sb = new StringBuilder();
    logEvent("Critical", errorMsg);
    // Reports the error and the usage text as critical events, then closes the monitor.
    sb.append("Usage - java " + className
        + " -b/--<Broker URL>, -t/--<Topics> -T/--<Number of topics per thread> -X/--<vector prefix>[-i Interval in milli-seconds] [-r retry flag] [-D - to enable debug log]");
    logEvent("Critical", sb.toString());
    closeMonitor();
  }

  @Override
  public void runOnce()
  {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");
    long timeTaken = 0;
    long sampleInterval = 0;
    try
    {
      // Runs while the parameters are not interrupted, or without end when started from main,
      // where monParam is null.
      while(((monParam != null) && (!monParam.isInterrupted())) || isFromMain)
      {
        long startTime = System.currentTimeMillis();
        // Checked at the start of every sample so the monitor stops as soon as its test run is
        // reported finished.
        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          String alertMsg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
          Utils.logErrorMsg(className, outToClient, "ERR_E296", alertMsg, executor, cmonLog);
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence closing the monitor.");
          closeMonitor();
          return;
        }

        if(createAndSetProperties())
        {
          if(topicList.size() > 0)
          {
            // Short-circuit: data is sent only if at least one topic produced a result. Any
            // success resets currRetry, so only consecutive failures count. For example, with a
            // limit of 3, two failures followed by a success start the count again from zero.
            if(setKafkaTopicOffset() && sendKafkaData())
              currRetry = 0;
            else
            {
              currRetry++;
              if(currRetry == maxRetryConnection)
              {
                String cause = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
                Utils.logErrorMsg(className, outToClient, "ERR_E308", cause, executor, cmonLog);
                cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection
                    + ". So closing monitor.");
                closeMonitor();
                return;
              }
              else
              {
                String cause = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
                Utils.logErrorMsg(className, outToClient, "ERR_E308", cause, executor, cmonLog);
                cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
              }
            }
          }

          else
          {
            // With no topics resolved, every announced vector is deleted. Entries read
            // "index:topic" separated by spaces, e.g. "DELETE_VECTOR|0:orders 1:audit \n", and
            // each one is dropped from indexResultMap.
            StringBuffer sb = new StringBuffer();
            for(String topic : Utils.getKeySet(indexResultMap))
            {
              sb.append(indexResultMap.get(topic)).append(":").append(topic).append(" ");
              indexResultMap.remove(topic);
            }

            if(!sb.toString().equals(""))
            {
              cmonLog.debugLogAlways(className, "sendKafkaData", "", "", "Sending delete vector messsage for " + sb);
              sendData("DELETE_VECTOR|" + sb.append("\n").toString());
            }

            // An empty topic list counts as a failed pass, just like a failure to fetch or send.
            currRetry++;
            if(currRetry == maxRetryConnection)
            {
              String cause = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
              Utils.logErrorMsg(className, outToClient, "ERR_E308", cause, executor, cmonLog);
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection
                  + ". So closing monitor.");
              closeMonitor();
              return;
            }
            else
              cmonLog.debugLogAlways(className, "runOnce", "", "", "Topic list is empty. Incremented retry Count = " + currRetry);

          }
        }
        else
        {
          currRetry++;
          if(currRetry == maxRetryConnection)
          {
            String cause = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
            Utils.logErrorMsg(className, outToClient, "ERR_E308", cause, executor, cmonLog);
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection
                + ". So closing monitor.");
            closeMonitor();
            return;
          }
          else
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);

        }

        // Clearing here makes createAndSetProperties rebuild the list next pass, since it only
        // fills an empty list.
        topicList.clear();
        timeTaken = (System.currentTimeMillis() - startTime);
        cmonLog.debugLog(className, "runOnce", "", "", "Time taken in processing sample = " + timeTaken + "ms.");
        // Sleeps only for what remains of the interval. For example, with an interval of 10000 ms
        // and a pass taking 2500 ms, it sleeps 7500 ms; a pass of 12000 ms starts the next sample
        // at once.
        sampleInterval = (interval - timeTaken);
        if(sampleInterval > 0)
        {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread is going to sleep for " + sampleInterval + "ms.");
          Thread.sleep(sampleInterval);
        }
        else
          cmonLog.debugLog(className, "runOnce", "", "", "Tme taken in processing sample is greater than progress interval. So continuing to next sample.");
      }
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      closeMonitor();
      return;
    }
  }

  /**
   * Writes one line per topic in dataMap, then a DELETE_VECTOR line for indexed topics that are
   * missing this pass. Returns false if writing fails. When more than one sample is configured,
   * output is bracketed by SAMPLE_BEGIN and SAMPLE_END, and the finally block sends SAMPLE_END
   * even after a failure.
   */
  private boolean sendKafkaData()
  {
    cmonLog.debugLog(className, "sendKafkaData", "", "", "Method called.");
    try
    {
      if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_BEGIN\n");

      for(String topic : dataMap.keySet())
      {
        boolean flag = false;
        StringBuffer data = new StringBuffer();
        // A topic without an index is new: it receives the next vecSeqID and must be announced
        // with its name.
        if(indexResultMap.get(topic) == null)
        {
          indexResultMap.put(topic, vecSeqID++);
          flag = true;
        }

        // First sighting sends "index:name|result", with the vector prefix and an underscore
        // before the name when a prefix is set; later samples send only "index|result". For
        // example, a new topic orders with prefix kp and vecSeqID 4 gives "4:kp_orders|…", and the
        // next sample sends "4|…".
        if(flag)
          data.append(indexResultMap.get(topic) + ":"+ ((vectorPrefix != null && !"".equals(vectorPrefix))?(vectorPrefix + "_"):"") +topic + "|" +  dataMap.get(topic).printResult() + "\n");
        else
          data.append(indexResultMap.get(topic) + "|" + dataMap.get(topic).printResult() + "\n");
      
        cmonLog.debugLog(className, "sendKafkaData", "", "", "Going to sendData. Data = " + data.toString()); 
        sendData(data.toString());
      }

      // Topics indexed earlier but absent from this pass's dataMap are deleted and lose their
      // index. The announced names here carry no prefix.
      StringBuffer sb = new StringBuffer();
      for(String topic : Utils.getKeySet(indexResultMap))
      {
        if(dataMap.get(topic) == null)
        {
          sb.append(indexResultMap.get(topic)).append(":").append(topic).append(" ");
          indexResultMap.remove(topic);
        }
      }

      if(!sb.toString().equals(""))
      {
        cmonLog.debugLogAlways(className, "sendKafkaData", "", "", "Sending delete vector messsage for " + sb);
        sendData("DELETE_VECTOR|" + sb.append("\n").toString());
      }

      return true;
    }
    catch(Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception Occur in generating data. Exception = " + e);
      return false;
    }
    finally
    {
      try
      {
        if(monParam != null && monParam.getNumSamples() > 1)
        sendData("SAMPLE_END\n");
      }   
      catch(Exception e) {
        cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception Occur in sending SAMPLE_END. Exception = " + e); 
      } 
    }
  }

  /**
   * Builds one task per topic, runs them all in a fixed pool and keeps each non-null model.
   * Returns true only if at least one topic yielded data. The pool is shut down in the finally
   * block whatever the outcome.
   */
  private boolean setKafkaTopicOffset()
  {
    cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Method Called.");
    dataMap.clear();
    ExecutorService executor = null;
    try
    {
      List<KafkaTopicMessageCountService> eventHandlers = new ArrayList<KafkaTopicMessageCountService>();
      for(String topic : topicList)
        eventHandlers.add(new KafkaTopicMessageCountService(topic, brokerURL));

      // One thread per noOfTopicPerThread tasks, plus one. For example, 12 topics at 5 per thread
      // gives 12/5+1 = 3 threads, and 3 topics give 1 thread.
      int tempData = ((eventHandlers.size() / noOfTopicPerThread) + 1);
      executor = Executors.newFixedThreadPool(tempData);
      // invokeAll waits until every task has finished, so each future is normally done when
      // checked below.
      List<Future<KafkaTopicMessageModel>> futures = executor.invokeAll(eventHandlers);

      for(int i = 0; i < futures.size(); i++)
      {
        Future<KafkaTopicMessageModel> f = null;
        // Each future is handled separately, so a task that threw (surfacing from get as an
        // exception) loses only its own topic while the others are still stored.
        try
        {
          f = futures.get(i);
          if(f.isDone())
          {
            KafkaTopicMessageModel model = f.get();
            if (model != null)
              dataMap.put(model.getTopic(), f.get());
          }
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, "createAndSetData", "", "", "Exception = ", e);
          f.cancel(false);
        }
      }

      if(dataMap.size() > 0)
        return true;
      else
      {
        cmonLog.debugLogAlways(className, "createAndSetData", "", "", "Data map is empty.");
        return false;
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "createAndSetProperties", "", "", "Exception occured = ", ex);
      return false;
    }
    finally
    {
      if(executor != null)
      {
        cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to close executor service.");
        executor.shutdown();
      }
    }
  }

  /**
   * Opens a consumer with String deserializers only to list topics, and always closes it in
   * finally. Returns true even when the resulting list is empty; runOnce treats an empty list as a
   * failed pass. Returns false on any exception, such as an unreachable broker.
   */
  private boolean createAndSetProperties()
  {
    cmonLog.debugLogAlways(className, "createAndSetProperties", "", "", "Method Called.");
    try
    {
      properties.clear();
      properties.put("bootstrap.servers", brokerURL);
      properties.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
      properties.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");

      kafkaConsumer = new KafkaConsumer<String, String>(properties);
      // Without -t, every topic the broker lists is measured.
      if(topics == null || topics.equals(""))
      {
        cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to get topic list.");
        topicList.addAll(kafkaConsumer.listTopics().keySet());
        if(topicList.size() > 0)
        {
          cmonLog.debugLog(className, "createAndSetProperties", "", "", "Topic list fetched successfully. Topic list = " + topicList);
        }
        else  
          cmonLog.debugLog(className, "runOnce", "", "", "No topics are present at kafka server.");
      }
      else
      {
        // With -t, the comma-separated names are filtered against the broker's topics, and names
        // it does not have are dropped. For example, "-t orders,audit" against a broker holding
        // only orders leaves {orders}.
        if(topicList == null || topicList.size() == 0)
        {
          cmonLog.debugLog(className, "createAndSetProperties", "", "", "Topic is explicitly passed. Going to validate topics if exist.");
          // The split does not trim, so a name written with surrounding spaces will not match a
          // broker topic and is removed.
          String[] str_topics = topics.split(",");
          for(String topic : str_topics)
            topicList.add(topic);

          Set<String> server_Topic = kafkaConsumer.listTopics().keySet();
          Iterator<String> itr = topicList.iterator();
          String topic;
          while(itr.hasNext())
          {
            topic = itr.next();

            if(!server_Topic.contains(topic))
            {
              cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to remove topic = " + topic + ", as this topic does not present in kafka server.");
              itr.remove();
            }
          }

          if(topicList.size() > 0)
          {
            cmonLog.debugLog(className, "createAndSetProperties", "", "", "Possible topics list created successfully. Topic list = " + topicList);
          }
          else
            cmonLog.debugLog(className, "runOnce", "", "", "Provided topics are not present on kafka server.");
        }
      }
      return true;
    }
    catch(NullPointerException npe) 
    { 
      Utils.logErrorMsg(className, outToClient, "ERR_E293", npe.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "createAndSetProperties", "", "", "Kafka Server is not running. Exception = ", npe);
      return false;
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "createAndSetProperties", "", "", "Exception occured while getting topic list. Exception = ", ex);
      return false;
    }
    finally
    {
      if(kafkaConsumer != null)
      {
        cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to close Kafka consumer.");
        kafkaConsumer.close();  
      }
    }
  }

  /** 
   *Method to Parse arguements
   */
  @Override
  public boolean parseOption(String[] args)
  {
    cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");
    kafka_properties = new KafkaProperties();
    try
    {
      boolean isBroker = false;
      boolean isTopic = false;
      boolean isRetry = false;
      boolean isInterval = false;
      boolean isNoThread = false;
      boolean isVectorPrefix = false;

      // Only -X lacks a long form; -D takes no argument, and every other option requires one.
      commandOptionsAsString = "b:t:r:i:T:X:D";
      LongOpt[] longopts = new LongOpt[6];

      longopts[0] = new LongOpt("brokerUrl", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[1] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("topic", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[4] = new LongOpt("nThreads", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

      Getopt combinedOpts = new Getopt(className, args, commandOptionsAsString, longopts);
      // Getopt's own error printing is off; unknown options come back as '?' and are ignored
      // below.
      combinedOpts.setOpterr(false);

      int opt;
      while((opt = combinedOpts.getopt()) != -1)
      {
        switch(opt)
        {
          case 'b':
            brokerURL = getAndCheckOptArg(isBroker, opt, combinedOpts);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the broker url = " + brokerURL);
            isBroker = true;
            break;
          case 'r':
            String monRetry = getAndCheckOptArg(isRetry, opt, combinedOpts); 
            isRetry = true;
            try {
              // A non-numeric or negative retry value falls back to 60; zero is accepted as given.
              maxRetryConnection = Integer.parseInt(monRetry);
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Retry Count = " + monRetry);
            } catch (Exception e) {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Incorrect Retry = " + monRetry + ", Setting default value 60");
            }    

            if(maxRetryConnection < 0)
            {
              maxRetryConnection = 60;
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Retry is less than zero = " + monRetry + ", Setting default value 60");
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
            break;
          case 'i':
            String sampleInterval = getAndCheckOptArg(isInterval, opt, combinedOpts);
            isInterval = true;
            // The raw text is handed to ValidateInterval, and its result becomes the sleep budget
            // in runOnce.
            interval = cmonUtils.ValidateInterval(sampleInterval);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Sample Interval = " + interval);
            break;
          case 't':
            topics = getAndCheckOptArg(isTopic, opt, combinedOpts);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting topic name = " + topics);
            isTopic = true;
            break;
          case 'T':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Per thread topic Count = " + getAndCheckOptArg(isNoThread, opt, combinedOpts)); 
            // A non-numeric value throws here, and the outer catch makes the whole parse fail.
            noOfTopicPerThread = Integer.parseInt(getAndCheckOptArg(isNoThread, opt, combinedOpts));
            if(noOfTopicPerThread <= 0)
            {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Number of topic passed is negative. SO setting default value to 5.");
              noOfTopicPerThread = 5;
            }
            isNoThread = true;
            break;
          case 'X':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Vector Prefix = " + getAndCheckOptArg(isVectorPrefix, opt, combinedOpts));
            vectorPrefix = getAndCheckOptArg(isVectorPrefix, opt, combinedOpts);
            isVectorPrefix = true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level = on");
            break;
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) combinedOpts.getOptopt());
            break;
          default:
            break;
        }
      }

      // Only the broker is mandatory; a missing broker is reported through usage, which also
      // closes the monitor, before false is returned.
      if(!isBroker)
      {
        String cause = "Mandatory option -b/--brokerUrl <Broker URL> is missing.";
        Utils.logErrorMsg(className, outToClient, "ERR_E163", cause, executor, cmonLog);
        usage(cause);
        return false;
      }
        
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
      return false;
    }
  }

  /**
   * Main Method.
   * 
   */
  public static void main(String[] args)
  {
    // Standalone run: results go to standard output, and isFromMain keeps the loop going since
    // there are no monitor parameters.
    cm_kafka_topic_msg_count_monitor topicCountObj = new cm_kafka_topic_msg_count_monitor();
    topicCountObj.outToClient = new DataOutputStream(System.out);
    topicCountObj.isFromMain = true;

    if(topicCountObj.parseOption(args))
      topicCountObj.runOnce();
    else
      topicCountObj.closeMonitor();
  }
}
