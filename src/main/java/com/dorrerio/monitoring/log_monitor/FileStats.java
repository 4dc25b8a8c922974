package com.dorrerio.monitoring.log_monitor;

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

class FileStats implements Serializable
{


  /**
   * Member variables
   */
  private String fileName = ""; 
  private String fileNameWithPath = ""; 
  private String SpecifyfileName = ""; 
  private String filePath = ""; 
  private String data[];
  private int count;
  private ArrayList<Integer> fields = null;
  private String className = "FileStats";
  private TreeSet<File> sortedSetOfFiles;
  private File lastFile;
  private int maxLines = 10000;
  long offSet;
  long fileSize;
  ArrayList<Integer> intArr = new ArrayList();    // This list is for simple field number in fixed order. E.g "1, 2, 4"
  ArrayList<Integer> patternFieldArr = new ArrayList(); //This list is for fields value in pattern. E.g "Name: 1, 2, 5 value: 1, 2, 2"
  ArrayList<PatternMatcher> listOfPatternMatcher = new ArrayList();
  ArrayList<PatternWithFieldMatcher> listOfPatternWithFieldMatcher = new ArrayList();
  String fieldType[] = null;
  
  
  
  /**
   * This constructor will be called when we are creating new object (from a new file)
   * @param fileName - Name of File
   * @param data - Data in File
   * @param count - Count of row in File
   * @param offSet - Offset of File
   * @param fields - Field numbers
   * @param maxLines - Maximum number of lines read in one call
   */
  public FileStats(String fileName, String[] data, int count, long offSet, ArrayList<Integer> fields, int maxLines)
  {
    //Used to build tree set
    sortedSetOfFiles = new TreeSet(new CustomComparator())
    {
      @Override
      public boolean addAll(Collection c)
      {
        // Clearing before adding makes each listing replace the set rather than grow it, so files
        // deleted since the last poll never stay in it and last() always comes from the current
        // directory listing.
        super.clear();
        return super.addAll(c);
      }
    };
    
    this.fileName = fileName;
    this.data = data;
    this.count = count;
    this.offSet = offSet;
    this.fields = fields;
    this.maxLines = maxLines;
 }

  /**
   * This method will match the pattern and if pattern found this will return the first number in the matched text
   * @param util - object to CmonUtils
   * @param log - object of CmonLog
   * @param line - line to be match
   * @param patternIndex - Index of pattern in list
   * @return String - number found, or empty string
   */
  private String matchPattern(CmonUtils util, CmonLog log, String line, int patternIndex){
      
      log.debugLog(className, "matchPattern", "", "", "Method Starts. Line: "+line);
      String value = "";
      Pattern p = Pattern.compile(listOfPatternMatcher.get(patternIndex).getPatternToMatch());
      Matcher m = p.matcher(line);
      if (m.find()){
        // Takes the first unsigned integer or decimal inside the matched text. Example: pattern
        // "time=\d+ms" on "a time=25ms" gives "25", and a match of "-3.5" gives "3.5".
        Pattern p1 = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m1 = p1.matcher(m.group());
          if(m1.find())
            value = m1.group();
          else
            log.debugLog(className, "matchPattern", "", "", "Pattern '" + listOfPatternMatcher.get(patternIndex).getPatternToMatch()+ "', is Not Found.");
      }else{
         log.debugLog(className, "matchPattern", "", "", "Pattern '" + listOfPatternMatcher.get(patternIndex).getPatternToMatch()+ "', is Not Found.");
      }
        
     log.debugLog(className, "matchPattern", "", "", "Method Ends. Pattern Match: "+value);
    return value;
  }

    /**
   * This method will match the pattern with field and if Pattern found then this will return data
   * @param util - object to CmonUtils
   * @param log - object of CmonLog
   * @param line - line to be match
   * @param patternIndex - Index of pattern in list
   * @param splitLine - fields of the line
   * @return String - Data
   */
  private String matchPatternAndGetData(CmonUtils util, CmonLog log, String line, int patternIndex, String[] splitLine){
      
      String data = "";
       log.debugLog(className, "matchPatternAndGetData", "", "", "Method Called. line = " + line + ", size of pattern list=" + listOfPatternWithFieldMatcher.size() + ", dataFieldNum=" + patternIndex);
      log.debugLog(className, "matchPatternAndGetData", "", "", "Method Called. line = " + line);
      PatternWithFieldMatcher patternWithFieldMatcher = listOfPatternWithFieldMatcher.get(patternIndex);
      Pattern pt = Pattern.compile(patternWithFieldMatcher.getPatternToMatch(), Pattern.CASE_INSENSITIVE);
      Matcher m = pt.matcher(line);
      // matches() needs the whole line to fit the pattern, case-insensitively, whereas
      // matchPattern accepts a match anywhere in the line.
      if (m.matches())
      {
        log.debugLog(className, "matchPatternAndGetData", "", "", "Match found for pattern '" +patternWithFieldMatcher.getPatternToMatch() + "' in line = " + line);
        int length = splitLine.length;
        log.debugLog(className, "getDataFromFile", "", "", "The required field index in the list of patterns = "+ patternIndex + ", the number of fields in the file = "+length);
        int index = patternFieldArr.get(patternIndex);
        // The field number is 1-based, so a line must have at least that many fields.
        if (length >= index)
        {
          data = splitLine[index -1];
          log.debugLog(className, "getDataFromFile", "", "", "Setting data from index = " + index + ", data = " + data);
        }
        else
        {
           log.debugLog(className, "getDataFromFile", "", "", "Number of field ("+ length +") in the file = "+ lastFile.getName() +" is less than required pattern field. Line ignored.");
            log.errorLog(className, "getDataFromFile", "", "", "Number of field ("+ length +") in the file = "+ lastFile.getName() +" is less than required pattern field. Line ignored. Row = "+line);
            String message = "Error:Number of field ("+ length +") in the file = "+ lastFile.getName() +" is less than required pattern field ("+patternFieldArr.get(patternIndex)+"). Line ignored. Row = "+line;
            util.ns_log_event("Warning", message);
        }
      }
      return data;
  }

	/**
	 * Reads the lines added to the latest matching file since the last offset
	 * and sets the configured fields of each valid line into the graph data.
	 *
	 * @param util - object of CmonUtils
	 * @param log - object of CmonLog
	 * @param header - number of header lines to skip at the start of the file
	 * @param pattern - not used
	 * @param seprator - field separator of a line
	 * @param cmonGraphData - graph data to fill, one per field
	 * @return true if data was read from the file
	 */
	public boolean getDataFromFile(CmonUtils util, CmonLog log, int header, String pattern, String seprator, CmonGraphData[] cmonGraphData) {

		String data = "";
		try {
			log.debugLog(className, "getDataFromFile", "", "", "Method started. filename = " + fileName);
			fileNameWithPath = getFileName(); 

			// The configured name is split at the last separator into a directory and a file-name
			// expression; without a separator both fields keep their earlier values.
			int index = fileNameWithPath.lastIndexOf(File.separator);
			log.debugLog(className, "getDataFromFile", "", "", "Index = " + index + ", fileNameWithPath: "	+ fileNameWithPath);
			if (index != -1) {
				SpecifyfileName = fileNameWithPath.substring(index + 1, fileNameWithPath.length());
				filePath = fileNameWithPath.substring(0, index);
			}
			log.debugLog(className, "getDataFromFile", "", "", "SpecifyfileName = " + SpecifyfileName + ", filePath: " + filePath);

			setLatestFile(util, log, new File(filePath)); // return files of directory specified - according to specified order.
			if (lastFile != null) {
				log.debugLog(className, "getDataFromFile", "", "", "Old file name = " + lastFile.getName() + ", new file name = " + lastFile.getName());
				// The file may be removed between the listing and this check. In that case the
				// offset is reset to 0 and the caller gets false.
				File newFile = new File(lastFile.getAbsolutePath());
				if (!(newFile.exists())) {
					log.debugLog(className, "getDataFromFile", "", "", "Empty data. File not present =  " + lastFile.getName());
					setDataToObj(fileName, null, 0, 0, null, true, log);
					return false;
				}
				RandomAccessFile raf = new RandomAccessFile(lastFile, "r");
				long offSet = getOffSet();
				fileSize = raf.length();
				// An offset beyond the current size means the file was truncated or replaced under
				// the same name, so it is read again from the start.
				if (offSet > fileSize) {
					log.debugLog(className, "getDataFromFile", "", "", "File size is smaller than offSet, Or file may be truncated");
					log.debugLog(className, "getDataFromFile", "", "", "Set offSet to 0");
					offSet = 0;
				}
				raf.seek(offSet);
				log.debugLog(className, "getDataFromFile", "","", "Set the file-pointer offset to = " + offSet);
				// Skip given lines of header
				if (offSet == 0 && header != 0) { // Only for new content of the file - line to be skip skip only once.
					String line = "";
					int num = 1;
					boolean displayErr = false;
					//Added this condition when file is empty
					if (raf.length() > 0) {
						do {
							int iterator = 0;
							while ((line = raf.readLine()) != null && num != header) {
								num++;
							}
							// Check for inconsistent header
							if (line == null && displayErr == false) { // Reaching here when end of file is reached before the given number of header lines.
								log.errorLog(className, "getDataFromFile", "","", "The given number of header is more than the total file content.");
								displayErr = true;
							}
							if (line == null)
								break;
						} while (num != header);
					} else {
						log.debugLog(className, "getDataFromFile", "", "", "File is empty.");
					}
				}
				String line = "";
				String splitLine[] = null;
				int count = 0;
				boolean hasData = false;
				String data1[] = null;
        
				// RandomAccessFile.readLine turns each byte into one char, so multi-byte
				// characters are not decoded as text.
				// The limit is checked before a line is read, so no line is read and then left
				// unprocessed; the rest is read on the next call from the saved pointer.
				while (count < maxLines && (line = raf.readLine()) != null){
					// count includes every line read, blank and ignored ones too.
					count++;
					log.debugLog(className, "getDataFromFile", "", "", "Reading the line = " + line);
					if (line.trim().equals("")){
						log.debugLog(className, "getDataFromFile", "", "", "Empty line");
						continue;
					}
					boolean ignoreLineCount = false;
					splitLine = util.split(line.trim(), seprator);
					if(splitLine != null && !splitLine[0].equals("")){
						// With no plain or pattern fields configured there is nothing to extract;
						// the line still counts toward maxLines.
						if(intArr.size() == 0 && patternFieldArr.size() == 0 && listOfPatternMatcher.size() == 0){
							log.debugLog(className, "getDataFromFile", "", "", "No Data is to be retrieve using Field Number.");
							continue;
						}
						// One slot per fieldType entry. Slot i goes to cmonGraphData[i], so
						// cmonGraphData must have at least fieldType.length entries.
						data1 = new String[fieldType.length];
						boolean flagForPlainField = true ;
						boolean flagForIntArr = false ;
						int patternFieldNum = 0;
						int dataFieldNum = 0;
						String str = "";                  
                  int fieldArrPtr = 0;
                  for (int j = 0; j < fieldType.length; j++)
                  {
                    log.debugLog(className, "getDataFromFile", "", "", "Iterating index = " + j + ", Iterating field = " + fieldType[j] + ", fieldType.length = " + fieldType.length);
                    if (fieldType[j].startsWith("P")){
                      String data2 = matchPattern(util, log, line.trim(), patternFieldNum++);
                      flagForPlainField = false;
                      if (!data2.equals(""))
                        str = data2;
                      else
                        str = "-1";
                      data1[j] = str;
                    }
                    else if(fieldType[j].startsWith("NP"))
                    {
                      String data2 = matchPatternAndGetData(util, log, line.trim(), dataFieldNum++, splitLine);
                      flagForPlainField = false;
                      if (!data2.equals(""))
                        str = data2;
                      else
                        str = "-1";
                      data1[j] = str;
                    }
                    // flagForPlainField is reset after every j, so this block runs at the first
                    // index that is neither "P" nor "NP" and fills all intArr fields at once.
                    // Example: fieldType = [P, F, NP, F] and intArr = [3, 5] give data1[1] = field
                    // 3 and data1[3] = field 5; slot 2 is skipped for the NP value.
                    if(flagForPlainField && !flagForIntArr){ 
                    fieldArrPtr = j; //Position in data1 for the next field of intArr
                    flagForIntArr = true; //Fill intArr data in data1 only once per line
                     int intArrsize = intArr.size(); //Number of data require from log file 
                     int dataInLine = splitLine.length; //Number of data at per line
                     log.debugLog(className, "getDataFromFile", "", "", "The number of required field = "+ intArrsize + ", the number of field in the file = "+dataInLine);
                     
                     for(int i = 0; i < intArrsize; i++){
                       // intArr holds 1-based field numbers. A line with fewer fields than any
                       // requested number is dropped entirely.
                       if (dataInLine < intArr.get(i)){
                         log.errorLog(className, "getDataFromFile", "", "", "Number of field ("+ dataInLine +") in the file = "+ lastFile.getName() +" is less than required field ("+intArr.get(i)+"). Line ignored. Row = "+line.trim());
                         util.ns_log_event("Warning", "Error:Number of field ("+ dataInLine +") in the file = "+ lastFile.getName() +" is less than required field ("+intArr.get(i)+"). Line ignored. Row = "+line.trim());
                         ignoreLineCount = true;
                         // This break leaves only the intArr loop. The remaining pattern fields
                         // are still evaluated, and then the whole line is dropped by
                         // ignoreLineCount.
                         break;
                       }else{
                         data1[fieldArrPtr] = splitLine[intArr.get(i) - 1];
                         // Move to the next plain field position
                         do {
                           fieldArrPtr++;
                         } while (fieldArrPtr < fieldType.length && (fieldType[fieldArrPtr].startsWith("P") || fieldType[fieldArrPtr].startsWith("NP")));
                      }
                    }
                  }
                    flagForPlainField = true;
                  }
                                                                        
                  if(ignoreLineCount)
                    continue;
                    
                    // Each slot must be set by now, and plain slots are filled only from intArr,
                    // so fieldType needs exactly as many non-pattern entries as intArr has field
                    // numbers.
                    if (data1[0].equals("")) {
                      log.debugLog(className, "getData", "", "","Empty data is coming since last state of file. Filename = " + lastFile.getName());
                      util.ns_log_event("Warning", "Error:Empty data is coming since last state of file. Filename = " + lastFile.getName());
                      continue;
                    }
                    log.debugLog(className, "getDataFromFile", "", "", "Count = " + count);
                    for(int i=0;i<data1.length;i++){
                     if(!data1[i].trim().equals("-1"))
                     cmonGraphData[i].setCurrData(log, util, data1[i].trim());
                    }
                    hasData = true;
					} else {
						log.debugLog(className, "getDataFromFile", "", "", "Invalid line. Line ignored. Line = " + line.trim());
						System.out.println("Error:Invalid line. Line ignored. Line = " + line.trim());
						System.out.flush();
						continue;
					}
				}
				
				// data1 stays null only when no line reached field extraction.
				if (data1 == null) {
					log.debugLog(className, "getDataFromFile", "", "","No data available since last time. Filename = " + lastFile.getName());
					util.ns_log_event("Info", "Error:No data available since last time in the file. Filename = " + lastFile.getName());
				}
				// The offset saved is just past the last line read, so the next call continues
				// from there.
				long un = raf.getFilePointer();
				raf.close();
				log.debugLog(className, "getDataFromFile", "","", "Object of FileStats is updated. offSet = " + un + ", count = " + count);
				// Stored data is replaced only when a line produced values, while count and offset
				// are always updated.
				setDataToObj(fileName, data1, count, un, intArr, hasData, log); 
				return hasData; // Use to Validate whether file have data.
			
 } else {
				log.debugLog(className, "getDataFromFile", "","", "File is not exist at path: '" + filePath + "'");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading ends through showErrorAndExit.
			util.showErrorAndExit("getDataFromFile Exception - in getDataFromFile", e);
			return false;
		}
	}

  /**
   * This method will set all the information (line data, count of line, offSet, etc) into object of FileStats on which we call this method
   * @param fileName - Attaching file name to object of FileStats
   * @param data - Attaching data to object of FileStats
   * @param count - Attaching count of line to object of FileStats
   * @param offSet - Attaching offSet to object of FileStats
   * @param fields - Attaching Field Number to object of FileStats
   * @param hasData - True means line is updated in EXIST Object
   * @param log - To write debug logs
   */
  public void setDataToObj(String fileName, String[] data, int count, long offSet, ArrayList<Integer> fields, boolean hasData, CmonLog log) {
    log.debugLog(className, "setDataToObj", "", "","Method Called. count = " + count + ", offSet = " + offSet + ", saveData = " + hasData);
    setFileName(fileName);
    // Earlier data is kept when this read found nothing new.
    if(hasData)
      setData(data);

    setCount(count);
    setOffSet(offSet);
    setField(fields);
  }
    
  /**
   * Function to set File Name.
   * @param fileName
   */
  public void setFileName(String fileName){
    
    this.fileName = fileName;
  }
  
  /**
   * Function to get File Name.
   */
  public String getFileName(){
  
    return fileName;
  }
  
 /**
  * Function to set Data
  * @param data
  */
  public void setData(String data[]){
  
    this.data = data;
  }
  
   /**
  * Function to get Data
  */
  public String[] getdata(){
    
    return data;
  }
  
  /**
  * Function to set offSet
  */
  public void setOffSet(long offSet){
      
    this.offSet = offSet;
  }
  
   /**
  * Function to get offSet
  */
  public long getOffSet(){
    
    return offSet;
  }
  
  /**
   * Function to set Count
   * @param count
   */
  public void setCount(int count){
    
    this.count = count;
  }
  
  /**
   * Function to get count
   */
  public int getCount(){
  
    return count;
  }
  
   /**
   * Function to set Field
   * @param fields
   */
  public void setField(ArrayList<Integer> fields){
    
    this.fields = fields;
  }
  
  /**
   * Function to get Field
   */
  public ArrayList<Integer> getField(){
  
    return fields;
  }

  /**
   * This function will fetch list of all file from specified folder and will sort according to time modified
   * @param util
   * @param log
   * @param fileDir Directory
   */
  public boolean setLatestFile(CmonUtils util, CmonLog log, File fileDir)
  {
    
    try
    {
      //Fetch all the files present in the specified directory that match with expression given by user
      sortedSetOfFiles.addAll(Arrays.asList(fileDir.listFiles(new CustomFileFilter(SpecifyfileName))));
      log.debugLog(className, "setLatestFile", "", "", "Fetched file list = " + sortedSetOfFiles);

      if(sortedSetOfFiles.size() <= 0){
        log.debugLog(className, "setLatestFile", "", "", "No file with specified expression found in the path - " + filePath);
        util.ns_log_event("Warning","No file found with given specific expression(" + fileName + ") in the path - " + filePath);
        lastFile = null;
        return false;
      }else if(lastFile == null){
        // When a file is picked for the first time or a newer file replaces it, the offset
        // restarts at 0 so the new file is read from its beginning.
        lastFile = sortedSetOfFiles.last();// lastModified file
        offSet = 0;
        return true;
      }else if(!(sortedSetOfFiles.last().equals(lastFile))){
        lastFile = sortedSetOfFiles.last();// lastModified file
        offSet = 0;
        return true;
      }else{
        // The newest file is unchanged, so the stored offset is kept and reading resumes where it
        // stopped.
        log.debugLog(className, "setLatestFile", "", "", "File at path - " + lastFile);
        return false;
      }
    }catch(Exception e){
      util.showEventsAndExit("Exception - In setLatestFile", e, "Critical", "Error in setLatestFile");
    }
    return false;
  }
  
   /**
  * This is Custom Comparator class - This will check for last modified file in the specified folder
  */
  class CustomComparator implements Comparator<File>{
    
    /**
     * Orders files by last-modified time, oldest first, so last() is the newest file. Equal times
     * with different names never compare as 0, so none of those files is dropped from the TreeSet;
     * only the same name with the same time counts as a duplicate.
     */
    public int compare(File f1, File f2){
      
      long d1 = f1.lastModified();
      long d2 = f2.lastModified();
      
      if (d1 < d2)
        return -1;
      else if (d1 > d2)
        return 1;
      else
      {
        // This implied that file.txt, file1.txt, file2.txt all have the same date
        // So this is to ensure it actually puts in ascending order
        if (!f1.getName().equals(f2.getName()))
          return f1.getName().compareTo(f2.getName());
        else
          return 0;    // Practically impossible since you cant have duplicate filenames with same dates in same dir
      }
    }
  }
  
   /**
   * This class is used to check the filename with specified pattern
   * This identifies file that will match with the given expression
   */
    class CustomFileFilter implements FilenameFilter{
    
    String fileNamePattern = "";
    
    public CustomFileFilter(String pattern){
 
      // Only "*" is turned into a wildcard; other regex characters in the configured name keep
      // their regex meaning, so "." in "app*.log" matches any character.
      this.fileNamePattern = pattern.replace("*", "[a-zA-z0-9\\s\\W.]*");
    }
    
    public boolean accept(File dir, String name){
      
      // The pattern is compiled on every call, and the whole file name must match, ignoring case.
      return Pattern.compile(fileNamePattern, Pattern.CASE_INSENSITIVE).matcher(name).matches();
    }
  }
}
