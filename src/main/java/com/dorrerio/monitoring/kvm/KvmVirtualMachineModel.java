package com.dorrerio.monitoring.kvm;

/**
 * One VM's sample. printResult writes six space-separated numbers on one line, and the third is
 * always 0.
 */
public class KvmVirtualMachineModel implements Model
{
	private int vCpuCount = 0;;  
	private double cpuTimeSec = 0.00;  
	private double memoryAllocated = 0.00;  
	private double memoryUsed = 0.00; 
	private double memoryPercent = 0.00;
	public KvmVirtualMachineModel()
	{
		
	}
	
	@Override
	public String printResult()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(vCpuCount).append(" "); 
		buffer.append(cpuTimeSec).append(" "); 
		buffer.append(0).append(" "); //column always reported as 0
		buffer.append(memoryAllocated).append(" "); 
		buffer.append(memoryUsed).append(" "); 
		buffer.append(memoryPercent).append("\n"); 
		return buffer.toString();
	}

	/**
	 * @return the vCpuCount
	 */
	public int getvCpuCount() 
	{
		return vCpuCount;
	}

	/**
	 * @param vCpuCount the vCpuCount to set
	 */
	public void setvCpuCount(int vCpuCount) 
	{
		this.vCpuCount = vCpuCount;
	}

	/**
	 * @return the cpuTimeSec
	 */
	public double getCpuTimeSec() 
	{
		return cpuTimeSec;
	}

	/**
	 * @param cpuTimeSec the cpuTimeSec to set
	 */
	public void setCpuTimeSec(double cpuTimeSec) 
	{
		this.cpuTimeSec = cpuTimeSec;
	}

	/**
	 * @return the memoryAllocated
	 */
	public double getMemoryAllocated() 
	{
		return memoryAllocated;
	}

	/**
	 * @param memoryAllocated the memoryAllocated to set
	 */
	public void setMemoryAllocated(double memoryAllocated) 
	{
		this.memoryAllocated = memoryAllocated;
	}

	/**
	 * @return the memoryUsed
	 */
	public double getMemoryUsed() 
	{
		return memoryUsed;
	}

	/**
	 * @param memoryUsed the memoryUsed to set
	 */
	public void setMemoryUsed(double memoryUsed) 
	{
		this.memoryUsed = memoryUsed;
	}

	/**
	 * @return the memoryPercent
	 */
	public double getMemoryPercent() 
	{
		return memoryPercent;
	}

	/**
	 * @param memoryPercent the memoryPercent to set
	 */
	public void setMemoryPercent(double memoryPercent) {
		this.memoryPercent = memoryPercent;
	}
	
	
}
