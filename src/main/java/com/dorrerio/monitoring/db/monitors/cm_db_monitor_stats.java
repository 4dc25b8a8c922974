/*
 * Runs a database statistics monitor. It parses getopt-style arguments into a DBMonProperty and
 * loads a JSON configuration through DBJsonParser. It then asks DBMonDataReaderFactory for a
 * DBQueryExecutor that matches the stats type and the cumulative setting. startMonitor and main
 * both go through parsing, configuration, setTierServerData and then runOnce, which loops each
 * interval to execute the query and send results as sequenced vector lines or CSV lines, plus
 * delete-vector data. getDataOnce does the same setup for one real-time sample and returns the
 * text instead of streaming it, and it has a separate server-name path. confProp, dbConfig and
 * dbExecutor are shared by these methods, so parseOption must run before the configuration is read
 * and the executor is built.
 */
package com.dorrerio.monitoring.db.monitors;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Extends cm_generic_monitor, which supplies the fields and helpers used here without being
 * declared, such as cmonLog, interval, executor, outToClient, sendData, closeMonitor, logEvent and
 * getAndCheckOptArg.
 */
public class cm_db_monitor_stats extends cm_generic_monitor {

	/**
	 * Holds every parsed option. parseOption fills it, and fetchServerName and setTierServerData
	 * later change it in place; the executor receives it through initialize.
	 */
	private DBMonProperty confProp = null;
	/**
	 * Stays null until startMonitor, main or getDataOnce parses a configuration, and runOnce reads
	 * it without a null check.
	 */
	private DBConfiguration dbConfig = null;
	/**
	 * A new instance is built by the factory on every runOnce and getDataOnce call.
	 */
	private DBQueryExecutor dbExecutor = null ;
	/**
	 * Set to true only by getDataOnce and passed into initialize; it stays false on the streaming
	 * path.
	 */
	private boolean isRealTime = false;
	/**
	 * Passed to getAndCheckOptArg as the already-seen flag for -X. Because it is a field rather
	 * than a local, it keeps its value across parseOption calls.
	 */
	private boolean isVecPrefix = false;
	/**
	 * Becomes true once -S is given. When it is false and the configuration is cumulative, runOnce
	 * computes the previous-map limit itself through fetchPrevMapLimit.
	 */
	private boolean prevMapSizeFlag = false;
	/**
	 * Unit factors for -c (minutes to ms, so 5 gives 5*60*1000 = 300000) and for -T (hours to ms,
	 * so 2 gives 2*60*60*1000 = 7200000).
	 */
	private int hrToMin = 60;
	private int minToSec = 60;
	private int secToMillsec = 1000;
	/**
	 * Raw argument string taken from the monitor parameters at construction; startMonitor parses
	 * this value.
	 */
	private String cmdArguMent = null;

	/**
	 * Read and written only by getDataOnce. IDs are given in first-seen order starting at 0, so
	 * the first new vector gets 0 and the next gets 1.
	 */
	private HashMap<String, Integer> seqnIDMap = new HashMap<String, Integer>();  // maintains a vector name and seqenceID map

	/**
	 * Constructor for requests that arrive through Server. It takes the parameters, the raw
	 * arguments and the client output stream from it before configureLogsAndParam runs.
	 */
	public cm_db_monitor_stats(Server server) {
		super();
		className = "cm_db_monitor_stats";
		debugLogfileName = "cm_db_monitor_stats_debug";
		errorLogfileName = "cm_db_monitor_stats_error";
		confProp = new DBMonProperty();
		this.server = server;
		this.newMonParam = server.monParameters;
		cmdArguMent = newMonParam.cmdArgs;
		this.outToClient = server.outTOClient;
		configureLogsAndParam(newMonParam);
	}

	/**
	 * Constructor for MonitorExecutor. outToClient is not assigned here, and the error paths pass
	 * both outToClient and executor to Utils.logErrorMsg.
	 */
	public cm_db_monitor_stats(MonitorExecutor executor) {
		super();
		className = "cm_db_monitor_stats";
		debugLogfileName = "cm_db_monitor_stats_debug";
		errorLogfileName = "cm_db_monitor_stats_error";
		confProp = new DBMonProperty();
		this.executor = executor;
		this.newMonParam = executor.getMonParameters();
		cmdArguMent = newMonParam.cmdArgs;
		configureLogsAndParam(newMonParam);
	}

	/**
	 * Used by main. configureLogsAndParam receives null, and newMonParam, server and executor stay
	 * null, which sends getDataOnce and runOnce down their standalone branches.
	 */
	public cm_db_monitor_stats() {
		super();
		className = "cm_db_monitor_stats";
		debugLogfileName = "cm_db_monitor_stats_debug";
		errorLogfileName = "cm_db_monitor_stats_error";
		confProp = new DBMonProperty();
		configureLogsAndParam(null);
	}

	/**
	 * Takes ready-made utility, log and configuration objects instead of calling
	 * configureLogsAndParam. Since no monitor parameters are set, parseOption skips reading a
	 * pending configuration from them.
	 */
	public cm_db_monitor_stats(CmonUtils cmonUtils, CmonLog cmonLog, CmonConfig cmonConfig) {
		super();
		className = "cm_db_monitor_stats";
		debugLogfileName = "cm_db_monitor_stats_debug";
		errorLogfileName = "cm_db_monitor_stats_error";
		confProp = new DBMonProperty();
		this.cmonUtils = cmonUtils;
		this.cmonLog = cmonLog;
		this.cmonConfig = cmonConfig;
		confProp = new DBMonProperty();
	}

	/**
	 * Builds the server-name reply without querying anything. The -H value is split on the -y
	 * separator and each entry becomes name,name, while an entry that still contains the ${SERVER}
	 * placeholder becomes NaN,NaN. With separator ; and server a;${SERVER} the result is
	 * a,a;NaN,NaN plus a newline. Any exception, including a null server, is logged and yields an
	 * empty string, which getDataOnce turns into an error reply.
	 */
	private String getServerName() {
		String methodName = "getServerName";
		try {
			StringBuilder sb = new StringBuilder();
			String seperator = confProp.getSeperator();
			String[] serverArr = confProp.getServer().split(seperator);
			for (int i = 0; i < serverArr.length; i++) {
				if (serverArr[i].indexOf("${SERVER}") > -1) {
					sb = sb.append("NaN,NaN");
					sb = sb.append(seperator);
				} else {
					sb = sb.append(serverArr[i]).append(",").append(serverArr[i]);
					sb = sb.append(seperator);
				}
			}
			// Cuts off only the separator appended after the last entry, then adds the newline.
			return sb.toString().substring(0, sb.toString().lastIndexOf(seperator)) + "\n";
		} catch (Exception e) {
			cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in getting servername - " + e);
		}
		return "";
	}

	/**
	 * Splits host, port, user, password and auth type into parallel arrays on the separator, but
	 * only when all five are non-empty. Otherwise the arrays keep what they held before, possibly
	 * null. SID is split on its own and is optional. Returns false only if splitting throws, and
	 * fetchServerName does not read the return value.
	 */
	private boolean parseOptionForSN() {
		String methodName = "parseOptionForSN";
		try {
			String seperator = confProp.getSeperator();
			if (confProp.getHost() != null && confProp.getHost().length() > 0 && confProp.getPort() != null 
					&& confProp.getPort().length() > 0 && confProp.getUserName() != null && confProp.getUserName().length() > 0 && confProp.getPassword() != null 
					&& confProp.getPassword().length() > 0 && confProp.getAuthenticationType() != null && confProp.getAuthenticationType().length() > 0){
				confProp.setHostArr(confProp.getHost().split(seperator));
				confProp.setPortArr(confProp.getPort().split(seperator));
				confProp.setUserNameArr(confProp.getUserName().split(seperator));
				confProp.setPasswordArr(confProp.getPassword().split(seperator));
				confProp.setAuthTypeArr(confProp.getAuthenticationType().split(seperator));

				//Split SID list when provided
				if(confProp.getSid() != null && confProp.getSid().length() > 0)
					confProp.setSidArr(confProp.getSid().split(seperator));
			}
		} catch (Exception e) {
			cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in parsing arguments for servername - " + e);
			return false;
		}
		return true;
	}

	/**
	 * Checks each configured server by querying it. For each index, the single-value fields in
	 * confProp are overwritten with that index's host, port, user, password, auth type and
	 * optional SID, and then the query runs. A success adds every vector's printResult. A failure
	 * adds a NaN pair joined by the data separator, raises a Critical event and calls
	 * closeMonitor, and the loop still continues. After the loop, confProp holds the last entry's
	 * values rather than the original lists.
	 */
	private String fetchServerName() {
		String methodName = "fetchServerName";
		try {
			parseOptionForSN();
			String seperator = confProp.getSeperator();
			// Null arrays occur when parseOptionForSN skipped splitting because one of the five
			// fields was empty, so no query is attempted.
			if (confProp.getHostArr() != null && confProp.getPortArr() != null && confProp.getUserNameArr() != null && confProp.getPasswordArr() != null && confProp.getAuthTypeArr() != null) {
				if ((confProp.getHostArr().length == confProp.getPortArr().length) && (confProp.getHostArr().length == confProp.getUserNameArr().length) && (confProp.getHostArr().length == confProp.getPasswordArr().length)) {
					StringBuilder sb = new StringBuilder();
					String[] hostArr = confProp.getHostArr();
					String[] usernameArr = confProp.getUserNameArr();
					String[] passwordArr = confProp.getPasswordArr();
					String[] portArr = confProp.getPortArr();
					String[] authTypeArr = confProp.getAuthTypeArr();
					String[] sidArr = null;
					// SIDs are used only when there is one per host. Otherwise every query keeps
					// the single SID already in confProp.
					if(confProp.getSidArr() != null && confProp.getSidArr().length ==  confProp.getHostArr().length)
						sidArr = confProp.getSidArr();
					for (int i = 0; i < hostArr.length; i++) {
						confProp.setHost(hostArr[i]);
						confProp.setPort(portArr[i]);
						confProp.setUserName(usernameArr[i]);
						confProp.setPassword(passwordArr[i]);
						// A single auth type applies to every host; otherwise auth types are
						// matched by index. For example, hosts a;b with auth type x use x for
						// both.
						if(authTypeArr.length == 1) 
							confProp.setAuthenticationType(authTypeArr[0]);
						else
							confProp.setAuthenticationType(authTypeArr[i]);
						if(sidArr != null)
							confProp.setSid(sidArr[i]);
						// Resources from the previous iteration are closed before querying with
						// the next host's fields.
						dbExecutor.closeResources();
						if(dbExecutor.setAndExecuteQuery()) {
							if (dbExecutor.getCurrVecMap().size() > 0) {
								HashMap<String, DBDataModel> currVecMap = dbExecutor.getCurrVecMap();
								for (String vectorName : currVecMap.keySet()) {
									DBDataModel dataModel = currVecMap.get(vectorName);
									sb = sb.append(dataModel.printResult() + seperator);
								}
							}					
						} else {
							// A failing host still yields a placeholder, so the reply keeps one
							// slot per host in host order.
							sb = sb.append( "NaN" + dbConfig.getDataSeperator() + "NaN" + seperator);
							logEvent("Critical", dbExecutor.errMsg);
							dbExecutor.closeResources();
							closeMonitor((byte) 0);
						}
					}
					// Drops the trailing separator. If nothing was appended, lastIndexOf returns
					// -1, substring throws, and the catch below returns an empty string.
					return sb.substring(0, sb.lastIndexOf(seperator)) + "\n";
				} else {
					// The password value is never written to the log; only a fixed mask appears.
					cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "All data array are not of same size. Host - " + confProp.getHost() + ", Port - " + confProp.getPort() + ", Username - " + confProp.getUserName() + ", Password - ******" + ", Connection type - " + confProp.getAuthenticationType());
					return "";
				}
			} else {
				cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Either Host, port, user, password, connection type arr is null. Host - " + confProp.getHost() + ", Port -" + confProp.getPort() + ", Username - " + confProp.getUserName() + ", Password - ******" + ", Connection type - " + confProp.getAuthenticationType());
				return "";
			}
		} catch (Exception e) {
			cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in fetching servername - " + e);
		}
		return "";

	}

	/**
	 * Serves one real-time request and returns the reply text instead of streaming it. Arguments
	 * come from the Server parameters, else from the executor's parameters, else from prgArgs.
	 * After parsing and loading the configuration it builds a new executor. For stats type
	 * servername it returns early, through fetchServerName when queries are configured or
	 * getServerName otherwise. Query returns the raw query output, and other types are formatted
	 * per vector. Failures return an error string instead of throwing.
	 */
	public String getDataOnce(String prgArgs) {
		String methodName = "getDataOnce";
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Method Called. Argument - " + prgArgs);
		try {
			// Marks the sample as real-time before initialize receives it; nothing here resets it
			// afterwards.
			isRealTime = true;
			StringBuffer sb = new StringBuffer();
			String newArgs = null;

			// Server takes precedence: when it is set, prgArgs is ignored and outToClient is
			// refreshed from it on every call.
			if (server != null) { // request came from server
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Method called args = prgArgs (sent from Server.java)  =" + server.monParameters.cmdArgs);
				this.outToClient = server.outTOClient;
				newArgs = server.monParameters.cmdArgs;
			} else if (executor != null) {// request came from MonitorExecutor
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
				newArgs = executor.getMonParameters().cmdArgs;
			} else {
				newArgs = prgArgs;
			}
			// A parse failure closes the monitor with code 0 before the error text is returned.
			if (parseOption(cmonUtils.convertStringTOStringArray(newArgs)) == false) {
				cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in parsing monitor arguments");
				closeMonitor((byte) 0);
				return "Error: Command execution error\n";
			}

			// getting configuration
			dbConfig = null;
			// An inline configuration from -Y or from the configure request takes priority over
			// the configuration that cmonConfig provides.
			if (confProp.getMonitorConfigRequest() != null && confProp.getMonitorConfigRequest().length() > 0)
				dbConfig = new DBJsonParser(confProp.getMonitorConfigRequest(), cmonLog, confProp).monConfigJsonParser();
			else
				dbConfig = new DBJsonParser(confProp, cmonConfig, cmonLog).configJsonParser();
			if (dbConfig == null) {
				cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in configuration json.");
				closeMonitor((byte) 0);
				return "Error: Command execution error\n";
			}
			// Create Query Executor based on stats type
			dbExecutor = new DBMonDataReaderFactory().getDataReader(confProp.getStatsType(), dbConfig.isCumulative());
			dbExecutor.initialize(cmonLog, confProp, dbConfig.isCreatePrevMap(), dbConfig, ">", isRealTime,  cmonUtils, this);

			// servername requests return before setTierServerData and before the per-vector
			// formatting below.
			if(confProp.getStatsType().equalsIgnoreCase("servername")) {
				if(dbConfig.getQueryConfig() != null && dbConfig.getQueryConfig().size() > 0) { //validate servername when query config is provided
					String fetchedServername = fetchServerName();
					if(fetchedServername != null && fetchedServername.length() > 0) 
						return fetchedServername;
					else 
						return "Error: Command execution error\n";
				} else { //Validate server name when query config not provided
					String getServerName = getServerName();
					if(getServerName != null && getServerName.length()>0)
						return getServerName;
					else
						return "Error: Command execution error\n";
				}
			}
			// configure monitor with configuration received above
			setTierServerData();

			// fetching current data sample
			if (dbExecutor.setAndExecuteQuery() == false) {
				// A failed query returns this message without calling closeMonitor, unlike the
				// parse and configuration failures above.
				cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in executing query or getting result.");
				return "Error: Data not found in this time.";
			}

			// Query stats skip vector formatting and return the executor's real-time output
			// unchanged; a null output is reported as an error.
			if (confProp.getStatsType().equalsIgnoreCase("Query")) {
				String result = dbExecutor.getRealTimeQueryOutput();
				if (result == null) {
					if (cmonLog.debugLevel >= CmonLog.WARN)
						cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in getting query output for query [ " + confProp.getQuery() + " ]. Database Server for statsType " + confProp.getStatsType());
					return "Error: Command execution error\n";
				}
				return result;
			}
			
			// printing data
			if(dbConfig.getDataSeperator().equals(" ") || dbConfig.isCumulative()) {
				// Space-separated or cumulative data is read from the vector map. Cumulative rows
				// are sent bare, and other rows carry a sequence ID. A new vector is sent as
				// id:name|data, for example 0:dbA|..., and later calls send only 0|... because the
				// map keeps its IDs between calls.
				HashMap<String, DBDataModel> currVecMap = dbExecutor.getCurrVecMap();
				DBDataModel dataModel;
				for (String key : currVecMap.keySet()) {
					dataModel = currVecMap.get(key);
					if (dbConfig.isCumulative())
					{
						// cumulative data is sent without sequence ID
						sb.append(dataModel.printResult()).append("\n");
					}
					else if (seqnIDMap.get(key) == null) {
						// Taking size() before the put gives consecutive IDs 0, 1, 2 in first-seen
						// order; nothing here removes an ID.
						seqnIDMap.put(key, seqnIDMap.size());
						sb.append(seqnIDMap.get(key)).append(":").append(key).append("|").append(dataModel.printResult()).append("\n");
					} else {
						sb.append(seqnIDMap.get(key)).append("|").append(dataModel.printResult()).append("\n");
					}
	
				}
			}
			else
			{
				// Non cumulative data without the " " data seperator is sent as a plain list
				for(DBDataModel dataModel : dbExecutor.currVecList)
					sb.append(dataModel.printResult()).append("\n");
			}
			if (cmonLog.debugLevel >= CmonLog.DEBUG) {
				cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Sending data - " + sb.toString());
			}
			
			return sb.toString();

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception - ", e);
			return "Error: Command execution error\n";
		} finally {
			// Runs on every exit, including the early returns. The null check covers calls that
			// fail before any executor has been created; otherwise the vector map is emptied and
			// resources are closed.
			if (dbExecutor != null) {
				dbExecutor.clearCurVecMap();
				dbExecutor.closeResources();
			}
		}
	}

	/**
	 * Parses the command line with GNU getopt into confProp and inherited fields, then applies the
	 * rules that span several options. Host and port are required. A keystore and its password
	 * must come together, must be an existing regular file and must be paired with a truststore
	 * and its password. The service account and token files must exist and must not be
	 * directories. Unknown options are logged and skipped. Any exception, such as a non-numeric
	 * value for a numeric option, is reported as ERR_E270 and returns false.
	 */
	@Override
	public boolean parseOption(String[] argv) {
		String methodName = "parseOption";
		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Method Called. Arugument List size - " + argv.length);
		try {

			// getting monitor arguments received in Configure monitor request
			if (newMonParam != null) {
				// Taken before the option loop, so a later -Y replaces it. Clearing it afterwards
				// means a second parse finds no pending configuration in these parameters.
				confProp.setMonitorConfigRequest(newMonParam.getMonConfig());
				// Cleaning configuration object
				newMonParam.clearMonConfig();
			}
			// Each flag records that its option was already seen and is passed back to
			// getAndCheckOptArg; the host and port flags also drive the mandatory checks below.
			boolean hostFlag = false;
			boolean portFlag = false;
			boolean intervalFlag = false;
			boolean monTypeFlag = false;
			boolean statsTypeFlag = false;
			boolean userFlag = false;
			boolean passFlag = false;
			boolean authModeFlag = false;
			boolean retryFlag = false;
			boolean dbNameFlag = false;
			boolean queryFlag = false;
			boolean metricFlag = false;
			boolean tierFlag = false;
			int instFlag = 0;
			boolean debugFlag = false;
			int encodeDataFlag = 0;
			boolean printLevelFlag = false;
			boolean createDBConnection = false;
			boolean vecPersistCountFlag = false;
			boolean vecPersistTimeFlag = false;
			boolean sepFlag = false;
			boolean loadFactorFlag = false;
			boolean execTimeFlag = false;
			boolean secondaryQuery = false;
			boolean serverFlag = false;
			boolean sidFlag = false;
			boolean monConfigFlag = false;
			boolean timeZoneFlag = false;
			boolean sslTypeFlag = false;
			boolean sslTSFileFlag = false;
			boolean sslTSPwdFlag = false;
			boolean sslKSFileFlag = false;
			boolean sslKSPwdFlag = false;
			boolean delayTimeSetFlag = false;
			boolean errorDumpTimeFlag = false;
			boolean logFileSizeFlag = false;
			boolean serviceAccFlag = false;
			boolean tokenFlag = false;
			boolean connectionParamsFlag = false;
			boolean cavEpochDiffFlag = false;
			boolean trNumFlag = false;
			boolean limitFlag = false;
			boolean clsPathFlag = false;
			boolean connectTimeoutFlag = false;
			boolean queryPlanFlag = false; 
			boolean querySizeFlag = false; 

			// all usable options are given here.
			LongOpt[] longopts = new LongOpt[49];

			// using the longopt object to make use of the inbuilt getopt function;
			longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
			longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
			longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopts[3] = new LongOpt("monType", LongOpt.REQUIRED_ARGUMENT, null, 'm');
			longopts[4] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			longopts[5] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
			longopts[6] = new LongOpt("authMode", LongOpt.REQUIRED_ARGUMENT, null, 'A');
			longopts[7] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
			longopts[8] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'd');
			longopts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			longopts[10] = new LongOpt("printLevel", LongOpt.REQUIRED_ARGUMENT, null, 'L');
			longopts[11] = new LongOpt("dbQuery", LongOpt.REQUIRED_ARGUMENT, null, 'q');
			longopts[12] = new LongOpt("metric ", LongOpt.REQUIRED_ARGUMENT, null, 'g');
			longopts[13] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 't');
			longopts[14] = new LongOpt("isDataEncrypt", LongOpt.NO_ARGUMENT, null, 'E');
			longopts[15] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
			longopts[16] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
			longopts[17] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
			longopts[18] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');
			longopts[19] = new LongOpt("vecPersistTime", LongOpt.REQUIRED_ARGUMENT, null, 'c');
			longopts[20] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'y');
			longopts[21] = new LongOpt("loadFactor", LongOpt.REQUIRED_ARGUMENT, null, 'R');
			longopts[22] = new LongOpt("executeTime", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			longopts[23] = new LongOpt("prevSize", LongOpt.REQUIRED_ARGUMENT, null, 'S');
			longopts[24] = new LongOpt("preQuery", LongOpt.REQUIRED_ARGUMENT, null, 'z');
			longopts[25] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'H');
			longopts[26] = new LongOpt("sid", LongOpt.REQUIRED_ARGUMENT, null, 'I');
			longopts[27] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
			longopts[28] = new LongOpt("isRefresh", LongOpt.NO_ARGUMENT, null, 'a');
			longopts[29] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'J');
			longopts[30] = new LongOpt("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, null, 'j');
			longopts[31] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'b');
			longopts[32] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'B');
			longopts[33] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'k');
			longopts[34] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'K');
			longopts[35] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'o');
			longopts[36] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'f');
			longopts[37] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
			longopts[38] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'G');
			longopts[39] = new LongOpt("connParams", LongOpt.REQUIRED_ARGUMENT, null, 'O');
			longopts[40] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'F');
			longopts[41] = new LongOpt("trNum", LongOpt.REQUIRED_ARGUMENT, null, 'n');
			longopts[42] = new LongOpt("cavEpochDiff", LongOpt.REQUIRED_ARGUMENT, null, 'u');
			longopts[43] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'V');
			longopts[44] = new LongOpt("limit", LongOpt.REQUIRED_ARGUMENT, null, 'M');
			longopts[45] = new LongOpt("classPath", LongOpt.REQUIRED_ARGUMENT, null, 'W');
			longopts[46] = new LongOpt("connectTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'w');
			longopts[47] = new LongOpt("queryPlan", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
			longopts[48] = new LongOpt("querySize", LongOpt.REQUIRED_ARGUMENT, null, 'x');
			
			// using the getoptlong function to parse the options
			Getopt g = new Getopt(className, argv, "h:p:i:m:U:P:A:r:d:L:q:g:t:s:D:X:C:c:y:R:T:S:z:H:I:Y:aJ:j:b:B:k:K:o:Z:f:F:G:O:n:u:M:W:w:Q:x:VeE", longopts);
			// Stops getopt from printing its own messages; unknown options come back as ? and are
			// logged in the first case instead.
			g.setOpterr(false);
			int c, opt;
			while ((c = g.getopt()) != -1) {
				switch (c) {
				case '?':
					opt = g.getOptopt();
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Ignoring Invalid option - " + (char) opt);
					break;

				case 'h':
					confProp.setHost(getAndCheckOptArg(hostFlag, c, g));
					hostFlag = true;
					break;
				case 'p':
					confProp.setPort(getAndCheckOptArg(portFlag, c, g));
					portFlag = true;
					break;
				case 'i':
					String newInterval = getAndCheckOptArg(intervalFlag, c, g);
					// The value is treated as milliseconds: the inherited interval keeps it as is,
					// and the seconds field divides it by 1000, so 10000 gives 10.
					interval = cmonUtils.ValidateInterval(newInterval);
					confProp.setInterval(interval);
					confProp.setIntervalInSec((int) (interval / 1000));
					intervalFlag = true;
					break;
				case 'm':
					confProp.setMonType(getAndCheckOptArg(monTypeFlag, c, g));
					monType = confProp.getMonType();
					monTypeFlag = true;
					break;
				case 'U':
					confProp.setUserName(getAndCheckOptArg(userFlag, c, g));
					userFlag = true;
					break;
				case 'V':
					confProp.setDisableDeleteVector(true);
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Setting disable delete vector.");
					break;
				case 'P':
					confProp.setPassword(getAndCheckOptArg(passFlag, c, g));
					passFlag = true;
					break;
				case 'A':
					confProp.setAuthenticationType(getAndCheckOptArg(authModeFlag, c, g));
					authModeFlag = true;
					break;
				case 'r':
					// Integer.parseInt throws on non-numeric text, which ends the whole parse
					// through the outer catch; the same holds for the other numeric options unless
					// they catch it themselves.
					maxRetryConnection = Integer.parseInt(getAndCheckOptArg(retryFlag, c, g));
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Retry Count - " + maxRetryConnection);
					retryFlag = true;
					break;
				case 'd':
					// Comma-separated list. The first name becomes the default database and the
					// whole list is kept, so db1,db2 sets db1 and [db1, db2].
					String[] dbNameList = getAndCheckOptArg(dbNameFlag, c, g).split(",");
					confProp.setDatabase(dbNameList[0]);
					confProp.setDatabaseList(new ArrayList<String>(Arrays.asList(dbNameList)));
					confProp.setDatabaseFlag(true);
					dbNameFlag = true;
					break;
				case 'e':
					confProp.setPasswordEncrypted(true);
					break;
				case 'q':
					confProp.setQuery(getAndCheckOptArg(queryFlag, c, g));
					queryFlag = true;
					break;
				case 'g':
					// The value is URL-decoded before splitting on commas, so an encoded comma
					// also separates metrics.
					String listOfGraph[] = URLDecoder.decode(getAndCheckOptArg(metricFlag, c, g)).split(",");
					confProp.setRealTimeGraphList(listOfGraph);
					metricFlag = true;
					break;
				case 't':
					confProp.setTier(getAndCheckOptArg(tierFlag, c, g));
					tierFlag = true;
					break;
				case 's':
					confProp.setStatsType(getAndCheckOptArg(statsTypeFlag, c, g));
					statsType = confProp.getStatsType();
					statsTypeFlag = true;
					break;
				case 'I':
					confProp.setSid(getAndCheckOptArg(sidFlag, c, g));
					sidFlag = true;
					break;
				case 'E':
					confProp.setEncodeDataStatus(true);
					encodeDataFlag = 1;
					break;
				case 'D':
					// The value is parsed as an int and then as a byte, so anything outside -128
					// to 127 throws and fails the parse.
					cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(Integer.parseInt(getAndCheckOptArg(debugFlag, c, g)))));
					debugFlag = true;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Debug Level - " + cmonLog.debugLevel);
					break;
				
				case 'X':
					// Stored both in the inherited vectorPrefix and in confProp.
					vectorPrefix = getAndCheckOptArg(isVecPrefix, c, g);
					confProp.setVectorPrefix(vectorPrefix);
					isVecPrefix = true;
					break;
				case 'C':
					// A count of zero or less leaves the inherited maxVecPersistCount unchanged,
					// though it is still logged.
					int count = Integer.parseInt(getAndCheckOptArg(vecPersistCountFlag, c, g));
					if (count > 0)
						maxVecPersistCount = count;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Max Vector Persists Count - " + maxVecPersistCount);
					vecPersistCountFlag = true;
					break;
				case 'c':
					// Converts minutes to milliseconds, so 5 gives 300000; a non-positive value
					// keeps the existing cleanup time.
					int time = Integer.parseInt(getAndCheckOptArg(vecPersistTimeFlag, c, g));
					if (time > 0)
						confProp.setVecCleanUpTime(time * minToSec * secToMillsec);
					vecPersistTimeFlag = true;
					break;
				case 'y':
					confProp.setSeperator(getAndCheckOptArg(sepFlag, c, g));
					sepFlag = true;
					break;
				case 'R':
					int loadFactor = Integer.parseInt(getAndCheckOptArg(loadFactorFlag, c, g));
					if (loadFactor > 0)
						confProp.setPrevMapDataInc(loadFactor);
					loadFactorFlag = true;
					break;
				case 'T':
					// Hours are kept as the threshold and converted to milliseconds for the
					// previous-map refresh period that runOnce checks, so 2 gives 7200000.
					long execTime = Long.parseLong(getAndCheckOptArg(execTimeFlag, c, g));
					if (execTime > 0) {
						confProp.setThreshold(execTime); // in hour
						long mse = execTime * hrToMin * minToSec * secToMillsec;
						confProp.setExecMaxStatTime(mse); // convert hours to milliseconds
					}

					execTimeFlag = true;
					break;

				case 'S':
					// prevMapSizeFlag becomes true even for a non-positive value, so runOnce skips
					// fetchPrevMapLimit whenever -S appears at all.
					long prevSizeVec = Long.parseLong(getAndCheckOptArg(prevMapSizeFlag, c, g));
					if (prevSizeVec > 0)
						confProp.setMaxStatmts(prevSizeVec);
					prevMapSizeFlag = true;
					break;
					
				case 'o':
					String timeInterval = getAndCheckOptArg(delayTimeSetFlag, c, g);
					try {
						// Converts seconds to milliseconds. A non-numeric value falls back to 0
						// and is logged instead of failing the parse.
						confProp.setDelayInterval(Long.parseLong(timeInterval) * 1000);
					} catch (Exception e) {
						confProp.setDelayInterval(0);
						cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Previous Interval set by default as: - " + confProp.getDelayInterval());
					}
					delayTimeSetFlag = true;
					break;

				case 'z':
					String secondquery = getAndCheckOptArg(secondaryQuery, c, g);
					if ((secondquery != null) && (secondquery.length() > 0))
						confProp.setQuery2(secondquery);
					secondaryQuery = true;
					break;

				case 'H':
					confProp.setServer(getAndCheckOptArg(serverFlag, c, g));
					serverFlag = true;
					break;
				case 'Y':
					// URL-decoded inline JSON configuration; it replaces any configuration taken
					// from the monitor parameters before the loop.
					confProp.setMonitorConfigRequest(URLDecoder.decode(getAndCheckOptArg(monConfigFlag, c, g)));
					monConfigFlag = true;
					break;
				case 'a':
					// Makes runOnce close resources after every sample.
					confProp.setDbConnEverySample(true);
					createDBConnection = true;
					break;
				case 'J':
					confProp.setTimeZone(getAndCheckOptArg(timeZoneFlag, c, g));
					timeZoneFlag = true;
					break;
				case 'j':
					confProp.setSslType(getAndCheckOptArg(sslTypeFlag, c, g)); //truststoreType
					sslTypeFlag = true;
					break;
				case 'b':
					confProp.setTrustStore(getAndCheckOptArg(sslTSFileFlag, c, g)); //truststore file
					sslTSFileFlag = true;
					break;
				case 'B':
					confProp.setTrustStorePassword(getAndCheckOptArg(sslTSPwdFlag, c, g)); //truststore Password
					sslTSPwdFlag = true;
					break;
				case 'k':
					confProp.setKeystore(getAndCheckOptArg(sslKSFileFlag, c, g));//keystore file
					sslKSFileFlag = true;
					break;
				case 'K':
					confProp.setKeystorePassword(getAndCheckOptArg(sslKSPwdFlag, c, g)); //keystore Password
					sslKSPwdFlag = true;
					break;

				case 'L':
					printLevel = getAndCheckOptArg(printLevelFlag, c, g);
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "PrintLevel - " + printLevel);
					printLevelFlag = true;
					break;

				case 'f':
					// Writes to the shared cmonConfig rather than to confProp.
					cmonConfig.setLogFileSize(getAndCheckOptArg(logFileSizeFlag, c, g));
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "log file size is  = " + cmonConfig.getLogFileSize());
					logFileSizeFlag = true;
					break;
				case 'Z':
					try {
						// A bad value only raises a Minor event and a stack trace; parsing
						// continues.
						cmonLog.setErrorDumpTime(Long.parseLong(getAndCheckOptArg(errorDumpTimeFlag, c, g)));
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "error timer in minute is = " + cmonLog.getErrorDumpTime());
					} catch (Exception e) {
						logEvent("Minor", "Exception in setting Error time - " + e.toString());
						cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Invalid error time passed.", e);
					}

					errorDumpTimeFlag = true;
					break;
				case 'G':
					confProp.setSAJsonFilePath(getAndCheckOptArg(serviceAccFlag, c, g));//service account JSON file Name
					serviceAccFlag = true;
					break;
				case 'F':
					confProp.setSATokenFilePath(getAndCheckOptArg(tokenFlag, c, g));//Token File Path
					tokenFlag = true;
					break;
				case 'O':
					// The value is URL-decoded, then split on ; into key=value pairs. Pairs
					// without = are skipped and text after a second = is dropped, so a=1;b;c=x=y
					// stores a=1 and c=x.
					String[] argsListOld = URLDecoder.decode(getAndCheckOptArg(connectionParamsFlag, c, g)).split(";");
					String[] argsList;

					for (String currentToken : argsListOld) {
						argsList = currentToken.split("=");
						if (argsList.length > 1)
							confProp.setOtherParamsMap(argsList[0], argsList[1]);
					}
					connectionParamsFlag = true;
					break;
				case 'n':
					confProp.setTestRunParamValue(Integer.parseInt(getAndCheckOptArg(trNumFlag, c, g)));
					trNumFlag = true;
					break;
				case 'u':
					confProp.setCavEpocDiff(Long.parseLong(getAndCheckOptArg(cavEpochDiffFlag, c, g)));
					cavEpochDiffFlag = true;
					break;
				case 'M':
					// An empty limit or a parse error is logged without failing the parse, and
					// limitFlag is set only when a value was present.
					String limit = getAndCheckOptArg(limitFlag, c, g);
					try {
						if (limit != null && limit.length() > 0) {
							int tmpl = Integer.parseInt(limit);
							if (tmpl > 0)
								confProp.setLimit(tmpl);
							limitFlag = true;
						}
					} catch (Exception e) {
						logEvent("Minor", "Exception in getting Rows fetch limit - " + e.toString());
						cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception in getting Rows fetch limit - " + e);
					}
					break;
				case 'W':
					confProp.setJarPath(getAndCheckOptArg(clsPathFlag, c, g));
					clsPathFlag = true;
					break;

				case 'w':
					// The read timeout is given the same value as the connect timeout.
					confProp.setConnectTimeout(Long.valueOf(getAndCheckOptArg(connectTimeoutFlag, c, g)));
					confProp.setReadTimeout(confProp.getConnectTimeout());
					connectTimeoutFlag = true;
					break;
				case 'Q':
					// Any value other than 1 disables query plans; 1 leaves the current setting as
					// it is.
					int queryPlan = Integer.parseInt(getAndCheckOptArg(queryPlanFlag, c, g)); 
					if(queryPlan != 1)
						confProp.setQueryPlanEnable(false);
					queryPlanFlag = true;
					break;
				case 'x':
					confProp.setDataSize(Integer.parseInt(getAndCheckOptArg(querySizeFlag, c, g)));
					querySizeFlag = true;
					break;
				}
			}
			
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Monitor Arguments - " + confProp.toString());
			// mandatory arguement check
			if (hostFlag == false) {
				// The mandatory checks run after the loop, so options may appear in any order.
				Utils.logErrorMsg(className, outToClient, "ERR_E179", "Mandatory option [-h/--host] is required.", executor, cmonLog);
				return false;
			}

			if (portFlag == false) {
				Utils.logErrorMsg(className, outToClient, "ERR_E187", "Mandatory option [-p/--port] is required.", executor,cmonLog);
				return false;
			}
			
			
			// The truststore options are required only when the keystore pair is given; on their
			// own they are not checked.
			if (sslKSFileFlag || sslKSPwdFlag) {
				if( sslKSFileFlag == false || sslKSPwdFlag == false) {
					Utils.logErrorMsg(className, outToClient, "ERR_E120", "Either both keystore and keystore password should be specified or none of them should be specified.", executor, cmonLog);
					return false;
				} else {
					File file = new File(confProp.getKeystore());
					if (!file.exists()) {
						String errMsg = "Keystore File doesn't exist on given path = " + confProp.getKeystore();
						Utils.logErrorMsg(className, outToClient, "ERR_E158", errMsg, executor, cmonLog);
						return false;
					} else if (file.isDirectory()) {
						String errMsg = "keystore file (" + confProp.getKeystore() + ") is a directory.";
						Utils.logErrorMsg(className, outToClient, "ERR_E159", errMsg, executor, cmonLog);
						return false;
					} else if (sslTSFileFlag == false || sslTSPwdFlag == false) {
						Utils.logErrorMsg(className, outToClient, "ERR_E240", "Truststore and truststore password is mandatory with keystore and keystore password option.", executor, cmonLog);
						return false;
					}
				}
			}
			
			if(serviceAccFlag) {
				File file = new File(confProp.getSAJsonFilePath());
				if (!file.exists()) {
					String errMsg = "Service Account JSON File doesn't exist on given path = " + confProp.getSAJsonFilePath();
					Utils.logErrorMsg(className, outToClient, "ERR_E158", errMsg, executor, cmonLog);
					return false;
				} else if (file.isDirectory()) {
					String errMsg = "Service Account JSON  file (" + confProp.getSAJsonFilePath() + ") is a directory.";
					Utils.logErrorMsg(className, outToClient, "ERR_E159", errMsg, executor, cmonLog);
					return false;
				}
			}
			
			// The token file gets the same existence and directory checks, with the same error
			// codes, as the service account file.
			if(tokenFlag) {
				File file = new File(confProp.getSATokenFilePath());
				if (!file.exists()) {
					String errMsg = "Service Account JSON File doesn't exist on given path = " + confProp.getSATokenFilePath();
					Utils.logErrorMsg(className, outToClient, "ERR_E158", errMsg, executor, cmonLog);
					return false;
				} else if (file.isDirectory()) {
					String errMsg = "Service Account JSON  file (" + confProp.getSATokenFilePath() + ") is a directory.";
					Utils.logErrorMsg(className, outToClient, "ERR_E159", errMsg, executor, cmonLog);
					return false;
				}
			}
			
			// if dbName not set then database list holds a single null entry
			if (!dbNameFlag) {
				String[] nullStr = { null };
				confProp.setDatabaseList(new ArrayList<String>(Arrays.asList(nullStr)));
			}

		} catch (Exception e) {
			// Catches number-format errors from the numeric options, among others, and reports
			// them with their message.
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.toString(), executor, cmonLog);
			cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception in parsing monitor user arguments - ", e);
			return false;
		}
		return true;
	}

	/**
	 * Maps the message text to an error code, checking Duplicate first, then Invalid, and
	 * otherwise ERR_E270. A message containing both words gets ERR_E325. The monitor is closed
	 * with code 0 in every case.
	 */
	@Override
	public void usage(String errMsg) {
		if(errMsg.indexOf("Duplicate") > -1) {
			Utils.logErrorMsg(className, outToClient, "ERR_E325", errMsg, executor, cmonLog);
		} else if(errMsg.indexOf("Invalid") > -1) {
			Utils.logErrorMsg(className, outToClient, "ERR_E326", errMsg, executor, cmonLog);
		} else {
			Utils.logErrorMsg(className, outToClient, "ERR_E270", errMsg, executor, cmonLog);
		}
		closeMonitor((byte) 0);
	}

	/**
	 * Streaming loop. It builds the executor, then repeats until isTestOver: connect, refresh the
	 * previous-map limit when due, set the timestamp, query, send, clean up and sleep. dbConfig
	 * must already be set, since it is used without a null check. An exception inside one
	 * iteration goes to checkAndUpdateRetryCount, whose result decides whether the loop continues;
	 * a send failure returns at once.
	 */
	@Override
	public void runOnce() {
		String methodName = "runOnce";
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Method Called. debugLevel = " + cmonLog.debugLevel);
		long executeTime = -1; // Holds the time need to execute the query.
		try {
			//Create object of DBMonDataReaderFactory using Stats type received
			dbExecutor = new DBMonDataReaderFactory().getDataReader(confProp.getStatsType(), dbConfig.isCumulative());
			// configure dbExecutor
			if(!isFromMain)
				dbExecutor.initialize(cmonLog, confProp, dbConfig.isCreatePrevMap(), dbConfig, newMonParam.getMonVectorSeperator(), isRealTime, cmonUtils, newMonParam, this);
			else
				dbExecutor.initialize(cmonLog, confProp, dbConfig.isCreatePrevMap(), dbConfig, ">", isRealTime, cmonUtils, this);
			
			// Limiting PrevMap size at startup
			if(dbConfig.isCumulative() && prevMapSizeFlag == false) {
				// Cumulative monitors without -S compute the previous-map limit once at startup,
				// and again inside the loop each time getExecMaxStatTime has passed.
				dbExecutor.fetchPrevMapLimit();
			}
			
			// variable used to check query execute time
			long curMillisecond = System.currentTimeMillis();

			// Starts the chain of current times; after each sleep the current time moves into
			// prevTime.
			confProp.setCurrTime(curMillisecond);

			// while loop to ensure query are executed again and again
			while (!isTestOver()) {
				// Taken before connecting, so connection time counts toward both the interval and
				// the timestamp.
				long startTimeStamp = System.currentTimeMillis();
				try {
					// Creating Connection
					dbExecutor.createConnection();

					// Check to avoid limiting map size in first sample.
					if(dbConfig.isCumulative() && prevMapSizeFlag == false) {
						long currTime = System.currentTimeMillis();
						// With -T 2, for example, the limit is refreshed once more than 7200000 ms
						// have passed since the last refresh.
						if ((currTime - curMillisecond) > confProp.getExecMaxStatTime()) {
							dbExecutor.fetchPrevMapLimit();
							curMillisecond = System.currentTimeMillis();
						}
					}
					
					// Timestamp in seconds, adjusted by the CAV epoch difference when monitor parameters are available
					if (newMonParam != null) {
						// Converts to seconds and then subtracts the cav epoch difference, so
						// 5000123 ms with a difference of 100 gives 4900.
						confProp.setTsSinceEpochTime((startTimeStamp / 1000) - newMonParam.getCav_epoch_diff());
					} else {
						confProp.setTsSinceEpochTime(startTimeStamp / 1000);
					}

					// A query that throws goes to the outer catch and its retry logic, while a
					// false return only skips printing.
					boolean setAndExecuteQueryFlag = dbExecutor.setAndExecuteQuery();
					try {
						if (setAndExecuteQueryFlag == true)
							printData();
						else {
							// With no data, only monitors that have delete enabled, use the space
							// data separator and already have sequenced vectors send delete-vector
							// data.
							if ((confProp.isDisableDeleteVector() == false) && (dbConfig.getDataSeperator().equals(" ")) &&  getSeqIDMap().size() > 0)  //if no data fetched in this sample, sending "nan" data
								deleteVectorSample( getSeqIDMap(), dbExecutor.getCurrVecMap().keySet());
						}
					} catch (Exception e) {
						cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception in sending data to NS/NDE - " + e.toString());
						Utils.logErrorMsg(className, outToClient, "ERR_E278", "Exception in sending data to NS/NDE - " + e.toString(), executor, cmonLog);
						closeMonitor();
						return;
					} finally {
						// Clears the current vector map whether or not sending succeeded, before
						// the next iteration.
						dbExecutor.clearCurVecMap();
					}
					// closing connection after every sample.
					if (confProp.isDbConnEverySample()) {
						// With -a set, resources are closed after each sample, and
						// createConnection runs again at the top of the next iteration.
						dbExecutor.closeResources();
					}
					long endTimeStamp = System.currentTimeMillis();
					executeTime = endTimeStamp - startTimeStamp;
					
					// sleeping rest of the sample time
					sleepForInterval(startTimeStamp, interval);
					// executeTime excludes the sleep, so 300 ms of work on a 1000 ms interval
					// gives a query delay of -700.
					confProp.setQueryDelayInMS(executeTime - interval);
					// Both times are updated after the sleep, so the gap between them spans one
					// full sample.
					confProp.setPrevTime(confProp.getCurrTime());
					confProp.setCurrTime(System.currentTimeMillis());
				} catch (Exception e) {
					cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception in running monitor - " + confProp.getStatsType(), e);
					// Receives the start time and interval; a false result ends the loop and
					// runOnce returns.
					if (!checkAndUpdateRetryCount(e.toString(), (byte) 1, startTimeStamp, interval))
						return;
				}
			}

		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E277", e.toString(), executor, cmonLog);
			cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception in running monitor.", e);
			closeMonitor();
		} finally {
			// Runs on every exit, including the early returns from the send and retry paths.
			dbExecutor.shutDownExecutorService();
			dbExecutor.closeResources();
		}
	}

	/**
	 * Sends one sample. The non-CSV and cumulative paths read the vector map, and non-cumulative
	 * CSV reads the vector list; an empty source sends nothing, not even the sample markers. The
	 * local seqnIDMap comes from getSeqIDMap and hides the field that getDataOnce uses. Non-CSV
	 * output emits id:name|data for each sequenced key present in this sample. Errors are reported
	 * as ERR_E278 and close the monitor.
	 */
	private void printData() {

		String methodName = "printData";
		try {
			//Sending data to NS/NDE/CMON(depend on monitoring mode, relay/socket/websocket)
			HashMap<String, DBDataModel> currVecMap = dbExecutor.getCurrVecMap();
			HashMap<String, Long> seqnIDMap = getSeqIDMap();
			// CSV mode without cumulative data reads the list instead of the map.
			if (!isCSVBasedMonitor || dbConfig.isCumulative()) {
				if (currVecMap == null || currVecMap.size() <= 0)
					return;
			} else {
				if (dbExecutor.currVecList == null || dbExecutor.currVecList.size() <= 0)
					return;
			}

			// printing sample start message if numsamples are greater than 1
			if (newMonParam != null && newMonParam.getNumSamples() > 1)
				sendData("SAMPLE_BEGIN\n");

			if (isCSVBasedMonitor) { // incase of CSV.
				if (dbConfig.isCumulative()) {
					for (DBDataModel dataModel : currVecMap.values()) {											
						sendData(dataModel.printResult() + "\n");
					}
				} else {
					for (DBDataModel dataModel : dbExecutor.currVecList) {
						sendData(dataModel.printResult() + "\n");
					}
				}
			} else {
				// Iterates the sequence map's keys, so only vectors that already hold an ID are
				// sent, in HashMap order rather than ID order.
				for (String key : seqnIDMap.keySet()) {
					if (seqnIDMap.get(key) != null) {
						long sequenceId = seqnIDMap.get(key);
						if (currVecMap.get(key) != null) {
							if (cmonLog.debugLevel >= CmonLog.TRACE)
								cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Data Sent = " + sequenceId + ":" + key + "|" + currVecMap.get(key).printResult() + "\n");
							sendData(sequenceId + ":" + key + "|" + currVecMap.get(key).printResult() + "\n");
						}
					}
				}
			}
			
			//delete only if disbale delete option is false and sseperator is not used.
			if ((confProp.isDisableDeleteVector() == false)  && (dbConfig.getDataSeperator().equals(" "))) {
				// Runs after the data rows and before SAMPLE_END, so the delete data falls inside
				// the sample block.
				deleteVectorSample(seqnIDMap, currVecMap.keySet());
			}
			// printing sample end message
			if (newMonParam != null && newMonParam.getNumSamples() > 1)
				sendData("SAMPLE_END\n");

		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E278", e.toString(), executor, cmonLog);
			cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in printResult - " + e);
			closeMonitor();
		}
	}

	/**
	 * Entry point for the agent. It marks the run as not from main and selects CSV output when the
	 * request type is cm_get_csv_req. It then copies the inherited interval into confProp, parses
	 * cmdArguMent, loads the configuration, clears the pending configuration request and blocks in
	 * runOnce. A parse or configuration failure closes the monitor with code 0 and returns.
	 */
	@Override
	public void startMonitor() {
		String methodName = "startMonitor";
		try {
			isFromMain = false;
			if (newMonParam != null) {
				if (newMonParam.getType().equals("cm_get_csv_req"))
					isCSVBasedMonitor = true;
			}
			if (cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Method Called.");
			confProp.setInterval(interval);
			confProp.setIntervalInSec((int) (interval / 1000));
			
			if (parseOption(cmonUtils.convertStringTOStringArray(cmdArguMent)) == false) {
				closeMonitor((byte) 0);
				return;
			}
			// getting configuration
			if (confProp.getMonitorConfigRequest() != null && confProp.getMonitorConfigRequest().length() > 0)
				dbConfig = new DBJsonParser(confProp.getMonitorConfigRequest(), cmonLog, confProp).monConfigJsonParser();
			else
				dbConfig = new DBJsonParser(confProp, cmonConfig, cmonLog).configJsonParser();
			// Cleared once parsed; from here on, dbConfig holds the result.
			confProp.setMonitorConfigRequest(null);
			if (dbConfig == null) {
				closeMonitor((byte) 0);
				return;
			}
			setTierServerData();
			runOnce();

		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.toString(), executor, cmonLog);
			cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Caught exception in start monitor", e);
			closeMonitor();
		}
	}

	/**
	 * This Method is to send NAN data on vector and also send "delete vector message"
	 * @param seqnIDMap
	 * @param keySet
	 * @throws Exception
	 */
	private void deleteVectorSample(HashMap<String, Long> seqnIDMap, Set<String> keySet) throws Exception {	
		// getDeleteVectorsFromSample builds the messages from the sequence map, the keys of this
		// sample and the configured NaN value count; a null result sends nothing.
		try {
			ArrayList<String> data;
			data = getDeleteVectorsFromSample(seqnIDMap, keySet, dbConfig.getNanValueCount());
			if((data != null)) {
				if (cmonLog.debugLevel >= CmonLog.TRACE)
					cmonLog.debugLog(className, "deleteVectorSample", confProp.getMonType(), confProp.getStatsType(), "Sending Delete Vector Message or nan message = " + data);
				// A failed send closes the monitor but does not throw; only exceptions are passed
				// back to the caller.
				if (!sendData(data)) {
					Utils.logErrorMsg(className, outToClient, "ERR_E278", "Unable to send data to NS/NDE", executor, cmonLog);
					closeMonitor();
				}
			}
		} catch (Exception e) {
			cmonLog.errorLog(className, "deleteVectorSample", confProp.getMonType(), confProp.getStatsType(), "Exception occured in sending Delete vector - " + e.toString());
			throw e;
		}
	}

	/**
	 * Builds the tier>server> prefix in confProp. Without a vector hierarchy, the prefix is set
	 * only when neither value is null or a placeholder. With a hierarchy of at least two
	 * >-separated parts, ${TIER} takes the first part and ${SERVER} the second, so T1>S1>x gives
	 * T1, S1 and the prefix T1>S1>. Errors raise a Major event and leave the prefix as far as it
	 * got.
	 */
	private void setTierServerData() {
		String methodName = "setTierServerData";
		String seperator = ">";
		try {
			if(vecHierarchy == null) {
				// The placeholder match ignores case, so ${tier} also counts as unset.
				if (!(confProp.getTier() == null || confProp.getTier().equalsIgnoreCase("${TIER}") || confProp.getServer() == null || confProp.getServer().equalsIgnoreCase("${SERVER}")))
					confProp.setTierServer(confProp.getTier() + seperator + confProp.getServer() + seperator);
				return;
			}
			
			if (confProp.getTier() != null && confProp.getTier().length() > 0) {
				if(confProp.getTier().equalsIgnoreCase("${TIER}")) {
					String[] vecHierarchyArr = vecHierarchy.split(seperator);
					if(vecHierarchyArr.length >= 2)
						confProp.setTier(vecHierarchyArr[0]);
				}
				confProp.setTierServer(confProp.getTier() + seperator);
			}

			if (confProp.getServer() != null && confProp.getServer().length() > 0) {
				if(confProp.getServer().equalsIgnoreCase("${SERVER}")) {
					String[] vecHierarchyArr = vecHierarchy.split(seperator);
					if(vecHierarchyArr.length >= 2)
						confProp.setServer(vecHierarchyArr[1]);
				}
				confProp.setTierServer(confProp.getTierServer() + confProp.getServer() + seperator);
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Tier-Server - " + confProp.getTierServer());
			}
		} catch (Exception e) {
			logEvent("Major", "Exception in setting Tier and Server, Exception - " + e.toString());
			cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Error in setting tier and server name - " + e.toString());
		}
	}
	
	/**
	 * Standalone run with output on standard output. isFromMain selects the initialize overload
	 * that takes no monitor parameters. The steps follow startMonitor, but a parse or
	 * configuration failure just ends main without calling closeMonitor.
	 */
	public static void main(String[] args) throws Exception {		
		cm_db_monitor_stats db_mon = new cm_db_monitor_stats();
		db_mon.outToClient = new DataOutputStream(System.out);
		db_mon.isFromMain = true;
		if(db_mon.parseOption(args)) {
			if(db_mon.confProp.getMonitorConfigRequest() != null && db_mon.confProp.getMonitorConfigRequest().length() > 0)
				db_mon.dbConfig = new DBJsonParser(db_mon.confProp.getMonitorConfigRequest(), db_mon.cmonLog, db_mon.confProp).monConfigJsonParser();
			else
				db_mon.dbConfig = new DBJsonParser(db_mon.confProp, db_mon.cmonConfig, db_mon.cmonLog).configJsonParser();
			if (db_mon.dbConfig != null) {
				db_mon.confProp.setInterval(db_mon.interval);
				db_mon.confProp.setIntervalInSec((int) (db_mon.interval / 1000));
				db_mon.setTierServerData();
				db_mon.runOnce();
			}
		}
	}

}
