/*
 * Tails PostgreSQL log files chosen by a path pattern, rebuilds multi-line query-plan records from
 * them and turns each record into one output row of configured metric values. parseOption splits
 * the log path into per-level patterns in dirNames, startMonitor or main loads the JSON metric
 * configuration, and runOnce then loops. In each pass getFileList walks the directory tree and
 * adds newly modified files to lastModifiedFileMap, readLogFile reads each tracked file from its
 * saved offset, and checkFileRolloverAndCleanTime rewinds replaced files and drops stale or
 * deleted ones. Each complete record goes through parseAndSetData, which extracts, transforms and
 * hashes values per metric before sendData. The map, offsets, depth and counters are plain fields
 * shared by these steps on the calling thread.
 */
package com.dorrerio.monitoring.postgres.logs;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_log_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Instances keep per-file read state between cycles, so one instance drives one monitored path;
 * runOnce's loop mutates the map, depth and counters without any locking.
 */
public class cm_postgres_accesslog extends cm_log_monitor
{
  /**
   * Status codes returned by the byte-valued helpers. TRUE is 0 and FALSE is 1, so callers must
   * compare against these constants and never treat the value as a boolean.
   */
  private static byte TRUE = 0;
  private static byte FALSE = 1;
  private static byte EXIT = 2;

  /**
   * Unit factors for turning minute and second option values into milliseconds.
   */
  private static int minToSec = 60;
  private static int secToMillsec = 1000;
  private PostgreSQLConfiguration postreSqlConfig = null;
  private MonParameters monParam;
  private PosgreSQLProperty postgreSQLProp = null;

  /**
   * Tracked files keyed by absolute path, kept in the order they were added; readLogFile reads
   * them in that order and checkFileRolloverAndCleanTime walks them in reverse.
   */
  private LinkedHashMap<String, LogFileInfo> lastModifiedFileMap = new LinkedHashMap<String, LogFileInfo>();
  /**
   * Detects whether a path element holds regex syntax. A dot is not in the set, so an element like
   * server.log is treated as a literal name and followed directly.
   */
  private Pattern regex = Pattern.compile("[*+?\\[\\]{}()]");
  /**
   * Index into dirNames of the path element currently being matched. It starts at 1 because
   * element 0 is the empty string before a leading separator on Unix, or the drive on Windows, and
   * that element is used only to pick the start directory.
   */
  private int depth = 1;
  
  //Default value for file clean up is 1 hour or 60 min.
  private long fileCleanUpTime = (60 * minToSec * secToMillsec);
  
  //Sleep interval, default value is 10 sec
  private long sleepInterval = (10 * secToMillsec);
  
  /**
   * Threshold for picking up new files: one second before the previous listing started; -1 until
   * the first listing has run.
   */
  private long lastFileListFetchedTime = -1;
  /**
   * Lower-cased os.name, set in parseOption; a value starting with win switches both the path
   * split and the walk's start directory.
   */
  private String osname = "";
  /**
   * The log path split at separators, one pattern per directory level with the last one for the
   * file name; stays null until parseOption sees a path containing a separator.
   */
  private String[] dirNames = null;
  /**
   * Number of files added to the map since the last sleep; runOnce compares it with
   * maxModFilelimit to shorten the sleep and then resets it to zero.
   */
  private long totModFileCount = 0;
  private long maxModFilelimit = 5;
  /**
   * Values of -H and -t; the placeholders ${SERVER} and ${TIER} are replaced from the vector name
   * in setTierServer.
   */
  private String serverData;
  private String tier;
  /**
   * True until the first listing; the first listing tracks only one file, later ones add every
   * newly modified file starting at offset 0.
   */
  private boolean isFirstTime = true;

  
  /**
   * Standalone form used by main: monParam stays null, so parseOption takes no config from it and
   * setTierServer returns at once.
   */
  public cm_postgres_accesslog() {
   
    className = "cm_postgres_accesslog";
    debugLogfileName = "cm_postgres_accesslog_debug";
    errorLogfileName = "cm_postgres_accesslog_error";
    
    postgreSQLProp = new PosgreSQLProperty();
    setConfigComparator();
       
    configureLogsAndParam(null);
  }
  
  /**
   * Agent form: monitor parameters come from the server, and startMonitor later sends output to
   * the server's client stream.
   */
  public cm_postgres_accesslog(Server server) {
    
    className = "cm_postgres_accesslog";
    debugLogfileName = "cm_postgres_accesslog_debug";
    errorLogfileName = "cm_postgres_accesslog_error";
       
    postgreSQLProp = new PosgreSQLProperty();
    setConfigComparator();
    
    this.server = server;
    monParam = server.monParameters;
    configureLogsAndParam(monParam);
  }
  
  /**
   * Executor form: server stays null, so startMonitor reads its arguments from the executor
   * instead.
   */
  public cm_postgres_accesslog(MonitorExecutor executor) {
    
    className = "cm_postgres_accesslog";
    debugLogfileName = "cm_postgres_accesslog_debug";
    errorLogfileName = "cm_postgres_accesslog_error";
    
    postgreSQLProp = new PosgreSQLProperty();
    setConfigComparator();
    this.executor = executor;
    monParam = executor.getMonParameters();
    configureLogsAndParam(monParam);
  }
  
  /**
   * Takes ready-made utility, log and config objects and skips configureLogsAndParam, leaving
   * monParam, server and executor unset; parseOption therefore takes no config from monParam and
   * setTierServer returns at once.
   */
  public cm_postgres_accesslog(CmonUtils cmonUtils,CmonLog cmonLog,CmonConfig cmonConfig) {
   
    className = "cm_postgres_accesslog";
    debugLogfileName = "cm_postgres_accesslog_debug";
    errorLogfileName = "cm_postgres_accesslog_error";
    
    postgreSQLProp = new PosgreSQLProperty();
    setConfigComparator();
    
    this.cmonUtils = cmonUtils;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
   
  }
  
  /**
   * Reads new bytes from each tracked file in map order, starting at the entry's saved offset.
   * Returns TRUE when every file is done or when more than interval milliseconds have passed since
   * startTime, and FALSE on a null handle or any exception. The time check runs only after a file
   * that had new data, so files after it wait for the next cycle.
   */
  public int readLogFile(long startTime) {
    String methodName = "readLogFile";
    String strBuff = "";
    
    try{
      //Let's loop over all map entry and read file on by offset basis
      for ( String key : lastModifiedFileMap.keySet() ) {
          LogFileInfo obj = lastModifiedFileMap.get(key);
          
          rafLogFile = obj.getRafLogFile();
          long offset = obj.getOffset();
          // A size equal to the saved offset means nothing new, and a size of zero is skipped. A
          // size below the offset is a replaced file; checkFileRolloverAndCleanTime resets that
          // offset after the sleep, before the next read.
          long curfileSize = obj.getRafLogFile().length();
          if(rafLogFile == null) {
            cmonLog.errorLog(className, methodName, "", "", "Random access object is null.");
            return FALSE;
          }

          //current file size is zero then do nothing
          //curfileSize should be > last offset as we have added curFileSize check in file roll over check.
          if (curfileSize !=0 && offset != curfileSize) { 
        
            // Holds one record from its plan: line up to its </explain> line; it lives only for
            // this file's read.
            StringBuilder lineTOBeparse = new StringBuilder();
          
            rafLogFile.seek(offset);
            // PLAN_REC_START is 1 while inside a record; QUERY_TEXT_REC_START is 1 while inside a
            // Query-Text block that spans several lines.
            int PLAN_REC_START = 0;
            int QUERY_TEXT_REC_START = 0;
            // Byte offset where the open record began, used to rewind when the file ends in the
            // middle of a record.
            long recordStart = offset;
              
            // RandomAccessFile.readLine turns each byte into one char, so multi-byte UTF-8 text
            // arrives as several separate chars.
            while ((strBuff = rafLogFile.readLine()) != null) {
              //Set new raf offset in map
              long lineStart = obj.getOffset();
              // The offset advances after every line, so an exception part way through leaves it
              // past the lines already consumed.
              obj.setOffset(rafLogFile.getFilePointer());
              strBuff = strBuff.trim();
              
              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLogAlways(className, methodName, "", "", "Data Line - " + strBuff);

              if(strBuff.length() != 0 && !strBuff.equals("")) {
                  // The order of checks matters: plan: opens a record, </explain> closes and
                  // parses it, and any other line is kept only while a record is open. Lines seen
                  // before any plan: line are dropped.
                  if (strBuff.indexOf("plan:") > -1) {
                    PLAN_REC_START = 1;
                    recordStart = lineStart;
                    lineTOBeparse.append(strBuff);
                  } else if(strBuff.indexOf("</explain>") > -1) {
                      lineTOBeparse.append(strBuff);
                      // The finished record is parsed and sent right away, and the buffer is
                      // cleared for the next record in the same file.
                      parseAndSetData(lineTOBeparse.toString());
                      lineTOBeparse.setLength(0);
                      PLAN_REC_START = 0;
                  } else {
                      if(PLAN_REC_START == 1) {
                        // A Query-Text block opened and closed on one line is appended unchanged;
                        // a line holding only the closing tag ends a multi-line block.
                        if(strBuff.indexOf("<Query-Text>") > -1 && strBuff.indexOf("</Query-Text>") > -1) {
                          lineTOBeparse.append(strBuff);  
                        } else if(strBuff.indexOf("</Query-Text>") > -1) {
                          QUERY_TEXT_REC_START = 0;
                          lineTOBeparse.append(strBuff);
                        } else {
                          // Lines inside a multi-line Query-Text block keep a trailing newline so
                          // the query text keeps its line breaks; every other record line is
                          // joined with no separator at all.
                          if (strBuff.indexOf("<Query-Text>") > -1 || QUERY_TEXT_REC_START == 1) {
                            QUERY_TEXT_REC_START = 1;
                            lineTOBeparse.append(strBuff).append("\n");
                          } else {
                           lineTOBeparse.append(strBuff);
                          }
                        }
                      }
                  }
              }
          }
          // If the file ended inside a record, the offset goes back to that record's first line so
          // the whole record is read again next cycle, and the partial buffer is discarded.
          // Example: a plan: line at byte 500 and end of file at byte 800 with no </explain>
          // leaves the offset at 500.
          obj.setOffset(PLAN_REC_START == 1 ? recordStart : rafLogFile.getFilePointer());
          
          // The elapsed time is a millisecond difference from startTime, which runOnce moves
          // forward only after a cycle in which both listing and reading returned TRUE.
          if (((System.currentTimeMillis() - startTime) > interval)) {
            return TRUE;
          }
       } else {
           if(cmonLog.debugLevel > CmonLog.INFO)
             cmonLog.debugLogAlways(className, methodName, "", "", "Going to continue");
       }
      } 
    } catch(Exception ex) {
      // Any I/O error ends this cycle; offsets saved line by line keep the lines already consumed.
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in reading data - ", ex);
      return FALSE;
    }
    
    return TRUE;
  }

  /**
   * Builds one output row from a complete record: for each configured metric, in list order, it
   * extracts a value, applies that metric's transforms and stores it at the metric's destination
   * column, then sends the printed row followed by a newline. Any exception, from a missing
   * pattern to a bad column index, drops the whole record and nothing is sent.
   */
  @SuppressWarnings("unchecked")
  private void parseAndSetData(String line){
    String methodName = "parseAndSetData";

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. Log Line - " + line);

    try {
      // A fresh model per record, so no values carry over between records; getData on a column
      // sees only what earlier metrics in this loop stored.
      PostgreSQLDataModel dataModelObj = new PostgreSQLDataModel(cmonLog, postreSqlConfig.getMetricMetaDataList(), cmonLog.debugLevel, postreSqlConfig.getDataSepeartor());

      line = line.replaceAll("</explain>\"", "</explain>") ;
      String[] logFileData = null;
      String dataVal = null;

      // Fields are comma-separated, and commas inside the record text also split, so column
      // indexes count every comma in the record.
      logFileData = line.split(",");

      // With log type space, the space split replaces the comma split, so column indexes then
      // count space-separated fields.
      if (postgreSQLProp.getLogType().equalsIgnoreCase("space")) {
        logFileData = line.split(" ");
      }

      for (PostgreSQLMetricInfo logMetrics : postreSqlConfig.getMetricMetaDataList()) {
        dataVal = "";

        // Both patterns must be non-empty. The value runs from the first occurrence of the start
        // pattern to the first occurrence of the end pattern, either excluding both or including
        // both. Example: start <Query-Text>, end </Query-Text>, skip set, on <Query-Text>select
        // 1</Query-Text> gives select 1. An absent pattern makes indexOf return -1, which can make
        // substring throw and drop the record.
        if (logMetrics.getStartPattern().length()> 0 && logMetrics.getEndPattern().length() > 0) {
          if (logMetrics.isSkipStartPattern())
            dataVal = line.substring(line.indexOf(logMetrics.getStartPattern()) + logMetrics.getStartPattern().length(), line.indexOf(logMetrics.getEndPattern()));
          else
            dataVal = line.substring(line.indexOf(logMetrics.getStartPattern()), line.indexOf(logMetrics.getEndPattern()) + logMetrics.getEndPattern().length());
        }

        // Column values are appended after any extracted text, each followed by a space that the
        // trim further down removes at the end. An index beyond the split array throws and drops
        // the record.
        if (logMetrics.getColumnID() != null && logMetrics.getColumnID().length >0) {
          int[] colIds = logMetrics.getColumnID();
          for (int i = 0; i < colIds.length; ++i)
            dataVal += logFileData[colIds[i]] + " ";
        }

        // URL-encoding happens before the replace rules, so those rules see encoded text, for
        // example a space as +.
        if (logMetrics.isEncodeStatus()) {
          dataVal = java.net.URLEncoder.encode(dataVal, "UTF-8");
        }

        //replaces &amp; &lt; &gt; &quot; &apos; with & < > " '
        if (logMetrics.isHtmlDecode()) {
          dataVal = StringEscapeUtils.unescapeHtml(dataVal);
        }

       // Each rule is stored URL-encoded as from:to. The words space, multispace, newline,
       // carriagereturn and newlinecarriagereturn paired with nospace delete that whitespace
       // (multispace deletes every whitespace character), any other from paired with nospace is
       // deleted literally, and otherwise from is replaced by to. An entry without a colon makes
       // aTemp[1] throw and drops the record.
       if (logMetrics.getReplaceBy().size() > 0) {
         ArrayList<String> patternReplaceList = logMetrics.getReplaceBy();

         for (int i = 0; i < patternReplaceList.size(); i++) {
           //decode string from UTF-8
           String decodedVal = java.net.URLDecoder.decode(patternReplaceList.get(i), "UTF-8");
           String[] aTemp = decodedVal.split(":");

           //replaceBy can be multiple
           //(space:nospace) and than format will be (patternToMatch:replaceWhat)
           //here we match " " and replace with nospace i.e. "". in other word we are replacing space with nospace
           if (aTemp[0].equalsIgnoreCase("space") && aTemp[1].equalsIgnoreCase("nospace"))
             dataVal = dataVal.replace(" ", "");
           else if (aTemp[0].equalsIgnoreCase("multispace") && aTemp[1].equalsIgnoreCase("nospace"))
             dataVal = dataVal.replaceAll("\\s", "");
           else if (aTemp[0].equalsIgnoreCase("newline") && aTemp[1].equalsIgnoreCase("nospace"))
             dataVal = dataVal.replace("\n", "");
           else if (aTemp[0].equalsIgnoreCase("carriagereturn") && aTemp[1].equalsIgnoreCase("nospace"))
             dataVal = dataVal.replace("\r", "");
           else if (aTemp[0].equalsIgnoreCase("newlinecarriagereturn") && aTemp[1].equalsIgnoreCase("nospace"))
             dataVal = dataVal.replace("\n\r", "");
           else if (aTemp[1].equalsIgnoreCase("nospace"))
             dataVal = dataVal.replace(aTemp[0], "");
           else
             dataVal = dataVal.replace(aTemp[0], aTemp[1]);
         }
       }

       dataVal = dataVal.trim();

       // With hashcodeID set, the result is the String hashCode of the value already stored in
       // that column, after the steps below, so the metric filling that column must come earlier
       // in the list. Otherwise
       // the metric's own value is hashed. Example: "abc" gives "96354".
       if (logMetrics.isConvertToHashCode()) {
         // This path lowercases, applies the replace rules and the digest patterns before hashing,
         // so values that differ only in case or in digested parts share a hash; the own-value
         // branch below hashes without any of these steps.
         if (logMetrics.getHashcodeID()> -1) {
           dataVal = dataModelObj.getData(logMetrics.getHashcodeID());
           if (logMetrics.isDecode())
             dataVal = java.net.URLDecoder.decode(dataModelObj.getData(logMetrics.getHashcodeID()), "UTF-8");

           //replaces &amp; &lt; &gt; &quot; &apos; with & < > " '
           if (logMetrics.isHtmlDecode()) {
             dataVal = StringEscapeUtils.unescapeHtml(dataVal);
           }

           dataVal = dataVal.toLowerCase();

           if (logMetrics.getReplaceBy().size() > 0) {
             ArrayList<String> patternReplaceList = logMetrics.getReplaceBy();

             for (int i = 0; i < patternReplaceList.size(); i++) {
               //decode string from UTF-8
               String decodedVal = java.net.URLDecoder.decode(patternReplaceList.get(i), "UTF-8");
               String[] aTemp = decodedVal.split(":");

               //replaceBy can be multiple
               //(space:nospace) and than format will be (patternToMatch:replaceWhat)
               //here we match " " and replace with nospace i.e. "". in other word we are replacing space with nospace
               if (aTemp[0].equalsIgnoreCase("space") && aTemp[1].equalsIgnoreCase("nospace"))
                 dataVal = dataVal.replace(" ", "");
               else if (aTemp[0].equalsIgnoreCase("multispace") && aTemp[1].equalsIgnoreCase("nospace"))
                 dataVal = dataVal.replaceAll("\\s", "");
               else if (aTemp[0].equalsIgnoreCase("newline") && aTemp[1].equalsIgnoreCase("nospace"))
                 dataVal = dataVal.replace("\n", "");
               else if (aTemp[0].equalsIgnoreCase("carriagereturn") && aTemp[1].equalsIgnoreCase("nospace"))
                 dataVal = dataVal.replace("\r", "");
               else if (aTemp[0].equalsIgnoreCase("newlinecarriagereturn") && aTemp[1].equalsIgnoreCase("nospace"))
                 dataVal = dataVal.replace("\n\r", "");
               else if (aTemp[1].equalsIgnoreCase("nospace"))
                 dataVal = dataVal.replace(aTemp[0], "");
               else
                 dataVal = dataVal.replace(aTemp[0], aTemp[1]);
             }
           }

           dataVal = dataVal.trim();

          // Digest patterns are applied in list order by createDigestStr, each replacing every
          // match with getReplDigestChar.
          if (logMetrics.isConvertDigest()) {
             ArrayList<String> digestArr = logMetrics.getDigestArr();
             if (digestArr != null && digestArr.size() > 0) {
               for(String pattern: digestArr) {
                 dataVal = createDigestStr(pattern, logMetrics.getReplDigestChar(), dataVal);
               }
             }
           }

        dataVal = String.valueOf(dataVal.hashCode());
        } else {
          dataVal = String.valueOf(dataVal.hashCode());
        }
      }

      // MD5 runs after the hash step, so a metric with both flags hashes the hash string unless
      // ConvertToMD5ID names a column, whose stored value then replaces dataVal first. A null or
      // empty value skips hashing and falls through to the alternate value below.
      if (logMetrics.isConvertToMD5()) {
        if (logMetrics.getConvertToMD5ID() > -1) {
          dataVal = dataModelObj.getData(logMetrics.getConvertToMD5ID());
        }

        if (dataVal != null && dataVal.length() > 0) {
          if (logMetrics.isDecode())
            dataVal = java.net.URLDecoder.decode(dataVal, "UTF-8");

          //replaces &amp; &lt; &gt; &quot; &apos; with & < > " '
          if (logMetrics.isHtmlDecode()) {
            dataVal = StringEscapeUtils.unescapeHtml(dataVal);
          }

          // this is to lowercase all output before creating MD5.
          dataVal = dataVal.toLowerCase();

          if (logMetrics.getReplaceBy().size() > 0) {
            ArrayList<String> patternReplaceList = logMetrics.getReplaceBy();

            for (int i = 0; i < patternReplaceList.size(); i++) {
              //decode string from UTF-8
              String decodedVal = java.net.URLDecoder.decode(patternReplaceList.get(i), "UTF-8");
              String[] aTemp = decodedVal.split(":");

              //replaceBy can be multiple
              //(space:nospace) and than format will be (patternToMatch:replaceWhat)
              //here we match " " and replace with nospace i.e. "". in other word we are replacing space with nospace
              if (aTemp[0].equalsIgnoreCase("space") && aTemp[1].equalsIgnoreCase("nospace"))
                dataVal = dataVal.replace(" ", "");
              else if (aTemp[0].equalsIgnoreCase("multispace") && aTemp[1].equalsIgnoreCase("nospace"))
                dataVal = dataVal.replaceAll("\\s", "");
              else if (aTemp[0].equalsIgnoreCase("newline") && aTemp[1].equalsIgnoreCase("nospace"))
                dataVal = dataVal.replace("\n", "");
              else if (aTemp[0].equalsIgnoreCase("carriagereturn") && aTemp[1].equalsIgnoreCase("nospace"))
                dataVal = dataVal.replace("\r", "");
              else if (aTemp[0].equalsIgnoreCase("newlinecarriagereturn") && aTemp[1].equalsIgnoreCase("nospace"))
                dataVal = dataVal.replace("\n\r", "");
              else if (aTemp[1].equalsIgnoreCase("nospace"))
                dataVal = dataVal.replace(aTemp[0], "");
              else
                dataVal = dataVal.replace(aTemp[0], aTemp[1]);
            }
          }

          dataVal = dataVal.trim();

          //query digest, before calculating MD5.
          if (logMetrics.isConvertDigest()) {
            ArrayList<String> digestArr = logMetrics.getDigestArr();
            if (digestArr != null && digestArr.size() > 0) {
              for (String pattern: digestArr) {
                dataVal = createDigestStr(pattern, logMetrics.getReplDigestChar(), dataVal);
              }
            }
          }

          // For MD5 Hashing of a String
          MessageDigest md = MessageDigest.getInstance("MD5");
          // The 16-byte digest of the UTF-8 bytes becomes 32 hex digits, two per byte, then
          // uppercased; for example a byte 0x0a becomes 0A.
          byte[] thedigest = md.digest(dataVal.getBytes(StandardCharsets.UTF_8));
          StringBuilder sb = new StringBuilder();
          for (byte b: thedigest)
            sb.append(String.format("%02x", b));

          dataVal = sb.toString().toUpperCase();
        }
     }

      // splitBy is a regex for String.split, and an index outside the parts keeps the whole value.
      // Example: split by :, index 1, on a:b:c gives b; index 5 keeps a:b:c.
      if (logMetrics.getSplitBy()!= null && logMetrics.getSplitBy().length() > 0) {
        String[] splitStr = dataVal.split(logMetrics.getSplitBy());

        if (logMetrics.getFetchDataOnSplit() < splitStr.length)
          dataVal = splitStr[logMetrics.getFetchDataOnSplit()];
      }

      //scale bigint values by the configured multiplier
      if(logMetrics.getDatatype().equalsIgnoreCase("bigint") && logMetrics.getMultiplyBy() > 1) {
	// Example: "1.5" with multiplier 1000 gives "1500". The long cast drops the fraction. A
	// non-numeric value throws and drops the record.
	dataVal = String.valueOf((long)(Double.parseDouble(dataVal) * logMetrics.getMultiplyBy()));
      }

      // The ServerName metric ignores the extracted value and uses the -H server, or vectorPrefix
      // when the server is unset, empty or still the placeholder.
      if (logMetrics.getDescription().equals("ServerName")) {
        if (serverData != null && !serverData.equalsIgnoreCase("${SERVER}") && serverData.length()> 0)
          dataVal = serverData;
        else
          dataVal = vectorPrefix;
      }

      // A second pass over the same replaceBy list with simpler rules: only entries that split
      // into exactly two parts apply, a to of space means one space character, and every other
      // pair is a literal replacement. It runs after hashing and splitting, so it can also rewrite
      // hash or MD5 output.
      if (logMetrics.getReplaceBy() != null) {
        if (logMetrics.getReplaceBy().size()> 0) {
          ArrayList<String> patternReplaceList = logMetrics.getReplaceBy();
          for (int i = 0; i < patternReplaceList.size(); i++) {

            //decode string from UTF-8
            String decodedVal = java.net.URLDecoder.decode(patternReplaceList.get(i), "UTF-8");
            String[] aTemp = decodedVal.split(":");

            if (aTemp.length == 2) {
              if (aTemp[1].equals("space"))
                dataVal = dataVal.replace(aTemp[0], " ");
              else
                dataVal = dataVal.replace(aTemp[0], aTemp[1]);
            }
          }
        }
      }

      //truncate values longer than max size; an oversized query plan is sent as -
      if (logMetrics.getMaxSize() > 0) {
        // The description match is case-insensitive. Example: maxSize 10 on a 25-character query
        // keeps its first 10 characters plus the partial-data marker, while a 25-character
        // queryplan becomes -.
        if (dataVal.length()> logMetrics.getMaxSize()) {
          if (logMetrics.getDescription().equalsIgnoreCase("query"))
            dataVal = dataVal.substring(0, logMetrics.getMaxSize()) + "....Partial Data";
          else if (logMetrics.getDescription().equalsIgnoreCase("queryplan"))
            dataVal = "-";
          else
            dataVal = dataVal.substring(0, logMetrics.getMaxSize());
        }
      }
      //Add the prefix if value differs from the alternate value and a prefix is given
      if (!(logMetrics.getAlternateVal().equals(dataVal))) {
        // An empty value that differs from the alternate value still gets the prefix, after which
        // the empty check below no longer sees it as empty.
        if ((logMetrics.getPrefixAppend() != null) && (logMetrics.getPrefixAppend().length() > 0))
          dataVal = logMetrics.getPrefixAppend() + dataVal;
      }

      if (dataVal == null || dataVal.length() <= 0)
        dataVal = logMetrics.getAlternateVal();

      // Later metrics in the list can read this column back through hashcodeID or ConvertToMD5ID.
      dataModelObj.setData(logMetrics.getDestID(), dataVal);
    }

     if (cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLogAlways(className, methodName, "", "", "Data - " + dataModelObj.printResult());

    //send result
      sendData(dataModelObj.printResult() + "\n");
    } catch (Exception ex) {
      // A failing metric aborts the row, so no partial row is ever sent.
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing log line - ", ex);
    }
  }

  /**
   * Entry point when run by the agent: takes arguments from the server, or from the executor when
   * there is no server, parses them, loads the JSON metric configuration, resolves tier and
   * server, then blocks in runOnce until its loop ends. Any failure sends an error code to the
   * client and closes the monitor.
   */
  @Override
  public void startMonitor() {
    String argument = null;

    cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method Called.");

    try {
      isFromMain = false;

      if (server != null) {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Arguments = " + server.monParameters.cmdArgs);
        outToClient = server.outTOClient;
        argument = server.monParameters.cmdArgs;
      } else {
        cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method Called from MonitorExecutor  = " + executor.getMonParameters().cmdArgs);
        argument = executor.getMonParameters().cmdArgs;
      }

      if (this.parseOption(cmonUtils.convertStringTOStringArray(argument))){
        PostgreSQLJsonParser postgreSQLJsonParser = new PostgreSQLJsonParser(cmonConfig, cmonLog);
        postreSqlConfig = postgreSQLJsonParser.parseConfigFile(postgreSQLProp.getConfig());
        // The configuration value is dropped once parsed; from here on only postreSqlConfig is
        // used.
        postgreSQLProp.setConfig(null);
        if (postreSqlConfig != null) {
          setTierServer();
          runOnce();
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E110", "Error in parsing postgSql Configuration file.", executor, cmonLog);
          cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing postgSql Configuration file.");
          closeMonitor((byte) 0);
        }
      } else {
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing monitor arguments.", executor, cmonLog);
        cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing monitor arguments.");
        closeMonitor((byte) 0);
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E274", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in startMonitor. ", ex);
      closeMonitor((byte) 0);
    }
  }

  /**
   * Replaces the ${TIER} and ${SERVER} placeholders with the first and second parts of the vector
   * name, split by the monitor's vector separator used as a regex. Example: vector name T1>S1 with
   * separator > gives tier T1 and server S1. A vector name with a single part leaves both
   * placeholders as given, and any other tier or server value is kept unchanged.
   */
  private void setTierServer()
  {
    String[] tokens;
    String methodName ="setTierServer";
    String sep=">";

    try
    {
      if (monParam == null)
        return;

      String vectorSeperator = monParam.getMonVectorSeperator();
      if (tier != null && tier.length()> 0 && tier.equalsIgnoreCase("${TIER}")) {
        tokens = monParam.getVectorName().split(vectorSeperator);
        if (tokens.length > 1)
          tier = tokens[0];
      }

      if (serverData != null && serverData.length()> 0) {
       if(serverData.equalsIgnoreCase("${SERVER}")) {
        tokens = monParam.getVectorName().split(vectorSeperator);
        if(tokens.length > 1)
          serverData = tokens[1];
      }

         if (cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLogAlways(className, methodName, "", "", "Tier - " + tier + "Server - " + serverData);
       }
    } catch (Exception ex) {
      ex.printStackTrace();
      cmonLog.errorLog(className, methodName, "", "", "Error in setting tier and server name - " + ex);
    }
  }

  /**
   * Reports the message as a critical event and closes the monitor; it returns normally, so the
   * caller carries on after it.
   */
  @Override
  public void usage(String mesg) {
    logEvent("Critical", "Error = " + mesg);
    closeMonitor((byte) 0);
  }

  /**
   * Walks from the start directory using dirNames, collects matching files into a set ordered by
   * CustomComparatorFile, and passes them to updateLastModifiedMap with the listing start time.
   * Returns FALSE when nothing matches or on error, which makes runOnce skip readLogFile for that
   * cycle.
   */
  private byte getFileList() {
    String methodName = "getFileList";

    if (cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

    try {
      long curTimeMillSec = System.currentTimeMillis();
      TreeSet<File> sortedSetOfFiles = new TreeSet<File>(new CustomComparatorFile());
      File dirToMonitor = null;

      // On Windows the walk starts at the drive in dirNames[0]; elsewhere it starts at the root,
      // matching the empty first element of a path with a leading separator. depth is 1 here
      // because each recursion step restores it.
      if (osname.startsWith("win")) {
        dirToMonitor = new File(dirNames[0] + File.separator);
      } else {
        dirToMonitor = new File(File.separator);
      }

      sortedSetOfFiles = getFileListByPattern(dirToMonitor, sortedSetOfFiles);

      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, methodName, "", "", "Number of files fetched - " + sortedSetOfFiles.size());

      if (cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLogAlways(className, methodName, "", "", "List of files present - " + sortedSetOfFiles);

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, methodName, "", "", "Time taken to get file list from path [" + fileNameWithPath + "] - " + (System.currentTimeMillis() - curTimeMillSec));

      // A failed walk returns null; that case also ends here, or in the catch when the debug log
      // above touches the set first.
      if (sortedSetOfFiles == null || sortedSetOfFiles.size() == 0) {
        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLogAlways(className, methodName, "", "", "No files are fetched from path [" + fileNameWithPath + "]");

        return FALSE;
      }

      updateLastModifiedMap(sortedSetOfFiles, curTimeMillSec);

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, methodName, "", "", "Size of last modified list - " + lastModifiedFileMap.size());
    } catch (Exception ex) {
        cmonLog.errorLog(className, methodName, "", "", "Exception in getting fileList - " + ex);
        return FALSE;
      }
    return TRUE;
  }

  /**
   * Opens a reader for the file and tracks it under its absolute path, replacing any entry with
   * the same key. Files found after the first listing start at offset 0 so they are read in full;
   * the first file keeps whatever starting offset LogFileInfo chose. Each addition counts toward
   * totModFileCount; on error the file is not tracked and is considered again on later listings
   * under the same modification-time rule.
   */
  private void addFileToMap(File currentFile ) {

    String methodName = "addFileToMap";

    if (cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. File - " + currentFile.getAbsolutePath());

    try {

      LogFileInfo objLogFileInfo = new LogFileInfo(cmonLog, cmonLog.debugLevel);

      objLogFileInfo.setFileNameWithPath(currentFile);
      objLogFileInfo.createRAFObj();

      if (isFirstTime == false) {
        objLogFileInfo.setOffset(0);
      }

      objLogFileInfo.updateRaf();
      totModFileCount++;

      //finally add in map
      lastModifiedFileMap.put(currentFile.getAbsolutePath(), objLogFileInfo);

      if (cmonLog.debugLevel > CmonLog.INFO) {
        cmonLog.debugLogAlways(className, methodName, "", "", "Adding file to lastModifiedFileMap [Key - " + currentFile + " ,Value - " + objLogFileInfo.toString());
        cmonLog.debugLogAlways(className, methodName, "", "", "Total modified file count in current sample - " + totModFileCount);
      }


    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Error in adding file to lastModifiedFileList - ", ex);
    }
  }

  /**
   * On the first call it tracks only the first file in the set's order; later calls add each
   * untracked file modified at or after lastFileListFetchedTime. Both paths then set the threshold
   * to one second before this listing began. Example: a listing starting at 1,000,000 ms sets
   * 999,000, so a file modified at 999,500 still counts as new next time. Files already tracked
   * are never added again here.
   */
  private void updateLastModifiedMap(TreeSet<File> sortedSetOfFiles, long fileListFetchedTime) {
    String methodName = "updateLastModifiedMap";

    if (cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. Size of total file fetched (sortedSetOfFiles) - " + sortedSetOfFiles.size());

    try {
      //First time, add just latest modified
      if (isFirstTime) {
        addFileToMap(sortedSetOfFiles.first());
        // The flag is cleared here rather than in addFileToMap, so even a failed first add ends
        // the first-time phase and later files are read from offset 0.
        isFirstTime = false;
        lastFileListFetchedTime = fileListFetchedTime - 1000;//Set time just before 1 sec
        return;
      }

      //Previous entry still exits, then just add latest file/logFile
      long fileLastModifiedTime = sortedSetOfFiles.first().lastModified();
      for (File file: sortedSetOfFiles) {
        //Add files not yet tracked (e.g. a rolled over file) if they were modified since the last fetch
        if (lastModifiedFileMap.get(file.getAbsolutePath()) == null) {
           if (cmonLog.debugLevel > CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, methodName, "", "", "File - " + file.getAbsolutePath() + " ,File Last Modified Time - " + file.lastModified() + " compared with timestamp - " + fileLastModifiedTime + " ,lastFileListFetchedTime - " + lastFileListFetchedTime);
            
       if (file.lastModified() >= lastFileListFetchedTime)
             addFileToMap(file);
        }
      }

      if (cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, methodName, "", "", "LastModified List - " + lastModifiedFileMap);
      lastFileListFetchedTime = fileListFetchedTime - 1000;//Set time just before 1 sec
      
      if (cmonLog.debugLevel > CmonLog.INFO)
        cmonLog.debugLogAlways(className, methodName, "", "", "lastFileListFetchedTime - " + lastFileListFetchedTime);
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Error in updating lastModifiedFileMap - ", ex);
    }
  }

  /**
   * depth is a shared field, so it is raised for the child level and restored afterwards;
   * getFileListByPattern catches its own exceptions, so the decrement always runs.
   */
  private void incmtDepthAndCallFileListByPattern(File dirObj, TreeSet<File> sortedSetOfFiles) {
    depth = depth + 1;
    getFileListByPattern(dirObj, sortedSetOfFiles);
    depth = depth - 1;
  }

  /**
   * Recursive walk: at each directory, a literal path element is followed without listing, while a
   * pattern element is matched in full with Pattern.matches against the entries. At the last level
   * only regular files can match; above it only directories are descended into. Matches go into
   * the passed-in set, which is also returned; on any exception it returns null, though earlier
   * additions stay in the set. Example: /var/log/pg/postgresql-.*.log follows var, log and pg
   * literally, then lists pg and keeps files whose whole name matches.
   */
  private TreeSet<File> getFileListByPattern(File dirObj, TreeSet<File> sortedSetOfFiles) {
    String methodName = "getFileListByPattern";

    try {
      if (dirObj.isDirectory()) {//While directory, need to dig the files underneath
        // The literal child is not checked for existence; if it is missing or is a plain file, the
        // next call takes the non-directory branch.
        if ((!(regex.matcher(dirNames[depth]).find()))) {//Path element has no regex characters, so it is used as a plain directory name.
          incmtDepthAndCallFileListByPattern(new File(dirObj + File.separator + dirNames[depth]), sortedSetOfFiles);
        } else {

          if (dirObj.canRead()) {

            // File.listFiles returns null on an I/O error, which throws here and makes the walk
            // return null.
            for(File file: dirObj.listFiles()) {

              //Going to Last Dir Level in directory ( means latest point to get filename ), so matched with File here.
              if (depth == (dirNames.length - 1)) {
                if (!file.isDirectory()) {//Only regular files are matched at the last level.
                  if (Pattern.matches(dirNames[depth], file.getName())) {
                    if (cmonLog.debugLevel >= CmonLog.TRACE)
                      cmonLog.debugLogAlways(className, "getFileListByPattern", "", "", "File Added - " + file + " ,Modified Time - " + file.lastModified());

                    sortedSetOfFiles.add(file);
                  }
                }
              } else {//In the Way to Last Dir, so need to match with Dir.
                if (file.isDirectory()) {
                  if (Pattern.matches(dirNames[depth], file.getName()))
                    incmtDepthAndCallFileListByPattern(file, sortedSetOfFiles);
                }
              }
            }
          }
        }
      } else {

        // Reached when a literal element led to a plain file; it counts only if that element was
        // the last one and the name matches it, so depth-1 is the element that named the file.
        if (((depth-1) == (dirNames.length - 1))) {
          if (Pattern.matches(dirNames[depth - 1], dirObj.getName())) {
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLogAlways(className, methodName, "", "", "File Added - " + dirObj + " ,Modified Time - " + dirObj.lastModified());

            sortedSetOfFiles.add(dirObj);
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in getting file List from path [" + fileNameWithPath + "], Exception", ex);
      return null;
    }
    return sortedSetOfFiles;
  }

  /**
   * Main loop: checks whether the test is over, refreshes the file list, reads new data, sleeps,
   * then checks rollover and cleanup. It ends when the test is over or on an exception such as an
   * interrupted sleep. The read is skipped when listing fails, and the read start time moves
   * forward only when both steps return TRUE.
   */
  @Override
  public void runOnce() {
    String methodName = "runOnce";
    long do_not_open_file_before;

    cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

    try {
      //Start time of the current read cycle, passed to readLogFile
      do_not_open_file_before = System.currentTimeMillis();

      while (true) {
        if(isTestOver()) {
          Utils.logErrorMsg(className, outToClient, "ERR_E296", "Test is over hence closing the monitor", executor, cmonLog);
          cmonLog.debugLogAlways(className, methodName, "", "", "Test is over. Going to close monitor.");
          logEvent("Critical", "Error: Test is over = " + strTestRun);
          closeMonitor((byte) 0);
          return;
        }
        // When the start time is not reset, the next readLogFile measures from the older start and
        // is more likely to stop after its first file that has data.
        if ((getFileList() == TRUE) && (readLogFile(do_not_open_file_before) == TRUE)) {
          do_not_open_file_before = System.currentTimeMillis();
        }

        //Sleep for a shorter time when many files were modified in the current sample
        if ((totModFileCount >= maxModFilelimit) && (sleepInterval > 100)) {
          TIME_TO_SLEEP = sleepInterval / 10 ;
        } else {
          TIME_TO_SLEEP = sleepInterval;
        }
        // The count is reset only after sleeping, so it always covers the files added in the cycle
        // just finished.
        Thread.sleep(TIME_TO_SLEEP);
        totModFileCount = 0;

        if(checkFileRolloverAndCleanTime() == EXIT)
           break;
      }
    } catch(Exception ex) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Caught Exception in runOnce - ", ex);
    }
  }

  /**
   * Walks tracked files from the most recently added to the oldest over a copy of the keys, so
   * entries can be removed during the loop. A file smaller than its saved offset is treated as
   * replaced and read from the start again; a file not modified for longer than fileCleanUpTime,
   * or gone from disk, is closed and dropped. Returns FALSE on the first exception, which leaves
   * later entries unchecked this cycle.
   */
  private byte checkFileRolloverAndCleanTime() {
    String methodName = "checkFileRolloverAndCleanTime";

    if (cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

    try {
      File fileLastModified = null;
      RandomAccessFile raf = null;
      ArrayList<String> keyArrayList = new ArrayList<String>(lastModifiedFileMap.keySet());

      //Iterate from the most recently added file
      Collections.reverse(keyArrayList);

      for (String key : keyArrayList) {
        fileLastModified = lastModifiedFileMap.get(key).getFileNameWithPath();

        if (fileLastModified.exists()) {
          // A fresh handle is opened for each existing file; it is either handed to the entry on
          // rollover or closed right away.
          raf = new RandomAccessFile(fileLastModified, "r");

          // Example: a saved offset of 5,000 against a size of 1,200 triggers the reset; a size
          // equal to or above the offset keeps the offset.
          long curfileSize = raf.length();
          if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, methodName, "", "", "Currently fetch file from directory(" + fileLastModified.getAbsolutePath() + ") name as ( " + fileLastModified.getName() + "),  hold Offset = " + lastModifiedFileMap.get(key).getOffset() + ", fetched file size = " + curfileSize);

          //  if this map is already built (which means we have already read files) and any roll over is happen change its offset and so that corresponding raf file  as well.
          if (curfileSize < lastModifiedFileMap.get(key).getOffset()) {

            //File was replaced by a new one; the entry stays in lastModifiedFileMap and is read again from the beginning.
            cmonLog.debugLogAlways(className, methodName, "", "", "File ( " + fileLastModified.getAbsolutePath() + ") is replaced by new file as last offset (" + lastModifiedFileMap.get(key).getOffset() + ") is greater than current file size (" + curfileSize + "). Going to read this file from the beggining (Setting offset to 0)");
            
            //need to read new file hence set offset as 0
            lastModifiedFileMap.get(key).resetForNewFile(raf, methodName);
            
          } else {
            raf.close();
            raf = null;
          }

        //remove file if given file clean up time has elapsed
          if((System.currentTimeMillis() - lastModifiedFileMap.get(key).getFileNameWithPath().lastModified()) > fileCleanUpTime) {

            // Files not modified for longer than fileCleanUpTime are closed and dropped here. A
            // file that no longer exists is closed and dropped below.
            cmonLog.debugLogAlways(className, methodName, "", "", "File removed from lastModifiedFileMap [" + key + "], File Modification time - " + lastModifiedFileMap.get(key).getFileNameWithPath().lastModified() + " ,cleanup Time - " + fileCleanUpTime);

            //Close the file
            lastModifiedFileMap.get(key).closeRAFObject(methodName);
            // A dropped file is added back by updateLastModifiedMap only once it is modified
            // again, and then it is read from offset 0.
            fileLastModified = null;
            
            //Remove Key from map
            lastModifiedFileMap.remove(key);
          }
        } else {
          // A deleted file's entry is closed and removed; if the file reappears it is tracked
          // afresh under the new-file rules.
          cmonLog.errorLog(className, methodName, "", "", "File [" + key + "] doesnot exists. May be file is deleted.");
          lastModifiedFileMap.get(key).closeRAFObject(methodName);
          lastModifiedFileMap.remove(key);
        }
      }

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception - ", ex);
      return FALSE;
    }
    return TRUE;
  }

  /**
   * Moves the monitor config from monParam into postgreSQLProp, parses the command-line options
   * into fields and postgreSQLProp, and finally splits the log path into dirNames. Returns false
   * on any uncaught exception, such as a non-numeric value for -s, -d or -c; -C, -I and -Q catch
   * their own parse errors and keep or set a default.
   */
  @Override
  public boolean parseOption(String[] args) {
    String methodName = "parseOption";
    cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. Argument List size - " + args.length);

    try {

      if (monParam != null) {
        postgreSQLProp.setConfig(monParam.getMonConfig());
        monParam.clearMonConfig();
      }

      int ch;
      boolean hasLogFile, hasLogType, hasInterval, hasQueryMode, hasQuerySize, hasDebugLevel, hasFileCleanTime, hasVecPrefix, hasSleepInterval, hasFileCount, hasServer, hasTier;
      hasLogFile =  hasLogType = hasInterval = hasQueryMode = hasQuerySize = hasDebugLevel = hasFileCleanTime = hasVecPrefix = hasSleepInterval = hasFileCount = hasServer = hasTier = false;

      LongOpt[] longopts = new LongOpt[13];

      longopts[0] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longopts[1] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');
      longopts[4] = new LongOpt("queryMode", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
      longopts[5] = new LongOpt("querySize", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[6] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[7] = new LongOpt("fileCleanTime", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[8] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[9] = new LongOpt("sleepInt", LongOpt.REQUIRED_ARGUMENT, null, 'I');
      longopts[10] = new LongOpt("fileCount", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[11] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[12] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'H');

      Getopt g = new Getopt(className, args, "F:l:i:S:Q:s:d:C:X:I:t:H:c:D", longopts);
      g.setOpterr(false); //We'll do our own error handling

      while ((ch = g.getopt()) != -1) {
        switch (ch) {
          case 'F':// -F / --logFile
            fileNameWithPath = getAndCheckOptArg(hasLogFile, ch, g);
            cmonLog.debugLogAlways(className, methodName, "", "", "Log File Path = " + fileNameWithPath);
            hasLogFile = true;
            break;

          case 'l':// --sep
            String logType = getAndCheckOptArg(hasLogType, ch, g);
            hasLogType = true;

            if (logType == null || logType.equals("")) {
              cmonLog.debugLogAlways(className, "parseOption", "", "", "LogType given is invalid. So setting default format");
            } else {
              postgreSQLProp.setLogType(logType);
            }

            cmonLog.debugLogAlways(className, "parseOption", "", "", "LogType - " + postgreSQLProp.getLogType());
            break;

          case 'i':// -i / --interval
           String interValString =  getAndCheckOptArg(hasInterval, ch, g);
            // The interval field also limits how long readLogFile spends per cycle.
            interval = cmonUtils.ValidateInterval(interValString);
            cmonLog.debugLogAlways(className, methodName, "", "", "Interval = " + interval);
            hasInterval = true;
          break;
          
          case 'D': // -D / --isDebug
            cmonConfig.addConfigParam("debugFlag", "on");
            cmonLog.debugLogAlways(className, methodName, "", "", "Setting DEBUG ON");
            break;

          case 'Q': // -Q / --queryMode
            String queryMode = getAndCheckOptArg(hasQueryMode, ch, g);
            // 1 enables query plans, any other number disables them, and input that is not a
            // number enables them.
            int enablePlan = 1;

            try {
              enablePlan = Integer.parseInt(queryMode);

              if (enablePlan == 1) {
                postgreSQLProp.setPlanEnable(true);
                cmonLog.debugLogAlways(className, methodName, "", "", "Enable QueryPlan.");
              } else {
                postgreSQLProp.setPlanEnable(false);
                cmonLog.debugLogAlways(className, methodName, "", "", "Disable QueryPlan.");
              }
            } catch (Exception ex) {
              cmonLog.debugLogAlways(className, methodName, "", "", "Incorrect QueryPlan Option = " + queryMode + ", Making default as true.");
              postgreSQLProp.setPlanEnable(true);
            }
            hasQueryMode = true;
            break;

          case 's': // -s / --querySize
            int querySize =  Integer.parseInt(getAndCheckOptArg(hasQuerySize, ch, g));
            int maxQueryTextSize = 1;

            // A negative size keeps the existing size; zero is accepted.
            if (querySize > -1)
              postgreSQLProp.setSize(querySize);

            cmonLog.debugLogAlways(className, methodName, "", "", "Query Plan Max Size - " + postgreSQLProp.getSize());
            hasQuerySize = true;
            break;

          case 'd':// -d / --debugLevel
            // Byte.parseByte accepts -128 to 127; other input throws and parseOption returns
            // false. Negative levels keep the current level.
            byte debugLevelNum = Byte.parseByte(getAndCheckOptArg(hasDebugLevel, ch, g));
            hasDebugLevel = true;

            if (debugLevelNum > -1)
              cmonLog.debugLevel = debugLevelNum;

            cmonLog.debugLogAlways(className, methodName, "", "", "Debug Level = " + cmonLog.debugLevel);
          break;
            
          case 'C':// --fileCleanTime
            try {
              int temp = Integer.parseInt(getAndCheckOptArg(hasFileCleanTime, ch, g));
              
              // Minutes become milliseconds, for example 30 gives 1,800,000. The product is
              // computed in int, so values above 35,791 overflow before being stored.
              if (temp < 1 ) {//Values below 1 keep the default
                cmonLog.debugLogAlways(className, methodName, "", "", "File Clean up value given by user - " + fileCleanUpTime + " So, default value is - 3,600,000 millisec (i.e 1 hour) [60 * 60 * 1000].");
              } else {
                fileCleanUpTime = (temp * minToSec * secToMillsec);
              }
              cmonLog.debugLogAlways(className, methodName, "", "", "File Clean up time value - " + fileCleanUpTime);
            } catch (Exception ex) {
              cmonLog.errorLog(className, methodName, "", "", "File Clean up value given by user - " + fileCleanUpTime + " So, default value is - 3,600,000 millisec (i.e 1 hour) [60 * 60 * 1000]. Exception - " + ex);
            }
            hasFileCleanTime = true;
          break;

          case 'X':// --vecPrefix
            vectorPrefix = getAndCheckOptArg(hasVecPrefix, ch, g);
            cmonLog.debugLogAlways(className, methodName, "", "", "Vector Prefix - " + vectorPrefix);
            hasVecPrefix = true;
          break;

          case 'I': // -I / --sleepInt
            try {
              // Seconds become milliseconds, for example 5 gives 5,000, and unparsable input falls
              // back to 10,000. No range check is made before the value reaches Thread.sleep in
              // runOnce.
              sleepInterval = (Long.parseLong(getAndCheckOptArg(hasSleepInterval, ch, g)) * secToMillsec);
            } catch (Exception ex) {
              cmonLog.errorLog(className, methodName, "", "", "Error in fetching sleepInterval value - " + ex);
              sleepInterval = 10 * secToMillsec; //10 sec
            }

            cmonLog.debugLogAlways(className, methodName, "", "", "sleepInterval  - " + sleepInterval);
            hasSleepInterval = true;
          break;
          
          case 'c': // -c / --fileCount
           long count = Long.parseLong(getAndCheckOptArg(hasFileCount, ch, g));

           // Only a positive count replaces the default of 5.
           if (count > 0)
             maxModFilelimit = count;

           hasFileCount = true;
           cmonLog.debugLogAlways(className, methodName, "", "", "maxModFilelimit - " + maxModFilelimit);
           break;
          
          case 't': //-t/--tier
           tier = getAndCheckOptArg(hasTier, ch, g);
           cmonLog.debugLogAlways(className, methodName, "", "", "Tier - "+ tier);
           hasTier = true;
          break;

          case 'H':// --server
           serverData = getAndCheckOptArg(hasServer, ch, g);
           cmonLog.debugLogAlways(className, methodName, "", "", "Server - "+ serverData);
           hasServer = true;
          break;    
          
         // Unknown options are logged and skipped, since opterr is off.
         case '?':
          cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
          break;
        } //switch
      } //while

      // usage reports the problem and closes the monitor; this method then carries on to its end.
      if (!hasLogFile) {
        Utils.logErrorMsg(className, outToClient, "ERR_E178", "Mandatory Option [ -f/--logFile <Log file Path> ] is missing", executor, cmonLog);
        usage("Mandatory Option [ -f/--logFile <Log file Path> ] is missing.");
      }

      if (hasLogFile) {
       // Example: /var/log/pg/postgresql-*.log gives filePath /var/log/pg and fileName
       // postgresql-*.log. A path with no separator skips this block and leaves dirNames null,
       // which makes every later getFileList call end in its catch.
       int index = fileNameWithPath.lastIndexOf(File.separator);
       if(index != -1) {
         fileName = fileNameWithPath.substring(index + 1, fileNameWithPath.length ());
         filePath = fileNameWithPath.substring(0, index);

         cmonLog.debugLogAlways(className, "parseOption", "", "", "Given directory = " + filePath + ", and file Name = " + fileName);

         // Each * becomes .* for regex matching, and the split then gives one pattern per level,
         // for example ["", var, log, pg, postgresql-.*.log] on Unix. Other characters such as .
         // are not escaped, so inside a pattern element a dot matches any character.
         fileNameWithPath = fileNameWithPath.replace("*", ".*");
         osname = System.getProperty("os.name").trim().toLowerCase();

         if (osname.startsWith("win")) {
           // Doubling the separator makes it a regex for one backslash; on Windows C:\pg\a-*.log
           // gives [C:, pg, a-.*.log].
           dirNames = fileNameWithPath.split(File.separator + File.separator);
         } else {
           dirNames = fileNameWithPath.split(File.separator);
         }

         if (cmonLog.debugLevel > CmonLog.INFO)
           cmonLog.debugLogAlways(className, methodName, "", "", "Dir Names size -" + dirNames.length);
       }

        cmonLog.debugLogAlways(className, methodName, "", "", "Setting File path = " + filePath + ", fileName = " + fileName);
      }
    } catch (Exception ex) {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", ex.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing monitor arguments - ", ex);
      return false;
    }
    return true;
  }

  /**
   * URL-decodes the pattern, then replaces every regex match in toReplace with replaceWith, in
   * which $ and backslash keep their Matcher.replaceAll meaning. Example: pattern [0-9]+ with
   * replacement ? turns id = 42 into id = ?. On a bad pattern or replacement it logs the error and
   * returns the input unchanged.
   */
  private String createDigestStr(String pattern, String replaceWith, String toReplace) {
    String methodName = "createDigestStr";

    try {
      pattern = java.net.URLDecoder.decode(pattern, "UTF-8");
      Pattern regEx = Pattern.compile(pattern);
      Matcher matcher = regEx.matcher(toReplace);

      toReplace = matcher.replaceAll(replaceWith);
    } catch (Exception ex) {
      cmonLog.errorLog(className, methodName, "", "", "Error in creating digest [Pattern - " + pattern + ", replace with - " + replaceWith + ", Data - " + toReplace + "] - " + ex);
    }

    return toReplace;
  }
  
    /**
     * Standalone run that writes rows to standard output: parses arguments, loads the metric
     * configuration and runs the loop. setTierServer is not called here, so -t and -H values are
     * used exactly as given.
     */
    public static void main(String args[]) {
        cm_postgres_accesslog cm_PostgreSQLAccessLog = new cm_postgres_accesslog();
        cm_PostgreSQLAccessLog.isFromMain = true;

        cm_PostgreSQLAccessLog.outToClient = new DataOutputStream(System.out);
        cm_PostgreSQLAccessLog.cmonLog.debugLogAlways("cm_postgres_accesslog", "Main", "", "", "args - " + args);
        cm_PostgreSQLAccessLog.parseOption(args);
        PostgreSQLJsonParser postreSqlJsonParser = new PostgreSQLJsonParser(cm_PostgreSQLAccessLog.cmonConfig, cm_PostgreSQLAccessLog.cmonLog);
        cm_PostgreSQLAccessLog.postreSqlConfig = postreSqlJsonParser.parseConfigFile(cm_PostgreSQLAccessLog.postgreSQLProp.getConfig());

        if (cm_PostgreSQLAccessLog.postreSqlConfig != null)
          cm_PostgreSQLAccessLog.runOnce ();

    }

   
}
