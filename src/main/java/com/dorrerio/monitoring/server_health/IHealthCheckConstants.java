/*
 * Shared constants for health checks: result keys ("overall", "server"), check type keys (PING,
 * SOCKET, HTTP) and several byte codes. The groups reuse values, for example CLOSE_MONITOR and
 * OLD_DESIGN_1_GRAPH are both 0, so a code is only meaningful within its own group.
 */
package com.dorrerio.monitoring.server_health;

public interface IHealthCheckConstants {
	public static final String OVERALL_STATS = "overall";
	public static final String HEALTH_STATS = "server";
	public static final byte MODIFIED = 1;
	public static final byte ISDIRECTORY = -1;
	public static final byte NOTMODIFIED = -2;
	public static final byte FILEFOUND = 3;
	public static final String PING_KEY = "PING";
	public static final String SOCKET_KEY = "SOCKET";
	public static final String HTTP_KEY = "HTTP";
	public static final byte CLOSE_MONITOR = 0;
	public static final byte UPDATE_CONSUMERS = 4;
	public static final byte OLD_DESIGN_1_GRAPH = 0;
	public static final byte NEW_DESIGN_3_GRAPH = 1;
	
	public interface Status {
		public static final byte EXIT = -1;
		public static final byte FALSE = 0;
		public static final byte TRUE = 1;
	}
}
