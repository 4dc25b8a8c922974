/*
 * Checks one server's health by sending a single HTTP or HTTPS request and reporting the response
 * status code as JSON. It is a Callable, so many checks can run on an executor. The constructor
 * copies the URL and credentials from the per-server properties, and the proxy settings and
 * success code list from the global properties. call() runs sendRequestToServer, which may route
 * through a proxy, adjusts HTTPS connections and adds Basic authentication. It then reads the
 * status code and matches it against the success list, and call() tags the result with the server
 * name and URL.
 */
package com.dorrerio.monitoring.server_health;

import java.io.IOException;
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
import java.util.ArrayList;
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

public class HTTPRequestHandler implements Callable<JSONObject>
{

	public String requestURL = null;
	private CmonLog cmonLog = null;
	private String userName = null;
	private String password = null;
	private CmonUtils cmonUtils = null;
	private String proxyUserName = null;
	private String proxyPassword = null;
	private String proxyURL = null;
	private String serverName = null;
	private static String className = "HTTPRequestHandler";
	private boolean isEncriptedPassword = false;
	/**
	 * Status codes that count as success, matched against the response code by value.
	 */
	private ArrayList<Integer> successStatusCodeList ;
	/**
	 * Set only when the response code appears in successStatusCodeList, and it selects status "1"
	 * in the result.
	 */
	private boolean successFlg = false;

	/**
	 * Stores the password as given. An encrypted password is decrypted only when a request is
	 * built.
	 */
	public HTTPRequestHandler(SHConfigProp prop, CmonLog cmonLog, CmonUtils cmonUtils, SHGlobalConfigProp globalProp)
	{
		this.requestURL = prop.getURL();
		this.userName = prop.getUserName();
		this.password = prop.getPassword();
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.serverName = prop.getServerName();
		this.isEncriptedPassword = prop.isEncriptedPassword();
		this.successStatusCodeList = globalProp.getSuccessStatusCode();
		
		this.proxyURL = globalProp.getProxyURL();
		this.proxyUserName = globalProp.getProxyUserName();
		this.proxyPassword = globalProp.getProxyPassword();
		if (cmonLog.debugLevel >= CmonLog.INFO)
		{
			cmonLog.debugLog(className, "HTTPRequestHandler", "", "", "requestURL = " + prop +",userName = "+userName+" , password = ****"  + ", isEncriptedPassword = "+isEncriptedPassword+", successStatusCode "+globalProp);
		}
	}

	/**
	 * Replaces this connection's socket factory and hostname verifier, so it must run before
	 * anything reads the response. If building the SSL context fails, the exception is logged and
	 * the connection keeps its defaults.
	 */
	private void doSslHandshake(HttpsURLConnection con)
	{

		if (cmonLog.debugLevel >= CmonLog.INFO)
		{
			cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
		}
		try
		{
			TrustManager[] trustAllCerts = new TrustManager[] { new X509ExtendedTrustManager()
			{
				@Override
				public X509Certificate[] getAcceptedIssuers()
				{
					return null;
				}

				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType)
				{
				}

				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType, Socket socket) throws CertificateException
				{
				}

				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType, SSLEngine engine) throws CertificateException
				{
				}

				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType, Socket socket) throws CertificateException
				{
				}

				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType, SSLEngine engine) throws CertificateException
				{
				}

				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType)
				{
				}
			} };

			// Install the all-trusting trust manager on this connection only
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			con.setSSLSocketFactory(sc.getSocketFactory());
			con.setHostnameVerifier(new HostnameVerifier()
			{
				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					return true;
				}
			});
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
		}
	}

	/**
	 * Returns null only for a null or empty URL. Otherwise it returns a JSON object, and the
	 * status code stays 0 when an exception stops the request before a code is read. Status is "1"
	 * only when the code is in the success list.
	 */
	private JSONObject sendRequestToServer()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
		{
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Method called to get response for request URL = " + this.requestURL);
		}
		int statusCode = 0;
		String responseText = "";
		try
		{
			if (this.requestURL == null || this.requestURL.equals(""))
			{
				return null;
			}
			URL url = new URL(requestURL);
			HttpURLConnection conn = null;
			if (cmonLog.debugLevel >= CmonLog.INFO)
			{
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + this.requestURL);
			}
			URLConnection con = null;
			if (proxyURL != null && !proxyURL.equals(""))
			{
				// proxy is given as host:port
				String[] strList = proxyURL.split(":");

				// A proxy string without a colon makes strList[1] throw here. The general catch
				// logs it, and the result carries status code 0.
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + strList[0] + ", Proxy Port is = " + strList[1] + ", Proxy Username = " + proxyUserName + ", Proxy Password is = ****");

				if (proxyUserName != null && !proxyUserName.equals("") && proxyPassword != null && !proxyPassword.equals(""))
				{
					// Authenticator.setDefault replaces the process-wide default, so this
					// authenticator answers for every connection in the JVM. It returns
					// credentials only for proxy challenges and null for server challenges.
					Authenticator.setDefault(new Authenticator()
					{
						@Override
						public PasswordAuthentication getPasswordAuthentication()
						{
							if (getRequestorType() != RequestorType.PROXY) return null;
							return (new PasswordAuthentication(proxyUserName, proxyPassword.toCharArray()));
						}
					});
				}
				con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(strList[0], Integer.parseInt(strList[1]))));
			}
			else
				con = url.openConnection();
			if (con instanceof HttpsURLConnection)
				doSslHandshake((HttpsURLConnection) con);

			// Basic authentication is added only when both user name and password are non-empty.
			// The header is "Basic " plus the Base64 of user:password. getBytes uses the platform
			// default charset.
			if (userName != null && !userName.equals("") && password != null && !password.equals(""))
			{
				String userCredentials = userName + ":" + password;
				if(isEncriptedPassword)
				{
					userCredentials = userName + ":" + cmonUtils.decryptText(password);
				}
				byte[] data = Base64.encodeBytesToBytes(userCredentials.getBytes());
				String base64 = new String(data);
				String basicAuth = "Basic " + base64;
				con.setRequestProperty("Authorization", basicAuth);
			}
			con.setDoInput(true);
			con.setUseCaches(false);

			if (cmonLog.debugLevel >= CmonLog.INFO)
			{
				cmonLog.debugLog(className, "sendRequestToServer", "", "", "Request send to following URL = " + this.requestURL);
			}

			if (con instanceof HttpURLConnection)
			{
				conn = (HttpURLConnection) con;
				// Redirects are followed, so the code checked is that of the final response.
				// HttpURLConnection does not follow a redirect that switches between HTTP and
				// HTTPS.
				conn.setInstanceFollowRedirects(true);
				if (cmonLog.debugLevel >= CmonLog.INFO)
				{
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Follow redirection = " + HttpURLConnection.getFollowRedirects());
				}

				// This is the first call that needs the response, so it opens the connection and
				// sends the request. The header values read here and below are only logged.
				String cookieValue = conn.getHeaderField("Set-Cookie");
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookieValue);

				String backendLocation = conn.getHeaderField("Backend-Location");
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Backend-Location value in the response (Backend-Location header) = " + backendLocation);

				// getResponseCode gives -1 when the response is not valid HTTP, and that value
				// then fails the success-list check.
				statusCode = conn.getResponseCode();
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + statusCode);
				
				// The int is autoboxed and Integer equality compares values, so 200 matches an
				// Integer 200 in the list.
				if (this.successStatusCodeList.contains(statusCode))
				{
					successFlg = true;
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected to the URL and response status code is = " + statusCode);
				}
				else
				{
					cmonLog.errorLog(className, "sendRequestToServer", "", "", "bad response status code is = " + statusCode + " for = " + requestURL);
				}
				conn.disconnect();
			}
		}
		catch (MalformedURLException e)
		{
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "MalformedURLException - URL: " + this.requestURL, e);
		}
		catch (IOException e)
		{
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception for url " + this.requestURL + " - ", e);
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception " + this.requestURL + " - ", e);
		}

		// Built after the try so that a failed request still yields a result. The code is stored
		// as a number and the status as the string "1" or "0".
		JSONObject responseJson = new JSONObject();
		responseJson.put("Http Status Code", statusCode);
		if(successFlg)
			responseJson.put("status", "1");
		else
			responseJson.put("status", "0");
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "sendRequestToServer", "", "", "Returning response.");
		return responseJson;
	}

	/**
	 * Returns null when the URL is null or empty, and otherwise the result gains server and url
	 * keys. Exceptions are logged here rather than thrown.
	 */
	@Override
	public JSONObject call() throws Exception
	{
		JSONObject res = null;
		try
		{
			res = sendRequestToServer();
			if (res != null && this.requestURL != null)
			{
				res.put("server", this.serverName);
				res.put("url", this.requestURL);
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "call", "", "", "caught exception in execution request = " + requestURL, e);
		}

		return res;
	}
}
