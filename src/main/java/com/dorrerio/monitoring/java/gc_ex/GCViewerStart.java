/*
 * Reads the new part of a GC log, parses it into a GCModel, and turns that model into period and
 * cumulative GC statistics written as one space-separated record. The constructor takes the read
 * offsets and CMS cycle state from the previous interval's model and builds a DataReaderFactory.
 * setAllData then reads lines from the saved offset, copies unseen lines to a snapshot file, and
 * parses the collected text into the model field with its offset set for the next run.
 * calculateYoungAndTenuredDetail walks the parsed events to total counts, pauses and freed memory,
 * and setCumGCData adds earlier cumulative totals and fills gaps from the previous model.
 * printResult and the percentage getters read fields that those calls fill on this same instance,
 * so they must run after them.
 */
package com.dorrerio.monitoring.java.gc_ex;

import com.fenrerix.perf.gcviewer.GCViewerUtils;
import com.fenrerix.perf.gcviewer.imp.DataReader;
import com.fenrerix.perf.gcviewer.imp.DataReaderFactory;
import com.fenrerix.perf.gcviewer.model.AbstractGCEvent;
import com.fenrerix.perf.gcviewer.model.GCEvent;
import com.fenrerix.perf.gcviewer.model.GCModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

public class GCViewerStart {
  /**
   * Tag passed as the class argument to every debug and stack-trace log entry written by this
   * instance.
   */
  private String className = "GCViewerStart";
  private CmonLog cmonLog;
  private CmonConfig cmonConfig; 
  /**
   * Path of the GC log that is opened on each read; setPrdGCData also stores it on the parsed
   * model.
   */
  private String logfileNameWithPath;
  //Offset (bytes present in the given logfile) up to which the file has been read
  public long currOffSet;
  /**
   * Byte position where the next read starts. It comes from previousGCModel.offSet, and
   * readFileContentAndSetOffset may change it on a first read or when the file has become shorter.
   */
  private long prevOffSet;
  /**
   * Lines whose end offset is greater than this value are copied to the snapshot file, so lines
   * copied in an earlier interval are not copied again.
   */
  private long prevCompleteOffset;
  
  //As per CMS conditions
  private double startTimeCMS = -1;
  /**
   * Carried with startTimeCMS from the previous model into the DataReaderFactory call, so the
   * parser receives the CMS cycle state of the previous interval.
   */
  private boolean flagStartCMSBlock = false;
  
  //stores the content of file row by row
  private Vector fileContentVector = new Vector();
  
  //stores the end offset of each row of the file
  private Vector fileContentOffSetVector = new Vector() ;
  
  //instance of DataReaderFactory
  public DataReaderFactory dataReaderFactoryobj = null;
  
  //DataReader object
  private DataReader reader = null;
  
  //GCModel object
  public GCModel model =null;
  
  //GC Utility class object
  private GCViewerUtils gcViewerUtils = null;
  
  /*memory used in GC
   * 
   */
  
	
	private double allocateMemYoung;
	/**
	 * The memory fields here are set by setMemInfo, each from the current model or, when that
	 * value is zero, from the previous one. getYoungGCUsedMemPCT and getTenuredGCUsedMemPCT read
	 * usedMemYoung and usedMemTenured from these fields rather than from the model they are given.
	 */
	private double usedMemYoung;
	private double allocateMemEden;
  private double allocateMemSurvivor1;
  private double usedMemSurvivor1;
  private double allocateMemSurvivor2;
  private double usedMemSurvivor2;
  private double allocateMemTenured;
  private double usedMemTenured;
  private double allocateMemPerm;
  private double usedMemPerm;
  /**
   * Holds the footprint chosen by setMemInfo; getMemoryGC logs it next to the model's own value.
   */
  private double footPrintGC;
  private double usedMemGC;
  private double premPreMem;
  /**
   * Instance field, so calculateYoungAndTenuredDetail adds to it across every event and every call
   * on the same instance. The model receives the running value through setTotalPrdFreedMemory.
   */
  private double freedMemByTotalGC;

  
  public boolean IBMJ9Flag = false;
  
  //Creating a byte array input stream through which will the input the required data in the form of a byte array
  private InputStream in = null;
  
  /**
   * Opened in readFileContentAndSetOffset and closed and cleared in setAllData once parsing is
   * done.
   */
  private RandomAccessFile objRandomAccessFile = null;
  
  //StringBuffer , to store the relevant parsed data from the given log fileName
  
  //it is being passed in the data read factory method
  StringBuffer strBuff = new StringBuffer();
  
  //this will be used to get seperate the parameters in the model object
  private String separator = " ";
  
  //intervalCount will tell us on which interval it is , how many time made the call to this method
  private int intervalCount = 0;
 
	/**
	 * Last event handled by calculateYoungAndTenuredDetail. It survives between calls, so the
	 * first event of a later interval takes its allocation baselines from the last event of the
	 * earlier one.
	 */
	private GCEvent prevGcEvent = null;
	// For Young GC PRD Mem PCT
	private double prevAllocateMemYGC = 0.0;
	// For Tenured GC PRD Mem PCT
	private double prevAllocateMemTGC = 0.0;
	// For Perm GC PRD Mem PCT
	private double prevAllocateMemPGC = 0.0;
	//for GC PRD MEM PCT
	private double prevAllocateMemGC = 0.0;
	
	/**
	 * Starts as the constructor argument and is replaced in setPrdGCData by the type the factory
	 * reports. It selects branches in printResult and calculateYoungAndTenuredDetail.
	 */
	public String jvmType = "";
	
	/**
	 * Model of the previous interval. Its offsets and CMS fields seed this instance, and the
	 * factory receives it as well.
	 */
	public GCModel previousGCModel;
	
	/**
	 * Post-GC tenured usage chosen by setMemInfo, either the current model's value or the previous
	 * model's when the current one is zero.
	 */
	private double PostUsedMemTenured;
	 /**
	  * Number of kilobytes, kept as text. It is parsed with Long.parseLong when reading and
	  * Integer.parseInt when parsing, so a non-numeric value throws inside those methods' try
	  * blocks and is logged there.
	  */
	 private String fileSizeToRead = "4";
	 
	 /**
	  * The value 1 selects the first extended layout in printResult. Any other value selects the
	  * layout that also holds application stopped time.
	  */
	 public int version = 1;
	 
	 // Read chunk of 10kb
   private int noOfBytesRead = -1;
   /**
    * One chunk of the log is read into this buffer at a time. A read that returns fewer bytes than
    * its length is taken as the last chunk.
    */
   private byte byteBuffer[] = new byte[10 * 1024];
   /**
    * Absolute file position just past the last complete line found in the chunks. It is where the
    * next chunk read starts.
    */
   private long readOffset = 0;
   /**
    * Index in fileContentVector of the last line read by the first-read pass from the start of the
    * file, or -1 if that pass read none. setPrdGCData hands it to the factory.
    */
   public int before4KEndLineIndex = 0;
   
   /**
    * Records the event just processed, so the next loop pass or the next call can read its
    * per-generation allocations.
    */
   private void setPrevGcEvent(GCEvent prevGcEvent) {
    this.prevGcEvent = prevGcEvent;
	  }
	 
	 
  /**
   * previousGCModel must be non-null because its offset and CMS fields are read directly. cmonLog
   * must be non-null for the same reason. No file is opened here; reading starts in setAllData.
   */
  public GCViewerStart(GCModel previousGCModel, String jvmType, String fileSizeToRead, String fileNameWithPath, GCViewerUtils gcViewerUtils, CmonLog cmonLog, CmonConfig cmonConfig){
    //initialize class variables from the constructors arguments
    this.previousGCModel = previousGCModel;
    this.fileSizeToRead = fileSizeToRead;    
    this.jvmType = jvmType;
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.logfileNameWithPath = fileNameWithPath;
    this.prevOffSet = previousGCModel.offSet;
    this.prevCompleteOffset = previousGCModel.prevCompleleOffset;
    
    this.startTimeCMS = previousGCModel.startTimeCMSCycle;
    this.flagStartCMSBlock = previousGCModel.flagStartCMSBlock;
    
    this.gcViewerUtils = gcViewerUtils;
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "", "", "", "JVM type passed to dataReaderFactory = " + jvmType);
    // The factory is built from the starting jvmType and the previous model. setPrdGCData later
    // reads back the type the factory settles on.
    this.dataReaderFactoryobj = new DataReaderFactory(this.jvmType, this.previousGCModel);
  	
    cmonLog.debugLog(className, "GCViewerStart", "", "", "log fileName = " + fileNameWithPath+ ", Previous offSet = " + prevOffSet + ", previous complete offset = " + prevCompleteOffset + ", startTimeCMS = " + startTimeCMS);
  }
  
  /**
   * Reads and parses the new log content, then releases the file and the stream. Both private
   * steps catch their own exceptions, so the close block below runs even when reading or parsing
   * failed part way.
   */
  public void setAllData(String snapShotFileNameWithPath){
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setAllData", "", "", "Method called. SnapShotFileNameWithPath = " + snapShotFileNameWithPath);
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setAllData", "", "", "Method block. readFileContentAndSetOffset called");
    
    // Must run before setPrdGCData, because parsing uses the stream, the line vectors and
    // currOffSet filled here.
    readFileContentAndSetOffset(snapShotFileNameWithPath);
    
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setAllData", "", "", "Method block. setPrdGCData called");
    // Leaves the parsed result in the public model field with its offsets set for the next
    // interval.
    setPrdGCData();
    try{
    
      // Closing inside a try means a failed close is logged and not thrown. Both references are
      // cleared so a later call starts with fresh handles.
      if(this.objRandomAccessFile != null){
        objRandomAccessFile.close();
        objRandomAccessFile = null;
      }
      
      if(in != null){
        in.close();
        in = null;
      }
      
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setAllData", "", "", "Files & Streams was closed successfully.");

    }catch(Exception e){
       cmonLog.stackTraceLog(className, "setAllData", "", "", "Exception - ", e);
    }
  }
  /** ENHANCEMENT FOR 10240 BYTES IN SINGLE READ ---START*/
  private void readFileContentAndSetOffset(String snapShotFileNameWithPath){
    //open the logfile in read mode , and store the read content in strBuff
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog (className, "readFileContentAndSetOffset", "", "", "Method called.");
    // Declared outside the try so the finally block can close the snapshot file whatever happens
    // while reading.
    SnapShotLogFileUtil s = null;
    try{
    	// Clears text gathered by an earlier call, so the parser only sees lines read in this
    	// call.
    	strBuff.setLength(0);
    	s = new SnapShotLogFileUtil(snapShotFileNameWithPath, cmonLog );

      // The log is opened read-only on each call and kept in a field, so setAllData can close it
      // after parsing.
      objRandomAccessFile = new RandomAccessFile(this.logfileNameWithPath, "r");
      //If the offSet is 0 , so we are reading the file for the first time
       
      if (prevOffSet == 0) //if first time reading the file, then read last 4 KB.
      {
        // With the default "4" this gives 4 * 1024 = 4096 bytes, the size of both the head portion
        // and the tail portion read on a first pass.
        long fileSizeInBytesPassed = Long.parseLong(fileSizeToRead)*1024;
        // Three cases for where the tail read starts. A 3000-byte file gives 3000, so only the
        // head pass below returns data. A 10000-byte file gives 10000 - 4096 = 5904, because 5904
        // > 4096. A 6000-byte file gives 6000 - 4096 = 1904, which is not above 4096, so the start
        // becomes 4096 instead.
        if (objRandomAccessFile.length() <= fileSizeInBytesPassed)
           prevOffSet = objRandomAccessFile.length(); //Reading complete file.
        else if ((objRandomAccessFile.length() - fileSizeInBytesPassed) > fileSizeInBytesPassed) {
           prevOffSet = objRandomAccessFile.length() - fileSizeInBytesPassed; //Reading last 4 
           // Tail read starts this many bytes before the end, leaving a gap between the head
           // portion and the tail portion.
           cmonLog.debugLog (className, "readFileContentAndSetOffset", "", "", "Process file first time, file size greater than 4K, set offset to read last 4K data, OffSet = " + prevOffSet);
        }
        else {
           // For a file between one and two portions long, the tail read starts right after the
           // head portion, so the two reads do not overlap.
           prevOffSet = fileSizeInBytesPassed; //Reading only last chunk if file size less than 2 * 4K.
           cmonLog.debugLog (className, "readFileContentAndSetOffset", "", "", "Process file first time, file size greater than 4K, set offset to read last data, OffSet = " + prevOffSet);
        }
        
        //Set seek to the starting of the file and read line by line 
        objRandomAccessFile.seek(0);
        // Head pass that runs only on the first read. It reads whole lines from the start of the
        // file until the position passes fileSizeInBytesPassed, so the last line read may end
        // beyond that limit.
        String sCurrentLine = "";
        
        // currOffSet is the public field, zero on a fresh instance. Each line's end position is
        // recorded, and the loop stops once that position reaches the limit.
        while (currOffSet < fileSizeInBytesPassed && (sCurrentLine = objRandomAccessFile.readLine()) != null) {
          currOffSet = objRandomAccessFile.getFilePointer();
          // readLine drops the line terminator, so one newline is appended to keep lines apart in
          // the text handed to the parser.
          strBuff.append(sCurrentLine).append("\n");
          
          // Each line's text is stored at the same index as its end offset in the offset vector,
          // so the two vectors stay paired.
          fileContentVector.add(sCurrentLine);
          fileContentOffSetVector.add(""+currOffSet);
          // Lines ending at or before the last complete offset were already copied in an earlier
          // interval and are skipped.
          if (currOffSet > prevCompleteOffset){
            s.createSSLogFile();
            s.addDataToSSLogFile(sCurrentLine);
          }
           if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "currOffSet = " + currOffSet + ". GC Line = " + sCurrentLine);
        }
        
        //* Save the end index of first 4k read lines 
        before4KEndLineIndex = fileContentVector.size() - 1;
      }
      
      // log rotation occurred.
      if (objRandomAccessFile.length() < prevOffSet) {
        // Example: a saved offset of 50000 with a 1200-byte file starts reading again from byte 0,
        // because seeking past the end would return nothing.
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "File is truncated, set the offSet to 0");
        prevOffSet = 0;
      }
      
      // Seek to previous offset and read the file line by line and store the file content in vector
      // Also store the offset for each line
      objRandomAccessFile.seek(prevOffSet);
      // From here on, chunks are read from the start offset no matter which branch set it.
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "Seek the file to = " + prevOffSet + ", previous complete offfset = " + prevCompleteOffset);
      
      // Once a short read sets this, the loop condition stops the loop at its next test. That test
      // still performs one more read whose bytes are not processed.
      boolean isLastChunk = false;
      // Absolute file position of byteBuffer[0] for the chunk being scanned. Adding a buffer index
      // to it gives a file offset.
      long readStartOffset = objRandomAccessFile.getFilePointer();
      // Zero means no chunk has been finished yet. After that it holds the end of the last
      // complete line of the previous chunk.
      long previousReadOffset = 0;
      
      
      // Each pass reads up to one buffer of bytes from the current position, which is where the
      // previous chunk's last complete line ended.
      while((noOfBytesRead = objRandomAccessFile.read(byteBuffer)) != -1 && !isLastChunk) {
        if (noOfBytesRead < (10 * 1024)) {
          isLastChunk = true;
        }
        /***Read data from chunk one by one to make lines**/
        int lastLineEndIndex = 0;
        int lastLineStartIndex = 0; 
        int i = 0;
        // Splits the chunk into lines. Each outer pass looks for the next terminator starting at
        // i.
        while (i < noOfBytesRead)  {
          boolean isEndOfLinePresent = false;
          // Always 1: a line keeps exactly one terminator byte.
          int endOfLineCount = 1;
          for (; i < noOfBytesRead; i++) { //Check each chunk data to find new line char.
            // Either '\n' or '\r' ends a line. For the bytes "ab\r\ncd\n" this gives the line
            // "ab\r", then the one-byte line "\n", then "cd\n".
            if ((char) byteBuffer[i] == '\n' || (char) byteBuffer[i] == '\r')
            {
              isEndOfLinePresent = true;
              lastLineEndIndex = i;
              break;
            }
          }
          
          // Bytes after the last terminator in a chunk do not form a line here. The reseek after
          // the scan makes the next chunk start at that partial line's first byte.
          if(isEndOfLinePresent == true)
          {
            int sposition = lastLineStartIndex;
            int endOfLineLength = endOfLineCount; // The line keeps its single end of line char
            // Example: a line starting at index 0 with its '\n' at index 9 has length 9 + 1 - 0 =
            // 10, terminator included.
            int length = lastLineEndIndex + endOfLineLength - sposition;
            // Bytes are decoded with the platform default charset.
            String currentLine = new String(byteBuffer, sposition, length);
            // The next line starts one byte after the terminator just found, and the scan
            // continues from there.
            lastLineStartIndex = i;
            lastLineStartIndex = lastLineStartIndex + 1;
            i = lastLineStartIndex;
            
            // Example: a chunk that starts at file position 2000, with a terminator at index 9,
            // sets the offset to 2000 + 10 = 2010, the first byte after that line.
            readOffset = readStartOffset + i;
            currOffSet = readOffset;
            fileContentVector.add(currentLine);
            // The end offset is stored as a string at the same index as the line's text.
            fileContentOffSetVector.add(""+currOffSet);
            
            // These lines keep their own terminator, so no newline is added here, unlike the head
            // pass.
            strBuff.append(currentLine);
            // Same rule as the head pass: only lines ending after the last complete offset are
            // copied to the snapshot file.
            if (currOffSet > prevCompleteOffset){
              s.createSSLogFile();
              s.addDataToSSLogFile(currentLine);
            }
            
            if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "currOffSet = " + currOffSet + ". GC Line = " + currentLine);
            if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "inside Loop :-Setting  the offSet to current position=" + currOffSet );
          }
        }
        // Moves back to just after the last complete line, so a line cut off by the end of the
        // buffer is read again whole in the next chunk.
        objRandomAccessFile.seek(readOffset);
        readStartOffset = objRandomAccessFile.getFilePointer();
        currOffSet = readStartOffset;
        // The first chunk only records its end offset. The stall check below needs two chunks to
        // compare.
        if (previousReadOffset == 0) { //Its first time read
          previousReadOffset = readOffset;
          continue;
        }
        
        // If a whole chunk produced no new complete line, the end offset has not moved, so reading
        // stops. The unfinished line is left for the next interval.
        if (previousReadOffset == readOffset) {
          cmonLog.debugLog(className, "readFileContentAndSetOffset", "", "", "Current Read offset = " + readOffset + ", and previous read offset " + previousReadOffset + " is same, may be file content read is complete. Exiting from loop");
          break;
        }
        previousReadOffset = readOffset;
      }
     
      in = new ByteArrayInputStream(strBuff.toString().getBytes());
      

      }catch (Exception e){
        cmonLog.stackTraceLog(className, "readFileContentAndSetOffset", "", "", "Exception - ", e);
      }finally{
        // Runs on both success and failure, so the snapshot file is closed even when reading
        // throws.
        s.closeSSLogFile();
      }
   }

  /** ENHANCEMENT FOR 10240 BYTES IN SINGLE READ ---END*/
  
  private void setPrdGCData(){
  	 // Turns the collected lines into the model field and stamps it with the log name and the
  	 // offset where the next read must start.
  	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "Method Called.");
  	 
   	// Typed as Object because the factory returns either a DataReader or a finished GCModel, and
   	// the two branches below handle each.
   	Object reader = null;
   	
   	try{
   	  // When nothing was read, the method returns early and the model field keeps its earlier
   	  // value, which is null on a fresh instance.
   	  if(fileContentVector == null || fileContentVector.size() == 0) {
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "File is identical to previous one.");
        return;
      }
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "Creating object of DataReaderFactory."); 
   		
      // The factory needs the index of the last line of the first-read head pass before it builds
      // its reader.
      dataReaderFactoryobj.before4KEndLineIndex = before4KEndLineIndex;
      // prevOffSet is passed after readFileContentAndSetOffset has adjusted it, so the factory
      // sees the offset actually used for the read.
      reader = dataReaderFactoryobj.getDataReader(Integer.parseInt(this.fileSizeToRead), in, fileContentVector, logfileNameWithPath, prevOffSet, gcViewerUtils, false, fileContentOffSetVector, cmonLog, cmonConfig, startTimeCMS, flagStartCMSBlock);
      // The factory may settle the JVM type while choosing a reader. The value is copied back
      // because later branching in this class reads this.jvmType.
      this.jvmType = dataReaderFactoryobj.jvmType;
   		
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "The JVM Type is set to " + this.jvmType + "after parsing first time");
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "Back inside setPrdGCData method block");
   		
      // A null reader is only logged. Neither instanceof branch below matches null, so the model
      // field is left unchanged.
      if(reader==null){
   			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "Invalid GC syntax.");
   		}
   	  
      
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "Got dataReader object");
   	 	if(reader instanceof DataReader) {
	 		// Parsing happens here. The returned model is then stamped with the log name and
	 		// offsets, which the next interval reads back through the constructor.
	 		model = ((DataReader)reader).read();
	 		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "Got DataReader object");
	 		model.setLogFileName(this.logfileNameWithPath);
	 		// currOffSet ends at the first byte after the last complete line read, so the next
	 		// interval resumes there.
	 		model.setOffset(currOffSet);
	 		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "setting offset = " + currOffSet);
	 		// The same position becomes the snapshot boundary, so the next interval copies only
	 		// lines ending after it.
	 		model.setPrevCompleleOffset(currOffSet);
	 		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "setting previousCompleteOffset = " + currOffSet);
	 		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "Setting file name = "+ this.logfileNameWithPath + ", & Current OffSet = " + currOffSet + " to GCModel.");
	 	}else if(reader instanceof GCModel){
	 		// In this branch the offsets and log name are not set on the model.
	 		this.model = (GCModel)reader;
	 		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setPrdGCData", "", "", "Got GCModel object, format is DataReaderSun1_4HeapInfo/DataReaderIBM5");
	 	}
    } 
   	catch (Exception e) {
   	  cmonLog.stackTraceLog(className, "setPrdGCData", "", "", "Exception - ", e);
     }
  }

  /**
   * Each cumulative figure is the previous model's cumulative value plus this period's value on
   * the current model. For example, 120 earlier young collections plus 5 in this period give 125.
   * The memory and percentage helpers run afterwards, because they read values written here.
   */
  public void  setCumGCData(GCModel previousModel, GCModel currentModel){
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Called.");
  	try{
  		//Add the current period values to the cumulative values of the previous model
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative youngGc  is set =" + (previousModel.getTotalCumYongGC() + currentModel.getPrdYongGC()));
	 	// Both models must be non-null; a null throws and is logged by the catch below, leaving
	 	// the remaining totals unset.
	 	currentModel.setTotalCumYongGC(previousModel.getTotalCumYongGC() + currentModel.getPrdYongGC());
	 	cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative Tenured GC  is set =" + (previousModel.getTotalCumTenuredGC() + currentModel.getPrdTenuredGC()));
	 	// Cumulative total GC count, set before the time and memory totals.
	 	currentModel.setTotalCumGC(previousModel.getTotalCumGC() + currentModel.getPrdGC());
	 	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative  GC  is set =" + (previousModel.getTotalCumGC() + currentModel.getPrdGC()));
    	 	
	 	currentModel.setTotalCumTenuredGC(previousModel.getTotalCumTenuredGC() + currentModel.getPrdTenuredGC());
	 	cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative  YoungGC time is set =" + (previousModel.getTotalCumTimeYoungGC() + currentModel.getTotalPrdTimeYoungGC()));
    currentModel.setTotalCumTimeYoungGC(previousModel.getTotalCumTimeYoungGC() + currentModel.getTotalPrdTimeYoungGC());
    cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative  TenuredGC time is set =" + (previousModel.getTotalCumTimeTenuredGC() + currentModel.getTotalPrdTimeTenuredGC()));
    currentModel.setTotalCumTimeTenuredGC(previousModel.getTotalCumTimeTenuredGC() + currentModel.getTotalPrdTimeTenuredGC());
    cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative  TotalGC time is set =" + (previousModel.getTotalCumTimeGC() + currentModel.getPrdTotalGCPause()));
    // Cumulative GC time must be set before setThroughput, because getThroughput reads
    // getTotalCumTimeGC.
    currentModel.setTotalCumTimeGC(previousModel.getTotalCumTimeGC() + currentModel.getPrdTotalGCPause());
    cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative  Young Freed Memory is set =" + (previousModel.getTotalCumYoungFreedMemory() + currentModel.getTotalPrdYoungFreedMemory()));
    currentModel.setTotalCumYoungFreedMemory(previousModel.getTotalCumYoungFreedMemory() + currentModel.getTotalPrdYoungFreedMemory());
    cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative  Tenured Freed Memory is set =" + (previousModel.getTotalCumTenuredFreedMemory() + currentModel.getTotalPrdTenuredFreedMemory()));
    currentModel.setTotalCumTenuredFreedMemory(previousModel.getTotalCumTenuredFreedMemory() + currentModel.getTotalPrdTenuredFreedMemory());
    cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.total cumulative  Total Freed Memory is set =" + (previousModel.getTotalCumFreedMemory() + currentModel.getTotalPrdFreedMemory()));
    currentModel.setTotalCumFreedMemory(previousModel.getTotalCumFreedMemory() + currentModel.getTotalPrdFreedMemory());
	 	
	 	
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.Memory info is set. from current and previous GCmodel");
	 	// Zero memory values are replaced from the previous model before any percentage is
	 	// computed, so a period with no event for a generation still reports the last known sizes.
	 	setMemInfo(previousModel, currentModel);
	 	
	 	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.Throughput is set.from current gc model");
	 	// Uses the cumulative GC time just set above.
	 	setThroughput(currentModel);
	 	
	 	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.Allocated Young memory  is found.from current gc model");
	 	// Return value ignored; the method stores the young used percentage on the model itself.
	 	getAllocateMemYoung(currentModel);
	 	
	 	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.Average Freed Memory  is Found.from current gc model");
   // Stores the average freed memory per GC for this period on the model.
   getAverageFreedMemory(currentModel);
	 	
	 	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.Tenured allocated Memory  is found.from current gc model");
	 	// Stores the tenured used percentage on the model from the values setMemInfo filled in.
	 	getAllocateMemTenured(currentModel);
	 	
	 	
	 	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.Permanent Memory GC is found.from current gc model");
	 	// Divides by prevAllocateMemPGC when calculateYoungAndTenuredDetail has set it above zero,
	 	// otherwise by the model's own perm allocation. The result is stored on the model.
	 	getPermGCUsedMemPCT(currentModel);
	 	
	 	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setCumGCData", "", "", "Method Block.Memory GC  is found.from current gc model");
	 	// Stores the heap used percentage as used memory over footprint.
	 	getMemoryGC(currentModel); 
		
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "setCumGCData", "", "", "Exception - ", e);
			
			}
	}
  
	/**
   * calculating the throughPut at the given interval
   * initializing the data 
   */
  private void setThroughput(GCModel model){
  	 // Computes throughput from the cumulative GC time and stores it on the model.
  	 double throughput = getThroughput(model);
  	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setThroughput", "", "", "Method Block.");
  	 model.setThroughput(throughput);
  	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setThroughput", "", "", "Method Block.throughPut=" + throughput);
   } 

	
  /**
   * calculating the memory at the given interval
   * values missing in the current model are taken from the previous model
   * @param previousModel
   * @param currentModel
   */
  private void setMemInfo(GCModel previousModel, GCModel currentModel){
	// A zero in the current model is read as "not seen this interval" and replaced with the
	// previous model's value. For most fields a real zero cannot be told apart from a missing one.
	// The eden and survivor percentages use a before-zero flag to keep a real zero.
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Called.");
  	// The chosen value is also kept in a field, because getYoungGCUsedMemPCT later reads
  	// usedMemYoung from the field.
  	allocateMemYoung = currentModel.getAllocateMemYoung();
    if(allocateMemYoung == 0){
    	allocateMemYoung =  previousModel.getAllocateMemYoung();
    	currentModel.setAllocateMemYoung(allocateMemYoung);
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.inside If block and set allocateMemYoung = " + allocateMemYoung);
    }
    usedMemYoung = currentModel.getUsedMemYoung();
    if(usedMemYoung == 0){
    	usedMemYoung = previousModel.getUsedMemYoung();
    	currentModel.setUsedMemYoung(usedMemYoung);
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.inside If block and set usedMemYoung = " + usedMemYoung);
    }

    allocateMemTenured = currentModel.getAllocateMemTenured();
    if(allocateMemTenured == 0){
      allocateMemTenured = previousModel.getAllocateMemTenured();
      currentModel.setAllocateMemTenured(allocateMemTenured);
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.inside If block and set allocateMemTenured=" + allocateMemTenured);
 	  }
    // Kept in usedMemTenured, which getTenuredGCUsedMemPCT reads as its numerator.
    usedMemTenured = currentModel.getUsedMemTenured();
    if(usedMemTenured == 0){
      usedMemTenured = previousModel.getUsedMemTenured();
      currentModel.setUsedMemTenured(usedMemTenured);
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.Inside If block and set allocateMemPerm=" + usedMemTenured);
    }

    PostUsedMemTenured = currentModel.getPostUsedMemTenured();
    if(PostUsedMemTenured == 0){
      PostUsedMemTenured = previousModel.getPostUsedMemTenured();
      currentModel.setPostUsedMemTenured(PostUsedMemTenured);
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.Inside If block and set PostUsedMemTenured=" + PostUsedMemTenured);
    }
    
    allocateMemPerm = currentModel.getAllocateMemPerm();
    if(allocateMemPerm == 0){
    	allocateMemPerm = previousModel.getAllocateMemPerm();
    	currentModel.setAllocateMemPerm(allocateMemPerm);
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.allocateMemPerm=" + allocateMemPerm);
    }
    
    usedMemPerm = currentModel.getUsedMemPerm();
    if(usedMemPerm == 0){
    	usedMemPerm = previousModel.getUsedMemPerm();
    	currentModel.setUsedMemPerm(usedMemPerm);
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.usedMemPerm= " + usedMemPerm);
    }
    
    
    //footPrintGC
    footPrintGC = currentModel.getFootPrintGC();
    if(footPrintGC == 0){
    	footPrintGC = previousModel.getFootPrintGC();
    	currentModel.setFootPrintGC(footPrintGC);
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.footPrintGC= " + footPrintGC);
    }
    
    
    usedMemGC = currentModel.getUsedMemGC();
    if(usedMemGC == 0){
    	usedMemGC = previousModel.getUsedMemGC();
    	currentModel.setUsedMemGC(usedMemGC);
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.usedMemGC=" + usedMemGC);
    }  
    
    // Eden allocation is filled directly on the model with no field copy.
    if(currentModel.getEdanAllocatedMemory()==0){  
    currentModel.setEdanAllocatedMemory(previousModel.getEdanAllocatedMemory());
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.ALLOCATE memory eden ="+previousModel.getEdanAllocatedMemory());
    }
    
    // A zero percentage is kept when the model's before-zero flag says a real zero was seen.
    // Without the flag, the previous interval's percentage is copied instead.
    if(currentModel.getEdanUsedMemoryPCT()==0){  
    	if(currentModel.getEdenUsedMemPctBeforeZeroFlag()){
    		currentModel.setEdanUsedMemoryPCT(currentModel.getEdanUsedMemoryPCT());
    		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "The current edan used pct = 0. ");
    	}
    	else
    		currentModel.setEdanUsedMemoryPCT(previousModel.getEdanUsedMemoryPCT());
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.used pct memory eden ="+currentModel.getEdanUsedMemoryPCT());
    }
    
    allocateMemSurvivor1 = currentModel.getSur1AllocatedMemory();
    if(allocateMemSurvivor1 == 0){
      allocateMemSurvivor1 = previousModel.getSur1AllocatedMemory();
      currentModel.setSur1AllocatedMemory(allocateMemSurvivor1);
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.ALLOCATE memory survivor1 ="+allocateMemSurvivor1);
      }
    
    allocateMemSurvivor2 = currentModel.getSur2AllocatedMemory();
    if(allocateMemSurvivor2 == 0){
      allocateMemSurvivor2 = previousModel.getSur2AllocatedMemory();
      currentModel.setSur2AllocatedMemory(allocateMemSurvivor2);
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.ALLOCATE memory survivor2 ="+allocateMemSurvivor2);
      }
    
    // Same rule as for eden: a flagged zero stays, an unflagged zero takes the previous
    // percentage.
    if(currentModel.getSur1UsedMemoryPCT()==0){
    	if(currentModel.getSur1UsedMemPctBeforeZeroFlag()){
    		currentModel.setSur1UsedMemoryPCT(currentModel.getSur1UsedMemoryPCT());
    		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Survivor1 used pct before GC = 0 found in current interval.");
    	}
    	  else
    	  currentModel.setSur1UsedMemoryPCT(previousModel.getSur1UsedMemoryPCT());
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.used pct memory sur2 ="+currentModel.getSur1UsedMemoryPCT());
    }
   
    // Same rule as for eden and survivor 1, applied to survivor space 2.
    if(currentModel.getSur2UsedMemoryPCT()==0){
    	if(currentModel.getSur2UsedMemPctBeforeZeroFlag()){
    		currentModel.setSur2UsedMemoryPCT(currentModel.getSur2UsedMemoryPCT());
    		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "survivor2 used pct before found 0 in current model.");
    	}
    	  else
    	 currentModel.setSur2UsedMemoryPCT(previousModel.getSur2UsedMemoryPCT());
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Method Block.used pct memory sur2 ="+currentModel.getSur2UsedMemoryPCT());
    }
    
    if(currentModel.getSurvivor1Address()==""){
    	cmonLog.debugLog(className, "setMemInfo", "", "", "The survivor space1 address is found blank for current model so getting address from previous model."+previousModel.getSurvivor1Address());
    	currentModel.setSurvivor1Address(previousModel.getSurvivor1Address());
    }
    if(currentModel.getSurvivor2Address()==""){
    	cmonLog.debugLog(className, "setMemInfo", "", "", "The survivor space2 address is found blank for current model so getting address from previous model."+previousModel.getSurvivor2Address());
        currentModel.setSurvivor2Address(previousModel.getSurvivor2Address());
    }
    
    // When the current flag is false, the previous model's flag is copied. A true flag therefore
    // carries forward to each later model until a model sets its own true value.
    if(!currentModel.getSurvivor2AddressFlag()){
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "","Getting address flag for survivor 1 space from previous model."+previousModel.getSurvivor2AddressFlag());
    	currentModel.setSurvivor2AddressFlag(previousModel.getSurvivor2AddressFlag());
    }
    
    if(!currentModel.getSurvivor1AddressFlag()){
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "setMemInfo", "", "", "Getting address flag for survivor 1 space from previous model."+previousModel.getSurvivor1AddressFlag());
    	currentModel.setSurvivor1AddressFlag(previousModel.getSurvivor1AddressFlag());
    }
    
  }
  
  /**
   * Getting the Througput
   * formula is ((total time - total GC Time)/ total time) * 100
   * @param model
   * @return
   */
  private double getThroughput(GCModel model){
	// Cumulative GC time is scaled by 1000 before being subtracted from total time. Example: total
	// time 60000 and cumulative GC time 1.5 give (60000 - 1500) * 100 / 60000 = 97.5. A zero total
	// time returns 0 instead of dividing by zero.
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getThroughput", "", "", "Method Called.");
    double prd = 0;
    if(model.getTotalTime()==0){
    	prd = 0;
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getThroughput", "", "", "Method block. Throughput=0");
    }
    else{
    	prd = ((model.getTotalTime() - model.getTotalCumTimeGC() * 1000.0)  * 100.0) / model.getTotalTime();
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getThroughput", "", "", "Method block. Throughput=" + prd);
    	}
    return prd;
  }
  
  /**
   * Getting Allocatedd Used Memory of Young GC
   * formula is (Used Memory GC/ Allocate Memory) * 100
   * @return
   */
  private double getAllocateMemYoung(GCModel model){
  	// Example: used 30000 and allocated 60000 give 30000 * 100 / 60000 = 50. A zero allocation
  	// stores and returns 0. The result is stored as the young used percentage and is not capped at
  	// 100 here.
  	double prd = 0;
  	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAllocateMemYoung", "", "", "Method Called.");
  	if(model.getAllocateMemYoung() == 0){
  		prd = 0;
  		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAllocateMemYoung", "", "", "Method block. AllocateMemYoung=0 and YoungGCUsedMemPct is set to 0" );
  	    model.setYoungGCUsedMemPct(0); 
  	}else{
      prd = (model.getUsedMemYoung() * 100) / model.getAllocateMemYoung();
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAllocateMemYoung", "", "", "Method block. AllocateMemYoung = "+ prd);
      model.setYoungGCUsedMemPct(prd);
  	  }
  	return prd;
  }
  
  /**
   * Getting Allocated Used Memory of Tenured GC
   * formula is (Used Memory GC/ Allocate Memory) * 100
   * @return
   */
  private double getAllocateMemTenured(GCModel model){
  	// Example: used 150000 and allocated 200000 give 75. A zero allocation stores 0. Unlike
  	// getTenuredGCUsedMemPCT, this uses only the model's own values and does not cap the result.
  	double prd = 0;
  	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAllocateMemTenured", "", "", "Method Called.");
  	if(model.getAllocateMemTenured() == 0){
  		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAllocateMemTenured", "", "", "Method Called.AllocateMemTenured =0");
  		model.setTenuredGCUsedMemPct(0);
  		prd = 0;
  	}else{

      prd = (model.getUsedMemTenured() * 100) / model.getAllocateMemTenured();
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getAllocateMemTenured", "", "", "Method Called. AllocateMemTenured ="+ prd);
  	  model.setTenuredGCUsedMemPct(prd);
  	}
  	return prd;
  }
  
  /**
   * Calculating Memory of GC 
   * formula is  (Used Memory GC/ Memory Footprint) * 100
   * @return
   */
  public double  getMemoryGC(GCModel model){
	  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMemoryGC", "", "", "Method Called.");
    double prd = 0;
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMemoryGC", "", "", "footPrintGC = " + footPrintGC + ", model.getFootPrintGC() = " + model.getFootPrintGC());
    if(model.getFootPrintGC() == 0){
    	model.setJvmHeapUsedMemPct(0);
    	prd = 0;
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMemoryGC", "", "", "Method Called. JvmHeapUsedMemPct= 0 ");
    }
    else{
      prd = (model.getUsedMemGC() * 100) / model.getFootPrintGC();
      model.setJvmHeapUsedMemPct(prd);
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getMemoryGC", "", "", "Method Called. JvmHeapUsedMemPct= " + (model.getUsedMemGC() * 100) / model.getFootPrintGC());
    }
    return prd;
  }
   
  
  	/**
  	 * Converts a count for the period into a rate per minute. interval is in milliseconds, and
  	 * interval/1000 is whole-number division, so 90500 ms counts as 90 seconds. Example: 12 over
  	 * 60000 ms gives 12 * 60 / 60 = 12.0. A zero interval returns 0.
  	 */
  	private double  getPerMinDetails(double value, long interval){
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getPerMinDetails" , " ", "", "method called." );
  		double prd = 0;
  		if (interval != 0) {
  			cmonLog.debugLog(className,"getPerMinDetails" , " ", "", "method called."+"Interval="+interval+" NumberOfYoungGCPerMinPrd ="+getDoubleValue(model.getPrdYongGC() * 60/(interval/1000)) );
            prd = getDoubleValue((value * 60)/(interval/1000));
  		} else {
  			prd = 0;
  			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getPerMinDetails" , " ", "", "method called. "  );
  		}
  		return prd;
  	}
  	
  	/**
  	 * Converts a summed pause into a percentage of the interval. Example: pauses totalling 3 over
  	 * 60000 ms give 3 * 100 / 60 = 5.0. The interval seconds are truncated as in getPerMinDetails,
  	 * and the result is not capped at 100.
  	 */
  	private double getPctDetails(double value, long interval){
  		double pctvalue =0;
  		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getPctDetails" , " ", "", "method called." );
  		if (interval != 0) {
  			cmonLog.debugLog(className,"getPctDetails" , " ", "", "method called."+"Interval="+interval+" NumberOfYoungGCPerMinPrd ="+getDoubleValue(model.getPrdYongGC() * 60/(interval/1000)) );
  			pctvalue = getDoubleValue((value*100)/(interval/1000));
  		} else {
  			pctvalue = 0;
  			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getPctDetails" , " ", "", "method called. "  );
  		}
  		return pctvalue;
  	}
  	
  /**
   * get the Young GC
   * formula is (Number Of YongGC  * 60) / (Interval / 1000)
   * @param model
   * @param interval
   * @return
   */
  private double  getNumberOfYoungGCPerMinPrd(GCModel model, long interval){
	// Young collections per minute. Example: 10 collections over 300000 ms give 10 * 60 / 300 =
	// 2.0, rounded to three decimals. A zero interval returns 0.
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getNumberOfYoungGCPerMinPrd" , " ", "", "method called." );
    double prd = 0;
    if(interval != 0){
   	 cmonLog.debugLog(className,"getNumberOfYoungGCPerMinPrd" , " ", "", "method called."+"Interval="+interval+" NumberOfYoungGCPerMinPrd ="+getDoubleValue(model.getPrdYongGC() * 60/(interval/1000)) );
      prd =getDoubleValue( model.getPrdYongGC() * 60.0/(interval/1000));
   }else{
  	 prd = 0;
   	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getNumberOfYoungGCPerMinPrd" , " ", "", "method called.interval =0,NumberOfYoungGCPerMinPrd =0 "  );
    }
    return prd;
  }
  
  /**
   * get the Tenuredd GC detail 
   * formula is (Number of Tenured GC * 60) / (interval / 1000)
   * @param model
   * @param interval
   * @return
   */
  private double  getNumberOfTenuredGCPerMinPrd(GCModel model, long interval){
	// Tenured collections per minute, using the same whole-second interval as the young rate.
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getNumberOfTenuredGCPerMinPrd " , " ", "", "method called ");
    double prd = 0;
    if(interval != 0) {
 	   cmonLog.debugLog(className,"getNumberOfTenuredGCPerMinPrd " , " ", "", "method called ."+"interva="+interval+"NumberOfTenuredGCPerMinPrd="+getDoubleValue(model.getPrdTenuredGC() * 60/(interval/1000)));
      prd =  getDoubleValue(model.getPrdTenuredGC() * 60.0/(interval/1000));
   }else{
  	 prd =0;
  	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getNumberOfTenuredGCPerMinPrd " , " ", "", "method called interval=0 and NumberOfTenuredGCPerMinPrd =0 " );
    }

    return prd;
  }
  
  /**
   * get the Total GC detail 
   * formula is (Total Pdr GC * 60) / (interval / 1000)
   * @param model
   * @param interval
   * @return
   */
  private double  getTotalNumberOfGCPerMinPrd(GCModel model, long interval){
	// Total collections per minute, from the period total that calculateYoungAndTenuredDetail or
	// the JVM-type rule put on the model.
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTotalNumberOfGCPerMinPrd " , " ", "", "method called ");
    double prd = 0;
    
    if(interval != 0){
 	   cmonLog.debugLog(className,"getTotalNumberOfGCPerMinPrd " , " ", "", "method called ."+"interval="+interval+"NumberOfGCPerMinPrd="+getDoubleValue(model.getTotalPrdGC() * 60/(interval/1000)));
      prd = getDoubleValue(model.getTotalPrdGC() * 60.0/(interval/1000));
   }else{
  	 prd = 0;
  	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTotalNumberOfGCPerMinPrd " , " ", "", "method called .interval=0 and NumberOfGCPerMinPrd=0"  );
    }

    return prd;
  }
  
  /**
   * The numerator is the usedMemYoung field from setMemInfo, not a model value. The denominator is
   * the young allocation of the previous event when above zero, otherwise the model's allocation.
   * Example: 45000 used over a previous allocation of 60000 gives 75. Results above 100 are
   * capped, and both allocations at zero give 0.
   */
  public double getYoungGCUsedMemPCT(GCModel model){
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getYoungMemPTC" ," ","" , "method called" );
	cmonLog.debugLog(className, "getYoungMemPTC", " ", "", " calculating Used percentage for Young GC "
			+ ".prevAllocateMemYGC = "
			+ prevAllocateMemYGC
			+ "Used memory for Young GC for Current Line = " + usedMemYoung);
	
	double pctSample = 0.0;
	double youngPctMemUsed = 0.0;
	if (prevAllocateMemYGC > 0) {
		
		pctSample = usedMemYoung * 100 / prevAllocateMemYGC;
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getTotalGCMemPCT", " ", "",
					"The calculated Used meory percentage for young GC is "
							+ pctSample);

	} else {
		// With no previous allocation, a zero model allocation makes this double division give NaN
		// or Infinity. That value is thrown away by the zero check below, which returns 0.
		pctSample = usedMemYoung * 100 / model.getAllocateMemYoung();

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getTenuredGCUsedMemPCT", " ", "",
					"No previous lIne found for Young GC and the calculated Used meory percentage for Young GC is "
							+ pctSample);
	}
	
	if(model.getAllocateMemYoung()==0 && prevAllocateMemYGC==0){
		model.setYoungGCUsedMemPct(0);
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getTenuredGCUsedMemPCT", " ", "", "NO ALLOCATE MEMORY FOUND TILL NOW . SO USED MEMORY IN PERCENTAGE FOR yOUNG GC IS 0.");
		return 0;
	}else{
		youngPctMemUsed = pctSample;
	}
	
	// The numerator can belong to a newer event than the denominator, so a grown generation can
	// push the ratio above 100. The result is capped at 100.
	if(youngPctMemUsed > 100) {
		youngPctMemUsed  = 100;
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getTenuredGCUsedMemPCT", " ", "", "Used memory in percentage found more than 100 . so making it to 100%");
	}
	
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getTenuredGCUsedMemPCT", " ", "", "used memory in pct of young gc is set "+youngPctMemUsed);
	model.setYoungGCUsedMemPct(youngPctMemUsed);
	return youngPctMemUsed;
}

  /**
   * Same scheme as the young percentage, using the usedMemTenured field over the previous event's
   * tenured allocation, or over the model's allocation when there is none. Example: 300000 over
   * 400000 gives 75. Capped at 100, and 0 when no allocation is known.
   */
  public double getTenuredGCUsedMemPCT(GCModel model) {
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getTenuredMemGCPCT ", " ", "",
					"method called");
	cmonLog.debugLog(className, "getTenuredGCUsedMemPCT", " ", "",
				" calculating Used percentage for Tenured GC "
						+ ". prevAllocateMemTGC = " + prevAllocateMemTGC
						+ "USED memory of Tenured GC for current line is "
						+ usedMemTenured);
		double pctSample=0.0;
		double tenuredPctMemUsed = 0.0;
		if (prevAllocateMemTGC > 0) {
			pctSample = usedMemTenured * 100 / prevAllocateMemTGC;
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getTotalGCMemPCT", " ", "",
						"The calculated Used meory percentage for Tenured GC is "
								+ pctSample);
		} else {
			// A zero allocation here gives NaN or Infinity from double division, which the next
			// check throws away before returning 0.
			pctSample = usedMemTenured * 100 / model.getAllocateMemTenured();

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getTenuredGCUsedMemPCT", " ", "",
						"No previous lIne found and the calculated Used meory percentage for Tenured GC is "
								+ pctSample);
		}
		if (model.getAllocateMemTenured() == 0 && prevAllocateMemTGC == 0) {
			model.setTenuredGCUsedMemPct(0);
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getTenuredGCUsedMemPCT ", " ",
						"",
						"NO ALLOCATE MEMORY FOUND TILL NOW . SO USED MEMORY IN PERCENTAGE FOR tenured GC IS 0.");
			return 0;
		} else {
			tenuredPctMemUsed = pctSample;
		}

		if (tenuredPctMemUsed > 100){
			tenuredPctMemUsed = 100;
		}
		
		model.setTenuredGCUsedMemPct(tenuredPctMemUsed);
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getTenuredMemGCPCT ", " ", "",
					"method called .TenuredMemGCPCT= " + tenuredPctMemUsed);
		return tenuredPctMemUsed;
	}
  	
  /**
   * Unlike the young and tenured versions, the numerator comes from the model's perm used memory,
   * not from a field. Example: 40000 used over a previous allocation of 80000 gives 50. Capped at
   * 100, and 0 when neither allocation is known.
   */
  public double  getPermGCUsedMemPCT(GCModel model){
    double prdPerm = 0;
    double pctSample=0.0;
    cmonLog.debugLog(className, "getPermMemGC", " ", "", " calculating Used percentage for permanent GC "+
    ". prevAllocateMemPGC =" + 
    prevAllocateMemPGC + "used memory for permanent GC OF CURRENT LINE = "+model.getUsedMemPerm());
    if(prevAllocateMemPGC > 0) {
      pctSample = ((model.getUsedMemPerm() * 100) / prevAllocateMemPGC);
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getTotalGCMemPCT", " ", "", "calculated used percentage of permanent GC = "+ pctSample);

    }else{
    	pctSample = (model.getUsedMemPerm() * 100) / model.getAllocateMemPerm();	
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getTotalGCMemPCT", " ", "", "calculated used percentage of permanent GC = "+ pctSample);

    }
    
    if(model.getAllocateMemPerm()==0 && prevAllocateMemPGC==0){
	model.setPermGCUsedMemPct(0);
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getTenuredGCUsedMemPCT ", " ", "", "NO ALLOCATE MEMORY FOUND TILL NOW . SO USED MEMORY IN PERCENTAGE FOR permanent GC IS 0.");
	return 0;
    }else{ 
    	prdPerm = pctSample;
    }
    if(prdPerm > 100){
    	prdPerm = 100;
    }
    model.setPermGCUsedMemPct(prdPerm);
    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getPermMemGC", " ", "", "method called. PermMemGC="+prdPerm);
    return prdPerm;
  }
  
  /**
   * Heap used percentage against the previous event's total heap when known, otherwise against the
   * model's footprint. Example: 800000 used over a previous 1000000 gives 80. Capped at 100, and 0
   * when neither is known. The result replaces the value getMemoryGC stored.
   */
  public double  getTotalGCMemPCT(GCModel model){
	  double pctSample=0.0;
	  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTotalGCMemPCT" ," ","" , "method called" );
    double prd = 0;
	  double totalUSedGC =0.0;
	  totalUSedGC=model.getUsedMemGC();
    cmonLog.debugLog(className, "getTotalGCMemPCT", " ",
			"", " calculating Used percentage "
					+ ".prevAllocateMemGC = " + prevAllocateMemGC + "prevAllocateMemPGC =" + 
					"Used memory of GC  of current line = " + totalUSedGC);
    if(prevAllocateMemGC > 0) {
      pctSample = (totalUSedGC * 100)/prevAllocateMemGC;
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getTotalGCMemPCT", " ", "", "calculated used percentage of Total GC = "+pctSample);
    }else{
      pctSample = (totalUSedGC * 100)/ model.getFootPrintGC();
      cmonLog.debugLog(className, "getTotalGCMemPCT", " ", "", "No previous line found so calculated used memory percentage of Total GC from current Line allocated memory = "+pctSample);

      
    }
    if(model.getFootPrintGC() == 0 && prevAllocateMemGC == 0){
		model.setJvmHeapUsedMemPct(0);
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getTenuredGCUsedMemPCT ", " ", "", "NO ALLOCATE MEMORY FOUND TILL NOW . SO USED MEMORY IN PERCENTAGE FOR Total GC IS 0.");
		return 0;
	}else{ 
		prd = pctSample;	
	}
    
    if(prd > 100){
    	prd = 100;
    }
   
   model.setJvmHeapUsedMemPct(prd);
   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTotalGCMemPCT" ," ","" , "method called . JvmHeapUsedMemPct="+prd);
    return prd;
  }

  /**
   *  Set the average freed memory on the model
   * @param model
   */
  private void  getAverageFreedMemory(GCModel model){
	// Average freed memory per collection in this period. Example: 30000 freed over 6 collections
	// gives 5000. Zero collections store 0 instead of dividing.
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAverageFreedMemory" ," ","" , "method called ." );
	if(model.getTotalPrdGC()==0){
		model.setAverageFreedMemory(0);
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAverageFreedMemory" ," ","" , "method called ."+"AverageFreedMemory=0"+" because getTotalPrdGC="+0);

	}else{
		model.setAverageFreedMemory(model.getTotalPrdFreedMemory() /model.getTotalPrdGC() );
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAverageFreedMemory" ," ","" , "method called ."+"AverageFreedMemory="+ model.getTotalPrdFreedMemory() /model.getTotalPrdGC());

	}

  }
    
  
  /**
   * Helpers used by the printResult method.
   */
  private double getTimeTakenByYoungGCPerMin(GCModel model, long interval){
	// Young GC time scaled to one minute of interval. Example: 0.6 over 120000 ms gives 0.6 *
	// 60000 / 120000 = 0.3. The interval is cast to double, so it is not truncated to whole
	// seconds as in the per-minute counters.
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTimeTakenByYoungGCPerMin" ," ","" , "Method Start. interval = " + interval  );
    double prd = 0;
    if(interval != 0){
 	   cmonLog.debugLog(className,"getTimeTakenByYoungGCPerMin" ," ","" , "Method Start. TimeTakenByYoungGCPerMin = " + (model.getTotalPrdTimeYoungGC() *60000)/interval+" and interval = "+ interval );
    	prd = (model.getTotalPrdTimeYoungGC() *60000)/((double)interval);
  	}else{
  	 prd = 0;
  	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTimeTakenByYoungGCPerMin" ," ","" , "Method Start. TimeTakenByYoungGCPerMin = 0"+" and interval = " + interval);
    }
    return prd;
    
  }
  
  /**
   * Tenured GC time per minute of interval, scaled the same way as the young version.
   */
  private double getTimeTakenByTenuredGCPerMin(GCModel model, long interval){
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTimeTakenByTenuredGCPerMin" ," ","" , "method called" );
    double prd = 0;
    if(interval != 0){
 	   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTimeTakenByTenuredGCPerMin" ," ","" , "method called." + " TimeTakenByTenuredGCPerMin="+ (model.getTotalPrdTimeTenuredGC() * 60000)/ ((double)interval));
      prd = (model.getTotalPrdTimeTenuredGC() * 60000)/ ((double)interval);
  	}else{
  	 prd = 0;
  	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTimeTakenByTenuredGCPerMin" ," ","" , "method called.TimeTakenByTenuredGCPerMin="+0);
    }
    return prd;	
  }
  
  /**
   * Total GC pause time of the period per minute of interval.
   */
  private double getTimeTakenByGCPerMin(GCModel model, long interval){
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTimeTakenByGCPerMin" ," ","" , "method called " );
    double prd = 0;
    if(interval != 0){
 	   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTimeTakenByGCPerMin" ," ","" , "method called. TimeTakenByGCPerMin=" + (model.getPrdTotalGCPause() * 60000)/ ((double)interval ));
    	prd = (model.getPrdTotalGCPause() * 60000)/ ((double)interval);
  	}else{
  		prd = 0;
  		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getTimeTakenByGCPerMin" ," ","" , "method called. TimeTakenByGCPerMin=0");
    }
    return prd;	
  }
  
  /**
   * Example: 0.6 of young GC time over 4 young collections gives 0.15. Zero collections return 0.
   */
  private double getAvgTimePerYoungGC(GCModel model){
	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimePerYoungGC " ," ","" , "method called" );
    double prd = 0;
    if(model.getPrdYongGC() != 0){
 	   cmonLog.debugLog(className,"getAvgTimePerYoungGC " ," ","" , "method called ."+ "PrdYongGC =" + model.getPrdYongGC() + " and AvgTimePerYoungGC=" + model.getTotalPrdTimeYoungGC() / model.getPrdYongGC());
      prd = (model.getTotalPrdTimeYoungGC() / model.getPrdYongGC());
  	}else{
  	 prd = 0;
  	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimePerYoungGC " ," ","" ,"method called . PrdYongGC =" + model.getPrdYongGC() + "AvgTimePerYoungGC=0" );
    }

    return prd;
  }
  /**
   * Negative suspension time from the model is reported as 0.
   */
  private double getSuspensionTime(GCModel model) {
    double prd = model.getSuspensionTime();
    if(prd < 0)
      prd = 0;
    return prd;
  }
  /**
   * Mean tenured GC time per tenured collection in this period, 0 when there were none.
   */
  private double getAvgTimePerTenuredGC(GCModel model){
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimePerTenuredGC" ," ","" , "method called" );
   double prd = 0;
   if(model.getPrdTenuredGC() != 0){
	   cmonLog.debugLog(className,"getAvgTimePerTenuredGC" ," ","" , "method called ."+"PrdTenuredGC="+model.getPrdTenuredGC()+" AvgTimePerTenuredGC="+model.getTotalPrdTimeTenuredGC() / model.getPrdTenuredGC());
     prd = model.getTotalPrdTimeTenuredGC() / model.getPrdTenuredGC() ;
 	}else{
 	prd = 0;
 	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimePerTenuredGC" ," ","" , "method called .AvgTimePerTenuredGC=0");
    }
   return prd;
  }
  
  /**
   * Mean pause per collection, from the period's total pause over the period's total collection
   * count.
   */
  private double getAvgTimePerGC(GCModel model){
	 if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimePerGC" ," ","" , "method called" );
     double prd = 0;
     if(model.getTotalPrdGC() != 0){
    	 cmonLog.debugLog(className,"getAvgTimePerGC" ," ","" , "method called." +"TotalPrdGC="+ model.getTotalPrdGC()+" AvgTimePerGC="+ model.getPrdTotalGCPause()/model.getTotalPrdGC());
       prd = model.getPrdTotalGCPause()/ model.getTotalPrdGC();
  	}else{
  		prd = 0;
  		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimePerGC" ," ","" , "method called.TotalPrdGc=0 and  AvgTimePerGC=0" );

    }
     return prd;
  }
  
  /**
   * The period's GC pause is scaled by 1000 and taken as a percentage of the interval. Example:
   * 1.2 over 60000 ms gives 1.2 * 100000 / 60000 = 2.0. Capped at 100, and a zero interval gives
   * 0.
   */
  private double getAvgTimeUsedInGCPct(GCModel model, long interval){
	double prd =0;
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimeUsedInGCPct" ," ","" , "method called" );
    if(interval != 0){
    	double pct = ((model.getPrdTotalGCPause() * 1000.0 * 100.0)/interval);
    	
    	if(cmonLog.debugLevel >= CmonLog.INFO) 
    		cmonLog.debugLog(className,"" ,"" ,"" , "AVG time GC USED MEMORY IN PCT = "+ pct);
    	
    	if(pct > 100)
    		pct=100;
    	
    	if(cmonLog.debugLevel >= CmonLog.INFO) 
    		cmonLog.debugLog(className,"" ,"" , "", "AVG time GC USED MEMORY IN PCT = "+ pct);
    	
    	prd = pct;
    	
 	   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimeUsedInGCPct" ," ","" , "method called." + " AvgTimeUsedInGCPct=" +(model.getPrdTotalGCPause() * 1000.0 * 100.0)/interval );
  	}else{
  		prd = 0;
  		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getAvgTimeUsedInGCPct" ," ","" , "method called. AvgTimeUsedInGCPct=0" );
    }
    return prd;
  }
  
  /**
   * Cumulative GC time as a percentage of total time, with the same scaling by 1000. Example: 3.0
   * over 600000 gives 0.5. Capped at 100.
   */
  private double getCumTimeUsedInGCPct(GCModel model){
	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getCumTimeUsedInGCPct" ," ","" , "method called" );
     double prd =0;
     if(model.getTotalTime() != 0){
    	 double pct=(model.getTotalCumTimeGC() *1000.0 *100.0) / model.getTotalTime();
       
    	 if(pct > 100)
    		 pct=100;
    	 
  	   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getCumTimeUsedInGCPct" ," ","" , "method called."+"totalTime ="+model.getTotalTime()+"TimeUsedInGCPct= "+pct);
     prd = pct;
  	}else{
  		prd = 0;
  		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"getCumTimeUsedInGCPct" ," ","" , "method called .TotalTime=0 and  TimeUsedInGCPct=0" );
    }
    return prd;
  }
  /**
   * Builds six space-separated values: total, full and GC pause counts per minute, then the same
   * three series as percentages of the interval. Counts come from this instance's model field. If
   * an exception is thrown, it is logged and an empty string is returned, because str is set by a
   * single expression.
   */
  public String getGcPauseData(GCModel model, String jvmTypeName, long interval){
	  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getGcPauseData", "", "", "Method called.");
      String str = "";
      try {
    	if(!jvmTypeName.equals("oracle1_8_0_g1")){
    		str = getPerMinDetails(this.model.getPause().getN(),interval)+ separator +
	      	getPerMinDetails(this.model.getFullGCPause().getN(), interval)+ separator +
	      	getPerMinDetails(this.model.getGCPause().getN(), interval)+ separator +

	      	getPctDetails(model.getPause().getSum(),interval)+ separator +
	      	getPctDetails(model.getFullGCPause().getSum(), interval)+ separator +
	      	getPctDetails(model.getGCPause().getSum(), interval);
          }else{
        	  // For the jvmTypeName value checked above, counts and times come from young and
        	  // tenured totals instead of pause series. Young plus tenured stands for the total,
        	  // tenured stands for the full-collection series, and young stands for the GC series.
        	  str = getPerMinDetails(this.model.getPrdYongGC()+this.model.getPrdTenuredGC(),interval)+ separator +
                      getPerMinDetails(this.model.getPrdTenuredGC(),interval)+ separator +
                      getPerMinDetails(this.model.getPrdYongGC(),interval)+ separator +
                      getPctDetails(this.model.getTotalPrdTimeYoungGC()+this.model.getTotalPrdTimeTenuredGC(),interval)+ separator +
                      getPctDetails(this.model.getTotalPrdTimeTenuredGC(),interval)+ separator +
                      getPctDetails(this.model.getTotalPrdTimeYoungGC(),interval);
          }
    	  
      } catch (Exception e) {
		cmonLog.stackTraceLog(className, "getGcPauseData", "", "", "Exception in getting pause data=[", e);
	}
      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "getGcPauseData", "", "", "data for Pause = " + str);
	return str;
	  
  }
  
   /**
   * Printing the Result in required format
   * @param model
   */
  public String printResult(GCModel model, long interval, boolean writePauseDetails) {
	  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult", "", "", "Method Called.");
    // Example: 250000 freed over 50 collections gives 5000. No collections gives 0.
    double cumFreedAverage = model.getTotalCumGC() == 0 ? 0 : model.getTotalCumFreedMemory() / model.getTotalCumGC();
		
   // The first layout is chosen when jvmType matches the value compared here, ignoring case.
   if(jvmType.equalsIgnoreCase("JRockit")){
    	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult","", "", "model cms start time and fla"+ model.getStartTimeCMSCycle()+model.getStartCMSCycleFlag());
        	// This log string calls the same getters as the record below, including ones that
        	// store percentages on the model. With INFO logging on, they run twice with the same
        	// inputs.
        	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult", "", "", "Results are -" +
			                 "\nNumber of Young GC/Min = " + getNumberOfYoungGCPerMinPrd(model, interval) +
			                 "\nNumber of Tenured GC/Min = " + getNumberOfTenuredGCPerMinPrd(model, interval) +
			                 "\nTotal number of GC/Min = " + getTotalNumberOfGCPerMinPrd(model, interval) +
			                 "\nCumulative number of Young GC = " + model.getTotalCumYongGC() +
			                 "\nCumulative number of Tenured GC = " + model.getTotalCumTenuredGC() +
			                 "\nCumulative number of GC = " + model.getTotalCumGC() +
			                 "\nTime taken by Young GC (Sec)/Min = " + fmtDouble(getDoubleValue(getTimeTakenByYoungGCPerMin(model, interval))) +
			                 "\nTime taken by Tenured GC (Sec)/Min (Prd) = " + fmtDouble(getDoubleValue(getTimeTakenByTenuredGCPerMin(model, interval))) +
			                 "\nTotal time taken by GC (Sec)/Min (Prd) = " + fmtDouble(getDoubleValue(getTimeTakenByGCPerMin(model, interval))) +
			                 "\nCumulative time taken by Young GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeYoungGC())) +
			                 "\nCumulative time taken by Tenured GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeTenuredGC())) +
			                 "\nCumulative time taken by GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeGC())) +
			                 "\nAverage time per Young GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerYoungGC(model))) + " " +
			                 fmtDouble(getDoubleValue(model.getMinTimeInYoungGC())) + " " +
			                 fmtDouble(getDoubleValue(model.getMaxTimeInYoungGC())) + " " +
			                 model.getPrdYongGC() +
			                 "\nAverage time per Tenured GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerTenuredGC(model))) + " " +
			                 fmtDouble(getDoubleValue(model.getMinTimeInTenuredGC())) + " " +
			                 fmtDouble(getDoubleValue(model.getMaxTimeInTenuredGC())) + " " +
			                 model.getPrdTenuredGC() +
			                 "\nAverage time per GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerGC(model))) + " " +
			                 fmtDouble(getDoubleValue(model.getMinTimeInTotalGC())) + " " +
			                 fmtDouble(getDoubleValue(model.getMaxTimeInTotalGC())) + " " +
			                 model.getTotalPrdGC() +
			                 "\nAverage time used in GC (Pct) = " + fmtDouble(getDoubleValue(getAvgTimeUsedInGCPct(model, interval))) +
			                 "\nCumulative time used in GC (Pct) = " + fmtDouble(getDoubleValue(getCumTimeUsedInGCPct(model))) +
			                 "\nFreed memory by Young GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdYoungFreedMemory())) +
			                 "\nFreed memory by Tenured GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdTenuredFreedMemory())) +
			                 "\nTotal freed memory by GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdFreedMemory())) +
			                 "\nCumulative freed memory by Young GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumYoungFreedMemory())) +
			                 "\nCumulative freed memory by Tenured GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumTenuredFreedMemory())) +
			                 "\nCumulative freed memory by GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumFreedMemory())) +
			                 "\nCumulative Average freed memory = " + fmtDouble(cumFreedAverage) +
			                 "\nYoung generation allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getAllocateMemYoung())) +
			                 "\nTenured generation allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getAllocateMemTenured())) +
			                 "\nJVM Heap allocated memory (KB) OR Foot Print (Allocated JVM Memory) = " + fmtDouble(getDoubleValue(model.getFootPrintGC())) +
			                 "\nJVM Heap used memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemGC())) +
			                 "\nJVM Heap used memory(Pct) = " + fmtDouble(getDoubleValue(getTotalGCMemPCT(model))));
		    
		    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult", " ", "", " Data Calculation starts");
			
		    StringBuilder data = new StringBuilder();
		    
		    // Column order is fixed by the comments beside each value. Rates come from the
		    // per-minute helpers, times and memory go through getDoubleValue then fmtDouble, and
		    // counts are written as plain numbers.
		    data.append(getNumberOfYoungGCPerMinPrd(model, interval)+ separator +
		    		  //Tenured GC/Min (Prd.)
		    		  getNumberOfTenuredGCPerMinPrd(model, interval)+ separator +
		    		  //Total GC/Min (Prd.)
		    		  getTotalNumberOfGCPerMinPrd(model, interval)+ separator +
		    		  //Young GC (Cum.)
		    		  model.getTotalCumYongGC() + separator +
		    		  //Tenured GC (Cum.)
		    		  model.getTotalCumTenuredGC() + separator +
		    		  //Total GC (Cum.)
		    		  model.getTotalCumGC() + separator +
		    		  //Young GC (Sec.)/min 
		    		  fmtDouble(getDoubleValue(getTimeTakenByYoungGCPerMin(model, interval))) +separator +
		    		  //Tenured GC (Sec.)/min
		    		  fmtDouble(getDoubleValue(getTimeTakenByTenuredGCPerMin(model, interval))) +separator +
		    		  //Total GC (Sec.)/min
		    		  fmtDouble(getDoubleValue(getTimeTakenByGCPerMin(model, interval))) +separator +
		    		  //Young GC (Sec.) (Cum)
		    		  fmtDouble(getDoubleValue(model.getTotalCumTimeYoungGC()))+ separator +
		    		  // Tenured GC (Sec.) (Cum)
		    		  fmtDouble(getDoubleValue(model.getTotalCumTimeTenuredGC()))+ separator +
		    		  //Cumulative Time used in GC (Sec.)
		    		  fmtDouble(getDoubleValue(model.getTotalCumTimeGC()))+ separator +
		    		  //Avg young GC time (ms)
		    		  fmtDouble(getDoubleValue(getAvgTimePerYoungGC(model)))+ separator +
		    		  //Min Young GC time (ms)
		    		  fmtDouble(getDoubleValue(model.getMinTimeInYoungGC()))+ separator +
		    		  //Max young GC time (ms)
		    		  fmtDouble(getDoubleValue(model.getMaxTimeInYoungGC()))+ separator +
		    		  //Number of Young GC (Prd.)
		    		  model.getPrdYongGC()+separator +
		    		  //Avg Tenured GC time (ms)
		    		  fmtDouble(getDoubleValue(getAvgTimePerTenuredGC(model)))+ separator +
		    		  //Min Tenured GC time (ms)
		    		  fmtDouble(getDoubleValue(model.getMinTimeInTenuredGC()))+ separator +
		    		  //Max Tenured GC time (ms)
		    		  fmtDouble(getDoubleValue(model.getMaxTimeInTenuredGC()))+separator +
		    		  //Number of Tenured GC (Prd.)
		    		  model.getPrdTenuredGC()+separator +
		    		  //Avg total GC time (ms)
		    		  fmtDouble(getDoubleValue(getAvgTimePerGC(model)))+ separator +
		    		  //Min total GC time (ms)
		    		  fmtDouble(getDoubleValue(model.getMinTimeInTotalGC()))+ separator +
		    		  //Max total GC time (ms)
		    		  fmtDouble(getDoubleValue(model.getMaxTimeInTotalGC()))+ separator +
		    		  //Number of GC (Prd.)
		    		  model.getTotalPrdGC()+separator +
		    		  //Time used in GC (Pct) (Prd.)
		    		  fmtDouble(getDoubleValue(getAvgTimeUsedInGCPct(model, interval))) + separator +
		    		  //Time used in GC (Pct) (Cum.)
		    		  fmtDouble(getDoubleValue(getCumTimeUsedInGCPct(model))) + separator +
		    		  //Freed memory by Young GC (KB) (Prd.)
		    		  fmtDouble(getDoubleValue(model.getTotalPrdYoungFreedMemory()))+ separator +
		    		  //Freed memory by Tenured GC (KB) (Prd.)
		    		  fmtDouble(getDoubleValue(model.getTotalPrdTenuredFreedMemory()))+ separator +
		    		  //Freed memory by GC (KB) (Prd.)
		    		  fmtDouble(getDoubleValue(model.getTotalPrdFreedMemory()))+ separator +
		    		  //Freed memory by Young GC (KB) (Cum.)
		    		  fmtDouble(getDoubleValue(model.getTotalCumYoungFreedMemory()))+ separator +
		    		  //Freed memory by Tenured GC (KB) (Cum.)
		    		  fmtDouble(getDoubleValue(model.getTotalCumTenuredFreedMemory())) + separator +
		    		  //Freed memory by GC (KB) (Cum.)
		    		  fmtDouble(getDoubleValue(model.getTotalCumFreedMemory())) + separator +
		    		  
		    		  fmtDouble(cumFreedAverage) + separator +
		    		  //Allocated Young Memory (KB)
		    		  fmtDouble(getDoubleValue(model.getAllocateMemYoung()))+ separator +
		    		  //Allocated Tenured Memory (KB)
		    		  fmtDouble(getDoubleValue(model.getAllocateMemTenured()))+ separator +
		    		  //Memory Footprint (KB)
		    		  fmtDouble(getDoubleValue(model.getFootPrintGC()))+ separator +
		    		  //Memeory Used (KB)
		    		  fmtDouble(getDoubleValue(model.getUsedMemGC()))+ separator +
		    		  //Memory Used (Pct)
		    		  fmtDouble(getDoubleValue(getTotalGCMemPCT(model))));
		    
		    if (cmonLog.debugLevel >= CmonLog.INFO) {
		    cmonLog.debugLog(className, "printResult", " ", "", "Data: "+ data.toString());
		    }
		    
	 // This layout ends without a trailing separator and never appends pause data, so
	 // writePauseDetails has no effect in this branch.
	 return data.toString();
   } else {
	   
		// The version field, not the JVM type, chooses between the two remaining layouts.
		if(version == 1){
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "", "", "", "model cms start time and fla"+ model.getStartTimeCMSCycle()+model.getStartCMSCycleFlag());
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult", "", "", "Running for version 1" );
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult", "", "", "Results are -" +
	                 "\nNumber of Young GC/Min = " + getNumberOfYoungGCPerMinPrd(model, interval) +
	                 "\nNumber of Tenured GC/Min = " + getNumberOfTenuredGCPerMinPrd(model, interval) +
	                 "\nTotal number of GC/Min = " + getTotalNumberOfGCPerMinPrd(model, interval) +
	                 "\nCumulative number of Young GC = " + model.getTotalCumYongGC() +
	                 "\nCumulative number of Tenured GC = " + model.getTotalCumTenuredGC() +
	                 "\nCumulative number of GC = " + model.getTotalCumGC() +
	                 "\nTime taken by Young GC (Sec)/Min = " + fmtDouble(getDoubleValue(getTimeTakenByYoungGCPerMin(model, interval))) +
	                 "\nTime taken by Tenured GC (Sec)/Min (Prd) = " + fmtDouble(getDoubleValue(getTimeTakenByTenuredGCPerMin(model, interval))) +
	                 "\nTotal time taken by GC (Sec)/Min (Prd) = " + fmtDouble(getDoubleValue(getTimeTakenByGCPerMin(model, interval))) +
	                 "\nCumulative time taken by Young GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeYoungGC())) +
	                 "\nCumulative time taken by Tenured GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeTenuredGC())) +
	                 "\nCumulative time taken by GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeGC())) +
	                 "\nAverage time per Young GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerYoungGC(model))) + " " +
	                 fmtDouble(getDoubleValue(model.getMinTimeInYoungGC())) + " " +
	                 fmtDouble(getDoubleValue(model.getMaxTimeInYoungGC())) + " " +
	                 model.getPrdYongGC() +
	                 "\nAverage time per Tenured GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerTenuredGC(model))) + " " +
	                 fmtDouble(getDoubleValue(model.getMinTimeInTenuredGC())) + " " +
	                 fmtDouble(getDoubleValue(model.getMaxTimeInTenuredGC())) + " " +
	                 model.getPrdTenuredGC() +
	                 "\nAverage time per GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerGC(model))) + " " +
	                 fmtDouble(getDoubleValue(model.getMinTimeInTotalGC())) + " " +
	                 fmtDouble(getDoubleValue(model.getMaxTimeInTotalGC())) + " " +
	                 model.getTotalPrdGC() +
	                 "\nAverage time used in GC (Pct) = " + fmtDouble(getDoubleValue(getAvgTimeUsedInGCPct(model, interval))) +
	                 "\nCumulative time used in GC (Pct) = " + fmtDouble(getDoubleValue(getCumTimeUsedInGCPct(model))) +
	                 "\nFreed memory by Young GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdYoungFreedMemory())) +
	                 "\nFreed memory by Tenured GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdTenuredFreedMemory())) +
	                 "\nTotal freed memory by GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdFreedMemory())) +
	                 "\nCumulative freed memory by Young GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumYoungFreedMemory())) +
	                 "\nCumulative freed memory by Tenured GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumTenuredFreedMemory())) +
	                 "\nCumulative freed memory by GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumFreedMemory())) +
	                 "\nAverage freed memory = " + fmtDouble(cumFreedAverage) +
	                 "\nYoung generation allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getAllocateMemYoung())) +
	                 "\nYoung generation PreUsed memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemYoung())) +
	                 "\nYoung generation used memory (Pct) = " + fmtDouble(getDoubleValue(getYoungGCUsedMemPCT(model))) +
	                 "\nEden space allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getEdanAllocatedMemory())) +
	                 "\nEden space used memory (Pct) = " + fmtDouble(getDoubleValue(model.getEdanUsedMemoryPCT())) +
	                 "\nSurvivor Space - 1 allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getSur1AllocatedMemory())) +
	                 "\nSurvivor Space - 1 used memory (Pct) = " + fmtDouble(getDoubleValue(model.getSur1UsedMemoryPCT())) +
	                 "\nSurvivor Space - 2 Allocated Memory (KB) = " + fmtDouble(getDoubleValue(model.getSur2AllocatedMemory())) +
	                 "\nSurvivor Space - 2 used memory (Pct) = " + fmtDouble(getDoubleValue(model.getSur2UsedMemoryPCT())) +
	                 "\nTenured generation allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getAllocateMemTenured())) +
	                 "\nTenured generation PreUsed memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemTenured())) +
	                 "\nTenured generation used memory (Pct) = " + fmtDouble(getDoubleValue(getTenuredGCUsedMemPCT(model))) +
	                 "\nPermanent generation allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getAllocateMemPerm())) +
	                 "\nPermanent generation preUsed memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemPerm())) +
	                 "\nPermanent generation used memory (Pct) = " + fmtDouble(getDoubleValue(getPermGCUsedMemPCT(model))) +
	                 "\nJVM Heap allocated memory (KB) OR Foot Print (Allocated JVM Memory) = " + fmtDouble(getDoubleValue(model.getFootPrintGC())) +
	                 "\nJVM Heap used memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemGC())) +
	                 "\nJVM Heap used memory(Pct) = " + fmtDouble(getDoubleValue(getTotalGCMemPCT(model))));
	    
	    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult", " ", "", " Data Calculation starts");
		
	    StringBuilder data = new StringBuilder();
	    
	    // Same leading columns as the first layout, followed by young used memory and percentage,
	    // eden, both survivor spaces, tenured and perm detail, then heap totals.
	    data.append(getNumberOfYoungGCPerMinPrd(model, interval)+ separator +
	    		  //Tenured GC/Min (Prd.)
	    		  getNumberOfTenuredGCPerMinPrd(model, interval)+ separator +
	    		  //Total GC/Min (Prd.)
	    		  getTotalNumberOfGCPerMinPrd(model, interval)+ separator +
	    		  //Young GC (Cum.)
	    		  model.getTotalCumYongGC() + separator +
	    		  //Tenured GC (Cum.)
	    		  model.getTotalCumTenuredGC() + separator +
	    		  //Total GC (Cum.)
	    		  model.getTotalCumGC() + separator +
	    		  //Young GC (Sec.)/min 
	    		  fmtDouble(getDoubleValue(getTimeTakenByYoungGCPerMin(model, interval))) +separator +
	    		  //Tenured GC (Sec.)/min
	    		  fmtDouble(getDoubleValue(getTimeTakenByTenuredGCPerMin(model, interval))) +separator +
	    		  //Total GC (Sec.)/min
	    		  fmtDouble(getDoubleValue(getTimeTakenByGCPerMin(model, interval))) +separator +
	    		  //Young GC (Sec.) (Cum)
	    		  fmtDouble(getDoubleValue(model.getTotalCumTimeYoungGC()))+ separator +
	    		  // Tenured GC (Sec.) (Cum)
	    		  fmtDouble(getDoubleValue(model.getTotalCumTimeTenuredGC()))+ separator +
	    		  //Cumulative Time used in GC (Sec.)
	    		  fmtDouble(getDoubleValue(model.getTotalCumTimeGC()))+ separator +
	    		  //Avg young GC time (ms)
	    		  fmtDouble(getDoubleValue(getAvgTimePerYoungGC(model)))+ separator +
	    		  //Min Young GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMinTimeInYoungGC()))+ separator +
	    		  //Max young GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMaxTimeInYoungGC()))+ separator +
	    		  //Number of Young GC (Prd.)
	    		  model.getPrdYongGC()+separator +
	    		  //Avg Tenured GC time (ms)
	    		  fmtDouble(getDoubleValue(getAvgTimePerTenuredGC(model)))+ separator +
	    		  //Min Tenured GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMinTimeInTenuredGC()))+ separator +
	    		  //Max Tenured GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMaxTimeInTenuredGC()))+separator +
	    		  //Number of Tenured GC (Prd.)
	    		  model.getPrdTenuredGC()+separator +
	    		  //Avg total GC time (ms)
	    		  fmtDouble(getDoubleValue(getAvgTimePerGC(model)))+ separator +
	    		  //Min total GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMinTimeInTotalGC()))+ separator +
	    		  //Max total GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMaxTimeInTotalGC()))+ separator +
	    		  //Number of GC (Prd.)
	    		  model.getTotalPrdGC()+separator +
	    		  //Time used in GC (Pct) (Prd.)
	    		  fmtDouble(getDoubleValue(getAvgTimeUsedInGCPct(model, interval))) + separator +
	    		  //Time used in GC (Pct) (Cum.)
	    		  fmtDouble(getDoubleValue(getCumTimeUsedInGCPct(model))) + separator +
	    		  //Freed memory by Young GC (KB) (Prd.)
	    		  fmtDouble(getDoubleValue(model.getTotalPrdYoungFreedMemory()))+ separator +
	    		  //Freed memory by Tenured GC (KB) (Prd.)
	    		  fmtDouble(getDoubleValue(model.getTotalPrdTenuredFreedMemory()))+ separator +
	    		  //Freed memory by GC (KB) (Prd.)
	    		  fmtDouble(getDoubleValue(model.getTotalPrdFreedMemory()))+ separator +
	    		  //Freed memory by Young GC (KB) (Cum.)
	    		  fmtDouble(getDoubleValue(model.getTotalCumYoungFreedMemory()))+ separator +
	    		  //Freed memory by Tenured GC (KB) (Cum.)
	    		  fmtDouble(getDoubleValue(model.getTotalCumTenuredFreedMemory())) + separator +
	    		  //Freed memory by GC (KB) (Cum.)
	    		  fmtDouble(getDoubleValue(model.getTotalCumFreedMemory())) + separator +
	    		  
	    		  fmtDouble(cumFreedAverage) + separator +
	    		  //Allocated Young Memory (KB)
	    		  fmtDouble(getDoubleValue(model.getAllocateMemYoung()))+ separator +
	    		  //Preused Young Memory (KB)
	    		  fmtDouble(getDoubleValue(model.getUsedMemYoung()))+ separator +
	    		  //Young Gc Used Memory (Pct)
	    		  fmtDouble(getDoubleValue(getYoungGCUsedMemPCT(model))) + separator +
	    		//Eden allocated Young Memory (KB)
	                fmtDouble(getDoubleValue(model.getEdanAllocatedMemory()))+ separator +
	                 //Eden Used Young Memory (Pct)
	                fmtDouble(getDoubleValue(model.getEdanUsedMemoryPCT())) + separator +
	                //Survivor1 allocated Young Memory (KB)
	                fmtDouble(getDoubleValue(model.getSur1AllocatedMemory()))+ separator +
	                //Survivor 1 Used Young Memory (Pct)
	                fmtDouble(getDoubleValue(model.getSur1UsedMemoryPCT())) + separator +
	                //Survivor 2 allocated Young Memory (KB)
	                fmtDouble(getDoubleValue(model.getSur2AllocatedMemory()))+ separator +
	                //Survivor 2 Used Young Memory (Pct)
	                fmtDouble(getDoubleValue(model.getSur2UsedMemoryPCT())) + separator +
	                //Allocated Tenured Memory (KB)
		    		fmtDouble(getDoubleValue(model.getAllocateMemTenured()))+ separator +
		    		//Preused Tenured Memory (KB)
		    		fmtDouble(getDoubleValue(model.getUsedMemTenured()))+ separator +
		    		//Tenured GC Used Memory (Pct)
		    		fmtDouble(getDoubleValue(getTenuredGCUsedMemPCT(model))) + separator +
	                //Allocated Perm Memory (KB)
	                fmtDouble(getDoubleValue(model.getAllocateMemPerm()))+ separator +
	                //Preused Perm Memory (KB)
	                fmtDouble(getDoubleValue(model.getUsedMemPerm()))+ separator +
	                //Perm GC Used Memory (Pct)
	                fmtDouble(getDoubleValue(getPermGCUsedMemPCT(model))) + separator +
		    		//Memory Footprint (KB)
		    		fmtDouble(getDoubleValue(model.getFootPrintGC()))+ separator +
		    		//Memeory Used (KB)
		    		fmtDouble(getDoubleValue(model.getUsedMemGC()))+ separator +
		    		//Memory Used (Pct)
		    		fmtDouble(getDoubleValue(getTotalGCMemPCT(model))) + separator);
	    
	    // The record ends with a separator, so the pause values can be appended directly after it.
	    if (cmonLog.debugLevel >= CmonLog.INFO) {
	    cmonLog.debugLog(className, "printResult", " ", "", "Data: "+ data.toString());
	    }
	    // Appends the six pause columns from getGcPauseData when requested.
	    if(writePauseDetails)
	      data = data.append(getGcPauseData(model, jvmType, interval));
		
	  return data.toString();
		
   	}else{
	   
	   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "", "", "", "model cms start time and fla"+ model.getStartTimeCMSCycle()+model.getStartCMSCycleFlag());
	   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult", "", "", "Running for version 2" );
	   
	    if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "printResult", "", "", "Results are -" +
		             "\nNumber of Young GC/Min = " + getNumberOfYoungGCPerMinPrd(model, interval) +
		             "\nNumber of Tenured GC/Min = " + getNumberOfTenuredGCPerMinPrd(model, interval) +
		             "\nTotal number of GC/Min = " + getTotalNumberOfGCPerMinPrd(model, interval) +
		             "\nCumulative number of Young GC = " + model.getTotalCumYongGC() +
		             "\nCumulative number of Tenured GC = " + model.getTotalCumTenuredGC() +
		             "\nCumulative number of GC = " + model.getTotalCumGC() +
		             "\nTime taken by Young GC (Sec)/Min = " + fmtDouble(getDoubleValue(getTimeTakenByYoungGCPerMin(model, interval))) +
		             "\nTime taken by Tenured GC (Sec)/Min (Prd) = " + fmtDouble(getDoubleValue(getTimeTakenByTenuredGCPerMin(model, interval))) +
		             "\nTotal time taken by GC (Sec)/Min (Prd) = " + fmtDouble(getDoubleValue(getTimeTakenByGCPerMin(model, interval))) +
			                   "\nCumulative time taken by Young GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeYoungGC())) +
			                   "\nCumulative time taken by Tenured GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeTenuredGC())) +
			                   "\nCumulative time taken by GC (Sec) = " + fmtDouble(getDoubleValue(model.getTotalCumTimeGC())) +
			                   "\nAverage time per Young GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerYoungGC(model))) + " " +
			                   fmtDouble(getDoubleValue(model.getMinTimeInYoungGC())) + " " +
			                   fmtDouble(getDoubleValue(model.getMaxTimeInYoungGC())) + " " +
			                   model.getPrdYongGC() +
			                   "\nAverage time per Tenured GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerTenuredGC(model))) + " " +
			                   fmtDouble(getDoubleValue(model.getMinTimeInTenuredGC())) + " " +
			                   fmtDouble(getDoubleValue(model.getMaxTimeInTenuredGC())) + " " +
			                   model.getPrdTenuredGC() +
			                   "\nAverage time per GC (Sec) (Prd) = " + fmtDouble(getDoubleValue(getAvgTimePerGC(model))) + " " +
			                   fmtDouble(getDoubleValue(model.getMinTimeInTotalGC())) + " " +
			                   fmtDouble(getDoubleValue(model.getMaxTimeInTotalGC())) + " " +
			                   model.getTotalPrdGC() +
			                   "\nAverage time used in GC (Pct) = " + fmtDouble(getDoubleValue(getAvgTimeUsedInGCPct(model, interval))) +
			                   "\nCumulative time used in GC (Pct) = " + fmtDouble(getDoubleValue(getCumTimeUsedInGCPct(model))) +
			                   "\nApplication Stopped Time(ms) = " + fmtDouble(getDoubleValue(getSuspensionTime(model))) +
			                   "\nFreed memory by Young GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdYoungFreedMemory())) +
			                   "\nFreed memory by Tenured GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdTenuredFreedMemory())) +
			                   "\nTotal freed memory by GC (KB)(Prd) = " + fmtDouble(getDoubleValue(model.getTotalPrdFreedMemory())) +
			                   "\nCumulative freed memory by Young GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumYoungFreedMemory())) +
			                   "\nCumulative freed memory by Tenured GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumTenuredFreedMemory())) +
			                   "\nCumulative freed memory by GC (KB) = " + fmtDouble(getDoubleValue(model.getTotalCumFreedMemory())) +
			                   "\nAverage freed memory = " + fmtDouble(cumFreedAverage) +
			                   "\nYoung generation allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getAllocateMemYoung())) +
			                   "\nYoung generation PreUsed memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemYoung())) +
			                   "\nYoung generation used memory (Pct) = " + fmtDouble(getDoubleValue(getYoungGCUsedMemPCT(model))) +
			                   "\nEden space allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getEdanAllocatedMemory())) +
			                   "\nEden space used memory (Pct) = " + fmtDouble(getDoubleValue(model.getEdanUsedMemoryPCT())) +
			                   "\nSurvivor Space - 1 allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getSur1AllocatedMemory())) +
			                   "\nSurvivor Space - 1 used memory (Pct) = " + fmtDouble(getDoubleValue(model.getSur1UsedMemoryPCT())) +
			                   "\nSurvivor Space - 2 Allocated Memory (KB) = " + fmtDouble(getDoubleValue(model.getSur2AllocatedMemory())) +
			                   "\nSurvivor Space - 2 used memory (Pct) = " + fmtDouble(getDoubleValue(model.getSur2UsedMemoryPCT())) +
			                   "\nTenured generation allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getAllocateMemTenured())) +
			                   "\nTenured generation PreUsed memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemTenured())) +
			                   "\nTenured generation used memory (Pct) = " + fmtDouble(getDoubleValue(getTenuredGCUsedMemPCT(model))) +
			                   "\nPermanent generation allocated memory (KB) = " + fmtDouble(getDoubleValue(model.getAllocateMemPerm())) +
			                   "\nPermanent generation preUsed memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemPerm())) +
			                   "\nPermanent generation used memory (Pct) = " + fmtDouble(getDoubleValue(getPermGCUsedMemPCT(model))) +
			                   "\nJVM Heap allocated memory (KB) OR Foot Print (Allocated JVM Memory) = " + fmtDouble(getDoubleValue(model.getFootPrintGC())) +
			                   "\nJVM Heap used memory (KB) = " + fmtDouble(getDoubleValue(model.getUsedMemGC())) +
			                   "\nJVM Heap used memory(Pct) = " + fmtDouble(getDoubleValue(getTotalGCMemPCT(model))));
	    
	   if (cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className, "printResult", " ", "", " Data Calculation starts");
		  
	   StringBuilder data = new StringBuilder();
	    
	   // Same as the version-1 record, with application stopped time inserted after the cumulative
	   // GC percentage.
	   data.append(getNumberOfYoungGCPerMinPrd(model, interval)+ separator +
	    		  //Tenured GC/Min (Prd.)
	    		  getNumberOfTenuredGCPerMinPrd(model, interval)+ separator +
	    		  //Total GC/Min (Prd.)
	    		  getTotalNumberOfGCPerMinPrd(model, interval)+ separator +
	    		  //Young GC (Cum.)
	    		  model.getTotalCumYongGC() + separator +
	    		  //Tenured GC (Cum.)
	    		  model.getTotalCumTenuredGC() + separator +
	    		  //Total GC (Cum.)
	    		  model.getTotalCumGC() + separator +
	    		  //Young GC (Sec.)/min 
	    		  fmtDouble(getDoubleValue(getTimeTakenByYoungGCPerMin(model, interval))) +separator +
	    		  //Tenured GC (Sec.)/min
	    		  fmtDouble(getDoubleValue(getTimeTakenByTenuredGCPerMin(model, interval))) +separator +
	    		  //Total GC (Sec.)/min
	    		  fmtDouble(getDoubleValue(getTimeTakenByGCPerMin(model, interval))) +separator +
	    		  //Young GC (Sec.) (Cum)
	    		  fmtDouble(getDoubleValue(model.getTotalCumTimeYoungGC()))+ separator +
	    		  // Tenured GC (Sec.) (Cum)
	    		  fmtDouble(getDoubleValue(model.getTotalCumTimeTenuredGC()))+ separator +
	    		  //Cumulative Time used in GC (Sec.)
	    		  fmtDouble(getDoubleValue(model.getTotalCumTimeGC()))+ separator +
	    		  //Avg young GC time (ms)
	    		  fmtDouble(getDoubleValue(getAvgTimePerYoungGC(model)))+ separator +
	    		  //Min Young GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMinTimeInYoungGC()))+ separator +
	    		  //Max young GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMaxTimeInYoungGC()))+ separator +
	    		  //Number of Young GC (Prd.)
	    		  model.getPrdYongGC()+separator +
	    		  //Avg Tenured GC time (ms)
	    		  fmtDouble(getDoubleValue(getAvgTimePerTenuredGC(model)))+ separator +
	    		  //Min Tenured GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMinTimeInTenuredGC()))+ separator +
	    		  //Max Tenured GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMaxTimeInTenuredGC()))+separator +
	    		  //Number of Tenured GC (Prd.)
	    		  model.getPrdTenuredGC()+separator +
	    		  //Avg total GC time (ms)
	    		  fmtDouble(getDoubleValue(getAvgTimePerGC(model)))+ separator +
	    		  //Min total GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMinTimeInTotalGC()))+ separator +
	    		  //Max total GC time (ms)
	    		  fmtDouble(getDoubleValue(model.getMaxTimeInTotalGC()))+ separator +
	    		  //Number of GC (Prd.)
	    		  model.getTotalPrdGC()+separator +
	    		  //Time used in GC (Pct) (Prd.)
	    		  fmtDouble(getDoubleValue(getAvgTimeUsedInGCPct(model, interval))) + separator +
	    		  //Time used in GC (Pct) (Cum.)
	    		  fmtDouble(getDoubleValue(getCumTimeUsedInGCPct(model))) + separator +
	    		  //Application stopped time (ms)
	                   fmtDouble(getDoubleValue(getSuspensionTime(model)))+ separator +
	    		  //Freed memory by Young GC (KB) (Prd.)
	    		  fmtDouble(getDoubleValue(model.getTotalPrdYoungFreedMemory()))+ separator +
	    		  //Freed memory by Tenured GC (KB) (Prd.)
	    		  fmtDouble(getDoubleValue(model.getTotalPrdTenuredFreedMemory()))+ separator +
	    		  //Freed memory by GC (KB) (Prd.)
	    		  fmtDouble(getDoubleValue(model.getTotalPrdFreedMemory()))+ separator +
	    		  //Freed memory by Young GC (KB) (Cum.)
	    		  fmtDouble(getDoubleValue(model.getTotalCumYoungFreedMemory()))+ separator +
	    		  //Freed memory by Tenured GC (KB) (Cum.)
	    		  fmtDouble(getDoubleValue(model.getTotalCumTenuredFreedMemory())) + separator +
	    		  //Freed memory by GC (KB) (Cum.)
	    		  fmtDouble(getDoubleValue(model.getTotalCumFreedMemory())) + separator +
	    		  
	    		  fmtDouble(cumFreedAverage) + separator +
	    		  //Allocated Young Memory (KB)
	    		  fmtDouble(getDoubleValue(model.getAllocateMemYoung()))+ separator +
	    		  //Preused Young Memory (KB)
	    		  fmtDouble(getDoubleValue(model.getUsedMemYoung()))+ separator +
	    		  //Young Gc Used Memory (Pct)
	    		  fmtDouble(getDoubleValue(getYoungGCUsedMemPCT(model))) + separator +
	    		//Eden allocated Young Memory (KB)
	                fmtDouble(getDoubleValue(model.getEdanAllocatedMemory()))+ separator +
	                 //Eden Used Young Memory (Pct)
	                fmtDouble(getDoubleValue(model.getEdanUsedMemoryPCT())) + separator +
	                //Survivor1 allocated Young Memory (KB)
	                fmtDouble(getDoubleValue(model.getSur1AllocatedMemory()))+ separator +
	                //Survivor 1 Used Young Memory (Pct)
	                fmtDouble(getDoubleValue(model.getSur1UsedMemoryPCT())) + separator +
	                //Survivor 2 allocated Young Memory (KB)
	                fmtDouble(getDoubleValue(model.getSur2AllocatedMemory()))+ separator +
	                //Survivor 2 Used Young Memory (Pct)
	                fmtDouble(getDoubleValue(model.getSur2UsedMemoryPCT())) + separator +
	                //Allocated Tenured Memory (KB)
		    		fmtDouble(getDoubleValue(model.getAllocateMemTenured()))+ separator +
		    		//Preused Tenured Memory (KB)
		    		fmtDouble(getDoubleValue(model.getUsedMemTenured()))+ separator +
		    		//Tenured GC Used Memory (Pct)
		    		fmtDouble(getDoubleValue(getTenuredGCUsedMemPCT(model))) + separator +
	                //Allocated Perm Memory (KB)
	                fmtDouble(getDoubleValue(model.getAllocateMemPerm()))+ separator +
	                //Preused Perm Memory (KB)
	                fmtDouble(getDoubleValue(model.getUsedMemPerm()))+ separator +
	                //Perm GC Used Memory (Pct)
	                fmtDouble(getDoubleValue(getPermGCUsedMemPCT(model))) + separator +
		    		//Memory Footprint (KB)
		    		fmtDouble(getDoubleValue(model.getFootPrintGC()))+ separator +
		    		//Memeory Used (KB)
		    		fmtDouble(getDoubleValue(model.getUsedMemGC()))+ separator +
		    		//Memory Used (Pct)
		    		fmtDouble(getDoubleValue(getTotalGCMemPCT(model))) + separator);
	    
	    if (cmonLog.debugLevel >= CmonLog.INFO) {
	    cmonLog.debugLog(className, "printResult", " ", "", "Data: "+ data.toString());
	    }
	  // As in the version-1 layout, the trailing separator lets the pause columns follow directly.
	  if(writePauseDetails)
	    data = data.append(getGcPauseData(model, jvmType, interval));
	  return data.toString();
   	}
   }
  }
  
  /**
   * calculating information of young ,old,perm and all_gen to calculate for each snapshot . 
   * @param model
   * @param previousModel
   */
  public void calculateYoungAndTenuredDetail(GCModel model, GCModel previousModel){
		if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "calculateYoungAndTenuredDetail", "", "", "Method Called.");
		
    double youngFootprint = 0;
    double youngUsed = 0;
    double youngPreused = 0;
    double freedMemByYGC = 0;
    double freedMemByTGC = 0;
    double freedMemByPGC = 0;
    double footPrintT = 0;
    long numberOfYoungGC = 0;
    long numberOfTenuredGC = 0;
    long numberOfPermGC = 0;
    //Last non zero allocated memory of tenured and young generation
    double tenuredAft = 0;
    double youngAft = 0;
    long totalPrdGC = 0;
    double postused = 0;
    double preused = 0;
    double premPreUsed = 0;
    //Time in Young GC
    double timeInYoungGC = 0;
    //Min Time in Young GC
    double minTimeInYoungGC = 0;
    //Max Time in Young GC
    double maxTimeInYoungGC = 0;
    //Time in Tenured GC
    double  timeInTenuredGC = 0;
    //Min Time in Tenured GC
    double minTimeInTenuredGC = 0;
    //Max Time in Tenured GC
    double maxTimeInTenuredGC = 0;
    //Total Min Time in GC
    double totalMinTimeInTotalGC = 0;
    //Total Max Time in GC
    double totalMaxTimeInTotalGC = 0;
    //Total Time in GC
    double  timeInTotalGC = 0;
    double premAllocate = 0;
    boolean youngHasPause = false;
    boolean tenuredHasPause = false;
    boolean totalHasPause = false;
    // One-based position of the current event within this call, used only in log text.
    int gcEventInterval = 0;
    // Counts details from both the previous and current events, for log text only.
    int detailCount = 0;
    // Counts calls on this instance, for log text only.
    intervalCount++;

    // Young Gc Allocation Memory
    double prevYoungAllocatedMem = 0.0;
    // Tenured Gc Allocation Memory
    double prevTenuredAllocatedMem = 0.0;
    // Premannent Gc Allocation Memory
    double premAllocateMem = 0.0;
    
    // Events come from the model parsed in setPrdGCData, so the model must be non-null.
    Iterator gcIterator = model.getGCEvents();
    while(gcIterator.hasNext()){
		GCEvent gce = (GCEvent)gcIterator.next();		
		gcEventInterval++;
        
		// For each generation, the allocation is taken from the last matching detail of the
		// previous event. These locals are declared outside the loop, so a generation missing from
		// that event keeps the value from an earlier event in this call.
		if(prevGcEvent != null) {
			if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "calculateYoungAndTenuredDetail", " ", "", "previous line is "+ prevGcEvent.getCurrentDataLine());
			double total = prevGcEvent.getTotal();
			Iterator iterator=prevGcEvent.details();
	        while(iterator.hasNext()){
	        	if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "Inside the Previous LINE ,fetching Allocate memory for each type of GC from previous Line.");
	        	  Object obj2 = iterator.next();
	        	  detailCount++;
	          	  if(obj2 instanceof GCEvent){
	        		  GCEvent dgce2 = (GCEvent)obj2;
	        		  if(dgce2.getExtendedType().getGeneration() == AbstractGCEvent.Generation.TENURED) {
	        			 prevTenuredAllocatedMem = dgce2.getTotal();
					  }
	        		  if(dgce2.getExtendedType().getGeneration() == AbstractGCEvent.Generation.YOUNG) {
	        			  prevYoungAllocatedMem = dgce2.getTotal();
	    				  }
	        		  if(dgce2.getExtendedType().getGeneration() == AbstractGCEvent.Generation.PERM) {
	        			  premAllocateMem = dgce2.getTotal();
	    			   }
	        	  }
	        }
	        cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "fetching of previous allocate memory for all GC TYPE is completed . prevAllocateMemGC = "+prevAllocateMemGC +"prevAllocateMemPGC =" + prevAllocateMemPGC + " prevAllocateMemTGC = "+prevAllocateMemTGC +"prevAllocateMemYGC = "+ prevAllocateMemYGC);
	        // The four baselines become the denominators of the young, tenured, perm and total
	        // percentage getters.
	        prevAllocateMemGC = total;
	        prevAllocateMemPGC = premAllocateMem;
	        prevAllocateMemTGC = prevTenuredAllocatedMem;
	        prevAllocateMemYGC = prevYoungAllocatedMem;
        }else if(prevGcEvent == null && previousModel != null)
        {
        	// Only when no event has been seen on this instance are baselines taken from the
        	// previous interval's model totals.
        	prevAllocateMemGC = previousModel.getFootPrintGC();
        	prevAllocateMemPGC = previousModel.getAllocateMemPerm();
        	prevAllocateMemTGC = previousModel.getAllocateMemTenured();
        	prevAllocateMemYGC = previousModel.getAllocateMemYoung();
        	
            cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "Only 1 line appended in current interval so , fetching allocate memory of previos sample.\n Young allocate memory of previous sample = "+prevAllocateMemYGC+"\n TENURED allocate memory of previous sample = "+prevAllocateMemTGC+"\n  PERMANENT  allocate memory of previous sample = "+prevAllocateMemPGC +"\n Total  GC  allocate memory of previous sample = "+prevAllocateMemGC);
            
        }
        
        if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "calculateYoungAndTenuredDetail", " ", "", "Current Line is "+ gce.getCurrentDataLine());

	    int lineNum = gcEventInterval;
	    
	     if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "creating event object for Linenumber= "+ lineNum + " of interval Number= "+intervalCount );
				// Under the utility flag tested here, each event named Full GC adds one to the
				// period count. That count is written to the model in the detail loop below.
				if(gcViewerUtils.getIBMJ9Flag() && gce.getExtendedType().getName().equals("Full GC")){
					totalPrdGC++;
					if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "Inside If block .Flag to set when log file is generated in IBM 1.5 format");
					}
				/* Count GCs from the event line for JVM types other than IBM J9, sun1_6_0 and oracle1_8_0 */
				if(!gcViewerUtils.getIBMJ9Flag() && !this.dataReaderFactoryobj.jvmType.equals("sun1_6_0") && !this.dataReaderFactoryobj.jvmType.equals("oracle1_8_0")){
					if (gce.getExtendedType().getName().equals("Full GC") || gce.getExtendedType().getName().equals("GC")|| gce.getExtendedType().getName().equals("Full GC (System)")) {
					 
					  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "Current Data line as : "+ gce.getCurrentDataLine());
					 
					// Each paired condition is also covered by the single-marker tests beside it,
					// so any one listed marker is enough.
					if (gce.getCurrentDataLine().contains("PSOldGen:") && gce.getCurrentDataLine().contains("PSYoungGen:") || gce.getCurrentDataLine().contains("PSYoungGen:") || gce.getCurrentDataLine().contains("PSOldGen:") ||  gce.getCurrentDataLine().contains("[ParNew") && gce.getCurrentDataLine().contains("[DefNew")	|| gce.getCurrentDataLine().contains("[DefNew") || 
					    gce.getCurrentDataLine().contains("[ParNew") || gce.getCurrentDataLine().contains("[CMS") || gce.getCurrentDataLine().contains("CMS-initial-mark")	|| gce.getCurrentDataLine().contains("[GC[YG occupancy") || gce.getCurrentDataLine().contains("[Rescan (parallel)") || gce.getCurrentDataLine().contains("[ASParNew") && gce.getCurrentDataLine().contains("[AsDefNew") || gce.getCurrentDataLine().contains("[ASParNew") || gce.getCurrentDataLine().contains("[AsDefNew") || gce.getCurrentDataLine().contains("[ASCMS")) {
					       totalPrdGC++;
			               model.setTotalPrdGC(totalPrdGC);
			         }}}
				 // Each detail of the event is classified by generation. TENURED and ALL details
				 // are treated as tenured.
				 Iterator iterator=gce.details();
			     while(iterator.hasNext()){
				  Object obj = iterator.next();
				  detailCount++;
			  	  cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "creating detailEvent object for Linenumber= "+ lineNum + " of interval Number= "+intervalCount +" section number= "+detailCount );
			  	  if(obj instanceof GCEvent){
	
					GCEvent dgce = (GCEvent)obj;
			
					if(dgce.getExtendedType().getGeneration() == AbstractGCEvent.Generation.TENURED || dgce.getExtendedType().getGeneration() == AbstractGCEvent.Generation.ALL){
				      if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "creating detailEvent object for Linenumber= "+ lineNum + " Gc occured as TENURED");
				      double currentTenuredAllocatedMem = dgce.getTotal();
				      // Preused and postused are replaced by each tenured detail, so the last
				      // tenured detail of the interval is what reaches the model.
				      preused = dgce.getPreUsed();
				      postused = dgce.getPostUsed();
				      // CMS remark details add to time, memory and pauses but not to the tenured
				      // collection count.
				      if (dgce.getExtendedType() != AbstractGCEvent.ExtendedType.lookup(AbstractGCEvent.Type.CMS_REMARK)) {
				    	  numberOfTenuredGC++;
				      }
				   footPrintT = currentTenuredAllocatedMem;  
				   // Only a drop in usage counts as freed memory. Example: 500000 before and
				   // 320000 after add 180000.
				   if(preused > postused) {
					   freedMemByTGC += preused - postused;
				   }
				   // For the jvmType value compared here, a detail with no pause of its own is
				   // charged the whole event's pause.
				   if (jvmType.equals("oracle1_8_0") && dgce.getPause() == 0) {
			         timeInTenuredGC += gce.getPause();
                     // The first pause seen in this call sets both min and max, so a zero starting
                     // value does not win the minimum.
                     if (!tenuredHasPause) {
                     	minTimeInTenuredGC = gce.getPause();
                     	maxTimeInTenuredGC = gce.getPause();
                         tenuredHasPause = true;
                     }
                     minTimeInTenuredGC = (gce.getPause() < minTimeInTenuredGC) ? gce.getPause() : minTimeInTenuredGC;
                     maxTimeInTenuredGC = (gce.getPause() > maxTimeInTenuredGC) ? gce.getPause() : maxTimeInTenuredGC;
			   }else{
						 timeInTenuredGC += dgce.getPause();
		                 if (!tenuredHasPause) {
		                 	minTimeInTenuredGC = dgce.getPause();
		                 	maxTimeInTenuredGC = dgce.getPause();
		                     tenuredHasPause = true;
		                 }
		                 minTimeInTenuredGC = (dgce.getPause() < minTimeInTenuredGC) ? dgce.getPause() : minTimeInTenuredGC;
		                 maxTimeInTenuredGC = (dgce.getPause() > maxTimeInTenuredGC) ? dgce.getPause() : maxTimeInTenuredGC;
					   }
				    if (currentTenuredAllocatedMem != 0) {
				    	tenuredAft = currentTenuredAllocatedMem;
				    }
   		   }else if(dgce.getExtendedType().getGeneration() == AbstractGCEvent.Generation.YOUNG && 
   				   !(jvmType.equals("oracle1_8_0") && gce.getExtendedType().getName().startsWith("Full GC"))){
   			   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "creating detailEvent object for Linenumber= "+ lineNum + " Gc occured as YOUNG");
   			   double currentYoungAllocatedMem = dgce.getTotal();
   			   youngPreused = dgce.getPreUsed();
   			   youngUsed = dgce.getPostUsed();
				   numberOfYoungGC++;
				   youngFootprint = currentYoungAllocatedMem;
				   // Example: 80000 before and 10000 after a young collection add 70000 to the
				   // young freed total.
				   if(youngPreused > youngUsed) {
					    freedMemByYGC += (youngPreused - youngUsed);
				   }
				   if (jvmType.equals("oracle1_8_0") && dgce.getPause() == 0) {
					   timeInYoungGC += gce.getPause();
	                     if (!youngHasPause) {
	                     	minTimeInYoungGC = gce.getPause();
	                     	maxTimeInYoungGC = gce.getPause();
	                         youngHasPause = true;
	                     }
	                     minTimeInYoungGC = (gce.getPause() < minTimeInYoungGC) ? gce.getPause() : minTimeInYoungGC;
	                     maxTimeInYoungGC = (gce.getPause() > maxTimeInYoungGC) ? gce.getPause() : maxTimeInYoungGC;
				   } else {
				   timeInYoungGC += dgce.getPause();
                   if (!youngHasPause) {
                   	minTimeInYoungGC = dgce.getPause();
                   	maxTimeInYoungGC = dgce.getPause();
                       youngHasPause = true;
                   }
                   minTimeInYoungGC = (dgce.getPause() < minTimeInYoungGC) ? dgce.getPause() : minTimeInYoungGC;
                   maxTimeInYoungGC = (dgce.getPause() > maxTimeInYoungGC) ? dgce.getPause() : maxTimeInYoungGC;
				   }
				   if (currentYoungAllocatedMem != 0) {
					   youngAft = currentYoungAllocatedMem;
				   }

   		   }else if(dgce.getExtendedType().getGeneration() == AbstractGCEvent.Generation.PERM){
   			   if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "creating detailEvent object for Linenumber= "+ lineNum + " Gc occured as PERM");
   			   // Perm details add to their own count and freed total. Their preused and total are
   			   // kept for the model.
   			   double permTotal = dgce.getTotal();
   			   premPreUsed = dgce.getPreUsed();
   			   //Premament Gc Used memory
   			   double permPostUsed = dgce.getPostUsed();
   			   numberOfPermGC++;
   			   //Premament Gc Footprint
   			   premAllocate = permTotal;
   			   if (premPreUsed > permPostUsed) {
   				   freedMemByPGC += premPreUsed - permPostUsed;
   			   }
			  }
			
		  cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "Setting values -\nyoungGCFootprint = " 
		    		  + youngFootprint + "\nyoungGCFreedMem = " + freedMemByYGC + "\nyoungPostMem = " 
		    		  + youngUsed + "\ntenuredGCFootprint = " + footPrintT + "\ntenuredGCFreedMem = " + freedMemByTGC 
		    		  + "\ntenuredPostMem = " + postused + "\npremGCFootprint = " + premAllocate +"\ntimeInYoungGC = "
		    		  +timeInYoungGC+"\ntimeInTenuredGC = "+timeInTenuredGC); 

			//* Adding handling if No Young or Tenured or permanent GC occurs in most recent interval, so that usedMem 
			//* and allocated Memory should not be zero and should be taken from previous sample*/
      if(youngFootprint==0 && numberOfYoungGC == 0){
    	  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "No Young GC occured so setting the allocated Memory for Young GC " + " value from previous Sample.");
    	  youngFootprint = previousModel.getAllocateMemYoung();
      }
      
      if(youngPreused==0 && numberOfYoungGC == 0){
    	  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "No Young GC occured so setting the PreUsed Memory for Young GC " + " value from previous Sample.");
    	  youngPreused = previousModel.getUsedMemYoung();
      }
      // Same fallback for tenured allocation, used only while no tenured collection has been
      // counted.
      if(footPrintT==0 && numberOfTenuredGC == 0){
    	  cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "No Tenured GC occured so setting the allocated Memory for Tenured GC " + " value from previous Sample.");
    	  footPrintT = previousModel.getAllocateMemTenured();
      }
      if(preused==0 && numberOfTenuredGC == 0){
    	  cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "No Tenured GC occured so setting the PreUsed Memory for Tenured GC " + " value from previous Sample.");
    	  preused = previousModel.getUsedMemTenured();
      }
      // Same fallback for perm preused memory and, below, perm allocation.
      if(premPreUsed==0 && numberOfPermGC == 0){
    	  cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "No Permanent GC occured so setting the PreUsed Memory for Young GC " + " value from previous Sample.");
    	  premPreUsed = previousModel.getUsedMemPerm();
      }
      if(premAllocate==0 && numberOfPermGC == 0){
    	  cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "No Permanent GC occured so setting the allocated Memory for Permanent GC " + " value from previous Sample.");
    	  premAllocate = previousModel.getAllocateMemPerm();
      }
		  }
		  // Under the same utility flag, the Full GC count gathered above is written after each
		  // detail.
		  if (gcViewerUtils.getIBMJ9Flag()) {
			  model.setTotalPrdGC(totalPrdGC);
		  }
      }
      
		  cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "setting the values of current line to the current model. Young AllocateMemory = " + youngFootprint
	    		  + "  Young GC PresUsed memory = " + youngPreused + "  Young GC Freed Memory = " + freedMemByYGC + " Tenured AllocateMemory =  " 
	    		  + footPrintT + " Tenured GC PresUsed memory = " + preused +   "Tenured GC Freed Memory = " +freedMemByTGC + "premPreUsed =  " + premPreUsed  + " permanent GC allocated  = " + premAllocate
		          + " timeInYoungGC =  " +timeInYoungGC + " minTimeInYoungGC " + minTimeInYoungGC + " maxTimeInYoungGC = " + maxTimeInYoungGC
		          + " minTimeInTenuredGC = "+  minTimeInTenuredGC + " maxTimeInTenuredGC "+ maxTimeInTenuredGC+  " timeInTenuredGC "  + timeInTenuredGC 
		          + " numberOfTenuredGC =  "  + numberOfTenuredGC  + " numberOfYoungGC " + numberOfYoungGC +  " numberOfPermGC = "+ numberOfPermGC 
		          +"\n line as : "+gce.getCurrentDataLine());

		  // Written after every event with running values, so the values left after the last event
		  // are the interval totals.
		  model.setAllocateMemYoung(youngFootprint);
		  model.setFreedMemByYoungGC(freedMemByYGC);
		  model.setUsedMemYoung(youngPreused);
		  model.setAllocateMemTenured(footPrintT);
		  model.setTotalPrdTenuredFreedMemory(freedMemByTGC);
		  model.setUsedMemTenured(preused);
		  model.setUsedMemPerm(premPreUsed);
		  model.setAllocateMemPerm(premAllocate);
		  model.setTotalPrdTimeYoungGC(timeInYoungGC);
		  model.setMinTimeInYoungGC(minTimeInYoungGC);
		  model.setMaxTimeInYoungGC(maxTimeInYoungGC);
		  model.setMinTimeInTenuredGC(minTimeInTenuredGC);
		  model.setMaxTimeInTenuredGC(maxTimeInTenuredGC);
		  model.setTotalPrdTimeTenuredGC(timeInTenuredGC);
		  model.setPrdTenuredGC(numberOfTenuredGC);
		  model.setPrdYongGC(numberOfYoungGC);
		  model.setPrdPermGC(numberOfPermGC);
		  //For sun1_6_0 and oracle1_8_0 the total number of GCs is young plus tenured
		  if(dataReaderFactoryobj.jvmType.equals("sun1_6_0") || dataReaderFactoryobj.jvmType.equals("oracle1_8_0")){
		    model.setTotalPrdGC(model.getPrdTenuredGC()+model.getPrdYongGC());
		  }
		  // Event-level freed memory adds to the freedMemByTotalGC field, which is not reset
		  // between calls.
		  if(gce.getPreUsed() > gce.getPostUsed()){
		    freedMemByTotalGC += (gce.getPreUsed() - gce.getPostUsed());
		  }
		  // Count the pause entries ("secs") in the current line
		  int count=0, i=0;
		  String currLine = gce.getCurrentDataLine();
		  if(currLine != null) {
		    int j;
		    while(i < currLine.length() && (j = currLine.indexOf("secs", i)) >= 0) {
		      count++;
		      i =j+3;
		    }
		  }
		  /*With a single pause entry the total time is young plus tenured time*/
		   if(count == 1)
		  {timeInTotalGC = timeInYoungGC + timeInTenuredGC;
		  }
		  else{
		  timeInTotalGC += gce.getPause();
		  }
		  cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ,"","" , "Setting values -\nfreedMemByTotalGC = " 
		    		  + freedMemByTotalGC + "\ntimeInTotalGC = " + timeInTotalGC);
		  
			// Min and max total pause are tracked only for events named Full GC or GC, or for
			// every event when jvmType is the value compared here.
			if(gce.getExtendedType().getName().equals("Full GC") || gce.getExtendedType().getName().equals("GC") || jvmType.equals("oracle1_8_0")) { 
                     if (!totalHasPause) {
                     	totalMinTimeInTotalGC = gce.getPause();
                     	totalMaxTimeInTotalGC = gce.getPause();
                     	totalHasPause = true;
                     }        
                     totalMinTimeInTotalGC = (gce.getPause() < totalMinTimeInTotalGC) ? gce.getPause() : totalMinTimeInTotalGC;
                     totalMaxTimeInTotalGC = (gce.getPause() > totalMaxTimeInTotalGC) ? gce.getPause() : totalMaxTimeInTotalGC;
			}
			// Heap used memory and footprint come from the event as a whole and are replaced by
			// each event, so the last event's values remain.
			model.setUsedMemGC(gce.getPreUsed());
			model.setFootPrintGC(gce.getTotal());
			model.setTotalPrdFreedMemory(freedMemByTotalGC);
			model.setMinTimeInTotalGC(totalMinTimeInTotalGC);
			model.setMaxTimeInTotalGC(totalMaxTimeInTotalGC);
			model.setTotalGCPause(timeInTotalGC);
	
			// Saved so the next event, or the first event of the next call, reads its allocations
			// as baselines.
			setPrevGcEvent(gce);
		  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "End of Line ");
		 }
		  if(cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className,"calculateYoungAndTenuredDetail" ," ","" , "End of all lines "+" occured in current interval   ");

	}
	
	/**
	 * Rounds half up to three decimals using the exact binary value of d. Example: 2.3456 becomes
	 * 2.346. A NaN or infinite input throws NumberFormatException from the BigDecimal constructor.
	 */
	private double getDoubleValue(double d) {
	  BigDecimal a = new BigDecimal(d);
	  BigDecimal roundOff = a.setScale(3, BigDecimal.ROUND_HALF_UP);
	  return roundOff.doubleValue();
  }

  
  /**
   * Formats a value with at most three decimal places
   * @param d
   * @return
   */
  public String fmtDouble(double d) {
    // Prints at most three decimals and drops trailing zeros, without grouping. For example, 2.50
    // gives "2.5", 3.0 gives "3", and 12345.6 gives "12345.6". The decimal separator follows the
    // default locale.
    return new DecimalFormat("###.###").format(d);
  }
	
}
