package com.dorrerio.monitoring.process_data;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Builds lists of ProcessConfigDTO, either from pid files on disk or from a configuration pattern.
 * The parse methods also raise the search-pattern and child-monitoring flags on the shared
 * dataFetcher, and only ever set them to true.
 */
public class ProcessConfigParser implements ProcessDataMonConstants
{
	//variables declaration
	protected CmonLog cmonLog = null;
	protected ProcessDataFetcher dataFetcher = null;
	protected CmonUtils cmonUtils = null;
	CmonConfig cmonConfig = null;

	protected String className = "processDataConfigParser";

	public ProcessConfigParser(CmonLog cmonLog, ProcessDataFetcher dataFetcher, CmonUtils cmonUtils, CmonConfig cmonConfig) 
	{		
		this.cmonLog = cmonLog;
		this.dataFetcher = dataFetcher;
		this.cmonUtils = cmonUtils;
		this.cmonConfig = cmonConfig;
	}

	/**
	 * Collects entries in a fixed order: the cmon pid file, the mongod pid file, then every .pid
	 * file in the testrun, controller and home .pidfiles directories. A missing source is logged
	 * and skipped. An exception stops collection and returns the entries gathered so far, so the
	 * result is never null. Every entry uses search mode 1, monitor child NO and occurrence ALL.
	 */
	public ArrayList<ProcessConfigDTO> testRunDirectoryProcessreader(String testRunNumber, String controllerName)
	{
		ArrayList<ProcessConfigDTO> configurationDTOArr = new ArrayList();
		if(cmonLog.debugLevel > 0)
			cmonLog.debugLogAlways(className, "testRunDirectoryProcessreader", "", "", "Method called to read pid of Testrun number "  + testRunNumber + " of controller" + controllerName);

		try
		{
			String testRunPidFilePatternMid = null;
			String controllerPidFilePatternMid = null;

			String testRunPidFilePattern = null;
			String testRunDirPath = null;
			String cmonPidFilePattern = null;
			String mongoFilePatternMid = null;
			String controllerPidFilePattern = null;
			String controllerDir = null;
			String homePidFilePattern = null;

			// For example, controllerName "work" and testRunNumber "1234" give the testrun pid
			// directory /home/dorrerio/work/logs/1234/.pidfiles.
			controllerDir = "/home/dorrerio/" + controllerName;
			testRunDirPath = controllerDir + "/logs/" + testRunNumber;
			testRunPidFilePatternMid = "/.pidfiles";
			controllerPidFilePatternMid = "/.pidfiles";
			testRunPidFilePattern = testRunDirPath + testRunPidFilePatternMid ;      // testrun pid directory: <controllerDir>/logs/<testRunNumber>/.pidfiles
			cmonPidFilePattern = CmonConfig.getCmonWorkPath() + "/sys/cmon.pid";// cmon pid file: <cmon work path>/sys/cmon.pid
			mongoFilePatternMid = "/var/run/mongodb/mongod.pid";

			controllerPidFilePattern = controllerDir + controllerPidFilePatternMid ; // controller pid directory: <controllerDir>/.pidfiles
			homePidFilePattern = "/home/dorrerio/.pidfiles";

			String filePath = cmonPidFilePattern;
			if(new File(filePath).exists())
			{
				ProcessConfigDTO dto = new ProcessConfigDTO();
				dto.setProcessName("CMON");
				dto.setSearchMode( 1);// pidSearchMode will be one for cmon
				//set the cmon pid file path as search attribute
				dto.setSearchAttribute(filePath);
				dto.setMonitorChild("NO");
				dto.setOccurrence(String.valueOf("ALL"));

				configurationDTOArr.add(dto);
			}
			else
			{
				cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "" ,"file path " + filePath + "doesn't exists.");
			}

			filePath = mongoFilePatternMid;  //filePath = /var/run/mongodb/mongod.pid
			if(new File(filePath).exists())
			{
				ProcessConfigDTO dto = new ProcessConfigDTO();
				dto.setProcessName("mongod");
				dto.setSearchMode( 1);// pidSearchMode will be one for mongod
				//set the mongo pid file path as search attribute
				dto.setSearchAttribute(filePath);
				dto.setMonitorChild("NO");
				dto.setOccurrence(String.valueOf("ALL"));
				configurationDTOArr.add(dto);
				
			}
			else
			{
				cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "" ,"file path " + filePath + "doesn't exists.");
			}

			//set pid file path = testRunPidFilePattern , testrun pid diretory
			//Get the file list present in pid directory
			filePath = testRunPidFilePattern; 
			if(new File(filePath).exists())
			{
				String[] pidFileArr = new File(filePath).list();  //pid files present in testrun directory
				for(String pidFile:pidFileArr)  
				{
					ProcessConfigDTO dto = new ProcessConfigDTO();
					// Only names ending in .pid are used; other files are skipped. The process
					// name is cut at the first ".pid" with one leading dot removed, so ".abc.pid"
					// and "abc.pid" both give "abc". The same file name found in more than one
					// directory gives separate entries with the same process name.
					if(pidFile.endsWith(".pid"))
					{
						//check pid file start with . or not
						//if starts with . then remove .
						if(pidFile.startsWith("."))
							dto.setProcessName(pidFile.substring(1, pidFile.indexOf(".pid")));               //process name is set as file name
						else
							dto.setProcessName(pidFile.substring(0, pidFile.indexOf(".pid")));   
						dto.setSearchMode( 1); // pidSearchMode will be one
						dto.setSearchAttribute(testRunPidFilePattern +  "/" + pidFile);
						dto.setMonitorChild("NO");
						dto.setOccurrence(String.valueOf("ALL"));

						configurationDTOArr.add(dto);
					}
				}
			}
			else
			{
				cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "" ,"file path " + filePath + "doesn't exists.");
			}
			//set pid file path = controllerPidFilePattern, controller pid directory
			//Get the file list present in pid directory
			filePath = controllerPidFilePattern;  
			if(new File(filePath).exists())
			{
				String[] pidFileArr = new File(filePath).list();
				for(String pidFile:pidFileArr)  //file list present in controller directory
				{
					ProcessConfigDTO dto = new ProcessConfigDTO();
					if(pidFile.endsWith(".pid"))
					{
						//check pid file start with . or not
						//if starts with . then remove .
						if(pidFile.startsWith("."))
							dto.setProcessName(pidFile.substring(1, pidFile.indexOf(".pid")));               //process name is set as file name
						else
							dto.setProcessName(pidFile.substring(0, pidFile.indexOf(".pid")));
						dto.setSearchMode( 1);// pidSearchMode will be one
						//set the pidFile path present in controller directory as search attribute 
						dto.setSearchAttribute(controllerPidFilePattern + "/" + pidFile);
						dto.setMonitorChild("NO");
						dto.setOccurrence(String.valueOf("ALL"));

						configurationDTOArr.add(dto);
					}

				}
			}
			else
			{
				cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "" ,"file path " + filePath + "doesn't exists.");
			}

		        //For reading pid files present in home pid directory
		        filePath = homePidFilePattern;
                        if(new File(filePath).exists())
                        {
                                String[] pidFileArr = new File(filePath).list();
                                for(String pidFile:pidFileArr)  //file list present in home pid directory
                                {
                                        ProcessConfigDTO dto = new ProcessConfigDTO();
                                        if(pidFile.endsWith(".pid"))
                                        {
                                                //check pid file start with . or not
                                                //if starts with . then remove .
                                                if(pidFile.startsWith("."))
                                            		dto.setProcessName(pidFile.substring(1, pidFile.indexOf(".pid")));               //process name is set as file name
                                                else
                                                	dto.setProcessName(pidFile.substring(0, pidFile.indexOf(".pid")));
                                        	dto.setSearchMode( 1);// pidSearchMode will be one
                                        	//set the pidFile path present in home pid directory as search attribute 
                                        	dto.setSearchAttribute(homePidFilePattern + "/" + pidFile);
                                        	dto.setMonitorChild("NO");
                                        	dto.setOccurrence(String.valueOf("ALL"));

                                        	configurationDTOArr.add(dto);
                                       }

                               	}
                      	}
               	else
                {
                        cmonLog.errorLog(className, "testRunDirectoryProcessreader", "", "" ,"file path " + filePath + "doesn't exists.");
                }
		}catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "testRunDirectoryPidreader", "", "" , "Exception Occurred while reading pid from testrun directory ", e);
		}
		return configurationDTOArr;
	}

	//Builds a single-entry process configuration from the given search attribute, occurrence, search mode, child flag and name

	public ArrayList<ProcessConfigDTO> parseOldMonConfig(String searchAttribute, String occurrence, byte searchMode, boolean monitorChild, String processName)
	{
		if(cmonLog.debugLevel > 0)
			cmonLog.debugLogAlways(className, "parseOldMonConfig", "", "" , "Method called.");

		ArrayList<ProcessConfigDTO> configurationDTOArr = new ArrayList();

		ProcessConfigDTO dto = new ProcessConfigDTO();
		dto.setSearchMode(searchMode);

		//If Search mode is 2 or 3 then set searchPatternPresent to true.
		if(searchMode == 2 || searchMode == 3)
		{
			dataFetcher.setSearchPatternPresent(true); 
		}

		dto.setSearchAttribute(searchAttribute);
		dto.setOccurrence(occurrence);
		if(monitorChild)
		{
			dto.setMonitorChild("YES");
			// Child monitoring is only ever switched on here. A later entry with monitorChild
			// false does not switch it off again.
			dataFetcher.setChildMonitoringEnabled(true);
		}
		else
			dto.setMonitorChild("NO");

		dto.setProcessName(processName);
		configurationDTOArr.add(dto);
		if (cmonLog.debugLevel > 2) 
			cmonLog.debugLogAlways(className, "parseOldMonConfig", "", "" , "Configuration DTO = " + configurationDTOArr);

		return configurationDTOArr;
	}

	/**
	 * The pattern is a comma-separated list of entries, e.g. "abc|2|xyz|ALL|YES". It returns null
	 * for a null or empty pattern and also on any exception, dropping the entries already parsed.
	 * Entries with an empty search mode or search attribute are logged and skipped.
	 */
	public ArrayList<ProcessConfigDTO> parseAndSetprocessInfo(String processPattern)
	{
		if (cmonLog.debugLevel > 0) 
			cmonLog.debugLogAlways(className, "parseAndSetprocessInfo", "", "" , "Method called "+ " for parsing of process config. process Pattern = "+ processPattern);

		ArrayList<ProcessConfigDTO> configurationDTOArr = new ArrayList();

		try
		{
			if(processPattern == null || processPattern.equals(""))
			{
				return  null;
			}

			String[] process = processPattern.split(",");
			for(int cnt = 0; cnt < process.length; cnt++) 
			{
				//Each entry: processName|searchMode|searchAttribute|occurrence|monitorChild

				ProcessConfigDTO dto = new ProcessConfigDTO();
				// Each entry must have all five fields; empty trailing fields are kept. A shorter
				// entry throws and is caught by the generic handler, which makes the whole result null.
				String[] processArr = process[cnt].trim().split("\\|", -1);
				dto.setProcessName(processArr[0].trim());

				if(processArr[1].trim() == null || processArr[1].trim().equals(""))
				{
					cmonLog.errorLog(className, "parseAndSetprocessInfo", "", "" , "Invalid process pattern " +  process[cnt]);
					continue;
				}

				// A non-numeric search mode throws NumberFormatException, and the whole pattern
				// yields null.
				dto.setSearchMode(Integer.parseInt(processArr[1].trim())); //Store searchType of process.

				if(processArr[2].trim() == null || processArr[2].trim().equals(""))
				{
					cmonLog.errorLog(className, "parseAndSetprocessInfo", "", "" , "Invalid process pattern " +  process[cnt]);
					continue;
				}

				//Search mode 2 or 3 means a search pattern is present.
				if(dto.getSearchMode() == 2 || dto.getSearchMode() == 3)
				{
					dataFetcher.setSearchPatternPresent(true); 
				}        
				//Search attribute is URL-decoded, e.g. %20 or %7C to space or |.
				dto.setSearchAttribute(URLDecoder.decode(processArr[2].trim()));

				// An empty occurrence or monitor-child field leaves the DTO's own default
				// unchanged.
				if(processArr[3].trim() != null && !processArr[3].trim().equals(""))
					dto.setOccurrence(processArr[3].trim());

				//If monitor Child is enabled then set the child monitoring flag in dto and dataFetcher.

				if(processArr[4].trim() != null && !processArr[4].trim().equals(""))
					dto.setMonitorChild(processArr[4].trim());    

				if(dto.getMonitorChild())
					dataFetcher.setChildMonitoringEnabled(true);

				configurationDTOArr.add(dto);
			}

		}catch (NumberFormatException e)
		{
			cmonLog.stackTraceLog(className, "parseAndSetprocessInfo", "" , "", "NumberFormatException Occurred", e);
			return  null;

		}catch (Exception e)
		{
			cmonLog.stackTraceLog(className, "parseAndSetprocessInfo", "" , "", "Exception Occurred", e);
			return  null;
		}

		if (cmonLog.debugLevel > 2) 
			cmonLog.debugLogAlways(className, "parseAndSetprocessInfo", "", "" , "Configuration DTO "+ configurationDTOArr);

		return configurationDTOArr;
	}
}
