/*
 * Holds the settings of one database monitor: driver, connection URL, credentials, SSL stores,
 * query, polling interval, and how result columns map to graphs and vectors. The nested builder
 * collects these values, and the constructor copies them by reference. The getters for query, URL
 * and vector prefix replace each key found in otherParamsMap with its value. getQuery also
 * promotes queryStatementType to PARAMETERIZED_QUERY when a time placeholder is present, so it
 * must run before getQueryStatementType if that value is to be current. getDatabaseURL,
 * getVectorPrefix and getVectorIndexList change the stored state as they read it.
 */
package com.dorrerio.monitoring.db.generic;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GenricDBConfiguration {

	/**
	 * The two monitor type values; a new configuration starts as DYNAMIC_MONITOR, and the
	 * builder's default string is the same literal.
	 */
	public static String DYNAMIC_MONITOR = "dynamic";
	public static String CUSTOM_MONITOR = "custom";
	
	/**
	 * Codes kept in the int field queryStatementType; getQuery is the only method here that
	 * switches it from STATEMENT to PARAMETERIZED_QUERY.
	 */
	public static byte STATEMENT = 1;
	public static byte PARAMETERIZED_QUERY = 2;
	
  /**
   * Tokens whose presence in the decoded query marks it as parameterized; this class only detects
   * them and leaves them in the query text.
   */
  public static final String CURR_TIMESTAMP_PARAMETER = "$CURR_TIMESTAMP";
  public static final String PREV_TIMESTAMP_PARAMETER = "$PREV_TIMESTAMP";
  public static final String CURR_TIME_PARAMETER = "$CURR_TIME";
  public static final String PREV_TIME_PARAMETER = "$PREV_TIME";


	private String driverClassName;
	private String query;
	private String databaseURL;
	/**
	 * These initial values are overwritten by the constructor with the builder's values, which
	 * default to the same empty strings.
	 */
	private String configFilePath = "";
	private String vectorPrefix = "";
	private long interval;
	/**
	 * The constructor replaces this list with the builder's list object itself, so the two share
	 * one list.
	 */
	private ArrayList<MappedProperty> metricMappingList = new ArrayList<MappedProperty>();
	/**
	 * Has no default here; it stays null unless the builder's setVectorIndex or setVectorIndexList
	 * supplies a list, and getVectorIndexList needs it non-null.
	 */
	private ArrayList<Integer> vectorIndexList;
	private String monitorType = DYNAMIC_MONITOR;
	private int monitorRetryConnection;
	private String userName;
	private String password;
	private boolean isEncryptedPassWord = false;
	private long cavEpocDiff;
	private boolean disableDeleteVector = false;
	private int testRunParamValue = 0;
	/**
	 * Kept unless setDefaultValue is given something other than null or a single space.
	 */
	private String defaultValue = "unknown";
	/**
	 * Starts as STATEMENT and is only ever raised to PARAMETERIZED_QUERY by getQuery; nothing here
	 * lowers it back except setQueryStatementType.
	 */
	private int queryStatementType = STATEMENT; 
	private boolean isDbConnEverySample = false;
	private int vecPersistCount;
	private String host;
	private String port;
	private String dbName;

	private ArrayList<String> positiveFilterList;
	private ArrayList<String> negativeFilterList;
	
	private String timezone;
	private String sslType;

	private String truststore;
	private String truststorePassword;
	private String keystore;
	private String keystorePassword;
	
	private long delayInterval;
    private String SAJsonFilePath;
    private String SAToken;
    private String SATokenFilePAth;
	
    /**
     * Maps a placeholder key to its replacement text for the query, URL and vector prefix;
     * getDatabaseURL may also add a "$TOKEN" entry to it.
     */
    private HashMap<String, String> otherParamsMap = new HashMap<String, String>();
    private String oldURL;
    private String monConfigRequest;
    private String tier = null;
	private String server = null;

	/**
	 * Lists and the parameter map are assigned, not copied, so the built configuration and its
	 * builder share the same collection objects.
	 */
	public GenricDBConfiguration(GenericDBMonObjectBuilder builder) {
		this.driverClassName = builder.driverClassName;
		this.query = builder.query;
		this.databaseURL = builder.databaseURL;
		this.configFilePath = builder.configFilePath;
		this.vectorIndexList = builder.vectorIndexList;
		this.interval = builder.interval;
		this.metricMappingList = builder.metricMappingList;
		this.monitorType = builder.monitorType;
		this.monitorRetryConnection = builder.monitorRetryConnection;
		this.userName = builder.userName;
		this.password = builder.password;
		this.isEncryptedPassWord = builder.isEncryptedPassWord;
		this.cavEpocDiff = builder.cavEpocDiff;
		this.disableDeleteVector = builder.disableDeleteVector;
		this.testRunParamValue = builder.testRunParamValue;
		this.vectorPrefix = builder.vectorPrefix;
		this.isDbConnEverySample = builder.isDbConnEverySample;
		this.vecPersistCount = builder.vecPersistCout;
		this.host = builder.host;
		this.port = builder.port;
		this.dbName = builder.dbName;
		this.positiveFilterList = builder.positiveFilterList;
		this.negativeFilterList = builder.negativeFilterList;
		this.timezone = builder.timezone;
		this.sslType = builder.sslType;
		this.truststore = builder.truststore;
		this.truststorePassword = builder.truststorePassword;
		this.keystore = builder.keystore;
		this.keystorePassword = builder.keystorePassword;
		this.delayInterval = builder.delayInterval;
		this.SAJsonFilePath = builder.SAJsonFilePath;
		this.SAToken = builder.SAToken;
		this.otherParamsMap = builder.otherParamsMap;
		this.SATokenFilePAth = builder.SATokenFilePAth;
		this.oldURL = builder.oldURL;
		this.monConfigRequest = builder.monitorConfigRequest;
		this.tier = builder.tier;
		this.server = builder.server;
	}

	public String getOldURL() {
		return oldURL;
	}
	public void setOldURL(String oldURL) {
		this.oldURL = oldURL;
	}
	public String getSAJsonFilePath() {
		return SAJsonFilePath;
	}
	public void setSAJsonFilePath(String sAJsonFilePath) {
		SAJsonFilePath = sAJsonFilePath;
	}
	public String getSAToken() {
		return SAToken;
	}
	public void setSAToken(String sAToken) {
		SAToken = sAToken;
	}
	public String getSATokenFilePAth() {
		return SATokenFilePAth;
	}
	public void setSATokenFilePAth(String sATokenFilePAth) {
		SATokenFilePAth = sATokenFilePAth;
	}
	public HashMap<String, String> getOtherParamsMap() {
		return otherParamsMap;
	}
	public void setOtherParamsMap(HashMap<String, String> otherParamsMap) {
		this.otherParamsMap = otherParamsMap;
	}
	public String getUserName() {
		return userName;
	}
	public String getPassword() {
		return password;
	}
	public int getMonitorRetryConnection() {
		return monitorRetryConnection;
	}
	public String getDriverClassName() {
		return driverClassName;
	}
	/**
	 * Works on a URL-decoded copy and never changes the stored query. For example,
	 * "SELECT+*+FROM+t+WHERE+ts+%3E+%24PREV_TIMESTAMP" decodes to "SELECT * FROM t WHERE ts >
	 * $PREV_TIMESTAMP", which sets the statement type to 2. The type check runs before the map
	 * substitution, so a time token that only arrives through a map value does not switch the
	 * type. HashMap iteration order is unspecified, so the result can depend on that order when
	 * one key contains another or a value contains a key.
	 */
	public String getQuery() {
		String dConfQuery = query;
		dConfQuery = URLDecoder.decode(dConfQuery);
		if((dConfQuery.contains(CURR_TIMESTAMP_PARAMETER) || dConfQuery.contains(PREV_TIMESTAMP_PARAMETER) || dConfQuery.contains(CURR_TIME_PARAMETER)  || dConfQuery.contains(PREV_TIME_PARAMETER))) {
			queryStatementType = PARAMETERIZED_QUERY;
		}
		
		if (!otherParamsMap.isEmpty()) {
			for (Map.Entry<String, String> entry : otherParamsMap.entrySet()) {
				dConfQuery = (dConfQuery.replace(entry.getKey(), entry.getValue()));
			}
		} 
		return dConfQuery;
	}
	public String getDatabaseURL() {
		if (!otherParamsMap.isEmpty()) {
			if (SAToken != null)
				otherParamsMap.put("$TOKEN", SAToken);
			for (Map.Entry<String, String> entry : otherParamsMap.entrySet()) {
				// The substituted URL is written back into the field, so the original template
				// with its placeholders is gone after the first call.
				databaseURL = databaseURL.replace(entry.getKey(), entry.getValue());
			}
		}
		return databaseURL;
	}
	public String getConfigFilePath() {
		return configFilePath;
	}
	/**
	 * A null prefix is returned without substitution. Otherwise the replaced text is stored back
	 * in the field, as in getDatabaseURL; for example, "db_$TIER_" with map {"$TIER":"web"}
	 * becomes "db_web_" and stays that way.
	 */
	public String getVectorPrefix() {
		if(vectorPrefix == null)
		 return vectorPrefix;
		else if (!otherParamsMap.isEmpty()) {
			for (Map.Entry<String, String> entry : otherParamsMap.entrySet()) {
			vectorPrefix = vectorPrefix.replace(entry.getKey(), entry.getValue());
			}
		}
		return vectorPrefix;
	}
	public long getInterval() {
		return interval;
	}
	public ArrayList<MappedProperty> getMetricMappingList() {
		return metricMappingList;
	}
	public String getMonitorType() {
		return monitorType;
	}
	public long getCavEpocDiff() {
		return cavEpocDiff;
	}
	/**
	 * An empty list gets the single index 1 added in place. Because the list is shared, this
	 * default is also visible through the builder and through later calls. For example, [] becomes
	 * [1], while [2, 3] is returned unchanged.
	 */
	public ArrayList<Integer> getVectorIndexList() {
		if (vectorIndexList.isEmpty()) {
			vectorIndexList.add(1);
			return vectorIndexList;
		} else {
			return vectorIndexList;
		}
	}

	public boolean isDisableDeleteVector() {
		return disableDeleteVector;
	}
	public int getTestRunParamValue() {
		return testRunParamValue;
	}
	
	public boolean isDbConnEverySample() {
		return isDbConnEverySample;
	}
	/**
	 * Fills the query only when none was given, so a query from the builder always wins over this
	 * call.
	 */
	public void setQuery(String query) {
		if (this.query == null)
			this.query = query;
	}
	public void setDatabaseURL(String databaseURL) {
	  if (SAJsonFilePath != null)
		  this.databaseURL = databaseURL;
	  
		if (this.databaseURL == null) {
			this.databaseURL = databaseURL.replace("$host", this.getHost() != null ? this.getHost() : "$host").
						   replace("$port", this.getPort() != null ? this.getPort() : "$port").
						   replace("$dbname", this.getDbName() != null ? this.getDbName() : "$dbname").
						   replace("$timezone", this.getTimezone() != null ? this.getTimezone() : "$timezone");
		}
	}
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}
	public void setVectorPrefix(String vectorPrefix) {
		this.vectorPrefix = vectorPrefix;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public void setMetricMappingList(ArrayList<MappedProperty> metricMappingList) {
		this.metricMappingList = metricMappingList;
	}
	public void setVectorIndexList(ArrayList<Integer> vectorIndexList) {
		this.vectorIndexList = vectorIndexList;
	}
	public void setMonitorType(String monitorType) {
		this.monitorType = monitorType;
	}
	public void setMonitorRetryConnection(int monitorRetryConnection) {
		this.monitorRetryConnection = monitorRetryConnection;
	}
	/**
	 * The argument is a template: "$username" in it is replaced by the current user name. For
	 * example, "svc_$username" with current "ops" stores "svc_ops". A user name must already be
	 * set, because String.replace rejects a null replacement. A second call works on the already
	 * expanded value.
	 */
	public void setUserName(String userNameTemplate) {
		this.userName = userNameTemplate.replace("$username", this.userName);
	}
	/**
	 * Same template rule as setUserName: "$password" in the argument is replaced by the current
	 * password, which must be non-null.
	 */
	public void setPassword(String passwordTemplate) {
		this.password = passwordTemplate.replace("$password", this.password);
	}
	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}
	public boolean isEncryptedPassWord() {
		return isEncryptedPassWord;
	}
	public void setEncryptedPassWord(boolean isEncryptedPassWord) {
		this.isEncryptedPassWord = isEncryptedPassWord;
	}
	/**
	 * Reports PARAMETERIZED_QUERY only after getQuery has seen a time placeholder; before that it
	 * returns the initial STATEMENT value.
	 */
	public int getQueryStatementType() {
		return queryStatementType;
	}
	public void setQueryStatementType(int queryStatementType) {
		this.queryStatementType = queryStatementType;
	}
	public void setCavEpocDiff(long cavEpocDiff) {
		this.cavEpocDiff = cavEpocDiff;
	}
	public void setDisableDeleteVector(boolean disableDeleteVector) {
		this.disableDeleteVector = disableDeleteVector;
	}
	public void setTestRunParamValue(int testRunParamValue) {
		this.testRunParamValue = testRunParamValue;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	/**
	 * Only null and exactly one space are rejected; an empty string or several spaces are stored
	 * as given.
	 */
	public void setDefaultValue(String defaultValue) {
		if (defaultValue != null && !defaultValue.equals(" "))
			this.defaultValue = defaultValue;
	}
	public void setDbConnEverySample(boolean isDbConnEverySample) {
		this.isDbConnEverySample = isDbConnEverySample;
	}



	public int getVecPersistCount() {
		return vecPersistCount;
	}
	public void setVecPersistCount(int vecPersistCount) {
		this.vecPersistCount = vecPersistCount;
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
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public ArrayList<String> getPositiveFilterList() {
		return positiveFilterList;
	}
	public void setPositiveFilterList(ArrayList<String> positiveFilterList) {
		this.positiveFilterList = positiveFilterList;
	}
	public ArrayList<String> getNegativeFilterList() {
		return negativeFilterList;
	}
	public void setNegativeFilterList(ArrayList<String> negativeFilterList) {
		this.negativeFilterList = negativeFilterList;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	public String getSslType() {
		return sslType;
	}
	public void setSslType(String sslType) {
		this.sslType = sslType;
	}
	public String getTruststore() {
		return truststore;
	}
	public void setTruststore(String truststore) {
		this.truststore = truststore;
	}
	public String getTruststorePassword() {
		return truststorePassword;
	}
	public void setTruststorePassword(String truststorePassword) {
		this.truststorePassword = truststorePassword;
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
	public long getDelayInterval() {
		return delayInterval;
	}
	public void setDelayInterval(long delayInterval) {
		this.delayInterval = delayInterval;
	}
	public String getMonConfigRequest() {
		return monConfigRequest;
	}
	public void setMonConfigRequest(String monConfigRequest) {
		this.monConfigRequest = monConfigRequest;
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
	
	/**
	 * Prints the stored fields, so the query appears still encoded and unsubstituted, while the
	 * URL and prefix show substituted text once their getters have run.
	 */
	@Override
	public String toString() {
		return "GenricDBConfiguration [driverClassName=" + driverClassName + ", query=" + query + ", databaseURL="
				+ databaseURL + ", configFilePath=" + configFilePath + ", vectorPrefix=" + vectorPrefix + ", interval="
				+ interval + ", metricMappingList=" + metricMappingList + ", vectorIndexList=" + vectorIndexList
				+ ", monitorType=" + monitorType + ", monitorRetryConnection=" + monitorRetryConnection + ", userName="
				+ userName + ", password=" + password + ", isEncryptedPassWord=" + isEncryptedPassWord
				+ ", cavEpocDiff=" + cavEpocDiff + ", disableDeleteVector=" + disableDeleteVector
				+ ", testRunParamValue=" + testRunParamValue + ", defaultValue=" + defaultValue
				+ ", queryStatementType=" + queryStatementType + ", isDbConnEverySample=" + isDbConnEverySample
				+ ", vecPersistCount=" + vecPersistCount + ", host=" + host + ", port=" + port + ", dbName=" + dbName
				+ ", positiveFilterList=" + positiveFilterList + ", negativeFilterList=" + negativeFilterList
				+ ", timezone=" + timezone + ", sslType=" + sslType + ", truststore=" + truststore
				+ ", truststorePassword=" + truststorePassword + ", keystore=" + keystore + ", keystorePassword="
				+ keystorePassword + ", delayInterval=" + delayInterval + ", SAJsonFilePath=" + SAJsonFilePath
				+ ", SAToken=" + SAToken + ", SATokenFilePAth=" + SATokenFilePAth + ", otherParamsMap=" + otherParamsMap
				+ ", oldURL=" + oldURL + ", monConfigRequest=" + monConfigRequest + ", tier=" + tier + ", server="
				+ server + "]";
	}
	/**
	 * Two constructors cover the two ways a monitor is defined, by driver and interval or by
	 * config file path. Every other value is set through chained setters that return this, and
	 * build() then creates the configuration.
	 */
	public static class GenericDBMonObjectBuilder {

		private String driverClassName;
		private String query;
		private String databaseURL;
		private String configFilePath = "";
		private String vectorPrefix = "";
		private long interval;
		private ArrayList<MappedProperty> metricMappingList = new ArrayList<MappedProperty>();
		private ArrayList<Integer> vectorIndexList;
		/**
		 * The same literal as DYNAMIC_MONITOR, so a builder without setMonitorType yields a
		 * dynamic monitor.
		 */
		private String monitorType = "dynamic";
		private int monitorRetryConnection;
		private String userName;
		private String password;
		public boolean isEncryptedPassWord;
		private long cavEpocDiff;
		private boolean disableDeleteVector;
		private int testRunParamValue;
		private String defaultValue = "unknown";
		private boolean isDbConnEverySample;
		/**
		 * Copied into the configuration's vecPersistCount field.
		 */
		private int vecPersistCout;
		private String host;
		private String port;
		private String dbName;
		private ArrayList<String> positiveFilterList;
	    private ArrayList<String> negativeFilterList;
	    
		private String timezone;
		private String sslType;
		
		private String truststore;
		private String truststorePassword;
		private String keystore;
		private String keystorePassword;
		private long delayInterval;
		private String SAJsonFilePath;
		private String SAToken;
		private String SATokenFilePAth;
	    
		private HashMap<String, String> otherParamsMap = new HashMap<String, String>();
	    private String oldURL;

		private String monitorConfigRequest;
		private String tier;
		private String server;
		
		/**
		 * Leaves configFilePath at its empty default.
		 */
		public GenericDBMonObjectBuilder(String driverClassName, String query, String databaseURL, long interval) {
			this.driverClassName = driverClassName;
			this.query = query;
			this.databaseURL = databaseURL;
			this.interval = interval;
		}

		/**
		 * Leaves driverClassName null and interval at 0 unless setInterval is called.
		 */
		public GenericDBMonObjectBuilder(String configFilePath, String query, String databaseURL) {
			this.configFilePath = configFilePath;
			this.query = query;
			this.databaseURL = databaseURL;
		}

		public GenericDBMonObjectBuilder setUserName(String userName) {
			this.userName = userName;
			return this;
		}

		public GenericDBMonObjectBuilder setEncryptedPassword(boolean isEncryptedPassWord) {
			this.isEncryptedPassWord = isEncryptedPassWord;
			return this;
		}

		public GenericDBMonObjectBuilder setPassword(String password) {
			this.password = password;
			return this ;
		}

		public GenericDBMonObjectBuilder setMonitorRetryConnection(int monitorRetryConnection) {
			this.monitorRetryConnection = monitorRetryConnection;
			return this ;
		}

		public GenericDBMonObjectBuilder setVectorPrefix(String vectorPrefix) {
			this.vectorPrefix = vectorPrefix;
			return this;
		}

		public GenericDBMonObjectBuilder setInterval(long interval) { 
			this.interval = interval;
			return this ;
		}
		

		public GenericDBMonObjectBuilder setMetricMappingList(
				ArrayList<MappedProperty> metricMappingList) { 
			this.metricMappingList = metricMappingList;
			return this ;
		}

		/**
		 * A list must be supplied here before getVectorIndexList is called on the built
		 * configuration, because that getter calls isEmpty on the list.
		 */
		public GenericDBMonObjectBuilder setVectorIndex(ArrayList<Integer> vectorIndexList) {
			this.vectorIndexList = vectorIndexList;
			return this ;
		}

		public GenericDBMonObjectBuilder setMonitorType(String monitorType) { 
			this.monitorType = monitorType;
			return this ;
		}
		
		public GenericDBMonObjectBuilder setCavEpocDiff(long cavEpocDiff) { 
			this.cavEpocDiff = cavEpocDiff;
			return this ;
		}
		
		public GenericDBMonObjectBuilder setDisableDeleteVector(boolean disableDeleteVector) { 
			this.disableDeleteVector = disableDeleteVector;
			return this ;
		}
		
		public GenericDBMonObjectBuilder setTestRunParamValue(int testRunParamValue) { 
			this.testRunParamValue = testRunParamValue;
			return this ;
		}
		
		public GenericDBMonObjectBuilder setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
			return this ;
		}
		
		public GenericDBMonObjectBuilder setDbConnEverySample(boolean isDbConnEverySample) {
			this.isDbConnEverySample = isDbConnEverySample;
			return this ;
		}
		
		public GenericDBMonObjectBuilder setVecPersistCout(int vecPersistCout){
			this.vecPersistCout = vecPersistCout;
			return this ;
		}
		
		public GenericDBMonObjectBuilder setHost(String host) {
			this.host =  host; 
			return this ;
		}

		public GenericDBMonObjectBuilder setPort(String port) {
			this.port = port; 
			return this ;
		}

		public GenericDBMonObjectBuilder setDbName(String dbName) {
			this.dbName = dbName; 
			return this ;
		}
		
		public GenericDBMonObjectBuilder setPositiveFilterList(ArrayList<String> positiveFilterList) {
			this.positiveFilterList = positiveFilterList; 
			return this ;
		}
		
		public GenericDBMonObjectBuilder setNegativeFilterList(ArrayList<String> negativeFilterList) {
			this.negativeFilterList = negativeFilterList; 
			return this ;
		}
		public GenericDBMonObjectBuilder setTimezone(String timezone) {
			this.timezone = timezone; 
			return this ;
		}
		public GenericDBMonObjectBuilder setSslType(String sslType) {
			this.sslType = sslType; 
			return this ;
		}
		public GenericDBMonObjectBuilder setTruststore(String truststore) {
			this.truststore = truststore;
			return this ;
		}
		public GenericDBMonObjectBuilder setTruststorePassword(String truststorePassword) {
			this.truststorePassword = truststorePassword;
			return this ;
		}
		public GenericDBMonObjectBuilder setKeystore(String keystore) {
			this.keystore = keystore;
			return this ;
		}
		public GenericDBMonObjectBuilder setKeystorePassword(String keystorePassword) {
			this.keystorePassword = keystorePassword;
			return this ;
		}
		public GenericDBMonObjectBuilder setDelayInterval(long delayInterval) {
			this.delayInterval = delayInterval;
			return this ;
		}
		
		public GenericDBMonObjectBuilder setSATokenFilePath(String sATokenFilePAth){
			this.SATokenFilePAth = sATokenFilePAth;
			return this;
		}
		
		public GenericDBMonObjectBuilder setSAToken(String sAToken){
			this.SAToken = sAToken;
			return this;
		}
		
		public GenericDBMonObjectBuilder setSAJsonFilePath(String sAJsonFilePath){
			this.SAJsonFilePath = sAJsonFilePath;
			return this;
		}
		
		/**
		 * The given map becomes the shared substitution table of every configuration built
		 * afterwards, and getDatabaseURL may add "$TOKEN" to it.
		 */
		public GenericDBMonObjectBuilder setOtheParamsMap(HashMap<String, String> otherParamsMap){
		   this.otherParamsMap = otherParamsMap;
		   return this;
		}

		public GenericDBMonObjectBuilder setoldURL(String oldURL){
			this.oldURL = oldURL;
			return this;
		}

		public GenericDBMonObjectBuilder setTier(String tier){
			this.tier = tier;
			return this;
		}

		public GenericDBMonObjectBuilder setServer(String server){
			this.server = server;
			return this;
		}

		public GenericDBMonObjectBuilder setMonitorConfigRequest(String monitorConfigRequest){
			this.monitorConfigRequest = monitorConfigRequest;
			return this;
		}

		/**
		 * Each call builds a new configuration, but all of them share this builder's lists and
		 * map.
		 */
		public GenricDBConfiguration build() {
			return new GenricDBConfiguration(this);
		}
		@Override
		public String toString() {
			return "GenericDBMonObjectBuilder [isEncryptedPassWord=" + isEncryptedPassWord + ", driverClassName="
					+ driverClassName + ", query=" + query + ", databaseURL=" + databaseURL + ", configFilePath="
					+ configFilePath + ", vectorPrefix=" + vectorPrefix + ", interval=" + interval
					+ ", metricMappingList=" + metricMappingList + ", vectorIndexList=" + vectorIndexList
					+ ", monitorType=" + monitorType + ", monitorRetryConnection=" + monitorRetryConnection
					+ ", userName=" + userName + ", password=" + password + ", cavEpocDiff=" + cavEpocDiff
					+ ", disableDeleteVector=" + disableDeleteVector + ", testRunParamValue=" + testRunParamValue
					+ ", defaultValue=" + defaultValue + ", isDbConnEverySample=" + isDbConnEverySample
					+ ", vecPersistCout=" + vecPersistCout + ", host=" + host + ", port=" + port + ", dbName=" + dbName
					+ ", positiveFilterList=" + positiveFilterList + ", negativeFilterList=" + negativeFilterList
					+ ", timezone=" + timezone + ", sslType=" + sslType + ", truststore=" + truststore
					+ ", truststorePassword=" + truststorePassword + ", keystore=" + keystore + ", keystorePassword="
					+ keystorePassword + ", delayInterval=" + delayInterval + ", SAJsonFilePath=" + SAJsonFilePath
					+ ", SAToken=" + SAToken + ", SATokenFilePAth=" + SATokenFilePAth + ", otherParamsMap="
					+ otherParamsMap + ", oldURL=" + oldURL + ", monitorConfigRequest=" + monitorConfigRequest
					+ ", tier=" + tier + ", server=" + server + "]";
		}
	}

}
