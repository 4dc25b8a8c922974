/*
 * Tails the newest file in a log directory whose name matches a configured name or '*' pattern,
 * and turns Kubernetes image pull events into per-vector samples. runOnce drives it:
 * firstTimeReadFile and setLatestFile pick and open a file, and checkFileRollover re-checks that
 * file on each interval. getAndSetDataFromFile then reads complete lines from offSet into
 * vectroMap, and printData sends one line per vector before the map is cleared. offSet, lastFile,
 * radFileObj and isFirstTime are the state carried between these calls. parseOption must run
 * before runOnce, since it sets the directory, name, interval and prefix.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;

/**
 * Runs as a thread under a Server, under a MonitorExecutor, or standalone from main; which
 * constructor was used decides how closeMonitor stops it.
 */
public class cm_kubernetes_image_processor_mon extends cm_generic_monitor implements Monitor {
	
	
	/**
	 * Directory searched for the log file; defaults to the logs folder under the work path and is
	 * replaced by the directory part of the -f option.
	 */
	private String gkeEventLogFilePath;
	/**
	 * File name to match, possibly containing '*' wildcards; when it differs from lastFile's name,
	 * checkFileRollover treats it as a pattern and looks for newer matches.
	 */
	private String gkeEventLogFileName = "GKE_event_log";

	/**
	 * Matching files ordered oldest to newest by modification time, so last() is the file to tail.
	 */
	private TreeSet<File> sortedSetOfFiles = null;
	/**
	 * File being tailed; null until a match is found and again after the file disappears.
	 */
	private File lastFile = null;
	private long lastModificationDate = 0;
	/**
	 * Byte position just after the last complete line consumed; reading resumes here each sample.
	 */
	private long offSet = 0;
	/**
	 * Reader on lastFile; checkFileRollover may swap in a fresh handle each sample so a replaced
	 * file is seen.
	 */
	RandomAccessFile radFileObj = null;
	/**
	 * Holds only vectors from the current sample's lines; runOnce clears it after each send.
	 */
	HashMap<String, KubernetesImageModel> vectroMap = new HashMap<String, KubernetesImageModel>();
 
	/**
	 * 1 before any file is opened, so existing content is skipped; 0 while tailing; 2 or more
	 * after a pass with no file, so the next file found is read from its start.
	 */
	private int isFirstTime = 1;

	/**
	 * Next sequence id to hand out; starts at 0 and grows by one for each new vector name.
	 */
	private int vecSeqId;
	/**
	 * Id assigned to each vector name, kept for the monitor's life so a name is sent together with
	 * its id only once.
	 */
	private HashMap<String, Integer> vecSeqIdMap = new HashMap<String, Integer>();
	
	
	
	
	
	
	
	/**
	 * Status codes passed between the file methods and runOnce; TRUE is 0 and FALSE is 1, so
	 * compare against these constants rather than reading them as booleans.
	 */
	private static int TRUE = 0;
	private static int FALSE = 1;
	private static int EXIT = 2;

	/**
	 * Null when started from main, which is why printData checks it before asking for the sample
	 * count.
	 */
	private MonParameters monParam = null;
	 
	 /**
	  * Shared by all three constructors; sets log names, builds the file set and the default
	  * directory, and must run before parseOption, which may override the directory and name.
	  */
	 private void setInitialConfig(MonParameters mapSetMonParam)
	  {
		 className = "cm_kubernetes_image_processor_mon";
		 debugLogfileName = "cm_kubernetes_image_processor_mon_debug";
		 errorLogfileName = "cm_kubernetes_image_processor_mon_error";
		 
		 // addAll is overridden to clear first, so each setLatestFile call replaces the listing
		 // instead of keeping entries for files that have since gone.
		 sortedSetOfFiles = new TreeSet<File>(new CustomComparator())
		 {
			@Override
			public boolean addAll(Collection collection) {
				super.clear();
				return super.addAll(collection);
			}
		 };
		 
		 configureLogsAndParam(mapSetMonParam);
		 
		 gkeEventLogFilePath = CmonConfig.getCmonWorkPath() + File.separator +"logs";
	  }
	  
	  public cm_kubernetes_image_processor_mon(Server server) 
	  {
		this.server = server;
		this.monParam = server.monParameters;
		setInitialConfig(server.monParameters);
	  }
	  
	  public cm_kubernetes_image_processor_mon(MonitorExecutor executor) 
	  {
		this.executor = executor;
		monParam = executor.getMonParameters();
		setInitialConfig(executor.getMonParameters());
	  }

	  /**
	   * Used by main; with no server or executor, closeMonitor ends the process with System.exit.
	   */
	  public cm_kubernetes_image_processor_mon() 
	  {
		setInitialConfig(null);
	  }
	
	/**
	 * Entry point when run as a thread: takes the argument string from the server or executor,
	 * parses it, then either sends the header line or starts the sampling loop, which blocks until
	 * the monitor ends.
	 */
	@Override
	public void startMonitor() 
	{
		try 
		{
			cmonLog.debugLogAlways(className, "startMonitor", "", "", "Method called");
			isFromMain = false;
			String cmdArgs=null;
			
			if (server != null) 
			{
				cmonLog.debugLogAlways(className, "startMonitor", "", "","Method called.Running on a separate Thread args = " + server.monParameters.cmdArgs);
				outToClient = server.outTOClient;
				cmdArgs=server.monParameters.cmdArgs;
			}
			else 
			{
				cmonLog.debugLog(className, "startMonitor", "", "","Method called from MonitorExecutor  =" + executor.getMonParameters().cmdArgs);
				cmdArgs=executor.getMonParameters().cmdArgs;
			}

			parseOption(cmonUtils.convertStringTOStringArray(cmdArgs));
			
			// Header mode sends only the no-vector notice; vectors are announced later by
			// printData as they appear.
			if (printLevel.equals("header")) 
				printVector();
			else 
				runOnce();
			
		} 
		catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Caught exception in start monitor", ex);
		}
	}
	
	/**
	 * Reads -f, -i, -X, -o, -R and -D (or their long forms), then checks that the resulting
	 * directory is absolute and exists; it returns true in every case, and failures are reported
	 * through usage, logEvent and closeMonitor.
	 */
	@Override
	public boolean parseOption(String args[]) 
	{
		cmonLog.debugLogAlways(className, "parseOption", "", "", "method called.");
		boolean flagLFP = false;
		boolean flagInterval = false;
		boolean flagVecPrefix = false;
		boolean flagCTO = false;
		boolean flagReadT = false;

		int ch;
		String strInterval = null;
		String fileNameWithPath=null;
		
		LongOpt[] longOpts = new LongOpt[6];
		longOpts[0] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'f');
		longOpts[1] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
		longOpts[2] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
		longOpts[3] = new LongOpt("connTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'o');
		longOpts[4] = new LongOpt("readTimeout", LongOpt.REQUIRED_ARGUMENT, null, 'R');
		longOpts[5] = new LongOpt("isDebug", LongOpt.NO_ARGUMENT, null, 'D');

		try
		{
			Getopt g = new Getopt(className, args, "f:i:X:o:R:D", longOpts);
			g.setOpterr(false);

			while ((ch = g.getopt()) != -1) 
			{
				switch (ch) 
				{
					case 'f':
						fileNameWithPath = getAndCheckOptArg(flagLFP, ch, g);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting fileNameWithPath ="+fileNameWithPath);
						flagLFP = true;
					break;
					
					case 'i':
						strInterval = getAndCheckOptArg(flagInterval, ch, g);
						try 
						{
							// -i is given in seconds and stored in milliseconds, e.g. -i 30 gives
							// 30000; a non-numeric value is logged and the earlier interval is
							// kept.
							interval = Integer.parseInt(strInterval);
							interval = interval * 1000;
							cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting interval ="+ interval);
						} 
						catch (Exception e) 
						{
							cmonLog.errorLog(className, "parseOption", "", "", "Given wrong interval = " + strInterval + ", so taking default interval(10 secs).");
						}
						flagInterval = true;
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Final interval = " + (interval / 1000) + " seconds");
					break;
		
					case 'X':
						vectorPrefix = getAndCheckOptArg(flagVecPrefix, ch, g);
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting the vectorPrefix = "+vectorPrefix);
						// NOPREFIX turns the prefix off; getAndSetDataFromFile prepends only a
						// non-empty prefix.
						if (vectorPrefix.equalsIgnoreCase("NOPREFIX"))
							vectorPrefix = "";
						flagVecPrefix = true;
					break;
		
					case 'o':
						// Timeouts are given in seconds; zero or negative values leave the current
						// setting unchanged, and a non-numeric value throws into the outer catch.
						int connTimeOut = Integer.parseInt(getAndCheckOptArg(flagCTO, ch, g));
						if (connTimeOut > 0)
							urlTimeout = connTimeOut * 1000;
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlTimeout);
						flagCTO = true;
					break;
		
					case 'R':
						int readTimeOut = Integer.parseInt(getAndCheckOptArg(flagReadT, ch, g));
						if (readTimeOut > 0)
							urlReadTimeout = readTimeOut * 1000;
						cmonLog.debugLogAlways(className, "parseOption", "", "", "Setting URL Timeout = " + urlReadTimeout);
						flagReadT = true;
					break;
		
					case 'D':
						cmonConfig.addConfigParam("debugFlag", "on");
					break;
					
					// setOpterr(false) silences Getopt, so unknown options arrive here and are
					// only logged.
					case '?':
						cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) g.getOptopt());
					break;
				}
			}
			
			if (flagLFP)
			{
				StringBuffer errMsg = new StringBuffer();
				cmonLog.debugLog(className, "parseOption", "", "", "the file path is - "+fileNameWithPath);
				// The path is decoded before use; any decode error goes to usage, which logs a
				// critical event and closes the monitor.
				fileNameWithPath = cmonUtils.decodeArgument("fileNameWithPath", fileNameWithPath, true, errMsg);
				if(errMsg.length() > 0)
				{
					usage("Error in doecode file path, error - "+errMsg.toString());
				}
				
				cmonLog.debugLog(className, "parseOption", "", "", "the after decoding, file path is - "+fileNameWithPath);

				// Splits at the last separator, e.g. /var/logs/GKE_event_log* gives directory
				// /var/logs and name GKE_event_log*; a path with no separator leaves both defaults
				// in place.
				int idxOfLastPathSep = fileNameWithPath.lastIndexOf(File.separator);
				if(idxOfLastPathSep != -1)
				{
					gkeEventLogFileName = fileNameWithPath.substring(idxOfLastPathSep + 1, fileNameWithPath.length());
					gkeEventLogFilePath = fileNameWithPath.substring(0, idxOfLastPathSep);
					
					cmonLog.debugLog(className, "parseOption", "", "", "Given directory = "+gkeEventLogFilePath+", and file Name = "+gkeEventLogFileName);
				}
			}
			
			// Also covers the default directory when -f is absent.
			File logDir = new File(gkeEventLogFilePath);
			if (!logDir.isAbsolute()) 
			{
				usage("Error in getting file directory name from = " + gkeEventLogFilePath);
				closeMonitor();
			}
			
			if (!logDir.exists())
			{
				logEvent("Major", "Given File directory does not exist.");
				closeMonitor();
			}
			
			
			cmonLog.debugLog(className, "parseOption", "", "", "File Directory path = " + gkeEventLogFilePath + ", file name = " + gkeEventLogFileName);
		}
		catch (Exception ex)
		{
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception due to: ", ex);
			closeMonitor();
		}
		
		return true;
	}

	/**
	 * Puts the read state back to the start of a file: offset 0 and the old reader closed. Callers
	 * assign the new reader after this call, so it is not closed here.
	 */
	private void resetForNewFile() throws Exception 
	{
		cmonLog.debugLog(className, "resetForNewFile", "", "", "Method started");
		offSet = 0;
		if(radFileObj != null)
			radFileObj.close();
		
		radFileObj = null;

	}
	
	/**
	 * Lists files matching the configured name, picks the newest and opens it when nothing is open
	 * yet or a newer file has appeared. Returns TRUE only when a file was just opened, FALSE when
	 * there is no match or the newest is already open, and EXIT after closing the monitor on an
	 * exception.
	 */
	public int setLatestFile(File checkFile) 
	{
		try 
		{
			cmonLog.debugLog(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFile.getAbsolutePath() + " and file name = " + gkeEventLogFileName);

			// If the directory cannot be listed, listFiles returns null and Arrays.asList throws,
			// which ends in EXIT.
			sortedSetOfFiles.addAll(Arrays.asList(checkFile.listFiles(new CustomFileFilter(gkeEventLogFileName))));
			cmonLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);

			if (sortedSetOfFiles.size() <= 0) 
			{
				cmonLog.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + gkeEventLogFilePath);
				lastFile = null;
				
				
				return FALSE;
			}
			else 
			{
				if (lastFile == null) 
				{
					cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " so going to update lastFile");
					// resetForNewFile sets offset 0, so a newly chosen file starts at its
					// beginning unless firstTimeReadFile moves the offset afterwards.
					lastFile = sortedSetOfFiles.last();
					lastModificationDate = lastFile.lastModified();
					cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
					resetForNewFile();
					radFileObj = new RandomAccessFile(lastFile, "r");
					return TRUE;
				}
				else if (!(sortedSetOfFiles.last().equals(lastFile))) {
					lastFile = sortedSetOfFiles.last();
					lastModificationDate = lastFile.lastModified();
					cmonLog.debugLog(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");
					resetForNewFile();
					radFileObj = new RandomAccessFile(lastFile, "r");
					return TRUE;
				}
				return FALSE;
			}
		} 
		catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", ex);
				closeMonitor();
			return EXIT;
		}
	}

	/**
	 * Runs on each pass of runOnce's outer loop: checks the directory, opens the newest matching
	 * file, then sets the starting offset from isFirstTime. A missing path or a non-directory
	 * closes the monitor and returns EXIT.
	 */
	private int firstTimeReadFile(File logDir) 
	{
		cmonLog.debugLog(className, "firstTimeReadFile", "", "", "Method called.");

		try 
		{
			if (!logDir.exists()) 
			{
				cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Empty data. File not present =  " + gkeEventLogFilePath);
				logEvent("Critical", "Given Path for file does not exist. Path - "+gkeEventLogFilePath);
				closeMonitor();
				return EXIT;
			}

			if (!logDir.isDirectory()) 
			{
				cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Given path is not a directory. Path - " + gkeEventLogFilePath);
				logEvent("Critical", "Given path is not a directory. Path - " + gkeEventLogFilePath);
				closeMonitor();
				return EXIT;
			} 
			
			
			int ret = setLatestFile(logDir);
			// FALSE here means no matching file yet; runOnce sleeps and tries again.
			if(ret != TRUE)
				return ret;

            // On the very first sample skip what is already in the file; later files are read from the start
            if (isFirstTime == 1){
                // E.g. a 4096-byte file found at start gives offset 4096, so only lines appended
                // later are reported.
                offSet = lastFile.length();
            }
            else{
                offSet = 0;
            }
			
			
			return TRUE;
		} 
		catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "firstTimeReadFile", "", "", "Caught Exception in first time reading file = " + logDir, ex);
			closeMonitor();
			return EXIT;
		}
	}

	/**
	 * Returns FALSE to keep sampling the current file and TRUE to make runOnce rescan the
	 * directory from the outer loop. An exception returns FALSE, so the check is retried on the next sample.
	 */
	private int checkFileRollover(File checkFilePath) 
	{
		cmonLog.debugLog(className, "checkFileRollover", "", "", "Method started");

		try 
		{
			if (lastFile.exists()) 
			{
				// A fresh handle is opened each sample so the length checked is that of the file
				// now at the path, not of one that was replaced.
				RandomAccessFile raf = new RandomAccessFile(lastFile, "r");
				
				long rawLength = raf.length();

				// A length below offSet means the file was truncated or replaced; e.g. offset 5000
				// and new length 1200 restart reading at 0 with the fresh handle.
				if(rawLength < offSet)
				{
					cmonLog.debugLog(className, "checkFileRollover", "", "", "File ( " + lastFile.getAbsolutePath() + ") is replaced by new file as last offset ("+offSet+") is greater than current file size ("+rawLength+"). " +
							"Going to read this file from the beggining (Setting offset to 0)");

					// resetForNewFile closes the old reader before the fresh handle is assigned;
					// the reverse order would close the handle just opened.
					resetForNewFile();
					radFileObj = raf;
				}
				
				else if (!lastFile.getName().equals(gkeEventLogFileName))
				{
					// Reached when the name holds a pattern; the fresh handle is dropped, and
					// setLatestFile switches to a newer match if one exists, otherwise the current
					// reader stays.
					cmonLog.debugLog(className, "checkFileRollover", "", "", "Reqular expression is given, comparing the current File "+lastFile.getAbsolutePath());
					raf.close();
					if(setLatestFile(checkFilePath) == EXIT)
						return EXIT;
				}
				else
				{
					// Exact name: the old reader is replaced by the fresh one while offSet is
					// kept.
					if (radFileObj != null)
						radFileObj.close();

					radFileObj = null;
					radFileObj = raf;
				}
				return FALSE;
			} 
			else 
			{
				// A missing file clears lastFile and sets isFirstTime to 2, so when a file
				// reappears firstTimeReadFile reads it from offset 0.
				cmonLog.errorLog(className, "checkFileRollover", "", "", "Warning: File ( " + lastFile.getAbsolutePath()+ ") is no longer existing. It is either removed or renamed. File will read again when created");
				lastFile = null;

				resetForNewFile();
				isFirstTime = 2;
			}
			
			return TRUE;
			
		} 
		catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "checkFileRollover", "", "", "caught exception in check file rollover", ex);
		}
		return FALSE;
	}

	/**
	 * Sampling loop: the outer loop finds a file, and the inner loop, once per interval, checks
	 * rollover, reads new lines, sends them and checks the heartbeat. It leaves only by returning,
	 * when the test is over, the heartbeat or executor reports the end, or a status is EXIT.
	 */
	@Override
	public void runOnce() 
	{
		try 
		{
			cmonLog.debugLog(className, "runOnce","", "", "method called");
			int retValue = 0;
			int continueLoop = TRUE;

			File logDir = new File(gkeEventLogFilePath);
			
			mainLoop:
			while (true)
			{

				// Checked before every file search so the monitor stops even while no file exists.
				if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) 
				{
					cmonLog.debugLog(className, "runOnce","", "", "Test is over = " + strTestRun);
					closeMonitor();
					return;
				}

				
				continueLoop = firstTimeReadFile(logDir);
				if (continueLoop == EXIT)
					return;

				if (continueLoop == TRUE) 
				{
					// From now on a file found again after being lost is read from its start.
					isFirstTime = 0;

					while (true) 
					{
						continueLoop = checkFileRollover(logDir);
						// TRUE means the file is gone; the outer loop searches again without
						// sleeping first.
						if (continueLoop == TRUE)
							continue mainLoop;
						
						if (continueLoop == EXIT) 
							return;

						if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) 
						{
							cmonLog.debugLog(className, "runOnce","", "", "Test is over = " + strTestRun);
							// Jumps to the outer loop, whose test-over check then closes the
							// monitor.
							continue mainLoop;
						}

						retValue = getAndSetDataFromFile();
						// An empty file returns FALSE, so nothing is sent for that sample, not
						// even the sample markers.
						if(retValue == TRUE)
						{
							printData();
						}
						
						// Cleared so the next sample reports only vectors from the lines read
						// then.
						vectroMap.clear();

						cmonLog.debugLog(className, "runOnce","", "", "Thread sleeping for = " + interval);	
						if (server != null)
						{
							// In server mode the heartbeat read doubles as a liveness check; a
							// closed connection ends the monitor.
							retValue = server.readHearBeatMessageFromNS();
							if (retValue == Server.CONNECTION_CLOSED)
							{
								cmonLog.debugLog(className, "runOnce","", "", "unable to read heartbeat from ns, so closing monitor");
								closeMonitor();
								return;
							}
						} 
						else if (executor != null) 
						{
							if (executor.isMonitorOver())
							{
								cmonLog.debugLog(className, "runOnce","", "", "unable to read heartbeat from ns, so closing monitor");
								closeMonitor();
								return;
							}
						}
						Thread.sleep(interval);
					}
				}
				// Reached only when no file was opened; counting past 1 makes the file, once
				// found, read from offset 0.
				isFirstTime++;
				Thread.sleep(interval);
			}
		} 
		catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception due to: ", ex);
		}
	}
	
	
	/**
	 * Sends one line per vector in vectroMap, wrapped in SAMPLE_BEGIN and SAMPLE_END when the
	 * parameters ask for more than one sample. A failed write closes the monitor with code -1.
	 */
	private void printData() 
	{
		try 
		{
			cmonLog.debugLog(className, "printData", "", "", "Method called, vector map ="+vectroMap);

			Set<String> vecMapSet = vectroMap.keySet();

			if(monParam != null && monParam.getNumSamples() > 1)
			{
				sendData("SAMPLE_BEGIN\n");
			}

			for (String vectName : vecMapSet) 
			{
				KubernetesImageModel cst = vectroMap.get(vectName);
				if (cst != null) {
					String strDataTot = "";
					// The first sighting of a name assigns the next id and sends it with the name,
					// e.g. 0:name|data, and later samples send only 0|data; ids follow HashMap
					// iteration order, which is unspecified.
					if(vecSeqIdMap.get(vectName) == null)
					{	
						vecSeqIdMap.put(vectName, vecSeqId++);
						strDataTot += vecSeqIdMap.get(vectName)+":"+vectName+"|" +geSampleData(cst);
					}
					else	
					{
						strDataTot += vecSeqIdMap.get(vectName)+"|" +geSampleData(cst);
					}
					
					cmonLog.debugLog(className, "printData", "", "", "Sending sample data to NS/NDE = "+strDataTot);
					sendData(strDataTot);
				}
			}
			if(monParam != null && monParam.getNumSamples() > 1)
			{
				sendData("SAMPLE_END\n");
			}
		} 
		catch (Exception e) 
		{
			cmonLog.stackTraceLog(className, "printData", "", "", "Exception in writing data to output stream: ", e);
			closeMonitor(-1);
		}
	}
	
	/**
	 * Formats the failed count and then the pulled count, separated by a space and ending in a
	 * newline, so each vector is one output line.
	 */
	private String geSampleData(KubernetesImageModel cst)
	{

		return Utils.fmtDouble(cst.getFailedImageErrCount()) + " " + Utils.fmtDouble(cst.getPulledImage())+ "\n";

	}

	/**
	 * Reads complete lines from offSet to the end, keeps those reporting image pull failures or
	 * successful pulls, and stores field 16 of each as the value for its vector. Returns FALSE for
	 * an empty file or an unexpected exception, TRUE otherwise, even if no line matched.
	 */
	private int getAndSetDataFromFile()
	{
		cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "method called");
		String strLine = null;

		try 
		{
			try 
			{
				if (radFileObj.length() == 0) 
					return FALSE;
			} 
			catch (IOException ex) 
			{
				// A failed length check is only logged; reading still goes ahead from offSet.
				cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception caught in retriving length of log file = " + lastFile.getAbsolutePath(), ex);
			}
			
			radFileObj.seek(offSet);
			cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);
			
			while (((strLine = radFileObj.readLine()) != null)) 
			{
				// A line without its line end is still being written; it is left for the next sample.
				radFileObj.seek(radFileObj.getFilePointer() - 1);
				int lastByte = radFileObj.read();
				if (lastByte != '\n' && lastByte != '\r')
					break;
				// Advancing per line means a later partial line stops the loop without losing the
				// lines read before it.
				offSet = radFileObj.getFilePointer();
				cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Line getting from file="+strLine);
				lastModificationDate = lastFile.lastModified();
				
				// Lines starting with # and blank lines are consumed but ignored.
				if (!strLine.startsWith("#")  && !strLine.trim().equals(""))
				{
						
					if(strLine.contains("Failed to pull image") || strLine.contains("Pulled"))
					{
						try
						{
							// Comma-split fields: field 3 must read Failed or Pulled, fields 5 and
							// 6 form the vector name, and field 16 holds the count; a shorter line
							// throws and is skipped.
							String[] tokens = strLine.split(",");
							
							cmonLog.debugLogAlways(className, "getAndSetDataFromFile", "", "", "Line captured from file="+strLine);

							// A failure needs both the reason and the message to match; a Pulled
							// line fills the other counter of the same vector.
							if(tokens[3].equalsIgnoreCase("Failed") && tokens[4].indexOf("Failed to pull image") > -1)
							{
								String vecName = tokens[5]  + strVectorSeparator + tokens[6];
								KubernetesImageModel image = null;
								// E.g. prefix P gives P, separator, field 5, separator, field 6.
								if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) 
								{
									vecName = vectorPrefix + strVectorSeparator + vecName;
								}
								
								cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "vector name generated="+vecName);
		
								if(vectroMap.get(vecName) != null)
								{
									image = vectroMap.get(vecName);
								}
								else
								{
									image = new KubernetesImageModel();
								}
								
								// The count is set, not added, so two failure lines for one vector
								// in one sample holding 3 and then 5 report 5.
								image.setFailedImageErrCount(Double.parseDouble(tokens[16]));
								cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "model found="+image);

								vectroMap.put(vecName, image);
							}
							
							// Field 3 cannot equal both values, so one line updates at most one
							// counter.
							if(tokens[3].equalsIgnoreCase("Pulled"))
							{
								String vecName = tokens[5] +strVectorSeparator  + tokens[6];
								KubernetesImageModel image = null;
								if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX")) 
								{
									vecName = vectorPrefix + strVectorSeparator + vecName;
								}
								
								cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "vector name generated="+vecName);
		
								if(vectroMap.get(vecName) != null)
								{
									image = vectroMap.get(vecName);
								}
								else
								{
									image = new KubernetesImageModel();
								}
								
								image.setPulledImage(Double.parseDouble(tokens[16]));
								cmonLog.debugLog(className, "getAndSetDataFromFile", "", "", "model found="+image);

								vectroMap.put(vecName, image);
							}
						}
						catch(Exception ex)
						{
							// A short or non-numeric line is logged and skipped. The offset
							// is already past that line, so it is not read again.
							cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", ex);
							continue;
						}
					}
				}
			}
			return TRUE;
		} 
		catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "getAndSetDataFromFile", "", "", "Exception - In getAndSetDataFromFile", ex);
		} 
		
		// Reached on an exception outside the per-line handler, such as a seek or read failure;
		// offSet still marks the last complete line, so the next sample retries from there.
		return FALSE;
	}

	@Override
	protected void closeMonitor() 
	{
		closeMonitor(0);
	}
	
	/**
	 * Closes the reader, then stops the thread through the server or executor, or exits the
	 * process with exitCode when neither is set, as when run from main.
	 */
	public void closeMonitor(int exitCode) 
	{
		try 
		{
			if(radFileObj != null)
			{
				cmonLog.debugLog(className, "closeSession", "", "", "Closing currently open file - "+ lastFile.getAbsolutePath());
				radFileObj.close();
			}
			
			if (server != null) 
			{
				cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread.");
				server.endMonitorThread(strTestRun);
			} 
			else if (executor != null) 
			{
				cmonLog.debugLogAlways(className, "closeMonitor", "", "","Going to stop monitor running as seperate thread.");
				executor.endMonitorThread();
			} else 
			{
				cmonLog.debugLog(className, "closeMonitor", "", "","Going to stop monitor running from main method.");
				System.exit(exitCode);
			}
		} 
		catch (Exception ex) 
		{
			cmonLog.stackTraceLog(className, "closeMonitor", "", "","Exception in closing monitor", ex);
		}
	}
	
	/**
	 * Every parse error is fatal: it is logged as a critical event and the monitor is closed.
	 */
	@Override
	public void usage(String s) 
	{
		logEvent("Critical", s);
		closeMonitor();
	}


	/**
	 * Header reply: vectors are not known in advance, since printData names them as lines arrive.
	 */
	private void printVector()
	{
		cmonLog.debugLog(className, "printVector", "", "", "Method Called.");
		
		try 
		{
			String strView = "";
			strView += "Warning: No vectors.\n"; 
			
			cmonLog.debugLog(className, "printVector", "", "", "send - Warning: No vectors. to NS");
			sendData(strView);
		} 
		catch (Exception e) 
		{
			cmonLog.errorLog(className, "printVector", "", "", "Exception in writing data to output stream: " + e);
			cmonLog.stackTraceLog(className, "printVector", "", "", "Exception in writing data to output stream: ", e);
			closeMonitor();
		}
	}

	/**
	 * Standalone run writing to standard output; header mode prints the notice and exits,
	 * otherwise runOnce blocks until the monitor ends.
	 */
	public static void main(String[] args) 
	{
		cm_kubernetes_image_processor_mon cmObj = new cm_kubernetes_image_processor_mon();
		
		cmObj.isFromMain = true;
		cmObj.outToClient = new DataOutputStream(System.out);
		cmObj.parseOption(args);
				
		if (cmObj.printLevel.equalsIgnoreCase("header")) 
		{
			cmObj.printVector();
			cmObj.closeMonitor();
		} 
		else 
		{
			 cmObj.runOnce();
		}
	}	
	

	/**
	 * Matches a whole file name against the configured name, ignoring case, with each '*' widened
	 * to a character class; e.g. GKE_event_log* accepts gke_event_log.2. Other characters keep
	 * their regex meaning, so a '.' in the name matches any character.
	 */
	class CustomFileFilter implements FilenameFilter 
	{
		String fileNamePattern = "";
		public CustomFileFilter(String fileName) 
		{
			fileNamePattern = fileName.replace("*", "[a-zA-z0-9\\s\\W.]*");
		}
		@Override
		public boolean accept(File dir, String strFileName) 
		{
			// The pattern is compiled on each call, once per listed file.
			return Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE).matcher(strFileName).matches();
		}
	}

	/**
	 * Orders by modification time, oldest first, then by name; only the same name with the same
	 * time compares equal, so distinct files in one listing stay separate entries in the TreeSet.
	 */
	class CustomComparator implements Comparator<File> 
	{
		@Override
		public int compare(File o1, File o2)
		{
			long lmTime1 = o1.lastModified();
			long lmTime2 = o2.lastModified();
			
			if(lmTime1 < lmTime2)
				return -1;
			else if(lmTime1 > lmTime2)
				return 1;
			else
			{
				
				// With equal times, the name that sorts last counts as the newest file.
				if(!((o1.getName()).equals( o2.getName())))
					return o1.getName().compareTo(o2.getName());
				else
					return 0;
			}
		}
		
	}

}
