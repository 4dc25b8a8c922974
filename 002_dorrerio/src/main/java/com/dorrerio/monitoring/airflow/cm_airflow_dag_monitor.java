/*
 * Polls a DAG scheduler's REST API (the /api/v1/dags resource and its tasks, dagRuns and
 * taskInstances sub-resources) and sends one comma-separated record per item to the monitoring
 * client. parseOption reads getopt-style arguments into a GenericRestConfiguration and checks
 * option combinations. runOnce then loops: each pass fetches the DAG list and, depending on the -s
 * stats type, either reports that list or makes one more request per DAG (and one per run, for
 * task instances). getRequestURL builds each endpoint from the base URL and, for dag runs, moves
 * startTime so that only runs started inside the delay window are requested. parseResponse turns
 * each response array into an id-to-encoded-JSON map and, for dag runs, records running states in
 * two maps that runOnce swaps after each pass, so a run that stops running is reported once more
 * before it drops out. parseOption must run before runOnce, because runOnce reads
 * genericRestConfig and statsType, which parseOption sets.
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
import java.util.Set;
import java.util.TimeZone;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Works both as a stand-alone program (main) and as an agent-driven Monitor (startMonitor); in
 * both cases the arguments go through parseOption and the sampling goes through runOnce.
 */
public class cm_airflow_dag_monitor extends cm_http_monitor_ex implements Monitor {

  /**
   * Passed as the class argument of every log call and used as the program name given to Getopt.
   */
  private String className = cm_airflow_dag_monitor.class.getSimpleName();
  /**
   * Set by -N; no other code here reads it.
   */
  protected String URLTimeUnit = "ms";
  /**
   * Holds the -y value after URL-decoding it as UTF-8.
   */
  protected String monitorConfigRequest;
  protected String customTierServer;
  /**
   * Set to true by -O and never reset here.
   */
  protected boolean isOverallEnable = false;
  private MonParameters monParam = null;
  private GenericRestConfiguration genericRestConfig = null;
  /**
   * These four values are the accepted -s stats types and the request types for getRequestURL;
   * both comparisons ignore case, so "RUN" matches "run".
   */
  protected String DAG_LIST_STATS = "list";
  protected String DAG_TASK_STATS = "task";
  protected String DAG_RUN_STATS  = "run";
  protected String DAG_TASK_INSTANCE_STATS = "taskInstance";

  /**
   * Set by the mandatory -s option; runOnce compares it against the DAG_* constants, so it has to
   * be non-null before runOnce starts.
   */
  protected String statsType;
  /**
   * Always written as the second field of every record.
   */
  protected int DBType = 5;
  /**
   * Filled in runOnce from the host part of the base URL and written as the third field of every
   * record.
   */
  protected String Servername = null;
  /**
   * Written as the sixth and seventh fields; nothing in this class assigns these two fields, so
   * they are emitted as whatever value they hold.
   */
  protected String EnviornmentName = null;
  protected String ClusterName = null;

  /**
   * Maps a dag id to a map of run id to state, filled during the current pass by parseResponse,
   * but only from items whose state is "running".
   */
  protected HashMap<String, HashMap<String, String>> dagVsdagRunVsStateMap = new HashMap<>();
  /**
   * Holds the previous pass's copy of dagVsdagRunVsStateMap; parseResponse reads it to decide
   * whether a run that is no longer running still gets reported.
   */
  protected HashMap<String, HashMap<String, String>> prevVecMap = new HashMap<>();

  /**
   * Lower bound for the dag-run query; getRequestURL sets it to now minus the delay interval
   * before building each dag-run URL.
   */
  long startTime = System.currentTimeMillis();

  /**
   * The GMT zone that runOnce applies to destFormat before the first request.
   */
  private TimeZone destTz = TimeZone.getTimeZone("GMT");
  /**
   * Static, so every instance shares it; SimpleDateFormat is not thread-safe, which is why each
   * use below is wrapped in synchronized (destFormat). The literal '+00:00' in the pattern only
   * reads correctly because the zone is forced to GMT in runOnce.
   */
  public static SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'");
  /**
   * Holds placeholder values such as ${Host}, ${Port} and ${Protocol} from -l, -m and -n, plus any
   * key:value pairs from -S; it is used to expand the -X tier string.
   */
  protected HashMap<String, String> otherParamMap = new HashMap<String, String>();

  /**
   * Used by main: it passes null parameters, so monParam stays null and the main loop keeps going
   * only because of isFromMain.
   */
  public cm_airflow_dag_monitor() {
    debugLogfileName = "cm_airflow_dag_monitor_debug";
    errorLogfileName = "cm_airflow_dag_monitor_error";

    setLogger(cmonLog);
    configureLogsAndParam(null);
  }
  
  /**
   * Used when the agent runs the monitor on its own thread. The Server's parameters become
   * monParam, and startMonitor later reads its output stream and command arguments.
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
   * Used when a MonitorExecutor drives the monitor; monParam comes from the executor, and
   * startMonitor reads the command arguments from it.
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
   * Command-line entry point: it parses args and then samples until closeMonitor stops it.
   */
  public static void main(String args[]) {
    cm_airflow_dag_monitor monitor = new cm_airflow_dag_monitor();
    // With isFromMain true, the runOnce loop condition holds even though monParam is null.
    monitor.isFromMain = true;
    // Records go to standard output instead of an agent socket.
    monitor.outToClient = new DataOutputStream(System.out);

    // runOnce starts only after a successful parse, because it relies on genericRestConfig and
    // statsType.
    if (monitor.parseOption(args))
      monitor.runOnce();
  }

  /**
   * Agent entry point. It picks the argument string from the Server if one is present, otherwise
   * from the executor, then parses it and samples; a parse failure leads to usage, which closes
   * the monitor, and then to one more closeMonitor call.
   */
  @Override
  public void startMonitor() {
	try {
	if (cmonLog.debugLevel >= CmonLog.INFO)  
		cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
	// Cleared so that the runOnce loop depends only on monParam's interrupt state.
	isFromMain = false;  

	String command = null;
	// A non-null server means thread mode, where records are written to the server's client
	// stream; in executor mode outToClient is left as it is.
	if (server != null) { // monitor runs on a separate Thread
	  cmonLog.debugLog(className, "startMonitor", "", "", "Method called. Running on a separate Thread args = " + server.monParameters.cmdArgs);
	  outToClient = server.outTOClient;
	  command = server.monParameters.cmdArgs;
	} else { // monitor runs from MonitorExecutor
	  cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
	  command = executor.getMonParameters().cmdArgs;
	}

	// The single command string is split into an array so the same getopt parsing serves both main
	// and agent launches.
	if (parseOption(cmonUtils.convertStringTOStringArray(command))) {
	    runOnce();
	} else {
	  cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
	  usage("Error in parsing arguments. Argument - " + command);
	  closeMonitor();
	}
     } catch (Exception e) {
	cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      }
  }

  /**
   * Reports msg as a critical event and as error ERR_E197, prints the full option list, then
   * closes the monitor; every validation failure in parseOption ends up here.
   */
  @Override
  public void usage(String msg) {
    logEvent("Critical", msg);
    Utils.logErrorMsg(className, outToClient, "ERR_E197", msg, executor, cmonLog);
    // The letters listed here follow the getopt string in parseOption; -k, -z, -T, -w and -s are
    // accepted there but are not listed in this text.
    logEvent("Critical", "Usage - java " + className + " -r/--<url>, -U/--<user>, -P/--<pwd> -H/--<urlHeader>, -B/--<reqBody>, -W/--<proxyUrl>, -u/--<proxyUser>, -p/--<proxyPwd>, -o/--<readTimeout>, -K/--<tokenMode>, -I/--<tokenType>, -A/--<tokenSource>, -h/--<tokenUrlHeader>, -b/--<tokenReqBody>, -q/--<tokenUser>, -Q/--<tokenPwd>, -J/--<tokenReqType>, -g/--<tokenBufferTime>, -G/--<isTokenBuffer>, -t/--<tokenJsonTag>, -E/--<tokenExpJsonTag>, -M/--<tokenTimeFormat>, -d/--<delayTime>, -N/--<urlTimeFormat>, -C/--<vecPersistCount>, -y/--<monConfig>, -i/--<interval>, -O/--<isVecOverall>, -X/--<vecPrefix>, -R/--<maxRetryCount>, -e/--<isEncryptPwd>, -D/--<isDebug>, -S/--<apiFilter>, -c/--<cmd>, -a/--<cmdArg>, -l/--<host>, -m/--<port>, -n/--<protocol>");
    closeMonitor();
  }


   /**
    * Builds the endpoint for one request type. A null dagName always gives the DAG list, whatever
    * requestType is. With dagName "etl" and type "run" the result is the base URL followed by
    * /api/v1/dags/etl/dagRuns?start_date_gte=<time>&order_by=state. A non-null dagName with a type
    * outside the three handled ones returns the bare base URL.
    */
   private String getRequestURL (String dagName, String dagRunId, String requestType){
	 String urlString  = genericRestConfig.getBaseURL();
	 // runOnce passes null only for the list request, so this branch must stay first.
	 if(dagName == null)
		urlString += "/api/v1/dags";
	 else if(requestType.equalsIgnoreCase(DAG_TASK_STATS))// add dag name here 
		urlString += "/api/v1/dags/"+ dagName + "/tasks";
	else if(requestType.equalsIgnoreCase(DAG_RUN_STATS)){// add dag name here 
                // only fetch dag runs started after startTime
		// The window start is set to now minus the delay interval, which is in seconds. With the
		// default 14400 s, every dag-run request asks only for runs started in the last 4 hours.
		startTime = System.currentTimeMillis() - (genericRestConfig.getDelayInterval() * 1000);
		// The delay interval is in seconds, so it is multiplied by 1000 to give milliseconds. The
		// default of 14400 s gives 14,400,000 ms, and each run request then asks for runs started
		// in the last 4 hours. startTime is overwritten on every run request, not once per pass.
		Date date = new Date(startTime);
		String argumentstart;
		// Locked because destFormat is static and shared by every instance and thread.
		synchronized (destFormat) {
			argumentstart = "?start_date_gte=" + destFormat.format(date);
		}
		// The result is sorted by state on the server side; parseResponse does not rely on that
		// order, because it keys its result by run id.
		urlString  += "/api/v1/dags/"+ dagName + "/dagRuns" + argumentstart + "&order_by=state";
	} else if (requestType.equalsIgnoreCase(DAG_TASK_INSTANCE_STATS)){
		// dagRunId is the dag_run_id value taken from the run response; it identifies which run's
		// task instances are wanted.
		urlString  += "/api/v1/dags/"+ dagName + "/dagRuns/" + dagRunId + "/taskInstances";
	}

	if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "getRequestURL", "", "", "URL = " + urlString + " for state type =" + requestType);
   // Only the dag-run branch changes any state (startTime); the other branches just concatenate
   // strings.
   return urlString;
  }

  /**
   * Sampling loop. Each pass fetches the DAG list, emits records for the configured stats type,
   * optionally brackets them with SAMPLE_BEGIN/SAMPLE_END, and then sleeps for whatever is left of
   * the interval. Any exception is logged and closes the monitor.
   */
  @Override
  public void runOnce() {
	if (cmonLog.debugLevel >= CmonLog.INFO)
	      cmonLog.debugLog(className, "runOnce", "", "", "method called.");
    try {

	// set time zone to GMT
	synchronized (destFormat) {
		// Forces the timestamps in start_date_gte to GMT, which matches the literal +00:00 offset
		// in the pattern.
		destFormat.setTimeZone(destTz);
	}
	// Only the host goes into records: a base URL whose authority is host1:8080 gives "host1". A
	// malformed base URL throws here, which ends runOnce through the outer catch.
	Servername = new URL(genericRestConfig.getBaseURL()).getHost();

    /* Main Loop */
    while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
      // Checked at the top of every pass, before any request is made, so a finished test does not
      // start another round of requests.
      if (isTestOver()) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
          closeMonitor((byte)0);
      }
	// Marks the start of the pass so the sleep below can subtract the time the requests took.
	long startTimeOftheSample = System.currentTimeMillis();
	// fetch dag list first
	String dagListUrl = getRequestURL(null, null, DAG_LIST_STATS);
        // A null response is treated as fatal for the whole pass, unlike the per-DAG requests
        // below, which only skip that DAG.
        String responseString = sendRequestToServer(dagListUrl, null);
        if (responseString == null) {
          cmonLog.errorLog(className, "runOnce", "", "", "No response found from DAG URL = " + dagListUrl);
          closeMonitor();
        }

	// Keys are dag_id values and values are each DAG object, URL-encoded as JSON; isDagRun is
	// false, so the state maps are not touched.
	HashMap<String, String> dagListMap = parseResponse(responseString, "dag_id", "dags", false);
	// A null map means the response had no "dags" array; an empty map means the array had no
	// entries.
	if(dagListMap == null || dagListMap.size() <= 0 ){
	  cmonLog.errorLog(className, "runOnce", "", "", "DAG List map is Empty for URL = " + dagListUrl);
          closeMonitor();
	}

	// Bracketing is only sent when the agent asks for more than one sample; from main, monParam is
	// null, so it is never sent.
	if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n");
        // Reused for every record: each record is built, sent on its own and the buffer is then
        // reset, so records never merge.
        final StringBuilder statBuffer = new StringBuilder();
	
	// Record type 0 is a DAG. Its parent field is empty, and append((Object) null) writes the text
	// "null" there.
	if(statsType.equalsIgnoreCase(DAG_LIST_STATS)){
	  // parsing is over now send stats
	  for (Map.Entry<String,String> m : dagListMap.entrySet()){
		// Field order for every record type is: type, DBType, server host, item id, parent id,
		// EnviornmentName, ClusterName, encoded JSON.
		statBuffer.append("0").append(",").append(DBType).append(",").append(Servername).append(",").append(m.getKey()).append(",").append((Object) null).append(",").append(EnviornmentName).append(",").append(ClusterName).append(",").append(m.getValue()).append("\n");
		sendData(statBuffer.toString());
		statBuffer.setLength(0);
          }
	} else if(statsType.equalsIgnoreCase(DAG_TASK_STATS)){	// this block suppose to fetch dag task list	
	  // Type 1 records: one tasks request per DAG; a failed or empty response only skips that DAG.
	  for (Map.Entry<String,String> d : dagListMap.entrySet()){
            String dagName = d.getKey();
	    String dagTaskUrl = getRequestURL(dagName, null, DAG_TASK_STATS);
            String dagTasksString = sendRequestToServer(dagTaskUrl, null);

	    if (dagTasksString == null) {
	      cmonLog.errorLog(className, "runOnce", "", "", "No response found from DAG Task URL = " + dagTaskUrl);
              continue;
            }

	    // Keys are task_id values, so tasks with the same task_id in one response collapse into
	    // one entry, and the last one wins.
	    HashMap<String, String> dagTaskMap = parseResponse(dagTasksString, "task_id", "tasks", false);
	    if(dagTaskMap != null && dagTaskMap.size() > 0 ){
	      for (Map.Entry<String,String> task: dagTaskMap.entrySet() ){
                  // The parent field is the DAG id.
                  statBuffer.append("1").append(",").append(DBType).append(",").append(Servername).append(",").append(task.getKey()).append(",").append(dagName).append(",").append(EnviornmentName).append(",").append(ClusterName).append(",").append(task.getValue()).append("\n");
                  sendData(statBuffer.toString());
                  statBuffer.setLength(0);

	      }
	     } else
		cmonLog.errorLog(className, "runOnce", "", "", "DAG Task map is Empty for URL = " + dagTaskUrl);
          }
	} else if(statsType.equalsIgnoreCase(DAG_RUN_STATS) || statsType.equalsIgnoreCase(DAG_TASK_INSTANCE_STATS)){	// run and task instances block	starts here
            // Dag-run and task-instance stats share this loop, because task instances are
            // requested per run and so the run list is needed first.
            for (Map.Entry<String,String> d : dagListMap.entrySet()){
            String dagName = d.getKey();
            // This call also moves startTime to now minus the delay interval, so each DAG's window
            // starts at the moment its own request is built.
            String dagRunUrl = getRequestURL(dagName, null, DAG_RUN_STATS);
	    String dagRunString = sendRequestToServer(dagRunUrl, null);

            if (dagRunString == null) {
              cmonLog.errorLog(className, "runOnce", "", "", "No response found from DAG Run URL = " + dagRunUrl);
              continue;
            }

            // isDagRun true applies the running-state filter in parseResponse, so only running
            // runs, and runs that were running in the previous pass, come back.
            HashMap<String, String> dagRunMap = parseResponse(dagRunString, "dag_run_id", "dag_runs", true);
            if(dagRunMap != null && dagRunMap.size() > 0 ){
	      for (Map.Entry<String,String> dagRun: dagRunMap.entrySet() ){
                  String dagRunId = dagRun.getKey();
		  // Type 2 records, with the DAG id as parent.
		  if(statsType.equalsIgnoreCase(DAG_RUN_STATS)){ // for dag run
                  // Each run is sent as its own record, in the same field order as the other
                  // types.
                  statBuffer.append("2").append(",").append(DBType).append(",").append(Servername).append(",").append(dagRun.getKey()).append(",").append(dagName).append(",").append(EnviornmentName).append(",").append(ClusterName).append(",").append(dagRun.getValue()).append("\n");
                  sendData(statBuffer.toString());
                  statBuffer.setLength(0);
		  } else { // for task instance block
		  // Type 3 path: one more request per run; a null response skips only this run.
		  String taskInstUrl = getRequestURL(dagName,dagRun.getKey(), DAG_TASK_INSTANCE_STATS);
		  String taskInstanceString = sendRequestToServer(taskInstUrl, null);
    		  
	    	  // The continue moves on to the next run of the same DAG.
	    	  if (taskInstanceString == null) {
              		cmonLog.errorLog(className, "runOnce", "", "", "No response found from DAG Task Instance URL = " + taskInstUrl);
              		continue;
    		   }

		  // Parsed with isDagRun true as well, so task instances without a "state" are dropped and
		  // non-running ones are kept only when their task_id was recorded under their dag_id in
		  // the previous pass; the running ones also go into the state maps.
		  HashMap<String, String> taskInstanceMap = parseResponse(taskInstanceString, "task_id", "task_instances", true);
		  if(taskInstanceMap  != null && taskInstanceMap.size() > 0){
	    	  for (Map.Entry<String,String> tasksInstance: taskInstanceMap.entrySet() ){
              		// The parent field here is the run id, not the DAG id.
              		statBuffer.append("3").append(",").append(DBType).append(",").append(Servername).append(",").append(tasksInstance.getKey()).append(",").append(dagRunId).append(",").append(EnviornmentName).append(",").append(ClusterName).append(",").append(tasksInstance.getValue()).append("\n");
              		sendData(statBuffer.toString());
             		statBuffer.setLength(0);

	      	 }
	     } else
	     	cmonLog.errorLog(className, "runOnce", "", "", "DAG Task Instance map is Empty for URL = " + taskInstUrl);

	 }
              } 
            } else
                cmonLog.errorLog(className, "runOnce", "", "", "DAG Run map is Empty for URL = " + dagRunUrl);
          }
		// prepare data for vector
		prevVecMap.clear();
		// Rotation at the end of each run or task-instance pass: the current states become the
		// previous ones, then the current map is emptied for the next pass. Only the outer map is
		// cleared, so the inner maps now held by prevVecMap keep their entries.
		prevVecMap.putAll(dagVsdagRunVsStateMap); 
		dagVsdagRunVsStateMap.clear();
        }
	
        // Closes the bracket opened before the records, under the same condition.
        if (monParam != null && monParam.getNumSamples() > 1) {
          sendData("SAMPLE_END\n");
        }

        // Elapsed time of the pass in milliseconds, including all HTTP requests.
        long endTime = System.currentTimeMillis() - startTimeOftheSample;
        // Example: with an interval of 60000 ms and a pass that takes 4500 ms, the sleep is 55500
        // ms. A pass longer than the interval gives a negative value, and the next pass then
        // starts without sleeping.
        long sleep = interval;
        if (endTime > 0)
          sleep = interval - endTime;

        cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + endTime + ", sleep interval = " + sleep);
        if (sleep > 0)
        Thread.sleep(sleep);
    }
    }catch(Exception  e){
	// Any exception, including one from Thread.sleep or a bad base URL, ends sampling through
	// closeMonitor.
	cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
        closeMonitor();
    }
  }

  /**
   * Parses a JSON object, reads the array under rootObject, and maps each element's dataName field
   * to that element URL-encoded as JSON. A missing array returns null. An element without the
   * dataName field throws, and the catch returns the entries collected up to that point. With
   * isDagRun, an item is kept if it is "running", or if its dag id and key appear in prevVecMap.
   * Running items are recorded in dagVsdagRunVsStateMap.
   */
  private HashMap<String, String> parseResponse(String responseString, String dataName, String rootObject, boolean isDagRun) {
  if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseResponse", "", "", "method called. statstype = " + dataName + ", RootObject = " + rootObject + ", Response = " + responseString);
    // The result is a HashMap, so records are not emitted in response order.
    HashMap<String, String> objectVSStateMap = new HashMap<String, String>();
    // One map per call, holding key to state for every running item in this response; it is stored
    // for, or merged into, each dag id seen in this call.
    HashMap<String, String> otherMap = new HashMap<String, String>();
    JSONParser parser = new JSONParser();
    String finalJsonString = "";
    try {
    // The cast assumes the top level is an object; any other shape throws, and the catch returns
    // the empty map.
    JSONObject jsonObject = (JSONObject) parser.parse(responseString);
    JSONArray jsonArray = (JSONArray) jsonObject.get(rootObject);
	// The log names runOnce as the method, although it is written from parseResponse.
	if(jsonArray == null){
	  cmonLog.errorLog(className, "runOnce", "", "", "DAG Array is Empty for Statstype = " + dataName + ", RootObject = " + rootObject + ", Response = " + responseString);
	  return null;
	}
    for (int i = 0; i < jsonArray.size(); i++) {
         JSONObject obj = (JSONObject)jsonArray.get(i);
	 // Duplicate keys overwrite each other in the result; the last element wins.
	 String key = obj.get(dataName).toString();
	 String value = "";
	 if(isDagRun){
		// Items without a state are neither reported nor tracked.
		if(obj.get("state") == null)
		  continue;
		String state = obj.get("state").toString();
		String dagName = obj.get("dag_id").toString();
		// The comparison ignores case. Example: run r1 of DAG etl is running in pass N, so it is
		// reported and recorded. In pass N+1 it is "success", and prevVecMap holds etl→r1, so it
		// is reported once more. It is not recorded again, so in pass N+2 it is skipped.
		if(!state.equalsIgnoreCase("running")){
		 if(prevVecMap.get(dagName) != null && prevVecMap.get(dagName).get(key) != null){
		   value = URLEncoder.encode(obj.toJSONString());
		}else{
			continue;
		}
		} else {
		  // Only running items enter the state map, which is what limits a finished item to a
		  // single extra report.
		  otherMap.put(key, state);
		  value = URLEncoder.encode(obj.toJSONString());
		}
		// The first item seen for a dag id stores otherMap itself; later items for that dag id
		// merge otherMap's entries into the stored map.
		if(dagVsdagRunVsStateMap.get(dagName) == null)
			dagVsdagRunVsStateMap.put(dagName, otherMap);
		else
			dagVsdagRunVsStateMap.get(dagName).putAll(otherMap);
        } else
	      value = URLEncoder.encode(obj.toJSONString()); 

	// Reached for non-run lists and for run items that passed the state filter.
	objectVSStateMap.put(key, value);
    }
    } catch(Exception e){
	cmonLog.stackTraceLog(className, "parseResponse", "", "", "statstype = " + dataName + "RootObject = " + rootObject + "Caught exception in parsing response = " + responseString, e);
    }
    // May be empty but is never null on this path; the caller treats empty and null the same way.
    return objectVSStateMap;
  }

  /**
   * Reads the getopt-style arguments into genericRestConfig and the monitor fields, then checks
   * option combinations. A problem in a combination calls usage, which closes the monitor, but the
   * method still goes on. Only an exception, or a bad -d value, makes it return false.
   */
  @Override
  public boolean parseOption(String args[]) {
    // Fetched before the try so that the default delay below is always set, even when parsing
    // fails.
    genericRestConfig = getGenericRestConfiguration();
    // set default delay interval to 4 hours (in seconds)
    genericRestConfig.setDelayInterval(240 * 60);

    // Each xxxSet flag records that an option has been seen; the flag is passed to
    // getAndCheckOptArg before it is set, and it is used in the combination checks after the loop.
    try {
    boolean baseURLSet = false;
    boolean userNameSet = false;
    boolean pwdSet = false;
    boolean urlHeaderSet = false;
    boolean urlReqBodySet = false;
    boolean proxyUrlSet = false;
    boolean proxyUserSet = false;
    boolean proxyPwdSet = false;
    boolean readTimeoutSet = false;
    boolean tokenModeSet = false;
    boolean tokenArgSet = false;
    boolean tokenTypeSet = false;
    boolean tokenUrlHeaderSet = false;
    boolean tokenURLReqBodySet = false;
    boolean tokenUserSet = false;
    boolean tokenPwdSet = false;
    boolean tokenReqTypeSet = false;
    boolean tokenBufSet = false;
    boolean tokenBufOpt = false;
    boolean tokenJsonTagSet = false;
    boolean tokenExpJsonTagSet = false;
    boolean tokenTimeFormatSet = false;
    boolean isDelayTimeSet = false;
    boolean isURLTimeFormatSet = false;
    boolean isVecCountSet = false;
    boolean isMonConfigSet = false;
    boolean customTierSet = false;
    boolean maxRetryConnectionSet = false;
    boolean intervalSet = false;
    boolean encryptedPwd = false;
    boolean apiFilter = false;
    boolean command = false;
    boolean cmdArg = false;
    boolean isHost = false;
    boolean isPort = false;
    boolean isProto = false;
    boolean clientIdSet = false;
    boolean clientSecretSet = false;
    boolean tierSet = false;
    boolean serverSet = false;
    boolean statsTypeSet = false;

    // The array size must match the 43 entries below, indexes 0 to 42; a missing entry would leave
    // a null in the array passed to Getopt.
    final LongOpt longOpts[] = new LongOpt[43];

    longOpts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'r');
    longOpts[1] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
    longOpts[2] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
    longOpts[3] = new LongOpt("urlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'H');
    longOpts[4] = new LongOpt("reqBody", LongOpt.REQUIRED_ARGUMENT, null, 'B');
    longOpts[5] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'W');
    longOpts[6] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
    longOpts[7] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
    longOpts[8] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');

    longOpts[9] = new LongOpt("tokenMode", LongOpt.REQUIRED_ARGUMENT, null, 'K');
    longOpts[10] = new LongOpt("tokenSource", LongOpt.REQUIRED_ARGUMENT, null, 'A');
    longOpts[11] = new LongOpt("tokenType", LongOpt.REQUIRED_ARGUMENT, null, 'I');
    longOpts[12] = new LongOpt("tokenUrlHeader", LongOpt.REQUIRED_ARGUMENT, null, 'h');
    longOpts[13] = new LongOpt("tokenReqBody", LongOpt.REQUIRED_ARGUMENT, null, 'b');
    longOpts[14] = new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'q');
    longOpts[15] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
    longOpts[16] = new LongOpt("tokenReqType", LongOpt.REQUIRED_ARGUMENT, null, 'J');
    longOpts[17] = new LongOpt("tokenBufferTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
    longOpts[18] = new LongOpt("isTokenBuffer", LongOpt.NO_ARGUMENT, null, 'G');
    longOpts[19] = new LongOpt("tokenJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 't');
    longOpts[20] = new LongOpt("tokenExpJsonTag", LongOpt.REQUIRED_ARGUMENT, null, 'E');
    longOpts[21] = new LongOpt("tokenTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'M');

    longOpts[22] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'd');
    longOpts[23] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
    longOpts[24] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');
    longOpts[25] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
    longOpts[26] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
    longOpts[27] = new LongOpt("isVecOverall", LongOpt.NO_ARGUMENT, null, 'O');
    longOpts[28] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
    longOpts[29] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'R');
    longOpts[30] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
    longOpts[31] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
    longOpts[32] = new LongOpt("apiFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
    longOpts[33] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
    longOpts[34] = new LongOpt("cmdArg", LongOpt.REQUIRED_ARGUMENT, null, 'a');
    longOpts[35] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'l');
    longOpts[36] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'm');
    longOpts[37] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 'n');
    longOpts[38] = new LongOpt("clientId", LongOpt.REQUIRED_ARGUMENT, null, 'k');
    longOpts[39] = new LongOpt("clientSecret", LongOpt.REQUIRED_ARGUMENT, null, 'z');
    longOpts[40] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'T');
    longOpts[41] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'w');
    longOpts[42] = new LongOpt("statsType", LongOpt.REQUIRED_ARGUMENT, null, 's');

    // A letter followed by ':' takes an argument; G, O, e and D at the end are flags with no
    // argument, matching the NO_ARGUMENT long options.
    Getopt g = new Getopt(className, args, "r:U:P:H:B:W:u:p:o:K:A:I:h:b:q:Q:J:g:t:E:M:d:N:C:y:i:X:R:S:c:a:l:m:n:k:z:T:w:s:GOeD", longOpts);
    // getopt's own error output is turned off; unknown options come back as '?' and are only
    // logged.
    g.setOpterr(false);

    int val = 0;
    // Set by -O but not read later.
    boolean isOverallSet = false;
    while ((val = g.getopt()) != -1) {
      switch (val) {
      case 'r':
        // Required for any request, although nothing below checks that -r was given.
        genericRestConfig.setBaseURL(getAndCheckOptArg(baseURLSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting base URL = "+ genericRestConfig.getBaseURL());

        baseURLSet= true;
        break;

      case 'U':
        genericRestConfig.setUserName(getAndCheckOptArg(userNameSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting request URL user name = " +   genericRestConfig.getUserName());

        userNameSet= true;
        break;
      case 's':
                // Must be one of list, task, run or taskInstance for runOnce to emit anything; any
                // other value passes parsing but makes no records.
                statsType = getAndCheckOptArg(statsTypeSet, val, g);
                if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "parseOption", "", "", "statType = "+ statsType);
                statsTypeSet= true;
		break;

      case 'P':
        genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Request URL password set successfully.");

        pwdSet= true;
        break;
      case 'q':
        genericRestConfig.setTokenUserName(getAndCheckOptArg(tokenUserSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting token URL user name = " +
                 genericRestConfig.getTokenUserName());

        tokenUserSet= true;
        break;
      case 'Q':
        genericRestConfig.setTokenPassword(getAndCheckOptArg(tokenPwdSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Token URL password set successfully.");

        tokenPwdSet= true;
        break;
      case 'J':
        genericRestConfig.setTokenRequestType(getAndCheckOptArg(tokenReqTypeSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting token request type = "+
                 genericRestConfig.getTokenRequestType());

        tokenReqTypeSet= true;
        break;

      case 'g':
        genericRestConfig.setTokenBufferPeriod(getAndCheckOptArg(tokenBufSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting token expired period = "+
                 genericRestConfig.getTokenBufferPeriod());

        tokenBufSet= true;
        break;
      case 'G':
        genericRestConfig.setEnableBufferPeriod(true);
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Is buffer Period enable = "+ genericRestConfig.isEnableBufferPeriod());
        tokenBufOpt = true;
        break;
      case 't':
        genericRestConfig.setTokenURLJsonPath(getAndCheckOptArg(tokenJsonTagSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting token url json path = "+
                 genericRestConfig.getTokenURLJsonPath());

        tokenJsonTagSet= true;
        break;
      case 'E':
        genericRestConfig.setTokenExpireJsonPath(getAndCheckOptArg(tokenExpJsonTagSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting tokenExpireJsonPath = "+
                 genericRestConfig.getTokenExpireJsonPath());

        tokenExpJsonTagSet= true;
        break;
      case 'M':
        genericRestConfig.setTokenTimeFormat(getAndCheckOptArg(tokenTimeFormatSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting token expire time format = "+
                 genericRestConfig.getTokenTimeFormat());

        tokenTimeFormatSet= true;
        break;
      case 'H':
	// Headers are split on every comma, so a header value that itself contains a comma would be
	// split into two entries.
	genericRestConfig.setURLHeadersList(Arrays.asList(getAndCheckOptArg(urlHeaderSet, val, g).split(",")));

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting request URL headers. Request URL headers = "+
                 genericRestConfig.getURLHeadersList());

        urlHeaderSet= true;
        break;
      case 'h':
        genericRestConfig.setTokenRequestHeaders(Arrays.asList(getAndCheckOptArg(tokenUrlHeaderSet, val, g).split(",")));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting token url headers = "+
                 genericRestConfig.getTokenRequestHeaders());

        tokenUrlHeaderSet= true;
        break;
      case 'B':
        genericRestConfig.setURLRequestBody(getAndCheckOptArg(urlReqBodySet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting request URL body. Request URL body = "+
                 genericRestConfig.getURLRequestBody());

        urlReqBodySet= true;
        break;
      case 'b':
        genericRestConfig.setTokenRequestBody(getAndCheckOptArg(tokenURLReqBodySet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting token request body = "+
                 genericRestConfig.getTokenRequestBody());

        tokenURLReqBodySet= true;
        break;

      case 'K':
        // Short.parseShort throws on non-numeric input; the outer catch then makes the method
        // return false.
        genericRestConfig.setTokenMode(Short.parseShort(getAndCheckOptArg(tokenModeSet,val,g)));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Token Mode is set to "+
                 genericRestConfig.getTokenMode());

        tokenModeSet= true;
        break;
      case 'o':
        // A bad -o value is only logged; urlTimeout keeps its earlier value and readTimeoutSet
        // stays false.
        try {
          urlTimeout = Integer.parseInt(getAndCheckOptArg(readTimeoutSet,val,g));
          cmonLog.debugLog(className, "parseOption", "", "", "Setting URL response Timeout = " + urlTimeout);
          readTimeoutSet= true;
        } catch (Exception e) {
          cmonLog.debugLog(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
        }
        break;
      case 'I':
        genericRestConfig.setTokenAPI(getAndCheckOptArg(tokenTypeSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Token API is set to "+ genericRestConfig.getTokenAPI());

        tokenTypeSet= true;
        break;
      case 'A':
        genericRestConfig.setTokenArgument(getAndCheckOptArg(tokenArgSet,val,g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Token argument passed = "+
                 genericRestConfig.getTokenArgument());

        tokenArgSet= true;
        break;
      case 'N':
        URLTimeUnit = getAndCheckOptArg(isURLTimeFormatSet,val,g);
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "URL Time Unit = "+ URLTimeUnit);
        isURLTimeFormatSet= true;
        break;
      case 'd':
        try{
          // The value is in seconds and replaces the 14400 s default. Unlike -o, -R and -i, a bad
          // value here makes the method return false at once.
          genericRestConfig.setDelayInterval(Long.parseLong(getAndCheckOptArg(isDelayTimeSet,val,g)));
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Delay Interval set successfully. Delay interval = "+
                 genericRestConfig.getDelayInterval());
          isDelayTimeSet= true;
        } catch (Exception e) {
          cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = "+ e);
          return false;
        }
        break;
      case 'l':
        genericRestConfig.setHost(getAndCheckOptArg(isHost,val,g));
        // The ${Host} key lets -X tier strings refer to the host.
        otherParamMap.put("${Host}", genericRestConfig.getHost());
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting Host = "+
                 genericRestConfig.getHost());

        isHost= true;
        break;
      case 'm':
        // Stored as text for substitution before being parsed; a non-numeric port throws after the
        // map entry has already been added.
        String p = getAndCheckOptArg(isPort,val,g);
        otherParamMap.put("${Port}", p);
        genericRestConfig.setPort(Integer.parseInt(p));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting Port = "+
                 genericRestConfig.getPort());

        isPort= true;
        break;
      case 'n':
        genericRestConfig.setProtocol(getAndCheckOptArg(isProto,val,g));
        otherParamMap.put("${Protocol}", genericRestConfig.getProtocol());
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting Protocol = "+
                 genericRestConfig.getProtocol());

        isProto= true;
        break;
      case 'R':
        try{
          maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryConnectionSet, val, g));
          if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
          maxRetryConnectionSet= true;
        } catch (Exception e) {
          cmonLog.debugLog(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = "+ maxRetryConnection);
        }
        break;
      case 'W':
        String proxyUrl = getAndCheckOptArg(proxyUrlSet, val, g);
        // Expects host:port, for example proxyhost:3128 gives host "proxyhost" and port 3128.
        // Extra colons are ignored beyond the second field.
        String[] proxy = proxyUrl.split(":");
        if (proxy.length < 2)
          usage("Invalid Proxy URL: "+ proxyUrl   +".\r\n" +"Proxy Url should contain Proxy IP and Port as = IP:Port");

        // Runs even after usage has been called for a short value; with no colon, proxy[1] below
        // throws, and the outer catch returns false.
        genericRestConfig.setProxyHost(proxy[0]);
        try{
          genericRestConfig.setProxyPort(Integer.parseInt(proxy[1]));
        } catch (NumberFormatException e) {
          usage("Invalid Poxy Port: " +proxy[1] +"\r\n" + "Port should be numeric and value should be less then 65535.");
        }
        proxyUrlSet= true;
        break;

      case 'u':
        genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy Username = " +
                 genericRestConfig.getProxyUser());

        proxyUserSet= true;
        break;

      case 'p':
        genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting Proxy Password.");

        proxyPwdSet= true;
        break;

       case 'k':
        genericRestConfig.setClientId(getAndCheckOptArg(clientIdSet,val,g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting ClientId = "+
                 genericRestConfig.getClientId());

        clientIdSet= true;
        break;

       case 'z':
        genericRestConfig.setClientSecret(getAndCheckOptArg(clientSecretSet,val,g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting ClientSecret.");

        clientSecretSet= true;
        break;


       case 'T':
        genericRestConfig.setTier(getAndCheckOptArg(tierSet,val,g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting tier = "+
                 genericRestConfig.getTier());

        tierSet= true;
        break;

       case 'w':
        genericRestConfig.setServer(getAndCheckOptArg(serverSet,val,g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting server = "+
                 genericRestConfig.getServer());

        serverSet= true;
        break;

      case 'C':
        // A non-numeric count throws to the outer catch, so the method returns false.
        maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(isVecCountSet, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Delete vector occurence count = "+ maxVecPersistCount);
        isVecCountSet= true;
	break;

      case 'y':
        // The value arrives URL-encoded and is decoded as UTF-8 before it is stored.
        monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(isMonConfigSet, val, g), "UTF-8");
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting standalone monitor request.");
        isMonConfigSet= true;
        break;
      case 'i':
        try {
          // ValidateInterval gives the value that runOnce later passes to Thread.sleep, so it is
          // in milliseconds. On failure the earlier interval stays.
          interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, val, g));
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = "+ interval);
          intervalSet= true;
        } catch (Exception e) {
          cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = "+ interval);
        }
        break;
      case 'e':
	genericRestConfig.setEncryptedPassword(true);
	encryptedPwd = true;
        break;

      case 'D':
        // Turns debugging on through configuration, not by changing cmonLog's level directly.
        cmonConfig.addConfigParam("debugFlag", "on");
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
        break;

      case 'O':
        isOverallEnable= true;
        isOverallSet= true;
        if (cmonLog.debugLevel >= CmonLog.INFO)
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOption", "", "", "Setting overall data enabled.");
        break;
      case 'X':
        customTierServer = getAndCheckOptArg(customTierSet, val, g);
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Custom tier server = "+ customTierServer);
        customTierSet= true;
        break;
      case 'S':
        // Accepts comma-separated key:value pairs, for example "a:1,b:2". Pairs with no colon, or
        // with more than one, are silently dropped.
        String[] tmp = getAndCheckOptArg(apiFilter, val, g).split(",");
        for (String temp : tmp) {
          String[] parsedParam = temp.split(":");
          if (parsedParam.length == 2)
            otherParamMap.put(parsedParam[0], parsedParam[1]);
        }
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Other Parameter map = "+ otherParamMap);
        apiFilter= true;
        break;
      case 'c':
        genericRestConfig.setCommand(getAndCheckOptArg(command, val, g));
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Setting Command = "+ genericRestConfig.getCommand());
        command= true;
        break;

      case 'a':
	// URL-decoded and then stripped of its first and last characters, so a decoded "'x y'" becomes
	// "x y". A value shorter than two characters makes substring throw.
	String arguments = URLDecoder.decode(getAndCheckOptArg(cmdArg, val, g));
        arguments = arguments.substring(1, arguments.length()-1);
        cmonLog.debugLog(className, "parseOption", "", "", "Setting command arguments = "+ arguments);
        genericRestConfig.setCommandArgument(arguments);
        cmdArg= true;
        break;

      // Unknown options and options missing their argument both land here and are skipped without
      // failing the parse.
      case '?':
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = "+ (char)g.getOptopt());

        break;
      }
    }
    // Every API call in this monitor is a GET, whatever -B supplies.
    genericRestConfig.setUrlRequestType("GET");

    // Runs after the loop so every placeholder option has been read, whatever the argument order.
    // Example: -X "prod>${Host}" with -l db1 becomes "prod>db1".
    if (customTierServer != null && !customTierServer.equals("")) {
      // Only pieces that start with '$' and have a non-empty entry in otherParamMap are replaced;
      // unknown placeholders stay as they are.
      String[] arr = customTierServer.split(">");

      if (arr.length > 0) {
        String v = null;
        for (String temp : arr) {
          if (!temp.equals("") && temp.startsWith("$")) {
            v = otherParamMap.get(temp);
            if (v != null && !v.equals(""))
              customTierServer = customTierServer.replace(temp, v);
          }
        }
        cmonLog.debugLog(className, "parseOption", "", "", "Custom tier server after update = "+ customTierServer);
      }
    }

    // runOnce dereferences statsType, so a missing -s is reported here.
    if (!statsTypeSet)
      usage("-s/--<statsType> is mandatory.");

    // Command arguments only make sense together with a command.
    if(cmdArg  && !command){
      String errorString = "Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.";
      Utils.logErrorMsg(className, outToClient, "ERR_E168", errorString, executor, cmonLog);
      usage(errorString);
    }

    // This is an exclusive-or: exactly one of -U and -P being set is an error.
    if ((userNameSet && !pwdSet) || (!userNameSet && pwdSet)) {
      String errorString = "Either [--user or --pwd] is missing";
      Utils.logErrorMsg(className, outToClient, "ERR_E128", errorString, executor, cmonLog);
      usage("Both -U/--<user> and -P/--<pwd> is required if any of them is configured."); 
    }

    // Proxy credentials must come as a pair and need a proxy URL; credentials given without -W are
    // rejected in the else branch.
    if (proxyUrlSet) {
      if ((proxyUserSet && !proxyPwdSet) || (!proxyUserSet && proxyPwdSet)) {
         String errorString = "Either -u/--<proxyUser> or -s/--<proxyPwd> is missing.";
         Utils.logErrorMsg(className, outToClient, "ERR_E123", errorString, executor, cmonLog);
         usage("Either -u/--<proxyUser> or -p/--<proxyPwd> is missing."); 
      }
    } else if (proxyUserSet || proxyPwdSet) {
        String errorString = "-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.";
        Utils.logErrorMsg(className, outToClient, "ERR_E190", errorString, executor, cmonLog);
        usage("-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.");
    }

    // Without -K, any token option is an error, because the token settings are only used in a
    // token mode.
    if (!tokenModeSet) {
      if (tokenArgSet || tokenTypeSet || tokenUrlHeaderSet || tokenURLReqBodySet || tokenUserSet || tokenPwdSet || tokenReqTypeSet || tokenBufSet || tokenBufOpt || tokenJsonTagSet || tokenExpJsonTagSet || tokenTimeFormatSet){
           String errorString = "Mandatory option -K/--<tokenMode> is required when token related fields are passed.";
           Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
           usage(errorString);     
      }
    } else { // tokenMode is set
        // Only modes 1 to 4 are accepted; 0, negative values or 5 and above go to usage.
        if(genericRestConfig.getTokenMode() <= 0 || genericRestConfig.getTokenMode() > 4) {
          String errorString ="Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4."; 
          Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
          usage(errorString);
        }

          // Mode 4 needs a token source unless the token API is "azure".
          if (!tokenArgSet && genericRestConfig.getTokenMode() == 4 && !genericRestConfig.getTokenAPI().equalsIgnoreCase("azure")){
            String errorString = "-A/--<tokenSource> is mandatory option for token mode = ";
            Utils.logErrorMsg(className, outToClient, "ERR_E196", errorString, executor, cmonLog);     
            usage(errorString+ genericRestConfig.getTokenMode());
          }

          // Modes 1 and 2 make no token request, so every token-URL option is rejected; -A is the
          // only token option allowed with them.
          if(genericRestConfig.getTokenMode() == 1 || genericRestConfig.getTokenMode() == 2) { // no token url in these modes
            if (tokenTypeSet || tokenUrlHeaderSet || tokenURLReqBodySet || tokenUserSet || tokenPwdSet || tokenReqTypeSet || tokenBufSet || tokenBufOpt || tokenJsonTagSet || tokenExpJsonTagSet || tokenTimeFormatSet){
                String errorString = "No url related settings are required for -K/--<tokenMode> = 1 and 2.";
                Utils.logErrorMsg(className, outToClient, "ERR_E196", errorString, executor, cmonLog);
                usage(errorString);
            }
          } else { // URL is required for mode 3 and 4
            // A buffer time needs -G as well; with both, it is converted to milliseconds using the
            // -M time format and stored on the token object.
            if(tokenBufSet) { 
              if(!tokenBufOpt) {
                String errorString = "-G/--<isTokenBuffer> is required in case of buffer period is configured.";
                Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
                usage(errorString);
              }else
                getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(genericRestConfig.getTokenBufferPeriod(), genericRestConfig.getTokenTimeFormat()));
            }

            /* Url Configuration for Mode 3 & 4*/
            if(genericRestConfig.getTokenMode() == 3) {
              // Mode 3 takes the token from a URL response, so the token API type is not used.
              if (tokenTypeSet) {
                String errorString = "-I/--<tokenType> not required in case of token mode";
                Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
                usage(errorString + " = "+  genericRestConfig.getTokenMode());
              }
              // The JSON path is needed to pull the token out of the token response.
              if(!tokenJsonTagSet) {
                String errorString ="-t/--<tokenJsonTag> is mandatory option for token mode"; 
                Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
                usage(errorString + " = "+  genericRestConfig.getTokenMode());
              }
              if((tokenUserSet && !tokenPwdSet) || (!tokenUserSet && tokenPwdSet)){
                String errorString = "Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured"; 
                Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
                usage(errorString + ".");
              }

              // exactly one of expire tag or buffer time decides when to refresh the token
              if((tokenExpJsonTagSet && tokenBufSet)  || (!tokenExpJsonTagSet && !tokenBufSet)){
                String errorString = "Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode"; 
                Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
                usage(errorString + " = " + genericRestConfig.getTokenMode());
              }
              // In mode 3 the -A argument becomes the token request URL.
              genericRestConfig.setRequestUrl(genericRestConfig.getTokenArgument());
            } else if(genericRestConfig.getTokenMode() == 4){
                // Mode 4 needs the token API type, and only "gcp" or "cf" (any case) pass the
                // checks below.
                if(!tokenTypeSet) {
                  String errorString ="-I/--<tokenType> is missing."; 
                  Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
                  usage(errorString);
                }

                // GCP does not take a token buffer period
                if(genericRestConfig.getTokenAPI().equalsIgnoreCase("gcp") && tokenBufSet){
                  String errorString ="Token buffer period is not required when getting token from GCP api"; 
                  Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
                  usage(errorString+ ".");
                }

                // Any other API name is rejected here, after the GCP-specific buffer check above.
                if(!genericRestConfig.getTokenAPI().equalsIgnoreCase("gcp") && !genericRestConfig.getTokenAPI().equalsIgnoreCase("cf")) {
                  String errorString ="Configured api is not implemented yet. Currently only GCP & CF api is implemented"; 
                  Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
                  usage(errorString + ".");
                }
            }else {// Other modes handlings
              String errorString ="-K/--<tokenMode> is wrong. Provide correct tokenMode."; 
              Utils.logErrorMsg(className, outToClient, "ERR_E197", errorString, executor, cmonLog);
              usage(errorString);
            }
          }
    }
    
    // -e decrypts only the proxy and token passwords here, and only those that were supplied; the
    // -P password is stored as it was given.
    if(encryptedPwd){
      /* decrypt proxy password */
      if(proxyPwdSet)
        genericRestConfig.setProxyPassword(cmonUtils.decryptText(genericRestConfig.getProxyPassword()));
      /* decrypt token password */
      if(tokenPwdSet)
        genericRestConfig.setTokenPassword(cmonUtils.decryptText(genericRestConfig.getTokenPassword()));
    }
    // Reached even when usage was called above, so true here means no exception was thrown, not
    // that every check passed.
    return true;
    } catch (Exception e) {
      // The exception message goes to the client as ERR_E270, and the full stack trace goes to the
      // log; startMonitor then treats the false return as a parse failure.
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = "+ e);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
      return false;
    }
  }

}
