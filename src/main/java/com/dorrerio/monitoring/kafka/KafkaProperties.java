/*
 * Holds the Kafka connection and monitoring settings as plain mutable fields: broker and ZooKeeper
 * addresses, SSL store paths and passwords, protocol version, feature flags and the consumer
 * groups to watch. Every accessor stores or returns its field unchanged, except setGroup_id and
 * setGroupProcessingByOneThreadCount, which derive or clamp a value as noted below. No method
 * checks that the SSL paths and passwords agree with the SSL flags.
 */
package com.dorrerio.monitoring.kafka;

public class KafkaProperties 
{
  private String broker_url;
  private String group_id;
  private String truststore_path;
  private String truststore_password;
  private String keystore_path;
  private String keystore_password;
  private String key_password;
  private String zookeeper_url;
  private boolean isTwoWaySSLEnabled = false;

  private boolean overAllFlag  = false;
  
  private boolean isPasswordEncrypted = false;
  private String protocol_version="TLSv1.1";
  
  //by default set to false
  private boolean isBrokerenabled = false;

  /**
   * Derived from group_id by setGroup_id. It stays null until setGroup_id or setGroup_list runs.
   */
  private String [] group_list = null;
  private boolean isSslEnabled = false;
  
  /**
   * Only the setter changes this, and it keeps the value positive. For example, 0 or -3 becomes 5
   * and 8 stays 8.
   */
  private int groupProcessingByOneThreadCount = 5;//by default it set to 5
  
  public boolean isSslEnabled() {
    return isSslEnabled;
  }
  public void setSslEnabled(boolean isSslEnabled) {
    this.isSslEnabled = isSslEnabled;
  }
  public boolean isBrokerenabled() {
    return isBrokerenabled;
  }
  public void setBrokerenabled(boolean isBrokerenabled) {
    this.isBrokerenabled = isBrokerenabled;
  }
  public String getProtocol_version() {
    return protocol_version;
  }
  public void setProtocol_version(String protocol_version) {
    this.protocol_version = protocol_version;
  }
  public boolean isPasswordEncrypted() {
    return isPasswordEncrypted;
  }
  public void setPasswordEncrypted(boolean isPasswordEncrypted) {
    this.isPasswordEncrypted = isPasswordEncrypted;
  }
  public void setOverAllFlag(boolean overAllFlag)
  {
    this.overAllFlag = overAllFlag;
  }
  public boolean getOverAllFlag()
  {
    return overAllFlag;
  }
  public String getBroker_url() {
    return broker_url;
  }
  public void setBroker_url(String broker_url) {
    this.broker_url = broker_url;
  }
  public String getGroup_id() {
    return group_id;
  }
  public void setGroup_id(String group_id) 
  {
    this.group_id = group_id;
    // Splits on every comma without trimming, so "g1, g2" gives "g1" and " g2". A null id throws
    // NullPointerException here, after group_id has already been stored. A later setGroup_list can
    // replace the array, so the two fields can disagree.
    group_list = this.group_id.split(",");
  }
  /**
   * Returns the stored array itself, so a caller's changes to its elements show up in later reads.
   */
  public String[] getGroup_list() {
    return group_list;
  }
  public void setGroup_list(String[] group_list) {
    this.group_list = group_list;
  }
  public String getTruststore_path() {
    return truststore_path;
  }
  public void setTruststore_path(String truststore_path) {
    this.truststore_path = truststore_path;
  }
  public String getTruststore_password() {
    return truststore_password;
  }
  public void setTruststore_password(String truststore_password) {
    this.truststore_password = truststore_password;
  }
  public String getKeystore_path() {
    return keystore_path;
  }
  public void setKeystore_path(String keystore_path) {
    this.keystore_path = keystore_path;
  }
  public String getKeystore_password() {
    return keystore_password;
  }
  public void setKeystore_password(String keystore_password) {
    this.keystore_password = keystore_password;
  }
  public String getKey_password() {
    return key_password;
  }
  public void setKey_password(String key_password) {
    this.key_password = key_password;
  }
  public String getZookeeper_url() {
    return zookeeper_url;
  }
  public void setZookeeper_url(String zookeeper_url) {
    this.zookeeper_url = zookeeper_url;
  }
  public boolean isTwoWaySSLEnabled() {
    return isTwoWaySSLEnabled;
  }
  public void setTwoWaySSLEnabled(boolean isTwoWaySSLEnabled) {
    this.isTwoWaySSLEnabled = isTwoWaySSLEnabled;
  }
  public int getGroupProcessingByOneThreadCount() {
    return groupProcessingByOneThreadCount;
  }
  public void setGroupProcessingByOneThreadCount(int groupProcessingByOneThreadCount) {
    //non-positive values fall back to the default of 5
    if(groupProcessingByOneThreadCount <= 0)
      this.groupProcessingByOneThreadCount = 5;
    else
      this.groupProcessingByOneThreadCount = groupProcessingByOneThreadCount;
  }
}
