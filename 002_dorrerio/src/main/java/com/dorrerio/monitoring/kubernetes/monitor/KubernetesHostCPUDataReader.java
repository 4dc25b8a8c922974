/*
 * Builds one CPU snapshot for the host. It reads the cgroup CPU files under the metric directory,
 * and loadavg, stat and uptime under the proc base path. parseData creates a single
 * KubernetesContainerCPUModel and checks that each file exists. It passes each file either to
 * setDataInModel, where a type string picks a line parser, or to setTimeDataInModel, which handles
 * the aggregate cpu line and the usage counter. A missing file is only logged. A read error in
 * either helper is logged and raised as an event, and the remaining files are still read.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

public class KubernetesHostCPUDataReader {
	
	/**
	 * Directory whose "cpu" subdirectory holds cpuacct.stat, cpu.stat and cpuacct.usage.
	 */
	private String kubernetMetricDirPath;
	private CmonLog cmonLog;
	private final String className = "KubernetesHostCPUDataReader";
	/**
	 * Instance field that outlives a single parseData call. Only the "custom_monitor" key is ever
	 * put, so each call replaces the previous model and returns this same map object.
	 */
	private Map<String, KubernetesModel> modelDataMap = new HashMap<String, KubernetesModel>();
	/**
	 * Receives a "Critical" event whenever a file cannot be read or parsing fails as a whole.
	 */
	private cm_kubernetes_containers_stats_ex  cm_kubernetes_containers_stats_ex;
	/**
	 * Parent directory of the loadavg, stat and uptime files.
	 */
	private String procBaseFilePath = null; 
	
	
	public KubernetesHostCPUDataReader(String kubernetMetricDirPath, CmonLog cmonLog, String procBaseFilePath,cm_kubernetes_containers_stats_ex cm_kubernetes_containers_stats_ex) {
		this.kubernetMetricDirPath = kubernetMetricDirPath;
		this.cmonLog = cmonLog;
		this.procBaseFilePath = procBaseFilePath;
		this.cm_kubernetes_containers_stats_ex =  cm_kubernetes_containers_stats_ex;
	}
	

	/**
	 * Either reader may be null when the FileReader constructor threw. An error while closing is
	 * logged and swallowed, so the callers' finally blocks do not throw from here.
	 */
	private void closeOpenStream(FileReader fileReader, BufferedReader bufferedReader) {
		
		if(cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "closeOpenStream", "", "", "method called.");
		}
		
		try {
			if (fileReader != null) {
				fileReader.close();
			}
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		} catch(Exception exception) {
			cmonLog.stackTraceLog(className, "closeOpenStream", "", "", "Exception in closing stream  = ", exception);
		}
	}

	
	/** 
	 * Reads the given file into the model.
	 * @param file
	 * @param cpuModel
	 * @param type kind of file - cpuAccFile, cpuFile, upTime or procFile
	 */
	public void setDataInModel(File file, KubernetesContainerCPUModel cpuModel, String type) {
		if(cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "setDataInModel", "", "", "method called.");
		}
		
		String line = null;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String[] splittedArray = null;
		try {
			// An unreadable or vanished file makes this throw. The catch below logs it and leaves
			// the model as it was.
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			
			// The type string selects the parser. An unknown type reads nothing and only closes
			// the file.
			if (type.equals("cpuAccFile")) {
				while ((line = bufferedReader.readLine()) != null) {
					if(cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "setDataInModel", "", "", "line for cpuAccFile = "+ line);
					}
					// Lines have the form "name value" separated by one space, so "user 4520" sets
					// userCPUTime to 4520.0. Names other than user and system are ignored, and the
					// match ignores case.
					splittedArray = line.split(" ");
					if (splittedArray[0].equalsIgnoreCase("user")) {
						cpuModel.setUserCPUTime(Double.parseDouble(splittedArray[1]));
						if(cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "setDataInModel", "", "", "cpuModel.setUserCPUTime = " + cpuModel.getUserCPUTime() + " and data = " + splittedArray[0]+ " - "+ splittedArray[1]);
						}
					}else if (splittedArray[0].equalsIgnoreCase("system")) {
						cpuModel.setSystemCPUTime(Double.parseDouble(splittedArray[1]));
						if(cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "setDataInModel", "", "", "cpuModel.setSystemCPUTime = " + cpuModel.getSystemCPUTime() + " and data = " + splittedArray[0]+ " - "+ splittedArray[1]);
						}
					}
				}
			}else if (type.equals("cpuFile")) {
				while ((line = bufferedReader.readLine()) != null) {
					if(cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "setDataInModel", "", "", "line for cpuFile = "+ line);
					}
					// Same layout as cpuacct.stat. "nr_throttled 12" sets throttledCount to 12.0,
					// and keys such as nr_periods are skipped.
					splittedArray = line.split(" ");
					if (splittedArray[0].equalsIgnoreCase("nr_throttled")) {
						cpuModel.setThrottledCount(Double.parseDouble(splittedArray[1]));
						if(cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "setDataInModel", "", "", "cpuModel.setThrottledCount = " + cpuModel.getThrottledCount() + " and data = " + splittedArray[0]+ " - "+ splittedArray[1]);
						}
					}else if (splittedArray[0].equalsIgnoreCase("throttled_time")) {
						cpuModel.setThrottledTime(Double.parseDouble(splittedArray[1]));
						if(cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "setDataInModel", "", "", "cpuModel.setThrottledTime = " + cpuModel.getThrottledTime() + " and data = " + splittedArray[0]+ " - "+ splittedArray[1]);
						}
					}
				}
			}else if (type.equals("upTime")) {
				if(cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "setDataInModel", "", "", "line for upTime = " + line);
				}
				while ((line = bufferedReader.readLine()) != null) {
					// Only lines with exactly two tokens are used, and only the first token is
					// kept. "35000.12 70000.50" gives systemUptime 35000.12. A later qualifying
					// line would overwrite it.
					splittedArray = line.split(" ");
					if(splittedArray.length==2) {
						cpuModel.setSystemUptime(Double.parseDouble(splittedArray[0].trim()));
					}
				}
			}else if (type.equals("procFile")) {
				while ((line = bufferedReader.readLine()) != null) {
					// A loadavg line such as "0.52 0.48 0.40 1/230 12345" sets the 1, 5 and 15
					// minute values to 0.52, 0.48 and 0.40. A line with fewer than three tokens
					// throws in the catch below, but values set before the throw stay in the
					// model.
					splittedArray = line.split(" ");
					if(splittedArray[0]!=null && !splittedArray[0].isEmpty()) {
						cpuModel.setLoadAvg1(Double.parseDouble(splittedArray[0]));
					}
					if(splittedArray[1]!=null && !splittedArray[1].isEmpty()) {
						cpuModel.setLoadAverage5(Double.parseDouble(splittedArray[1]));
					}
					if(splittedArray[2]!=null && !splittedArray[2].isEmpty()) {
						cpuModel.setLoadAverage15(Double.parseDouble(splittedArray[2]));
					}
				}
			}
		}catch (Exception exception) {
			// Any exception, including a NumberFormatException, stops reading only this file.
			// Fields already set remain, and parseData goes on to the next file.
			cm_kubernetes_containers_stats_ex.logEvent("Critical","Unable to read data from File "+type);
			cmonLog.stackTraceLog(className, "setDataInModel", "", "", "Exception in reading file = ", exception);
		} finally {
			// closing stream
			closeOpenStream(fileReader, bufferedReader);
		}
	}

	
	/**
	 * Returns the shared map holding one "custom_monitor" entry, or null when an exception reaches
	 * this method's own catch. The helpers catch their own read errors, so a failing file does not
	 * cause null.
	 */
	public Map<String, KubernetesModel> parseData() {
		
		if(cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "parseData", "", "", "method called. Base file path = " + kubernetMetricDirPath);
		}
		
		try {
			// The three cgroup files sit in the "cpu" subdirectory of the metric directory.
			File cpuAcctStatFile = new File(kubernetMetricDirPath + File.separator + "cpu" + File.separator + "cpuacct.stat");
			File cpuStatFile = new File(kubernetMetricDirPath + File.separator + "cpu" + File.separator + "cpu.stat");
			File cpuAcctUsageFile = new File(kubernetMetricDirPath + File.separator + "cpu" + File.separator + "cpuacct.usage");
			
			File loadAvgFile = new File(procBaseFilePath + File.separator + "loadavg");
			File timeFile = new File(procBaseFilePath + File.separator + "stat");
			File upTimeFile =new File(procBaseFilePath + File.separator + "uptime"); 
			
			// A new model is built on every call. Fields whose file is missing or unreadable keep
			// whatever the model's constructor set.
			KubernetesContainerCPUModel cpuModel = new KubernetesContainerCPUModel("host");
			
			if (cpuAcctStatFile.exists()) {
				setDataInModel(cpuAcctStatFile, cpuModel, "cpuAccFile");
			} else {
				cmonLog.errorLog(className, "parseData", "", "", "File on path = " + cpuAcctStatFile.getAbsolutePath() + " does not exist.");
			}
			if (cpuStatFile.exists()) {
				setDataInModel(cpuStatFile, cpuModel, "cpuFile");
			} else {
				cmonLog.errorLog(className, "parseData", "", "", "File on path = " + cpuStatFile.getAbsolutePath() + " does not exist.");
			}

			if (loadAvgFile.exists()) {
				setDataInModel(loadAvgFile, cpuModel, "procFile");
			} else {
				cmonLog.errorLog(className, "parseData", "", "", "File on path = " + loadAvgFile.getAbsolutePath() + " does not exist.");
			}

			if (timeFile.exists()) {
				setTimeDataInModel(timeFile, cpuModel, "time");
			} else {
				cmonLog.errorLog(className, "parseData", "", "", "File on path = " + timeFile.getAbsolutePath() + " does not exist.");
			}
			
			if (cpuAcctUsageFile.exists()) {
				setTimeDataInModel(cpuAcctUsageFile, cpuModel, "usage");
			} else {
				cmonLog.errorLog(className, "parseData", "", "", "File on path = " + cpuAcctUsageFile.getAbsolutePath() + " does not exist.");
			}

			if (upTimeFile.exists()) {
				setDataInModel(upTimeFile, cpuModel, "upTime");
			} else {
				cmonLog.errorLog(className, "parseData", "", "", "File on path = " + upTimeFile.getAbsolutePath() + " does not exist.");
			}

			
			// The fixed key means the caller always finds the host model under "custom_monitor".
			modelDataMap.put("custom_monitor", cpuModel);

		} catch (Exception exception) {
			cmonLog.stackTraceLog(className, "parseData", "", "", "Exception in parsing data = ", exception);
			cm_kubernetes_containers_stats_ex.logEvent("Critical","Unable to parse data. Error: "+exception);
			// Callers must check for null, because the map is not returned on this path.
			return null;
		}
		return modelDataMap;
	}

	/**
	 * Handles two file kinds. "time" takes idle, iowait and stolen from the first usable line
	 * starting with "cpu". "usage" treats each non-empty line as the total usage counter, so the
	 * last one wins.
	 */
	private void setTimeDataInModel(File timeFile, KubernetesContainerCPUModel cpuModel, String type) {

		if(cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "setTimeDataInModel", "", "", "Method called.");
		}

		String line = null;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		
		try {
			fileReader = new FileReader(timeFile);
			bufferedReader = new BufferedReader(fileReader);
			String filePathWithName = null;
			String readings = null;
			while ((line = bufferedReader.readLine()) != null) {
				if(cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "setTimeDataInModel", "", "", "read line from file "+timeFile.getAbsolutePath()+" line = "+line);
				}
				if (type.equals("time")) {
					if(line.startsWith("cpu")) {
						// Drops the "cpu" prefix and trims. For "cpu  4705 150 1120 16250 520 0 75
						// 0 0 0" the leading double space disappears, leaving tokens whose index 3
						// is 16250 (idle), index 4 is 520 (iowait) and index 7 is 0 (stolen).
						filePathWithName = line.substring(line.indexOf("cpu")+3,line.length()).trim();
						if(cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "setTimeDataInModel", "", "", "CPU Info Line =" + filePathWithName);
						}
						
						readings = filePathWithName;
						String[] cpuTimeStatics = readings.split(" ");
						
						// A cpu line with fewer than eight tokens is skipped, and the loop moves
						// on to the next line. Empty tokens from doubled inner spaces are filtered
						// by the isEmpty checks below.
						if(cpuTimeStatics !=null && cpuTimeStatics.length >= 8) {
							if(cpuTimeStatics[3]!=null && !cpuTimeStatics[3].isEmpty()) {
								cpuModel.setCpuIdleTime(Double.parseDouble(cpuTimeStatics[3]));
								if(cmonLog.debugLevel >= CmonLog.INFO) {
									cmonLog.debugLog(className, "setDataInModel", "", "", "cpuModel.setUserCPUTime = " + cpuModel.getCpuIdleTime() + " and data = " + cpuTimeStatics[3]);
								}
							}
							if(cpuTimeStatics[4]!=null && !cpuTimeStatics[4].isEmpty()) {
								cpuModel.setCpuIOwaitTime(Double.parseDouble(cpuTimeStatics[4]));
								if(cmonLog.debugLevel >= CmonLog.INFO) {
									cmonLog.debugLog(className, "setDataInModel", "", "", "cpuModel.setUserCPUTime = " + cpuModel.getCpuIOwaitTime() + " and data = " + cpuTimeStatics[4]);
								}
							}
							if(cpuTimeStatics[7]!=null && !cpuTimeStatics[7].isEmpty()) {
								cpuModel.setCpuStolenTime(Double.parseDouble(cpuTimeStatics[7]));
								if(cmonLog.debugLevel >= CmonLog.INFO) {
									cmonLog.debugLog(className, "setDataInModel", "", "", "cpuModel.setUserCPUTime = " + cpuModel.getCpuStolenTime() + " and data = " + cpuTimeStatics[7]);
								}
							}
							//break loop here because we have got required data from cpu (first line)
							break;
						}
					}
				}else if(type.equals("usage")) {
					// cpuacct.usage holds one counter, so "123456789" sets cpuUsageTotal to
					// 1.23456789E8. Blank lines are skipped rather than failing in parseDouble.
					if(!line.isEmpty()) {
						cpuModel.setCpuUsageTotal(Double.parseDouble(line.trim()));
					}
				}
			}
		} catch (Exception exception) {
			// Same handling as setDataInModel: log, raise an event, keep the fields already set,
			// and close the readers in finally.
			cm_kubernetes_containers_stats_ex.logEvent("Critical","Unable to read data from File "+type);
			cmonLog.stackTraceLog(className, "setTimeDataInModel", "", "", "Exception in reading file = ", exception);
		} finally {
			closeOpenStream(fileReader, bufferedReader);
		}
	}


}
