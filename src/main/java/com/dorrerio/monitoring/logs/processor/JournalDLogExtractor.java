/*
 * Runs a journal-reading command as a child process on its own thread and forwards its raw output,
 * in buffer-sized chunks, to a DataOutputStream or, when that stream is null, to the
 * ConnectionManager's connection. run() starts the process and then keeps calling
 * getAndSendDataToLPS, whose result decides whether to continue, restart or exit. When the
 * command's output ends, closeProcess clears journalDProcess, so the next loop pass starts the
 * command again. Another thread polls the volatile isStopThread to learn that forwarding has
 * ended, and may call stopCmd to end the command.
 */
package com.dorrerio.monitoring.logs.processor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.registration.ConnectionManager;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/* This class read logs from journalD and send these data to LPS*/
public class JournalDLogExtractor extends Thread{
  public static final String className = "JournalDLogExtractor";
  CmonLog cmonLog = null;
  DataOutputStream outToClient = null;
  public volatile boolean isStopThread = false;
  public long interval = 1000;
  /**
   * Allocated in run() with noOfBytesToRead bytes and reused for every read, so each forwarded
   * slice is valid only until the next read.
   */
  public byte[] byteBuff = null;
  private int noOfBytesToRead = 16384;
  private int noOfCountTOLoop = 10;
  private int debugLevel = 0;
  private long sentBytesToLPS = 0;
  private String socketAdreess = "NA";
  private int porcessID = -1;
  private String testRun = "NA"; 
  /**
   * Counts calls to getAndSendDataToLPS since the last byte summary, while checkLogIntervalCount,
   * derived in run(), is the number of calls between summaries.
   */
  private long logIntervalCount = 0;
  private long checkLogIntervalCount = 0;
  private long checkForFileRolloverInterval = 60000;
  Process journalDProcess = null;
  CmonUtils cmonUtils = null;
  MonParameters monParameters = null;
  String cmdArgs = null;
  private ConnectionManager connection;

  public JournalDLogExtractor(CmonLog cmonLog, CmonUtils cmonUtils, DataOutputStream outToClient, long interval, int noOfBytesToRead, int noOfCountTOLoop, 
                            String socketAdreess, String testRun, long checkForFileRolloverInterval, MonParameters monParameters, String cmdArgs, int debugLevel, ConnectionManager connection) {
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
    this. connection = connection;
  }

  public boolean isStopThread() {
    return isStopThread;
  }
  
  public void setStopThread(boolean isStopThread) {
    this.isStopThread = isStopThread;
  }
  // Main method
  public void run() {
    cmonLog.debugLog(className, "run", "", "", "method called");
    BufferedInputStream br  = null;
    try {
        byteBuff = new byte[noOfBytesToRead];
        // Integer division, e.g. 60000 / 1000 = 60. A rollover interval shorter than interval,
        // such as 500 / 1000, gives 0, which would make the later modulo throw, so it is raised to
        // 1.
        checkLogIntervalCount = checkForFileRolloverInterval/interval;
        if(checkLogIntervalCount == 0) {
          cmonLog.debugLogAlways(className, "runOnce", "", "", "check rollover interval(" +checkForFileRolloverInterval+") is less than intveral("+interval + "), so log check rollover interval would be same as interval");
          checkLogIntervalCount = 1;
        }
       
        while(true) {
          if(journalDProcess == null) {
            StringBuffer err = new StringBuffer();
            // A null result means the command failed to start, so the loop waits interval ms and
            // tries again without reading.
            journalDProcess = cmonUtils.startCommand(cmdArgs, "runOnce:JournalD", err, monParameters.getEnvVar());
            if(journalDProcess == null) {
              cmonLog.errorLog(className, "runAppAndSendOuput", "","", "JournalD process is not started. It will retry after "+interval + " ms. Socket = "+socketAdreess );
              Thread.sleep(interval);
              continue;
            } else if (journalDProcess.getClass().getName().equals("java.lang.UNIXProcess")) { /* get the PID on unix/linux systems */
              try {
                // Reads the private pid field by reflection; any failure leaves porcessID at its
                // last value, which only appears in log messages.
                Field f = journalDProcess.getClass().getDeclaredField("pid");
                f.setAccessible(true);
                porcessID = f.getInt(journalDProcess);
                cmonLog.debugLogAlways(className, "runOnce", "", "","Process ID = "+porcessID+", Monitor: " + monParameters.getPgmPath() + ", Socket: " + socketAdreess + ", Using journald: " + cmdArgs);
              } catch (Exception e) {
                cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception - ", e); 
              }
            }
          
            br = new BufferedInputStream(journalDProcess.getInputStream());
          }
          // EXIT ends the thread. FALSE (output ended) falls through, and because closeProcess
          // already nulled journalDProcess the next pass starts a new process.
          if( getAndSendDataToLPS(br) == ServerSendFile.EXIT){
            cmonLog.debugLogAlways(className, "run", "", "", "Journal Reades thread is stopping. Socket = "+socketAdreess + ", process = "+getProcessID());
            isStopThread = true;
            return;
          }
          
          if(isStopThread){
            cmonLog.debugLogAlways(className, "run", "", "", "Journal Reades thread is stopping. Socket = "+socketAdreess + ", process = "+getProcessID());
            return;
          }
          
          if(debugLevel > 0)
            cmonLog.debugLog(className, "run", "", "", "Thread is sleeping for "+interval + " ms.");
        } 
    }catch (InterruptedException e) {
      cmonLog.stackTraceLog(className, "getAndSendDataToLPS", "", "", "Thread is intrupped, Test Run(" +testRun+ ") may be over - ", e);
      isStopThread = true;
      return;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in reading logs from JournalD", e);
      isStopThread = true;
      return;
    }finally {
      closeProcess(br);
    }
  }
  
  /**
   * Destroys the child, closes its three streams, destroys it again and blocks in waitFor until it
   * exits; the exit code only selects the log message. Clearing journalDProcess last is what lets
   * run() start a fresh command. Any exception is logged and swallowed.
   */
  public void closeProcess(BufferedInputStream br) {
    cmonLog.debugLog(className, "closeProcess", "", "", "method called. Socket = "+socketAdreess + getProcessID());
    try {
      br.close();
      if (journalDProcess != null) {
        cmonLog.debugLogAlways(className, "closeProcess", "", "", "Closing journad ctl process "+getProcessID());
        journalDProcess.destroy();
        journalDProcess.getErrorStream().close();
        journalDProcess.getOutputStream().close();
        journalDProcess.getInputStream().close();

        journalDProcess.destroy();

        if (journalDProcess.waitFor() != 0) {
          cmonLog.debugLogAlways(className, "closeProcess", "", "", "JournalD process not successfully terminated., Socket = " + socketAdreess + getProcessID());
        } else {
          cmonLog.debugLogAlways(className, "closeProcess", "", "", "JournalD process successfully terminated. , Socket = " + socketAdreess + getProcessID());
        }
        journalDProcess = null;
      }
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "closeProcess", "", "", "caught exception in clossing journald process", e);
    }
  } 
  
  /**
   * Returns a labelled string for use inside log messages and logs the id on each call.
   */
  public String getProcessID() {
    cmonLog.debugLogAlways(className, "getProcessID", "", "", "Process id = "+porcessID);
    return " Process id = " + porcessID;
  }
  
  public void stopCmd() {
    cmonLog.debugLogAlways(className, "stopCmd", "", "", "Stopping process = "+porcessID + ", Cmd Args = "+cmdArgs);
    cmonUtils.stopCmd(journalDProcess, cmdArgs);
  }
  
  /**
   * Reads up to noOfCountTOLoop chunks, forwarding each at once. Returns TRUE after a full batch,
   * FALSE when the child's output ends, and EXIT when sending fails or any other exception occurs,
   * including the InterruptedException thrown below, which the outer catch turns into EXIT.
   */
  public byte getAndSendDataToLPS(BufferedInputStream br) throws InterruptedException {
    if(debugLevel > 1)
      cmonLog.debugLogAlways(className, "getAndSendDataToLPS", "", "", "Method called.");
    try {
     
      int reading = 0, counter = 0, noOfBytes = 0;
      while (counter != noOfCountTOLoop) {
        // The read blocks until the child writes output, and -1 means the child closed its output.
        if ((reading = br.read(byteBuff)) != -1) { // check end of stream
          counter++;
          // Thread.interrupted() also clears the flag, and since it is checked only after a read
          // returns, an interrupt is noticed only once the child writes again.
          if (Thread.interrupted())
            throw new InterruptedException(className + " has been intrupted");
          if(debugLevel > 1)
            cmonLog.debugLogAlways(className, "getAndSendDataToLPS", "", "", "Total bytes read is "+reading+" (Max bytes to read is "+noOfBytesToRead+"). Iteration count is "+counter);
          
           noOfBytes = reading;
           sentBytesToLPS = sentBytesToLPS + noOfBytes;

           if(debugLevel > 2)
             cmonLog.debugLogAlways(className, "getAndSendDataToLPS", "", "", "LogData = "+new String(byteBuff, 0, noOfBytes));
           try {
             // The stream takes precedence; when both it and connection are null the chunk is
             // counted but dropped.
             if(outToClient != null)
             {
             outToClient.write(byteBuff, 0, noOfBytes);
             outToClient.flush();
             }
             else
             {
               if(connection != null){
                 connection.getConnection().sendRequest(byteBuff, 0, noOfBytes);
                 }
             }
           } catch (Exception e) {
             closeProcess(br);
             cmonLog.stackTraceLog(className, "getAndSendDataToLPS", "", "", "Error in sending journald logs to LPS. Socket =  " + socketAdreess + ". Test run may be over", e);
             return ServerSendFile.EXIT;
           }
         
         } else if (reading < 0) {
           cmonLog.debugLogAlways(className, "getAndSendDataToLPS", "", "", "Journald process has been terminated. Process = "+getProcessID()+  ", Socket = "+socketAdreess);
           cmonLog.errorLog(className, "getAndSendDataToLPS", "", "", "Journald process has been terminated. Process = "+getProcessID() +  ", Socket = "+socketAdreess);
           closeProcess(br);
           return ServerSendFile.FALSE;
         }
       }
      
      // log message for bytes send to LPS during interval time
      if((logIntervalCount %  checkLogIntervalCount) == 0) {
          cmonLog.debugLogAlways(className, "getAndSendDataToLPS", "", "", "Total bytes ("+sentBytesToLPS+") sent to LPS in interval " + checkForFileRolloverInterval + " ms from Journald. Sokect" + socketAdreess);
          sentBytesToLPS = 0;
          logIntervalCount = 0;
      }
      logIntervalCount++;
      return ServerSendFile.TRUE;
    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "getAndSendDataToLPS", "", "", "Exception - ", e);
      return ServerSendFile.EXIT;
    }
  }
 }
