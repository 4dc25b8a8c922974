/*
 * Runs a journald reading command as a child process and streams its standard output in fixed-size
 * chunks to either a DataOutputStream or a ConnectionManager connection. run starts the process,
 * wraps its output in a buffered reader and calls getAndSendDataToLPS over and over. When the
 * stream ends, closeProcess clears the process field so the next pass of the loop starts a new
 * command. A send failure or an unexpected exception ends the thread, and a stop flag set from
 * another thread ends it after the current batch; the finally block in run closes the reader and
 * process on every exit path.
 */
package com.dorrerio.monitoring.logs.processor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class JournalDLogExtractor extends Thread
{
  public static final String className = "JournalDLogExtractor";
  
  CmonLog cmonLog = null;
  DataOutputStream outToClient = null;
  /**
   * Volatile so that a setStopThread call from another thread is seen here; run checks it only
   * after each getAndSendDataToLPS call returns, so a blocked read delays the stop.
   */
  public volatile boolean isStopThread = false;

  public long interval = 1000;
  /**
   * Shared read buffer that run allocates with noOfBytesToRead bytes; getAndSendDataToLPS reads
   * into it, so it may only be called once run has set it.
   */
  public byte[] byteBuff = null;
  private int noOfBytesToRead = 16384;
  private int noOfCountTOLoop = 10;
  private int debugLevel = 0;
  private long sentBytesToLPS = 0;
  private String socketAdreess = "NA";   
  /**
   * Stays -1 unless run can read the pid by reflection.
   */
  private int porcessID = -1; 
  private String testRun = "NA";
  /**
   * Counts getAndSendDataToLPS calls; because it starts at 0, the first call logs and clears the
   * byte total, and after that it happens every checkLogIntervalCount calls.
   */
  private long logIntervalCount = 0;
  private long checkLogIntervalCount = 0;
  private long checkForFileRolloverInterval = 60 * 1000;
  Process journalDProcess = null;
  CmonUtils cmonUtils = null;
  MonParameters monParameters = null;
  String cmdArgs = null;
  private ConnectionManager connection;
  
  public JournalDLogExtractor(CmonLog cmonLog, CmonUtils cmonUtils, DataOutputStream outToClient, 
		  long interval, int noOfBytesToRead, int noOfCountTOLoop, String socketAdreess, String testRun, long checkForFileRolloverInterval, 
		  MonParameters monParameters, String cmdArgs, int debugLevel, ConnectionManager connection)
  {
    this.cmonLog = cmonLog;
    this.outToClient = outToClient;
    this.interval = interval;
    this.noOfBytesToRead = noOfBytesToRead;
    this.noOfCountTOLoop = noOfCountTOLoop;
    
    this.socketAdreess = socketAdreess;
    this.testRun = testRun;
    this.checkForFileRolloverInterval = checkForFileRolloverInterval;
    this.cmonUtils = cmonUtils;
    this.monParameters = monParameters;
    this.cmdArgs = cmdArgs;
    this.debugLevel = debugLevel;
    this.connection = connection;
  }
  
  public boolean isStopThread()
  {
    return isStopThread;
  }

  public void setStopThread(boolean isStopThread)
  {
    this.isStopThread = isStopThread;
  }

  /**
   * Starts the journald process and forwards its output until stopped.
   */
  public void run()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "run", "", "", "method called");

    BufferedInputStream br = null;
    
    try
    {
      byteBuff = new byte[noOfBytesToRead];
      // Number of batch calls per rollover interval, e.g. 60000 / 1000 = 60; integer division
      // gives 0 when the rollover interval is shorter, e.g. 500 / 1000, so it is raised to 1 to
      // keep the modulo in getAndSendDataToLPS from dividing by zero.
      checkLogIntervalCount = checkForFileRolloverInterval / interval;
      if (checkLogIntervalCount == 0)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "runOnce", "", "", "check rollover interval(" + checkForFileRolloverInterval + ") is less than intveral(" + interval + "), so log check rollover interval would be same as interval");
        checkLogIntervalCount = 1;
      }
      
      while (true)
      {
      	// Null at first and again after closeProcess has run, so a new command starts whenever the
      	// previous one has ended.
      	if(journalDProcess == null)
        {
        	StringBuffer buff = new StringBuffer();
        	journalDProcess = cmonUtils.startCommand(cmdArgs, "runOnce:JournalD", buff, monParameters.getEnvVar());
          
          // Retry later if the process did not start
          if(journalDProcess == null)
          {
            cmonLog.errorLog(className, "runAppAndSendOuput", "", "", "JournalD process is not started. It will retry after " + interval + " ms. Socket = " + socketAdreess);
            // This sleep is the only pause between start attempts, so interval sets how often a
            // failed start is retried.
            Thread.sleep(interval);
            continue;
          }
          
          // Getting process-id
          if (journalDProcess.getClass().getName().equals("java.lang.UNIXProcess"))
          {
            try
            {
              // Reads the private pid field only when the runtime class name matches; any failure
              // is logged and the pid stays -1.
              Field f = journalDProcess.getClass().getDeclaredField("pid");
              f.setAccessible(true);
              porcessID = f.getInt(journalDProcess);
              if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, "runOnce", "", "", "Process ID = " + porcessID + ", Monitor: " + monParameters.getPgmPath() + ", Socket: " + socketAdreess + ", Using journald: " + cmdArgs);
            }catch (Exception e){
              cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e);
            }
          }
          br = new BufferedInputStream(journalDProcess.getInputStream());
        }
        
        // EXIT means a send or read failure, so the thread stops; FALSE means the process ended
        // and was closed, so the loop restarts it; TRUE keeps reading the same stream.
        if(getAndSendDataToLPS(br) == ServerSendFile.EXIT)
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "run", "", "", "Journal Reades thread is stopping. Socket = " + socketAdreess + ", process = "  + this.getProcessID());
          isStopThread = true;
          return;
        }
       
        if(isStopThread)
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "run", "", "", "Journal Reades thread is stopping. Socket = " + socketAdreess + ", process = "  + this.getProcessID());
          
          break;
        }
        if(debugLevel > 0) cmonLog.debugLog(className, "run", "", "", "Thread is sleeping for " + interval + " ms.");
      }
    } catch (InterruptedException e) {
      cmonLog.stackTraceLog(className, "getAndSendDataToLPS", "", "", "Thread is intrupped, Test Run(" + testRun + ") may be over - ", e);
      isStopThread = true;
      return;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in reading logs from JournalD", e);
      isStopThread = true;
      return;
    }finally {
        // Runs after the normal break as well as after the returns above.
        closeProcess(br);
    }
  }
  
  public void closeProcess(BufferedInputStream br)
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "closeProcess", "", "", "method called. Socket = " + socketAdreess + this.getProcessID());
    
    try
    {
      br.close();

      if (journalDProcess != null)
      {
    	if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "closeProcess", "", "", "Closing journad ctl process " + this.getProcessID());
    	// The process is destroyed both before and after its three streams are closed, and waitFor
    	// then blocks until the child exits and returns its status.
    	journalDProcess.destroy();
    	journalDProcess.getErrorStream().close();
    	journalDProcess.getOutputStream().close();
    	journalDProcess.getInputStream().close();

        // Destroy the process then wait for the process to be finished 
    	journalDProcess.destroy();
        
        int status = journalDProcess.waitFor();
        // A nonzero status, which a process ended by a signal usually reports, is only logged.
        if (status != 0 )
        {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "closeProcess", "", "", "JournalD process not successfully terminated., Socket = " + socketAdreess + this.getProcessID());
        }
        else if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "closeProcess", "", "", "JournalD process successfully terminated. , Socket = " + socketAdreess + this.getProcessID());
        // Clearing the field is what lets run start a fresh command; if an exception is thrown
        // earlier, the field stays set.
        journalDProcess = null;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "closeProcess", "", "", "caught exception in clossing journald process", e);
    }
  }
  
  public String getProcessID()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "getProcessID", "", "", "Process id = " + porcessID);
    // Returns a label for log messages rather than the bare number, e.g. " Process id = 1234".
    return " Process id = " + porcessID;
  }
  
  public void stopCmd()
  {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "stopCmd", "", "", "Stopping process = " + porcessID + ", Cmd Args = " + cmdArgs);
    // Passes the current process, which is null when none is running.
    cmonUtils.stopCmd(journalDProcess, cmdArgs);
  }
  
  public byte getAndSendDataToLPS(BufferedInputStream retIS) throws InterruptedException
  {
    if(debugLevel > 1) cmonLog.debugLog(className, "getAndSendDataToLPS", "", "", "Method called.");
    try
    {
      int totalBytesRead = 0;
      int count = 0;

      // Buffered read input steam log and write to output stream
      while ( count != noOfCountTOLoop && (totalBytesRead = retIS.read(byteBuff)) != -1)
      {
        count++;
        //When the test run is over the read can stay blocked,
        //so throw as soon as an interrupt is seen.
        if(Thread.interrupted())
          throw new InterruptedException("JournalDLogExtractor has been intrupted");

        if(debugLevel > 1) 
          cmonLog.debugLog(className, "getAndSendDataToLPS", "", "", "Total bytes read is " + totalBytesRead + " (Max bytes to read is " + noOfBytesToRead + "). Iteration count is " + count);
        // Keeps adding across calls until the periodic log below resets it.
        sentBytesToLPS += totalBytesRead;
        
        if(debugLevel > 2) 
          cmonLog.debugLog(className, "getAndSendDataToLPS", "", "", "LogData = " + new String(byteBuff, 0, totalBytesRead));        

        try
        {
          // outToClient takes precedence; if neither sink is set, the bytes are counted but not
          // sent.
          if(outToClient != null)
          {
        	  outToClient.write(byteBuff, 0, totalBytesRead);
        	  outToClient.flush();
          }
          else
          {
            if(connection != null)
            {
              connection.getConnection().sendRequest(byteBuff, 0, totalBytesRead);
            }
          }
        }
        catch(Exception e)
        {
          // A failed send closes the process and ends the thread through the EXIT result.
          closeProcess(retIS);
          cmonLog.stackTraceLog(className, "getAndSendDataToLPS", "", "", "Error in sending journald logs to LPS. Socket =  " + socketAdreess + ". Test run may be over", e);
          return ServerSendFile.EXIT;
        }        
      }
      // Here we are closing the steams as if buff reader got total bytes = -1 then it means Journald process has terminated or killed
      
      if (totalBytesRead < 0)
      {
        if(debugLevel > 2) 
          cmonLog.debugLog(className, "getAndSendDataToLPS", "", "", "Journald process has been terminated. Process = " + this.getProcessID() + ", Socket = " + socketAdreess);
        cmonLog.errorLog(className, "getAndSendDataToLPS", "", "", "Journald process has been terminated. Process = " + this.getProcessID() + ", Socket = " + socketAdreess);
        closeProcess(retIS);
        return ServerSendFile.FALSE;
      }
      
      //Log the sent byte count once per rollover check interval
      if(logIntervalCount % checkLogIntervalCount == 0)
      {
        if(debugLevel > 2) 
          cmonLog.debugLog(className, "getAndSendDataToLPS", "", "", "Total bytes (" + sentBytesToLPS + ") sent to LPS in interval " + checkForFileRolloverInterval + " ms from Journald. Sokect" + socketAdreess);
        sentBytesToLPS = 0;
        logIntervalCount = 0;
      }
      logIntervalCount++;
    } catch (Exception e) {
      // The InterruptedException thrown above is also caught here, so an interrupt ends the thread
      // through EXIT as well.
      cmonLog.stackTraceLog(className, "getAndSendDataToLPS", "", "", "Exception - ", e);
      return ServerSendFile.EXIT;
    } 
    return ServerSendFile.TRUE;
  }
}
