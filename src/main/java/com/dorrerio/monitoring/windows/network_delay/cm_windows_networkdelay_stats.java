/*
 * Periodically measures network delay to one host by running the Windows ping command and
 * reporting its packet and round-trip figures. One of the three constructors sets up logging from
 * a server, an executor or nothing. Then startMonitor (or main) calls parseOption to fill host,
 * count, size and interval before runOnce. Each runOnce cycle builds a fresh NetworkDelayModel,
 * lets runCommand fill it by scanning ping output line by line, sends it through printData, and
 * sleeps out the rest of the interval. The model field is shared state between runCommand's two
 * parsers and printData within a single cycle.
 */
package com.dorrerio.monitoring.windows.network_delay;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import monitor.common.CmonUtils;

public class cm_windows_networkdelay_stats extends cm_generic_monitor {

	/**
	 * Target passed as the last ping argument; parseOption calls usage when -h/--host is not
	 * given.
	 */
	private String host;
	/**
	 * Number of echo requests passed to ping as -n; it stays 4 when --count is absent or not a
	 * valid integer.
	 */
	private int icmpRequestCount = 4;
	/**
	 * Payload size in bytes passed to ping as -l; it stays 32 when --size is absent or not a valid
	 * integer.
	 */
	private int icmpRequestSize = 32;

	/**
	 * Replaced at the start of every cycle, so figures from an earlier sample never leak into a
	 * later one when a line is missing from ping's output.
	 */
	private NetworkDelayModel modelObjNetworkDelay = null;

	/**
	 * This constructor is call while running as inbound
	 * @param server
	 */
	public cm_windows_networkdelay_stats(Server server) {
		className = "cm_windows_networkdelay_stats";
		debugLogfileName = "cm_windows_networkdelay_stats_debug";
		errorLogfileName = "cm_windows_networkdelay_stats_error";
		// Inbound mode keeps the server; startMonitor later reads both the argument string and the
		// client output stream from it.
		this.server = server;
		// initialize the log
		configureLogsAndParam(server.monParameters);
	}

	/**
	 * This constructor is call while running as outbound
	 * @param executor
	 */
	public cm_windows_networkdelay_stats(MonitorExecutor executor) {
		className = "cm_windows_networkdelay_stats";
		debugLogfileName = "cm_windows_networkdelay_stats_debug";
		errorLogfileName = "cm_windows_networkdelay_stats_error";
		// Outbound mode keeps only the executor; startMonitor reads just the argument string from
		// it and leaves outToClient as it is.
		this.executor = executor;
		// initialize the log
		configureLogsAndParam(executor.getMonParameters());
	}

	/**
	 * This constructor is call while running as main
	 */
	public cm_windows_networkdelay_stats() {
		className = "cm_windows_networkdelay_stats";
		debugLogfileName = "cm_windows_networkdelay_stats_debug";
		errorLogfileName = "cm_windows_networkdelay_stats_error";

		// No parameters exist when started from main, so null is passed and main supplies the
		// arguments and the output stream itself.
		configureLogsAndParam(null);
	}

	@Override
	public void usage(String usageString) {

		// The usage text is reported as a Critical event before the monitor is closed.
		logEvent("Critical", usageString);
		closeMonitor((byte) 0);
	}

	/**
	 * Method to prepare Local Variable
	 */
	@Override
	public boolean parseOption(String argv[]) {
		cmonLog.debugLog(className, "parseOption", "", "", "Method Called." + argv.length);
		try {
			// Getopt is class provided by GNU
			// isDebug is the variable to check whether to print debug.
			boolean hostOpt = false, countOpt = false, sizeOpt = false, intervalOpt = false;

			// optional arguments
			LongOpt opts[] = new LongOpt[5];

			opts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
			opts[1] = new LongOpt("count", LongOpt.REQUIRED_ARGUMENT, null, 'n');
			opts[2] = new LongOpt("size", LongOpt.REQUIRED_ARGUMENT, null, 'l');
			opts[3] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			opts[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

			// The short option string mirrors the long options: "h:", "n:", "l:" and "i:" take a
			// value, while "D" is a bare flag.
			Getopt options = new Getopt(className, argv, "h:n:l:i:D", opts);
			// With error printing off, Getopt prints nothing for an unknown option and returns
			// '?', which the switch below logs and ignores.
			options.setOpterr(false); // It will handle by us

			int val;
			while ((val = options.getopt()) != -1) {
				switch (val) {
				case 'h':
					// getAndCheckOptArg is given whether this option was already seen, together
					// with the current option character.
					host = getAndCheckOptArg(hostOpt, val, options);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Server host Name  = " + host);
					hostOpt = true;
					break;

				case 'n':
					String strPck = getAndCheckOptArg(countOpt, val, options);
					try {
						icmpRequestCount = Integer.parseInt(strPck.trim());
						cmonLog.debugLogAlways(className, "parseOption", "", "", " ICMP Request Count = " + icmpRequestCount);
					} catch (Exception e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in getting ICMP Request Size.", e);
					}
					// The flag is set even when parsing fails, so an input such as "-n abc" is
					// counted as seen while the default count of 4 remains.
					countOpt = true;
					break;

				case 'l':
					String strLength = getAndCheckOptArg(sizeOpt, val, options);
					try {
						icmpRequestSize = Integer.parseInt(strLength.trim());
						cmonLog.debugLogAlways(className, "parseOption", "", "", " Exception in getting ICMP Request Size. = " + icmpRequestSize);
					} catch (Exception e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in getting ICMP Request Size.", e);
					}
					sizeOpt = true;
					break;

				case 'i':// interval
					String strInterval = getAndCheckOptArg(intervalOpt, val, options);
					intervalOpt = true;
					// The raw text goes through cmonUtils.ValidateInterval; runOnce later treats
					// the result as milliseconds in its sleep arithmetic.
					interval = cmonUtils.ValidateInterval(strInterval);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Interval = " + interval);
					break;

				case 'D':// get Options
					// Debug output is switched on through the shared configuration rather than
					// through a field of this class.
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Debug = ON");
					break;

				case '?':
					cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) options.getOptopt());
					break;

				}
			}

			// Only the host is mandatory; the count, size and interval options all fall back to
			// existing values.
			if (!hostOpt)
				usage("Mandatory option -h/--host <Host IP> is missing");

			// True is returned even after usage has been called for a missing host.
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
			logEvent("Critical", "Error in Parsing arguments");
			return false;
		}
	}

	@Override
	public void startMonitor() {
		try {

			cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");

			isFromMain = false;
			String monArgs = null;
			// A non-null server means inbound mode; any other case reads its arguments from the
			// executor.
			if (server != null) {
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = " + server.monParameters.cmdArgs);
				outToClient = server.outTOClient;
				monArgs = server.monParameters.cmdArgs;
			} else {
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = " + executor.getMonParameters().cmdArgs);
				monArgs = executor.getMonParameters().cmdArgs;
			}

			// The single argument string is split into an array, so the same parseOption serves
			// both these modes and main.
			if (parseOption(cmonUtils.convertStringTOStringArray(monArgs))) // it will pre pare local variables by
																			// parsing options
				runOnce();
			else
				closeMonitor((byte) 0);
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
		}
	}

	@Override
	public void runOnce() {
		cmonLog.debugLogAlways(className, "runOnce", "", "", "method called");

		try {
			// The command is built once, before the loop, so it uses the values parseOption set;
			// every cycle then runs the same ping.
			List<String> commandList = createCommand();
			long sleepTime;
			while (true) {
				if (isTestOver()) {
					cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over.");

					closeMonitor((byte) 0);
				}
				// Initialize the object for every iteration.
				modelObjNetworkDelay = new NetworkDelayModel();
				// taking current time for calculation of wait time
				long curTime = System.currentTimeMillis();

				// A true result means ping started and its output was read to the end, not that
				// either summary line matched.
				boolean commandStatusfalg = runCommand(commandList);
				cmonLog.debugLog(className, "runOnce", "", "", "commandStatusfalg is " + commandStatusfalg);
				if (commandStatusfalg) {
					// One successful run clears the failure streak, so only consecutive failures
					// count toward maxRetryConnection.
					currRetry = 0; // if Any One time command Executed than it will set to 0
					printData();
				} else {
					currRetry++;
					cmonLog.errorLog(className, "runOnce", "", "", "Monitor is retrying to run command on server with attempt " + currRetry);
				}

				// For example, with maxRetryConnection 3, three failed runs in a row reach the
				// limit and the monitor is closed.
				if (currRetry >= maxRetryConnection) {
					cmonLog.errorLog(className, "runOnce", "", "", "Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
					closeMonitor((byte) 0);
				}

				// calculate wait time
				sleepTime = (System.currentTimeMillis() - curTime);
				long waitTime = interval;
				if (sleepTime > 0) {
					// With interval 10000 and 4200 ms spent, the thread sleeps 5800 ms; if 10000
					// ms or more is spent, the next sample starts at once.
					waitTime = interval - sleepTime;
					cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sleepTime + "ms, sleep interval = " + waitTime);
					if (waitTime < 1) {
						cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + sleepTime + "ms is more then or equal inteval, so monitor continue to next sample.");
						continue;
					}
				}
				cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + waitTime);
				// When sleepTime is 0, waitTime remains the full interval.
				Thread.sleep(waitTime);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
			logEvent("Critical", "exception to start the mOnitor");
			closeMonitor();
			return;
		}

	}

	/**
	 * This method is used to create Output String and print the all values set
	 * into Model
	 */
	private void printData() {
		// The model serialises its own values into the output line; this method only sends that
		// line and closes the monitor if sending fails.
		String outPutString = modelObjNetworkDelay.printResult(); // Creating Output from model
		cmonLog.debugLog(className, "printData", "", "", "Sending output to NS/ND = " + outPutString);

		try {
			sendData(outPutString);
		} catch (Exception e) {
			cmonLog.errorLog(className, "printData", "", "", "Unable to sendData.");
			closeMonitor();
		}
	}

	/**
	 * Create List of Strings based on Host tag . It will be executed on local host
	 * 
	 * @return List Containing Commands And its Arguments
	 */
	private List<String> createCommand() {
		List<String> commandInfoList = new ArrayList<String>();
		commandInfoList.add("ping");
		commandInfoList.add("-n");
		commandInfoList.add(String.valueOf(icmpRequestCount)); // default Value is 4
		commandInfoList.add("-l");
		commandInfoList.add(String.valueOf(icmpRequestSize)); // default Value is 32 byte
		// The host is the final argument, after the count and size flags; for the defaults this
		// gives "ping -n 4 -l 32 host".
		commandInfoList.add(host);
		cmonLog.debugLogAlways(className, "createCommand", "", "", "Running command = " + commandInfoList);
		return commandInfoList;
	}

	/**
	 * Runs the ping command and parses its output into the model
	 */
	private boolean runCommand(List<String> commandArguments) {
		cmonLog.debugLog(className, "runCommand", "", "", "method start to run the command.");
		Process process = null;
		try {
			String line = null;
			// Only standard output is read here; the list is passed to ProcessBuilder as separate
			// arguments, not as one shell string.
			process = new ProcessBuilder(commandArguments).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while ((line = reader.readLine()) != null) {
				// A line must contain all three markers before it is taken as the packet summary;
				// every other line of ping output is skipped.
				if (line.indexOf(" Packets: Sent") > -1 && line.indexOf(" Received") > -1 && line.indexOf("Lost") > -1) {
					parseAndSetNtwrkPacketsInfoModel(line);
				}
				// The round-trip summary is chosen in the same way, by the three words Minimum,
				// Maximum and Average all appearing on one line.
				if (line.indexOf("Minimum") > -1 && line.indexOf("Maximum") > -1 && line.indexOf("Average") > -1) {
					parseAndSetNetwrkDelayInfoModel(line);
				}
			}
			return true;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "runCommand", "", "", "Exception in running command.", ex);

			return false;
		} finally {
			CmonUtils.closeResource(new Object[] { cmonLog, process });// It will close Object . No need to
																		// check it is not null,
																		// it will handled while closing the Object. if
																		// Object is null then No issue.
		}
	}

	/**
	 * Parsing Command Ouput and set into Model
	 * 
	 * @param commandOutPut
	 */
	private void parseAndSetNetwrkDelayInfoModel(String commandOutPut) {
		cmonLog.debugLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "method called, command output is = . " + commandOutPut);
		try {
			// For "    Minimum = 1ms, Maximum = 3ms, Average = 2ms" the text between the first "=
			// " and the first "ms" gives "1".
			String minNetworkDealy = commandOutPut.substring(commandOutPut.indexOf("=") + 2, commandOutPut.indexOf("ms"));
			cmonLog.debugLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "minNetworkDealy Value Parsed from Command Ouput and set into model is " + minNetworkDealy);
			modelObjNetworkDelay.setMinNetworkDelay(Double.parseDouble(minNetworkDealy.trim()));
			// The offset of 10 skips "Maximum = ", and minus 4 drops "ms, ", giving "3" for the
			// example line.
			String maxNetworkDealy = commandOutPut.substring(commandOutPut.indexOf("Maximum") + 10, commandOutPut.indexOf("Average") - 4);
			cmonLog.debugLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "maxNetworkDealy Value Parsed from Command Ouput and set into model is " + maxNetworkDealy);
			modelObjNetworkDelay.setMaxNetworkDelay(Double.parseDouble(maxNetworkDealy.trim()));
			// The offset of 10 skips "Average = ", and dropping the final two characters removes
			// "ms", giving "2".
			String avgNetworkDealy = commandOutPut.substring(commandOutPut.indexOf("Average") + 10, commandOutPut.length() - 2);
			cmonLog.debugLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "avgNetworkDealy Value Parsed from Command Ouput and set into model is " + avgNetworkDealy);
			modelObjNetworkDelay.setAvgNetworkDelay(Double.parseDouble(avgNetworkDealy.trim()));

		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "parseAndSetNetwrkDelayInfoModel", "", "", "Exception in parsing command output", ex);

		}
	}

	/**
	 * * Parsing Command Output and set into Model
	 * 
	 * @param commandOutPut
	 */
	private void parseAndSetNtwrkPacketsInfoModel(String commandOutPut) {
		cmonLog.debugLog(className, "parseAndSetNtwrkPacketsInfoModel", "", "", "method called, command output is = . " + commandOutPut);
		try {
			// For "    Packets: Sent = 4, Received = 3, Lost = 1 (25% loss)," the offset of 11
			// skips "Received = " and minus 2 drops ", ", giving "3".
			String totalPacketRecvd = commandOutPut.substring(commandOutPut.indexOf("Received") + 11, commandOutPut.indexOf("Lost") - 2);
			cmonLog.debugLog(className, "parseAndSetNtwrkPacketsInfoModel", "", "", "Total Packet recieved And Set Into Model is " + totalPacketRecvd.trim());
			modelObjNetworkDelay.setTotalPacketRecvd(Integer.parseInt(totalPacketRecvd.trim()));
			// The text between "(" and two characters before "loss" removes "% ", giving "25" as
			// the loss percentage.
			String totalPacketLostPer = commandOutPut.substring(commandOutPut.indexOf("(") + 1, commandOutPut.indexOf("loss") - 2);
			cmonLog.debugLog(className, "parseAndSetNtwrkPacketsInfoModel", "", "", "Total Packet lost Pct And set Into Model is " + Double.parseDouble(totalPacketLostPer.trim()));
			modelObjNetworkDelay.setNetworkPacketLost(Double.parseDouble(totalPacketLostPer.trim()));
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "parseAndSetNtwrkPacketsInfoModel", "", "", "Exception in parsing Packet Info", ex);

		}
	}

	/**
	 * Main method of cm_windows_networkdelay_stats.
	 * 
	 * @param args
	 */

	public static void main(String[] args) {

		cm_windows_networkdelay_stats monObj = new cm_windows_networkdelay_stats();

		// Main mode wraps standard output as the client stream, so each sample line that sendData
		// writes appears on the console.
		monObj.isFromMain = true;
		// Create a dummy connection.
		monObj.outToClient = new DataOutputStream(System.out);

		// If parsing fails, main ends without running any sample.
		if (monObj.parseOption(args)) // It will prepare local vaiables.
			monObj.runOnce();

	}

}
