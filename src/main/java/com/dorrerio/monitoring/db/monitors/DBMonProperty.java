/*
 * Holds one monitor's connection and sampling settings as mutable fields, mostly set and read
 * through plain getters and setters. A few getters derive values. getQueryDelayInSec and
 * getThreshold convert units, and getVectorPrefix swaps spaces for underscores. getDatabaseURL
 * builds the connection URL by substituting host, port, database, sid, token and extra
 * placeholders into the stored URL template. It writes the result back into databaseUrl. So the
 * template and the parts it refers to must all be set before the first call, and later calls work
 * on the already-substituted text. No method here synchronizes, so concurrent writers share the
 * fields unguarded.
 */
package com.dorrerio.monitoring.db.monitors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import monitor.common.CmonLog;

public class DBMonProperty {

  /**
   * Passed as the class label to cmonLog.errorLog in getDatabaseURL and printed first by toString.
   */
  private String className = "DBMonProperty";
  
  /**
   * Starts as a URL template containing placeholders such as $(Server) and $(Port). getDatabaseURL
   * overwrites it with the substituted result, so after that call no placeholders remain, and a
   * later change to host or port is not reflected unless setDatabaseUrl is called again.
   */
  private String databaseUrl;
    
  /**
   * Null until setHost is called. getDatabaseURL passes it to String.replace, which throws
   * NullPointerException on a null replacement; that exception is caught and logged there.
   */
  private String host = null;
  /**
   * The array variants (hostArr, sidArr, portArr, userNameArr, passwordArr, authTypeArr) are
   * stored apart from the single values. Within this class only their getters and toString read
   * them, and getDatabaseURL uses the single values alone.
   */
  private String hostArr[] = null;

  private String sid = "";
  private String sidArr[] = null;

  private String port = "5432"; //By default 5432 port is open for PostgreSQL  
  private String portArr[] = null;

  private String userName = "";
  private String userNameArr[] = null;

  private String password = "";
  private String passwordArr[] = null;

  private String statsType = "";
  private String monType = "";
  private String database = "";

  private boolean isPasswordEncrypted = false;
  private String[] realTimeGraphList = null;

  /**
   * Kept as text with the default "0"; no code here interprets it.
   */
  private String authenticationType = "0";
  private String authTypeArr[] = null;
  private int KBToBytes = 1000;	// KB to bytes multiplier
  /**
   * Computed once when the object is built, as 500 * 1000 = 500000. A later setKBToBytes does not
   * recompute it, so both must be set if they are to agree.
   */
  private int dataSize = 500 * KBToBytes;

  private String serverName = null; // fill server/database name
  private int serverDestinationId = -1;
  private long version = 0;
  /**
   * intervalInSec (10) and interval (10000 ms) are independent fields. Setting one does not update
   * the other, so a caller changing the sampling period has to set both to keep them matching.
   */
  private int intervalInSec = 10;
  private long interval = 10000L; //in ms
  private String query = null;
  private String query2 = null;
  private String sqlServerDomain = "";
  private boolean encodeDataStatus = false; //default false
  private String serverNameFormat = "vectorPrefix";
  private String vectorPrefix = "";
  private String seperator = "_@@##@@_";

  /**
   * Stays -1 until setVecCleanUpTime is called.
   */
  private long vecCleanUpTime = -1;
  private int prevMapDataInc = 10;
  private long execMaxStatTime = 86400000L; // 24 hrs in ms
  private long threshold = 0; // in seconds, getter returns ms
  private long maxStatmts = 5000;

  private String tier;
  private String server;
  private String tierServer;

  private String monitorConfigRequest = "";
  private boolean extendedVer = false;
  private boolean disableDeleteVector = false;
  private boolean isDbConnEverySample = false;
  
  private String timeZone;
  private String sslType;
  private String trustStore;
  private String trustStorePassword;
  private String keystore;
  private String keystorePassword;
  private long delayInterval;
  private String SAJsonFilePath;
  private String SATokenFilePath;
  private String SAToken;
  private int limit;
  
  /**
   * Both timeouts default to 60 and are stored as given; this class applies no unit conversion to
   * them.
   */
  private long connectTimeout = 60L;
  private long readTimeout = 60L;
  private boolean isQueryPlanEnable = true;
  
  /**
   * Starts as an empty list rather than null. setDatabaseList replaces the reference, and the
   * getter returns the live list, so a caller's additions land directly in this object.
   */
  private List<String> databaseList = new ArrayList<String>();
  // Placeholder to value pairs replaced in the connection url
  private HashMap<String, String> otherParamsMap = new HashMap<String, String>();
  
  private long cavEpocDiff;
  private long currTime = 0;
  private long prevTime = 0;
  private int testRunParamValue = 0;
  
  private boolean databaseFlag;
  private String jarPath = "";

  private DBQueryExecutor dbQueryExecutor;
  
  /**
   * Stored in milliseconds; getQueryDelayInSec derives whole seconds from it.
   */
  private long queryDelayInMS;
  private long tsSinceEpochTime = 0;

  public String getJarPath() {
	return jarPath;
  }

  public void setJarPath(String jarPath) {
	this.jarPath = jarPath;
  }
  
  /**
   * Integer division truncates toward zero, and anything not positive is clamped to 0. For
   * example, 2500 ms gives 2, 999 ms gives 0, and -1500 ms gives -1, which becomes 0.
   */
  public long getQueryDelayInSec() {
	  long delay = queryDelayInMS/1000;
	return (delay > 0) ? delay : 0;
  }

  public long getQueryDelayInMS() {
	  return queryDelayInMS;
  }

  public void setQueryDelayInMS(long queryDelayInMS) { 
	this.queryDelayInMS = queryDelayInMS;
  }

  public int getTestRunParamValue() {
	  return testRunParamValue;
  }

  public void setTestRunParamValue(int testRunParamValue) {
	  this.testRunParamValue = testRunParamValue;
  }

  public long getCurrTime() { 
	  return currTime; 
	}

  public void setCurrTime(long currTime) {
	  this.currTime = currTime;
  }

  public long getPrevTime() {
	  return prevTime; 
	}

  public void setPrevTime(long prevTime) {
	  this.prevTime = prevTime;
  }

  public long getCavEpocDiff() {
	return cavEpocDiff;
  }

  public void setCavEpocDiff(long cavEpocDiff) {
	this.cavEpocDiff = cavEpocDiff;
  }

  public long getTsSinceEpochTime() {
	return tsSinceEpochTime;
  }

  public void setTsSinceEpochTime(long tsSinceEpochTime) {
    this.tsSinceEpochTime = tsSinceEpochTime;
  }

  public String getSAJsonFilePath() {
    return SAJsonFilePath;
  }

  public void setSAJsonFilePath(String saJsonFilePath) {
    SAJsonFilePath = saJsonFilePath;
  }

  public String getSATokenFilePath() {
    return SATokenFilePath;
  }

  public void setSATokenFilePath(String saTokenFilePath) {
    SATokenFilePath = saTokenFilePath;
  }

  /**
   * Returns the live map, so a caller's put changes what getDatabaseURL substitutes on its next
   * call.
   */
  public HashMap<String, String> getOtherParamsMap() {
    return otherParamsMap;
  }

  /**
   * Adds or overwrites a single entry; a repeated key keeps only the latest value. The HashMap
   * overload of this method instead swaps out the whole map.
   */
  public void setOtherParamsMap(String key, String value) {
    otherParamsMap.put(key, value);
  }
  public long getDelayInterval() {
    return delayInterval;
  }

  public void setDelayInterval(long delayInterval) {
    this.delayInterval = delayInterval;
  }
  public String getTimeZone() {
	return timeZone;
  }

  public void setTimeZone(String timeZone) {
	this.timeZone = timeZone;
  }

  public String getSslType() {
	return sslType;
  }

  public void setSslType(String sslType) {
	this.sslType = sslType;
  }

  public String getTrustStore() {
	return trustStore;
  }

  public void setTrustStore(String trustStore) {
	this.trustStore = trustStore;
  }

  public String getTrustStorePassword() {
	return trustStorePassword;
  }

  public void setTrustStorePassword(String trustStorePassword) {
	this.trustStorePassword = trustStorePassword;
  }

  public String getKeystore() {
	return keystore;
  }

  public void setKeystore(String keystore) {
	this.keystore = keystore;
  }

  public String getKeystorePassword() {
	return keystorePassword;
  }

  public void setKeystorePassword(String keystorePassword) {
	this.keystorePassword = keystorePassword;
  }
	public boolean isDbConnEverySample() {
		return isDbConnEverySample;
	}
	public void setDbConnEverySample(boolean isDbConnEverySample) {
		this.isDbConnEverySample = isDbConnEverySample;
	}
	public boolean isDisableDeleteVector() {
		return disableDeleteVector;
	}
	public void setDisableDeleteVector(boolean disableDeleteVector) {
		this.disableDeleteVector = disableDeleteVector;
	}
	public String getTierServer() {
		return tierServer;
	}
	public void setTierServer(String tierServer) {
		this.tierServer = tierServer;
	}
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {
		this.tier = tier;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getAuthenticationType() {
		return authenticationType;
	}
	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getStatsType() {
		return statsType;
	}
	public void setStatsType(String statsType) {
		this.statsType = statsType;
	}
	public String getMonType() {
		return monType;
	}
	public void setMonType(String monType) {
		this.monType = monType;
	}
	public String getDatabase() {
		return database;
	}
	public void setDatabase(String database) {
		this.database = database;
	}
	public boolean isPasswordEncrypted() {
		return isPasswordEncrypted;
	}
	public void setPasswordEncrypted(boolean isPasswordEncrypted) {
		this.isPasswordEncrypted = isPasswordEncrypted;
	}
	public String[] getRealTimeGraphList() {
		return realTimeGraphList;
	}
	public void setRealTimeGraphList(String[] realTimeGraphList) {
		this.realTimeGraphList = realTimeGraphList;
	}
	public int getKBToBytes() {
		return KBToBytes;
	}
	public void setKBToBytes(int kBToBytes) {
		KBToBytes = kBToBytes;
	}
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public int getServerDestinationId() {
		return serverDestinationId;
	}
	public void setServerDestinationId(int serverDestinationId) {
		this.serverDestinationId = serverDestinationId;
	}
	public long getVersion() {
		return version;
	}
	/**
	 * Writes the same version field as setVersion, with the int widened to long.
	 */
	public void setSqlServerVersion(int version) {
		this.version = version;
	}
	public int getIntervalInSec() {
		return intervalInSec;
	}
	public void setIntervalInSec(int intervalInSec) {
		this.intervalInSec = intervalInSec;
	}
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public String getSqlServerDomain() {
		return sqlServerDomain;
	}
	public void setSqlServerDomain(String sqlServerDomain) {
		this.sqlServerDomain = sqlServerDomain;
	}	
	public boolean isEncodeDataStatus() {
		return encodeDataStatus;
	}
	public void setEncodeDataStatus(boolean dataEncodeStatus) {
		this.encodeDataStatus = dataEncodeStatus;
	}

	public String getServerNameFormat() {
		return serverNameFormat;
	}

	public void setServerNameFormat(String serverNameFormat) {
		this.serverNameFormat = serverNameFormat;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	/**
	 * Returns a copy with every space replaced by an underscore and leaves the stored value
	 * untouched. For example, "east zone" returns "east_zone", while toString still prints "east
	 * zone".
	 */
	public String getVectorPrefix() {
		return vectorPrefix.replace(" ", "_");
	}
	public void setVectorPrefix(String vectorPrefix) {
		this.vectorPrefix = vectorPrefix;
	}
	public int getPrevMapDataInc() {
		return prevMapDataInc;
	}
	public void setPrevMapDataInc(int prevMapDataInc) {
		this.prevMapDataInc = prevMapDataInc;
	}
	public long getExecMaxStatTime() {
		return execMaxStatTime;
	}
	public void setExecMaxStatTime(long execMaxStatTime) {
		this.execMaxStatTime = execMaxStatTime;
	}
	/**
	 * A stored 30 returns 30000 and the default 0 returns 0. Because the stored value stays in
	 * seconds, pass seconds to setThreshold, not the result of this getter.
	 */
	public long getThreshold() {
		return (threshold * 1000);
	}
	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}
	public long getMaxStatmts() {
		return maxStatmts;
	}
	public void setMaxStatmts(long maxStatmts) {
		this.maxStatmts = maxStatmts;
	}
	public String getSeperator() {
		return seperator;
	}
	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	public long getVecCleanUpTime() {
		return vecCleanUpTime;
	}

	public void setVecCleanUpTime(long vecCleanUpTime) {
		this.vecCleanUpTime = vecCleanUpTime;
	}

	public String getQuery2() {
		return query2;
	}

	public void setQuery2(String query2) {
		this.query2 = query2;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getMonitorConfigRequest() {
		return monitorConfigRequest;
	}

	public void setMonitorConfigRequest(String monitorConfigRequest) {
		this.monitorConfigRequest = monitorConfigRequest;
	}

	public boolean isExtendedVer() {
		return extendedVer;
	}

	public void setExtendedVer(boolean extendedVer) {
		this.extendedVer = extendedVer;
	}
	public String getDatabaseUrl() {
		return databaseUrl;
	}
	public void setDatabaseUrl(String databaseUrl) {
		this.databaseUrl = databaseUrl;
	}
	/**
	 * Replaces the map reference, so entries added earlier through setOtherParamsMap(key, value)
	 * are dropped along with the old map.
	 */
	public void setOtherParamsMap(HashMap<String, String> otherParamsMap) {
		this.otherParamsMap = otherParamsMap;
	}

	public String getDatabaseURL(CmonLog cmonLog) {
		
		String methodName = "setDatabaseURL";

	    // Replaces the placeholders of the configured url with their values
		try {
			// String.replace swaps every literal occurrence without regex. The fixed placeholders
			// are handled first, then the token, then the extra keys.
			databaseUrl = databaseUrl.replace("$(Server)", host);
			// port is a String, so this resolves to String.valueOf(Object), which yields the text
			// "null" for a null port instead of throwing.
			databaseUrl = databaseUrl.replace("$(Port)", String.valueOf(port));
			databaseUrl = databaseUrl.replace("$(database)", database);
			databaseUrl = databaseUrl.replace("$(Sid)", sid);
			// $TOKEN is left in the URL when no token is set.
			if(SAToken != null)
				databaseUrl = databaseUrl.replace("$TOKEN", SAToken);
			if( !otherParamsMap.isEmpty()) {
				// Each key is used literally as search text, in HashMap iteration order, which is
				// unspecified. If one value contains another key, whether that key is also
				// replaced depends on that order.
				for(String key: otherParamsMap.keySet()) {
					databaseUrl = databaseUrl.replace(key, otherParamsMap.get(key));
				}
			}
			databaseUrl.toString();//After replace values
		} catch (Exception e) {
			cmonLog.errorLog(className, methodName, "", "","Exception in replacing parameters in connection url - " + e.getMessage());
		}
		
		return databaseUrl;
		
	  }
	
	public String getSAToken() {
		return SAToken;
	}
	public void setSAToken(String sAToken) {
		SAToken = sAToken;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public String[] getHostArr() {
		return hostArr;
	}
	public void setHostArr(String[] hostArr) {
		this.hostArr = hostArr;
	}
	public String[] getSidArr() {
		return sidArr;
	}
	public void setSidArr(String[] sidArr) {
		this.sidArr = sidArr;
	}
	public String[] getPortArr() {
		return portArr;
	}
	public void setPortArr(String[] portArr) {
		this.portArr = portArr;
	}
	public String[] getUserNameArr() {
		return userNameArr;
	}
	public void setUserNameArr(String[] userNameArr) {
		this.userNameArr = userNameArr;
	}
	public String[] getPasswordArr() {
		return passwordArr;
	}
	public void setPasswordArr(String[] passwordArr) {
		this.passwordArr = passwordArr;
	}
	public String[] getAuthTypeArr() {
		return authTypeArr;
	}
	public void setAuthTypeArr(String[] authTypeArr) {
		this.authTypeArr = authTypeArr;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public long getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public long getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}
	public boolean isQueryPlanEnable() {
		return isQueryPlanEnable;
	}
	public void setQueryPlanEnable(boolean isQueryPlanEnable) {
		this.isQueryPlanEnable = isQueryPlanEnable;
	}
	public List<String> getDatabaseList() {
		return databaseList;
	}
	public void setDatabaseList(List<String> databaseList) {
		this.databaseList = databaseList;
	}
	public boolean isDatabaseFlag() {
		return databaseFlag;
	}
	public void setDatabaseFlag(boolean databaseFlag) {
		this.databaseFlag = databaseFlag;
	}
	/**
	 * password and passwordArr are printed as ****. Arrays.toString prints "null" for arrays that
	 * were never set, and vectorPrefix appears as stored, without the underscore swap.
	 */
	@Override
	public String toString() {
		return "DBMonProperty [className=" + className + ", databaseUrl=" + databaseUrl + ", host=" + host
				+ ", hostArr=" + Arrays.toString(hostArr) + ", sid=" + sid + ", sidArr=" + Arrays.toString(sidArr)
				+ ", port=" + port + ", portArr=" + Arrays.toString(portArr) + ", userName=" + userName
				+ ", userNameArr=" + Arrays.toString(userNameArr) + ", password=****, passwordArr=****"
				+ ", statsType=" + statsType + ", monType=" + monType + ", database="
				+ database + ", isPasswordEncrypted=" + isPasswordEncrypted + ", realTimeGraphList="
				+ Arrays.toString(realTimeGraphList) + ", authenticationType=" + authenticationType + ", authTypeArr="
				+ Arrays.toString(authTypeArr) + ", KBToBytes=" + KBToBytes + ", dataSize=" + dataSize + ", serverName="
				+ serverName + ", serverDestinationId=" + serverDestinationId + ", version=" + version
				+ ", intervalInSec=" + intervalInSec + ", interval=" + interval + ", query=" + query + ", query2="
				+ query2 + ", sqlServerDomain=" + sqlServerDomain + ", encodeDataStatus=" + encodeDataStatus
				+ ", serverNameFormat=" + serverNameFormat + ", vectorPrefix=" + vectorPrefix + ", seperator="
				+ seperator + ", vecCleanUpTime=" + vecCleanUpTime + ", prevMapDataInc=" + prevMapDataInc
				+ ", execMaxStatTime=" + execMaxStatTime + ", maxStatmts=" + maxStatmts + ", tier=" + tier + ", server="
				+ server + ", tierServer=" + tierServer + ", monitorConfigRequest=" + monitorConfigRequest
				+ ", extendedVer=" + extendedVer + ", disableDeleteVector=" + disableDeleteVector
				+ ", isDbConnEverySample=" + isDbConnEverySample + ", timeZone=" + timeZone + ", sslType=" + sslType
				+ ", trustStore=" + trustStore + ", trustStorePassword=" + trustStorePassword + ", keystore=" + keystore
				+ ", keystorePassword=" + keystorePassword + ", delayInterval=" + delayInterval + ", SAJsonFilePath="
				+ SAJsonFilePath + ", SATokenFilePath=" + SATokenFilePath + ", SAToken=" + SAToken + ", limit=" + limit
				+ ", otherParamsMap=" + otherParamsMap + ", cavEpocDiff=" + cavEpocDiff + ", currTime=" + currTime
				+ ", prevTime=" + prevTime + ", testRunParamValue=" + testRunParamValue + ", queryDelayInMS=" + queryDelayInMS
				+ ", connectTimeout=" + connectTimeout + ", readTimeout=" + readTimeout + ", isQueryPlanEnable=" + isQueryPlanEnable + ", tsSinceEpochTime=" + tsSinceEpochTime +"]";
	}

	
	
}
