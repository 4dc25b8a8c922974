/*
 * Keeps endpoints, organisation and environment names, credentials, proxy settings, timeouts, time
 * zone and vector options for a traffic-metrics service, and gets an access token through the
 * OAuth password grant. getApigeeAuthToken returns the token cached in tokenDTO while its lifetime
 * lasts. Otherwise it posts the form from getPostTokenRequest to apigeeTokenURL, optionally
 * through an HTTP proxy and with Basic authentication. It then parses the JSON reply with
 * getJSONObject and stores access_token, expires_in and the fetch time. Passwords are kept as set
 * and decrypted through cmonUtils on each read when isPasswordEncrypted is true; each fetch first
 * runs doSslHandshake, which changes JVM-wide HTTPS defaults.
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
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import net.iharder.Base64;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds the Apigee monitoring settings and fetches the OAuth access token.
 */

public class ApigeeTxConfiguration {
  /**
   * Source name written in every log line; the constructor replaces this default with its
   * className argument.
   */
  private String className = "ApigeeTxConfiguration";
  /**
   * Default token and metrics endpoints; setApigeeTokenURL and setApigeeURL replace them.
   */
  private String apigeeTokenURL = "https://customer.login.apigee.example/oauth/token";
  private String apigeeURL = "https://apimonitoring.enterprise.apigee.com/metrics/traffic";

  private String orgName = "";

  private String envName = "";

  /**
   * Resource-owner credentials sent in the token request body; the password may be stored
   * encrypted.
   */
  private String apigeeUser;
  private String apigeePassword;

  /**
   * Client credentials sent as an HTTP Basic Authorization header on the token request; the header
   * is left out when the username is null or empty.
   */
  private String baseAuthhUsername;
  private String baseAuthpassword;
  
  private CmonUtils cmonUtils;
  /**
   * One flag for all three passwords: when true, getApigeePassword, getBaseAuthpassword and
   * getProxyPassword decrypt the stored text on every call.
   */
  private boolean isPasswordEncrypted = false;
  private CmonLog cmonLog;

  //proxy
  protected int proxyPort;
  protected String proxyUser;
  protected String proxyPassword;
  /**
   * A non-null, non-empty proxyHost routes the token request through an HTTP proxy at proxyPort;
   * proxyUser and proxyPassword are used only when the proxy asks for credentials.
   */
  protected String proxyHost;
  
  /**
   * Connect and read timeouts in milliseconds, 60 s and 300 s, applied to the token connection.
   */
  private int urlTimeout = 60000;
  private int urlReadTimeout = 300000;
  private String timeZone = "UTC";
  
  private boolean isDeleteVector = false;
  private int vectorPersistCount = 30;
  
  /**
   * Token cache holding the token, its lifetime in milliseconds and when it was fetched; reset
   * after any failed fetch.
   */
  private AppigeeTokenDTO tokenDTO = new AppigeeTokenDTO();
  
  /**
   * Captured once when the class loads, before doSslHandshake installs its own verifier, so that
   * verifier can delegate to the JVM's original check instead of calling itself.
   */
  private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
  
  public ApigeeTxConfiguration(CmonUtils cmonUtils, String className, CmonLog cmonLog){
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

  public boolean isPasswordEncrypted() {
    return isPasswordEncrypted;
  }
  
  /**
   * Builds the form body with both values URL-encoded. Example: user "a b" and password "p&q" give
   * grant_type=password&username=a+b&password=p%26q; a null user is concatenated as the text null.
   */
  public String getPostTokenRequest(){
    String postTokenRequest = "grant_type=password&username="+formEncode(apigeeUser)+"&password="+formEncode(getApigeePassword());
    return postTokenRequest;
  }
  
  /**
   * Null passes through unchanged; UnsupportedEncodingException is checked and must be caught even
   * though every Java platform supports UTF-8, and the raw value is returned if it occurs.
   */
  private String formEncode(String value){
    if(value == null){
      return value;
    }
    try{
      return URLEncoder.encode(value, "UTF-8");
    }catch(java.io.UnsupportedEncodingException e){
      return value;
    }
  }
  
  public String getBaseAuthhUsername() {
    return baseAuthhUsername;
  }

  public void setBaseAuthhUsername(String baseAuthhUsername) {
    this.baseAuthhUsername = baseAuthhUsername;
  }

  public String getBaseAuthpassword() {
    if(isPasswordEncrypted){
      return cmonUtils.decryptText(baseAuthpassword);
    }
    return baseAuthpassword;
  }

  public void setBaseAuthpassword(String baseAuthpassword) {
    this.baseAuthpassword = baseAuthpassword;
  }
  
  /**
   * Returns the cached token or fetches a new one; on any failure it logs the masked request,
   * calls tokenDTO.reset() and returns whatever getToken then yields.
   */
  public String getApigeeAuthToken(){
    if(cmonLog.debugLevel >= 1){
      cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "method called. Current Token = " + tokenDTO);
    }
    
    //reuse the token while it has not expired
    if(tokenDTO.getToken() != null && (System.currentTimeMillis() - tokenDTO.getLastTimeStampGeneratedToken()) < tokenDTO.getExpiredTime()){
      if(cmonLog.debugLevel >= 1){
        cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Already Token is generated. Token = " + tokenDTO);
      }
    }else{
      URL url = null;
      HttpURLConnection connection = null;
      // Both bodies are built before the try so the catch block can still log the masked one; only
      // the real body is written to the connection.
      String postTokenRequest = getPostTokenRequest();
      //request body with the password masked, for logging
      String loggedTokenRequest = "grant_type=password&username=" + apigeeUser + "&password=****";
        
      try{
        if(cmonLog.debugLevel >= 1){
          cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Apigee Token URL = " + apigeeTokenURL + " ,request body = " + loggedTokenRequest);
        }
        url = new URL(apigeeTokenURL);
        // Runs before the connection is opened because an HttpsURLConnection takes the default
        // socket factory and hostname verifier when it is created.
        doSslHandshake();
        String authString  = null;
        byte[] bytes = null;
        String auth = null;
        
        if(proxyHost != null && !proxyHost.equals("")){
          if(cmonLog.debugLevel >= 3) {
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyHost + ", Proxy Port is = " + proxyPort +  ", Proxy Username = " + proxyUser);
          }
           
          // The Authenticator is installed JVM-wide and fetches the proxy password only when
          // challenged; with no proxyUser none is installed and any earlier default stays in
          // place.
          if(proxyUser != null && !proxyUser.equalsIgnoreCase("")) 
          Authenticator.setDefault(new Authenticator() {
                  @Override
                  public PasswordAuthentication getPasswordAuthentication() {
                      // Returning null for non-proxy requests leaves server authentication
                      // challenges unanswered by this authenticator.
                      if (getRequestorType() != RequestorType.PROXY) return null;
                      return new PasswordAuthentication(proxyUser, getProxyPassword().toCharArray());
                  }
              });
           
          // An out-of-range proxyPort makes InetSocketAddress throw, which the catch below turns
          // into a reset token.
          connection = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        } else {
          connection = (HttpURLConnection)url.openConnection();
        }

        connection.setRequestMethod("POST");
        // Basic credentials are the Base64 of username:password in the platform default charset;
        // for example u:p encodes to dTpw.
        if(baseAuthhUsername != null && !baseAuthhUsername.equals("")) {
          authString = baseAuthhUsername + ":" + getBaseAuthpassword();
          bytes = authString.getBytes();
          byte[] encoded = Base64.encodeBytesToBytes(bytes);
          auth = new String(encoded);
          if(cmonLog.debugLevel >= 3) {
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "auth string set for user = " + baseAuthhUsername);
          }
          
          connection.setRequestProperty("Authorization", "Basic " + auth);
        }
        
        connection.setConnectTimeout(urlTimeout);
        connection.setReadTimeout(urlReadTimeout);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        // Writing and closing the body sends the POST; the header reads that follow wait for the
        // response.
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(postTokenRequest.getBytes());
        outputStream.flush();
        outputStream.close(); 
        // Set-Cookie and Backend-Location are logged for diagnosis only; neither value is kept.
        String cookieValue = connection.getHeaderField("Set-Cookie");
        if(cmonLog.debugLevel >= 1){
          cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Cookie value in the response is (Set-Cookie header) = " + cookieValue);
        }
        cookieValue = connection.getHeaderField("Backend-Location");
        if(cmonLog.debugLevel >= 1){
          cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Backend-Location value in the response (Backend-Location header) = " + cookieValue);
        }
        
        connection.setConnectTimeout(urlTimeout);
        if (cmonLog.debugLevel >= 1) {
            cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "URL TimeOut is - " + urlTimeout);
        }
        connection.setReadTimeout(urlReadTimeout);
        if (cmonLog.debugLevel >= 1) {
            cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "URL urlReadTimeout is - " + urlReadTimeout);
        }
        
        int statusCode = connection.getResponseCode();
        if(cmonLog.debugLevel >= 1){
          cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "Response status code is = " + statusCode);
        }
        // Only HTTP 200 counts as success; any other status logs the masked request and resets the
        // cache.
        if(statusCode == 200) {
          BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
          String line;
          StringBuffer response = new StringBuffer();
          try {
            while((line = in.readLine()) != null) {
              response.append(line);
            }
          } finally {
            in.close();
          }
          // getJSONObject returns null for an empty or unparseable body, and the get call that
          // follows then throws NullPointerException, which the catch turns into a reset.
          JSONObject responseObj = getJSONObject(response.toString());
          if(responseObj.get("access_token") != null){
            tokenDTO.setToken(responseObj.get("access_token").toString());
          }

          if(responseObj.get("expires_in") != null){
            // expires_in is in seconds and stored in milliseconds: 3600 becomes 3600000, so a
            // token fetched at time T is reused by calls before T plus 3600000 ms. Without
            // expires_in the previous lifetime is kept.
            tokenDTO.setExpiredTime(Long.parseLong(responseObj.get("expires_in").toString()) * 1000);
          }
          
          tokenDTO.setLastTimeStampGeneratedToken(System.currentTimeMillis());
          if(cmonLog.debugLevel >= 1){
            cmonLog.debugLog(className, "getApigeeAuthToken", "", "", "AccessToken = " + tokenDTO.getToken() + ", ExpirationTime = " + tokenDTO.getExpiredTime());
          }
        }else{
          cmonLog.errorLog(className, "getApigeeAuthToken", "", "", "Token is not generated from URL = " + apigeeTokenURL + ", with Request Body = " + loggedTokenRequest);
          tokenDTO.reset();
        }
      }catch(Exception e){
        cmonLog.stackTraceLog(className, "getApigeeAuthToken", "", "", "Caught exception, Token is not generated from URL = " + apigeeTokenURL + ", with Request Body = " + loggedTokenRequest, e);
        tokenDTO.reset();
      }
    }
    return tokenDTO.getToken();
  }
  

  /**
   * Cuts away any text around the outermost braces and parses the rest as a JSON object. A newline
   * is appended first, so even plain JSON no longer ends with } and is always cut from the first {
   * to the last }. Example: prefix {"a":1} suffix yields {"a":1}. Returns null for null or blank
   * input and whenever cutting, parsing or the cast to JSONObject throws, since each exception is
   * caught.
   */
  public JSONObject getJSONObject(String responseBody) {
    if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + responseBody);
    }
    try {
        if (responseBody == null || responseBody.trim().equals("")) {
            cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
            return null;
        }
        if(!responseBody.endsWith("\n")){
          responseBody += "\n";
        }
        String startLine = "{";
        String endLine = "}";

        if(!responseBody.startsWith(startLine) || !responseBody.endsWith(endLine)){
          int idx = responseBody.indexOf(startLine);
          responseBody = responseBody.substring(idx, responseBody.lastIndexOf(endLine) + 1);
        }
        JSONParser parser = new JSONParser();
        JSONObject jObj = (JSONObject) parser.parse(responseBody);
        if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + jObj);
        }
        return jObj;
    } catch (Exception e) {
        cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
        return null;
    }
  }
  
  public void setPasswordEncrypted(boolean isPasswordEncrypted) {
    this.isPasswordEncrypted = isPasswordEncrypted;
  }
  
  public void setApigeePassword(String password){
    this.apigeePassword = password;
  }
  
  public String getApigeePassword(){
    if(isPasswordEncrypted){
      return cmonUtils.decryptText(apigeePassword);
    }else{
      return apigeePassword;
    }
  }
  
  public String getApigeeTokenURL(){
    return this.apigeeTokenURL;
  }
  
  public void setApigeeTokenURL(String apigeeTokenURL){
    this.apigeeTokenURL = apigeeTokenURL;
  }
  
  public String getApigeeURL() {
    return this.apigeeURL;
  }

  public void setApigeeURL(String apigeeURL){
    this.apigeeURL = apigeeURL;
  }

  public String getOrgName(){
    return this.orgName;
  }

  public void setOrgName(String orgName){
    this.orgName = orgName;
  }
  
  public String getEnvName() {
    return this.envName;
  }

  public void setEnvName(String envName){
    this.envName = envName;
  }
  
  public String getApigeeUser() {
    return this.apigeeUser;
  }

  public void setApigeeUser(String apigeeUser){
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
     if(isPasswordEncrypted){
       return cmonUtils.decryptText(proxyPassword);
      }
      return proxyPassword;
   }

  public void setProxyPassword(String proxyPassword) {
    this.proxyPassword = proxyPassword;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyHost(String serverProxyHost) {
    this.proxyHost = serverProxyHost;
  }

  public int getVectorPersistCount() {
    return vectorPersistCount;
  }

  public void setVectorPersistCount(int vectorPersistCount) {
    this.vectorPersistCount = vectorPersistCount;
  }

  /**
   * Builds a new SSLContext initialised with null key and trust managers, which selects the
   * platform defaults, and installs its socket factory and a delegating hostname verifier as
   * JVM-wide defaults for HttpsURLConnection. Every HTTPS connection opened later in the process
   * uses them; if setup throws, the exception is logged and the method returns normally.
   */
  protected void doSslHandshake() {
      if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");
      }
      try {
          final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                  @Override
                  public void checkClientTrusted(X509Certificate[] chain, String authType) {
                  }

                  @Override
                  public void checkServerTrusted(X509Certificate[] chain, String authType) {
                  }

                  @Override
                  public X509Certificate[] getAcceptedIssuers() {
                      return null;
                  }
              } };
          try {
              SSLContext sc = SSLContext.getInstance("SSL");
              sc.init(null, null, new java.security.SecureRandom());
              HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
              // Wraps the verifier captured at class load rather than the current default, which
              // earlier calls of this method have already replaced.
              HostnameVerifier hv = new HostnameVerifier() {
                  public boolean verify(String string, SSLSession ssls) {
                      return defaultHostnameVerifier.verify(string, ssls);
                  }
              };
              HttpsURLConnection.setDefaultHostnameVerifier(hv);
          } catch (Exception e) {
              cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", e);
          }
      } catch (Exception e) {
          cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
      }
  }
}
