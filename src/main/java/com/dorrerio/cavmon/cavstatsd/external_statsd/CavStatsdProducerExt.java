package com.dorrerio.cavmon.cavstatsd.external_statsd;

import com.dorrerio.cavmon.cavstatsd.common.CavStatsdProducer;
import com.dorrerio.cavmon.cavstatsd.common.CavString;
import com.dorrerio.cavmon.cavstatsd.common.Datatype;
import com.dorrerio.cavmon.cavstatsd.common.TaskHandlerIntf;
import com.dorrerio.cavmon.cavstatsd.common.ThreadPoolInitializer;

import java.util.concurrent.BlockingQueue;

import monitor.common.CmonLog;

/**
 * Pool thread that parses newline-separated records shaped like type.name|data|... from a received
 * buffer. The type word (timers, count, gauge) is matched first. For timers, the part after the
 * last dot before the first pipe is a subtype and is kept out of the name hash.
 */
public class CavStatsdProducerExt extends CavStatsdProducer {

  BlockingQueue<TaskHandlerIntf> taskQueue = null;
  CmonLog cmonLog = null;
  CavString cavStringObj = null;
  DataTypeFSM fsm = null;
  DataTypeFSM.FSMDataTypeStatePreserver datatypefsmObj = null;
  DataTypeFSM.FSMDataTypeStatePreserver timerSubTypefsmObj = null; //(max/min/avg/count)
  ThreadPoolInitializer threadPoolInitializer = null;
  
  private String className = "CavStatsdProducerExt";

  public CavStatsdProducerExt(BlockingQueue<TaskHandlerIntf> taskQueue, ThreadPoolInitializer threadPoolInitializer, CmonLog cmonLog) {
    this.cmonLog = cmonLog;
    this.taskQueue = taskQueue;
    this.threadPoolInitializer = threadPoolInitializer;

    cavStringObj = new CavString();
    cmonLog.debugLogAlways(className, "CavStatsdProducerExt", "", "", "Constructor calling.....");
  }

  
  @Override
  public void dataRead(byte[] b, int read) {

    long processTMStartTm = System.currentTimeMillis();
    if(cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "dataRead", "", "", "Method called.");
    }
    if(cmonLog.debugLevel > CmonLog.DEBUG) {
      cmonLog.debugLogAlways(className, "dataRead", "", "", "Received data = " + new String(b, 0, read));
    }

    boolean isDotFound = false;
    boolean isTimersDataTypePending = false;
    int hashcode = 0;
    // Second hash used for level 2 pool matching
    int hashcodeLevel2 = 0;
    
    Datatype currDT = Datatype.NOTFOUND;
    Datatype statsdDT = Datatype.NOTFOUND;

    //if error read the incoming buffer till end of line then break out of loop.


    int bufIndex = 0;

    int startData = 0;
    int endData = 0;
    int startOfSub1 = 0;
    int startOfSub2 = 0;
    int noOfpipesFound = 0;

    if (b == null) return;


    long timeGetName = 0;
    long timeAddPoint = 0;

    long BeforeAddpoint = System.currentTimeMillis();
    while (bufIndex < read) {

      // Pipes are counted before the newline test. The first pipe marks where data starts and the
      // second where it ends.
      if (b[bufIndex] == '|') {
        noOfpipesFound++;
        if(noOfpipesFound == 1) {
          startData = bufIndex;

          bufIndex++;
          // If start of data is found , then we do have the name field as well , so check for next Pipe
          continue;
        } else if (noOfpipesFound == 2) {
          endData = bufIndex;
          // Skip ahead up to 10 bytes past the second pipe, staying within the received data and the current line
          int skipEnd = Math.min(bufIndex + 10, read - 1);
          while (bufIndex < skipEnd && b[bufIndex + 1] != '\n') {
            bufIndex++;
          }
        }
      }

      // All per-line values, both FSM states and the hashes in the shared cavStringObj are reset,
      // so the next line is parsed from scratch.
      if (b[bufIndex] == '\n') {
        //Reset all the flags
        noOfpipesFound = 0;
        startData = 0;
        endData = 0;
        startOfSub1 = 0;
        startOfSub2 = 0;


        isDotFound = false;
        isTimersDataTypePending = false;

        //hashCode calculated for whole string name till current pipe
        hashcode = 0;
        hashcodeLevel2 = 0;
        
        currDT = Datatype.NOTFOUND;
        statsdDT = Datatype.NOTFOUND;

        if(datatypefsmObj != null)
        {
          datatypefsmObj.setState(0);
        }
        if(timerSubTypefsmObj != null)
        {
          timerSubTypefsmObj.setState(0);
        }
        cavStringObj.setHashcode(0);
        cavStringObj.setHashcodeLevel2(0);
        
        bufIndex++;
        continue;
      }


      // After an invalid type word or timer subtype, the rest of the line is skipped. Only the
      // newline check above still runs.
      if (statsdDT == Datatype.INVALIDDATATYPE || currDT == Datatype.INVALIDDATATYPE) {
        bufIndex++;
        continue;
      } else if (currDT == Datatype.NOTFOUND)
      {
        if ((datatypefsmObj == null) || (fsm == null))
        {
         fsm = new DataTypeFSM();
         datatypefsmObj = fsm.new FSMDataTypeStatePreserver();
        } 
        datatypefsmObj.setCh((char) b[bufIndex]);
        currDT = fsm.dataTypeFSM(datatypefsmObj);
        bufIndex++;
        continue;
      } else if (currDT == Datatype.TIMERS || currDT == Datatype.COUNT || currDT == Datatype.GAUGE || b[bufIndex] == '.') {

        //2 calculate hashcode.
        //first check for dot, if found it means it's a statsDT
        if (b[bufIndex] == '.' && noOfpipesFound < 1) {
          // Only dots before the first pipe reach here. startOfSub1 keeps the first dot.
          // startOfSub2 becomes the byte after it, then the index of each later dot.
          if (isDotFound == false) {
            startOfSub1 = bufIndex;
            isDotFound = true;
            bufIndex++;
          }
          startOfSub2 = bufIndex;
        }

        if(isDotFound && noOfpipesFound == 0) {
          /*
           * One is timers and other is count.This statsdDT is calculated here because this condition will be true only when
           * 1. Initially dot is found
           * 2. Then characters ( of actual metric) .
           */
          if(currDT == Datatype.TIMERS) {
            /*
             * In case of timers, a statsdDT check is done (min , max , upper ) followed by a . and upper_90 then at end |
             * After ' | ' statsdDT can be multiple , we are ignoring that now. As we just have to find the uniq name and register the 
             * name
             */
            isTimersDataTypePending = true;
          } 
          else {
            // For ASCII names this equals String.hashCode of the text after the first dot, so
            // "count.hits|5|" hashes "hits". Neither the first dot nor the pipe is hashed.
            hashcode = 31 * hashcode + b[bufIndex];
            //setting hascode for level 2 pool matching
            hashcodeLevel2 = 43 * hashcodeLevel2 + b[bufIndex];
          }
          bufIndex++;
          continue;
        } else if (currDT == Datatype.TIMERS && noOfpipesFound == 1 && isTimersDataTypePending) {
          if( timerSubTypefsmObj == null)
          {
            timerSubTypefsmObj = fsm.new FSMDataTypeStatePreserver();
          }
          // For "timers.api.login.upper|", bytes 17..21 ("upper") give MAX, and the name hashed
          // below is bytes 7..15, "api.login".
          int subTypeIdx = startOfSub2 + 1;
          while(subTypeIdx < startData) {
            timerSubTypefsmObj.setCh((char) b[subTypeIdx]);
            statsdDT = fsm.timerSubTypeFSM(timerSubTypefsmObj);
            if(statsdDT == Datatype.INVALIDDATATYPE)
              break;
            subTypeIdx ++;
          }

          // An unrecognised subtype leaves statsdDT at INVALIDDATATYPE, so nothing is hashed and
          // the line is skipped until the newline.
          if(statsdDT != Datatype.INVALIDDATATYPE) {
            for (int i = startOfSub1 + 1; i < startOfSub2; i++) {
              hashcode = 31 * hashcode + b[i];
              //setting hascode for level 2 pool matching
              hashcodeLevel2 = 43 * hashcodeLevel2 + b[i];
            }
            isTimersDataTypePending = false;
          }
        }
        
        if (noOfpipesFound == 2) {
          // Data lies strictly between the two pipes. For "count.hits|5|", the data offsets are 11
          // and 12.
          cavStringObj.setHashcode(hashcode);
          cavStringObj.setStartDataoff(startData + 1);
          cavStringObj.setEndDataOff(endData);
          cavStringObj.setDataType(currDT);
          //setting hascode for level 2 pool matching
          cavStringObj.setHashcodeLevel2(hashcodeLevel2);
          
          long BeforeGetName = System.currentTimeMillis();
          if(currDT == Datatype.TIMERS)
          {
            // Timer names exclude the subtype, so every subtype of one timer gets the same name
            // and hash.
            lookupAndUpdateStructure(cavStringObj, b, statsdDT, startOfSub1 + 1, startOfSub2 - (startOfSub1 + 1));
          }
          else
          {
           // For "count.hits|5|", the name starts at offset 6 with length 10 - 6 = 4.
           lookupAndUpdateStructure(cavStringObj, b, startOfSub1 + 1, startData - (startOfSub1 + 1));
          }
          long BeforeGetAddPoint = System.currentTimeMillis();
          timeGetName = timeGetName + (BeforeGetAddPoint - BeforeGetName);
          timeAddPoint = timeAddPoint + (BeforeGetAddPoint - BeforeAddpoint);
        }
        
 
        bufIndex++;
        continue;

      } else {
        // Unexpected character after the data type, mark the line as invalid
        currDT = Datatype.INVALIDDATATYPE;
      }
      bufIndex++;
    } //while loop

    long processTMEndTm = System.currentTimeMillis();
    if(cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLogAlways(className, "run", "", "", Thread.currentThread().getName() + "  time taken to process a packet having Size (in bytes) =  " + read + " is " + (processTMEndTm - processTMStartTm) + " ms.");
    }
  }

  @Override
  public void run() {
    
    try {
      while(true) {
        // isThreadfree is true only while blocked in take. updatePool interrupts only such
        // threads, and the interrupt ends take with InterruptedException, so the loop exits
        // through the catch.
        isThreadfree = true;
        TaskHandlerIntf task = taskQueue.take();
        isThreadfree = false;
        long t1 = System.currentTimeMillis();  
        dataRead(((TaskHandlerIntf)task).getBuffer(), ((TaskHandlerIntf)task).getPacketLength());
        long t2 = System.currentTimeMillis();
        
        if(cmonLog.debugLevel > CmonLog.DEBUG) {
          cmonLog.debugLogAlways(className, "run", "", "", Thread.currentThread().getName() + " has taken task.");
        }
        
        cmonLog.debugLogAlways(className, "run", "", "", Thread.currentThread().getName() + " dataread method has taken time --." + (t2-t1) + " with queue size="+taskQueue.size());
        // After shutdown with nothing queued, the thread sets its own interrupt flag, so sleep
        // throws at once and the loop ends through the catch.
        if((threadPoolInitializer.isPoolShutDownInitiated()) && taskQueue.size() == 0 ) {
          try {
            Thread.currentThread().interrupt();
          } catch(Exception e) {
            cmonLog.stackTraceLog(className, "run", "", "", "Should come Exception Occurred :", e);
          }
          Thread.sleep(1);
        }  
      }
    } catch (Exception e) {
      
      if(cmonLog.debugLevel > CmonLog.DEBUG) {
        cmonLog.debugLogAlways(className, "run", "", "", Thread.currentThread().getName() + " has been STOPPED.");
      }
      if(cmonLog.debugLevel > CmonLog.TRACE) {
        cmonLog.stackTraceLog(className, "run", "", "", "Exception Occurred :", e);
      }
    }
  }
}
