package com.dorrerio.monitoring.redis;

/**
 * Holds system-level metrics as plain doubles, each starting at 0. No unit conversion happens
 * here: memory and CPU values are stored exactly as passed to the setters, unlike RedisShardModel,
 * which divides sizes by MB when printing.
 */
public class RedisSystemMetricsModel {
	
	private double usedMemory=0D ;
	private double memoryFragMentationRatio =0D;
	private double systemCpuTime=0D ;
	private double userCpuTime=0D;
	private double ioSyncLagTime=0D ;
	private double usedMemoryRss=0D;
	private double usedMemoryLua=0D;
	private double usedMemoryPeak=0D;
	private double upTimeInSeconds=0D;
	/**
	 * Kept independently of upTimeInSeconds; neither setter updates the other. For example, 172800
	 * seconds corresponds to 2 days, but a caller that sets only one of the two leaves the other
	 * at its previous value or 0.
	 */
	private double upTimeInDays=0D;
	/**
	 * Both children CPU fields are stored separately from systemCpuTime and userCpuTime and are
	 * never combined with them here.
	 */
	private double usedCpuUserChildren=0D;
	private double usedSysUserChildren=0D;
	
	
	/**
	 * @return the usedMemory
	 */
	public double getUsedMemory() {
		return usedMemory;
	}
	/**
	 * @param usedMemory the usedMemory to set
	 */
	public void setUsedMemory(double usedMemory) {
		this.usedMemory = usedMemory;
	}
	/**
	 * @return the memoryFragMentationRatio
	 */
	public double getMemoryFragMentationRatio() {
		return memoryFragMentationRatio;
	}
	/**
	 * @param memoryFragMentationRatio the memoryFragMentationRatio to set
	 */
	public void setMemoryFragMentationRatio(double memoryFragMentationRatio) {
		this.memoryFragMentationRatio = memoryFragMentationRatio;
	}
	/**
	 * @return the systemCpuTime
	 */
	public double getSystemCpuTime() {
		return systemCpuTime;
	}
	/**
	 * @param systemCpuTime the systemCpuTime to set
	 */
	public void setSystemCpuTime(double systemCpuTime) {
		this.systemCpuTime = systemCpuTime;
	}
	/**
	 * @return the userCpuTime
	 */
	public double getUserCpuTime() {
		return userCpuTime;
	}
	/**
	 * @param userCpuTime the userCpuTime to set
	 */
	public void setUserCpuTime(double userCpuTime) {
		this.userCpuTime = userCpuTime;
	}
	/**
	 * @return the ioSyncLagTime
	 */
	public double getIoSyncLagTime() {
		return ioSyncLagTime;
	}
	/**
	 * @param ioSyncLagTime the ioSyncLagTime to set
	 */
	public void setIoSyncLagTime(double ioSyncLagTime) {
		this.ioSyncLagTime = ioSyncLagTime;
	}
	/**
	 * @return the usedMemoryRss
	 */
	public double getUsedMemoryRss() {
		return usedMemoryRss;
	}
	/**
	 * @param usedMemoryRss the usedMemoryRss to set
	 */
	public void setUsedMemoryRss(double usedMemoryRss) {
		this.usedMemoryRss = usedMemoryRss;
	}
	/**
	 * @return the usedMemoryLua
	 */
	public double getUsedMemoryLua() {
		return usedMemoryLua;
	}
	/**
	 * @param usedMemoryLua the usedMemoryLua to set
	 */
	public void setUsedMemoryLua(double usedMemoryLua) {
		this.usedMemoryLua = usedMemoryLua;
	}
	/**
	 * @return the usedMemoryPeak
	 */
	public double getUsedMemoryPeak() {
		return usedMemoryPeak;
	}
	/**
	 * @param usedMemoryPeak the usedMemoryPeak to set
	 */
	public void setUsedMemoryPeak(double usedMemoryPeak) {
		this.usedMemoryPeak = usedMemoryPeak;
	}
	/**
	 * @return the upTimeInSeconds
	 */
	public double getUpTimeInSeconds() {
		return upTimeInSeconds;
	}
	/**
	 * @param upTimeInSeconds the upTimeInSeconds to set
	 */
	public void setUpTimeInSeconds(double upTimeInSeconds) {
		this.upTimeInSeconds = upTimeInSeconds;
	}
	/**
	 * @return the upTimeInDays
	 */
	public double getUpTimeInDays() {
		return upTimeInDays;
	}
	/**
	 * @param upTimeInDays the upTimeInDays to set
	 */
	public void setUpTimeInDays(double upTimeInDays) {
		this.upTimeInDays = upTimeInDays;
	}
	
	
	/**
	 * @return the usedCpuUserChildren
	 */
	public double getUsedCpuUserChildren() {
		return usedCpuUserChildren;
	}
	/**
	 * @param usedCpuUserChildren the usedCpuUserChildren to set
	 */
	public void setUsedCpuUserChildren(double usedCpuUserChildren) {
		this.usedCpuUserChildren = usedCpuUserChildren;
	}
	/**
	 * @return the usedSysUserChildren
	 */
	public double getUsedSysUserChildren() {
		return usedSysUserChildren;
	}
	/**
	 * @param usedSysUserChildren the usedSysUserChildren to set
	 */
	public void setUsedSysUserChildren(double usedSysUserChildren) {
		this.usedSysUserChildren = usedSysUserChildren;
	}
	@Override
	public String toString() {
		return "RedisSystemMetricsModel [usedMemory=" + usedMemory
				+ ", memoryFragMentationRatio=" + memoryFragMentationRatio
				+ ", systemCpuTime=" + systemCpuTime + ", userCpuTime="
				+ userCpuTime + ", ioSyncLagTime=" + ioSyncLagTime
				+ ", usedMemoryRss=" + usedMemoryRss + ", usedMemoryLua="
				+ usedMemoryLua + ", usedMemoryPeak=" + usedMemoryPeak
				+ ", upTimeInSeconds=" + upTimeInSeconds + ", upTimeInDays="
				+ upTimeInDays + ", usedCpuUserChildren=" + usedCpuUserChildren
				+ ", usedSysUserChildren=" + usedSysUserChildren + "]";
	}
	
	/**
	 * Sets all twelve fields back to 0, the same values they start with. A field the next reading
	 * does not set therefore stays 0 instead of keeping an old value.
	 */
	public void init()
	{
		usedMemory=0D;
		 memoryFragMentationRatio =0D;
		 systemCpuTime=0D ;
		 userCpuTime=0D;
		 ioSyncLagTime=0D ;
		 usedMemoryRss=0D;
		 usedMemoryLua=0D;
		 usedMemoryPeak=0D;
		 upTimeInSeconds=0D;
		 upTimeInDays=0D;
		 usedCpuUserChildren=0D;
		 usedSysUserChildren=0D;
	}
	
	
}
