package com.dorrerio.monitoring.agent.registration;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import monitor.common.CmonLog;

public class MonitorDataContainer
{
  public String className = "MonitorDataContainer" ;
  
  /**
   * This class sets NIOState only to BUF_FULL and ACTIVE; it starts at INIT.
   */
  public final static int NIO_STATE_INIT = 0 ;
  public final static int NIO_STATE_ACTIVE = 1 ;
  public final static int NIO_STATE_BUF_FULL = 2 ;
  public final static int NIO_STATE_CON_FAIL = 3 ;

  //-----------------------------------------------------------------------------------
  // class global data members
  public int  NIOState = NIO_STATE_INIT ;
  
  /**
   * Pool sizing: buffers are added minBuffers at a time up to maxBuffers. After a full state,
   * writing resumes once resumeBuffFreePct percent of curBuffers are free.
   */
  public int minBuffers = 2;
  public int maxBuffers = 16;
  public int dataBufferSize = 1024 * 256 ;
  public int resumeBuffFreePct = 25 ;
  public int allocAfterFailure = 0 ;

  public Charset charset = Charset.forName("UTF-8");
  public CharsetEncoder encoder = charset.newEncoder();
  public CharsetDecoder decoder = charset.newDecoder();

  public ByteBuffer writeByffer = null;  ///< current buffer to which all incoming BCI Data is written
  public ByteBuffer readBuffer = null;   ///< current buffer from which data is taken out and sent to the ND Collector

  /**
   * Every allocated buffer sits in exactly one list. writeList holds free buffers, with the
   * current write buffer at index 0. readList holds filled buffers in the order they are sent,
   * with readBuffer at index 0.
   */
  private ArrayList<ByteBuffer> writeList = new ArrayList<ByteBuffer>();
  private ArrayList<ByteBuffer> readList = new ArrayList<ByteBuffer>();

  /**
   * curBuffers only grows; buffers are never released, only moved between the two lists.
   */
  public int curBuffers = 0;            //< total number of write and read in-use buffers
  public boolean noPrevAllocFailure = true;
  
  private int numberofAllocateBuffers = 0 ;
  private long totalSentToNDCBytes = 0 ;     // the total number of bytes of monitor data which are sent to the NDCollector
  public int discardCount = 0 ;
  public int bytesPending  = 0 ;
  
  // Object for the parent DataConnectionManager of this obj.
  private DataConnectionManager dataConnectionManager = null ;
  private CmonLog cmonLog = null;
  private String testRun = "NA";
  private long partitionId;
  private long dataConnhbInterval;
  private NDCServerInfo ndcServerInfo = null;
  
  public MonitorDataContainer(DataConnectionManager dataConnectionManager, CmonLog cmonLog, NDCServerInfo ndcServerInfo, String testRun, long partitionId, long dataConnhbInterval)
  {
    this.dataConnectionManager = dataConnectionManager ;
    this.cmonLog = cmonLog;
    this.testRun = testRun;
    this.ndcServerInfo = ndcServerInfo;
    this.partitionId = partitionId;
    this.dataConnhbInterval = dataConnhbInterval;
    // Must run last, because allocation logs through cmonLog and ndcServerInfo, which are set
    // above.
    allocateBuffersOnInit();
  }
  
  /**
   * \brief Method to fetch value of NIOState
   */
  public int getNIOState()
  {
    return NIOState;
  }
  
  /**
   * \brief Method to fetch the reference of  DataConnectionManager instance
   */
  public DataConnectionManager getDataConnectionManager()
  {
    return dataConnectionManager ;
  }
  
  /**
   * Stores len bytes from the array for later sending. Returns 0 when the data is stored or the
   * input is null or empty, a negative code from addDataInSendBuffer when the data is dropped, and
   * -1 on an exception. A failed store first tries to grow the pool once and then retries.
   */
  public int dumpData(byte [] bytes, int len)
  {
    cmonLog.debugLog(className, "dumpData", "", "", "method called. Data Size = " + len + ", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" );  
    int ret;
    
    try
    {
      if((bytes  == null) || (len == 0))
      {
        cmonLog.errorLog(className, "dumpData", "", "", "Data Size is null or 0, Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" ); 
        return 0;
      }
      
      cmonLog.debugLog(className, "dumpData", "", "", "Data = " + new String(bytes, 0, len) + ", len = " + len + "Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" ); 
     
      if ((ret = addDataInSendBuffer(bytes, len)) < 0) {
       
        // Throttles the warning to the first counted discard and every 10000th after it (counts 1,
        // 10001, ...).
        if((discardCount % 10000)==1)
        {
          cmonLog.debugLogAlways(className, "dumpData", "", "", "Warning - No space left in buffer for sending data to NDCollector Before Allocating Buffer. Return = "
                       + ret
                       + ". writeListSize = "
                       + writeList.size()
                       + ", readListSize = "
                       + readList.size() + "Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
      
        }
        
        // The retry happens only if at least one new buffer was allocated; otherwise the first
        // failure code is returned.
        if (allocateBuffers())
        {
          if ((ret = addDataInSendBuffer(bytes, len)) < 0)
          {
            if((discardCount % 10000)==1)
            {
              cmonLog.debugLogAlways(className, "dumpData", "", "", "Warning - No space left in buffer for sending data to NDCollector After Allocating Buffer. Return = " + ret + 
                          "."
                  + " writeListSize = "
                  + writeList.size()
                  + ", readListSize = "
                  + readList.size() + "Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
            }
          }
        }
        // If the last write failed, the NIO buffer is full, hence change status to buffer full.
        if (ret < 0 && (NIOState != NIO_STATE_BUF_FULL))
        {
          cmonLog.debugLogAlways(className, "dumpData", "", "", "No space left in buffer for sending data to NDCollector."
                 + " Changing NIO state to buffer full state" +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
          // Set once per full period; moveToWriteList sets the state back to active after enough
          // buffers are freed.
          NIOState = NIO_STATE_BUF_FULL;
        }
        return ret;
      }  
      cmonLog.debugLog(className, "dumpData", "", "", "Data = " + new String(bytes, 0, len) + ", written in write list. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" ); 
      return 0;
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "dumpData", "", "", "Caught exception in adding monitor data in write buffer. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]", ex);
      return -1;
    }
  }
  

    // -------------------------------------------------------------------------------
  /**
   * \brief write the bytes into the write buffer, return a negative value if the
   * data could not be stored
   */
  private synchronized int addDataInSendBuffer(byte[] bytes, int len)
  {
    int remaining;
    int send1 = 0, send2 = 0;

    try {
      if (null == writeByffer) {
        cmonLog.debugLogAlways(className, "addDataInSendBuffer", "", "", " Bytes to Write=" + len + ", but current write buffer is null. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
        // No current write buffer means every buffer is queued. The result is -99 when nothing is
        // queued for reading either, otherwise -2. Either way the data is dropped and counted as a
        // discard.
        discardCount++;
        if (null == readBuffer)
        {
          return  -99;
        }
       return (-2);
      }
      
      if (len <= writeByffer.remaining())
      {
        writeByffer.put(bytes, 0, len);
        bytesPending += len;
        // A buffer filled exactly is queued at once rather than on the next write.
        if (writeByffer.remaining() == 0)
        {
          moveToReadList();
        }
        return 0;
      } 
      else if (writeList.size() > 1)    // We want not to take the last buffer in the list as the Free List only if the current buffer is full.
      {
     // There are at least 2 buffers in writeList
        if (len - writeByffer.remaining() > writeList.get(1).remaining())
        {
          return -3;
        }
        bytesPending += len;
        // Split path: the tail of the current buffer is filled, that buffer is queued for sending,
        // and the rest goes into the next free buffer. Example: with 100 bytes left and len 300,
        // 100 bytes go here and 200 go into the next buffer. This branch needs at least two write
        // buffers, so one is still current after the move.
        remaining = writeByffer.remaining();
        writeByffer.put(bytes, 0, remaining);
        moveToReadList();
        send1 = remaining;
        send2 = len - send1;
        if (send2 <= (writeByffer.remaining()))
        {
          writeByffer.put(bytes, send1, send2);
          return 0;
        } 
        else
        {
          // The first part is already queued, so only the unstored tail is taken back out of
          // bytesPending. -3 is returned without counting a discard. The check above returns
          // before anything is stored when len is larger than the spare room plus one buffer.
          bytesPending -= send2;
          return -3;
        }
      } 
      else
      {
        // Only one free buffer is left and the data does not fit, so that buffer stays current and
        // the data is dropped.
        discardCount++;
        
        return -1;
      }
    } 
    catch (Exception e) 
    {
        cmonLog.stackTraceLog(className, "addDataInSendBuffer", "", "", "Caught exception in append monitor data into buffer. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]", e);
        logBufferInfoAtErrorLog(writeByffer, "Buffer info at the time of exception");
        
        return -9;
    }
  }

  /**
   *\brief Method to flush data till some interval
   */
  private void flushData()
  {
    cmonLog.debugLog(className, "flushData", "", "", "Flusing data if any..." +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
  
    // check if some data is unsent in the write Buffer
    movePartialToReadList();

    int i;
    int sendFlag;
    // Stops at the first result that is not positive; only a positive result waits 100 ms and
    // tries again.
    for (i = 0; i < 100; i++) // flush data for up to 10 seconds
    {
      sendFlag = sendDataToNDC();
      if (sendFlag > 0) {
        try 
        {
          Thread.sleep(100);
        } catch (InterruptedException e) 
        {
        }
      } else {
        break;
      }
    }
    
    if( i == 100 )
    {
       cmonLog.debugLog(className, "flushData", "", "", "Flusing of BCI data is not complete in " + (i*100)/1000 + "seconds" +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
    }
    else
    {
      cmonLog.debugLog(className, "flushData", "", "", "Flusing of BCI data is complete in " + ((i + 1)*100)/1000 + "seconds" +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]"); 
    }
  }

    // -------------------------------------------------------------------------------
  /**
   * \brief Prepare a string presentation of the ByteBuffer and return it without
   * disturbing its flip position
   */

  private String getBufferInfo(ByteBuffer bb)
  {
    if (bb == null)
    {
      return "Buffer is null";
    } 
    else
    {
      String temp = "ClassVariables :BufferInfo: bufferPosition: "
      		+ bb.position() + ", limit: " + bb.limit()
              + ", remaining: " + bb.remaining()
              + ", totalSentToNDCBytes = "
              + totalSentToNDCBytes + ", PendingBytes = "
              + bytesPending;

      return temp;
    }
  }

  // -------------------------------------------------------------------------------
  /**
   * \brief Log buffer attributes with a given message
   */
  private void logBufferInfoAtErrorLog(ByteBuffer bb, String message)
  {
    String temp = "Message : " + message + ", " + getBufferInfo(bb);
    cmonLog.debugLogAlways(className, "logBufferInfoAtErrorLog", "", "", temp +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
  }

  // -------------------------------------------------------------------------------
  /**
   * \brief Scan through all the read buffers, send to NDC, move them to write list
   * if a buffer is completely written. Sends a data heartbeat when there is no data.
   * return value: 0 - no more data to write; -2 - NDC write failure;
   * -5 - test not running
   */

  public int sendDataToNDC()
  {

    long currMillis;
    try
    {
      // Drains queued buffers one after another until none is left or a send fails. Each pass
      // empties readBuffer and returns it to the free list.
      while (true)
      {
        // May promote a partly filled write buffer, so data does not wait for a buffer to fill.
        if (!isAvailableReadBuffer())
        // if NDCollectorBB is empty this function will try to make a NDCollectorBB from write buffers
        {
          //If there is no monitor data and last heart beat timestamp exceeds the heartbeat interval,
          //we should send heart beat message.
          cmonLog.debugLog(className, "sendDataToNDC", "", "", "No monitor data available to send. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
          currMillis = System.currentTimeMillis();
          cmonLog.debugLog(className, "sendDataToNDC", "", "", "Last Data Heartbeat Timestamp = " + dataConnectionManager.getLastHeartBeatTS() + ", Current TimeStamp = " + currMillis + ". Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" ); 
          // A heartbeat goes out only when there is no data to send and the interval has passed
          // since the last one.
          if ((currMillis - dataConnectionManager.getLastHeartBeatTS()) > dataConnhbInterval)
          {
            cmonLog.debugLogAlways(className, "sendDataToNDC", "", "", "Sending data hearbeat message. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
                  
            byte ret = dataConnectionManager.sendDataHeartBeatMessage();
            
            if (ret == -2)
            {
              cmonLog.debugLogAlways(className, "sendDataToNDC", "", "", "Hearbeat is not sent to NDC[" + ndcServerInfo.getActiveNDCAddress() + "] for Test Run = " + testRun + ", Partition Id = " + partitionId);
              return -2;
            }
            
            //If Test is not running
            if(ret == -5)
            {
              cmonLog.debugLogAlways(className, "sendDataToNDC", "", "", "Hearbeat is not sent to NDC due to test not running[" + ndcServerInfo.getActiveNDCAddress() + "] for Test Run = " + testRun + ", Partition Id = " + partitionId);
              return -5;  
            }
            
            //If connection is broken
            if(ret == -1)
            {
              cmonLog.debugLogAlways(className, "sendDataToNDC", "", "", "Hearbeat is not sent to NDC due to break connection [" + ndcServerInfo.getActiveNDCAddress() + "] for Test Run = " + testRun + ", Partition Id = " + partitionId);
            }
            
            // The timestamp advances even when the connection is reported broken (-1), so the next
            // attempt waits a full interval.
            dataConnectionManager.setLastHeartBeatTS(currMillis);
          }
          
          return 0;// no more data, so return
        }
        while (readBuffer.remaining() > 0)
// write whole contents of NDCollectorBB to NDC, or
// if it does not succeed then return
        {
          cmonLog.debugLog(className, "sendDataToNDC", "", "", "Sending Data to ND Controller of size = " + readBuffer.remaining() + ", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" );
                 
          int len = readBuffer.remaining();
          // The whole remaining content is copied by a single get and consumed only after the send
          // succeeds, so each buffer is sent in one call.
          byte [] bytes = new byte[readBuffer.remaining()];
          readBuffer.duplicate().get(bytes);
          byte ret = dataConnectionManager.sendDataToNDC(bytes, bytes.length);

          if (ret == -2) // Connection failure
          {
            cmonLog.debugLogAlways(className, "sendDataToNDC", "", "", "Changing state to connection fail state" +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]"); 
              
            return -2;
          }
          
          // Test is not running
          if(ret == -5)
          {
            cmonLog.debugLogAlways(className, "sendDataToNDC", "", "", "Changing state of connection to test not running" +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]"); 
            
            return -5;    
          }
          
          // Any result other than -2 or -5 counts the bytes as sent and reduces bytesPending.
          cmonLog.debugLog(className, "sendDataToNDC", "", "", "Number of bytes written = " + len + ", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" ); 
          
          totalSentToNDCBytes += len;
          readBuffer.position(readBuffer.limit());
          synchronized (this)
          {
            bytesPending -= len;
          }
        }
        
       // Shifting of read buffer to write buffer
       moveToWriteList();
      }

    }

    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "sendDataToNDC", "", "", "Caught exception sending data to NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" +", Test Run = " + testRun + ", Partiton Id = " + partitionId, e);
      
      logBufferInfoAtErrorLog(readBuffer, "Exception sending data to ND Collector" + e + "\n");
      return -2;
    }
      
    
  }

  // -------------------------------------------------------------------------------------
  /**
   * Make a read buffer from the current writeByffer if partial 
   */
  private void movePartialToReadList()
  {
    cmonLog.debugLog(className, "movePartialToReadList", "", "", "method called. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
    // Only a buffer holding at least one byte is queued; an empty current buffer stays in place.
    if (null != (writeByffer) && (writeByffer.position() > 0))
    {
      moveToReadList(); // make current writeByffer as a read buffer if partially filled
    }
  }

  // -------------------------------------------------------------------------------------
  /**
   * Move the current write buffer from the write list to the read list.
   * 
   * @return true if a new write buffer is available after the move, false
   * otherwise
   */
  private synchronized boolean moveToReadList()
  {
    cmonLog.debugLog(className, "moveToReadList", "", "", "method called. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [ " + ndcServerInfo.getActiveNDCAddress() + "]");
    
    int readListSize = readList.size();
    int writeListSize = writeList.size();
    cmonLog.debugLog(className, "moveToReadList", "", "", "writeListSize = "
          + writeListSize + ", readListSize = " + readListSize +" Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [ " + ndcServerInfo.getActiveNDCAddress() + "]");
    if (writeListSize == 0)
    {
      return false; // if no writeList buffer is available, wait for ND Collector to release a buffer, and return
    }
    // flip() sets the limit to the bytes written and the position to zero, so the reader sends
    // exactly what was stored.
    writeByffer.flip();
    readList.add( readListSize, writeByffer); // add current writeByffer into
    // the readList and remove it from the write list
    writeList.remove(0);
    
    writeListSize = writeList.size();
    
    // The read side only takes this buffer when nothing else is being sent, so buffers leave in
    // the order they were filled.
    if( readBuffer == null )
    {
        readBuffer = readList.get(0);
    }
    
    // With no free buffer left the write side has no current buffer, and writes are refused until
    // moveToWriteList hands one back.
    if (writeListSize == 0)
    {
      writeByffer = null;
      return false;
    }
    writeByffer = writeList.get(0); // make current write buffer from the first entry in the write list

    cmonLog.debugLog(className, "moveToReadList", "", "", "readListSize = " + readListSize + "  writeListSize " + writeListSize +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
    return true;
  }

  // -------------------------------------------------------------------------------------
  /**
   * Move the first read buffer back to the write list.
   * 
   * @return true if the move is successful, false if the read list is empty
   */
  private synchronized boolean moveToWriteList()
  {
    cmonLog.debugLog(className, "moveToWriteList", "", "", "method called" +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
    
    int readListSize = readList.size();
    int writeListSize = writeList.size();
    
    cmonLog.debugLog(className, "moveToWriteList", "", "", "readListSize = "
          + readListSize + ", writeListSize = " + writeListSize +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
    
    if (readListSize > 0)
    {
      ByteBuffer readyToMoveBuffer ;
      
      // The drained head buffer is cleared and appended, so it becomes writable again at the back
      // of the free list.
      readyToMoveBuffer = (ByteBuffer) readList.remove(0);
      readyToMoveBuffer.clear();
      
      writeList.add(writeListSize, readyToMoveBuffer);
      
      if (readList.size() > 0)
      {
        readBuffer = readList.get(0);
      } 
      else
      {
        readBuffer = null;
      }
      
      // Restores a current write buffer if every buffer had been queued for sending.
      if( writeByffer == null )
      {
        writeByffer = writeList.get(0);
      }      
      
      cmonLog.debugLog(className, "moveToWriteList", "", "", "move to read list: readListSize = " + readListSize + "  writeListSize " + writeListSize +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
      
      if (NIOState == NIO_STATE_BUF_FULL)
      {
        // Integer arithmetic: with 25% and 16 buffers, writing resumes once 4 are free. With the
        // initial 2 buffers the threshold is 0, so the first returned buffer resumes it.
        if( writeList.size() >= (resumeBuffFreePct * curBuffers /100))
        {
          cmonLog.debugLog(className, "moveToWriteList", "", "", "Free buffer count reached the resume percentage (" +
                            resumeBuffFreePct +
                            "%). Setting state to active.  current buffers = " +
                            curBuffers +
                            ", readListSize (InUse Buffer Count) = " + readList.size() + 
                            "  writeListSize (Free Buffer Count) = " +  writeList.size() +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
          
          NIOState = NIO_STATE_ACTIVE;
        }
      }
      
      return true;
    }
    else
    {
      readBuffer = null;
      return false; // if empty readList, return
    }
    
  }

  // -------------------------------------------------------------------------------------
  /**
   * Returns true if there is a available read active buffer to be written to
   * NDC.
   */
  private boolean isAvailableReadBuffer()
  {
    cmonLog.debugLog(className, "isAvailableReadBuffer", "", "", "method called. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
    if (readBuffer == null)
    {
      cmonLog.debugLog(className, "isAvailableReadBuffer", "", "", " dataDispatcherName :- isAvailableReadBuffer(): Method starts. NDCollectorBB is null. Going to move partial to read list if any" );
      movePartialToReadList(); // make a NDCollectorBB from the writeByffer if
      // possible
      if (readBuffer == null)
      {
        return false;
      }
    }
    cmonLog.debugLog(className, "isAvailableReadBuffer", "", "", "NDCollectorBB is not null");
    return true;
  }

  // -------------------------------------------------------------------------------
  /**
   * \brief Allocate the initial buffers, then reset all buffers into the write
   * list
   */
  private void allocateBuffersOnInit()
  {
    cmonLog.debugLog(className, "allocateBuffersOnInit", "", "", "method callled. Test Run = " + testRun + ", Partiton Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");
    
    if (curBuffers < 100)
    {
      // At construction curBuffers is 0, so this allocates up to minBuffers buffers (2 by
      // default).
      allocateBuffers();
    }
    freeAllBuffers();
  }

  /**
   * Returns every queued buffer to the end of the free list and clears all of them, so unsent data
   * is dropped. The first buffer becomes the current write buffer and nothing is left to read.
   */
  public void freeAllBuffers()
  {
    cmonLog.debugLog(className, "freeAllBuffers", "", "", "method callled. Test Run = " + testRun + ", Partiton Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]"); 
    ByteBuffer bb;
    
    if( readList.size() > 0 )
    {
        Iterator i = readList.iterator();
        while ( i.hasNext() )
        {      
            bb = (ByteBuffer) i.next();
            writeList.add( writeList.size() , bb );  // add to the end
            i.remove();
        }
    }
    
    if (writeList.size() > 0)
    {
     for( ByteBuffer b : writeList )
     {
       b.clear();
     }
    }
    
    if( writeList.size() > 0 )
    {
        writeByffer = writeList.get(0);
    }
    else
    {
        writeByffer = null;
    }    
    
    readBuffer = null;
    
  }

  /**  \brief Utility method that checks if it is ok to allocate (allocAfterFailure
   *    and noPrevAllocFailure flags), then calculates whether minBuffers number of
   *    buffers can be allocated before maxBuffers crossing, calls allocate() utility
   *    function to create buffers, and adds them to writeList.
   *    Sets writeByffer to the first buffer in writeList if it is null
   *
   *  \return  true if any buffer was allocated, false otherwise
   */
  private synchronized boolean allocateBuffers()
  {
    boolean isAllocated = false;
    ByteBuffer newBB;
    int numNewBB;

    // After a failed allocation, further growth is refused unless allocAfterFailure is non-zero. A
    // later success in the same loop sets the flag back to true.
    if (!noPrevAllocFailure && allocAfterFailure == 0)
    {
      return false; // previous allocation failed and allocation after failure is not enabled
    }
    
    // Grows by minBuffers at a time but never past maxBuffers. Example: 15 in use, a step of 2 and
    // a cap of 16 give one new buffer; 16 in use gives none.
    if ((curBuffers + minBuffers) <= maxBuffers)
    {
      numNewBB = minBuffers;
    } 
    else
    {
      numNewBB = maxBuffers - curBuffers;
      if (numNewBB <= 0)
      {
        return false;
      }
    }

    for (int i = 0; i < numNewBB; ++i)
    {
      newBB = allocate();
      if (newBB == null)
      {
        cmonLog.debugLog(className, "allocateBuffers", "", "", "Unable to allocate remaining buffer due to no more memory available" +i +", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]"); 
        noPrevAllocFailure = false;
      } 
      else
      {
        isAllocated = true;
        noPrevAllocFailure = true;
        curBuffers++;
        writeList.add(newBB);
      }
    }

    cmonLog.debugLog(className, "allocateBuffers", "", "", "readListSize = " + readList.size() +
          ",  writeListSize " + writeList.size() + 
          ", currBuffers = " + curBuffers + 
          ", minBuffers= " + minBuffers + 
          ", maxBuffers = " + maxBuffers + ", Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]");      

    if(writeByffer == null && writeList.size() > 0 )
    {
        writeByffer = writeList.get(0);
    }
    
    return isAllocated;
  }

  @Override
  public String toString()
  {
    return "Status: "
        + " MonitorDataContainer = " + NIOState
        + ", writeList size = "
        + writeList.size()
        + ", readList size = " + readList.size()
        + ", totalSentToNDCBytes  = "
        + totalSentToNDCBytes
        + ", discardCount = "
        + discardCount
        + ", bytesPending = "
        + bytesPending
        + ", numberofAllocateBuffers = "
        + numberofAllocateBuffers
        + ", currBuffers = " + curBuffers
        + ", minBuffers = " + minBuffers
        + ", maxBuffers = " + maxBuffers
        + ", AllocateAfterFailure = " + allocAfterFailure;
  }

  private ByteBuffer allocate()
  {
    try
    {
      ByteBuffer newBB;
      // Each buffer is direct (off-heap) and dataBufferSize long, 256 KB by default, so the
      // default cap of 16 buffers holds 4 MB.
      newBB = ByteBuffer.allocateDirect(dataBufferSize);
      newBB.clear();
      numberofAllocateBuffers++;
      return newBB;
    } catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "allocate", "", "", "caught exception in allocating buffer", e);
      return null;
    }
  }
  
  private ByteBuffer stringToBB(String str)
  {
    try 
    {
      return encoder.encode(CharBuffer.wrap(str));
    }
    catch (Exception e) 
    {
      cmonLog.stackTraceLog(className, "stringToBB", "", "", "caught exception in allocating buffer", e);
      return null;
    }
  }

  public String ByteBufferToString(ByteBuffer buffer)
  {
    String data = "";
    try {
      // decode() advances the position, so it is put back to leave the caller's buffer unchanged.
      // Any decode error yields an empty string.
      int old_position = buffer.position();
      data = decoder.decode(buffer).toString();
      // reset buffer's position to its original so it is not altered:
      buffer.position(old_position);
      return data;
    } catch (Exception e) {
      return "";
    }
  }
  
  public boolean stopMonitorDataContainer()
  {
    cmonLog.debugLogAlways(className, "stopMonitorDataContainer", "", "", "method called. Test Run = " + testRun + ", Partition Id = " + partitionId + ", NDC [" + ndcServerInfo.getActiveNDCAddress() + "]" );

    // This method flushes the unflushed monitor data
    flushData();
    // Flushing must come first, because freeAllBuffers clears every buffer and drops whatever is
    // still queued.
    freeAllBuffers();

    return true;
  }

}
