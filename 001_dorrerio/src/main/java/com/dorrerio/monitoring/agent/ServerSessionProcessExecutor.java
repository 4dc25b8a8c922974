/*
 * Runs one monitor command as a child process on its own thread, streams its standard output to
 * the session peer, then reports how the command ended. run starts the command with
 * cmonUtils.startCommand and reads the pid by reflection when the process class is
 * java.lang.UNIXProcess. It then copies output through readProcessAndSendData, forwards any stderr
 * text and checks the exit result through the session. returnStatus and isStopThread carry the
 * outcome to other threads, and run's finally block calls closeProcess on every exit so the child
 * is torn down.
 */
package com.dorrerio.monitoring.agent;

import java.io.InputStream;
import java.lang.reflect.Field;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ServerSessionProcessExecutor implements Runnable {

  private ServerSession serverSession;
  private MonParameters monParameters;
  private String className;
  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils;
  private String[] arrEnvVars = null;
  /**
   * Result of run, Server.SUCCESS or Server.SEND_FAIL; if an Exception is caught before any
   * assignment it keeps the int default 0.
   */
  public int returnStatus;
  /**
   * When true, run sends a closing status line after the output: a success line, or an error line
   * when the command cannot be started or its exit check fails.
   */
  private boolean isAttachedPostMsg;
  /**
   * Becomes true on every exit from run that returns or catches an Exception, so a thread polling
   * isStopThread() can tell the command has finished.
   */
  private boolean isStopThread = false;
  private Process process;
  /**
   * Stays -1 unless the process class is java.lang.UNIXProcess and the reflective read of its pid
   * field succeeds.
   */
  private int porcessID = -1;

  public ServerSessionProcessExecutor(CmonLog cmonLog, CmonUtils cmonUtils, CmonConfig cmonConfig, ServerSession serverSession, MonParameters monParameters, String[] arrEnvVars, boolean isAttachedPostMsg) {
    this.className = "ServerSessionProcessExecutor";
    this.process = null;
    this.serverSession = serverSession;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.monParameters = monParameters;
    this.arrEnvVars = arrEnvVars;
    this.isAttachedPostMsg = isAttachedPostMsg;
  }

  public boolean isStopThread() {
    return isStopThread;
  }

  public void setStopThread(boolean isStop) {
    this.isStopThread = isStop;
  }

  /**
   * Returns a log fragment with a leading space rather than the bare number, so callers append it
   * straight into messages; each call also writes a debug line.
   */
  public String getProcessID() {
    cmonLog.debugLogAlways(className, "getProcessID", "", "", "Process id = " + porcessID);
    return " Process id = " + porcessID;
  }

  public void run() {
    try {
      cmonLog.debugLog(className, "run", "", "", "method called");
      StringBuffer stderr = new StringBuffer();
      // A null return is treated as a start failure: nothing is streamed and only the optional
      // error line is sent.
      process = cmonUtils.startCommand(monParameters.getMonCmdWithArgs(), "ServerSession:runCmd", stderr, arrEnvVars);
      if (process == null) {
        returnStatus = Server.SEND_FAIL;
        isStopThread = true;
        if (isAttachedPostMsg) {
          if (!serverSession.sendOutput("Error: Command execution error\n")) {
            cmonLog.debugLog(className, "run", "", "", "Error in sendOutput() of the run command: " + monParameters.getMonCmdWithArgs());
            return;
          }
        }
        return;
      }
    
      if (process.getClass().getName().equals("java.lang.UNIXProcess")) {
        getCurrentProcessID();
      }
      // A failed send ends run here without reading stderr or the exit result; the finally block
      // still destroys the process.
      if (readProcessAndSendData() == Server.SEND_FAIL) {
        cmonLog.debugLogAlways(className, "run", "", "", "Process Command Executor thread is stopping. Socket = " + serverSession.getSocketAddress() + ", process = " + getProcessID());
        isStopThread = true;
        returnStatus = Server.SEND_FAIL;
        return;
      }

      // Non-blank stderr text is forwarded unchanged and marks the run failed, but run still goes
      // on to the exit check, which can set returnStatus back to Server.SUCCESS.
      String errorMsg = cmonUtils.getAndLogCmdError(monParameters.getMonCmdWithArgs(), process, false);
      if (errorMsg != null && !errorMsg.trim().equals("")) {
        returnStatus = Server.SEND_FAIL;
        isStopThread = true;
        if (!serverSession.sendOutput(errorMsg)) {
          cmonLog.debugLog(className, "run", "", "", "Error in sendOutputUsingByteBuffer()");
          return;
        }
      }

      if (serverSession.checkIfCmdSucess(process, monParameters.getMonCmdWithArgs()) == Server.SUCCESS) {
        returnStatus = Server.SUCCESS;
        isStopThread = true;
        if (isAttachedPostMsg) {
          if (!serverSession.sendOutput("Command executed successfully\n")) {
            cmonLog.debugLog(className, "run", "", "", "Error in sendOutput()");
            return;
          }
        }
      }
      else {
        returnStatus = Server.SEND_FAIL;
        isStopThread = true;
        if (isAttachedPostMsg) {
          if (!serverSession.sendOutput("Error: Command execution error\n")) {
            cmonLog.debugLog(className, "run", "", "", "Error in sendOutput()");
            return;
          }
        }
        return;
      }

      isStopThread = true;
      returnStatus = Server.SUCCESS;
      return;

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "run", "", "", "Exception in runCmd()", ex);
      isStopThread = true;
      return;
    } finally {
      closeProcess();
    }
  }

  /**
   * Reads the private int field pid through reflection and logs it with the monitor path, socket
   * and command; any exception is logged under the method name run and leaves porcessID at -1.
   */
  private void getCurrentProcessID() {
    try {
      Field field = process.getClass().getDeclaredField("pid");
      field.setAccessible(true);
      porcessID = field.getInt(process);
      cmonLog.debugLogAlways(className, "run", "", "", "Process ID = " + porcessID + ", Monitor: " + monParameters.getPgmPath() + ", Socket: " + serverSession.getSocketAddress() + ", Using runCommand: " + monParameters.getMonCmdWithArgs());
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Exception - " , e);
    }
  }

  /**
   * Destroys the child, closes its three streams and destroys it again, then blocks in waitFor
   * until it exits and logs whether the exit code was zero. When process is already null it only
   * logs, and it nulls process afterwards so a repeated call does no teardown; if a step throws,
   * the exception is logged and process stays set.
   */
  public void closeProcess() {
    cmonLog.debugLog(className, "closeProcess", "", "", "method called. Socket = " + serverSession.getSocketAddress() + getProcessID());
    try {
      if (process != null) {
        cmonLog.debugLogAlways(className, "closeProcess", "", "", "Closing Runcommand  process " + getProcessID() + ", command = " + monParameters.getMonCmdWithArgs());
        process.destroy();
        process.getErrorStream().close();
        process.getOutputStream().close();
        process.getInputStream().close();
        process.destroy();
        if (process.waitFor() != 0) {
          cmonLog.debugLogAlways(className, "closeProcess", "", "", "RunCommand process not successfully terminated., Socket = " + serverSession.getSocketAddress() + getProcessID() + ", command = " + monParameters.getMonCmdWithArgs());
        } else {
          cmonLog.debugLogAlways(className, "closeProcess", "", "", "Runcommand process successfully terminated. , Socket = " +  serverSession.getSocketAddress() + getProcessID() + ", command = " + monParameters.getMonCmdWithArgs());
        }
        process = null;
      }
    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, "closeProcess", "", "", "caught exception in clossing RunCommand process", ex);
    }
  }

  /**
   * Copies the child's stdout to the session in chunks of up to 16384 bytes until end of stream.
   * Returns Server.SEND_FAIL if the process or stream is null, a send fails, reading throws, or
   * closing throws, since the return in the finally block replaces the success result. Example:
   * 40000 bytes read in full buffers go out as sends of 16384, 16384 and 7232 bytes.
   */
  private int readProcessAndSendData() {
    cmonLog.debugLog(className, "readProcessAndSendData", "", "", "Method called. Command:" + monParameters.getMonCmdWithArgs());
    InputStream inputStream = null;
    try {
      //we have to read data into bytes because we want to send the output to NS without any modification, 
      //if we read it as char, then some random char comes which can not converted back to bytes
      byte[] readBytes = new byte[16384];
      
      if(process == null)
        return Server.SEND_FAIL;
      
      inputStream = process.getInputStream();
      if(inputStream == null)
        return Server.SEND_FAIL;
      
      int readByteCount;
      // read may fill only part of the buffer, so only readByteCount bytes are passed on and the
      // buffer is reused without clearing.
      while ((readByteCount = inputStream.read(readBytes)) != -1) {
          if (!serverSession.sendOutputUsingByteBuffer(readBytes, readByteCount)) {
              cmonLog.debugLog(className, "readProcessAndSendData", "", "", "Error in sendOutputUsingByteBuffer() for command: " + monParameters.getMonCmdWithArgs());
              return Server.SEND_FAIL;
          }
      }
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "readProcessAndSendData", "", "", "Exception in sending data to NS for command: " + monParameters.getMonCmdWithArgs(), ex);
      return Server.SEND_FAIL;
    } finally {
      try{
        inputStream.close();
      }catch(Exception e1){
        cmonLog.stackTraceLog(className, "readProcessAndSendData","","","Caught Exception in closing in  read input stream for command: " + monParameters.getMonCmdWithArgs(), e1);
        return Server.SEND_FAIL; 
      }
    }
    return Server.SUCCESS;
  }
}
