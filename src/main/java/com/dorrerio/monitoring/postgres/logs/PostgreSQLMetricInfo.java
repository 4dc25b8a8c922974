package com.dorrerio.monitoring.postgres.logs;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings for one metric entry of the configuration. Every field has a default, so a metric may
 * leave out any key, and the getters then return those defaults.
 */
public class PostgreSQLMetricInfo 
{
	  /**
	   * Stays null when the entry has no ColumnID key, so callers of getColumnID must allow for
	   * null.
	   */
	  private int columnID[];
	  /**
	   * -1 marks that no DestinationID was given. hashcodeID and convertToMD5ID use the same
	   * marker.
	   */
	  private int destID=-1;
	  /**
	   * The defaults 0 for add and subtract and 1 for multiply and divide are identity values, so
	   * an operand that was never set changes nothing when a value is combined with it.
	   */
	  private double addBy = 0;
	  private double subBy = 0;
	  private double multiplyBy = 1;
	  private double divideBy = 1;
	  private String convertTo = "";
	  private boolean publishMetric = true;
	  private boolean encodeStatus = false;
	  private boolean convertToHashCode = false;
	  private boolean convertToMD5 = false;
	  private int hashcodeID=-1;
          private int convertToMD5ID=-1;
	  /**
	   * Unlike the other strings, alternateVal and description default to null rather than "".
	   */
	  private String alternateVal = null;
	  private String graphType = "";
	  private ArrayList<String> replaceBy; 
	  private String formula = "";
	  private ArrayList<Integer>derivedMetricID;  
	  private boolean fetchData = false; 
	  private int maxSize= 0;    
	  private String description = null;
	  private String datatype = "";
	  private String startPattern = "";
	  private boolean skipStartPattern = false;
    private String endPattern = "";
    private String splitBy = "";
    private int fetchDataOnSplit = 0;
    /**
     * Factor applied by setMaxSize when it is called. Changing it later does not rescale a maxSize
     * that is already stored.
     */
    private int KBToBytes = 1000;
    private String prefixAppend = "";
    private boolean htmlDecode = false;
    private boolean decode = false;
    private boolean convertDigest = false;
    /**
     * Used when the configuration has no ReplacePattern key.
     */
    private String replDigestChar = "?";
    private ArrayList<String>digestArr;
    
    /**
     * The three lists are created here so they are never null. Their setters append to them rather
     * than replace them.
     */
    public PostgreSQLMetricInfo()
    {
    	derivedMetricID = new ArrayList<Integer>();
    	replaceBy = new ArrayList<String>();
    	digestArr = new ArrayList<String>();
    }
    
    
    /**
     * @return the fetchDataOnSplit
     */
    public int getFetchDataOnSplit() {
      return fetchDataOnSplit;
    }


    /**
     * @param fetchDataOnSplit the fetchDataOnSplit to set
     */
    public void setFetchDataOnSplit(int fetchDataOnSplit) {
      this.fetchDataOnSplit = fetchDataOnSplit;
    }


    /**
     * @return the splitBy
     */
    public String getSplitBy() {
      return splitBy;
    }


    /**
     * @param splitBy the splitBy to set
     */
    public void setSplitBy(String splitBy) {
      this.splitBy = splitBy;
    }


    /**
     * @return the skipStartPattern
     */
    public boolean isSkipStartPattern() {
      return skipStartPattern;
    }


    /**
     * @param skipStartPattern the skipStartPattern to set
     */
    public void setSkipStartPattern(boolean skipStartPattern) {
      this.skipStartPattern = skipStartPattern;
    }


    /**
     * @return the startPattern
     */
    public String getStartPattern() {
      return startPattern;
    }


    /**
     * @param startPattern the startPattern to set
     */
    public void setStartPattern(String startPattern) {
      this.startPattern = startPattern;
    }


    /**
     * @return the endPattern
     */
    public String getEndPattern() {
      return endPattern;
    }


    /**
     * @param endPattern the endPattern to set
     */
    public void setEndPattern(String endPattern) {
      this.endPattern = endPattern;
    }


    /**
     * @return the columnID
     */
    public int[] getColumnID() 
    {
      return columnID;
    }

    /**
     * @param columnID the columnID to set
     */
    public void setColumnID(int[] columnID) 
    {
      this.columnID = columnID;
    }

    /**
     * @return the destID
     */
    public int getDestID() 
    {
      return destID;
    }

    /**
     * @param destID the destID to set
     */
    public void setDestID(int destID) 
    {
      this.destID = destID;
    }

    /**
     * @return the addBy
     */
    public double getAddBy() 
    {
      return addBy;
    }

    /**
     * @param addBy the addBy to set
     */
    public void setAddBy(double addBy) 
    {
      this.addBy = addBy;
    }

    /**
     * @return the subBy
     */
    public double getSubBy() 
    {
      return subBy;
    }

    /**
     * @param subBy the subBy to set
     */
    public void setSubBy(double subBy) 
    {
      this.subBy = subBy;
    }

    /**
     * @return the multiplyBy
     */
    public double getMultiplyBy() 
    {
      return multiplyBy;
    }

    /**
     * @param multiplyBy the multiplyBy to set
     */
    public void setMultiplyBy(double multiplyBy) 
    {
      this.multiplyBy = multiplyBy;
    }

    /**
     * @return the divideBy
     */
    public double getDivideBy() 
    {
      return divideBy;
    }

    /**
     * @param divideBy the divideBy to set
     */
    public void setDivideBy(double divideBy) 
    {
      this.divideBy = divideBy;
    }

    /**
     * @return the convertTo
     */
    public String getConvertTo() 
    {
      return convertTo;
    }

    /**
     * @param convertTo the convertTo to set
     */
    public void setConvertTo(String convertTo) 
    {
      this.convertTo = convertTo;
    }
     
      /**
       * @return the publishMetric
       */
      public boolean isPublishMetric() 
      {
        return publishMetric;
      }

      /**
       * @param publishMetric the publishMetric to set
       */
      public void setPublishMetric(boolean publishMetric) 
      {
        this.publishMetric = publishMetric;
      }

      /**
       * @return the encodeStatus
       */
      public boolean isEncodeStatus() 
      {
        return encodeStatus;
      }

      /**
       * @param encodeStatus the encodeStatus to set
       */
      public void setEncodeStatus(boolean encodeStatus) 
      {
        this.encodeStatus = encodeStatus;
      }

      /**
       * @return the convertToHashCode
       */
      public boolean isConvertToHashCode() 
      {
        return convertToHashCode;
      }

      /**
       * @param convertToHashCode the convertToHashCode to set
       */
      public void setConvertToHashCode(boolean convertToHashCode) 
      {
        this.convertToHashCode = convertToHashCode;
      }

      /**
       * @return the convertToMD5
       */
      public boolean isConvertToMD5() 
      {
        return convertToMD5;
      }

      /**
       * @param convertToMD5 the convertToMD5 to set
       */
      public void setConvertToMD5(boolean convertToMD5) 
      {
        this.convertToMD5 = convertToMD5;
      }

      /**
       * @return the hashcodeID
       */
      public int getHashcodeID() 
      {
        return hashcodeID;
      }

      /**
       * @param hashcodeID the hashcodeID to set
       */
      public void setHashcodeID(int hashcodeID) 
      {
        this.hashcodeID = hashcodeID;
      }
      
      
      /**
       * @return the convertToMD5ID
       */
      public int getConvertToMD5ID() 
      {
        return convertToMD5ID;
      }

      /**
       * @param convertToMD5ID the convertToMD5ID to set
       */
      public void setConvertToMD5ID(int convertToMD5ID) 
      {
        this.convertToMD5ID = convertToMD5ID;
      }

      /**
       * @return the alternateVal
       */
      public String getAlternateVal() 
      {
        return alternateVal;
      }

      /**
       * @param alternateVal the alternateVal to set
       */
      public void setAlternateVal(String alternateVal) 
      {
        this.alternateVal = alternateVal;
      }

      /**
       * @return the graphType
       */
      public String getGraphType() 
      {
        return graphType;
      }

      /**
       * @param graphType the graphType to set
       */
      public void setGraphType(String graphType) 
      {
        this.graphType = graphType;
      }

      /**
       * @return the replaceBy
       */
      public ArrayList<String>getReplaceBy() 
      {
        // Returns the list held by this object, not a copy, so changes made by the caller show up
        // here.
        return replaceBy;
      }

      /**
       * @param value the value to add to replaceBy
       */
      public void setReplaceBy(String value) 
      {
        // Each call adds one more entry. A repeated value is stored twice rather than overwriting
        // the first.
        this.replaceBy.add(value);
      }

      /**
       * @return the formula
       */
      public String getFormula() 
      {
        return formula;
      }

      /**
       * @param formula the formula to set
       */
      public void setFormula(String formula) 
      {
        this.formula = formula;
      }

      /**
       * @return the derivedMetricID
       */
      public ArrayList<Integer> getDerivedMetricID() 
      {
        return derivedMetricID;
      }

      /**
       * @param id the id to add to derivedMetricID
       */
      public void setDerivedMetricID(int id) 
      {
        // Appends one id per call, keeping the order of the calls.
        this.derivedMetricID.add(id);
      }

      /**
       * @return the fetchData
       */
      public boolean isFetchData() 
      {
        return fetchData;
      }

      /**
       * @param fetchData the fetchData to set
       */
      public void setFetchData(boolean fetchData) 
      {
        this.fetchData = fetchData;
      }

      /**
       * @return the maxSize
       */
      public int getMaxSize() 
      {
        return maxSize;
      }

      /**
       * @param size the size in KB, stored as bytes
       */
      public void setMaxSize(int size) 
      {
        // Converted once, at set time: with the default factor 1000, 64 becomes 64000. Sizes above
        // 2147483 overflow int and wrap to a wrong value.
        this.maxSize= size*KBToBytes;
      }

      /**
       * @return the description
       */
      public String getDescription() 
      {
        return description;
      }

      /**
       * @param description the description to set
       */
      public void setDescription(String description) 
      {
        this.description = description;
      }

      /**
       * @return the datatype
       */
      public String getDatatype() 
      {
        return datatype;
      }

      /**
       * @param datatype the datatype to set
       */
      public void setDatatype(String datatype) 
      {
        this.datatype = datatype;
      }

      /**
       * @return the kBToBytes
       */
      public int getKBToBytes() 
      {
        return KBToBytes;
      }

      /**
       * @param bytes the kBToBytes to set
       */
      public void setKBToBytes(int bytes) 
      {
        // Affects only later calls to setMaxSize.
        KBToBytes = bytes;
      }

    /**
     * @return the prefixAppend
     */
    public String getPrefixAppend() {
      return prefixAppend;
    }

    /**
     * @param prefixAppend the prefixAppend to set
     */
    public void setPrefixAppend(String prefixAppend) {
      this.prefixAppend = prefixAppend;
    }

    public boolean isDecode() {
      return decode;
    }

    public void setDecode(boolean decode) {
      this.decode = decode;
    }

    public boolean isConvertDigest() {
      return convertDigest;
    }

    public void setConvertDigest(boolean convertDigest) {
      this.convertDigest = convertDigest;
    }

    public String getReplDigestChar() {
      return replDigestChar;
    }

    public void setReplDigestChar(String replDigestChar) {
      this.replDigestChar = replDigestChar;
    }

    public ArrayList<String> getDigestArr() {
      return digestArr;
    }

    /**
     * Appends one entry per call, like setReplaceBy. The list keeps duplicates and call order.
     */
    public void setDigestArr(String value) {
      this.digestArr.add(value);
    }

    /**
     * @return the htmlDecode
     */
    public boolean isHtmlDecode() 
    {
      return htmlDecode;
    }

    /**
     * @param htmlDecode the htmlDecode to set
     */
    public void setHtmlDecode(boolean htmlDecode) 
    {
      this.htmlDecode = htmlDecode;
    }

    @Override
    public String toString() 
    {
      // Arrays.toString prints "null" for a columnID that was never set, so logging an entry
      // without ColumnID does not throw.
      return "PostgreSQLMetricInfo [columnID=" + Arrays.toString(columnID) + ", destID=" + destID + ", addBy=" + addBy
          + ", subBy=" + subBy + ", multiplyBy=" + multiplyBy + ", divideBy=" + divideBy + ", convertTo=" + convertTo
          + ", publishMetric=" + publishMetric + ", encodeStatus=" + encodeStatus + ", convertToHashCode="
          + convertToHashCode + ", convertToMD5=" + convertToMD5 + ", hashcodeID=" + hashcodeID + ", convertToMD5ID="
          + convertToMD5ID + ", alternateVal=" + alternateVal + ", graphType=" + graphType + ", replaceBy=" + replaceBy
          + ", formula=" + formula + ", derivedMetricID=" + derivedMetricID + ", fetchData=" + fetchData + ", maxSize="
          + maxSize + ", description=" + description + ", datatype=" + datatype + ", startPattern=" + startPattern
          + ", skipStartPattern=" + skipStartPattern + ", endPattern=" + endPattern + ", splitBy=" + splitBy
          + ", fetchDataOnSplit=" + fetchDataOnSplit + ", KBToBytes=" + KBToBytes + ", prefixAppend=" + prefixAppend
          + ", htmlDecode=" + htmlDecode + ", decode=" + decode + ", convertDigest=" + convertDigest
          + ", replDigestChar=" + replDigestChar + ", digestArr=" + digestArr + "]";
    }

 
    
}
