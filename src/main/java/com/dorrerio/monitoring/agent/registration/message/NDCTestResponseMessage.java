/*
 * Shared base for replies tied to a test run, adding the run name, partition, result and license
 * device. The fields are package-private, so subclasses print them directly.
 */
package com.dorrerio.monitoring.agent.registration.message;

public class NDCTestResponseMessage extends NDCResponseMessage 
{
  String testRun;
  long partitionId;
  String result;
  String licenseDevice;
  
  public String getLicenseDevice() 
  {
    return licenseDevice;
  }

  public void setLicenseDevice(String licenseDevice)
  {
    this.licenseDevice = licenseDevice;
  }

  public String getResult() 
  {
    return result;
  }

  public void setResult(String result) 
  {
    this.result = result;
  }

  public void setTestRun(String testRun)
  {
    this.testRun = testRun;
  }
  
  public String getTestRun()
  {
    return testRun;
  }

  public long getPartitionId()
  {
    return partitionId;
  }

  public void setPartitionId(long partitionId)
  {
    this.partitionId = partitionId;
  }
  
  /**
   * Example: testRun "1234" and partitionId 5 give "1234_5"; an unset testRun gives "null_5".
   */
  public String getTestRunKey()
  {
    return testRun + "_" + partitionId;
  }
}
