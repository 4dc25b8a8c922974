/*
 * Collects timing statistics for a monitor's collection cycles and reports them through the
 * supplied loggers. Callers feed samples through the synchronized recorders (getDataList,
 * processing and process times, worker-thread stats and several accumulating counters), each of
 * which updates a last, count, min, max and sum for its series. setCurrData then records the
 * overall cycle time and counts slow cycles. It may write a warning once per logging window,
 * writes an info log built by getMessage, and finally calls reset. Some series are window-scoped
 * and cleared by reset, while others accumulate for the object's lifetime.
 */
package com.dorrerio.monitoring.common;

import com.dorrerio.monitoring.agent.MonParameters;

import java.text.DecimalFormat;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class MonitorProcessesTiming {

	/**
	 * Overall cycle-time series fed by setCurrData; min and max start at the int extremes so the
	 * first sample replaces both, and reset does not clear these four, so they span the object's
	 * lifetime.
	 */
	private int min = Integer.MAX_VALUE;
	private int max = Integer.MIN_VALUE;
	private int sum = 0;
	private int count = 0;
	private int last = 0;
	/**
	 * Interval from the latest setCurrData call, used as the threshold for counting a cycle as
	 * slow and shown in the message.
	 */
	private long monInterval = 0;
	
	/**
	 * Per-window series for the data-list step, cleared by reset after each setCurrData.
	 */
	private int minGetDataListTime = Integer.MAX_VALUE;
	private int maxGetDataListTime = Integer.MIN_VALUE;
	private int lastGetDataListTime = 0;
	private int sumGetDataListTime = 0;
	private int countGetDataListTime = 0;
	
	private int minDataTime = Integer.MAX_VALUE;
	private int maxDataTime = Integer.MIN_VALUE;
	private int lastDataTime = 0;
	private int sumDataTime = 0;
	private int countDataTime = 0;
	
	/**
	 * Process-time series; reset leaves it untouched, so its figures accumulate across all
	 * windows.
	 */
	private int minProcessTime = Integer.MAX_VALUE;
	private int maxProcessTime = Integer.MIN_VALUE;
	private int lastProcessTime = 0;
	private int sumProcessTime = 0;
	private int countProcessTime = 0;
	
	private int totalSubject = 0;
	private int totalMetrics = 0;
	private int threadCount = 1;
	/**
	 * Slow cycles since the last window check; cleared each time that check runs, whereas
	 * overallExceedCount below is never cleared.
	 */
	private int freqExceedCount = 0;
  private int overallExceedCount = 0;
	private int exceedFailureCount = 0;
	private int otherFailureCount = 0;
	private int metricsNotUsed = 0;
	/**
	 * Minimum gap between window checks: 15 * 60 * 1000 = 900,000 ms.
	 */
	private int loggingTime = 15 * 60 * 1000;
	/**
	 * Zero means no check has run yet, which lets the first setCurrData call run it at once.
	 */
	private long lastLoggingTime = 0;
	private String custMsg = null;
  private int maxWorkerThread = Integer.MIN_VALUE;
  private int minWorkerThread = Integer.MAX_VALUE;
  private int sumWorkerThread = 0;
  private int countWorkerThread = 0;
  private int lastWorkerThread = 0;
  /**
   * Defaults reported until setWorkerThreadStats supplies pool sizes.
   */
  private int perThreadPool = 100;
  private int maxThreadPool = 20;
  private MonParameters monParameters = null;
  
	/**
	 * Falls back to a MonParameters built from the given helpers when none is passed, so
	 * getMessage can always read monitor name, GDF and ID.
	 */
	public MonitorProcessesTiming(MonParameters monParameters, CmonUtils ns_find_fargument_c, CmonLog ns_log_event_c, CmonConfig g_master_config)
	{
    this.monParameters = monParameters;
    if(monParameters == null)
      this.monParameters = new MonParameters(-1, ns_find_fargument_c, ns_log_event_c, g_master_config);
	}
	/**
	 * Clears only window-scoped data: the last overall time, the subject, metric and
	 * ignored-metric totals, and the data-list and processing series; overall min/max/sum/count,
	 * process time, worker-thread stats and failure counts keep accumulating.
	 */
	public synchronized void reset()
	{
		last = 0;
		totalSubject = 0;
		totalMetrics = 0;
		metricsNotUsed = 0;
		
		minGetDataListTime = Integer.MAX_VALUE;
		maxGetDataListTime = Integer.MIN_VALUE;
		lastGetDataListTime = 0;
		sumGetDataListTime = 0;
		countGetDataListTime = 0;
		
		minDataTime = Integer.MAX_VALUE;
		maxDataTime = Integer.MIN_VALUE;
		lastDataTime = 0;
		sumDataTime = 0;
		countDataTime = 0;
	}
  public int getExceedFailureCount()
  {
    return exceedFailureCount;
  }
  /**
   * Adds to the running total rather than replacing it; calls with 2 then 3 leave 5, and reset
   * never clears it.
   */
  public synchronized void setExceedFailureCount(int exceedFailureCount)
  {
    this.exceedFailureCount += exceedFailureCount;
  }
  public int getOtherFailureCount()
  {
    return otherFailureCount;
  }
  public synchronized void setOtherFailureCount(int otherFailureCount)
  {
    this.otherFailureCount += otherFailureCount;
  }
  public int getMetricsNotUsed()
  {
    return metricsNotUsed;
  }
  /**
   * Accumulates until reset, so the value reported covers one window.
   */
  public synchronized void setMetricsNotUsed(int metricsNotUsed)
  {
    this.metricsNotUsed += metricsNotUsed;
  }
  public String getCustMsg()
  {
    return custMsg;
  }
  public void setCustMsg(String custMsg)
  {
    this.custMsg = custMsg;
  }
  public int getThreadCount()
  {
    return threadCount;
  }
  public void setThreadCount(int threadCount)
  {
    this.threadCount = threadCount;
  }
  public int getTotalMetrics()
  {
    return totalMetrics;
  }
  /**
   * Adds to the total, which reset sets back to zero after each setCurrData.
   */
  public synchronized void setTotalMetrics(int totalMetrics)
  {
    this.totalMetrics += totalMetrics;
  }
  /**
   * Keeps the larger of the stored and given value; with max starting at Integer.MIN_VALUE any
   * first sample wins.
   */
  private void setMax(int max)
  {
    if (this.max < max)
      this.max = max;
  }
  private void setMin(int min)
  {
    if (this.min > min)
      this.min = min;
  }
  private void setSum(int sum)
  {
    this.sum += sum;
  }
  private void setCount()
  {
    this.count++;
  }
  
  /**
   * @return the maxWorkerThread
   */
  public int getMaxWorkerThread() {
    return maxWorkerThread;
  }

  /**
   * @param maxWorkerThread the maxWorkerThread to set
   */
  public void setMaxWorkerThread(int maxWorkerThread) {
    // Only raises the stored maximum, so samples 4 then 2 leave 4; it takes no lock itself, and
    // setWorkerThreadStats calls it while holding the instance lock.
    if(this.maxWorkerThread < maxWorkerThread)
     this.maxWorkerThread = maxWorkerThread;
  }

  /**
   * @return the minWorkerThread
   */
  public int getMinWorkerThread() {
    return minWorkerThread;
  }

  /**
   * @param minWorkerThread the minWorkerThread to set
   */
  public void setMinWorkerThread(int minWorkerThread) {
    if(this.minWorkerThread > minWorkerThread)
      this.minWorkerThread = minWorkerThread;
  }
  
  /**
   * @return the sumWorkerThread
   */
  public int getSumWorkerThread() {
    return sumWorkerThread;
  }

  /**
   * @param sumWorkerThread the value to add to sumWorkerThread
   */
  public void setSumWorkerThread(int sumWorkerThread) {
    this.sumWorkerThread += sumWorkerThread;
  }
  
  /**
   * This method set all the values related to worker thread.
   */
  public synchronized void setWorkerThreadStats(int lastWorkerThread, int perThreadPool, int maxThreadPool)
  {
    // Pool sizes are overwritten with the latest values while the thread count is folded into
    // count, min, max and sum; reset clears none of these.
    this.perThreadPool = perThreadPool;
    this.maxThreadPool = maxThreadPool;
    this.lastWorkerThread = lastWorkerThread;
    countWorkerThread++;
    setMinWorkerThread(lastWorkerThread);
    setMaxWorkerThread(lastWorkerThread);
    setSumWorkerThread(lastWorkerThread);
  }
  
  // Records one getDataList() time sample
  public synchronized void setGetDataListTime(int getDataListTime)
  {
    // These fields are cleared by reset at the end of each setCurrData call, so they describe a
    // single window.
    this.lastGetDataListTime = getDataListTime;
    countGetDataListTime++;
    setMinGetDataListTime(getDataListTime); 
    setMaxGetDataListTime(getDataListTime); 
    setSumGetDataListTime(getDataListTime); 
  }
  
  // Records one processing time sample
  public synchronized void setDataTime(int dataTime)
  {
  	this.lastDataTime = dataTime;
    countDataTime++;
    setMinDataTime(dataTime); 
    setMaxDataTime(dataTime); 
    setSumDataTime(dataTime); 
  }
  
  /**
   * Records one process-time sample; unlike the data-list and processing series it survives reset.
   */
  public synchronized void setProcessTime(int processTime)
  {
    this.lastProcessTime = processTime;
    countProcessTime++;
    setMinProcessTime(processTime); 
    setMaxProcessTime(processTime); 
    setSumProcessTime(processTime); 
  }
  
  public int getTotalSubject()
  {
  	return totalSubject;
  }
  
  /**
   * This method set the subject and will keep on incrementing
   * @param totalSubject
   */
  public synchronized void setTotalSubject(int totalSubject)
  {
    // Adds to the total; reset sets it back to zero after each setCurrData.
    this.totalSubject += totalSubject;
  }
  
  public void setMinProcessTime(int minProcessTime)
  {
    if (this.minProcessTime > minProcessTime)
      this.minProcessTime = minProcessTime;
  }
  
  public void setMaxProcessTime(int maxProcessTime)
  {
    if (this.maxProcessTime < maxProcessTime)
      this.maxProcessTime = maxProcessTime;
  }
  
  public void setSumProcessTime(int sumProcessTime)
  {
    this.sumProcessTime += sumProcessTime;
  }
  
  public void setMinGetDataListTime(int minDataTime)
  {
    if (this.minGetDataListTime > minDataTime)
      this.minGetDataListTime = minDataTime;
  }
  
  public void setMaxGetDataListTime(int maxDataTime)
  {
    if (this.maxGetDataListTime < maxDataTime)
      this.maxGetDataListTime = maxDataTime;
  }
  
  public void setSumGetDataListTime(int sumDataTime)
  {
    this.sumGetDataListTime += sumDataTime;
  }
  
  public void setMinDataTime(int minDataTime)
  {
    if (this.minDataTime > minDataTime)
      this.minDataTime = minDataTime;
  }
  
  public void setMaxDataTime(int maxDataTime)
  {
    if (this.maxDataTime < maxDataTime)
      this.maxDataTime = maxDataTime;
  }
  
  public void setSumDataTime(int sumDataTime)
  {
    this.sumDataTime += sumDataTime;
  }
  
  /**
   * Closes one monitoring cycle with overall time currtime; it must come after the cycle's other
   * samples so they appear in the logged message.
   */
  public synchronized void setCurrData(CmonLog ns_log_event_c, CmonUtils ns_find_fargument_c, int currtime, long monInterval)
  {
    this.monInterval = monInterval;
  	this.last = currtime;
  	setSum(currtime);
  	setMin(currtime);
  	setMax(currtime);
  	setCount();
  	
  	// Measured before lastLoggingTime may be updated below; on the first call lastLoggingTime is
  	// 0, so the difference is the raw clock value.
  	long currFreqDiff = System.currentTimeMillis() - lastLoggingTime;
  	
  	// Strictly greater: with an interval of 10,000 ms, 12,000 counts as slow and 10,000 does not.
  	if(currtime > monInterval) 
  	{
  	  freqExceedCount++;
      overallExceedCount++;
  	}
  	
  	// With the last check at time T, calls before T + 900,000 ms only add to freqExceedCount, and
  	// a call at or after that runs the check.
  	if(lastLoggingTime == 0 || currFreqDiff >= loggingTime)
  	{
  	  if(freqExceedCount > 0)
  	  {
  	    ns_find_fargument_c.ns_log_event("Warning", "MonitorPerfStats: At least one sample overall time is more than frequency" + getMessage());
  	  }
  	  lastLoggingTime = System.currentTimeMillis();
  	  // Cleared whether or not a warning was written, so each window starts at zero.
  	  freqExceedCount = 0;
  	}
  	
    // Runs after the window check, so when a window has just closed the message shows current; 0.
    if (ns_log_event_c.debugLevel >= CmonLog.INFO)
    {
        ns_log_event_c.debugLog("MonitorProcessesTiming", "setCurrData", "", "", "MonitorPerfStats:" + getMessage());
    }
  	
  	// Reset comes last so both log messages still include this window's data-list, processing and
  	// subject figures.
  	reset();
  }
  
  /**
   * Groups thousands and drops the fraction with DecimalFormat's default half-even rounding;
   * 1234567.6 becomes 1,234,568 and 7.5 becomes 8.
   */
  private String commaFormat(double value) {
  	return new DecimalFormat("#,###").format(value);
	}
  
  private String getTimesData() {
  	// The average stays 0 with no samples instead of dividing by zero; a sum of 30 over a count of
  	// 4 gives 7.5, shown as 8.
  	double avg = 0d;
  	if(count != 0)
  		avg = (double) sum / count;
    return "avg; " + commaFormat(avg) + "|min; " + commaFormat(min) + "|max; " + commaFormat(max) + "|count; " + count;
  }
  
  private String getTimesDataForDataListTime() {
  	double avg = 0d;
  	if(countGetDataListTime != 0)
  		avg = (double) sumGetDataListTime / countGetDataListTime;
    return "avg; " + commaFormat(avg) + "|min; " + commaFormat(minGetDataListTime) + "|max; " + commaFormat(maxGetDataListTime) + "|count; " + countGetDataListTime;
  }
  
  private String getTimesDataForDataTime() {
  	double avg = 0d;
  	if(countDataTime != 0)
  		avg = (double) sumDataTime / countDataTime;
    return "avg; " + commaFormat(avg) + "|min; " + commaFormat(minDataTime) + "|max; " + commaFormat(maxDataTime) + "|count; " + countDataTime;
  }
  
  private String getTimesDataForProcessTime() {
  	double avg = 0d;
  	if(countProcessTime != 0)
  		avg = (double) sumProcessTime / countProcessTime;
    // Only the process-time block carries its own last value; getMessage appends the last value
    // for each of the other series.
    return "avg; " + commaFormat(avg) + "|min; " + commaFormat(minProcessTime) + "|max; " + commaFormat(maxProcessTime) + "|count; " + countProcessTime + "|last; " + commaFormat(lastProcessTime);
  }
  
  
  /**
   * Builds the single-line report as pipe-separated label; value pairs, reading monParameters
   * (never null after the constructor) and appending the custom message only when one is set.
   */
  private String getMessage()
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append("|MonName; ").append(monParameters.getMonName());
    sb.append("|GDF = ").append(monParameters.getGdfName());
    sb.append(", MonID = ").append(monParameters.getMonitorId());
    sb.append(", MonInterval (ms) = ").append(commaFormat(monInterval));
    sb.append("|OverallTime (ms)|").append(getTimesData());
    sb.append("|last; ").append(commaFormat(last));
    sb.append("|GetDataListTime (ms)|").append(getTimesDataForDataListTime());
    sb.append("|last; ").append(commaFormat(lastGetDataListTime));
    sb.append("|ProcessingTime (ms)|").append(getTimesDataForDataTime());
    sb.append("|last; ").append(commaFormat(lastDataTime));
    sb.append("|ProcessTime (ms)|").append(getTimesDataForProcessTime());
    sb.append("|Subjects; ").append(totalSubject);
    sb.append("|Metrics; ").append(totalMetrics);
    sb.append("|MetricsIgnored; ").append(metricsNotUsed);
    sb.append("|ThreadCount; ").append(threadCount);
    sb.append("|ThreadPoolCount|ThreadPerMetrics; ").append(perThreadPool);
    sb.append("|MaxThreadPerMetrics; ").append(maxThreadPool);
    sb.append("|OverallTimeMoreThanFrequencyCount|total; ").append(commaFormat(overallExceedCount));
    sb.append("|current; ").append(commaFormat(freqExceedCount));
    sb.append("|WorkerThreadCount|Overall; ").append(commaFormat(sumWorkerThread));
    sb.append("|min; ").append(commaFormat(minWorkerThread));
    sb.append("|max; ").append(commaFormat(maxWorkerThread));
    sb.append("|count; ").append(commaFormat(countWorkerThread));
    sb.append("|last; ").append(commaFormat(lastWorkerThread));
    sb.append("|FailureCount|Other; ").append(getOtherFailureCount());
    sb.append("|RateExceeded; ").append(getExceedFailureCount());
    
    
    if(custMsg != null)
      sb.append("|CustomMessage; ").append(custMsg);
    return sb.toString();
  }
}
