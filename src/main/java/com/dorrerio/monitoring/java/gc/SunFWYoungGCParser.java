package com.dorrerio.monitoring.java.gc;

import java.util.regex.Pattern;

public class SunFWYoungGCParser extends SunFWFullGCParser {

  /* Sample young collection of the unified logging framework of Java 9 and later (-Xlog:gc),
   * mixed collections aside (SunFWOldGCParser).
   * [0.512s][info][gc] GC(0) Pause Young (Normal) (G1 Evacuation Pause) 24M->4M(256M) 3.456ms
   * Groups: heap before and after, total heap, each with its unit, and the pause in ms.
   */
  private static Pattern patternFWYoungGCParser = Pattern.compile("GC\\([0-9]+\\) Pause Young(?! \\(Mixed\\))( \\(.*?\\))* (?<before>[0-9]+)(?<beforeUnit>[KMG])->(?<after>[0-9]+)(?<afterUnit>[KMG])\\((?<total>[0-9]+)(?<totalUnit>[KMG])\\) (?<ms>[0-9]+\\.[0-9]+)ms");

  public SunFWYoungGCParser(String dataLineToBeParse) {

    super(dataLineToBeParse, patternFWYoungGCParser);

  }

}
