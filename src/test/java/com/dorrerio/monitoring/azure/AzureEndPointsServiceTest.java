package com.dorrerio.monitoring.azure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import dorrerio.utils.gcp.TokenDto;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * The endpoints cm_azure_monitor builds for each service account (AzureEndPointsService, as its
 * getAzureEndpoints runs it) from a Resource Manager stand-in: every resource of the monitored
 * type across the subscriptions and resource groups, a subscription without a display name named
 * by its id. (cm_azure_monitor's token comes from the fixed Azure AD login host, which no setting
 * points at this machine, so the monitor does not run here end to end: see the report.)
 */
class AzureEndPointsServiceTest
{
  @TempDir
  Path dir;

  @Test
  void listsTheResourcesOfTheMonitoredType() throws Exception
  {
    String vmType = "Microsoft.Compute/virtualMachines";
    try (HttpStandIn arm = new HttpStandIn())
    {
      arm.on("/subscriptions/", "{\"value\":[{\"subscriptionId\":\"s1\",\"displayName\":\"Prod\"},{\"subscriptionId\":\"s2\"}]}");
      arm.on("/subscriptions/s1/resourcegroups", "{\"value\":[{\"name\":\"rg1\"},{\"name\":\"rg2\"}]}");
      arm.on("/subscriptions/s2/resourcegroups", "{\"value\":[{\"name\":\"rg3\"}]}");
      arm.on("/subscriptions/s1/resourcegroups/rg1/resources", "{\"value\":[{\"id\":\"/subscriptions/s1/resourceGroups/rg1/providers/" + vmType + "/vm1\",\"type\":\"" + vmType + "\"},"
          + "{\"id\":\"/subscriptions/s1/resourceGroups/rg1/providers/Microsoft.Storage/storageAccounts/st1\",\"type\":\"Microsoft.Storage/storageAccounts\"}]}");
      arm.on("/subscriptions/s1/resourcegroups/rg2/resources", "{\"value\":[]}");
      arm.on("/subscriptions/s2/resourcegroups/rg3/resources", "{\"value\":[{\"id\":\"/subscriptions/s2/resourceGroups/rg3/providers/" + vmType + "/vm3\",\"type\":\"" + vmType + "\"}]}");

      // the monitor's logs go to a work folder of its own, as when the agent runs it
      String home = System.getProperty("CAV_MON_HOME");
      System.setProperty("CAV_MON_HOME", dir.toString());
      cm_azure_monitor monitor = new cm_azure_monitor();
      monitor.parseOption(new String[] { "-s", vmType, "-a", "2022-01-01" });
      AzureServiceAccount account = new AzureServiceAccount();
      account.setAccount_name("acc");
      TokenDto token = new TokenDto();
      token.setGcpToken("tok");
      account.setAzureTokenDto(token);
      String resourceManager = AzureServiceAccount.resourceManagerEndpointUrl;
      account.setResourceManagerEndpointUrl(arm.url() + "/");
      try
      {
        List<AzureEndpoints> endpoints = new AzureEndPointsService(account, monitor, new CmonLog("AzureEndPointsServiceTest_debug.log", "AzureEndPointsServiceTest_error.log", new CmonConfig())).call();
        assertEquals(2, endpoints.size(), endpoints.toString());
        assertTrue(endpoints.get(0).toString().matches("AzureEndpoints \\[azureEndpoint=" + arm.url() + "/+subscriptions/s1/resourceGroups/rg1/providers/" + vmType + "/vm1, .*"), endpoints.toString());
        assertTrue(endpoints.get(1).toString().matches("AzureEndpoints \\[azureEndpoint=" + arm.url() + "/+subscriptions/s2/resourceGroups/rg3/providers/" + vmType + "/vm3, .*"), endpoints.toString());
      }
      finally
      {
        account.setResourceManagerEndpointUrl(resourceManager);
        if (home == null)
          System.clearProperty("CAV_MON_HOME");
        else
          System.setProperty("CAV_MON_HOME", home);
      }
      assertEquals("GET /subscriptions/?api-version=2022-01-01", arm.requests.get(0));
      assertEquals(List.of("Bearer tok"), arm.requestHeaders.get(0).get("Authorization"));
    }
  }
}
