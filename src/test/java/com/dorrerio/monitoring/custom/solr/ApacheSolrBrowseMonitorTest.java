package com.dorrerio.monitoring.custom.solr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_apache_solr_browse_monitor through the agent, against a Solr browse URL on loopback. */
class ApacheSolrBrowseMonitorTest
{
  @Test
  void sendsTheTotalNumberOfRecordsEachInterval() throws Exception
  {
    try (HttpStandIn solr = new HttpStandIn(); Agent agent = new Agent())
    {
      solr.on("/solr/browse", "{\"searchResultInfo\":{\"totalNumRecs\":42,\"startIndex\":0}}");
      assertEquals(List.of("42", "42"), agent.runMonitor("cm_apache_solr_browse_monitor -U " + solr.url() + "/solr/browse -i 1000", 2));
    }
  }

  @Test
  void stopsAfterTheRetryLimitOfFailedSamples() throws Exception
  {
    try (HttpStandIn solr = new HttpStandIn(); Agent agent = new Agent())
    {
      // no searchResultInfo: each sample fails; the third one reaches the limit and the run ends
      solr.on("/solr/browse", "{\"response\":{}}");
      List<String> lines = agent.runMonitor("cm_apache_solr_browse_monitor -U " + solr.url() + "/solr/browse -i 1000 -r 3", 10);
      assertEquals(List.of(), lines);
      assertEquals(3, solr.requests.size());
    }
  }

  @Test
  void postsTheTokenBodyToTheTokenUrl() throws Exception
  {
    try (HttpStandIn solr = new HttpStandIn())
    {
      solr.on("/token", "{\"token\":\"t1\"}");
      // a token URL with a body of its own, next to a URL body for the data requests
      cm_apache_solr_browse_monitor monitor = new cm_apache_solr_browse_monitor();
      monitor.setTokenArgument(solr.url() + "/token");
      monitor.setTokenReqType("POST");
      monitor.setTokenReqBody("{\"user\":\"u1\"}");
      monitor.setReqBody("{\"q\":\"*\"}");
      assertEquals("{\"token\":\"t1\"}", monitor.sendRequestToServer(solr.url() + "/token"));
      assertEquals("{\"user\":\"u1\"}", solr.requestBodies.get(0));
      assertEquals(List.of("application/json"), solr.requestHeaders.get(0).get("Content-type"));
    }
  }
  @Test
  void sendsAUrlWithItsPercentEscapesAsGiven() throws Exception
  {
    try (HttpStandIn solr = new HttpStandIn().on("/select", "{}"))
    {
      new cm_apache_solr_browse_monitor().sendRequestToServer(solr.url() + "/select?fq=a%2Fb&q=x%20y");
      assertEquals(List.of("GET /select?fq=a%2Fb&q=x%20y"), solr.requests);
    }
  }
}
