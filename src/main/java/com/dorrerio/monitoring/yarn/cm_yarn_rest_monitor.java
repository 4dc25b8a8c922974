/*
 * Polls the YARN scheduler REST endpoint on a fixed interval and streams one data line per
 * scheduler vector to the client, along with delete messages for vectors that have disappeared.
 * The arguments come either from a Server, from a MonitorExecutor, or from the command line
 * through main. parseOption turns them into the shared GenericRestConfiguration and the monitor
 * fields, then checks which options may be combined. runOnce reuses that state every cycle: it
 * requests the scheduler JSON, has a capacity or fair reader parse it into models, and prefixes
 * each vector with a stable sequence id. It counts consecutive misses and sends DELETE_VECTOR once
 * the -C threshold is reached. parseOption must finish before runOnce, because the request URL and
 * the reader choice both depend on values it sets.
 */
package com.dorrerio.monitoring.yarn;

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
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Stateful monitor: the sequence-id and miss-count maps persist across polling cycles for the life
 * of the instance, so one instance serves one monitored endpoint.
 */
public class cm_yarn_rest_monitor extends cm_http_monitor_ex implements Monitor {
	/**
	 * Used as the logging source, in the usage text and as the program name given to Getopt.
	 */
	private String className = "cm_yarn_rest_monitor";
	protected String monitorRequest;
	protected String statsType;
	protected String historyURL;
	/**
	 * Default time unit string, replaced by the -N option; parseOption only stores it.
	 */
	protected String URLTimeUnit = "ms";
	/**
	 * Holds the -y value after URL-decoding it as UTF-8.
	 */
	protected String monitorConfigRequest;
	/**
	 * Maps each vector name to the sequence id it got when first seen; runOnce removes an entry
	 * when it sends a delete for that vector.
	 */
	protected HashMap<String, Long> vecSeqIdMap = new HashMap<String, Long>();
	//counts how many cycles in a row a known vector was missing from the response
    private HashMap<String, Integer> delVectorMap = new HashMap<String, Integer>(); 
	/**
	 * Next sequence id to hand out, starting at 0 and only ever incremented. A vector that is
	 * deleted and later reappears therefore gets a new id rather than its old one.
	 */
	protected long vecSeqID;
	/**
	 * When non-empty, parseOption replaces its '>'-separated tokens that start with '$' with
	 * matching values from otherParamMap.
	 */
	protected String customTierServer;
	/**
	 * Set only by the -O flag.
	 */
	protected boolean isOverallEnable = false;
	protected String CAPACITY_STATS = "capacity";
	protected String FAIR_STATS = "fair";
	/**
	 * Null for the no-argument constructor; runOnce then keeps looping only because main sets
	 * isFromMain, and it skips the sample markers.
	 */
	private MonParameters monParam = null;
	/**
	 * Assigned at the start of parseOption; getRequestURL and runOnce read it, so they depend on
	 * parseOption having run.
	 */
	private GenericRestConfiguration genericRestConfig = null;
	/**
	 * Holds key/value pairs from -S plus ${Host}, ${Port} and ${Protocol} from -l, -m and -n;
	 * parseOption uses them to fill placeholders in customTierServer.
	 */
	protected HashMap<String, String> otherParamMap = new HashMap<>();

	/**
	 * Used by main for standalone runs; no monitor parameters are available, so server, executor
	 * and monParam stay unset.
	 */
	public cm_yarn_rest_monitor() {
		this.configureLogsAndParam(null);
		this.setLogger(cmonLog);
	}

	/**
	 * Server-driven instance: monParam and the command-line string in startMonitor come from the
	 * server's monitor parameters.
	 */
	public cm_yarn_rest_monitor(Server server) {
		this.server = server;
		this.monParam = server.monParameters;
		this.configureLogsAndParam(server.monParameters);
		this.setLogger(this.cmonLog);
	}

	/**
	 * Executor-driven instance: parameters come from the executor, and outToClient is not taken
	 * from it in startMonitor.
	 */
	public cm_yarn_rest_monitor(MonitorExecutor executor) {
		this.executor = executor;
		this.monParam = executor.getMonParameters();
		this.configureLogsAndParam(executor.getMonParameters());
		this.setLogger(this.cmonLog);
	}

	/**
	 * Entry point when run by the agent. It picks the argument string from the server or the
	 * executor, parses it, and then blocks inside runOnce until the polling loop ends. isFromMain
	 * is cleared so that the loop depends only on monParam interruption.
	 */
	@Override
	public void startMonitor() {

		try {
			cmonLog.debugLog(className, "startMonitor", "", "", "Method called");
			isFromMain = false;
			String args = null;
			if (server != null) {
				cmonLog.debugLogAlways(className, "startMonitor", "", "",
						"Method called. Running on a separate Thread");
				// Only the server path rebinds the output stream; the executor path keeps whatever
				// outToClient already holds.
				outToClient = server.outTOClient;
				args = server.monParameters.cmdArgs;
			} else {
				cmonLog.debugLogAlways(className, "startMonitor", "", "",
						"Method called from MonitorExecutor");
				args = executor.getMonParameters().cmdArgs;
			}

			//If option parsing fails, log the error and return
			if (!parseOption(cmonUtils.convertStringTOStringArray(args))) {
				cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments");
				usage("Error in parsing arguments. Argument - " + args);
				closeMonitor();
				return;
			}

			// Blocks this thread for the monitor's lifetime; control returns only when the loop
			// condition fails or an exception ends it.
			runOnce();

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
		}
	}

	/**
	 * Reports the error and the full option list as two Critical events and then closes the
	 * monitor. parseOption calls this for each invalid combination it finds.
	 */
	@Override
	public void usage(String errmsg) {
		logEvent("Critical", errmsg);

		logEvent("Critical",
				"Usage - java " + className + " -r/--<url>, -U/--<user>, -P/--<pwd> -H/--<urlHeader>, -B/--<reqBody>, -W/--<proxyUrl>, -u/--<proxyUser>, -p/--<proxyPwd>, -o/--<readTimeout>, -K/--<tokenMode>, -I/--<tokenType>, -A/--<tokenSource>, -h/--<tokenUrlHeader>, -b/--<tokenReqBody>, -q/--<tokenUser>, -Q/--<tokenPwd>, -J/--<tokenReqType>, -g/--<tokenBufferTime>, -G/--<isTokenBuffer>, -t/--<tokenJsonTag>, -E/--<tokenExpJsonTag>, -M/--<tokenTimeFormat>, -d/--<delayTime>, -N/--<urlTimeFormat>, -C/--<vecPersistCount>, -y/--<monConfig>, -i/--<interval>, -O/--<isVecOverall>, -X/--<vecPrefix>, -R/--<maxRetryCount>, -e/--<isEncryptPwd>, -D/--<isDebug>, -S/--<apiFilter>, -c/--<cmd>, -a/--<cmdArg>, -l/--<host>, -m/--<port>, -n/--<protocol>");
		closeMonitor();
	}

	/**
	 * Appends the fixed scheduler path to the configured base URL; a base URL B yields
	 * B/ws/v1/cluster/scheduler.
	 */
	private String getRequestURL() {
		return this.genericRestConfig.getBaseURL() + "/ws/v1/cluster/scheduler";
	}

	
	/**
	 * Polling loop. Each cycle fetches the scheduler JSON, parses it with the reader that matches
	 * statsType, and sends one line per vector. It then updates the miss counters, sends any
	 * deletes, and sleeps for interval milliseconds.
	 */
	@Override
	public void runOnce() {
		String appURL;
		String response;
		try {
			// Because && binds tighter than ||, this reads as (monParam present and not
			// interrupted) or isFromMain. A standalone run with a null monParam therefore loops
			// until an exception occurs.
			while (monParam != null && !monParam.isInterrupted() || isFromMain) { //loop until thread is interrupted
				if (isTestOver()) {
					cmonLog.debugLogAlways(className, "runOnce", "", "",
							"Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
					closeMonitor((byte) 0);
				}

				// Rebuilt every cycle from the current base URL.
				appURL = getRequestURL();

				// Send command to the server
				response = sendRequestToServer(appURL, null);
				if (response == null) {
					cmonLog.errorLog(className, "runOnce", "", "", "No response found from App URL = " + appURL);
					closeMonitor(); // closing monitor
				}

				// The reader is chosen again every cycle from the -s value. If it is neither the
				// capacity nor the fair reader, no data lines are sent, but the sweep below still
				// counts every known vector as missing.
				AbstarctDataReader responseReader = (AbstarctDataReader) YarnFactory.getDataReader(statsType, cmonLog);
				// Collects the names seen this cycle; the sweep below treats any vecSeqIdMap key
				// absent from it as missing.
				HashSet<String> vectorSet = new HashSet<>(); //this set contains currently running vector if any vector in delVectorMap and not in set then delete it

				// The SAMPLE_BEGIN/SAMPLE_END markers bracket a cycle only when more than one
				// sample is configured; both checks must use the same condition so the markers
				// stay paired.
				if (monParam != null && monParam.getNumSamples() > 1) {
					// SAMPLE_BEGIN
					sendData("SAMPLE_BEGIN\n");
				}

				// Capacity scheduler path: the parser fills result with vector name to model,
				// using vectorPrefix to build the names.
				if (responseReader instanceof YarnCapacityProcessDataReader) {
					HashMap<String, YarnCapacityModel> result = new HashMap<>();
					((YarnCapacityProcessDataReader) responseReader).parseCapacityJson(response, vectorPrefix, result);
					//got the data so convert into the string format and send through the vector 
					String capacityResult;
					for (Map.Entry<String, YarnCapacityModel> vectorRecord : result.entrySet()) {
						YarnCapacityModel capacityModel = vectorRecord.getValue();
						// Assigns an id on first sighting only, so a vector keeps the same id on
						// every cycle while it stays present.
						if (vecSeqIdMap.get(vectorRecord.getKey()) == null) {
							vecSeqIdMap.put(vectorRecord.getKey(), vecSeqID++);
						}
						// Line format is id:name|fields, for example vector Q with id 3 becomes
						// 3:Q|<printResult output> followed by a newline.
						capacityResult = vecSeqIdMap.get(vectorRecord.getKey()) +":"+ vectorRecord.getKey() + "|"
								+ capacityModel.printResult() + "\n";
						// send data to Controller
						sendData(capacityResult);
						vectorSet.add(vectorRecord.getKey()); //by putting currently running vector we can send delete vector  
					}

				} else if (responseReader instanceof YarnFairProcessDataReader) {
					// Fair scheduler path; same id assignment and line format as the capacity
					// path.
					HashMap<String, YarnFairModel> result = new HashMap<>();
					((YarnFairProcessDataReader) responseReader).parseFairJson(response, vectorPrefix, result);
					//got the data so convert into the string format and send through the vector 
					String fairResult;

					for (Map.Entry<String, YarnFairModel> vectorRecord : result.entrySet()) {
						YarnFairModel fairModel = vectorRecord.getValue();
						if (vecSeqIdMap.get(vectorRecord.getKey()) == null) {
							vecSeqIdMap.put(vectorRecord.getKey(), vecSeqID++);
						}
						fairResult = vecSeqIdMap.get(vectorRecord.getKey()) +":"+ vectorRecord.getKey() + "|"
								+ fairModel.printResult() + "\n";
						// send data to Controller
						sendData(fairResult);
						vectorSet.add(vectorRecord.getKey());
					}

				}
				//from this if any vec is there in delVectorMap and not in set then delete the vector from vecSeqIdMap and delVectorMap
				StringBuilder delVec = new StringBuilder();
				// An explicit Iterator is used so that entries can be removed during the walk with
				// vecIterator.remove(), which avoids a ConcurrentModificationException.
				Iterator<Map.Entry<String, Long>> vecIterator = vecSeqIdMap.entrySet().iterator();
				while (vecIterator.hasNext()) {
					Map.Entry<String, Long> entry = vecIterator.next();
					String vecName = entry.getKey();
					//if vector name not exist in currently running map then send to delete vector to NS/NDE
					if(!vectorSet.contains(vecName)) {
					  // The first miss starts the count at 1; each further consecutive miss adds
					  // one.
					  if(delVectorMap.get(vecName) == null) {
						  delVectorMap.put(vecName, 1);
					  } else {
						  delVectorMap.put(vecName, delVectorMap.get(vecName) + 1);
					  }
					  
					  //delete vector sent to NS/NDE if we miss vector maxVecPersistCount times in a row
					  if(delVectorMap.get(vecName) >= maxVecPersistCount) {
						  // Worked example with maxVecPersistCount 3: misses in cycles 1 and 2
						  // give counts 1 and 2; the third straight miss gives 3, so id:name plus
						  // a space is appended here. A threshold of 1 or less deletes on the
						  // first miss.
						  delVec.append(vecSeqIdMap.get(vecName)).append(":").append(vecName).append(" ");
						  //remove vector name from vecSeqIdMap and delVectorMap 
						  vecIterator.remove();
						  // Dropping both entries means a vector that comes back is treated as
						  // new: it gets a fresh id and a fresh count.
						  delVectorMap.remove(vecName);
					  }
					} else {
					  // Seeing the vector again resets its streak, so only consecutive misses
					  // count toward deletion.
					  delVectorMap.remove(vecName);
					}
				}
				//after getting all the delete vector formation send to NS/NDE
				if (delVec.length() > 0) {
					// All deletions of a cycle go out in one message, for example
					// DELETE_VECTOR|5:A 7:B with a trailing space, sent before SAMPLE_END.
					String deleteVector = "DELETE_VECTOR|" + delVec.toString();
					cmonLog.debugLogAlways(className, "runOnce", "", "",
							"Sending Delete Vector Message to NS/NDE = " + deleteVector);
					sendData(deleteVector + "\n");
				}

				if (monParam != null && monParam.getNumSamples() > 1) {
					// SAMPLE_END
					sendData("SAMPLE_END\n");
				}
				cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping for = " + interval);
				// Thread.sleep takes milliseconds; interval comes from -i or keeps its inherited
				// default.
				Thread.sleep(interval);
			}
		} catch (Exception e) {
			// Any exception ends the loop, including InterruptedException from the sleep or a
			// failure in parsing or sending, and then the monitor is closed.
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
			closeMonitor(); // closing monitor
		}
	}

	/**
	 * Reads every option into genericRestConfig or a monitor field, then checks cross-option rules
	 * and decrypts passwords last. It returns false only when -d fails to parse or an exception
	 * escapes; rule violations are reported through Utils.logErrorMsg and usage.
	 */
	@Override
	public boolean parseOption(String[] args) {
		// Fetched before the try so the configuration object exists even if parsing fails part
		// way.
		genericRestConfig = getGenericRestConfiguration();
		try {
		// Default flag set to false
		boolean baseURLSet = false;
		// Each flag records that its option was seen; it is passed to getAndCheckOptArg and later
		// drives the combination checks.
		boolean userSet = false;
		boolean pwdSet = false;
		boolean urlHeaderSet = false;
		boolean reqBodySet = false;
		boolean proxyUrlSet = false;
		boolean proxyUserSet = false;
		boolean proxyPwdSet = false;
		boolean readTimeoutSet = false;
		boolean tokenModeSet = false;
		boolean tokenUrlSet = false;
		boolean tokenTypeSet = false;
		boolean tokenUrlHeaderSet = false;
		boolean tokenReqBodySet = false;
		boolean tokenUserNameSet = false;
		boolean tokenPwdSet = false;
		boolean tokenReqTypeSet = false;
		boolean tokenBufSet = false;
		boolean isTokenBufferSet = false;
		boolean tokenJsonSet = false;
		boolean tokenExpJsonSet = false;

		boolean tokenTimeFmtSet = false;
		boolean delayTimeSet = false;
		boolean urlTimeFormatSet = false;
		boolean vecPersisted = false;
		boolean isEncrypted = false;

		boolean maxRetryCountSet = false;
		boolean apiFilterSet = false;
		boolean cmdSet = false;
		boolean cmdArgSet = false;
		boolean hostSet = false;
		boolean portSet = false;
		boolean protocolSet = false;
		boolean clientIdSet = false;
		boolean clientSecretSet = false;
		boolean tierSet = false;
		boolean serverSet = false;
		boolean statsTypeSet = false;
		boolean monitorConfig = false;
		boolean intervalSet = false;
		boolean vectorPrefixSet = false;

		// The array size must equal the number of entries. Each entry maps a long name to the same
		// character the switch handles, so --url and -r behave alike.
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

		// In this string a letter followed by ':' takes an argument; G, O, e and D are bare flags.
		// These must match the has_arg setting of the long option with the same letter.
		Getopt gopt = new Getopt(className, args,
				"r:U:P:H:B:W:u:p:o:K:A:I:h:b:q:Q:J:g:t:E:M:d:N:C:y:i:X:R:S:c:a:l:m:n:k:z:T:w:s:GOeD", longopts);
		// Getopt's own messages are turned off; unknown options then come back as '?' and are
		// logged in the switch.
		gopt.setOpterr(false); // We will handle error message
		int c = -1;

		while ((c = gopt.getopt()) != -1) {
			switch (c) {
			case 'r':
				genericRestConfig.setBaseURL(getAndCheckOptArg(baseURLSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting base URL = " + genericRestConfig.getBaseURL());
				baseURLSet = true;
				break;
			case 'U':
				genericRestConfig.setUserName(getAndCheckOptArg(userSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting request URL user name = " + genericRestConfig.getUserName());
				userSet = true;
				break;
			case 'P':
				genericRestConfig.setPassword(getAndCheckOptArg(pwdSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Request URL password set successfully.");
				pwdSet = true;
				break;

			case 'H':
				// Headers are split on commas, so A:1,B:2 becomes the two entries A:1 and B:2; a
				// header value that contains a comma would be split too.
				genericRestConfig.setURLHeadersList(Arrays.asList(getAndCheckOptArg(urlHeaderSet, c, gopt).split(",")));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting request URL headers. Request URL headers = "
								+ genericRestConfig.getURLHeadersList());
				urlHeaderSet = true;
				break;
			case 'B':
				genericRestConfig.setURLRequestBody(getAndCheckOptArg(reqBodySet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting request URL body. Request URL body = " + genericRestConfig.getURLRequestBody());
				reqBodySet = true;
				break;
			case 'W':
				// Expects host:port, for example proxyhost:3128 gives host proxyhost and port
				// 3128; any parts after the second are ignored. Input without ':' reaches
				// proxyParams[1] after usage and throws, and the outer catch turns that into a
				// false return.
				String proxyUrl = getAndCheckOptArg(proxyUrlSet, c, gopt);
				String[] proxyParams = proxyUrl.split(":");
				if (proxyParams.length < 2) {
					usage("Invalid Proxy URL: " + proxyUrl
							+ ".\r\nProxy Url should contain Proxy IP and Port as = IP:Port");
				}
				genericRestConfig.setProxyHost(proxyParams[0]);
				try {
					genericRestConfig.setProxyPort(Integer.parseInt(proxyParams[1]));
				} catch (NumberFormatException nfe) {
					usage("Invalid Poxy Port: " + proxyParams[1]
							+ "\r\nPort should be numeric and value should be less then 65535.");
				}
				proxyUrlSet = true;
				break;
			case 'u':
				genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting Proxy Username = " + genericRestConfig.getProxyUser());
				proxyUserSet = true;
				break;
			case 'p':
				genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPwdSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Proxy Password.");
				proxyPwdSet = true;
				break;
			case 'o':
				try {
					// A non-numeric timeout is logged and the previous urlTimeout is kept; the
					// flag stays false.
					urlTimeout = Integer.parseInt(getAndCheckOptArg(readTimeoutSet, c, gopt));
					cmonLog.debugLogAlways(className, "parseOption", "", "",
							"Setting URL response Timeout = " + urlTimeout);
					readTimeoutSet = true;
				} catch (Exception e) {
					cmonLog.debugLogAlways(className, "parseOption", "", "",
							"Invalid urlTimeout passed so setting default urlTimeout = " + urlTimeout);
				}
				break;
			case 'K':
				// The mode must parse as a short; non-numeric input throws and ends parsing
				// through the outer catch with false.
				genericRestConfig.setTokenMode(Short.parseShort(getAndCheckOptArg(tokenModeSet, c, gopt)));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Token Mode is set to " + genericRestConfig.getTokenMode());
				tokenModeSet = true;
				break;
			case 'A':
				genericRestConfig.setTokenArgument(getAndCheckOptArg(tokenUrlSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Token argument passed = " + genericRestConfig.getTokenArgument());
				tokenUrlSet = true;
				break;
			case 'I':
				genericRestConfig.setTokenAPI(getAndCheckOptArg(tokenTypeSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Token API is set to " + genericRestConfig.getTokenAPI());
				tokenTypeSet = true;
				break;
			case 'h':
				genericRestConfig.setTokenRequestHeaders(
						Arrays.asList(getAndCheckOptArg(tokenUrlHeaderSet, c, gopt).split(",")));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting token url headers = " + genericRestConfig.getTokenRequestHeaders());
				tokenUrlHeaderSet = true;
				break;
			case 'b':
				genericRestConfig.setTokenRequestBody(getAndCheckOptArg(tokenReqBodySet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting token request body = " + genericRestConfig.getTokenRequestBody());
				tokenReqBodySet = true;
				break;
			case 'q':
				genericRestConfig.setTokenUserName(getAndCheckOptArg(tokenUserNameSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting token URL user name = " + genericRestConfig.getTokenUserName());
				tokenUserNameSet = true;
				break;
			case 'Q':
				genericRestConfig.setTokenPassword(getAndCheckOptArg(tokenPwdSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Token URL password set successfully.");
				tokenPwdSet = true;
				break;
			case 'J':
				genericRestConfig.setTokenRequestType(getAndCheckOptArg(tokenReqTypeSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting token request type = " + genericRestConfig.getTokenRequestType());
				tokenReqTypeSet = true;
				break;
			case 'g':
				genericRestConfig.setTokenBufferPeriod(getAndCheckOptArg(tokenBufSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting token expired period = " + genericRestConfig.getTokenBufferPeriod());
				tokenBufSet = true;
				break;
			// Bare flag: it both marks the option as seen and enables the buffer period in the
			// configuration.
			case 'G':
				isTokenBufferSet = true;
				genericRestConfig.setEnableBufferPeriod(isTokenBufferSet);
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Is buffer Period enable = " + genericRestConfig.isEnableBufferPeriod());
				break;
			case 't':
				genericRestConfig.setTokenURLJsonPath(getAndCheckOptArg(tokenJsonSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting token url json path = " + genericRestConfig.getTokenURLJsonPath());
				tokenJsonSet = true;
				break;
			case 'E':
				genericRestConfig.setTokenExpireJsonPath(getAndCheckOptArg(tokenExpJsonSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting tokenExpireJsonPath = " + genericRestConfig.getTokenExpireJsonPath());
				tokenExpJsonSet = true;
				break;
			case 'M':
				genericRestConfig.setTokenTimeFormat(getAndCheckOptArg(tokenTimeFmtSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting token expire time format = " + genericRestConfig.getTokenTimeFormat());
				tokenTimeFmtSet = true;
				break;
			case 'd':
				try {
					// This is the one option whose parse failure returns false at once, leaving
					// the remaining options unread.
					genericRestConfig.setDelayInterval(Long.parseLong(getAndCheckOptArg(delayTimeSet, c, gopt)));
					cmonLog.debugLogAlways(className, "parseOption", "", "",
							"Delay Interval set successfully. Delay interval = " + genericRestConfig.getDelayInterval());
					delayTimeSet = true;
				} catch (Exception ex) {
					cmonLog.errorLog(className, "parseOption", "", "",
							"Exception occured in setting delay interval. Exception = " + ex);
					return false;
				}
				break;
			case 'N':
				URLTimeUnit = getAndCheckOptArg(urlTimeFormatSet, c, gopt);
				cmonLog.debugLogAlways(className, "parseOption", "", "", "URL Time Unit = " + URLTimeUnit);
				urlTimeFormatSet = true;
				break;
			case 'C':
				// Sets the consecutive-miss threshold that runOnce uses before sending a delete;
				// non-numeric input ends parsing through the outer catch.
				maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(vecPersisted, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Delete vector occurence count = " + maxVecPersistCount);
				vecPersisted = true;
				break;
			case 'y':
				// Decoded as UTF-8, which lets the caller pass the value URL-encoded.
				monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(monitorConfig, c, gopt), "UTF-8");
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
				monitorConfig = true;
				break;
			case 'i':
				try {
					// An invalid interval is logged and the existing interval is kept.
					interval = cmonUtils.ValidateInterval(getAndCheckOptArg(intervalSet, c, gopt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval = " + interval);
					intervalSet = true;
				} catch (Exception e) {
					cmonLog.debugLogAlways(className, "parseOption", "", "",
							"Invalid interval passed so setting default interval = " + interval);
				}
				break;
			case 'O':
				isOverallEnable = true;
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting overall data enabled.");
				break;
			case 'X':
				// Sets the prefix that runOnce passes to the JSON parsers when building vector
				// names.
				vectorPrefix = getAndCheckOptArg(vectorPrefixSet, c, gopt);
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Custom tier server = " + vectorPrefix);
				vectorPrefixSet = true;
				break;
			case 'R':
				try {
					// A non-numeric count is logged and the existing retry count is kept.
					maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryCountSet, c, gopt));
					cmonLog.debugLogAlways(className, "parseOption", "", "",
							"Setting Maximum Retry Count = " + maxRetryConnection);
					maxRetryCountSet = true;
				} catch (Exception e) {
					cmonLog.debugLogAlways(className, "parseOption", "", "",
							"Invalid maxRetryConnection passed so setting default maxRetryConnection = "
									+ maxRetryConnection);
				}
				break;
			case 'e':
				// Only marks the passwords as encrypted; decryption happens after all options are
				// read, so -e may appear before or after -P, -p or -Q.
				genericRestConfig.setEncryptedPassword(true);
				isEncrypted = true;
				break;
			case 'D':
				cmonConfig.addConfigParam("debugFlag", "on");
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
				break;
			case 'S':
				// Takes comma-separated key:value pairs, for example a:1,b:2 gives a→1 and b→2. A
				// pair with no colon or more than one colon, such as a:b:c, is skipped.
				String[] tokenGroup = getAndCheckOptArg(apiFilterSet, c, gopt).split(",");
				for (String tokenSet : tokenGroup) {
					String[] token = tokenSet.split(":");
					if (token.length == 2)
						otherParamMap.put(token[0], token[1]);
				}
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Other Parameter map = " + otherParamMap);
				apiFilterSet = true;
				break;
			case 'c':
				genericRestConfig.setCommand(getAndCheckOptArg(cmdSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting Command = " + genericRestConfig.getCommand());
				cmdSet = true;
				break;
			case 'a':
				String encodedURL = getAndCheckOptArg(cmdArgSet, c, gopt);
				// The single-argument decode uses the platform default encoding. The first and
				// last characters of the decoded text are then removed, so [x y] becomes x y;
				// decoded text shorter than two characters makes substring throw, ending in a
				// false return.
				String cmdArgs = URLDecoder.decode(encodedURL);
				cmdArgs = cmdArgs.substring(1, cmdArgs.length() - 1);
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting command arguments = " + cmdArgs);
				genericRestConfig.setCommandArgument(cmdArgs);
				cmdArgSet = true;
				break;
			case 'l':
				genericRestConfig.setHost(getAndCheckOptArg(hostSet, c, gopt));
				// Host, port and protocol are also stored as placeholders for the customTierServer
				// substitution below.
				this.otherParamMap.put("${Host}", genericRestConfig.getHost());
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting Host = " + genericRestConfig.getHost());
				hostSet = true;
				break;
			case 'm':
				String port = getAndCheckOptArg(portSet, c, gopt);
				this.otherParamMap.put("${Port}", port);
				// The raw text is stored before parsing, so a non-numeric port is already in the
				// map when parseInt throws.
				genericRestConfig.setPort(Integer.parseInt(port));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting Port = " + genericRestConfig.getPort());
				portSet = true;
				break;
			case 'n':
				genericRestConfig.setProtocol(getAndCheckOptArg(protocolSet, c, gopt));
				this.otherParamMap.put("${Protocol}", genericRestConfig.getProtocol());
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting Protocol = " + genericRestConfig.getProtocol());
				protocolSet = true;
				break;

			case 'k':
				genericRestConfig.setClientId(getAndCheckOptArg(clientIdSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting ClientId = " + genericRestConfig.getClientId());
				clientIdSet = true;
				break;
			case 'z':
				genericRestConfig.setClientSecret(getAndCheckOptArg(clientSecretSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"ClientSecret set successfully.");
				clientSecretSet = true;
				break;
			case 'T':
				genericRestConfig.setTier(getAndCheckOptArg(tierSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting tier = " + genericRestConfig.getTier());
				tierSet = true;
				break;
			case 'w':
				genericRestConfig.setServer(getAndCheckOptArg(serverSet, c, gopt));
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Setting server = " + genericRestConfig.getServer());
				serverSet = true;
				break;

			case 's':
				statsType = getAndCheckOptArg(statsTypeSet, c, gopt);
				cmonLog.debugLogAlways(className, "parseOption", "", "", "statType = " + statsType);
				statsTypeSet = true;
				break;
			// Unknown options are logged and skipped; parsing goes on with the next option.
			case '?':
				cmonLog.debugLog(className, "parseOption", "", "",
						"Ignoring invalid option = " + ((char) gopt.getOptopt()));
				break;
			default:
				break;
			}
		}

		// The request method is fixed to GET regardless of the options given.
		genericRestConfig.setUrlRequestType("GET");
		
		// Example: with host h1 and port 80, ${Host}>${Port} splits into two tokens that both
		// start with '$' and becomes h1>80. A token with no non-empty map value is left as it is.
		if (customTierServer != null && !customTierServer.equals("")) {
			String[] reqIDList = customTierServer.split(">");
			if (reqIDList.length > 0) {
				for (String currReqId : reqIDList) {
					if (!currReqId.equals("") && currReqId.startsWith("$")) {
						String param = otherParamMap.get(currReqId);
						if (param != null && !param.equals("")) {
							customTierServer = customTierServer.replace(currReqId, param);
						}
					}
				}
				cmonLog.debugLogAlways(className, "parseOption", "", "",
						"Custom tier server after update = " + customTierServer);
			}
		}

		// A target is required: either -r, or -c, or both -l and -m.
		if (baseURLSet == false && cmdSet == false) {
			if (!(hostSet && portSet)) {
				Utils.logErrorMsg(className, outToClient, "ERR_E127",
						"Mandatory option -r/--<url> or -C/--<cmd> is missing.", executor, cmonLog);
				usage("Either -r/--<url> or -c/--<cmd> or -l/--<host>, --m/--<port> is missing.");
			}
		}
		// -a only makes sense together with -c.
		if (cmdArgSet && !cmdSet) {
			Utils.logErrorMsg(className, outToClient, "ERR_E168",
					"Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.", executor, cmonLog);
			usage("Command option -c/--<cmd> is mandatory with -a/--<cmdArg> option.");
		}
		// User name and password must both be given or both be left out.
		if ((userSet && !pwdSet) || (!userSet && pwdSet)) {
			Utils.logErrorMsg(className, outToClient, "ERR_E128", "Either [--user or --pwd] is missing", executor,
					cmonLog);
			usage("Both -U/--<user> and -P/--<pwd> is required if any of them is configured.");
		}

		// With -W, the proxy user and password must both be given or both be left out. Without -W,
		// neither may be given. The inner test is true exactly when one of the two is present.
		if (proxyUrlSet) {
			if (!proxyUserSet || !proxyPwdSet) { // If only one is set, then it is error condition
				if ((proxyUserSet && !proxyPwdSet) || (!proxyUserSet && proxyPwdSet)) {
					Utils.logErrorMsg(className, outToClient, "ERR_E123",
							"Either -u/--<proxyUser> or -s/--<proxyPwd> is missing.", executor, cmonLog);
					usage("Either -u/--<proxyUser> or -p/--<proxyPwd> is missing.");
				}
			}
		} else {
			if (proxyUserSet || proxyPwdSet) {
				Utils.logErrorMsg(className, outToClient, "ERR_E190",
						"-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.", executor,
						cmonLog);
				usage("-W/--<proxyUrl> is mandatory if -u/--<proxyUser> or -p/--<proxyPwd> is used.");
			}
		}

		// Token-related options are rejected unless a token mode is given.
		if (!tokenModeSet) { // tokenMode is not set
			if (tokenUrlSet || tokenTypeSet || tokenUrlHeaderSet || tokenReqBodySet || tokenUserNameSet || tokenPwdSet
					|| tokenReqTypeSet || tokenBufSet || isTokenBufferSet || tokenJsonSet || tokenExpJsonSet
					|| tokenTimeFmtSet) {
				Utils.logErrorMsg(className, outToClient, "ERR_E197",
						"Mandatory option -K/--<tokenMode> is required when token related fields are passed.", executor,
						cmonLog);
				usage("Mandatory option -K/--<tokenMode> is required when token related fields are passed.");
			}
		} else if (genericRestConfig.getTokenMode() > 0 || genericRestConfig.getTokenMode() <= 4) {
			// Mode 4 needs -A unless the token API is azure. getTokenAPI is read here even when -I
			// was not given, and a null value would end parsing through the outer catch.
			if (!tokenUrlSet && genericRestConfig.getTokenMode() == 4
					&& !genericRestConfig.getTokenAPI().equalsIgnoreCase("azure")) {
				Utils.logErrorMsg(className, outToClient, "ERR_E196",
						"-A/--<tokenSource> is mandatory option for token mode = ", executor, cmonLog);
				usage("-A/--<tokenSource> is mandatory option for token mode = " + genericRestConfig.getTokenMode());
			}
			// Modes 1 and 2 accept no token request settings besides -A.
			if (genericRestConfig.getTokenMode() == 1 || genericRestConfig.getTokenMode() == 2) {
				if (tokenTypeSet || tokenUrlHeaderSet || tokenReqBodySet || tokenUserNameSet || tokenPwdSet
						|| tokenReqTypeSet || tokenBufSet || isTokenBufferSet || tokenJsonSet || tokenExpJsonSet
						|| tokenTimeFmtSet) {
					Utils.logErrorMsg(className, outToClient, "ERR_E196",
							"No url related settings are required for -K/--<tokenMode> = 1 and 2.", executor, cmonLog);
					usage("No url related settings are required for -K/--<tokenMode> = 1 and 2.");
				}
			} else {
				// A buffer time requires -G. When both are given, the time is converted to
				// milliseconds using the -M format and stored on the token object.
				if (tokenBufSet) {
					if (!isTokenBufferSet) {
						Utils.logErrorMsg(className, outToClient, "ERR_E197",
								"-G/--<isTokenBuffer> is required in case of buffer period is configured.", executor,
								cmonLog);
						usage("-G/--<isTokenBuffer> is required in case of buffer period is configured.");
					} else {
						getTokenDTOObj()
								.setBufferPeriod(GenericRestTimeConversion.getTimeInMilliSecond(
										genericRestConfig.getTokenBufferPeriod(), genericRestConfig.getTokenTimeFormat()));
					}
				}
				// Mode 3 rules: -I is not allowed, -t is required, -q and -Q must be paired, and
				// exactly one of -E or -g must be given. The token source then becomes the request
				// URL.
				if (genericRestConfig.getTokenMode() == 3) {
					if (tokenTypeSet) {
						Utils.logErrorMsg(className, outToClient, "ERR_E197",
								"-I/--<tokenType> not required in case of token mode", executor, cmonLog);
						usage("-I/--<tokenType> not required in case of token mode = 3");
					}

					if (!tokenJsonSet) {
						Utils.logErrorMsg(className, outToClient, "ERR_E197",
								"-t/--<tokenJsonTag> is mandatory option for token mode", executor, cmonLog);
						usage("-t/--<tokenJsonTag> is mandatory option for token mode = "
								+ genericRestConfig.getTokenMode());
					}
					if ((tokenUserNameSet && !tokenPwdSet) || (!tokenUserNameSet && tokenPwdSet)) {
						Utils.logErrorMsg(className, outToClient, "ERR_E197",
								"Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured",
								executor, cmonLog);
						usage("Both -q/--<tokenUser> and -Q/--<tokenPwd> is required if any of them is configured.");
					}

					if ((tokenExpJsonSet && tokenBufSet) || (!tokenExpJsonSet && !tokenBufSet)) {
						Utils.logErrorMsg(className, outToClient, "ERR_E197",
								"Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode", executor,
								cmonLog);
						usage("Either use -E/--<tokenExpJsonTag> or -g/--<tokenBufferTime> for token mode = "
								+ genericRestConfig.getTokenMode());
					}

					genericRestConfig.setRequestUrl(genericRestConfig.getTokenArgument());
				} else if (genericRestConfig.getTokenMode() == 4) {
					// Mode 4 rules: -I is required, gcp rejects a buffer time, and only gcp or cf
					// is accepted as the token API.
					if (!tokenTypeSet) {
						Utils.logErrorMsg(className, outToClient, "ERR_E197", "-I/--<tokenType> is missing.", executor,
								cmonLog);
						usage("-I/--<tokenType> is missing.");
					}
					if (genericRestConfig.getTokenAPI().equalsIgnoreCase("gcp") && tokenBufSet) {
						Utils.logErrorMsg(className, outToClient, "ERR_E197",
								"Token buffer period is not required when getting token from GCP api", executor,
								cmonLog);
						usage("Token buffer period is not required when getting token from GCP api.");
					}

					if (genericRestConfig.getTokenAPI().equalsIgnoreCase("gcp")
							|| genericRestConfig.getTokenAPI().equalsIgnoreCase("cf")) {
						// Do nothing
					} else {
						Utils.logErrorMsg(className, outToClient, "ERR_E197",
								"Configured api is not implemented yet. Currently only GCP & CF api is implemented",
								executor, cmonLog);
						usage("Configured api is not implemented yet. Currently only GCP & CF api is implemented.");
					}
				} else {
					// Any mode value other than 1 to 4 ends up here.
					Utils.logErrorMsg(className, outToClient, "ERR_E197",
							"-K/--<tokenMode> is wrong. Provide correct tokenMode.", executor, cmonLog);
					usage("-K/--<tokenMode> is wrong. Provide correct tokenMode.");
				}
			}
		} else {
			Utils.logErrorMsg(className, outToClient, "ERR_E197",
					"Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.", executor, cmonLog);
			usage("Supported -K/--<tokenMode> values can be 1 or 2 or 3 or 4.");
		}

		// Runs after validation, and only for the passwords that were actually supplied.
		if (isEncrypted) {
			if (pwdSet) {
				genericRestConfig.setPassword(cmonUtils.decryptText(genericRestConfig.getPassword()));
			}
			if (proxyPwdSet) {
				genericRestConfig.setProxyPassword(cmonUtils.decryptText(genericRestConfig.getProxyPassword()));
			}
			if (tokenPwdSet) {
				genericRestConfig.setTokenPassword(cmonUtils.decryptText(genericRestConfig.getTokenPassword()));
			}
		}
		return true;
		} catch (Exception e) {
			// Any exception from an option or a check, such as a bad number or a null value, is
			// reported under one error code, and the method returns false.
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
			cmonLog.errorLog(className, "parseOption", "", "", "Exception while parsing arguments. Exception = " + e);
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
			return false;
		}
	}

	/**
	 * Standalone run: output goes to stdout, and isFromMain keeps the loop running without monitor
	 * parameters. Polling starts only if the options parse.
	 */
	public static void main(String args[]) {
		cm_yarn_rest_monitor yrMonitor = new cm_yarn_rest_monitor();
		yrMonitor.isFromMain = true;
		yrMonitor.outToClient = new DataOutputStream(System.out);

		if (yrMonitor.parseOption(args)) {
			yrMonitor.runOnce();
		}
	}
}
