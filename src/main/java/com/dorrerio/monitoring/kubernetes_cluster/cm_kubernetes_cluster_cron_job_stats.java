/*
 * Fetches the cluster's batch job list over HTTPS with the account's token and turns each job into
 * one metric row keyed by a vector name. call runs printData, which builds the URL from the
 * account's host and port, sends the request and passes the JSON body to getAndsetDataIntoModel.
 * That method maps each usable job to a KubernetesCronJobModel under a key joined with the
 * monitor's vector separator. printData then writes each model as "successCount failedCount
 * status" into dataHashMap, which call returns. Errors are logged and reported instead of thrown,
 * so call returns whatever rows were filled.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class cm_kubernetes_cluster_cron_job_stats extends KubernetesDataGenerator
{
    private String connectionProtocol = "https";
    private String Urlsuffix = "/apis/batch/v1/jobs";
    private String vectorPrefix; // Vector Perfix for naming the vector
    private static final String className = "cm_kubernetes_cluster_cron_job_stats";
    /**
     * Holds one space-separated result string per vector name; printData fills it and call returns
     * it.
     */
    private HashMap<String, String> dataHashMap = new HashMap<String, String>(); //maintain the dataHashMap

    public cm_kubernetes_cluster_cron_job_stats()
    {
    }

    /**
     * An exception from printData never escapes; it is logged and the map is returned as it
     * stands.
     */
    @Override
    public HashMap<String, String> call() throws Exception
    {
        try
        {
            printData();
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "call","","","Exception - ", e);
        }
        
        return dataHashMap;
    }
    
    private boolean printData()
    {
        cmonLog.debugLog(className, "printData","","","Method Called.");
        try
        {            
            String url;
            String jsonString = "";

            if (kubeClustAcct.getConfiguration().getPort() > 0)
                url = connectionProtocol+"://"+kubeClustAcct.getConfiguration().getHost() + ":"+kubeClustAcct.getConfiguration().getPort()+Urlsuffix;
            else
                url = connectionProtocol+"://"+kubeClustAcct.getConfiguration().getHost()+Urlsuffix;
            
            jsonString = monitorObj.sendRequestToServer(url,kubeClustAcct.getToken());
            // A null or empty body means the URL could not be reached or was wrong; the error is
            // reported to the client and logged, and no rows are added.
            if((jsonString == null) || (jsonString.equals("")))
            {
                //in this case url is not connected/wrong url
                //don't stop monitor - print error and return
                Utils.logErrorMsg(className, outToClient, "ERR_E284", "No response found for the URL = "+url, executor, cmonLog);
                cmonLog.error(className, "printData", "No response found for the URL = "+url);
                return false;
            }
            
            HashMap<String,KubernetesCronJobModel> cronJobModelDataHashMap;
            
            cronJobModelDataHashMap = this.getAndsetDataIntoModel(jsonString);
            
            // An empty model map adds no rows and returns false, for example when every item
            // lacked a name, namespace or status.
            if (cronJobModelDataHashMap.size()>0)
            {
                for (String tmpVectorName : cronJobModelDataHashMap.keySet()) 
                {
                    // Each value holds the success count, the failed count and the status, in that
                    // order, joined by single spaces.
                    dataHashMap.put(tmpVectorName, cronJobModelDataHashMap.get(tmpVectorName).getSuccessCount() 
                            + " " + cronJobModelDataHashMap.get(tmpVectorName).getFailedCount() + " " + cronJobModelDataHashMap.get(tmpVectorName).getStatus());
                }
            }
            else
            {
                return false;
            }
            
           return true; 
        }
        catch(Exception e)
        {
            // Any exception, from the request or from reading the model map, is reported with code
            // ERR_E284 and gives a false result.
            Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printData","","","Exception occured = ", e);
            return false;
        }
    }
    
    /**
     * Items with no name, no namespace or no status are skipped. Any parsing exception makes this
     * method return null instead of a partial map. A job name without '-' is used whole.
     */
    public HashMap<String,KubernetesCronJobModel> getAndsetDataIntoModel(String jsonString)
    {
        cmonLog.debugLogAlways(className, "getAndsetDataIntoModel", "","","Method Called.");
        
        Iterator itrItems = null;
        KubernetesCronJobModel cJM = null;
        // Keys are vector names, so several runs of one cron job in the same namespace share a key
        // and the item read last replaces the earlier ones. For example, "hello-1553254020" and
        // "hello-1553254080" both become "hello".
        HashMap<String,KubernetesCronJobModel> tmpMainCronJobModel = new HashMap<String,KubernetesCronJobModel>();
        
        try
        {
            JSONObject jsonObjectPods = monitorObj.getJSONObject(jsonString);
            // The response must be an object with an "items" array. A missing array or an item of
            // another type throws, and the catch below then makes the method return null.
            JSONArray jaItems = (JSONArray) jsonObjectPods.get("items");

            itrItems = jaItems.iterator();
            JSONObject tmpObject = null;

            while(itrItems.hasNext())
            {
                tmpObject = (JSONObject) itrItems.next();
                // An item without metadata throws here, so the whole parse returns null.
                JSONObject metadata = (JSONObject)  tmpObject.get("metadata"); 
                String namespace = null;
                String jobName = null;
                
                if (metadata.get("name") != null)
                {
                    // The cut is at the last '-', so only the trailing hash ID is removed. For
                    // example, "my-job-1553254020" gives "my-job". A name with no '-' is kept whole.
                    String fullJobName = (String) metadata.get("name");
                    
                    //JobName is the cron job name + hashID. E.g. job name=hello-1553254020, cron job name=hello
                    int dashIndex = fullJobName.lastIndexOf('-');
                    jobName = dashIndex >= 0 ? fullJobName.substring(0, dashIndex) : fullJobName;
                }
                else
                {
                    cmonLog.errorLog(className, "getAndSetDataIntoModel","", "", "Name not found for cron job");
                    continue;
                }
                
                if (metadata.get("namespace") != null)
                {
                    namespace = (String) metadata.get("namespace");
                }
                else
                {
                    cmonLog.errorLog(className, "getAndSetDataIntoModel","", "", "NameSpace not found for cron job");
                    continue;
                }
                
                JSONObject jsonStatus = (JSONObject) tmpObject.get("status");
                String status = null;
                
                if(jsonStatus == null)
                {
                    cmonLog.errorLog(className, "getAndSetDataIntoModel","", "", "Status not found for cron job");
                    continue;
                }
                
                // Each item gets a fresh model, so no counts or status carry over from the
                // previous job.
                cJM = new KubernetesCronJobModel();
                
                // Counts arrive as JSON values; String.valueOf and then Double.parseDouble turn 3
                // into 3.0. A missing count leaves the model's own default.
                if (jsonStatus.get("succeeded") != null)
                {
                    status = String.valueOf(jsonStatus.get("succeeded"));
                    cJM.setSuccessCount(Double.parseDouble(status));
                }
                
                if (jsonStatus.get("failed") != null)
                {
                    status = String.valueOf(jsonStatus.get("failed"));
                    cJM.setFailedCount(Double.parseDouble(status));
                }                
                
                JSONArray conditions = (JSONArray) jsonStatus.get("conditions");
                JSONObject conditionElement = null;
                
                // Only the first entry of conditions is read; later entries are ignored.
                if (conditions != null && conditions.size() > 0)
                {
                    Iterator itrConditions = conditions.iterator();

                    if(itrConditions.hasNext())
                    {
                        conditionElement = (JSONObject) itrConditions.next();
                    }
                }
                
                if (conditionElement != null)
                {
                    if (conditionElement.get("type") != null)
                    {
                        status = String.valueOf(conditionElement.get("type"));
                        
                        // Any first condition type other than "Failed", compared without case,
                        // sets status 1. So "Complete" gives 1 and "failed" gives 0. With no
                        // conditions or no type, the status is left unset.
                        if(!status.equalsIgnoreCase("Failed"))
                            cJM.setStatus(1);
                        else
                            cJM.setStatus(0);
                    }
                }
                
                String tmpVectorName;
                // A non-empty vectorPrefix takes the place of the cluster name as the first part.
                // Both forms join three parts, so cluster "c", namespace "default" and job "hello"
                // give "c" + separator + "default" + separator + "hello".
                if ((vectorPrefix != null) && !(vectorPrefix.equals("")))
                {
                    // The cast needs monitorObj to be a cm_kubernetes_cluster; any other type
                    // throws ClassCastException and the parse returns null.
                    tmpVectorName = vectorPrefix + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator
                            + namespace + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator
                            + jobName;
                }
                else
                {
                    tmpVectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator
                            + namespace + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator
                            + jobName;
                }
                
                tmpMainCronJobModel.put(tmpVectorName, cJM);
            }
        }
        catch(Exception e)
        {
            // Parse errors are reported with code ERR_E305, which is separate from the ERR_E284
            // that printData uses.
            Utils.logErrorMsg(className, outToClient, "ERR_E305", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "getAndsetDataIntoModel","","", "Exception Occured in Json Parsing = ", e);
            return null;
        }
        
        cmonLog.debugLog(className, "getAndSetDataIntoModel", "", "", "model data map = " + tmpMainCronJobModel);
        
        return tmpMainCronJobModel;
    }
}
