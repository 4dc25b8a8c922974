/*
 * Collects host memory figures into one model and hands them back in a map. parseData builds a
 * fresh KubernetesContainerMemoryModel tagged "host", then passes it to setDataInModel twice:
 * first with memory/memory.stat under the metric directory, then with meminfo under the proc
 * directory. Each pass reads one file line by line and fills the matching fields, so both files
 * add to the same model object. Read and parse failures are logged and raised as events through
 * the monitor object rather than thrown, and the model ends up in a map field that is reused
 * across calls.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.cm_generic_monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import monitor.common.CmonLog;

public class KuberenetesHostMemoryDataReader {
  /**
   * Directory expected to hold memory/memory.stat; parseData appends that relative path after
   * File.separator.
   */
  private String kubernetMetricDirPath;
  private CmonLog cmonLog;
  private final String className = "KuberenetesHostMemoryDataReader";
  /**
   * Shared across calls: each parseData puts its new model under the same key, replacing the
   * previous one, and returns this same map instance.
   */
  private HashMap<String,KubernetesModel> modelDataMap = new HashMap<String, KubernetesModel>();
  /**
   * Directory expected to hold the meminfo file; filled from procFileDirName in the constructor.
   */
  private String procBaseFilePath = null;
  
  //for logging event
  private cm_generic_monitor cm_kubernetes_containers_stats_ex;
  
  /**
   * Stores paths and loggers only; no file is opened until parseData runs.
   */
  public KuberenetesHostMemoryDataReader(String kubernetMetricDirPath, CmonLog cmonLog, String procFileDirName, cm_generic_monitor cm_kubernetes_containers_stats_ex){
    this.kubernetMetricDirPath = kubernetMetricDirPath;
    this.cmonLog = cmonLog;
    this.procBaseFilePath = procFileDirName;
    this.cm_kubernetes_containers_stats_ex = cm_kubernetes_containers_stats_ex;
  }
  
  /**
   * Called from finally, so it runs whether or not reading succeeded; null arguments are skipped,
   * which covers the case where opening the file threw before the readers existed.
   */
  private void closeOpenStream(FileReader fileReader, BufferedReader bufferedReader){
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "closeOpenStream", "", "", "method called.");
    try{
      if(fileReader != null)
        fileReader.close();
      if(bufferedReader != null)
        bufferedReader.close();
    }catch (Exception e) {
      cmonLog.stackTraceLog(className, "closeOpenStream", "", "", "Exception in closing stream  = ", e);
    }
  }
  
  /**
   * Fills the model from one file, choosing the parser by metricType: "memory.stat" or "meminfo";
   * any other value reads nothing and only recomputes the used-memory percentage. Fields absent
   * from the file keep their previous values. Any exception, such as a value that will not parse,
   * stops reading the rest of the file, raises a Warning event and is logged, then the readers are
   * closed.
   */
  public void setDataInModel(File file, KubernetesContainerMemoryModel kubernetesContainerMemoryModel, String metricType) {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setDataInModel", "", "", "method called.");
    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    try{
      fileReader = new FileReader(file);
      bufferedReader = new BufferedReader(fileReader);
      String line = null;
      String value = null;
      if(metricType.equals("memory.stat")){
        while((line=bufferedReader.readLine()) != null){
          // Lines are "name value" split on one space, e.g. "rss 1048576" gives name rss and
          // 1048576.0; names are matched ignoring case and unknown names are skipped. A line with
          // no space has no second element and throws into the catch.
          String[] _data = line.split(" ");
          if(_data[0].equalsIgnoreCase("cache")){
            kubernetesContainerMemoryModel.setCacheMemmorySize(Double.parseDouble(_data[1]));
          }else if(_data[0].equalsIgnoreCase("rss")){
            kubernetesContainerMemoryModel.setResedentSetSize(Double.parseDouble(_data[1]));
          }else if(_data[0].equalsIgnoreCase("mapped_file")){
            kubernetesContainerMemoryModel.setMappedFileSize(Double.parseDouble(_data[1]));
          }else if(_data[0].equalsIgnoreCase("pgpgin")){
            kubernetesContainerMemoryModel.setTotalPageIN(Double.parseDouble(_data[1]));
          }else if(_data[0].equalsIgnoreCase("pgpgout")){
            kubernetesContainerMemoryModel.setTotalPageOUT(Double.parseDouble(_data[1]));
          }else if(_data[0].equalsIgnoreCase("pgfault")){
            kubernetesContainerMemoryModel.setTotalPageFault(Double.parseDouble(_data[1]));
          }
          
        }
      }
      
      // The percentage after this block is recomputed on every pass; after the memory.stat pass
      // MemTotal is still 0, so it stays 0 until meminfo fills it, e.g. MemTotal 16000 and MemFree
      // 4000 give 12000 / 16000 * 100 = 75.
      if(metricType.equals("meminfo")){
        while((line=bufferedReader.readLine()) != null){
          value = "";
          // With a kB unit the value is the text between the colon and the space before kB, so
          // "MemTotal:   16384 kB" yields "16384". Lines without kB, such as HugePages counts,
          // keep everything after the colon, leading spaces included, which Double.parseDouble
          // trims. With no colon, indexOf gives -1, the whole line is kept and parsing it throws.
          if(line.indexOf("kB") != -1 && line.indexOf(":") != -1)
            value =  line.substring(line.indexOf(":") + 1, line.indexOf("kB") - 1).trim();
          else
            value =  line.substring(line.indexOf(":") + 1, line.length());
          
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setDataInModel", "", "", "Line = " + line  +" and value = "+ value);
          
          // value is never null here; an empty value only logs the line as invalid and reading
          // goes on.
          if(value != null && !value.equals("")){
            double memValue = Double.parseDouble(value);
            // Matching is by substring, so the exact tests matter: Cached, Active, Inactive,
            // Writeback and PageTables use startsWith with the colon so that lines such as
            // SwapCached, Active(anon) or WritebackTmp do not land in the wrong field. Values are
            // stored in kB as read.
            if(line.indexOf("MemTotal")!=-1){
              kubernetesContainerMemoryModel.setMemTotal(memValue);
            }else if(line.indexOf("MemFree")!=-1){
              kubernetesContainerMemoryModel.setMemoryFree(memValue);
            }else if(line.indexOf("MemAvailable")!=-1){
              kubernetesContainerMemoryModel.setMemoryAvailable(memValue);
            }else if(line.indexOf("Buffers")!=-1){
              kubernetesContainerMemoryModel.setMemoryBuffer(memValue);
            }else if(line.startsWith("Cached:")){
              kubernetesContainerMemoryModel.setMemoryCached(memValue);
            }else if(line.indexOf("SwapCached")!=-1){
              kubernetesContainerMemoryModel.setMemorySwapCached(memValue);
            }else if(line.startsWith("Active:")){
              kubernetesContainerMemoryModel.setMemoryActive(memValue);
            }else if(line.startsWith("Inactive:")){
              kubernetesContainerMemoryModel.setMemoryInactive(memValue);
            }else if(line.indexOf("SwapTotal")!=-1){
              kubernetesContainerMemoryModel.setSwapTotal(memValue);
            }else if(line.indexOf("SwapFree")!=-1){
              kubernetesContainerMemoryModel.setSwapFree(memValue);
            }else if(line.indexOf("Dirty")!=-1){
              kubernetesContainerMemoryModel.setDirtyMem(memValue);
            }else if(line.startsWith("Writeback:")){
              kubernetesContainerMemoryModel.setWriteBackMem(memValue);
            }else if(line.indexOf("Slab")!=-1){
              kubernetesContainerMemoryModel.setSlabMem(memValue);
            }else if(line.startsWith("PageTables:")){
              kubernetesContainerMemoryModel.setPageTable(memValue);
            }else if(line.indexOf("Committed_AS")!=-1){
              kubernetesContainerMemoryModel.setCommittedAs(memValue);
            }else if(line.indexOf("VmallocTotal")!=-1){
              kubernetesContainerMemoryModel.setVmAllocateTotal(memValue);
            }else if(line.indexOf("VmallocUsed")!=-1){
              kubernetesContainerMemoryModel.setVmAllocateUsed(memValue);
            }else if(line.indexOf("VmallocChunk")!=-1){
              kubernetesContainerMemoryModel.setVmAllocateChunk(memValue);
            }else if(line.indexOf("HugePages_Total")!=-1){
              kubernetesContainerMemoryModel.setHugePageTable(memValue);
            }else if(line.indexOf("HugePages_Free")!=-1){
              kubernetesContainerMemoryModel.setHugePageFree(memValue);
            }else if(line.indexOf("Hugepagesize")!=-1){
              kubernetesContainerMemoryModel.setHugePageSize(memValue);
            }
          }else 
            cmonLog.errorLog(className, "setDataInModel", "", "", "Not a valid line = " + line);
          
          
        }
      }
      
      // used memory percentage, computed from the meminfo totals
      if(kubernetesContainerMemoryModel.getMemTotal() > 0)
        kubernetesContainerMemoryModel.setUsedMemPct((kubernetesContainerMemoryModel.getTotalMemoryUsed()/kubernetesContainerMemoryModel.getMemTotal()) * 100);
      else
        kubernetesContainerMemoryModel.setUsedMemPct(0);
      
    }catch(Exception exception){
      // A failure in one file is a Warning; parseData raises Critical only for errors that escape
      // outside these reads.
      cm_kubernetes_containers_stats_ex.logEvent("Warning", "Unable to read data from File " + metricType);
      cmonLog.stackTraceLog(className, "parseData", "", "", "Exception in reading file = ", exception);
    }finally{
      closeOpenStream(fileReader, bufferedReader);
    }
  }

  /**
   * Returns the shared map holding the model under "custom_monitor", or null if something outside
   * setDataInModel throws. A missing, unreadable or directory path only logs an error and leaves
   * that file's fields at 0 in the new model, so the map is still returned.
   */
  public HashMap<String, KubernetesModel> parseData() {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseData", "", "", "method called. Base file path = "+kubernetMetricDirPath);
    KubernetesContainerMemoryModel kubernetesContainerMemoryModel;
    try{
      File memoryFileName = new File(kubernetMetricDirPath + File.separator+"memory/memory.stat");
      kubernetesContainerMemoryModel = new KubernetesContainerMemoryModel("host");
      File memInfoFile = new File(procBaseFilePath+File.separator+"meminfo");
      
      // The order matters for the percentage: the meminfo pass runs last, so its recomputation is
      // the value left in the model.
      if(memoryFileName.exists() && !memoryFileName.isDirectory() && memoryFileName.canRead()){
        setDataInModel(memoryFileName, kubernetesContainerMemoryModel, "memory.stat");
      }else
        cmonLog.errorLog(className, "parseData", "", "", "File on path = "+memoryFileName.getAbsolutePath() + " does not exist.");
      
      if(memInfoFile.exists() && !memInfoFile.isDirectory() && memInfoFile.canRead()){
        setDataInModel(memInfoFile, kubernetesContainerMemoryModel, "meminfo");
      }else
        cmonLog.errorLog(className, "parseData", "", "", "File on path = "+memInfoFile.getAbsolutePath() + " does not exisist.");
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseData", "", "", "model data = "+kubernetesContainerMemoryModel.toString());
      modelDataMap.put("custom_monitor", kubernetesContainerMemoryModel);
    }catch(Exception exception){
      cm_kubernetes_containers_stats_ex.logEvent("Critical", "Unable to parse data. Error: " + exception);
      cmonLog.stackTraceLog(className, "parseData", "", "", "Exception in parsing data = ", exception);
      return null;
    }
    return modelDataMap;
  }
}
