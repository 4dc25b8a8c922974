/*
 * Collects per-interval access-log statistics for one URL vector and renders them as a single
 * space-separated output line. Callers feed it through the increase and set methods. Request
 * counts and response times go into graph-data holders. Per-status-class hits are kept as plain
 * counters and are divided by the interval in seconds only when read. printResult reads every
 * holder and counter, and clearAll then resets them for the next interval, except the total
 * request count, which keeps growing across intervals.
 */
package com.dorrerio.monitoring.accesslog;

import com.dorrerio.monitoring.common.Utils;

import monitor.common.CmonGraphData;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class AccessLogUrl {

  private final String className = "AccessLogUrl";
  
  private CmonGraphData[] responseTimesData = null; // 0-Default, 1-1xx, 2-2xx, 3-3xx, 4-4xx, 5-5xx, 6-Others
  /**
   * Receives the running request count as a decimal string from setRequestCount; getRequestCount
   * reads back whatever this holder currently returns.
   */
  private CmonGraphData  responseRateData = null;
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;

  /**
   * Count of requests since the constructor or the last clearAll; only its string form is pushed
   * into responseRateData.
   */
  private long requestCount = 0;
  private long responseTime = 0;
  /**
   * Unlike the other counters, this is never reset by clearAll, so it counts every request since
   * construction.
   */
  private int totalRequestCount;
  private String mode;
  private String url;
  private String vector;
  /**
   * Per-status-class hit counters. Each getter turns its counter into a count per second of
   * interval, and clearAll sets all six back to zero.
   */
  private int httpStatus1XX=0;
  private int httpStatus2XX=0;
  private int httpStatus3XX=0;
  private int httpStatus4XX=0;
  private int httpStatus5XX=0;
  private int httpStatusOthers=0;
  /**
   * Interval length in seconds, shared by all eight graph holders and used as the divisor in the
   * six status getters.
   */
  private double interval;
  /**
   * Only stored and returned by this class; it does not change how counting or printing works
   * here.
   */
  private boolean isToParseOverAll=false; 
  
  

  public boolean isToParseOverAll() {
    return isToParseOverAll;
  }

  public void setToParseOverAll(boolean isToParseOverAll) {
    this.isToParseOverAll = isToParseOverAll;
  }

  /**
   * cmonLog is read before anything else, so it must be non-null; cmonUtils is only stored and
   * later passed on to the graph holders.
   */
  public AccessLogUrl(CmonLog cmonLog, CmonUtils cmonUtils, long interval) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "is called.");
    
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    // The interval arrives in milliseconds and is converted to seconds as a double, keeping any
    // fraction. For example, 2500 becomes 2.5, and 500 becomes 0.5.
    this.interval = (interval / 1000.0);
    
    requestCount = 0;
    responseTime = 0;
    httpStatus1XX=0;
    httpStatus2XX=0;
    httpStatus3XX=0;
    httpStatus4XX=0;
    httpStatus5XX=0;
    httpStatusOthers=0;
    
    // Seven holders, one per slot in the index map on responseTimesData; each one is given the
    // interval before initAndSetData and init run on it.
    responseTimesData = new CmonGraphData[7];
    responseRateData = new CmonGraphData();

    for(int i = 0; i< responseTimesData.length; i++) {
      responseTimesData[i]= new CmonGraphData();     
      responseTimesData[i].setInterval(this.interval);
      responseTimesData[i].initAndSetData("times", "NA", "1"); 
      responseTimesData[i].init();
    } 
    
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "interval set as: "+ this.interval);
    
    responseRateData.setInterval(this.interval);
    responseRateData.initAndSetData("dataRate", "NA", "1");
    responseRateData.init();
  }


  public String getRequestCount() {
    return responseRateData.getCurrData();
  }


  /**
   * Pushes requestCount as a decimal string, so the holder sees the cumulative count for the
   * current interval rather than a delta; for example, after three calls to increaseRequestCount
   * it receives "3".
   */
  public void setRequestCount() {
    responseRateData.setCurrData(cmonLog, cmonUtils, (requestCount + ""));
  }


  public void increaseRequestCount() {
    requestCount++;
    this.setRequestCount();
  }
  
  public String getResponseTime() {
    return responseTimesData[0].getCurrData();
  }
  
  public String get1XXResponseTime() {
    return responseTimesData[1].getCurrData();
  }
  
  public String get2XXResponseTime() {
    return responseTimesData[2].getCurrData();
  }
  
  public String get3XXResponseTime() {
    return responseTimesData[3].getCurrData();
  }
  
  public String get4XXResponseTime() {
    return responseTimesData[4].getCurrData();
  }
  
  public String get5XXResponseTime() {
    return responseTimesData[5].getCurrData();
  }
  
  public String getOthersResponseTime() {
    return responseTimesData[6].getCurrData();
  }


  /**
   * Slot 0 holds the value for all responses regardless of status; the per-class setters below
   * write slots 1 to 6 in the same way, each with its own INFO log line.
   */
  public void setResponseTime(long responseTime) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setResponseTime", "", "", "Response Time is set : "+ responseTime);
    responseTimesData[0].setCurrData(cmonLog, cmonUtils, (responseTime + ""));
  }
  
  public void set1XXResponseTime(long responseTime) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "set1XXResponseTime", "", "", "Response Time is set : "+ responseTime);
    responseTimesData[1].setCurrData(cmonLog, cmonUtils, (responseTime + ""));
  }
  
  public void set2XXResponseTime(long responseTime) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "set2XXResponseTime", "", "", "Response Time is set : "+ responseTime);
    responseTimesData[2].setCurrData(cmonLog, cmonUtils, (responseTime + ""));
  }
  
  public void set3XXResponseTime(long responseTime) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "set3XXResponseTime", "", "", "Response Time is set : "+ responseTime);
    responseTimesData[3].setCurrData(cmonLog, cmonUtils, (responseTime + ""));
  }
  
  public void set4XXResponseTime(long responseTime) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "set4XXResponseTime", "", "", "Response Time is set : "+ responseTime);
    responseTimesData[4].setCurrData(cmonLog, cmonUtils, (responseTime + ""));
  }
  
  public void set5XXResponseTime(long responseTime) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "set5XXResponseTime", "", "", "Response Time is set : "+ responseTime);
    responseTimesData[5].setCurrData(cmonLog, cmonUtils, (responseTime + ""));
  }
  
  public void setOthersResponseTime(long responseTime) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setOthersResponseTime", "", "", "Response Time is set : "+ responseTime);
    responseTimesData[6].setCurrData(cmonLog, cmonUtils, (responseTime + ""));
  }
  
  public int getTotalRequestCount() {
    return totalRequestCount;
  }

  public void increaseTotalRequestCount() {
    this.totalRequestCount++;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getVector() {
    return vector;
  }


  /**
   * key must not be null, since replaceAll is called on it directly. Both replacements act
   * literally, because neither pattern contains a regex metacharacter: "/api/v1 list" becomes
   * "_api_v1_list". With a non-empty hostName the three parts are joined with no separator, so
   * hostName "web1" and hostIpName "_h2" give "web1_h2_api_v1_list". A null hostIpName is joined
   * as the text null.
   */
  public void setVector(String key, String hostName, String hostIpName) {
    //replace slashes '/' and spaces in vector name with '_'
    key = key.replaceAll("/", "_");
    key = key.replaceAll(" ", "_");

    if(hostName == null || hostName.equals(""))
      this.vector = key;
    else 
      this.vector = hostName + hostIpName + key;
  }
  
  /**
   * Returns hits per second, not the raw count: 25 hits with a 5000 ms interval give 25 / 5.0 =
   * 5.0. Because the division is done in double, an interval of 0 yields Infinity, or NaN when the
   * count is also 0. The other five status getters compute their values the same way.
   */
  public double getHttpStatus1XX() {
    double status=(double)httpStatus1XX/interval;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"getHttpStatus1XX","","","Http Status 1XX status count : "+ status);
    
    return status;
  }
  public void increaseHttpStatus1XX() {
    this.httpStatus1XX++;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"increaseHttpStatus1XX","","","Http Status 1XX is increased : "+ httpStatus1XX);
  }

  
  public double getHttpStatus2XX() {
    double status=(double)httpStatus2XX/interval;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"getHttpStatus2XX","","","Http Status 2XX status count : "+ status);
    
    return status;
  }
  public void increaseHttpStatus2XX() {
    this.httpStatus2XX++;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"increaseHttpStatus2XX","","","Http Status 2XX is increased : "+ httpStatus2XX);
  }
  
  
  
  public double getHttpStatus3XX() {
    double status=(double)httpStatus3XX/interval;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"getHttpStatus2XX","","","Http Status 3XX status count : "+ status);
    
    return status;
  }
  public void increaseHttpStatus3XX() {
    this.httpStatus3XX++;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"increaseHttpStatus3XX","","","Http Status 3XX is increased : "+ httpStatus3XX);
  }
  
  
  
  public double getHttpStatus4XX() {
    double status=(double)httpStatus4XX/interval;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"getHttpStatus4XX","","","Http Status 4XX status count : "+ status);
    
    return status;
  }
  public void increaseHttpStatus4XX() {
    this.httpStatus4XX++;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"increaseHttpStatus4XX","","","Http Status 4XX is increased : "+ httpStatus4XX);
  }
  
  public double getHttpStatus5XX() {
    double status=(double)httpStatus5XX/interval;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"getHttpStatus5XX","","","Http Status 5XX status count : "+ status);
    
    return status;
  }
  public void increaseHttpStatus5XX() {
    this.httpStatus5XX++;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"increaseHttpStatus5XX","","","Http Status 5XX is increased : "+ httpStatus5XX);
  }
  
  
  public double getHttpStatusOthers() {
    double status=(double)httpStatusOthers/interval;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"getHttpStatusOthers","","","Http Status Others status count : "+ status);
    
    return status;
  }
  public void increaseHttpStatusOthers() {
    this.httpStatusOthers++;
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"increaseHttpStatusOthers","","","Http Status Others is increased : "+ httpStatusOthers);
  }

  
  /**
   * With INFO enabled, the status getters run twice, once for the debug line and once for the
   * output, and each run writes its own log line as well.
   */
  public String printResult() {
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"printResult","","","Method Started");
    
    StringBuffer r = new StringBuffer();
    //all data is printed on a single line
    
    if(cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className,"printResult","","","result, vector Name = " + this.getVector() + " ," +
    		  										"data =  Response Time = " + this.getResponseTime() + "  " +
    		  										"Request Count = " + this.getRequestCount() + "  " +
    		  										"Total Request Count = " + this.totalRequestCount + "  " +
    		  										"Response Time 1XX = " + this.get1XXResponseTime() + "  " +
    		  										"No. of request 1XX = " + this.getHttpStatus1XX() + "  " +
    		  										"Response Time 2XX = " + this.get2XXResponseTime() + "  " +
    		  										"No. of request 2XX = " + this.getHttpStatus2XX() + "  " +
    		  										"Response Time 3XX = " + this.get3XXResponseTime() + "  " +
    		  										"No. of request 3XX = " + this.getHttpStatus3XX() + "  " +
    		  										"Response Time 4XX = " + this.get4XXResponseTime() + "  " +
    		  										"No. of request 4XX = " + this.getHttpStatus4XX() + "  " +
    		  										"Response Time 5XX = " + this.get5XXResponseTime() + "  " +
    		  										"No. of request 5XX = " + this.getHttpStatus5XX() + "  " +
    		  										"Response Time Others = " + this.getOthersResponseTime() + "  " +
    		  										"No. of request Others = " + this.getHttpStatusOthers());
    
    // Fifteen space-separated fields in fixed order. First come the overall response time, the
    // request count and the total request count. Then, for 1XX, 2XX, 3XX, 4XX, 5XX and others in
    // turn, come a response time followed by its per-second rate formatted by Utils.fmtDouble.
    r.append(this.getResponseTime() + " " + this.getRequestCount() + " " + this.getTotalRequestCount() + " " + this.get1XXResponseTime() + " " +Utils.fmtDouble(this.getHttpStatus1XX()) + " " +
    this.get2XXResponseTime() + " " +Utils.fmtDouble(this.getHttpStatus2XX()) + " " +  this.get3XXResponseTime() + " " +Utils.fmtDouble(this.getHttpStatus3XX()) + " " +this.get4XXResponseTime() + " " +Utils.fmtDouble(this.getHttpStatus4XX()) + " " +
    this.get5XXResponseTime() + " " +Utils.fmtDouble(this.getHttpStatus5XX()) + " " +this.getOthersResponseTime() + " " +Utils.fmtDouble(this.getHttpStatusOthers()));
    r.append("\n");
   
    return r.toString();
  }


  /**
   * Resets the per-interval counters and reinitialises all eight graph holders. totalRequestCount,
   * mode, url, vector and the overall flag are kept, so the same object carries on into the next
   * interval.
   */
  public void clearAll() {
    requestCount = 0;
    responseTime = 0;
    httpStatus1XX=0;
    httpStatus2XX=0;
    httpStatus3XX=0;
    httpStatus4XX=0;
    httpStatus5XX=0;
    httpStatusOthers=0;
    
    for(int i=0; i< responseTimesData.length; i++)
      responseTimesData[i].init();
    
    responseRateData.init();
  }

}
