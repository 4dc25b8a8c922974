/*
 * Reads the cgroup blkio throttle files under a container mount directory and sums per-device read
 * and write figures into one KubernetesHostBlockIOModel. parseData builds a fresh model and passes
 * it through setDataInModel twice, once for the byte-count file and once for the operation-count
 * file. It then stores the model under the single key custom_monitor in a map the instance keeps
 * and returns on every call. A missing file is only logged, and a read error in one file raises a
 * Warning event without stopping the other; any other failure in parseData raises a Critical event
 * and returns null.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.cm_generic_monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import monitor.common.CmonLog;

/**
 * This class is used to read data from blkio files, parse data and add it into kubernetes model.
 *
 */
public class KuberenetesHostBlockIODataReader {

	private String kubernetMetricDirPath;
	private CmonLog cmonLog; //log file to printing log messages.
	private final String className = "KuberenetesHostMemoryDataReader"; //class name to printing log message.
	private HashMap<String, KubernetesModel> modelDataMap = new HashMap<String, KubernetesModel>(); // map to store kubernetes model
	/**
	 * The type argument of setDataInModel is compared with these two strings to choose between
	 * adding operation counts and adding byte amounts converted to megabytes.
	 */
	private final String DISK_OPS_CONSTANT = "diskOps"; //Disk operation per second data type
	private final String DISK_SPACE_CONSTANT = "diskSpace"; //Disk space data type
	private cm_generic_monitor cm_kubernetes_containers_stats_ex;
    
	/**
	 * Constructor to initialize variables.
	 * @param containerMountDirPath
	 * @param cmonLog
	 * @param cm_kubernetes_containers_stats_ex
	 */
	public KuberenetesHostBlockIODataReader(String containerMountDirPath, CmonLog cmonLog, cm_generic_monitor cm_kubernetes_containers_stats_ex) {
		this.kubernetMetricDirPath = containerMountDirPath;
		this.cmonLog = cmonLog;
		this.cm_kubernetes_containers_stats_ex=cm_kubernetes_containers_stats_ex;
	}


	/**
	 * Function to get file path of the blkio file
	 * @param operation
	 * @return
	 */
	private String getFilePath(String operation) {

		// "getSize", in any case, selects the byte-count file; any other value selects the
		// operation-count file.
		if (operation.equalsIgnoreCase("getSize")) {
			return kubernetMetricDirPath + File.separator + "blkio/blkio.throttle.io_service_bytes";
		} 
		else {
			return kubernetMetricDirPath + File.separator + "blkio/blkio.throttle.io_serviced";
		}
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
	 * Adds the Read and Write rows of one blkio file to the running totals already in the model,
	 * so two calls with different types fill separate fields of the same model without resetting
	 * anything.
	 */
	public void setDataInModel(File fIn, KubernetesHostBlockIOModel kubernetesDiskStats, String type) {

		final String METHOD_NAME = "setDataInModel";
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, METHOD_NAME, "", "", "method called.");

		FileReader fr = null;
		BufferedReader br = null;
		String strLine;
		try {
			fr = new FileReader(fIn);
			br = new BufferedReader(fr);
			double data = 0;
			while ((strLine = br.readLine()) != null) {
				String[] arrayOfWords = strLine.split(" ");

				// Lines with fewer than three space-separated tokens, such as a device-less Total
				// line, are skipped.
				if (arrayOfWords.length < 3) {
					continue;
				}

				data = 0;
				if (arrayOfWords[2] != null && !arrayOfWords[2].isEmpty()) {

					if (type.equals(DISK_SPACE_CONSTANT)) {
						// Bytes are divided by 1048576, so the line "8:0 Read 2097152" adds 2.0 MB
						// to both the read size and the total read.
						data = (Double.parseDouble(arrayOfWords[2])) / (1024 * 1024);
					} 
					else {
						data = Double.parseDouble(arrayOfWords[2]);
					}

					// Only Read and Write rows are counted; other rows such as Sync, Async or a
					// per-device Total are ignored, and the rows of every device add into the same
					// sums.
					if (arrayOfWords[1].equalsIgnoreCase("Read")) {

						if (type.equals(DISK_SPACE_CONSTANT)) {
							kubernetesDiskStats.setDiskReadSizeInMB(kubernetesDiskStats.getDiskReadSizeInMB() + data);
							kubernetesDiskStats.setTotalDataReadFromDiskMB(kubernetesDiskStats.getTotalDataReadFromDiskMB() + data);
						} 
						else if (type.equals(DISK_OPS_CONSTANT)) {
							// For the operation file the raw count is added as it is, with no
							// division by time.
							kubernetesDiskStats.setDiskReadPerSec(kubernetesDiskStats.getDiskReadPerSec() + data);
						}
					} 
					else if (arrayOfWords[1].equalsIgnoreCase("Write")){
						if (type.equals(DISK_SPACE_CONSTANT)) {
							kubernetesDiskStats.setDiskWriteSizeInMB(kubernetesDiskStats.getDiskWriteSizeInMB() + data);
							kubernetesDiskStats.setTotalDataWriteToDiskMB(kubernetesDiskStats.getTotalDataWriteToDiskMB() + data);
						} 
						else if (type.equals(DISK_OPS_CONSTANT)) {
							kubernetesDiskStats.setDiskWritePerSec(kubernetesDiskStats.getDiskWritePerSec() + data);
						}
					}

				}
			}
		}catch(Exception ex) {
			// The model keeps whatever was summed before the failure.
			cm_kubernetes_containers_stats_ex.logEvent("Warning", "Unable to read data for File " + type);
			cmonLog.stackTraceLog(className, "parseData", "", "", "Exception in reading file = ", ex);
		}
		finally{
			closeOpenStream(fr, br);
		}

	}

	/**
	 * Method to sum disk read and disk write from each docker device and add to node data.
	 * @return 
	 */
	public HashMap<String, KubernetesModel> parseData() {

		final String METHOD_NAME = "parseData";
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, METHOD_NAME, "", "", "method called. Base file path = " + kubernetMetricDirPath); 


		try {
			File blkio_throttle_io_service_bytes = new File(kubernetMetricDirPath + File.separator + "blkio/blkio.throttle.io_service_bytes");
			File blkio_throttle_io_serviced = new File(kubernetMetricDirPath + File.separator + "blkio/blkio.throttle.io_serviced");

			KubernetesHostBlockIOModel kubernetesDiskStats = new KubernetesHostBlockIOModel();


			// Each file is checked and read separately, so a missing byte file still lets the
			// operation counts be filled.
			if (blkio_throttle_io_service_bytes.exists() && !blkio_throttle_io_service_bytes.isDirectory() && blkio_throttle_io_service_bytes.canRead()) {	
				setDataInModel(blkio_throttle_io_service_bytes, kubernetesDiskStats, DISK_SPACE_CONSTANT);
			} 
			else {
				cmonLog.errorLog(className, METHOD_NAME, "", "", "File on path = " + blkio_throttle_io_service_bytes.getAbsolutePath() + " does not exisist.");
			}


			if (blkio_throttle_io_serviced.exists() && !blkio_throttle_io_serviced.isDirectory() && blkio_throttle_io_serviced.canRead()) {
				setDataInModel(blkio_throttle_io_serviced, kubernetesDiskStats, DISK_OPS_CONSTANT);
			} 
			else {
				cmonLog.errorLog(className, METHOD_NAME, "", "", "File on path = " + blkio_throttle_io_serviced.getAbsolutePath() + " does not exisist.");
			}

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, METHOD_NAME, "", "", "model data = " + kubernetesDiskStats.toString());

			// The key never changes, so each call replaces the previous model instead of adding an
			// entry.
			modelDataMap.put("custom_monitor", kubernetesDiskStats);

		}catch(Exception ex) {
			cm_kubernetes_containers_stats_ex.logEvent("Critical", "Unable to parse data. Error: " + ex);
			cmonLog.stackTraceLog(className, METHOD_NAME, "", "", "Exception in parsing data = ", ex);
			return null;
		}
		return modelDataMap;
	}

}
