package com.dorrerio.monitoring.java.gc;

import monitor.common.CmonLog;

/**
 * Parses the lines of a Sun/Oracle JVM GC log one at a time. Each line is offered to the parsers
 * of the known formats, most detailed first; the first that recognises it hands its pause time and
 * memory to the stats object, under its own class name. Lines of no known format are skipped.
 */
public class SunGCParser {

  private String className = "SunGCParser";
  private CmonLog cmonLog = null;
  private SunGCStats sunGCStats = null;

  public SunGCParser(CmonLog cmonLog, SunGCStats sunGCStats) {
    this.cmonLog = cmonLog;
    this.sunGCStats = sunGCStats;
  }

  public void parseLine(String line) {
    Object parser = null;

    SunParGCFullGCParser parGCFullGCParser = new SunParGCFullGCParser(line);
    SunParGCYoungGCParser parGCYoungGCParser = new SunParGCYoungGCParser(line);
    SunCMSGCParser cmsGCParser = new SunCMSGCParser(line);
    SunFullGCParser fullGCParser = new SunFullGCParser(line);
    SunParGCParser parGCParser = new SunParGCParser(line);
    SunFWFullGCParser fwFullGCParser = new SunFWFullGCParser(line);
    SunFWOldGCParser fwOldGCParser = new SunFWOldGCParser(line);
    SunFWYoungGCParser fwYoungGCParser = new SunFWYoungGCParser(line);

    if(parGCFullGCParser.parseData())
      parser = parGCFullGCParser;
    else if(parGCYoungGCParser.parseData())
      parser = parGCYoungGCParser;
    else if(cmsGCParser.parseData())
      parser = cmsGCParser;
    else if(fullGCParser.parseData())
      parser = fullGCParser;
    else if(parGCParser.parseData())
      parser = parGCParser;
    else if(fwFullGCParser.parseData())
      parser = fwFullGCParser;
    else if(fwOldGCParser.parseData())
      parser = fwOldGCParser;
    else if(fwYoungGCParser.parseData())
      parser = fwYoungGCParser;

    if(parser == null) {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseLine", "", "", "No GC data in line = " + line);
      return;
    }

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parseLine", "", "", "Line parsed by " + parser.getClass().getSimpleName() + " = " + line);

    sunGCStats.setParserName(parser.getClass().getSimpleName());
    sunGCStats.setAllData(parser);
  }
}
