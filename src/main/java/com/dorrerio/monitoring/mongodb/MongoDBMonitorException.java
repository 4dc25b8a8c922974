/*
 * Checked exception for monitor failures; its constructors take a message, a cause, both or
 * neither.
 */
package com.dorrerio.monitoring.mongodb;

public class MongoDBMonitorException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public MongoDBMonitorException() {
	}
	public MongoDBMonitorException(String msg, Throwable nested) {
		super(msg, nested);
	}
	public MongoDBMonitorException(String msg) {
		super(msg);
	}
	public MongoDBMonitorException(Throwable nested) {
		super(nested);
	}
}
