/*
 * Subject for one container, with id container::namespace::pod::container. The node name is stored
 * but left out of the id. A container seen again on another node therefore keeps its id, and
 * SubjectStore keeps the first instance with its first node name.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class ContainerSubject extends Subject {

    public final String namespace;
    public final String podName;
    public final String containerName;
    public final String nodeName;

    /**
     * Arguments take nodeName before podName.
     */
    public ContainerSubject(String cluster,
                            String namespace,
                            String nodeName,
                            String podName,
                            String containerName) {

        super(cluster,
                "container::" + namespace + "::" + podName + "::" + containerName,
                SubjectType.CONTAINER);

        this.namespace = namespace;
        this.nodeName = nodeName;
        this.podName = podName;
        this.containerName = containerName;
    }
}
