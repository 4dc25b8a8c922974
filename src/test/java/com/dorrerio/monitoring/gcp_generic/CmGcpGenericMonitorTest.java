package com.dorrerio.monitoring.gcp_generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/**
 * cm_gcp_generic_monitor through its main (the agent's MonitorFactory does not name it): the token comes from the
 * service account's token_uri (a loopback stand-in); the compute API's fixed, verified host is reached through the
 * proxy options (-H/-P), a loopback proxy that tunnels to an HTTPS stand-in holding a certificate for that host,
 * which the monitor's JVM trusts.
 */
class CmGcpGenericMonitorTest
{
  @Test
  void computeEngineSamplesRunningInstancesDisksAndSnapshotsOfTheProject() throws Exception
  {
    try (HttpStandIn tokens = new HttpStandIn(); HttpStandIn compute = HttpStandIn.https("compute.googleapis.com"))
    {
      Path home = JavaMain.workFolder();
      KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
      keys.initialize(2048);
      String pem = "-----BEGIN PRIVATE KEY-----\\n" + Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded()) + "\\n-----END PRIVATE KEY-----\\n";
      Path account = Files.writeString(home.resolve("sys/sa.json"), "{\"type\":\"service_account\",\"project_id\":\"proj-1\",\"client_email\":\"mon@proj-1.iam.gserviceaccount.com\","
          + "\"private_key\":\"" + pem + "\",\"token_uri\":\"" + tokens.url() + "/token\"}");
      tokens.on("/token", "{\"access_token\":\"g-tok\",\"expires_in\":3600}");
      compute.on("/compute/beta/projects/proj-1/zones", "{\"items\":[{\"name\":\"us-east1-b\"}]}");
      compute.on("/compute/beta/projects/proj-1/zones/us-east1-b/instances", "{\"items\":[{\"status\":\"RUNNING\"},{\"status\":\"RUNNING\"},{\"status\":\"TERMINATED\"}]}");
      compute.on("/compute/v1/projects/proj-1/zones/us-east1-b/disks", "{\"items\":[{\"sizeGb\":\"10\"},{\"sizeGb\":\"50\"}]}");
      compute.on("/compute/v1/projects/proj-1/global/snapshots", "{\"items\":[{\"name\":\"s1\"},{\"name\":\"s2\"}]}");
      String out = JavaMain.run(home, compute.trustOptions(), 6000, cm_gcp_generic_monitor.class, "-t", account.toString(), "-p", "proj-1", "-s", "compute_engine",
          "-i", "1000", "-H", "127.0.0.1", "-P", String.valueOf(compute.proxy()));
      // running instances, zones running them, disk GB, snapshots
      assertEquals("compute.googleapis.com:443", compute.tunnels.get(0));
      assertEquals("GET /compute/beta/projects/proj-1/zones", compute.requests.get(0));
      assertEquals("Bearer g-tok", compute.requestHeaders.get(0).get("Authorization").get(0));
      assertTrue(out.startsWith("0:proj-1|2 1 60 2"), out);
    }
  }
}
