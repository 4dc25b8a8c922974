/*
 * Describes pod state stats: it builds each vector from cluster, namespace and pod name and fixes
 * the order of five pod condition metrics.
 */
package com.dorrerio.monitoring.kubernetes_cluster.handler;

import com.dorrerio.monitoring.k8sagent.subject.PodSubject;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectType;

public class PodStateHandler extends StatTypeHandler {

  public PodStateHandler(String clusterName) {
    super(clusterName);
  }

  @Override
  public String buildVectorForSubject(Subject genericSubject, String parentSD, String keyAndVar) {
    // The cast throws ClassCastException for any subject that is not a PodSubject.
    PodSubject podSubject = (PodSubject) genericSubject;
    return this.buildVector(podSubject.getCluster(), podSubject.namespace, podSubject.podName);
  }

  @Override
  public String[] getMetricOrder() {
    // The index of each name in this array is its metric position.
    String[] order = {"pod.phase", "pod.initialized", "pod.ready", "pod.containers.ready", "pod.scheduled"};
    return order;
  }

  @Override
  public SubjectType getSubjectType() {
    return SubjectType.POD;
  }
  
}
