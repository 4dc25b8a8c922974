/*
 * Runs HTTP health checks on a fixed thread pool and turns their JSON results into
 * ServerHealthModel entries. initiateRequestHandler must run first: it stops any old pool, sizes a
 * new one from the "HTTP" global configuration and wraps it in a completion service. Each
 * submitTask makes sure the data producer's server status map has an entry for the check, queues
 * one HTTPRequestHandlerV2 and raises a count. captureMetrics takes results in the order they
 * finish until that count reaches zero. For each result it decides connected or not, updates the
 * up/down times and stores the model by tier, server and instance; reInitiateResources zeroes the
 * count between cycles.
 */
package com.dorrerio.monitoring.server_health;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

public class ServerHealthHttpUtil extends ServerHealthAbstractUtil {
	
	private static final String className = "ServerHealthHttpUtil";
	/**
	 * The pool and the completion service are rebuilt together by initiateRequestHandler; shutDown
	 * sets the pool to null, which is how later calls tell that none is running.
	 */
	ExecutorService httpReqExecutor = null;
	ExecutorCompletionService<JSONObject> httpPool = null;
	private ServerHealthCHKConfigParser configParser;
	/**
	 * Number of submitted checks whose results are still to be taken; submitTask raises it,
	 * captureMetrics lowers it once per result, reInitiateResources zeroes it.
	 */
	private int httpRequestCount = 0;
	private String strVectorSeparator;
	private CmonUtils cmonUtils;
	private CmonLog cmonLog;
	private String httpIdentifier = "H_"; //used to make unique key for http configuration
	private ServerHealthDataProducer dataProducerObj = null; 

	
	public ServerHealthHttpUtil(ServerHealthCHKConfigParser configParser, CmonLog cmonLog, CmonUtils cmonUtils, String strVectorSeparator, ServerHealthDataProducer serverHealthDataProducer) {
		this.configParser = configParser;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.strVectorSeparator = strVectorSeparator;
		this.dataProducerObj = serverHealthDataProducer;
	}
	
	@Override
	public boolean shutDown() {
		try {
			cmonLog.debugLog(className, "shutDown", "", "", "method called.");
			// Returns false when no pool exists, so the call at the start of
			// initiateRequestHandler is harmless on first use.
			if(httpReqExecutor == null)
				return false;
			cmonLog.debugLogAlways(className, "shutDown", "", "", "Closing http thread pool");
			// shutdownNow drops queued checks and interrupts running ones, so their results may
			// never reach the completion service.
			httpReqExecutor.shutdownNow();
			httpReqExecutor = null;
			return true;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "shutDown", "", "", "Exception in shutting down the http executor :",ex);
		}
		return false;
	}

	@Override
	public boolean initiateRequestHandler() {
		cmonLog.debugLogAlways(className, "initiateRequestHandler", "", "", "Method called.");
		try {
			// Stopping first gives each call a fresh pool sized from the current configuration;
			// the else branch below is reached only if shutDown threw before clearing the field.
			shutDown();
			HTTPConfiguration httpConfProp = (HTTPConfiguration)configParser.getGlobalConfigPropMap().get("HTTP");
			// Without an "HTTP" entry no pool is made and false is returned, with any old pool
			// already stopped.
			if(httpConfProp == null ) return false; 
			// A thread count of zero or less makes newFixedThreadPool throw, and the catch below
			// turns that into false.
			if(httpReqExecutor == null)
				httpReqExecutor = Executors.newFixedThreadPool(httpConfProp.getHttpThreadPoolCount());
			else
				cmonLog.debugLogAlways(className, "initiateRequestHandler", "", "", "Http request pool connecter thread already running.");
		
				// Despite its indentation this runs after the if/else, so every successful call
				// makes a new completion service and results of earlier submissions are no longer
				// taken.
				httpPool = new ExecutorCompletionService<JSONObject>(httpReqExecutor);
			return true;
		} catch (Exception ex) {
			cmonLog.stackTraceLog(className, "initiateRequestHandler", "", "", "Exception in initiating HTTP request Handler :",ex);
		}
		return false;
	}
	
	public ExecutorService getHttpReqExecutor() {
		return httpReqExecutor;
	}

	@Override
	public void reInitiateResources() {
		// Also drops a count left above zero when captureMetrics was interrupted.
		httpRequestCount = 0;
		
	}
	
	@Override
	public void submitTask(ServerConfig serverConfig, String strReqTag) {
		cmonLog.debugLog(className, "submitTask", "", "", "method called.");
		
		cmonLog.debugLog(className, "submitTask", "", "", "Server Status map key = " + httpIdentifier + serverConfig.getServerDispName() + serverConfig.getHttpURL());
		// The key joins "H_", display name and URL with no separator, e.g. "web1" and "/health"
		// give "H_web1/health".
		if(dataProducerObj.getServerStatusMap().get(httpIdentifier + serverConfig.getServerDispName() + serverConfig.getHttpURL()) == null)
		{
			ServerUpDownTimeModel objServerUpDownTime = new ServerUpDownTimeModel();
			dataProducerObj.getServerStatusMap().put(httpIdentifier + serverConfig.getServerDispName() + serverConfig.getHttpURL(), objServerUpDownTime);
		}
		
		// Needs initiateRequestHandler to have run; otherwise httpPool is null and this throws
		// before the count is raised.
		httpPool.submit(new HTTPRequestHandlerV2(serverConfig, cmonLog, cmonUtils, strReqTag));
		// Each submission must be matched by one take in captureMetrics, and this count is how
		// that loop knows when to stop.
		httpRequestCount++;
	}
	
	
	@Override
	public void captureMetrics(ConcurrentHashMap<String, ServerHealthModel> mapMonitorData) {
		cmonLog.debugLog(className, "captureMetrics", "", "", "Method called , Http request count = " + httpRequestCount);
		try {
			// take() waits with no time limit for the next finished request. A failed request or
			// a result missing a field, such as "server" or "url", is logged and skipped.
			while (httpRequestCount > 0) {
				try {
				// get() does not wait here, because take() returns only finished tasks; a task
				// that threw surfaces as an ExecutionException.
				JSONObject httpObject = (JSONObject) ((Future<JSONObject>) httpPool.take()).get();
				//if httpObject is null, so nothing to do here
				if (httpObject == null) {
					cmonLog.errorLog(className, "captureMetrics", "", "", "Response for component is not found, hence not going to set data.");
				}
				else {

					cmonLog.debugLog(className, "captureMetrics", "", "", "HTTP response = " + httpObject);
					
					ServerHealthModel objSH = new ServerHealthModel(httpObject.get("server").toString(),httpObject.get("url").toString());
					
					objSH.isHttpType = true; 
					
					objSH.setResponseTime(Double.parseDouble(httpObject.get("responseTime").toString()));
	
					boolean isConnected;
					// Built like the key in submitTask, so the up/down update reaches that entry
					// only when the result's "server" and "url" equal the display name and URL
					// used there.
					String strKey = httpIdentifier + httpObject.get("server") + httpObject.get("url");
					
					
					// A content check applies only when the result has both a search type and a
					// response body; otherwise the "status" field alone decides.
					if (httpObject.get("searchType") != null && httpObject.get("response") != null) {
						isConnected = false;
						String strHttpResponse = (String) httpObject.get("response");
						String strRegex = (String) httpObject.get("searchString");
						int i = 0;
						try 
						{
							// Byte.valueOf accepts -128 to 127; text such as "abc" or "300" throws
							// and leaves i at 0, which, like any value other than 1 or 2, falls to
							// the status check.
							i = Byte.valueOf(httpObject.get("searchType").toString());					
						}
						catch(Exception ex)
						{
							cmonLog.debugLog(className, "", "", "", "SearchType value = "+httpObject.get("searchType").toString() +", hence setting sType = "+i+".");
						}
						
						if (i == 1) { /*find string*/
							// Type 1 is a case-sensitive substring test, e.g. "UP" is found in
							// "status: UP" but not in "status: up"; a null search string throws
							// and the result is skipped.
							if (strHttpResponse.indexOf(strRegex) != -1) {
							    isConnected = true;
							}
						} else if (i == 2) { /*find wildcard*/
							// Type 2 is case-insensitive and must cover the whole response.
							if (match(strHttpResponse, strRegex)) {
							    isConnected = true;
							}
						} else {
							// Only a status equal to the String "1" counts as up; a numeric 1 does
							// not equal it.
							if(httpObject.get("status") != null && httpObject.get("status").equals("1"))
								isConnected = true;
						}
						// When isNegativeSearchString is true the result of the search is inverted.
						if((i == 1 || i == 2) && httpObject.get("isNegativeSearchString") != null && (Boolean)httpObject.get("isNegativeSearchString"))
							isConnected = !isConnected;
					} 
					else {
						if(httpObject.get("status") != null && httpObject.get("status").equals("1"))
							isConnected = true;
						else 
							isConnected = false;
					}
								
					if(isConnected){//if isConnected is true
						
						objSH.isConnected = true;
						
						//Handled for updating server up/down status
						if(dataProducerObj.getServerStatusMap().get(strKey) != null && dataProducerObj.getServerStatusMap().get(strKey).isServerUp()){
							// The up time is stamped only while the entry's up flag is set;
							// clearing the flag here keeps that first stamp through later
							// successful checks until a failure sets it again.
							dataProducerObj.getServerStatusMap().get(strKey).setServerUpTime(System.currentTimeMillis());
							dataProducerObj.getServerStatusMap().get(strKey).setServerUp(false);
							dataProducerObj.getServerStatusMap().get(strKey).setServerDownTime(0L);
							cmonLog.debugLog(className, "captureMetrics", "", "", "Data is filled (connected) for server " + httpObject.get("server"));
						}
					}
						
					
						
					else{
						
						objSH.isConnected = false;
						
						//Handled for updating server up/down status
						if(dataProducerObj.getServerStatusMap().get(strKey) != null && (!dataProducerObj.getServerStatusMap().get(strKey).isServerUp() || dataProducerObj.getServerStatusMap().get(strKey).isServerDown())){
							// The first failure after a success stamps the down time and sets the
							// up flag; with the down flag now false, later failures fail this test
							// and keep the first stamp.
							dataProducerObj.getServerStatusMap().get(strKey).setServerDownTime(System.currentTimeMillis());
							dataProducerObj.getServerStatusMap().get(strKey).setServerUp(true);
							dataProducerObj.getServerStatusMap().get(strKey).setServerUpTime(0L);
							dataProducerObj.getServerStatusMap().get(strKey).setServerDown(false);
							cmonLog.debugLog(className, "captureMetrics", "", "", "Data is filled (disconnected) for server " + httpObject.get("server"));
						}
						
					}
					
					
					//store model to concurrent map
					mapMonitorData.put(httpObject.get("tier").toString() + strVectorSeparator + httpObject.get("server").toString() + strVectorSeparator + httpObject.get("instance").toString(), objSH);
			    
				}
				} catch (ExecutionException | RuntimeException ex) {
					cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Caught exception in processing http result", ex);
				}
				
				// Also counted for null and failed results, so the loop still ends.
				httpRequestCount--;
			}
		} catch (Exception ex) {
			// Reached when take() is interrupted: the loop stops with the count still above zero
			// until reInitiateResources.
			cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Caught exception in getting https url status", ex);
		}
	}
	
    /**
     * Each "*" becomes a class matching any character, and the whole response must match, ignoring
     * case. For example, "*error*" matches any response containing "error". All other characters
     * in the pattern are matched literally.
     */
    private boolean match(String text, String pattern) {
        // \W includes line breaks, so "*" also spans lines. A pattern without "*" must equal the
        // whole response, e.g. "ok" matches "OK" but not "OK!".
        return Pattern.compile(Pattern.quote(pattern).replace("*", "\\E[a-zA-Z0-9_\\s\\W.]*\\Q"), Pattern.CASE_INSENSITIVE).matcher(text).matches();
    }
}
