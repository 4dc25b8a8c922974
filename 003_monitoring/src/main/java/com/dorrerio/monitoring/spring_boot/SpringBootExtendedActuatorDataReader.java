/*
 * Collects a fixed set of actuator metrics each cycle and keeps the latest values in one shared
 * model. Each metric name from metricArray becomes a SpringBootExecutor task on the executor held
 * by the configuration's reference type. The results are collected in submission order and then
 * handed to parseAndSetMetricDataInModel. That method matches each JSON body by its "name" field
 * and converts it into a model setter call. printResult then reports from the same model, so it
 * shows whatever the last parse left there. initialize from the base class must run first, since
 * every method logs through cmonLog.
 */
package com.dorrerio.monitoring.spring_boot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SpringBootExtendedActuatorDataReader extends SpringDataReader
{
  private String className = "SpringBootExtendedActuatorDataReader";
  private SpringBootMonConfig configuration = null;
  /**
   * Rebuilt at the start of every cycle over the shared executor and set back to null in the
   * finally block, so it never holds onto one cycle's tasks after that cycle ends.
   */
  CompletionService<String> completionService = null;
  
  /**
   * One model instance is reused across cycles. clear() is called on it at the start of each
   * parse, and each parsed metric then overwrites its own field.
   */
  private SpringBootActuatorExtendedModel currentSpringBootModel = new SpringBootActuatorExtendedModel();
  
  private double getValueFromJsonOBJ(JSONObject jsonOBJ)
  {
    cmonLog.debugLog(className, "getValueFromJsonOBJ", "", "", "Method called, Metric JSON ="+jsonOBJ);
    // Uses the first measurement that has both a "statistic" and a "value", whatever that
    // statistic is. For measurements
    // [{"statistic":"COUNT","value":12},{"statistic":"TOTAL_TIME","value":3.4}] it returns 12.0.
    // It returns NaN for an empty list, for a list with no usable entry, or for any exception,
    // such as a missing "measurements" key.
    try
    {
      JSONArray values = (JSONArray)jsonOBJ.get("measurements");
      if(values.size() == 0)
      {
        cmonLog.error(className, "getValueFromJsonOBJ", "No measurement found in json obbject :- " + jsonOBJ);
        return Double.NaN;
      }
      
      for(int i=0; i<values.size(); i++)
      {
        JSONObject jsonOBJ_1 = (JSONObject)values.get(i);
        if(jsonOBJ_1.get("statistic") == null || jsonOBJ_1.get("value") == null)
          continue;
        Object metricDataObj = jsonOBJ_1.get("value");
        // Concatenating with "" turns either a Long or a Double from the JSON parser into text
        // that parseDouble accepts.
        return Double.parseDouble(metricDataObj+"");
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getValueFromJsonOBJ", "", "", "Exception in metric JSON object :- "+jsonOBJ, ex);
    }
    return Double.NaN;
  }
  
  
  //this to get avg
  private double getAvgValueFromJsonOBJ(JSONObject jsonOBJ)
  {
    // Divides the TOTAL_TIME value by the COUNT value and ignores every other statistic. For COUNT
    // 4 and TOTAL_TIME 2.0 it returns 0.5. If a statistic appears twice, the later one wins. A
    // COUNT or TOTAL_TIME entry with no value throws, and that gives NaN.
    cmonLog.debugLog(className, "getAvgValueFromJsonOBJ", "", "", "Method called, Metric JSON ="+jsonOBJ);
    try
    {
      JSONArray values = (JSONArray)jsonOBJ.get("measurements");
      if(values.size() == 0)
      {
        cmonLog.error(className, "getAvgValueFromJsonOBJ", "No measurement found in json obbject :- " + jsonOBJ);
        return Double.NaN;
      }

      double totalTimeValue;
      double countValue;

      totalTimeValue = 0;
      countValue = 0;

      for(int i=0; i<values.size(); i++)
      {
        JSONObject jsonOBJ_1 = (JSONObject)values.get(i);
        if(jsonOBJ_1.get("statistic") == null)
          continue;
        if(jsonOBJ_1.get("statistic").equals("COUNT"))
        {
          countValue = Double.parseDouble(jsonOBJ_1.get("value").toString());
          cmonLog.debugLog(className, "getAvgValueFromJsonOBJ", "", "", "Count = "+countValue);
        }
        else if(jsonOBJ_1.get("statistic").equals("TOTAL_TIME"))
        {
          totalTimeValue = Double.parseDouble(jsonOBJ_1.get("value").toString());
          cmonLog.debugLog(className, "getAvgValueFromJsonOBJ", "", "", "Total Time = "+totalTimeValue);
        }
      }
      // When COUNT is missing or zero, the method returns NaN rather than dividing by zero.
      if(countValue > 0)
      {
        return (totalTimeValue / countValue);
        
      }
      return Double.NaN;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getAvgValueFromJsonOBJ", "", "", "Exception in metric JSON object :- "+jsonOBJ, ex);
    }
    return Double.NaN; 
  }

  /**
   * Each name is appended to the base URL after a slash, and this order also sets the order of the
   * results. Each of the 25 names here has a matching branch in parseAndSetMetricDataInModel. A
   * response whose "name" matches no branch is fetched but ignored, so a new name also needs a new
   * branch.
   */
  private String[] metricArray = {"jvm.memory.max", "tomcat.global.request", "jvm.gc.memory.promoted", "tomcat.cache.hit", 
              "system.load.average.1m", "tomcat.cache.access", "jvm.memory.used", "jvm.gc.max.data.size", "jvm.gc.pause", 
              "jvm.memory.committed", "jvm.buffer.memory.used", "tomcat.sessions.created", "system.cpu.usage", "jvm.gc.memory.allocated", 
              "tomcat.global.error", "tomcat.sessions.expired", "tomcat.threads.current", "jvm.threads.live", "tomcat.sessions.rejected", 
              "process.cpu.usage", "tomcat.threads.busy", "tomcat.sessions.active.current", "jvm.buffer.total.capacity", "jvm.buffer.count", 
              "jvm.gc.live.data.size"};
  
  
  public SpringBootExtendedActuatorDataReader(SpringBootMonConfig configuration)
  {
    this.configuration = configuration;
  }
  
  @Override
  protected boolean parseResponseStrAndSetData(JSONObject response)
  {
    cmonLog.debugLog(className, "parseResponseStrAndSetData", "", "", "Method called.");
    
    JSONObject jsonOBJ = null;
    List<Future<String>> responseStr = null;

    try
    {
      // A null executor means no task can be submitted, so the cycle ends with false before any
      // request is made.
      if(configuration.getRefrenceType().exes == null)
      {
        cmonLog.errorLog(className, "parseResponseStrAndSetData", "", "", "It seems monitor and executor both has been stopped. hence stop further processing.");
        return false;
      }
      
      completionService = new ExecutorCompletionService<String>(configuration.getRefrenceType().exes);
      
      jsonOBJ = null;
      responseStr = new ArrayList<Future<String>>();

      for(int i=0; i<metricArray.length; i++)
      {
        // For example, the metric "jvm.gc.pause" is requested from the base URL followed by
        // "/jvm.gc.pause".
        String threadURL = configuration.getBaseURL()+"/"+metricArray[i];
        Future<String> e = completionService.submit(new SpringBootExecutor(threadURL, configuration.getRefrenceType()));
        responseStr.add(e);
      }

      ArrayList<String> springActuatorAllData = new ArrayList<String>();
      // Results are read in submission order, and each get() blocks until that request is done.
      // A failed request leaves a null entry, which is skipped later. An interrupt makes the
      // whole cycle return false with no model update.
      for (int i = 0, size = responseStr.size(); i < size; i++) 
      {
        try
        {
          // Here i always equals the current list size, so add(i, ...) appends. This keeps
          // position i lined up with metricArray[i] for the error log.
          springActuatorAllData.add(i, responseStr.get(i).get());
        }
        catch(ExecutionException ee)
        {
          cmonLog.stackTraceLog(className, "parseResponseStrAndSetData", "", "", "Exception in metric request :- " + metricArray[i], ee);
          springActuatorAllData.add(i, null);
        }
      }

      if (springActuatorAllData.size() == 0)
      {
        cmonLog.errorLog(className, "parseResponseStrAndSetData", "", "", "Data list size = 0 .");
        return false;
      }
      
      // The cycle's result is whatever the model update returns.
      return parseAndSetMetricDataInModel(springActuatorAllData);
      
    }
    catch(Exception ex)
    {
      // Restores the interrupt flag that the exception cleared, so the calling thread can still
      // see that it was interrupted.
      if (ex instanceof InterruptedException)
        Thread.currentThread().interrupt();
      // Cancels every submitted request with interruption, so that unfinished ones stop holding
      // executor threads. Cancelling a future that has already completed has no effect.
      if (responseStr != null)
      {
        for (Future<String> future : responseStr)
          future.cancel(true);
      }
      cmonLog.stackTraceLog(className, "parseResponseStrAndSetData", "", "", "Exception in parsing response :-", ex);
      return false;
    }
    finally
    {
      jsonOBJ = null;
      completionService = null;
    }
  }
  
  
  private boolean parseAndSetMetricDataInModel(ArrayList<String> genericActuatorAllData)
  {
    cmonLog.debugLog(className, "parseAndSetMetricDataInModel", "", "", "Method called.");
    try
    {
      // Every entry in the list is handled independently. An entry is skipped when getJSONObject
      // gives null for it or when the JSON has no "name". If an exception stops the loop, the
      // method returns false, and the fields already set in this pass stay in the model.
      currentSpringBootModel.clear();
      for (String genericActuatorMetricData : genericActuatorAllData)
      {
        JSONObject jsonMetricOBJ = configuration.getRefrenceType().getJSONObject(genericActuatorMetricData);
        if(jsonMetricOBJ == null)
          continue;
        
        String metricName = (String) jsonMetricOBJ.get("name");
        if(metricName == null)
          continue;
        
        else if(metricName.equalsIgnoreCase("jvm.memory.max"))
        {
          // Byte values are divided by 1024*1024 to give megabytes, so 536870912 becomes 512.0. A
          // NaN from a failed read stays NaN after the division.
          currentSpringBootModel.setJv_max_memory(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("system.load.average.1m"))
        {
          currentSpringBootModel.setSystem_load_average(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("jvm.gc.memory.promoted"))
        {
          currentSpringBootModel.setJvm_gc_memory_promoted(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("tomcat.global.request"))
        {
          currentSpringBootModel.setTomcat_global_request(getValueFromJsonOBJ(jsonMetricOBJ));
          // The same tomcat.global.request JSON feeds two fields: the first measurement becomes
          // the request figure, and TOTAL_TIME divided by COUNT becomes the average response time.
          currentSpringBootModel.setTomcat_avg_response_time(getAvgValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("tomcat.cache.hit"))
        {
          currentSpringBootModel.setTomcat_cache_hit(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("tomcat.cache.access"))
        {
          currentSpringBootModel.setTomcat_cache_access(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("jvm.memory.used"))
        {
          currentSpringBootModel.setJvm_memory_used(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("jvm.gc.max.data.size"))
        {
          currentSpringBootModel.setJvm_gc_max_data_size(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("jvm.gc.pause"))
        {
          // The GC pause is stored as an average per pause (TOTAL_TIME divided by COUNT), not as
          // the first measurement.
          currentSpringBootModel.setJvm_gc_pause(getAvgValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("jvm.memory.committed"))
        {
          currentSpringBootModel.setJvm_memory_committed(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("jvm.buffer.memory.used"))
        {
          currentSpringBootModel.setJvm_buffer_memory_used(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("tomcat.sessions.created"))
        {
          currentSpringBootModel.setTomcat_sessions_created(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("jvm.gc.memory.allocated"))
        {
          currentSpringBootModel.setJvm_gc_memory_allocated(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("tomcat.global.error"))
        {
          currentSpringBootModel.setTomcat_global_error(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("tomcat.sessions.expired"))
        {
          currentSpringBootModel.setTomcat_sessions_expired(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("tomcat.threads.current"))
        {
          currentSpringBootModel.setTomcat_threads_current(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("jvm.threads.live"))
        {
          currentSpringBootModel.setJvm_threads_live(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("tomcat.sessions.rejected"))
        {
          currentSpringBootModel.setTomcat_sessions_rejected(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("process.cpu.usage"))
        {
          currentSpringBootModel.setProcess_cpu_usage(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("tomcat.threads.busy"))
        {
          currentSpringBootModel.setTomcat_threads_busy(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("tomcat.sessions.active.current"))
        {
          currentSpringBootModel.setTomcat_sessions_active_current(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("jvm.buffer.total.capacity"))
        {
          currentSpringBootModel.setJvm_buffer_total_capacity(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("jvm.buffer.count"))
        {
          currentSpringBootModel.setJvm_buffer_count(getValueFromJsonOBJ(jsonMetricOBJ));
        }
        else if(metricName.equalsIgnoreCase("jvm.gc.live.data.size"))
        {
          currentSpringBootModel.setJvm_gc_live_data_size(getValueFromJsonOBJ(jsonMetricOBJ) / (1024*1024));
        }
        else if(metricName.equalsIgnoreCase("system.cpu.usage"))
        {
          currentSpringBootModel.setSystem_cpu_usage(getValueFromJsonOBJ(jsonMetricOBJ));
        } 
      }
      
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseAndSetMetricDataInModel", "", "", "Exception in parsing and setting data into the model :-", ex);
      return false;
    }
  }

  @Override
  public ArrayList<String> printResult(String isCollectorConnected)
  {
    cmonLog.debugLog(className,"printResult", "", "", "Method Started");

    ArrayList<String> arrayList = new ArrayList<>();

    // The argument is passed on to the model's one-argument printResult only when it equals "NaN",
    // ignoring case. A null or any other value uses the no-argument form. Either way the result is
    // a list of exactly one line.
    if(isCollectorConnected != null && isCollectorConnected.equalsIgnoreCase("NaN"))
      arrayList.add(currentSpringBootModel.printResult(isCollectorConnected));
    else
      arrayList.add(currentSpringBootModel.printResult());

    return arrayList;
  }
  
}
