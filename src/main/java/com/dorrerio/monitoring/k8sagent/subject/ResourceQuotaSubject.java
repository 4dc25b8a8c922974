package com.dorrerio.monitoring.k8sagent.subject;

/**
 * Represents a subject for monitoring Kubernetes resource quotas.
 * This class extends the base Subject class to encapsulate the identification
 * and monitoring information specific to Kubernetes resource quota objects.
 */
public class ResourceQuotaSubject extends Subject {
	
	public final String namespace;  // Namespace where quota exists
	public final String	quotaName;	// Name of the resource quota

	/**
	   * Creates a new ResourceQuotaSubject with the specified identification details.
	   *
	   * @param clusterName the name of the cluster containing the resource quota
	   * @param namespace the namespace where the resource quota exists
	   * @param quotaName the name of the resource quota
	   */

	public ResourceQuotaSubject(String clusterName, String namespace, String quotaName) {
		// The key is "quota::" + namespace + "::" + quotaName. For example, "prod" and "limits"
		// give "quota::prod::limits". The prefix keeps it apart from an HPA key with the same
		// names.
		super(clusterName, "quota::" + namespace + "::" + quotaName, SubjectType.RESOURCE_QUOTA);
		
		this.namespace = namespace;
		this.quotaName = quotaName;
	}
}
