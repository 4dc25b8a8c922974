/*
 * Holds an autoscaler's minimum replicas, maximum replicas and CPU utilization target, each
 * defaulting to 0 until set. printResult renders them in that order as one space-separated line
 * with no trailing space.
 */
package com.dorrerio.monitoring.gcp.monitor;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class HPAGCPModel implements Model
{
	double Minimum_Replicas =0;
	double Maximum_Replicas= 0;
	/**
	 * Holds the target exactly as passed in, such as 0.6, with no scaling to a percentage in this
	 * class.
	 */
	double Target_CPU = 0;
	public String  vector;
	
	
	
	public double getMinimum_Replicas() {
		return Minimum_Replicas;
	}


	public double getMaximum_Replicas() {
		return Maximum_Replicas;
	}


	public double getTarget_CPU() {
		return Target_CPU;
	}

	public void setMinimum_Replicas(double minimum_Replicas) {
		Minimum_Replicas = minimum_Replicas;
	}


	public void setMaximum_Replicas( double maximum_Replicas) {
		Maximum_Replicas = maximum_Replicas;
	}


	public void setTarget_CPU( double target_CPU) {
		Target_CPU = target_CPU;
	}


	
	
	@Override
	public String printResult()
	{
		StringBuffer line = new StringBuffer();
		
		line.append(Utils.fmtDouble(Minimum_Replicas) + " ");
		line.append(Utils.fmtDouble(Maximum_Replicas) + " ");
		line.append(Utils.fmtDouble(Target_CPU));

		return line.toString();
	}

}
