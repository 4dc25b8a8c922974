/*
 * Subject for one pod with id pod::namespace::pod. The node name is kept as a field but not in the
 * id, and the constructor takes it last, after podName.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class PodSubject extends Subject {

    public final String namespace;
    public final String podName;
    public final String nodeName;

    public PodSubject(String cluster,
                      String namespace,
                      String podName,
                      String nodeName) {

        super(cluster,
                "pod::" + namespace + "::" + podName,
                SubjectType.POD);

        this.namespace = namespace;
        this.podName = podName;
        this.nodeName = nodeName;
    }
}
