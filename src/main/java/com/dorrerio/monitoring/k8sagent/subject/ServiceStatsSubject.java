/*
 * Service statistics subject, one per namespace, with id "servicestat::" plus the namespace name.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class ServiceStatsSubject extends Subject {

    public final String namespace;

    public ServiceStatsSubject(String cluster, String namespace) {
        super(cluster, "servicestat::" + namespace, SubjectType.SERVICE_STATS);
        this.namespace = namespace;
    }
}
