package com.dorrerio.monitoring.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;

/**
 * cm_java_test as a test run starts a java monitor that runs in a process of its own: the agent runs
 * "java" with its -D options and the class name, and hands on what it prints. With debug on it logs
 * the JVM's properties (the agent's options among them) under logs/ and prints its fixed line.
 */
class CmJavaTestTest
{
  @Test
  void runsAsAProcessOfTheAgentAndPrintsItsLine() throws Exception
  {
    try (Agent agent = new Agent())
    {
      assertEquals(List.of("1 2 3"), agent.runMonitor(cm_java_test.class.getName(), 1));
      Path log = agent.home.resolve("logs/cm_java_test_debug.log");
      Agent.waitFor(() -> Agent.read(log).contains("MON_VECTOR_SEPARATOR = >"), 30000);
    }
  }
}
