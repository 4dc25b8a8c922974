/*
 * Runs a worker loop that takes monitor requests from the synthetic monitor's request queue. Each
 * request's command arguments are parsed into a fresh SMConfiguration, and the request then either
 * sets up a new monitor or updates an existing one. An init request downloads, unpacks and deletes
 * a tar file, opens a socket channel to GenCavMain and sends an init line. It then registers the
 * channel with the channel reader and records it by monitor id. Any other request looks that
 * channel up by monitor id and writes an update, pause or resume line, and failures are reported
 * to NDC as status lines that often also end the monitor.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.monitoring.agent.MonParameters;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Per-request state (synMonConf, the string builders and the byte buffer) lives in fields shared
 * by every method of an instance. parseOption must succeed before either handle method runs,
 * because both read synMonConf, which parseOption replaces on each call.
 */
public class SMRequestHandler implements Runnable {
  private cm_synthetic_monitor synthetic_mon;
  private CmonLog cmonLog;
  private CmonConfig cmonConfig;
  private SMConfiguration synMonConf;
  private String className = "SMRequestHandler";
  /**
   * Operation codes accepted in the -o argument; parseOption and handleUpdateRequest both match
   * them ignoring case.
   */
  public static String UPDATE_REQ = "cm_update_monitor";
  public static String RESUME_REQ = "cm_resume_monitor";
  public static String PAUSE_REQ = "cm_pause_monitor";
  /**
   * Collects error details appended by SMUtility calls; run clears it once per request, so text
   * from an earlier failing step of the same request is still present in later error messages.
   */
  private StringBuilder strErrorBuilder = new StringBuilder();
  /**
   * Reused for every write; one message must encode to at most 1024 bytes, otherwise put throws
   * BufferOverflowException, which the IOException catch in writeDataOnSocketChannel does not
   * take.
   */
  private ByteBuffer buffer = ByteBuffer.allocate(1024);
  /**
   * Emptied with setLength(0) before each NDC error message is built, rather than being
   * reallocated.
   */
  private StringBuilder errorMsgBuilder = new StringBuilder();
  private StringBuilder initReqMsgBuilder = new StringBuilder();
  
  /**
   * Only the log and config are cached here; the queue, executor, channel reader and channel map
   * are read from synthetic_mon on each use.
   */
  public SMRequestHandler(cm_synthetic_monitor synthetic_mon)
  {
    this.synthetic_mon = synthetic_mon;
    cmonLog = synthetic_mon.getCmonLog();
    cmonConfig = synthetic_mon.getCmonConfig();
  }

  @Override
  public void run() 
  {
    if(cmonLog.debugLevel >= CmonLog.TRACE)
      cmonLog.debugLogAlways(className, "run", "", "", "Method called.");

    // The loop never ends: every exception, including an InterruptedException from take, is logged
    // and the next request is taken.
    while(true)
    {
      try
      {
        // take blocks until a request is queued.
        MonParameters monParam = synthetic_mon.getSMRequestQueue().take();
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "run", "", "", "MonParam taken from SMRequestQueue = " + monParam);

        // Arguments are parsed before dispatch because both handlers read the SMConfiguration that
        // parseOption builds; a request with bad arguments is dropped without reaching either
        // handler.
        strErrorBuilder.setLength(0);
        if(!parseOption(synthetic_mon.getExecutor().getCmonUtils().convertStringTOStringArray(monParam.getCmdArgs())))
        {
          cmonLog.errorLog(className, "run", "", "", "Error occured in parsing monitor arguments.");
          continue;
        }
        
        // Only CM_INIT_REQ takes the init path; every other operation type is handled as an
        // update.
        if(monParam.getOperationType() == MonParameters.CM_INIT_REQ)
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "run", "", "", "Request type is init. So going to handle init request.");
          if(!handleInitRequest(monParam))
            cmonLog.errorLog(className, "run", "", "", "Error occured in handling init request, so continuing again.");
        }
        else
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "run", "", "", "Request type is update. So going to handle init request.");
          if(!handleUpdateRequest(monParam))
            cmonLog.errorLog(className, "run", "", "", "Error occured in handling update request, so continuing again.");
        }
      }
      catch(Exception ex)
      {
        cmonLog.stackTraceLog(className, "run", "", "", "Exception occured = ", ex);
      }
    }
  }
  
  /**
   * Expects the channel stored under this monitor id by an earlier successful init request.
   * Returns true once the line is written; if the write fails, the monitor is ended and false is
   * returned.
   */
  public boolean handleUpdateRequest(MonParameters monParam)
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "handleUpdateRequest", "", "", "Method called.");
      
      String partitonValue = null;
      // Example: -o cm_pause_monitor with gMonId 7 and name web gives
      // o=cm_update_monitor;operation=cg_pause;gMonId=7;name=web and a newline; only the update
      // form carries the -k keywords.
      if(synMonConf.getOpCode().equalsIgnoreCase(SMRequestHandler.UPDATE_REQ))
      {
        partitonValue = "o=cm_update_monitor;operation=cg_update;gMonId=" + monParam.getgMonId() + ";name=" + monParam.getMonName() + ";keyword=" + synMonConf.getKeyWords() + "\n";
      }
      else if(synMonConf.getOpCode().equalsIgnoreCase(SMRequestHandler.PAUSE_REQ))
      {
        partitonValue = "o=cm_update_monitor;operation=cg_pause;gMonId=" + monParam.getgMonId() + ";name=" + monParam.getMonName() + "\n";
      }
      else if(synMonConf.getOpCode().equalsIgnoreCase(SMRequestHandler.RESUME_REQ))
      {
        partitonValue = "o=cm_update_monitor;operation=cg_resume;gMonId=" + monParam.getgMonId() + ";name=" + monParam.getMonName() + "\n";
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "handleUpdateRequest", "", "", "Message sent to GenCavMain = " + partitonValue);       
      
      // The channel comes from the map that handleInitRequest fills, keyed by the same monitor id.
      if(writeDataOnSocketChannel((SocketChannel) synthetic_mon.getMonIDvsChannelMap().get(monParam.getMonitorId()), partitonValue))
        return true;
      
      synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "handleUpdateRequest", "", "", "Exception occured = ", ex);
    }
    return false;
  }
  
  /**
   * Copies the message's bytes into the shared buffer and writes them to the given channel,
   * returning false only when the write throws an IOException.
   */
  public boolean writeDataOnSocketChannel(SocketChannel socketChannel, String message)
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLogAlways(className, "writeDataOnSocketChannel", "", "", "Method called.");

      buffer.clear(); //enabling buffer for writing.
      // getBytes encodes with the platform default charset.
      byte[] data = message.getBytes();
      buffer.put(data);
      // The loop below repeats write because one write on a channel can send fewer bytes than
      // remain, and channels from handleInitRequest are non-blocking, where a write may send none.
      buffer.flip(); //enabling buffer for reading.
      // Write bytes
      while(buffer.hasRemaining())
        socketChannel.write(buffer);
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "writeDataOnSocketChannel", "", "", "Init request message sent successfully to CavMainGen.");

      return true;
    }
    catch(IOException ex)
    {
      cmonLog.stackTraceLog(className, "writeDataOnSocketChannel", "", "", "Exception occured while writing data to GenCavMain. Exception = ", ex);
    }
    
    return false;
  }

  /**
   * Runs the init steps in order: download, untar, delete the tar, fetch the port and connect,
   * send the init line, then register the channel and store it by monitor id. A download, untar,
   * port or connect failure sends an ERROR line to NDC, ends the monitor and returns false; a
   * failed delete only sends a WARNING and carries on.
   */
  public boolean handleInitRequest(MonParameters monParam)
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Method called. Going to download tar file.");

      //downloading tar file.
      if(!SMUtility.downloadFileViaUploadConnection(synthetic_mon.getExecutor(), null, cmonLog, synMonConf, strErrorBuilder))
      {
        errorMsgBuilder.setLength(0);
        // Error lines have the form <monitorId>:status=ERROR;msg=<text><details> followed by a
        // newline, where the details come from strErrorBuilder.
        errorMsgBuilder.append(monParam.getMonitorId()).append(":status=ERROR;msg=Unable to download file.").append(strErrorBuilder.toString()).append("\n");
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Going to send error msg to NDC for download of tar file failed. Error message = " + errorMsgBuilder);

        synthetic_mon.getExecutor().sendErrorMessageToNDC(errorMsgBuilder.toString().getBytes(), errorMsgBuilder.length(), cmonLog);
        synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId()); 
        return false;
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Going to untar tar file.");
      
      //untaring file.
      if(!SMUtility.untarFile(synthetic_mon.getExecutor(), synMonConf, cmonLog, strErrorBuilder))
      {
        errorMsgBuilder.setLength(0);
        errorMsgBuilder.append(monParam.getMonitorId()).append(":status=ERROR;msg=Unable to untar file.").append(strErrorBuilder.toString()).append("\n");
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Going to send error msg to NDC while untar of tar failed. Error message = " + errorMsgBuilder);

        synthetic_mon.getExecutor().sendErrorMessageToNDC(errorMsgBuilder.toString().getBytes(), errorMsgBuilder.length(), cmonLog);
        synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId()); 
        return false;
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Going to delete downloaded tar file.");
      
      //deleting tar file.
      if(!SMUtility.deltarFile(synMonConf, cmonLog, strErrorBuilder))
      {
        errorMsgBuilder.setLength(0);
        // A failed delete is only a warning, so neither endMonitor nor a return follows it.
        errorMsgBuilder.append(monParam.getMonitorId()).append(":status=WARNING;msg=Unable to delete tar file.").append(strErrorBuilder.toString()).append("\n");
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Going to send error msg to NDC while deleting tar file failed. Error message = " + errorMsgBuilder);
        
        synthetic_mon.getExecutor().sendErrorMessageToNDC(errorMsgBuilder.toString().getBytes(), errorMsgBuilder.length(), cmonLog);
      }

      // Up to three connect attempts are made, with no wait between them. Example: failures on
      // attempts one and two log retry counts 1 and 2 and loop again; a third failure makes
      // retryCount 3, which sends the error and ends the monitor.
      int retryCount = 0; 
      SocketChannel socketChannel = null;
      do
      {
        try
        {
          if(cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Going to fetch CavMainGen port.");
          
          // The port is fetched again on each attempt; if it cannot be had, generateGenCavMainPort
          // has already reported to NDC and ended the monitor, so this path only returns.
          if(!generateGenCavMainPort(monParam))
          {
            return false;
          }
          
          //open new socket channel.
          socketChannel = SocketChannel.open();
          
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Socket channel open for monId = " + monParam.getMonitorId());
          
          //connect to the GenCavMain.
          socketChannel.connect(new InetSocketAddress(synthetic_mon.getCavMainGenIp(), synthetic_mon.getCavMainGenPort()));
          // The switch to non-blocking comes after connect, so connect ran in the default blocking
          // mode and has either established the connection or thrown.
          socketChannel.configureBlocking(false);
          break;
        }
        catch(Exception ex)
        {
          cmonLog.stackTraceLog(className, "handleInitRequest", "", "", "Exception = ", ex);
          // A channel opened before a failed connect is closed, so each attempt starts with a new
          // one.
          if(socketChannel != null)
          {
            try
            {
              socketChannel.close();
            }
            catch(IOException closeEx)
            {
              cmonLog.stackTraceLog(className, "handleInitRequest", "", "", "Exception while closing channel = ", closeEx);
            }
          }
          retryCount++;
          cmonLog.errorLog(className, "handleInitRequest", "", "", "Connection not made to GenCavMain for retry count = " + retryCount + ". Retrying to make connection to CavMainGen for monId = " + monParam.getMonitorId());
          if(retryCount >= 3)
          {
            errorMsgBuilder.setLength(0);
            errorMsgBuilder.append(monParam.getMonitorId()).append(":status=ERROR;msg=Unable to make connection with cavmaingen." + ex.getMessage()).append("\n");
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Going to send error message to NDC as max retry count exceeded while connecting to CavMainGen. Error message = " + errorMsgBuilder);

            synthetic_mon.getExecutor().sendErrorMessageToNDC(errorMsgBuilder.toString().getBytes(), errorMsgBuilder.length(), cmonLog);
            synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());  
            return false;
          }
        }
      }while(true);      

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Connection to GenCavMain succedded. So going to register channel to SMChannelReader. Socket channel port opened = " + socketChannel.socket().getPort());
      
      //preparing msg to send to GenCavMain.
      initReqMsgBuilder.setLength(0);
      // Example line: monId=5;o=cm_init_monitor;gMonId=9;name=web;monType=<-n
      // value>;tier=<tier>;server=<server>;tr=<test run>;partitionId=<current partition index>
      // followed by a newline.
      initReqMsgBuilder.append("monId=").append(monParam.getMonitorId()).append(";o=cm_init_monitor;gMonId=").append(monParam.getgMonId())
                       .append(";name=").append(monParam.getMonName()).append(";monType=").append(synMonConf.getSynMonType())
                       .append(";tier=").append(synthetic_mon.getExecutor().getServerAgentHelper().getTierName()).append(";server=").append(synthetic_mon.getExecutor().getServerAgentHelper().getServerName())
                       .append(";tr=").append(synthetic_mon.getExecutor().getMonParameters().getTestRun()).append(";partitionId=").append(monParam.getMonCurrPartitionIDx()).append("\n");
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "handleInitRequest", "", "", "Going to send init request message to CavMainGen. Init request message = " + initReqMsgBuilder);
      
      // On a failed write the channel is closed and never registered or stored, so no later update
      // request can find it.
      if(!writeDataOnSocketChannel(socketChannel, initReqMsgBuilder.toString()))
      {
        synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());  
        socketChannel.close();
        return false;
      }
      
      //add entry of connection to reading list.
      synthetic_mon.getChannelReader().registerChannel(socketChannel);
      //add entry in monitor id vs connection list.
      ConcurrentHashMap<Long, SocketChannel> monIDvsChannelMap = synthetic_mon.getMonIDvsChannelMap();
      // The key is the request's monitor id, the same id handleUpdateRequest looks channels up
      // by.
      monIDvsChannelMap.put(monParam.getMonitorId(), socketChannel);
      // Stores back the same map instance that was just changed.
      synthetic_mon.setMonIDvsChannelMap(monIDvsChannelMap);
      
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "handleInitRequest", "", "", "Exception occured = ", ex);
    }
    return false;
  }
  
  /**
   * Asks SMUtility for the GenCavMain port, where -1 means failure, and stores a good port in
   * synthetic_mon, from which handleInitRequest's connect reads it. On failure it reports to NDC
   * and ends the monitor itself, so callers only need to return false.
   */
  public boolean generateGenCavMainPort(MonParameters monParam)
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, "generateGenCavMainPort", "", "", "Method called.");
     
      int port = SMUtility.getCavMainPort(synthetic_mon.getExecutor(), synthetic_mon.getExecutor().getCmonUtils(), cmonLog, strErrorBuilder);
   
      if(port == -1)
      {
        errorMsgBuilder.setLength(0);
        errorMsgBuilder.append(monParam.getMonitorId()).append(":status=ERROR;msg=Unable to get port to connect with GenCavMain.").append(strErrorBuilder.toString()).append("\n");
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "generateGenCavMainPort", "", "", "Going to send error msg to NDC while getting cavmaingen port. Error message = " + errorMsgBuilder);
      
        synthetic_mon.getExecutor().sendErrorMessageToNDC(errorMsgBuilder.toString().getBytes(), errorMsgBuilder.length(), cmonLog);
        synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());
        return false;
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, "generateGenCavMainPort", "", "", "CavMainGen port = " + port);
      
      synthetic_mon.setCavMainGenPort(port); 
      
      return true;
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "generateGenCavMainPort", "", "", "Exception occur while generating CavMainGen port. Exception = ", ex);
      return false;
    }
  }

  /**
   * Parses the -f, -e, -n, -o, -k and -L options into a new SMConfiguration that replaces
   * synMonConf, then checks which options may go together. Returns false on an invalid combination
   * or on any exception.
   */
  public boolean parseOption(String[] args)
  {
    try
    {
      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(this.className, "parseOption", "", "", "Method called.");

      synMonConf = new SMConfiguration();
      String tarFilePath = null;
      String tarFileName = null;
      String optarg = null;
      // exitFile records whether -e was given, as seenTar does for -f.
      boolean exitFile = false;
      boolean seenTar = false, seenOpCode = false, seenType = false, seenPrintLevel = false, seenKeyWords = false;

      LongOpt[] longOpts = new LongOpt[6];

      longOpts[0] = new LongOpt("tarfilePath", LongOpt.REQUIRED_ARGUMENT, null, 'f');  //SM_FILE_PATH
      longOpts[1] = new LongOpt("tarFileName", LongOpt.REQUIRED_ARGUMENT, null, 'e');  //SM_FILE_NAME
      longOpts[2] = new LongOpt("syntheticMonType", LongOpt.REQUIRED_ARGUMENT, null, 'n');  //SM_TYPE
      longOpts[3] = new LongOpt("operationCode", LongOpt.REQUIRED_ARGUMENT, null, 'o');  //OP_CODE
      longOpts[4] = new LongOpt("keyWords", LongOpt.REQUIRED_ARGUMENT, null, 'k');  //KEY_WORDS
      longOpts[5] = new LongOpt("printLevel", LongOpt.REQUIRED_ARGUMENT, null, 'L'); //PRINT_LEVEL

      // Every option takes an argument, as the colons in the short-option string and
      // REQUIRED_ARGUMENT in the long options mark.
      Getopt g = new Getopt(this.className, args, "f:e:n:o:k:L:", longOpts);

      int c;
      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          // Each case passes its seen flag to getAndCheckOptArg, telling it whether that option
          // already appeared.
          case 'f':
            //case TAR_FILE_PATH
            tarFilePath = synthetic_mon.getAndCheckOptArg(seenTar, c, g);
            // Giving a tar path also sets debugFlag to on in the shared CmonConfig.
            cmonConfig.addConfigParam("debugFlag", "on"); //make debug on.
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Tar file path = " + tarFilePath);

            seenTar = true;
            break;

          case 'e':
            //case TAR_FILE_NAME
            tarFileName = synthetic_mon.getAndCheckOptArg(exitFile, c, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Tar file name = " + tarFileName);

            exitFile = true;
            break;

          case 'n':
            //case SY_MON_TYPE
            synMonConf.setSynMonType(synthetic_mon.getAndCheckOptArg(seenType, c, g));
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Synthetic mon type = " + synMonConf.getSynMonType());

            seenType = true;
            break;

          case 'o':
            //case OP_CODE
            synMonConf.setOpCode(synthetic_mon.getAndCheckOptArg(seenOpCode, c, g));
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Operation code = " + synMonConf.getOpCode());

            seenOpCode = true;
            break;

          // The print level is kept only in the local optarg and logged; it is not stored in
          // synMonConf.
          case 'L':
            //case PRINT_LEVEL
            optarg = synthetic_mon.getAndCheckOptArg(seenPrintLevel, c, g);
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLog(className, "parseOption", "", "", "Argument Print Level = " + optarg);

            seenPrintLevel = true;
            break;

          case 'k':
            //case KEY_WORDS
            synMonConf.setKeyWords(synthetic_mon.getAndCheckOptArg(seenKeyWords, c, g));
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Keywords = "  + synMonConf.getKeyWords());

            seenKeyWords = true;
            break;  

          // Getopt returns '?' for an unknown option or for one given without its argument.
          case '?':
            //case UNKNOWN
            if (cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, "parseOption", "", "", "Invalid option");

            synthetic_mon.usage("Invalid option " + c + " option.");
            break; // getopt() already printed an error
        }
      }
      
      // With -o the request is an update, pause or resume, so -f and -e are refused, and
      // cm_update_monitor also needs -k. Without -o both -f and -e are required. Example: -o
      // cm_pause_monitor alone passes, -f /data -e a.tar passes, and -f /data alone fails.
      if(seenOpCode)
      {
        if(seenTar || exitFile)
        {
          cmonLog.errorLog(className, "parseOption", "", "", "SM request type is update. Hence tarfile name and tar file path are not required.");
          return false;
        }
        else
        {
          if(synMonConf.getOpCode().equalsIgnoreCase(SMRequestHandler.UPDATE_REQ) && !seenKeyWords)
          {
            cmonLog.errorLog(className, "parseOptin", "", "", "Keywords are necessory for update request.");
            return false;
          }
        }
      }
      else if(!seenTar || !exitFile)
      {
        cmonLog.errorLog(className, "parseOption", "", "",  "Mandatory option -f<tarFilepath> and -e<tarFileNmae> are missing.");
        return false;
      }
      
      // Only init requests, those without -o, get an upload request message and a download path
      // stored in synMonConf; update requests leave both unset.
      if(!seenOpCode)
      {
        StringBuilder uploadReqMsg = new StringBuilder();
        // FileType=2 is sent as given, and TimeOut takes the retry interval from the newly created
        // SMConfiguration, since no option here sets it.
        uploadReqMsg.append("upload_file_data_req:Path=").append(tarFilePath).append(";FileName=").append(tarFileName).append(";FileType=2")
                    .append(";TimeOut=").append(synMonConf.getRetryInterval()).append(";Tier=").append(synthetic_mon.getExecutor().getServerAgentHelper().getTierName())
                    .append(";Server=").append(synthetic_mon.getExecutor().getServerAgentHelper().getServerName()).append(";Instance=").append(synthetic_mon.getExecutor().getServerAgentHelper().getInstanceName()).append(";InstanceType=CMON\n");
        
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLogAlways(className, "parseOption", "", "", "Upload request message = " + uploadReqMsg);
        
        synMonConf.setUploadReqMsg(uploadReqMsg.toString());
        // The download path is the controller work directory, then //, then the -e file name.
        synMonConf.setDownlodFileAbsolutePath(synthetic_mon.getExecutor().getMonParameters().getControllerWDir() + "//" + tarFileName);
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseOption", "", "", "Exception in parsing monitor paramters =", ex);
      return false;
    }
    return true;
  }

}
