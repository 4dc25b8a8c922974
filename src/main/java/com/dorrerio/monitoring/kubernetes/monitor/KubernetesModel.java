package com.dorrerio.monitoring.kubernetes.monitor;

/**
 * Only one abstract method printResult() 
 * Implemented by Model classes
 *
 */
public interface KubernetesModel {
	
	/**
	 * Returns the model's values formatted as a single output line.
	 */
	public String printResult();
}
