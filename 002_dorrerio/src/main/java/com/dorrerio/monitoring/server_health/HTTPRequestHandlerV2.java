/*
 * Runs one HTTP or HTTPS health check for a ServerConfig and returns the outcome as a JSONObject.
 * call() first checks the call timestamp stored on the ServerConfig, and before that time it
 * returns the response cached there. Otherwise it calls sendRequestToServer, moves the timestamp
 * forward by the URL interval, adds fields that identify the check and stores the result back on
 * the ServerConfig. sendRequestToServer opens the connection, directly or through the configured
 * proxy, then applies timeouts, Basic credentials, custom headers and an optional POST body before
 * it reads the status code and body. Being synchronized, it runs one request at a time per handler
 * instance.
 */
package com.dorrerio.monitoring.server_health;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import net.iharder.Base64;

import org.json.simple.JSONObject;

public class HTTPRequestHandlerV2 implements Callable<JSONObject>, ServerHealthConfigurationConstants {
	/**
	 * Supplies the URL, credentials, headers, method, status-code rules and connection settings,
	 * and also holds the cache state (call timestamp and last response) that call() reads and
	 * writes.
	 */
	private ServerConfig serverOBJect;
	private CmonLog cmonLog;
	private String className = HTTPRequestHandlerV2.class.getSimpleName();
	private CmonUtils cmonUtils; // used to decrypt pwd
	/**
	 * Copied into every fresh result under the "tier" key.
	 */
	private String tierName;

	public HTTPRequestHandlerV2(ServerConfig serverOBJect, CmonLog cmonLog, CmonUtils cmonUtils, String tierName) {
		this.serverOBJect = serverOBJect;
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.tierName = tierName;
	}

	/**
	 * Installs a trust manager and a host name verifier that accept any
	 * certificate and any host on this HTTPS connection.
	 */
	private void doSslHandshake(HttpsURLConnection svConnection) {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
		}

		try {
			// Create a trust manager that does not validate certificate chains
			TrustManager[] trustAllCerts = new TrustManager[] { 
			
					new X509ExtendedTrustManager() {

				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				public void checkClientTrusted(
						java.security.cert.X509Certificate[] certs, String authType) {
				}

				public void checkServerTrusted(
						java.security.cert.X509Certificate[] certs, String authType) {
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType, Socket socket) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType, Socket socket) throws CertificateException {
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType, SSLEngine engine) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType, SSLEngine engine) throws CertificateException {
				}
				
			} };

			// Install the all-trusting trust manager
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
			svConnection.setSSLSocketFactory(sc.getSocketFactory());

			// Create all-trusting host name verifier
			HostnameVerifier allHostsValid = new HostnameVerifier() {
				public boolean verify(String hostname, javax.net.ssl.SSLSession sslSession) {
					return true;
				}
			};

			// Install the all-trusting host verifier
			svConnection.setHostnameVerifier(allHostsValid);

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
		}
	}

	/**
	 * Returns true only for a value that is non-null and neither "" nor "NA", so a configured "NA"
	 * counts as not set.
	 */
	private boolean checkNullAndEmpty(String param) {
		if (param != null && !param.equals("") && !param.equals("NA"))
			return true;
		else
			return false;
	}

	/**
	 * This method sends request to server and returns the result as JSON
	 * 
	 * @param requestURL
	 *            - request url
	 * @return - JSON with response body, http status code, status and
	 *         response time; null if the connection could not be opened
	 */
	private synchronized JSONObject sendRequestToServer(String requestURL) {
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called to get response for request URL = " + requestURL);
		URL url;
		// Stays 0 when no HTTP response code is obtained, for example after an exception or for a
		// non-HTTP connection, and that 0 is what gets reported.
		int responseStatusCode = 0;
		StringBuilder responseString = null;
		String urlHeader;
		// Taken before the URL is parsed, so responseTime covers connect, send and read, and also
		// the time spent before any exception.
		long startTimeInMillis = System.currentTimeMillis();
		String proxyDetails = "";
		boolean responseStatus = false;
		// This cast is outside the try, so a ClassCastException reaches call(), which logs it and
		// returns null.
		HTTPConfiguration htpConfigOBJect = (HTTPConfiguration) serverOBJect.getConfigProperty();
		try {
			url = new URL(requestURL);
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + requestURL);
			URLConnection svConnection = null;
			// If proxy is enabled then creating Inetaddress with IP and Port
			// details
			if (checkNullAndEmpty(htpConfigOBJect.getProxyURL())) {
				// The proxy setting is read as host:port; "proxyhost:3128" gives host "proxyhost"
				// and port 3128. A value with no colon makes index 1 throw, and the generic catch
				// below then ends the request.
				String[] proxyDetaisArr = htpConfigOBJect.getProxyURL().split(":");

				cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyDetaisArr[0] + ", Proxy Port is = " + proxyDetaisArr[1] + ", Proxy Username = " + htpConfigOBJect.getProxyUserName());
				final String userName = htpConfigOBJect.getProxyUserName();
				final String password = htpConfigOBJect.getProxyPwd();
				if (checkNullAndEmpty(userName) && checkNullAndEmpty(password)) {
					// Authenticator.setDefault is JVM-wide, so it replaces the handler for every
					// connection in the process, and the most recent call wins.
					Authenticator.setDefault(new Authenticator() {
						public PasswordAuthentication getPasswordAuthentication() {
							if (getRequestorType() != RequestorType.PROXY) return null;
							return new PasswordAuthentication(userName, password.toCharArray());
						}
					});
				}
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						proxyDetaisArr[0], Integer.parseInt(proxyDetaisArr[1])));

				// Creating the URLConnection using proxy IP and port
				svConnection = url.openConnection(proxy);
			} else {
				// Opening connection with @url URL without proxy
				svConnection = url.openConnection();

			}
			// For SSL
			if (svConnection instanceof HttpsURLConnection)
				doSslHandshake((HttpsURLConnection) svConnection);

			// The configured value is in seconds, so 5 becomes 5000 ms. A value of zero or less
			// skips the setter and leaves the connection's own default.
			int connTimeout = ((HTTPConfiguration) serverOBJect.getConfigProperty()).getHttpConnectionTimeOUT() * 1000;
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Connection-TimeOut : " + connTimeout);

			// instanceof is false for null, so the HTTPS setup above is skipped before this check
			// is reached.
			if (svConnection == null) {
				cmonLog.errorLog(className, "sendRequestToServer", "", "", "Error in making connectionn with URL + " + requestURL);
				return null;
			}

			// set time out to connection
			if (connTimeout > 0)
				svConnection.setConnectTimeout(connTimeout);

			int rspTimeOut = ((HTTPConfiguration) serverOBJect.getConfigProperty()).getHttpRespTimeOUT() * 1000;
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response-TimeOut : " + rspTimeOut);
			// Same seconds-to-milliseconds rule as the connect timeout; for example 30 becomes
			// 30000 ms of read timeout.
			if (rspTimeOut > 0)
				// set time out for response
				svConnection.setReadTimeout(rspTimeOut);

			// check if username/password is set for service
			if (checkNullAndEmpty(serverOBJect.getHttpUserName()) && checkNullAndEmpty(serverOBJect.getHttpPassword())) {
				// Builds "user:password" using the password returned by cmonUtils.decryptText and
				// Base64-encodes it. For example, "admin" and "pw" give "admin:pw", which is sent
				// as "Basic YWRtaW46cHc=". The bytes use the platform default charset.
				byte[] bytes = net.iharder.Base64.encodeBytesToBytes((serverOBJect.getHttpUserName() + ":" + cmonUtils.decryptText(serverOBJect.getHttpPassword())).getBytes());
				String sValue = new String(bytes);
				svConnection.setRequestProperty("Authorization", "Basic " + sValue);
			}

			// setting request headers given as name:value pairs separated by ';', before a POST body connects
			if (serverOBJect.getUrlHeader() != null) {
				urlHeader = serverOBJect.getUrlHeader();
				String[] headerStr = urlHeader.split(";");
				for (int i = 0; i < headerStr.length; i++) {
					// The limit of 2 keeps colons inside values, so "Accept:text/xml;X-Time:10:30"
					// yields Accept=text/xml and X-Time=10:30. Names and values are not trimmed.
					// An entry without a colon throws at headerData[1], and the request is
					// abandoned through the generic catch.
					String[] headerData = headerStr[i].split(":", 2);
					svConnection.setRequestProperty(headerData[0], headerData[1]);
				}
			}

			// check for post request method
			if (serverOBJect.getRequestMethod().equalsIgnoreCase("POST") && serverOBJect.getPostBody() != null) {
				// POST REQUEST
				svConnection.setDoOutput(true);//for getOutput()
				svConnection.setUseCaches(false);// to disable caches
				svConnection.setRequestProperty("Content-Type", "text/xml");
				// The length is the byte count in the platform default charset, not the character
				// count. With doOutput enabled, HttpURLConnection sends the request as a POST.
				byte[] postBytes = serverOBJect.getPostBody().getBytes();
				svConnection.setRequestProperty("Content-length", String.valueOf(postBytes.length));
				// create object of data output stream

				try (DataOutputStream dout = new DataOutputStream(svConnection.getOutputStream())) {
					dout.write(postBytes);
					dout.flush();
				}
			} else {
				// GET REQUEST
				svConnection.setDoInput(true);
				// Reached for every method other than POST, and for POST with a null body. In
				// those cases the connection keeps its default method.
				svConnection.setUseCaches(false);
			}

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + requestURL);

			// Only HttpURLConnection, which includes HTTPS, is read here. Any other connection
			// type leaves the body null, the code 0 and the status "0".
			if (svConnection instanceof HttpURLConnection) {
				// setting connection type as HttpUrlConnection
				HttpURLConnection httpConn = (HttpURLConnection) svConnection;
				httpConn.setInstanceFollowRedirects(true);

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
				// Reading a header field makes HttpURLConnection send the request and read the
				// response headers. Every request property must therefore already be set above
				// this line.
				String field = httpConn.getHeaderField("Set-Cookie");
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + field);
				field = httpConn.getHeaderField("Backend-Location");
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + field);

				// get status code
				responseStatusCode = httpConn.getResponseCode();
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + responseStatusCode);

				// check for response status code
				if (checkStatusCodeExsistance(responseStatusCode)) {
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected to the URL and response status code is = " + responseStatusCode);
					responseStatus = true;
				} else {
					responseStatus = false;
					cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + responseStatusCode + " for = " + requestURL);
				}
			
				//get response body from service
				int chunkSize = 1024;
				byte[] buffer = new byte[chunkSize];

				InputStream inputStream = null;
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int bytesRead = 0;
				try {
					// For status codes of 400 and above, HttpURLConnection.getInputStream throws
					// IOException. The outer catch then logs it, so the result carries the code
					// and the status already decided, but no "response" key.
					inputStream = svConnection.getInputStream();
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						body.write(buffer, 0, bytesRead);
					}
				} finally {
					if (inputStream != null)
						inputStream.close();
					// disconnecting HttpConnection
					httpConn.disconnect();
				}
				// Decoded with the platform default charset.
				responseString = new StringBuilder(body.toString());
			}
		} catch (MalformedURLException e) {
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - URL: " + requestURL, e);
		} catch (IOException e) {
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception for url " + requestURL + " - ", e);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception " + requestURL + " - ", e);
		}
		// The JSON is built even after a caught exception, so the only null return from this
		// method is the early one for a null connection. The result has "Http Status Code",
		// "status" ("1" or "0") and "responseTime" in milliseconds, plus "response" when a body
		// was read.
		JSONObject json = new JSONObject();
		if (responseString!=null) {
			json.put("response", responseString.toString());
		}
		json.put("Http Status Code",responseStatusCode);
		if(responseStatus){
			json.put("status", "1");
		}else{
			json.put("status","0");
		}
		json.put("responseTime", System.currentTimeMillis() - startTimeInMillis);
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Returning response.");
		return json;
	}

	/**
	 * return status code that have to be marked as sucess
	 * 
	 * @param responseStatusCode
	 *            - from response
	 * @return true if the status code is to be marked as success
	 */
	private boolean checkStatusCodeExsistance(int responseStatusCode) {
		// A per-server status code list, when present, takes precedence over the rule in
		// HTTPConfiguration. The code is narrowed to short, which holds the usual 100 to 599 range
		// unchanged.
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "checkStatusCodeExsistance", "", "", "Method called.");
		}
		if (serverOBJect.getStatusCodeList() != null)
			return serverOBJect.getStatusCodeByIndex((short) responseStatusCode);
		else
			return ((HTTPConfiguration) serverOBJect.getConfigProperty()).isStatusCodeSuccess(responseStatusCode);
	}

	@Override
	public JSONObject call() throws Exception {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "call", "", "", "Method called.");
		}
		JSONObject jsonObject = null;
		try {
			// Caching: if a request finishes at time T and the interval is 60000, every call
			// before T+60000 returns the stored response without sending anything.
			if (System.currentTimeMillis() < serverOBJect.getCallTimeStamp())
				return serverOBJect.getHttpResponse();
			jsonObject = sendRequestToServer(serverOBJect.getHttpURL());
			// The next due time is counted from the end of the request, so a slow response pushes
			// the following check later.
			serverOBJect.setCallTimeStamp(System.currentTimeMillis() + serverOBJect.getUrlInterval());
			// A null result only comes from a connection that could not be opened. That null is
			// still stored below as the cached response.
			if (jsonObject != null && !jsonObject.isEmpty()) {
				jsonObject.put("server", serverOBJect.getServerDispName());
				jsonObject.put("url", serverOBJect.getHttpURL());
				jsonObject.put("instance", serverOBJect.getInstanceName());
				jsonObject.put("tier", tierName);
				jsonObject.put("searchType", serverOBJect.getSearchType());
				jsonObject.put("searchString", serverOBJect.getSearchString());
				jsonObject.put("isNegativeSearchString", serverOBJect.isNegativeSearchString());
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "call", "", "", "caught exception in execution request = " + serverOBJect.getHttpURL(), e);
			// Returning here skips setHttpResponse, so the previously cached response stays in
			// place.
			return null;
		}
		serverOBJect.setHttpResponse(jsonObject);
		return jsonObject;
	}

}
