/*
 * Holds the connection settings for one MongoDB monitor (host, port, user, password, stats type,
 * PEM path, SSL flag) and builds and owns the MongoClient that the metric readers use. The setters
 * must run before buildMongoDBClient, and statsType and a numeric port are required.
 * buildMongoDBClient gets credentials from getMongoCredentials and, when SSL is enabled, options
 * from getMongoClientSSLOptions, which trusts a certificate read by getSocketFactoryFromPEM. It
 * then closes any previous client and lets buildMongoClient pick a MongoClient constructor.
 * Readers later take the client, the vector naming and the connection mode from here.
 */
package com.dorrerio.monitoring.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.io.File;
import java.io.FileReader;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import monitor.common.CmonLog;

import org.apache.commons.net.util.SSLContextUtils;
import org.apache.commons.net.util.TrustManagerUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.util.io.pem.PemObject;

public class MongoDBConfiguration {

	private CmonLog cmonLog;
	private final String className = "MongoDBConfiguration";
	/**
	 * Prefix for vector names: the database reader joins it to the database name with
	 * strVectorSeparator, unless it is null, empty or NOPREFIX in any case.
	 */
	String vectorPrefix;
	String strVectorSeparator;

	// user arguments
	private String mongoDBHost;
	/**
	 * Kept as text and parsed with Integer.parseInt only at build time, so a non-numeric port
	 * makes buildMongoDBClient return false.
	 */
	private String mongoDBPort;
	private String mongoDBUserName;
	private String mongoDBPassword;
	/**
	 * Chooses the reader in the factory (collection, database, server or replica, in any case).
	 * With replica, buildMongoClient uses the address-list constructors. It must be non-null
	 * before building, or buildMongoClient throws NullPointerException.
	 */
	private String statsType;
	/**
	 * Read only when isSSLEnabled is true; an empty or null path gives no SSL options.
	 */
	private String pemFilePath;
	private boolean isSSLEnabled = false;

	/**
	 * Replaced by buildMongoDBClient and released by closeMongoClient; readers use it through
	 * getMongoClient.
	 */
	private MongoClient mongoClient; // connection object
	private ArrayList<String> databaseList; // database list 
	/**
	 * With 0 the database reader collects stats for every database the server lists; any other
	 * value collects only the database passed to fetchMetrics.
	 */
	int connectionMode;
	private String authenticationDatabase = "admin"; // database used for authenticating the user
	private boolean singleNode = false;
	private int maxVectorPersistCount = 5;


	public MongoDBConfiguration(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}

	public String getVectorPrefix() {
		return vectorPrefix;
	}

	public void setVectorPrefix(String vectorPrefix) {
		this.vectorPrefix = vectorPrefix;
	}

	public String getStrVectorSeparator() {
		return strVectorSeparator;
	}

	public void setStrVectorSeparator(String strVectorSeparator) {
		this.strVectorSeparator = strVectorSeparator;
	}

	public String getMongoDBHost() {
		return mongoDBHost;
	}

	public void setMongoDBHost(String mongoDBHost) {
		this.mongoDBHost = mongoDBHost;
	}

	public String getMongoDBPort() {
		return mongoDBPort;
	}

	public void setMongoDBPort(String mongoDBPort) {
		this.mongoDBPort = mongoDBPort;
	}

	public String getMongoDBUserName() {
		return mongoDBUserName;
	}

	public void setMongoDBUserName(String mongoDBUserName) {
		this.mongoDBUserName = mongoDBUserName;
	}

	public String getMongoDBPassword() {
		return mongoDBPassword;
	}

	public void setMongoDBPassword(String mongoDBPassword) {
		this.mongoDBPassword = mongoDBPassword;
	}

	public String getStatsType() {
		return statsType;
	}

	public void setStatsType(String statsType) {
		this.statsType = statsType;
	}

	public String getPemFilePath() {
		return pemFilePath;
	}

	public void setPemFilePath(String pemFilePath) {
		this.pemFilePath = pemFilePath;
	}

	
	/**
	 * Returns the name unchanged, or an empty string when it is null or names a directory. A path
	 * that does not exist still passes, since only the directory check is made.
	 */
	public String validateConfigFilename(String fileName) {
		cmonLog.debugLog(className, "getConfigFilename", "", "", "pem file name = " + fileName);
		if (fileName == null) {
			cmonLog.errorLog(className, "getConfigFilename", "", "", "Pem file name is null.");
			return "";
		}
		if (new File(fileName).isDirectory()) {
			cmonLog.errorLog(className, "getConfigFilename", "", "", "file path is a directory, specify full file path.");
			return "";
		}
		return (fileName);
	}

	/**
	 * Builds a TLS socket factory whose trust comes only from the certificate in the PEM file. Any
	 * failure in reading, parsing or keystore setup is logged, and null is returned instead of
	 * thrown.
	 */
	private SSLSocketFactory getSocketFactoryFromPEM(String filePath) {

		cmonLog.debugLog(className, "getSocketFactoryFromPEM", "", "", "method called pem file path = " + filePath);
		SSLContext sslContext;
		try {
			// Registering Bouncy Castle lets the converter below ask for the "BC" provider; adding
			// it again on later calls leaves the installed provider in place.
			Security.addProvider(new BouncyCastleProvider());

			// read the pem object from the file
			PEMParser pemParser = new PEMParser(new FileReader(filePath));
			PemObject pemObject;
			try {
				// Only the first PEM block is read; any further certificates in the file are
				// ignored.
				pemObject = pemParser.readPemObject();
			} finally {
				// Closing in finally releases the file reader even when parsing fails.
				pemParser.close();
			}

			// extract the certificate object for specified file/content
			X509CertificateHolder holder = new X509CertificateHolder(pemObject.getContent());
			
			// convert the object into java readable format 
			X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
			
			// Add certificate to keystore so that it is trusted
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty in-memory keystore; setCertificateEntry
			// throws on a keystore that was never loaded.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", cert);

			// create ssl context trusting the keystore
			sslContext = SSLContextUtils.createSSLContext("TLS", null, TrustManagerUtils.getDefaultTrustManager(keyStore));

			// The context was built with a null key manager, so no client certificate is offered,
			// and the server is trusted only through the keystore above.
			return sslContext.getSocketFactory();
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getSocketFactoryFromPEM", "", "", "Exception in parsing pem file ", e);
		}
		return null;
	}

	/**
	 * creates mongo client ssl credentials which contain socket factory
	 * 
	 * @return MongoClientOptions object or null if ssl credentials not found
	 */
	public MongoClientOptions getMongoClientSSLOptions() {

		cmonLog.debugLog(className, "getMongoClientSSLOptions", "", "", "method called.");
		MongoClientOptions options = null;

		// Create mongo client with ssl options
		if (pemFilePath != null && !pemFilePath.equals("")) {
			try {
				SSLSocketFactory sslSocketFactory = getSocketFactoryFromPEM(pemFilePath);
				// A null factory is turned into an exception so there is one failure path: the
				// catch wraps it in IllegalStateException, which buildMongoDBClient catches and
				// reports as false.
				if (sslSocketFactory == null)
					throw new IllegalStateException("SSL socket factory could not be created from the PEM file.");
				options = new MongoClientOptions.Builder().socketFactory(sslSocketFactory).build();
			} catch (Exception e) {
				cmonLog.stackTraceLog(className, "getMongoClientSSLOptions", "", "", "Error establishing ssl socket factory", e);
				throw new IllegalStateException("Error establishing ssl socket factory", e);
			}
		} else {
			// Options stay null here, so buildMongoClient picks a constructor without the TLS
			// socket factory even though SSL was requested.
			cmonLog.errorLog(className, "getMongoClientSSLOptions", "", "", "The monitor argument pemFilePath is null or empty");
		}
		return options;
	}

	/**
	 * Method creates the list of mongo DB credentials which is required to initiate connection with mongo server for authentication
	 * 
	 * @return List<MongoCredential> - credentials list containing user userName/password /dbName
	 */
	public List<MongoCredential> getMongoCredentials() {

		cmonLog.debugLog(className, "getMongoCredentials", "", "", "method called.");
		List<MongoCredential> credentials = new ArrayList<MongoCredential>();
		// Both user name and password must be non-empty, or the list stays empty and the client is
		// built without authentication. For example, user "u" with an empty password gives an
		// empty list.
		if (mongoDBUserName != null && !mongoDBUserName.equals("") && mongoDBPassword != null && !mongoDBPassword.equals("")) {
			// Add credentials
			MongoCredential mongoCredential = MongoCredential.createCredential(mongoDBUserName, getAuthenticationDatabase(), mongoDBPassword.toCharArray());
			credentials.add(mongoCredential);
		}
		return credentials;
	}

	/**
	 * Returns true once a new client is stored. Any exception from SSL setup, port parsing or
	 * client construction is logged, the held client is closed and false is returned, so callers
	 * never see the exception.
	 */
	public boolean buildMongoDBClient() {

		cmonLog.debugLog(className, "buildMongoDBClient", "", "", "method called.");
		MongoClientOptions mongoClientOptions = null;
		MongoClient mongoDBClient = null;
		try {
			// Get mongo credentials and ssl options
			List<MongoCredential> mongoCredentials = getMongoCredentials();
			if (isSSLEnabled()) {
				mongoClientOptions = getMongoClientSSLOptions();
				cmonLog.debugLog(className, "buildMongoDBClient", "", "", "mongo db ssl credentials are = " + mongoClientOptions);
			}
			// The old client is closed only after credentials and SSL options are ready. If
			// construction then fails, mongoClient stays null because setMongoClient is never
			// reached.
			closeMongoClient();
			// create mongo client via different combination of credentials
			setMongoClient(buildMongoClient(mongoCredentials, mongoClientOptions,mongoDBClient));
			cmonLog.debugLog(className, "buildMongoDBClient", "", "", "connection end point = " + mongoClient.getConnectPoint());

		} catch (Exception e) {
			closeMongoClient();
			cmonLog.stackTraceLog(className, "buildMongoDBClient", "", "", "Exception in mongo db connection creation =", e);
			return false;
		}
		return true; // connection created
	}

	/**
	 * Method creates the mongo client object using various option provided in the parameter
	 * 
	 * @param credential
	 * @param mongoClientOptions
	 * @param mongoDBClient
	 * @return
	 * @throws Exception
	 */
	private MongoClient buildMongoClient(List<MongoCredential> credential, MongoClientOptions mongoClientOptions, MongoClient mongoDBClient) throws Exception {

		cmonLog.debugLog(className, "buildMongoClient", "", "", "method called where parameters credential are = "
				+ credential + " ssl option are = " + mongoClientOptions);
		// A port such as "27O17" throws NumberFormatException here, which reaches the catch in
		// buildMongoDBClient.
		ServerAddress serverAddress = new ServerAddress(getMongoDBHost(), Integer.parseInt(getMongoDBPort()));
		
		// replica stats connect through a server address list, others through the single address
		ArrayList<ServerAddress> replicaSetList = new ArrayList<ServerAddress>(1);
		// The list is filled only for replica stats. The list constructors let the driver treat
		// the host as a seed for a replica set rather than as a direct connection to one server.
		if (getStatsType().equalsIgnoreCase("replica")) {
			replicaSetList.add(serverAddress);
		}
		cmonLog.debugLog(className, "buildMongoClient", "", "", "method called where Host " + getMongoDBHost() + " Port = " + getMongoDBPort());

		// Each branch matches one mix of null or non-null options and empty or non-empty
		// credentials. For example, with SSL off, user and password set and statsType server,
		// options are null and the list has one entry, so MongoClient(serverAddress, credential)
		// is used.
		if (mongoClientOptions == null && credential.size() == 0) {
			
			// Option-1: when both ssl factory and credentials are not available
			if (getStatsType().equalsIgnoreCase("replica")) {
				mongoDBClient = new MongoClient(replicaSetList);
			} else {
				mongoDBClient = new MongoClient(serverAddress);
			}
		} else if (mongoClientOptions == null && credential.size() > 0) {
			
			// Option-2: when ssl factory are not available
			if (getStatsType().equalsIgnoreCase("replica")) {
				mongoDBClient = new MongoClient(replicaSetList, credential);
			} else {
				mongoDBClient = new MongoClient(serverAddress, credential);
			}
		} else if (mongoClientOptions != null && credential.size() == 0) {
			
			// Option-3: when credentials are not available
			if (getStatsType().equalsIgnoreCase("replica")) {
				mongoDBClient = new MongoClient(replicaSetList, mongoClientOptions);
			} else {
				mongoDBClient = new MongoClient(serverAddress, mongoClientOptions);
			}
		} else { //  if both ssl factory and credentials are available
			
			// Option-4: both credentials and ssl are available
			if (getStatsType().equalsIgnoreCase("replica")) {
				mongoDBClient = new MongoClient(replicaSetList, credential, mongoClientOptions);
			} else {
				mongoDBClient = new MongoClient(serverAddress, credential, mongoClientOptions);
			}
		}

		return mongoDBClient;
	}

	public boolean isSSLEnabled() {
		return isSSLEnabled;
	}

	public void setSSLEnabled(boolean isSSLEnabled) {
		this.isSSLEnabled = isSSLEnabled;
	}

	public void setMongoClient(MongoClient mongoClient) {
		this.mongoClient = mongoClient;
	}

	public MongoClient getMongoClient() {
		return mongoClient;
	}

	/**
	 * With no client held it only clears the field. The field is cleared only after close returns,
	 * and an exception from close is logged, not thrown.
	 */
	public void closeMongoClient() {
		cmonLog.debugLog(className, "closeMongoClient", "", "", "method called");
		try {
			if (mongoClient != null)
				mongoClient.close();
			mongoClient = null;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "closeMongoClient", "", "", "caught exception in closing mongo client", e);
		}
	}

	public ArrayList<String> getDatabaseList() {
		return databaseList;
	}

	public void setDatabaseList(ArrayList<String> databaseList) {
		this.databaseList = databaseList;
	}

	public int getConnectionMode() {
		return connectionMode;
	}

	public void setConnectionMode(int connectionMode) {
		this.connectionMode = connectionMode;
	}

	public String getAuthenticationDatabase() {
		return authenticationDatabase;
	}

	public void setAuthenticationDatabase(String authenticationDatabase) {
		this.authenticationDatabase = authenticationDatabase;
	}

	public boolean isSingleNode() {
		return singleNode;
	}

	public void setSingleNode(boolean singleNode) {
		this.singleNode = singleNode;
	}

	public int getMaxVectorPersistCount() {
		return maxVectorPersistCount;
	}

	public void setMaxVectorPersistCount(int maxVectorPersistCount) {
		this.maxVectorPersistCount = maxVectorPersistCount;
	}
}
