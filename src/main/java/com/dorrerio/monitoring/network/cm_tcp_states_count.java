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

public class cm_tcp_states_count extends cm_generic_monitor
{
  private MonParameters monParam = null;
  private FileInputStream fisTcp4NetFile = null, fisTcp6NetFile = null;
  public static String TCP4_NET_FILE = "/proc/net/tcp";
  public static String TCP6_NET_FILE = "/proc/net/tcp6";
  private ArrayList<TcpProperties> tcpProperties = new ArrayList<TcpProperties>();
  
  private int bufferSize =  25 * 1024;
  private int stuckExitTime =  10 * 1000;
  
  private byte[] content = new byte[bufferSize];
  
  /**
   * 13 is the width of "IIIIIIII:PPPP", 8 IP digits plus ':' plus 4 port digits.
   */
  private int ip_portLen = 13, ipLen = 8, portLen = 4, stateLen = 2, sendReceiveLen = 8; // Length to store IP/Port index combination from where reading will be started, and storing number of bytes to read for IP, port, State, send and receive Bytes.
  
  /**
   * 37 is 32 IPv6 hex digits plus ':' plus 4 port digits.
   */
  private int ip_portLen_6 = 37, ip6Len = 32;  

  /**
   * 50 bytes after the colon are ": " (2), local (13), space, foreign (13), space, state (2),
   * space, send (8), ':' and receive (8).
   */
  private int tcpDataLen = 50;  // It stores the number of bytes which contains actual data.
  /**
   * 98 bytes are the same layout with 37-byte address fields: 2+37+1+37+1+2+1+8+1+8.
   */
  private int tcp6DataLen = 98;  // It stores the number of bytes which contains actual data.
  int numRecords = 0;

  // This monitor reads the net information from system OS files '/proc/net/tcp' and '/proc/net/tcp6' for TCP v4 and v6 protocol respectively.
  // Retrieves the state wise, sum of sending bytes and the sum of receiving bytes along with their count.
  
  /**
   * 
   * @param server
   */
  public cm_tcp_states_count(Server server)
  { 
    this.debugLogfileName = "cm_" + "tcp_states_count" + "_debug";
    this.errorLogfileName = "cm_" + "tcp_states_count" + "_error";
    
    this.server = server;
    monParam = server.monParameters;
    
    configureLogsAndParam(monParam);
  }
  
  //Constructor for Executor
  public cm_tcp_states_count(MonitorExecutor executor) 
  { 
    this.debugLogfileName = "cm_" + "tcp_states_count" + "_debug";
    this.errorLogfileName = "cm_" + "tcp_states_count" + "_error";
    
    this.executor = executor;
    monParam = executor.getMonParameters();
    
    configureLogsAndParam(monParam);
  }
  //Default Constructor for main function.
  public cm_tcp_states_count()
  {
    this.debugLogfileName = "cm_" + "tcp_states_count" + "_debug";
    this.errorLogfileName = "cm_" + "tcp_states_count" + "_error";
    
    configureLogsAndParam(monParam);
  }

  @Override
  public void startMonitor() 
  {
    String methodName = "startMonitor";
    try 
    {
      isFromMain = false;
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");
      

      // When started through the executor, the server object is null
      String arrStr = null;
      if (server != null)
      {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, methodName, "", "","Method called args from Server.java =" + server.monParameters.cmdArgs);
        
        outToClient = server.outTOClient;
        arrStr = server.monParameters.cmdArgs;
      }
      else
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, methodName, "", "","Method called from MonitorExecutor = " + executor.getMonParameters().cmdArgs);
        
        arrStr = executor.getMonParameters().cmdArgs;
      }
      
      String[] args = cmonUtils.convertStringTOStringArray(arrStr);
  
      if (parseOption(args))
      {
        runOnce(); // Start monitoring the stuff
      }
      else
      { // failed to parse option
        Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing monitor arguments [ " + arrStr + " ]", executor, cmonLog);
        closeMonitor((byte)0);
      }
    } 
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in start monitor", e);
      closeMonitor((byte)0);
    }

  }

  @Override
	public  void usage(String message)
	{
			cmonLog.errorLog(className, "usage","", "", message);	
			Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in parsing monitor arguments. "+ message, executor, cmonLog);
			closeMonitor((byte)0);
	}
  //check for file is exist or not and also used for lazy initilization of the FileInputStream object.
  private byte CheckAndCreateFileInputStreamObject()
  {
    try
    {
      File tcp4file = new File(TCP4_NET_FILE), tcp6File = new File(TCP6_NET_FILE);
      // -1 means neither file exists and -2 means opening failed. When only one file exists, the
      // other stream stays null and runOnce skips it.
      if (!tcp4file.exists() && !tcp6File.exists())
        return -1;
      
      if(tcp4file.exists())
        fisTcp4NetFile = new FileInputStream(TCP4_NET_FILE);
      if(tcp6File.exists())
        fisTcp6NetFile = new FileInputStream(TCP6_NET_FILE);
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "CheckAndCreateFileInputStreamObject", "",  "", "FileInputStream file object get created.");
      return 0;
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "CheckAndCreateFileInputStreamObject", "", "", "Exception in creating FileInputStream file object = ", ex);
      return -2;
    }
  }
  
  
  //Convert IP or Port of decimal format into hexadecimal format 
  private byte[] convertStringToHex(String ipPortVal, int mode)
  {
    String IPData = null, PortData = null;
    String[] spr = ipPortVal.split(":");
    if( spr.length > 1){
        IPData = spr[0];
        PortData = spr[1];
    }else if(ipPortVal.indexOf(".") > -1)
        IPData = ipPortVal;
    else
        PortData = ipPortVal;
    StringBuilder sb = new StringBuilder();
    String strHex;
                                              
    if(IPData != null)
    {
        String[] IP = IPData.split("[\\.,]");
        // With fewer than 4 parts, null is returned, and setAndGetIPInProperties then drops the
        // entry.
        if (IP.length < 4 )
        {
        	cmonLog.errorLog(className, "convertStringToHex", "", "", " Invalid given IP Format ");
          return null;
        }
        for(int i=IP.length-1;i>=0;i--)
        {
			strHex = Integer.toHexString(Integer.parseInt(IP[i])).toUpperCase();
			if(strHex.length() > 1)
				sb.append(strHex);
			else
				sb.append("0"+strHex);
        }
    }
    // Only IPPORT_MODE puts ':' between address and port. IP_MODE and PORT_MODE patterns are
    // compared from the IP index and the port index respectively.
    if (mode == TcpProperties.IPPORT_MODE)
      sb.append(':');    
    
    if(PortData != null)
    {
        strHex = Integer.toHexString(Integer.parseInt(PortData)).toUpperCase();
        if(strHex.length() == 1)
            sb.append("000"+strHex);
        else if(strHex.length() == 2)
            sb.append("00"+strHex);
        else if(strHex.length() == 3)
            sb.append("0"+strHex);            
        else
            sb.append(strHex);
    }
    return sb.toString().getBytes();
  }
  
  /**
   * This connection is for the provided IP Port?
   * @param ipPortList
   * @param data
   * @param ipIndex
   * @param portIndex
   * @param ipPortLen
   * @param isIPV4
   * @return
   */
  private boolean isMatchedIPPort(ArrayList<TcpProperties.IPPortInfo> ipPortList, byte[] data, int ipIndex, int portIndex, int ipPortLen, boolean isIPV4)
  {                                                                                
    try 
    {
      if (!isIPV4){
    	int ip6Len = 8;
        // 24 is 32 minus 8. A pattern built from a dotted IPv4 address is 8 hex digits, and it is
        // compared against the last 8 digits of the 32-digit IPv6 field. In IPPORT mode the ':'
        // and port still line up because the address is followed directly by ':' and the port.
        ipIndex += 24; // For IPv6 only the last 8 hex digits of the address are compared
      }
      
      // The list is treated as OR. The loop returns true at the first entry that matches. False
      // comes back only when every entry mismatched, and also when the list is empty, because then
      // 0 equals 0 below.
      int matchCount = ipPortList.size();                                                                                  
      
      for (int i = 0; i < ipPortList.size(); i++)
      {
        TcpProperties.IPPortInfo ipport = ipPortList.get(i);
        if (ipport.getMode() == TcpProperties.IPPORT_MODE && ipport.getIpPortHex() != null)
        {
          for (int j = 0; j < ipport.getIpPortHex().length; j++)
          {
            if(ipport.getIpPortHex()[j] != data[ipIndex + j])
            {
              matchCount--;
              break;
            }
          } 
        }
        else if (ipport.getMode() == TcpProperties.IP_MODE && ipport.getIpPortHex() != null)
        {
          for(int j = 0; j < ipport.getIpPortHex().length; j++)
          {
            if (ipport.getIpPortHex()[j] != data[ipIndex+j])
            {
              matchCount--;
              break;
            }
          }
        }
        else if (ipport.getMode() == TcpProperties.PORT_MODE && ipport.getIpPortHex() != null)
        {
          for(int j = 0; j < ipport.getIpPortHex().length; j++)
          {
            if(ipport.getIpPortHex()[j] != data[portIndex + j])
            {
              matchCount--;
              break;
            }
          }
        }

        if(matchCount == ipPortList.size())
        {
          // All LIP:LPort or IP:Port or Port pair matched.
          return true;
        }
      }
      if (matchCount == 0)
        return false; // None of the given IP:Port entries matched.
      else
        return true; // At least one of the given IP:Port entries matched.
    }                                                                     
    catch (Exception ex)
    {
      cmonLog.errorLog(className, "isMatchedIPPort", "", "", " Error in comparison of IP/Port ");
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Convert Hexa decimal to long
   * @param bytes
   * @param offset
   * @param len
   * @return
   */
  private long convHexStringToLong(byte[] bytes, int offset, int len)
  {
    // Reads len hex digits, most significant first, so "0000002A" gives 42. An invalid character
    // is logged and adds nothing. Math.pow returns a double, and += narrows it back to long.
    long tempData = 0;
    for (int i = 0; i < len; ++i)
    {
      if(bytes[offset] >= 48 && bytes[offset] <= 57)
        tempData += ((bytes[offset]-48) * Math.pow(16,((len-i)-1)));
      else if(bytes[offset] >= 65 && bytes[offset] <= 70)
        tempData += ((bytes[offset]-55) * Math.pow(16,((len-i)-1)));
      else if(bytes[offset] >= 97 && bytes[offset] <= 102)
        tempData += ((bytes[offset]-87) * Math.pow(16,((len-i)-1)));
      else
        cmonLog.errorLog(className, "convHexStringToLong", "", "",  " Invalid Hexadecimal Number " + (new String(bytes, offset, len)));
      offset++;
    }
    return tempData;
  }
  
  /**
   *  This method reads the file 
   * @param fisFileObj
   * @param monitorFile
   * @param ipPortLen
   * @param ipLen
   * @param dataLength
   * @param isIPV4
   */
  private boolean readData(FileInputStream fisFileObj, String monitorFile, int ipPortLen, int ipLen, int dataLength, boolean isIPV4)
  {
    try
    {
      // The same stream is rewound on every sample instead of reopened, so each sample reads the
      // file from its start.
      fisFileObj.getChannel().position(0);
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "readData", "", "", "Method called. Size = " + fisFileObj.getChannel().size() +", File Pointer " + fisFileObj.getChannel().position() +", For File = " + monitorFile);
      
      int idx=0, index=0, numReadBytes = 0, length = bufferSize;
    
      int scanedLength = 0; // length of the partial record carried over to the next read
      
      String seqId = "-1"; 
      int foreignIPIdx = 0; 
      
      int rcdNumber = 0;
      int temp = 0, f = 0, foreiPortIdx = 0, stateindx= 0; 
      long sndingBytes =0, rcvBytes = 0;
      long DeadLoopExit = System.currentTimeMillis() + stuckExitTime ;
      
      while ((numReadBytes = fisFileObj.read(content, idx, length)) != -1)
      {
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "readData", "", "", "Before : Read Chunk, readOffset = " + idx + ", length = " + length + ", numReadBytes = " + numReadBytes);
        
        // numReadBytes becomes the end of valid data in content, counting the bytes carried over
        // from the previous read.
        numReadBytes += idx;//updating read bytes with length of byte preview read
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "readData", "", "", "After update  : readOffset = " + idx + ", length = " + length + ", numReadBytes = " + numReadBytes + "\n Data " + new String(content,0, numReadBytes));
      
        // After stuckExitTime ms the file read stops and true is returned, so the sample is still
        // reported with the records counted so far.
        if (DeadLoopExit < System.currentTimeMillis())
        {
          cmonLog.debugLogAlways(className, "readData", "", "", "Stuck in Loop : readOffset = " + idx + ", length = " + length + ", numReadBytes = " + numReadBytes + "\n Data " + new String(content,0, numReadBytes));
          return true;
        }
        
        scanedLength = 0;
        //Run for files Read Line by line
        for (int i=0; i < numReadBytes; i++)
        {
          // Parsing starts only after a '\n', so the header line of the file is never treated as a
          // record. The rest of a line whose fields run past the parsed part is skipped until the
          // next newline.
          if(content[i] == '\n')
          {    
            temp = i; i++; //i represent i++ from next line
            f = i; //f is the pointer to fetch the seqNum
            // When the line is complete, the next read starts again at offset 0 and overwrites the
            // buffer. Only the partial-line branch below keeps bytes for the next read.
            idx = 0; //clearing the intial offset
            length = bufferSize;
            //Processing the Buffer
            for ( ; i < numReadBytes; i++)
            {
              if(content[i] == ':')
              {
                if(cmonLog.debugLevel >= CmonLog.INFO)
                {
                  seqId = new String(content, f, i - f);
                  cmonLog.debugLogAlways(className, "readData", "", "", "Get the colon after new line. New Line index = " + f + "== current Index poninter = " + i + ", Sequence ID " + seqId);
                }
                break;
              }
            }
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "readData", "", "", "Pending bytesLeft = " + (numReadBytes - i)+ ", dataLength = " + dataLength);
                
            //This is the case when even after getting all length with current array its not matching with data length
            if ( ((numReadBytes - i) < dataLength) )
            {
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLogAlways(className, "readData", "", "", "Got patial line : Before - lastNewLine " + temp + ", numReadBytes = " + numReadBytes + ", readOffset = " + idx +  ", length = " + length + ", bytesLeft = " + (numReadBytes - i));
              
              scanedLength = (numReadBytes - temp); // partial length
              // The tail after the last newline to the end of the data is moved to the front so the
              // next read appends to it and the record is parsed again whole. System.arraycopy
              // copies overlapping ranges correctly, and content[0] is set to '\n' so the next
              // scan still finds a newline before the carried line.
              System.arraycopy(content, temp + 1, content, 1, scanedLength - 1); // copying from after the new line to index 1
              
              idx = scanedLength; 
              content[0] = '\n';
              length = bufferSize - scanedLength;
              
              if(cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLogAlways(className, "readData", "", "", "Got patial line : After - readOffset = " + idx + ", length = " + length + ", Pending bytes = " + (new String(content, 0, idx)));
              
              break;
            }
            
            // Skip the ':' and the following space to reach the local IP. With IPv4 (ipLen 8,
            // portLen 4) and i at the local IP, the local port is at i+9, foreign IP at i+14,
            // foreign port at i+23, state at i+28, send queue at i+31 and receive queue at i+40.
            i += 2; temp = i; //Increase offset to point to Local IP
            int LocalPortIdx = i + ipLen + 1; // pointer to local port after adding IP length & ':'
            foreignIPIdx = LocalPortIdx + portLen + 1;
            foreiPortIdx = foreignIPIdx + ipLen + 1;
            stateindx = foreiPortIdx + portLen + 1;
            
            // Convert Hexa decimal array to into long; state value is read from the second digit of the state field
            int stateVal = (int)convHexStringToLong(content, stateindx + 1, 1);
            int sendBytesIdx = stateindx + stateLen + 1;
            sndingBytes =  convHexStringToLong(content, sendBytesIdx, sendReceiveLen);
            int rcvBytesIdx = sendBytesIdx + sendReceiveLen + 1;
            rcvBytes = convHexStringToLong(content, rcvBytesIdx, sendReceiveLen);
            // Parsing resumes after the receive field. The outer loop then scans forward for the
            // next newline, so the remaining columns of this line are ignored.
            i = rcvBytesIdx + sendReceiveLen;
            
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "readData", "", "", "Record Number = " + rcdNumber++ + ", Fill Data Done for seqNum = " + seqId + "\n");
            
            // Index 0 is the "Overall" instance added first in parseOption. It counts every record
            // with no filtering.
            tcpProperties.get(0).setData(stateVal, sndingBytes, rcvBytes); //Overall setting data for Excluding IP:Port
            
            // Set the hexstate in receiving and sending bytes 
            for(int loop = 1; loop < tcpProperties.size(); loop++)
            {
              TcpProperties tcpPro = tcpProperties.get(loop);
              // Exclusion is checked first. A record whose foreign or local address matches any
              // exclude entry is skipped for this instance.
              if (tcpPro.getExcludeIpPortList() != null && 
                  (isMatchedIPPort(tcpPro.getExcludeIpPortList(), content, foreignIPIdx, foreiPortIdx, ipLen, isIPV4) || //Checking for Foreign IP:Port
                  isMatchedIPPort(tcpPro.getExcludeIpPortList(), content, temp, LocalPortIdx, ipLen, isIPV4)))  //Checking for Local IP:Port
                continue;
              else if(tcpPro.getLocalIpPortList() != null && tcpPro.getForeignIpPortList() != null)
              {
                if(isMatchedIPPort(tcpPro.getLocalIpPortList(), content, temp, LocalPortIdx, ipLen, isIPV4) &&    // Checking Local IP:Port
                   isMatchedIPPort(tcpPro.getForeignIpPortList(), content, foreignIPIdx, foreiPortIdx, ipLen, isIPV4) )  // Checking for Foreign IP:Port
                {
                  tcpPro.setData(stateVal, sndingBytes, rcvBytes);
                }
                continue;
              }
              else if(tcpPro.getLocalIpPortList() != null && isMatchedIPPort(tcpPro.getLocalIpPortList(), content, temp, LocalPortIdx, ipLen, isIPV4) ) //Checking Local IP:Port only
                tcpPro.setData(stateVal, sndingBytes, rcvBytes);
              else if(tcpPro.getForeignIpPortList() != null && isMatchedIPPort(tcpPro.getForeignIpPortList(), content, foreignIPIdx, foreiPortIdx, ipLen, isIPV4) ) // Checking for Foreign IP:Port only
                tcpPro.setData(stateVal, sndingBytes, rcvBytes);
              else if(tcpPro.getForeignIpPortList() == null && tcpPro.getLocalIpPortList() == null)
                 tcpPro.setData(stateVal, sndingBytes, rcvBytes);   // Simple Overall
            } 
            numRecords++;
          }
        }
      }
    }
    catch (IOException ex)
    {
      cmonLog.stackTraceLog(className, "readData", "", "", "Exception in reading file := ", ex);
      return false;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "readData", "", "", "Exception Occurred := ", e);
      return false;
    }
    return true;
  }
  
  /**
   * This method print the data
   * @return
   */
  public boolean printData()
  {
    try
    {
      if (tcpProperties.size() > 0)
      {
        for(int i=0; i< tcpProperties.size(); i++)
        {
          TcpProperties tcpPro = tcpProperties.get(i);
          //index:InstName|result
          sendData( i+":"+tcpPro.getInstName() + "|" + tcpPro.printResult());
          // Counters are reset after sending so each sample reports only its own records.
          tcpPro.reset();
        }
      }
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "printData", "", "", "Exception in sending data := ", ex);
      return false;
    }
    return true;
  }

  @Override
  public void runOnce() 
  {
    if(cmonLog.debugLevel >= CmonLog.INFO) 
        cmonLog.debugLogAlways(className, "runOnce", "", "", "Method called.");
    try
    {
      // Opened the files for reading
      byte fileStatus = CheckAndCreateFileInputStreamObject();
      if (fileStatus < 0) //if file can't be opened then close the monitor
      {
        if (fileStatus == -1 )
          Utils.logErrorMsg(className, outToClient, "ERR_E270", "File does not exists " + TCP4_NET_FILE, executor, cmonLog);
        else
          Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in creating FileInputStream Object " + TCP4_NET_FILE, executor, cmonLog);
        
        closeMonitor((byte)0); // As file is not available so no need to keep it running.	
      }
      
      // Loop until interrupted, or forever when run from main
      while(( monParam != null && !monParam.isInterrupted()) || isFromMain )
      {
        long sampleStartTime = System.currentTimeMillis();
        // The record count is reset per sample and covers both files.
        numRecords = 0;
        
        //if test is over then close monitor
        if(cmonUtils.isTestOver(strTestRun, partitionID) == 1)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "runOnce", "", "", "Test is over = " + strTestRun);
          closeMonitor((byte)0);
        }
        
        // Read the files
        if (fisTcp4NetFile != null)
        {
          if(!readData(fisTcp4NetFile, TCP4_NET_FILE, ip_portLen , ipLen, tcpDataLen, true))
            cmonLog.error(className, "runOnce", "Error in reading FileInputStream for " + TCP4_NET_FILE);
        }
        
        if (fisTcp6NetFile != null)
        {
          if(!readData(fisTcp6NetFile, TCP6_NET_FILE, ip_portLen_6 , ip6Len, tcp6DataLen, false))
            cmonLog.error(className, "runOnce", "Error in reading FileInputStream for " + TCP6_NET_FILE); 
        }
        
        // send the data here 
        if(!printData())
        {
          // Error connecting to output stream , disconnect from monitor 					
          Utils.logErrorMsg(className, outToClient, "ERR_E270", "Error in sending data ", executor, cmonLog);
          closeMonitor();
        }
        
        long diffTime = System.currentTimeMillis()-sampleStartTime;
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "runOnce", "", "", "Total timetaken to processing sample = " + diffTime + "ms, For Number of records = " + numRecords);
        
        // Sleep for the interval minus the processing time. With interval 10000 and 300 ms of
        // work, the sleep is 9700 ms. When the work takes the whole interval or more, the next
        // sample starts at once.
        long fetchSleepInterval = interval;
        if(diffTime > 0)
        {
          fetchSleepInterval = interval - diffTime;
          if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diffTime + "ms, sleep interval = " + fetchSleepInterval+ "ms");
          
          if(fetchSleepInterval < 1)
          {
            cmonLog.debugLogAlways(className, "runOnce", "", "", "Time Taken in processing sample = " + diffTime + "ms is more than or equal inteval, so monitor continue to next sample.");
            continue;
          }
        }  
        // sleep for interval minues time taken in calculation
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLogAlways(className, "runOnce", "", "", "Monitor is going to sleep for interval = " + fetchSleepInterval + " millisecond.");
        Thread.sleep(fetchSleepInterval);
      }
    } 
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", "Exception in run once. " + e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "runOnce", "", "", "Exception in run once := ", e);
      closeMonitor();
    }
    finally
    {
      try
      {
        if (fisTcp4NetFile != null)
          fisTcp4NetFile.close();
        if (fisTcp6NetFile != null)
          fisTcp6NetFile.close();
      }
      catch (IOException ex)
      {
        cmonLog.error(className, "runOnce", "Error in closing FileInputStream" + ex.getMessage());
      }
    }
  }
 
  /**
   * This menthod is used to set the input values used for monitor instance
   * @param arg
   */
  private void parseAndSetInstanceAgrs(String arg)
  {
    // The filter format is instances separated by '!'. Each instance is
    // name#local#foreign#exclude, and each list is separated by ','. Fields after the fourth are
    // ignored.
    String instArg[] = arg.split("!");
    for (int i=0; i< instArg.length; i++)
    {
      String[]  arguments = instArg[i].split("#");
      TcpProperties instData = new TcpProperties();
      for(int j =0; j< arguments.length; j++)
      {
        if (j == 0)
          instData.setInstName(arguments[j]);
        else if(j == 1)
          instData.setLocalIpPortList(setAndGetIPInProperties(j, arguments, instData));
        else if(j==2)
          instData.setForeignIpPortList(setAndGetIPInProperties(j, arguments, instData));
        else if(j==3)
          instData.setExcludeIpPortList(setAndGetIPInProperties(j, arguments, instData));
      }
      // Filter instances follow "Overall", so output index i lines up with this list.
      tcpProperties.add(instData);
    }
  }
  
  /**
   * This method parsed the command line argument related to IP:PORT and set in properties object
   * @param index 
   *          Current index in argument array 
   * @param arg
   *          Argument Array
   * @param tcpProperties
   *          Instance properties used to create the IP/Port entries
   * @return
   */
  private ArrayList<TcpProperties.IPPortInfo> setAndGetIPInProperties(int index, String[] arg, TcpProperties tcpProperties)
  {
    String[] ipport ;
    ArrayList<TcpProperties.IPPortInfo> objList = null;
    // "ANY" for a whole field gives null, which means no filter on that side. If the field is not
    // "ANY" but all of its entries are "ANY" or invalid, an empty list comes back, and an empty
    // list never matches.
    if (!arg[index].equals("ANY"))
    {
      objList = new ArrayList<TcpProperties.IPPortInfo>();
      ipport = arg[index].split(",");

      for(int k=0 ; k < ipport.length; k++)
      {
        byte[] hexVal = null;
        if (ipport[k].equals("ANY")) continue;
        TcpProperties.IPPortInfo objData = tcpProperties.getNewIPPortInfoInst();
        if (ipport[k].split(":").length > 1)
          objData.setMode(TcpProperties.IPPORT_MODE);
        else if (ipport[k].indexOf(".") > -1)
          objData.setMode(TcpProperties.IP_MODE);
        else 
          objData.setMode(TcpProperties.PORT_MODE);
        
        hexVal = convertStringToHex(ipport[k], objData.getMode());
        objData.setIpPortHex(hexVal);
        if (hexVal != null)
          objList.add(objData);
      }
    }
    return objList;
  }
  /** 
   * parse and set command line arguments
   * @param args
   */
  @Override
  public boolean parseOption(String[] args)
  {
    if(cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "parseOption", "", "", "Method called.");
    
    //Vector param
    TcpProperties tcpPro = new TcpProperties();
    tcpPro.setInstName("Overall");
    tcpProperties.add(tcpPro);
    try
    {
    	// Command line arguments received.
      boolean bufferSizeFlag = false, filterFlag=false, debugLevelFlag=false, intervalCheck = false, isTCPCheck = false, isTCP6Check = false, stuckCheck = false;  
      int debugLevel = 0;
      String filterValue = null;
      LongOpt[] longopts = new LongOpt[8];  
      longopts[0] = new LongOpt("bufferSize", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[1] = new LongOpt("vecPrefix", LongOpt.REQUIRED_ARGUMENT, null, 'X');
      longopts[2] = new LongOpt("filter", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[3]=  new LongOpt("debuglevel",LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[4]=  new LongOpt("interval",LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[5] = new LongOpt("tcp",LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[6] = new LongOpt("tcp6",LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[7] = new LongOpt("stuckExit",LongOpt.REQUIRED_ARGUMENT, null, 'S');
      Getopt g = new Getopt(className, args, "X:c:s:d:i:t:S:T:D", longopts);
      // Do not report error for unknown options
      g.setOpterr(false);

      int c;
      String arg;
      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          case 't':// TCP 4
            arg = getAndCheckOptArg(isTCPCheck, c, g);
            // TCP4_NET_FILE and TCP6_NET_FILE are static, so setting them here changes the path
            // for every instance in this JVM.
            TCP4_NET_FILE = arg;
            isTCPCheck = true;
          break;
          case 'T':// TCP 6
            arg = getAndCheckOptArg(isTCP6Check, c, g);
            TCP6_NET_FILE = arg;
            isTCP6Check = true;
          break;
          case 'c':// filter
            arg = getAndCheckOptArg(filterFlag, c, g);
            filterValue = arg;
            parseAndSetInstanceAgrs(filterValue); 
            filterFlag = true;
          break;
          case 's':// buffer size
            arg = getAndCheckOptArg(bufferSizeFlag, c, g);
            // The buffer only grows. A smaller value keeps the existing array but limits each read
            // to bufferSize bytes.
            bufferSize = Integer.parseInt(arg);
            if (bufferSize > content.length)
              content = new byte[bufferSize];
            bufferSizeFlag = true;
          break;
          case 'S':   //stuckExitTime
            arg = getAndCheckOptArg(stuckCheck, c, g);
            stuckExitTime = Integer.parseInt(arg);
            stuckCheck = true;
          break;
          //Debug Label type 
          case 'd':
            debugLevel = Integer.parseInt(getAndCheckOptArg(debugLevelFlag, c, g));         
            cmonLog.setDebugLevel(Byte.parseByte(String.valueOf(debugLevel)));    
            debugLevelFlag = true;
          break;
          case 'i':
            String time = getAndCheckOptArg(intervalCheck, c, g);
            interval = cmonUtils.ValidateInterval(time);
            intervalCheck = true;
          break;
            
          // -D is accepted and has no effect.
          case 'D':
          break;
          case '?':
            cmonLog.debugLogAlways(className, "parseOption", "", "", "Ignoring invalid option = " + (char)g.getOptopt());
          break;

        }
      }
      if (cmonLog.debugLevel > CmonLog.INFO)
      {
        cmonLog.debugLogAlways(className, "parseOption", "", "", "TCP4_NET_FILE=" + TCP4_NET_FILE + ", TCP6_NET_FILE=" + TCP6_NET_FILE + ", bufferSize=" + bufferSize + ", stuckExitTime=" + stuckExitTime + ", filter= " + filterValue);
      }
    }
    catch (Exception e)
    {
      Utils.logErrorMsg(className, outToClient, "ERR_E270", e.getMessage(), executor, cmonLog);
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing option = ", e);
      closeMonitor();
      return false;
    }

    return true;
  }

  public static void main(String[] args)
  {
    System.out.println("Main is called from ");
    cm_tcp_states_count nm = new cm_tcp_states_count();
    // isFromMain set here keeps runOnce looping. startMonitor sets it back to false.
    nm.isFromMain = true;
    nm.outToClient = new DataOutputStream(System.out);
    nm.parseOption(args);
    nm.runOnce();   
  }

}
