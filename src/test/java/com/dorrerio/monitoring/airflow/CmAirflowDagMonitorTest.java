package com.dorrerio.monitoring.airflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.HttpStandIn;

/** cm_airflow_dag_monitor through the agent against Airflow's REST API v1 (a stand-in serving its JSON). */
class CmAirflowDagMonitorTest
{
  @Test
  void sendsTasksOfEachDag() throws Exception
  {
    try (HttpStandIn airflow = new HttpStandIn(); Agent agent = new Agent())
    {
      airflow.on("/api/v1/dags", "{\"dags\":[{\"dag_id\":\"etl\",\"is_paused\":false}],\"total_entries\":1}");
      airflow.on("/api/v1/dags/etl/tasks", "{\"tasks\":[{\"task_id\":\"extract\",\"retries\":2}]}");
      List<String> lines = agent.runMonitor("cm_airflow_dag_monitor -r " + airflow.url() + " -U admin -P secret -s task", 2);
      // a record for each task of each listed DAG: type 1, database type 5, host, task, DAG, environment, cluster, the task's JSON (URL-encoded)
      String expected = "1,5,127.0.0.1,extract,etl,null,null," + java.net.URLEncoder.encode("{\"retries\":2,\"task_id\":\"extract\"}", "UTF-8");
      assertEquals(List.of(expected, expected), lines);
      assertEquals(List.of("GET /api/v1/dags", "GET /api/v1/dags/etl/tasks"), airflow.requests.subList(0, 2));
    }
  }
}
