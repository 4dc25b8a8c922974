/*
 * Runs a configured shell command or script, locally or over SSH, and turns its text output into
 * per-vector models for the base class to format. executeOnce only reads the command and, for
 * scripts, picks a script file name. Each executeAndGetData call then connects or reuses the SSH
 * session, writes and uploads the script on its first call, substitutes parameters, runs the
 * command and hands the output to the parser. The session, the current command text and the script
 * paths persist across calls until closeResources deletes the script copies and disconnects.
 */
package com.dorrerio.monitoring.generic_monitor;

import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class GenericCmdMonitor extends GenericMonDataManager implements GenericMonitorConstants
{
  private String className = "GenericCmdMonitor";

  /**
   * Stays null when no remote host is configured, which makes getRunCommandOutput run the command
   * locally; otherwise it is reused across cycles and rebuilt only when it is null or
   * disconnected.
   */
  private Session session = null;
  /**
   * Starts as the configured action string; for scripts it is replaced by the script path, and
   * parameter substitution edits this field in place.
   */
  private String command = null;
  /**
   * Non-null only when the configuration marks the action as a script, so createScriptFile and
   * closeResources rely on executeOnce having run first.
   */
  private ScriptConfiguration scriptConfig = null;
  /**
   * Makes the script get written and uploaded only on the first successful run; cleared only after
   * createScriptFile succeeds, so a failed attempt is retried next cycle.
   */
  private boolean isFirstTime = true;

  @Override
  protected boolean executeOnce(Object arg)
  {
    command = standConfig.getActionString();

    if(standConfig.isScript())
    {
      scriptConfig = new ScriptConfiguration();
      // Test run id plus thread id keeps the name distinct for monitors running on different
      // threads, e.g. test run 42 on thread 17 gives "script_42_17".
      scriptConfig.setScriptName("script_" + cmonLog.getTestRun() + "_" + Thread.currentThread().getId());
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "executeOnce", "", "", "Script file name = " + scriptConfig.getScriptName());
    }

    return true;
  }

  @Override
  protected boolean executeAndGetData()
  {
    try
    {
      long start = System.currentTimeMillis();

      // Connects only for remote monitors; a live session from an earlier cycle is kept, so
      // reconnecting happens only after a drop.
      if(standConfig.getRemoteHost() != null && (session == null || !session.isConnected()))
      {
        cmonLog.debugLog(className, "executeAndGetData", "", "", "Making remotely connection with " + standConfig.getRemoteHost() + " from username = " + standConfig.getRemoteUser() + " for command = " + command);
        
        session = cmonUtils.makeSshConnection(standConfig.getRemoteHost(), standConfig.getRemotePort(), standConfig.getRemoteUser(), standConfig.getRemotePassword(), 
            standConfig.getPrivateKey(), standConfig.getPublicKey(), standConfig.getPassphrase(), 
            standConfig.getProxyHost(), standConfig.getProxyPort(), standConfig.getProxyUser(), standConfig.getProxyPassword());
        // Failure is reported through the shared errMsg buffer and a false return, not an
        // exception.
        if(session == null || !session.isConnected())
        {
          errMsg.append("executeAndGetData: Unable to make Session with Remote Server = " + standConfig.getRemoteHost());
          return false;
        }
      }
      
      if(scriptConfig != null && isFirstTime)
      {
        if(!createScriptFile(scriptConfig)) return false;

        // A remote script runs from its uploaded copy, a local one from the file written under the
        // work path.
        if(standConfig.getRemoteHost() != null) command = scriptConfig.getDestPath();
        else command = scriptConfig.getSourceFilePath();
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "executeAndGetData", "", "", "After script configuration command = " + command);

        isFirstTime = false;
      }

      String output = null;
      
      if(standConfig.getParamMap() != null)
      {
        for(String key : standConfig.getParamMap().keySet())
        {
          // Plain text replacement of every occurrence, not a regex: with key "$PID" and value
          // "123", "ps -p $PID" becomes "ps -p 123".
          command = command.replace(key, standConfig.getParamMap().get(key));
        }
      }

      if(cmonLog.debugLevel >= CmonLog.DEBUG) cmonLog.debugLog(className, "executeAndGetData", "", "","Running command = " + command);

      // executing command on remote server if a session exists, otherwise on local server
      output = cmonUtils.getRunCommandOutput(command, session);

      // Shares the current session, possibly null, with the configuration object.
      standConfig.setSession(session);

      // An empty output counts as a failure, just like a missing one.
      if(output == null || output.isEmpty())
      {
        errMsg.append("executeAndGetData: Unable to get data from command = " + command);
        return false;
      }
      
      if(cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLog(className, "executeAndGetData", "", "", "Total time taken [" + (System.currentTimeMillis() - start) + "ms] by process to execute command = " + command);

      if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLog(className, "executeAndGetData", "", "", "Command = " + command + ", Recevied response =\n" + output);
      
      //Checking If Some Error Occured in the command execution
      if(output.startsWith("ERROR:"))
      {
        // Output that begins with "ERROR:" is treated as a failed run even though text came back.
        errMsg.append("executeAndGetData: Error found = " + output);
        return false;
      }

      //PARSING THE DATA, RETURN NULL IF RESPONSE IS NOT COMPLETE.
      vectorDataMap = dataParser.getParsedData(output);

      // The parser's map becomes vectorDataMap, which generateMetricData in the base class reads
      // and then clears; an empty map is reported as partial data.
      if(vectorDataMap == null || vectorDataMap.size() < 1)
      {
        errMsg.append("executeAndGetData: Response is partial or invalid. Response = " + output);
        return false;
      }
      
      return true;
    }catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "executeAndGetData", "", "", "Exception occured.", e);
      errMsg.append("executeAndGetData: Exception occured. " + e);
      return false;
    }
  }
  
  /**
   * This method creates script file on Local Machine or copies to Remote Machine.
   * This method just always overwrite the script file if it will be available and even don't consider if there content is same or different.
   * This method sets the script path to execute. If Remote Server is available then it will be Destination path, if Remote server is null
   * then it will be source file path as script to be executed will be at the same machine mon is running.
   */
  private boolean createScriptFile(ScriptConfiguration configuration)
  {
    try
    {
      // The local copy always lives in the monitor work directory; only the extension and remote
      // destination depend on the OS.
      String path = CmonConfig.getCmonWorkPath() + File.separator + configuration.getScriptName();

      String destPath = null;
      
      if(standConfig.getRemoteHost() != null)
      {
        if(standConfig.getRemoteOS() == WINDOWS) 
        {
          // Asks the remote Windows host for its temp directory and keeps only the first output
          // line, then appends a backslash so the script name can be joined directly.
          destPath = (cmonUtils.getRunCommandOutput("echo %temp%", session).split("\n"))[0] + "\\";
          path += ".bat";
          configuration.setDestPath(destPath + configuration.getScriptName() + ".bat");
        } 
        else 
        {
          // Remote hosts not marked WINDOWS get a .sh script in /tmp/.
          destPath = "/tmp/";
          path += ".sh";
          configuration.setDestPath(destPath + configuration.getScriptName() + ".sh");
        }
      } 
      else 
      {
       // For local runs the extension follows the OS this process runs on: names starting with
       // "win" get .bat.
       if(CmonUtils.getOSName().startsWith("win")) path += ".bat";
       else path += ".sh";
      }

      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "createScriptFile", "", "", "Script file at local server = " + path);
     
      // The file is overwritten on each call; the finally block closes it even if decoding or
      // writing throws.
      FileWriter file = new FileWriter(path);
      try
      {
      // The configured command is URL-encoded script text, so %XX sequences and '+' become
      // characters again, e.g. "echo%20hi" becomes "echo hi".
      String scriptStr = URLDecoder.decode(command, "UTF-8");
      
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "createScriptFile", "", "", "Decoded script = " + scriptStr);
      
      file.write(scriptStr);
      }
      finally
      {
        file.close();
      }
      
      // Recorded before any upload so closeResources can delete the local copy even when the
      // upload fails.
      configuration.setSourceFilePath(path);
      
      if(standConfig.getRemoteHost() != null)
      {
        if(!CmonUtils.sftpFileUpload(path, destPath, session))
        {
          errMsg.append("createScriptFile: Unable to upload script file on remote server = " + standConfig.getRemoteHost());
          return false;
        }
        
        // Only remote UNIX hosts get chmod; the exit status of chmod is not checked.
        if(standConfig.getRemoteOS() == UNIX)
          cmonUtils.getRunCommandOutput("chmod +x " + configuration.getDestPath(), session);
      }
      else if(!CmonUtils.getOSName().startsWith("win"))
      {
        // Local non-Windows scripts also need the execute bit before the command path can run.
        cmonUtils.getRunCommandOutput("chmod +x " + configuration.getSourceFilePath(), null);
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "createScriptFile", "", "", "Successfully run command to make script/batch executable.");
      
      return true;
    }catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "createScriptFile", "", "", "Exception = ", e);
      errMsg.append("createScriptFile: Exception = " + e);
      return false;
    }
  }

  @Override
  protected void closeResources()
  {
    if(standConfig.isScript())
    {
      // Deletes the local script with the delete command matching this machine's OS, ignoring its
      // output.
      if(CmonUtils.getOSName().startsWith("win")) command = "del " + scriptConfig.getSourceFilePath();
      else command = "rm " + scriptConfig.getSourceFilePath();

      cmonUtils.getRunCommandOutput(command, null);
      
      // The remote copy is removed through the same session, so this must run before the
      // disconnect below.
      if(standConfig.getRemoteHost() != null)
      {
        if(standConfig.getRemoteOS() == WINDOWS) command = "del " + scriptConfig.getDestPath();
        else command = "rm " + scriptConfig.getDestPath();
        
        cmonUtils.getRunCommandOutput(command, session);
      }
    }

    // Parser resources are released for every monitor, script or not.
    dataParser.closeResources();

    // Nulling the session after disconnecting means a later executeAndGetData would open a fresh
    // one.
    if(session != null)
    {
      session.disconnect();
      session = null;
    }
  }
}
