/*
 * Subject for a daemon set, keyed as daemonset::namespace::name, so equal names in different
 * namespaces stay distinct.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class DaemonSetSubject extends Subject {

    public final String namespace;
    public final String name;

    public DaemonSetSubject(String cluster,
                            String namespace,
                            String name) {

        super(cluster,
                "daemonset::" + namespace + "::" + name,
                SubjectType.DAEMONSET);

        this.namespace = namespace;
        this.name = name;
    }
}
