/*
 * Single-call contract for filling models from MBean data; failures propagate as exceptions.
 */
package com.dorrerio.monitoring.common;

public interface MBeanDataReader 
{
	void getAndSetModelData() throws Exception;
}
