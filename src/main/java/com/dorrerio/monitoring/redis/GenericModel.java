/*
 * String constants naming stats types; the factory matches the shards one.
 */
package com.dorrerio.monitoring.redis;

public interface GenericModel
{
  public static String BDBS_STATS = "bdbs";
  public static String NODES_STATS = "nods";
  public static String SHARDS_STATS = "shards";
  
}
