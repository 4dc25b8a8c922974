/*
 * Subject for a deployment with id deployment::namespace::name; the namespace part keeps
 * same-named deployments in different namespaces apart.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class DeploymentSubject extends Subject {

    public final String namespace;
    public final String name;

    public DeploymentSubject(String cluster,
                             String namespace,
                             String name) {

        super(cluster,
                "deployment::" + namespace + "::" + name,
                SubjectType.DEPLOYMENT);

        this.namespace = namespace;
        this.name = name;
    }
}
