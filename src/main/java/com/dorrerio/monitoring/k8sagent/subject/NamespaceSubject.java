/*
 * Subject for one namespace of a cluster, with id "namespace::" followed by the namespace name.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class NamespaceSubject extends Subject {

    public final String namespace;

    public NamespaceSubject(String cluster, String namespace) {
        super(cluster, "namespace::" + namespace, SubjectType.NAMESPACE);
        this.namespace = namespace;
    }
}
