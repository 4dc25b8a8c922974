/*
 * Usage subject for a node; its "nodeusage::" prefix keeps its id apart from the NodeSubject of
 * the same node.
 */
package com.dorrerio.monitoring.k8sagent.subject;

public class NodeUsageSubject extends Subject {

    public final String nodeName;

    public NodeUsageSubject(String cluster, String nodeName) {
        super(cluster,
                "nodeusage::" + nodeName,
                SubjectType.NODE_USAGE);
        this.nodeName = nodeName;
    }
}
