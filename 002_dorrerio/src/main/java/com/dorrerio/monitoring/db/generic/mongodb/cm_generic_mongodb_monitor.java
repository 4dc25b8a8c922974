/*
 * Collects MongoDB statistics for a monitoring agent and writes them as text lines to the client
 * stream. getopt-style arguments are parsed into a MongoDBProperty, and a JSON monitor
 * configuration is parsed into a MongoDBConfiguration. A factory picks a MongoDBExecutor by the
 * configuration type. The class then either answers one request with getDataOnce or, through
 * startMonitor and runOnce, samples every interval until the test is over. The required order is
 * parseOption, then JSON parsing, then setTierServerData, then executor initialize and
 * setAndExecuteCmd, then reading the executor's current vector map, then clearing it and closing
 * the client. confProp, dbConfig and dbExecutor are shared fields that these steps rewrite in
 * turn.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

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
import java.util.HashMap;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Extends cm_generic_monitor, whose inherited fields (newMonParam, outToClient, interval,
 * vecHierarchy, cmonLog and others) are read and written throughout.
 */
public class cm_generic_mongodb_monitor extends cm_generic_monitor{

	/**
	 * Filled by parseOption, then rewritten by setTierServerData (tier, server) and by
	 * fetchServerName (host and credentials per index), so its contents depend on which of these
	 * has already run.
	 */
	private MongoDBProperty confProp = null;
	private MongoDBConfiguration dbConfig = null;
	/**
	 * Replaced with a new factory object on every getDataOnce and runOnce call; the finally blocks
	 * of both close its client.
	 */
	private MongoDBExecutor dbExecutor = null;
	/**
	 * Records that -X was given; it is passed to getAndCheckOptArg as the seen-flag for -X and to
	 * executor initialize. Unlike the local flags in parseOption it is a field, so its value
	 * carries over between parseOption calls on the same object.
	 */
	private boolean isVecPrefix = false;
	/**
	 * Raw argument string taken from the monitor parameters; only startMonitor turns it into an
	 * array and parses it.
	 */
	private String cmdArguMent = null;

	/**
	 * Agent-server entry point: takes the monitor parameters and the output stream from the server
	 * before setting up logs.
	 */
	public cm_generic_mongodb_monitor(Server server) 
	{
		className = "cm_generic_mongodb_monitor";
		debugLogfileName = "cm_generic_mongodb_monitor_debug";
		errorLogfileName = "cm_generic_mongodb_monitor_error";
		confProp = new MongoDBProperty();
		this.server = server;

		newMonParam = server.monParameters;
		cmdArguMent = newMonParam.cmdArgs;

		outToClient = server.outTOClient;

		// Called last, once newMonParam and the log file names are in place.
		configureLogsAndParam(newMonParam);
	}

	/**
	 * Executor-driven entry point; unlike the server constructor it does not assign outToClient
	 * here.
	 */
	public cm_generic_mongodb_monitor(MonitorExecutor executor) 
	{
		className = "cm_generic_mongodb_monitor";
		debugLogfileName = "cm_generic_mongodb_monitor_debug";
		errorLogfileName = "cm_generic_mongodb_monitor_error";
		confProp = new MongoDBProperty();
		this.executor = executor;

		newMonParam = executor.getMonParameters();
		cmdArguMent = newMonParam.cmdArgs;

		configureLogsAndParam(newMonParam);
	}

	/**
	 * Used by main, which has no monitor parameters, so null is passed for them.
	 */
	public cm_generic_mongodb_monitor() 
	{
		className = "cm_generic_mongodb_monitor";
		debugLogfileName = "cm_generic_mongodb_monitor_debug";
		errorLogfileName = "cm_generic_mongodb_monitor_error";
		confProp = new MongoDBProperty();
		configureLogsAndParam(null);
	}

	/**
	 * Takes ready-made utility, log and config objects and skips configureLogsAndParam;
	 * newMonParam and cmdArguMent are not assigned here.
	 */
	public cm_generic_mongodb_monitor(CmonUtils cmonUtils, CmonLog cmonLog, CmonConfig cmonConfig)
	{
		className = "cm_generic_mongodb_monitor";
		debugLogfileName = "cm_generic_mongodb_monitor_debug";
		errorLogfileName = "cm_generic_mongodb_monitor_error";
		confProp = new MongoDBProperty();
		this.cmonUtils = cmonUtils;
		this.cmonLog = cmonLog;
		this.cmonConfig = cmonConfig;
	}

	/**
	 * Splits the combined host, port, user, password and auth database strings into per-instance
	 * arrays using the separator. The split happens only when all five values are non-empty;
	 * otherwise the arrays keep whatever they held. For example, host "h1,h2" with separator ","
	 * gives ["h1","h2"]. String.split treats the separator as a regular expression. The method
	 * returns false only when an exception is thrown, such as from a null separator.
	 */
	private boolean parseOptionForSN()
	{
		String methodName = "parseOptionForSN";

		try
		{
			String seperator = confProp.getSeperator();

			if(confProp.getHost() != null && confProp.getHost().length() > 0 && confProp.getPort() != null && confProp.getPort().length() > 0 && confProp.getUserName() != null && confProp.getUserName().length() > 0 && confProp.getPassword() != null && confProp.getPassword().length() > 0 && confProp.getAuthDatabase() != null && confProp.getAuthDatabase().length() > 0)
			{
				confProp.setHostArr(confProp.getHost().split(seperator));
				confProp.setPortArr(confProp.getPort().split(seperator));
				confProp.setUserNameArr(confProp.getUserName().split(seperator));
				confProp.setPasswordArr(confProp.getPassword().split(seperator));
				confProp.setAuthDatabaseArr(confProp.getAuthDatabase().split(seperator));
			}

			return true;
		}catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in parsing arguments for servername - "+e);
			return false;
		}
	}

	/**
	 * Method to get ServerName
	 */
	private String fetchServerName() 
	{
		String methodName = "fetchServerName";

		// Accumulates one "value,value" pair per server entry, each followed by the separator.
		StringBuffer sb = new StringBuffer();

		try
		{
			parseOptionForSN();

			String seperator = confProp.getSeperator();

			// Loop count comes from the server list, not the host list; index i is used for both,
			// so the host-side arrays need at least as many entries as the server list. An
			// out-of-range index lands in the catch block.
			String[] inputServerArr = confProp.getServer().split(seperator);

			for(int i = 0; i < inputServerArr.length; i++)
			{
				// With a monitor config request, each index queries a live instance to get its
				// name; without one, the configured server text is echoed.
				if(confProp.getMonitorConfigRequest() != null && confProp.getMonitorConfigRequest().length() > 0)
				{
					if(confProp.getHostArr() != null && confProp.getPortArr() != null && confProp.getUserNameArr() != null && confProp.getPasswordArr() != null && confProp.getAuthDatabaseArr() != null)
					{
						// All five arrays must have equal length; on a mismatch the index gets
						// "NaN,NaN" and an error is logged.
						if(confProp.getHostArr().length == confProp.getPortArr().length && confProp.getHostArr().length == confProp.getUserNameArr().length && confProp.getHostArr().length == confProp.getPasswordArr().length && confProp.getHostArr().length == confProp.getAuthDatabaseArr().length)
						{
							String[] hostArr = confProp.getHostArr();
							String[] portArr = confProp.getPortArr();
							String[] usernameArr = confProp.getUserNameArr();
							String[] passwordArr = confProp.getPasswordArr();
							String[] authDatabaseArr = confProp.getAuthDatabaseArr();

							// Swaps the single index-i values into confProp so the executor reads
							// them as the current connection settings.
							confProp.setHost(hostArr[i]);
							confProp.setPort(portArr[i]);
							confProp.setUserName(usernameArr[i]);
							confProp.setPassword(passwordArr[i]);
							confProp.setAuthDatabase(authDatabaseArr[i]);

							// closeMongoClient runs before every execution, after the index-i
							// settings are swapped in and before the command is run.
							dbExecutor.closeMongoClient();

							if(dbExecutor.setAndExecuteCmd())
							{
								if(dbExecutor.getCurrVecMap().size()>0)
								{
									HashMap<String, MongoDBDataModel> vectorMap = dbExecutor.getCurrVecMap();

									for(String key : vectorMap.keySet())
									{
										MongoDBDataModel  mdm = vectorMap.get(key);
										// Every vector returned for this instance is appended; one
										// instance can therefore contribute several entries.
										sb = sb.append(mdm.printResult() + seperator);
									}
								}else
								{
									sb = sb.append("NaN,NaN").append(seperator);
								}
							}else
							{
								sb = sb.append("NaN,NaN").append(seperator);
							}

						}
						else
						{
							cmonLog.errorLog(className, methodName, "", "", "All data array are not of same size. Host - "+confProp.getHost()+", Port - "+confProp.getPort()+", Username - "+confProp.getUserName());

							sb = sb.append("NaN,NaN").append(seperator);
						}
					}

				}else
				{
					// An unresolved "${SERVER}" placeholder cannot be echoed as a name, so it
					// becomes "NaN,NaN".
					if(inputServerArr[i].indexOf("${SERVER}") > -1)
					{
						sb = sb.append("NaN,NaN").append(seperator);
					}else
					{
						// Without a config request the name is repeated as the pair, e.g. "s1"
						// becomes "s1,s1".
						sb = sb.append(inputServerArr[i]).append(",").append(inputServerArr[i]).append(seperator);
					}
				}
			}

			// Drops the trailing separator and adds a newline. For example, servers "s1,s2" with
			// "," build "s1,s1,s2,s2," and return "s1,s1,s2,s2\n". If nothing was appended,
			// lastIndexOf gives -1, substring throws, and the catch block returns the error line.
			return(sb.toString().substring(0,sb.toString().lastIndexOf(seperator)) + "\n");
		}catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in getting servername - "+e);

			// Partial output is returned as is, still ending in the separator and without a
			// newline.
			if(sb != null && sb.length() > 0)
			{
				return sb.toString();
			}

			return("Error: Command execution error\n");
		}
	}

	/**
	 * Answers one request: it parses the argument line, builds the executor, runs the command once
	 * and returns the lines. Every failure path returns "Error: Command execution error\n". The
	 * finally block clears the vector map and closes the client on every return, including the
	 * early ones.
	 */
	public String getDataOnce(String strLine) 
	{
		String methodName = "getDataOnce";

		if(cmonLog.debugLevel >= cmonLog.INFO)
		{
			cmonLog.debugLog(className, methodName, "", "", "Method Called. Argument - "+strLine);
		}
		try
		{
			StringBuffer sb = new StringBuffer();

			if(parseOption(cmonUtils.convertStringTOStringArray(strLine)) == true)
			{
				// Reset so that a configuration from an earlier call on the same object is not
				// reused.
				dbConfig = null;

				if(confProp.getMonitorConfigRequest() != null && confProp.getMonitorConfigRequest().length() > 0)
				{
					MongoDBJsonParser mjp = new MongoDBJsonParser(confProp.getMonitorConfigRequest(), cmonLog);
					dbConfig = mjp.monConfigJsonParser();
				}
				else if(!confProp.getStatsType().equalsIgnoreCase("ServerName"))
				{
					return("Error: Command execution error\n");
				}

				if(dbConfig != null)
				{
					MongoDBExecutorFactory mef = new MongoDBExecutorFactory();

					dbExecutor = mef.getExecutor(dbConfig.getType());
				}
				else
				{
					MongoDBExecutorFactory mef = new MongoDBExecutorFactory();
					// An empty type is passed when there is no configuration; a null result from
					// the factory is handled just below.
					dbExecutor =  mef.getExecutor("");
				}

				if(dbExecutor == null)
				{
					cmonLog.errorLog(className, methodName, "", "", "No Object is created in MongoDBExecutorFactory");
					closeMonitor((byte)0);
					return("Error: Command execution error\n");
				}

				if(cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, methodName, "", "", "Object of ["+dbExecutor.getClass()+"] is created in MongoDBExecutorFactory");

				// Always uses ">" as the vector separator on this path, whatever the monitor
				// parameters say.
				dbExecutor.initialize(cmonLog, confProp, dbConfig, ">", cmonUtils, isVecPrefix, this);

				// Runs after initialize, so placeholders in tier and server are resolved before
				// any query or server-name lookup.
				setTierServerData();

				if(confProp.getStatsType().equalsIgnoreCase("ServerName"))
				{
					// Query index 0 is selected before fetchServerName runs its per-instance
					// commands.
					dbExecutor.setQueryExecuteIndex(0);
					return(fetchServerName());
				}
				else
				{
					if(dbExecutor.setAndExecuteCmd())
					{
						HashMap<String, MongoDBDataModel> vecMap = dbExecutor.getCurrVecMap();

						for(String key : vecMap.keySet())
						{
							MongoDBDataModel  mdm = vecMap.get(key);

							// A single-space data separator means keyed output: each line becomes
							// "key|result"; any other separator sends the bare result.
							if(dbConfig.getDataSeperator().equals(" "))
								sb.append(key).append("|").append(mdm.printResult()).append("\n");
							else
								sb.append(mdm.printResult()).append("\n");
						}

						if(cmonLog.debugLevel >= cmonLog.DEBUG)
							cmonLog.debugLog(className, methodName, "", "", "Sending data - "+sb.toString());

						return sb.toString();
					}
					else
					{
						cmonLog.errorLog(className, methodName, "", "", "Error in executing query or getting result.");
						return "Error: Command execution error\n";
					}
				}
			}
			else
			{
				cmonLog.errorLog(className, methodName, "", "", "Error in parsing monitor arguments");
				return "Error: Command execution error\n";
			}
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception - ", e);
		}
		finally
		{
			if(dbExecutor != null)
			{
				dbExecutor.clearCurVecMap();
				dbExecutor.closeMongoClient();
			}
		}
		// Reached only after an exception was caught and logged.
		return "Error: Command execution error\n";
	}

	//Perform as Main in Java
	@Override
	public void startMonitor() 
	{
		String methodName = "startMonitor";
		try
		{
			// Makes runOnce take the vector separator from the monitor parameters instead of ">".
			isFromMain = false;

			if(cmonLog.debugLevel >= cmonLog.INFO)
			{
				cmonLog.debugLog(className, methodName, "", "", "Method Called.");
			}

			// A failed parse has already been logged and reported inside parseOption.
			if(parseOption(cmonUtils.convertStringTOStringArray(cmdArguMent)) == false)
				return;

			try
			{
				MongoDBJsonParser mjp = new MongoDBJsonParser(confProp.getMonitorConfigRequest(), cmonLog);
				dbConfig = mjp.monConfigJsonParser();

				// A null configuration means the request was not valid JSON; the event is reported
				// with ERR_E378 and closeMonitor(0) is called.
				if(dbConfig == null)
				{
					Utils.logErrorMsg(className, outToClient, "ERR_E378", "Monitor configuration json is not in JSON format", executor, cmonLog);
					closeMonitor((byte)0);
				}
			}catch(Exception e)
			{
				Utils.logErrorMsg(className, outToClient, "ERR_E110", e.getMessage(), executor, cmonLog);
				closeMonitor((byte)0);
			}

			// The raw request is dropped once it has been parsed; later steps read dbConfig.
			confProp.setMonitorConfigRequest(null);

			confProp.setInterval(interval);
			// Converts milliseconds to whole seconds, e.g. 30000 becomes 30 and 1500 becomes 1.
			confProp.setIntervalInSec((int)(interval/1000));
			setTierServerData();

			runOnce();

		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in start monitor - ", e);

			Utils.logErrorMsg(className,outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
			closeMonitor();
		}

	}

	//To check whether tier and server is equal to ${TIER} and ${SERVER}
	private void setTierServerData() throws Exception
	{
		String methodName = "setTierServerData";

		String vectorSeparator = ">";

		try
		{
			if(newMonParam != null)
				vectorSeparator = newMonParam.getMonVectorSeperator();

			// With no vector hierarchy, the prefix is set only when neither value is a placeholder
			// (compared case-insensitively). For example, tier "T1" and server "S1" with ">" give
			// "T1>S1>".
			if(vecHierarchy == null)
			{
				if(!confProp.getTier().equalsIgnoreCase("${TIER}") && !confProp.getServer().equalsIgnoreCase("${SERVER}")) 
					confProp.setTierServer(confProp.getTier()+vectorSeparator+confProp.getServer()+vectorSeparator);

				return;
			}

			if(confProp.getTier() != null && confProp.getTier().length() > 0)
			{
				if(confProp.getTier().equalsIgnoreCase("${TIER}")) 
				{
					// The first two hierarchy parts supply tier and server. For example, "T1>S1>x"
					// split on ">" gives tier "T1" and server "S1". With fewer than two parts the
					// placeholder is kept. The separator is used as a regular expression.
					String tierServer[] = vecHierarchy.split(vectorSeparator);

					if(tierServer.length >= 2)
						confProp.setTier(tierServer[0]);
				}

				// Starts the prefix from the tier; the server step below appends to it, so tier
				// must be handled before server.
				confProp.setTierServer(confProp.getTier()+vectorSeparator);
			}

			if(confProp.getServer() != null && confProp.getServer().length() > 0)
			{
				if(confProp.getServer().equalsIgnoreCase("${SERVER}")) 
				{
					String tierServer[] = vecHierarchy.split(vectorSeparator);

					if(tierServer.length >= 2)
						confProp.setServer(tierServer[1]);
				}

				confProp.setTierServer(confProp.getTierServer()+confProp.getServer()+vectorSeparator);

				if(cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, methodName, "", "", "Tier-Server - "+confProp.getTierServer());
			}

		}catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in setting tier and server name - "+e);
			throw e;
		}
	}

	@Override
	public boolean parseOption(String[] strLine)
	{
		String methodName = "parseOption";

		if(cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Method Called. Arugument List size - "+strLine.length);

		try
		{
			// The monitor parameters' configuration is taken once and cleared there; a -Y option
			// parsed later in this method overrides it.
			if(newMonParam != null)
			{
				confProp.setMonitorConfigRequest(newMonParam.getMonConfig());
				newMonParam.clearMonConfig();
			}

			// Seeds the property with the inherited default interval so it is set even when -i is
			// absent.
			confProp.setInterval(interval);

			// Each flag records that its option has already been seen and is passed to
			// getAndCheckOptArg on the next occurrence of that option.
			boolean hostSet = false;
			boolean portSet = false;
			boolean intervalSet = false;
			boolean userSet = false;
			boolean pwdSet = false;
			boolean maxRetrySet = false;
			boolean dbNameSet = false;
			boolean debugLevelSet = false;
			boolean tierSet = false;
			boolean serverSet = false;
			boolean vecPersistCountSet = false;
			boolean sepSet = false;
			boolean monConfigSet = false;
			boolean delayTimeSet = false;
			boolean logsErrDumpTimeSet = false;
			boolean logsFileSizeSet = false;
			boolean queryFilterIdxSet = false;
			boolean keystoreSet = false;
			boolean dbsNameSet = false;
			boolean statsNameSet = false;
			boolean connectTimeoutSet = false;


			int c;

			LongOpt[] lopts = new LongOpt[27]; //Total Long option = 27

			lopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
			lopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
			lopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			lopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
			lopts[4] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			lopts[5] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'a');
			lopts[6] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
			lopts[7] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');
			lopts[8] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
			lopts[9] = new LongOpt("isDataEncrypt", LongOpt.NO_ARGUMENT, null, 'E');
			lopts[10] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'V');
			lopts[11] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			lopts[12] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'y');
			lopts[13] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
			lopts[14] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 't');
			lopts[15] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 's');
			lopts[16] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
			lopts[17] = new LongOpt("isRefresh", LongOpt.NO_ARGUMENT, null, 'R');
			lopts[18] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'f');
			lopts[19] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
			lopts[20] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			lopts[21] = new LongOpt("queryFilterIdx", LongOpt.REQUIRED_ARGUMENT, null, 'I');
			lopts[22] = new LongOpt("dbsName", LongOpt.REQUIRED_ARGUMENT, null, 'd');
			lopts[23] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'F');
			lopts[24] = new LongOpt("isSingleNode", LongOpt.NO_ARGUMENT, null, 'n');
			lopts[25] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 'S');
			lopts[26] = new LongOpt("connectTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'w');

			// Short options followed by ':' take an argument. q and M are accepted with an
			// argument but have no case below, so they are consumed without effect.
			Getopt g = new Getopt(className, strLine, "h:p:U:P:a:X:C:Y:T:q:y:r:t:s:D:Z:f:i:I:M:d:F:S:w:enEVR", lopts);

			// Turns off getopt's own error printing; unknown options come back as '?' and are
			// skipped.
			g.setOpterr(false);

			while ((c = g.getopt()) != -1) 
			{
				switch (c) {

				case 'h':
					confProp.setHost(getAndCheckOptArg(hostSet, c, g));
					hostSet = true;
					break;

				case 'p':
					confProp.setPort(getAndCheckOptArg(portSet, c, g));
					portSet = true;
					break;

				case 'i':
					String time = getAndCheckOptArg(intervalSet, c, g);

					if(cmonLog.debugLevel > cmonLog.INFO)
						cmonLog.debugLog(className, methodName, "", "", "Interval given - "+ time);

					// ValidateInterval produces the interval in milliseconds; the seconds value is
					// derived from it, e.g. 60000 gives 60.
					interval = cmonUtils.ValidateInterval(time);

					confProp.setInterval(interval);
					confProp.setIntervalInSec((int)(interval/1000));

					intervalSet = true;
					break;

				case 'U':
					confProp.setUserName(getAndCheckOptArg(userSet, c, g));
					userSet = true;
					break;

				case 'P':
					confProp.setPassword(getAndCheckOptArg(pwdSet, c, g));
					pwdSet = true;
					break;

				case 'a':
					confProp.setAuthDatabase(getAndCheckOptArg(dbNameSet, c, g));
					dbNameSet = true;
					break;

				case 'd':
					// A comma-separated list of database names; each name is handed to
					// setDatabaseArr separately.
					String[] valArr = getAndCheckOptArg(dbsNameSet, c, g).split(",");
					for(int i = 0; i < valArr.length; i++)
					{
						confProp.setDatabaseArr(valArr[i]);
					}
					dbsNameSet = true;
					break;

				case 'r':
					maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetrySet, c, g));

					if(cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, methodName, "", "", "Retry Count - "+maxRetryConnection);

					maxRetrySet = true;
					break;

				case 's':
					confProp.setServer(getAndCheckOptArg(serverSet, c, g));
					serverSet = true;
					break;

				case 't':
					confProp.setTier(getAndCheckOptArg(tierSet, c, g));
					tierSet = true;
					break;

				case 'D':
					int sum = Integer.parseInt(getAndCheckOptArg(debugLevelSet, c, g));
					// The number is narrowed through Byte.parseByte, so values outside -128..127
					// throw and make the whole parse fail.
					cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(sum)));

					if(cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, methodName, "", "", "Debug Level - "+cmonLog.debugLevel);

					debugLevelSet = true;
					break;

				case 'X':
					vectorPrefix = getAndCheckOptArg(isVecPrefix, c, g);
					confProp.setVectorPrefix(vectorPrefix);
					isVecPrefix = true;
					break;

				case 'C':
					int count = Integer.parseInt(getAndCheckOptArg(vecPersistCountSet, c, g));
					// Only positive counts replace the inherited persist count; 0 or a negative
					// number keeps the existing value.
					if(count > 0)
						maxVecPersistCount = count;

					if(cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, methodName, "", "", "Max Vector Persists Count - "+maxVecPersistCount);

					vecPersistCountSet = true;
					break;

				case 'e':
					confProp.setPasswordEncrypted(true);
					break;

				case 'y':
					confProp.setSeperator(getAndCheckOptArg(sepSet, c, g));
					sepSet = true;
					break;

				case 'Y':
					// The configuration arrives URL-encoded and is decoded as UTF-8, so "%7B"
					// becomes "{" and "+" becomes a space.
					confProp.setMonitorConfigRequest(java.net.URLDecoder.decode(getAndCheckOptArg(monConfigSet, c, g), "UTF-8"));
					monConfigSet = true;
					break;

				case 'E':
					confProp.setDataEncrypted(true);
					break;

				case 'V':
					confProp.setDisableDeleteVector(true);
					break;

				case 'T':
					String timeTocheck = getAndCheckOptArg(delayTimeSet, c, g);

					try
					{
						// The delay is given in seconds and stored in milliseconds, e.g. "5"
						// becomes 5000; a non-numeric value stores 0.
						confProp.setDelayInterval(Long.parseLong(timeTocheck) * 1000);
					}catch(Exception e)
					{
						confProp.setDelayInterval(0);
						cmonLog.errorLog(className, methodName, "", "", "Previous Interval set by default as: - "+confProp.getDelayInterval());
					}

					delayTimeSet = true;
					break;

				case 'f':
					cmonConfig.setLogFileSize(getAndCheckOptArg(logsFileSizeSet, c, g));
					logsFileSizeSet = true;
					break;

				case 'Z':
					try
					{
						// An unparsable value keeps the previous error dump time; only an info
						// event and a stack trace are logged.
						cmonLog.setErrorDumpTime(Long.parseLong(getAndCheckOptArg(logsErrDumpTimeSet, c, g)));

						if(cmonLog.debugLevel >= cmonLog.INFO)
							cmonLog.debugLog(className, methodName, "", "", "error timer in minute is = " + cmonLog.getErrorDumpTime());				   		 
					}catch(Exception e)
					{
						logEvent("Info", "Invalid error time passed, Exception - "+e.getMessage());
						cmonLog.stackTraceLog(className, methodName, "", "", "Invalid error time passed.", e);			   		   		 					   		  
					}
					logsErrDumpTimeSet = true;
					break;

				case 'I':
					try
					{					
						// An unparsable index leaves the current query filter index unchanged.
						int filterPoint = Integer.parseInt(getAndCheckOptArg(queryFilterIdxSet, c, g));
						confProp.setQueryFilterIdx(filterPoint);
					}
					catch(Exception e)
					{
						logEvent("Info", "Error in fetching Query Filter Index so, setting value = " + confProp.getQueryFilterIdx());
						if(cmonLog.debugLevel >= cmonLog.INFO)
							cmonLog.debugLog(className, methodName, "", "", "Error in fetching Query Filter Index so, setting value = " + confProp.getQueryFilterIdx());
					}
					queryFilterIdxSet = true;
					break;

				case 'R':
					confProp.setDbConnEverySample(true);

					if(cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, methodName, "", "", "Enable connection to db in every sample");	
					break;

				case 'F':
					confProp.setPemFilePath(getAndCheckOptArg(keystoreSet, c, g));
					keystoreSet = true;
					break;

				case 'n':
					confProp.setSingleNode(true);
					break;

				case 'S':
					confProp.setStatsType(getAndCheckOptArg(statsNameSet, c, g));
					statsNameSet = true;
					break;

				case 'w':
					// One value serves as both the connect timeout and the read timeout.
					long fcTime = Long.valueOf(getAndCheckOptArg(connectTimeoutSet, c, g));
					confProp.setConnectTimeout(fcTime);
					confProp.setReadTimeout(fcTime);

					if(cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, methodName, "", "", "Connection Timeout - "+confProp.getConnectTimeout());

					connectTimeoutSet = true;
					break;

				case '?':
					if(cmonLog.debugLevel >= cmonLog.INFO)
						cmonLog.debugLog(className, methodName, "", "", "Ignoring Invalid option - " + (char) g.getOptopt());
					break;
				}
			}

			if(cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, methodName, "", "", "Config Properties - "+confProp.toString());

			// Host and port are mandatory; each missing one is reported with its own error code
			// before closeMonitor(0) is called.
			if (hostSet == false) {
				Utils.logErrorMsg(className,outToClient, "ERR_E179", "Mandatory option [-h/--host] is required.", executor, cmonLog);
				closeMonitor((byte)0);
			}

			if (portSet == false) {
				Utils.logErrorMsg(className,outToClient, "ERR_E187", "Mandatory option [-p/--port] is required.", executor, cmonLog);
				closeMonitor((byte)0);
			}

			// Giving a PEM file path turns on SSL; the path must exist and must not be a
			// directory.
			if(keystoreSet == true)
			{
				if(cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, methodName, "", "", "Mongodb monitor is using ssl connection.");

				confProp.setSSLEnabled(true);
				String pemFilePath =  confProp.getPemFilePath();
				File file = new File(pemFilePath);
				if(!file.exists())
				{
					Utils.logErrorMsg(className,outToClient, "ERR_E158","PEM File doesn't exist on given path - " + pemFilePath, executor, cmonLog);
					closeMonitor((byte)0);
				}
				if(file.isDirectory())
				{
					Utils.logErrorMsg(className, outToClient, "ERR_E159", "PEM file ("+pemFilePath+") is a directory.", executor, cmonLog);
					closeMonitor((byte)0);			
				} 
			}
			return true;

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing monitor user arguments - ", e);
			Utils.logErrorMsg(className,outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
			closeMonitor((byte)0);
			return false;
		}
	}

	@Override
	public void usage(String msg)
	{
		if(msg.indexOf("Duplicate")>-1)
			Utils.logErrorMsg(className,outToClient, "ERR_E325", msg, executor, cmonLog);
		else if(msg.indexOf("Invalid")>-1)
			Utils.logErrorMsg(className,outToClient, "ERR_E326", msg, executor, cmonLog);
		else
			Utils.logErrorMsg(className,outToClient, "ERR_E270", msg, executor, cmonLog);

		closeMonitor((byte)0);
	}

	//Run the monitor using java thread/executor process
	@Override
	public void runOnce() 
	{
		String methodName = "runOnce";

		if(cmonLog.debugLevel >= cmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Method Called.");

		long now = 0;

		try {

			MongoDBExecutorFactory mef = new MongoDBExecutorFactory();

			dbExecutor = mef.getExecutor(dbConfig.getType());

			if(cmonLog.debugLevel >= cmonLog.INFO)
				cmonLog.debugLog(className, methodName, "", "", "Object of ["+dbExecutor.getClass()+"] is created in MongoDBExecutorFactory");
			
			/*Getting the vector seperator from config file or from java program*/
			if(isFromMain == false)
			{
				// Under the agent, the vector separator comes from the monitor parameters; when
				// started from main, ">" is used.
				dbExecutor.initialize(cmonLog, confProp, dbConfig, newMonParam.getMonVectorSeperator(), cmonUtils, isVecPrefix, this);
			}
			else
			{
				dbExecutor.initialize(cmonLog, confProp, dbConfig, ">", cmonUtils, isVecPrefix, this);
			}
			
			long lastRuntime = -1;

			while (!isTestOver()) 
			{
				now = System.currentTimeMillis();

				try 
				{
					dbExecutor.createConnection();

					// The sample timestamp is seconds since the epoch minus the configured epoch
					// difference.
					confProp.setTsSinceEpochTime(now/1000 - newMonParam.getCav_epoch_diff());

					if (dbExecutor.setAndExecuteCmd())
					{
						// A successful sample resets the retry counter used by
						// checkAndUpdateRetryCount.
						currRetry = 0;

						printData();

						// Cleared after printing so the next sample starts from an empty vector
						// map.
						dbExecutor.clearCurVecMap();

					} 
					else { // if there is some error in executing query/Command. 

						// On a failed query with keyed output and delete-vector handling enabled,
						// the vectors already known from earlier samples are passed to
						// getDeleteVectorsFromSample with the current keys, and the messages it
						// returns are sent.
						if(!confProp.isDisableDeleteVector() && dbConfig.getDataSeperator().equals(" "))
						{
							if(getSeqIDMap().size() > 0)
							{
								ArrayList<String> arr = getDeleteVectorsFromSample(getSeqIDMap(), dbExecutor.getCurrVecMap().keySet(), dbConfig.getNanValueCount());

								if(arr != null)
								{
									if(cmonLog.debugLevel >= cmonLog.INFO)
										cmonLog.debugLog(className, methodName, "", "", "Sending either Delete Vector Message or nan = "+arr);

									if(sendData(arr) == false)
									{
										Utils.logErrorMsg(className,outToClient, "ERR_E278", "Error: Unable to send data to NS/NDE.", executor, cmonLog);
										closeMonitor();
									}									
								}
							}
						}
					}

					// With -R the client is closed after every sample, so createConnection runs
					// again next time.
					if(confProp.isDbConnEverySample())
						dbExecutor.closeMongoClient();

					StringBuilder msg = dbExecutor.errMsg;

					if (msg.length() > 0 )
					{
						// Text containing "No Data" is reported as Info and anything else as
						// Critical; the buffer is then emptied so the message is not repeated.
						if(msg.indexOf("No Data") > -1) 
							logEvent("Info", "Data not found in this time...");
						else
							logEvent("Critical", dbExecutor.errMsg.toString());

						dbExecutor.errMsg.setLength(0);
					} 
				}
				catch(MongoDBCustomException.DBTimeoutException e)
				{
					// The retry helper decides whether to go on; false ends the loop, and the
					// finally block still closes the client.
					if(checkAndUpdateRetryCount(e.toString(), (byte)1, now, interval) == false)
					{
						return;
					}

					// Skips the sleepForInterval call at the end of the loop body for this
					// iteration.
					continue;
				}
				catch(MongoDBCustomException.DBFailException e)
				{
					Utils.logErrorMsg(className,outToClient, "ERR_E377", e.getMessage(), executor, cmonLog);
					closeMonitor();
				}
				catch(Exception e) {

					Utils.logErrorMsg(className,outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
					closeMonitor();					
				}

				// Waits out the remainder of the interval measured from the start of this sample.
				sleepForInterval(now, interval);
			}

		} catch (Exception e) {

			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in running monitor - ", e);

			Utils.logErrorMsg(className,outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
			closeMonitor();
		}
		finally
		{
			if(dbExecutor != null)
				dbExecutor.closeMongoClient();
		}
	}	

	/**
	 * Writes the current sample to the client. With keyed output, lines are ordered by the
	 * sequence-ID map and carry the ID. Exceptions are turned into a Critical event instead of
	 * being thrown.
	 */
	private void printData()
	{
		String methodName = "printData";

		try
		{
			HashMap<String, MongoDBDataModel> currVecMap = dbExecutor.getCurrVecMap();
			HashMap<String, Long> seqIDMap = getSeqIDMap();

			if(currVecMap != null && currVecMap.size() > 0)
			{	
				// With more than one sample per message, the lines are framed by SAMPLE_BEGIN and
				// SAMPLE_END.
				if( newMonParam != null && newMonParam.getNumSamples() > 1)
					sendData("SAMPLE_BEGIN\n");

				//Sending to NS

				if (dbConfig.getDataSeperator().equals(" ")) {
					// Only keys present in both maps are sent. For example, ID 3 and key
					// "T1>S1>db1" give "3:T1>S1>db1|" followed by the result.
					for(String key : seqIDMap.keySet())
					{
						if(seqIDMap.get(key) != null)
						{
							long s = (long) seqIDMap.get(key);

							if(currVecMap.get(key) != null)
								sendData(s + ":" +key + "|"+ currVecMap.get(key).printResult() + "\n");
						}


					}

				}else{
					for(String key : currVecMap.keySet())
					{
						sendData(currVecMap.get(key).printResult() + "\n");
					}
				}

				// After the data lines, vectors that are known from earlier samples but missing
				// now are sent as the delete or NaN messages built by getDeleteVectorsFromSample.
				if(!confProp.isDisableDeleteVector() && dbConfig.getDataSeperator().equals(" "))
				{
					ArrayList<String> arr = getDeleteVectorsFromSample(seqIDMap, currVecMap.keySet(), dbConfig.getNanValueCount());

					if(arr != null)
					{
						if(cmonLog.debugLevel >= cmonLog.TRACE)
							cmonLog.debugLog(className, methodName, "", "", "Sending Delete Vector Message or nan message = "+arr);

						if(sendData(arr) == false)
						{
							Utils.logErrorMsg(className,outToClient, "ERR_E278", "Error: Unable to send data to NS/NDE.", executor, cmonLog);
							closeMonitor();
						}
					}
				}
				if( newMonParam != null && newMonParam.getNumSamples() > 1)
					sendData("SAMPLE_END\n");

			}else
			{
				if(cmonLog.debugLevel >= cmonLog.INFO)
					cmonLog.debugLog(className, methodName, "", "", "No data fetched");
				logEvent("Info", "Data not found in this time...");
			}
		}catch(Exception e)
		{
			logEvent("Critical", "Exception in printData - "+e.getMessage());
		}
	}

	/**
	 * Standalone run: output goes to standard output, and sampling starts only when parsing
	 * succeeds, a -Y configuration is given and it parses into a non-null configuration.
	 */
	public static void main(String[] args) 
	{
		cm_generic_mongodb_monitor m = new cm_generic_mongodb_monitor();

		m.outToClient = new DataOutputStream(System.out);

		// Makes runOnce use ">" as the vector separator instead of reading the monitor parameters.
		m.isFromMain = true;

		try
		{
			if(m.parseOption(args) == true && m.confProp.getMonitorConfigRequest() != null && m.confProp.getMonitorConfigRequest().length() > 0)
			{
				try
				{
					MongoDBJsonParser mjp = new MongoDBJsonParser(m.confProp.getMonitorConfigRequest(), m.cmonLog);
					m.dbConfig = mjp.monConfigJsonParser();
				}catch(Exception e)
				{
					e.printStackTrace();
				}

				if (m.dbConfig != null) 
				{
					m.confProp.setInterval(m.interval);
					m.confProp.setIntervalInSec((int)(m.interval/1000));
					m.setTierServerData();
					m.runOnce();
				}

			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}


}
