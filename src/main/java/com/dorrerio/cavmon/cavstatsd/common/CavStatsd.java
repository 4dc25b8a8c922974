/*
 * Receives statsd datagrams on a UDP socket bound to the configured address and hands each one to
 * a worker pool. The constructor copies its settings from a CavStatsdConfig, and run binds the
 * socket, creates the pool and loops on receive, wrapping each packet's bytes in a TaskImpl queued
 * on the pool. shutDown closes the socket from another thread, which makes the blocked receive
 * throw so run falls into its catch and shuts the pool down.
 */
package com.dorrerio.cavmon.cavstatsd.common;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

import monitor.common.CmonLog;

public class CavStatsd implements Runnable {

  private CmonLog cmonLog = null;
  private DatagramSocket serverSocket = null;
  private DatagramPacket receivedPacket = null;
  private byte[] receiveByteBuffer;
  private String bindIp = null;
  private int port = 0;
  private int receiveBufferSize = 0;
  private String className = "CavStatsd";
  private byte mode = 0;
  private ThreadPoolInitializer threadpool = null;
  private int threadsPoolSize;
  private int maxThreadPoolSize;

  /**
   * Every setting is read once here, so later changes to the same config object do not reach a
   * running listener.
   */
  public CavStatsd(CavStatsdConfig cavStatsdConfig, byte mode ) {
    this.cmonLog = CavStatsdLogInitializer.getCavStatsdLogInstance().getCmonLog();
    this.bindIp = cavStatsdConfig.getBindIp();
    this.port = cavStatsdConfig.getPort();
    this.receiveBufferSize = cavStatsdConfig.getRcvBuffSize();
    this.threadsPoolSize = cavStatsdConfig.getNumThreads();
    this.maxThreadPoolSize = cavStatsdConfig.getMaxThreads();
    this.mode = mode;
  }

  @Override
  public void run() {
    try {
      if (startServer()) {
        // The pool exists only after the socket binds, so getThreadPoolInitializer returns null
        // until then, or for good if binding fails.
        threadpool = new ThreadPoolInitializer(threadsPoolSize, mode, cmonLog);
        threadpool.setMaxThread(maxThreadPoolSize);
        while (true) {
          receiveByteBuffer = new byte[receiveBufferSize];
          receivedPacket = new DatagramPacket(receiveByteBuffer, receiveByteBuffer.length);
          serverSocket.receive(receivedPacket);
          // Only the first getLength() bytes belong to this packet. They are passed on as raw
          // bytes.
          byte[] statsdMsg = Arrays.copyOf(receiveByteBuffer, receivedPacket.getLength());

          // Logged only when the debug level is above DEBUG, which keeps the receive loop quiet
          // otherwise.
          if (cmonLog.debugLevel > CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "execute", "", "", "Received packet from Source [" + receivedPacket.getSocketAddress() + "], Packet Size(in bytes) = " + receivedPacket.getLength());

          // With a 65536-byte buffer and a 120-byte datagram, the task gets a 120-byte array and a
          // length of 120.
          threadpool.execute(new TaskImpl(statsdMsg, receivedPacket.getLength()));
        }
      } else {
        cmonLog.errorLog(className, "run", "", "", "Unable to start " + Thread.currentThread().getName());
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "run", "", "", "Exception:", e);
      threadpool.shutdown();
      cmonLog.debugLogAlways(className, "run", "", "", "statsd thread is stopped.");
    }
  }

  private boolean startServer() {
    try {
      serverSocket = new DatagramSocket(new InetSocketAddress(bindIp, port));
    } catch (SocketException e) {
      cmonLog.stackTraceLog(className, "run", "", "", "SocketException while opening UDP Socket :", e);
      return false;
    }
    return true;
  }

  public ThreadPoolInitializer getThreadPoolInitializer() {
    return threadpool;
  }

  public void shutDown() {
    if(cmonLog.debugLevel > CmonLog.INFO)
      cmonLog.debugLogAlways(className, "shutDown", "", "", "Method called.");
  
    if(serverSocket != null) {
      serverSocket.close();
    }
  }

}
