/*
 * Holds per-sequence sample state: an id array, a vector array, first-sample and delete flags, and
 * a slot list of panel data indexed by position.
 */
package com.dorrerio.monitoring.agent;

import java.util.ArrayList;

public class MonFreqDataModel {

  private byte[] vecArr = null;
  private byte[] seqIdArr = null;
  
  private boolean isDeleteVec = false;
  private boolean isFirstSample = true;
  private ArrayList<byte[]> dataArrL = null;

  public MonFreqDataModel(byte[] seqIdArr) {
    this.seqIdArr = seqIdArr;
  }

  public boolean isFirstSample() {
    return isFirstSample;
  }

  public void setFirstSample(boolean isFirstSample) {
    this.isFirstSample = isFirstSample;
  }
  
  public boolean isDeleteVec() {
    return isDeleteVec;
  }

  public void setDeleteVec(boolean isDeleteVec) {
    this.isDeleteVec = isDeleteVec;
  }

  public byte[] getVecArr() {
    return vecArr;
  }

  public void setVecArr(byte[] vecArr) {
    this.vecArr = vecArr;
  }

  public ArrayList<byte[]> getDataArrL() {
    return dataArrL;
  }

  public void setDataArrL(ArrayList<byte[]> dataArrL) {
    this.dataArrL = dataArrL;
  }

  public byte[] getSeqIdArr() {
    return seqIdArr;
  }

  public void setSeqIdArr(byte[] seqIdArr) {
    this.seqIdArr = seqIdArr;
  }

  public void addData(int vecStateSize, int index, byte[] panelData) {
    if (dataArrL == null) {
      // The capacity alone gives a list of size zero, so reset fills it with vecStateSize nulls;
      // without that, set() would throw. For example, addData(3, 1, p) gives [null, p, null].
      dataArrL = new ArrayList<byte[]>(vecStateSize);
      reset(vecStateSize);
    }

    dataArrL.set(index, panelData);
  }

  public void reset(int vecStateSize) {
    if (dataArrL != null) {
      // Before any addData the list is null and nothing happens. Later calls null out the first
      // vecStateSize slots, which throws if vecStateSize exceeds the current size.
      if (dataArrL.size() == 0) {
        for (int i = 0; i < vecStateSize; i++) {
          dataArrL.add(null);
        }
      } else {
        for (int i = 0; i < vecStateSize; i++) {
          dataArrL.set(i, null);
        }
      }
    }
  }
}
