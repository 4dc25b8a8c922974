/*
 * Polls a remote analytics API on a fixed interval and turns its answers into numbered monitoring
 * vectors, which it writes as text lines to the client stream. parseOption fills the connection,
 * naming and filter settings. runOnce then loops: it asks the configuration object for a bearer
 * token, builds the request URL with a time window that moves forward by one interval per call,
 * and hands off to printData. printData fetches either JSON stats (by API or by status code) or an
 * XML deployment list, parses it into models keyed by vector name, and writes one line per vector.
 * Vector ids in indexResultMap and miss counts in occuranceCountVecMap persist across samples, so
 * a vector that stops reporting first gets NaN lines and later a DELETE_VECTOR message.
 */
package com.dorrerio.monitoring.apigee;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Extends cm_generic_monitor and reads inherited state throughout, including interval,
 * maxRetryConnection, currRetry, strVectorSeparator, cmonLog and outToClient. One instance handles
 * one stats type for one organization and environment.
 */
public class cm_apigee_stats extends cm_generic_monitor 
{
  /**
   * Values accepted for -s/--statsName. getMetricRequestURL and sendRequestToServer compare them
   * ignoring case, and the choice decides whether the response is read as an XML stream
   * (deployment) or as a JSON string (the two stats types).
   */
  private static String DEPLOYMENT = "deployment";
  private static String API_STATS = "serviceByAPI";
  private static String HTTP_SERVICE_STATS = "serviceByStatusCode";
  /**
   * Base of every request URL; getMetricRequestURL appends the organization, the environment and a
   * path that depends on the stats type.
   */
  private static String APIGEE_PREFIX_URL = "https://api.enterprise.apigee.com/v1/organizations/";
  /**
   * Requests 18 aggregates per row. getAndSetApiServicesStats matches each returned metric by this
   * exact name, so a name added here is ignored unless a matching branch is added there, and a
   * name removed here leaves that model field at its default.
   */
  private String SELECT_QUERY = "select=sum(message_count),avg(total_response_time),min(total_response_time),max(total_response_time),avg(target_response_time),sum(is_error),avg(request_processing_latency),min(request_processing_latency),max(request_processing_latency),sum(request_processing_latency),avg(response_processing_latency),min(response_processing_latency),max(response_processing_latency),sum(response_processing_latency),avg(cache_hit),min(cache_hit),max(cache_hit),sum(cache_hit)";
  //APIGEE_PREFIX_URL + Organization Name + /environments/ + Environment Name + /stats/ + name + '?_optimized=js&' + SELECT_QUERY + timeInformation

  private String baseURLPath = "";
  /**
   * Organization and environment from -o and -e. Both are mandatory, and both appear in the URL
   * path and, as ORG-ENV, at the start of every JSON vector name.
   */
  private String orgName = "";
  private String envName = "";
  private String username = "";
  private String password = "";
  private String proxyUserName = "";
  private String proxyPassword = "";
  /**
   * Host and port split from -U host:port. While proxyIP stays empty, requests are opened without
   * a proxy.
   */
  private String proxyIP = "";
  private int proxyPort = 0;
  /**
   * Raw -s value. It selects the URL form and the response type. Only the exact spelling
   * serviceByAPI turns on operation and Overall vectors, because that check uses equals rather
   * than equalsIgnoreCase.
   */
  private String statsType = "";
  
  /**
   * Value of -F with spaces turned into '+', appended as &filter=; an empty string adds nothing.
   */
  private String urlFilter = "";
  /**
   * prevTime is the end of the last requested window and becomes the start of the next one;
   * currentTime is that next end.
   */
  private Date prevTime = null;
  private Date currentTime = null;
  /**
   * Lag in milliseconds from -m, which is given in minutes. It is subtracted from the first window
   * so data is asked for somewhat in the past; it is 0 when the option is absent or unparsable.
   */
  private long delayInterval = 0;
  /**
   * True until a sample succeeds, and set again after a token failure, so that updateUrlTime
   * restarts the window from the current clock instead of continuing from prevTime.
   */
  private boolean isFirstTime = true;
  /**
   * Optional prefix placed, with the separator, in front of every vector name. -X NOPREFIX leaves
   * it empty, and printData then skips it.
   */
  private String vecPrefix;
  /**
   * Cleared by -O 0. When it is set and the dimension has more than one part, serviceByAPI
   * produces per-operation vectors plus per-API and org-wide Overall vectors.
   */
  private boolean overallFlag = true;
  /**
   * Comma-separated stats dimensions placed in the serviceByAPI URL path. The first identifier
   * value of each row is read as the API name; with two or more parts, the second is read as the
   * operation name.
   */
  private String dimension = "apiproxy,operation_name";

  /**
   * Holds the token URL, credentials, proxy settings and vector persist count, and supplies the
   * bearer token on each loop.
   */
  private ApigeeTxConfiguration configuration = null;
  /**
   * Tier and Server from -a and -S, both mandatory; printData puts them in front of each vector
   * name.
   */
  private String Tier = "";  
  private String Server = "";  

  /**
   * Models for the current sample, keyed by vector name without Tier, Server or prefix. printData
   * clears it before each fetch, and the JSON parsing fills it.
   */
  private HashMap<String, ApigeeApiServiceModel> dataMap = new HashMap<String, ApigeeApiServiceModel>();
  /**
   * Maps a full vector name to the numeric id sent to the client. It is kept across samples so
   * that a known vector is sent as id|data; an entry is removed only when a DELETE_VECTOR is
   * issued for it.
   */
  private HashMap<String, Integer> indexResultMap = new HashMap<String, Integer>();
  /**
   * Per-vector count of consecutive samples in which a known vector was missing; it goes back to 0
   * when the vector reports again or is deleted.
   */
  private HashMap<String, Long>occuranceCountVecMap = new HashMap<String, Long>();  
 
  /**
   * Next vector id, starting at 0. It only grows, so a deleted vector that comes back gets a new
   * id rather than its old one.
   */
  private int count;
  
  //flag used to keep check on password. Either password is encrypted or not.
  private boolean isPasswordEncrypted = false;

  //Maintain overall data for overall 
  private ArrayList<ApigeeOverallDataModel> overallApiRespMsgArr = new ArrayList<ApigeeOverallDataModel>();
  /**
   * Both overall accumulators are filled by setWeightedAvg during one parse and cleared by
   * setOverallApiData at the end of it, so they hold one sample's data at a time. The list gathers
   * every operation's averages and message counts; the map holds the per-API Overall models.
   */
  private HashMap<String, ApigeeApiServiceModel> overallApiMap = new HashMap<String, ApigeeApiServiceModel>();

  /**
   * Consulted only for the sample count that decides whether SAMPLE_BEGIN and SAMPLE_END wrap the
   * output; while it is null, neither is sent.
   */
  private MonParameters monParam = null;
  /**
   * Inbound constructor. Parameters and the output stream come from the Server object. The log
   * file names are set before configureLogsAndParam receives those parameters, and the
   * configuration is created last, from cmonUtils and cmonLog.
   */
  public cm_apigee_stats(Server server)
  {
    className = "cm_apigee_stats";
    debugLogfileName = "cm_apigee_stats_debug";
    errorLogfileName = "cm_apigee_stats_error";
    this.server = server;
    newMonParam = this.server.monParameters;
    configureLogsAndParam(this.server.monParameters);
    this.outToClient = server.outTOClient;
    configuration = new ApigeeTxConfiguration(cmonUtils, className, cmonLog);
    cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }
  
  /**
   * No-argument constructor used by main. configureLogsAndParam gets null here; main supplies
   * outToClient and the arguments afterwards.
   */
  public cm_apigee_stats()
  {
    super();
    className = "cm_apigee_stats";
    debugLogfileName = "cm_apigee_stats_debug";
    errorLogfileName = "cm_apigee_stats_error";
    configureLogsAndParam(null);
    configuration = new ApigeeTxConfiguration(cmonUtils, className, cmonLog);
  }

  /**
   * Outbound constructor. Parameters come from the MonitorExecutor, which is also kept for the
   * error reports sent through Utils.logErrorMsg.
   */
  public cm_apigee_stats(MonitorExecutor executor)
  {
    className = "cm_apigee_stats";
    debugLogfileName = "cm_apigee_stats_debug";
    errorLogfileName = "cm_apigee_stats_error";
    this.executor = executor;
    newMonParam = this.executor.getMonParameters();
    configureLogsAndParam(this.executor.getMonParameters());
    configuration = new ApigeeTxConfiguration(cmonUtils, className, cmonLog);
    cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + newMonParam.cmdArgs);
  }
  
    /**
     * Reports a parse or fatal error under code ERR_PARSE and closes the monitor. In parseOption's
     * mandatory checks it is followed by return false, so the loop is not started.
     */
    @Override
  public void usage(String err) {
    Utils.logErrorMsg(className, outToClient, "ERR_PARSE", err, executor, cmonLog);
    closeMonitor((byte)0); // Calling superclass's closeMonitor
  }
  
  /**
   * Sets baseURLPath for the current statsType. For both stats types it takes one time window from
   * updateUrlTime, so every call moves the window forward. Example for serviceByAPI with the
   * default dimension: prefix +
   * ORG/environments/ENV/stats/apiproxy,operation_name?_optimized=js&accuracy=100&select=...&realtime=true&timeRange=FROM~TO&timeUnit=day.
   */
  private void getMetricRequestURL(){
    if(cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Method Called.");
    try {  
      if(API_STATS.equalsIgnoreCase(statsType)){
        baseURLPath = APIGEE_PREFIX_URL + orgName + "/environments/" + envName
                + "/stats/" + dimension + "?_optimized=js&accuracy=100&" + SELECT_QUERY
                + "&realtime=true&timeRange=" + updateUrlTime() + "&timeUnit=day";
        if(cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Api stats Url is - " + baseURLPath);
        
      }else if(HTTP_SERVICE_STATS.equalsIgnoreCase(statsType)){
        // Status-code stats use the fixed dimension response_status_code, so the first identifier
        // value of each row is a status code, and it becomes the last part of the vector name.
        baseURLPath = APIGEE_PREFIX_URL + orgName + "/environments/" + envName
                + "/stats/" + "response_status_code" + "?_optimized=js&accuracy=100&" + SELECT_QUERY
                + "&realtime=true&timeRange=" + updateUrlTime() + "&timeUnit=day";
        if(cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Response code stats Url is - " + baseURLPath);
      
      }else if(DEPLOYMENT.equalsIgnoreCase(statsType)){
        // Deployment requests name one fixed API proxy and carry no time range, so updateUrlTime
        // is not called and the window does not advance for this type.
        baseURLPath = APIGEE_PREFIX_URL + orgName + "/environments/" + envName
                + "/apis/OAuth3-2legged/deployments";
        if(cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Response code stats Url is - " + baseURLPath);
      }
      else{
        // An unknown -s value is detected only here, at the first URL build, not in parseOption.
        // The monitor is closed, and baseURLPath is not reassigned.
        cmonLog.errorLog(className, "getMetricRequestURL", "", "", "Invalid stats type = " + statsType + ", request url is not created");
        closeMonitor();
      }
      
      // The filter is joined with & because both stats URLs already carry a query string.
      // parseOption refuses -F together with the deployment type.
      if(!"".equals(urlFilter)){
        baseURLPath += "&filter=" + urlFilter;
        if(cmonLog.debugLevel >= 1) cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Url after applying filter is - " + baseURLPath);
      }
      
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Request URL = " + baseURLPath);
      
    }catch(Exception e){
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getMetricRequestURL", "", "", "Unknown Request = " + baseURLPath);
      cmonLog.stackTraceLog(className, "getMetricRequestURL", "", "", "Exception - ", e);
    }
  }
  
  /*
   * time range should be format like this:
   * timeRange=02/01/2015+06:00:00~02/01/2015+07:30:00
   * */
  private String updateUrlTime(){
    // Returns FROM~TO for the next window and advances prevTime. The first call starts at now
    // minus the delay; each later call starts exactly where the previous one ended, so successive
    // windows are contiguous. Example with interval 60000 ms and -m 5 at clock time T: the first
    // range is T-300000 ~ T-240000 and the next is T-240000 ~ T-180000.
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateUrlTime", "", "", "Method Called.");
    String urlParam = "";
    try{
      if(!isFirstTime){
        // Later windows are computed from prevTime, not from the clock, so they stay contiguous
        // even when a loop runs late. After a failed sample, the next call still moves on to the
        // following window.
        currentTime = new Date(prevTime.getTime() + interval);
        urlParam = convertDateToString(prevTime) + "~" + convertDateToString(currentTime);
        if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateUrlTime", "", "", "Time Ranges get is :- " + urlParam);
        // prevTime must move to the new end here; otherwise the next call would request the same
        // window again.
        prevTime = currentTime;
      }else{
        //here we are taking the delay time which is available with -m option.
        //default value is 0.
        prevTime = new Date(System.currentTimeMillis() + interval - delayInterval);
        // Both ends of the first window are shifted back by delayInterval. prevTime already holds
        // the end, so the next call continues from it.
        urlParam = convertDateToString(new Date(System.currentTimeMillis() - delayInterval)) + "~" + convertDateToString(prevTime);
        if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateUrlTime", "", "", "Time Ranges get is for first sample :- " + urlParam);
      }
      
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "updateUrlTime", "", "", "Exception - ", e);
    }
    // If an exception occurs, urlParam stays empty, and the URL gets an empty timeRange.
    return urlParam;
  }
  
  /*
   * Format of date come : 02/01/2015 06:00:00
   * So from this format we are get as : 02/01/2015+06:00:00
   * */
  public String convertDateToString(Date dateObj){
    // Formats in UTC as MM/dd/yyyy HH:mm:ss and then replaces the single space with '+'. A new
    // SimpleDateFormat is made on each call because that class must not be shared between threads.
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "convertDateToString", "", "", "method called.");
    String dateStr = "";
    try {
      
      DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      // UTC is set explicitly, so the window boundaries do not depend on the host's default time
      // zone.
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      dateStr = dateFormat.format(dateObj);
      dateStr = dateStr.replace(" ", "+");
      
    } catch (Exception e) {
      // Any formatting failure, such as a null date, yields an empty string rather than an
      // exception.
      dateStr = "";
    } 
    return dateStr;
  }  
  
  /**
   * Runs before every request and replaces the JVM-wide default SSL socket factory with one from a
   * context initialised with the default key managers, default trust managers and a SecureRandom.
   * It affects every later HttpsURLConnection in the process, not only this monitor's.
   */
  private void doSslHandshake(){
    try{
      // Install an SSL context that uses the default trust store and hostname verification
      try{
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      }catch(Exception e){
        cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - " , e);
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - " , e);
    }

  }
  
  /**
   * Opens a connection to baseURLPath with the bearer token. It returns the body as a String for
   * the two stats types, an open InputStream for the deployment type, or null for a non-200 status
   * or any exception. printData treats null as a failed sample and is responsible for closing the
   * deployment stream.
   */
  public Object sendRequestToServer(String accessToken){
    int c = 0;
    HttpURLConnection httpConnection = null;
    InputStream in = null;
    String cookie = "";
    try{
      URL url = new URL(baseURLPath);
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "sendRequestToServer", "", "", "Making connection using URL = " + baseURLPath);
      URLConnection connection = null;
      Object obj = null;
      //sslHandshake
      doSslHandshake();
      // With a proxy configured, installs a process-wide Authenticator that answers only proxy
      // challenges. It uses the -N user and the -T password, decrypted through cmonUtils when -E
      // was given.
      if(!proxyIP.equals("")){
        if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "sendRequestToServer", "", "", "ProxyIP is = " + proxyIP + ", Proxy Port is = " + proxyPort + ", Proxy Username = " + proxyUserName);
        Authenticator.setDefault(new Authenticator()
                {
                  @Override
                  public PasswordAuthentication getPasswordAuthentication() {
                    // Returning null for any challenge that is not from a proxy means the server
                    // sees only the Authorization header set below.
                    if (getRequestorType() != RequestorType.PROXY) return null;
                    if (isPasswordEncrypted) {
                      return new PasswordAuthentication(proxyUserName, cmonUtils.decryptText(proxyPassword).toCharArray());
                    } else {
                      return new PasswordAuthentication(proxyUserName, proxyPassword.toCharArray());
                    }
                  }
                });

        // HTTP proxy at proxyIP:proxyPort, as parsed from -U.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIP, proxyPort)); 
        connection = (HttpURLConnection) url.openConnection(proxy);
      } 
      else
        connection = url.openConnection();

      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "sendRequestToServer", "", "", "Successfully connected using URL = " + baseURLPath + ", Now going to Set Access Token");
      // The token is sent as a bearer Authorization header. runOnce skips printData, and so this
      // call, whenever no token was obtained.
      connection.setRequestProperty("Authorization", "Bearer " + accessToken);
      connection.setDoInput(true);
      connection.setUseCaches(false);

      // An https or http URL yields an HttpURLConnection. Any other kind returns null, which
      // printData counts as a failed sample.
      if (connection instanceof HttpURLConnection) {
        //Has to be true for all instances of HttpURLConnection
        httpConnection = (HttpURLConnection)connection;
      } 
      else
        return null;

      // Redirects are not followed, so a 3xx answer reaches the status check below and is reported
      // as a bad response code.
      httpConnection.setInstanceFollowRedirects(false); // Make sure auto redirect is off
      cookie = httpConnection.getHeaderField("Set-Cookie");

      String backendLocation = httpConnection.getHeaderField("Backend-Location");

      // The request goes out on the first of these header or status reads; any I/O failure there
      // lands in the catch below.
      int respCode = httpConnection.getResponseCode();
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response status code is = " + respCode);
      if(respCode == HttpURLConnection.HTTP_OK){
        in = connection.getInputStream();     
        // Stats bodies are read fully into a String here. Each chunk is decoded with the platform
        // default charset.
        if((API_STATS.equalsIgnoreCase(statsType) || HTTP_SERVICE_STATS.equalsIgnoreCase(statsType))){
          byte[] buffer=new byte[1024];
          StringBuffer sb = new StringBuffer("");
          int nread=0;
          // Reads 1024-byte chunks until read returns -1 at the end of the stream.
          while((nread = in.read(buffer))!=-1){
            String temp = new String(buffer, 0, nread);
            sb.append(temp);
          }
          in.close();
          String fileContent = sb.toString(); 
          if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content (String) = " + fileContent);
          return fileContent.toString();
        }
      }else{
        //its not proper response code. So alert here properly
        logEvent("Critical", "bad Response code :" + respCode + " from URL:" + baseURLPath);
      }

      // Reached for a 200 deployment response, which returns the open stream, and for any non-200
      // status, where in is still null and printData therefore counts the sample as failed.
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "sendRequestToServer", "", "", "Response content (Input stream) = " + in);
      //here we are returning deployment data as input stream.
      return in;
    }catch(Exception e){
      // URL, connection and read errors are logged as critical events and also yield null.
      logEvent("Critical", "URL = " + baseURLPath + ", Exception = " + e);
      return null;
    }
  }

  /*
   * Deploymemnt/
   * cluster: value that you receive here is environment
   * routerCount or MpCount: Here we are maintaining count for server created in a particular environment(region) 
   * 
   * Right now we are sending router and message-processor count. Cluster is not sent currently.
   * */

  private HashMap<String, ApigeeDeploymentModel>getDataFromXml(InputStream is){
    // Counts servers per region from the deployment XML. For each Region under Server/Pod, it adds
    // one to that region's router or message-processor count, using the Type at the same list
    // position. It returns null if parsing fails; printData then sends nothing for the sample but
    // does not count a failure.
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getDataFromXml", "", "", "method called.");
    HashMap<String, ApigeeDeploymentModel> dataMap = new HashMap<String, ApigeeDeploymentModel>();
    List<Node> serverRegionList = null;
    try {
      // External general and parameter entities and external DTD loading are switched off before
      // the response body is read.
      SAXReader reader = new SAXReader();
      // Do not resolve external entities or DTDs from the response
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document document = reader.read(is);
      Element rootElement = document.getRootElement();
      if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getDataFromXml", "", "", "Root element :" + rootElement.getName());
      // The two XPath lists are paired by index, so the i-th Region must belong to the same Server
      // as the i-th Type. A Type list shorter than the Region list throws, which is caught and
      // returns null.
      serverRegionList = document.selectNodes("//APIProxyDeployment/Revision/Server/Pod/Region");
      List<Node> serverTypeList = document.selectNodes("//APIProxyDeployment/Revision/Server/Type");
      
      // Example: Regions [r1, r1, r2] with Types [router, message-processor, router] give r1 one
      // router and one message processor, and r2 one router. A region first seen with an unknown
      // Type gets no entry, so a later known Type for it is treated as its first.
      for(int i=0; i<serverRegionList.size(); i++){
        //count occurrences of a given node name
                
        if(dataMap.get(serverRegionList.get(i).getText()) == null){
          
          if(serverTypeList.get(i).getText().equalsIgnoreCase("router")){
            ApigeeDeploymentModel apigeeDm = new ApigeeDeploymentModel();
            apigeeDm.setRouterCount(1);
            dataMap.put(serverRegionList.get(i).getText(), apigeeDm);
          }else if(serverTypeList.get(i).getText().equalsIgnoreCase("message-processor")){
            ApigeeDeploymentModel apigeeDm = new ApigeeDeploymentModel();
            apigeeDm.setMessageProcessorCount(1);
            dataMap.put(serverRegionList.get(i).getText(), apigeeDm);
          }else{
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getDataFromXml", "", "", "Unreconginzed Type found into Server Node." + "Type is " + serverTypeList.get(i).getText());
          }
        }else{
          ApigeeDeploymentModel apigeeDm1 = new ApigeeDeploymentModel();
          apigeeDm1 = dataMap.get(serverRegionList.get(i).getText());
          if(serverTypeList.get(i).getText().equalsIgnoreCase("router")){
            apigeeDm1.setRouterCount((apigeeDm1.getRouterCount() + 1));
            dataMap.put(serverRegionList.get(i).getText(), apigeeDm1);
          }else if(serverTypeList.get(i).getText().equalsIgnoreCase("message-processor")){
            apigeeDm1.setMessageProcessorCount((apigeeDm1.getMessageProcessorCount()+1));
            dataMap.put(serverRegionList.get(i).getText(), apigeeDm1);
          }else{
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getDataFromXml", "", "", "Unreconginzed Type found into Server Node." + "Type is " + serverTypeList.get(i).getText());
          }
        }
      }
      // Keys are region names. Values hold both counts; a count stays at the model's default if
      // that server type never appeared in the region.
      return dataMap;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getDataFromXml", "", "", "Caught Exception:- getting exception in parsing xml data", e);
    }
    return null;
  }
  
  /**
   * Runs one sample: fetches the response, sends one line per vector to the client, then any NaN
   * and DELETE_VECTOR lines. It returns false for a missing or unparsable response or for an
   * exception, which runOnce counts as a retry; a deployment parse failure still returns true.
   */
  private boolean printData(String accessToken) {
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "printData", "", "", "Method Called.");
    try{
      // Add sample begin/end, only if more then 1 sample is expected.
      if (monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_BEGIN\n"); // sending Sample_begin,because we have to send data only after (multiple) samples have been collected.
  
      // dataMap must hold only this sample, so it is cleared before the fetch. Vectors absent from
      // this response are handled through getDeleteVectorsFromSample.
      dataMap.clear();
      // Collects the full names of the vectors reported in this sample; only the keys matter, and
      // every value is an empty string.
      HashMap<String, String> vectorMap = new HashMap<String, String>();
      Object response = sendRequestToServer(accessToken);
      // The comparison with an empty string catches an empty stats body as well as a null
      // response.
      if(response == null || response.equals("")){
        cmonLog.errorLog(className, "printData", "", "", "Response return is blank from given url." + baseURLPath + " so monitor will retry to max retry connection  = " + maxRetryConnection);
        return false;
      }

      // Depending on what is rturned, send appropriate messages etc.
      if(response instanceof InputStream){
        HashMap<String, ApigeeDeploymentModel> deploymentDataMap = null;
        // Deployment branch: one vector per region, named Tier SEP Server SEP region, where SEP is
        // the vector separator, with the prefix in front when it is set.
        deploymentDataMap = getDataFromXml((InputStream)response);
        ((InputStream)response).close();
        ApigeeDeploymentModel apigeeDm = null;
        
        // A null map from an XML failure sends nothing, not even NaN lines, and the method still
        // returns true.
        if(deploymentDataMap != null){
          for(Map.Entry<String, ApigeeDeploymentModel> map : deploymentDataMap.entrySet()){
            String env = map.getKey();
            apigeeDm = map.getValue();
            String vectorName = Tier + strVectorSeparator + Server + strVectorSeparator+ env;
            if(vecPrefix != null && !vecPrefix.equals("")){
              vectorName = vecPrefix + strVectorSeparator + vectorName;
            }
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "printData", "", "", "Vector name is :- " + vectorName);
            
            if (!vectorMap.containsKey(vectorName)) vectorMap.put(vectorName, ""); // Used for delete vector
            // The first line for a vector carries id:name so the receiver can bind the id; later
            // lines carry only the id. count++ hands out ids 0, 1, 2 in order of first sight.
            // Example: the first sample for region r1 sends 0:NAME|2 3, with the message-processor
            // count first and then the router count; the next sample sends 0|2 3.
            if(!indexResultMap.containsKey(vectorName)){
              indexResultMap.put(vectorName, count++);
              String result = indexResultMap.get(vectorName) + ":" + vectorName + "|" + apigeeDm.getMessageProcessorCount() + " " + apigeeDm.getRouterCount() + "\n";
              if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "printData", "", "", "Data as: " + result);
              sendData(result);
            }else {
              String result = indexResultMap.get(vectorName) + "|" + apigeeDm.getMessageProcessorCount() + " " + apigeeDm.getRouterCount() + "\n";
              if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "printData", "", "", "Data as: " + result);
              sendData(result);
            }
          }
          
          // apigeeDm is the last region's model. It is passed only so that missing vectors get
          // deployment-style NaN lines.
          String deleteVectorResult = getDeleteVectorsFromSample(vectorMap, apigeeDm);
          if(!deleteVectorResult.equals("")){
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage for " + deleteVectorResult);
            sendData(deleteVectorResult);
          }
        }
      }else if(response instanceof String){
        // A body that is not a JSON object gives null here, and parseJSONObjectAndGetData then
        // returns false.
        Object jsonObj = JSONToJava((String)response);
        ApigeeApiServiceModel  apiServiceModel = null;
        if(parseJSONObjectAndGetData(jsonObj)){
          Iterator<?> i1 = dataMap.entrySet().iterator();
          while (i1.hasNext()) 
          {
            Map.Entry<?,?> me1 = (Map.Entry<?, ?>) i1.next();
            String vectorName = (String) me1.getKey();
            apiServiceModel = dataMap.get(vectorName);
            
            // JSON vectors get the same Tier, Server and prefix treatment, in front of the
            // ORG-ENV-based name built during parsing.
            vectorName = Tier + strVectorSeparator + Server +strVectorSeparator + vectorName;

            if(vecPrefix != null && !vecPrefix.equals("")){
              vectorName = vecPrefix + strVectorSeparator + vectorName;
            }

            if (!vectorMap.containsKey(vectorName)) vectorMap.put(vectorName, ""); // Used for delete vector
            // Same id:name on first sight and id alone afterwards, with the model's printResult
            // text as the data.
            if(!indexResultMap.containsKey(vectorName)){
              indexResultMap.put(vectorName, count++);
              String result = indexResultMap.get(vectorName) + ":" + vectorName + "|" + apiServiceModel.printResult() + "\n";
              if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "printData", "", "", "Data as: " + result);
              sendData(result);
            }else {
              String result = indexResultMap.get(vectorName) + "|" + apiServiceModel.printResult() + "\n";
              if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "printData", "", "", "Data as: " + result);
              sendData(result);
            }
          } // while
        
          // apiServiceModel is the last model iterated and only selects the NaN line format. With
          // an empty dataMap it is null, so missing vectors get no NaN line, although their miss
          // counts still advance.
          String deleteVectorResult = getDeleteVectorsFromSample(vectorMap, apiServiceModel);
          if(!deleteVectorResult.equals("")){
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "printData", "", "", "Sending delete vector messsage " + deleteVectorResult);
            sendData(deleteVectorResult);
          }

        }else{
          // On a failed parse nothing is sent for this sample, not even NaN lines, and runOnce
          // counts a retry.
          cmonLog.errorLog(className, "printData", "", "", "Unable to fetch the data. May be data is not in JSON format so monitor will retry to max retry connection = " + maxRetryConnection);
          return false;
        }
        
      }else{
        cmonLog.errorLog(className, "printData", "", "", "Unable to get JSON fetch ");
        usage("Unable to get JSON data");
      }
    } catch (Exception e) {
      // Any exception, including a failed sendData, is reported as ERR_E284 and counts as a failed
      // sample.
      Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception  in writing to socket: ", e);
      return false;
    } finally {
      // SAMPLE_END is sent under the same condition as SAMPLE_BEGIN, even on an early return or an
      // exception, so the pair stays balanced.
      try {
        if(monParam != null && monParam.getNumSamples() > 1)
          sendData("SAMPLE_END\n"); // sending Sample_End, end of collection of sample
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "printData", "", "", "Exception in finally printData", e);
      }
    }
    return true;
  }
  
  /**
   * Walks every known vector and compares it with this sample's names. A known vector missing from
   * vectorMap has its miss count raised. Once that count reaches the configured persist count, the
   * vector is listed for DELETE_VECTOR and dropped from indexResultMap; until then it gets a NaN
   * line in the format of obj. Example with persist count 2: the first and second misses send NaN,
   * and the third sends DELETE_VECTOR. With persist count 0, the first miss deletes.
   */
  private String getDeleteVectorsFromSample(HashMap<String, String> vectorMap, Object obj) 
  {
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "Method called . indexResultMap = " + indexResultMap + " , currentVectorMap = " + vectorMap);

    try {
      StringBuilder rtDataLine = new StringBuilder();
      StringBuilder deleteVectorMsg = new StringBuilder();

      // The iterator is used directly so that entries can be removed during the walk without a
      // ConcurrentModificationException.
      Iterator<String> vecKeys = indexResultMap.keySet().iterator();
      while(vecKeys.hasNext()) {
        String key = vecKeys.next();
        // if not found, increase occurance count else reset occurance
        if(vectorMap.get(key) == null) {
          // A first miss stores 0 rather than 1, so deletion comes one sample after the persist
          // count is reached in misses.
          if(occuranceCountVecMap.get(key) == null)
            occuranceCountVecMap.put(key, 0L);
          else
            occuranceCountVecMap.put(key, occuranceCountVecMap.get(key)+ 1);
        } else
          occuranceCountVecMap.put(key, 0L);

        //if occurance count > is configured then delete it from given location
        if(vectorMap.get(key) == null && occuranceCountVecMap.get(key) >= configuration.getVectorPersistCount()) {
          if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", 
                  "key = " + key + " ,Not found in current vector max occurance count=" + occuranceCountVecMap.get(key) + ", So sending delete vector.");
          // Each deleted vector adds id:name followed by a space to the message.
          deleteVectorMsg.append(indexResultMap.get(key)).append(":").append(key).append(" ");
          vecKeys.remove();
          // The miss count is reset but its entry is kept, so if the name reappears later, its
          // count starts over from nothing.
          occuranceCountVecMap.put(key, 0L);
        } else if(vectorMap.get(key) == null && obj instanceof ApigeeDeploymentModel) {
          // A NaN line keeps the id alive for a vector that missed this sample but is not yet
          // deleted.
          rtDataLine.append(indexResultMap.get(key) + "|" + ((ApigeeDeploymentModel)obj).printNaNResult() + "\n");
        } else if(vectorMap.get(key) == null && obj instanceof ApigeeApiServiceModel) {
          rtDataLine.append(indexResultMap.get(key) + "|" + ((ApigeeApiServiceModel)obj).printNaNResult() + "\n");
        }
      }

      // Only one string is returned. If any NaN line exists, those lines are returned, followed by
      // the delete message when there is one; otherwise only the delete message is. Example delete
      // message: "DELETE_VECTOR|3:a 7:b \n", with one id:name pair per deleted vector, each
      // followed by a space.
      if(rtDataLine.length() > 0) {
        // String return will send NAN to unreported vector id.
        return rtDataLine.toString() + (deleteVectorMsg.length() > 0 ? "DELETE_VECTOR" + "|" + deleteVectorMsg.toString() + "\n" : ""); 
      } else if(deleteVectorMsg.length() > 0) {
        // String return will set DELETE_VECTOR msg to unreported vector id.
        String deleteMsg = "DELETE_VECTOR" + "|" + deleteVectorMsg.toString() + "\n";
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getDeleteVectorsFromSample", "", "", "Sending Delete Vector Message to NS/NDE = " + deleteMsg);
        return deleteMsg; 
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "", "Exception in send Delete Vector message ", e);
    }
    // Nothing to send, or an exception, gives an empty string, which printData skips.
    return "";
  }	

  /**
   * Logs the exception and the message, sends the message text to the client and closes the
   * monitor. runOnce calls it when the loop hits an unexpected exception.
   */
  private void showErrorAndExit(String err, Exception e)
  {
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "showErrorAndExit", "", "", "Method called. err = " + err + ", Exception = " + e);
    if(e != null)
    {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Exception - ", e);
    }
    if (err != null) {
      cmonLog.errorLog(className,"showErrorAndExit","","","Error: " + err);
    }

    try
    {
      // The message is sent as given, without a trailing newline.
      sendData(err);
    }
    catch(Exception e1)
    {
      cmonLog.stackTraceLog(className, "showErrorAndExit", "", "", "Error in writing data to client", e1);
    }
    closeMonitor();
  }

  /**
   * Parses with json-simple and expects a top-level object. A blank string returns null; a
   * top-level array or malformed text throws inside, is logged and also returns null.
   */
  private Object JSONToJava(String json){
    try{
      if(json == null || json.trim().equals("")){
        cmonLog.errorLog(className, "JSONToJava", "", "", "response is null or empty.");
        return null;
      }

      JSONParser parser = new JSONParser();
      JSONObject jsonObj= (JSONObject)parser.parse(json);

      return jsonObj;
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "JSONToJava", "", "", "caught exception in converting json object", e);
      return null;
    }
  }
  
  /**
   * Passes only a JSONObject on; null or any other type returns false. getAndSetApiServicesStats
   * catches its own exceptions, so the catch here covers only failures outside it.
   */
  private boolean parseJSONObjectAndGetData(Object jsonObject)
  {
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "parseJSONObjectAndGetData", "", "", "Method called ");
    try
    {
      if (jsonObject instanceof JSONObject)
      {
        return getAndSetApiServicesStats((JSONObject)jsonObject);
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className,"parseJSONObjectAndGetData","","","Exception in parsing Response Str = "+jsonObject.toString(), e);
      logEvent("Critical", "Error in parsing response data form following url " + baseURLPath);
      return false;
    }
    return false;
  }

  /**
   * Walks Response.stats.data. Each row has identifier.values, whose first entry is the API name
   * (or status code) and, with a multi-part dimension, whose second entry is the operation. Each
   * row also has a metric list whose entries carry a name and a values array; the first value of
   * each known metric is stored in a fresh model for that row. Rows go into dataMap by vector
   * name, and the per-API and org Overall vectors are built afterwards. Any cast or lookup failure
   * is logged and returns false.
   */
  private boolean getAndSetApiServicesStats(JSONObject jsonObject) 
  {
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Method called ");
    try {
      Object obj1 = jsonObject.get("Response");
      JSONObject jsonType = (JSONObject)obj1;
      Object statsObj = jsonType.get("stats");
      JSONObject statsJsonObj = (JSONObject)statsObj;

      // A response that has Response but no stats returns false, which makes runOnce retry. A
      // missing Response throws instead and is caught below, with the same result.
      if(statsJsonObj == null){
        if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Stats Field not found in data so retrying again." + jsonObject.toString());
        return false;
      }
      Object obj = statsJsonObj.get("data");

      JSONArray jsonArray = (JSONArray)obj;
      
      //Store responvte time and msg count in an array object
      HashMap<String, ApigeeApiServiceModel >apiResTimeMsgMap = new HashMap<String, ApigeeApiServiceModel>();
      // Local to one parse: apiResTimeMsgMap holds one per-API Overall model, and weightedMap
      // lists each API's per-operation averages and message counts for the weighted averages.
      HashMap<String, ArrayList<ApigeeOverallDataModel>> weightedMap = new HashMap<String, ArrayList<ApigeeOverallDataModel>>();
      
      // Each row becomes one vector. An empty data array yields no row vectors.
      for (int i=0; i<jsonArray.size(); i++)
      {
        Object dataObj = jsonArray.get(i);
        JSONObject dataObjJsonObj = (JSONObject) dataObj;
        Object identiObj = dataObjJsonObj.get("identifier");
        JSONObject identiJsonObj = (JSONObject)identiObj;

        // identifier.values must be present with at least one entry; otherwise the lookup throws
        // and the whole parse fails.
        JSONArray identiJsonArray = (JSONArray)identiJsonObj.get("values");
        //get api name
        String api_name = identiJsonArray.get(0).toString();
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "New array list is created for api "+ api_name + " which has lists of response's time and msg count for Overall");
        String operation_Name = "";
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Api Name get from response is =  = " + api_name);

        // Each row gets its own model, built with the current interval. Fields whose metric is
        // absent from the row keep the model's defaults.
        ApigeeApiServiceModel apigeeModel = new ApigeeApiServiceModel(interval);

        Object metingObj = dataObjJsonObj.get("metric");
        JSONArray metingJsonArray = (JSONArray)metingObj;                        
        for(int j=0; j<metingJsonArray.size(); j++){
          Object obj2 = metingJsonArray.get(j);
          JSONObject obj2Json = (JSONObject)obj2;
          // name and env are read from every metric entry, and a missing one fails the whole
          // parse; env is only logged.
          String name = obj2Json.get("name").toString();
          String env = obj2Json.get("env").toString();
          if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Environment Name get from response is = " + env);
          if("avg(total_response_time)".equals(name)){
            Object avgTotalResponseTimeObj = obj2Json.get("values");
            JSONArray avgTotalResponseTimeArr = (JSONArray)avgTotalResponseTimeObj;
            // Every metric value is read as the first element of values and cast to Double, in
            // this branch and in each of those that follow.
            Double avgRespTime = (Double)avgTotalResponseTimeArr.get(0);
            apigeeModel.setAvgResponseTime(avgRespTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Average Response Time = " + avgRespTime.doubleValue());
            
          }
          else if("min(total_response_time)".equals(name)){
            Object minTotalResponseTimeObj = obj2Json.get("values");
            JSONArray minTotalResponseTimeArr = (JSONArray)minTotalResponseTimeObj;
            Double minTotalResponseTime = (Double)minTotalResponseTimeArr.get(0);
            apigeeModel.setMinResponseTime(minTotalResponseTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Min Response Time = " + minTotalResponseTime.doubleValue());
            
          }
          else if("max(total_response_time)".equals(name)){
            Object maxTotalResponseTimeObj = obj2Json.get("values");
            JSONArray maxTotalResponseTimeArr = (JSONArray)maxTotalResponseTimeObj;
            Double maxTotalResponseTime = (Double)maxTotalResponseTimeArr.get(0);
            apigeeModel.setMaxResponseTime(maxTotalResponseTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Max Response Time = " + maxTotalResponseTime.doubleValue());
            
          }else if("avg(target_response_time)".equals(name)){
            Object avgTargetResponseTimeObj = obj2Json.get("values");
            JSONArray avgTargetResponseTimeArr = (JSONArray)avgTargetResponseTimeObj;
            Double avgTargetResTime = (Double)avgTargetResponseTimeArr.get(0);
            apigeeModel.setAvgTargetResponseTime(avgTargetResTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Average Target Response Time = " + avgTargetResTime.doubleValue());
            
          }
          else if("sum(message_count)".equals(name)){
            Object msgCountObj = obj2Json.get("values");
            JSONArray msgCountArr = (JSONArray)msgCountObj;
            Double msgCount = (Double)msgCountArr.get(0);
            
            //msg count
            apigeeModel.setMsgCount(msgCount.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Msg count = " + msgCount.doubleValue());
            
          }
          else if("sum(is_error)".equals(name)){
            Object sumErrorObj = obj2Json.get("values");
            JSONArray sumErrorArr = (JSONArray)sumErrorObj;
            Double errorCount = (Double)sumErrorArr.get(0);
            
            //error count
            apigeeModel.setErrorCount(errorCount.doubleValue()); 
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Error count = " + errorCount.doubleValue());
            
          }
          else if("avg(request_processing_latency)".equals(name)){
            Object avgRequestProcessingObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)avgRequestProcessingObj;
            Double avgRequestProcessingTime = (Double)arr.get(0);
            
            //avg request processing latency
            apigeeModel.setAvgRequestProcessingLatency(avgRequestProcessingTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Average Request Processing Latency = " + avgRequestProcessingTime.doubleValue());
            
          }
          else if("min(request_processing_latency)".equals(name)){
            Object minRequestProcessingObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)minRequestProcessingObj;
            Double minRequestProcessingTime = (Double) arr.get(0);
            
            //min request processing latency
            apigeeModel.setMinRequestProcessingLatency(minRequestProcessingTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Min Request Processing Latency = " + minRequestProcessingTime.doubleValue());
            
          }else if("max(request_processing_latency)".equals(name)){
            Object maxRequestProcessingObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)maxRequestProcessingObj;
            Double maxRequestProcessingTime = (Double) arr.get(0);

            //max request processing latency
            apigeeModel.setMaxRequestProcessingLatency(maxRequestProcessingTime.doubleValue());
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Max Request Processing Latency = " + maxRequestProcessingTime.doubleValue());
            
          }else if("sum(request_processing_latency)".equals(name)){
            Object sumRequestProcessingObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)sumRequestProcessingObj;
            Double sumRequestProcessingTime = (Double) arr.get(0);

            //request_processing_latency sum
            apigeeModel.setSumRequestProcessingLatency(sumRequestProcessingTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Request Processing Latency Sum= " + sumRequestProcessingTime.doubleValue());
            
          }else if("avg(response_processing_latency)".equals(name)){
            Object avgResponseProcessingObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)avgResponseProcessingObj;
            Double avgResponseProcessingTime = (Double) arr.get(0);

            //avg response processing latency
            apigeeModel.setAvgResponseProcessingLatency(avgResponseProcessingTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Average Response Processing Latency = " + avgResponseProcessingTime.doubleValue());
            
          }else if("min(response_processing_latency)".equals(name)){
            Object minResponseProcessingObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)minResponseProcessingObj;
            Double minResponseProcessingTime = (Double) arr.get(0);

            //min response processing latency
            apigeeModel.setMinResponseProcessingLatency(minResponseProcessingTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Min Response Processing Latency = " + minResponseProcessingTime.doubleValue());
            
          }else if("max(response_processing_latency)".equals(name)){
            Object maxResponseProcessingObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)maxResponseProcessingObj;
            Double maxResponseProcessingTime = (Double) arr.get(0);

            //max response processing latency
            apigeeModel.setMaxResponseProcessingLatency(maxResponseProcessingTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Max Response Processing Latency  = " + maxResponseProcessingTime.doubleValue());
            
          }else if("sum(response_processing_latency)".equals(name)){
            Object sumResponseProcessingObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)sumResponseProcessingObj;
            Double sumResponseProcessingTime = (Double) arr.get(0);

            //response_processing_latency sum
            apigeeModel.setSumResponseProcessingLatency(sumResponseProcessingTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Response Processing Latency Sum = " + sumResponseProcessingTime.doubleValue());
            
          }else if("avg(cache_hit)".equals(name)){
            Object avgCacheObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)avgCacheObj;
            Double avgCacheHitTime = (Double) arr.get(0);

            //cache hit
            apigeeModel.setAvgCacheHit(avgCacheHitTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Average Cache hit = " + avgCacheHitTime.doubleValue());
            
          }else if("min(cache_hit)".equals(name)){
            Object minCacheObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)minCacheObj;
            Double minCacheHitTime = (Double) arr.get(0);

            //cache hit
            apigeeModel.setMinCacheHit(minCacheHitTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Min Cache Hit = " + minCacheHitTime.doubleValue());
            
          }else if("max(cache_hit)".equals(name)){
            Object maxCacheObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)maxCacheObj;
            Double maxCacheHitTime = (Double) arr.get(0);

            //cache hit
            apigeeModel.setMaxCacheHit(maxCacheHitTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Max Cache hit  = " + maxCacheHitTime.doubleValue());
            
          }else if("sum(cache_hit)".equals(name)){
            Object sumCacheObj = obj2Json.get("values");
            JSONArray arr = (JSONArray)sumCacheObj;
            Double sumCacheHitTime = (Double) arr.get(0);

            //cache hit
            apigeeModel.setSumCacheHit(sumCacheHitTime.doubleValue());
            if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Cache hit sum = " + sumCacheHitTime.doubleValue());
          }
        }//for
        // Base name ORG-ENV SEP api, where SEP is the vector separator; printData adds Tier,
        // Server and prefix later. For status-code stats, api_name holds the status code.
        String vectorName = orgName + "-" + envName + strVectorSeparator + api_name;
        // The operation split runs only when statsType is exactly serviceByAPI, the dimension list
        // has more than one part and overallFlag is set. Otherwise each row is one vector per API
        // or per status code.
        if(statsType.equals(API_STATS) && dimension.split(",").length > 1 && overallFlag){
          // updateOverallMap receives the name before the operation is added, so the per-API
          // Overall vector is ORG-ENV SEP api SEP Overall and keeps any slashes or spaces.
          operation_Name = identiJsonArray.get(1).toString();
          //this is call for data distribution of overall
          updateOverallMap(apiResTimeMsgMap, weightedMap, apigeeModel, vectorName, api_name, operation_Name);
            // Operations reported as NA followed by a newline or a space, or as blank, are all
            // folded into one NA vector per API.
            if(operation_Name.startsWith("NA\n") || operation_Name.startsWith("NA ")||operation_Name.equals(" ") || operation_Name.equals("")){
              if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Operation name getting from url as :- " + operation_Name);
              //operation_Name is coming as NA.
              operation_Name = "NA";
            }
            vectorName = vectorName + strVectorSeparator + operation_Name;
            // Slashes and spaces anywhere in the full name, org and api parts included, become
            // underscores. Example: api orders with operation GET /v1/items gives ORG-ENV SEP
            // orders SEP GET__v1_items.
            vectorName = vectorName.replaceAll("/", "_").replaceAll(" ", "_");
        }
        if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Vector name is :- " + vectorName);
        // Rows that end with the same name overwrite each other in the map, and the last one is
        // kept.
        dataMap.put(vectorName, apigeeModel);
      }
      //this is for set the weighted average to its respective case..
      setWeightedAvg(apiResTimeMsgMap, weightedMap);
      // The org-wide Overall vector is built only under the same condition that fed the overall
      // accumulators.
      if(statsType.equals(API_STATS) && dimension.split(",").length > 1 && overallFlag){
        //this is for overall case. 
        setOverallApiData();
      }
      // true means dataMap is ready for this sample, even if it holds no vectors.
      return true;
    } catch (Exception e) {
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "getAndSetApiServicesStats", "", "", "Exception is coming to get Live Service Thread Status"+ e.getMessage());
      cmonLog.stackTraceLog(className, "getAndSetApiServicesStats", "", "", "Exception is coming to get Live Service Thread Status- ", e);
    }
    return false;
  }
  
  /*
   * Builds the <org>-<env>/Overall/Overall vector from the overall data of all apis.
   * */
  private void setOverallApiData(){
    // Builds the org-env/Overall/Overall vector. Min and max response time take the lowest and
    // highest across apis; every other field is first summed across apis. The five
    // averages are then replaced by an average over every operation of every api, weighted by
    // message count.
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "setOverallApiData", "", "", "Method called");
    
    // Starts from a fresh model on each call, so no earlier sample's totals carry over.
    ApigeeApiServiceModel overallApiModel = new ApigeeApiServiceModel(interval);
    Iterator<String> apiItr = overallApiMap.keySet().iterator();
    // isFirstApi seeds min and max from the first API, so the new model's initial values never
    // take part in the min and max comparison.
    boolean isFirstApi = true;
    while(apiItr.hasNext()){
      String api_name = apiItr.next();
      ApigeeApiServiceModel apiModel = overallApiMap.get(api_name);
      overallApiModel.setAvgResponseTime(overallApiModel.getAvgResponseTime() + apiModel.getAvgResponseTime());
      overallApiModel.setMinResponseTime(isFirstApi ? apiModel.getMinResponseTime() : Math.min(overallApiModel.getMinResponseTime(), apiModel.getMinResponseTime()));
      overallApiModel.setMaxResponseTime(isFirstApi ? apiModel.getMaxResponseTime() : Math.max(overallApiModel.getMaxResponseTime(), apiModel.getMaxResponseTime()));
      isFirstApi = false;
      overallApiModel.setAvgTargetResponseTime(overallApiModel.getAvgTargetResponseTime() + apiModel.getAvgTargetResponseTime());
      overallApiModel.setMsgCount(overallApiModel.getMsgCount() + apiModel.getMsgCount());
      overallApiModel.setErrorCount(overallApiModel.getErrorCount() + apiModel.getErrorCount());
      overallApiModel.setAvgRequestProcessingLatency(overallApiModel.getAvgRequestProcessingLatency() + apiModel.getAvgRequestProcessingLatency());
      overallApiModel.setMinRequestProcessingLatency(overallApiModel.getMinRequestProcessingLatency() + apiModel.getMinRequestProcessingLatency());
      overallApiModel.setMaxRequestProcessingLatency(overallApiModel.getMaxRequestProcessingLatency() + apiModel.getMaxRequestProcessingLatency());
      overallApiModel.setSumRequestProcessingLatency(overallApiModel.getSumRequestProcessingLatency() + apiModel.getSumRequestProcessingLatency());
      overallApiModel.setAvgResponseProcessingLatency(overallApiModel.getAvgResponseProcessingLatency() + apiModel.getAvgResponseProcessingLatency());
      overallApiModel.setMinResponseProcessingLatency(overallApiModel.getMinResponseProcessingLatency() + apiModel.getMinResponseProcessingLatency());
      overallApiModel.setMaxResponseProcessingLatency(overallApiModel.getMaxResponseProcessingLatency() + apiModel.getMaxResponseProcessingLatency());
      overallApiModel.setSumResponseProcessingLatency(overallApiModel.getSumResponseProcessingLatency() + apiModel.getSumResponseProcessingLatency());
      overallApiModel.setAvgCacheHit(overallApiModel.getAvgCacheHit() + apiModel.getAvgCacheHit());
      overallApiModel.setMinCacheHit(overallApiModel.getMinCacheHit() + apiModel.getMinCacheHit());
      overallApiModel.setMaxCacheHit(overallApiModel.getMaxCacheHit() + apiModel.getMaxCacheHit());
      overallApiModel.setSumCacheHit(overallApiModel.getSumCacheHit() + apiModel.getSumCacheHit());
    }
    // The arrays cover every operation of every API gathered in overallApiRespMsgArr, so each
    // operation is weighted by its own message count rather than per-API averages being averaged.
    double responseTimeArr[] = new double[overallApiRespMsgArr.size()];
    double msgCountArr[] = new double[overallApiRespMsgArr.size()];
    //avg target response time
    double targetResponseTimeArr[] = new double[overallApiRespMsgArr.size()];
    //request latency
    double requestLatencyArr[] = new double[overallApiRespMsgArr.size()];
    //response latency
    double responseLatencyArr[] = new double[overallApiRespMsgArr.size()];
    //cache hit
    double cacheHitArr[] = new double[overallApiRespMsgArr.size()];
    for(int i=0; i<overallApiRespMsgArr.size(); i++){
      ApigeeOverallDataModel overallModel = overallApiRespMsgArr.get(i);
      responseTimeArr[i] = overallModel.getAvgResponseTime();
      targetResponseTimeArr[i] = overallModel.getAvgTargetResponseTime();
      msgCountArr[i] = overallModel.getMsgCount();
      requestLatencyArr[i] = overallModel.getAvgRequestLatency();
      responseLatencyArr[i] = overallModel.getAvgResponseLatency();
      cacheHitArr[i] = overallModel.getAvgCacheHit();
    }
    
    // Each of the five averages is passed with msgCountArr as weights to
    // Utils.calculateWeightedAvg.
    double avgTime = Utils.calculateWeightedAvg(responseTimeArr, msgCountArr);
    double targetResPonseAvg = Utils.calculateWeightedAvg(targetResponseTimeArr, msgCountArr);
    
    double reqLatencyAvg = Utils.calculateWeightedAvg(requestLatencyArr, msgCountArr);
    double respLatencyAvg = Utils.calculateWeightedAvg(responseLatencyArr, msgCountArr);
    double cacheHitAvg = Utils.calculateWeightedAvg(cacheHitArr, msgCountArr);
    if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "setOverallApiData", "", "", "calculated weighted average for total response time is - " + avgTime + 
            " target response time is - " + targetResPonseAvg + ", Average Request Latency - " + reqLatencyAvg + ", Average response latency = " + respLatencyAvg + 
            ", Average Cache Hit = " + cacheHitAvg);
    //seeting weighted average agian..
    overallApiModel.setAvgResponseTime(avgTime);
    overallApiModel.setAvgTargetResponseTime(targetResPonseAvg);
    overallApiModel.setAvgRequestProcessingLatency(reqLatencyAvg);
    overallApiModel.setAvgResponseProcessingLatency(respLatencyAvg);
    overallApiModel.setAvgCacheHit(cacheHitAvg);
    
    // Fixed name ORG-ENV SEP Overall SEP Overall; printData prefixes it like any other vector.
    String overallVectorName = orgName + "-" + envName + strVectorSeparator + "Overall" + strVectorSeparator + "Overall";
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "setOverallApiData", "", "", "Overall vector = " + overallVectorName + ", Model = " + overallApiModel);
    // It joins the per-row and per-API vectors already in dataMap for this sample.
    dataMap.put(overallVectorName, overallApiModel);
    
    // Clearing both accumulators here keeps one sample's operations from flowing into the next
    // sample's Overall.
    overallApiRespMsgArr.clear();
    overallApiMap.clear();
    
  }

  /*
   * Calculate weighted average
   * */
  private void setWeightedAvg(HashMap<String, ApigeeApiServiceModel> mainMap, HashMap<String, ArrayList<ApigeeOverallDataModel>> temp){
    // For each API key in temp, the weighted map, overwrites the five averages of that API's
    // Overall model in mainMap with values from Utils.calculateWeightedAvg over its operations,
    // weighted by message count. That model is the same object updateOverallMap placed in dataMap,
    // so the change reaches the emitted Overall vector. With no entries in temp, nothing happens.
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "setWeightedAvg", "", "", "method called.");
     //calculating weighted average for each query
        Iterator<String> i = temp.keySet().iterator();
        while(i.hasNext()){
          String api_name = i.next();
          if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "setWeightedAvg", "", "", "calculate weighted average for api - " + api_name);
          // temp and mainMap are filled together by updateOverallMap, so every API key in temp has
          // a model here.
          ApigeeApiServiceModel apigeeApiModel = mainMap.get(api_name);
          ArrayList<ApigeeOverallDataModel> tempArr = temp.get(api_name);
          //here we are setting each api response time and msg count for overall that we are using for weighted average at last...
          
          if(statsType.equals(API_STATS) && dimension.split(",").length > 1 && overallFlag){
            // The same per-operation entries and per-API model are also queued for
            // setOverallApiData, which runs after this method.
            this.overallApiRespMsgArr.addAll(tempArr);
            overallApiMap.put(api_name, apigeeApiModel);
          }
          
          // Parallel arrays: index j of each array describes the same operation, and msgCountArr
          // supplies the weights for all five averages.
          double responseTimeArr[] = new double[tempArr.size()];  //store response time in an array that can be use as input to calculate weighted average
          double msgCountArr[] = new double[tempArr.size()];  //store msg count in an array
          //avg target response time
          double targetResponseTimeArr[] = new double[tempArr.size()];
          //request latency
          double requestLatencyArr[] = new double[tempArr.size()];
          //response latency
          double responseLatencyArr[] = new double[tempArr.size()];
          //cache hit
          double cacheHitArr[] = new double[tempArr.size()];
          
          for(int j=0; j<tempArr.size(); j++){
            ApigeeOverallDataModel overallModel = tempArr.get(j);
            double responseTime = overallModel.getAvgResponseTime();
            responseTimeArr[j] = responseTime;
            
            //setting target response time
            double targetResponseTime = overallModel.getAvgTargetResponseTime();
            targetResponseTimeArr[j] = targetResponseTime;
            
            double msgCount = overallModel.getMsgCount();
            msgCountArr[j] = msgCount;
            
            //request latency
            double reqLatencyTime = overallModel.getAvgRequestLatency();
            requestLatencyArr[j] = reqLatencyTime;
            
            //response latency
            double respLatencyTime = overallModel.getAvgResponseLatency();
            responseLatencyArr[j] = respLatencyTime;
            
            //cashe hit
            double cacheHitTime = overallModel.getAvgCacheHit();
            cacheHitArr[j] = cacheHitTime;
            
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "setWeightedAvg", "", "", "calculate weighted average for response time " + responseTime + 
                    " ,for average target response time " + targetResponseTime + " and for request count " + msgCount + " for api : - " + api_name
                    + ", for average request processing latency " + reqLatencyTime + ", for average response processing latency = " + respLatencyTime + 
                    ", for average cache hit = " + cacheHitTime);
          }
          double avgTime = Utils.calculateWeightedAvg(responseTimeArr, msgCountArr);
          //wighted average for target response time
          double targetResPonseAvg = Utils.calculateWeightedAvg(targetResponseTimeArr, msgCountArr);
          //calculate request latency avg
          double reqLatencyAvg = Utils.calculateWeightedAvg(requestLatencyArr, msgCountArr);
          //calulating response latency avg
          double respLatencyAvg = Utils.calculateWeightedAvg(responseLatencyArr, msgCountArr);
          //calculating cache hit avg
          double cacheHitAvg = Utils.calculateWeightedAvg(cacheHitArr, msgCountArr);
          if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "setWeightedAvg", "", "", "calculated weighted average for total response time is - " + avgTime + 
                  " target response time is - " + targetResPonseAvg + ", Average Request Latency - " + reqLatencyAvg + ", Average response latency = " + respLatencyAvg + 
                  ", Average Cache Hit = " + cacheHitAvg);
          //seeting weighted average agian..
          apigeeApiModel.setAvgResponseTime(avgTime);
          apigeeApiModel.setAvgTargetResponseTime(targetResPonseAvg);
          apigeeApiModel.setAvgRequestProcessingLatency(reqLatencyAvg);
          apigeeApiModel.setAvgResponseProcessingLatency(respLatencyAvg);
          apigeeApiModel.setAvgCacheHit(cacheHitAvg);
          
        }
  }
  
  /*
   * This method is used to update overall map. When dimension = apiproxy and operation_name then overall will be created on apiproxy.
   * and apigeeApiServiceModel maintain operation_name wise data.
   * */
  private void updateOverallMap(HashMap<String, ApigeeApiServiceModel>mainMap, HashMap<String, ArrayList <ApigeeOverallDataModel>> weightedMap, ApigeeApiServiceModel apigeeApiServiceModel ,String vectorName, String api_name, String operation_name){
    // Builds each API's Overall model from its operations as rows arrive. The first operation of
    // an API copies all its fields into a new model, which goes into mainMap and also into dataMap
    // as the base name plus SEP Overall. Later operations are folded in: min fields take the lower
    // value, max fields the higher, counts and sums are added, and the averages are left to
    // setWeightedAvg. Every operation also adds one entry to weightedMap.
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateOverallMap", "", "", "method called.");
    
    // A new entry on every call, so each operation contributes its own averages and message count.
    ApigeeOverallDataModel overallDataModel = new ApigeeOverallDataModel();
        
    if(mainMap.get(api_name) == null){
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateOverallMap", "", "", "Api name is received for creating Overall - " + api_name);
      ApigeeApiServiceModel apiModel = new ApigeeApiServiceModel(interval);
      apiModel.setAvgResponseTime(apigeeApiServiceModel.getAvgResponseTime());
      
      //add min and max response time
      apiModel.setMinResponseTime(apigeeApiServiceModel.getMinResponseTime());
      apiModel.setMaxResponseTime(apigeeApiServiceModel.getMaxResponseTime());
      
      //add target response time
      apiModel.setAvgTargetResponseTime(apigeeApiServiceModel.getAvgTargetResponseTime());
      
      apiModel.setMsgCount(apigeeApiServiceModel.getMsgCount());
      apiModel.setErrorCount(apigeeApiServiceModel.getErrorCount());
      
      //request latency stuff
      apiModel.setAvgRequestProcessingLatency(apigeeApiServiceModel.getAvgRequestProcessingLatency());
      apiModel.setMinRequestProcessingLatency(apigeeApiServiceModel.getMinRequestProcessingLatency());
      apiModel.setMaxRequestProcessingLatency(apigeeApiServiceModel.getMaxRequestProcessingLatency());
      apiModel.setSumRequestProcessingLatency(apigeeApiServiceModel.getSumRequestProcessingLatency());
      
      //response latency
      apiModel.setAvgResponseProcessingLatency(apigeeApiServiceModel.getAvgResponseProcessingLatency());
      apiModel.setMinResponseProcessingLatency(apigeeApiServiceModel.getMinResponseProcessingLatency());
      apiModel.setMaxResponseProcessingLatency(apigeeApiServiceModel.getMaxResponseProcessingLatency());
      apiModel.setSumResponseProcessingLatency(apigeeApiServiceModel.getSumResponseProcessingLatency());
      
      //cache hit
      apiModel.setAvgCacheHit(apigeeApiServiceModel.getAvgCacheHit());
      apiModel.setMinCacheHit(apigeeApiServiceModel.getMinCacheHit());
      apiModel.setMaxCacheHit(apigeeApiServiceModel.getMaxCacheHit());
      apiModel.setSumCacheHit(apigeeApiServiceModel.getSumCacheHit());

      //set in apigee http service model map
      mainMap.put(api_name, apiModel);

      updateOverAllModel(overallDataModel, apigeeApiServiceModel, operation_name);
      
      ArrayList<ApigeeOverallDataModel> list = new ArrayList<ApigeeOverallDataModel>();
      list.add(overallDataModel);
      weightedMap.put(api_name, list);
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateOverallMap", "", "", "Weighted Map which has api name - " + api_name + " and it's response time and msg count " + weightedMap.toString());
      
      // Stored in dataMap by reference, so the folding in the else branch and setWeightedAvg
      // update this vector in place.
      String overallVecName = vectorName + strVectorSeparator + "Overall";
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateOverallMap", "", "", "Vector Name for overall metrics is :- " + overallVecName);
      dataMap.put(overallVecName, apiModel);
  
    }else{
      //need to update
      updateOverAllModel(overallDataModel, apigeeApiServiceModel, operation_name);
      
      weightedMap.get(api_name).add(overallDataModel);
      if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateOverallMap", "", "", "updated Weighted Map which has api name - " + api_name + "  and it's response time and msg count " + weightedMap.toString());
      
      // min_max_model is the object already placed in dataMap. Example: operations with min
      // response 10 and 5, max 50 and 80, and message counts 4 and 6 leave it at min 5, max 80 and
      // count 10.
      ApigeeApiServiceModel min_max_model = mainMap.get(api_name);
      //calculate min response time
      if(min_max_model.getMinResponseTime() > apigeeApiServiceModel.getMinResponseTime()){
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "updateOverallMap", "", "", "set min avg response time - " + apigeeApiServiceModel.getMinResponseTime());
        min_max_model.setMinResponseTime(apigeeApiServiceModel.getMinResponseTime());
      }
      
      //calculate max response time
      if(min_max_model.getMaxResponseTime() < apigeeApiServiceModel.getMaxResponseTime()){
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "updateOverallMap", "", "", "set max avg response time - " + apigeeApiServiceModel.getMaxResponseTime());
        min_max_model.setMaxResponseTime(apigeeApiServiceModel.getMaxResponseTime());
      }
      
      // msg count
      min_max_model.setMsgCount(min_max_model.getMsgCount() + apigeeApiServiceModel.getMsgCount());
      
      // error count
      min_max_model.setErrorCount(min_max_model.getErrorCount() + apigeeApiServiceModel.getErrorCount());
      
      //min request processing latency
      if(min_max_model.getMinRequestProcessingLatency() > apigeeApiServiceModel.getMinRequestProcessingLatency()){
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "updateOverallMap", "", "", "set min req processing latency - " + apigeeApiServiceModel.getMinRequestProcessingLatency());
        min_max_model.setMinRequestProcessingLatency(apigeeApiServiceModel.getMinRequestProcessingLatency());
      }
      
      //max request processing latency
      if(min_max_model.getMaxRequestProcessingLatency() < apigeeApiServiceModel.getMaxRequestProcessingLatency()){
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "updateOverallMap", "", "", "set max req processing latency - " + apigeeApiServiceModel.getMaxRequestProcessingLatency());
        min_max_model.setMaxRequestProcessingLatency(apigeeApiServiceModel.getMaxRequestProcessingLatency());
      }
      
      //request latency sum
      min_max_model.setSumRequestProcessingLatency(min_max_model.getSumRequestProcessingLatency() + apigeeApiServiceModel.getSumRequestProcessingLatency());
      
      //min response processing latency
      if(min_max_model.getMinResponseProcessingLatency() > apigeeApiServiceModel.getMinResponseProcessingLatency()){
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "updateOverallMap", "", "", "set min response processing latency - " + apigeeApiServiceModel.getMinResponseProcessingLatency());
        min_max_model.setMinResponseProcessingLatency(apigeeApiServiceModel.getMinResponseProcessingLatency());
      }
      
      //max response processing latency
      if(min_max_model.getMaxResponseProcessingLatency() < apigeeApiServiceModel.getMaxResponseProcessingLatency()){
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "updateOverallMap", "", "", "set max response processing latency - " + apigeeApiServiceModel.getMaxResponseProcessingLatency());
        min_max_model.setMaxResponseProcessingLatency(apigeeApiServiceModel.getMaxResponseProcessingLatency());
      }
      
      //response_processing_latency sum
      min_max_model.setSumResponseProcessingLatency(min_max_model.getSumResponseProcessingLatency() + apigeeApiServiceModel.getSumResponseProcessingLatency());
      
      //set min cachehit
      if(min_max_model.getMinCacheHit() > apigeeApiServiceModel.getMinCacheHit()){
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "updateOverallMap", "", "", "set min cache hit = " + apigeeApiServiceModel.getMinCacheHit());
        min_max_model.setMinCacheHit(apigeeApiServiceModel.getMinCacheHit());
      }
      
      //set max cache hit
      if(min_max_model.getMaxCacheHit() < apigeeApiServiceModel.getMaxCacheHit()){
        if(cmonLog.debugLevel >= 3)cmonLog.debugLog(className, "updateOverallMap", "", "", "set max cache hit = " + apigeeApiServiceModel.getMaxCacheHit());
        min_max_model.setMaxCacheHit(apigeeApiServiceModel.getMaxCacheHit());
      }
      
      //sum of cache hit
      min_max_model.setSumCacheHit(min_max_model.getSumCacheHit() + apigeeApiServiceModel.getSumCacheHit());
    }
  }

  /**
   * Copies one operation's five averages, its message count and its operation name into the entry
   * used for weighted averaging; min, max and sum fields are not copied.
   */
  private void updateOverAllModel(ApigeeOverallDataModel model, ApigeeApiServiceModel apigeeApiServiceModel, String operation_name){
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "updateOverAllModel", "", "", "method called. with ApigeeOverallDataModel :- " + model.toString() + " and ApigeeApiServiceModel :- " + apigeeApiServiceModel + " operationName = " + operation_name);
    model.setAvgResponseTime(apigeeApiServiceModel.getAvgResponseTime());
    
    //added target response time
    model.setAvgTargetResponseTime(apigeeApiServiceModel.getAvgTargetResponseTime());
    
    model.setMsgCount(apigeeApiServiceModel.getMsgCount());
    model.setOperationName(operation_name);
    //added request latency case
    model.setAvgRequestLatency(apigeeApiServiceModel.getAvgRequestProcessingLatency());
    //added response latency case
    model.setAvgResponseLatency(apigeeApiServiceModel.getAvgResponseProcessingLatency());
    //added cache hit
    model.setAvgCacheHit(apigeeApiServiceModel.getAvgCacheHit());
  }
  
  
  /**
   * Main loop until isTestOver. Each pass gets a token, builds the URL, runs printData, tracks
   * retries and then calls sleepForInterval with the loop's start time. A failure of either kind
   * raises currRetry, a success resets it to 0, and reaching maxRetryConnection closes the monitor
   * and leaves the loop.
   */
  @Override
  public void runOnce() {
    // Set to 0 for a missing token and restored to 1 when that failure is handled, so the next
    // loop starts clean.
    int isSuccess = 1;  
    try {
      while (!isTestOver()) {
        // Taken before any work so sleepForInterval receives this loop's start time.
        long startTime = System.currentTimeMillis();
        // A missing token counts as a failed sample and is retried.
        String accessToken = configuration.getApigeeAuthToken();
        if(accessToken == null){

          isSuccess = 0;
          if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "runOnce", "", "", "Token is not generated, so monitor will wait for = " + interval + " ms. and Again retry for access token");
        }

          // The URL is built even when the token is missing, which for the stats types still
          // advances the time window; the token-failure branch then sets isFirstTime, so the next
          // window restarts from the clock.
          getMetricRequestURL();
          
        // With no token, the short-circuit skips printData.
        if(isSuccess == 0 || !printData(accessToken)){
          Utils.logErrorMsg(className, outToClient, "ERR_E293", "Monitor is retrying for setting data", executor, cmonLog);
          currRetry++;
          if(isSuccess == 0){
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "runOnce", "", "", "Error in getting token from URL = " + configuration.getApigeeTokenURL() + ", so monitor will retry, current Retry = " + currRetry);
              logEvent("Critical", "Error in getting token from URL = " + configuration.getApigeeTokenURL() + ", so monitor will retry, current Retry = " + currRetry);
            isSuccess = 1;
            // After a token failure, the next window restarts at the current clock instead of
            // continuing from prevTime.
            isFirstTime = true;
          }else{
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "runOnce", "", "", "Error in getting data from url = " + baseURLPath + ", so monitor will retry, current Retry = " + currRetry);
            logEvent("Critical", "Error in getting data from url = " + baseURLPath + ", so monitor will retry, current Retry = " + currRetry);
            // After a data failure the window keeps advancing from prevTime, so the next request
            // asks for the following window and this one is not fetched again.
            isFirstTime = false;
          }
          // currRetry counts consecutive failed loops. Example with -r 3: three failures in a row
          // close the monitor, while a success between them resets the count.
          if(currRetry >= maxRetryConnection){
            if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "runOnce", "", "", "max retry count is exceed the limit of maxRetryConnection = " + maxRetryConnection);
            logEvent("Critical", "max retry count is exceed the limit of maxRetryConnection = " + maxRetryConnection);
            Utils.logErrorMsg(className, outToClient, "ERR_E293", "Current retry exceed maximum retry limit", executor, cmonLog);
            closeMonitor();
            break;
          }
        }else{
          // A success makes later windows continue from prevTime.
          isFirstTime = false; 

          currRetry = 0; // Resetting retry count. Got data successfully.
          if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "runOnce", "", "", "Resetting Retry count = " + currRetry);
        }
        // Called after a success and after a non-final failure alike; the break above skips it
        // once retries run out.
        sleepForInterval(startTime, interval);
      }
    }  catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "exception ocuured:", e);

      // An unexpected exception stops the loop for good: it is reported as ERR_E277, and
      // showErrorAndExit closes the monitor.
      showErrorAndExit("Exception - ", e);
    }
  }
  
  /**
   * Entry point for the agent constructors. It splits newMonParam.cmdArgs into an argument array
   * and starts the loop only if parsing succeeded; any exception goes to usage, which closes the
   * monitor.
   */
  @Override
  public void startMonitor() {
    try {
      String[] args = cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs);
      boolean parseStatus = parseOption(args);
      if(parseStatus)
        runOnce();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
      usage("Error in start Monitor and parsing arguments " + e.toString());
    }
  }

  /**
   * Reads the command line into fields and the configuration object with gnu Getopt, then checks
   * the required combinations. It returns true only when org, env, stats name, token URL, tier and
   * server are all given, a proxy comes with both proxy user and password, basic user and password
   * come as a pair, and no filter is set for deployment stats.
   */
  @Override
  public boolean parseOption(String[] args)
  {
    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
    try{
      // Each flag records that an option was seen. It is passed to getAndCheckOptArg and later
      // used by the mandatory checks.
      boolean oAuthUrl = false, oAuthUsername = false, oAuthPassowrd = false, oUsername = false, oPassword = false, oEnvName = false, oInterval = false;
      boolean oOrgName = false, oProxyURL = false, oProxyUsername = false, oProxyPwd = false;
      boolean oVecPrefix = false, oIsEncryptPwd = false, oIsVecOverall = false, oFilter = false, oUrl = false, oDelayTime = false, oDimension = false;
      boolean oMaxRetryCounnt = false, oTier = false, oServer = false, oVecPersistCount = false;

        LongOpt[] longopts = new LongOpt[23];
        longopts[0] = new LongOpt("tokenUrl", LongOpt.REQUIRED_ARGUMENT, null, 't');
        longopts[1] = new LongOpt("tokenUser", LongOpt.REQUIRED_ARGUMENT, null, 'b');
        longopts[2] = new LongOpt("tokenPwd", LongOpt.REQUIRED_ARGUMENT, null, 'P');
        longopts[3] = new LongOpt("user", LongOpt.REQUIRED_ARGUMENT, null, 'u');
        longopts[4] = new LongOpt("pwd", LongOpt.REQUIRED_ARGUMENT, null, 'p');
        longopts[5] = new LongOpt("env", LongOpt.REQUIRED_ARGUMENT, null, 'e');
        longopts[6] = new LongOpt("org", LongOpt.REQUIRED_ARGUMENT, null, 'o');
        longopts[7] = new LongOpt("proxyUrl", LongOpt.REQUIRED_ARGUMENT, null, 'U');
        longopts[8] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'N');
        longopts[9] = new LongOpt("proxyPwd", LongOpt.REQUIRED_ARGUMENT, null, 'T');
        longopts[10] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
        longopts[11] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
        longopts[12] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
        longopts[13] = new LongOpt("isEncryptPwd", LongOpt.NO_ARGUMENT, null, 'E');
        longopts[14] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
        longopts[15] = new LongOpt("isVecOverall", LongOpt.REQUIRED_ARGUMENT, null, 'O');
        longopts[16] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 's');
        longopts[17] = new LongOpt("apiFilter", LongOpt.REQUIRED_ARGUMENT, null, 'F');
        longopts[18] = new LongOpt("dimension", LongOpt.REQUIRED_ARGUMENT, null, 'd');
        longopts[19] = new LongOpt("delayTime", LongOpt.REQUIRED_ARGUMENT, null, 'm');
        longopts[20] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'a');
        longopts[21] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'S');
        longopts[22] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, 'C');

        // In the short forms, a letter followed by ':' needs an argument, while D and E are bare
        // switches. Each long option maps to the same letter, so both spellings share one case
        // below.
        Getopt g = new Getopt(className, args, "U:N:T:u:p:e:o:X:i:s:m:F:d:r:O:t:b:P:a:S:C:DE", longopts);
        g.setOpterr(false); // We'll do our own error handling
        
        // Fallback for -r when its value is not a number or is negative.
        int retryCount = 60;
        
        int c;
        // Unknown options reach the default case and are only logged, not treated as errors.
        while ((c = g.getopt()) != -1) {
            switch (c) {
            
                case 'X':  //vecPrefix
                  String prefixOpt = getAndCheckOptArg(oVecPrefix, c, g);
                  vecPrefix = prefixOpt;
                  // NOPREFIX, in any letter case, means no prefix.
                  if(vecPrefix.equalsIgnoreCase("NOPREFIX")){
                      vecPrefix = "";
                  }
                  oVecPrefix = true;
                  break;
                case 't':  // token URL
                 
                  String option11 = getAndCheckOptArg(oAuthUrl, c, g);
                   oAuthUrl = true;
                   configuration.setApigeeTokenURL(option11);
                   break;

                   //baseAuthUsername
                case 'b':
                  String option17 = getAndCheckOptArg(oAuthUsername, c, g);
                  oAuthUsername = true;
                  configuration.setBaseAuthhUsername(option17);
                  break;
                  
                  //baseAuthPassword
                case 'P':
                  String option18 = getAndCheckOptArg(oAuthPassowrd, c, g);
                  oAuthPassowrd = true;
                  configuration.setBaseAuthpassword(option18);
                  break;

               //proxyUrl
                case 'U':
                  String option2222 = getAndCheckOptArg(oProxyURL, c, g);
                  // Example: -U proxyhost:3128 gives proxyIP proxyhost and proxyPort 3128. Only
                  // the first two ':' parts are used.
                  String[] tempArr = option2222.split(":");
                  if(tempArr.length < 2 ){
                      usage("Proxy Url should contain Proxy IP and Port as = IP:Port");
                  }
                  proxyIP = tempArr[0];
                  try{
                    proxyPort = Integer.parseInt(tempArr[1]);
                  }catch(NumberFormatException e){
                      usage("Port should be numerica and value should be less then 65535.");
                  }
                  // The proxy host and port go both to the fields that sendRequestToServer uses
                  // and to the configuration.
                  configuration.setProxyHost(proxyIP);
                  configuration.setProxyPort(proxyPort);
                  oProxyURL = true;
                  break;
                  
                              //proxyUsername
                case 'N':
                  String option33 = getAndCheckOptArg(oProxyUsername, c, g);
                  proxyUserName = option33;
                  oProxyUsername = true;
                  break;

                   //proxyPwd
                case 'T':
                  String option34 = getAndCheckOptArg(oProxyPwd, c, g);
                  proxyPassword = option34;
                  configuration.setProxyPassword(proxyPassword);
                  oProxyPwd = true;
                  break;

                  //username
                case 'u':
                 String option3 = getAndCheckOptArg(oUsername, c, g);
                  username = option3;
                  configuration.setApigeeUser(username);
                  oUsername = true;
                  break;

                
                  //password
                case 'p':
                String option4 = getAndCheckOptArg(oPassword, c, g);
                  password = option4;
                  configuration.setApigeePassword(password);
                  oPassword = true;
                  break;

                  //environment Name
                case 'e':
                 String option5 = getAndCheckOptArg(oEnvName, c, g);
                  envName = option5;
                  oEnvName = true;
                  break;

                  //organization Name
                case 'o':
                  String orgStr = getAndCheckOptArg(oOrgName, c, g);
                  orgName = orgStr;
                  oOrgName = true;
                  break;

                  //interval
                case 'i':
                  String option6 = getAndCheckOptArg(oInterval, c, g);
                  oInterval = true;
                  // cmonUtils.ValidateInterval turns the -i text into the interval field, which is
                  // used for the time windows and is passed to sleepForInterval.
                  interval = cmonUtils.ValidateInterval(option6);
                  break;

                 //enable debug logs
                  
                case 'D':
                  // -D only sets the debugFlag config parameter.
                  cmonConfig.addConfigParam("debugFlag", "on");
                  break;


                 //encrypt password
                case 'E':
                  // -E marks the passwords as encrypted for both this class's proxy Authenticator
                  // and the configuration.
                  isPasswordEncrypted = true;
                  configuration.setPasswordEncrypted(isPasswordEncrypted);
                  oIsEncryptPwd = true;
                  break;

                  //statsName
                case 's':
                  String option7 = getAndCheckOptArg(oUrl, c, g);
                  statsType = option7;
                  oUrl = true;
                  break;
                  
                case 'F':
                  String option77 = getAndCheckOptArg(oFilter, c, g);
                  try{
                    // Each space becomes '+' before the value is put into the URL query string.
                    urlFilter = option77.replaceAll(" ", "+");
                  }catch(Exception e){
                    urlFilter = "";
                    cmonLog.errorLog(className, "parseOption", "", "", "Caught Exception:- " + e);
                  }
                  oFilter = true;
                  break;

                  //Max Retry
                case 'r':
                  String option9 = getAndCheckOptArg(oMaxRetryCounnt, c, g);
                  try{
                    // Text that is not a number, or a negative number, falls back to 60; 0 is
                    // accepted.
                    maxRetryConnection = Integer.parseInt(option9);
                  }catch(Exception e){
                    if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "parseOption", "", "", "Exception in parsing retry count. so setting default retry count to " + "60.");
                    maxRetryConnection = retryCount;
                  }
                  if(maxRetryConnection < 0){
                    maxRetryConnection = retryCount;
                  }
                  oMaxRetryCounnt = true;
                  break;
                  
                case 'O':
                  String option12 = getAndCheckOptArg(oIsVecOverall, c, g);
                  // Only the exact value 0 turns overall vectors off; any other value turns them
                  // on.
                  if(option12.equals("0")){
                    overallFlag = false;
                  }else
                    overallFlag = true;
                  oIsVecOverall = true;
                  break;
                  
                  //delay time
                case 'm':
                  //here we are getting delay time in mins. so converting into milisecond.
                  String option44 = getAndCheckOptArg(oDelayTime, c, g);
                  try{
                    delayInterval = Long.parseLong(option44);
                    // Converts minutes to milliseconds: -m 5 gives 300000.
                    delayInterval = delayInterval * 1000 * 60;
                  }catch(Exception e){
                    delayInterval = 0;
                    cmonLog.errorLog(className, "parseOption", "", "", "Previous Interval set by default as: - " + delayInterval);
                  }
                  oDelayTime = true;
                  break;
                  
                  //dimension
                case 'd':
                  String option45 = getAndCheckOptArg(oDimension, c, g);
                  dimension = option45;
                  oDimension = true;
                  break;
                  
                case 'a':  
                  String tierStr = getAndCheckOptArg(oTier, c, g);
                  Tier = tierStr;
                  oTier = true;
                  break;
                  
                 case 'S': 
                  String serverStr = getAndCheckOptArg(oServer, c, g);
                  Server = serverStr;
                  oServer = true;
                  break;
                  
                case 'C':
                  // A non-numeric value throws here and is caught by the outer handler, which
                  // calls usage and returns false.
                  configuration.setVectorPersistCount(Integer.parseInt(getAndCheckOptArg(oVecPersistCount, c, g)));
                  oVecPersistCount = true;
                  break;

                default:
                  if(cmonLog.debugLevel >= 1)cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
                  break;
            }
        }
        
        // All three passwords are masked as **** in this debug line.
        if(cmonLog.debugLevel >= 1)
          cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: Token URL = " + configuration.getApigeeTokenURL() + ", Token User = " + configuration.getBaseAuthhUsername() + ", Token Password = ****" + ", Environment Name = " + envName  + ", Organization Name = " +  orgName +  ", Proxy URL = " + proxyIP + ":" + proxyPort + ", Proxy User = " + proxyUserName + ", Proxy Password = ****" + ", User = " + username + ", Password = ****"
                    + ", statsType = " + statsType + ", Debug Level = " + cmonLog.debugLevel
                    + ", interval = " + interval + ", maxRetryConnection = " + maxRetryConnection + ", vectorPrefix = " + vectorPrefix + ", isEncryptedPassword = " + isPasswordEncrypted
                    + ", isVerctorOverAll = " + overallFlag + ", Stats Type = " + statsType + ", API Filter = " + urlFilter + ", Dimension = " + dimension + ", Delay Time = " + delayInterval + ", Tier = " + Tier + ", Server = " + Server + ", VecPersistCount = " + configuration.getVectorPersistCount());
        
        // The mandatory checks run only after all options are read, so option order does not
        // matter. Each failure calls usage, which closes the monitor, and returns false.
        if(!oOrgName || !oEnvName || !oUrl || !oAuthUrl){
          usage("Mandatory option [-o/--org <Organization Name>, -e/--env <Environment Name>, -s/--statsName <stats Type> -t/--tokenUrl <Token URL>] is missing.");
          return false;
        }
        
        if(!oTier || !oServer ){
            usage("Mandatory option [-a/--tier <Tier> -S/--server <Server>] is missing");
            return false;
        }
        
        //username and pwd
        if(oProxyURL && (!oProxyUsername || !oProxyPwd)){
          // Reached when -U was given without both -N and -T.
          usage("Username and Password are required for proxy connection.");
          return false;
        }
        
        if((oUsername && !oPassword) || (!oUsername && oPassword)){
          usage("For basic authentication Username or Password is required.");
          return false;
        }
        
        // Deployment URLs take no filter, so -F together with -s deployment is refused.
        if(statsType.equalsIgnoreCase(DEPLOYMENT) && oFilter){
          usage("Filter can not be used with deployed server stats.");
          return false;
        }
        
        return true;
    } catch (Exception e) {
      // Any exception, including a bad -C value, ends parsing as a failure.
      usage("Exception in parsing monitor paramters = " + e.toString());
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
    }
    return false;
  }
  
  /**
   * Standalone entry: output goes to standard out through a DataOutputStream, and the loop runs
   * only if the arguments parse.
   */
  public static void main(String[] argv){
    cm_apigee_stats monitor = new cm_apigee_stats();

    monitor.isFromMain = true;
    monitor.outToClient = new DataOutputStream(System.out);
    boolean parseFlg = monitor.parseOption(argv);
    
    if(parseFlg)
      monitor.runOnce();
  }  
  
}
