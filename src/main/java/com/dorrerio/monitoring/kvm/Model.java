/*
 * Contract for one reported entity: printResult returns its output row as text.
 */
package com.dorrerio.monitoring.kvm;

public interface Model 
{
	public String printResult();
}
