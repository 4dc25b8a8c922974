/*
 * Holds two double counters with plain getters and setters; toString prints both in one bracketed
 * line.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

public class KubernetesImageModel 
{
	/**
	 * Both fields read 0.0 until a setter runs.
	 */
	private double FailedImageErrCount ;
	private double pulledImage ;
		
	
	
	public double getFailedImageErrCount() {
		return FailedImageErrCount;
	}



	public void setFailedImageErrCount(double failedImageErrCount) {
		FailedImageErrCount = failedImageErrCount;
	}



	public double getPulledImage() {
		return pulledImage;
	}



	public void setPulledImage(double pulledImage) {
		this.pulledImage = pulledImage;
	}



	@Override
	public String toString() 
	{
		return "KubernetesImageModel [FailedImageErrCount=" + FailedImageErrCount + ", pulledImage=" + pulledImage
				+ "]";
	}
}
