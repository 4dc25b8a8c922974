/*
 * Reads per-CP-code Akamai request counters from a MySQL table and turns them into sample data for
 * the monitor. createConnection must succeed first: it opens the JDBC connection and also builds
 * the query and its optional LIKE filter. parseAndSetData calls it itself when the connection is
 * null. It then runs the query, takes the last stats object from each row's JSON array, and stores
 * one AkamaiCpDataModel per CP code plus an "overall" entry in the inherited vectorDataMap, which
 * the base class's generateMetricData later turns into sample lines.
 */
package com.dorrerio.monitoring.akamaiEx;

import com.dorrerio.monitoring.common.Utils;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AkamaiCpDataCollector extends AkamaiDataReader{
	
	private String className = "AkamaiCpDataCollector";
	/**
	 * Built by createConnection, so it stays empty until a connection has succeeded.
	 */
	private String query = "";
	//LIKE pattern bound to the query, null when the query has no filter
	private String cpCodeFilter = null;
	@Override
	protected boolean parseAndSetData() {
		// Connecting is also what builds query and cpCodeFilter, so the query is only run after
		// createConnection has succeeded at least once.
		if(conn == null)
		{
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "parseAndSetData", "", "", "Connection is null, So going to make connection again.");
			if(!createConnection())
				return false;
		}
		
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			// Start time for the whole cycle. Each CP code's query time below is measured from
			// here, so it grows with the row's position rather than timing that row alone.
			long activityStartTime = System.currentTimeMillis();
			st = conn.prepareStatement(query);
			if(cpCodeFilter != null)
				st.setString(1, cpCodeFilter);
			rs = st.executeQuery();
			// Local, so each call starts a new overall total instead of adding to the previous
			// cycle's sums.
			boolean overallSeeded = false;
			
			while(rs.next())
			{
			  String cpCode = null;
			  // Errors inside one row are caught per row. A bad JSON string, a value that is not
			  // an array, or an empty array (no last element) skips only that CP code, and the
			  // loop goes on.
			  try{
				  //Extracting cpcode and json response from resultset of query
				  cpCode = rs.getString(1);
				  String jsonString = rs.getString(2);
				  //Response is a JSON array of stats objects
				  JSONParser parser = new JSONParser();
				  JSONArray jsonArray = (JSONArray) parser.parse(jsonString);
				  
				  //Getting last element
				  JSONObject jsonObject = (JSONObject) jsonArray.get(jsonArray.size()-1);
				  // Rows missing either counter are left out of both their CP code entry and the
				  // overall totals. This method does not remove an entry stored for that code in
				  // an earlier cycle.
				  if(jsonObject.get("Edge Requests") == null || jsonObject.get("Origin Requests") == null){
					  cmonLog.errorLog(className, "parseAndSetData", "", "", "Edge Requests / Origin Requests is null for Response = "+jsonObject);
					  continue;
				  }
                  
				  //Extracting edge requests and origin requests
				  double edgeRequest = Double.parseDouble(jsonObject.get("Edge Requests").toString());
				  double originRequest = Double.parseDouble(jsonObject.get("Origin Requests").toString());
				  // Zero edge requests would divide by zero in getOffloadPercentage, so a zero
				  // edge counter skips the row.
				  if(edgeRequest == 0){
					  cmonLog.errorLog(className, "parseAndSetData", "", "", "Edge Request = "+edgeRequest+", Origin Request = "+originRequest+
							  " So can't calculate offload for CP Code = "+cpCode);
					  continue;
				  }
				  // An existing model for this CP code is reused, so the map keeps one object per
				  // code across cycles.
				  AkamaiCpDataModel dataModel = null;
				  //If existing datamodel object is null then create new, else update
				  if(vectorDataMap.get(cpCode) == null)
					  dataModel = new AkamaiCpDataModel();
				  else
					  dataModel = (AkamaiCpDataModel) vectorDataMap.get(cpCode);
				  
				  dataModel.setEdgeHits(edgeRequest);
				  dataModel.setOriginHits(originRequest);
				  double offload = getOffloadPercentage(edgeRequest, originRequest);
				  dataModel.setOffLoad(offload);
				  dataModel.setQueryTime(System.currentTimeMillis()-activityStartTime);
				  
				  if(cmonLog.debugLevel >= CmonLog.INFO)
					  cmonLog.debugLog(className, "parseAndSetData", "", "", "DataModel = "+dataModel+", for CP Code = "+cpCode);
				  
				  vectorDataMap.put(cpCode, dataModel);
				  
				  AkamaiCpDataModel ovarallDataModel = null;
				  // For the first valid CP code of a cycle, the overall entry is seeded from its values. After that
				  // the counts are summed and offload is recomputed from the sums, not averaged.
				  if(!overallSeeded){
					  overallSeeded = true;
					  ovarallDataModel = new AkamaiCpDataModel();
					  ovarallDataModel.setEdgeHits(dataModel.getEdgeHits());
					  ovarallDataModel.setOriginHits(dataModel.getOriginHits());
					  ovarallDataModel.setOffLoad(dataModel.getOffLoad());
				  }else{
					  // Later rows read the overall entry put in the map on an earlier row of this
					  // same cycle and add their counts to it. For example, rows of 200/50 and
					  // 100/10 give 300 edge and 60 origin, so offload is (300-60)/300*100 = 80.0,
					  // not 82.5, the average of 75.0 and 90.0.
					  ovarallDataModel = (AkamaiCpDataModel) vectorDataMap.get("overall");
					  ovarallDataModel.setEdgeHits(dataModel.getEdgeHits()+ovarallDataModel.getEdgeHits());
					  ovarallDataModel.setOriginHits(dataModel.getOriginHits()+ovarallDataModel.getOriginHits());
					  ovarallDataModel.setOffLoad(getOffloadPercentage(ovarallDataModel.getEdgeHits(), ovarallDataModel.getOriginHits()));
				  }
				  
				  vectorDataMap.put("overall", ovarallDataModel);
			  }catch(Exception e){
				  cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured to get/parse Json for CP Code = "+cpCode, e);
			  }
			}
			
			//updating overall Query time in vectorDataMap
			AkamaiCpDataModel ovarallDataModel = (AkamaiCpDataModel) vectorDataMap.get("overall");
			// This method does not clear the map. If no row was valid in this cycle, an overall
			// entry left from an earlier cycle, if any, still gets this cycle's query time.
			if(ovarallDataModel != null)
			 ovarallDataModel.setQueryTime(System.currentTimeMillis()-activityStartTime);
		}catch (SQLException e) {
			cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Connection failed.",e);
			return false;
		}catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured.",e);
			return false;
		}finally{
			try {
				if(st != null)
					st.close();
				if(rs != null)
					rs.close();
			} catch (SQLException e) {
				cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured to close Statment/ResultSet.",e);
			}
			st = null;
			rs = null;
		}
		return true;
	}
	
	/**
	 * Offload is the share of edge requests not sent on to origin, as a percentage. Edge 200 and
	 * origin 50 give (200-50)/200*100 = 75.0. Callers keep edgeRequest non-zero, and an origin
	 * count above the edge count gives a negative value.
	 */
	private double getOffloadPercentage(double edgeRequest,double originRequest)
	{
	  double offload = ((edgeRequest - originRequest) / edgeRequest ) * 100.00d; 
	  return offload;
	}

	@Override
	protected boolean createConnection() {
		//create connection url for sql
		String url = "jdbc:mysql://"+config.getHostName()+":"+config.getPort()+"/"+config.getDbName();
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, "createConnection", "", "", "Going to make connection with Connection URL = "+url);
		try{
			// With SSL enabled, parameters that require SSL and verify the server certificate are
			// appended to the URL.
			if(config.isEnableSSL())
			{
				//adding SSL url property if SSL is enable
				url += "?verifyServerCertificate=true&useSSL=true&requireSSL=true&";
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "createConnection", "", "", "SSL is enabled. Connection URL = "+url);
			}
			
			long startTime = System.currentTimeMillis();
			
			//load driver
			Utils.loadDriver("com.mysql.jdbc.Driver");
			
			//making connection with sql
			conn = DriverManager.getConnection(url, config.getUserName(),config.getPassword()); 
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "createConnection", "", "", "Successfully connected with DB with Connection URL = "+url);
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "createConnection", "", "", "Total time taken ["+(System.currentTimeMillis()-startTime)+"ms] to connect to DB.");

			//create query
			query = "Select CP_CODE,JSON_RESPONSE from "+config.getTableName();
			// Reset each time the query is rebuilt, so cpCodeFilter is non-null exactly when the
			// query has a placeholder for parseAndSetData to bind.
			cpCodeFilter = null;
			// A configured CP code takes precedence over the pattern. Either one is wrapped in %
			// wildcards, so "123" matches any code containing it, such as "51234".
			if(config.getCpCode() != null)
			{
				query += " where CP_CODE like ?;";
				cpCodeFilter = "%"+config.getCpCode()+"%";
			}
			else if(config.getCpCodePattern() != null)
	    	{
				query += " where CP_CODE like ?;";
				cpCodeFilter = "%"+config.getCpCodePattern()+"%";
	    	}
			else
				query += ";";
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "createConnection", "", "", "DB Query = "+query);
			
		}catch(ClassNotFoundException e){
			// Every failure path returns false. When parseAndSetData was reconnecting, that makes
			// it return false without running a query.
			cmonLog.stackTraceLog(className, "createConnection", "", "" , "Unable to load the driver clas",e);
			return false;
		}catch(SQLException e){
			cmonLog.stackTraceLog(className, "createConnection", "", "" , "Unable to create connection",e);
			return false;
		}catch(InstantiationException e){
			cmonLog.stackTraceLog(className, "createConnection", "", "" , "Unable to instantiate driver class",e);
			return false;
		}catch(IllegalAccessException e){
			cmonLog.stackTraceLog(className, "createConnection", "", "" , "Unable to load the driver class",e);
			return false;
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "createConnection", "", "" , "Caught Exception in making connection",e);
			return false;
		}
		
		return true;
	}
}
