package com.dorrerio.monitoring.azure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dorrerio.utils.gcp.TokenDto;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * The endpoints cm_azure_monitor builds for each service account (AzureEndPointsService, as its
 * getAzureEndpoints runs it) from a Resource Manager stand-in: every resource of the monitored
 * type across the subscriptions and resource groups, a subscription without a display name named
 * by its id. Then the whole job through cm_azure_monitor's main, its login and Resource Manager
 * hosts fixed and verified: the JVM's https.proxyHost is a loopback proxy that tunnels to an HTTPS
 * stand-in holding a certificate for both hosts, which the JVM trusts, and its hosts file
 * (jdk.net.hosts.file) names no outside host.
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
        assertTrue(endpoints.get(0).toString().matches("AzureEndpoints \\[azureEndpoint=" + arm.url() + "/subscriptions/s1/resourceGroups/rg1/providers/" + vmType + "/vm1, .*"), endpoints.toString());
        assertTrue(endpoints.get(1).toString().matches("AzureEndpoints \\[azureEndpoint=" + arm.url() + "/subscriptions/s2/resourceGroups/rg3/providers/" + vmType + "/vm3, .*"), endpoints.toString());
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

  /** A metric of each virtual machine: its name the vector, its last average and maximum the graphs. */
  private static final String CONFIG = "{\"globalSettings\":{\"type\":\"dynamic\"},\"vectors\":[{\"URL\":\"$BaseURL/providers/Microsoft.Insights/metrics?api-version=2018-01-01"
      + "&metricnames=Percentage%20CPU&timespan={$start_time}/{$end_time}\",\"path\":[{\"query\":\"$.value[*].name.value\"}],"
      + "\"metrics\":[{\"mPath\":\"$.value[*].timeseries[0].data[0].\",\"attribute\":[{\"name\":\"average\",\"index\":1},{\"name\":\"maximum\",\"index\":2}]}]}]}";

  @Test
  void samplesTheMetricsOfEachResourceThroughItsMain() throws Exception
  {
    String vm = "/subscriptions/s1/resourceGroups/rg1/providers/Microsoft.Compute/virtualMachines/vm1";
    try (HttpStandIn azure = azureStandIn())
    {
      azure.on("/subscriptions/", "{\"value\":[{\"subscriptionId\":\"s1\",\"displayName\":\"Prod\"}]}");
      azure.on("/subscriptions/s1/resourcegroups", "{\"value\":[{\"name\":\"rg1\"}]}");
      azure.on("/subscriptions/s1/resourcegroups/rg1/resources", "{\"value\":[{\"id\":\"" + vm + "\",\"type\":\"Microsoft.Compute/virtualMachines\"}]}");
      // a resource's endpoint is the Resource Manager URL (ending in "/") and its id without a second "/"
      azure.on(vm + "/providers/Microsoft.Insights/metrics",
          "{\"value\":[{\"name\":{\"value\":\"Percentage CPU\"},\"timeseries\":[{\"data\":[{\"average\":12.5,\"maximum\":40.0}]}]}]}");
      List<String> lines = new CopyOnWriteArrayList<String>();
      Process monitor = startMonitor(azure, lines);
      try
      {
        Agent.waitFor(() -> lines.stream().anyMatch(line -> line.startsWith("0:")), 60000);
      }
      finally
      {
        monitor.destroyForcibly().waitFor();
      }
      // the account, its subscription's name and the metric's name; the metric's values
      assertEquals(List.of("0:acc_Prod_Percentage_CPU|12.5 40.0 "), lines.stream().filter(line -> line.startsWith("0:")).toList(), lines.toString());
      // the login (msal4j) and the Resource Manager calls both go through the JVM's proxy
      assertEquals(List.of("login.microsoftonline.com:443", "management.azure.com:443"), azure.tunnels.stream().distinct().toList());
      int token = azure.requests.indexOf("POST /t1/oauth2/v2.0/token");
      assertTrue(azure.requestBodies.get(token).contains("client_id=cid"), azure.requestBodies.toString());
      int metrics = azure.awaitRequest("of the metrics", request -> request.contains("/providers/Microsoft.Insights/metrics?"));
      assertTrue(azure.requests.get(metrics).matches(".*&timespan=\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ/\\d{4}-.*"), azure.requests.get(metrics));
      assertEquals(List.of("Bearer tok-az"), azure.requestHeaders.get(metrics).get("Authorization"));
    }
  }

  @Test
  void aFailedCycleWaitsItsInterval() throws Exception
  {
    // the Resource Manager knows no subscriptions: every cycle fails
    try (HttpStandIn azure = azureStandIn())
    {
      List<String> lines = new CopyOnWriteArrayList<String>();
      Process monitor = startMonitor(azure, lines);
      try
      {
        Agent.waitFor(() -> lines.stream().anyMatch(line -> line.startsWith("Event:Critical|Not getting response for Account Name = acc")), 60000);
        // the next cycle lists the subscriptions again, a minute later
        assertThrows(AssertionError.class, () -> Agent.waitFor(() -> azure.requests.stream().filter(request -> request.startsWith("GET /subscriptions/")).count() > 1, 3000));
      }
      finally
      {
        monitor.destroyForcibly().waitFor();
      }
    }
  }

  /** An HTTPS stand-in for the login and Resource Manager hosts that answers msal4j's discovery and token request. */
  private static HttpStandIn azureStandIn() throws Exception
  {
    HttpStandIn azure = HttpStandIn.https("login.microsoftonline.com", "management.azure.com");
    azure.on("/common/discovery/instance", "{\"tenant_discovery_endpoint\":\"https://login.microsoftonline.com/t1/v2.0/.well-known/openid-configuration\",\"api-version\":\"1.1\","
        + "\"metadata\":[{\"preferred_network\":\"login.microsoftonline.com\",\"preferred_cache\":\"login.windows.net\",\"aliases\":[\"login.microsoftonline.com\"]}]}");
    azure.on("/t1/oauth2/v2.0/token", "{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"tok-az\"}");
    return azure;
  }

  /**
   * cm_azure_monitor's main as a user starts it, with an account file of one account, the JVM's HTTPS proxy the
   * stand-in's, its certificate the only trusted one and a hosts file that names localhost alone; its output goes to lines.
   */
  private static Process startMonitor(HttpStandIn azure, List<String> lines) throws Exception
  {
    Path home = JavaMain.workFolder();
    Path accounts = Files.writeString(home.resolve("az.json"), "[{\"account_name\":\"acc\",\"clientId\":\"cid\",\"clientSecret\":\"secret\",\"tenantId\":\"t1\"}]");
    List<String> jvm = new ArrayList<String>(List.of("-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=" + azure.proxy(),
        "-Djdk.net.hosts.file=" + Files.writeString(home.resolve("hosts"), "127.0.0.1 localhost\n")));
    jvm.addAll(azure.trustOptions());
    Process monitor = JavaMain.start(home, jvm, cm_azure_monitor.class, "-s", "Microsoft.Compute/virtualMachines", "-a", "2020-01-01", "-A", accounts.toString(), "-y", Agent.encode(CONFIG));
    Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(monitor.getInputStream())).lines().forEach(lines::add));
    reader.setDaemon(true);
    reader.start();
    return monitor;
  }
}
