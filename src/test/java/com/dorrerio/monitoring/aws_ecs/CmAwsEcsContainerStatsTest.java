package com.dorrerio.monitoring.aws_ecs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/**
 * cm_aws_ecs_container_stats through the agent: its container list and stats commands (-c, -s) ask
 * a Docker Engine API stand-in with curl, and the controller's CONFIG names the metrics read from
 * each container's stats.
 */
class CmAwsEcsContainerStatsTest
{
  static final String CONFIG = "<Monitor><vectors>"
      + "<path vectorRelation=\"2\">$..name</path>"
      + "<type>dynamic</type><separator>_</separator>"
      + "<metrics><metricPath mPath=\"$..\">"
      + "<attribute><name>cpu</name><type>1</type><index>1</index><defValue>0</defValue></attribute>"
      + "<attribute><name>mem</name><type>1</type><index>2</index><defValue>0</defValue></attribute>"
      + "</metricPath></metrics></vectors></Monitor>";

  @Test
  void samplesEachRunningContainer() throws Exception
  {
    try (HttpStandIn docker = new HttpStandIn(); Agent agent = new Agent(); Agent.Connection controller = agent.connect())
    {
      docker.on("/containers/json", "[{\"Id\":\"c1\",\"Names\":[\"/web\"]},{\"Id\":\"c2\",\"Names\":[\"/db\"]}]");
      docker.on("/containers/c1/stats", "{\"name\":\"web\",\"cpu\":12.5,\"mem\":300}");
      docker.on("/containers/c2/stats", "{\"name\":\"db\",\"cpu\":40,\"mem\":512}");
      String args = "cm_aws_ecs_container_stats -C all -c \"curl -s " + docker.url() + "/containers/json\" -s \"curl -s " + docker.url() + "/containers/$container/stats\" -i 1000";
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=" + args + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=T1>S1;MON_NAME=DockerStats;CONFIG="
          + URLEncoder.encode(CONFIG, StandardCharsets.UTF_8));
      List<String> lines = new ArrayList<String>();
      for (int i = 0; i < 4; i++)
        lines.add(controller.readLine());
      // each container named once under the tier and server of the vector, then by its id alone
      assertEquals(List.of("T1>S1>db|40 512", "T1>S1>web|12.5 300"), lines.subList(0, 2).stream().map(l -> l.substring(l.indexOf(':') + 1)).sorted().toList());
      for (String named : lines.subList(0, 2))
        assertTrue(lines.subList(2, 4).contains(named.replaceFirst(":T1>S1>\\w+", "")), lines.toString());
    }
  }

  @Test
  void cpuStatsSendAGoneContainerOneNaNPerColumn() throws Exception
  {
    try (HttpStandIn docker = new HttpStandIn(); Agent agent = new Agent(); Agent.Connection controller = agent.connect())
    {
      docker.on("/containers/json", "[{\"Id\":\"c1\",\"Names\":[\"/web\"]},{\"Id\":\"c2\",\"Names\":[\"/db\"]}]");
      docker.on("/containers/c1/stats", "{\"name\":\"web\",\"cpu\":12.5,\"mem\":300}");
      docker.on("/containers/c2/stats", "{\"name\":\"db\",\"cpu\":40,\"mem\":512}");
      docker.on("/containers/c1/json", "{\"Name\":\"/web\",\"HostConfig\":{\"NanoCpus\":2000000000}}");
      docker.on("/containers/c2/json", "{\"Name\":\"/db\",\"HostConfig\":{\"NanoCpus\":1000000000}}");
      String args = "cm_aws_ecs_container_stats -C all -c \"curl -s " + docker.url() + "/containers/json\" -s \"curl -s " + docker.url() + "/containers/$container/stats\" -L \"curl -s "
          + docker.url() + "/containers/$container/json\" -i 1000";
      controller.send("init_monitor:MON_TEST_RUN=1234;MON_PGM_NAME=java;MON_PGM_ARGS=" + args + ";MON_OPTION=2;MON_FREQUENCY=1000;VECTOR_NAME=T1>S1;MON_NAME=DockerCpuStatsEx;CONFIG="
          + URLEncoder.encode(CONFIG, StandardCharsets.UTF_8));
      List<String> lines = new ArrayList<String>(List.of(controller.readLine(), controller.readLine()));
      // the container limit leads each line
      assertEquals(List.of("T1>S1>db|1000000000 40 512", "T1>S1>web|2000000000 12.5 300"), lines.stream().map(l -> l.substring(l.indexOf(':') + 1)).sorted().toList());
      docker.on("/containers/json", "[{\"Id\":\"c1\",\"Names\":[\"/web\"]}]");
      String gone = lines.stream().filter(l -> l.contains(">db|")).findFirst().get().replaceFirst(":.*", "|");
      for (int i = 0; i < 12 && !lines.get(lines.size() - 1).startsWith(gone + "NaN"); i++)
        lines.add(controller.readLine());
      // the gone container's row has as many columns as its data rows: its limit and two metrics
      assertEquals(gone + "NaN NaN NaN", lines.get(lines.size() - 1), lines.toString());
    }
  }
}
