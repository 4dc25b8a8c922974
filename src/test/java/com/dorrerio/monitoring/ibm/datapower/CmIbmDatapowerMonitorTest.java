package com.dorrerio.monitoring.ibm.datapower;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_ibm_datapower_monitor through the agent: it posts the request body its configuration names to
 * the XML management interface (a loopback stand-in) and samples the status elements of the reply.
 */
class CmIbmDatapowerMonitorTest
{
  private static final String BODY = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
      + "<dp:request xmlns:dp=\"http://www.datapower.com/schemas/management\"><dp:get-status class=\"HTTPConnections\"/></dp:request></env:Body></env:Envelope>";

  /** A configuration that samples HTTPConnections by their Name: requests, and bytes as kilobits. */
  private static Path config() throws Exception
  {
    Path dir = Files.createTempDirectory("datapower");
    Files.writeString(dir.resolve("body.xml"), BODY);
    Files.writeString(dir.resolve("config.xml"), "<Config><Group value=\"HTTPConnections\"><Body-File-path>" + dir.resolve("body.xml") + "</Body-File-path><type>service</type></Group>"
        + "<vector><vectorName>Name</vectorName></vector>"
        + "<Attribute value=\"reqCount\"><graph-id>1</graph-id><MultiplyBy>1</MultiplyBy><DivideBy>1</DivideBy></Attribute>"
        + "<Attribute value=\"reqBytes\"><graph-id>2</graph-id><MultiplyBy>8</MultiplyBy><DivideBy>1024</DivideBy></Attribute></Config>");
    return dir.resolve("config.xml");
  }

  private static HttpStandIn dataPower() throws Exception
  {
    return new HttpStandIn().on("/service/mgmt/current", "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body><dp:response xmlns:dp=\"x\">"
        + "<dp:status><HTTPConnections><Name>frontend</Name><reqCount>120</reqCount><reqBytes>8192</reqBytes></HTTPConnections></dp:status></dp:response></env:Body></env:Envelope>");
  }

  @Test
  void postsBodyAndSamplesStatusOfEachService() throws Exception
  {
    try (HttpStandIn dataPower = dataPower(); Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_ibm_datapower_monitor -u " + dataPower.url() + "/service/mgmt/current -S HTTPConnections -C " + config()
          + " -U admin -P secret -i 1000", 2);
      // the domain and the service; requests, and bytes as kilobits
      assertEquals(List.of("0:default>frontend|120.0 64.0 ", "0|120.0 64.0 "), samples);
      assertEquals("POST /service/mgmt/current", dataPower.requests.get(0));
      assertEquals(BODY, dataPower.requestBodies.get(0));
    }
  }

  @Test
  void goesThroughProxyGivenByShortOptions() throws Exception
  {
    try (HttpStandIn proxy = dataPower(); Agent agent = new Agent())
    {
      List<String> samples = agent.runMonitor("cm_ibm_datapower_monitor -u http://datapower.invalid:5550/service/mgmt/current -S HTTPConnections -C " + config()
          + " -T 127.0.0.1:" + proxy.port() + " -K puser -w ppwd -i 1000", 1);
      assertEquals(List.of("0:default>frontend|120.0 64.0 "), samples);
      assertEquals(List.of("Basic cHVzZXI6cHB3ZA=="), proxy.requestHeaders.get(0).get("Proxy-authorization"));
    }
  }

  @Test
  void deletesAServiceThatLeftTheReply() throws Exception
  {
    String frontend = "<HTTPConnections><Name>frontend</Name><reqCount>120</reqCount><reqBytes>8192</reqBytes></HTTPConnections>";
    String envelope = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body><dp:response xmlns:dp=\"x\"><dp:status>%s</dp:status></dp:response></env:Body></env:Envelope>";
    try (HttpStandIn dataPower = new HttpStandIn(); Agent agent = new Agent())
    {
      dataPower.on("/service/mgmt/current", String.format(envelope, frontend + frontend.replace("frontend", "backend")));
      try (Agent.Connection samples = agent.startMonitor("cm_ibm_datapower_monitor -u " + dataPower.url() + "/service/mgmt/current -S HTTPConnections -C " + config()
          + " -U admin -P secret -i 1000 -c 0"))
      {
        assertEquals(List.of("0:default>backend|120.0 64.0 ", "1:default>frontend|120.0 64.0 "), samples.readLines(2));
        dataPower.on("/service/mgmt/current", String.format(envelope, frontend));
        // backend is gone from the reply: deleted at once (-c 0), not sampled on with its old values
        assertEquals(List.of("1|120.0 64.0 ", "DELETE_VECTOR|0:backend "), samples.readLines(2));
      }
    }
  }

  @Test
  void countsAReplyWithANonNumericCounterAsFailed() throws Exception
  {
    try (HttpStandIn dataPower = new HttpStandIn(); Agent agent = new Agent())
    {
      dataPower.on("/service/mgmt/current", "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body><dp:response xmlns:dp=\"x\"><dp:status>"
          + "<HTTPConnections><Name>frontend</Name><reqCount>120</reqCount><reqBytes>8192</reqBytes></HTTPConnections>"
          + "<HTTPConnections><Name>backend</Name><reqCount>n/a</reqCount><reqBytes>8192</reqBytes></HTTPConnections></dp:status></dp:response></env:Body></env:Envelope>");
      // a failed sample, and with one retry (-r 1) the monitor closes: no sample of the services parsed before backend
      assertEquals(List.of(), agent.runMonitor("cm_ibm_datapower_monitor -u " + dataPower.url() + "/service/mgmt/current -S HTTPConnections -C " + config()
          + " -U admin -P secret -i 1000 -r 1", 1));
    }
  }
}
