/*
 * Polls a Hystrix metrics stream over HTTP and reports either command or thread-pool metrics as
 * vector lines on the output stream once per interval. parseOption fills the filter list, stats
 * type, URL and proxy settings, so it must run before runOnce. runOnce opens the stream and starts
 * a HystrixDataReaderThread that is given threadPoolMap and commandDataMap. It then repeats
 * printData, clears both maps and sleeps until the test is over. printData numbers each vector
 * name once through seqnVectorMap and asks the base class for delete messages for known vectors
 * that were missing from the sample.
 */
package com.dorrerio.monitoring.hystrix;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

public class cm_hystrix_stats extends cm_http_monitor_ex {

	/**
	 * Holds the entries from -p or from -n; one list serves both, and isFilterOptionUsed or
	 * isNegativeFilteroptionUsed decides whether a match keeps or drops a vector.
	 */
	private ArrayList<String> filteredList = new ArrayList<String>();
	/**
	 * Set by -U, which appends "?delay=4000" when the URL has no "delay=" in it.
	 */
	private String baseURLPath = "";
	private boolean isFilterOptionUsed = false;
	private boolean isNegativeFilteroptionUsed = false;
	/**
	 * Keyed by vector name; both maps are handed to the reader thread and are emptied here after
	 * every printData.
	 */
	private ConcurrentHashMap<String, Model> threadPoolMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Model> commandDataMap = new ConcurrentHashMap<String, Model>();
	/**
	 * Maps each reported name, with any prefix, to the id it got when first sent; it is never
	 * cleared, so a vector keeps its id across samples.
	 */
	private HashMap<String,Long> seqnVectorMap = new HashMap<String,Long>(); 
	/**
	 * Next id to hand out; ids start at 0 and grow by one for each new vector name.
	 */
	private long vecSequenceId = 0;
	private GenericRestConfiguration genericRestConfig = null;
	/**
	 * Either "command" or "threadpool", compared ignoring case; printData dereferences it, so -t
	 * must have been parsed first.
	 */
	private String statsType = null;
	public static String COMMAND_STATS = "command"; 
	public static String THREAD_POOL_STATS = "threadpool";

	
	/**
	 * Used by main for a standalone run; no monitor parameters are passed to
	 * configureLogsAndParam.
	 */
	public cm_hystrix_stats() {
		className = "cm_hystrix_stats"; 
		debugLogfileName = "cm_hystrix_stats_debug";
		errorLogfileName = "cm_hystrix_stats_error";
		configureLogsAndParam(null);
		setLogger(cmonLog);
	}

	/**
	 * Inbound mode: parameters and the output stream both come from the Server.
	 */
	public cm_hystrix_stats(Server server) {
		className = "cm_hystrix_stats"; 
		debugLogfileName = "cm_hystrix_stats_debug";
		errorLogfileName = "cm_hystrix_stats_error";
		this.server = server;
		newMonParam = server.monParameters;
		configureLogsAndParam(server.monParameters);
		setLogger(cmonLog);
		outToClient = server.outTOClient;
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + newMonParam.cmdArgs);
	}

	/**
	 * Outbound mode: parameters come from the executor; unlike the Server constructor, outToClient
	 * is not assigned here.
	 */
	public cm_hystrix_stats(MonitorExecutor executor) {
		className = "cm_hystrix_stats"; 
		debugLogfileName = "cm_hystrix_stats_debug";
		errorLogfileName = "cm_hystrix_stats_error";
		this.executor = executor;
		newMonParam = executor.getMonParameters();
		configureLogsAndParam(executor.getMonParameters());
		setLogger(cmonLog);
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + newMonParam.cmdArgs);
	}

	@Override
	public void usage(String mesg) {
		logEvent("Critical",  "Usage: " + mesg);
		logEvent("Critical",  "Usage: " + className + " -p/--posFilter <positive filter>, -n/--negFilter <negative filter>, -t/--statsName <Stats name>, -U/--url <URL>, -P/--proxyUrl <Proxy URL>, -N/--proxyUser <Proxy user>, -T/--proxyPwd <Proxy password> -D/--isDebug <Enable debug log> -i/--interval <Interval>, -e/--isEncryptPwd <Enable password encryption> -X/--vecPrefix <Vector prefix>");
		closeMonitor((byte)0);
	}
	/**
	 * Sends one sample: a line per kept vector from the map chosen by statsType, then any
	 * delete-vector message, wrapped in SAMPLE_BEGIN/SAMPLE_END when more than one sample is
	 * configured.
	 */
	private void printData() throws Exception
	{  
		if (cmonLog.debugLevel > 3)
			cmonLog.debugLog(className, "printData", "", "", "Method Called.");
		try
		{
			// Collects every name sent in this sample; only the keys matter, the values stay
			// empty.
			HashMap<String,String> unclearedVectors = new HashMap<String,String>();
			
			if ((newMonParam != null) && (newMonParam.getNumSamples() > 1))
				sendData("SAMPLE_BEGIN\n");
			
			if(statsType.equalsIgnoreCase(COMMAND_STATS))
			{
				
				if(!commandDataMap.isEmpty())
				{
					for (Map.Entry<String, Model> entry : commandDataMap.entrySet()) 
					{
						String vector = entry.getKey();

						// if negative filter applied - vector name should not match any string by default otherwise leave it..
						if(isNegativeFilteroptionUsed == true) 
						{
							if(isfilterListContainsVector(vector))
								continue;
						}
						else
						{
							// With a positive filter a vector is kept only if its name starts with
							// a listed entry; with neither filter every vector is kept.
							if(isFilterOptionUsed == true && !isfilterListContainsVector(vector))
								continue;
						}
						
						// The prefix is added after filtering, so filters always match the raw
						// names from the stream.
						if(vectorPrefix != null && !vectorPrefix.equals(""))
							vector = vectorPrefix + strVectorSeparator + vector;
						
						// The cast requires command-map values to be HystrixCommandModel; each
						// command line also carries its thread pool's metrics.
						HystrixCommandModel commModel = (HystrixCommandModel )entry.getValue();				
						String threadPool = commModel.getThreadPool();
						HystrixThreadPoolModel hystrixModel = null;
						// When the pool has no entry in this sample, an empty
						// HystrixThreadPoolModel supplies the pool part of the line.
						if(threadPoolMap.containsKey(threadPool))
								hystrixModel = (HystrixThreadPoolModel) threadPoolMap.get(threadPool);
						else
							hystrixModel = new HystrixThreadPoolModel();
						
						String data = null;
						if(!unclearedVectors.containsKey(vector))
						   unclearedVectors.put(vector,"");
						
						// First sighting sends the id, a colon and the name; e.g. with
						// vecSequenceId 0, "getUser" goes out as "0:getUser|<command> <pool>" and
						// later samples send "0|<command> <pool>".
						if (!seqnVectorMap.containsKey(vector))
						{
							// add it to hashmap for next iteration
							seqnVectorMap.put(vector, vecSequenceId++);
							data = seqnVectorMap.get(vector) + ":" + vector + "|" + commModel.printResult() + " " + hystrixModel.printResult() + "\n";
						}
						else
						{
							data = seqnVectorMap.get(vector) + "|" + commModel.printResult() + " " + hystrixModel.printResult() + "\n";
						}
						sendData(data);
						
						if (cmonLog.debugLevel > 3)
							cmonLog.debugLog(className, "printData", "", "", "Hystric Metrics[" + data + "] Sent to NS/NDE");
					}
				}
				else
					cmonLog.errorLog(className, "printData", "", "", "Unable to generate data for URL = " + baseURLPath);
			}
			else
			{
				// The threadpool branch uses the same filtering, prefix and id scheme, but each
				// line carries only the pool's own printResult.
				if(!threadPoolMap.isEmpty())
				{
					for (Map.Entry<String, Model> entry : threadPoolMap.entrySet()) 
					{
						String vector = entry.getKey();

						// if negative filter applied - vector name should not match any string by default otherwise leave it..
						if(isNegativeFilteroptionUsed == true) 
						{
							if(isfilterListContainsVector(vector))
								continue;
						}
						else
						{
							if(isFilterOptionUsed == true && !isfilterListContainsVector(vector))
								continue;
						}
						
						if(vectorPrefix != null && !vectorPrefix.equals(""))
							vector = vectorPrefix + strVectorSeparator + vector;

						Model threadPoolModel = (Model)entry.getValue();

						// vector for uncleared
						if(!unclearedVectors.containsKey(vector))
							unclearedVectors.put(vector,"");

						if (!seqnVectorMap.containsKey(vector))
						{
							// add it to hashmap for next iteration
							seqnVectorMap.put(vector, vecSequenceId++);
							sendData(seqnVectorMap.get(vector) + ":" + vector + "|" + threadPoolModel.printResult() + "\n");
						}
						else
							sendData(seqnVectorMap.get(vector) + "|" + threadPoolModel.printResult() + "\n");
					}
				}
				else
					cmonLog.errorLog(className, "printData", "", "", "Unable to generate data for URL = " + baseURLPath);
			}

			// Compares all ids ever assigned with this sample's names; a null result means nothing
			// needs deleting.
			ArrayList deleteVectorList = getDeleteVectorsFromSample(seqnVectorMap, unclearedVectors.keySet(), 0);
			if (deleteVectorList != null)
			{
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectorList);
				sendData(deleteVectorList);
			}

			if ((newMonParam != null) && (newMonParam.getNumSamples() > 1))
				sendData("SAMPLE_END\n");
		} catch(IOException ioe)
		{
			// Only write failures are caught here; any other exception reaches runOnce, which also
			// closes the monitor.
			Utils.logErrorMsg(className, outToClient, "ERR_E284", ioe.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "printData", "", "","Exception  in writing to socket: ",ioe);
			closeMonitor();//Close monitor if connection to NS is lost.
		}
	}	

	/**
	 * Returns the response body only for HTTP 200; any other code, a non-HTTP connection or any
	 * exception gives null after a Critical event is logged.
	 */
	private InputStream getInputStreamForUrl(String baseURLPath) 
	{
		if (cmonLog.debugLevel > 2)
			cmonLog.debugLog(className, "getInputStreamForUrl", "", "", "Method called.");

		int responseCode = 0;
		InputStream inputStream = null;

		try
		{
			URL httpURL = new URL(baseURLPath);
			URLConnection urlConnection = null;
			if (cmonLog.debugLevel > 3)
				cmonLog.debugLog(className, "getInputStreamForUrl", "", "", "Making connection with URL = " + baseURLPath);

			// Runs before any connection is opened, on both the proxy and the direct path.
			doSslHandshake();

			// A proxy is used only when -P supplied a host.
			if (genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().isEmpty())
			{
				// Authenticator.setDefault is JVM-wide; these proxy credentials answer only a
				// proxy's request for authentication.
				Authenticator.setDefault(new Authenticator() 
				{
					@Override
					public PasswordAuthentication getPasswordAuthentication() 
					{
						if (getRequestorType() != RequestorType.PROXY) return null;
						return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
					}
				});

				// HTTP proxy built from the host and port parsed from "-P host:port".
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort()));
				urlConnection = (HttpURLConnection)httpURL.openConnection(proxy);
			}
			else
			{
				urlConnection = httpURL.openConnection();
			}
			if (cmonLog.debugLevel > 3)
				cmonLog.debugLog(className, "getInputStreamForUrl", "", "", "Successfully connected using URL = " + baseURLPath);

			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);

			if (urlConnection instanceof HttpURLConnection) 
			{
				HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
				// Redirects are not followed, so a 3xx answer is reported as a bad response code.
				httpConnection.setInstanceFollowRedirects(false);
				// This call sends the request and waits for the status line.
				responseCode = httpConnection.getResponseCode();
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "getInputStreamForUrl", "", "", "Response status code is = " + responseCode);
				if(responseCode == HttpURLConnection.HTTP_OK)
				{
					inputStream = urlConnection.getInputStream();
				} else 
				{
					logEvent("Critical", "getInputStreamForUrl: Bad Response code = " + responseCode + " from URL ="+baseURLPath);
				}
			}
		} catch (Exception e) {
			logEvent("Critical",  "getInputStreamForUrl: Unable to establish connection to the url = " + baseURLPath);
		}
		return inputStream;
	}
	
	/**
	 * Opens the stream once and starts one reader for the monitor's whole run. Each loop prints
	 * what the maps hold and then empties them, so the next sample carries only data stored since
	 * the last print.
	 */
	@Override
	public void runOnce()
	{
		if (cmonLog.debugLevel > 2)
			cmonLog.debugLog (className, "runOnce", "", "", "Method called.");

		try
		{	
			InputStream inputStream = getInputStreamForUrl(baseURLPath);
			if(inputStream == null)
			{
				Utils.logErrorMsg(className, outToClient, "ERR_E301", "Unable to get InputStream from URL", executor, cmonLog);
				cmonLog.errorLog(className, "runOnce", "", "", "Unable to get InputStream from URL =  " + baseURLPath + ", so going to close monitor...");
				closeMonitor();// if uri stream retrieved is null need to close monitor
			}
			
			HystrixDataReaderThread hystrixreader = new HystrixDataReaderThread(inputStream, cmonLog, threadPoolMap, commandDataMap, statsType);
			hystrixreader.start();

			while (!isTestOver())
			{
				// Start time is taken before printing and passed to sleepForInterval along with
				// the interval.
				long restartTime = System.currentTimeMillis();
				printData();
                // Only the data maps are cleared; seqnVectorMap survives, so ids stay stable
                // between samples.
                threadPoolMap.clear();
                commandDataMap.clear();
				sleepForInterval(restartTime, interval);
			}
		} catch (Exception e){
			// Any exception from the loop is reported as ERR_E277, with a stack trace, and the
			// monitor is closed.
			Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);
			closeMonitor();
		}
	}

	@Override
	public void startMonitor() 
	{
		try
		{
			// The argument string from the monitor parameters is split into an array; runOnce runs
			// only when parsing succeeds, and exceptions are only logged.
			if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
				runOnce();
		} catch (Exception e) 
		{
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
		}
	}

	@Override
	public boolean parseOption(String[] args)
	{
		// Each flag records that an option was seen and is passed to getAndCheckOptArg with that
		// option.
		boolean urlSet = false, intervalSet = false, prefixSet = false, posFilterSet = false, negFilterSet = false, proxyPwdSet = false, proxyUrlSet = false, proxyUserSet = false, statsNameSet = false, debugLevelSet= false;

		// Fetched first so the proxy and password options can write into it.
		genericRestConfig = getGenericRestConfiguration();
		try
		{
			LongOpt[] longopts = new LongOpt[11];
			longopts[0] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'p');
			longopts[1] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'n');
			longopts[2] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't');
			longopts[3] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			longopts[4] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
			longopts[5] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
			longopts[6] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			longopts[7] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
			longopts[8] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopts[9] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			longopts[10] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');

			//Parse option
			Getopt g = new Getopt(className, args, "U:i:X:p:n:N:T:P:t:D:e", longopts);
			g.setOpterr(false); //We'll do our own error handling
			int c;
			String optarg;
			while ((c = g.getopt()) != -1)
			{
				switch (c)
				{
				case 'p':
					optarg = getAndCheckOptArg(posFilterSet, c, g);
					if (optarg != null && !optarg.equals(""))
					{
						isFilterOptionUsed = true;
						// Comma separated; e.g. "-p get,put" adds "get" and "put". An empty
						// argument leaves the filter off but still marks -p as seen.
						String[] vectors = optarg.split(",");
						for (int vector = 0; vector < vectors.length; vector++)
						{
							filteredList.add(vectors[vector]);
						}
					}
					posFilterSet = true;
					break;

				case 'n':
					optarg = getAndCheckOptArg(negFilterSet, c, g);
					if (optarg != null && !optarg.equals(""))
					{
						isNegativeFilteroptionUsed = true;
						String[] vectors = optarg.split(",");
						for (int vector = 0; vector < vectors.length; vector++)
						{
							filteredList.add(vectors[vector]);
						}
					}
					negFilterSet = true;
					break;

				case 't':
					optarg = getAndCheckOptArg(statsNameSet, c, g);
					statsType = optarg;
					statsNameSet = true;
					break;
					
				case 'U':
					optarg = getAndCheckOptArg(urlSet, c, g);
					baseURLPath = optarg;
					
					if(!baseURLPath.contains("delay="))
						baseURLPath += "?delay=4000";
					
					urlSet = true;
					break;

				case 'P':
					optarg = getAndCheckOptArg(proxyUrlSet, c, g);
					String[] proxies = optarg.split(":");
					if (proxies.length < 2)
						usage("Invalid Proxy URL: " + optarg + ". Proxy Url should contain Proxy IP and Port as = IP:Port");

					genericRestConfig.setProxyHost(proxies[0]);
					try
					{
						genericRestConfig.setProxyPort(Integer.parseInt(proxies[1]));
					} catch (NumberFormatException ex) 
					{
						usage("Invalid Poxy Port: " + proxies[1] + ". Port should be numeric and value should be less then 65535.");
					}
					proxyUrlSet = true;
					break;

				case 'N':
					optarg = getAndCheckOptArg(proxyUserSet, c, g);
					genericRestConfig.setProxyUser(optarg);
					proxyUserSet = true;
					break;

				case 'T':
					optarg = getAndCheckOptArg(proxyPwdSet, c, g);
					genericRestConfig.setProxyPassword(optarg);
					proxyPwdSet = true;
					break;

				case 'i':
					optarg = getAndCheckOptArg(intervalSet, c, g);
					interval = cmonUtils.ValidateInterval(optarg);
					intervalSet = true;
					break;

				case 'D':
					optarg = getAndCheckOptArg(debugLevelSet, c, g);
					// The parsed number is narrowed to a byte without a range check.
					cmonLog.debugLevel = (byte)Integer.parseInt(optarg);
					break; 
			
				case 'e':
					genericRestConfig.setEncryptedPassword(true);
					break;

				case 'X':
					optarg = getAndCheckOptArg(prefixSet, c, g);
					vectorPrefix = optarg;
					
					// "NOPREFIX", in any case, clears the prefix so names are sent without one.
					if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorPrefix = "";
					
					prefixSet = true;
					break;

				default:
					// Unknown options are logged and skipped rather than rejected.
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "parseOption","", "", "Ignoring invalid option = " + (char) g.getOptopt() );
					break;
				}
			}//while close
			
			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = " + cmonLog.debugLevel + ", urlPath = " + baseURLPath + ", interval = " + interval + ", " + "vectorPrefix = " + vectorPrefix + ", posFilter = " + filteredList + ", negativeVector = " + filteredList + ", proxyPwd = " + (genericRestConfig.getProxyPassword() != null ? "****" : null) + ", proxyUser = " + genericRestConfig.getProxyUser() + ", proxyUrl = " + genericRestConfig.getProxyHost() + ", statsType = " + statsType + ", proxyUrl = " + genericRestConfig.getProxyPort() +", isEncryptPwd = " + genericRestConfig.isEncryptedPassword());
			
			// Checks run in order after every option has been read; the first failure calls usage
			// and returns false.
			if(!urlSet)
			{
				usage("Mandatory option [-U/--url <server Host:Port URL>] is missing");
				return false;
			}

			// filter options both negative and positive both can not be used...
			if(posFilterSet && negFilterSet)
			{
				usage("Option [-n/--negFilter <Negative Filter > And -p/--posFilter <Positive Filter> ] can not be used at the same time ");
				return false;
			}
			
			if(!statsNameSet)
			{
				usage("Mandatory option -t/--statsName [threadpool or command] is missing.");
				return false;
			}
			
			// Only "command" or "threadpool", in any case, is accepted.
			if(statsType != null && !statsType.equalsIgnoreCase(COMMAND_STATS) && !statsType.equalsIgnoreCase(THREAD_POOL_STATS))
			{
				usage("Incorrect Stats type = " + statsType + ". Stats type (-t/--statsName) should be threadpool or command.");
				return false;
			}

			// A proxy needs both a user and a password; those two without -P are accepted and
			// simply unused.
			if(proxyUrlSet && (!proxyUserSet || !proxyPwdSet))
			{
				usage("Proxy Username [ -N/--proxyUser <proxyUserName>] and Proxy Password [ -T/--proxyPwd <proxyPassword> ] are required for proxy connection.");
				return false;
			}
		}
		catch (Exception e)
		{
			// Any exception during parsing, such as a non-numeric -D value, ends parsing with
			// usage and false.
			cmonLog.stackTraceLog(className, "parseOption", "","", "Exception", e);
			usage("Exception in parsing monitor paramters = " + e.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * True at the first list entry that, once trimmed, is a prefix of the trimmed name; an empty
	 * list gives false. E.g. with ["get"], "getUser" matches and "userGet" does not.
	 */
	private boolean isfilterListContainsVector(String data) 
	{
		if (cmonLog.debugLevel > 2)
			cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "Method Called.");
		boolean isVectorFound = false;

		for (int index = 0; index < filteredList.size(); index++) 
		{			
			if (data.trim().startsWith(filteredList.get(index).toString().trim()))
			{
				if (cmonLog.debugLevel > 3)
					cmonLog.debugLog(className, "isfilterListContainsVector", "", "", "found vector - " + data);
				isVectorFound = true;
				break;
			}
		}

		if (isVectorFound)
			return true;
		else
			return false;
	}
	
	/**
	 * Standalone run: output goes to standard out through a DataOutputStream, and isFromMain is
	 * set before parsing and running.
	 */
	public static void main(String[] args) 
	{
		try
		{
			cm_hystrix_stats cmStats = new cm_hystrix_stats();
			cmStats.isFromMain = true;
			cmStats.outToClient = new DataOutputStream(System.out);
			
			if (cmStats.parseOption(args))
				cmStats.runOnce();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
