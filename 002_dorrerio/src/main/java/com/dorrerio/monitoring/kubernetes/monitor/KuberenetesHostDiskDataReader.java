/*
 * Reads the diskstats file under the configured proc base path and turns each well-formed line
 * into a KubernetesHostDiskStats entry keyed by device name. parseData clears and refills one map
 * that the instance owns, so every successful call returns that same map instance, and the next
 * call empties it again. Each line is split on spaces with empty tokens dropped, and the fields
 * from the third token onward are read in fixed positions as the device name and eleven counters.
 * An optional vector prefix is joined to the device name to form the key. A parse or I/O failure
 * raises a Critical event and returns null instead of a map.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

/**
 * This class is used to read data from disk stats file, parse data and add it into
 * kubernetes model.
 *
 */
public class KuberenetesHostDiskDataReader {

	private String kubernetMetricDirPath;
	private CmonLog cmonLog; //log file to printing log messages.
	private final String className = "KuberenetesHostDiskDataReader"; //class name to printing log message.
	private HashMap<String, KubernetesModel> modelDataMap = new HashMap<String, KubernetesModel>(); // map to store kubernetes model
	/**
	 * Minimum token count for a usable line. Index 2 is the device name and indexes 3 through 13
	 * are the eleven counters read below, so 14 tokens are needed; any extra tokens are ignored.
	 */
	private final byte MAX_FILE_COUNTER = 14;
	private String vectorPrefix;
	private String strVectorSeparator;
	/**
	 * Directory that must contain the diskstats file; it is joined with the platform separator, so
	 * a value of /proc reads /proc/diskstats.
	 */
	private String procBaseFilePath = null;
	private cm_kubernetes_containers_stats_ex cm_kubernetes_containers_stats_ex;

	public KuberenetesHostDiskDataReader(String kubernetMetricDirPath, CmonLog cmonLog, String vectorPrefix, String strVectorSeparator, String procBaseFilePath, cm_kubernetes_containers_stats_ex cm_kubernetes_containers_stats_ex) {
		this.kubernetMetricDirPath = kubernetMetricDirPath;
		this.cmonLog = cmonLog;
		this.vectorPrefix=vectorPrefix;
		this.strVectorSeparator=strVectorSeparator;
		this.procBaseFilePath = procBaseFilePath;
		this.cm_kubernetes_containers_stats_ex=cm_kubernetes_containers_stats_ex;
	}

	/**
	 * method to close all FileReader and BufferedReader streams opened while reading file.
	 * @param fr
	 * @param br
	 */
	private void closeOpenStream(FileReader fr, BufferedReader br){
		final String METHOD_NAME = "closeOpenStream";
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, METHOD_NAME, "", "", "method called.");

		// Each reader is checked for null on its own, so this can run from a finally block even
		// when opening failed before one or both readers existed.
		try {
			if(fr != null)
				fr.close();
			if(br != null)
				br.close();
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, METHOD_NAME, "", "", "Exception in closing stream  = ", e);
		}
	}


	/**
	 * This methods parses data of disk stats file and return kubernetes model
	 * @return kubernetes model
	 */
	public HashMap<String, KubernetesModel> parseData() {

		final String METHOD_NAME = "parseData";
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, METHOD_NAME, "", "", "method called."); 

		FileReader fr = null;
		BufferedReader br = null;
		String strLine;
		try{
			// Clearing first keeps devices from an earlier call out of this result.
			modelDataMap.clear();
			File fIn = new File(procBaseFilePath + File.separator  + "diskstats");
			if (fIn.exists() && !fIn.isDirectory() && fIn.canRead()) {

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, METHOD_NAME, "", "", "going to read file = " + fIn.getAbsolutePath()); 

				fr = new FileReader(fIn);
				br = new BufferedReader(fr);
				KubernetesHostDiskStats h = null;
				ArrayList<String> stringArray = new ArrayList<String>();

				String parts[] = null;

				while ((strLine = br.readLine()) != null) {
					stringArray.clear();
					if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, METHOD_NAME, "", "", "Line found =" + strLine); 

					// Splitting on a single space gives empty strings wherever columns are padded
					// with several spaces; those are dropped so the positions below count only
					// real fields.
					parts = strLine.split(" ");
					for (String s1 : parts)
						if(!s1.isEmpty())
							stringArray.add(s1);

					if (stringArray.size() >= MAX_FILE_COUNTER) {
						h = new KubernetesHostDiskStats();
						h.setDeviceName(stringArray.get(2));
						h.setReadCompletedSucc(Double.parseDouble(stringArray.get(3)));
						h.setReadMerged(Double.parseDouble(stringArray.get(4)));
						h.setSectorRead(Double.parseDouble(stringArray.get(5)));
						h.setTimeSpentReading(Double.parseDouble(stringArray.get(6)));
						h.setWriteCompleted(Double.parseDouble(stringArray.get(7)));
						h.setWriteMerged(Double.parseDouble(stringArray.get(8)));
						h.setSectorWritten(Double.parseDouble(stringArray.get(9)));
						h.setTimeSpentWrtng(Double.parseDouble(stringArray.get(10)));
						h.setIoOPSProgress(Double.parseDouble(stringArray.get(11)));
						h.setTimeSpentDoingIOS(Double.parseDouble(stringArray.get(12)));
						h.setTimeWeigthingIOS(Double.parseDouble(stringArray.get(13)));
					} 
					else {
						// A short line is logged and skipped, and the rest of the file is still
						// read.
						cmonLog.errorLog(className, METHOD_NAME, "", "","Invalid line found hence ignoring line =" +  strLine);
						continue;
					}
					String deviceName =  h.getDeviceName();
					// A null, empty or NOPREFIX (in any case) prefix leaves the key as the bare
					// device name; otherwise prefix "node1" with separator "_" turns device "sda"
					// into "node1_sda".
					if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
					{
						deviceName = vectorPrefix + strVectorSeparator + deviceName;
					}
					// If two lines produce the same key, the later line replaces the earlier
					// entry.
					if(deviceName != null && !deviceName.equals("")) {
            modelDataMap.put(deviceName, h); 
          }
				}
			} 
			else {
				cmonLog.errorLog(className, METHOD_NAME, "", "", "file does not exist on the path = " + kubernetMetricDirPath);
			}
		}catch(Exception ex) {
			// Any failure, including a non-numeric counter rejected by Double.parseDouble,
			// discards the partial map by returning null; the finally block still closes the
			// readers.
			cm_kubernetes_containers_stats_ex.logEvent("Critical","Unable to parse data. Error: " + ex);
			cmonLog.stackTraceLog(className, METHOD_NAME, "", "", "Exception in data parsing =", ex);
			return null;
		} finally {
			closeOpenStream(fr, br);
		}
		return modelDataMap;

	}


}
