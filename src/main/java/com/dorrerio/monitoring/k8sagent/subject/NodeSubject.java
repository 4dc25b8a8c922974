/*
 * Subject for one cluster node, identified by "node::" plus the node name.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class NodeSubject extends Subject {

    public final String nodeName;

    public NodeSubject(String cluster, String nodeName) {
        super(cluster, "node::" + nodeName, SubjectType.NODE);
        this.nodeName = nodeName;
    }
}
