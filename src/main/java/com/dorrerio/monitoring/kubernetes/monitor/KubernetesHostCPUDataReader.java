/*
 * Reads CPU figures for the host from cgroup accounting files in one directory and from loadavg,
 * stat and uptime under a proc base path, filling a single KubernetesContainerCPUModel labelled
 * host. parseData checks that each file exists and is not a directory, then hands it to
 * setDataInModel for name-value and whitespace-split lines or to setTimeDataInModel for the stat
 * cpu line and the single cpuacct.usage number. Both helpers write into the same model and store
 * it under the one key custom_monitor in an instance map that parseData returns. That map outlives
 * each call, so every run overwrites the entry, and a file that fails to read is logged while the
 * rest are still read.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import monitor.common.CmonLog;

public class KubernetesHostCPUDataReader 
{
	private String kubernetMetricDirPath ;
	private CmonLog cmonLog ;
	
	private final String className = "KubernetesHostCPUDataReader" ;
	/**
	 * Holds at most one entry, custom_monitor, since that is the only key any method puts.
	 */
	private HashMap<String,KubernetesModel> modelDataMap	= new HashMap<String,KubernetesModel>();
	private String procBaseFilePath = null ;
	
	public KubernetesHostCPUDataReader(String kubernetMetricDirPath ,CmonLog cmonLog,String procBaseFilePath )
	{
		this.kubernetMetricDirPath = kubernetMetricDirPath ;
		this.cmonLog = cmonLog ;
		this.procBaseFilePath = procBaseFilePath ;
	}
	
	private String getFilePath(String fileName)
	{
		return kubernetMetricDirPath+File.separator+fileName ;
	}
	
	/**
	 * Closes both readers and logs instead of throwing, so it can run from a finally block; a null
	 * argument left by a failed open is skipped.
	 */
	private void closeOpenStream(FileReader fileReader, BufferedReader bufferredReader)
	{
		cmonLog.debugLog(className, "closeOpenStream", "", "","method called.");
		try
		{
			if(fileReader != null)
			{
				fileReader.close();
			}

			if(bufferredReader != null)
			{
				bufferredReader.close();
			}
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "closeOpenStream", "", "", "Exception in closing stream  = " , e);
		}
	}
	
	/**
	 * Chooses the parser by comparing the file's absolute path with paths built from the
	 * configured directories, so those must be given in the absolute form getAbsolutePath returns
	 * or no line matches. The model is put in the map only after the whole file is read without an
	 * exception.
	 */
	public void setDataInModel(File file, KubernetesContainerCPUModel model) 
	{
		cmonLog.debugLog(className,"setDataInModel", "", "", "method called.");
		FileReader fReader = null ;
		BufferedReader br = null ;
		
		try 
		{
			fReader = new FileReader(file);
			br = new BufferedReader(fReader);
			String line = null;
			//request line from file. If there is no line left to read this while loop will become false and stop reading line from file.
			while((line = br.readLine()) != null) 
			{    
				String[] arr =line.split(" ");
				// These files hold 'name value' lines, e.g. 'user 4200' sets user time 4200 and
				// 'nr_throttled 3' sets the throttled count; other names are ignored.
				if(file.getAbsolutePath().equals(kubernetMetricDirPath + File.separator + "cpuacct.stat") || file.getAbsolutePath().equals(kubernetMetricDirPath + File.separator + "cpu.stat"))
				{
					if(arr[0].equalsIgnoreCase("user"))
					{
						model.setUserCPUTime(Double.parseDouble(arr[1]));
					}
					else if(arr[0].equalsIgnoreCase("system"))
					{
						model.setSystemCPUTime(Double.parseDouble(arr[1]));
					}
					else if(arr[0].equalsIgnoreCase("nr_throttled"))
					{
						model.setThrottledCount(Double.parseDouble(arr[1]));
					}
					else if(arr[0].equalsIgnoreCase("throttled_time"))
					{
						model.setThrottledTime(Double.parseDouble(arr[1]));
					}
				}
				else if (file.getAbsolutePath().equals(procBaseFilePath + File.separator + "uptime") && (arr.length == 2))
				{
					// uptime holds two numbers, e.g. '35042.17 131740.56'; only a line with
					// exactly two fields is used, and its first value becomes the system uptime.
					cmonLog.debugLog(className,"setDataInModel", "", "", "uptime = "+arr[0]);
					model.setSystemUptime(Double.parseDouble(arr[0].trim()));
				}
				else if(file.getAbsolutePath().equals(procBaseFilePath + File.separator + "loadavg") )
				{
					// loadavg looks like '0.10 0.20 0.15 1/230 4567'; the first three fields are
					// the 1, 5 and 15 minute averages.
					if(arr[0] != null && !arr[0].equals(""))
						model.setLoadAvg1(Double.parseDouble(arr[0]));
					if(arr[1] != null && !arr[1].equals("") )
						model.setLoadAverage5(Double.parseDouble(arr[1]));
					if(arr[2] != null && !arr[2].equals(""))
						model.setLoadAverage15(Double.parseDouble(arr[2]));
				}
			}
			cmonLog.debugLog(className,"setDataInModel", "", "","model data = "+model.toString());
			modelDataMap.put("custom_monitor", model);
		}
		catch (Exception e) 
		{
			cmonLog.stackTraceLog(className,"setDataInModel", "", "", "Exception in reading file = " , e);
			closeOpenStream(fReader, br);
		}
		finally
		{
			closeOpenStream(fReader, br);
		}
	}
	
	
	/*
	100 (user: normal processes executing in user mode)
	98 (nice: niced processes executing in user mode)
	99 (system: processes executing in kernel mode)
	3146 (idle: twiddling thumbs)
	499 (iowait: waiting for I/O to complete)
	0 (irq: servicing interrupts)
	2 (softirq: servicing softirq)
	0 (steal: involuntary wait)
	0 (guest: running a virtual CPU for guest OS)
	0
	*/
	
	
	public HashMap<String,KubernetesModel> parseData()
	{
		// Returns the map even when no file was found, so on a first call it can be empty; null
		// comes back only when building the paths or checking the files throws. stat is read with
		// type time and cpuacct.usage with type usage.
		cmonLog.debugLog(className,"parseData", "", "", "method called. Base file path = "+kubernetMetricDirPath);
		
		try 
		{
			String host_cpu_stat = getFilePath("cpuacct.stat") ;
			String host_cpu = getFilePath("cpu.stat") ;
			File fileCpuAcctStat = new File(host_cpu_stat);
			File fileCpu = new File(host_cpu);
			
			File cpuTime = new File(kubernetMetricDirPath+File.separator+"cpuacct.usage");

			File loadAvg = new File(procBaseFilePath +File.separator+"loadavg" );
			File procStat = new File(procBaseFilePath +File.separator+"stat" );
			File fileUpTime = new File(procBaseFilePath +File.separator+"uptime");

			// create model object and fill it from the files
			KubernetesContainerCPUModel model = new KubernetesContainerCPUModel("host");
			// A fresh model is built each call; if no file is read successfully, the map keeps the
			// model from the previous call.
			if(fileCpuAcctStat.exists() && !fileCpuAcctStat.isDirectory()) 
			{
				
				cmonLog.debugLog(className,"parseData", "", "", "going to read cpu acct file = "+fileCpuAcctStat.getAbsolutePath());
				setDataInModel(fileCpuAcctStat,model);
			}

			if(fileCpu.exists() && !fileCpu.isDirectory()) 
			{
				cmonLog.debugLog(className,"parseData", "", "", "going to read cpu file = "+fileCpu.getAbsolutePath());
				setDataInModel(fileCpu,model);
			}

			if(loadAvg.exists() && !loadAvg.isDirectory()) 
			{
				cmonLog.debugLog(className,"parseData", "", "", "going to read proc file = "+loadAvg.getAbsolutePath());
				setDataInModel(loadAvg,model);
			}
			if(procStat.exists() && !procStat.isDirectory())
			{
				cmonLog.debugLog(className,"parseData", "", "", "going to read cpu time file = "+procStat.getAbsolutePath());
				setTimeDataInModel(procStat,model,"time");
			}
			if(cpuTime.exists() && !cpuTime.isDirectory())
			{
				cmonLog.debugLog(className,"parseData", "", "", "going to read cpu usage file = "+cpuTime.getAbsolutePath());
				setTimeDataInModel(cpuTime, model,"usage");
			}
			if(fileUpTime.exists() && !fileUpTime.isDirectory())
			{
				cmonLog.debugLog(className,"parseData", "", "", "going to read uptime file = "+fileUpTime.getAbsolutePath());
				setDataInModel(fileUpTime, model);
			}
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className,"parseData", "", "", "Exception in parsing data = " , e);
			return null ;
		}
		return modelDataMap ;

	}
	/**
	 * For type time it uses the first line starting with cpu that has at least eight fields and
	 * then returns, so only the aggregate line of /proc/stat is read; for type usage each
	 * non-empty line is parsed and the last one wins.
	 */
	private void setTimeDataInModel(File file, KubernetesContainerCPUModel model, String type)
	{

		cmonLog.debugLog(className,"setTimeDataInModel", "", "", "Method called.");
		FileReader fReader = null ;
		BufferedReader br = null ;
		try
		{
			fReader = new FileReader(file);
			br = new BufferedReader(fReader);
			String line = null;
			//request line from file. If there is no line left to read this while loop will become false and stop reading line from file.
			while((line = br.readLine()) != null)
			{
				cmonLog.debugLog(className,"setTimeDataInModel", "", "", "read line from file " + file.getAbsolutePath() +" line = "+line);
				
				if(type.equals("time"))
				{
					if(line.startsWith("cpu"))
					{
						// Example: 'cpu  500 10 300 9000 40 0 5 7 0 0' becomes '500 10 300 9000 40
						// 0 5 7 0 0' after trim, giving idle 9000, iowait 40 and steal 7;
						// splitting on single spaces relies on trim removing the double space
						// after cpu.
						String cpuInfoLine = line.substring(line.indexOf("cpu") + 3 , line.length()).trim();
						cmonLog.debugLog(className,"setTimeDataInModel", "", "", "CPU Info Line =" + cpuInfoLine);
						String[] cpuArray = null;
					
						cpuArray = cpuInfoLine.split(" ");
						if(cpuArray != null && cpuArray.length >= 8)
						{
							// 0 => user, 1 => nice, 2 => system, 3 => idle, 4 => iowait, 5 =>irq, 6 => soft irq, 7 => steal
							
							if(cpuArray[3] != null && !cpuArray[3].equals(""))
							{
								model.setCpuIdleTime(Double.parseDouble(cpuArray[3]));
							}
							
							if(cpuArray[4] != null && !cpuArray[4].equals(""))
							{
								model.setCpuIOwaitTime(Double.parseDouble(cpuArray[4]));
							}
							if(cpuArray[7] != null && !cpuArray[7].equals(""))
							{
								model.setCpuStolenTime(Double.parseDouble(cpuArray[7]));
							}
							
							cmonLog.debugLog(className,"setTimeDataInModel", "", "","model data = "+model.toString());
			
							modelDataMap.put("custom_monitor", model);
							return ;
						}
						
					}
				}
				else if(type.equals("usage"))
				{
					if(!line.equals(""))
					{
						model.setCpuUsageTotal(Double.parseDouble(line.trim()));
						cmonLog.debugLog(className,"setTimeDataInModel", "", "","model data = "+model.toString());
			
						modelDataMap.put("custom_monitor", model);
					}
				}
			}
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className,"setTimeDataInModel", "", "", "Exception in reading file = " , e);
		}
		finally
		{
			closeOpenStream(fReader, br);
		}
	}
}
