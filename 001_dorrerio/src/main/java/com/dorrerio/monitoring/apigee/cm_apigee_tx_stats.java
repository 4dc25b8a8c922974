/*
 * Polls a REST statistics endpoint for transactions per second grouped by environment, and writes
 * each result as a numbered vector line to the monitor's output. parseOption fills an
 * ApigeeTxConfiguration and a GenericRestConfiguration from command-line flags. runOnce then loops
 * until the test ends: it gets a bearer token, calls getAndSetData (build the query URL, call
 * sendRequestToServer, parse JSON into dataMap) and then printData (write dataMap out).
 * seqnVectorMap keeps each path's numeric ID across samples, and can emit DELETE_VECTOR for paths
 * that disappear. Consecutive failures are counted, and the monitor stops once the retry limit is
 * reached.
 */
package com.dorrerio.monitoring.apigee;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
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
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class cm_apigee_tx_stats extends cm_http_monitor_ex implements Monitor
{
	/**
	 * Start of the time window used by updateUrlTime; each non-first call moves it forward by one
	 * interval.
	 */
	private Date prevTime = null;
	private Date currentTime = null;
	/**
	 * Stays true until a sample prints successfully; runOnce sets it back to true after a token
	 * failure, so updateUrlTime would start its window again from the clock.
	 */
	private boolean isFirstTime = true;
	/**
	 * How far before now the first updateUrlTime window ends; -M overrides it in minutes, and -M 2
	 * gives 120000, the same as this default.
	 */
	private long delayInterval = 120 * 1000l; // millis for 2 Minutes.
	/**
	 * Divisor that turns the millisecond interval into whole seconds for the query string.
	 */
	private long millisecond = 1000l;// To convert Second into Milliseconds.
	/**
	 * Next vector ID to hand out; it is only ever incremented, so the ID of a deleted vector is
	 * not given out again.
	 */
	private int vecSeqID = 0;
	/**
	 * Path to vector ID; unlike dataMap it survives from one sample to the next, so a path keeps
	 * its ID while it keeps appearing.
	 */
	private HashMap<String, Integer> seqnVectorMap = new HashMap<String, Integer>();
	/**
	 * Results of the current sample keyed by path; cleared at the start of every getAndSetData and
	 * filled by the JSON parser.
	 */
	private HashMap<String, DataModel> dataMap = new HashMap<String, DataModel>();
	private ApigeeTXJsonParser JsonParser = new ApigeeTXJsonParser(cmonLog, strVectorSeparator);
	private ApigeeTxConfiguration configuration = new ApigeeTxConfiguration(cmonUtils, className, cmonLog);
	/**
	 * Set only by the outbound constructor; printData adds SAMPLE_BEGIN/SAMPLE_END only when it is
	 * non-null.
	 */
	private MonParameters monParam = null;
	/**
	 * Filled by parseOption; the proxy options are written here first and then copied into
	 * configuration.
	 */
	private GenericRestConfiguration genericRestConfig = null;
/*
 * Main method
 * This method creates object of monitor, 
 * parse input arguments 
 * and runs the monitor if validation is success.
 */
	public static void main(String[] args)
	{
		cm_apigee_tx_stats monitor = new cm_apigee_tx_stats();
		// Standalone run: output goes to standard output, and a parse failure ends main without
		// sampling.
		monitor.isFromMain = true;
		monitor.outToClient = new DataOutputStream(System.out);
		// Parse the options passed to monitor in Main
		if (!monitor.parseOption(args))
		{
			return;
		}

		// Blocks until the test is over or the retry limit ends the loop.
		monitor.runOnce();
	}
	
	/*
	 * standard constructor
	 */
	public cm_apigee_tx_stats()
	{
		this.className = "cm_apigee_tx_stats";
		this.debugLogfileName = "cm_apigee_tx_stats_debug";
		this.errorLogfileName = "cm_apigee_tx_stats_error";
		// Null means there are no agent-supplied monitor parameters for a standalone run.
		this.configureLogsAndParam(null);
		this.setLogger(this.cmonLog);
	}
	
	/*
	 * This construction used for Inbound.This is run by Inbound executor 
	 */
	public cm_apigee_tx_stats(Server server)
	{
		className = "cm_apigee_tx_stats";
		debugLogfileName = "cm_apigee_tx_stats_debug";
		errorLogfileName = "cm_apigee_tx_stats_error";
		this.server = server;
		// newMonParam.cmdArgs is later split by startMonitor into the arguments for parseOption.
		this.newMonParam = server.monParameters;
		this.configureLogsAndParam(server.monParameters);
		this.outToClient = server.outTOClient;
		this.setLogger(this.cmonLog);
		cmonLog.debugLog(className, "constructor", "", "","Inbound: Running as separate Thread args = " + newMonParam.cmdArgs);
	}
	
	/*
	 * This construction used for Outbound.This is run by Outbound executor
	 */
	public cm_apigee_tx_stats(MonitorExecutor executor)
	{
		this.className = "cm_apigee_tx_stats";
		this.debugLogfileName = "cm_apigee_tx_stats_debug";
		this.errorLogfileName = "cm_apigee_tx_stats_error";
		this.executor = executor;
		// Only this constructor sets monParam, so sample begin/end markers appear only in outbound
		// runs.
		this.monParam = executor.getMonParameters();
		this.configureLogsAndParam(executor.getMonParameters());
		this.setLogger(this.cmonLog);
		cmonLog.debugLog(className, "constructor", "", "","Outbound: Running as separate Thread args = " + newMonParam.cmdArgs);
	}
	
	/*
	 * This methods run monitor in new thread
	 */
	public void startMonitor() // (run monitor)
	{
		try
		{
			// Any exception from parsing or running is caught below and reported as a Critical
			// event, so it does not escape the thread.
			if (!this.parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)))
			{ 
				return;
			}
			this.runOnce();
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception in starting monitor - ",e);
			this.logEvent("Critical", "Exception to start the monitor: " + e.getMessage());
		}
	}
	
	/*
	 * This method print usage of monitor and log error message on GUI when monitor is not able to pass input arguments
	 */
	public void usage(String errMessage)
	{
		Utils.logErrorMsg(className, outToClient, "ERR_PARSE", errMessage, executor, cmonLog);
		// usage does not throw, so every caller still has to return or report false itself after
		// calling it.
		closeMonitor((byte) 0); //close or stop the current monitor
	}

	/*
	 * This method will run monitor in monitor and will be responsible to call setdata and printData when monitor is running till test end 
	 */
	public void runOnce()
	{
		if (cmonLog.debugLevel >= 1)
			cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
		// When false, the current failure is a token failure, and the else branch logs the token
		// URL instead of the data URL.
		boolean isTokenGenerate = true;
		
		try
		{
			// send data to VectorMaker.
			while (!this.isTestOver())
			{
				long startTimeOfSample = System.currentTimeMillis();
				// A new token is requested on every sample rather than cached.
				String accessToken = configuration.getApigeeAuthToken();

				if (accessToken == null)
				{
					isTokenGenerate = false;
					if (cmonLog.debugLevel >= 1)
						cmonLog.debugLog(className,"runOnce", "", "", "Token is not generated, so monitor is waiting  for = "+ this.interval + " ms. again retry for access token");
				}

				// Short-circuit order matters: data is fetched only when a token exists, and
				// printed only after it was fetched and parsed. A failure at any step skips the
				// rest and counts one retry.
				if (isTokenGenerate && getAndSetData(accessToken) && printData())
				{
					// after printing data successfully, reset current retry to zero
					currRetry = 0;
					isFirstTime = false;
					if (cmonLog.debugLevel > 2)
						cmonLog.debugLog(className, "runOnce", "", "","Resetting  Retry count = " + currRetry);
				}
				else
				{
					//handle retry
					Utils.logErrorMsg(className, outToClient, "ERR_E293",
							"Monitor is retrying for setting data", executor,
							cmonLog);
					currRetry++;
					
					if (isTokenGenerate == false)
					{
						this.logEvent("Critical","Error in getting token from URL = "
								+ configuration.getApigeeTokenURL()
								+ ", so monitor will retry, currRetry = "
								+ currRetry);
						// Set back so the next iteration asks for a token again; isFirstTime true
						// makes the next time window start fresh.
						isTokenGenerate = true;
						isFirstTime = true;
					}
					else
					{
						this.logEvent("Critical",
								"Error in getting data from url = "
										+ configuration.getApigeeURL()
										+ ", so monitor will retry, currRetry = "
										+ currRetry);
						isFirstTime = false;
					}

					// if current retry reaches or exceed the max retry then usage and return
					if (currRetry >= maxRetryConnection)
					{
						if (cmonLog.debugLevel >= 1)
							cmonLog.debugLog(className, "runOnce", "", "","max retry count is exceed the limit of maxRetryConnection = "+ maxRetryConnection);
						usage("Current retry exceed maximum retry limit");
						return;
					}
				}
				// Reached on both the success and the retry paths, so a failed sample still waits
				// one interval before the next attempt.
				sleepForInterval(startTimeOfSample, this.interval);
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce - ",e);
			this.logEvent("Critical", "Exception to run the monitor: "+ e.getMessage());
		}
	}
	
	/*
	 * This method is called to send request to specified URL
	 */
	public String sendRequestToServer(String strUrl, String accessToken)
	{
		if (cmonLog.debugLevel >= 1)
			cmonLog.debugLog(className, "sendRequestToServer", "", "","Method called for request = " + strUrl +", Access Token = ******");

		HttpURLConnection urlConn = null;
		InputStream is = null;
		String strResp = "";
		URL url = null;
		try
		{
			URLConnection uc = null;
			url = new URL(strUrl);

			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "sendRequestToServer", "", "","Making connection using URL = " + url.toString());

			// this method is for https request if the protocol is https
			doSslHandshake();

			// open connection
			if ((this.genericRestConfig.getProxyHost() != null)	&& !this.genericRestConfig.getProxyHost().equals("")) // if proxyHost is not null then it will be used as a proxy
			{
				if (cmonLog.debugLevel >= 1)
					cmonLog.debugLog(className, "sendRequestToServer", "", "","ProxyIP is = "+ this.genericRestConfig.getProxyHost()+ ", Proxy Port is = "+ this.genericRestConfig.getProxyPort()+ ", Proxy Username = "+ this.genericRestConfig.getProxyUser()+ ", Proxy Password is = ******");

				// If Basic authentication exist.
				if (configuration.getProxyUser() != null && !configuration.getProxyUser().equalsIgnoreCase(""))
				{
					// making authentication for connection expecting 407
					// message
					Authenticator.setDefault(new Authenticator()
							{
									public PasswordAuthentication getPasswordAuthentication()
									{
										if (getRequestorType() != RequestorType.PROXY) return null;
										return new PasswordAuthentication(
												configuration.getProxyUser(),
												configuration.getProxyPassword().toCharArray());
									}
							});
				}
				uc = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP,new InetSocketAddress(
								configuration.getProxyHost(),
								configuration.getProxyPort())));
			}
			else
			{
				uc = url.openConnection();
			}

			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "sendRequestToServer", "","", "Successfully connected using URL = " + url.toString());

			// Request properties must be set before the connection is opened; the header sent is
			// "Bearer <token>".
			uc.setRequestProperty("Authorization", "Bearer " + accessToken);
			uc.setDoInput(true);
			uc.setUseCaches(false);

			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "sendRequestToServer", "","", "Request send to following URL = "+ strUrl);

			strResp = "";
			// A connection that is not HTTP, for example for a file: URL, returns an empty string
			// here.
			if (!(uc instanceof HttpURLConnection))
			{
				return strResp;
			}

			urlConn = (HttpURLConnection) uc;

			// If we do not put here it may follow the redirection URL
			urlConn.setInstanceFollowRedirects(false);
			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "sendRequestToServer", "","","Follow redirection = " + HttpURLConnection.getFollowRedirects());

			// Set HTTP test time out for Connection or Read
			urlConn.setConnectTimeout(urlTimeout);
			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "sendRequestToServer", "", "","URL TimeOut is - " + urlTimeout);
			urlConn.setReadTimeout(urlReadTimeout);
			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "sendRequestToServer", "", "","URL urlReadTimeout is - " + urlReadTimeout);
			
			// This call sends the request; the two headers read here are only logged.
			String cookie = urlConn.getHeaderField("Set-Cookie");
			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "sendRequestToServer", "","","Cookie value in the response is (Set-Cookie header) = " + cookie);

			String location = urlConn.getHeaderField("Backend-Location"); 
			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className,	"sendRequestToServer", "","","Backend-Location value in the response (Backend-Location header) = " + location);

			int responseCode = urlConn.getResponseCode();
			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className,	"sendRequestToServer", "", "", "Response status code is = " + responseCode);
			// Any status other than 200, including other 2xx codes, is treated as failure.
			if (responseCode != 200)
			{
				cmonLog.errorLog(className,	"sendRequestToServer", "", "","bad response status code is = "
								+ responseCode);
				this.logEvent("Critical", "bad Response code :" + responseCode+ " from URL:" + strUrl);
				strResp = "";
				return strResp;
			}

			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className,	"sendRequestToServer", "", "", "Response status code is = " + responseCode);
			is = uc.getInputStream();

			int num = 0;
			byte[] b = new byte[1024];
			StringBuffer sb = new StringBuffer("");

			// Reads in 1024-byte chunks until end of stream and decodes each chunk with the
			// platform default charset.
			while ((num = is.read(b, 0, b.length)) != -1)
				sb.append(new String(b, 0, num));
			is.close();
			strResp = sb.toString();

			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "sendRequestToServer", "","", "Response content is = " + strResp);

		}
		catch (MalformedURLException e)
		{
			// All three failure branches log, raise a Critical event and leave strResp empty, so
			// the caller sees a blank response.
			cmonLog.stackTraceLog(className, "sendRequestToServer", "","","MalformedURLException - ", e);
			this.logEvent("Critical","MalformedURLException :" + strUrl);
			strResp = "";
		}
		catch (IOException e)
		{
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "","Exception - ",e);
			this.logEvent("Critical","Error in making connection from URL:" + strUrl);
			strResp = "";
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "","Exception - ", e);
			this.logEvent("Critical","Unable to establish connection to the url :" + strUrl);
			strResp = "";
		}
		finally
		{
			// On success the stream was already closed; this close covers the paths that threw
			// before reaching it.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e) {}
			}
		}

		return strResp;
	}

	
	// connect to URL with the access token and get the metrics
	private boolean getAndSetData(String accessToken)
	{
		String url = null;
		try
		{
			// clear the old data
			dataMap.clear();

			// make the get method URL
			url = configuration.getApigeeURL()+ "?from=-"+ interval / millisecond+ "s&to=now&select=tps&interval="+ interval / millisecond+ "s&groupBy=env&org="+ configuration.getOrgName();

			if (cmonLog.debugLevel >= 1)
				cmonLog.debugLog(className, "getAndSetData", "", "","method called, Request URL = " + url);

			
			
			// get HTTP data
			String hmodResult = sendRequestToServer(url, accessToken);
			if (hmodResult == null || "".equals(hmodResult))
			{
				cmonLog.errorLog(className, "getAndSetData", "", "","response return is blank form url = " + url+ " hence closing monitor");
				return false;
			}

			// Json string to json object; if json parse is unsuccessful then return false
			if(!JsonParser.parseJson(getJSONObject(hmodResult), dataMap))			
				return false;

		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "getAndSetData", "", "","caught exception in getting metrics from URL = " + url, e);
			return false;
		}
		return true;

	}

	
	// print the data which was set in setdata method
	private boolean printData()
	{
		Set<String> vectors = null;
		StringBuffer deleteVectorIDS = null;
		HashMap<String, String> map = null;
		try
		{
			map = new HashMap<String, String>();
			// monParam is non-null only in outbound runs.
			if (monParam != null)
			{
				if (monParam.getNumSamples() > 1)
					sendData("SAMPLE_BEGIN\n");
			}
			// check if data exist then only it will give result otherwise metrics are not found
			if (dataMap.size() > 0)
			{
				// print data
				for (String path : dataMap.keySet())
				{
					// A path seen for the first time gets the next ID. Example: paths prod and
					// test in the first sample get 0 and 1; a path new in a later sample gets 2.
					if (seqnVectorMap.get(path) == null)
						seqnVectorMap.put(path, vecSeqID++);

					// update map as key should not removed from seqnVectorMap
					if (map.get(path) == null)
						map.put(path, "");

					String vec = path;
					// Example: prefix Tx gives Tx, then strVectorSeparator, then the path; an
					// empty prefix or NOPREFIX leaves the bare path.
					if (vectorPrefix != null && !vectorPrefix.equals("")&& !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
						vec = vectorPrefix + strVectorSeparator + path;

					// Each line is "id:vector|" followed by the DataModel's printResult text and a
					// newline.
					String strdata = seqnVectorMap.get(path) + ":" + vec+ "|" + dataMap.get(path).printResult()+ "\n";

					if (cmonLog.debugLevel >= 1)
						cmonLog.debugLog(className, "printData", "", "","Sending sample data to NS/NDE = " + strdata);

					
					
					 sendData(strdata);
				}
			}
			else
			{
				// The method still returns true here. With deletion on, every known vector is then
				// deleted, because map is empty.
				this.logEvent("Critical","Metrics are not found for nodes"
								+ configuration.getApigeeURL());
			}

			// only when the delete vector flag is on
			// send delete vector data on controller
			if (configuration.isDeleteVector())
			{
				// iterate over a copy as entries are removed inside the loop
				vectors = new HashSet<String>(seqnVectorMap.keySet());
				deleteVectorIDS = new StringBuffer();
				for (String vector : vectors)
				{
					// Example: known {prod:0, test:1} and this sample has only prod, so
					// "DELETE_VECTOR|1:test " is sent and test is dropped. The entry uses the bare
					// path without the prefix, and if test returns it gets a new ID.
					if (map.get(vector) == null)
					{
						deleteVectorIDS.append(seqnVectorMap.get(vector))
										.append(":").append(vector).append(" ");
						seqnVectorMap.remove(vector);
					}
				}
				if (!deleteVectorIDS.toString().equals(""))
				{
					String msg = "DELETE_VECTOR|"+ deleteVectorIDS.toString();
					if (cmonLog.debugLevel >= 3)
						cmonLog.debugLog(className, "printData", "", "","Sending Delete Vector Message to NS/NDE = " + msg);
					sendData(msg + "\n");
				}

			}

			if (monParam != null)
			{
				// Closes the block opened by SAMPLE_BEGIN under the same condition.
				if (monParam.getNumSamples() > 1)
					sendData("SAMPLE_END\n");
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "printData", "", "","caught exception in print metrics", e);
			// A false here makes runOnce count the sample as a retry.
			return false;
		}
		return true;
	}

	/*
	 * This method updates start and end time range for url 
	 * set the previous time to current time 
	 * or for first sample the range is (now - interval - delayInterval) to (now - delayInterval)
	 */
	private String updateUrlTime()
	{
		if (cmonLog.debugLevel >= 1)
			cmonLog.debugLog(className, "updateUrlTime", "", "", "Method Called.");
		String timerange = "";
		try
		{
			// isFirstTime is set and reset by runOnce.
			if (!isFirstTime)
			{
				currentTime = new Date(prevTime.getTime() + this.interval);
				timerange = convertDateToString(new Date(prevTime.getTime()))+ "~" + convertDateToString(currentTime);

				if (cmonLog.debugLevel >= 1)
					cmonLog.debugLog(className, "updateUrlTime", "", "","Time Ranges get is :- " + timerange);
				prevTime = currentTime;
			}
			else
			{
				prevTime = new Date(System.currentTimeMillis() - this.interval
						- delayInterval);

				timerange = convertDateToString(prevTime) + "~" + convertDateToString(new Date(System.currentTimeMillis()- delayInterval));
				if (cmonLog.debugLevel >= 1)
					cmonLog.debugLog(className, "updateUrlTime", "", "","Time Ranges get is for first sample :- "+ timerange);
			}
		}
		catch (Exception e)
		{
			// On an exception the method returns whatever timerange held, normally an empty
			// string.
			cmonLog.stackTraceLog(className, "updateUrlTime", "", "","Exception - ", e);
		}
		return timerange;
	}

	// convert date to required format and set the time zone for epoch time
	public String convertDateToString(Date date)
	{
		try
		{
			// A new SimpleDateFormat is built on each call because that class is not thread-safe
			// to share.
			DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone(configuration.getTimeZone()));
			return df.format(date).replace(" ", "+");
		}
		catch (Exception pe) {}

		return "";
	}

	/*
	 * parse input parameters 
	 */
	public boolean parseOption(String[] args)
	{
		//get generic monitor configuration
		this.genericRestConfig = this.getGenericRestConfiguration();
		try
		{
			Getopt g = null;
			int optionChar;
			// Each flag records that its option was seen. It is passed to getAndCheckOptArg and
			// tested in the validation after the loop.
			boolean isTokenUrl = false;
			boolean isTokenUname = false;
			boolean isTokenPasswd = false;
			boolean isUser = false;
			boolean isPwd = false;
			boolean isOrgName = false;
			boolean isEnvName = false;
			boolean isProxy = false;
			boolean isProxyUser = false;
			boolean isProxyPassword = false;
			boolean isUrl = false;
			boolean retry = false;
			boolean isInterval = false;
			boolean vecPrefix = false;
			boolean timeZone = false;
			boolean urlconnTimeout = false;
			boolean isReadTimeout = false;
			boolean delayTime = false;

			LongOpt[] longopts = new LongOpt[21];
			longopts[0] = new LongOpt("tokenUrl", LongOpt.REQUIRED_ARGUMENT,null, 't');
			longopts[1] = new LongOpt("tokenUser",LongOpt.REQUIRED_ARGUMENT, null, 'U');
			longopts[2] = new LongOpt("tokenPwd",LongOpt.REQUIRED_ARGUMENT, null, 'P');
			longopts[3] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null,'u');
			longopts[4] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT,null, 'p');
			longopts[5] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null,'a');
			longopts[6] = new LongOpt("env", LongOpt.REQUIRED_ARGUMENT, null,'E');
			longopts[7] = new LongOpt("org", LongOpt.REQUIRED_ARGUMENT, null,'o');
			longopts[8] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT,null, 'Y');
			longopts[9] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT,null, 'N');
			longopts[10] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT,null, 'T');
			longopts[11] = new LongOpt("maxRetryCount",LongOpt.REQUIRED_ARGUMENT, null, 'r');
			longopts[12] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null,'D');
			longopts[13] = new LongOpt("interval",LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopts[14] = new LongOpt("isEncryptPwd",LongOpt.NO_ARGUMENT,null, 'e');
			longopts[15] = new LongOpt("vecPrefix",LongOpt.REQUIRED_ARGUMENT, null, 'X');
			longopts[16] = new LongOpt("timeZone", LongOpt.REQUIRED_ARGUMENT,null, 'z');
			longopts[17] = new LongOpt("connTimeout",LongOpt.REQUIRED_ARGUMENT, null, 'C');
			longopts[18] = new LongOpt("readTimeout",LongOpt.REQUIRED_ARGUMENT, null, 'R');
			longopts[19] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT,null, 'M');
			longopts[20] = new LongOpt("isVecDelete",LongOpt.NO_ARGUMENT, null, 'd');
			// Letters followed by ':' take an argument; D, e and d are plain switches. Each long
			// name maps to the same letter.
			g = new Getopt(className, args,	"t:U:P:u:p:a:o:N:T:r:i:Y:E:X:z:R:M:C:Ded", longopts);
			// Turns off Getopt's own error printing; an unknown option comes back as '?' and
			// reaches the default case, which only logs it.
			g.setOpterr(false);

			while ((optionChar = g.getopt()) != -1)
			{
				switch (optionChar)
				{
				case 't': // Basic Authentication Url for token
					configuration.setApigeeTokenURL(getAndCheckOptArg(isTokenUrl, optionChar, g));
					isTokenUrl = true;
					break;
				case 'U':
					// Basic Authentication Username for token generation
					configuration.setBaseAuthhUsername(getAndCheckOptArg(isTokenUname, optionChar, g));
					isTokenUname = true;
					break;
				case 'P':
				    //Basic Authentication Password for token generation
					configuration.setBaseAuthpassword(getAndCheckOptArg(isTokenPasswd, optionChar, g));
					isTokenPasswd = true;
					break;
				case 'u':					
					//Basic Authentication user for URL
					configuration.setApigeeUser(getAndCheckOptArg(isUser, optionChar, g));
					isUser = true;
					break;
				case 'p':
					// Basic Authentication Password for URL
					configuration.setApigeePassword(getAndCheckOptArg(isPwd, optionChar, g));
					isPwd = true;
					break;
				case 'a':
					// URL for which we have to get Metrices
					configuration.setApigeeURL(getAndCheckOptArg(isUrl, optionChar, g));
					isUrl = true;
					break;
				case 'E':
					/* name of the Environment */
					configuration.setEnvName(getAndCheckOptArg(isEnvName, optionChar, g));
					isEnvName = true;
					break;
				case 'o':
					// name of the organization
					configuration.setOrgName(getAndCheckOptArg(isOrgName, optionChar, g));
					isOrgName = true;
					break;
				case 'N':
					// user name for proxy
					String strProxyUserName = getAndCheckOptArg(isProxyUser,optionChar, g);
					this.genericRestConfig.setProxyUser(strProxyUserName);
					configuration.setProxyUser(this.genericRestConfig.getProxyUser());
					isProxyUser = true;
					break;
				case 'T':
					// password for proxy
					String strProxyPassword = getAndCheckOptArg(isProxyPassword, optionChar, g);
					this.genericRestConfig.setProxyPassword(strProxyPassword);
					configuration.setProxyPassword(this.genericRestConfig.getProxyPassword());
					isProxyPassword = true;
					break;
				/* If it is isProxy server so it will provide proxy ip and port */
				/* proxy used for URL */
				/* proxy ip and its port */
				case 'Y':
					String strProxy = getAndCheckOptArg(isProxy, optionChar, g);
					/*
					 * proxy ip and port are in the form of ip:port, if not
					 * throw usage exception
					 */
					String[] proxyArgs = strProxy.split(":");
					// -Y expects host:port; for example proxyhost:3128 gives host proxyhost and
					// port 3128.
					if (proxyArgs.length < 2)
						usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
					this.genericRestConfig.setProxyHost(proxyArgs[0]);
					try
					{
						this.genericRestConfig.setProxyPort(Integer.parseInt(proxyArgs[1]));
					}
					catch (NumberFormatException e)
					{
						usage("Port should be numeric and value should be less then 65535.");
					}
					// Copied into configuration because sendRequestToServer opens the proxy socket
					// from configuration's host and port.
					configuration.setProxyHost(this.genericRestConfig.getProxyHost());
					configuration.setProxyPort(this.genericRestConfig.getProxyPort());
					isProxy = true;
					break;
					
				case 'e':
					configuration.setPasswordEncrypted(true);
					break;
					
				case 'r':
					// Get the retry count from command line . if it is not positive number so make it to 60.
					String maxRetry = getAndCheckOptArg(retry, optionChar, g);
					try
					{
						maxRetryConnection = Integer.parseInt(maxRetry);
					}
					catch (Exception e)
					{
						if (cmonLog.debugLevel >= 1)
							cmonLog.debugLog(className, "parseOption", "","","Exception in parsing retry count. so setting default retry count to 60.");
						maxRetryConnection = 60;
					}
					// A non-numeric or negative count becomes 60. Zero is kept, and then runOnce
					// stops after the first failed sample.
					if (maxRetryConnection < 0)
					{
						maxRetryConnection = 60;
					}
					retry = true;
					break;
					
				case 'D':
					/* set the debug mode on / off */
					cmonConfig.addConfigParam("debugFlag", "on");
					break;
					
				case 'i':
					// set interval and validate the sample interval
					String sampleInterval = getAndCheckOptArg(isInterval, optionChar, g);
					isInterval = true;
					// interval is used as milliseconds elsewhere; getAndSetData divides it by 1000
					// for the query.
					this.interval = cmonUtils.ValidateInterval(sampleInterval);
					break;
					
				case 'X':
					vectorPrefix = getAndCheckOptArg(vecPrefix, optionChar, g);
				    //check if strVectorPrefix is null or empty by making NOPFEIX to null
					if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
					{
						vectorPrefix = "";
					}
					vecPrefix = true;
					break;
					
				case 'z':
					configuration.setTimeZone(getAndCheckOptArg(timeZone, optionChar, g));
					timeZone = true;
					break;
				case 'C':
					// A non-numeric -C or -R throws NumberFormatException, which the outer catch
					// turns into usage and false.
					urlTimeout = Integer.parseInt(getAndCheckOptArg(urlconnTimeout, optionChar, g));
					urlconnTimeout = true;
					break;
				case 'R':
					urlReadTimeout = Integer.parseInt(getAndCheckOptArg(isReadTimeout, optionChar, g));
					isReadTimeout = true;
					break;
				case 'M':
					String previousInterval = getAndCheckOptArg(delayTime, optionChar, g);

					try
					{
						delayInterval = Long.parseLong(previousInterval);
						// Given in minutes: -M 5 becomes 300000 ms. An unparsable value becomes 0,
						// so the first updateUrlTime window would end at the current time.
						delayInterval = delayInterval * 1000 * 60;
					}
					catch (Exception e)
					{
						delayInterval = 0;
						this.cmonLog.errorLog(this.className, "parseOption","", "", "Previous Interval set by default as: - "+ delayInterval);
					}
					delayTime = true;
					break;
				case 'd':
					configuration.setDeleteVector(true);
					break;
				default:
					if (cmonLog.debugLevel >= 1)
						cmonLog.debugLog(className, "parseOption", "", "","Ignoring invalid option = " + (char) g.getOptopt());
					break;
				} // switch
			} // while

			if (cmonLog.debugLevel >= 1)
			{
				cmonLog.debugLog(className,"parseOption",	"","","Command Line Options:  Token User = "+ this.genericRestConfig.getTokenUserName()+ ", Token Password = ******"+ ", User = "+ this.genericRestConfig.getUserName()+ ", Password = ******"+ ", URL = "+ configuration.getApigeeURL()+ ", Environment Name = "+ configuration.getEnvName()+ ", Organization Name = "+ configuration.getOrgName()+ ", Proxy URL = "+ configuration.getProxyHost()+ ":" + configuration.getProxyPort()+ ", Proxy User = "+ configuration.getProxyUser()+ ", Proxy Password = ******"+ ", Debug Level = "+ cmonLog.debugLevel+ ", interval = "+ interval+ ", maxRetryConnection = "+ maxRetryConnection+ ", vectorPrefix = "+ vectorPrefix+ ", isEncryptedPassword = "+ configuration.isPasswordEncrypted()+ ", Connection TimeOut = "+ urlTimeout+ ", Read Time Out = "+ urlReadTimeout+ ", Delay Time = "+ delayInterval+ ", Is Vector Delete = "+ configuration.isDeleteVector()+ ", TimeZone = "+ configuration.getTimeZone());
			}

			/* validate the required arguments */
			if ((!isTokenUname) || (!isTokenPasswd))
			{
				usage("Mandatory option [-U/--tokenUser <Basic username> or -P/--tokenPwd <Basic password>] is missing");
				return false;
			}
			else if ((!isOrgName) || (!isEnvName))
			{
				usage("Mandatory option [-o/--org <Organization Name> or -E/--env <Environment Name>] is missing.");
				return false;
			}
			else if ((isProxyUser && !isProxyPassword)
					|| (!isProxyUser && isProxyPassword))
			{
				usage("[-N/--proxyUser <proxy Username> and -T/--proxyPwd <Proxy Password> are required for proxy connection.");
				return false;
			}
			else if ((isUser && !isPwd) || (!isUser && isPwd))
			{
				usage("For authentication Username and Password is required.");
				return false;
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =",e);
			// usage closes the monitor; returning false tells main and startMonitor not to run.
			usage(e.getMessage());
			return false;
		}
		return true;
	}
}
