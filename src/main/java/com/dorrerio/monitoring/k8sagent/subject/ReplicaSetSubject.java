/*
 * Subject for a replica set; the id replicaset::namespace::name keeps same-named replica sets in
 * different namespaces distinct.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class ReplicaSetSubject extends Subject {

    public final String namespace;
    public final String name;

    public ReplicaSetSubject(String cluster,
                             String namespace,
                             String name) {

        super(cluster,
                "replicaset::" + namespace + "::" + name,
                SubjectType.REPLICASET);

        this.namespace = namespace;
        this.name = name;
    }
}
