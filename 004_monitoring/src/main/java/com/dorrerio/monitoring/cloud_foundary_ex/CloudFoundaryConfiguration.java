/*
 * Holds shell command templates for reading Cloud Foundry container data, together with token
 * credentials and per-instance sampling state. Some commands call the garden API over its Unix
 * socket with curl; others run a program inside a container through containerd's ctr tool in the
 * garden namespace. The templates carry a $handle placeholder, and the in-container ones also
 * carry $sh, and nothing in this class fills them in. Every field has a getter and setter, so a
 * caller can replace any default before use.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import dorrerio.utils.gcp.TokenDto;

public class CloudFoundaryConfiguration {

  /**
   * Lists all containers known to garden through the local Unix socket rather than a network port,
   * run under sudo.
   */
  private String containerCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers";
  
  /**
   * Fetches metrics for a single container, whose id must first be substituted for $handle.
   */
  private String containersStatsCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/$handle/metrics";
	
  //sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/_CID/info
  private String networkIdCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/$handle/info";
  
  //sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/_CID/limits/cpu
  private String limitCpuCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/$handle/limits/cpu";
  
  //sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/_CID/limits/memory
  private String limitMemoryCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/$handle/limits/memory";
  
  /**
   * Reads the cgroup v1 blkio throttle byte counters from inside the container; stderr goes to
   * /dev/null, so a failed exec yields empty output rather than an error message.
   */
  private String ioCmd = "sudo /var/vcap/packages/containerd/bin/ctr -a /var/vcap/sys/run/containerd/containerd.sock -n garden tasks exec --exec-id $sh $handle /bin/cat /sys/fs/cgroup/blkio/blkio.throttle.io_service_bytes 2>/dev/null";
	
  //It finds the no of core cpus each app is running on
  private String cpuCoreCmd = "sudo /var/vcap/packages/containerd/bin/ctr -a /var/vcap/sys/run/containerd/containerd.sock -n garden tasks exec --exec-id $sh $handle /bin/cat /sys/fs/cgroup/cpu/cpu.cfs_quota_us 2>/dev/null";
	
  //It returns cpu cores from /proc/cpuinfo
  private String cpuCoreProcessorCmd = "sudo /var/vcap/packages/containerd/bin/ctr -a /var/vcap/sys/run/containerd/containerd.sock -n garden tasks exec --exec-id $sh $handle /bin/grep -c ^processor /proc/cpuinfo 2>/dev/null";
	
  //get list of all mounted filesystems
  private String diskCmd = "sudo /var/vcap/packages/containerd/bin/ctr -a /var/vcap/sys/run/containerd/containerd.sock -n garden tasks exec --exec-id $sh $handle /bin/df -hm | tr -d % 2>/dev/null";
	
  /**
   * Stays null until set, as does the token URL.
   */
  private String appNameAPI = null;
  private String clustername = null;
  private String statsType;

  //Token details
  private String tokenURL = null;
  /**
   * No default for user or password; they must be set before any token request uses them.
   */
  private String tokenUsr;
  private String tokenPwd;
  /**
   * The client id defaults to the literal cf.
   */
  private String clientId = "cf";
  private String clientSecret = "";

  //Not to be put in static
  private TokenDto tokenDto;
  /**
   * Starts at zero and changes only through its setter.
   */
  private int delVectorOccurenceCount = 0;

  /**
   * Starts true and changes only through its setter.
   */
  private boolean vecFirstSample = true;

  //Get and Set Methods -

  public String getContainerCmd() {
    return containerCmd;
  }

  public void setContainerCmd(String containerCmd) {
    this.containerCmd = containerCmd;
  }

  public String getContainersStatsCmd() {
    return containersStatsCmd;
  }

  public void setContainersStatsCmd(String containersStatsCmd) {
    this.containersStatsCmd = containersStatsCmd;
  }
  
  public String getLimitCpuCmd() {
	return limitCpuCmd;
  }

  public void setLimitCpuCmd(String limitCpuCmd) {
	this.limitCpuCmd = limitCpuCmd;
  }

  public String getLimitMemoryCmd() {
	return limitMemoryCmd;
  }

  public void setLimitMemoryCmd(String limitMemoryCmd) {
	this.limitMemoryCmd = limitMemoryCmd;
  }

  public String getNetworkIdCmd() {
    return networkIdCmd;
  }

  public void setNetworkIdCmd(String networkIdCmd) {
    this.networkIdCmd = networkIdCmd;
  }

  public String getAppNameAPI() {
    return appNameAPI;
  }

  public void setAppNameAPI(String appNameAPI) {
    this.appNameAPI = appNameAPI;
  }
  
  public String getIoCmd() {
	return ioCmd;
  }

  public void setIoCmd(String ioCmd) {
	this.ioCmd = ioCmd;
  }

  /**
   * The command reads cpu.cfs_quota_us, which holds a quota in microseconds per period, where -1
   * means no quota, so a caller must convert it into cores.
   */
  public String getCpuCoreCmd() {
	return cpuCoreCmd;
  }

  public void setCpuCoreCmd(String cpuCoreCmd) {
	this.cpuCoreCmd = cpuCoreCmd;
  }


  /**
   * Counts the lines in the container's /proc/cpuinfo that start with processor, which gives the
   * number of logical CPUs visible inside it.
   */
  public String getCpuCoreProcessorCmd() {
    return cpuCoreProcessorCmd;
  }

  /**
   * The pipe sits inside the string, so tr runs on the host side of ctr, and the trailing
   * 2>/dev/null applies to tr, not to ctr; the whole string needs a shell to run.
   */
  public String getDiskCmd() {
    return diskCmd;
  }

  public void setDiskCmd(String diskCmd) {
    this.diskCmd = diskCmd;
  }

  public boolean isVecFirstSample() {
    return vecFirstSample;
  }

  public void setVecFirstSample(boolean vecFirstSample) {
    this.vecFirstSample = vecFirstSample;
  }

  public void setCpuCoreProcessorCmd(String cpuCoreProcessorCmd) {
    this.cpuCoreProcessorCmd = cpuCoreProcessorCmd;
  }

  public String getTokenURL() {
    return tokenURL;
  }

  public void setTokenURL(String tokenURL) {
    this.tokenURL = tokenURL;
  }

  public String getTokenUsr() {
    return tokenUsr;
  }

  public void setTokenUsr(String tokenUsr) {
    this.tokenUsr = tokenUsr;
  }

  public String getTokenPwd() {
    return tokenPwd;
  }

  public void setTokenPwd(String tokenPwd) {
    this.tokenPwd = tokenPwd;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public TokenDto getTokenDto() {
    return tokenDto;
  }

  public void setTokenDto(TokenDto tokenDto) {
    this.tokenDto = tokenDto;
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

  public String getClustername() {
    return clustername;
  }

  public void setClustername(String clustername) {
    this.clustername = clustername;
  }
  
  /**
   * Prints every field but writes **** in place of tokenPwd and clientSecret; tokenDto appears
   * through its own toString.
   */
  @Override
  public String toString() {
    return "CloudFoundaryConfiguration [containerCmd=" + containerCmd + ", containersStatsCmd=" + containersStatsCmd + ", networkIdCmd=" + networkIdCmd + ", limitCpuCmd="
        + limitCpuCmd + ", limitMemoryCmd=" + limitMemoryCmd + ", ioCmd=" + ioCmd + ", cpuCoreCmd=" + cpuCoreCmd + ", cpuCoreProcessorCmd=" + cpuCoreProcessorCmd + ", diskCmd=" + diskCmd + ", appNameAPI=" + appNameAPI + ", clustername=" + clustername + ", statsType=" + statsType + ", tokenURL=" + tokenURL + ", tokenUsr=" + tokenUsr + ", tokenPwd=****" + ", clientId=" + clientId + ", clientSecret=****" + ", tokenDto=" + tokenDto + ", delVectorOccurenceCount=" + delVectorOccurenceCount + ", vecFirstSample=" + vecFirstSample + "]";
  }
}
