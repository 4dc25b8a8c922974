/*
 * Samples the CPU load percentage of a Windows machine by running wmic, either locally or against
 * the node named by the server option when a version option is given, and writes one formatted
 * value per sample to the client output stream. Settings come from a Server, a MonitorExecutor or
 * command-line arguments. startMonitor parses the stored argument string and then calls runOnce.
 * runOnce builds the command once and loops until the test ends: runCommand stores an averaged
 * result in a CpuStatsModel, and printData formats and sends it. Failed samples go through the
 * inherited retry counter instead of being printed.
 */
package com.dorrerio.monitoring.windows.cpu_load;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/***
 * This class is used to fetch a local or remote windows system's CPU usage
 */

public class cm_windows_cpu_load_info extends cm_generic_monitor{

  /**
   * Holds the latest averaged load; runCommand writes it and printData reads it, and runOnce
   * creates a fresh one before its loop.
   */
  private CpuStatsModel cpuStatsModelOBJ = null;

  /**
   * Target node for wmic, taken from the monitor parameters and replaced by -R when given.
   */
  private String serverIP = null;
  /**
   * Vector name written before the value in vector-style output, replaced by -X when given.
   */
  private String hierarchy =null;
  /**
   * Set only by -V; when non-null it selects both the remote /node: command form and the
   * "0:name|value" output form.
   */
  private String version = null;
  /**
   * Raw argument string that startMonitor splits and hands to parseOption.
   */
  String cmdArguMent = null;

  /**
   * Constructor taking the monitor parameters from a Server
   * @param ndServer
   */
  public cm_windows_cpu_load_info (Server ndServer) { 
    className = "cm_windows_cpu_load_info";
    debugLogfileName = "cm_windows_cpu_load_info_debug";
    errorLogfileName = "cm_windows_cpu_load_info_error";
    server = ndServer;
    configureLogsAndParam(ndServer.monParameters);
    outToClient = ndServer.outTOClient;
    // Arguments are only stored here and parsed later by startMonitor, so -R and -X there replace
    // the server name and vector name read below.
    cmdArguMent = ndServer.monParameters.cmdArgs;
    serverIP  = ndServer.monParameters.getCavMonServerName();
    hierarchy =ndServer.monParameters.getVectorName();
  }
  /**
   * Constructor taking the monitor parameters from a MonitorExecutor
   * @param monitorAgent
   */
  public cm_windows_cpu_load_info (MonitorExecutor monitorAgent) { 
    className = "cm_windows_cpu_load_info";
    debugLogfileName = "cm_windows_cpu_load_info_debug";
    errorLogfileName = "cm_windows_cpu_load_info_error";
    executor = monitorAgent;
    configureLogsAndParam(monitorAgent.getMonParameters());
    cmdArguMent = monitorAgent.getMonParameters().cmdArgs;
    serverIP  = monitorAgent.getMonParameters().getCavMonServerName();
    hierarchy =monitorAgent.getMonParameters().getVectorName() ;
  }

  /**
   * Used by main; with no parameters, the server, vector and version all come from the command
   * line.
   */
  public cm_windows_cpu_load_info () {
    className = "cm_windows_cpu_load_info";
    debugLogfileName = "cm_windows_cpu_load_info_debug";
    errorLogfileName = "cm_windows_cpu_load_info_error";
    configureLogsAndParam(null);
  }

 //Overridden method
	/*  Option	Description
    -V, -version CavMon version
    -i interval  Minimum monitoring interval
    -D debugLevel
    -r maxRetryCount
    -R CavMon Server Name
    -X Vector prefix*/

  @Override
  public boolean parseOption(String[] args)
	  {
	    // Reads the options listed above with GNU getopt; any exception, such as a non-numeric -D
	    // value, logs ERR_E270 and returns false so the caller does not start sampling.
	    if (cmonLog.debugLevel > 0)
	    	cmonLog.debugLog(className, "parseOption","", "", "Method Called." + args.length);
	    try
	    {
	      boolean intervalSet = false, retrySet = false, cavMonServerSet = false, vecPrefixSet = false,
	        versionSet = false, debugSet = false;
	 
	      LongOpt longOpts[] = new LongOpt[6];
	 
	      longOpts[0] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
	      longOpts[1] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
	      longOpts[2] = new LongOpt("maxRetryCount", LongOpt.REQUIRED_ARGUMENT, null, 'r');
	      longOpts[3] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 'R');
	      longOpts[4] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
	      longOpts[5] = new LongOpt("version", LongOpt.REQUIRED_ARGUMENT, null, 'V');
	      
	      // Each letter followed by a colon needs an argument, matching the long options above.
	      Getopt g = new Getopt(className, args, "i:r:X:V:R:D:", longOpts);
	      g.setOpterr(false); // We'll do our own error handling
	 
	      int code;
	      String arg;
	 
	      while ((code = g.getopt()) != -1)
	      {
	        switch (code)
	        {
	          case 'D':
	            arg = getAndCheckOptArg(debugSet, code, g);
	            // The cast to byte wraps values outside -128..127; for example 300 becomes 44.
	            cmonLog.debugLevel = (byte)(Integer.parseInt(arg));
	 
	            if (cmonLog.debugLevel >= CmonLog.INFO)
	            	  cmonLog.debugLog(className, "parseOption", "", "", "Debug = " + cmonLog.debugLevel);
	 
	            debugSet = true;
	            break;
	 
	          case 'i':
	            arg = getAndCheckOptArg(intervalSet, code, g);
	            if (cmonLog.debugLevel >= CmonLog.INFO)
	          	  cmonLog.debugLog(className, "parseOption", "", "", "Interval = " + interval);
	 
	            intervalSet = true;
	            interval = cmonUtils.ValidateInterval(arg);
	            break;


	          case 'R':
	            serverIP = getAndCheckOptArg(cavMonServerSet, code, g);
	            if (cmonLog.debugLevel >= CmonLog.INFO)
	              cmonLog.debugLog(className, "parseOption", "", "", "Server to fetch CPU - " + serverIP);
	            
	            cavMonServerSet = true;
	            break;
	            
	          case 'r':
	        	  arg = getAndCheckOptArg(retrySet, code, g);
	            if (cmonLog.debugLevel >= CmonLog.INFO)
	          	  cmonLog.debugLog(className, "parseOption", "", "", "setting the retry count = " + arg);
	 
	            try
	            {
	            	maxRetryConnection = Integer.parseInt(arg);
	            }
	            catch (NumberFormatException e) 
	            { 
	            	// A non-numeric retry count falls back to 60 and is reported, but parsing
	            	// continues with the next option.
	            	maxRetryConnection = 60;
	            	Utils.logErrorMsg(className, outToClient, "ERR_RETRY_COUNT_PARSE", "Error parsing retry count", executor, cmonLog);
	            	
	                if (cmonLog.debugLevel >= CmonLog.INFO)
	                	cmonLog.debugLog(className, "parseOption", "", "", "Max Retry Count = "+ maxRetryConnection +"" + " is not a number hence setting default value = " +  maxRetryConnection);
	            }
	            
	            // Negative counts also become 60, so "-r -5" yields 60 while "-r 0" stays 0.
	            if (maxRetryConnection < 0)
	            	maxRetryConnection = 60;
	            
	            retrySet = true;
	            break;
	          case 'V':
	            version = getAndCheckOptArg(versionSet, code, g);
	            if (cmonLog.debugLevel >= CmonLog.INFO)
	              cmonLog.debugLog(className, "parseOption", "", "", "Version - " + version);
	            
	            versionSet = true;
	            break;
	          case 'X':
	            hierarchy = getAndCheckOptArg(vecPrefixSet, code, g);
	            if (cmonLog.debugLevel >= CmonLog.INFO)
	              cmonLog.debugLog(className, "parseOption", "", "", "Hierarchy - " + hierarchy);
	            vecPrefixSet = true;
	            break;
	 
	          // With error printing off, getopt returns '?' for an unknown option or a missing
	          // argument, and such input is skipped rather than failing the parse.
	          case '?':
	            if (cmonLog.debugLevel >= CmonLog.INFO)
	            	  cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
	            break;
	          default:
	            break;
	        }
	      }
	      return true;
	    }
	    catch(Exception e)
	    {
	      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
	      return false;
	    }
	  }
  
	@Override
	public void startMonitor() {
		try {
			if (cmonLog.debugLevel > 0)
				cmonLog.debugLog(className, "startMonitor", "", "", "Method called.");

			// A failed parse closes the monitor without taking any sample.
			if (parseOption(cmonUtils.convertStringTOStringArray(cmdArguMent))) {
				runOnce();
			} else {
				closeMonitor((byte) 0);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", e);
			closeMonitor((byte) 0);
		}
	}


	@Override
	public void runOnce() {
		if (cmonLog.debugLevel > 0) {
			cmonLog.debugLog(className, "runOnce", "", "", "method called");
		}
		try {
			// The command is built once before the loop; an unusable node name throws here and
			// ends in ERR_E277 and closeMonitor below.
			StringBuilder command = new StringBuilder();
			createCommand(command);
			cpuStatsModelOBJ = new CpuStatsModel();
			
			long currentTime ;
			long lastSamplingTime = -1;
			boolean commandStatusfalg;
			while (!isTestOver()) {
				// Taken before the command runs and passed to both the sleep and the retry check
				// as this sample's start time.
				currentTime = System.currentTimeMillis();


				commandStatusfalg = runCommand(command);
				if (cmonLog.debugLevel > 0) {
					cmonLog.debugLog(className, "runOnce", "", "", "commandStatusfalg is " + commandStatusfalg);
				}

				// if command has been executed successfully
				if (commandStatusfalg) {
					// A success resets the consecutive-failure counter used by
					// checkAndUpdateRetryCount.
					currRetry = 0;
					printData();
					sleepForInterval(currentTime, interval);
				} else if (!checkAndUpdateRetryCount("Unable to execute command or got Bad Response. Will retry in next sample.", (byte) 1, currentTime, interval)) {
					// When the retry check gives up, runOnce returns here without calling
					// closeMonitor itself.
					return;
				}
			}
			// Reached only when isTestOver reports the end of the test.
			closeMonitor((byte) 0);

		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
			  cmonLog.stackTraceLog(className, "runOnce","","", "Exception - ", e);
			closeMonitor();
		}
	}

	private void printData() {
		try {
			// Without -V the line holds only the formatted load; with -V it is "0:", the vector
			// name, a bar and the load, e.g. 0:Host1|17 before formatting.
			StringBuilder strBuild = new StringBuilder();
			
				// in case of normal we have just value 
				if(version == null )
					{
						strBuild.append(Utils.fmtDouble(cpuStatsModelOBJ.getCpuLoadPercentage()));
					}
					else{
						// in case of vector we have value in format of 0:vector name|value
						strBuild.append("0:").append(hierarchy).append("|").append(Utils.fmtDouble(cpuStatsModelOBJ.getCpuLoadPercentage()));
					}
			
			// Each sample is sent as one newline-terminated line.
			strBuild.append("\n");
			 if(cmonLog.debugLevel > 0 )
				  cmonLog.debugLog(className, "printData", "", "", "Sending output to NS/ND = " + strBuild);
			sendData(strBuild.toString());

		} catch (Exception e) {
			  cmonLog.stackTraceLog(className, "printResult","","", "Exception in writing data to output stream: ", e);
			// Any failure while building or sending the line closes the monitor.
			closeMonitor();
		}
	}

	private void createCommand(StringBuilder cmdBuilder) {
		// The result is "wmic cpu get loadpercentage " locally or "wmic /node:"host" cpu get
		// loadpercentage " with -V.
		cmdBuilder.append("wmic");
		//check wheather passed thr version or remote server ip
		//  if version is remote server hence we have to fetch CPU from remote server else fetch CPU from local Server
		if(version != null)
		{
			// Rejects names that would split or break out of the quoted /node: argument, since
			// exec splits the command string on whitespace.
			if (!isPlainNodeName(serverIP))
				throw new IllegalArgumentException("Invalid server name for wmic node: " + serverIP);
			cmdBuilder.append(" /node:" + "\""+serverIP+"\"");
		}

		cmdBuilder.append(" cpu get loadpercentage ");
		if (cmonLog.debugLevel > 0)
		  cmonLog.debugLog(className, "createCommand", "", "", "Running command = " + cmdBuilder);

	}
	// a node name must stay a single quoted wmic argument
	private static boolean isPlainNodeName(String name) {
		// A null name is accepted here.
		if (name == null)
			return true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '"' || Character.isWhitespace(c) || Character.isISOControl(c))
				return false;
		}
		return true;
	}

	// function runs command from cmd
	// read commnad response and parse it 
	@SuppressWarnings("null")
	private boolean runCommand(StringBuilder command) {
		if (cmonLog.debugLevel > 1)
		  cmonLog.debugLog(className, "runCommand", "", "", "method start to run the command.");

		Process process = null;
		BufferedReader out = null;
		BufferedReader err = null;
		// Starts empty, so any non-empty stderr text collected below marks the run as failed.
		String line = "";

		try {
			process = Runtime.getRuntime().exec(command.toString());
			//getting stream for reading command response
			out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// getting error stream to check if any error come while running command 
			err = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			// variable to keep count of number of sample 
			int countLocal = 0 ;
			// sumTotal to keep sum od cpu usage value 
			int sumTotal = 0;
			String readLine = "";
			//check if got any error or not if any error then print will command output

			while ((readLine = err.readLine()) != null) {
				// if line is empty then continue the loop
				if(readLine.isEmpty())
					continue;

				// keep the error data
				line += " " + readLine ; 
			}
			// if line variable contain any error then print the error in error file
			if(line.length() > 0)
			{
				// Any stderr output fails the sample even if stdout holds values, and stdout is
				// then not read.
				Utils.logErrorMsg(className, outToClient, "ERR_E277" , line, executor, cmonLog);
				return false;
			}

			// sum every numeric line of the output to average them
			while ((line = out.readLine()) != null) {
				line = line.trim();
				// Only all-digit lines count, which skips the header and blank lines; each
				// remaining line is one processor entry's load, and they are averaged.
				if (line.matches("\\d+")) {
					try {
						sumTotal += Integer.parseInt(line);
						countLocal++;
					} catch (Exception e) {
						cmonLog.errorLog(className, "runCommand", "", "", 
							"Error in parsing command output =" + line + " hence returing to execute command again.");
						return false;
					}
				}
			}
			// No numeric line at all means no sample this round.
			if (countLocal > 0) {
				// Integer division truncates before the value is stored as a double: loads 10 and
				// 25 give 35/2 = 17.
				cpuStatsModelOBJ.setCpuLoadPercentage(sumTotal/countLocal);
				return true;
			} else {
				cmonLog.errorLog(className, "runCommand", "", "","No numeric values found in command output.");
				return false;

			}

		} catch (Exception e) {
			  cmonLog.stackTraceLog(className, "runCommand","","", "Exception in running command.",e);
			closeOpenStream(out, err, process);
			Utils.logErrorMsg(className, outToClient, "ERR_E277", "Error occured while executing the cmd or while parsing the data.", executor, cmonLog);
			return false;
		}finally {
			// Runs on every path, including the early returns, so each sample's process is
			// released and its streams closed.
			CmonUtils.closeResource(new Object[]{cmonLog, process});
			closeOpenStream(out, err, process);
		}
	}

	/**
	 * Closes both readers and then destroys the process; an exception is logged rather than
	 * thrown, so cleanup never fails the caller.
	 */
	private void closeOpenStream(BufferedReader out, BufferedReader err, Process process) {
		if (cmonLog.debugLevel > 1)
		  cmonLog.debugLog(className, "closeOpenStream", "", "", "method called.");

		try {
			if (out != null)
				out.close();

			if (err != null)
				err.close();

			if (process != null)
				process.destroy();

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "closeOpenStream","","", "Exception in closing stream  = ", e);
		}
	}

	@Override
	public void usage(String msg) {
		// Reports the message as a critical event and then closes the monitor.
		logEvent("Critical", "Error:" + msg);
		closeMonitor((byte) 0);
	}

	public static void main(String[] args)
	  {
	        // Standalone entry point that writes samples to standard output and takes every
	        // setting from args.
	        cm_windows_cpu_load_info mon = new cm_windows_cpu_load_info();
	        mon.isFromMain = true;
	        mon.outToClient = new DataOutputStream(System.out);
	        
	        if(mon.parseOption(args))
	          mon.runOnce();
	   }
}
