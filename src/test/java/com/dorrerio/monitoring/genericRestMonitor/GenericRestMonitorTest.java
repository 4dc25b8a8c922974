package com.dorrerio.monitoring.genericRestMonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_generic_rest_monitor through the agent: the controller's init_monitor carries the vector and
 * metric configuration (XML, URL-encoded, in CONFIG); the monitor reads a REST API on loopback.
 */
class GenericRestMonitorTest
{
  static final String METRICS = "<metrics><metricPath mPath=\"$.servers[*].\">"
      + "<attribute><name>cpu</name><type>1</type><index>1</index><defValue>0</defValue></attribute>"
      + "<attribute><name>mem</name><type>1</type><index>2</index><defValue>0</defValue></attribute>";
  static final String CONFIG = "<Monitor><vectors><path vectorRelation=\"2\">$.servers[*].name</path><type>dynamic</type><separator>_</separator>"
      + METRICS + "</metricPath></metrics></vectors></Monitor>";
  /** The same with a state mapped to numbers by patterns, and a vector left out by a negative filter. */
  static final String FILTERED_CONFIG = "<Monitor><vectors><path vectorRelation=\"2\">$.servers[*].name</path><type>dynamic</type><separator>_</separator>"
      + "<filter negativeFilter=\"true\"><value>db1</value></filter>" + METRICS
      + "<attribute value=\"true\"><name>state</name><type>1</type><index>3</index><defValue>-1</defValue><dataFromPattern value=\"true\">"
      + "<pattern pValue=\"UP\" updatedValue=\"1\"/><pattern pValue=\"^DOWN\" useAsRegex=\"true\" updatedValue=\"0\"/></dataFromPattern></attribute>"
      + "</metricPath></metrics></vectors></Monitor>";

  /** Starts the monitor as a controller does, with the configuration, and returns its first lines. */
  static List<String> run(Agent agent, String args, int count) throws Exception
  {
    try (Agent.Connection controller = start(agent, args, CONFIG))
    {
      List<String> lines = new ArrayList<String>();
      String line;
      while (lines.size() < count && (line = controller.readLine()) != null)
        lines.add(line);
      return lines;
    }
  }

  static Agent.Connection start(Agent agent, String args, String config) throws Exception
  {
    Agent.Connection controller = agent.connect();
    controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=cm_generic_rest_monitor " + args
        + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=host1;MON_NAME=cm_generic_rest_monitor;CONFIG=" + URLEncoder.encode(config, StandardCharsets.UTF_8));
    return controller;
  }

  @Test
  void sendsTheConfiguredMetricsOfEachVectorFoundInTheResponse() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"servers\":[{\"name\":\"web1\",\"cpu\":12.5,\"mem\":300},{\"name\":\"web2\",\"cpu\":40,\"mem\":512}]}");
      List<String> lines = run(agent, "-r " + api.url() + "/stats -i 1000", 4);
      // each vector named once with its id, then sent by its id alone
      assertEquals(List.of("web1|12.5 300", "web2|40 512"), lines.subList(0, 2).stream().map(line -> line.substring(line.indexOf(':') + 1)).sorted().toList());
      for (String named : lines.subList(0, 2))
        assertTrue(lines.subList(2, 4).contains(named.replaceFirst(":web\\d", "")), named + " " + lines);
    }
  }

  @Test
  void sendsTheVectorsWithValuesWhenTheLastOneHasNone() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"servers\":[{\"name\":\"web1\",\"cpu\":12.5,\"mem\":300},{\"name\":\"web2\",\"cpu\":40,\"mem\":512},{\"name\":\"idle\"}]}");
      List<String> lines = run(agent, "-r " + api.url() + "/stats -i 1000", 2);
      // idle, with no metric, is left out of the sample
      assertEquals(List.of("web1|12.5 300", "web2|40 512"), lines.stream().map(line -> line.substring(line.indexOf(':') + 1)).sorted().toList());
    }
  }

  @Test
  void mapsStatesByPatternFiltersVectorsAndDeletesAVectorGoneFromTheResponse() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"servers\":[{\"name\":\"web1\",\"cpu\":12.5,\"mem\":300,\"state\":\"up\"},{\"name\":\"web2\",\"cpu\":40,\"mem\":512,\"state\":\"DOWN since 3s\"},"
          + "{\"name\":\"db1\",\"cpu\":1,\"mem\":1,\"state\":\"UP\"}]}");
      try (Agent.Connection controller = start(agent, "-r " + api.url() + "/stats -i 1000", FILTERED_CONFIG))
      {
        Map<String, String> named = new TreeMap<String, String>();
        for (int i = 0; i < 2; i++)
        {
          String line = controller.readLine();
          named.put(line.substring(line.indexOf(':') + 1), line.substring(0, line.indexOf(':')));
        }
        // db1 is filtered out; "up" matches the plain pattern UP, "DOWN since 3s" the regular expression ^DOWN
        assertEquals(List.of("web1|12.5 300 1", "web2|40 512 0"), new ArrayList<String>(named.keySet()));
        api.on("/stats", "{\"servers\":[{\"name\":\"web1\",\"cpu\":11,\"mem\":301,\"state\":\"UP\"}]}");
        List<String> read = new ArrayList<String>();
        String web2 = named.get("web2|40 512 0");
        String line = null;
        while (read.size() < 12 && (line = controller.readLine()) != null && !line.startsWith("DELETE_VECTOR"))
          read.add(line);
        // NaN for each of its metrics, then its deletion
        assertTrue(read.contains(web2 + "|NaN NaN NaN"), read.toString());
        assertEquals("DELETE_VECTOR|" + web2 + ":web2", line);
      }
    }
  }

  @Test
  void convertsBytesToKilobytesPerSecondOverAnIntervalOfFractionalSeconds() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"servers\":[{\"name\":\"web1\",\"rx\":3072}]}");
      String config = CONFIG.replaceFirst("<attribute>.*</attribute>",
          "<attribute><name>rx</name><type>1</type><index>1</index><defValue>0</defValue><convertTo>KBPS</convertTo></attribute>");
      try (Agent.Connection controller = start(agent, "-r " + api.url() + "/stats -i 1500", config))
      {
        String line = controller.readLine();
        // 3 KB over 1.5 s
        assertEquals("web1|2", line.substring(line.indexOf(':') + 1));
      }
    }
  }

  @Test
  void postsTheBodyWithTheConfiguredHeaders() throws Exception
  {
    try (HttpStandIn api = new HttpStandIn(); Agent agent = new Agent())
    {
      api.on("/stats", "{\"servers\":[{\"name\":\"web1\",\"cpu\":12.5,\"mem\":300}]}");
      List<String> lines = run(agent, "-r " + api.url() + "/stats -f POST -g {} -h X-Key:abc -i 1000", 1);
      assertEquals("web1|12.5 300", lines.get(0).substring(lines.get(0).indexOf(':') + 1));
      assertEquals(List.of("abc"), api.requestHeaders.get(0).get("X-Key"));
      assertEquals("{}", api.requestBodies.get(0));
    }
  }

  @Test
  void endsARequestLeftUnansweredAtTheReadTimeoutAndReadsTheNextSample() throws Exception
  {
    List<Socket> unanswered = new CopyOnWriteArrayList<Socket>();
    try (ServerSocket api = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); Agent agent = new Agent())
    {
      // the first request gets no answer, the ones after it the stats
      Thread answers = new Thread(() -> {
        try
        {
          while (true)
          {
            Socket socket = api.accept();
            if (unanswered.isEmpty())
            {
              unanswered.add(socket);
              continue;
            }
            try (socket)
            {
              BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
              for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine());
              byte[] body = "{\"servers\":[{\"name\":\"web1\",\"cpu\":12.5,\"mem\":300}]}".getBytes(StandardCharsets.UTF_8);
              socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                  + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
              socket.getOutputStream().write(body);
            }
          }
        }
        catch (Exception closed)
        {
        }
      });
      answers.setDaemon(true);
      answers.start();
      try (Agent.Connection controller = start(agent, "-r http://127.0.0.1:" + api.getLocalPort() + "/stats -o 2000 -i 1000", CONFIG))
      {
        // -o is the read timeout of the data request: the stalled one ends after 2 s, not after the 300 s default
        String line;
        while (!(line = controller.readLine()).contains("web1"))
          ;
        assertEquals("web1|12.5 300", line.substring(line.indexOf(':') + 1));
      }
    }
    finally
    {
      for (Socket socket : unanswered)
        socket.close();
    }
  }
}
