/*
 * Runs an embedded JRuby program on its own thread, set up from an nf.properties file under the
 * monitors root. The constructor takes that root from the CAV_MON_HOME system property or a fixed
 * default. It points jruby.home at the JRuby copy beneath the root and reads four settings. run()
 * marks PipelineManager as running, then blocks in JRuby's Main.main with those settings as
 * arguments. stopNFAgent() lets another thread end that work through PipelineManager.
 */
package com.dorrerio.monitoring.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import monitor.common.CmonLog;
import monitor.common.PipelineManager;

import org.jruby.Main;

public class NFIntegration extends Thread {

  private static String className = "NFIntegration";
  private String nfConfigDir;
  private String nfVersion;
  private String nfRunner;
  private String nfEnv;
  private CmonLog cmonLog;

  public NFIntegration(CmonLog cmonLog) {
    super(className);

    String nfPath = System.getProperty("CAV_MON_HOME");  //get it from Sys prop so that if set something different we can use that.
    String registryPath = "";
    // Set in the constructor rather than in run(), so the JRuby home is in place before Main.main
    // starts on the thread.
    System.setProperty("jruby.home", (nfPath != null ? nfPath : "/home/agentuser/monitors") + "/nf/nfagent/vendor/jruby");
    
    if (nfPath != null) 
      registryPath = nfPath + File.separator + "sys" + File.separator + "nf.properties";
    else 
      registryPath = File.separator + "home" + File.separator + "agentuser" + File.separator + "monitors" + File.separator + "sys" + File.separator + "nf.properties";
 

    Properties registryProperties = null; 
    try {
      
      File registryFile = new File(registryPath);
      //get input stream of this file
      FileInputStream regFIS = new FileInputStream(registryFile);
      //Create property object
      registryProperties = new Properties();
      //load from prop file
      registryProperties.load(regFIS);
      //close the file
      regFIS.close();
      
      // Config dir, runner and env are resolved against the same root chosen above; nfVersion is
      // used unchanged.
      if (nfPath != null) {
        nfConfigDir = nfPath + "/" + registryProperties.getProperty("nfConfigDir");
        nfVersion = registryProperties.getProperty("nfVersion");
        nfRunner = nfPath + "/" + registryProperties.getProperty("nfRunner");
        nfEnv = nfPath + "/" + registryProperties.getProperty("nfEnv");
      } else {
        nfConfigDir = "/home/agentuser/monitors/" + registryProperties.getProperty("nfConfigDir");
        nfVersion = registryProperties.getProperty("nfVersion");
        nfRunner = "/home/agentuser/monitors/" + registryProperties.getProperty("nfRunner");
        nfEnv = "/home/agentuser/monitors/" + registryProperties.getProperty("nfEnv");
      }
      
    } catch (FileNotFoundException fnfe) {
      // A missing or unreadable file is only printed, so the four settings keep their null
      // defaults and construction still completes.
      fnfe.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    this.cmonLog = cmonLog;
    cmonLog.debugLogAlways(className, "NFIntegration", "", "", "Method called. Start NetForest Agent. NetForest configDir is = " + nfConfigDir);
  }

  private String[] getArguments() {
    // JRuby's Main receives these as its command-line arguments, in exactly this order.
    return new String[]{nfVersion, nfEnv, nfRunner, "-f", nfConfigDir, "-r"};
  }

  @Override
  public void run() {
    try {
      PipelineManager.setRunning();
      cmonLog.debugLogAlways(className, "run", "", "", "method called.");
      Main.main(getArguments());
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in NetForest Agent", e);

    }
    cmonLog.debugLogAlways(className, "run", "", "", "thread completed");
  }

  public void stopNFAgent() {
    PipelineManager.stopPipelines();
  }

}
