package com.dorrerio.monitoring.akamaiEx;

import com.dorrerio.monitoring.common.Model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public abstract class AkamaiDataReader {
	private String className = "AkamaiDataReader";
	protected CmonLog cmonLog;
	//Store Map with each vector and its corresponding data
	//Map <Vector Name => Data>
	protected HashMap<String,Model> vectorDataMap = new HashMap<String,Model>();
	
	/**
	 * Next sequence number for a newly seen vector. It only grows, so numbers are never reused.
	 */
	protected long vecSeqCount = 0;         //This variable keep track of each vector in table. Its unique.
  //Map <String,Long> - String => Vector Name, Long => Num of Vector.
	protected HashMap<String,Long> vecSeqMap = new HashMap<String,Long>();
	
	protected AkamaiConfiguration config;
	protected Connection conn;
	protected cm_akamai_cp_stats monObj;
	protected CmonUtils cmonUtils;
	
	
	/**
	 * Sets the logger, configuration, monitor object and utilities used by this reader.
	 */
	public void initialize(CmonLog cmonLog,AkamaiConfiguration config,cm_akamai_cp_stats monObj,CmonUtils cmonUtils)
	{
		this.cmonLog = cmonLog;
		this.config = config;
		this.monObj = monObj;
		this.cmonUtils = cmonUtils;
	}
	
	/**
	 * Parsing and getting counters data and set in to vectorDataMap.
	 * @return false on failure
	 */
	protected abstract boolean parseAndSetData();
	
	/**
	 * Making connection with db
	 * @return false on failure
	 */
	protected abstract boolean createConnection();
	
	/**
	 * Closes the db connection if it is open.
	 */
	public void closeConnection(){
		// Clearing conn makes the next parseAndSetData reconnect. If close throws, conn keeps its
		// old value.
		try {
			if(conn != null && !conn.isClosed())
				conn.close();
			conn = null;
		} catch (SQLException e) {
			cmonLog.stackTraceLog(className, "closeConnection", "", "", "Exception occured to close connection.",e);
		}
	}
	
	/**
	 * Builds the sample lines for all vectors, followed by delete vector messages if any.
	 * @return list of sample lines, or null on failure
	 */
	public ArrayList<String> generateMetricData() {
		
		try{
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className,"generateMetricData", "", "", "Vector Data Map = " + vectorDataMap);
			
			/* Create the a list of data string for sampling and store it. Before returning we remove illegal characters and replace it with some character
			 */
			HashMap<String,String> uniqueVecList = new HashMap<String,String>(); // To maintain the count of check for existance of vectors with same name
	    Iterator<Map.Entry<String,Model>> itr1 = vectorDataMap.entrySet().iterator();
	    ArrayList<String> generatedDataList =  new ArrayList<>();
	    
	    while (itr1.hasNext()) 
	    {
	      Map.Entry<String, Model> entry = itr1.next();
	      
	      String vector = entry.getKey();
	      
	      // Line breaks and tabs are stripped before symbol replacement, because each sample is
	      // one newline-terminated line.
	      if((vector.contains("\n"))||(vector.contains("\n\r"))||(vector.contains("\r\n"))||(vector.contains("\t"))){
	        vector = vector.replace("\r\n","").replace("\n\r","").replace("\n","").replace("\t","");
	      }
	      vector = cmonUtils.getReplacedCharString(vector, config.getVectorReplaceSymbols());
	      Model dataModel = entry.getValue();
	      
	      // The "custom_monitor" vector (case-insensitive) gets no prefix and no sequence number,
	      // only its values.
	      if(!vector.equalsIgnoreCase("custom_monitor")){
	        if((config.getVectorPrefix() != null) && (!config.getVectorPrefix().equals("")))
	          vector = config.getVectorPrefix() + config.getVectorSeperator() +vector;
	        
	        // Collects the vectors present in this sample. Its keys are passed with vecSeqMap so
	        // vectors absent from this sample can be reported for deletion.
	        if(uniqueVecList.get(vector)==null)
	          uniqueVecList.put(vector, "");
	        
	        // The first time a vector is seen it emits "id:name|values", and later samples send
	        // only "id|values". For example, cp1 goes out first as "0:cp1|..." and then as
	        // "0|...".
	        if(vecSeqMap.get(vector) == null)
	        {
	          vecSeqMap.put(vector,vecSeqCount++);
	          generatedDataList.add(vecSeqMap.get(vector)+":"+vector+"|"+dataModel.printResult());
	          
	        }else{
	          generatedDataList.add(vecSeqMap.get(vector)+"|"+dataModel.printResult());
	          
	        }
	      }else{
	        generatedDataList.add(dataModel.printResult());
	      }
	    }
	    ArrayList<String> deletedCustomMonitorDataList = monObj.getDeleteVectorsFromSample(vecSeqMap, uniqueVecList.keySet(), 4);

	    //Send delete msg for vectors which are no longer present in this sample
	    if(deletedCustomMonitorDataList != null)
	    {
	      if (cmonLog.debugLevel >= CmonLog.INFO)
	        cmonLog.debugLog(className, "generateMetricData", "", "", "Sending delete vector messsage for " + deletedCustomMonitorDataList);
	      
	      generatedDataList.addAll(deletedCustomMonitorDataList);
	    }
	    return generatedDataList;
		}catch(Exception e){
			// Any failure returns null rather than a partial list.
			cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception occured.",e);
			return null;
		}
  }
}
