package com.dorrerio.monitoring.vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/**
 * VaultMonitorAdaptor through the agent (a program named cm_vault...): it connects to the vault
 * distributer (the test's own loopback socket), names the program, its arguments and interval,
 * and hands on what the distributer sends.
 */
class VaultMonitorAdaptorTest
{
  @Test
  void handsOnWhatTheDistributerSends() throws Exception
  {
    try (ServerSocket distributer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); Agent agent = new Agent(); Agent.Connection controller = agent.connect())
    {
      String args = "-h 127.0.0.1:" + distributer.getLocalPort() + " -i 2000";
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=cm_vault_stats;MON_PGM_ARGS=" + args + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=vault");
      distributer.setSoTimeout(30000);
      try (Socket vault = distributer.accept())
      {
        assertEquals("cm_vault_stats " + args + " -i 2", new BufferedReader(new InputStreamReader(vault.getInputStream())).readLine());
        vault.getOutputStream().write("0:secrets|4 1\n0|5 1\n".getBytes());
        assertEquals("0:secrets|4 1", controller.readLine());
        assertEquals("0|5 1", controller.readLine());
      }
    }
  }

  @Test
  void takesTheVectorPrefixOption() throws Exception
  {
    try (ServerSocket distributer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); Agent agent = new Agent(); Agent.Connection controller = agent.connect())
    {
      String args = "-X vault -h 127.0.0.1:" + distributer.getLocalPort() + " -i 2000";
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=cm_vault_stats;MON_PGM_ARGS=" + args + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=vault");
      distributer.setSoTimeout(30000);
      try (Socket vault = distributer.accept())
      {
        assertEquals("cm_vault_stats " + args + " -i 2", new BufferedReader(new InputStreamReader(vault.getInputStream())).readLine());
        vault.getOutputStream().write("0:secrets|4 1\n".getBytes());
        assertEquals("0:secrets|4 1", controller.readLine());
      }
    }
  }

  @Test
  void endsWithTheTestRunWhileTheDistributerKeepsSending() throws Exception
  {
    try (ServerSocket distributer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); Agent agent = new Agent(); Agent.Connection controller = agent.connect())
    {
      String args = "-h 127.0.0.1:" + distributer.getLocalPort() + " -i 2000";
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=cm_vault_stats;MON_PGM_ARGS=" + args + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=vault");
      distributer.setSoTimeout(30000);
      try (Socket vault = distributer.accept())
      {
        BufferedReader fromMonitor = new BufferedReader(new InputStreamReader(vault.getInputStream()));
        fromMonitor.readLine();
        // more often than once per interval, until the monitor closes the connection
        Thread sender = new Thread(() -> {
          try
          {
            for (;; Thread.sleep(200))
              vault.getOutputStream().write("0|5 1\n".getBytes());
          }
          catch (Exception closed)
          {
            // the monitor has gone
          }
        });
        sender.setDaemon(true);
        sender.start();
        assertEquals("0|5 1", controller.readLine());
        Files.delete(agent.home.resolve("logs/running_tests/1234"));
        vault.setSoTimeout(20000);
        assertNull(fromMonitor.readLine());
      }
    }
  }
}
