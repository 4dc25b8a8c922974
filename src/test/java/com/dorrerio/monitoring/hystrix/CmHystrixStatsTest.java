package com.dorrerio.monitoring.hystrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.Authenticator;
import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_hystrix_stats through the agent against an application's hystrix.stream (a stand-in serving its event lines). */
class CmHystrixStatsTest
{
  @Test
  void samplesThreadPoolsOfStream() throws Exception
  {
    try (HttpStandIn app = new HttpStandIn(); Agent agent = new Agent())
    {
      app.on("/hystrix.stream", "ping: \n\ndata: {\"type\":\"HystrixThreadPool\",\"name\":\"orders\",\"currentActiveCount\":1,\"currentCompletedTaskCount\":2,"
          + "\"currentCorePoolSize\":3,\"currentLargestPoolSize\":4,\"currentMaximumPoolSize\":5,\"currentPoolSize\":6,\"currentQueueSize\":7,"
          + "\"currentTaskCount\":8,\"rollingCountThreadsExecuted\":9,\"rollingMaxActiveThreads\":10,\"rollingCountCommandRejections\":11,"
          + "\"propertyValue_queueSizeRejectionThreshold\":12,\"propertyValue_metricsRollingStatisticalWindowInMilliseconds\":13,\"reportingHosts\":14}\n\n"
          + "data: {\"type\":\"HystrixCommand\",\"name\":\"getOrder\"}\n\n");
      List<String> lines = agent.runMonitor("cm_hystrix_stats -U " + app.url() + "/hystrix.stream -t threadpool", 2);
      // one vector a thread pool (commands left out), asked with the default delay; once the stream has
      // ended nothing more comes for the pool and it is deleted
      assertEquals(List.of("0:orders|1 2 3 4 5 6 7 8 9 10 11 12 13 14", "DELETE_VECTOR|0:orders "), lines);
      assertEquals("GET /hystrix.stream?delay=4000", app.requests.get(0));
    }
  }

  @Test
  void givesTheProxyCredentialsToTheProxyOnly() throws Exception
  {
    // the stream asked through a proxy (-P, a closed port here) with its user and password (-N, -T)
    String proxy = "127.0.0.1:" + JavaMain.freePort();
    cm_hystrix_stats monitor = new cm_hystrix_stats();
    monitor.parseOption(new String[] { "-U", "http://" + proxy + "/hystrix.stream", "-t", "threadpool", "-P", proxy, "-N", "puser", "-T", "ppwd" });
    try
    {
      monitor.runOnce();
      InetAddress host = InetAddress.getLoopbackAddress();
      assertEquals("puser", Authenticator.requestPasswordAuthentication("127.0.0.1", host, 80, "http", "", "basic", null, Authenticator.RequestorType.PROXY).getUserName());
      assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", host, 80, "http", "", "basic", null, Authenticator.RequestorType.SERVER));
    }
    finally
    {
      Authenticator.setDefault(null);
    }
  }
}
