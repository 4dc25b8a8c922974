/*
 * Drives metric collection for apps through external commands taken from IBMCloudConfiguration.
 * setCFTarget logs in and then targets an org and space, and parseContainerResponse turns an apps
 * listing into name_index ids, one per counted instance. parseAndSetData runs one
 * IBMCallableService per id in a thread pool and merges their maps into the caller's map.
 * setCPUCores derives a core count for one CPU model from a separate command. The configuration is
 * shared by all methods, and threadExecutor is replaced on each parseAndSetData call.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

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
  private String className = "IBMGenericContainerParser";
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  private IBMCloudConfiguration configuration;
  /**
   * Set to a new pool by each parseAndSetData call and shut down in its finally block.
   */
  protected ExecutorService threadExecutor = null;
  cm_ibm_cloud_havoc_stats httpObj;

  public IBMGenericContainerParser(CmonLog cmonLog, CmonUtils cmonUtils, IBMCloudConfiguration configuration, cm_ibm_cloud_havoc_stats httpObj) {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.configuration = configuration;
    this.httpObj = httpObj;
  }

  /*
  @param response: output of the apps listing command
  @return applist:name of parsed application
  */
  public List<String> parseContainerResponse(String response) {
    cmonLog.debugLog(className, "parseContainerResponse", "", "", "Method Called.");

    int instanceC;
    List<String> applist = new ArrayList<String>();

    try
    {
      String[] respLine = response.split("\n");
      String[] values;

      // The first six lines of the listing are skipped. Each remaining non-blank line is split on
      // whitespace: the first field is the app name and the third must look like "running/total".
      // Example: a third field "2/3" adds name_0 and name_1. A line with fewer than three fields,
      // or a count that is not a number, throws, and the catch returns null, dropping the apps
      // already parsed.
      for(int index = 6; index < respLine.length; index++) {
        cmonLog.debugLog(className, "parseContainerResponse", "", "", "line = " + respLine[index]);
        
        String line = respLine[index];
        if(line != null && !line.equals("")) {
          values = line.split("\\s+");
          String appName = values[0].trim();

          String instName = values[2].trim();
          instanceC = 0;

          if(instName != null && !instName.equals("")) {
            instanceC = Integer.parseInt(instName.split("/")[0]);
            // Total instance count is only validated, not used
            Integer.parseInt(instName.split("/")[1]);  
          }

          // A count of 0 before the slash adds no id for that app.
          for(int i=0; i<instanceC; i++) {
            if(appName != null && !appName.equals(""))
              applist.add(appName+"_"+i);
          }
        }
      }

      cmonLog.debugLog(className, "parseContainerResponse", "", "", "appList = " + applist);
      return applist;

    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseContainerResponse", "", "", "Exception from parsing cf Container response.", e);
      return null;     
    }
  }

  public boolean parseAndSetData(List<String> appIds, HashMap<String, IBMCloudModel> vectorMap) 
  {
    cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called");

    try
    {
      // Returns true only when vectorMap ends up non-empty; entries the caller put in beforehand
      // count too, and putAll overwrites duplicate keys. An id without "_" makes substring throw,
      // which the catch turns into false.
      int size = appIds.size();
      List<Callable<HashMap<String, IBMCloudModel>>> bxCallable = new ArrayList<Callable<HashMap<String, IBMCloudModel>>>(size);

      for(String s : appIds) {
        cmonLog.debugLog(className, "parseAndSetData", "", "", "IBM appName_id= " + s);

        // The id is split at the last "_" into app name and instance index, matching the
        // "name_index" form built by parseContainerResponse.
        String app = s.substring(0, s.lastIndexOf("_"));
        String inst = s.substring(s.lastIndexOf("_") + 1);
        bxCallable.add(new IBMCallableService(app, inst, cmonLog, cmonUtils, configuration));
      }
      
      cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + bxCallable.size() + " threads.");

      // Checked before the pool is created, because Executors.newFixedThreadPool rejects a size of
      // 0 with IllegalArgumentException.
      if(bxCallable.size() == 0)
        return false;

      // One thread per instance, so all commands run at the same time.
      threadExecutor = Executors.newFixedThreadPool(bxCallable.size());

      // invokeAll blocks until every task finishes, so isDone holds for each future below and
      // get() does not wait.
      List<Future<HashMap<String, IBMCloudModel>>> futures = threadExecutor.invokeAll(bxCallable);

      int futureSize = futures.size();
      HashMap<String, IBMCloudModel> dataMap;

      for (int i = 0; i < futureSize; i++) 
      {
        Future<HashMap<String, IBMCloudModel>> future = futures.get(i);
        if(future.isDone()) 
        {
          dataMap = future.get();
          cmonLog.debugLog(className, "parseAndSetData", "", "", "DataMap return by Callable Service = " + dataMap);

          // A null map means that instance's command gave no output or its parsing failed; it is
          // skipped.
          if(dataMap != null)
            vectorMap.putAll(dataMap);
        }
      }

      if(vectorMap.size() == 0)
        return false;

      cmonLog.debugLog(className, "parseAndSetData", "", "", "vectorMap = " + vectorMap);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in getting data.", ex);
      return false;
    }
    finally
    {
      if(threadExecutor != null)
        threadExecutor.shutdown();
    }
    
    return true;
  }

  public void setCPUCores(String appName, String instanceIdx, IBMCloudCPUModel cpuModel)
  {
    cmonLog.debugLog(className, "setCPUCores", "", "", "Method called.");
    String metricResponse;

    try
    {
      String cpuCoreCmd = configuration.getCpuCoreCmd().replace("$appName", appName).replace("$instanceId", instanceIdx);
      
      cmonLog.debugLogAlways(className, "setCPUCores", "", "", "Going to execute cpuCoreCmd = " + cpuCoreCmd); 

      metricResponse = null;
      double ret = -1f, val1 = -1f, val2 = 100000f, val3 = -1f;
      if(cm_ibm_cloud_havoc_stats.dummyData) 
      {
        metricResponse = "-1                        \r\n" +
                         "DEB 8:0 Write 0\r\n";
      }
      else
      {

        metricResponse = cmonUtils.getRunCommandOutput(cpuCoreCmd, null, configuration.getEnvArr());
      }
      cmonLog.debugLogAlways(className, "setCPUCores", "", "", "response for cpuCoreCmd = " + metricResponse);

      if (metricResponse == null || metricResponse.equals(""))
      {
        return ;
      }

      String[] tempArr = metricResponse.split("\n");
      String tempResp;

      // Every line from index 2 on must parse as a number, or the catch below leaves the core
      // unset; only indexes 2 to 4 are kept.
      for (int i = 2; i < tempArr.length; i++) 
      {
        tempResp = tempArr[i].trim();
        if (tempResp.startsWith("FAILED"))
          break;
        
        ret = (double) Double.parseDouble(tempResp);

        if(i==2)
          val1 = ret;
        else if(i==3)
          val2 = ret;
        else if(i==4)
          val3 = ret;
      }

      // The processor count is checked: with no parsed lines, a missing line 4, or a -1 there,
      // the core is left unset.
      if (val3 != -1f) 
      {
        // Cores = min(val1 / val2, val3). Example: 200000, 100000 and 4 give min(2.0, 4) = 2.0.
        // A quota of -1 means unlimited, so the processor count is used.
        double cores = (val1 == -1) ? val3 : Math.min(val1 / val2, val3);
        cpuModel.setCpuCore(cores);
        cmonLog.debugLogAlways(className, "setCPUCores", "", "", "Setting cpuCore = " + cores);
      }
      return;
    }
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "setCPUCores", "", "", "Exception caught while setting cpu core. Exception = ", e);
    }
  }
 
    /**
   * It will set the IBM cloud CF API, Organization, Space.
   */
  public void setCFTarget(String[] rtsaTargetPortInfo) throws IOException 
  {
    // IOException is declared, but every exception inside is caught and logged, so a caller cannot
    // tell failure from success.
    try 
    {
     cmonLog.debugLogAlways(className, "setCFTarget", "", "", "Going to set CFTarget. configuration = " + configuration);
    
     // String.replace throws NullPointerException if any of these configuration values is null;
     // the catch below then logs it and returns.
     String cfloginCmd = configuration.getCfloginCmd().replace("$apiEndPoint", configuration.getIbmCloudApiEndPoint()).replace("$user", configuration.getIbmCloudUser())
                .replace("$pwd", configuration.getIbmCloudpwd()).replace("$region", configuration.getIbmCloudRegion()).replace("$org", configuration.getIbmCloudOrg()).replace("$space", configuration.getIbmCloudSpace()); 

     // Password is masked before logging the login command
     String pwd = configuration.getIbmCloudpwd();
     // An empty password is left unmasked, because replacing an empty string would insert ****
     // between every character.
     String maskedLoginCmd = pwd.isEmpty() ? cfloginCmd : cfloginCmd.replace(pwd, "****");
     cmonLog.debugLogAlways(className, "setCFTarget", "", "", "Updated cfLoginCmd = " + maskedLoginCmd);
     
     String cfTargetCmd = configuration.getCfTargetCmd().replace("$cfapi", configuration.getIbmCloudCFApi()).replace("$org", configuration.getIbmCloudOrg())
                             .replace("$space", configuration.getIbmCloudSpace());
     cmonLog.debugLogAlways(className, "setCFTarget", "", "", "Updated cfTargetCmd = " + cfTargetCmd);

     String metricResponse = null;
     
     // Login must run before target, since cf target needs a logged-in session. Neither response
     // is checked, so success below means only that both commands ran.
     metricResponse = cmonUtils.getRunCommandOutput(cfloginCmd, null, configuration.getEnvArr());  
     cmonLog.debugLogAlways(className, "setCFTarget", "", "", "Updated cfLoginCmd response = " + metricResponse);

     metricResponse = cmonUtils.getRunCommandOutput(cfTargetCmd, null, configuration.getEnvArr());  
     cmonLog.debugLogAlways(className, "setCFTarget", "", "", "Updated cfTargetCmd response = " + metricResponse);
  
    } 
    catch (Exception e)
    {
      // Failures are logged and not rethrown, and the success message is not logged.
      cmonLog.stackTraceLog(className, "setCFTarget", "", "", "Exception caught while setting CF Target. Exception = ", e);
      return;
    } 
    cmonLog.debugLogAlways(className, "setCFTarget", "", "", "Successfully set CFTarget..");
    
  }
}
