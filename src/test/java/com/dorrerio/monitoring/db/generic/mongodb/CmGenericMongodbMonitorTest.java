package com.dorrerio.monitoring.db.generic.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MongoHost;

/** cm_generic_mongodb_monitor through the agent, running dbStats on each named database of an in-process MongoDB-protocol server. */
class CmGenericMongodbMonitorTest
{
  @Test
  void sendsTheMetricsOfEachNamedDatabase() throws Exception
  {
    try (MongoHost mongo = new MongoHost(); Agent agent = new Agent())
    {
      List<String> lines = agent.runMonitor("cm_generic_mongodb_monitor -h 127.0.0.1 -p " + mongo.port + " -d shop,inv -i 1000 -Y " + Agent.encode(MongoHost.DB_STATS), 4);
      assertEquals(List.of("0:shop|6 2 ", "1:inv|1 1 "), lines.subList(0, 2).stream().sorted().toList(), lines.toString());
      assertEquals(lines.subList(0, 2).stream().sorted().toList(), lines.subList(2, 4).stream().sorted().toList());
    }
  }
}
