/*
 * Runs the configured wait-statistics queries against SQL Server and turns each result row into a
 * data model keyed by a vector name. setAndExecuteQuery walks every query set, runs any run-once
 * query, and picks one version-specific query per set, saving its index so later calls skip the
 * search. It then calls parseAndSetData, which converts each column by its configured type into
 * strings in the row model and files the model under the server name joined with the chosen vector
 * columns. When a previous map exists, the per-interval rate of value 4 is stored at index 8. Both
 * methods share currVecMap, rebuilt on every setAndExecuteQuery call.
 */
package com.dorrerio.monitoring.db.mssql;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

public class MSSqlWaitStatsDataReader extends MSSqlDataReader 
{
   /**
    * Passed as the source name in every log call made here.
    */
   private String className = "MSSqlWaitStatsDataReader";
   
   /**
    * Returns false as soon as any query set fails, so later query sets in the same call are not
    * run; true only when every set ran or was skipped without error.
    */
   @Override
   public boolean setAndExecuteQuery()
   {
      if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLogAlways(className, "setAndExecuteQuery", "", "", "Method Called.");
      
      try
      {
        // A fresh map on each call keeps vectors from the previous run out of this one; every
        // query set in this call adds to the same map.
        currVecMap = new HashMap<String, MSSqlDataModel>();
        
         for(MSSqlQueryConfiguration qInfo: mssqlConfig.getQueryConfig())
         {
            ArrayList<MSSQLVersionInfo> qList = qInfo.getVerionWiseQueryInfo();     // Version Wise Query
            ArrayList<MSSQLMetricMetaData> metricMetaDataList = qInfo.getMetricMetaDataList();  // Metadata is Query Set wise
            
            MSSQLVersionInfo  vInfo = null;
            String query = null;
            // Read once before the loop, so a saved index chosen during this pass does not change
            // how the rest of this pass behaves.
            boolean isIndexChosen = qInfo.getQueryExecIndex() != nan;
           
            for(int i = 0; i < qList.size(); i++)
            {
               vInfo = qList.get(i);
              
               // Queries are kept URL-encoded in the configuration and decoded on every use.
               query = URLDecoder.decode(vInfo.getQuery(), "UTF-8");

               if(vInfo.getExecuteOnce())
               {
                  boolean status = executeQueryOnce(query, metricMetaDataList);
                  // Clearing the flag makes the run-once query run only on the first call; a
                  // failed run still clears it.
                  vInfo.setExecuteOnce(false);  // So that from next time this query not be executed.

                  if(! status)
                  {
                     cmonLog.errorLog(className, "setAndExecuteQuery", "", "", "Error in getting server name." );
                     return false;
                  }
               }
               else
               {
            	   /* Find the execution index of the query:
            	   	  check whether the query is for this version or for all versions
            	   	  */
            	   if((query.indexOf("servername") <= -1))
            	   {
	                   if(!isIndexChosen)
	                   {
	                	    // Both bounds must be numeric and hold the server version; a
	                	    // non-numeric bound throws and ends the call through the outer catch.
	                	    // Example: entries default, 11-13, 14-16 with version 15 give index 0
	                	    // at i=0, leave it at i=1, then set 2 at i=2 and stop.
	                	    if((mssqlProperty.getSqlServerVersion() != nan) && !vInfo.getMinVersion().equals("default") && !vInfo.getMaxVersion().equals("default") && 
	        					 mssqlProperty.getSqlServerVersion() >= Integer.valueOf(vInfo.getMinVersion()) && mssqlProperty.getSqlServerVersion() <= Integer.valueOf(vInfo.getMaxVersion()))
	                	    {
			                    qInfo.setQueryExecIndex(i);      // save query exec index which can be used for next iteration
			                    break;
	                	    }
	                	    // The first other entry is kept, and used when no later range holds the version.
	                	    else if(qInfo.getQueryExecIndex() == nan)
	                	    	qInfo.setQueryExecIndex(i);      // save query exec index which can be used for next iteration
	                   }
	                   else
	                   {
	                	   // An index saved by an earlier call makes the search unnecessary, so
	                	   // the loop stops at the first query without "servername".
	                	   break;
	                   }
            	   }
               }
            }

            // Execute the query at the saved index
            if((query.indexOf("servername") <= -1) && qInfo.getQueryExecIndex() != nan)
            {
            	// The "servername" test above uses the last decoded query, so this runs only when
            	// the loop ended on or broke at a query without "servername".
            	vInfo = qList.get(qInfo.getQueryExecIndex());
            	query = URLDecoder.decode(vInfo.getQuery(), "UTF-8");
            	// reader is read right after this call; if it is still null, nothing is parsed and
            	// the call fails.
            	executeQuery(query, null, null); 

               try 
               {
                  if(reader == null)
                     return false;

                  if(!parseAndSetData(reader, metricMetaDataList))
                     return false;
               } 
               catch (Exception e) 
               {
                  cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in parsing query data for statstype -" + mssqlProperty.getStatsType() + "], Exception - ", e);
                  return false;
               } 
               finally
               {
                  // Closing here, per query set, keeps one set's result set and statement from
                  // leaking into the next.
                  if((reader != null))
                     closeResultSet();

                  if((command != null))     
                     closePreparedStatement();
               }
            }
         }
         return true;
      }
      catch (Exception e) 
      {
         // Also reached on decode errors and non-numeric version bounds; the finally below still
         // closes any open result set and statement.
         cmonLog.stackTraceLog(className, "setAndExecuteQuery", "", "", "Error in executing Query, Exception - ", e);
         return false;
      }
      finally
      {
         if((reader != null))
            closeResultSet();

         if((command != null))     
            closePreparedStatement();
      }
   }
   
   /**
    * Builds one model per row, converting each configured metric by its data type, and returns
    * false on the first failing column or vector. Rows handled before a failure stay in
    * currVecMap.
    */
   public boolean parseAndSetData(ResultSet rs, ArrayList<MSSQLMetricMetaData> metricList)
   {
      if(cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Method Called. Metric List size - " + metricList.size());

      try 
      {
         MSSQLMetricMetaData mData;
         String dStr = null;
         String str = null;
         MSSqlDataModel vMetaData = null;
         
         while (rs.next())
         {
            // A new model per row, so no value carries over from the previous row.
            vMetaData = new MSSqlDataModel(mssqlProperty.getStatsType(), metricList, serverMetricList, cmonLog);
            for (MSSQLMetricMetaData aMetricList : metricList) 
            {
               mData = aMetricList;
               
               try 
               {
                  // A column ID of -1 means the metric has no column in this query and always gets
                  // its alternate value.
                  if(mData.getColumnID() != -1)
                  {
                     if (mData.getDataType().equalsIgnoreCase("boolean")) 
                     {
                        // getBoolean returns false for SQL NULL, so a null boolean is stored as
                        // "0", not as the alternate value.
                        if(rs.getBoolean(mData.getColumnID()))
                           vMetaData.setDataMap(mData.getDesinationID(),"1");
                        else
                           vMetaData.setDataMap(mData.getDesinationID(),"0");
                     }
                     else if(mData.getDataType().equalsIgnoreCase("smallInt")) 
                     {
                        dStr = String.valueOf(rs.getShort(mData.getColumnID()));
                        // wasNull must be checked right after the read it refers to;
                        // String.valueOf alone would not reveal a null.
                        if (!rs.wasNull())
                           vMetaData.setDataMap(mData.getDesinationID(),dStr);
                        else 
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());

                        dStr = null;
                     }
                     else if(mData.getDataType().equalsIgnoreCase("decimal")) 
                     {
                        dStr = String.valueOf(rs.getBigDecimal(mData.getColumnID()));
                        if (!rs.wasNull())
                           vMetaData.setDataMap(mData.getDesinationID(),dStr);
                        else 
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());

                        dStr = null;
                     }
                     else if(mData.getDataType().equalsIgnoreCase("guid")) 
                     {
                        dStr = rs.getString(mData.getColumnID());
                        if(dStr == null)
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());
                        else
                           vMetaData.setDataMap(mData.getDesinationID(), String.valueOf(rs.getString(mData.getColumnID())));

                        dStr = null;
                     }
                     else if (mData.getDataType().equalsIgnoreCase("byte")) 
                     {
                        // No null check here: getByte returns 0 for SQL NULL, so a null byte is
                        // stored as "0".
                        vMetaData.setDataMap(mData.getDesinationID(), String.valueOf(rs.getByte(mData.getColumnID())));
                     }
                     else if (mData.getDataType().equalsIgnoreCase("float")) 
                     {
                        dStr = String.valueOf(rs.getFloat(mData.getColumnID()));
                        if (!rs.wasNull())
                           vMetaData.setDataMap(mData.getDesinationID(),dStr);
                        else 
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());

                        dStr = null;
                     } 
                     else if (mData.getDataType().equalsIgnoreCase("int")) 
                     {
                        dStr = String.valueOf(rs.getInt(mData.getColumnID()));
                        if (!rs.wasNull())
                           vMetaData.setDataMap(mData.getDesinationID(),dStr);
                        else 
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());

                        dStr = null;
                     } 
                     else if (mData.getDataType().equalsIgnoreCase("bigint")) 
                     {
                        dStr = String.valueOf(rs.getLong(mData.getColumnID()));
                        if (!rs.wasNull())
                           vMetaData.setDataMap(mData.getDesinationID(),dStr);
                        else 
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());

                        dStr = null;
                     }
                     else if (mData.getDataType().equalsIgnoreCase("double")) {

                        dStr = String.valueOf(rs.getDouble(mData.getColumnID()));
                        if (!rs.wasNull())
                           vMetaData.setDataMap(mData.getDesinationID(),dStr);
                        else 
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());

                        dStr = null;
                     } 
                     else if (mData.getDataType().equalsIgnoreCase("dateTimeZone")) 
                     {
                        // A non-null value is stored in Timestamp.toString form, e.g. "2020-01-02
                        // 03:04:05.0".
                        if(rs.getTimestamp(mData.getColumnID()) == null)
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());
                        else
                           vMetaData.setDataMap(mData.getDesinationID(), String.valueOf(rs.getTimestamp(mData.getColumnID())));
                     }
                     else if (mData.getDataType().equalsIgnoreCase("dateOffset")) 
                     {
                        if(rs.getTimestamp(mData.getColumnID()) == null)
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());
                        else
                           vMetaData.setDataMap(mData.getDesinationID(), String.valueOf(rs.getTimestamp(mData.getColumnID())));
                     } 
                     else if (mData.getDataType().equalsIgnoreCase("date")) 
                     {
                        if(rs.getTimestamp(mData.getColumnID()) == null)
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());
                        else
                           vMetaData.setDataMap(mData.getDesinationID(), String.valueOf(rs.getTimestamp(mData.getColumnID())));
                     }
                     else if(mData.getDataType().equalsIgnoreCase("varbinary"))
                     {
                        dStr = rs.getString(mData.getColumnID());
                        if(dStr == null)
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());
                        else
                           vMetaData.setDataMap(mData.getDesinationID(), String.valueOf(rs.getString(mData.getColumnID())));

                        dStr = null;
                     }
                     else if (mData.getDataType().equalsIgnoreCase("String")) 
                     {
                        str = rs.getString(mData.getColumnID());
                        // An empty string counts as missing and gets the alternate value.
                        if (str == null || str.length() <= 0) 
                        {
                           vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());
                        } 
                        else 
                        {
                           if(mData.getReplaceBy().size() > 0)
                           {
                              ArrayList<String> ary = mData.getReplaceBy();
                              for(int i = 0; i < ary.size(); i++)
                              {
                                 // each entry is URL encoded in the form "from:to"
                                 String[] repString = URLDecoder.decode(ary.get(i), "UTF-8").split(":", -1);
                                 // The -1 limit keeps an empty replacement, so "abc:" removes
                                 // "abc"; "a:b:c" replaces "a" with "b" only. An entry without ":"
                                 // throws and fails the parse.
                                 str = str.replace(repString[0], repString[1]);
                              }
                           }
                           
                           if(mData.getMaxSize() > 0)
                           {
                              if(mData.getDescription().equalsIgnoreCase("query") && mssqlProperty.getQuerySize() > 0)
                              {
                                 // This changes the shared metadata object, so the new limit stays
                                 // for every later row and call.
                                 mData.setMaxSize(mssqlProperty.getQuerySize());
                              }
                              
                              // Example: with a limit of 10, a 25-character text becomes its first
                              // 10 characters followed by "....Partial Data".
                              if(str.length() > mData.getMaxSize())
                                 str = str.substring(0, mData.getMaxSize()) + "....Partial Data";
                           }
                           
                           // Encoding happens after truncation, so the stored text can be longer
                           // than the limit.
                           if(mData.getEncodeStatus())
                              str = URLEncoder.encode(str, "UTF-8");

                           vMetaData.setDataMap(mData.getDesinationID(), str);
                        }
                        str = null;
                     }
                  }
                  else
                  {
                     // An unknown data type matches no branch and leaves the destination unset,
                     // unlike this branch.
                     vMetaData.setDataMap(mData.getDesinationID(), mData.getAlternateVal());
                  }
               }
               catch (Exception e) 
               {
                  // One bad column ends the whole parse, including the rows still unread.
                  cmonLog.stackTraceLog(className, "parseQueryOutput", "", "", "Error in forming vector  = ", e);
                  return false;
               }
            }
            
            // Every row model also carries the server name at the server destination ID.
            vMetaData.setDataMap(mssqlProperty.getServerDestID(), mssqlProperty.getServerName());
            
            //Forming vectors
            ArrayList<String> vectorList = mssqlConfig.getVectorNameList();
            try
            {
               // Example: server "S1" and one vector column holding "LCK M X" give "S1" +
               // vectorSeperater + "LCK_M_X" after trimming; with no vector columns, only "S1"
               // remains.
               String vName = mssqlProperty.getServerName() + vectorSeperater;
               for(String vector : vectorList)
               {
                  // Vector list entries must be numeric data indexes; null values are skipped and
                  // add no separator.
                  String dataV = vMetaData.getDataByIndex(Integer.valueOf(vector));

                  if(dataV != null)
                  {
                     //replacing space by "_"
                     dataV = dataV.replace(" ", "_");
                     
                     vName = vName + dataV + vectorSeperater;
                  }
               }

               // remove the trailing separator
               vName = vName.substring(0, vName.lastIndexOf(vectorSeperater));

               if(vName != null)
               {
                  // Rows that build the same vector name overwrite each other; the last row wins.
                  currVecMap.put(vName, vMetaData);
               }

               if(cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Vector - " + vName + ", Data - " + vMetaData.dataMap);
               
            } 
            catch (Exception e) 
            {
               cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing and setting data - ", e);
               return false;
            }
         
         }
         
         /*For Wait type delta = (current - previous) / interval*/
         if(prevVecMap != null)
         {
           
           // Only vectors present in both maps get a rate; new vectors have no value at index 8.
           Iterator iterator = currVecMap.keySet().iterator();

           String vetor = null;
           
           MSSqlDataModel prevDataModel = null;
           MSSqlDataModel currDataModel = null;
           double prevValue = 0;
           while(iterator.hasNext()) 
            {
              vetor = (String)iterator.next();
              
              prevDataModel = prevVecMap.get(vetor);
              if(prevDataModel != null)
              {
                prevValue =  Double.valueOf(prevDataModel.getDataByIndex(4));
               
                //getting data model from current map
               currDataModel =  currVecMap.get(vetor);
               // Example: previous 1200, current 1500 and interval 60 store "5.0" at index 8.
               currDataModel.setDataMap(8, String.valueOf((Double.valueOf(currDataModel.getDataByIndex(4)) - prevValue)/mssqlProperty.getInterval()));
              }
            }
           
         }
      } 
      catch (Exception e) 
      {
         cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Error in parsing Query Data - ", e);
         return false;
      }
      return true;
   }
}
