/*
 * Entry point and shared state for the server side. main takes optional ports, builds a manager
 * with a ServerLogger, and startManager creates and starts the WebSocket server, securing it first
 * when isSecure is set. The static maps are shared with CavWebSocketServer and are
 * ConcurrentHashMaps because pool threads and the library's thread both touch them.
 */
package com.dorrerio.cavproxy.server;

import com.dorrerio.commons.agent.api.Logger;
import org.java_websocket.WebSocket;

import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;

public class NSServerManager {
	private String className = "NSServerManager";
	public static Logger logger;

	/*
	 * WebSocket Server
	 */
	public static CavWebSocketServer webSocketServer;
	public static int wsServerListenPort = 443;
	/*
	 * Port where the running test connects to reach the application servers
	 */
	public static int proxyListenPort = 8080;
	
	boolean isSecure = false;
	static ConcurrentHashMap<String, String> cvmVnsclientMap = new ConcurrentHashMap<String, String>();
	static ConcurrentHashMap<String, String> nsclientVcvmMap = new ConcurrentHashMap<String, String>();
	static ConcurrentHashMap<String, SocketChannel> cvmVsocket = new ConcurrentHashMap<>();
	static ConcurrentHashMap<String, WebSocket> nsclientVwsocket = new ConcurrentHashMap<String, WebSocket>();
	static ConcurrentHashMap<String, NSServerTR> nsclientVserverTR = new ConcurrentHashMap<String,NSServerTR>();
	static ConcurrentHashMap<String, String> cvmVgetDataMap = new ConcurrentHashMap<>();
	
	public NSServerManager(Logger logger) {
		// The logger is static, so the most recently built manager's logger is the one every class
		// uses.
		NSServerManager.logger = logger;
	}

	public NSServerManager() {
		logger = new ServerLogger();
	}

	public void startManager() {
		final String methodName = "startManager";
		try {
			logger.info(className, methodName, "Starting WebSocket Server on port = " + wsServerListenPort);
			webSocketServer = new CavWebSocketServer(wsServerListenPort);
			// isSecure is false unless set within this package before this call.
			if (isSecure) {
				webSocketServer.makeSecure();
			}
			webSocketServer.start();
		} catch (Exception e) {
			logger.error(className, methodName, "Caught exception = " , e);
		}
	}

	/**
	 * Usage: NSServerManager [websocket port] [proxy port]
	 */
	public static void main(String[] args) {
		// For example, "8443 9090" sets the WebSocket port to 8443 and the proxy port to 9090; a
		// non-numeric value throws before anything starts.
		if (args.length > 0)
			wsServerListenPort = Integer.parseInt(args[0]);
		if (args.length > 1)
			proxyListenPort = Integer.parseInt(args[1]);
		new NSServerManager().startManager();
	}
}
