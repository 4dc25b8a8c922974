package com.dorrerio.monitoring.java.gc_azul;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Purpose of this class is to store current data and data type of saved records.
 * 
 *
 */
class StatusOfFile implements Serializable {
	/**
	 * Per-file state kept between calls: the byte offset to resume from, the last saved data row
	 * and the sub-header count.
	 */
	private String fileName;
	private  String[] data;
	private  int count;
	private  long offSet;
	private  int[] fields;
	
	private String className = "StatusOfFile";
	
	/**
	 * cmonLog stays null until getDataFromFile assigns it. Every getter and setter logs through
	 * it, so none of them may run before the first getDataFromFile.
	 */
	private CmonLog cmonLog = null;
	private CmonConfig cmonConfig = null;
	private CmonUtils cmonUtils = null;
	/**
	 * 
	 * Constructor
	 * 
	 * @param fileName
	 * @param data
	 * @param count
	 * @param offSet
	 * @param fields
	 */
	public StatusOfFile(String fileName, String[] data, int count, long offSet, int[] fields) 
	{
		this.fileName = fileName;
		this.data = data;
		this.count = count;
		this.offSet = offSet;
		this.fields = fields;
	}
	
	/**
	 * This method will get data from data file of GC.
	 * 
	 * 
	 * @param cmonUtils
	 * @param cmonLog
	 * @param headerLines : number of header lines to skip when the file is read from the start
	 * @param currentUnit
	 * @param arrGCDataOldGen : receives the values of old generation cycles
	 * @param arrGCDataNewGen : receives the values of new generation cycles
	 * @return true if data was saved
	 */
	public boolean getDataFromFile(CmonUtils cmonUtils, CmonLog cmonLog, int headerLines, String currentUnit, GCData[] arrGCDataOldGen, GCData[] arrGCDataNewGen) 
	{
		// These assignments must come first, because getFileName and the other accessors called
		// below log through cmonLog.
		this.cmonUtils = cmonUtils;
		this.cmonLog = cmonLog;
		
		int NewSize = 0;	
		int OldSize = 0;
		int    headerCount = 0;
		int    subHeaderFound =0;
		boolean GCHeaderFound = false;
		boolean ServerNameFound = false;
		boolean saveData = false;
		
		
		
		String buffer="";	
		RandomAccessFile readFile;
		String line = "";
		File newFile = null;
		String[] dataArr = null;
		int[] fields = null;
		ArrayList<String> SpaceSplit = new ArrayList<String>();
		

		try
		{
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getDataFromFile", "", "", "Method started. filename = " + fileName);
			
			String oldFileName = getFileName();
			String newFileName = oldFileName;
		
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getDataFromFile", "", "", "Old file name = " + oldFileName + ", new file name = " + newFileName);
			
			newFile = new File(newFileName);
			
			//If data file not exist
			if(!newFile.exists())   
			{
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getDataFromFile", "", "", "Empty data. File not present =  " + newFileName);
				
					// A missing file resets the offset to 0 and clears the saved data to null, so
					// a file that appears later is read from its start.
					setDataToObj(newFileName, null, 0, 0, null, true, cmonLog);
				
				return false;
			}
			
			//If file exist, open it	
			readFile = new RandomAccessFile(newFileName, "r");
			// An offset beyond the current length means the file shrank, so reading restarts at 0.
			long fPtr = getOffSet();
			
			//Checking for file present, whose size is smaller than offSet, and fPtr will be set to 0
			if(fPtr > readFile.length())
			{
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getDataFromFile", "", "", "File size is smaller than offSet, Or file may be truncated");

				
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getDataFromFile", "", "", "Set offSet to 0");
				
				fPtr = 0;
			}

			//This will set file pointer at the place where last time monitor stops reading file.
			readFile.seek(fPtr);
			// A read that resumes from a saved offset starts past both headers of the file.
			GCHeaderFound = ServerNameFound = fPtr != 0;
			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getDataFromFile", "", "", "Set the file-pointer offset to = " + fPtr);

			//Skip the header lines, if monitor is called first time
			if (fPtr == 0 && headerLines != 0)
			{
				String temp = "";
				int i;
				// Reads exactly headerLines lines; with headerLines 3 the loop stops after the
				// third read. A null result means the file ended before that.
				for (i=1; (temp=readFile.readLine()) != null && i != headerLines; i++);
				if (temp == null)
					cmonUtils.showErrorAndExit("The given number of header is more than the total file content", null);
			}

			int headerIndex = 0;
			int foundIndex = 0;
			StringBuilder strBufData = null;
			line = "";
    		
			//Start reading data from data file
			while ((line = readFile.readLine()) != null) 
        {
				if (cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLog(className, "getDataFromFile", "", "", "Reading the line = " + line);
				
				SpaceSplit =new ArrayList<String>(); 
				
										   
				//blank row in file
				line = line.trim();
				if (line.equals("")) { 
					if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, "getDataFromFile", "", "", "Empty line");
					continue;
				}
				
				int indexAvoidTillLast = 0;

				// Field 1 after splitting on ':' carries the row marker. A line with fewer than
				// two fields fails on strDelimitArr1[1] and ends in the catch below.
				String[] strDelimitArr1 = cmonUtils.split(line, ":");
				if (cmonLog.debugLevel >= CmonLog.INFO)
				{
						cmonLog.debugLog(className, "getDataFromFile", "", "", " "+line +" is splitted by ':'"+strDelimitArr1);
				}
				
		    	if (strDelimitArr1 != null && !strDelimitArr1[0].equals("")) 
		    	{	
		    			// Rows are recognised in order: a bare [GCH sets the main-header flag, a
		    			// later [GCH line containing label sets the sub-header flag, and only
		    			// after both (or on a read resuming from a saved offset) are data rows
		    			// parsed. The exact match is tested first, so a bare [GCH never counts as
		    			// a sub-header.
		    			if(strDelimitArr1[1].trim().equals("[GCH"))   //checks for main header ie start eg-[GCH
						{
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, " getDataFromFile", "", "", " [GCH found in"+strDelimitArr1[1] + " So,Main Header flag is set");
							GCHeaderFound = true;
							continue;
						}
				         else if(GCHeaderFound && strDelimitArr1[1].trim().startsWith("[GCH") && strDelimitArr1[1].indexOf("label")>-1)  //checks for subheader starting wich [GCH label and main header occurd , starting string [GCH and string lable found.EXAMPLE -#   [GCH    label                    CPU   [GC:Total   [GC:Pause      [Pause:INTERCYCLE [Pause:INTRACYCLE  [GC  [Threads  Delay]
				         {
				        	 if (cmonLog.debugLevel >= CmonLog.INFO)
				        		 cmonLog.debugLog(className, " getDataFromFile", "", "", " Main Header flag is set , [GCH found at starting , label is also found in ->"+strDelimitArr1[1] + " So,Main Header flag is set."
				        		 		+ "This leads to set the subHeader flag .");
							// headerCount counts sub-header lines seen during this call and is
							// stored as count.
							headerCount++;
							ServerNameFound = true;
							continue;
				         }
				         else if(GCHeaderFound && ServerNameFound)
						{
							if (cmonLog.debugLevel >= CmonLog.INFO)
								cmonLog.debugLog(className, " getDataFromFile", "", "", " Main Header and subHeader flag are set .Checking strDelimitArr[1] =" +strDelimitArr1[1]);
							
							/*
							*NOTE: Here just split the columns as column number 1.heap usage  MB   2. gens MB    3. heap info MB  4. pages     
							*5.pause 1   pause 2   pause3    pause 4             6. intercycle               intracycle       7. gc       8.  threads  delay 
							*coludmn 9 ]' by space.
							*/
						    
							if(strDelimitArr1[1].startsWith("[GC") && strDelimitArr1[1].indexOf("Old")>1 && strDelimitArr1[1].indexOf("-")>1 )
							{
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, " getDataFromFile", "", "", "Old cycle Information found");
								 
								 // Old and New rows exclude each other and pick which GCData array
								 // is fed. Fields 2 to 9 must exist, or the index throws and the
								 // catch ends the call.
								 OldSize =1;
								 NewSize=0;
					    				
								 if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, " getDataFromFile", "", "", "Now spliting the columns 1.heap usage  MB   2. gens MB    3. heap info MB  4. pages        5.pause 1   pause 2   pause3    pause 4             6. intercycle               intracycle       7. gc       8.   threads  delay   ]' by space for New GC cycles.");
								
								 for(int i =2; i<10; i++)
								 {
									splitDataFromSpace(cmonUtils, SpaceSplit,strDelimitArr1[i]);
								 }	
									
							}   
							  else if(strDelimitArr1[1].startsWith("[GC") && strDelimitArr1[1].indexOf("New")>1 && strDelimitArr1[1].indexOf("-")>1 )
							  {
									if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, " getDataFromFile", "", "", "New cycle Information found");
									
									 NewSize =1;  
									 OldSize =0;

									 if (cmonLog.debugLevel >= CmonLog.INFO)
										cmonLog.debugLog(className, " getDataFromFile", "", "", "Now spliting the columns 1.heap usage  MB   2. gens MB    3. heap info MB  4. pages        5.pause 1   pause 2   pause3    pause 4             6. intercycle               intracycle       7. gc       8.   threads  delay   ]' by space for New GC cycles.");
									
									 for(int i =2; i<10; i++)
									 {
										splitDataFromSpace(cmonUtils, SpaceSplit, strDelimitArr1[i]);
									 }

							  }
                             else
                             {
                            	 if (cmonLog.debugLevel >= CmonLog.INFO)
 									cmonLog.debugLog(className, " getDataFromFile", "", "", "No New or old GC cycle Information   found.So continuing.");
                            	 continue;
                             }			    
							
							   //the last splitted value is left out
							   dataArr = new String[SpaceSplit.size()-1];    
							   if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, " getDataFromFile", "", "", "data a string array object created upto "+(SpaceSplit.size()-1)+"numbers.");
							   
							   
								// saveData follows the last classified line: a data row sets it
								// and a later invalid line clears it. Header and unmatched lines
								// leave it as it is.
								saveData=true;
								if (cmonLog.debugLevel >= CmonLog.INFO)
									cmonLog.debugLog(className, " getDataFromFile", "", "", "saveData = true:To initialise the saveData to the true, because now  is not null.");
								
								if (cmonLog.debugLevel >= CmonLog.INFO) 
									cmonLog.debugLog(className, "getDataFromFile", "", "", "The number of required field = " + dataArr.length);
								
								// Each data row replaces dataArr, so only the last row of this
								// read is stored.
								for(int i =0;i<SpaceSplit.size()-1 ;i++)
								{
									dataArr[i] = SpaceSplit.get(i).toString();
									if (cmonLog.debugLevel >= CmonLog.INFO) 
										cmonLog.debugLog(className, "getDataFromFile", "", "", "data[" + i + "]= " + dataArr[i]);
								}
							
									//If the initial offSet is not zero than
									if(fPtr != 0)   
									{
										if (cmonLog.debugLevel >= CmonLog.INFO)
											cmonLog.debugLog(className, "getDataFromFile", "", "", "offset is not 0, so setting current data for both Old and New GC.");
										
										// fPtr is the offset this read started from, not the
										// current position. When a read starts at 0, rows are only
										// kept as data and not added to the statistics. Both
										// GCData arrays need at least dataArr.length entries, in
										// column order.
										for(int i =0; i<dataArr.length; i++ )  
										{
											if(OldSize!=0)
											{
												arrGCDataOldGen[i].setCurrData(dataArr[i]);	
												 if (cmonLog.debugLevel >= CmonLog.INFO)
												 cmonLog.debugLog(className, "getDataFromFile", "", "", "arrGCDataOldGen["+i+"]="+dataArr[i]);
											}
											 else if(NewSize!=0)
											{
												arrGCDataNewGen[i].setCurrData(dataArr[i]);
												 if (cmonLog.debugLevel >= CmonLog.INFO)
												cmonLog.debugLog(className, "getDataFromFile", "", "", "arrGCDataNewGen["+i+"]="+dataArr[i]);
											} 
											
										   

										}	
									}
								

					 }
					 else
						{
						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, " getDataFromFile", "", "", "No conditions found so continuing.");
						continue;
						}
					
		    	}
				
				
				else{
						if (cmonLog.debugLevel >= CmonLog.INFO)
						{
								cmonLog.debugLog(className, "getDataFromFile", "", "", "Invalid line. Line ignored. Line = " + line);
						}		
					 	System.out.flush();
					 	// An invalid line cancels a save set by an earlier data row in this call.
					 	saveData = false;
					}
	
			}   // end of while
			
			if (dataArr == null) 
			{
				if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getDataFromFile", "", "", "No data available since last time. Filename = " + newFileName);
				logEvent("Warning", "Currently no data .. " + newFileName);
			}
			
			//saving the file offset to be read next time.
			fPtr = readFile.getFilePointer();
			readFile.close();
			
			
			
				if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getDataFromFile", "", "", "Object of StatusOfFile is updated. offSet = " + fPtr + ", count = " + headerCount);
			setDataToObj(newFileName, dataArr, headerCount, fPtr, fields, saveData,cmonLog);
			// true only when the last classified line was a data row.
			return saveData;
		} 
		catch (Exception e) 
		{
			cmonUtils.showErrorAndExit("getDataFromFile Exception - in getDataFromFile", e);
		}

		return false;
	}
	
	private void logEvent(String severity, String message) 
	{
		cmonUtils.ns_log_event(severity, message);
		if (cmonLog.debugLevel >= CmonLog.INFO)
		cmonLog.debugLog(className, "logEvent", "", "", message);
	}
	
	/*
	 * This method checks for thr substring value to be numeric or not.
	 */
	public static boolean isNumeric(String s)
    {
		    // matches() requires the whole string to fit, so forms like "+3" or "1e5" count as
		    // non-numeric and become 0. A null string throws.
		    return s.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }  
	
   /*This method split the data value by space ie-"num1 num2",num3-num4 num5".
	*After splitting it replaces non numeric values with 0
	*and adds all values to the given list.
    */
	public void splitDataFromSpace(CmonUtils cmonUtils, ArrayList<String> spaceSplit,String strOldNewValue)
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "splitDataFromSpace", "", "", "Method Called.");
	
		
		String[] arrSpaceSplit = null;   //array to store splitted data by space.
		int j=0;
		
		 if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "splitDataFromSpace", "", "", "Before Splitting strOldNewValue="+strOldNewValue +" \tarrSpaceSplit ="+arrSpaceSplit);
		
		// Splitting is done through cmonUtils on a single space.
		arrSpaceSplit= cmonUtils.split(strOldNewValue," ");
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
		   cmonLog.debugLog(className, "splitDataFromSpace", "", "", "After Splitting arrSpaceSplit[]= "+arrSpaceSplit);
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
		   cmonLog.debugLog(className, "splitDataFromSpace", "", "", "Now Checking for non Numeric character presence in arrSpaceSplit[]");
		
		for(int i=0;i<arrSpaceSplit.length;i++)
		{
			if(!isNumeric(arrSpaceSplit[i]))
			{
				// The token is replaced whole by "0" rather than dropped. Each value keeps its
				// column position and so still lines up with its GCData array index.
				arrSpaceSplit[i] = arrSpaceSplit[i].replace(arrSpaceSplit[i],"0");   //replacing non numeric value with 0.
				j++;
			}
			
		 spaceSplit.add(arrSpaceSplit[i]);
		 
		}
		
		//only logging, the values are already added to spaceSplit.
	    if(j>0)
		{
			 if (cmonLog.debugLevel >= CmonLog.INFO)
			   cmonLog.debugLog(className, "splitDataFromSpace", "", "", "After Replacing 0 with non mneumoric chaaracters , arrSpaceSplit="+arrSpaceSplit);
		}
	    else
	    {
	    	 if (cmonLog.debugLevel >= CmonLog.INFO)
				   cmonLog.debugLog(className, "splitDataFromSpace", "", "", "No mneumoric characters are Found.");
	    } 
		
	} //end of method splitter
	

	
	/**
	 * This method will store information in current data file.
	 * 
	 * @param fileName
	 * @param data
	 * @param count
	 * @param offSet
	 * @param fields
	 * @param saveData
	 * @param cmonLog
	 */
	public  void setDataToObj(String fileName, String[] data, int count, long offSet, int[] fields, 
			boolean saveData , CmonLog cmonLog) 
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "setDataToObj", "", "", "Method Called. count = " + count + ", offSet = " + offSet + ", saveData = " + saveData);
		
		setFileName(fileName);
		// data changes only when saveData is true, so a read that found no rows keeps the previous
		// row. count, offset and fields are always overwritten.
		if (saveData)
		setData(data);
		setCount(count);
		setOffSet(offSet);
		setField(fields);
	}
	
	/**
	 * This will set current file Name.
	 * 
	 * @param fileName
	 */
	public  void setFileName(String fileName)
	{
		this.fileName = fileName;
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setFileName", "", "", "Method Called.fileName ="+ fileName);
		
	}

	/**
	 * This will return current file Name.
	 * 
	 * @return fileName
	 */
	public  String getFileName()
	{
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getFileName", "", "", "Method Called.fileName ="+ fileName);
		
		return fileName;
	}
	
	/**
	 * This will set data of current file.
	 * 
	 * @param data
	 */
	public void setData(String[] data) {
		this.data = data;
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setData", "", "", "Method Called.data[] ="+ data);
	}

	/**
	 * This will return data of current monitor.
	 * 
	 * @return data
	 */
	public String[] getdata() {
		
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getdata", "", "", "Method Called.data[] ="+ data);
		
		return data;
	}

	/**
	 * This will set offSet of current monitor
	 * 
	 * @param offSet
	 */
	public void setOffSet(long offSet) {
		
		this.offSet = offSet;
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setOffSet", "", "", "Method Called.Setting offSet ="+ offSet);
	}

	/**
	 * This will return offSet of current monitor.
	 * 
	 * @return offSet
	 */
	public long getOffSet() {
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getOffSet", "", "", "Method Called. Getting OffSet ="+ offSet);
		
		return offSet;
	}

	/**
	 * This will set count of current monitor.
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setCount", "", "", "Method Called.Setting count ="+ count);
	}

	/**
	 * This will return count of current monitor.
	 * 
	 * @return count
	 */
	public int getCount() {
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getCount", "", "", "Method Called.Getting count ="+ count);
		return count;
	}

	/**
	 * This will store int[] fields in fields object variable.
	 * 
	 * @param fields
	 */
	public void setField(int[] fields) {
		this.fields = fields;
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "setField", "", "", "Method Called.field[] ="+ fields);
	}

	/**
	 * This will return int[] fields.
	 * 
	 * @return fields
	 */
	public int[] getField() {
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "getField", "", "", "Method Called.fields[] ="+ fields);
		return fields;
	}
}
