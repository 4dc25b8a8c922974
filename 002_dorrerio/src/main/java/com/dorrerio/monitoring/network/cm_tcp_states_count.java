package com.dorrerio.monitoring.network;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.agent.Server;
import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.common.cm_generic_monitor;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import monitor.common.CmonLog;

public class cm_tcp_states_count extends cm_generic_monitor {

	private MonParameters monParam = null;
	private FileInputStream fisTcp4NetFile = null;
	private FileInputStream fisTcp6NetFile = null;
	public static String TCP4_NET_FILE = "/proc/net/tcp";
	public static String TCP6_NET_FILE = "/proc/net/tcp6";

	private ArrayList<TcpProperties> tcpProperties = new ArrayList<TcpProperties>();

	private int bufferSize = 25600;
	private int stuckExitTime = 10000;
	private byte[] content = new byte[bufferSize];

	private int ip_portLen = 13; //Each Field is of 8 byte + "00000000:" or "0000000A:"
	private int ipLen = 8;
	private int portLen = 4;
	private int stateLen = 2;
	private int sendReceiveLen = 8;
	
	private int ip_portLen_6 = 37; //Each Field is of 8 byte + "00000000:00000000 0000" or "0000000A:00000000 0000"
	private int ip6Len = 32;

	private int tcpDataLen = 50; ////Each Field is of 8 byte + "00000000:00000000 00:00000000 00000000"
	private int tcp6DataLen = 98;
	
	int numRecords = 0;

	/**
	 * Used to start the TCP states count monitor when it is called from "Server.java". 
	 */
	public cm_tcp_states_count(Server server) {
		super();
		debugLogfileName = "cm_tcp_states_count_debug";
		errorLogfileName = "cm_tcp_states_count_error";

		this.server = server;
		monParam = server.monParameters;
		configureLogsAndParam(monParam);
	}

	/*
	 * Used to start the TCP states count monitor when it is called from "MonitorExecutor.java". 
	 */
	public cm_tcp_states_count(MonitorExecutor executor) {
		super();
		debugLogfileName = "cm_tcp_states_count_debug";
		errorLogfileName = "cm_tcp_states_count_error";

		this.executor = executor;
		monParam = executor.getMonParameters();
		configureLogsAndParam(monParam);
	}

	public cm_tcp_states_count() {
		super();
		debugLogfileName = "cm_tcp_states_count_debug";
		errorLogfileName = "cm_tcp_states_count_error";

		configureLogsAndParam(null);
	}


	@Override
	//This method will be call first at the time of monitor start by Server.java & MonitorExecutor.java
	public void startMonitor() {
		String methodName = "startMonitor";
		try {

			String cmdArgs;

			isFromMain = false;
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, methodName, "", "", "Method Called.");
			}

			// Only the Server path sets outToClient here; from MonitorExecutor it is left as it
			// is.
			if (server != null) { //if server is not null, means method called from server.java
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, methodName, "", "", "Method called args from Server.java =" + server.monParameters.cmdArgs);
				}
				outToClient = server.outTOClient;
				cmdArgs = server.monParameters.cmdArgs;
			} else { //otherwise method called from MonitorExecutor.java
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, methodName, "", "", "Method called from MonitorExecutor = " + executor.getMonParameters().cmdArgs);
				}
				cmdArgs = executor.getMonParameters().cmdArgs;
			}

			String[] cmdArgsstr = cmonUtils.convertStringTOStringArray(cmdArgs);

			// Parse option of monitor. If successful then call run once. Runonce for your self for each interval config.
			if (parseOption(cmdArgsstr)) {
				runOnce();
			} else {
				Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing monitor arguments [ " + cmdArgs + " ]", executor, cmonLog);
				closeMonitor((byte) 0);
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in start monitor", e);
			closeMonitor((byte) 0);
		}
	}

	@Override
	//Print Usage information for monitor
	public void usage(String msg) {
		cmonLog.errorLog(className, "usage", "", "", msg);
		Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing monitor arguments. " + msg, executor, cmonLog);
		closeMonitor((byte) 0);
	}


	private byte CheckAndCreateFileInputStreamObject() {
		// Create FileInputStream objects for the tcp and tcp6 files. If neither file exists return error
		try {

			File tcp4File = new File(TCP4_NET_FILE);
			File tcp6File = new File(TCP6_NET_FILE);

			// Either file alone is enough; a missing one leaves its stream null and runOnce skips
			// it. -1 means neither exists, -2 that opening failed.
			if (!tcp4File.exists() && !tcp6File.exists()) {
				return -1;
			} else {
			     if (tcp4File.exists()) {
			        fisTcp4NetFile = new FileInputStream(TCP4_NET_FILE);
			     }
			     if(tcp6File.exists()) {
			       fisTcp6NetFile = new FileInputStream(TCP6_NET_FILE);
			     }

				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "CheckAndCreateFileInputStreamObject", "", "", "FileInputStream file object get created.");
				}
				return 0;
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "CheckAndCreateFileInputStreamObject", "", "", "Exception in creating FileInputStream file object = ", e);
			return -2;
		}
	}

	//This method Convert the String into Hexadecimal String
	private byte[] convertStringToHex(String ip, int mode) {
		String temp = null;
		String port = null;
		String[] ips = ip.split(":");
		if (ips.length > 1) { // Case for IP and port both are available
			temp = ips[0];
			port = ips[1];
		} else {
			if (ip.indexOf(".") > -1) { // Case for only IP is available
				temp = ip;
			} else { // Case for only port is available
				port = ip;
			}
		}

		StringBuilder ipString = new StringBuilder();

		if (temp != null) { // converting each byte of IP into integer and than convert
							// each integer into hexadecimal

			String[] arr = temp.split("[\\.,]");
			// An IP with fewer than four parts, split on dots or commas, yields null and the
			// caller drops the entry.
			if(arr.length <4 ){
				cmonLog.errorLog(className, "convertStringToHex", "", "", " Invalid given IP Format ");
				return null;
			}

			for (int i = arr.length - 1; i >= 0; i--) {
				// Hex is upper-cased because isMatchedIPPort compares bytes exactly. A part that
				// is not a number throws NumberFormatException, which makes parseOption fail.
				String t = Integer.toHexString(Integer.parseInt(arr[i])).toUpperCase();
				if (t.length() > 1) {
					ipString.append(t);
				} else {
					ipString.append("0" + t);
				}
			}

		}
		// The ':' is appended only in IP and port mode, so the pattern lines up with the "IP:port"
		// text in the record.
		if(mode == TcpProperties.IPPORT_MODE)
		   ipString.append(':');               //append ':' between IP and port, if both are there
		if (port != null) { // converting port into hexadecimal
			// The port is left-padded to 4 hex digits, e.g. 80 becomes "0050".
			String t = Integer.toHexString(Integer.parseInt(port)).toUpperCase();
			if (t.length() == 1) {
				ipString.append("000" + t);
			} else if (t.length() == 2) {
				ipString.append("00" + t);
			} else if (t.length() == 3) {
				ipString.append("0" + t);
			} else {
				ipString.append(t);
			}
		}
		return ipString.toString().getBytes();
	}
	
	//Function to find the Matched IPPort from given filter option
	private boolean isMatchedIPPort(ArrayList<TcpProperties.IPPortInfo> ipPortList, byte[] content, int ipIndex, int portIndex, int ipLen, boolean isIpv4) {
		try {
          //Increase the value of ipIndex to match in IPV6
			if(!isIpv4) {
		      int padding = 8 * 3;
		      ipIndex = ipIndex + padding;
			}
			// match counts entries that have not failed. True comes back early only while no entry
			// has failed, and at the end unless every entry failed, so the test is "any entry
			// matches". An empty list gives match 0 and false. Entries with a null pattern never
			// count as failed.
			int match = ipPortList.size();
			int index;
			for (int j = 0 ; j < ipPortList.size(); j++) {
				TcpProperties.IPPortInfo IPPortInfoObj = ipPortList.get(j);

				if(IPPortInfoObj.getMode() == TcpProperties.IPPORT_MODE && IPPortInfoObj.getIpPortHex() != null) {
					for (int i = 0; i < IPPortInfoObj.getIpPortHex().length; i++) {  //Match with both IP abd Port String
						index = ipIndex + i;
						if (IPPortInfoObj.getIpPortHex()[i] != content[index]) {
							match--;
							break;
						}
					}
				} else if(IPPortInfoObj.getMode() == TcpProperties.IP_MODE && IPPortInfoObj.getIpPortHex() != null) { //Only match with IP String
					for (int i = 0; i < IPPortInfoObj.getIpPortHex().length; i++) {
						index = ipIndex + i;
						if (IPPortInfoObj.getIpPortHex()[i] != content[index]) {
							match--;
							break;
						}
					}						
				} else if(IPPortInfoObj.getMode() == TcpProperties.PORT_MODE && IPPortInfoObj.getIpPortHex() != null) { //Only match with Port String
					for (int i = 0; i < IPPortInfoObj.getIpPortHex().length; i++) {
						index = portIndex + i;
						if (IPPortInfoObj.getIpPortHex()[i] != content[index]) {  //Match with Port String
							match--;
							break;
						}
					}						
				}

				if (match == ipPortList.size()) {
					return true;
				}
			}

			if (match == 0) {
				return false;
			}

		} catch (Exception e) {
			cmonLog.errorLog(className, "isMatchedIPPort", "", "", " Error in comparison of IP/Port ");
			e.printStackTrace();
			return false;
		}
		return true;
	}


	//Function to convert len hexadecimal characters starting at startIndex into a long value.
	private long convHexStringToLong(byte[] content, int startIndex, int len) {
		long longVal = 0;
        int index;
        // Each digit adds its value times 16 to the power of its place: "0000001A" gives 26. A
        // non-hex byte is logged and adds 0.
        for(int i = 0; i < len; i++) {
        	index = startIndex;
        	if(content[index] >= '0' && content[index] <= '9') 
        		longVal += (content[index] - '0')*Math.pow(16, len-i-1);
        	else if(content[index] >= 'A' && content[index] <= 'F') 
        		longVal += (content[index] - 'A' + 10)*Math.pow(16, len-i-1);
        	else if(content[index] >= 'a' && content[index] <= 'f') 
        		longVal += (content[index] - 'a' + 10)*Math.pow(16, len-i-1);
        	else 
 			   cmonLog.errorLog(className, "convHexStringToLong", "", "", " Invalid Hexadecimal Number " + new String(content, startIndex, len));
        	startIndex++;
        }
		return longVal;
	}

	//Function to Read data from the tcp file and fill in TcpProperties objects.
	private boolean readData(FileInputStream fisNetFile, String fileName, int ip_portLen, int ipLen, int dataLen, boolean isIpv4) {
		try {

			// The same stream is kept open across samples; rewinding it to 0 makes each sample
			// re-read the whole file.
			fisNetFile.getChannel().position(0);
			if (cmonLog.debugLevel >= CmonLog.INFO) {
				cmonLog.debugLog(className, "readData", "", "", "Method called. Size = " + fisNetFile.getChannel().size() + ", File Pointer " + fisNetFile.getChannel().position() + ", For File = " + fileName);
			}
			int numReadBytes = -1;
			int readOffset = 0;
			int length = bufferSize;
			// The deadline is checked once per chunk. When it has passed, the method returns true
			// and the sample is sent with only the records read so far.
			long time = System.currentTimeMillis() + stuckExitTime;
			String seqNum = "-1";

			int count = 0;
			int recordNumber = 0;

			while ((numReadBytes = fisNetFile.read(content, readOffset, length)) != -1) {
				count = 0;
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "readData", "", "", "Before : Read Chunk, readOffset = " + readOffset + ", length = " + length + ", numReadBytes = " + numReadBytes);
				}
				// numReadBytes becomes the count of valid bytes in content, including any partial
				// record carried over from the last chunk.
				numReadBytes = numReadBytes + readOffset;

				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "readData", "", "", "After update  : readOffset = " + readOffset + ", length = " + length + ", numReadBytes = " + numReadBytes + "\n Data " + new String(content, 0, numReadBytes));
				}

				if (time < System.currentTimeMillis()) {
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "readData", "", "", "Stuck in Loop : readOffset = " + readOffset + ", length = " + length + ", numReadBytes = " + numReadBytes + "\n Data " + new String(content, 0, numReadBytes));
					}
					return true;
				}
				// A record is only parsed after a '\n', so the header line at the top of the file,
				// which has none before it, is never taken as a record.
				while (count < numReadBytes) { // pointing on new line in a record
					if (content[count] == '\n') {
						int newLineIndex = count++;
						int startSeqNumIndex = count; // Start of new line, + 1 to ignore new line and take the sequence number
						readOffset = 0;
						length = bufferSize;
						while (count < numReadBytes) { // Pointing on colon after new line

							if (content[count] == ':') { //Always pointing on colon after new line
								if (cmonLog.debugLevel >= CmonLog.INFO) {
									seqNum = new String(content, startSeqNumIndex, count - startSeqNumIndex);
									if (cmonLog.debugLevel >= CmonLog.INFO) {
										cmonLog.debugLog(className, "readData", "", "", "Get the colon after new line. New Line index = " + startSeqNumIndex + "== current Index poninter = " + count + ", Sequence ID " + seqNum);
									}
								}
								break;
							}
							count++;
						}
						// Now make record for text
						int bytesLeft = numReadBytes - count;

						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "readData", "", "", "Pending bytesLeft = " + bytesLeft + ", dataLength = " + dataLen);
						}
						// ignore if charachter are partial
						if (bytesLeft < dataLen) {
							if (cmonLog.debugLevel >= CmonLog.INFO) {
								cmonLog.debugLog(className, "readData", "", "", "Got patial line : Before - lastNewLine " + newLineIndex + ", numReadBytes = " + numReadBytes + ", readOffset = " + readOffset + ", length = " + length + ", bytesLeft = " + bytesLeft);
							}

							// The record after the last newline is cut off by the end of the
							// chunk. The bytes after that newline are moved to the front of
							// content, led by a '\n', and the next read goes in at offset t, so
							// the record is scanned again once the rest of it arrives.
							int t = numReadBytes - newLineIndex; // Find the pending bytes from new line char position
							System.arraycopy(content, newLineIndex + 1, content, 1, t - 1); // copy from after new line position
							content[0] = '\n';
							readOffset = t;
							length = bufferSize - readOffset;

							if (cmonLog.debugLevel >= CmonLog.INFO) {
								cmonLog.debugLog(className, "readData", "", "", "Got patial line : After - readOffset = " + readOffset + ", length = " + length + ", Pending bytes = " + new String(content, 0, readOffset));
							}
							break;
						}
						// Offsets from the colon at count, IPv4 example: local IP at +2, local
						// port at +11, remote IP at +16, remote port at +25, state field at +30,
						// send queue at +33, receive queue at +42, and the record ends at +50.
						// With ipLen 32 the same steps give +2, +35, +40, +73, +78, +81, +90 and
						// +98.
						int index = 0;
						index = count + 2;
						int startIPLocal = index;
						index += ipLen + 1;
						int startPortLocal = index;

						index += portLen + 1;

						int startIPRemote = index;
						index = index + ipLen + 1;
						int startPortRemote = index;

						index = index + portLen + 1;

						// Only the low hex digit of the two-digit state field is read, which holds
						// the whole code as long as the state is below 16.
						int startState = index + 1;
						int state = (int) convHexStringToLong(content, startState, 1);
						index = index + stateLen + 1;
						int startSendQueue = index;
						int SendQueueInt = sendReceiveLen;
						long sendQueue = convHexStringToLong(content, startSendQueue, SendQueueInt);
						index = index + sendReceiveLen + 1;

						int startReceiveQueue = index;
						int ReceiveQueueInt = sendReceiveLen;
						long receiveQueue = convHexStringToLong(content, startReceiveQueue, ReceiveQueueInt);
						count = startReceiveQueue + sendReceiveLen; // count will become the index of next record

						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "readData", "", "", "Record Number = " + recordNumber++ + ", Fill Data Done for seqNum = " + seqNum + "\n");
						}

						// Index 0 is always the "Overall" instance that parseOption adds before
						// any filter instance, and it gets every record.
						tcpProperties.get(0).setData(state, sendQueue, receiveQueue);//Fill data for overall instance

						for(int j = 1 ; j < tcpProperties.size() ; j++) {
							TcpProperties tcpPropertyObj = tcpProperties.get(j);
							// Exclude is tested first against both ends; a match on either skips
							// the record for this instance only.
							if(tcpPropertyObj.getExcludeIpPortList() != null &&
									(isMatchedIPPort(tcpPropertyObj.getExcludeIpPortList(), content, startIPRemote, startPortRemote, ipLen, isIpv4) || 
											isMatchedIPPort(tcpPropertyObj.getExcludeIpPortList(), content, startIPLocal, startPortLocal, ipLen, isIpv4))) {
								continue;
							}
							
							if(tcpPropertyObj.getLocalIpPortList() != null && tcpPropertyObj.getForeignIpPortList() != null) {
								if(isMatchedIPPort(tcpPropertyObj.getLocalIpPortList(), content, startIPLocal, startPortLocal, ipLen, isIpv4) &&
								   isMatchedIPPort(tcpPropertyObj.getForeignIpPortList(), content, startIPRemote, startPortRemote, ipLen, isIpv4)	) {
									tcpPropertyObj.setData(state, sendQueue, receiveQueue);
								}
							} else if(tcpPropertyObj.getLocalIpPortList() != null) {
								if(isMatchedIPPort(tcpPropertyObj.getLocalIpPortList(), content, startIPLocal, startPortLocal, ipLen, isIpv4)) {
									tcpPropertyObj.setData(state, sendQueue, receiveQueue);
								}							
							} else if(tcpPropertyObj.getForeignIpPortList() != null) {
								if(isMatchedIPPort(tcpPropertyObj.getForeignIpPortList(), content, startIPRemote, startPortRemote, ipLen, isIpv4)) {
									tcpPropertyObj.setData(state, sendQueue, receiveQueue);
								}								
							} else if(tcpPropertyObj.getForeignIpPortList() == null && tcpPropertyObj.getLocalIpPortList() == null) {
								    tcpPropertyObj.setData(state, sendQueue, receiveQueue);
							}
						}
						numRecords++;
					} // end if for new line

					count++;
				} // end while count
			} //end while
		} catch (IOException e) {
			cmonLog.stackTraceLog(className, "readData", "", "", "Exception in reading file := ", e);
			return false;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "readData", "", "", "Exception Occurred := ", e);
			return false;
		}
		return true;
	}

	//Function to send the data of every instance
	public boolean printData() {
		try {
			if (tcpProperties.size() > 0) {
				for(int i = 0; i < tcpProperties.size() ; i++) {
					TcpProperties tcpPropertyObj = tcpProperties.get(i);
					sendData(i+":" + tcpPropertyObj.getInstName() + "|" + tcpPropertyObj.printResult());
					// Reset after sending, so each line reports only the sample just read. Lines
					// take the form "0:Overall|" followed by printResult().
					tcpPropertyObj.reset();
				}
			}
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "printData", "", "", "Exception in sending data := ", e);
			return false;
		}
	}

	@Override
	//This method will be called again and again on each interval time by monitor. 
	public void runOnce() {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog(className, "runOnce", "", "", "Method called.");
		}

		long timetaken = 0;
		long sampleTime = 0;
		try {

			//Open the FileInputStream for the tcp files
			byte fileStatus = CheckAndCreateFileInputStreamObject();
			if (fileStatus < 0) {
				if (fileStatus == -1) { // Checking status of file
					Utils.logErrorMsg(className, outToClient, "ERR_E270", "File does not exists " + TCP4_NET_FILE, executor, cmonLog);
				} else {
					Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in creating FileInputStream Object " + TCP4_NET_FILE, executor, cmonLog);
				}
				closeMonitor((byte) 0);
			}

			boolean readInFile = true;
			// From main, monParam is null and isFromMain keeps the loop going; otherwise it stops
			// once monParam is interrupted. The streams are closed in the finally block.
			while ((monParam != null && !monParam.isInterrupted()) || isFromMain) {
				timetaken = System.currentTimeMillis();

				//Reinitialize the variables
				numRecords = 0;
				
				if (cmonUtils.isTestOver(strTestRun, partitionID) == 1) {
					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "runOnce", "", "", "Test is over = " + strTestRun);
					}
					closeMonitor((byte) 0);
				}

				readInFile = true;
				if (fisTcp4NetFile != null) {
					readInFile = readData(fisTcp4NetFile, TCP4_NET_FILE, ip_portLen, ipLen,tcpDataLen, true);
					if (!readInFile) {
						cmonLog.error(className, "runOnce", "Error in reading FileInputStream for " + TCP4_NET_FILE);
					}
				}
				if (fisTcp6NetFile != null) {
					readInFile = readData(fisTcp6NetFile, TCP6_NET_FILE, ip_portLen_6, ip6Len, tcp6DataLen, false);
					if (!readInFile) {
						cmonLog.error(className, "runOnce", "Error in reading FileInputStream for " + TCP6_NET_FILE);
					}
				}				

				boolean isDataSend = printData(); // Print the final data

				if (!isDataSend) {
					Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in sending data ", executor, cmonLog);
					closeMonitor();
				}

				sampleTime = interval;
				timetaken = System.currentTimeMillis() - timetaken;
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "runOnce", "", "", "Total timetaken to processing sample = " + timetaken + "ms, For Number of records = " + numRecords);
				}

				// The sleep is shortened by the processing time: an interval of 10000 ms with 300
				// ms taken gives 9700 ms. If processing took the whole interval or more, the next
				// sample starts at once.
				if (timetaken > 0) {
					sampleTime = interval - timetaken;

					if (cmonLog.debugLevel >= CmonLog.INFO) {
						cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timetaken + "ms, sleep interval = " + sampleTime + "ms");
					}

					if (sampleTime < 1) {
						if (cmonLog.debugLevel >= CmonLog.INFO) {
							cmonLog.debugLog(className, "runOnce", "", "", "Time Taken in processing sample = " + timetaken + "ms is more than or equal inteval, so monitor continue to next sample.");
						}
						continue;
					}
				}
				if (cmonLog.debugLevel >= CmonLog.INFO) {
					cmonLog.debugLog(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + sampleTime + " millisecond.");
				}
				Thread.sleep(sampleTime);
			}
		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E270", "Exception in run once. " + e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in run once := ", e);
			closeMonitor();
		} finally {
			try {
				if (fisTcp4NetFile != null) fisTcp4NetFile.close();
				if (fisTcp6NetFile != null) fisTcp6NetFile.close();
			} catch (IOException e) {
				cmonLog.error(className, "runOnce", "Error in closing FileInputStream" + e.getMessage());
			}
		}
	}
	
	//Function to parse the Local IP,Port, Remote IP, port and Exclude IP, Port List
	private void parseAndSetInstanceAgrs(String filter) {	
		// Filter format: instances separated by '!', fields by '#' in the order
		// name#local#foreign#exclude, list entries by ','. Missing trailing fields leave those
		// lists null.
		String[] instanceArgs = filter.split("!");
		for (int i = 0; i < instanceArgs.length; i++) {
			String[] instArgs = instanceArgs[i].split("#");

			TcpProperties tcpPropertiesObj = new TcpProperties();

			for (int j = 0; j < instArgs.length; j++) {
				if (j == 0) {
					tcpPropertiesObj.setInstName(instArgs[j]);
				} else if (j == 1) {
					tcpPropertiesObj.setLocalIpPortList(setAndGetIPInProperties(j, instArgs, tcpPropertiesObj));
				} else if (j == 2) {
					tcpPropertiesObj.setForeignIpPortList(setAndGetIPInProperties(j, instArgs, tcpPropertiesObj));
				} else if (j == 3) {
					tcpPropertiesObj.setExcludeIpPortList(setAndGetIPInProperties(j, instArgs, tcpPropertiesObj));
				}
			}
			tcpProperties.add(tcpPropertiesObj);
		}		
	}
	
	private ArrayList<TcpProperties.IPPortInfo> setAndGetIPInProperties(int index, String[] instArgs, TcpProperties tcpPropertiesObj) {
		ArrayList<TcpProperties.IPPortInfo> ipPortArr = null;
		// "ANY" as a whole list yields null, meaning no constraint. A list whose entries are all
		// dropped, invalid or "ANY", is empty rather than null and never matches: such an instance
		// counts no records, or, as an exclude list, excludes none.
		if (!instArgs[index].equals("ANY")) {//for local list i.e., 1 and foreign list i.e., 2, exclude List, i.e., 3
			ipPortArr = new ArrayList<TcpProperties.IPPortInfo>();
			String[] ipPortStrArr = instArgs[index].split(",");
			for (int k = 0; k < ipPortStrArr.length; k++) {
				if (!ipPortStrArr[k].equals("ANY")) {
					TcpProperties.IPPortInfo ipPortObj = tcpPropertiesObj.getNewIPPortInfoInst();
					if (ipPortStrArr[k].split(":").length > 1) { // Case for IP and port both are available
						ipPortObj.setMode(TcpProperties.IPPORT_MODE);
					} else {
						if (ipPortStrArr[k].indexOf(".") > -1) { // Case for only IP is available
							ipPortObj.setMode(TcpProperties.IP_MODE);
						} else { //Case for only port is available
							ipPortObj.setMode(TcpProperties.PORT_MODE);
						}
					}
					byte[] temp = convertStringToHex(ipPortStrArr[k], ipPortObj.getMode());// Convert the IP Address in Hexadecimal
					ipPortObj.setIpPortHex(temp);
					if (temp != null) {// if temp is null than we will not take that ipPort in our ipPortlist
						ipPortArr.add(ipPortObj);
					}
				}
			}
		}		
		return ipPortArr;		
	}

	@Override
	//This method will called when startMonitor will called
	public boolean parseOption(String[] args) {
		if (cmonLog.debugLevel > CmonLog.DEBUG) {
			cmonLog.debugLog(className, "parseOption", "", "", "Method called.");
		}
		
		//create default instance for overall
		TcpProperties tcpProperties1 = new TcpProperties();
		tcpProperties1.setInstName("Overall");
		tcpProperties.add(tcpProperties1);

		//Parse the monitor options.
		try {
			
			final int BUFFERSIZE            = 0;
			final int VECPREFIX             = 1;
			final int FILTER           		= 2;
			final int DEBUGLEVEL            = 3;
			final int INTERVAL              = 4;
			final int TCP4_NET_FILE_OPTION  = 5;
			final int TCP6_NET_FILE_OPTION  = 6;
			final int STUCKEXITTIME         = 7;

			boolean[] optionSet = new boolean[8];
			String filter = null;

			LongOpt[] longopts = new LongOpt[8];
			longopts[BUFFERSIZE] = new LongOpt("bufferSize", LongOpt.REQUIRED_ARGUMENT, null, 's');
			longopts[VECPREFIX] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
			longopts[FILTER] = new LongOpt("filter", LongOpt.REQUIRED_ARGUMENT, null, 'c');
			longopts[INTERVAL] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
			longopts[DEBUGLEVEL] = new LongOpt("debuglevel", LongOpt.REQUIRED_ARGUMENT, null, 'd');
			longopts[TCP4_NET_FILE_OPTION] = new LongOpt("tcp", LongOpt.REQUIRED_ARGUMENT, null, 't');
			longopts[TCP6_NET_FILE_OPTION] = new LongOpt("tcp6", LongOpt.REQUIRED_ARGUMENT, null, 'T');
			longopts[STUCKEXITTIME] = new LongOpt("stuckExit", LongOpt.REQUIRED_ARGUMENT, null, 'S');

			Getopt opt = new Getopt(className, args, "X:c:s:d:i:t:S:T:D", longopts);
			// With error printing off, an unknown option comes back as '?' and is ignored.
			opt.setOpterr(false); // We'll do our own error handling

			int c;
			while ((c = opt.getopt()) != -1) {
				switch (c) {

					case 'c': // --filter
						filter = getAndCheckOptArg(optionSet[FILTER], c, opt);
						parseAndSetInstanceAgrs(filter);
						optionSet[FILTER] = true;
						break;					  
						
					case 's': // --bufferSize
						bufferSize = Integer.parseInt(getAndCheckOptArg(optionSet[BUFFERSIZE], c, opt));
						// content is reallocated because readData reads up to bufferSize bytes
						// into it.
						content = new byte[bufferSize]; // read buffer must hold bufferSize bytes
						optionSet[BUFFERSIZE] = true;
						break;

					case 'd': // --debuglevel
						int level = Integer.parseInt(getAndCheckOptArg(optionSet[DEBUGLEVEL], c, opt));
						// A level outside the byte range throws NumberFormatException, and
						// parseOption returns false.
						cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(level)));
						optionSet[DEBUGLEVEL] = true;
						break;

					case 'i': // --interval
						String interval1 = getAndCheckOptArg(optionSet[INTERVAL], c, opt);
						interval = cmonUtils.ValidateInterval(interval1);
						optionSet[INTERVAL] = true;
						break;

					case 'S': // --stuckexitTime
						stuckExitTime = Integer.parseInt(getAndCheckOptArg(optionSet[STUCKEXITTIME], c, opt));
						optionSet[STUCKEXITTIME] = true;
						break;

					case 't': // --tcp
						// TCP4_NET_FILE is static, so this path applies to every instance in the
						// JVM, and it must be set before runOnce opens the files.
						TCP4_NET_FILE = getAndCheckOptArg(optionSet[TCP4_NET_FILE_OPTION], c, opt);
						optionSet[TCP4_NET_FILE_OPTION] = true;
						break;

					case 'T': // --tcp6
						TCP6_NET_FILE = getAndCheckOptArg(optionSet[TCP6_NET_FILE_OPTION], c, opt);
						optionSet[TCP6_NET_FILE_OPTION] = true;
						break;
						
					case '?':
						if (cmonLog.debugLevel > CmonLog.INFO) {
							cmonLog.debugLog(className, "parseOption", "", "", "Ignoring invalid option = " + (char) opt.getOptopt());
						}
						break;
				} // end of switch
			} // end of while

			if (cmonLog.debugLevel > CmonLog.INFO) {
				cmonLog.debugLog(className, "parseOption", "", "", "TCP4_NET_FILE=" + TCP4_NET_FILE + ", TCP6_NET_FILE=" + TCP6_NET_FILE + ", bufferSize=" + bufferSize + ", stuckExitTime=" + stuckExitTime + ", filter= " + filter);
			}

		} catch (Exception e) {
			Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
			cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing option = ", e);
			closeMonitor();
			return false;
		}
		return true;
	}

	//pass the parameter by way of main
	public static void main(String[] args) {
		System.out.println("Main is called from ");
		cm_tcp_states_count obj = new cm_tcp_states_count();
		obj.isFromMain = true;
		obj.outToClient = new DataOutputStream(System.out);
		obj.parseOption(args);
		obj.runOnce();
		return;
	}
}
