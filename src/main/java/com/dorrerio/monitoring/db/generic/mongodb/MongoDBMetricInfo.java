/*
 * Holds the settings of one metric read from a Queries entry: the key to read, destination id,
 * fallback value, publish flag, encoding and MD5 options, replacement rules, arithmetic factors
 * and value mappings. Fields start with defaults, and the parser calls a setter only for keys
 * present in the JSON, so absent keys keep those defaults. Array fields are filled one element at
 * a time by index, and map fields one pair at a time.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import java.util.Arrays;
import java.util.HashMap;

public class MongoDBMetricInfo {

  private String key = "";//'projection attribute for query' in case of replica and sharding as well as generic monitor it contains the keyName we want to monitor
  private int destinationId = -1;//"DestinationId"
  /**
   * Keeps "NaN" when the config has no "AltVal".
   */
  private String alternateVal = "NaN";//"AlternateValue"
  /**
   * Defaults to true; the parser counts the metrics that have this flag true.
   */
  private boolean publishMetrc = true;//"PublishMetric" boolean value whether to publish metric or not?
  private String description = "";//"Description"

  private boolean encode = false;//"Encode" in case of the metric to be encoded to secure it.
  private String algorithm = "utf-8";//"Algorithm" only used as md5 in this case..
  /**
   * Stays null until the first setExcludeKey call, so readers must handle null when no exclusion
   * list was configured.
   */
  private String[] excludeKey = null;//"ExlcudeProjections"

  private boolean convertToMD5 = false;//"ConvertToMD5" boolean flag to convert a value in md5 format.
  private int convertToMD5ID = -1;//ConvertToMD5ID to store the ids of convert to md5 id.
  private boolean decode = false;//"Decode"

  /**
   * Like excludeKey, this stays null until the first setReplaceFilter call.
   */
  private String[] replaceFilter = null;
  private String replacePattern = "?";

  /**
   * These are set only when the matching key is present, so absent keys leave 1.0 for divideBy and
   * multiplyBy and 0.0 for addBy and diffBy.
   */
  private double divideBy = 1.0;//DivideBy
  private double multiplyBy = 1.0;//MultiplyBy
  private double addBy = 0.0;//AddBy
  private double diffBy = 0.0;//DiffBy

  private HashMap<String, String> replaceBy =  new HashMap<String, String>();//replacement values keyed by the value to replace

  /**
   * Has no initializer, so it is 0 unless "MxSz" is given.
   */
  private int maxSize;//"maxSize" as convert to md5
  
  private String Append = "";//Append
  private HashMap<String, String> mappingMap = new HashMap<String, String>();

  public String getAppend() 
  {
	return Append;
  }

  public void setAppend(String append)
  {
	Append = append;
  }

  public String getKey() 
  {
    return key;
  }
  
  public void setKey(String key)
  {
    this.key = key;
  }

  public int getDestinationId() {
    return destinationId;
  }
  
  public void setDestinationId(int destinationId) {
    this.destinationId = destinationId;
  }
  
  public String getAlternateValue() {
    return alternateVal;
  }
  
  public void setAlternateValue(String alternateVal) {
    this.alternateVal = alternateVal;
  }
  
  public boolean isPublishMetric() 
  {
    return publishMetrc;
  }
  
  public void setPublishMetric(boolean publishMetrc)
  {
    this.publishMetrc = publishMetrc;
  }
  
  public String getDesc() {
    return description;
  }
  
  public void setDesc(String description) {
    this.description = description;
  }
  
  public boolean isEncode() {
    return encode;
  }
  
  public void setEncode(boolean encode) {
    this.encode = encode;
  }
    
  public String getAlgorithm() {
    return algorithm;
  }
  
  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * Returns the internal array itself, so callers see and share later writes.
   */
  public String[] getExcludeKey() {
    return excludeKey;
  }
  
  /**
   * The array is sized from size on the first call only, and later calls just write at index. So
   * index must stay below that first size, or an ArrayIndexOutOfBoundsException follows. With size
   * 3, indexes 0, 1 and 2 fill every slot, and any slot never written stays null.
   */
  public void setExcludeKey(String excludeKeyValue, int size, int index) {
    if(excludeKey == null)
    {
      excludeKey = new String[size];
    }
    excludeKey[index] = excludeKeyValue;
  }
  
  public boolean isConvertToMD5() 
  {
    return convertToMD5;
  }
  
  public void setConvertToMD5(boolean convertToMD5) {
    this.convertToMD5 = convertToMD5;
  }

  public int getConvertToMD5ID() {
    return convertToMD5ID;
  }
  
  public void setConvertToMD5ID(int convertToMD5ID) {
    this.convertToMD5ID = convertToMD5ID;
  }
  
  public boolean isDecode() {
    return decode;
  }
  
  public void setDecode(boolean decode) {
    this.decode = decode;
  }

  public String[] getReplaceFilter() {
    return replaceFilter;
  }
  
  /**
   * Uses the same first-call sizing and index bound as setExcludeKey.
   */
  public void setReplaceFilter(String filterValue, int size, int index) {
    if(replaceFilter == null)
    {
      replaceFilter = new String[size];
    }
    replaceFilter[index] = filterValue;
  }

  public String getReplacePattern() {
    return replacePattern;
  }
  
  public void setReplacePattern(String replacePattern) {
    this.replacePattern = replacePattern;
  }

  public double getDivideBy() {
    return divideBy;
  }
  
  public void setDivideBy(double divideBy) {
    this.divideBy = divideBy;
  }
  
  public double getMultiplyBy() {
    return multiplyBy;
  }
  
  public void setMultiplyBy(double multiplyBy) {
    this.multiplyBy = multiplyBy;
  }
  
  public double getAddBy() {
    return addBy;
  }
  
  public void setAddBy(double addBy) {
    this.addBy = addBy;
  }
  
  public double getDiffBy() {
    return diffBy;
  }
  
  public void setDiffBy(double diffBy) {
    this.diffBy = diffBy;
  }

  /**
   * Returns the live map, so changes made by a caller show in this object.
   */
  public HashMap<String, String> getReplaceBy() {
    return replaceBy;
  }
  
  /**
   * HashMap.put replaces any earlier value for the same key, so the last pair given for a key
   * wins.
   */
  public void setReplaceBy(String key, String value) {
    this.replaceBy.put(key, value);
  }
  
  public int getMaxSize() {
    return maxSize;
  }
  
  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public HashMap<String, String> getMappingMap() 
  {
    return mappingMap;
  }

  public void setMappingMap(String key, String value) 
  {
    this.mappingMap.put(key, value);
  }

  @Override
  public String toString() {
    // Arrays.toString prints the array fields element by element and prints "null" for arrays that
    // were never set.
    return "MongoDBMetricInfo [key=" + key + ", destinationId=" + destinationId + ", alternateVal=" + alternateVal
        + ", publishMetrc=" + publishMetrc + ", description=" + description + ", encode=" + encode + ", algorithm="
        + algorithm + ", excludeKey=" + Arrays.toString(excludeKey) + ", convertToMD5=" + convertToMD5
        + ", convertToMD5ID=" + convertToMD5ID + ", decode=" + decode + ", replaceFilter=" + Arrays.toString(replaceFilter)
        + ", replacePattern=" + replacePattern + ", divideBy=" + divideBy + ", multiplyBy=" + multiplyBy + ", addBy="
        + addBy + ", diffBy=" + diffBy + ", replaceBy=" + replaceBy + ", maxSize=" + maxSize + ", Append=" + Append
        + ", mappingMap=" + mappingMap + "]";
  }
}
