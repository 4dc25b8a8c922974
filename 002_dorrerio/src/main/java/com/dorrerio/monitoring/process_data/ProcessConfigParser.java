/*
 * Builds lists of ProcessConfigDTO entries that describe which processes to watch, from one of
 * three sources: pid files found on disk for a test run, a single set of legacy arguments, or a
 * comma-separated pattern string. Each DTO gets its search mode before its search attribute,
 * because the DTO compiles patterns from the attribute according to the mode already set. The two
 * parsing methods also set flags on the shared ProcessDataFetcher when they see a pattern search
 * mode or child monitoring, and they only ever set those flags to true.
 */
package com.dorrerio.monitoring.process_data;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ProcessConfigParser implements ProcessDataMonConstants
{
  protected CmonLog cmonLog = null;
  protected ProcessDataFetcher dataFetcher = null;
  protected CmonUtils cmonUtils = null;
  CmonConfig cmonConfig = null;  
  
  /**
   * Used as the class label in every log call here.
   */
  protected String className = "processDataConfigParser";

  public ProcessConfigParser(CmonLog cmonLog, ProcessDataFetcher dataFetcher, CmonUtils cmonUtils, CmonConfig cmonConfig)
  {
    this.cmonLog = cmonLog;
    this.dataFetcher = dataFetcher;
    this.cmonUtils = cmonUtils;
    this.cmonConfig = cmonConfig;
  }

  /**
   * Returns one DTO per pid file, in a fixed order: the CMON pid file, the mongod pid file, then
   * each *.pid in the test run's .pidfiles directory, the controller's .pidfiles directory and the
   * home .pidfiles directory. A missing path is logged and skipped. An exception ends the scan,
   * but the entries gathered before it are still returned, so the list can be partial or empty but
   * is never null.
   */
  public ArrayList<ProcessConfigDTO> testRunDirectoryProcessreader(String testRunNumber, String controllerName)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "testRunDirectoryProcessreader", "", "", "Method called to read pid of Testrun number " + testRunNumber + " of controller" + controllerName);

    ProcessConfigDTO processConfigDTO = null;
    ArrayList<ProcessConfigDTO> processConfigDTOList = new ArrayList<ProcessConfigDTO>();

    try
    {
      String base_path = null;

      String pidFileDir = null;
      String nagiosPidFileDir = null;
      String cmonPidFileDir = null;
      String mongoPidFileDir = null;
      String homePidFileDir = null;

      String fileName = null;
      
      // For controller "c1" and run "42" the scanned directories are
      // /home/dorrerio/c1/logs/42/.pidfiles and /home/dorrerio/c1/.pidfiles.
      base_path = "/home/dorrerio/" + controllerName;
      pidFileDir = base_path + "/logs/" + testRunNumber + "/.pidfiles";
      nagiosPidFileDir = base_path + "/.pidfiles";
      cmonPidFileDir = CmonConfig.getCmonWorkPath() + "/sys/cmon.pid";
      mongoPidFileDir = "/var/run/mongodb/mongod.pid";
      homePidFileDir = "/home/dorrerio/.pidfiles";

      if(new File(cmonPidFileDir).exists())
      {
        processConfigDTO = new ProcessConfigDTO();
        processConfigDTO.setProcessName("CMON");
        // Search mode 1 makes the DTO compile no patterns, so the attribute is kept only as the
        // pid file path.
        processConfigDTO.setSearchMode(1);
        processConfigDTO.setSearchAttribute(cmonPidFileDir);
        processConfigDTO.setMonitorChild("NO");
        processConfigDTO.setOccurrence(String.valueOf("ALL"));
        processConfigDTOList.add(processConfigDTO);
      }
      else
        cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "","file path " + cmonPidFileDir + "doesn't exists.");
        
      if(new File(mongoPidFileDir).exists())
      {
        processConfigDTO = new ProcessConfigDTO();
        processConfigDTO.setProcessName("mongod");
        processConfigDTO.setSearchMode(1);
        processConfigDTO.setSearchAttribute(mongoPidFileDir);
        processConfigDTO.setMonitorChild("NO");
        processConfigDTO.setOccurrence(String.valueOf("ALL"));
        processConfigDTOList.add(processConfigDTO);
      }
      else
        cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "","file path " + mongoPidFileDir + "doesn't exists.");


      if(new File(pidFileDir).exists())
      {
        // list() returns null when the path exists but is not a readable directory; the loop then
        // throws and the catch below ends the scan.
        for(String str: new File(pidFileDir).list())
        {
          String processName = null;

          processConfigDTO = new ProcessConfigDTO();

          fileName = str;
          // Only names ending in ".pid" produce an entry; the DTO built for any other file is
          // dropped.
          if(fileName.endsWith(".pid"))
          {
            // A leading dot is removed and the name is cut at the first ".pid", so both ".abc.pid"
            // and "abc.pid" give "abc".
            if(fileName.startsWith("."))
              processName = fileName.substring(1, fileName.indexOf(".pid"));
            else
              processName = fileName.substring(0, fileName.indexOf(".pid"));

            processConfigDTO.setProcessName(processName);
            processConfigDTO.setSearchMode(1);
            processConfigDTO.setSearchAttribute(pidFileDir + "/" + fileName);
            processConfigDTO.setMonitorChild("NO");
            processConfigDTO.setOccurrence(String.valueOf("ALL"));
            processConfigDTOList.add(processConfigDTO);
          }
        }
      }
      else
        cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "","file path " + pidFileDir + "doesn't exists.");

      if(new File(nagiosPidFileDir).exists())
      {
        for(String str: new File(nagiosPidFileDir).list())
        {
          String processName = null;

          processConfigDTO = new ProcessConfigDTO();

          fileName = str;
          if(fileName.endsWith(".pid"))
          {
            if(fileName.startsWith("."))
              processName = fileName.substring(1, fileName.indexOf(".pid"));
            else
              processName = fileName.substring(0, fileName.indexOf(".pid"));

            processConfigDTO.setProcessName(processName);
            processConfigDTO.setSearchMode(1);
            processConfigDTO.setSearchAttribute(nagiosPidFileDir + "/" + fileName);
            processConfigDTO.setMonitorChild("NO");
            processConfigDTO.setOccurrence(String.valueOf("ALL"));
            processConfigDTOList.add(processConfigDTO);
          }
        }
      }
      else
        cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "","file path " + nagiosPidFileDir + "doesn't exists.");

      if(new File(homePidFileDir).exists())
      {
        for(String str: new File(homePidFileDir).list())
        {
          String processName = null;
          processConfigDTO = new ProcessConfigDTO();
                    
          fileName = str;
          if(fileName.endsWith(".pid"))
          {
            if(fileName.startsWith("."))
              processName = fileName.substring(1, fileName.indexOf(".pid"));
            else
              processName = fileName.substring(0, fileName.indexOf(".pid"));

            processConfigDTO.setProcessName(processName);
            processConfigDTO.setSearchMode(1);
            processConfigDTO.setSearchAttribute(homePidFileDir + "/" + fileName);
            processConfigDTO.setMonitorChild("NO");
            processConfigDTO.setOccurrence(String.valueOf("ALL"));
            processConfigDTOList.add(processConfigDTO);
          }
        }
      }
      else
        cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "","file path " + homePidFileDir + "doesn't exists.");
          
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "testRunDirectoryPidreader", "", "", "Exception Occurred while reading pid from testrun directory ", e);
    }

    return processConfigDTOList;
  }

  /**
   * Wraps legacy single-process arguments into a one-element list, with pegthreads stored as the
   * occurrence and pattern as the process name. Modes 2 and 3 mark the fetcher as
   * pattern-searching. A true monitorChild also turns on child monitoring in the fetcher, while
   * false leaves the fetcher flag as it was.
   */
  public ArrayList<ProcessConfigDTO> parseOldMonConfig(String searchAttribute, String pegthreads, byte searchMode, boolean monitorChild, String pattern)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOldMonConfig", "", "", "Method called.");

    ArrayList<ProcessConfigDTO> processConfigDTOList = new ArrayList<ProcessConfigDTO>();
    ProcessConfigDTO processConfigDTO = new ProcessConfigDTO();

    // Must come before setSearchAttribute, which reads the mode to decide whether to compile
    // patterns.
    processConfigDTO.setSearchMode(searchMode);
    
    if((searchMode == 2) || (searchMode == 3))
      dataFetcher.setSearchPatternPresent(true);

    processConfigDTO.setSearchAttribute(searchAttribute);
    processConfigDTO.setOccurrence(pegthreads);
    if(monitorChild)
    {
      processConfigDTO.setMonitorChild("YES");
      dataFetcher.setChildMonitoringEnabled(true);
    }
    else
      processConfigDTO.setMonitorChild("NO");

    processConfigDTO.setProcessName(pattern);
    
    processConfigDTOList.add(processConfigDTO);

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseOldMonConfig", "", "", "Configuration DTO = " + processConfigDTOList);

    return processConfigDTOList;
  }
  
  /**
   * Parses comma-separated entries of the form name|mode|attribute|occurrence|monitorChild. For
   * "java|2|*Main*|ALL|YES" it builds name java, mode 2, patterns compiled from "*Main*",
   * occurrence ALL and child monitoring on, and it sets both fetcher flags. An entry with an empty
   * mode or attribute is logged and skipped. Any exception returns null and drops the entries
   * already parsed.
   */
  public ArrayList<ProcessConfigDTO> parseAndSetprocessInfo(String processPattern)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAndSetprocessInfo", "", "", "Method called  for parsing of process config. process Pattern = " + processPattern);

    String[] processArray = null;
    String[] fields = null;
    ArrayList<ProcessConfigDTO> processConfigDTOList = new ArrayList<ProcessConfigDTO>();
    ProcessConfigDTO processConfigDTO = null;

    try
    {
      // Callers get null here, not an empty list.
      if(processPattern == null || processPattern.equals(""))
        return null;

      // Entries are split on commas before decoding, so a comma inside an attribute has to arrive
      // encoded as %2C.
      processArray = processPattern.split(",");

      for(int i = 0; i < processArray.length; i++)
      {
        processConfigDTO = new ProcessConfigDTO();

        // A negative limit keeps trailing empty strings, so "a|1|x||" yields five fields.
        fields = processArray[i].trim().split("\\|", -1);

        processConfigDTO.setProcessName(fields[0].trim());

        // An entry with fewer than five fields makes one of these index reads throw, and the
        // general catch then returns null for the whole string.
        if(fields[1].trim() == null || fields[1].trim().equals(""))
        {
          cmonLog.errorLog(className, "parseAndSetprocessInfo", "", "", "Invalid process pattern " + processArray[i]);
          continue;
        }

        // A non-numeric mode throws NumberFormatException, which also returns null for the whole
        // string.
        processConfigDTO.setSearchMode(Integer.parseInt(fields[1].trim()));

        if(fields[2].trim() == null || fields[2].trim().equals(""))
        {
          cmonLog.errorLog(className, "parseAndSetprocessInfo", "", "", "Invalid process pattern " + processArray[i]);
          continue;
        }

        if((processConfigDTO.getSearchMode() == 2) || (processConfigDTO.getSearchMode() == 3))
          dataFetcher.setSearchPatternPresent(true);

        // The one-argument URLDecoder form turns %XX escapes back into characters and '+' into a
        // space using the platform default charset. A bad regex in the decoded value throws inside
        // the DTO and reaches the general catch.
        processConfigDTO.setSearchAttribute(URLDecoder.decode(fields[2].trim()));

        // An empty occurrence leaves it null.
        if(fields[3].trim() != null && !fields[3].trim().equals(""))
          processConfigDTO.setOccurrence(String.valueOf(fields[3].trim()));

        // An empty flag keeps the DTO default of false.
        if(fields[4].trim() != null && !fields[4].trim().equals(""))
          processConfigDTO.setMonitorChild(fields[4].trim());

        if(processConfigDTO.getMonitorChild())
          dataFetcher.setChildMonitoringEnabled(true);

        processConfigDTOList.add(processConfigDTO);
      }
    }
    catch(NumberFormatException nfe)
    {
      cmonLog.stackTraceLog(className, "parseAndSetprocessInfo", "", "", "NumberFormatException Occurred", nfe);
      return null;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetprocessInfo", "", "", "Exception Occurred", e);
      return null;
    }

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAndSetprocessInfo", "", "", "Configuration DTO " + processConfigDTOList);

    return processConfigDTOList;
  }
}
