package com.dorrerio.monitoring.java.gc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The lines of each Sun/Oracle GC log format that cm_java_gc reads, as SunGCProcessor sums them between samples. */
class SunGCProcessorTest
{
  @TempDir
  Path dir;

  @Test
  void sumsPausesAndMemoryOfEveryKnownFormatAndRestartsATruncatedLog() throws Exception
  {
    Path log = dir.resolve("gc.log");
    Files.writeString(log, "CommandLine flags: -XX:+PrintGC\n"
        // -verbose:gc, parallel young and full, CMS, serial full, unified young, full and remark
        + "12.345: [GC 1024K->512K(4096K), 0.0010000 secs]\n"
        + "12.500: [GC [PSYoungGen: 1024K->128K(2048K)] 4096K->3200K(8M), 0.0100000 secs]\n"
        + "13.000: [Full GC (System) [PSYoungGen: 128K->0K(2048K)] [PSOldGen: 3072K->2048K(6144K)] 3200K->2048K(8192K) [PSPermGen: 100K->100K(200K)], 0.5000000 secs]\n"
        + "14.000: [GC (Allocation Failure) 14.000: [ParNew: 1000K->100K(2000K), 0.0050000 secs] 5000K->4100K(10000K), 0.0060000 secs] [Times: user=0.01 sys=0.00, real=0.01 secs]\n"
        + "15.000: [Full GC (System.gc()) 4100K->1000K(10000K), 0.0200000 secs]\n"
        + "[1.200s][info][gc] GC(3) Pause Young (Normal) (G1 Evacuation Pause) 24M->3M(256M) 2.000ms\n"
        + "[1.300s][info][gc] GC(4) Pause Full (System.gc()) 10M->1M(1G) 4.000ms\n"
        + "[1.400s][info][gc] GC(5) Pause Remark 10M->10M(256M) 1.000ms\n"
        + "[1.500s][info][gc,cpu] GC(5) User=0.00s Sys=0.00s Real=0.00s\n");
    CmonLog cmonLog = new CmonLog("SunGCProcessorTest_debug.log", "SunGCProcessorTest_error.log", new CmonConfig());

    SunGCProcessor first = new SunGCProcessor(log.toString(), 0, cmonLog);
    first.getContentData(log.toString());
    assertEquals(8, first.getNumberOfGcCycles());
    assertEquals(1 + 10 + 500 + 6 + 20 + 2 + 4 + 1, first.getTimeUsedInGC(), 1e-6);
    // used after each collection in KB: the parallel full one counts young, old and perm generations
    long used = 512 + 3200 + (0 + 2048 + 100) + 4100 + 1000 + 3 * 1024 + 1024 + 10 * 1024;
    long free = (4096 - 512) + (8192 - 3200) + (2048 + 6144 + 200 - 2148) + (10000 - 4100) + (10000 - 1000) + 253 * 1024 + 1023 * 1024 + 246 * 1024;
    assertEquals(used / 8, first.getCurUsedMemMean());
    assertEquals(free / 8, first.getCurFreedMemMean());

    // the next sample reads only what was added after the offset
    Files.writeString(log, "16.000: [GC 2048K->1024K(4096K), 0.0030000 secs]\n", StandardOpenOption.APPEND);
    SunGCProcessor second = new SunGCProcessor(log.toString(), first.sunGCStats.offSet, cmonLog);
    second.getContentData(log.toString());
    assertEquals(1, second.getNumberOfGcCycles());
    assertEquals(3, second.getTimeUsedInGC(), 1e-6);

    // a log shorter than the offset was rotated: it is read from its start
    Files.writeString(log, "1.000: [GC 512K->256K(4096K), 0.0040000 secs]\n");
    SunGCProcessor third = new SunGCProcessor(log.toString(), second.sunGCStats.offSet, cmonLog);
    third.getContentData(log.toString());
    assertEquals(1, third.getNumberOfGcCycles());
    assertEquals(256, third.getCurUsedMemMean());
  }

  @Test
  void readsALineStillBeingWrittenOnceItIsComplete() throws Exception
  {
    Path log = dir.resolve("gc.log");
    Files.writeString(log, "12.345: [GC 1024K->512K(4096K), 0.0010000 secs]\n16.000: [GC 2048K->1024K(4096K), 0.00");
    CmonLog cmonLog = new CmonLog("SunGCProcessorTest_debug.log", "SunGCProcessorTest_error.log", new CmonConfig());

    SunGCProcessor first = new SunGCProcessor(log.toString(), 0, cmonLog);
    first.getContentData(log.toString());
    assertEquals(1, first.getNumberOfGcCycles());

    Files.writeString(log, "30000 secs]\n", StandardOpenOption.APPEND);
    SunGCProcessor second = new SunGCProcessor(log.toString(), first.sunGCStats.offSet, cmonLog);
    second.getContentData(log.toString());
    assertEquals(1, second.getNumberOfGcCycles());
    assertEquals(3, second.getTimeUsedInGC(), 1e-6);
  }
}
