/*
 * Reads WebLogic thread pool runtime statistics over JMX and turns them into text lines for a
 * monitor. threadPoolRuntime walks the given server runtime MBeans, skips excluded servers, keeps
 * either the servers named in runningServers or all of them when that array is null, and builds a
 * vector name for each. It gives each name a numeric index from the shared indexResultMap and
 * appends the sample line built by getThreadPoolSample, which calls captureStuckThreadCount for
 * its last value. generateReport builds a separate pipe-delimited table with one row per execute
 * thread. setVectorIndexHashMap must be called before threadPoolRuntime, because that method reads
 * the map without a null check.
 */
package com.dorrerio.monitoring.weblogic;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

import weblogic.management.runtime.ExecuteThread;

public class weblogic_threadpool_stats {
  private String className = "cm_weblogic_threadpool_stats";
  /**
   * Placed after every value in a sample line, so each sample is a space-separated row of numbers.
   */
  private String separator = " ";
  private CmonLog cmonLog;
  /**
   * Public and read on every sample: any value other than 1 adds an extra active-thread column as
   * the second value.
   */
  public int VERSION  = 1;
  /**
   * When true and the server reports a listen address, that address is put in front of the vector
   * name.
   */
  private boolean useServerFlag = false; 

  public weblogic_threadpool_stats(CmonLog cmonLog) {
    this.cmonLog = cmonLog ;
  }

  public void setUseServerFlag(boolean useServerFlag) {
    this.useServerFlag = useServerFlag;
  }
  
  /**
   * Vector name to numeric index, kept across calls so a server keeps its index between samples.
   * The caller's map is held by reference, so the caller sees every index added here.
   */
  private HashMap<String, Integer> indexResultMap;
  public void setVectorIndexHashMap(HashMap<String, Integer> hMap) {
    this.indexResultMap = hMap;
  } 


  /**
   * Returns one line per selected server: "index:vectorName|sample" the first time a name is seen
   * and "index|sample" after that. An InstanceNotFoundException for one server is logged and the
   * loop moves on; any other exception ends the call.
   */
  public ArrayList<String> threadPoolRuntime(ObjectName[] serverRuntime, String [] runningServers ,MBeanServerConnection mbs ,String  threadPoolRuntimeAttr, String prefix, String []  excludeServerList) throws Exception {
    int serverNameLength,i;
    ObjectName threadPoolRuntime=null;
    ArrayList vectorEntry = new ArrayList();    

    serverNameLength = serverRuntime.length;

    // Numeric index and data
    ArrayList<String> sampleData = new ArrayList<String>();
    // One builder is reused for every server and cleared after each line is added.
    StringBuilder sbRTVectorEntry = new StringBuilder();    
    
    for( i=0  ; i< serverNameLength ; i++ )  {
      try {
        String serverName = (String)mbs.getAttribute(serverRuntime[i], "Name");
        //Logic for exclude server, if it is found in the exclude server list then we will not consider it here.
        if(excludeServerList != null && excludeServerList.length > 0 &&  isServerNameExistInExcludeServerList(serverName, excludeServerList)) {          
          continue;
        }

        String serverListenAddress = (String) mbs.getAttribute(serverRuntime[i], "ListenAddress");
        
        if(serverListenAddress != null) {
          if(serverListenAddress.indexOf("/") > -1)
            serverListenAddress = serverListenAddress.substring(0, serverListenAddress.indexOf("/"));
          
          if (cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className, "threadPoolRuntime", "", "","the Listen Address is " + serverListenAddress);
        }
        // The index ends at the match, or at -1 when the server is not listed; a null
        // runningServers starts at -1.
        int serverNameList = runningServers != null ? runningServers.length - 1 : -1;
        while(serverNameList >= 0) {           
            if(serverName.trim().equals(runningServers[serverNameList].toString().trim())) {
              break;
            }
            else
              serverNameList--;
        } 
        
        // A non-negative index means the server name matched an entry in runningServers. A name
        // missing from a non-null list fits neither branch, so that server gets no line.
        if (serverNameList >= 0) {            	
          if (cmonLog.debugLevel >= CmonLog.INFO) 
            cmonLog.debugLog(className ,"threadPoolRuntime", "",  "",  " servers are specified so fetching data for only specified servers .");
          
          if (cmonLog.debugLevel >= CmonLog.INFO)  
            cmonLog.debugLog(className ,"threadPoolRuntime", "",  "",  "Current runnign server  matched with the current specified server so fetching data for specified server .");
          
          // The caller names the attribute that resolves to the thread pool runtime ObjectName.
          threadPoolRuntime = (ObjectName)mbs.getAttribute(serverRuntime[i], threadPoolRuntimeAttr);

          vectorEntry.add(serverName);
          if (cmonLog.debugLevel >= CmonLog.INFO)  		
            cmonLog.debugLog(className,"threadPoolRuntime", "", "", "thread rt path = " + threadPoolRuntime.toString());
           
          String prefixServerName = "";
          String vectorName = "";
          
          // A prefix of "NoPrefix", in any case, means the vector name is the server name alone.
          if (!"NoPrefix".equalsIgnoreCase(prefix))
            vectorName = prefix + cm_weblogic_monitor.strVectorSeparator + serverName;
          else
           vectorName = serverName;

          // Now check if use of ListenAddress required, that is 'UseServerFlag' is on
          if (useServerFlag && serverListenAddress != null)
            vectorName = serverListenAddress + cm_weblogic_monitor.strVectorSeparator + vectorName;

          //vector name now available check if this is seen first time - add it in indexResultMap (Vector Index)
          // The sample is read before a new name takes an index, so a failed read registers none.
          String sample = getThreadPoolSample(mbs, serverRuntime[i], threadPoolRuntime, serverName, separator);
          if (!indexResultMap.containsKey(vectorName)) { // new entry, need to add 
            //size of map is the next numeric index
            indexResultMap.put(vectorName, indexResultMap.size());
            
            sbRTVectorEntry.append(indexResultMap.get(vectorName) + ":");
            sbRTVectorEntry.append(vectorName + "|");
          } else {
            //found vector entry, use its index
        	  sbRTVectorEntry.append(indexResultMap.get(vectorName) + "|");
          }        	
          // The sample already ends in "\n", so each list entry is a full line.
          sbRTVectorEntry.append(sample);
          sampleData.add(sbRTVectorEntry.toString());
          sbRTVectorEntry.setLength(0);
        } else if (runningServers == null) {
          if (cmonLog.debugLevel >= CmonLog.INFO)  		
            cmonLog.debugLog(className ,"threadPoolRuntime", "", "", "No servers are specified so fetching data for all the runnign servers .");
        	
          threadPoolRuntime = (ObjectName)mbs.getAttribute(serverRuntime[i], threadPoolRuntimeAttr);
          if (cmonLog.debugLevel >= CmonLog.INFO)  		
            cmonLog.debugLog(className,"threadPoolRuntime", "", "", "thread rt path = " + threadPoolRuntime.toString());

          String prefixServerName = "";
          String vectorName = "";
          
          if (!"NoPrefix".equalsIgnoreCase(prefix)) 
            vectorName = prefix + cm_weblogic_monitor.strVectorSeparator  + serverName;
          else            
            vectorName = serverName;

          // Now check if use of ListenAddress required, that is 'UseServerFlag' is on
          if (useServerFlag && serverListenAddress != null) 
            vectorName = serverListenAddress + cm_weblogic_monitor.strVectorSeparator + vectorName;

          //vector name now available check if this is seen first time - add it in indexResultMap (Vector Index)
          // Now getting the sample of data from thread pool rt
          String sample = getThreadPoolSample(mbs, serverRuntime[i], threadPoolRuntime, serverName, separator);
          if (!indexResultMap.containsKey(vectorName)) { // new entry, need to add 
            //size of map is the next numeric index
            indexResultMap.put(vectorName, indexResultMap.size());
            sbRTVectorEntry.append(indexResultMap.get(vectorName)  + ":");
            sbRTVectorEntry.append(vectorName + "|");
          } else {
            //found vector entry, use its index
        		sbRTVectorEntry.append(indexResultMap.get(vectorName) + "|");
          }        	
          
          sbRTVectorEntry.append(sample);
          sampleData.add(sbRTVectorEntry.toString());
          
          if (cmonLog.debugLevel >= CmonLog.INFO) {
            cmonLog.debugLog(className ,"threadPoolRuntime", "", "",  "rt thread attribute values = " + sbRTVectorEntry);
          }
          //Resetting
          sbRTVectorEntry.setLength(0);
        }
      } catch (InstanceNotFoundException exp) {
        cmonLog.errorLog(className ,"getSessionDataForAllServer", "", "",  "Warning: Not able to get data form server instance, may be it is not running.");
      }
    }
    
    return sampleData;
  }
  

  /**
   * Values are positional, so changing or reordering the reads shifts every later column for
   * consumers. With VERSION 1 there are 12 values: completed requests, idle, total, hogging,
   * min-constraint completed and pending, pending user requests, queue length, shared capacity,
   * standby, throughput and stuck count. Otherwise a 13th value, active threads, is placed second.
   */
  public String getThreadPoolSample( MBeanServerConnection mbs, ObjectName serverRuntime, ObjectName threadPoolRuntime, String ServerName,  String separator) throws InstanceNotFoundException,Exception{
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "getThreadPoolSample", "", "", "method called. Server Name = " + ServerName);
	
  	int ExecuteThreadTotalCount = 0; 
  	int StandbyThreadCount = 0;	
    int capturedThreadTotalCount = 0;
  	
    StringBuilder threadSample = new StringBuilder();
    //get completedRequestCount
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "CompletedRequestCount") + separator);
	
    if(VERSION != 1) {
    	ExecuteThreadTotalCount = (Integer)(mbs.getAttribute(threadPoolRuntime, "ExecuteThreadTotalCount"));
    	StandbyThreadCount = (Integer)(mbs.getAttribute(threadPoolRuntime, "StandbyThreadCount"));	
    	// Active threads are total minus standby; for example, 20 total and 5 standby gives 15.
    	threadSample.append((ExecuteThreadTotalCount - StandbyThreadCount) + separator);
    }
    	
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "ExecuteThreadIdleCount") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "ExecuteThreadTotalCount") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "HoggingThreadCount") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "MinThreadsConstraintsCompleted") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "MinThreadsConstraintsPending") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "PendingUserRequestCount") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "QueueLength") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "SharedCapacityForWorkManagers") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "StandbyThreadCount") + separator);
    threadSample.append(mbs.getAttribute(threadPoolRuntime, "Throughput") + separator);
    
    // The thread pool runtime itself is passed in as the MBean that holds ExecuteThreads.
    capturedThreadTotalCount = captureStuckThreadCount(mbs, threadPoolRuntime, ServerName);
    threadSample.append(capturedThreadTotalCount + "\n");
    	
    return threadSample.toString();  	
  }

    /*NoOfStuckThreads Calculation*/
    /*Logic*/
    // This logic fetches the ExecuteThread Array from the given thread pool runtime
    // It then counts the threads which are in Stuck State.
    
    public int captureStuckThreadCount(MBeanServerConnection mbs, ObjectName server, String ServerName) {
      if (cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLog(className, "captureStuckThreadCount", "", "", "method called. Server Name = " + ServerName);

      // A null or empty thread array gives 0. Any exception, such as a failed read or cast, is
      // logged and also gives 0, so the sample line is still built.
      int stuckThreads = 0;
      try {
          Object rt = null;
          // Each ExecuteThread object reports its own stuck state, so the count needs no further
          // MBean calls.
          ExecuteThread[] executeThreadArray = (ExecuteThread[])mbs.getAttribute(server, "ExecuteThreads");
          if (executeThreadArray == null || executeThreadArray.length == 0) {
            if (cmonLog.debugLevel >= CmonLog.INFO) 
              cmonLog.debugLog(className, "captureStuckThreadCount", "","", "ExecuteThreads not available for server = " + ServerName);

            return stuckThreads;
          }

          if (cmonLog.debugLevel >= CmonLog.INFO)  
            cmonLog.debugLog(className, "captureStuckThreadCount", "", "", "Number of Total Threads = " + executeThreadArray.length + " for server = " + ServerName);
              
          for (ExecuteThread thread : executeThreadArray) {
            if(thread.isStuck()) {
              stuckThreads = stuckThreads + 1 ;
            }
          }
          if (cmonLog.debugLevel >= CmonLog.INFO)  
            cmonLog.debugLog(className, "captureStuckThreadCount", "", "", "Total Stuck Thread Count = " + stuckThreads + " for server = " + ServerName);
      } catch(Exception e) {
        cmonLog.stackTraceLog(className, "captureStuckThreadCount", "", "", "Caught exception in capaturing stuck thread count for server = " + ServerName, e);
        return 0;
      }
      return stuckThreads;
    }

    /**
     * Rows follow the order of runningServers, since that is the outer loop. A name listed twice
     * gives its threads twice. runningServers must not be null, and any JMX exception ends the
     * report.
     */
    public StringBuilder generateReport(ObjectName[] serverRuntime, String [] runningServers ,MBeanServerConnection mbs ,String  threadPoolRuntimeAttr , boolean checkBocking , String []  excludeServerList , boolean checkExcludeServerList) throws Exception {
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "generateReport", "", "", "Method called...");
    String state = "";
    String firstReq = "Running";
    StringBuilder sbLatest = new StringBuilder();
    // The Current Request column is present only when checkBocking is true, and the row code below
    // adds a value for it only in that case.
    if(checkBocking) {
      sbLatest.append("Thread Name|Work Manager|Current Request|Total Requests|Thread State");
    }else {
      sbLatest.append("Thread Name|Work Manager|Total Requests|Thread State");
    }
    
    sbLatest.append("\n");
    for(int i=0 ; i<runningServers.length ;i++) {
      int j=0;
      for(j=0 ; j< serverRuntime.length;j++) {
        String serverName = (String)mbs.getAttribute(serverRuntime[j], "Name");
        //Logic for exclude server, if it is found in the exclude server list then we will not consider it here.
        if(checkExcludeServerList && isServerNameExistInExcludeServerList(serverName, excludeServerList)) {            
          continue;
        }

        if(serverName.toString().trim().equals(runningServers[i].toString().trim())) {

          ObjectName rt = (ObjectName) mbs.getAttribute(serverRuntime[j], threadPoolRuntimeAttr);
          ExecuteThread[] execThreadArray = (ExecuteThread[])mbs.getAttribute(rt, "ExecuteThreads") ;

          // Later checks overwrite earlier ones, so the order of precedence is Standby, Idle,
          // Hogger, Stuck, then Running. For example, a thread that is both stuck and hogging is
          // reported as "Hogger".
          for (ExecuteThread thread : execThreadArray) {
            state = "Running";
            if (thread.isStuck()) 
              state = "Stuck";
            if (thread.isHogger()) 
              state = "Hogger";
            if (thread.isIdle()) 
              state = "Idle";
            if (thread.isStandby()) 
              state = "Standby";


            // The thread name is appended through the escaper so that pipes or newlines in it
            // cannot split the row.
            escapeSpecialCharactersForHotSpot(sbLatest,thread.getName());
            sbLatest.append("|" + ((thread.getWorkManagerName() == null)?"-":thread.getWorkManagerName()));
            if(checkBocking) {
              // The request text is encoded because it may contain pipes or newlines that would
              // break the row format.
              sbLatest.append("|" + ((thread.getCurrentRequest() == null)?"-":encode(thread.getCurrentRequest())));
            }
            sbLatest.append("|" + thread.getServicedRequestTotalCount() + "|" + state + "\n");
          }
        }
      }
    }
    return sbLatest;
  }

  /**
   * Each row pairs raw text with a replacement token. encode and decode both go through the rows
   * in this order.
   */
  private String[][] toEncodeDecode = {{"\n", "NEWLINE_REPLACED_%0A"}, {"\\", "CARRIAGE_RETURN_REPLACED_%5C"}, {"'", "SINGLEQUOTE_REPLACED_%27"}, {"\"", "SINGLEQUOTE_REPLACED_%22"}, {"|", "PIPE_REPLACED_%7C"}};

  /**
   * Each row replaces every occurrence of its first string with its second. For example, "a|b"
   * becomes "aPIPE_REPLACED_%7Cb".
   */
  public String encode(String toEncode) {
    for (int i = 0; i < toEncodeDecode.length; i++)
      toEncode = toEncode.replace(toEncodeDecode[i][0], toEncodeDecode[i][1]);

    return toEncode;
  }

  /**
   * Reverses encode by replacing every token with its raw text.
   */
  public String decode(String toDecode) {
    for (int i = 0; i < toEncodeDecode.length; i++)
      toDecode = toDecode.replace(toEncodeDecode[i][1], toEncodeDecode[i][0]);

    return toDecode;
  }

  public void escapeSpecialCharactersForHotSpot(StringBuilder strBuilder, String str) {
    
    if (cmonLog.debugLevel >= CmonLog.INFO) 
      cmonLog.debugLog(className, "escapeSpecialCharactersForHotSpot", "", "", "Method called...");
    
    // Characters that would break the report format are replaced by a space
    int length = str.length();
    char ch;
    // For example, the name a|b,"c" is appended as a b  c with a space in place of each of the
    // four special characters.
    for(int i = 0; i < length; i++) {
      ch = str.charAt(i); 
      switch(ch) {
        case '"':
          strBuilder.append(" ");
          break;
        case '\n':
          strBuilder.append(" ");
          break;          
        case ',':
          strBuilder.append(" ");
          break;    
        case '\\':  
          strBuilder.append(" ");
          break;    
        case '\'': 
          strBuilder.append(" ");
          break;    
        case '|': 
          strBuilder.append(" ");
          break;    
        default:
          strBuilder.append(ch);
      }
    }
  }
  
  //Returns true if the server name is found (case-insensitive) in the exclude server list
  private boolean isServerNameExistInExcludeServerList(String serverName, String[] excludeServerList) {
    
    if (cmonLog.debugLevel >= CmonLog.INFO) { 
       cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");
    }
    // A null server name or null list entry never matches, and the match ignores case. Any
    // exception is logged and the method returns false.
    boolean isServerNameExists = false;

    try {
      for(int a = 0; a < excludeServerList.length; a++) {
        if(serverName != null && excludeServerList[a] != null && serverName.equalsIgnoreCase(excludeServerList[a])){
           return true;
        }
      }
    } catch (Exception e){
      cmonLog.stackTraceLog(className ,"isPoolNameExitsInFetchedList", "", "", "Exception in ", e);
    }

    return isServerNameExists;
  }
}
