package com.dorrerio.monitoring.agent;

import com.dorrerio.monitoring.agent.registration.executor.RunCommandExecutor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Runs a batch job (an init_check_monitor with a success criterion) once, sends its output, then
 * one line telling whether it succeeded. The criterion (BJ_SUCCESS_CRITERIA) is one of: the exit
 * status is 0; the output matches BJ_SEARCH_PATTERN; BJ_LOG_FILE matches BJ_SEARCH_PATTERN; the
 * command BJ_CHECK_CMD exits with 0.
 */
public class BatchJob {

  private static String className = "BatchJob";
  private Server server = null;
  private RunCommandExecutor executor = null;
  private MonParameters monParameters;
  private CmonLog cmonLog;
  private CmonUtils cmonUtils;

  public BatchJob(Server server, CmonLog cmonLog) {
    this.server = server;
    this.monParameters = server.monParameters;
    this.cmonLog = cmonLog;
    this.cmonUtils = server.cmonUtils;
  }

  public BatchJob(MonParameters monParameters, RunCommandExecutor executor, CmonLog cmonLog, CmonUtils cmonUtils) {
    this.server = monParameters.server; // the agent's own connection in a session on its port, else null
    this.monParameters = monParameters;
    this.executor = executor;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
  }

  private boolean sendOutput(String msg) {
    if (server != null)
      return server.sendOutput(msg);
    return executor.sendOutput(msg);
  }

  /**
   * For a batch job on a monitor connection; the job runs once, so the monitor ends.
   */
  public int runBatchJob() {
    int status = execute();
    return status == Server.SEND_FAIL ? status : Server.END_MONITOR;
  }

  /**
   * For a batch job asked for in a server session.
   */
  public int startBatchJob() {
    return execute();
  }

  private int execute() {
    String cmd = monParameters.getMonCmdWithArgs();
    cmonLog.debugLog(className, "execute", "", "", "Method called. Batch job = " + cmd + ", success criteria = " + monParameters.getBatchJobSuccessCriteria());
    Process process = null;
    try {
      StringBuffer errorMsg = new StringBuffer();
      process = cmonUtils.startCommand(cmd, className, errorMsg, monParameters.getEnvVar());
      if (process == null) {
        sendOutput("Error: Batch job (" + monParameters.getMonName() + ") could not be started. " + errorMsg + "\n");
        return Server.FAIL;
      }

      StringBuilder output = new StringBuilder();
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      while ((line = in.readLine()) != null) {
        output.append(line).append("\n");
        if (!sendOutput(line + "\n"))
          return Server.SEND_FAIL;
      }
      int exitValue = process.waitFor();

      String failure = checkSuccess(exitValue, output.toString());
      cmonLog.debugLogAlways(className, "execute", "", "", "Batch job = " + cmd + ", exit value = " + exitValue + ", failure = " + failure);
      String result = failure == null ? "Batch job (" + monParameters.getMonName() + ") completed successfully\n"
              : "Error: Batch job (" + monParameters.getMonName() + ") failed. " + failure + "\n";
      if (!sendOutput(result))
        return Server.SEND_FAIL;
      return failure == null ? Server.SUCCESS : Server.FAIL;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "execute", "", "", "Exception in running batch job = " + cmd, e);
      sendOutput("Error: Exception in running batch job (" + monParameters.getMonName() + ")\n");
      return Server.FIRE_FAIL;
    } finally {
      if (process != null)
        process.destroy();
    }
  }

  /**
   * Returns null when the job succeeded, else why it failed.
   */
  private String checkSuccess(int exitValue, String output) throws Exception {
    int criteria = monParameters.getBatchJobSuccessCriteria();
    if (criteria == Server.BJ_OPTION_EXIT)
      return exitValue == 0 ? null : "Exit value = " + exitValue;

    if (criteria == Server.BJ_OPTION_PARSE_OUTPUT)
      return Pattern.compile(monParameters.getBatchJobSearchPattern()).matcher(output).find() ? null : "Output does not match '" + monParameters.getBatchJobSearchPattern() + "'";

    if (criteria == Server.BJ_OPTION_LOG_FILE) {
      Pattern pattern = Pattern.compile(monParameters.getBatchJobSearchPattern());
      try (BufferedReader log = new BufferedReader(new FileReader(monParameters.getBatchJobLogFile()))) {
        String line;
        while ((line = log.readLine()) != null)
          if (pattern.matcher(line).find())
            return null;
      }
      return "Log file " + monParameters.getBatchJobLogFile() + " does not match '" + monParameters.getBatchJobSearchPattern() + "'";
    }

    if (criteria == Server.BJ_OPTION_RUN_CMD) {
      StringBuffer errorMsg = new StringBuffer();
      Process check = cmonUtils.startCommand(monParameters.getBatchJobCheckCommand(), className, errorMsg, monParameters.getEnvVar());
      if (check == null)
        return "Check command could not be started. " + errorMsg;
      check.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
      int checkExit = check.waitFor();
      return checkExit == 0 ? null : "Check command exit value = " + checkExit;
    }
    return "Unknown success criteria = " + criteria;
  }
}
