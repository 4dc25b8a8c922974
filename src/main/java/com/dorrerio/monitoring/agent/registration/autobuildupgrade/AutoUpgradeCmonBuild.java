/*
 * Downloads a new agent build and its upgrade script from an NDC controller over a dedicated
 * connection, verifies both, and runs the script to install the build, all on a thread of its own.
 * run drives the work. It first asks isDownLoadAbleBuild whether the pipe-separated upgrade
 * history allows another attempt at this release. It then loops, requesting and fetching the build
 * and then the script with downloadFile, and finally calls upgradeBuild, which makes the script
 * executable and runs it. The retry counter, the two downloaded flags and the downloaded file
 * names are fields kept across loop passes, so a pass that follows a failure resumes where the
 * last one stopped. Download and upgrade outcomes are written back to the history file, the build
 * directory is trimmed to two entries when the work ends, and each way out of run calls
 * helper.stopAutoBuldUpgradeThread.
 */
package com.dorrerio.monitoring.agent.registration.autobuildupgrade;

import com.dorrerio.commons.agent.api.Constants;
import com.dorrerio.commons.agent.impl.ConnectionError;
import com.dorrerio.commons.agent.impl.ConnectionException;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.TestRunObserver;
import com.dorrerio.monitoring.agent.registration.message.NDCCmonVersionMessage;
import com.dorrerio.monitoring.agent.registration.message.NDCMessages;
import com.dorrerio.monitoring.agent.registration.message.parser.ServerAgentMessageParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * Each instance performs one upgrade sequence. The constructor only stores its collaborators, and
 * the connection manager is built inside run, so any method that touches autoUprgadeConnMngr, even
 * just for logging, relies on run having started first.
 */
public class AutoUpgradeCmonBuild extends Thread
{
  private String className = "AutoUpgradeCmonBuild" ;
  private CmonLog cmonLog;
  private CmonConfig cmonConfig;
  private CmonUtils cmonUtils = null;
  /**
   * Supplies the NDC address used in log lines and the force-update flag that lets a release past
   * the retry limit in isDownLoadAbleBuild.
   */
  NDCCmonVersionMessage versionMessage;
  /**
   * Starts at -1 so the first increment in run gives retry 0 when the history has no failed entry
   * for this release. isDownLoadAbleBuild may instead seed it with the retry count recorded in the
   * history. Its current value is written into every history entry this class produces.
   */
  private int currDownloadRetry = -1;
  /**
   * Pause in milliseconds between connection attempts in makeConnection and before run retries a
   * failed download.
   */
  private long retryInterval = 5000;
  private ServerAgentHelper helper = null;
  /**
   * Result codes returned by downloadFile. EXIT ends the thread, FALSE and CONNECTION_CLOSED make
   * run sleep and retry, and TRUE means the file was stored and verified.
   * updateBuildUpgradeHistory reuses TRUE and FALSE for its own result.
   */
  private static byte EXIT = -1;
  private static byte TRUE = 1;
  private static byte FALSE = 0;
  private static byte CONNECTION_CLOSED = 2 ;
  /**
   * Set once the build, and then the script, have been fetched and verified. They persist across
   * loop passes, so a retry after a script failure does not fetch the build again.
   */
  private boolean isBuildownLoaded = false;
  private boolean isBuildUpgradeShellDownloaded = false;
  /**
   * Names of the verified downloaded files, filled in by downloadFile. The build name becomes part
   * of the -p argument of the upgrade script, and the two names key the final failure and success
   * entries in the history.
   */
  private String cmonBuildFileName;
  private String cmonUpgradeShellName;
  /**
   * Codes returned by checkIfCmdSucess for a zero or a non-zero exit of a child process.
   */
  private static int SUCCESS = 1;
  private static int FAILED = -1;
  /**
   * Holds "success" or "failed" for the last upgradeBuild run that reached the exit-code check.
   */
  private String UPGRADESTATUS = "failed";
  /**
   * True only between the creation of a new history file and the writing of its header in
   * updateBuildUpgradeHistory.
   */
  boolean isFirstTime = false;
  private String version = "NA"; 
  /**
   * Header row whose third column reads "Release". isDownLoadAbleBuild recognises and skips it by
   * that text.
   */
  private String upgradeHistoryHeader = "Date/time|File|Release|Retry|Status|Description" + "\n";
  private CmonTraceLog cmonTraceLog = null;
  private TestRunObserver testRunObserver = null;
  private NDCServerInfo ndcServerInfo;
  /**
   * Connection used for the whole upgrade exchange. It is created in run with the AUTOBUILDUPGRADE
   * subtype.
   */
  private ConnectionManager autoUprgadeConnMngr;
  
  public AutoUpgradeCmonBuild(NDCCmonVersionMessage versionMessage, CmonLog cmonLog, CmonConfig cmonConfig, CmonUtils cmonUtils, ServerAgentHelper helper,String version, TestRunObserver testRunObserver, CmonTraceLog cmonTraceLog, NDCServerInfo ndcServerInfo)
  {
    this.cmonUtils = cmonUtils;
    this.versionMessage = versionMessage;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.helper = helper;
    this.version = version;
    this.cmonTraceLog = cmonTraceLog;
    this.testRunObserver = testRunObserver;
    this.ndcServerInfo = ndcServerInfo;
  }
  
  /**
   * Calls createConnection until it returns 1, sleeping retryInterval after each failure. With a
   * limit of 3 it makes four attempts with three sleeps between them, then returns false. An
   * interrupted sleep is only logged and the loop carries on. Any exception, including one raised
   * because the manager has not been built yet, returns false.
   */
  private boolean makeConnection()
  {
   try 
   {
    int retryCount = 0;
  
    while (true)
    {
      if (autoUprgadeConnMngr.createConnection() != 1)
      {
        retryCount++;
        
        // The count is checked after it is raised, so the limit counts retries after the first
        // attempt rather than attempts in total.
        if(retryCount > helper.getAutoUpgradeMaxConnRetryCount())
        {
          cmonLog.errorLog(className,"makeConnection", "","", "Max retry count (" + helper.getAutoUpgradeMaxConnRetryCount() +") is exceed. Connection is not made wiht NDC ["+ versionMessage.getNDCAddress() +"] version = " + version);
          return false;
        }
        
        try
        {
          Thread.sleep(retryInterval);
        }
        catch (Exception e)
        {
          cmonLog.errorLog(className,"makeConnection", "","", "Caught error in waiting thread to make connection with NDC ["+ versionMessage.getNDCAddress() +"], Version = " + version);
        }
      }
      else
      {
        break;
      }
     }
    
    cmonLog.debugLog(className,"makeConnection", "","","Connection made with NDC ="+versionMessage.getNDCAddress()+"]");
    return true;
   } 
   catch (Exception e) 
   {
     cmonLog.debugLogStackTrace(className, "makeConnection", "", "", "Exception in making connection = ", e);
     return false;
   }
  }
  
  /**
   * Decides from the history file whether this release may be attempted. A missing file, a
   * directory in its place, a read error, or no FAILED entry for the release all allow the
   * attempt. Otherwise the first line whose release equals this version and whose status is FAILED
   * decides alone. Its retry count seeds currDownloadRetry, and the attempt is refused once that
   * count has reached the limit, unless the server forces the update.
   */
  private boolean isDownLoadAbleBuild() 
  {
    cmonLog.debugLog(className,"readUpgradeHistory", "","","Method called.");
    long releaseVerFromHisFile = -1;

    BufferedReader reader = null;
    
    try
    {
      String cmonUpgradeHistoryFilePath = helper.getCmonUpgradeHistoryFilePath();
      
      File file = new File(cmonUpgradeHistoryFilePath);
      if(!file.exists())
      {
        cmonLog.debugLogAlways(className, "isDownLoadAbleBuild", "", "", "Upgrade history file doesn't exist");
        return true;
      }
      
      if(file.isDirectory())
      {
        cmonLog.debugLogAlways(className, "isDownLoadAbleBuild", "", "", "Upgrade history file is a directory.");
        return true;
      }
     
      reader = new BufferedReader(new FileReader(cmonUpgradeHistoryFilePath));

      String buff;

      // Releases are compared as numbers from helper.getCmonVersionAsNumber, so two spellings that
      // convert to the same number match. A conversion result of -1 is never treated as a match.
      long cmonVersionAsNumber = helper.getCmonVersionAsNumber(version);

      while((buff = reader.readLine()) != null)
      {
        // Expected layout, as written by updateBuildUpgradeHistory, is
        // date|file|release|retry|status|description. Lines with fewer than five fields are
        // skipped.
        String[] logLineArray = cmonUtils.split(buff,"|");

        if(logLineArray.length < 5)
        {
          continue;
        }

        String status = logLineArray[4];

        // Skips the header row written by updateBuildUpgradeHistory.
        if(logLineArray[2].equalsIgnoreCase("Release"))
        {
          continue;
        }

        releaseVerFromHisFile = helper.getCmonVersionAsNumber(logLineArray[2]);

        if(releaseVerFromHisFile != -1 && releaseVerFromHisFile == cmonVersionAsNumber && status.equalsIgnoreCase("FAILED"))
        {
          int upgradationRetryCount = 0;
          try
          {
             // A retry column that does not parse leaves the count at 0, so it is compared against
             // the limit as if the release had never been retried.
             upgradationRetryCount = Integer.parseInt(logLineArray[3]); 
          }
          catch(Exception e)
          {
            cmonLog.debugLogStackTrace(className, "isDownLoadAbleBuild", "", "", "Exception in parsing retry count", e); 
          }
          cmonLog.debugLog(className, "isDownLoadAbleBuild", "", "", "Build upgradation retry count "+ upgradationRetryCount);
          
          //If prev retry count is greater than or equal to max retry count limit
          //and forcefully upgradation is false then return false to avoid the prev failed release upgradation
          if(upgradationRetryCount >= helper.getAutoUpgradeMaxConnRetryCount() && !versionMessage.getForceUpdate())
          {
            cmonLog.debugLog(className, "isDownLoadAbleBuild", "", "", "Build upgradation retry count "+ upgradationRetryCount 
                             +" is greater then max retry limit " + helper.getAutoUpgradeMaxConnRetryCount() 
                             + " for release version " + cmonVersionAsNumber 
                             + " and forcefully upgradation " + versionMessage.getForceUpdate() 
                             + ", hence exiting further upgradation for this relase.");
            // Example: with a limit of 3, a FAILED line with retry 3 and no force flag gives 3 >=
            // 3, so the release is refused here and run stops the thread.
            currDownloadRetry = upgradationRetryCount; 
            return false;
          }
          
          cmonLog.debugLog(className, "isDownLoadAbleBuild", "", "", "Build upgradation retry count "+ upgradationRetryCount 
                          +" is less then max retry limit " + helper.getAutoUpgradeMaxConnRetryCount() 
                          + " for release version " + cmonVersionAsNumber 
                          + ", hence proceeding further to upgrade for this relase.");
          
          // Example: a recorded retry of 1 with a limit of 3. run's first pass raises the counter
          // to 2, passes 2 and 3 are allowed, and the counter reaching 4 exceeds the limit.
          currDownloadRetry = upgradationRetryCount;
          return true;
        }
      }
      return true;
    }
    catch(IOException ioe)
    {
      cmonLog.stackTraceLog(className, "readUpgradeHistory", "", "", "Exception in reading data in from update.history file = ", ioe);
      return true;
    }
    finally
    {
      try
      {
        if(reader != null) reader.close();
      }
      catch(IOException e)
      {
        cmonLog.debugLogStackTrace(className, "readUpgradeHistory", "", "", "Exception in closing update.history file.", e);
      }
    }
  }

  
  /**
   * The counter rises on every loop pass, including passes restarted after a failed send or
   * download, and the loop ends once it exceeds helper.getAutoUpgradeMaxConnRetryCount(). With no
   * prior failure and a limit of 3, passes 0 to 3 run and the pass that reaches 4 stops. Any
   * exception, including an interrupt during a sleep, is logged, closes the connection and stops
   * the thread.
   */
  @Override
  public void run()
  {
    cmonLog.debugLog(className, "run", "", "", "method called . NDC [" + versionMessage.getNDCAddress() + "] version = " + version + " forcefully upgradation = " + versionMessage.getForceUpdate());
    try
    {
      // Built per run so that each upgrade thread holds its own connection. Every later method
      // reaches the connection through this field.
      autoUprgadeConnMngr = new ConnectionManager(ndcServerInfo, cmonLog, cmonTraceLog, helper, cmonUtils, testRunObserver, Constants.ConnectionSubType.AUTOBUILDUPGRADE);
      
      if(!isDownLoadAbleBuild())
      {
        long cmonVersionAsNumber = helper.getCmonVersionAsNumber(version);
        cmonLog.debugLog(className, "isDownLoadAbleBuild", "", "", "Build upgradation retry count "
                         +" is greater then max retry limit " + helper.getAutoUpgradeMaxConnRetryCount() 
                         + " for release version " + cmonVersionAsNumber 
                         + ", hence exiting further upgradation for this relase.");
        cmonLog.errorLog(className, "isDownLoadAbleBuild", "", "", "Build upgradation retry count "
                          +" is greater then max retry limit " + helper.getAutoUpgradeMaxConnRetryCount() 
                         + " for release version " + cmonVersionAsNumber 
                         + ", hence exiting further upgradation for this relase.");
        // A refused release ends the thread without writing history or cleaning the build
        // directory.
        helper.stopAutoBuldUpgradeThread();
        return; 
      }
      while (true)
      {
        currDownloadRetry ++;
        // Reaching the limit closes the connection, trims the build directory and stops the
        // thread. No history entry is written on this path.
        if(currDownloadRetry > helper.getAutoUpgradeMaxConnRetryCount())
        {
          autoUprgadeConnMngr.closeConnection();
          cmonLog.debugLogAlways(className, "run", "", "",  
                           "Maximum download retry limit ("+ helper.getAutoUpgradeMaxConnRetryCount() 
                           +") is exceeded with current retry("+currDownloadRetry+"), " 
                           + "so upgrade will not be done. Socket = " + autoUprgadeConnMngr.getSocketAddress() 
                           + "NDC[" + versionMessage.getNDCAddress() + "], Version = " + version+ " ,forcefully upgradation = " +versionMessage.getForceUpdate());
          
          cleanUpBuildFiles();
          helper.stopAutoBuldUpgradeThread();
          return;
        }
        
        // Reconnects on a pass when an earlier pass closed the connection. A failed reconnect ends
        // the thread at once, without a history entry and without further retries.
        if(autoUprgadeConnMngr.getConnection() == null || !autoUprgadeConnMngr.getConnection().isConnected())
        {
          if(autoUprgadeConnMngr.createConnection() != 1)
          {
            cmonLog.debugLog(className, "run", "", "",  "Error in making connection with  NDC [" + versionMessage.getNDCAddress() + "]  for version(" + version + "), so closing thread .");
            helper.stopAutoBuldUpgradeThread();
            return;
          }
        }
        
        if(autoUprgadeConnMngr.getConnection() != null && autoUprgadeConnMngr.getConnection().isConnected())
        {
          cmonLog.debugLog(className, "run", "", "", "Setting AutoUpgrade Connection Manager timed-out =" + helper.getAutoUpgradeTimeOut());
          // Applies the upgrade-specific read timeout. A read that times out inside downloadFile
          // is reported as CONNECTION_CLOSED.
          autoUprgadeConnMngr.getConnection().setConnectionTimeOut(helper.getAutoUpgradeTimeOut());
        }
        
        if(!isBuildownLoaded)
        {
          // The build request has to be sent before downloadFile("BUILD"), which reads the
          // server's Ftpfile reply as the next line on the connection.
          if(!sendOutput(NDCMessages.getBuildUpgradeReqMessage(helper.getTierName() ,helper.getServerName() ,helper.getInstanceName() ,helper.getCmonVersion() ,helper.getNetForestType()))) 
          {
            cmonLog.errorLog(className, "run", "", "", "Upgrade to due to initial ack message is not sent to  NDC[" + versionMessage.getNDCAddress() + "], Version = " + version + ", Socket = " + autoUprgadeConnMngr.getSocketAddress());
            autoUprgadeConnMngr.closeConnection();
            // A failed send closes the connection so that the next pass reconnects. The pass still
            // counts against the retry limit.
            continue;
          }
          byte FTPStatus = downloadFile("BUILD");
          // EXIT covers lack of disk space, a missing target directory and a file name that
          // resolves outside it. None of these is retried.
          if(FTPStatus == EXIT)
          {
            cmonLog.errorLog(className, "run", "", "", "Build Upgrade Error: Issue in downloading cmon Build. NDC[" + versionMessage.getNDCAddress() + "], Version = " + version + ", Socket = " + autoUprgadeConnMngr.getSocketAddress());
            autoUprgadeConnMngr.closeConnection();
            helper.stopAutoBuldUpgradeThread();
            return;
          }
          else if(FTPStatus == CONNECTION_CLOSED || FTPStatus == FALSE)
          {
            if(FTPStatus == CONNECTION_CLOSED)
            {
              autoUprgadeConnMngr.closeConnection();
            }
            cmonLog.debugLogAlways(className, "run", "", "", "Thread is sleeping for " + retryInterval +" ms. NDC [" + versionMessage.getNDCAddress() + "], Socket = " + autoUprgadeConnMngr.getSocketAddress());
            Thread.sleep(retryInterval);
            continue;
          }
          else
          {
            cmonLog.debugLogAlways(className, "run", "", "", "Build has been download on NDC[" + versionMessage.getNDCAddress() + "], CMON Version = " + version + ", Socket = " + autoUprgadeConnMngr.getSocketAddress());
            isBuildownLoaded = true;
          }
        }
        // The script is requested only after the build has been verified. The flag keeps a
        // verified script from being fetched a second time.
        if(!isBuildUpgradeShellDownloaded)
        {
          if(!sendOutput(NDCMessages.getUpgradeToolReqMessage())) 
          {
            cmonLog.errorLog(className, "run", "", "", "Upgrade to due to ack message is not sent to NDC["+versionMessage.getNDCAddress()+"] "
                             +", Socket = " + autoUprgadeConnMngr.getSocketAddress());
            // Retries on the next pass without closing the connection. The check at the top of the
            // loop reconnects only when the connection is no longer connected.
            continue;
          }
          byte FTPStatus = downloadFile("UPGRADE_SHELL");
          if(FTPStatus == EXIT)
          {
            cmonLog.errorLog(className, "run", "", "", "Issue in downloading upgrade shell from NDC["+versionMessage.getNDCAddress()+"] "
                             +", Socket = " + autoUprgadeConnMngr.getSocketAddress());
            cmonLog.debugLog(className, "run", "", "", "Issue in downloading upgrade shell from NDC["+versionMessage.getNDCAddress()+"] "
                             +", Socket = " + autoUprgadeConnMngr.getSocketAddress());
            autoUprgadeConnMngr.closeConnection();
            helper.stopAutoBuldUpgradeThread();
            return;
          }
          else if(FTPStatus == CONNECTION_CLOSED || FTPStatus == FALSE)
          {
            if(FTPStatus == CONNECTION_CLOSED)
            {
              autoUprgadeConnMngr.closeConnection();
            }
            cmonLog.debugLogAlways(className, "run", "", "", "Thread is sleeping for " + retryInterval +" ms. NDC ["+ versionMessage.getNDCAddress() + "] "
                                   + ", Socket = " + autoUprgadeConnMngr.getSocketAddress());
            Thread.sleep(retryInterval);
            continue;
          }
          else
          {
            isBuildUpgradeShellDownloaded = true;
          }
        }
        
        // The upgrade script runs once. Failure and success both end the thread.
        if(!upgradeBuild())
        {
          cmonLog.debugLog(className, "run", "", "", "cmon build upgrade has been faild due to some error , in NDC [" + versionMessage.getNDCAddress() + "] "
                             +",Version = " + version + ", Socket =" +autoUprgadeConnMngr.getSocketAddress());
          // Keys the failure entry by the build file name and this version.
          // updateBuildUpgradeHistory replaces a line with the same release and file, so when the
          // names match this overwrites the Success line downloadFile wrote for the build. That is
          // the line isDownLoadAbleBuild later reads.
          updateBuildUpgradeHistory(cmonBuildFileName, version, currDownloadRetry, "Failed", "cmon build upgrade has been faild due to some error.");
          cleanUpBuildFiles();
          helper.stopAutoBuldUpgradeThread();
          return;
        }
        else
        {
          cmonLog.debugLog(className, "run", "", "", "cmon build upgrade has been successfully done , in NDC [" 
                             + versionMessage.getNDCAddress() + "] ,Version = " 
                             + version + " , Socket =" 
                             + autoUprgadeConnMngr.getSocketAddress());
          autoUprgadeConnMngr.closeConnection();
          // The success entry is keyed by the script's file name, so it replaces the script's
          // download line rather than the build's.
          updateBuildUpgradeHistory(cmonUpgradeShellName, version, currDownloadRetry, "Success", "cmon build upgrade has been successfully done.");
          cleanUpBuildFiles();
          helper.stopAutoBuldUpgradeThread();
          return;
        }
       }
    }
    catch(Exception autoUpgradeError)
    {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in run command. NDC ["+versionMessage.getNDCAddress()+"], Request Id = " +version+ ", Socket = "+ autoUprgadeConnMngr.getSocketAddress(), autoUpgradeError);
      autoUprgadeConnMngr.closeConnection();
      helper.stopAutoBuldUpgradeThread();
      return;
    }
  }
  /**
   * Orders files oldest first by modification time, then by name when times tie, so
   * cleanUpBuildFiles can delete from the front of the TreeSet. Two files with the same time and
   * the same name compare equal, and the set keeps only one of them.
   */
  class CustomComparator implements Comparator<File> 
  {
      @Override
      public int compare(File o1, File o2) 
      {
          // Only the sign of the difference is used. It is mapped to -1, 0 or 1, which avoids
          // narrowing a long to an int.
          long compRes = o1.lastModified() - o2.lastModified();
          if(compRes < 0)
            return -1;
          else if(compRes > 0)
            return 1;
          else 
          {
	   if (!o1.getName().equals(o2.getName()))
             return o1.getName().compareTo(o2.getName());
          }
          return 0;
      }
  }

  /**
   * Keeps the two most recently modified entries in the build directory and deletes the rest,
   * oldest first. For example, with five files the three oldest are removed. A null directory path
   * is logged and ignored. If listFiles returns null because the path is not a directory, the
   * resulting exception is logged by the catch.
   */
  public void cleanUpBuildFiles()
  {
    try
    {  
      String checkFilePath = helper.getCmonBuildDirectoryPath();
      if(checkFilePath == null)
      {
        cmonLog.errorLog(className, "cleanUpBuildFiles", "", "", "Build directory path not found.");
        return;
      }
      
      File cmonBuildPath = new File(checkFilePath);
      
      cmonLog.debugLog(className, "cleanUpBuildFiles", "", "", "Method called. checkFilePath = " + cmonBuildPath.getAbsolutePath());
        
      // Every directory entry counts toward the total, not only build files.
      TreeSet<File> fileSet = new TreeSet<File>(new CustomComparator());
      fileSet.addAll(Arrays.asList(cmonBuildPath.listFiles()));
      cmonLog.debugLog(className, "cleanUpBuildFiles", "", "", "Fetched file list = " + fileSet);
        
      int totalBuild = fileSet.size();
        
      if(totalBuild > 2)
      {
        for(Iterator<File> itr = fileSet.iterator(); itr.hasNext(); )
        {
          File fileToBeDeleted = itr.next();
          cmonLog.debugLog(className, "cleanUpBuildFiles", "", "", "Deleteing build file for cleanup = " + fileToBeDeleted.getAbsolutePath());
          // The result of delete is not checked, so a file that could not be removed still counts
          // toward reaching two.
          fileToBeDeleted.delete();
          itr.remove();
            
          totalBuild--;
          if(totalBuild == 2)
            return;
         }
      }
      else
      {
        cmonLog.debugLog(className, "cleanUpBuildFiles", "", "", "No cleanup build files are required. Current files size = " + fileSet.size());
      }
    }
    catch(Exception e)
    {
     cmonLog.stackTraceLog(className, "cleanUpBuildFiles", "", "", "Exception in removing old build = ", e);
    }  
  }

  /**
   * Rewrites the whole history file with one entry updated or added. It reads every line, adds the
   * header when this call created the file, replaces the line whose release and file both equal
   * the arguments or appends the new line, and then truncates the file and writes everything back.
   * Returns TRUE after the write, and FALSE when the file cannot be created or any step throws.
   */
  private byte updateBuildUpgradeHistory(String buildFile,String release,int retry,String status,String description )
  {
    cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "Method Called." +
    				" buildFile = " + buildFile + ", release = " +release + "retry = " + retry + "," + 
    				"status = " + status + " , Description = " + description);
    
    try
    {
      File updateHistoryFile = new File(helper.getCmonUpgradeHistoryFilePath());
    
      // The entry follows the header's column order:
      // timestamp|file|release|retry|status|description, ending with a newline.
      String line = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
      line += "|"+buildFile+"|"+release+"|"+retry+"|"+status+"|"+ description +"\n";
      cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "Line to be add in upgrade.history file = " + line);
    
      FileWriter fstream = null;
      BufferedWriter out = null;
      FileReader fReader =  null;
      BufferedReader bReader = null;
    
      try
      {
        // Creating the file sets isFirstTime, so the header goes in before the first entry. The
        // new file is empty, so the header becomes its first line.
        if (!updateHistoryFile.exists()) 
        {
          if (!updateHistoryFile.createNewFile())
          {
            cmonLog.errorLog(className, "updateBuildUpgradeHistory", "", "", "upgrade.history file is not created at \""+helper.getCmonUpgradeHistoryFilePath()+"\".");
            return FALSE;
          }
        
          cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "upgrade.history file has been created at \""+helper.getCmonUpgradeHistoryFilePath()+"\".");
          isFirstTime = true;
        }
      
        fReader =  new FileReader(updateHistoryFile.getAbsolutePath());
        bReader = new BufferedReader(fReader);
      
        String fileLine = null;
        Vector<String> fileLines = new  Vector<String>();
      
        try
        {
          while((fileLine = bReader.readLine()) != null)
          {
            // The newline is added back because readLine strips it, and the lines are written out
            // again verbatim.
            fileLines.addElement(fileLine + "\n");
          }
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "updateBuildUpgradeHistory", "", "", "Exception in reading build history file in vector =", e);
        }
        finally
        {
          if(fReader != null) fReader.close();
          if(bReader !=null)  bReader.close();
        }
      
        if (isFirstTime)
        {
          cmonLog.debugLogAlways(className, "updateBuildUpgradeHistory", "", "",  "Adding header  = " + upgradeHistoryHeader);
          fileLines.add(upgradeHistoryHeader);
          isFirstTime = false;
        }
      
        boolean entryExists = false;
      
        cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "File Line Size = " + fileLines.size());
      
        Vector<String> newFLines = new  Vector<String>();
      
        // Update release status history entry for a particular release version update
        for(int counter = 0; counter < fileLines.size(); counter++)
        {      
          // Blank lines are copied unchanged and are never matched.
          if(fileLines.get(counter).trim().equals(""))
          {
            newFLines.add(fileLines.get(counter));
            continue;
          }
        
          // A non-blank line with fewer than three fields makes this index throw. The catch then
          // returns FALSE, and because the writer has not been opened yet, the file is left
          // unchanged.
          String relesNo = fileLines.get(counter).split("\\|")[2];    //Read Release from History File
          String buildFromFile = fileLines.get(counter).split("\\|")[1];    //Read build from History file
        
          cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "Log Release = " + relesNo + ", Release = " + release + ", counter = " + counter);
          
          // Matches on exact string equality of release and file, so each release and file pair
          // has one line. For example, a retry of build X for release R replaces the earlier X/R
          // line with the new retry count and status.
          if(relesNo.equals(release) && buildFile.equals(buildFromFile))
          {
            entryExists = true;
            cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "Replace log line " + line + ", with line = " + fileLines.get(counter));
            newFLines.add(line);
          }
          else
          {
            newFLines.add(fileLines.get(counter));
          }
        }

        // If entryExists not set, implies no entry with given release is found in the update file => new entry is added in this case
        if(!entryExists)
        {
          cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "Adding log line " + line);
          newFLines.add(line);
        }
                
        // FileWriter without append truncates the file, so afterwards it holds exactly newFLines.
        fstream = new FileWriter(updateHistoryFile.getAbsoluteFile());
        out = new BufferedWriter(fstream);
       
        for(int j = 0; j < newFLines.size();j++)
        {
          cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "Writing log line = " + newFLines.get(j));
          
          out.write(newFLines.get(j));
          out.flush();
        }
        cmonLog.debugLog(className, "updateBuildUpgradeHistory", "", "", "File has been updated sucessfully.");
        return TRUE;
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, "updateBuildUpgradeHistory", "", "", "Exception in file update = ", e);
        return FALSE;
      }
      finally
      {
        if(out != null) out.close();
        if(fstream != null) fstream.close();
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "updateBuildUpgradeHistory", "", "", "Exception in getting build upload history .", e);
      return FALSE;
    }
  }

  /**
   * Runs chmod +x on nsu_cmon_auto_upgrade in the shell directory through cmonUtils.startCommand.
   * It drains stdout, then logs each stderr line, and returns true only when the command exits
   * with 0. The child process is destroyed in finally on every path.
   */
  public boolean changeExecutionMode()
  {
    cmonLog.debugLog(className, "changeExecutionMode", "", "", "Method Called .");
    Process child = null;
    try
    {
      // The directory path is concatenated directly with the file name, so
      // getCmonUpgradeShellDirPath() has to end with a separator. downloadFile builds its paths
      // the same way.
      String command = "chmod +x " + helper.getCmonUpgradeShellDirPath() + "nsu_cmon_auto_upgrade";
      
      cmonLog.debugLog(className, "changeExecutionMode", "", "", "changing execution modee = " + command);
      
      StringBuffer outStrBuf = new StringBuffer();
      child = cmonUtils.startCommand(command, className + ":changeExecutionMode", outStrBuf, null);
      if (child != null)
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));
        String readLine;
        List<String> output = new ArrayList<String>();

        while ((readLine = in.readLine()) != null) 
        {
          output.add(readLine);
        }
        
        //Get Error of Startup Process.
        BufferedReader err = new BufferedReader(new InputStreamReader(child.getErrorStream()));

        while ((readLine = err.readLine()) != null) 
        {
          cmonLog.errorLog(className, "changeExecutionMode", "", "", "changeExecutionMode Error: " + readLine);
        }
        
        in.close();
        err.close();
            
        if(output.size() > 0)
        {
          cmonLog.debugLog(className, "changeExecutionMode", "", "", "output of changeExecutionMode nsu_cmon_upgrade = " + output);
        }
        // checkIfCmdSucess blocks until chmod exits and maps its exit code.
        if (checkIfCmdSucess(child, command) == SUCCESS)
        {
          cmonLog.debugLog(className, "changeExecutionMode", "", "", "changeExecutionMode is change in cmon build upgrade shell in NDC [" + versionMessage.getNDCAddress() + "]");
          return true;
        }
        else
        {
          cmonLog.errorLog(className, "changeExecutionMode", "", "", "changeExecutionMode is not changed in NDC [" + versionMessage.getNDCAddress() + "]");
          return false;
        }
      }
      else
      {
        cmonLog.debugLog(className, "changeExecutionMode", "", "", "process is not started to changeExecutionMode  on NDC [ " + versionMessage.getNDCAddress() + "] ,Version = " + version);
        return false;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "changeExecutionMode", "", "", "Exception in upgrading Build = ", e);
      return false;
    }
    finally
    {
      if(child != null)  child.destroy();
    }
  }

  /**
   * Makes the script executable first, then runs it with -u, the work path, -p, the full path of
   * the downloaded build, and -r. For example, work path W, build directory D and build file B
   * give "-u W -p DB -r". Stdout is collected for the log, stderr is logged line by line, and the
   * result is true only for exit 0. Depends on downloadFile having set cmonBuildFileName.
   */
  @SuppressWarnings("resource")
  private boolean upgradeBuild()
  {
    cmonLog.debugLog(className, "upgradeBuild", "", "", "Method Called .");
    Process child = null;
    try
    {
      String command = helper.getCmonUpgradeShellDirPath() + "nsu_cmon_auto_upgrade";
      if(!changeExecutionMode())
      {
        cmonLog.errorLog(className, "upgradeBuild", "", "", "Eexcution mode is not changed for " + command);
        return false;
      }
      
      StringBuffer outStrBuf = new StringBuffer();
      
      String progArg = "";
      
      // There is no separator between directory and file name, so the build directory path must
      // already end with one.
      progArg = " -u " + CmonConfig.getCmonWorkPath() 
      + " -p " + helper.getCmonBuildDirectoryPath() + cmonBuildFileName
      + " -r"; 
      
      cmonLog.debugLog(className, "upgradeBuild", "", "", "Argument to be pass for command execution = " + progArg );
      
      child = cmonUtils.startCommand(command + progArg, "ServerSession:runCmd", outStrBuf, null);

      if (child != null)
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));
        //Get Error of Startup Process.
        final BufferedReader err = new BufferedReader(new InputStreamReader(child.getErrorStream()));
        // Stderr is drained on its own thread while this thread reads stdout, so the script does
        // not stall on a full error pipe while stdout is still open.
        Thread errReader = new Thread()
        {
          @Override
          public void run()
          {
            try
            {
              String errLine;
              while ((errLine = err.readLine()) != null) 
              {
                cmonLog.errorLog(className, "upgradeBuild", "", "", "Build Upgrade Error: " + errLine);
              }
            }
            catch(IOException e)
            {
              cmonLog.debugLogStackTrace(className, "upgradeBuild", "", "", "Exception in reading error stream.", e);
            }
          }
        };
        errReader.start();
        String readLine;
        List<String> output = new ArrayList<String>();

        while ((readLine = in.readLine()) != null) 
        {
          output.add(readLine);
        }
        
        // Joining before closing keeps err open until the reader thread has reached end of stream.
        errReader.join();
        
        in.close();
        err.close();
            
        if(output.size() > 0)
        {
          cmonLog.debugLog(className, "upgradeBuild", "", "", "output of nsu_cmon_upgrade = " + output);
        }
        else
        {
          // Empty output is only logged. Success still depends solely on the exit code.
          cmonLog.errorLog(className, "upgradeBuild", "", "",  "Process sends empty output so not able to check build upgrade status. Command = " + command);
        }
        
        if (checkIfCmdSucess(child, command) == SUCCESS)
        {
          UPGRADESTATUS = "success";
          cmonLog.debugLog(className, "upgradeBuild", "", "", "cmon build upgrade successfully in NDC ["
                           + versionMessage.getNDCAddress() + "]");
          return true;
        }
        else
        {
          UPGRADESTATUS ="failed";
          cmonLog.errorLog(className, "upgradeBuild", "", "", "cmon build not upgrade successfully in NDC ["
                           + versionMessage.getNDCAddress() + "]");
          return false;
        }
      }
      else
      {
        cmonLog.debugLog(className, "upgradeBuild", "", "",
                         "process is not started to upgrade build on NDC [ " + versionMessage.getNDCAddress()
                         + "] ,Version = " + version);
        return false;
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "upgradeBuild", "", "", "Exception in upgrading Build = ", e);
      return false;
    }
    finally
    {
      if(child != null)  child.destroy();
    }
  }
  
  /**
   * Waits for the child to finish and maps its exit code: 0 gives SUCCESS (1), and any other code
   * or an interrupt gives FAILED (-1). After waitFor returns, exitValue reports the same code,
   * because the process has ended. The log lines read the socket address, so run must already have
   * built the connection manager.
   */
  public int checkIfCmdSucess(Process child, String command)
  {
    try
    {
      cmonLog.debugLog(className, "checkIfCmdSucess", "", "", "Waiting for child.exitValue(). command is = " + command + ", socket = " + autoUprgadeConnMngr.getSocketAddress());
      int exitValue = 0;
      if((exitValue = child.waitFor()) != 0)
      {
        cmonLog.errorLog(className, "checkIfCmdSucess", "", "", "Command(" + command + ") execution error. Exit value = " + exitValue + " for socket = " + autoUprgadeConnMngr.getSocketAddress());
        return FAILED;
      }
      
      if((exitValue = child.exitValue()) != 0)
      {
        cmonLog.errorLog(className, "checkIfCmdSucess", "", "", "Command(" + command + ") execution error. Exit value = " + exitValue + " for socket = " + autoUprgadeConnMngr.getSocketAddress());
        return FAILED;
      }
      
      return SUCCESS;
    }
    catch (InterruptedException e)
    {
      cmonLog.stackTraceLog(className, "checkIfCmdSucess", "", "", "Exception in checking command(" +command + ") successfully over. Socket = " + autoUprgadeConnMngr.getSocketAddress(), e);
      cmonLog.debugLog(className, "checkIfCmdSucess", "", "", "Exception in checking command successfully over. socket = " + autoUprgadeConnMngr.getSocketAddress());
      return FAILED;
    }
  }

  //Methods to download Build
  private byte downloadFile(String type)
  {
    // Receives one file after the caller has sent the matching request. It reads the Ftpfile reply
    // line, parses and validates it, checks disk space, tells the server to start or cancel, then
    // reads the announced number of bytes into the build or script directory and verifies length
    // and checksum. On success the file name is stored in cmonBuildFileName or
    // cmonUpgradeShellName according to type. Most failure paths also write a Failed history entry
    // under the announced file name.
    cmonLog.debugLogAlways(className, "downloadFile", "", "","method called, Type = " + type+ ", Socket = " + autoUprgadeConnMngr.getSocketAddress());

    CmonBuildFileProps cmonBuildFileProps = null;
    String buff = "";
    try 
    {
      try
      { 
        // A null line means the stream has ended. This, and a read error including a timeout,
        // returns CONNECTION_CLOSED.
        buff = autoUprgadeConnMngr.getConnection().readResponseLine();
        if(buff == null)
        {
          cmonLog.errorLog(className, "downloadFile", "", "", "Connection is closed from = "  +versionMessage.getNDCAddress()+ ", Unable to download cmon build for version = " +version+ ", Type = " + type +", Socket = " + autoUprgadeConnMngr.getSocketAddress());
          return CONNECTION_CLOSED;   
        }
      }
      catch(ConnectionException readEx)
      {
        if(readEx.getError().equals(ConnectionError.SOCKET_TIME_OUT))
        {
          cmonLog.errorLog(className, "downloadFile", "", "", "Read Time out has occurred, so closing connection with NDC, Socket = " + autoUprgadeConnMngr.getSocketAddress());
        }
        else
        {
          cmonLog.errorLog(className, "downloadFile", "", "", "Connection hase been closed with NDC, Socket = " + autoUprgadeConnMngr.getSocketAddress());
        }
        
        return CONNECTION_CLOSED;
      }
      
      cmonLog.debugLog(className, "downloadFile", "", "", "Type = " + type + ", Message recieved from NDC Controller [" + versionMessage.ndcServerInfo.getActiveNDCAddress() + " , Socket =  " 
    		  		+ autoUprgadeConnMngr.getSocketAddress()+ " ] is = " + buff);
      
      cmonBuildFileProps = parseBuildRespMessageResp(buff);
      
      // A reply that is not an Ftpfile message, or that carries no details, returns FALSE, and run
      // retries on a later pass.
      if(cmonBuildFileProps == null)
      {
        cmonLog.debugLog(className, "downloadFile", "", "", "Error in parsing request line. Type = " + type 
                         + ", NDC Controller[" + versionMessage.ndcServerInfo.getActiveNDCAddress() + " , Socket =  " 
                         + autoUprgadeConnMngr.getSocketAddress()+ " ], Request = " + buff);
        return FALSE;
      }
      
      if(validateResponseFromNDC(cmonBuildFileProps,type) == FALSE)
      {
        cmonLog.debugLog(className, "downloadFile", "", "", "Error in validating request line. Type = " + type 
                        + ", NDC Controller[" 
                        + versionMessage.ndcServerInfo.getActiveNDCAddress() + " , Socket =  " 
                        + autoUprgadeConnMngr.getSocketAddress()+ " ], Request = " + buff);
        
        return FALSE;        
      }

      cmonLog.debugLogAlways(className, "downloadFile", "", "",  "Cmon build = "+ cmonBuildFileProps + "Type = " +type);

      StringBuffer reason = new StringBuffer();
                 
      // When space is short, the cancel branch below ends the thread with EXIT whether or not the
      // cancel message goes out. The reason text filled in here is both sent and recorded.
      if(helper.checkAvailDiskSpace(reason, cmonBuildFileProps.getFileSize()))
      {
        cmonLog.debugLog(className, "downloadFile", "", "", "Type = " + type + " , sending message to NDC for start download Process where socket address = " 
                         + autoUprgadeConnMngr.getSocketAddress());
        
        // The file bytes are read only after this start message has been sent successfully.
        if(!sendOutput(NDCMessages.getBuildDownloadReqMessage("start", "Start to download file = " + cmonBuildFileProps.getFileName()))) 
        {
          cmonLog.errorLog(className, "downloadFile", "", "", "Type = " + type + " , connection closed in sending message to NDC for start download Process where socket address = " 
                           + autoUprgadeConnMngr.getSocketAddress());
          
          updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "connection closed in sending message to NDC for start download Process where socket address = " 
                                    + autoUprgadeConnMngr.getSocketAddress());
          
          return CONNECTION_CLOSED;
        }
        
        String checkFilePath = "";
        
        // Any type other than BUILD, compared case-insensitively, is stored in the script
        // directory.
        if(type.equalsIgnoreCase("BUILD"))
          checkFilePath = helper.getCmonBuildDirectoryPath();
        else
          checkFilePath = helper.getCmonUpgradeShellDirPath();
       
        if(checkFilePath == null)
        {
          cmonLog.errorLog(className, "downloadFile", "", "", "Type = " + type + "," + "Build file path not exist or permisson issue in creating directories.");
          updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "Error : Build file path not exist or permisson.");
          return EXIT;
        }
        
        File cmonBuildFile = new File(checkFilePath + cmonBuildFileProps.getFileName());

        // The file name comes from the server's reply. Resolving it against the target directory
        // and refusing names that land outside it, for example one containing "..", keeps the
        // write inside that directory.
        if(!isInsideDirectory(new File(checkFilePath), cmonBuildFile))
        {
          cmonLog.errorLog(className, "downloadFile", "", "", "Type = " + type + "," + "File name(" + cmonBuildFileProps.getFileName() + ") resolves outside of directory " + checkFilePath + ". NDC [" + versionMessage.getNDCAddress() + "]. Socket Adress = " + autoUprgadeConnMngr.getSocketAddress());
          updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "Error : File name resolves outside of download directory.");
          return EXIT;
        }

        //Delete a previously downloaded copy before downloading again
        if(cmonBuildFile.exists())
        {
          cmonLog.debugLog(className, "downloadFile", "", "", "Type = " + type + "," + "File(" + cmonBuildFile.getAbsolutePath() + ") already exist so deleting previous cmon file. NDC [" + versionMessage.getNDCAddress() + "]. Socket Adress = " + autoUprgadeConnMngr.getSocketAddress());
          cmonBuildFile.delete();
        }        

        //Creates file ouput stream
        FileOutputStream fos = new FileOutputStream(cmonBuildFile);
        //Buffered file output stream
        BufferedOutputStream out = new BufferedOutputStream(fos);
        try
        {
          // Each read fills at most this 64 KiB buffer.
          byte tmpbuffer[] = new byte[65536];
          long fileSize = cmonBuildFileProps.getFileSize();
          int readByte = 0;

          // Example: a 150000-byte file read as 65536, 65536 and 18928 bytes leaves 0 and ends the
          // loop. A read returning more than remains drives fileSize below zero, which also ends
          // the loop, and the length check below then reports the mismatch.
          while (fileSize > 0)
          {
            try
            {
              readByte = autoUprgadeConnMngr.getConnection().readResponse(tmpbuffer);
            }
            catch(ConnectionException connEx)
            {
              cmonLog.errorLog(className, "downloadFile", "", "", "Connection closed form NDC[" + versionMessage.getNDCAddress() + "] where downloading file(" + cmonBuildFileProps.getFileName() + "), Socket = "+ autoUprgadeConnMngr.getSocketAddress());
              updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "Error : Connection closed from NDC["+versionMessage.getNDCAddress()+"], Socket = " +autoUprgadeConnMngr.getSocketAddress());
              out.close();
              fos.close();
              return CONNECTION_CLOSED;
            }
            
            cmonLog.debugLog(className, "downloadFile", "", "", "Type = " + type + ", Read Bytes = " + readByte);

            //If connection closed form NDC while downloading Build file
            if(readByte < 1)
            {
              cmonLog.errorLog(className, "downloadFile", "", "", "Connection closed form NDC[" + versionMessage.getNDCAddress() + "] where downloading file(" + cmonBuildFileProps.getFileName() + "), Socket = "+ autoUprgadeConnMngr.getSocketAddress());
              updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "Error : Connection closed from NDC["+versionMessage.getNDCAddress()+"], Socket = " +autoUprgadeConnMngr.getSocketAddress());
              out.close();
              fos.close();
              return CONNECTION_CLOSED;
            }               

            out.write(tmpbuffer, 0, readByte);
            out.flush();

            fileSize = fileSize - readByte;
            cmonLog.debugLog(className, "downloadFile", "", "", "Type = " + type + "," + "Number of bytes write to file = " + readByte + ", remaining file size = " + fileSize);
          }
        }
        catch(IOException e)
        {
          cmonLog.stackTraceLog(className, "downloadCmonBuild", "", "", "Type = " + type + "," + "caught excepion in reading file contents from NDC["+versionMessage.getNDCAddress()+"]. Socket address =" + autoUprgadeConnMngr.getSocketAddress(), e);
          updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "Error : Error while downloading.");
          try
          {
            fos.close();
          }
          catch(IOException closeEx)
          {
            cmonLog.debugLogStackTrace(className, "downloadFile", "", "", "Exception in closing file stream.", closeEx);
          }
          return CONNECTION_CLOSED;
        }

        //closes file stream
        out.close();
        fos.close();

        // The length is read from disk after both streams have been closed, so every written byte
        // is counted.
        File downloadedCmonBuild = new File(checkFilePath + cmonBuildFileProps.getFileName());

        //if file size is not equal
        if(downloadedCmonBuild.length() != cmonBuildFileProps.getFileSize())
        {
          cmonLog.debugLog(className, "downloadFile", "", "", "Cmon file size("+cmonBuildFileProps.getFileSize()+") not equal to file size from responce message = " + downloadedCmonBuild.length());
          updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "Error : Cmon file size("+cmonBuildFileProps.getFileSize()+" bytes) not equal to file size from responce message = " + downloadedCmonBuild.length() + " bytes.");
          return FALSE;
        }

        //If file checksum is not same
        if(!helper.checkCheckSum(downloadedCmonBuild,cmonBuildFileProps.getChkSum()))
        {
          cmonLog.errorLog(className, "downloadFile", "", "", "Type = " + type +"," +"checksum is not same as checksum " + cmonBuildFileProps.getChkSum()+ " provided by responce Message form socket address = "+ autoUprgadeConnMngr.getSocketAddress());
          updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "Error :checksum is not same as checksum " + cmonBuildFileProps.getChkSum()+ " provided by responce Message.");
          return FALSE;
        } 
        
        // The name is stored only after both checks pass, so upgradeBuild never uses a file that
        // failed verification in this pass.
        if(type.equalsIgnoreCase("BUILD"))
        cmonBuildFileName = downloadedCmonBuild.getName();
        else
        cmonUpgradeShellName = downloadedCmonBuild.getName();
     
        cmonLog.debugLog(className, "downloadFile", "", "", "Type = " + type + "," +"File ("+downloadedCmonBuild.getName()+")  successfully Download.");
        updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Success","File successfully downloaded.");
        return TRUE;
      }
      else
      {
        cmonLog.debugLog(className, "downloadFile", "", "", "Type = " + type + " , Available memory not available so sending message to NDC to cancel download where socket address = " 
                         + autoUprgadeConnMngr.getSocketAddress());
        
        if(!sendOutput(NDCMessages.getBuildDownloadReqMessage("cancel", reason.toString())))
        {
          cmonLog.errorLog(className, "downloadFile", "", "", "Type = " + type +" , connection closed in sending message to NDC for cancel download process where socket address = "+ autoUprgadeConnMngr.getSocketAddress());
          updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "connection closed in sending message to NDC for cancel download process where socket address = "+ autoUprgadeConnMngr.getSocketAddress());
          return EXIT;
        }
        updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", reason.toString());
        return EXIT;
      }
    }
    catch(Exception e)
    {
      // Any other exception, including a canonical-path failure in isInsideDirectory, returns
      // FALSE, so run retries on a later pass.
      cmonLog.stackTraceLog(className, "downloadFile", "", "", "Type = " + type + "," + "Exception in downloading cmon build = ", e);
      if(cmonBuildFileProps != null)
        updateBuildUpgradeHistory(cmonBuildFileProps.getFileName(),version,currDownloadRetry,"Failed", "Error : Exception in downloading cmon build.");
      return FALSE;
    }
  }

  /**
   * Canonical paths resolve ".", ".." and symbolic links before the comparison. A separator is
   * appended so that a base of /d/build does not accept /d/buildX/f. Example: base /opt/b with
   * name ../x resolves to /opt/x, which does not start with /opt/b/, so the result is false.
   * Throws IOException when a path cannot be made canonical.
   */
  private static boolean isInsideDirectory(File baseDir, File file) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    if(!basePath.endsWith(File.separator))
      basePath = basePath + File.separator;
    return file.getCanonicalPath().startsWith(basePath);
  }

  /**
   * Checks the parsed reply in the order size, name, lmd, checksum, and logs the first one found
   * missing. Any missing field gives FALSE. Otherwise it returns 5, which downloadFile only
   * compares against FALSE.
   */
  private byte validateResponseFromNDC(CmonBuildFileProps cmonBuildFileProps,String type)
  {
    cmonLog.debugLog(className, "validateResponseFromNDC", "", "", "Method called .  type = " + type);
    byte checkRes = 5;
    if(cmonBuildFileProps.getFileSize() == 0)
    {
      cmonLog.errorLog(className, "validateResponseFromNDC", "", "", "File size not available in responce message. Type = " + type + " from socket address = " + autoUprgadeConnMngr.getSocketAddress());
      checkRes = FALSE;
    }
    else if("".equals(cmonBuildFileProps.getFileName()))
    {
      cmonLog.errorLog(className, "validateResponseFromNDC", "", "", "File name not available in responce message. Type = " + type + " from socket address = " + autoUprgadeConnMngr.getSocketAddress());
      checkRes = FALSE;
    }
    else if("".equals(cmonBuildFileProps.getFileLmd()))
    {
      cmonLog.errorLog(className, "validateResponseFromNDC", "", "", "File command not available in responce message. Type = " + type + " from socket address = " + autoUprgadeConnMngr.getSocketAddress());
      checkRes = FALSE;
    }
    else if("".equals(cmonBuildFileProps.getChkSum()))
    {
      cmonLog.errorLog(className, "validateResponseFromNDC", "", "", "CheckSum not available in responce message. Type = " + type + " from socket address = " + autoUprgadeConnMngr.getSocketAddress());
      checkRes = FALSE;
    }
    return checkRes;    
  }
  
  /**
   * Parses a reply beginning "Ftpfile". Only the text between the first colon and any second colon
   * is split on ";" into entries, and each value is taken with
   * ServerAgentMessageParser.getValueFromArray. Returns null when the prefix is absent or nothing
   * follows the colon; for example "Ftpfile:" splits into one element. A size that is not a number
   * is logged and left unset.
   */
  private CmonBuildFileProps parseBuildRespMessageResp(String msg)
  {
    cmonLog.debugLog(className, "parseNDCResponce", "", "", "Method Called , message to parse = " + msg);
    CmonBuildFileProps cmonBuildFileProps = new CmonBuildFileProps();
    if(msg.startsWith("Ftpfile"))
    {
      String msgType[]= msg.split(":");
      
      if(msgType.length < 2)
      {
        cmonLog.debugLog(className, "parseBuildRespMessageResp", "", "", "Ftpfile message not contains any file details .");
        return null;
      }
      
      String fileProperty[] = msgType[1].split(";");
      for(String line : fileProperty)
      {
        // Order matters here. "filesize" and "filelmd" both contain "file", so they are tested
        // before the plain file check, or they would be taken as the file name. A checksum entry
        // does not contain "file", so it reaches its own check. An entry matching none of these is
        // ignored.
        if(line.indexOf("filesize") != -1)
        {
          try
          {
            cmonBuildFileProps.setFileSize(Long.parseLong(ServerAgentMessageParser.getValueFromArray(line)));
          }
          catch (NumberFormatException e)
          {
            cmonLog.stackTraceLog(className, "parseBuildRespMessageResp", "", "", "Exception in converting file size to long = " , e);
          }
        }
        else if(line.indexOf("filelmd") != -1)
          cmonBuildFileProps.setFileLmd(ServerAgentMessageParser.getValueFromArray(line));
        else if(line.indexOf("file") != -1)
          cmonBuildFileProps.setFileName(ServerAgentMessageParser.getValueFromArray(line));
        else if(line.indexOf("checksum") != -1)
          cmonBuildFileProps.setChkSum(ServerAgentMessageParser.getValueFromArray(line));
      }
    
      cmonLog.debugLog(className, "parseBuildRespMessageResp", "", "", "File property are = " + cmonBuildFileProps.toString());
      return cmonBuildFileProps;
    }
    else
    {
      cmonLog.errorLog(className, "parseBuildRespMessageResp", "", "", "Build Responce message " + msg + " not contains Ftpfile details");
      return null;
    }
  }
  
  /**
   * Sends one request on the current connection and returns true. A ConnectionException is logged
   * and gives false. Other exceptions, such as the NullPointerException raised when getConnection
   * returns null, are not caught here and reach the caller; in run that is the outer catch.
   */
  public boolean sendOutput(String message)
  {
    try
    {
      cmonLog.debugLog(className, "sendOutput", "", "", "Sending message to NDC = " + message + ", Connection = " + autoUprgadeConnMngr.getSocketAddress());
      autoUprgadeConnMngr.getConnection().sendRequest(message);
      
      return true;
    }
    catch(ConnectionException e)
    {
      cmonLog.stackTraceLog(className, "sendOutput", "", "", "Caught exception in sending message["+message+"] to NDC ["+versionMessage.getNDCAddress()+"], Request Id = " +version, e);      
    }
    return false;
  }
}
