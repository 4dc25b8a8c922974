package com.dorrerio.monitoring.db.nosql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.JavaMain;
import com.dorrerio.monitoring.support.MongoHost;

/** cm_generic_nosql_db_monitor through the agent: Hibernate OGM's MongoDB datastore, one native query, against the in-process MongoDB-protocol server. */
class CmGenericNosqlDbMonitorTest
{
  @Test
  void samplesNativeQueryOfMongoDb() throws Exception
  {
    // OGM's MongoDB native query parser (parboiled) defines its classes through ClassLoader's protected methods
    List<String> jvmOptions = List.of("--add-opens=java.base/java.lang=ALL-UNNAMED", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + JavaMain.freePort());
    try (MongoHost mongo = new MongoHost(); Agent agent = new Agent(JavaMain.workFolder(), jvmOptions))
    {
      Path config = agent.home.resolve("bin").resolve("nosql.json");
      Files.writeString(config, "{\"datastore-provider\": \"mongodb\", \"database\": \"shop\", \"url\": \"127.0.0.1:" + mongo.port + "\","
          + " \"metric-mapping\": [{\"operation\": \"count\", \"query\": \"db.orders.count({ 'order': { '$gt': 2 } })\"}]}");
      // a custom monitor: one line of the query's value; orders 3, 4 and 5 of the five
      List<String> lines = agent.runMonitor("cm_generic_nosql_db_monitor -f " + config, 2);
      assertEquals(List.of("3", "3"), lines);
    }
  }
}
