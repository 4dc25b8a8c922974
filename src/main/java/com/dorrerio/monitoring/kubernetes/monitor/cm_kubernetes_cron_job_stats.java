/*
 * Polls a Kubernetes REST endpoint for a list of cron job items, turns each item into a success
 * count, a failed count and a status flag, and writes them as indexed vector lines to the output
 * stream held by the base monitor. startMonitor takes the command arguments from either the Server
 * or the MonitorExecutor. parseOption fills the shared GenericRestConfiguration, protocol, URL
 * suffix, timeouts and token source. runOnce then loops: it refreshes a bearer token when a
 * service account file was given, calls printData, checks the retry count and the end of
 * monitoring, and sleeps for interval. printData builds the URL, sendRequestToServer fetches the
 * body with optional proxy, basic and bearer authentication, and getAndsetDataIntoModel parses it
 * into a map keyed by vector name, while indexResultMap and vecSeqCount carry the vector indexes
 * from one sample to the next.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.cm_http_monitor_ex;
import com.dorrerio.monitoring.kubernetes_cluster.KubernetesCronJobModel;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.HashMap;
import java.util.Iterator;

import net.iharder.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cron_job_stats extends cm_http_monitor_ex implements Monitor {

	/**
	 * Default token file read by setKubeToken; the -f/--tokenFile option replaces it.
	 */
	private String kubeTokenPath = "/var/run/secrets/kubernetes.io/serviceaccount/token";
	/**
	 * Sent as a Bearer token on every request when non-null; set directly by -T, from the token
	 * file, or from each service account token refresh in runOnce.
	 */
	private String KUBETOKEN;
	private String connectionProtocol  = "http";
	/**
	 * Path appended after the host (and port) and a slash; made mandatory through -U.
	 */
	private String Urlsuffix = "";
	
	/**
	 * Connect timeout in milliseconds; -C takes seconds and multiplies by 1000, so "-C 10" gives
	 * 10000.
	 */
	private int connect_timout = 30000;
	/**
	 * Read timeout in milliseconds, converted from the -R seconds the same way as the connect
	 * timeout.
	 */
	private int read_timout = 30000;
	
	/**
	 * Maps each vector name to the index it got when first seen; printData never removes entries,
	 * so a name that comes back keeps its old index, and the whole map is handed to the delete
	 * vector helper each sample.
	 */
	private HashMap<String , Integer> indexResultMap = new HashMap<String, Integer>();
	/**
	 * Next index to hand out; starts at 0 and is post-incremented, so the first three new names
	 * get 0, 1 and 2.
	 */
	int vecSeqCount;
	
	/**
	 * Service account file passed to the token generator on every loop pass when AFlag is set.
	 */
	private String ServiceAccPath = "";
	boolean AFlag = false;	//To check whether service account file path is given or not.
	/**
	 * Remaining retries for service account token generation before the monitor is closed;
	 * restored to 10 after each successful generation.
	 */
	int checkRetryCounter = 10;
	/**
	 * Marks that -T supplied the token directly; used only for the check that just one token
	 * source is given.
	 */
	boolean TFlag = false;
	/**
	 * Filled by GCPTokenGenerator.getToken; runOnce copies its token into KUBETOKEN and clears it
	 * when generation throws.
	 */
	private  TokenDto TokenDTOObj = new TokenDto();
	
	/**
	 * Parameters from the Server or executor; stays null with the no-argument constructor, in
	 * which case the SAMPLE_BEGIN/SAMPLE_END markers are never written.
	 */
	private MonParameters monParam = null;
	/**
	 * Connection settings filled in parseOption and read by printData and sendRequestToServer;
	 * null until parseOption runs.
	 */
	private GenericRestConfiguration genericRestConfig = null;

  /**
   * Server-driven form: keeps the Server so startMonitor writes to its client socket and runOnce
   * checks its heartbeat.
   */
  public cm_kubernetes_cron_job_stats(Server server)
  {
    this.server = server;
    monParam = server.monParameters;
    className = "cm_kubernetes_cron_job_stats";
    debugLogfileName = "cm_kubernetes_cron_job_stats_debug";
    errorLogfileName = "cm_kubernetes_cron_job_stats_error";
    configureLogsAndParam(server.monParameters);
    setLogger(cmonLog);

  }
  
  /**
   * Form used by main: there is no Server or executor, so monParam stays null and output goes
   * wherever main points outToClient.
   */
  public cm_kubernetes_cron_job_stats()
  {
  	className = "cm_kubernetes_cron_job_stats"; 
  	debugLogfileName = "cm_kubernetes_cron_job_stats_debug";
  	errorLogfileName = "cm_kubernetes_cron_job_stats_error";
    configureLogsAndParam(null);
    setLogger(cmonLog);
  }
  
  /**
   * Executor-driven form: there is no socket, so runOnce asks executor.isMonitorOver() instead of
   * reading a heartbeat.
   */
  public cm_kubernetes_cron_job_stats(MonitorExecutor executor) 
  {
    this.executor = executor;
    monParam = executor.getMonParameters();
    className = "cm_kubernetes_cron_job_stats";
    debugLogfileName = "cm_kubernetes_cron_job_stats_debug";
    errorLogfileName = "cm_kubernetes_cron_job_stats_error";
    configureLogsAndParam(executor.getMonParameters());
    setLogger(cmonLog);
  }

  @Override
  public void startMonitor() {

    cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
    
    // With a Server the output stream is opened on its client socket so every sendData call goes
    // there; otherwise only the argument string is taken from the executor. A successful parse
    // leads to runOnce, a failed parse or any exception to closeMonitor.
    try {
    	String cmdArgs = null;
	      if(server != null){
	    	  cmonLog.debugLog(className, "startMonitor", "", "","Creating OutputStream Object and haveing clientSocket Output stream");
	    	  outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
	    	  cmonLog.debugLog(className, "startMonitor", "", "","DataOutputStream Object outToclient.");
			  
	    	  cmdArgs = server.monParameters.cmdArgs;
	      }else{
				cmonLog.debugLog(className, "startMonitor", "", "", "Method called from MonitorExecutor  ="+executor.getMonParameters().cmdArgs);
				cmdArgs = executor.getMonParameters().cmdArgs;
			  }

      // The single argument string is split into an array so Getopt can walk it.
      if (parseOption(cmonUtils.convertStringTOStringArray(cmdArgs))) {
        runOnce();
      } else {
        closeMonitor();
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ", e);
      logEvent("Critical", "exception to start the monitor");
      closeMonitor();
    }
  }

  @Override
  public void usage(String message) {

    // parseOption calls this for missing mandatory options and for conflicting token sources, so
    // each such case is reported as a Critical event before the monitor is closed.
    logEvent("Critical", message);
    closeMonitor();
  }
  
  @Override
  public void runOnce() {

    cmonLog.debugLogAlways(className, "runOnce", "", "", "Method Called.");

    // The token file is loaded once here, before the loop; a service account token is instead
    // regenerated at the top of every pass.
    try {
    	// The token file is read only when -T gave no token and no service account file is set.
    	if (KUBETOKEN == null && !AFlag) {
    		if (!setKubeToken()) {
    			cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = " + kubeTokenPath);
    			logEvent("Critical", "Error in getting Token from file = " + kubeTokenPath);
    			closeMonitor();
    		}
    	}
    
    	if (KUBETOKEN == null && !AFlag) {
              cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = "+kubeTokenPath);
              logEvent("Critical", "Error in getting Token from file = "+kubeTokenPath);
              closeMonitor();
    	}
    	
    	// Each pass is one sample: token refresh when needed, data collection and sending, an
    	// end-of-monitoring check, then a sleep of interval milliseconds.
    	while (true) {
    		if (AFlag) {
    			try {
    				cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = "+ServiceAccPath);
    				GCPTokenGenerator.getToken(ServiceAccPath, false, TokenDTOObj);
    			} catch(Exception e) {
    				cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in generating Token ", e );
    				// Clearing the token makes the check below treat a generation exception the
    				// same as an empty token.
    				TokenDTOObj.setGcpToken(null);
    			}
                        
    			// On an empty token the pass sleeps and retries through continue while
    			// checkRetryCounter is above zero; starting from 10 the counter runs 10, 9 ... 0,
    			// giving 11 attempts in a row before closeMonitor is called.
    			if (TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase("")) {
    				cmonLog.errorLog(className, "runOnce", "", "", "Error in getting Token from file = "+ServiceAccPath);
    				logEvent("Critical", "Error in getting Token from file = "+ServiceAccPath + ", again will retry to generate access token after " + interval + "ms...");
    				Thread.sleep(interval);
        				
    				if(checkRetryCounter > 0) {
    					checkRetryCounter--;
    					continue;
    				}
        				
    				closeMonitor();
    			}
                        
    			// Resetting after success gives every later run of failures the full 10 retries.
    			checkRetryCounter = 10;
    			KUBETOKEN = TokenDTOObj.getGcpToken();
    			cmonLog.debugLog(className, "runOnce", "", "", "Generating Access Token For = "+ServiceAccPath);
    			cmonLog.debugLogAlways(className, "runOnce", "", "", "Token generated from SA Json file.");
    		}

    		// isTestOver returning 1 means the run named by strTestRun and partitionID has ended.
    		if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {

    			cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", hence closing the monitor.");
    			closeMonitor();
    		}

    		// Fetch and send the data of this sample
    		if (!printData()) {

    			currRetry++;
    			if (currRetry == maxRetryConnection) {
    				cmonLog.debugLogAlways(className, "runOnce", "", "", "Current retry (" + currRetry + ") exceed maximum retry limit " + maxRetryConnection + ". So closing monitor.");
    				closeMonitor();
    				return;
    			} else cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor Retry Count = " + currRetry);
    		} else currRetry = 0;
          
    		// With a Server, a closed connection seen while reading the heartbeat ends the
    		// monitor; without one, the executor decides through isMonitorOver.
    		if(server != null) {
    			
    			if(server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
    				cmonLog.debugLogAlways(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
    				closeMonitor();
          	   	    return;
    			}				
    		} else {
				
    			if(executor != null && executor.isMonitorOver()) {
    				cmonLog.debugLogAlways(className, "runOnce", "", "", "unable to read heartbeat from ns, so closing monitor");
    				closeMonitor();
    				return;
    			}
    		}

    		cmonLog.debugLogAlways(className, "runOnce", "", "", "Thread sleeping for = " + interval);
    		// interval is used as milliseconds here and in the token retry sleep.
    		Thread.sleep(interval);
    	}
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
      logEvent("Critical", "Not able to get data, please check the given url.");
      closeMonitor();
    }
  }

	@Override
	public boolean parseOption(String[] args) {
		cmonLog.debugLogAlways(className, "parseOption", "", "", "Method Called.");

		try {
			// Short options are set before parseMonitorGenericParam runs, and the same args are
			// then parsed a second time by Getopt for the options this class handles. The method
			// returns false when the generic parse fails, when -C or -R is not a number, or on any
			// other exception.
			genericRestConfig = getGenericRestConfiguration();
			// A letter followed by ':' needs an argument, so 'D' and 'e' are plain flags.
			commandOptionsAsString = "h:P:k:j:u:p:m:n:U:t:C:R:r:i:X:f:T:A:De";
			if (!parseMonitorGenericParam(args)) {
				return false;
			}

			// Each xxxSet flag is passed to getAndCheckOptArg along with the option and then set,
			// so that call knows whether the option has already been seen.
			boolean protocolSet = false, hostSet = false, portSet = false, proxyHostSet = false, proxyPortSet = false;
			boolean urlSuffixSet = false, connTimeoutSet = false, readTimeoutSet = false, userSet = false;
			boolean passwordSet = false, proxyUserSet = false, proxyPasswordSet = false, tokenPathSet = false;

			// Long names map to the same characters as the short options, so the switch handles
			// both forms; for example --connTimeout 5 arrives as 'C'.
			LongOpt[] longopts = new LongOpt[16];
			longopts[0] = new LongOpt("protocol", LongOpt.REQUIRED_ARGUMENT, null, 't'); // t
			longopts[1] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h'); // h
			longopts[2] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P'); // P
			longopts[3] = new LongOpt("proxyHost", LongOpt.REQUIRED_ARGUMENT, null, 'k'); // k
			longopts[4] = new LongOpt("proxyPort", LongOpt.REQUIRED_ARGUMENT, null, 'j'); // j
			longopts[5] = new LongOpt("url", LongOpt.REQUIRED_ARGUMENT, null, 'U'); // U
			longopts[6] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'C'); // C
			longopts[7] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R'); // R
			longopts[8] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');		// u
			longopts[9] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');		// p
			longopts[10] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'm');// m
			longopts[11] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'n');// n
			longopts[12] = new LongOpt("serviceAccFile", LongOpt.REQUIRED_ARGUMENT, null, 'A'); // A
			longopts[13] = new LongOpt("tokenFile", LongOpt.REQUIRED_ARGUMENT, null, 'f'); // f
			longopts[14] = new LongOpt("token", LongOpt.REQUIRED_ARGUMENT, null, 'T'); // T
			longopts[15] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');// e

			Getopt getopt = new Getopt(className, args, commandOptionsAsString, longopts);
			// Getopt prints no messages of its own; unknown options come back as '?' and are only
			// logged below.
			getopt.setOpterr(false);
			int c;
			while ((c = getopt.getopt()) != -1) {
				switch (c) {

				case 't':
					connectionProtocol = getAndCheckOptArg(protocolSet, c, getopt);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Connection Protocol Type = " + connectionProtocol);
					protocolSet = true;
					break;

				case 'h':
					genericRestConfig.setHost(getAndCheckOptArg(hostSet, c, getopt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + genericRestConfig.getHost());

					hostSet = true;
					break;

				case 'P':
					// parseInt here is outside any NumberFormatException catch, so a non-numeric
					// port reaches the outer catch and the method returns false.
					genericRestConfig.setPort(Integer.parseInt(getAndCheckOptArg(portSet, c, getopt)));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the port  = " + genericRestConfig.getPort());
					portSet = true;
					break;

				case 'U':
					Urlsuffix = getAndCheckOptArg(urlSuffixSet, c, getopt);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the URL Suffix = "+Urlsuffix);
					urlSuffixSet = true;
					break;

				case 'C':
					try {
						// Seconds from the command line become milliseconds for URLConnection.
						connect_timout = Integer.parseInt(getAndCheckOptArg(connTimeoutSet, c, getopt)) * 1000;
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Connect Timeout = " + connect_timout);
						connTimeoutSet = true;

					} catch (NumberFormatException e) {
						cmonLog.errorLog(className, "parseOption", "", "", "Exception occured = " + e);
						return false;
					}
					break;

				case 'R':
					try {
						read_timout = Integer.parseInt(getAndCheckOptArg(readTimeoutSet, c, getopt)) * 1000;
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Read Timeout = " + read_timout);
						readTimeoutSet = true;
					} catch (NumberFormatException e) {
						cmonLog.errorLog(className, "parseOption", "", "", "Exception occured = " + e);
						return false;
					}
					break;


				case 'u':
					genericRestConfig.setUserName(getAndCheckOptArg(userSet, c, getopt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
					userSet = true;
					break;

				case 'p':
					genericRestConfig.setPassword(getAndCheckOptArg(passwordSet, c, getopt));
					cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password.");
					passwordSet = true;
					break;
					
				case 'e':
					// Takes no argument; it only marks the password given with -p as encrypted.
					genericRestConfig.setEncryptedPassword(true);
					cmonLog.debugLog(className, "parseOption", "", "", "Setting the Encrypted Password.");
					break;
					
				case 'm':
					genericRestConfig.setProxyUser(getAndCheckOptArg(proxyUserSet, c, getopt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
					proxyUserSet = true;
					break;

				case 'n':
					genericRestConfig.setProxyPassword(getAndCheckOptArg(proxyPasswordSet, c, getopt));
					cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password.");
					proxyPasswordSet = true;
					break;

				case 'k':
					genericRestConfig.setProxyHost(getAndCheckOptArg(proxyHostSet, c, getopt));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the proxy Host  = " + genericRestConfig.getProxyHost());
					proxyHostSet = true;
					break;

				case 'j':
					genericRestConfig.setProxyPort(Integer.parseInt(getAndCheckOptArg(proxyPortSet, c, getopt)));
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy port  = " + genericRestConfig.getProxyPort());
					proxyPortSet = true;
					break;

				case 'f':
					kubeTokenPath = getAndCheckOptArg(tokenPathSet, c, getopt);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token file path=" + kubeTokenPath);
					tokenPathSet = true;
					break;

				case 'T':
					// A token given here is used as-is, so runOnce skips the token file.
					KUBETOKEN = getAndCheckOptArg(TFlag, c, getopt);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Kubernetes token.");
					TFlag = true;
					break;
						
				case 'A':
					// Setting AFlag makes runOnce skip the token file and generate a fresh token
					// from this file on every pass.
					ServiceAccPath = getAndCheckOptArg(AFlag, c, getopt);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting service account file path  = "+ServiceAccPath);
					AFlag = true;
					break;
							
				case '?':
					cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + ((char) getopt.getOptopt()));
					break;
				}
			}

			// Any two of -f, -T and -A together are rejected through usage.
			if((tokenPathSet && TFlag) || (tokenPathSet && AFlag) || (TFlag && AFlag)) {	
				usage("Applicable only for one kubetoken");
			}

			// Check options
			if (!hostSet) usage("Mandatory option -h/--host <hostIP> is missing.");

			// vectorPrefix is not set in this switch, so -X must have been handled by
			// parseMonitorGenericParam.
			if (!urlSuffixSet) usage("Mandatory option -U/--url <URL Suffix> is missing.");

			if (vectorPrefix == null) usage("Mandatory option -X/--vecPrefix <vector prefix> is missing.");

			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor argument= ", e);
			return false;
		}
	}
  
  private boolean printData() {

    cmonLog.debugLog(className, "printData", "", "", "Method Called.");

    String deleteVector = "";
    
    // One sample goes out as one line per cron job followed by an optional delete vector line,
    // bracketed by SAMPLE_BEGIN and SAMPLE_END when more than one sample is configured. The method
    // returns false when the response is empty, the JSON cannot be parsed, a send fails or another
    // exception occurs.
    try {
      String url;
      if(genericRestConfig.getPort() > 0)
    	  url = connectionProtocol+"://" + genericRestConfig.getHost() + ":" + genericRestConfig.getPort()+"/"+Urlsuffix;
      else
    	  url = connectionProtocol+"://" + genericRestConfig.getHost()+"/"+ Urlsuffix;
      
      String response = sendRequestToServer(url);
      // The finally block below sends SAMPLE_END, so the early returns after this point still
      // close the sample.
      if(monParam != null && monParam.getNumSamples() > 1)
		  sendData("SAMPLE_BEGIN\n");
      
      
      // Check if response found for the given URL or not
      if (response.equals(null) || response.equals("")) {
        cmonLog.debugLogAlways(className, "printData", "", "", "No response found for the URL = " + url);
        return false;
      }

      // Parse the response and get hashMap
      HashMap<String, KubernetesCronJobModel> modelDataMap = getAndsetDataIntoModel(response);

      // The response could not be parsed
      if (modelDataMap == null) {
        return false;
      }

      // get all keys from the modelDataMao and iterate them one by one
      for (String key : modelDataMap.keySet()) {

        String vector = "";
        
        // if given key do not exist in the indexResultMap then put this
        if (indexResultMap.get(key) == null) {
          indexResultMap.put(key, (vecSeqCount++));

          vector = indexResultMap.get(key) + ":" + key + "|" +
          		modelDataMap.get(key).getSuccessCount() + " " +
          		modelDataMap.get(key).getFailedCount() + " " +
          		modelDataMap.get(key).getStatus();
        } else {
	      vector = indexResultMap.get(key) + "|" + 
	      		modelDataMap.get(key).getSuccessCount() + " " +
	      		modelDataMap.get(key).getFailedCount() + " " +
	      		modelDataMap.get(key).getStatus();
	    }

        try {
          cmonLog.debugLog(className, "printData", "", "", "Vector data = " + vector);
          sendData(vector + "\n");
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured in sending vector data. Exception = ", e);
          return false;
        }
      }

      // create map with makes value as blank to find the delete vectora
      HashMap<String, String> stringSetMap = new HashMap<String, String>();

      for (String key : modelDataMap.keySet()) {
        stringSetMap.put(key, "");
      }

      // get the delete vectors
      deleteVector = cmonUtils.getDeleteVectorsFromSample(indexResultMap, stringSetMap);
      cmonLog.debugLog(className, "printData", "", "", "Delete Vector = " + deleteVector);

      // send the delete vector data
      if (deleteVector != null && deleteVector.toString() != "") {
        try {
          cmonLog.debugLog(className, "printData", "", "", "Delete vector data = " + deleteVector);
          sendData(deleteVector + "\n");
       } catch (Exception e) {
         cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured in sending delete vector data. Exception = ", e);
         return false;
        }
      }
    } catch (Exception e) {
    	cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured = ", e);
      return false;
    }finally {
    	// A failure writing SAMPLE_END is only logged and does not change the result.
    	try {
    		if(monParam != null && monParam.getNumSamples() > 1)
    			sendData("SAMPLE_END\n");
        } catch (Exception e) {
          cmonLog.stackTraceLog(className, "printData", "", "", "Exception occured in SAMPLE_END = ", e);
        }
    }
    
     return true;
  }
  
  /**
   * This will pares the json string into its specified model
   * @param json
   * @return HashMap
   */
  public HashMap<String, KubernetesCronJobModel> getAndsetDataIntoModel(String json) {

    cmonLog.debugLogAlways(className, "getAndsetDataIntoModel", "", "", "Method Called.");

    // The body must be an object with an "items" array; each item needs metadata.name,
    // metadata.namespace and a status object, and an item missing any of these is logged and
    // skipped. An exception anywhere, such as a missing "items" array or a failed cast, discards
    // the whole map and returns null, which printData treats as a failed sample.
    HashMap<String, KubernetesCronJobModel> stringModelMap = new HashMap<String, KubernetesCronJobModel>();

    try {

      JSONObject mainObject = getJSONObject(json);
      JSONArray jsonArray = (JSONArray) mainObject.get("items");
      Iterator<JSONObject> itr = jsonArray.iterator();

      while (itr.hasNext()) {
        JSONObject itemObject = itr.next();

        String name = null, namespace = null;

        JSONObject metadataObject = (JSONObject) itemObject.get("metadata");

        // value of name
        if(metadataObject.get("name") != null) {
        	name = (String) metadataObject.get("name");
        } else {
        	cmonLog.errorLog(className, "getAndSetDataIntoModel", "", "", "Name not found for cron job");
        	continue;
        }

        // value of namespace
        if(metadataObject.get("namespace") != null) {
        	namespace = (String) metadataObject.get("namespace");
        } else {
        	cmonLog.errorLog(className, "getAndSetDataIntoModel", "", "", "NameSpace not found for cron job");
        	continue;
        }

        // status object
        JSONObject statusObject = (JSONObject) itemObject.get("status");

        if (statusObject == null) {
        	cmonLog.errorLog(className, "getAndSetDataIntoModel", "", "", "Status not found for cron job");
            continue;
        }

            // Model object
        KubernetesCronJobModel cronModel = new KubernetesCronJobModel();

        // value of successCount
        if (statusObject.get("succeeded") != null) cronModel.setSuccessCount(Double.parseDouble(String.valueOf(statusObject.get("succeeded"))));	
        // value of failedCount
        if (statusObject.get("failed") != null) cronModel.setFailedCount(Double.parseDouble(String.valueOf(statusObject.get("failed"))));
        // value of status
        JSONArray conditionJsonArray = (JSONArray) statusObject.get("conditions");
        // Only the first entry of "conditions" is read: any type other than "Failed", ignoring
        // case, gives status 1.0 and "Failed" gives 0.0, so [{"type":"Complete"}] yields 1.0; with
        // no conditions or no type the model's default status is kept.
        if (conditionJsonArray != null && conditionJsonArray.size() > 0) {

            Iterator<JSONObject> condItr = conditionJsonArray.iterator();
            if (condItr.hasNext()) {

              JSONObject conObj = condItr.next();

              if (conObj.get("type") != null) {
                if (!(String.valueOf(conObj.get("type"))).equalsIgnoreCase("Failed")) {
                  cronModel.setStatus(1.0);
                } else {
                  cronModel.setStatus(0.0);
                }
              }
            }
          }
        String modelKey;

        // The key becomes prefix, namespace and name joined by strVectorSeparator, or just
        // namespace and name with no prefix; two items with the same namespace and name share a
        // key, so the later one replaces the earlier.
        if (vectorPrefix != null && !vectorPrefix.equals("")) {
          modelKey = vectorPrefix + strVectorSeparator + namespace + strVectorSeparator + name;
        } else {
          modelKey = namespace + strVectorSeparator + name;
        }
        // add model object to the model data map with the vector name as key
        stringModelMap.put(modelKey, cronModel);
      }
    } catch(Exception e) {
      cmonLog.stackTraceLog(className, "getAndsetDataIntoModel", "", "", "Exception Occured in Json Parsing = ", e);
      return null;
    }

    cmonLog.debugLog(className, "getAndSetDataIntoModel", "", "", "model data map = " + stringModelMap);
    return stringModelMap;
  }

  @Override
  public String sendRequestToServer(String strUrl) {

    // Makes one request and returns the body only for HTTP 200, otherwise "", which printData
    // treats as a failed sample. Non-200 codes, malformed URLs and unexpected exceptions also
    // raise a Critical event, while IOExceptions such as timeouts are only logged.
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + strUrl);

    URL u = null;

    int rc = 0;

    URLConnection con = null;
    
    String data = "";
    boolean doWhile = false;
    try {

      // This JDK property lets HttpURLConnection send headers it would normally refuse to set.
      System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
      u = new URL(strUrl);
      
      HttpURLConnection uc = null;
      
      doSslHandshake();

      // With a proxy host, a JVM-wide default Authenticator is installed that answers only proxy
      // challenges with the proxy user and password, and the connection is opened through an HTTP
      // proxy at proxyHost:proxyPort.
      if(genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals("")) {
		  
		  Authenticator.setDefault(new Authenticator() {
		       @Override
		       public PasswordAuthentication getPasswordAuthentication() {
		          if (getRequestorType() != RequestorType.PROXY) return null;
		          return new  PasswordAuthentication(genericRestConfig.getProxyUser() ,genericRestConfig.getProxyPassword().toCharArray());
		       }});
			  
	      con = (HttpURLConnection)u.openConnection(new Proxy(Proxy.Type.HTTP,new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
	  } else {
	      con = u.openConnection();	  
	  }
	  

      con.setConnectTimeout(connect_timout);// connect timeout
      con.setReadTimeout(read_timout);// reading timeout

      // Basic credentials are Base64 of "user:password", so user "a" and password "b" give "Basic
      // YTpi".
      if (genericRestConfig.getUserName() != null && !genericRestConfig.getUserName().equals("")) {
        String unamePwd = genericRestConfig.getUserName() + ":" + genericRestConfig.getPassword();
        byte[] encoding = Base64.encodeBytesToBytes(unamePwd.getBytes());
        String userpassword = new String(encoding);
        con.setRequestProperty("Authorization", "Basic " + userpassword);
      }
      
      // setRequestProperty replaces an existing value, so when a token is present this Bearer
      // header overrides the Basic header set above.
      if (KUBETOKEN != null) {
        con.setRequestProperty("Authorization", "Bearer "+KUBETOKEN);
      }

      con.setDoInput(true); // To read response,. By default true.
      con.setUseCaches(false);

      // A URL that does not open an HTTP connection, such as one with a file scheme, returns ""
      // without reading anything.
      if (con instanceof HttpURLConnection) {
        uc = (HttpURLConnection) con;
        uc.setInstanceFollowRedirects(true);

      } else return "";

      // Reading a header field makes HttpURLConnection send the request, before the status code is
      // checked.
      String setCookie = uc.getHeaderField("Set-Cookie");
      String backendLoc = uc.getHeaderField("Backend-Location");
      

      rc = uc.getResponseCode();

      if (rc == HttpURLConnection.HTTP_OK) {
        doWhile = true;
      } else {
    	  cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + rc);
          logEvent("Critical", "bad Response code :" + rc + " from URL:" + strUrl);
          data = "";
      }

      // The body is read in 1024-byte chunks, each turned into a String with the platform charset
      // and appended in order.
      if(doWhile) {
      	InputStream in = con.getInputStream();
          byte[] b = new byte[1024];
          int x;

          StringBuffer buffer = new StringBuffer("");

          try {
            while ((x = in.read(b)) != -1) {
              buffer.append(new String(b, 0, x));
            }
          } finally {
            // The stream is closed even when a read fails.
            in.close();
          }

          data = buffer.toString();
      }
        
    }  catch (MalformedURLException e) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - ", e);
      logEvent("Critical", "MalformedURLException :" + strUrl);
      data = "";
    }  catch (IOException e) {
        cmonLog.errorLog(className, "sendRequestToServer", "", "", "Could Not Make connection to the given " +"[URL = "+strUrl+ ", Connection Timeout = " + connect_timout + ", Read Timeout = " + read_timout + "]");
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception -", e);
        data = "";
     } catch (Exception e) {
    	 cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ", e);
    	 logEvent("Critical", "Unable to establish connection to the url :" + strUrl);
    	 data = "";
    }
    
    return data;
  }
  
  private boolean setKubeToken() {
    
    // Copies the token file into KUBETOKEN byte by byte, dropping every '\n' so a trailing newline
    // does not end up inside the Bearer header. It returns false when the file does not exist or
    // reading it throws, leaving KUBETOKEN unchanged.
    cmonLog.debugLog(className, "setKubeToken", "", "", "method called.");
    try {
    	File file = new File(kubeTokenPath);
    	if (!file.exists())
    		return false;
    
    	StringBuffer sb = new StringBuffer();
    	InputStream in = new FileInputStream(file);
    	try {
	    	// For a regular file, available() reports the bytes still unread, so the loop stops at
	    	// the end of the file.
	    	while(in.available() > 0) {
	    		char ch = (char) in.read();
	    		if(ch == '\n') {
	    			cmonLog.debugLogAlways(className, "setKubeToken", "" , "", "New line found in token, hence skipping this line.");
	    			continue;
	    		}
	    		
	    		sb.append(ch);
	    	 }
     	} catch(Exception e) {
     		cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in read file ", e);
     		return false;
     	} finally {
        	// The stream is closed on both the success and the failure path.
        	in.close();
     	}
    	KUBETOKEN = sb.toString();
    	cmonLog.debugLogAlways(className, "setKubeToken", "", "", "Token readed from file = " + kubeTokenPath);
    	return true;
    }catch (Exception e) {
    	cmonLog.stackTraceLog(className, "setKubeToken", "", "", "Caught exception in getting kube token ", e);
    	return false;
    }
  }
  
  public static void main(String args[]) {
	  // Standalone run: output goes to standard output, monParam stays null so no sample markers
	  // are written, and the loop runs only if the arguments parse.
	  cm_kubernetes_cron_job_stats cl = new cm_kubernetes_cron_job_stats();
	  cl.outToClient =  new DataOutputStream(System.out);
	  cl.isFromMain = true;
	  if (cl.parseOption(args)) {
	         cl.runOnce();
	  }
	  else{
	         cl.closeMonitor();
	  }
  }
}
