package com.dorrerio.monitoring.generic_monitor;

import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Runs a configured command or script, locally or over SSH, and passes its output to the data
 * parser on each sample.
 */
public class GenericCmdMonitor extends GenericMonDataManager implements GenericMonitorConstants
{
  private String className = "GenericCmdMonitor";
  private Session session = null;

  //This will be something like: vmstat
  private String command = null;
  private ScriptConfiguration scriptConfig = null;
  /**
   * Cleared only after the script is created and the command is switched to its path, so a failed
   * attempt is retried on the next sample.
   */
  private boolean isFirstTime = true;

  public GenericCmdMonitor()
  {
    super();
  }

  /*
   *  - This should set instance config related data (like command)
   *
   * (non-Javadoc)
   * @see com.dorrerio.monitoring.generic_monitor.GenericMonDataManager#executeOnce(java.lang.Object)
   */
  @Override
  protected boolean executeOnce(Object object)
  {
    command = this.standConfig.getActionString();

    if(standConfig.isScript())
    {
      scriptConfig = new ScriptConfiguration();
      // The test run and thread id keep script names distinct between monitors running in one
      // process.
      scriptConfig.setScriptName("script_"+ cmonLog.getTestRun() + "_" + Thread.currentThread().getId());
      cmonLog.debugLogAlways(className, "executeOnce", "", "", "Script file name = " + scriptConfig.getScriptName());
    }
    return true;
  }

  /*
   * get session if not already set
   * execute command, else parse response
   * store parsed response in hash map as vector data
   * 
   * (non-Javadoc)
   * @see com.dorrerio.monitoring.generic_monitor.GenericMonDataManager#executeAndGetData()
   */
  @Override
  protected boolean executeAndGetData()
  {
    try
    { 
      long currentTime = System.currentTimeMillis();

      //Remote server: connect over SSH if not already connected
      if (this.standConfig.getRemoteHost() != null)
      {
        // A connected session is reused. A missing or dropped one is rebuilt on this sample, and
        // failure to rebuild fails the sample.
        if(session == null || !session.isConnected())
        {
          cmonLog.debugLogAlways(className, "executeAndGetData", "", "", "Making " + "remotely connection with " + standConfig.getRemoteHost() + " from username = " + standConfig.getRemoteUser() + " for command = " + command);
          // makeSshConnection takes (host, port, user, password, key file, pass phrase, local file, remote folder,
          // timeout in seconds, proxy host:port, proxy user:password), the form ServerSession calls.
          session = cmonUtils.makeSshConnection(standConfig.getRemoteHost(), standConfig.getRemotePort(), standConfig.getRemoteUser(), standConfig.getRemotePassword(), standConfig.getPrivateKey(), standConfig.getPassphrase(), null, null, 60,
              (standConfig.getProxyHost() == null) ? null : standConfig.getProxyHost() + ":" + standConfig.getProxyPort(), (standConfig.getProxyUser() == null) ? null : standConfig.getProxyUser() + ":" + standConfig.getProxyPassword());
  
          if(session == null || !session.isConnected())
          {
            cmonLog.errorLog(className, "executeAndGetData", "", "", "Unable to make Session with Remote Server = " + standConfig.getRemoteHost());
            errMsg.append("executeAndGetData: " + "Unable to make Session with Remote Server = " + standConfig.getRemoteHost());
            return false;
          }
        }
      }

      //If it is script than make this file on local server and copy it to remote
      if(scriptConfig != null && isFirstTime)
      {
        //It will create a script and copy it to remote host if configured
        if(!createScriptFile(scriptConfig))
        {
          //errMsg is already set with error
          return false;
        }

        //If script, then we need to run the same script from remote host
        if (standConfig.getRemoteHost() != null)
          command = scriptConfig.getDestPath();
        else
          command = scriptConfig.getSourceFilePath();

        cmonLog.debugLogAlways(className, "executeAndGetData", "", "", "After script configuration command = " + command);
        isFirstTime = false;
      }

      String commandOutput = null;

      //Replace parameters with values in command
      if(standConfig.getParamMap() != null)
      {
        // Substitution rewrites the command field itself, so later samples start from the already
        // substituted text. On the first script sample the script body has already been written
        // without substitution, so only the script path is affected.
        for(String param : standConfig.getParamMap().keySet())
          command = command.replace(param, standConfig.getParamMap().get(param));
      }

      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "executeAndGetData", "", "", "Running command = " + command);

      // A null session means the command runs on the local server.
      commandOutput = cmonUtils.getRunCommandOutput(command, session);

      standConfig.setSession(session);

      if (commandOutput == null)
      {
        cmonLog.errorLog(className, "executeAndGetData", "", "", "Unable to get data from command = " + command);
        errMsg.append("executeAndGetData: " + "Unable to get data from command = " + command);
        return false;
      }

      if (cmonLog.debugLevel > CmonLog.INFO)
      {
        cmonLog.debugLogAlways(className, "executeAndGetData", "", "", "Total time taken [" + (System.currentTimeMillis() - currentTime) + "ms] by process to execute command = " + command);
      }

      if (cmonLog.debugLevel > CmonLog.DEBUG) //debugging
        cmonLog.debugLogAlways(className, "executeAndGetData", "", "", "Command = " + command + ", Recevied response =\n" + commandOutput);

      //check Error if any
      if (commandOutput.startsWith("ERROR:"))
      {
        // Any output beginning with ERROR: fails the sample even though text was returned.
        cmonLog.errorLog(className, "executeAndGetData", "", "", "Error found = " + commandOutput);
        errMsg.append("executeAndGetData: " + "Error found = " + commandOutput);
        return false;
      }

      //Parse the response
      vectorDataMap = dataParser.getParsedData(commandOutput);

      //parsing is successful
      if(vectorDataMap != null && vectorDataMap.size() >= 1)
        return true;
      else
      {
        // Reached when the parser returns null or an empty map. At least one vector is required
        // for a successful sample.
        cmonLog.errorLog(className, "executeAndGetData", "", "", "Response is partial or invalid. Response = " + commandOutput);
        errMsg.append("executeAndGetData: " + "Response is partial or invalid. Response = " + commandOutput);
        return false;
      }
    }
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "executeAndGetData", "", "", "Exception occured.", ex);
      errMsg.append("executeAndGetData: " + "Exception occured. " + ex);
    }
    // Reached only after an exception.
    return false;
  }

  /**
   * Writes the URL-decoded command as a local .bat or .sh file, uploads it for remote hosts, and
   * records the source and destination paths in scriptConfig. Returns false with errMsg set on any
   * failure.
   */
  private boolean createScriptFile(ScriptConfiguration scriptConfig)
  {
    try
    {
      String fileName = CmonConfig.getCmonWorkPath() + File.separator + scriptConfig.getScriptName(); 

      //Directory on the remote server where the script is uploaded
      String destFile = null; 

      //This will be the path which will be used on local server, for local commands and for copying on remote host
      String sourceFile = null;

      if (standConfig.getRemoteHost() != null) //Remote case
      {
        //Remote OS 2 is Windows
        if(standConfig.getRemoteOS() == 2)
        {
          // Takes the first line of the remote %temp% output and appends a backslash. For example,
          // C:\Temp gives a destination of C:\Temp\script_<run>_<thread>.bat.
          destFile = (cmonUtils.getRunCommandOutput("echo %temp%", session)).split("\n")[0] + "\\";
          sourceFile = fileName + ".bat";
          scriptConfig.setDestPath(destFile + scriptConfig.getScriptName() + ".bat");
        }
        else
        {
          // Any remote OS value other than 2 is treated as Unix and uses /tmp/.
          destFile  = "/tmp/";
          sourceFile = fileName + ".sh";
          scriptConfig.setDestPath(destFile + scriptConfig.getScriptName() + ".sh");
        }
      }
      else
      {
        if(CmonUtils.getOSName().startsWith("win"))
          sourceFile = fileName + ".bat";
        else
          sourceFile = fileName + ".sh";
      }

      cmonLog.debugLogAlways(className, "createScriptFile", "", "", "Script file at local server = " + sourceFile);

      //Create script and copy that to remote server
      // The action string is stored URL-encoded. For example, %20 becomes a space in the written
      // script.
      String script = URLDecoder.decode(command, "UTF-8");
      cmonLog.debugLogAlways(className, "createScriptFile", "", "", "Decoded script = " + script);
      try (FileWriter fileWriter = new FileWriter(sourceFile))
      {
        fileWriter.write(script);
      }
      
      scriptConfig.setSourceFilePath(sourceFile);
      
      if (standConfig.getRemoteHost() != null) //Remote case
      {
        // destFile is only the directory. The full remote path is kept in scriptConfig for running
        // and deleting.
        if(!CmonUtils.sftpFileUpload(sourceFile, destFile, session))
        {
          cmonLog.errorLog(className, "createScriptFile", "", "", "Unable to upload script file on remote server = " + standConfig.getRemoteHost());
          errMsg.append("createScriptFile: " + "Unable to upload script file on remote server = " + standConfig.getRemoteHost());
          return false;
        }

        //Remote OS 1 is Linux
        if(standConfig.getRemoteOS() == 1)
          cmonUtils.getRunCommandOutput("chmod +x " + scriptConfig.getDestPath(), session);
      }
      else
      {
        // Local scripts need execute permission only off Windows. Batch files run as they are.
        if(!CmonUtils.getOSName().startsWith("win"))
          cmonUtils.getRunCommandOutput("chmod +x " + scriptConfig.getSourceFilePath(), null);
      }
      cmonLog.debugLogAlways(className, "createScriptFile", "", "", "Successfully run command to make script/batch executable.");
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "createScriptFile", "", "", "Exception = ", ex);
      errMsg.append("createScriptFile: " + "Exception = " + ex);
      return false;
    }
  }

  @Override
  protected void closeResources() 
  {
    //If Script then delete that
    if (standConfig.isScript())
    {
      // The local OS picks the delete command for the local copy. The remote OS value picks it for
      // the uploaded copy.
      if(CmonUtils.getOSName().startsWith("win"))
        command = "del " + scriptConfig.getSourceFilePath();
      else
        command = "rm " + scriptConfig.getSourceFilePath();
 
      cmonUtils.getRunCommandOutput(command, null);

      //Also delete the uploaded copy on the remote server
      if (standConfig.getRemoteHost() != null)
      {
        if(standConfig.getRemoteOS() == 2)
          command = "del " + scriptConfig.getDestPath();
        else
          command = "rm " + scriptConfig.getDestPath();

        cmonUtils.getRunCommandOutput(command, session);
      }

      // The script is recreated from the action string on the next sample.
      command = standConfig.getActionString();
      isFirstTime = true;
    }

    dataParser.closeResources();

    if (session != null)
    {
      // Nulling the session makes a later executeAndGetData reconnect instead of reusing a closed
      // session.
      session.disconnect();
      session = null;
    }
  }
}
