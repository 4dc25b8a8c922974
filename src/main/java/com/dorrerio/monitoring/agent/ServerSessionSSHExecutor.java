package com.dorrerio.monitoring.agent;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.net.URLDecoder;

import monitor.common.CmonLog;

class ServerSessionSSHExecutor implements Runnable 
{
  private String className = "ServerSessionSSHExecutor";
  private CmonLog cmonLog = null;
   
 
  private String command;
  private ServerSession serverSession = null;
  private boolean isStopThread = false;
  public int returnStatus;

  private Session session;
  public ServerSessionSSHExecutor(CmonLog cmonLog, ServerSession serverSession, Session sshconnection, String command) 
  {
      this.serverSession = serverSession;
      this.cmonLog = cmonLog;
      this.session = sshconnection;
      this.command = command;
  }
  
  public boolean isStopThread()
  {
      return isStopThread;
  }

  
    Channel channel = null;
    InputStream inputStream = null;
  public void run() 
  {
      try 
      {

          channel = session.openChannel("exec");
          
           // Decode the command
            command = URLDecoder.decode(command, "UTF-8");
          ((ChannelExec)channel).setCommand(command);
          
          ((ChannelExec)channel).setPty(true);
          
          // channel.setInputStream() as null as we are not sending any data 
          channel.setInputStream(null);
            ((ChannelExec) channel).setErrStream(System.err);
          
          inputStream =channel.getInputStream();
          channel.connect();
          cmonLog.debugLogAlways(className, "run", "", "", "Remotely connected for command = "+command);            
            
            // Read from input stream
            byte[] byteArray = new byte[16384];
            int noBytesRead = -1;
            
          if (inputStream == null) 
          {
              this.returnStatus = Server.SEND_FAIL;
              this.isStopThread = true;
              return;
          }

          while ((noBytesRead = inputStream.read(byteArray)) != -1) 
          {
                // Send the data to Server
              boolean sendStatus = serverSession.sendOutputUsingByteBuffer(byteArray, noBytesRead);

                // Check if error
              if (!sendStatus)
              {
                  cmonLog.debugLog(className, "run" , "", "", "Error in sendOutputUsingByteBuffer() for command: " + command);
                  this.returnStatus = Server.SEND_FAIL;
                  this.isStopThread = true;
                  return;
              }
          }
          
          // need to wait for command to get completed
            int exitStatus = 0;
            if (channel != null) 
            {
                while (!channel.isClosed()) 
                {
                    Thread.sleep(10);
                }
                exitStatus = channel.getExitStatus();
            }
            if (exitStatus != 0) 
            {
                this.returnStatus = Server.SEND_FAIL;
            } 
            else 
            {
                this.returnStatus = Server.SUCCESS;
            }
            //closing the channel and sessions i.e close both input and output streams.    
            closeResource();
            this.isStopThread = true;
            return;
      } 
      catch (Exception e) 
      {
          cmonLog.stackTraceLog(className, "run", "", "", "Exception Caught for command: " + command, e);
          this.returnStatus =Server.SEND_FAIL;
          this.isStopThread = true;
          return;
      } 
  }
    
    public void closeResource()
    {
        try
        {
            if(inputStream != null)
            {
                inputStream.close();
            }
            if(channel != null)
            {
                channel.disconnect();
            }
            if(session != null)
            {
                session.disconnect();
            }
        }
        catch(Exception e)
        {
            if(channel != null)
            {
                channel.disconnect();
            }
            if(session != null)
            {
                session.disconnect();
            }
        }
    }
}
