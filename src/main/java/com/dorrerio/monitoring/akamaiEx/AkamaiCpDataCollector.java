/*
 * Reads rows of a code and a JSON array string from a MySQL table over JDBC, and turns the last
 * object of each array into a per-code model of edge requests, origin requests and offload
 * percentage, plus a running "overall" model. All models go into the inherited vectorDataMap. The
 * query string is built only inside createConnection, so parseAndSetData depends on a successful
 * connect having run first; it calls createConnection itself whenever conn is null.
 */
package com.dorrerio.monitoring.akamaiEx;

import com.dorrerio.monitoring.common.Utils;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AkamaiCpDataCollector extends AkamaiDataReader
{
  private String className = "AkamaiCpDataCollector";
  private String query = "";

  @Override
  protected boolean parseAndSetData()
  {
    // Only a null connection triggers a reconnect here; a non-null connection that has gone bad
    // surfaces as an SQLException below and makes this call return false.
    if (conn == null)
    {
      /* Make connection with DB again */
      cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Connection is null, So going to make connection again.");
      if(!createConnection())
        return false;
    }
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      // Clearing drops the previous pass's models, including "overall", so totals are rebuilt from
      // scratch on every call.
      vectorDataMap.clear();
      // Taken before the query runs, so each model's query time covers the query plus all rows
      // handled up to that model.
      long start = System.currentTimeMillis();
      stmt = conn.createStatement();
      
      rs = stmt.executeQuery(query);
      
      while (rs.next())
      {
        // Declared outside the inner try so the catch block can still log which code failed.
        String cpCode = null;
        try
        {
          cpCode = rs.getString(1);
          String jsonResponse = rs.getString(2);
          
          // Any failure in this row is caught by the per-row handler and skips only this row; an
          // empty array makes get(-1) throw, and a non-object element fails the cast.
          JSONArray jsonNotExtractedVector = (JSONArray) new JSONParser().parse(jsonResponse);
          
          /* Use the last Json Object */
          JSONObject lastJsonNotExtractedObject = (JSONObject)jsonNotExtractedVector.get(jsonNotExtractedVector.size() - 1);
          
          // A row missing either count is skipped without touching the per-code or overall totals.
          if(lastJsonNotExtractedObject.get("Edge Requests") == null || lastJsonNotExtractedObject.get("Origin Requests") == null)
          {
            cmonLog.errorLog(className, "parseAndSetData", "", "", "Edge Requests / Origin Requests is null for Response = " + lastJsonNotExtractedObject);
            continue;
          }

          // Going through toString accepts both a JSON number and a numeric string; anything
          // non-numeric throws and skips the row.
          double edgeRequests = Double.parseDouble(lastJsonNotExtractedObject.get("Edge Requests").toString());
          double originRequests = Double.parseDouble(lastJsonNotExtractedObject.get("Origin Requests").toString());
          
          // A zero edge count would make the offload division produce NaN or infinity, so the row
          // is skipped instead.
          if(edgeRequests == 0)
          {
            cmonLog.errorLog(className, "parseAndSetData", "", "", "Edge Request = " + edgeRequests + ", Origin Request = " + originRequests + " So can't calculate offload for CP Code = " + cpCode);
            continue;
          }
          // The map was cleared at the start of this pass, so a model is found only if the same
          // code appeared in an earlier row of this result; its values are then overwritten rather
          // than summed.
          AkamaiCpDataModel model = (AkamaiCpDataModel) vectorDataMap.get(cpCode);
          
          if(model == null)
          {
            model = new AkamaiCpDataModel();
          }
          
          model.setEdgeHits(edgeRequests);
          model.setOriginHits(originRequests);
          model.setOffLoad(getOffloadPercentage(edgeRequests, originRequests));
          model.setQueryTime(System.currentTimeMillis() - start);
          
          cmonLog.debugLog(className, "parseAndSetData", "", "", "DataModel = " + model + ", for CP Code = " + cpCode);

          vectorDataMap.put(cpCode, model);
          
          /* Set values for overall */
          AkamaiCpDataModel overallDataModel = null;
          // The first accepted row seeds "overall" by copying its values; later rows add their
          // hits and recompute offload from the summed totals. Example: rows 100/20 and 300/60
          // give 400/80, so offload is 80, not an average of the two percentages.
          if(vectorDataMap.get("overall") == null)
          {
            overallDataModel = new AkamaiCpDataModel();
            overallDataModel.setEdgeHits(model.getEdgeHits());
            overallDataModel.setOriginHits(model.getOriginHits());
            overallDataModel.setOffLoad(model.getOffLoad());
          }
          else 
          {
            overallDataModel = (AkamaiCpDataModel) vectorDataMap.get("overall");
            overallDataModel.setEdgeHits(model.getEdgeHits() + overallDataModel.getEdgeHits());
            overallDataModel.setOriginHits(model.getOriginHits() + overallDataModel.getOriginHits());
            overallDataModel.setOffLoad(getOffloadPercentage(overallDataModel.getEdgeHits(), overallDataModel.getOriginHits()));
          }
          vectorDataMap.put("overall", overallDataModel);
        }
        catch (Exception e)
        {
          cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured to get/parse Json for CP Code = " + cpCode, e);
        }
      }
      
      /* Set Query Time */
      AkamaiCpDataModel overallDataModel = (AkamaiCpDataModel) vectorDataMap.get("overall");
      if(overallDataModel != null)
        overallDataModel.setQueryTime(System.currentTimeMillis() - start);
    }
    catch (SQLException sqlEx)
    {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Connection failed.", sqlEx);
      return false;
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured.", e);
      return false;
    }
    finally
    {
      try
      {
        // Both handles are closed and nulled whatever path left the try block.
        if(stmt != null)
          stmt.close();
        if(rs != null)
          rs.close();
      }
      catch (SQLException sqlEx)
      {
        cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured to close Statment/ResultSet.", sqlEx);
      }
      stmt = null;
      rs = null;
    }
    return true;
  }
  
  /**
   * Example: 200 edge and 50 origin give (150 / 200) * 100 = 75; an origin count above the edge
   * count yields a negative value.
   */
  private double getOffloadPercentage(double edgeRequests, double originRequests)
  {
    return ((edgeRequests - originRequests) / edgeRequests) * 100;
  }
  
  @Override
  protected boolean createConnection()
  {
    // The URL has the form host:port/database and carries no parameters unless SSL is enabled.
    String connectURL = "jdbc:mysql://" + config.getHostName() + ":" + config.getPort() + "/" + config.getDbName();
    cmonLog.debugLogAlways(className, "createConnection", "", "","Going to make connection with Connection URL = " + connectURL);
    
    try
    {
      if(config.isEnableSSL())
      {
        // The SSL settings start the URL's parameter list with '?'.
        connectURL += "?verifyServerCertificate=true&useSSL=true&requireSSL=true&";
        cmonLog.debugLogAlways(className, "createConnection", "", "","SSL is enabled. Connection URL = " + connectURL);
      }
      long start = System.currentTimeMillis();
      
      Utils.loadDriver("com.mysql.jdbc.Driver");
      conn =  DriverManager.getConnection(connectURL, config.getUserName(), config.getPassword());
      cmonLog.debugLogAlways(className, "createConnection", "", "", "Successfully connected with DB with Connection URL = " + connectURL);
      long end = System.currentTimeMillis();
      long time = end - start;
      cmonLog.debugLogAlways(className, "createConnection", "", "", "Total time taken ["+ time + "ms] to connect to DB." );
      
      // The query is rebuilt only after a successful connect, so a failed connect leaves the
      // earlier query in place.
      query = "Select CP_CODE,JSON_RESPONSE from " + config.getTableName();
      
      // A configured single code takes precedence over the pattern. Both are matched as substrings
      // with % on each side, so code 123 also matches 41234.
      if(config.getCpCode() != null)
      {
        query += " where CP_CODE like '%" + config.getCpCode() + "%';";
      }
      else if(config.getCpCodePattern() != null)
      {
        query += " where CP_CODE like '%" + config.getCpCodePattern() + "%';";
      }
      else
      {
        query += ";";
      }
      cmonLog.debugLogAlways(className, "createConnection", "", "", "DB Query = " + query);
    } 
    catch (ClassNotFoundException e)
    {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Unable to load the driver clas", e);
      return false;
    }
    catch (SQLException e)
    {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Unable to create connection", e);
      return false;
    }
    catch (InstantiationException e)
    {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Unable to instantiate driver class", e);
      return false;
    }
    catch (IllegalAccessException e)
    {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Unable to load the driver class", e);
      return false;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "createConnection", "", "", "Caught Exception in making connection", e);
      return false;
    }
    return true;
  }
}
