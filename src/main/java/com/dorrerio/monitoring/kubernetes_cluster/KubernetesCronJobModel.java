/*
 * Holds a cron job's status and its failed and success counts; each starts as NaN, so a value
 * never set shows as NaN in toString.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

public class KubernetesCronJobModel
{	
	/**
	 * Fields are public, so code can set them without going through the setters.
	 */
	public double status = Double.NaN;
	public double failedCount = Double.NaN;
	public double successCount = Double.NaN;

	public double getStatus()
	{
		return status;
	}

	public void setStatus(double status)
	{
		this.status = status;
	}

	public double getFailedCount()
	{
		return failedCount;
	}

	public void setFailedCount(double failedCount)
	{
		this.failedCount = failedCount;
	}

	public double getSuccessCount()
	{
		return successCount;
	}

	public void setSuccessCount(double successCount)
	{
		this.successCount = successCount;
	}

	@Override
	public String toString()
	{
		return "KubernetesCronJobModel [status=" + status + ", failedCount=" + failedCount + ", successCount=" + successCount + "]";
	}
}
