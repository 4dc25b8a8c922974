/*
 * Turns JSON responses about application stages into per-stage models kept in maps that the caller
 * owns, keyed by a cleaned "appName>stageName" string. parseStagesJson walks an array of stage
 * records and skips SKIPPED ones. For each application ID it keeps the highest attempt ID seen per
 * stage ID, and unless the reader was built in summary mode it adds each record's counters into
 * the stage's running totals. parseStagesSummaryJson reads one quantile-summary object for a named
 * stage and adds the values at array positions 2, 3 and 4 into the _50, _75 and _95 fields of the
 * matching summary model. Both methods change and return the map they are given, so feeding
 * several responses into one map builds totals; the first rethrows failures after logging them,
 * the second only logs them.
 */
package com.dorrerio.monitoring.apache_spark;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds no stage data of its own: every result lives in the maps passed in. cmonLog, className and
 * the parser used by parseStagesSummaryJson are not declared here and come from
 * AbstarctDataReader.
 */
public class SparkAppStagesProcessDataReader extends AbstarctDataReader {

  /**
   * Fixed at construction: when true, parseStagesJson records only attempt IDs and running flags
   * and leaves every metric total untouched.
   */
  private boolean isSummary = false;

  /**
   * Array positions read from each quantile array in parseStagesSummaryJson: index 2 feeds the _50
   * fields, 3 the _75 fields and 4 the _95 fields. These are mutable instance fields, so changing
   * one on a reader shifts which element every later summary call reads.
   */
  int PERCENTILE_50 = 2;
  int PERCENTILE_75 = 3;
  int PERCENTILE_95 = 4;

  /**
   * Sets the inherited logger and class label used in every log line, and chooses the mode. A null
   * cmonLog makes the first parse call fail with NullPointerException at the debug-level check,
   * before any try block.
   */
  public SparkAppStagesProcessDataReader(CmonLog cmonLog, boolean isSummary) {
    this.cmonLog = cmonLog;
    this.className = "SparkAppStagesProcessDataReader";
    this.isSummary = isSummary;
  }

  /**
   * Parses jsonRecords as a JSON array of stage records and folds each one into stageMap, which is
   * changed in place and returned. The key is built from appName and the record's name, while
   * appID and isRunning are kept per application ID inside the model. Because the key leaves out
   * appID and stageId, records for several application IDs, attempts or stage IDs that share a
   * name collapse into one model. Any failure is logged with the full response and rethrown, and
   * updates from earlier records stay in the map.
   */
  @SuppressWarnings("unchecked")
  public Map<String, SparkApplicationStageModel> parseStagesJson(String jsonRecords, String appName, String appID, boolean isRunning, Map<String, SparkApplicationStageModel> stageMap) throws Exception {
    String methodName = "parseJobJson";
    // Logs the whole response only when the debug level is at least INFO; this check sits outside
    // the try, so a failure here skips the error log below.
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(this.className, methodName, "", "", "method called. Response = " + jsonRecords);
    try {

      // Reused across iterations and reassigned on every pass, either to a new model or to the one
      // already stored for the key.
      SparkApplicationStageModel stageModel = null;
      // The cast requires the top-level JSON value to be an array; an object throws
      // ClassCastException, which is logged and rethrown. An empty array returns stageMap
      // unchanged.
      JSONArray jsonRecordsAsArray = (JSONArray) new JSONParser().parse(jsonRecords);

      // Within one call the result does not depend on record order, because totals only add and
      // attempt IDs keep the maximum; order matters only for which records were applied before a
      // failure.
      for (int i = 0; i < jsonRecordsAsArray.size(); i++) {
        JSONObject jsonObject = (JSONObject) jsonRecordsAsArray.get(i);
        // name and stageId are required: a missing key makes toString throw NullPointerException,
        // which aborts the whole call, not just this record.
        String stageName = jsonObject.get("name").toString();
        String stageId = jsonObject.get("stageId").toString();
        // Spaces in appName become underscores. In the stage name, colons and spaces become
        // underscores and angle brackets are dropped, so the stage part never contains the ">"
        // separator. Example: app "Daily Load" and stage "count at <console>:25" give
        // "Daily_Load>count_at_console_25". Names differing only by ":" versus " " map to the same
        // key.
        String stageKey = appName.replaceAll(" ", "_") + ">" + stageName.replaceAll(":", "_").replaceAll(" ", "_").replaceAll(">", "").replaceAll("<", "");

        // Skipped stages are dropped before any model is created, so a stage seen only as SKIPPED
        // never appears in stageMap. The check ignores case and throws if status is missing.
        if (jsonObject.get("status").toString().equalsIgnoreCase("SKIPPED")) {
          continue;
        }

        // The first record for a key creates the model with its app name, key and stage name.
        // Later records, from this call or earlier calls on the same map, reuse it and keep adding
        // to its totals.
        if (stageMap.get(stageKey) == null) {
          stageModel = new SparkApplicationStageModel();
          stageModel.setAppName(appName);
          stageModel.setVector(stageKey);
          stageModel.setStageName(stageName);
          stageMap.put(stageKey, stageModel);
        } else {
          stageModel = stageMap.get(stageKey);
        }

        // Parsed after the model is stored, so a non-numeric attemptId throws
        // NumberFormatException but still leaves a new, empty model in stageMap.
        int attemptId = Integer.parseInt(jsonObject.get("attemptId").toString());

        // Each model keeps appID -> (stageId -> highest attemptId). The running flag is stored
        // only when an appID is first seen for this key, so later calls for the same appID with a
        // different isRunning value do not change it.
        if (stageModel.getAppIDstageAttemptId().get(appID) == null) {
          HashMap<String, Integer> stageIdAttemptIdMap = new HashMap<String, Integer>();
          stageIdAttemptIdMap.put(stageId, attemptId);
          stageModel.getAppIDstageAttemptId().put(appID, stageIdAttemptIdMap);
          stageModel.getAppIDIsRunning().put(appID, isRunning);
        } else {
          // The cast relies on the inner map being a HashMap, which holds for every inner map this
          // method inserts.
          HashMap<String, Integer> stageIdAttemptIdMap = (HashMap<String, Integer>) stageModel.getAppIDstageAttemptId().get(appID);
          if (stageIdAttemptIdMap.get(stageId) == null) {
            stageIdAttemptIdMap.put(stageId, attemptId);
          } else {
            // Only a larger attempt ID replaces the stored one. Example: attempts 0 then 1 for
            // stageId "7" store 1; attempts 1 then 0 keep 1.
            if (stageIdAttemptIdMap.get(stageId).intValue() < attemptId) // consider latest attempt.
              stageIdAttemptIdMap.put(stageId, attemptId);
          }
        }

        // Everything below only adds to totals; in summary mode a record contributes just its
        // attempt entry above. Totals are summed over every non-skipped record, whatever its
        // attempt ID, not only the latest attempt.
        if (!isSummary) {

          // Adds one per record whose status is active in any case, so this counts active stage
          // records for the key rather than reading a task count from the JSON.
          if (jsonObject.get("status").toString().equalsIgnoreCase("active")) {
            stageModel.setNumRunningTasks(stageModel.getNumRunningTasks() + 1);
          }

          // Each optional counter below follows one rule: an absent key leaves the total as it is,
          // and a present one is parsed and added. A value that is not a whole number, such as
          // 1.5, throws NumberFormatException and aborts the call.
          if (jsonObject.get("numActiveTasks") != null) {
            stageModel.setNumActiveTasks(stageModel.getNumActiveTasks() + Integer.parseInt(jsonObject.get("numActiveTasks").toString()));
          }

          if (jsonObject.get("numFailedTasks") != null) {
            stageModel.setNumFailedTasks(stageModel.getNumFailedTasks() + Integer.parseInt(jsonObject.get("numFailedTasks").toString()));
          }

          // Duration is added only when both timestamps are present, so a stage with no
          // completionTime contributes nothing. Both strings go through the shared destFormat
          // formatter of cm_apache_spark_rest_monitor, and a string it cannot parse throws and
          // aborts the call.
          if (jsonObject.get("submissionTime") != null && jsonObject.get("completionTime") != null) {
            String submissionTime = jsonObject.get("submissionTime").toString();
            String completionTime = jsonObject.get("completionTime").toString();

            Date stageStartTime = cm_apache_spark_rest_monitor.destFormat.parse(submissionTime);

            // Milliseconds between the two instants: a completion 5.5 seconds after submission
            // adds 5500, and several records for the key sum their durations.
            long stageDuration = cm_apache_spark_rest_monitor.destFormat.parse(completionTime).getTime() - stageStartTime.getTime();
            stageModel.setDuration(stageModel.getDuration() + stageDuration);

          }

          // Aggregated metrics by executor
          if (jsonObject.get("executorDeserializeTime") != null) {
            // Same rule, present means parsed and added. Each long total grows across records and
            // calls on one map, and an overflowing sum wraps without any error.
            stageModel.setExecutorDeserializeTime(stageModel.getExecutorDeserializeTime() + Long.parseLong(jsonObject.get("executorDeserializeTime").toString()));
          }

          if (jsonObject.get("executorDeserializeCpuTime") != null) {
            stageModel.setExecutorDeserializeCpuTime(stageModel.getExecutorDeserializeCpuTime() + Long.parseLong(jsonObject.get("executorDeserializeCpuTime").toString()));
          }

          if (jsonObject.get("executorRunTime") != null) {
            stageModel.setExecutorRunTime(stageModel.getExecutorRunTime() + Long.parseLong(jsonObject.get("executorRunTime").toString()));
          }

          if (jsonObject.get("executorCpuTime") != null) {
            stageModel.setExecutorCpuTime(stageModel.getExecutorCpuTime() + Long.parseLong(jsonObject.get("executorCpuTime").toString()));
          }

          if (jsonObject.get("resultSize") != null) {
            stageModel.setResultSize(stageModel.getResultSize() + Long.parseLong(jsonObject.get("resultSize").toString()));
          }

          if (jsonObject.get("jvmGcTime") != null) {
            stageModel.setJvmGcTime(stageModel.getJvmGcTime() + Long.parseLong(jsonObject.get("jvmGcTime").toString()));
          }

          if (jsonObject.get("resultSerializationTime") != null) {
            stageModel.setResultSerializationTime(stageModel.getResultSerializationTime() + Long.parseLong(jsonObject.get("resultSerializationTime").toString()));
          }

          if (jsonObject.get("memoryBytesSpilled") != null) {
            stageModel.setMemoryBytesSpilled(stageModel.getMemoryBytesSpilled() + Long.parseLong(jsonObject.get("memoryBytesSpilled").toString()));

          }

          if (jsonObject.get("diskBytesSpilled") != null) {
            stageModel.setDiskBytesSpilled(stageModel.getDiskBytesSpilled() + Long.parseLong(jsonObject.get("diskBytesSpilled").toString()));
          }

          if (jsonObject.get("peakExecutionMemory") != null) {
            stageModel.setPeakExecutionMemory(stageModel.getPeakExecutionMemory() + Long.parseLong(jsonObject.get("peakExecutionMemory").toString()));
          }

          if (jsonObject.get("inputBytes") != null) {
            stageModel.setInputBytes(stageModel.getInputBytes() + Long.parseLong(jsonObject.get("inputBytes").toString()));
          }

          if (jsonObject.get("inputRecords") != null) {
            stageModel.setInputRecords(stageModel.getInputRecords() + Long.parseLong(jsonObject.get("inputRecords").toString()));

          }

          if (jsonObject.get("outputBytes") != null) {
            stageModel.setOutputBytes(stageModel.getOutputBytes() + Long.parseLong(jsonObject.get("outputBytes").toString()));
          }

          if (jsonObject.get("outputRecords") != null) {
            stageModel.setOutputRecords(stageModel.getOutputRecords() + Long.parseLong(jsonObject.get("outputRecords").toString()));
          }

          // Shuffle counters are read as flat keys on the stage record itself, not from nested
          // shuffle objects as in the summary method below.
          if (jsonObject.get("shuffleRemoteBlocksFetched") != null) {
            stageModel.setShuffleRemoteBlocksFetched(stageModel.getShuffleRemoteBlocksFetched() + Long.parseLong(jsonObject.get("shuffleRemoteBlocksFetched").toString()));
          }

          if (jsonObject.get("shuffleLocalBlocksFetched") != null) {
            stageModel.setShuffleLocalBlocksFetched(stageModel.getShuffleLocalBlocksFetched() + Long.parseLong(jsonObject.get("shuffleLocalBlocksFetched").toString()));
          }

          if (jsonObject.get("shuffleFetchWaitTime") != null) {
            stageModel.setShuffleFetchWaitTime(stageModel.getShuffleFetchWaitTime() + Long.parseLong(jsonObject.get("shuffleFetchWaitTime").toString()));
          }

          if (jsonObject.get("shuffleRemoteBytesRead") != null) {
            stageModel.setShuffleRemoteBytesRead(stageModel.getShuffleRemoteBytesRead() + Long.parseLong(jsonObject.get("shuffleRemoteBytesRead").toString()));
          }

          if (jsonObject.get("shuffleRemoteBytesReadToDisk") != null) {
            stageModel.setShuffleRemoteBytesReadToDisk(stageModel.getShuffleRemoteBytesReadToDisk() + Long.parseLong(jsonObject.get("shuffleRemoteBytesReadToDisk").toString()));
          }

          if (jsonObject.get("shuffleLocalBytesRead") != null) {
            stageModel.setShuffleLocalBytesRead(stageModel.getShuffleLocalBytesRead() + Long.parseLong(jsonObject.get("shuffleLocalBytesRead").toString()));
          }

          if (jsonObject.get("shuffleReadBytes") != null) {
            stageModel.setShuffleReadBytes(stageModel.getShuffleReadBytes() + Long.parseLong(jsonObject.get("shuffleReadBytes").toString()));
          }

          if (jsonObject.get("shuffleReadRecords") != null) {
            stageModel.setShuffleReadRecords(stageModel.getShuffleReadRecords() + Long.parseLong(jsonObject.get("shuffleReadRecords").toString()));

          }

          if (jsonObject.get("shuffleWriteBytes") != null) {
            stageModel.setShuffleWriteBytes(stageModel.getShuffleWriteBytes() + Long.parseLong(jsonObject.get("shuffleWriteBytes").toString()));
          }

          if (jsonObject.get("shuffleWriteTime") != null) {
            stageModel.setShuffleWriteTime(stageModel.getShuffleWriteTime() + Long.parseLong(jsonObject.get("shuffleWriteTime").toString()));
          }

          if (jsonObject.get("shuffleWriteRecords") != null) {
            stageModel.setShuffleWriteRecords(stageModel.getShuffleWriteRecords() + Long.parseLong(jsonObject.get("shuffleWriteRecords").toString()));
          }

          // The memory keys from here on are looked up with an upper-case first letter exactly as
          // written; JSON lookups are case-sensitive, so a record using another spelling leaves
          // these totals unchanged.
          if (jsonObject.get("JVMHeapMemory") != null) {
            stageModel.setJVMHeapMemory(stageModel.getJVMHeapMemory() + Long.parseLong(jsonObject.get("JVMHeapMemory").toString()));

          }

          if (jsonObject.get("JVMOffHeapMemory") != null) {
            stageModel.setJVMOffHeapMemory(stageModel.getJVMOffHeapMemory() + Long.parseLong(jsonObject.get("JVMOffHeapMemory").toString()));

          }

          if (jsonObject.get("OnHeapExecutionMemory") != null) {
            stageModel.setOnHeapExecutionMemory(stageModel.getOnHeapExecutionMemory() + Long.parseLong(jsonObject.get("OnHeapExecutionMemory").toString()));

          }

          if (jsonObject.get("OffHeapExecutionMemory") != null) {
            stageModel.setOffHeapExecutionMemory(stageModel.getOffHeapExecutionMemory() + Long.parseLong(jsonObject.get("OffHeapExecutionMemory").toString()));

          }

          if (jsonObject.get("OnHeapStorageMemory") != null) {
            stageModel.setOnHeapStorageMemory(stageModel.getOnHeapStorageMemory() + Long.parseLong(jsonObject.get("OnHeapStorageMemory").toString()));

          }

          if (jsonObject.get("OffHeapStorageMemory") != null) {
            stageModel.setOffHeapStorageMemory(stageModel.getOffHeapStorageMemory() + Long.parseLong(jsonObject.get("OffHeapStorageMemory").toString()));

          }

          if (jsonObject.get("OnHeapUnifiedMemory") != null) {
            stageModel.setOnHeapUnifiedMemory(stageModel.getOnHeapUnifiedMemory() + Long.parseLong(jsonObject.get("OnHeapUnifiedMemory").toString()));

          }

          if (jsonObject.get("OffHeapUnifiedMemory") != null) {
            stageModel.setOffHeapUnifiedMemory(stageModel.getOffHeapUnifiedMemory() + Long.parseLong(jsonObject.get("OffHeapUnifiedMemory").toString()));

          }

          if (jsonObject.get("DirectPoolMemory") != null) {
            stageModel.setDirectPoolMemory(stageModel.getDirectPoolMemory() + Long.parseLong(jsonObject.get("DirectPoolMemory").toString()));
          }

          if (jsonObject.get("MappedPoolMemory") != null) {
            stageModel.setMappedPoolMemory(stageModel.getMappedPoolMemory() + Long.parseLong(jsonObject.get("MappedPoolMemory").toString()));

          }

          if (jsonObject.get("ProcessTreeJVMVMemory") != null) {
            stageModel.setProcessTreeJVMVMemory(stageModel.getProcessTreeJVMVMemory() + Long.parseLong(jsonObject.get("ProcessTreeJVMVMemory").toString()));

          }

          if (jsonObject.get("ProcessTreeJVMRSSMemory") != null) {
            stageModel.setProcessTreeJVMRSSMemory(stageModel.getProcessTreeJVMRSSMemory() + Long.parseLong(jsonObject.get("ProcessTreeJVMRSSMemory").toString()));

          }

          if (jsonObject.get("ProcessTreePythonVMemory") != null) {
            stageModel.setProcessTreePythonVMemory(stageModel.getProcessTreePythonVMemory() + Long.parseLong(jsonObject.get("ProcessTreePythonVMemory").toString()));
          }

          if (jsonObject.get("ProcessTreePythonRSSMemory") != null) {
            stageModel.setProcessTreePythonRSSMemory(stageModel.getProcessTreePythonRSSMemory() + Long.parseLong(jsonObject.get("ProcessTreePythonRSSMemory").toString()));

          }

          if (jsonObject.get("ProcessTreeOtherVMemory") != null) {

            stageModel.setProcessTreeOtherVMemory(stageModel.getProcessTreeOtherVMemory() + Long.parseLong(jsonObject.get("ProcessTreeOtherVMemory").toString()));
          }

          if (jsonObject.get("ProcessTreeOtherRSSMemory") != null) {

            stageModel.setProcessTreeOtherRSSMemory(stageModel.getProcessTreeOtherRSSMemory() + Long.parseLong(jsonObject.get("ProcessTreeOtherRSSMemory").toString()));
          }

          // GC counts and times follow the same add-if-present rule, so each holds the sum over
          // every matching record rather than a count for one attempt.
          if (jsonObject.get("MinorGCCount") != null) {
            stageModel.setMinorGCCount(stageModel.getMinorGCCount() + Long.parseLong(jsonObject.get("MinorGCCount").toString()));
          }

          if (jsonObject.get("MinorGCTime") != null) {
            stageModel.setMinorGCTime(stageModel.getMinorGCTime() + Long.parseLong(jsonObject.get("MinorGCTime").toString()));
          }

          if (jsonObject.get("MajorGCCount") != null) {
            stageModel.setMajorGCCount(stageModel.getMajorGCCount() + Long.parseLong(jsonObject.get("MajorGCCount").toString()));
          }

          if (jsonObject.get("MajorGCTime") != null) {
            stageModel.setMajorGCTime(stageModel.getMajorGCTime() + Long.parseLong(jsonObject.get("MajorGCTime").toString()));
          }

        }
      } // end loop

      // Returns the same map object that was passed in, now holding every non-skipped key seen.
      return stageMap;
    } catch (Exception e) {
      // Logs the full response with the exception, then rethrows the same exception, so the caller
      // sees the failure while models updated before it stay in stageMap.
      cmonLog.errorLog(this.className, methodName, "", "", "Caught exception in parsing response = " + jsonRecords + " Exception = " + e);
      throw e;
    }

  }


  /**
   * Adds one quantile-summary response for a single stage of appID into stageSummaryMap and
   * returns that same map. The caller supplies the stage name, and the key is built exactly as in
   * parseStagesJson, so both maps share keys for the same appName and stageName. Each call adds to
   * the stored values, so after n calls a _50 field holds the sum of n values read at position 2.
   * Exceptions raised while parsing are logged and not rethrown.
   */
  public Map<String, SparkApplicationStageSummaryModel> parseStagesSummaryJson(String jsonRecords, String appName, String stageName, String appID, Map<String, SparkApplicationStageSummaryModel> stageSummaryMap) throws Exception {
    String methodName = "parseJobJson";
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(this.className, methodName, "", "", "method called. Response = " + jsonRecords);

    try {
      SparkApplicationStageSummaryModel stageSummModel = null;
      // Same cleaning as parseStagesJson. Example: app "Daily Load" and stage "map at
      // Job.scala:12" give "Daily_Load>map_at_Job.scala_12".
      String stageSummaryKey = appName.replaceAll(" ", "_") + ">" + stageName.replaceAll(":", "_").replaceAll(" ", "_").replaceAll(">", "").replaceAll("<", "");

      // The model is registered before parsing, so a malformed response still leaves the key in
      // the map with no values added. Unlike stage models, this model gets no app name or key set
      // here.
      if (stageSummaryMap.get(stageSummaryKey) == null) {
        stageSummModel = new SparkApplicationStageSummaryModel();
        stageSummaryMap.put(stageSummaryKey, stageSummModel);
      } else {
        stageSummModel = stageSummaryMap.get(stageSummaryKey);
      }

      // Added on every call before parsing, even when the same appID was added earlier; whether
      // repeats are kept depends on the collection getAppIDSet returns.
      stageSummModel.getAppIDSet().add(appID);
      // The top-level value must be a JSON object whose metric keys map to arrays; any other type
      // throws ClassCastException, which the catch below logs.
      JSONObject jsonOfSummary = (JSONObject) parser.parse(jsonRecords);

      // Each block reads one array. When it is present, the elements at positions 2, 3 and 4 are
      // added as doubles to the _50, _75 and _95 fields, each only if the array is long enough.
      // Example: [1, 2, 3, 4, 5] adds 3, 4 and 5; [1, 2, 3, 4] adds 3 and 4 and leaves _95 as it
      // is; a missing key changes nothing.
      JSONArray array = (JSONArray) jsonOfSummary.get("executorDeserializeTime");

      if (array != null) {
        // The size check prevents IndexOutOfBoundsException, but a non-numeric element still
        // throws NumberFormatException and ends the call at that point, with earlier fields
        // already updated.
        if (array.size() > PERCENTILE_50) {
          stageSummModel.setExecutorDeserializeTime_50(stageSummModel.getExecutorDeserializeTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        }
        if (array.size() > PERCENTILE_75) {
          stageSummModel.setExecutorDeserializeTime_75(stageSummModel.getExecutorDeserializeTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        }
        if (array.size() > PERCENTILE_95)
          stageSummModel.setExecutorDeserializeTime_95(stageSummModel.getExecutorDeserializeTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("executorDeserializeCpuTime");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setExecutorDeserializeCpuTime_50(stageSummModel.getExecutorDeserializeCpuTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setExecutorDeserializeCpuTime_75(stageSummModel.getExecutorDeserializeCpuTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setExecutorDeserializeCpuTime_95(stageSummModel.getExecutorDeserializeCpuTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("executorRunTime");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setExecutorRunTime_50(stageSummModel.getExecutorRunTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setExecutorRunTime_75(stageSummModel.getExecutorRunTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setExecutorRunTime_95(stageSummModel.getExecutorRunTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("executorCpuTime");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setExecutorCpuTime_50(stageSummModel.getExecutorCpuTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setExecutorCpuTime_75(stageSummModel.getExecutorCpuTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setExecutorCpuTime_95(stageSummModel.getExecutorCpuTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("resultSize");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setResultSize_50(stageSummModel.getResultSize_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setResultSize_75(stageSummModel.getResultSize_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setResultSize_95(stageSummModel.getResultSize_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("jvmGcTime");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setJvmGcTime_50(stageSummModel.getJvmGcTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setJvmGcTime_75(stageSummModel.getJvmGcTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95) 
          stageSummModel.setJvmGcTime_95(stageSummModel.getJvmGcTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("resultSerializationTime");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setResultSerializationTime_50(stageSummModel.getResultSerializationTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setResultSerializationTime_75(stageSummModel.getResultSerializationTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setResultSerializationTime_95(stageSummModel.getResultSerializationTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      // gettingResultTime and schedulerDelay are read only here; parseStagesJson keeps no total
      // for either.
      array = (JSONArray) jsonOfSummary.get("gettingResultTime");

      if (array != null) {
        if (array.size() > PERCENTILE_50) 
          stageSummModel.setGettingResultTime_50(stageSummModel.getGettingResultTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setGettingResultTime_75(stageSummModel.getGettingResultTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setGettingResultTime_95(stageSummModel.getGettingResultTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("schedulerDelay");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setSchedulerDelay_50(stageSummModel.getSchedulerDelay_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setSchedulerDelay_75(stageSummModel.getSchedulerDelay_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setSchedulerDelay_95(stageSummModel.getSchedulerDelay_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("peakExecutionMemory");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setPeakExecutionMemory_50(stageSummModel.getPeakExecutionMemory_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setPeakExecutionMemory_75(stageSummModel.getPeakExecutionMemory_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setPeakExecutionMemory_95(stageSummModel.getPeakExecutionMemory_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("memoryBytesSpilled");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setMemoryBytesSpilled_50(stageSummModel.getMemoryBytesSpilled_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setMemoryBytesSpilled_75(stageSummModel.getMemoryBytesSpilled_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setMemoryBytesSpilled_95(stageSummModel.getMemoryBytesSpilled_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      array = (JSONArray) jsonOfSummary.get("diskBytesSpilled");

      if (array != null) {
        if (array.size() > PERCENTILE_50)
          stageSummModel.setDiskBytesSpilled_50(stageSummModel.getDiskBytesSpilled_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
        if (array.size() > PERCENTILE_75)
          stageSummModel.setDiskBytesSpilled_75(stageSummModel.getDiskBytesSpilled_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
        if (array.size() > PERCENTILE_95)
          stageSummModel.setDiskBytesSpilled_95(stageSummModel.getDiskBytesSpilled_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
      }

      // From here the arrays sit one level down, inside nested objects. When a nested object is
      // missing, every field it feeds is left untouched; its arrays follow the same position rule
      // as above.
      JSONObject jsonObject = (JSONObject) jsonOfSummary.get("inputMetrics");

      if (jsonObject != null) {

        array = (JSONArray) jsonObject.get("bytesRead");
        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setBytesRead_50(stageSummModel.getBytesRead_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setBytesRead_75(stageSummModel.getBytesRead_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setBytesRead_95(stageSummModel.getBytesRead_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("recordsRead");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setRecordsRead_50(stageSummModel.getRecordsRead_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setRecordsRead_75(stageSummModel.getRecordsRead_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setRecordsRead_95(stageSummModel.getRecordsRead_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }
      }

      jsonObject = (JSONObject) jsonOfSummary.get("outputMetrics");

      if (jsonObject != null) {
        array = (JSONArray) jsonObject.get("bytesWritten");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setBytesWritten_50(stageSummModel.getBytesWritten_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setBytesWritten_75(stageSummModel.getBytesWritten_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setBytesWritten_95(stageSummModel.getBytesWritten_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("recordsWritten");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setRecordsWritten_50(stageSummModel.getRecordsWritten_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setRecordsWritten_75(stageSummModel.getRecordsWritten_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setRecordsWritten_95(stageSummModel.getRecordsWritten_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }
      }

      // These keys differ from the flat counters in parseStagesJson, for example readBytes here
      // against shuffleReadBytes there, so the two maps are filled from different JSON shapes.
      jsonObject = (JSONObject) jsonOfSummary.get("shuffleReadMetrics");

      if (jsonObject != null) {
        array = (JSONArray) jsonObject.get("readBytes");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setReadBytes_50(stageSummModel.getReadBytes_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setReadBytes_75(stageSummModel.getReadBytes_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setReadBytes_95(stageSummModel.getReadBytes_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("readRecords");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setReadRecords_50(stageSummModel.getReadRecords_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setReadRecords_75(stageSummModel.getReadRecords_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setReadRecords_95(stageSummModel.getReadRecords_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("remoteBlocksFetched");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setRemoteBlocksFetched_50(stageSummModel.getRemoteBlocksFetched_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setRemoteBlocksFetched_75(stageSummModel.getRemoteBlocksFetched_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setRemoteBlocksFetched_95(stageSummModel.getRemoteBlocksFetched_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("localBlocksFetched");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setLocalBlocksFetched_50(stageSummModel.getLocalBlocksFetched_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setLocalBlocksFetched_75(stageSummModel.getLocalBlocksFetched_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setLocalBlocksFetched_95(stageSummModel.getLocalBlocksFetched_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("fetchWaitTime");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setFetchWaitTime_50(stageSummModel.getFetchWaitTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setFetchWaitTime_75(stageSummModel.getFetchWaitTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setFetchWaitTime_95(stageSummModel.getFetchWaitTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("remoteBytesRead");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setRemoteBytesRead_50(stageSummModel.getRemoteBytesRead_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setRemoteBytesRead_75(stageSummModel.getRemoteBytesRead_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setRemoteBytesRead_95(stageSummModel.getRemoteBytesRead_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("remoteBytesReadToDisk");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setRemoteBytesReadToDisk_50(stageSummModel.getRemoteBytesReadToDisk_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setRemoteBytesReadToDisk_75(stageSummModel.getRemoteBytesReadToDisk_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setRemoteBytesReadToDisk_95(stageSummModel.getRemoteBytesReadToDisk_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("totalBlocksFetched");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setTotalBlocksFetched_50(stageSummModel.getTotalBlocksFetched_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setTotalBlocksFetched_75(stageSummModel.getTotalBlocksFetched_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setTotalBlocksFetched_95(stageSummModel.getTotalBlocksFetched_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }
      }

      // Shuffle write arrays follow the same position and length rule as every block above.
      jsonObject = (JSONObject) jsonOfSummary.get("shuffleWriteMetrics");

      if (jsonObject != null) {
        array = (JSONArray) jsonObject.get("writeBytes");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setWriteBytes_50(stageSummModel.getWriteBytes_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setWriteBytes_75(stageSummModel.getWriteBytes_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setWriteBytes_95(stageSummModel.getWriteBytes_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("writeRecords");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setWriteRecords_50(stageSummModel.getWriteRecords_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setWriteRecords_75(stageSummModel.getWriteRecords_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setWriteRecords_95(stageSummModel.getWriteRecords_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }

        array = (JSONArray) jsonObject.get("writeTime");

        if (array != null) {
          if (array.size() > PERCENTILE_50)
            stageSummModel.setWriteTime_50(stageSummModel.getWriteTime_50() + Double.parseDouble(array.get(PERCENTILE_50).toString()));
          if (array.size() > PERCENTILE_75)
            stageSummModel.setWriteTime_75(stageSummModel.getWriteTime_75() + Double.parseDouble(array.get(PERCENTILE_75).toString()));
          if (array.size() > PERCENTILE_95)
            stageSummModel.setWriteTime_95(stageSummModel.getWriteTime_95() + Double.parseDouble(array.get(PERCENTILE_95).toString()));
        }
      }

    } catch (Exception e) {
      // Logs and swallows the exception: unlike parseStagesJson, the caller gets the map back
      // normally and cannot tell that part of this response was not added.
      cmonLog.errorLog(this.className, methodName, "", "", "Caught exception in parsing response = " + jsonRecords + " Exception = " + e);
    }

    // Returns the same map passed in, also after a caught failure, with any fields updated before
    // the failure kept.
    return stageSummaryMap;
  }


} // end class
