/*
 * Turns cf command output into per-instance work and fills metric maps in parallel.
 * parseContainerResponse reads the app table and expands each app into one id per running
 * instance, such as shop_0 and shop_1. parseAndSetData splits those ids back into app name and
 * instance number, runs one IBMCallableService per id on its own pool thread, and merges the maps
 * they return into the caller's map. setCPUCores and setCFTarget fill command templates from the
 * shared IBMCloudConfiguration and run them through CmonUtils. Each method catches its own
 * exceptions and logs them, returning null, false or an unchanged model instead of throwing.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import com.dorrerio.monitoring.common.NamedThreadFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class IBMGenericContainerParser
{
  /**
   * Used as the log tag and as the prefix of the pool's thread names.
   */
  private String className = IBMGenericContainerParser.class.getSimpleName();

  private IBMCloudConfiguration configuration;
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  /**
   * Holds the pool of the latest parseAndSetData call that had work; that call's finally block
   * shuts it down.
   */
  protected ExecutorService threadExecutor = null;
  cm_ibm_cloud_havoc_stats	httpObj;
  
  public IBMGenericContainerParser(CmonLog cmonLog, CmonUtils cmonUtils, IBMCloudConfiguration configuration, cm_ibm_cloud_havoc_stats	httpObj)
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.configuration = configuration;
    
    this.httpObj = httpObj;
  }

  /**
   * Returns one id per running instance, built as name_index, so a row "shop started 2/3 ..." adds
   * shop_0 and shop_1, and an app with 0 running adds nothing. A null response, a row with fewer
   * than three columns or a non-numeric count ends in the catch and yields null, not a partial
   * list.
   */
  @SuppressWarnings("unchecked")
  public List<String> parseContainerResponse(String containerResponse)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseContainerResponse", "", "", "Method Called.");

    List<String> list = new ArrayList();

    try
    {
      String[] lines = containerResponse.split("\n");

      // app rows start after the header lines of the command output
      for(int i = 6; i < lines.length; i++)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseContainerResponse", "", "", "line = " + lines[i]);

        String line = lines[i];
        if(line == null || line.equals(""))
          continue;

        // Splitting on runs of whitespace makes the third token the instances column, however wide
        // the padding is.
        String[] tokens = line.split("\\s+");
        String name = tokens[0].trim();
        int  instance= 0, maxInstance = 0;
        String instances = tokens[2].trim();

        // instances column is running/requested
        if(instances != null && !instances.equals(""))
        {
          // Only the running count before the slash decides how many ids are added.
          instance = Integer.parseInt(instances.split("/")[0]);
          maxInstance = Integer.parseInt(instances.split("/")[1]);
        }  

        for(int j = 0; j < instance; j++)
        {
          if(name  != null && !name .equals(""))
          {
            // Suffixes start at 0, so ids run from name_0 to name_(n-1); parseAndSetData splits
            // them at the last underscore.
            list.add(name  + "_" + j);
          }
        }
      }
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseContainerResponse", "", "", "appList = " + list);

      return list;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseContainerResponse", "", "", "Exception from parsing cf Container response.", ex);
      return null;
    }
  }
  
  /**
   * Fans the ids out to one IBMCallableService each, on a pool with one thread per id, and merges
   * every returned map into vectorMap. Returns true only when vectorMap ends non-empty, which also
   * counts entries it held before the call; an empty id list returns false before any pool is
   * made.
   */
  @SuppressWarnings("unchecked")
  public boolean parseAndSetData(List<String> appIdList, HashMap<String, IBMCloudModel> vectorMap)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called");

    try
    {
      Future<HashMap<String, IBMCloudModel>> future = null;
      List<Future<HashMap<String, IBMCloudModel>>> futureList = null;
      List<Callable<HashMap<String, IBMCloudModel>>> callableList = new ArrayList();

      for(String appId : appIdList)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
        	cmonLog.debugLog(className, "parseAndSetData", "", "", "IBM appName_id= " + appId);

        // Splitting at the last underscore keeps underscores inside app names: my_app_1 gives
        // my_app and 1. An id with no underscore makes substring throw, and the whole call returns
        // false.
        String appName = appId.substring(0, appId.lastIndexOf("_"));
        String appInstanceId = appId.substring(appId.lastIndexOf("_") + 1);

        IBMCallableService callable =  new IBMCallableService(appName, appInstanceId, cmonLog, cmonUtils, configuration);
        callableList.add(callable);
      }

      if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "parseAndSetData", "", "", "Creating thread pool with " + callableList.size() + " threads.");

      if(callableList.size() == 0)
        return false;

      threadExecutor = Executors.newFixedThreadPool(callableList.size(), new NamedThreadFactory(className + "_" + configuration.getStatsType()));
      // invokeAll blocks until every task has finished, so each future is already done when
      // checked below.
      futureList = threadExecutor.invokeAll(callableList);
      for(int i = 0; i < futureList.size(); i++)
      {
        future = futureList.get(i);

        if(future.isDone())
        {
          // get rethrows a task's failure as ExecutionException, which jumps to the catch and
          // returns false even if earlier maps were already merged.
          HashMap<String, IBMCloudModel> callableDataMap = future.get();

          if(cmonLog.debugLevel >= CmonLog.INFO)
        	  cmonLog.debugLog(className, "parseAndSetData", "", "", "DataMap return by Callable Service = " + callableDataMap);
          if (null != callableDataMap)
          {
            // putAll lets a later task's entry overwrite an earlier one with the same key.
            vectorMap.putAll(callableDataMap);
          }
        }
      }
      
      if(vectorMap.size() == 0)
    	  return false;

      if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "parseAndSetData", "", "", "vectorMap = " + vectorMap);

      return true;
    }catch (Exception e) {

      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in getting data.", e);

      return false;
    }finally {

      // On an empty id list this reaches the previous call's pool, where a repeated shutdown has
      // no effect.
      if(threadExecutor  != null)
        threadExecutor.shutdown();
    }
  }
  
  /**
   * Runs the core command for one instance and sets min(quota/period, processor count) on the
   * model: quota 150000, period 100000 and 4 processors give 1.5, while quota -1 gives 4. On a
   * parse error or any other exception the model is left untouched.
   */
  public void setCPUCores(String appName, String appInstanceId, IBMCloudCPUModel model)
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "setCPUCores", "", "", "Method called.");
    
    try
    {
      String cpuCoreCmd = configuration.getCpuCoreCmd();
      
      // Placeholders are filled in a new string, so the configuration keeps its template for the
      // next instance.
      cpuCoreCmd = cpuCoreCmd.replace("$appName", appName).replace("$instanceId", appInstanceId);

      if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "setCPUCores", "", "", "Going to execute cpuCoreCmd = " + cpuCoreCmd);

			String cpuCoreCmdResponse = "";

			// With the static dummyData flag set, a fixed response replaces the ssh call; it
			// splits into only two lines, so the loop below never runs and no core count is set.
			if (cm_ibm_cloud_havoc_stats.dummyData){
				cpuCoreCmdResponse = "-1                        \r\n"
						+ "DEB 8:0 Write 0\r\n";

			} else {
				cpuCoreCmdResponse = cmonUtils.getRunCommandOutput(cpuCoreCmd, null ,configuration.getEnvArr());
			}

      if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "setCPUCores", "", "", "response for cpuCoreCmd = " + cpuCoreCmdResponse);

      if(cpuCoreCmdResponse != null && !cpuCoreCmdResponse.equals(""))
      {
        String [] coresCmdTokens = cpuCoreCmdResponse.split("\n");

        double cpuQuota = -1;
        double cpuPeriod = 100000;
        double processorCount = -1;
        double cpuCore = -1;

        // lines 2..4 hold quota, period and processor count
        for(int i = 2; i < coresCmdTokens.length ; i++)
        {
          // trim removes the carriage return left by CRLF output as well as padding, so
          // parseDouble sees only the number.
          String token = coresCmdTokens[i].trim();

          // Values read before a FAILED line stay, and unread ones keep their defaults.
          if (token.startsWith("FAILED"))
            break;

          cpuCore = Double.parseDouble(token);
          
          if(i == 2) 
        	  	cpuQuota = cpuCore;
          else if(i == 3) 
        	  	cpuPeriod = cpuCore;
          else if(i == 4) 
        	  	processorCount = cpuCore;
        }
        
        
        // cpuCore holds the last value parsed, so this is skipped when nothing was parsed or that
        // last value was itself -1.
        if(cpuCore != -1)
        {
          // a quota of -1 means unlimited, so the processor count is used
          double cores = (cpuQuota == -1) ? processorCount : Math.min(cpuQuota/cpuPeriod, processorCount);
          model.setCpuCore(cores);
          
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "setCPUCores", "", "", "Setting cpuCore = " + cores);
        }
      }
    }catch (Exception e) {
    	
      cmonLog.stackTraceLog(className, "setCPUCores", "", "", "Exception caught while setting cpu core. Exception = ", e);
    }
  }
  
  /**
   * Fills the login and target templates from the configuration and runs login first, then target,
   * logging each response. Any exception is logged and swallowed, so the method returns normally
   * and the success line at the end is logged either way.
   */
  public void setCFTarget(String[] envArr) throws IOException
  {
    try{
      if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "setCFTarget", "", "", "Going to set CFTarget. configuration = " + configuration);
       
      String cfloginCmd = configuration.getCfloginCmd();

      // Each placeholder is replaced wherever it occurs, so the filled command holds the real
      // password and only the masked copy built below goes to the debug log.
      cfloginCmd = cfloginCmd.replace("$apiEndPoint", configuration.getIbmCloudApiEndPoint()).replace("$user", configuration.getIbmCloudUser()).replace("$pwd", configuration.getIbmCloudpwd()).replace("$region", configuration.getIbmCloudRegion()).replace("$org", configuration.getIbmCloudOrg()).replace("$space", configuration.getIbmCloudSpace());

      // password is masked before logging the login command
      String maskedLoginCmd = configuration.getIbmCloudpwd().isEmpty() ? cfloginCmd : cfloginCmd.replace(configuration.getIbmCloudpwd(), "****");
      // The isEmpty guard above is needed because replacing an empty target string would insert
      // the mask between every character of the command.
      if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "setCFTarget", "", "", "Updated cfLoginCmd = " + maskedLoginCmd);

      String cfTagetCmd = configuration.getCfTargetCmd();
     
      cfTagetCmd = cfTagetCmd.replace("$cfapi", configuration.getIbmCloudCFApi()).replace("$org", configuration.getIbmCloudOrg()).replace("$space", configuration.getIbmCloudSpace());

      if(cmonLog.debugLevel >= CmonLog.INFO)
    	  cmonLog.debugLog(className, "setCFTarget", "", "", "Updated cfTargetCmd = " + cfTagetCmd);
      
      int errCode = 0;
      int errCodeTar = 0;
      
      // The responses are only logged; nothing checks them before the target command runs.
      String cfLogResponse = cmonUtils.getRunCommandOutput(cfloginCmd, null, configuration.getEnvArr()); 
      if(cmonLog.debugLevel >= CmonLog.INFO)
        	  cmonLog.debugLog(className, "setCFTarget", "", "", "Updated cfLoginCmd response = " + cfLogResponse);
         
      String cfTargetResponse = cmonUtils.getRunCommandOutput(cfTagetCmd, null, configuration.getEnvArr()); 
      if(cmonLog.debugLevel >= CmonLog.INFO)
        	  cmonLog.debugLog(className, "setCFTarget", "", "", "Updated cfTargetCmd response = " + cfTargetResponse);
      
    }catch (Exception e) {
    	cmonLog.stackTraceLog(className, "setCFTarget", "", "", "Exception caught while setting CF Target. Exception = ", e);
          }

    if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "setCFTarget", "", "", "Successfully set CFTarget..");
  }
}
