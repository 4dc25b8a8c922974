/*
 * Probes whether servers accept TCP connections without blocking: it opens non-blocking socket
 * channels and finishes their connects on one selector thread. A caller passes a ServerHealthModel
 * to add, which starts the connect. A connect that completes at once is closed and recorded there;
 * otherwise the model is queued in pending and the selector is woken. The run loop selects,
 * finishes ready connects in processSelectedKeys, then registers queued models through
 * processPendingTargets. Each outcome sets isConnected, failure and response time on the model
 * and, where an entry exists, updates the ServerUpDownTimeModel stored in the producer's status
 * map under "S_" + serverName + port.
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

public class SocketRequestHandler extends Thread 
{
  /**
   * Selector owned by the run thread; it is opened in the constructor and closed by run once it
   * sees the shutdown flag.
   */
  Selector sel;
  private CmonUtils cmonUtils;
  private CmonLog cmonLog = null;
  private String className = "SocketRequestHandler";
  /**
   * Written by shutdown from another thread; volatile so the run loop reads the new value after
   * the wakeup breaks its select.
   */
  volatile boolean shutdown = false;
  /**
   * When true, run closes the channel of each key still in the selected set after key processing
   * on every pass.
   */
  volatile boolean isClearAllChannel = false;
  //List of pending targets for processing
  LinkedList<ServerHealthModel> pending = new LinkedList<ServerHealthModel>();
  /**
   * Prefix of every status-map key, followed by serverName and port; for example server "db1" on
   * port 5432 gives the key "S_db15432".
   */
  private String socketIdentifier = "S_";
  private ServerHealthDataProducer dataProducerObj = null;
  /**
   * Start time for response-time measurement, shared by add and processSelectedKeys; each
   * overwrites it and then subtracts it from the current time in the same call.
   */
  private long startTimeInMillis = 0;

  /**
   * Opens the selector, names the thread and keeps the producer whose status map add and the
   * processing methods read and update.
   */
  public SocketRequestHandler(CmonLog cmonLog, CmonUtils cmonUtils, ServerHealthDataProducer dataProducerObj) throws IOException 
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    sel = Selector.open();
    if (cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "Constructor", "", "", "Socket Connector has been initialized");
    this.setName("SocketRequestHandler");
    this.dataProducerObj = dataProducerObj;
  }

  /**
   * Opens the selector and names the thread, but leaves dataProducerObj null.
   */
  public SocketRequestHandler(CmonLog cmonLog, CmonUtils cmonUtils) throws IOException 
  {
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    sel = Selector.open();
    if (cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "Constructor", "", "", "Socket Connector has been initialized");
    this.setName("SocketRequestHandler");
  }

  /**
   * Starts one probe on the caller's thread. The model must carry address, serverName, port and
   * sockTimeOut; if the connect completes at once the result is final here, otherwise the selector
   * thread finishes it later.
   */
  void add(ServerHealthModel Obj) 
  {
	if(cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "add", "", "", "method called");
    SocketChannel channel = null;
    // Taken before the channel is opened, so an immediate connect's response time includes the
    // cost of opening and connecting.
    startTimeInMillis = System.currentTimeMillis();
    try 
    {
      //Open the channel, set it to non-blocking, initiate connect
      channel = SocketChannel.open();
      // In non-blocking mode connect returns at once; false means the handshake is still in
      // progress and must be finished after an OP_CONNECT event.
      channel.configureBlocking(false);
      
      // sockTimeOut is in seconds, so 5 becomes 5000 ms; zero or a negative value keeps the socket
      // default.
      if(Obj.sockTimeOut > 0)
    	  channel.socket().setSoTimeout(Obj.sockTimeOut * 1000);
      
      boolean connected = channel.connect(Obj.address);
      // Stored on the model so processPendingTargets can later register this same channel with the
      // selector.
      Obj.channel = channel;
      
      Obj.connectStart = System.currentTimeMillis();

      // In non-blocking mode connect returns true only when the connection is set up at once, as
      // can happen with a local address.
      if (connected) 
      {
    	Obj.connectFinish = Obj.connectStart;
    	// Only reachability is measured, so the channel is closed as soon as the connection
    	// exists.
    	channel.close();
        Obj.isConnected = true;
        
        // A missing status entry skips all up/down bookkeeping for this server.
        if((dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port) != null))
        {
          	// Acts only when isServerUp() is true: it stamps the up time, clears that flag and
          	// zeroes the down time, so later successes leave the entry unchanged until a failure
          	// sets the flag again.
          	if((((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).isServerUp()))
          	{
          		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerUpTime(System.currentTimeMillis());
          		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerUp(false);
          		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerDownTime(0);
          		if(cmonLog.debugLevel >= CmonLog.INFO)
          			cmonLog.debugLog(className, "captureMetrics", "", "", "Data is filled for all graph for server " + Obj.serverName);
          	}
        }
        
        cmonLog.debugLog(className, "add", "", "", "Server(" + Obj.address + " is connected in " + (Obj.connectStart - Obj.connectFinish) + " ms.");
        // Elapsed time since startTimeInMillis; started at 1000 and finished at 1012 gives 12.
        Obj.setResponseTime(System.currentTimeMillis() - startTimeInMillis);
      } 
      else 
      {
    	// NaN marks the time as unknown for now; processSelectedKeys sets a number on success or
    	// NaN again on failure.
    	Obj.setResponseTime(Double.NaN);
    	
        //add this into pending list
        synchronized (pending) 
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "add", "", "", "Server(" + Obj.address + " adding into pending list.");
          // pending passes work from caller threads to the selector thread, which drains it under
          // the same lock.
          pending.add(Obj);
        }
        // Breaks a blocked select so run reaches processPendingTargets and registers the channel
        // without waiting for other I/O.
        sel.wakeup();
      }
    } 
    catch (IOException x) 
    {
      // channel is null only if open itself threw; a failure while closing is ignored because the
      // probe has already failed.
      if (channel != null) 
      {
    	  try 
    	  {
    		  channel.close();
    	  } catch (IOException ignored) 
    	  {
    		  
    	  }
      }
      // The exception stays on the model so its reader can see why the server was unreachable.
      Obj.failure = x;
      Obj.isConnected = false;
      
      if((dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port) != null))
      {
        	// Acts when isServerUp() is false or isServerDown() is true: it stamps the down time,
        	// sets the up flag, zeroes the up time and clears the down flag. An entry with up=true
        	// and down=false matches neither test and stays as it is.
        	if((!((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).isServerUp()) || (((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).isServerDown()))
        	{
        		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerDownTime(System.currentTimeMillis());
        		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerUp(true);
        		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerUpTime(0);
        		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerDown(false);
        		if(cmonLog.debugLevel >= CmonLog.INFO)
        			cmonLog.debugLog(className, "captureMetrics", "", "", "Data is stored for all graph for server " + Obj.serverName);
        	}
      }
      
      cmonLog.debugLogStackTrace(className, "add", "", "", "Server(" + Obj.address + " )is not connected for to exception ",x);
    }
  }

  /**
   * Called by run between selects, so channels are registered on the thread that owns the
   * selector.
   */
  void processPendingTargets() throws IOException 
  {
    // The lock is held for the whole drain, so add cannot append while the list is being emptied.
    synchronized (pending) 
    {
      while (pending.size() > 0) 
      {
        ServerHealthModel Obj = pending.removeFirst();
        // The model is attached to the key so processSelectedKeys can get it back from the ready
        // key.
        try 
        {
          //register it for connect interest
          Obj.channel.register(sel, SelectionKey.OP_CONNECT, Obj);
        } 
        catch (IOException x) 
        {
          // A failed register counts as an unreachable server, with the same status rule as in
          // add; if this close throws, the exception leaves the method and ends run.
          Obj.channel.close();
          Obj.failure = x;
          Obj.isConnected = false;
          
          if((dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port) != null))
          {
            	if((!((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).isServerUp()) || (((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).isServerDown()))
            	{
            		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerDownTime(System.currentTimeMillis());
            		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerUp(true);
            		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerUpTime(0);
            		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + Obj.serverName + Obj.port)).setServerDown(false);
            		if(cmonLog.debugLevel >= CmonLog.INFO)
               		cmonLog.debugLog(className, "captureMetrics", "", "", "Data is filled for all graph for server " + Obj.serverName);
            	}
          }
          
          cmonLog.debugLogStackTrace(className, "processSelectedKeys", "", "", "Server(" + Obj.address + " )is not connected for to exception ",x);
          Obj.setResponseTime(Double.NaN);
        }
      }
    }
  }

  /**
   * Completes each connect that the selector reported ready and records the result on the model
   * attached to the key.
   */
  void processSelectedKeys() throws IOException 
  {
	if(cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "processSelectedKeys", "", "", "method called");
    //Iterate set of keys for I/O operations ready
    for (Iterator<SelectionKey> i = sel.selectedKeys().iterator(); i.hasNext();) 
    {
      SelectionKey key = (SelectionKey) i.next();
      if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "processSelectedKeys", "", "", "Selection Key = " + key.toString());
      // The selector never removes keys from its selected set by itself, so each key is removed
      // here or it would be handled again after the next select.
      i.remove();

      //Get the target for connection from set
      ServerHealthModel target = (ServerHealthModel) key.attachment();

      //Get the channel with connection request
      startTimeInMillis = System.currentTimeMillis();
      // startTimeInMillis was just reset, so the response time recorded below covers finishConnect
      // and close, not the time spent waiting in select.
      SocketChannel channel = (SocketChannel) key.channel();

      boolean success = false;
      try 
      {
        //Finish the connection. If connection operation failed
        //        this will raise an IOException.
        success = channel.finishConnect();
        // finishConnect returns false while the handshake is still pending; the key then stays
        // registered and is reported again by a later select.
        if (success) 
        {
          // Cancelling drops this key's OP_CONNECT interest before the channel is closed.
          key.cancel();
          // connectFinish minus connectStart gives the connect duration logged below.
          target.connectFinish = System.currentTimeMillis();
          //after conection close channel
          channel.close();
          target.isConnected = true;

      		cmonLog.debugLog(className, "processSelectedKeys", "", "", "Server(" + target.address + " is connected in " + (target.connectFinish - target.connectStart) + " ms");
      		
      		if((dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port) != null))
            {
              	if((((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).isServerUp()))
              	{
              		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerUpTime(System.currentTimeMillis());
              		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerUp(false);
              		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerDownTime(0);
              		if(cmonLog.debugLevel >= CmonLog.INFO)
              			cmonLog.debugLog(className, "captureMetrics", "", "", "Data is filled for all graph for server " + target.serverName);
              	}
            }
            target.setResponseTime(System.currentTimeMillis() - startTimeInMillis);
        }
      }
      catch (IOException x) 
      {
        //Closing the channel cancels its registration with our selector
        channel.close();
        target.failure = x;
        target.isConnected = false;
        // Failure and success both end with a response time, so readers never see the NaN from add
        // left on a finished probe by mistake.
        target.setResponseTime(Double.NaN);
        
        if((dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port) != null))
        {
          	// Same down-transition rule as the failure path in add.
          	if((!((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).isServerUp()) || (((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).isServerDown()))
          	{
          		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerDownTime(System.currentTimeMillis());
          		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerUp(true);
          		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerUpTime(0);
          		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerDown(false);
          		if(cmonLog.debugLevel >= CmonLog.INFO)
              			cmonLog.debugLog(className, "captureMetrics", "", "", "Data is stored for all graph for server " + target.serverName);
          	}
        }
        
        cmonLog.debugLogStackTrace(className, "processSelectedKeys", "", "", "Server(" + target.address + " )is not connected for to exception ", x);
      }
    }
  }

  /**
   * Can be called from another thread: it sets the flag, then wakes the selector so run sees it
   * without waiting for I/O.
   */
  public void shutdown() 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO)
    	cmonLog.debugLog(className, "shutdown", "", "", "method called");
    shutdown = true;
    sel.wakeup();
  }

  /**
   * Each pass checks shutdown, blocks in select, handles ready keys, closes leftover selected keys
   * if asked, then registers queued targets. Registering last means targets added while select was
   * blocked are registered before the next select.
   */
  public void run() 
  {
    try 
    {
      while (true) 
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
        	cmonLog.debugLog(className, "run", "", "", "waiting for channel from selector...");
        if (shutdown) 
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
          	cmonLog.debugLog(className, "run", "", "", "Exiting Thread :-" + Thread.currentThread().getName());
          // Closing the selector cancels every key still registered; channels still waiting to
          // connect are not closed here.
          sel.close();
          return;
        }

        // Returns 0 when woken by add or shutdown; key processing is then skipped, but the loop
        // still drains pending.
        if (sel.select() > 0)//This method blocks until at least one channel is ready for the events you registered for.
        {
          processSelectedKeys();
        }
        if(cmonLog.debugLevel >= CmonLog.INFO)
        	cmonLog.debugLog(className, "run", "", "", "Available selected keys size = " + sel.selectedKeys().size());
        // The closes below report a failure as a down server, using the same status rule as add.
        if (isClearAllChannel) 
        {
          for (Iterator<SelectionKey> i = sel.selectedKeys().iterator(); i.hasNext();) 
          {
            SelectionKey key = (SelectionKey) i.next();
            if(cmonLog.debugLevel >= CmonLog.INFO)
            	cmonLog.debugLog(className, "processSelectedKeys", "", "", "Selection Key = " + key.toString());
            i.remove();

            //Get the target for connection from set
            ServerHealthModel target = (ServerHealthModel) key.attachment();
            SocketChannel SocketChannel = (SocketChannel) key.channel();

            try 
            {
              SocketChannel.close();
            } 
            catch (Exception e) 
            {
              target.failure = e;
              target.isConnected = false;
              cmonLog.debugLogStackTrace(className, "processSelectedKeys", "", "", "Caught exception in closing server(" + target.address + " )",e);
              
              if((dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port) != null))
              {
                	if((!((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).isServerUp()) || (((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).isServerDown()))
                	{
                		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerDownTime(System.currentTimeMillis());
                		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerUp(true);
                		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerUpTime(0);
                		((ServerUpDownTimeModel) dataProducerObj.getServerStatusMap().get(socketIdentifier + target.serverName + target.port)).setServerDown(false);
                		if(cmonLog.debugLevel >= CmonLog.INFO)
                			cmonLog.debugLog(className, "captureMetrics", "", "", "Data is stored for all graph for server " + target.serverName);
                	}
              }
              target.setResponseTime(Double.NaN);
            }
          }
        }

        //process pending targets to be added to selector
        processPendingTargets();
      }
    } 
    catch (IOException x) 
    {
      // Any IOException in the loop, including one from processPendingTargets, ends the thread
      // without closing the selector, and queued targets are then never registered.
      cmonLog.stackTraceLog(className, "run", "", "", "Caught exception in channel selector, closing current thread", x);
      return;
    }
  }
}
