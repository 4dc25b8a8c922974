/*
 * Collects one kind of statistic for one app instance and returns it as a map of models. call
 * picks a branch from the configured stats type, puts the app name and instance id into that
 * type's command template, and runs the command through CmonUtils with the configured environment.
 * When the dummy-data flag is set it uses a canned response instead. It then passes the text to
 * one private parser. Each parser skips the leading output lines, reads values by line position or
 * by column, and stores models in the shared map under keys joined with ">" that start with the
 * app name and instance id. An unknown type gives an empty map; an exception, or null output for
 * disk, IO or memory, gives null.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * One instance serves one app name and instance id pair. call builds a fresh map on every run, so
 * the object keeps no result between runs.
 */
public class IBMCallableService implements Callable<HashMap<String, IBMCloudModel>> 
{
  /**
   * Class name passed to every log call.
   */
  private String className = "IBMCallableService";
  
  private String appName;
  private String instanceId;
  
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  IBMCloudConfiguration cfg;  
  /**
   * Joins key parts, giving keys such as "myapp>0" or "myapp>0>AllDevices"; every key the parsers
   * build uses this character.
   */
  private String vecSeparator = ">";
  
 
  /**
   * Stores references only; the stats type, command templates and environment array are read from
   * cfg when call runs, so cfg must be ready by then.
   */
  public IBMCallableService(String appName, String instanceId, CmonLog cmonLog, CmonUtils cmonUtils, IBMCloudConfiguration cfg)
  {
    this.appName = appName;
    this.instanceId = instanceId;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.cfg = cfg;
  }   
  
  /**
   * Exceptions thrown inside the try block, from the command runner or the parsers, are logged and
   * turned into a null result instead of reaching the caller.
   */
  public HashMap<String, IBMCloudModel> call()throws Exception 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
     cmonLog.debugLog(className, "call", "", "", "Method called.");
    
    try
    {
      String response = null;
      String metricCmd = null;
      
      HashMap<String, IBMCloudModel> dataMap = new HashMap<String, IBMCloudModel>();
      
      // Only DISK is matched case-insensitively; "cpu", "io" or "memory" in lower case match no
      // branch and give an empty map.
      if (cfg.getStatsType().equals("CPU"))
      {
        if(cm_ibm_cloud_havoc_stats.dummyData)
          response = "29493248600\n0\n29505959082";
        else
        {
          metricCmd = cfg.getCpuUsageCmd();
          // String.replace swaps every literal occurrence with no regex; a template without the
          // placeholders runs unchanged for every instance.
          metricCmd = metricCmd.replace("$appName", appName).replace("$instanceId", instanceId);
      	  response = cmonUtils.getRunCommandOutput(metricCmd, null, cfg.getEnvArr());
        }
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "response for metricCmd = " + response);
        
        // A null response is not rejected here: the CPU parser still stores a model whose counters
        // stay NaN.
        parseAndSetCPUData(response, dataMap);
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "appName = " + appName + "_" + instanceId + ", dataMap = " + dataMap);
      }
      else if (cfg.getStatsType().equalsIgnoreCase("DISK"))
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Method called for Disk Stats.");
        
        IBMCloudDiskModel output_model1 = null;
        metricCmd = cfg.getDiskCmd();
        metricCmd = metricCmd.replace("$appName", appName).replace("$instanceId", instanceId);
        if(cmonLog.debugLevel >= CmonLog.INFO)
     	    cmonLog.debugLog(className, "call", "", "", "Command after replace app-name & instanceIdx. Cmd =" + metricCmd);
        
        
        if(cm_ibm_cloud_havoc_stats.dummyData)
          response = "Invoking 'cf ssh cmon-app -i 0 -c df -hm | tr -d %'...\r\n\r\nFilesystem     1M-blocks  Used Available Use Mounted on\r\noverlay              404     1       404   1 /\r\ntmpfs               8008     0      8008   0 /dev\r\ntmpfs               8008     0      8008   0 /dev/shm\r\n/dev/sda1         120439 39438     74841  35 /tmp/garden-init\r\ntmpfs               8008     0      8008   0 /sys/fs/cgroup\r\ntmpfs                  3     1         3   1 /etc/cf-instance-credentials\r\ntmpfs                 64     0        64   0 /dev/tty\r\ntmpfs               8008     0      8008   0 /sys/firmware";
        else
          response = cmonUtils.getRunCommandOutput(metricCmd, null, cfg.getEnvArr());

        // Unlike CPU, a null response here makes the whole call return null rather than a map.
        if(response == null)
          return null;
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "response for metricCmd = " + response);
        parseAndSetDiskPartitionData(response, dataMap, output_model1);
      }
      else if (cfg.getStatsType().equals("IO"))
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Method called for IO stats.");
        
        // output_model1 starts null and is replaced per device inside the parser; allDeviceOutput
        // gathers sums over every device.
        IBMCloudIOModel output_model1 = null, allDeviceOutput = new IBMCloudIOModel();
        
        metricCmd =  cfg.getIoCmd();
        metricCmd = metricCmd.replace("$appName", appName).replace("$instanceId", instanceId);
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
     	    cmonLog.debugLog(className, "call", "", "", "Command after replace handle. CMd =" + metricCmd);
        
        
        if(cm_ibm_cloud_havoc_stats.dummyData)
          response = "Invoking 'cf ssh cmon-app -i 0 -c cat /sys/fs/cgroup/blkio/blkio.throttle.io_service_bytes'...\r\n\r\n8:0 Read 262144\r\n8:0 Write 0\r\n8:0 Sync 262144\r\n8:0 Async 0\r\n8:0 Total 262144\r\n7:0 Read 49336320\r\n7:0 Write 0\r\n7:0 Sync 49336320\r\n7:0 Async 0\r\n7:0 Total 49336320\r\nTotal 49598464\r\nERROR ahd hvhkd";
        else
          response = cmonUtils.getRunCommandOutput(metricCmd, null, cfg.getEnvArr());
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "response for ioCmd = " + response);
        
        if(response == null)
          return null;
        
        parseAndSetIOData(response, dataMap, output_model1, allDeviceOutput);
        // Stored even if no device line parsed, in which case its fields keep the IBMCloudIOModel
        // defaults.
        dataMap.put(appName + vecSeparator + instanceId + vecSeparator + "AllDevices", allDeviceOutput);
      }
      else if (cfg.getStatsType().equals("MEMORY"))
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Method called for Memory stats.");
        
        metricCmd = cfg.getMemoryCmd();
        metricCmd = metricCmd.replace("$appName", appName).replace("$instanceId", instanceId);
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
     	   cmonLog.debugLog(className, "call", "", "", "Command after replace handle. Cmd =" + metricCmd);
        
        
        if(cm_ibm_cloud_havoc_stats.dummyData)
          response = "Invoking 'cf ssh cmon-app -i 0 -c cat /sys/fs/cgroup/memory/memory.usage_in_bytes'...\r\n\r\n102785024";
        else
          response = cmonUtils.getRunCommandOutput(metricCmd, null, cfg.getEnvArr());
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "response for memoryCmd = " + response);
        
        if(response == null)
          return null;
        
        // A fresh model is passed in and the parser stores it under appName>instanceId.
        parseAndSetMemoryData(response, dataMap, new IBMCloudMemoryModel());
      }
      
      // Stats types matching no branch reach here with the map still empty.
      return dataMap;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", "Exception caught in while parsing data. Exception = ", e);
      return null;
    }
  }

  /**
   * Splitting on "\n" leaves a trailing "\r" on CRLF output, which trim removes. In the canned
   * memory response, index 0 is the "Invoking" line, index 1 is blank and index 2 is 102785024. So
   * only usage is set and the limit keeps the model default. A non-numeric line makes parseDouble
   * throw, and call turns that into a null result.
   */
  private void parseAndSetMemoryData(String output, HashMap<String, IBMCloudModel> dataMap, IBMCloudMemoryModel output_model)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAndSetMemoryData", "", "", "Method called..");

    String[] outputLines = output.split("\n");
    
    // line 2 holds the usage, line 3 the limit
    for(int i = 2; i < outputLines.length; i++)
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "call", "", "", "response line = " + outputLines[i]);

       String tmpLine = outputLines[i].trim();
       // A FAILED line ends parsing, but the model is still stored with whatever was set before
       // it.
       if(tmpLine.startsWith("FAILED"))
          break;
       
       // Blank lines are skipped but still advance i, so a blank line at index 2 leaves usage
       // unset rather than moving the limit up.
       if (tmpLine != null && !tmpLine.equals(""))
       {
         if (i == 2)
           output_model.setMemory_usage(Double.parseDouble(tmpLine));
         else if (i == 3)
           output_model.setMemory_usage_limit(Double.parseDouble(tmpLine));
         else
           break;
       }
    }

    // Stored even when no value was parsed.
    dataMap.put(appName + vecSeparator + instanceId, output_model);
  }


  /**
   * Lines after index 4 are read but ignored rather than ending the loop. The canned response
   * "29493248600\n0\n29505959082" splits into three lines, so only index 2 exists. Usage becomes
   * 29505959082 while system and user stay NaN. A non-numeric line throws into call, which returns
   * null.
   */
  private void parseAndSetCPUData(String output, HashMap<String, IBMCloudModel> dataMap)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAndSetCPUData", "", "", "Method called.");
    
    IBMCloudCPUModel output_model = new IBMCloudCPUModel();
    
    if(output != null)
    {
      
      String[] outputLines = output.split("\n");
      
      // lines 2, 3 and 4 hold usage, system and user values
      for(int i = 2; i < outputLines.length; i++)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseAndSetCPUData", "", "", "response line = " + outputLines[i]);
        
        String tmpLine = outputLines[i].trim();
        if(tmpLine.startsWith("FAILED"))
           break;
        
        if (tmpLine != null && !tmpLine.equals(""))
        {
          if (i == 2)
            output_model.setCpuUsage(Double.parseDouble(tmpLine));
          else if (i == 3)
            output_model.setCpuSystem(Double.parseDouble(tmpLine));
          else if (i == 4)
            output_model.setCpuUser(Double.parseDouble(tmpLine));
        }
      }
    }
    // Stored even for null output, so the key exists after every CPU run that does not throw.
    dataMap.put(appName + vecSeparator + instanceId, output_model);

  }


  /**
   * Parses lines of the form "device field value". Each device gets one model reused across its
   * lines, so its Read, Write, Sync, Async and Total lines fill one object. The same value is also
   * added to the matching field of allDeviceOutput. Errors are logged and swallowed here, so call
   * still returns the map with whatever was parsed before the failure.
   */
  private void parseAndSetIOData(String output, HashMap<String, IBMCloudModel> dataMap, IBMCloudIOModel output_model, IBMCloudIOModel allDeviceOutput)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAndSetIOData", "", "", "Method called.");
    
    try
    {
      if(output != null && !output.equals(""))
      {
        String[] outputLines = output.split("\n");
        for(int i = 2; i < outputLines.length; i++)
        {
          String tmpLine = outputLines[i].trim();
          if(tmpLine.startsWith("FAILED"))
             break;
          
          if (tmpLine != null && !tmpLine.equals(""))
          {
            String[] tmpVal = tmpLine.split("\\s+");
            double value = 0;
            // A line with fewer than three tokens, such as the bare "Total 49598464" summary, is
            // skipped, as are lines starting with ERR or DEB.
            if(tmpVal.length < 3 || tmpVal[0].startsWith("ERR") || tmpVal[0].startsWith("DEB"))
              continue;
            
            String dev_name = tmpVal[0].trim();
            String finalDevName = null;
            if (dev_name != null && !dev_name.equals(""))
            {
              // "8:0" becomes "8_0", giving a key such as "myapp>0>8_0".
              dev_name = dev_name.replace(":", "_");
              finalDevName = appName + vecSeparator + instanceId + vecSeparator + dev_name;
  
              // Reusing the stored model lets a device's later lines fill the same object put
              // earlier.
              if (dataMap.get(finalDevName) == null)
                output_model = new IBMCloudIOModel();
              else
                output_model = (IBMCloudIOModel) dataMap.get(finalDevName);
            }
                                                      
            String position = tmpVal[1].trim();
            try
            {
              // A value that is not a number skips only this line.
              value = Double.parseDouble(tmpVal[2].trim());
            }
            catch(NumberFormatException npe)
            {
              continue;
            }
    
            // per-device value, plus running sum over all devices
            if (position.equalsIgnoreCase("Read"))
            {
              // With the canned data, "8:0 Read 262144" and then "7:0 Read 49336320" give
              // per-device reads of 262144 and 49336320. The all-device read becomes 49598464 when
              // its total starts as NaN. A repeated line for one device overwrites its own value
              // but adds again to the total.
              if (!Double.isNaN(allDeviceOutput.getReadBytes()))
                allDeviceOutput.setReadBytes(allDeviceOutput.getReadBytes() + value);
              else
                allDeviceOutput.setReadBytes(value);
              output_model.setReadBytes(value);
            }
            else if (position.equalsIgnoreCase("Write"))
            {
              if (!Double.isNaN(allDeviceOutput.getWriteBytes()))
                allDeviceOutput.setWriteBytes(allDeviceOutput.getWriteBytes() + value);
              else
                allDeviceOutput.setWriteBytes(value);
              output_model.setWriteBytes(value);
            }
            else if (position.equalsIgnoreCase("Sync"))
            {
              if (!Double.isNaN(allDeviceOutput.getSyncBytes()))
                allDeviceOutput.setSyncBytes(allDeviceOutput.getSyncBytes() + value);
              else
                allDeviceOutput.setSyncBytes(value);
              output_model.setSyncBytes(value);
            }
            else if (position.equalsIgnoreCase("Async"))
            {
              if (!Double.isNaN(allDeviceOutput.getAsyncBytes()))
                allDeviceOutput.setAsyncBytes(allDeviceOutput.getAsyncBytes() + value);
              else
                allDeviceOutput.setAsyncBytes(value);
              output_model.setAsyncBytes(value);
            }
            else if (position.equalsIgnoreCase("Total"))
            {
              if (!Double.isNaN(allDeviceOutput.getIOBytes()))
                allDeviceOutput.setIOBytes(allDeviceOutput.getIOBytes() + value);
              else
                allDeviceOutput.setIOBytes(value);
              output_model.setIOBytes(value);
            }
            
            // A line with an unrecognised field name still stores the device model, with no field
            // changed.
            dataMap.put(finalDevName, output_model);
          }
        }
      }
    
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseAndSetIOData", "", "", "Succesfully parse io data for statsType = " + cfg.getStatsType());
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetIOData", "", "", "Exception caught in while parsing IO data. Exception = ", e);
    }
  }
  
  
  /**
   * Parses df-style rows into one model per mount point; output_model arrives null and is replaced
   * for each row. Index 2 must exist and not start with FAILED; it is taken as the header, and
   * data rows start at index 3. Errors are logged and swallowed, keeping the rows stored before
   * the failure.
   */
  private void parseAndSetDiskPartitionData(String output, HashMap<String, IBMCloudModel> dataMap, IBMCloudDiskModel output_model)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseAndSetDiskPartitionData", "", "", "Method called.");
    
    try
    {
      if(output != null && !output.equals(""))
      {
        String[] outputLines = output.split("\n");
        String finalMountPoint=null;

        if((outputLines.length < 3) || outputLines[2].trim().startsWith("FAILED"))
           return;
        
        for(int i = 3; i < outputLines.length; i++)
        {
          String tmpLine = outputLines[i].trim();
          if (tmpLine != null && !tmpLine.equals(""))
          {
            // At most six fields, so a mount point with spaces stays whole in the last one.
            String[] tmpValues = tmpLine.split("\\s+", 6);
            // Rows with fewer than six fields are skipped, as are rows starting with ERROR or
            // DEBUG.
            if(tmpValues.length < 6 || tmpValues[0].startsWith("ERROR") || tmpValues[0].startsWith("DEBUG"))
              continue;
            finalMountPoint = null;
            String mountPoint = tmpValues[5].trim();
            if (mountPoint != null && !mountPoint.equals(""))
            {
              finalMountPoint = appName + vecSeparator + instanceId + vecSeparator + mountPoint;
              // A mount point seen twice reuses its model, so the later row's numbers overwrite
              // the earlier ones.
              if (dataMap.get(finalMountPoint) == null)
                output_model = new IBMCloudDiskModel();
              else
                output_model = (IBMCloudDiskModel) dataMap.get(finalMountPoint);
            }
      
            // Columns 1 to length-2 must be numeric; the last column is the mount point. For
            // "/dev/sda1 120439 39438 74841 35 /tmp/garden-init" this sets size 120439, used
            // 39438, available 74841 and used% 35. A non-numeric column, such as a "%" left in the
            // Use column, is skipped; the other columns and rows are still parsed.
            for (int j =1; j < tmpValues.length -1; j++)
            {
              double value;
              try
              {
                value = Double.parseDouble(tmpValues[j]);
              }
              catch(NumberFormatException nfe)
              {
                continue;
              }
              if (j == 1)
                output_model.setDiskSize(value);
              else if (j == 2)
                output_model.setDiskUsed(value);
              else if (j == 3)
                output_model.setDiskAvailable(value);
              else if (j == 4)
                output_model.setDiskUsedPct(value);
            }
            // Stored even when no column parsed, leaving the model at its defaults.
            dataMap.put(finalMountPoint, output_model);
          }
        }
      }
          
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseAndSetDiskPartitionData", "", "", "Succesfully parse disk partition data for statsType = " + cfg.getStatsType());
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetDiskPartitionData", "", "", "Exception caught in while parsing disk partition data. Exception = ", e);
    }
  }
}
