/*
 * Runs an embedded JRuby agent on its own thread. The constructor resolves the monitor home
 * directory and reads the env and runner script paths from a properties file under it. run() then
 * redirects the process's stdout and stderr into a console log, sets the JRuby and settings-path
 * system properties, builds a scripting container and evaluates the env script before the runner
 * script. stopNFAgent() stops pipelines through PipelineManager and then terminates the container
 * that run() created; the container field is volatile so the stopping thread sees it.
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

public class NFIntegration extends Thread {

  /**
   * Doubles as the thread name and as the class tag in every log call.
   */
  private static final String className = NFIntegration.class.getSimpleName();

  private String nfRunner;
  private String nfEnv;
  private String cavMonHome;
  private CmonLog cmonLog;
  /**
   * Assigned only inside run(), so it is still null if stopNFAgent() is called before run()
   * reaches container creation.
   */
  private volatile ScriptingContainer container;

  public NFIntegration(CmonLog cmonLog) {
    super(className);
    this.cmonLog = cmonLog;
    cavMonHome = System.getProperty("CAV_MON_HOME");
    
    // When the property is unset, a fixed default home is used and written back as a system
    // property so later readers of CAV_MON_HOME in this JVM get the same value.
    if (cavMonHome == null) {
      cavMonHome = "/home/dorrerio/monitors";
      System.setProperty("CAV_MON_HOME", cavMonHome);
    }
    
    String nfEnvConfig = cavMonHome + "/sys/nf.properties";
    try (FileInputStream fis = new FileInputStream(new File(nfEnvConfig))) {
      Properties props = new Properties();
      props.load(fis);
      // Both script paths are relative to the home directory; if loading fails, both fields stay
      // null and run() only logs the failure when it tries to open them.
      nfRunner = cavMonHome + "/" + props.getProperty("nfRunner");
      nfEnv = cavMonHome + "/" + props.getProperty("nfEnv");
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "Constructor", "", "", "Error loading nf.properties", ex);
    }
  }

  @Override
  public void run() {
    try {
      PipelineManager.setRunning();
      String nfAgentHome = cavMonHome + "/nf/nfagent/vendor/jruby";
      String nfDir = cavMonHome + "/nf/nfagent";
      String configDir = nfDir + "/config";

      // Redirect stdout and stderr to console logs
      try {
        String consoleLogPath = nfDir + "/logs/nfagent-console.log";
        new File(nfDir + "/logs").mkdirs();
        // Opened in append mode with autoflush; it replaces System.out and System.err for the
        // whole JVM, not just this thread.
        FileOutputStream fos = new FileOutputStream(consoleLogPath, true);
        PrintStream stream = new PrintStream(fos, true);
        System.setOut(stream);
        System.setErr(stream);
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "run", "", "", "Error redirecting stdout/stderr", e);
      }

      System.setProperty("jruby.home", nfAgentHome);
      System.setProperty("jruby.compile.mode", "JIT");
      System.setProperty("ls.path.home", nfDir);
      System.setProperty("ls.path.settings", configDir);

      // PERSISTENT keeps local variables between evaluations, so the env script and the runner
      // share one runtime state.
      container = new ScriptingContainer(LocalContextScope.SINGLETHREAD, LocalVariableBehavior.PERSISTENT);
      Map env = container.getEnvironment();
      // The process environment is copied first so the two puts below override CAV_MON_HOME and
      // LS_HOME.
      env.putAll(System.getenv());
      env.put("CAV_MON_HOME", cavMonHome);
      env.put("LS_HOME", nfDir);
      
      if((String)env.get("PATH") == null) {
        String path1 = "";
      }
      
      container.setEnvironment(env);
      container.setCurrentDirectory(nfDir);
      // The settings directory reaches the runner as its command-line arguments.
      container.put("ARGV", new String[]{"--path.settings", configDir});

      try (FileInputStream envInput = new FileInputStream(nfEnv);
              FileInputStream runInput = new FileInputStream(nfRunner)) {
        // The env script is evaluated before the runner, and runScriptlet blocks, so this thread
        // stays busy for as long as the runner runs.
        container.runScriptlet(envInput, nfEnv);
        container.runScriptlet(runInput, nfRunner);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Exception while starting NetForest Agent", e);
    }
  }

  public void stopNFAgent() {
    try {
      // Pipelines are stopped before the Ruby runtime is terminated.
      PipelineManager.stopPipelines();
      if (container != null) container.terminate();
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "stopNFAgent", "", "", "Error stopping NetForest Agent", e);
    }
  }
}
