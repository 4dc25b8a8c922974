package com.dorrerio.monitoring.nginx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;

/** cm_nginx_monitor through the agent, reading a real nginx's stub_status page. */
class NginxMonitorTest
{
  @TempDir
  Path dir;

  @Test
  void readsStubStatusOfRealNginx() throws Exception
  {
    int port = JavaMain.freePort();
    Files.writeString(dir.resolve("nginx.conf"), "daemon off;\npid " + dir.resolve("nginx.pid") + ";\nerror_log " + dir.resolve("error.log") + ";\n"
        + "events {}\nhttp {\n access_log off;\n client_body_temp_path " + dir + ";\n"
        + " server { listen 127.0.0.1:" + port + "; location /status { stub_status; } }\n}\n");
    Process nginx = new ProcessBuilder("nginx", "-c", dir.resolve("nginx.conf").toString(), "-p", dir.toString()).redirectErrorStream(true).start();
    try (Agent agent = new Agent())
    {
      Thread.sleep(500);
      List<String> samples = agent.runMonitor("cm_nginx_monitor -U http://127.0.0.1:" + port + "/status -t nginx", 3);
      assertEquals(3, samples.size(), samples.toString());
      // active accepted handled requests req/conn reading writing waiting idle conn-rate: every poll is a new request
      String[] first = samples.get(0).split(" ");
      String[] last = samples.get(2).split(" ");
      assertEquals(10, last.length, samples.toString());
      assertEquals("1", last[0]);
      assertEquals(Double.parseDouble(first[1]) + 2, Double.parseDouble(last[1]), samples.toString());
      assertTrue(Double.parseDouble(last[4]) > 1, samples.toString());
    }
    finally
    {
      nginx.destroy();
      nginx.waitFor();
    }
  }
}
