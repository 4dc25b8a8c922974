/*
 * Holds Cloudant metrics as seventeen preformatted strings, each starting as "0 0 0 0", that is,
 * four space-separated values. printResult joins all seventeen in a fixed order into one
 * space-separated line, so a model with no setter calls yields 68 zeros. Values are stored as
 * given, with no parsing or checks.
 */
package com.dorrerio.monitoring.cloudant;

public class CloudantDataModel {
/**
 * Every field defaults to four zero tokens. The setters accept any string, so a value with another
 * token count shifts every later column of printResult.
 */
private String usedDiskSpace = "0 0 0 0";
  private String freeDiskSpace = "0 0 0 0";
  private String keyValueEmittedPerSec = "0 0 0 0";
  private String mapDocPerSec = "0 0 0 0";
  private String statusCode2XX = "0 0 0 0";
  private String statusCode3XX = "0 0 0 0";
  private String statusCode4XX = "0 0 0 0";
  private String statusCode5XX = "0 0 0 0";
  private String requestGet = "0 0 0 0";
  private String requestPost = "0 0 0 0";
  private String requestPut = "0 0 0 0";
  private String requestDelete = "0 0 0 0";
  private String requestCopy = "0 0 0 0";
  private String requestHead =  "0 0 0 0";
  private String responseTime = "0 0 0 0";
  private String docReadPerSec = "0 0 0 0";
  private String docWritePerSec = "0 0 0 0";
  /**
   * An instance field with no setter, so it stays a single space for the life of the object.
   */
  private String separator = " ";

  public CloudantDataModel() {}

  public String getUsedDiskSpace() {
    return usedDiskSpace;
  }

  public void setUsedDiskSpace(String usedDiskSpace) {
    this.usedDiskSpace = usedDiskSpace;
  }

  public String getFreeDiskSpace() {
    return freeDiskSpace;
  }

  public void setFreeDiskSpace(String freeDiskSpace) {
    this.freeDiskSpace = freeDiskSpace;
  }

  public String getKeyValueEmittedPerSec() {
    return keyValueEmittedPerSec;
  }

  public void setKeyValueEmittedPerSec(String keyValueEmittedPerSec) {
    this.keyValueEmittedPerSec = keyValueEmittedPerSec;
  }

  public String getMapDocPerSec() {
    return mapDocPerSec;
  }

  public void setMapDocPerSec(String mapDocPerSec) {
    this.mapDocPerSec = mapDocPerSec;
  }

  public String getStatusCode2XX() {
    return statusCode2XX;
  }

  public void setStatusCode2XX(String statusCode2XX) {
    this.statusCode2XX = statusCode2XX;
  }

  public String getStatusCode3XX() {
    return statusCode3XX;
  }

  public void setStatusCode3XX(String statusCode3XX) {
    this.statusCode3XX = statusCode3XX;
  }

  public String getStatusCode4XX() {
    return statusCode4XX;
  }

  public void setStatusCode4XX(String statusCode4XX) {
    this.statusCode4XX = statusCode4XX;
  }

  public String getStatusCode5XX() {
    return statusCode5XX;
  }

  public void setStatusCode5XX(String statusCode5XX) {
    this.statusCode5XX = statusCode5XX;
  }

  public String getRequestGet() {
    return requestGet;
  }

  public void setRequestGet(String requestGet) {
    this.requestGet = requestGet;
  }

  public String getRequestPost() {
    return requestPost;
  }

  public void setRequestPost(String requestPost) {
    this.requestPost = requestPost;
  }

  public String getRequestPut() {
    return requestPut;
  }

  public void setRequestPut(String requestPut) {
    this.requestPut = requestPut;
  }

  public String getRequestDelete() {
    return requestDelete;
  }

  public void setRequestDelete(String requestDelete) {
    this.requestDelete = requestDelete;
  }

  public String getRequestCopy() {
    return requestCopy;
  }

  public void setRequestCopy(String requestCopy) {
    this.requestCopy = requestCopy;
  }

  public String getRequestHead() {
    return requestHead;
  }

  public void setRequestHead(String requestHead) {
    this.requestHead = requestHead;
  }


  public String getResponseTime() {
    return responseTime;
  }

  public void setResponseTime(String responseTime) {
    this.responseTime = responseTime;
  }

  public String getDocReadPerSec() {
    return docReadPerSec;
  }

  public void setDocReadPerSec(String docReadPerSec) {
    this.docReadPerSec = docReadPerSec;
  }

  public String getDocWritePerSec() {
    return docWritePerSec;
  }

  public void setDocWritePerSec(String docWritePerSec) {
    this.docWritePerSec = docWritePerSec;
  }

  @Override
  public String toString() {
    // Lists the same seventeen fields, labelled, for logging; it is not the column format.
    return "CloudantDataModel [usedDiskSpace=" + usedDiskSpace + ", freeDiskSpace=" + freeDiskSpace
        + ", keyValueEmittedPerSec=" + keyValueEmittedPerSec + ", mapDocPerSec=" + mapDocPerSec
        + ", statusCode2XX=" + statusCode2XX + ", statusCode3XX=" + statusCode3XX + ", statusCode4XX="
        + statusCode4XX + ", statusCode5XX=" + statusCode5XX + ", requestGet=" + requestGet
        + ", requestPost=" + requestPost + ", requestPut=" + requestPut + ", requestDelete=" + 
        requestDelete + ", requestCopy=" + requestCopy + ", requestHead=" + 
        requestHead + ", responseTime=" + responseTime + ", docReadPerSec=" + docReadPerSec
        + ", docWritePerSec=" + docWritePerSec + "]";
  }

  /**
   * Column order follows the field order above, from usedDiskSpace to docWritePerSec. Reordering
   * or adding fields changes the positions readers expect, and a field set to null is printed as
   * the text "null".
   */
  public String printResult()
  {
    return usedDiskSpace + separator + freeDiskSpace + separator + keyValueEmittedPerSec + separator
        + mapDocPerSec + separator + statusCode2XX + separator + statusCode3XX + separator + statusCode4XX
        + separator + statusCode5XX + separator + requestGet + separator + requestPost + separator + requestPut
        + separator + requestDelete + separator + requestCopy + separator + requestHead +  separator
        + responseTime + separator + docReadPerSec + separator + docWritePerSec;
  }
}
