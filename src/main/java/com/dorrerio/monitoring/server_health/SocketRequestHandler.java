/*
 * Checks TCP reachability of many servers at once on one selector thread, recording for each one
 * whether a connection was made, how long it took, and whether its up/down entry in the producer's
 * status map should change. Callers on other threads pass ServerHealthModel objects to add, which
 * starts a non-blocking connect. An immediate success is finished on the spot; otherwise the model
 * joins the locked pending list and the selector is woken. The run loop blocks in select,
 * completes connects whose keys are ready, optionally closes every registered channel, and then
 * registers queued channels. shutdown makes the loop close all channels and the selector before
 * the thread ends.
 */
package com.dorrerio.monitoring.server_health;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * This class is used for server connectivity test. It contains mechanism for testing
 * server connectivity. Using this class we can test server connectivity of bunch of server 
 * simultaneously. 
 */
public class SocketRequestHandler extends Thread {
  private CmonLog cmonLog = null;
  private String className = "SocketRequestHandler";
  private CmonUtils cmonUtils;
  
  /**
   * One selector for every outstanding connect; channels are registered on it by
   * processPendingTargets, which run calls between selects, while add and shutdown only call
   * wakeup.
   */
  Selector sel;
  /**
   * Written by shutdown from another thread and read at the top of each run pass; volatile makes
   * the change visible without a lock.
   */
  volatile boolean shutdown = false;
  volatile boolean isClearAllChannel = false;
  /**
   * Models whose connect did not finish at once and still wait to be registered; every access
   * locks the list itself, because add fills it on caller threads and the run loop drains it.
   */
  LinkedList<ServerHealthModel> pending  = new LinkedList<ServerHealthModel>();
  
  /**
   * Prefix of status map keys: the prefix, server name and port are joined with no separator, so
   * name web1 and port 8080 give S_web18080.
   */
  private String socketIdentifier = "S_";
  private ServerHealthDataProducer dataProducerObj = null;
  

  /**
   * The selector is opened here, so an IOException means no handler exists; the thread is named
   * but not started, and queued servers are only registered once start has run the loop.
   */
  public SocketRequestHandler(CmonLog cmonLog, CmonUtils cmonUtils, ServerHealthDataProducer dataProducerObj) throws IOException {
   this.cmonLog = cmonLog;
   this.cmonUtils = cmonUtils;

   sel = Selector.open();
   cmonLog.debugLogAlways(className, "Constructor", "", "", "Socket Connector has been initialized");
   setName("SocketRequestHandler");
   
   this.dataProducerObj = dataProducerObj; 
  }
  
  /**
   * For a monitor without a data producer (cm_server_health_stats): an empty producer of its own
   * keeps no up/down times, so the status lookups find nothing.
   */
  public SocketRequestHandler(CmonLog cmonLog, CmonUtils cmonUtils) throws IOException {
    this(cmonLog, cmonUtils, new ServerHealthDataProducer("SocketRequestHandler"));
   }

  void add(ServerHealthModel server) {
    cmonLog.debugLog(className, "add", "", "", "method called");
    SocketChannel sc = null;
    // Only the immediate-connect path below measures from this point.
    long startTimeInMillis = System.currentTimeMillis();

    try {
      sc = SocketChannel.open();
      sc.configureBlocking(false);
      if (server.sockTimeOut > 0) {
        // The timeout is configured in seconds and set in milliseconds, so 5 becomes 5000; zero or
        // a negative value leaves the socket default.
        sc.socket().setSoTimeout(server.sockTimeOut * 1000);
      }
      // On a non-blocking channel, connect returns true only when the connection is established at
      // once; otherwise it stays in progress and must be completed with finishConnect.
      boolean ret = sc.connect(server.address);
      // The channel is kept on the model so registration, failure handling and shutdown cleanup
      // can reach it.
      server.channel = sc;
      server.connectStart = System.currentTimeMillis();

      // if connection succeed then finish it else register again in selector to process it further
      if (ret) {
        // On an immediate success finish equals start, so the logged connect time is 0 ms.
        server.connectFinish = server.connectStart;
        sc.close();
        server.isConnected = true;
        //Filling data for all graph in case of server down   
       
        if(dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port) != null)
       {
         // An entry exists only for servers the producer tracks; when its up flag is set, the
         // current time becomes the up time, the flag is cleared and the down time is zeroed.
         if(((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerUp())
        {
          ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUpTime(System.currentTimeMillis());
          ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUp(false);
          ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDownTime(0);


          cmonLog.debugLog(className, "captureMetrics", "", "","Data is filled for all graph for server " + server.serverName);
          
        }
      }
        
       
       
        cmonLog.debugLog(className, "add", "", "", "Server(" + server.address + " is connected in " + (server.connectFinish - server.connectStart) + " ms.");
        // This counts from before the channel was opened, so it includes opening and configuring
        // as well as the connect.
        server.setResponseTime((System.currentTimeMillis() - startTimeInMillis));
        

      
      } else {
           // NaN marks the time as unknown until processSelectedKeys either measures it or sets
           // NaN again on failure.
           server.setResponseTime(Double.NaN);
           synchronized (pending) {
            cmonLog.debugLog(className, "add", "", "", "Server(" + server.address + " adding into pending list.");

             pending.add(server);
           }
        // Ends a blocking select so the loop reaches processPendingTargets and registers this
        // channel; without it the channel would wait until some other key fired.
        sel.wakeup();
      }
    } catch (IOException e) {
      try {
        // sc is null only when open itself failed.
        if (sc != null)
          sc.close();
      } catch (IOException e2) {
      }
      server.failure = e;
      server.isConnected = false;
      
       if(dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port) != null)
      {
       // The down transition applies when the up flag is clear or the down flag is set: the down
       // time becomes now, the up flag is set, the up time is zeroed and the down flag is cleared.
       if(!((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerUp() || ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerDown())
      {
       ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDownTime(System.currentTimeMillis());
       ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUp(true);
       ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUpTime(0);
       ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDown(false);
        
      cmonLog.debugLog(className, "captureMetrics", "", "","Data is stored for all graph for server " + server.serverName);
      }
      }
      cmonLog.debugLogStackTrace(className, "add", "", "", "Server(" + server.address + " )is not connected for to exception ", e);
    }
  }

  /**
   * Drains the queue in the order add filled it, registering each channel for connect completion
   * with its model attached, so processSelectedKeys can recover the model from the key.
   */
  void processPendingTargets() throws IOException {
    synchronized (pending) {
      while (pending.size() > 0) {
        ServerHealthModel server = (ServerHealthModel) pending.removeFirst();
        try {
          server.channel.register(sel, SelectionKey.OP_CONNECT, server);
        } catch (IOException e) {
          // Registration failed, so the model is marked failed and the same down transition as in
          // add is applied.
          server.channel.close();
          server.failure = e;
          server.isConnected = false;
          
          if(dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port) != null)
      {
       if(!((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerUp() || ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerDown())
      {
      ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDownTime(System.currentTimeMillis());
      ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUp(true);
      ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUpTime(0);
      ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDown(false);
     
      cmonLog.debugLog(className, "captureMetrics", "", "","Data is filled for all graph for server " + server.serverName);
      }
         }
 
          cmonLog.debugLogStackTrace(className, "processSelectedKeys", "", "", "Server(" + server.address + " )is not connected for to exception ", e);
          server.setResponseTime(Double.NaN);
        }
      }
    }
  }

  void processSelectedKeys() throws IOException {
    cmonLog.debugLog(className, "processSelectedKeys", "", "", "method called");
    
    for (Iterator i = sel.selectedKeys().iterator(); i.hasNext();) {
      SelectionKey sk = (SelectionKey) i.next();
      cmonLog.debugLog(className, "processSelectedKeys", "", "", "Selection Key = " + sk.toString());
      // The selector never removes keys from the selected set, so each must be removed by hand or
      // it would be handled again after the next select.
      i.remove();

      ServerHealthModel server = (ServerHealthModel) sk.attachment();
      // The response time set below counts from here rather than from connectStart, so it covers
      // only finishConnect and the status update; the log uses the start and finish times instead,
      // for example 1000 and 1040 log 40 ms.
      long startTimeInMillis = System.currentTimeMillis();

      SocketChannel sc = (SocketChannel) sk.channel();
      try {
        // false means the connect is still in progress; the key stays registered and is handled
        // again when the selector reports it.
        if (sc.finishConnect()) {
          // Cancelling before closing makes the selector drop the key at its next select.
          sk.cancel();
          server.connectFinish = System.currentTimeMillis();
          sc.close();
          server.isConnected = true;
          cmonLog.debugLog(className, "processSelectedKeys", "", "", "Server(" + server.address + " is connected in " + (server.connectFinish - server.connectStart) + " ms");
          //Filling data for all graph in case of server down    
         if(dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port) != null)
          {
          if(((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerUp())
         {
           ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUpTime(System.currentTimeMillis());
           ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUp(false);
           ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDownTime(0);

          
            cmonLog.debugLog(className, "captureMetrics", "", "","Data is filled for all graph for server " + server.serverName);
          }
           }
         
          server.setResponseTime((System.currentTimeMillis() - startTimeInMillis));
        }
      } catch (IOException e) {
        // A failed connect is reported here by finishConnect; the channel is closed and the model
        // is marked down with a NaN time.
        sc.close();
        server.failure = e;
        server.isConnected = false;
        server.setResponseTime(Double.NaN);
        
        
         if(dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port) != null)
      {
       if(!((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerUp() || ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerDown())
      {
      ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDownTime(System.currentTimeMillis());
       ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUp(true);
       ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUpTime(0);
       ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDown(false);
        
      cmonLog.debugLog(className, "captureMetrics", "", "","Data is stored for all graph for server " + server.serverName);
      }
      }
        cmonLog.debugLogStackTrace(className, "processSelectedKeys", "", "", "Server(" + server.address + " )is not connected for to exception ", e);
      }
    }
  }

  /**
   * This only requests the stop, and run does the closing on its own thread; wakeup ends a select
   * in progress, or makes the next one return at once.
   */
  public void shutdown() {
    cmonLog.debugLog(className, "shutdown", "", "", "method called");
    shutdown = true;
    sel.wakeup();
  }

  @Override
  public void run() {
    try {
      while (true) {
        cmonLog.debugLog(className, "run", "", "", "waiting for channel from selector...");
        // Checked before each select, so a stop requested during a select takes effect on the next
        // pass.
        if (shutdown) {
          cmonLog.debugLogAlways(className, "run", "", "", "Exiting Thread :-" + Thread.currentThread().getName());
          // Channels still registered have unfinished connects; they are closed first, then the
          // queued ones, and the selector last.
          for (SelectionKey sk : sel.keys())
            CmonUtils.closeResource(sk.channel());
          synchronized (pending) {
            for (ServerHealthModel server : pending)
              CmonUtils.closeResource(server.channel);
            pending.clear();
          }
          sel.close();
          return;
        }
        // select blocks until a key is ready or wakeup is called and returns how many keys became
        // ready; after a bare wakeup it returns 0 and key handling is skipped.
        if (sel.select() > 0)
          processSelectedKeys();

        cmonLog.debugLog(className, "run", "", "", "Available selected keys size = " + sel.selectedKeys().size());
        // While this flag is set, the channel of every key still registered with the selector is
        // closed. The flag is never reset in this class.
        if (isClearAllChannel) {
          // Each registered key is cancelled and its channel closed; the model is only updated
          // when close throws.
          for (Iterator i = sel.keys().iterator(); i.hasNext();) {
            SelectionKey sk = (SelectionKey) i.next();
            cmonLog.debugLog(className, "processSelectedKeys", "", "", "Selection Key = " + sk.toString());
            sk.cancel();

            ServerHealthModel server = (ServerHealthModel) sk.attachment();
            SocketChannel sc = (SocketChannel) sk.channel();
            try {
              sc.close();
            } catch (Exception e) {
              server.failure = e;
              server.isConnected = false;
              cmonLog.debugLogStackTrace(className, "processSelectedKeys", "", "", "Caught exception in closing server(" + server.address + " )", e);
              
              if(dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port) != null)
             {
              if(!((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerUp() || ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).isServerDown())
              {
               ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDownTime(System.currentTimeMillis());
               ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUp(true);
               ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerUpTime(0);
               ((ServerUpDownTimeModel)dataProducerObj.getServerStatusMap().get(socketIdentifier + server.serverName + server.port)).setServerDown(false);
               
              cmonLog.debugLog(className, "captureMetrics", "", "","Data is stored for all graph for server " + server.serverName);
              }
              }
                
                
              server.setResponseTime(Double.NaN);
            }
          }
        }
        // Registration comes after select and key handling, so a model added during a select is
        // registered in the same pass its wakeup ended.
        processPendingTargets();
      }
    } catch (IOException ex) {
      // An IOException from select, key handling or registration ends the loop and the thread
      // after logging.
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in channel selector, closing current thread", ex);
      return;
    }
  }
}
