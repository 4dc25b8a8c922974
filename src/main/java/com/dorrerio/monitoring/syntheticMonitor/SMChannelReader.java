/*
 * Reads text from non-blocking socket channels on a single selector thread and passes each
 * completed run of newline-ended text to the synthetic monitor's executor. registerChannel adds a
 * channel for reads, waking the selector first; run then loops forever, handing each readable key
 * to readDataFromSocket. Per channel, that method holds over an incomplete character in one map
 * and the text after the last newline in another until more data arrives. When a channel reaches
 * end of stream or a read fails, every monitor whose channel has the same local port is ended and
 * the channel is closed.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.monitoring.common.Utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;

public class SMChannelReader extends Thread{

  private String className = "SMChannelReader";
  private Selector selector;
  private ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
  private CharBuffer charBuffer = CharBuffer.allocate(1024);
  /**
   * The buffers and decoder are shared by all channels and used only from readDataFromSocket on
   * the run thread; malformed or unmappable bytes become replacement characters instead of raising
   * an error.
   */
  private CharsetDecoder decoder = Charset.defaultCharset().newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
  /**
   * Per channel, this holds the bytes of an incomplete character left at the end of the previous read.
   */
  ConcurrentHashMap<SocketChannel, byte[]> socketChannelVsPartialBytesMap = new ConcurrentHashMap<>();
  private cm_synthetic_monitor cm_synthetic_mon_obj;
  private CmonLog cmonLog;
  /**
   * Per channel, this holds the text after the last newline seen so far, waiting to be joined with
   * later data; it is removed once a read ends exactly on a newline.
   */
  ConcurrentHashMap<SocketChannel, String> socketChannelVsPartialDataMap = new ConcurrentHashMap<>();

  public SMChannelReader(cm_synthetic_monitor cm_synthetic_mon_obj) {
    this.cm_synthetic_mon_obj = cm_synthetic_mon_obj;
    cmonLog = cm_synthetic_mon_obj.getCmonLog();

    if(cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "SMChannelReader", "", "", "Constructor called.");
    }

    try{
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "SMChannelReader", "", "", "Going to open selector.");
      }
      // If opening fails, the error is only logged and selector stays null.
      selector = Selector.open();
      if(cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLogAlways(className, "SMChannelReader", "", "", "Selector opened successfully.");
      }
    }catch(IOException ioe){
      cmonLog.stackTraceLog(className, "SMChannelReader", "", "","Error occured while opening selector. Exception = ", ioe);
    }
  }

  @Override
  public void run() {

    while(true) {
      try{

        if(cmonLog.debugLevel >= CmonLog.TRACE) {
          cmonLog.debugLogAlways(className, "run", "", "", "Method called.");
        }

        //Get the selector channel which channel has data which can be read
        int selectedKeys = selector.select();

        if(cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLogAlways(className, "run", "", "", "Number of keys selected = " + selectedKeys);
        }

        // Zero keys comes from a wakeup, such as the one in registerChannel; the 5-second sleep
        // gives that register call time to finish before select() blocks again.
        if(selectedKeys == 0) {
          if(cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "run", "", "", "Number of keys selected is 0, so continuing again.");
          }

          Thread.sleep(5000);

          if(cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "run", "", "", "Thread wake up after sleeping for 5 seconds.");
          }

          continue;
        }

        //Get the selected selector key SocketChannel
        Set<SelectionKey> selectedKeyItr = selector.selectedKeys();
        Iterator<SelectionKey> iterator = selectedKeyItr.iterator();

        SelectionKey key;
        while(iterator.hasNext()) {
          key = iterator.next();
          if(key.isValid() && key.isReadable()) {

            if(cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "run", "", "", "Going to read data from GenCavMain.");
            }

            //Reading data from channel
            readDataFromSocket(key);
          }

          if(cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "run", "", "", "Removing selected key from selectedKeyItr.");
          }

          //Removing selected key
          iterator.remove();
        }
      }catch (Exception e) {
        // Exceptions are logged and the loop continues, so nothing here ends the thread.
        cmonLog.stackTraceLog(className, "run", "", "", "Exception occured = ", e);
      }
    }
  }

  public void registerChannel(SocketChannel socketChannel){
    try{
      if(cmonLog.debugLevel >= CmonLog.TRACE) {
        cmonLog.debugLogAlways(className, "registerChannel", "", "", "Method called. Going to register socketChannel to selector");
      }
      // register() synchronizes on the selector's key set and may block while a select() is in
      // progress, so the select() blocked in run is woken first. The channel must already be
      // non-blocking, or register throws and the error is only logged.
      selector.wakeup();

      if(cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "registerChannel", "", "", "Selector wakeup called.");
      }
      
      socketChannel.register(selector, SelectionKey.OP_READ);

      if(cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "registerChannel", "", "", "Socket channel register succeeded.");
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "registerChannel", "", "", "Exception occur while registering socket channel. Exception = ", e);
    }
  }

  private void readDataFromSocket(SelectionKey key) {

    int retValue;
    String socketResponse = "";
    SocketChannel channel = null;

    try {
      
      if(cmonLog.debugLevel >= CmonLog.TRACE) {
        cmonLog.debugLogAlways(className, "readDataFromSocket", "", "", "Method called.");
      }
      
      channel = (SocketChannel) key.channel();
      byteBuffer.clear();
      // Bytes of a character split by the previous read are put back at the front, so they decode
      // together with the new bytes.
      byte[] partialBytes = socketChannelVsPartialBytesMap.remove(channel);
      if(partialBytes != null) {
        byteBuffer.put(partialBytes);
      }
      StringBuilder result = new StringBuilder();

      // Drains the channel until read returns 0 (nothing more for now) or -1 (end of stream). The
      // bytes are decoded with the platform default charset; an incomplete character at the end is
      // kept for the next read.
      while((retValue = channel.read(byteBuffer)) > 0){

        // Decoding with endOfInput false, followed by compact, leaves the bytes of a trailing
        // incomplete character at the start of the buffer. For example, under a UTF-8 default, the
        // first two bytes of a three-byte character stay undecoded until the third arrives.
        byteBuffer.flip();
        charBuffer.clear();
        decoder.decode(byteBuffer, charBuffer, false);
        charBuffer.flip();
        socketResponse = charBuffer.toString();

        if(cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLogAlways(className, "readDataFromSocket", "", "", "socketResponse = " + socketResponse);
        }

        result.append(socketResponse);
        byteBuffer.compact();
      }

      // After the loop the buffer is in write mode, so flipping it exposes only the undecoded
      // leftover bytes, which are saved for this channel's next call.
      byteBuffer.flip();
      if(byteBuffer.hasRemaining()) {
        byte[] restBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(restBytes);
        socketChannelVsPartialBytesMap.put(channel, restBytes);
      }

      if(cmonLog.debugLevel >= CmonLog.DEBUG) {
        // retValue here is the last read's result, 0 or -1, not a byte count.
        cmonLog.debugLogAlways(className, "readDataFromSocket", "", "", "Read byte buffer length = " + retValue);
      }

      // The text is split at its last newline. Everything up to that point is sent, with any held
      // partial text in front, and the text sent is also recorded as the channel's last message in
      // the monitor's map.
      if(result.length() > 0) {

        if(result.toString().lastIndexOf("\n") == -1) {
          // No newline yet: the whole text is kept as this channel's partial.
          socketChannelVsPartialDataMap.put(channel, socketChannelVsPartialDataMap.getOrDefault(channel, "") + result.toString());
        }
        else if((result.length() - 1) == result.toString().lastIndexOf("\n")) {

          // When the read ends exactly on a newline, the held partial is prepended and the whole
          // text is sent, trailing newline included, leaving nothing held.
          String partialData = socketChannelVsPartialDataMap.get(channel);

          if(partialData != null) {

            String finalData = partialData + result.toString();

            if(cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "readDataFromSocket", "", "", "Partial data. going to send data = " + finalData);
            }

            cm_synthetic_mon_obj.getExecutor().sendOutput(finalData, false);
            cm_synthetic_mon_obj.getChannelVSLastMsgMap().put(channel, finalData);
            socketChannelVsPartialDataMap.remove(channel);

          } else {

            if(cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLogAlways(className, "readDataFromSocket", "", "", "Not partial data. going to send data = " + result.toString());
            }

            cm_synthetic_mon_obj.getExecutor().sendOutput(result.toString(), false);
            cm_synthetic_mon_obj.getChannelVSLastMsgMap().put(channel, result.toString());
          }

        } else {
          
          // Newline in the middle: for example, a held partial "ab" and a result "c\nd\nef" send
          // "abc\nd", dropping the last newline, and keep "ef" as the new partial.
          String data = result.toString().substring(0, result.toString().lastIndexOf("\n"));

          if(cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "readDataFromSocket", "", "", "data = " + data);
          }
 
          String partialData = result.toString().substring(result.toString().lastIndexOf("\n") + 1, result.length());

          //Adding its prev data
          String prevData = socketChannelVsPartialDataMap.get(channel);
          String finaldata = (prevData != null ? prevData : "") + data;

          cm_synthetic_mon_obj.getExecutor().sendOutput(finaldata, false);
          cm_synthetic_mon_obj.getChannelVSLastMsgMap().put(channel, finaldata);
          socketChannelVsPartialDataMap.put(channel, partialData);
        }
      }

      // At end of stream the key is cancelled and both held maps are dropped, so held partial text
      // is discarded unsent. The IOException thrown here goes to the handler below, which ends the
      // matching monitors and closes the channel.
      if(retValue == -1) {
        // deregister the channel from the selector
        key.cancel();
        socketChannelVsPartialDataMap.remove(channel);
        socketChannelVsPartialBytesMap.remove(channel);
        throw new IOException("Connecetion from the CavMainGen may be closed."+ channel.socket().getLocalPort());
      }
    } catch(IOException ex) {
      cmonLog.stackTraceLog(className, "readDataFromSocket","", "", "IOException occured = ", ex);

      // Monitors are matched to this channel by local port, not by channel identity, and
      // endMonitor is called for each match.
      for (String monId : Utils.getKeySet(cm_synthetic_mon_obj.getMonIDvsChannelMap())) {
        int monIDChannelLocalPort = ((SocketChannel) cm_synthetic_mon_obj.getMonIDvsChannelMap().get(monId)).socket().getLocalPort();

        if(monIDChannelLocalPort == channel.socket().getLocalPort()) {

          if(cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLogAlways(className, "readDataFromSocket","", "", "Mon Id = " + monId + ", MonId vs Channel map local port = " + ((SocketChannel) cm_synthetic_mon_obj.getMonIDvsChannelMap().get(monId)).socket().getLocalPort() + ",   Local socket channel port = " + channel.socket().getLocalPort());
          }

          cm_synthetic_mon_obj.getExecutor().endMonitor(monId);
        }
      }

      try {
        // Closing the channel also cancels its remaining selection keys.
        channel.close();
      } catch(IOException ce) {
        cmonLog.stackTraceLog(className, "readDataFromSocket","", "", "IOException occured while closing channel = ", ce);
      }
      
    } catch(Exception exception) {
      // Other exceptions are only logged; no monitors are ended and the channel is not closed.
      cmonLog.stackTraceLog(className, "readDataFromSocket","", "", "Exception occured = ", exception);
    }
  }
}
