/*
 * Volume subject keyed as volume::namespace::pvcName; unlike PodVolumeSubject, no pod or node name
 * enters the id.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class VolumeSubject extends Subject {

    public final String namespace;
    public final String pvcName;

    public VolumeSubject(String cluster,
                         String namespace,
                         String pvcName) {

        super(cluster,
                "volume::" + namespace + "::" + pvcName,
                SubjectType.VOLUME);

        this.namespace = namespace;
        this.pvcName = pvcName;
    }
}
