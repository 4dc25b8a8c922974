package com.dorrerio.monitoring.java.gc;

import java.util.regex.Pattern;

public class SunCMSGCParser extends SunFullGCParser {

  /* Sample collections of the concurrent mark sweep collector with -XX:+PrintGCDetails: a young
   * collection of ParNew, or a full collection of the CMS old generation with its perm gen or
   * metaspace.
   * 12.345: [GC 12.345: [ParNew: 1000K->100K(2000K), 0.0123 secs] 5000K->4100K(10000K), 0.0125 secs]
   * 40.1: [Full GC 40.1: [CMS: 3000K->2000K(8000K), 0.12 secs] 4000K->2000K(10000K), [CMS Perm : 100K->100K(200K)], 0.12 secs]
   * The whole heap after the collection, its total and the pause in seconds are kept.
   */
  private static Pattern patternCMSGCParser = Pattern.compile("\\[(GC|Full GC)( \\(.*?\\))? *([0-9]+\\.[0-9]+: *)?\\[(ParNew|CMS): [0-9]+K->[0-9]+K\\([0-9]+K\\), [0-9]+\\.[0-9]+ secs\\] (?<before>[0-9]+)K->(?<after>[0-9]+)K\\((?<total>[0-9]+)K\\)(, \\[(CMS Perm |Metaspace): [^\\]]*\\])?, (?<secs>[0-9]+\\.[0-9]+) secs\\]");

  public SunCMSGCParser(String dataLineToBeParse) {

    super(dataLineToBeParse, patternCMSGCParser);

  }

}
