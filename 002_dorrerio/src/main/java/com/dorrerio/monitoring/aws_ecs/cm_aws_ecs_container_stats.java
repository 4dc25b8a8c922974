/*
 * Collects per-container metrics on a fixed interval and sends them through the inherited sendData
 * as numbered vector lines. parseOption first fills a fresh AWSECSConfiguration from the
 * command-line arguments. runOnce then loops: it gets a container list, either from the configured
 * command or as one built entry for "self", and GenericContainerParser turns it into vectorMap.
 * createAndSendData writes that map out, giving each vector name a numeric id the first time it is
 * seen and sending only the id after that. Vectors missing from a sample get NaN rows and later a
 * DELETE_VECTOR line, which drops their id; failed samples go through getAndCheckRetry, which can
 * close the monitor.
 */
package com.dorrerio.monitoring.aws_ecs;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import monitor.common.CmonLog;

/**
 * Runs in one of three modes, chosen by the constructor: standalone from main, agent with a client
 * socket, or under a MonitorExecutor. startMonitor uses whether server is null to tell the agent
 * mode from the executor mode.
 */
public class cm_aws_ecs_container_stats extends cm_generic_monitor implements Monitor {

	private String className = "cm_aws_ecs_container_stats";
	private OutputStream os = null;

	private String monitorRequest = "";
	private AWSECSConfiguration configuration = null;
	/**
	 * Current sample only: vector name mapped to its space-separated values. The parser fills it,
	 * and runOnce clears it at the end of every loop pass.
	 */
	private HashMap<String, String> vectorMap = new HashMap<String, String>();
	/**
	 * True until the first vector is sent. It makes the NaN row for deleted vectors get built
	 * exactly once.
	 */
	private boolean checkGraphCount = true;
 	/**
 	 * Number of space-separated values in the first vector sent, for example 3 for "10 20 30".
 	 */
 	int graphCount = 0;
 	/**
 	 * Holds graphCount copies of NaN, each followed by a space, for example "NaN NaN NaN ". It is
 	 * sent, trimmed, as the value row of a vector missing from a sample.
 	 */
 	StringBuffer fixedDelVecStr = new StringBuffer();
 	
 	/**
 	 * Vector name mapped to the numeric id it is sent under. An entry exists from the first send
 	 * until the vector is deleted.
 	 */
 	private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
 	/**
 	 * Vector name mapped to the number of consecutive samples it has been missing. Entries are
 	 * removed when the vector reappears and reset to 0 when a delete is sent.
 	 */
 	private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>();
 	/**
 	 * Next id to hand out. It only grows, so a deleted vector that comes back gets a new id, never
 	 * its old one.
 	 */
 	private int vecSeqID = 0;
 	/**
 	 * Set per vector inside the send loop. It is true only when that vector has just received an
 	 * id, so its full name must go with the data.
 	 */
 	private boolean isFirstSample = true;
 	
 	private String tierName;
 	private String serverName;
 	private String monVectorName;

	/**
	 * The value "self" makes runOnce skip the container command and use containerId instead.
	 */
	private String containerName;
	private String containerId;
	private MonParameters monParam = null;	
	
	/**
	 * Used by main. There are no MonParameters, so monitorRequest stays empty unless -y supplies
	 * it, and monVectorName stays null, which gives the tier name DefaultTier.
	 */
	public cm_aws_ecs_container_stats() {
		this.className = "cm_aws_ecs_container_stats";
		this.debugLogfileName = "cm_aws_ecs_container_stats_debug";
		this.errorLogfileName = "cm_aws_ecs_container_stats_error";

		configureLogsAndParam(null);
	}

	/**
	 * Agent mode. The request text and the vector name come from the server's MonParameters; the
	 * output stream is opened later, in startMonitor.
	 */
	public cm_aws_ecs_container_stats(Server server) {
		this.className = "cm_aws_ecs_container_stats";
		this.debugLogfileName = "cm_aws_ecs_container_stats_debug";
		this.errorLogfileName = "cm_aws_ecs_container_stats_error";

		this.server = server;

		// Setting any parameter extra than argument which can be required for monitor
		this.monParam = server.monParameters;
		configureLogsAndParam(server.monParameters);

		this.monitorRequest = server.monParameters.getMonParameters();
		this.monVectorName = server.monParameters.getVectorName();
	}

	/**
	 * Executor mode. The executor's MonParameters give the request and the vector name, and this
	 * class opens no output stream here.
	 */
	public cm_aws_ecs_container_stats(MonitorExecutor executor) {
		this.className = "cm_aws_ecs_container_stats";
		this.debugLogfileName = "cm_aws_ecs_container_stats_debug";
		this.errorLogfileName = "cm_aws_ecs_container_stats_error";

		this.executor = executor;

		// Setting any parameter extra than argument which can be required for monitor
		this.monParam = executor.getMonParameters();
		configureLogsAndParam(executor.getMonParameters());

		this.monitorRequest = executor.getMonParameters().getMonParameters();
		this.monVectorName = executor.getMonParameters().getVectorName();
	}

	@Override
	public void startMonitor() {
		cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

		try {
			String cmdArgs = null;
			// Only agent mode writes to the client socket; in executor mode outToClient is not
			// assigned in this class.
			if (server != null) { // For Agent
				cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and having clientSocket Output stream");
				os = server.clientSocket.getOutputStream();

				cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");
				outToClient = new DataOutputStream(os);
				cmdArgs = server.monParameters.cmdArgs;
			} else { // For Executor
				cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
				cmdArgs = executor.getMonParameters().cmdArgs;
			}

			// The argument string is split into an array for Getopt. On a parse failure the method
			// returns without calling closeMonitor.
			if (!(parseOption(cmonUtils.convertStringTOStringArray(cmdArgs)))) {
				cmonLog.errorLog(className, "startMonitor", "", "", "Exception in parsing monitor argument .");
				return;
			}

			// The loop in runOnce has no break or return of its own, so this call normally lasts
			// as long as the monitor runs.
			runOnce();
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E309", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ", e);
			logEvent("Critical", "Exception to start the monitor: " + e.getMessage());
			closeMonitor();
		}
	}

	@Override
	public void usage(String msg) {
		logEvent("Critical", msg);
		logEvent("Critical",
				"Usage - java "
						+ className
						+ " -c/--cmd <containerCmd>, -s/--containerCmd <containerStatsCmd>, -X/--vecPrefix <vectorHierarchyPrefix> " +
								"-y/--monConfig <standalone>, -R/--respType <responseType>, -d/--vecPersistCount <deleteVectorcount>, " +
								"-l/--debugLevel <debugLevel>, -z/--logsFileSize <logFileSize>, -g/--logsErrDumpTime <errorTime>, " +
								"-i/--interval <interval>, -r/--maxRetryCount <retryCount>");
		closeMonitor();
	}

	@Override
	public void runOnce() {
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLogAlways(className, "runOnce", "", "", "method called.");

			long startTime = 0, diff = 0;

			startTime = System.currentTimeMillis();
			// One parser is built here and reused for every sample. It is given the configuration
			// and interval as set by parseOption, so parseOption must run first.
			GenericContainerParser containerParser = new GenericContainerParser(monitorRequest, cmonLog, cmonUtils,
					configuration, interval);	

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "runOnce", "", "", "Going to parse Monitor Request.");

			final String parseMonitorReqMsg = containerParser.parseStartMonitorMsg();

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "runOnce", "", "", "Time taken in parsing  monitor request message = "
						+ (System.currentTimeMillis() - startTime) + " millisecond");

			if (parseMonitorReqMsg == null
					|| parseMonitorReqMsg.equalsIgnoreCase("Incomplete configuration found")) {
				cmonLog.errorLog(className, "runOnce", "", "",
						"Get Invalid request from NS/NDE. ParseMonitorReqMsg = " + parseMonitorReqMsg);
				cmonLog.debugLog(className, "runOnce", "", "",
						"Getting invalid XML configuration. So please provide correct xml. Going to close monitor.");
				closeMonitor();
			}

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "runOnce", "", "", "Monitor Request parsed successfully.");

			// The tier is the text before the first '>': for example "T1>h1>cpu" gives "T1". A
			// name with no '>' is used whole.
			if (monVectorName != null && !monVectorName.equalsIgnoreCase("")) {
				String str = monVectorName;
				String str1[] = str.split(">");

				tierName = str1[0];
				cmonLog.debugLogAlways(className, "runOnce", "", "", "Setting tier name = " + tierName);
			} else {
				cmonLog.debugLog(className, "runOnce", "", "",
						"Tier name is null or blank so setting default tier name = DefaultTier");
				tierName = "DefaultTier";
			}
			cmonLog.debugLog(className, "runOnce", "", "", "Tier name = " + tierName);

			// The CAV_HOST_NAME environment variable wins; the host name lookup is only the
			// fallback when it is unset or empty.
			serverName = System.getenv("CAV_HOST_NAME");
			if (serverName == null || serverName.equalsIgnoreCase("")) {
				serverName = cmonUtils.getHostName("HOST");
				cmonLog.debugLog(className, "runOnce", "", "",
						"Environment name is null or blank so setting server host name (" + serverName + ") as server name.");
			}
			
			cmonLog.debugLog(className, "runOnce", "", "", "Server name = " + serverName);			
			
			while (true) {
				diff =0;
				startTime = System.currentTimeMillis();

				// Check for end Test
				if (isTestOver()) {
					String msg = "Test is over = " + strTestRun + ", Partiton Id = " + partitionID
							+ ". Hence closing monitor.";
					Utils.logErrorMsg(className, outToClient, "ERR_E296", msg, executor, cmonLog);
					cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over. Going to close monitor.");
					closeMonitor();
				}

				if (cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "runOnce", "", "", "Going to run container command = " + configuration.getContainerCmd());
			
				if(configuration.getContainerCmd() != null && !configuration.getContainerCmd().equals("")) {
					String containerJson = null;
					// For "self", a one-element JSON array is built from containerId with the name
					// "cmon", so the parser sees the same shape as a command result.
					if("self".equalsIgnoreCase(containerName)){
						containerJson = "[{\"Id\":\"" + containerId + "\",\"Names\":[\"cmon\"]}]";
				 	} else
						containerJson = cmonUtils.getRunCommandOutput(configuration.getContainerCmd(), null);

					// An empty reply or one starting with the page-not-found text counts as a
					// failed sample and goes to the retry path.
					if (containerJson != null && !containerJson.equals("") && !containerJson.startsWith("\"message\":\"page not found\"")) {
						if (cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLog(className, "runOnce", "", "", "Response got successfully for the command = " + configuration.getContainerCmd());

						HashMap<String, String> containerMap = containerParser.parseContainerResponse(containerJson);
						if (containerMap != null && !containerMap.isEmpty()) {
							// parseAndSetData writes into vectorMap, which is empty at this point
							// because it is cleared at the end of every pass.
							if (containerParser.parseAndSetData(containerMap, vectorMap)) {
								// Method for sending data to nvm
								if (!createAndSendData()) {
									Utils.logErrorMsg(className, outToClient, "ERR_E278", "Error in sending data. so closing monitor.", executor, cmonLog);
									cmonLog.errorLog(className, "runOnce", "", "", "Error in sending data. so closing monitor.");
									closeMonitor();
								} else {
									if (cmonLog.debugLevel >= CmonLog.DEBUG)
										cmonLog.debugLog(className, "runOnce", "", "", "Monitor Data set successfully.");

									// A successful send resets the retry count, so only
									// consecutive failures count toward maxRetryConnection.
									currRetry = 0;
								}
							} else {
								// getAndCheckRetry returns the count from before this failure, and
								// the count goes up by one afterwards. With maxRetryConnection 3,
								// the checks see 0, 1, 2 and 3.
								currRetry = getAndCheckRetry();
								currRetry++;
							}
						} else {
							if (containerMap != null && containerMap.isEmpty())
								cmonLog.errorLog(className, "runOnce", "", "", "No container is running.");
							else
								cmonLog.errorLog(className, "runOnce", "", "", "Error is parsing container response.");

							currRetry = getAndCheckRetry();
							currRetry++;
						}
					} else {
						if (cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.errorLog(className, "runOnce", "", "", "Response received is either null/blank or no container is running.");

						currRetry = getAndCheckRetry();
						currRetry++;
					}
				} else {
					cmonLog.errorLog(className, "runOnce", "", "", "Container command is blank or null, so closing monitor");
					closeMonitor();
				}

				// The time spent on this sample is taken off the sleep. For example, an interval
				// of 10000 ms with 2500 ms of work gives a 7500 ms sleep.
				diff = System.currentTimeMillis() - startTime;
				// If diff is 0, the full interval is slept.
				long sleepTime = interval;
				if (diff > 0) {
					sleepTime = interval - diff;

					if (cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + ", sleep interval = " + sleepTime);

					// When processing took at least one interval, the loop goes straight to the
					// next sample. This skips the sleep, but vectorMap is still cleared.
					if (sleepTime < 1) {
						if (cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diff + " is more then or equal inteval, so monitor continue to next sample.");

						vectorMap.clear();
						continue;
					}
				}

				if (cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sleepTime + " millisecond.");

				// Clearing before the sleep makes each sample start empty. That is also how a
				// vector that is not reported again looks missing to delVectorFromSample.
				vectorMap.clear();
				Thread.sleep(sleepTime);
			}
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
			logEvent("Critical", "Not able to get data, please check the given command.");
			closeMonitor();
		}
	}
	
	
	/**
	 * Writes one line per entry in vectorMap, then calls delVectorFromSample for the vectors that
	 * are missing. It returns false if the delete step fails or anything throws, and runOnce then
	 * closes the monitor.
	 */
	private boolean createAndSendData() {
		boolean flag = true;
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLogAlways(className, "createAndSendData", "", "", "Method called.");
			// The sample markers are written only when MonParameters asks for more than one
			// sample, and the finally block pairs them.
			if (monParam != null && monParam.getNumSamples() > 1)
				sendData("SAMPLE_BEGIN\n");

			//This loop is used to send data to NVM and if vector is not exist then it will be set null to delete vector
			for (String vecName : vectorMap.keySet()) {
				// Reset for each vector; it becomes true only if the vector gets an id just below.
				isFirstSample = false;
				StringBuffer vectorData = new StringBuffer();

				//Code for check graph count and vector id map
				if(checkGraphCount) {
					// Only the first vector in HashMap order sets the width of the NaN row, so
					// every vector is assumed to have the same number of values.
					graphCount = vectorMap.get(vecName).toString().split(" ").length;
					
					for (int i = 0; i < graphCount; i++) 
						fixedDelVecStr.append(Double.NaN + " ");
					
					checkGraphCount = false;
				}	

				// A new name gets the next id. For example, with vecSeqID at 4, "web" is stored as
				// 4 and the counter becomes 5.
				if(vecSeqIdMap.get(vecName) == null) {
					vecSeqIdMap.put(vecName, vecSeqID++);
					isFirstSample = true;
				}
				
				// A vector present in this sample is no longer counted as missing, so its miss
				// count starts over.
				if(delVectorMap.get(vecName) != null)
					delVectorMap.remove(vecName);
					
				// Example with tier T1, server h1, no prefix and "web" holding "1 2": first sent
				// as "0:T1", separator, "h1", separator, "web|1 2". Later samples send "0|1 2".
				if(!vecName.equals("fixed")){
					if(isFirstSample){
						if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
							vectorData.append(vecSeqIdMap.get(vecName) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + strVectorSeparator + vecName + "|" + vectorMap.get(vecName) + "\n");		
						else
							vectorData.append(vecSeqIdMap.get(vecName) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vecName + "|" + vectorMap.get(vecName) + "\n");
					}else
						vectorData.append(vecSeqIdMap.get(vecName) + "|" + vectorMap.get(vecName) + "\n");
				} else{
					// The name "fixed" marks non-dynamic data. With a prefix, the prefix stands in
					// for the vector name in the full form; with no prefix, only the values are
					// sent, with no id.
					if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase("")){
						if(isFirstSample)
							vectorData.append(vecSeqIdMap.get(vecName) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + "|" + vectorMap.get(vecName) + "\n");
						else
							vectorData.append(vecSeqIdMap.get(vecName) + "|" + vectorMap.get(vecName) + "\n");
					}else
						vectorData.append(vectorMap.get(vecName) + "\n");
				}

				if (cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "createAndSendData", "", "", "Sending Data = " + vectorData.toString());

				// To check the vector value have data Or not
				if (vectorData != null || vectorData.toString() != "")
					sendData(vectorData.toString());
			}

			// Runs after every vector of the sample has been sent, so vectorMap now holds exactly
			// this sample's names.
			if(!delVectorFromSample()){
				flag = false;
				cmonLog.errorLog(className, "createAndSendData", "", "", "Error occur in delete vector.");
			} 
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "createAndSendData", "", "", "Exception = ", e);
			cmonLog.errorLog(className, "createAndSendData", "", "", "Exception occur = " + e);
			flag = false;
		} finally {
			try {
				// Runs even when the body threw, so a SAMPLE_BEGIN is never left without its
				// SAMPLE_END.
				if (monParam != null && monParam.getNumSamples() > 1)
					sendData("SAMPLE_END\n");
			} catch (Exception e) {
				cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e);
			}
		}
		return flag;
	}
	
	/**
	 * For each known id missing from vectorMap, it sends a NaN row. It then decides, using
	 * delVectorOccurenceCount, whether to add the vector's full name to one DELETE_VECTOR line. It
	 * returns false only on an exception.
	 */
	public boolean delVectorFromSample() {
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "delVectorFromSample", "", "", "Method called.");
			
			StringBuffer deleteVectorData = new StringBuffer();
			for (String vecName : vecSeqIdMap.keySet()) {
				StringBuffer sbf = new StringBuffer();
				// The first "fixed" key reached stops the whole method with success. Keys visited
				// before it in HashMap order have already been handled.
				if(vecName.equalsIgnoreCase("fixed")){
					if (cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLogAlways(className, "delVectorFromSample", "", "", "Configured monitor is not dynamic. So no delete vector wil be called.");
					
					return true;
				}
				
				// A missing vector still gets a row, for example "4|NaN NaN NaN", so its graph
				// shows a gap instead of stale values.
				if(vectorMap.get(vecName) == null)
					sbf.append(vecSeqIdMap.get(vecName) + "|" + fixedDelVecStr.toString().trim() + "\n");

				if (sbf.toString() != null && !sbf.toString().equals("")) {
					if (cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLog(className, "delVectorFromSample", "", "", "Sending NaN data for deleted vector = " + sbf.toString());

					sendData(sbf.toString());
				}

				// With a positive count, a vector is deleted only after that many misses since it
				// was last seen or last deleted. For example, a count of 3 gives counters 1, 2 and
				// 3, with the delete on the third missing sample.
				if(configuration.getDelVectorOccurenceCount() > 0){
					if(vectorMap.get(vecName) == null){
						if(delVectorMap.get(vecName) == null)
							delVectorMap.put(vecName, 1);
						else
							delVectorMap.put(vecName, delVectorMap.get(vecName) + 1);
					}
					
					// The match must be exact, and it is tested on every pass, so a counter reset
					// to 0 does not trigger again until it climbs back to the count.
					if(delVectorMap.get(vecName) != null && delVectorMap.get(vecName).intValue() == configuration.getDelVectorOccurenceCount()){
						if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
							deleteVectorData.append(vecSeqIdMap.get(vecName) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + strVectorSeparator + vecName + " ");
						else
							deleteVectorData.append(vecSeqIdMap.get(vecName) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vecName + " ");
						// Resetting to 0 marks the vector for id removal once the DELETE_VECTOR
						// line is sent.
						delVectorMap.put(vecName, 0);
					}
				}else{
					// With a count of 0 or less, the vector is deleted on its first missing
					// sample.
					if(vectorMap.get(vecName) == null){
						if(vectorPrefix != null && !vectorPrefix.equalsIgnoreCase(""))
							deleteVectorData.append(vecSeqIdMap.get(vecName) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vectorPrefix + strVectorSeparator + vecName + " ");
						else
							deleteVectorData.append(vecSeqIdMap.get(vecName) + ":" + tierName + strVectorSeparator + serverName + strVectorSeparator + vecName + " ");
						delVectorMap.put(vecName, 0);
					}
				}
			}

				
			// The names are joined with single spaces; the trim removes the trailing one.
			String deleteVector = deleteVectorData.toString().trim();

			if (!deleteVector.equals("")) {
				if (cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "delVectorFromSample", "", "", "sending delete vector data. delete vector = " + deleteVector);

				// All deletions of this sample go out in one line.
				sendData("DELETE_VECTOR|" + deleteVector + "\n");
				// Every name in delVectorMap whose counter was reset to 0 loses its id here. If it
				// shows up again, it is sent with a new id and its full name.
				for(String vecName : delVectorMap.keySet())
					if(vecSeqIdMap.get(vecName) != null && delVectorMap.get(vecName).intValue() == 0)
						vecSeqIdMap.remove(vecName);
			}
				
		} catch (Exception e) {
			// cmonLog decides from the message whether to log the full stack trace, a short error,
			// or nothing.
			int errorAction = cmonLog.addUpdateErrorTime(e.getMessage());
			if (errorAction == CmonLog.PRINT_EXCEPTION)
				cmonLog.stackTraceLog(className, "delVectorFromSample", "", "", "Exception.", e);
			else if (errorAction == CmonLog.PRINT_ERROR_MESSAGE)
				cmonLog.errorLog(className, "delVectorFromSample", "", "Exception occur.", e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Decides what a failed sample means from currRetry, which has not yet been raised for this
	 * failure. At or over maxRetryConnection, the monitor is closed; below it, missing vectors may
	 * get NaN or delete handling. The caller adds one to the returned value.
	 */
	private int getAndCheckRetry(){
		if(currRetry >= maxRetryConnection){
			// The error report and full close happen only when the limit is hit exactly and no
			// executor is present. Every other case at or over the limit goes to the byte
			// overload.
			if(currRetry == maxRetryConnection && executor == null){
				String mesg = "Metric is not captured in maximum retry(" + currRetry + ") count. Hence monitor is gettig closed";
				Utils.logErrorMsg(className, outToClient, "ERR_E308", mesg, executor, cmonLog);
				logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So closing monitor.");
				closeMonitor();
			} else{
				if (cmonLog.debugLevel >= CmonLog.TRACE)
					logEvent("Critical", "Current retry (" + currRetry + ") exceed maximum retry limit = " + maxRetryConnection + ". So continuously retry until Either test over OR response will not get successfully.");

				closeMonitor((byte) 0);
			}
		}else{
			if (cmonLog.debugLevel >= CmonLog.TRACE)
				logEvent("Critical", "Either Response is Null/Partial or no container is running. so monitor will retry. Current retry count = "+ currRetry);

			// The first failure after a success (count 0) skips the delete pass; later ones run it
			// against the current vectorMap.
			if(currRetry > 0){
				if(!delVectorFromSample())
					cmonLog.errorLog(className, "getAndCheckRetry", "", "", "Error occur in delete vector.");
			}
		}	
		
		return currRetry;
	}
	
	@Override
	public boolean parseOption(String[] args) {

		// Each call replaces the configuration, so options from an earlier call are lost.
		configuration = new AWSECSConfiguration();
		
		try {
			boolean contCmdSet = false, containerStatsCmdSet = false, vecPrefixSet = false, monConfigSet = false, intervalSet = false,
					maxRetryConnectionSet = false, respTypeSet = false, delVectorCountSet = false, debugLevelSet = false, logsFileSizeSet = false,
					logsErrDumpTimeSet = false;
			int contNameSet = 0;
			int c;

			//Long arguments
			LongOpt[] longopts = new LongOpt[13];

			longopts[0] = new LongOpt("cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
			longopts[1] = new LongOpt("containerCmd", LongOpt.REQUIRED_ARGUMENT, null, 's');
			longopts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
			longopts[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
			longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopts[5] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
			longopts[6] = new LongOpt("respType", LongOpt.REQUIRED_ARGUMENT, null, 'R');
			longopts[7] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'd');
			longopts[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
			longopts[9] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
			longopts[10] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'z');
			longopts[11] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
			longopts[12] = new LongOpt("container", LongOpt.REQUIRED_ARGUMENT, null, 'C');

			// Letters followed by ':' take a value; D takes none. The case labels below are the
			// character codes of these letters, and 63 is '?'.
			Getopt g = new Getopt(className, args, "c:s:X:y:i:r:R:d:l:z:g:C:D", longopts);
			// Getopt prints nothing for bad options; it returns '?', which case 63 logs and skips.
			g.setOpterr(false);

			while ((c = g.getopt()) != -1) {
				switch (c) {
				// 'c': the command whose output runOnce parses as the container list.
				case 99:
					configuration.setContainerCmd(getAndCheckOptArg(contCmdSet, c, g));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting container command = " + configuration.getContainerCmd());
					contCmdSet = true;
					break;
				case 115:
					configuration.setContainersStatsCmd(getAndCheckOptArg(containerStatsCmdSet, c, g));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting container stats command = " + configuration.getContainersStatsCmd());
					containerStatsCmdSet = true;
					break;
				// 'X': the value NOPREFIX, in any case, becomes an empty prefix, which the send
				// code treats as no prefix.
				case 88:
					vectorPrefix = getAndCheckOptArg(vecPrefixSet, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Argument Vector Prefix = " + vectorPrefix);
					if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorPrefix = "";
					break;
				case 121:
					monitorRequest = getAndCheckOptArg(monConfigSet, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
					monConfigSet = true;
					break;
				// 'i': if validation throws, the interval keeps its current value.
				case 105:
					try {
						interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, c, g));
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
						intervalSet = true;
					} catch (Exception e) {
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
					}
					break;
				// 'r': an unparsable value keeps the current maxRetryConnection.
				case 114:
					try {
						maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryConnectionSet, c, g));
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Maximum Retry Count = " + maxRetryConnection);
					} catch (Exception e) {
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid maxRetryConnection passed so setting default maxRetryConnection = " + maxRetryConnection);
					}
					break;
				// 'R' and 'd' have no local catch, so a bad number ends parsing through the outer
				// catch.
				case 82:
					configuration.setResponseType(Integer.parseInt(getAndCheckOptArg(respTypeSet, c, g)));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting response Type = " + configuration.getResponseType());
					respTypeSet = true;
					break;
				case 100:
					configuration.setDelVectorOccurenceCount(Integer.parseInt(getAndCheckOptArg(delVectorCountSet, c, g)));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting delete vector count = " + configuration.getDelVectorOccurenceCount());
					delVectorCountSet = true;
					break;
				case 68:
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
					break;
				// 'l': debugLevelSet is set even when the value fails to parse.
				case 108:
					try {
						cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(debugLevelSet, c, g)));
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
					} catch (NumberFormatException e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", e);
					}
					debugLevelSet = true;
					break;
				case 122:
					cmonConfig.setLogFileSize(getAndCheckOptArg(logsFileSizeSet, c, g));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "log file size is  = " + cmonConfig.getLogFileSize());
					logsFileSizeSet = true;
					break;
				case 103:
					try {
						cmonLog.setErrorDumpTime(Long.parseLong(getAndCheckOptArg(logsErrDumpTimeSet, c, g)));
						cmonLog.debugLogAlways(className, "parseOption", "", "", "error timer in minute is = " + cmonLog.getErrorDumpTime());
					} catch (Exception e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid error time passed.", e);
					}
					logsErrDumpTimeSet = true;
					break;
				// 'C': the container name is stored as given; only "self" is checked after
				// parsing.
				case 67:
					containerName = getAndCheckOptArg(contNameSet == 1, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "","Setting containerName  = " + containerName);
					contNameSet = 1;
					break;
				case 63:
					cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
					break;
				}
			}
			
			// For "self", the container id comes from the HOSTNAME environment variable, which
			// runOnce puts into its built JSON.
			if(containerName != null && containerName.equals("self")) {
				containerId = System.getenv("HOSTNAME");
				if(containerId == null || containerId.equalsIgnoreCase("")) {
					cmonLog.debugLog(className, "runOnce", "", "", "Host name is null or blank.");
					usage("ContainerId is not set. Hence closing monitor.");
				}
			}
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
			cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + e);
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Standalone entry point: output goes to System.out, and a failed option parse ends the run
	 * before any sampling.
	 */
	public static void main(String[] args) {
		cm_aws_ecs_container_stats ecsCont = new cm_aws_ecs_container_stats();
		ecsCont.isFromMain = true;

		ecsCont.os = System.out;
		ecsCont.outToClient = new DataOutputStream(ecsCont.os);

		if (!ecsCont.parseOption(args))
			return;

		ecsCont.runOnce();
	}
}
