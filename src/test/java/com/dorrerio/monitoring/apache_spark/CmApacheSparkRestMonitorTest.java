package com.dorrerio.monitoring.apache_spark;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_apache_spark_rest_monitor through the agent against Spark's monitoring REST API (a stand-in serving its JSON). */
class CmApacheSparkRestMonitorTest
{
  @Test
  void samplesRunningApplicationsByName() throws Exception
  {
    try (HttpStandIn spark = new HttpStandIn(); Agent agent = new Agent())
    {
      spark.on("/api/v1/applications", "[{\"id\":\"app-1\",\"name\":\"etl\",\"attempts\":[{\"duration\":3000}]},"
          + "{\"id\":\"app-2\",\"name\":\"etl\",\"attempts\":[{\"duration\":1000}]},{\"id\":\"app-3\",\"name\":\"report\",\"attempts\":[{\"duration\":500}]}]");
      List<String> lines = agent.runMonitor("cm_apache_spark_rest_monitor -r " + spark.url() + " -s apps", 4);
      // running applications grouped by name: count and mean duration; no history server, so its columns are nan
      assertEquals(2, lines.subList(0, 2).stream().filter(l -> l.matches("[01]:report\\|1 500 nan nan") || l.matches("[01]:etl\\|2 2000 nan nan")).count(), lines.toString());
      assertEquals("GET /api/v1/applications?status=running", spark.requests.get(0));
    }
  }

  @Test
  void samplesRunningApplicationsWhenNoneCompletedOnTheHistoryServer() throws Exception
  {
    try (HttpStandIn spark = new HttpStandIn(); HttpStandIn history = new HttpStandIn(); Agent agent = new Agent())
    {
      spark.on("/api/v1/applications", "[{\"id\":\"app-1\",\"name\":\"etl\",\"attempts\":[{\"duration\":3000}]}]");
      history.on("/api/v1/applications", "[]");
      List<String> lines = agent.runMonitor("cm_apache_spark_rest_monitor -r " + spark.url() + " -v " + history.url() + " -s apps", 2);
      // no application completed in the window: the running one is still sampled, its history columns nan
      assertEquals(List.of("0:etl|1 3000 nan nan", "0:etl|1 3000 nan nan"), lines);
      assertEquals(0, history.awaitRequest("completed apps", r -> r.startsWith("GET /api/v1/applications?status=completed&")));
    }
  }

  @Test
  void samplesAnExecutorThatHasNoPeakMemoryMetricsYet() throws Exception
  {
    try (HttpStandIn spark = new HttpStandIn(); Agent agent = new Agent())
    {
      spark.on("/api/v1/applications", "[{\"id\":\"app-1\",\"name\":\"etl\",\"attempts\":[{\"duration\":3000}]}]");
      spark.on("/api/v1/applications/app-1/executors", "[{\"id\":\"1\",\"isActive\":true,\"totalCores\":2,\"memoryMetrics\":{}}]");
      List<String> lines = agent.runMonitor("cm_apache_spark_rest_monitor -r " + spark.url() + " -s executor", 2);
      // an executor that has not reported its peaks yet is still sampled
      assertEquals(2, lines.stream().filter(l -> l.startsWith("0:etl>1|")).count(), lines.toString());
    }
  }

  @Test
  void samplesAnApplicationThatRanLongerThanAnIntOfMilliseconds() throws Exception
  {
    try (HttpStandIn spark = new HttpStandIn(); Agent agent = new Agent())
    {
      // about 35 days of runtime, beyond the int range in milliseconds
      spark.on("/api/v1/applications", "[{\"id\":\"app-1\",\"name\":\"etl\",\"attempts\":[{\"duration\":3000000000}]}]");
      assertEquals(List.of("0:etl|1 3000000000 nan nan"), agent.runMonitor("cm_apache_spark_rest_monitor -r " + spark.url() + " -s apps", 1));
    }
  }
}
