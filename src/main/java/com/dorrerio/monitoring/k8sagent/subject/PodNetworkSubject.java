/*
 * Network subject for one pod, keyed as podnetwork::namespace::pod; unlike PodMemorySubject, no
 * node name enters the id.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class PodNetworkSubject extends Subject {

    public final String namespace;
    public final String podName;

    public PodNetworkSubject(String cluster,
                             String namespace,
                             String podName) {

        super(cluster,
                "podnetwork::" + namespace + "::" + podName,
                SubjectType.POD_NETWORK);

        this.namespace = namespace;
        this.podName = podName;
    }
}
