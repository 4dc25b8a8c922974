package com.dorrerio.monitoring.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.FutureTask;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorrerio.monitoring.support.Agent;

/** cm_snmp_monitor through the agent, polling a real snmpd on loopback for the OIDs its configuration names. */
class SnmpMonitorTest
{
  @TempDir
  Path dir;

  @Test
  void pollsConfiguredOidsOfRealSnmpd() throws Exception
  {
    String config = "{\"metrics\":[{\"name\":\"services\",\"OID\":\".1.3.6.1.2.1.1.7.0\"},{\"name\":\"custom\",\"OID\":\".1.3.6.1.4.1.8072.9999.1.0\"}]}";
    // the device's sysName and address name the vector; the values in the configuration's order
    assertEquals(List.of("0:router-a_127.0.0.1|72 42", "0|72 42"), poll(config));
  }

  @Test
  void sendsDefaultForOidTheDeviceDoesNotHave() throws Exception
  {
    String config = "{\"metrics\":[{\"name\":\"services\",\"OID\":\".1.3.6.1.2.1.1.7.0\"},{\"name\":\"missing\",\"OID\":\".1.3.6.1.4.1.8072.9999.2.0\"}]}";
    assertEquals(List.of("0:router-a_127.0.0.1|72 nan", "0|72 nan"), poll(config));
  }

  /** The stats type given in its long form takes its value. */
  @Test
  void takesStatsTypeOfLongOption() throws Exception
  {
    String config = "{\"metrics\":[{\"name\":\"services\",\"OID\":\".1.3.6.1.2.1.1.7.0\"}]}";
    assertEquals(List.of("0:router-a_127.0.0.1|72", "0|72"), poll(config, "--statsType generic "));
  }

  /** Discovery of a subnet probes its addresses on no more threads than the configured pool. */
  @Test
  void discoveryProbesSubnetOnConfiguredPool() throws Exception
  {
    SnmpProperties properties = new SnmpProperties();
    properties.setVersion(1);
    try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
    {
      properties.setPort(free.getLocalPort());
    }
    properties.setRetries(0);
    properties.setMaxThreadPool(2);
    CmonLog log = new CmonLog("SnmpMonitorTest_debug.log", "SnmpMonitorTest_error.log", new CmonConfig());
    FutureTask<List> discovery = new FutureTask<List>(new DiscoveryService("127.0.0.0/28", new SnmpConInfo(log, properties, "127.0.0.0/28", "0"), log));
    new Thread(discovery).start();
    long threads = 0;
    while (!discovery.isDone())
    {
      threads = Math.max(threads, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("SNMP_DiscoveryService")).count());
      Thread.sleep(20);
    }
    // none of the 14 addresses answers on that port
    assertEquals(List.of(), discovery.get());
    assertTrue(threads <= 2, threads + " threads");
  }

  private List<String> poll(String config) throws Exception
  {
    return poll(config, "");
  }

  /** The monitor's first two samples of a real snmpd on loopback (SNMP v2c), with the options given before its own. */
  private List<String> poll(String config, String options) throws Exception
  {
    int port;
    try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
    {
      port = free.getLocalPort();
    }
    Files.writeString(dir.resolve("snmpd.conf"), "rocommunity public 127.0.0.1\nsysName router-a\nsysServices 72\n"
        + "override .1.3.6.1.4.1.8072.9999.1.0 integer 42\n");
    ProcessBuilder builder = new ProcessBuilder("snmpd", "-f", "-Lo", "-C", "-c", dir.resolve("snmpd.conf").toString(), "-p", dir.resolve("pid").toString(), "udp:127.0.0.1:" + port)
        .redirectErrorStream(true).redirectOutput(dir.resolve("snmpd.log").toFile());
    builder.environment().put("SNMP_PERSISTENT_DIR", dir.toString());
    builder.environment().put("MIBS", "");
    Process snmpd = builder.start();
    try (Agent agent = new Agent())
    {
      Thread.sleep(500);
      return agent.runMonitor("cm_snmp_monitor " + options + "-n 127.0.0.1 -p " + port + " -c public -v 1 -i 1000 -Y " + URLEncoder.encode(config, StandardCharsets.UTF_8), 2);
    }
    finally
    {
      snmpd.destroy();
      snmpd.waitFor();
    }
  }
}
