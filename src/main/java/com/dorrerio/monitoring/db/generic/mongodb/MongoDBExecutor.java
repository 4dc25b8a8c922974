/*
 * Base class for MongoDB monitors: it owns one MongoClient built from the configured host, port,
 * optional credentials and optional PEM-based TLS settings, plus helpers that subclasses use to
 * query collections, run database commands and turn results into metric strings. initialize must
 * be called first, because every method logs through cmonLog without a null check;
 * createConnection comes next, then the subclass's setAndExecuteCmd. Command results go from
 * runCommand as JSON, through a JSONPath lookup in fetchDataFromJson, then through checkAndAppend
 * and replaceCharacters, and end up in configProp. The instance also holds the current vector map,
 * a name-to-sequence-id map and a cached JSONPath parse that fetchDataFromJson and fetchDBDetails
 * share.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.io.FileReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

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
import org.bson.internal.Base64;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public abstract class MongoDBExecutor {

	private final String className = "MongoDBExecutor";
	protected CmonLog cmonLog = null;
	private CmonUtils cmonUtils = null;	
	protected MongoDBProperty configProp = null;	
	protected MongoDBConfiguration dbConfig = null;
	protected MongoClient mongoClient = null;
	protected String vectorSeperater = ">";
	/**
	 * Starts at -1 until a caller sets it through setQueryExecuteIndex.
	 */
	protected int queryExecuteIndex = -1;
	protected boolean isVecPrefix = false;	
	protected HashMap<String, MongoDBDataModel> currVecMap = null;
	/**
	 * Last sequence id handed out; the first new name gets 0 because this starts at -1.
	 */
	private long seqID = -1;
	private HashMap<String, Long> seqnIDMap = new HashMap<String, Long>();
	protected JSONParser parser = new JSONParser();
	
	/**
	 * ALWAYS_RETURN_LIST makes every JSONPath read return an array node, SUPPRESS_EXCEPTIONS turns
	 * failed reads into empty or null results instead of throwing, and DEFAULT_PATH_LEAF_TO_NULL
	 * yields null for a missing leaf.
	 */
	static Configuration conf = Configuration.builder()
		    .jsonProvider(new JacksonJsonNodeJsonProvider())
		    .options(Option.ALWAYS_RETURN_LIST, Option.SUPPRESS_EXCEPTIONS, Option.DEFAULT_PATH_LEAF_TO_NULL)
		    .build();
	
	protected  static String ISO_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS zzz";
	protected final static SimpleDateFormat isoFormatter = new SimpleDateFormat(ISO_FORMAT);
	private final static TimeZone utc = TimeZone.getTimeZone("UTC");
	protected boolean customDBListFlag = false;
	
	static 
	{
		// Pins the shared formatter to UTC, so formatted timestamps do not depend on the host's
		// default time zone.
		isoFormatter.setTimeZone(utc);
	}
	
	/**
	 * Each concrete subclass supplies its own command run here; the boolean is its outcome.
	 */
	public abstract boolean setAndExecuteCmd();
	
	/**
	 * Must run before any other method, because cmonLog, configProp and cmonUtils are used without
	 * null checks elsewhere.
	 */
	public void initialize (CmonLog cmonLog, MongoDBProperty configProp, MongoDBConfiguration dbConfig, String vectorSeperater, CmonUtils cmonUtils, boolean isVecPrefix)
	{
		this.cmonLog = cmonLog;
		this.configProp = configProp;		
		this.dbConfig = dbConfig;
		this.vectorSeperater = vectorSeperater;
		this.cmonUtils = cmonUtils;
		this.isVecPrefix = isVecPrefix;
	}

	public int getQueryExecuteIndex() 
	{
		return queryExecuteIndex;
	}

	public void setQueryExecuteIndex(int queryExecuteIndex) 
	{
		this.queryExecuteIndex = queryExecuteIndex;
	}
	
	public HashMap<String, Long> getSeqIDMap()
	{
		return seqnIDMap;
	}
	
	/**
	 * Gives each distinct name the next sequence id and leaves an existing entry alone, e.g. "a"
	 * gets 0, "b" gets 1, and a second "a" keeps 0.
	 */
	protected void updateSeqIDMap (String seqName)
	{
		if (seqnIDMap.get(seqName) == null)
		{
			seqID++;
			seqnIDMap.put(seqName, seqID);
		}
	}
	
	public HashMap<String, MongoDBDataModel> getCurrVecMap() 
	{
		return currVecMap;
	}
	
	public void setCurrVecMap(HashMap<String, MongoDBDataModel> currVecMap) 
	{
		this.currVecMap = currVecMap;
	}
	
	protected long fmtVersion (String version)
	{
		String methodName = "fmtVersion";
		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. Version - " + version);

		try
		{
			StringBuilder builder = new StringBuilder();
			char[] arr = version.toCharArray();
			int dotCount = 0;
			for(int cntr = 0; cntr < arr.length; cntr++)
			{
				if(arr [cntr] == '.')
					dotCount++;
				else
				{
					builder.append(arr[cntr]);
					if(dotCount == 3)
						break;
				}
			}

			return Long.parseLong(builder.toString());
		}
		catch (Exception e) 
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception - " + e);
		}

		return -123456789L;
	}
	
	/**
	 * Empties the map before dropping the reference, so a caller still holding the map from
	 * getCurrVecMap sees it emptied.
	 */
	public void clearCurVecMap()
	{
		String methodName = "clear";
		cmonLog.debugLog(className, methodName, "", "", "Method Called.");
		try
		{
			if(currVecMap != null)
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
	
	public boolean createConnection()
	{		
		String methodName = "createConnection";
		
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called." );
		
		MongoClientOptions opts = null;
		List<MongoCredential> credentials = null;
		boolean status = false;
		
		try
		{
			// An existing client that reports a non-empty connect point is reused as is. Otherwise
			// any old client is closed before a new one is built.
			if(mongoClient != null 
					&& (mongoClient.getConnectPoint() != null && mongoClient.getConnectPoint().length() > 0)
					)
			{
				status = true;
				return status;
			}
			closeMongoClient();

			// getMongoCredentials never returns null, so the size checks in the private overload
			// are safe to call.
			credentials = getMongoCredentials();

			// getMongoClientSSLOptions throws IllegalStateException when the PEM cannot be turned
			// into a socket factory. The catch below then closes the client and returns false.
			if(configProp.isSSLEnabled())
			{
				opts = getMongoClientSSLOptions();
				if(cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLogAlways(className, methodName, "", "", "Mongo db ssl credentials are = " + opts);
			}	

			status = createConnection(credentials, opts);
		}
		catch (Exception e) 
		{
			closeMongoClient();
			status = false;
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in mongo db connection creation =", e);
		}

		return status;
	}
	
	/**
	 * Picks one of four MongoClient constructors, depending on whether TLS options exist and
	 * whether the credential list is empty. Any failure is logged and returns false, leaving
	 * mongoClient as it was.
	 */
	private boolean createConnection(List<MongoCredential> credentials, MongoClientOptions opts)
	{
		String methodName = "createConnection";
		
		cmonLog.debugLogAlways(className, methodName, "", "", 
				"Method Called. DBServer [ " + configProp.getHost() + ":" + configProp.getPort() + "  Credential [ " + credentials + " ], ssl option are = " + opts );
		try
		{	    
			ServerAddress serverAddress = new ServerAddress(configProp.getHost(), Integer.parseInt(configProp.getPort()));

			if(opts == null && credentials.size() == 0)
			{
				mongoClient = new MongoClient(serverAddress);					
			}
			else if(opts == null && credentials.size() > 0)
			{
				mongoClient = new MongoClient(serverAddress, credentials);					
			}
			else if(opts != null && credentials.size() == 0)
			{
				mongoClient = new MongoClient(serverAddress, opts);				
			}
			else
			{
				mongoClient = new MongoClient(serverAddress, credentials, opts);				
			}
			cmonLog.debugLogAlways(className, methodName, "", "", 
					"Connected to " + mongoClient.getConnectPoint());

			return true;
		}
		catch (Exception e) 
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception in creating connection with mongoDB - " + e);
			return false;
		}
	}

	public void closeMongoClient()
	{
		String methodName = "closeMongoClient";
		cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");
		
		try 
		{
			if(mongoClient != null)
				mongoClient.close();			
		} 
		catch (Exception e) 
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Caught exception in closing mongo client - ", e);
		}
		finally
		{
			// Nulled even if close throws, so the next createConnection always builds a fresh
			// client.
			mongoClient = null;
		}
	}
	
	/**
	 * Returns an empty list unless both the user name and the password are non-empty. An encrypted
	 * password is decrypted through cmonUtils first. If decryption or credential creation throws,
	 * the error is logged and the list comes back empty, so the connection is attempted without
	 * authentication.
	 */
	public List<MongoCredential> getMongoCredentials()
	{		
		String methodName = "getMongoCredentials";
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called." );
		
		List<MongoCredential> credentials = new ArrayList<MongoCredential>();
		
		try
		{
			if(	(this.configProp.getUserName() != null && !this.configProp.getUserName().equals(""))				
					&& (this.configProp.getPassword() != null && !this.configProp.getPassword().equals("")) 
					)
			{
				String password = configProp.getPassword();
				if (configProp.isPasswordEncrypted())
					password = this.cmonUtils.decryptText(password);

				credentials.add(MongoCredential.createCredential(configProp.getUserName(), configProp.getAuthDatabase(), password.toCharArray()));

				if(cmonLog.debugLevel >= CmonLog.INFO)					
					cmonLog.debugLogAlways(className, methodName, "", "", "Credentials - " + credentials);
			}
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception - " + e);
		}

		return credentials;
	}

	public MongoClientOptions getMongoClientSSLOptions()
	{
		String methodName = "getMongoClientSSLOptions";

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

		MongoClientOptions opts = null;

		// A missing PEM path is only logged. The method then returns null, and createConnection
		// connects without any TLS options.
		if(this.configProp.getPemFilePath() != null && !this.configProp.getPemFilePath().equals(""))
		{
			try
			{
				SSLSocketFactory sslSocketFactory = this.getSocketFactoryFromPEM(configProp.getPemFilePath());
				if(sslSocketFactory == null)
					throw new IllegalStateException("SSL socket factory could not be created from the PEM file.");
				opts = new MongoClientOptions.Builder().socketFactory(sslSocketFactory).build();
			}
			catch (Exception e)
			{
				cmonLog.stackTraceLog(className, methodName, "", "", "Error establishing ssl socket factory", e);
				throw new IllegalStateException("Error establishing ssl socket factory", e);
			}
		}
		else
			cmonLog.errorLog(className, methodName, "", "", "The monitor argument pemFilePath is null or empty.");

		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "", "ClientOpts - " + opts);

		return opts;
	}

	/**
	 * Reads only the first PEM object and treats it as an X.509 certificate. It puts that
	 * certificate into an empty in-memory trust store under the alias "ca" and builds a TLS
	 * context that trusts only this store and has no key managers, so no client certificate is
	 * presented. It returns null on any failure.
	 */
	private SSLSocketFactory getSocketFactoryFromPEM(String pemFilePath) 
	{
		String methodName = "getSocketFactoryFromPEM";
		
		if(cmonLog.debugLevel >= CmonLog.INFO)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. PEM file path = " + pemFilePath );

		PEMParser pem = null;
		try
		{
			// Adding the provider again on later calls leaves the installed provider list
			// unchanged.
			Security.addProvider(new BouncyCastleProvider());
			pem = new PEMParser(new FileReader(pemFilePath));
			PemObject ob = pem.readPemObject();
			pem.close();

			X509CertificateHolder certHolder = new X509CertificateHolder(ob.getContent());
			X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certHolder);

			// Trust store holding only the CA certificate from the PEM file
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(null, null);
			keystore.setCertificateEntry("ca", cert);

			SSLContext sslContext = SSLContextUtils.createSSLContext("TLS", null,
					TrustManagerUtils.getDefaultTrustManager(keystore));

			return sslContext.getSocketFactory();
		}
		catch (Exception e) 
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing pem file - ", e);
			return null;
		}	
		finally
		{
			if(pem != null)
			{
				try
				{
					pem.close();
				}
				catch (Exception e)
				{
					cmonLog.errorLog(className, methodName, "", "", "Exception in closing pem parser - " + e);
				}
			}
		}
	}
	
	/**
	 * Copies the JSON filter into a BSON Document and recurses into nested objects, so operator
	 * objects such as {"ts": {"$gt": "$Interval"}} keep their shape. It returns null on any
	 * exception, and executeOnCollection then runs an unfiltered find.
	 */
	protected Bson generateFilter(JSONObject filter)
	{
		String methodName = "generateFilter";
		Document doc = null;
		
		try
		{
			doc = new Document();
			
			for (Object key : filter.keySet())
			{				
				if(filter.get(key) instanceof JSONObject)
				{
					Bson f = generateFilter((JSONObject) filter.get(key));
					doc.append((String)key, f);
				}
				else
				{
					// "$Interval" is replaced by the time one polling interval (plus delays) ago
					if ("$Interval".equals(filter.get(key)))
					{
						// The sum is treated as milliseconds. For example, an interval of 60000, a
						// delay of 5000 and a query delay of 2000 give a Date 67000 ms before now.
						int time = (int)(this.configProp.getInterval() + this.configProp.getDelayInterval());
						if (this.configProp.getQueryDelayInMS() > 0)
							time = time + (int) this.configProp.getQueryDelayInMS();

						Calendar utcTime = Calendar.getInstance();
						utcTime.add(Calendar.MILLISECOND, -(time));
						doc.append((String)key, utcTime.getTime());						
					}
					else 
					{
						doc.append((String)key, filter.get(key));
					}
				}
			}

			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLogAlways(className, methodName, "", "", "Filter [ " + doc + " ] for json [ " + filter  + " ]");		
		}
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception in creating filter - " + e);		
			return null;
		}

		return doc;
	}
	
	/**
	 * Only "find" (in any case) is supported; any other command returns null without touching the
	 * collection. The returned FindIterable is lazy, so the query reaches the server only when the
	 * caller iterates it.
	 */
	protected FindIterable<Document> executeOnCollection (String collectionName, String cmd, Bson filter, String dbName)
	{
		String methodName = "executeOnCollection";
		
		if(cmonLog.debugLevel >= CmonLog.INFO) 
			cmonLog.debugLogAlways(className, methodName, "", "", "CollectionName - " + collectionName + ", cmd - "+ cmd + ", filter - " + filter + ", database - " + dbName);

		FindIterable<Document> iterDoc = null;
		MongoDatabase db = null;
		
		try
		{
			db = mongoClient.getDatabase(dbName);
			
			if(!cmd.equalsIgnoreCase("find"))
			{
				return null;
			}
			else if(filter != null)
			{
				iterDoc = db.getCollection(collectionName).find(filter);
			}
			else
			{
				iterDoc = db.getCollection(collectionName).find();
			}
		}
		catch (Exception e)
		{
			cmonLog.stackTraceLog(className, methodName, "", "", "Exception in executing cmd " + cmd + " for filter [ " + filter + " ]", e);
			return null;
		}
		finally 
		{
			db = null;
		}
		
		return iterDoc;
	}
	
	/**
	 * Removes the listed keys in place from a JSONObject, so the caller's object is changed. Any
	 * other object type, or an empty key list, is returned untouched.
	 */
	protected Object excludeKey(Object dbObj, String[] key)
	{
		String methodName = "excludeKey";

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "dbObj - " + dbObj + ", key - " + Arrays.toString(key));

		try
		{
			if(key == null || key.length <= 0)
			{
				return dbObj;
			}
			
			if(dbObj instanceof JSONObject)
			{				
				JSONObject obj = (JSONObject)dbObj;

				for(int index = 0; index < key.length; index++)
					obj.remove(key [index]);

				dbObj = obj;
			}
		} 
		catch (Exception e) 
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in remove keys from object - " + e);
		} 

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Return dbObj - " + dbObj);

		return dbObj;
	}
	
	/**
	 * Uses Map.replace, so only keys already present get the pattern as their new value, and
	 * missing keys are never added. Objects other than BasicDBObject or JSONObject are returned
	 * unchanged.
	 */
	protected Object replacePattern (Object dbObj, String[] replacePatternArr, String pattern)
	{
		String methodName = "replacePattern";

		if(replacePatternArr == null || replacePatternArr.length <= 0)
		{
			return dbObj;
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "dbObj - " + dbObj + ", replacePatternArr - " + Arrays.toString(replacePatternArr) + ", pattern - " + pattern);

		try
		{
			if(dbObj instanceof BasicDBObject)
			{
				BasicDBObject obj = (BasicDBObject)dbObj;

				for(int index = 0; index < replacePatternArr.length; index++)
				{
					try
					{
						obj.replace(replacePatternArr [index], pattern);
					}
					catch (Exception e)
					{
						cmonLog.errorLog(className, methodName, "", "", "Error in replacing pattern (BasicDBObject). Key - " + replacePatternArr [index] + " with pattern - " + pattern);
					}
				}

				dbObj = obj;
			}
			else if(dbObj instanceof JSONObject)
			{				
				JSONObject obj = (JSONObject)dbObj;

				for(int index = 0; index < replacePatternArr.length; index++)
				{
					try
					{
						obj.replace(replacePatternArr [index], pattern);
					}
					catch (Exception e)
					{
						cmonLog.errorLog(className, methodName, "", "", "Error in replacing pattern (JSONObject). Key - " + replacePatternArr [index] + " with pattern - " + pattern);
					}
				}

				dbObj = obj;
			}
		} 
		catch (Exception e) 
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in remove keys from object - " + e);
		} 

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Return dbObj - " + dbObj);

		return dbObj;
	}
	
	/**
	 * When conversion is enabled, the id is optionally decoded, then has its characters replaced,
	 * then is hashed with MD5 over its UTF-8 bytes. The result is a 32-character uppercase hex
	 * string. If any step throws, the id is returned as far as it had been transformed.
	 */
	protected String createMD5Id (String id, MongoDBMetricInfo metricInfo)
	{
		String methodName = "createMD5Id";

		if(!metricInfo.isConvertToMD5())
			return id;

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "data - " + id + ", metricInfo - " + metricInfo.toString());

		try 
		{
			id = decode(id, metricInfo.getAlgorithm(), metricInfo.isDecode());
			id = replaceCharacters(id, metricInfo.getReplaceBy());
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(id.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for(byte b: digest)
			{
				// %02x pads each byte to two hex digits and prints negative bytes as their
				// unsigned value, e.g. -1 becomes "ff".
				sb.append(String.format("%02x", b));
			}

			id = sb.toString().toUpperCase();
		} 
		catch (Exception e) 
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in MD5 Id. " + e);
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Return data md5 id - " + id);

		return id;
	}
	
	/**
	 * "utf-8" here means URL form encoding, not a charset conversion, and base64 encodes the
	 * platform-default bytes. With any other encoding name, with the status off, or on an error,
	 * the input comes back unchanged.
	 */
	protected String encode (String data, String encoding, boolean queryEncodeStatus)
	{
		String methodName = "encode";

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "data - " + data + ", algo - " + encoding + ", status - " + queryEncodeStatus);

		try
		{
			if(queryEncodeStatus == false)
			{
				return data;
			}

			if(encoding.equalsIgnoreCase("utf-8"))
			{
				return URLEncoder.encode(data, "UTF-8");
			}			
			else if(encoding.equalsIgnoreCase("base64"))
			{
				return Base64.encode(data.getBytes());
			}
		} 
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in encoding using algo - " + encoding + ", Encode status - " + queryEncodeStatus);
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Return data - " + data);

		return data;
	}
	
	/**
	 * Mirrors encode: URL-decodes for "utf-8" or Base64-decodes into a platform-default string.
	 * With any other encoding name, with the status off, or on failure, the input comes back
	 * unchanged.
	 */
	protected String decode (String data, String encoding, boolean queryEncodeStatus)
	{
		String methodName = "decode";

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "data - " + data + ", algo - " + encoding + ", status - " + queryEncodeStatus);

		try
		{
			if(queryEncodeStatus == false)
			{
				return data;
			}

			if(encoding.equalsIgnoreCase("utf-8"))
			{
				return URLDecoder.decode(data, "UTF-8");
			}			
			else if(encoding.equalsIgnoreCase("base64"))
			{
				return new String(Base64.decode(data));
			}
		} 
		catch (Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in encoding using algo - " + encoding + ", Decode status - " + queryEncodeStatus);
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Return data - " + data);

		return data;
	}

	/**
	 * maxSize is in KB. With maxSize 2 the limit is 2048 characters, so a 3000-character string
	 * becomes its first 2048 characters plus "...PartialData", while an oversized JSONObject
	 * becomes "-". A maxSize of zero or less disables the limit.
	 */
	protected String checkMaxSize(Object data, int maxSize)
	{
		String methodName = "checkMaxSize";

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "data - " + data + ", maxSize - " + maxSize);

		try
		{
			if(maxSize <= 0)
				return data.toString();

			String response = data.toString();
			if(response.length() <= maxSize * 1024)
				return data.toString();
			else if(data instanceof JSONObject)
			{
				return "-";
			}
			else
			{
				String newString = data.toString().substring(0, maxSize * 1024) + "...PartialData";
				return newString;				
			}
		}
		catch (Exception e) 
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in checking maxSize.");
		}

		return data.toString();
	}

	/**
	 * Appends ":" and the configured value only when the key is exactly one of the three
	 * placeholders, ignoring case. For example, "host1" with "${PORT}" and port 27017 gives
	 * "host1:27017". Other keys leave data unchanged.
	 */
	protected String checkAndAppend (String data, String key)
	{
		String methodName = "checkAndAppend";
		
		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "data - " + data + ", appendData - " + key);

		try
		{
			if(key == null || key.length() <= 0 || key.trim().equals(" "))
			{
				return data;
			}
			if(key.equalsIgnoreCase("${PORT}"))
			{
				data = data + ":" + configProp.getPort();
			}
			if(key.equalsIgnoreCase("${SERVER}"))
			{
				data = data + ":" + configProp.getServer();
			}
			if(key.equalsIgnoreCase("${TIER}"))
			{
				data = data + ":" + configProp.getTier();
			}			
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in appending data for " + key);			
		}
		
		if(cmonLog.debugLevel >= CmonLog.DEBUG) 
			cmonLog.debugLogAlways(className, methodName, "", "", "Return data - " + data);
		
		return data;
	}
	
	/**
	 * An empty or null key returns the whole object. A missing key returns null. If the lookup
	 * throws, a plain new Object is returned instead.
	 */
	protected Object fetchKeyData (JSONObject dbObj, String key)
	{
		String methodName = "fetchKeyData";
		Object value = new Object();

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "dbObj - " + dbObj + ", Key - " + key);

		try
		{
			if(key == null || key.length() <= 0 || key.trim().equals(" "))
			{
				return dbObj;
			}

			value = dbObj.get(key);
			if(cmonLog.debugLevel >= CmonLog.DEBUG)
				cmonLog.debugLogAlways(className, methodName, "", "", "Return data - " + dbObj.get(key));
		}
		catch (Exception e) 
		{
			if(cmonLog.debugLevel >= CmonLog.ERROR)
				cmonLog.errorLog(className, methodName, "", "", "Error in fetching data for key - " + key);	
		}

		return value;
	}
	
	/**
	 * Applies literal (non-regex) replacements in HashMap iteration order, so overlapping keys may
	 * give order-dependent results. For example, {"/": "_"} turns "a/b" into "a_b". A failing
	 * replacement is logged and skipped.
	 */
	protected String replaceCharacters(String data, HashMap<String, String> replaceByMap)
	{
		String methodName = "replaceCharacters";

		if(replaceByMap == null || replaceByMap.size() <= 0)
		{
			return data;
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "data - " + data + ", replaceBy - " + replaceByMap);

		Set<String> replaceKey = replaceByMap.keySet();			
		for(String key : replaceKey)
		{
			try 
			{
				data = data.replace(key, replaceByMap.get(key));
			}
			catch (Exception e) 
			{
				cmonLog.errorLog(className, methodName, "", "", "Error in replacing. Old Character [" + key + "] New Character [" + replaceByMap.get(key) + "]");	
			}
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Return data - " + data);

		return data;
	}
	
	protected boolean fetchListOfDatabases()
	{
		String methodName = "fetchListOfDatabases";

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

		try
		{						
			// Each name is passed to configProp.setDatabaseArr in the order the server lists them.
			// A listing error returns false.
			MongoCursor<String> it = mongoClient.listDatabaseNames().iterator();
			String db = null;
			while(it.hasNext())
			{
				db = it.next();
				configProp.setDatabaseArr(db);
			}
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in fetching database list. " + e);
			return false;
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Database List - " + configProp.getDatabaseArr());

		return true;
	}	
	
	protected boolean fetchListOfCollection (String dbName)
	{
		String methodName = "fetchListOfCollection";

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

		try
		{
			// The collection list is cleared first, so after a successful call it holds only this
			// database's collections.
			configProp.clearCollectionList();
			MongoCursor<String> it = mongoClient.getDatabase(dbName).listCollectionNames().iterator();
			String coll = null;
			
			while(it.hasNext())
			{
				coll = it.next();
				configProp.setCollectionList(coll);
			}
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in fetching collection list. " + e);
			return false;
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Collection List - " + configProp.getCollectionList());

		return true;
	}
	
	/**
	 * Converts the command's Document result to JSON text and reparses it with json-simple, so
	 * callers receive a JSONObject tree. A command or parse failure returns null.
	 */
	protected Object runCommand(Bson cmd, MongoDatabase db)
	{
		String methodName = "runCommand";

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "cmd - " + cmd + ", database - " + db.getName());
		Document result = null;
		Object response = null;
		JSONParser parser = new JSONParser();

		try
		{			
			result = db.runCommand(cmd);
			response = parser.parse(result.toJson());
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in executing command [ " + cmd + "] on database [" + db.getName() + "] - " + e);
			return null;
		}

		return response;
	}
	
	/**
	 * Runs the command against the authentication database and looks up each metric's JSONPath key
	 * in the result. Only the descriptions "ServerName" and "Version" are stored, and the version
	 * goes through fmtVersion; other descriptions are read but discarded. Empty values are
	 * skipped.
	 */
	protected boolean fetchDBDetails(Bson cmd, ArrayList<MongoDBMetricInfo> metricInfo)
	{
		String methodName = "fetchDBDetails";

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "cmd - " + cmd + ", metricInfo Size - " + metricInfo.size());

		try
		{
			MongoDatabase db = mongoClient.getDatabase(configProp.getAuthDatabase());
			if(cmonLog.debugLevel >= CmonLog.TRACE)
				cmonLog.debugLogAlways(className, methodName, "", "", "database - " + db.getName());

			Object buildInfo = runCommand(cmd, db);
			if(cmonLog.debugLevel >= CmonLog.TRACE)
				cmonLog.debugLogAlways(className, methodName, "", "", "dbDetail - " + buildInfo);

			if(buildInfo instanceof JSONObject)
			{
				JSONObject dbDetail = (JSONObject)buildInfo;

				String value = null;
				for (MongoDBMetricInfo optionInfo : metricInfo)
				{
					if(cmonLog.debugLevel >= CmonLog.TRACE)
						cmonLog.debugLogAlways(className, methodName, "", "", ", Key - " + optionInfo.getKey() + ", Destination id - " + optionInfo.getDestinationId());

					if(optionInfo.getKey() != null)
					{
						// The first lookup parses the response and caches it in parsedResponse.
						// Later metrics in this loop reuse that parse instead of reparsing
						// dbDetail.
						value = fetchDataFromJson(dbDetail.toString(), optionInfo.getKey(), optionInfo).toString();
						if(cmonLog.debugLevel >= CmonLog.DEBUG)
							cmonLog.debugLogAlways(className, methodName, "", "", "metricInfo - " + optionInfo);

						if (value != null && value.trim().length() > 0)
						{
							value = checkAndAppend(value, optionInfo.getAppend());
							value = replaceCharacters(value, optionInfo.getReplaceBy());

							if(optionInfo.getDesc().equalsIgnoreCase("ServerName"))
								configProp.setServerName(value);
							else if(optionInfo.getDesc().equalsIgnoreCase("Version"))
								configProp.setVersion(fmtVersion(value));
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in executing command [ " + cmd + "] - "+ e);
			return false;
		}
		finally
		{
			// Clears the cached parse so the next command's response is parsed fresh rather than
			// read from this one.
			if(parsedResponse != null)
			{
				parsedResponse = null;
			}
		}

		if(cmonLog.debugLevel >= CmonLog.DEBUG)
			cmonLog.debugLogAlways(className, methodName, "", "", "Server - " + configProp.getServerName() + ", Version - " + configProp.getVersion());

		return true;
	}
	
	// Parsed response cached across key lookups; cleared by fetchDBDetails
	DocumentContext parsedResponse = null;
	/**
	 * The cache has no key: once parsedResponse is set, later calls ignore the response argument
	 * until it is nulled again. The replaceBy argument is the JSONPath expression. Because of
	 * ALWAYS_RETURN_LIST the read normally yields an array, and object elements contribute each of
	 * their field values as text.
	 */
	protected Object fetchDataFromJson (String response, String replaceBy, MongoDBMetricInfo optionInfo)
	{
		String methodName = "fetchDataFromJson";
		if(cmonLog.debugLevel > CmonLog.TRACE)
			cmonLog.debugLogAlways(className, methodName, "", "", "Response - " + response + ", replaceBy - " + replaceBy);
		
		try 
		{			
			ArrayList<String> data = new ArrayList<String>(); 

			if(parsedResponse == null)
			{
				long start = System.currentTimeMillis();
				parsedResponse = JsonPath.using(conf).parse(response);				
				long took = System.currentTimeMillis() - start;
                cmonLog.debugLogAlways(className, methodName, "", "", "Time taken in parsing of response = " + took  + " , for key = " + replaceBy + " , for host = " + configProp.getHost());
			}
			Object values = parsedResponse.read(replaceBy);
			
		    if (((JsonNode)values).isArray()) 
		    {
		        Iterator iterator = ((JsonNode) values).iterator();
		        
		        while(iterator.hasNext())
		        {
		        	JsonNode node = (JsonNode) iterator.next();
		    		
		        	if(node.isObject())
		    		{
		    			Iterator valueIterator = node.iterator();
		    	    	while(valueIterator.hasNext())
		    	    	{
		    	    		JsonNode valueNode = (JsonNode) valueIterator.next();
		    	    		if(cmonLog.debugLevel >= CmonLog.DEBUG)
		    					cmonLog.debugLogAlways(className, methodName, "", "", "Inside isArray().isObject() loop. Data - " + valueNode);
		    	    		
		    	    		data.add(valueNode.asText());
		    	    	}
		    		}
		    		else
		    		{						    			
		    			if(cmonLog.debugLevel >= CmonLog.DEBUG)
		    				cmonLog.debugLogAlways(className, methodName, "", "", "Inside isArray() loop. Data - " + node.asText());

		    			data.add(node.asText());
		    		}
		        }
		    }
		    else 
		    {
		    	if(cmonLog.debugLevel >= CmonLog.DEBUG)
		    		cmonLog.debugLogAlways(className, methodName, "", "", "Response is in object format. Data - " + ((JsonNode)values).asText());

		    	data.add(((JsonNode)values).asText());		    				     
		    }
		    		    
		    // Exactly one matched value is returned as text. No matches, or more than one, give an
		    // empty string. Null is returned only when an exception occurs.
		    if(data.size() == 1)
		    {			    	
		    	return data.get(0);
		    }
		    else if(data.size() > 1)
		    {
		    	String value = "";
		    	return value;
		    }		    
		    else
		    {
		    	return "";
		    }				
		} 
		catch (Exception e) 
		{
			if(cmonLog.debugLevel >= CmonLog.WARN)
				cmonLog.errorLog(className, methodName, "", "", "Exception in fetching data for key - " + replaceBy);
			return null;
		}	
	}
	
	
	/**
	 * Builds the vector name from each element in turn. Placeholders become configured names, and
	 * a Long or Integer element picks that index from the data model. Each element, even an
	 * unrecognised one, is followed by the separator. For example, ["${TIER}", 0] with tier "T1",
	 * index 0 value "x" and separator ">" gives "T1>x>", and the last separator is stripped to
	 * give "T1>x". An empty list or any exception gives an empty string.
	 */
	protected String generateVector(ArrayList<Object> listVector, MongoDBDataModel data)
	{
		String methodName = "generateVector";

		try
		{
			StringBuffer vecName = new StringBuffer();
			if(listVector != null && listVector.size() > 0)
			{
				for(Object obj : listVector)
				{
					if(obj.equals("${COLLECTION}"))
						vecName.append(configProp.getVecCollectionName());
					else if(obj.equals("${DATABASE}"))
						vecName.append(configProp.getVecDBName());
					else if(obj.equals("${TIER}"))
						vecName.append(configProp.getTier());
					else if(obj.equals("${SERVER}"))
						vecName.append(configProp.getServer());
					else if(obj instanceof Long || obj instanceof Integer)
						vecName.append(data.getDataByIndex(Integer.parseInt(obj.toString())));

					vecName.append(this.vectorSeperater);
				}
			}
			else
			{
				return "";
			}

			String vec = vecName.toString();
			return vec.substring(0, vec.lastIndexOf(vectorSeperater));
		}
		catch (Exception e) 
		{
			cmonLog.errorLog(className, methodName, "", "", "Error in creating vector - " + e);
		}

		return "";		
	}
	
	/**
	 * A key absent from the mapping is returned unchanged.
	 */
	protected Object mapKeyToValue(String key, MongoDBMetricInfo optionInfo)
	{
		String methodName = "";

		try
		{
			// If getMappingMap itself returns null, the exception is logged and the key still
			// comes back. A mapped value can be any object stored in the mapping map, not only a
			// string.
			if(optionInfo == null || key == null || !optionInfo.getMappingMap().containsKey(key))
				return key;

			return optionInfo.getMappingMap().get(key);
		}
		catch(Exception e)
		{
			cmonLog.errorLog(className, methodName, "", "", "Exception in mapping - " + e);
		}

		return key;
	}	
}
