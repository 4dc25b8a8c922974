/*
 * Subject for a replication controller, identified as replicationcontroller::namespace::name; both
 * parts are also kept as public final fields.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class ReplicationControllerSubject extends Subject {

    public final String namespace;
    public final String name;

    public ReplicationControllerSubject(String cluster,
                                        String namespace,
                                        String name) {

        super(cluster,
                "replicationcontroller::" + namespace + "::" + name,
                SubjectType.REPLICATION_CONTROLLER);

        this.namespace = namespace;
        this.name = name;
    }
}
