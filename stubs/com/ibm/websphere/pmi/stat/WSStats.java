// Stand-in for the WebSphere PMI stats interface com.ibm.websphere.pmi.stat.WSStats (no registry
// serves WebSphere's classes): one module or instance with its statistics and the stats of its
// sub-modules, as the Perf MBean's getStatsArray returns them.
package com.ibm.websphere.pmi.stat;

public interface WSStats {

  String getName();

  WSStatistic[] getStatistics();

  WSStats[] getSubStats();
}
