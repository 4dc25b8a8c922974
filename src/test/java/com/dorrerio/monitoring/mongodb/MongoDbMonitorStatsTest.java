package com.dorrerio.monitoring.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dorrerio.monitoring.support.Agent;
import com.dorrerio.monitoring.support.MongoHost;

/** cm_mongo_db_monitor_stats through the agent, reading dbStats and collStats of an in-process MongoDB-protocol server. */
class MongoDbMonitorStatsTest
{
  private static MongoHost mongo;
  private static Agent agent;

  @BeforeAll
  static void startHosts() throws Exception
  {
    mongo = new MongoHost();
    agent = new Agent();
  }

  @AfterAll
  static void stopHosts()
  {
    agent.close();
    mongo.close();
  }

  @Test
  void sendsTheStatsOfEachDatabase() throws Exception
  {
    List<String> lines = agent.runMonitor("cm_mongo_db_monitor_stats -h 127.0.0.1 -p " + mongo.port + " -s database -i 1000", 4);
    // avg object size, collections, data size, indexes, index size, extents, objects, storage size
    String shop = lines.stream().filter(l -> l.matches("[01]:shop\\|.*")).findFirst().orElse("");
    String[] values = shop.substring(shop.indexOf('|') + 1).split(" ");
    assertEquals(8, values.length, lines.toString());
    assertEquals(List.of("2", "2", "6"), List.of(values[1], values[3], values[6]), shop);
    assertTrue(lines.stream().anyMatch(l -> l.matches("[01]:inv\\|0 1 0 1 0 0 1 0")), lines.toString());
    // the next sample by id only
    assertTrue(lines.get(2).matches("[01]\\|.*") && lines.get(3).matches("[01]\\|.*"), lines.toString());
  }

  @Test
  void sendsTheStatsOfEachCollection() throws Exception
  {
    List<String> lines = agent.runMonitor("cm_mongo_db_monitor_stats -h 127.0.0.1 -p " + mongo.port + " -s collection -i 1000", 3);
    // one vector a collection (database, the agent's vector separator, collection); documents first
    assertTrue(lines.stream().anyMatch(l -> l.matches("[0-2]:shop>orders\\|5 .*")), lines.toString());
    assertTrue(lines.stream().anyMatch(l -> l.matches("[0-2]:shop>users\\|1 .*")), lines.toString());
    assertTrue(lines.stream().anyMatch(l -> l.matches("[0-2]:inv>items\\|1 .*")), lines.toString());
  }
}
