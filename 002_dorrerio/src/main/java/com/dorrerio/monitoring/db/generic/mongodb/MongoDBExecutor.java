/*
 * Base for MongoDB collectors: it keeps one MongoClient built from MongoDBProperty settings
 * (credentials, optional PEM-based TLS, timeouts), runs find queries and database commands on it,
 * and offers helpers that turn returned documents into metric values (key removal, value masking,
 * decoding, MD5 ids, size capping, vector names). Callers run initialize first, then
 * createConnection, then selectCmdToExceute. That method runs each execute-once query through
 * fetchDBDetails to learn server name and version, then stores the index of the first every-time
 * query whose version range fits, for subclasses to use in setAndExecuteCmd. Most helper failures
 * are logged and appended to errMsg rather than thrown.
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
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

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
import javax.net.ssl.X509TrustManager;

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

/**
 * Subclasses implement setAndExecuteCmd and rely on the shared state below: mongoClient,
 * queryExecuteIndex, errMsg and the cached parsedResponse.
 */
public abstract class MongoDBExecutor extends cm_generic_mongodb_monitor {

  /**
   * Tag passed to every cmonLog call so log lines name this class.
   */
  private String className = "MongoDBExecutor";
  protected CmonLog cmonLog = null;
  /**
   * Used only to decrypt the configured password in getMongoCredentials.
   */
  private CmonUtils cmonUtils=null;  
  protected MongoDBProperty configProp = null;
  protected MongoDBConfiguration dbConfig = null;
  protected cm_generic_mongodb_monitor cm_generic_mongodb_monitor = null;
  protected MongoClient mongoClient = null;
  /**
   * Placed after every token in generateVector and trimmed once from the end; initialize replaces
   * this default.
   */
  protected String vectorSeperater = ">";
  /**
   * Value -1 means no every-time query has been chosen yet; selectCmdToExceute searches only while
   * it is -1 and then stores the chosen list index.
   */
  protected int queryExecuteIndex = -1;
  protected boolean isVecPrefix = false;
  /**
   * Holds the caller's map by reference, so clearCurVecMap empties the very map passed to
   * setCurrVecMap.
   */
  protected HashMap<String, MongoDBDataModel> currVecMap = null;
  protected JSONParser parser = new JSONParser();

  /**
   * The Jackson provider makes reads return JsonNode. ALWAYS_RETURN_LIST wraps every result in an
   * array, so fetchDataFromJson normally takes its array branch even for a single leaf.
   * DEFAULT_PATH_LEAF_TO_NULL gives null for a missing leaf instead of an error.
   */
  static Configuration conf = Configuration.builder().jsonProvider(new JacksonJsonNodeJsonProvider()).
          options(Option.ALWAYS_RETURN_LIST, Option.SUPPRESS_EXCEPTIONS, Option.DEFAULT_PATH_LEAF_TO_NULL).build();

  protected static String ISO_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS zzz";
  /**
   * Shared by all instances; the static block fixes its zone to UTC, so the zzz part prints UTC
   * whatever the host zone is.
   */
  protected static final SimpleDateFormat isoFormatter = new SimpleDateFormat(ISO_FORMAT);
  private static final TimeZone utc = TimeZone.getTimeZone("UTC");

  protected boolean customDBListFlag = false;

  /**
   * Parsed JsonPath view of the last command output. fetchDataFromJson parses only while this is
   * null, so every key looked up in one fetchDBDetails call reads the same parse; fetchDBDetails
   * resets it in its finally so the next command is parsed afresh.
   */
  DocumentContext parsedResponse = null;

  /**
   * Collects non-fatal error text from the helpers; nothing here clears it, so messages pile up
   * until a caller resets it.
   */
  public StringBuilder errMsg = new StringBuilder();

  static {
    isoFormatter.setTimeZone(utc);
  }

  /**
   * Must run before any other method, since almost every method dereferences cmonLog and
   * configProp without a null check.
   */
  public void initialize(CmonLog cmonLog, MongoDBProperty configProp,
          MongoDBConfiguration dbConfig, String vectorSeperater, CmonUtils cmonUtils,
          boolean isVecPrefix, cm_generic_mongodb_monitor cm_generic_mongodb) {
    this.cmonLog = cmonLog;
    this.configProp = configProp;
    this.dbConfig = dbConfig;
    this.vectorSeperater = vectorSeperater;
    this.cmonUtils = cmonUtils;
    this.isVecPrefix = isVecPrefix;
    this.cm_generic_mongodb_monitor = cm_generic_mongodb;
  }

  public void appendErrMsg(String err) {
    // Each message is prefixed with a space, so appending "a" then "b" yields " a b".
    errMsg.append(" " + err);
  }

  public int getQueryExecuteIndex() {
    return queryExecuteIndex;
  }

  public void setQueryExecuteIndex(int queryExecuteIndex) {
    this.queryExecuteIndex = queryExecuteIndex;
  }

  public HashMap<String, MongoDBDataModel> getCurrVecMap() {
    return currVecMap;
  }

  public void setCurrVecMap(HashMap<String, MongoDBDataModel> currVecMap) {
    this.currVecMap = currVecMap;
  }

  /**
   * Builds a number from a dotted version by dropping the dots and keeping digits up to the first
   * character after the third dot. "4.0.12" becomes "4012", giving 4012. "3.6.8.1.5" stops after
   * the '1' and gives 3681.
   */
  protected long fmtVersion(String ver) {
    String fname = "fmtVersion";

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Method Called. Version - " + ver);
    }
    try {
      int dotCount = 0;
      StringBuilder sb = new StringBuilder();

      char[] tempChar = ver.toCharArray();

      for (int i = 0; i < tempChar.length; i++) {
        if (tempChar[i] == '.') {
          ++dotCount;
        }
        else {
          sb.append(tempChar[i]);
          if (dotCount == 3) {
            break;
          }
        }
      }

      // Any character besides digits and dots, such as "4.2.0-rc1" giving "420-rc1", or an empty
      // string, makes parseLong throw and falls through to the sentinel.
      return Long.parseLong(sb.toString());

    }
    catch (Exception ex) {
      cmonLog.errorLog(className, fname, "", "", "Exception - " + ex);
    }
    // Sentinel for an unreadable version; selectCmdToExceute checks for this value and then picks
    // no version-bound query.
    return -123456789;
  }

  /**
   * Empties the map first, then always drops the reference in finally, even if clear throws, so
   * getCurrVecMap returns null afterwards.
   */
  public void clearCurVecMap() {
    String fname = "clear";
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, fname, "", "", "Method Called.");
    }

    try {
      if (currVecMap != null) {
        currVecMap.clear();
      }
    }
    catch (Exception e) {
      cmonLog.errorLog(className, fname, "", "", (new StringBuilder()).append("Error in clear map - ").append(e.getMessage()).toString());
    }
    finally {
      currVecMap = null;
    }
  }

  /**
   * Reuses the current client when it reports a connect point; otherwise it discards any old
   * client and builds a new one. MongoException is wrapped as DBTimeoutException when its text
   * mentions TimeoutException, else as DBFailException. Any other failure, for example a
   * non-numeric port or an unreadable PEM file, is added to errMsg and returns false instead of
   * throwing.
   */
  public boolean createConnection() throws Exception {
    String fname = "createConnection";
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, fname, "", "", (new StringBuilder()).append("Method Called.").toString());
    }

    List<MongoCredential> credential = null;
    MongoClientOptions clientOptions = null;

    try {
      if (mongoClient != null && (mongoClient.getConnectPoint() != null && mongoClient.getConnectPoint().length() > 0)) {
        return true;
      }
      // Releases a client that exists but reported no connect point, so two clients are never held
      // at once.
      closeMongoClient();

      credential = getMongoCredentials();

      if (configProp.isSSLEnabled()) {
        clientOptions = getMongoClientSSLOptions();
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, fname, "", "", "Mongo db ssl credentials are = " + clientOptions);
        }
      }
      // Starting the builder from the SSL options keeps their socket factory, then the timeouts
      // are laid on top. The connect timeout serves both server selection and connect. The long
      // settings are cast to int, so values above Integer.MAX_VALUE wrap.
      return createConnection(credential, (clientOptions != null ? MongoClientOptions.builder(clientOptions) : MongoClientOptions.builder()).serverSelectionTimeout((int) configProp.getConnectTimeout()).connectTimeout((int) configProp.getConnectTimeout()).socketTimeout((int) configProp.getReadTimeout()).build());
    }
    catch (MongoException ex) {
      closeMongoClient();
      if (ex.toString().contains("TimeoutException")) {
        throw new MongoDBCustomException.DBTimeoutException(ex);
      }
      else {
        throw new MongoDBCustomException.DBFailException(ex);
      }
    }
    catch (Exception ex) {
      closeMongoClient();
      appendErrMsg((new StringBuilder()).append("Exception in create connection - ").append(ex.getMessage()).toString());
      return false;
    }
  }

  /**
   * With an empty credential list it uses the constructor without credentials, so no
   * authentication is attempted. Otherwise the list goes to the server with the options. Failures
   * are logged and rethrown for the public overload to classify.
   */
  private boolean createConnection(List<MongoCredential> credential, MongoClientOptions clientOptions) throws Exception {
    String fname = "createConnection";
    if (cmonLog.debugLevel > CmonLog.INFO) {
      cmonLog.debugLog(className, fname, "", "", "Method Called. DBServer [ " + configProp.getHost() + ":" + configProp.getPort() + "  Credential [ " + credential + " ], ssl option are = " + clientOptions);
    }

    try {
      // The port is kept as text in config; a non-numeric port throws NumberFormatException here.
      ServerAddress serverAddr = new ServerAddress(configProp.getHost(), Integer.parseInt(configProp.getPort()));
      if (clientOptions != null && credential.size() == 0) {
        mongoClient = new MongoClient(serverAddr, clientOptions);
      }
      else {
        mongoClient = new MongoClient(serverAddr, credential, clientOptions);
      }

      // getConnectPoint is the value the public overload checks to decide whether an existing
      // client can be reused.
      String server = mongoClient.getConnectPoint();
      if (cmonLog.debugLevel > CmonLog.INFO) {
        cmonLog.debugLog(className, fname, "", "", "Connected to " + server);
      }

      return true;
    }
    catch (Exception ex) {
      cmonLog.errorLog(className, fname, "", "", (new StringBuilder()).append("Exception in creating connection with mongoDB - ").append(ex).toString());
      throw ex;
    }
  }

  /**
   * Nulling the field in finally, even when close throws, makes the next createConnection build a
   * fresh client.
   */
  public void closeMongoClient() {
    String fname = "closeMongoClient";
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, fname, "", "", "Method Called.");
    }

    try {
      if (mongoClient != null) {
        mongoClient.close();
      }
    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, fname, "", "", (new StringBuilder()).append("Caught exception in closing mongo client - ").toString(), ex);
    }
    finally {
      mongoClient = null;
    }
  }

  /**
   * Returns an empty list unless both user name and password are non-empty; an empty list makes
   * createConnection connect without authentication. The credential is checked against the
   * configured auth database.
   */
  public List<MongoCredential> getMongoCredentials() throws Exception {
    String fname = "getMongoCredentials";
    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, fname, "", "", (new StringBuilder()).append("Method Called.").toString());
    }

    List<MongoCredential> credentialsList = new ArrayList();

    try {

      if ((configProp.getUserName() != null && !configProp.getUserName().equals("")) && (configProp.getPassword() != null && !configProp.getPassword().equals(""))) {
        String password = configProp.getPassword();
        if (configProp.isPasswordEncrypted()) {
          // When the config marks the password as encrypted, it is decrypted through cmonUtils
          // before use.
          password = cmonUtils.decryptText(password);
        }

        credentialsList.add(MongoCredential.createCredential(configProp.getUserName(), configProp.getAuthDatabase(), password.toCharArray()));
        
        if (cmonLog.debugLevel >= CmonLog.INFO) {
          cmonLog.debugLog(className, fname, "", "", (new StringBuilder()).append("Credentials - ").append(credentialsList).toString());
        }
      }

      return credentialsList;

    } catch (Exception e) {
      cmonLog.errorLog(className, fname, "", "", "Exception - " + e);
      throw e;

    }
  }

  /**
   * The options hold only the TLS socket factory; createConnection copies them into a builder and
   * adds the timeouts.
   */
  public MongoClientOptions getMongoClientSSLOptions() throws Exception {
    String fname = "getMongoClientSSLOptions";

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, fname, "", "", "Method Called.");
    }

    SSLSocketFactory sslFactory = null;
    try {
      sslFactory = getSocketFactoryFromPEM(configProp.getPemFilePath());
      return new MongoClientOptions.Builder().socketFactory(sslFactory).build();
    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, fname, "", "", (new StringBuilder()).append("Error establishing ssl socket factory").toString(), ex);
      throw ex;
    }
  }

  /**
   * Reads the first PEM object in the file as one X.509 certificate and places it alone in an
   * in-memory key store under alias "ca". The trust manager therefore accepts servers whose chain
   * leads to that certificate. No key managers are given, so no client certificate is offered. A
   * missing file, an empty file (null pemObj) or a non-certificate block throws and is rethrown.
   */
  private SSLSocketFactory getSocketFactoryFromPEM(String pemFilePath) throws Exception {
    String fname = "getSocketFactoryFromPEM";
    PEMParser pemParser = null;

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, fname, "", "", (new StringBuilder()).append("Method Called. PEM file path = ").append(pemFilePath).toString());
    }
    try {
      BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
      // Registering on each call is harmless; Security.addProvider does nothing and returns -1
      // when a provider of that name is already installed.
      Security.addProvider(bouncyCastleProvider);

      pemParser = new PEMParser(new FileReader(pemFilePath));

      PemObject pemObj = pemParser.readPemObject();
      // Closed as soon as the object is read; the finally block closes it again for the failure
      // paths that skip this line.
      pemParser.close();

      X509CertificateHolder certificateHolder = new X509CertificateHolder(pemObj.getContent());
      X509Certificate x509Certificate = (new JcaX509CertificateConverter()).setProvider("BC").getCertificate(certificateHolder);
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // A key store must be loaded before entries can be set; loading with null stream and
      // password creates it empty.
      keyStore.load(null, null);
      keyStore.setCertificateEntry("ca", x509Certificate);

      X509TrustManager trustManager = TrustManagerUtils.getDefaultTrustManager(keyStore);

      SSLContext sslContext = SSLContextUtils.createSSLContext("TLS", null, trustManager);
      return sslContext.getSocketFactory();
    }
    catch (Exception ex) {

      cmonLog.stackTraceLog(className, fname, "", "", "Exception in parsing pem file - ", ex);
      throw ex;
    }
    finally {
      if (pemParser != null) {
        try {
          pemParser.close();
        }
        catch (Exception e) {
          cmonLog.errorLog(className, fname, "", "", "Exception in closing pem parser - " + e);
        }
      }
    }
  }

  /**
   * Converts a JSON filter into a Document recursively, copying values as they are. The string
   * "$Interval" becomes the Date that lies interval + delayInterval milliseconds before now, plus
   * queryDelayInMS when positive. With 60000, 5000 and 2000 that is 67000 ms ago. A null value
   * makes equals throw, and the whole call returns null. A failing nested object is appended as
   * null while the outer filter is still built.
   */
  protected Bson generateFilter(JSONObject json) {
    String fname = "generateFilter";
    Bson filter = null;

    try {

      filter = new Document();
      for (String key : (Set<String>) json.keySet()) {

        if (json.get(key) instanceof JSONObject) {
          ((Document) filter).append(key, generateFilter((JSONObject) json.get(key)));
        }
        else if (json.get(key).equals("$Interval")) {

          // The sum is cast to int before use, so the configured values are read as milliseconds
          // by Calendar.MILLISECOND.
          int interval = (int) (configProp.getInterval() + configProp.getDelayInterval());
          if (configProp.getQueryDelayInMS() > 0) {
            interval += (int) configProp.getQueryDelayInMS();
          }

          Calendar cal = Calendar.getInstance();
          cal.add(Calendar.MILLISECOND, -interval);
          ((Document) filter).append(key, cal.getTime());
        }
        else {
          ((Document) filter).append(key, json.get(key));
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO) {
        cmonLog.debugLog(className, fname, "", "", (new StringBuilder()).append("Filter [ ").append(filter).append(" ] for json [ ").append(json).append(" ]").toString());
      }

    }
    catch (Exception ex) {
      appendErrMsg("Exception in generating filter - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", (new StringBuilder()).append("Exception in creating filter - ").append(ex).toString());
      return null;
    }
    return filter;
  }

  /**
   * Only the "find" command, matched case-insensitively, is handled; any other cmd returns null. A
   * null filter means find with no filter, so all documents match. The returned FindIterable is
   * lazy; the query goes to the server when it is iterated.
   */
  protected FindIterable<Document> executeOnCollection(String collectionName, String cmd, Bson filter, String database) throws Exception {
    String fname = "executeOnCollection";

    if (cmonLog.debugLevel >= CmonLog.INFO) {
      cmonLog.debugLog(className, fname, "", "", "CollectionName - " + collectionName + ", cmd - " + cmd + ", filter - " + filter + ", database - " + database);
    }
    FindIterable<Document> iterable = null;
    try {

      MongoDatabase dbObject = mongoClient.getDatabase(database);

      if (cmd.equalsIgnoreCase("find")) {
        if (filter != null) {
          iterable = dbObject.getCollection(collectionName).find(filter);
        }
        else {
          iterable = dbObject.getCollection(collectionName).find();
        }
      }

    }
    catch (Exception ex) {
      cmonLog.stackTraceLog(className, fname, "", "", (new StringBuilder()).append("Exception in executing cmd ").append(cmd).append(" for filter [ ").append(filter).append(" ]").toString(), ex);
      throw ex;
    }

    return iterable;
  }

  /**
   * Removes the listed keys in place from a JSONObject, so the caller's object is changed. Any
   * other type, or a null or empty key array, is returned untouched.
   */
  protected Object excludeKey(Object dbObj, String key[]) {
    String fname = "excludeKey";

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "dbObj - " + dbObj + ", key - " + Arrays.toString(key));
    }

    try {

      if (key == null || key.length <= 0) {
        return dbObj;
      }

      if (dbObj instanceof JSONObject) {

        JSONObject tempObj = (JSONObject) dbObj;

        for (int i = 0; i < key.length; i++) {
          tempObj.remove(key[i]);
        }

        dbObj = (Object) tempObj;
      }
    }
    catch (Exception ex) {
      appendErrMsg("Exception in exclude key - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Error in remove keys from object - " + ex);
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Return dbObj - " + dbObj);
    }
    return dbObj;
  }

  /**
   * Map.replace overwrites only keys that already exist, so {"pwd":"x"} with ["pwd"] and "***"
   * becomes {"pwd":"***"}, while absent keys are not added. The object is changed in place. Types
   * other than BasicDBObject and JSONObject pass through.
   */
  protected Object replacePattern(Object dbObj, String[] replacePatternArr, String pattern) {

    String fname = "replacePattern";

    if (replacePatternArr == null || replacePatternArr.length <= 0) {
      return dbObj;
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "dbObj - " + dbObj + ", replacePatternArr - " + Arrays.toString(replacePatternArr) + ", pattern - " + pattern);
    }

    try {

      if (dbObj instanceof BasicDBObject) {

        BasicDBObject tempObj = (BasicDBObject) dbObj;

        for (int i = 0; i < replacePatternArr.length; i++) {

          try {
            tempObj.replace(replacePatternArr[i], pattern);
          }
          catch (Exception ex) {
            appendErrMsg("Exception in replacing pattern (BasicDBObject). Key - " + replacePatternArr[i] + " with pattern - " + pattern);
            cmonLog.errorLog(className, fname, "", "", "Error in replacing pattern (BasicDBObject). Key - " + replacePatternArr[i] + " with pattern - " + pattern);
          }
        }
        dbObj = (Object) tempObj;
      }
      else if (dbObj instanceof JSONObject) {

        JSONObject tempObj = (JSONObject) dbObj;
        for (int i = 0; i < replacePatternArr.length; i++) {

          try {
            tempObj.replace(replacePatternArr[i], pattern);
          }
          catch (Exception ex) {
            appendErrMsg("Exception in replacing pattern (JSONObject). Key - " + replacePatternArr[i] + " with pattern - " + pattern);
            cmonLog.errorLog(className, fname, "", "", "Error in replacing pattern (JSONObject). Key - " + replacePatternArr[i] + " with pattern - " + pattern);
          }
        }
        dbObj = (Object) tempObj;
      }
    }
    catch (Exception ex) {
      appendErrMsg("Exception in replace keys from object - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Error in remove keys from object - " + ex);
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Return dbObj - " + dbObj);
    }
    return dbObj;
  }

  /**
   * Steps run in order: optional decode, then character replacement, then MD5 of the UTF-8 bytes.
   * The result is 32 uppercase hex characters. If any step throws, the value reached so far is
   * returned. With convertToMD5 off, the input comes back unchanged.
   */
  protected String createMD5Id(String data, MongoDBMetricInfo metricInfo) {

    String fname = "createMD5Id";

    if (!metricInfo.isConvertToMD5()) {
      return data;
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "data - " + data + ", metricInfo - " + metricInfo.toString());
    }

    try {

      data = decode(data, metricInfo.getAlgorithm(), metricInfo.isDecode());
      data = replaceCharacters(data, metricInfo.getReplaceBy());

      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(data.getBytes(StandardCharsets.UTF_8));
      StringBuilder hexString = new StringBuilder();

      for (byte b : digest) {
        // Formatting a byte with %02x prints it unsigned with two digits, so byte -1 becomes "ff"
        // and byte 10 becomes "0a".
        hexString.append(String.format("%02x", b));
      }

      data = hexString.toString().toUpperCase();
    }
    catch (Exception ex) {
      appendErrMsg("Exception in creating MD5 Id - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Error in MD5 Id. " + ex);
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Return data md5 id - " + data);
    }
    return data;
  }

  /**
   * Returns the input unchanged when status is false, the algorithm is neither name, or encoding
   * fails. "utf-8" means URL-encoding, so "a b" becomes "a+b". "base64" encodes the bytes of the
   * platform default charset.
   */
  protected String encode(String data, String algorithm, boolean status) {

    String fname = "encode";

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "data - " + data + ", algo - " + algorithm + ", status - " + status);
    }

    try {
      if (status) {
        if (algorithm.equalsIgnoreCase("utf-8")) {
          return URLEncoder.encode(data, "UTF-8");
        }
        else if (algorithm.equalsIgnoreCase("base64")) {
          return Base64.encode(data.getBytes());
        }
      }
    }
    catch (Exception ex) {
      appendErrMsg("Exception in encoding - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Error in encoding using algo - " + algorithm + ", Encode status - " + status);
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Return data - " + data);
    }
    return data;
  }

  /**
   * Mirror of encode: "utf-8" URL-decodes, so "a+b" gives "a b". "base64" decodes and builds the
   * text with the platform default charset. A malformed input is logged and the original string is
   * returned.
   */
  protected String decode(String data, String algorithm, boolean status) {

    String fname = "decode";

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "data - " + data + ", algo - " + algorithm + ", status - " + status);
    }

    try {

      if (status) {

        if (algorithm.equalsIgnoreCase("utf-8")) {
          return URLDecoder.decode(data, "UTF-8");
        }
        else if (algorithm.equalsIgnoreCase("base64")) {
          return new String(Base64.decode(data));
        }
      }

    }
    catch (Exception ex) {
      appendErrMsg("Exception in decoding - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Error in encoding using algo - " + algorithm + ", Decode status - " + status);
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Return data - " + data);
    }
    return data;
  }

  /**
   * maxSize is counted in units of 1024 characters, and zero or less means no limit. With maxSize
   * 2, a 3000-character string keeps its first 2048 characters plus "...PartialData". An oversized
   * JSONObject is replaced by "-" instead of a cut, which would leave broken JSON.
   */
  protected String checkMaxSize(Object data, int maxSize) {
    String fname = "checkMaxSize";

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "data - " + data + ", maxSize - " + maxSize);
    }

    try {

      if (maxSize <= 0) {
        return data.toString();
      }

      if (data.toString().length() <= maxSize * 1024) {
        return data.toString();
      }

      if (data instanceof JSONObject) {
        return "-";
      }
      else {
        return data.toString().substring(0, (maxSize * 1024)) + "...PartialData";
      }

    }
    catch (Exception ex) {
      appendErrMsg("Exception in checking Max size - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Error in checking maxSize.");
    }
    return data.toString();
  }

  /**
   * The append setting must equal one placeholder as a whole, ignoring case. "db1" with "${PORT}"
   * and port 27017 gives "db1:27017". Any other non-blank text appends nothing.
   */
  protected String checkAndAppend(String data, String append) {
    String fname = "checkAndAppend";
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "data - " + data + ", appendData - " + append);
    }

    try {

      if (append != null && !append.trim().isEmpty()) {

        if (append.equalsIgnoreCase("${PORT}")) {
          data += ":" + configProp.getPort();
        }

        if (append.equalsIgnoreCase("${SERVER}")) {
          data += ":" + configProp.getServer();
        }

        if (append.equalsIgnoreCase("${TIER}")) {
          data += ":" + configProp.getTier();
        }
      }
    }
    catch (Exception ex) {
      appendErrMsg("Exception in appending data - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Error in appending data for " + append);
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Return data - " + data);
    }
    return data;
  }

  // To fetch data related with passed key from document.
  protected Object fetchKeyData(JSONObject dbObj, String key) {
    String fname = "fetchKeyData";
    // Starts as a plain Object, so if the lookup throws the caller gets that object, not null. A
    // key that is absent gives null, and a null or blank key returns the whole document.
    Object ret = new Object();
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "dbObj - " + dbObj + ", Key - " + key);
    }

    try {

      if (key == null || key.trim().isEmpty()) {
        return dbObj;
      }

      ret = ((Object) dbObj.get(key));

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, fname, "", "", "Return data - " + dbObj.get(key));
      }
    }
    catch (Exception ex) {
      appendErrMsg("Exception in fetch key data - " + ex.getMessage());
      if (cmonLog.debugLevel >= CmonLog.ERROR) {
        cmonLog.errorLog(className, fname, "", "", "Error in fetching data for key - " + key);
      }
    }
    return ret;
  }

  /**
   * Applies each old-to-new pair with String.replace in HashMap iteration order, which is not
   * fixed. Overlapping pairs can chain: {"a":"b","b":"c"} on "a" may end as "b" or "c". A pair
   * that throws is logged and skipped.
   */
  protected String replaceCharacters(String data, HashMap<String, String> replaceBy) {
    String fname = "replaceCharacters";
    if (replaceBy == null || replaceBy.size() <= 0) {
      return data;
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "data - " + data + ", replaceBy - " + replaceBy);
    }
    String newChar = "";
    for (String oldChar : replaceBy.keySet()) {

      try {
        newChar = replaceBy.get(oldChar);
        data = data.replace(oldChar, newChar);
      }
      catch (Exception ex) {
        appendErrMsg("Exception in replacing Old Character [" + oldChar + "] to New Character [" + newChar + "], Exception - " + ex.getMessage());
        cmonLog.errorLog(className, fname, "", "", "Error in replacing. Old Character [" + oldChar + "] New Character [" + newChar + "]");
      }
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Return data - " + data);
    }
    return data;
  }

  /**
   * Passes each database name to configProp.setDatabaseArr one at a time. Unlike
   * fetchListOfCollection, it does not clear earlier entries first.
   */
  protected boolean fetchListOfDatabases() throws Exception {
    String fname = "fetchListOfDatabases";
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Method Called.");
    }

    MongoIterable<String> dbNames = null;
    try {

      dbNames = mongoClient.listDatabaseNames();
      Iterator iterator = dbNames.iterator();

      while (iterator.hasNext()) {
        String dbName = (String) iterator.next();
        configProp.setDatabaseArr(dbName);

      }
    }
    catch (Exception e) {
      cmonLog.errorLog(className, fname, "", "", "Error in fetching database list. " + e);
      throw e;
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Database List - " + configProp.getDatabaseArr());
    }
    return true;
  }

  protected boolean fetchListOfCollection(String dbName) throws Exception {
    String fname = "fetchListOfCollection";

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", (new StringBuilder()).append("Method Called.").toString());
    }

    MongoIterable<String> collList = null;
    try {

      // Cleared first so the list holds only the collections of dbName after this call.
      configProp.clearCollectionList();
      MongoDatabase dbObj = mongoClient.getDatabase(dbName);
      collList = dbObj.listCollectionNames();
      Iterator iterator = collList.iterator();

      while (iterator.hasNext()) {
        String collName = (String) iterator.next();
        configProp.setCollectionList(collName);
      }
    }
    catch (Exception e) {
      cmonLog.errorLog(className, fname, "", "", "Error in fetching collection list. " + e);
      throw e;
    }

    if (cmonLog.debugLevel >= CmonLog.TRACE) {
      cmonLog.debugLog(className, fname, "", "", "Collection List - " + configProp.getCollectionList());
    }
    return true;
  }

  /**
   * Runs the command on the given database and re-parses the reply's JSON text with json-simple,
   * so callers get JSONObject and JSONArray values instead of BSON types. The local parser is
   * used, not the field.
   */
  protected Object runCommand(Bson cmd, MongoDatabase dbObj) throws Exception {
    String fname = "runCommand";

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", (new StringBuilder()).append("cmd - ").append(cmd).append(", database - ").append(dbObj.getName()).toString());
    }
    try {

      Document document = dbObj.runCommand(cmd);
      JSONParser parser = new JSONParser();
      return (Object) parser.parse(document.toJson());
    }
    catch (Exception ex) {
      cmonLog.errorLog(className, fname, "", "", "Error in executing command [ " + cmd + "] on database [" + dbObj.getName() + "] - " + ex);
      throw ex;
    }
  }

  /**
   * Runs cmd against the auth database, then evaluates each metric's JsonPath key on the reply.
   * Non-blank results get the append and replace rules, then set the server name when desc is
   * "ServerName" or the formatted version when desc is "Version"; other descs are ignored. A null
   * cmd reaches runCommand as is. Errors are rethrown.
   */
  protected boolean fetchDBDetails(Bson cmd, ArrayList<MongoDBMetricInfo> metricInfo) throws Exception {
    String fname = "fetchDBDetails";
    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "cmd - " + cmd + ", metricInfo Size - " + metricInfo.size());
    }

    JSONObject serverStatus = null;
    Object retObj = null;
    try {

      MongoDatabase dbObj = mongoClient.getDatabase(configProp.getAuthDatabase());
      if (cmonLog.debugLevel >= CmonLog.TRACE) {
        cmonLog.debugLog(className, fname, "", "", "database - " + dbObj.getName());
      }

      retObj = runCommand(cmd, dbObj);

      if (cmonLog.debugLevel >= CmonLog.TRACE) {
        cmonLog.debugLog(className, fname, "", "", "dbDetail - " + retObj);
      }

      if (retObj instanceof JSONObject) {
        serverStatus = (JSONObject) retObj;

        for (MongoDBMetricInfo metricObj : metricInfo) {
          if (cmonLog.debugLevel >= CmonLog.TRACE) {
            cmonLog.debugLog(className, fname, "", "", ", Key - " + metricObj.getKey() + ", Destination id - " + metricObj.getDestinationId());
          }
          if (metricObj.getKey() != null) {
            // The reply text is rebuilt for each metric, but only the first call parses it,
            // because parsedResponse stays set until the finally below.
            String key = fetchDataFromJson(serverStatus.toString(), metricObj.getKey());
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, fname, "", "", "metricInfo - " + metricObj);
            }
            if (key != null && key.trim().length() > 0) {
              key = replaceCharacters(checkAndAppend(key, metricObj.getAppend()), metricObj.getReplaceBy());
              if (metricObj.getDesc().equalsIgnoreCase("ServerName")) {
                configProp.setServerName(key);
              }
              else if (metricObj.getDesc().equalsIgnoreCase("Version")) {
                configProp.setVersion(fmtVersion(key));
              }
            }
          }
        }
      }
    }
    catch (Exception ex) {
      cmonLog.errorLog(className, fname, "", "", "Error in executing command [ " + cmd + "] - " + ex);
      throw ex;
    }
    finally {

      // Reset so a later fetchDataFromJson parses the next reply instead of reading this one.
      if (parsedResponse != null) {
        parsedResponse = null;
      }
    }

    if (cmonLog.debugLevel >= CmonLog.DEBUG) {
      cmonLog.debugLog(className, fname, "", "", "Server - " + configProp.getServerName() + ", Version - " + configProp.getVersion());
    }
    return true;
  }

  /**
   * Evaluates the JsonPath key on the cached parse, ignoring cmdOut when a parse is already
   * cached. Array items that are objects add each field value and scalar items add their text. A
   * value is returned only when exactly one was collected. "$.version" on {"version":"4.0.12"}
   * reads ["4.0.12"] and gives "4.0.12", while zero or several values give "".
   */
  protected String fetchDataFromJson(String cmdOut, String key) throws Exception {
    String fname = "fetchDataFromJson";
    if (cmonLog.debugLevel > CmonLog.TRACE) {
      cmonLog.debugLog(className, fname, "", "", "Response - " + cmdOut + ", replaceBy - " + key);
    }

    try {

      List<String> returnData = new ArrayList();
      if (parsedResponse == null) {

        long startTime = System.currentTimeMillis();
        parsedResponse = JsonPath.using(conf).parse(cmdOut);

        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - startTime;
        if (cmonLog.debugLevel > CmonLog.TRACE) {
          cmonLog.debugLog(className, fname, "", "", "Time taken in parsing of response = " + elapsedTime + " , for key = " + key + " , for host = " + configProp.getHost());

        }
      }

      JsonNode readData = parsedResponse.read(key);
      if (readData.isArray()) {

        for (JsonNode jsonNode : readData) {

          if (jsonNode.isObject()) {

            for (Iterator<JsonNode> itr = jsonNode.iterator(); itr.hasNext();) {
              JsonNode itemNode = itr.next();
              if (cmonLog.debugLevel >= CmonLog.DEBUG) {
                cmonLog.debugLog(className, fname, "", "", "Inside isArray().isObject() loop. Data - " + itemNode);
              }
              returnData.add(itemNode.asText());
            }
          }
          else {
            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, fname, "", "", "Inside isArray() loop. Data - " + jsonNode.asText());
            }
            returnData.add(jsonNode.asText());
          }
        }
      }

      else {
        if (cmonLog.debugLevel >= CmonLog.DEBUG) {
          cmonLog.debugLog(className, fname, "", "", "Response is in object format. Data - " + readData.asText());
        }
        returnData.add(readData.asText());
      }
      if (returnData.size() != 1) {
        return "";
      }
      return returnData.get(0);
    }
    catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Joins formula tokens with vectorSeperater. Placeholder strings take config values, and Integer
   * or Long tokens are column indexes into the data model. Other tokens add nothing but still add
   * a separator, leaving an empty segment. ["${TIER}", 2] with tier "T1", column 2 "db01" and ">"
   * builds "T1>db01>" and trims to "T1>db01". Any failure returns "".
   */
  protected String generateVector(ArrayList<Object> vecFormula, MongoDBDataModel mongoDBDataModel) {
    String fname = "generateVector";
    try {

      StringBuffer vector = new StringBuffer();

      if (vecFormula == null || vecFormula.size() <= 0) {
        return "";
      }

      for (Object vecData : vecFormula) {

        if (vecData.equals("${COLLECTION}")) {
          vector.append(configProp.getVecCollectionName());
        }
        else if (vecData.equals("${DATABASE}")) {
          vector.append(configProp.getVecDBName());
        }
        else if (vecData.equals("${TIER}")) {
          vector.append(configProp.getTier());
        }
        else if (vecData.equals("${SERVER}")) {
          vector.append(configProp.getServer());
        }
        else if (vecData instanceof Long || vecData instanceof Integer) {
          vector.append(mongoDBDataModel.getDataByIndex(Integer.parseInt(vecData.toString())));
        }
        vector.append(vectorSeperater);
      }
      String totalVec = vector.toString();
      // lastIndexOf finds the separator added after the final token, so a separator inside a
      // substituted value stays.
      return totalVec.substring(0, totalVec.lastIndexOf(vectorSeperater));
    }
    catch (Exception ex) {
      appendErrMsg("Exception in generate vector - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Error in creating vector - " + ex);
    }
    return "";
  }

  /**
   * When the metric has a non-empty mapping, the data is replaced by its mapped value, and data
   * missing from the map becomes null. With no metric, no data or an empty mapping, the data is
   * returned unchanged.
   */
  protected Object mapKeyToValue(String data, MongoDBMetricInfo metricObj) {
    String fname = "mapKeyToValue";
    try {
      if (metricObj == null || data == null || metricObj.getMappingMap().size() <= 0) {
        return data;
      }
      return metricObj.getMappingMap().get(data);
    }
    catch (Exception ex) {
      appendErrMsg("Exception in mapping key to value - " + ex.getMessage());
      cmonLog.errorLog(className, fname, "", "", "Exception in mapping - " + ex);
    }
    return data;
  }

  /**
   * Sorts an exception by its message text. A TimeoutException mention becomes DBTimeoutException,
   * and another com.mongodb mention becomes DBFailException. Any other message returns normally,
   * so the caller must handle that case itself.
   */
  protected void ExceptionHandler(Exception ex) throws Exception {
    if (ex.getMessage().contains("TimeoutException")) {
      throw new MongoDBCustomException.DBTimeoutException(ex);
    }
    else if (ex.getMessage().contains("com.mongodb")) {
      throw new MongoDBCustomException.DBFailException(ex);
    }
  }

  /**
   * Implemented by subclasses; expected to use queryExecuteIndex chosen by selectCmdToExceute to
   * run the selected query.
   */
  public abstract boolean setAndExecuteCmd() throws Exception;

  /**
   * Walks the queries in list order, only while no index is chosen. Execute-once queries must come
   * before the every-time ones, since the version they set is what the later entries are checked
   * against.
   */
  protected boolean selectCmdToExceute(ArrayList<MongoDBQueryInfo> queries, ArrayList<MongoDBMetricInfo> metricInfo) throws Exception {
    String fname = "SelectCmdToExceute";

    try {

      if (queryExecuteIndex == -1) {

        JSONObject filterCmd = null;
        long startTime = -1, endTime, timeTaken;
        Bson cmd = null;

        for (int i = 0; i < queries.size(); i++) {

          MongoDBQueryInfo queryObj = queries.get(i);

          if (cmonLog.debugLevel >= CmonLog.TRACE) {
            cmonLog.debugLog(className, fname, "", "", "queryExecuteIndex - " + queryExecuteIndex + ", Query Info - " + queryObj);
          }

          if (queryObj.isExecuteOnce()) {

            filterCmd = null;
            cmd = null;

            if (queryObj.getFilter() != null && queryObj.getFilter().size() > 0) {
              // Only the first filter object is used; it is converted by generateFilter and passed
              // to fetchDBDetails as the command to run.
              filterCmd = ((JSONObject) queryObj.getFilter().get(0));
            }

            if (filterCmd != null) {
              cmd = generateFilter(filterCmd);
            }

            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, fname, "", "", "Command - " + cmd);
            }

            startTime = System.currentTimeMillis();

            fetchDBDetails(cmd, metricInfo);

            endTime = System.currentTimeMillis();
            timeTaken = endTime - startTime;
            if (cmonLog.debugLevel >= CmonLog.INFO) {
              cmonLog.debugLog(className, fname, "", "", "Time taken in fetchDBDetails for host and version = " + timeTaken + "  for host = " + configProp.getHost());
            }
            // Marks the query done on the shared query object, so later calls skip it and keep the
            // server name and version already stored.
            queryObj.setExecuteOnce(false);
          }
          else {
            // Reached only after a version of 0 has set the index to 0 on an earlier every-time
            // query; the next every-time query then ends the search.
            if (queryExecuteIndex != -1 && queryObj.isExecuteEveryTime()) {
              return true;
            }

            if (queryObj.isExecuteEveryTime()) {

              // A version of 0 sets the index to 0, the start of the list, not to i, and the loop
              // goes on instead of returning.
              if (configProp.getVersion() == 0) {
                queryExecuteIndex = 0;
              }
              else if (configProp.getVersion() != -123456789) {

                // A maxVer of 0 means no upper bound. With version 4012, a query with min 3600 and
                // max 0 is picked, while one with min 3000 and max 3999 is skipped.
                if (queryObj.getMaxVer() == 0) {
                  if (configProp.getVersion() >= queryObj.getMinVer()) {
                    queryExecuteIndex = i;
                    return true;
                  }
                }
                else if (configProp.getVersion() >= queryObj.getMinVer() && configProp.getVersion() <= queryObj.getMaxVer()) {
                  queryExecuteIndex = i;
                  return true;
                }
              }
            }
          }
        }
      }

    }
    catch (Exception ex) {
      cmonLog.errorLog(className, fname, "", "", "Error in Setting cmd for execution - " + ex);
      throw ex;
    }

    // Also reached when nothing matched, for example with the -123456789 version. The index then
    // stays -1 and the search repeats on the next call.
    return true;
  }
}
