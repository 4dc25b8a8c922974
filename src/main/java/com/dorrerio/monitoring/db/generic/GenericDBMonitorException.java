/*
 * Checked exception that carries only a text message, which it passes unchanged to Exception.
 */
package com.dorrerio.monitoring.db.generic;

public class GenericDBMonitorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * <b>Description : </b>Class constructor 
	 * 
	 * @param message
	 */
	public GenericDBMonitorException(String message) {
		super(message);
	}

}
