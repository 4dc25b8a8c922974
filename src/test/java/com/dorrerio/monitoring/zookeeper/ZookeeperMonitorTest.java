package com.dorrerio.monitoring.zookeeper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.Socket;
import java.nio.file.Path;
import java.util.List;

import org.apache.zookeeper.server.ZooKeeperServerMain;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_zookeeper_stats through the agent, asking a real ZooKeeper (a child JVM) for "mntr". */
class ZookeeperMonitorTest
{
  @Test
  void readsMntrOfRealZookeeper() throws Exception
  {
    Path home = JavaMain.workFolder();
    int port = JavaMain.freePort();
    Process zookeeper = JavaMain.start(home, ZooKeeperServerMain.class, String.valueOf(port), home.resolve("data").toString());
    try (Agent agent = new Agent())
    {
      for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200))
      {
        try (Socket probe = new Socket("127.0.0.1", port))
        {
          break;
        }
        catch (Exception notYet)
        {
          // not listening yet
        }
      }
      List<String> samples = agent.runMonitor("cm_zookeeper_stats -h 127.0.0.1 -p " + port, 3);
      assertEquals(3, samples.size(), samples.toString());
      String[] first = samples.get(0).split(" ");
      String[] last = samples.get(2).split(" ");
      // each poll is a packet the server received; a new server holds its 4 znodes
      assertEquals(Long.parseLong(first[4]) + 2, Long.parseLong(last[4]), samples.toString());
      assertEquals("4", last[8], samples.toString());
    }
    finally
    {
      zookeeper.destroy();
      zookeeper.waitFor();
    }
  }
}
