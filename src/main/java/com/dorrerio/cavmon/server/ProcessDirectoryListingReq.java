/*
 * Answers a directory-listing request by reading the path from the incoming DirectoryListingDTO.
 * It returns either a new DTO carrying a table of that directory's entries, or the request DTO
 * itself marked failed with an error message. processRequest delegates to sendData, which checks
 * that the path exists and then asks getListOfFilesAndDirOfSelectedDir for the table. A path
 * naming a file is listed through its parent folder. Each row of the table has six string columns
 * and starts with a "..." row, with folders ahead of files and names in case-insensitive order
 * within each group.
 */
package com.dorrerio.cavmon.server;

import com.dorrerio.cavmon.dto.DirectoryListingDTO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JFileChooser;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Process Directory listing Request Handler class to send listing of direcory
 */
public class ProcessDirectoryListingReq implements CavMonJavaObjectReqProcessor {

  private final static String className = "ProcessDirectoryListingReq";
  CmonConfig cmonConfig = null;
  CmonLog cmonLog = null;
  DirectoryListingDTO reqDirListDTO = null;
  DirectoryListingDTO respDirListDTO = null;
  /**
   * Column count of every listing row: type flag, name, icon file, size, description and
   * modification time.
   */
  private final int PROPERTY_LIST = 6;
  /**
   * Set by sendData from the request and then handed to the listing method, so both steps work on
   * the same path string.
   */
  private String dirNameWithPath = "";
  
  /**
   * The request object must be a DirectoryListingDTO, otherwise the cast throws ClassCastException
   * here in the constructor.
   */
  public ProcessDirectoryListingReq(Object requestObj, CmonConfig cmonConfig, CmonLog cmonLog) {
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
    reqDirListDTO = (DirectoryListingDTO) requestObj;

    cmonLog.debugLog(className, "ProcessDirectoryListingReq", "", "", "Constructor Called.");
  }

  public Object processRequest() {
    cmonLog.debugLog(className, "processRequest", "", "", "Method Called.");

    Object respDirListDTO = sendData();

    cmonLog.debugLog(className, "processRequest", "", "", "Method Ends.");
    return respDirListDTO;
  }

  public Object sendData() {
    cmonLog.debugLog(className, "sendData", "", "", "Method called.");

    try {
      cmonLog.debugLog(className, "sendData", "", "", "Retrieving File/Dir list.");

      // The inner try keeps path lookup failures apart from listing failures; both are reported
      // through the request DTO rather than thrown.
      try {
        dirNameWithPath = reqDirListDTO.getFilePath();

        cmonLog.debugLog(className, "sendData", "", "", "Path send in request is: " + dirNameWithPath);

        File fileObj = new File(dirNameWithPath);
        // A missing path is reported on the request DTO, while a successful reply is a fresh DTO
        // that carries only the listing.
        if (!fileObj.exists()) {
          cmonLog.debugLog(className, "sendData", "", "", "File not exist at path: " + fileObj.getPath());

          reqDirListDTO.setStatus(false);
          reqDirListDTO.setErrorMsg("File/Directory not exist at path: " + fileObj.getPath());

          return reqDirListDTO;
        }     
      } catch (Exception ex) {
        
        reqDirListDTO.setStatus(false);
        reqDirListDTO.setErrorMsg(ex.getMessage() + "Exception due to:" + ex);

        cmonLog.stackTraceLog(className, "sendData", "", "", "Exception due to:", ex);

        return reqDirListDTO;
      }

      respDirListDTO = new DirectoryListingDTO();
      Object[][] dirListing = getListOfFilesAndDirOfSelectedDir(dirNameWithPath);
      // Every null result comes after the listing method has set status false and an error message
      // on the request DTO, so that DTO becomes the reply.
      if (dirListing == null) {
        return reqDirListDTO;
      }
      respDirListDTO.setDirListing(dirListing);

      cmonLog.debugLog(className, "sendData", "", "", "Method Ends");

      return respDirListDTO;
    } catch (Exception e) {

      reqDirListDTO.setStatus(false);
      reqDirListDTO.setErrorMsg(e.getMessage() + "Exception due to:" + e);

      cmonLog.stackTraceLog(className, "sendData", "", "", "Error in sending data due to :", e);

      return reqDirListDTO;
    }

  }

  /**
   * Builds the row table for selectedDir, or for its parent when it names a file; returns null
   * when no folder can be resolved or an error occurs before the table is allocated, in each case
   * after setting the error on the request DTO.
   */
  public Object[][] getListOfFilesAndDirOfSelectedDir(String selectedDir) {

    cmonLog.debugLog(className, "getListOfFilesAndDirOfSelectedDir", "", "", "Method called.");
    String[][] rosterData = null;

    try {

      // Declear variable to store file name or directory with pathv
      String filesort[] = null;
      JFileChooser fc = null;
      boolean isWindows = false;

      // get the operating system
      String os = System.getProperty("os.name").trim().toLowerCase();
      // On Windows no JFileChooser is made and files get the fixed description "File"; elsewhere
      // the chooser supplies a type description per file.
      if (os.startsWith("win")) {
        isWindows = true;
        cmonLog.debugLog(className, "getListOfFilesAndDirOfSelectedDir", "", "", "Going to list files and Directories on Windows Machine");
      } else {
        // Create file chooser
        fc = new JFileChooser();
      }

      cmonLog.debugLog(className, "getListOfFilesAndDirOfSelectedDir", "", "", "FileChooser object created");
      File directory = new File(selectedDir);
      if (!directory.isDirectory()) {
        cmonLog.debugLog(className, "getListOfFilesAndDirOfSelectedDir",
                "", "", "Given path '" + selectedDir + "', is not a directory, so returning null list.");

        // Cuts at the later of the last backslash or slash, e.g. "C:\\logs\\app.txt" becomes
        // "C:\\logs" and "C:\\app.txt" becomes "C:", which is turned into the drive root "C:\\";
        // with no separator at all the index is -1 and substring throws into the catch below.
        if (isWindows == true) {
          selectedDir = selectedDir.substring(0, Math.max(selectedDir.lastIndexOf("\\"), selectedDir.lastIndexOf("/")));
          
          if(selectedDir.equals("C:"))
            selectedDir = "C:\\";          

          cmonLog.debugLog(className, "getListOfFilesAndDirOfSelectedDir",
                  "", "", "It is a windows server");
        } else {
          // Same trim for "/": "/var/log/app.log" gives "/var/log" and "/app.log" gives "", which
          // becomes "/"; a path with no "/" makes substring throw into the catch below.
          selectedDir = selectedDir.substring(0, selectedDir.lastIndexOf("/"));          
          
          if(selectedDir.equals(""))
            selectedDir = "/";
        }

        directory = new File(selectedDir);

        // If the trimmed parent is not a directory either, the request is failed and null
        // returned.
        if (!directory.isDirectory()) {
          reqDirListDTO.setStatus(false);
          reqDirListDTO.setErrorMsg("File does not exist at path: " + directory.getPath());
          return rosterData;
        }
      }

      // Get files and directory of selected directory
      filesort = directory.list();

      // By defaule first item should be (...)
      if (filesort == null) {
        // list() returns null when the folder cannot be read, which yields a table holding only
        // the "..." row rather than an error.
        rosterData = new String[1][PROPERTY_LIST];

        rosterData[0][0] = "D"; // (either 'D' or 'F') Used to sort list

        rosterData[0][1] = "...";
        rosterData[0][2] = "folder-closed.gif";
        rosterData[0][3] = "";
        rosterData[0][4] = "";
        rosterData[0][5] = "";
        return rosterData;
      }

      // Sort file name or directory name (Case insensitive)
      Arrays.sort(filesort, new Comparator() {

        // Case-insensitive name order, e.g. "alpha", "Beta", "gamma"; this order survives the
        // later sort by type flag.
        public int compare(Object first, Object second) {
          return ((String) first).compareToIgnoreCase((String) second);
        }
      });

      // Create array for storing the entries of the selected directory
      rosterData = new String[filesort.length + 1][PROPERTY_LIST];

      // By defaule first item should be (...)
      rosterData[0][0] = "D"; // (either 'D' or 'F') Used to sort list

      // Row 0 is the "..." entry, typed "D" so that it sorts with the folders.
      rosterData[0][1] = "...";
      rosterData[0][2] = "folder-closed.gif";
      rosterData[0][3] = "";
      rosterData[0][4] = "";
      rosterData[0][5] = "";

      // Fill type, name, icon, size, description and modification time of each entry
      for (int i = 0; i < filesort.length; i++) {
        // Resolves each name against selectedDir, which after any trimming above is the folder
        // being listed.
        File file = new File(selectedDir, filesort[i]);

        if (file.isDirectory()) {
          rosterData[i + 1][0] = "D"; // (either 'D' or 'F') Used to sort list
        } else {
          rosterData[i + 1][0] = "F"; // (either 'D' or 'F') Used to sort list
        }

        rosterData[i + 1][1] = filesort[i];

        String filetype = "txtFile.png";

        // Suffix matching is case-sensitive, so "REPORT.PDF" keeps the default text icon; folders
        // take the folder icon whatever their name.
        if (file.isDirectory()) {
          filetype = "folder-closed.gif";
        } else if (filesort[i].endsWith(".pdf")) {
          filetype = "iconPDF.gif";
        } else if (filesort[i].endsWith(".xls") || filesort[i].endsWith(".xlsx")) {
          filetype = "iconExcel.gif";
        } else if (filesort[i].endsWith(".doc")) {
          filetype = "iconWord.gif";
        } else if (filesort[i].endsWith(".exe")) {
          filetype = "EXE File.png";
        } else if (filesort[i].endsWith(".ini")) {
          filetype = "INF File.png";
        } else if (filesort[i].endsWith(".bat")) {
          filetype = "BAT File.png";
        }

        rosterData[i + 1][2] = filetype;

        if (file.isDirectory()) {
          rosterData[i + 1][3] = "";
        } else {
          // Size in bytes as a decimal string; folders leave this column empty.
          rosterData[i + 1][3] = file.length() + "";
        }

        if (file.isDirectory()) {
          rosterData[i + 1][4] = "File Folder";
        } else {
          if (isWindows == true) {
            rosterData[i + 1][4] = "File";
          } else {
            rosterData[i + 1][4] = fc.getTypeDescription(file);
          }
        }

        Date lastMod = new Date(file.lastModified());
        // Uses a 12-hour clock with an AM/PM marker and two spaces between the date and the time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd  hh:mm:ss a"); // to format date in specific format
        rosterData[i + 1][5] = formatter.format(lastMod) + "";
      }

      // Sort Array according to first value ('D' or 'F') so directories come before files
      Arrays.sort(rosterData, new Comparator() {

        // Arrays.sort on objects is stable, so ordering by the type flag alone puts every "D" row
        // ahead of every "F" row while keeping the name order inside each group and the "..." row
        // first.
        public int compare(Object first, Object second) {
          String[] firstArray = (String[]) first;
          String[] secondArray = (String[]) second;
          return firstArray[0].compareToIgnoreCase(secondArray[0]);
        }
      });

      cmonLog.debugLog(className, "getListOfFilesAndDirOfSelectedDir", "", "", "Method Ends.");
      return rosterData;
    } catch (Exception e) {

      // The failure is recorded on the request DTO; rosterData is then returned as it stands,
      // which is null if the error came before it was allocated.
      reqDirListDTO.setStatus(false);
      reqDirListDTO.setErrorMsg(e.getMessage() + "Exception due to:" + e);

      cmonLog.stackTraceLog(className, "getListOfFilesAndDirOfSelectedDir", "", "", "Exception due to:", e);

    }

    return rosterData;

  }
}
