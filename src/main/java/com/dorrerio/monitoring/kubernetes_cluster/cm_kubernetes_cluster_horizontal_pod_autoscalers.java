/*
 * Collects horizontal pod autoscaler data from the cluster's autoscaling API and returns one
 * metric string per autoscaler key. Each call clears the output map. getAndSetData then fetches
 * the JSON from the account's base URL with its token and lets HPAutoScalarJsonParser fill
 * nodedataMap, passing it the timestamp format and UTC. printData turns each parsed entry into a
 * row whose key is the cluster name, optionally preceded by vectorPrefix, and whose value is the
 * model's printResult. Both maps are instance state reused across calls, and each call rebuilds
 * them before returning.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.gcp.monitor.HPAutoScalarJsonParser;
import com.dorrerio.monitoring.gcp.monitor.HPAutoScalarModel;

import java.util.HashMap;

public class cm_kubernetes_cluster_horizontal_pod_autoscalers extends KubernetesDataGenerator 
{
    private static final String className = "cm_kubernetes_cluster_horizontal_pod_autoscalers";
    private HashMap<String,String> dataHashMap = new HashMap<String,String>(); //maintain the dataHashMap
    /**
     * The trailing X accepts zone offsets such as "Z" or "+05"; the pattern is handed to the
     * parser together with timeZone.
     */
    private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssX";           // Date time format of All Time Stamp present in json
    private String timeZone       = "UTC";
    private String vectorPrefix; // Vector Perfix for naming the vector
    private HashMap<String,HPAutoScalarModel> nodedataMap = new HashMap<String,HPAutoScalarModel>();
    String clusterName = "default";
    double lastModifiedTime;

    public cm_kubernetes_cluster_horizontal_pod_autoscalers() 
    {
    }

    @Override
    public HashMap<String, String> call() throws Exception 
    {
        try
        {
            // Output is built only after the fetch and the parse both succeed. Otherwise the map
            // is returned empty.
            dataHashMap.clear();
            if(getAndSetData())
            {
                // A false result here only logs; rows added before the failure stay in the
                // returned map.
                if(!printData())
                    cmonLog.debugLog(className, "runOnce", "", "", "caught error in print metrics, so closing monitor");
            }
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "call","","","Exception - ", e);
        }
        
        return dataHashMap;
    }
    
    private String getCompleteURLPath()
    {
        cmonLog.debugLog(className, "getCompleteURLPath", "","","method called.");
        String completeURL = kubeClustAcct.getBaseURL(); 
        
        completeURL = completeURL+"/apis/autoscaling/v1/horizontalpodautoscalers";        
        return completeURL;
    }
    
    private boolean getAndSetData()
    {
        cmonLog.debugLog(className, "getAndSetData", "", "", "method called");
        String URLPath = getCompleteURLPath();
        try
        {
            nodedataMap.clear();
            
            String jsonString= monitorObj.sendRequestToServer(URLPath,kubeClustAcct.getToken());
            
            // A null or empty body ends the run with only an error log; unlike the exception path
            // below, nothing is reported to the client.
            if((jsonString == null) || ("".equals(jsonString)))
            {
                cmonLog.errorLog(className, "getAndSetData", "", "", "response return is blank form url = " + URLPath + " hence closing monitor");
                return false;
            }
            
            nodedataMap.clear();
            
            HPAutoScalarJsonParser jsonMetricsParser = new HPAutoScalarJsonParser(cmonLog, dateTimeFormat, timeZone);
            // If the parser reports failure, the run ends with no rows, and nothing left in
            // nodedataMap is printed.
            boolean success = jsonMetricsParser.parse(jsonString,nodedataMap);
            
            if(!success)
            {
                return false;
            }
            
            return true;
        }
        catch(Exception e)
        {
            Utils.logErrorMsg(className, outToClient, "ERR_E283", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "getAndSetData", "", "", "caught exception in getting metrics from URL = " + URLPath, e);
            return false;
        }
    }
    
    private boolean printData()
    {
        try
        {
            if(nodedataMap.size()>0){
                String currentKey;
                String vectorName;
                for (String key : nodedataMap.keySet()) {
                        currentKey = key;

                         // Cluster "c" and key "k" give "c" + separator + "k". With vectorPrefix
                         // "p" this becomes "p" + separator + "c" + separator + "k". A prefix of
                         // "NOPREFIX", in any case, counts as no prefix.
                         vectorName = kubeClustAcct.getClusterName() + ((cm_kubernetes_cluster)monitorObj).strVectorSeparator +key; 
                       // to add vector prefix
                        if((vectorPrefix != null) && !(vectorPrefix.equals("")) && !(vectorPrefix.equalsIgnoreCase("NOPREFIX")))
                        {
                            vectorName = vectorPrefix +((cm_kubernetes_cluster)monitorObj).strVectorSeparator+ vectorName;
                        }
                        dataHashMap.put(vectorName,nodedataMap.get(currentKey).printResult());     
                    }
            }else {
                        // An empty result still returns true after an error log and a Critical
                        // event, so call returns an empty map without treating it as a failure.
                        cmonLog.errorLog(className, "printData","", "", "Metrics are not found for nodes "+getCompleteURLPath());
                        monitorObj.logEvent("Critical", "Metrics are not found for nodes"+getCompleteURLPath());
            }
            
            return true;
        }
        catch(Exception e)
        {
            // Exceptions, such as from the monitorObj cast or from printResult, are reported with
            // ERR_E284 and give false.
            Utils.logErrorMsg(className, outToClient, "ERR_E284", e.getMessage(), executor, cmonLog);
            cmonLog.stackTraceLog(className, "printData","","", "caught exception in print metrics", e);
            return false;
        }
    }
}
