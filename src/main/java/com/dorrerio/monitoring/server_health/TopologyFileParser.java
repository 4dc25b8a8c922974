package com.dorrerio.monitoring.server_health;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;

/**
 * This class is used to parse topology files mentioned in server pattern. It contains
 * mechanism to check whether topology is modified or not. 
 */
public class TopologyFileParser {
  
  private CmonLog cmonLog = null;
  private String  topology = null;
  private static final String className = "TopologyFileParser";
  
  private HashMap<String, String> tierNameMap = new HashMap<String, String>();
  
  boolean status = false;
  
  /**
   * A value of -1 means the file has not been checked yet. The first check returns true, so the
   * first call triggers a load.
   */
  long lastTierModificationTime = -1;
  long lastServerModificationTime = -1;
  
  public TopologyFileParser(CmonLog cmonLog, String topology) {
    this.cmonLog = cmonLog;
    this.topology = topology;
  }
  
  /**
   * This method will check wheter server file is modified or not. If it is not modified then return false else true  
   * @return boolean This will return true or false on the basis of server file as mentioned above.
   */
  private boolean isServerFileModified() {
    cmonLog.debugLog(className, "isServerFileModified", "", "", "Method called.");
    
    try {
      String serverFilePath = topology + File.separator + "Server.conf";
      
      // A missing file counts as unchanged, and the stored time is kept.
      if (!(new File(serverFilePath)).exists()) {
        cmonLog.errorLog(className, "isServerFileModified", "", "", "server File :" + serverFilePath + ", is not present any more, hence reloading configuration");
        return false;

      } else {
        if (lastServerModificationTime == -1) {
          lastServerModificationTime = (new File(serverFilePath)).lastModified();
          cmonLog.debugLog(className, "isServerFileModified", "", "", "Topology Last Modification time :-" + lastServerModificationTime);
          
          return true;
        }

        // Only a strictly newer timestamp counts. A file replaced by one with an older or equal
        // time is not seen as modified.
        if ((new File(serverFilePath)).lastModified() > lastServerModificationTime) {
          lastServerModificationTime = (new File(serverFilePath)).lastModified();
          cmonLog.debugLogAlways(className, "isServerFileModified", "", "", "Server File has been changed so setting new server Last Modification time = " + lastServerModificationTime);
          
          return true;
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "isTierFileModified", "", "", "Exception in checking topology last modification time :", e);
    }
    
    return false;
  }
  
  /**
   * This method will check wheter Tier file is modified or not. If it is not modified then return false else true  
   * @return boolean This will return true or false on the basis of Tier file as mentioned above.
   */
  private boolean isTierFileModified() {
    cmonLog.debugLog(className, "isTierFileModified", "", "", "Method called.");

    try {
      String tierFilePath = topology + File.separator + "Tier.conf";
      
      if (!(new File(tierFilePath)).exists()) {
        cmonLog.errorLog(className, "isTierFileModified", "", "", "Tier File :" + tierFilePath + ", is not present any more, hence reloading configuration");
        return false;
      } else {
        if (lastTierModificationTime == -1) {
          lastTierModificationTime = (new File(tierFilePath)).lastModified();
          cmonLog.debugLog(className, "isTierFileModified", "", "", "Topology Last Modification time :-" + lastTierModificationTime);
          
          return true;
        }

        if ((new File(tierFilePath)).lastModified() > lastTierModificationTime) {
          lastTierModificationTime = (new File(tierFilePath)).lastModified();
          cmonLog.debugLogAlways(className, "isTierFileModified", "", "", "Tier File is changed so setting new Tier Last Modification time = " + lastTierModificationTime);
          
          return true;
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "isTierFileModified", "", "", "Exception in checking topology last modification time :", e);
    }
    
    return false;
  }
  
  /**
   * This method will check wheter topology is modified or not. If it is not modified then return false else true  
   * @return boolean This will return true or false on the basis of tier file as mentioned above if any of the file is modified then this method will return true else
   * false.
   */
  public boolean isTopologyModified() {
    cmonLog.debugLog(className, "isTopologyModified", "", "", "Method called.");
    
    try {
      // The || short-circuits. When Tier.conf changes, Server.conf is not checked in that call.
      // The first call returns true for the tier file, the second true for the server file's first
      // check, and only the third can return false.
      if (isTierFileModified() || isServerFileModified()) {
        return true;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "isTopologyModified", "", "", "Exception in checking topology last modification time :", e);
    }
    return false;
  }
  
  /**
   * This method will check wheter Given file exist or not or its a directory or not
   * @param File file whose validation we checking.
   * @return boolean if given file exist or not or its a directory or not  then return false else true  
   */
  private boolean checkValidFile(File file) {
    cmonLog.debugLog(className, "checkValidFile", "", "", "Check validity of file :" + file.getAbsolutePath());
    
    if (!file.exists()) {
      cmonLog.errorLog(className, "checkValidFile", "", "", "Error:- " + file.getAbsolutePath() + " is not present at this path.");
      return false;
    }

    if (file.isDirectory()) {
      cmonLog.errorLog(className, "checkValidFile", "", "", "Error:- " + file.getAbsolutePath() + " is a directory.");
      return false;
    }

    return true;
  }

  /**
   * This method will close the given reader
   * @param BufferedReader br reader which needs to be closed.
   */
  private void closeResources(BufferedReader br) {
    cmonLog.debugLog(className, "closeResources", "", "", "Method called.");

    if (br != null) {
      try {
        br.close();
      } catch (IOException e) {
        cmonLog.stackTraceLog(className, "closeResources", "", "", "Exception in parseTierFilePattern :- ", e);
      }
    }
  }
  
  /**
   * This method will all the tier file and match tier file patterns as mentioned in tier
   * pattern.This method will return those server whose pattern matches with tier.
   * @param String tierPattern Contains tier pattern 
   * @return HashMap<String, ArrayList<ServerData>> It will return server whose pattern matches with tier pattern
   */
  public HashMap<String, ArrayList<ServerData>> parseTierFilePattern(String tierPattern) {
    cmonLog.debugLog(className, "parseTierFilePattern", "", "", "Topology : " + topology + ", Tier Pattern :- " + tierPattern);
    
    BufferedReader br = null;
    
    try{
      // The field is reused across calls, so it is cleared first; tiers from an earlier pattern
      // must not carry over.
      tierNameMap.clear();
      File file = new File (topology + File.separator + "Tier.conf");
      
      if(!checkValidFile(file)) {
        cmonLog.errorLog(className, "parseTierFilePattern", "", "", "Tier file  " + topology + File.separator + "Tier.conf" + " validation failed.");
        return null; 
      }
      
      br = new BufferedReader(new FileReader(file));
      
      String line = null;
      
      while ((line = br.readLine()) != null) {
        // Lines holding only whitespace are not skipped and fall through to the field checks.
        if (line.startsWith("#") || line.length() == 0) {
          continue;
        }
      
        // Field 0 is the tier and field 1 is the name; extra fields are ignored. split() drops
        // trailing empty fields, so "T1|" has length 1 and is rejected.
        String[] tierName = line.split("\\|");
        
        if (tierName.length < 2) {
          cmonLog.errorLog(className, "parseTierFilePattern", "", "", "Tier entry in the tier line is not in proper format :" + line);
          continue;
        }
        
        String tier = tierName[0];
        String name = tierName[1];
        
        if (tier == null || tier.equals("")) {
          continue;
        }
        
        if (name == null || name.equals("")) {
          continue;
        }
        
        CustomTierPattern match = new CustomTierPattern(tierPattern);
        
        if (match.macth(tier)) { 
          // The map is keyed by name. A duplicate name keeps the tier from its last line.
          tierNameMap.put(name, tier);
        }
      }
      
      return getTierServerMap(tierNameMap);

    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseTierFilePattern", "", "", "TException in parsing tier file for topology : " + topology + " : ", e);
    }
    finally {
      closeResources(br);   
    }
    
    // Null means Tier.conf was missing, a directory, or reading failed. A missing Server.conf also
    // yields null through getTierServerMap().
    return null;
  }
    
  /**
   * This Method created those server list which are specified in tier pattern. It will read all
   * the server files and its pattern.
   * @param HashMap<String, String> tierServerMap Contains tier server map.
   * @return HashMap<String, ArrayList<ServerData>> Contains tier server data which which matches tier server pattern.
   */  
  private HashMap<String, ArrayList<ServerData>> getTierServerMap(HashMap<String, String> tierServerMap) {
    cmonLog.debugLog(className, "getTierServerMap", "", "", "Matched tier map : " + tierServerMap.toString());
    
    BufferedReader br = null;
    HashMap<String, ArrayList<ServerData>> serverTierMap = new HashMap<String, ArrayList<ServerData>>();
    
    try 
    {
      File file = new File (topology + File.separator + "Server.conf");
      
     if(!checkValidFile(file))
        return null; 
      
      br = new BufferedReader(new FileReader(file));
      
      String line = null;
      
      while ((line = br.readLine()) != null) {
        if (line.startsWith("#") || line.length() == 0) {
          continue;
        }
      
        String[] serverTier = line.split("\\|");
        
        // tier name is read from the fourth field
        if (serverTier.length < 4) {
          cmonLog.errorLog(className, "getTierServerMap", "", "", "Tier entry in the tier line is not in proper format :" + line);
          continue;
        }
        
        String tierName = serverTier[3];
        String server = null;
        
        // Field 3 is looked up among the names from Tier.conf. The returned value is the tier,
        // which becomes the result key.
        if ((server = tierServerMap.get(tierName)) == null) {
          continue;
        }
        
        if (serverTier[0] == null || serverTier[0].equals("")) {
          continue;
        }
        
        if (serverTier[1] == null || serverTier[1].equals("")) {
          continue;
        }
        
        // Fields 0 and 1 must both be non-empty to form a ServerData.
        ServerData data = new ServerData(serverTier[0], serverTier[1]);
        ArrayList<ServerData> dataList = null;

        // Servers are grouped into one list per tier, in file order.
        if ((dataList = serverTierMap.get(server)) == null) {
          dataList = new ArrayList<ServerData>();
        }

        dataList.add(data);
        serverTierMap.put(server, dataList);
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getTierServerMap", "", "", "Exception in parsing tier server map :- ", e);
      return null;
    }
    finally {
      closeResources(br);
    }
    
    return serverTierMap;
  }
  
  /**
   * For matching tier pattern
   *
   */
  class CustomTierPattern {
    String tierPattern = "";
    
    /**
     * Constructor for CustomTierPattern
     * @param pattern Pattern to match
     */
    public CustomTierPattern(String pattern) {
      // Each '*' becomes a class of letters, digits, underscore, whitespace, non-word characters
      // and '.', which together match any character. Other regex characters in the pattern are not
      // escaped. For example, "App*" matches "AppTier1" and "app".
      tierPattern = pattern.replace("*", "[a-zA-Z0-9_\\s\\W.]*");
    }
    
    /**
     * Whether Pattern matches with value
     * @param value
     * @return true if pattern matches with value else false
     */
    public boolean macth(String value) {
      // The pattern is compiled on every call and is case-insensitive.
      Pattern compile = Pattern.compile(tierPattern, Pattern.CASE_INSENSITIVE);
      Matcher matcher = compile.matcher(value);
      
      // matches() must cover the whole value, so "App" does not match "MyApp".
      return (matcher.matches());
    }
  }
  
  /**
   * @return String It will return topology directory.
   */
  public String getTopology() {
    return topology;
  }

  public void setTopology(String topology) {
    this.topology = topology;
  }
}
