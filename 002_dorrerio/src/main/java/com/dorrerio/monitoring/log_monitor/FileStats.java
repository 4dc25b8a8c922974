/*
 * Follows the most recently modified file in a directory whose name matches a wildcard name, reads
 * only the lines added since a saved byte offset, and turns each line into values for an array of
 * CmonGraphData. getDataFromFile drives the work: it splits the configured path, calls
 * setLatestFile to pick the newest matching file, seeks to the saved offset, skips header lines
 * when reading from the start, and fills one value per fieldType slot. A slot gets its value from
 * a numbered column, from a number found by a PatternMatcher, or from a column of a line matched
 * by a PatternWithFieldMatcher. The values go to setCurrData, and setDataToObj then stores the new
 * file pointer, the line count and the values, so the next call resumes where this one stopped.
 * lastFile, offSet and the parsing lists persist between calls.
 */
package com.dorrerio.monitoring.log_monitor;

import static monitor.common.CmonLog.INFO;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonGraphData;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

class FileStats implements Serializable{
  private String fileName = "";
  private String fileNameWithPath = "";
  /**
   * Name part after the last separator of fileName, which may contain '*' wildcards; it is passed
   * to CustomFileFilter.
   */
  private String SpecifyfileName = "";
  /**
   * Directory part of fileName; setLatestFile lists this directory.
   */
  private String filePath = "";
  private String[] data;  
  private int count;
  private ArrayList<Integer> fields = null;
  private String className = "FileStats";
  private TreeSet<File> sortedSetOfFiles;// This Tree contains sorted files.
  /**
   * File currently being read; when setLatestFile picks a different newest file, offSet is reset
   * to 0.
   */
  private File lastFile;
  /**
   * Upper bound on lines read in one call of getDataFromFile.
   */
  private int maxLines = 10000;
  /**
   * Byte position where the next read starts; after each read it is set to the file pointer.
   */
  long offSet;
  long fileSize;
  /**
   * 1-based column numbers that are copied, in order, into the slots of fieldType that are neither
   * 'P' nor 'NP'.
   */
  ArrayList<Integer> intArr = new ArrayList<Integer>();
  /**
   * 1-based column numbers, one for each entry of listOfPatternWithFieldMatcher at the same index.
   */
  ArrayList<Integer> patternFieldArr = new ArrayList<Integer>(); 
  ArrayList<PatternMatcher> listOfPatternMatcher = new ArrayList<PatternMatcher>();
  ArrayList<PatternWithFieldMatcher> listOfPatternWithFieldMatcher = new ArrayList<PatternWithFieldMatcher>();
  /**
   * One entry per output slot and per graph. 'P' slots use listOfPatternMatcher, 'NP' slots use
   * listOfPatternWithFieldMatcher, and the others use intArr; each list is used in slot order.
   */
  String[] fieldType = null;
  
  /**
   * Only stores the arguments. The comparator makes sortedSetOfFiles.last() the most recently
   * modified file.
   */
  public FileStats(String FileName, String[] data, int count, long offSet, ArrayList<Integer> fields, int maxLines){
    fileName = FileName;
    this.data = data;
    this.count = count;
    this.offSet = offSet;
    this.fields = fields;
    this.maxLines = maxLines;
    // addAll replaces the previous content of the set
    sortedSetOfFiles = new TreeSet<File>(new CustomComparator()) {

      @Override
      public boolean addAll(Collection c) {
        super.clear();
        return super.addAll(c);
      }
      
    };
  }
  
  /**
   * Method to search the pattern in the row of the file and fetch the digit from the matched string. 
   * @param patternIndex - Index of the pattern in the list of patterns.
   * @return the fetched digit, or an empty string if not found.
   */
  private String matchPattern(CmonUtils utils, CmonLog debugLog, String matchToPattern, int patternIndex){
    
    if(debugLog.debugLevel >= INFO)
      debugLog.debugLog(className, "matchPattern", "", "", "Method Starts. Line: " + matchToPattern);
      
    String flag = "";
    // find() searches anywhere in the line, so the pattern does not have to cover the whole line.
    Pattern pn = Pattern.compile(listOfPatternMatcher.get(patternIndex).getPatternToMatch()); // To explicitly define the pattern
    Matcher m = pn.matcher(matchToPattern);  
    if(!m.find())
    {
      if(debugLog.debugLevel >= INFO)
        debugLog.debugLog(className, "matchPattern", "", "", "Pattern '" + listOfPatternMatcher.get(patternIndex).getPatternToMatch() + "', is Not Found.");
    }
    else  
    {
      // Takes the first integer or decimal inside the matched text. For example, the configured
      // text 'Load *' becomes 'Load \d+(\.\d+)?'; the line 'CPU Load 3.75 avg' matches 'Load
      // 3.75', and 3.75 is returned.
      Pattern pn1 = Pattern.compile("\\d+(\\.\\d+)?");  
      Matcher m2 = pn1.matcher(m.group());;  
      if(m2.find())
      {
        flag = m2.group();
      }
      else if(debugLog.debugLevel >= INFO)
      {
        debugLog.debugLog(className, "matchPattern", "", "", "Pattern '" + listOfPatternMatcher.get(patternIndex).getPatternToMatch() + "', is Not Found.");
      }
    }
    if(debugLog.debugLevel >= INFO)
      debugLog.debugLog(className, "matchPattern", "", "", "Method Ends. Pattern Match: " + flag);
    return flag;
  }
  
  
  /**
   * Returns one column of a line, selected through the dataFieldNum-th PatternWithFieldMatcher.
   * The whole line must match that pattern, ignoring case, and patternFieldArr at the same index
   * gives the 1-based column. An empty string comes back when the line does not match or has too
   * few columns, and the caller turns that into '-1'.
   */
  private String matchPatternAndGetData(CmonUtils utils, CmonLog debugLog, String row, int dataFieldNum, String[] allFields){
    String data = "";
    
    if(debugLog.debugLevel >= INFO)
      debugLog.debugLog(className, "matchPatternAndGetData", "", "", "Method Called. line = " + row + ", size of pattern list=" + listOfPatternWithFieldMatcher.size() + ", dataFieldNum=" + dataFieldNum);
      
    if(debugLog.debugLevel >= INFO)
      debugLog.debugLog(className, "matchPatternAndGetData", "", "", "Method Called. line = " + row);

    PatternWithFieldMatcher patternMatcher = listOfPatternWithFieldMatcher.get(dataFieldNum);
    Pattern pn = Pattern.compile(patternMatcher.getPatternToMatch(), Pattern.CASE_INSENSITIVE); // To explicitly define the pattern
    Matcher m = pn.matcher(row);  
    // matches() requires the pattern to cover the entire line, unlike find() in matchPattern.
    if(m.matches())
    {
      if(debugLog.debugLevel >= INFO)
        debugLog.debugLog(className, "matchPatternAndGetData", "", "", "Match found for pattern '" + patternMatcher.getPatternToMatch() + "' in line = " + row);
      int nbrOfFields = allFields.length;
      if(debugLog.debugLevel >= INFO)
        debugLog.debugLog(className, "getDataFromFile", "", "", "The required field index in the list of patterns = " + dataFieldNum + ", the number of fields in the file = " + nbrOfFields);
        
      int reqFieldIndx = patternFieldArr.get(dataFieldNum);
      // Column numbers are 1-based: with 5 fields, number 5 reads allFields[4] and number 6 is
      // rejected.
      if(nbrOfFields >= reqFieldIndx)
      {
        data = allFields[reqFieldIndx - 1]; 
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "Setting data from index = " + reqFieldIndx + ", data = " + data);
      }
      else
      {
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "Number of field (" + nbrOfFields + ") in the file = " + lastFile.getName() + " is less than required pattern field. Line ignored.");
        debugLog.errorLog(className, "getDataFromFile", "", "", "Number of field (" + nbrOfFields + ") in the file = " + lastFile.getName() + " is less than required pattern field. Line ignored. Row = " + row);
        utils.ns_log_event("Warning", "Error:Number of field (" + nbrOfFields + ") in the file = " + lastFile.getName() + " is less than required pattern field (" + patternFieldArr.get(dataFieldNum) + "). Line ignored. Row = " + row);
      }
    }
    
    return data;
  }
  
  
  /**
   * Method to read the lines added to the latest file since the last offset and set the data of the graphs.
   * @param countFile - Number of header lines to skip when reading from the start of the file.
   * @param fileStats - Separator of the fields in a line.
   * @return true if data was read and saved, otherwise false.
   */
  public boolean getDataFromFile(CmonUtils utils, CmonLog debugLog, int countFile, String fileNameArg, String fileStats, CmonGraphData[] data)
  {
    String[] dataStr = null;
    try
    {
      if(debugLog.debugLevel >= INFO)
        debugLog.debugLog(className, "getDataFromFile", "", "", "Method started. filename = " + fileName);
      
      
      // fileName holds the full configured path; for example '/var/log/app*.log' gives
      // SpecifyfileName 'app*.log' and filePath '/var/log'.
      fileNameWithPath = getFileName();
      int indx = fileNameWithPath.lastIndexOf(File.separator);
       if(debugLog.debugLevel >= INFO)
         debugLog.debugLog(className, "getDataFromFile", "", "", "Index = " + indx + ", fileNameWithPath: " + fileNameWithPath);
         
      // If there is no separator, both parts keep their previous values.
      if(indx != -1)
      {
        SpecifyfileName = fileNameWithPath.substring(indx +1, fileNameWithPath.length());
        filePath = fileNameWithPath.substring(0, indx);
      }
      if(debugLog.debugLevel >= INFO)
        debugLog.debugLog(className, "getDataFromFile", "", "", "SpecifyfileName = " + SpecifyfileName + ", filePath: " + filePath);
      
      
      // This call must come before getOffSet below, because switching to a newer file resets
      // offSet to 0 so the new file is read from its start.
      setLatestFile(utils, debugLog, new File(filePath));
      if(lastFile != null)
      {
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "Old file name = " + lastFile.getName() + ", new file name = " + lastFile.getName());
      }
      else
      {
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "File is not exist at path: '" + filePath + "'");
        return false;
      }
      
      
      // The file can disappear between listing and opening. In that case the object is reset with
      // offset 0 and null data, so the next call starts again from the beginning.
      if(!(new File(lastFile.getAbsolutePath()).exists()))
      {
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "Empty data. File not present =  " + lastFile.getName());
        setDataToObj(fileName, null, 0, 0L, null, true, debugLog);
        return false;
      }
      
      RandomAccessFile file = new RandomAccessFile(lastFile, "r");
      long offSet = getOffSet();
      fileSize = file.length();
       
      // A saved offset beyond the current length means the file shrank, so reading restarts at the
      // beginning.
      if(offSet > fileSize) 
      {
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "File size is smaller than offSet, Or file may be truncated");
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "Set offSet to 0");
        offSet = 0L;
      }
       
      file.seek(offSet);
      if(debugLog.debugLevel >= INFO)
        debugLog.debugLog(className, "getDataFromFile", "", "", "Set the file-pointer offset to = " + offSet);
      
      
      // Headers are skipped only when the offset is 0: on the first read, after a truncation, or
      // after switching files.
      if(offSet == 0 && countFile != 0)//if start from first then skipping no of lines equal to countFile when clause value is header and count of line is given
      {
        String str = "";
        int count = 1;
        boolean flag = false;
        if(file.length() > 0)
        {
          // The inner loop always ends on a full skip or at end of file, so this loop exits after
          // one pass.
          while(true)
          { 
            // count starts at 1 and is compared after each read, so exactly countFile lines are
            // consumed. With countFile 3, the third readLine sees count 3 and stops.
            while((str = file.readLine()) != null && count != countFile)//read line till end or no of lines equal to no to skip 
            {
              count++; 
            }
            if(str == null && flag == false)//file ended before all header lines were read, reported only once
            {
              debugLog.errorLog(className, "getDataFromFile", "", "", "The given number of header is more than the total file content.");
              flag = true;
            }
            if(count == countFile || str == null)//all header lines are skipped or the file has ended
            {
              break;
            }
          }
        }
        else
        {
          if(debugLog.debugLevel >= INFO)
            debugLog.debugLog(className, "getDataFromFile", "", "", "File is empty.");
        }
      }
      
      String line;
      int count = 0;
      boolean dataSaved = false;
      
      // The limit is checked before a line is read, so at most maxLines lines are processed
      // per call. The rest are read on the next call from the saved pointer.
      while(count < maxLines && (line = file.readLine()) != null)
      {
        // Blank and rejected lines also count toward maxLines.
        count++;
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "Reading the line = " + line);
        
        line = line.trim();
        if (line.equals(""))
        {
          if(debugLog.debugLevel >= INFO)
            debugLog.debugLog(className, "getDataFromFile", "", "", "Empty line");
          continue;
        }
        
        boolean invalidLine = false;
        // Splits the trimmed line on the separator passed as fileStats.
        String allFields[] = utils.split(line, fileStats);//split lineData using splitString(Separator)
        
        if (allFields != null && !allFields[0].equals("")) //If invalid line as ',' or ' '. Note: Only for first Field
        {
          // When no numbered column and no pattern are set up, the line is skipped.
          if(intArr.size() == 0 && patternFieldArr.size() == 0 && listOfPatternMatcher.size() == 0)
          {
            if(debugLog.debugLevel >= INFO)
              debugLog.debugLog(className, "getDataFromFile", "", "", "No Data is to be retrieve using Field Number.");
            continue;
          }
          // A new array is made for each line, so only the array of the last line processed is
          // passed to setDataToObj.
          dataStr = new String[fieldType.length];
          boolean normalData = true;
          int patternIndex = 0;
          int dataFieldIndex = 0;
          boolean reqDataAlreadyCaptured = false;
          for(int indx1 = 0; indx1 < fieldType.length; indx1++)
          {
            if(debugLog.debugLevel >= INFO)
              debugLog.debugLog(className, "getDataFromFile", "", "", "Iterating index = " + indx1 + ", Iterating field = " + fieldType[indx1] + ", fieldType.length = " + fieldType.length);
            // 'P' slots take the next PatternMatcher, so patternIndex counts the P slots seen so
            // far; a miss gives '-1'.
            if(fieldType[indx1].startsWith("P"))
            {
              String temp = matchPattern(utils, debugLog, line, patternIndex);
              if(!temp.equals(""))
              {
                dataStr[indx1] = temp;
              }
              else
                dataStr[indx1] = "-1";
              patternIndex ++;
              normalData = false;
            }
            else if(fieldType[indx1].startsWith("NP"))
            {
              // 'NP' slots take the next PatternWithFieldMatcher, and dataFieldIndex counts them.
              // 'NP' does not start with 'P', so these slots reach this branch.
              String temp = matchPatternAndGetData(utils, debugLog, line, dataFieldIndex, allFields);
              if(!temp.equals(""))
              {
                dataStr[indx1] = temp;
              }
              else
                dataStr[indx1] = "-1";
              dataFieldIndex ++;
              normalData = false;
            }
           
            // The fields given by number are captured once, into the non-pattern slots starting from here
            if(normalData && !reqDataAlreadyCaptured)
            {
              int reqNbrOfFields = intArr.size();
              int nbrOfFields = allFields.length;
              int k = indx1;
              
              if(debugLog.debugLevel >= INFO)
                debugLog.debugLog(className, "getDataFromFile", "", "", "The number of required field = " + reqNbrOfFields + ", the number of field in the file = " + nbrOfFields);
                
              // Example: fieldType {"N","P","N"} with intArr {2,4}. At indx1 0, dataStr[0] gets
              // allFields[1], k skips the P slot at 1, and dataStr[2] gets allFields[3]. Later
              // non-pattern slots are not filled again.
              for(int indx2 = 0; indx2 < reqNbrOfFields; indx2++)
              {
                if(nbrOfFields < intArr.get(indx2))
                {
                  debugLog.errorLog(className, "getDataFromFile", "", "", "Number of field (" + nbrOfFields + ") in the file = " + lastFile.getName() + " is less than required field (" + intArr.get(indx2) + "). Line ignored. Row = " + line);
                  utils.ns_log_event("Warning", "Error:Number of field (" + nbrOfFields + ") in the file = " + lastFile.getName() + " is less than required field (" + intArr.get(indx2) + "). Line ignored. Row = " + line);
                  // One missing column rejects the whole line, including pattern values already
                  // found.
                  invalidLine = true;
                  break;
                }
                dataStr[k] = allFields[intArr.get(indx2)-1];
                k++;
                // Moves k past P and NP slots to the next slot meant for a numbered column.
                while(k < fieldType.length) 
                {
                  if(!fieldType[k].startsWith("P") && !fieldType[k].startsWith("NP"))
                    break;
                  k ++;
                }
              }
              reqDataAlreadyCaptured = true;
            }
            normalData = true;
          }
            
          if(invalidLine)
            continue;
          // An empty first value, for example an empty numbered column, skips the line with a
          // warning.
          if(dataStr[0].equals(""))
          {
            if(debugLog.debugLevel >= INFO)
              debugLog.debugLog(className, "getData", "", "", "Empty data is coming since last state of file. Filename = " + lastFile.getName());
            utils.ns_log_event("Warning", "Error:Empty data is coming since last state of file. Filename = " + lastFile.getName());
            continue;
          }
         
          if(debugLog.debugLevel >= INFO)
            debugLog.debugLog(className, "getDataFromFile", "", "", "Count = " + count);
          for(int k=0; k < dataStr.length; k++) 
          {
            // '-1' marks a pattern slot that did not match, so that graph gets no value from this
            // line. A column whose text is -1 is skipped the same way. Values are pushed line by
            // line, so data[k] receives each valid line in order.
            if(dataStr[k].trim().equals("-1"))
              continue;
            
            data[k].setCurrData(debugLog, utils, dataStr[k].trim());
          }
          dataSaved = true;
        }
        else
        {
          if(debugLog.debugLevel >= INFO)
            debugLog.debugLog(className, "getDataFromFile", "", "", "Invalid line. Line ignored. Line = " + line);
          // Invalid lines are also printed to standard output.
          System.out.println("Error:Invalid line. Line ignored. Line = " + line);
          System.out.flush();
        }
      }
      
      // dataStr stays null when no line reached field extraction, for example when nothing was
      // added since the last offset.
      if(dataStr == null)
      {
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "getDataFromFile", "", "", "No data available since last time. Filename = " + lastFile.getName());
        utils.ns_log_event("Info", "Error:No data available since last time in the file. Filename = " + lastFile.getName());
        
      }
      
      // The pointer is saved even when no data was saved, so blank and rejected lines are not read
      // again.
      long filePointer = file.getFilePointer();
      file.close();
      if(debugLog.debugLevel >= INFO)
        debugLog.debugLog(className, "getDataFromFile", "", "", "Object of FileStats is updated. offSet = " + filePointer + ", count = " + count);
      // count here is the number of lines read in this call, not the header count.
      setDataToObj(fileName, dataStr, count, filePointer, intArr, dataSaved, debugLog);
      return dataSaved;
    }
    catch(Exception e)
    {
      // Any exception is printed and passed to utils.showErrorAndExit, and false is returned if
      // control comes back.
      e.printStackTrace();
      utils.showErrorAndExit("getDataFromFile Exception - in getDataFromFile", e);
      return false;
    }
  }
  
  /**
   * Method to set the values {@dataStr}, {@count} and {@pointer} to the current object from where this method is called.
   * @param debugLog
   * @param saveData - If it is true then set the data to the object, otherwise not. 
   */
  public void setDataToObj(String fileName, String[] dataStr, int count, long pointer, ArrayList<Integer> intArr, boolean saveData, CmonLog debugLog){
   
    if(debugLog.debugLevel >= INFO)
      debugLog.debugLog(className, "setDataToObj", "", "", "Method Called. count = " + count + ", offSet = " + pointer + ", saveData = " + saveData);
    setFileName(fileName);
    // When saveData is false the previous data array is kept, while the file name, count, offset
    // and fields are always replaced.
    if(saveData)
      setData(dataStr);
    setCount(count);
    setOffSet(pointer);
    setField(intArr);
  }
  
  
  public void setFileName(String S){
    fileName = S;
  }  
  
  public String getFileName(){
    return fileName;
  }
  
  public void setData(String[] data){
    this.data = data;
  }
  
  public String[] getdata(){
    return data;
  }
  
  public void setOffSet(long count){
    offSet = count;
  }

  public long getOffSet(){
    return offSet;
  }
  
  public void setCount(int count){
    this.count = count;
  }

  public int getCount(){
    return count;
  }
 
  public void setField(ArrayList<Integer> fields){
    this.fields = fields;
  }

  public ArrayList<Integer> getField(){
    return fields;
  }

  /**
   * Method to search the latest file in the given directory that matches the specified file name.
   * @param debugLog - Logging.
   * @param utils - Wrapper of functions.
   * @param directory - Path to the file to monitor.
   * @return true when a new latest file is selected, otherwise false.
   */

    public boolean setLatestFile(CmonUtils utils, CmonLog debugLog, File directory){
      
    try{
      // addAll clears the set first, so it holds only the current listing; each name is matched in
      // full, ignoring case.
      sortedSetOfFiles.addAll(Arrays.asList(directory.listFiles(new CustomFileFilter(SpecifyfileName))));
      if(debugLog.debugLevel >= INFO)
        debugLog.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);
      
      if(sortedSetOfFiles.size() <= 0) 
      {
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + filePath);
        utils.ns_log_event("Warning", "No file found with given specific expression(" + fileName + ") in the path - " + filePath);
        lastFile = null;
        return false;
      }
      else
      {
        // The offset is reset whenever a different file becomes the newest, including the first
        // selection. If the newest file is unchanged, the offset is kept and reading resumes.
        if(lastFile == null){
          lastFile = sortedSetOfFiles.last();
          offSet = 0;
          return true;
        }
        else if(!sortedSetOfFiles.last().equals(lastFile)){
          lastFile = sortedSetOfFiles.last();
          offSet = 0;
          return true;
        }
        if(debugLog.debugLevel >= INFO)
          debugLog.debugLog(className, "setLatestFile", "", "", "File at path - " + lastFile);
        
        return false;
      }
    }catch(Exception e){
      utils.showEventsAndExit("Exception - In setLatestFile", e, "Critical", "Error in setLatestFile");
      return false;
    }
  }

    /**
     * Self defined Comparator class to get the files in sorted sets based on the last modified time.
     */
    class CustomComparator implements Comparator<File>{
      
      @Override
      public int compare(File arg0, File arg1) 
      {
        // Orders files by modification time and then by name, so last() is the newest file and
        // files with the same timestamp stay distinct.
        long last_modified1 = arg0.lastModified();
        long last_modified2 = arg1.lastModified();
        if(last_modified1 < last_modified2) 
          return -1;
        else if(last_modified1 > last_modified2) 
          return 1;
        else if(!arg0.getName().equals(arg1.getName()))
          return arg0.getName().compareTo(arg1.getName());
        else
          return 0;
      }
      
    }
    
    /**
     * Self defined FileFilter to search only the files matched with given file name.  
     *
     */
    class CustomFileFilter implements FilenameFilter{
      String fileNamePattern = "";
      public CustomFileFilter(String filePattern){
        // Other regex characters in the name stay active, so '.' matches any character. For
        // example, 'app*.log' matches 'app-2.log' and, ignoring case, 'APP1.LOG'.
        filePattern = filePattern.replace("*", "[a-zA-z0-9\\s\\W.]*");  // '*' in the file name acts as a wildcard
        fileNamePattern = filePattern;
      }
      public boolean accept(File d, String name) { 
        // The pattern is compiled again for every name checked.
        Pattern pattern = Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(name).matches();
      }
    }
}
