package com.dorrerio.monitoring.java.gc;

import java.util.regex.Pattern;

public class SunFWOldGCParser extends SunFWFullGCParser {

  /* Sample old generation pauses of the unified logging framework of Java 9 and later
   * (-Xlog:gc): mixed collections and the remark, cleanup and initial mark pauses.
   * [5.432s][info][gc] GC(9) Pause Young (Mixed) (G1 Evacuation Pause) 60M->41M(256M) 4.321ms
   * [5.500s][info][gc] GC(10) Pause Remark 45M->45M(256M) 1.234ms
   * Groups: heap before and after, total heap, each with its unit, and the pause in ms.
   */
  private static Pattern patternFWOldGCParser = Pattern.compile("GC\\([0-9]+\\) Pause (Young \\(Mixed\\)|Mixed|Remark|Cleanup|Initial Mark)( \\(.*?\\))* (?<before>[0-9]+)(?<beforeUnit>[KMG])->(?<after>[0-9]+)(?<afterUnit>[KMG])\\((?<total>[0-9]+)(?<totalUnit>[KMG])\\) (?<ms>[0-9]+\\.[0-9]+)ms");

  public SunFWOldGCParser(String dataLineToBeParse) {

    super(dataLineToBeParse, patternFWOldGCParser);

  }

}
