/*
 * Connects to application servers over plain TCP and relays whatever they send onto a WebSocket
 * found through the manager's maps. addEntryForConnection makes a blocking connect, switches the
 * channel to non-blocking and registers it for reads, with its address string as the key's
 * attachment. run owns the selector: it opens it, waits for readable channels, drains each one and
 * forwards the text. The selector field and the nsClientManager maps are shared between the
 * caller's thread and the thread running run. run must have opened the selector before any
 * addEntryForConnection call, otherwise the null selector throws, the exception is caught and the
 * method returns false.
 */
package com.dorrerio.cavproxy.client;

import com.dorrerio.cavproxy.utils.Utils;
import com.dorrerio.commons.agent.api.Logger;
import org.java_websocket.WebSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class NSClientSelector implements Runnable{

	private String className = "NSClientSelector";
	/**
	 * Stays null until run opens it; closeClientSelector closes this same instance.
	 */
	Selector selector;
	Logger logger;
	NSClientManager nsClientManager;

	public NSClientSelector(Logger logger, NSClientManager nsClientManager){
		this.logger = logger;
		this.nsClientManager = nsClientManager;
	}

	public boolean addEntryForConnection(final String serverAddress) {
		final String methodName = "addEntryForConnection";
		logger.info(className, methodName, "Server Address = " + serverAddress);
		SocketChannel socketChannel = null;
		try {
			socketChannel = SocketChannel.open();

			final String[] serverData = serverAddress.split(":");
			socketChannel.connect(new InetSocketAddress(serverData[0].trim(), Integer.parseInt(serverData[1])));
			socketChannel.configureBlocking(false);

			// A register call blocks while another thread sits in select(), so the selector thread
			// is woken first to let the registration through.
			selector.wakeup();
			// The attachment is the exact address string, which run later uses as the key into
			// appVsocketMap and appVnsserverMap.
			socketChannel.register(selector, SelectionKey.OP_READ, serverAddress);
			nsClientManager.appVsocketMap.put(serverAddress, socketChannel);
			logger.debug(className, methodName, "appVsocketMap = " + nsClientManager.appVsocketMap);
			logger.info(className, methodName, "Successfully connected. RemoteAddress="
					+ socketChannel.getRemoteAddress() + ", LocalAddress=" + socketChannel.getLocalAddress());
			return true;
		} catch (Exception e) {
			logger.error(className, methodName, "Exception caught", e);
			if (socketChannel != null) {
				try { socketChannel.close(); } catch (Exception closeException) { }
			}
			return false;
		}
	}

	@Override
	public void run() {
		final String methodName = "run";
		int readBytes = 0;
		try {
			logger.info(className, methodName, "Opening selector.");
			selector = Selector.open();

			while (true) {
				// select() also returns 0 when woken by addEntryForConnection with nothing ready,
				// so the loop then pauses a second before selecting again.
				final int numOfKeys = selector.select();
				logger.info(className, methodName, "numOfKeys = " + numOfKeys);
				
				if(numOfKeys == 0){
					Thread.sleep(1000);
					continue;
				}
				final Set<SelectionKey> nsSelectedKeys = selector.selectedKeys();
				for(final Iterator<SelectionKey> it = nsSelectedKeys.iterator(); it.hasNext();) {
					final SelectionKey key = it.next();
					if(!key.isValid()){
						logger.info(className, methodName, "Invalid Keys = " + key.toString());
						continue;
					}

					if(key.isReadable()){
						// here reading data from appServer
						final SocketChannel appSocketChannel = (SocketChannel) key.channel();
						// the address the channel was opened with, the key of the maps
						String appSocketAddress = (String) key.attachment();
						logger.info(className, methodName, "appServerAddress = " + appSocketAddress);

						final ByteBuffer buffer = ByteBuffer.allocate(1024);
						buffer.clear();

						final StringBuilder builder = new StringBuilder();
						try {
							// Reads until read returns 0 (nothing more available now) or -1 (peer
							// closed); readBytes keeps that last value. With 1500 bytes waiting,
							// 1024 and then 476 chars are appended before read returns 0.
							while ( (readBytes = appSocketChannel.read(buffer)) > 0) {
								// ISO-8859-1 maps each byte to one char, so a byte split across
								// two reads still decodes.
								builder.append(new String(buffer.array(), 0, readBytes, "ISO-8859-1"));
								buffer.clear();
							}
						} catch (IOException ioException) {
							logger.error(className, methodName, "Read failed for appServer = " + appSocketAddress, ioException);
							// A failed read is treated like end of stream, so the channel is
							// dropped below.
							readBytes = -1;
						}

						logger.debug(className, methodName, "readBytes = " + readBytes + ", builder = " + builder.toString());

						// The data goes out only if the app address maps to a server address and
						// that address maps to a WebSocket; otherwise it is dropped without a log.
						String nsSocketAddress = nsClientManager.appVnsserverMap.get(appSocketAddress);
						if(nsSocketAddress != null) {
							WebSocket webSocket = nsClientManager.nsserverVwsocketMap.get(nsSocketAddress);

							if(webSocket != null) {
								logger.debug(className, methodName, "sending data to nsServer. destAddress = " + nsSocketAddress);
								webSocket.send(builder.toString());
							}
						}

						// On end of stream or error the key is cancelled and the channel removed
						// and closed, so it is never selected again.
						if(readBytes == -1){
							key.cancel();
							nsClientManager.appVsocketMap.remove(appSocketAddress);
							try { appSocketChannel.close(); } catch (IOException closeException) { }
							logger.debug(className, methodName, "No data received from appServer.");
						}

					}
					// once a key is processed, it has to be removed from the key set. otherwise it will be included in
					// the selected keys set the next time a client connects again
					it.remove();
				}
			}
		} catch (Exception e) {
			logger.error(className, "addEntryForConnection", "Exception caught: ", e);
		} finally{
			// The loop only ends by an exception, including the one raised once
			// closeClientSelector has closed the selector.
			Utils.closeResource(selector);
		}
	}

	public void closeClientSelector() {
		final String methodName = "closeClientSelector";
		logger.info(className, methodName, "Closing selector.");
		Utils.closeResource(selector);
	}
}
