/*
 * Subject for one container's filesystem, with an id that joins namespace, pod and container names
 * after "containerfs::", as in containerfs::default::web::app. The prefix keeps it apart from the
 * ContainerSubject of the same container.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class ContainerFSSubject extends Subject {

    public final String namespace;
    public final String podName;
    public final String containerName;

    public ContainerFSSubject(String cluster,
                              String namespace,
                              String podName,
                              String containerName) {

        super(cluster,
                "containerfs::" + namespace + "::" + podName + "::" + containerName,
                SubjectType.CONTAINER_FS);

        this.namespace = namespace;
        this.podName = podName;
        this.containerName = containerName;
    }
}
