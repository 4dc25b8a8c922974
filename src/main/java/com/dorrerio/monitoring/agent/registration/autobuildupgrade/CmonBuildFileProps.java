package com.dorrerio.monitoring.agent.registration.autobuildupgrade;

/**
 * Properties of a build file as the NDC sends them in its Ftpfile message (file, filesize, filelmd,
 * checksum). A value the message does not carry stays "" (or 0 for the size).
 */
public class CmonBuildFileProps {
  private String fileName = "";
  private long fileSize = 0;
  private String fileLmd = "";
  private String chkSum = "";

  public String getFileName() {
    return fileName;
  }
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
  public long getFileSize() {
    return fileSize;
  }
  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }
  public String getFileLmd() {
    return fileLmd;
  }
  public void setFileLmd(String fileLmd) {
    this.fileLmd = fileLmd;
  }
  public String getChkSum() {
    return chkSum;
  }
  public void setChkSum(String chkSum) {
    this.chkSum = chkSum;
  }

  @Override
  public String toString() {
    return "CmonBuildFileProps [fileName=" + fileName + ", fileSize=" + fileSize + ", fileLmd=" + fileLmd + ", chkSum=" + chkSum + "]";
  }
}
