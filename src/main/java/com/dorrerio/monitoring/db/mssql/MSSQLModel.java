package com.dorrerio.monitoring.db.mssql;

public interface MSSQLModel {
	/**
	 * Takes the model to print as an argument, separately from the receiver.
	 */
	public String printResult(MSSQLModel model);	// Method for printing result for every model	
}
