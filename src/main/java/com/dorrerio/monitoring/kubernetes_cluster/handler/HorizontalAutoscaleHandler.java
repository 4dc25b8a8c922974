/*
 * Describes horizontal autoscaler stats: it builds each vector from cluster, namespace and
 * autoscaler name and fixes the order of seven hpa metrics.
 */
package com.dorrerio.monitoring.kubernetes_cluster.handler;

import com.dorrerio.monitoring.k8sagent.subject.HorizontalAutoscaleSubject;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectType;

public class HorizontalAutoscaleHandler extends StatTypeHandler {

  public HorizontalAutoscaleHandler(String clusterName) {
    super(clusterName);
  }

  @Override
  public String buildVectorForSubject(Subject genericSubject, String parentSD, String keyAndVar) {
    // Any subject that is not a HorizontalAutoscaleSubject makes this cast throw
    // ClassCastException.
    HorizontalAutoscaleSubject subj = (HorizontalAutoscaleSubject) genericSubject;
    return this.buildVector(subj.getCluster(), subj.namespace, subj.name);
  }

  @Override
  public String[] getMetricOrder() {
    // Each name's position in the array sets its index, and a fresh array is returned on every
    // call.
    String[] order = {"hpa.min.replicas", "hpa.max.replicas", "hpa.target.cpu.utilization", "hpa.last.scale.time.sec", "hpa.current.replicas", "hpa.desired.replicas", "hpa.current.cpu.utilization"};
    return order;
  }

  @Override
  public SubjectType getSubjectType() {
    return SubjectType.HORIZONTAL_AUTOSCALE;
  }
  
}
