/*
 * Serves an HTTP request by deriving a target address from the URL, opening a control WebSocket
 * through a new NSClientManager built for that target, returning that connection's first response
 * as the HTTP body, and then launching the manager's client selector. Each request gets its own
 * manager.
 */
package com.dorrerio.cavproxy.client;

import com.dorrerio.cavproxy.utils.Constants;
import com.dorrerio.commons.agent.api.Logger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NSHttpHandler implements HttpHandler, Constants{

	private String className = "NSHttpHandler";

	Logger logger;

	public static ExecutorService executor = Executors.newFixedThreadPool(10);
	
	public NSHttpHandler(Logger logger){
		this.logger = logger;
	}

	@Override
	public void handle(HttpExchange httpExchange) throws IOException {
		final String methodName = "handle";
		try {
			
			logger.info(className, methodName, "HTTP request received from " + httpExchange.getRemoteAddress());
			final String url = httpExchange.getRequestURI().toString();
			logger.info(className, methodName, "HTTP request url = " + url);
			// target address is the value after the last '='
			final String targetAddress = url.substring(url.lastIndexOf("=") + 1, url.length());
			final String nsServerUrl = targetAddress + "/nsServer" + url.substring(0, url.lastIndexOf("&"));
			logger.info(className, methodName, "nsServer URL = " + nsServerUrl);

			NSClientManager nsClientManager = new NSClientManager(logger, targetAddress);
			
			// create Control Conn
			CavWebSocketClient controlConn = null;
			controlConn = nsClientManager.createWSConnection(nsServerUrl, (byte) 0);
			if(controlConn == null){
				logger.error(className, methodName, "Unable to create control connection to " + nsServerUrl);
				// A length of -1 sends the 500 with no body.
				httpExchange.sendResponseHeaders(500, -1);
				httpExchange.close();
				return;
			}
			
			// get start/stop test command output
			String response = controlConn.readResponse();
			if(response == null){
				logger.error(className, methodName, "Unable to get start test output for " + nsServerUrl);
				// A missing response still yields a 200 with an empty body.
				response = "";
			}
			
			logger.info(className, methodName,  "Response from control connection = " + response);

			// send response data to Client
			final byte[] responseBytes = response.getBytes();
			// The header length is the byte count of the platform-encoded string, not its char
			// count.
			httpExchange.sendResponseHeaders(200, responseBytes.length);
			final OutputStream os = httpExchange.getResponseBody();
			os.write(responseBytes);
			os.close();
			
			//start client Selector to listen AppServerConn
			logger.info(className, methodName,  "Starting Client Selector.");
			// Runs only after the response stream is closed, so the client already has its reply.
			nsClientManager.launchClientSelector();
		} catch (Exception e) {
			logger.error(className, methodName, "Exception caught: ", e);
			try {
				// getResponseCode is -1 until headers are sent; headers can only be sent once, so
				// the 500 goes out only if none were.
				if (httpExchange.getResponseCode() == -1) {
					httpExchange.sendResponseHeaders(500, -1);
				}
			} finally {
				httpExchange.close();
			}
		}
	}
}
