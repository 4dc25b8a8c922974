/*
 * Connects to a database using options parsed from a command-line style argument list, then either
 * samples order statistics in an endless loop or builds a one-off report for a date and time
 * range. The stand-alone path runs main, and the hosted path runs startMonitor, which takes its
 * arguments either from a Server or from a MonitorExecutor. parseOption must run first, because it
 * fills the shared DBConfiguration and the report and revenue fields that runOnce and createReport
 * read. runOnce hands each sample to OracleDBModel and sends the printed result, and when anything
 * fails it goes through restartMonitor, which waits, reconnects and calls runOnce again.
 * createReport sends either a single report or hourly slot reports followed by an aggregate line,
 * then closes the connection and the monitor.
 */
package com.dorrerio.monitoring.custom.oracle_atg_db;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.DBConfiguration;
import com.dorrerio.monitoring.common.DBConnectionFactory;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * parseOption fills the fields below, and runOnce or createReport then reads them, so an instance
 * is used for one parse followed by one run.
 */
public class cm_oracledb_atg_order_stats extends cm_generic_monitor {

	/**
	 * Sampling period and retry wait, in milliseconds; the -i option is given in seconds and
	 * multiplied by 1000 when parsed.
	 */
	private long interval = 60 * 5 * 1000L; // 5 minutes

	/**
	 * The same object is handed to the connection factory in every constructor and is filled later
	 * by parseOption, then given a driver and URL by runOnce or createReport.
	 */
	DBConfiguration configuration = new DBConfiguration();
	DBConnectionFactory connectionFactory = null;

	/**
	 * Set by restartMonitor before it reconnects, so that initiateConnection logs a failure
	 * instead of closing the monitor; runOnce clears it after the next completed loop pass.
	 */
	private boolean retryFlag;

	/**
	 * Held per instance, so each monitor keeps its own value. This class only ever sets it to
	 * true.
	 */
	private boolean isCallAsReport = false;
	/**
	 * Kept as the user typed it once DATE_FORMAT accepts it, and required whenever -R is given.
	 */
	private String reportDate = ""; // eg. 5-oct-2015
	/**
	 * With these defaults the report spans the whole day; parseOption rejects a start time later
	 * than the end time.
	 */
	private String reportStartTime = "12:00:00 AM"; // eg. 12:00:00 AM
	private String reportEndTime = "11:59:59 PM"; // eg. 11:59:59 PM
	/**
	 * True only when -v is HOURS, which makes createReport run one query per hour instead of a
	 * single query for the range.
	 */
	private boolean reportViewBy = false;

	/**
	 * Used only to check the -d value; the text that is stored is the original, not a reformatted
	 * one.
	 */
	private DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy");
	/**
	 * Parses time of day only, so every parsed value lands on the same base day and comparisons
	 * depend on the time alone; it also formats the hourly slot boundaries in createReport.
	 */
	private DateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm:ss aaa");

	/**
	 * Range 0 to 2 after parsing; above 0 it turns on the extra debug lines, and 2 also logs the
	 * slot timestamps in createReport.
	 */
	private int debugLevel = 0;

	/**
	 * Opened by initiateConnection and closed by closeConnection, which does not reset it to null.
	 */
	private Connection con = null;

	/**
	 * Rebuilt on every runOnce or createReport call around the connection that is current at that
	 * moment.
	 */
	private OracleDBModel resultDB = null;
	/**
	 * Milliseconds, derived from -T in seconds and copied into the configuration.
	 */
	private long delayInterval;
	/**
	 * Passed only to the query loader in runOnce; createReport builds its query loader without it.
	 */
	private boolean perfData = false;
	
	/**
	 * These two values reach OracleDBModel unchanged, and each is 0 when its option is missing or
	 * cannot be parsed.
	 */
	private double targetRevenue = 0.0;
	private double lastYearRevenue = 0.0;

  /**
   * Stays null with the no-argument constructor, in which case printData writes no sample markers.
   */
  private MonParameters monParam = null;
	/**
	 * Inbound constructor: keeps the server so that startMonitor can take its output stream and
	 * argument string from it.
	 */
	public cm_oracledb_atg_order_stats (Server server) {
		className = "cm_oracledb_atg_order_stats";
		debugLogfileName = "cm_oracledb_atg_order_stats_debug";
		errorLogfileName = "cm_oracledb_atg_order_stats_error";
		this.server = server;
		
		configureLogsAndParam(server.monParameters);
		monParam = server.monParameters;
		connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
	}

	/**
	 * Used by main; logging is configured without monitor parameters.
	 */
	public cm_oracledb_atg_order_stats () {
		className = "cm_oracledb_atg_order_stats";
		debugLogfileName = "cm_oracledb_atg_order_stats_debug";

		errorLogfileName = "cm_oracledb_atg_order_stats_error";

		configureLogsAndParam(null);
		connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
	}

  /**
   * Outbound constructor: startMonitor reads the argument string from this executor.
   */
  public cm_oracledb_atg_order_stats (MonitorExecutor executor) {
    className = "cm_oracledb_atg_order_stats";
    debugLogfileName = "cm_oracledb_atg_order_stats_debug";

    errorLogfileName = "cm_oracledb_atg_order_stats_error";
    this.executor = executor;
    
    configureLogsAndParam(executor.getMonParameters());
    monParam = executor.getMonParameters();
    connectionFactory = new DBConnectionFactory(cmonLog, cmonUtils, configuration);
  }
	/**
	 * Reads every option into the fields and the configuration, then checks the time range and the
	 * mandatory options, returning false on any exception so that the caller does not start
	 * sampling or reporting.
	 */
	@Override
	public boolean parseOption(String[] args) {

		cmonLog.debugLog(className, "parseOption", "", "", "Method Called."+args.length);
		try {

			// One flag per option, handed to getAndCheckOptArg along with the option character.
			boolean hostSet = false, portSet = false, userSet = false, pwdSet = false, dbNameSet = false, intervalSet = false, retrySet = false, dateSet = false, startTimeSet = false, endTimeSet = false, debugLevelSet = false, dbTypeSet = false, versionSet = false;
			int index = 0, c = 0;
			boolean delaySet = false;
			boolean targetRevSet = false;
			boolean lastYrRevSet = false;

			// Sized for exactly the 22 entries below, so adding an option means raising this size
			// and also extending the short option string.
			LongOpt[] longOpts = new LongOpt[22];
			longOpts[index++] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
			longOpts[index++] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
			longOpts[index++] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			longOpts[index++] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
			longOpts[index++] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'n');
			longOpts[index++] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longOpts[index++] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
			longOpts[index++] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
			longOpts[index++] = new LongOpt("isReport", LongOpt.NO_ARGUMENT, null, 'R');
			longOpts[index++] = new LongOpt("date", LongOpt.REQUIRED_ARGUMENT, null, 'd');
			longOpts[index++] = new LongOpt("startTime", LongOpt.REQUIRED_ARGUMENT, null, 's');
			longOpts[index++] = new LongOpt("endTime", LongOpt.REQUIRED_ARGUMENT, null, 'e');
			longOpts[index++] = new LongOpt("viewBy", LongOpt.REQUIRED_ARGUMENT, null, 'v');
			longOpts[index++] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
			longOpts[index++] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'E');
			longOpts[index++] = new LongOpt("dbType", LongOpt.REQUIRED_ARGUMENT, null, 't');
			longOpts[index++] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');
			longOpts[index++] = new LongOpt("isCart", LongOpt.NO_ARGUMENT, null, 'C');
			longOpts[index++] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			longOpts[index++] = new LongOpt("isPerf", LongOpt.NO_ARGUMENT, null, 'a');
			longOpts[index++] = new LongOpt("targetRev", LongOpt.REQUIRED_ARGUMENT, null, 'M');
			longOpts[index++] = new LongOpt("lastYrRev", LongOpt.REQUIRED_ARGUMENT, null, 'N');
			
			// A letter followed by a colon takes an argument; R, D, E, C and a are plain flags.
			Getopt g = new Getopt(className, args, "h:p:U:P:n:i:r:d:s:e:v:l:t:V:T:M:N:RDECa", longOpts);
			// Turns off Getopt's own error output, so an unknown option comes back as '?' and is
			// only logged.
			g.setOpterr(false);

			while ((c = g.getopt()) != -1) {

				switch (c) {
				case 'h':
					configuration.setHost(getAndCheckOptArg(hostSet, c, g));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting host = " + configuration.getHost());
					hostSet = true;
					break;
				case 'p':
					// A non-numeric port throws NumberFormatException, which is not caught here,
					// so the outer catch makes parseOption return false.
					configuration.setPort(Integer.parseInt(getAndCheckOptArg(portSet, c, g)));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting port = " + configuration.getPort());
					portSet = true;
					break;
				case 'U':
					configuration.setUser(getAndCheckOptArg(userSet, c, g));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting userName = " + configuration.getUser());
					userSet = true;
					break;
				case 'P':
					configuration.setPassword(getAndCheckOptArg(pwdSet, c, g));
					cmonLog.debugLog(className, "parseOption", "", "", "Setting password = ****");
					pwdSet = true;
					break;
				case 'n':
					configuration.setDbName(getAndCheckOptArg(dbNameSet, c, g));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Databse Name as = " + configuration.getDbName());
					dbNameSet = true;
					break;
				case 'i':
					String tmpInter = getAndCheckOptArg(intervalSet, c, g);
					intervalSet = true;
					// Seconds to milliseconds, so -i 60 gives 60000; text that is not a number
					// falls back to 300000, which is the same as the default.
					try { interval = Long.parseLong(tmpInter) * 1000L; } catch (NumberFormatException x) { cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing interval value so set interval = 300 sec.");  interval = 300000L;}
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval = " + interval);
					break;
				case 'r':
					String retryCount = getAndCheckOptArg(retrySet, c, g);
					// A non-numeric count falls back to 60, and so does a negative one on the next
					// line.
					try { maxRetryConnection = Integer.parseInt(retryCount); } catch (NumberFormatException x) {  maxRetryConnection =  60;}
					if (maxRetryConnection < 0) maxRetryConnection =  60;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the retry count = " + maxRetryConnection);
					break;
				case 'd':
					String date = getAndCheckOptArg(dateSet, c, g);
					// Parsed only to check the format; a failure is reported through usage.
					try { DATE_FORMAT.parse(date); }
					catch (Exception e) { usage("Caught exception " + e + " in validating date field - " + date); }

					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Date as = " + date);
					reportDate = date;
					dateSet = true;
					break;
				case 's':
					String startTime = getAndCheckOptArg(startTimeSet, c, g);
					try { TIME_FORMAT.parse(startTime); }
					catch (Exception e) { usage("Wrong Start Time( " + startTime + "), User should give in following format = hh:mm:ss aaa"); }

					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting start time as = " + startTime);
					reportStartTime = startTime;
					startTimeSet = true;
					break;
				case 'e':
					String endTime = getAndCheckOptArg(endTimeSet, c, g);
					try { TIME_FORMAT.parse(endTime); }
					catch (Exception e) { usage("Wrong End Time( " + endTime + "), User should give in following format = hh:mm:ss aaa"); }

					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting end time as = " + endTime);
					reportEndTime = endTime;
					endTimeSet = true;
					break;
				case 'v':
					String viewBy = getAndCheckOptArg(reportViewBy, c, g);
					// The value is trimmed and compared without regard to case, so " hours " also
					// turns on the hourly report; any other value keeps the single-range report.
					if(viewBy.trim().equalsIgnoreCase("HOURS")) {
						reportViewBy = true;
					} else {
						cmonLog.errorLog(className, "parseOption", "", "", "Given value for viewBy option is = " + viewBy + ", so process will use default view option");
					}
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting view by = " + viewBy);
					break;
				case 'D':
					cmonConfig.addConfigParam("debugFlag", "on");
					// Raises the level to at least 1 but leaves a level of 2 alone, and a -l given
					// later still overrides it.
					if (debugLevel < 1) debugLevel = 1;
					if (debugLevel > 0) cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
					break;
				case 'R':
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting report flag on");
					isCallAsReport = true;
					break;
				case 'l':
					String inDebugLevel = getAndCheckOptArg(debugLevelSet, c, g);
					int debugLevelValue = 0;
					try {
						debugLevelValue = Integer.parseInt(inDebugLevel);
					} catch (Exception e) {
						cmonLog.stackTraceLog(className, "parseOption", "", "", "Caught Exception in validating the debug level " + inDebugLevel + " so setting the debug level as " + debugLevelValue, e);
						// Moves to the next option, so an unparsable -l leaves the earlier debug
						// level in place.
						continue;
					}

					if (debugLevelValue < 0) {
						cmonLog.errorLog(className, "parseOption", "", "", "The debug level is not valid, it is less than 0 so setting the debug level as 0");
						debugLevelValue = 0;
					}

					// The level is clamped to the range 0 to 2, so -l 5 becomes 2 and -l -3
					// becomes 0.
					if (debugLevelValue > 2) {
						cmonLog.errorLog(className, "parseOption", "", "", "The debug level is not valid, it is greater than 2 so setting the debug level as 2");
						debugLevelValue = 2;
					}

					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug level = " + debugLevelValue);
					debugLevel = debugLevelValue;
					break;
				case 'E':
					configuration.setPasswordEncrypted(true);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Given value of isPasswordEncrypted is = " + configuration.isPasswordEncrypted());
					break;
				case 't':
					configuration.setDbType(getAndCheckOptArg(dbTypeSet, c, g));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Given value of DBType is = " + configuration.getDbType());
					break;
				case 'V':
					configuration.setVersion(getAndCheckOptArg(versionSet, c, g));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Given value of version is = " + configuration.getVersion());
					versionSet = true;
					break;
				case 'C':
					configuration.setExecuteCartQuery(true);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Given value of execute cart query = " + configuration.isExecuteCartQuery());
					break;
				case 'T': 	// delay interval, given in seconds
					String tmpDelay = getAndCheckOptArg(delaySet, c, g);
					try {
							// Seconds to milliseconds, so -T 2 gives 2000.
							delayInterval = Long.parseLong(tmpDelay) * 1000 ;
					} catch (Exception e) {
						// Fallback of one second when the text is not a number.
						delayInterval = 1000;
						cmonLog.errorLog(className, "parseOption", "", "", "Delay Interval set by default as: - " + delayInterval);
					}
					configuration.setDelay(delayInterval);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the delay interval(ms)  = " + delayInterval);
					delaySet = true;
					break;
				case 'a': // enable perf data
					perfData = true;
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Perf data = "+perfData);
					break;
				case 'M':
					String inTargetRev = getAndCheckOptArg(targetRevSet, c, g);
					try {
						targetRevenue = Double.parseDouble(inTargetRev);
					} catch (Exception e) {
						cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing target revenue so setting default target revenue 0");
						targetRevenue = 0;
					}
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Target revenue = " + targetRevenue);
					break;
				case 'N':
					String inLastYrRev = getAndCheckOptArg(lastYrRevSet, c, g);
					try {
						lastYearRevenue = Double.parseDouble(inLastYrRev);
					} catch (Exception e) {
						cmonLog.errorLog(className, "parseOption", "", "", "Exception in parsing last year revenue so setting default revenue 0");
						lastYearRevenue = 0;
					}
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Last year revenue = " + lastYearRevenue);
					break;
				// Getopt returns this for an option it does not know, because error output was
				// turned off above.
				case '?':
					cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
					break;
				}
			}

			//Time Validation
			Calendar calStart = Calendar.getInstance();
			// Parses the given times, or the defaults, onto the same base day, so the millisecond
			// comparison orders them by time of day; equal times are accepted.
			Calendar calEnd = Calendar.getInstance();

			calStart.setTime(TIME_FORMAT.parse(reportStartTime));
			calEnd.setTime(TIME_FORMAT.parse(reportEndTime));

			if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
				usage("Start time cannot be greater than end time");
			}

			// Host, port, user, password and database name are required in every mode.
			if (!hostSet || !portSet || !userSet || !pwdSet || !dbNameSet) usage("Mandatory option " + "-h/--host <Host>, -p/--port <port number>, -U/--user <User Name> -P/--pwd <Password> -n/--dbName <DB Name>");
			// A date is required only in report mode.
			if (isCallAsReport && !dateSet) usage("Mandatory option " + "-d/--date <Date> with -R/--isReport");

		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", ex);
			logEvent("Critical", "Error in Parsing arguments");
			return false;
		}

		return true;
	}

	/**
	 * Errors are logged and not rethrown, which lets initiateConnection call this before every
	 * reconnect, even when no connection exists yet.
	 */
	public void closeConnection() {
		cmonLog.debugLog(className, "closeConnection", "", "", "Method called");
		try {
			//close the database connection
			if (con != null) con.close();
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exception in closing the database connection.", e);
		}
	}

	/**
	 * Logs the message and the full option list as Critical events, then closes the monitor; it
	 * does not throw, so callers must return on their own after calling it.
	 */
	@Override
	public void usage(String s) {
		logEvent("Critical", s);
		logEvent("Critical", "Usage - java " + className + " -h/--host <Host>, -p/--port <port number>, -U/--user <User Name>, -P/--pwd <Password>, -n/--dbName <DB Name>" +
				", -i/--interval <Interval in milli-seconds>, -r/--maxRetryCount <retry count>, -D/--isDebug <to enable debug log>" +
				", -R/--isReport <enable report flag>, -s/--startTime <start time of report generation>, -e/--endTime <end time of report generation>" +
				", -v/--viewBy <view by hours>, -V/--version <Version>, -d/--date <Report date>, -T/--delayTime <delay Interval>, -M/--targetRev <Target revenue>, -N/--lastYrRev <Last year revenue>" +
				", -a/--isPerf <enable perf data flag>, -l/--debugLevel <debug level>, -E/--isEncryptPwd <enable password encryption>, -t/--dbType <Database type>, -C/--isCart <enable cart query>");

		closeMonitor();
	}

	/**
	 * Closes any previous connection and asks the factory for a new one. Callers test con for null
	 * rather than the return value.
	 */
	private boolean initiateConnection() {
		cmonLog.debugLogAlways(className, "initiateConnection", "", "", "method called with configuration = " + configuration);

		try {
			closeConnection();
			con = connectionFactory.getConnection();
		}
		catch (SQLException ex) {
			// A first attempt that fails ends the monitor; during a retry the failure is only
			// logged, and the method still returns true.
			if (!retryFlag) {
				logEvent("Critical", "Exception in establishing connection with server.");
				cmonLog.stackTraceLog(className, "initConnection", "", "", "Exception is coming in making connection to database server = ", ex);
				closeMonitor();
				return false;
			} else {
				cmonLog.debugLogAlways(className, "initConnection", "", "", "Error is coming to make connection Error Code is: " + ex.getErrorCode() + " and SQL state is :" + ex.getSQLState());
				cmonLog.errorLog(className, "createConnection", "", "", "unable to create connection, trying from restartMonitor.");
			}
		}
		catch (Exception ex) {
			if (!retryFlag) {
				cmonLog.stackTraceLog(className, "initConnection", "", "", "Exception is coming in making connection to database server ", ex);
				closeMonitor();
				return false;
			} else cmonLog.errorLog(className, "createConnection", "", "", "unable to create connection , trying from restartMonitor.");
		}
		return true;
	}

	/**
	 * Waits one interval, stops if the test is over or the retry limit is reached, and otherwise
	 * reconnects and calls runOnce again.
	 */
	public void restartMonitor() {
		cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Method started for retry count = " + (currRetry + 1));

		try {
			// The wait comes before any reconnect, so a lost connection is retried at most once
			// per interval.
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			cmonLog.errorLog(className, "restartMonitor", "", "", "Exception in retryInterval.");
		}
		if (isTestOver()) {
			cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Test is over = " + strTestRun);
			closeConnection();
			closeMonitor();
			return;
		}
		retryFlag = true;
		// With a limit of 3, retries run while currRetry is 0, 1 and 2, and the fourth call finds
		// 3 and closes the monitor; with a limit of 0 the first failure closes it.
		if (currRetry >= maxRetryConnection) {
			cmonLog.errorLog(className, "restartMonitor", "", "", "Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
			closeConnection();
			closeMonitor();
			return;
		}

		currRetry++;
		cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Making a new connection.");
		initiateConnection();
		cmonLog.debugLogAlways(className, "restartMonitor", "", "", "Calling RunOnce method again.");
		// runOnce is called from inside the failing call, so each retry adds another runOnce and
		// restartMonitor pair to the stack.
		runOnce();
	}

	/**
	 * Sends one sample; if sending throws, the connection and the monitor are closed.
	 */
	private void printData() {
		if (debugLevel > 0) cmonLog.debugLogAlways(className, "printData", "", "", "Method started");
		try {
			String result = resultDB.printResult(configuration);
			// The BEGIN and END markers wrap the sample only when more than one sample is
			// configured, and they are still sent when the result is null.
			if(monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_BEGIN\n"); 	
			if (result != null) {
				if (debugLevel > 0) cmonLog.debugLogAlways(className, "printData", "", "", "Result = " + result);
				sendData(result);
			}
			if(monParam != null && monParam.getNumSamples() > 1) sendData("SAMPLE_END\n"); 
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "printData", "", "", "Connection closed by Netstorm -", ex);
			logEvent("Critical", "Connection closed by netstorm");
			closeConnection();
			closeMonitor();
		}
	}

	/**
	 * Loads the query configuration, connects, then loops: executes, prints, and sleeps the rest
	 * of the interval until the test is over; any exception goes to restartMonitor.
	 */
	@Override
	public void runOnce() {
		cmonLog.debugLogAlways(className, "runOnce", "", "", "method called");
		// Reloaded on every call, including each retry from restartMonitor.
		ATGDBQuery query = new ATGDBQuery(configuration.getDbType(), cmonLog, cmonConfig, perfData);
			if(!query.loadbQueryFromConfig()) {
			cmonLog.debugLogAlways(className, "runOnce", "", "", "Unable to read query configuration file successfully. so closing monitor.");
			logEvent("Critical", "Unable to read query configuration file successfully. so closing monitor.");
			closeConnection();
			closeMonitor();
			return;
		}
		// The driver and URL come from the query configuration for the given database type, so
		// they must be set before initiateConnection runs.
		configuration.setDriver(query.getDriver());
		configuration.setUrl(query.getURL());
		
		cmonLog.debugLog(className, "runOnce", "", "", "Driver : " + configuration.getDriver() + " , URL : " + configuration.getUrl() + " for DB type : " +configuration.getDbType());
		initiateConnection();
		// A failed first connection has already closed the monitor inside initiateConnection;
		// usage logs the reason as well.
		if (con == null) {
			usage("Connection is not establised for Oracle Server (" + configuration + ")");
			return;
		}

		try {
			long lastQueriedTime = -1;
			// The model gets the interval in milliseconds here; after each pass, setInterval
			// passes it the length of the coming gap in minutes.
			resultDB = new OracleDBModel(con, interval, cmonLog, debugLevel, configuration.getDbType(), query, configuration, targetRevenue, lastYearRevenue);
			while (true) {
				if (isTestOver()) {
					closeConnection();
					closeMonitor();
					return;
				}

				// A sample is printed only when the model reports success; a failed query does not
				// end the loop.
				if (resultDB.execteQueryAndCalcValues()) printData();

				// The retry state is cleared after any pass, whether or not the query succeeded.
				if (retryFlag) {
					if (debugLevel > 0) cmonLog.debugLogAlways(className, "runOnce", "", "", "All Required data collected and printed Successfully after recreating a new connection. Making retry flag to false and retry count to 0 again.");
					retryFlag = false;
					currRetry = 0;
				} else {
					if (debugLevel > 0) cmonLog.debugLogAlways(className, "runOnce", "", "", "All Required data collected and printed Successfully.No connection failure Occured .");
				}

				lastQueriedTime = resultDB.getLastQueriedTime(); //in ms
					if (debugLevel > 0) cmonLog.debugLogAlways(className, "runOnce", "", "", "Last Query execution Time = " + lastQueriedTime + " ms.");
				// For example, with a 300000 ms interval and a query time of 20000 ms, sleepTime
				// is 280000; if midnight is 120000 ms away the loop sleeps 120000 and sets the
				// interval to 2.0, and otherwise it sleeps 280000 and sets it to 5.0.
				if (lastQueriedTime > 0) {
						long milliBeforeMidnight = resultDB.getMilliBeforeMidnight();
						long sleepTime = interval - lastQueriedTime;
						// When midnight comes before the next regular sample, the loop sleeps only
						// until midnight, so that the next sample starts on the new day.
						if ((milliBeforeMidnight <= (sleepTime)) && (milliBeforeMidnight > 0)) {
							cmonLog.debugLogAlways(className, "runOnce", "", "", "Last executed query has taken time = " + lastQueriedTime + " ms amd remaining mid night time is = " + milliBeforeMidnight + " ms, so thread will sleep for = " + sleepTime + " ms.");
							resultDB.setInterval((milliBeforeMidnight / 60000.0));
							Thread.sleep(milliBeforeMidnight);
							
						} else if (sleepTime > 0 && sleepTime <= interval) {
							// Query time was shorter than the interval, so the sleep uses up the
							// rest of it.
							if (debugLevel > 0) cmonLog.debugLogAlways(className, "runOnce", "", "", "Last executed query has taken time = " + lastQueriedTime + " ms. so thread will sleep for = " + sleepTime + " ms.");
							resultDB.setInterval((interval / 60000.0));
							Thread.sleep(sleepTime);
							
						} else {
							// The query took at least one interval, so the next sample starts at
							// once; a query time of 360000 ms sets an interval of 6.0.
							if (debugLevel > 0) cmonLog.debugLogAlways(className, "runOnce", "", "", "Last executed query has taken time = " + lastQueriedTime + " ms is greater then interval(" + interval + " ms), so monitor will not sleep and excute another query for next sample.");
							resultDB.setInterval((lastQueriedTime / 60000.0));
						}
					} else {
						
						// A query time of zero or less leaves nothing to subtract, so the loop
						// sleeps the full interval.
						resultDB.setInterval((interval / 60000.0));
						if (debugLevel > 0) cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping for = " + interval);
						Thread.sleep(interval);
					}
			}
		} catch (Exception ex) {
			// Any failure lands here, including an interrupted sleep, and leads to a reconnect
			// through restartMonitor.
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", ex);
			logEvent("Critical", "Connection with java process is disconnected. Retrying with " + (currRetry + 1));
			restartMonitor();
		}
	}

	/**
	 * Starts the order totals at 0.0 for keys 0, 2 to 6, 8 and 9; generateAggregateReport reads
	 * exactly these keys, so removing one breaks the aggregate line.
	 */
	private HashMap<Integer, Double> getAggOrderReportMap() {

		HashMap<Integer, Double> mapKeys = new HashMap<Integer, Double>(14);

		mapKeys.put(0, 0.0);// total order

		mapKeys.put(2, 0.0);
		mapKeys.put(3, 0.0);
		mapKeys.put(4, 0.0);
		mapKeys.put(5, 0.0);
		mapKeys.put(6, 0.0);
		mapKeys.put(8, 0.0);
		mapKeys.put(9, 0.0);

		return mapKeys;
	}

	/**
	 * Holds the same eight keys as the order map, with revenue totals.
	 */
	private HashMap<Integer, Double> getAggRevenueReportMap() {

		HashMap<Integer, Double> mapKeys = new HashMap<Integer, Double>(14);

		mapKeys.put(0, 0.0);// total revenue

		mapKeys.put(2, 0.0);
		mapKeys.put(3, 0.0);
		mapKeys.put(4, 0.0);
		mapKeys.put(5, 0.0);
		mapKeys.put(6, 0.0);
		mapKeys.put(8, 0.0);
		mapKeys.put(9, 0.0);

		return mapKeys;
	}

	/**
	 * Report mode: connects once, sends either a single-range report or hourly slot reports
	 * followed by an aggregate line, then always closes the connection and the monitor.
	 */
	private void createReport() {

		if (debugLevel > 0) cmonLog.debugLogAlways(className, "createReport", "", "", "method called");
		try {
			StringBuffer sb = new StringBuffer();
			
			// This query loader is built without the perf data flag that runOnce passes.
			ATGDBQuery query = new ATGDBQuery(configuration.getDbType(), cmonLog, cmonConfig);
			if(!query.loadbQueryFromConfig()) {
				cmonLog.debugLogAlways(className, "runOnce", "", "", "Unable to read query configuration file successfully. so closing monitor.");
				logEvent("Critical", "Unable to read query configuration file successfully. so closing monitor.");
				closeConnection();
				closeMonitor();
				return;
			}
			configuration.setDriver(query.getDriver());
			configuration.setUrl(query.getURL());
			initiateConnection();
			
			if (con == null) {
				usage("Connection is not establised for Oracle Server (" + configuration + ")");
				return;
			}
			
			// The model is built the same way as in runOnce, with the same interval and revenue
			// values.
			resultDB = new OracleDBModel(con, interval, cmonLog, debugLevel, configuration.getDbType(), query, configuration, targetRevenue, lastYearRevenue);
			
			
			// One query covers the whole range, and a failure sends a short notice instead of a
			// report.
			if (!reportViewBy) {
				if (debugLevel > 0) cmonLog.debugLogAlways(className, "createReport", "", "", "View By Option is off, so report will generator from = " + reportStartTime + ", to = " + reportEndTime + " for date = " + reportDate);

				if (resultDB.execteQueryAndGenerateReport(reportDate, reportStartTime, reportEndTime)) {
					// The aggregate maps are null because nothing is totalled across slots in this
					// mode.
					resultDB.printReport(reportDate, reportStartTime, reportEndTime, sb, null, null);
					if (debugLevel > 0) cmonLog.debugLogAlways(className, "createReport", "", "", "Sending Report = " + sb.toString());
					sendData(sb.toString());

				}
				else {
					cmonLog.errorLog(className, "createReport", "", "", "Report is not created from = " + reportStartTime + ", to = " + reportEndTime + " for date = " + reportDate);
					sendData("Report is not created, check error logs...\n");
				}
			} else {

				// Both ends fall on the same base day, so adding hours to the start and comparing
				// it with the end works on time of day alone.
				Date calStartTime = TIME_FORMAT.parse(reportStartTime);
				Date calEndTime = TIME_FORMAT.parse(reportEndTime);

				if (debugLevel > 0) cmonLog.debugLogAlways(className, "createReport", "", "", "View By Option is \"hours\", so hourly report will generated from = " + reportStartTime + ", to = " + reportEndTime + " for date = " + reportDate);
				HashMap<Integer, Double> revenueMap = getAggRevenueReportMap();
				HashMap<Integer, Double> orderMap = getAggOrderReportMap();

				String tmpStartTime = reportStartTime, tmpEndTime;
				String date = reportDate;

				// one report query per hour, the last slot ends at the report end time
				while (calStartTime.compareTo(calEndTime) < 0) {
					// From 10:00:00 AM to 12:30:00 PM the slots are 10 to 11, 11 to 12, and 12:00
					// to 12:30; equal start and end times run no slot, and the aggregate line then
					// holds only zeros.
					calStartTime = new java.util.Date(calStartTime.getTime() + 3600000L);
					if (debugLevel > 1) cmonLog.debugLogAlways(className, "createReport", "", "", "calStartTime = " + calStartTime.getTime() + " calEndTime.getTime() = " + calEndTime.getTime());
					// The last slot is cut off at the end time, so no slot runs past it.
					if (calStartTime.compareTo(calEndTime) >= 0) tmpEndTime = TIME_FORMAT.format(calEndTime.getTime());
					else tmpEndTime = TIME_FORMAT.format(calStartTime.getTime());

					if (debugLevel > 0) cmonLog.debugLogAlways(className, "createReport", "", "", "Executing report query from = " + tmpStartTime + ", to = " + tmpEndTime + " for date = " + date);
					// A slot whose query fails is skipped without any notice, and its values are
					// missing from the totals.
					if (resultDB.execteQueryAndGenerateReport(date, tmpStartTime, tmpEndTime))
						resultDB.printReport(date, tmpStartTime, tmpEndTime, sb, orderMap, revenueMap);

					// Each slot starts where the previous one ended, so the slots cover the range
					// with no gap.
					tmpStartTime = tmpEndTime;
				}
				StringBuffer sbAggregateReport = new StringBuffer();
				generateAggregateReport(sbAggregateReport, revenueMap, orderMap);
				sb.append(sbAggregateReport.toString());
				if (debugLevel > 0) cmonLog.debugLogAlways(className, "createReport", "", "", "Sending Report = " + sb.toString());
				sendData(sb.toString());
			}

			// Report mode is one-shot, so after sending, the connection and the monitor are
			// closed.
			closeConnection();
			closeMonitor();
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "createReport", "", "", "Connection with java process is disconnected", ex);
			closeConnection();
			closeMonitor();
		}
	}

	/**
	 * Appends one line: the date, the start time, the end time, eight order totals and eight
	 * revenue totals. Orders are rounded to the nearest whole number, while revenue is truncated,
	 * so 1234.7 appears as 1235 for orders and 1234 for revenue.
	 */
	private void generateAggregateReport(StringBuffer report, HashMap<Integer, Double> revenueMap, HashMap<Integer, Double> orderMap) {
		if (debugLevel > 0) cmonLog.debugLogAlways(className, "generateAggregateReport", "", "", "method called. Revenue MAp " + revenueMap.toString() + ", Order Map = " + orderMap);

		report
				.append("#Aggregate Report:\n "
						+
						reportDate + ", " + reportStartTime + ", " + reportEndTime + ", " +
						+ Math.round(orderMap.get(0)) + ", " + Math.round(orderMap.get(2)) + ", " + Math.round(orderMap.get(3)) + ", " + Math.round(orderMap.get(4)) + ", " + Math.round(orderMap.get(5)) + ", " + Math.round(orderMap.get(6)) + ", "
						+ Math.round(orderMap.get(8)) + ", " + Math.round(orderMap.get(9)) + ", " +
						+ revenueMap.get(0).longValue() + ", " + revenueMap.get(2).longValue() + ", " + revenueMap.get(3).longValue() + ", " + revenueMap.get(4).longValue() + ", " + revenueMap.get(5).longValue() + ", " + revenueMap.get(6).longValue() + ", "
						+ revenueMap.get(8).longValue() + ", " + revenueMap.get(9).longValue() +
						"\n");

	}

	/**
	 * Stand-alone entry: the output goes to standard output, and nothing runs when parsing fails.
	 */
	public static void main(String[] args) {

		cm_oracledb_atg_order_stats oracleOrderStats = new cm_oracledb_atg_order_stats();
		oracleOrderStats.isFromMain = true;
		oracleOrderStats.outToClient = new DataOutputStream(System.out);
		if (oracleOrderStats.parseOption(args)) {
			if (oracleOrderStats.isCallAsReport) oracleOrderStats.createReport();
			else oracleOrderStats.runOnce();
		}
	}

	/**
	 * Hosted entry: picks the argument string from the server (inbound) or the executor
	 * (outbound), parses it and starts report or sampling mode.
	 */
	@Override
	public void startMonitor() {
		try{
			cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");
			isFromMain = false;
			String args = null;
			// Only the inbound case sets outToClient here, taking it from the server.
			if(server != null) { //inbound case
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread args = "+server.monParameters.cmdArgs);
				outToClient = server.outTOClient;
				args = server.monParameters.cmdArgs;
			}else {
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread args = "+executor.getMonParameters().cmdArgs);//Outbound case
				args = executor.getMonParameters().cmdArgs;
			}
			
			// The single argument string is split into an array before parsing; if parsing fails,
			// the monitor is closed.
			if(parseOption(cmonUtils.convertStringTOStringArray(args))) {
				if (isCallAsReport) createReport();
				else runOnce();
			}else {
				closeMonitor();	
			}
		}catch(Exception e) {
			// Exceptions are only logged here, and the monitor is not closed at this point.
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
		}
	}
}
