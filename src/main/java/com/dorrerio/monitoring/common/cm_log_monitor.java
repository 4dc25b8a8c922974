package com.dorrerio.monitoring.common;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import monitor.common.CmonLog;

/**
 * Tails the newest file in filePath accepted by CustomFileFilter for fileName. It keeps the byte
 * offset and open handle of that file and moves to a newer match or a truncated file when one
 * shows up.
 */
public abstract class cm_log_monitor extends cm_generic_monitor {

    protected String className = "cm_log_monitor";

    /**
     * Return codes used by every method here. TRUE is 0 and FALSE is 1, so they must not be read
     * as booleans or C-style success flags.
     */
    protected static int EXIT = 2; //For call return 
    protected static int TRUE = 0;
    protected static int FALSE = 1;

    protected String fileName; // Regular expression given in address attribute
    protected String filePath; // Path attribute
    protected String fileNameWithPath; // Final file name with path (filePath + fileName)

    protected long TIME_TO_SLEEP = 10L;					//will sleep for this much seconds
    protected long fileRollOverTime = 10 * 1000L;
    protected File checkFilePath = null;
    protected TreeSet<File> sortedSetOfFiles = null;
    protected File lastFile = null;
    protected long lastModificationDate = 0;
    protected boolean isFileUpdate = false;
    /**
     * 1 means start reading at the end of the file. 2 is set once the tracked file disappears, so
     * the next file found is read from offset 0.
     */
    protected int isFirstTime = 1;
    protected long offSet = 0;
    protected RandomAccessFile rafLogFile = null;

    protected void setConfigComparator() {
        sortedSetOfFiles = new TreeSet<File>(new CustomComparator()) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean addAll(@SuppressWarnings("rawtypes") Collection c) {
                // Clearing first makes the set hold only the latest listing, so last() never
                // returns a file that has since been deleted. Only addAll clears; add() would keep
                // stale entries.
                super.clear();//keeping only the files of the latest listing
                return super.addAll(c);
            }
        };

    }

    /************************************************************************************************************************************
     * This will be called first time to read the file
     ***********************************************************************************************************************************/
    protected int firstTimeReadFile(File checkFilePath) {
        try {
            if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLogAlways(className, "firstTimeReadFile", "", "", "method called File " + checkFilePath);

            //check whether the direcroty exit or not
            if (!checkFilePath.exists()) {
                cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Empty data. File not present =  " + filePath);
                logEvent("Critical", "Given Path for file does not exist. Path - " + filePath);
                closeMonitor();
                return EXIT;
            }

            if (!checkFilePath.isDirectory()) {
                cmonLog.errorLog(className, "firstTimeReadFile", "", "", "Given path is not a directory. Path - " + filePath);
                logEvent("Critical", "Given path is not a directory. Path - " + filePath);
                closeMonitor();
                return EXIT;
            }

            // EXIT means the monitor is already closed. FALSE means nothing matches yet, and
            // offSet is left untouched.
            int ret = setLatestFile(checkFilePath); //As we might have so many files

            if (ret == EXIT)
                return EXIT;

            if (ret == FALSE) //No file present
                return FALSE;

            //If running first time, then line need to update the offset to last line, 
            //it is done to just read the new lines added to file

            if (isFirstTime == 1) {
                // On a first start, lines already in the file are skipped. For example, a
                // 5000-byte file gives offSet 5000, and only bytes appended after that are read.
                offSet = lastFile.length();//start reading from end of file
            } else {
                // Reached after a tracked file vanished (isFirstTime 2), so the replacement file
                // is read in full.
                offSet = 0;
            }

            return TRUE;

        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "firstTimeReadFile", "", "", "Caught Exception in first time reading file = " + checkFilePath, ex);
            closeMonitor();
            return EXIT;
        }
    }

    /*****************************************************************************************
     * This function is to check whether the file rollover has happened or not.
     * If roll over happen then finding last rolled file and setting it to lastFile
     *****************************************************************************************/
    protected int checkFileRollover(File filePath) {
        if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, "checkFileRollover", "", "", "Method Called.");

        try {
            // lastFile must be non-null here. A null lastFile throws inside the try and ends in
            // the TRUE return below.
            if (lastFile.exists()) {
                //Read the file
                RandomAccessFile lastFileRecord = new RandomAccessFile(lastFile, "r");

                // Check whether the file size is lesser than offset
                long fileSize = lastFileRecord.length();
                // A file shorter than the saved offset was truncated or replaced. For example,
                // offset 8000 with a 1200-byte file is reread from 0. The handle opened above
                // becomes the reader.
                if (fileSize < offSet) {
                    if (cmonLog.debugLevel >= CmonLog.DEBUG)
                        cmonLog.debugLogAlways(className, "checkFileRollover", "", "", "File ( " + lastFile.getAbsolutePath() + ") is replaced by new file as last offset (" + offSet + ") is greater than current file size (" + fileSize + "). Going to read this file from the beggining (Setting offset to 0)");
                    resetForNewFile();
                    // Must come after resetForNewFile, which closes and nulls rafLogFile.
                    rafLogFile = lastFileRecord;
                } else {
                    // As no roll over has happened, we will close the recently opened file handle
                    lastFileRecord.close();

                    // Now check if Regular Expression has been used, then we need to see that is there any latest file exist 
                    if (!lastFile.getName().equals(fileName)) {
                        if (cmonLog.debugLevel >= CmonLog.DEBUG)
                            cmonLog.debugLogAlways(className, "checkFileRollover", "", "", "Reqular expression is given, comparing the current File " + lastFile.getAbsolutePath());

                        int ret = setLatestFile(filePath);
                        if (ret == EXIT)
                            return EXIT;
                    }
                }
                // FALSE only says lastFile still exists. A truncation or a switch to a newer file
                // also returns FALSE.
                return FALSE;
            } else {
                cmonLog.errorLog(className, "checkFileRollover", "", "", "Warning: File ( " + lastFile.getAbsolutePath() + ") is no longer existing. It is either removed or renamed. File will read again when created");
                lastFile = null;
                resetForNewFile();
                // lastFile is cleared so that setLatestFile opens whatever matches next.
                isFirstTime = 2;
                return TRUE;
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "checkFileRollover", "", "", "Caught exception in check file rollover", e);
        }
        // An exception gives the same result as a missing file, but lastFile is not cleared.
        return TRUE;
    }

    /**
     * Leaves offSet 0 and rafLogFile null. Callers assign the new handle after calling this.
     */
    protected void resetForNewFile() throws Exception {
        cmonLog.debugLogAlways(className, "resetForNewFile", "", "", "Method Called.");

        offSet = 0;
        if (rafLogFile != null)
            rafLogFile.close();
        rafLogFile = null;
    }

    /*****************************************************************************************************
     * This function will find the last file in sorted order, opens that file for reading and sets it as lastFile
     ****************************************************************************************************/
    protected int setLatestFile(File checkFilePath) {
        try {
            if (cmonLog.debugLevel >= CmonLog.TRACE)
                cmonLog.debugLogAlways(className, "setLatestFile", "", "", "Method called. checkFilePath = " + checkFilePath.getAbsolutePath() + " and file name = " + fileName);

            // listFiles returns null if the path is not a readable directory. Arrays.asList then
            // throws, which closes the monitor and returns EXIT.
            sortedSetOfFiles.addAll(Arrays.asList(checkFilePath.listFiles(new CustomFileFilter(fileName))));

            if (cmonLog.debugLevel >= CmonLog.TRACE)
                cmonLog.debugLogAlways(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);

            if (sortedSetOfFiles.size() <= 0) {
                if (cmonLog.debugLevel >= CmonLog.TRACE)
                    cmonLog.debugLogAlways(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + filePath);
                // Cleared so that the next match is opened as a new file, not compared with a
                // stale one.
                lastFile = null;    //If suppose new file is updated
                return FALSE;
            }

            if (lastFile == null) {
                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLogAlways(className, "setLatestFile", "", "", "lastFile = " + lastFile + " so going to update lastFile");

                lastFile = sortedSetOfFiles.last();
                lastModificationDate = lastFile.lastModified();

                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                    cmonLog.debugLogAlways(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");

                // offSet becomes 0 here. firstTimeReadFile may overwrite it afterwards.
                resetForNewFile();
                rafLogFile = new RandomAccessFile(lastFile, "r");
            } else if (sortedSetOfFiles.last().equals(lastFile)) //means last file is the tree set's last file
            {
                return FALSE;
            } else {
                lastFile = sortedSetOfFiles.last();
                lastModificationDate = lastFile.lastModified();

                if (cmonLog.debugLevel >= CmonLog.TRACE)
                    cmonLog.debugLogAlways(className, "setLatestFile", "", "", "lastFile = " + lastFile + " open for read mode");

                resetForNewFile();
                rafLogFile = new RandomAccessFile(lastFile, "r"); //following file is opened in read only mode 
            }
            return TRUE;
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "setLatestFile", "", "", "Exception - In setLatestFile", e);
            closeMonitor();
            return EXIT;
        }
    }
}
