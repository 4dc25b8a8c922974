/*
 * Command-line tool that installs, upgrades, starts, stops, restarts and reports on a monitoring
 * agent that runs as the CavMonAgent service. main builds the object, parseAndSetOption reads the
 * operation word and options into fields, setJSLName may replace the service wrapper name from a
 * properties file, and runCommandByOperation dispatches to the matching routine. Each external
 * step goes through runCmd, which launches a process and leaves it in the shared child field, with
 * its command text in strCmdWithArgs, for callers to wait on or log. usage() ends the JVM with
 * status 1 whenever the arguments are rejected.
 */
package com.dorrerio.monitoring.windows.installer;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Per-run state lives in instance fields, while CAV_MON_HOME and JSL_NAME are static and are set
 * once per run before any command that uses them is built.
 */
public class InstallCmon 
{

  	private static String className = "InstallCmon";
  	/**
  	 * Root folder for the package, etc, sys and bin paths; the constructor fills it from the
  	 * CAV_MON_HOME system property or, failing that, from a fixed default chosen by operating
  	 * system.
  	 */
  	private static String CAV_MON_HOME = "";
	/**
	 * Executable under CAV_MON_HOME/sys that is run with -install to register the service;
	 * setJSLName may replace it with a value from cmon.properties.
	 */
	private static String JSL_NAME = "CavMonAgent.exe";
  	private CmonLog cmonLog = null;
  	private CmonConfig cmonConfig = null;
  	private CmonUtils cmonUtils = null; 
  	private static final String UPGRADE_CMON = "upgrade";
  	private static final String INSTALL_CMON = "install";
  	private static final String START_CMON = "start";
  	private static final String STOP_CMON = "stop";
  	private static final String RESTART_CMON = "restart";
  	private static final String SHOW_VERSION = "version";
  	private static final String SHOW_CMON = "show";
  	private static final String STATUS = "status";

  	
  	/**
  	 * Status codes returned by the step methods; callers compare only against SUCCESS, so any
  	 * other value counts as failure.
  	 */
  	private static final int FAIL = -1;
  	private static final int SUCCESS = 1;

	/**
	 * Zip name given with -p, resolved relative to CAV_MON_HOME; it stays empty for operations
	 * that take no package.
	 */
	private String strPackageName = "";  
	private String strOperationName = "";
	/**
	 * Last process launched by runCmd; installCMONPkg and chkCScriptAndCopy call waitFor on it
	 * right after a step, so it must still refer to that step's process.
	 */
	private Process child = null;
	/**
	 * Text of the last command built, reused in the error message when runCmdAndChkStatus catches
	 * an exception.
	 */
	private String strCmdWithArgs = "";

	/**
	 * Sets up logging into the logs folder first, because every later method writes through
	 * cmonLog and cmonUtils, and then settles the home folder before anything builds a path from
	 * it.
	 */
	public InstallCmon()
	{
		cmonConfig = new CmonConfig(); 
		cmonConfig.addConfigParam("logFilePath", "logs");
		cmonLog = new CmonLog("cmon_installation_debug.log", "cmon_installation_error.log", cmonConfig);
		cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);

		// Read from JVM system properties, not environment variables, so it has to be passed as
		// -DCAV_MON_HOME=... on the java command line.
		CAV_MON_HOME = System.getProperty("CAV_MON_HOME");

		// If CAV_MON_HOME not set than use default values
		if(CAV_MON_HOME == null || (CAV_MON_HOME.equals("")))
		{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "InstallCmon", "",  "", "CAV_MON_HOME not set using default value.");
	  		
			if (System.getProperty("os.name").trim().toLowerCase().startsWith("win"))
	  			CAV_MON_HOME = "C:\\opt\\cavisson\\monitors";
	  		else
	  			CAV_MON_HOME = "/home/dorrerio/monitors";
		}

		// Initially enable debugFlag.
		cmonConfig.addConfigParam("debugFlag", "on");

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "InstallCmon", "",  "", "CAV_MON_HOME = " + CAV_MON_HOME);
	}

	/*
	  isDuplicate - already this option has been set flag
	  opt - current option character
	  getopt - parser holding the option argument
	 */
	private String getAndCheckOptArg(boolean isDuplicate, int opt, Getopt getopt)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getAndCheckOptArg", "",  "", "Method called. opt = " + opt);
	  
		if (isDuplicate)
		{
			usage("Duplicate " + opt + " option.");
		}

		String optarg = getopt.getOptarg();
	    // With "p:" getopt takes the next word as the value even when it is an option, so "-p -D"
	    // gives "-D" here and is rejected.
	    if(optarg == null || optarg.startsWith("-"))
	      usage("Invalid option argument - " + optarg + ", for option " + opt);

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getAndCheckOptArg", "",  "", "Argument for option " + opt + " is " + optarg);

		return optarg;
	}

  	/**
  	 * Takes args[0] as the operation name; only install and upgrade then scan options, and for
  	 * them -p is required. Any exception raised while parsing is passed to showErrorAndExit.
  	 */
  	private void parseAndSetOption(String[] args)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "parseAndSetOption", "",  "", "Method Started.");

	    try 
        {
			strOperationName = args[0];

			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "parseAndSetOption", "",  "", "Operation Name = " + strOperationName);
			
			if(strOperationName.equals(UPGRADE_CMON) || strOperationName.equals(INSTALL_CMON))
			{
				boolean hasP = false;
				// The whole array is given to Getopt, operation word included; that word is not an
				// option, so it produces no case below. 'p' needs a value and 'D' takes none.
				Getopt getopt = new Getopt(className, args, "p:D");
				int opt;
				
				while ((opt = getopt.getopt()) != -1) 
		        {				                             
					// Any other code, such as the one returned for an unknown option, matches no
					// case and is ignored.
					switch(opt)
					{
						case 112:   // 'p'
							strPackageName = getAndCheckOptArg(hasP, opt, getopt);
							hasP = true;
									
							if(cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parseAndSetOption", "",  "", "CMON package name = " + strPackageName);
						break;

						case 68:    // 'D'     
							// This repeats the value the constructor already set, so -D does not
							// change the current flow.
							cmonConfig.addConfigParam("debugFlag", "on");
							if(cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, "parseOption", "",  "", "Setting the debug on");
						break;	
					}
				}

				// Package name option is madatory, if not there than abort.
				if(!hasP)
				{
					usage("Mandatory option [-p] is missing");	
				}
			}
			else if(strOperationName.equals(START_CMON) || strOperationName.equals(STOP_CMON))
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseAndSetOption", "",  "", "CMON package name is not required for this operation = " + strOperationName);
			}
			else if(strOperationName.equals(RESTART_CMON))
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseAndSetOption", "",  "", "CMON package name is not required for this operation = " + strOperationName);
			}
			else if(strOperationName.equals(SHOW_VERSION))
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "parseAndSetOption", "",  "", "CMON package name is not required for this operation = " + strOperationName);
			}
	      	else if (strOperationName.equals(SHOW_CMON) || strOperationName.equals(STATUS))
	      	{
	        	if(cmonLog.debugLevel >= CmonLog.INFO)
		          cmonLog.debugLog(className, "parseAndSetOption", "",  "", "CMON package name is not required for this operation = " + strOperationName);
	      	}
			else
			{
				// Any other word is rejected here, before setJSLName and runCommandByOperation
				// run.
				cmonUtils.showErrorAndExit("Error: Invalid Option, Operation Name = " + strOperationName, null);
			}
	    }
	    catch (Exception e) 
	    {
			cmonUtils.showErrorAndExit("Error: Exception in parsing.", e);
	    } 
 	}

	/**
	 * Dispatches on strOperationName, which parseAndSetOption has already validated, and reports
	 * each outcome both on stdout and in the logs. A failed step is only reported and does not
	 * change the exit status. An unexpected exception in any branch goes to showErrorAndExit.
	 */
	private void runCommandByOperation()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "runCommandByOperation", "",  "", "Method Started. Operation Name = " + strOperationName);

		try 
        {
			if(strOperationName.equals(UPGRADE_CMON))
			{
				if(upgradeCMON() != SUCCESS)
				{
					System.out.println("Error: In upgrading of CMON package");
					cmonLog.errorLog(className, "runCommandByOperation", "",  "", "Error: In upgrading CMON package");
				}
				else
				{
					System.out.println("CMON upgraded successfully.");
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runCommandByOperation", "",  "", "cmon upgraded successfully.");
				}
			}
			else if(strOperationName.equals(INSTALL_CMON))
			{
				if(installCMONPkg() != SUCCESS)
				{
					System.out.println("Error: In installation of CMON package");
					cmonLog.errorLog(className, "runCommandByOperation", "",  "", "Error: In installation of CMON package");
				}
				else
				{
					System.out.println("CMON Installed successfully.");
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runCommandByOperation", "",  "", "cmon Installed successfully.");
				}
			}
			else if(strOperationName.equals(START_CMON))
			{
				if(startCMON() != SUCCESS)
				{
					System.out.println("Error: In starting CMON");
					cmonLog.errorLog(className, "runCommandByOperation", "",  "", "Error: In starting CMON.");
				}
				else
				{
					System.out.println("CMON started successfully.");
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runCommandByOperation", "",  "", "cmon started successfully.");
				}
			}
			else if(strOperationName.equals(STOP_CMON))
			{
				if(stopCMON() != SUCCESS)
				{
					System.out.println("Error: In stoping CMON");
					cmonLog.errorLog(className, "runCommandByOperation", "",  "", "Error: In stoping CMON.");
				}
				else
				{
					System.out.println("CMON stop successfully.");
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runCommandByOperation", "",  "", "cmon stop successfully.");
				}
			}
			else if(strOperationName.equals(RESTART_CMON))
			{
				// restart tries the start only when the stop was launched; a failed stop skips the
				// start.
				if(stopCMON() != SUCCESS)
				{
					System.out.println("Error: In stoping CMON");
					cmonLog.errorLog(className, "runCommandByOperation", "",  "", "Error: In stoping CMON.");
				}
				else
				{
					System.out.println("CMON stop successfully.");
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "runCommandByOperation", "",  "", "cmon stop successfully.");
					
					// Five-second pause between launching the stop and the start, since stopCMON
					// does not wait for net to finish.
					Thread.sleep(5000);

					if(startCMON() != SUCCESS)
					{
						System.out.println("Error: In starting CMON");
						cmonLog.errorLog(className, "runCommandByOperation", "",  "", "Error: In starting CMON.");
					}
					else
					{
						System.out.println("CMON started successfully.");
						if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runCommandByOperation", "",  "", "cmon started successfully.");
					}
				}
			}
			else if(strOperationName.equals(SHOW_VERSION))
			{
				// Reads CAV_MON_HOME/etc/version and prints it line by line, merging its VERSION
				// and BUILD lines.
				String cmdName = CAV_MON_HOME + "/etc/version";
				File f = new File(cmdName);	
			
		    	if(f.exists()) 
		    	{ 
					FileInputStream fstream = new FileInputStream(cmdName);

					BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
					String strLine = "";
					String strToken = "";

					//Read File Line By Line
					while ((strLine = br.readLine()) != null)   
					{
						// A VERSION line is held back, lowercased, and joined to the next BUILD
						// line: VERSION 5.2 followed by BUILD 7 prints "version 5.2 (build 7)". If
						// BUILD comes first, strToken is still empty and " (build 7)" is printed.
						// Other lines print unchanged.
						if(strLine.startsWith("VERSION"))
						{
							strToken = strLine.toLowerCase();
							continue;
						}
						else if(strLine.startsWith("BUILD"))
							strLine = strToken + " (" + strLine.toLowerCase() + ")";

						System.out.println (strLine);	
						
						if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runCommandByOperation", "",  "", "CMON version = " + strLine);	
					}	 
					br.close();
				}
				else
				{
					System.out.println ("CMON version is not available for this server.");	
						if(cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "runCommandByOperation", "",  "", "CMON version is not available for this server.");
				}
			}
	      	else if(strOperationName.equals(SHOW_CMON) || strOperationName.equals(STATUS))
	      	{
		        DataInputStream dis = null;
		        try 
		        {
		          // show and status both query the service through sc; genCmdWithArgs adds the
		          // CavMonCmd /C prefix on Windows.
		          String cmdName = "sc";
		          String cmdArgs = "query CavMonAgent";
		          strCmdWithArgs = genCmdWithArgs(cmdName, cmdArgs);

		          if(cmonLog.debugLevel >= CmonLog.INFO)
		            cmonLog.debugLog(className, "runCommandByOperation", "",  "", "Running command - " + strCmdWithArgs);

		          // The command is split into tokens by CmonUtils so exec receives separate
		          // arguments instead of one string.
		          ArrayList list = cmonUtils.getCommandTokensList(strCmdWithArgs);
		          String[] commandTokens = (String[]) list.toArray(new String[list.size()]);
		          child = Runtime.getRuntime().exec(commandTokens);
		          try
		          {
		            dis = new DataInputStream(child.getInputStream());
		          }
		          catch(Exception e)
		          {
		            cmonLog.stackTraceLog(className, "runCommandByOperation", "",  "", "Exception in creation of object of DataInputStream", e);
		          }

		          String data = null;
		          StringBuilder toString = new StringBuilder();
		          // Reads the child's standard output until it closes, then prints it as one block
		          // with a newline after each line.
		          while((data = dis.readLine()) != null)
		          {
		            toString.append(data).append("\n");
		          }
		          System.out.println(toString.toString());

		          if(cmonLog.debugLevel >= CmonLog.INFO)
		            cmonLog.debugLog(className, "runCommandByOperation", "",  "", "CMON show toString = " + toString.toString());
		        }
			    catch(UnsupportedOperationException ue)
		        {
			        cmonLog.stackTraceLog(className, "runCommandByOperation", "",  "", "Getting UnsupportedOperationException - ", ue);
			        return;
		        }
	      		catch(Exception e)
	      		{
	        		cmonLog.stackTraceLog(className, "runCommandByOperation", "",  "", "Getting Exception - ", e);
	        		return;
	      		}
	    	}
			else
			{
				cmonUtils.showErrorAndExit("Error: Invalid Option, Operation Name = " + strOperationName, null);
			}
	    }
	    catch (Exception e) 
	    {
			cmonUtils.showErrorAndExit("Error: Exception in runCommandByOperation().", e);
	    } 
 	}

	/**
	 * Launches net start CavMonAgent. SUCCESS means the process could be started, not that the
	 * service came up.
	 */
	private int startCMON()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "startCMON", "",  "", "Method called.");

		if(runCmdAndChkStatus("net", "start CavMonAgent") != SUCCESS)
			return FAIL;

		return SUCCESS;
	}

	/**
	 * Launches net stop CavMonAgent. As with startCMON, the result reflects only whether the
	 * process was launched.
	 */
	private int stopCMON()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "stopCMON", "",  "", "Method called.");

		if(runCmdAndChkStatus("net", "stop CavMonAgent") != SUCCESS)
			return FAIL;

		return SUCCESS;
	}

	// 1. Stop CMON
	// 2. unzip the package 
	// 3. Check for cscript.exe present or not?
	// 4. Start CMON
	private int upgradeCMON()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "upgradeCMON", "",  "", "Method called.");

		try 
        {
			if(stopCMON() != SUCCESS)
			{
				System.out.println("Error: In stoping CMON");
				cmonLog.errorLog(className, "upgradeCMON", "",  "", "Error: In stoping CMON.");
				return FAIL;
			}
			else
			{
				System.out.println("CMON stop successfully.");
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "upgradeCMON", "",  "", "cmon stop successfully.");
			}

			// Nothing waits for net stop, so this five-second pause is all that separates the stop
			// from the extraction.
			Thread.sleep(5000);
			//unzip the package
			String srcPath = CAV_MON_HOME + "/" + strPackageName;
			String dstPath = CAV_MON_HOME + "/";

			try
			{
				CmonUtils.unzipFile(srcPath, dstPath);
			}
			catch(Exception e)
			{
				System.out.println("Error: CMON package " + strPackageName + " extraction failed.");
				cmonLog.errorLog(className, "upgradeCMON", "",  "", "Error: CMON package " + strPackageName + " extraction failed.");
				// After a failed extraction the agent is started again so that it is not left
				// stopped, but the result is still FAIL.
				startCMON();
				return FAIL;
			}

			// Check for cscript.exe file and only for windows
			if(!chkCScriptAndCopy())
			{
				System.out.println("Error: In coping cscript.exe file.");
				cmonLog.errorLog(className, "upgradeCMON", "",  "", "Error: In coping cscript.exe file.");
				return FAIL;
			}
			
			// Second fixed pause before starting, so an upgrade sleeps ten seconds in all.
			Thread.sleep(5000);		
			if(startCMON() != SUCCESS)
			{
				System.out.println("Error: In starting CMON");
				cmonLog.errorLog(className, "upgradeCMON", "",  "", "Error: In starting CMON.");
				return FAIL;
			}
	    }
	    catch (Exception e) 
	    {
			System.out.println("Error: In upgrading CMON");
			cmonLog.errorLog(className, "upgradeCMON", "",  "", "Error: In upgrading CMON");
			return FAIL;
	    } 
		return SUCCESS;
	}

	// 1. unzip the package 
	// 2. Check for cscript.exe present or not?
	// 3. Install created cmon package as windows service on a windows agent
	// 4. Start CMON
	private int installCMONPkg()
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "installCMONPkg", "",  "", "Method called.");

		try 
        {
			//unzip the package
			String srcPath = CAV_MON_HOME + "/" + strPackageName;
			String dstPath = CAV_MON_HOME + "/";

			try
			{
				CmonUtils.unzipFile(srcPath, dstPath);
			}
			catch(Exception e)
			{
				System.out.println("Error: CMON package " + strPackageName + " extraction failed.");
				cmonLog.errorLog(className, "installCMONPkg", "",  "", "Error: CMON package " + strPackageName + " extraction failed.");
				return FAIL;
			}

			// Check for cscript.exe file and only for windows
			if(!chkCScriptAndCopy())
			{
				System.out.println("Error: In coping cscript.exe file.");
				cmonLog.errorLog(className, "installCMONPkg", "",  "", "Error: In coping cscript.exe file.");
				return FAIL;
			}

			// Install created cmon package as windows service on a windows agent
			if(installCMONAsService() != SUCCESS)
			{
				System.out.println("Error: In installing CMON as service.");
				cmonLog.errorLog(className, "installCMONPkg", "",  "", "Error: In installing CMON as service.");
				return FAIL;
			}
			// installCMONAsService only launches the installer, and child still refers to it, so
			// this blocks until registration ends before net start runs.
			child.waitFor();
			
			if(startCMON() != SUCCESS)
			{
				System.out.println("Error: In starting CMON");
				cmonLog.errorLog(className, "installCMONPkg", "",  "", "Error: In starting CMON.");
				return FAIL;
			}
	    }
	    catch (Exception e) 
	    {
			System.out.println("Error: In upgrading CMON");
			cmonLog.errorLog(className, "installCMONPkg", "",  "", "Error: In upgrading CMON");
			return FAIL;
	    } 
		return SUCCESS;
	}

	// Install created cmon package as windows service on a windows agent
    private int installCMONAsService()
    {
    	if(cmonLog.debugLevel >= CmonLog.INFO)
 	   		cmonLog.debugLog(className, "installCMONAsService", "",  "", "Method called.");

		if(runCmdAndChkStatus(CAV_MON_HOME + "/sys/" + JSL_NAME, "-install") != SUCCESS)
			return FAIL;
		
		return SUCCESS;
    }

	/**
	 * Adds stdout and error-log reporting on top of runCmd. The result reflects only whether the
	 * process was launched, and the exit value is not read. runCmd catches its own exceptions, so
	 * they arrive here as FAIL.
	 */
	private int runCmdAndChkStatus(String cmdName, String cmdArgs)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "runCmdAndChkStatus", "",  "", "Method called. commandName = " + cmdName + ", commandArgs = " + cmdArgs);

		try 
        {
			if(runCmd(cmdName, cmdArgs) != SUCCESS)
			{
				System.out.println("Error: Command " + cmdName + " " + cmdArgs + " execution error.");
				cmonLog.errorLog(className, "runCmdAndChkStatus", "",  "", "Error: In command execution. Command "  + cmdName + " " + cmdArgs);
				return FAIL;
			}
	    }
	    catch (Exception e) 
	    {
			System.out.println("Error: Command " + strCmdWithArgs + " execution error.");
			cmonLog.errorLog(className, "runCmdAndChkStatus", "",  "", "Error: In command execution. Command " + strCmdWithArgs);
			return FAIL;
	    } 

		return SUCCESS;
	}

	/**
	 * Makes sure CAV_MON_HOME/bin holds CavMonCScript.exe, a renamed copy of the system
	 * cscript.exe. Returns true on non-Windows systems and when the file already exists. Otherwise
	 * it returns false when either step fails to launch or an exception occurs.
	 */
	private boolean chkCScriptAndCopy() 
	{
    	if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "chkCScriptAndCopy", "",  "", "Method called.");
    	
    	try
    	{
    		boolean isSuccess = true;
    		
    		if (!System.getProperty("os.name").trim().toLowerCase().startsWith("win"))
    			return isSuccess;

    		String strCScriptFileName = CAV_MON_HOME + "/bin/CavMonCScript.exe";
    		if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "chkCScriptAndCopy", "",  "", "CScript name with path = " + strCScriptFileName);

			File f = new File(strCScriptFileName);
			if(!f.exists()) 
			{
			   // copy and rename are built-in shell commands, which genCmdWithArgs runs through
			   // the CavMonCmd /C prefix on Windows, the only platform that reaches this point.
			   String cmdName = "copy";
			   String cmdArgs = "C:\\Windows\\System32\\cscript.exe " + CAV_MON_HOME + "/bin/";
			   if(runCmd(cmdName, cmdArgs) != SUCCESS)
			   {
					System.out.println("Error: Command " + cmdName + " " + cmdArgs + " execution error.");
					cmonLog.errorLog(className, "chkCScriptAndCopy", "",  "", "Error: In command execution. Command "  + cmdName + " " + cmdArgs);
					isSuccess = false;
			   }
			   else
			   	child.waitFor();

			   // The rename is still tried when the copy failed to launch; isSuccess has already
			   // recorded that failure.
			   cmdName = "rename";
			   cmdArgs = CAV_MON_HOME + "/bin/cscript.exe CavMonCScript.exe";
			   if(runCmd(cmdName, cmdArgs) != SUCCESS)
			   {
				    System.out.println("Error: Command " + cmdName + " " + cmdArgs + " execution error.");
					cmonLog.errorLog(className, "chkCScriptAndCopy", "",  "", "Error: In command execution. Command "  + cmdName + " " + cmdArgs);
					isSuccess = false;
			   }	
			}							
			else
			{
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "chkCScriptAndCopy", "",  "", "CScript file already there.");
			}

    		return isSuccess;
    	}
    	catch(Exception e)
    	{
    		cmonLog.stackTraceLog(className, "chkCScriptAndCopy", "",  "", "Exception in chkCScriptAndCopy() - ", e);
    		return false;
    	}
	}

	/**
	 * Joins the name and arguments with one space. On Windows, "net" and "start CavMonAgent"
	 * become "CavMonCmd /C net start CavMonAgent"; elsewhere they become "net start CavMonAgent".
	 */
	private String genCmdWithArgs(String cmdName, String cmdArgs)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "genCmdWithArgs", "",  "", "Method called.");

		String commandToRun = cmdName + " " + cmdArgs;

		// On windows the command is run through the CavMonCmd interpreter
		if(System.getProperty("os.name").trim().toLowerCase().startsWith("win"))
		{
			commandToRun = "CavMonCmd /C " + commandToRun;
		}

		return commandToRun;
	}

	/**
	 * Builds the command, splits it into tokens and starts it without waiting. It leaves the
	 * process in child and the text in strCmdWithArgs for the caller, and returns FAIL only when
	 * building or exec throws, for example when the program cannot be found.
	 */
	private int runCmd(String cmdName, String cmdArgs)
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "runCmd", "",  "", "Method called. command name = " + cmdName + ", command args = " + cmdArgs);

		try
		{
			strCmdWithArgs = genCmdWithArgs(cmdName, cmdArgs);

			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "runCmd", "",  "", "Running command - " + strCmdWithArgs);

			ArrayList list = cmonUtils.getCommandTokensList(strCmdWithArgs);
	 	 	String[] commandTokens = (String[]) list.toArray(new String[list.size()]);
			child = Runtime.getRuntime().exec(commandTokens);			
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "runCmd", "",  "", "Exception in running command. command = " + strCmdWithArgs, e);
			return FAIL;
		}
		return SUCCESS;
	}

	/**
	 * Maps the exit value of a finished process to SUCCESS for 0 and FAIL for anything else.
	 * exitValue does not wait: for a process that is still running it throws
	 * IllegalThreadStateException, which lands in the catch and also gives FAIL. The parameter
	 * hides the child field.
	 */
	private int checkIfCmdSucess(Process child, String command)
	{
		try
		{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "checkIfCmdSucess", "",  "", "Waiting for child.exitValue(). command is = " + command);

			int count = 0;
			int exitVal = child.exitValue();
			if(exitVal == 0)
			{
				return SUCCESS;
			}

			cmonLog.errorLog(className, "checkIfCmdSucess", "",  "", "Command execution error. Exit value = " + exitVal);
			return FAIL;
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "checkIfCmdSucess", "",  "", "Exception in checking command successfully over", e);
			return FAIL;
		}
	}

	// Setting JSL_NAME from cmon.properties
	// This is used when installing CMON as service
    private void setJSLName()
    {
    	if(cmonLog.debugLevel >= CmonLog.INFO)
      		cmonLog.debugLog(className, "setJSLName", "", "", "Method Called.");

    	try
      	{
	      	Properties properties = new Properties();
	      	String envFileName = CAV_MON_HOME + "/sys/cmon.properties";
	      
	      	String value = null;
	      
	      	File file = new File(envFileName);
	      	if(file.exists())
	      	{
	        	if(cmonLog.debugLevel >= CmonLog.INFO)
	          		cmonLog.debugLog(className, "setJSLName", "", "", "Environment file found, Loading properties from " + envFileName);

	        	FileInputStream fis = new FileInputStream(file);
	        	properties.load(fis);
	        	fis.close();
	
				//Reading JSL_NAME.
			    value = properties.getProperty("JSL_NAME");
		      	// An empty value still replaces the name; only an absent key is skipped.
		      	if(value != null)
		      	{
		        	JSL_NAME = value;
		        	if(cmonLog.debugLevel >= CmonLog.INFO)
		          	cmonLog.debugLog(className, "setJSLName", "", "", "Setting JSL_NAME = " + JSL_NAME);
		      	}
	      	}
      	}
      	catch(Exception e)
      	{
      		cmonLog.stackTraceLog(className, "setJSLName", "", "", "Exception - ", e);
      		return;
      	}
	}

	/**
	 * Prints the message and the help text, then ends the JVM with status 1, so no caller
	 * continues past it.
	 */
	private static void usage(String mesg) 
	{
		System.out.println(mesg);
		System.out.println("Usage: javac InstallCmon with following arguments");
		System.out.println("\tinstall - to install cmon package on windows agent that needs following arguments.");
		System.out.println("\t\t-p <cmon_package_name> - cmon package in zip format (that is available in $CAV_MON_HOME path).");
		System.out.println("\tupgrade - to upgrade cmon package on windows agent that needs following arguments.");
		System.out.println("\t\t-p <cmon_package_name> - cmon package in zip format (that is available in $CAV_MON_HOME path).");
		System.out.println("\tstart - to start create server.");
		System.out.println("\tstop - to stop create server.");
		System.out.println("\trestart - to restart create server.");
		System.out.println("\tversion - to show the version of cmon package.");
		System.out.println("\t-D - to enable debug log.");
	    System.exit(1);
	}

	/**
	 * Order matters: the constructor sets CAV_MON_HOME, parseAndSetOption fills the operation and
	 * package, setJSLName reads from under CAV_MON_HOME, and only then does runCommandByOperation
	 * act.
	 */
	public static void main(String[] args) 
	{
		// Checked before the constructor runs, so a bare invocation exits through usage before any
		// logger or config is built.
		if(args.length < 1)
		{
			usage("Invalid number of arguments");
		}

		InstallCmon cmon = new InstallCmon();
		cmon.parseAndSetOption(args);    // parsing and validating of command line arguments.
		cmon.setJSLName();

		cmon.runCommandByOperation(); // install / upgrade / start / stop as per operation
	}
}
