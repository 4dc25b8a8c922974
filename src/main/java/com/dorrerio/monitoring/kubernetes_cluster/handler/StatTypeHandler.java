package com.dorrerio.monitoring.kubernetes_cluster.handler;

import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectType;

/**
 * Base of the stat type handlers of cm_kubernetes_cluster: for one stat type it names the subject
 * type taken from the agent's metrics, builds the vector name of a subject, and fixes the order of
 * the metrics in a data line. The vector name parts are joined with the vector separator given.
 */
public abstract class StatTypeHandler {

  protected String vectorSeparator;

  public StatTypeHandler(String vectorSeparator) {
    this.vectorSeparator = vectorSeparator;
  }

  /**
   * Joins cluster, namespace and name, e.g. "c1>default>web-1" with separator ">".
   */
  protected String buildVector(String cluster, String namespace, String name) {
    return cluster + vectorSeparator + namespace + vectorSeparator + name;
  }

  public abstract String buildVectorForSubject(Subject genericSubject, String parentSD, String keyAndVar);

  public abstract String[] getMetricOrder();

  public abstract SubjectType getSubjectType();
}
