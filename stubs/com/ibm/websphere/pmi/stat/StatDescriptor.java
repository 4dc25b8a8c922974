// Stand-in for WebSphere's com.ibm.websphere.pmi.stat.StatDescriptor (no registry serves
// WebSphere's classes): the path of PMI module names that a getStatsArray request asks for. It
// travels to the Perf MBean as an argument, so it is serializable.
package com.ibm.websphere.pmi.stat;

import java.io.Serializable;

public class StatDescriptor implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String[] path;

  public StatDescriptor(String[] path) {
    this.path = path;
  }
}
