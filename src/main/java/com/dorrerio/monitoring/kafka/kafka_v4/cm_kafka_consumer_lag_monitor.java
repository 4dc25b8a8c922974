/*
 * Monitors Kafka consumer lag per topic and streams it as vector lines to the monitoring client.
 * parseOption reads the options, then runOnce builds a base consumer and loops until the test
 * ends. Each cycle refreshes the topic list, runs one KafkaConsumerService per topic on a thread
 * pool to fill dataMap, and sendKafkaData writes each topic's values under a sequence id.
 * Per-topic consumers are kept in topicConsumerMap across cycles and closed when their topic drops
 * out or the loop ends. Failed cycles go through checkAndUpdateRetryCount, which decides whether
 * the loop goes on.
 */
package com.dorrerio.monitoring.kafka.kafka_v4;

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
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

public class cm_kafka_consumer_lag_monitor extends cm_generic_monitor {

  private Properties properties = new Properties();
  /**
   * Next id for a vector seen for the first time; it starts at 0, is incremented on each new
   * vector and is never reset, so a deleted vector's id is not handed out again.
   */
  private int vecSeqID;
  private KafkaConsumer<String, String> kafkaConsumer;
  /**
   * Filled in parallel by the KafkaConsumerService tasks, cleared at the start of each fetch in
   * setKafkaTopicOffset, and read by sendKafkaData.
   */
  private ConcurrentHashMap<String, ConsumerLagModel> dataMap = new ConcurrentHashMap<String, ConsumerLagModel>();
  /**
   * Holds the vectors sent in the current sample; it is compared with vecSeqIdMap to find vectors
   * that no longer exist.
   */
  private Map<String, String> currentVectorMap = new HashMap<String, String>();
  private Map<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();  // To map Vector Name with Vector Sequence Number
  private ArrayList<KafkaConsumerService> topicMessageCountServiceList = new ArrayList<KafkaConsumerService>();
  /**
   * One consumer per topic, because the services run on different threads at once and a
   * KafkaConsumer must not be used from several threads.
   */
  private HashMap<String, KafkaConsumer<String, String>> topicConsumerMap = new HashMap<String, KafkaConsumer<String, String>>();
  private String brokerURL = null;
  /**
   * Raw -t value; when it is null the topic list is read from the broker on every cycle, otherwise
   * topicList stays as parsed.
   */
  private String topics= null;
  private String consumerGroupId = null;
  private Set<String> topicList = new HashSet<String>();
  /**
   * Caps the thread pool size in setKafkaTopicOffset; -T sets it and values of 0 or less fall back
   * to 5.
   */
  private int noOfTopicPerThread = 5;
  /**
   * Created on the first fetch and then reused, so its thread count is fixed by the topic count at
   * that moment.
   */
  private ExecutorService executorService = null;
  
  public cm_kafka_consumer_lag_monitor(Server server) {
    className = "cm_kafka_consumer_lag_monitor";
    debugLogfileName = "cm_kafka_consumer_lag_monitor_debug";
    errorLogfileName = "cm_kafka_consumer_lag_monitor_error";
    this.server = server;
    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient = server.outTOClient;
  }

  /**
   * Unlike the Server-based constructor, this one does not set outToClient.
   */
  public cm_kafka_consumer_lag_monitor(MonitorExecutor executor) {
    className = "cm_kafka_consumer_lag_monitor";
    debugLogfileName = "cm_kafka_consumer_lag_monitor_debug";
    errorLogfileName = "cm_kafka_consumer_lag_monitor_error";
    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
  }
  
  /**
   * Used by main, which sets outToClient itself after construction.
   */
  public cm_kafka_consumer_lag_monitor() {
    className = "cm_kafka_consumer_lag_monitor";
    debugLogfileName = "cm_kafka_consumer_lag_monitor_debug";
    errorLogfileName = "cm_kafka_consumer_lag_monitor_error";
    configureLogsAndParam(null);
  }

  @Override
  public void startMonitor() 
  {
    //Parsing the arguments and setting all parameters.
   try
    {
      // parseOption returns false after usage() has already reported the problem, or after an
      // exception, and nothing is run then.
      boolean ret = parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs));
      if (!ret)
        return;
      runOnce();
    } 
   catch (Exception e) 
   {
      Utils.logErrorMsg(className, outToClient, "ERR_E203", "Caught exception in start monitor", executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      closeMonitor();
    }
  }

  @Override
  public void usage(String errMsg) 
  {

    Utils.logErrorMsg(className, outToClient, "ERR_E203", errMsg, executor, cmonLog);
    // parseOption returns false right after calling this, so the caller stops after the monitor is
    // closed.
    closeMonitor((byte)0);
  }

  @Override
  public void runOnce() 
  {
    if(cmonLog.debugLevel >= cmonLog.ERROR)
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");  
    
    try
    {
      // This base consumer is used only to list topics; null means isTestOver() turned true before
      // a consumer could be built.
      kafkaConsumer = setKafkaConsumerProperties();
      if(kafkaConsumer == null)
        return;

      while (!isTestOver()) 
      {
        long startTime = System.currentTimeMillis();
    
        // If the topic refresh fails, no fetch happens and sendKafkaData resends the values left
        // in dataMap from the previous cycle.
        if (getAndSetKafkaTopics()) 
        {
          if(!setKafkaTopicOffset())
          {
            // The continue skips both sendKafkaData and sleepForInterval, so a cycle with no data
            // sends no sample.
            if(!checkAndUpdateRetryCount("Not Found any data from Kafka Server", (byte)0,startTime, interval)) 
              return;
            continue;
          }
          // A successful fetch resets the retry count, so only consecutive failures add up.
          currRetry = 0;
        }
        
        if(!sendKafkaData())
          return;
    
        sleepForInterval(startTime, interval);
      }
    } 
    catch (Exception e) 
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      closeMonitor();
    } 
    finally
    {
      // Runs on every exit from the loop, including the early returns, so the base consumer, every
      // per-topic consumer and the pool are released.
      if(kafkaConsumer != null)
      {
        if(cmonLog.debugLevel >= cmonLog.WARN)
          cmonLog.debugLog(className, "runOnce", "", "", "Going to close Kafka consumer.");  
        kafkaConsumer.close();
      }
      
      for(KafkaConsumer<String, String> topicConsumer : topicConsumerMap.values())
      {
        if(topicConsumer != null)
          topicConsumer.close();
      }
      topicConsumerMap.clear();
      
      if(executorService != null)
      {
        if(cmonLog.debugLevel >= cmonLog.ERROR)
          cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to close executor service.");
        executorService.shutdown();
      }
      closeMonitor();
    }
  }
  
  // This method is used for sending the data in socket format
  private boolean sendKafkaData()
  {
    if(cmonLog.debugLevel >= cmonLog.ERROR)
      cmonLog.debugLog(className, "sendKafkaData", "", "", "Method Called.");  
    try
    {
      if (dataMap == null) 
        return false;
      
      // Sample markers are sent only when more than one sample is configured.
      if(newMonParam != null && newMonParam.getNumSamples() > 1) 
        sendData("SAMPLE_BEGIN\n");
      
      currentVectorMap.clear();

      Iterator<Entry<String, ConsumerLagModel>> itrDataMap = this.dataMap.entrySet().iterator();
      while (itrDataMap.hasNext()) 
      {
        Entry<String, ConsumerLagModel> entry = itrDataMap.next();
        String vec = entry.getKey();

        // A prefix "P" with topic "orders" gives "P", then strVectorSeparator, then "orders"; an
        // empty prefix or "NOPREFIX" in any case leaves the bare topic name.
        if((vectorPrefix != null) && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
          vec = vectorPrefix + strVectorSeparator +entry.getKey();
        

        //putting in current vector map to find that previous vectors are removed or not
        if (!(currentVectorMap.containsKey(vec))) 
          currentVectorMap.put(vec, "");

        //if vector not added yet, send it with its name
        if (!(vecSeqIdMap.containsKey(vec))) 
        {
          vecSeqIdMap.put(vec, vecSeqID++);
          sendData(vecSeqIdMap.get(vec) + ":" + vec + "|" + entry.getValue().printResult() + '\n');
        } 
        else 
        {
          sendData(vecSeqIdMap.get(vec) + "|" + entry.getValue().printResult() + '\n');
        }
      }
      
      if(newMonParam != null && newMonParam.getNumSamples() > 1) 
        sendData("SAMPLE_END\n");

      // The helper gets every id ever assigned and this sample's vectors; a non-empty result is
      // sent as one extra line after the sample.
      String deleteVectorString = cmonUtils.getDeleteVectorsFromSample(vecSeqIdMap, currentVectorMap);
      if (deleteVectorString.length() > 0) 
      {
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectorString);
        sendData(deleteVectorString + "\n");
      }
    }
    catch (Exception e) 
    {
      // Returning false makes runOnce return, which ends the monitor through its finally block.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "sendKafkaData", "", "", "Exception in printing data = ", e);
      return false;
    }
    
    return true;
  }
  
  private boolean setKafkaTopicOffset()
  {
    if(cmonLog.debugLevel >= cmonLog.ERROR)
      cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Method Called.");  
    // Cleared first so that a topic whose task fails leaves no stale entry from an earlier cycle.
    dataMap.clear();
    try
    {
      // This list is used for storing objects for messageService
      topicMessageCountServiceList.clear();
      // Closes and drops the consumers of topics no longer in topicList, for example a topic
      // deleted on the broker.
      Iterator<Entry<String, KafkaConsumer<String, String>>> itrConsumer = topicConsumerMap.entrySet().iterator();
      while(itrConsumer.hasNext())
      {
        Entry<String, KafkaConsumer<String, String>> consumerEntry = itrConsumer.next();
        if(!topicList.contains(consumerEntry.getKey()))
        {
          if(consumerEntry.getValue() != null)
            consumerEntry.getValue().close();
          itrConsumer.remove();
        }
      }
      Iterator<String> itrTopicList = topicList.iterator();
      while(itrTopicList.hasNext())
      {
        String topicName = itrTopicList.next();
        
        // A topic seen for the first time gets its own consumer, which is then kept for later
        // cycles.
        if(topicConsumerMap.get(topicName) == null)
          topicConsumerMap.put(topicName, setKafkaConsumerProperties());
        
        topicMessageCountServiceList.add(new KafkaConsumerService(topicName, topicConsumerMap.get(topicName), cmonLog, dataMap));
      }

      // topicList is not empty here because getAndSetKafkaTopics returned true, so the pool gets
      // at least one thread; 3 topics with a cap of 5 give 3 threads, and 12 topics give 5.
      if(executorService == null)
       executorService = Executors.newFixedThreadPool(Math.min(topicMessageCountServiceList.size(), noOfTopicPerThread));
      
      // invokeAll blocks until every task has finished, so dataMap is complete once it returns.
      List<Future<String>> futures =executorService.invokeAll(topicMessageCountServiceList);
      
      for(int threadCount = 0; threadCount < futures.size(); threadCount++)
      {
        Future<String> currFuture = null;
        try
        {
          currFuture = futures.get(threadCount);
          // After invokeAll every future is done; a non-empty result is that topic's error text
          // and is raised as a Major event.
          if (currFuture.isDone()) 
          {
            String result = currFuture.get();
            if(result.length() > 0)
              logEvent("Major", result);
          }
        }
        catch(Exception ex)
        {
          cmonLog.stackTraceLog(className, "setKafkaTopicOffset", "", "", "Exception occoured while fetching Data from kafka server = ", ex);
          currFuture.cancel(false);
        } 
      }
      
      // Data for at least one topic counts as success, even if other topics failed.
      if(dataMap.size() != 0)
        return true;
  
      if(cmonLog.debugLevel >= cmonLog.DEBUG)
        cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Data map is empty.");
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "setKafkaTopicOffset", "", "", "Exception occured while executing thread for fetching data = ", ex);
    }
    return false;
  }
  
  private boolean getAndSetKafkaTopics()
  {
    if(cmonLog.debugLevel >= cmonLog.INFO)
      cmonLog.debugLog(className, "createAndSetProperties", "", "", "Method Called.");
    try
    {
      // With -t given, topicList is left as parsed and only checked for emptiness.
      if(topics == null)
      {
        topicList.clear();
        if(cmonLog.debugLevel >= cmonLog.INFO)
          cmonLog.debugLog(className, "createAndSetProperties", "", "", "No topics explicitly passed. Retrieving topic list from Kafka server.");
        // The list comes from the base consumer, and the internal offsets topic is removed so it
        // is not reported as a user topic.
        topicList.addAll(kafkaConsumer.listTopics().keySet());
        topicList.remove("__consumer_offsets");
      }
      
      if(topicList.size() != 0)
        return true;
      
      logEvent("Critical", "No topics are present at kafka server.");
    }
    catch(NullPointerException ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "createAndSetProperties", "", "", "Kafka Server is not running. Exception = ", ex);
    }
    catch(Exception ex)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E293", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "createAndSetProperties", "", "", "Exception occured while getting topic list. Exception = ", ex);
    }
    
    return false;
  }
  
  //This function is used for setting the properties for kafka consumer
  public KafkaConsumer<String, String> setKafkaConsumerProperties()
  {
    if(cmonLog.debugLevel >= cmonLog.ERROR)
      cmonLog.debugLog(className, "setKafkaConsumerProperties", "", "", "Setting properties for kafka Consumer.");
    
    // Retries until a consumer is built or isTestOver() turns true; the shared properties object
    // is cleared and refilled on each attempt.
    long startTime = -1 ;
    while(!isTestOver())
    {
      try
      {
        startTime = System.currentTimeMillis();
        
        properties.clear();
        properties.put("bootstrap.servers", brokerURL);
        // The group id is the one committed() reads in KafkaConsumerService, so lag is measured
        // for that group.
        properties.put("group.id", consumerGroupId);
        properties.put("enable.auto.commit", "true");
        properties.put("key.deserializer", StringDeserializer.class);
        properties.put("value.deserializer", StringDeserializer.class);
        properties.put("auto.offset.reset", "latest");

        KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(properties);
        currRetry = 0;
        return consumer;
      }
      catch(Exception ex)
      {
        cmonLog.stackTraceLog(className, "setKafkaConsumerProperties", "", "", "Exception occured while setting Kafka consumer properties. Exception = ", ex);
        // When the retry check fails the monitor is closed, and the loop then runs again only
        // while isTestOver() is false.
        if(!checkAndUpdateRetryCount(ex.getMessage(), (byte)1,startTime, interval)) 
        {
          closeMonitor((byte)0);   
        }
      }
    }
    
    // Reached only when the test ended before a consumer could be built.
    return null;
  }

  @Override
  public boolean parseOption(String args[])
  {
    if(cmonLog.debugLevel >= cmonLog.INFO)
        cmonLog.debugLog(className, "parseOption", "", "", "Method Called.");
      
    try
    {
      boolean brokerUrl = false;
      boolean topic = false;
      boolean retryCon = false;
      boolean sampleInterval = false;
      boolean threadCount = false;
      boolean prefix = false;
      boolean consumerGroup = false;
      boolean debugLvl = false;

      int option;

      // Each of the eight option letters takes an argument, matching the long options below.
      commandOptionsAsString = "b:t:r:i:T:X:D:g:";

      LongOpt[] longopts = new LongOpt[8];
      longopts[0] = new LongOpt("brokerUrl", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[1] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');      
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("topic", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[4] = new LongOpt("nThreads", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[5] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[6] = new LongOpt("consumerGroup", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');

      Getopt g = new Getopt(className, args, commandOptionsAsString, longopts);
      g.setOpterr(false); // We'll do our own error handling

      // Each case passes getAndCheckOptArg a flag that is false on the option's first occurrence
      // and true afterwards.
      while ((option = g.getopt()) != -1) 
      {
        switch (option) 
        {
          case 'b':
            brokerURL = getAndCheckOptArg(brokerUrl, option, g);
            brokerUrl = true;
          break;
          
          case 'r': //maxRetryCount
            String maxRetryStr;

            try 
            {
              maxRetryStr = getAndCheckOptArg(retryCon, option, g);
              // A negative or unparsable retry count falls back to 60; 0 is kept.
              maxRetryConnection = Integer.parseInt(maxRetryStr);
              if (maxRetryConnection < 0)
                maxRetryConnection = 60;
            } 
            catch (Exception e) 
            {
              maxRetryConnection = 60;
              cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing retry count ,so setting default retry count : " + maxRetryConnection);
            }
            retryCon = true;
            break;

          case 'i': //interval
            String intervalStr;
            intervalStr = getAndCheckOptArg(sampleInterval, option, g);
            interval = cmonUtils.ValidateInterval(intervalStr);
            sampleInterval = true;
            break;

          case 't':
            // "-t a,b,c" adds three topics; a repeated -t adds to the same set and duplicates
            // collapse, while topics keeps only the last value. Names are not trimmed, so "a, b"
            // adds " b".
            topics = getAndCheckOptArg(topic, option, g);
            if (topics != null)
            {
              String splitArr[] = topics.split(",");
              for(String tmp : splitArr)
              {
                topicList.add(tmp);
              }
            }
            topic = true;
          break;

          case 'D':
            // An invalid level throws here, and the outer catch makes parsing fail.
            cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugLvl, option, g)));
            debugLvl = true;
          break;

          case 'T':
            // A value that is not a number throws and ends parsing with false through the outer
            // catch.
            noOfTopicPerThread = Integer.parseInt(getAndCheckOptArg(threadCount, option, g));
            
            if(noOfTopicPerThread <= 0)
              noOfTopicPerThread = 5;
            threadCount = true;
          break;
          
          case 'X' :
            vectorPrefix = getAndCheckOptArg(prefix, option, g);
            prefix = true;
          break;
          
          case 'g':
            consumerGroupId = getAndCheckOptArg(consumerGroup, option, g);
            consumerGroup = true;
          break;
          
          default :
            // Unknown options are logged and ignored rather than failing the parse.
            if(cmonLog.debugLevel >= cmonLog.ERROR)
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
          break;
        }
      }

      // The broker URL is the only mandatory option.
      if (!brokerUrl) // if url is not given
      {
        usage("Mandatory option -b/--brokerUrl <Broker URL> is missing.");
        return false;
      }

      if(consumerGroupId == null)
        consumerGroupId = "console_consumer_" + UUID.randomUUID().toString();

      if(cmonLog.debugLevel >= 1)
      {
        cmonLog.debugLog(className, "parseOption", "", "", "\n Setting the broker url = " + brokerURL + "\n Setting topic name = " + topics + "\n Setting Topic list = " + topicList +
                                                       "\n Setting consumer group name " + consumerGroupId + "\n Per thread topic Count = " + noOfTopicPerThread +
                                                       "\n Sample Interval = " +  interval + "\n Max RetryConnection = " + maxRetryConnection +
                                                       "\n Debug Level = " + cmonLog.debugLevel + "\n Vector Prefix = " + vectorPrefix);
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", ex);
      return false;
    }
    return true;
  }

  /**
   * Standalone entry point: output goes to standard output, and the loop runs only if the options
   * parse.
   */
  public static void main(String[] args)
  {
    cm_kafka_consumer_lag_monitor myInstance = new cm_kafka_consumer_lag_monitor();
    myInstance.outToClient = new DataOutputStream(System.out);

    myInstance.isFromMain = true;
    if(myInstance.parseOption(args))
      myInstance.runOnce();
  }

}
