/*
 * Holds the settings for Cloud Foundry monitoring on IBM Cloud as mutable fields with getters and
 * setters: shell command templates, login and target values, and per-run state. Templates carry
 * placeholders such as $appName, $instanceId, $pwd and $org that callers fill in new strings, so
 * one template serves every instance. The parser passes one instance on to each IBMCallableService
 * it creates, and setters store values without checks.
 */
package com.dorrerio.monitoring.ibm_cloud_cf;

import java.util.Arrays;

public class IBMCloudConfiguration {
//IBM Cloud commands
    private  String appListCmd = "ibmcloud cf apps";
    /**
     * Reads three cgroup cpuacct files in order: total, system and user CPU usage.
     */
    private  String cpuUsageCmd = "ibmcloud cf ssh $appName -i $instanceId -c 'cat /sys/fs/cgroup/cpuacct/cpuacct.usage;cat /sys/fs/cgroup/cpuacct/cpuacct.usage_sys;cat /sys/fs/cgroup/cpuacct/cpuacct.usage_user'";
    /**
     * Prints CFS quota, CFS period and processor count, which setCPUCores reads from its output
     * after filling $appName and $instanceId.
     */
    private  String cpuCoreCmd = "ibmcloud cf ssh $appName -i $instanceId -c 'cat /sys/fs/cgroup/cpu/cpu.cfs_quota_us;cat /sys/fs/cgroup/cpu/cpu.cfs_period_us;grep -c ^processor /proc/cpuinfo'";
    /**
     * tr -d % strips percent signs from the df output so the use column parses as a number.
     */
    private  String diskCmd = "ibmcloud cf ssh $appName -i $instanceId -c 'df -hm | tr -d %'";
    private  String ioCmd = "ibmcloud cf ssh $appName -i $instanceId -c 'cat /sys/fs/cgroup/blkio/blkio.throttle.io_service_bytes'";
    /**
     * Prints current memory usage, then the memory limit, both in bytes.
     */
    private  String memoryCmd = "ibmcloud cf ssh $appName -i $instanceId -c 'cat /sys/fs/cgroup/memory/memory.usage_in_bytes;cat /sys/fs/cgroup/memory/memory.limit_in_bytes'";

    /**
     * setCFTarget fills all six placeholders, which puts the password on the command line and is
     * why the logged copy is masked.
     */
    private  String cfloginCmd = "ibmcloud login -a $apiEndPoint -u $user -p $pwd -r $region -o $org -s $space -q";
    private  String cfTargetCmd = "ibmcloud target --cf-api $cfapi -o $org -s $space"; 

    //CF API Point
    private  String ibmCloudApiEndPoint = "cloud.ibm.com";
    /**
     * Default login and target values, each replaceable through its setter.
     */
    private  String ibmCloudUser = "monitor@mail.example";
    private  String ibmCloudpwd = "<IBM_CLOUD_PASSWORD>";
    private  String ibmCloudRegion = "us-south";
    private  String ibmCloudOrg = "monitor@mail.example"; 
    private  String ibmCloudSpace = "dev";
    private  String ibmCloudCFApi = "https://api.us-south.cf.cloud.ibm.com";
    
	/**
	 * Appended to the thread names of the parser's pool.
	 */
	private String statsType;
	private int delVectorOccurenceCount = 0;
	private boolean vecFirstSample = true;
  
	/**
	 * Environment passed to each command the parser runs through CmonUtils; null until set.
	 */
	private String [] envArr = null;

    public String getAppListCmd()
    {
      return appListCmd;
    }

    public void setAppListCmd(String cfGetList)
    {
      this.appListCmd = cfGetList;
    }

    public String getCpuUsageCmd()
    {
        return cpuUsageCmd;
    }

    public void setCpuUsageCmd(String cpuUsage)
    {
        this.cpuUsageCmd = cpuUsage;
    }
  
    /**
     * Returns the template itself; callers fill placeholders with String.replace, which leaves
     * this field unchanged.
     */
    public String getCpuCoreCmd()
    {
      return cpuCoreCmd;
    }

    public void setCpuCoreCmd(String cpuCoreCmd)
    {
      this.cpuCoreCmd = cpuCoreCmd;
    }

    public boolean isVecFirstSample() {
  		return vecFirstSample;
  	}

  	public void setVecFirstSample(boolean vecFirstSample) {
  		this.vecFirstSample = vecFirstSample;
  	}
    
    public int getDelVectorOccurenceCount() {
  		return delVectorOccurenceCount;
  	}

  	public void setDelVectorOccurenceCount(int delVectorOccurenceCount) {
  		this.delVectorOccurenceCount = delVectorOccurenceCount;
  	}



  	public String getStatsType() {
  		return statsType;
  	}

  	public void setStatsType(String statsType) {
  		this.statsType = statsType;
  	}

  	public String getDiskCmd()
  {
  	return diskCmd;
  }

	public void setDiskCmd(String diskCmd)
	{
  	this.diskCmd = diskCmd;
	}

	public String getIoCmd()
	{
  	return ioCmd;
	}

	public void setIoCmd(String ioCmd)
	{
  	this.ioCmd = ioCmd;
	}

	public String getMemoryCmd()
	{
  	return memoryCmd;
	}

	public void setMemoryCmd(String memoryCmd)
	{
  	this.memoryCmd = memoryCmd;
	}

	/**
	 * Template with $pwd and the other placeholders still unfilled; setCFTarget builds the real
	 * command from it.
	 */
	public String getCfloginCmd()
	{
  	return cfloginCmd;
	}

	public void setCfloginCmd(String cfloginCmd)
	{
  	this.cfloginCmd = cfloginCmd;
	}
	
	public String getCfTargetCmd()
	{
  	return cfTargetCmd;
	}

	public void setCfTargetCmd(String cfTargetCmd)
	{
  	this.cfTargetCmd = cfTargetCmd;
	}

	public String getIbmCloudApiEndPoint() {
		return ibmCloudApiEndPoint;
	}

	public void setIbmCloudApiEndPoint(String ibmCloudApiEndPoint) {
		this.ibmCloudApiEndPoint = ibmCloudApiEndPoint;
	}

	public String getIbmCloudUser() {
		return ibmCloudUser;
	}

	public void setIbmCloudUser(String ibmCloudUser) {
		this.ibmCloudUser = ibmCloudUser;
	}

	/**
	 * Returns the plain password, so any logging of it has to go through masking as setCFTarget
	 * and toString do.
	 */
	public String getIbmCloudpwd() {
		return ibmCloudpwd;
	}

	public void setIbmCloudpwd(String ibmCloudpwd) {
		this.ibmCloudpwd = ibmCloudpwd;
	}

	public String getIbmCloudRegion() {
		return ibmCloudRegion;
	}

	public void setIbmCloudRegion(String ibmCloudRegion) {
		this.ibmCloudRegion = ibmCloudRegion;
	}

	public String getIbmCloudOrg() {
		return ibmCloudOrg;
	}

	public void setIbmCloudOrg(String ibmCloudOrg) {
		this.ibmCloudOrg = ibmCloudOrg;
	}

	public String getIbmCloudSpace() {
		return ibmCloudSpace;
	}

	public void setIbmCloudSpace(String ibmCloudSpace) {
		this.ibmCloudSpace = ibmCloudSpace;
	}

	public String getIbmCloudCFApi() {
		return ibmCloudCFApi;
	}

	public void setIbmCloudCFApi(String ibmCloudCFApi) {
		this.ibmCloudCFApi = ibmCloudCFApi;
	}
	
	/**
	 * The stored array itself is returned, so changing its elements affects later commands.
	 */
	public String[] getEnvArr() {
		return envArr;
	}

	public void setEnvArr(String[] envArr) {
		this.envArr = envArr;
	}

	/**
	 * Arrays.toString prints null for an unset envArr, so logging a fresh configuration does not
	 * throw.
	 */
	@Override
	public String toString() {
		// password is masked so it never ends up in logs
		return "IBMCloudConfiguration [appListCmd=" + appListCmd + ", cpuUsageCmd=" + cpuUsageCmd + ", cpuCoreCmd="
				+ cpuCoreCmd + ", diskCmd=" + diskCmd + ", ioCmd=" + ioCmd + ", memoryCmd=" + memoryCmd
				+ ", cfloginCmd=" + cfloginCmd + ", cfTargetCmd=" + cfTargetCmd + ", ibmCloudApiEndPoint="
				+ ibmCloudApiEndPoint + ", ibmCloudUser=" + ibmCloudUser + ", ibmCloudpwd=****"
				+ ", ibmCloudRegion=" + ibmCloudRegion + ", ibmCloudOrg=" + ibmCloudOrg + ", ibmCloudSpace="
				+ ibmCloudSpace + ", ibmCloudCFApi=" + ibmCloudCFApi + ", statsType=" + statsType
				+ ", delVectorOccurenceCount=" + delVectorOccurenceCount + ", vecFirstSample=" + vecFirstSample
				+ ", envArr=" + Arrays.toString(envArr) + "]";
	}

	
}
