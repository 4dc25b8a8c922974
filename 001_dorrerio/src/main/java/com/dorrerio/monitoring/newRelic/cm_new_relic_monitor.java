/*
 * Polls monitoring data for a set of accounts read from a JSON account file and streams it as
 * vector data, once per interval, until the test ends. Each interval starts by reloading the
 * accounts if the file changed, using a static cache shared by every instance in the JVM and keyed
 * by file path. Depending on the header type and stat type, it then resolves application ids, and
 * for instance stats also instance ids, by running Callable services on fixed thread pools. It
 * then runs data services the same way and merges their output into the inherited dataMap, which
 * the inherited methods turn into vector data and send. On any failure it sends a delete vector,
 * sleeps, and tries again next interval. parseOption must run before runOnce, because it sets the
 * stat type, header type, account-file path and configuration that the loop reads.
 */
package com.dorrerio.monitoring.newRelic;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.NamedThreadFactory;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.genericRestMonitorExtended.cm_generic_rest_monitor_extended;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;

public class cm_new_relic_monitor extends cm_generic_rest_monitor_extended {

	/**
	 * Used as the tag in every log call and as the prefix of pool thread names.
	 */
	private String className = "cm_new_relic_monitor";
	/**
	 * Set by the mandatory -S option and compared against the stat-name constants in runOnce and
	 * fetchNewRelicData to choose which services to build; also part of pool thread names.
	 */
	private String statType;
	/**
	 * Defaults to "api" and is overridden by -h; any value other than "api" or "apiquery" takes
	 * the branch that fetches by account id only.
	 */
	private String headerType = "api";
	/**
	 * Static, so every monitor instance in the JVM shares it. The key is the resolved account-file
	 * path held in controllerPath; the value is that file's lastModified at its last successful
	 * load, so the file is re-parsed only when it changes.
	 */
	private static HashMap<String, Long> globalNewRelicServiceFileModifiedTime = new HashMap<String, Long>(); // <Controller_Dir, Last File Modified Time>
	/**
	 * Static cache of parsed accounts per account-file path. It is read and written inside blocks
	 * synchronized on this map, and on reload the same HashSet for a path is cleared and refilled
	 * rather than replaced.
	 */
	private static HashMap<String, HashSet<NewRelicAccount>> globalNewRelicServiceAccountMap = new HashMap<String, HashSet<NewRelicAccount>>();
	/**
	 * Per-instance copy of this path's accounts, taken under the lock each interval so the later
	 * loops over accounts do not share a set with other instances.
	 */
	private Set<NewRelicAccount> newRelicAccountSet = new HashSet<NewRelicAccount>();
	/**
	 * Holds the pool of the latest fetch step; each of the three helper methods creates a fresh
	 * pool here and shuts it down in its finally block.
	 */
	private ExecutorService executorServiceObj;

	// Static String for Stats name
	static String NewRelicApplicationStat = "NewRelicApplicationStats";
	/**
	 * Stat name that makes runOnce also resolve instance ids and fetchNewRelicData build one data
	 * service per instance.
	 */
	static String NewRelicInstanceStas = "NewRelicInstanceStats";
	static String NewRelicJVMStats = "NewRelicJVMStats";
	/**
	 * Header-type values compared with headerType; "api" selects api-key calls and "apiquery"
	 * selects query-key calls that also need an account id.
	 */
	static String APIHeader = "api";
	static String APIQueryHeader = "apiquery";

	// Standalone mode
	String topoName = "/mprof/";

	public String getStatType() {
		return statType;
	}

	public void setStatType(String statType) {
		this.statType = statType;
	}

	public String getHeaderType() {
		return headerType;
	}

	public void setHeaderType(String headerType) {
		this.headerType = headerType;
	}

	/**
	 * Rebuilt each interval. For "api" (except application stats) and for "apiquery" it comes from
	 * getApplicationIds; otherwise each account maps to null. The inner string value for an
	 * application id is passed on to instance data services.
	 */
	private HashMap<NewRelicAccount, HashMap<String, String>> newRelicAcctVsAppIdVsMap = new HashMap<NewRelicAccount, HashMap<String, String>>(); // Account -> Application Id map

	/**
	 * Copies output stream and parameters from the server. The monitor configuration is copied
	 * into monitorConfigRequest before clearMonConfig empties it on the parameters object.
	 */
	public cm_new_relic_monitor(Server server) {
		// Setting up the logger configuration
		debugLogfileName = "cm_new_relic_monitor_debug";
		errorLogfileName = "cm_new_relic_monitor_error";

		this.server = server;
		this.outToClient = server.outTOClient;
		this.newMonParam = server.monParameters;
		configureLogsAndParam(server.monParameters);
		this.monitorConfigRequest = server.monParameters.getMonConfig(); // Getting configuration
		this.controllerPath = server.monParameters.getControllerWDir(); // This is same as controllerDir only.
		this.topoName += server.monParameters.getTopoName();
		server.monParameters.clearMonConfig();

		// controllerName is the last path segment, e.g. "/home/work/ctrl1" gives "ctrl1"; a path
		// with no '/' gives lastIndexOf -1, so the whole string is kept.
		controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
		setLogger(cmonLog);
	}

	/**
	 * Same set-up as the Server constructor, but parameters come from the executor, which is also
	 * passed on when errors are reported.
	 */
	public cm_new_relic_monitor(MonitorExecutor executor) {
		// Setting up the logger configuration
		debugLogfileName = "cm_new_relic_monitor_debug";
		errorLogfileName = "cm_new_relic_monitor_error";

		this.executor = executor;
		this.newMonParam = executor.getMonParameters();
		configureLogsAndParam(executor.getMonParameters());
		this.monitorConfigRequest = executor.getMonParameters().getMonConfig(); // Getting configuration
		this.controllerPath = executor.getMonParameters().getControllerWDir(); // This is same as controllerDir only.
		this.topoName += executor.getMonParameters().getTopoName();
		executor.getMonParameters().clearMonConfig();

		controllerName = controllerPath.substring(controllerPath.lastIndexOf('/') + 1, controllerPath.length());
		setLogger(cmonLog);
	}

	/**
	 * Standalone construction with no controller parameters; parseOption then needs -y for the
	 * configuration and -A for the account file.
	 */
	public cm_new_relic_monitor() {
		// Setting up the logger configuration
		debugLogfileName = "cm_new_relic_monitor_debug";
		errorLogfileName = "cm_new_relic_monitor_error";
		// For standalone monitor object
		configureLogsAndParam(null);
		controllerName = "StandAlone";
		setLogger(cmonLog);
	}

	@Override
	public void startMonitor() {
		// runOnce starts only if option parsing returns true; any exception from either reports
		// ERR_E309 and closes the monitor with code 0.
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
	 * This method parses the monitor options.
	 */
	@Override
	public boolean parseOption(String  args[]) {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
			}

		// A fresh configuration object on every parse, so nothing carries over from an earlier
		// run.
		configuration = new GenericRestConfiguration();

		// First tries controllerPath + topoName + this suffix; e.g. "/work/c1" and topo "T1" give
		// "/work/c1/mprof/T1/cloud/newRelic/newRelic_account_config.json". If that file is
		// missing, only the suffix is appended ("/work/c1/cloud/newRelic/..."). A null or empty
		// controllerPath is left unchanged, and a later -A replaces the path in every case.
		String accountFilePath = "/cloud/newRelic/newRelic_account_config.json";
		// New relic account file path need to be configure here. This will run in standalone mode also.
		String accountFilePathFromStandAlone = controllerPath + topoName + accountFilePath;
		File newrelicAcctFile = new File(accountFilePathFromStandAlone);
		if (newrelicAcctFile.exists()) {
			controllerPath = accountFilePathFromStandAlone;
		} else {
			if (controllerPath != null && !controllerPath.equals("")) {
				controllerPath += accountFilePath;
			}
		}

		// Default URL time pattern (date, time and zone offset such as +05:30); -N overrides it.
		URLTimeUnit = "yyyy-MM-dd'T'HH:mm:ssXXX";
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "parseOption", "", "", "Default URLTimeUnit set = " + URLTimeUnit);
		}

		try {
			//Parse Options
			boolean isStatNameArgPresent = false; 
			boolean isAPIHeaderTypeArgPresent = false;
			boolean isMonitorConfigRequestArgPresent = false;
			boolean isDebugLevelArgPresent = false;
			boolean isIntervalArgPresent = false;
			boolean isAccountFilePathArgPresent = false;
			boolean isURLTimeFormatArgPresent = false;
			boolean isMonitorDisplayNamePresent = false;

			// Each long option maps to the same character as its short form, so both spellings
			// reach the same switch case.
			LongOpt longOpts[] = new LongOpt[8];
			longOpts[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
			longOpts[1] = new LongOpt("headerType", LongOpt.REQUIRED_ARGUMENT, null, 'h');
			longOpts[2] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
			longOpts[3] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'y');
			longOpts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longOpts[5] = new LongOpt("accountFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
			longOpts[6] = new LongOpt("urlTimeFormat", LongOpt.REQUIRED_ARGUMENT, null, 'N');
			longOpts[7] = new LongOpt("monitorDisplayName", LongOpt.REQUIRED_ARGUMENT, null, 's');

			// Every letter in the option string is followed by ':', so each short option requires
			// an argument.
			Getopt g = new Getopt(className, args, "S:s:h:i:y:A:N:D:", longOpts);
			// With Getopt's own error messages off, unknown options and options missing an
			// argument come back as '?' and are only logged.
			g.setOpterr(false); // We'll do our own error handling
			int c;
			while ((c = g.getopt()) != -1) {
				switch (c) {
				case 'S':
					statType = getAndCheckOptArg(isStatNameArgPresent, c, g);
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "parseOption", "", "", "Stats name = " + statType);
					}
					isStatNameArgPresent = true;
					break;

				case 'h':
					headerType = getAndCheckOptArg(isAPIHeaderTypeArgPresent, c, g);
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "parseOption", "", "", "Header type = " + headerType);
					}
					isAPIHeaderTypeArgPresent = true;
					break;

				case 'D':
					// A non-numeric level makes Byte.parseByte throw; the outer catch then makes
					// parseOption return false.
					cmonLog.setDebugLevel(Byte.parseByte(getAndCheckOptArg(isDebugLevelArgPresent, c, g)));
					isDebugLevelArgPresent = true;
					break;

				case 'y':
					// The -y value arrives URL-encoded and is decoded as UTF-8 before it is
					// validated in runOnce.
					monitorConfigRequest = URLDecoder.decode(getAndCheckOptArg(isMonitorConfigRequestArgPresent, c, g), "UTF-8");
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "parseOption", "", "", "Setting standalone monitor request.");
					}
					isMonitorConfigRequestArgPresent = true;
					break;

				case 'i':
					try {
						// If validation throws, interval keeps its previous value and the flag
						// stays false, so the run goes on with the old interval.
						interval = cmonUtils.ValidateInterval(getAndCheckOptArg(isIntervalArgPresent, c, g));
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "parseOption", "", "", "Setting interval = " + interval);
						}
						isIntervalArgPresent = true;
					} catch (Exception e) {
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "parseOption", "", "", "Invalid interval passed so setting default interval = " + interval);
						}
					}
					break;

				case 'A':
					// -A replaces the resolved account-file path outright; getNewRelicAccount
					// later requires it to be an existing file, not a directory.
					controllerPath = getAndCheckOptArg(isAccountFilePathArgPresent, c, g);
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "parseOption", "", "", "Standalone monitor new relic account file path.");
					}
					isAccountFilePathArgPresent = true;
					break;

				case 'N':
					URLTimeUnit = getAndCheckOptArg(isURLTimeFormatArgPresent, c, g);
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "parseOption", "", "", "URL Time Unit = " + URLTimeUnit);
					}
					isURLTimeFormatArgPresent = true;
					break;
				
				// The display name is required but not stored; its value is read only for the log
				// message, and the flag records that the option was seen.
				case 's':
					if(cmonLog.debugLevel >= CmonLog.INFO){
			            cmonLog.debugLog(className, "parseOption", "", "", "Monitor display name = "+ getAndCheckOptArg(isMonitorDisplayNamePresent, c, g));
			         }
			         isMonitorDisplayNamePresent = true;
			         break;
				// As the last case, '?' needs no break; the bad option is logged and parsing
				// continues with the next one.
				case '?':
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
					}
				} // end switch
			} // end while	
			//Check for mandatory Options
			if (isStatNameArgPresent == false || isMonitorDisplayNamePresent == false) {
				usage("Mandatory option -S/--<statsName> or -s/--<monitorDisplayName> is missing.");
			}
			//Check for optional Options
			if (isMonitorConfigRequestArgPresent && isAccountFilePathArgPresent == false) {
				usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");
			}
			if (isAccountFilePathArgPresent && isMonitorConfigRequestArgPresent == false) {
				usage("Both -y/--<monConfig> as well as -A/--<accountFile> required while running monitor standalone.");
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception = ", e);
			return false;
		}
		return true;
	}

	@Override
	public void usage(String errorMsg) {

		// Reports the parse error with code ERR_PARSE, then closes the monitor.
		Utils.logErrorMsg(className, outToClient, "ERR_PARSE", errorMsg, executor, cmonLog);
		closeMonitor();
	}

	/*
	 * This method is used for sending delete vector
	 */
	private boolean sendDeleteVector() {
		// Wraps getAndSendDeleteVector in SAMPLE_BEGIN and SAMPLE_END markers only when there are
		// more than one samples (the two tests are the same condition). On exception it reports
		// ERR_E278, closes the monitor and returns false, and every caller then returns from
		// runOnce.
		try {
			if (cmonLog.debugLevel >= CmonLog.DEBUG) {
				cmonLog.debugLog(className, "sendDeleteVector", "", "", "Method called.");
			}

			if (!(newMonParam == null) && !(newMonParam.getNumSamples() <= 1))
				sendData("SAMPLE_BEGIN" + "\n"); // Sending Sample Begin string to NS in sample mode only if total samples are more than 1

			if (getAndSendDeleteVector() && (cmonLog.debugLevel >= CmonLog.DEBUG)) {
				cmonLog.debugLog(className, "runOnce", "", "", "Delete vector data sent successfully.");
			}

			if (!(newMonParam == null) && (newMonParam.getNumSamples() > 1)) {
				sendData("SAMPLE_END" + "\n"); // Sending Sample End string to NS in sample mode only if total samples are more than 1
			}
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor, cmonLog);
			closeMonitor();
			return false;
		}
		return true;
	}

	@Override
	public void runOnce() {
		// Set-up steps run once in this order: validate the configuration, parse it into the JSON
		// configuration object, then count graphs. Any failure reports ERR_E320 and closes the
		// monitor with code 0 before the loop starts.
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
			}

			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "runOnce", "", "", "Going to validate configuration file.");
			}
			// Validate Configuration
			validateConfiguration(monitorConfigRequest);

			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "runOnce", "", "", "Going to get configuration object.");
			}
			// Get JSON configuration for this monitor
			getJsonConfigObject();

			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "runOnce", "", "", "Going to count total number of graphs configured in the configuration json.");
			}
			setTotalGraphCount();
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E320", e.toString(), executor, cmonLog);
			closeMonitor((byte) 0);
			return;
		} finally {
			// Cleared whether or not set-up succeeded; the raw request is not needed after
			// parsing.
			monitorConfigRequest = null;
		}

		try {
			// Each pass is one interval; startTime lets sleepForInterval subtract the time spent
			// working.
			while (!isTestOver()) {
				setTimeUpdated(false);
				long startTime = System.currentTimeMillis();

				// Clear all maps for next interval
				vecDataMap.clear();
				dataMap.clear();
				getReplaceParamValuesMap().clear();

				// A failed load or an empty account set costs this interval: delete vector,
				// critical event, sleep, then retry, which re-checks the account file.
				if (!getNewRelicAccount() || newRelicAccountSet.size() == 0) {
					cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic account list.");
					// Send Delete vector for disabled counters
					if (!(sendDeleteVector())) {
						return;
					}
					logEvent("Critical", " Error occured while getting new relic account list ");
					// Sleep for sometime
					sleepForInterval(startTime, interval);
					continue;
				}
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "runOnce", "", "", "Time taken in fetching new relic account list = " + (System.currentTimeMillis() - startTime) + "ms.");
				}

				/* Get application ids for all new relic accounts where needed,
				 * and instance ids for NewRelicInstanceStats.
				 * */
				HashMap<NewRelicAccount, HashMap<String, List<String>>> newRelicAcctVsAppIdVsInstId = null;
				// True for the "api" header with any stat type other than NewRelicApplicationStats
				// (the second test adds nothing). E.g. api with NewRelicInstanceStats resolves
				// application ids and then instance ids, while api with NewRelicApplicationStats
				// skips both and falls to the final else, mapping each account to null.
				if (getHeaderType().equals(APIHeader) && (!getStatType().equals(NewRelicApplicationStat) || getStatType().equals(NewRelicInstanceStas))) {
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "runOnce", "", "", "Going to get Application id.");
					}
					List<NewRelicApplicationIdService> appIdListServiceList = new ArrayList<NewRelicApplicationIdService>();
					for (NewRelicAccount newRelicAccObj : newRelicAccountSet) {
						appIdListServiceList.add(new NewRelicApplicationIdService(this, newRelicAccObj, cmonLog));
					}
					newRelicAcctVsAppIdVsMap = getApplicationIds(appIdListServiceList);
					// In this branch both a null map (failure) and an empty map (no applications)
					// skip the interval, and the two cases log different messages.
					if (newRelicAcctVsAppIdVsMap == null || newRelicAcctVsAppIdVsMap.size() == 0) {
						cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic application id list.");
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
						}
						// Send Delete vector for disabled counters
						if (!(sendDeleteVector())) {
							return;
						}
						if (newRelicAcctVsAppIdVsMap == null)
							Utils.logErrorMsg(className, outToClient, "ERR_E376", "Error occured while getting new relic application id list ", executor, cmonLog);
						else
							Utils.logErrorMsg(className, outToClient, "ERR_E376", "No Application ID found", executor, cmonLog);

						// Sleep for sometime
						sleepForInterval(startTime, interval);
						continue;
					}

					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "runOnce", "", "", "Account Id vs Application id list Map = " + newRelicAcctVsAppIdVsMap);
					}

					if (getStatType().equals(NewRelicInstanceStas)) {
						// One instance-id task per (account, application id) pair; the results are
						// merged in getInstanceIds.
						List<NewRelicInstanceIdService> listNewRelicInstanceIdService = new ArrayList<NewRelicInstanceIdService>();
						for (NewRelicAccount newRelicAccObj : newRelicAcctVsAppIdVsMap.keySet()) {
							for (String applicationId : newRelicAcctVsAppIdVsMap.get(newRelicAccObj).keySet()) {
								listNewRelicInstanceIdService.add(new NewRelicInstanceIdService(this, newRelicAccObj, applicationId, cmonLog));
							}
						}
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "runOnce", "", "", "Going to get InstanceId list.");
						}
						newRelicAcctVsAppIdVsInstId = getInstanceIds(listNewRelicInstanceIdService);
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "runOnce", "", "", "InstanceId Map = " + newRelicAcctVsAppIdVsInstId);
						}
					}
				} else if (getHeaderType().equals(APIQueryHeader)) {
					// For "apiquery" only a null map counts as failure; an empty map goes on to
					// fetchNewRelicData, which then builds no services for it.
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "runOnce", "", "", "Going to get Application id.");
					}
					List<NewRelicApplicationIdService> appIdListServiceList = new ArrayList<NewRelicApplicationIdService>();
					for (NewRelicAccount newRelicAccObj : newRelicAccountSet) {
						appIdListServiceList.add(new NewRelicApplicationIdService(this, newRelicAccObj, cmonLog));
					}
					newRelicAcctVsAppIdVsMap = getApplicationIds(appIdListServiceList);
					if (newRelicAcctVsAppIdVsMap == null) {
						cmonLog.errorLog(className, "runOnce", "", "", "Error occured while getting new relic application id list.");
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "runOnce", "", "", "Going to send delete vector.");
						}
						// Send Delete vector for disabled counters
						if (!(sendDeleteVector())) {
							return;
						}
						// When the retry check returns false the loop goes on to the next interval
						// without fetching.
						if (!checkAndUpdateRetryCount(errBuilder.toString(), (byte) 1, startTime, interval)) {
							continue;
						}
					}
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "runOnce", "", "", "Account Id vs Application id list Map = " + newRelicAcctVsAppIdVsMap);
					}
				} else {
					// For other header types the map is reused and each account maps to null;
					// fetchNewRelicData then uses only the account id.
					newRelicAcctVsAppIdVsMap.clear();
					for (NewRelicAccount newRelicAccObj : newRelicAccountSet) {
						newRelicAcctVsAppIdVsMap.put(newRelicAccObj, null);
					}
				}

				if (fetchNewRelicData(newRelicAcctVsAppIdVsMap, newRelicAcctVsAppIdVsInstId)) {
					// Reset error builder because we are creating vector data. If last time error msg is there and this time data is not filled then old error msg will be read
					errBuilder.setLength(0);
					// createDataMap fills errBuilder on failure; a failed send ends the loop
					// because the connection is treated as closed.
					if (createDataMap(errBuilder)) {
						if (createAndSendData()) {

						} else {
							Utils.logErrorMsg(className, outToClient, "ERR_E278", "Connection closed by Netstorm: " + errBuilder.toString() + ". So, Closing Monitor. ", executor,
							        cmonLog);
							return;
						}
					} else {
						logEvent("Critical", "Error while creating vector dataMap: " + errBuilder.toString());
						// Send Delete vector for disabled counters
						if (!(sendDeleteVector())) {
							return;
						}
					}
					// After a completed fetch the error text is cleared and the retry count goes
					// back to zero, whether or not the vector was built.
					errBuilder.setLength(0);
					currRetry = 0;
					// Sleep for sometime
					sleepForInterval(startTime, interval);
				} else {
					// fetchNewRelicData returns false when it built no services or threw; the
					// counters are then deleted for this interval.
					if (!sendDeleteVector()) {
						return;
					}
					sleepForInterval(startTime, interval);
				}
			}
		} catch (Exception e) {
			// Any unexpected exception ends the loop with a critical event and closes the monitor.
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
			logEvent("Critical", "Not able to get data, please check the given url.");
			closeMonitor();
			return;
		}
	}

	/**
	 * Runs every instance-id task and merges the results into account, then application id, then
	 * instance list. Application maps for an account that show up in several results are combined
	 * with putAll, so a later result wins for the same application id. Returns null if the pool or
	 * invokeAll throws.
	 */
	private HashMap<NewRelicAccount, HashMap<String, List<String>>> getInstanceIds(List<NewRelicInstanceIdService> newRelicInstanceIdService) {
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "getInstanceIds", "", "", "Method called.");
			}
			// The pool size is the task count capped at ten, e.g. 3 tasks give 3 threads and 25
			// give 10. An empty list gets one thread and gives an empty map.
			executorServiceObj = Executors.newFixedThreadPool(Math.max(1, Math.min(10, newRelicInstanceIdService.size())), new NamedThreadFactory(className + "_" + statType));
			List<Future<HashMap<NewRelicAccount, HashMap<String, List<String>>>>> tempList = executorServiceObj.invokeAll(newRelicInstanceIdService);
			HashMap<NewRelicAccount, HashMap<String, List<String>>> tempInstanceList = new HashMap<NewRelicAccount, HashMap<String, List<String>>>();
			for (int itemp = 0; itemp < tempList.size(); itemp++) {

				Future<HashMap<NewRelicAccount, HashMap<String, List<String>>>> f = null;
				try {
					f = tempList.get(itemp);
					// invokeAll returns only after every task finishes, so isDone holds here. A
					// task that threw surfaces at get, is logged and cancelled, and the other
					// results are still merged.
					if (f.isDone()) {
						// Returns account -> application id -> instance id list
						HashMap<NewRelicAccount, HashMap<String, List<String>>> instanceReturnedList = f.get();
						if (instanceReturnedList != null) {
							for (NewRelicAccount newRelicAccObj : instanceReturnedList.keySet()) {
								if (tempInstanceList.get(newRelicAccObj) != null) {
									tempInstanceList.get(newRelicAccObj).putAll(instanceReturnedList.get(newRelicAccObj));
								} else {
									tempInstanceList.put(newRelicAccObj, instanceReturnedList.get(newRelicAccObj));
								}
							}
						}
					}

					// Checked after each future, so an event can be logged more than once per
					// call.
					if (isEventPresent()) {
						logEvent("Critical", getEventRespMsg("Account Name  = "));
					}

				} catch (Exception e) {
					cmonLog.stackTraceLog(className, "getInstanceIds", "", "", "Exception occured while returning result = ", e);
					f.cancel(false);
				}
			}
			return tempInstanceList;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getInstanceIds", "", "", "Exception = ", e);
			return null;
		} finally {
			if (executorServiceObj != null) {
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "getInstanceIds", "", "", "Going to close executor service.");
				}
				executorServiceObj.shutdown();
			}
		}
	}

	/**
	 * Builds one NewRelicDataService per account, application or instance as the header and stat
	 * type require, runs them all, and merges their Integer-keyed lists into dataMap. Returns
	 * false when no service was built or on exception; accounts missing keys are skipped without
	 * failing the rest.
	 */
	private boolean fetchNewRelicData(HashMap<NewRelicAccount, HashMap<String, String>> newRelicAcctVsAppIdVsMap, HashMap<NewRelicAccount, HashMap<String, List<String>>> newRelicAcctVsAppIdVsInstId) {
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Method called.");
			}
			List<NewRelicDataService> tempListOfjavaDBDataServices = new ArrayList<NewRelicDataService>();

			// Creating a list of NewRelicDataService objects
			for (NewRelicAccount newRelicAccObj : newRelicAcctVsAppIdVsMap.keySet()) {
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to get data for account name = " + newRelicAccObj.getAccount_name());
				}

				if (getHeaderType().equals(APIHeader)) {
					// "api" with application stats builds one service per account with a null
					// application id and needs no api-key check.
					if (getStatType().equals(NewRelicApplicationStat) && !getStatType().equals(NewRelicInstanceStas)) {
						tempListOfjavaDBDataServices.add(new NewRelicDataService(this, null, cmonLog, newRelicAccObj));
					} else {
						// All other "api" stats need an api key; an account without one is skipped
						// and reported as ERR_E376.
						if (newRelicAccObj.getApikey() == null || newRelicAccObj.getApikey().equals("")) {
							cmonLog.errorLog(className, "fetchNewRelicData", "", "", "No api key is passed for account name = " + newRelicAccObj.getAccount_name());
							Utils.logErrorMsg(className, outToClient, "ERR_E376", "No api key is passed for account name.", executor, cmonLog);
							continue;
						}

						if (getStatType().equals(NewRelicInstanceStas)) {
							// Instance stats need application id and instance id
							HashMap<String, List<String>> appIdVsInstIDMap = newRelicAcctVsAppIdVsInstId.get(newRelicAccObj);
							if (appIdVsInstIDMap == null || appIdVsInstIDMap.size() == 0) {
								cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Application Id map either null or empty for account name = " + newRelicAccObj.getAccount_name());
								continue;
							}
							for (String applicationId : appIdVsInstIDMap.keySet()) {
								for (String s : newRelicAcctVsAppIdVsInstId.get(newRelicAccObj).get(applicationId)) {
									// Splits each instance entry at the first '>' only, e.g.
									// "123>host" gives "123" and "host", and "a>b>c" gives "a" and
									// "b>c"; the first part and the rest go to different
									// constructor arguments.
									String[] s1 = s.split(">", 2);
									tempListOfjavaDBDataServices.add(new NewRelicDataService(this, applicationId, s1[0], cmonLog, newRelicAccObj, newRelicAcctVsAppIdVsMap
									        .get(newRelicAccObj).get(applicationId), s1[1]));
								}
							}
						} else {
							for (String applicationId : newRelicAcctVsAppIdVsMap.get(newRelicAccObj).keySet()) {
								tempListOfjavaDBDataServices.add(new NewRelicDataService(this, applicationId, cmonLog, newRelicAccObj));
							}
						}
					}
				} else if (getHeaderType().equals(APIQueryHeader)) {
					// "apiquery" needs both a query key and an account id; otherwise the account
					// is skipped with ERR_E375.
					if (newRelicAccObj.getQueryKey() == null || newRelicAccObj.getQueryKey().equals("") || newRelicAccObj.getAccId() == null || newRelicAccObj.getAccId().equals("")) {
						cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Either query key or account id is missing for account name = " + newRelicAccObj.getAccount_name());
						Utils.logErrorMsg(className, outToClient, "ERR_E375", "Either query key or account id is missing for account name.", executor, cmonLog);
						continue;
					}

					for (String applicationId : newRelicAcctVsAppIdVsMap.get(newRelicAccObj).keySet()) {
						tempListOfjavaDBDataServices.add(new NewRelicDataService(this, applicationId, cmonLog, newRelicAccObj));
					}
				} else {
					// Other header types need the same keys, then build one service per account
					// that passes the account id where an application id would go.
					if (newRelicAccObj.getQueryKey() == null || newRelicAccObj.getQueryKey().equals("") || newRelicAccObj.getAccId() == null || newRelicAccObj.getAccId().equals("")) {
						cmonLog.errorLog(className, "fetchNewRelicData", "", "", "Either query key or account id is missing for account name = " + newRelicAccObj.getAccount_name());
						Utils.logErrorMsg(className, outToClient, "ERR_E375", "Either query key or account id is missing for account name.", executor, cmonLog);
						continue;
					}
					tempListOfjavaDBDataServices.add(new NewRelicDataService(this, newRelicAccObj.getAccId(), cmonLog, newRelicAccObj));
				}

				if (tempListOfjavaDBDataServices.size() != 0 && cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "fetchNewRelicData", "", "", "New relic data service List = " + tempListOfjavaDBDataServices);
			}

			// No services means nothing to fetch; runOnce then sends a delete vector.
			if (tempListOfjavaDBDataServices.size() == 0) {
				return false;
			}

			/*
			 * Initialize thread pool to run data fetch operations as separate threads
			 */
			executorServiceObj = Executors.newFixedThreadPool(Math.min(10, tempListOfjavaDBDataServices.size()), new NamedThreadFactory(className + "_" + statType));
			// Get data for all services in the list
			List<Future<HashMap<Integer, List<String>>>> tempList = executorServiceObj.invokeAll(tempListOfjavaDBDataServices);
			// Merging data of all services into one map
			HashMap<Integer, List<String>> tempTotalMap = new HashMap<Integer, List<String>>();

			for (int itemp = 0; itemp < tempList.size(); itemp++) {

				Future<HashMap<Integer, List<String>>> f = null;
				try {
					f = tempList.get(itemp);
					if (f.isDone()) {
						HashMap<Integer, List<String>> dbReturnedList = f.get();
						if (dbReturnedList != null) {
							// Lists for the same key are appended, e.g. {1:[a]} and {1:[b], 2:[c]}
							// give {1:[a,b], 2:[c]}; the first list stored for a key is extended
							// in place.
							for (int idb : dbReturnedList.keySet()) {
								if (tempTotalMap.get(idb) == null) {
									tempTotalMap.put(idb, dbReturnedList.get(idb));
								} else {
									List<String> temp = tempTotalMap.get(idb);
									temp.addAll(dbReturnedList.get(idb));
									tempTotalMap.put(idb, temp);
								}
							}
						}
					}
				} catch (Exception e) {
					cmonLog.stackTraceLog(className, "fetchNewRelicData", "", "", "Exception occured while returning result = ", e);
					f.cancel(false);
				}
			}

			// Checked once after all results are merged, unlike getInstanceIds.
			if (isEventPresent()) {
				logEvent("Critical", getEventRespMsg("Account Name  = "));
			}

			// Added to the inherited dataMap, which runOnce cleared at the start of the interval.
			dataMap.putAll(tempTotalMap);

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "fetchNewRelicData", "", "", "Exception occured = ", e);
			return false;
		} finally {
			if (executorServiceObj != null) {
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "fetchNewRelicData", "", "", "Going to close executor service.");
				}
				// shutdown lets no new tasks in; every task has already finished because invokeAll
				// waited for them.
				executorServiceObj.shutdown();
			}
		}
		return true;
	}

	//Application id list 	
	private HashMap<NewRelicAccount, HashMap<String, String>> getApplicationIds(List<NewRelicApplicationIdService> tempListOfServices) {
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "getApplicationIds", "", "", "Method called.");
			}
			/*
			 * Initialize thread pool to run data fetch operations as separate threads
			 */
			executorServiceObj = Executors.newFixedThreadPool(Math.min(10, tempListOfServices.size()), new NamedThreadFactory(className + "_" + statType));

			List<Future<HashMap<NewRelicAccount, HashMap<String, String>>>> tempList = executorServiceObj.invokeAll(tempListOfServices);

			// Merging application ids of all accounts into one map
			HashMap<NewRelicAccount, HashMap<String, String>> tempTotalMap = new HashMap<NewRelicAccount, HashMap<String, String>>();

			for (int itemp = 0; itemp < tempList.size(); itemp++) {

				Future<HashMap<NewRelicAccount, HashMap<String, String>>> f = null;
				try {
					f = tempList.get(itemp);
					if (f.isDone()) {
						HashMap<NewRelicAccount, HashMap<String, String>> dbReturnedList = f.get();

						if (dbReturnedList != null)
							tempTotalMap.putAll(dbReturnedList);
					}
				} catch (Exception e) {
					cmonLog.stackTraceLog(className, "getApplicationIds", "", "", "Exception occured while returning result = ", e);
					f.cancel(false);
				}
			}
			return tempTotalMap;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getApplicationIds", "", "", "Exception = ", e);
			return null;
		} finally {
			if (executorServiceObj != null) {
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "getApplicationIds", "", "", "Going to close executor service.");
				}
				executorServiceObj.shutdown();
			}
		}
	}

	private boolean getNewRelicAccount() {
		// Gives false when the path is missing, is a directory, or parsing throws; runOnce treats
		// that like an empty account set.
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "getNewRelicAccount", "", "", "Method called.");
			}

			// Check configured new relic account directory is exists or not and it should pass as file path
			File file = new File(controllerPath);
			if (!file.exists()) {
				cmonLog.errorLog(className, "getNewRelicAccount", "", "", "Configured new relic account path does not exist.");
				return false;
			}
			if (file.isDirectory()) {
				cmonLog.errorLog(className, "getNewRelicAccount", "", "", "Configured new relic account path is directory. New relic account directory path = " + file.getAbsolutePath());
				return false;
			}

			// Double-checked reload: the check is repeated inside the lock so that, when several
			// instances share one path, only the first to enter re-parses the changed file.
			if (globalNewRelicServiceFileModifiedTime.get(controllerPath) == null || file.lastModified() > globalNewRelicServiceFileModifiedTime.get(controllerPath)) {
				synchronized (globalNewRelicServiceAccountMap) {
					if (globalNewRelicServiceFileModifiedTime.get(controllerPath) == null || file.lastModified() > globalNewRelicServiceFileModifiedTime.get(controllerPath)) {
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "getNewRelicAccount", "", "", "Account file is either not available in global map or is updated.");
						}
						HashSet<NewRelicAccount> newRelicAccountList = null;
						if (globalNewRelicServiceAccountMap.get(controllerPath) != null) {
							// Take the same reference which is already available in global map and clear the list
							newRelicAccountList = globalNewRelicServiceAccountMap.get(controllerPath);
							newRelicAccountList.clear();
						} else {
							newRelicAccountList = new HashSet<NewRelicAccount>();
						}

						JsonReader jsonReader = new JsonReader(new FileReader(file));
						NewRelicAccount[] accountArr;
						try {
							// Convert JSON to Java Object
							Gson gson = new Gson();
							// The file must hold a JSON array of account objects, which Gson maps
							// to NewRelicAccount fields.
							accountArr = gson.fromJson(jsonReader, NewRelicAccount[].class);
						} finally {
							jsonReader.close();
						}

						for (NewRelicAccount account : accountArr) {
							newRelicAccountList.add(account);
						}

						// Adding data in global map
						globalNewRelicServiceAccountMap.put(controllerPath, newRelicAccountList);

						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "getNewRelicAccount", "", "", "New relic account list = " + globalNewRelicServiceAccountMap);
						}

						// The timestamp is stored only after a successful parse, so a parse
						// failure leads to another attempt next interval.
						globalNewRelicServiceFileModifiedTime.put(controllerPath, file.lastModified());
					}
				}
			}

			// update the new relic account list
			synchronized (globalNewRelicServiceAccountMap) {
				newRelicAccountSet.clear();
				newRelicAccountSet.addAll(globalNewRelicServiceAccountMap.get(controllerPath));
			}

			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "getNewRelicAccount", "", "", "New relic account set for controller name " + controllerName + " = " + newRelicAccountSet);
			}

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getNewRelicAccount", "", "", "Exception while getting and setting new relic account list. Exception = " , e);
			return false;
		}
		return true;
	}

	public static void main(String[] args) {
		// Standalone entry point that writes protocol output to standard output; runOnce starts
		// only if parsing succeeds.
		cm_new_relic_monitor obj = new cm_new_relic_monitor();
		obj.isFromMain = true;
		obj.outToClient = new DataOutputStream(System.out);
		if (!obj.parseOption(args))
			return;
		obj.runOnce();
	}
}
