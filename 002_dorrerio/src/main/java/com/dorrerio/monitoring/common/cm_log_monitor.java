package com.dorrerio.monitoring.common;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import monitor.common.CmonLog;

/**
 * This is abstract class for log monitors
 */

public abstract class cm_log_monitor extends cm_generic_monitor {

	protected String className = "cm_log_monitor";
	/**
	 * Status codes returned by the methods below. TRUE is 0 and FALSE is 1, so they must not be
	 * read as booleans or as C-style truth values.
	 */
	protected static int EXIT = 2;
	protected static int TRUE = 0;
	protected static int FALSE = 1;
	
	protected String fileName;
	protected String filePath;
	protected String fileNameWithPath;

	protected long TIME_TO_SLEEP = 10L;
	protected long fileRollOverTime = 10000L;
	
	protected File checkFilePath = null;
	protected TreeSet <File>sortedSetOfFiles = null;
	protected File lastFile = null;
	protected long lastModificationDate = 0; 
	protected boolean isFileUpdate = false;
	/**
	 * 1 means the first file opened is read from its end, so existing lines are skipped. Any other
	 * value makes firstTimeReadFile start at offset 0. It is set to 2 after the tracked file
	 * disappears.
	 */
	protected int isFirstTime = 1;
	/**
	 * Byte position in lastFile up to which content has already been consumed.
	 */
	protected long offSet = 0;
	protected RandomAccessFile rafLogFile = null;

	protected void setConfigComparator()
	{
	    // last() of this set is taken as the latest file under CustomComparator.
	    sortedSetOfFiles = new TreeSet<File>(new CustomComparator())
	    {
	    	private static final long serialVersionUID = 1L;

			@Override
	    	public boolean addAll(Collection c)
	    	{
	    		// Clearing first makes each addAll replace the set, so files deleted from the
	    		// directory drop out on the next scan.
	    		super.clear();
	    		return super.addAll(c);
	    	}
	    };
	}
	
	
	/**
	 * Method to get latest file among the file list
	 */
	protected int firstTimeReadFile(File fileToCompare)
	{
		// Returns EXIT when the path is missing, is not a directory, or throws. FALSE comes from
		// setLatestFile when no file matches or the latest file is unchanged. TRUE means lastFile
		// is open and offSet is set.
		try
		{
			if(cmonLog.debugLevel >= CmonLog.DEBUG)cmonLog.debugLog(className,"firstTimeReadFile","","","method called File " + fileToCompare);


			if(!fileToCompare.exists())
			{
				usage("Given Path for file does not exist. Path - " + filePath);
				return EXIT;
			}

			if(!fileToCompare.isDirectory())
			{
				usage("Given path is not a directory. Path - " + filePath);
				return EXIT;
			}
			
			int ret = setLatestFile(fileToCompare);
			
			if(ret == EXIT)
			{
				return EXIT;
		    }
			
			if(ret == FALSE)
			{
				return FALSE;	
			}
			
			// isFirstTime is not changed here, so later calls keep seeking to the end until
			// something else sets it.
			if(isFirstTime == 1)
			{
				//Go to end of file
				offSet = lastFile.length();	
			}else
			{//no need to go end of file as it is new file
				offSet = 0;
			}
			
			return TRUE;
		}catch (Exception e) {
			
			cmonLog.stackTraceLog(className, "firstTimeReadFile", "", "", "Caught Exception in first time reading file = "+ fileToCompare , e);
			logEvent("Warning", "Caught Exception in first time reading file = "+ fileToCompare);
			// The monitor is closed before EXIT is returned, so callers must not keep reading.
			closeMonitor((byte) 1);
			return EXIT;
		}
	}

	/**
	 * Method to check file roll over
	 * 
	 * @param fileToCompare
	 */
	@SuppressWarnings("resource")
	protected int checkFileRollover(File fileToCompare) 
	{
		// Returns FALSE while lastFile still exists, and TRUE when it is gone or on any exception.
		// A null lastFile also ends in the catch and returns TRUE. EXIT is returned only when a
		// rescan fails.
		if(cmonLog.debugLevel >= CmonLog.TRACE)cmonLog.debugLog(className,"checkFileRollover","","","Method Called.");
		
		try
		{
			RandomAccessFile raf;
				
			//Checking if the last opened file still exists
			if(lastFile.exists())
			{
				raf = new RandomAccessFile(lastFile,"r");
				long lastFileSize = raf.length();
				
				//Case when offset is greater than file size means rollover happened - set offset to 0
				//Here we are most probably comparing file with same name now 
				//TODO: May be a possibility when name is same and content length is greater than offset and actullay its a new file
				//Need to handle in this case that file is same or new 
				if(lastFileSize < offSet)
				{	
					if(cmonLog.debugLevel >= CmonLog.DEBUG)cmonLog.debugLog(className,"checkFileRollover","","","File ( " +  lastFile.getAbsolutePath() + ") is replaced by new file as last offset ("+offSet+") is greater than current file size ("+lastFileSize+"). Going to read this file from the beggining (Setting offset to 0)");
					 
					resetForNewFile();
					// resetForNewFile closed and cleared the old handle first. This raf becomes
					// the reading handle and is deliberately not closed.
					rafLogFile = raf;
				}else //Check if we have to reset file name
				{	
					raf.close();

					 // A name differing from fileName means fileName matched as a pattern, so
					 // rescan for a newer matching file.
					 if(!lastFile.getName().equals(fileName))
					 {
					 	if(cmonLog.debugLevel >= CmonLog.DEBUG)cmonLog.debugLog(className,"checkFileRollover","","","Reqular expression is given, comparing the current File " + lastFile.getAbsolutePath());
					 	if(setLatestFile(fileToCompare) == EXIT)
						return EXIT;
					 }
				}
				
				raf = null;
				
				return FALSE;
			}else
			{
				cmonLog.errorLog(className,"checkFileRollover","","","Warning: File ( " +  lastFile.getAbsolutePath() + ") is no longer existing. It is either removed or renamed. File will read again when created");
				
				// Clearing lastFile makes the next setLatestFile take its null branch and open the
				// newest match.
				lastFile = null;
				resetForNewFile();
				//As file is removed, the next file will be read from the beginning
				isFirstTime = 2;
				
				return TRUE;
			}
		}catch(Exception e)
		{
			 cmonLog.stackTraceLog(className, "checkFileRollover", "", "", "Caught exception in check file rollover", e);
			 // State is not reset on this path, unlike the missing-file path above.
			 return TRUE;
		}
	}

	/**
	 * Method to reset and initialize with zero
	 * @throws Exception 
	 */
	protected void resetForNewFile() throws Exception 
	{
		if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className,"resetForNewFile","","","Method Called.");
		//TODO:Need to ensure this function can be called from when file is present or not
		
		offSet = 0;
		
		if(rafLogFile != null)
			rafLogFile.close();
		rafLogFile = null;
	}
	
	/**
	 * The checkFilePath parameter shadows the field. Returns TRUE only after a different file was
	 * opened with offSet reset to 0. Returns FALSE when nothing matches or the latest is
	 * unchanged, and EXIT after closeMonitor on any exception. listFiles returns null on an I/O
	 * error, which ends in that catch.
	 */
	protected int setLatestFile(File checkFilePath) // It may be possible that monitor is kept in sleep and lot of files are generated and we will read last file only
	{
		try
		{
			if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"setLatestFile","","","Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = " + fileName);
			
	    //Find the file name from the subdir 
		sortedSetOfFiles.addAll(Arrays.asList(checkFilePath.listFiles(new CustomFileFilter(fileName))));
			
	    if(cmonLog.debugLevel >= CmonLog.TRACE) cmonLog.debugLog(className,"setLatestFile","","","Fetched file list = " + sortedSetOfFiles);

	    // lastFile is cleared so the next match found is opened fresh.
	    if(sortedSetOfFiles.size() <= 0)
	    {
	    	logEvent("Critical", "No file with specified expression :- " + fileName + " found in the path :- " + filePath);
	    	lastFile = null;
			return FALSE;
	    }

	    if(lastFile == null)
    	{
    		if(cmonLog.debugLevel >= CmonLog.DEBUG)cmonLog.debugLog(className,"setLatestFile","","","lastFile = " + lastFile + " so going to update lastFile" );

    		lastFile = sortedSetOfFiles.last();
	
    		lastModificationDate = lastFile.lastModified();
    		if(cmonLog.debugLevel >= CmonLog.DEBUG)cmonLog.debugLog(className,"setLatestFile","","","lastFile = " + lastFile + " open for read mode");

    		//Reset the state and open the latest file
    		resetForNewFile();
    		// The reset must precede opening, so the old handle is closed and offSet is 0 for the
    		// new file.
    		rafLogFile = new RandomAccessFile(lastFile,"r");
			
			return TRUE;
    	}

	    // File.equals compares paths. A same-named replacement is not detected here but by the
	    // size check in checkFileRollover.
	    if(!sortedSetOfFiles.last().equals(lastFile))
	    {
	    	//New file is generated
	    	lastFile = sortedSetOfFiles.last();
	    	lastModificationDate = lastFile.lastModified();
			if(cmonLog.debugLevel >= CmonLog.TRACE)cmonLog.debugLog(className,"setLatestFile","","","lastFile = " + lastFile + " open for read mode");

    		//If last file and current file is different, in that case reset the process
	    	resetForNewFile();
	    	rafLogFile = new RandomAccessFile(lastFile,"r");
			
			return TRUE;
	    }
        
	    return FALSE;
	    
		}
		catch( Exception e)
		{
			 cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", e);
				
			 closeMonitor();
		     return EXIT;
		
		}
		
	}
	
}
