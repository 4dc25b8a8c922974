/*
 * Holds the settings for one metric taken from a query column: the source column and destination
 * ids, four arithmetic adjustment values, type and size limits, flags for encoding, decoding,
 * hashing and digesting, and several lists and a map. Most setters replace a single field. The
 * list and map setters append or put one entry instead, and their getters return the live
 * collection, so changes made through a getter show in later reads.
 */
package com.dorrerio.monitoring.db.monitors;

import java.util.ArrayList;
import java.util.HashMap;

public class DBMetricInfo
{
  /**
   * Both ids start at -1 but are always overwritten, because the only constructor takes them.
   */
  private int destID = -1;
  private int columnID = -1;
  /**
   * The four adjustment defaults are 1, 1, 0 and 0, so dividing or multiplying by the default, or
   * adding or subtracting it, leaves a value unchanged.
   */
  private double divideBy = 1;
  private double multiplyBy = 1;
  private double addBy = 0;
  private double subtractBy = 0;
  private String description;
  private String dataType = "";
  /**
   * Held in bytes, not in the unit passed to setMaxSize.
   */
  private int maxSize = 0;
  /**
   * The factor is 1000, not 1024, and no setter changes it.
   */
  private int KBToBytes = 1000;
  private String convertTo = "";
  private boolean publishMetric = true;
  private boolean encode = false;
  private boolean convertToHashCode = false;
  private boolean convertToMD5 = false;
  /**
   * -1 marks that no id has been set; the same holds for hashCodeIndex below.
   */
  private int convertToMD5Id = -1;
  private int hashCodeIndex = -1;
  private String alternateVal = null;
  private String graphType = null;
  /**
   * Grows by one entry on each setReplaceBy call. It is never cleared, so repeated calls keep
   * earlier entries and duplicates.
   */
  private ArrayList<String> replaceBy = new ArrayList<String>();
  private String formula = null;
  private ArrayList<Integer> derivedMetricID=  new ArrayList<Integer>();
  private String prefixAppend = "";
  private String colKey = "";
  private boolean htmlDecode =false;
  private boolean decode =false;
  private boolean convertDigest = false;
  /**
   * Defaults to a question mark until setReplDigestChar changes it.
   */
  private String replDigestChar = "?";
  private ArrayList<String> digestArr = new ArrayList<String>();
  
  private ArrayList<String> skipVal = new ArrayList<String>();
  private HashMap<String, String> mappingMap = new HashMap<String, String>();
  
  /**
   * Returns the map itself, not a copy.
   */
  public HashMap<String, String> getMappingMap() {
    return mappingMap;
  }

  /**
   * Adds one key/value pair; a duplicate key overwrites the earlier value.
   */
  public void setMappingMap(String key, String value) {
    mappingMap.put(key, value);
  }

  public ArrayList<String> getSkipVal() {
    return skipVal;
  }

  /**
   * Appends one value; duplicates are kept.
   */
  public void setSkipVal(String skipValue) {
    skipVal.add(skipValue);
  }

  public boolean isConvertToMD5() {
    return convertToMD5;
  }

  public void setConvertToMD5(boolean convertToMD5) {
    this.convertToMD5 = convertToMD5;
  }

  public int getConvertToMD5Id() {
    return convertToMD5Id;
  }

  public void setConvertToMD5Id(int convertToMD5Id) {
    this.convertToMD5Id = convertToMD5Id;
  }

  /**
   * Replaces the whole list with the caller's object, so both sides share it afterwards. If null
   * is passed, a later call to the int overload throws NullPointerException.
   */
  public void setDerivedMetricID(ArrayList<Integer> derivedMetricID) {
    this.derivedMetricID = derivedMetricID;
  }

  /**
   * Only these two ids come from the caller; every other field keeps its declared default.
   */
  public DBMetricInfo(int columnID, int destID)
  {
    this.columnID = columnID;
    this.destID = destID;
  }
  
  public int getDestID()
  {
    return destID;
  }

  public void setDestID(int destID)
  {
    this.destID = destID;
  }

  public int getColumnID()
  {
    return columnID;
  }

  public void setColumnID(int columnID)
  {
    this.columnID = columnID;
  }

  public double getDivideBy()
  {
    return divideBy;
  }

  public void setDivideBy(double divideBy)
  {
    this.divideBy = divideBy;
  }

  public double getMultiplyBy()
  {
    return multiplyBy;
  }

  public void setMultiplyBy(double multiplyBy)
  {
    this.multiplyBy = multiplyBy;
  }

  public double getAddBy()
  {
    return addBy;
  }

  public void setAddBy(double addBy)
  {
    this.addBy = addBy;
  }

  public double getSubtractBy()
  {
    return subtractBy;
  }

  public void setSubtractBy(double subtractBy)
  {
    this.subtractBy = subtractBy;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getDataType()
  {
    return dataType;
  }

  public void setDataType(String dataType)
  {
    this.dataType = dataType;
  }

  public int getMaxSize()
  {
    return maxSize;
  }

  /**
   * For example, setMaxSize(5) stores 5000, and getMaxSize then returns 5000. The argument must be
   * at most 2147483 for the product to fit in an int.
   */
  public void setMaxSize(int maxSize)
  {
    //Converting Size to Bytes, as every Metric will be filled in bytes
    this.maxSize = maxSize * KBToBytes;
  }

  public String getConvertTo()
  {
    return convertTo;
  }

  public void setConvertTo(String convertTo)
  {
    this.convertTo = convertTo;
  }

  public boolean isPublishMetric()
  {
    return publishMetric;
  }

  public void setPublishMetric(boolean publishMetric)
  {
    this.publishMetric = publishMetric;
  }

  public boolean isEncode()
  {
    return encode;
  }

  public void setEncode(boolean encode)
  {
    this.encode = encode;
  }

  public boolean isConvertToHashCode()
  {
    return convertToHashCode;
  }

  public void setConvertToHashCode(boolean convertToHashCode)
  {
    this.convertToHashCode = convertToHashCode;
  }

  public int getHashCodeIndex()
  {
    return hashCodeIndex;
  }

  public void setHashCodeIndex(int hashCodeIndex)
  {
    this.hashCodeIndex = hashCodeIndex;
  }

  public String getAlternateVal()
  {
    return alternateVal;
  }

  public void setAlternateVal(String alternateVal)
  {
    this.alternateVal = alternateVal;
  }

  public String getGraphType()
  {
    return graphType;
  }

  public void setGraphType(String graphType)
  {
    this.graphType = graphType;
  }

  public ArrayList<String> getReplaceBy()
  {
    return replaceBy;
  }

  /**
   * Appends to the list rather than replacing it, despite the setter name.
   */
  public void setReplaceBy(String replaceBy)
  {
   this.replaceBy.add(replaceBy);
  }

  public String getFormula()
  {
    return formula;
  }

  public void setFormula(String formula)
  {
    this.formula = formula;
  }

  public ArrayList<Integer> getDerivedMetricID()
  {
    return derivedMetricID;
  }

  /**
   * Appends a single id, unlike the list overload, which swaps out the whole list.
   */
  public void setDerivedMetricID(int derivedMetricID)
  {
    this.derivedMetricID.add(derivedMetricID);
  }
  
  public String getPrefixAppend()
  {
    return prefixAppend;
  }

  public void setPrefixAppend(String prefixAppend)
  {
    this.prefixAppend = prefixAppend;
  }

  public String getColKey(){
    return colKey;
  }

  public void setColKey(String colKey){
    this.colKey = colKey;
  }
  
  public boolean isConvertDigest() {
    return convertDigest;
  }

  public void setConvertDigest(boolean convertDigest) {
    this.convertDigest = convertDigest;
  }

  public ArrayList<String> getDigestArr() {
    return digestArr;
  }

  /**
   * Appends one column name to digestArr; earlier entries stay.
   */
  public void setDigestArr(String digestCol) {
    digestArr.add(digestCol);
  }

  public String getReplDigestChar() {
    return replDigestChar;
  }

  public void setReplDigestChar(String replDigestChar) {
    this.replDigestChar = replDigestChar;
  }

  public boolean isDecode() {
    return decode;
  }

  public void setDecode(boolean decode) {
    this.decode = decode;
  }
  
  public boolean isHtmlDecode() {
    return htmlDecode;
  }

  public void setHtmlDecode(boolean htmlDecode) {
    this.htmlDecode = htmlDecode;
  }

  @Override
  public String toString()
  {
    // Prints every field except the fixed KBToBytes factor, with maxSize already in bytes.
    return "DBMetricInfo [destID=" + destID + ", columnID=" + columnID + ", divideBy=" + divideBy + ", multiplyBy=" + multiplyBy + ", addBy=" + addBy + ", subtractBy=" + subtractBy + ", description=" + description + ", dataType=" + dataType + ", maxSize=" + maxSize + ", convertTo=" + convertTo + ", publishMetric=" + publishMetric + ", encode=" + encode + ", convertToHashCode=" + convertToHashCode + ", convertToMD5=" + convertToMD5  + ", convertToMD5Id=" + convertToMD5Id + ", hashCodeIndex=" + hashCodeIndex + ", alternateVal=" + alternateVal + ", graphType=" + graphType + ", replaceBy=" + replaceBy 
      +", formula=" + formula + ", derivedMetricID=" + derivedMetricID + ", prefixAppend=" + prefixAppend + ", colKey=" + colKey +", htmlDecode=" + htmlDecode + ", decode=" + decode + ", convertDigest=" + convertDigest + ", replDigestChar=" + replDigestChar + ", digestArr=" + digestArr + ", skipVal=" + skipVal+ ", mappingMap=" + mappingMap+ "]";
  }
}
