/*
 * Probes one configured HTTP or HTTPS endpoint as a Callable task and returns a JSON summary of
 * the outcome. call() returns the result cached on the ServerConfig while the current time is
 * still before its stored call timestamp. Otherwise it runs sendRequestToServer, moves the next
 * due time forward by the URL interval, adds identifying fields, and stores the result back on the
 * ServerConfig. sendRequestToServer builds the connection (optional proxy, timeouts, Basic auth,
 * custom headers, optional POST body), reads the status code and body, and decides success through
 * checkStatusCodeExsistance. The ServerConfig is shared state that each call reads and updates.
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
   * Holds the probe settings and also the cached response and next-due timestamp that call() reads
   * and rewrites.
   */
  private ServerConfig serverOBJect;
  private CmonLog cmonLog;
  private String className = "HTTPRequestHandlerV2";
  private CmonUtils cmonUtils;
  /**
   * Copied unchanged into every successful result under the "tier" key.
   */
  private String tierName;

  public HTTPRequestHandlerV2(ServerConfig serverOBJect, CmonLog cmonLog,
      CmonUtils cmonUtils, String tierName) {
    this.serverOBJect = serverOBJect;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.tierName = tierName;
  }

  private void doSslHandshake(HttpsURLConnection uc) {
    cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");

    try {
      TrustManager[] trustAllCerts = new TrustManager[] { new X509ExtendedTrustManager() {
        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
          return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType)
            throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType)
            throws CertificateException {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] xcs, String string, Socket socket)
            throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] xcs, String string, Socket socket)
            throws CertificateException {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] xcs, String string, SSLEngine ssle)
            throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] xcs, String string, SSLEngine ssle)
            throws CertificateException {
        }

      } };

      SSLContext sc = SSLContext.getInstance("SSL");

      sc.init(null, trustAllCerts, new java.security.SecureRandom());

      uc.setSSLSocketFactory(sc.getSocketFactory());

      uc.setHostnameVerifier(new HostnameVerifier() {
        @Override
        public boolean verify(String urlHostName, SSLSession session) {
          return true;
        }
      });

    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", ex);
    }
  }

  /**
   * Treats null, "" and the literal "NA" alike as unset. For example, a proxy URL of "NA" makes
   * sendRequestToServer open a direct connection.
   */
  private boolean checkNullAndEmpty(String data) {
    if (data != null && !data.equals("") && !data.equals("NA")) {
      return true;
    }
    return false;
  }

  /**
   * Synchronized on this handler instance. Failures inside the try are logged rather than thrown,
   * so the caller still gets a JSON object with status "0" and an "Http Status Code" of 0 when no
   * status was read. It returns null only on the early exit when no connection object exists. The
   * cast of the config property sits outside the try, so a non-HTTPConfiguration there throws out
   * to call().
   */
  private synchronized JSONObject sendRequestToServer(String requestURL) {
    cmonLog.debugLog(className, "sendRequestToServer", "", "",
        "Method called to get response for request URL = " + requestURL);

    int responseCode = 0;
    Proxy serverProxy = null;
    String responseDataStr = "";
    HTTPConfiguration hc = (HTTPConfiguration) serverOBJect.getConfigProperty();
    boolean connected = false;
    StringBuilder responseData = null;
    // The start time is taken before connecting, so "responseTime" covers proxy setup, connection,
    // upload and reading the whole body.
    long startTimeInMillis = System.currentTimeMillis();
    try {
      URL requestUrl = new URL(requestURL);
      StringBuilder serverResponse = null;
      URLConnection uc = null;
      cmonLog.debugLog(className, "sendRequestToServer", "", "",
          "Making connection using URL = " + requestURL);

      if (checkNullAndEmpty(hc.getProxyURL())) {
        // Need to create proxy server.

        String proxyURL[] = hc.getProxyURL().split(":");
        cmonLog.debugLog(className, "sendRequestToServer", "", "",
            "ProxyIP is = " + proxyURL[0] + ", Proxy Port is = " + proxyURL[1]
                + ", Proxy Username = " + hc.getProxyUserName() + ", Proxy Password is = ******");

        final String proxyUserName = hc.getProxyUserName();
        final String proxyPwd = hc.getProxyPwd();
        if (checkNullAndEmpty(proxyUserName) && checkNullAndEmpty(proxyPwd)) {
          // Authenticator.setDefault is JVM-wide, so this replaces the default authenticator for
          // every connection in the process. It answers only proxy challenges and returns null for
          // server challenges. It is installed only when both proxy user name and password are
          // set.
          Authenticator.setDefault(new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
              if (getRequestorType() != RequestorType.PROXY) return null;
              return new PasswordAuthentication(proxyUserName, proxyPwd.toCharArray());
            }
          });
        }
        serverProxy = new Proxy(Proxy.Type.HTTP,
            new InetSocketAddress(proxyURL[0], Integer.parseInt(proxyURL[1])));
        uc = (HttpURLConnection) requestUrl.openConnection(serverProxy);
      }
      else {
        uc = requestUrl.openConnection();
      }
      if (uc instanceof HttpsURLConnection) {
        doSslHandshake((HttpsURLConnection) uc);
      }

      // Timeouts are configured in seconds and converted to milliseconds, e.g. 30 becomes 30000. A
      // value of zero or less leaves the connection's own default in place.
      int connTimeOut =
          (((HTTPConfiguration) serverOBJect.getConfigProperty()).getHttpConnectionTimeOUT() * 1000);

      cmonLog.debugLog(className, "sendRequestToServer", "", "",
          "Connection-TimeOut : " + connTimeOut);
      if (uc == null) {
        cmonLog.errorLog(className, "sendRequestToServer", "", "",
            "Error in making connectionn with URL + " + requestURL);
        return null;
      }
      if (connTimeOut > 0) {
        uc.setConnectTimeout(connTimeOut);
      }

      int respTimeOut =
          (((HTTPConfiguration) serverOBJect.getConfigProperty()).getHttpRespTimeOUT() * 1000);

      cmonLog.debugLog(className, "sendRequestToServer", "", "",
          "Response-TimeOut : " + respTimeOut);
      if (respTimeOut > 0) {
        uc.setReadTimeout(respTimeOut);
      }

      // The stored password is decrypted with cmonUtils before use, then "user:password" is
      // Base64-encoded. For example, user "user" with password "pw" sends "Basic dXNlcjpwdw==".
      if (checkNullAndEmpty(serverOBJect.getHttpUserName())
          && checkNullAndEmpty(serverOBJect.getHttpPassword())) {
        byte[] authEncBytes = Base64.encodeBytesToBytes(
            (serverOBJect.getHttpUserName() + ":" + cmonUtils.decryptText(serverOBJect.getHttpPassword())).getBytes());
        String authStringEnc = new String(authEncBytes);
        uc.setRequestProperty("Authorization", "Basic " + authStringEnc);
      }

      // The split limit of 2 keeps any later colons inside the value. For example,
      // "Accept:text/xml;X-Id:a:b" sets Accept to "text/xml" and X-Id to "a:b".
      if(serverOBJect.getUrlHeader()!=null)
      {
        // Headers are separated by ';', each as name:value
        String[] headerList = serverOBJect.getUrlHeader().split(";");
        for(String header:headerList){
          String[] headerKeyValue = header.split(":",2);
          uc.setRequestProperty(headerKeyValue[0], headerKeyValue[1]);
        }
      }

      // A body is written only for method POST with a non-null body. No request method is set
      // explicitly, so asking an HttpURLConnection for its output stream is what turns the request
      // into a POST. The length is counted in bytes of the platform default encoding.
      if (serverOBJect.getRequestMethod().equalsIgnoreCase("POST") && serverOBJect.getPostBody() != null) {
        uc.setDoOutput(true);
        uc.setUseCaches(false);
        uc.setRequestProperty("Content-Type", "text/xml");
        byte[] postBytes = serverOBJect.getPostBody().getBytes();
        uc.setRequestProperty("Content-length", String.valueOf(postBytes.length));
        try (DataOutputStream writer = new DataOutputStream(uc.getOutputStream())) {
          writer.write(postBytes);
          writer.flush();
        }
      }
      else {
        uc.setDoInput(true);
        uc.setUseCaches(false);
      }

      cmonLog.debugLog(className, "sendRequestToServer", "", "",
          "Request send to following URL = " + requestURL);
      // Only HTTP and HTTPS connections are read. For any other URL scheme, responseData stays
      // null and the result reports status "0".
      if (uc instanceof HttpURLConnection) {
        HttpURLConnection connection = (HttpURLConnection) uc;
        connection.setInstanceFollowRedirects(true);
        cmonLog.debugLog(className, "sendRequestToServer", "", "",
            "Follow redirection = " + connection.getFollowRedirects());

        // This first header lookup is what actually sends the request. The Set-Cookie and
        // Backend-Location values are only logged.
        String cookieValue = connection.getHeaderField("Set-Cookie");
        cmonLog.debugLog(className, "sendRequestToServer", "", "",
            "Cookie value in the response is (Set-Cookie header) = " + cookieValue);
        String backEndLocation = connection.getHeaderField("Backend-Location");
        cmonLog.debugLog(className, "sendRequestToServer", "", "",
            "Backend-Location value in the response (Backend-Location header) = " + backEndLocation);
        responseCode = connection.getResponseCode();
        cmonLog.debugLog(className, "sendRequestToServer", "", "",
            "Response status code is = " + responseCode);
        // Success is decided by the configured status code list rather than by a fixed 2xx range.
        // The body is still read when the code is rejected.
        if (checkStatusCodeExsistance(responseCode)) {
          connected = true;
          cmonLog.debugLog(className, "sendRequestToServer", "", "",
              "Successfully connected to the URL and response status code is = " + responseCode);
        }
        else {
          cmonLog.errorLog(className, "sendRequestToServer", "", "",
              "bad response status code is = " + responseCode + " for = " + requestURL);
        }

        // Reading response data
        byte[] b = new byte[1024];
        InputStream is = null;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
          is = uc.getInputStream();
          int readCount = 0;
          while ((readCount = is.read(b)) != -1) {
            body.write(b, 0, readCount);
          }
        }
        finally {
          if (is != null)
            is.close();
          connection.disconnect();
        }
        // ByteArrayOutputStream.toString() decodes the body with the platform default charset.
        responseData = new StringBuilder(body.toString());
      }

    }
    catch (MalformedURLException ex) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "",
          "MalformedURLException - URL: " + requestURL, ex);
    }
    catch (IOException ex) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "",
          "Exception for url " + requestURL + " - ", ex);
    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "",
          "Exception " + requestURL + " - ", ex);
    }

    // The result keys are "response" (only if a body was read), "Http Status Code", "status" as
    // "1" or "0", and "responseTime" in milliseconds.
    JSONObject json = new JSONObject();

    if (responseData != null)
      json.put("response", responseData.toString());
    responseData = null;
    json.put("Http Status Code", responseCode);
    if (connected) {
      json.put("status", "1");
    }
    else {
      json.put("status", "0");
    }
    json.put("responseTime", System.currentTimeMillis() - startTimeInMillis);
    cmonLog.debugLog(className, "sendRequestToServer", "", "", "Returning response.");
    return json;
  }

  /**
   * A status code list on the ServerConfig takes precedence and is looked up with the code cast to
   * short. Without one, the HTTPConfiguration decides.
   */
  private boolean checkStatusCodeExsistance(int status) {
    cmonLog.debugLog(className, "checkStatusCodeExsistance", "", "", "Method called.");
    if ((serverOBJect.getStatusCodeList()) != null) {
      return serverOBJect.getStatusCodeByIndex((short) status);
    }
    else {
      HTTPConfiguration hc = (HTTPConfiguration) serverOBJect.getConfigProperty();
      return hc.isStatusCodeSuccess(status);
    }
  }

  @Override
  public JSONObject call() throws Exception {
    cmonLog.debugLog(className, "call", "", "", "Method called.");
    JSONObject json = null;
    try {
      // While before the next-due time, the cached result is returned with no request. For
      // example, with a URL interval of 60000, calls within a minute of the last completed probe
      // reuse its result.
      if (System.currentTimeMillis() < serverOBJect.getCallTimeStamp()) {
        return serverOBJect.getHttpResponse();
      }
      json = sendRequestToServer(serverOBJect.getHttpURL());
      // The next-due time is counted from when the request finished, not from when it started.
      serverOBJect.setCallTimeStamp(System.currentTimeMillis() + serverOBJect.getUrlInterval());
      // json is null when sendRequestToServer left early without a connection. In that case no
      // fields are added and null is what gets cached.
      if(json != null && !json.isEmpty()){
        json.put("server", serverOBJect.getServerDispName());
        json.put("url", serverOBJect.getHttpURL());
        json.put("instance", serverOBJect.getInstanceName());
        json.put("tier", tierName);
        json.put("searchType", serverOBJect.getSearchType());
    	json.put("searchString", serverOBJect.getSearchString());
        json.put("isNegativeSearchString", serverOBJect.isNegativeSearchString());
      }
      serverOBJect.setHttpResponse(json);
      return json;
    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "call", "", "",
          "caught exception in execution request = " + serverOBJect.getHttpURL(), ex);
      return null;
    }
  }
}
