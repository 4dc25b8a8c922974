package com.dorrerio.cavproxy.server;

import com.dorrerio.cavproxy.utils.Constants;
import com.dorrerio.commons.agent.api.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the test command asked for on a control connection and keeps the test run that receives
 * the CONNECT requests of the test-side connections. The command that starts and stops tests is
 * the "cavproxy.testCmd" setting (a system property); it gets the action and the query of the
 * control URL as arguments, e.g. "/nsServer/start?scenario=s1" runs "<testCmd> start scenario=s1".
 */
public class TRHandler implements Constants {

  private String className = "TRHandler";
  private Logger logger = NSServerManager.logger;
  private volatile NSServerTR currentTR = null;

  public NSServerTR getCurrentTR() {
    return currentTR;
  }

  /**
   * Returns the text to send back on the control connection.
   */
  public String handle(NSServerTR tr, String resourceDescriptor) {
    final String methodName = "handle";
    String testCmd = System.getProperty("cavproxy.testCmd");
    if (testCmd == null || testCmd.trim().equals("")) {
      logger.error(className, methodName, "No test command configured (cavproxy.testCmd)");
      return "ERROR: No test command configured";
    }

    String path = resourceDescriptor;
    String query = "";
    if (path.indexOf("?") != -1) {
      query = path.substring(path.indexOf("?") + 1);
      path = path.substring(0, path.indexOf("?"));
    }
    List<String> cmd = new ArrayList<String>();
    for (String part : testCmd.trim().split("\\s+"))
      cmd.add(part);
    cmd.add(path.substring(path.lastIndexOf("/") + 1));
    for (String param : query.split("&"))
      if (!param.equals(""))
        cmd.add(param);

    logger.info(className, methodName, "Running test command " + cmd);
    try {
      Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      process.getInputStream().transferTo(output);
      int exitValue = process.waitFor();
      String result = output.toString().trim();
      logger.info(className, methodName, "Test command exited with " + exitValue + ", output = " + result);
      if (exitValue != 0)
        return "ERROR: Test command failed (" + exitValue + "). " + result;
      tr.setTestOutput(result);
      currentTR = tr;
      return TEST_STARTED + ". " + result;
    } catch (Exception e) {
      logger.error(className, methodName, "Exception in running test command", e);
      return "ERROR: " + e;
    }
  }
}
