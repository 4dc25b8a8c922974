/*
 * Keeps one MongoClient per executor, built from the configured host, port and timeouts, with
 * optional credentials and optional PEM-based TLS trust, and gives subclasses helpers that query
 * databases and turn replies into metric values. initialize must run first, because every method
 * logs through cmonLog and reads configProp; createConnection then reuses mongoClient until
 * closeMongoClient sets it back to null. selectCmdToExceute runs each execute-once query through
 * fetchDBDetails, which reads server name and version from a command reply by JsonPath into
 * configProp, and then stores in queryExecuteIndex the position of the query whose version range
 * matches. The other helpers build filters with a time-window placeholder, run finds and commands,
 * and reshape values by excluding keys, decoding, replacing characters, MD5 hashing, capping size
 * and building vector names; most of them log failures and append to errMsg instead of throwing.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;
import com.mongodb.BasicDBObject;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.apache.commons.net.util.SSLContextUtils;
import org.apache.commons.net.util.TrustManagerUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.util.io.pem.PemObject;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Subclasses supply setAndExecuteCmd; the connection, the chosen query position and the cached
 * JsonPath parse are per-instance fields, so each instance holds state for the one host and port
 * in its configProp.
 */
public abstract class MongoDBExecutor extends cm_generic_mongodb_monitor
{
	private String className = "MongoDBExecutor";

	// Logger
	protected CmonLog cmonLog = null;

	// Utility helper
	private CmonUtils cmonUtils = null;

	// Monitor properties
	protected MongoDBProperty configProp = null;

	// DB configuration
	protected MongoDBConfiguration dbConfig = null;

	// Parent monitor object
	protected cm_generic_mongodb_monitor cm_generic_mongodb_monitor = null;

	/**
	 * Null means no open client. createConnection returns early while it is set and
	 * closeMongoClient resets it, and every query helper here dereferences it, so a successful
	 * createConnection must come first.
	 */
	protected MongoClient mongoClient = null;

	/**
	 * Left to each concrete executor; it is declared to throw so that query failures can reach the
	 * caller instead of being absorbed like the helper errors below.
	 */
	public abstract boolean setAndExecuteCmd() throws Exception;  


	/**Separative symbol of vector*/
	protected String vectorSeperater = ">";

	/**index denote that the cmdNameforinsertingdata is at this index*/
	protected int queryExecuteIndex = -1;

	protected boolean isVecPrefix = false;

	/**HashMap contains current vector and related data of document*/

	protected HashMap<String, MongoDBDataModel> currVecMap = null;

	/**Json Parser Object*/
	protected JSONParser parser = new JSONParser();

	/**
	 * Millisecond pattern with a trailing zone abbreviation. The field is static but not final,
	 * yet isoFormatter reads its value once at class load, so changing it later does not change
	 * that formatter.
	 */
	protected static String ISO_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS zzz";

	/**
	 * One formatter shared by every executor instance.
	 */
	protected static final SimpleDateFormat isoFormatter = new SimpleDateFormat(ISO_FORMAT);

	private static final TimeZone utc = TimeZone.getTimeZone("UTC");

	protected boolean customDBListFlag = false;

	/**
	 * Public accumulator for non-fatal problems. appendErrMsg only appends, each message with a
	 * leading space, and nothing in this class clears it, so text from many helper calls builds
	 * up.
	 */
	public StringBuilder errMsg = new StringBuilder();

	static
	{
		// Without this the formatter would print in the JVM's default zone; with it the zone part
		// always prints as UTC.
		isoFormatter.setTimeZone(utc);
	}


	/**
	 * Must run before any other method, since every method logs through cmonLog and most read
	 * configProp; the separator passed here replaces the default > that generateVector uses.
	 */
	public void initialize(CmonLog cmonLog, MongoDBProperty config, MongoDBConfiguration dbConfig, String vectorSeperater, CmonUtils cmonUtils, boolean isVectorPrefix, cm_generic_mongodb_monitor cm_generic_mongodb_monitor)
	{
		this.cmonLog = cmonLog;
		this.configProp = config;
		this.dbConfig = dbConfig;
		this.vectorSeperater = vectorSeperater;
		this.cmonUtils = cmonUtils;
		this.isVecPrefix = isVectorPrefix;
		this.cm_generic_mongodb_monitor = cm_generic_mongodb_monitor;
	}


	/**
	 * Two calls with a and b leave " a b", so messages stay space-separated.
	 */
	public void appendErrMsg(String msg)
	{
		errMsg.append(" " + msg);
	}

	/**
	 * @return the queryExecuteIndex
	 */
	public int getQueryExecuteIndex()
	{
		return queryExecuteIndex;
	}

	/**
	 * @param queryExecuteIndex the queryExecuteIndex to set
	 */
	public void setQueryExecuteIndex(int queryExecuteIndex)
	{
		// Setting -1 makes the next selectCmdToExceute pick a query again.
		this.queryExecuteIndex = queryExecuteIndex;
	}

	/**
	 * @return the currVecMap
	 */
	public HashMap<String, MongoDBDataModel> getCurrVecMap()
	{
		return currVecMap;
	}

	/**
	 * @param currVecMap the currVecMap to set
	 */
	public void setCurrVecMap(HashMap<String, MongoDBDataModel> currVecMap)
	{
		this.currVecMap = currVecMap;
	}

	/* Converts a dotted version string (e.g. 3.6.8) to a long by removing the dots.
	 * Reading stops after the first character following the third dot.
	 * Returns -123456789 if the result cannot be parsed.
	 */
	protected long fmtVersion(String version)
	{
		long ver = 0;
		int dotCount = 0;

		StringBuilder strBuilder = new StringBuilder();
		String methodName = "fmtVersion";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Method Called. Version - " + version);

		try
		{
			// A null version throws here and an empty or non-numeric result fails parseLong; both
			// reach the catch and give the sentinel, which selectCmdToExceute treats as an unknown
			// version.
			char[] chars = version.toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				if (chars[i] == '.')
				{
					dotCount ++;
				}
				else
				{
					strBuilder.append(chars[i]);

					if (dotCount == 3)
						break;
				}
			}

			// Any non-digit kept before the stop, such as the suffix in "3.6.8-rc", makes this
			// throw and yields the sentinel.
			ver = Long.parseLong(strBuilder.toString());
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception - " + e);

			ver = -123456789L;
		}

		return ver;
	}

	/**
	 * Clears the entries before dropping the reference, so any other holder of the same map, such
	 * as one taken through getCurrVecMap, also sees it empty; the field ends null even if clear
	 * throws.
	 */
	public void clearCurVecMap()
	{
		String methodName = "clear";

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Method Called.");

		try
		{
			if (currVecMap != null)
				currVecMap.clear();
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in clear map - " + e.getMessage());
		}
		finally
		{
			currVecMap = null;
		}
	}

	public boolean createConnection() throws Exception
	{
		String methodName = "createConnection";

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Method Called.");

		try
		{
			/**If connection already established then return */
			if (mongoClient != null)
			{
				// After any failure the client is closed and nulled below, so the next call builds
				// new settings instead of returning here.
				return true;
			}

			List<MongoCredential> credentialList = getMongoCredentials();
			// Only host and port go into the URI. The builder calls below come after
			// applyConnectionString, so their timeouts and TLS options take precedence.
			String serverStr = "mongodb://" + configProp.getHost() + ":" + configProp.getPort();
			ConnectionString connectionString = new ConnectionString(serverStr);
			
			// The connect timeout is also used as the server-selection timeout, so an unreachable
			// host fails after about that many milliseconds.
			MongoClientSettings.Builder clientSettingsBuilder = MongoClientSettings.builder()
			        .applyConnectionString(connectionString).
			        applyToSocketSettings(s -> s.connectTimeout(configProp.getConnectTimeout(), TimeUnit.MILLISECONDS).readTimeout(configProp.getReadTimeout(), TimeUnit.MILLISECONDS))
			        .applyToClusterSettings(s -> s.serverSelectionTimeout(configProp.getConnectTimeout(), TimeUnit.MILLISECONDS));

			if (credentialList != null && !credentialList.isEmpty())
			{
				// getMongoCredentials returns either no entry or exactly one, so taking the first
				// applies the configured user when there is one.
				clientSettingsBuilder.credential(credentialList.get(0));
			}
			if(configProp.isSSLEnabled())
			{
				// A blank or missing PEM path keeps the driver's default TLS trust; otherwise the
				// context trusts only the certificate from that file. It is built outside the
				// lambda because a lambda can only capture an effectively final value.
				final SSLContext sslContext = (configProp.getPemFilePath() != null && !configProp.getPemFilePath().trim().isEmpty()) ? getSSLContextFromPEM(configProp.getPemFilePath()) : null;
				clientSettingsBuilder.applyToSslSettings(ssl -> {
					ssl.enabled(true);
					if (sslContext != null)
						ssl.context(sslContext);
				});
			}
			
			MongoClientSettings settings = clientSettingsBuilder.build();

			return createConnection(settings);
		}
		catch (MongoException e) {
			// The client may be half-built, so it is closed and nulled before the error is
			// classified: a message containing TimeoutException becomes DBTimeoutException, and
			// any other driver error becomes DBFailException.
			closeMongoClient();
			if (e.getMessage() != null && e.getMessage().contains("TimeoutException")) {
				throw new MongoDBCustomException.DBTimeoutException(e);  // Custom timeout exception
			} else {
				throw new MongoDBCustomException.DBFailException(e);  // Custom DB failure exception
			}
		}
		catch (Exception e)
		{
			// Errors other than MongoException, such as an unreadable PEM file, are not thrown;
			// the caller gets false and the reason is in errMsg.
			closeMongoClient();

			appendErrMsg("Exception in create connection - " + e.getMessage());

			return false;
		}
	}

	/**
	 * Any exception from MongoClients.create is logged and rethrown so that the public
	 * createConnection can classify it. Its detailed logs need a level above INFO, not INFO
	 * itself.
	 */
	private boolean createConnection(MongoClientSettings settings) throws Exception
	{
		String methodName = "createConnection";

		if (cmonLog.debugLevel > CmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Connecting to DBServer [ " + configProp.getHost() + ":" + configProp.getPort() + " ], settings = " + settings);

		try
		{
			mongoClient = MongoClients.create(settings);
			if (cmonLog.debugLevel > CmonLog.INFO)
			{
				cmonLog.debugLog(className, methodName, "", "", "MongoClient created successfully.");
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception in creating connection with mongoDB - " + e);

			throw e;
		}

		return true;
	}

	public void closeMongoClient()
	{
		String methodName = "closeMongoClient";
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Method Called.");
		
		try 
		{
			if (mongoClient != null)
				mongoClient.close();
		}
		catch (Exception e)
		{
			
			cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in closing mongo client - ", e);
		}
		finally
		{
			// Nulling in finally, even when close throws, makes the next createConnection build a
			// fresh client instead of returning the old one.
			mongoClient = null;
		}
	}

	public List<MongoCredential> getMongoCredentials() throws Exception
	{
		String methodName = "getMongoCredentials";

		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Method Called.");

		List<MongoCredential> credentialList = new ArrayList();

		try
		{
			// Both user name and password must be non-empty; otherwise the list stays empty and
			// the client connects without authentication.
			if ((configProp.getUserName() != null && !configProp.getUserName().equals("")) && (configProp.getPassword() != null && !configProp.getPassword().equals("")))
			{
				String password = configProp.getPassword();
				if (configProp.isPasswordEncrypted())
				{
					// A password flagged as encrypted is turned back into plain text by cmonUtils
					// before use.
					password = cmonUtils.decryptText(password);
				}
				// Authentication runs against the configured auth database, which is also where
				// fetchDBDetails sends its command.
				MongoCredential mongoCredential = MongoCredential.createCredential(configProp.getUserName(), configProp.getAuthDatabase(), password.toCharArray());
				credentialList.add(mongoCredential);
				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, methodName, "", "", "Credentials - " + credentialList);
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception - " + e);

			throw e;
		}

		return credentialList;
	}
	
	/**
	 * Builds settings that hold only TLS options trusting the PEM file's certificate. A missing or
	 * unreadable path makes getSSLContextFromPEM throw; the error is logged with its stack trace
	 * and rethrown.
	 */
	public MongoClientSettings getMongoClientSSLOptions() throws Exception
	{
		String methodName = "getMongoClientSSLOptions";
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Method Called.");
		
		try
		{
			SSLContext sslContext = getSSLContextFromPEM(configProp.getPemFilePath());

			return MongoClientSettings.builder().applyToSslSettings(ssl -> {
				ssl.enabled(true);
				ssl.context(sslContext);
			})
            .build();
		} 
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Error establishing SSL context from PEM", e);
			throw e;
		}
	}

	private SSLContext getSSLContextFromPEM(final String pemFilePath) throws Exception {

		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		try (InputStream caCertInputStream = new FileInputStream(pemFilePath)) {
			// generateCertificate reads a single certificate, so from a file holding a chain only
			// the first one is trusted.
			Certificate caCert = cf.generateCertificate(caCertInputStream);

			// Create a KeyStore containing our trusted CAs
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null makes an empty store, so the file's certificate becomes the only
			// trust anchor and the JVM's default trust does not apply to this context.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca-cert", caCert);

			// Create a TrustManager that trusts the CAs in our KeyStore
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// No key managers are given, so no client certificate is offered; a null random source
			// lets the provider use its default.
			sslContext.init(null, tmf.getTrustManagers(), null);
			return sslContext;
		}
	}
	private SSLSocketFactory getSocketFactoryFromPEM(final String pemFilePath) throws Exception
	{
		String methodName = "getSocketFactoryFromPEM";
		
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "Method Called. PEM file path = " + pemFilePath);
		
		// Registers BouncyCastle each call; Security.addProvider does nothing when a provider of
		// the same name is already installed.
		try
		{
			// Add BouncyCastle as Security Provider
			Security.addProvider(new BouncyCastleProvider());

			// Load CA certificate
			PEMParser pemParser = new PEMParser((new FileReader(pemFilePath)));

			// readPemObject returns null when the file has no PEM block, which then fails at
			// getContent and is rethrown after logging.
			PemObject pemObject = pemParser.readPemObject();
			pemParser.close();

			X509CertificateHolder caCertHolder = new X509CertificateHolder(pemObject.getContent());
			// The "BC" provider name depends on the registration above.
			X509Certificate caCert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(caCertHolder);

			// Create a KeyStore containing our trusted CAs
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", caCert);

			// Create a TrustManager that trusts the CAs in our KeyStore
			TrustManager trustManager = TrustManagerUtils.getDefaultTrustManager(keyStore);

			// As in getSSLContextFromPEM, the key store holds only the file's certificate, but the
			// result here is a socket factory rather than a context.
			SSLContext sslContext = SSLContextUtils.createSSLContext("TLS", null, trustManager);

			return sslContext.getSocketFactory();
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing pem file - ", e);
			throw e;
		}
	}

	/**Generate filter*/
	protected Bson generateFilter(JSONObject jsonObject)
	{
		String methodName = "generateFilter";
		Bson filter = null;

		try
		{
			// Builds a BSON Document key by key in the JSON's iteration order; nested objects
			// recurse, so {"ts":{"$gte":"$Interval"}} becomes {ts: {$gte: <date>}}.
			filter = new Document();
			for (Object keyObj : jsonObject.keySet())
			{
				String key = (String)keyObj;
				if (jsonObject.get(key) instanceof JSONObject)
				{
					((Document) filter).append(key, this.generateFilter((JSONObject)jsonObject.get(key)));
				}
				else if (jsonObject.get(key).equals("$Interval"))
				{
					// $Interval marks the start of the look-back window: now minus interval plus
					// delay, plus the query delay when positive, all in milliseconds. Example:
					// 60000 + 5000 + 2000 gives a date 67000 ms before now.
					int tt = (int) (configProp.getInterval() + configProp.getDelayInterval());
					if (configProp.getQueryDelayInMS() > 0)
						tt = tt + (int) configProp.getQueryDelayInMS();

					Calendar c = Calendar.getInstance();
					c.add(Calendar.MILLISECOND, -tt);

					((Document) filter).append(key, c.getTime());
				}
				else
					((Document) filter).append(key, jsonObject.get(key));
			}

			if (cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, methodName, "", "", "Filter [ " + filter + " ] for json [ " + jsonObject + " ]");

		}
		catch (Exception e)
		{
			appendErrMsg("Exception in generating filter - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Exception in creating filter - " + e);
			// Any failure, including a null value reaching the equals test above, discards the
			// whole filter and returns null; a null passed on to executeOnCollection means an
			// unfiltered find.
			return null;
		}

		return filter;
	}

	protected FindIterable<Document> executeOnCollection(String collName, String cmdName, Bson filter, String dbName) throws Exception
	{
		String methodName = "executeOnCollection";
		FindIterable<Document> findCmd = null;
		if (cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLog(className, methodName, "", "", "CollectionName - " + collName + ", cmd - " + cmdName + ", filter - " + filter + ", database - " + dbName);

		try
		{
			// A null mongoClient throws here; the error is logged with its stack trace and
			// rethrown.
			MongoDatabase database = mongoClient.getDatabase(dbName);

			/** execute find cmd for the corresponding collection*/
			if (cmdName.equalsIgnoreCase("find"))
			{
				// Only find is handled, in any letter case; any other cmdName returns null. A null
				// filter matches every document in the collection.
				if (filter != null)
				{
					findCmd = database.getCollection(collName).find(filter);
				}
				else
				{
					findCmd = database.getCollection(collName).find();
				}
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in executing cmd " + cmdName + " for filter [ " + filter + " ]", e);
			throw e;
		}
		// A FindIterable is lazy, so the query reaches the server only when the caller iterates
		// it, and server errors then surface outside this method.
		return findCmd;
	}

	protected Object excludeKey(Object dbObj, String keysToExclude[])
	{
		String methodName = "excludeKey";
		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "dbObj - " + dbObj + ", key - " + Arrays.toString(keysToExclude));

		try
		{
			if (keysToExclude == null ||  keysToExclude.length <= 0)
				return dbObj;

			// Only json-simple objects are edited, and in place, so the caller's object loses the
			// keys too; any other type, a BasicDBObject included, comes back unchanged. Removing
			// an absent key does nothing.
			if (dbObj instanceof JSONObject)
			{
				JSONObject jsonObj = (JSONObject) dbObj;
				for (int i = 0; i < keysToExclude.length; i ++)
					jsonObj.remove(keysToExclude[i]);

				dbObj = jsonObj;
			}
		}
		/**In case of any exception write errMsg*/
		catch (Exception e)
		{
			appendErrMsg("Exception in exclude key - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Error in remove keys from object - " + e);
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Return dbObj - " + dbObj);

		return dbObj;
	}

	protected Object replacePattern(Object dbObj, String replacePatternArr[], String pattern)
	{
		String methodName = "replacePattern";
		if (replacePatternArr == null || replacePatternArr.length <= 0)
			return dbObj;

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "dbObj - " + dbObj + ", replacePatternArr - " + Arrays.toString(replacePatternArr) + ", pattern - " + pattern);

		try
		{
			// Map.replace only overwrites keys that already exist, so each listed key that is
			// present gets pattern as its value and absent keys are not added.
			if (dbObj instanceof BasicDBObject)
			{
				BasicDBObject jsonObj = (BasicDBObject) dbObj;
				for (int i = 0; i < replacePatternArr.length; i ++)
				{
					// Each key has its own try, so one failure does not stop the others; the
					// object is changed in place.
					try
					{
						jsonObj.replace(replacePatternArr[i], pattern);
					}
					catch (Exception e)
					{
						appendErrMsg("Exception in replacing pattern (BasicDBObject). Key - " + replacePatternArr[i] + " with pattern - " + pattern);
						cmonLog.errorLog(className, methodName, "", "", "Error in replacing pattern (BasicDBObject). Key - " + replacePatternArr[i] + " with pattern - " + pattern);
					}
				}

				dbObj = jsonObj;
			}
			else if (dbObj instanceof JSONObject)
			{
				JSONObject jsonObj = (JSONObject) dbObj;
				for (int i = 0; i < replacePatternArr.length; i ++)
				{
					try
					{
						jsonObj.replace(replacePatternArr[i], pattern);
					}
					catch (Exception e)
					{
						appendErrMsg("Exception in replacing pattern (JSONObject). Key - " + replacePatternArr[i] + " with pattern - " + pattern);
						cmonLog.errorLog(className, methodName, "", "", "Error in replacing pattern (JSONObject). Key - " + replacePatternArr[i] + " with pattern - " + pattern);
					}
				}

				dbObj = jsonObj;
			}
		}
		/**In case of any exception write errMsg*/
		catch (Exception e)
		{
			appendErrMsg("Exception in replace keys from object - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Error in remove keys from object - " + e);
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Return dbObj - " + dbObj);

		return dbObj;
	}

	protected String createMD5Id(String data, MongoDBMetricInfo metricInfo)
	{
		String methodName = "createMD5Id";

		// When conversion is off the raw data is returned as is, with no decoding or character
		// replacement either.
		if (!metricInfo.isConvertToMD5())
			return data;

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "data - " + data + ", metricInfo - " + metricInfo.toString());


		// Order matters: decode, then replace, then hash. Example: with utf-8 decoding and
		// replaceBy {"$":"_"}, "%24a" decodes to "$a", becomes "_a", and only then is hashed.
		try
		{
			/**First decode it*/
			data = decode(data, metricInfo.getAlgorithm(), metricInfo.isDecode());

			/**Second, replace all bad characters like $, ., # etc with special character given by user*/
			data = replaceCharacters(data, metricInfo.getReplaceBy());

			/** getInstance() method is called with algorithm MD5 */
			MessageDigest md = MessageDigest.getInstance("MD5");

			/** digest() method is called to calculate message digest of the input string returned as array of byte */
			byte[] messageDigest = md.digest(data.getBytes(StandardCharsets.UTF_8));

			/** Hex string of the digest */
			StringBuilder hexString = new StringBuilder();

			/** convert the byte to hex format */
			for (byte b : messageDigest)
			{
				// %02x gives two lowercase hex digits per byte, keeping leading zeros, so the 16
				// digest bytes become 32 characters before being upper-cased.
				hexString.append(String.format("%02x", b));
			}

			data = hexString.toString().toUpperCase();
		}
		catch(Exception e)
		{
			// On failure the returned value is whatever the steps had reached, so it may be
			// decoded and replaced but not hashed.
			appendErrMsg("Exception in creating MD5 Id - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Error in MD5 Id. " + e);
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Return data md5 id - " + data);

		return data;
	}

	/** encoded data for Encode key */
	protected String encode(String data, String algo, boolean encodeStatus)
	{
		String methodName = "encode";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "data - " + data + ", algo - " + algo + ", status - " + encodeStatus);

		try
		{
			if (!encodeStatus)
				return data;

			// utf-8 means URL form encoding, so a space becomes + and $ becomes %24; base64 takes
			// the string's bytes in the platform default charset. Any other algo name leaves data
			// unchanged, as does a null algo, whose exception is caught.
			if (algo.equalsIgnoreCase("utf-8"))
			{
				return URLEncoder.encode(data, "UTF-8");
			}
			else if (algo.equalsIgnoreCase("base64"))
			{
				return Base64.getEncoder().encodeToString(data.getBytes());
			}
		}
		catch(Exception e)
		{
			appendErrMsg("Exception in encoding - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Error in encoding using algo - " + algo  + ", Encode status - " + encodeStatus);
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Return data - " + data);

		return data;
	}

	/** decode data for Decode key */
	protected String decode(String data, String algo, boolean decodeStatus)
	{
		String methodName = "decode";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "data - " + data + ", algo - " + algo + ", status - " + decodeStatus);

		try
		{
			if (!decodeStatus)
				return data;

			// Undoes encode: utf-8 reverses URL form encoding and base64 output is read as UTF-8.
			// Bad input, such as a stray % or non-base64 text, is caught and the original data
			// returned with a note in errMsg.
			if (algo.equalsIgnoreCase("utf-8"))
			{
				return URLDecoder.decode(data, StandardCharsets.UTF_8.name());
			}
			else if (algo.equalsIgnoreCase("base64"))
			{
				return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
			}
		}
		catch(Exception e)
		{
			appendErrMsg("Exception in decoding - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Error in encoding using algo - " + algo  + ", Decode status - " + decodeStatus);
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Return data - " + data);

		return data;
	}

	/**Check max size (in KB) of data*/
	protected String checkMaxSize(Object data, int maxSize)
	{
		String methodName = "checkMaxSize";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "data - " + data + ", maxSize - " + maxSize);

		try
		{
			// Zero or negative means no limit.
			if (maxSize <= 0)
				return data.toString();

			/**if length of data is less than max size then return data*/
			if (data.toString().length() <= maxSize * 1024)
				return data.toString();

			/**Else generate max size data or for JSONObject return - */
			if (data instanceof JSONObject)
			{
				// A JSONObject over the limit becomes a dash rather than a cut string, which would
				// no longer be valid JSON.
				return "-";
			}

			// The limit counts characters, not bytes: with maxSize 2, a 3000-character string
			// keeps its first 2048 characters followed by ...PartialData.
			return data.toString().substring(0, maxSize * 1024) + "...PartialData";
		}
		catch(Exception e)
		{
			appendErrMsg("Exception in checking Max size - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Error in checking maxSize.");

			return data.toString();
		}
	}

	/**Append data with given name*/
	protected String checkAndAppend(String data, String append)
	{
		String methodName = "checkAndAppend";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "data - " + data + ", appendData - " + append); 

		try
		{
			/**If appendData is null, return data wihout appending any thing*/
			if (append == null || append.trim().isEmpty())
				return data;

			// Only these three tokens are recognised, in any letter case, and each is appended
			// after a colon: "host1" with ${PORT} and port 27017 gives "host1:27017". Any other
			// non-blank value leaves data unchanged.
			if (append.equalsIgnoreCase("${PORT}"))
				data = data + ":" + configProp.getPort();

			if (append.equalsIgnoreCase("${SERVER}"))
				data = data + ":" + configProp.getServer();

			if (append.equalsIgnoreCase("${TIER}"))
				data = data + ":" + configProp.getTier();
		}
		catch(Exception e)
		{
			appendErrMsg("Exception in appending data - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Error in appending data for " + append); 
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Return data - " + data);

		return data;
	}

	/**extract data against Key provided.*/
	protected Object fetchKeyData(JSONObject dbObj, String key)
	{
		String methodName = "fetchKeyData";
		// Starts as a plain Object, so an exception, for example from a null dbObj, returns this
		// placeholder rather than null.
		Object data = new Object();

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "dbObj - " + dbObj + ", Key - " + key);

		try
		{
			/**if key does not exit */
			if (key == null || key.trim().isEmpty())
				return dbObj;

			// A key absent from the object yields null; a blank key already returned the whole
			// object above.
			data = dbObj.get(key);

			if (cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLog(className, methodName, "", "", "Return data - " + dbObj.get(key));
		}
		catch(Exception e)
		{
			appendErrMsg("Exception in fetch key data - " + e.getMessage());

			if (cmonLog.debugLevel >= CmonLog.ERROR)
				cmonLog.errorLog(className, methodName, "", "", "Error in fetching data for key - " + key);
		}

		return data;
	}

	/**replaceBy special characters*/
	protected String replaceCharacters(String data, HashMap<String, String> replaceBy)
	{
		String methodName = "replaceCharacters";

		if (replaceBy == null || replaceBy.size() <= 0)
			return data;

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "data - " + data + ", replaceBy - " + replaceBy);

		// Replacement is literal, not regex, and follows the HashMap's iteration order, so a later
		// mapping can rewrite an earlier one's output; {"$":"_", ".":"_"} turns "a.b$c" into
		// "a_b_c".
		for (String oldChar : replaceBy.keySet())
		{
			try 
			{
				// A null replacement value throws for that entry only; the other entries are still
				// applied.
				data = data.replace(oldChar, replaceBy.get(oldChar));  
			}
			catch(Exception e)
			{
				appendErrMsg("Exception in replacing Old Character [" + oldChar + "] to New Character [" + replaceBy.get(oldChar) + "], Exception - " + e.getMessage());
				cmonLog.errorLog(className, methodName, "", "", "Error in replacing. Old Character [" + oldChar + "] New Character [" + replaceBy.get(oldChar) + "]");
			}
		} 

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Return data - " + data);

		return data;
	}

	protected boolean fetchListOfDatabases() throws Exception
	{
		String methodName = "fetchListOfDatabases";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Method Called.");

		try
		{
			// Needs an open client. Each database name the server lists is passed to
			// configProp.setDatabaseArr in turn, and failures are logged and rethrown.
			MongoCursor<String> cursor = mongoClient.listDatabaseNames().iterator();

			while (cursor.hasNext())
			{
				String dbName = cursor.next();

				configProp.setDatabaseArr(dbName);
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in fetching database list. " + e);

			throw e;
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Database List - " + configProp.getDatabaseArr());

		return true;
	}

	protected boolean fetchListOfCollection(String dbName) throws Exception
	{
		String methodName = "fetchListOfCollection";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Method Called.");

		try
		{
			// The list is emptied first, so afterwards it holds only dbName's collections.
			configProp.clearCollectionList();

			MongoCursor<String> cursor = mongoClient.getDatabase(dbName).listCollectionNames().iterator();

			while (cursor.hasNext())
			{
				String collName = cursor.next();

				configProp.setCollectionList(collName);
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in fetching collection list. " + e);

			throw e;
		}

		if (cmonLog.debugLevel >= CmonLog.TRACE)
			cmonLog.debugLog(className, methodName, "", "", "Collection List - " + configProp.getCollectionList());


		return true;
	}

	protected Object runCommand(Bson cmd, MongoDatabase database) throws Exception
	{
		String methodName = "runCommand";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "cmd - " + cmd + ", database - " + database.getName());

		try
		{
			// The reply Document is written out with toJson and parsed again by json-simple, so a
			// document reply comes back as a JSONObject that callers can read as a map.
			return (new JSONParser().parse(database.runCommand(cmd).toJson()));
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in executing command [ " + cmd + "] on database [" + database.getName() + "] - " + e);

			throw e;
		}
	}

	protected boolean fetchDBDetails(Bson cmd, ArrayList<MongoDBMetricInfo> metricInfoArr) throws Exception
	{
		String methodName = "fetchDBDetails";

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "cmd - " + cmd + ", metricInfo Size - " + metricInfoArr.size());

		Object dbDetail;
		try
		{
			// The command goes to the configured auth database, the same one credentials are
			// checked against.
			MongoDatabase database = this.mongoClient.getDatabase(configProp.getAuthDatabase());     
			if (cmonLog.debugLevel >= CmonLog.TRACE)
				cmonLog.debugLog(className, methodName, "", "", "database - " + database.getName());

			dbDetail = runCommand(cmd, database);

			if (cmonLog.debugLevel >= CmonLog.TRACE)
				cmonLog.debugLog(className, methodName, "", "", "dbDetail - " + dbDetail);

			if (dbDetail instanceof JSONObject)
			{
				JSONObject dbDetailObj = (JSONObject) dbDetail;

				for (MongoDBMetricInfo metricInfo : metricInfoArr)
				{
					if (cmonLog.debugLevel >= CmonLog.TRACE)
						cmonLog.debugLog(className, methodName, "", "", ", Key - " + metricInfo.getKey() + ", Destination id - " + metricInfo.getDestinationId());
					if (metricInfo.getKey() != null)
					{
						// The metric key is a JsonPath expression. Each pass sends the same text,
						// and parsedResponse keeps the parse from the first pass, so the reply is
						// parsed once per call.
						String tmpStr = fetchDataFromJson(dbDetailObj.toString(), metricInfo.getKey());

						if (cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLog(className, methodName, "", "", "metricInfo - " + metricInfo);

						/**fetch from json and return */
						if (tmpStr != null && tmpStr.trim().length() > 0)
						{
							/**Check if any characters is replaceBy by character then replaceBy it */
							tmpStr = checkAndAppend(tmpStr, metricInfo.getAppend());
							// Appending runs before character replacement, so the colon added for
							// a ${PORT} token can itself be replaced.
							tmpStr = replaceCharacters(tmpStr, metricInfo.getReplaceBy());

							// Only the ServerName and Version descriptions are stored; other
							// metrics are read and then dropped. A null description throws and
							// ends the whole call.
							if (metricInfo.getDesc().equalsIgnoreCase("ServerName"))
							{
								configProp.setServerName(tmpStr);
							}
							else if (metricInfo.getDesc().equalsIgnoreCase("Version"))
							{
								// The version is stored as fmtVersion's number, which
								// selectCmdToExceute compares with each query's range.
								configProp.setVersion(fmtVersion(tmpStr));
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in executing command [ " + cmd + "] - " + e);

			throw e;
		}
		finally
		{
			// Dropping the cache here makes the next call parse its own reply instead of reading
			// the old one through fetchDataFromJson.
			if (parsedResponse != null)
				parsedResponse = null; //clearing object
		}

		if (cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLog(className, methodName, "", "", "Server - " + configProp.getServerName() + ", Version - " + configProp.getVersion());

		return true;
	}

	/**
	 * JsonPath settings shared by all instances: Jackson nodes as the tree, results always wrapped
	 * in a list, path errors suppressed instead of thrown, and a missing leaf read as null.
	 */
	static Configuration conf = Configuration.builder()
			.jsonProvider(new JacksonJsonNodeJsonProvider())
			.options(Option.ALWAYS_RETURN_LIST, Option.SUPPRESS_EXCEPTIONS, Option.DEFAULT_PATH_LEAF_TO_NULL)
			.build();

	/**
	 * Cache of the last parsed reply. While it is non-null, fetchDataFromJson ignores its response
	 * argument and reads this, so a caller must null it before moving to another document.
	 */
	DocumentContext parsedResponse = null;

	protected String fetchDataFromJson(String response, String replaceBy) throws Exception
	{
		String methodName = "fetchDataFromJson";
		ArrayList<String> tmpStrArr = new ArrayList<String>();

		if (cmonLog.debugLevel > CmonLog.TRACE)
			cmonLog.debugLog(className, methodName, "", "", "Response - " + response + ", replaceBy - " + replaceBy);

		try
		{
			// Parsing runs only when the cache is empty; its duration is logged only above TRACE.
			if (parsedResponse == null)
			{
				long startTime = System.currentTimeMillis();
				parsedResponse = JsonPath.using(conf).parse(response);
				long endTime = System.currentTimeMillis();
				long totalTime = endTime - startTime;

				if (cmonLog.debugLevel > CmonLog.TRACE)
					cmonLog.debugLog(className, methodName, "", "", "Time taken in parsing of response = " + totalTime + " , for key = " + replaceBy + " , for host = " + configProp.getHost());
			}

			/**fetch data from JSON using using JAYWAY API*/
			JsonNode element = parsedResponse.read(replaceBy);

			// The replaceBy argument is the path. With ALWAYS_RETURN_LIST the result is normally
			// an array of matches; an object match adds the text of each of its field values, and
			// a scalar adds its own text.
			if (element.isArray())
			{
				for (JsonNode nodeobj : element)
				{
					/**It might be possible that some user will provide wrong Key and Json will return the same object and key both*/
					if (nodeobj.isObject())
					{
						for (JsonNode obj : nodeobj)
						{
							if (cmonLog.debugLevel >= CmonLog.DEBUG)
								cmonLog.debugLog(className, methodName, "", "", "Inside isArray().isObject() loop. Data - " + obj);

							tmpStrArr.add(obj.asText());
						}
					}
					else
					{
						if (cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLog(className, methodName, "", "", "Inside isArray() loop. Data - " + nodeobj.asText());

						tmpStrArr.add(nodeobj.asText());
					}
				}
			}
			else
			{
				if (cmonLog.debugLevel >= CmonLog.DEBUG)
					cmonLog.debugLog(className, methodName, "", "", "Response is in object format. Data - " + element.asText());

				tmpStrArr.add(element.asText());
			}

			/**Return data only if there is only one value matching to key*/
			if (tmpStrArr.size() == 1)
				return tmpStrArr.get(0);

		}
		catch (Exception e)
		{
			// Passed to the caller unchanged; fetchDBDetails logs and rethrows it.
			throw e;
		}

		// Zero matches or more than one give an empty string: "$.version" on {"version":"4.0.12"}
		// gives "4.0.12", but a path matching an object with two fields gives "".
		return "";
	}

	/**Generating Vector by Vector Path*/
	protected String generateVector(ArrayList<Object> vectorPathList, MongoDBDataModel dataModel)
	{
		String methodName = "generateVector";
		try
		{
			StringBuffer tmpStrBuffer = new StringBuffer();

			if (vectorPathList == null || vectorPathList.size() <= 0)
				return "";

			// Each entry adds one part and one separator: ${...} tokens read from configProp, a
			// Long or Integer is an index into dataModel, and any other value adds nothing but
			// still adds its separator. Example with separator > and server srv1: ["${SERVER}",
			// 0], with index 0 holding admin, gives srv1>admin.
			for (Object path : vectorPathList)
			{
				if (path.equals("${COLLECTION}"))
					tmpStrBuffer.append(configProp.getVecCollectionName());
				else if (path.equals("${DATABASE}"))
					tmpStrBuffer.append(configProp.getVecDBName());
				else if (path.equals("${TIER}"))
					tmpStrBuffer.append(configProp.getTier());
				else if (path.equals("${SERVER}"))
					tmpStrBuffer.append(configProp.getServer());
				/**Numeric path is an index into the data model*/
				else if (path instanceof Long || path instanceof Integer)
					tmpStrBuffer.append(dataModel.getDataByIndex(Integer.parseInt(path.toString())));

				/**Append seperator*/
				tmpStrBuffer.append(vectorSeperater);
			}

			/**Need to remove the last seperator*/
			String tmpStr = tmpStrBuffer.toString();

			// Cutting at the last separator drops the trailing one; with an empty separator
			// lastIndexOf returns the full length, so nothing is cut.
			return tmpStr.substring(0, tmpStr.lastIndexOf(vectorSeperater));
		}
		catch (Exception e)
		{
			appendErrMsg("Exception in generate vector - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Error in creating vector - " + e);
		}

		return "";
	}

	/**Map Key to value*/
	protected Object mapKeyToValue(String key, MongoDBMetricInfo metricInfo)
	{
		String methodName = "mapKeyToValue";

		try
		{
			/**Return key unchanged when no mapping is available*/
			if (metricInfo == null || key == null || !metricInfo.getMappingMap().containsKey(key))
				return key;

			// Returns the mapped value, which may be of any type; a null mapping map throws, and
			// the key itself is returned.
			return metricInfo.getMappingMap().get(key);
		}
		catch(Exception e)
		{
			appendErrMsg("Exception in mapping key to value - " + e.getMessage());
			cmonLog.errorLog(className, methodName, "", "", "Exception in mapping - " + e);
		}

		/**In case of mapping error return key*/
		return key;
	}

	/**
	 * Classifies by message text only. TimeoutException is checked first, so a message naming both
	 * becomes a timeout; a message with neither, or no message, returns normally and the caller
	 * carries on.
	 */
	protected void ExceptionHandler(Exception e) throws Exception
	{
		if (e.getMessage() != null && e.getMessage().contains("TimeoutException"))
		{
			throw new MongoDBCustomException.DBTimeoutException(e); // Throwing DBTimeoutException
		}
		else if (e.getMessage() != null && e.getMessage().contains("com.mongodb"))
		{
			throw new MongoDBCustomException.DBFailException(e); // Throwing DBFailException for other MongoDB exceptions
		}
	}

	protected boolean selectCmdToExceute(ArrayList<MongoDBQueryInfo> queryInfoArr, ArrayList<MongoDBMetricInfo> metricInfoArr) throws Exception
	{
		/**The execute-once query (server and version) runs only the first time; its result is then used
		 to pick the query matching the server version.*/
		String methodName = "SelectCmdToExceute";

		try
		{
			// Once a query index is set, later calls do no work and return true; resetting the
			// index to -1 makes them choose again.
			if (queryExecuteIndex == -1)
			{
				for (int i = 0; i < queryInfoArr.size(); i ++)
				{
					MongoDBQueryInfo queryInfo = queryInfoArr.get(i);

					if (cmonLog.debugLevel >= CmonLog.TRACE)
						cmonLog.debugLog(className, methodName, "", "", "queryExecuteIndex - " + queryExecuteIndex + ", Query Info - " + queryInfo);

					if (queryInfo.isExecuteOnce())
					{
						JSONObject filterJson = null;
						Bson cmd = null;

						// Only the first filter entry is used; with none, cmd stays null.
						if (queryInfo.getFilter() != null && queryInfo.getFilter().size() > 0)
							filterJson = (JSONObject) queryInfo.getFilter().get(0);

						if (filterJson != null)
							cmd = generateFilter(filterJson);

						if (cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLog(className, methodName, "", "", "Command - " + cmd);

						long startTIme = System.currentTimeMillis();
						fetchDBDetails(cmd, metricInfoArr);
						long endTime = System.currentTimeMillis();
						long totaltime = endTime - startTIme;

						if (cmonLog.debugLevel >= CmonLog.INFO)
							cmonLog.debugLog(className, methodName, "", "", "Time taken in fetchDBDetails for host and version = " + totaltime + "  for host = " + configProp.getHost());
						// Clearing the flag on the query object keeps this server-details query
						// from running on later selection passes.
						queryInfo.setExecuteOnce(false);
					}
					else
					{
						// if queryExecuteIndex is already found no need to iterate further
						if (queryExecuteIndex != -1 && queryInfo.isExecuteEveryTime())
							return true;

						if (queryInfo.isExecuteEveryTime())
						{
							// Version 0 picks the first query but keeps looping, so the next
							// every-time query returns at the check above. The fmtVersion sentinel
							// chooses nothing and leaves the index at -1, so selection is tried
							// again on the next call.
							if (configProp.getVersion() == 0)
								queryExecuteIndex = 0;
							else if (configProp.getVersion() != -123456789L)
							{
								// A maxVer of 0 leaves the range open above. Example: version 4012
								// matches minVer 3600 with maxVer 0, and misses minVer 3000 with
								// maxVer 3699.
								if (queryInfo.getMaxVer() == 0)
								{
									if (configProp.getVersion() >= queryInfo.getMinVer())
									{
										queryExecuteIndex = i;   // found queryExecuteIndex, no need to iterate further
										return true;
									}
								}
								else
								{
									if (configProp.getVersion() >= queryInfo.getMinVer() && configProp.getVersion() <= queryInfo.getMaxVer())
									{
										queryExecuteIndex = i;
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in Setting cmd for execution - " + e);

			throw e;
		}

		// Also reached when no query matched, so only queryExecuteIndex staying -1 shows that
		// nothing was chosen.
		return true;
	}
}
