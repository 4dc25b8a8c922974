package com.dorrerio.monitoring.k8sagent.subject;

/**
 * Represents a subject for monitoring Kubernetes Horizontal Pod Autoscalers (HPA).
 * This class extends the base Subject class to encapsulate the identification and monitoring
 * information specific to HPA scaling operations, including namespace and HPA resource details.
 */
public class HorizontalAutoscaleSubject extends Subject {
	
	public final String namespace;  // HPA namespace
	public final String name;	// Horizontal Pod Autoscaler name

	/**
	  * Creates a new HorizontalAutoscaleSubject with the specified identification details.
	  *
	  * @param clusterName the name of the cluster containing this HPA
	  * @param namespace the namespace containing the HPA
	  * @param name the name of the Horizontal Pod Autoscaler
	  */

	public HorizontalAutoscaleSubject(String clusterName, String namespace, String name) {
		// The key is "hpa::" + namespace + "::" + name. For example, namespace "prod" and name
		// "web" give "hpa::prod::web". The prefix keeps it distinct from a quota key built from
		// the same pair.
		super(clusterName, "hpa::" + namespace + "::" + name, SubjectType.HORIZONTAL_AUTOSCALE);
		
		this.namespace = namespace;
		this.name = name;
	}
}
