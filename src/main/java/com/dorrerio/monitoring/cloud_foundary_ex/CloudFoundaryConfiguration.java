/*
 * Holds the settings for gathering container stats on a Cloud Foundry cell: shell command strings,
 * token endpoint credentials and two sampling fields, all exposed through plain getters and
 * setters with no validation and no link between fields. The first five commands query the Garden
 * server over its unix socket with curl. The other four run a program inside a container through
 * containerd's ctr tool. Several strings carry literal $handle and $sh tokens, and nothing in this
 * class replaces them.
 */
package com.dorrerio.monitoring.cloud_foundary_ex;

import dorrerio.utils.gcp.TokenDto;

public class CloudFoundaryConfiguration {

    /**
     * With --unix-socket, curl sends the request over the Garden socket rather than TCP, so
     * localhost only fills the host part of the URL; this one lists every container.
     */
    private String containerCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers";
    /**
     * Per-container endpoint keyed by the $handle token; the info and limits commands below follow
     * the same pattern.
     */
    private String containersStatsCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/$handle/metrics";
    private String networkIdCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/$handle/info";
    private String limitCpuCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/$handle/limits/cpu";
    private String limitMemoryCmd = "sudo curl --unix-socket /var/vcap/data/garden/garden.sock http://localhost/containers/$handle/limits/memory";

    /**
     * ctr runs cat inside the container in the garden namespace, and --exec-id takes the $sh token
     * as the name of that exec process; stderr is discarded, so a failed read yields empty output
     * rather than an error message.
     */
    private String ioCmd =  "sudo /var/vcap/packages/containerd/bin/ctr -a /var/vcap/sys/run/containerd/containerd.sock -n garden tasks exec --exec-id $sh $handle /bin/cat /sys/fs/cgroup/blkio/blkio.throttle.io_service_bytes 2>/dev/null";
    /**
     * Reads the cgroup v1 CFS quota in microseconds per period, where -1 means no quota is set.
     */
    private String cpuCoreCmd = "sudo /var/vcap/packages/containerd/bin/ctr -a /var/vcap/sys/run/containerd/containerd.sock -n garden tasks exec --exec-id $sh $handle /bin/cat /sys/fs/cgroup/cpu/cpu.cfs_quota_us 2>/dev/null";
    /**
     * grep -c counts the lines of /proc/cpuinfo that begin with "processor", giving the number of
     * logical CPUs the container sees.
     */
    private String cpuCoreProcessorCmd =  "sudo /var/vcap/packages/containerd/bin/ctr -a /var/vcap/sys/run/containerd/containerd.sock -n garden tasks exec --exec-id $sh $handle /bin/grep -c ^processor /proc/cpuinfo 2>/dev/null";
    /**
     * df output is piped through tr -d %, so a usage column such as "42%" comes out as the bare
     * number 42.
     */
    private String diskCmd = "sudo /var/vcap/packages/containerd/bin/ctr -a /var/vcap/sys/run/containerd/containerd.sock -n garden tasks exec --exec-id $sh $handle /bin/df -hm | tr -d % 2>/dev/null";

    /**
     * Both stay null until a setter is called.
     */
    private String appNameAPI = null;
    private String clustername = null;

    private String statsType;
    /**
     * tokenURL stays null until set; the user, password, client id and secret that follow are kept
     * as given.
     */
    private String tokenURL = null;
    private String tokenUsr;
    private String tokenPwd;
    private String clientId = "cf";
    private String clientSecret = "";
    /**
     * Token object stored as set; this class never builds or refreshes it.
     */
    private TokenDto tokenDto;
    /**
     * Starts at 0 and vecFirstSample starts at true; only the setters change them.
     */
    private int delVectorOccurenceCount = 0;

    private boolean vecFirstSample = true;

    public CloudFoundaryConfiguration() {
    }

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

    public String getCpuCoreCmd() {
      return cpuCoreCmd;
    }

    public void setCpuCoreCmd(String cpuCoreCmd) {
      this.cpuCoreCmd = cpuCoreCmd;
    }

    public String getCpuCoreProcessorCmd() {
      return cpuCoreProcessorCmd;
    }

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

  @Override
    public String toString() {
        // tokenPwd and clientSecret are masked as ****, but tokenUsr is printed in full and
        // tokenDto through its own toString.
        return "CloudFoundaryConfiguration [containerCmd=" + containerCmd + ", containersStatsCmd="
                + containersStatsCmd + ", networkIdCmd=" + networkIdCmd 
                + ", limitCpuCmd=" + limitCpuCmd + ", limitMemoryCmd=" + limitMemoryCmd 
                + ", ioCmd=" + ioCmd + ", cpuCoreCmd=" + cpuCoreCmd 
                + ", cpuCoreProcessorCmd=" + cpuCoreProcessorCmd + ", diskCmd=" + diskCmd 
                + ", appNameAPI=" + appNameAPI + ", clustername=" + clustername + ", statsType="
                + statsType+", tokenURL=" + tokenURL + ", tokenUsr=" + tokenUsr + ", tokenPwd=****"
                + ", clientId=" + clientId + ", clientSecret=****" + ", tokenDto=" + tokenDto 
                + ", delVectorOccurenceCount=" + delVectorOccurenceCount + ", vecFirstSample=" + vecFirstSample + "]";
    }
}
