/*
 * Lazily creates one shared factory under a class lock. Each getDataReader call returns a new
 * collector with its own connection and vector maps.
 */
package com.dorrerio.monitoring.akamaiEx;

public class AkamaiDataReaderFactory {
	 private static AkamaiDataReaderFactory dataReaderFactory = null;
	    
	    
	    public static AkamaiDataReaderFactory getDataReaderFactory() {
	      synchronized (AkamaiDataReaderFactory.class) {
	        if (dataReaderFactory == null) {
	            dataReaderFactory = new AkamaiDataReaderFactory();
	          }
	      }
	      return dataReaderFactory;
	    }

	    public AkamaiDataReader getDataReader() {
	      return new AkamaiCpDataCollector();
	    }
}
