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
    CmonConfig cmonConfig = new CmonConfig();
    CmonLog cmonLog = new CmonLog("GCViewerStartTest_debug.log", "GCViewerStartTest_error.log", cmonConfig);
    GCViewerUtils gcViewerUtils = new GCViewerUtils();
    String file = log.toString();

    // first sample: the whole file only sets the type and the offset
    GCModel prevGCModel = new GCModel(file, 0);
    GCViewerStart first = new GCViewerStart(prevGCModel, "", "4", file, gcViewerUtils, cmonLog, cmonConfig);
    first.setAllData(null);
    assertEquals("oracle1_8_0", first.jvmType);
    GCModel baseline = new GCModel(file, first.model.offSet);
    baseline.prevCompleleOffset = first.model.prevCompleleOffset;

    Files.write(log, ("1.020: [GC (Allocation Failure) [PSYoungGen: 38384K->5096K(38400K)] 38392K->10240K(125952K), 0.0100000 secs] [Times: user=0.02 sys=0.00, real=0.01 secs]\n"
        + "2.000: [Full GC (Ergonomics) [PSYoungGen: 5096K->0K(38400K)] [ParOldGen: 5144K->9000K(87552K)] 10240K->9000K(125952K), [Metaspace: 3002K->3002K(1056768K)], 0.0300000 secs] [Times: user=0.05 sys=0.00, real=0.03 secs]\n").getBytes(),
        StandardOpenOption.APPEND);

    GCViewerStart second = new GCViewerStart(baseline, first.jvmType, "4", file, gcViewerUtils, cmonLog, cmonConfig);
    second.setAllData(null);
    GCModel model = second.model;
    second.calculateYoungAndTenuredDetail(model, baseline);
    second.setCumGCData(baseline, model);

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
}
