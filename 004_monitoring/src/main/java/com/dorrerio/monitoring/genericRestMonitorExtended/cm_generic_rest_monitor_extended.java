/*
 * Runs a REST-based custom monitor. It parses command-line options into a
 * GenericRestConfiguration, then once per interval fetches data from the configured vector URLs
 * and writes one sample line per vector to the client stream. parseOption checks option
 * combinations and may decrypt passwords, sign the base URL (token mode 5) and write a parameter
 * file. runOnce then builds the URL execution order, fetches a token each cycle, merges the data
 * from each batch into dataMap and hands it to createAndSendData. vecSeqIdMap and customTierServer
 * carry state across cycles, and parseOption must run before runOnce, as startMonitor and main
 * both do.
 */
package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.jayway.jsonpath.DocumentContext;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import monitor.common.CmonLog;

public class cm_generic_rest_monitor_extended extends GenericRestUtility {
	
	/**
	 * Used as the class tag in every log call and as the program name given to Getopt.
	 */
	private String className = "cm_generic_rest_monitor_extended";
	
	/**
	 * Maps a vector name (or customTierServer in "fixed" mode) to its sequence id. runOnce never
	 * clears it, so ids stay stable across cycles. The first time a key is seen, the line sent is
	 * "id:name|data"; after that it is only "id|data".
	 */
	protected HashMap<String, Long> vecSeqIdMap = new HashMap<String, Long>();
	private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();

	/**
	 * Next id to hand out for a new vector in dynamic, non-CSV mode. It is post-incremented, so
	 * with the default 0 the first new vector gets 0 and this becomes 1.
	 */
	protected long vecSeqID;
	/**
	 * Prefix sent in front of vector names. It starts from -X, then parseOption replaces its
	 * $-segments from otherParamMap, and getAndSetTierServer appends the tier and then the server,
	 * joined by strVectorSeparator.
	 */
	protected String customTierServer;
	
	/**
	 * Holds "key:value" pairs from -S, plus ${Host}, ${Port} and ${Protocol} taken from -l, -m and
	 * -n; parseOption looks up $-prefixed segments of customTierServer here.
	 */
	protected HashMap<String, String> otherParamMap = new HashMap<String, String>();
	
	/**
	 * Cleared at the start of every polling cycle in runOnce, so entries live for one cycle only.
	 */
	Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap = new LinkedHashMap<String, Map<Integer,Map<Integer,LinkedHashSet<String>>>>();
	
	/**
	 * Static, so one instance is shared by every monitor object in the process.
	 */
	public static GregorianCalendar utc_GC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	public static HashMap<String, SimpleDateFormat> dateFormatMap = new HashMap<String, SimpleDateFormat>();
	private SimpleDateFormat simpleDateFormatObj;
	private GregorianCalendar gregorianCalObj;
	/**
	 * Reset to false at the start of every polling cycle in runOnce.
	 */
	private boolean isTimeUpdated;
	private Date dateObj;
	
	/**
	 * -1 is the starting value of both startTime and endTime; this class changes them only through
	 * the setters.
	 */
	private long startTime = -1;
	private long endTime = -1;
	
	private String timeZone;
	
	/**
	 * Collects error text for one step of a cycle. runOnce empties it before the token fetch,
	 * before createDataMap and after sending; createAndSendData appends exceptions to it, and
	 * runOnce puts that text in its close message.
	 */
	public StringBuilder errBuilder = new StringBuilder();
	
	/**
	 * True when the monitor type is "cm_get_csv_req" (any case). It switches the value delimiter
	 * to a comma and drops the sequence-id framing in createAndSendData.
	 */
	private boolean isCSVBased = false;
	
	
	/**
   * This Map will contain the Parsed Response for the given URL.
   */
  private static Map<String, DocumentContext> urlVsParsedResponseMapping = new ConcurrentHashMap<String, DocumentContext>();

  /**
   * This object contains the key, graph relation.For graphs which are configured as one to one mapping, 
   * this map will be used where Key for this map will graphId and value will be the subject value
   */
  private Map<String, String> oneToOneMappingMap = new ConcurrentHashMap<String, String>();
  
  /**
   * Builds the monitor from a Server. monitorConfigRequest is read before clearMonConfig runs at
   * the end; in the other order the config text would already be gone.
   */
  public cm_generic_rest_monitor_extended(Server server) {
		debugLogfileName = "cm_generic_rest_monitor_extended_debug";
		errorLogfileName = "cm_generic_rest_monitor_extended_error";
		this.server = server;
		this.newMonParam = server.monParameters;
		configureLogsAndParam(server.monParameters);
		outToClient = server.outTOClient;
		monitorConfigRequest = server.monParameters.getMonConfig();
		
		// The CSV mode is fixed here, from the monitor type, before any option is parsed.
		if (newMonParam.getType().equalsIgnoreCase("cm_get_csv_req"))
			isCSVBased = true;
		
		this.setLogger(cmonLog);
		newMonParam.clearMonConfig();
	}

	/**
	 * Builds the monitor from a MonitorExecutor. Errors are then reported through the executor.
	 * Unlike the Server constructor, it does not assign outToClient.
	 */
	public cm_generic_rest_monitor_extended(MonitorExecutor executor) {
		debugLogfileName = "cm_generic_rest_monitor_extended_debug";
		errorLogfileName = "cm_generic_rest_monitor_extended_error";
		this.executor = executor;
		newMonParam = executor.getMonParameters();
		
		configureLogsAndParam(executor.getMonParameters());
		monitorConfigRequest = executor.getMonParameters().getMonConfig();
		
		if (newMonParam.getType().equalsIgnoreCase("cm_get_csv_req"))
			isCSVBased = true;
		
		setLogger(cmonLog);
		newMonParam.clearMonConfig();
	}

	/**
	 * No-argument form used by main. Logging is configured with no parameters, and a fresh
	 * MonParameters is created, so no config request or output stream is set here.
	 */
	public cm_generic_rest_monitor_extended() {
		debugLogfileName = "cm_generic_rest_monitor_extended_debug";
		errorLogfileName = "cm_generic_rest_monitor_extended_error";
		configureLogsAndParam(null);
		setLogger(cmonLog);
		newMonParam = new MonParameters(1, cmonUtils, cmonLog, cmonConfig);
	}

	/**
	 * Static accessor, so every instance sees the same parsed-response cache.
	 */
	public static Map<String, DocumentContext> getUrlVsParsedResponseMapping() {
	  return urlVsParsedResponseMapping;
  }

	public Map<String, String> getOneToOneMappingMap() {
		return oneToOneMappingMap;
	}
	public boolean isCSVBased() {
		return isCSVBased;
	}

	public void setCSVBased(boolean isCSVBased) {
		this.isCSVBased = isCSVBased;
	}

	public HashMap<String, Long> getVecSeqIdMap() {
		return vecSeqIdMap;
	}

	public void setVecSeqIdMap(HashMap<String, Long> vecSeqIdMap) {
		this.vecSeqIdMap = vecSeqIdMap;
	}
	
	public HashMap<String, Integer> getDelVectorMap() {
    return delVectorMap;
  }

  public void setDelVectorMap(HashMap<String, Integer> delVectorMap) {
    this.delVectorMap = delVectorMap;
  }

  public long getVecSeqID() {
		return vecSeqID;
	}

	public void setVecSeqID(long vecSeqID) {
		this.vecSeqID = vecSeqID;
	}

	public String getCustomTierServer() {
		return customTierServer;
	}

	public void setCustomTierServer(String customTierServer) {
		this.customTierServer = customTierServer;
	}

	public Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> getReplaceParamValuesMap() {
		return replaceParamValuesMap;
	}

	public void setReplaceParamValuesMap(
			Map<String, Map<Integer, Map<Integer, LinkedHashSet<String>>>> replaceParamValuesMap) {
		this.replaceParamValuesMap = replaceParamValuesMap;
	}

	public SimpleDateFormat getSimpleDateFormatObj() {
		return simpleDateFormatObj;
	}

	public void setSimpleDateFormatObj(SimpleDateFormat simpleDateFormatObj) {
		this.simpleDateFormatObj = simpleDateFormatObj;
	}

	public GregorianCalendar getGregorianCalObj() {
		return gregorianCalObj;
	}

	public void setGregorianCalObj(GregorianCalendar gregorianCalObj) {
		this.gregorianCalObj = gregorianCalObj;
	}

	public boolean isTimeUpdated() {
		return isTimeUpdated;
	}

	public void setTimeUpdated(boolean isTimeUpdated) {
		this.isTimeUpdated = isTimeUpdated;
	}

	public Date getDateObj() {
		return dateObj;
	}

	public void setDateObj(Date dateObj) {
		this.dateObj = dateObj;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public void setOtherParamMap(HashMap<String, String> otherParamMap) {
		this.otherParamMap = otherParamMap;
	}
	
	public HashMap<String, String> getOtherParamMap() {
		return otherParamMap;
	}
	
	/**
	 * Reports a parse error under ERR_PARSE and closes the monitor with status 0. Each caller
	 * inside parseOption returns false right after it.
	 */
	@Override
	public void usage(String error) {
		Utils.logErrorMsg(className, outToClient, "ERR_PARSE", error, executor, cmonLog);
		closeMonitor((byte) 0);
	}

	/**
	 * Turns the cmdArgs string into an argument array and parses it. runOnce runs only if parsing
	 * returned true. Any exception is reported as ERR_E309 and closes the monitor.
	 */
	@Override
	public void startMonitor() {
		try {
			if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs))) {
				runOnce();
			}
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
			closeMonitor((byte) 0);
		}
	}
	
	/**
	 * Works in two phases. Setup builds the batches of URLs; any exception there reports ERR_E320,
	 * closes the monitor and returns, and finally drops monitorConfigRequest in every case. The
	 * polling loop then runs until isTestOver, and its finally closes the monitor on every exit,
	 * including the early return after a failed send.
	 */
	@Override
	public void runOnce() {
		ArrayList<ArrayList<GenericRestService>> urlExecutionOrderList = new ArrayList<ArrayList<GenericRestService>>();
		
		try {
			// The config is checked first; getJsonConfigObject supplies jsonConfigObj, whose
			// vectors are read below.
			validateConfiguration(monitorConfigRequest);
			
			/*
			 * set json object of configuration file
			 * */
			getJsonConfigObject();
			
			/**
			 * get or set tier and server value
			 */
			getAndSetTierServer();;
			
			ArrayList<VectorNode> vectorList = new ArrayList<VectorNode>();
			
			// Stays true only when no vector lists dependent URL ids. One vector with dependencies
			// sends the whole config down the tree path.
			boolean independentUrls = true;
			for (Vector vector : jsonConfigObj.getVectors()) {
				if(vector.getDepURLIds() != null && vector.getDepURLIds().size() > 0){
					independentUrls = false;
				}
				vectorList.add(new VectorNode(vector));
			}
			
			
			// Without dependencies the VectorNode list is discarded. Vectors are numbered 1..n in
			// config order, one service is built per vector, and all go into a single batch. Three
			// vectors get urlIds 1, 2 and 3 and form one list of three services.
			if(independentUrls){
				//No dependent urls, so all urls are executed in a single list
				vectorList.clear();
				int i = 1;
				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
					cmonLog.debugLog(className, "runOnce", "", "", "Going to create generic rest service object for each vector url.");
				}
				for (Vector vector : jsonConfigObj.getVectors()) {
					vector.setUrlId(i);
					// Creating rest service object corresponding to each vector url
					GenericRestService service = new GenericRestService(vector, this, cmonLog, cmonUtils);
					genericRestServiceList.add(service);
					i++;
				}
				urlExecutionOrderList.add(genericRestServiceList);
			}else{
				// rootNode is an empty VectorNode that serves as the tree root. If
				// isCyclicUrlConfig reports a cycle, runOnce returns without entering the polling
				// loop.
				VectorNode rootNode = new VectorNode();
				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
					cmonLog.debugLog(className, "runOnce", "", "", "Going to check if vector URL configuration is cyclic or not");
				}
				if (isCyclicUrlConfig(vectorList, rootNode)) {
					return;
				}
				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
					cmonLog.debugLog(className, "runOnce", "", "", "Vectors successfully converted to tree data structure. Root node = " + rootNode);
				}
				// Fills urlExecutionOrderList from the tree. The loop runs the inner lists in the
				// order they appear, so that order is the order the batches execute.
				getUrlExecutionOrderList(rootNode, urlExecutionOrderList, this);
				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
					cmonLog.debugLog(className, "runOnce", "", "", "UrlExecutionOrderList = " + urlExecutionOrderList);
				}
			}
			
			/**
			 * set graph count
			 */
			if (cmonLog.debugLevel >= CmonLog.DEBUG) {
				cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
			}
			// Must run before the loop, because createAndSendData walks graph ids
			// 1..getGraphCount() for every vector.
			setTotalGraphCount();
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
			closeMonitor((byte) 0);
			return;
		}finally{
			monitorConfigRequest = null;
		}
		
		try {
			while (!isTestOver()) {
				// Holds milliseconds from currentTimeMillis; it marks the start of the cycle and
				// is passed to sleepForInterval.
				long currTimeInSec = System.currentTimeMillis();

				// reset following on every cycle
				setTimeUpdated(false);
				// Per-cycle state is reset here. vecSeqIdMap is left alone so sequence ids
				// persist.
				vecDataMap.clear();
				dataMap.clear();
				replaceParamValuesMap.clear();
				errBuilder.setLength(0);

				// Fetch token if required
				if (!fetchToken(configuration, this, errBuilder)) {
					if (errBuilder.length() > 0)
						logEvent("Critical", errBuilder.toString());
					else
						logEvent("Critical", "Unable to fetch token.");
					sleepForInterval(currTimeInSec, interval);
					continue;
				}

				HashMap tmpDataMap;
				// Batches run in order. A null result means the batch produced nothing and is
				// skipped. putAll lets a later batch overwrite keys written by an earlier one.
				for (ArrayList<GenericRestService> list : urlExecutionOrderList) {
					// Execute the rest service for the corresponding extract params
					tmpDataMap = executeServiceAndGetData(list);
					// Skip if no data is generated
					if (tmpDataMap == null) {
						if (cmonLog.debugLevel >= CmonLog.DEBUG) {
							cmonLog.debugLog(className, "runOnce", "", "", "No data generated for provided list of generic rest service = " + list);
						}
						continue;
					}
					dataMap.putAll(tmpDataMap);
				}
				// process data and create vector data map
				errBuilder.setLength(0);
				// createDataMap turns dataMap into vecDataMap. If that fails, only a Critical
				// event is logged and the loop continues. If sending fails, the monitor reports
				// ERR_E278 with errBuilder's text and returns, which runs closeMonitor in the
				// finally.
				if (createDataMap(errBuilder)) {
					if (!createAndSendData()) {
						Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
						return;
					}
				} else {
					logEvent("Critical", "Error while creating vector dataMap: " + errBuilder.toString());
				}
				
				errBuilder.setLength(0);

				// reset retry to 0 on success
				currRetry = 0;
				sleepForInterval(currTimeInSec, interval);
			}

		} catch (Exception e) {
			// An exception in the loop is logged with its stack trace and reported as ERR_E277.
			// The finally below then closes the monitor.
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
			Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);

		} finally {
			// closing the monitor
			closeMonitor();
		}
	}
	
	/**
	 * Resolves the ${TIER} and ${SERVER} placeholders (any case) and appends the tier and then the
	 * server to customTierServer. Example: vector name "Tier1>Srv1", tier ${TIER}, server
	 * ${SERVER}, no -X, env value unset gives tier "Tier1", server "Srv1", and customTierServer
	 * "Tier1" + separator + "Srv1". Exceptions are logged and swallowed, which leaves
	 * customTierServer as far as it was built.
	 */
	private void getAndSetTierServer(){
		try {
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className ,"getAndSetTierServer" , "", "", "Method called.");
	    
			if(configuration.getTier()!=null){
	    	String vectorName = null, tierName = "";
	    	if(configuration.getTier().equalsIgnoreCase("${TIER}")){
	    		vectorName = newMonParam.getVectorName();
	    		if(vectorName != null && !vectorName.isEmpty()){
	    			// "Tier1>Srv1".split(">")[0] gives "Tier1". A name with no '>' yields the
	    			// whole name.
	    			tierName = vectorName.split(">")[0];
	    			if(cmonLog.debugLevel >= CmonLog.DEBUG)
	    		    cmonLog.debugLog(className ,"runOnce" , "", "", "Setting tier name = " + tierName);
	    		}else{
	    			if(cmonLog.debugLevel >= CmonLog.DEBUG)
	    		    cmonLog.debugLog(className ,"runOnce" , "", "", "Tier name is null or blank so setting default tier name = DefaultTier");
	    		}
	    		// Also covers a vector name that begins with '>', whose first segment is empty.
	    		if(tierName.isEmpty())
	    			tierName = "DefaultTier";

	    		configuration.setTier(tierName);
	    	}
	
	    	// An existing -X prefix is extended rather than replaced. A tier that is null skips
	    	// this block, so the server part below may become the whole prefix.
	    	if(customTierServer != null && !customTierServer.isEmpty()){
	    		customTierServer = customTierServer + strVectorSeparator + configuration.getTier();
	    	}else{
	    		customTierServer = configuration.getTier();
	    	}
	    	
	    }
	    

			if(configuration.getServer()!=null){
	    	String logicalSeverName = null;
	    	// Only the literal placeholder is replaced. Any other -w value is used as given.
	    	if(configuration.getServer().equalsIgnoreCase("${SERVER}")){
	    		logicalSeverName = getServer();
	    		if(cmonLog.debugLevel >= CmonLog.DEBUG)
	    		cmonLog.debugLog(className ,"runOnce" , "", "", "Server name = " + logicalSeverName);

	    		configuration.setServer(logicalSeverName);
	    	}
					    	
	    	if(customTierServer != null && !customTierServer.isEmpty())
	    		customTierServer = customTierServer + strVectorSeparator + configuration.getServer();
	    	else
	    		customTierServer = configuration.getServer();
	    	
	    }
	        
	    if(cmonLog.debugLevel >= CmonLog.DEBUG)
	    cmonLog.debugLog(className ,"getAndSetTierServer" , "", "", "tierServer = " + customTierServer);
	    
		} catch (Exception e) {
			cmonLog.stackTraceLog(className ,"getAndSetTierServer" , "", "", "Exception occur in Setting Tier Server . Exception =  ", e);
		}
	}
	
	/**
	 * Chooses the server name in this order: an environment variable, then the second '>' segment
	 * of the vector name, then the local host name from cmonUtils. Example: the variable is unset
	 * and the vector name is "Tier1>Srv1", so the result is "Srv1".
	 */
	public String getServer() {
		String logicalSeverName=null,vectorName=null;
		
		logicalSeverName = System.getenv("CAV_HOST_NAME");
		vectorName =newMonParam.getVectorName();
		
		if((logicalSeverName == null || logicalSeverName.isEmpty()) && (vectorName != null && vectorName.contains(">"))){
  		logicalSeverName = vectorName.split(">")[1];
  	}
		
		if(logicalSeverName == null || logicalSeverName.isEmpty()){
  		logicalSeverName = cmonUtils.getHostName("HOST");
  		if(cmonLog.debugLevel >= CmonLog.DEBUG)
  		cmonLog.debugLog(className ,"runOnce" , "", "", "Environment name is null or blank so setting server host name (" + logicalSeverName + ") as server name.");
  	}
		
		return logicalSeverName;
  }
	
	/**
	 * Builds one line per vector. For each graph id 1..getGraphCount(), the first Graph with that
	 * id adds its data (or graphValue when data is null), and a missing id adds NaN. Each value is
	 * followed by the delimiter. Example: graph count 3 and graphs 1 and 3 present gives "a NaN c
	 * ".
	 */
	public boolean createAndSendData() {

		long startTime = System.currentTimeMillis();
		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, "createAndSendData", "", "", "Method called.");
		// Becomes false only when an exception is caught. A cycle that sends nothing still returns
		// true.
		boolean anyDataSent = true;

		try {
			int totalSamplesSent = 0;
			String delimiter = " ";
			if (isCSVBased) {
				delimiter = ",";
			}
			
			// SAMPLE_BEGIN and SAMPLE_END wrap the lines only when more than one sample is
			// configured. END is sent from the finally block so it pairs with BEGIN even after an
			// exception.
			if (newMonParam != null && newMonParam.getNumSamples() > 1) {
				sendData("SAMPLE_BEGIN\n");
			}
			
			for (String vname : vecDataMap.keySet()) {

				// Vector names containing the CAV_VECTOR marker are never sent as data lines.
				if (vname.contains(CAV_VECTOR))
					continue;

				StringBuffer validString = new StringBuffer();

				for (int j = 1; j <= getGraphCount(); j++) {

					boolean isGraphExists = false;
					// Based on graphId get the graph data which need to be send
					// and keep in the array
					for (Graph graph : vecDataMap.get(vname)) {
						if (graph.getGraphId() != j)
							continue;
						if(graph.getData() != null)
						  validString.append(graph.getData()).append(delimiter);
						else
						  validString.append(graph.getGraphValue()).append(delimiter);

						isGraphExists = true;
						// only the first graph with this id is used
						break;
					}

					if (!isGraphExists) {
						validString.append("NaN").append(delimiter);
					}

				}

				// For overall config we need to send each vector data with same id corresponding to overall
				if (getGlobalSettingsObj().getType().equalsIgnoreCase("fixed")) {
					if (cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLog(className, "createAndSendData", "", "", "Sending custom monitor data. Send data = " + validString.toString());
					if(customTierServer != null){
					  if (isCSVBased) {
  				    sendData(customTierServer + delimiter + validString.append("\n").toString());
  				  } else {
  				    // The key here is customTierServer, not the vector name, so in one cycle only
  				    // the first vector carries the "0:prefix" header and the rest send "0|".
  				    if (vecSeqIdMap.get(customTierServer) == null) {
  				      vecSeqIdMap.put(customTierServer, 0l);
  				      sendData(0 + ":" + customTierServer + "|" + validString.append("\n").toString());
  				    } else {
  				      sendData(0 + "|" + validString.append("\n").toString());
  				    }
  				    totalSamplesSent++;
  				  }
					}else{
					  sendData(validString.append("\n").toString());
					  totalSamplesSent++;
					}
				} else {
					// In any other mode each vector is named. CSV sends "prefix,vname,values" or
					// "vname,values" and needs no ids.
					if (isCSVBased) {
						if(customTierServer != null){
							sendData(customTierServer + delimiter + vname + delimiter + validString.append("\n").toString());
						}else{
							sendData(vname + delimiter + validString.append("\n").toString());
						}
						totalSamplesSent++;
					} else {
						// A new vector takes vecSeqID and increments it. With vecSeqID 5 and
						// prefix "T>S", a new vector "cpu" sends "5:T>S>cpu|values" and vecSeqID
						// becomes 6. Later cycles send "5|values".
						if (vecSeqIdMap.get(vname) == null) {
							vecSeqIdMap.put(vname, vecSeqID++); // TO set Vector_Sequence_ID and increment by 1 using vecSeqID
							if (cmonLog.debugLevel >= CmonLog.DEBUG) {
								cmonLog.debugLog(className, "createAndSendData", "", "", "Going to send data = " + vecSeqIdMap.get(vname) + ":" +customTierServer + ">" + vname + "|" + validString.toString());
							}
							if(customTierServer != null){
								sendData(vecSeqIdMap.get(vname) + ":" +customTierServer + ">" + vname + "|" + validString.append("\n").toString());
							}else{
								sendData(vecSeqIdMap.get(vname) + ":" + vname + "|" + validString.append("\n").toString());
							}
							totalSamplesSent++;
            } else {
							if (cmonLog.debugLevel >= CmonLog.DEBUG) {
								cmonLog.debugLog(className, "createAndSendData", "", "", "Going to send data = " + vecSeqIdMap.get(vname) + "|" + validString.toString());
							}
							// Produces the same text as appending the newline to validString,
							// because validString is not used again.
							sendData(vecSeqIdMap.get(vname) + "|" + validString.toString()+"\n");
							totalSamplesSent++;
						}
					}
				}

			}

			// Notify if no data is found in combine
			if (totalSamplesSent == 0) {
			  logEvent("Warning", "Unable to send data as no Subject/Data found from the response.");
			}

			// Delete messages are produced only in non-CSV "dynamic" mode.
			// getDeleteVectorsFromSample gets the id map, this cycle's vector names and the graph
			// count, and each string it returns is written unchanged; a null list sends nothing.
			if (!isCSVBased && getGlobalSettingsObj().getType().equalsIgnoreCase("dynamic")) {
				ArrayList<String> deletedVectorList = getDeleteVectorsFromSample(vecSeqIdMap, vecDataMap.keySet(), getGraphCount());
				
				/* Publish delete vectors */
				if(deletedVectorList != null){
  				for (String msg : deletedVectorList) {
  					sendData(msg);
  				}
				}
			}
		} catch (Exception e) {
			// The exception text goes into errBuilder, which runOnce puts in its ERR_E278 message
			// when this returns false.
			cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception occured = ", e);
			errBuilder.append(e);
			anyDataSent = false;
			
		} finally {
			try{
				if (newMonParam != null && newMonParam.getNumSamples() > 1) {
					sendData("SAMPLE_END\n");
				}
			}catch(Exception e){
				cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception occured at sendData in Sample end ", e);
				errBuilder.append(e);
			}
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, "createAndSendData", "", "", "Time taken in createAndSendData method = " + (System.currentTimeMillis() - startTime));

		return anyDataSent;
	}
	
	/**
	 * Parses the options into a new GenericRestConfiguration and then checks how they combine.
	 * Each option's boolean is passed to getAndCheckOptArg, which is told whether that option was
	 * already seen. Returns true only when every check passes. Any uncaught exception, such as a
	 * non-numeric -K, -C or -D, is logged and yields false.
	 */
	@Override
	public boolean parseOption(String[] args) {
		
		configuration = new GenericRestConfiguration();
		String paramFileName = null;
		String paramValue = null;
		
		try {
			
			boolean isBaseUrlExists = false, isUserExists = false, isPwdExists = false, isUrlHeaderExists = false, isReqBodyExists = false;
		  boolean isProxyUrlExists = false, isProxyUserExists = false, isProxyPwdExists = false, isUrlTimeoutExists = false; 
		  boolean isTokenModeExists = false, isTokenURLTagExists = false, isTokenTypeExists = false, isTokenHeaderExists = false; 
		  boolean isTokenReqBodyExists = false, isTokenUserExists = false, isTokenPwdExists = false, isTokenReqTypeExists = false;
		  boolean isTokenBufferExists = false, isTokenJsonPathExists = false, isTokenExpJsonPathExists = false;
		  boolean isTokenTimeFormatExists = false, isDelayTimeExists = false, isTimeUnitExists = false, isMaxVecPersistCountExists = false;
		  boolean isMonConfigExists = false, isIntervalExists = false, isCustomTierExists = false, isMaxRetryCountExists = false;
		  boolean isDebugLevelExists = false, isApiFilterExists = false, isCmdExists = false;
		  boolean isCmdArgumentExists = false, isHostExists = false, isPortExists = false, isProtocolExists = false, isClientIdExists = false,
		  		isClientSecretExists = false, isTierExists = false, isServerExists = false, isParamFileNameExists = false, isParamValueExists= false, 
		  		isAuthModeExists = false, isTenantIdExists = false;
		  int isVectorOverall = 0, isEncryptedPwd = 0;
		  boolean isDecodedURL = false;
		  boolean isIsTokenBuffer = false;
			
			
		
		
			// Letters followed by ':' take an argument; G, O, e and Z take none, matching the four
			// NO_ARGUMENT long options. Each long option maps to the same letter, so both forms
			// reach the same case.
			String optString = "r:U:P:H:B:W:u:p:o:K:A:I:h:b:q:Q:J:g:t:E:M:d:N:C:y:i:X:R:S:c:a:l:m:n:k:z:T:w:x:j:F:f:D:GOeZ";
		      LongOpt[] longopts = new LongOpt[47];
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
		      longopts[31] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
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
		      longopts[42] = new LongOpt("noDecode", LongOpt.NO_ARGUMENT, null, 'Z');
		      longopts[43] = new LongOpt("paramFileName", LongOpt.REQUIRED_ARGUMENT, null, 'x');
		      longopts[44] = new LongOpt("paramValue", LongOpt.REQUIRED_ARGUMENT, null, 'j');
		      longopts[45] = new LongOpt("authMode", LongOpt.REQUIRED_ARGUMENT, null, 'F');
		      longopts[46] = new LongOpt("tenantId", LongOpt.REQUIRED_ARGUMENT, null, 'f');

		      Getopt getopt = new Getopt(className, args, optString, longopts);
		      // Turns off Getopt's own error printing. An unknown option comes back as '?', is
		      // logged at INFO level and is ignored.
		      getopt.setOpterr(false);

		      int code;
		      while ((code = getopt.getopt()) != -1) {
		        switch (code) {
		         
		          case 'r':
		            configuration.setBaseURL(getAndCheckOptArg(isBaseUrlExists, code, getopt));
		            isBaseUrlExists = true;
		            break;
		            
		          case 'U':
		            configuration.setUserName(getAndCheckOptArg(isUserExists, code, getopt));
		            isUserExists = true;
		            break;
		            
		          case 'P':
		            configuration.setPassword(getAndCheckOptArg(isPwdExists, code, getopt));
		            isPwdExists = true;
		            break;
		            
		          case 'H':
		            // Headers are split on commas, so a single header value cannot itself contain
		            // a comma.
		            configuration.setURLHeadersList(Arrays.asList(getAndCheckOptArg(isUrlHeaderExists, code, getopt).split(",")));
		            isUrlHeaderExists = true;
		            break;
		            
		          case 'B':
		            configuration.setURLRequestBody(getAndCheckOptArg(isReqBodyExists, code, getopt));
		            isReqBodyExists = true;
		            break;
		            
		          case 'W':
		            String proxyUrl = getAndCheckOptArg(isProxyUrlExists, code, getopt);
		            
		            // Expects "host:port". "proxyhost:8080" gives host "proxyhost" and port 8080.
		            // Parts after the second ':' are ignored, and a non-numeric port is rejected
		            // through usage.
		            String[] tmpProxy = proxyUrl.split(":");
	  						if (tmpProxy.length < 2) {
	  							usage("Invalid Proxy URL: " + proxyUrl + ".\r\n" +
	  									"Proxy Url should contain Proxy IP and Port as = IP:Port");
	  							return false;
	  						}
	  						
	  						configuration.setProxyHost(tmpProxy[0]);
	  						
	  						try {
	  							configuration.setProxyPort(Integer.parseInt(tmpProxy[1]));
	  						} catch (NumberFormatException e) {
	  							usage("Invalid Poxy Port: " + tmpProxy[1] + "\r\nPort should be numeric and value should be less then 65535.");
	  							return false;
	  						}
	  						
	  						isProxyUrlExists = true;
		            break;
		            
  					case 'u':
  						configuration.setProxyUser(getAndCheckOptArg(isProxyUserExists, code, getopt));
  						isProxyUserExists = true;
  						break;
  						
  					case 'p':
  						configuration.setProxyPassword(getAndCheckOptArg(isProxyPwdExists, code, getopt));
  						isProxyPwdExists = true;
  						break;
  					
  					case 'o':
  						// A bad number keeps the previous urlTimeout and leaves the flag false, so
  						// parsing continues instead of failing.
  						try {
  							urlTimeout = Integer.parseInt(getAndCheckOptArg(isUrlTimeoutExists, code, getopt));
  							isUrlTimeoutExists = true;
  						} catch (Exception e) {
  							if (cmonLog.debugLevel >= CmonLog.INFO) {
  								cmonLog.debugLog(className, "parseOption", "", "", "Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
  							}
  						}
  						break;
  						
  					case 'K':
  						configuration.setTokenMode(Short.parseShort(getAndCheckOptArg(isTokenModeExists, code, getopt)));
  						isTokenModeExists = true;
  						break;
  						
  					case 'A':
  						configuration.setTokenArgument(getAndCheckOptArg(isTokenURLTagExists, code, getopt));
  						isTokenURLTagExists = true;
  						break;
  						
  					case 'I':
  						configuration.setTokenAPI(getAndCheckOptArg(isTokenTypeExists, code, getopt));
  						isTokenTypeExists = true;
  						break;
  						
  					case 'h':
  						configuration.setTokenRequestHeaders(Arrays.asList(getAndCheckOptArg(isTokenHeaderExists, code, getopt).split(",")));
  						isTokenHeaderExists = true;
  						break;
  						
  					case 'b':
  						configuration.setTokenRequestBody(getAndCheckOptArg(isTokenReqBodyExists, code, getopt));
  						isTokenReqBodyExists = true;
  						break;
  						
  					case 'q':
  						configuration.setTokenUserName(getAndCheckOptArg(isTokenUserExists, code, getopt));
  						isTokenUserExists = true;
  						break;
  						
  					case 'Q':
  						configuration.setTokenPassword(getAndCheckOptArg(isTokenPwdExists, code, getopt));
  						if (cmonLog.debugLevel >= CmonLog.INFO) {
  							cmonLog.debugLog(className, "parseOption", "", "", "Token URL password set successfully.");
  						}
  						isTokenPwdExists = true;
  						break;
  						
  					case 'J':
  						configuration.setTokenRequestType(getAndCheckOptArg(isTokenReqTypeExists, code, getopt));
  						isTokenReqTypeExists = true;
  						break;
  						
  					case 'g':
  						configuration.setTokenBufferPeriod(getAndCheckOptArg(isTokenBufferExists, code, getopt));
  						isTokenBufferExists = true;
  						break;
  						
  					case 'G':
  						configuration.setEnableBufferPeriod(true);
  						isIsTokenBuffer = true;
  						break;
  						
  					case 't':
  						configuration.setTokenURLJsonPath(getAndCheckOptArg(isTokenJsonPathExists, code, getopt));
  						isTokenJsonPathExists = true;
  						break;
  					
  					case 'E':
  						configuration.setTokenExpireJsonPath(getAndCheckOptArg(isTokenExpJsonPathExists, code, getopt));
  						isTokenExpJsonPathExists = true;
  						break;
  						
  					case 'M':
  						configuration.setTokenTimeFormat(getAndCheckOptArg(isTokenTimeFormatExists, code, getopt));
  						isTokenTimeFormatExists = true;
  						break;
  						
  					// Unlike -o, -i and -R, a bad delay value ends parsing with false.
  					case 'd':
  						try {
  							configuration.setDelayInterval(Long.parseLong(getAndCheckOptArg(isDelayTimeExists, code, getopt)));
  							isDelayTimeExists = true;
  						} catch (Exception e) {
  							cmonLog.errorLog(className, "parseOption", "", "", "Exception occured in setting delay interval. Exception = " + e);
  							return false;
  						}
  						break;
  						
  					case 'N':
  						URLTimeUnit = getAndCheckOptArg(isTimeUnitExists, code, getopt);
  						isTimeUnitExists = true;
  						break;
  						
  					case 'C':					
  						maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(isMaxVecPersistCountExists, code, getopt));
  						isMaxVecPersistCountExists = true;
  						break;
  						
  					case 'y':
  						// The monitor config is URL-decoded as UTF-8. runOnce validates and parses
  						// it later.
  						monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(isMonConfigExists, code, getopt), "UTF-8");
  						isMonConfigExists = true;
  						break;
  						
  					case 'i':
  						try {
  							// cmonUtils validates the interval. If it rejects the value, the
  							// default interval stays.
  							interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalExists, code, getopt));
  							isIntervalExists = true;
  						} catch (Exception e) {
  							if (cmonLog.debugLevel >= CmonLog.DEBUG) {
  								cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
  							}
  						}
  						break;
  						
  					// isVectorOverall is only a local marker; the effect lives in isOverallEnable.
  					case 'O':
  						isOverallEnable = true;
  						isVectorOverall = 1;
  						break;
  						
  					case 'X':
  						customTierServer = getAndCheckOptArg(isCustomTierExists, code, getopt);
  						isCustomTierExists = true;
  						break;
  											
  					case 'R':
  						try {
  							maxRetryConnection = Integer.parseInt(getAndCheckOptArg(isMaxRetryCountExists, code, getopt));
  							isMaxRetryCountExists = true;
  						} catch (Exception e) {						
  							if (cmonLog.debugLevel >= CmonLog.DEBUG) {
  								cmonLog.debugLog(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
  							}
  						}
  						break;
  						
  					case 'e':
  						configuration.setEncryptedPassword(true);
  						isEncryptedPwd = 1;
  						break;
  						
  					case 'D':
  						// Parses the level as an int and then as a byte. "4" becomes 4, and a
  						// value outside the byte range throws, which makes parseOption return
  						// false.
  						cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(Integer.parseInt(getAndCheckOptArg(isDebugLevelExists, code, getopt)))));
  						isDebugLevelExists = true;
  						break;
  						
  					case 'S':
  						// "a:1,b:2" stores a→1 and b→2. An entry that does not split into exactly
  						// two parts, such as "x" or "a:b:c", is dropped.
  						String[] apiFilterArray = getAndCheckOptArg(isApiFilterExists, code, getopt).split(",");
  						String[] tmpArray;
  						
  						for (String key : apiFilterArray) {
  							tmpArray = key.split(":");
  							if (tmpArray.length == 2) {
  								otherParamMap.put(tmpArray[0], tmpArray[1]); 							
  							}
  						}
  						isApiFilterExists = true;
  						break;
  						
  					case 'c':
  						configuration.setCommand(getAndCheckOptArg(isCmdExists, code, getopt));
  						isCmdExists = true;
  						break;
  					
  					case 'a':
  						// After URL decoding, the first and last characters are cut off. "'--v 1'"
  						// becomes "--v 1", so the value is expected to have one wrapping character
  						// on each side.
  						String commandArgument = URLDecoder.decode(getAndCheckOptArg(isCmdArgumentExists, code, getopt));
  						commandArgument = commandArgument.substring(1, commandArgument.length() - 1);
  						configuration.setCommandArgument(commandArgument );
  						isCmdArgumentExists = true;
  						break;
  					
  					case 'l':
  						configuration.setHost(getAndCheckOptArg(isHostExists, code, getopt));
  						// Host, port and protocol are also stored as ${Host}, ${Port} and
  						// ${Protocol}, so customTierServer segments can refer to them.
  						otherParamMap.put("${Host}", configuration.getHost());
  						isHostExists = true;
							break;
						
  					case 'm':
  						String port = getAndCheckOptArg(isPortExists, code, getopt);
  						// The raw port text goes into the map before Integer.parseInt. A
  						// non-numeric port still throws and makes parseOption return false.
  						otherParamMap.put("${Port}", port);
  						configuration.setPort(Integer.parseInt(port));
  						isPortExists = true;
							break;
							
  					case 'n':
  						configuration.setProtocol(getAndCheckOptArg(isProtocolExists, code, getopt));
  						otherParamMap.put("${Protocol}", configuration.getProtocol());
  						isProtocolExists = true;
							break;
							
  					case 'k':
  						configuration.setClientId(getAndCheckOptArg(isClientIdExists, code, getopt));
  						isClientIdExists = true;
							break;
							
  					case 'z':
  						configuration.setClientSecret(getAndCheckOptArg(isClientSecretExists, code, getopt));
  						isClientSecretExists = true;
							break;
							
  					case 'T':
  						configuration.setTier(getAndCheckOptArg(isTierExists, code, getopt));
  						isTierExists = true;
							break;
							
  					case 'w':
  						configuration.setServer(getAndCheckOptArg(isServerExists, code, getopt));
  						isServerExists = true;
							break;
							
					  case 'Z':
	  				  configuration.setDecodedURL(true);
	  				  isDecodedURL = true;
				  	  break;
				  	  
				  	case 'x':
				  		paramFileName = getAndCheckOptArg(isParamFileNameExists, code, getopt);
				  		isParamFileNameExists = true;
				  		break;
				  		
				  	case 'j':
				  		paramValue = getAndCheckOptArg(isParamValueExists, code, getopt);
				  		// The parameter file content arrives URL-encoded and is decoded as UTF-8
				  		// before being written.
				  		paramValue = URLDecoder.decode(paramValue, "UTF-8");
              if (cmonLog.debugLevel >= CmonLog.INFO) {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting Parameter File Value = " + paramValue);
              }
				  		isParamValueExists = true;
				  		break;
				  		
				  	case 'F':
				  		configuration.setAuthMode(Integer.parseInt(getAndCheckOptArg(isAuthModeExists, code, getopt)));
              if (cmonLog.debugLevel >= CmonLog.INFO) {
              	cmonLog.debugLog(className, "parseOption", "", "", "Setting Token Authentication Mode = " + configuration.getAuthMode());
              }
				  		isAuthModeExists = true;
				  		break;
				  	case 'f':
				  		configuration.setTenantId(getAndCheckOptArg(isTenantIdExists, code, getopt));
				  		isTenantIdExists = true;
				  		break;
				  	case '?':
					    if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
              }
             break;
            
		        }
		      }
		  	
		  	if (cmonLog.debugLevel >= CmonLog.DEBUG) {
		  		cmonLog.debugLog(className, "parseOption", "", "", "Setting base URL = " + configuration.getBaseURL() + "\n" +
		  				"Setting request URL user name = " + configuration.getUserName() + "\n" +
		  				"Setting request URL headers = " + configuration.getURLHeadersList() + "\n" + 
		  				"Setting request URL body = " + configuration.getURLRequestBody() + "\n" +
		  				"Setting Proxy Host = " + configuration.getProxyHost() + "\n" +
		  				"Setting Proxy Port = " + configuration.getProxyPort() + "\n" +
		  				"Setting Proxy Username = " + configuration.getProxyUser() + "\n" + 
		  				"Setting Proxy Password set successfully." + "\n" +
		  				"Setting URL Timeout = " + urlTimeout + "\n" + 
		  				"Setting Token Mode = " + configuration.getTokenMode() + "\n" +
		  				"Setting Token API = " + configuration.getTokenAPI() + "\n" +
		  				"Setting Token Argument = " + configuration.getTokenArgument() + "\n" + 
		  				"Setting Token Request Headers = " + configuration.getTokenRequestHeaders() + "\n" +
		  				"Setting Token Request Body = " + configuration.getTokenRequestBody() + "\n" + 
		  				"Setting Token Username = " + configuration.getTokenUserName() + "\n" + 
		  				"Setting Token Password set successfully." + "\n" + 
		  				"Setting Token Request Type = " + configuration.getTokenRequestType() + "\n" + 
		  				"Setting Token Buffer Period = " + configuration.getTokenBufferPeriod() + "\n" + 
		  				"Setting Enable Buffer Period = " + configuration.isEnableBufferPeriod() + "\n" + 
		  				"Setting Token URL Json Path = " + configuration.getTokenURLJsonPath() + "\n" + 
		  				"Setting Token Expire Json Path = " + configuration.getTokenExpireJsonPath() + "\n" + 
		  				"Setting Token Time Format = " + configuration.getTokenTimeFormat() + "\n" + 
		  				"Setting Delay Interval = " + configuration.getDelayInterval() + "\n" + 
		  				"Setting URL Time Unit = " + URLTimeUnit + "\n" + 
		  				"Setting Max Vector Persistence Count = " + maxVecPersistCount + "\n" + 
		  				"Setting Standalone Monitor Request = " + monitorConfigRequest + "\n" +
		  				"Setting Interval = " + interval + "\n" + 
		  				"Setting Custom Tier Server = " + customTierServer + "\n" +
		  				"Setting Max Retry Connection = " + maxRetryConnection + "\n" +
		  				"Setting Overall Enable = " + isOverallEnable + "\n" +
		  				"Setting Encrypted Password = " + configuration.isEncryptedPassword() + "\n" +
		  				"Setting Other Parameters = " + otherParamMap + "\n" +
		  				"Setting Command = " + configuration.getCommand() + "\n" +
		  				"Setting Command Argument = " + configuration.getCommandArgument() + "\n" +
		  				"Setting Host = " + configuration.getHost() + "\n" +
		  				"Setting Port = " + configuration.getPort() + "\n" +
		  				"Setting Protocol = " + configuration.getProtocol() + "\n" +
		  				"Setting Client ID = " + configuration.getClientId() + "\n" +
		  				"Setting Client Secret set successfully." + "\n" +
		  				"Setting Tenant ID = " + configuration.getTenantId() + "\n" +
		  				"Setting Tier = " + configuration.getTier() + "\n" +
		  				"Setting Server = " + configuration.getServer() + "\n" +
		  				"Setting Decoded URL = " + configuration.isDecodedURL() + "\n" +
		  				"Setting Parameter File Name = " + paramFileName + "\n");
		  	}
		  	
		  	// Each '>' segment of customTierServer that starts with '$' is looked up exactly in
		  	// otherParamMap. A non-empty match replaces every occurrence of that segment's text.
		  	// Example: -X "${Host}>app" with -l web1 gives "web1>app". Segments with no match stay
		  	// as written.
		  	if(customTierServer != null && !customTierServer.equals("")) {
		  		String[] tierArray;
		  		String tmpString = null;
		  		
		  		tierArray = customTierServer.split(">");
		  		
		  		if(tierArray.length > 0) {
	  				for (String string : tierArray) {
	  					if(!string.equals("") && string.startsWith("$")) {
	  						tmpString = otherParamMap.get(string);
	  						if(tmpString != null && !tmpString.equals("")) {
	  							customTierServer = customTierServer.replace(string, tmpString);
	  						}
							}
						}
	  				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
				  		cmonLog.debugLog(className, "parseOption", "", "", "Custom tier server after update = " + customTierServer);
					  }
				  }
		  	}
		  	
		  	/*
		  	 *	Startup Validations 
		  	 */
		  	if(!isBaseUrlExists && !isCmdExists) {
		  		if (!isHostExists || !isPortExists) {
		  			usage("Either -r/--<url> or -c/--<cmd> or -l/--<host>, --m/--<port> is missing.");
		  			return false;
					}
		  	}
		  	
		  	if(isBaseUrlExists && configuration.getBaseURL() != null) {
		  		// In token mode 4 with no -A, the base URL becomes the token argument and counts
		  		// as given, which also satisfies the -A check below.
		  		if(configuration.getTokenArgument() == null && configuration.getTokenMode() == 4) {
		  			isTokenURLTagExists = true;
		  			configuration.setTokenArgument(configuration.getBaseURL());
		  		}
		  	}
		  	
		  	if(isCmdArgumentExists && !isCmdExists) {
		  		usage("Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.");
		  		return false;
		  	}
		  	
		  	// User and password must come together. Either one alone fails.
		  	if((isUserExists && !isPwdExists) || (!isUserExists && isPwdExists)) {
		  		usage("Both -U/--<user> and -P/--<pwd> is required if any of them is configured.");
		  		return false;
		  	}
		  	
		  	if(isProxyUrlExists) {
		  		// With a proxy, the proxy user and password must both be given or both left out.
		  		// Without a proxy, neither may appear.
		  		if((isProxyUserExists && !isProxyPwdExists) || (!isProxyUserExists && isProxyPwdExists)) {
		  			usage("Either -u/--<proxyUser> or -p/--<proxyPwd> is missing.");
		  			return false;
		  		}
		  	} else {
		  		if(isProxyUserExists || isProxyPwdExists) {
		  			usage("-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.");
		  			return false;
		  		}
		  	}
		  	
		  	// Without -K every token option is rejected. With -K the mode must be within 1..6.
		  	if(!isTokenModeExists) {
		  		if(isTokenURLTagExists || isTokenTypeExists || isTokenHeaderExists || isTokenReqBodyExists ||
		  				isTokenUserExists || isTokenPwdExists || isTokenReqTypeExists || 
		  				isTokenBufferExists || isIsTokenBuffer || isTokenJsonPathExists ||
		  				isTokenExpJsonPathExists || isTokenTimeFormatExists) {
		  			usage("Mandatory option -K/--<tokenMode> is required when token related fields are passed.");
		  			return false;
		  		}
		  	} else {
		  		if(configuration.getTokenMode() <= 0 || configuration.getTokenMode() > 6) {
		  			usage("Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.");
		  			return false;
		  		}
		  		
		  		// Mode 4 needs -A unless the token API is "azure" (any case).
		  		if(!isTokenURLTagExists && (configuration.getTokenMode() == 4 
		  				&& !configuration.getTokenAPI().equalsIgnoreCase("azure"))) {
		  			usage("-A/--<tokenSource> is mandatory option for token mode = "+configuration.getTokenMode());
		  			return false;
		  		} 
		  		
		  		// Modes 1 and 2 reject every token detail option in the else branch below. The
		  		// other modes are checked here.
		  		if(configuration.getTokenMode() != 1 && configuration.getTokenMode() != 2) {
		  			
		  			// A buffer period needs -G. It is converted to milliseconds using the token
		  			// time format and stored on the token object.
		  			if(isTokenBufferExists) {
		  				if(!isIsTokenBuffer){
			  				usage("-G/--<isTokenBuffer> is required in case of buffer period is configured.");
			  				return false;
			  			}
		  				
		  				getTokenDTOObj().setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(configuration.getTokenBufferPeriod(), configuration.getTokenTimeFormat()));
		  			}
		  			
		  			// Mode 3 forbids -I, requires -t, pairs -q with -Q and needs exactly one of -E
		  			// or -g. The token argument then becomes the request URL.
		  			if(configuration.getTokenMode() == 3) {
		  				
		  				if(isTokenTypeExists) {
			  				usage("-I/--<tokenType> not required in case of token mode = 3");
			  				return false;
			  			}
			  			
		  				if(!isTokenJsonPathExists) {
			  				usage("-t/--<tokenJsonTag> is mandatory option for token mode = "+configuration.getTokenMode());
			  				return false;
			  			}
			  			
		  				if((isTokenUserExists && !isTokenPwdExists) || (!isTokenUserExists && isTokenPwdExists)) {
		  					usage("Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured.");
		  					return false;
		  				}
				  			
			  			if((isTokenExpJsonPathExists && isTokenBufferExists) || (!isTokenExpJsonPathExists && !isTokenBufferExists)) {
			  				usage("Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode = "+configuration.getTokenMode());
			  				return false;
			  			} 
			  			
			  			configuration.setRequestUrl(configuration.getTokenArgument());
		  				
		  			} else if(configuration.getTokenMode() == 4) {
		  				if(!isTokenTypeExists) {
		  					usage("-I/--<tokenType> is missing.");
		  					return false;
		  				}
		  				
		  					if(configuration.getTokenAPI().equalsIgnoreCase("gcp")) { 						
		  						if(isTokenBufferExists){
		  							usage("Token buffer period is not required when getting token from GCP api.");
		  		  					return false;
		  						}
		  					}else if(configuration.getTokenAPI().equalsIgnoreCase("cf")
		  							|| configuration.getTokenAPI().equalsIgnoreCase("microsoft365")) {
		  					}else {
		  						usage("Configured api is not implemented yet. Currently only GCP & CF api is implemented.");
			  					return false;
			  				}
		  			} else {
		  				// Mode 6 passes the range check but is rejected here, so mode 5 is the
		  				// only mode that reaches getURLWithSignature.
		  				if(configuration.getTokenMode() != 5) {
		  					usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
		  					return false;
		  				}
		  				getURLWithSignature();
		  			}
		  			
		  		} else if(isTokenTypeExists || isTokenHeaderExists || isTokenReqBodyExists || 
	  					isTokenUserExists || isTokenPwdExists || isTokenReqTypeExists || 
	  					isTokenBufferExists || isIsTokenBuffer || isTokenJsonPathExists || 
	  					isTokenExpJsonPathExists || isTokenTimeFormatExists) {
	  				usage("No url related settings are required for -K/--<tokenMode> = 1 and 2.");
	  				return false;
	  			}
		  	}
		  	
		  	// Decryption runs after validation and only for the passwords actually given,
		  	// replacing each encrypted value in the configuration.
		  	if(isEncryptedPwd != 0){
		  		if (isPwdExists) {
		  			String encPwd = configuration.getPassword();
		  			String pwd = cmonUtils.decryptText(encPwd);
		  			configuration.setPassword(pwd);
		  		}
		  		if(isProxyPwdExists){
		  			String encPwd = configuration.getProxyPassword();
		  			String pwd = cmonUtils.decryptText(encPwd);
		  			configuration.setProxyPassword(pwd);
		  		}
		  		if(isTokenPwdExists){
		  			String encPwd = configuration.getTokenPassword();
		  			String pwd = cmonUtils.decryptText(encPwd);
		  			configuration.setTokenPassword(pwd);
		  		}
		  	}
		  	
		  	// Needs both -x and -j. The file is resolved under the work path's custom/parameters
		  	// directory. A name that normalizes outside it, such as "../other", or to the
		  	// directory itself, throws an IOException. Every failure is only logged, and
		  	// parseOption still returns true.
		  	if(isParamFileNameExists && isParamValueExists) {
		  		try {
	  				Path paramDir = Paths.get(cmonConfig.getCmonWorkPath() + File.separator + "custom" + File.separator + "parameters").toAbsolutePath().normalize();
	  				Path filePath = paramDir.resolve(paramFileName).normalize();
	  				if (!filePath.startsWith(paramDir) || filePath.equals(paramDir)) {
	  					throw new IOException("Parameter file name '" + paramFileName + "' does not resolve to a file inside " + paramDir);
	  				}
	  				File f = filePath.toFile();
	
	  				if (f.exists()) {
	  					// An existing file is deleted and created again, and the copy then
	  					// replaces its content with the decoded value.
	  					f.delete();
	  				}
	  				f.createNewFile();
	  				// getBytes uses the platform default charset, so non-ASCII values are written
	  				// in that encoding.
	  				Files.copy(new ByteArrayInputStream(paramValue.getBytes()), filePath, StandardCopyOption.REPLACE_EXISTING);
					} catch(FileAlreadyExistsException e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception Occured as file already exist on path - ", e);
					} catch (IOException e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "IO Exception Occured while copying the file - ", e);
					} catch (Exception e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception Occured while copying the file - ", e);
					}
		  	}
		  	
		  	return true;
			
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e );
		}
		
		return false;
	}
	
	/**
	 * Mode 5 only, and only when a base URL is set. The TreeMap sorts the keys, so the query is
	 * always "apiKey=…&command=…&response=json" with URL-encoded values. A signature is computed
	 * from it and appended URL-encoded. The base URL is then replaced, marked as already decoded,
	 * and the command is cleared.
	 */
	private void getURLWithSignature() throws Exception {
		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, "getURLWithSignature", "", "", "Inside getURLWithSignature method = " + configuration.getBaseURL());
		if(configuration.getTokenMode() == 5) {
			if(configuration.getBaseURL() != null) {
				
				Map<String, String> params = new TreeMap<String, String>();
				params.put("command", configuration.getCommand());
				params.put("apiKey", configuration.getClientId());
				params.put("response", "json");
				
				if (cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "getURLWithSignature", "", "", "Params before signing = " + params);
				
				StringBuilder query = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					query.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"))
						.append("&");
				}
				
				// Drops the trailing '&' that the loop leaves after the last pair.
				query.setLength(query.length() - 1);
				
				String signature = signRequest(query.toString(), configuration.getClientSecret());
				String signedUrl = configuration.getBaseURL() + "?" + query.toString() + "&signature=" + URLEncoder.encode(signature, "UTF-8");
				
				if (cmonLog.debugLevel >= CmonLog.DEBUG) {
					cmonLog.debugLog(className, "getURLWithSignature", "", "", "Extracted URL Signature = " + signedUrl);
				}
				
				configuration.setBaseURL(signedUrl);
				configuration.setDecodedURL(true);
				configuration.setCommand(null);
			}
		}
	}
	
	/**
	 * HMAC-SHA1 keyed with the UTF-8 bytes of the secret, computed over the lower-cased query,
	 * returned in standard Base64.
	 */
	private static String signRequest(String query, String secretKey) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
    byte[] digest = mac.doFinal(query.toLowerCase().getBytes("UTF-8"));
    return Base64.getEncoder().encodeToString(digest);
	}
	
	/**
	 * send delete vector messages for vectors no longer present in the sample
	 */
	public boolean getAndSendDeleteVector() throws Exception{
		// Does the same delete step as the end of createAndSendData, without its mode checks. It
		// always returns true, and exceptions from sendData reach the caller.
		ArrayList<String> deletedVectorList = getDeleteVectorsFromSample(vecSeqIdMap, vecDataMap.keySet(), getGraphCount());
		
		/* Publish delete vectors */
		if(deletedVectorList != null){
			for (String msg : deletedVectorList) {
				sendData(msg);
			}
		}
		
		return true;
	}
	
	/**
	 * Runs the monitor on its own. It uses the no-argument constructor, writes to standard output
	 * and runs runOnce only if the options parse.
	 */
	public static void main(String[] args) throws InterruptedException {

		cm_generic_rest_monitor_extended obj = new cm_generic_rest_monitor_extended();
		obj.isFromMain = true;
		obj.outToClient = new DataOutputStream(System.out);
		if (!obj.parseOption(args))
			return;

		obj.runOnce();
	}
}
