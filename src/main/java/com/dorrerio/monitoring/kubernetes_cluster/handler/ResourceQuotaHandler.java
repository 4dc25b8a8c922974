/*
 * Describes resource quota stats: it builds each vector from cluster, namespace and quota name and
 * fixes the order of twelve quota metrics.
 */
package com.dorrerio.monitoring.kubernetes_cluster.handler;

import com.dorrerio.monitoring.k8sagent.subject.ResourceQuotaSubject;
import com.dorrerio.monitoring.k8sagent.subject.Subject;
import com.dorrerio.monitoring.k8sagent.subject.SubjectType;

public class ResourceQuotaHandler extends StatTypeHandler {

  public ResourceQuotaHandler(String clusterName) {
    super(clusterName);
  }

  @Override
  public String buildVectorForSubject(Subject genericSubject, String parentSD, String keyAndVar) {
    ResourceQuotaSubject subj = (ResourceQuotaSubject) genericSubject;
    // The cast throws ClassCastException for any subject that is not a ResourceQuotaSubject.
    return this.buildVector(subj.getCluster(), subj.namespace, subj.quotaName);
  }

  @Override
  public String[] getMetricOrder() {
    // Names come in hard/used pairs for cpu limit, cpu request, memory limit, memory request, pods
    // and services, in that order; the array position sets each metric's index.
    String[] order = {"quota.cpu.limit.hard", "quota.cpu.limit.used", "quota.cpu.request.hard", "quota.cpu.request.used", "quota.memory.limit.hard", "quota.memory.limit.used", "quota.memory.request.hard", "quota.memory.request.used", "quota.pods.hard", "quota.pods.used", "quota.services.hard", "quota.services.used"};
    return order;
  }

  @Override
  public SubjectType getSubjectType() {
    return SubjectType.RESOURCE_QUOTA;
  }
  
}
