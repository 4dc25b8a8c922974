/*
 * Reads newline-delimited text from any number of socket channels on one selector thread and
 * forwards complete messages to the synthetic monitor's executor. Other threads hand channels over
 * through registerChannel, while run blocks in select and calls readDataFromSocket for each
 * readable key. Text after the last newline of a read is held per channel in
 * socketChannelVsPartialDataMap and prefixed to that channel's next complete message. Each
 * forwarded message is also stored as the channel's last message in the monitor's map. When a peer
 * closes, the monitors bound to that channel are ended and the channel is closed.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.monitoring.common.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

public class SMChannelReader extends Thread
{
   private String className = "SMChannelReader";
   private Selector selector;
   /**
    * Reused for every read. Only readDataFromSocket touches it, and that runs on the selector
    * thread alone.
    */
   private ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
   // Data should be always stored with key as SocketChannel
   ConcurrentHashMap<SocketChannel, String> socketChannelVsPartialDataMap = new ConcurrentHashMap<SocketChannel, String>();
   private cm_synthetic_monitor cm_synthetic_mon_obj;
   private CmonLog cmonLog;

   public SMChannelReader(cm_synthetic_monitor cm_synthetic_mon_obj)
   {
     this.cm_synthetic_mon_obj = cm_synthetic_mon_obj;
     this.cmonLog = cm_synthetic_mon_obj.getCmonLog();
     
     if (cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "SMChannelReader", "", "", "Constructor called.");
     try
     {
       if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "SMChannelReader", "", "", "Going to open selector.");
       // If opening fails, the error is only logged and selector stays null.
       selector = Selector.open();
       if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "SMChannelReader", "", "", "Selector opened successfully.");
       
     }
     catch(IOException ie)
     {
       cmonLog.stackTraceLog(className, "SMChannelReader", "", "", "Error occured while opening selector. Exception = ", ie);
     }
   }

   @Override
   public void run()
   {
     int noOfSelectedKeys = 0;
     
     // Runs for the life of the thread. Exceptions from one pass are logged, and the loop selects
     // again.
     while (true)
	 { 
        try
        { 
          if (cmonLog.debugLevel >= CmonLog.TRACE)
           cmonLog.debugLog(className, "run", "", "", "Method called.");
           
           noOfSelectedKeys = selector.select();
          
          if (cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "run", "", "", "Number of keys selected = " + noOfSelectedKeys);
           
           // select also returns 0 when registerChannel wakes it. The thread then sleeps 5 seconds
           // before selecting again, so a channel registered meanwhile is first read on the
           // following select.
           if(noOfSelectedKeys == 0)
           {
             if (cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "run", "", "", "Number of keys selected is 0, so continuing again.");
             Thread.sleep(5000L);
             if (cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLog(className, "run", "", "", "Thread wake up after sleeping for 5 seconds.");
             continue;
           }   
				Iterator selectedKeyItr = selector.selectedKeys().iterator();
				SelectionKey selectedKey = null;

				while (selectedKeyItr.hasNext()) {
					selectedKey = (SelectionKey) selectedKeyItr.next();
					if (selectedKey.isValid() && selectedKey.isReadable()) {

						if (cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLog(className, "run", "", "", "Going to read data from GenCavMain.");

						readDataFromSocket(selectedKey);

					}
					if (cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLog(className, "run", "", "", "Removing selected key from selectedKeyItr.");
					// Handled keys must leave the selected-key set, otherwise they would stay in
					// it and be processed again on the next pass even without new data.
					selectedKeyItr.remove();
			 }
         }
         catch(Exception e)
         {
           cmonLog.stackTraceLog(className, "run", "", "", "Exception occured = ", e);
         }
	 }
   }

   public void registerChannel(SocketChannel socketChannel)
   {
     try
     {
       if (cmonLog.debugLevel >= CmonLog.TRACE)
         cmonLog.debugLog(className, "registerChannel", "", "", "Method called. Going to register socketChannel to selector");
       // wakeup makes a select blocked in run return, because register waits while that select is
       // in progress.
       selector.wakeup();
       
       if (cmonLog.debugLevel >= CmonLog.DEBUG)
         cmonLog.debugLog(className, "registerChannel", "", "", "Selector wakeup called.");
	   // Only read readiness is watched for this channel.
	   socketChannel.register(selector, SelectionKey.OP_READ);
	   
       if (cmonLog.debugLevel >= CmonLog.DEBUG)
           cmonLog.debugLog(className, "registerChannel", "", "", "Socket channel register succeeded.");
     }
     catch(Exception e)
     {
       cmonLog.stackTraceLog(className, "registerChannel", "", "", "Exception occur while registering socket channel. Exception = ", e);
     }
   }

   /**
    * Drains what the channel holds now, splits it at the last newline and forwards the complete
    * part. For example, with stored partial "ab" and received "cd\nef\ngh", it sends "abcd\nef"
    * and keeps "gh" as the new partial. Text ending in a newline is sent whole, newline included,
    * after any stored partial. Text with no newline only grows the partial.
    */
   private void readDataFromSocket(SelectionKey selectedKey)
   {
	   int channelReadByteBufLen;
	   SocketChannel socketChannel = null;

	   try {
		   if (cmonLog.debugLevel >= CmonLog.TRACE)
			   cmonLog.debugLog(className, "readDataFromSocket", "", "", "Method called.");

		   socketChannel = (SocketChannel) selectedKey.channel();
		   byteBuffer.clear();
		   StringBuilder responseBuilder = new StringBuilder();
		   String socketResponse = null;

		   // The loop stops at 0 when nothing more is available now, or at -1 when the peer has
		   // closed. In the -1 case, text read beforehand is still forwarded before the close
		   // handling below.
		   while ((channelReadByteBufLen = socketChannel.read(byteBuffer)) > 0) {
			   socketResponse = new String(byteBuffer.array(), 0, channelReadByteBufLen);

			   if (cmonLog.debugLevel >= CmonLog.DEBUG)
				   cmonLog.debugLog(className, "readDataFromSocket", "", "", "socketResponse = " + socketResponse);

			   responseBuilder.append(socketResponse);
			   byteBuffer.clear();
		   }

		   if (cmonLog.debugLevel >= CmonLog.DEBUG)
			   cmonLog.debugLog(className, "readDataFromSocket", "", "",
					   "Read byte buffer length = " + channelReadByteBufLen);

		   if (responseBuilder.length() > 0) {
			   if (responseBuilder.toString().lastIndexOf("\n") == -1) {
				   // No newline yet: the whole text is kept as this channel's partial.
				   socketChannelVsPartialDataMap.put(socketChannel, socketChannelVsPartialDataMap.getOrDefault(socketChannel, "") + responseBuilder.toString());
			   }
			   else if (!((responseBuilder.length() - 1) == responseBuilder.toString().lastIndexOf("\n"))) {

				   // Takes the text up to but excluding the last newline; earlier newlines stay
				   // inside the sent message.
				   String data = responseBuilder.toString().substring(0, responseBuilder.toString().lastIndexOf("\n"));

				   if (cmonLog.debugLevel >= CmonLog.DEBUG)
					   cmonLog.debugLog(className, "readDataFromSocket", "", "", "data = " + data);

				   String partialData = responseBuilder.toString().substring(responseBuilder.toString().lastIndexOf("\n") + 1, responseBuilder.length());

				   String finalData = socketChannelVsPartialDataMap.getOrDefault(socketChannel, "") + data;

				   cm_synthetic_mon_obj.getExecutor().sendOutput(finalData, false);
				   cm_synthetic_mon_obj.getChannelVSLastMsgMap().put(socketChannel, finalData);
				   socketChannelVsPartialDataMap.put(socketChannel, partialData);

			   }
			   else {

				   String partialData = socketChannelVsPartialDataMap.get(socketChannel);

				   if (partialData != null) {
					   String finalData = partialData + responseBuilder.toString();

					   if (cmonLog.debugLevel >= CmonLog.DEBUG)
						   cmonLog.debugLog(className, "readDataFromSocket", "", "",
								   "Partial data. going to send data = " + finalData);

					   cm_synthetic_mon_obj.getExecutor().sendOutput(finalData, false);
					   cm_synthetic_mon_obj.getChannelVSLastMsgMap().put(socketChannel, finalData);
					   socketChannelVsPartialDataMap.remove(socketChannel);
				   }
				   else {

					   if (cmonLog.debugLevel >= CmonLog.DEBUG)
						   cmonLog.debugLog(className, "readDataFromSocket", "", "",
								   "Not partial data. going to send data = " + responseBuilder.toString());

					   cm_synthetic_mon_obj.getExecutor().sendOutput(responseBuilder.toString(), false);
					   cm_synthetic_mon_obj.getChannelVSLastMsgMap().put(socketChannel, responseBuilder.toString());
				   }

			   }

		   }
		   // On end of stream, the key is cancelled and the partial dropped. The thrown
		   // IOException moves cleanup into the catch below, which also runs for real read errors.
		   if (channelReadByteBufLen == -1) {
			   selectedKey.cancel();
			   socketChannelVsPartialDataMap.remove(socketChannel);
			   throw new IOException("Connecetion from the CavMainGen may be closed." + socketChannel.socket().getLocalPort());
		   }

	   } catch (IOException ie) {

		   cmonLog.stackTraceLog(className, "readDataFromSocket", "", "",
				   "IOException occured = ", ie);

		   for (String monID : Utils.getKeySet(cm_synthetic_mon_obj.getMonIDvsChannelMap())) {

			   // Channels are matched by local port, not by object identity, so every monitor
			   // whose mapped channel shares this local port is ended.
			   if (cm_synthetic_mon_obj.getMonIDvsChannelMap().get(monID).socket().getLocalPort() == socketChannel.socket().getLocalPort()) {

				   if (cmonLog.debugLevel >= CmonLog.DEBUG)
					   cmonLog.debugLog(className, "readDataFromSocket", "", "",
							   "Mon Id = "
									   + monID
									   + ", MonId vs Channel map local port = "
									   + cm_synthetic_mon_obj.getMonIDvsChannelMap().get(monID).socket().getLocalPort()
									   + ",   Local socket channel port = "
									   + socketChannel.socket().getLocalPort());

				   cm_synthetic_mon_obj.getExecutor().endMonitor(monID);
			   }
		   }

		   try {
			   // Closed only after the monitors are ended; a failing close is only logged.
			   socketChannel.close();
		   } catch (IOException ce) {
			   cmonLog.stackTraceLog(className, "readDataFromSocket", "", "",
					   "IOException occured while closing channel = ", ce);
		   }
		   
	   } catch (Exception e) {
	     
	     cmonLog.stackTraceLog(className, "readDataFromSocket", "", "", "Exception occured = ", e);
	   }

   }
  
}
