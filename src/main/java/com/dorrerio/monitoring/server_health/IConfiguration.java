/*
 * Common type for check configurations, declaring only toString.
 */
package com.dorrerio.monitoring.server_health;

public interface IConfiguration {
	public String toString();
}
