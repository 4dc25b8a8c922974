/*
 * Sends monitor HTTP(S) requests through an HTTP client that HttpClientAPI loads at run time and
 * returns the response body as text, with helpers that parse that text as JSON. The public
 * sendRequestToServer overloads first build a GenericRestConfiguration from this monitor's fields,
 * once per instance. The four-argument overload then decides between a token request and a regular
 * request, fills time placeholders, builds the request, attaches credentials, proxy and SSL
 * settings, and executes it. Calls share the static client-loaded flag, the SSL socket factory
 * field, the token DTO and the response-time counters. A body is returned only for status 200;
 * other failures are logged and give null.
 */
package com.dorrerio.monitoring.common;

import dorrerio.utils.gcp.TokenDto;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRESTConstant;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestConfiguration;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Subclasses must fill the argument fields before the first request, because the configuration
 * object copies their values only once and later changes are not seen by it.
 */
@SuppressWarnings("unchecked")
public abstract class cm_http_monitor extends cm_generic_monitor implements GenericRESTConstant
{
  /**
   * Passed as the first argument of every log call in this class.
   */
  protected String className = "cm_http_monitor";
  
  //arguments
  protected String host;
  protected String port;
  protected String protocol;
  protected String userName;
  protected String password;
  /**
   * Comma-separated list of "Name:value" entries that setGenericRestConfig splits into the URL
   * header list.
   */
  protected String hostHeader;
  //for proxy
  protected String proxyHost;
  /**
   * Used with proxyHost both for the proxy HttpHost and for the AuthScope of the proxy
   * credentials.
   */
  protected int proxyPort;
  protected String proxyUser;
  protected String proxyPassword; //This password may be Encrypted
  
  /**
   * Copied into the configuration as the URL request type; any value other than POST or PUT is
   * sent as GET.
   */
  protected String reqType = "GET";
  protected String reqBody = null;
  /**
   * Subtracted from the current time for both $start_time and $end_time, so the whole time window
   * moves back by this amount.
   */
  protected long timeDelay = 0;
  
  //token fields
  protected String tokenArgument;
  protected String tokenUserName;
  protected String tokenPassword; //This password may be Encrypted
  /**
   * Comma-separated like hostHeader; these headers replace the URL headers on token requests.
   */
  protected String tokenReqHeaders;
  protected String tokenReqBody;
  /**
   * Used for the request only when a token argument is configured and no token is passed in.
   */
  protected String tokenReqType = "GET";
  
  protected TokenDto TokenDTOObj = new TokenDto(); //Its dto to carry token
  
  //special file path for token
  protected String tokenFilePath;
  
  /**
   * sendRequestToServer does not read this field; it takes the token as an argument or reads it
   * from the DTO.
   */
  protected String token = null;
  
  //Service account path
  protected String serviceAccPath;
  
  //timeouts for connect and data retrieval
  protected int urlTimeout = 60000;
  /**
   * Both timeouts are passed unchanged into the request configuration built for every request.
   */
  protected int urlReadTimeout = 300000;
  
  //counter for response time
  protected long minUrlRespVal = Long.MAX_VALUE;
  /**
   * Starting values are sentinels, so the first measured time becomes both the minimum and the
   * maximum.
   */
  protected long maxUrlRespVal = Long.MIN_VALUE;
  /**
   * Count and sum of all successful executions give the logged average, using integer division.
   */
  protected long urlRespcount = 0;
  protected long urlRespSumTime = 0;
  
  /**
   * One flag controls every password: when it is set, user, token and proxy passwords all go
   * through decryptText.
   */
  protected boolean isEncryptedPassword = false;
  protected boolean isDecodedURL = false;

  // Trust and Key store
  protected String truststoreFile;
  protected String truststorePassword;
  protected String keystoreFile;
  protected String keystorePassword;
  
  /**
   * Overwritten by each request's SSL setup; if building fails, the factory from an earlier
   * request stays in place and is used again.
   */
  Object SSLConnectionSocketFactoryObj = null;
  
  /**
   * Created lazily by the single-URL overloads and kept for the lifetime of this instance.
   */
  protected GenericRestConfiguration genericRestConfig = null;

  /**
   * Static, so one successful load serves every monitor instance; the lock object serializes
   * loading across all of them.
   */
  static boolean isHttpClientLoaded = false;
  static Object httpLockObj = new Object();

  /**
   * Loads the HTTP client classes at most once per JVM and reports whether they are available.
   */
  private boolean initializeHttpClient() 
  {
    synchronized(httpLockObj) 
    {
      if(!isHttpClientLoaded) 
      {
        cmonLog.debugLogAlways(className, "initializeHttpClient", "", "","Method called.");
        
        try 
        {
          HttpClientAPI.loadHttpClient();
          // The flag is set only after loading succeeds, so a failed load is tried again on the
          // next request.
          isHttpClientLoaded = true;
          
          cmonLog.debugLogAlways(className, "initializeHttpClient", "", "","HttpClient successfully loaded.");
        } 
        catch(Exception e) 
        {
          cmonLog.stackTraceLog(className, "initializeHttpClient","", "","Exception occur while loading httpCLient. Exception = ",e);
        }
      }
      // The flag is read inside the lock, so a thread that waited here sees the result of the
      // thread that did the loading.
      return isHttpClientLoaded;
    }
  }

  public String getReqBody() {
    return reqBody;
  }

  public void setReqBody(String reqBody) {
    this.reqBody = reqBody;
  }

  public String getTokenArgument() {
    return tokenArgument;
  }

  public void setTokenArgument(String tokenArgument) {
    this.tokenArgument = tokenArgument;
  }

  public String getTokenUserName() {
    return tokenUserName;
  }

  public void setTokenUserName(String tokenUserName) {
    this.tokenUserName = tokenUserName;
  }

  public String getTokenPassword() {
    return tokenPassword;
  }

  public void setTokenPassword(String tokenPassword) {
    this.tokenPassword = tokenPassword;
  }

  public String getTokenReqHeaders() {
    return tokenReqHeaders;
  }

  public void setTokenReqHeaders(String tokenReqHeaders) {
    this.tokenReqHeaders = tokenReqHeaders;
  }

  public String getTokenReqBody() {
    return tokenReqBody;
  }

  public void setTokenReqBody(String tokenReqBody) {
    this.tokenReqBody = tokenReqBody;
  }

  public String getTokenReqType() {
    return tokenReqType;
  }

  public void setTokenReqType(String tokenReqType) {
    this.tokenReqType = tokenReqType;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getTokenFilePath() {
    return tokenFilePath;
  }

  public void setTokenFilePath(String tokenFilePath) {
    this.tokenFilePath = tokenFilePath;
  }

  public String getServiceAccPath() {
    return serviceAccPath;
  }

  public void setServiceAccPath(String serviceAccPath) {
    this.serviceAccPath = serviceAccPath;
  }

  public TokenDto getTokenDTOObj() {
    return TokenDTOObj;
  }

  /**
   * Replacing the DTO means tokens stored in the previous object are no longer returned by
   * getTokenFromDTO.
   */
  public void setTokenDTOObj(TokenDto tokenDTOObj) {
    TokenDTOObj = tokenDTOObj;
  }
  
  /* It will set the token to dto.
   * @return: true if token is set successfully
   */
  
  public boolean setTokenToDTO(String token)
  {
    try
    {
      cmonLog.debugLog(className, "setToken","","","Going to set token.");
      
      // Returns false only when setGcpToken throws; storing a null token still reports success.
      TokenDTOObj.setGcpToken(token);
      
      return true;
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "setToken","", "","Exception occur in setting token. Exception = "+e);
      return false;
    }
  }
  
  /*
   * It will get token from dto
   */
  
  public String getTokenFromDTO()
  {
    try
    {
      cmonLog.debugLog(className, "getToken","","","Going to get token from token dto.");
      
      // This value is the token the two-argument configuration overload of sendRequestToServer
      // falls back to when its token argument is null; any exception is logged and gives null.
      return TokenDTOObj.getGcpToken();
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, "getToken", "", "", "Exception in getting token. Exception = " + e);
      return null;
    }
  }
  
  // Installs a default SSL socket factory and hostname verifier for HttpsURLConnection that accept any server
  protected void doSslHandshake() 
  {
      try {
          // Enable TLSv1, TLSv1.1 and TLSv1.2 for HTTPS connections
          System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
          final TrustManager[] trustAllCerts = new TrustManager[]{
                  new X509TrustManager() {
                      public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                          return null;
                      }
                      public void checkClientTrusted(X509Certificate[] certs, String authType) {
                      }

                      public void checkServerTrusted(X509Certificate[] certs, String authType) {
                      }
                  }
          };

          try {
              SSLContext sc = SSLContext.getInstance("SSL");
              sc.init(null, trustAllCerts, new SecureRandom());
              // These are static defaults of HttpsURLConnection, so they apply to every such
              // connection the JVM opens after this call, not only to this monitor.
              HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
              HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                  @Override
                  public boolean verify(String arg0, SSLSession arg1) {
                      return true;
                  }
              });
          } catch (Exception e) {
            cmonLog.stackTraceLog(className, "doSslHandshake","", "","Exception in ssl handshake: - ",e);
          }
      } catch (Exception ex) {
        cmonLog.stackTraceLog(className, "doSslHandshake","", "","Caught Exception : - ",ex);
      }
  }

  
  /**
   * Builds a socket factory that accepts self-signed certificates and does no hostname check, and
   * stores it in SSLConnectionSocketFactoryObj; baseUrl is used only in the log line.
   */
  private void doSslHandshake(String baseUrl) 
  {
    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLogAlways(className, "doSslHandshake","", "", "Method called for baseURL = "+baseUrl);
    
    try 
    {
      Object sslContextBuilderCreateMethodObj = HttpClientAPI.getSSLContextBuilderCreateMethod();
      Object trustSelfSignedStrategyObj = HttpClientAPI.getTrustSelfSignedStrategyObject();
      Object sslContextBuilderLoadTrustMaterialMethodObj = HttpClientAPI.getSSLContextBuilderLoadTrustMaterialSSLMethod(sslContextBuilderCreateMethodObj, trustSelfSignedStrategyObj);
      Object sslContextObject = HttpClientAPI.getSSLContextBuilderBuildMethod(sslContextBuilderLoadTrustMaterialMethodObj);
      
      Object noopHostnameVerifierObject = HttpClientAPI.getNoopHostnameVerifierObject();

      SSLConnectionSocketFactoryObj = HttpClientAPI.getSSLConnectionSocketFactorySSLObject(sslContextObject, noopHostnameVerifierObject);
    } 
    catch(Exception e) 
    {
      cmonLog.stackTraceLog(className, "doSslHandshake","", "", "Caught Exception: ",e);
    }
  }
  
  /**
   * Used in sendRequestToServer for the token, URL and proxy passwords; it decrypts only when
   * isEncryptedPassword is set and otherwise returns the input unchanged.
   */
  protected String getDecryptedPassword(String pass) {
    cmonLog.debugLog(className, "getDecryptedPassword", "", "", "method called");
    if(isEncryptedPassword) {
      return cmonUtils.decryptText(pass);
    }
    
    return pass;
  }
  
  /**
   * Reads the proxyPassword field directly, whereas the request path passes proxyPassword through
   * getDecryptedPassword.
   */
  protected String getProxyPassword() {
    cmonLog.debugLog(className, "getProxyPassword", "", "", "method called");
    if(isEncryptedPassword) {
      return cmonUtils.decryptText(proxyPassword);
    }
    
    return proxyPassword;
  }
  
  protected String getPassword() {
    cmonLog.debugLog(className, "getPassword", "", "", "method called");
    if(isEncryptedPassword) {
      return cmonUtils.decryptText(password);
    }
    
    return password;
  }
  
  public String sendRequestToServer(String reqUrl)
  {
    // Double-checked creation: the configuration is copied from the monitor fields only once, and
    // later calls reuse it.
    if (genericRestConfig == null)
    {
      synchronized (this)
      {
        if (genericRestConfig == null)
        {
          genericRestConfig = new GenericRestConfiguration();
          setGenericRestConfig(genericRestConfig);
        }
      }
    }
    // Passing a null token means that, when a token argument is configured, this call is sent as a
    // token request.
    return sendRequestToServer(genericRestConfig, reqUrl, null);
  }

  public String sendRequestToServer(String reqUrl, String token)
  {
    if (genericRestConfig == null)
    {
      synchronized (this)
      {
        if (genericRestConfig == null)
        {
          genericRestConfig = new GenericRestConfiguration();
          setGenericRestConfig(genericRestConfig);
        }
      }
    }
    return sendRequestToServer(genericRestConfig, reqUrl, token);
  }

  /**
   * A null token is replaced by the token stored in the DTO. If the DTO also holds none and a
   * token argument is set, the request goes to the token URL.
   */
  public String sendRequestToServer(GenericRestConfiguration genericConfig, String token)
  {
    if (token == null)
      return sendRequestToServer(genericConfig, genericConfig.getRequestUrl(), getTokenFromDTO());

    return sendRequestToServer(genericConfig, genericConfig.getRequestUrl(), token);
  }

  /**
   * Executes one request and returns its body, or null on any failure or non-200 status. When a
   * token argument is configured and token is null, the token request type, body, headers and
   * credentials are used. Otherwise the URL settings are used, and a non-empty token is sent as
   * Authorization and Authentication headers.
   */
  public String sendRequestToServer(GenericRestConfiguration genericConfig, String reqUrl, String token)
  {
    // The unsynchronized flag check skips the lock once the client is loaded; initializeHttpClient
    // repeats the check under the lock.
    if (!isHttpClientLoaded && !initializeHttpClient())
    {
      String eventString = "HttpClient not loaded successfully for URL = "+reqUrl;
      logEvent("Critical", eventString);
      return null;
    }
    
    String respContent = null;
    String requestUrl = "";
    int statusCode = -1;
    boolean useTokenUrl = false;
    
    Object httpClientObj = null;
    
    Object httpClientBuilderObj = null;
    
    Object response = null;
    
    Object credsProvider = null;
    
    Object context = null;
    
    Object proxy = null;

    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "sendRequestToServer","", "", "Method called for baseURL = "+reqUrl);

      // Holds the start timestamp here; the same value fills the time placeholders, and after
      // execution the variable holds the elapsed time.
      long respTime = System.currentTimeMillis();

      String requestType;
      
      if(genericConfig.getTokenArgument()!=null && token == null) //no token yet, so this request goes to the token URL
      {
        //check for token request type
        requestType = genericConfig.getTokenRequestType();
        useTokenUrl = true;
      }
      else  //Otherwise get regular URL request type
        requestType = genericConfig.getUrlRequestType();

      //Check if reqUrl contain $start_time or $end_time, then convert them
        reqUrl = checkAndUpdateURL(reqUrl,respTime);

        // A malformed URL throws here and is caught by the general catch below, so the method
        // returns null.
        URL requestUrlObj = new URL(reqUrl);
      
       String hostIp = requestUrlObj.getHost();
       // URL.getPort gives -1 when the URL names no port, and that -1 is passed unchanged to the
       // AuthScope and HttpHost calls below.
       int portNo = requestUrlObj.getPort();
       String protocol = requestUrlObj.getProtocol(); 
      
       // File URLs are served from disk without HTTP, skip the response-time counters, and return
       // "" rather than null when the file cannot be read.
       if(protocol.equalsIgnoreCase("file")) //check for file protocol
       {
         cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL Protocol = "+protocol);
         String filePath =  (CmonConfig.getCmonWorkPath() + File.separator+"custom"+File.separator+"parameters"+File.separator+requestUrlObj.getPath());
         cmonLog.debugLogAlways(className, "sendRequestToServer","", "", "Method called for File Protocol = "+filePath);
         respContent = readResponseFromFilePath(filePath);
         return respContent;
       }
      
       reqUrl = CmonUtils.toAsciiUrl(reqUrl);
       Object requestType1;

       // Matching ignores case, so "post" gives POST, while "DELETE" or any other value gives GET.
       if (requestType.equalsIgnoreCase("POST"))
       {
         requestType1 = HttpClientAPI.getRequestBuilderCreateMethod("POST");
       }
       else if(requestType.equalsIgnoreCase("PUT"))
       {
         requestType1 = HttpClientAPI.getRequestBuilderCreateMethod("PUT");
       }
       else
       {
         requestType1 = HttpClientAPI.getRequestBuilderCreateMethod("GET");
       }
       requestType1 = HttpClientAPI.getRequestBuilderSetUriMethod(requestType1, reqUrl);

       // Making request body for baseURL
       if (useTokenUrl ? (genericConfig.getTokenRequestBody() != null && !genericConfig.getTokenRequestBody().equals("")) : (genericConfig.getURLRequestBody() != null && !genericConfig.getURLRequestBody().equals("")))
       {
         //This method responsible to set the request body in the passed Object/requestType
         requestType1 = getAndSetRequestBody(genericConfig, useTokenUrl, respTime, requestType1, reqUrl);
       }
       
       // Setting headers for baseURL, if any
       if (genericConfig.getURLHeadersList() != null || genericConfig.getTokenRequestHeaders() != null)
       {
         // Runs when either header list exists; setRequestHeaders then picks the list that applies
         // to this kind of request.
         requestType1 = setRequestHeaders(genericConfig, useTokenUrl, requestType1, reqUrl);
       }
       
       //If token is available, then it will set it in the header
       if(token != null && !token.equals(""))
       {
         if(cmonLog.debugLevel >= CmonLog.DEBUG)
           cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Setting token for baseURL = "+reqUrl);
         // The token is added after the configured headers and is sent in two headers, once with
         // the Bearer prefix and once on its own.
         requestType1 = HttpClientAPI.getRequestBuilderSetHeaderMethod(requestType1, "Authorization", "Bearer "+token);
         requestType1 = HttpClientAPI.getRequestBuilderSetHeaderMethod(requestType1, "Authentication", token);
       }
       
       requestType1 = HttpClientAPI.getRequestBuilderBuildMethod(requestType1);
       
       if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Setting Host = "+hostIp+", Port = "+portNo+", Scheme = "+protocol);
       
       //If username and password is available, then create credsprovider and add token user name/password/proxy user name/password in it
       if ((genericConfig.getUserName() != null && !genericConfig.getUserName().equals("")) || (genericConfig.getTokenUserName() != null && !genericConfig.getTokenUserName().equals("")) || proxyUser != null && !proxyUser.equals(""))
       {
         // The context is created only when some user name is present; otherwise it stays null and
         // execute receives a null context.
         context = HttpClientAPI.getHttpClientContextCreateMethod();
         
         credsProvider = HttpClientAPI.getBasicCredentialsProviderObject();
         
         //fetch user name and password either for token url or for base url
         if ((genericConfig.getTokenUserName() != null && !genericConfig.getTokenUserName().equals("")) || (genericConfig.getUserName() != null && !genericConfig.getUserName().equals("")))
         {
           if (cmonLog.debugLevel >= CmonLog.DEBUG)
             cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Going to authenticate for Either user = " + userName + " or tokenUser = " + tokenUserName);
           
           // Scope is the target host and port taken from the URL, not the proxy.
           Object authScopeObj = HttpClientAPI.getAuthScopeObject(hostIp, portNo);
           
           Object usernamePasswordCredentials = null;
          // Token requests send the token user's credentials and regular requests send the URL
          // user's, even when only the other pair is configured.
          if (useTokenUrl)
          {
            usernamePasswordCredentials = HttpClientAPI.getUsernamePasswordCredentialsObject(genericConfig.getTokenUserName(), getDecryptedPassword(genericConfig.getTokenPassword()));
          }
          else
          {
            usernamePasswordCredentials = HttpClientAPI.getUsernamePasswordCredentialsObject(genericConfig.getUserName(), getDecryptedPassword(genericConfig.getPassword()));
          }
          HttpClientAPI.getCredentialsProviderSetCredentialsMethod(credsProvider, authScopeObj, usernamePasswordCredentials);
         }
       }
       
       if (proxyHost != null && !proxyHost.equals(""))
       {
         if (cmonLog.debugLevel >= CmonLog.DEBUG)
           cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Setting ProxyIP is = " + proxyHost + ", Proxy Port is = " + proxyPort + ", Proxy Username = " + proxyUser);
         
         //setup proxy details like host, port, username and password
         if (proxyUser != null && !proxyUser.equals(""))
         {
           // credsProvider is never null here, because a non-empty proxyUser also met the
           // condition that created it above.
           Object authScopeObj = HttpClientAPI.getAuthScopeObject(proxyHost, proxyPort);
           
           Object usernamePasswordCredentials = HttpClientAPI.getUsernamePasswordCredentialsObject(proxyUser, getDecryptedPassword(proxyPassword));
           
           HttpClientAPI.getCredentialsProviderSetCredentialsMethod(credsProvider, authScopeObj, usernamePasswordCredentials);
         }
         
         // Passes a null scheme, leaving the scheme choice for the proxy host to the client.
         proxy = HttpClientAPI.getHttpHostObject(proxyHost, proxyPort, null);
         
       }
       
       // Same condition as the block that created context and credsProvider, so both are non-null
       // inside this block.
       if((genericConfig.getUserName() != null && !genericConfig.getUserName().equals("")) || (genericConfig.getTokenUserName() != null && !genericConfig.getTokenUserName().equals("")) || proxyUser != null && !proxyUser.equals(""))
       {
         //Here creating schemeAuthCache for keeping the Authentication details 
         Object authCache = HttpClientAPI.getBasicAuthCacheObject();
         
         // A BasicScheme cached for the target host makes the client send basic credentials with
         // the first request instead of waiting for a challenge.
         HttpClientAPI.getAuthCachePutMethod(authCache, HttpClientAPI.getHttpHostObject(hostIp, portNo, protocol), HttpClientAPI.getBasicSchemeObject());
         
         // Add credentials provider and AuthCache to the execution context
         HttpClientAPI.getHttpClientContextSetCredentialsProviderMethod(context, credsProvider);
         
         HttpClientAPI.getHttpClientContextSetAuthCacheMethod(context, authCache);

       }
       
       //setting ssl socket factory, either from the configured key/trust store or a self-signed trusting one
       if(keystoreFile != null)
         setTrustAndKeyStore(reqUrl);
       else
           doSslHandshake(reqUrl);

       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Making RequestConfig with URL = "+reqUrl);       
       
       // Apart from the proxy and the two timeout fields, every option here is passed as a fixed
       // value.
       Object requestConfigObject = HttpClientAPI.getRequestConfigObject(false, proxy, null,
                                                                         false, null,
                                                                         false, false, false, 0,
                                                                         true, null, null, 0,
                                                                         urlTimeout, urlReadTimeout,
                                                                         false);
       
       
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Complete RequestConfig with URL = "+reqUrl);
       
       Object HttpClientBuilderCreateMethod = HttpClientAPI.getHttpClientBuilderCreateMethod();
       HttpClientBuilderCreateMethod = HttpClientAPI.getHttpClientBuilderSetDefaultRequestConfigMethod(HttpClientBuilderCreateMethod, requestConfigObject);
       // The factory is added only when SSL setup produced one; it is set on every request except
       // file URLs.
       if(SSLConnectionSocketFactoryObj != null)
       {
         HttpClientBuilderCreateMethod = HttpClientAPI.getHttpClientBuilderSetSSLSocketFactoryMethod(HttpClientBuilderCreateMethod, SSLConnectionSocketFactoryObj);
       }

       httpClientObj = HttpClientAPI.getHttpClientBuilderBuildMethod(HttpClientBuilderCreateMethod);
       
       if(cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Complete httpClientBuilder with URL = "+reqUrl);       

       int retry = 0;
       try
       {
          // The null context is allowed here when no credentials were configured.
          response = HttpClientAPI.getCloseableHttpClienExecuteMethod(httpClientObj, requestType1, context);

          statusCode = (Integer) HttpClientAPI.getStatusLineGetStatusCodeMethod(HttpClientAPI.getCloseableHttpResponseGetDeclaredMethod(response));

          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Response status code (" +statusCode+") for URL = "+reqUrl);

          // The elapsed time covers placeholder filling, SSL setup and client building as well as
          // the network call. For example, a start of 1000 and an end of 1250 give 250.
          respTime = System.currentTimeMillis() - respTime;
          
          //calculate counter for response time in all attempts
          minUrlRespVal = Math.min(minUrlRespVal, respTime);
          urlRespcount++;
          urlRespSumTime += respTime;
          
          // Example: earlier samples 100 and 300 with a new one of 350 give max 350, count 3, sum
          // 750, and a logged average of 250.
          if(respTime > maxUrlRespVal)  //check for max response time
          {
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "sendRequestToServer", "", "", "Max time of getting response increased from "+maxUrlRespVal +", to "+respTime + ", average time ="+urlRespSumTime/urlRespcount +", min time ="+minUrlRespVal);
          
            maxUrlRespVal = respTime; //set new max value
          }
          
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "sendRequestToServer", "", "", "URL response time complexity: max time = " + maxUrlRespVal + ", average time = "+urlRespSumTime/urlRespcount +", min time = "+minUrlRespVal);

          if (statusCode == 200)
          {
            Object entity = HttpClientAPI.getCloseableHttpResponseGetEntityMethod(response);

            // The whole entity is read into memory as one string before the response is closed.
            respContent = (String) HttpClientAPI.getEntityUtilsToStringMethod(entity);

            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Response content length (" +respContent.length()+") for URL = "+reqUrl);

            //token URL responses carry the token itself, so they are not logged
            if(cmonLog.debugLevel >= CmonLog.TRACE && !useTokenUrl)
              cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Response content = "+respContent);

            // An empty body is turned into null, so callers see the same value as for a failure.
            if (respContent == null || respContent.equals(""))
              respContent = null;
          }
          else
          {
            // Any status other than 200, including other 2xx codes, is treated as a failure; both
            // finally blocks still close the response and the client before null is returned.
            String eventString = "Bad Response status code (" +statusCode+ ") for URL = "+reqUrl+", CloseableHttpResponseObj = "+response;
            logEvent("Critical", eventString);
            return null;
          }
       }
       finally
       {
         try {
           // The response is closed in this inner finally so it is released even when reading the
           // entity throws.
           if (response != null)
             ((Closeable) response).close();
         } catch(Exception e) {
           cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception occured while closing httpResponse. Exception = ", e);
         }
         
         response = null;
       }
      }
    catch (InstantiationException e)
    {
      // Each catch only logs; the method then returns respContent, which is still null unless the
      // body had already been read.
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception occur while create an instance of a class using the newInstance method for URL ("+reqUrl+") Exception: ", e);
    }
    catch (IllegalAccessException e)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception occur while currently executing method does not have access to the definition of the specified class, field, method or constructor for URL ("+reqUrl+") Exception: ", e);
    }
    catch (IllegalArgumentException e)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception occur while passed an illegal or inappropriate argument for URL ("+reqUrl+") Exception: ", e);
    }
    catch (InvocationTargetException e)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception occur while try to invoke a method or constructor that throws an underlying exception itself for URL ("+reqUrl+") Exception: ", e);
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "URL ("+reqUrl+") Exception: ", e);
    }
    finally
    {
      try {
        // The client is closed on every path, including the early return for file URLs, where it
        // is still null.
        if (httpClientObj != null)
          ((Closeable) httpClientObj).close();
      } catch(Exception e) {
        cmonLog.stackTraceLog(className, "sendRequestToServer", "", "", "Exception occured while closing httpClient. Exception = ", e);
      }
      
      httpClientObj = null;
    }
    return respContent;
  }

  /**
   * Reads the whole file as the response text; on a missing or unreadable file it logs and returns
   * "".
   */
  private String readResponseFromFilePath(String filePath) 
  {
    String content = "";
    cmonLog.debugLog(className,  "readResponseFromFilePath", "", "", "Method Called.");
    
    try (FileReader fileReader = new FileReader(filePath);
         BufferedReader bufferReader = new BufferedReader(fileReader))
    {
      StringBuilder stringBuilder = new StringBuilder();
      String line;

      // readLine drops line endings, so the lines are joined with nothing between them; for
      // example "a\nb" becomes "ab".
      while ((line = bufferReader.readLine()) != null) {
          stringBuilder.append(line);
      }

      content = stringBuilder.toString();
    } 
    catch(FileNotFoundException e) 
    {
      cmonLog.stackTraceLog(className,  "readResponseFromFilePath", "", "", "Exception Occured as File not found at given path - ",e);
    } 
    catch(IOException e) 
    {
      cmonLog.stackTraceLog(className,  "readResponseFromFilePath", "", "", "Exception Occured while reading the file - ",e);
    }

    return content;
  }

  /**
   * Builds the socket factory from the configured store files, limited to TLSv1, TLSv1.1 and
   * TLSv1.2 and using the library's default hostname verifier. Each store is loaded only when both
   * its file and its password are set.
   */
  private void setTrustAndKeyStore(String baseUrl) 
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLogAlways(className, "setTrustAndKeyStore", "", "", "Method called for baseURL = "+baseUrl);

    try
    {
      Object sslcontextBuilder = HttpClientAPI.getSSLContextBuilderCreateMethod();

      if(keystoreFile != null && keystorePassword != null)
      {
        sslcontextBuilder = HttpClientAPI.getSSLContextBuilderLoadTrustMaterialMethod(sslcontextBuilder, new File(keystoreFile), keystorePassword.toCharArray(), HttpClientAPI.getTrustSelfSignedStrategyObject());
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "setTrustAndKeyStore", "", "", "Setting keystore for ssl. Keystore path = "+keystoreFile);
      }

      if(truststoreFile != null && truststorePassword != null)
      {
        sslcontextBuilder = HttpClientAPI.getSSLContextBuilderLoadKeyMaterialMethod(sslcontextBuilder, new File(truststoreFile), truststorePassword.toCharArray(), null);

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "setTrustAndKeyStore", "", "", "Setting clientstore for ssl. Clientstore path = "+truststoreFile);
      }

      SSLConnectionSocketFactoryObj = HttpClientAPI.getSSLConnectionSocketFactoryObject(HttpClientAPI.getSSLContextBuilderBuildMethod(sslcontextBuilder), new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"}, null, HttpClientAPI.getSSLConnectionSocketFactoryGetDefaultHostnameVerifierMethod());
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setTrustAndKeyStore","", "", "Exception occur while setting ssl. Exception - " ,e);
    }
  }
  
  /**
   * Adds each "Name:value" entry of the chosen header list to the request builder and returns the
   * builder; if an exception occurs, the builder is returned as it stood at that point.
   */
  private Object setRequestHeaders(GenericRestConfiguration genericConfig, boolean isTokenURL, Object requestType, String baseURL)
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLogAlways(className, "setRequestHeaders", "", "", "Method called for baseURL = "+baseURL+". Is this TokenURL = "+isTokenURL);
       
    try
    {
      List<String> headers;
      
      // Token requests fall back to the URL headers when no token headers are configured.
      if(isTokenURL && genericConfig.getTokenRequestHeaders() != null)
        headers = genericConfig.getTokenRequestHeaders();
      else
        headers = genericConfig.getURLHeadersList();

      //code snippet for setting headers for baseURL
      if(headers != null)
      {
        for(String token : headers)
        {
          // Splits at the first colon only, so "Accept: text/plain" gives the name "Accept" and
          // the value " text/plain" with its leading space.
          String[] half = token.split(":",2);
          
          // Entries without a colon are skipped silently.
          if(half.length > 1)
          {
            requestType = HttpClientAPI.getRequestBuilderSetHeaderMethod(requestType, half[0], half[1]);
          }
        }

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLogAlways(className, "setRequestHeaders",  "", "", "Successful set headers for baseURL = "+baseURL+", baseURL headers = "+headers);
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "setRequestHeaders", "", "", "Exception occur while setting url request headers. Headers = "+hostHeader+", Exception = ",e);
    }
    return requestType;
  }

  /**
   * Fills time placeholders from the given timestamp. With respTime 100000, timeDelay 5000 and
   * interval 60000, $start_time becomes 35000 and $end_time becomes 95000.
   */
  private String checkAndUpdateURL(String requestUrl, long respTime) 
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLogAlways(className, "checkAndUpdateURL", "", "", "Method called for baseURL = "+requestUrl);

    // The presence check looks for the braced form, but the replacement matches the $start_time
    // text; $end_time below works the same way, and both checks are case-sensitive.
    if (requestUrl.indexOf("{$start_time}") != -1)
    {
      requestUrl = requestUrl.replaceAll("\\$start_time", Long.toString(respTime - timeDelay - interval));
      
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "checkAndUpdateURL", "", "", "$start_time updated in baseURL. start_time = " + respTime + ", updated start_time = " + (respTime - timeDelay - interval));
    }
    
    if (requestUrl.indexOf("{$end_time}") != -1)
    {
      requestUrl = requestUrl.replaceAll("\\$end_time", Long.toString(respTime - timeDelay));
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "checkAndUpdateURL", "", "", "$end_time updated in baseURL. end_time = "+(respTime - timeDelay));
    }
    
    // Only the interval placeholder ignores case, so "{$INTERVAL}" is matched by the lower-cased
    // check and by the (?i) replacement.
    if(requestUrl.toLowerCase().indexOf("{$interval}") != -1)
    {
      requestUrl = requestUrl.replaceAll("(?i)\\$interval", Long.toString(interval));
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "checkAndUpdateURL", "", "", "$interval updated in baseURL. interval = "+interval);
    }
    
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLogAlways(className, "checkAndUpdateURL", "", "", "Updated baseURL = "+requestUrl);

    return requestUrl;
  }
  
  /**
   * Decodes the chosen body, fills its placeholders, sets it as the request entity and adds JSON
   * Accept and Content-type headers.
   */
  private Object getAndSetRequestBody(GenericRestConfiguration genericConfig, boolean isTokenURL, long respTime, Object requestType, String baseURL)
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLogAlways(className, "getAndSetRequestBody", "", "", "Method called for baseURL = "+baseURL+". Is this tokenURL = "+isTokenURL);
    
    Object reqBodyEntity = null;
    
    try
    {
      String reqBody;
      
      // URL-decoding turns "%7B%24end_time%7D" into "{$end_time}" and '+' into a space, so the
      // placeholder checks below run on the decoded text.
      if(isTokenURL)
        reqBody = URLDecoder.decode(genericConfig.getTokenRequestBody(), "UTF-8");
      else
        reqBody = URLDecoder.decode(genericConfig.getURLRequestBody(), "UTF-8");
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "getAndSetRequestBody", "", "", "After decoding RequsetBody = "+reqBody);
      
      if(reqBody.indexOf("{$start_time}") != -1)
        reqBody = reqBody.replaceAll("\\$start_time", Long.toString(respTime - timeDelay - interval)); 
      
      if(reqBody.indexOf("{$end_time}") != -1)
        reqBody = reqBody.replaceAll("\\$end_time", Long.toString(respTime - timeDelay));
      
      if(reqBody.toLowerCase().indexOf("{$interval}") != -1)
        reqBody = reqBody.replaceAll("(?i)\\$interval", Long.toString(interval));
      
      // Unlike the other placeholders, $tzone needs no braces and is replaced by the JVM's default
      // time zone ID, for example "UTC".
      if(reqBody.indexOf("$tzone") != -1)
        reqBody = reqBody.replaceAll("\\$tzone", Calendar.getInstance().getTimeZone().getID());
        /**
         * The JSON body is wrapped in a String Entity, which is then set on the
         * request builder passed in for the respective request method.
         */
      reqBodyEntity = HttpClientAPI.getStringEntityObject(reqBody);
      
      requestType = HttpClientAPI.getRequestBuilderSetEntityMethod(requestType, reqBodyEntity);
      
      requestType = HttpClientAPI.getRequestBuilderSetHeaderMethod(requestType, "Accept", "application/json");
      
      requestType = HttpClientAPI.getRequestBuilderSetHeaderMethod(requestType, "Content-type", "application/json");

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "getAndSetRequestBody", "", "", "RequestBody set successfully for baseURL = "+baseURL);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getAndSetRequestBody","", "", "Exception occur while setting url request body. baseURL = "+baseURL+", Exception = ",e);
    }

    return requestType;
  }

  /**
   * Copies into genericConfig only the monitor fields that are non-null and non-empty, so unset
   * fields keep the configuration's own values.
   */
  private void setGenericRestConfig(GenericRestConfiguration genericConfig) 
  {
    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLogAlways(className, "setGenericRestConfig", "", "","Method called.");
    
        //This code will set variables of this monitor in genericConfig object
        if (reqType != null && !reqType.equals(""))
          genericConfig.setUrlRequestType(reqType);

        if (reqBody != null && !reqBody.equals(""))
          genericConfig.setURLRequestBody (reqBody);

        if (userName != null && !userName.equals(""))
        {
          genericConfig.setUserName(userName);
          // The password is copied together with a non-empty user name even when it is null.
          genericConfig.setPassword(password);
        }

        if (hostHeader != null && !hostHeader.equals(""))
        {
          // The header string is split on every comma, so "Accept:a,b" becomes "Accept:a" and "b",
          // and setRequestHeaders then skips "b" because it has no colon.
          genericConfig.setURLHeadersList(Arrays.asList(hostHeader.split(",")));
        }

        if (tokenReqType != null && !tokenReqType.equals(""))
          genericConfig.setTokenRequestType(tokenReqType);

        //similarly, if tokenUsername and password is present, set it
        if (tokenUserName != null && !tokenUserName.equals(""))
        {
          genericConfig.setTokenUserName(tokenUserName);
          genericConfig.setTokenPassword(tokenPassword);
        }

        if (tokenReqBody != null && !tokenReqBody.equals(""))
          genericConfig.setTokenRequestBody(tokenReqBody);

        if (tokenReqHeaders != null && !tokenReqHeaders.equals(""))
          genericConfig.setTokenRequestHeaders(Arrays.asList(tokenReqHeaders.split(",")));

        //finally, if token argument is there, set the token argument
        if (tokenArgument != null && !tokenArgument.equals(""))
          genericConfig.setTokenArgument(tokenArgument);
        
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLogAlways(className, "setGenericRestConfig", "", "", "Setting GenericRestConfiguration = "+genericConfig);
  }


  /**
   * Parses text whose top level is an array; null, blank, malformed text or a top-level object is
   * logged and gives null.
   */
  public JSONArray getJSONArray(String response)
  {
    try
    {
      if((response == null) || (response.trim().equals("")))
      {
        cmonLog.errorLog(className, "getJSONArray","","","response is null or empty.");
        return null;
      }

      JSONParser parser = new JSONParser();

      // A top-level object fails this cast, and the catch turns the failure into null.
      JSONArray jsonObject= (JSONArray) parser.parse(response);

      return jsonObject;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"getJSONArray","", "","caught exception in converting json array", e);

      return null;
    }

  }
  /**
   * Goes through the single-URL overload, so token-request rules apply. Unlike getJSONObject, a
   * ParseException, or a failed cast when the top level is an array, is not caught here and
   * reaches the caller.
   */
  public JSONObject getJSONObjectFromURL(String url)throws ParseException
  {
    String response = sendRequestToServer(url);

    if (response == null || response.equals(""))
    {
      cmonLog.errorLog(className, "getJSONObjectFromURL","","","Response is empty/incorrect for URL = "+url);
      return null;
    }
      JSONParser parser = new JSONParser();

      JSONObject jsonObject= (JSONObject) parser.parse(response);
      
      if (jsonObject == null || jsonObject.isEmpty())
      {
        cmonLog.errorLog(className, "getJSONObjectFromURL","","","Response JSON is empty/incorrect for URL = "+url);
        return null;
      }

      return jsonObject;
  }

  /**
   * Parses text whose top level is an object; null, blank, malformed text or a top-level array is
   * logged and gives null.
   */
  public JSONObject getJSONObject(String response)
  {
    try
    {
      if((response == null) || (response.trim().equals("")))
      {
        cmonLog.errorLog(className, "getJSONObject","","","response is null or empty.");
        return null;
      }

      
      JSONParser parser = new JSONParser();
      JSONObject jsonObject= (JSONObject) parser.parse(response);
      
      return jsonObject;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className,"getJSONObject","", "","caught exception in converting json array", e);

      return null;
    }
  }

}
