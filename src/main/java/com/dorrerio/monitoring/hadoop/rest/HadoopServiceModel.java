package com.dorrerio.monitoring.hadoop.rest;

/**
 * A parsed sample for one vector. printResult gives the data part of that vector's output line.
 */
public interface HadoopServiceModel {
	
	/*
	 * this method will print parsed result string values, which will be sent to cmon.
	 */
	public String printResult();

}
