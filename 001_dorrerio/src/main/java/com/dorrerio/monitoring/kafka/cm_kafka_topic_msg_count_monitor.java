/*
 * Polls a Kafka broker at a fixed interval and streams one count result per topic to the client as
 * vector lines. parseOption fills the broker URL, topic filter, interval, retry limit, topics per
 * thread and vector prefix. runOnce then loops: createAndSetProperties builds topicList,
 * setKafkaTopicOffset runs one KafkaTopicMessageCountService per topic on a thread pool and fills
 * dataMap, and sendKafkaData writes dataMap out. indexResultMap keeps each topic's vector ID
 * across samples and drives the DELETE_VECTOR messages, while currRetry counts failed samples
 * until the monitor closes.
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
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

import org.apache.kafka.clients.consumer.KafkaConsumer;

/**
 * Implement for the kafka topic level monitor
 *
 */
public class cm_kafka_topic_msg_count_monitor extends cm_generic_monitor implements Monitor {

    /**
     * Consumer settings, cleared and rebuilt on every createAndSetProperties call with the broker
     * URL and String key and value deserializers.
     */
    private Properties properties = new Properties();
    /**
     * Next vector ID to hand out. It starts at 0 and grows by one each time a topic first enters
     * indexResultMap; IDs released by DELETE_VECTOR are not handed out again.
     */
    private int vecSeqID;
    /**
     * A new consumer is built on every createAndSetProperties call and closed in its finally
     * block; here it is used only to list topics.
     */
    private KafkaConsumer<String, String> kafkaConsumer;
    /**
     * Results of the current sample keyed by topic. setKafkaTopicOffset clears it and fills it
     * from completed tasks, and sendKafkaData reads it.
     */
    private HashMap<String, KafkaTopicMessageModel> dataMap = new HashMap<String, KafkaTopicMessageModel>();
    /**
     * Topic to vector ID for every topic already announced to the client. It persists across
     * samples, so later lines carry only the ID, and entries are removed during the delete passes
     * in sendKafkaData and runOnce.
     */
    private ConcurrentHashMap<String, Integer> indexResultMap = new ConcurrentHashMap<String, Integer>();
    private String brokerURL;
    /**
     * Comma-separated topic names from -t; null or empty means every topic the broker lists is
     * monitored.
     */
    private String topics = null;
    private KafkaProperties kafka_properties;
    private Properties kafkaProperties = new Properties();
    /**
     * runOnce clears this set at the end of each sample, so it is rebuilt from the broker on the
     * next call to createAndSetProperties.
     */
    private Set<String> topicList = new HashSet<String>(); //To keep topics available in both kafka server and user provided topics
    /**
     * Sizes the pool in setKafkaTopicOffset as tasks / noOfTopicPerThread + 1 threads, using
     * integer division: 12 topics at 5 per thread gives 12/5+1 = 3 threads.
     */
    private int noOfTopicPerThread = 5; //Number of topics to be handled by one Thread
    /**
     * Comes from the server or the executor; the no-argument constructor leaves it null, so a
     * standalone run depends on isFromMain to keep looping.
     */
    private MonParameters monParam = null;

    /**
     * Server-hosted constructor. startMonitor later wraps this server's client socket for output,
     * and arguments come from server.monParameters. The log names are assigned before
     * configureLogsAndParam runs.
     */
    public cm_kafka_topic_msg_count_monitor(Server server) {
        className = "cm_kafka_topic_msg_count_monitor";
        debugLogfileName = "cm_kafka_topic_msg_count_monitor_debug";
        errorLogfileName = "cm_kafka_topic_msg_count_monitor_error";

        this.server = server;
        monParam = server.monParameters;
        configureLogsAndParam(server.monParameters);
    }
    
    /**
     * Executor-hosted constructor. startMonitor opens no socket stream on this path and reads
     * arguments from executor.getMonParameters().
     */
    public cm_kafka_topic_msg_count_monitor(MonitorExecutor executor) {
        className = "cm_kafka_topic_msg_count_monitor";
        debugLogfileName = "cm_kafka_topic_msg_count_monitor_debug";
        errorLogfileName = "cm_kafka_topic_msg_count_monitor_error";

        this.executor = executor;
        monParam = executor.getMonParameters();
        configureLogsAndParam(executor.getMonParameters());  
    }

    /**
     * Standalone constructor used by main. With no server or executor, monParam stays null and
     * configureLogsAndParam receives null.
     */
    public cm_kafka_topic_msg_count_monitor() {
        className = "cm_kafka_topic_msg_count_monitor";
        debugLogfileName = "cm_kafka_topic_msg_count_monitor_debug";
        errorLogfileName = "cm_kafka_topic_msg_count_monitor_error";

        configureLogsAndParam(null);
    }

    /**
     * Only prepares output and parses arguments; sampling happens in runOnce. If parsing fails or
     * anything throws, the monitor is closed.
     */
    @Override
    public void startMonitor() {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
        }

        try {
            String inputLineArgument = null;
            if (server != null) {
                //Making output stream object
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and haveing clientSocket Output stream");
                }
                // On the server path, outToClient wraps the client socket so sendData and
                // Utils.logErrorMsg write back to that client. The executor path leaves
                // outToClient as inherited.
                outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
                }
                
                inputLineArgument = server.monParameters.cmdArgs;   //Get Command Arguments from server's monParameters
            } else {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
                }
                inputLineArgument = executor.getMonParameters().cmdArgs;   //Get Command Arguments from Executor
            }
            // The raw cmdArgs string is split into an array by cmonUtils before getopt parsing.
            if (parseOption(cmonUtils.convertStringTOStringArray(inputLineArgument))) {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "startMonitor", "", "", "Parsing of argument done successfully.");
                }
            } else {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "startMonitor", "", "", "Error occured while argument parsing.");
                }

                closeMonitor();
            }
        } catch (Exception e) {
            // Any failure here, including one while opening the socket stream, is reported as
            // ERR_E309, logged as a Critical event, and the monitor is closed.
            Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
            logEvent("Critical", "exception to start the mOnitor");
            closeMonitor();
        }
    }

    /**
     * Logs the given error and the usage text as Critical events, then closes the monitor.
     * parseOption calls it when -b is missing.
     */
    @Override
    public void usage(String errorMsg) {
        logEvent("Critical", errorMsg);
        logEvent("Critical", "Usage - java " + className + " -b/--<Broker URL>, -t/--<Topics> -T/--<Number of topics per thread> -X/--<vector prefix>[-i Interval in milli-seconds] [-r retry flag] [-D - to enable debug log]");
        closeMonitor();
    }

    /*
     *Implementing for the Monitor Running
     */
    @Override
    public void runOnce() {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");
        }

        // Each pass of the loop is one sample: check whether the test is over, build the topic
        // list, count messages, send results, then sleep for the rest of the interval.
        try {
            // Because && binds tighter than ||, the loop runs while monParam exists and is not
            // interrupted, or without limit when started from main.
            while (monParam != null && !monParam.isInterrupted() || isFromMain) {
                long startTimeStamp = System.currentTimeMillis(); // Start time of this sample
                // Checked at the start of every sample. When the test run is over, ERR_E296 is
                // sent, the monitor closes, and the method returns.
                if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
                    String msg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID + ". Hence closing monitor.";
                    Utils.logErrorMsg(className, outToClient, "ERR_E296", msg, executor, cmonLog);

                    if (cmonLog.debugLevel >= CmonLog.INFO) {
                        cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence closing the monitor.");
                    }
                    closeMonitor();
                    return;
                }
                // Only one path resets currRetry: properties built, topics present, results
                // collected, and data sent. Every other path adds one and closes the monitor when
                // currRetry equals maxRetryConnection. With a limit of 3, three failed samples in
                // a row close it, and a success in between starts the count again at 0.
                if (createAndSetProperties()) {
                    if (topicList.size() > 0) {
                        //Set End offset in kafka topic
                        if (setKafkaTopicOffset()) {
                            if (sendKafkaData()) {
                                currRetry = 0;
                            } else { //if offset send failed
                                currRetry++;
                                if (currRetry == maxRetryConnection) {
                                    String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
                                    Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);

                                    if (cmonLog.debugLevel >= CmonLog.INFO) {
                                        cmonLog.debugLog(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
                                    }
                                    closeMonitor();
                                    return;
                                }
                                String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
                                Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);
                                if (cmonLog.debugLevel >= CmonLog.INFO) {
                                    cmonLog.debugLog(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
                                }
                            }
                        } else { //if offset set failed one of them
                            currRetry++;
                            if (currRetry == maxRetryConnection) {
                                String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
                                Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);

                                if (cmonLog.debugLevel >= CmonLog.INFO) {
                                    cmonLog.debugLog(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
                                }
                                closeMonitor();
                                return;
                            }
                            String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
                            Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);
                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
                            }
                        }
                    } else { //topics list is not present
                        // With no topics to monitor, every announced vector is deleted in one line
                        // such as "DELETE_VECTOR|0:orders 1:audit \n" and the mapping is emptied.
                        // A topic that reappears later is announced again under a new ID.
                        StringBuffer vecGroup = new StringBuffer();
                        for (String key : Utils.getKeySet(indexResultMap)) {
                            vecGroup.append(indexResultMap.get(key)).append(":").append(key).append(" ");
                            indexResultMap.remove(key);
                        }
                        if (!vecGroup.toString().equals("")) {
                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "sendKafkaData", "", "", "Sending delete vector messsage for " + vecGroup);
                            }
                            sendData(new StringBuffer("DELETE_VECTOR").append("|").append(vecGroup.append("\n").toString()).toString());
                        }

                        currRetry++;
                        //No offset message is send so retry count is incremented
                        if (currRetry == maxRetryConnection) {
                            String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
                            Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);

                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
                            }
                            closeMonitor();
                            return;
                        }
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "runOnce", "", "", "Topic list is empty. Incremented retry Count = " + currRetry);
                        }

                    }
                } else { //No or invalid properties are set
                    // Reached when createAndSetProperties threw, for example because the broker
                    // could not be reached.
                    currRetry++;
                    if (currRetry == maxRetryConnection) {
                        String msg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
                        Utils.logErrorMsg(className, outToClient, "ERR_E308", msg, executor, cmonLog);

                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
                        }
                        closeMonitor();
                        return;
                    }
                    if (cmonLog.debugLevel >= CmonLog.INFO) {
                        cmonLog.debugLog(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
                    }
                }
                // Without this clear, an explicit -t list would be built only once, because
                // createAndSetProperties refills the set only when it is empty. Clearing it makes
                // the broker check run again on every sample.
                topicList.clear();
                long timeTaken = System.currentTimeMillis() - startTimeStamp;
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "runOnce", "", "", "Time taken in processing sample = " + timeTaken + "ms.");
                }
                // The sample period is kept steady by sleeping only for what is left. With an
                // interval of 10000 ms and a sample that took 2500 ms, the thread sleeps 7500 ms;
                // a sample that took 12000 ms starts the next one at once.
                long sleepTime = interval - timeTaken;

                if (sleepTime > 0) { //sleeping for remaining time before next interval
                    if (cmonLog.debugLevel >= CmonLog.INFO) {
                        cmonLog.debugLog(className, "runOnce", "", "", "Thread is going to sleep for " + sleepTime + "ms.");
                    }
                    Thread.sleep(sleepTime);
                } else {
                    if (cmonLog.debugLevel >= CmonLog.INFO) {
                        cmonLog.debugLog(className, "runOnce", "", "", "Tme taken in processing sample is greater than progress interval. So continuing to next sample.");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception that escapes the loop, including an interrupt during sleep, is
            // reported as ERR_E277 and closes the monitor.
            Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);

            closeMonitor();
        }

    }

    /**
     * Writes one line per entry in dataMap, then retires the vectors of topics missing from this
     * sample. It returns false only when an exception occurs, which runOnce counts as a retry.
     */
    private boolean sendKafkaData() {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "sendKafkaData", "", "", "Method called.");
        }

        try {
            // SAMPLE_BEGIN and SAMPLE_END frame the sample only when more than one sample is
            // configured. With monParam null, as in main, no framing is sent. SAMPLE_END goes out
            // in the finally block, so a begun sample is closed even if a write throws.
            if (monParam != null && monParam.getNumSamples() > 1) {
                sendData("SAMPLE_BEGIN\n");
            }
            for (String key : dataMap.keySet()) {
                boolean isNew = false;
                StringBuffer data = new StringBuffer();
                // On first sight a topic gets the next ID and the line "id:name|result"; after
                // that only "id|result" is sent. For example, with vecSeqID at 4, topic orders and
                // prefix kafka, the first line is "4:kafka_orders|..." and later lines are
                // "4|...".
                if (indexResultMap.get(key) == null) {
                    indexResultMap.put(key, vecSeqID++);
                    isNew = true;
                }
                if (isNew) {
                    if (vectorPrefix == null || "".equals(vectorPrefix)) {
                        data.append(indexResultMap.get(key) + ":" + key + "|" + dataMap.get(key).printResult() + "\n");
                    } else {
                        data.append(indexResultMap.get(key) + ":" + vectorPrefix + "_" + key + "|" + dataMap.get(key).printResult() + "\n");
                    }
                } else {
                    data.append(indexResultMap.get(key) + "|" + dataMap.get(key).printResult() + "\n");
                }
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "sendKafkaData", "", "", "Going to sendData. Data = " + data.toString());
                }
                sendData(data.toString()); //Write to client
            }
            // Topics announced earlier but absent from this sample's dataMap, because the topic is
            // gone or its task failed, are dropped here. The delete list uses the bare topic name
            // without the vector prefix.
            StringBuffer vecGroup = new StringBuffer();
            for (String key : Utils.getKeySet(indexResultMap)) {
                if (dataMap.get(key) == null) {
                    vecGroup.append(indexResultMap.get(key)).append(":").append(key).append(" ");
                    indexResultMap.remove(key);
                }
            }
            if (!vecGroup.toString().equals("")) {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "sendKafkaData", "", "", "Sending delete vector messsage for " + vecGroup);
                }
                sendData(new StringBuffer("DELETE_VECTOR").append("|").append(vecGroup.append("\n").toString()).toString());
            }
            return true;
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E278", e.getMessage(), executor, cmonLog);
            cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception Occur in generating data. Exception = " + e);
            return false;
        } finally {
            try {
                if (monParam != null && monParam.getNumSamples() > 1) {
                    sendData("SAMPLE_END\n");
                }
            } catch (Exception e) {
                cmonLog.errorLog(className, "sendKafkaData", "", "", "Exception Occur in sending SAMPLE_END. Exception = " + e);
            }
        }
    }

    /**
     * Runs one KafkaTopicMessageCountService per topic in topicList on a fixed pool and stores
     * each non-null result in dataMap under its getTopic() name. It returns true when at least one
     * topic produced a result.
     */
    private boolean setKafkaTopicOffset() {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "setKafkaTopicOffset", "", "", "Method Called.");
        }

        // Clearing first means a topic with no result this time is missing from dataMap, which is
        // what triggers its removal in sendKafkaData.
        dataMap.clear();
        // This local pool hides the inherited executor field inside this method, so executor below
        // refers to the thread pool, not the MonitorExecutor.
        ExecutorService executor = null;
        try {
            List<Callable<KafkaTopicMessageModel>> tasks = new ArrayList<Callable<KafkaTopicMessageModel>>();
            for (String topic : topicList) {
                tasks.add(new KafkaTopicMessageCountService(topic, brokerURL));
            }
            executor = Executors.newFixedThreadPool((tasks.size() / noOfTopicPerThread) + 1);
            // invokeAll blocks until every task has finished, so each future is already done. A
            // task that threw shows up as an exception from get(); it is logged, and only that
            // topic is skipped.
            List<Future<KafkaTopicMessageModel>> futureList = executor.invokeAll(tasks);
            for (int i = 0; i < futureList.size(); i++) {
                Future<KafkaTopicMessageModel> future = null;
                try {
                    future = futureList.get(i);
                    if (future.isDone()) {
                        if (future.get() != null) {
                            dataMap.put(future.get().getTopic(), future.get());
                        }
                    }
                } catch (Exception e) {
                    cmonLog.stackTraceLog(className, "createAndSetData", "", "", "Exception = ", e);
                    future.cancel(false);
                }
            }
            // Returning false when every task failed or returned null sends runOnce into its retry
            // branch, and no data is sent for this sample.
            if (dataMap.size() > 0) {
                return true;
            } else {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "createAndSetData", "", "", "Data map is empty.");
                }

                return false;
            }

        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "createAndSetProperties", "", "", "Exception occured = ", e);
            return false;
        } finally {
            // The pool is shut down in finally, so its threads are released after every sample,
            // whether it succeeded or failed.
            if (executor != null) {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to close executor service.");
                }
                executor.shutdown();
            }

        }
    }

    /**
     * Builds a short-lived consumer and fills topicList either with every topic the broker lists
     * or with the -t topics the broker actually has. It returns true even when the list ends up
     * empty, so runOnce handles that case; it returns false on any exception.
     */
    private boolean createAndSetProperties() {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "createAndSetProperties", "", "", "Method Called.");
        }

        try {
            properties.clear();
            properties.put("bootstrap.servers", brokerURL);
            properties.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
            properties.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");

            //Initializing Kafka consumer
            kafkaConsumer = new KafkaConsumer<>(properties);

            if (topics == null || topics.equals("")) { // get topic list when topic is not explicitly passed
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to get topic list.");
                }
                // listTopics returns topic names mapped to partition info; only the names are
                // kept.
                topicList.addAll(kafkaConsumer.listTopics().keySet());
                if (topicList.size() > 0) {
                    if (cmonLog.debugLevel >= CmonLog.INFO) {
                        cmonLog.debugLog(className, "createAndSetProperties", "", "", "Topic list fetched successfully. Topic list = " + topicList);
                    }
                } else {
                    if (cmonLog.debugLevel >= CmonLog.INFO) {
                        cmonLog.debugLog(className, "runOnce", "", "", "No topics are present at kafka server.");
                    }
                }
            } else { //Topics is passed explicitly by command
                // The -t string is split and checked only when topicList is empty, which runOnce
                // ensures each sample. Names are compared exactly as split, with no trimming. For
                // example, "-t orders,audit,missing" against a broker holding orders and audit
                // leaves {orders, audit}.
                if (topicList == null || topicList.size() == 0) { //If topicList is empty
                    if (cmonLog.debugLevel >= CmonLog.INFO) {
                        cmonLog.debugLog(className, "createAndSetProperties", "", "", "Topic is explicitly passed. Going to validate topics if exist.");
                    }
                    for (String t : topics.split(",")) {
                        topicList.add(t);
                    }

                    // Unknown names are dropped through the iterator so the set can be changed
                    // while it is being walked.
                    Set<String> kafkaConsumerTopicList = kafkaConsumer.listTopics().keySet();
                    for (Iterator<String> it = topicList.iterator(); it.hasNext();) { //Iterating the given topic list
                        String topicName = it.next();
                        if (!kafkaConsumerTopicList.contains(topicName)) {
                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to remove topic = " + topicName + ", as this topic does not present in kafka server.");
                            }
                            it.remove();
                        }
                    }
                    if (topicList.size() > 0) {
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "createAndSetProperties", "", "", "Possible topics list created successfully. Topic list = " + topicList);
                        }
                    } else {
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "runOnce", "", "", "Provided topics are not present on kafka server.");
                        }
                    }
                }
            }
            return true;
        } catch (NullPointerException e) { //In case if kafka server is not started
            // Both catch blocks report ERR_E293 and return false; they differ only in the stack
            // trace text logged.
            Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "createAndSetProperties", "", "", "Kafka Server is not running. Exception = ", e);
            return false;
        } catch (Exception e) {
            Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "createAndSetProperties", "", "", "Exception occured while getting topic list. Exception = ", e);
            return false;
        } finally {
            // The consumer is closed on every path, so each sample opens a fresh connection.
            if (kafkaConsumer != null) {
                if (cmonLog.debugLevel >= CmonLog.INFO) {
                    cmonLog.debugLog(className, "createAndSetProperties", "", "", "Going to close Kafka consumer.");
                }
                kafkaConsumer.close();
            }
        }
    }

    /**
     * Reads the command-line options into fields with GNU getopt. It returns false only when an
     * exception escapes, in which case startMonitor and main close the monitor.
     */
    @Override
    public boolean parseOption(String[] args) {
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Method Called.");
        }
        kafka_properties = new KafkaProperties();

        try {
            boolean brokerOptionSet = false;

            boolean topicSet = false;
            boolean maxRetryCountSet = false;
            boolean intervalSet = false;
            boolean noOfTopicPerThreadSet = false;
            boolean vectorPrefixSet = false;
            // b, t, r, i, T and X take a value, and D is a bare flag. The long options map to the
            // same characters, so both forms reach the same case.
            commandOptionsAsString = "b:t:r:i:T:X:D";
            LongOpt longOptions[] = new LongOpt[6];
            longOptions[0] = new LongOpt("brokerUrl", LongOpt.REQUIRED_ARGUMENT, null, 'b');
            longOptions[1] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
            longOptions[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
            longOptions[3] = new LongOpt("topic", LongOpt.REQUIRED_ARGUMENT, null, 't');
            longOptions[4] = new LongOpt("nThreads", LongOpt.REQUIRED_ARGUMENT, null, 'T');
            longOptions[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

            Getopt getOpt = new Getopt(className, args, commandOptionsAsString, longOptions);
            // With getopt's own messages turned off, unknown options arrive as '?' and are only
            // logged before parsing continues.
            getOpt.setOpterr(false);
            int argumentChar;
            while ((argumentChar = getOpt.getopt()) != -1) {
                switch (argumentChar) {
                    case 'D':
                        cmonConfig.addConfigParam("debugFlag", "on");
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Debug Level = on");
                        }
                        break;
                    case 'b':
                        // Each option passes its already-seen flag to getAndCheckOptArg, the
                        // inherited helper that returns the option's value.
                        brokerURL = getAndCheckOptArg(brokerOptionSet, argumentChar, getOpt);
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Setting the broker url = " + brokerURL);
                        }
                        brokerOptionSet = true;
                        break;
                    case 't':   //Topic Name
                        topics = getAndCheckOptArg(topicSet, argumentChar, getOpt);
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Setting topic name = " + topics);
                        }
                        topicSet = true;
                        break;
                    case 'r':   //Retry count
                        String retry = getAndCheckOptArg(maxRetryCountSet, argumentChar, getOpt);
                        maxRetryCountSet = true;
                        try {
                            // A non-numeric or negative retry value falls back to 60: "-r abc" and
                            // "-r -2" both give 60, while "-r 0" is kept as 0.
                            maxRetryConnection = Integer.parseInt(retry);
                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "parseOption", "", "", "Retry Count = " + retry);
                            }
                        } catch (Exception e) {
                            maxRetryConnection = 60;
                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "parseOption", "", "", "Incorrect Retry = " + retry + ", Setting default value 60");
                            }
                        }
                        if (maxRetryConnection < 0) {
                            maxRetryConnection = 60;
                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "parseOption", "", "", "Argument Retry is less than zero = " + retry + ", Setting default value 60");
                            }
                        }
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Monitor Maximum Retry Count = " + maxRetryConnection);
                        }
                        break;
                    case 'i':   //Interval
                        String intString = getAndCheckOptArg(intervalSet, argumentChar, getOpt);
                        intervalSet = true;
                        // The interval string is checked and converted by cmonUtils; runOnce uses
                        // the result as the sample period in milliseconds.
                        interval = cmonUtils.ValidateInterval(intString);
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Sample Interval = " + interval);
                        }
                        break;
                    case 'T':
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Per thread topic Count = " + getAndCheckOptArg(noOfTopicPerThreadSet, argumentChar, getOpt));
                        }
                        // A non-numeric -T value throws NumberFormatException, which the outer
                        // catch turns into a false return. Zero or negative values fall back to 5.
                        noOfTopicPerThread = Integer.parseInt(getAndCheckOptArg(noOfTopicPerThreadSet, argumentChar, getOpt));
                        if (noOfTopicPerThread <= 0) {
                            if (cmonLog.debugLevel >= CmonLog.INFO) {
                                cmonLog.debugLog(className, "parseOption", "", "", "Number of topic passed is negative. SO setting default value to 5.");
                            }
                            noOfTopicPerThread = 5;
                        }
                        noOfTopicPerThreadSet = true;
                        break;
                    case 'X':
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Vector Prefix = " + getAndCheckOptArg(vectorPrefixSet, argumentChar, getOpt));
                        }
                        // The prefix is applied only to first-announcement lines, as prefix_topic,
                        // in sendKafkaData.
                        vectorPrefix = getAndCheckOptArg(vectorPrefixSet, argumentChar, getOpt);
                        vectorPrefixSet = true;
                        break;
                    case '?':
                        if (cmonLog.debugLevel >= CmonLog.INFO) {
                            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
                        }
                        break;
                }
            }
            //Check mandatory parameter
            if (!brokerOptionSet) {
                // A missing broker URL is reported as ERR_E163, and usage logs the usage text and
                // closes the monitor.
                Utils.logErrorMsg(className, outToClient, "ERR_E163", "Mandatory option -b/--brokerUrl <Broker URL> is missing.", executor, cmonLog);
                usage("Mandatory option -b/--brokerUrl <Broker URL> is missing.");
            }
            return true;
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
            return false;
        }
    }

    /* Main Method For Stand alone Check */
    public static void main(String[] args) {

        // Standalone run: the monitor is built with no server or executor, output goes to the
        // console, and isFromMain keeps runOnce looping even though monParam is null.
        cm_kafka_topic_msg_count_monitor obj = new cm_kafka_topic_msg_count_monitor();
        // Wrapping System.out lets sendData and the error messages print to the console instead of
        // a socket.
        obj.outToClient = new DataOutputStream(System.out);
        obj.isFromMain = true;
        if (obj.parseOption(args)) {
            obj.runOnce();
        } else {
            obj.closeMonitor();
        }
    }
}
