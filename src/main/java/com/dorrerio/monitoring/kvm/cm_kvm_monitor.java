/*
 * Polls a libvirt hypervisor, either local or remote over TLS, and streams sample rows to the
 * client at each interval. parseOption fills statType and host from the command arguments. runOnce
 * then picks a reader for statType, connects, and loops until the test is over, reconnecting
 * whenever the connection drops. Each pass clears vectorModelMap and lets the reader refill it;
 * printData then writes one line per entry and reports vectors that are gone. The connection is
 * closed and closeMonitor runs when the loop ends or fails.
 */
package com.dorrerio.monitoring.kvm;

import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;

import org.libvirt.Connect;

public class cm_kvm_monitor extends cm_generic_monitor 
{
	/**
	 * Rebuilt on every poll, so its keys are only the vectors seen in the latest sample; the key
	 * "CUSTOM" is handled apart in printData.
	 */
	private HashMap<String, Model> vectorModelMap = new HashMap<String, Model>(); //<vmname, model>
	
	private String host = null;
	/**
	 * Passed to KVMFactory when no -t option is given.
	 */
	private String statType = "vm";
	
	private Connect conn = null;
	private KVMDataReader reader = null;
	
	public cm_kvm_monitor()
	{
		className="cm_kvm_monitor";
		debugLogfileName = "cm_kvm_monitor_debug";
		errorLogfileName = "cm_kvm_monitor_error";
		configureLogsAndParam(null);
	}
	
	public cm_kvm_monitor(Server server)
	{
		className="cm_kvm_monitor";
		debugLogfileName = "cm_kvm_monitor_debug";
		errorLogfileName = "cm_kvm_monitor_error";
		this.server = server;
		newMonParam = server.monParameters;
		configureLogsAndParam(server.monParameters);
		outToClient = server.outTOClient;
	}
	
	
	
	public cm_kvm_monitor(MonitorExecutor _executor)
	{
		className="cm_kvm_monitor";
		debugLogfileName = "cm_kvm_monitor_debug";
		errorLogfileName = "cm_kvm_monitor_error";
		this.executor = _executor;
		newMonParam = executor.getMonParameters();
		configureLogsAndParam(executor.getMonParameters());
	}
	@Override
	public boolean parseOption(String[] args) 
	{
		// Forced to 5 on every call; a -D option parsed below overrides it.
		cmonLog.debugLevel = 5;
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "parseOption","", "", "Method Called."+args.length);
		try
		{
			
			// initially not set the debug level
			boolean isDebugSet = false;
			LongOpt longopt[] = new LongOpt[5];
			
			longopt[0] = new LongOpt("statsName", LongOpt.REQUIRED_ARGUMENT, null, 't'); 
			longopt[1] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
			longopt[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopt[3] = new LongOpt("debugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'D');
			longopt[4] = new LongOpt("host", LongOpt.REQUIRED_ARGUMENT, null, 'h');
			
			// Only t, h and D are acted on; other listed letters fall to default and are dropped,
			// and unlisted ones return '?' and are only logged.
			Getopt g = new Getopt(className, args, "U:P:v:t:l:i:u:r:C:X:D:h:e", longopt);
			g.setOpterr(false); // Set Opterr to false, otherwise it throw java MissingResourceException Exception
			
			int ch = -1;	
			while((ch = g.getopt()) != -1)
			{
				switch (ch)
				{
					// Stats Name
					case 't':
							statType = getAndCheckOptArg(true, ch, g);
					break;

					case 'h':
							host = getAndCheckOptArg(true, ch, g);
					break;
					
					 //debugger
					case 'D':
							String temp = getAndCheckOptArg(isDebugSet, ch, g);
							// The value goes through int and then byte, so text that is not a
							// number, or a number outside -128..127, throws and fails the whole
							// parse.
							int debugLevel = Integer.parseInt(temp);
							cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLevel)));
							isDebugSet = true;
					break;
					case '?':
					
						if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
						
					break;
					
					default:
						break;
				}
			}
			if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "HOST = " + host);
		}
		catch(Exception e)
		{
			// Returning false makes startMonitor skip runOnce.
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception", e);
			Utils.logErrorMsg(className, outToClient, "ERR_E301", " Error in Parsing arguments" + e, executor, cmonLog);
			return false;
		}
		return true;
	}
	@Override
	public void startMonitor()
	{
		try
		{
			// runOnce blocks here until the test is over or polling fails.
			if(parseOption(cmonUtils.convertStringTOStringArray(newMonParam.getCmdArgs())))
				runOnce();
			
			if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "parseOption", "", "", "start Monitor method completed.");
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "startMonitor", "", "", "Error starting KVM monitor", e);
			closeMonitor();
		}
	}
	

	@Override
	public void runOnce() 
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce","", "", "Method called");
		long t1;
		
		// The reader is chosen once per run from statType.
		reader = KVMFactory.getDataReader(statType, cmonLog);
		StringBuilder reason = new StringBuilder();
		
		
		try
		{
			String hostname = "qemu:///system";
			if(host != null)
			{
			  hostname = "qemu+tls://root@" + host + "/system";
			}
			// The false argument opens a read-write libvirt connection rather than a read-only
			// one.
			conn = new Connect(hostname, false);
			if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce","", "", "Connected to hypervisor qemu:///system");
			
			
			
			while (true)
			{
				t1 = System.currentTimeMillis();
				
				// This check at the top of each pass is how polling normally stops, passing
				// control to the finally block.
				if(isTestOver())
					break;
				//checking virtual connection object 
				while (!conn.isConnected()) 
				{
					if(isTestOver())
						break;
					
					// The old handle is closed before a new one replaces it, and attempts are
					// spaced by sleepForInterval measured from t1.
					if(conn != null)
						conn.close();
					cmonLog.debugLog(className, "runOnce","", "", "Reconnecting to hypervisor qemu:///system");
					conn = new Connect(hostname, false);
					sleepForInterval(t1, interval);
					
					
				} 
				// Both are cleared first so that vectors and messages from the previous pass are
				// not reported again.
				vectorModelMap.clear();
				reason.setLength(0);
				
				byte rv = reader.readKVMData(conn, vectorModelMap, reason);
				
				// -1 reports the reason as ERR_E277 and sends no rows; 0 sends rows and logs any
				// non-empty reason as a Major event; any other value skips output for this pass.
				if(rv == -1)
				{
					//error
					Utils.logErrorMsg(className, outToClient, "ERR_E277", reason.toString(), executor, cmonLog);
					
				}
				else if(rv == 0)
				{
					//print data
					printData();
					if (reason.length() > 0)	
						logEvent("Major", reason.toString());
					
				}
				
				// Waits from t1, the start time of this pass.
				sleepForInterval(t1, interval);
			}
		}
		catch (Exception e) 
		{
			// Any exception, including a failed first connect, ends polling with ERR_E277.
			Utils.logErrorMsg(className, outToClient, "ERR_E277", e.getMessage(), executor, cmonLog);
		}
		finally
		{
			try
			{
				// Errors while closing are swallowed so that closeMonitor still runs.
				if (conn != null) 
				{
					conn.close();
					if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "runOnce","", "", "Disconnected from hypervisor qemu:///system");
				}
			}
			catch (Exception e1) {}
			
			closeMonitor();
		}
	}
	
	private void printData()
	{
		if(cmonLog.debugLevel > 2)cmonLog.debugLog(className, "printData","", "", "method called.");
		try
		{
			// SAMPLE_BEGIN and SAMPLE_END wrap the rows only when more than one sample is
			// configured.
			if ((newMonParam != null) && (newMonParam.getNumSamples() > 1))
				sendData("SAMPLE_BEGIN\n");

			Set<Map.Entry<String, Model>> entrySet = vectorModelMap.entrySet();
			String vNameFrModelMap;
			Model modelObjFrMap;

			for (Map.Entry<String, Model> entry : entrySet) 
			{
				vNameFrModelMap = entry.getKey();
				modelObjFrMap = entry.getValue();
				boolean addVectorflag = false;

				// Custom rows carry no sequence id and are never added to the id map.
				if(vNameFrModelMap.equals("CUSTOM"))
				{
					//custom data is sent as is, without a vector id prefix
					sendData(modelObjFrMap.printResult());
					continue;
				}

				// The first time a name is seen, updateSeqIDMap gives it an id and the row is sent
				// as "id:name|row", e.g. "3:vm1|…"; later passes send only "3|…".
				if(getSeqIDMap().get(vNameFrModelMap) == null)
				{
					addVectorflag = true;
					updateSeqIDMap(vNameFrModelMap);
				}
				
				if(addVectorflag)
				{
					sendData(getSeqIDMap().get(vNameFrModelMap) + ":" + vNameFrModelMap + "|" + modelObjFrMap.printResult());
				}
				else
					sendData(getSeqIDMap().get(vNameFrModelMap) + "|" + modelObjFrMap.printResult());
			}
			
			if(cmonLog.debugLevel > 2)cmonLog.debugLog(className, "printData","", "", "getSeqIDMap() "+getSeqIDMap()+" vectorModelMap.keySet() " + vectorModelMap.keySet() +" reader.getNumMetrics() " + reader.getNumMetrics());
			
			// Compares the known ids with the vectors in this sample, using the reader's metric
			// count, to build records for vectors that vanished; these are sent only if any exist.
			ArrayList deleteVectorsFromSample = getDeleteVectorsFromSample(getSeqIDMap(), vectorModelMap.keySet(), reader.getNumMetrics());
			if(deleteVectorsFromSample != null && (!deleteVectorsFromSample.isEmpty()))
			{
				sendData(deleteVectorsFromSample);
			}
			

			if ((newMonParam != null) && (newMonParam.getNumSamples() > 1))
				sendData("SAMPLE_END\n");
		}
		catch(Exception e)
		{
			// A send failure reports ERR_E284 and closes the monitor.
			Utils.logErrorMsg(className, outToClient, "ERR_E284", e.toString(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "printData","", "", "Error sending KVM data", e);
			closeMonitor();
		}
	}

	/**
	 * Intentionally does nothing.
	 */
	@Override
	public void usage(String message) {
	}
	
	/**
	 * Standalone entry that writes to stdout; runOnce runs even when parseOption returns false.
	 */
	public static void main(String[] args) 
	{
		cm_kvm_monitor kvm_monitor = new cm_kvm_monitor();
		kvm_monitor.outToClient = new DataOutputStream(System.out);
		kvm_monitor.parseOption(args);
		kvm_monitor.runOnce();
	}
}
