/*
 * Collects Apache Solr MBean statistics over a JMX connection and sends them as samples at a fixed
 * interval. Each run follows the same order: parse options, connect, then sample. startMonitor
 * does this inside an agent, and main does it standalone with output to standard output. Two
 * option formats are accepted, and isSpecificParsingEnable chooses between them; both set
 * mbeanType, version and the JMX fields inherited from cm_jmx_monitor. runOnce builds an
 * ApacheSolrDatReader and loops reading and sending data. A failure while retryFlag is set goes
 * through restartMonitor, which reconnects and calls runOnce again until currRetry reaches
 * maxRetryConnection.
 */
package com.dorrerio.monitoring.apache_solr.mbean;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.ParseLongArgument;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_jmx_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * Connection settings, retry counters, the output stream and the logger are inherited fields; the
 * parsers fill them and the run loop and reconnect path read them.
 */
public class cm_apache_solr_mbean_stats extends cm_jmx_monitor {
	/**
	 * Stats type from -S in the new format or -T in the old one. After parsing it must equal
	 * UpdateHandler, Cache or QueryHandler, ignoring case, and it is handed to the data reader.
	 */
	private String mbeanType;
	/**
	 * Passed to getMBeanData on every sample. It stays "1" unless -V is given, and both parsers
	 * accept -V only together with the Cache type.
	 */
	private String version = "1";
	/**
	 * Created anew at the start of each runOnce call, so after a reconnect through restartMonitor
	 * the reader uses the connection held at that moment.
	 */
	private ApacheSolrDatReader apacheSolrDataReader = null;
	// Long options for the new argument format
	private static ArrayList<ParseLongArgument> newArgumentsList = new ArrayList<ParseLongArgument>();

	// Long options for the old argument format
	private static ArrayList<ParseLongArgument> OldArgumentsList = new ArrayList<ParseLongArgument>();

	/**
	 * Short option spec for the new format. A letter followed by a colon takes a value, while Q,
	 * R, e and D are bare flags; Q has no long name in either list.
	 */
	private String options = "S:X:i:r:h:p:U:P:t:T:y:Z:K:u:o:m:n:V:f:v:QReD";
	/**
	 * Taken from the server or executor by the matching constructor and left null by the
	 * no-argument one. printData reads the sample count from it and sends no
	 * SAMPLE_BEGIN/SAMPLE_END markers while it is null.
	 */
	private MonParameters monParam = null;

	static {
		// Adding arguments for new list
		newArgumentsList.add(new ParseLongArgument("statsName", LongOpt.REQUIRED_ARGUMENT, 'S'));
		// Each entry becomes a LongOpt in parseOption, so --version and -V deliver the same
		// character 'V' to the switch. In this list statsName maps to 'S' and truststorePwd to
		// 'T'.
		newArgumentsList.add(new ParseLongArgument("version", LongOpt.REQUIRED_ARGUMENT, 'V'));
		newArgumentsList.add(new ParseLongArgument("vecPrefix", LongOpt.REQUIRED_ARGUMENT, 'X'));
		newArgumentsList.add(new ParseLongArgument("interval", LongOpt.REQUIRED_ARGUMENT, 'i'));
		newArgumentsList.add(new ParseLongArgument("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, 'r'));
		newArgumentsList.add(new ParseLongArgument("isDebug", LongOpt.NO_ARGUMENT, 'D'));
		newArgumentsList.add(new ParseLongArgument("host", LongOpt.REQUIRED_ARGUMENT, 'h'));
		newArgumentsList.add(new ParseLongArgument("port", LongOpt.REQUIRED_ARGUMENT, 'p'));
		newArgumentsList.add(new ParseLongArgument("user", LongOpt.REQUIRED_ARGUMENT, 'U'));
		newArgumentsList.add(new ParseLongArgument("pwd", LongOpt.REQUIRED_ARGUMENT, 'P'));
		newArgumentsList.add(new ParseLongArgument("isEncryptPwd", LongOpt.NO_ARGUMENT, 'e'));
		newArgumentsList.add(new ParseLongArgument("truststoreFile", LongOpt.REQUIRED_ARGUMENT, 't'));
		newArgumentsList.add(new ParseLongArgument("truststorePwd", LongOpt.REQUIRED_ARGUMENT, 'T'));
		newArgumentsList.add(new ParseLongArgument("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, 'y'));
		newArgumentsList.add(new ParseLongArgument("keystoreFile", LongOpt.REQUIRED_ARGUMENT, 'Z'));
		newArgumentsList.add(new ParseLongArgument("keystorePwd", LongOpt.REQUIRED_ARGUMENT, 'K'));
		newArgumentsList.add(new ParseLongArgument("isTwoWaySSL", LongOpt.NO_ARGUMENT, 'R'));
		newArgumentsList.add(new ParseLongArgument("url", LongOpt.REQUIRED_ARGUMENT, 'u'));
		newArgumentsList.add(new ParseLongArgument("searchPattern", LongOpt.REQUIRED_ARGUMENT, 'm'));
		newArgumentsList.add(new ParseLongArgument("index", LongOpt.REQUIRED_ARGUMENT, 'o'));
		newArgumentsList.add(new ParseLongArgument("pid", LongOpt.REQUIRED_ARGUMENT, 'n'));
		newArgumentsList.add(new ParseLongArgument("pidFile", LongOpt.REQUIRED_ARGUMENT, 'f'));
		newArgumentsList.add(new ParseLongArgument("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, 'v'));
		// Adding arguments on Old list
		OldArgumentsList.add(new ParseLongArgument("host", LongOpt.REQUIRED_ARGUMENT, 'h'));
		// Unlike the new list, statsName maps to 'T' here and truststorePwd to 'g'. The same
		// letter therefore means different things depending on which parser
		// isSpecificParsingEnable selects.
		OldArgumentsList.add(new ParseLongArgument("port", LongOpt.REQUIRED_ARGUMENT, 'p'));
		OldArgumentsList.add(new ParseLongArgument("user", LongOpt.REQUIRED_ARGUMENT, 'U'));
		OldArgumentsList.add(new ParseLongArgument("pwd", LongOpt.REQUIRED_ARGUMENT, 'P'));
		OldArgumentsList.add(new ParseLongArgument("interval", LongOpt.REQUIRED_ARGUMENT, 'i'));
		OldArgumentsList.add(new ParseLongArgument("isDebug", LongOpt.NO_ARGUMENT, 'D'));
		OldArgumentsList.add(new ParseLongArgument("url", LongOpt.REQUIRED_ARGUMENT, 'u'));
		OldArgumentsList.add(new ParseLongArgument("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, 'r'));
		OldArgumentsList.add(new ParseLongArgument("vecPrefix", LongOpt.REQUIRED_ARGUMENT, 'X'));
		OldArgumentsList.add(new ParseLongArgument("statsName", LongOpt.REQUIRED_ARGUMENT, 'T'));
		OldArgumentsList.add(new ParseLongArgument("version", LongOpt.REQUIRED_ARGUMENT, 'V'));
		OldArgumentsList.add(new ParseLongArgument("isEncryptPwd", LongOpt.NO_ARGUMENT, 'e'));
		OldArgumentsList.add(new ParseLongArgument("truststoreFile", LongOpt.REQUIRED_ARGUMENT, 't'));
		OldArgumentsList.add(new ParseLongArgument("truststorePwd", LongOpt.REQUIRED_ARGUMENT, 'g'));
		OldArgumentsList.add(new ParseLongArgument("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, 'y'));
		OldArgumentsList.add(new ParseLongArgument("keystoreFile", LongOpt.REQUIRED_ARGUMENT, 'Z'));
		OldArgumentsList.add(new ParseLongArgument("keystorePwd", LongOpt.REQUIRED_ARGUMENT, 'K'));
		OldArgumentsList.add(new ParseLongArgument("isTwoWaySSL", LongOpt.NO_ARGUMENT, 'R'));
		OldArgumentsList.add(new ParseLongArgument("searchPattern", LongOpt.REQUIRED_ARGUMENT, 'm'));
		OldArgumentsList.add(new ParseLongArgument("index", LongOpt.REQUIRED_ARGUMENT, 'o'));
		OldArgumentsList.add(new ParseLongArgument("pid", LongOpt.REQUIRED_ARGUMENT, 'n'));
		OldArgumentsList.add(new ParseLongArgument("pidFile", LongOpt.REQUIRED_ARGUMENT, 'f'));
		OldArgumentsList.add(new ParseLongArgument("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, 'v'));

	}

	/**
	 * Inbound use: the server is kept so that startMonitor reads its output stream and command
	 * arguments from it.
	 */
	public cm_apache_solr_mbean_stats(Server server) {
		className = "cm_apache_solr_mbean_stats";
		debugLogfileName = "cm_apache_solr_mbean_stats_debug";
		errorLogfileName = "cm_apache_solr_mbean_stats_error";
		this.server = server;
		monParam = server.monParameters;
		configureLogsAndParam(server.monParameters);
	}

	/**
	 * Outbound use: server stays unset here, so startMonitor takes the command arguments from this
	 * executor.
	 */
	public cm_apache_solr_mbean_stats(MonitorExecutor executor) {
		className = "cm_apache_solr_mbean_stats";
		debugLogfileName = "cm_apache_solr_mbean_stats_debug";
		errorLogfileName = "cm_apache_solr_mbean_stats_error";
		this.executor = executor;
		monParam = executor.getMonParameters();
		configureLogsAndParam(executor.getMonParameters());
	}

	/**
	 * Standalone use from main. configureLogsAndParam receives null, and monParam stays null.
	 */
	public cm_apache_solr_mbean_stats() {
		className = "cm_apache_solr_mbean_stats";
		debugLogfileName = "cm_apache_solr_mbean_stats_debug";
		errorLogfileName = "cm_apache_solr_mbean_stats_error";
		configureLogsAndParam(null);

	}

	/**
	 * Takes the whole argument array. Returns false on an empty array, when either shared parser
	 * fails, when the old-format parser fails, or on any exception; otherwise returns true. The
	 * stats-type check near the end runs for both formats.
	 */
	@Override
	public boolean parseOption(String[] args) {
		cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called. Number of arguments = " + args.length);
		if (args.length == 0) {
			Utils.logErrorMsg(className, outToClient, "ERR_E359",
					"Command Options as String (Argument Mapping) can not be blank.", executor, cmonLog);
			cmonLog.errorLog(className, "parseOption", "", "",
					"Command Options as String (Argument Mapping) can not be blank.");
			return false;
		}
		try {
			// In the new format, host, port, SSL and similar options are left to
			// parseMonitorGenericParam and parseJMXOption. This method's own loop handles only S,
			// V and v.
			if (isSpecificParsingEnable(args)) {// New argument parsing
				Getopt g;
				int c;
				// Each flag records whether its option was already seen and is passed to
				// getAndCheckOptArg with the option's next occurrence.
				boolean S_Flag = false, V_Flag = false, v_Flag = false;

				// The inherited option fields are filled before the two shared parser calls below,
				// and the local Getopt built afterwards reads the same fields.
				commandOptionsAsString = options;
				longopts = new LongOpt[newArgumentsList.size()];
				for (int i = 0; i < newArgumentsList.size(); i++) {
					ParseLongArgument currentArgument = newArgumentsList.get(i);
					longopts[i] = new LongOpt(currentArgument.getArgument(), currentArgument.getIsArgRequired(), null,
							currentArgument.getShortArgument());
				}
				// Generic monitor parameters
				if (!parseMonitorGenericParam(args))
					return false;

				// JMX connection parameters
				if (!parseJMXOption(args))
					return false;

				g = new Getopt(this.className, args, commandOptionsAsString, longopts);
				// With error printing off, gnu Getopt reports an unknown option or a missing value
				// by returning '?'. That case is handled below by logging and skipping it.
				g.setOpterr(false);
				while ((c = g.getopt()) != -1) {
					switch (c) {
					case 'v':
						try {
							// A non-numeric value throws NumberFormatException, which is only
							// logged, so maxVecPersistCount keeps whatever value it already held.
							this.maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(v_Flag, c, g));
							cmonLog.debugLogAlways(className, "parseOption", "", "",
									"Setting Max number of Vector Persist = " + this.maxVecPersistCount);
						} catch (NumberFormatException e) {
							cmonLog.stackTraceLog(className, "parseOption", "", "",
									"Invalid Max Vector Persist Count passed.", e);
						}
						v_Flag = true;
						break;
					case 'S':
						mbeanType = getAndCheckOptArg(S_Flag, c, g);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting mbean type= " + mbeanType);
						S_Flag = true;
						break;
					case 'V':
						version = getAndCheckOptArg(V_Flag, c, g);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the version = " + version);
						V_Flag = true;
						break;
					case '?':
						cmonLog.debugLogAlways(className, "parseOption", "", "",
								"Ignoring Invalid option = " + (char) g.getOptopt());
						break;
					// Letters handled by the shared parsers, such as 'h' or 'p', reach this branch
					// and have no effect here.
					default:
						break;

					}
				}

				// A missing -S triggers usage, which logs the error and closes the connection and
				// the monitor.
				if (!S_Flag)
					usage(
							"Mandatory option [-S/--statsName <statsType>] is required and mbean type should be one of them <UpdateHandler, Cache, QueryHandler>.");
				// -V is tied to the Cache type, compared ignoring case: "-S cache -V 2" passes,
				// while "-S QueryHandler -V 2" goes to usage.
				if (V_Flag && !mbeanType.equalsIgnoreCase("Cache"))
					usage("Version Can only used With Mbean Type -S/--statsName <Cache>");
			} else {// Old argument parsing
				if (!parseAllOptions(args))
					return false;
			}
			// Runs after either format. equalsIgnoreCase lets values like "cache" or
			// "UPDATEHANDLER" through, while a value such as "Core" leads to usage.
			if ((!mbeanType.equalsIgnoreCase("UpdateHandler")) && (!mbeanType.equalsIgnoreCase("Cache"))
					&& (!mbeanType.equalsIgnoreCase("QueryHandler")))
				usage(
						"Mandatory option [-T/--statsName <statsType>] should be one of them <UpdateHandler, Cache, QueryHandler>.");

		} catch (Exception e) {
			// Any exception raised during parsing ends it: ERR_E270 with the exception message
			// goes to the client and the stack trace is logged.
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor arguments.", e);
			return false;
		}
		return true;
	}

	/**
	 * Parses the command arguments in the old format.
	 * 
	 * @param args
	 * @return true if the arguments are valid, else false.
	 */
	public boolean parseAllOptions(String args[]) {

		cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Method called.");

		try {
			Getopt g;
			int c;
			// One seen-flag per option. Most are passed to getAndCheckOptArg with the option's
			// next occurrence, and several are handed to validateJMXArguments after the loop.
			boolean fHost = false, fPort = false, fUserName = false, fPassword = false, fDebug = false,
					mbeanTypeFlag = false, fVectorPrefix = false, fUrl = false, fInterval = false, fRetry = false,
					fTrustStore = false, fTrustPwd = false, fTrustStoreType = false, fKeyStore = false, fKeyPass = false,
					searchPattern = false, occurrence = false, pID = false, V_Flag = false, pIdFile = false,
					v_Flag = false;
			longopts = new LongOpt[OldArgumentsList.size()];
			// Old-format spec: 'g' takes the trust store password and 'T' the stats type, matching
			// OldArgumentsList.
			commandOptionsAsString = "h:p:U:P:g:i:u:r:X:t:T:y:Z:K:m:o:n:V:f:v:DRe";

			for (int i = 0; i < OldArgumentsList.size(); i++) {
				ParseLongArgument currentArgument = OldArgumentsList.get(i);
				longopts[i] = new LongOpt(currentArgument.getArgument(), currentArgument.getIsArgRequired(), null,
						currentArgument.getShortArgument());
			}

			// Create a new Getopt object, this object will utilize the
			// given string and the long options
			g = new Getopt(this.className, args, commandOptionsAsString, longopts);
			g.setOpterr(false);// To suppress the error other then our error
			// Each call returns the short option character of the next argument, or -1 at the end.
			while ((c = g.getopt()) != -1) {
				switch (c) {
				case 'Z':
					keyStore = getAndCheckOptArg(fKeyStore, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "KeyStore path = " + keyStore);
					fKeyStore = true;
					break;
				case 'K':
					keyStorePassword = getAndCheckOptArg(fKeyPass, c, g);
					cmonLog.debugLog(className, "parseAllOptions", "", "", "KeyStore Password = ******");
					fKeyPass = true;
					break;
				case 'R':
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Two way SSL is Enabled");
					isTwoWaySSLEnabled = true;
					break;
				case 'e':
					isPasswordEncrypted = true;
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Password encryption enabled");
					break;
				case 't':
					trustStore = getAndCheckOptArg(fTrustStore, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store = " + trustStore);
					fTrustStore = true;
					break;
				case 'g':
					trustStorePassword = getAndCheckOptArg(fTrustPwd, c, g);
					cmonLog.debugLog(className, "parseAllOptions", "", "", "Trust store password = ******");
					fTrustPwd = true;
					break;
				case 'y':
					trustStoreType = getAndCheckOptArg(fTrustStoreType, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Trust store type = " + trustStoreType);
					fTrustStoreType = true;
					break;
				case 'D':
					// Debug is switched on through the shared configuration rather than a field,
					// so repeating -D only sets the same value again.
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argumet debug Level on");
					break;
				case 'L':
					printLevel = getAndCheckOptArg(fDebug, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Print Level = " + printLevel);
					fDebug = true;
					break;
				case 'h':
					hostName = getAndCheckOptArg(fHost, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache solr host = " + hostName);
					fHost = true;
					break;
				case 'p':
					port = getAndCheckOptArg(fPort, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache solr JMX port = " + port);
					fPort = true;
					break;
				case 'T':
					mbeanType = getAndCheckOptArg(mbeanTypeFlag, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument MBean type= " + mbeanType);
					mbeanTypeFlag = true;
					break;
				case 'U':
					userName = getAndCheckOptArg(fUserName, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Apache solr user name = " + userName);
					fUserName = true;
					break;
				case 'P':
					password = getAndCheckOptArg(fPassword, c, g);
					cmonLog.debugLog(className, "parseAllOptions", "", "", "Apache solr password = ******");
					fPassword = true;
					break;
				case 'X':
					vectorPrefix = getAndCheckOptArg(fVectorPrefix, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
							"Argument Vector Prefix = " + vectorPrefix);
					// The literal NOPREFIX, in any letter case, yields an empty vector prefix.
					if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorPrefix = "";
					fVectorPrefix = true;
					break;
				case 'u':
					// The raw value goes through mapURLStrToServiceURL before it is stored, so
					// connectorURL holds the mapped form.
					connectorURL = mapURLStrToServiceURL(getAndCheckOptArg(fUrl, c, g));
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
							"Argument connector URL = " + connectorURL);
					fUrl = true;
					break;
				case 'i':
					// cmonUtils.ValidateInterval turns the text into the interval that runOnce and
					// restartMonitor sleep on.
					interval = cmonUtils.ValidateInterval(getAndCheckOptArg(fInterval, c, g));
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Interval = " + interval);
					fInterval = true;
					break;
				case 'r':
					String strRetryCount = getAndCheckOptArg(fRetry, c, g);
					fRetry = true;

					try {
						// Bad values fall back to 60: "abc" fails to parse and "-5" is below zero,
						// and both give 60. A value of "0" is kept as is.
						this.maxRetryConnection = Integer.parseInt(strRetryCount);
						cmonLog.debugLogAlways(className, "parseAllOptions", "", "", "Argument Retry = " + strRetryCount);
					} catch (Exception e) {
						this.maxRetryConnection = 60;
						cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
								"Incorrect Argument Retry = " + strRetryCount + ", Setting default value 60");
					}
					if (this.maxRetryConnection < 0) {
						this.maxRetryConnection = 60;
						cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
								"Argument Retry is less than zero = " + strRetryCount + ", Setting default value 60");
					}
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
							"Monitor Maximum Retry Count = " + maxRetryConnection);
					break;
				case 'm':
					// The search pattern option may be given more than once
					String searchPatternStr = getAndCheckOptArg(false, c, g);
					searchPatternStr = cmonUtils.decode(searchPatternStr);
					searchPatternList.add(searchPatternStr);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
							"Setting search pattern = " + searchPatternList);
					searchPattern = true;
					break;
				case 'o':
					String strOccurenceID = getAndCheckOptArg(occurrence, c, g);
					try {
						// A non-numeric index such as "x" sets occurenceID to 1 and logs the stack
						// trace.
						occurenceID = Integer.parseInt(strOccurenceID);
						cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
								"Setting Occurence Id = " + occurenceID);
					} catch (Exception e) {
						occurenceID = 1;
						cmonLog.stackTraceLog(className, "parseAllOptions", "", "",
								"Caught exception in parsing Occurence ID (" + strOccurenceID
										+ "), Setting Default value as 1.",
								e);

					}
					occurrence = true;
					break;
				case 'n':
					processID = getAndCheckOptArg(pID, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
							"Setting JVM Process Id = " + processID);
					pID = true;
					break;
				case 'f':
					processIdFilePath = getAndCheckOptArg(pIdFile, c, g);
					cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
							"process id file path = " + processIdFilePath);
					pIdFile = true;
					break;
				case 'V':
					version = getAndCheckOptArg(V_Flag, c, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the version = " + version);
					V_Flag = true;
					break;

				case 'v':
					try {
						this.maxVecPersistCount = Integer.parseInt(getAndCheckOptArg(v_Flag, c, g));
						cmonLog.debugLogAlways(className, "parseAllOptions", "", "",
								"Setting Max number of Vector Persist = " + this.maxVecPersistCount);
					} catch (NumberFormatException e) {
						cmonLog.stackTraceLog(className, "parseAllOptions", "", "",
								"Invalid Max Vector Persist Count passed.", e);
					}
					v_Flag = true;
					break;
				case '?':
					cmonLog.debugLog(className, "parseOption", "", "",
							"Ignoring invalid option = " + (char) g.getOptopt());
					break;
				}
			}
			// A missing -T leads to usage. The check below then accepts -V only with the Cache
			// type, ignoring case.
			if (!mbeanTypeFlag)
				usage(
						"Mandatory option [-T/--statsName <mbeanType>] is required and mbean type should be one of them <UpdateHandler, Cache, QueryHandler>.");
			if (V_Flag && !mbeanType.equalsIgnoreCase("Cache"))
				usage("Version Can only used With Mbean Type -T/--statsName <Cache>");
			// Making mandatory parameters
			if (!validateJMXArguments(fHost, fPort, fUserName, fPassword, fTrustStore, fTrustPwd, fKeyStore, fKeyPass,
					searchPattern, pID, pIdFile)) {
				// Reached when validateJMXArguments rejects the combination of seen-flags for
				// host, port, credentials, stores, search pattern and process id.
				return false;
			}
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor arguments.", e);
			return false;
		}
		return true;
	}

	/**
	 * Logs the given error and then the full option list as Critical events. It then closes the
	 * connection and the monitor, passing 0.
	 */
	@Override
	public void usage(String error) {
		logEvent("Critical", "Error:" + error);
		logEvent("Critical",
				"Error: Usage - " + className
						+ " -h/--host <host/IP>, -p/--port <port>, -U/--user <userName>, -P/--pwd <password>,"
						+ " -T/--statsName <cache>, -i/--interval <Interval in milli-seconds>,"
						+ " -D/--debug-on <to enable debug log>, -r/--maxRetryCount <retry count>,"
						+ " -X/--vecPrefix <prefix>,"
						+ " -t/--truststoreFile <Trust Store file>, -T/--truststorePwd <Trust Store Password>, -y/--truststoreFileType <Trust Store Type>, "
						+ "-Z/--keystoreFile <Key Store>, -K/--keystorePwd <Key Store Password>, -e/--isEncryptPwd <Encrypted JMX Password>, "
						+ "-R/--isTwoWaySSL <Two Way SSL Enable>,  -u/--url <JMX URL connector>, -n/--pid <Process ID>, "
						+ "-m/--searchPattern <Search Pattern>, -o/--index <Occurrence ID>, -f/--pidFile <Process Id file path>,"
						+ " -V/--version, -v/--vecPersistCount <Max vector persist count>");

		// Close Connection
		closeConnection();
		// Close Monitor
		closeMonitor((byte) 0);

	}

	/**
	 * Samples in an endless loop: check whether the test is over, read MBean data for version,
	 * send it, then sleep for the rest of the interval. Within this method the loop is left only
	 * by the return after a failed send or by a thrown exception. An exception goes to
	 * restartMonitor when retryFlag is set and otherwise closes the monitor.
	 */
	@Override
	public void runOnce() {
		cmonLog.debugLogAlways(className, "runOnce", "", "", "method called, Mbean type = " + mbeanType);

		// A new reader per call uses whatever mbServerConnection the latest initiateConnection
		// produced.
		apacheSolrDataReader = new ApacheSolrDatReader(cmonLog, mbServerConnection, mbeanType, strVectorSeparator,
				vectorPrefix, this);

		try {
			while (true) {
				// Check if test run is over
				if (isTestOver()) {
					Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor",
							executor, cmonLog);
					// Close Connection
					closeConnection();
					// Close Monitor
					closeMonitor((byte) 0);
				}
				long sampleStartTime = System.currentTimeMillis();
				// collect data
				if (!apacheSolrDataReader.getMBeanData(version)) {
					Utils.logErrorMsg(className, outToClient, "ERR_E307", "Stat type is not supported", executor,
							cmonLog);
					logEvent("Critical", "Stats : " + mbeanType + " is not supported");
					// Close Connection
					closeConnection();
					// Close Monitor
					closeMonitor((byte) 0);
				}
				// Send the collected data
				if (!printData()) {
					// Close Connection
					closeConnection();
					// Close Monitor
					closeMonitor((byte) 0);
					return;
				}
				// After a successful sample that follows a reconnect, retryFlag is cleared and
				// currRetry reset to 0. From then on, an exception in this loop closes the monitor
				// instead of reconnecting, because the catch below checks retryFlag.
				if (retryFlag) {// if retry flag true then it means this method have been called after recreating a new
								// connection and retries count shall be made zero again at the end of this method.
					cmonLog.debugLog(className, "runOnce", "", "",
							"All Data of MBeans collected and printed Successfully after recreating a new connection.  Making retry "
									+ "flag to false and retry count to 0 again.");
					retryFlag = false;
					currRetry = 0;
				} else
					cmonLog.debugLog(className, "runOnce", "", "",
							"All Data of MBeans collected and printed Successfully.No connection failure Occured.");
				long currTime = System.currentTimeMillis();
				long timeTaken = currTime - sampleStartTime;
				// Example: an interval of 10000 ms and a sample taking 1200 ms give a sleep of
				// 8800 ms. A 10500 ms sample gives -500, so the next sample starts at once.
				long sleepTime = interval - timeTaken;
				cmonLog.debugLogAlways(className, "runOnce", "", "",
						"Time taken in processing sample = " + timeTaken + ", sleep interval = " + sleepTime);
				if (sleepTime <= 0) {
					cmonLog.debugLogAlways(className, "runOnce", "", "",
							"Time Taken in processing sample = " + timeTaken
									+ " is more then or equal inteval, so monitor continue to next sample.");
				} else {
					cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
					Thread.sleep(sleepTime);
				}
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
			if (!retryFlag) {// if retry flag is false then not to call restart.
				// ERR_E277 carries the exception message to the client before the connection and
				// monitor are closed.
				Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
				// Close Connection
				closeConnection();
				// Close Monitor
				closeMonitor();
			} else
				restartMonitor();
		}
	}

	/**
	 * This method shall be used to restart the monitor
	 */
	public void restartMonitor() {
		cmonLog.debugLogAlways(className, "restartMonitor", "", "", " Method started for retry count = " + currRetry);

		// Wait one interval before retrying the connection
		try {
			// Waits one full interval before checking the test state and retrying, so each retry
			// costs at least interval milliseconds.
			Thread.sleep(this.interval);
		} catch (InterruptedException e) {
			cmonLog.errorLog(className, "restartMonitor", "", "", " Exception in retry Interval.");
		}
		if (isTestOver()) {
			Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor,
					cmonLog);
			cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Test is over = " + this.strTestRun);
			closeConnection();
			// Close Monitor
			closeMonitor((byte) 0);
		}
		// retryFlag is set before the limit check, so a failure inside initiateConnection or
		// runOnce below comes back here. Example with maxRetryConnection 3 and currRetry at 0:
		// three calls pass and reconnect, and the fourth finds currRetry at 3 and takes the limit
		// branch.
		retryFlag = true; // This flag will be true for each failure till either connection attempt failed or exceeding
		// limit of maximum retry count.
		if (currRetry >= maxRetryConnection) {
			Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor,
					cmonLog);
			cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for " + currRetry
					+ " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. "
					+ "Closing the Monitor.");
			logEvent("Critical",
					"Retry count reached to maximum limit (" + maxRetryConnection + ") so closing the monitor.");
			closeConnection();
			closeMonitor((byte) 0);
		}
		currRetry++; // Increase Retry Count for every retry done.
		cmonLog.debugLogAlways(className, "restartMonitor", "", "",
				"Going to make a new connection to Host = " + hostName + " port =" + port + " connection url = "
						+ connectorURL);
		// initiateConnection and runOnce call back into this method on failure, so each retry adds
		// frames to the call stack instead of returning to the caller.
		initiateConnection();
		this.runOnce();
	}

	/**
	 * Method Name: printData Method Description: This method is used to print data using sendData() method of
	 * MonitorClass. Before sending we are checking no. of sample and depending on that sending SAMPLE_BEGIN and
	 * SAMPLE_END flags.
	 * 
	 * @return - true if the data was sent, false on error
	 */
	private boolean printData()
	{
		cmonLog.debugLog(className, "printData", "", "", "Method started to print Result");

		try {

			// printResult supplies the formatted lines. A null or empty list sends nothing between
			// the markers, but the markers are still sent when numSamples is above 1.
			ArrayList<String> res_data = apacheSolrDataReader.printResult();

			// if Numsample > 1 then sending SAMPLE_BEGIN and SAMPLE_END flag
			if ((monParam != null) && (monParam.getNumSamples() > 1))
				sendData("SAMPLE_BEGIN\n");

			if (res_data != null && res_data.size() > 0)
				sendData(res_data);

			if ((monParam != null) && (monParam.getNumSamples() > 1))
				sendData("SAMPLE_END\n");

		} catch (Exception e) {
			cmonLog.errorLog(className, "printData", "", "", "Error in sending data");
			// Any exception while reading or sending yields false, and runOnce then closes the
			// connection and monitor and returns.
			return false;
		}

		return true;
	}

	/**
	 * Opens the MBean server connection through createMBeanServerConnection. On failure ERR_E293
	 * is sent. With retryFlag clear, ERR_E301 follows and the monitor is closed; with it set,
	 * restartMonitor waits and tries again, counting toward maxRetryConnection.
	 */
	public void initiateConnection() {
		cmonLog.debugLogAlways(className, "initiateConnection", "", "", "Method Started, Host = " + hostName + ", Port = "
				+ port + ", connector URL = " + connectorURL + ", User Name = " + userName + ", password = ******");
		try {
			createMBeanServerConnection();
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E293", e.getMessage(), executor, cmonLog);
			if (!retryFlag) { // if retry flag is false then not to call restart.
				Utils.logErrorMsg(className, outToClient, "ERR_E301", e.getMessage(), executor, cmonLog);
				// Close Connection
				closeConnection();
				// Close Monitor
				closeMonitor((byte) 0);
			} else
				restartMonitor();
		}
	}

	/**
	 * Agent entry point. isFromMain is cleared, and the command string comes from the server when
	 * one was given (inbound) or from the executor otherwise (outbound). A successful parse leads
	 * to a connection and runOnce, while a failed parse closes the monitor. Only the inbound case
	 * takes the server's output stream.
	 */
	@Override
	public void startMonitor() {
		try {

			cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
			isFromMain = false;
			String cmdArgs = null;

			if (server != null) {
				cmonLog.debugLogAlways(className, "startMonitor", "", "",
						"Inbound: Running as separate Thread.");
				outToClient = server.outTOClient;
				cmdArgs = server.monParameters.cmdArgs;
			} else {
				cmonLog.debugLogAlways(className, "startMonitor", "", "",
						"Outbound: Running as separate Thread.");
				cmdArgs = executor.getMonParameters().cmdArgs;
			}
			// The single command string is turned into an argument array before parsing, because
			// both parsers work on arrays.
			if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
				initiateConnection();
				runOnce();
			} else {
				closeMonitor((byte) 0);
			}

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
		}

	}

	/**
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// Standalone run with no server or executor. Output goes to standard output, and nothing
		// further happens if parsing fails.
		cm_apache_solr_mbean_stats m = new cm_apache_solr_mbean_stats();
		m.isFromMain = true;
		m.outToClient = new DataOutputStream(System.out);
		if (m.parseOption(args)) {
			m.initiateConnection();
			m.runOnce();
		}
	}

}
