/*
 * Base class for monitors: it builds the logging setup from run parameters, parses the option set
 * shared by all monitors, and sends output lines to whichever sink is present. It also decides
 * when a monitor should stop and tracks vectors that drop out of samples. configureLogsAndParam
 * must run before any other method, because nearly all of them dereference cmonLog, and cmonUtils
 * is created there too. occuranceCountVecMap keeps its counts across calls to
 * getDeleteVectorsFromSample, so missing vectors are counted over successive samples. Subclasses
 * supply usage, runOnce and parseOption.
 */
package com.dorrerio.monitoring.common;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.MonitorStatesIntref;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public abstract class cm_generic_monitor implements Monitor, MonitorStatesIntref {
     protected String className = "cm_generic_monitor";
     protected CmonLog cmonLog = null;
     public CmonConfig cmonConfig = null;
     /**
      * Added to the log file names only when greater than zero.
      */
     protected long partitionID = 0;
     /**
      * "NA" means no test run was given; the log names get a test-run suffix only when the value
      * differs from it.
      */
     public String strTestRun = "NA";
     protected Server server = null;
     protected MonitorExecutor executor = null;
     public String strVectorSeparator = "_";
     String strVectorName = "NA";
     String logfileNameExtn = ".log";
     /**
      - For Utility: ValidateInterval, isTestOver and event logging
     */
     protected CmonUtils cmonUtils = null;
     public long interval = 10000;
     protected boolean isFromMain = false;//if monitor running standalone(step 1)/through Monitor call(step 2). 
     public int maxRetryConnection = 60;//max number of retries in case of connect not successful
     public long monitorRetryInterval = 60000;//thread interval for each monitor connect, disconnect
     protected int currRetry = 0;
     /**
      * Static, so it is shared by every monitor instance; it separates NaN values in padded rows
      * and the entries of the DELETE_VECTOR line.
      */
     public static String separator = " ";
     /**
      * Used only when neither executor nor server is set; in that case sendData writes to it
      * directly, so it must not be null then.
      */
     protected DataOutputStream outToClient = null;
     public String vectorPrefix;
     public String printLevel = "data";
     /**
      * Both log name fields are changed in place by getlogFileNameFormat, so each call to
      * configureLogsAndParam appends its suffixes again onto the earlier result.
      */
     protected String debugLogfileName = "cm_generic_monitor_debug";
     protected String errorLogfileName = "cm_generic_monitor_error";
     protected String vecHierarchy = null;
     /**
      * Short-option spec passed to Getopt; with the empty default, only the long options built in
      * parseMonitorGenericParam are recognized.
      */
     protected String commandOptionsAsString = "";
     protected LongOpt[] longopts = null;

     /**
      * Byte codes passed to closeMonitor and on to executor.endMonitorThread; closeMonitor() with
      * no argument uses TRUE.
      */
     public static final byte EXIT = -1;
     public static final byte FALSE = 0;
     public static final byte TRUE = 1;

     protected int urlTimeout = 60000;
     protected int urlReadTimeout = 300000;
     public abstract void usage(String s);
     public abstract void runOnce();
     public abstract boolean parseOption(String[] args);
     protected long minUrlRespVal = Long.MIN_VALUE;
     protected long maxUrlRespVal = Long.MAX_VALUE;
     protected long urlRespcount = 0;
     protected long urlRespSumTime = 0;

     /**
      * Any vector key containing this text is skipped by delete-vector tracking, so it is never
      * padded or deleted.
      */
     public static String CAV_VECTOR = "CAV_VECTOR";

     /**
      * Per vector, the number of samples in a row in which it was missing; the entry is dropped
      * once the vector is seen again or deleted.
      */
     protected HashMap<String, Integer> occuranceCountVecMap = new HashMap<>();
     /**
      * Number of missing samples in a row after which a vector is deleted; the -v option can
      * change it.
      */
     public int maxVecPersistCount = 5;

     /**
      * Builds the name as base, then _testRun, _vectorName and _partition, each only when set,
      * then ".log". Example: run "1234", vector "host_a", partition 5 and "debug" give
      * "cm_generic_monitor_debug_1234_host_a_5.log". Any logType other than "debug" builds the
      * error name.
      */
     private String getlogFileNameFormat(String testRun, String vectorName, long partition, String logType){

          if(!testRun.equals("NA")){
               if(logType.equals("debug"))
                    debugLogfileName += "_" + testRun;
               else
                    errorLogfileName +="_" + testRun;
          }

          if(!vectorName.equals("NA")){
               if(logType.equals("debug"))
                    debugLogfileName += "_" + vectorName;
               else
                    errorLogfileName +="_" + vectorName;
          }

          if(partition > 0){
               if(logType.equals("debug"))
                    debugLogfileName += "_" + String.valueOf(partition);
               else
                    errorLogfileName +="_" + String.valueOf(partition);
          }
          if(logType.equals("debug"))
               return debugLogfileName + logfileNameExtn;
          else
               return errorLogfileName + logfileNameExtn;
     }
     /**
        this api will set the debug level for the thread if there is any diff in debug level
        @param debugLevel
     */
     @Override
     public void setDebugLevel(byte debugLevel) {
          // Needs cmonLog from configureLogsAndParam; the new level applies at once to the trace
          // and debug checks in this class.
          cmonLog.debugLevel = debugLevel;
     }

     /**
      * Picks one sink in fixed priority: executor first, then server, then the raw stream. If all
      * three are null, the write throws a NullPointerException, which reaches the caller.
      */
     protected void sendData(String data) throws Exception {
          if (cmonLog.debugLevel >= cmonLog.TRACE)
               cmonLog.debugLogAlways(className, "sendData", "", "", "Method Called. metricData = " + data);

          if (executor != null) {
               executor.sendOutputByFrequency(data);
          } else if (server != null) {
               server.sendOutputByFrequency(data);
          } else {
               outToClient.writeBytes(data);
               outToClient.flush();
          }
     }

     /**
      * Must be the first call on a monitor: it sets the run identity fields, the interval and the
      * vector hierarchy, then builds cmonLog and cmonUtils from them.
      */
     public void configureLogsAndParam(MonParameters parameters) {

          cmonConfig = new CmonConfig();
          cmonConfig.addConfigParam("logFilePath", "logs");

          partitionID = Utils.getPartitionID(parameters);
          strTestRun = Utils.getTestRun(parameters);
          strVectorSeparator = Utils.getVectorSeperator(parameters);
          strVectorName = Utils.getVectorName(parameters);
          interval = Utils.getDefaultInterval(parameters);
          vecHierarchy = Utils.getVecHierarchy(parameters);
          // Makes the vector name usable as part of a file name. For example, "a/b>c@d" becomes
          // "a_b_c_d" before it goes into the log names.
          strVectorName = strVectorName.replace("/", "_").replace(">", "_").replace("@", "_");

          // Both names are computed here before cmonLog exists, so getlogFileNameFormat must not
          // use the logger.
          cmonLog = new CmonLog(getlogFileNameFormat(strTestRun, strVectorName, partitionID, "debug"), getlogFileNameFormat(strTestRun, strVectorName, partitionID, "error"), cmonConfig);

          // Created after cmonLog because it takes the logger as an argument.
          cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
     }

     /**
      * Returns the option's argument after calling usage for a repeated option or for an argument
      * that is missing or starts with "-". If usage returns instead of ending the run, the value
      * is still returned. This also rejects negative numbers such as "-i -5".
      */
     public String getAndCheckOptArg(boolean isDuplicate, int optChar, Getopt g) {
          if(cmonLog.debugLevel > cmonLog.DEBUG)
               cmonLog.debugLogAlways(className, "getAndCheckOptArg", "", "", "Checking argument = " + (char)optChar);

          if (isDuplicate) usage("Duplicate [" + (char)optChar + "] argument.");

          String optarg = g.getOptarg();

          // getOptarg is null when Getopt found no argument for the option.
          if (optarg == null || optarg.startsWith("-"))
               usage("Invalid argument value [" + optarg + "] for argument [" + (char) optChar + "]");

          if(cmonLog.debugLevel > cmonLog.DEBUG)
               cmonLog.debugLogAlways(className, "getAndCheckOptArg", "", "", "Argument value [" + optarg + "] for argument [" + (char)optChar + "]");
          return optarg;
     }

     /**
      * Synchronized so events from several threads do not mix. Each event goes to the executor or
      * the raw stream, and also to the error log, with a newline added if it is missing.
      */
     public synchronized void logEvent(String event, String message) {

          if(!message.endsWith("\n"))
               message +="\n";
          //Assign output stream according executor/outToClient
          if (executor != null) 
               executor.sendOutput(cmonUtils.get_ns_log_event(cmonLog, event, message), true);
          else
               cmonUtils.ns_log_event(outToClient, cmonLog, event, message);

          cmonLog.errorLog(className, "logEvent", "", "", message);
     }

     /**
      * A standalone run ends the whole JVM with exit code 0, whatever the level. Otherwise it asks
      * the server, or failing that the executor, to end this monitor's thread. When both are null
      * it only logs.
      */
     protected void closeMonitor(byte level) {
          cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Going to Stop monitor...");

          if (!isFromMain) {

               //This is inbound cavmonagent
               if (server != null) {
                    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Inbound: Stopping monitor.");
                    // Here the server is checked before the executor, the opposite of the order in
                    // sendData.
                    server.endMonitorThread(strTestRun);

               } //This is outbound cavoutmonagent
               else if (executor != null){
                    cmonLog.debugLogAlways(className, "closeMonitor", "", "", "Outbound: Stopping monitor.");
                    executor.endMonitorThread(level);
               }

          } else {
               cmonLog.debugLogAlways(className, "closeMonitor", "", "", "MainMethod: Stopping monitor.");
               System.exit(0);
          }
     }

     protected void closeMonitor() {
          closeMonitor(TRUE);
     }

     /**
      * The checks run in order and stop at the first true one, so the server heartbeat is read
      * only when the test-run check does not report the test as over. Only a return value of
      * exactly 1 counts as over.
      */
     protected boolean isTestOver() {

          if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
               cmonLog.debugLogAlways(className, "isTestOver", "", "", "Test (" + strTestRun + ") is over!");
               return true;
          } else if (server != null && server.readHearBeatMessageFromNS() == Server.CONNECTION_CLOSED) {
               cmonLog.debugLogAlways(className, "isTestOver", "", "", "Inbound: Unable to read heartbeat from NS.");
               return true;
          }
          else if (executor != null && executor.isMonitorOver()) {
               cmonLog.debugLogAlways(className, "isTestOver", "", "", "Outbound: Unable to read heartbeat from NS/ND.");
               return true;
          } else {
               return false;
          }
     }

     /**
      * Replaces in place each element that exactly matches a key of oldArgMap, and returns the
      * same array. The caller's array is changed, and elements with no mapping stay as they are.
      */
     public String[] checkAndReplaceOldArg(String[] monArg, HashMap<String, String> oldArgMap){

          cmonLog.debugLogAlways(className, "checkAndReplaceOldArg", "", "", "Monitor Arguments = "+Arrays.asList(monArg)+", Arguments Map = "+oldArgMap);
          for(int i=0; i<monArg.length; i++) {

               if (oldArgMap.get(monArg[i]) != null){
                    String newArg = oldArgMap.get(monArg[i]);

                    cmonLog.debugLogAlways(className, "checkAndReplaceOldArg", "", "", "Old argument = "+monArg[i]+", New Argument = "+newArg);

                    monArg[i] = newArg;        //replacing old arg with new arg in monitor arguments array
               }
          }
          cmonLog.debugLogAlways(className, "checkAndReplaceOldArg", "", "",  "Monitor Arguments after replace, Arguments Map = "+oldArgMap);
          return monArg;
     }

     /**
      * True only if an element equals "-Q" or "--isNewArgUse" exactly; a combined form such as
      * "-Qx" does not match.
      */
     public boolean isSpecificParsingEnable(String[] monArg){
          cmonLog.debugLogAlways(className, "isSpecificParsingEnable", "", "", "Method called");

          boolean isEnable = false;
          for(int i=0; i<monArg.length; i++) {
               if (monArg[i].equals("-Q") || monArg[i].equals("--isNewArgUse")){

                    isEnable = true;
                    cmonLog.debugLogAlways(className, "isSpecficParsingEnable", "", "", "Specific parsing (new args) enabled. argument = "+monArg[i]);
                    break;
               }
          }

          return isEnable;
     }

     public boolean parseMonitorGenericParam(String[] args) {
          cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Method called.");
          try {
               int c;
               boolean isVectorPrefix = false;
               boolean isInterval = false;
               boolean isMaxRertyCount = false;
               boolean isMaxVecPersistCount = false;

               // Each long option maps to a short character, so "--interval 5" and "-i 5" reach
               // the same case, provided the short letter is in commandOptionsAsString.
               LongOpt[] longOptions = new LongOpt[5];
               longOptions[0] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, (int) 'X');
               longOptions[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, (int) 'i');
               longOptions[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, (int) 'r');
               longOptions[3] = new LongOpt("vecPersistCount", LongOpt.REQUIRED_ARGUMENT, null, (int) 'v');
               longOptions[4] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, (int) 'D');

               // Getopt gets a copy, so any argument reordering it does leaves the caller's array
               // unchanged.
               Getopt g = new Getopt(className, args.clone(), commandOptionsAsString, longOptions);
               // Turns off Getopt's own error messages. Unknown options come back as '?' and match
               // no case, so options meant for the subclass's parseOption pass through silently.
               g.setOpterr(false);

               while ((c = g.getopt()) != -1) {
                    switch (c) {
                         case 'X':
                              vectorPrefix = getAndCheckOptArg(isVectorPrefix, c, g);
                              cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Setting Monitor Vector Prefix = " + vectorPrefix);
                              isVectorPrefix = true;
                              break;

                         case 'i':
                              String strInterval = getAndCheckOptArg(isInterval, c, g);
                              interval = cmonUtils.ValidateInterval(strInterval);;

                              cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Setting Monitor Interval = " + interval);
                              isInterval = true;
                              break;

                         case 'r': 
                              String strMaxRrtCnt = getAndCheckOptArg(isMaxRertyCount, c, g);
                              try{
                                   maxRetryConnection = Integer.parseInt(strMaxRrtCnt);
                                   // Negative counts go back to 60, while zero is accepted. A
                                   // value that is not a number, such as "abc", leaves the current
                                   // value and is only logged.
                                   if (maxRetryConnection < 0)
                                        maxRetryConnection = 60;

                                   cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Setting Monitor Maximum Retry Count = " + maxRetryConnection);

                              } catch (NumberFormatException nfe) {
                                   cmonLog.errorLog(className, "parseMonitorGenericParam", "", "", "Configured invalid Maximum Retry count. So setting default = " + maxRetryConnection);
                              }
                              isMaxRertyCount = true;
                              break;

                         case 'v': 
                              String strMaxVecPerCnt = getAndCheckOptArg(isMaxVecPersistCount, c, g);
                              try{
                                   maxVecPersistCount = Integer.parseInt(strMaxVecPerCnt);
                                   // Negative values go back to 5. A value of 0 or 1 makes a
                                   // vector be deleted on its first missing sample, because the
                                   // count starts at 1 and is checked with >=.
                                   if (maxVecPersistCount < 0)
                                        maxVecPersistCount = 5;

                                   cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Setting Max Vector Persist Count = " + maxVecPersistCount);

                              } catch (NumberFormatException nfe) {
                                   cmonLog.errorLog(className, "parseMonitorGenericParam", "", "", "Configured invalid Max Vector Persist count. So setting default = " + maxVecPersistCount);
                              }
                              isMaxVecPersistCount = true;
                              break;

                         // Takes no argument and has no repeat check; it only turns debug on
                         // through cmonConfig.
                         case 'D':
                              cmonConfig.addConfigParam("debugFlag", "on");

                              cmonLog.debugLogAlways(className, "parseMonitorGenericParam", "", "", "Setting DEBUG ON.");
                              break;
                    }

               } //End of while loop

       } catch (Exception ex) {
          // Any exception stops parsing and returns false. Fields already set by earlier options
          // keep their new values.
          cmonLog.stackTraceLog(className, "parseMonitorGenericParam", "", "", "Exception in parsing command line arguments :- ", ex);
          return false;
       }
       return true;
    }

    /**
     * Returns false for a null or empty list. It stops at the first line that fails, so the lines
     * before it have already been sent.
     */
    protected boolean sendData(ArrayList<String> dataList) {

        if (cmonLog.debugLevel >= cmonLog.TRACE)
             cmonLog.debugLogAlways(className, "sendData", "", "", "Method Called. dataList = " + dataList);
        try {

            if (dataList == null || dataList.isEmpty()){
                 cmonLog.debugLogAlways(className, "sendData", "", "", "dataList is null/empty.");
                 return false;
            }

            //Writing output line by line.
            for (String line : dataList){
                 sendData(line);
            }

            } catch (Exception e) {
                 cmonLog.stackTraceLog(className, "sendData", "", "", "Exception in sending data.", e);
                 return false;
            }

         return true;
    }

     /**
     * Geneartion Delete Vector in the form of vector name.
     * Its format will be:
     *      vector_ID1:vector_name1 vector_ID2:vector_name2 
     *
     * @param vectorIdMap
     * @param currentVectorList
     * @param totalIndexBuildCount
     * @return sample lines (NaN data and DELETE_VECTOR line), or null if there are none
     */
    public ArrayList<String> getDeleteVectorsFromSample(HashMap<String, Long> vectorIdMap, Set<String> currentVectorList, int totalIndexBuildCount){
        // Compares the known vectors with the current sample. A vector missing fewer than
        // maxVecPersistCount samples in a row gets a NaN row. Once it reaches that count, it is
        // put in the DELETE_VECTOR line and removed from vectorIdMap. Returns null when there is
        // nothing to send or an exception occurs.
        if(cmonLog.debugLevel >= cmonLog.DEBUG) cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "vecSeqIdMap = " + vectorIdMap + ", currentVectorList = " + currentVectorList +", numOfMetrics = " + totalIndexBuildCount);
        try {
            ArrayList<String> sampleData = new ArrayList<String>();
            StringBuilder deleteVector = new StringBuilder();
            // An explicit iterator is used so that it.remove can drop entries from the caller's
            // vectorIdMap during the loop.
            Iterator it = vectorIdMap.keySet().iterator();
            while (it.hasNext()) {
                String trimmedVector = (String) it.next();
                if(trimmedVector.contains(CAV_VECTOR))
                     continue;

                if (!currentVectorList.contains(trimmedVector)) {
                     if(occuranceCountVecMap.get(trimmedVector) == null){
                          occuranceCountVecMap.put(trimmedVector, 1);
                     }else{
                          occuranceCountVecMap.put(trimmedVector, occuranceCountVecMap.get(trimmedVector) + 1);
                     }
                     // Example with maxVecPersistCount 5: a vector missing in samples 1 to 4 gets
                     // a NaN row each time. On the fifth missing sample its count reaches 5 and it
                     // is deleted. If it shows up before then, its count is cleared below and
                     // starts again.
                     if(occuranceCountVecMap.get(trimmedVector) >= maxVecPersistCount){
                          // Each entry looks like "id:name" followed by the separator, so the line
                          // ends with a trailing space.
                          deleteVector.append(vectorIdMap.get(trimmedVector)).append(":").append(trimmedVector).append(separator);
                          it.remove();
                          occuranceCountVecMap.remove(trimmedVector);
                     }else{
                          if(totalIndexBuildCount > 0){
                               // With totalIndexBuildCount 3 and id 7 the row is "7|NaN NaN NaN
                               // \n"; when the count is zero or less, no row is added.
                               sampleData.add(vectorIdMap.get(trimmedVector) + "|" + printNanResult(totalIndexBuildCount));
                          }
                     } 
                } else {
                     // A vector present in this sample loses its missing count, so only misses in
                     // a row lead to deletion.
                     if (occuranceCountVecMap.get(trimmedVector) != null)
                          occuranceCountVecMap.remove(trimmedVector);
                }
            }

            if(deleteVector.length() > 0){
                if(cmonLog.debugLevel >= cmonLog.INFO) cmonLog.debugLogAlways(className, "getDeleteVectorsFromSample", "", "", "DELETE_VECTOR = " + deleteVector);
                // Added after all NaN rows, as one line holding every vector deleted in this call.
                sampleData.add("DELETE_VECTOR|" + deleteVector + "\n");
            }
            if (sampleData.size() > 0) {
                return sampleData;
            }
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "getDeleteVectorsFromSample", "", "", "Exception in generating Delete Vector.", ex);
        }
        return null;
    }

     /**
      * Appends "NaN" plus separator numOfMetrics times and ends with a newline; for zero it
      * returns just "\n".
      */
     private StringBuilder printNanResult(int numOfMetrics){
          StringBuilder nan = new StringBuilder();
          for(int j=0; j < numOfMetrics;j++){
               nan.append(Double.NaN).append(separator);
          }
          return nan.append("\n");
     }
}
