/*
 * Holds the connection settings for a remote reporting service and fetches and caches its auth
 * token. Callers fill the proxy, credential, URL and timing fields through setters.
 * getAkamaiAuthToken then asks monObj to load the token URL as JSON and keeps the "token" value,
 * so later calls reuse it without another request. On failure it reports through monObj.logEvent
 * and cmonLog and returns null, leaving the cache empty so the next call tries again.
 */
package com.dorrerio.monitoring.akamai;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class AkamaiConfiguration {
	/**
	 * Tag passed to every cmonLog call; the constructor replaces this default with the caller's
	 * value.
	 */
	private String className = "AkamaiConfiguration";
	private String akamaiTokenURL = "https://mpulse.soasta.com/concerto/services/rest/RepositoryService/v1/Tokens";
	private String akamaiURL = "https://mpulse.soasta.com/concerto/mpulse/api/v2/YOUR_API_KEY/page-groups";

	/**
	 * Zone id used until setTimeZone replaces it.
	 */
	private String timeZone = "US/Central";
	private CmonLog cmonLog;
	
	private CmonUtils cmonUtils;
	
	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;
	private String username;
	private String apiToken;
	/**
	 * Cached auth token; null means not fetched yet, and nothing in this class clears it once it
	 * is set.
	 */
	private String token;
	/**
	 * Defaults to 60 until setTrailingSeconds changes it.
	 */
	private int trailingSeconds = 60;

	private String password;

	private boolean isPasswordEncrypted = false;
	
	/**
	 * Supplies the JSON fetch and the event logging used by getAkamaiAuthToken, so it must be
	 * non-null before that method runs.
	 */
	private cm_akamai_tx_stats monObj = null; 
	
	public int getTrailingSeconds() {
		return trailingSeconds;
	}

	public void setTrailingSeconds(int trailingSeconds) {
		this.trailingSeconds = trailingSeconds;
	}

	public AkamaiConfiguration(CmonUtils cmonUtils, String className, CmonLog cmonLog, cm_akamai_tx_stats monObj) {
		this.cmonUtils = cmonUtils; 
		this.className = className;
		this.cmonLog = cmonLog;
		this.monObj = monObj;
	}

	public String getApiToken() {
		return apiToken;
	}

	public void setApiToken(String apiToken) {
		this.apiToken = apiToken;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isPasswordEncrypted() {
		return isPasswordEncrypted;
	}

	public void setPasswordEncrypted(boolean isPasswordEncrypted) {
		this.isPasswordEncrypted = isPasswordEncrypted;
	}

	public String getAkamaiTokenURL() {
		return akamaiTokenURL;
	}

	public void setAkamaiTokenURL(String akamaiTokenURL) {
		this.akamaiTokenURL = akamaiTokenURL;
	}

	public String getAkamaiURL() {
		return akamaiURL;
	}

	public void setAkamaiURL(String akamaiURL) {
		this.akamaiURL = akamaiURL;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		
		// When the encrypted flag is set, the stored field is handed to cmonUtils.decode first, so
		// cmonUtils must be non-null in that case.
		if(isPasswordEncrypted == true) {
			cmonUtils.decode(password);
		}
		
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	// Method to create the json body for akamai POST Request - {"apiToken":"<api token>"}
	public String getPostTokenRequest() {
		// Builds the body by plain concatenation with no escaping: apiToken abc gives
		// {"apiToken":"abc"}, and a null apiToken becomes the text null inside the quotes.
		return "{\"apiToken\":" + "\"" + apiToken +"\"}";
	}
	
	/**
	 * It will get token and also set it
	 * @return the auth token, or null if it could not be fetched
	 */
	public String getAkamaiAuthToken() {
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAkamaiAuthToken", "", "", "method called. Current Token = " + token);
		JSONObject jsonObj;
		
		// Only a null token triggers a fetch; once a value is stored, every later call returns it
		// directly.
		if(token == null) { // get the token
			try {
				jsonObj = monObj.getJSONObjectFromURL(getAkamaiTokenURL());
			} catch (ParseException e) {
				monObj.logEvent("Critical","Unable to get response for Token from Token URL or Unable to parse response to Json Object.");
				cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting response for Token from Token URL", e);
				// Returns without touching token, so it stays null and the next call retries the
				// fetch.
				return null;
			}
			
			// The value is kept through toString, so a non-string token such as a number is stored
			// as its text form.
			if(jsonObj.get("token") != null) 
				token  = jsonObj.get("token").toString();
			else {
				monObj.logEvent("Critical","In Token URL response there is no token present with key 'token'");
				return null;
			}
		} else if(cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "getAkamaiAuthToken", "", "", "Already Token is generated. Token = " + token);
		}
			
		return token;
	}
}
