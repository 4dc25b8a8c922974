/*
 * Tails PostgreSQL log files chosen by a path pattern whose components may be regular expressions.
 * It cuts out multi-line records that run from a line containing 'plan:' to a line containing
 * '</explain>', turns each into one output row through a JSON-configured list of field rules, and
 * sends that row with sendData. startMonitor (or main) runs parseOption first, then parses the
 * config and enters runOnce, which relies on dirNames and postreSqlConfig being set. Each pass of
 * runOnce does four things in order: getFileList walks the tree and adds newly modified files to
 * lastModifiedFileMap; readLogFile reads each tracked file from its saved offset and hands
 * complete records to parseAndSetData; the loop sleeps; and checkFileRolloverAndCleanTime resets
 * truncated files and drops stale or deleted ones. lastModifiedFileMap, keyed by absolute path, is
 * the state these steps share, and each LogFileInfo in it holds a RandomAccessFile and the byte
 * offset to resume from.
 */
package com.dorrerio.monitoring.postgres.logs;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_log_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
 * Monitor for PostgreSQL access logs built on cm_log_monitor; fields such as interval,
 * fileNameWithPath, vectorPrefix, rafLogFile and TIME_TO_SLEEP come from that base class. The four
 * constructors differ only in where parameters, output stream and logging objects come from.
 */
@SuppressWarnings("unchecked")

public class cm_postgres_accesslog extends cm_log_monitor {

  /**
   * Status codes returned by readLogFile, getFileList and checkFileRolloverAndCleanTime. TRUE is 0
   * and FALSE is 1, so callers compare against these constants rather than treating zero as
   * failure.
   */
  private static byte TRUE = 0, FALSE = 1, EXIT = 2;
  /**
   * Unit factors: minutes times 60 times 1000 gives milliseconds, e.g. the -C value 30 becomes
   * 1,800,000 ms.
   */
  private static int minToSec = 60;
  private static int secToMillsec = 1000;

  private PostgreSQLConfiguration postreSqlConfig = null;
  private PosgreSQLProperty postgreSQLProp = null;
  /**
   * Files being tailed, keyed by absolute path in the order they were added; readLogFile reads
   * them in that order and checkFileRolloverAndCleanTime visits them newest first.
   */
  private LinkedHashMap<String, LogFileInfo> lastModifiedFileMap = new LinkedHashMap <String,LogFileInfo>();

  /**
   * Matches any of * + ? [ ] { } ( ). A path component with none of these is treated as a literal
   * name and entered directly, while a component containing one is matched against directory
   * entries. A dot alone does not count, so 'pg.log' is literal.
   */
  private Pattern regex = Pattern.compile("[*+?\\[\\]{}()]");

  /**
   * Index into dirNames of the component the recursive walk is matching. It starts at 1 because
   * dirNames[0] is the empty text before the leading '/' on Unix, or the drive part on Windows,
   * and both stand for the walk's start directory.
   */
  private int depth = 1;

  /**
   * Defaults: a tracked file untouched for 3,600,000 ms (one hour) is dropped, and runOnce sleeps
   * 10,000 ms between samples; -C and -I override them.
   */
  private long fileCleanUpTime = (60 * minToSec * secToMillsec), sleepInterval = (10 * secToMillsec);
  /**
   * Lower bound on lastModified() for adding a file not yet tracked. It is set to one second
   * before each scan's start, so a file touched during or shortly before the previous scan still
   * qualifies on the next one.
   */
  private long lastFileListFetchedTime = -1;
  private String osname = "";
  /**
   * Path components of the -F pattern after '*' is widened to '.*'; null until parseOption sees a
   * path that holds a separator.
   */
  private String dirNames[] = null;

  private long totModFileCount = 0; //Count of number of file got modified in a sample
  /**
   * When totModFileCount reaches this limit, runOnce sleeps a tenth of sleepInterval; -c sets it
   * to any positive value.
   */
  private long maxModFilelimit = 5; // max limit of mod files
  /**
   * Server name from -H. setTierServer replaces '${SERVER}' with the second part of the vector
   * name, and a non-empty value other than the placeholder fills the ServerName field.
   */
  private String serverData; 
  private String tier;

  /**
   * Set false after the first scan. The first scan tracks only one file and keeps the start offset
   * LogFileInfo gave it; later scans read new files from offset 0.
   */
  private boolean isFirstTime = true;

  /**
   * Used by main; passes null to configureLogsAndParam, so no monitor parameters are taken from an
   * agent.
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
   * Agent constructor: takes monitor parameters and the client output stream from the Server;
   * startMonitor later reads newMonParam.cmdArgs.
   */
  public cm_postgres_accesslog(Server server) {
    className = "cm_postgres_accesslog";
    debugLogfileName = "cm_postgres_accesslog_debug";
    errorLogfileName = "cm_postgres_accesslog_error";
    postgreSQLProp = new PosgreSQLProperty();

    setConfigComparator();

    this.server = server;

    newMonParam = server.monParameters;
    configureLogsAndParam(server.monParameters);
    outToClient = server.outTOClient;

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Inbound: Running as separate Thread args = " + newMonParam.cmdArgs); 
  }

  /**
   * Executor constructor: takes monitor parameters from the executor and keeps it for the
   * Utils.logErrorMsg calls; outToClient is not set here.
   */
  public cm_postgres_accesslog(MonitorExecutor executor) {
    className = "cm_postgres_accesslog";
    debugLogfileName = "cm_postgres_accesslog_debug";
    errorLogfileName = "cm_postgres_accesslog_error";
    postgreSQLProp = new PosgreSQLProperty();

    setConfigComparator();
    this.executor = executor;
    newMonParam = executor.getMonParameters();
    configureLogsAndParam(executor.getMonParameters());

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "constructor", "", "", "Outbound: Running as separate Thread args = " + newMonParam.cmdArgs); 
  }

  /**
   * Builds an instance from the given helpers only; it does not call configureLogsAndParam and
   * sets no server, executor or parameters.
   */
  public cm_postgres_accesslog(CmonUtils cmonUtils, CmonLog issueLog, CmonConfig cmonConfig) {
    className = "cm_postgres_accesslog";
    debugLogfileName = "cm_postgres_accesslog_debug";
    errorLogfileName = "cm_postgres_accesslog_error";
    postgreSQLProp = new PosgreSQLProperty();

    setConfigComparator();

    this.cmonUtils = cmonUtils;
    this.cmonLog = issueLog;
    this.cmonConfig = cmonConfig;
  }

  /**
   * Reads new bytes from every tracked file in map order and passes each complete record to
   * parseAndSetData. currentTime is the sample start: once more than interval ms have passed after
   * finishing a file, it returns TRUE, and the remaining files wait for the next sample with their
   * offsets kept. Returns FALSE on a null handle or any exception, which runOnce ignores.
   */
  public int readLogFile(long currentTime) {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "readLogFile", "", "", "method called.");

    try {
      for (String file : lastModifiedFileMap.keySet()) {

        //Get the offset
        LogFileInfo logObj = lastModifiedFileMap.get(file);
        rafLogFile = logObj.getRafLogFile();
        // The offset is the byte position after the last consumed line, or the start of an
        // unfinished record.
        long offSet = logObj.getOffset();

        long fileSize = logObj.getRafLogFile().length();

        if(rafLogFile == null) {
          cmonLog.errorLog(className, "readLogFile", "", "", "Random access object is null.");
          return FALSE;
        }

        // Nothing to read: the file is empty or the offset is already at its end. A file truncated
        // below its offset is handled by checkFileRolloverAndCleanTime, not here.
        if(fileSize == 0 || offSet == fileSize) { //File is empty or no new data
          if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLog(className, "readLogFile", "", "", "Going to continue");
          continue;
        }

        String line;
        StringBuilder fetchedData = new StringBuilder();
        // isQueryPlanDATA means a record is open; isQueryTextData means the current lines fall
        // inside a <Query-Text> block. recordStart is where to resume if the file ends mid-record.
        boolean isQueryPlanDATA = false , isQueryTextData = false;
        long recordStart = offSet;

        rafLogFile.seek(offSet);

        //Going to read all data
        while ((line = rafLogFile.readLine()) != null) {
          // The saved offset advances after every line, and lineStart keeps the line's own start
          // so a 'plan:' line can record where its record began.
          long lineStart = logObj.getOffset();
          logObj.setOffset(rafLogFile.getFilePointer());
          line = line.trim(); 

          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "readLogFile", "", "", "Data Line - " + line);

          if(line.length() == 0 || line.isEmpty()) {
            continue;
          } 

          // A line containing 'plan:' opens a record. It is tested before '</explain>', so a line
          // holding both opens a record but does not close it, and an already open record keeps
          // its text with this line appended.
          if(line.indexOf("plan:") > -1) {
            isQueryPlanDATA = true;
            recordStart = lineStart;
            fetchedData = fetchedData.append(line);
            continue;
          } 

          // Closing marker: the record is parsed and the buffer cleared. If no 'plan:' line opened
          // a record, the buffer holds only this line.
          if (line.indexOf("</explain>") > -1){
            isQueryPlanDATA = false;
            fetchedData = fetchedData.append(line);
            parseAndSetData(fetchedData.toString());
            fetchedData.setLength(0);
            continue;          
          } 

          // Lines outside an open record that carry neither marker are dropped. Inside a record,
          // lines are joined with no separator, except lines within a multi-line Query-Text block,
          // which keep a trailing newline so the query keeps its line breaks.
          if(isQueryPlanDATA) {
            //check Query-Text Tag is in same line or not
            if(line.indexOf("<Query-Text>") > -1 && line.indexOf("</Query-Text>") > -1) {
              fetchedData = fetchedData.append(line); //build string
              continue;
            }

            // The closing tag line ends the Query-Text block and is joined without a newline.
            if(line.indexOf("</Query-Text>") > -1) {//Query-Text Tag is present
              isQueryTextData = false;
              fetchedData = fetchedData.append(line);
              continue;
            }

            //Data between QueryTag tag
            if(line.indexOf("<Query-Text>") > -1 || isQueryTextData == true) {
              isQueryTextData = true;
              fetchedData = fetchedData.append(line).append("\n"); 
              continue;
            }

            fetchedData = fetchedData.append(line); 
          }

        }

        // If the file ends inside a record, the offset goes back to the record's 'plan:' line so
        // the whole record is read again next time; e.g. a record starting at byte 500 in a file
        // now 800 bytes long leaves offset 500. Otherwise the offset is the end of the last line
        // read.
        logObj.setOffset(isQueryPlanDATA ? recordStart : rafLogFile.getFilePointer());

        // The time budget is checked only after a file is fully read, so one large file can run
        // past interval.
        if (((System.currentTimeMillis() - currentTime) > interval))
          return TRUE;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readLogFile", "", "", "Exception in reading data - ", e);
      return FALSE;
    }

    return TRUE;
  }


  /**
   * Turns one record into one output row. For each metric rule in postreSqlConfig, in list order,
   * it builds a value s, transforms it and stores it in the data model under getDestID(); the row
   * from printResult plus a newline goes to sendData. Any exception, such as an index out of range
   * in a substring or column lookup, logs ERR_E318 and drops the whole record.
   */
  private void parseAndSetData(String lineToParse) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAndSetData", "", "", "Method Called. Log Line - " + lineToParse);

    try {
      PostgreSQLDataModel dModel = new PostgreSQLDataModel(cmonLog, postreSqlConfig.getMetricMetaDataList(), cmonLog.debugLevel, postreSqlConfig.getDataSepeartor());

      // Removes a double quote right after '</explain>', so extracted text ends at the tag.
      lineToParse = lineToParse.replaceAll("</explain>\"", "</explain>");
      String[] arr = null; 

      // Tokens for getColumnID(): the record is split on single spaces for log type 'space' and on
      // commas otherwise. split(" ") keeps empty tokens between adjacent spaces, so column numbers
      // count them; e.g. 'a  b' gives [a, "", b].
      if(postgreSQLProp.getLogType().equalsIgnoreCase("space")) {
        arr = lineToParse.split(" "); //Split using space
      } else {
        arr = lineToParse.split(","); //Split using comma
      }

      String s;
      for(PostgreSQLMetricInfo metaDataObj : postreSqlConfig.getMetricMetaDataList()) {
        s = "";
        // With both patterns set, the value runs from the first start pattern to the first end
        // pattern, either just after the start pattern or including both patterns. E.g. start
        // '<Query-Text>' and end '</Query-Text>' with skip set yields only the query.
        if(metaDataObj.getStartPattern().length() > 0 && metaDataObj.getEndPattern().length() > 0) {
          if(metaDataObj.isSkipStartPattern()) {
            s = lineToParse.substring(lineToParse.indexOf(metaDataObj.getStartPattern())+ metaDataObj.getStartPattern().length(),
                lineToParse.indexOf(metaDataObj.getEndPattern()));
          } else{
            s = lineToParse.substring(lineToParse.indexOf(metaDataObj.getStartPattern()),
                lineToParse.indexOf(metaDataObj.getEndPattern()) + metaDataObj.getEndPattern().length());
          }
        }

        // Columns are appended after any pattern text, each followed by a space; e.g. IDs {0,2} on
        // tokens [a,b,c] give 'a c ' before trimming. An ID past the token count throws and drops
        // the record.
        if(metaDataObj.getColumnID() != null && metaDataObj.getColumnID().length > 0) {
          int id[] = metaDataObj.getColumnID();
          for(int iCount = 0; iCount < id.length; iCount++) {
            s = s + arr[id[iCount]] + " ";
          }
        }

        if(metaDataObj.isEncodeStatus()) {
          s = URLEncoder.encode(s,"UTF-8");
        }

        if(metaDataObj.isHtmlDecode()) {
          s = StringEscapeUtils.unescapeHtml(s);
        }

        // Each replace rule is URL-decoded and split on ':' into from and to, so a '+' in a rule
        // decodes to a space and no part can contain ':'. A keyword such as 'space' or 'newline'
        // paired with 'nospace' deletes that character, any other 'x:nospace' deletes x, and 'x:y'
        // replaces x with y. A rule with no ':' throws on tmpArr[1] and drops the record.
        if(metaDataObj.getReplaceBy().size() > 0 ) {
          ArrayList<String> replList = metaDataObj.getReplaceBy();
          for(int iCount = 0; iCount < replList.size(); iCount++) {
            String[] tmpArr = URLDecoder.decode(replList.get(iCount), "UTF-8").split(":");

            if(tmpArr[0].equalsIgnoreCase("space") && tmpArr[1].equalsIgnoreCase("nospace")) {
              s = s.replace(" ", "");
            } else if(tmpArr[0].equalsIgnoreCase("multispace") && tmpArr[1].equalsIgnoreCase("nospace")) {
              s = s.replaceAll("\\s", "");
            } else if(tmpArr[0].equalsIgnoreCase("newline") && tmpArr[1].equalsIgnoreCase("nospace")) {
              s = s.replace("\n", "");
            } else if(tmpArr[0].equalsIgnoreCase("carriagereturn") && tmpArr[1].equalsIgnoreCase("nospace")) {
              s = s.replace("\r", "");
            } else if(tmpArr[0].equalsIgnoreCase("newlinecarriagereturn") && tmpArr[1].equalsIgnoreCase("nospace")) {
              // Removes only the sequence '\n' followed by '\r', not '\r\n'.
              s = s.replace("\n\r", "");
            } else if(tmpArr[1].equalsIgnoreCase("nospace")) {
              s = s.replace(tmpArr[0], "");
            } else {
              s = s.replace(tmpArr[0], tmpArr[1]);
            }
          }
        }

        s = s.trim();

        // In hash mode with getHashcodeID() set, the input is the model field of that ID, which
        // this loop fills by destination ID in list order. It is normalised by decoding, HTML
        // unescaping, lower-casing, the replace rules and the digest patterns. Without an ID, the
        // current s is hashed as it is. The result is String.hashCode in decimal and may be
        // negative, e.g. 'abc' becomes '96354'.
        if(metaDataObj.isConvertToHashCode()) {
          if(metaDataObj.getHashcodeID() > -1) {
            s = dModel.getData(metaDataObj.getHashcodeID());
            // Decoding restarts from the raw model value, so it only works as the first step.
            if(metaDataObj.isDecode()) {
            	s = URLDecoder.decode(dModel.getData(metaDataObj.getHashcodeID()), "UTF-8");
            }

            if(metaDataObj.isHtmlDecode()) {
            	s = StringEscapeUtils.unescapeHtml(s);
            }

            s = s.toLowerCase();

            if(metaDataObj.getReplaceBy().size() > 0 ) {
              ArrayList<String> replList = metaDataObj.getReplaceBy();
              for(int iCount = 0; iCount < replList.size(); iCount++) {
                String[] tmpArr = URLDecoder.decode(replList.get(iCount), "UTF-8").split(":");

                if(tmpArr[0].equalsIgnoreCase("space") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace(" ", "");
                } else if(tmpArr[0].equalsIgnoreCase("multispace") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replaceAll("\\s", "");
                } else if(tmpArr[0].equalsIgnoreCase("newline") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace("\n", "");
                } else if(tmpArr[0].equalsIgnoreCase("carriagereturn") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace("\r", "");
                } else if(tmpArr[0].equalsIgnoreCase("newlinecarriagereturn") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace("\n\r", "");
                } else if(tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace(tmpArr[0], "");
                } else {
                  s = s.replace(tmpArr[0], tmpArr[1]);
                }
              }
            }

            s = s.trim();

            //Now Create Digest of this
            if(metaDataObj.isConvertDigest()) {
              ArrayList<String> digestList = metaDataObj.getDigestArr();
              if(digestList != null && digestList.size() > 0) {
                for(String digest : digestList) {
                  //Remove digest
                  s = createDigestStr(digest, metaDataObj.getReplDigestChar() , s);
                }
              }
            }               

            s = String.valueOf(s.hashCode());

          } else {
            s = String.valueOf(s.hashCode());
          }
        }

        //Now create MD5 of this Data
        if(metaDataObj.isConvertToMD5()) {

          //Convert MD5
          if(metaDataObj.getConvertToMD5ID() > -1) {
            // MD5 mode takes the model field getConvertToMD5ID() when it is set, else the value
            // built so far, which may already be a hash code. It applies the same normalisation as
            // hash mode, and a null or empty input is left as is.
            s = dModel.getData(metaDataObj.getConvertToMD5ID());
          } 

          if(s!= null && s.length() > 0) {
            if(metaDataObj.isDecode()) {
              s = URLDecoder.decode(s, "UTF-8");
            }

            if(metaDataObj.isHtmlDecode()) {
              s = StringEscapeUtils.unescapeHtml(s);
            }

            s = s.toLowerCase();

            if(metaDataObj.getReplaceBy().size() > 0 ) {
              ArrayList<String> replList = metaDataObj.getReplaceBy();
              for(int iCount = 0; iCount < replList.size(); iCount++) {
                String[] tmpArr = URLDecoder.decode(replList.get(iCount), "UTF-8").split(":");

                if(tmpArr[0].equalsIgnoreCase("space") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace(" ", "");
                } else if(tmpArr[0].equalsIgnoreCase("multispace") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replaceAll("\\s", "");
                } else if(tmpArr[0].equalsIgnoreCase("newline") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace("\n", "");
                } else if(tmpArr[0].equalsIgnoreCase("carriagereturn") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace("\r", "");
                } else if(tmpArr[0].equalsIgnoreCase("newlinecarriagereturn") && tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace("\n\r", "");
                } else if(tmpArr[1].equalsIgnoreCase("nospace")) {
                  s = s.replace(tmpArr[0], "");
                } else {
                  s = s.replace(tmpArr[0], tmpArr[1]);
                }
              }
            }

            s = s.trim();

            //Now Create Digest of this
            if(metaDataObj.isConvertDigest()) {
              ArrayList<String> digestList = metaDataObj.getDigestArr();
              if(digestList != null && digestList.size() > 0) {
                for(String digest : digestList) {
                  //Remove digest
                  s = createDigestStr(digest, metaDataObj.getReplDigestChar() , s);
                }
              }
            }               

            //Create MD5 of String
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 yields 16 bytes, each printed as two hex digits ('%02x' prints a negative byte
            // as its low eight bits, e.g. -1 as 'ff'), giving 32 characters that are then
            // upper-cased.
            byte[] digest = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(); 
            for (byte b : digest) {
              sb.append(String.format("%02x", b)); 
            }
            s = sb.toString().toUpperCase();
          }
        }

        // splitBy is a regular expression, and the piece at getFetchDataOnSplit() replaces s only
        // if that index exists. E.g. ',' on 'x,y,z' with index 1 gives 'y', and with index 5
        // leaves 'x,y,z'.
        if(metaDataObj.getSplitBy() != null && metaDataObj.getSplitBy().length() > 0 ) {

          String split[] = s.split(metaDataObj.getSplitBy());

          if(metaDataObj.getFetchDataOnSplit() < split.length) {
            s = split[metaDataObj.getFetchDataOnSplit()];
          }
        }  

        //Scale bigint values by the multiplier
        if(metaDataObj.getDatatype().equalsIgnoreCase("bigint") && metaDataObj.getMultiplyBy() > 1.0) {
          // For example, "1.5" with multiplyBy 1000 gives "1500". The long cast drops the
          // fraction. A non-numeric value throws and drops the record.
          s = String.valueOf((long)(Double.parseDouble(s) * metaDataObj.getMultiplyBy()));
        }

        // The ServerName field ignores the extracted text: it takes -H after placeholder
        // resolution, or vectorPrefix if that is empty or still '${SERVER}'.
        if(metaDataObj.getDescription().equals("ServerName")) {
          if(serverData != null && !serverData.equalsIgnoreCase("${SERVER}") && serverData.length() > 0 ) {
            s = serverData;
          } else {
            s = vectorPrefix;
          }
        }

        //Check for replace by
        if(metaDataObj.getReplaceBy() != null && metaDataObj.getReplaceBy().size() > 0) {
          // Second pass over the same rules with a different meaning: only entries that split into
          // exactly two parts apply, and a right side of 'space' inserts one space. It runs after
          // hashing and MD5, so it also changes those results.
          ArrayList<String> replList = metaDataObj.getReplaceBy();
          for(int iCount = 0; iCount < replList.size(); iCount++) {
            String[] tmpArr = URLDecoder.decode(replList.get(iCount), "UTF-8").split(":");

            if(tmpArr.length == 2) {
              if(tmpArr[1].equals("space")) {
                s = s.replace(tmpArr[0] ," ");
              } else {
                s = s.replace(tmpArr[0],tmpArr[1]); 
              }
            }
          }
        }

        // The maxSize limit works by field. A 'query' field is cut and marked; e.g. a limit of 10
        // on a 25-char query gives its first 10 chars plus '....Partial Data'. A 'queryplan' field
        // becomes '-', and any other field is cut to the limit.
        if(metaDataObj.getMaxSize() > 0 && s.length() > metaDataObj.getMaxSize()) {
          if(metaDataObj.getDescription().equalsIgnoreCase("query")) {
            s = s.substring(0, metaDataObj.getMaxSize()) + "....Partial Data";
          } else if(metaDataObj.getDescription().equalsIgnoreCase("queryplan")) {
            s = "-";
          } else {
            s = s.substring(0,metaDataObj.getMaxSize());
          }
        }

        //Add prefix in the value
        if(!metaDataObj.getAlternateVal().equals(s)) { //add prefix only if string is not the alternate val 
          // The prefix is skipped only when s already equals the alternate value. An empty s with
          // a non-empty alternate value therefore gets the prefix, and the alternate value below
          // is used only if the prefix is empty too.
          if(metaDataObj.getPrefixAppend() != null && metaDataObj.getPrefixAppend().length() > 0) {
            s = metaDataObj.getPrefixAppend() + s;
          }
        }

        if(s == null || s.length() <= 0) {
          s = metaDataObj.getAlternateVal();
        }

        // Stored under the destination ID, where later rules that name this ID as their hash or
        // MD5 source read it through getData.
        dModel.setData(metaDataObj.getDestID(), s);
      }

      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "parseAndSetData", "", "", "Data - " + dModel.printResult());
      }

      // One line is sent per record; nothing is sent for a record whose parsing threw.
      sendData (dModel.printResult() + "\n");

    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E318", e.toString(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in parsing log line - ", e);
    }
  }


  /**
   * Entry point when run by the agent: parses cmdArgs and then the JSON config text that
   * parseOption took from newMonParam. It then resolves placeholders and blocks in runOnce until
   * the test ends. If option parsing fails, it returns after usage has reported the error; a null
   * config reports ERR_E110 and closes the monitor.
   */
  @Override
  public void startMonitor() {

    try {
      if (parseOption(cmonUtils.convertStringTOStringArray(newMonParam.cmdArgs)) == true) {       
        //Json parser object
        PostgreSQLJsonParser jsonParser = new PostgreSQLJsonParser(cmonConfig, cmonLog);

        //Parse JSON File
        postreSqlConfig = jsonParser.parseConfigFile(postgreSQLProp.getConfig());

        // The config text is dropped once parsed; only postreSqlConfig is used afterwards.
        postgreSQLProp.setConfig(null);

        if(postreSqlConfig != null) {
          setTierServer();
          //Doing regex filteration of log file path and
          //making list of rollovered files and finding that modified or not.
          runOnce();
        } else {
          Utils.logErrorMsg(className, outToClient, "ERR_E110", "Error in parsing postgSql Configuration file.", executor, cmonLog);
          cmonLog.errorLog(className, "startMonitor", "", "", "Error in parsing postgSql Configuration file.");
          closeMonitor((byte)0); 
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in startMonitor. " , e);
    }
  }

  /**
   * Replaces the '${TIER}' and '${SERVER}' placeholders with the first and second parts of the
   * vector name, split on the monitor's vector separator as a regular expression. E.g. 'T1>S1'
   * with '>' gives tier 'T1' and server 'S1'. A name with fewer than two parts leaves the
   * placeholder, and parseAndSetData then uses vectorPrefix for ServerName.
   */
  private void setTierServer() {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "setTierServer", "", "", "method called");

    String vectorSeperator = ">";

    try {
      if(newMonParam == null) {
        return;
      }

      vectorSeperator = newMonParam.getMonVectorSeperator();

      if(tier != null && tier.length() > 0 && tier.equalsIgnoreCase("${TIER}")) {
        String[] vectorArr = newMonParam.getVectorName().split(vectorSeperator);
        if(vectorArr.length >= 2) {
          tier = vectorArr[0];
        }
      }

      if(serverData != null && serverData.length() > 0 ) {
        if(serverData.equalsIgnoreCase("${SERVER}")) {
          String[] vectorArr = newMonParam.getVectorName().split(vectorSeperator);
          if(vectorArr.length >= 2) {
            serverData = vectorArr[1];
          }
        }

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "setTierServer", "", "", "Tier - " + tier + "Server - " + serverData);
      }
    } catch(Exception ex) {
      cmonLog.errorLog(className, "setTierServer", "", "", "Error in setting tier and server name - " + ex);
    }
  }

  /**
   * Reports ERR_E203 with the message and closes the monitor; parseOption returns false after
   * calling it.
   */
  @Override
  public void usage(String ex) { 
    Utils.logErrorMsg(className, outToClient, "ERR_E203", ex, executor, cmonLog);
    closeMonitor((byte)0);
  }

  /**
   * Collects every file matching the -F pattern into a set ordered by CustomComparatorFile and
   * merges it into lastModifiedFileMap. The walk starts at the drive part dirNames[0] on Windows
   * and at '/' elsewhere, so on Unix the pattern must be an absolute path for dirNames[1] to be
   * the first directory under the root. Returns FALSE when nothing matches or on error, and
   * runOnce then skips reading for that sample.
   */
  private byte getFileList() {

    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLog(className, "getFileList", "", "", "Method Called.");

    try{     

      //Collect current time
      //Now Parse log file and apply on data
      long startTime = System.currentTimeMillis();

      //Sort files based on name
      TreeSet<File> sortedSetOfFiles = new TreeSet<File>(new CustomComparatorFile());

      TreeSet<File> List = null;

      if (osname.startsWith("win")) {
        List = getFileListByPattern(new File(dirNames[0] + File.separator), sortedSetOfFiles);
      } else {
        List = getFileListByPattern(new File(File.separator), sortedSetOfFiles);
      }

      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getFileList", "", "", "Number of files fetched - " + List.size());  

      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "getFileList", "", "", "List of files present - " + List);  

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getFileList", "", "", "Time taken to get file list from path [" + fileNameWithPath + "] - " + (System.currentTimeMillis() - startTime));

      // getFileListByPattern returns null after an internal error.
      if(List == null || List.size() == 0) {
        //No file fetched
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getFileList", "", "", "No files are fetched from path [" + fileNameWithPath + "]");

        return FALSE;
      }
      

      updateLastModifiedMap(List, startTime);

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getFileList", "", "", "Size of last modified list - " + lastModifiedFileMap.size());


      return TRUE;
    } catch(Exception e) {
      cmonLog.errorLog(className, "getFileList", "", "", "Exception in getting fileList - " + e);
      return FALSE;
    }
  }


  /**
   * Opens a handle for a newly found file and tracks it under its absolute path. It also counts
   * the file in totModFileCount, which runOnce uses to choose its sleep. On failure the error is
   * logged and the file stays out of the map.
   */
  private void addFileToMap(File f) {
    if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLog(className, "addFileToMap", "", "", "Method Called. File - " + f.getAbsolutePath());

    try {
      LogFileInfo fInfoObj = new LogFileInfo(cmonLog, cmonLog.debugLevel);
      fInfoObj.setFileNameWithPath(f);

      //Create Random Access File Pointer   
      fInfoObj.createRAFObj();

      //Files found after the first sample are read from the beginning
      if(!isFirstTime) {
        fInfoObj.setOffset(0);
      }

      fInfoObj.updateRaf();

      totModFileCount++;

      lastModifiedFileMap.put(f.getAbsolutePath(), fInfoObj);

      if(cmonLog.debugLevel > CmonLog.INFO) {
        cmonLog.debugLog(className, "addFileToMap", "", "", "Adding file to lastModifiedFileMap [Key - " +  f + " ,Value - " + fInfoObj.toString());
        cmonLog.debugLog(className, "addFileToMap", "", "", "Total modified file count in current sample - " + totModFileCount);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "addFileToMap", "", "", "Error in adding file to lastModifiedFileList - " , e);
    }
  } 


  /**
   * On the first call, only sortedSetOfFiles.first(), the first file in CustomComparatorFile
   * order, is tracked, and the time mark is set. On later calls, each untracked file whose
   * lastModified() is at or after lastFileListFetchedTime is added with offset 0. E.g. a scan
   * start of 10,000,000 ms gives the mark 9,999,000, so an untracked file modified at 9,999,500 is
   * picked up by the next scan. getFileList guarantees a non-empty set.
   */
  private void updateLastModifiedMap(TreeSet<File> sortedSetOfFiles, long startTime) {

    if(cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLog(className, "updateLastModifiedMap", "", "", "Method Called. Size of total file fetched (sortedSetOfFiles) - " + sortedSetOfFiles.size());
    }

    try {
      //In case of first time, lastModifiedFileList is 0
      //We will just add the last modified file in our list
      //So that later modification can be notice.
      if (isFirstTime) {
        File file = sortedSetOfFiles.first();
        addFileToMap(file);
        isFirstTime = false;

        //This set to get all files from time of program calling
        //In case of first time, we do not neeed to spend time
        //one older data because we will move with fresh data.
        lastFileListFetchedTime = startTime - 1000;      

        return;
      } 

      long longLastModifiedTimeStamp = sortedSetOfFiles.first().lastModified();

      //If not first time then do below code
      for (File file : sortedSetOfFiles) {
        if(lastModifiedFileMap.get(file.getAbsolutePath()) == null) {
          if(cmonLog.debugLevel > CmonLog.DEBUG) {
            cmonLog.debugLog(className, "updateLastModifiedMap", "", "", "File - " + file.getAbsolutePath() + " ,File Last Modified Time - " + file.lastModified() + " compared with timestamp - " + longLastModifiedTimeStamp + " ,lastFileListFetchedTime - " + lastFileListFetchedTime);
          }

          //Check the last modified time for the file
          if (file.lastModified() >= lastFileListFetchedTime) {
            addFileToMap(file);
          }
        }
      }

      if(cmonLog.debugLevel > CmonLog.INFO) {
        cmonLog.debugLog(className, "updateLastModifiedMap", "", "", "LastModified List - " + lastModifiedFileMap);
      }

      lastFileListFetchedTime = startTime - 1000;
      if(cmonLog.debugLevel > CmonLog.INFO) {
        cmonLog.debugLog(className, "updateLastModifiedMap", "", "", "lastFileListFetchedTime - " + lastFileListFetchedTime);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "updateLastModifiedMap", "", "", "Error in updating lastModifiedFileMap - ", e);
    }
  }


  /**
   * Moves depth one component deeper for the child and restores it for the caller's next sibling.
   * getFileListByPattern catches its own exceptions, so the decrement always runs.
   */
  private void incmtDepthAndCallFileListByPattern(File f, TreeSet<File> listFile) {

    if(cmonLog.debugLevel > 2) {
      cmonLog.debugLog(className, "incmtDepthAndCallFileListByPattern", "", "", "method called.");
    }
    depth = depth + 1;
    getFileListByPattern(f, listFile);
    depth = depth - 1;
  }


  /**
   * Walks from fileName toward the files named by dirNames, adding matches to listFile and
   * returning it, or null after an exception. A literal component is followed straight into the
   * child of that name without listing. A pattern component lists the directory and must match
   * whole entry names: it descends into matching directories or, at the last component, adds
   * matching non-directories. E.g. '/var/log/postgresql/postgresql-.*.log' has 5 parts; 'var',
   * 'log' and 'postgresql' are entered at depths 1 to 3, and at depth 4 matching files are added.
   */
  private TreeSet<File> getFileListByPattern(File fileName, TreeSet<File> listFile) {

    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "getFileListByPattern", "", "", "method called.");

    try{
      if(fileName.isDirectory()) {
        if(!regex.matcher(dirNames[depth]).find()) {
          incmtDepthAndCallFileListByPattern(new File(fileName + File.separator + dirNames[depth]), listFile);
        } else if(fileName.canRead()){

          // Reached only for a readable directory; an unreadable one whose component is a pattern
          // adds nothing.
          for (File curFile : fileName.listFiles()) {

            //File are present at last level
            if(depth == (dirNames.length - 1)) {
              if(!curFile.isDirectory() && Pattern.matches(dirNames[depth], curFile.getName())) {
                if(cmonLog.debugLevel >= CmonLog.TRACE)
                  cmonLog.debugLog(className, "getFileListByPattern" , "" , "" , "File Added - " + curFile + " ,Modified Time - " + curFile.lastModified());
                listFile.add(curFile);
              }
            } else {
              //Current depth is not at last level
              if(curFile.isDirectory() && Pattern.matches(dirNames[depth], curFile.getName())) {
                incmtDepthAndCallFileListByPattern(curFile, listFile); 
              } 
            }
          } 
        }
      } else {
        //file length = length of last pattern then add that file to the list.
        if(((depth - 1) == (dirNames.length - 1)) && Pattern.matches(dirNames[depth-1], fileName.getName())) {

          if(cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, "getFileListByPattern" , "" , "" , "File Added - " + fileName + " ,Modified Time - " + fileName.lastModified());
          // Reached when a literal last component was followed and is not a directory; depth is
          // then one past the last index. E.g. '/var/log/pg.log' has 4 parts, and the file arrives
          // at depth 4 and is checked against dirNames[3].
          listFile.add(fileName);
        } 
      }

      return listFile;
    } catch(Exception e ) {
      cmonLog.stackTraceLog(className, "getFileListByPattern", "", "", "Exception in getting file List from path [" + fileNameWithPath + "], Exception" , e);
      return null;
    }
  }

  /**
   * Main sampling loop until isTestOver: scan for files, read new data, sleep, then reset the
   * added-file count and run rollover and clean-up. The sleep is sleepInterval, or a tenth of it
   * when at least maxModFilelimit files were added in this sample; e.g. 10,000 ms becomes 1,000 ms
   * once 5 files were added. Any exception reports ERR_E277 and closes the monitor.
   */
  @Override
  public void runOnce() {

    if(cmonLog.debugLevel > 2) {
      cmonLog.debugLog(className, "runOnce", "", "", "Method Called.");
    }

    try {
      while (true) {

        if (isTestOver()) //This method will check for test over
          break;

        long startTime = System.currentTimeMillis();

        //Get List of file to track
        if(getFileList() == TRUE ) {
          if(readLogFile(startTime) == TRUE ) {
            long endTiem = System.currentTimeMillis();
          }
        }

        //Many files modified in this sample, so poll more often
        if (totModFileCount >= maxModFilelimit && sleepInterval > 100)
          TIME_TO_SLEEP = (sleepInterval/10);
        else
          TIME_TO_SLEEP = sleepInterval;

        Thread.sleep(TIME_TO_SLEEP);

        // Reset after the sleep, so the count covers only the files added by this sample's scan.
        this.totModFileCount = 0;

        //clean last modifed file if not fetch
        //Remove files from map
        if(checkFileRolloverAndCleanTime() == EXIT)
          break;
      }
    } catch (Exception e) {
      Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Caught Exception in runOnce - ", e);
      closeMonitor();
    }
  }

  /**
   * Walks a copy of the keys, newest first, so entries can be removed from the map during the
   * loop. Deleted files are closed and dropped. A file shorter than its saved offset, e.g. offset
   * 8,000 and length 2,000, is reset through resetForNewFile, which receives the freshly opened
   * handle rather than it being closed here. A file untouched for longer than fileCleanUpTime is
   * closed and dropped, and it is re-added from offset 0 if it changes again.
   */
  private byte checkFileRolloverAndCleanTime() {
    if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLog(className, "checkFileRolloverAndCleanTime", "", "", "Method Called.");

    try {

      ArrayList<String> keyList = new ArrayList<String>(lastModifiedFileMap.keySet());
      Collections.reverse(keyList);	// latest added files first

      for(String key : keyList) {

        File file = lastModifiedFileMap.get(key).getFileNameWithPath();

        // A missing file has its handle closed and its entry dropped.
        if(!file.exists()) {
          cmonLog.errorLog(className, "checkFileRolloverAndCleanTime", "", "", "File [" + key + "] doesnot exists. May be file is deleted.");
          lastModifiedFileMap.get(key).closeRAFObject("checkFileRolloverAndCleanTime");
          lastModifiedFileMap.remove(key);
          continue;
        }

        RandomAccessFile r = new RandomAccessFile(file, "r");
        long len= r.length();

        if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "checkFileRolloverAndCleanTime", "", "", "Currently fetch file from directory(" + file.getAbsolutePath() + ") name as ( " + file.getName() + "),  hold Offset = " + lastModifiedFileMap.get(key).getOffset() + ", fetched file size = " + len);

        //Check  Current Actual File Size and Last Offset
        if(len < lastModifiedFileMap.get(key).getOffset()) {
          if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLog(className, "checkFileRolloverAndCleanTime", "", "", "File ( " + file.getAbsolutePath() + ") is replaced by new file as last offset (" + lastModifiedFileMap.get(key).getOffset() + ") is greater than current file size (" + len + "). Going to read this file from the beggining (Setting offset to 0)");

          //File is replaced by new file on the same name
          //Need to read file from begining
          lastModifiedFileMap.get(key).resetForNewFile(r, "checkFileRolloverAndCleanTime");   
        } else {
          r.close();
          r = null;
        }

        //Remove file from map if not modified within clean up time
        if(System.currentTimeMillis() - (lastModifiedFileMap.get(key).getFileNameWithPath().lastModified()) > fileCleanUpTime) {

          if(cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLog(className, "checkFileRolloverAndCleanTime", "", "", "File removed from lastModifiedFileMap [" + key + "], File Modification time - " + lastModifiedFileMap.get(key).getFileNameWithPath().lastModified() + " ,cleanup Time - " + fileCleanUpTime);

          lastModifiedFileMap.get(key).closeRAFObject("checkFileRolloverAndCleanTime");
          r = null;
          lastModifiedFileMap.remove(key);
        } 
      }

      return TRUE;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "checkFileRolloverAndCleanTime", "", "", "Exception - " , e);
      // Any exception ends the checks for this sample; runOnce carries on.
      return FALSE;
    }
  }

  //Parse the option
  @Override
  public boolean parseOption (String[] args) {

    // Reads command-line options into fields and postgreSQLProp, and -F is required. -i sets
    // interval, the read time budget, through ValidateInterval. -Q 1 or a non-number enables query
    // plans, and other numbers disable them. -s, -c and -D must be numbers: a non-number aborts
    // the whole parse through the outer catch, which calls usage and returns false.
    try {
      boolean logFile = false, logType = false, strInterval = false, querySize = false, fileCleanTime = false, sleepInt = false, vecPrefix = false, fileCount = false, server = false, tier = false, debugLevel = false, queryMode = false;

      //Parsing command line options
      LongOpt[] longopts = new LongOpt[12]; 
      longopts[0] = new LongOpt("logFile",LongOpt.REQUIRED_ARGUMENT, null, 'F');
      longopts[1] = new LongOpt("sep", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[3] = new LongOpt("queryMode", LongOpt.REQUIRED_ARGUMENT, null, 'Q');
      longopts[4] = new LongOpt("querySize", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[5] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
      longopts[6] = new LongOpt("fileCleanTime", LongOpt.REQUIRED_ARGUMENT, null, 'C');
      longopts[7] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null,'X');
      longopts[8] = new LongOpt("sleepInt", LongOpt.REQUIRED_ARGUMENT, null,'I');
      longopts[9] = new LongOpt("fileCount", LongOpt.REQUIRED_ARGUMENT, null,'c');
      longopts[10] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[11] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'H');

      // n: requires argument
      Getopt g = new Getopt(className, args, "F:l:i:S:Q:s:C:X:I:t:H:c:D:", longopts);

      g.setOpterr(false); // We'll do our own error handling
      int c;

      // The monitor config text is taken from newMonParam before the options loop; startMonitor
      // parses it later.
      if(newMonParam != null) {
        postgreSQLProp.setConfig(newMonParam.getMonConfig());
        newMonParam.clearMonConfig();
      }

      while ((c = g.getopt()) != -1) {

        switch (c) {
          case 'F':
            fileNameWithPath = getAndCheckOptArg(logFile, c, g);
            logFile = true;
            break;
          case 'l':
            String logType_str = getAndCheckOptArg(logType, c, g);
            logType = true;
            if (logType_str == null || logType_str.isEmpty()){
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "parseOption", "", "", "LogType given is invalid. So setting default format");
            }
            else
              postgreSQLProp.setLogType(logType_str);
            break;
          case 'i':
            //Validate inteval argument
            String tmpStrInterval = getAndCheckOptArg(strInterval, c, g);
            interval = cmonUtils.ValidateInterval(tmpStrInterval);
            strInterval = true;
            break;
          case 'Q':
            String strQueryMode = getAndCheckOptArg(queryMode, c, g);
            int mode = 1;

            try{
              mode = Integer.parseInt(strQueryMode);

              if(mode == 1) {
                postgreSQLProp.setPlanEnable(true);
                if(cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "parseOption", "", "", "Enable QueryPlan.");
                }
              } else {
                postgreSQLProp.setPlanEnable(false);
                if(cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "parseOption", "", "", "Disable QueryPlan.");
                }
              }
            } catch(Exception e) {
              if(cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "Incorrect QueryPlan Option = " + strQueryMode + ", Making default as true.");
              }
              postgreSQLProp.setPlanEnable(true);
            }
            queryMode = true;
            break;
          case 's':
            String qSize = getAndCheckOptArg(querySize, c, g);
            int querySizeVal = Integer.parseInt(qSize);
            int defaultSize = 1;

            // Negative sizes are ignored; 0 is accepted.
            if(querySizeVal > -1) { 
              defaultSize = querySizeVal; 
              postgreSQLProp.setSize(defaultSize);
            }
            querySize = true;
            break;
          case 'C':
            try {
              String fCleanupTime = getAndCheckOptArg(fileCleanTime, c, g);
              int fTime = (Integer.parseInt(fCleanupTime));

              // Minutes to milliseconds, e.g. 30 gives 1,800,000; a value below 1, or one that
              // fails to parse, keeps the previous value.
              if(fTime >= 1) {
                fileCleanUpTime = (fTime * minToSec * secToMillsec);
              } else {
                if(cmonLog.debugLevel >= CmonLog.INFO) {
                  cmonLog.debugLog(className, "parseOption", "", "", "File Clean up value given by user - "+ fileCleanUpTime +" So, default value is - 3,600,000 millisec (i.e 1 hour) [60 * 60 * 1000].");
                }
              }
              if(cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, "parseOption", "", "", "File Clean up time value - " + fileCleanUpTime);
              }
            } catch(Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "File Clean up value given by user - "+ fileCleanUpTime +" So, default value is - 3,600,000 millisec (i.e 1 hour) [60 * 60 * 1000]. Exception - " + e);
            }
            fileCleanTime = true;
            break;

          case 'X':
            vectorPrefix = getAndCheckOptArg(vecPrefix, c, g);
            vecPrefix = true;
            break;

          case 'I':
            try {
              // Seconds to milliseconds; a bad value resets it to 10,000 ms.
              sleepInterval = (Long.parseLong(getAndCheckOptArg(sleepInt, c, g)) * secToMillsec);
            } catch(Exception e) {
              cmonLog.errorLog(className, "parseOption", "", "", "Error in fetching sleepInterval value - " + e);
              sleepInterval = (10 * secToMillsec);
            }
            sleepInt = true;
            break;

          case 'c': 
            long limit = Long.parseLong(getAndCheckOptArg(fileCount, c, g));

            // Only positive limits replace the default of 5.
            if(limit > 0) 
              maxModFilelimit = limit;

            fileCount =true;
            break;

          case 'H':
            serverData = getAndCheckOptArg(server, c, g);
            server = true;
            break;

          case 't':
            this.tier = getAndCheckOptArg(tier, c, g);
            tier = true;
            break;

          case 'D':
            String tmpUserDebugLevel = getAndCheckOptArg(debugLevel, c, g);
            cmonLog.debugLevel = ( byte ) Integer.parseInt(tmpUserDebugLevel);
            break;

          default:
            if(cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
            }
            break;
        }
      }

      if(cmonLog.debugLevel >= 1)
        cmonLog.debugLog(className, "parseOption", "", "", "Command Line Options: debugLevel = " + cmonLog.debugLevel + ", logFile = " + fileNameWithPath + ", logType = " + postgreSQLProp.getLogType() + ", strInterval = " + interval + ", querySize = " + postgreSQLProp.getSize() + ", fileCleanTime = " + fileCleanUpTime + ", sleepInt = " + sleepInterval + ", vectorPrefix = " + vectorPrefix + ", fileCount = " + maxModFilelimit + ", tier = " + this.tier + ", server = " + serverData + ", queryMode = " + postgreSQLProp.isPlanEnable());


      if (!logFile) {
        usage("Mandatory Option [ -f/--logFile <Log file Path> ] is missing.");
        return false;
      }

      if(logFile) {

        // fileName and filePath are split from the raw path. dirNames is built only when the path
        // contains a separator, so a bare file name leaves it null.
        int lastIndexofSlash = fileNameWithPath.lastIndexOf(File.separator);

        if(lastIndexofSlash != -1) {
          fileName = fileNameWithPath.substring((lastIndexofSlash + 1), fileNameWithPath.length());
          filePath = fileNameWithPath.substring(0,lastIndexofSlash);
          if(cmonLog.debugLevel > 3) {
            cmonLog.debugLog(className, "parseOption", "", "", "Given directory = " + filePath + ", and file Name = " + fileName);
          }

          //Replace * with .* to support regular expression otherwise doing nothing
          fileNameWithPath = fileNameWithPath.replace("*", ".*");

          osname = System.getProperty("os.name").trim().toLowerCase();

          //split dir by "/"
          if (osname.startsWith("win")) {
            // The split argument is a regular expression: on Windows the two backslashes form one
            // escaped backslash, and on Unix '/' matches itself. The '.*' widening happens first,
            // so 'postgresql-*.log' becomes the component 'postgresql-.*.log', where the '.'
            // before 'log' matches any character.
            dirNames = fileNameWithPath.split(File.separator + File.separator);
          } else {
            dirNames = fileNameWithPath.split(File.separator);
          }

          if(cmonLog.debugLevel > CmonLog.INFO) {
            cmonLog.debugLog(className, "parseOption", "", "", "Dir Names size -" + dirNames.length);
          } 
        }

        if(cmonLog.debugLevel > 3) {
          cmonLog.debugLog(className, "parseOption", "", "", "Setting File path = " + filePath + ", fileName = "+ fileName);
        }
      } 

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor arguments - ", e);
      usage("Exception in parsing monitor paramters = " + e.toString());
      return false ;
    }
    return true;
  }

  /**
   * URL-decodes pattern, compiles it as a regular expression and replaces every match in data with
   * repChar, in which Matcher.replaceAll treats '$' and '\' as special. E.g. '[0-9]%2B' decodes to
   * '[0-9]+', and with '?' turns 'where id = 42' into 'where id = ?'; an unencoded '+' would
   * decode to a space. On any error it logs and returns data unchanged.
   */
  private String createDigestStr(String pattern, String repChar, String data) {
    if(cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, "createDigestStr", "", "", "method called");

    try {
      pattern = URLDecoder.decode(pattern, "UTF-8");

      Pattern p = Pattern.compile(pattern);
      Matcher m = p.matcher(data);

      return m.replaceAll(repChar);

    } catch (Exception e) {
      cmonLog.errorLog(className, "createDigestStr", "", "", "Error in creating digest [Pattern - " + pattern + ", replace with - " + repChar + ", Data - " + data + "] - " + e);
    }

    return data;
  }

  /**
   * Runs the monitor on its own with output to standard out: options come from args, the config
   * from postgreSQLProp, and runOnce blocks. setTierServer is not called on this path, so a
   * '${SERVER}' value stays as given and parseAndSetData uses vectorPrefix instead.
   */
  public static void main(String args[]) {
    cm_postgres_accesslog plsqlMonitor = new cm_postgres_accesslog();
    plsqlMonitor.isFromMain = true;
    plsqlMonitor.outToClient = new DataOutputStream(System.out);

    plsqlMonitor.cmonLog.debugLog("cm_postgres_accesslog", "Main", "", "", "args - " + args);

    plsqlMonitor.parseOption(args);

    //Json parser object
    PostgreSQLJsonParser jsonParser = new PostgreSQLJsonParser(plsqlMonitor.cmonConfig, plsqlMonitor.cmonLog);

    //Parse JSON File
    plsqlMonitor.postreSqlConfig = jsonParser.parseConfigFile(plsqlMonitor.postgreSQLProp.getConfig());

    if(plsqlMonitor.postreSqlConfig != null) {
      //Start the Monitor start Monitor
      plsqlMonitor.runOnce();
    }
  }
}
