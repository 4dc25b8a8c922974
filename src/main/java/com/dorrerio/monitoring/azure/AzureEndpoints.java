/*
 * Collects metric data for one Azure resource endpoint. call copies every Vector in the monitor's
 * JSON config, numbers the copies from 1, tags them with the account name, and wraps each copy in
 * a GenericRestService aimed at this endpoint with the account's token. The monitor runs the
 * services and returns data keyed by URL id. Each model's vector name is then rewritten as the
 * account name, a separator, the subscription name, a separator and the original name.
 */
package com.dorrerio.monitoring.azure;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class AzureEndpoints implements Callable<HashMap<Integer, List<GenericRestModel>>> {

    String azureEndpoint;
    AzureServiceAccount azureServiceAccoutnt;
    cm_azure_monitor cm_azure_monitor_obj;
    CmonLog cmonLog;
    /**
     * Running counter that is reset to 1 on each call; after 3 vectors the ids are 1, 2 and 3, and
     * URLId is left at 4.
     */
    int URLId = 1;

    public int getURLId() {
        return URLId;
    }

    public void setURLId(int URLId) {
        this.URLId = URLId;
    }

    private String subscriptionId;

    private String subscriptionName;

    public AzureEndpoints(String azureEndpoint, String subscriptionId, String subscriptionName, AzureServiceAccount serviceAccount, cm_azure_monitor cm_azure_monitor_obj, CmonLog cmonLog) {
        this.azureEndpoint = azureEndpoint;
        this.subscriptionId = subscriptionId;
        this.subscriptionName = subscriptionName;
        this.azureServiceAccoutnt = serviceAccount;
        this.cm_azure_monitor_obj = cm_azure_monitor_obj;
        this.cmonLog = cmonLog;

    }

    @Override
    public HashMap<Integer, List<GenericRestModel>> call() throws Exception {

        if (cmonLog.debugLevel >= CmonLog.TRACE) {
            cmonLog.debugLog("AzureEndpoints", "call", "", "", "Method called");
        }

        ArrayList services = new ArrayList<>();
        URLId = 1;

        try {
            for (Vector vec : cm_azure_monitor_obj.jsonConfigObj.getVectors()) {
                // urlId and projectId are set on a new Vector built from vec, not on vec itself,
                // so the configuration list does not carry these per-call values.
                Vector clonedVector = new Vector(vec);
                clonedVector.setUrlId(URLId);
                clonedVector.setProjectId(azureServiceAccoutnt.getAccount_name());
                URLId = URLId + 1;
                services.add(new GenericRestService(clonedVector, cm_azure_monitor_obj, cmonLog, azureEndpoint, azureServiceAccoutnt.getAzureTokenDto().getGcpToken()));
            }

            // The raw map is treated below as Integer url id to List<GenericRestModel>; any other
            // shape makes the casts in the loop throw ClassCastException.
            HashMap dataMapping = cm_azure_monitor_obj.executeServiceAndGetData(services);

            HashMap<Integer, List<GenericRestModel>> modifiedDataMapping = new HashMap<>();

            // Prefix each vector name with the account and subscription names
            for (Integer urlId : (Set<Integer>) dataMapping.keySet()) {

                List<GenericRestModel> modifiedModelList = new ArrayList<>();
                for(GenericRestModel model : (List<GenericRestModel>) dataMapping.get(urlId)){
                    // The model is changed in place; for example, account "acc", separator "|",
                    // subscription "sub" and vector "cpu" give "acc|sub|cpu".
                    model.setVectorName(azureServiceAccoutnt.getAccount_name() + ((cm_azure_monitor) cm_azure_monitor_obj).strVectorSeparator + subscriptionName + ((cm_azure_monitor) cm_azure_monitor_obj).strVectorSeparator + model.getVectorName());
                    modifiedModelList.add(model);
                }

                modifiedDataMapping.put(urlId, modifiedModelList);

            }
            return modifiedDataMapping;
        } catch (Exception ex) {
            cmonLog.stackTraceLog("AzureEndpoints", "call", "", "", "Exception occur. Exception = ", ex);
            throw ex;
        }
    }

  @Override
  public String toString() {
    // Subscription fields are left out, and the account is printed through its own toString, which
    // masks the secret.
    return "AzureEndpoints [azureEndpoint=" + azureEndpoint + ", azureServiceAccoutnt=" + azureServiceAccoutnt + "]";
  }

}
