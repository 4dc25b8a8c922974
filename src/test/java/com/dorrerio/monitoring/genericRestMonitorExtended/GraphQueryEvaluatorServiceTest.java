package com.dorrerio.monitoring.genericRestMonitorExtended;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.JavaMain;

/** The mains of the generic REST monitor's data classes, run as a user runs them. */
class GraphQueryEvaluatorServiceTest
{
  @Test
  void mainKeepsLastValueOfEachGroupOfSamples() throws Exception
  {
    String out = JavaMain.run(JavaMain.workFolder(), 30000, GraphQueryEvaluatorService.class);
    // 136 samples, operation "last" over groups of 2: 68 samples, each with the value of its group's last
    assertTrue(out.contains("Initial list size is: 136"), out);
    String transformed = out.substring(out.indexOf("Transformed list size is: "));
    assertTrue(transformed.startsWith("Transformed list size is: 68, list = [Graph [graphId=0, graphValue=1.0], Graph [graphId=2, graphValue=3.0]"), transformed);
    assertTrue(transformed.trim().endsWith("Graph [graphId=134, graphValue=135.0]]"), transformed);
  }

  @Test
  void dataGeneratorMainBuildsModelsOfDummyGraphsQuietly() throws Exception
  {
    // it only times the building of the models: no output, no exception
    assertEquals("", JavaMain.run(JavaMain.workFolder(), 60000, GenericRestDataGenerator.class));
  }
}
