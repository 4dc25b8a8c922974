/*
 * Runs a polling monitor for a DataPower appliance. Command options are parsed into a
 * DatapowerConfigProperty and a GenericRestConfiguration, a configuration XML file is parsed, and
 * a DatapowerReader is then polled in a timed loop whose result lines are written to the inherited
 * output stream. The monitor can start from main (writing to standard output), from a Server
 * (writing to the client socket's stream) or from a MonitorExecutor; the last two take their
 * option string from MonParameters.cmdArgs. parseOption must run before runOnce, because it
 * creates the configuration handed to the reader and sets the interval, retry limit and config
 * file path that the loop uses.
 */
package com.dorrerio.monitoring.ibm.datapower;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;

/**
 * Fields used here but not declared, such as interval, currRetry, maxRetryConnection, outToClient,
 * server, executor, cmonLog and cmonUtils, are inherited.
 */
public class cm_ibm_datapower_monitor extends cm_http_monitor_ex implements Monitor {
	/**
	 * Filled by parseOption and passed by reference to both DataPowerXmlParser and DatapowerReader
	 * in runOnce, so all three share one set of settings.
	 */
	private DatapowerConfigProperty dataPowerConfigProperty;
	/**
	 * Stays null when built by the no-argument constructor used by main, so printData then never
	 * writes sample markers.
	 */
	private MonParameters monParam = null;
	/**
	 * Null until parseOption assigns it; runOnce passes this reference to DatapowerReader.
	 */
	private GenericRestConfiguration configuration = null;

	/**
	 * Used by main, so there are no MonParameters and configureLogsAndParam receives null. The
	 * class and log file names are assigned first so they are in place when configureLogsAndParam
	 * runs.
	 */
	public cm_ibm_datapower_monitor() {
		className = "cm_ibm_datapower_monitor";
		debugLogfileName = "cm_ibm_datapower_monitor_debug";
		errorLogfileName = "cm_ibm_datapower_monitor_error";
		dataPowerConfigProperty = new DatapowerConfigProperty();
		configureLogsAndParam(null);
		setLogger(cmonLog);
	}

	// Constructor called from Server
	public cm_ibm_datapower_monitor(Server sServer) {
		className = "cm_ibm_datapower_monitor";
		debugLogfileName = "cm_ibm_datapower_monitor_debug";
		errorLogfileName = "cm_ibm_datapower_monitor_error";
		dataPowerConfigProperty = new DatapowerConfigProperty();
		// startMonitor checks server for null to decide between the client socket stream and the
		// executor's parameters.
		server = sServer;
		monParam = sServer.monParameters;
		configureLogsAndParam(sServer.monParameters);
		setLogger(cmonLog);
	}

	// Constructor called from MonitorExecutor
	public cm_ibm_datapower_monitor(MonitorExecutor mExecutor) {
		className = "cm_ibm_datapower_monitor";
		debugLogfileName = "cm_ibm_datapower_monitor_debug";
		errorLogfileName = "cm_ibm_datapower_monitor_error";
		dataPowerConfigProperty = new DatapowerConfigProperty();
		// Only this constructor sets executor, which startMonitor reads whenever server is null.
		executor = mExecutor;
		monParam = mExecutor.getMonParameters();
		configureLogsAndParam(mExecutor.getMonParameters());
		setLogger(cmonLog);
	}

	public static void main(String[] args) {
		cm_ibm_datapower_monitor dataPower = new cm_ibm_datapower_monitor();
		// Results go to the console, wrapped in a DataOutputStream like the socket stream used by
		// startMonitor.
		dataPower.outToClient = new DataOutputStream(System.out);
		dataPower.isFromMain = true;
		// parseOption returns false only from its exception handler, so runOnce is reached
		// whenever no exception escaped option parsing.
		if (dataPower.parseOption(args)) {
			dataPower.runOnce();
		} else {
			dataPower.closeMonitor();
		}
	}

	/**
	 * Sends one polled batch. Markers surround it only when more than one sample is configured;
	 * for example, numSamples 3 with two stats lines gives four writes: begin, two lines, end. No
	 * newline is added to each stats string. An exception from any send stops the batch part way
	 * and returns false, which makes runOnce close the monitor.
	 */
	public boolean printData(ArrayList<String> statsSet) {
		try {
			if (monParam != null && monParam.getNumSamples() > 1) {
				sendData("SAMPLE_BEGIN\n");
			}
			for (String stats : statsSet) {
				cmonLog.debugLog(className, "printData", "", "", "Sending Metric to NS/NDC = " + stats);
				sendData(stats);
			}
			if (monParam != null && monParam.getNumSamples() > 1) {
				sendData("SAMPLE_END\n");
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "printData", "", "", "Exception in printing and sending data.", e);
			return false;
		}
		return true;
	}

	@Override
	public void usage(String msg) {
		logEvent("Critical", "Error:" + msg);
		closeMonitor();
	}

	@Override
	public void runOnce() {
		cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");
		ArrayList<String> statsSet = null;
		long sleepTime = 0;
		try{
			// The parser is loaded from the config file before the reader is built, because the
			// reader receives this parser instance.
			DataPowerXmlParser xmlParser = new DataPowerXmlParser(cmonLog, dataPowerConfigProperty);
			if(!xmlParser.configXmlParser(dataPowerConfigProperty.getConfigFilePath())){
				cmonLog.errorLog(className, "runOnce", "", "", "Error in parsing configuration file hence closing Monitor.please check configuration file "+dataPowerConfigProperty.getConfigFilePath());
				logEvent("Critical", "Error:Error in parsing configuration file hence closing Monitor.");
				closeMonitor();
			}
			DatapowerReader datapowerReader = new DatapowerReader(cmonLog, dataPowerConfigProperty, this, xmlParser, cmonUtils, configuration);
			// The loop has no exit condition of its own. It ends through closeMonitor, through the
			// return at the retry limit, or through an exception reaching the catch below.
			while(true){
				// The start time is taken before any work, so the sleep below subtracts the whole
				// cost of the sample, including sending.
				long sampStartTime = System.currentTimeMillis();
				// A result of 1 from isTestOver means the test run for this partition has
				// finished.
				if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
					cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence closing the monitor.");
					closeMonitor();
				}
				statsSet = datapowerReader.getAndSetData();
				// A null result counts as a failed poll. currRetry counts consecutive failures,
				// because it is reset to 0 after each success; with maxRetryConnection 3, the
				// third null in a row closes the monitor and returns.
				if (statsSet == null) {
					currRetry++;
					if (currRetry == maxRetryConnection) {
						cmonLog.debugLogAlways(className, "runOnce", "", "",  "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
						closeMonitor();
						return;
					}
					cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
				} else {
					currRetry = 0;
					if (!printData(statsSet)) {
						cmonLog.errorLog(className, "runOnce", "", "", "Unable to send data to NS/NDE. So closing monitor.");
						closeMonitor();
					}
				}
				// below code calculate sleep time 
				long elapsedSleepTime = interval;
				long timeTaken = System.currentTimeMillis() - sampStartTime;
				if (timeTaken > 0) {
					elapsedSleepTime = interval - timeTaken;
					cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms, sleep interval = " + elapsedSleepTime);
					// Adjust sleep time here. If sleep time is less than
					// 1,
					// continue.
					if (elapsedSleepTime < 1) {
						cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeTaken + "ms is more than or equal inteval, so monitor continue to next sample.");
						continue;
					}
					sleepTime = elapsedSleepTime;
				} else {
					sleepTime = interval;
				}
				cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + sleepTime);
				Thread.sleep(sleepTime);
			}
		}
		catch (Exception e) {
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
			logEvent("Critical", "Not able to get data, please check the given url.");
			closeMonitor();
		}
	}

	@Override
	public void startMonitor() {
		cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
		String args = null;

		try {
			if (server != null) {
				cmonLog.debugLog(className, "startMonitor", "", "", "Creating OutputStream Object and having clientSocket Output stream");
				// Only the Server path replaces outToClient here, so monitor output goes back over
				// the client socket.
				outToClient = new DataOutputStream(server.clientSocket.getOutputStream());

				cmonLog.debugLog(className, "startMonitor", "", "", "DataOutputStream Object outToclient.");

				// to get args from monconfig file that are configured by user for monitor
				args = server.monParameters.cmdArgs;
			} else {
				cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
				args = executor.getMonParameters().cmdArgs;
			}
			// The single cmdArgs string is split into an array so it can go through the same
			// getopt parsing that main uses.
			if (parseOption(cmonUtils.convertStringTOStringArray(args))) {
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Parsing of argument done successfully.");
				runOnce();
			} else {
				cmonLog.debugLog(className, "startMonitor", "", "", "Error occured while argument parsing.");
				closeMonitor();
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
			logEvent("Critical", "exception to start the monitor");
			closeMonitor();
		}
	}

	@Override
	public boolean parseOption(String[] cmdargs) {

		cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");
		// Each flag records whether its option has already appeared. It is passed to
		// getAndCheckOptArg before being set, and the checks after the loop read it to enforce the
		// mandatory options.
		boolean statsNameSet, intervalSet, hostSet, portSet, userSet, pwdSet, urlSet, vecPersistCountSet, configFileSet, proxyUrlSet, proxyPwdSet, proxyUserSet, domainSet, maxRetryCountSet;
		statsNameSet = intervalSet = hostSet = portSet = userSet = pwdSet = urlSet = vecPersistCountSet = configFileSet = proxyUrlSet = proxyPwdSet = proxyUserSet = domainSet = maxRetryCountSet = false;
		// A configuration is fetched on every call and its request type is forced to POST before
		// options adjust it.
		configuration = getGenericRestConfiguration();
		try {
			int ch;
			configuration.setUrlRequestType("POST");

			// Each long option maps to the same character as its short form, so one switch handles
			// both.
			LongOpt[] longOptions = new LongOpt[16];

			longOptions[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
			longOptions[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longOptions[2] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
			longOptions[3] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
			longOptions[4] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			longOptions[5] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
			longOptions[6] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');
			longOptions[7] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
			longOptions[8] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'C');
			longOptions[9] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			longOptions[10] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'w');
			longOptions[11] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'K');
			longOptions[12] = new LongOpt("domain", LongOpt.REQUIRED_ARGUMENT, null, 'd');
			longOptions[13] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
			longOptions[14] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
			longOptions[15] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			// A letter followed by a colon takes an argument; e and D are switches without one.
			commandOptionsAsString = "h:p:u:U:P:S:c:C:i:K:w:T:d:r:eD";
			Getopt getOpt = new Getopt(className, cmdargs, commandOptionsAsString, longOptions);
			// Getopt's own error printing is turned off. Unknown options come back as '?' and are
			// only logged in the last case.
			getOpt.setOpterr(false);

			while ((ch = getOpt.getopt()) != -1) {
				switch (ch) {
				case 'S':
					dataPowerConfigProperty.setStatsType(getAndCheckOptArg(statsNameSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the statsType = " + dataPowerConfigProperty.getStatsType());
					statsNameSet = true;
					break;

				case 'i':
					String sampleInterval = getAndCheckOptArg(intervalSet, ch, getOpt);
					intervalSet = true;
					interval = cmonUtils.ValidateInterval(sampleInterval);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Sample Interval = " + interval);
					break;

				case 'h':
					dataPowerConfigProperty.setHost(getAndCheckOptArg(hostSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DataPower host = " + dataPowerConfigProperty.getHost());
					hostSet = true;
					break;

				case 'p':
					dataPowerConfigProperty.setPort(getAndCheckOptArg(portSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DataPower xml interface port = " + dataPowerConfigProperty.getPort());
					portSet = true;
					break;

				case 'U':
					configuration.setUserName(getAndCheckOptArg(userSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting username for authentication = " + configuration.getUserName());
					userSet = true;
					break;

				case 'P':
					configuration.setPassword(getAndCheckOptArg(pwdSet, ch, getOpt));
					cmonLog.debugLog(className, "parseOption", "", "", "Setting password for authentication = ******");
					pwdSet = true;
					break;

				case 'u':
					dataPowerConfigProperty.setUrlPath(getAndCheckOptArg(urlSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting DataPower url  = " + dataPowerConfigProperty.getUrlPath());
					urlSet = true;
					break;

				case 'c':
					try {
						// On a non-numeric value the setter is never reached, so the property
						// keeps its prior value, which the catch logs. The option still counts as
						// seen.
						dataPowerConfigProperty.setMaxVectorPersistCount(Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, ch, getOpt)));
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Max Vector Persist Count = " + dataPowerConfigProperty.getMaxVectorPersistCount());
					} catch (NumberFormatException nfe) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "User configured invalid Max Vector Persist Count. So setting default Max Vector Persist Count = " + dataPowerConfigProperty.getMaxVectorPersistCount(), nfe);
					}
					vecPersistCountSet = true;
					break;

				case 'C':
					dataPowerConfigProperty.setConfigFilePath(getAndCheckOptArg(configFileSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "setting xml configuration file path  = " + dataPowerConfigProperty.getConfigFilePath());
					configFileSet = true;
					break;

				case 'T':
					dataPowerConfigProperty.setProxyUrl(getAndCheckOptArg(proxyUrlSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy URL = " + dataPowerConfigProperty.getProxyUrl());
					proxyUrlSet = true;
					break;

				case 'K':
					configuration.setProxyUser(getAndCheckOptArg(proxyUserSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy Username = " + configuration.getProxyUser());
					proxyUserSet = true;
					break;

				case 'w':
					configuration.setProxyPassword(getAndCheckOptArg(proxyPwdSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Proxy Password = ******");
					proxyPwdSet = true;
					break;

				case 'd':
					dataPowerConfigProperty.setDomainName(getAndCheckOptArg(domainSet, ch, getOpt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Domain Name = " + dataPowerConfigProperty.getDomainName());
					domainSet = true;
					break;

				case 'D':
					// Debug is switched on through the shared config parameters. This and -e have
					// no seen-flag, so repeating them is harmless.
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug Level = on");
					break;

				case 'r':
					try {
						// As with -c, a non-numeric value leaves maxRetryConnection unchanged.
						maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryCountSet, ch, getOpt));
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Maximum Retry Count = " + maxRetryConnection);
					} catch (NumberFormatException nfe) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", nfe);
					}
					maxRetryCountSet = true;
					break;

				case 'e':
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Password is Encrypted");
					configuration.setEncryptedPassword(true);
					break;

				case '?':
					cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getOpt.getOptopt());
					break;
				}
			}

			// The configuration file is the only option that is always mandatory, because runOnce
			// parses it before any polling.
			if (!configFileSet) {
				usage("-C/--configFile <config xml file path> is mandatory argument");
			}

			// A proxy needs both the -K user and the -w password flags, plus an address in
			// host:port form.
			if (proxyUrlSet) {
				if (!proxyUserSet || !proxyPwdSet) {
					usage("Option -K/--proxyUser <proxyUserName> and -P/--proxyPwd <proxyPasssword> is required for proxy connection.");
				}
				// Only the first two parts are used. For example, "proxyhost:8080" sets the host
				// to "proxyhost" and the port to 8080, and "a:1:2" uses "a" and 1.
				String[] ProxyValues = dataPowerConfigProperty.getProxyUrl().split(":");
				if (ProxyValues.length < 2) {
					usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
				}
				configuration.setProxyHost(ProxyValues[0]);
				try {
					configuration.setProxyPort(Integer.parseInt(ProxyValues[1]));
				} catch (NumberFormatException nfe) {
					usage("proxy Port " + ProxyValues[1] + " should be numeric and value should be less then 65535.");
				}
			}

			// A full URL alone is enough; without one, both host and port are required.
			if ((!urlSet) && (!(hostSet && portSet))) {
				usage("-h/--host and -p/--port is the  mandatory option");
			}

			if (!statsNameSet) {
				usage("-S/--statsName is mandatory option");
			}

			// Nothing is assigned here, so the domain keeps whatever value DatapowerConfigProperty
			// already holds.
			if (!domainSet) {
				cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting domain name default as user has not given domain name");
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument = ", e);
			logEvent("Critical", "Error in parsing Arguments.");
			closeMonitor();
			return false;
		}

		return true;
	}
}
