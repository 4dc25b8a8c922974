/*
 * Worker body that drains a shared queue of received statsd packets and parses each buffer in
 * place. run blocks on the queue, marks the thread busy, and calls dataRead. dataRead splits the
 * packet into newline-separated records of the form name:value|type and hashes the name while
 * scanning. It passes each complete record to the inherited lookupAndUpdateStructure. One
 * CavString is reused for every record, so it holds only the current record's offsets and must be
 * reset between records.
 */
package com.dorrerio.cavmon.cavstatsd.inbuilt_statsd;

import com.dorrerio.cavmon.cavstatsd.common.CavStatsdProducer;
import com.dorrerio.cavmon.cavstatsd.common.CavString;
import com.dorrerio.cavmon.cavstatsd.common.Datatype;
import com.dorrerio.cavmon.cavstatsd.common.TaskHandlerIntf;
import com.dorrerio.cavmon.cavstatsd.common.ThreadPoolInitializer;

import java.util.concurrent.BlockingQueue;

import monitor.common.CmonLog;

public class CavStatsdProducerInt extends CavStatsdProducer {
  //Store the Object of Task Queue
  BlockingQueue<TaskHandlerIntf> taskQueue = null;
  /**
   * Offsets of the record being scanned: a start offset of 0 means no ':' has been seen yet, and
   * an end offset of 0 means no '|' has been seen yet.
   */
  CavString cavStringObj = null;
  //Store the object of CmonLog
  CmonLog cmonLog = null;
  private String className = "CavStatsdProducerInt";
  ThreadPoolInitializer threadPoolInitializer = null;

  public CavStatsdProducerInt(BlockingQueue<TaskHandlerIntf> taskQueue, ThreadPoolInitializer threadPoolInitializer, CmonLog cmonLog) {
    this.cmonLog = cmonLog;
    this.taskQueue = taskQueue;
    this.threadPoolInitializer = threadPoolInitializer;
    cavStringObj = new CavString();
    cmonLog.debugLogAlways(className, "CavStatsdProducerInt", "", "", "Constructor calling.....");
  }

  /**
   * Walks data[0..length) once, using the CavString offsets as state: name bytes until ':', value
   * bytes until '|', then one type byte. For "a.b:5|c\n", the name starts at 0, and ':' at 3 sets
   * the start offset to 4. Then '|' at 5 sets the end offset to 5, and 'c' at 6 gives COUNT with a
   * name length of 4-1-0 = 3.
   */
  public void dataRead(byte[] data, int length) {
    // Record the time when parsing starts
    long timeStart = System.currentTimeMillis();
    if (cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "dataRead", "", "", "Method called.");
    }
    if (cmonLog.debugLevel > CmonLog.DEBUG) {
      cmonLog.debugLogAlways(className, "dataRead", "", "", "Received data = " + new String(data, 0, length) + "$$$");
    }
    int hashcodelimit = 0;
    int hashcodeleveltwo = 0;
    int position = 0;
    int startoff = 0;
    int hashcodeFordatatype = 0;
    Datatype datatype = Datatype.NOTFOUND;
    resetCavString(cavStringObj);
    // data is null then return it to the calling method
    if (data == null) {
      return;
    }
    // condition to parse the buffer until it reached its end limit
    while (position < length) {
      // if there is a newline character then it will reset the buffer state
      if (data[position] == '\n') {
          // A newline ends a record, so all per-record state returns to its start values even when
          // the record was incomplete.
          resetCavString(cavStringObj);
          hashcodeleveltwo = 0;
          startoff = 0;
          hashcodelimit = 0;
          hashcodeFordatatype = 0;
          datatype = Datatype.NOTFOUND;
        position++;
        continue;
      } else if (data[position] == '|') {
        cavStringObj.setEndDataOff(position);
        position++;
        continue;
      } else if (cavStringObj.getStartDataoff() != 0 && cavStringObj.getEndDataOff() == 0) {
        position++;
        continue;
      } else if (data[position] == ':') {
        position++;
        // The value starts one past ':', so a set start offset is never 0, which lets 0 stand for
        // unset.
        cavStringObj.setStartDataoff(position);
        continue;
      } else if (cavStringObj.getStartDataoff() == 0) {
        // metric name: remember its start and compute two hash codes over it
        if (hashcodeFordatatype == 0) {
          startoff = position;
          hashcodeFordatatype = 1;
        }
        // Two polynomial hashes over the name bytes, with multipliers 31 and 43; int overflow
        // simply wraps.
        hashcodelimit = hashcodelimit * 31 + data[position];
        hashcodeleveltwo = hashcodeleveltwo * 43 + data[position];
        position++;
        continue;
      } else if (cavStringObj.getEndDataOff() != 0) {
        if (data[position] == 'c') {
          datatype = Datatype.COUNT;
        } else if (data[position] == 'g') {
          datatype = Datatype.GAUGE;
        } else if (data[position] == 'h') {
          datatype = Datatype.TIMERS;
        } else if (data[position] == 'm') {
          // advancing the buffer index
          position++;
          // If the byte after 'm' is not 's', position is restored so the invalid path steps just
          // past the 'm'; on "ms" the trailing position++ skips the 's'.
          if (position < length && data[position] == 's') {
            datatype = Datatype.TIMING;
          } else {
            position--;
            datatype = Datatype.INVALIDDATATYPE;
          }
        } else {
          datatype = Datatype.INVALIDDATATYPE;
        }

        // condition to check data type for next data
        if (datatype == Datatype.INVALIDDATATYPE) {
          position++;
          continue;
        }
        cavStringObj.setHashcode(hashcodelimit);
        cavStringObj.setHashcodeLevel2(hashcodeleveltwo);
        cavStringObj.setDataType(datatype);
        // The name length is the ':' position minus the name start, because the start offset sits
        // one past ':'.
        lookupAndUpdateStructure(cavStringObj, data, startoff, cavStringObj.getStartDataoff() - 1 - startoff);
        resetCavString(cavStringObj);
        // Resetting all the values to its default value
          hashcodeleveltwo = 0;
          startoff = 0;
          hashcodelimit = 0;
          hashcodeFordatatype = 0;
          datatype = Datatype.NOTFOUND;
      }
      position++;
    }
    long timeEnd = System.currentTimeMillis() - timeStart;
    if (cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "runOnce", "", "", "time taken to process a packet having Size (in bytes) =   " + length + " is " + timeEnd + " ms.");
    }
  }

  @Override
  public void run() {
    TaskHandlerIntf task = null;
    while (true) {
      try {
        isThreadfree = true;
        task = taskQueue.take();
        isThreadfree = false;
        dataRead(task.getBuffer(), task.getPacketLength());
        if (cmonLog.debugLevel > CmonLog.DEBUG) {
          cmonLog.debugLogAlways(className, "run", "", "", Thread.currentThread().getName() + " has taken task.");
        }
        // Exit path: once shutdown has begun and nothing is queued, the thread interrupts itself
        // so the sleep throws InterruptedException, which the catch turns into a break.
        if (threadPoolInitializer.isPoolShutDownInitiated() && taskQueue.size() == 0) {
          Thread.currentThread().interrupt();
          Thread.sleep(1);
        }
      } catch (Exception ex) {
        cmonLog.debugLogAlways(className, "run", "", "", Thread.currentThread().getName() + " has been STOPPED.");
        cmonLog.stackTraceLog(className, "run", "", "", "Exception Occurred :", ex);
        break;
      }
    }
  }
}
