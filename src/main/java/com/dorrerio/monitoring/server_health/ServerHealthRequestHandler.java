/*
 * Lifecycle contract for one kind of check: start, reset, submit servers per tier, collect results
 * into a map, and shut down.
 */
package com.dorrerio.monitoring.server_health;

import java.util.concurrent.ConcurrentHashMap;

public interface ServerHealthRequestHandler {

	public boolean shutDown();
	public boolean initiateRequestHandler();
	public void reInitiateResources();
	public void submitTask(ServerConfig severConfig,String tierName);
	public void captureMetrics(ConcurrentHashMap<String, ServerHealthModel> resultMap);
	public void reInitiateRequestPool();
}
