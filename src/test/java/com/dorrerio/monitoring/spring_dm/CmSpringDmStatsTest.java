package com.dorrerio.monitoring.spring_dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.JmxHost;

/**
 * cm_spring_dm_stats through the agent against a JMX RMI host that holds the server's catalina
 * ThreadPool MBeans of two connectors.
 */
class CmSpringDmStatsTest
{
  @Test
  void printsTheThreadPoolOfTheConnector() throws Exception
  {
    try (JmxHost host = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      host.add("springsource.server.catalina:type=ThreadPool,name=http-8081", Map.of("maxThreads", 200, "backlog", 100, "currentThreadsBusy", 3,
          "acceptorThreadCount", 1, "threadPriority", 5, "soLinger", -1, "currentThreadCount", 10));
      host.add("springsource.server.catalina:type=ThreadPool,name=http-9090", Map.of("maxThreads", 50));
      List<String> samples = agent.runMonitor("cm_spring_dm_stats -h 127.0.0.1 -p " + host.port + " -s ThreadPool -a http-8081 -l DATA -i 1000", 2);
      // negative values are shown as 0, a missing attribute (soTimeout) as 0
      assertEquals(List.of("200 100 3 1 5 0 0 10 ", "200 100 3 1 5 0 0 10 "), samples);
    }
  }

  @Test
  void connectsOverSslWithTheStoresGiven() throws Exception
  {
    // a server that requires SSL: its connector's certificate, in a store that keytool makes, is trusted only through -t
    Path store = Files.createTempDirectory("springdm").resolve("server.jks");
    Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA",
        "-alias", "server", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore", store.toString(), "-storepass", "secret123",
        "-keypass", "secret123").redirectErrorStream(true).start();
    keytool.getInputStream().readAllBytes();
    assertEquals(0, keytool.waitFor());
    KeyStore keys = KeyStore.getInstance("JKS");
    try (InputStream in = Files.newInputStream(store))
    {
      keys.load(in, "secret123".toCharArray());
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, "secret123".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keyManagers.getKeyManagers(), null, null);
    try (JmxHost host = new JmxHost(); Agent agent = new Agent())
    {
      host.add("springsource.server.catalina:type=ThreadPool,name=http-8081", Map.of("maxThreads", 200));
      JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + host.port + "/jmxrmi"),
          Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, new SslRMIServerSocketFactory(ssl, null, null, false),
              RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, new SslRMIClientSocketFactory()), host.mbeans);
      connector.start();
      try
      {
        List<String> samples = agent.runMonitor("cm_spring_dm_stats -h 127.0.0.1 -p " + host.port + " -t " + store + " -T secret123 -k " + store
            + " -K secret123 -s ThreadPool -a http-8081 -l DATA -i 1000", 1);
        assertEquals(List.of("200 0 0 0 0 0 0 0 "), samples);
      }
      finally
      {
        connector.stop();
      }
    }
  }

  @Test
  void endsOnlyItselfWhenTheTestRunIsOver() throws Exception
  {
    // the agent's JVM names test run 55, whose marker is not there, so the first run finds it over
    try (JmxHost host = new JmxHost("jmxrmi");
        Agent agent = new Agent(JavaMain.workFolder(), List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + JavaMain.freePort(), "-DMON_TEST_RUN=55")))
    {
      host.add("springsource.server.catalina:type=ThreadPool,name=http-8081", Map.of("maxThreads", 200));
      try (Agent.Connection monitor = agent.startMonitor("cm_spring_dm_stats -h 127.0.0.1 -p " + host.port + " -s ThreadPool -a http-8081 -l DATA -i 1000"))
      {
        assertNull(monitor.readLine());
      }
      catch (SocketException reset)
      {
        // the agent closed the monitor's connection before reading all of it
      }
      // the agent goes on serving
      try (Agent.Connection session = agent.connect())
      {
        session.send("START_SESSION:MON_TEST_RUN=1");
        assertEquals("SESSION_STARTED", session.readLine());
      }
    }
  }
}
