/*
 * Turns a monitor's command-line arguments into a GenricDBConfiguration for the generic database
 * monitor. parseArgument walks the options with GNU Getopt and keeps most values in local
 * variables that start at defaults. A few values go straight onto the monitor object, its config
 * or the logger as they are read: interval, retry count, vector prefix, debug flag and log
 * settings. After the loop it cross-checks the SSL, service account and token file options, then
 * builds the configuration through one of two builder chains, chosen by whether a configuration
 * file was given. Last, it attaches the sorted metric mapping list, and any exception raised along
 * the way is replaced by a GenericDBMonitorException.
 */
package com.dorrerio.monitoring.db.generic;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

/**
 * Holds the collaborators handed in by the monitor; parseArgument is the only public method
 * besides the constructor.
 */
public class GenericDBMonitorArgumentParser 
{
	private CmonLog cmonLog;
	/**
	 * Used as the tag on every log line and as the program name given to Getopt.
	 */
	private final static String className = "GenericDBMonitorArgumentParser";
	private GenricDBConfiguration genericDBConfiguration = null;
	private cm_generic_db_monitor monitorOBJ = null;
	private CmonUtils cmonUtils = null;
	private CmonConfig cmonConfig = null;
	/**
	 * Starts as the request passed to the constructor; a -Y/--monConfig option replaces it with
	 * its URL-decoded value, and whichever value is current goes into the built configuration.
	 */
	private String monitorConfigRequest;
	
	/**
	 * Only stores the references; nothing is read or validated until parseArgument runs.
	 */
	public GenericDBMonitorArgumentParser(CmonLog cmonLog, cm_generic_db_monitor monitorOBJ, CmonUtils cmonUtils, CmonConfig cmonConfig, String monitorConfigRequest)
	{
		this.cmonLog = cmonLog;
		this.monitorOBJ = monitorOBJ;
		this.cmonUtils = cmonUtils;
		this.cmonConfig = cmonConfig;
		this.monitorConfigRequest = monitorConfigRequest;
	}
	
	/**
	 * Returns the built configuration or throws GenericDBMonitorException. Options may come in any
	 * order, and each value option passes its own set flag to getAndCheckOptArg, so on a second
	 * occurrence the helper sees the flag already true.
	 */
	public GenricDBConfiguration parseArgument(String[] arguments)throws GenericDBMonitorException 
	{
		cmonLog.debugLogAlways(className, "parseArgument", "", "", "Method called.");
		GenricDBConfiguration genericDBConfiguration = null;
		// Letters followed by a colon take a value; D, e, C and d are switches. Each letter must
		// also appear as the short form of one LongOpt below, so a new option is added in both
		// places.
		String shortOpts = "f:c:u:U:P:q:X:i:T:m:I:r:E:n:V:s:h:p:a:S:N:z:j:t:y:k:K:o:l:A:F:O:g:Z:Y:R:H:DeCd";
		  
		try
		{	
			// A null or zero-length argument array is logged and reported through usage before any
			// option is read.
			if (arguments == null || arguments.equals("") || arguments.length <= 0)
			{
				cmonLog.debugLogAlways(className, "parseArgument", "", "", "argumnets is null"+ arguments);
				cmonLog.errorLog(className, "parseArgument", "", "", "Monitor parameters can not be blank.");
				monitorOBJ.usage("Monitor parameters can not be blank.");
			}
			
			// Each option has a value holder with its default and a set flag; the flag goes to
			// getAndCheckOptArg on each occurrence and is read again after the loop to decide
			// which cross-checks apply.
			boolean driverSet = false;
			String driverName = null;
			
			boolean urlSet = false;
			String url = null;
			
			boolean userSet = false;
			String userName = "";
			
			boolean passwordSet = false;
			String password = "";
			
			boolean encryptedPassword = false;
			
			boolean querySet = false;
			ArrayList<MappedProperty> mappedPropertyList = new ArrayList<MappedProperty>();
			boolean mappingSet = false;
			String query = null;	
					
			boolean intervalSet = false;
			
			boolean monitorTypeSet = false;
			// Unless -T is given, the monitor type stays at the builder class's dynamic monitor
			// constant.
			String monitorType = GenricDBConfiguration.DYNAMIC_MONITOR;
			
			boolean vectorIndexSet = false;
			ArrayList<Integer> vectorIndexList = new ArrayList<Integer>();

			boolean vectorPrefixSet = false;

			boolean retryConnectionSet = false;
		  
			boolean epochDiffSet = false;
			long epochDiff = 0;
		  
			//to check delete vector is enabled/disabled
			boolean disableDeleteVector = false;
		  
			//Default vector value field
			boolean defaultValueSet = false;
			String defaultValue = null;
		  
			//Integer that holds test run number
			int testRunNumber = 0;
			boolean testRunSet = false;

			//Check if Connection setup occurs in every sample or not
			boolean dbConnEverySample = false;
		  
			//Contains the total number of count 
			int totalConnection = 0;
			
			boolean vectorPersistCountSet = false;
			// With no -s, the vector persist count of 5 reaches the builder unchanged; the same
			// holds for host localhost, timezone UTC and SSL type jks further down.
			int vectorPersistCount = 5;
			
			boolean hostSet = false;
			String host = "localhost";			
			
			boolean portSet = false;
			// User, password, port and database name default to empty strings rather than null,
			// while driver, URL, query and the file paths default to null.
			String port = "";
			
			boolean dbNameSet = false;
			String dbName = "";
			
			//to filter the metrics
			boolean posFilterSet = false;
			boolean negFilterSet = false;
			// These stay null unless -S or -N carries a non-empty value.
			ArrayList positiveFilterList = null;
			ArrayList negativeFilterList = null;
			
			//timezone argument
			String timezone = "UTC";
		  	boolean timezoneSet = false;
		  	
		  	String sslType = "jks";
		  	boolean sslTypeSet = false;
		  	
		  	String truststorePath = null;
		  	boolean truststoreSet = false;
		  	String truststorePassword = null;
		  	boolean truststorePasswordSet = false;
		  	
		  	String keystorePath = null;
		  	boolean keystoreSet = false;
		  	String keystorePassword = null;
		  	boolean keystorePasswordSet = false;
		  	
		  	//delay Interval
		  	long delayInterval = 0;
		  	boolean delayIntervalSet = false;
		  	
		  	boolean debugLevelSet = false;
		  	boolean logFileSizeSet  = false;
		  	boolean errorDumpTimeSet = false;
		  	
		  	boolean saJsonFileSet = false;
		  	String saJsonFilePath = null;
		  	
		  	boolean otherParamsSet = false;
		  	// Filled from -O name=value pairs; stays an empty map, not null, when the option is
		  	// absent.
		  	HashMap<String, String> otherParams = new HashMap<String,String>();
		  	
		  	boolean saTokenFileSet = false;
		  	String saTokenFilePath = null;
		  	
		  	boolean configFileSet = false;
		  	String configFilePath = null;
		  	
		  	boolean monitorConfigRequestSet = false;
		  	
		  	String tier = null;
		  	boolean tierSet = false;
		  	
		  	String server = null;
		  	boolean serverSet = false;
		  	
			// Holds 41 long options, one per short letter in shortOpts; adding an option means
			// raising this size as well as filling the new slot.
			LongOpt[] parameterNames = new LongOpt[41];
			parameterNames[0] = new LongOpt("configFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
			parameterNames[1] = new LongOpt("driver", LongOpt.REQUIRED_ARGUMENT, null, 'c');
			parameterNames[2] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'u');		
			parameterNames[3] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			parameterNames[4] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');			
			parameterNames[5] = new LongOpt("dbQuery", LongOpt.REQUIRED_ARGUMENT, null, 'q');
			parameterNames[6] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
			parameterNames[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
			parameterNames[8] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');			
			parameterNames[9] = new LongOpt("metricConfig", LongOpt.REQUIRED_ARGUMENT, null, 'm');
			parameterNames[10] = new LongOpt("monType", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			parameterNames[11] = new LongOpt("vecIndex", LongOpt.REQUIRED_ARGUMENT, null, 'I');
			parameterNames[12] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');			
			parameterNames[13] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			parameterNames[14] = new LongOpt("cavEpochDiff", LongOpt.REQUIRED_ARGUMENT, null, 'E');
			parameterNames[15] = new LongOpt("isVecDelete", LongOpt.NO_ARGUMENT, null, 'd');
			parameterNames[16] = new LongOpt("trNum", LongOpt.REQUIRED_ARGUMENT, null, 'n');			
			parameterNames[17] = new LongOpt("defVal", LongOpt.REQUIRED_ARGUMENT, null, 'V');			
			parameterNames[18] = new LongOpt("isRefresh", LongOpt.NO_ARGUMENT, null, 'C');			
			parameterNames[19] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 's');
			parameterNames[20] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');			
			parameterNames[21] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');			
			parameterNames[22] = new LongOpt("dbName", LongOpt.REQUIRED_ARGUMENT, null, 'a');
			parameterNames[23] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
			parameterNames[24] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'N');		
			parameterNames[25] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT, null, 'z');
			parameterNames[26] = new LongOpt("truststoreFileType", LongOpt.REQUIRED_ARGUMENT, null, 'j');
			parameterNames[27] = new LongOpt("truststoreFile", LongOpt.REQUIRED_ARGUMENT, null, 't');
			parameterNames[28] = new LongOpt("truststorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'y');			
			parameterNames[29] = new LongOpt("keystoreFile", LongOpt.REQUIRED_ARGUMENT, null, 'k');
			parameterNames[30] = new LongOpt("keystorePwd", LongOpt.REQUIRED_ARGUMENT, null, 'K');			
			parameterNames[31] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'o');			
			parameterNames[32] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'l');
			parameterNames[33] = new LongOpt("logsFileSize", LongOpt.REQUIRED_ARGUMENT, null, 'Z');			
			parameterNames[34] = new LongOpt("logsErrDumpTime", LongOpt.REQUIRED_ARGUMENT, null, 'g');
			parameterNames[35] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A');
			parameterNames[36] = new LongOpt("connParams", LongOpt.REQUIRED_ARGUMENT, null, 'O');			
			parameterNames[37] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'F');
			parameterNames[38] = new LongOpt("monConfig", LongOpt.REQUIRED_ARGUMENT, null, 'Y');
			parameterNames[39] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'R');
			parameterNames[40] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'H');
			
			Getopt getopt = new Getopt(className, arguments, shortOpts, parameterNames);
			// With error printing off, unknown options and options missing their value come back
			// as '?' and reach the last case.
			getopt.setOpterr(false); //We'll do our own error handling		
			
			int opt;
			// getopt returns the same short letter for the -x and --longName forms and -1 once the
			// options are exhausted.
			while ((opt = getopt.getopt()) != -1)
			{
				switch (opt)
				{
					case 'D':
						// The debug switch writes into the monitor object's own config, while -Z
						// below goes through the cmonConfig field.
						monitorOBJ.cmonConfig.addConfigParam("debugFlag", "on");
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting debug on.");
						break;
					case 'C':
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Enable connection to db in every sample");
						dbConnEverySample = true;
						totalConnection = 1;
						break;
					case 'c':
						// Driver, URL and query are the builder's constructor arguments when no
						// config file is given; here they are only stored.
						driverName = monitorOBJ.getAndCheckOptArg(driverSet, opt, getopt);
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Driver class name=" + driverName);
						driverSet = true;
						break;
					case 'u':
						url = monitorOBJ.getAndCheckOptArg(urlSet, opt, getopt);
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Database URL name=" + url);
						urlSet = true;
						break;
					case 'U':
						userName = monitorOBJ.getAndCheckOptArg(userSet, opt, getopt);	
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "User Name ="+userName);
						userSet = true;
						break;
					case 'P':
						password = monitorOBJ.getAndCheckOptArg(passwordSet, opt, getopt);	
						// Logs through debugLog rather than debugLogAlways and masks the value in
						// the log line.
						cmonLog.debugLog(className, "parseArgument", "", "", "Password =******");
						passwordSet = true;
						break;
					case 'e':	
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Setting isEncrpyted password on.");
						encryptedPassword = true;
						break;
					case 'm':
						// The set flag is raised before the value is parsed, so it is already true
						// even if the mapping text turns out to be malformed.
						String metricMappingArgument = monitorOBJ.getAndCheckOptArg(mappingSet, opt, getopt);
						mappingSet = true;
						try
						{
							/** Argument Format
							 * -m c:<column index>,i:<graph index>,m:<multiply by> or d:<devideby>
							 * multiple mappings will be seprated by | symbol.
							 * 	For e.g :  -m c:<column index>,i:<graph index as grraph index must start with 1>,m:<multiply by> or d:<devideby>|c:<column index>,i:<graph index>,m:<multiply by> or d:<devideby> 
							*/
							String mappedArgList[] = metricMappingArgument.split("\\|");
							// Example: -m "c:3,i:1,d:1000|c:4,i:2,m:8" yields two entries: column
							// 3, graph 1 with {divideby=1000.0}, and column 4, graph 2 with
							// {multiplyby=8.0}.
							for(int i = 0; i < mappedArgList.length; i++ )
							{
								String mappedArgsItem = mappedArgList[i].trim();
								String[] mappedArgItem = mappedArgsItem.split(",");
								
								// An item with fewer than two comma-separated parts, such as
								// "c:3", is logged and skipped without failing the parse.
								if(mappedArgItem.length < 2)
								{
									cmonLog.errorLog(className, "parseArgument", "", "", "mappedArgsItem is not in proper format of [c:<columnIndex>,i:<graphindex>,m:<multiplyby> or d:<divideby>]");
									continue;
								}
								
								MappedProperty mappedProperty = new MappedProperty();
								
								for(int j = 0; j < mappedArgItem.length; j++ )
								{
									// Keys other than c, i, d, m and p are ignored. A non-numeric
									// c, i, d or m value throws into the catch below, which logs
									// it and passes it on, so argument parsing fails.
									String[] item = mappedArgItem[j].trim().split(":");
									// Column and graph indexes are parsed as ints, so "c:x" throws
									// NumberFormatException, and a key with no colon, such as
									// "c3", throws when item[1] is read.
									if(item[0].equals("c"))
										mappedProperty.setColumnIndex(Integer.parseInt(item[1]));
									else if(item[0].equals("i"))
										mappedProperty.setGraphIndex(Integer.parseInt(item[1]));
									else if(item[0].equals("d"))
									{
										// Each d or m builds a fresh one-entry map and hands it to
										// setFourmullaMap, so an item that gives both passes two
										// separate maps, the later key's map last.
										HashMap<String,Double> fourmullaMap = new HashMap<String,Double>();
										fourmullaMap.put("divideby", Double.parseDouble(item[1]));
										mappedProperty.setFourmullaMap(fourmullaMap);
									}		
									else if(item[0].equals("m"))
									{
										HashMap<String,Double> fourmullaMap = new HashMap<String,Double>();
										fourmullaMap.put("multiplyby", Double.parseDouble(item[1]));
										mappedProperty.setFourmullaMap(fourmullaMap);
									}	
									else if(item[0].equals("p"))
									{
										// Example: p:unit=ms#label=rows gives a JSON object with
										// unit "ms" and label "rows", both kept as strings.
										try
										{
											JSONObject mappingObj = new JSONObject();
											
											String[] propertyList = item[1].split("#");
											
											for(String propStr : propertyList)
											{
												String propArr[] = propStr.split("=");
												mappingObj.put(propArr[0], propArr[1]);
											}
											mappedProperty.setMappingObj(mappingObj);
										}
										catch(Exception e)
										{
											// Unlike the other keys, a malformed p value, such as
											// a pair without '=', is only logged at debug level,
											// and the property is still added without a mapping
											// object.
											cmonLog.debugLog(className, "parseArgument", "", "", "Exception in parsing mapping argument ="+e);
										}
									}								
								}
								// Entries are added in argument order; sorting and the graph index
								// check happen after the option loop.
								mappedPropertyList.add(mappedProperty);
							}
							
							cmonLog.debugLogAlways(className, "parseArgument", "", "", "Argument  mapping list= " + mappedPropertyList.toString());
						}	
						catch(Exception e)
						{
							cmonLog.stackTraceLog(className, "parseArgument", "", "", "Exception in parsing mapped args list =", e);
							// Rethrown so the outer catch turns any mapping error into
							// GenericDBMonitorException.
							throw e;
						}
					  break;
					case 'q':
						query = monitorOBJ.getAndCheckOptArg(querySet, opt, getopt);	
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "query ="+query);
						querySet = true;
						break;
				    case 'i':
						String tmpInterval = monitorOBJ.getAndCheckOptArg(intervalSet, opt, getopt);
						intervalSet = true;
						
						// The validated interval is stored on the monitor object, and that field
						// is what both builder chains read; without -i its existing value is used.
						monitorOBJ.interval = cmonUtils.ValidateInterval(tmpInterval);

						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Setting the interval = "+ monitorOBJ.interval);
						break;
					case 'T':
						monitorType = monitorOBJ.getAndCheckOptArg(monitorTypeSet, opt, getopt);	
						monitorTypeSet = true;
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Monitor  type= "+ monitorType);
						break;
					case 'I': 
						String vectorIndex = monitorOBJ.getAndCheckOptArg(vectorIndexSet, opt, getopt);	
						
						// Example: -I 2,5 appends 2 and 5, and -I 3 appends 3. A non-numeric index
						// throws and fails the whole parse.
						if(vectorIndex.indexOf(",") > -1)
						{
							String[] vecIndexList = vectorIndex.split(",");
							for(int j = 0; j  < vecIndexList.length ; j++)
							{
								vectorIndexList.add(Integer.parseInt(vecIndexList[j]));
							}
						}
						else
							vectorIndexList.add(Integer.parseInt(vectorIndex));
						
						vectorIndexSet = true;
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Vector index = "+ vectorIndex);
						break;						
					case 'r':
						String strRetry = monitorOBJ.getAndCheckOptArg(retryConnectionSet, opt, getopt);
						retryConnectionSet = true;
						try
						{
							// A non-numeric value is only logged, which leaves
							// monitorOBJ.maxRetryConnection as it was before this option.
							monitorOBJ.maxRetryConnection = Integer.parseInt(strRetry);
							cmonLog.debugLogAlways(className, "parseArgument", "", "", "Argument Retry = "+ strRetry);
						}
						catch(NumberFormatException e)
						{
							cmonLog.errorLog(className, "parseArgument", "", "", "Incorrect Argument Retry = "+ strRetry+", Setting default value 60");
						}
						break;
					case 'E':
						// There is no local catch, so a non-numeric epoch difference fails the
						// whole parse through the outer catch.
						epochDiff = Long.parseLong(monitorOBJ.getAndCheckOptArg(epochDiffSet, opt, getopt));						
						epochDiffSet = true;
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Epoch Diff = "+epochDiff);
						break;
					case 'd':
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Setting disable delete vector.");
						disableDeleteVector = true;
						break;	
					case 'X':
						monitorOBJ.vectorPrefix = monitorOBJ.getAndCheckOptArg(vectorPrefixSet, opt, getopt);						
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Vector prefix ="+monitorOBJ.vectorPrefix);
						vectorPrefixSet = true;
						break;
					case 'f':
						// Only the path is stored here; whether it was set decides which builder
						// constructor is used after the loop.
						configFilePath = monitorOBJ.getAndCheckOptArg(configFileSet, opt, getopt);	
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Configuration file path ="+ configFilePath);
						configFileSet = true;
						break;
					case 'n':
						String strTestRunNum = monitorOBJ.getAndCheckOptArg(testRunSet, opt, getopt);
						testRunSet = true;
						try
						{
							// Example: -n 42 gives 42. With -n abc, strTestRun "NA" gives 0 and
							// strTestRun "1234" gives 1234.
							testRunNumber = Integer.parseInt(strTestRunNum);
							cmonLog.debugLogAlways(className, "parseArgument", "", "", "Test Run number = " + testRunNumber);
						}
						catch(NumberFormatException e)
						{
							/*
							 * We are checking the value of the strTestRun because if it is equalsIgnoreCase NA that means we are running the monitor stand along then we 
							 * will set test Run Number is 0 or in case we are running the monitor through test so we will set test run number from strTestRun
							 */
							cmonLog.errorLog(className, "parseArgument", "", "", "Exception in parsing test-run-number so setting default test run number. Error = " + e.getMessage());
							if(monitorOBJ.strTestRun.equalsIgnoreCase("NA"))
							{
								cmonLog.debugLogAlways(className, "parseArgument", "", "", "Monitor is running stand alone so setting test run number is " + "0");
								testRunNumber = 0;
							}
							else
							{
								cmonLog.debugLogAlways(className, "parseArgument", "", "", "Monitor is running through test so setting default test run number is = " + monitorOBJ.strTestRun);
								// This parse sits inside the catch, so a strTestRun that is
								// neither NA nor numeric throws out of it and fails the parse.
								testRunNumber = Integer.parseInt(monitorOBJ.strTestRun);
							}
						}
						break;
					case 'V':
						defaultValue = monitorOBJ.getAndCheckOptArg(defaultValueSet, opt, getopt);						
						defaultValueSet = true;
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Default Vector Name = " + defaultValue);						
						break;
					case 's':			
						// Parsed without a local catch, so a non-numeric count fails the whole
						// parse.
						vectorPersistCount = Integer.parseInt(monitorOBJ.getAndCheckOptArg(vectorPersistCountSet, opt, getopt));						
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting vector persist count = "+ vectorPersistCount);
						vectorPersistCountSet = true;
						break;					
					case 'h':
						host = monitorOBJ.getAndCheckOptArg(hostSet, opt, getopt);
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting host name = "+ host);
						hostSet = true;
						break;
					case 'p':
						port = monitorOBJ.getAndCheckOptArg(portSet, opt, getopt);
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting port number = "+ port);
						portSet = true;
						break;
					case 'a':
						dbName = monitorOBJ.getAndCheckOptArg(dbNameSet, opt, getopt);
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting database name = "+ dbName);
						dbNameSet = true;
						break;
					case 'S':
						String pos = monitorOBJ.getAndCheckOptArg(posFilterSet, opt, getopt);
						
						// A comma list such as "cpu, mem" becomes ["cpu", "mem"] after trimming;
						// an empty value leaves the list null while the set flag is still raised.
						if(pos != null && !pos.equals(""))
						{
							positiveFilterList = new ArrayList();
							
							String posList[] = pos.split(",");
							
							for(int i = 0; i < posList.length; i++)
								positiveFilterList.add(posList[i].trim());
						}
						
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Setting positive filter list = "+ pos);
						posFilterSet = true;
						break;			
					case 'N':
						String neg = monitorOBJ.getAndCheckOptArg(negFilterSet, opt, getopt);
						
						// Same handling as the positive filter: comma split, trimmed entries, null
						// list on an empty value.
						if(neg != null && !neg.equals(""))
						{
							negativeFilterList = new ArrayList();
							
							String negList[] = neg.split(",");
							
							for(int i = 0; i < negList.length; i++)
								negativeFilterList.add(negList[i].trim());
						}
						
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Setting negative filter list = "+ neg);
						negFilterSet = true;
						break;
					case 'z':
						timezone = monitorOBJ.getAndCheckOptArg(timezoneSet, opt, getopt);
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting timezone = "+ timezone);
						timezoneSet = true;
						break;
					case 'j':
						// Replaces the jks default; the value is passed to the builder as given.
						sslType = monitorOBJ.getAndCheckOptArg(sslTypeSet, opt, getopt);
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting SSL type = "+ sslType);
						sslTypeSet = true;						
						break;
					case 't':
						truststorePath = monitorOBJ.getAndCheckOptArg(truststoreSet, opt, getopt);
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting truststore path = "+ truststorePath);
						truststoreSet = true;
						break;
					case 'y':
						truststorePassword = monitorOBJ.getAndCheckOptArg(truststorePasswordSet, opt, getopt);
						// The password itself is kept only in the local variable and masked in the
						// log line.
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting truststore password = ******");
						truststorePasswordSet = true;
						break;
					case 'k':
						keystorePath = monitorOBJ.getAndCheckOptArg(keystoreSet, opt, getopt);
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting keystore path = "+ keystorePath);
						keystoreSet = true;
						break;
					case 'K':
						keystorePassword = monitorOBJ.getAndCheckOptArg(keystorePasswordSet, opt, getopt);
						cmonLog.debugLog(className, "parseArgument", "", "", "Setting keystore password = ******");
						keystorePasswordSet = true;
						break;
					case 'o':
						String delayIntervalStr = monitorOBJ.getAndCheckOptArg(delayIntervalSet, opt, getopt);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the delay interval(Second)  = " + delayIntervalStr);
						try
						{
							long intervalInSecond  = Long.parseLong(delayIntervalStr);
							// Converts seconds to milliseconds: -o 30 gives 30000. A value that
							// does not parse resets the delay to 0 and is logged, without failing
							// the parse.
							delayInterval = intervalInSecond  * 1000;
						}
						catch(Exception e)
						{
							delayInterval = 0;
							cmonLog.errorLog(className, "parseOption", "", "", "Previous Interval set by default as: - " + delayInterval);
							cmonLog.stackTraceLog(className, "parseArgument", "", "", "Exception in parsing delay interval so setting default delay interavl 0, Exception = ", e);
						}
						delayIntervalSet = true;
						break;
					case 'l':
						try
						{
							String level = monitorOBJ.getAndCheckOptArg(debugLevelSet, opt, getopt);
							// Byte.parseByte accepts only -128 to 127, so a level such as 300 is
							// logged and the logger keeps its previous level; the set flag is
							// raised either way.
							cmonLog.setDebugLevel(Byte.parseByte(level));
							cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug Level = " + cmonLog.debugLevel);
						} 
						catch (NumberFormatException ex)
						{
							cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Debug level passed.", ex);
						}
						debugLevelSet = true;
						break;
					case 'Z':
						// The raw string is handed on unparsed; any checking of the size format is
						// left to CmonConfig.
						cmonConfig.setLogFileSize(monitorOBJ.getAndCheckOptArg(logFileSizeSet, opt, getopt));
						cmonLog.debugLogAlways(className, "parseOption", "", "", "log file size is  = " + cmonConfig.getLogFileSize());
						logFileSizeSet = true;
						break;
					case 'g':
						try 
						{
							// The catch covers every Exception here, including any from
							// getAndCheckOptArg, so a bad error dump time is logged and parsing
							// continues.
							cmonLog.setErrorDumpTime(Long.parseLong(monitorOBJ.getAndCheckOptArg(errorDumpTimeSet, opt, getopt)));
							cmonLog.debugLogAlways(className, "parseOption", "", "", "error timer in minute is = " + cmonLog.getErrorDumpTime());
						} 
						catch (Exception ex)
						{
							cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid error time passed.", ex);
						}
						errorDumpTimeSet = true;
						break;
					case 'A':
						// Only stored here; the file's existence is checked after the loop.
						saJsonFilePath = monitorOBJ.getAndCheckOptArg(saJsonFileSet, opt, getopt);
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "SAJson file path =" + saJsonFilePath);
						saJsonFileSet = true;
						break;
					case 'O':
						String otherParamNameVal = monitorOBJ.getAndCheckOptArg(otherParamsSet, opt, getopt);
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "Other PArams are   =" + otherParamNameVal);
					
						// The value is URL-decoded first, so '+' becomes a space, then split on
						// ';' and '='. Example: user%3Dx%3Bssl%3Dtrue decodes to user=x;ssl=true
						// and yields {user=x, ssl=true}; a pair without '=' is dropped, and a=b=c
						// keeps only b.
						String[] nameValueList = URLDecoder.decode(otherParamNameVal).split(";");
						for(String nameVal : nameValueList)
						{
							String[] nameValue = nameVal.split("=");
							if(nameValue.length > 1)
							otherParams.put(nameValue[0], nameValue[1]);
						}
						otherParamsSet = true;
						break;
					case 'F':
						saTokenFilePath = monitorOBJ.getAndCheckOptArg(saTokenFileSet, opt, getopt);
						cmonLog.debugLogAlways(className, "parseArgument", "", "", "SAToken file path =" + saTokenFilePath);
						saTokenFileSet = true;
						break;
					case 'Y':
						// Overwrites the field set by the constructor, so the command-line request
						// takes precedence over the one passed in.
						monitorConfigRequest = java.net.URLDecoder.decode(monitorOBJ.getAndCheckOptArg(monitorConfigRequestSet, opt, getopt));
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting standalone monitor request.");
						monitorConfigRequestSet = true;
						break;
					case 'R':
						tier = monitorOBJ.getAndCheckOptArg(tierSet, opt, getopt);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Tier name = " + tier);
						tierSet = true;
						break;
					case 'H':
						server = monitorOBJ.getAndCheckOptArg(serverSet, opt, getopt);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting server name = " + server);
						serverSet = true;
						break;
					case '?':
						// Unknown options and options without their value are only logged, and
						// parsing continues with the next option.
						cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopt.getOptopt());
						break;
				}
			}
			
			// Truststore path and password must come together; the file must then exist and must
			// not be a directory.
			if(truststoreSet || truststorePasswordSet)
			{
				if(!truststoreSet || !truststorePasswordSet )
					monitorOBJ.usage("Either both truststore and truststore password should be specified or none of them should be specified.");
				
				File file = new File(truststorePath);
				if(!file.exists())
					monitorOBJ.usage("Truststore File doesn't exist on given path = "+truststorePath);
				if (file.isDirectory())
					monitorOBJ.usage("Truststore file (" + truststorePath + ") is a directory.");					
			}
					
			// The keystore gets the same pairing and file checks, and additionally requires both
			// truststore options.
			if(keystoreSet || keystorePasswordSet)
			{
				if(!keystoreSet || !keystorePasswordSet)
					monitorOBJ.usage("Either both keystore and keystore password should be specified or none of them should be specified.");
				
				File file = new File(keystorePath);
				if(!file.exists())
					monitorOBJ.usage("Keystore File doesn't exist on given path = "+keystorePath);
				if (file.isDirectory())
					monitorOBJ.usage("keystore file (" + keystorePath + ") is a directory.");
				
				if(!truststoreSet || !truststorePasswordSet)
					monitorOBJ.usage("Truststore and truststore password is mandatory with keystore and keystore password option.");
			}
			
			// A service account file given with -A must exist and must not be a directory.
			if(saJsonFileSet)
			{
				
				File file = new File(saJsonFilePath);
				if(!file.exists())
					monitorOBJ.usage("Service Account JSON File doesn't exist on given path = " + saJsonFilePath );
				if (file.isDirectory())
					monitorOBJ.usage("Service Account JSON  file (" + saJsonFilePath + ") is a directory.");
			}
			
			// The token file gets the same existence and directory checks, reported with the
			// service account JSON messages.
			if(saTokenFileSet)
			{
				
				File file = new File(saTokenFilePath);
				if(!file.exists())
					monitorOBJ.usage("Service Account JSON File doesn't exist on given path = " + saTokenFilePath );
				if (file.isDirectory())
					monitorOBJ.usage("Service Account JSON  file (" + saTokenFilePath + ") is a directory.");
			}

			// Without -f, driver, query, URL and interval are the builder's constructor arguments;
			// with -f, the config file path replaces the driver and the interval is set through
			// setInterval. The other setter calls match in both chains, so a new option must be
			// added to each.
			if(!configFileSet)
			{
				 genericDBConfiguration = new GenricDBConfiguration.GenericDBMonObjectBuilder(driverName, query, url, monitorOBJ.interval)
				                                                      .setMonitorRetryConnection(monitorOBJ.maxRetryConnection)
				                                                      .setMonitorType(monitorType)
				                                                      .setVectorIndex(vectorIndexList)
				                                                      .setVectorPrefix(monitorOBJ.vectorPrefix)
				                                                      .setUserName(userName)
				                                                      .setPassword(password)
				                                                      .setEncryptedPassword(encryptedPassword)
				                                                      .setCavEpocDiff(epochDiff)
				                                                      .setDisableDeleteVector(disableDeleteVector)
				                                                      .setTestRunParamValue(testRunNumber)
				                                                      .setDefaultValue(defaultValue)
				                                                      .setDbConnEverySample(dbConnEverySample)
				                                                      .setVecPersistCout(vectorPersistCount)
				                                                      .setHost(host)
				                                                      .setPort(port)
				                                                      .setDbName(dbName)
				                                                      .setPositiveFilterList(positiveFilterList)
				                                                      .setNegativeFilterList(negativeFilterList)
				                                                      .setTimezone(timezone)
				                                                      .setSslType(sslType)
				                                                      .setTruststore(truststorePath)
				                                                      .setTruststorePassword(truststorePassword)
				                                                      .setKeystore(keystorePath)
                        				                              .setKeystorePassword(keystorePassword)
				                                                      .setDelayInterval(delayInterval)
				                                                      .setSAJsonFilePath(saJsonFilePath)
				                                                      .setOtheParamsMap(otherParams)
				                                                      .setSATokenFilePath(saTokenFilePath)
                                                                      .setMonitorConfigRequest(monitorConfigRequest)
                                                                      .setTier(tier)
				                                      				  .setServer(server)
                                                                      .build();
			
			}
			else
			{
				// Query and URL are still passed here, as null when -q or -u was not given.
				genericDBConfiguration = new GenricDBConfiguration.GenericDBMonObjectBuilder(configFilePath, query, url).setInterval(monitorOBJ.interval)
				 		                                                                          .setMonitorRetryConnection(monitorOBJ.maxRetryConnection)
                                                                                                  .setMonitorType(monitorType)
                                                                                                  .setVectorIndex(vectorIndexList)
                                                                                                  .setVectorPrefix(monitorOBJ.vectorPrefix)
                                                                                                  .setUserName(userName)
                                                                                                  .setEncryptedPassword(encryptedPassword)
                                                                                    	          .setPassword(password)
                                                                                                  .setCavEpocDiff(epochDiff)
                                                                                                  .setDisableDeleteVector(disableDeleteVector)
                                                                                                  .setTestRunParamValue(testRunNumber)
                                                                                                  .setDefaultValue(defaultValue)
                                                                                                  .setDbConnEverySample(dbConnEverySample)
                                                                                                  .setVecPersistCout(vectorPersistCount)
                                                                                                  .setHost(host)
                                                                                                  .setPort(port)
                                                                                                  .setDbName(dbName)
                                                                                                  .setPositiveFilterList(positiveFilterList)
                                                                                                  .setNegativeFilterList(negativeFilterList)
                                                                                                  .setTimezone(timezone)
                                                                                                  .setSslType(sslType)
                                                                                                  .setTruststore(truststorePath)
                                                                                                  .setTruststorePassword(truststorePassword)
                                                                                                  .setKeystore(keystorePath)
                                                                                                  .setKeystorePassword(keystorePassword)
                                                                						              .setDelayInterval(delayInterval)
                                                                						              .setSAJsonFilePath(saJsonFilePath)
                                                                						              .setOtheParamsMap(otherParams)
                                                                                                  .setSATokenFilePath(saTokenFilePath)
                                                                                                  .setMonitorConfigRequest(monitorConfigRequest)
                                                                                                  .setTier(tier)
                                                                                                  .setServer(server)
                                                                                                  .build();
			}

			// setMetricMappingList is not called when no -m item produced an entry.
			if(mappedPropertyList.size()>0)
			{
				// Sorting uses MappedProperty's natural ordering; after it, the first entry must
				// have graph index 1, or usage is reported. Example: mappings with graph indexes 2
				// and 3 only fail this check.
				Collections.sort(mappedPropertyList);
				if(mappedPropertyList.get(0).getGraphIndex() != 1)
					monitorOBJ.usage("Mapping poperty list must have graph indexes in order starts like (1,2,3...n) ");
					
				genericDBConfiguration.setMetricMappingList(mappedPropertyList);
			}
		return genericDBConfiguration;
		}catch(Exception e)
		{
			// Every exception, including those rethrown from -m parsing and from unguarded number
			// parsing, is replaced by this fixed message.
			throw new GenericDBMonitorException("Unable to parse monitor arguments.");
		}
	}
}
