package com.dorrerio.monitoring.agent;

import java.io.InputStream;
import java.lang.reflect.Field;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class ServerSessionProcessExecutor implements Runnable 
{
  private String className = "ServerSessionProcessExecutor";
  private CmonLog cmonLog = null;
   private CmonUtils cmonUtils;
    
  private MonParameters monParameters;
  private String[] arrEnvVars;
  private boolean isAttachedPostMsg;
  private ServerSession serverSession = null;
   private boolean isStopThread = false;
    
   public int returnStatus;
    
   private Process process = null;
   private int porcessID = -1;

  public ServerSessionProcessExecutor(CmonLog cmonLog, CmonUtils cmonUtils, CmonConfig cmonConfig, ServerSession serverSession, MonParameters monParameters, String[] arrEnvVars, boolean isAttachedPostMsg) 
  {
      this.serverSession = serverSession;
      this.cmonLog = cmonLog;
      this.cmonUtils = cmonUtils;
      this.monParameters = monParameters;
      this.arrEnvVars = arrEnvVars;
      this.isAttachedPostMsg = isAttachedPostMsg;
  }
  
  public boolean isStopThread()
  {
      return isStopThread;
  }

  public void setStopThread(boolean stopThread) 
  {
      this.isStopThread = stopThread;
  }
  
  public String getProcessID()
  {
      cmonLog.debugLogAlways(className, "getProcessID", "", "", "Process id = " + porcessID);
      return (" Process id = "+porcessID);
  }

  public void run() 
  {
      try 
      {
          cmonLog.debugLog(className, "run" , "", "", "method called");
          StringBuffer outBuf =new StringBuffer();
          process = cmonUtils.startCommand(monParameters.getMonCmdWithArgs(), "ServerSession:runCmd", outBuf, this.arrEnvVars);
          if (process == null)
          {
              this.returnStatus = Server.SEND_FAIL;
              this.isStopThread = true;
              if (isAttachedPostMsg)
              {
                  // Send failure message over channel to NetStorm
                  if (!serverSession.sendOutput("Error: Command execution error\n")) 
                  {
                      cmonLog.debugLog(className, "run", "", "", "Error in sendOutput() of the run command: " + monParameters.getMonCmdWithArgs());
                      return;
                  }
              }
              return;
          }
          if (process.getClass().getName().equals("java.lang.UNIXProcess")) 
          {
            getCurrentProcessID();
          }
          if (readProcessAndSendData() == Server.SEND_FAIL) 
          {
              cmonLog.debugLogAlways(className, "run" , "", "", "Process Command Executor thread is stopping. Socket = " + serverSession.getSocketAddress()+ ", process = "+this.getProcessID());
              this.isStopThread = true;
              this.returnStatus = Server.SEND_FAIL;
              return;
          }
          String str = cmonUtils.getAndLogCmdError(monParameters.getMonCmdWithArgs(), process, false);
          if ((str != null) && (!str.trim().equals("")))
          {
              this.returnStatus = Server.SEND_FAIL;
              this.isStopThread = true;
              if (!serverSession.sendOutput(str)) 
              {
                  cmonLog.debugLog(className, "run", "", "", "Error in sendOutputUsingByteBuffer()");
                  return;
              }
          }
          
          if (serverSession.checkIfCmdSucess(process, monParameters.getMonCmdWithArgs()) != Server.SUCCESS) 
          {
              this.returnStatus = Server.SEND_FAIL;
              this.isStopThread = true;
              if (isAttachedPostMsg)
              {
                  // Send failure message over channel to NetStorm
                  if (!serverSession.sendOutput("Error: Command execution error\n")) 
                  {
                      cmonLog.debugLog(className, "run", "", "", "Error in sendOutput()");
                  }
              }
              return;
          }
          
          this.returnStatus = Server.SUCCESS;
          this.isStopThread = true;
          if (isAttachedPostMsg)
          {
              // Send success message over channel to NetStorm
              if (!serverSession.sendOutput("Command executed successfully\n")) 
              {
                cmonLog.debugLog(className, "run", "", "", "Error in sendOutput()");
                return;
              }
          }
         this.isStopThread = true;
         this.returnStatus = Server.SUCCESS;
      } 
      catch (Exception e) 
      {
          cmonLog.stackTraceLog(className, "run", "", "", "Exception in runCmd()", e);
          this.isStopThread = true;
          return; 
      }
      finally
      {
          closeProcess();
      }
  }
    

private void getCurrentProcessID()
{
    try
    {
       Field f = process.getClass().getDeclaredField("pid");
       f.setAccessible(true);
       porcessID = f.getInt(process);
       cmonLog .debugLogAlways(className, "run"  , "", "", "Process ID = "+porcessID + ", Monitor: " + monParameters.getPgmPath() + ", Socket: " + serverSession.getSocketAddress() + ", Using runCommand: " + monParameters.getMonCmdWithArgs());
    }
    catch(Exception ex)
    {
        cmonLog.stackTraceLog(className, "run" , "", "", "Exception - ", ex);
    }
}


public void closeProcess()
{
    cmonLog.debugLog(className, "closeProcess", "", "", "method called. Socket = " + serverSession.getSocketAddress() + this.getProcessID());

    try
    {
        if (process != null)
        {
            cmonLog.debugLogAlways(className, "closeProcess", "", "", "Closing Runcommand  process " + getProcessID() + ", command = " + monParameters.getMonCmdWithArgs());
            process.destroy();
            process.getErrorStream().close();
            process.getOutputStream().close();
            process.getInputStream().close();
            process.destroy();
            int processErrorCode = -1;
            processErrorCode = process.waitFor();
            if (processErrorCode != 0)
                cmonLog.debugLogAlways(className, "closeProcess", "", "", "RunCommand process not successfully terminated., Socket = " + serverSession.getSocketAddress() + this.getProcessID()+ ", command = "+monParameters.getMonCmdWithArgs());
            else
                cmonLog.debugLogAlways(className, "closeProcess", "", "", "Runcommand process successfully terminated. , Socket = " + serverSession.getSocketAddress() + this.getProcessID() + ", command = "+monParameters.getMonCmdWithArgs());
            process = null;
        }
    }
    catch (Exception e)
    {
        cmonLog.stackTraceLog(className, "closeProcess", "", "", "caught exception in clossing RunCommand process", e);
    }
}

    //
    // This method reads the result of the command.
    // and send it to netcloud process
    //
    private int readProcessAndSendData()
    {
        // First get the information from the output and send that to the client
        cmonLog.debugLog(className, "readProcessAndSendData", "", "", "Method called. Command:" + monParameters.getMonCmdWithArgs());

        InputStream inputStream = null;

        try
        {
            // Buffer for reading process output
            byte[] byteArray = new byte[16384];

            // Check if process is not null
            if (process == null)
                return Server.SEND_FAIL;

            // Get Process Input Stream
            inputStream = process.getInputStream();
            if (inputStream == null)
                return Server.SEND_FAIL;

            // Read input stream till end
            int noBytesRead = -1;
            while ((noBytesRead = inputStream.read(byteArray)) != -1) 
            {
                // Send the data to Server
                boolean sendStatus = serverSession.sendOutputUsingByteBuffer(byteArray, noBytesRead);

                // Check if error
                if (!sendStatus) 
                {
                    cmonLog.debugLog(className, "readProcessAndSendData", "", "", "Error in sendOutputUsingByteBuffer() for command: " + monParameters.getMonCmdWithArgs());
                    return Server.SEND_FAIL;
                }
            }

        } 
        catch (Exception e) 
        {
            cmonLog.stackTraceLog(className, "readProcessAndSendData", "", "", "Exception in sending data to NS for command: " + monParameters.getMonCmdWithArgs(), e);
            return Server.SEND_FAIL;
        } 
        finally 
        {
            // Close the process input stream
            try 
            {
                inputStream.close();
            } 
            catch (Exception e) 
            {
                cmonLog.stackTraceLog(className, "readProcessAndSendData", "", "", "Caught Exception in closing in  read input stream for command: " + monParameters.getMonCmdWithArgs(), e);
                return Server.SEND_FAIL;
            }
        }
        return Server.SUCCESS;
    }

}
