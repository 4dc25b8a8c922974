package com.dorrerio.monitoring.jira;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JmxHost;

/** cm_jira_monitor through the agent, reading Jira's MBeans from a JVM's JMX. */
class JiraMonitorTest
{
  @Test
  void readsJiraMBeans() throws Exception
  {
    try (JmxHost jmx = new JmxHost("jmxrmi"); Agent agent = new Agent())
    {
      jmx.add("com.atlassian.jira:type=dashboard.view.count", Map.<String, Object>of("Value", 7L));
      jmx.add("com.atlassian.jira:type=entity.issues.total", Map.<String, Object>of("Value", 42L));
      jmx.add("com.atlassian.jira:type=db.reads", Map.<String, Object>of("invocation.count", 5L, "total.elapsed.time", 100L));
      List<String> samples = agent.runMonitor("cm_jira_monitor -h 127.0.0.1 -p " + jmx.port + " -S jira", 2);
      assertEquals(2, samples.size(), samples.toString());
      String[] values = samples.get(1).split(" ");
      assertEquals(28, values.length, samples.toString());
      assertEquals(7, Double.parseDouble(values[0]), samples.toString());
      assertEquals(42, Double.parseDouble(values[6]), samples.toString());
      assertEquals(5, Double.parseDouble(values[24]), samples.toString());
      assertEquals(100, Double.parseDouble(values[25]), samples.toString());
    }
  }
}
