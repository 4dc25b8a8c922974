/*
 * Runs a worker that takes monitor requests off the synthetic monitor's request queue and carries
 * each one out against a separate generator process. Every request first goes through parseOption,
 * which builds a fresh SMConfiguration that the handlers read afterwards, so parsing must always
 * come before handling. An init request downloads, untars and deletes a tar file, connects a
 * SocketChannel to the generator, sends an init line, and records the channel by monitor id.
 * Update, pause and resume requests later find that channel by monitor id and send one command
 * line on it. Failures are reported to NDC as "<monitorId>:status=...;msg=..." lines, and the
 * monitor is ended.
 */
package com.dorrerio.monitoring.syntheticMonitor;

import com.dorrerio.monitoring.agent.MonParameters;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Runnable meant to be driven by one thread: the buffer and the string builders below are instance
 * fields reused across requests, so requests are handled one at a time in queue order.
 */
public class SMRequestHandler implements Runnable{

     /**
      * Owner object that supplies the request queue, the executor, the channel reader, the
      * monitor-id-to-channel map and the generator address and port.
      */
     private cm_synthetic_monitor synthetic_mon;
     private CmonLog cmonLog;
     private CmonConfig cmonConfig;
     /**
      * Replaced on every parseOption call, so it always holds the options of the request currently
      * being handled.
      */
     private SMConfiguration synMonConf;
     private String className = "SMRequestHandler";
     /**
      * Values accepted for the -o option and compared case-insensitively; any other opCode leads
      * to no command message in handleUpdateRequest.
      */
     public static String UPDATE_REQ = "cm_update_monitor";
     public static String RESUME_REQ = "cm_resume_monitor";
     public static String PAUSE_REQ = "cm_pause_monitor";
     /**
      * Detail text that SMUtility calls append to on failure; run clears it once per request, so
      * within one request, details from earlier steps stay in front of later ones.
      */
     private StringBuilder strErrorBuilder = new StringBuilder();
     /**
      * Holds one outgoing message at a time, so a message must fit in 1024 bytes; a longer one
      * makes put throw BufferOverflowException, which passes out of writeDataOnSocketChannel to
      * its caller.
      */
     private ByteBuffer buffer = ByteBuffer.allocate(1024);
     private StringBuilder errorMsgBuilder = new StringBuilder();
     /**
      * Status lines for NDC and the init message are rebuilt in these two builders by calling
      * setLength(0) first, not by allocating a new builder each time.
      */
     private StringBuilder initReqMsgBuilder = new StringBuilder();
     
     /**
      * Caches the log and config objects of the owner; synMonConf stays null until the first
      * parseOption call.
      */
     public SMRequestHandler (cm_synthetic_monitor synthetic_mon) 
     {
          this.synthetic_mon = synthetic_mon;
          this.cmonLog = synthetic_mon.getCmonLog();
          this.cmonConfig = synthetic_mon.getCmonConfig();
     }
     
     @Override
    public void run() 
    {
        if (this.cmonLog.debugLevel >= CmonLog.TRACE) {
            cmonLog.debugLog(className, "run", "", "", "Method called.");
        }
         
        // Endless loop with no exit condition; each pass handles exactly one request, and any
        // exception, including an interrupt while waiting in take(), is logged and the loop goes
        // on to the next request.
        while(true)
        {
           try
           {   
               //Waiting till we get request from sm request queue.
               MonParameters monParam = (MonParameters)this.synthetic_mon.getSMRequestQueue().take();
               
               if (this.cmonLog.debugLevel >= CmonLog.INFO) {
                  this.cmonLog.debugLog(this.className, "run", "", "", "MonParam taken from SMRequestQueue = "+ monParam);
               }  
               
               // Clears the error detail left by the previous request so that its text is not
               // appended to this request's NDC messages.
               strErrorBuilder.setLength(0);
               
               //Parsing monitor arguments.
               if(!parseOption(this.synthetic_mon.getExecutor().getCmonUtils().convertStringTOStringArray(monParam.getCmdArgs())))
               {
                  this.cmonLog.errorLog(this.className, "run", "", "", "Error occured in parsing monitor arguments.");
                  continue;
               }
               
               //if request is init req download tar file.
               if(monParam.getOperationType() == MonParameters.CM_INIT_REQ)
               {  
                  if (this.cmonLog.debugLevel >= CmonLog.INFO) {
                     this.cmonLog.debugLog(this.className, "run", "", "", "Request type is init. So going to handle init request.");
                  }
                  
                  if(!handleInitRequest(monParam))
                  {
                      this.cmonLog.errorLog(this.className, "run", "", "", "Error occured in handling init request, so continuing again.");
                      continue;
                  }  
               }
               else //Synthetic Monitor update request.
               {
                   if (this.cmonLog.debugLevel >= CmonLog.INFO) {
                     this.cmonLog.debugLog(this.className, "run", "", "", "Request type is update. So going to handle init request.");
                   }
                   if(!handleUpdateRequest(monParam))
                   {
                      this.cmonLog.errorLog(this.className, "run", "", "", "Error occured in handling update request, so continuing again.");
                      continue;
                   }   
               }
           }
           catch(Exception e)
           {
               this.cmonLog.stackTraceLog(this.className, "run", "", "", "Exception occured = ", e);
           } 
        }
    }   
    
    
    /**
     * Sends one command line on the channel that handleInitRequest stored for this monitor id. If
     * the write fails, the monitor is ended. If an exception is thrown instead, such as a missing
     * channel in the map or a null message, it is only logged and false is returned without ending
     * the monitor.
     */
    public boolean handleUpdateRequest(MonParameters monParam)
    {
        try
        {
            if(this.cmonLog.debugLevel >= CmonLog.DEBUG) {
                this.cmonLog.debugLog(this.className, "handleUpdateRequest", "", "", "Method called.");
            } 
            
            // Stays null when opCode matches none of the three request constants; the write then
            // fails with NullPointerException, which the catch below turns into false.
            String message = null;
            if(this.synMonConf.getOpCode().equalsIgnoreCase(UPDATE_REQ)) 
            {
                // Only the update command carries keywords; parseOption has already rejected an
                // update request that has no -k option.
                message = "o=cm_update_monitor;operation=cg_update;gMonId="+monParam.getgMonId()+";name="+monParam.getMonName()+";keyword="+this.synMonConf.getKeyWords()+"\n";
            }
            else if(this.synMonConf.getOpCode().equalsIgnoreCase(PAUSE_REQ)) 
            {
                message = "o=cm_update_monitor;operation=cg_pause;gMonId="+monParam.getgMonId()+";name="+monParam.getMonName()+"\n";
            }
            else if(this.synMonConf.getOpCode().equalsIgnoreCase(RESUME_REQ))
            {
                message = "o=cm_update_monitor;operation=cg_resume;gMonId="+monParam.getgMonId()+";name="+monParam.getMonName()+"\n";
            }
            
            if (this.cmonLog.debugLevel >= CmonLog.INFO) {
               this.cmonLog.debugLog(this.className, "handleUpdateRequest", "", "", "Message sent to GenCavMain = "+message);
            } 
            
            // The map holds channels by monitor id, so this lookup works only for monitors whose
            // init request reached its last step.
            if(this.writeDataOnSocketChannel(((SocketChannel)this.synthetic_mon.getMonIDvsChannelMap().get(monParam.getMonitorId())), message))
               return true;
            else
            {
                this.synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());
                return false;
            }
        }
        catch(Exception e)
        {
            this.cmonLog.stackTraceLog(this.className, "handleUpdateRequest", "", "", "Exception occured = ", e);
            return false;
        }     
    }
    
    /**
     * Copies the message into the shared buffer and keeps writing until the buffer is drained. A
     * channel in non-blocking mode may accept fewer bytes than are left, or none at all, so the
     * loop repeats until every byte is sent. Only IOException is turned into false here; other
     * exceptions go to the caller.
     */
    public boolean writeDataOnSocketChannel(SocketChannel socketChannel, String message)
    {
        try
        {
            if(this.cmonLog.debugLevel >= CmonLog.TRACE)
                this.cmonLog.debugLog(this.className, "writeDataOnSocketChannel", "", "","Method called.");
            
            // clear() then flip() limits the write to exactly the bytes just put. For example, a
            // 40-byte message gives position 0 and limit 40.
            this.buffer.clear();
            // getBytes() uses the platform default charset, so the byte count can exceed the
            // character count for non-ASCII text.
            byte[] bytes = message.getBytes();
            this.buffer.put(bytes);
                
            this.buffer.flip();
            while(this.buffer.hasRemaining())
                socketChannel.write(buffer);
            
            if(this.cmonLog.debugLevel >= CmonLog.INFO){
                this.cmonLog.debugLog(this.className, "writeDataOnSocketChannel", "", "","Init request message sent successfully to CavMainGen.");
            } 
            return true;
        }
        catch (IOException e) 
        {
            this.cmonLog.stackTraceLog(this.className, "writeDataOnSocketChannel", "", "","Exception occured while writing data to GenCavMain. Exception = ", e);
            return false;
        }
    }
    
    /**
     * Steps run in a fixed order: download the tar, untar it, delete it, get the generator port,
     * connect, send the init message, register the channel with the reader, and store it in the
     * map. A failed download, untar, port lookup, connection or write ends the monitor and returns
     * false. A failed delete only sends a WARNING line and init goes on.
     */
    public boolean handleInitRequest(MonParameters monParam)
    { 
        try
        {
            if(this.cmonLog.debugLevel >= CmonLog.INFO)
                this.cmonLog.debugLog(this.className, "handleInitRequest", "", "","Method called. Going to download tar file.");
             
            //Downloading tar file.
            if(!SMUtility.downloadFileViaUploadConnection(this.synthetic_mon.getExecutor(), null, this.cmonLog, this.synMonConf, strErrorBuilder))
            {
                // Example of the line sent to NDC when monitor id is 7 and SMUtility wrote no
                // detail: "7:status=ERROR;msg=Unable to download file." followed by a newline.
                this.errorMsgBuilder.setLength(0);
                this.errorMsgBuilder.append(monParam.getMonitorId())
                                   .append(":status=ERROR;msg=Unable to download file.").append(this.strErrorBuilder.toString())
                                   .append("\n");
                
                if(this.cmonLog.debugLevel >= CmonLog.INFO)
                   this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Going to send error msg to NDC for download of tar file failed. Error message = "+this.errorMsgBuilder);
                
                //transfer error message to NDC.
                this.synthetic_mon.getExecutor().sendErrorMessageToNDC(this.errorMsgBuilder.toString().getBytes(), this.errorMsgBuilder.length(), this.cmonLog);
                
                this.synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());
                return false;    
            }
            
            //Untaring file.
            if(this.cmonLog.debugLevel >= CmonLog.INFO)
                this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Going to untar tar file.");
            
            // Untarring relies on the download path that parseOption stored in synMonConf, so it
            // must follow a successful download.
            if(!SMUtility.untarFile(this.synthetic_mon.getExecutor(), this.synMonConf, this.cmonLog, this.strErrorBuilder))
            {
                this.errorMsgBuilder.setLength(0);
                this.errorMsgBuilder.append(monParam.getMonitorId())
                                   .append(":status=ERROR;msg=Unable to untar file.").append(strErrorBuilder.toString())
                                   .append("\n");
                
                if(this.cmonLog.debugLevel >= CmonLog.INFO)
                    this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Going to send error msg to NDC while untar of tar failed. Error message = "+this.errorMsgBuilder);
 
                this.synthetic_mon.getExecutor().sendErrorMessageToNDC(this.errorMsgBuilder.toString().getBytes(), this.errorMsgBuilder.length(), this.cmonLog);
                
                this.synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());
                return false; 
            }
            
            //Deleting downloaded tar file.
            if(this.cmonLog.debugLevel >= CmonLog.INFO)
                this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Going to delete downloaded tar file.");
             
            // A leftover tar file does not stop the monitor from starting, so this branch reports
            // and falls through without ending the monitor or returning.
            if(!SMUtility.deltarFile(this.synMonConf, this.cmonLog, this.strErrorBuilder))
            {
                this.errorMsgBuilder.setLength(0);
                this.errorMsgBuilder.append(monParam.getMonitorId())
                                   .append(":status=WARNING;msg=Unable to delete tar file.").append(strErrorBuilder.toString())
                                   .append("\n");
                
                if(this.cmonLog.debugLevel >= CmonLog.INFO)
                    this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Going to send error msg to NDC while deleting tar file failed. Error message = "+this.errorMsgBuilder);
 
                this.synthetic_mon.getExecutor().sendErrorMessageToNDC(this.errorMsgBuilder.toString().getBytes(), this.errorMsgBuilder.length(), this.cmonLog);
            }
            
            // Counts only failures inside the inner try. Each pass fetches the port again, so a
            // port that changes between attempts is picked up.
            int retryCount = 0;
            SocketChannel socketChannel = null;
            
            //Init req is send to cavmain gen.
            while(true) 
            {    
                try 
                {
                    if(this.cmonLog.debugLevel >= CmonLog.INFO)
                         this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Going to fetch CavMainGen port.");
                    
                   //Generating CavmainGen port.
                    if(!generateGenCavMainPort(monParam))
                       return false;
                 
                   //Make socket channel.
                  socketChannel = SocketChannel.open();
                  
                  // connect is called while the channel is still in its default blocking mode, so
                  // it returns only once connected or when it throws; non-blocking mode is set
                  // only after that.
                  if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
                      this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Socket channel open for monId = "+monParam.getMonitorId());
                  
                  //Make connection with cavmain gen.
                  socketChannel.connect(new InetSocketAddress(this.synthetic_mon.getCavMainGenIp(), this.synthetic_mon.getCavMainGenPort()));
                  // The channel stays non-blocking from here on, for the init write below, for the
                  // channel reader it is handed to, and for later update writes.
                  socketChannel.configureBlocking(false);
               }
               catch (Exception e) 
               {
                   this.cmonLog.stackTraceLog(this.className, "handleInitRequest", "", "", "Exception = ", e);
                   // Closes a half-opened channel before a retry so that each failed attempt
                   // releases its socket; close errors are ignored because the channel is thrown
                   // away anyway.
                   if(socketChannel != null)
                   {
                       try { socketChannel.close(); } catch (IOException ioe) { }
                       socketChannel = null;
                   }
                   retryCount++;
                   this.cmonLog.errorLog(this.className, "handleInitRequest", "", "", "Connection not made to GenCavMain for retry count = "+retryCount+". Retrying to make connection to CavMainGen for monId = "+monParam.getMonitorId());
                   
                   // Three failed attempts give up, so the connection is tried at most three
                   // times: failures 1 and 2 continue, and failure 3 reports and ends the monitor.
                   // A port lookup failure is not counted; it returns at once, because
                   // generateGenCavMainPort has already reported and ended the monitor.
                   if(retryCount >= 3){
                       this.errorMsgBuilder.setLength(0);
                       this.errorMsgBuilder.append(monParam.getMonitorId())
                                           .append(":status=ERROR;msg=Unable to make connection with cavmaingen." + e.getMessage())
                                           .append("\n");
        
                        if(this.cmonLog.debugLevel >= CmonLog.INFO)
                           this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Going to send error message to NDC as max retry count exceeded while connecting to CavMainGen. Error message = "+this.errorMsgBuilder);
 
                        this.synthetic_mon.getExecutor().sendErrorMessageToNDC(this.errorMsgBuilder.toString().getBytes(), this.errorMsgBuilder.length(), this.cmonLog);
                       
                        this.synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());
                        return false;  
                   } 
                   continue;
               }
                   
                  if(this.cmonLog.debugLevel >= CmonLog.INFO)
                      this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Connection to GenCavMain succedded. So going to register channel to SMChannelReader." +
                                              " Socket channel port opened = "+socketChannel.socket().getPort());
                 
                  //Sending init request message to CavMainGen.
                  
                  this.initReqMsgBuilder.setLength(0);
                  // Example line with monitor id 7, global id 3, name "web", type "sel", tier
                  // "T1", server "S1", test run 100 and partition index 2:
                  // "monId=7;o=cm_init_monitor;gMonId=3;name=web;monType=sel;tier=T1;server=S1;tr=100;partitionId=2"
                  // followed by a newline.
                  this.initReqMsgBuilder.append("monId=").append(monParam.getMonitorId())
                                        .append(";o=cm_init_monitor;")
                                        .append("gMonId=").append(monParam.getgMonId())
                                        .append(";name=")
                                        .append(monParam.getMonName())
                                        .append(";monType=").append(this.synMonConf.getSynMonType())
                                        .append(";tier=")
                                        .append(this.synthetic_mon.getExecutor().getServerAgentHelper().getTierName())
                                        .append(";server=")
                                        .append(this.synthetic_mon.getExecutor().getServerAgentHelper().getServerName())
                                        .append(";tr=").append(this.synthetic_mon.getExecutor().getMonParameters().getTestRun())
                                        .append(";partitionId=").append(monParam.getMonCurrPartitionIDx())
                                        .append("\n");
                  
                  if(this.cmonLog.debugLevel >= CmonLog.INFO)
                      this.cmonLog.debugLog(this.className, "handleInitRequest", "", "", "Going to send init request message to CavMainGen. Init request message = "+this.initReqMsgBuilder);
                  
                  // If the init write fails, the channel is closed and never registered or stored,
                  // so later update requests for this monitor find no channel.
                  if(!writeDataOnSocketChannel(socketChannel, this.initReqMsgBuilder.toString()))
                  {  
                     try { socketChannel.close(); } catch (IOException ioe) { }
                     this.synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());  
                     return false;
                  }
                  
                  //Also register channel to socket channel reader.
                  this.synthetic_mon.getChannelReader().registerChannel(socketChannel); 
                  
                  //Adding mon id vs socket channel on concurrent hashmap.
                  ConcurrentHashMap monIDvsChannelMap =this.synthetic_mon.getMonIDvsChannelMap();
                  // Stored only after the reader registration, so the map holds only channels that
                  // were connected and received the init message; a second init for the same
                  // monitor id replaces the earlier entry.
                  monIDvsChannelMap.put(monParam.getMonitorId(), socketChannel);
                  this.synthetic_mon.setMonIDvsChannelMap(monIDvsChannelMap);
                  return true;
           }
        }
        catch (Exception e) 
        {
            this.cmonLog.stackTraceLog(this.className, "handleInitRequest", "", "", "Exception occured = ",e);
            return false;
        }     
    }
    
    /**
     * Looks up the generator port and stores it on the owner, where the connect step in
     * handleInitRequest reads it back. On failure this method reports to NDC and ends the monitor
     * itself, so its caller only has to return.
     */
    public boolean generateGenCavMainPort(MonParameters monParam)
    {	
       try
       {
            if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
               this.cmonLog.debugLog(this.className, "generateGenCavMainPort", "", "", "Method called.");
            
            int port = SMUtility.getCavMainPort(this.synthetic_mon.getExecutor(), this.synthetic_mon.getExecutor().getCmonUtils(), this.cmonLog, this.strErrorBuilder);
            
            // -1 is the failure result of getCavMainPort; any other value is stored as it is.
            if (port == -1) 
            {
                this.errorMsgBuilder.setLength(0);
                this.errorMsgBuilder.append(monParam.getMonitorId())
                                    .append(":status=ERROR;msg=Unable to get port to connect with GenCavMain.")
                                    .append(this.strErrorBuilder.toString())
                                    .append("\n");
                
                 if(this.cmonLog.debugLevel >= CmonLog.INFO)
                    this.cmonLog.debugLog(this.className, "generateGenCavMainPort", "", "", "Going to send error msg to NDC while getting cavmaingen port. Error message = "+this.errorMsgBuilder);
 
                this.synthetic_mon.getExecutor().sendErrorMessageToNDC(this.errorMsgBuilder.toString().getBytes(), this.errorMsgBuilder.length(), this.cmonLog);
                
                this.synthetic_mon.getExecutor().endMonitor(monParam.getMonitorId());
                return false;
            }
            if(this.cmonLog.debugLevel >= CmonLog.INFO)
               this.cmonLog.debugLog(this.className, "generateGenCavMainPort", "", "", "CavMainGen port = "+port);
            
            this.synthetic_mon.setCavMainGenPort(port);
            return true;
      }
      catch(Exception e)
      {
          this.cmonLog.stackTraceLog(this.className, "generateGenCavMainPort", "", "", "Exception occur while generating CavMainGen port. Exception = ", e);
          return false;  
      }
    }
    
    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before the
     * check. Path.startsWith compares whole name elements, so "/w/ab" is not inside "/w/a". A
     * target equal to the base, for example from an empty file name, is rejected. Example: base
     * "/w" and file "/w//../x.tar" give "/x.tar", which is outside, so the result is false.
     */
    private boolean isPathInsideDir(String baseDir, String filePath) throws IOException
    {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        return target.toPath().startsWith(base.toPath()) && !target.equals(base);
    }
    
    /**
     * This is a utiltiy method to parse the command line options/parameters.
     */
    public boolean parseOption(String[] args)
    {
        // Reads the options with Getopt and fills a new SMConfiguration. It then checks them: when
        // -o is given, -f and -e are forbidden, and an update also needs -k. When -o is not given,
        // the request is an init, which needs both -f and -e and a tar name that stays inside the
        // controller working directory. It returns false on any check failure or exception, and
        // the caller then skips the request.
        try
        {
            if(this.cmonLog.debugLevel >= CmonLog.TRACE)
               this.cmonLog.debugLog(this.className, "parseOption", "", "", "Method called.");
            
            //Creating object of SMConfiguration.
            this.synMonConf = new SMConfiguration();
      
            String tarFileName = null;
            String tarFilePath = null;
            String synMonType = null;
            boolean tarfilePathFlag = false;
            boolean tarFileNmaeFlag = false;
            boolean syntheticMonTypeFlag = false;
            boolean printLevel = false;
            boolean operationCode = false;
            boolean keyWords = false;
     
            // The short option string "f:e:n:o:k:L" mirrors these long options: a colon means the
            // option takes an argument, and L takes none.
            LongOpt[] longopts = new LongOpt[6];
            longopts[0] = new LongOpt("tarfilePath", LongOpt.REQUIRED_ARGUMENT, null, 'f');
            longopts[1] = new LongOpt("tarFileName", LongOpt.REQUIRED_ARGUMENT, null, 'e');
            longopts[2] = new LongOpt("syntheticMonType", LongOpt.REQUIRED_ARGUMENT, null, 'n');
            longopts[3] = new LongOpt("operationCode", LongOpt.REQUIRED_ARGUMENT, null, 'o');
            longopts[4] = new LongOpt("keyWords", LongOpt.REQUIRED_ARGUMENT, null, 'k');
            longopts[5] = new LongOpt("printLevel", LongOpt.NO_ARGUMENT, null, 'L'); 

            Getopt gopt = new Getopt(this.className, args, "f:e:n:o:k:L", longopts);
        
            int iaCode ;

            // getopt returns -1 once the options are used up; each option's flag is passed to
            // getAndCheckOptArg before it is set, so that call sees whether the same option came
            // earlier in the arguments.
            while ((iaCode = gopt.getopt()) != -1) 
            {
                switch(iaCode) 
                {
                   case 'e':                 // Required 
                         tarFileName = this.synthetic_mon.getAndCheckOptArg(tarFileNmaeFlag, iaCode, gopt); 
                         if(this.cmonLog.debugLevel >= CmonLog.INFO) {
                            this.cmonLog.debugLog(this.className, "parseOption", "", "", "Tar file name = " + tarFileName);
                         }
                         tarFileNmaeFlag = true;
                         break;
                            
                   case 'f':                // Required 
                         tarFilePath = this.synthetic_mon.getAndCheckOptArg(tarfilePathFlag, iaCode, gopt); 
                         // Giving -f also sets the config parameter debugFlag to "on" in the
                         // shared CmonConfig, and that setting is not undone by later requests.
                         this.cmonConfig.addConfigParam("debugFlag", "on");   
                          if(this.cmonLog.debugLevel >= CmonLog.INFO){
                        		 this.cmonLog.debugLog(this.className, "parseOption", "", "", 
	 	                             "Tar file path = " + tarFilePath);
                          }
                         tarfilePathFlag = true;
                         break;
                   case 'n':
                         synMonType = this.synthetic_mon.getAndCheckOptArg(syntheticMonTypeFlag, iaCode, gopt); 
                         this.synMonConf.setSynMonType(synMonType);
                         if(this.cmonLog.debugLevel >= CmonLog.INFO){
                            this.cmonLog.debugLog(this.className, "parseOption", "", "", "Synthetic mon type = "+this.synMonConf.getSynMonType());
                         }  
                         syntheticMonTypeFlag = true;
                         break;
                   case 'o':
                         this.synMonConf.setOpCode(this.synthetic_mon.getAndCheckOptArg(operationCode, iaCode, gopt));
                         if(this.cmonLog.debugLevel >= CmonLog.INFO){
                            this.cmonLog.debugLog(this.className, "parseOption", "", "", "Operation code = "+this.synMonConf.getOpCode());
                         }   
                         operationCode = true;
                         break;
                   case 'k':
                          this.synMonConf.setKeyWords(this.synthetic_mon.getAndCheckOptArg(keyWords, iaCode, gopt)); 
                          if(this.cmonLog.debugLevel >= CmonLog.INFO){
                             this.cmonLog.debugLog(this.className, "parseOption", "", "", "Keywords = "+this.synMonConf.getKeyWords());
                          }  
                          keyWords = true;
                          break;     
                    case 'L':
                         // The value is only logged; the print level is not stored in synMonConf.
                         String sPrintLevel =  this.synthetic_mon.getAndCheckOptArg(printLevel, iaCode, gopt);
                         if(this.cmonLog.debugLevel >= CmonLog.INFO)
                           this.cmonLog.debugLog(this.className, "parseOption", "", "", "Argument " + "Print Level = " + sPrintLevel);
                           printLevel = true;
                           break; 
                    // Getopt returns '?' for an unknown option or a missing required argument.
                    // iaCode is an int here, so the usage text shows its number, for example 63
                    // for '?', and parsing goes on with the next option.
                    case '?':
                         if(this.cmonLog.debugLevel >= CmonLog.INFO){
                          this.cmonLog.debugLog(this.className, "parseOption", "", "", "Invalid option");
                         }
                         this.synthetic_mon.usage("Invalid option "+ iaCode + " option.");
                         break;
                   default: 
                         break; 
                }
            }
            
            // The presence of -o alone marks the request as an update, pause or resume; a pause or
            // resume with only -o passes these checks.
            if(operationCode)
            {
                if(tarfilePathFlag || tarFileNmaeFlag)
                {
                    this.cmonLog.errorLog(this.className, "parseOption", "", "", "SM request type is update. Hence tarfile name and tar file path are not required.");
                    return false;
                }
                if(this.synMonConf.getOpCode().equalsIgnoreCase(UPDATE_REQ))
                {
                    if(!keyWords)
                    {
                        this.cmonLog.errorLog(this.className, "parseOptin", "", "", "Keywords are necessory for update request.");
                        return false; 
                    } 
                }
            }
            else // init request.
            {
                // Both -f and -e must be present; if only one is given, the else branch logs an
                // error and parsing fails.
                if(tarfilePathFlag && tarFileNmaeFlag)
                {
                    StringBuilder msg = new StringBuilder();
                    // The upload request message is built here and stored for the download step;
                    // TimeOut comes from the retry interval of the new SMConfiguration, because no
                    // option sets it.
                    msg.append("upload_file_data_req:Path=").append(tarFilePath)
                           .append(";FileName=").append(tarFileName)
                           .append(";FileType=").append("2")
                           .append(";TimeOut=").append(this.synMonConf.getRetryInterval())
                           .append(";Tier=")
                           .append(this.synthetic_mon.getExecutor().getServerAgentHelper().getTierName())
                           .append(";Server=")
                           .append(this.synthetic_mon.getExecutor().getServerAgentHelper().getServerName())
                           .append(";Instance=")
                           .append(this.synthetic_mon.getExecutor().getServerAgentHelper().getInstanceName())
                           .append(";InstanceType=CMON")
                           .append("\n");
                
                    if(this.cmonLog.debugLevel >= CmonLog.INFO){
                        this.cmonLog.debugLog(this.className, "parseOption", "", "", "Upload request message = "+msg);
                    } 
                    String controllerWDir = this.synthetic_mon.getExecutor().getMonParameters().getControllerWDir();
                    String downloadFilePath = controllerWDir +"//"+tarFileName;
                    // The tar name comes from the request arguments, so the resolved download path
                    // is checked against the working directory before it is stored and used for
                    // download, untar and delete.
                    if(!isPathInsideDir(controllerWDir +"//", downloadFilePath))
                    {
                        this.cmonLog.errorLog(this.className, "parseOption", "", "", "Tar file name '" + tarFileName + "' resolves outside of controller working directory.");
                        return false;
                    }
                    this.synMonConf.setUploadReqMsg(msg.toString());
                    this.synMonConf.setDownlodFileAbsolutePath(downloadFilePath);
                    return true;
                }
                else
                {
                     this.cmonLog.errorLog(this.className, "parseOption", "", "", "Mandatory option -f<tarFilepath> and -e<tarFileNmae> are missing.");
                     return false;
                } 
            }
            // Reached only for requests with -o that passed the update checks; every init path has
            // already returned above.
            return true;
        }
        catch (Exception ex){
           this.cmonLog.stackTraceLog(this.className, "parseOption", "", "", "Exception in parsing monitor paramters =", ex);
           return false;
        }
    }
}
