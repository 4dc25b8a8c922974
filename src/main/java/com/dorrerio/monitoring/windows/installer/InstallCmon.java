/*
 * A command-line tool that installs, upgrades, starts, stops, restarts and reports on a Windows
 * service agent whose files live under a home directory. The home comes from the CAV_MON_HOME
 * system property or an OS-based default. main checks for at least one argument and builds the
 * object, which fixes the home and logging. It then parses the operation word and the -p/-D
 * options into fields, reads an optional sys/cmon.properties to pick the service executable name,
 * and dispatches on the operation. Service and file commands go through runCmd, which launches one
 * process, waits for it, maps exit value 0 to SUCCESS (1) and anything else to FAIL (-1), and
 * leaves the process and its command string in the child and strCmdWithArgs fields.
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
 * One instance is used per run. Operation state is kept in instance fields, while the home
 * directory and executable name are static fields that all methods read.
 */
public class InstallCmon
{
  private static String className = "InstallCmon";
  /**
   * The constructor replaces this from the system property or an OS default. Every path the class
   * builds under the home (package, etc/version, bin, sys) starts with it.
   */
  private static String CAV_MON_HOME = "";
  /**
   * Name of the service executable in CAV_MON_HOME/sys. setJSLName may replace it from
   * cmon.properties before installCMONAsService uses it.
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
   * Status codes returned by the operation and run methods. FAIL is -1 and SUCCESS is 1, so 0 is
   * neither, and callers compare results against SUCCESS.
   */
  private static final int FAIL = -1;
  private static final int SUCCESS = 1;
  
  /**
   * Package zip file name given with -p, relative to CAV_MON_HOME. Only install and upgrade set
   * it.
   */
  private String strPackageName = "";
  /**
   * The first command-line word. parseAndSetOption sets it and runCommandByOperation dispatches on
   * it.
   */
  private String strOperationName = "";
  
  /**
   * Process last launched by runCmd or by the status query. runCmd overwrites it on each call, so
   * installCMONPkg and chkCScriptAndCopy read it right after their own runCmd call.
   */
  private Process child = null;
  /**
   * Full command string of the last command, as built by genCmdWithArgs. The error messages in
   * runCmdAndChkStatus and runCmd print it.
   */
  private String strCmdWithArgs = "";

   public InstallCmon()
   {
     // The config must hold logFilePath before CmonLog is built from it, so the log is given that
     // path from the start.
     cmonConfig = new CmonConfig();
     cmonConfig.addConfigParam("logFilePath", "logs");
     cmonLog = new CmonLog("cmon_installation_debug.log", "cmon_installation_error.log", cmonConfig);
     cmonUtils = new CmonUtils(cmonConfig, cmonLog, className);
     
     // A missing or empty property falls back to an OS default: a Windows-style path when os.name
     // starts with win, and a Unix-style path otherwise.
     CAV_MON_HOME = System.getProperty("CAV_MON_HOME");
     if (CAV_MON_HOME == null || CAV_MON_HOME.equals(""))
     {
       cmonLog.debugLogAlways(className, "InstallCmon", "", "", "CAV_MON_HOME not set using default value.");

       String os_name = System.getProperty("os.name").trim().toLowerCase();
       if (os_name.startsWith("win"))
         CAV_MON_HOME = "C:\\opt\\cavisson\\monitors";
       else
         CAV_MON_HOME = "/home/dorrerio/monitors";
     }

     // debugFlag is turned on here for every run, independent of -D.
     cmonConfig.addConfigParam("debugFlag", "on");

     cmonLog.debugLogAlways(className, "InstallCmon", "", "", "CAV_MON_HOME = " + CAV_MON_HOME);
   }
   
   /**
    * Returns the argument of the option g has just read, after two checks that call usage, which
    * exits with status 1. The option must not have been seen before, and its argument must exist
    * and not start with a dash. ch is an int, so messages show the character code, e.g. 112 for p.
    * Example: install -p -D is rejected because the argument of -p is -D.
    */
   private String getAndCheckOptArg(boolean alreadySet, int ch, Getopt g)
   {
     cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Method called. opt = " + ch);

     if (alreadySet)
       usage("Duplicate " + ch + " option.");

     String arg = g.getOptarg();
     if (arg == null || arg.startsWith("-"))
       usage("Invalid option argument - " + arg + ", for option " + ch);

     cmonLog.debugLog(className, "getAndCheckOptArg", "", "", "Argument for option " + ch + " is " + arg);
     return arg;
   }


   /**
    * Reads the operation from args[0]; main guarantees at least one argument. Only install and
    * upgrade scan options, using Getopt with the spec p:D, where p takes a value and D is a flag.
    * The six other known operations skip the scan, so any -p they carry is ignored. Unknown
    * operations and any exception go to cmonUtils.showErrorAndExit.
    */
   private void parseAndSetOption(String[] args)
   {
     cmonLog.debugLog(className, "parseAndSetOption", "", "", "Method Started.");

     int ch = -1;

     try
     {
       strOperationName = args[0];
       

       cmonLog.debugLog(className, "parseAndSetOption", "", "", "Operation Name = " + strOperationName);

       if((strOperationName.equals(UPGRADE_CMON)) || (strOperationName.equals(INSTALL_CMON)))
       {
         boolean cmonPackageSet = false;

         // The operation word is not an option, so getopt does not return it. getopt returns -1
         // after the last option; for example, install -p pkg.zip -D yields p, then D.
         Getopt g = new Getopt(className, args, "p:D");

         while ((ch = g.getopt()) != -1)
         {
           switch (ch)
           {
             case 'p':
               // cmonPackageSet is passed in before it is set here, so a second -p makes
               // getAndCheckOptArg call usage.
               strPackageName  = getAndCheckOptArg(cmonPackageSet, ch, g);
               cmonPackageSet = true;
               cmonLog.debugLog(className, "parseAndSetOption", "", "", "CMON package name = " + strPackageName);
               break;
               
             case 'D':
               cmonConfig.addConfigParam("debugFlag", "on");
               cmonLog.debugLog(className, "parseOption", "", "", "Setting the debug on");
               break;
           }
         }

         // After the scan, install or upgrade without -p ends through usage.
         if (!cmonPackageSet)
         {
           usage("Mandatory option [-p] is missing");
         }
       }
       else if((strOperationName.equals(START_CMON)) || (strOperationName.equals(STOP_CMON)) || (strOperationName.equals(RESTART_CMON)) || (strOperationName.equals(SHOW_VERSION)) || (strOperationName.equals(SHOW_CMON)) || (strOperationName.equals(STATUS)))
       {
         cmonLog.debugLog(className, "parseAndSetOption", "", "", "CMON package name is not required for this operation = " + strOperationName);
       }
       else
       {
         cmonUtils.showErrorAndExit("Error: Invalid Option, Operation Name = " + strOperationName, null);
       }
     }
     catch (Exception ex)
     {
       cmonUtils.showErrorAndExit("Error: Exception in parsing.", ex);
     }
   }

   /**
    * Dispatches on strOperationName, and each branch prints its outcome to the console and writes
    * it to the log. Checked exceptions from reading the version file and from Thread.sleep reach
    * the outer catch and go to showErrorAndExit.
    */
   private void runCommandByOperation()
   {
     cmonLog.debugLog(className, "runCommandByOperation", "", "", "Method Started. Operation Name = " + strOperationName);
     
     try
     {
     if(strOperationName.equals(UPGRADE_CMON))
     {
       int rcStatus = upgradeCMON();
       
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In upgrading of CMON package");
         cmonLog.errorLog(className, "runCommandByOperation", "", "", "Error: In upgrading CMON package");
       }
       else
       {
         System.out.println("CMON upgraded successfully.");
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "cmon upgraded successfully.");
       }
     }
     else if(strOperationName.equals(INSTALL_CMON))
     {
       int rcStatus = installCMONPkg();
       
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In installation of CMON package");
         cmonLog.errorLog(className, "runCommandByOperation", "", "", "Error: In installation of CMON package");
       }
       else
       {
         System.out.println("CMON Installed successfully.");
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "cmon Installed successfully.");
       }
     }
     else if (strOperationName.equals(START_CMON))
     {
       int rcStatus = startCMON();
       
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In starting CMON");
         cmonLog.errorLog(className, "runCommandByOperation", "", "", "Error: In starting CMON.");
       }
       else
       {
         System.out.println("CMON started successfully.");
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "cmon started successfully.");
       }
     }
     else if (strOperationName.equals(STOP_CMON))
     {
       int rcStatus = stopCMON();
       
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In stoping CMON");
         cmonLog.errorLog(className, "runCommandByOperation", "", "", "Error: In stoping CMON.");
       }
       else
       {
         System.out.println("CMON stop successfully.");
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "cmon stop successfully.");
       }
     }
     else if (strOperationName.equals(RESTART_CMON))
     {
       // Restart is stop followed by start. A failed stop returns here, so start is not tried.
       int rcStatus = stopCMON();
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In stoping CMON");
         cmonLog.errorLog(className, "runCommandByOperation", "", "", "Error: In stoping CMON.");
         return;
       }
       else
       {
         System.out.println("CMON stop successfully.");
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "cmon stop successfully.");
       }
       
       // runCmd waits for the stop command to end; this 5 second pause then comes before the
       // start command is launched.
       Thread.sleep(5000);
       
       rcStatus = startCMON();
       if(rcStatus == SUCCESS)
       {
         System.out.println("CMON started successfully.");
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "cmon started successfully.");
       }
       else
       {
         System.out.println("Error: In starting CMON");
         cmonLog.errorLog(className, "runCommandByOperation", "", "", "Error: In starting CMON.");
       }
     }
     else if (strOperationName.equals(SHOW_VERSION))
     {
       // Reads CAV_MON_HOME/etc/version line by line. Example: lines VERSION 4.2 and BUILD 17
       // print as version 4.2 (build 17), and other lines print unchanged. A BUILD line with no
       // VERSION before it prints as (build 17) with a leading space, and a VERSION with no later
       // BUILD is not printed.
       String versionFile = CAV_MON_HOME +"/etc/version";
       File fileObj = new File(versionFile);
       if(fileObj.exists())
       {
         FileInputStream fstream = new FileInputStream(versionFile);
         BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

         String strLine = "";
         String verString = "";
         
         while ((strLine = br.readLine()) != null) 
         {
           // The VERSION line is only remembered and printed together with the BUILD line
           if(strLine.startsWith("VERSION"))
           {
             verString = strLine.toLowerCase();
             continue;
           }
           else if(strLine.startsWith("BUILD"))
           {
             strLine = verString + " (" + strLine.toLowerCase() +")";
           }
           
           System.out.println(strLine);
           cmonLog.debugLog(className, "runCommandByOperation", "", "", "CMON version = " + strLine);
         }
         br.close();
       }
       else
       {
         System.out.println("CMON version is not available for this server.");
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "CMON version is not available for this server.");
       }
     }
     else if((strOperationName.equals(SHOW_CMON)) || (strOperationName.equals(STATUS)))
     {
       DataInputStream is = null;
       try
       {
         // Both show and status run sc query, wrapped by genCmdWithArgs on Windows. This launches
         // through Runtime.exec rather than runCmd, so the exit value is not checked and the
         // command's output is shown instead.
         strCmdWithArgs = genCmdWithArgs("sc","query CavMonAgent");
         
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "Running command - " + strCmdWithArgs); 
         ArrayList arrTokensList = cmonUtils.getCommandTokensList(strCmdWithArgs);
         String[] arrCmdTokens = (String[])arrTokensList.toArray(new String[arrTokensList.size()]);
         
         child = Runtime.getRuntime().exec(arrCmdTokens);
         
         try 
         {
         	is = new DataInputStream(child.getInputStream());
         }
         catch (Exception e) 
         {
           cmonLog.stackTraceLog(className, "runCommandByOperation", "", "", "Exception in creation of object of DataInputStream", e);
         }

         String line ="";
         StringBuilder myresult = new StringBuilder();

         // Reads the output until end of stream and adds a newline after each line. The whole text
         // is printed once, and println adds one more newline at the end.
         while ((line = is.readLine()) != null)
         {
           myresult.append(line).append("\n");
         }
         
         System.out.println(myresult.toString());
         cmonLog.debugLog(className, "runCommandByOperation", "", "", "CMON show toString = " + myresult.toString());
       } 
       catch (UnsupportedOperationException e)
       {
         cmonLog.stackTraceLog(className, "runCommandByOperation", "", "", "Getting UnsupportedOperationException - ", e);
       }
       catch (Exception e)
       {
         cmonLog.stackTraceLog(className, "runCommandByOperation", "", "", "Getting Exception - ", e);
         cmonUtils.showErrorAndExit("Error: In getting CMON status.", e);
       }
     }
     else
     {
       cmonUtils.showErrorAndExit("Error: Invalid Option, Operation Name = " + strOperationName, null);
     }
   }
   catch(Exception e)
   {
     cmonUtils.showErrorAndExit("Error: Exception in runCommandByOperation().", e);
   }
  }
   
   /**
    * Starts the service with net start through runCmdAndChkStatus, so SUCCESS means net exited
    * with 0.
    */
   private int startCMON()
   {
     cmonLog.debugLog(className, "startCMON", "", "", "Method called.");
     
     return runCmdAndChkStatus("net", "start CavMonAgent");
   }
   
   /**
    * Stops the service with net stop. Restart and upgrade both call this before doing anything
    * else.
    */
   private int stopCMON()
   {
     cmonLog.debugLog(className, "stopCMON", "", "", "Method called.");
     
     return runCmdAndChkStatus("net", "stop CavMonAgent");
     
   }
   
   /**
    * Upgrade sequence: stop the service, pause, extract the package over CAV_MON_HOME, ensure the
    * script host copy, pause, then start. A failed stop returns FAIL with the service left as it
    * was, and a failed script copy returns FAIL before the start step. Exceptions, including an
    * interrupted sleep, also give FAIL.
    */
   private int upgradeCMON()
   {
     cmonLog.debugLog(className, "upgradeCMON", "", "", "Method called.");
     
     try
     {
       int rcStatus = stopCMON();
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In stoping CMON");
         cmonLog.errorLog(className, "upgradeCMON", "", "", "Error: In stoping CMON.");
         return FAIL;
       }
       else
       {
         System.out.println("CMON stop successfully.");
         cmonLog.debugLog(className, "upgradeCMON", "", "", "cmon stop successfully.");
       }
       
       // Same pause as in restart. net stop is awaited, so extraction begins about 5 seconds
       // after the stop command ends.
       Thread.sleep(5000);
       
       //Unzip cmon package file.
       String strPackagePath = CAV_MON_HOME +"/" + strPackageName;
       // With home H and -p pkg.zip, the archive path is H/pkg.zip and the target directory is H/.
       String strToLocation = CAV_MON_HOME +"/";
       try
       {
         CmonUtils.unzipFile(strPackagePath, strToLocation);
       }
       catch(Exception e)
       {
         System.out.println("Error: CMON package " + strPackageName + " extraction failed.");
         cmonLog.errorLog(className, "upgradeCMON", "", "", "Error: CMON package " + strPackageName + " extraction failed.");
         // CMON was stopped above; it runs again on the package it had.
         startCMON();
         return FAIL;
       }
       
       // Check and copy cscript.exe file
       if(!chkCScriptAndCopy())
       {
         System.out.println("Error: In coping cscript.exe file.");
         cmonLog.errorLog(className, "upgradeCMON", "", "", "Error: In coping cscript.exe file.");
         return FAIL;
       }
       
       // Second pause, before the start, after the package files have been extracted.
       Thread.sleep(5000);
       
       rcStatus = startCMON();
       
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In starting CMON");
         cmonLog.errorLog(className, "upgradeCMON", "", "", "Error: In starting CMON.");
         return FAIL;
       }
       else
       {
         return SUCCESS;
       }
     }
     catch(Exception e)
     {
       System.out.println("Error: In upgrading CMON");
       cmonLog.errorLog(className, "upgradeCMON", "", "", "Error: In upgrading CMON");
       return FAIL;
     }
   }
   
   /**
    * Fresh install: extract, ensure the script host copy, register the service by running its
    * executable with -install, then start it. Each step that fails returns FAIL at once and skips
    * the later steps, and exceptions also give FAIL.
    */
   private int installCMONPkg()
   {
     cmonLog.debugLog(className, "installCMONPkg", "", "", "Method called.");
     
     try
     {
       //Unzip cmon package file.
       String strPackagePath = CAV_MON_HOME +"/" + strPackageName;
       String strToLocation = CAV_MON_HOME +"/";
       try
       {
         CmonUtils.unzipFile(strPackagePath, strToLocation);
       }
       catch(Exception e)
       {
         System.out.println("Error: CMON package " + strPackageName + " extraction failed.");
         cmonLog.errorLog(className, "installCMONPkg", "", "", "Error: CMON package " + strPackageName + " extraction failed.");

         return FAIL;
       }

       // Check and copy cscript.exe file
       if(!chkCScriptAndCopy())
       {
         System.out.println("Error: In coping cscript.exe file.");
         cmonLog.errorLog(className, "installCMONPkg", "", "", "Error: In coping cscript.exe file.");
         return FAIL;
       }
       
       // Install cmon as service
       int rcStatus = installCMONAsService();
       
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In installing CMON as service.");
         cmonLog.errorLog(className, "installCMONPkg", "", "", "Error: In installing CMON as service.");
         return FAIL;
       }
       // child is still the service-install process. runCmd has already waited for it, so this
       // returns at once before the start.
       child.waitFor();
       
       rcStatus = startCMON();
       
       if(rcStatus != SUCCESS)
       {
         System.out.println("Error: In starting CMON");
         cmonLog.errorLog(className, "installCMONPkg", "", "", "Error: In starting CMON.");
         return FAIL;
       }
       return SUCCESS;
     }
     catch(Exception e)
     {
       System.out.println("Error: In upgrading CMON");
       cmonLog.errorLog(className, "installCMONPkg", "", "", "Error: In upgrading CMON");
       return FAIL;
     }
   }
   
   /**
    * Runs CAV_MON_HOME/sys/ followed by JSL_NAME with -install. JSL_NAME may come from
    * cmon.properties, so setJSLName must run first, as main does.
    */
   private int installCMONAsService()
   {
     cmonLog.debugLog(className, "installCMONAsService", "", "", "Method called.");
     
     int fExitVal = runCmdAndChkStatus(CAV_MON_HOME + "/sys/" + JSL_NAME, "-install");
     
     return fExitVal;
   }
      
   /**
    * Wraps runCmd and, when it returns anything other than SUCCESS, also prints the failing
    * command to the console. runCmd catches its own exceptions and returns FAIL, so both paths
    * here end as SUCCESS or FAIL.
    */
   private int runCmdAndChkStatus(String commandName, String commandArgs)
   {
     cmonLog.debugLog(className, "runCmdAndChkStatus", "", "", "Method called. commandName = " + commandName + ", commandArgs = " + commandArgs);
     
     try
     {
       int rcStatus = runCmd(commandName, commandArgs);
       if(rcStatus == SUCCESS)
       {
         return SUCCESS;
       }
       else
       {
         System.out.println("Error: Command " + commandName + " " + commandArgs + " execution error.");
         cmonLog.errorLog(className, "runCmdAndChkStatus", "", "", "Error: In command execution. Command " + commandName + " " + commandArgs);
         return FAIL;
       }
     }
     catch(Exception e)
     {
       System.out.println("Error: Command " + strCmdWithArgs + " execution error.");
       cmonLog.errorLog(className, "runCmdAndChkStatus", "", "", "Error: In command execution. Command " + strCmdWithArgs);
       return FAIL;
     }
   }
   
   /**
    * On Windows, makes sure CAV_MON_HOME/bin/CavMonCScript.exe exists by copying the system
    * cscript.exe into bin and renaming the copy. It returns true on other systems and when the
    * file is already there. A failed copy or rename sets the result to false, and exceptions give
    * false.
    */
   private boolean chkCScriptAndCopy()
   {
     cmonLog.debugLog(className, "chkCScriptAndCopy", "", "", "Method called.");
     
     try
     {
       boolean fExitVal = true;
       
       String os_name = System.getProperty("os.name").trim().toLowerCase();
       
       if (os_name.startsWith("win"))
       {
         String strCScriptNamePath = CAV_MON_HOME + "/bin/CavMonCScript.exe";
         cmonLog.debugLog(className, "chkCScriptAndCopy", "", "", "CScript name with path = " + strCScriptNamePath);
         
         File fileObj = new File(strCScriptNamePath);
         if(!fileObj.exists())
         {
           // Copy CScript.exe file to cmon bin location
           String commandName = "copy";
           // A copy with a file source and a directory target places cscript.exe in bin under its
           // own name, which the next step renames.
           String commandArgs = "C:\\Windows\\System32\\cscript.exe " + CAV_MON_HOME +"/bin/";

           int rcStatus = runCmd(commandName, commandArgs);
           if(rcStatus != SUCCESS)
           {
             System.out.println("Error: Command " + commandName + " " + commandArgs + " execution error.");
             cmonLog.errorLog(className, "chkCScriptAndCopy", "", "", "Error: In command execution. Command " + commandName + " " + commandArgs);
             fExitVal = false;
           }
           else
             child.waitFor();
           
           // Rename CScript.exe file at cmon bin location and rename to CavMonCScript.exe
           commandName = "rename";
           // rename takes the full source path and a bare new name, so the file stays in bin.
           commandArgs = CAV_MON_HOME + "/bin/cscript.exe CavMonCScript.exe";
           
           rcStatus = runCmd(commandName, commandArgs);
           if(rcStatus != SUCCESS)
           {
             System.out.println("Error: Command " + commandName + " " + commandArgs + " execution error.");
             cmonLog.errorLog(className, "chkCScriptAndCopy", "", "", "Error: In command execution. Command " + commandName + " " + commandArgs);
             fExitVal = false;
           }
         }
         else
         {
           cmonLog.debugLog(className, "chkCScriptAndCopy", "", "", "CScript file already there.");
         }
       }
 
       return fExitVal;
     }
     catch(Exception e)
     {
       cmonLog.stackTraceLog(className, "chkCScriptAndCopy", "", "", "Exception in chkCScriptAndCopy() - ", e);
       return false;
     }
   }
   
   /**
    * Joins the name and arguments with one space and, on Windows, prefixes CavMonCmd /C. Example:
    * (net, start X) becomes CavMonCmd /C net start X on Windows and net start X elsewhere. Callers
    * then split the result into tokens with cmonUtils.getCommandTokensList before launching.
    */
   private String genCmdWithArgs(String commandName, String commandArgs)
   {
     cmonLog.debugLog(className, "genCmdWithArgs", "", "", "Method called.");
     
     String commandStr = commandName + " " + commandArgs;
     
     String os_name = System.getProperty("os.name").trim().toLowerCase();
      
     if (os_name.startsWith("win"))
     {
       commandStr = "CavMonCmd /C " + commandStr;
     }
     return commandStr;
   }
   
   /**
    * Overwrites the child and strCmdWithArgs fields with the latest command. Waits for it to end
    * and returns FAIL when building, launching or waiting throws, or the exit value is not 0.
    */
   private int runCmd(String commandName, String commandArgs)
   {
     cmonLog.debugLog(className, "runCmd", "", "", "Method called. command name = " + commandName + ", command args = " + commandArgs);
     
     try
     {
       strCmdWithArgs = genCmdWithArgs(commandName, commandArgs);
       
       cmonLog.debugLog(className, "runCmd", "", "", "Running command - " + strCmdWithArgs); 
       ArrayList arrTokensList = cmonUtils.getCommandTokensList(strCmdWithArgs);
       String[] arrCmdTokens = (String[])arrTokensList.toArray(new String[arrTokensList.size()]);
       
       // stderr is merged into stdout so a single stream carries all output. stdin is closed at
       // once, so a command that reads input sees end of stream instead of waiting.
       child = new ProcessBuilder(arrCmdTokens).redirectErrorStream(true).start();
       child.getOutputStream().close();
       
       // Output is read and discarded so the child cannot block, then the exit status is checked
       child.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
       child.getInputStream().close();
       // waitFor must return before checkIfCmdSucess runs, because exitValue throws while the
       // process is still running.
       child.waitFor();
       return checkIfCmdSucess(child, strCmdWithArgs);
     }
     catch(Exception e)
     {
       cmonLog.stackTraceLog(className, "runCmd", "", "", "Exception in running command. command = " + strCmdWithArgs, e);
       return FAIL;
     }
   }
   
   /**
    * Maps the exit value of a finished process: 0 gives SUCCESS, and any other value, e.g. 1, is
    * logged and gives FAIL. An exception, such as a process that has not ended, also gives FAIL.
    */
   private int checkIfCmdSucess(Process child, String command)
   {
     try
     {
       cmonLog.debugLog(className, "checkIfCmdSucess", "", "", "Waiting for child.exitValue(). command is = " + command); 
       
       int count = 0;
       int fExitVal = child.exitValue();
       
       if(fExitVal == 0)
       {
         return SUCCESS;
       }
       else
       {
         cmonLog.errorLog(className, "checkIfCmdSucess", "", "", "Command execution error. Exit value = " + fExitVal);
         return FAIL;
       }
     }
     catch(Exception e)
     {
       cmonLog.stackTraceLog(className, "checkIfCmdSucess", "", "", "Exception in checking command successfully over", e);
       return FAIL;
     }
   }
     
   /**
    * Reads CAV_MON_HOME/sys/cmon.properties if it exists and, when it has a JSL_NAME key, replaces
    * the static executable name. A missing file, a missing key or a read error leaves the default,
    * and errors are only logged. Example: JSL_NAME=Agent2.exe makes installCMONAsService run
    * sys/Agent2.exe -install.
    */
   private void setJSLName()
   {
     cmonLog.debugLog(className, "setJSLName", "", "", "Method Called.");

     try
     {
       Properties envProp = new Properties();
       String filePath = CAV_MON_HOME + "/sys/cmon.properties";
       
       File file = new File(filePath);

       if(file.exists())
       {
         cmonLog.debugLog(className, "setJSLName", "", "", "Environment file found, Loading properties from " + filePath);
         
         // try-with-resources closes the stream even if load throws.
         try (FileInputStream fis = new FileInputStream(file))
         {
           envProp.load(fis);
         }

         String jslName = envProp.getProperty("JSL_NAME");
         if (jslName != null)
         {
           JSL_NAME = jslName;
           cmonLog.debugLogAlways(className, "setJSLName", "", "", "Setting JSL_NAME = " + JSL_NAME);
         }
       }
     }
     catch (Exception e)
     {
       cmonLog.stackTraceLog(className, "setJSLName", "", "", "Exception - ", e);
     }
   }

  /**
   * Prints the reason and the help text, then exits the JVM with status 1, so callers rely on it
   * never returning. It is static, so main can call it before any object or log exists.
   */
  private static void usage(String reason) 
  {
    System.out.println(reason);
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
   * The order matters: the constructor fixes CAV_MON_HOME, parsing fills the operation and
   * package, setJSLName reads properties under that home, and only then are commands run.
   */
  public static void main(String[] args)
  {
    // With no arguments, usage exits before anything is created, so the later read of args[0] has
    // an element.
    if (args.length < 1) {
      usage("Invalid number of arguments");
    }

    InstallCmon installCmonObj = new InstallCmon();

    installCmonObj.parseAndSetOption(args);

    installCmonObj.setJSLName();
    
    installCmonObj.runCommandByOperation();
  }
}
