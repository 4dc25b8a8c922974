package com.dorrerio.monitoring.agent.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Proxy mode: an agent started with -P reaches the controller through another agent, which relays
 * the monitors asked of it and refuses those of an origin that is not connected.
 */
class ProxyServerTest
{
  @Test
  void runsMonitorOfOriginThroughProxyAgent() throws Exception
  {
    try (Agent proxy = new Agent(); Agent origin = new Agent("-P", "127.0.0.1:" + proxy.port, "-h", "origin1", "-W", "LogFile"))
    {
      String sample = null;
      for (int i = 0; i < 50 && sample == null; i++, Thread.sleep(200))
      {
        try (Agent.Connection controller = proxy.connect())
        {
          controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_tcp_states_count;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=TcpStates;ORIGIN_CMON=origin1");
          sample = controller.readLine();
          if (sample != null && sample.startsWith("Error: Origin cmon"))
            sample = null;
        }
      }
      assertTrue(sample != null && sample.matches("\\d+:Overall\\|\\d+( \\d+){12}"), sample);

      try (Agent.Connection controller = proxy.connect())
      {
        controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_tcp_states_count;MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=TcpStates;ORIGIN_CMON=origin2");
        assertEquals("Error: Origin cmon (origin2) is not connected to proxy cmon", controller.readLine());
      }
    }
  }

  @Test
  void stopEndsClientBlockedReadingControlConnection() throws Exception
  {
    CmonConfig cmonConfig = new CmonConfig();
    CmonLog cmonLog = new CmonLog("ProxyServerTest_debug.log", "ProxyServerTest_error.log", cmonConfig);
    try (ServerSocket proxy = new ServerSocket(0))
    {
      ProxyClient client = new ProxyClient("127.0.0.1:" + proxy.getLocalPort(), 0, cmonLog, cmonConfig, null, null, null, null, "origin1");
      client.start();
      try (Socket control = proxy.accept())
      {
        String hello = new BufferedReader(new InputStreamReader(control.getInputStream())).readLine();
        assertTrue(hello.startsWith("ProxyControlConnection:"), hello);
        // the client now waits on the control connection for a request
        Thread.sleep(500);
        client.stopProxyClient();
        client.join(5000);
        assertTrue(!client.isAlive(), "proxy client still running after stopProxyClient");
      }
    }
  }
}
