package com.dorrerio.monitoring.java.gc_ex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrerix.perf.gcviewer.GCViewerUtils;
import com.fenrerix.perf.gcviewer.model.GCModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Java 8 -XX:+PrintGCDetails log read in two samples, the way cm_java_gc_ex.getCurData reads it.
 */
class GCViewerStartTest {

  @TempDir
  Path dir;

  @Test
  void readsTheCollectionsAppendedSinceTheLastSample() throws Exception {
    Path log = dir.resolve("gc.log");
    Files.write(log, ("CommandLine flags: -XX:+PrintGCDetails -XX:+UseParallelGC\n"
        + "0.512: [GC (Allocation Failure) [PSYoungGen: 33280K->5104K(38400K)] 33280K->5112K(125952K), 0.0054000 secs] [Times: user=0.01 sys=0.00, real=0.01 secs]\n").getBytes());
    GCViewerStart second = sampleAppended(log, "1.020: [GC (Allocation Failure) [PSYoungGen: 38384K->5096K(38400K)] 38392K->10240K(125952K), 0.0100000 secs] [Times: user=0.02 sys=0.00, real=0.01 secs]\n"
        + "2.000: [Full GC (Ergonomics) [PSYoungGen: 5096K->0K(38400K)] [ParOldGen: 5144K->9000K(87552K)] 10240K->9000K(125952K), [Metaspace: 3002K->3002K(1056768K)], 0.0300000 secs] [Times: user=0.05 sys=0.00, real=0.03 secs]\n");
    GCModel model = second.model;
    assertEquals("oracle1_8_0", second.jvmType);
    assertEquals(Files.size(log), model.offSet);
    assertEquals(1, model.getPrdYongGC());
    assertEquals(1, model.getPrdTenuredGC());
    assertEquals(2, model.getTotalCumGC());
    assertEquals(38384 - 5096, model.getTotalPrdYoungFreedMemory(), 0.001);
    assertEquals(0.04, model.getPrdTotalGCPause(), 0.0001);
    assertEquals(125952, model.getFootPrintGC(), 0.001);
    assertEquals(10240, model.getUsedMemGC(), 0.001);
    assertEquals(87552, model.getAllocateMemTenured(), 0.001);
    assertEquals(1, model.getFullGCPause().getN());
  }

  @Test
  void javaSixParallelLogGivesThePausesOfItsCollections() throws Exception {
    Path log = dir.resolve("j6.log");
    String stamp = "2024-05-01T10:00:02.000+0000: 3.000: ";
    Files.write(log, (stamp + "[GC [PSYoungGen: 33280K->5104K(38400K)] 33280K->5112K(125952K), 0.0054000 secs] [Times: user=0.01 sys=0.00, real=0.01 secs]\n").getBytes());
    StringBuilder appended = new StringBuilder();
    for (String pause : new String[] {"0.0300000", "0.0400000", "0.0500000"})
      appended.append(stamp + "[GC [PSYoungGen: 38280K->5100K(38400K)] 43280K->15000K(125952K), " + pause + " secs] [Times: user=0.03 sys=0.00, real=0.03 secs]\n");
    appended.append(stamp + "[Full GC [PSYoungGen: 5300K->0K(38400K)] [ParOldGen: 80000K->40000K(87552K)] 85300K->40000K(125952K), [PSPermGen: 3000K->3000K(21248K)], 0.1000000 secs] [Times: user=0.10 sys=0.00, real=0.10 secs]\n");
    GCModel model = sampleAppended(log, appended.toString()).model;

    assertEquals(3, model.getPrdYongGC());
    assertEquals(1, model.getPrdTenuredGC());
    assertEquals(4, model.getTotalPrdGC());
    assertEquals(0.12, model.getTotalPrdTimeYoungGC(), 0.0001);
    assertEquals(0.03, model.getMinTimeInYoungGC(), 0.0001);
    assertEquals(0.05, model.getMaxTimeInYoungGC(), 0.0001);
    assertEquals(0.1, model.getTotalPrdTimeTenuredGC(), 0.0001);
    assertEquals(0.1, model.getMaxTimeInTenuredGC(), 0.0001);
  }

  @Test
  void hpUxLogGivesItsScavengesPastAMalformedLine() throws Exception {
    Path log = dir.resolve("hp.log");
    String memory = " 0 0 0 4096 1024 8192 512 256 1024 2048 2048 16384 1024 1024 4096 ";
    Files.write(log, ("<GC: 1 0 1.000 1" + memory + "0.0100 >\n").getBytes());
    GCModel model = sampleAppended(log, "<GC: 4 1 2.000 2" + memory + "0.0300 >\n"
        + "<GC: 1 0 3.000 3" + memory + "0.0400 >\n").model;

    assertEquals(1, model.getPrdYongGC());
    assertEquals(0.04, model.getTotalPrdTimeYoungGC(), 0.0001);
  }

  @Test
  void g1LogGivesTheCollectionsPastAMalformedLineAndAroundFullGcs() throws Exception {
    Path log = dir.resolve("g1.log");
    String eden = "   [Eden: 24M(24M)->0B(23M) Survivors: 0B->1024K Heap: 124M(256M)->101M(256M)]\n";
    Files.write(log, ("1.000: [GC pause (G1 Evacuation Pause) (young), 0.0100000 secs]\n" + eden).getBytes());
    GCModel model = sampleAppended(log, "   [Eden: 24M(24M)->0B(23M)]\n"
        + "3.000: [Full GC (Allocation Failure)  200M->100M(256M), 0.0500000 secs]\n"
        + "4.000: [GC pause (G1 Evacuation Pause) (young), 0.0200000 secs]\n" + eden
        + "5.000: [Full GC (System.gc())  101M->90M(256M), 0.0600000 secs]\n").model;

    assertEquals(1, model.getPrdYongGC());
    assertEquals(2, model.getPrdTenuredGC());
    assertEquals(0.02, model.getTotalPrdTimeYoungGC(), 0.0001);
    assertEquals((100 + 11) * 1024, model.getTotalPrdTenuredFreedMemory(), 0.001);
  }

  /** A first sample of the log sets the type and the offset; the second, after the lines are appended, reads them. */
  private static GCViewerStart sampleAppended(Path log, String appended) throws Exception {
    CmonConfig cmonConfig = new CmonConfig();
    CmonLog cmonLog = new CmonLog("GCViewerStartTest_debug.log", "GCViewerStartTest_error.log", cmonConfig);
    GCViewerUtils gcViewerUtils = new GCViewerUtils();
    String file = log.toString();
    GCViewerStart first = new GCViewerStart(new GCModel(file, 0), "", "4", file, gcViewerUtils, cmonLog, cmonConfig);
    first.setAllData(null);
    GCModel baseline = new GCModel(file, first.model.offSet);
    baseline.prevCompleleOffset = first.model.prevCompleleOffset;
    Files.write(log, appended.getBytes(), StandardOpenOption.APPEND);
    GCViewerStart second = new GCViewerStart(baseline, first.jvmType, "4", file, gcViewerUtils, cmonLog, cmonConfig);
    second.setAllData(null);
    second.calculateYoungAndTenuredDetail(second.model, baseline);
    second.setCumGCData(baseline, second.model);
    return second;
  }
}
