package com.dorrerio.monitoring.server_health;

import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;

/**
 * Runs HTTP checks on a fixed thread pool and turns each JSON result into a ServerHealthModel,
 * keeping up/down transition times per server in the producer's status map.
 */
public class ServerHealthHttpUtil extends ServerHealthAbstractUtil {

	private final static String className = "ServerHealthHttpUtil";
	ExecutorService httpReqExecutor = null;
	ExecutorCompletionService<JSONObject> httpPool = null;
	private ServerHealthCHKConfigParser configParser;
	private int httpRequestCount = 0;
	private String strVectorSeparator;
	private CmonUtils cmonUtils;
	private CmonLog cmonLog;
	private String httpIdentifier = "H_";
	private ServerHealthDataProducer dataProducerObj = null;

	/**
	 * Constructor to initiate variables
	 * 
	 * @param configParser
	 * @param cmonLog
	 * @param cmonUtils
	 * @param strVectorSeparator
	 * @param dataProducerObj
	 */
	public ServerHealthHttpUtil(ServerHealthCHKConfigParser configParser,
			CmonLog cmonLog, CmonUtils cmonUtils, String strVectorSeparator,
			ServerHealthDataProducer dataProducerObj) {
		this.configParser = configParser;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.strVectorSeparator = strVectorSeparator;
		this.dataProducerObj = dataProducerObj;
	}

	/**
	 * This method is responsible for shutting down the executors that are
	 * executing the http request.
	 */
	@Override
	public boolean shutDown() {
		// Returns false when there is no executor to stop. shutdownNow interrupts requests still
		// in flight, so their results are never collected.
		try {
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "shutDown", "", "", "method called.");
			}
			if (httpReqExecutor == null) {
				return false;
			}
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "shutDown", "", "", "Closing http thread pool");
			}
			httpReqExecutor.shutdownNow();
			httpReqExecutor = null;
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "shutDown", "", "", "Exception in shutting down the http executor :", e);
		}
		return false;
	}

	/**
	 * This method is responsible for initiating http Request Handler.
	 * 
	 */
	@Override
	public boolean initiateRequestHandler() {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "initiateRequestHandler", "", "", "Method called.");
		}
		try {
			// Stops any earlier pool first, so each call starts from a fresh executor. The else
			// branch below runs only if that shutdown threw and left the old executor in place.
			shutDown();
			HTTPConfiguration httpConfig = (HTTPConfiguration) configParser.getGlobalConfigPropMap().get("HTTP");
			if (httpConfig == null) {
				return false;
			}
			// Create the executor only if it is not already running
			if (httpReqExecutor == null) {
				// A pool count of zero or less makes newFixedThreadPool throw; the catch below
				// then returns false and httpPool stays as before.
				httpReqExecutor = Executors.newFixedThreadPool(httpConfig.getHttpThreadPoolCount(),
						new NamedThreadFactory(className));
			} else {
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "initiateRequestHandler", "", "",
							"Http request pool connecter thread already running.");
				}
			}
			// A new completion service only sees tasks submitted after this point. It must exist
			// before submitTask is called.
			httpPool = new ExecutorCompletionService<JSONObject>(httpReqExecutor);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "initiateRequestHandler", "", "",
					"Exception in initiating HTTP request Handler :", e);
			return false;
		}
		return true;
	}

	/**
	 * @return the httpReqExecutor
	 */
	public ExecutorService getHttpReqExecutor() {
		return httpReqExecutor;
	}

	@Override
	public void reInitiateResources() {
		// Must be called between cycles: captureMetrics leaves the count above zero when it stops
		// on an exception.
		httpRequestCount = 0;
	}

	@Override
	public void submitTask(ServerConfig serverConfigObj, String toBeGenerate) {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "submitTask", "", "", "method called.");
		}
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "submitTask", "", "", "Server Status map key = " + httpIdentifier
					+ serverConfigObj.getServerDispName() + serverConfigObj.getHttpURL());
		}
		/*
		 * Create an up/down time model for this server if not present yet, to
		 * maintain its state across samples.
		 */
		if (dataProducerObj.getServerStatusMap()
				.get(httpIdentifier + serverConfigObj.getServerDispName() + serverConfigObj.getHttpURL()) == null) {
			ServerUpDownTimeModel serverUpDownTimeModel = new ServerUpDownTimeModel();
			dataProducerObj.getServerStatusMap().put(
					httpIdentifier + serverConfigObj.getServerDispName() + serverConfigObj.getHttpURL(),
					serverUpDownTimeModel);
		}

		httpPool.submit(new HTTPRequestHandlerV2(serverConfigObj, cmonLog, cmonUtils, toBeGenerate));
		// One increment per submit; captureMetrics calls take() exactly this many times, so the
		// two must stay paired.
		httpRequestCount++;
	}

	@Override
	public void captureMetrics(ConcurrentHashMap<String, ServerHealthModel> userServerHealthHashMap) {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "captureMetrics", "", "",
					"Method called , Http request count = " + httpRequestCount);
		}
		try {
			// take() blocks until a task finishes. A task that threw makes get() throw
			// ExecutionException; that result is logged and skipped, and the loop goes on.
			while (httpRequestCount > 0) {
				try {
				JSONObject jsonObject = httpPool.take().get();
				/* If response returns null, just skip that */
				if (jsonObject == null) {
					cmonLog.errorLog(className, "captureMetrics", "", "",
							"Response for component is not found, hence not going to set data.");
					httpRequestCount--;
					continue;
				}

				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "captureMetrics", "", "", "HTTP response = " + jsonObject);
				}

				ServerHealthModel serverHealthObj = new ServerHealthModel(jsonObject.get("server").toString(),
						jsonObject.get("url").toString());
				serverHealthObj.isHttpType = true;
				// A missing or non-numeric responseTime throws and is handled by the catch in the
				// loop, which skips this result.
				serverHealthObj.setResponseTime(Double.parseDouble(jsonObject.get("responseTime").toString()));
				int connFlag = 0;
				String keyValueForServerHealthStatusMap = httpIdentifier + jsonObject.get("server")
						+ jsonObject.get("url");

				// Checking for search string
				if (jsonObject.get("searchType") != null && jsonObject.get("response") != null) {

					String responseStr = (String) jsonObject.get("response");
					
					String searchString = (String) jsonObject.get("searchString");
					// search type 0 means status code 1 means contain string and 2 meaning wildcard
					byte sType = 0;
					try {
						// If parsing fails, sType stays 0 and the status code decides.
						sType = Byte.valueOf(jsonObject.get("searchType").toString());
					} catch (Exception e) {
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "", "", "","SearchType value = " + jsonObject.get("searchType").toString() 
									+ ", hence setting sType = " + sType + ".");					
						}
					}
					if (sType == 1) {
						// Plain substring search, case-sensitive, unlike the wildcard match.
						if (responseStr.indexOf(searchString) != -1) {
							connFlag = 1;
						}
					} else if (sType == 2) {
						if (match(responseStr, searchString)) {
							connFlag = 1;
						}

					} else {
						if (jsonObject.get("status") != null) {
							// Only the String "1" counts as up; an Integer 1 would not equal it.
							if (jsonObject.get("status").equals("1")) {
								connFlag = 1;
							} else {
								connFlag = 0;
							} 
						}
						
					}

					// A negative search string inverts the result of the search.
					if ((sType == 1 || sType == 2) && jsonObject.get("isNegativeSearchString") != null) {
						if ((Boolean) jsonObject.get("isNegativeSearchString") == true) {
							connFlag = (connFlag == 0) ? 1 : 0;
						}
					}
				} else {
					// Without a search type and a response body, only the status decides.
					if (jsonObject.get("status") != null) {
						if (jsonObject.get("status").equals("1")) {
							connFlag = 1;
						}
					}
				}

				/* Set status of the Component based "isConnected" ( 1 for up 0 for down ) */
				if (connFlag != 0) {
					serverHealthObj.isConnected = true;

					/*
					 * If the server was previously down, then it should be up now set the
					 * serverUpTime from server was down to Present
					 */
					if (dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap) != null) {
						// The flag read by isServerUp() is set true when a down transition is
						// stamped below. So the up time is stamped once per down-to-up change, not
						// on every sample.
						if (dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap).isServerUp()) {
							dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap)
									.setServerUpTime(System.currentTimeMillis());
							dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap)
									.setServerUp(false);
							dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap)
									.setServerDownTime(0);
							if (cmonLog.debugLevel >= CmonLog.INFO) {
								cmonLog.debugLog(className, "captureMetrics", "", "",
										"Data is filled (connected) for server " + jsonObject.get("server"));
							}
						}
					}

				} else {
					serverHealthObj.isConnected = false;
					/*
					 * If the server was previously up, then it should be down now set the
					 * serverDownTime from server up to Present
					 */
					if (dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap) != null) {
						// The down time is stamped when that flag is false or isServerDown() is
						// true, and the flag is then set. Repeated failures leave the first down
						// time in place.
						if (!dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap).isServerUp()
								|| dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap)
										.isServerDown()) {
							dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap)
									.setServerDownTime(System.currentTimeMillis());
							dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap).setServerUp(true);
							dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap).setServerUpTime(0);
							dataProducerObj.getServerStatusMap().get(keyValueForServerHealthStatusMap)
									.setServerDown(false);
							if (cmonLog.debugLevel >= CmonLog.INFO) {
								cmonLog.debugLog(className, "captureMetrics", "", "",
										"Data is filled (disconnected) for server " + jsonObject.get("server"));
							}

						}
					}
				}
				// For example, tier "T1", server "S1", instance "I1" and separator ">" give
				// "T1>S1>I1". A later result with the same key replaces the earlier one.
				userServerHealthHashMap.put(jsonObject.get("tier").toString() + strVectorSeparator
						+ jsonObject.get("server").toString() + strVectorSeparator + jsonObject.get("instance").toString(), 
						serverHealthObj);
				httpRequestCount--;
				} catch (Exception e) {
					httpRequestCount--;
					cmonLog.stackTraceLog(className, "captureMetrics", "", "",
							"Caught exception in processing http result", e);
					if (e instanceof InterruptedException) {
						break;
					}
				}
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "captureMetrics", "", "", "Caught exception in getting https url status",
					e);
		}
	}

	/***
	 *  Match text with wildcard 
	 * @param text
	 * @param pattern
	 * @return true if the whole text matches the pattern, ignoring case
	 */
	private boolean match(String text, String pattern) {
		// Each * becomes a class that matches any character, line breaks included, so "ab*"
		// matches "ABxyz". All other characters are matched literally.
		return Pattern.compile(Pattern.quote(pattern).replace("*", "\\E[a-zA-Z0-9_\\s\\W.]*\\Q"), Pattern.CASE_INSENSITIVE).matcher(text).matches();
	}
}
