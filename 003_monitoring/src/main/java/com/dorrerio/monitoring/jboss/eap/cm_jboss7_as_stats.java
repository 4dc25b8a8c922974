package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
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
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Monitor that polls the JBoss management REST interface for one stats type per run (jdbcpool,
 * jdbcps, transaction or service). Each interval it sends one metric line per vector.
 */
public class cm_jboss7_as_stats extends cm_http_monitor_ex implements Monitor {
		
	private String urlPrefix = "http://";
	
	/**
	 * Holds the name of stats type data should be capture. Possible values are jdbcpool, jdbcps, transaction, service
	 */
	private String statsType = "";	
	
	/**
	 * Contains a Map of available data sources to keep a track of all the available data sources.
	 * Map<Data Source Name, Data Source Type (xa-data-source/data-source)>
	 */
	private HashMap<String, String> dataSources = new HashMap<String, String>();
	
	/**
	 * Holds string for data-source as keyword used in json and for displaying path of URL.
	 */
	private String DATA_SOURCE = "DataSource";
	
	/**
	 * Holds string for jdbcpool as keyword used in json and for displaying path of URL.
	 */
	private String DATA_SOURCE_POOL = "jdbcpool";
	
	/**
	 * Holds string for jdbcps as keyword used in json and for displaying path of URL.
	 */
	private String DATA_SOURCE_PREPARED_STATEMENT = "jdbcps";
	
	/**
	 * Holds string for transaction as keyword used in json and for displaying path of URL
	 */
	private String TRANSACTION = "transaction";
	
	/**
	 * Holds string for service as keyword used in json and for displaying path of URL
	 */
	private String SERVICE = "service";	

	/**
	 * Object of GenericRestConfiguration containing the detail of given host, port and other arguments.
	 * It is not a global object.
	 */
	private GenericRestConfiguration genericRestConfig = null;
	
	/**
	 * List containing all the positive filter string
	 */
	private ArrayList<String> positiveFiltersList = null;
	
	/**
	 * List containing all the negative filter string
	 */
	private ArrayList<String> negativeFiltersList = null;
	
	/**
	 * Maps each full vector path (prefix included) to its sequence index.
	 * getDeleteVectorsFromSample compares it with the paths seen in the current sample.
	 */
	private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
	
  /*Map for previous results*/
  HashMap<String, Model> prevResultMap = null;
  
  /**
   * Next vector index. It starts at 0 and is only ever incremented, so this object never hands out
   * an index twice.
   */
  private int vecSeqCount;
  
  /**
   * Null when built by the default constructor, as main does.
   */
  private MonParameters monParam = null;
 
	/**
	 * Constructor for cm_jboss7_as_stats class
	 */
	public cm_jboss7_as_stats(Server server) {
		// Socket-server variant. startMonitor takes its arguments and output stream from this
		// server's parameters and client socket.
		this.server = server;
		monParam = server.monParameters;
		
		//holds the name of current class - cm_jboss7_as_stats
		className = "cm_jboss7_as_stats";
		
		//holds the name of the debug file - cm_jboss7_as_stats_debug
		debugLogfileName = "cm_jboss7_as_stats_debug";
		
		//holds the name of the error file - cm_jboss7_as_stats_error
		errorLogfileName = "cm_jboss7_as_stats_error";
		
		// Runs after className and the log file names are assigned, so setup sees their final
		// values. setLogger then uses cmonLog.
		configureLogsAndParam(server.monParameters);
		
		//setting logger
		setLogger(cmonLog);

	}
	
	/**
	 * Executor-hosted variant. server stays unset, which makes startMonitor and closeMonitor take
	 * the executor paths.
	 */
	public cm_jboss7_as_stats(MonitorExecutor executor) {
		this.executor = executor;
		monParam = executor.getMonParameters();
		
		//holds the name of current class - cm_jboss7_as_stats
		className = "cm_jboss7_as_stats";
		
		//holds the name of the debug file - cm_jboss7_as_stats_debug
		debugLogfileName = "cm_jboss7_as_stats_debug";
		
		//holds the name of the error file - cm_jboss7_as_stats_error
		errorLogfileName = "cm_jboss7_as_stats_error";
		
		configureLogsAndParam(executor.getMonParameters());
		
		//setting logger
		setLogger(cmonLog);

	}
	/**
	 * Default Constructor for cm_jboss7_as_stats class
	 */
	public cm_jboss7_as_stats() {
		//holds the name of current class - cm_jboss7_as_stats
		className = "cm_jboss7_as_stats";
		
		//holds the name of the debug file - cm_jboss7_as_stats_debug
		debugLogfileName = "cm_jboss7_as_stats_debug";
		
		//holds the name of the error file - cm_jboss7_as_stats_error
                errorLogfileName = "cm_jboss7_as_stats_error";
		
		// Null parameters: main uses this constructor, without a server or executor.
		configureLogsAndParam(null);
		
		setLogger(cmonLog);

	}
	
	/* 
	 * This method is used to send the request using HttpUrlConnection.
	 * @param request of type String contains the full request.
	 * @return type of type String contains the JSON response from the server.
	 */
	@Override
	public String sendRequestToServer(String request) {
		// Never returns null: a non-200 status, a non-HTTP connection or any exception all yield
		// an empty string. Only a bad status, MalformedURLException and other non-IO exceptions
		// post a Critical event; IOException is only logged.
		cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called for request = " + request );
		int statusCode = 0;
		HttpURLConnection connection = null;
		String strContent = "";
		InputStream inputStream = null;
		
		try {
			URL urlObject = new URL(request);
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + urlObject.toString());
			
			URLConnection urlConnection = null;
			
			//calling the doSslHandshake method
			doSslHandshake();
			
			//checking for proxy connection, if required then need to set api to enable proxy connection
			if (genericRestConfig.getProxyHost() != null && !genericRestConfig.getProxyHost().equals("")) {
				//setting the proxy credentials
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + genericRestConfig.getProxyHost() + ", Proxy Port is = " + genericRestConfig.getProxyPort() + ", Proxy Username = " + genericRestConfig.getProxyUser() + ", Proxy Password is = ******");
				// Authenticator.setDefault is process-wide, so it applies to every connection in
				// this JVM that relies on the default authenticator. The one installed here is
				// replaced by the server-credential authenticator right after the connection
				// object is created and before the request is sent.
				Authenticator.setDefault(new Authenticator() {
					@Override
					public PasswordAuthentication getPasswordAuthentication() {
						// The proxy password is non-null here when the proxy URL came from
						// parseOption, which refuses a proxy URL unless both proxy user and proxy
						// password are given.
						return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
					}
				});
				
				//Enabling the proxy connection
				urlConnection = (HttpURLConnection)urlObject.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(genericRestConfig.getProxyHost(), genericRestConfig.getProxyPort())));
			} else {
				urlConnection = urlObject.openConnection();
			}
			
			//setting the basic authentication credentials of the server
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
						
					// Credentials are read only when the server answers with an authentication
					// challenge. getPassword decrypts them when the -e option was given. A proxy's
					// challenge gets the proxy user and password.
					if (getRequestorType() == RequestorType.PROXY)
						return new PasswordAuthentication(genericRestConfig.getProxyUser(), genericRestConfig.getProxyPassword().toCharArray());
					return new PasswordAuthentication(genericRestConfig.getUserName(), getPassword().toCharArray());
				}

			});
			
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + urlObject.toString());
			
			//enabling the input stream of the connection
			urlConnection.setDoInput(true);
			
			//disabling cache
			urlConnection.setUseCaches(false);

			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + request);
			
			if (urlConnection instanceof HttpURLConnection ) {
				connection = (HttpURLConnection) urlConnection;
			
				//disabling the automatic redirection
				connection.setInstanceFollowRedirects(false);
				// getFollowRedirects reports the JVM-wide default, not this connection's setting,
				// which was just turned off.
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
				
				//getting cookie using header items
				String cookie = connection.getHeaderField("Set-Cookie");
				// Reading the Set-Cookie header above is what opens the connection and sends the
				// GET. setDoInput, setUseCaches and setInstanceFollowRedirects must therefore stay
				// before it, because HttpURLConnection rejects those settings once connected. Both
				// header values are only logged.
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);
				
				//getting the Backend-Location header
				String backendLocation = connection.getHeaderField("Backend-Location");
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocation);
				
				statusCode = connection.getResponseCode();
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);

				// With redirects turned off, a 3xx reply also lands here and is treated like any
				// other non-200 status.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + statusCode);
					logEvent("Critical", "bad Response code :" + statusCode + " from URL:" + request);
					return "";
				} else {
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);
					
					//Getting input stream from response. Response is send by server in InputStream.
					InputStream stream = inputStream = urlConnection.getInputStream();
					//Defining buffer size by 1KB = 1024
					byte buffer[] = new byte[1024];
					StringBuffer content = new StringBuffer("");
					int  byteCount = 0;
					//Reading the the stream by the help of while loop and providing byte count to StringBuffer to convert the stream into String variable.
					while ((byteCount = stream.read(buffer)) != -1) {
						content.append(new String(buffer, 0 ,byteCount));
					}	
					//Closing the stream connection
					stream.close();
					strContent = content.toString();
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content is = " + strContent);
					//returning the response content as string
					return strContent;
				}
			} else {
				return strContent;
			}
		} catch (MalformedURLException muex) {
			// MalformedURLException is a subclass of IOException, so this catch has to stay ahead
			// of the IOException catch.
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "MalformedURLException is = " + muex);
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "","MalformedURLException - ",  muex);
			logEvent("Critical", "MalformedURLException :" + request);
			return strContent;
		} catch (IOException ioex) {
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception - ",  ioex);
			return strContent;
		} catch (Exception ex) {
			// statusCode is still 0 here if the failure happened before a response code was read.
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Unable to establish connection= :" + statusCode);
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "","Exception - ",  ex);
			logEvent("Critical", "Unable to establish connection to the url :" + request);
			return strContent;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception in closing input stream - ", e);
			}
		}
	} 
	
	/**
	 * This method is used generate the get request in JSON format. 
	 * @param type stats type for e.g. jdbcpool,jdbcps,transaction and service
	 * @param name of data source for e.g Oracle DataSource
	 * @param dataSourceType type of data source. Data Source type can be data-source or xa-data-source.
	 * @return httpResponse in the form of JSON request
	 */
	public JSONObject getRequestJSON(String type, String name, String dataSourceType) {
		// Returns null on any failure. Type is matched case-insensitively, and name and
		// dataSourceType are used only for the jdbcpool and jdbcps requests. For an unrecognised
		// type no URL is built and requestURL stays null.
		String requestURL = null;
		try {
			//calculating the URL by checking the required stats for this request
			if (type.equalsIgnoreCase(DATA_SOURCE)) {
				requestURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/data-source/";
			} else if (type.equalsIgnoreCase(DATA_SOURCE_POOL)) {
				if (dataSourceType == "data-source") {
					requestURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/data-source/" + name + "/statistics/pool?include-runtime=true" ;
				} else {
					requestURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/xa-data-source/" + name + "/statistics/pool?include-runtime=true" ;
				}
			} else if (type.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT)) {
				if (dataSourceType == "data-source") {
					requestURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/data-source/" + name + "/statistics/jdbc?include-runtime=true" ;
				} else {
					requestURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/datasources/xa-data-source/" + name + "/statistics/jdbc?include-runtime=true" ;
				}
			} else if (type.equalsIgnoreCase(TRANSACTION)) {
				requestURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/transactions/?include-runtime=true" ;
			} else if (type.equalsIgnoreCase(SERVICE)) {
				requestURL = urlPrefix + genericRestConfig.getHost() + ":" + genericRestConfig.getPort() + "/management/subsystem/web/connector/http?include-runtime=true" ;
			}
	
			// Logs the configured statsType rather than the type argument, so the data source
			// listing request is logged under jdbcpool or jdbcps.
			cmonLog.debugLogAlways(className, "getRequestJSON", "", "", "Getting response for stats type- " + statsType + " from URL: " + requestURL);
	
			//passing the URL containing the required stats details and getting object that contains the required stat.
			JSONObject jsonObject = getJSONObject(sendRequestToServer(requestURL));
			if (jsonObject != null) {
				//returning the JSON Object containing the required data otherwise null
				return jsonObject;
			} else {
				cmonLog.errorLog(className, "getRequestJSON", "", "", "Unable to get JSON from URL: " + requestURL);
				return null;
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getRequestJSON", "", "", "Unable to get JSON response from URL: " + requestURL, e);
			return null;
		}
	}
	
	/**
	 * This method is used to get the all available data sources and populating its name in HashMap to display the
	 * metrics for them individually.
	 */
	private boolean getAllDataSource() {
		// Names are only added, never removed, so a data source that disappears from the server
		// stays in the map and is requested every sample. getDataSourceStats skips it when its
		// request yields no JSON. A name present in both sections ends up marked xa-data-source
		// because that section is read second.
		boolean isDataSourceNull = false;
		boolean isXaDataSourceNull = false;
		
		try {	
			JSONObject responseObj = getRequestJSON(DATA_SOURCE, null, null);
			
			if (responseObj == null) {
				return false;
			}
			dataSources.clear();
			
			JSONObject jsonObj = null;
			
			if ((jsonObj = (JSONObject)responseObj.get("data-source")) != null) {
				//getting all data source name
				for (Object key : jsonObj.keySet()) {
					dataSources.put((String)key, "data-source");
				}
			} else {
				cmonLog.debugLogAlways(className, "getAllDataSource", "", "", "No NON-XA Data Source found.");
			}
			
			if ((jsonObj = (JSONObject)responseObj.get("xa-data-source")) != null) {
				//getting all xa-data source name
				for (Object key : jsonObj.keySet()) {
					dataSources.put((String)key, "xa-data-source");
				}
			} else {
				cmonLog.debugLogAlways(className, "getAllDataSource", "", "", "No XA Data Source found.");
			}
			
			if (isDataSourceNull == true && isXaDataSourceNull == true) {
				cmonLog.debugLog(className, "getAllDataSource", "", "", "No DataSources are available.");
				return false;
			}
			
			cmonLog.debugLog(className, "getAllDataSource", "", "", "Available Data Sources are = " + dataSources);
			
			// Reached even when neither section exists. The map may then be empty, in which case
			// getDataSourceStats returns null and printData treats the sample as failed.
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getAllDataSource", "", "", "Caught Exception in getting data sources", e);
			return false;
		}
	}
	
	/**
	 * This method is used to get stats of service and transactions.
	 * @return HashMap containing the model of each stats.
	 */
	private HashMap<String, Model> getCustomMonStats () {
		// Produces at most one vector, keyed "custom_monitor". A failed request leaves the map
		// empty, which printData treats as a failed sample.
		JBoss7asDataParser jbossDataMonitoring = new JBoss7asDataParser(cmonLog);
		HashMap<String, Model> statMap = null;
		JSONObject responseObj = null;
		try {
			cmonLog.debugLog(className, "getCustomMonStats", "", "", "method called. Stats Type- " + statsType );
			
			statMap = new HashMap<String, Model>();
			if (statsType.equalsIgnoreCase(SERVICE)) {
				//getting result object by passing type as SERVICE, because we need service details
				responseObj = getRequestJSON(SERVICE, null, null);
				if (responseObj != null) {
					// prevResultMap is the dataMap of the last sample that reached the sending
					// step in printData, filtered entries included, and null before the first one.
					statMap.put("custom_monitor", jbossDataMonitoring.parseServiceJsonData(responseObj, prevResultMap, statMap, interval));
				} else {
					cmonLog.errorLog(className, "getCustomMonStats", "", "", "Unable to get json response.");
				}
			} else if (statsType.equalsIgnoreCase(TRANSACTION)) {
				//getting result object by passing type as TRANSACTION, because we need transactions details
				responseObj = getRequestJSON(TRANSACTION, null, null);
				//Getting the model containing the detail about the tranaction
				if (responseObj != null) {
					statMap.put("custom_monitor", jbossDataMonitoring.parseTransJsonData(responseObj));
				} else {
					cmonLog.errorLog(className, "getCustomMonStats", "", "", "Unable to get json response.");
				}
			}
			return statMap;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getCustomMonStats", "", "", "Caught Exception in getting Stats of stats type- " + statsType, e);
			return statMap;
		}
	}
	
	/**
	 * This method is used to get the Data Source related metrics like jdbcpool or jdbcps based on user selection.
	 * @return HashMap containing the model of each data source.
	 */
	private HashMap<String, Model> getDataSourceStats () {
		// Returns null, not an empty map, when no data source produced JSON. Each key is the data
		// source name and becomes the vector name.
		JBoss7asDataParser jbossDataMonitoring = new JBoss7asDataParser(cmonLog);
		JSONObject responseObj = null;
		HashMap<String, Model> statMap = null;
		
		try {
			cmonLog.debugLog(className, "getDataSourceStats", "", "", "method called. " + "Stats Type- " + statsType + ", Number fo data-sources -> " + dataSources);
			for (Object key : dataSources.keySet()) {
				responseObj = getRequestJSON(statsType, (String)key, dataSources.get(key));
				if (responseObj == null) {
					continue;
				}
				Model model = jbossDataMonitoring.parseJdbcData(responseObj, statsType);
				cmonLog.debugLog(className, "getDataSourceStats", "", "", "Jdbc Prepared statement stats for data-source " + key);
				if (statMap == null)
					statMap = new HashMap<String, Model>();
				statMap.put(key.toString(), model);
			}
			
			if (statMap == null) {
				cmonLog.debugLogAlways(className, "getDataSourceStats", "", "", "Data Source Metrics are not found for current sample");
			}
			
			return statMap;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getDataSourceStats", "", "", "Caught Exception in getting Data Source Stats", e);
			return statMap;
		}
	}
	
	/**
	 * Besides posting the event, this closes the monitor. When run from main, closeMonitor calls
	 * System.exit, so the caller's return false is not reached.
	 */
	@Override
	public void usage(String msg) {
		logEvent("Critical", "Error:" + msg);
		closeMonitor();
	}
	
	/**
	 * Polls once per interval until isTestOver reports that the test has ended.
	 */
	@Override
	public void runOnce() {
		cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
	
		int retryCount = 0;
		
		try {
			while( true )
			{
				if( isTestOver())
				{
					//Creating error message to be written in error file
					Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
					cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun + ", Partiton Id = " + partitionID);
					closeMonitor();
					break;
				} 
				
				// Printing the JBoss7AsStats value. 
				// If printData returns false then incrementing the retry count
				if (!printData())
				{
					retryCount++;
					cmonLog.debugLog(className, "runOnce", "", "", "Unable to get data. Retry count- " + retryCount);
					// Counts consecutive failures. With maxRetryConnection 3, three failed samples
					// in a row close the monitor, while a success in between resets the count to
					// 0.
					if (retryCount >= maxRetryConnection)
					{
						// sending error logs by passing outToClient and Error Mnemonic
						Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
						cmonLog.errorLog(className, "runOnce", "", "", "No data found and retry count has been exhausted So going to close monitor.");
						closeMonitor();
						break;
					}
				} else
				{
					retryCount = 0;
					cmonLog.debugLog(className, "runOnce", "", "", "Successfully captured data.");
				}
				
				//sleeping the thread for given time interval
				cmonLog.debugLog(className, "runOnce", "", "", "Thread sleeping for = " + interval);
				// An interrupt during this sleep surfaces as InterruptedException and ends in the
				// catch below, which closes the monitor.
				Thread.sleep(interval);
			}
	 } catch (Exception e) {
	 	//error message to be poster in error file
	 	Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
		cmonLog.stackTraceLog(className, "runOnce", "", "", "Monitor is closed due to caught exception in runOnce ", e);
		logEvent("Critical", "Monitor is closed due to caught exception. JBoss Server : " + genericRestConfig.getHost() + ":" +genericRestConfig.getPort() );
		closeMonitor();
	 }
	}
	
	/**
	 * This method parses the monitor arguments and runs the monitor.
	 */
	@Override
	public void startMonitor() {
		cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");
		
		String monitorArguments = null;
		try {
			if (server != null) {
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs + ", socket = " + server.clientSocketName);
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "DataOutputStream from socket = " + server.clientSocketName);
				this.outToClient = new DataOutputStream(server.clientSocket.getOutputStream());
				monitorArguments = server.monParameters.cmdArgs;
			} else {				
				cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called from MonitorExecutor = " + executor.getMonParameters().cmdArgs);
				
				monitorArguments = executor.getMonParameters().cmdArgs;
			}
				
			// Arguments come from the server's parameters when run under a server, otherwise from
			// the executor.
			if (!parseOption(cmonUtils.convertStringTOStringArray(monitorArguments))) {
				//if the parseOption method not able to parse the passed option then closing the monitor
				cmonLog.errorLog(className, "startMonitor", "", "", "Monitor is not started due to caught error in parsing monitor arguements: " + monitorArguments + ", So closing monitor.");
				closeMonitor();
				return;
			}
			
			runOnce();
		} catch (Exception e) {
			//monitor details need to pass while posting the event
			Utils.logErrorMsg(className, outToClient, "ERR_E274", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Exception - ",  e);
			logEvent("Critical", "exception to start the mOnitor");
			closeMonitor();
		}

	}
	
	@Override
	public void closeMonitor() {
		// Picks the shutdown path by how the monitor was created: server thread, executor thread,
		// or the command line. On the command line the JVM exits with status 0, even when closing
		// because of an error.
		cmonLog.debugLogAlways(className, "closeMonitor", "", "", "method called.");
		
		//if server is not null then calling the endMonitorThread(to close the running monitor of same type and test)
		//method passing the current test instace
		//otherwise calling System.exit(0) to stop monitor running from command line
		if (server != null) {
			cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
			server.endMonitorThread(this.strTestRun);
		} else if (executor != null) {
			cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to stop monitor running as seperate thread.");
			executor.endMonitorThread();
		} else {
			cmonLog.debugLog(className, "closeMonitor", "", "", "Going to stop monitor running from main method.");
			System.exit(0);
		}
	}
	
	/**
	 * This method is used during the printData method to check if the current vector is to be removed 
	 * based on positive and negative filters specified while starting the monitor.
	 * @param path of path type String which contains the path of the monitor and its vector
	 * @return true if condition meet else false
	 */
	private boolean isPostiveAndNegativeFilter(String path) {
		// Returns true when the vector should be skipped. A non-empty negative list takes
		// precedence, and the positive list is then ignored. Paths include the vector prefix, so
		// filter strings must include it too. Example: with negative filters [ds1, ds2], "ds1" is
		// skipped. With positive filters [ds1] and no negative filters, "ds2" is skipped and "ds1"
		// is kept.
		boolean found = false;
		
		cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "Method started. vector Name " + path);
		
    /**
     * Negative Metrics filters has been applied.
     * If filter type is negative then need to send those metrics whose path these not 
     * matching with filters of metrics path.
     * negativeFiltersList contains those metrics path
     */
    if (negativeFiltersList != null && negativeFiltersList.size() != 0) {
      for (int i = 0; i < negativeFiltersList.size(); i++) {
        // Negative filters are compared exactly, without trimming, while positive filters below
        // are compared after trimming both sides.
        if (path.equals(negativeFiltersList.get(i))) {
          cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "found negative vector - " + path);
          found = true;
          break;
        }
      }
      
      // This condition will returns true if required condition meets
      if (found)
        return true;
      else
        return false;
    }
    
    /**
     * Positive Metrics filters has been applied.
     * If filter type is Positive then need to send those metrics whose path these matching with filters of metrics path.
     * positiveFiltersList contains those metrics path
     */
    else if (positiveFiltersList != null && positiveFiltersList.size() != 0) {
      for (int i = 0; i < positiveFiltersList.size(); i++) {
        if (path.trim().equals(positiveFiltersList.get(i).toString().trim())) {
          cmonLog.debugLog(className, "check", "", "", "found positive vector - " + path);
          found = true;
          break;
        }
      }
      
      // This condition will returns false if required condition meets
      if (found)
        return false;
      else
        return true;
    }
    
    // This condition is called if no filters has been applied for selecting of particular metrics
    else
      return false;
	}

		
	/**
	 * This method is used for printing JbossServer data.
	 */
	private boolean printData() {
		cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    boolean sampleOpen = false;
    
    try {
      // getting the stats of the selected stats type
    	HashMap<String, Model> dataMap = null;
    	ArrayList<String> data = new ArrayList<String>();
      
      if(statsType.equalsIgnoreCase(DATA_SOURCE_POOL) || statsType.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT)){
      	if (!getAllDataSource()) {
    			cmonLog.errorLog(className, "printData", "", "", "Unable to get info for data-source.");
    			logEvent("Critical", "Unable to get info for data-source.");
    			return false;
    		}	
    	
      	dataMap = getDataSourceStats();
      } else if(statsType.equalsIgnoreCase(TRANSACTION) || statsType.equalsIgnoreCase(SERVICE)){
      	dataMap = getCustomMonStats();
      } 
      
      if (dataMap == null || dataMap.size() == 0) {
      	cmonLog.errorLog(className, "printData", "", "", "Unable to get info for stats type- " + statsType);
      	logEvent("Critical", "Unable to get info for stats type- " + statsType);
      	return false;
      }
      
      //Holds the vectors of the current sample
      HashMap<String, String> currentVector = new HashMap<String, String>();

      // SAMPLE_BEGIN framing is sent only when more than one sample is configured. With the
      // default constructor monParam is null and no framing is sent.
      if(monParam != null && monParam.getNumSamples() > 1) {
      	sendData("SAMPLE_BEGIN\n");
      	sampleOpen = true;
      }

      for (Map.Entry<String, Model> entry  : dataMap.entrySet()) {
      	String finalPathName = entry.getKey();
      		
      	if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) {
					finalPathName = vectorPrefix + strVectorSeparator + finalPathName;
				}	
	
				//calling isPostiveAndNegativeFilter() method to check if current vector to be filtered or not based on positive/negative filters.
				//If current vector to be filtered then returning
				if (isPostiveAndNegativeFilter(finalPathName)) 
					continue;    	
	  
				// The first time a path is seen it gets the next sequence number and is sent as
				// "index:path|values". Later samples send only "index|values". For example, data
				// sources ds1 and ds2 in the first sample go out as "0:ds1|..." and "1:ds2|..."
				// (order follows HashMap iteration), and as "0|..." and "1|..." afterwards.
				if(indexResultMap.get(finalPathName) == null) {    		
					indexResultMap.put(finalPathName, vecSeqCount++);

					if(statsType.equalsIgnoreCase(DATA_SOURCE_POOL)){
						// The cast must match the model type the parser returns for this stats
						// type. A mismatch throws ClassCastException, which is caught below, and
						// the sample counts as failed. Only the pool model is printed with
						// printResult(true).
						data.add(indexResultMap.get(finalPathName) + ":" + finalPathName + "|" + ((JBossJdbcPoolModel)entry.getValue()).printResult(true) + "\n");    			
					} else if(statsType.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT)){
						data.add(indexResultMap.get(finalPathName) + ":" + finalPathName + "|" + ((JBossJdbcPreparedStatementModel)entry.getValue()).printResult() + "\n");    			
					} else if(statsType.equalsIgnoreCase(TRANSACTION)){
						data.add(indexResultMap.get(finalPathName) + ":" + finalPathName + "|" + ((JBossTransactionModel)entry.getValue()).printResult() + "\n");    			
					} else if(statsType.equalsIgnoreCase(SERVICE)){
						data.add(indexResultMap.get(finalPathName) + ":" + finalPathName + "|" + ((JBossServiceModel)entry.getValue()).printResult() + "\n");    			
					}
				} else { 

					if(statsType.equalsIgnoreCase(DATA_SOURCE_POOL)){
						data.add(indexResultMap.get(finalPathName) + "|" + ((JBossJdbcPoolModel)entry.getValue()).printResult(true) + "\n");    					
					} else if(statsType.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT)){
						data.add(indexResultMap.get(finalPathName) + "|" + ((JBossJdbcPreparedStatementModel)entry.getValue()).printResult() + "\n");    					
					} else if(statsType.equalsIgnoreCase(TRANSACTION)){
						data.add(indexResultMap.get(finalPathName) + "|" + ((JBossTransactionModel)entry.getValue()).printResult() + "\n");    			
					} else if(statsType.equalsIgnoreCase(SERVICE)){
						data.add(indexResultMap.get(finalPathName) + "|" + ((JBossServiceModel)entry.getValue()).printResult() + "\n");    			
					}
				}
      
        //Adding to Current Map Names to remove from IndexMap later
				if (currentVector.get(finalPathName) == null) {
					// Filtered vectors leave the loop through continue above, so they are never
					// indexed and never recorded here.
					currentVector.put(finalPathName, "");
				}

			}
			//REMOVE FROM INDEX MAP THOSE VECTORES WHICH ARE NOT ABLE TO GET INSTANCES FROM SERVER
			String deleteMsg = cmonUtils.getDeleteVectorsFromSample(indexResultMap, currentVector);	
			// The delete message is queued after all metric lines of the sample.
			if (deleteMsg != null && !deleteMsg.equals("")) {
				cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deleteMsg);
				data.add(deleteMsg);
			}
			
			//Send Messages
			for (String msg : data) {
				cmonLog.debugLog(className, "printData", "", "", "Sending Metric to NS/NDC : " + msg);
				//send to Nsend
				sendData(msg);
			}
			
      //Put current map to pervious Map
			prevResultMap = dataMap;
      
    } catch (Exception e) {
    	Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.debugLog(className, "printData", "", "", "exception occured in printing attributes.");
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception - ",  e);
      logEvent("Critical", "Not able to generate data, please check the given url." );
      return false;
    } finally {
    	try {
	    	if(sampleOpen)	
	      	sendData("SAMPLE_END\n");
    	} catch(Exception e) {
    		cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData in sendData", e);
    	}
    }
    return true;
	}    
    
	@Override
	public boolean parseOption(String args[]) {
		// A fresh configuration object is taken on every call, before any option is read. Other
		// methods use this field and assume parseOption has already run.
		genericRestConfig = getGenericRestConfiguration();
		cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
		try {
			boolean hostFlag = false;
			boolean portFlag = false;
			boolean proxyUrlFlag = false;
			boolean userFlag = false;
			boolean pwdFlag = false;
			boolean vecPrefixFlag = false;
			boolean intervalFlag = false;
			boolean proxyUserFlag = false;
			boolean proxyPwdFlag = false;
			boolean statsNameFlag = false;
			boolean posFilterFlag = false;
			boolean negFilterFlag = false;
			boolean maxRetryFlag = false;
			char option;
			
			//defining the long options
			LongOpt[] longopts = new LongOpt[15];
			
			longopts[0] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
   		longopts[1] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
   		longopts[2] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
   		longopts[3] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
		  longopts[4] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
			longopts[5] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			longopts[6] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
			longopts[7] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
   		longopts[8] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
   		longopts[9] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
		  longopts[10] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'm');
   		longopts[11] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
   		longopts[12] = new LongOpt("posFilter", LongOpt.REQUIRED_ARGUMENT, null, 'S');
   		longopts[13] = new LongOpt("negFilter", LongOpt.REQUIRED_ARGUMENT, null, 'F');
   		longopts[14] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'e');
			//parsing the options
			Getopt g = new Getopt(className, args, "h:P:U:N:T:u:p:X:i:s:S:F:m:eD", longopts);
			// In the option string, a colon after a letter means that option takes an argument; e
			// and D take none. Unknown options come back as '?' and are ignored below instead of
			// Getopt printing its own message.
			g.setOpterr(false); // We'll do our own error handling

			// checking option from input list and do operation according to option 
			while ((option = (char) g.getopt()) != (char) -1) {
				switch (option) {
				case 'h':
					String hostName = getAndCheckOptArg(hostFlag, option, g);
	    		genericRestConfig.setHost(hostName);
	    		cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the host  = " + genericRestConfig.getHost());
	    		hostFlag = true;
	    		break;
	    	
				case 'P':
					String port = getAndCheckOptArg(portFlag, option, g);
					try {
						int intPort = Integer.parseInt(port);
						genericRestConfig.setPort(intPort);
					} catch (NumberFormatException nfe) {
						usage("Port should be numeric and value should be less then 65535.");
						return false;
					}
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the port  = " + genericRestConfig.getPort());
	    		portFlag = true;
	    		break;
	    	
				case 'U':
					String proxyUrl = getAndCheckOptArg(proxyUrlFlag, option, g);
					//spliting proxy host and port
					String proxyData[] = proxyUrl.split(":");
					if (proxyData.length < 2) {
						usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
						return false;
					}
					
					genericRestConfig.setProxyHost(proxyData[0]);
					try {
						genericRestConfig.setProxyPort(Integer.parseInt(proxyData[1]));
					} catch (NumberFormatException nfe) {
						usage("Port should be numerica and value should be less then 65535.");
						return false;
					}
						
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Url=" + proxyUrl);
					proxyUrlFlag = true;
    			break;
    			
				case 'u':
					String userName = getAndCheckOptArg(userFlag, option, g);
	    		genericRestConfig.setUserName(userName);
	    		cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Username = " + genericRestConfig.getUserName());
	    		userFlag = true;
	    		break;
	    		
	    	case 'N':
						String proxyUser = getAndCheckOptArg(proxyUserFlag, option, g);
	        genericRestConfig.setProxyUser(proxyUser);
	    		cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Proxy Username = " + genericRestConfig.getProxyUser());
	    		proxyUserFlag = true;
	    		break;
	    		
	    	case 'm':
				  // A non-numeric value throws NumberFormatException, which falls to the outer
				  // catch and returns false without calling usage.
				  maxRetryConnection = Integer.parseInt(getAndCheckOptArg(maxRetryFlag, option, g));
	                        maxRetryFlag = true;
	    		cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting max Retry Connection = " + maxRetryConnection);
	                        break;
	    		
				case 'p':
					String pwd = getAndCheckOptArg(pwdFlag, option, g);
    			genericRestConfig.setPassword(pwd);
    			cmonLog.debugLog(className, "parseOption", "", "", "Setting the Password = ******");
    			pwdFlag = true;
    			break;
					
				case 'T':
					String proxyPwd = getAndCheckOptArg(proxyPwdFlag, option, g);
					genericRestConfig.setProxyPassword(proxyPwd);
			     	
					cmonLog.debugLog(className, "parseOption", "", "", "Setting the Proxy Password = ******");
			     	proxyPwdFlag = true;
			     	break;
			     
			  case 'e':
					genericRestConfig.setEncryptedPassword(true);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the Encrypted Password.");
					break;
			     	    					
				case 'i':
					String intervalStr = getAndCheckOptArg(intervalFlag, option, g);
	    		intervalFlag = true;
	    			
	    		interval = cmonUtils.ValidateInterval(intervalStr);
	    		cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the interval(ms) = " + interval);
	    		break;
				
				case 's':
					statsType = getAndCheckOptArg(statsNameFlag, option, g);
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the stats type- " + statsType);
					statsNameFlag = true;
					break;
				
				case 'X':
					vectorPrefix = getAndCheckOptArg(vecPrefixFlag, option, g);   					
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = " + vectorPrefix);
					
					// NOPREFIX in any letter case means no prefix and is stored as an empty
					// string.
					if(vectorPrefix.equalsIgnoreCase("NOPREFIX"))
						vectorPrefix = "";
					
					vecPrefixFlag = true;
					break;
				
				case 'S':
					String posFilter = getAndCheckOptArg(posFilterFlag, option, g);
					if (posFilter != null && !"".equalsIgnoreCase(posFilter)) {
						// "a,b" gives [a, b], and "a,,b" keeps an empty middle entry. String.split
						// drops trailing empty entries.
						String[] filter = posFilter.split(",");
						positiveFiltersList = new ArrayList<String>();
						for (int i = 0; i < filter.length; i++)
							positiveFiltersList.add(filter[i]);
					}
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting positive filter list = " + posFilter);
					posFilterFlag = true;
					break;
					
				case 'F':
					String negFilter = getAndCheckOptArg(negFilterFlag, option, g);
					if (negFilter != null && !"".equalsIgnoreCase(negFilter)) {
						String[] filter = negFilter.split(",");
						negativeFiltersList = new ArrayList<String>();
						for (int i = 0; i < filter.length; i++)
							negativeFiltersList.add(filter[i]);
					}
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting negative filter list = " + negFilter);
					negFilterFlag = true;
					break;
					
				case 'D':
					cmonConfig.addConfigParam("debugFlag", "on");
					cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the debug on");
					break;

				case '?':
	    			cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
	    			break;
				}
			} // end of while loop

			// Host, port and stats name are mandatory; all other options are optional.
			if (hostFlag == false || portFlag == false || statsNameFlag == false) {
				//Creating error message to be written in error file
				Utils.logErrorMsg(className, outToClient, "ERR_E306", "Mandatory option [-h/--host <hostName> -p/--port <port> -s/--statsName <statsType>] is missing", executor, cmonLog);
				usage("Mandatory option [-h/--host <hostName> -p/--port <port> -s/--statsName <statsType>] is missing.");
				return false;
			}
			
			// Checked case-insensitively. DataSource, used internally to list data sources, is not
			// accepted as a stats name.
			if (!(statsType.equalsIgnoreCase(DATA_SOURCE_POOL) || statsType.equalsIgnoreCase(DATA_SOURCE_PREPARED_STATEMENT) || statsType.equalsIgnoreCase(TRANSACTION) || statsType.equalsIgnoreCase(SERVICE) )) {
				usage("-s/--statsName <statsType> should be one of them (jdbcpool | jdbcps | transaction | service)");
				return false;
			}
			
			// Ensures the proxy user and password exist whenever a proxy is configured, which the
			// proxy authenticator relies on.
			if ((proxyUrlFlag == true) && (proxyUserFlag == false || proxyPwdFlag == false)) {
	    	Utils.logErrorMsg(className, outToClient, "ERR_E195", "Username and Password are required for proxy connection", executor, cmonLog);
	      usage("Username and Password are required for proxy connection.");
	      return false;
			}
			
			// Basic authentication needs both user and password, or neither.
			if ((userFlag == true && pwdFlag == false) || (userFlag == false && pwdFlag == true)) {
				Utils.logErrorMsg(className, outToClient, "ERR_E148", "For basic authentication Username or Password is required", executor, cmonLog);
	      usage("For basic authentication Username or Password is required.");
	      return false;
			}
			
		} catch (Exception e) {
			//monitor details need to pass whille posting the event
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parseOption", e);
			return false;
		}
		return true;
	}
	
	@Override
	public synchronized String getPassword() {
		cmonLog.debugLog(className, "getPassword", "", "", "method called");

		if (genericRestConfig.isEncryptedPassword()) {
			return cmonUtils.decryptText(genericRestConfig.getPassword());
		} else {
			return genericRestConfig.getPassword();
		}
	}
	
	/**
	 * When parseOption fails through usage, closeMonitor has already exited the JVM, since this
	 * object has neither a server nor an executor.
	 */
	public static void main(String[] args) {
		cm_jboss7_as_stats monitor = new cm_jboss7_as_stats();
                //DataOutputStream object
                monitor.outToClient = new DataOutputStream(System.out);

               //Parsing the options
                monitor.parseOption(args);
                monitor.isFromMain = true;
                //Running the monitor
                monitor.runOnce();
	}

}
