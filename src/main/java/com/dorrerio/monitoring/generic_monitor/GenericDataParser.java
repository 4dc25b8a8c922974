/*
 * Contract for parsers that read a configuration file and turn raw command output into models
 * keyed by vector name for the data manager.
 */
package com.dorrerio.monitoring.generic_monitor;

import com.dorrerio.monitoring.common.Model;

import java.util.LinkedHashMap;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public interface GenericDataParser
{
  public void init(CmonLog cmonLog, CmonUtils cmonUtils, StringBuilder errMsg, GenericStandardConfiguration standConfig);
  public boolean parseConfigFile(String path);
  public String getVecReplaceChar();
  public int getMetricCount();
  public LinkedHashMap<String, Model> getParsedData(String data);
  public boolean closeResources();
}
