package com.dorrerio.monitoring.etcd;

/**
 * One node's store stats: the success and fail counts of each key operation and the count of
 * expired keys.
 */
public class EtcdStoreModel {
  private double numberOfRequestToGetKey = 0;
  private double numberOfReuestFailToGetKey = 0;
  private double numberOfRequestToSetKey = 0;
  private double numberOfReuestFailToSetKey = 0;
  private double numberOfRequestToDeleteKey = 0;
  private double numberOfRequestFailToDeleteKey = 0;
  private double numberOfRequestToUpdateKey = 0;
  private double numberOfRequestFailToUpdateKey = 0;
  private double numberOfRequestToCreateKey = 0;
  private double numberOfRequestFailToCreateKey = 0;
  private double numberOfExpiredKey = 0;
  private double numberOfRequestSucssToCompareAndSwapKey = 0;
  private double numberOfRequestFailToCompareAndSwapKey = 0;
  private double numberOfRequestSucssToCompareAndDeleteKey = 0;
  private double numberOfRequestFailToCompareAndDeleteKey = 0;

  public double getNumberOfRequestToGetKey() {
    return numberOfRequestToGetKey;
  }

  public void setNumberOfRequestToGetKey(double numberOfRequestToGetKey) {
    this.numberOfRequestToGetKey = numberOfRequestToGetKey;
  }

  public double getNumberOfReuestFailToGetKey() {
    return numberOfReuestFailToGetKey;
  }

  public void setNumberOfReuestFailToGetKey(double numberOfReuestFailToGetKey) {
    this.numberOfReuestFailToGetKey = numberOfReuestFailToGetKey;
  }

  public double getNumberOfRequestToSetKey() {
    return numberOfRequestToSetKey;
  }

  public void setNumberOfRequestToSetKey(double numberOfRequestToSetKey) {
    this.numberOfRequestToSetKey = numberOfRequestToSetKey;
  }

  public double getNumberOfReuestFailToSetKey() {
    return numberOfReuestFailToSetKey;
  }

  public void setNumberOfReuestFailToSetKey(double numberOfReuestFailToSetKey) {
    this.numberOfReuestFailToSetKey = numberOfReuestFailToSetKey;
  }

  public double getNumberOfRequestToDeleteKey() {
    return numberOfRequestToDeleteKey;
  }

  public void setNumberOfRequestToDeleteKey(double numberOfRequestToDeleteKey) {
    this.numberOfRequestToDeleteKey = numberOfRequestToDeleteKey;
  }

  public double getNumberOfRequestFailToDeleteKey() {
    return numberOfRequestFailToDeleteKey;
  }

  public void setNumberOfRequestFailToDeleteKey(double numberOfRequestFailToDeleteKey) {
    this.numberOfRequestFailToDeleteKey = numberOfRequestFailToDeleteKey;
  }

  public double getNumberOfRequestToUpdateKey() {
    return numberOfRequestToUpdateKey;
  }

  public void setNumberOfRequestToUpdateKey(double numberOfRequestToUpdateKey) {
    this.numberOfRequestToUpdateKey = numberOfRequestToUpdateKey;
  }

  public double getNumberOfRequestFailToUpdateKey() {
    return numberOfRequestFailToUpdateKey;
  }

  public void setNumberOfRequestFailToUpdateKey(double numberOfRequestFailToUpdateKey) {
    this.numberOfRequestFailToUpdateKey = numberOfRequestFailToUpdateKey;
  }

  public double getNumberOfRequestToCreateKey() {
    return numberOfRequestToCreateKey;
  }

  public void setNumberOfRequestToCreateKey(double numberOfRequestToCreateKey) {
    this.numberOfRequestToCreateKey = numberOfRequestToCreateKey;
  }

  public double getNumberOfRequestFailToCreateKey() {
    return numberOfRequestFailToCreateKey;
  }

  public void setNumberOfRequestFailToCreateKey(double numberOfRequestFailToCreateKey) {
    this.numberOfRequestFailToCreateKey = numberOfRequestFailToCreateKey;
  }

  public double getNumberOfExpiredKey() {
    return numberOfExpiredKey;
  }

  public void setNumberOfExpiredKey(double numberOfExpiredKey) {
    this.numberOfExpiredKey = numberOfExpiredKey;
  }

  public double getNumberOfRequestSucssToCompareAndSwapKey() {
    return numberOfRequestSucssToCompareAndSwapKey;
  }

  public void setNumberOfRequestSucssToCompareAndSwapKey(double numberOfRequestSucssToCompareAndSwapKey) {
    this.numberOfRequestSucssToCompareAndSwapKey = numberOfRequestSucssToCompareAndSwapKey;
  }

  public double getNumberOfRequestFailToCompareAndSwapKey() {
    return numberOfRequestFailToCompareAndSwapKey;
  }

  public void setNumberOfRequestFailToCompareAndSwapKey(double numberOfRequestFailToCompareAndSwapKey) {
    this.numberOfRequestFailToCompareAndSwapKey = numberOfRequestFailToCompareAndSwapKey;
  }

  public double getNumberOfRequestSucssToCompareAndDeleteKey() {
    return numberOfRequestSucssToCompareAndDeleteKey;
  }

  public void setNumberOfRequestSucssToCompareAndDeleteKey(double numberOfRequestSucssToCompareAndDeleteKey) {
    this.numberOfRequestSucssToCompareAndDeleteKey = numberOfRequestSucssToCompareAndDeleteKey;
  }

  public double getNumberOfRequestFailToCompareAndDeleteKey() {
    return numberOfRequestFailToCompareAndDeleteKey;
  }

  public void setNumberOfRequestFailToCompareAndDeleteKey(double numberOfRequestFailToCompareAndDeleteKey) {
    this.numberOfRequestFailToCompareAndDeleteKey = numberOfRequestFailToCompareAndDeleteKey;
  }
}
