/*
 * Subject for one volume in one pod. Its id joins node, namespace, pod and volume names after
 * "podvolume::", as in podvolume::n1::default::web::data. Because the node is part of the id, the
 * same pod volume seen on another node becomes a new subject in SubjectStore.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class PodVolumeSubject extends Subject {

    public final String nodeName;
    public final String namespace;
    public final String podName;
    public final String volumeName;

    public PodVolumeSubject(String cluster,
                            String nodeName,
                            String namespace,
                            String podName,
                            String volumeName) {

        super(cluster,
                "podvolume::" + nodeName + "::" +
                        namespace + "::" +
                        podName + "::" +
                        volumeName,
                SubjectType.POD_VOLUME);

        this.nodeName = nodeName;
        this.namespace = namespace;
        this.podName = podName;
        this.volumeName = volumeName;
    }
}
