/*
 * Returns a reader for the shards stats type, matched case-insensitively, and null for any other
 * type.
 */
package com.dorrerio.monitoring.redis;

import monitor.common.CmonLog;

public class RedisGenericFactory
{
  public static RedisRestAbstractDataReader getDataReader(String statsType, CmonLog log)
  {
    if(statsType.equalsIgnoreCase(GenericModel.SHARDS_STATS))
      return new RedisShardDataReader(log); 

    else
      return null;
  }
}
