/*
 * Handles one text message received on a websocket connection, run as a Runnable. A message
 * starting with "ERROR:" is only logged, and a start-feedback message is appended to the client's
 * sb field. A CONNECT message registers the target application server, opens a second websocket
 * data connection, and replies "200 OK" with the X-Conn-Id line on both connections. It then
 * records the data connection in three maps held by the client manager. Any other message is
 * routed through those maps by this connection's local address and written to the application
 * server's socket channel.
 */
package com.dorrerio.cavproxy.client;

import com.dorrerio.cavproxy.utils.Constants;
import com.dorrerio.cavproxy.utils.Utils;
import com.dorrerio.commons.agent.api.Logger;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class RequestHandler implements Runnable, Constants {

	private static String className = "ClientRequestHandler";

	private CavWebSocketClient webSocketClient;
	private String message;
	private Logger logger;

	public RequestHandler(CavWebSocketClient webSocketClient, String message){
		this.webSocketClient = webSocketClient;
		this.message = message;
		this.logger = webSocketClient.nsClientManager.logger;
	}
	
	@Override
	public void run() {
		final String methodName = "run";
		try{

			logger.debug(className, methodName, "Message = " + message);
			if(message.startsWith("ERROR:")){
				logger.error(className, methodName, "Error case: " + message);
				return;
			}

			if(message.startsWith("Netstorm started successfully")) {
				logger.info(className, methodName, "Start test feedback = " + message);
				webSocketClient.sb.append(message);
				return;
			}

			if(message.startsWith("CONNECT")){
				logger.info(className, methodName, "Connect request = " + message);
				// The first line is the request line; later lines are headers, and the last one
				// containing X-Conn-Id is the one kept.
				final String[] messageSplit = message.split("\n");
				String appServerUrl = null;
				String XConnIdLine = null;
				String protocol = null;
				final String HTTPPort = "80";
				final String HTTPSPort = "443";
				for (int i = 0; i < messageSplit.length; i++) {
					final String line = messageSplit[i];

					if(i == 0){
						// For "CONNECT example.com HTTP/1.1", appServerUrl becomes "example.com"
						// and protocol becomes "HTTP". A line with fewer than three tokens, or no
						// slash, throws and is caught by the outer handler.
						final String[] str = line.split(" ");
						appServerUrl = str[1];
						protocol = str[2].trim().substring(0, str[2].trim().indexOf("/"));

						// A target with no colon gets its protocol's default port: "example.com"
						// becomes "example.com:80" for HTTP or "example.com:443" for HTTPS, and
						// any other protocol leaves it unchanged.
						if(appServerUrl.indexOf(":") == -1){
							if(protocol.equalsIgnoreCase("HTTP")){
								appServerUrl += ":" + HTTPPort;
							} else if(protocol.equalsIgnoreCase("HTTPS")){
								appServerUrl += ":" + HTTPSPort;
							}
						}
						continue;
					}

					if(line.indexOf("X-Conn-Id") != -1){
						XConnIdLine = line;
					}
				}

				logger.debug(className, methodName, "appServerUrl=" + appServerUrl + ", XConnIdLine =" + XConnIdLine + ", protocol = " + protocol);
				
				String nsServerUrl = webSocketClient.nsClientManager.nsServerUrl;
				if(webSocketClient.nsClientManager.clientSelector.addEntryForConnection(appServerUrl)){
					
					CavWebSocketClient dataConn = webSocketClient.nsClientManager.createWSConnection(nsServerUrl, (byte) 1);

					//if data connection is created then return success (200 OK) to data and control connections
					final StringBuilder response = new StringBuilder();
					if(dataConn != null){ 
						// If no X-Conn-Id header was found, this line reads "null".
						response.append("200 OK").append("\n").append(XConnIdLine + "\n");
						try {
							//waiting for netstorm to get client data connection.
							Thread.sleep(1000);
							dataConn.send(response.toString());
							webSocketClient.send(response.toString());
						} catch (Exception e) {
							logger.error(className, methodName, "Unable to send feedback to WS control/data connection", e);
						}
						
						//add entry in different maps
						String nsSocketAddress = Utils.getAddress(dataConn.getLocalSocketAddress());
						webSocketClient.nsClientManager.nsserverVwsocketMap.put(nsSocketAddress, dataConn);
						logger.debug(className, methodName, "nsserverVwsocketMap = " + webSocketClient.nsClientManager.nsserverVwsocketMap);

						webSocketClient.nsClientManager.appVnsserverMap.put(appServerUrl, nsSocketAddress);	
						logger.debug(className, methodName, "appVnsserverMap = " + webSocketClient.nsClientManager.appVnsserverMap);

						webSocketClient.nsClientManager.nsserverVappMap.put(nsSocketAddress, appServerUrl);
						logger.debug(className, methodName, "nsserverVappMap = " + webSocketClient.nsClientManager.nsserverVappMap);

					} else{
						logger.error(className, methodName, "Unable to make data connection to " + nsServerUrl + ", for Application server = " + appServerUrl);
					}
					
				} else{
					logger.error(className, methodName, "Unable to make connection to Application server = " + appServerUrl);
				}
			} else {
				// Lookup chain: local address to application server URL, then URL to socket
				// channel; a message on an unregistered connection is dropped without logging.
				String appServerUrl = webSocketClient.nsClientManager.nsserverVappMap.get(Utils.getAddress(webSocketClient.getLocalSocketAddress()));
				if(appServerUrl != null){
					SocketChannel conn = webSocketClient.nsClientManager.appVsocketMap.get(appServerUrl);
					logger.debug(className, methodName, "msg = " + message + ", conn = " + conn);
					try{
						logger.debug(className, methodName, "writing message to AppServer = " + appServerUrl);
						// ISO-8859-1 turns each character up to U+00FF into one byte. A missing
						// channel throws a NullPointerException here, which is caught and logged.
						conn.write(ByteBuffer.wrap(message.getBytes("ISO-8859-1")));
					} catch(Exception ex){
						logger.error(className, methodName, "Unable to send data to Application server = " + appServerUrl, ex);
					}
				}
			}
		} catch (Exception e) {
			logger.error(className, methodName, "Exception caught" , e);
		}
	}
}
