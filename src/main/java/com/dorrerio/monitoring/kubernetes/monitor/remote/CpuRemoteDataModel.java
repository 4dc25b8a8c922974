/*
 * Holds one container's CPU and memory figures, both NaN until set, and prints them as a
 * space-separated pair for the metric line.
 */
package com.dorrerio.monitoring.kubernetes.monitor.remote;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

class CpuRemoteDataModel implements Model 
{
	double cpuValue = Double.NaN;
	double memValue = Double.NaN;

	public double getCpuValue() {
		return cpuValue;
	}
	
	public void setCpuValue(double cpuValue) {
		this.cpuValue = cpuValue;
	}
	
	public double getMemValue() {
		return memValue;
	}

	public void setMemValue(double memValue) {
		this.memValue = memValue;
	}

	@Override
	public String toString() 
	{
		return "cpuDataModel [cpuValue=" + cpuValue + "]";
	}

	@Override
	public String printResult() 
	{
		// Output is the CPU value, one space, then the memory value; a NaN is written as NaN
		// instead of going through Utils.fmtDouble.
		StringBuilder result = new StringBuilder();
		if(Double.isNaN(cpuValue))
		{
			result.append(cpuValue);
		} else
		{
			result.append(Utils.fmtDouble(cpuValue));
		}
		result.append(" ");
		
		if(Double.isNaN(memValue))
		{
			result.append(memValue);
		} else
		{
			result.append(Utils.fmtDouble(memValue));
		}
		return result.toString();
	}
}
