package com.dorrerio.monitoring.jboss.eap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** The JBoss EAP monitors through the agent, reading a JBoss server's MBeans from a JVM's JMX. */
class JbossEapMonitorsTest
{
  private static JmxHost jmx;
  private static Agent agent;

  @BeforeAll
  static void start() throws Exception
  {
    jmx = new JmxHost("jmxrmi");
    agent = new Agent();
  }

  @AfterAll
  static void stop() throws Exception
  {
    agent.close();
    jmx.close();
  }

  @Test
  void eapStatsReadEjbThreadPoolsNamedByLongOption() throws Exception
  {
    jmx.add("jboss.as:subsystem=ejb3,thread-pool=default", Map.<String, Object>of("activeCount", 2, "currentThreadCount", 6, "taskCount", 90,
        "largestThreadCount", 8, "completedTaskCount", 88, "maxThreads", 10, "rejectedCount", 0, "queueSize", 1));
    List<String> samples = agent.runMonitor("cm_jboss_eap_stats -Q -h 127.0.0.1 -p " + jmx.port + " --statsName ThreadPool -i 1000", 2);
    // active, current, tasks, largest, completed, max threads, rejected, queued
    assertEquals(List.of("0:default|2 6 90 8 88 10 0 1", "0|2 6 90 8 88 10 0 1"), samples);
  }

  @Test
  void asJmxStatsReadWebServiceEndpoints() throws Exception
  {
    jmx.add("jboss.ws:context=example-webservice,endpoint=Orders", Map.<String, Object>of("UpdateTime", 1700000000L, "MinProcessingTime", 3L,
        "MaxProcessingTime", 90L, "AverageProcessingTime", 12L, "TotalProcessingTime", 1200L, "RequestCount", 100L, "ResponseCount", 98L, "FaultCount", 2L));
    List<String> samples = agent.runMonitor("cm_jboss_as_jmx_stats -h 127.0.0.1 -p " + jmx.port + " -S endPoint -i 1000", 2);
    // updated, min, max, average and total processing time, requests, responses, faults
    assertEquals(List.of("0:Orders|1700000000 3 90 12 1200 100 98 2", "0|1700000000 3 90 12 1200 100 98 2"), samples);
  }

  @Test
  void eapStatsReadAServletThatServedNoRequestYet() throws Exception
  {
    jmx.add("jboss.as:deployment=shop.war,subsystem=undertow,servlet=Cart", Map.<String, Object>of("minTime", Long.MAX_VALUE, "loadTime", 5L,
        "processingTime", 0L, "maxTime", 0L, "requestCount", 0));
    List<String> samples = agent.runMonitor("cm_jboss_eap_stats -Q -h 127.0.0.1 -p " + jmx.port + " -S ServletStats -a shop.war -s Cart -i 1000", 1);
    // min, load, processing and max time, requests
    assertEquals(List.of("0:shop.war>Cart|0 5 0 0 0"), samples);
  }
}
