/*
 * Polls a Spring Boot actuator metrics source by submitting one SpringBootExecutor task per metric
 * name to the configuration's executor, then parses each JSON reply into one shared extended
 * model. parseResponseStrAndSetData drives a poll: it submits every task, waits for all of them
 * and passes the response strings to parseAndSetMetricDataInModel. That method clears the model
 * and fills it by matching each reply's name field. Two JSON helpers reduce a reply's measurements
 * array to a single number or to a total-time-per-count average. printResult formats whatever the
 * last poll left in the model, so it reflects the most recent completed or partial poll.
 */
package com.dorrerio.monitoring.spring_boot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SpringBootExtendedActuatorDataReader extends SpringDataReader {
  /**
   * Tag passed as the first argument to every log call in this class.
   */
  private String className = "SpringBootExtendedActuatorDataReader";
  private SpringBootMonConfig configuration;

  /**
   * Built afresh for each poll and reset to null in the finally block of
   * parseResponseStrAndSetData, so outside a poll it is null.
   */
  CompletionService<String> completionService = null;	

  /**
   * Reused across polls: it is cleared and refilled by each parse and read by printResult, so
   * after a poll that failed midway it can hold a partial set of values.
   */
  private SpringBootActuatorExtendedModel currentSpringBootModel = new SpringBootActuatorExtendedModel();
  /**
   * Each of these 25 names becomes the suffix of one request URL and has a matching branch in
   * parseAndSetMetricDataInModel; a name added here without a branch there is fetched but its
   * value is dropped.
   */
  private String[] metricArray = {"jvm.memory.max","tomcat.global.request" ,"jvm.gc.memory.promoted",
                                  "tomcat.cache.hit","system.load.average.1m","tomcat.cache.access","jvm.memory.used",
                                  "jvm.gc.max.data.size","jvm.gc.pause","jvm.memory.committed","jvm.buffer.memory.used",
                                  "tomcat.sessions.created","system.cpu.usage","jvm.gc.memory.allocated","tomcat.global.error",
                                  "tomcat.sessions.expired","tomcat.threads.current","jvm.threads.live","tomcat.sessions.rejected",
                                  "process.cpu.usage","tomcat.threads.busy","tomcat.sessions.active.current","jvm.buffer.total.capacity",
                                  "jvm.buffer.count","jvm.gc.live.data.size"};
  
  /**
   * Returns the value of the first measurement that has both a statistic and a value key, whatever
   * the statistic is. For example,
   * [{"statistic":"COUNT","value":12},{"statistic":"TOTAL_TIME","value":3.6}] gives 12. An empty
   * array, no qualifying entry, or any exception (missing measurements key, non-numeric value)
   * gives NaN.
   */
  private double getValueFromJsonOBJ(JSONObject metricJSONObject) {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "getValueFromJsonOBJ", "", "", "Method called, Metric JSON =" + metricJSONObject);
    
    try {
      JSONArray jsonArrayListOfValue = (JSONArray) metricJSONObject.get("measurements");

      if (jsonArrayListOfValue.size() == 0) {
        cmonLog.error(className, "getValueFromJsonOBJ", "No measurement found in json obbject :- " + metricJSONObject);
        return Double.NaN;
      }

      for (int i = 0; i < jsonArrayListOfValue.size(); i++) {
        JSONObject jsonObject = (JSONObject) jsonArrayListOfValue.get(i);
        if (jsonObject.get("statistic") == null || jsonObject.get("value") == null) {
          continue;
        } else {
          Object objectValue = jsonObject.get("value");
          // Concatenating with an empty string lets Long, Double and String values all go through
          // parseDouble.
          return Double.parseDouble(objectValue + "");
        }
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getValueFromJsonOBJ", "", "", "Exception in metric JSON object :- " + metricJSONObject, e);
    }
    return Double.NaN;
  }
  
  /**
   * Averages TOTAL_TIME over COUNT, so the measurements in the example above give 3.6 / 12 = 0.3.
   * Entries without a statistic are skipped, other statistics such as MAX are ignored, and if
   * COUNT or TOTAL_TIME repeats, the last one wins.
   */
  private double getAvgValueFromJsonOBJ(JSONObject metricJSONObject) {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "getAvgValueFromJsonOBJ", "", "", "Method called, Metric JSON =" + metricJSONObject);
    
    try {
      JSONArray jsonArrayListOfValue = (JSONArray) metricJSONObject.get("measurements");

      if (jsonArrayListOfValue.size() == 0) {
        cmonLog.error(className, "getAvgValueFromJsonOBJ", "No measurement found in json obbject :- " + metricJSONObject);
        return Double.NaN;
      }

      double count=0,total_time=0;
      for (int i = 0; i < jsonArrayListOfValue.size(); i++) {
        JSONObject jsonObject = (JSONObject) jsonArrayListOfValue.get(i);
        if (jsonObject.get("statistic") == null) {
          continue;
        } else {
          if (jsonObject.get("statistic").equals("COUNT")) {
              // A COUNT entry without a value throws here, and the catch below turns that into
              // NaN.
              count = Double.parseDouble(jsonObject.get("value").toString());
              if (cmonLog.debugLevel >= CmonLog.TRACE)
                cmonLog.debugLog(className, "getAvgValueFromJsonOBJ", "", "", "Count = " + count);
          }else if(jsonObject.get("statistic").equals("TOTAL_TIME")) {
            total_time = Double.parseDouble(jsonObject.get("value").toString());
              if (cmonLog.debugLevel >= CmonLog.TRACE)
                cmonLog.debugLog(className, "getAvgValueFromJsonOBJ", "", "", "Total Time = "+total_time);
          }
        }
      }
      // The negated test also rejects NaN and negative counts; a missing COUNT leaves count at 0,
      // so the result is NaN instead of a division by zero.
      if(!(count > 0)) {
          return Double.NaN;
      }
     
      return total_time/count;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAvgValueFromJsonOBJ", "", "", "Exception in metric JSON object :- " + metricJSONObject, e);
    }
    return Double.NaN;
  }

  /**
   * Only keeps the configuration; nothing is fetched until parseResponseStrAndSetData runs.
   */
  public SpringBootExtendedActuatorDataReader(SpringBootMonConfig configuration) {
    this.configuration = configuration;
  }

  /**
   * Returns 2 when the executor is gone, the result of parseAndSetMetricDataInModel (1 on success)
   * when the requests were gathered, and 0 after any exception here.
   */
  @Override
  protected byte parseResponseStrAndSetData(JSONObject jsonData, StringBuilder resultData) {
    
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "parseResponseStrAndSetData", "", "", "Method called.");

    List<Future<String>> listOfData =null;
     ArrayList<String> dataList = null;
    try { 
      // Checked before any task is submitted, so a stopped executor ends the poll with no requests
      // made.
      if(configuration.getRefrenceType().exes == null){
        cmonLog.errorLog(className, "parseResponseStrAndSetData", "", "", "It seems monitor and executor both has been stopped. hence stop further processing.");
        return 2;
      }
    completionService = new ExecutorCompletionService<String> (configuration.getRefrenceType().exes);

    listOfData = new ArrayList<>();

    for (int i = 0; i < metricArray.length; i++) {
        // For jvm.memory.max the task receives the base URL followed by /jvm.memory.max. All tasks
        // are queued before any result is read, so they can run concurrently on the executor.
        listOfData.add(completionService.submit(new SpringBootExecutor(configuration.getBaseURL()+"/"+metricArray[i],configuration.getRefrenceType())));
      }

      dataList = new ArrayList<>();

      // Results are read in submission order rather than completion order, and each get() blocks
      // until its request finishes. A failed request leaves a null entry, which is skipped later.
      // An interrupt jumps to the catch and the method returns 0.
      for (int i = 0; i < listOfData.size(); i++) {
        try {
          dataList.add(i,listOfData.get(i).get());
        } catch (ExecutionException ee) {
          cmonLog.stackTraceLog(className, "parseResponseStrAndSetData", "", "", "Exception in metric request :- " + metricArray[i], ee);
          // Index i always equals the current list size, so add(i, ...) appends and position i of
          // dataList stays aligned with metricArray[i].
          dataList.add(i, null);
        }
      }
      if (dataList.size() == 0) {
        cmonLog.errorLog(className, "parseResponseStrAndSetData", "", "", "Data list size = 0 .");
        return 2;
      }

      return parseAndSetMetricDataInModel(dataList, resultData);
    } catch (Exception e) {
      // The interrupt is swallowed by this catch, so the flag is restored for callers further up
      // the thread.
      if (e instanceof InterruptedException)
        Thread.currentThread().interrupt();
      if (listOfData != null) {
        // cancel(true) interrupts tasks still running so they stop after the poll is abandoned;
        // tasks that have already finished are unaffected.
        for (Future<String> future : listOfData)
          future.cancel(true);
      }
      cmonLog.stackTraceLog(className, "parseResponseStrAndSetData", "", "", "Exception in parsing response :-", e);
    } finally {
        listOfData = null;
        completionService = null;
    }
    return 0;
  }
  /**
   * Matches replies by the name inside each one, not by list position, so reply order and null
   * entries from failed requests do not matter, and unknown names are ignored. Returns 1 even when
   * every reply is skipped, and 0 only on an exception, which can leave the model partly filled.
   */
  private byte parseAndSetMetricDataInModel(ArrayList<String> listOfData, StringBuilder resultString) {
    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "parseAndSetMetricDataInModel", "", "", "Method called.");

    // 1024 * 1024 = 1048576, so a byte count of 536870912 becomes 512 MB.
    double memory_in_MB = 1024*1024;
    try {
      // Clearing first stops a value from the previous poll surviving when that metric is missing
      // from this one.
      currentSpringBootModel.clear();
      for (String response : listOfData) {
        
        // A null entry left by a failed request also goes through this conversion; a null result
        // is skipped.
        JSONObject metricJSONObject = ((JSONObject) configuration.getRefrenceType().getJSONObject(response));
        if(metricJSONObject == null){
            continue;
        }
        String metricName = (String) metricJSONObject.get("name");
        if (metricName == null){
            continue;
        }
        if (metricName.equalsIgnoreCase("jvm.memory.max")) {
          currentSpringBootModel.setJv_max_memory(getValueFromJsonOBJ(metricJSONObject)/memory_in_MB);
        }  else if (metricName.equalsIgnoreCase("system.load.average.1m")) {  
          currentSpringBootModel.setSystem_load_average(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("jvm.gc.memory.promoted")) {
            currentSpringBootModel.setJvm_gc_memory_promoted(getValueFromJsonOBJ(metricJSONObject)/memory_in_MB);
        }else if (metricName.equalsIgnoreCase("tomcat.global.request")) {
            currentSpringBootModel.setTomcat_global_request(getValueFromJsonOBJ(metricJSONObject));
            // The same reply feeds two fields: the first measurement's value (the request count
            // when COUNT comes first) and the average total time per request.
            currentSpringBootModel.setTomcat_avg_response_time(getAvgValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("tomcat.cache.hit")) {
            currentSpringBootModel.setTomcat_cache_hit(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("tomcat.cache.access")) {
            currentSpringBootModel.setTomcat_cache_access(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("jvm.memory.used")) {
            currentSpringBootModel.setJvm_memory_used(getValueFromJsonOBJ(metricJSONObject)/memory_in_MB);
        }else if (metricName.equalsIgnoreCase("jvm.gc.max.data.size")) {
            currentSpringBootModel.setJvm_gc_max_data_size(getValueFromJsonOBJ(metricJSONObject)/memory_in_MB);
        }else if (metricName.equalsIgnoreCase("jvm.gc.pause")) {
            // GC pause is stored as the average pause time, not as the first measurement's value.
            currentSpringBootModel.setJvm_gc_pause(getAvgValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("jvm.memory.committed")) {
            currentSpringBootModel.setJvm_memory_committed(getValueFromJsonOBJ(metricJSONObject)/memory_in_MB);
        }else if (metricName.equalsIgnoreCase("jvm.buffer.memory.used")) {
            currentSpringBootModel.setJvm_buffer_memory_used(getValueFromJsonOBJ(metricJSONObject)/memory_in_MB);
        }else if (metricName.equalsIgnoreCase("tomcat.sessions.created")) {
            currentSpringBootModel.setTomcat_sessions_created(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("jvm.gc.memory.allocated")) {
            currentSpringBootModel.setJvm_gc_memory_allocated(getValueFromJsonOBJ(metricJSONObject)/memory_in_MB);
        }else if (metricName.equalsIgnoreCase("tomcat.global.error")) {
            currentSpringBootModel.setTomcat_global_error(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("tomcat.sessions.expired")) {
            currentSpringBootModel.setTomcat_sessions_expired(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("tomcat.threads.current")) {
            currentSpringBootModel.setTomcat_threads_current(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("jvm.threads.live")) {
            currentSpringBootModel.setJvm_threads_live(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("tomcat.sessions.rejected")) {
            currentSpringBootModel.setTomcat_sessions_rejected(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("process.cpu.usage")) {
            currentSpringBootModel.setProcess_cpu_usage(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("tomcat.threads.busy")) {
            currentSpringBootModel.setTomcat_threads_busy(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("tomcat.sessions.active.current")) {
            currentSpringBootModel.setTomcat_sessions_active_current(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("jvm.buffer.total.capacity")) {
            // Same megabyte divisor as memory_in_MB, written as a literal.
            currentSpringBootModel.setJvm_buffer_total_capacity(getValueFromJsonOBJ(metricJSONObject)/1048576);
        }else if (metricName.equalsIgnoreCase("jvm.buffer.count")) {
            currentSpringBootModel.setJvm_buffer_count(getValueFromJsonOBJ(metricJSONObject));
        }else if (metricName.equalsIgnoreCase("jvm.gc.live.data.size")) {
            currentSpringBootModel.setJvm_gc_live_data_size(getValueFromJsonOBJ(metricJSONObject)/memory_in_MB);
        }else if (metricName.equalsIgnoreCase("system.cpu.usage")) {
            currentSpringBootModel.setSystem_cpu_usage(getValueFromJsonOBJ(metricJSONObject));
        }
    }

      return 1;
    } catch (Exception e) {
        cmonLog.stackTraceLog(className, "parseAndSetMetricDataInModel", "", "", "Exception in parsing and setting data into the model :-", e);
    }
    return 0;
  }

  /**
   * Wraps the model's formatted output in a one-element list, using whatever values the last poll
   * set.
   */
  @Override
  public ArrayList<String> printResult(String monitorName) {
    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "printResult", "", "", "Method Started");
    
    ArrayList<String> strArrayList = new ArrayList<String>();
    // Only the literal "NaN", in any letter case, selects the model's overload that takes the
    // name; null or any other name uses the no-argument form.
    if (monitorName != null && monitorName.equalsIgnoreCase("NaN")){
        strArrayList.add(currentSpringBootModel.printResult(monitorName));
    }else{
      strArrayList.add(currentSpringBootModel.printResult());
    }
    return strArrayList;
  }
}
