/*
 * Reads Kafka broker request-timing metrics over a JMX connection and stores them in a
 * caller-supplied map, one model per request type. The single method runs three identical passes,
 * for Produce, FetchConsumer and FetchFollower requests. Each pass queries the kafka.network
 * RequestMetrics beans for that request type, and for each bean uses its name key to pick which of
 * four timing groups to fill from the Max, Min, Mean and 95thPercentile attributes. All beans of
 * one pass write into one shared model, which is stored under the request value, optionally
 * prefixed. The connection, map, logger and prefix settings come only through the constructor.
 */
package com.dorrerio.monitoring.kafka;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Keeps no results of its own between calls apart from a reference to the last pass's model. Its
 * output lives in the map handed to the constructor, so the caller reads the results through its
 * own reference to that map.
 */
public class KafkaBrokerServiceDataReader implements MBeanDataReader {

  /**
   * Debug logger. Each pass logs its bean set once, then one line per attribute read with the
   * value obtained.
   */
  private CmonLog cmonLog = null;
  /**
   * Optional key prefix. It is applied only when it is non-null, non-empty and not equal to
   * NOPREFIX in any letter case. Otherwise the map keys are the bare request names.
   */
  private String vecPrefix;
  /**
   * The underscore here is never seen by the method, because the only constructor always
   * overwrites it with its argument. If null is passed, string concatenation inserts the text
   * null: prefix b1 then gives the key b1nullProduce.
   */
  private String strVectorSeparator = "_";
  /**
   * Source of all bean names and attribute values. Every query and read goes through it, so any
   * failure on the connection surfaces as an exception from getAndSetModelData.
   */
  private MBeanServerConnection mbServerConnection = null;
  private String className = "KafkaBrokerServiceDataReader";
  /**
   * Output map shared with the caller. Keys are request names such as Produce, possibly prefixed,
   * and an existing entry under the same key is replaced.
   */
  private HashMap<String, Model> resultMap = null;
  /**
   * Model for the pass in progress. It is replaced before each of the three passes, so after the
   * method returns it refers to the FetchFollower model. That model is in the map only if the
   * FetchFollower query found at least one bean.
   */
  KafkaBrokerServiceModel kafkaBrokerServiceModel = null;

  /**
   * Stores the arguments as given, without checks. A null connection, map or logger fails only
   * later, inside getAndSetModelData, where the logger is the first thing used.
   */
  public KafkaBrokerServiceDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String vecPrefix, String strVectorSeparator) {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.vecPrefix = vecPrefix;
    this.strVectorSeparator = strVectorSeparator;
  }

  /**
   * Fills resultMap with up to three entries, one for each request type that has at least one
   * matching bean. A pass whose query returns an empty set creates a model but never stores it, so
   * no key for that request type is added or changed. Exceptions from queries, attribute reads or
   * conversion reach the caller, and entries stored by earlier passes or iterations stay in the
   * map.
   */
  @Override
  public void getAndSetModelData() throws Exception {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method called");
    try {
      // Produce Service
      Set beansSet = mbServerConnection.queryNames(new ObjectName("kafka.network:type=RequestMetrics,name=*,request=Produce"), null);
      // Logging the whole set shows which metric names the broker exposes for this request type.
      // That explains any timing group left unset in the model.
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "produce Service Set = " + beansSet);
      // One model per pass. All beans of the Produce query share it, so the four timing groups
      // accumulate on the same object instead of each bean getting its own.
      kafkaBrokerServiceModel = new KafkaBrokerServiceModel();
      // The cast is needed because the query result is held in a raw Set. Each element the query
      // returns is an ObjectName.
      for (ObjectName objName : (Set<ObjectName>) beansSet) {

        // : kafka.network:type=RequestMetrics,name=TotalTimeMs,request=Produce
        String name = objName.getKeyProperty("name");
        // The request value is the same for every bean in this pass, because the query pattern
        // fixes it to Produce.
        String request = objName.getKeyProperty("request");

        // Example: vecPrefix broker1 with separator _ gives the key broker1_Produce. A vecPrefix
        // of NoPrefix, or an empty string, leaves the key as Produce.
        if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
          request = vecPrefix + strVectorSeparator + request;

        // A bean whose name matches none of the four groups sets nothing, yet the model is still
        // stored below. A pass that finds only such beans therefore yields an entry with no timing
        // fields set by this code.
        if (name.equals("TotalTimeMs")) {
          // Each attribute is fetched by its own call on the connection and converted to double by
          // Utils. A bean lacking one of these four attributes ends the whole method at that read.
          double maxServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Maximum service time = " + maxServiceTime);
          kafkaBrokerServiceModel.setMaxServiceTime(maxServiceTime);

          double minServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Minimum service time = " + minServiceTime);
          kafkaBrokerServiceModel.setMinServiceTime(minServiceTime);

          double meanServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Mean service time = " + meanServiceTime);
          kafkaBrokerServiceModel.setMeanServiceTime(meanServiceTime);

          double serviceTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce 95thPrcentile service time = " + serviceTime95thpercentile);
          kafkaBrokerServiceModel.setServiceTime95thpercentile(serviceTime95thpercentile);
        } else if (name.equals("RequestQueueTimeMs")) {
          // Reads the same four attribute names as the TotalTimeMs group, but stores them in the
          // model's request-queue fields.
          double maxRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Maximum request queue time = " + maxRequestQueueTime);
          kafkaBrokerServiceModel.setMaxRequestQueueTime(maxRequestQueueTime);

          double minRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Minimum request queue time = " + minRequestQueueTime);
          kafkaBrokerServiceModel.setMinRequestQueueTime(minRequestQueueTime);

          double meanRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Mean request queue time = " + meanRequestQueueTime);
          kafkaBrokerServiceModel.setMeanRequestQueueTime(meanRequestQueueTime);

          double requestQueueTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce 95thPrcentile request queue time = " + requestQueueTime95thpercentile);
          kafkaBrokerServiceModel.setRequestQueueTime95thpercentile(requestQueueTime95thpercentile);
        } else if (name.equals("ResponseQueueTimeMs")) {
          // Same four attributes again, this time stored in the model's response-queue fields.
          double maxResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Maximum response queue time = " + maxResponseQueueTime);
          kafkaBrokerServiceModel.setMaxResponseQueueTime(maxResponseQueueTime);

          double minResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Minimum response queue time = " + minResponseQueueTime);
          kafkaBrokerServiceModel.setMinResponseQueueTime(minResponseQueueTime);

          double meanResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Mean response queue time = " + meanResponseQueueTime);
          kafkaBrokerServiceModel.setMeanResponseQueueTime(meanResponseQueueTime);

          double responseQueueTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce 95thPrcentile response queue time = " + responseQueueTime95thpercentile);
          kafkaBrokerServiceModel.setResponseQueueTime95thpercentile(responseQueueTime95thpercentile);
        } else if (name.equals("ResponseSendTimeMs")) {
          // The mean setter for this group is setMeanTimeSentResponseTime, while its neighbours
          // are setMaxTimeSentResponse and setMinTimeSentResponse. Keep the exact names when
          // editing.
          double maxTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Maximum time to send response = " + maxTimeSentResponse);
          kafkaBrokerServiceModel.setMaxTimeSentResponse(maxTimeSentResponse);

          double minTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Minimum time to send response = " + minTimeSentResponse);
          kafkaBrokerServiceModel.setMinTimeSentResponse(minTimeSentResponse);

          double meanTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce Mean time to send response = " + meanTimeSentResponse);
          kafkaBrokerServiceModel.setMeanTimeSentResponseTime(meanTimeSentResponse);

          double sentResponseTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Broker produce 95thPrcentile response send time = " + sentResponseTime95thpercentile);
          kafkaBrokerServiceModel.setSentResponseTime95thpercentile(sentResponseTime95thpercentile);
        }
        // Storing inside the loop puts the same model under the same key once per bean, and each
        // put replaces the entry with that same object. Example: beans named TotalTimeMs,
        // RequestQueueTimeMs, ResponseQueueTimeMs and ResponseSendTimeMs give four puts of one
        // model under Produce.
        resultMap.put(request, kafkaBrokerServiceModel);
      }

      //Fetch consumer service
      beansSet = mbServerConnection.queryNames(new ObjectName("kafka.network:type=RequestMetrics,name=*,request=FetchConsumer"), null);
      // The beansSet variable is reused here. The Produce set is no longer needed once its loop
      // has stored the model.
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "fetch consumer service set = " + beansSet);

      // A fresh model is required here. Reusing the Produce model would make both map entries the
      // same object, so FetchConsumer values would overwrite the Produce values.
      kafkaBrokerServiceModel = new KafkaBrokerServiceModel();
      // Beans are visited in the set's iteration order. The order does not matter, because each
      // bean name is handled by its own branch, which writes only that group's fields.
      for (ObjectName objName : (Set<ObjectName>) beansSet) {

        // : kafka.network:type=RequestMetrics,name=TotalTimeMs,request=FetchConsumer
        String name = objName.getKeyProperty("name");
        String request = objName.getKeyProperty("request");

        // Same prefix rule as the Produce pass, so prefixed keys differ only by the request name,
        // for example broker1_FetchConsumer.
        if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
          request = vecPrefix + strVectorSeparator + request;

        // The four groups and attribute reads mirror the Produce pass. Only the log text and the
        // target model differ.
        if (name.equals("TotalTimeMs")) {
          double maxServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer maximum service time = " + maxServiceTime);
          kafkaBrokerServiceModel.setMaxServiceTime(maxServiceTime);

          double minServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer minimum service time = " + minServiceTime);
          kafkaBrokerServiceModel.setMinServiceTime(minServiceTime);

          double meanServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer mean service time = " + meanServiceTime);
          kafkaBrokerServiceModel.setMeanServiceTime(meanServiceTime);

          double serviceTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer 95thPrcentile service time = " + serviceTime95thpercentile);
          kafkaBrokerServiceModel.setServiceTime95thpercentile(serviceTime95thpercentile);

        } else if (name.equals("RequestQueueTimeMs")) {
          double maxRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer maximum request queue time = " + maxRequestQueueTime);
          kafkaBrokerServiceModel.setMaxRequestQueueTime(maxRequestQueueTime);

          double minRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer minimum request queue time = " + minRequestQueueTime);
          kafkaBrokerServiceModel.setMinRequestQueueTime(minRequestQueueTime);

          double meanRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer mean request queue time = " + meanRequestQueueTime);
          kafkaBrokerServiceModel.setMeanRequestQueueTime(meanRequestQueueTime);

          double requestQueueTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer 95thPrcentile request queue time = " + requestQueueTime95thpercentile);
          kafkaBrokerServiceModel.setRequestQueueTime95thpercentile(requestQueueTime95thpercentile);

        } else if (name.equals("ResponseQueueTimeMs")) {

          double maxResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer maximum response queue time = " + maxResponseQueueTime);
          kafkaBrokerServiceModel.setMaxResponseQueueTime(maxResponseQueueTime);

          double minResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer minimum response queue time = " + minResponseQueueTime);
          kafkaBrokerServiceModel.setMinResponseQueueTime(minResponseQueueTime);

          double meanResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer mean response queue time = " + meanResponseQueueTime);
          kafkaBrokerServiceModel.setMeanResponseQueueTime(meanResponseQueueTime);

          double responseQueueTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer 95thPrcentile response queue time = " + responseQueueTime95thpercentile);
          kafkaBrokerServiceModel.setResponseQueueTime95thpercentile(responseQueueTime95thpercentile);

        } else if (name.equals("ResponseSendTimeMs")) {

          double maxTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer maximum time to send response = " + maxTimeSentResponse);
          kafkaBrokerServiceModel.setMaxTimeSentResponse(maxTimeSentResponse);

          double minTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer minimum time to send response = " + minTimeSentResponse);
          kafkaBrokerServiceModel.setMinTimeSentResponse(minTimeSentResponse);

          double meanTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer mean time to send response = " + meanTimeSentResponse);
          kafkaBrokerServiceModel.setMeanTimeSentResponseTime(meanTimeSentResponse);

          double sentResponseTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch consumer 95thPrcentile response send time = " + sentResponseTime95thpercentile);
          kafkaBrokerServiceModel.setSentResponseTime95thpercentile(sentResponseTime95thpercentile);
        }
        // Stored under the FetchConsumer key, which differs from the Produce key. Within one call,
        // the passes never overwrite each other's entries.
        resultMap.put(request, kafkaBrokerServiceModel);
      }

      //Fetch follower service
      beansSet = mbServerConnection.queryNames(new ObjectName("kafka.network:type=RequestMetrics,name=*,request=FetchFollower"), null);
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "fetch follower service set = " + beansSet);
      // Third fresh model, for the FetchFollower beans. The earlier two models stay reachable only
      // through the map.
      kafkaBrokerServiceModel = new KafkaBrokerServiceModel();
      for (ObjectName objName : (Set<ObjectName>) beansSet) {

        // : kafka.network:type=RequestMetrics,name=TotalTimeMs,request=FetchFollower
        String name = objName.getKeyProperty("name");
        String request = objName.getKeyProperty("request");

        // Same prefix rule again, giving keys such as broker1_FetchFollower.
        if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
          request = vecPrefix + strVectorSeparator + request;

        // Mirrors the two earlier passes group for group. Only the log text and the target model
        // differ.
        if (name.equals("TotalTimeMs")) {
          double maxServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower maximum service time = " + maxServiceTime);
          kafkaBrokerServiceModel.setMaxServiceTime(maxServiceTime);

          double minServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower minimum service time = " + minServiceTime);
          kafkaBrokerServiceModel.setMinServiceTime(minServiceTime);

          double meanServiceTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower mean service time = " + meanServiceTime);
          kafkaBrokerServiceModel.setMeanServiceTime(meanServiceTime);

          double serviceTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower 95thPrcentile service time = " + serviceTime95thpercentile);
          kafkaBrokerServiceModel.setServiceTime95thpercentile(serviceTime95thpercentile);
        } else if (name.equals("RequestQueueTimeMs")) {
          double maxRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower maximum request queue time = " + maxRequestQueueTime);
          kafkaBrokerServiceModel.setMaxRequestQueueTime(maxRequestQueueTime);

          double minRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower minimum request queue time = " + minRequestQueueTime);
          kafkaBrokerServiceModel.setMinRequestQueueTime(minRequestQueueTime);

          double meanRequestQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower mean request queue time = " + meanRequestQueueTime);
          kafkaBrokerServiceModel.setMeanRequestQueueTime(meanRequestQueueTime);

          double requestQueueTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower 95thPrcentile request queue time = " + requestQueueTime95thpercentile);
          kafkaBrokerServiceModel.setRequestQueueTime95thpercentile(requestQueueTime95thpercentile);
        } else if (name.equals("ResponseQueueTimeMs")) {
          double maxResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower maximum response queue time = " + maxResponseQueueTime);
          kafkaBrokerServiceModel.setMaxResponseQueueTime(maxResponseQueueTime);

          double minResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower minimum response queue time = " + minResponseQueueTime);
          kafkaBrokerServiceModel.setMinResponseQueueTime(minResponseQueueTime);

          double meanResponseQueueTime = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower mean response queue time = " + meanResponseQueueTime);
          kafkaBrokerServiceModel.setMeanResponseQueueTime(meanResponseQueueTime);

          double responseQueueTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower 95thPrcentile response queue time = " + responseQueueTime95thpercentile);
          kafkaBrokerServiceModel.setResponseQueueTime95thpercentile(responseQueueTime95thpercentile);
        } else if (name.equals("ResponseSendTimeMs")) {
          double maxTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Max")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower maximum time to send response = " + maxTimeSentResponse);
          kafkaBrokerServiceModel.setMaxTimeSentResponse(maxTimeSentResponse);

          double minTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Min")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower minimum time to send response = " + minTimeSentResponse);
          kafkaBrokerServiceModel.setMinTimeSentResponse(minTimeSentResponse);

          double meanTimeSentResponse = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "Mean")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower mean time to send response = " + meanTimeSentResponse);
          kafkaBrokerServiceModel.setMeanTimeSentResponseTime(meanTimeSentResponse);

          double sentResponseTime95thpercentile = (Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objName, "95thPercentile")));
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Fetch follower 95thPrcentile response send time = " + sentResponseTime95thpercentile);
          kafkaBrokerServiceModel.setSentResponseTime95thpercentile(sentResponseTime95thpercentile);
        }
        // Last store of the call. If the FetchFollower query finds no beans, the map keeps
        // whatever was under that key before this call.
        resultMap.put(request, kafkaBrokerServiceModel);
      }
    } catch (Exception ex) {
      // The caught exception is rethrown as is, so callers receive the original type and stack
      // trace. Nothing already put into resultMap is rolled back.
      throw ex;
    }
  }
}
