/*
 * Abstract base for database monitors: it keeps one JDBC connection per instance and reuses it
 * across queries, opening it lazily in createConnection with credentials, optional TLS properties
 * and, when configured, an access token from a service-account JSON file or a token file.
 * Subclasses implement setAndExecuteQuery and build on executeQuery, which leaves an open
 * ResultSet in the shared reader and command fields for the caller to read and then close.
 * executeQueryOnce reads the server version and name into configProp, and getParametrizedQuery
 * turns time placeholders into "?" and fills paramList for executeQuery to bind. The connection
 * stays open until closeConnection or closeResources runs, or until a SQL failure or a failed
 * connect closes it.
 */
package com.dorrerio.monitoring.db.monitors;

import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public abstract class DBQueryExecutor
{
	private String className = "DBQueryExecutor";

	protected CmonLog cmonLog = null;
	private CmonUtils cmonUtils; 
	protected DBMonProperty configProp = null;
	protected DBConfiguration dbConfig = null;
	protected cm_db_monitor_stats dbMonObj;
	/**
	 * Overwritten by initialize with whatever separator it is given, so ">" only holds if
	 * initialize is never called.
	 */
	protected String vectorSeperater = ">";
	protected int queryExecuteIndex = -1;
	/**
	 * Only createConnection opens this and only closeConnection resets it to null, so every query
	 * run through this instance shares one connection.
	 */
	private Connection conn = null;
	/**
	 * command and reader hold the statement and result of the latest query; each executeQuery
	 * overwrites them, so a caller finishes and closes the previous result before running another
	 * query.
	 */
	protected PreparedStatement command = null;
	protected ResultSet reader = null;
	protected ResultSetMetaData resultSetMetaData = null;

	protected HashMap<String, DBDataModel> currVecMap = null;
	protected HashMap<String, DBDataModel> prevVecMap = null;	
	protected ArrayList<DBMetricInfo> metricList = null;

	private long seqID = -1;
	/**
	 * Maps each vector name to a sequence id handed out by updateSeqIDMap.
	 */
	private HashMap<String, Long>seqnIDMap = new HashMap();
	protected String realTimeQueryOutput = null;
	protected boolean isRealTime = false;
	protected boolean isFirstTime = true;	
	/**
	 * Last failure text, set by createConnection and executeQuery; nothing in this class resets it
	 * on success.
	 */
	protected String errMsg = "";
	protected int deriveDataCount = 0;
	
	/**
	 * Static, so one script engine is shared by every monitor instance.
	 */
	protected static ScriptEngineManager mgr = new ScriptEngineManager();
	protected static ScriptEngine engine = mgr.getEngineByName("JavaScript");
	
	private TokenDto TokenDTOObj = new TokenDto();
	/**
	 * Values bound in order to the "?" markers by executeQuery; getParametrizedQuery appends to it
	 * and nothing here clears it.
	 */
	protected ArrayList<Object> paramList = new ArrayList<Object>();


	public abstract int setAndExecuteQuery();

	/**
	 * Must run before any other method, because nearly all of them dereference cmonLog and
	 * configProp.
	 */
	public void initialize(CmonLog cmonLog, DBMonProperty configProp, boolean flag, DBConfiguration dbConfig, String vectorSeperater, boolean isRealTime, CmonUtils cmonUtils)
	{
		this.cmonLog = cmonLog;
		this.configProp = configProp;
		this.dbConfig = dbConfig;
		this.vectorSeperater = vectorSeperater;
		this.isRealTime = isRealTime;
		this.cmonUtils = cmonUtils;
	}
	
	public String getRealTimeQueryOutput() {
		return realTimeQueryOutput;
	}

	public void setRealTimeQueryOutput(String realTimeQueryOutput) {
		this.realTimeQueryOutput = realTimeQueryOutput;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made by the caller are seen here.
	 */
	public HashMap<String,Long> getSeqIDMap() 
	{
		return seqnIDMap;
	}
	
	/**
	 * The first time a name is seen it gets seqID plus one, so names get ids 0, 1, 2 in first-seen
	 * order; a repeated name keeps its id.
	 */
	protected void updateSeqIDMap(String vectorName) 
	{
		if (seqnIDMap.get(vectorName) == null) 
		{
			++seqID;
			seqnIDMap.put(vectorName, seqID);
		}
	}	

	public HashMap<String, DBDataModel> getCurrVecMap() {
		return currVecMap;
	}

	public void setCurrVecMap(HashMap<String, DBDataModel> currVecMap) {
		this.currVecMap = currVecMap;
	}

	public HashMap<String, DBDataModel> getPrevVecMap() {
		return prevVecMap;
	}

	public void setPrevVecMap(HashMap<String, DBDataModel> prevVecMap) {
		this.prevVecMap = prevVecMap;
	}
	
	/**
	 * Worked example: "10.5.23" gives 10, then 10*10000+5 = 100005, then 100005*10000+23 =
	 * 1000050023 at the end, and one pad step for the missing fourth part gives 10000500230000.
	 */
	protected long fmtVersion(String version)
	{
		String methodName = "fmtVersion";
		
		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. Version - " + version);

		try 
		{
			StringBuilder sb = new StringBuilder();
			char[] arrversion = version.toCharArray();
			int dotCounter =0;
			// Each dot-separated part takes four decimal places and missing parts count as 0, so
			// that versions compare part by part (13 is above 9.6, 10.5.23 above 10.2).
			long formatted = 0;

			for(int i=0;i<arrversion.length;i++) 
			{
				// A suffix such as "-beta" or "/x" ends parsing, so "13.2-beta" is read as 13.2.
				if(arrversion[i]== '-' || arrversion[i] == '/')
				{
					break;
				}
				else if(arrversion[i] == '.')
				{
					formatted = formatted * 10000 + Long.parseLong(sb.toString());
					sb.setLength(0);
					dotCounter++;
				}
				else
				{
					sb.append(arrversion[i]);
				
					// Once three dots have passed, only one more character is taken, so the fourth
					// part keeps a single digit.
					if(dotCounter == 3)
						break;
				}
			}

			formatted = formatted * 10000 + Long.parseLong(sb.toString());
			// Pads to four parts so that versions with fewer parts still line up by place.
			for(; dotCounter < 3; dotCounter++)
				formatted = formatted * 10000;
			return formatted;
		}
		catch (Exception ex) 
		{
			cmonLog.errorLog(className, methodName, "", "",  "Exception - " + ex);
			// Any part that is not a plain number, including an empty string, makes parseLong
			// throw and lands here.
			return -123456789; //return this if value is null
		}
	}
	
	/**
	 * clear() empties the existing map in place, so any reference obtained through getCurrVecMap
	 * sees it empty too.
	 */
	public void clearCurVecMap()
	{
		String methodName = "clear";
		cmonLog.debugLog(className, methodName, "", "", "Method Called for statstype [" + configProp.getStatsType() + "].");

		try
		{
			if(currVecMap != null)
				currVecMap.clear();	
		}
		catch (Exception ex) 
		{
			cmonLog.errorLog(className, methodName, "", "",  "Error in clear map - " + ex.getMessage());
		}
	}
	
	/**
	 * Returns true when a usable connection exists afterwards; on any failure it sets errMsg,
	 * closes the connection and returns false.
	 */
	public boolean createConnection()
	{
		String methodName = "createConnection";
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "",  "Method Called for statstype - " + configProp.getStatsType());

		DBConnectionConfig connectionConfig = null;

		try
		{
			// An open connection is reused as is; a new one is built only when none exists or the
			// old one is closed.
			if (conn == null || conn.isClosed())
			{
				// Dropped first so that a closed connection object is not kept if the setup below
				// fails.
				conn = null;
				Properties prop = new Properties();
				
				// The authentication type is parsed as an int key; a non-numeric value throws and
				// is handled by the catch below.
				connectionConfig = (DBConnectionConfig) dbConfig.getConnUrlMap().get(Integer.parseInt(configProp.getAuthenticationType()));
				if(connectionConfig == null)
				{
					cmonLog.errorLog(className, methodName, "", "", "Error in getting connection info object");
					return false;
				}
				
				configProp.setDatabaseUrl(connectionConfig.getConnUrl());
				
				// The service-account JSON path takes precedence over the token file path; if
				// neither is set, no token step runs.
				if(configProp.getSAJsonFilePath() != null && !configProp.getSAJsonFilePath().equals(""))
				{
					if(!generateToken())
					{
						return false;
					}
				}
				else if(configProp.getSATokenFilePath() != null && !configProp.getSATokenFilePath().equals(""))
				{
					if(!readTokenFromFile())
					{	
						return false;
					}
				}
				
				// Read only after the token step, so any token stored on configProp is already in
				// place when the URL is fetched.
				String connStr = configProp.getDatabaseURL(cmonLog);				

				Class.forName(connectionConfig.getDriver());

				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLogAlways(className, methodName, "", "", "Going to establish connection statstype - " + configProp.getStatsType() + ", Connection String - " + connStr + ", username - " + configProp.getUserName());

				// Decrypted here even when it ends up unused because the username is blank.
				String password = configProp.isPasswordEncrypted() ? cmonUtils.decryptText(configProp.getPassword()) : configProp.getPassword();

				// User and password go into the properties only when both are non-empty.
				if(configProp.getUserName() != null && !configProp.getUserName().equals("") && configProp.getPassword() != null && !configProp.getPassword().equals(""))
				{
					prop.setProperty("user", configProp.getUserName());
					prop.setProperty("password", password);
				}


				// TLS settings are added only when both a truststore and its password are set.
				if(configProp.getTrustStore() != null && !configProp.getTrustStore().equals("") && configProp.getTrustStorePassword() != null && !configProp.getTrustStorePassword().equals(""))
				{
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLog(className, "connect", "", "", "Setting username = " + configProp.getUserName() + " and SSL type= " + configProp.getSslType());

					prop.setProperty("javax.net.ssl.trustStoreType", configProp.getSslType());

					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLog(className, "connect", "", "", "Truststore and truststore password is not null so setting truststore = " + configProp.getTrustStore());

					if(configProp.isPasswordEncrypted())
						prop.setProperty("javax.net.ssl.trustStorePassword", cmonUtils.decryptText(configProp.getTrustStorePassword()));
					else
						prop.setProperty("javax.net.ssl.trustStorePassword", configProp.getTrustStorePassword());

					// The keystore is only considered inside the truststore branch, so a keystore
					// without a truststore is ignored.
					if(configProp.getKeystore() != null && !configProp.getKeystore().equals("") && configProp.getKeystorePassword() != null && !configProp.getKeystorePassword().equals(""))
					{
						if(cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLog(className, "connect", "", "", "keystore and keystore password is not null so setting keystore = " + configProp.getKeystore());

						prop.setProperty("javax.net.ssl.keyStoreType", configProp.getSslType());
						prop.setProperty("javax.net.ssl.keyStore", configProp.getKeystore());

						if(configProp.isPasswordEncrypted())
							prop.setProperty("javax.net.ssl.keyStorePassword", cmonUtils.decryptText(configProp.getKeystorePassword()));
						else
							prop.setProperty("javax.net.ssl.keyStorePassword", configProp.getKeystorePassword());
					}					
				} 

				// With no credentials and no TLS settings, the driver gets the URL alone.
				if(!prop.isEmpty())
					conn = DriverManager.getConnection(connStr, prop);
				else
					conn = DriverManager.getConnection(connStr);

				cmonLog.debugLogAlways(className, methodName, "", "", "Connection is established for statstype - " + configProp.getStatsType());
			} 
			else
			{
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLogAlways(className, methodName, "", "", "Connection is already established for statstype - " + configProp.getStatsType());
			}
		}
		catch (Exception ex)
		{
			errMsg = "Not able to connect to DB Server with provided credentials. Please check the credentials.";
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in executing query for statstype - " + configProp.getStatsType(), ex);
			// Closing here makes the next call start from scratch instead of reusing a half-built
			// connection.
			closeConnection();
			return false;
		}
		return true;
	}
	
	/**
	 * Runs a query once and reads only its first row: the first configured column gives the
	 * version and any later ones give the server name, both stored on configProp.
	 */
	protected boolean executeQueryOnce(String query, ArrayList<DBMetricInfo> metricInfo)
	{
		String methodName = "executeQueryOnce";
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "",  "Method Called. Query - " + query + ", MetricInfo - " + metricInfo);
		
		try
		{
			if(createConnection() == false)
			{
				cmonLog.errorLog(className, methodName, "", "", "Error in establishing error for statstype - " + configProp.getStatsType());
				return false;
			}
			
			long lockTimeout = -1 ;

			if (dbConfig.getLockTimeoutIntervalDiff() != 0)
			{
				// Example: an interval of 60000 and a difference of 10 give 60000 - 10*1000 =
				// 50000, so the query is prefixed with the lock-timeout text followed by "50000;"
				// and a newline.
				lockTimeout = configProp.getInterval() - dbConfig.getLockTimeoutIntervalDiff() * 1000;
				if (lockTimeout > 0)
				{
					String timeOut = dbConfig.getLockTimeout() + lockTimeout + ";\n";
					cmonLog.debugLog(className, "executeQueryOnce", "", "", "Lock Timeout set is : " + timeOut);
					query = timeOut + query ;
				}
				else
				{
					cmonLog.errorLog(className, "executeQueryOnce", "", "", "Error in calculating lock timeout. Monitor Interval - " + configProp.getIntervalInSec() +", Lock time out configured in MSSqlConfiguration is - " + dbConfig.getLockTimeoutIntervalDiff());
				}	
			}
		
			command = conn.prepareStatement(query);
			reader = command.executeQuery();

			if(reader != null)
			{
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLogAlways(className, methodName, "", "", "Reader to get data is not null ");
				
				int colCounter = 1;
				// Only the first row is read; any further rows are ignored.
				if(reader.next())
				{
					//Read version and server from the configured columns
					for(DBMetricInfo metricInfoObj : metricInfo)
					{
						int colIndex = metricInfoObj.getColumnID() ; 
						// Metrics with column id -1 are skipped and do not advance colCounter, so
						// the first metric with a real column is always the version.
						if (colIndex != -1)
						{
							if(colCounter == 1)	//Get version
							{
								String version = reader.getString(colIndex);
								
								if(metricInfoObj != null && version != null && version.length() > 0)
								{
									//Digest version string here
									if (metricInfoObj.getDigestArr() != null && metricInfoObj.getDigestArr().size() > 0 && metricInfoObj.getReplDigestChar() != null)
									{
										if(cmonLog.debugLevel >= CmonLog.INFO)
											cmonLog.debugLogAlways(className, methodName, "", "", "Version fetched - " + version);
										
										for(String regexStr : metricInfoObj.getDigestArr())
										{
											// Each digest pattern is URL-decoded and every match
											// is replaced with the replacement character, one
											// pattern after another.
											version = version.replaceAll(URLDecoder.decode(regexStr, "UTF-8"), metricInfoObj.getReplDigestChar());
										}
									}
								}
								else
									version = "0";
								
								long versionVal = -1;
								if(version != null)
									versionVal = fmtVersion(version);

								if(versionVal != -1)
									configProp.setVersion(versionVal);
							}
							else	//Get server
							{							
								String server = reader.getString(metricInfoObj.getColumnID());

								if(server != null)
								{
									ArrayList<String> replaceBy = metricInfoObj.getReplaceBy();
									if(replaceBy != null && replaceBy.size() > 0)
									{
										for(String repStr : replaceBy)
										{
											// Each entry is URL-decoded and split on ":" into a
											// from and to pair, e.g. "a:b" replaces every "a" with
											// "b"; entries that do not split into exactly two
											// parts are skipped.
											String[] arrStr = URLDecoder.decode(repStr, "UTF-8").split(":");
											if(arrStr != null && arrStr.length == 2)
											{
												server = server.replace(arrStr[0], arrStr[1]);
											}
										}
									}
									// When several server columns are configured, the last
									// non-null one wins.
									configProp.setServer(server);
								}
							}
							colCounter++;
						}
					}
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLogAlways(className, methodName, "", "", "Version = " + configProp.getVersion() + ", Server = " + configProp.getServer());
				}
			}
			return true;
		}
		catch(Exception ex)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in executing query - ", ex);
			return false;
		}
		finally
		{
			// Closes the reader and statement but keeps the connection for the next query.
			closeReader();
			closePreparedStmt();
		}
	}
	
	/**
	 * Returns the open ResultSet, also kept in reader, or null on failure; the caller reads it and
	 * then calls closeReader and closePreparedStmt.
	 */
	protected ResultSet executeQuery(String query, boolean isParameterize)
	{		
		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, "executeQuery", "", "", "Method Called. StatsType - " + configProp.getStatsType());

		try
		{
			if(createConnection() == false)
			{
				return null;
			}
			long lockTimeout = -1 ;

			if (dbConfig.getLockTimeoutIntervalDiff() != 0)
			{
				lockTimeout = configProp.getInterval() - dbConfig.getLockTimeoutIntervalDiff() * 1000;
				if (lockTimeout > 0)
				{
					String timeOut = dbConfig.getLockTimeout() + lockTimeout + ";\n";
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLogAlways(className, "executeQueryOnce", "", "", "Lock Timeout set is : " + timeOut);
					query = timeOut + query ;
				}
				else
				{
					cmonLog.errorLog(className, "executeQueryOnce", "", "", "Error in calculating lock timeout. Monitor Interval - " + configProp.getIntervalInSec() +", Lock time out configured in MSSqlConfiguration is - " + dbConfig.getLockTimeoutIntervalDiff());
				}	
			}

			
			if (cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLogAlways(className, "executeQuery", "", "", "Going to execute query - " + query);

			command = conn.prepareStatement(query);

			// Values are bound by position, so paramList entry 0 goes to the first "?", entry 1 to
			// the second, and so on.
			if(isParameterize && paramList != null && paramList.size()> 0)
			{
				
				cmonLog.debugLogAlways(className, "executeQuery", "", "", "paramList - " + paramList.size());
				for(int index = 0; index < paramList.size(); index++)
				{
					Object paramValue = paramList.get(index);
					command.setObject(index + 1, paramValue);
				}
			}
			
			if(dbConfig.getQueryTimeoutIntervalDiff() != 0)
			{
				// Example: an interval of 60 seconds and a configured difference of 5 give a query
				// timeout of 55 seconds; a result of zero or less is logged and no timeout is set.
				int queryTimeOut = configProp.getIntervalInSec() - dbConfig.getQueryTimeoutIntervalDiff();
				if(queryTimeOut > 0)
				{
					command.setQueryTimeout(queryTimeOut);
					cmonLog.debugLog(className, "executeQuery", "", "", "Query Timeout set is : " + queryTimeOut);
				}
				else
					cmonLog.errorLog(className, "executeQuery", "", "", "Error in calculating query timeout. Monitor Interval - " + configProp.getIntervalInSec() +", Query time out configured in MSSqlConfiguration is - " + dbConfig.getQueryTimeoutIntervalDiff());

			}

			try
			{
				reader = command.executeQuery(); 
			}
			catch (SQLException sqlex)
			{
				errMsg = sqlex.getMessage();
				cmonLog.errorLog(className, "executeQuery", "", "", "SQL Exception for statstype - " + configProp.getStatsType() + ", Exception - " + sqlex.getMessage());
				cmonLog.stackTraceLog(className, "executeQuery", "", "", "SQL Exception for statstype - " + configProp.getStatsType() + " - ", sqlex);
				// A SQL error also closes the connection, so the next query reconnects.
				closeReader();
				closePreparedStmt();
				closeConnection();
				return null;
			}
			catch (Exception ex)
			{
				errMsg = ex.getMessage();
				cmonLog.errorLog(className, "executeQuery", "", "", "Exception in execution of query for statstype - " + configProp.getStatsType() + ", Exception - " + ex.getMessage());
				cmonLog.stackTraceLog(className, "executeQuery", "", "", "Exception in execution of query for statstype - " + configProp.getStatsType() + " - ", ex);
				// Other errors close only the statement and result and keep the connection.
				closeReader();
				closePreparedStmt();
				return null;
			}
		}
		catch(Exception ex)
		{
			errMsg = ex.getMessage();
			cmonLog.stackTraceLog(className, "executeQuery", "", "", "Error in executing Query - ", ex);
			return null;
		}   

		return reader;
	}
	
	//This method is to extract max number of rows stored in pg_statements
	public void fetchPrevMapLimit()
	{
		String methodName = "fetchPrevMapLimit";

		try
		{
			if(configProp.getQuery() != null && configProp.getQuery().length() > 0)
			{
				String query = URLDecoder.decode(configProp.getQuery(), "UTF-8");
				executeQuery(query, false);

				if(reader != null)
				{
					// With several rows, the last row read sets the final value.
					while(reader.next())
					{
						int maxStatmts = reader.getInt(2);
						
						if(configProp.getPrevMapDataInc() > 0)
						{
							// Example: 5000 statements with an increase of 20 give 5000*20/100 =
							// 1000, so the limit becomes 6000.
							long newStmntLimit = (maxStatmts * configProp.getPrevMapDataInc())/100;
							configProp.setMaxStatmts(maxStatmts + newStmntLimit);
						}
						else
							configProp.setMaxStatmts(maxStatmts);
					}
					if(cmonLog.debugLevel >= CmonLog.INFO)
						cmonLog.debugLogAlways(className, methodName, "", "", "Maximum number of statements in  prev map = " + configProp.getMaxStatmts());
				}
				else
				{
					cmonLog.errorLog(className, methodName, "", "", "Unable to get pg_statements max limit.");
					configProp.setMaxStatmts(5000);
				}
			}
		}
		catch(Exception ex)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in getting pg_statements max limit - " + ex);
			configProp.setMaxStatmts(5000);
		}
		finally
		{
			closeReader();
			closePreparedStmt();
		}
	}
	
	/**
	 * Errors on close are logged, not thrown, and the field is always reset to null, so repeated
	 * calls are harmless; the two close methods below follow the same rule.
	 */
	public void closeReader()
	{
		if(reader != null)
		{
			try
			{
				reader.close();
			}
			catch (Exception ex)
			{
				cmonLog.errorLog(className, "closeResultSet", "", "",  "Error in closing resultset for statstype [" + configProp.getStatsType() + "] - " + ex.getMessage());
			}
		}
		reader = null;
	}

	public void closePreparedStmt()
	{
		if (command != null)
		{
			try 
			{
				command.close();
			}
			catch (Exception ex)
			{
				cmonLog.errorLog(className, "closePreparedStmt", "", "",  "Error in closing Prepared Statement [" + configProp.getStatsType() + "] - " + ex.getMessage());
			}
		}
		command = null;
	}

	public void closeConnection()
	{
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (Exception ex)
			{
				cmonLog.errorLog(className, "closeConnection", "", "",  "Error in closing connection [" + configProp.getStatsType() + "] - " + ex.getMessage());
			}
		}
		conn = null;
	}
	
	/**
	 * Closes in reverse order of creation: result, then statement, then connection.
	 */
	public void closeResources()
	{
		cmonLog.debugLogAlways(className, "closeResources", "", "", "Going to close db resources");
		closeReader();
		closePreparedStmt();
		closeConnection();
	}
	
	/**
	 * URL-decodes the pattern, then replaces every match in inputData; a bad encoding or an
	 * invalid pattern returns inputData unchanged.
	 */
	protected String createDigestStr(String regexStr, String replaceWithStr, String inputData)
	{
		String methodName = "createDigestStr";
		Pattern pattern = null;
		try
		{
			regexStr = URLDecoder.decode(regexStr, "UTF-8");
			pattern = Pattern.compile(regexStr);			
			inputData = pattern.matcher(inputData).replaceAll(replaceWithStr);
			return inputData;
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "",  "Error in creating digest [Pattern - " + regexStr + ", replace with - " + replaceWithStr + ", Data - " + inputData + "] - " + e);
			return inputData;
		}
	}
	
	/**
	 * Asks the token generator for an access token, fills TokenDTOObj, and stores a non-empty
	 * token on configProp; returns true only when a token was stored.
	 */
	private boolean generateToken()
	{
		String methodName = "generateToken";
		
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

		boolean tokenGenStatus = false;
		int counter = 10;
		
		try
		{
			// With counter starting at 10 and the test counter-- > 0, the body runs at most 11
			// times before giving up.
			do
			{
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLogAlways(className, methodName, "", "", "Generating Access Token For = " + configProp.getSAJsonFilePath());
				
				GCPTokenGenerator.getToken(configProp.getSAJsonFilePath(), false,TokenDTOObj);

				if(TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase(""))
				{
					cmonLog.errorLog(className, methodName, "", "", "Error in getting Token from file = " + configProp.getSAJsonFilePath());
				}
				else 
				{
					configProp.setSAToken(TokenDTOObj.getGcpToken());
					
					if(cmonLog.debugLevel >= CmonLog.DEBUG)
						cmonLog.debugLogAlways(className, methodName, "", "", "Generating Access Token For = " + configProp.getSAJsonFilePath() + "Token generated from SA Json file");
					tokenGenStatus = true;
					break;
				}
				// Waits one monitor interval after each failed attempt, including the last one.
				Thread.sleep(configProp.getInterval()); 
			}while(counter-- > 0);
		}
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in generating Token ", e);
		}
		return tokenGenStatus;
	}

	/**
	 * Reads the token file byte by byte and stores the text on configProp with newline characters
	 * removed.
	 */
	private boolean readTokenFromFile()
	{
		String methodName = "readTokenFromFile";

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

		StringBuffer token = new StringBuffer();
		char ch ;

		try
		{
			File kubeTokenFile = new File(configProp.getSATokenFilePath());
			int i;

			InputStream in = new FileInputStream(kubeTokenFile);
			try 
			{
				// Stops when available() reports no more bytes; each byte is cast straight to a
				// char.
				while (in.available() > 0 )
				{
					i = in.read();
					ch = (char) i;

					// Only '\n' is dropped; any '\r' stays in the token.
					if(ch == '\n')
					{
						if(cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLogAlways(className, methodName, "", "", "New line found in token, hence skipping this line.");

						continue;
					}
					token.append(ch);
				}
			}
			catch (Exception e) 
			{
				// A read error is logged here, and the text read so far is still stored and true
				// is returned; only a failure to open the file returns false.
				cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in read file - ", e);
			} 
			finally 
			{
				in.close();
			}
			configProp.setSAToken( token.toString());
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLogAlways(className, methodName, "", "", "Token readed, length = " + token.length());
		}
		catch(Exception ex)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in getting kube token ", ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces time placeholders with "?" and appends one value per placeholder kind to paramList,
	 * which executeQuery later binds by position.
	 */
	protected String getParametrizedQuery(String query)
	{
		String methodName = "getParametrizedQuery";
		
		try
		{
			int paramNo = 1;

			// $CURR_TIMESTAMP and $PREV_TIMESTAMP are handled before $CURR_TIME and $PREV_TIME
			// because the shorter names are prefixes of the longer ones and would otherwise match
			// inside them.
			if(query.indexOf("$CURR_TIMESTAMP") > -1 )
			{
				// Example: a current time of 1000000, an epoch difference of 10 (times 1000 is
				// 10000) and a delay of 5000 give 985000.
				long startTime = configProp.getCurrTime() - configProp.getCavEpocDiff() * 1000L - configProp.getDelayInterval();
				// Values are appended in the fixed order CURR_TIMESTAMP, PREV_TIMESTAMP,
				// CURR_TIME, PREV_TIME, so the query must use its placeholders in that same order.
				paramList.add(startTime);
				query = query.replace("$CURR_TIMESTAMP", "?");

				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "populateData", "", "", "Setting current timestamp parameter at index = " + paramNo + ", Start TimeStamp for query = " + startTime +", Epoch time = " + configProp.getCavEpocDiff() * 1000L + ", Current Time = " + configProp.getCurrTime() +", Delay interval = " + configProp.getDelayInterval());

			}

			if(query.indexOf("$PREV_TIMESTAMP") > -1 )
			{
				// The previous-time values also subtract the query delay, which the current-time
				// values do not.
				long endTime = configProp.getPrevTime() - configProp.getCavEpocDiff() * 1000L -configProp.getDelayInterval()-configProp.getQueryDelayInMS();
				paramList.add(endTime);

				query = query.replace("$PREV_TIMESTAMP", "?");

				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "populateData", "", "", "Setting prev timestamp parameter at index = " + paramNo + ", End Timestamp = " + endTime + ", Epoch time = " + configProp.getCavEpocDiff() * 1000L + ", Previous Time = " + configProp.getPrevTime() +", Delay interval = " + configProp.getDelayInterval());
			}

			if(query.indexOf("$CURR_TIME") > -1 )
			{
				long startTime = configProp.getCurrTime() -configProp.getCavEpocDiff() * 1000L -configProp.getDelayInterval();
				Timestamp ts=new Timestamp(startTime);  

				paramList.add(startTime);  
				query = query.replace("$CURR_TIME", "?");
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "populateData", "", "", "Setting current time parameter at index = " + paramNo + ", Start Time  for query = " + startTime +", Epoch time = " + configProp.getCavEpocDiff()* 1000L + ", Current Time = " + configProp.getCurrTime()+", TimeStamp = "+ ts + ", Delay interval = " + configProp.getDelayInterval());
				
			}

			if(query.indexOf("$PREV_TIME") > -1 )
			{
				long startTime = configProp.getPrevTime() - configProp.getCavEpocDiff() * 1000L - configProp.getDelayInterval() - configProp.getQueryDelayInMS();
				Timestamp ts=new Timestamp(startTime);  

				paramList.add(startTime);  
				query = query.replace("$PREV_TIME", "?");
				if(cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, "populateData", "", "", "Setting prev time parameter at index = " + paramNo + ", Prev Time  for query = " + startTime +", Epoch time = " + configProp.getCavEpocDiff()* 1000L + ", Prev Time = " + configProp.getPrevTime()+", TimeStamp = "+ ts + ", Delay interval = " + configProp.getDelayInterval());
				
			}
		}
		catch(Exception ex)
		{
			cmonLog.errorLog(className, methodName, "", "", "Method Called.");
		}
		return query;
	}
	
	/**
	 * Reports true when there is no connection or it is closed.
	 */
	public boolean isConnClosed()
	{
		String methodName = "isConnClosed";
		
		try
		{
			if(conn == null || conn.isClosed())
				return true;
		}
		catch(Exception ex)
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception in getting connection active status - " + ex);
			// If the driver cannot report the connection state, it is treated as open and false is
			// returned.
			return false;
		}
		return false;
	}
}
