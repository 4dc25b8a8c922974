/*
 * Polls one URL for a JSON document on a fixed interval and reports the `totalNumRecs` value found
 * under `searchResultInfo`. Each reading goes to the monitor's client output stream. Options are
 * parsed first by `parseOption`, and `runOnce` then loops: fetch, extract, send, count failures,
 * sleep. The monitor can be built in three ways: from an inbound `Server`, from an outbound
 * `MonitorExecutor`, or standalone through `main`, which writes to standard output.
 */
package com.dorrerio.monitoring.custom.solr;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;

import org.json.simple.JSONObject;

/**
 * Proxy, interval, retry and encryption settings are inherited fields filled by `parseOption`;
 * this class adds only the target URL and the parameter holder.
 */
public class cm_apache_solr_browse_monitor extends cm_http_monitor{

	/**
	 * Set only by the mandatory `-U` option; `runOnce` fetches it on every cycle.
	 */
	private String url;
	/**
	 * Stays null when built with the no-argument constructor (the `main` path), so no sample
	 * markers are ever written in that mode.
	 */
	private MonParameters monParam = null;

	/**
	 * Inbound form: the server supplies both the parameters and, later in `startMonitor`, the
	 * output stream to the client.
	 */
	public cm_apache_solr_browse_monitor(Server server) {
		className = "cm_apache_solr_browse_monitor";
		debugLogfileName = "cm_apache_solr_browse_monitor_debug";
		errorLogfileName = "cm_apache_solr_browse_monitor_error";
		this.server = server;
		configureLogsAndParam(server.monParameters);
		monParam = server.monParameters;
	}

  	/**
  	 * Standalone form used by `main`; no parameters exist yet, so the caller must set
  	 * `outToClient` before `runOnce` sends anything.
  	 */
  	public cm_apache_solr_browse_monitor() {
    	className = "cm_apache_solr_browse_monitor";
    	debugLogfileName = "cm_apache_solr_browse_monitor_debug";
    	errorLogfileName = "cm_apache_solr_browse_monitor_error";
    	configureLogsAndParam(null);
  	}

  	/**
  	 * Outbound form: arguments are read from the executor, since `server` stays null here.
  	 */
  	public cm_apache_solr_browse_monitor(MonitorExecutor executor) {
    	className = "cm_apache_solr_browse_monitor";
    	debugLogfileName = "cm_apache_solr_browse_monitor_debug";
    	errorLogfileName = "cm_apache_solr_browse_monitor_error";
    	this.executor = executor;
    	configureLogsAndParam(executor.getMonParameters());
    	monParam = executor.getMonParameters();
  	}

	@Override
	public void startMonitor() {
    	try {
      		cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.");

      		// `main` sets this true instead, so the flag tells the two start paths apart.
      		isFromMain = false; //not started from main
			String args = "";
			//If server is null the monitor is of outbound type, so the arguments are taken from the executor
      		if(server != null) {// inbound monitor
        		cmonLog.debugLogAlways(className, "startMonitor", "", "", "Inbound: Running as separate Thread.");
        		outToClient = server.outTOClient; //output stream to the client
        		args = server.monParameters.cmdArgs;
      		} else {
        		cmonLog.debugLogAlways(className, "startMonitor", "", "", "Outbound: Running as separate Thread.");
				args = executor.getMonParameters().cmdArgs;
      		}        

			// The argument string is split into an array for getopt; the loop starts only if
			// parsing returned true.
			if(parseOption(cmonUtils.convertStringTOStringArray(args))) {//parse the arguments required
			    runOnce();//start execution
			} else { 
			    closeMonitor((byte)0);//close monitor
			}
    	} catch(Exception e) {
      		cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
		}
  	}

	@Override
	public boolean parseOption(String[] args) {
		try {
			int opt = 0;
			boolean url_opt = false;
			boolean proxyUrl_opt = false;
			boolean proxyUser_opt = false;
			boolean proxyPwd_opt = false;
			boolean interval_opt = false;
			boolean maxRetry_opt = false;

			// Array length must match the number of long options; each maps to the same character
			// as its short form in the option string below.
			LongOpt[] longopts = new LongOpt[8];
			longopts[0] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			longopts[1] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'u');
			longopts[2] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
			longopts[3] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'P');
			longopts[4] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
			longopts[6] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			longopts[7] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');

			// A colon after a letter means the option takes a value, so `D` and `e` are bare
			// switches.
			Getopt g = new Getopt(className, args, "U:i:u:p:P:r:De", longopts);
			g.setOpterr(false); //As we want to use our own message
			while ((opt = g.getopt()) != -1) {
				switch (opt) {
					case 'U': //url
						// The seen-flag is passed along so the helper knows whether this option
						// already appeared.
						url = getAndCheckOptArg(url_opt, opt, g);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL :" + url);
						url_opt = true;
						break;
					case 'i': //interval
						String tempInterval = getAndCheckOptArg(interval_opt, opt, g);
						// The interval is in milliseconds and is later compared against the time
						// spent on each sample.
						interval = cmonUtils.ValidateInterval(tempInterval);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting intreval :" + interval);
						interval_opt = true;
						break;
					case 'u': //proxyUser
						proxyUser = getAndCheckOptArg(proxyUser_opt, opt, g);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting proxyUser :" + proxyUser);
						proxyUser_opt = true;
						break;
					case 'p': //proxyPwd
						proxyPassword = getAndCheckOptArg(proxyPwd_opt, opt, g);
						cmonLog.debugLog(className, "parseOption", "", "", "Setting proxy Password.");
						proxyPwd_opt = true;
						break;
					case 'P': //proxyUrl
						String tempProxyUrl = getAndCheckOptArg(proxyUrl_opt, opt, g);
						String[] proxyUrlParts = tempProxyUrl.split(":");
						if(proxyUrlParts.length < 2) {
						  	usage("Invalid Proxy URL: " + tempProxyUrl + ". Proxy Url should contain Proxy IP and Port as = IP:Port");
						}

						proxyHost = proxyUrlParts[0];
						try {
							proxyPort = Integer.parseInt(proxyUrlParts[1]);
						} catch(NumberFormatException ex) {
						  	usage("Invalid Poxy Port: " + proxyUrlParts[1] + ". Port should be numeric and value should be less then 65535.");
						}
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxy url  =" + tempProxyUrl);
						proxyUrl_opt = true;
						break;
					case 'D': //isDebug
						cmonConfig.addConfigParam("debugFlag", "on");
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Debug-ON");
						break;
					case 'e' ://the password is passed in encrypted form
					  	isEncryptedPassword = true;
					  	cmonLog.debugLogAlways(className, "parseOption", "", "", "Enabled password encryption");
						 break;
					case 'r':
						try {
						  	// A non-numeric count is only logged, leaving `maxRetryConnection` at
						  	// its prior value.
						  	maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetry_opt, opt, g));
						  	cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting Max Retry Connection : " + maxRetryConnection);
						} catch(NumberFormatException e) {
						  	cmonLog.stackTraceLog(className, "parseOption", "", "", "Invalid Max Retry Connection passed.", e);
						}
						maxRetry_opt = true;
						break;
					// Unknown options and options missing their value reach here, because error
					// printing was turned off above.
					case '?':
						cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
				}
			}

			if (!url_opt)
			  	usage("Mandatory parameter [-U/--url <url>] is missing.");

			// A proxy address alone is not enough; both credentials must also be given.
			if(proxyUrl_opt && (!proxyUser_opt || !proxyPwd_opt)) {
				usage("Option -u/--proxyUser <proxyUserName> and -p/--proxyPwd <proxyPasssword> is required for proxy connection.");
			}

			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor arguments.", e);
		}

		return false;
	}

	@Override
	public void runOnce() {
		cmonLog.debugLog(className, "runOnce", "", "", "method called.");

		try {
			// Runs until a close path is taken or an exception reaches the outer catch, which
			// closes the monitor.
			while(true) {
				//While checking that if test is over or not, if test is over monitor will be closed.
				if(isTestOver()) {
	  				cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
	  				closeMonitor((byte) 0);
				}

				long startTime = System.currentTimeMillis();
			
				//calling the parse method.
				JSONObject json = getJSONObjectFromURL(url);
				String collectedValue = parseInfoAndgetResponse(json);	
				
				//when more than one sample is configured, the data is wrapped in sample begin/end markers
				if(monParam != null && monParam.getNumSamples() > 1) {
					sendData("SAMPLE_BEGIN\n");
				}

				if(collectedValue != null) {
					// Reset on success, so the limit counts only consecutive failures. With a
					// maximum of 3, the sequence fail, fail, success leaves the count at 0.
					currRetry = 0;
					sendData(collectedValue  + "\n");
				}	else{
					currRetry++;
					cmonLog.errorLog(className, "runOnce", "", "","Monitor is retrying to make connection to server with attempt " + currRetry);
				}

				//close the sample block
				if(monParam != null && monParam.getNumSamples() > 1) {
					sendData("SAMPLE_END\n");
				}
				
				//if there is no connection with the server monitor tries to make connection again and again. If maximum retry count crosses then monitor closed automatically
				if(currRetry >= maxRetryConnection) {
					cmonLog.errorLog(className, "runOnce", "", "", "Method called for " + currRetry + " time. Maximum limit '" + maxRetryConnection + "' reached for retrying a new connection. Closing the Monitor.");
					closeMonitor();
				}
				
				//finding time difference to decide sleep time
				long timeDiff = System.currentTimeMillis() - startTime;
				// The time spent fetching is subtracted to keep the cycle near the interval. With
				// an interval of 10000 and 1200 ms spent, the sleep is 8800. If 10500 ms were
				// spent, the result would be -500 and the sleep is skipped.
				long sleepTime = interval  - timeDiff;
				cmonLog.debugLogAlways(className, "runOnce", "", "", "Time taken in processing sample = " + timeDiff + ", sleep interval = " + sleepTime);

				//if processing took the whole interval, skip the sleep
				if(sleepTime <=0) {
				  	cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + timeDiff + " is more then or equal inteval, so monitor continue to next sample.");
				  	continue;
				}

				//now thread slept for specific interval.
				cmonLog.debugLog(className, "runOnce", "", "", "Thread is sleeping for " + sleepTime + " ms.");
				Thread.sleep(sleepTime);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in runOnce", e);
			closeMonitor();
		}
	}


	
	/**
	 * Returns null for a null document, a missing `searchResultInfo`, a missing `totalNumRecs`, or
	 * any exception such as a non-object value; otherwise it returns the value's string form, so
	 * `42` becomes `"42"`.
	 */
	private String parseInfoAndgetResponse( JSONObject json) 
	{
			
		cmonLog.debugLog(className, "parseInfoAndgetResponse", "", "", "Method called.");
		String res = null;
		
		try{
			if(json == null)
			  return null;
			// If the value is present but not a JSON object, this cast throws, and the catch below
			// returns null.
			JSONObject searchInfoObj = (JSONObject)json.get("searchResultInfo");
			
			if(searchInfoObj == null)
			{
				cmonLog.errorLog(className, "parseInfoAndgetResponse", "", "", "Search Info object not found.");
				return res;
			}
			
			cmonLog.debugLog(className, "parseInfoAndgetResponse", "", "", "Search Info Object =" + searchInfoObj);
		
		    Object totalNumRecs = searchInfoObj.get("totalNumRecs");
		    res = totalNumRecs == null ? null : String.valueOf(totalNumRecs);
			
			if(res == null)
			{
				cmonLog.errorLog(className, "parseInfoAndgetResponse", "", "", "responseData not found." + res);
				return res;
			}
				
			cmonLog.debugLog(className, "parseInfoAndgetResponse", "", "", "Search Info response total Number Response =" + res);
		}
		catch(Exception ex)
		{
		 	cmonLog.stackTraceLog(className, "parseInfoAndgetResponse", "", "", "Exception in parsing json response :- ", ex);
		}
		return res;
  	}
 
  	@Override
  	public void usage(String message) {
		// Logs two critical events: the specific reason, then the full option list.
		logEvent("Critical", "Error: " + message);
		logEvent("Critical", "Error: Usage - " + className + " -U/--url <url>, -u/--proxyUser <proxyUserName>,  -p/--proxyPwd <proxyPassword>, -P/--proxyUrl <ProxyUrl>, -i/--interval <Interval in milli-seconds>, -D/--isDebug <To enable debug log>, -e/--isEncryptPwd <Password encryption>, -r/--maxRetryCount <Maximum retry count>");
		closeMonitor((byte)0);
  	}

	public static void main(String args[]) {
   		cm_apache_solr_browse_monitor cm_apache_solr_browse_monitor = new cm_apache_solr_browse_monitor();
    	cm_apache_solr_browse_monitor.isFromMain = true;
    	// Wraps standard output so that data normally sent to a client prints to the console.
    	cm_apache_solr_browse_monitor.outToClient = new DataOutputStream(System.out);

    	// Unlike `startMonitor`, a failed parse here is not followed by a close call.
    	if(cm_apache_solr_browse_monitor.parseOption(args))
      		cm_apache_solr_browse_monitor.runOnce();
  	}
}
