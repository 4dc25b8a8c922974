/*
 * Collects one container's cgroup statistics for CPU, block IO and memory from files under a
 * metric directory and records them on a single model object, run as a Callable task. call() looks
 * up the vector name for the key, sets the CPU limit and the previous total CPU time on the model,
 * then reads the CPU, block IO and memory files in that order. Each path resolver first tries a
 * path with extendedDirPath inserted after "kubepods" and falls back to the path without it. Each
 * reader parses its file into model setters and puts the same model into modelDataMap under the
 * key. Read errors are logged rather than thrown.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

public class KubernetesSystemStatsContainer implements Callable<Boolean> {

  /**
   * Used only as the class tag passed to every log call.
   */
  private String className = "KubernetesSystemStatsContainer";
  /**
   * Root of the cgroup tree; every resolved path starts here, followed by the controller name
   * ("cpu", "blkio" or "memory") and "kubepods".
   */
  private String kubernetMetricDirPath;
  /**
   * Optional extra directory level between "kubepods" and the QoS class; resolvers try it first
   * and drop it when that file does not exist.
   */
  private String extendedDirPath;

  /**
   * Compared against the qty argument of readDataAndSetDataBlokIO to choose between counting
   * operations and converting bytes to MB.
   */
  private final String DISK_OPS_CONSTANT;
  private final String DISK_SPACE_CONSTANT;

  /**
   * The code splits this on "_" and uses the first part as the pod directory and the second as the
   * QoS class directory.
   */
  private String key; // vector id /vector id means container id
  /**
   * Output map: every successful reader puts modelOBj here under key, so the entry is the same
   * object each time.
   */
  private Map<String, KubernetesModel> modelDataMap = null;
  /**
   * CPU limits keyed by vector name (not by key); a missing entry leaves the limit at -1.
   */
  private HashMap<String, Double> podContainerCPUlimitMap = null;
  /**
   * Models from the previous cycle keyed like key; may be null, and any entry read is cast to
   * KubernetesContainerModel.
   */
  private Map<String, KubernetesModel> prevModelDataMap = null;
  /**
   * Maps key to the vector name used for the CPU limit lookup and for log text.
   */
  private ConcurrentHashMap<String, String> vectorMap = null;
  /**
   * The model every reader in this task fills in; it is passed down explicitly to each helper.
   */
  private KubernetesContainerModel modelOBj;
  private CmonLog cmonLog;

  public KubernetesSystemStatsContainer(String key,  Map<String, KubernetesModel> modelDataMap, HashMap<String, Double> podContainerCPUlimitMap,  Map<String, KubernetesModel> prevModelDataMap, KubernetesContainerModel modelOBj, CmonLog cmonLog, String kubernetMetricDirPath, String extendedDirPath, String DISK_OPS_CONSTANT, String DISK_SPACE_CONSTANT, ConcurrentHashMap<String, String> vectorMap) {
    this.key = key;
    this.modelDataMap = modelDataMap;
    this.podContainerCPUlimitMap = podContainerCPUlimitMap;
    this.prevModelDataMap = prevModelDataMap;
    this.modelOBj = modelOBj;
    this.cmonLog = cmonLog;
    this.kubernetMetricDirPath = kubernetMetricDirPath;
    this.extendedDirPath = extendedDirPath;
    this.DISK_OPS_CONSTANT = DISK_OPS_CONSTANT;
    this.DISK_SPACE_CONSTANT = DISK_SPACE_CONSTANT;
    this.vectorMap = vectorMap;
  }

  @Override
  public Boolean call() throws Exception {
    String vecName = vectorMap.get(key); // vecName = container id
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setModelDataMap", "", "", "Vector Name = " + vecName + " for key = " + key);

    // -1 is passed on unchanged to setCpuLimit when no limit is known for this vector.
    double cpuLimit = -1;

    if (podContainerCPUlimitMap.get(vecName) != null) {
      cpuLimit = podContainerCPUlimitMap.get(vecName);
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setModelDataMap", "", "", "CPU Limit(" +cpuLimit + ") for vector = " + vecName);
    } else if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, "setModelDataMap", "", "", "For vector = " + vecName + ", cpu limit  is not found from api, setting as = -1");
    }

    // No previous cycle at all, so the previous CPU time given to the model is 0.
    if(prevModelDataMap  == null){
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous Model is null, so CPU Time = (" + 0 + ") for vector = " + vecName);

      modelOBj.setCpuLimit(cpuLimit, 0);
    }else{

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous Container Model " + prevModelDataMap);

      if (prevModelDataMap.get(key) != null) {
        // The entry must be a KubernetesContainerModel; this cast is outside any try block, so a
        // different type makes call() itself throw.
        KubernetesContainerModel tempModel = (KubernetesContainerModel)prevModelDataMap.get(key);
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "setModelDataMap", "", "", "Previous CPU Time = (" + tempModel.getTotalCPUTime() + ") for vector = " + vecName );

        modelOBj.setCpuLimit(cpuLimit, tempModel.getTotalCPUTime());

      }else {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "setModelDataMap", "", "", "vector = " + vecName + " is not found, so prev cpu time is 0");

        modelOBj.setCpuLimit(cpuLimit, 0);
      }
    }

    // Each of these catches its own exceptions, so a missing or unreadable CPU file does not stop
    // block IO or memory from being read.
    setModelDataCPU(key, modelOBj);
    setModelDataBlokIO(key, modelOBj);
    setModelDataMemory(key, modelOBj);

    // Returns true whether or not any file was read, since failures below are only logged.
    return true;
  }

  private void setModelDataCPU(String key, KubernetesContainerModel modelOBj) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setModelDataCPU", "", "", "setting data for vector =" + vectorMap.get(key));

    try{
      // Example: key "podabc_burstable" gives pod "podabc" and class "burstable". A key without
      // "_" makes splitKey[1] throw, which the catch below logs, and no CPU data is read.
      String[] splitKey = key.split("_"); // key = podId_qosClass
      File cpuAcctFile = new File(getContainerCPUStatsFilePath(splitKey[0], splitKey[1], "acct"));
      File cpuFile = new File(getContainerCPUStatsFilePath(splitKey[0], splitKey[1], "cpu"));
      File cpuUsageFile = new File(getContainerCPUStatsFilePath(splitKey[0], splitKey[1], "usage"));

      // cpuacct.stat and cpu.stat share one parser; whichever field names a file contains are set,
      // and the second file overwrites any field both name.
      if(cpuAcctFile.exists() && !cpuAcctFile.isDirectory()){
        readDataAndSetCPUModelData(cpuAcctFile, modelOBj, key);
      }

      if(cpuFile.exists() && !cpuFile.isDirectory()){
        readDataAndSetCPUModelData(cpuFile, modelOBj, key);
      }

      // cpuacct.usage supplies the total CPU time, read after the two stat files.
      if(cpuUsageFile.exists() && !cpuUsageFile.isDirectory()){
        readCPUUsageInfoModelData(cpuUsageFile, modelOBj, key);
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "setModelDataCPU", "", "", "exception in setting model data map = ", e);
    }
  }

  private void setModelDataBlokIO(String key, KubernetesContainerModel modelOBj) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setModelDataBlokIO", "", "", "method called");

    try {
      String[] splitKey = key.split("_"); // key = podId_qosClass
      // The "getSizeInfo" kind selects the byte-count file; any other kind, here the empty string,
      // selects the operation-count file.
      File sizeFile = new File(getBlockIoFilePath(splitKey[0], splitKey[1], "getSizeInfo"));
      File opsfile = new File(getBlockIoFilePath(splitKey[0], splitKey[1], ""));

      // Both files add into the model's disk fields, reads and writes separately; a file that is
      // absent is skipped without a log entry.
      if (sizeFile.exists() && !sizeFile.isDirectory()) {
        readDataAndSetDataBlokIO(sizeFile, key, DISK_SPACE_CONSTANT, modelOBj);
      }

      if (opsfile.exists() && !opsfile.isDirectory()) {
        readDataAndSetDataBlokIO(opsfile, key, DISK_OPS_CONSTANT, modelOBj);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "", "", "", "Exception in setModelDataBlokIO= ", e);
    }
  }

  private void setModelDataMemory(String key, KubernetesContainerModel modelOBj) {

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setModelDataMemory", "", "", "method called.");

    try {
      String[] splitKey = key.split("_"); // key = podId_qosClass
      // Both paths are resolved before the existence checks, each with its own extendedDirPath
      // fallback.
      String memFilePath = getContainerMemoryStatsFilePath(splitKey[0], splitKey[1]);
      String memUsageFilePath = getContainerMemoryUsageFilePath(splitKey[0], splitKey[1]);

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "getContainerMemoryStatsFilePath", "", "", "memory file path = " + memFilePath);

      File memStatsFile = new File(memFilePath);
      File memUsageFile = new File(memUsageFilePath);
      // Unlike the CPU and block IO files, a missing memory file is reported through errorLog.
      if (memStatsFile.exists() && !memStatsFile.isDirectory()) {
        readDataAndSetDataMemory(memStatsFile, key, modelOBj);
      } else {
        cmonLog.errorLog(className, "setModelDataMemory", "", "", "memory file path [" + memFilePath + "] is not exist.");
      }
      // Read after memory.stat so the log in setMemUsage can show the memory limit taken from that
      // file alongside usage.
      if (memUsageFile.exists() && !memUsageFile.isDirectory()) {
        setMemUsage(memUsageFile, key, modelOBj);
      } else {
        cmonLog.errorLog(className, "setModelDataMemory", "", "", "memory file path [" + memUsageFile.getAbsolutePath() + "] is not exist.");
      }

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "setModelDataMemory", "", "", "exception in setting model data map = ", e);
    }
  }

   /**
   * This  method is used for CPU info
   * @param podQosId pod directory name
   * @param qosClass qos class directory name
   * @param fileKind "acct", "cpu" or "usage"
   * @return path of the stats file, or null for an unknown kind
   */
  public String getContainerCPUStatsFilePath(String podQosId, String qosClass, String fileKind){
    String path = null;
    String statsFilePath = null;
    // Each kind tries the extendedDirPath location first; the fallback path is returned without
    // checking that it exists, so callers check again.
    if(fileKind.equalsIgnoreCase("acct")){
      path = kubernetMetricDirPath + File.separator + "cpu"  + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + qosClass + File.separator + podQosId + File.separator + "cpuacct.stat";
      File statsFile = new File(path);
      if (statsFile.exists()) {
        statsFilePath = path;
      } else {
        statsFilePath = kubernetMetricDirPath + File.separator + "cpu"  + File.separator + "kubepods" + File.separator + qosClass + File.separator + podQosId + File.separator + "cpuacct.stat";
      }

    }else if(fileKind.equalsIgnoreCase("cpu")){
      path = kubernetMetricDirPath + File.separator + "cpu"  + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + qosClass + File.separator + podQosId + File.separator + "cpu.stat";
      File statsFile = new File(path);
      if (statsFile.exists()) {
        statsFilePath = path;
      } else {
        statsFilePath = kubernetMetricDirPath + File.separator + "cpu"  + File.separator + "kubepods" + File.separator + qosClass + File.separator + podQosId + File.separator + "cpu.stat";
      }

    }else if(fileKind.equalsIgnoreCase("usage")){
      path = kubernetMetricDirPath + File.separator + "cpu"  + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + qosClass + File.separator + podQosId + File.separator + "cpuacct.usage";
      File statsFile = new File(path);
      if (statsFile.exists()) {
        statsFilePath = path;
      } else {
        statsFilePath = kubernetMetricDirPath + File.separator + "cpu"  + File.separator + "kubepods" + File.separator + qosClass + File.separator + podQosId + File.separator + "cpuacct.usage";
      }

    }else{
      // An unknown kind returns null; the callers in this class only pass "acct", "cpu" or
      // "usage".
      return null;
    }
    return statsFilePath;
  }

  /**
   * Method is used for reading file and set data in model
   * @param file
   * @param model
   * @param key
   */
  private void readDataAndSetCPUModelData(File file, KubernetesContainerModel model, String key){
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readDataAndSetData", "", "", "Method called. Reading File = " + file);
    FileReader reader =null;
    BufferedReader buffer =null;

    try{
      reader = new FileReader(file);
      buffer = new BufferedReader(reader);
      String line="";
      while((line = buffer.readLine()) !=null ){
        // Lines are split on a single space, e.g. "user 1234" sets user CPU time to 1234.0. A
        // matched name with no value throws, and the catch then skips the map put below.
        String[] splitWords = line.split(" ");
        if(splitWords[0].equalsIgnoreCase("user")){
          model.setUserCPUTime(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("system")){
          model.setSystemCPUTime(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("nr_throttled")){
          model.setThrottledCount(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("throttled_time")){
          model.setThrottledTime(Double.parseDouble(splitWords[1]));
        }
      }
      // The model is stored only if the whole file parsed without an exception.
      modelDataMap.put(key, model);
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", e);
    }finally{
      closeOpenStream(reader, buffer);
    }

  }

  private void readCPUUsageInfoModelData(File file, KubernetesContainerModel model, String key){
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readCPUUsageInfoModelData", "", "", "method called.");
    FileReader reader =null;
    BufferedReader buffer =null;
    try{
      reader = new FileReader(file);
      buffer = new BufferedReader(reader);
      String line=null;
      while((line = buffer.readLine()) !=null ){
        // Every non-empty line overwrites the total CPU time, so the last numeric line wins; the
        // model is stored after each one.
        if(!line.equals("")){
          model.setTotalCPUTime(Double.parseDouble(line.trim()));
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setTimeDataInModel", "", "", "model data = " + model.toString());

          modelDataMap.put(key, model);
        }
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", e);
    }finally{
      closeOpenStream(reader, buffer);
    }

  }

  /**
   * This  method is used for block IO info
   * @param podQosId pod directory name
   * @param qosClass qos class directory name
   * @param fileKind "getSizeInfo" for bytes, anything else for operation counts
   * @return path of the block IO file
   */
  public String getBlockIoFilePath(String podQosId, String qosClass, String fileKind){
    String path = null;
    String statsFilePath = null;
    // Matching is case-insensitive; only the other file name differs between the two branches, and
    // both fall back without extendedDirPath.
    if(fileKind.equalsIgnoreCase("getSizeInfo")){
      path = kubernetMetricDirPath + File.separator + "blkio"  + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + qosClass + File.separator + podQosId + File.separator + "blkio.throttle.io_service_bytes";
      File statsFile = new File(path);
      if (statsFile.exists()) {
        statsFilePath = path;
      } else {
        statsFilePath = kubernetMetricDirPath + File.separator + "blkio"  + File.separator + "kubepods" + File.separator + qosClass + File.separator + podQosId + File.separator + "blkio.throttle.io_service_bytes";
      }
    }else{
      path = kubernetMetricDirPath + File.separator + "blkio"  + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + qosClass + File.separator + podQosId + File.separator + "blkio.throttle.io_serviced";
      File statsFile = new File(path);
      if (statsFile.exists()) {
        statsFilePath = path;
      } else {
        statsFilePath = kubernetMetricDirPath + File.separator + "blkio"  + File.separator + "kubepods" + File.separator + qosClass + File.separator + podQosId + File.separator + "blkio.throttle.io_serviced";
      }
    }
    return statsFilePath;
  }


  public String getContainerMemoryStatsFilePath(String podQosId, String qosClass) {
    // Same first-try-then-fallback rule as the CPU paths; the fallback is returned even if it does
    // not exist either.
    String path = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + qosClass + File.separator + podQosId + File.separator + "memory.stat";
    String statsFile = null;
    File statFile =  new File(path);
    if (statFile.exists()) { 
      statsFile = path;
    } else {
      statsFile = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + qosClass + File.separator + podQosId + File.separator + "memory.stat";
    }
    return statsFile;
  }
  
  
  public String getContainerMemoryUsageFilePath(String podQosId, String qosClass) {
    // Like memory.stat, this path gets the same fallback and is returned without any further
    // check.
    String path = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + extendedDirPath + File.separator + qosClass + File.separator + podQosId + File.separator + "memory.usage_in_bytes";
    String statsFile = null;
    File statFile =  new File(path);
    if (statFile.exists()) { 
      statsFile = path;
    } else {
      statsFile = kubernetMetricDirPath + File.separator + "memory" + File.separator + "kubepods" + File.separator + qosClass + File.separator + podQosId + File.separator + "memory.usage_in_bytes";
    }
    return statsFile;
  }
  
  private void readDataAndSetDataMemory(File file, String key, KubernetesContainerModel model){
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readDataAndSetData", "", "", "Method called. Reading File = " + file);
    FileReader reader =null;
    BufferedReader buffer =null;

    try{
      reader = new FileReader(file);
      buffer = new BufferedReader(reader);
      String line="";
      while((line = buffer.readLine()) !=null ){
        // Only the whole first token is compared, so names such as "total_cache" do not match
        // "cache". Example: "rss 4096" sets the resident set size to 4096.0.
        String[] splitWords = line.split(" ");
        if(splitWords[0].equalsIgnoreCase("cache")){
          model.setCacheMemmorySize(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("rss")){
          model.setResedentSetSize(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("mapped_file")){
          model.setMappedFileSize(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("pgpgin")){
          model.setTotalPageIN(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("pgpgout")){
          model.setTotalPageOUT(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("pgfault")){
          model.setTotalPageFault(Double.parseDouble(splitWords[1]));
        }else if(splitWords[0].equalsIgnoreCase("hierarchical_memory_limit")){
          model.setMemoryLimit(Double.parseDouble(splitWords[1]));
        }
      }
      // Stored only if every matched line parsed; otherwise the exception is logged and the map is
      // left as it was.
      modelDataMap.put(key, model);
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "readDataAndSetData", "", "", "Exception in reading file = ", e);
    }finally{
      closeOpenStream(reader, buffer);
    }
  }

  // this method is used for closing stream
  protected void closeOpenStream(FileReader reader, BufferedReader buffer){
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "closeOpenStream", "", "", "method called.");
    try{
      if(buffer != null){
        buffer.close();
      }
      if(reader != null){
        reader.close();
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "closeOpenStream", "", "", "Exception in closing stream  = ", e);
    }
  }


  /**
   * Adds read/write sizes (in MB) or operation counts from a block IO file to the model.
   * @param file block IO file to read
   * @param key vector key
   * @param qty DISK_SPACE_CONSTANT or DISK_OPS_CONSTANT
   * @param modelOBj model to update
   */
  private void readDataAndSetDataBlokIO(File file, String key, String qty, KubernetesContainerModel modelOBj) {
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "readDataAndSetDataBlokIO", "", "", "Method called. Reading File = " + file);
    FileReader reader = null;
    BufferedReader buffer = null;

    try {
      reader = new FileReader(file);
      buffer = new BufferedReader(reader);
      String line = "";
      while ((line = buffer.readLine()) != null) {
        // Expected line shape is "device operation value", e.g. "8:0 Read 2097152". Two-token
        // lines such as "Total 123" fail the length check and are logged and skipped.
        String[] splitWords = line.split(" ");
        if (splitWords.length < 3) {
          cmonLog.errorLog(className, "readDataAndSetDataBlokIO", "", "", "Line is not valid hence ignoring = " + line);
          continue;
        }
        double quantity = 0;
        if (splitWords[2] != null && splitWords[2] != "") {
         // Byte counts become MB, e.g. 2097152 / (1024 * 1024) = 2.0; operation counts are used as
         // read.
         if (qty.equals(DISK_SPACE_CONSTANT)) {
            quantity = (Double.parseDouble(splitWords[2])) / (1024 * 1024);
          } else {
            quantity = Double.parseDouble(splitWords[2]);
          }

          // Values are added to what the model already holds, so lines for several devices sum
          // together. Three-token lines for operations other than Read or Write are parsed but not
          // used.
          if (splitWords[1].equalsIgnoreCase("Read")) {
            if (qty.equals(DISK_SPACE_CONSTANT)) {
              modelOBj.setDiskReadSizeInMB(modelOBj.getDiskReadSizeInMB() + quantity);
              modelOBj.setTotalDataReadFromDiskMB(modelOBj.getTotalDataReadFromDiskMB() + quantity);
            } else if (qty.equals(DISK_OPS_CONSTANT)) {
              modelOBj.setDiskReadPerSec(modelOBj.getDiskReadPerSec() + quantity);
            }
          } else if (splitWords[1].equalsIgnoreCase("Write")) {
            if (qty.equals(DISK_SPACE_CONSTANT)) {
              modelOBj.setDiskWriteSizeInMB(modelOBj.getDiskWriteSizeInMB() + quantity);
              modelOBj.setTotalDataWriteToDiskMB(modelOBj.getTotalDataWriteToDiskMB() + quantity);
            } else if (qty.equals(DISK_OPS_CONSTANT)) {
              modelOBj.setDiskWritePerSec(modelOBj.getDiskWritePerSec() + quantity);
            }
          }
        }
      }
      modelDataMap.put(key, modelOBj);
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "readDataAndSetDataBlokIO", "", "", "Exception in reading file = ", e);
    } finally {
      closeOpenStream(reader, buffer);
    }
  }

  private void setMemUsage(File memUsageFile, String key, KubernetesContainerModel model){
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "setMemUsage", "", "", "Method called. Reading File = " + memUsageFile.getAbsolutePath());
    FileReader reader =null;
    BufferedReader buffer =null;

    try{
      reader = new FileReader(memUsageFile);
      buffer = new BufferedReader(reader);
      String line="";
      // Only the first line is read; an empty file leaves memory usage unchanged, but the model is
      // still stored below.
      if((line = buffer.readLine()) !=null ){
        model.setMemUsage(Double.parseDouble(line.trim()));
        cmonLog.debugLog(className, "setMemUsage", "", "", "memory limit for vec = "+key+" is = "+model.getMemoryLimit() + " and memory usage ="+model.getMemUsage());
      }
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, "setMemUsage", "", "", "memory usage " + model.getMemUsage() + " for vector vector name = " + key);
      }
      modelDataMap.put(key, model);
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "setMemUsage", "", "", "Exception in reading file = ", e);
    }finally{
      closeOpenStream(reader, buffer);
    }
  }
}
