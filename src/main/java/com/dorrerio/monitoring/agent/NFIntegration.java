/*
 * Runs an embedded JRuby agent on its own thread. The constructor resolves the monitor home and
 * reads two script paths from sys/nf.properties. run() marks the pipeline as running, sends
 * console output to a log file, prepares a ScriptingContainer and runs the env script and then the
 * runner script. stopNFAgent(), called from another thread, sets a volatile flag, stops the
 * pipelines and terminates the container, while run() checks the same flag before it starts any
 * script.
 */
package com.dorrerio.monitoring.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Properties;

import monitor.common.CmonLog;
import monitor.common.PipelineManager;

import org.jruby.embed.LocalContextScope;
import org.jruby.embed.LocalVariableBehavior;
import org.jruby.embed.ScriptingContainer;

public class NFIntegration extends Thread 
{
  private static final String className = "NFIntegration";

  private String nfRunner;
  private String nfEnv;
  private String cavMonHome;

  private CmonLog cmonLog;
  // Instance of the jruby container
  private volatile ScriptingContainer container;
  // Set once stopNFAgent() is called, so run() does not start the scripts afterwards
  private volatile boolean stopRequested = false;

  public NFIntegration(CmonLog cmonLog) 
  {
    super(className);

    this.cmonLog = cmonLog;

    // This reads a JVM system property, not an environment variable; the fallback is written back
    // so that later readers see the same home.
    cavMonHome = System.getProperty("CAV_MON_HOME");
    if(cavMonHome == null) 
    {
      // CAV_MON_HOME is not set, so fall back to the default path
      // /home/dorrerio/monitors
      cavMonHome = "/home/dorrerio/monitors";
      System.setProperty("CAV_MON_HOME", cavMonHome);
    }

    String fileName = cavMonHome + "/sys/nf.properties";
    try (FileInputStream inputStream = new FileInputStream(new File(fileName)))
    {
      Properties prop = new Properties();
      prop.load(inputStream);

      // A missing key gives a path ending in "/null". If the file can't be read, both paths stay
      // null, so run() fails when it opens them and logs that at its outer catch.
      nfRunner = cavMonHome + "/" + prop.getProperty("nfRunner");
      nfEnv = cavMonHome + "/" + prop.getProperty("nfEnv");
    } catch(Exception e) 
    {
      cmonLog.stackTraceLog( className, "Constructor", "", "", "Error loading nf.properties", e);
    }
  }

  public void run() 
  {
    try 
    {
      // The pipeline is marked as running before any setup, so a stop that arrives during setup
      // still has pipelines to stop.
      PipelineManager.setRunning(); // Setting running

      String nfVendorDir = cavMonHome + "/nf/nfagent/vendor/jruby";
      String nfDir = cavMonHome + "/nf/nfagent";
      String nfConfigDir = nfDir + "/config";

      // Redirect stdout and stderr to log file
      try 
      {
        String consoleLogName = nfDir + "/logs/nfagent-console.log";
        new File(nfDir + "/logs").mkdirs(); // In case it does not exists
        // The log is opened in append mode and the PrintStream flushes automatically. The redirect
        // is JVM-wide, so output from every thread goes to this file, and the stream stays open
        // for the life of the process.
        FileOutputStream consoleLogStream = new FileOutputStream(consoleLogName, true);
        PrintStream ps = new PrintStream(consoleLogStream, true);
        System.setOut(ps);
        System.setErr(ps);
      } catch(Exception e) 
      {
        cmonLog.stackTraceLog( className, "run", "", "", "Error redirecting stdout/stderr", e);
      }

      // These properties must be set before the container below is created, so that its runtime
      // picks up the bundled JRuby home and the settings paths.
      System.setProperty("jruby.home", nfVendorDir);
      System.setProperty("jruby.compile.mode", "JIT");

      System.setProperty("ls.path.home", nfDir);
      System.setProperty("ls.path.settings", nfConfigDir);

      // Create the jruby container
      container = new ScriptingContainer(LocalContextScope.SINGLETHREAD, LocalVariableBehavior.PERSISTENT);

      // Set home and path in global
      Map<String, String> env = container.getEnvironment();

      // The process environment is copied first and the two homes are put after it, so
      // CAV_MON_HOME and LS_HOME override any inherited values.
      env.putAll(System.getenv());
      env.put("CAV_MON_HOME", cavMonHome);
      env.put("LS_HOME", nfDir);
      if(env.get("PATH") == null) 
      {
        String path = "";
      }
      container.setEnvironment(env);

      container.setCurrentDirectory(nfDir);

      // The scripts see ARGV as ["--path.settings", configDir].
      container.put("ARGV", new String[]{"--path.settings", nfConfigDir});

      // A stop may come in before the container field is set, and stopNFAgent() would then have
      // nothing to terminate, so the flag is checked here after creation.
      if(stopRequested)
      {
        container.terminate();
        return;
      }

      // Run the env script, then the runner script
      try (FileInputStream nfEnvInputStream = new FileInputStream(nfEnv);
           FileInputStream nfRunnerInputStream = new FileInputStream(nfRunner)) 
      {
        // Both scripts run in the same container and in order. runScriptlet blocks, so this thread
        // stays alive for as long as the runner script runs.
        container.runScriptlet(nfEnvInputStream, nfEnv);
        container.runScriptlet(nfRunnerInputStream, nfRunner);
      }
    } catch (Exception e) 
    {
      // Any failure, including a null or missing script path, is logged here and the thread ends
      // without retrying.
      cmonLog.stackTraceLog( className, "run", "", "", "Exception while starting NetForest Agent", e);
    }
  }

  /**
   * The flag is set first so that run() sees it even if the container isn't created yet. If the
   * container is still null, run() terminates it itself after creating it.
   */
  public void stopNFAgent()
  {
    try
    {
      // stop nf agent pipeline here    
      stopRequested = true;

      PipelineManager.stopPipelines();

      if(container != null)
        container.terminate();

    } catch(Exception e)
    {
      cmonLog.stackTraceLog( className, "stopNFAgent", "", "", "Error stopping NetForest Agent", e);
    }
  }
}
