/*
 * Holds the settings and running figures for one access-log vector that is matched by a pattern.
 * Instances are built from the nested builder. The builder's constructor takes the pattern, vector
 * name, pattern index and interval, and patternType and the overall flag are optional chained
 * settings. Construction creates two graph holders and gives each the interval in seconds; init()
 * initialises both. The counters, pattern map and response time are read and written through plain
 * accessors.
 */
package com.dorrerio.monitoring.accesslog;

import java.util.HashMap;

import monitor.common.CmonGraphData;

class AccessLogVectorProp {
  private String pattern;
  private String vectorName;
  private int patternIndex = -1;
  private int patternType = 1;
  private CmonGraphData responseTimesData;
  private CmonGraphData responseRateData;
  private boolean isOverAll = false;
  /**
   * Created empty for each instance. getPatternMap returns this same map, so callers that add
   * entries to it change this object's state.
   */
  private HashMap<String, Long> patternMap = new HashMap<>();
  /**
   * requestCount and totalRequestCount are not taken from the builder, so both start at 0.
   */
  private long requestCount ;  
  private double responseTime;
  
  /**
   * The default of 10 is always replaced by the builder's interval in the constructor.
   */
  private long  interaval = 10;
  private long totalRequestCount;
  
  public AccessLogVectorProp(AccessLogVectorPropBuilder builder) {
    this.pattern = builder.pattern;
    this.vectorName = builder.vectorName;
    this.patternIndex = builder.patternIndex;
    this.patternType = builder.patternType;
    this.isOverAll = builder.isOverAll;
    // The builder holds responseTime as a long, and it is widened to double here; it is 0 unless
    // setResponseTime was called on the builder before build.
    this.responseTime = builder.responseTime;
    this.interaval = builder.interval;
    initializeGraphObject();
  }
  /**
   * init is not called on either holder here; the class's own init() method does that for both.
   */
  private void initializeGraphObject() 
  {
    this.responseTimesData = new CmonGraphData();
    this.responseTimesData.initAndSetData("times", "NA", "1");
    
    this.responseRateData = new CmonGraphData();
    this.responseRateData.initAndSetData("dataRate", "NA", "1");
    // interaval is in milliseconds and is converted to seconds keeping any fraction: 15000 gives
    // 15.0, and 1500 gives 1.5.
    responseRateData.setInterval(interaval/1000.0);
    responseTimesData.setInterval(interaval/1000.0);
   
  }
  /**
   * pattern, vectorName and patternIndex are fixed by the builder's constructor. patternType
   * defaults to 1 and the overall flag to false unless the chained setters change them before
   * build.
   */
  static class AccessLogVectorPropBuilder
  {   
    private final String pattern;
    private final String vectorName;
    private final int patternIndex;
    private  int patternType = 1;
    private boolean isOverAll = false; 
    
    AccessLogVectorProp accessLogVectorProp=null;
    
    private long interval = 10;
    private long responseTime;
    
    
    public AccessLogVectorPropBuilder(String pattern, String vectorName, int patternIndex, long interval) {
      this.pattern = pattern;
      this.vectorName = vectorName;
      this.patternIndex = patternIndex;
      this.setInterval(interval);
     
    }
    
    public AccessLogVectorPropBuilder patternType(final int patternType) 
    {
      this.patternType = patternType;
      return this;
    }
    public AccessLogVectorPropBuilder  setOverAll(final boolean isOverAll) 
    {
      this.isOverAll = isOverAll;
      return this;
    }
    public AccessLogVectorProp  build() 
    {
      return new AccessLogVectorProp(this);
    }
    public long getInterval() {
      return interval;
    }
    public void setInterval(long interval) {
      this.interval = interval;
    }
    public long getResponseTime() {
      return responseTime;
    }
    public void setResponseTime(long responseTime) {
      this.responseTime = responseTime;
    }
    
  }
  


  /**
   * Only the two graph holders are initialised; the counter fields, response time and pattern map
   * are left as they are.
   */
  public void init()
  {
  this.responseRateData.init();
  this.responseTimesData.init();
  }
  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public String getVectorName() {
    return vectorName;
  }

  public void setVectorName(String vectorName) {
    this.vectorName = vectorName;
  }

  public int getPatternIndex() {
    return patternIndex;
  }

  public void setPatternIndex(int patternIndex) {
    this.patternIndex = patternIndex;
  }

  public int getPatternType() {
    return patternType;
  }

  public void setPatternType(int patternType) {
    this.patternType = patternType;
  }
  
  public CmonGraphData getResponseRateData() {
    return responseRateData;
  }

  /**
   * A replacement holder is stored as given; its interval is not set here, unlike the holders
   * created in initializeGraphObject.
   */
  public void setResponseRateData(CmonGraphData responseRateData) {
    this.responseRateData = responseRateData;
  }
  
  
  
  @Override
  public String toString() {
    return "AccessLogVectorProp [pattern=" + pattern + ", vectorName=" + vectorName + ", patternIndex="
        + patternIndex + ", patternType=" + patternType + "]";
  }
  public CmonGraphData getResponseTimesData() {
    return responseTimesData;
  }
  public void setResponseTimesData(CmonGraphData responseTimesData) {
    this.responseTimesData = responseTimesData;
  }
  public boolean isOverAll() {
    return isOverAll;
  }
  public void setOverAll(boolean isOverAll) {
    this.isOverAll = isOverAll;
  }
  
  public HashMap<String, Long> getPatternMap() {
    return patternMap;
  }
  public void setPatternMap(HashMap<String, Long> patternMap) {
    this.patternMap = patternMap;
  }
  public long getRequestCount() {
    return requestCount;
  }
  public void setRequestCount(long requestCount) {
    this.requestCount = requestCount;
  }
  
  public long getTotalRequestCount() {
    return totalRequestCount;
  }
  public void setTotalRequestCount(long totalRequestCount) {
    this.totalRequestCount = totalRequestCount;
  }
  
  public double getResponseTime() {
    return responseTime;
  }
  public void setResponseTime(double responseTime) {
    this.responseTime = responseTime;
  }
  public long getInteraval() {
    return interaval;
  }
  /**
   * Changes only the stored value; the intervals already given to the two graph holders stay as
   * they were set at construction.
   */
  public void setInteraval(long interaval) {
    this.interaval = interaval;
  }
  
}
