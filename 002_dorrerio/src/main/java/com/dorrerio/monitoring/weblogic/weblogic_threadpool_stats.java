/*
 * Samples WebLogic thread pool runtime MBeans over a JMX connection and formats them as indexed
 * text records. threadPoolRuntime walks the server runtimes and filters them by the exclusion list
 * and by the requested names. For each server it keeps, it builds one line from the shared
 * name-to-index map and getThreadPoolSample, which adds a stuck-thread count from
 * captureStuckThreadCount. generateReport builds a separate pipe-delimited table with one row per
 * thread for the requested servers. The index map must be set through setVectorIndexHashMap before
 * threadPoolRuntime is called, and entries added here stay in the caller's map across calls.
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
  private String separator = " ";
  private CmonLog cmonLog;
  /**
   * Only a value other than 1 changes the output: getThreadPoolSample then adds a busy-thread
   * value as the second field.
   */
  public int VERSION = 1;
  /**
   * When true, threadPoolRuntime puts the server's listen address in front of each vector name,
   * but only if an address was read.
   */
  private boolean useServerFlag = false;
  /**
   * Maps each vector name to the index it was first given; the map comes from outside and is
   * changed here, so the caller's map sees every new entry.
   */
  private HashMap<String, Integer> indexResultMap;
  
  //These are used in encode and decode
  private String[][] toEncodeDecode = { {"\n", "NEWLINE_REPLACED_%0A"}, {"\\", "CARRIAGE_RETURN_REPLACED_%5C"},
                                          {"\'", "SINGLEQUOTE_REPLACED_%27"}, {"\"", "SINGLEQUOTE_REPLACED_%22"},
                                          {"|", "PIPE_REPLACED_%7C"}};

  /**
   * Every method uses this logger for debug, error and stack-trace output and reads its
   * debugLevel, so it must not be null.
   */
  public weblogic_threadpool_stats(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  public void setUseServerFlag(boolean useServerFlag) {
	  this.useServerFlag = useServerFlag;
  }

  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap) {
	  this.indexResultMap = indexResultMap;
  }

  // This method receives "serverRTNames", the ObjectNames of all the running servers.
  // "serverNames" is the array of specified server names. For each server the thread pool
  // runtime is resolved and its attributes are collected per vector.
  public ArrayList<String> threadPoolRuntime(ObjectName[] serverRTNames, String[] serverNames, MBeanServerConnection mbsc, String mbeanType, String vectorName, String[] excludeServer) throws Exception {

    ArrayList serverList = new ArrayList();

    int rtLength = serverRTNames.length;		
    ObjectName oTempRT;
    String strData;
    String strPath;
    String vecName;
    String tmpName;
    String currentServerName;
    ArrayList<String> strDataToSend = new ArrayList<String>();
    // Holds one record at a time; it is emptied after each record is added so records never run
    // together.
    StringBuilder thread = new StringBuilder();


    // Each runtime is handled in its own try, so an InstanceNotFoundException on one server is
    // logged and the loop moves on; any other exception leaves the method.
    for (int i = 0; i < rtLength; i++) {

      try {
        // The server's Name is the key for exclusion, for matching requested names and for the
        // vector name; exclusion ignores case, and a null or empty exclusion list excludes
        // nothing.
        currentServerName = (String) mbsc.getAttribute(serverRTNames[i], "Name");

        // need to check , server is exclude or not
        if(excludeServer == null || excludeServer.length <= 0 || !isServerNameExistInExcludeServerList(currentServerName, excludeServer)) {

          String listenAddress = (String) mbsc.getAttribute(serverRTNames[i], "ListenAddress");
          if (listenAddress != null) {
            if(listenAddress.indexOf("/") > -1) {
              listenAddress = listenAddress.substring(0, listenAddress.indexOf("/"));
            }

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "threadPoolRuntime", "", "", "the Listen Address is "+listenAddress);
          }
          // serversLength is the last index to scan, or -1 when no names were requested, which
          // skips the scan below and leaves x at -1.
          int serversLength;
          if(serverNames != null){
            serversLength = serverNames.length - 1;
          }  
          else{  
            serversLength = -1;
          }
          
          int x;
          // Scans from the end; x stops at the matching index or falls to -1 when none matches.
          // Matching trims both sides but is case-sensitive, unlike exclusion. An empty
          // serverNames array also leaves x at -1 yet is not null, so no server is collected at
          // all.
          for(x = serversLength; x >= 0; x--){
          //check the current running server name is matched with any name in the specified server list 		
            if(currentServerName.trim().equals(serverNames[x].toString().trim())){
              break;
            }
          }
          //check that any specified name matched. If yes collect data for the specified server
          if(x >= 0){

            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "threadPoolRuntime", "", "", " servers are specified so fetching data for only specified servers .");
            
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "threadPoolRuntime", "", "", "Current runnign server  matched with the current specified server so fetching data for specified server .");
            

          // mbeanType names the server-runtime attribute that holds the thread pool runtime's
          // ObjectName, and that name is what getThreadPoolSample reads from.
          oTempRT =(ObjectName)mbsc.getAttribute(serverRTNames[i],mbeanType);
          serverList.add(currentServerName);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "threadPoolRuntime", "", "", "thread rt path = " + oTempRT.toString());
          
          strPath = "";

          // The literal NoPrefix, in any case, drops the vectorName prefix, so the vector is just
          // the server name.
          if (!"NoPrefix".equalsIgnoreCase(vectorName)) {
            tmpName = vectorName + cm_weblogic_monitor.strVectorSeparator + currentServerName;
          } else {
            tmpName = currentServerName;
          }

          vecName = tmpName;
          if (useServerFlag && listenAddress != null) {
            vecName = listenAddress + cm_weblogic_monitor.strVectorSeparator + vecName;
          }

          // A name seen for the first time gets the map's current size as its index, so indices
          // run 0, 1, 2 in first-seen order, and the record starts with index:name|; e.g. an empty
          // map gives 0:name|. Later records for the same name carry only index|.
          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, indexResultMap.size());
            thread.append((indexResultMap.get(vecName) + ":")).append(vecName + "|");
          }
          else { 
            thread.append(indexResultMap.get(vecName) + "|");
          }

          // Appends the space-separated counters, which already end in a newline.
          strData = getThreadPoolSample(mbsc,serverRTNames[i],oTempRT,currentServerName,separator);
          thread.append(strData);
          strDataToSend.add(thread.toString());
          thread.setLength(0);

        } else if (serverNames == null) {

          // Reached only when no names were requested: every server that is not excluded is
          // collected, with the same vector naming and indexing as the branch above.
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "threadPoolRuntime", "", "", "No servers are specified so fetching data for all the runnign servers .");
          
          oTempRT =(ObjectName)mbsc.getAttribute(serverRTNames[i],mbeanType);

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "threadPoolRuntime", "", "", "thread rt path = " + oTempRT.toString());
          
          strPath = "";

          if (!"NoPrefix".equalsIgnoreCase(vectorName)) {
            tmpName = vectorName + cm_weblogic_monitor.strVectorSeparator + currentServerName;
          } else {
            tmpName = currentServerName;
          }

          vecName = tmpName;
          if (useServerFlag && listenAddress != null) {
            vecName = listenAddress + cm_weblogic_monitor.strVectorSeparator + vecName;
          }

          if (!indexResultMap.containsKey(vecName)) {
            indexResultMap.put(vecName, indexResultMap.size());
            thread.append((indexResultMap.get(vecName) + ":")).append(vecName + "|");
          }
          else { 
            thread.append(indexResultMap.get(vecName) + "|");
          }

          //  append the all attributes in Server, @mbsc - MBeanServerConnection, @para2- ObjectName, @para3- Name of server 
          strData = getThreadPoolSample(mbsc,serverRTNames[i],oTempRT,currentServerName,separator);
          
          thread.append(strData);
          strDataToSend.add(thread.toString());

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "threadPoolRuntime", "", "", "rt thread attribute values = " + thread);

          thread.setLength(0);
        }
      }
    } catch (InstanceNotFoundException e){

      cmonLog.errorLog(className, "getSessionDataForAllServer", "", "", "Warning: Not able to get data form server instance, may be it is not running.");
    }

  }

  // One string per collected server, in serverRTNames order; the list is empty when nothing
  // matched.
  return strDataToSend;


}

//getting the attributes of the thread sample data.
public String getThreadPoolSample(MBeanServerConnection mbsc,ObjectName oTempRT, ObjectName x, String data,String separator) throws InstanceNotFoundException, Exception{
// Attributes are read from x, the pool runtime name; the oTempRT parameter is not read, and data
// appears only in log text. With VERSION 1 the line holds 12 values: CompletedRequestCount, then
// the ten attributes below, then the stuck count. Each value is followed by the separator except
// the last, which is followed by a newline.
if (cmonLog.debugLevel >= CmonLog.INFO)
   cmonLog.debugLog(className, "getThreadPoolSample", "", "", "method called. Server Name = "+data);

StringBuilder sb = new StringBuilder();
//appending thread compeleted Request count attributes
sb.append(mbsc.getAttribute(x,"CompletedRequestCount") + separator );

// The extra field is total minus standby, e.g. 20 total and 5 standby give 15; both attributes
// must come back as Integer or the cast throws.
if(VERSION != 1){
 // when version is not 1, append total thread count minus standby thread count
  sb.append(((Integer)mbsc.getAttribute(x,"ExecuteThreadTotalCount") - (Integer)mbsc.getAttribute(x,"StandbyThreadCount")) + separator );
}
//appending thread ExecuteThread IdleCount
sb.append(mbsc.getAttribute(x,"ExecuteThreadIdleCount") + separator);
//appending thread ExecuteThread TotalCount
sb.append(mbsc.getAttribute(x,"ExecuteThreadTotalCount")+ separator);
//appending thread Hogging thread count
sb.append(mbsc.getAttribute(x,"HoggingThreadCount")+ separator);
//appending thread Min ThreadsConstraintsCompleted
sb.append(mbsc.getAttribute(x,"MinThreadsConstraintsCompleted")+ separator);

//appending thread Min ThreadsConstraintsPending
sb.append(mbsc.getAttribute(x,"MinThreadsConstraintsPending")+ separator);
 
//appending thread Pending User RequestCount
sb.append(mbsc.getAttribute(x,"PendingUserRequestCount")+ separator);
//appending thread Queue Length

sb.append(mbsc.getAttribute(x,"QueueLength")+ separator);
//appending thread Shared Capacity For WorkManagers
sb.append(mbsc.getAttribute(x,"SharedCapacityForWorkManagers")+ separator);
//appending thread StandbyThread Count
sb.append(mbsc.getAttribute(x,"StandbyThreadCount")+ separator);
//appending thread Throughput
sb.append(mbsc.getAttribute(x,"Throughput")+ separator);

//appending Stuck thread count.
int stuckThreadCount = captureStuckThreadCount(mbsc, x, data);
// The newline ends the record, so each list entry built by threadPoolRuntime is a complete line.
sb.append(stuckThreadCount+"\n");

return sb.toString();
}

//Function to capture stuck thread count for the specified object name. 
public int captureStuckThreadCount(MBeanServerConnection mbsc,ObjectName x,String data){
  // Counts the ExecuteThread entries whose isStuck is true, e.g. 3 stuck out of 25 gives 3. A null
  // or empty thread array gives 0, and any exception is logged and also gives 0, so a failed count
  // never aborts the sample.
  if (cmonLog.debugLevel >= CmonLog.INFO)
    cmonLog.debugLog(className, "captureStuckThreadCount", "", "", "method called. Server Name = "+data);
  
  try{
  int cntTotalThreads = 0;
  Object params = null;
  ExecuteThread[] executeThreads = (ExecuteThread[])(ExecuteThread[]) mbsc.getAttribute(x,"ExecuteThreads");
  if(executeThreads == null || executeThreads.length == 0 ) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "captureStuckThreadCount", "", "", "ExecuteThreads not available for server = "+data);
    return cntTotalThreads;
  }
  
  if (cmonLog.debugLevel >= CmonLog.INFO)
    cmonLog.debugLog(className, "captureStuckThreadCount", "", "", "Number of Total Threads = "+executeThreads.length+" for server = "+data);
  
  for(ExecuteThread executeThread:executeThreads){
        if(!executeThread.isStuck()) 
        continue;
        cntTotalThreads++; 
  }
  if (cmonLog.debugLevel >= CmonLog.INFO)
    cmonLog.debugLog(className, "captureStuckThreadCount", "", "", "Total Stuck Thread Count = "+cntTotalThreads+" for server = "+data);
  
  return cntTotalThreads;
  }catch(Exception e){
  cmonLog.stackTraceLog(className,"captureStuckThreadCount","","","Caught exception in capaturing stuck thread count for server = "+ data, e);
  }
    return 0;
}

public StringBuilder generateReport(ObjectName[] serverRTNames,String[] serverNames,MBeanServerConnection mbsc,String attrName,boolean includeCurrentRequest,String[] excludedServers,boolean handleExcludedServer) throws Exception {
  // Rows follow the order of serverNames, because it drives the outer loop and every runtime is
  // scanned again for each name; serverNames must be non-null. attrName names the attribute that
  // holds the thread pool runtime, whose ExecuteThreads each give one row.
  if (cmonLog.debugLevel >= CmonLog.INFO)
    cmonLog.debugLog(className, "generateReport", "", "", "Method called...");
   String XENCODING = "Thread Name|Work Manager"; 
   String state = "Running";
   StringBuilder sBuff1 = new StringBuilder();
   //Appending Headers into SBUFF
   if(includeCurrentRequest){
    // The header columns must line up with the row fields added below; the Current Request column
    // exists only when includeCurrentRequest is true.
    sBuff1.append(XENCODING).append("|Current Request|Total Requests|Thread State").append("\n");
   }
   else 
    sBuff1.append(XENCODING).append("|Total Requests|Thread State").append("\n");
   
  for (int j=0; j<serverNames.length; j++){
       int len = serverRTNames.length;
        for (int i = 0; i < len; i++) {
		// When handleExcludedServer is set, excluded servers are skipped before name matching. A
		// null exclusion list makes the check throw internally, log and return false, so nothing
		// is skipped.
		String currentServerName = (String) mbsc.getAttribute(serverRTNames[i], "Name");
                //need to check server is exclude or not 
                if (handleExcludedServer && isServerNameExistInExcludeServerList(currentServerName, excludedServers))
                    continue;

		if(currentServerName.toString().trim().equals(serverNames[j].toString().trim())){
		ExecuteThread[] tObjs = (ExecuteThread[]) mbsc.getAttribute((ObjectName)mbsc.getAttribute(serverRTNames[i], attrName), "ExecuteThreads");

		  // The state is the first true test in the order stuck, hogger, idle, standby, otherwise
		  // running, so a thread that is both stuck and a hogger is reported as Stuck.
		  for (ExecuteThread ExecuteThread: tObjs) {
		    if(ExecuteThread.isStuck())
		      state = "Stuck";	        		
		    else if(ExecuteThread.isHogger())
		      state = "Hogger";
		    else if(ExecuteThread.isIdle())
		      state = "Idle";
		    else if(ExecuteThread.isStandby())
		      state = "Standby";
		    else
		      state = "Running";
                    // Delimiter characters in the thread name become spaces, while the current
                    // request below is token-encoded instead, so decode can restore it.
                    escapeSpecialCharactersForHotSpot(sBuff1, ExecuteThread.getName());
                    
		    // A null work manager or null current request is shown as a dash, so the column count
		    // stays fixed.
		    sBuff1.append("|" + ((ExecuteThread.getWorkManagerName()==null) ? "-" : ExecuteThread.getWorkManagerName()));
		    if(includeCurrentRequest){
		    sBuff1.append("|" + ((ExecuteThread.getCurrentRequest()==null) ? "-" : encode(ExecuteThread.getCurrentRequest())));
		    }
		    sBuff1.append("|" + ExecuteThread.getServicedRequestTotalCount() + "|" + state+"\n");

		  }
		}
	  }
	}

  return sBuff1;
}

/**
 * Applies every pair in table order, replacing each raw sequence with its token. No token contains
 * any raw sequence from the table, so a later pass never alters an earlier token; e.g. a|b becomes
 * aPIPE_REPLACED_%7Cb.
 */
public String encode(String stringToSearch) {

    String encodedString = stringToSearch;
    for(int index = 0; index < toEncodeDecode.length; index++) {
      encodedString = encodedString.replace(toEncodeDecode[index][0], toEncodeDecode[index][1]);
    }
    return encodedString;
}

/**
 * Reverses encode by turning each token back into its raw sequence; text that already held a token
 * literal before encoding also has that literal turned into the raw character.
 */
public String decode(String stringToSearch) {

    String decodedString = stringToSearch;
    for(int index = 0; index < toEncodeDecode.length; index++) {
      decodedString = decodedString.replace(toEncodeDecode[index][1], toEncodeDecode[index][0]);
    }
    return decodedString;
}

//This method will convert all special characters to a space in thread name which is getting from mbean.
   public void escapeSpecialCharactersForHotSpot(StringBuilder appendIn, String str) {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "escapeSpecialCharactersForHotSpot", "", "", "Method called...");

    // Each listed character becomes exactly one space, so the length is kept; e.g. a|b,c is
    // appended as a b c, straight into the caller's builder.
    int len = str.length();
    char c;
    for(int i = 0; i < len; i++)
    {
      c = str.charAt(i);
      switch(c) {

        case '|':
        case '\\':
        case '\n':
        case '\'':
        case '"':
        case ',':
          appendIn.append(" ");
          break;
        default:
          appendIn.append(c);
      }
    }
  }
  
//This function check the current server name exist in exclude server list or not 
  private boolean isServerNameExistInExcludeServerList(String serverName, String[] excludeServer) {
   
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "isServerNameExistInExcludeServerList", "", "", "Method started");
    
    // Equality ignores case; null names or null entries never match. Any exception, such as a null
    // list, is logged and gives false.
    boolean exist = false;
    try{
    for (int i = 0 ; i < excludeServer.length; i++) {
      if (serverName != null && excludeServer[i] != null && (serverName.equalsIgnoreCase(excludeServer[i]))) {
        return true;   
      }
    } 
    return exist;

   } catch(Exception e){
     cmonLog.stackTraceLog(className, "isPoolNameExitsInFetchedList", "", "", "Exception in ", e);
   }
    return exist;
  }


}
