package com.dorrerio.monitoring.agent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

//This program will process the conf file cmon_monitor.conf which has a data which will be use to create, initialize the monitor programs list and it will be use while stopping/killing these monitor programs.
public class CmonPgmInfo {
  private static String className = "CmonPgmInfo";

  private static final String CMON_PGM_FILE_NAME = "cmon_monitor.conf";
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;
  private CmonUtils cmonUtils = null;

  private ArrayList cmonPgmName = new ArrayList();
  private ArrayList cmonPgmType = new ArrayList();
  private ArrayList cmonPgmKillOption = new ArrayList();
  private ArrayList cmonPgmComment = new ArrayList();

  public CmonPgmInfo(CmonConfig cmonConfig, CmonLog cmonLog) {
    cmonLog.debugLog(className, "CmonPgmInfo", "", "", "Method called.");
    
    this.cmonConfig = cmonConfig;
    this.cmonLog = cmonLog;
  }

  public void init() {
    cmonLog.debugLog(className, "init", "", "", "Method called.");

    try {
      // The file is read from the conf directory under the cmon work path.
      String cmonPgmFileName = CmonConfig.getCmonWorkPath() + "/conf/" + CMON_PGM_FILE_NAME;
      Vector vectCmonPgms = readFile(cmonPgmFileName);
      // A missing or unreadable file gives null, and a file of only comments gives an empty
      // vector; both leave the lists empty.
      if (vectCmonPgms != null && vectCmonPgms.size() > 0) {
        cmonUtils = new CmonUtils(cmonConfig, cmonLog, "");
        String tmpRecord = "";
        // The four lists are filled in step, so one index refers to the same record in each. Each
        // call appends, so calling init again adds the records again.
        for (int i = 0; i < vectCmonPgms.size(); i++) {
          tmpRecord = vectCmonPgms.get(i).toString();
          // A record with too few fields throws here. The catch below stops the loop, so only the
          // records before it stay in the lists.
          String pgmData[] = CmonUtils.strToArrayData(tmpRecord, "|");    //Fields are separated by "|". Ex. sarmon|2|0||1|Net::SSH data collector
          cmonPgmName.add(pgmData[0]);   //add monitor program name data to list, used for creating, initializing the monitor programs list
          cmonPgmType.add(pgmData[1]);   //add monitor program type
          cmonPgmKillOption.add(pgmData[2]);   //add monitor program kill option
          cmonPgmComment.add(pgmData[5]);   //add monitor program comment if it has any
          cmonLog.debugLog(className, "init", "", "", "Add data to list, monitor program name = " + pgmData[0] + ", monitor program type = " + pgmData[1] + ", monitor program kill option = " + pgmData[2] + ", monitor program comment = " + pgmData[5]);
        }
      }
      cmonLog.debugLog(className, "init", "", "", "list of monitor program name = " + cmonPgmName + ", list of monitor program type = " + cmonPgmType + ", list of monitor program kill option = " + cmonPgmKillOption + ", list of monitor program comment = " + cmonPgmComment);

    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "init", "", "", "Exception - ", ex);
    }
  }

  /**
   * These getters return the internal lists themselves, so callers' changes are seen here.
   */
  public ArrayList getListOfCmonPgmName() {
    return cmonPgmName;
  }

  public ArrayList getListOfCmonPgmType() {
    return cmonPgmType;
  }

  public ArrayList getListOfCmonPgmKillOption() {
    return cmonPgmKillOption;
  }

  public ArrayList getListOfCmonPgmComment() {
    return cmonPgmComment;
  }
  
  /**
   * Returns trimmed lines without blanks or # comments, or null when the file is missing or
   * reading fails.
   */
  private Vector readFile(String fileName) {
    cmonLog.debugLog(className, "readFile", "", "", "Method called. FIle name with path = " + fileName);
    FileInputStream fis;
    BufferedReader br;
    Vector<String> vtrCmonPgmData;
    
    try {
      vtrCmonPgmData = new Vector<String>();
      
      File cmonPgmFile = openFile(fileName);
      if(!cmonPgmFile.exists()) {
        cmonLog.errorLog(className, "readFile", "", "", "File not exist, file name = " + fileName);
        return null;
      }
      
      fis = new FileInputStream(fileName);
      br = new BufferedReader(new InputStreamReader(fis));
      String strLine = "";
      while ((strLine = br.readLine()) != null) {
        // Skip comments and empty lines
        strLine = strLine.trim();
        if(strLine.startsWith("#") || strLine.length() == 0) {
          continue;
        }
        
        cmonLog.debugLog(className, "readFile", "", "", "Adding line in vector. Line = " + strLine);   //Just add entire data - caller splits it using strToArrayData
        vtrCmonPgmData.add(strLine);
      }
      // Close the input stream
      br.close();
      fis.close();
      
      return vtrCmonPgmData;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "readFile", "", "", "Exception - ", ex);
      return null;
    }
  }
  
  /**
   * Only builds the path; the caller checks existence.
   */
  private File openFile(String fileName) {
    File openedFile;
    try {
      openedFile = new File(fileName);
      return openedFile;
      
    } catch (Exception ex) {
      cmonLog.errorLog(className, "openFile", "", "", "Exception - " + ex);
      return null;
    }
  }
  
}
