/*
 * Subject for one service, keyed as service::namespace::serviceName; the servicestat:: prefix of
 * ServiceStatsSubject keeps the two kinds from colliding.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class ServiceSubject extends Subject {

    public final String namespace;
    public final String serviceName;

    public ServiceSubject(String cluster,
                          String namespace,
                          String serviceName) {

        super(cluster,
                "service::" + namespace + "::" + serviceName,
                SubjectType.SERVICE);

        this.namespace = namespace;
        this.serviceName = serviceName;
    }
}
