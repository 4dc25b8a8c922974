// Stand-in for the WebSphere PMI statistic interface com.ibm.websphere.pmi.stat.WSStatistic (no
// registry serves WebSphere's classes). Holds only what the WebSphere monitor calls: the name that
// tells which counter a statistic is, and its description for the log.
package com.ibm.websphere.pmi.stat;

public interface WSStatistic {

  String getName();

  String getDescription();
}
