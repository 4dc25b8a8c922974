/*
 * Memory subject for one pod whose id puts the node name before namespace and pod, as in
 * podmemory::n1::default::web, so the same pod on another node yields a separate subject.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class PodMemorySubject extends Subject {

    public final String nodeName;
    public final String namespace;
    public final String podName;

    public PodMemorySubject(String cluster,
                            String nodeName,
                            String namespace,
                            String podName) {

        super(cluster,
                "podmemory::" + nodeName + "::" + namespace + "::" + podName,
                SubjectType.POD_MEMORY);

        this.nodeName = nodeName;
        this.namespace = namespace;
        this.podName = podName;
    }
}
