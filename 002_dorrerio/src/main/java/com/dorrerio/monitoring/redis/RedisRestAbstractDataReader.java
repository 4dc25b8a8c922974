/*
 * Declares the one contract every reader implements: parse a JSON response into a keyed map of
 * models.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import org.json.simple.JSONObject;

public abstract class RedisRestAbstractDataReader
{
  protected abstract void parseAndSetData(JSONObject json, HashMap<String, Model> modelList) throws Exception;
}
