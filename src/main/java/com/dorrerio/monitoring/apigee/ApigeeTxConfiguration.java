/*
 * Holds the connection settings for the metrics service and obtains an OAuth access token with the
 * password grant. getApigeeAuthToken posts the form body from getPostTokenRequest to the token
 * URL. The request can go through an HTTP proxy and carry basic client authentication. The token
 * and its lifetime are cached in tokenDTO, so later calls reuse the token until it expires. Stored
 * passwords are decrypted through CmonUtils on each read when the encrypted flag is set.
 * getJSONObject turns the token response text into a JSON object, and doSslHandshake sets the
 * default SSL socket factory before each token request.
 */
package com.dorrerio.monitoring.apigee;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import net.iharder.Base64;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ApigeeTxConfiguration
{
	private String className = "ApigeeTxConfiguration"; 
	/**
	 * Token and metrics endpoints; both can be replaced through the setters below.
	 */
	private String apigeeTokenURL = "https://sampleorg-login.example/oauth/token";
	private String apigeeURL = "https://apimonitoring.enterprise.apigee.com/metrics/traffic";
	private String orgName = "";
	private String envName = "";
	private String apigeeUser ;
	private String apigeePassword ;
	private String baseAuthhUsername;
	private String baseAuthpassword;
	private CmonUtils cmonUtils;
	/**
	 * One flag governs all three stored passwords: the Apigee, basic auth and proxy passwords.
	 */
	private boolean isPasswordEncrypted = false;
	private CmonLog cmonLog;
	protected int proxyPort;
	protected String proxyUser;
	protected String proxyPassword;
	protected String proxyHost;
	/**
	 * Connect timeout in milliseconds, 60 seconds; the read timeout below is 300000 ms, five
	 * minutes.
	 */
	private int urlTimeout = 60000;
	private int urlReadTimeout = 300000;
	private String timeZone = "UTC";
	private boolean isDeleteVector = false;
	private int vectorPersistCount = 30;
	/**
	 * Cached token state shared by every call to getApigeeAuthToken on this instance.
	 */
	private AppigeeTokenDTO tokenDTO = new AppigeeTokenDTO();
	
	/**
	 * The className passed in replaces the default and is used as the source name in every log
	 * call.
	 */
	public ApigeeTxConfiguration(CmonUtils cmonUtils, String className, CmonLog cmonLog)
	{
		this.cmonUtils = cmonUtils;
		this.className = className;
		this.cmonLog = cmonLog;
	}
	
	public boolean isDeleteVector() {
		return isDeleteVector;
	}

	public void setDeleteVector(boolean isDeleteVector) {
		this.isDeleteVector = isDeleteVector;
	}

	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public boolean isPasswordEncrypted()
	{
		return isPasswordEncrypted;
	}
	
	/**
	 * Form-encoded body for the password grant; a user a b becomes username=a+b. A null user or
	 * password is appended as the text null, because formEncode returns null for it.
	 */
	public String getPostTokenRequest()
	{
		return "grant_type=password&username="+formEncode(apigeeUser)+"&password="+formEncode(getApigeePassword());
	}
	
	private static String formEncode(String value)
	{
		return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
	
	
	public String getBaseAuthhUsername()
	{
		return baseAuthhUsername;
	}

	public void setBaseAuthhUsername(String baseAuthhUsername) 
	{
		this.baseAuthhUsername = baseAuthhUsername;
	}
	public String getBaseAuthpassword() 
	{
		if(isPasswordEncrypted)
			return cmonUtils.decryptText(baseAuthpassword);
		else
			return baseAuthpassword;
	}

	public void setBaseAuthpassword(String baseAuthpassword) 
	{
		this.baseAuthpassword = baseAuthpassword;
	}
	
	public String getApigeeAuthToken()
	{
		cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "method called. Current Token = " + tokenDTO);
		// A new token is requested when none is cached or when the time since it was obtained has
		// reached its lifetime in ms. With a lifetime of 3600000 ms fetched at time T, calls
		// before T+3600000 reuse the cached token.
		if(tokenDTO.getToken()==null || ((System.currentTimeMillis() - tokenDTO.getLastTimeStampGeneratedToken()) >= tokenDTO.getExpiredTime()))
		{	
			String strQuery = getPostTokenRequest();		
			try {
				cmonLog.debugLogAlways(className, "getApigeeAuthToken", "", "", "Apigee Token URL = " + apigeeTokenURL + " ,request user = " + apigeeUser);
				URL postURL = new URL(apigeeTokenURL);
				HttpURLConnection connection = null;
				// Sets the JVM-wide default SSL socket factory, which affects every
				// HttpsURLConnection opened after it, not only this one.
				doSslHandshake();
				// The proxy is used only when a non-empty host is set; the proxy authenticator is
				// installed only when a proxy user is also set.
				if (proxyHost != null && !proxyHost.equals("")) 
				{
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyHost + ", Proxy Port is = " + proxyPort + ", Proxy Username = " + proxyUser);					
					if(proxyUser!=null && !proxyUser.equalsIgnoreCase(""))
					{
						// Authenticator.setDefault is JVM-wide; these proxy credentials answer only
						// a proxy's authentication challenge.
						Authenticator.setDefault (new Authenticator() 
						{
								   public PasswordAuthentication getPasswordAuthentication() 
								   {
								      if (getRequestorType() != RequestorType.PROXY) return null;
								      // The password is read through getProxyPassword when the
								      // challenge arrives, so it is decrypted at that moment if
								      // the encrypted flag is on.
								      return new PasswordAuthentication(proxyUser, getProxyPassword().toCharArray());
								   }
						});
					}
					connection = (HttpURLConnection) postURL.openConnection (new Proxy (Proxy.Type.HTTP, new InetSocketAddress (proxyHost, proxyPort)));
					
				}
				else
				{
					connection = (HttpURLConnection)postURL.openConnection();
				}
				connection.setRequestMethod("POST");
				
			    // Client credentials go out as base64 of user:password, with the bytes taken in
			    // the platform default charset.
			    if (baseAuthhUsername != null  && !baseAuthhUsername.equals("") )
			    {
			      byte[] encoded = Base64.encodeBytesToBytes((baseAuthhUsername+":"+getBaseAuthpassword()).getBytes());
			      String auth = new String(encoded);
			      cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "basic auth set for user = " + baseAuthhUsername);
			      connection.setRequestProperty("Authorization", "Basic "+auth);
			    }
				
				connection.setConnectTimeout(urlTimeout);
				cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "URL TimeOut is - " + urlTimeout);
				connection.setReadTimeout(urlReadTimeout);
				cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "URL urlReadTimeout is - " + urlReadTimeout);
				connection.setDoInput(true);
			    connection.setUseCaches(false);
			    connection.setDoOutput(true);
			
			    // The body must be written before the response is read; setDoOutput(true) above is
			    // what allows getOutputStream for this POST.
			    OutputStream wr = connection.getOutputStream();
		               
			    wr.write(strQuery.getBytes());
			    wr.flush();
			    wr.close();
			    
			    // The cookie and Backend-Location values are only logged; nothing below uses them.
			    String cookie = connection.getHeaderField("Set-Cookie");
			    cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookie);
			    
			    String backendLoc = connection.getHeaderField("Backend-Location");
			    cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLoc);

				
				int status = connection.getResponseCode();  // calls the server
				cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Response status code is = " + status);  
				// Only status 200 is accepted; any other code, including other 2xx codes, resets
				// the cached token.
				if(status==200)
				{
					BufferedReader in = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					String inputLine;
					StringBuffer content = new StringBuffer();
					try {
						while ((inputLine = in.readLine()) != null) {
							content.append(inputLine);
						}
					} finally {
						in.close();
					}
				    // getJSONObject returns null for an empty or unparsable body; the jObj.get
				    // call then throws and the catch below resets the token.
				    JSONObject jObj = getJSONObject(content.toString());
				    if(jObj.get("access_token") != null)
				    	tokenDTO.setToken(jObj.get("access_token").toString());
				    if(jObj.get("expires_in") != null)
				    	tokenDTO.setExpiredTime(Long.parseLong(jObj.get("expires_in").toString())*1000);
				    // The timestamp is taken after the response has been read, so the lifetime
				    // counts from that moment.
				    tokenDTO.setLastTimeStampGeneratedToken(System.currentTimeMillis());
				    cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "AccessToken = " + tokenDTO.getToken() + ", ExpirationTime = " + tokenDTO.getExpiredTime());
				}
				else
				{
				    cmonLog.errorLog(className, "getApigeeAuthToken", "", "", "Token is not generated from URL = " + apigeeTokenURL + ", for user = " + apigeeUser);
				    tokenDTO.reset();
				}
				
				

			}catch (Exception e) 
			{
				cmonLog.stackTraceLog(className, "getApigeeAuthToken", "", "", "Caught exception, Token is not generated from URL = " + apigeeTokenURL + ", for user = " + apigeeUser, e);
				tokenDTO.reset();
			}
		}else
		{
			cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Already Token is generated. Token = " + tokenDTO);
		}

		// Returns the token held by tokenDTO after the cache check, the fresh request or the reset
		// above.
		return tokenDTO.getToken();
	}
	
	public JSONObject getJSONObject(String strResponse)
	{
		cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + strResponse);
		try
		{
			// Null, empty or whitespace-only text gives null without attempting a parse.
			if (strResponse == null || strResponse.trim().equals(""))
			{
				cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
				return null;
			}

			// Because a newline is added here, the endsWith check below is false for every input,
			// so the substring step always runs and removes that newline again.
			if (!strResponse.endsWith("\n"))
				strResponse = strResponse + "\n";
			String OPEN_BRACE = "{";
			String CLOSE_BRACE = "}";
			// Text such as callback({"a":1}) becomes {"a":1}. Text with no opening brace, or whose
			// last closing brace comes before the first opening one, makes substring throw and the
			// method returns null.
			if(!(strResponse.startsWith(OPEN_BRACE) && strResponse.endsWith(CLOSE_BRACE)))
			{
				// keep only the text from the first opening brace to the last closing brace
				strResponse = strResponse.substring(strResponse.indexOf(OPEN_BRACE), strResponse.lastIndexOf(CLOSE_BRACE)+1);
			}

			JSONParser parser = new JSONParser();
			// The cast fails when the top-level value is a JSON array, which also ends in the
			// catch and a null result.
			JSONObject jobj = (JSONObject) parser.parse(strResponse);
			cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + jobj);
			return jobj;
		} catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array",ex);
			return null;
		}

	}

	public void setPasswordEncrypted(boolean isPasswordEncrypted)
	{
		this.isPasswordEncrypted = isPasswordEncrypted;
	}
	
	public void setApigeePassword(String apigeePassword)
	{
		this.apigeePassword = apigeePassword;
	}
	
	/**
	 * Decrypts on every call when the flag is set; the stored value stays as it was set.
	 */
	public String getApigeePassword()
	{
		if(isPasswordEncrypted)
			return cmonUtils.decryptText(apigeePassword);
		else
			return apigeePassword;
	}
	
	public String getApigeeTokenURL() {
		return apigeeTokenURL;
	}
	public void setApigeeTokenURL(String apigeeTokenURL) {
		this.apigeeTokenURL = apigeeTokenURL;
	}
	public String getApigeeURL() {
		return apigeeURL;
	}
	public void setApigeeURL(String apigeeURL) {
		this.apigeeURL = apigeeURL;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getEnvName() {
		return envName;
	}
	public void setEnvName(String envName) {
		this.envName = envName;
	}
	public String getApigeeUser() {
		return apigeeUser;
	}
	public void setApigeeUser(String apigeeUser) {
		this.apigeeUser = apigeeUser;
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
		if(isPasswordEncrypted)
			return cmonUtils.decryptText(proxyPassword);
		else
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
	
	public int getVectorPersistCount() {
		return vectorPersistCount;
	}

	public void setVectorPersistCount(int vectorPersistCount) {
		this.vectorPersistCount = vectorPersistCount;
	}

	/**
	 * Nothing is returned to the caller. A failure to create or initialise the context is only
	 * logged, and the request goes on with whatever default factory was already in place.
	 */
	protected void doSslHandshake() {
		cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
	    try {
			try {
				// Use the platform's default certificate and host name checks
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception ex) {
				cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", ex);
			}
		} catch (Exception t) {
			cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", t);
		}

    }
	
}
