package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * This class will store the data corresponding to DataStore.
 * And also print the DataStore data in specified format.
 */
public class VMESXiVMDataStoreModel implements Model {
	
	/**
	 * It will store dataStore Utilization value.
	 */
	private double dataStoreUtilization = 0.0;
	
	
	/**
	 * It will store datastore Capacity value.
	 */
	private double datastoreCapacity = 0.0;
	
	
	/**
	 * It will store freeSpace value.
	 */
	private double datastoreFreeSpace = 0.0;
	
	
	
	/**
	 * Returns dataStore Utilization value.
	 * 
	 * @return : It will return dataStoreUtilization value.
	 */
	public double getDataStoreUtilization() {
		return dataStoreUtilization;
	}
	
	/**
	 * Set value to dataStoreUtilization variable.
	 * @param dataStoreUtilization : Value to be set.
	 * @return VOID
	 */
	public void setDataStoreUtilization(double dataStoreUtilization) {
		// The value is stored as given, with no range check.
		this.dataStoreUtilization = dataStoreUtilization;
	}
	
	 
	 
	/**
	 * Returns datastore Capacity value.
	 * 
	 * @return : It will return datastoreCapacity value.
	 */
	public double getDatastoreCapacity() {
		return datastoreCapacity;
	}
	 
	/**
	 * Set value to datastoreCapacity variable.
	 * @param datastoreCapacity : Value to be set.
	 * @return VOID
	 */
	public void setDatastoreCapacity(double datastoreCapacity) {
		// Capacity, free space and utilization are set independently, and none is derived from the
		// others.
		this.datastoreCapacity = datastoreCapacity;
	}
	
	
	/**
	 * Returns datastore FreeSpace value.
	 * 
	 * @return : It will return datastoreFreeSpace value.
	 */
	public double getDatastoreFreeSpace() {
		return datastoreFreeSpace;
	}
	
	/**
	 * Set value to datastoreFreeSpace variable.
	 * @param datastoreFreeSpace : Value to be set.
	 * @return VOID
	 */
	public void setDatastoreFreeSpace(double datastoreFreeSpace) {
		this.datastoreFreeSpace = datastoreFreeSpace;
	}
	
	
	/**
	 * Implemented method of Model.
	 * It will print all the attribute to show in result.
	 */
	public String printResult() {
		// The columns are capacity, free space, utilization, in that order, separated by single
		// spaces. This differs from the field and toString order, and readers take columns by
		// position.
		return Utils.fmtDouble(datastoreCapacity) + " " + Utils.fmtDouble(datastoreFreeSpace) + " " + Utils.fmtDouble(dataStoreUtilization);
	}
	
	/**
	 * @return : String containing attributes name and their values.
	 */
	public String toString() {
		// For logs only. Unlike printResult, it prints raw doubles and lists utilization first.
		return "dataStoreUtilization = " + dataStoreUtilization + " ,datastoreCapacity = " + datastoreCapacity +
	      " ,datastoreFreeSpace = " + datastoreFreeSpace;
	}

	



}
