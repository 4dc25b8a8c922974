/*
 * Polls a REST API that lists DAGs under /api/v1/dags and streams one comma-separated line per
 * DAG, task, DAG run or task instance, depending on the -s option. parseOption must run first: it
 * fills the GenericRestConfiguration gRC and the fields that runOnce reads, such as statsType and
 * interval. Each pass of runOnce fetches the DAG list, then, by mode, fetches tasks, runs or
 * per-run task instances. It builds URLs through getRequestURL, turns each JSON array into an
 * id-to-URL-encoded-JSON map through parseResponse, and writes lines through sendData. For runs
 * and task instances, parseResponse records running items in dagVsdagRunVsStateMap, which runOnce
 * rotates into prevVecMap after each pass, so an item that stops running is reported for one more
 * pass only.
 */
package com.dorrerio.monitoring.airflow;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestTimeConversion;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class cm_airflow_dag_monitor extends cm_http_monitor_ex implements Monitor {

  private String className = "cm_airflow_dag_monitor";
  protected String URLTimeUnit = "ms";
  protected String monitorConfigRequest;
  protected String customTierServer;
  protected boolean isOverallEnable = false;
  private MonParameters monParam = null;
  private GenericRestConfiguration gRC = null;
  /**
   * The four values accepted by -s, compared case-insensitively. runOnce also passes "list" when
   * it asks for the DAG list URL, but getRequestURL picks that path because dagId is null, not
   * because of this value.
   */
  protected String DAG_LIST_STATS = "list";
  protected String DAG_TASK_STATS = "task";
  protected String DAG_RUN_STATS = "run";
  protected String DAG_TASK_INSTANCE_STATS = "taskInstance";
  /**
   * No default: -s is mandatory, parseOption stops the monitor without it.
   */
  protected String statsType;
  /**
   * Written as the second field of every output line.
   */
  protected int DBType = 5;
  /**
   * Host part of the base URL, set at the start of runOnce and written as the third field of every
   * line.
   */
  protected String Servername = null;
  /**
   * This field and ClusterName are the sixth and seventh fields of each line; string concatenation
   * writes an unset one as the text "null".
   */
  protected String EnviornmentName = null;
  protected String ClusterName = null;
  /**
   * Filled by parseResponse during a pass, keyed by each item's dag_id; runOnce moves it into
   * prevVecMap at the end of a run or task-instance pass.
   */
  protected HashMap<String, HashMap<String, String>> dagVsdagRunVsStateMap = new HashMap<>(); // now map contain only running dagRun against dag id

  /**
   * parseResponse reads this to decide whether a non-running item is still reported: it is only
   * when the previous pass recorded the same dag id and item id.
   */
  protected HashMap<String, HashMap<String, String>> prevVecMap = new HashMap<>(); // It contain map in which dag is key and value contain map in which dagRun is key and its values are state
  /**
   * Lower bound for the dagRuns start_date_gte filter; getRequestURL sets it to now minus the delay
   * interval before building each run URL.
   */
  long startTime = System.currentTimeMillis();
  /**
   * Applied to destFormat once, at the start of runOnce.
   */
  private TimeZone destTz = TimeZone.getTimeZone("GMT");
  /**
   * Static, so every instance shares this one formatter. The 'Z' suffix is literal text, so the
   * result is only correct while the zone is GMT, which runOnce sets before any URL is built. It
   * has no '+', which a query string would turn into a space.
   */
  public static SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
  /**
   * Holds the key:value pairs from -S plus the ${Host}, ${Port} and ${Protocol} entries from -l,
   * -m and -n; parseOption uses it to replace $-tokens in customTierServer.
   */
  protected HashMap<String, String> otherParamMap = new HashMap<>();

  /**
   * Used by main. monParam stays null, so runOnce keeps looping only because main sets isFromMain.
   */
  public cm_airflow_dag_monitor() {
    debugLogfileName = "cm_airflow_dag_monitor_debug";
    errorLogfileName = "cm_airflow_dag_monitor_error";
    setLogger(cmonLog);
    configureLogsAndParam(null);
  }

  /**
   * Takes monParam from the server. startMonitor then reads the arguments and the output stream
   * from the same server.
   */
  public cm_airflow_dag_monitor(Server server) {
    debugLogfileName = "cm_airflow_dag_monitor_debug";
    errorLogfileName = "cm_airflow_dag_monitor_error";
    this.server = server;
    this.monParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);
  }

  /**
   * Takes monParam from the executor. startMonitor uses the executor's arguments when server is
   * null.
   */
  public cm_airflow_dag_monitor(MonitorExecutor executor) {
    debugLogfileName = "cm_airflow_dag_monitor_debug";
    errorLogfileName = "cm_airflow_dag_monitor_error";
    this.executor = executor;
    this.monParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  /**
   * Standalone entry point: lines go to standard output, and runOnce starts only if the arguments
   * parse.
   */
  public static void main(String args[]) {
    cm_airflow_dag_monitor monitor = new cm_airflow_dag_monitor();
    monitor.isFromMain = true;

    // DataOutputStream adds nothing beyond wrapping System.out, so sendData output appears on the
    // console.
    monitor.outToClient = new DataOutputStream(System.out);

    if (monitor.parseOption(args)) {
      monitor.runOnce();
    }
  }

  /**
   * Runs in the agent. It takes the argument string from the server if one is set, otherwise from
   * the executor, splits it into an array with cmonUtils, and then parses and runs. A parse
   * failure is reported through usage and closeMonitor. An exception is only logged here.
   */
  public void startMonitor() {
    try {
      cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
      isFromMain = false;
      String arg = null;
      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
        // Only the server path sets outToClient here; the executor path leaves it unchanged.
        outToClient = server.outTOClient;
        arg = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
        arg = executor.getMonParameters().cmdArgs;
      }

      if (parseOption(cmonUtils.convertStringTOStringArray(arg))) {
        runOnce();
      } else {
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
        usage("Error in parsing arguments. Argument - " + arg);

        closeMonitor();
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
    }
  }

  /**
   * Every validation failure in parseOption comes through here. It logs the message as a critical
   * event, reports it through Utils.logErrorMsg with the error code shown, logs the full option
   * list, and then calls closeMonitor.
   */
  public void usage(String errMsg) {
    logEvent("Critical", errMsg);

    Utils.logErrorMsg(className, outToClient, "ERR_E197", errMsg, executor, cmonLog);

    logEvent("Critical", "Usage - java " + className + " -r/--<url>, -U/--<user>, " + "-P/--<pwd> -H/--<urlHeader>, -B/--<reqBody>, -W/--<proxyUrl>, -u/--<proxyUser>, -p/--<proxyPwd>, " + "-o/--<readTimeout>, -K/--<tokenMode>, -I/--<tokenType>, -A/--<tokenSource>, -h/--<tokenUrlHeader>, " + "-b/--<tokenReqBody>, -q/--<tokenUser>, -Q/--<tokenPwd>, -J/--<tokenReqType>, -g/--<tokenBufferTime>, " + "-G/--<isTokenBuffer>, -t/--<tokenJsonTag>, -E/--<tokenExpJsonTag>, -M/--<tokenTimeFormat>, " + "-d/--<delayTime>, -N/--<urlTimeFormat>, -C/--<vecPersistCount>, -y/--<monConfig>, -i/--<interval>, " + "-O/--<isVecOverall>, -X/--<vecPrefix>, -R/--<maxRetryCount>, -e/--<isEncryptPwd>, -D/--<isDebug>, " + "-S/--<apiFilter>, -c/--<cmd>, -a/--<cmdArg>, -l/--<host>, -m/--<port>, -n/--<protocol>");

    closeMonitor();
  }

  /**
   * Builds one endpoint from the base URL. A null dagId always selects the DAG list, whatever
   * statstype is. Ids are appended as given. For base B, dag "etl" and run "r1", the task-instance
   * case returns B/api/v1/dags/etl/dagRuns/r1/taskInstances. If dagId is set and statstype matches
   * none of the three values, the base URL comes back unchanged.
   */
  private String getRequestURL(String dagId, String dagRunId, String statstype) {
    String requestUrl = gRC.getBaseURL();

    if (dagId == null) { //get Dag List
      requestUrl += "/api/v1/dags";
    } else if (statstype.equalsIgnoreCase(DAG_TASK_STATS)) {
      requestUrl += "/api/v1/dags/" + dagId + "/tasks";
    } else if (statstype.equalsIgnoreCase(DAG_RUN_STATS)) {
      // The delay interval is in seconds; the default 14400 s becomes 14,400,000 ms, so the
      // filter starts four hours back.
      startTime = System.currentTimeMillis() - (gRC.getDelayInterval() * 1000);
      // startTime is also a field, so each run URL overwrites it; the Date is built from that
      // value.
      Date startDate = new Date(startTime); //converting long to date

      String filterDate;
      // destFormat is a shared static SimpleDateFormat, which is not thread-safe. Formatting and
      // setTimeZone in runOnce hold the same lock.
      synchronized (destFormat) {
        filterDate = "?start_date_gte=" + destFormat.format(startDate);
      }
      // The date filter supplies the '?', so order_by has to follow with '&'.
      requestUrl += "/api/v1/dags/" + dagId + "/dagRuns" + filterDate + "&order_by=state";
    } else if (statstype.equalsIgnoreCase(DAG_TASK_INSTANCE_STATS)) {
      requestUrl += "/api/v1/dags/" + dagId + "/dagRuns/" + dagRunId + "/taskInstances";
    }
    cmonLog.debugLog(className, "getRequestURL", "", "", "URL = " + requestUrl + " for state type =" + statstype);
    return requestUrl;

  }

  /**
   * Main polling loop. It sets the formatter zone and derives Servername once, then repeats while
   * monParam is not interrupted or the monitor was started from main. Each pass is timed so the
   * sleep at the end keeps passes about one interval apart. Any exception, including an interrupt
   * during the sleep, ends the loop through the catch at the bottom.
   */
  public void runOnce() {
    cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");

    try {

      synchronized (destFormat) {
        // Must happen before getRequestURL formats any date, because the pattern writes a literal
        // 'Z'.
        destFormat.setTimeZone(destTz);
      }

      // java.net.URL parses the base URL; a malformed one throws MalformedURLException, and the
      // outer catch logs it and calls closeMonitor.
      Servername = new URL(gRC.getBaseURL()).getHost();

      while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {

        //Check for testrun is ending , if yes, invoke close monitor
        if (isTestOver()) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor((byte) 0);
        }

        // Start of the pass, used below to subtract processing time from the sleep.
        long currentTime = System.currentTimeMillis(); //note current time

        // The DAG list is fetched on every pass, in every mode, because each mode iterates it.
        String requestURL = getRequestURL(null, null, DAG_LIST_STATS);
        String response = sendRequestToServer(requestURL, null);
        if (response == null) {
          cmonLog.errorLog(className, "runOnce", "", "", "No response found from DAG URL = " + requestURL);
          closeMonitor();
        }

        // check is false, so every array entry is kept, keyed by dag_id.
        HashMap<String, String> dagListMap = parseResponse(response, "dag_id", "dags", false);

        // parseResponse returns null when the "dags" key is missing and an empty map when the
        // array is empty; both are handled the same way.
        if (dagListMap == null || dagListMap.size() <= 0) {
          cmonLog.errorLog(className, "runOnce", "", "", "DAG List map is Empty for URL = " + requestURL);
           closeMonitor();
        }

        // These markers frame a pass only when monParam reports more than one sample, so a run
        // from main never writes them.
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_BEGIN\n");
        }

        // Each mode writes one line per item. The first field, 0, 1, 2 or 3, tells which kind of
        // item the line describes.
        if (statsType.equalsIgnoreCase(DAG_LIST_STATS)) {
          for (Map.Entry<String, String> m : dagListMap.entrySet()) {
//          DateValue = 0,DBType = 5,Servername,DAGName,null,EnvName,ClusterName,JsonResponse 
            String data = 0 + "," + DBType + "," + Servername + "," + m.getKey() + "," + null + "," + EnviornmentName + "," + ClusterName + "," + m.getValue() + "\n";
            sendData(data);
          }
        } else if (statsType.equalsIgnoreCase(DAG_TASK_STATS)) {

          // One task request per DAG. A failed or empty response skips only that DAG.
          for (Map.Entry<String, String> m : dagListMap.entrySet()) {
            String dagTaskRequestURL = getRequestURL(m.getKey(), null, DAG_TASK_STATS);
            String dagTaskResponse = sendRequestToServer(dagTaskRequestURL, null);
            if (dagTaskResponse == null) {
              cmonLog.errorLog(className, "runOnce", "", "", "No response found from DAG Task URL = " + dagTaskRequestURL);
              continue;
            }

            // Keyed by task_id; a repeated id in the array keeps the last entry.
            HashMap<String, String> dagTaskListMap = parseResponse(dagTaskResponse, "task_id", "tasks", false);

            if (dagTaskListMap == null || dagTaskListMap.size() <= 0) {
              cmonLog.errorLog(className, "runOnce", "", "", "DAG Task map is Empty for URL = " + dagTaskRequestURL);
               continue;
            } else {
              for (Map.Entry<String, String> mrun : dagTaskListMap.entrySet()) {
//          DateValue = 1,DBType = 5,Servername,TaskName,DAGName,EnvName,ClusterName,JsonResponse 
                String data = 1 + "," + DBType + "," + Servername + "," + mrun.getKey() + "," + m.getKey() + "," + EnviornmentName + "," + ClusterName + "," + mrun.getValue() + "\n";
                sendData(data);
              }
            }
          }
          
        } else if (statsType.equalsIgnoreCase(DAG_RUN_STATS) || statsType.equalsIgnoreCase(DAG_TASK_INSTANCE_STATS)) {

          // Both modes need the run list first; task-instance mode then makes a further request
          // for each run.
          for (Map.Entry<String, String> mDag : dagListMap.entrySet()) {
            // Each run URL recomputes startTime, so each DAG's filter window ends at the moment of
            // its own request.
            String dagRunRequestURL = getRequestURL(mDag.getKey(), null, DAG_RUN_STATS);
            String dagRunResponse = sendRequestToServer(dagRunRequestURL, null);
            if (dagRunResponse == null) {
               cmonLog.errorLog(className, "runOnce", "", "", "No response found from DAG Run URL = " + dagRunRequestURL);
              continue;
            }
            // check is true, so only running runs, and runs recorded as running in the previous
            // pass, come back; runs without a state field are skipped.
            HashMap<String, String> dagRunListMap = parseResponse(dagRunResponse, "dag_run_id", "dag_runs", true);

            if (dagRunListMap == null || dagRunListMap.size() <= 0) {
             cmonLog.errorLog(className, "runOnce", "", "", "DAG Run map is Empty for URL = " + dagRunRequestURL);
               continue;
            } else {
              for (Map.Entry<String, String> mrun : dagRunListMap.entrySet()) {
                String runId = mrun.getKey();
                if (statsType.equalsIgnoreCase(DAG_RUN_STATS)) {
//          DateValue = 2,DBType = 5,Servername,DAGRunName,DAGName,EnvName,ClusterName,JsonResponse 
                  String data = 2 + "," + DBType + "," + Servername + "," + mrun.getKey() + "," + mDag.getKey() + "," + EnviornmentName + "," + ClusterName + "," + mrun.getValue() + "\n";
                  sendData(data);
                } else {
                  // One request per kept run. A failure below continues with the next run, not the
                  // next DAG.
                  String dagTaskInstanceRequestURL = getRequestURL(mDag.getKey(), runId, DAG_TASK_INSTANCE_STATS);
                  String dagTaskInstanceResponse = sendRequestToServer(dagTaskInstanceRequestURL, null);
                  if (dagTaskInstanceResponse == null) {
                    cmonLog.errorLog(className, "runOnce", "", "", "No response found from DAG Task Instance URL = " + dagTaskInstanceRequestURL);
                    continue;
                  }
                  // Also filtered with check true, and the instance ids are recorded under the
                  // instance's dag_id. In this mode the inner map for a DAG therefore holds run
                  // ids from the run fetch and task ids from this fetch.
                  HashMap<String, String> dagTaskInstanceListMap = parseResponse(dagTaskInstanceResponse, "task_id", "task_instances", true);

                  if (dagTaskInstanceListMap == null || dagTaskInstanceListMap.size() <= 0) {
                    cmonLog.errorLog(className, "runOnce", "", "", "DAG Task Instance map is Empty for URL = " + dagTaskInstanceRequestURL);
                    continue;
                  } else {
                    for (Map.Entry<String, String> minstnace : dagTaskInstanceListMap.entrySet()) {
//          DateValue = 3,DBType = 5,Servername,TaskName,DAGRunName,EnvName,ClusterName,JsonResponse 
                      String data = 3 + "," + DBType + "," + Servername + "," + minstnace.getKey() + "," + mrun.getKey() + "," + EnviornmentName + "," + ClusterName + "," + minstnace.getValue() + "\n";
                      sendData(data);
                    }
                  }
                }
              }
            }
          }
          
          //data has been sent to NS so we need to clear map 
          //clear dag vs map<dagRunId vs state> 
          prevVecMap.clear();
          // putAll copies references to the inner maps, and clearing dagVsdagRunVsStateMap
          // afterwards leaves those inner maps intact in prevVecMap. Trace: run r1 is running in
          // pass 1 and is recorded. In pass 2 its state is success, prevVecMap has etl→{r1}, so it
          // is sent once and not recorded again. In pass 3 it is dropped. The list and task modes
          // never reach this rotation.
          prevVecMap.putAll(dagVsdagRunVsStateMap); //copy latest map to prev map
          dagVsdagRunVsStateMap.clear();

        }

        // Closes the frame opened by SAMPLE_BEGIN under the same condition.
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }

        long currentTime1 = System.currentTimeMillis();

        // With an interval of 60000 ms and a pass that took 2500 ms, the sleep is 57500 ms.
        long sleepTime = this.interval;

        // A pass measured at 0 ms keeps the full interval.
        if (currentTime1 - currentTime > 0) {
          sleepTime = this.interval - (currentTime1 - currentTime);
        }

        cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + (currentTime1 - currentTime) + ", sleep interval = " + sleepTime);

        // A pass longer than the interval gives a negative value, so the next pass starts at once.
        if (sleepTime > 0) {
          Thread.sleep(sleepTime);
        }
      }
    } catch (Exception e) {
      // Covers failures from any step of the pass, including the interrupt raised by Thread.sleep.
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
      closeMonitor();
    }
  }

 //parse the data and check if state is running then send it to NS or not  
  private HashMap<String, String> parseResponse(String response, String statstype, String RootObject, boolean check) {
    // Despite its name, statstype is the JSON field used as each item's key, and RootObject is the
    // key of the array to read. Returns id → URL-encoded JSON, or null when RootObject is absent.
    // After an exception it returns the entries collected so far. With check set, it also filters
    // by state and updates dagVsdagRunVsStateMap.
    cmonLog.debugLog(className, "parseResponse", "", "", "method called. statstype = " + statstype + ", RootObject = " + RootObject + ", Response = " + response);

    HashMap<String, String> dagList = new HashMap<>();
    // One map per call, shared by all items of the call. It is stored by reference in
    // dagVsdagRunVsStateMap, so ids added later in the same call show up there too.
    HashMap<String, String> dagRunMap = new HashMap<>();

    // Set only when check is true, and carried from one item to the next.
    String dagId = "";
    try {
      JSONObject data;
      JSONParser parser = new JSONParser();
      // Malformed JSON throws ParseException, and a top-level array throws ClassCastException;
      // both land in the catch below.
      data = (JSONObject) parser.parse(response);
      JSONArray arrayList = (JSONArray) data.get(RootObject);

      if (arrayList == null) {
        cmonLog.errorLog(className, "runOnce", "", "", "DAG Array is Empty for Statstype = " + statstype + ", RootObject = " + RootObject + ", Response = " + response);

        return null;
      }

      for (int i = 0; i <arrayList.size(); i++) {

        JSONObject tempObj = (JSONObject) arrayList.get(i);
        // A missing id field makes toString throw, which stops the rest of the array; the entries
        // already collected are still returned.
        String dagRunId = tempObj.get(statstype).toString();
        String jsonData;
        if (check) { // true in case of dag runs / task instances
          // With check set, items without a state are dropped entirely: no line and no record.
          if (tempObj.get("state") == null) {
            continue;
          }
          // The comparison below ignores case, so "RUNNING" also counts as running.
          String state = tempObj.get("state").toString();
          dagId = tempObj.get("dag_id").toString(); //get dag id from dag run object
                     
          if (!state.equalsIgnoreCase("running")) { //if not running check for same DAG Id and same DAGRun Id exist on prev map if true then send this data to NS
            if (prevVecMap.get(dagId) != null && prevVecMap.get(dagId).get(dagRunId) != null) {
              // The one-argument URLEncoder.encode uses the platform's default charset.
              jsonData = URLEncoder.encode(tempObj.toJSONString());
            } else { //if not exist then ignore the data
              continue;
            }
          } else {
            // Only running ids enter dagRunMap and so carry over to the next pass.
            dagRunMap.put(dagRunId, state);
            jsonData = URLEncoder.encode(tempObj.toJSONString());
          }
          // Reached for non-running items too, so a DAG can be registered with an empty inner map.
          if (dagVsdagRunVsStateMap.get(dagId) == null) { // keep the running dag runs against the dag id
            dagVsdagRunVsStateMap.put(dagId, dagRunMap);
          } else {
            dagVsdagRunVsStateMap.get(dagId).putAll(dagRunMap); //in case of dag map is not empty
          }
        } else { //no check just simply make map(id vs data) of it and send 
          jsonData = URLEncoder.encode(tempObj.toJSONString());
        }

        // A repeated id replaces the earlier entry, so the last occurrence in the array wins.
        dagList.put(dagRunId, jsonData);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseResponse", "", "", "statstype = " + statstype + "RootObject = " + RootObject + "Caught exception in parsing response = " + response, e);
    }
    return dagList;
  }

  /**
   * Reads getopt-style short and long options into gRC and this monitor's fields, then checks how
   * the options combine and decrypts passwords if -e was given. It returns false only when an
   * exception escapes or -d is not a number. Failed combination checks report through usage
   * instead.
   */
  public boolean parseOption(String[] options) {

    // Takes the configuration object from getGenericRestConfiguration; every option below writes
    // into it.
    gRC = getGenericRestConfiguration();
    // Default delay of 4 × 60 × 60 = 14400 seconds; -d replaces it.
    gRC.setDelayInterval(4 * 60 * 60);

    try {
      boolean urlSet = false;
      boolean userSet = false;
      boolean pwdSet = false;
      boolean urlHeaderSet = false;
      boolean reqBodySet = false;
      boolean proxyUrlSet = false;
      boolean proxyUserSet = false;
      boolean proxyPwdSet = false;
      boolean readtimeoutSet = false;
      boolean tokenModeSet = false;
      boolean tokenSourceSet = false;
      boolean tokenTypeSet = false;
      boolean tokenUrlHeaderSet = false;
      boolean tokenReqBodySet = false;
      boolean tokenUserSet = false;
      boolean tokenPwdSet = false;
      boolean tokenReqTypeSet = false;
      boolean tokenBufferTimeSet = false;
      boolean tokenJsonTagSet = false;
      boolean tokenExpJsonTagSet = false;
      boolean tokenTimeFormatSet = false;
      boolean delayTimeSet = false;
      boolean urlTimeUnitSet = false;
      boolean vecPersistCountSet = false;
      boolean monConfigSet = false;
      boolean isOverallSet = false;
      boolean intervalSet = false;
      boolean customTierSet = false;
      boolean maxRetryCountSet = false;
      boolean otherParamSet = false;
      boolean cmdSet = false;
      boolean cmdArgSet = false;
      boolean hostSet = false;
      boolean portSet = false;
      boolean protocolSet = false;
      boolean tokenClientIdSet = false;
      boolean tokenClientSecretSet = false;
      boolean tierSet = false;
      boolean serverSet = false;
      // This local flag shadows the statsType field, so the option value is written through
      // this.statsType.
      boolean statsType = false;
      int isTokenBuffer = 0;
      int isDebug = 0;
      int isEncrypt = 0;

      // Forty-three entries, indexes 0 to 42; the array size must grow with any new option.
      LongOpt[] longopts = new LongOpt[43];

      longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
      longopts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[3] = new LongOpt("urlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'H');
      longopts[4] = new LongOpt("reqBody", LongOpt.REQUIRED_ARGUMENT, null, 'B');
      longopts[5] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'W');
      longopts[6] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[7] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
      longopts[8] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[9] = new LongOpt("tokenMode", LongOpt.REQUIRED_ARGUMENT, null, 'K');
      longopts[10] = new LongOpt("tokenSource", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[11] = new LongOpt("tokenType", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[12] = new LongOpt("tokenUrlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'h');
      longopts[13] = new LongOpt("tokenReqBody", LongOpt.REQUIRED_ARGUMENT, null, 'b');
      longopts[14] = new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'q');
      longopts[15] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
      longopts[16] = new LongOpt("tokenReqType", LongOpt.REQUIRED_ARGUMENT, null, 'J');
      longopts[17] = new LongOpt("tokenBufferTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[18] = new LongOpt("isTokenBuffer", LongOpt.NO_ARGUMENT, null, 'G');
      longopts[19] = new LongOpt("tokenJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[20] = new LongOpt("tokenExpJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'E');
      longopts[21] = new LongOpt("tokenTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      longopts[22] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[23] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
      longopts[24] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[25] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
      longopts[26] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[27] = new LongOpt("isVecOverall", LongOpt.NO_ARGUMENT, null, 'O');
      longopts[28] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[29] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[30] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
      longopts[31] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[32] = new LongOpt("apiFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
      longopts[33] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[34] = new LongOpt("cmdArg", LongOpt.REQUIRED_ARGUMENT, null, 'a');
      longopts[35] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[36] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[37] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[38] = new LongOpt("clientId", LongOpt.REQUIRED_ARGUMENT, null, 'k');
      longopts[39] = new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'z');
      longopts[40] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[41] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'w');
      longopts[42] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 's');

      // A letter followed by ':' takes an argument. G, O, e and D are bare flags. This string must
      // stay in step with the LongOpt entries.
      Getopt getOpt = new Getopt(className, options, "r:U:P:H:B:W:u:p:o:K:A:I:h:b:q:Q:J:g:t:E:M:d:N:C:y:i:X:R:S:c:a:l:m:n:k:z:T:w:s:GOeD", longopts);

      // Turns off getopt's own error printing; unknown options come back as '?' and are ignored
      // below.
      getOpt.setOpterr(false);

      int code;

      while ((code = getOpt.getopt()) != -1) {
        switch (code) {

          case 'r':
            gRC.setBaseURL(getAndCheckOptArg(urlSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting base URL = " + gRC.getBaseURL());
            urlSet = true;
            break;
          case 'U':
            gRC.setUserName(getAndCheckOptArg(userSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL user name = " + gRC.getUserName());
            userSet = true;
            break;
          case 'P':  
            gRC.setPassword(getAndCheckOptArg(pwdSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Request URL password set successfully.");
            pwdSet = true;
            break;
          case 's':
            // Like every call below, this passes the option's earlier set flag to
            // getAndCheckOptArg.
            this.statsType = getAndCheckOptArg(statsType, code, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "statType = " + this.statsType);
            statsType = true;
            break;
          case 'S':
            // "a:1,b:2" gives a=1 and b=2; "c:1:2" splits into three parts and "d" into one, so
            // both are dropped.
            String tagArr[] = getAndCheckOptArg(otherParamSet, code, getOpt).split(",");

            for (String ln : tagArr) {
              String param[] = ln.split(":");
              if (param.length == 2) {
                otherParamMap.put(param[0], param[1]);
              }
            }
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Other Parameter map = " + otherParamMap);
            otherParamSet = true;
            break;
          case 'e':
            gRC.setEncryptedPassword(true);
            isEncrypt = 1;
            break;
          case 'o':
            try {
              // A non-numeric value is logged and leaves urlTimeout at its prior value.
              urlTimeout = Integer.parseInt(getAndCheckOptArg(readtimeoutSet, code, getOpt));

              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL response Timeout = " + urlTimeout);
              readtimeoutSet = true;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
            }
            break;
          case 'y':
            // The value arrives URL-encoded and is decoded as UTF-8.
            monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(monConfigSet, code, getOpt), "UTF-8");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
            monConfigSet = true;
            break;
          case 'D':
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
            isDebug = 1;
            break;
          case 'H':
            // Headers are split on commas, so a comma cannot appear inside a single header.
            gRC.setURLHeadersList(Arrays.asList(getAndCheckOptArg(urlHeaderSet, code, getOpt).split(",")));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting request URL headers. Request URL headers = " + gRC.getURLHeadersList());
            urlHeaderSet = true;
            break;
          case 'C':
            // No local catch: a non-numeric value reaches the outer catch, and parseOption returns
            // false.
            this.maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Delete vector occurence count = " + this.maxVecPersistCount);
            vecPersistCountSet = true;
            break;
          case 'K':
            // Parsed as a short; the range 1 to 4 is enforced after the loop.
            gRC.setTokenMode(Short.parseShort(getAndCheckOptArg(tokenModeSet, code, getOpt)));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Token Mode is set to " + gRC.getTokenMode());
            tokenModeSet = true;
            break;
          case 'A':
            gRC.setTokenArgument(getAndCheckOptArg(tokenSourceSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Token argument passed = " + gRC.getTokenArgument());
            tokenSourceSet = true;
            break;
          case 'I':
            gRC.setTokenAPI(getAndCheckOptArg(tokenTypeSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Token API is set to " + gRC.getTokenAPI());
            tokenTypeSet = true;
            break;
          case 'h':
            gRC.setTokenRequestHeaders(Arrays.asList(getAndCheckOptArg(tokenUrlHeaderSet, code, getOpt).split(",")));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url headers = " + gRC.getTokenRequestHeaders());
            tokenUrlHeaderSet = true;
            break;
          case 'b':
            gRC.setTokenRequestBody(getAndCheckOptArg(tokenReqBodySet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token request body = " + gRC.getTokenRequestBody());
            tokenReqBodySet = true;
            break;
          case 'W':
            String proxyUrl = getAndCheckOptArg(proxyUrlSet, code, getOpt);
            // "proxyhost:3128" gives host proxyhost and port 3128. With no colon, usage is called
            // and the [1] index then throws into the outer catch.
            String[] proxyUrlSplit = proxyUrl.split(":");

            if (proxyUrlSplit.length < 2) {
              usage("Invalid Proxy URL: " + proxyUrl + ".\r\n" + "Proxy Url should contain Proxy IP and Port as = IP:Port");
            }

            gRC.setProxyHost(proxyUrlSplit[0]);

            try {
              gRC.setProxyPort(Integer.parseInt(proxyUrlSplit[1]));
            } catch (NumberFormatException e) {
              usage("Invalid Poxy Port: " + proxyUrlSplit[1] + "\r\n"
                      + "Port should be numeric and value should be less then 65535.");
            }

            proxyUrlSet = true;
            break;
          case 'u':
            gRC.setProxyUser(getAndCheckOptArg(proxyUserSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Username = " + gRC.getProxyUser());
            proxyUserSet = true;
            break;
          case 'p':
            gRC.setProxyPassword(getAndCheckOptArg(proxyPwdSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Password.");
            proxyPwdSet = true;
            break;
          case 'q':
            gRC.setTokenUserName(getAndCheckOptArg(tokenUserSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token URL user name = " + gRC.getTokenUserName());
            tokenUserSet = true;
            break;
          case 'Q':
            gRC.setTokenPassword(getAndCheckOptArg(tokenPwdSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Token URL password set successfully.");
            tokenPwdSet = true;
            break;
          case 'J':
            gRC.setTokenRequestType(getAndCheckOptArg(tokenReqTypeSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token request type = " + gRC.getTokenRequestType());
            tokenReqTypeSet = true;
            break;
          case 'g':
            gRC.setTokenBufferPeriod(getAndCheckOptArg(tokenBufferTimeSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expired period = " + gRC.getTokenBufferPeriod());
            tokenBufferTimeSet = true;
            break;
          case 'G':
            gRC.setEnableBufferPeriod(true);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Is buffer Period enable = " + gRC.isEnableBufferPeriod());
            isTokenBuffer = 1;
            break;
          case 't':
            gRC.setTokenURLJsonPath(getAndCheckOptArg(tokenJsonTagSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token url json path = " + gRC.getTokenURLJsonPath());
            tokenJsonTagSet = true;
            break;
          case 'E':
            gRC.setTokenExpireJsonPath(getAndCheckOptArg(tokenExpJsonTagSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting tokenExpireJsonPath = " + gRC.getTokenExpireJsonPath());
            tokenExpJsonTagSet = true;
            break;
          case 'M':
            gRC.setTokenTimeFormat(getAndCheckOptArg(tokenTimeFormatSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting token expire time format = " + gRC.getTokenTimeFormat());
            tokenTimeFormatSet = true;
            break;
          case 'd':
            try {
              // Seconds, as getRequestURL multiplies this value by 1000. A non-numeric value
              // returns false at once.
              gRC.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayTimeSet, code, getOpt)));

              cmonLog.debugLogAlways(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = " + gRC.getDelayInterval());
              delayTimeSet = true;
            } catch (Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
              return false;
            }

            break;
          case 'N':
            this.URLTimeUnit = getAndCheckOptArg(urlTimeUnitSet, code, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "URL Time Unit = " + this.URLTimeUnit);
            urlTimeUnitSet = true;
            break;
          case 'O':
            this.isOverallEnable = true;
            isOverallSet = true;
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting overall data enabled.");
            break;
          case 'X':
            this.customTierServer = getAndCheckOptArg(customTierSet, code, getOpt);
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Custom tier server = " + this.customTierServer);
            customTierSet = true;
            break;
          case 'R':
            try {
              // A non-numeric value keeps the previous maxRetryConnection.
              maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryCountSet, code, getOpt));

              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
              maxRetryCountSet = true;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);

              break;
            }
            break;
          case 'i':
            try {
              // cmonUtils.ValidateInterval decides whether the value is accepted; if it throws,
              // the previous interval stays.
              this.interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, code, getOpt));
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + this.interval);
              intervalSet = true;
            } catch (Exception e) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + this.interval);
              break;
            }

            break;
          case 'l':
            gRC.setHost(getAndCheckOptArg(hostSet, code, getOpt));
            // Stored under ${Host} so a -X value can refer to it.
            otherParamMap.put("${Host}", gRC.getHost());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Host = " + gRC.getHost());
            hostSet = true;
            break;
          case 'c':
            gRC.setCommand(getAndCheckOptArg(cmdSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Command = " + gRC.getCommand());
            cmdSet = true;
            break;
          case 'a':
            // The one-argument decode uses the platform's default charset. The substring then
            // strips the first and last characters, so "'x y'" becomes x y. A decoded value
            // shorter than two characters throws into the outer catch.
            String commandArgs = URLDecoder.decode(getAndCheckOptArg(cmdArgSet, code, getOpt));

            commandArgs = commandArgs.substring(1, commandArgs.length() - 1);

            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting command arguments = " + commandArgs);
            gRC.setCommandArgument(commandArgs);
            cmdArgSet = true;
            break;
          case 'm':
            String port = getAndCheckOptArg(portSet, code, getOpt);
            // Stored before parsing, so a non-numeric port still lands in the map before parseInt
            // throws into the outer catch.
            otherParamMap.put("${Port}", port);
            gRC.setPort(Integer.parseInt(port));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Port = " + gRC.getPort());
            portSet = true;
            break;
          case 'n':
            gRC.setProtocol(getAndCheckOptArg(protocolSet, code, getOpt));
            otherParamMap.put("${Protocol}", gRC.getProtocol());
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Protocol = " + gRC.getProtocol());
            protocolSet = true;
            break;
          case 'k':
            gRC.setClientId(getAndCheckOptArg(tokenClientIdSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting ClientId = " + gRC.getClientId());
            tokenClientIdSet = true;
            break;
          case 'z':
            gRC.setClientSecret(getAndCheckOptArg(tokenClientSecretSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "ClientSecret set successfully.");
            tokenClientSecretSet = true;
            break;
          case 'T':
            gRC.setTier(getAndCheckOptArg(tierSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting tier = " + gRC.getTier());
            tierSet = true;
            break;
          case 'w':
            gRC.setServer(getAndCheckOptArg(serverSet, code, getOpt));
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting server = " + gRC.getServer());
            serverSet = true;
            break;
          
          // Unknown options are only logged, so parsing goes on.
          case '?':
            cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
            break;

          default:
            break;
        }
      }
      //request type is always GET
      gRC.setUrlRequestType("GET");

      // Splits the -X value on '>' and replaces each part that starts with '$' using
      // otherParamMap. For example, -X "T>${Host}" with -l h1 gives "T>h1". Parts with no map
      // entry, or an empty one, stay as written. Keys given with -S must include the '$' to match.
      if (this.customTierServer != null && !this.customTierServer.equals("")) { //replace $parameters of custom tier with values from other param map

        String[] splitValue = this.customTierServer.split(">");

        if (splitValue.length > 0) {
          for (String val : splitValue) {
            if (!val.equals("") && val.startsWith("$")) {

              String value = otherParamMap.get(val);

              if (value != null && !value.equals("")) {
                this.customTierServer = this.customTierServer.replace(val, value);
              }
            }
          }

          cmonLog.debugLogAlways(className, "parseOption", "", "", "Custom tier server after update = " + this.customTierServer);
        }
      }

      // Checked after the loop, so -s may appear anywhere among the options.
      if (!statsType)
        usage("-s/--<statsType> is mandatory.");

      if (cmdArgSet && !cmdSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E168", "Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.", executor, cmonLog);
        usage("Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.");
      }

      // Exclusive-or: exactly one of user and password is an error, and both or neither pass.
      if ((userSet && !pwdSet) || (!userSet && pwdSet)) {
        Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either [--user or --pwd] is missing", executor, cmonLog);
        usage("Both -U/--<user> and -P/--<pwd> is required if any of them is configured.");
      }

      // With a proxy, its user and password must come as a pair; without one, neither may be
      // given.
      if (proxyUrlSet) {
        if ((proxyUserSet && !proxyPwdSet) || (!proxyUserSet && proxyPwdSet)) {
          Utils.logErrorMsg(className, outToClient, "ERR_E123", "Either -u/--<proxyUser> or -s/--<proxyPwd> is missing.", executor, cmonLog);
          usage("Either -u/--<proxyUser> or -p/--<proxyPwd> is missing.");
        }
      } else if (proxyUserSet || proxyPwdSet) {
        Utils.logErrorMsg(className, outToClient, "ERR_E190", "-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.", executor, cmonLog);
        usage("-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.");
      }

      // Without -K, any token option, including -G, is an error.
      if (!tokenModeSet) {
        if (tokenSourceSet || tokenTypeSet || tokenUrlHeaderSet || tokenReqBodySet || tokenUserSet || tokenPwdSet || tokenReqTypeSet || tokenBufferTimeSet || isTokenBuffer != 0 || tokenJsonTagSet || tokenExpJsonTagSet || tokenTimeFormatSet) {
          Utils.logErrorMsg(className, outToClient, "ERR_E197", "Mandatory option -K/--<tokenMode> is required when token related fields are passed.", executor, cmonLog);
          usage("Mandatory option -K/--<tokenMode> is required when token related fields are passed.");
        }
      } else {
        // Only modes 1 to 4 pass this check.
        if (gRC.getTokenMode() <= 0 || gRC.getTokenMode() > 4) {
          Utils.logErrorMsg(className, outToClient, "ERR_E197", "Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.", executor, cmonLog);
          usage("Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.");
        }

        if ((!tokenSourceSet) && (gRC.getTokenMode() == 4) && (!gRC.getTokenAPI().equalsIgnoreCase("azure"))) {
          Utils.logErrorMsg(className, outToClient, "ERR_E196", "-A/--<tokenSource> is mandatory option for token mode = ", executor, cmonLog);
          usage("-A/--<tokenSource> is mandatory option for token mode = " + gRC.getTokenMode());
        }

        // Modes 1 and 2 take only -A among the token options.
        if ((gRC.getTokenMode() == 1) || (gRC.getTokenMode() == 2)) {
          if (tokenTypeSet || tokenUrlHeaderSet || tokenReqBodySet || tokenUserSet || tokenPwdSet || tokenReqTypeSet || tokenBufferTimeSet || isTokenBuffer != 0 || tokenJsonTagSet || tokenExpJsonTagSet || tokenTimeFormatSet) {
            Utils.logErrorMsg(className, outToClient, "ERR_E196", "No url related settings are required for -K/--<tokenMode> = 1 and 2.", executor, cmonLog);
            usage("No url related settings are required for -K/--<tokenMode> = 1 and 2.");
          }
        } else { // tokenMode other than 1 and 2
          // A buffer period needs -G. Its value is converted to milliseconds using the -M format
          // and stored on the token object.
          if (tokenBufferTimeSet) {
            if (isTokenBuffer == 0) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "-G/--<isTokenBuffer> is required in case of buffer period is configured.", executor, cmonLog);
              usage("-G/--<isTokenBuffer> is required in case of buffer period is configured.");
            } else {
              long duration = GenericRestTimeConversion.getTimeInMilliSecond(gRC.getTokenBufferPeriod(), gRC.getTokenTimeFormat());

              getTokenDTOObj().setBufferPeriod(duration);
            }
          }

          // Mode 3 requires -t, takes -q and -Q as a pair, takes exactly one of -E and -g, and
          // uses the token argument as the request URL.
          if (gRC.getTokenMode() == 3) {
            if (tokenTypeSet) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "-I/--<tokenType> not required in case of token mode", executor, cmonLog);
              usage("-I/--<tokenType> not required in case of token mode = 3");
            }

            if (!tokenJsonTagSet) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "-t/--<tokenJsonTag> is mandatory option for token mode", executor, cmonLog);
              usage("-t/--<tokenJsonTag> is mandatory option for token mode = " + gRC.getTokenMode());
            }

            if ((tokenUserSet && !tokenPwdSet) || (!tokenUserSet && tokenPwdSet)) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured", executor, cmonLog);
              usage("Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured.");
            }

            // True when neither or both are set; exactly one of them passes.
            if ((!tokenExpJsonTagSet && !tokenBufferTimeSet) || (tokenExpJsonTagSet && tokenBufferTimeSet)) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode", executor, cmonLog);
              usage("Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode = " + gRC.getTokenMode());
            }

            gRC.setRequestUrl(gRC.getTokenArgument());
          } else if (gRC.getTokenMode() == 4) {
            if (!tokenTypeSet) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "-I/--<tokenType> is missing.", executor, cmonLog);
              usage("-I/--<tokenType> is missing.");
            }

            if (gRC.getTokenAPI().equalsIgnoreCase("gcp") && tokenBufferTimeSet) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "Token buffer period is not required when getting token from GCP api", executor, cmonLog);
              usage("Token buffer period is not required when getting token from GCP api.");
            }

            if (!gRC.getTokenAPI().equalsIgnoreCase("gcp") && !gRC.getTokenAPI().equalsIgnoreCase("cf")) {
              Utils.logErrorMsg(className, outToClient, "ERR_E197", "Configured api is not implemented yet. Currently only GCP & CF api is implemented", executor, cmonLog);
              usage("Configured api is not implemented yet. Currently only GCP & CF api is implemented.");
            }
          } else {
            Utils.logErrorMsg(className, outToClient, "ERR_E197", "-K/--<tokenMode> is wrong. Provide correct tokenMode.", executor, cmonLog);
            usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
          }
        }
      }

      // Runs after all options are read, so the position of -e on the command line does not
      // matter. Only the proxy and token passwords are decrypted here; for the main password, -e
      // only sets the encrypted flag on gRC.
      if (isEncrypt != 0) {
        if (proxyPwdSet) {
          String decyrptedPwd = cmonUtils.decryptText(gRC.getProxyPassword());
          gRC.setProxyPassword(decyrptedPwd);
        }
        if (tokenPwdSet) {
          String decyrptedPwd = cmonUtils.decryptText(gRC.getTokenPassword());
          gRC.setTokenPassword(decyrptedPwd);
        }
      }

      return true;
    } catch (Exception e) {
      // Also reached by number-format errors in -C, -K and -m, so any of them makes parseOption
      // return false.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = "
              + e);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;
    }
  }

}
