/*
 * Runs one monitor on its own thread, choosing a way to run it from its parameters. Program paths
 * starting with cm_vault or cm_statsc use a vault adaptor, in-thread monitors come from
 * MonitorFactory, cm_get_file_req goes to a file-send executor, and anything else runs as an
 * external process whose standard output is read line by line. Process lines go through
 * sendOutputByFrequency. It either forwards each line with the monitor id, or collects lines
 * between SAMPLE_BEGIN and SAMPLE_END into per-sequence-id models and flushes them every
 * getNumSamples samples. All data reaches the shared MonitorDataContainer through
 * sendOutputUsingByteBuffer. stopMonitor sets a volatile flag, which the read loop checks after
 * each sent line and which endMonitorThread checks before sending its retry message.
 */
package com.dorrerio.monitoring.agent.registration.executor;

import com.dorrerio.monitoring.agent.MonFreqDataModel;
import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Monitor;
import com.dorrerio.monitoring.agent.MonitorFactory;
import com.dorrerio.monitoring.agent.MonitorStatesIntref;
import com.dorrerio.monitoring.agent.TestRunMgr;
import com.dorrerio.monitoring.agent.registration.MonitorDataContainer;
import com.dorrerio.monitoring.agent.registration.NDCServerInfo;
import com.dorrerio.monitoring.agent.registration.ServerAgentHelper;
import com.dorrerio.monitoring.agent.registration.TestRunObserver;
import com.dorrerio.monitoring.vault.VaultMonitorAdaptor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonTraceLog;
import monitor.common.CmonUtils;

/**
 * Extending Thread lets start() run run() on a separate thread, while stopMonitor and isRunning
 * are reached from other threads through the volatile flags below.
 */
public class MonitorExecutor extends Thread implements MonitorStatesIntref
{
  private final String className = "MonitorExecutor";

  protected MonParameters monParameters = null;
  protected CmonLog cmonLog = null;
  protected CmonUtils cmonUtils = null; 
  protected CmonConfig cmonConfig = null;
  
  /**
   * Starts true and is set false when run finishes or endMonitorThread runs.
   */
  protected volatile boolean isRunning = true;
  /**
   * Set through stopMonitor; the process read loop returns 3 when it sees true, and
   * endMonitorThread then skips its retry message.
   */
  protected volatile boolean isMonitorOver = false;
  protected String strTestRun = "NA";
  protected long partitionID = -1;

  protected MonitorDataContainer dataContainer = null;
  protected TestRunMgr testRunMgr = null;
  protected NDCServerInfo ndcServerInfo = null;
  protected TestRunObserver testRunObserver = null;
  protected ServerAgentHelper serverAgentHelper = null;
  protected CmonTraceLog cmonTraceLog = null;

  public MonitorExecutor(MonParameters monParameters, CmonConfig cmonConfig, CmonUtils cmonUtils, CmonLog cmonLog, MonitorDataContainer dataContainer, 
                         TestRunMgr testRunMgr, NDCServerInfo ndcServerInfo, TestRunObserver testRunObserver, ServerAgentHelper serverAgentHelper, CmonTraceLog cmonTraceLog)
  {
    this.monParameters = monParameters;
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    // Copied once here, so a later setMonParameters does not change the test run or partition used
    // by addMon and delMon.
    strTestRun = monParameters.getTestRun();
    partitionID = monParameters.getMonPartitionID();
    this.dataContainer = dataContainer;
    this.testRunMgr = testRunMgr;
    this.ndcServerInfo = ndcServerInfo;
    this.testRunObserver = testRunObserver;
    this.serverAgentHelper = serverAgentHelper;
    this.cmonTraceLog = cmonTraceLog;
    
    this.cmonLog.debugLog(className, "Constructor", "", "", "Monitor initialized. Test Run = " + this.monParameters.getTestRun() +
                                              ", Partition ID = " + this.monParameters.getMonPartitionID() + 
                                              ", NDC [" + ndcServerInfo + "], Monitor = " + this.monParameters);
  }
  
  /**
   * Each setter replaces a collaborator for later calls only; strTestRun and partitionID keep
   * their constructor values.
   */
  public CmonUtils getCmonUtils() { return cmonUtils; }
  public void setCmonUtils(CmonUtils cmonUtils) { this.cmonUtils = cmonUtils; }

  public ServerAgentHelper getServerAgentHelper() { return serverAgentHelper; }
  public void setServerAgentHelper(ServerAgentHelper serverAgentHelper) { this.serverAgentHelper = serverAgentHelper; }

  public NDCServerInfo getNdcServerInfo() { return ndcServerInfo; }
  public void setNdcServerInfo(NDCServerInfo ndcServerInfo) { this.ndcServerInfo = ndcServerInfo; }

  public TestRunObserver getTestRunObserver() { return testRunObserver; }
  public void setTestRunObserver(TestRunObserver testRunObserver) { this.testRunObserver = testRunObserver; }

  public CmonTraceLog getCmonTraceLog() { return cmonTraceLog; }
  public void setCmonTraceLog(CmonTraceLog cmonTraceLog) { this.cmonTraceLog = cmonTraceLog; }

  public TestRunMgr getTestRunMgr() { return testRunMgr; }
  public void setTestRunMgr(TestRunMgr testRunMgr) { this.testRunMgr = testRunMgr; }

  public void run() 
  {
    String methodName = "run";
    cmonLog.debugLogAlways(className, methodName, "", "", "method called. Monitor = " + monParameters);

    try
    {
      // Registration comes before any branch, and every path below reaches delMon, either after
      // the branch or in the catch. The process branch calls it twice, once inside
      // endMonitorThread and again afterwards.
      testRunMgr.addMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");

      // Mon Thread ID : can be used for Thread.interrupt()
      monParameters.setThreadID(Thread.currentThread().getId());

      // Vault and statsc monitors are run through the vault adaptor
      if (monParameters.getPgmPath().startsWith("cm_vault") || monParameters.getPgmPath().startsWith("cm_statsc"))
      {
        // This test comes before bolRunAsThread and the type check, so a cm_vault or cm_statsc
        // program path takes this branch even if the monitor is marked to run as a thread.
        cmonLog.debugLogAlways(className, methodName, "", "", "Arguments required to run the program VaultMonitorAdaptor = " + monParameters.cmdArgs);
        Monitor adaptor = new VaultMonitorAdaptor(this);
        // The adaptor is stored in monParameters before startMonitor, so it can be reached through
        // the parameters while it runs.
        monParameters.setMonitorIntf(adaptor);
        adaptor.startMonitor();
      }
      else if (monParameters.bolRunAsThread)
      {
        cmonLog.debugLog(className, methodName, "", "", "Monitor (" + monParameters.ThreadProgram + ") is starting as thread. " + monParameters);

        try
        {
          // An unknown program name yields null and is only logged, and an exception is only
          // logged. In both cases run still falls through to deregistration.
          Monitor monitor = MonitorFactory.getMonitor(monParameters.ThreadProgram, this);

          if (monitor != null)
          {
            monParameters.setMonitorIntf(monitor);
            monitor.startMonitor();
          }
          else
            cmonLog.errorLog(className, methodName, "", "", "Monitor (" + monParameters.ThreadProgram + ") entry missed in MonitorFactory.");
        }
        catch (Exception ex)
        {
          cmonLog.stackTraceLog(className, methodName, "", "", "Exception in MonitorFactory.getMonitor() - ", ex);
        }
      }
      else if (monParameters.getType().equals("cm_get_file_req"))
      {
        cmonLog.debugLogAlways(className, methodName, "", "", "Arguments required to run the program cm_get_file_req = " + monParameters.cmdArgs);
        // The file-send executor receives this executor as well as the shared collaborators.
        ServerSendFileEexecutor inputFileAdaptor = new ServerSendFileEexecutor(cmonLog, cmonConfig, cmonUtils, monParameters, ndcServerInfo, this,
                                                                                    testRunObserver, cmonTraceLog, serverAgentHelper);
        inputFileAdaptor.startMonitor();
      }
      else
      {
        long st = System.currentTimeMillis();

        // The codes from runAppAndSendOuput are -2 (start or send failure), 3 (stop requested), -3
        // (the command exited by itself) and -4 (exception).
        int exitStatus = runAppAndSendOuput(monParameters.getPgmPath(), monParameters.getFrequency());

        long et = System.currentTimeMillis() - st;

        cmonLog.debugLogAlways(className, methodName, "", "", "Time Taken by monitor = " + (et / 1000.0) + " seconds. exitStatus = " + exitStatus );
        // Only 3 maps to retry state 0. For example, a command that exits by itself returns -3,
        // which leads to endMonitorThread(1) so the monitor is retried.
        if (exitStatus == 3)
        {
         endMonitorThread((byte) 0); // No need to retry monitor.
        }
        else
          endMonitorThread((byte) 1);
      }

      isRunning = false;
      testRunMgr.delMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");
    }
    catch(Exception e)
    {
      // Any exception from the branches still marks the monitor stopped and deregisters it, but no
      // retry message is sent on this path.
      cmonLog.stackTraceLog(className , "run" , "","", "caught exception in monitor: " + monParameters, e);
      isRunning = false;
      testRunMgr.delMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");
    }
  }

  /**
   * Plain concatenation: a=[1,2] and b=[3] give [1,2,3].
   */
  public byte[] combineArray(byte[] a, byte[] b)
  {
    byte[] c = new byte[a.length + b.length];
    System.arraycopy(a, 0, c, 0, a.length);
    System.arraycopy(b, 0, c, a.length, b.length);

    return c;
  }

  /**
   * Skips the first startIdx bytes of b: a=[1,2], b=[7,8,9], startIdx=1 give [1,2,8,9]. A startIdx
   * outside 0..b.length makes the allocation or the copy throw.
   */
  public byte[] combineArray(byte[] a, byte[] b, int startIdx)
  {
    byte[] c = new byte[a.length + b.length - startIdx];
    System.arraycopy(a, 0, c, 0, a.length);
    System.arraycopy(b, startIdx, c, a.length, b.length - startIdx);

    return c;
  }

  //run command, get output and send output
  public int runAppAndSendOuput(String monPgmPath, int freq)
  {
		String data = "";
		Process child = null;
		int pid = -1;
		String methodName = "runAppAndSendOuput";
		// pgmPath is used only in log text here; the command actually started is
		// getMonCmdWithArgs.
		String pgmPath = monParameters.getPgmPath();
	
		BufferedReader stdInput = null;
		
		try
		{  
			cmonLog.debugLogAlways(className, methodName, "", "", "Monitor = " + pgmPath + ", Running as a process. Running command = " + monParameters.getMonCmdWithArgs() + ", MonitorId = " + monParameters.getMonitorId());
		    // start process
		
		    StringBuffer errorBuffer = new StringBuffer();
		    // The command runs with the monitor's own environment variables; a null result means
		    // it did not start.
		    child = cmonUtils.startCommand(monParameters.getMonCmdWithArgs(), methodName, errorBuffer, monParameters.getEnvVar());
		
		    if (child == null)
		    {
		      cmonLog.errorLog(className, methodName, "", "", "Monitor(" + monParameters.getMonCmdWithArgs() + ") is not started, Monitor Id = " + monParameters.getMonitorId());
		      // -2 makes run send retry state 1.
		      return -2; // Monitor not startd as Child is null
		    }
		    
		    // Read the process id through reflection when the process is a UNIXProcess
			if (child.getClass().getName().equals("java.lang.UNIXProcess")) {
			  try
			  {
			    Field f = child.getClass().getDeclaredField("pid");
			    f.setAccessible(true);
			    // If the field read fails, pid stays -1 and getProcessID adds nothing to the log
			    // lines.
			    pid = f.getInt(child);
			    
			    cmonLog.debugLogAlways(className, methodName, "", "", "Process ID = " + pid + ", Monitor = " + pgmPath + ", MonitorId = " + monParameters.getMonitorId());
			  }
			  catch(Exception e) {}
			}
	
		    // Only standard output is read in the loop; the error stream is collected through
		    // getAndLogCmdError after the process exits.
		    stdInput = new BufferedReader (new InputStreamReader(child.getInputStream()));

		    boolean dataStarted = false;
		    while ((data = stdInput.readLine()) != null) 
        {
          // Blank lines are dropped before any other check, so they neither count toward the start
          // marker nor get sent.
          if(data.equals(""))
            continue;
          cmonLog.debugLog(className, methodName, "", "", "Monitor = " + pgmPath + ", MonitorId = " + monParameters.getMonitorId() +  ", Output line = " + data);

		  	  // With access 2, every line up to and including "Data Start Now:..." is discarded,
		  	  // and the line after the marker is read and thrown away. Output is forwarded only
		  	  // after that.
		  	  if(monParameters.getAccess() == 2 && !dataStarted)
		  	  {
		  	    if(data.equals("Data Start Now:..."))
		  	    {
		  	      cmonLog.debugLog(className, methodName, "", "", "Data Start Now:... is matched successfully");
		  	      // to skip last blank line of Data Start Now:...
		  	      stdInput.readLine();
		  	      cmonLog.debugLog(className, methodName, "", "", "Empty line to be skipped is = " + data);   
		  	      dataStarted = true;
		  	    }
		  	    continue;
		  	  }
			
		      // The line is trimmed and given exactly one '\n'. sendOutputByFrequency relies on
		      // that final character when it cuts the data out of the line.
		      if(sendOutputByFrequency(data.trim()+"\n") == false)
		      {
		      	cmonLog.errorLog(className, methodName, "", "", "Error in sendOutput() for monitor = " + pgmPath + ", Monitor Id = " + monParameters.getMonitorId() + getProcessID(pid));
		        stopCmd(child, pid);
		        return -2; // Monitor not sent properly
		      }
		      //Will receive interrupted from STC, ND or NS
		      if (isMonitorOver)
		      {
		        cmonLog.debugLogAlways(className, methodName, "", "", "Connection closed from ND/NS, Monitor = " + pgmPath + ", Monitor Id = " + monParameters.getMonitorId() + getProcessID(pid));
		        stopCmd(child, pid);
		        return 3; // End Monitor command received
		      }
		    }
		    
		    cmonLog.debugLogAlways(className, methodName, "", "", "Monitor command exited. Monitor = " + pgmPath + ", Monitor Id = " +
		                   monParameters.getMonitorId() + getProcessID(pid));

		    // End of stream means the command exited. Its error output is sent as one more line,
		    // which is forwarded with the monitor id unless a sample is being collected.
		    String errorStr = "Error: Monitor command exited\n" + cmonUtils.getAndLogCmdError(monParameters.getMonCmdWithArgs(), child, true);
		    cmonLog.debugLogAlways(className, methodName, "", "", "Command exited Output = " + errorStr);
		
		    sendOutputByFrequency(errorStr + "\n");

        return -3;  //After monitor exit need to restart monitor again
			
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in getting data for Monitor = " + pgmPath + ", MonitorId = " + monParameters.getMonitorId() + getProcessID(pid), e); 
			// On any exception the child's streams are closed and the child is destroyed before -4
			// is returned.
			stopCmd(child, pid);
			return -4;
		}
		finally
		{
		  try
			{
				// Runs on every return, including after stopCmd has already closed the process
				// streams.
				if (stdInput != null)
				{
					stdInput.close();
				}
			}
			catch(Exception e)
			{
				cmonLog.stackTraceLog(className, methodName, "", "", "Closing input stream for monitor = " + pgmPath + ", Monitor Id = " + monParameters.getMonitorId() + getProcessID(pid), e);
			}
		
		}
	}
  
	/**
	 * Blocks in waitFor until the process ends and returns 1 for exit code 0. A non-zero exit or
	 * an interrupt while waiting gives -1.
	 */
	public int checkIfCmdSucess(Process child, String monCmdWithArgs) 
	{
	  String methodName = "checkIfCmdSucess";
	  
	  try
	  {
	    cmonLog.debugLog(className, methodName, "", "", "Waiting for child.exitValue(). command is = " + monCmdWithArgs + ", Monitor Id = " + monParameters.getMonitorId());

	    int exitValue = -1;
	    exitValue  = child.waitFor();
	    
	    if (exitValue == 0) 
	    {
		    exitValue = child.exitValue();
		    if (exitValue != 0) 
		    {
		      cmonLog.errorLog(className, methodName, "", "", "Command(" + monCmdWithArgs + ") execution error. Exit value = " + exitValue + " for monitor = " + monParameters.getPgmPath() + ", Monitor Id = " + monParameters.getMonitorId());
		      return -1;
		    } 
		    else 
				  return 1;
		  } 
	    else 
	    {
	      cmonLog.errorLog(className, methodName, "", "", "Command(" + monCmdWithArgs + ") execution error. Exit value = " + exitValue + " for monitor = " + monParameters.getPgmPath() + ", Monitor Id = " + monParameters.getMonitorId());
	      return -1;
	    }
	  } 
	  catch (InterruptedException e) 
	  {
	    cmonLog.stackTraceLog(className, methodName, "", "", "Exception in checking command(" + monCmdWithArgs + ") successfully over for monitor = " + monParameters.getPgmPath() + ", Monitor Id = " + monParameters.getMonitorId(), e);
	    return -1;
	  }
	}

	/**
	 * Reads until the "Data Start Now:..." marker, consumes the line after it and returns 1. End
	 * of stream or an exception returns -1.
	 */
	private int waitTillDataIsAvailForRemote(BufferedReader input) 
	{
		int status = -1;
		String line = "";
		String methodName = "waitTillDataIsAvailForRemote";

		try 
		{
			while ((line = input.readLine()) != null) 
			{
			  cmonLog.debugLog(className, methodName, "", "", "Monitor Output line : " + line); 
			  if (line.equals("Data Start Now:..."))
			  {
				  cmonLog.debugLog(className, methodName, "", "", "Data Start Now:... is matched successfully");
					// to skip last blank line of Data Start Now:...
				  input.readLine();   
					cmonLog.debugLog(className, methodName, "", "", "Empty line to be skipped is = " + line);
					return 1;
				}
			}
		} 
		catch (Exception e) 
		{
		  cmonLog.stackTraceLog(className, methodName, "", "", "Exception in "+methodName+"(), Monitor Id: "+monParameters.getMonitorId()+", Monitor = "+monParameters.getPgmPath(), e);
		  cmonLog.debugLog(className, methodName, "", "", "Exception in "+methodName+"(), Monitor Id: "+monParameters.getMonitorId()+", Monitor = "+monParameters.getPgmPath());

		  return status;
		}
		return status;
	}
	
	//send result using byte buffer
	public boolean sendOutputUsingByteBuffer(byte[] buffer, int length)
	{
		String methodName = "sendOutputUsingByteBuffer";
		try
		{ 
		  // The NIO state is read from the shared container before each write, so the connection
		  // state decides whether data is refused.
		  cmonLog.debugLog(className, methodName, "", "", "Sending result to NetStorm in byte chunk. Chunk size = " + length);
			// A failed connection and a full buffer refuse the data with false. A dumpData status
			// of 2 or below zero is only logged, and the method still returns true.
			if(dataContainer.NIOState == MonitorDataContainer.NIO_STATE_CON_FAIL)
			{
			  cmonLog.debugLogAlways(className, methodName, "", "", "Monitor Data container is not in active state. Test Run = " + monParameters.getTestRun() + ", Partiton id = " + monParameters.getMonPartitionID() + ", NDC [ " + ndcServerInfo + "]");
				return false;
			}
						
			if(dataContainer.NIOState == 2)
			{
				cmonLog.debugLog(className, methodName, "", "", "Monitor Data container buffer is in full. Test Run = " + monParameters.getTestRun() + ", Partiton id = " + monParameters.getMonPartitionID() + ", NDC [ " + ndcServerInfo + "]");
				return false;
			}
			int status = dataContainer.dumpData(buffer, length);
			if(status == 2)
				cmonLog.debugLogAlways(className, methodName, "", "", "Monitor metrics are not to be wriiten because of full buffer. Test Run = " + monParameters.getTestRun() + ", Partiton id = " + monParameters.getMonPartitionID() + ", NDC [ " + ndcServerInfo + "]");
			
			if(status < 0)
				cmonLog.errorLog(className, methodName, "", "", "Monitor metrics are not written with status = " + status + ". Test Run = " + monParameters.getTestRun() + ", Partiton id = " + monParameters.getMonPartitionID() + ", NDC [ " + ndcServerInfo + "]");
		 }
		catch(Exception e)
		{
			// A false result makes the process read loop destroy the child and return -2.
			cmonLog.errorLog(className, methodName, "", "", "Exception in sending result to NetStorm. Test run may be stopped. Monitor = " + monParameters.toString() + " , Monitor Id: " + monParameters.getMonitorId() + ", Exception = " + e.getMessage());  
			return false;
		}
		
		return true;
	}

  public boolean isMonitorOver() { return isMonitorOver; }

  public MonParameters getMonParameters() { return monParameters; }
  public void setMonParameters(MonParameters monParameters) { this.monParameters = monParameters; }

  public boolean isRunning() { return isRunning; }
  // For Thread Interrupt
  // A call from : NDC adaptor, ND and from run
  public void stopMonitor(boolean isMonOver)
  {
    // Passing false clears a stop request that was set earlier.
    cmonLog.debugLogAlways(className, "stopMonitor", "", "", "method called to stop monitor : " + monParameters + ", Monitor ID = " +monParameters.getMonitorId());
    // Only sets the flag; the running process or monitor has to poll isMonitorOver.
    isMonitorOver = isMonOver;
  }
  
  /**
   * pid 4321 gives ", Process ID = 4321", and -1 gives an empty string, so log lines can always
   * append the result.
   */
  public String getProcessID(int pid)
	{
		if(pid == -1)
			return "";
		
		return ", Process ID = " + pid;
	}
  
  /**
   * Keyed by the sequence id text before the first ':' or '|'. Lines without either separator go
   * under "-1". Delete-marked entries are removed during a flush.
   */
  private Map<String, MonFreqDataModel> seqDataModelMap = new HashMap<String, MonFreqDataModel> ();
  private byte [] nanArr = null;
  /**
   * Counts completed samples since the last flush and is reset to 0 after a successful flush.
   */
  private int currIndex = 0;
  /**
   * Direct buffers of 1 MiB each, allocated again for every sequence id on every flush. A line
   * larger than this throws and the flush returns false.
   */
  private ByteBuffer bb = null;
  private ByteBuffer delBB = null;
  private static byte[] DELETE_VEC = "DELETE_VECTOR|".getBytes();
  /**
   * The monitor id bytes followed by ':', built once on the first flush and reused by data and
   * delete lines.
   */
  private byte[] monId = null;
  
  /**
   * Called once per completed sample, and sends only when currIndex reaches getNumSamples. With 3
   * samples, the first two calls return true at once and the third sends one line per sequence id,
   * then the delete line.
   */
  private boolean checkAndSendData() 
  {
    try
    { 
      currIndex++;
      if(currIndex != monParameters.getNumSamples())
        return true;
      
      Iterator<String> itr = seqDataModelMap.keySet().iterator();
      delBB = null;
      while(itr.hasNext())
      {
        bb = null;
        // A line longer than this capacity raises BufferOverflowException, which the catch turns
        // into false.
        bb = ByteBuffer.allocateDirect(1048576);
        
        String seqId = itr.next();
        MonFreqDataModel monFreqDataModel = seqDataModelMap.get(seqId);
        
        //First append monitorid in bb
        if(monId == null)
        {  
          monId = new byte[monParameters.getMonitorId().length()+1];
          // This String.getBytes overload copies only the low eight bits of each char.
          monParameters.getMonitorId().getBytes(0, monParameters.getMonitorId().length(), monId, 0);
          monId[monParameters.getMonitorId().length()] = ':';
        }
        bb.put(monId);
        
        // The "-1" entry has no sequence id or vector name, so its line is just the monitor id
        // followed by the values.
        if(!seqId.equals("-1"))
        {  
          bb.put(monFreqDataModel.getSeqIdArr());
          // The vector name is sent only on the first flush after the model is created:
          // "M1:12:cpu0|5 6 \n" first, then "M1:12|..." on later flushes.
          if(monFreqDataModel.isFirstSample())
          {
            bb.put((byte) ':');
            bb.put(monFreqDataModel.getVecArr());
            monFreqDataModel.setFirstSample(false);
          }
          bb.put((byte) '|');
        }
        for(int i=0; i < monFreqDataModel.getDataArrL().size(); i++)
        {  
          if(monFreqDataModel.getDataArrL().get(i) != null) 
            bb.put((byte[]) monFreqDataModel.getDataArrL().get(i));
          else
            bb.put(nanSample);
          bb.put((byte) ' ');
        }
        bb.put((byte) '\n');
       
        // A delete-marked model still sends its data line this round and is then removed, so it is
        // not flushed again. Its "seq:vector " entry goes into one delete line sent after all data
        // lines.
        if(monFreqDataModel.isDeleteVec())
        {  
          if(delBB == null)
          {  
            delBB = ByteBuffer.allocateDirect(1048576);
            delBB.put(monId);
            delBB.put(DELETE_VEC);
          }
          delBB.put(monFreqDataModel.getSeqIdArr());
          delBB.put((byte) ':');
          delBB.put(monFreqDataModel.getVecArr());
          delBB.put((byte) ' ');
          itr.remove();
        }
       
        monFreqDataModel.reset(monParameters.getNumSamples());
        
        // Position marks how many bytes were written; rewinding to 0 and reading count bytes
        // copies exactly those.
        int count = bb.position();
        bb.position(0);
        byte[] dataBytes = new byte[count];
        bb.get(dataBytes);  
        
        cmonLog.debugLog(className, "checkAndSendData", "", "", "Sending result to NetStorm for "+monParameters.getMonName()+" "+monParameters.getMonCmdWithArgs()+". Result = " + new String(dataBytes, 0, dataBytes.length));

        //now sending all result of one freq
        if(!sendOutputUsingByteBuffer(dataBytes, dataBytes.length))
          return false;
      }
      
      //Appending delete vec
      if(delBB != null)
      {  
        // Gives a line such as "M1:DELETE_VECTOR|12:cpu0 13:cpu1 \n".
        delBB.put((byte) '\n');
        int count = delBB.position();
        delBB.position(0);
        byte[] dataBytes = new byte[count];
        delBB.get(dataBytes);  
        
        cmonLog.debugLog(className, "checkAndSendData", "", "", "Sending result to NetStorm for "+monParameters.getMonName()+" "+monParameters.getMonCmdWithArgs()+". Result = " + new String(dataBytes, 0, dataBytes.length));

        if(!sendOutputUsingByteBuffer(dataBytes, dataBytes.length))
          return false;
      }
      // Reached only when every send succeeded. An earlier false return leaves currIndex equal to
      // getNumSamples.
      currIndex = 0;
    }
    catch(Exception e)
    {
      // Any exception, including a buffer overflow, is logged with the buffer state and reported
      // as false.
      cmonLog.stackTraceLog(className, "checkAndSendData", "", "", "Capacity " +bb.capacity() + ", Limit = " + bb.limit() + ", Position = " + bb.position() + ", Error in sending data for MonitorID = " + monParameters.getMonitorId(), e);
      return false;
    }
    return true;
  }
  
  // -1 : outside a sample, SAMPLE_BEGIN_FLAG : collecting a sample, SAMPLE_END_FLAG : sample complete
  private byte SAMPLE_FLAG = -1;
  private byte SAMPLE_BEGIN_FLAG = 0;
  private byte SAMPLE_END_FLAG = 1;
  /**
   * Matched with startsWith, so text after the tag on the same line is ignored.
   */
  public static String SAMPLE_BEGIN = "SAMPLE_BEGIN";
  public static String SAMPLE_END = "SAMPLE_END";
  /**
   * Built once from the first data line and shared by all sequence ids.
   */
  private byte[] nanSample = null;
  
  /**
   * A line is handled according to SAMPLE_FLAG. Inside a sample, lines starting with a digit are
   * stored and DELETE_VECTOR lines mark vectors. Sample tags move the state. Any other line is
   * forwarded at once with the monitor id. Returns false only when a flush fails or parsing
   * throws.
   */
  public boolean sendOutputByFrequency(String result)
  {
    try
    {
      boolean isFreqMonOutput = false;
      int tmpInd = -1;
      int endIdx = -1;
      
      if(SAMPLE_FLAG == SAMPLE_BEGIN_FLAG &&  Character.isDigit(result.charAt(0)))
      {
        
        char[] c = result.toCharArray();
        String seqId = "-1";
        
        // finding separator ':' or '|' between seq id
        isFreqMonOutput = true;
        // The scan stops before the final '\n' and at the first '|', recording the first ':'
        // before it. For "12:cpu0|5 6\n", tmpInd is 2, endIdx is 7, seqId is "12" and the vector
        // name is "cpu0".
        for(int i = 0; i < c.length - 1; i++)
        {
          if(c[i] == '|' && endIdx == -1)
          {
            endIdx = i;
            break;
          }
          else if(c[i] == ':' && tmpInd == -1)
            tmpInd = i;
        }
        
        byte[] seqIdArr = null;
        byte[] dataArr = null;
        int sepIdx = -1;
          
        if(tmpInd != -1 || endIdx != -1)
        {  
          if(tmpInd != -1)
            sepIdx = tmpInd;
          else
            sepIdx = endIdx;
          seqId = result.substring(0, sepIdx);
        }
        
        // A new model is created only when both separators are present. "12|5 6" for an unknown id
        // therefore adds nothing, and the line is dropped.
        if(tmpInd != -1 && endIdx != -1)
        {
          if(seqDataModelMap.get(seqId) == null)
          {  
            byte[] vecArr = new byte[endIdx - tmpInd - 1];
            // Copies the chars between ':' and '|', the vector name, using the low-byte
            // String.getBytes overload.
            result.getBytes(tmpInd+1, endIdx, vecArr , 0);
            
            seqIdArr = new byte[sepIdx];
            result.getBytes(0, sepIdx, seqIdArr, 0);
            MonFreqDataModel monFreqDataModel = new MonFreqDataModel(seqIdArr);
            monFreqDataModel.setVecArr(vecArr);
            seqDataModelMap.put(seqId, monFreqDataModel);
          }
        }
        else if(tmpInd == -1 && endIdx == -1)
        {
          // With no separator, the whole line minus '\n' is the data: "5 6 7\n" stores "5 6 7"
          // under "-1".
          dataArr = new byte[c.length - 1];
          result.getBytes(0, c.length - 1, dataArr, 0);
          if(seqDataModelMap.get(seqId) == null)
          {
            byte[] defaultSeqArr = new byte[] {-1};
            seqDataModelMap.put(seqId, new MonFreqDataModel(defaultSeqArr));
          }
        }
        
        if(endIdx != -1)
        {    
          // Takes the bytes after '|' up to the '\n'. For "12:cpu0|5 6\n" the length is
          // 12-1-7-1=3, giving "5 6". With only ':' present, dataArr stays null.
          dataArr = new byte[c.length - 1 - endIdx -1];
          result.getBytes(endIdx+1, c.length -1, dataArr, 0);
        }
        
        if(seqDataModelMap.get(seqId) != null)
        {  
          //storing nanarray
          if(nanSample == null)
          {
            int len = -1;
            if(endIdx != -1)
              len = result.substring(endIdx).split(" ").length;
            else
              len = result.split(" ").length;
            
            StringBuilder sb = new StringBuilder();
            for(int i = 0 ; i < len; i++)
            {
              if(i == 0)
                sb.append("nan");
              else
                sb.append(" nan");
            }
            nanSample = sb.toString().getBytes();
          }
          // The data fills the slot for the current sample index within the getNumSamples-long
          // window.
          seqDataModelMap.get(seqId).addData(monParameters.getNumSamples(), currIndex, dataArr);
        }  
        else
          isFreqMonOutput = false;
      }
      else if(SAMPLE_FLAG == SAMPLE_BEGIN_FLAG && result.startsWith("DELETE_VECTOR"))
      {
        detDelVectors(result);
      }
      else if(result.startsWith(SAMPLE_BEGIN))
      {
        // With getNumSamples of 1 or less, SAMPLE_BEGIN and SAMPLE_END lines are dropped and the
        // state never leaves -1, so every other line is forwarded raw.
        if(monParameters.getNumSamples() > 1)
        {
          // A SAMPLE_BEGIN inside a sample closes the previous one. The state goes to END to count
          // it, and isFreqMonOutput puts the state back into BEGIN after the flush check.
          if(SAMPLE_FLAG == SAMPLE_BEGIN_FLAG)
          {
            isFreqMonOutput = true;
            SAMPLE_FLAG = SAMPLE_END_FLAG;
          }
          else
            SAMPLE_FLAG = SAMPLE_BEGIN_FLAG;
        }
      }
      else if(result.startsWith(SAMPLE_END))
      {
        // Sets END in any state, so a SAMPLE_END without a preceding SAMPLE_BEGIN still counts a
        // sample.
        if(monParameters.getNumSamples() > 1)
          SAMPLE_FLAG = SAMPLE_END_FLAG;  
      }
      else
        sendOutput(result, true);
      
      if(SAMPLE_FLAG == SAMPLE_END_FLAG)
      {  
        // The state leaves the sample before checkAndSendData runs, so a failed flush returns
        // false with no sample open.
        SAMPLE_FLAG = -1;
        if(!checkAndSendData())
          return false;
      }

      if(isFreqMonOutput)
        SAMPLE_FLAG = SAMPLE_BEGIN_FLAG;
    }
    catch(Exception e)
    {
      // On a parse error the raw line is still forwarded with the monitor id.
      cmonLog.stackTraceLog(className, "sendOutputByFrequency", "", "", result +", Exceptin in adding data in structure", e);
      sendOutput(result, true);
      return false;
    }
    return true;
  }

  // Marks the vectors listed after the DELETE_VECTOR| prefix for deletion
  private void detDelVectors(String result)
  {
    // 14 is the length of "DELETE_VECTOR|", and the final char is the appended '\n'.
    // "DELETE_VECTOR|12:cpu0 13:cpu1\n" marks seq ids 12 and 13. An unknown id is skipped; a line
    // shorter than 15 chars throws.
    String[] arr = result.substring(14, result.length() - 1).split(" ");
    // Each entry is split at ':' and the text before it is the key; an entry with no ':' uses the
    // whole token. Models are only marked here and are removed at the next flush.
    for(int i = 0; i < arr.length; i++)
    {
      String[] arr2 = arr[i].split(":"); 
      MonFreqDataModel mfdm = seqDataModelMap.get(arr2[0]);
      if(mfdm != null)
        mfdm.setDeleteVec(true); 
    }
  }

  /**
   * Prefixes "id:" when asked, so "cpu 5\n" becomes "M1:cpu 5\n", using the platform default
   * charset. The result is that of sendOutputUsingByteBuffer.
   */
  public boolean sendOutput(String data, boolean bNeedToAddMonId)
  {
    cmonLog.debugLog(className, "sendOutput", "", "", "Sending result to NetStorm for "+monParameters.getMonName()+" "+monParameters.getMonCmdWithArgs()+". Result = " + data);
    byte[] outputBuffer = null;
    if (bNeedToAddMonId)
      outputBuffer = (monParameters.getMonitorId() + ":" + data).getBytes();
    else
      outputBuffer = data.getBytes();

    //now sending logs to NS
    if (!sendOutputUsingByteBuffer(outputBuffer, outputBuffer.length))
      return false;

    return true;
  }
 
  
  public void stopCmd(Process process, int pid)
  {
    if(process != null)
    {  
      String methodName = "stopCmd";
      cmonLog.debugLogAlways(className, methodName, "", "", "Method called. Monitor is " + monParameters.toString() + ", Monitor Id = " + monParameters.getMonitorId() + getProcessID(pid));
      String osName = null;
      
      try
      {
        osName = System.getProperty("os.name").trim().toLowerCase();  
       
        // All three streams are closed before destroy, and waitFor then blocks until the child has
        // exited.
        process.getErrorStream().close();
        process.getOutputStream().close();
        process.getInputStream().close();
        process.destroy();
        if(process.waitFor() != 0)
          cmonLog.debugLogAlways(className, methodName, "", "", "Monitor not successfully terminated. Monitor: " + monParameters.getPgmPath() + ", Monitor Id = " + monParameters.getMonitorId() + getProcessID(pid));
        else
          cmonLog.debugLogAlways(className, methodName, "", "", "Monitor successfully terminated. Monitor: " + monParameters.getPgmPath() + ", Monitor Id = " + monParameters.getMonitorId());
      }
      catch(Exception e)
      {
        cmonLog.stackTraceLog(className, methodName, "", "", "Exception in destroy/waitfor method. Monitor : " + monParameters.toString() + ", Monitor Id  = " + monParameters.getMonitorId() + getProcessID(pid), e);
        cmonLog.debugLog(className, methodName, "", "", "Exception in destroy/waitfor method");
      }
      process = null;
    }
    else
      cmonLog.debugLog(className, "stopCmd", "", "", "Process is already null, Monitor : " + monParameters.getPgmPath() + ", Monitor Id = " + monParameters.getMonitorId() + getProcessID(pid));
  }
  
  /**
   * Reports a retry state for the monitor unless a stop was requested, then marks it stopped and
   * deregisters it. setInterrupted(true) runs even if those steps threw.
   */
  public void endMonitorThread(byte monRetryState)
  {
    String methodName = "endMonitorThread";
    cmonLog.debugLogAlways(className, methodName, "", "", "method called. Monitor Id = " + monParameters.getMonitorId() + ", TestRun = " + strTestRun + ", Partition = " + partitionID + ", Monitor Retry State = " + monRetryState + ", NDC[" + ndcServerInfo + "]");
    
    try
    { 
      if(!isMonitorOver)
      {
        try
        {
          // The byte is appended as a number, giving "ndc_cavmon_msg:retry=1;mon_id=M1;\n".
          String endMonMsg = "ndc_cavmon_msg:retry="+ monRetryState + ";mon_id="+monParameters.getMonitorId()+";\n";
          byte[] outputBuffer = endMonMsg.getBytes();
          // Written straight to the container, so the NIO state checks in
          // sendOutputUsingByteBuffer do not apply to this message.
          int ret = dataContainer.dumpData(outputBuffer, outputBuffer.length);
          cmonLog.debugLogAlways(className, methodName, "", "", "EndMonitor msg send = " + endMonMsg +", status - " +ret );
        }
        catch(Exception e)
        {
          cmonLog.stackTraceLog(className, methodName, "", "", "Unable to send monitorEndRequest for MonitorID = "+ monParameters.getMonitorId() , e);
        }
      }
      else
        cmonLog.debugLogAlways(className, methodName, "", "", "Not sending monitorRetryState as end monitor message received from NS/NDC.");

      isRunning = false;
      testRunMgr.delMon(strTestRun, monParameters, "NDC [" + ndcServerInfo + "]");
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "caught exception in closing Monitor Id = " + monParameters.getMonitorId() + ", TestRun = " + strTestRun + ", Partition = " + partitionID + ", NDC[" + ndcServerInfo + "]", e);
    }
    this.monParameters.setInterrupted(true);
  }
  
  public void endMonitorThread()
  {
    endMonitorThread((byte) 1); // retry state 1 : monitor is to be retried
  }
}
