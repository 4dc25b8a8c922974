/*
 * Declares callbacks that print collected health data and close a monitor.
 */
package com.dorrerio.monitoring.server_health;

interface ServerHealthObserver {
	
	void printData();
	void closeMonitor();

}
